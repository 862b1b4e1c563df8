/*
 * Shows where the moon stands for a chosen place and time over an osmdroid map, and keeps the
 * moon's rise, culmination and set times, its phase and its illumination in labels. onCreate
 * restores the location, zoom and tile source from preferences into the shared Global object,
 * wires the views and builds the map through initMap. initMap starts a one-second Timer whose
 * ticks run on the UI thread and call updateLive while automatic mode is on. The slider, the
 * tappable time labels and the date screen go through updateManuell instead. Both paths refresh
 * the time-zone offset with TimeZoneFinden and then call computeMoon, which fills the labels and
 * draws the phase disc, the moon icon and the beam. Moving the map writes the new centre into
 * Global and starts a reverse-geocoding lookup (Nominatim, with an ArcGIS fallback), and onPause
 * writes the state back to preferences.
 */
package de.th.mooncalcorg;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import de.th.topbottomalerter.Alerter;
import de.th.topbottomalerter.AlerterDialog;

import hotchemi.android.rate.AppRate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainActivity extends AppCompatActivity
{
    /**
     * The activity itself, kept under a fixed name so lambdas and anonymous listeners can pass it
     * where a Context is needed.
     */
    final Context context = this;
    /**
     * The one map view, created in initMap; it is static, so every instance of this class shares
     * it.
     */
    static MapView map;
    IMapController mapController = null;
    IGeoPoint startPoint = null;
    FusedLocationProviderClient fusedLocationClient = null;
    LocationCallback mLocationCallback = null;
    TextView txtSonnenaufgang, txtSonnenuntergang, EditTxtStandort;
    /**
     * isMap turns true once the map exists and guards every map access. isIntent marks that
     * another screen was opened, so onResume re-reads settings. isSliding blocks programmatic
     * slider moves while the user drags. isTimeDirect makes slider callbacks reuse CalAktuell
     * instead of the time derived from the slider.
     */
    boolean isMap, isGPS, isIntent, isSliding, isTimeDirect;
    /**
     * Snapshot of the values shown in the save-location dialog; the positive button writes them to
     * the database as they were when the dialog opened.
     */
    public String DiaDatum = "", DiaStandortName = "", DiaLat = "", DiaLon = "";
    public int DiaObjekthoehe = 0, DiaMapZoom = 0;
    /**
     * Time-zone id that TimeZoneFinden last resolved for the current coordinates.
     */
    public static String strTimeZone = "";
    /**
     * strOffset holds the label text that TimeZoneFinden builds, such as "UTC+2". strIntent is set
     * to "LOCATION_SOURCE_SETTINGS" when the system location settings are opened, so that onResume
     * can retry the position lookup.
     */
    String strOffset, strIntent = "";

    ImageView imgStrahl, imgMoon, imgKompass, imgMyLocation, imgSonne;
    ProgressBar progGPS;
    /**
     * Paint, bitmap and canvas for the yellow beam; computeMoon replaces bitmap and canvas on
     * every call.
     */
    Paint paint = new Paint();
    Bitmap bitmap;
    Canvas canvas;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    TextView txtStandortName, txtAufgang, txtZenit, txtUntergang, txtDatum, txtPhase, txtHorizontalwinkel, txtSonnenhoehenwinkel, txtSchattenlaenge;
    TextView txtSonnenhoechststand, txtSlider, txtTimeZone, txtSwitcherOben, txtSwitcherUnten;
    SeekBar Slider;
    boolean isGPSEnabled;
    LinearLayout linLayoutDate, laySwitcherOben, laySwitcherUnten, HourMinSwitcher;
    /**
     * Counter counts timer ticks since start. UTCLocaldiffMin is the offset in minutes of the
     * location's time zone at CalAktuell, set by TimeZoneFinden.
     */
    int Counter = 0, UTCLocaldiffMin;
    CheckBox chkAuto;
    AlerterDialog alerterDialog;
    DBAdapter database;
    /**
     * The application object cast to Global; it carries the location, time, zoom and mode flags
     * that this and the other screens read and write.
     */
    Global VarGlobal;
    private Mondverlauf MoonCalc;
    private TimeZoneMap timeZoneMap;
    public RequestQueue queue;
    LocationManager locationManager;
    public Drawer result = null;

    /**
     * Needs the fine-location permission and an enabled location setting; otherwise it only shows
     * a toast. It starts active high-accuracy updates, waits two seconds and then reads the last
     * known location. A fix is written into Global and the map is centred on it at the tile
     * source's maximum zoom.
     */
    private void getLastLocation()
    {
        // check if permissions are given
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            if (isGPSEnabled)
            {
                progGPS.setVisibility(View.VISIBLE);
                imgMyLocation.setVisibility(View.GONE);

                LocationRequest locationRequest = LocationRequest.create();
                // Updates every 10 s, at most every 5 s; they run only until the delayed read
                // below has an outcome.
                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                // This callback only logs the latitude. The position actually used comes from
                // getLastLocation in the delayed block, and the running request mainly keeps the
                // provider producing fixes.
                mLocationCallback = new LocationCallback()
                {
                    @Override
                    public void onLocationResult(LocationResult locationResult)
                    {
                        for (Location location : locationResult.getLocations())
                        {
                            Log.w("Lat", "" + location.getLatitude());
                        }
                    }
                };

                fusedLocationClient.requestLocationUpdates (locationRequest, mLocationCallback, null);

                // The 2000 ms delay gives the active request time to obtain a fix, so
                // getLastLocation is less likely to return null right after the provider wakes up.
                new Handler().postDelayed(() -> {
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(this, location ->
                            {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null)
                                {
                                    // The alert shows the found coordinates at the top for 4000
                                    // ms, with a map-marker icon set on the shared Alerter
                                    // instance before it is shown.
                                    Alerter.make(context, false, Alerter.ICON_CUSTOM, true, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark), getString(R.string.my_location), "<br>Lat: " + location.getLatitude() + "<br>Lon: " + location.getLongitude(), Alerter.TOP, 4000);
                                    Alerter.getInstance().setAlerterIcon(R.string.fas_map_marker_alt);
                                    Alerter.getInstance().show();

                                    VarGlobal.setStandortLat(location.getLatitude());
                                    VarGlobal.setStandortLon(location.getLongitude());

                                    progGPS.setVisibility(View.GONE);
                                    imgMyLocation.setVisibility(View.VISIBLE);
                                    // Each outcome (fix, null, failure) restores the location
                                    // button and removes the update request, so the callback does
                                    // not keep running in the background.
                                    StopLocationUpdate();
                                    startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
                                    if (isMap)
                                    {
                                        // After a fix the map zooms to the maximum level the
                                        // current tile source supports, not to the stored zoom.
                                        mapController.setZoom((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMaximumZoomLevel());
                                        mapController.setCenter(startPoint);
                                    }

                                }
                                else
                                {
                                    Alerter.make(context, false, Alerter.ICON_ERROR, true, ContextCompat.getColor(getApplicationContext(), R.color.colorRed), getString(R.string.error), getString(R.string.location_notfound), Alerter.TOP).show();
                                    progGPS.setVisibility(View.GONE);
                                    imgMyLocation.setVisibility(View.VISIBLE);
                                    StopLocationUpdate();
                                }
                            })
                            .addOnFailureListener(e ->
                            {
                                Toast.makeText(context, "Error trying to get last GPS location!", Toast.LENGTH_LONG).show();
                                progGPS.setVisibility(View.GONE);
                                imgMyLocation.setVisibility(View.VISIBLE);
                                StopLocationUpdate();
                                e.printStackTrace(System.out);
                            });
                }, 2000);
            }
            else
            {
                Toast.makeText(context, "Error! GPS is not Enabled!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(context, "Error! ACCESS_FINE_LOCATION", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after Global holds location, zoom and tile source, because the map is built from
     * them. It sets up the osmdroid cache, creates the map, stacks the overlay views, installs the
     * map listener and starts the one-second timer.
     */
    private void initMap()
    {
        // osmdroid sends this value as the User-Agent for tile downloads.
        Configuration.getInstance().setUserAgentValue("de.th.mooncalcorg");
        File basePath = context.getFilesDir();
        File osmdroidBasePath = new File(basePath, "osmdroid");
        File tileCache = new File(osmdroidBasePath, "tiles");
        Configuration.getInstance().setOsmdroidBasePath(osmdroidBasePath);
        Configuration.getInstance().setOsmdroidTileCache(tileCache);
        // The tile cache may grow to 80 MiB (83,886,080 bytes) and is trimmed back to 82 % of
        // that, 68,786,585 bytes once the long cast drops the fraction.
        Configuration.getInstance().setTileFileSystemCacheMaxBytes(80 * 1024 * 1024L);
        Configuration.getInstance().setTileFileSystemCacheTrimBytes((long)((80 * 1024 * 1024L) * 0.82));

        RelativeLayout MapLayout = findViewById(R.id.layKarte);

        map = new MapView(this);
        map.setTileSource(MapTileSources.getTileSource(VarGlobal.getMapTileSource()));
        map.setMaxZoomLevel(20.0);
        // The minimum zoom is never below 3: a source allowing level 0 gets 3, and one whose own
        // minimum is 5 keeps 5.
        if (MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel() <= 3.0)
        {
            map.setMinZoomLevel(3.0);
        }
        else
        {
            map.setMinZoomLevel((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel());
        }

        // MATCH_PARENT on both axes with no geo anchor, so the map fills the RelativeLayout.
        MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.MATCH_PARENT, MapView.LayoutParams.MATCH_PARENT, null, 0, 0, 0);

        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        map.setMultiTouchControls(true);
        this.mapController = map.getController();

        startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
        mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
        mapController.setCenter(startPoint);

        // kompass
        CompassOverlay compassOverlay = new CompassOverlay(this, map);
        compassOverlay.enableCompass();
        map.getOverlays().add(compassOverlay);

        map.invalidate();  // refresh
        // The map is added to the layout before the overlay views. Each view below is removed and
        // added again so that it comes after the map in child order and draws on top of it.
        MapLayout.addView(map, mapParams);
        // Views über die Karte legen
        imgKompass.invalidate();
        MapLayout.removeView(imgKompass);
        MapLayout.addView(imgKompass);

        imgStrahl.invalidate();
        MapLayout.removeView(imgStrahl);
        MapLayout.addView(imgStrahl);    // Strahl einsetzen

        imgSonne.invalidate();
        MapLayout.removeView(imgSonne);
        MapLayout.addView(imgSonne);  // Sonne einsetzen

        txtSlider.invalidate();
        MapLayout.removeView(txtSlider);
        MapLayout.addView(txtSlider);  // txtSlider einsetzen

        txtTimeZone.invalidate();
        MapLayout.removeView(txtTimeZone);
        MapLayout.addView(txtTimeZone);

        // Mond einsetzen
        imgMoon.invalidate();
        MapLayout.removeView(imgMoon);
        MapLayout.addView(imgMoon);

        // Tapping the moon opens the detail screen only in location-time-zone mode; in device-time
        // mode the tap does nothing.
        imgMoon.setOnClickListener(view ->
        {
            if (VarGlobal.getIsTZstandort())
            {
                Intent intent = new Intent(context, MoonActivity.class);
                startActivity(intent);
            }
        });

        // DelayedMapListener fires only after 1500 ms without further events, so a fling or pinch
        // produces one update instead of dozens. Each one starts a network lookup.
        map.addMapListener(new DelayedMapListener(new MapListener()
        {
            @Override
            public boolean onScroll(ScrollEvent event)
            {
                // The zoom is truncated to an int, so 12.7 is stored as 12 and later restored as
                // 12.
                VarGlobal.setMapZoom((int) map.getZoomLevelDouble());
                VarGlobal.setStandortLat(map.getMapCenter().getLatitude());
                VarGlobal.setStandortLon(map.getMapCenter().getLongitude());

                // With automatic mode on, the live time is recomputed for the new place. With it
                // off, the selected time in CalAktuell is kept and only the place changes.
                if (chkAuto.isChecked())
                {
                    updateLive();
                }
                else
                {
                    updateManuell(VarGlobal.getCalAktuell().getTime());
                }
                SucheStarten("" + VarGlobal.getStandortLat(), "" + VarGlobal.getStandortLon(), "" + VarGlobal.getMapZoom());
                // Runs after the moon update, so txtTimeZone shows the offset for the new centre.
                TimeZoneFinden();

                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent event)
            {
                // A zoom only changes the level, so this stores the centre and zoom and starts the
                // address lookup, but does not recompute the moon or the time zone.
                VarGlobal.setStandortLat(map.getMapCenter().getLatitude());
                VarGlobal.setStandortLon(map.getMapCenter().getLongitude());
                VarGlobal.setMapZoom((int) map.getZoomLevelDouble());

                SucheStarten("" + VarGlobal.getStandortLat(), "" + VarGlobal.getStandortLon(), "" + VarGlobal.getMapZoom());

                return true;
            }
        }, 1500));  // 1,5 Sekunde

        // nun der Timer
        myTimer = new Timer();
        // The first tick comes at once, then one every 1000 ms. TimerTask runs on the Timer's own
        // thread, so TimerMethod moves the work onto the UI thread.
        myTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                TimerMethod();
            }
        }, 0, 1000);  // 1000
    }

    /**
     * Order matters here. Preferences are read into Global before initMap uses them, and chkAuto
     * is looked up before the map listener or any slider drag can touch it. isMap is set just
     * before initMap so the timer ticks may use the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Der Parameter bestimmt, ob die Symbole hell oder dunkel sind.
        // Wenn die Hintergrundfarbe hell ist, sollten die Symbole dunkel sein.
        windowInsetsController.setAppearanceLightStatusBars(false);

        setContentView(R.layout.activity_main);

        // The callback closes the drawer on back before it lets the activity finish.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Volley Warteschlange
        MyVolley.init(getApplicationContext());

        imgMoon = findViewById(R.id.imgMoon);

        isMap = false;
        isGPS = false;
        database = new DBAdapter(this);
        VarGlobal = (Global) getApplicationContext(); // globale Variabeln
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Gespeicherte Daten wiederherstellen
        prefs = getPreferences(0);

        // Coordinates are stored as strings and parsed back to doubles. The defaults apply only on
        // the first start, when no keys exist yet.
        VarGlobal.setStandortLat(Double.parseDouble(prefs.getString("STANDORTLAT", "40.17887")));
        VarGlobal.setStandortLon(Double.parseDouble(prefs.getString("STANDORTLON", "-3.51563")));
        VarGlobal.setStandortName(prefs.getString("STANDORTNAME", "Chinchon, 28370 Madrid, Spain"));
        VarGlobal.setIsTZstandort(prefs.getBoolean("ISTZSTANDORT", true));
        VarGlobal.setMapZoom(prefs.getInt("MAPZOOM", 3));
        VarGlobal.setIsKarteSichtbar(true);
        VarGlobal.setMapTileSource(prefs.getInt("MAPTILESOURCE", 3));
        VarGlobal.setMCount(prefs.getInt("MCOUNT", 0));

        // Add the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name)); // set Title of toolbar from here rather than from Menifest

        // Navigation Drawer
        result = new DrawerBuilder()
                .withActivity(this)
                .withRootView(R.id.drawer_container)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(false)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_0)).withIcon(FontAwesome.Icon.faw_map_marker).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_1)).withIcon(FontAwesome.Icon.faw_heart).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_2)).withIcon(FontAwesome.Icon.faw_clock).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.ma_0)).withIcon(FontAwesome.Icon.faw_moon1).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_29)).withIcon(FontAwesome.Icon.faw_calendar).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_3)).withIcon(FontAwesome.Icon.faw_cogs).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new SectionDrawerItem().withName(getString(R.string.s_d_4)),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_5)).withIcon(FontAwesome.Icon.faw_star).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_6)).withIcon(FontAwesome.Icon.faw_share).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new PrimaryDrawerItem().withName(getString(R.string.s_d_7)).withIcon(FontAwesome.Icon.faw_android).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new SecondaryDrawerItem().withName(getString(R.string.s_d_8)).withIcon(FontAwesome.Icon.faw_info).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark),
                        new SecondaryDrawerItem().withName(getString(R.string.s_d_28)).withIcon(FontAwesome.Icon.faw_shield_alt).withSelectable(false).withIconColorRes(R.color.colorPrimaryDark).withTextColorRes(R.color.colorPrimaryDark)
                ).withOnDrawerItemClickListener((view, position, drawerItem) ->  //set the items with an IDrawerItem listener
                {
                    // Only items with a name are handled.
                    if (drawerItem instanceof Nameable)
                    {
                        // nur Einträge mit Namen auswerten
                        if(position == 0)
                        {
                            Intent intent = new Intent(MainActivity.this, ActivitySearchAddress.class);
                            startActivity(intent);
                        }
                        if(position == 1)
                        {
                            Intent intent = new Intent(MainActivity.this, MyStandorteActivity.class);
                            startActivity(intent);
                        }
                        if(position == 2)
                        {
                            // The date screen changes CalAktuell. The flags make onResume and the
                            // next slider callback use that date directly instead of a
                            // slider-derived time.
                            isIntent = true;
                            isSliding = false;
                            isTimeDirect = true;
                            Intent intent = new Intent(MainActivity.this, DatumActivity.class);
                            startActivity(intent);
                        }
                        if (position == 3)
                        {
                            if (VarGlobal.getIsTZstandort())
                            {
                                Intent intent = new Intent(context, MoonActivity.class);
                                startActivity(intent);
                            }
                        }
                        if (position == 4)
                        {
                            if (VarGlobal.getIsTZstandort())
                            {
                                Intent intent = new Intent(context, MondkalenderActivity.class);
                                startActivity(intent);
                            }
                        }
                        // isIntent is set so that onResume re-applies the tile source, which may
                        // have been changed in settings.
                        if(position == 5)  // Einstellungen
                        {
                            isIntent = true;
                            Intent intent = new Intent(MainActivity.this, EinstellungenActivity.class);
                            startActivity(intent);
                        }
                        if(position == 7) // Bewerte die App
                        {
                            // Opens this app's page in the store through the market scheme.
                            Uri uri = Uri.parse("market://details?id=de.th.mooncalcorg");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                        if(position == 8)
                        {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.s_d_9)); // Information
                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.s_d_10));
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.s_d_11)));
                        }
                        if(position == 9)
                        {
                            // Opens the store page of another package through the same market
                            // scheme.
                            Uri uri = Uri.parse("market://details?id=de.th.suncalcorg");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                        if(position == 10)  // Info
                        {
                            Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                            startActivity(intent);
                        }
                        if(position == 11)  // Datenschutz
                        {
                            Intent intent = new Intent(MainActivity.this, DatenschutzActivity.class);
                            startActivity(intent);
                        }
                    }
                    // Returning false leaves the click unconsumed, so the drawer library goes on
                    // with its usual handling.
                    return false;
                }).withSavedInstance(savedInstanceState).withSelectedItem(-1).build();

        imgStrahl = findViewById(R.id.imgStrahl);
        imgKompass = findViewById(R.id.imgKompass);

        imgMyLocation = findViewById(R.id.imgMyLocation);

        MoonCalc = new Mondverlauf(this);
        timeZoneMap = new TimeZoneMap();
        txtPhase = findViewById(R.id.txtPhase);
        txtHorizontalwinkel = findViewById(R.id.txtHorizontalwinkel);
        txtSonnenhoehenwinkel = findViewById(R.id.txtSonnenhoehenwinkel);
        txtSchattenlaenge = findViewById(R.id.txtSchattenlaenge);
        txtSonnenaufgang = findViewById(R.id.txtSonnenaufgang);
        txtSonnenhoechststand = findViewById(R.id.txtSonnenhoechststand);

        txtSonnenuntergang = findViewById(R.id.txtSonnenuntergang);

        txtStandortName = findViewById(R.id.txtStandort);
        txtAufgang = findViewById(R.id.txtBez4);
        txtZenit = findViewById(R.id.txtBez5);
        txtUntergang = findViewById(R.id.txtBez6);
        txtDatum = findViewById(R.id.txtDatum);
        txtSlider = findViewById(R.id.txtSlider);
        txtTimeZone = findViewById(R.id.txtTimeZone);
        Slider = findViewById(R.id.seekBar);
        progGPS = findViewById(R.id.progGPS);
        imgSonne = findViewById(R.id.imgSonne);
        // Hidden until the second timer tick, when the layout is measured and computeMoon can
        // place it.
        imgSonne.setVisibility(View.INVISIBLE);
        // Slider Zeit Umschalt Bereich
        laySwitcherOben = findViewById(R.id.laySwitcherOben);
        laySwitcherUnten = findViewById(R.id.laySwitcherUnten);
        txtSwitcherOben = findViewById(R.id.txtSwitcherOben);
        txtSwitcherUnten = findViewById(R.id.txtSwitcherUnten);
        HourMinSwitcher = findViewById(R.id.HourMinSwitcher);

        // Each tap flips between quarter-hour mode and minute mode.
        HourMinSwitcher.setOnClickListener(v -> setHourMinSwitcher(!(VarGlobal.getIsSwitcherHour())));

        txtSonnenaufgang.setOnClickListener(v -> {
            // Only five-character text such as "21:07" is taken as a time. Anything else in the
            // label is ignored, which keeps setTime from parsing it.
            if (txtSonnenaufgang.getText().toString().length() == 5)
            {
                setTime(txtSonnenaufgang.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_12), Toast.LENGTH_SHORT).show();
            }
        });
        // The caption next to the value accepts the same tap and reads the same value label.
        txtAufgang.setOnClickListener(v -> {
            if (txtSonnenaufgang.getText().toString().length() == 5)
            {
                setTime(txtSonnenaufgang.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_12), Toast.LENGTH_SHORT).show();
            }
        });

        txtSonnenhoechststand.setOnClickListener(view -> {
            if (txtSonnenhoechststand.getText().toString().length() == 5)
            {
                setTime(txtSonnenhoechststand.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_13), Toast.LENGTH_SHORT).show();
            }
        });
        txtZenit.setOnClickListener(view -> {
            if (txtSonnenhoechststand.getText().toString().length() == 5)
            {
                setTime(txtSonnenhoechststand.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_13), Toast.LENGTH_SHORT).show();
            }
        });

        txtSonnenuntergang.setOnClickListener(v -> {
            if (txtSonnenuntergang.getText().toString().length() == 5)
            {
                setTime(txtSonnenuntergang.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_14), Toast.LENGTH_SHORT).show();
            }
        });
        txtUntergang.setOnClickListener(v -> {
            if (txtSonnenuntergang.getText().toString().length() == 5)
            {
                setTime(txtSonnenuntergang.getText().toString());
                Toast.makeText(getBaseContext(), getString(R.string.s_d_14), Toast.LENGTH_SHORT).show();
            }
        });

        txtStandortName.setText(VarGlobal.getStandortName());

        txtSlider.setVisibility(View.INVISIBLE);
        progGPS.setVisibility(View.GONE);

        // My Location Button
        imgMyLocation.setOnClickListener(v -> {
            // On grant, location that is switched off brings up the enable dialog after 100 ms;
            // location that is on starts the position lookup directly. A denial only shows a
            // toast.
            String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
            String rationale = getString(R.string.standortgenehmigung);
            Permissions.Options options = new Permissions.Options()
                    .setRationaleDialogTitle(getString(R.string.berechtigungen_erforderlich))
                    .setSettingsDialogTitle(getString(R.string.berechtigungen_erforderlich))
                    .setSettingsDialogMessage(getString(R.string.berechtigungdauerhaft));
            Permissions.check(context, PERMISSIONS, rationale, options, new PermissionHandler()
            {
                @Override
                public void onGranted()
                {
                    if (!isGPSEnabled)  // aus?
                    {
                        new android.os.Handler().postDelayed(() -> showDialogEnableGPS(), 100);
                    }
                    else
                    {
                        getLastLocation();
                    }
                }

                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions)
                {
                    Toast.makeText(context, "Denied ACCESS_FINE_LOCATION", Toast.LENGTH_LONG).show();
                }
            });
        });

        locationManager = (LocationManager) getSystemService(android.content.Context.LOCATION_SERVICE);
        // The location-setting state is read once here, then again on each timer tick from the
        // second one on, and after returning from the settings screen.
        isGPSEnabled = LocationManagerCompat.isLocationEnabled(locationManager); // is GPS on/off?
        VarGlobal.setIsGPSenabled(isGPSEnabled);

        Slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Listener-local state: the chosen second of the day and its "HH:MM:SS" text.
            int progressChanged = 0;
            String progressTime = "00:00:00"; // Example initial time

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // updateLive also calls setProgress, which fires this listener. Skipping the work
                // in automatic mode keeps those calls from switching to manual updates.
                if (!VarGlobal.getIsAutomatik())
                {
                    Calendar c = Calendar.getInstance();

                    if (VarGlobal.getIsSwitcherHour())
                    {
                        // Quarter-hour mode: positions 0–95 cover the day in 900 s steps. For
                        // example, progress 34 gives 30,600 s and "08:30:00".
                        progressChanged = progress * 900;  // SLIDE progress * 900 Sekunden (Viertelstunden)
                        progressTime = getDurationString((progressChanged));   // SLIDE
                        txtSlider.setText(progressTime);  // getDurationString
                    }
                    else
                    {
                        // Minute mode keeps the hour of CalAktuell and the slider chooses the
                        // minute. For example, hour 14 and progress 25 give 50,700 s and
                        // "14:25:00".
                        progressChanged = (VarGlobal.getCalAktuell().get(Calendar.HOUR_OF_DAY) * 3600) + (progress * 60);
                        progressTime = getDurationString(progressChanged);   // SLIDE
                        txtSlider.setText(progressTime);  // getDurationString
                    }
                    // slider Zeit setzen
                    String[] TimeParts = progressTime.split(":");
                    c.set(VarGlobal.getCalAktuell().get(Calendar.YEAR), VarGlobal.getCalAktuell().get(Calendar.MONTH), VarGlobal.getCalAktuell().get(Calendar.DATE), Integer.parseInt(TimeParts[0]), Integer.parseInt(TimeParts[1]), 0);

                    // After a direct time change the callback recomputes CalAktuell as it stands
                    // instead of overwriting it with the slider value. A drag clears the flag in
                    // onStartTrackingTouch, so dragging uses the slider time.
                    if (isTimeDirect)
                    {
                        updateManuell(VarGlobal.getCalAktuell().getTime());
                    }
                    else
                    {
                        updateManuell(c.getTime());  // SLIDE
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Touching the slider always switches automatic mode off, in both the checkbox and
                // Global, so the timer stops overwriting the chosen time.
                isTimeDirect = false;
                isSliding = true;
                chkAuto.setChecked(false);
                VarGlobal.setIsAutomatik(false);
                txtSlider.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                isSliding = false;
                txtSlider.setVisibility(View.INVISIBLE);
            }
        });

        // Automatik anhalten
        chkAuto = findViewById(R.id.chkAuto);
        // The checkbox is the switch for automatic mode; the timer polls Global for it every
        // second.
        chkAuto.setOnClickListener(v -> {

            VarGlobal.setIsAutomatik(((CheckBox) v).isChecked());
            TimeZoneFinden();
        });

        // Standort Dialog anzeigen
        txtStandortName.setOnLongClickListener(view -> {
            showDialogStandort();
            return true;
        });

        // ActivitySearchAddress.class
        txtStandortName.setOnClickListener(v -> {
            isIntent = true;
            Intent intent = new Intent(getApplicationContext(), ActivitySearchAddress.class);
            startActivity(intent);
        });

        // DatumActivity starten
        linLayoutDate = findViewById(R.id.layoutDate);
        linLayoutDate.setOnClickListener(v -> {
            isIntent = true;
            isTimeDirect = true;
            // DatumActivity mit CalAktuell starten
            Intent intent = new Intent(getApplicationContext(), DatumActivity.class);
            startActivity(intent);
        });
        // Every start begins in live mode, whatever was active before.
        VarGlobal.setIsAutomatik(true);
        // Initialize AppRate
        AppRate.with(this)
                .setInstallDays(5)
                .setLaunchTimes(5)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(which -> {
                    // Handle button click event here
                })
                .monitor();
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
        // isMap must be true before the timer starts, because tick 2 and computeMoon touch the map
        // only when it is set.
        isMap = true;
        isGPS = true;
        initMap();  // Map
    }
    // END OnCreate

    private void setHourMinSwitcher(boolean b)
    {
        // um direkte Zeitanpassung zu bekommen
        isSliding = false;
        // setMax can clamp the current progress and fire the slider listener. With isTimeDirect
        // set, that callback recomputes the existing CalAktuell instead of a clamped time.
        isTimeDirect = true;

        if (b)
        {
            laySwitcherOben.setBackgroundColor(ContextCompat.getColor(context, R.color.colSwitcherBackAn));
            txtSwitcherOben.setTextColor(ContextCompat.getColor(context, R.color.colSwitcherTextAn));
            laySwitcherUnten.setBackgroundColor(ContextCompat.getColor(context, R.color.colSwitcherBackAus));
            txtSwitcherUnten.setTextColor(ContextCompat.getColor(context, R.color.colSwitcherTextAus));
            VarGlobal.setIsSwitcherHour(true);
            // 95 as maximum gives 96 positions, the quarter hours from 00:00 to 23:45.
            Slider.setMax(95);
        }
        else
        {
            laySwitcherOben.setBackgroundColor(ContextCompat.getColor(context, R.color.colSwitcherBackAus));
            txtSwitcherOben.setTextColor(ContextCompat.getColor(context, R.color.colSwitcherTextAus));
            laySwitcherUnten.setBackgroundColor(ContextCompat.getColor(context, R.color.colSwitcherBackAn));
            txtSwitcherUnten.setTextColor(ContextCompat.getColor(context, R.color.colSwitcherTextAn));
            VarGlobal.setIsSwitcherHour(false);
            // 59 as maximum gives positions 0–59 for the minute.
            Slider.setMax(59);
        }
    }

    /**
     * Created in initMap and cancelled in onDestroy.
     */
    Timer myTimer = null;
    /**
     * Runs once a second on the UI thread. Tick 2, after the first layout pass, centres the map
     * and shows the moon icon. From then on each tick re-reads the location setting and, in
     * automatic mode, refreshes the moon for the current time. Any exception is only printed, so
     * later ticks still run.
     */
    private final Runnable Timer_Tick = new Runnable()
    {
        public void run()
        {
            try
            {
                Counter++;

                if (Counter == 2)
                {
                    startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
                    imgSonne.setVisibility(View.VISIBLE);
                    // Map setzen
                    if (isMap)
                    {
                        mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
                        mapController.setCenter(startPoint);
                    }
                }
                if (Counter >= 2)
                {
                    isGPSEnabled = LocationManagerCompat.isLocationEnabled(locationManager);  // is GPS on/off?
                }

                if (VarGlobal.getIsAutomatik())
                {
                   updateLive();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace(System.out);
            }
        }
    };

    /**
     * Called on the Timer's thread, where views must not be touched.
     */
    private void TimerMethod()
    {
        //This method is called directly by the timer and runs in the same thread as the timer.
        //We call the method that will work with the UI through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * Recomputes everything for an explicit moment. It refreshes the zone offset, stores the date
     * as CalAktuell, moves the slider unless the user is dragging it, and calls computeMoon.
     */
    private void updateManuell(Date dateTime)
    {
        TimeZoneFinden();

        Calendar calNow = Calendar.getInstance();
        Calendar calStart = Calendar.getInstance();

        calNow.setTime(dateTime);
        VarGlobal.setCalAktuell(calNow);
        // Midnight of the same day, used to measure how far into the day the moment lies.
        calStart.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        //Get difference between current time and last midnight in milliseconds
        long diff  = calNow.getTimeInMillis() - calStart.getTimeInMillis();
        //Slider Position: Viertelstunden seit Mitternacht oder Minute der Stunde
        int SliderPosition  = Math.round(VarGlobal.getIsSwitcherHour() ? diff / 1000L / 15L / 60L : VarGlobal.getCalAktuell().get(Calendar.MINUTE));

        // Moving the slider while the finger is on it would fight the drag, so the position is set
        // only when no drag is active.
        if (!(isSliding))
        {
            Slider.setProgress(SliderPosition);
        }
        computeMoon(dateTime);
    }

    /**
     * Live mode. The current instant is shifted so that its wall clock in the device zone reads
     * the location's local time, and the slider then follows that time.
     */
    private void updateLive()
    {
        TimeZoneFinden();

        TimeZone defaultTimeZone = TimeZone.getDefault();
        Calendar calNow = Calendar.getInstance();
        Calendar calStart = Calendar.getInstance();
        Date dateNow = new Date();

        if (VarGlobal.getIsTZstandort())
        {
            // Adds the location offset and subtracts the device offset. For example, on a device
            // at UTC+1 (3,600,000 ms) with a location at −300 min, the shift is −18,000,000 −
            // 3,600,000 ms, which is 6 hours back.
            dateNow.setTime(dateNow.getTime() + ((long) UTCLocaldiffMin * 60 * 1000) - defaultTimeZone.getOffset(dateNow.getTime()));
        }

        calNow.setTime(dateNow);
        VarGlobal.setCalAktuell(calNow);
        calStart.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        //Get difference between current time and last midnight in milliseconds
        long diff  = calNow.getTimeInMillis() - calStart.getTimeInMillis();
        //Slider Position: Viertelstunden seit Mitternacht oder Minute der Stunde
        int SliderPosition  = Math.round(VarGlobal.getIsSwitcherHour() ? diff / 1000L / 15L / 60L : VarGlobal.getCalAktuell().get(Calendar.MINUTE));
        // The slider is set even while dragging, but a drag has already turned automatic mode off,
        // so this path is not reached then.
        Slider.setProgress(SliderPosition);

        computeMoon(dateNow);
    }

    /**
     * Moon computation and display. Mondverlauf is given the offset of the location zone in
     * location-time mode, or the device offset otherwise. Its radian results fill the labels and
     * the phase disc, and on the map they place the icon and the beam.
     */
    private void computeMoon(Date dateNow)
    {
        // Mondphase und koordinaten
        String strPhase;
        double MoonAzimuthDegree, MoonAltitudeDegree;
        DecimalFormat KoordDecimalFormat = new DecimalFormat("#0.00");
        DecimalFormat SliderDecimalFormat = new DecimalFormat("#0.0");
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        if (!(VarGlobal.getIsTZstandort()))
        {
            MoonCalc.getMoonPosition(dateNow, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), getUTCdiffMin(dateNow));
        }
        else
        {
            MoonCalc.getMoonPosition(dateNow, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), UTCLocaldiffMin);
        }

        // 57.29577951308232 is 180/π, which turns radians into degrees.
        MoonAzimuthDegree = MoonCalc.MoonAzimuth * 57.29577951308232;
        MoonAltitudeDegree = MoonCalc.MoonAltitude * 57.29577951308232;

        // Strahl Richtung einstellen
        MoonAzimuthDegree = MoonAzimuthDegree + 180;
        // Takes the age angle converted to radians and the shifted azimuth in degrees, which
        // drawMoon uses only to choose the icon's side. The altitude stays in radians.
        drawMoon(MoonCalc.MoonAlterGrad * Math.PI / 180, MoonCalc.ClockwiseLimb, MoonCalc.Phase0to1, MoonAzimuthDegree, MoonCalc.MoonAltitude);
        String strFraction = "", strAzimuth = KoordDecimalFormat.format(MoonAzimuthDegree) + "°", strAltitude = KoordDecimalFormat.format(MoonAltitudeDegree) + "°";

        // Above 10 % one decimal is shown, otherwise two: 0.4567 becomes "45.7%" and 0.0523
        // becomes "5.23%".
        if(MoonCalc.MoonFraction * 100 > 10)
        {
            strFraction = SliderDecimalFormat.format((MoonCalc.MoonFraction * 100)) + "%";
        }
        else
        {
            strFraction = KoordDecimalFormat.format((MoonCalc.MoonFraction * 100)) + "%";
        }

        strPhase = MoonCalc.MoonPhase;

        // Matches the phase names that Mondverlauf produces. Waxing names get a rising arrow,
        // waning names a falling one, and anything else (for example full or new moon) plain
        // "Phase".
        switch (strPhase)
        {
            case "Zunehmende Sichel":
            case "Erstes Viertel":
            case "Zunehmender Mond":
                txtPhase.setText("Phase ↗");
                break;
            case "Abnehmende Sichel":
            case "Letztes Viertel":
            case "Abnehmender Mond":
                txtPhase.setText("Phase ↘");
                break;
            default:
                txtPhase.setText("Phase");
        }

        txtHorizontalwinkel.setText(strAzimuth);
        txtSonnenhoehenwinkel.setText(strAltitude);
        txtSchattenlaenge.setText(strFraction);
        txtSonnenaufgang.setText(MoonCalc.MoonAufgang);
        txtSonnenhoechststand.setText(MoonCalc.MoonKulmination);
        txtSonnenuntergang.setText(MoonCalc.MoonUntergang);
        // In device-time mode the suffix comes from the device zone, for example " UTC+2".
        // Otherwise the location offset built by TimeZoneFinden is used.
        if (!(VarGlobal.getIsTZstandort()))
        {
            txtDatum.setText(dateFormat.format(dateNow) + getUTCdiff(dateNow));
        }
        else
        {
            txtDatum.setText(dateFormat.format(dateNow) + " " + strOffset);
        }

        // Mond Bild einstellen
        if (MoonCalc.MoonAltitude < -0.007)  // Mond unter 0 Grad = grau
        {
            imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.moon32grey));  // grau
        }
        else if (MoonCalc.SunAltitude >= 0.007)  // Sonne über 0 Grad = Tag
        {
            imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.moon32tag));  // Tag
        }
        else  // sonst Nacht
        {
            imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.moon32nacht));  // Nacht
        }

        // On the map the icon is placed on a circle around the map centre whose radius is half the
        // shorter map side minus the icon height, so the icon stays inside the view. On a
        // 1080×1920 map with a 64 px icon the radius is 476 px.
        if (isMap)
        {
            // Strahl zeichnen
            double MapPosX =  map.getX();
            double MapPosY =  map.getY();
            double MapLeft =  map.getWidth() / 2.0;
            double MapTop =  map.getHeight() / 2.0;
            double MoonX, MoonY;
            double MoonRange;

            // Strahl  Quadrante
            if (map.getHeight() <= map.getWidth())
            {
                MoonRange = (map.getHeight() / 2.0) - imgSonne.getHeight();
            }
            else
            {
                MoonRange = (map.getWidth() / 2.0) - imgSonne.getHeight();
            }
            // Adding π/2 turns the azimuth into a screen angle where cos gives x and sin gives y,
            // with y pointing down. An azimuth of 0 gives π/2, and the point lies straight below
            // the centre.
            MoonAzimuthDegree = MoonCalc.MoonAzimuth + (Math.PI / 2);

            // cos(altitude) shortens the beam as the moon rises. Example: at 60° altitude the
            // point sits at half of MoonRange. The icon's half height is subtracted on both axes to
            // centre it on that point.
            MoonX =  (MapLeft + (MoonRange * Math.cos(MoonAzimuthDegree) * Math.cos(MoonCalc.MoonAltitude))) + MapPosX - (imgSonne.getHeight() / 2.0); // X
            MoonY =  (MapTop + (MoonRange * Math.sin(MoonAzimuthDegree) * Math.cos(MoonCalc.MoonAltitude))) + MapPosY - (imgSonne.getHeight() / 2.0); // Y

            imgSonne.setX((float) MoonX);
            imgSonne.setY((float) MoonY);

            // The same point without the half-icon offset, so the beam ends at the centre of the
            // icon.
            MoonX =  (MapLeft + (MoonRange * Math.cos(MoonAzimuthDegree) * Math.cos(MoonCalc.MoonAltitude))) + MapPosX;  // X
            MoonY =  (MapTop + (MoonRange * Math.sin(MoonAzimuthDegree) * Math.cos(MoonCalc.MoonAltitude))) + MapPosY;   // Y

            // Strahl einstellen
            float endx = (float) MoonX;  // Ende X
            float endy = (float) MoonY;  // Ende Y

            int height = map.getMeasuredHeight();
            int width = map.getMeasuredWidth();

            // Before the first layout the size is 0 and no bitmap can be created, so nothing is
            // drawn.
            if (height > 0 && width > 0)
            {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(13);
                paint.setAlpha(180);
                paint.setAntiAlias(true);
                int originX = (int) MapLeft;  // Ursprung X
                int originY = (int) MapTop;  // Ursprung Y

                canvas = new Canvas(bitmap);
                // The fresh transparent bitmap is shown before the line is drawn, so a moon below
                // the horizon clears the previous beam instead of leaving it on screen.
                imgStrahl.setImageBitmap(bitmap);
                // Start, Ende, Farbe
                if (!(MoonCalc.MoonAltitude < -0.007))  // keinen Strahl unter Null Grad anzeigen
                {
                    canvas.drawLine(originX, originY, (int) endx, (int) endy, paint);
                }
            }
        }
    }

    /**
     * Draws the moon's phase into a bitmap the size of the moon64 drawable, plus one pixel, and
     * pins the moon view to the start or end edge by azimuth. It first fills the whole disc in the
     * lit colour, then rotates the canvas by the limb angle and paints the dark part one pixel row
     * at a time.
     */
    private void drawMoon(double MoonPhaseAngle, double ClockwiseLimb, double Phase0to1, double MoonAzimuth, double MoonAltitude)
    {
        Paint paint = new Paint();
        RectF rF = new RectF();
        int illuminatedColor = Color.rgb(240, 214, 120);
        int darkColor = Color.rgb(20, 20, 40);

        // Below the horizon the lit side turns grey; the dark side keeps its colour.
        if (MoonAltitude < -0.007)   // unter 0 Grad = grau
        {
            illuminatedColor = Color.GRAY;
        }

        Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.moon64);
        int width = drawable.getIntrinsicWidth() + 1; // Abmessungen des Bildes in Pixel
        int height = drawable.getIntrinsicHeight() + 1;

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        drawable.setBounds(0, 0, width, height);

        // The disc fills the shorter side, for example a radius of 32 for a 65×65 bitmap.
        int radius = (int) (Math.min(width, height) * 0.5);
        // zeichnet zuerst komplett hell als Hintergrund
        paint.setColor(illuminatedColor);
        rF.set(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);
        canvas.drawOval(rF, paint);
        // Achse setzen, um 90° gedreht
        canvas.rotate(Phase0to1 > 0.5 ? Math.round(ClockwiseLimb) + 90L : Math.round(ClockwiseLimb) - 90L, width / 2, height / 2);

        paint.setColor(darkColor);
        // dunkle Seite zeichnen
        double c = Math.cos(MoonPhaseAngle); // Winkel zwischen 0 und 2*PI (0-360°)
        double radiusSquare = radius * radius;
        // Quadrant of the phase angle: 1.2 rad gives (int)0.76 = 0, and 4 rad gives (int)2.55 = 2.
        // Adding 4 before % 4 keeps the result in 0–3 when the truncated value is −1 to −3.
        int PhaseStatusInt = (((int) (2.0 * MoonPhaseAngle / Math.PI)) + 4) % 4; // Quadrant 0-3

        // For each row yi from the centre, the dark span starts at the outer edge (quadrants 0–1)
        // or at the terminator x·cos (quadrants 2–3). It is xOuter + xInner + 1 pixels wide and
        // mirrored above and below. For example, with radius 32, yi 0 and cos(1.2) ≈ 0.362 the
        // span is 32 + 11 + 1 = 44 px.
        for (int yi = 0; yi <= radius; yi++)
        {
            double x = Math.sqrt(radiusSquare - yi * yi);
            int xOuter = (int) (x + 0.5);
            int xInner = (int) (x * c);
            int left = width / 2 - (PhaseStatusInt < 2 ? xOuter : xInner);
            float right = xOuter + xInner + 1 + left;
            canvas.drawRect(left, height / 2 - yi, right, height / 2 - yi + 1, paint);
            canvas.drawRect(left, height / 2 + yi, right, height / 2 + yi + 1, paint);
        }
        imgMoon.setImageBitmap(bmp);

        // Positionieren
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imgMoon.getLayoutParams();
        // Prüft ob es in einem bestimmten Winkelbereich liegt
        if ((MoonAzimuth >= 190) && (MoonAzimuth <= 260)) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        imgMoon.setLayoutParams(layoutParams);
    }

    /**
     * Reads the installed version name for the User-Agent and falls back to "1.0" when the package
     * cannot be found.
     */
    private String getVersionName()
    {
        String versionName = "";
        Context context = getApplicationContext();

        String packageName = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();

        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace(System.out);
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * Reverse-geocodes a coordinate with Nominatim and fills the location label through parseXML.
     * A network error passes the same coordinate to the ArcGIS lookup in SucheStarten2. The zoom
     * is clamped to 1–18, so a map zoom of 20 is sent as 18.
     */
    private void SucheStarten(String StandortLat, String StandortLon, String StandortZoom)
    {
        //https://nominatim.openstreetmap.org/reverse?format=xml&lat=52.5487429714954&lon=-1.81602098644987&zoom=18&addressdetails=1
        if(Integer.parseInt(StandortZoom)>18)
        {
            StandortZoom = "18";
        }
        if(Integer.parseInt(StandortZoom)<1)
        {
            StandortZoom = "1";
        }

        // The app name and version, for example "Name (1.2)", sent as the User-Agent of the
        // request.
        String APPNAME = getString(R.string.app_name) + " (" + getVersionName() + ")";
        String urlString = "https://nominatim.openstreetmap.org/reverse?format=xml&lat=" + StandortLat + "&lon=" + StandortLon + "&zoom=" + StandortZoom + "&addressdetails=1&email=contact@app.example";
        // Instantiate the RequestQueue.
        queue = MyVolley.getRequestQueue();
        // Request a string response from the provided URL.
        final String zoom = StandortZoom;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString, response ->
        {
            try
            {
                // parseXML handles its own errors, so this catch only sees exceptions raised
                // outside it.
                parseXML(response);
            }
            catch (Exception e)
            {
                e.printStackTrace(System.out);
            }
        }, error -> {
            Log.e("Error ReverseGeocode1", String.valueOf(error.getMessage()));
            SucheStarten2(StandortLat, StandortLon);
        })
        {
            // Volley uses these headers instead of its defaults, which identifies the app to the
            // service.
            @Override
            public Map<String, String> getHeaders()
            {
                // parameters
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", APPNAME);
                return params;
            }
        };

        // das Objekt zu der Warteschlange für Netzwerkabfragen hinzufügen
        queue.add(stringRequest);
    }

    /**
     * Fallback lookup against the ArcGIS reverse geocoder. It takes longitude first in the
     * location parameter, and its JSON answer holds the full address under address.LongLabel.
     */
    private void SucheStarten2(String StandortLat, String StandortLon)
    {
        String APPNAME = getString(R.string.app_name) + " (" + getVersionName() + ")";
        String urlString = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/reverseGeocode?f=json&location=" + StandortLon + "," + StandortLat + "&forStorage=false&langCode=en";
        // Instantiate the RequestQueue.
        queue = MyVolley.getRequestQueue();
        // Anfrage mit Json Objekt
        JsonObjectRequest objectRequest = new JsonObjectRequest(urlString, response ->
        {
            try
            {
                // A missing address or LongLabel throws JSONException, which ends in "?". An HTTP
                // error ends the same way.
                JSONObject address = response.getJSONObject("address");
                String LongAdresse = address.getString("LongLabel");

                VarGlobal.setStandortName(LongAdresse);
                txtStandortName.setText(VarGlobal.getStandortName());
            }
            catch (JSONException e)
            {
                VarGlobal.setStandortName("?");
                txtStandortName.setText(VarGlobal.getStandortName());
                e.printStackTrace(System.out);
            }
        }, error ->
        {
            Log.e("ErrorReverseGeocode2", String.valueOf(error.getMessage()));
            VarGlobal.setStandortName("?");
            txtStandortName.setText(VarGlobal.getStandortName());
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                // parameters
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", APPNAME);
                return params;
            }
        };


        // das Objekt zu der Warteschlange für Netzwerkabfragen hinzufügen
        queue.add(objectRequest);
    }

    /**
     * Builds a one-line address from the Nominatim XML and stores it in Global and the label.
     * Replies of 10 characters or fewer are ignored and leave the old name. A reply without
     * addressparts throws on the null element and results in "?".
     */
    private void parseXML(String XMLstring)
    {
        String houseNumber = "";
        String road = "";
        String village = "";
        String city = "";
        String town = "";
        String county = "";
        String country = "";
        String postcode = "";
        String StandortAdresse = "";

        try
        {
            if (XMLstring.length() > 10)
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // keine DOCTYPE Deklarationen zulassen, sofern der Parser das unterstützt
                try
                {
                    // Not every parser knows this feature. When it is unsupported the exception is
                    // ignored and parsing goes on with the default settings.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                }
                catch (ParserConfigurationException ignored)
                {
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                // getBytes uses the platform default charset to turn the text back into bytes for
                // the parser.
                Document doc = db.parse(new ByteArrayInputStream(XMLstring.getBytes()));

                Element element = (Element) doc.getElementsByTagName("addressparts").item(0);

                if (element.getElementsByTagName("village").item(0) instanceof Element)
                {
                    Element ele = (Element) element.getElementsByTagName("village").item(0);
                    village = ele.getTextContent();
                }

                if (element.getElementsByTagName("town").item(0) instanceof Element)
                {
                    Element ele = (Element) element.getElementsByTagName("town").item(0);
                    town = ele.getTextContent();
                }


                if (element.getElementsByTagName("city").item(0) instanceof Element)
                {
                    Element ele = (Element) element.getElementsByTagName("city").item(0);
                    city = ele.getTextContent();
                }

                if (element.getElementsByTagName("county").item(0) instanceof Element)
                {
                    Element ele = (Element) element.getElementsByTagName("county").item(0);
                    county = ele.getTextContent();
                }

                if (element.getElementsByTagName("country").item(0) instanceof Element)
                {
                    Element ele = (Element) element.getElementsByTagName("country").item(0);
                    country = ele.getTextContent();
                }

                if (element.getElementsByTagName("road").item(0) instanceof Element)
                {
                    Element ele = (Element) element.getElementsByTagName("road").item(0);
                    road = ele.getTextContent();
                }

                if (element.getElementsByTagName("postcode").item(0) instanceof Element)
                {
                    Element ele = (Element) element.getElementsByTagName("postcode").item(0);
                    postcode = ele.getTextContent();
                }

                if (element.getElementsByTagName("house_number").item(0) instanceof Element)
                {
                    Element ele = (Element) element.getElementsByTagName("house_number").item(0);
                    houseNumber = ele.getTextContent();
                }

                // Layout is "road number, postcode place, country". For example, road "Main St",
                // number "5", postcode "12345", town "Oldtown" and country "Land" give "Main St 5,
                // 12345 Oldtown, Land".
                if (!road.isEmpty())
                {
                    if (!houseNumber.isEmpty())
                    {
                        StandortAdresse = road + " " + houseNumber + ", ";
                    }
                    else
                    {
                        StandortAdresse = road + ", ";
                    }
                }
                if (!postcode.isEmpty())
                {
                    StandortAdresse = StandortAdresse + postcode + " ";
                }

                // Only the first non-empty of village, town, city and county is used, in that
                // order.
                if (!village.isEmpty())
                {
                    StandortAdresse = StandortAdresse + village;
                }
                else if (!town.isEmpty())
                {
                    StandortAdresse = StandortAdresse + town;
                }
                else if (!city.isEmpty())
                {
                    StandortAdresse = StandortAdresse + city;
                }
                else if (!county.isEmpty())
                {
                    StandortAdresse = StandortAdresse + county;
                }

                // The comma is added only when something comes before the country. If every part
                // is empty the stored name is the empty string.
                if (!country.isEmpty())
                {
                    if (!StandortAdresse.isEmpty())
                    {
                        StandortAdresse = StandortAdresse + ", " + country;
                    }
                    else
                    {
                        StandortAdresse = StandortAdresse + country;
                    }
                }

                VarGlobal.setStandortName(StandortAdresse);
                txtStandortName.setText(StandortAdresse);
            }
        }
        catch (Exception e)
        {
            VarGlobal.setStandortName("?");
            txtStandortName.setText(VarGlobal.getStandortName());
            e.printStackTrace(System.out);
        }
    }

    /**
     * Shows the current name and coordinates in a centred dialog that only the OK button closes.
     * The text is built as HTML, so the bold tags render as formatting.
     */
    public void showDialogStandort()
    {
        // Layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_standort, null);
        TextView dialogTextView = dialogView.findViewById(R.id.txtStandortDialog);

        String textMsg = "<strong>" + VarGlobal.getStandortName() + "</strong><br><br> Lat: <strong>" + VarGlobal.getStandortLat() + "</strong><br>"
                + " Lon: <strong>" + VarGlobal.getStandortLon() + "</strong>";

        dialogTextView.setText(Html.fromHtml(textMsg), TextView.BufferType.SPANNABLE);


        alerterDialog = new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.CENTER)
                .setDialogCustomView(dialogView)
                .setDialogCancelable(false)
                .setDialogAnimation(true)
                .setDialogRadius(40)
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))
                .setHeaderFontAwesomeIcon(R.string.fas_map_marker_alt, .85f)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSuccess))
                .setHeaderIconEnable(true)
                .setHeaderIconAnimate(true)

                .setButtonRadius(80)  // Ecken Rundung
                .setButtonStrokeSize(0)  // Button Rand
                .setPositiveButtonText("OK")
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_green))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .addPositiveButtonListener(() -> alerterDialog.dismissAlert());

        alerterDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Shown when permission exists but location is off. "Yes" opens the system location settings
     * and sets strIntent, so onResume checks again and looks up the position. "No" just closes the
     * dialog.
     */
    private void showDialogEnableGPS()
    {
            alerterDialog = new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.TOP)
                .setDialogCancelable(false)
                .setDialogAnimation(true)
                .setDialogRadius(40)
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))
                .setDialogBackgroundColor(getResources().getColor(R.color.alert_white))
                .setDialogTextColor(getResources().getColor(R.color.colorPrimary))
                .setDialogTitel(getString(R.string.s_d_21))
                .setHeaderFontAwesomeIcon(R.string.fas_search_location, 0.75f)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.alert_green))
                .setHeaderIconEnable(true)
                .setHeaderIconAnimate(true)

                .setButtonRadius(80)  // Ecken Rundung
                .setButtonStrokeSize(0)  // Button Rand
                .setPositiveButtonText(getString(R.string.YES))
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_green))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonText(getString(R.string.NO))
                .setNegativeButtonColor(getResources().getColor(R.color.alert_white))
                .setNegativeButtonTextColor(getResources().getColor(R.color.colorTextDark))
                .setNegativeButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .addPositiveButtonListener(() ->
                {
                    if (!isGPSEnabled)
                    {
                        // Standort Einstellungen öffnen
                        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(viewIntent);
                        strIntent = "LOCATION_SOURCE_SETTINGS";
                    }
                    alerterDialog.dismissAlert();
                })

                .addNegativeButtonListener(() -> {
                    alerterDialog.dismissAlert();
                });
                alerterDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Dialog for saving the current place. Coordinates are formatted with at most six decimals, so
     * 40.178870 shows as "40.17887". The date uses the device locale's medium date and short time.
     */
    public void showDialogSaveStandort()
    {
        // Layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save_standort, null);
        TextView dialogTextView = dialogView.findViewById(R.id.txtStandortDialog);

        EditTxtStandort = dialogView.findViewById(R.id.EditTxtStandortDialog);
        EditTxtStandort.setHorizontallyScrolling(false);
        EditTxtStandort.setMaxLines(Integer.MAX_VALUE);

        Date now = new Date();
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        DecimalFormat KoordDecimalFormat = new DecimalFormat("0.######");

        DiaDatum = dateFormat.format(now);
        // These placeholders are overwritten two lines below with the formatted coordinates.
        DiaLat = "0";
        DiaLon = "0";
        DiaObjekthoehe = VarGlobal.getObjekthoehe();
        DiaMapZoom = VarGlobal.getMapZoom();
        DiaStandortName = VarGlobal.getStandortName();

        DiaLat = KoordDecimalFormat.format(VarGlobal.getStandortLat());
        DiaLon = KoordDecimalFormat.format(VarGlobal.getStandortLon());

        EditTxtStandort.setText(DiaStandortName);
        dialogTextView.setText("Lat: " + DiaLat + "\nLon: " + DiaLon + "\n" + DiaDatum + "\nMap Zoom: " + DiaMapZoom);

        alerterDialog = new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.CENTER)
                .setDialogCustomView(dialogView)
                .setDialogCancelable(false)
                .setDialogAnimation(true)
                .setDialogRadius(40)
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))

                .setHeaderFontAwesomeIcon(R.string.fas_save, .55f)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSuccess))
                .setHeaderIconEnable(true)
                .setHeaderIconAnimate(true)

                .setButtonRadius(80)  // Ecken Rundung
                .setButtonStrokeSize(0)  // Button Rand
                .setPositiveButtonText(getString(R.string.s_d_25))
                .setPositiveButtonColor(getResources().getColor(R.color.alert_white))
                .setPositiveButtonTextColor(getResources().getColor(R.color.alert_green))
                .setPositiveButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .setNegativeButtonText(getString(R.string.s_d_24))
                .setNegativeButtonColor(getResources().getColor(R.color.alert_white))
                .setNegativeButtonTextColor(getResources().getColor(R.color.alert_red))
                .setNegativeButtonStrokeColor(getResources().getColor(R.color.alert_green))
                .addPositiveButtonListener(() -> {

                    // Names shorter than three characters are refused with a toast and the dialog
                    // stays open. Otherwise the snapshot, with the edited name, is inserted
                    // between open and close of the database, and the dialog is dismissed.
                    if (EditTxtStandort.getText().toString().length() < 3)
                    {
                        Toast.makeText(this, getString(R.string.s_d_26), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Datum, Koordinaten in SQL speichern
                        database.open();
                        database.insert_DS(DiaDatum, DiaLat, DiaLon, EditTxtStandort.getText().toString(), DiaObjekthoehe, DiaMapZoom);
                        database.close();

                        alerterDialog.dismissAlert();
                        Toast.makeText(this, getString(R.string.s_d_27), Toast.LENGTH_SHORT).show();
                    }

                })

                .addNegativeButtonListener(() -> alerterDialog.dismissAlert());

        alerterDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menue_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The toolbar's home item goes through the back dispatcher, so it closes an open drawer
        // just like the back key.
        if (itemId == android.R.id.home)
        {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        else if (itemId == R.id.mnueAddStandort)
        {
            showDialogSaveStandort();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Zurück: zuerst den Drawer schließen, sonst Standardverhalten
    OnBackPressedCallback callback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            if ((result != null) && (result.isDrawerOpen()))
            {
                result.closeDrawer();
            }
            else
            {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Cancelling the timer stops the ticks that would otherwise keep posting to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            if (myTimer != null)
            {
                myTimer.cancel();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Stops location updates and writes the shared state to preferences under the keys onCreate
     * reads. It then drops pending geocoding requests. queue stays null until the first lookup,
     * and the catch absorbs that case.
     */
    @Override
    protected void onPause()
    {
        StopLocationUpdate();
        // Die aktuellen Daten speichern
        editor = prefs.edit();
        editor.putString("STANDORTLAT", "" + VarGlobal.getStandortLat());
        editor.putString("STANDORTLON", "" + VarGlobal.getStandortLon());
        editor.putString("STANDORTNAME", VarGlobal.getStandortName());
        editor.putBoolean("ISTZSTANDORT", VarGlobal.getIsTZstandort());
        editor.putInt("MAPZOOM", VarGlobal.getMapZoom());
        editor.putInt("MAPTILESOURCE", VarGlobal.getMapTileSource());
        editor.putInt("MCOUNT", VarGlobal.getMCount());

        // apply writes asynchronously and does not block the pause.
        editor.apply();

        try
        {
            queue.cancelAll(r -> true);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Back from the location settings: if location is now on, the position lookup starts at
        // once without another tap.
        if (strIntent.equals("LOCATION_SOURCE_SETTINGS"))
        {
            strIntent = "";
            if (LocationManagerCompat.isLocationEnabled(locationManager)) // is GPS on/off?
            {
                isGPSEnabled = true;
                getLastLocation();
            }
        }

        if (VarGlobal.getvonMyStandort())
        {
            VarGlobal.setvonMyStandort(false);
        }

        // Mapcenter nach einschalten des Schirms wieder korrigieren
        if (isMap)
        {
            // A height over 100 px shows the map is already laid out. Only then is it recentred on
            // the stored location and zoom, which also covers the screen turning back on.
            if (map.getHeight() > 100)
            {
                startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
                mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
                mapController.setCenter(startPoint);
            }
        }

        // Runs only after one of this activity's own screens was opened. The checkbox is synced
        // with the automatic flag they may have cleared, and the tile source and zoom limits
        // chosen in settings are applied again.
        if (isIntent)
        {
            isIntent = false;
            // prüfen ob manuelle Zeiteingabe vorhanden war
            if (!(VarGlobal.getIsAutomatik()))
            {
                chkAuto.setChecked(false);
            }

            if (isMap)
            {
                map.setTileSource(MapTileSources.getTileSource(VarGlobal.getMapTileSource()));
                map.setMaxZoomLevel(20.0);
                if (MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel() <= 3.0)
                {
                    map.setMinZoomLevel(3.0);
                }
                else
                {
                    map.setMinZoomLevel((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel());
                }
            }
        }
        txtStandortName.setText(VarGlobal.getStandortName());

        // Recomputes for CalAktuell, which the date screen may have changed, so the view reflects
        // it even in automatic mode until the next tick.
        updateManuell(VarGlobal.getCalAktuell().getTime()); // vom Intent Datum
        // A TextView runs its marquee only while selected, so this lets a long name scroll.
        txtStandortName.setSelected(true);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Adds the drawer's state to the bundle before the normal saving.
        super.onSaveInstanceState(result.saveInstanceState(outState));
    }

    /**
     * Splits seconds into "HH:MM:SS", for example 30,600 into "08:30:00" and 50,700 into
     * "14:25:00".
     */
    private String getDurationString(int seconds)
    {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int leftseconds = seconds % 60;
        // Zeichenkette erstellen
        String strHours = twoDigitString(hours);
        String strMinutes = twoDigitString(minutes);
        String strLeftseconds = twoDigitString(leftseconds);

        return (strHours + ":" + strMinutes + ":" + strLeftseconds);
    }

    /**
     * Pads single digits with a leading zero: 0 gives "00", 7 gives "07" and 14 gives "14".
     */
    private String twoDigitString(int number)
    {
        if (number == 0)
        {
            return "00";
        }

        if (number / 10 == 0)
        {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Label suffix for the device zone in whole hours, adding one hour while daylight time is
     * active. For example, a raw offset of +1 h in summer gives " UTC+2", and 0 gives " UTC".
     */
    private String getUTCdiff(Date dateNow)
    {
        String strOffset = "";
        int UTCdiff = 0;

        TimeZone defaultTimeZone = TimeZone.getDefault();

        if (defaultTimeZone.inDaylightTime(dateNow)) // Sommerzeit prüfen
        {
            UTCdiff = (defaultTimeZone.getRawOffset() / 1000 / 60 / 60) + 1;  // UTC offset in h
        }
        else
        {
            UTCdiff = (defaultTimeZone.getRawOffset() / 1000 / 60 / 60);  // UTC offset in h
        }

        if (UTCdiff > 0)
        {
            strOffset = " UTC+" + UTCdiff;
        }
        else if (UTCdiff < 0)
        {
            strOffset = " UTC" + UTCdiff;
        }
        else
        {
            strOffset = " UTC";
        }
        return strOffset;
    }

    /**
     * The device zone offset in minutes, passed to the moon computation in device-time mode. For
     * example, a raw offset of 60 during daylight time gives 120.
     */
    private Integer getUTCdiffMin(Date dateNow)
    {
        int UTCdiff = 0;
        TimeZone defaultTimeZone = TimeZone.getDefault();

        if (defaultTimeZone.inDaylightTime(dateNow)) // Sommerzeit prüfen
        {
            UTCdiff = (defaultTimeZone.getRawOffset() / 1000 / 60) + 60;  // UTC offset in min
        }
        else
        {
            UTCdiff = (defaultTimeZone.getRawOffset() / 1000 / 60);  // UTC offset in min
        }
        return UTCdiff;
    }

    /**
     * Applies a tapped "HH:mm" value to the date of CalAktuell with seconds at 0. It leaves
     * automatic mode and marks the change as direct, so slider callbacks keep this time. Parse
     * errors are shown in a toast.
     */
    private void setTime(String strTime)
    {
        try
        {
            // um direkte Zeitanpassung zu bekommen
            isSliding = false;
            chkAuto.setChecked(false);
            VarGlobal.setIsAutomatik(false);
            isTimeDirect = true;

            String[] TimeParts = strTime.split(":");
            Calendar c = Calendar.getInstance();
            c.set(VarGlobal.getCalAktuell().get(Calendar.YEAR), VarGlobal.getCalAktuell().get(Calendar.MONTH), VarGlobal.getCalAktuell().get(Calendar.DATE), Integer.parseInt(TimeParts[0]), Integer.parseInt(TimeParts[1]), 0);

            updateManuell(c.getTime());
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
            Toast.makeText(getBaseContext(), "Error: \n" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the zone id for the stored coordinates, takes its offset at CalAktuell including
     * daylight time, and stores it in minutes in the field and in Global. It also writes the label
     * shown on the map.
     */
    private void TimeZoneFinden()
    {
        strTimeZone = timeZoneMap.tzlookup(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());

        TimeZone timeZone = TimeZone.getTimeZone(strTimeZone);
        // 3.6E06 ms is one hour. For example, 19,800,000 ms gives 5.5 h and 330 min, and
        // −18,000,000 ms gives −5.0 h and −300 min.
        double UTCdiffhour = timeZone.getOffset(VarGlobal.getCalAktuell().getTimeInMillis()) / 3.6E06;  // Abweichung zu UTC in Stunden
        UTCLocaldiffMin = timeZone.getOffset(VarGlobal.getCalAktuell().getTimeInMillis()) / 1000 / 60; // UTC local Zeitzonendiff in Minuten
        VarGlobal.setUTCLocaldiffMin(UTCLocaldiffMin);
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        DecimalFormat decimalFormat2 = new DecimalFormat("#0");

        // Whole-hour offsets print without decimals ("UTC-5", "UTC+2"). Fractional ones print one
        // decimal ("UTC+5.5", "UTC-3.5"). The negative sign comes from the number, and only
        // positive values get a "+".
        if (UTCdiffhour < 0)  // negative UTC
        {
            if ((UTCdiffhour - ((int) UTCdiffhour)) != 0)
            {
                strOffset = "UTC" + decimalFormat.format(UTCdiffhour);  // UTC offset in h
            }
            else
            {
                strOffset = "UTC" + decimalFormat2.format(UTCdiffhour);  // UTC offset in h
            }
        }
        else  // positive UTC
        {
            if ((UTCdiffhour - ((int) UTCdiffhour)) != 0)
            {
                strOffset = "UTC+" + decimalFormat.format(UTCdiffhour);  // UTC offset in h
            }
            else
            {
                strOffset = "UTC+" + decimalFormat2.format(UTCdiffhour);  // UTC offset in h
            }
        }
        txtTimeZone.setText(strOffset);
    }

    /**
     * Both the client and a registered callback must exist. Before the first lookup the callback
     * is null and nothing is removed.
     */
    private void StopLocationUpdate()
    {
        if ((fusedLocationClient != null) && (mLocationCallback != null))
        {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

}
