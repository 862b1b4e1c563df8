/*
 * Robolectric tests of the main screen, each starting MainActivity through the AppTest helpers and
 * reading the shown TextViews by id. They check the starting place and zoom held in the Global
 * application object, and that rise, culmination and set match a fresh Mondverlauf computation for
 * the same time and place. They also check how the Auto checkbox, the time slider and taps on
 * event times set the shown time. Moving the map center leads to a place name and a time zone that
 * arrive later, so those tests poll with waitFor until the expected text shows.
 */
package de.th.mooncalcorg;

import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest
{
	@Test
	public void startShowsTheDefaultPlaceWithLiveMoonData() throws Exception
	{
		MainActivity main = startMain();
		Global global = (Global) main.getApplicationContext();
		// Default place when nothing has been chosen: these coordinates with zoom 3, and the 1e-9
		// tolerance means the exact stored doubles are expected.
		assertEquals(40.17887, global.getStandortLat(), 1e-9);
		assertEquals(-3.51563, global.getStandortLon(), 1e-9);
		assertEquals(3, global.getMapZoom());
		assertEquals("MoonCalc", main.getSupportActionBar().getTitle());
		// Gives the first update time to fill the fields before they are read.
		idle(1200);

		// The expected texts come from a second Mondverlauf run with the same time, place and UTC
		// difference that Global holds, so no moon times are hardcoded that would change with the
		// current day.
		Mondverlauf expected = new Mondverlauf(main);
		expected.getMoonPosition(global.getCalAktuell().getTime(), global.getStandortLat(), global.getStandortLon(), global.getUTCLocaldiffMin());
		assertEquals(expected.MoonAufgang, text(main, R.id.txtSonnenaufgang));
		assertEquals(expected.MoonKulmination, text(main, R.id.txtSonnenhoechststand));
		assertEquals(expected.MoonUntergang, text(main, R.id.txtSonnenuntergang));
		// The azimuth has exactly two decimals and a degree sign and may be negative; the lit
		// share ends in a percent sign.
		assertTrue(text(main, R.id.txtHorizontalwinkel).matches("-?\\d+\\.\\d\\d°"));
		assertTrue(text(main, R.id.txtSchattenlaenge).endsWith("%"));
		// The default place gives UTC+1 in winter and UTC+2 in summer, so either digit is
		// accepted; the date line must end with the same zone text.
		assertTrue(text(main, R.id.txtTimeZone).matches("UTC\\+[12]"));
		assertTrue(text(main, R.id.txtDatum).endsWith(text(main, R.id.txtTimeZone)));
		assertTrue(((ImageView) main.findViewById(R.id.imgMoon)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((CheckBox) main.findViewById(R.id.chkAuto)).isChecked());
	}

	@Test
	public void sliderSetsTheTimeAndAutoGoesBackToLiveTime() throws Exception
	{
		MainActivity main = startMain();
		idle(1200);
		CheckBox chkAuto = main.findViewById(R.id.chkAuto);
		SeekBar slider = main.findViewById(R.id.seekBar);
		// Auto is turned off first, so the slider sets a fixed time that the live clock does not
		// replace.
		chkAuto.performClick();
		// 37 steps of 15 minutes are 555 minutes, which is 9 h 15 min.
		slider.setProgress(37);  // quarter hours: 09:15
		assertTrue(text(main, R.id.txtDatum), text(main, R.id.txtDatum).contains(" 09:15:00"));
		String azimuth = text(main, R.id.txtHorizontalwinkel);
		// 73 × 15 = 1095 minutes, which is 18:15; the later moon position must change the azimuth
		// text.
		slider.setProgress(73);  // 18:15
		assertNotEquals(azimuth, text(main, R.id.txtHorizontalwinkel));

		// The switcher puts the slider into minute mode with range 0 to 59, inside the hour
		// already set.
		main.findViewById(R.id.HourMinSwitcher).performClick();
		assertEquals(59, slider.getMax());
		// The listener is read from the private SeekBar field so the test can call start and stop
		// of a touch around setProgress, as a drag would.
		SeekBar.OnSeekBarChangeListener touch = ReflectionHelpers.getField(slider, "mOnSeekBarChangeListener");
		touch.onStartTrackingTouch(slider);
		slider.setProgress(40);
		touch.onStopTrackingTouch(slider);  // minutes of the hour
		assertTrue(text(main, R.id.txtDatum), text(main, R.id.txtDatum).contains(" 18:40:00"));
		// With Auto off, the periodic update must leave the picked 18:40 alone.
		idle(1500);
		assertTrue(text(main, R.id.txtDatum).contains(" 18:40:00"));

		chkAuto.performClick();
		idle(1500);
		assertTrue(((Global) main.getApplicationContext()).getIsAutomatik());
		assertFalse(text(main, R.id.txtDatum).contains(" 18:40:00"));
	}

	@Test
	public void tapOnARiseCulminationOrSetTimeSetsThatTime() throws Exception
	{
		MainActivity main = startMain();
		idle(1200);
		String culmination = text(main, R.id.txtSonnenhoechststand);
		// Tapping txtBez5 sets the shown time to the culmination read just before, with seconds
		// :00, turns Auto off and shows the s_d_13 toast.
		main.findViewById(R.id.txtBez5).performClick();
		assertTrue(text(main, R.id.txtDatum).contains(" " + culmination + ":00"));
		assertFalse(((CheckBox) main.findViewById(R.id.chkAuto)).isChecked());
		assertEquals(main.getString(R.string.s_d_13), ShadowToast.getTextOfLatestToast());

		String set = text(main, R.id.txtSonnenuntergang);
		main.findViewById(R.id.txtSonnenuntergang).performClick();
		assertTrue(text(main, R.id.txtDatum).contains(" " + set + ":00"));

		// far north at full moon the moon stays up all day: no rise and no set
		Calendar moment = Calendar.getInstance();
		// Both the time in Global and the map center are changed, and waitFor holds until the date
		// line shows 13.01.2025, so the update for the new time has run before the "--" checks.
		moment.set(2025, Calendar.JANUARY, 13, 12, 0, 0);
		((Global) main.getApplicationContext()).setCalAktuell(moment);
		MainActivity.map.getController().setCenter(new GeoPoint(78.22, 15.65));
		waitFor("the moon there then", () -> text(main, R.id.txtDatum).startsWith("13.01.2025"));
		assertEquals("--", text(main, R.id.txtSonnenaufgang));
		assertEquals("--", text(main, R.id.txtSonnenuntergang));
	}

	@Test
	public void movingTheMapNamesThePlaceAndFindsItsTimeZone() throws Exception
	{
		MainActivity main = startMain();
		Global global = (Global) main.getApplicationContext();
		idle(2500);
		// Moving the map center starts the lookup, and the name arrives asynchronously, so waitFor
		// is used rather than a fixed idle.
		MainActivity.map.getController().setCenter(new GeoPoint(35.68, 139.69));
		waitFor("the reverse-geocoded name", () -> text(main, R.id.txtStandort).contains("Tokyo"));
		// The exact label and the Asia/Tokyo zone id confirm both lookups for this center; the
		// coordinates are checked only within 0.2° since the map center need not land exactly on
		// the point.
		assertEquals("100-0001 Tokyo, Japan", text(main, R.id.txtStandort));
		assertEquals(35.68, global.getStandortLat(), 0.2);
		assertEquals(139.69, global.getStandortLon(), 0.2);
		assertEquals("UTC+9", text(main, R.id.txtTimeZone));
		assertEquals("Asia/Tokyo", MainActivity.strTimeZone);

		// the open sea: no address, but the offline time zone
		MainActivity.map.getController().setCenter(new GeoPoint(30.0, -40.0));
		// "?" is what the place field shows when no address is found; UTC-3 must still come from
		// the coordinates.
		waitFor("no name", () -> text(main, R.id.txtStandort).equals("?"));
		assertEquals("UTC-3", text(main, R.id.txtTimeZone));
	}

	@Test
	public void withoutNominatimTheArcGisFallbackNamesThePlace() throws Exception
	{
		// Called before startMain, so it is in effect from the app's first lookup.
		geocoder("arcgis");
		MainActivity main = startMain();
		idle(2500);
		MainActivity.map.getController().setCenter(new GeoPoint(48.1372, 11.5761));
		waitFor("the fallback name", () -> text(main, R.id.txtStandort).contains("München"));
		// The ArcGIS label may start with a road and number, so only its tail is compared.
		assertTrue(text(main, R.id.txtStandort).endsWith("80331 München, Oberbayern, Germany"));
	}
}
