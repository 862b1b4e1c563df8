/*
 * Lets the user choose a location either by typing an address, which is matched against the ArcGIS
 * World geocoding service, or by typing latitude and longitude into a dialog. Typed text is
 * debounced into suggest requests whose results fill the RecyclerView. Tapping a row sends that
 * row's magic key to a second request, which resolves it to coordinates and an extent. Either path
 * writes name, latitude, longitude and a map zoom into the application-wide Global object and then
 * leaves the screen like a back press. The search item is only shown after a background host-name
 * lookup, started from onCreateOptionsMenu, succeeds; the coordinate button is offered in both
 * cases.
 */
package de.th.mooncalcorg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import de.th.topbottomalerter.AlerterDialog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;

public class ActivitySearchAddress extends AppCompatActivity {

    /**
     * Reassigned each time showDialogCoor builds a dialog; that dialog's text watchers and OK
     * button read the values through these fields.
     */
    public TextInputLayout inputLat, inputLon;
    Global VarGlobal;
    Context context;
    AlerterDialog alerterDialog;
    public RequestQueue queue;
    /**
     * Static list that backs mAdapter; it is only cleared and refilled in place, so the adapter
     * created in onCreate keeps pointing at the same list.
     */
    static ArrayList<SearchAddress> mArrayList;
    /**
     * Set in onCreate to a MyOnClickListener, which maps a tapped row back to its entry in
     * mArrayList; it is static, so it outlives this instance.
     */
    static View.OnClickListener myOnClickListener;
    /**
     * Created on the thread that builds the activity and used only to delay suggest lookups, which
     * is why the query listener may clear every callback it holds.
     */
    private final Handler mHandler = new Handler();
    private SearchAddressAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar progBar;
    private TextView txtStatus;
    private ExtendedFloatingActionButton btnInputCoor;
    private MenuItem search;
    private SearchView searchView;
    /**
     * Written on the main thread once the background lookup finishes; true when the host name
     * resolved within the time limit.
     */
    boolean isInternet = false;
    /**
     * Static result of the connectivity check: reset to null before each check, written by a
     * worker thread, then read on the main thread after a handler post.
     */
    static InetAddress MyInetAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        // Force dark mode for status bars
        final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false); // dark mode for status bars

        setContentView(R.layout.activity_search_address);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionbar = getSupportActionBar();
        // Set action bar title and enable elements
        actionbar.setTitle(getString(R.string.so_0));
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(false);

        context = this;
        VarGlobal = (Global) getApplicationContext();

        // The list, adapter and listener must exist before any query text arrives, because
        // RequestText and the row clicks use them directly.
        myOnClickListener = new MyOnClickListener();
        mRecyclerView = findViewById(R.id.card_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_left_to_right);
        mRecyclerView.setLayoutAnimation(animation);

        mArrayList = new ArrayList<>();
        mAdapter = new SearchAddressAdapter(mArrayList);
        mRecyclerView.setAdapter(mAdapter);

        txtStatus = findViewById(R.id.txtStatus);

        btnInputCoor = findViewById(R.id.btnInputCoor);
        // Hidden until isInternetConnection finishes; that method makes the button visible on
        // either outcome and places it below the status text or the toolbar.
        btnInputCoor.setVisibility(View.INVISIBLE);
        // Clears any typed query and collapses the search view before opening the dialog, so a
        // debounced lookup of the old text can't also fill the list.
        btnInputCoor.setOnClickListener(v -> {
            searchView.requestFocus();
            if (searchView.getQuery().length() > 0) {
                Log.e("Close", "Close");
                searchView.setQuery(null, false);
            }
            searchView.setIconified(true);
            showDialogCoor();
        });

        progBar = findViewById(R.id.progBar);
        // Both start hidden; each request shows the progress bar and hides it again on success,
        // empty reply and error alike.
        progBar.setVisibility(View.INVISIBLE);
        txtStatus.setVisibility(View.INVISIBLE);

        MyVolley.init(getApplicationContext());
        // Every request of this screen goes into this one queue, so the query listener and onPause
        // can cancel them by filter.
        queue = MyVolley.getRequestQueue();

        // extended Floating Action Button shrink after X sec.
        Handler handler = new Handler();
        // 4000 ms after creation the extended button collapses to its icon-only form.
        handler.postDelayed(() -> btnInputCoor.shrink(), 4000);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);

        // search and searchView are only assigned here; the button click and the connectivity
        // result use them, and since the button stays hidden until the check started below
        // completes, they are set before it can be clicked.
        search = menu.findItem(R.id.search);
        searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Debounce: each keystroke drops the pending lookup, and the suggest request still
                // on its way, and schedules a new one 500 ms later, so only text left after a pause
                // is sent and no late answer to older text fills the list. Queries under 4
                // characters empty the list instead. mHandler is used for nothing else, so clearing
                // all of its messages is intended.
                mHandler.removeCallbacksAndMessages(null);
                queue.cancelAll(request -> request.getUrl().contains("/suggest?"));
                // For example, "Ber" (3 characters) just empties the list, while "Berl" schedules
                // a lookup that runs only if no further keystroke comes within 500 ms.
                if (newText.length() >= 4) {
                    mHandler.postDelayed(() -> RequestText(newText), 500);
                } else {
                    progBar.setVisibility(View.INVISIBLE);
                    mArrayList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }

            // Returning false leaves submit to the SearchView's default handling; lookups start
            // only from the debounced text-change path.
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });

        // Set search Button, no fullscreen keyboard
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH);
        searchView.setQueryHint(getString(R.string.search_address_hint));

        // check INTERNET connection
        isInternetConnection();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through the back dispatcher, so it leaves the screen
        // exactly as the back key does.
        if (item.getItemId() == android.R.id.home) {
            this.getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the suggest endpoint for up to six matches to strSuch. The list is cleared first so
     * stale rows vanish while the request runs. Each suggestion becomes a SearchAddress built from
     * its magicKey, text and isCollection values, the search string is handed to the adapter, and
     * the layout animation is replayed.
     */
    private void RequestText(String strSuch) {
        progBar.setVisibility(View.VISIBLE);
        txtStatus.setVisibility(View.INVISIBLE);
        mArrayList.clear();
        mAdapter.notifyDataSetChanged();

        // build url
        String url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/suggest?";
        Map<String, String> param = new HashMap<>();
        param.put("f", "json");
        param.put("maxSuggestions", "6");
        param.put("forStorage", "false");
        param.put("text", strSuch);
        // Parameter order in the URL follows HashMap iteration, not the order of the put calls.
        String strUrl = parseURL(url, param);

        // Request a JSON response
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, strUrl, null,
                response -> {
                    // A reply of 30 characters or fewer, or one with no keys, is treated as no
                    // result; for example "{}" has length 2 and just clears the list.
                    if ((response.toString().length() > 30) && (response.length() > 0)) {

                        JSONArray jsonArray;
                        try {
                            // getJSONArray and getString throw JSONException when a key is
                            // missing; the catch below then shows the exception text in txtStatus
                            // instead of a list.
                            jsonArray = response.getJSONArray("suggestions");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String strAddress = object.getString("text");
                                String strMagicKey = object.getString("magicKey");
                                // getString also returns a non-string value such as a boolean as
                                // its text, e.g. "true" or "false".
                                String strType = object.getString("isCollection");

                                mArrayList.add(new SearchAddress(strMagicKey, strAddress, strType));
                            }

                            mAdapter.setSuchStr(strSuch);
                            mAdapter.notifyDataSetChanged();
                            mRecyclerView.scheduleLayoutAnimation();
                            progBar.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            progBar.setVisibility(View.INVISIBLE);
                            e.printStackTrace(System.out);
                            txtStatus.setVisibility(View.VISIBLE);
                            txtStatus.setText(e.toString());
                        }
                    } else {
                        // empty result
                        progBar.setVisibility(View.INVISIBLE);
                        mArrayList.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                }, error -> {
            // Maps Volley's error classes to a short label shown in txtStatus; AuthFailureError
            // counts as a server error, and any other class is reported as unknown.
            String err;
            if (error instanceof TimeoutError) {
                err = "Error: TimeOut";

            } else if (error instanceof NetworkError) {
                err = "Error: Network";
            } else if ((error instanceof ServerError) || (error instanceof AuthFailureError)) {
                err = "Error: Server";
            } else if (error instanceof ParseError) {
                err = "Error: Parse";
            } else {
                err = "Error: Unknown";
            }
            progBar.setVisibility(View.INVISIBLE);
            txtStatus.setVisibility(View.VISIBLE);
            txtStatus.setText(err);
        });

        // While queued, the request can still be cancelled by the query listener's "/suggest?" URL
        // filter or by onPause, in which case neither listener above runs.
        queue.add(jsonObjectRequest); // Add the request to the RequestQueue.
    }

    /**
     * Resolves one suggestion's magic key to a single candidate (maxLocations is 1), stores its
     * address, position and a zoom fitted to its extent in Global, and leaves the screen. The list
     * is left as it is, so on failure the user can pick another row.
     */
    private void RequestCoordinates(String strMagic) {
        progBar.setVisibility(View.VISIBLE);
        txtStatus.setVisibility(View.INVISIBLE);

        // build url
        String url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/findAddressCandidates?";
        Map<String, String> param = new HashMap<>();
        param.put("f", "json");
        param.put("maxLocations", "1");
        param.put("forStorage", "false");
        param.put("magicKey", strMagic);
        String strUrl = parseURL(url, param);

        // Request a JSON response
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, strUrl, null,
                response -> {
                    if ((response.toString().length() > 30) && (response.length() > 0)) {

                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        JSONObject candidate;
                        double dblX, dblY, dblXMin, dblYMin, dblXMax, dblYMax;
                        try {
                            jsonObject = response;
                            jsonArray = jsonObject.getJSONArray("candidates");
                            // An empty candidates array makes getJSONObject(0) throw, which ends
                            // in the catch below and shows the exception text.
                            candidate = jsonArray.getJSONObject(0);

                            String strAddress = candidate.getString("address");

                            jsonObject = candidate.getJSONObject("location");
                            dblX = jsonObject.getDouble("x");
                            // x is the longitude and y the latitude, which is why y is stored as
                            // latitude and x as longitude below.
                            dblY = jsonObject.getDouble("y");

                            jsonObject = candidate.getJSONObject("extent");
                            dblXMin = jsonObject.getDouble("xmin");
                            dblYMin = jsonObject.getDouble("ymin");
                            dblXMax = jsonObject.getDouble("xmax");
                            dblYMax = jsonObject.getDouble("ymax");

                            BoundingBox boundingBox = new BoundingBox();
                            // Example: an extent with xmin 13.0, ymin 52.3, xmax 13.8, ymax 52.7
                            // gives north 52.7, east 13.8, south 52.3, west 13.0.
                            boundingBox.set(dblYMax, dblXMax, dblYMin, dblXMin); // North, East, South, West

                            int mapZoom = getZoomFromBoundingBox(boundingBox);

                            progBar.setVisibility(View.INVISIBLE);
                            VarGlobal.setStandortName(strAddress);
                            VarGlobal.setStandortLat(dblY);
                            VarGlobal.setStandortLon(dblX);
                            VarGlobal.setMapZoom(mapZoom);
                            // The back dispatch comes only after all four values are stored in
                            // Global.
                            ActivitySearchAddress.this.getOnBackPressedDispatcher().onBackPressed();

                        } catch (JSONException e) {
                            progBar.setVisibility(View.INVISIBLE);
                            e.printStackTrace(System.out);
                            txtStatus.setVisibility(View.VISIBLE);
                            txtStatus.setText(e.toString());
                        }
                    } else {
                        // empty result
                        progBar.setVisibility(View.INVISIBLE);
                        txtStatus.setVisibility(View.VISIBLE);
                        // Unlike the suggest path, a too-short reply here shows a fixed error
                        // message rather than silently clearing.
                        txtStatus.setText(getString(R.string.search_address_error1));
                    }

                }, error -> {
            String err;
            if (error instanceof TimeoutError) {
                err = "Error: TimeOut";

            } else if (error instanceof NetworkError) {
                err = "Error: Network";
            } else if ((error instanceof ServerError) || (error instanceof AuthFailureError)) {
                err = "Error: Server";
            } else if (error instanceof ParseError) {
                err = "Error: Parse";
            } else {
                err = "Error: Unknown";
            }
            progBar.setVisibility(View.INVISIBLE);
            txtStatus.setVisibility(View.VISIBLE);
            txtStatus.setText(err);
        });
        queue.add(jsonObjectRequest); // Add the request to the RequestQueue.
    }

    /**
     * Appends each map entry to the base URL as a query parameter; Uri.Builder percent-encodes
     * keys and values, so text "Main St" is sent as "Main%20St".
     */
    private String parseURL(String baseURL, Map<String, String> params) {
        Uri.Builder uriBuilder = Uri.parse(baseURL).buildUpon();
        for (String str : params.keySet()) {
            uriBuilder.appendQueryParameter(str, params.get(str));
        }
        return uriBuilder.build().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cancels every pending request, so no response callback updates views of a paused
            // screen; any exception from the cancel is ignored.
            queue.cancelAll(request -> true);
        } catch (Exception ignore) {
        }
    }

    /**
     * getChildLayoutPosition returns -1 for a view that is not a laid-out child, and the list may
     * have been cleared since the row was drawn; both make get throw IndexOutOfBoundsException,
     * and the tap is then ignored.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                int selectedItemPosition = mRecyclerView.getChildLayoutPosition(v);
                String strMagic = mArrayList.get(selectedItemPosition).getmagicKey();
                RequestCoordinates(strMagic);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }

    /**
     * Picks a zoom level at which the whole box fits, scaled from the current map. The visible
     * span is scaled to what it would be at maximum zoom, since each level halves the span.
     * Example: max zoom 20, current zoom 10, visible latitude span 1.024° gives 0.001° at zoom 20;
     * a box 0.4° high is 400 times that, log2(400) ≈ 8.64 rounds up to 9, so latZoom is 11.
     * Without a map it returns 10.
     */
    private int getZoomFromBoundingBox(BoundingBox boundingBox) {
        // Zoom-Stufe aus der Box generieren

        if (MainActivity.map == null) {
            Log.e("getZoomFromBoundingBox", "getZoomFromBoundingBox ERROR!");
            return 10;
        }

        BoundingBox bB = MainActivity.map.getBoundingBox();
        int mapZoom = (int) MainActivity.map.getZoomLevelDouble();
        int mapMaxZoom = (int) MainActivity.map.getMaxZoomLevel();
        double mapLatSpan;
        // At maximum zoom the divisor would be 2^0 = 1, so both branches give the same span.
        if (mapZoom == mapMaxZoom) {
            mapLatSpan = bB.getLatitudeSpan();
        } else {
            mapLatSpan = bB.getLatitudeSpan() / Math.pow(2, mapMaxZoom - mapZoom);
        }
        double latZoom = mapMaxZoom - Math.ceil(Math.log(boundingBox.getLatitudeSpan() / mapLatSpan) / Math.log(2));

        double mapLonSpan;
        if (mapZoom == mapMaxZoom) {
            // The date-line-aware span measures a box whose west edge lies east of its east edge
            // the short way across ±180°.
            mapLonSpan = bB.getLongitudeSpanWithDateLine();
        } else {
            mapLonSpan = bB.getLongitudeSpanWithDateLine() / Math.pow(2, mapMaxZoom - mapZoom);
        }
        double lonZoom = mapMaxZoom - Math.ceil(Math.log(boundingBox.getLongitudeSpanWithDateLine() / mapLonSpan) / Math.log(2));

        // take the smaller zoom so that the whole box fits
        int zoom;
        // A box with zero span makes the logarithm negative infinity and that axis's zoom positive
        // infinity, so the other axis decides; if both are zero the int cast gives
        // Integer.MAX_VALUE, which the clamp below lowers to the maximum zoom.
        if (latZoom < lonZoom) {
            zoom = (int) latZoom;
        } else {
            zoom = (int) lonZoom;
        }

        // The result is kept between 2 and the map's maximum zoom.
        if (zoom < 2) {
            return 2;
        } else {
            return Math.min(zoom, mapMaxZoom);
        }
    }

    /**
     * Shows a dialog for entering latitude and longitude by hand. The input filters keep latitude
     * within -90..90 and 12 characters and longitude within -180..180 and 13 characters, the
     * helper texts show each value in degrees, minutes and seconds as it is typed, and OK stores
     * the pair in Global with no name and zoom 15.
     */
    private void showDialogCoor() {
        // AlertDialog
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_set_coordinates, null);

        // find Views in customView
        inputLat = customView.findViewById(R.id.txtLat);
        Objects.requireNonNull(inputLat.getEditText()).setFilters(new InputFilter[]{new InputFilterMinMax("-90", "90"), new InputFilter.LengthFilter(12)});
        inputLat.setHelperText(getString(R.string.helperLat));
        inputLon = customView.findViewById(R.id.txtLon);
        Objects.requireNonNull(inputLon.getEditText()).setFilters(new InputFilter[]{new InputFilterMinMax("-180", "180"), new InputFilter.LengthFilter(13)});
        inputLon.setHelperText(getString(R.string.helperLon));
        MaterialButton btnOk = customView.findViewById(R.id.btnOk);
        MaterialButton btnCancel = customView.findViewById(R.id.btnCancel);

        // Not cancelable and not dismissed by outside clicks, so it closes only through OK or
        // Cancel.
        alerterDialog = new AlerterDialog(context)
                .setDialogPosition(AlerterDialog.Position.CENTER)
                .setDialogCustomView(customView)
                .setDialogCancelable(false)
                .setDialogAnimation(true)
                .setDialogRadius(40)
                .setDialogClickDismiss(false)
                .setDialogCloseDuration(0)
                .setDialogTypeFace(ResourcesCompat.getFont(this, R.font.sharetech_regular))
                .setHeaderFontAwesomeIcon(R.string.fas_map_marker_alt, 0.65f)
                .setHeaderFontAwesomeIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSuccess))
                .setHeaderIconEnable(true)
                .setHeaderIconAnimate(true)
        ;
        alerterDialog.show(getSupportFragmentManager(), "");

        // actions
        inputLat.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current field text rather than the changed part s, so the helper
                // always reflects the complete value.
                String latString = inputLat.getEditText().getText().toString();
                if (!latString.isEmpty() && isNumber(latString)) {
                    inputLat.setHelperText(getDMS(Double.parseDouble(latString), false));
                } else {
                    inputLat.setHelperText(getString(R.string.helperLat));
                }
                // Re-evaluated on every change of either field: OK is enabled only while both
                // fields parse as numbers.
                btnOk.setEnabled(isNumber(inputLat.getEditText().getText().toString()) && isNumber(inputLon.getEditText().getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputLon.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String lonString = inputLon.getEditText().getText().toString();
                if (!lonString.isEmpty() && isNumber(lonString)) {
                    inputLon.setHelperText(getDMS(Double.parseDouble(lonString), true));
                } else {
                    inputLon.setHelperText(getString(R.string.helperLon));
                }
                btnOk.setEnabled(isNumber(inputLat.getEditText().getText().toString()) && isNumber(inputLon.getEditText().getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnOk.setOnClickListener(v -> {
            // A field that fails to parse leaves 0; OK is enabled only while both fields parse, so
            // this default is normally unused.
            double lat = 0;
            double lon = 0;
            try {
                lat = Double.parseDouble(inputLat.getEditText().getText().toString());
            } catch (NumberFormatException e) {
                Log.e("Error-Lat", e.toString());
            }

            try {
                lon = Double.parseDouble(inputLon.getEditText().getText().toString());
            } catch (NumberFormatException e) {
                Log.e("Error-Lon", e.toString());
            }

            alerterDialog.dismissAlert();
            // Manual coordinates carry no address, so the name is cleared and a fixed street-level
            // zoom of 15 is used.
            VarGlobal.setStandortName("");
            VarGlobal.setStandortLat(lat);
            VarGlobal.setStandortLon(lon);
            VarGlobal.setMapZoom(15);
            ActivitySearchAddress.this.getOnBackPressedDispatcher().onBackPressed();
        });

        btnCancel.setOnClickListener(v -> alerterDialog.dismissAlert());
    }

    /**
     * Rounds the decimal degrees to whole arc-seconds and splits them. Example: 52.5208 × 3600 =
     * 189074.88, rounded to 189075; 189075 / 3600 = 52 degrees, remainder 1875 = 31 minutes and 15
     * seconds, giving 52°31'15"N. For -0.5 the integer division gives 0 degrees and the absolute
     * remainder gives 30 minutes, and the hemisphere comes from the sign of the original value,
     * giving 0°30'0"S. On any exception the plain helper text is returned.
     */
    private String getDMS(double value, boolean isLon) {

        try {
            int seconds = (int) Math.round(value * 3600);

            int deg = seconds / 3600;
            seconds = Math.abs(seconds % 3600);
            int min = seconds / 60;
            int sec = seconds % 60;
            String hemisphere;
            if (!isLon) {
                if (value >= 0) {
                    hemisphere = "N";
                } else {
                    hemisphere = "S";
                }
            } else {
                if (value >= 0) {
                    hemisphere = "E";
                } else {
                    hemisphere = "W";
                }
            }

            return Math.abs(deg) + "°" + min + "'" + sec + "\"" + hemisphere;

        } catch (Exception e) {
            if (!isLon) {
                return getString(R.string.helperLat);
            } else {
                return getString(R.string.helperLon);
            }
        }
    }

    /**
     * Accepts or refuses each edit to a coordinate field: null keeps the edit, an empty string
     * discards it. The bounds arrive as strings and are parsed as integers.
     */
    private static class InputFilterMinMax implements InputFilter {
        private final int min;
        private final int max;

        public InputFilterMinMax(final String min, final String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned destination, final int dstart, final int dend) {
            try {
                // The candidate is formed by appending the new characters to the whole current
                // text.
                String input = destination.toString() + source.toString();

                // A lone "-" is allowed so a negative number can be started, even though it does
                // not parse yet.
                if (input.equals("-")) {
                    return null;
                }

                // dend ≥ 1 means the edit ends after the first character, so a sign is refused
                // anywhere but at the start.
                if (dend >= 1 && source.toString().equals("-")) {
                    return "";
                }

                if (dend >= 1 && source.toString().equals("+")) {
                    return "";
                }

                // Prevent input like 000 or 001.123
                if (destination.toString().contains(".") && source.toString().equals(".")) {
                    // A second decimal point is refused, e.g. adding "." to "12.5".
                    return "";
                }

                // Without a decimal point, a further "0" is refused after a leading 0 alone.
                if (!destination.toString().contains(".") && (destination.toString().matches("-?0")) && (source.toString().equals("0"))) {
                    return "";
                }

                // Check input is in range min max
                if (isInRange(min, max, Double.parseDouble(input))) {
                    return null;
                }
            } catch (final NumberFormatException nfe) {
                return null;
            }
            // Reached only when the value parsed but lies outside the bounds.
            return "";
        }

        // Allow min and max auto reverse
        private boolean isInRange(final double a, final double b, final double c) {
            // Bounds are inclusive and may be given in either order.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    // check Internet connection ----------------------------------------------
    public void isInternetConnection() {

        // do ckeck in seperate thread
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Posts the result back to the main thread, since the lookup runs on the executor thread
        // and only the main thread may touch the views.
        Handler handler = new Handler(Looper.getMainLooper());
        progBar.setVisibility(View.VISIBLE);

        // Init IP
        MyInetAddress = null;

        executor.execute(() -> {
            //Background work here

            try {
                ExecutorService exec = Executors.newSingleThreadExecutor();
                // getByName has no timeout of its own, so it runs on a second executor and the
                // wait on its Future is limited to 2000 ms; an unknown host yields null.
                Callable<InetAddress> call = () -> {
                    try {
                        return InetAddress.getByName("google.com");
                    } catch (UnknownHostException e) {
                        return null;
                    }
                };
                Future<InetAddress> future = exec.submit(call);
                // Shutting down right after submit still lets the submitted lookup run; the
                // executor thread ends once it finishes.
                exec.shutdown();
                MyInetAddress = future.get(2000, TimeUnit.MILLISECONDS);
                future.cancel(true);
            } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
            }

            handler.post(() -> {
                //UI Thread work here

                // check InetAddress
                isInternet = MyInetAddress != null;

                // Offline: show the status message, collapse and hide the search item and move the
                // button below the status text. Online: expand the search view and place the
                // button below the toolbar.
                if (!isInternet) {
                    txtStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(getString(R.string.search_address_offline));
                    searchView.setIconified(true);
                    search.setVisible(false);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnInputCoor.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.txtStatus);
                } else {
                    searchView.setIconified(false);
                    search.setVisible(true);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnInputCoor.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                }
                progBar.setVisibility(View.INVISIBLE);
                btnInputCoor.setVisibility(View.VISIBLE);
            });
        });
        // The task queued above still runs after shutdown; no new tasks are accepted.
        executor.shutdown();

    }

    /**
     * True when Double.parseDouble accepts the text; empty text is rejected, while forms such as
     * "NaN" or "1e3" count as numbers.
     */
    private boolean isNumber(String strValue) {
        try {
            Double.parseDouble(strValue);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }
}
