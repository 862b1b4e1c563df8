/*
 * Shows the about screen. It lists the app version and has two links that open in a browser and a
 * donation button. Two donation rows are shown or hidden depending on a counter kept in Global.
 * Each time the screen is created while the counter is 3 or less, the rows stay hidden and the
 * counter goes up by one; otherwise they appear. Because the counter lives in Global, it counts
 * creations only within the current process.
 */
package de.th.mooncalcorg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

public class InfoActivity extends AppCompatActivity
{
	Context context;
	Global VarGlobal;
	AudioManager audioManager;
	// Ad
	TableRow tblRowSpende1,tblRowSpende2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Edge-to-edge display with light status bar icons
		EdgeToEdge.enable(this);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
				.setAppearanceLightStatusBars(false);
		setContentView(R.layout.activity_info);
		// Unlike the settings screen, this applies the system-bar padding on every API level, not
		// only 36 and above.
		ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_info);

		// Get the global variables
		context = this.getApplicationContext();
		VarGlobal = (Global) getApplicationContext();

		// AudioManager
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Toolbar
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		ActionBar ab = getSupportActionBar();
		//noinspection DataFlowIssue
		ab.setTitle(getString(R.string.ia_0));
		//noinspection DataFlowIssue
		ab.setDisplayHomeAsUpEnabled(true);
		//noinspection DataFlowIssue
		ab.setHomeButtonEnabled(false);

		// App version info
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String versionName;
		try
		{
			// Reads the version name of the app's own installed package; flag 0 requests no extra
			// package data.
			versionName = pm.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			// If the lookup fails, the screen shows this placeholder instead of stopping.
			versionName = "not available";
			e1.printStackTrace(System.out);
		}
		// Set the version text to the chapter TextView
		TextView tv = findViewById(R.id.txtVersion);
		//noinspection SetTextI18n
		tv.setText(getString(R.string.ia_1) + versionName);
		
		TextView txtHomepage = findViewById(R.id.txtLinkHoffi);
		txtHomepage.setOnClickListener(view ->
		{
			// Open link in new browser
			//noinspection WrongConstant
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://author-homepage.example"));
			startActivity(browserIntent);
		});

		TextView txtLink = findViewById(R.id.txtLink);
		txtLink.setOnClickListener(view ->
		{
			// Open link in new browser
			//noinspection WrongConstant
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ia_2)));
			startActivity(browserIntent);
		});
		
		Button btnSpende = findViewById(R.id.btnSpende);
		btnSpende.setOnClickListener(view -> DonatePayPal.donatePayPal(InfoActivity.this));

		// Ad's
		tblRowSpende1 = findViewById(R.id.tblRowSpende1);
		tblRowSpende2 = findViewById(R.id.tblRowSpende2);
		
		// Starting from 0, the first four creations see 0, 1, 2 and 3, keep the rows hidden and
		// raise the counter to 4. The fifth sees 4 and shows the rows. Once the rows are shown,
		// the counter no longer changes.
		if (VarGlobal.getMCount() > 3)
		{
			// After more than 3 starts, the donation rows are displayed.
			tblRowSpende1.setVisibility(View.VISIBLE);
			tblRowSpende2.setVisibility(View.VISIBLE);
		}
		else
		{
			tblRowSpende1.setVisibility(View.GONE);
			tblRowSpende2.setVisibility(View.GONE);
			// Count the number of starts.
			VarGlobal.setMCount(VarGlobal.getMCount()+1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
