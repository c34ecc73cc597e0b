/*
 * Shows a two-column grid of eight trip categories and a place search, and opens
 * Travel_Activity_Endless_RV_TravelMalaysia for a chosen point. Device coordinates come from the
 * fused location API, or else from the GPS provider's last fix, and are stored in latitude and
 * longitude. An autocomplete pick is stored in latitude_search_place and longitude_search_place.
 * Tapping a tile or the search button reverse-geocodes one of those pairs and passes the
 * coordinates, locality, search_by and mname_specialized onward. Theme colours and language come
 * from shared preferences, and a status of "1" runs a five-second agent check between onResume and
 * onPause.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The GoogleApiClient callbacks let onConnected repeat the location lookup once onStart has
 * connected the client, and let onConnectionFailed close the screen.
 */
public class Specialized_Trip_Page extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "Specialized Trip";
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult retries the
     * lookup only when it sees this value.
     */
    public static final int LOCATION_REQUEST = 101;
    /**
     * Request code for the autocomplete screen; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int PLACES_REQUEST = 102;
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.7901), new LatLng(-33.682247, 151.383362)
    );

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so getLastLocation only
     * has a live client between those two callbacks.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Decides which Place fields the autocomplete screen returns; onActivityResult reads the
     * coordinates, name and address of the picked place.
     */
    PlacesFieldSelector fieldSelector;
    Intent autocompleteIntent;
    RecyclerView places_rv;
    TextView autocomplete;

    Button btnspecialized;
    RelativeLayout search_btnspecialized_layout;

    Login_Page_Activity_Travel login_page_activity_travel;

    String status;
    /**
     * Colour strings from the AppColorTheme preferences that go straight into Color.parseColor, so
     * each must be a colour string such as "#ffffff".
     */
    String secondary_color, primary_color, tertiary_color, title_color, button_color, dashboard_color
            , nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;
    DrawerLayout drawer;

    RecyclerView rv_drawer, rv_additional_drawer;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Device coordinates written by getCurrentLocation or getLocation, or copied from the searched
     * place by the search button. Zero is read as no fix yet by the tile click handler.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Coordinates of the last autocomplete pick, written only by onActivityResult; they stay zero
     * until a place is picked.
     */
    double latitude_search_place = 0;
    double longitude_search_place = 0;

    ArrayList<Model_Specialized_Trip> model_specialized_trips = new ArrayList<>();
    /**
     * Category id sent to the next screen: a tile tap sets it to that tile's id, and the search
     * button resets it to empty.
     */
    String mname_specialized = "";

    String language;
    Resources resources_language;
    /**
     * Locale-adjusted context whose resources supply the search hint and button label; it is
     * rebuilt in onCreate and onResume from the LanguageChoices value, which defaults to "en".
     */
    Context context_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colours are read before any view is styled, because the toolbar, the status bar and the
        // button below parse them directly.
        SharedPreferences color_theme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = color_theme.getString("primary", "null");
        secondary_color = color_theme.getString("secondary", "null");
        tertiary_color = color_theme.getString("tertiary", "null");
        button_color = color_theme.getString("button", "null");
        title_color = color_theme.getString("title", "null");
        dashboard_color = color_theme.getString("dashboard", "null");
        nav_top_color = color_theme.getString("nav_top", "null");
        logo_color = color_theme.getString("logo", "null");
        icon_color = color_theme.getString("icon", "null");
        toolbar_color = color_theme.getString("toolbar", "null");
        transparent_color = color_theme.getInt("transparent", 0);

        SharedPreferences preferences_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferences_language.getString("language", "en");
        //set language
        LocaleHelper.getLanguage(Specialized_Trip_Page.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Specialized_Trip_Page.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.specialized_trip_layout);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is synced but its indicator is turned off below, so the drawer opens from the
        // menuRight item in onOptionsItemSelected, not from a toolbar icon.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(Specialized_Trip_Page.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This is an exact, case-sensitive compare: "#ffffff" gives a black status bar, while
            // "#FFFFFF" would be parsed and used as it is.
            if (nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }


        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);

        // The instance is created only to call its getPreferences helper. The status it returns
        // gates the agent check in onResume and onPause and is passed to the drawer setup.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(Specialized_Trip_Page.this, "status");
        Log.d("status",status);


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        // The client is only built here; it cannot serve a location until onStart calls connect
        // and onConnected fires.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        places_rv = (RecyclerView)findViewById(R.id.places_rv);
        autocomplete = (TextView)findViewById(R.id.autocomplete);
        btnspecialized = (Button)findViewById(R.id.btnspecialized);
        search_btnspecialized_layout = (RelativeLayout)findViewById(R.id.search_btnspecialized_layout);

        preferences_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        String selected_language = preferences_language.getString("language", "en");
        //set language
        LocaleHelper.getLanguage(Specialized_Trip_Page.this).equalsIgnoreCase(selected_language);
        context_language = LocaleHelper.setLocale(Specialized_Trip_Page.this, selected_language);
        resources_language = context_language.getResources();

        autocomplete.setHint(resources_language.getString(R.string.search_a_place));

        // Initialize the SDK
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_api_key));
        // Create a new Places client instance
        Places.createClient(this);

        fieldSelector = new PlacesFieldSelector();

        // FULLSCREEN mode opens the Places search as a separate activity, whose result comes back
        // through onActivityResult with PLACES_REQUEST. setCountry("MY") limits suggestions to
        // that country code.
        autocompleteIntent =
                new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fieldSelector.getAllFields())
                        .setCountry("MY")
                        .build(this);

        autocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(autocompleteIntent, PLACES_REQUEST);
            }
        });

        // The grid is filled before any location is known; the tiles only geocode once latitude is
        // non-zero.
        setSpecialized();

        // Stays hidden until onActivityResult receives a picked place, so the search button cannot
        // be pressed before a search.
        search_btnspecialized_layout.setVisibility(View.GONE);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values give an x and a y radius of 10 pixels to each of the four corners.
        drawable.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
        drawable.setColor(Color.parseColor(secondary_color));

        btnspecialized.setBackgroundDrawable(drawable);
        btnspecialized.setTextColor(Color.parseColor(button_color));
        btnspecialized.setText(resources_language.getString(R.string.specialized_search));
        btnspecialized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A searched latitude of exactly 0 is read as "no place picked yet", so a place on
                // the equator would trigger a location request here instead.
                if (latitude_search_place == 0){
                    getCurrentLocation();
                }else{
                    // Copying the searched point into latitude and longitude replaces the device
                    // fix, so later tile taps geocode the searched place too.
                    latitude = latitude_search_place;
                    longitude = longitude_search_place;
                    // Cleared so that a category chosen by an earlier tile tap is not sent along
                    // with a plain place search.
                    mname_specialized = "";
                    getCompleteAddressString(latitude, longitude, "other");
                }
            }
        });

        // On a first run without permission, this call is what shows the location prompt.
        getCurrentLocation();
    }

    /**
     * Rebuilds the eight fixed categories in display order and binds them to places_rv in a
     * two-column grid. The ids set here must match the strings that TripAdapter compares in
     * onBindViewHolder, and the tapped id is sent onward as mname_specialized.
     */
    private void setSpecialized() {
        model_specialized_trips.clear();

        Model_Specialized_Trip island = new Model_Specialized_Trip();
        island.setId("island");
        model_specialized_trips.add(island);

        Model_Specialized_Trip highland = new Model_Specialized_Trip();
        highland.setId("highland");
        model_specialized_trips.add(highland);

        Model_Specialized_Trip rainforest = new Model_Specialized_Trip();
        rainforest.setId("rainforest");
        model_specialized_trips.add(rainforest);

        Model_Specialized_Trip historical = new Model_Specialized_Trip();
        historical.setId("historical");
        model_specialized_trips.add(historical);

        Model_Specialized_Trip beach = new Model_Specialized_Trip();
        beach.setId("beach");
        model_specialized_trips.add(beach);

        Model_Specialized_Trip lake = new Model_Specialized_Trip();
        lake.setId("lake");
        model_specialized_trips.add(lake);

        Model_Specialized_Trip leisure = new Model_Specialized_Trip();
        leisure.setId("leisure");
        model_specialized_trips.add(leisure);

        Model_Specialized_Trip religiousbuilding = new Model_Specialized_Trip();
        religiousbuilding.setId("religiousbuilding");
        model_specialized_trips.add(religiousbuilding);

        TripAdapter tripAdapter = new TripAdapter(Specialized_Trip_Page.this, model_specialized_trips);
        places_rv.setAdapter(tripAdapter);
        places_rv.setLayoutManager(new GridLayoutManager(Specialized_Trip_Page.this, 2));
    }

    /**
     * Handles only the autocomplete result. On RESULT_OK it stores the picked coordinates, shows
     * the search button and writes the name and address into the search field; geocoding waits for
     * the button. For example, a pick at 3.15, 101.7 sets latitude_search_place to 3.15 and
     * longitude_search_place to 101.7, and a later button press sends those values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == PLACES_REQUEST) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                place.getId();
                LatLng latLng = place.getLatLng();
                Log.v("latitude:", "" + latLng.latitude);
                Log.v("longitude:", "" + latLng.longitude);

                latitude_search_place = latLng.latitude;
                longitude_search_place = latLng.longitude;

                search_btnspecialized_layout.setVisibility(View.VISIBLE);
                autocomplete.setText(place.getName()+" "+place.getAddress());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the error code in a toast and then ends the activity.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        Toast.makeText(this, "Could not connect to Google API Client: Error " + result.getErrorCode(), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Reverse-geocodes one point and, when that succeeds, starts the listing screen with it. Only
     * one address is asked for, and its locality becomes place_name. The method returns that
     * locality, or an empty string when the lookup returns null or throws.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE, String search_by) {
        String strAdd = "";
        // Geocoder uses the device default locale, not the LanguageChoices value, so the locality
        // can come back in a different language from the screen text.
        Geocoder geocoder = new Geocoder(Specialized_Trip_Page.this, Locale.getDefault());
        try {
            // getFromLocation is synchronous and both callers are click handlers, so the lookup
            // runs on the UI thread.
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                // An empty list makes get(0) throw; the catch below turns that into the "Not able
                // to fetch address" toast, and no screen is started.
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // Only the locality is used as the place name, not a full address.
                strReturnedAddress.append(returnedAddress.getLocality());
                // If the address has no locality, StringBuilder.append(null) writes the text
                // "null" as the place name.
                strAdd = strReturnedAddress.toString();
                Log.w(" Current location ", strReturnedAddress.toString());

                // The next activity starts only from inside the try, so any geocoder failure
                // leaves the user on this screen.
                Intent intent = new Intent(Specialized_Trip_Page.this, Travel_Activity_Endless_RV_TravelMalaysia.class);
                // Five extras go with the intent; both callers in this class pass "other" as
                // search_by.
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", LATITUDE);
                bundle.putDouble("longitude", LONGITUDE);
                bundle.putString("place_name", strReturnedAddress.toString());
                bundle.putString("search_by", search_by);
                bundle.putString("mname_specialized", mname_specialized);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Log.w(" Current location ", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Current location ", "Canont get Address!");
            Toast.makeText(Specialized_Trip_Page.this, "Not able to fetch address", Toast.LENGTH_SHORT).show();
        }
        return strAdd;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, which repeats the location lookup now that
        // getLastLocation can use the client.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with connect in onStart, so the client reconnects, and the lookup repeats,
        // each time the screen becomes visible again.
        googleApiClient.disconnect();

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        getCurrentLocation();
    }

    /**
     * Only the first grant result is checked. That is ACCESS_COARSE_LOCATION, the first entry in
     * both request arrays, so granting coarse location alone is enough to retry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == LOCATION_REQUEST) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills latitude and longitude from the fused provider's last location, or falls back to
     * getLocation. After asking for permission it returns at once, and onRequestPermissionsResult
     * calls it again. It never asks for fresh updates, so the fields change only if some provider
     * already holds a fix.
     */
    private void getCurrentLocation() {
        // Permission is requested only when both fine and coarse are missing; holding either one
        // lets the lookup go on.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, LOCATION_REQUEST);
            return;
        }
        // getLastLocation needs googleApiClient to be connected. Calls from onCreate, before
        // onStart connects it, therefore skip it and fall through to getLocation.
        // onConnected repeats the call once the connection is ready.
        Location location = googleApiClient.isConnected()
                ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;

        // A null here also covers the not-yet-connected call from onCreate, so this toast can
        // appear on a cold start before onConnected retries.
        if (location == null) {
            //If google fails to fetch location
            Toast.makeText(this, "Not able to fetch location", Toast.LENGTH_SHORT).show();
            System.out.println("Not able to fetch location");
            getLocation();//Getting location from native android

        } else {//Google is able to fetch the location
            System.out.println("Location co-ord are " + location.getLatitude() + "," + location.getLongitude());
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
    }

    /**
     * Falls back to LocationManager and uses the GPS provider only. It repeats the permission
     * check, then takes the last known GPS fix if one exists, shows a toast if none does, and
     * opens the settings dialog when GPS is off.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(Specialized_Trip_Page.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(Specialized_Trip_Page.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, LOCATION_REQUEST);

            return;
        } else {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gps_loc != null) {
                    longitude = gps_loc.getLongitude();
                    latitude = gps_loc.getLatitude();
                    System.out.println("Location co-ord newwwwwwwwwwwwwwwwwwwww " + (gps_loc.getLatitude()) + "," + gps_loc.getLongitude());
                } else {
                    Toast.makeText(this, "Not able to fetch location", Toast.LENGTH_SHORT).show();
                }
            } else {
                showSettingsAlert();
            }
        }
    }

    /**
     * Only shows a toast; no location lookup is repeated here.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Connection was suspended", Toast.LENGTH_SHORT).show();
    }


    /**
     * Shown by getLocation when the GPS provider is off. Settings opens the system location
     * settings screen, and Cancel only closes the dialog.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Specialized_Trip_Page.this);
        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");
        // Setting Dialog Message
        alertDialog.setMessage("Location can't be detected. GPS is not enabled. Do you want to go to settings menu?");
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        // on pressing the cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * menuRight opens the drawer on the right edge when it is closed and closes it when it is
     * open; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog that cannot be cancelled, has a transparent window background and uses the
     * progressdialog layout. show() runs before setContentView. A BadTokenException from show() is
     * swallowed, so the caller still gets a configured dialog, but one that is not showing.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so whatever LocaleHelper.onAttach returns is the
        // base context for all later resource lookups.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Each time the screen comes to the front, this refreshes the language resources, starts the
     * agent check when status is "1" and rebuilds both drawer lists through DrawerItem.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences preferences_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferences_language.getString("language", "en");
        //set language
        LocaleHelper.getLanguage(Specialized_Trip_Page.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Specialized_Trip_Page.this, language);
        resources_language = context_language.getResources();

        // The status field was read once in onCreate, so a change in the stored status takes
        // effect here only after the activity is recreated.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(Specialized_Trip_Page.this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    /**
     * A new handler is created by each checkingAgentStatus call, and onPause uses it to stop the
     * pending check.
     */
    Handler handlerCheckAgent;
    @Override
    public void onPause() {
        super.onPause();

        // removeMessages(0) is what stops the five-second loop; without it the runnable would keep
        // posting itself again while the screen is paused.
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Starts a loop that runs every 5000 ms. On each run it re-reads the agent value from
     * LoginPreferences and calls AgentCheckingClass when that value is neither empty nor "null".
     * The status tested inside run is the local value captured here, so it does not change while
     * the loop runs.
     */
    private void checkingAgentStatus() {
        String status = new Login_Page_Activity_Travel().getPreferences(Specialized_Trip_Page.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences preferences =
                                getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent = preferences.getString("agent", "");
                        if (agent.equals("") || agent.equals("null")) {

                        } else {
                            new AgentCheckingClass().checkingAgentStatus(Specialized_Trip_Page.this);
                        }
                    }
                    // The runnable always posts itself again, so the loop ends only when onPause
                    // removes it.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    public void connection_alert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Specialized_Trip_Page.this);
        // Setting Dialog Title
        alertDialog.setTitle("No Internet Connection");
        // Setting Dialog Message
        alertDialog.setMessage("You need to have mobile data or Wifi to access this");
        // on pressing the cancel button
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Holds just the category id. TripAdapter picks the tile image from it, and it is sent to the
     * next screen as mname_specialized.
     */
    public class Model_Specialized_Trip {
        String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Binds each category to a cardview_specialized tile. As an inner class, its click handlers
     * read and write the activity's latitude, longitude and mname_specialized directly and call
     * its location and geocoding methods.
     */
    public class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {
        Context c;
        ArrayList<Model_Specialized_Trip> model_specialized_trips;

        public TripAdapter(Context c, ArrayList<Model_Specialized_Trip> model_specialized_trips) {
            this.c = c;
            this.model_specialized_trips = model_specialized_trips;
        }

        @Override
        public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_specialized, parent, false);
            return new TripViewHolder(v);
        }

        /**
         * Maps the eight known ids to their drawables through an if-else chain; an id outside that
         * set leaves the recycled holder's previous image in place. Each bind replaces the click
         * listener, so a recycled view acts on its current item.
         */
        @Override
        public void onBindViewHolder(TripViewHolder holder, int position) {
            final Model_Specialized_Trip model_specialized_trip = model_specialized_trips.get(position);

            if (model_specialized_trip.getId().equals("island")){
                holder.img_item.setImageResource(R.drawable.specialized_island);
            }else if (model_specialized_trip.getId().equals("highland")){
                holder.img_item.setImageResource(R.drawable.specialized_highland);
            }else if (model_specialized_trip.getId().equals("rainforest")){
                holder.img_item.setImageResource(R.drawable.specialized_rainforest);
            }else if (model_specialized_trip.getId().equals("historical")){
                holder.img_item.setImageResource(R.drawable.specialized_history);
            }else if (model_specialized_trip.getId().equals("beach")){
                holder.img_item.setImageResource(R.drawable.specialized_beach);
            }else if (model_specialized_trip.getId().equals("lake")){
                holder.img_item.setImageResource(R.drawable.specialized_lake);
            }else if (model_specialized_trip.getId().equals("leisure")){
                holder.img_item.setImageResource(R.drawable.specialized_leisure);
            }else if (model_specialized_trip.getId().equals("religiousbuilding")){
                holder.img_item.setImageResource(R.drawable.specialized_religious);
            }

            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses a "latitude 0 means no fix" rule on the device location. The first
                    // tap may only start the permission or location request, and the user has to
                    // tap again after a fix arrives.
                    if (latitude == 0){
                        getCurrentLocation();
                    }else{
                        // For example, tapping the beach tile with a fix at 3.15, 101.7 sets
                        // mname_specialized to "beach" and geocodes 3.15, 101.7 with search_by
                        // "other".
                        mname_specialized = model_specialized_trip.getId();
                        getCompleteAddressString(latitude, longitude, "other");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_specialized_trips.size();
        }


        public class TripViewHolder extends RecyclerView.ViewHolder {
            ImageView img_item;

            public TripViewHolder(View itemView) {
                super(itemView);

                img_item = (ImageView)itemView.findViewById(R.id.img_item);
            }
        }
    }
}
