/*
 * Shows moon data for the place and moment stored in Global. onCreate sets up the toolbar and text
 * views, then calcMoonData fills phase, visibility, rise and set, current distance and the next
 * full and new moon. calcPerigeeApogee then picks the next apogee and perigee from
 * PerigeeApogeeCalculator lists and gets the distance at each from the same Mondverlauf object. A
 * delayed task colours the rows whose distance is within 2 km of the current one. calcMoonData
 * must run first, because it sets currentDistance, which the colouring compares against. Every
 * getMoonPosition call overwrites moonCalc's result fields, so they are read right after each
 * call.
 */
package de.th.mooncalcorg;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;


/**
 * Aktivität MoonActivity<br>
 */
public class MoonActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the application context; gives the place coordinates, name, time offset
     * and the calendar of the moment shown.
     */
    public static Global VarGlobal;

    // Perigee / Apogee
    int disPe = 0;
    /**
     * Whole kilometres at the next perigee and apogee; each stays 0 if no later event is found in
     * its list.
     */
    int disAp = 0;

    // --- GUI ---
    // TextBox
    public TextView txtFullMoon, txtNewMoon, txtDistance;
    public TextView txtLocation, txtDateTimeAktuell, txtMoonPhase, txtSichtbarkeit;
    TextView txtApogee, txtPerigee;
    /**
     * Written by calcMoonData and read by the delayed colouring task in calcPerigeeApogee.
     */
    public static int currentDistance;

    /**
     * One instance serves all three position calculations, and each call replaces the results of
     * the one before.
     */
    Mondverlauf moonCalc;
    PerigeeApogeeCalculator perigeeApogeeCalculator;
    ArrayList<Date> apogeeList, perigeeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-Edge mit Hintergrundbild: Notification Bar transparent + Icons hell
        EdgeToEdge.enable(this);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);

        // --- Ini Variables ---
        VarGlobal = (Global) getApplicationContext();

        // --- Layout ---
        setContentView(R.layout.activity_moon);

        // Edge-to-Edge: LightBox-Margin für Navigation-Bar, Top-Margin für ActionBar
        ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_moon);

        // --- Action Bar ---
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.ma_0));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);

        // --- GUI interaktive Objekte ---
        txtFullMoon = findViewById(R.id.txtFullMoon);
        txtNewMoon = findViewById(R.id.txtNewMoon);
        txtDistance = findViewById(R.id.txtDistance);

        txtLocation = findViewById(R.id.txtLocation);
        txtDateTimeAktuell = findViewById(R.id.txtDateTimeAktuell);
        txtMoonPhase = findViewById(R.id.txtMoonPhase);
        txtSichtbarkeit = findViewById(R.id.txtSichtbarkeit);
        txtApogee = findViewById(R.id.txtApogee);
        txtPerigee = findViewById(R.id.txtPerigee);

        txtLocation.setText(VarGlobal.getStandortName());

        // Must exist before both calculation methods below, which use it.
        moonCalc = new Mondverlauf(this);

        // Runs before calcPerigeeApogee, because the green highlighting there compares against the
        // currentDistance set here.
        calcMoonData();
        calcPerigeeApogee();
    }

    /*  ----------------------------------------------------------------------------------------  */
    private void calcMoonData() {
        // Medium date with short time, in the device's default locale and zone.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        NumberFormat nf = NumberFormat.getInstance();
        // If MainActivity.strTimeZone is not a known ID, TimeZone.getTimeZone falls back to GMT,
        // so the offsets below become 0.
        TimeZone timeZone = TimeZone.getTimeZone(MainActivity.strTimeZone);
        Date aktDate = VarGlobal.getCalAktuell().getTime();

        moonCalc.getMoonPosition(aktDate, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), VarGlobal.getUTCLocaldiffMin());
        // Same whole-km units as disPe and disAp
        currentDistance = moonCalc.MoonDistance / 1000;

        txtDateTimeAktuell.setText(df.format(aktDate));
        // MoonFraction is scaled to a percentage, so 0.5 shows as 50 %.
        txtMoonPhase.setText(moonCalc.MoonPhase + " \u2794 " + nf.format(moonCalc.MoonFraction * 100) + " %");
        // The first line picks string ma_2 when the altitude is below -0.007, otherwise ma_1; rise
        // and set follow on a second line.
        txtSichtbarkeit.setText(getString(moonCalc.MoonAltitude < -0.007 ? R.string.ma_2 : R.string.ma_1) + "\n"
                + getString(R.string.ma_3) + ": " + moonCalc.MoonAufgang + "   " + getString(R.string.ma_4) + ": " + moonCalc.MoonUntergang);
        txtDistance.setText(getString(R.string.ma_5) + ": " + nf.format(currentDistance) + " km");
        // Shown in the place's time zone, as the perigee and apogee lines
        long full = (long) moonCalc.nextFullMoon, neu = (long) moonCalc.nextNewMoon;
        // The zone's offset at that instant is added to the millisecond value before formatting,
        // so a +1 h offset (3600000 ms) moves the shown time one hour later.
        txtFullMoon.setText(getString(R.string.ma_6) + ": " + df.format(new Date(full + timeZone.getOffset(full))));
        txtNewMoon.setText(getString(R.string.ma_7) + ": " + df.format(new Date(neu + timeZone.getOffset(neu))));
    }

    /*  ----------------------------------------------------------------------------------------  */
    private void calcPerigeeApogee() {
        // Both strings stay empty if no later event is found.
        String sPerigee = "";
        String sApogee = "";

        // Scratch calendar that is reused for both the apogee and the perigee time.
        Calendar cal = Calendar.getInstance();

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        NumberFormat nf = NumberFormat.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone(MainActivity.strTimeZone);

        Calendar my_cal = VarGlobal.getCalAktuell();
        Date aktDate = my_cal.getTime();
        // Calendar.getTime returns a new Date, so this shift leaves the global calendar untouched;
        // it lets an event up to an hour before the shown moment still count as the next one.
        aktDate.setTime(aktDate.getTime() - (60 * 60 * 1000)); // 1h Puffer

        // Lists for the year of the shown moment.
        perigeeApogeeCalculator = new PerigeeApogeeCalculator(VarGlobal.getCalAktuell().get(Calendar.YEAR));

        apogeeList = perigeeApogeeCalculator.getApogeeList();
        perigeeList = perigeeApogeeCalculator.getPerigeeList();

        // Jahreswechsel?
        if (apogeeList.get(apogeeList.size() - 1).getTime() + timeZone.getOffset(apogeeList.get(apogeeList.size() - 1).getTime()) < aktDate.getTime()) {
            perigeeApogeeCalculator = new PerigeeApogeeCalculator(VarGlobal.getCalAktuell().get(Calendar.YEAR) + 1);
            apogeeList = perigeeApogeeCalculator.getApogeeList();
        }
        // Checked on its own, because the perigee list can run out at a different time than the
        // apogee list.
        if (perigeeList.get(perigeeList.size() - 1).getTime() + timeZone.getOffset(perigeeList.get(perigeeList.size() - 1).getTime()) < aktDate.getTime()) {
            perigeeApogeeCalculator = new PerigeeApogeeCalculator(VarGlobal.getCalAktuell().get(Calendar.YEAR) + 1);
            perigeeList = perigeeApogeeCalculator.getPerigeeList();
        }

        // Apogee / Perigee Liste durchlaufen und aktuellstes Datum heraussuchen
        for (int i = 0; i < apogeeList.size(); i++) {

            // Takes the first entry in list order whose zone-shifted time is later than the
            // buffered moment.
            if (apogeeList.get(i).getTime() + timeZone.getOffset(apogeeList.get(i).getTime()) > aktDate.getTime()) {

                cal.setTimeInMillis(apogeeList.get(i).getTime());

                // Offset in milliseconds becomes minutes, so 7200000 ms gives 120.
                int tzoffset = timeZone.getOffset(cal.getTimeInMillis()) / 60000; // In Minuten
                cal.add(Calendar.MINUTE, tzoffset);
                sApogee = df.format(cal.getTime());

                // ----- Distance -----
                moonCalc.getMoonPosition(cal.getTime(), VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), VarGlobal.getUTCLocaldiffMin());
                disAp = moonCalc.MoonDistance / 1000;

                break;
            }
        }

        for (int i = 0; i < perigeeList.size(); i++) {

            if (perigeeList.get(i).getTime() + timeZone.getOffset(perigeeList.get(i).getTime()) > aktDate.getTime()) {

                cal.setTimeInMillis(perigeeList.get(i).getTime());

                int tzoffset = timeZone.getOffset(cal.getTimeInMillis()) / 60000; // In Minuten
                cal.add(Calendar.MINUTE, tzoffset);
                sPerigee = df.format(cal.getTime());

                // ----- Distance -----
                moonCalc.getMoonPosition(cal.getTime(), VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), VarGlobal.getUTCLocaldiffMin());
                disPe = moonCalc.MoonDistance / 1000;

                break;
            }
        }

        // Labels here are fixed text, not string resources.
        String sPer = "Perigee: " + sPerigee + " \u2794 " + nf.format(disPe) + " km";
        String sApo = "Apogee: " + sApogee + " \u2794 " + nf.format(disAp) + " km";
        txtPerigee.setText(sPer);
        txtApogee.setText(sApo);

        // Anzeige mit Verzögerung!
        final Handler handler = new Handler();
        // Runs on the looper of the thread that called onCreate, one second after posting. For
        // example, with currentDistance 405500 and disAp 405501 the difference is 1, so the
        // distance and apogee rows turn green.
        handler.postDelayed(() -> {
            // update text colour
            if (Math.abs(disAp - currentDistance) <= 2 || Math.abs(disPe - currentDistance) <= 2) {
                // Green when either event is within 2 km of the current distance, otherwise light
                // grey.
                txtDistance.setTextColor(getResources().getColor(R.color.colorGreen));
            } else {
                txtDistance.setTextColor(Color.parseColor("#d7d4d4"));
            }
            // Each event row is coloured only by its own difference, so only the closer event can
            // turn green.
            if (Math.abs(disPe - currentDistance) <= 2)
                txtPerigee.setTextColor(getResources().getColor(R.color.colorGreen));
            else
                txtPerigee.setTextColor(Color.parseColor("#d7d4d4"));

            // Same 2 km rule for the apogee row.
            if (Math.abs(disAp - currentDistance) <= 2)
                txtApogee.setTextColor(getResources().getColor(R.color.colorGreen));
            else
                txtApogee.setTextColor(Color.parseColor("#d7d4d4"));
        }, 1000);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Toolbar up arrow; it acts as back instead of starting a parent activity.
            case android.R.id.home:
                // Aktionen, um (im gleichen task) zu hierarchisch übergeordneter activity zu gelangen
                // Navigation nach oben
                getOnBackPressedDispatcher().onBackPressed();
                return true;

        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * onResume and onPause only call super, so the values stay the ones computed in onCreate until
     * the activity is recreated.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
