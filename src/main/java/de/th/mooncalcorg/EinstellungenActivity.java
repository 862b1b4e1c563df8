/*
 * Shows the settings screen and writes each choice straight into the application-wide Global
 * object, where other screens read it. The time-zone setting is a flag that flips each time its
 * row is tapped. The map tile source can be picked in a grid or stepped through by tapping its
 * row. Both tile-source paths keep three things in step: the index stored in Global, the name in
 * txtMapSource and the highlighted grid cell. Grid positions equal MapTileSources indexes because
 * getAllItemObject adds items in list order.
 */
package de.th.mooncalcorg;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import java.util.ArrayList;
import java.util.List;

public class EinstellungenActivity extends AppCompatActivity
{
	Context context;
	TextView txtTimeZone,txtMapSource;
	TableRow RowTimeZone,RowMapSource;
	Global VarGlobal;
	GridView gridview;
	CustomAdapter customAdapter;
	Animation animFadein;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Edge-to-edge display with light status bar icons
		EdgeToEdge.enable(this);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
				.setAppearanceLightStatusBars(false);
		setContentView(R.layout.activity_einstellungen);
		// On API 36+ pad the activity root so the content stays clear of the system bars
		if (Build.VERSION.SDK_INT >= 36) {
			ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_einstellungen);
		}

		animFadein = AnimationUtils.loadAnimation(this,R.anim.fade_in);

		// Get the global variables
		this.context = this.getApplicationContext();
		// The cast works only because the app's Application object is a Global, so every activity
		// shares these same fields for the life of the process.
		VarGlobal = (Global) getApplicationContext();

		// Toolbar
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		ActionBar ab = getSupportActionBar();
		//noinspection DataFlowIssue
		ab.setTitle(getString(R.string.ea_0));
		//noinspection DataFlowIssue
		ab.setDisplayHomeAsUpEnabled(true);
		//noinspection DataFlowIssue
		ab.setHomeButtonEnabled(false);

		// Time zone: device time zone or location time zone
		txtTimeZone = findViewById(R.id.txtTimeZone);
		// ea_1 stands for a true flag and ea_2 for false, both here and in the toggle below, so
		// the label always matches the stored value.
		if (VarGlobal.getIsTZstandort())
			txtTimeZone.setText(getString(R.string.ea_1));
		else
			txtTimeZone.setText(getString(R.string.ea_2));
		RowTimeZone = findViewById(R.id.RowTimeZone);
		RowTimeZone.setOnClickListener(view ->
		{
			if (VarGlobal.getIsTZstandort())
			{
				VarGlobal.setIsTZstandort(false);
				txtTimeZone.setText(getString(R.string.ea_2));
			}
			else
			{
				VarGlobal.setIsTZstandort(true);
				txtTimeZone.setText(getString(R.string.ea_1));
			}
			txtTimeZone.startAnimation(animFadein);
		});

		// Select the map tile source
		txtMapSource = findViewById(R.id.txtMapSource);
		txtMapSource.setText(MapTileSources.getTileSource(VarGlobal.getMapTileSource()).name());
		RowMapSource = findViewById(R.id.RowMapSource);
		RowMapSource.setOnClickListener(view ->
		{
			// Cycle to the next tile source, wrapping around after the last one
			int pos = VarGlobal.getMapTileSource();
			// With four sources, an index from 0 to 3 steps up by one and 4 wraps to 0, e.g. 1
			// becomes 2 and 3 becomes 4 then 0. The last two checks clamp a stored value outside
			// the range: 7 becomes 3, and -1 steps to 0 and stays 0.
			if (pos <= MapTileSources.getTileSources().size()-1)
				pos++;
			if (pos == MapTileSources.getTileSources().size())
				pos=0;
			if (pos > MapTileSources.getTileSources().size()-1)
				pos = MapTileSources.getTileSources().size()-1;
			if (pos < 0)
				pos = 0;
			VarGlobal.setMapTileSource(pos);
			txtMapSource.setText(MapTileSources.getTileSource(VarGlobal.getMapTileSource()).name());
			txtMapSource.startAnimation(animFadein);
			// customAdapter is assigned further down in onCreate, which finishes before any click
			// can arrive, so it is set by the time this runs.
			customAdapter.setSelectedPosition(VarGlobal.getMapTileSource());
			customAdapter.notifyDataSetChanged();
		});

		gridview = findViewById(R.id.gridView1);
		customAdapter = new CustomAdapter(context, getAllItemObject());
		gridview.setAdapter(customAdapter);
		// Highlights the stored source when the screen first appears, before the user has clicked
		// anything.
		customAdapter.setSelectedPosition(VarGlobal.getMapTileSource());
		customAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener((adapterView, v, position, id) ->
		{
			// The grid position is used directly as the tile-source index, which holds only while
			// the grid items stay in MapTileSources order.
			customAdapter.setSelectedPosition(position);
			customAdapter.notifyDataSetChanged();
			VarGlobal.setMapTileSource(position);
			// Change the caption control to that of the selected MapTileSources
			txtMapSource.setText(MapTileSources.getTileSource(VarGlobal.getMapTileSource()).name());
			txtMapSource.startAnimation(animFadein);
		});
	}
	
	// Adds the ITEMS to the GridView (MapTileSource)
	private List<ItemObject> getAllItemObject()
	{
    	List<ItemObject> listViewItems = new ArrayList<>();
    	// Each item pairs a source's display name with a fixed key. A source added to the list in
    	// MapTileSources needs a matching item here at the same position, or clicks would select
    	// the wrong index.
    	listViewItems.add(new ItemObject(MapTileSources.getTileSource(0).name(), "osm"));
    	listViewItems.add(new ItemObject(MapTileSources.getTileSource(1).name(), "osm_humanitary"));
    	listViewItems.add(new ItemObject(MapTileSources.getTileSource(2).name(), "esri_satellite"));
    	listViewItems.add(new ItemObject(MapTileSources.getTileSource(3).name(), "esri_street"));
	    return listViewItems;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			// The toolbar's up arrow is routed through the back dispatcher, so it behaves exactly
			// like the back button.
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
