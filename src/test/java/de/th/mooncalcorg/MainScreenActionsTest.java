/*
 * Exercises the main screen's actions: the my-location button under each mix of location switch
 * and permission that device sets up, the long tap on the place name, the add-place dialog writing
 * to DBAdapter, each drawer entry's intent with Back closing the drawer before the screen, and
 * stored settings coming back on a fresh start. Every location test calls device before startMain,
 * so the screen starts with that state.
 */
package de.th.mooncalcorg;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest extends AppTest
{
	/**
	 * Grants the fine-location permission only when permitted is true, and sets both the device's
	 * location switch and the GPS provider to the given enabled value.
	 */
	private LocationManager device(boolean enabled, boolean permitted)
	{
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		if (permitted)
		{
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLocationEnabled(enabled);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		return locationManager;
	}

	@Test
	public void myLocationCentresTheMapOnTheDevicePosition() throws Exception
	{
		LocationManager locationManager = device(true, true);
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(48.1372);
		position.setLongitude(11.5761);
		// A fix stamped with the current time, fed to the location manager before the screen
		// starts.
		position.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(position);
		MainActivity main = startMain();
		idle(1200);
		main.findViewById(R.id.imgMyLocation).performClick();
		// Gives the lookup started by the tap 2.2 s of real time to deliver the position.
		idle(2200);
		Global global = (Global) main.getApplicationContext();
		assertEquals(48.1372, global.getStandortLat(), 1e-9);
		assertEquals(11.5761, global.getStandortLon(), 1e-9);
		// The map zooms to level 19 on the found position.
		assertEquals(19.0, MainActivity.map.getZoomLevelDouble(), 0.01);
		assertEquals(48.1372, MainActivity.map.getMapCenter().getLatitude(), 0.01);
		assertNotNull(withText(main.findViewById(android.R.id.content), "Lat: 48.1372"));
	}

	@Test
	public void myLocationWithoutAPositionSaysItWasNotFound() throws Exception
	{
		// Location is on and permitted but no fix is simulated, so the not-found text appears and
		// the button stays visible.
		device(true, true);
		MainActivity main = startMain();
		idle(1200);
		main.findViewById(R.id.imgMyLocation).performClick();
		idle(2200);
		assertNotNull(withText(main.findViewById(android.R.id.content), main.getString(R.string.location_notfound)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgMyLocation).getVisibility());
	}

	@Test
	public void myLocationWithLocationOffOffersTheLocationSettings() throws Exception
	{
		// Location off: the dialog's Yes opens the system location settings and closes the dialog.
		device(false, true);
		MainActivity main = startMain();
		idle(1200);
		main.findViewById(R.id.imgMyLocation).performClick();
		View dialog = alertDialog(main);
		assertNotNull(withText(dialog, main.getString(R.string.s_d_21)));
		button(dialog, main.getString(R.string.YES)).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertNull(alertDialog(main));
	}

	@Test
	public void myLocationWithThePermissionDeniedSaysSo() throws Exception
	{
		// Without the permission the rationale dialog shows; its negative button leads to the
		// toast naming the denied permission.
		device(true, false);
		MainActivity main = startMain();
		idle(1200);
		main.findViewById(R.id.imgMyLocation).performClick();
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.standortgenehmigung), shadowOf(rationale).getMessage().toString());
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals("Denied ACCESS_FINE_LOCATION", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longTapOnThePlaceNameShowsItsNameAndCoordinates() throws Exception
	{
		// A fresh start shows the default place, whose name and coordinates the long tap lists.
		MainActivity main = startMain();
		main.findViewById(R.id.txtStandort).performLongClick();
		View dialog = alertDialog(main);
		assertNotNull(withText(dialog, "Chinchon, 28370 Madrid, Spain"));
		assertNotNull(withText(dialog, "Lat: 40.17887"));
		assertNotNull(withText(dialog, "Lon: -3.51563"));
		button(dialog, "OK").performClick();
		assertNull(alertDialog(main));
	}

	@Test
	public void addPlaceSavesANameOfThreeOrMoreCharacters() throws Exception
	{
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.mnueAddStandort);
		View dialog = alertDialog(main);
		EditText name = dialog.findViewById(R.id.EditTxtStandortDialog);
		name.setText("ab");
		// Two characters are refused with a toast and the dialog stays open; four are saved and
		// close it.
		button(dialog, main.getString(R.string.s_d_25)).performClick();
		assertEquals(main.getString(R.string.s_d_26), ShadowToast.getTextOfLatestToast());
		assertNotNull(alertDialog(main));

		name.setText("Home");
		button(dialog, main.getString(R.string.s_d_25)).performClick();
		assertNull(alertDialog(main));
		DBAdapter database = new DBAdapter(main).open();
		android.database.Cursor cursor = database.getAll_DS();
		assertTrue(cursor.moveToFirst());
		// Column 4 holds the name and column 2 the latitude as text; exactly one row shows the
		// refused "ab" was not stored.
		assertEquals("Home", cursor.getString(4));
		assertEquals("40.17887", cursor.getString(2));
		assertEquals(1, database.DBcount());
		cursor.close();
		database.close();
	}

	@Test
	public void drawerEntriesOpenTheirScreensAndBackClosesTheDrawerFirst() throws Exception
	{
		MainActivity main = startMain();
		Class<?>[] screens = {ActivitySearchAddress.class, MyStandorteActivity.class, DatumActivity.class, MoonActivity.class,
				MondkalenderActivity.class, EinstellungenActivity.class, null, null, null, null, InfoActivity.class, DatenschutzActivity.class};
		for (int position = 0; position < screens.length; position++)
		{
			if (position == 6)
			{
				continue;  // section header
			}
			drawer(main, position);
			Intent intent = shadowOf(main).getNextStartedActivity();
			if (screens[position] != null)
			{
				assertEquals(screens[position].getName(), intent.getComponent().getClassName());
			}
			else if (position == 8)
			{
				assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
			}
			else
			{
				assertTrue(intent.getData().toString().startsWith("market://details?id="));
			}
		}

		// Opened without animation; the first Back must close the drawer and not the screen.
		main.result.getDrawerLayout().openDrawer(GravityCompat.START, false);
		idle(100);
		main.getOnBackPressedDispatcher().onBackPressed();
		// Thirty 50 ms steps, each followed by computeScroll, carry the closing drawer to its end
		// before it is checked.
		for (int frame = 0; frame < 30; frame++)
		{
			idle(50);
			main.result.getDrawerLayout().computeScroll();  // the frames that draw the closing drawer
		}
		assertFalse(main.result.isDrawerOpen());
		assertFalse(main.isFinishing());
		// With the drawer closed, Back finishes the main screen.
		main.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void placeZoomTileSourceTimeZoneModeAndInfoCounterSurviveARestart() throws Exception
	{
		// Built directly rather than through start, so the first screen is not in the list
		// closeActivities tears down; it is destroyed here instead.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Global global = (Global) first.get().getApplicationContext();
		global.setStandortLat(48.1372);
		global.setStandortLon(11.5761);
		global.setStandortName("München");
		global.setMapZoom(12);
		global.setMapTileSource(1);
		global.setIsTZstandort(false);
		global.setMCount(2);
		first.pause().stop().destroy();

		// Values changed after the first screen is gone; the next start must bring back the
		// earlier ones, not keep these.
		global.setStandortLat(0);
		global.setMapZoom(5);
		global.setMapTileSource(0);
		global.setIsTZstandort(true);
		global.setMCount(0);
		MainActivity main = startMain();
		assertEquals(48.1372, global.getStandortLat(), 1e-9);
		assertEquals(11.5761, global.getStandortLon(), 1e-9);
		assertEquals("München", text(main, R.id.txtStandort));
		assertEquals(12, global.getMapZoom());
		assertEquals(1, global.getMapTileSource());
		// Tile source index 1 selects HUMANITARIAN on the map.
		assertEquals(MapTileSources.HUMANITARIAN, MainActivity.map.getTileProvider().getTileSource());
		assertFalse(global.getIsTZstandort());
		assertEquals(2, global.getMCount());
	}
}
