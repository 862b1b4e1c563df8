/*
 * Robolectric tests of the moon detail screen, the date picker screen and the moon calendar, plus
 * a pure check of PerigeeApogeeCalculator. Most tests start at the default place with Auto turned
 * off and a fixed time written into Global through mainAt, so phase, distance and event times are
 * repeatable. They then open a screen by drawer position, by tapping the moon image or by tapping
 * the date, and read its TextViews. The checks expect English-style dates together with German
 * phase names.
 */
package de.th.mooncalcorg;

import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoonScreensTest extends AppTest
{
	/** The main screen at Madrid, its time set by hand to the given local time. */
	private MainActivity mainAt(int year, int month, int day, int hour, int minute) throws Exception
	{
		// The month is a zero-based Calendar constant; seconds are set to 0, but Calendar.set
		// keeps the millisecond field from getInstance.
		Calendar moment = Calendar.getInstance();
		moment.set(year, month, day, hour, minute, 0);
		return mainAt(moment.getTimeInMillis());
	}

	/**
	 * idle(1100) lets the first update run, then Auto is clicked off before the time is written
	 * into Global, so the live clock does not replace it.
	 */
	private MainActivity mainAt(long localTime) throws Exception
	{
		MainActivity main = startMain();
		idle(1100);
		main.findViewById(R.id.chkAuto).performClick();
		Calendar moment = Calendar.getInstance();
		moment.setTimeInMillis(localTime);
		((Global) main.getApplicationContext()).setCalAktuell(moment);
		return main;
	}

	@Test
	public void moonScreenShowsPhaseDistanceAndTheNextEvents() throws Exception
	{
		MainActivity main = mainAt(2025, Calendar.JANUARY, 13, 23, 0);
		// Drawer position 3 is expected to open MoonActivity.
		drawer(main, 3);
		MoonActivity moon = next(main, MoonActivity.class);
		assertEquals("Europe/Madrid", MainActivity.strTimeZone);
		assertTrue(text(moon, R.id.txtLocation).startsWith("Chinchon"));
		// 23:00 shows as 11:00 in the 12-hour style; the full moon listed is that day's at 11:2x,
		// and the phase reads 99.x or 100 %.
		assertTrue(text(moon, R.id.txtDateTimeAktuell).startsWith("Jan 13, 2025, 11:00"));
		assertTrue(text(moon, R.id.txtMoonPhase), text(moon, R.id.txtMoonPhase).matches("Vollmond ➔ (99\\.\\d+|100) %"));
		assertTrue(text(moon, R.id.txtSichtbarkeit).startsWith(moon.getString(R.string.ma_1)));
		// The distance text is rebuilt from the static currentDistance with the default
		// NumberFormat, so this checks its format; the next line bounds it to roughly 356,000 to
		// 407,000 km.
		assertEquals(moon.getString(R.string.ma_5) + ": " + NumberFormat.getInstance().format(MoonActivity.currentDistance) + " km", text(moon, R.id.txtDistance));
		assertTrue(MoonActivity.currentDistance > 356000 && MoonActivity.currentDistance < 407000);
		assertTrue(text(moon, R.id.txtFullMoon), text(moon, R.id.txtFullMoon).contains("Jan 13, 2025, 11:2"));
		assertTrue(text(moon, R.id.txtNewMoon), text(moon, R.id.txtNewMoon).contains("Jan 29, 2025, 1:3"));
		// The perigee line must give Feb 2 with a distance of 35x,xxx or 36x,xxx km; the apogee
		// line must give Jan 21 with 404,000 to 407,999 km.
		assertTrue(text(moon, R.id.txtPerigee), text(moon, R.id.txtPerigee).matches("Perigee: Feb 2, 2025, .* ➔ 3[56]\\d,\\d{3} km"));
		assertTrue(text(moon, R.id.txtApogee), text(moon, R.id.txtApogee).matches("Apogee: Jan 21, 2025, .* ➔ 40[4-7],\\d{3} km"));
		idle(1100);
		// After the update runs, the distance stays plain gray #d7d4d4 on a day away from perigee.
		assertEquals(Color.parseColor("#d7d4d4"), ((TextView) moon.findViewById(R.id.txtDistance)).getCurrentTextColor());
	}

	@Test
	public void moonDistanceTurnsGreenAtAPerigee() throws Exception
	{
		Date perigee = new PerigeeApogeeCalculator(2025).getPerigeeList().get(1);  // Feb 2, 2025
		// Madrid is one hour ahead in February, so mainAt receives the perigee instant plus
		// 3,600,000 ms.
		MainActivity main = mainAt(perigee.getTime() + TimeZone.getTimeZone("Europe/Madrid").getOffset(perigee.getTime()));
		// Tapping the moon image is a second way into MoonActivity.
		main.findViewById(R.id.imgMoon).performClick();
		MoonActivity moon = next(main, MoonActivity.class);
		idle(1100);
		// At perigee the distance and perigee lines turn colorGreen, while the apogee line stays
		// gray.
		int green = moon.getResources().getColor(R.color.colorGreen);
		assertEquals(green, ((TextView) moon.findViewById(R.id.txtDistance)).getCurrentTextColor());
		assertEquals(green, ((TextView) moon.findViewById(R.id.txtPerigee)).getCurrentTextColor());
		assertEquals(Color.parseColor("#d7d4d4"), ((TextView) moon.findViewById(R.id.txtApogee)).getCurrentTextColor());
	}

	@Test
	public void datePickedOnTheDateScreenIsShownWithAutoOff() throws Exception
	{
		MainActivity main = startMain();
		idle(1100);
		String liveAzimuth = text(main, R.id.txtHorizontalwinkel);
		main.findViewById(R.id.layoutDate).performClick();
		DatumActivity datum = next(main, DatumActivity.class);
		DatePicker datePicker = datum.findViewById(R.id.datePicker);
		// The picker starts near today; the delta of 1 allows for a change of year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), datePicker.getYear(), 1);
		datePicker.updateDate(2025, Calendar.JUNE, 21);
		((TimePicker) datum.findViewById(R.id.timePicker)).setHour(22);
		((TimePicker) datum.findViewById(R.id.timePicker)).setMinute(15);
		// Accepting finishes DatumActivity; after back(main) the main screen shows the picked time
		// with Auto off.
		datum.findViewById(R.id.btnUebernehmen).performClick();
		assertTrue(datum.isFinishing());
		back(main);
		idle(1100);
		// 21 June falls in summer time, hence UTC+2.
		assertTrue(text(main, R.id.txtDatum), text(main, R.id.txtDatum).startsWith("21.06.2025 22:15:00 UTC+2"));
		assertFalse(((android.widget.CheckBox) main.findViewById(R.id.chkAuto)).isChecked());
		assertNotEquals(liveAzimuth, text(main, R.id.txtHorizontalwinkel));

		// leaving with back changes nothing
		main.findViewById(R.id.layoutDate).performClick();
		DatumActivity again = next(main, DatumActivity.class);
		((DatePicker) again.findViewById(R.id.datePicker)).updateDate(2030, Calendar.MARCH, 1);
		// Back on the picker drops the changed 2030 date, so the main screen keeps 21.06.2025
		// 22:15:00.
		again.getOnBackPressedDispatcher().onBackPressed();
		back(main);
		assertTrue(text(main, R.id.txtDatum).startsWith("21.06.2025 22:15:00"));
	}

	@Test
	public void moonCalendarListsTheDaysOfTheMonthWithTheirPhases() throws Exception
	{
		MainActivity main = mainAt(2025, Calendar.JANUARY, 5, 12, 0);
		drawer(main, 4);
		MondkalenderActivity calendar = next(main, MondkalenderActivity.class);
		ListView list = calendar.findViewById(R.id.lst);
		// January gives 31 rows, one per day, each a String[] of date, phase name and lit share;
		// row 12 is 13 January and row 28 is 29 January.
		assertEquals(31, list.getAdapter().getCount());
		String[] fullMoon = (String[]) list.getAdapter().getItem(12);
		assertTrue(fullMoon[0].contains("January 13, 2025"));
		assertEquals("Vollmond", fullMoon[1]);
		assertEquals("Neumond", ((String[]) list.getAdapter().getItem(28))[1]);
		double before = -1;
		for (int day = 0; day < 31; day++)
		{
			// The lit share is parsed from text such as "99.8 %"; it must rise through the full
			// moon at row 12, fall through the new moon at row 28, then rise again, and before
			// starts at -1 so row 0 always passes.
			double lit = Double.parseDouble(((String[]) list.getAdapter().getItem(day))[2].replace(" %", ""));
			assertTrue("day " + (day + 1), day < 13 ? lit >= before : day < 29 ? lit <= before : lit >= before);
			before = lit;
		}
		idle(100);
		// The header starts with the phase name of the set day, 5 January, followed by " | ".
		assertEquals("Zunehmende Sichel | ", text(calendar, R.id.Koordinaten).substring(0, 20));
	}

	@Test
	public void perigeesAndApogeesOfAYear()
	{
		PerigeeApogeeCalculator year1988 = new PerigeeApogeeCalculator(1988);
		// Meeus, Astronomical Algorithms, example 50.a: apogee of 1988 October 7, JDE 2447442.3543
		assertEquals(2447442.3543, PerigeeApogeeCalculator.jde(-148.5), 0.0005);
		// The JDE is turned into epoch milliseconds: 68.75 s is subtracted as days, then JD
		// 2440587.5, the start of 1970 in UTC, and the result is multiplied by 86,400,000; one
		// listed apogee must lie within a minute of it.
		long apogee = Math.round((2447442.3543 - 68.75 / 86400 - 2440587.5) * 86400000.0);
		assertTrue(year1988.getApogeeList().stream().anyMatch(d -> Math.abs(d.getTime() - apogee) < 60000));
		for (java.util.ArrayList<Date> list : java.util.List.of(year1988.getApogeeList(), year1988.getPerigeeList()))
		{
			// A year holds 13 or 14 of each, and consecutive ones lie more than 24 and less than
			// 29.5 days apart.
			assertTrue(list.size() == 13 || list.size() == 14);
			for (int i = 1; i < list.size(); i++)
			{
				double days = (list.get(i).getTime() - list.get(i - 1).getTime()) / 86400000.0;
				assertTrue(days > 24 && days < 29.5);
			}
		}
	}
}
