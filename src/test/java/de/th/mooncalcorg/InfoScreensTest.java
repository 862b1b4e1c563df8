/*
 * Covers the screens opened from the drawer besides the main one: settings, where a row tap and a
 * grid tile change the time-zone mode and map tile source seen later by the main screen; info,
 * whose donation rows appear only with a raised visit counter; and the privacy statement, which Up
 * closes.
 */
package de.th.mooncalcorg;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends AppTest
{
	@Test
	public void settingsChangeTheTimeZoneModeAndTheTileSource() throws Exception
	{
		// Overrides the UTC default set before each test, so the device offset is known: +9 hours.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		MainActivity main = startMain();
		Global global = (Global) main.getApplicationContext();
		drawer(main, 5);
		EinstellungenActivity settings = next(main, EinstellungenActivity.class);
		assertEquals(settings.getString(R.string.ea_1), text(settings, R.id.txtTimeZone));
		// One tap switches the mode text and clears Global's flag.
		settings.findViewById(R.id.RowTimeZone).performClick();
		assertEquals(settings.getString(R.string.ea_2), text(settings, R.id.txtTimeZone));
		assertFalse(global.getIsTZstandort());

		assertEquals("Esri-Street", text(settings, R.id.txtMapSource));
		// The row tap changes the shown source and stores index 0 in Global.
		settings.findViewById(R.id.RowMapSource).performClick();
		assertEquals("OSM-Mapnik", text(settings, R.id.txtMapSource));
		assertEquals(0, global.getMapTileSource());

		GridView grid = settings.findViewById(R.id.gridView1);
		// Lets the grid lay out its four tiles before they are counted and clicked.
		idle(100);
		assertEquals(4, grid.getChildCount());
		assertEquals("Esri-Satellite", ((android.widget.TextView) grid.getChildAt(2).findViewById(R.id.textView)).getText().toString());
		assertNotNull(((ImageView) grid.getChildAt(2).findViewById(R.id.imageView)).getDrawable());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("Esri-Satellite", text(settings, R.id.txtMapSource));

		settings.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(settings.isFinishing());
		back(main);
		// Coming back, the main map uses the source picked in the grid.
		assertEquals(MapTileSources.EsriSatellit, MainActivity.map.getTileProvider().getTileSource());
		// the device's time zone: the date line ends with the device offset
		assertTrue(text(main, R.id.txtDatum), text(main, R.id.txtDatum).endsWith(" UTC+9"));
		// After the default zone changes to UTC, the refresh within 1.1 s must drop the offset:
		// the date line then ends in two digits and " UTC".
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		idle(1100);
		assertTrue(text(main, R.id.txtDatum), text(main, R.id.txtDatum).matches(".*:\\d\\d UTC"));
	}

	@Test
	public void infoShowsTheVersionAndTheDonationAfterThreeVisits() throws Exception
	{
		MainActivity main = startMain();
		Global global = (Global) main.getApplicationContext();
		// Position 10 of the drawer is the info screen; the first visit counts 1 and keeps the
		// donation row hidden.
		drawer(main, 10);
		InfoActivity info = next(main, InfoActivity.class);
		assertEquals(info.getString(R.string.ia_1) + "5.0", text(info, R.id.txtVersion));
		assertEquals(View.GONE, info.findViewById(R.id.tblRowSpende1).getVisibility());
		assertEquals(1, global.getMCount());

		info.findViewById(R.id.txtLink).performClick();
		assertEquals(info.getString(R.string.ia_2), shadowOf(info).getNextStartedActivity().getDataString());

		// With the counter set to 4, a fresh info screen shows both donation rows, and the counter
		// stays at 4.
		global.setMCount(4);
		InfoActivity again = start(InfoActivity.class, new Intent(main, InfoActivity.class));
		assertEquals(View.VISIBLE, again.findViewById(R.id.tblRowSpende1).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.tblRowSpende2).getVisibility());
		again.findViewById(R.id.btnSpende).performClick();
		Intent donation = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donation.getAction());
		assertEquals(again.getString(R.string.donate_url), donation.getDataString());
		assertEquals(4, global.getMCount());
	}

	@Test
	public void privacyStatementOpensFromTheDrawerAndUpGoesBack() throws Exception
	{
		MainActivity main = startMain();
		drawer(main, 11);
		DatenschutzActivity privacy = next(main, DatenschutzActivity.class);
		assertEquals(privacy.getString(R.string.s_d_28), privacy.getSupportActionBar().getTitle());
		assertTrue(((android.widget.TextView) privacy.findViewById(R.id.txtDatenschutz)).getText().toString().contains("Nominatim"));
		// Clicking the home id acts as the toolbar's Up arrow.
		shadowOf(privacy).clickMenuItem(android.R.id.home);
		assertTrue(privacy.isFinishing());
	}
}
