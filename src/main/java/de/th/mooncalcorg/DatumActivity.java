/*
 * Lets the user pick a date and time, prefilled from the application-wide Global calendar; the
 * button writes the chosen minute back to Global, switches the automatic mode off and leaves the
 * screen as Back does, so the previous screen finds the new value in the shared Global object.
 */
package de.th.mooncalcorg;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import java.util.Calendar;

/**
 * Aktivität DatumActivity<br>
 * Datum und Uhrzeit wählen, die der Hauptbildschirm anzeigt. Übernahme nach GLOBAL (CalAktuell),
 * die Automatik wird dabei ausgeschaltet.
 */
public class DatumActivity extends AppCompatActivity
{
	Global VarGlobal;
	DatePicker datePicker;
	TimePicker timePicker;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EdgeToEdge.enable(this);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		setContentView(R.layout.activity_datum);
		ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_datum);

		VarGlobal = (Global) getApplicationContext();

		// Toolbar
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		ActionBar ab = getSupportActionBar();
		//noinspection DataFlowIssue
		ab.setTitle(getString(R.string.da_0));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(false);

		// Vorbelegung mit CalAktuell
		Calendar cal = VarGlobal.getCalAktuell();
		datePicker = findViewById(R.id.datePicker);
		// Calendar.MONTH is zero-based, as DatePicker expects, so March goes in as 2 with no
		// conversion.
		datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		timePicker = findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(cal.get(Calendar.MINUTE));

		Button btnUebernehmen = findViewById(R.id.btnUebernehmen);
		btnUebernehmen.setOnClickListener(view ->
		{
			// Starts from the current time; set overwrites every field down to the seconds, and
			// the next line clears the milliseconds, so 14:37 picked at 09:12:52.345 becomes
			// 14:37:00.000.
			Calendar calNeu = Calendar.getInstance();
			calNeu.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute(), 0);
			calNeu.set(Calendar.MILLISECOND, 0);
			VarGlobal.setCalAktuell(calNeu);
			// A manual choice always turns the automatic mode off.
			VarGlobal.setIsAutomatik(false);
			// Dispatching Back finishes this screen; the Up arrow below does the same.
			getOnBackPressedDispatcher().onBackPressed();
		});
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
