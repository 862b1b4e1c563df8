/*
 * Lets the user look up a place by name, postal code and street with the public Nominatim search
 * service, and lists up to six matches. The chosen match's name, coordinates and a zoom level go
 * into the application's Global object, and then the screen goes back. Control runs from the
 * search menu item through a check of the inputs to SucheStarten. That method builds the query and
 * sends a Volley request, and the response reaches parseJSONResponse, which fills arrOrte. The
 * click listener later reads arrOrte by row position. The zoom level is worked out against the
 * current view of the static map held by MainActivity, so that map must already exist when results
 * arrive.
 */
package de.th.mooncalcorg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;

// Standortsuche über die Nominatim API unter nominatim.openstreetmap.org

public class StandortActivity extends AppCompatActivity {
    EditText txtStandort,txtPLZ, txtStrasse;
    TextView txtStatus;
    ListView lstTankstellen;
    Global  VarGlobal;
    private ProgressDialog ringProgressDialog;
    public RequestQueue queue;
    Context context;
     /**
      * One row per search hit: [0] display name, [1] latitude, [2] longitude, [3] zoom level, all
      * kept as strings; it is replaced on every response, and the list adapter is always built
      * from this same array, so list positions match row indices.
      */
     String [][] arrOrte;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standort);
        // The shared Volley queue must be set up here before SucheStarten asks MyVolley for it.
        MyVolley.init(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle(getString(R.string.so_0));
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(false);

        context=getApplicationContext();
        // Works only if the application class of the app is Global; otherwise this cast throws.
        VarGlobal = (Global)getApplicationContext();

        txtStandort=findViewById(R.id.txtStandortV);
        txtPLZ=findViewById(R.id.txtPLZ);
        txtStrasse=findViewById(R.id.txtStrasse);
        txtStatus=findViewById(R.id.txtStatus);
        txtStatus.setBackgroundColor(Color.parseColor("#ff0ebd24"));
        txtStatus.setText(getString(R.string.so_1));
        lstTankstellen=findViewById(R.id.lstTankstellen);

        // The stored strings came from the service (coordinates) or from String.valueOf of an int
        // (zoom), so they parse back directly.
        lstTankstellen.setOnItemClickListener((parent, view, position, id) -> {
            VarGlobal.setStandortName(arrOrte[position][0]);
            VarGlobal.setStandortLat(Double.parseDouble(arrOrte[position][1]));
            VarGlobal.setStandortLon(Double.parseDouble(arrOrte[position][2]));

            // Zoom wurde über getZoomFromBoundingBox() berechnet
            VarGlobal.setMapZoom(Integer.parseInt(arrOrte[position][3]));

            getOnBackPressedDispatcher().onBackPressed();
        });
    }

    // Die Suche per Volley
    private void SucheStarten(){
        // Startet die Standortsuche
        String sStandort = txtStandort.getText().toString().trim();
        String sPLZ = txtPLZ.getText().toString().trim();
        String sStrasse = txtStrasse.getText().toString().trim();

        // JSON URL-String bauen

        StringBuilder sUrl = new StringBuilder();

        // Each non-empty field is URL-encoded and joined with "+", so "Berlin" plus postal code
        // "10115" becomes "Berlin+10115"; URLEncoder itself turns spaces into "+", and the
        // fallback does the same by hand.
        if(!sStandort.isEmpty()){
            try{
                String sStandortEncoded=URLEncoder.encode(sStandort, "UTF-8");
                sUrl.append(sStandortEncoded);
            }catch (UnsupportedEncodingException e){
                // Space ist's ja nur...
                sUrl.append(sStandort.replace(" ", "+"));
            }

        }

        if(!sPLZ.isEmpty()){
            // The separator is added only when something is already in the builder, so the query
            // never starts with "+", whichever fields are empty.
            if(sUrl.length()>0){
                sUrl.append("+"); // Plus einsetzen, wenn bereits ein Standort eingesetzt wurde
            }
            try{
                String sPLZEncoded=URLEncoder.encode(sPLZ, "UTF-8");
                sUrl.append(sPLZEncoded);
            }catch (UnsupportedEncodingException e){
                // Space ist's ja nur...
                sUrl.append(sPLZ.replace(" ", "+"));
            }
        }

        if(!sStrasse.isEmpty()){
            if(sUrl.length()>0){
                sUrl.append("+"); // Plus einsetzen, wenn bereits ein Standort eingesetzt wurde
            }
            try{
                String sStrasseEncoded=URLEncoder.encode(sStrasse, "UTF-8");
                sUrl.append(sStrasseEncoded);
            }catch (UnsupportedEncodingException e){
                // Space ist's ja nur...
                sUrl.append(sStrasse.replace(" ", "+"));
            }
        }

        //URL
        String sFullUrl="https://nominatim.openstreetmap.org/search?format=json&q=" + sUrl;
        // Caps the service's answer at six places.
        sFullUrl=sFullUrl + "&limit=6";
        // Runs over the whole URL, not just the query text, so any umlaut left in it is rewritten
        // before sending.
        sFullUrl=TransformUmlaute(sFullUrl);
        Log.e("Url", sFullUrl);

        // StartProgressDialog
        ringProgressDialog = ProgressDialog.show(StandortActivity.this, getString(R.string.s_d_23), getString(R.string.so_2), true);
        // The user may close the dialog early; the callbacks and onPause therefore check isShowing
        // before dismissing.
        ringProgressDialog.setCancelable(true);

        queue = MyVolley.getRequestQueue();

        // A GET request whose body is expected to be a JSON array, the form of a Nominatim search
        // result; the listeners run on the main thread, so they may touch views.
        JsonArrayRequest getRequest = new JsonArrayRequest(sFullUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(ringProgressDialog.isShowing()){
                            ringProgressDialog.dismiss();
                        }
                        // Antwort verarbeiten
                        parseJSONResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(ringProgressDialog.isShowing()){
                            ringProgressDialog.dismiss();
                        }

                        String errorText;
                        // Checked in this order, the first matching Volley error type wins;
                        // ServerError and AuthFailureError share one text, and any other type
                        // falls through to "Unknown".
                        if (error instanceof TimeoutError) {
                            errorText = "Error: TimeOut";
                        } else if (error instanceof NetworkError) {
                            errorText = "Error: Network";
                        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
                            errorText = "Error: Server";
                        } else if (error instanceof ParseError) {
                            errorText = "Error: Parse";
                        } else {
                            errorText = "Error: Unknown";
                        }

                        // The application context is used because this listener may run while the
                        // dialog is still closing.
                        Toast toast = Toast.makeText(context, errorText, Toast.LENGTH_LONG);
                        toast.show();
                        txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                        txtStatus.setText(errorText);
                    }
                }
        );

