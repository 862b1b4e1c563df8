/*
 * Shows the privacy statement in a layout drawn edge to edge, under a toolbar whose Up arrow
 * leaves the screen the same way Back does.
 */
package de.th.mooncalcorg;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

/**
 * Privacy statement of the app.
 */
public class DatenschutzActivity extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EdgeToEdge.enable(this);
		// With false the status bar icons are drawn light, for a dark bar behind them.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		setContentView(R.layout.activity_datenschutz);
		// Must follow setContentView, since the root view is looked up in the inflated layout.
		ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_datenschutz);

		// Toolbar
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		ActionBar ab = getSupportActionBar();
		//noinspection DataFlowIssue
		ab.setTitle(getString(R.string.s_d_28));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// The Up arrow behaves like Back and returns to the previous screen.
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		// Other menu items get the default handling.
		return super.onOptionsItemSelected(item);
	}
}
