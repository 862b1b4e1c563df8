/*
 * Robolectric tests of two place screens. StandortActivity searches places by street and town
 * through the toolbar's search action. MyStandorteActivity lists places saved through DBAdapter
 * and deletes one only after a dialog is confirmed. A tap on a row in either list finishes the
 * screen and writes the place's name, coordinates and zoom into Global, which the main screen
 * shows after back(main).
 */
package de.th.mooncalcorg;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaceScreensTest extends AppTest
{
	@Test
	public void placeSearchFindsStreetsAndTownsAndATapSetsThePlace() throws Exception
	{
		MainActivity main = startMain();
		StandortActivity standort = start(StandortActivity.class, new Intent(main, StandortActivity.class));
		Toolbar toolbar = standort.findViewById(R.id.toolbar);
		// The query "ab" gets the so_6 status at once, with no wait for results.
		standort.txtStrasse.setText("ab");
		toolbar.getMenu().performIdentifierAction(R.id.menueSuche, 0);
		assertEquals(standort.getString(R.string.so_6), text(standort, R.id.txtStatus));

		standort.txtStrasse.setText("Gran Via");
		toolbar.getMenu().performIdentifierAction(R.id.menueSuche, 0);
		ListView list = standort.findViewById(R.id.lstTankstellen);
		waitFor("the places", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The status is so_4, then the count 1, then so_5.
		assertEquals(standort.getString(R.string.so_4) + 1 + standort.getString(R.string.so_5), text(standort, R.id.txtStatus));

		standort.txtStrasse.setText("");
		standort.txtStandort.setText("München");
		toolbar.getMenu().performIdentifierAction(R.id.menueSuche, 0);
		// With the street empty, the town alone gives two places; idle(100) lets the rows be laid
		// out before the first row's Name and Koordinaten are read.
		waitFor("the places", () -> list.getAdapter().getCount() == 2);
		idle(100);
		assertEquals("80331 München, Oberbayern, Germany", text(standort, R.id.Name));
		assertEquals("48.1372 | 11.5761", text(standort, R.id.Koordinaten));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Global global = (Global) standort.getApplicationContext();
		assertTrue(standort.isFinishing());
		assertEquals("80331 München, Oberbayern, Germany", global.getStandortName());
		assertEquals(48.1372, global.getStandortLat(), 1e-9);
		// The zoom depends on the result, so only the range 2 to 19 is checked.
		assertTrue(global.getMapZoom() >= 2 && global.getMapZoom() < 20);
	}

	@Test
	public void savedPlacesAreListedSetAndDeletedAfterAsking() throws Exception
	{
		MainActivity main = startMain();
		DBAdapter database = new DBAdapter(main).open();
		// One row stores its coordinates with a decimal comma and the other with a dot; the
		// München row reads back as 48.1372 later, and its last argument, 12, returns as the zoom.
		database.insert_DS("1 Jan 2026", "48,1372", "11,5761", "München", 1, 12);
		database.insert_DS("2 Jan 2026", "35.68", "139.69", "Tokyo", 1, 9);
		database.close();

		drawer(main, 1);
		MyStandorteActivity places = next(main, MyStandorteActivity.class);
		ListView list = places.findViewById(R.id.lst);
		idle(100);
		assertEquals(2, list.getAdapter().getCount());
		// Tokyo, inserted second, is row 0.
		assertEquals("Tokyo", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.Name)).getText().toString());

		list.getChildAt(1).findViewById(R.id.imgDelete).performClick();
		View dialog = alertDialog(places);
		// The mys_2 button closes the dialog without deleting, so both rows stay.
		button(dialog, places.getString(R.string.mys_2)).performClick();
		assertNull(alertDialog(places));
		assertEquals(2, list.getAdapter().getCount());

		list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
		// mys_3 confirms the delete, and the database then counts one row.
		button(alertDialog(places), places.getString(R.string.mys_3)).performClick();
		idle(100);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new DBAdapter(main).open().DBcount());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Global global = (Global) places.getApplicationContext();
		assertTrue(places.isFinishing());
		assertEquals("München", global.getStandortName());
		assertEquals(48.1372, global.getStandortLat(), 1e-9);
		assertEquals(12, global.getMapZoom());
		back(main);
		assertEquals("München", text(main, R.id.txtStandort));
		// getvonMyStandort reads false after the return to the main screen.
		assertFalse(global.getvonMyStandort());
	}
}