// add it to the RequestQueue
        queue.add(getRequest);

    }

    /**
     * Turns the result array into arrOrte and shows it; an empty array yields a 0x0 table and an
     * error status, and any missing key or wrong JSON type throws JSONException, which empties the
     * list and reports so_7.
     */
    private void parseJSONResponse(JSONArray jsonArray){
        int iCount;

        try {
            if(jsonArray.length()<1){
                txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                txtStatus.setText(getString(R.string.so_3));
                arrOrte = new String[0][0];
            } else {

                // Array für Orte bauen
                // 4 = Anzahl der Elemente
                arrOrte = new String[jsonArray.length()][4];

                //Jsonitems durchgehen
                // Struktur
                // [00] = Name || [01] = Latitude || [02] = Longitude || [03] = Zoom Level ||

                for (iCount=0; iCount < jsonArray.length(); iCount++){

                    // JsonObject mit Daten aufbauen
                    BoundingBox boundingBox = new BoundingBox();
                    JSONObject mOSMObject = jsonArray.getJSONObject(iCount);
                    String sDisplayName = mOSMObject.getString("display_name");
                    String sLatitude = mOSMObject.getString("lat");
                    String sLongitude = mOSMObject.getString("lon");

                    JSONArray jsonBoundingBoxArray = mOSMObject.getJSONArray("boundingbox");

                    // Nominatim's boundingbox is [south, north, west, east] as strings, while
                    // osmdroid's set takes north, east, south, west, hence the index order 1, 3,
                    // 0, 2.
                    boundingBox.set(Double.parseDouble(jsonBoundingBoxArray.get(1).toString()), Double.parseDouble(jsonBoundingBoxArray.get(3).toString()), Double.parseDouble(jsonBoundingBoxArray.get(0).toString()), Double.parseDouble(jsonBoundingBoxArray.get(2).toString()));
                    int iZoomLevel=getZoomFromBoundingBox(boundingBox);

                    Log.e("ForI Zoom ", "Count: " +iCount + " / Zoom: " + iZoomLevel);

                    arrOrte[iCount][0]=sDisplayName;
                    arrOrte[iCount][1]=sLatitude;
                    arrOrte[iCount][2]=sLongitude;
                    arrOrte[iCount][3]=String.valueOf(iZoomLevel);
                }

                txtStatus.setBackgroundColor(Color.parseColor("#ff0ebd24"));
                // The hit count sits between two string resources, e.g. 6 results gives so_4 + "6"
                // + so_5.
                String sStatusText=getString(R.string.so_4) + jsonArray.length() + getString(R.string.so_5);
                txtStatus.setText(sStatusText);

            }

            // Built in both branches so the list always shows the new result; a 0x0 array clears
            // it.
            MobileArrayAdapter adapter = new MobileArrayAdapter(StandortActivity.this, arrOrte);
            lstTankstellen.setAdapter(adapter);

        } catch (JSONException e) {
            Toast toast = Toast.makeText(context, getString(R.string.so_7), Toast.LENGTH_LONG);
            toast.show();
            txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
            txtStatus.setText(getString(R.string.so_7));
            arrOrte = new String[0][0];
            MobileArrayAdapter adapter = new MobileArrayAdapter(StandortActivity.this, arrOrte);
            lstTankstellen.setAdapter(adapter);
            e.printStackTrace(System.out);
        }

    }

    /**
     * Maps umlauts to two-letter lowercase forms and ß to "ss"; capitals become lowercase too, so
     * "Übach" turns into "uebach".
     */
    public String TransformUmlaute(String sString){
        //äöü ÄÖÜ ß
        String sNeu=sString.replace("ä","ae");
        sNeu=sNeu.replace("Ä","ae");
        sNeu=sNeu.replace("ö","oe");
        sNeu=sNeu.replace("Ö","oe");
        sNeu=sNeu.replace("ü","ue");
        sNeu=sNeu.replace("Ü","ue");
        sNeu=sNeu.replace("ß","ss");

        return sNeu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.standort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            case R.id.menueSuche:
                // Search starts only if at least one trimmed field has three or more characters; a
                // lone postal code "12" is rejected with so_6.
                if(txtStandort.getText().toString().trim().length()<3 && txtPLZ.getText().toString().trim().length()<3 && txtStrasse.getText().toString().trim().length()<3){
                    txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                    txtStatus.setText(getString(R.string.so_6));
                } else {
                    // The keyboard is hidden first so the result list is not covered.
                    StandortActivity.hide_keyboard(StandortActivity.this);
                    SucheStarten();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public static void hide_keyboard(Activity activity) {
        // The window token must come from a view in this activity's window; when nothing has
        // focus, a fresh View stands in so the call still gets an argument.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        // Wird verwendet, um einen ProzessDialog zu schließen, wenn eine Activity neu aufgerufen wird
        super.onPause();
        // Before the first search, ringProgressDialog and queue are still null; the empty catch
        // absorbs the resulting exception.
        try{
            if(ringProgressDialog.isShowing()){
                ringProgressDialog.dismiss();
            }
            // Zusätzlich Requests abbrechen
            queue.cancelAll(request -> true);
        } catch (Exception e){
        }
    }

    /**
     * Finds the largest zoom at which the place's box fits, measured against the map's current
     * view. Example: map at zoom 10, max 20, latitude span 0.4. At max zoom that is 0.4/2^10 ≈
     * 0.00039. A place spanning 0.05 gives a ratio of 128, log2 is 7, so zoom 20−7 = 13, where the
     * view spans 0.4/8 = 0.05.
     */
    private int getZoomFromBoundingBox(BoundingBox pBox){

        BoundingBox mapBoundingBox = MainActivity.map.getBoundingBox();
        double mapBoxLat = mapBoundingBox.getLatitudeSpan();
        double mapBoxLon = mapBoundingBox.getLongitudeSpanWithDateLine();

        // aktiven und höchsten Zoom abrufen, Dyn. Zoom berücksichtigen!
        int mapZoomAktiv = (int)MainActivity.map.getZoomLevelDouble();
        int mapZoomMax = (int)MainActivity.map.getMaxZoomLevel();

        //Erst mal alles relativ zum höchsten Zoom setzten
        double vergleichsLat = (mapZoomAktiv == mapZoomMax) ? mapBoxLat : mapBoxLat / (Math.pow(2, (mapZoomMax - mapZoomAktiv)));
        double vergleichsLon = (mapZoomAktiv == mapZoomMax) ? mapBoxLon : mapBoxLon / (Math.pow(2, (mapZoomMax - mapZoomAktiv)));
        double nzaLat = mapZoomMax - Math.ceil(Math.log( pBox.getLatitudeSpan() / vergleichsLat)/Math.log(2));
        double nzaLon = mapZoomMax - Math.ceil(Math.log( pBox.getLongitudeSpanWithDateLine() / vergleichsLon)/Math.log(2));

        // Zoom für die Anzeige errechnen

        int iZoom = (nzaLat < nzaLon) ? (int) nzaLat : (int)nzaLon;
        // Clamped to the range 2 to the map's maximum zoom; a tiny or zero span, whose logarithm
        // is very negative or infinite, ends up at the maximum.
        iZoom = (iZoom < 2) ? 2 : Math.min(iZoom, mapZoomMax);

        Log.e("Berechneter Zoom ", "" +iZoom);

        return iZoom;
    }
}
