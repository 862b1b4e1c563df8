/*
 * Lists the user's saved places from the database and lets one be picked or deleted. DBtoList
 * reads every row into myArray1, seven string columns per row, and gives it to
 * StandortArrayAdapter. A row click copies latitude, longitude, name, object height and map zoom
 * into Global, sets the vonMyStandort flag and goes back. ClickDelItemWL takes the row index from
 * the button's tag and asks in a bottom dialog before deleting by database ID and reloading. Both
 * click handlers index myArray1 by list position, so it must match what the list shows.
 */
package de.th.mooncalcorg;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;

import de.th.topbottomalerter.AlerterDialog;

/**
 * Aktivität MyStandorteActivity<br>
 * = Verwaltung der Standorte des Benutzers.
 * Auswahl eines Standortes --> vwalten.
 * Übernahe nach GLOBAL.
 */
public class MyStandorteActivity extends AppCompatActivity {

    // GUI
    ListView lv1;

    // Hilfsklasse
    AlerterDialog alerterDialog;

    /**
     * Rebuilt by each DBtoList; column 0 holds the database ID and columns 2 to 6 are copied into
     * Global on selection.
     */
    String[][] myArray1;
    DBAdapter database;
    Cursor cursor;

    //Globale Variablen + Zeug abrufen
    Global VarGlobal;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-Edge mit Hintergrundbild: Notification Bar transparent + Icons hell
        EdgeToEdge.enable(this);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);

        setContentView(R.layout.activity_my_standorte);

        // Edge-to-Edge: LightBox-Margin für Navigation-Bar, Top-Margin für ActionBar
        ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_my_standorte);

        // Kept for building the delete dialog.
        context = this;

        //Globale Variablen + Zeug abrufen
        VarGlobal = (Global) getApplicationContext();

        // Created before DBtoList, which opens and closes it on each call.
        database = new DBAdapter(this);
        // Action Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.ms_0));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        // --- Objektverknüpfungen ---
        lv1 = findViewById(R.id.lst);

        // Durch Klick auf einen Standort gelangt man wieder zurück!
        lv1.setOnItemClickListener((parent, view, position, id) -> {
            // A parse failure lands in the catch with Global partly updated, for example latitude
            // and longitude set but not the object height, and back navigation still runs.
            try {
                String strLat = myArray1[position][2];
                String strLon = myArray1[position][3];

                // Double.parseDouble only accepts a dot, so "52,52" becomes "52.52" first.
                strLat = strLat.replace(",", ".");
                strLon = strLon.replace(",", ".");

                VarGlobal.setStandortLat(Double.parseDouble(strLat));
                VarGlobal.setStandortLon(Double.parseDouble(strLon));
                VarGlobal.setStandortName(myArray1[position][4]);
                // Object height and zoom must be integer text; anything else throws
                // NumberFormatException.
                VarGlobal.setObjekthoehe(Integer.parseInt(myArray1[position][5]));
                VarGlobal.setMapZoom(Integer.parseInt(myArray1[position][6]));

                // Tells the rest of the app that the place came from this list.
                VarGlobal.setvonMyStandort(true);

            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            // zurückschiessen...
            getOnBackPressedDispatcher().onBackPressed();
        });

        DBtoList();
    }

    public void DBtoList() {
        int i = 0;

        try {
            // Opened before the query and closed on both the success and the failure path.
            database.open();

            cursor = database.getAll_DS();
            // Sized by the row count, so an empty table gives an empty array and an empty list.
            myArray1 = new String[cursor.getCount()][7];

            for (i = 0; i < cursor.getCount(); i++) {

                // If the move fails, that row keeps null in all seven columns.
                if (cursor.moveToPosition(i)) {
                    myArray1[i][0] = cursor.getString(0); // DB-ID
                    myArray1[i][1] = cursor.getString(1); // Date
                    myArray1[i][2] = cursor.getString(2); // Lat
                    myArray1[i][3] = cursor.getString(3); // Lon
                    myArray1[i][4] = cursor.getString(4); // Name
                    myArray1[i][5] = cursor.getString(5); // Object
                    myArray1[i][6] = cursor.getString(6); // MapZoom
                }

            }

            // Cursor schließen
            cursor.close();

            database.close();

        } catch (Exception e) {
            e.printStackTrace(System.out);
            // After a failure the adapter below is still set, with whatever myArray1 holds at that
            // point.
            database.close();

            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();

        }

        // The list shows exactly the rows just read, so a list position equals an array index.
        lv1.setAdapter(new StandortArrayAdapter(this, myArray1));

    }

    // Button-Aktionen...
    public void ClickDelItemWL(View v) {
        // The button's tag must hold the row index as decimal text; it is mapped to the database
        // ID in column 0.
        int i = Integer.parseInt(v.getTag().toString());

        String strStandort = myArray1[i][0];
        showDialogDelWL(strStandort);
    }

    // --- Dialog Box anzeigen...
    private void showDialogDelWL(String strID) {
        // The ID is parsed once and captured by the confirm listener.
        final int MyID = Integer.parseInt(strID);

        // Not cancelable and not dismissed on an outside click, so only the two buttons close it.
        alerterDialog = new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.BOTTOM)
                .setDialogCancelable(false)
                .setDialogAnimation(true)
                .setDialogRadius(40)
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)

                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))

                .setDialogBackgroundColor(getResources().getColor(R.color.alert_white))
                .setDialogTextColor(getResources().getColor(R.color.colorPrimary))
                .setDialogTitel(getString(R.string.mys_0))
                .setDialogMessage(getString(R.string.mys_1))

                .setHeaderFontAwesomeIcon(R.string.fas_trash, 0.75f)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorError))
                .setHeaderIconEnable(true)
                .setHeaderIconAnimate(true)

                .setButtonRadius(80)
                .setButtonStrokeSize(0)
                .setPositiveButtonText(getString(R.string.mys_3))
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_red))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonText(getString(R.string.mys_2))
                .setNegativeButtonColor(getResources().getColor(R.color.alert_white))
                .setNegativeButtonTextColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonStrokeColor(getResources().getColor(R.color.alert_green))

                .addPositiveButtonListener(() -> {
                    // The row is deleted before the list is reloaded, so the reloaded array and
                    // the list no longer hold it.
                    database.open();
                    database.delete_DS(MyID);
                    database.close();

                    DBtoList();

                    lv1.setAdapter(new StandortArrayAdapter(this, myArray1));

                    alerterDialog.dismissAlert();
                })
                .addNegativeButtonListener(() -> alerterDialog.dismissAlert());

        // Shown through the fragment manager with an empty tag.
        alerterDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Aktionen, um (im gleichen task) zu hierarchisch übergeordneter activity zu gelangen
                // Navigation nach oben
                getOnBackPressedDispatcher().onBackPressed();
                return true;

        }
        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
