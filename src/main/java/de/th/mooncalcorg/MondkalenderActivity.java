/*
 * Fills one row per day of the month of Global's current date: the full date text, the moon phase
 * name and the illuminated share in percent, each taken from Mondverlauf at noon for the stored
 * place and UTC offset, then hands the rows to MobileArrayAdapter for the list.
 */
package de.th.mooncalcorg;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Aktivität MondkalenderActivity<br>
 * Mondkalender des Monats von CalAktuell am aktuellen Standort: je Tag Datum, Mondphase und
 * beleuchteter Anteil, berechnet von Mondverlauf um 12 Uhr Ortszeit.
 */
public class MondkalenderActivity extends AppCompatActivity
{
	Global VarGlobal;
	ListView lv1;
	String[][] myArray1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EdgeToEdge.enable(this);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		setContentView(R.layout.activity_mondkalender);
		ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_mondkalender);

		VarGlobal = (Global) getApplicationContext();

		// Toolbar
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		ActionBar ab = getSupportActionBar();
		//noinspection DataFlowIssue
		ab.setTitle(getString(R.string.s_d_29));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(false);

		// One calculator serves all days: each getMoonPosition call refills MoonPhase and
		// MoonFraction, which are read straight after it.
		Mondverlauf moonCalc = new Mondverlauf(this);
		DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
		DecimalFormat decimalFormat = new DecimalFormat("#0.0");
		Calendar cal = Calendar.getInstance();
		// Day 1 at 12:00:00 is valid in every month; the milliseconds keep the value of the moment
		// getInstance ran.
		cal.set(VarGlobal.getCalAktuell().get(Calendar.YEAR), VarGlobal.getCalAktuell().get(Calendar.MONTH), 1, 12, 0, 0);

		// [0] Datum, [1] Mondphase, [2] beleuchteter Anteil
		myArray1 = new String[cal.getActualMaximum(Calendar.DAY_OF_MONTH)][3];
		for (int i = 0; i < myArray1.length; i++)
		{
			cal.set(Calendar.DAY_OF_MONTH, i + 1);
			moonCalc.getMoonPosition(cal.getTime(), VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), VarGlobal.getUTCLocaldiffMin());
			myArray1[i][0] = df.format(cal.getTime());
			myArray1[i][1] = moonCalc.MoonPhase;
			// The fraction is scaled to percent with one decimal: 0.4567 becomes 45.7, written
			// with the default locale's decimal separator.
			myArray1[i][2] = decimalFormat.format(moonCalc.MoonFraction * 100) + " %";
		}

		lv1 = findViewById(R.id.lst);
		lv1.setAdapter(new MobileArrayAdapter(this, myArray1));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
