/*
 * Shows a list of deals around a coordinate and lets the user narrow it by category, sort order,
 * distance and attribute value. The search centre comes from the launching intent's extras, from
 * the device position (fused location client first, GPS provider as fallback), or from a place
 * picked in the Places autocomplete screen. Each change starts the nearbyDeals task, which builds
 * a query from shared selection fields, downloads the deals and attaches them to a grid or list
 * adapter. The dialogs and adapters write those activity fields, and the task reads them when it
 * runs. Other background tasks load the category tree (cached in preferences), the wishlist ids
 * behind the heart icons, the cart count and the locality label, while signed-in users get an
 * agent check polled every five seconds while the screen is resumed.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both the connection callback and the failure listener of googleApiClient, so
 * onConnected starts the location lookup and onConnectionFailed closes the screen.
 */
public class NearbyDeals_Activity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private static final int GOOGLE_API_CLIENT_ID = 0;
    private static final String TAG = "Nearby Deals";

    /**
     * Created only by checkingAgentStatus, and only when the stored login status is "1". onPause
     * relies on that having happened for signed-in users, because it removes the pending check
     * from this handler.
     */
    Handler handlerCheckAgent;


    /**
     * Theme colours read from the AppColorTheme preferences as colour strings. Several are passed
     * to Color.parseColor, which throws IllegalArgumentException for the "null" default, so these
     * preferences must be stored before this screen opens.
     */
    String button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, secondary_color, primary_color, tertiary_color, toolbar_color, language;
    int transparent_color;
    /**
     * Resources of a context switched to the chosen language. Translated labels on this screen are
     * read through these rather than through getResources(), and onResume refreshes them.
     */
    Resources resources_language;
    Context context_language;

    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();
    DrawerLayout drawer;

    TextView txtCartItem, txtMessage;

    //get data from previous page
    String main_category_id;
    /**
     * Login status read once in onCreate, where "1" means signed in. That value turns on the cart
     * button, the wishlist hearts, the signed-in category request and agent polling. The field is
     * not reassigned later in this class, so a login change made elsewhere is seen only when the
     * activity is created again.
     */
    String status;

    Login_Page_Activity_Travel login_page_activity_travel;

    RecyclerView rv_deals, rv_category;
    /**
     * One list shared by whichever deals adapter is attached. nearbyDeals replaces its contents in
     * place on the UI thread, and the layout toggle builds a new adapter over this same list
     * object.
     */
    ArrayList<Model_Product> model_products = new ArrayList<>();
    private GoogleApiClient googleApiClient;

    /**
     * Latest device position, set by getCurrentLocation, by getLocation or by a place picked in
     * autocomplete; 0.0 means no fix has been read yet.
     */
    double latitude = 0.0;
    double longitude = 0.0;

    /**
     * Centre of the current deals search. It starts from the intent extras, and a device fix
     * overwrites it only while it is still 0.0. A location passed in by the caller therefore wins
     * over the device position until the user picks "Nearby Deals" or a place.
     */
    double latitude_nearby = 0.0;
    double longitude_nearby = 0.0;

    /**
     * Product ids in the user's wishlist, replaced by each wishData run. Both deals adapters
     * compare every bound product id against this list to choose the filled or the empty heart.
     */
    ArrayList<String> wishlist_id = new ArrayList<>();

    //autocomplete API
    public static final int PLACES_REQUEST = 102;
    /**
     * Field list for the autocomplete intent built in onCreate; the chosen place's coordinate and
     * name are read from the result in onActivityResult.
     */
    PlacesFieldSelector fieldSelector;
    Intent autocompleteIntent;

    /**
     * LOCATION_REQUEST is the code matched in onRequestPermissionsResult; PLACES_REQUEST is
     * matched in onActivityResult.
     */
    public static final int LOCATION_REQUEST = 101;
    public static final int PLACES_REQUEST_NEARBY = 103;

    RelativeLayout btnLayout, btnfilter, btnToCart,btncategory;
    TextView btnlisttype_text, btncategory_text, btnfilter_text;
    ImageView img_listtype;

    RelativeLayout listing_layout;

    LinearLayout no_item_layout;

    RecyclerView rv_filter;

    /**
     * Current category and attribute selection read by nearbyDeals. An empty string leaves the
     * matching parameter out of the query.
     */
    String sub_category_id = "", main_attribute_id = "", sub_attribute_id = "";

    ArrayList<Sorting_Filter> sorting_filters = new ArrayList<>();

    /**
     * Distance choices for the filter dialog, rebuilt each time the dialog opens. Their names are
     * the labels "10" to "100", and the chosen one travels as nearby_chosen.
     */
    ArrayList<Nearby_Filter> nearby_filters = new ArrayList<>();
    /**
     * Chosen sort id (for example "lp") and chosen distance. They outlive the dialog so its lists
     * can restore the previous choice when reopened, and the reset link clears both.
     */
    String sort_chosen = "";
    String nearby_chosen = "";

    Button sortBtnCat, filterBtnNearby,filterBtndone, filterBtnCat;
    TextView btnReset_filter;
    ImageView backBtn_img_filter;

    //destination
    LinearLayout btnChangePlace;
    TextView txtPlace;

    /**
     * Set by destination_dialog_popup; onActivityResult closes it after a place is picked.
     */
    Dialog destination_dialog;

    LinearLayout item_layout_destinationpopup;
    TextView etautocomplete_places_destinationpopup;

    Dialog category_dialog;
    /**
     * Category tree filled by getCategory. The filter dialog's attribute tab and the horizontal
     * category strip both read it, and it keeps its old contents when a fetch produces no JSON at
     * all.
     */
    ArrayList<Model_Main_Category> model_main_categories = new ArrayList<>();
    RecycleSortAdapter recycleSortAdapter;
    NearbySortAdapter nearbySortAdapter;

    /**
     * View of the filter sheet, re-inflated on each open; its buttons and list are kept in fields
     * so the attribute adapters and the back arrow can reach them.
     */
    View popup_filter, category_nearby_popup;
    Dialog filter_dialog;

    /**
     * true selects the two-column grid adapter and false the single-column list adapter.
     * nearbyDeals reads it when attaching results, and the layout button flips it.
     */
    boolean gridlayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() returns null when the intent carries no extras, so the caller must put at
        // least one extra. A missing key falls back to "" or 0, and a zero latitude later means
        // "find the device location".
        Bundle bundle = getIntent().getExtras();
        main_category_id = bundle.getString("main_category_id", "");
        latitude_nearby = bundle.getDouble("LATITUDE", 0);
        longitude_nearby = bundle.getDouble("LONGITUDE", 0);

        //app colour theme
        SharedPreferences sp = getSharedPreferences("AppColorTheme", Activity.MODE_PRIVATE);
        primary_color = sp.getString("primary", "null");
        secondary_color = sp.getString("secondary", "null");
        tertiary_color = sp.getString("tertiary", "null");
        button_color = sp.getString("button", "null");
        title_color = sp.getString("title", "null");
        dashboard_color = sp.getString("dashboard", "null");
        nav_top_color = sp.getString("nav_top", "null");
        logo_color = sp.getString("logo_travel_nav", "null");
        icon_color = sp.getString("icon", "null");
        toolbar_color = sp.getString("toolbar", "null");
        transparent_color = sp.getInt("transparent", 0);

        //language
        sp = getSharedPreferences("LanguageChoices", this.MODE_PRIVATE);

        // The language code defaults to "en". setLocale returns a context whose resources resolve
        // strings in that language, and labels are taken from those resources instead of the
        // activity's own.
        language = sp.getString("language", "en");

        LocaleHelper.getLanguage(this);

        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // The layout is set only after the language context exists, because the label texts
        // assigned below are read from resources_language.
        setContentView(R.layout.deals_layout);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar colour goes through Color.parseColor, so the stored nav_top value must be a
        // valid colour string such as "#336699".
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle is synced but its drawer indicator is turned off; the right-hand drawer is
        // opened from the menuRight item in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        //status bar colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase string "#ffffff" gets a black status bar. Any other value,
            // "#FFFFFF" included, is used as the status bar colour directly.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);



        // A Login_Page_Activity_Travel instance is used here only to call getPreferences, which
        // supplies the stored "status" string that gates the signed-in features.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(NearbyDeals_Activity.this, "status");

        Log.d("status",status);

        // The client is only built here. onStart connects it, onStop disconnects it, and
        // onConnected runs getCurrentLocation once the connection is up.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rv_deals = (RecyclerView)findViewById(R.id.rv_deals);
        txtMessage = (TextView)findViewById(R.id.txtMessage);

        btncategory = (RelativeLayout)findViewById(R.id.btncategory);
        btnLayout = (RelativeLayout)findViewById(R.id.btnLayout);
        btnfilter = (RelativeLayout)findViewById(R.id.btnfilter);
        img_listtype = (ImageView)findViewById(R.id.img_listtype);
        btnlisttype_text = (TextView)findViewById(R.id.btnlisttype_text);
        btnToCart = (RelativeLayout)findViewById(R.id.btnToCart);
        txtCartItem = (TextView)findViewById(R.id.txtCartItem);

        no_item_layout = (LinearLayout)findViewById(R.id.no_item_layout);
        listing_layout = (RelativeLayout)findViewById(R.id.listing_layout);

        rv_category = (RecyclerView) findViewById(R.id.rv_category);

        no_item_layout.setVisibility(View.GONE);

        btnToCart.setVisibility(View.GONE);

        btncategory_text = (TextView)findViewById(R.id.btncategory_text);
        btnfilter_text = (TextView)findViewById(R.id.btnfilter_text);

        //destination
        btnChangePlace = (LinearLayout)findViewById(R.id.btnChangePlace);
        txtPlace = (TextView)findViewById(R.id.txtPlace);

        btncategory_text.setText(resources_language.getString(R.string.travel_destination));
        btnfilter_text.setText(resources_language.getString(R.string.travel_filter));

        // The wishlist request is started before any deals request. execute() queues AsyncTasks on
        // one serial executor, so the wishlist ids are in place before the first deals list is
        // bound.
        wishData wishData = new wishData();
        wishData.execute();

        // A zero latitude means the caller passed no location, so getCurrentLocation asks for
        // permission or reads the last fix. onConnected calls it again later, but only the first
        // fix starts a fetch, because deals load only while latitude_nearby is still 0.0.
        // Otherwise the passed coordinates are searched directly and reverse-geocoded for the
        // place label.
        if(latitude_nearby == 0.0){
            getCurrentLocation();
        }else{
            nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
            nearbyDeals.execute();

            GetLocality getLocality = new GetLocality(latitude_nearby, longitude_nearby, "to_view");
            getLocality.execute();
        }

        // Categories load whatever the location source, because the category strip and the
        // attribute tab need them.
        getCategory getCategory = new getCategory();
        getCategory.execute();

        // The cart badge is fetched only for signed-in users; for everyone else the cart button
        // stays hidden.
        if(status.equals("1")){
            btnToCart.setVisibility(View.VISIBLE);
            CartQuantity cartQuantity = new CartQuantity();
            cartQuantity.execute();
        }else{
            btnToCart.setVisibility(View.GONE);
        }

        setItemColor();

        // Initialize the SDK
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_api_key));

        // Create a new Places client instance
        Places.createClient(this);

        // The autocomplete intent is built once and reused by both tap targets in the destination
        // dialog. Results are limited to the ISO country code "MY" and return to onActivityResult
        // under PLACES_REQUEST.
        fieldSelector = new PlacesFieldSelector();
        autocompleteIntent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fieldSelector.getAllFields())
                .setCountry("MY")
                .build(this);

        // The screen starts in grid mode, so the layout button offers the list view first.
        img_listtype.setImageResource(R.drawable.img_list);
        btnlisttype_text.setText(resources_language.getString(R.string.list_view));

        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching builds a new adapter over the same model_products plus a matching
                // layout manager. The button then shows the opposite mode: after switching to list
                // it offers grid, and the reverse.
                if(gridlayout){
                    gridlayout = false;
                    rv_deals.setAdapter(new Nearby_Linear_Adapter(NearbyDeals_Activity.this, model_products));
                    rv_deals.setLayoutManager(new LinearLayoutManager(NearbyDeals_Activity.this));
                    img_listtype.setImageResource(R.drawable.img_grid);
                    btnlisttype_text.setText(resources_language.getString(R.string.grid_view));
                }else{
                    rv_deals.setAdapter(new Nearby_Adapter(NearbyDeals_Activity.this, model_products));
                    rv_deals.setLayoutManager(new GridLayoutManager(NearbyDeals_Activity.this, 2));
                    gridlayout = true;
                    img_listtype.setImageResource(R.drawable.img_list);
                    btnlisttype_text.setText(resources_language.getString(R.string.list_view));
                }
            }
        });

        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_customDialog();
            }
        });

        btncategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destination_dialog_popup();
            }
        });

        btnToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users open the cart. Anyone else is sent to the login screen, although
                // onCreate hides this button for them.
                if(status.equals("1")){
                    //goto My Cart page
                    Intent myIntent = new Intent(NearbyDeals_Activity.this, Cart_Activity.class);
                    startActivity(myIntent);
                }else{
                    //goto login page
                    Intent myIntent = new Intent(NearbyDeals_Activity.this, Login_Page_Activity_Travel.class);
                    startActivity(myIntent);
                }
            }
        });

        btnChangePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooselocation_custompopup();
            }
        });

    }

    /**
     * Builds a bordered background from five stacked colour layers. setLayerInset(index, left,
     * top, right, bottom) shrinks each layer by pixel amounts, so a lower layer shows only where
     * the layers above it are inset. For example, layer 4 is drawn last and inset by 1 at top,
     * right and bottom, which leaves 1-pixel strips of the layers beneath visible along those
     * edges.
     */
    public void setItemColor(){
        Drawable[] layers = new Drawable[5];
        layers[0] = new ColorDrawable(Color.parseColor("#b8b8b8")); // (BOTTOM)
        layers[1] = new ColorDrawable(Color.parseColor(nav_top_color));
        layers[2] = new ColorDrawable(Color.parseColor("#b8b8b8")); // (LEFT)
        layers[3] = new ColorDrawable(Color.parseColor("#b8b8b8")); //(RIGHT)
        layers[4] = new ColorDrawable(Color.parseColor("#ffffff")); // (TOP)

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        layerDrawable.setLayerInset(0,0,0,0,0);
        layerDrawable.setLayerInset(1,1,0,0,1);
        layerDrawable.setLayerInset(2,1,1,0,0);
        layerDrawable.setLayerInset(3,1,1,1,0);
        layerDrawable.setLayerInset(4,0,1,1,1);

        // btnLayout and btnfilter share one LayerDrawable instance, and both LayerDrawables share
        // the same ColorDrawable objects. A later change to one layer's colour therefore affects
        // all three buttons.
        btnLayout.setBackgroundDrawable(layerDrawable);

        btnfilter.setBackgroundDrawable(layerDrawable);


        LayerDrawable layerDrawablecat = new LayerDrawable(layers);

        // The category button's background differs only in layer 0, which is also inset by 1 on
        // the right.
        layerDrawablecat.setLayerInset(0,0,0,1,0);
        layerDrawablecat.setLayerInset(1,1,0,0,1);
        layerDrawablecat.setLayerInset(2,1,1,0,0);
        layerDrawablecat.setLayerInset(3,1,1,1,0);
        layerDrawablecat.setLayerInset(4,0,1,1,1);

        btncategory.setBackgroundDrawable(layerDrawablecat);

    }


    /**
     * Shows a bottom dialog with three fixed location choices. Row 0 re-centres the search on the
     * device fix and reloads deals. Rows 1 and 2 only copy their label into txtPlace and show it
     * as a toast; they change no coordinates and start no fetch.
     */
    private void chooselocation_custompopup() {
        LayoutInflater getInflater = getLayoutInflater();
        View alertLayout = getInflater.inflate(R.layout.popup_choose_location, null);

        TextView txtTitle = (TextView) alertLayout.findViewById(R.id.txtTitle);
        ListView locationList = (ListView)alertLayout.findViewById(R.id.lv_location);
        Button btnCancel = (Button) alertLayout.findViewById(R.id.btnCancel);

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setShape(GradientDrawable.RECTANGLE);
        gdDefault.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gdDefault.setStroke(1, getResources().getColor(R.color.grey));
        gdDefault.setColor(getResources().getColor(R.color.white));
        btnCancel.setBackgroundDrawable(gdDefault);
        btnCancel.setTextColor(Color.parseColor(secondary_color));


        if (alertLayout.getParent() != null) {
            ((ViewGroup) alertLayout.getParent()).removeView(alertLayout);
        }

        final Dialog chooselocation_dialog = new Dialog(NearbyDeals_Activity.this);
        chooselocation_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooselocation_dialog.setContentView(alertLayout);
        chooselocation_dialog.setCancelable(true);

        // Copying the window's current attributes and changing only the width makes the dialog
        // span the screen; gravity BOTTOM anchors it to the lower edge.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(chooselocation_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        chooselocation_dialog.getWindow().setAttributes(lp);
        chooselocation_dialog.getWindow().setGravity(Gravity.BOTTOM);

        chooselocation_dialog.show();

        // onItemClick compares its position argument against indexes in this array, so reordering
        // it changes which branch each row runs.
        final String[] myLocation = new String[]{"Nearby Deals", "Malaysia", "Overseas"};
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(NearbyDeals_Activity.this, R.layout.cardview_list_location_choice, myLocation);
        locationList.setAdapter(languageAdapter);

        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1,
                                    int arg2, long arg3) {

                // getLocation runs for every row before the branch. It may request permission,
                // open the GPS settings alert, or refresh latitude and longitude from the GPS
                // provider's last known fix.
                getLocation();

                chooselocation_dialog.dismiss();

                if(arg2 == 0){
                    //nearby deals
                    if (latitude != 0.0) {
                        latitude_nearby = latitude;
                        longitude_nearby = longitude;
                    }
                    nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
                    nearbyDeals.execute();

                    GetLocality getLocality = new GetLocality(latitude_nearby, longitude_nearby, "to_view");
                    getLocality.execute();
                }else if(arg2 == 1){
                    //Malaysia
                    Toast.makeText(getApplicationContext(), ((TextView) arg1).getText(), Toast.LENGTH_SHORT).show();
                    // The cast works because the ArrayAdapter row layout's root is the TextView
                    // that shows the label.
                    txtPlace.setText(((TextView) arg1).getText());
                }else if(arg2 == 2){
                    //Overseas
                    Toast.makeText(getApplicationContext(), ((TextView) arg1).getText(), Toast.LENGTH_SHORT).show();
                    txtPlace.setText(((TextView) arg1).getText());
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooselocation_dialog.dismiss();
            }
        });
    }

    /**
     * Opens the filter sheet, whose three tabs share one RecyclerView: sort options, distance
     * options and, when a sub category is set, the attribute tree. Choices are written straight
     * into the activity's selection fields. Nothing is fetched until Done or Reset, and either one
     * starts nearbyDeals with the current centre. Closing the sheet by back or by tapping outside
     * keeps the choices but starts no fetch.
     */
    private void filter_customDialog() {
        LayoutInflater getInflater = getLayoutInflater();
        popup_filter = getInflater.inflate(R.layout.popup_deals_filter, null);

        // The views are stored in activity fields, not locals, because MainAttributeAdapter and
        // the back arrow handler change rv_filter, btnReset_filter and backBtn_img_filter later.
        sortBtnCat = (Button)popup_filter.findViewById(R.id.sortBtnCat);
        filterBtnNearby = (Button)popup_filter.findViewById(R.id.filterBtnNearby);
        filterBtndone = (Button)popup_filter.findViewById(R.id.doneBtn);
        filterBtnCat = (Button)popup_filter.findViewById(R.id.filterBtnCat);
        rv_filter = (RecyclerView)popup_filter.findViewById(R.id.rv_filter);
        btnReset_filter = (TextView)popup_filter.findViewById(R.id.btnReset);
        backBtn_img_filter = (ImageView)popup_filter.findViewById(R.id.backBtn_img);

        // The sheet opens with the sort tab styled as selected and its adapter installed.
        sortBtnCat.setBackgroundResource(R.drawable.border_rounderleft_blue_filled);
        sortBtnCat.setTextColor(Color.parseColor("#ffffff"));

        filterBtnCat.setBackgroundResource(R.drawable.border_noleftright_blue_);
        filterBtnCat.setTextColor(Color.parseColor("#8ED3FF"));

        filterBtnNearby.setBackgroundResource(R.drawable.border_rounderright_blue_);
        filterBtnNearby.setTextColor(Color.parseColor("#8ED3FF"));

        rv_filter.setLayoutManager(new LinearLayoutManager(NearbyDeals_Activity.this));
        // The adapter holds the sorting_filters list itself, which is cleared and refilled further
        // down after show(). This happens in the same UI-thread pass, so the rows bind from the
        // refilled list.
        recycleSortAdapter = new RecycleSortAdapter(NearbyDeals_Activity.this, sorting_filters);
        rv_filter.setAdapter(recycleSortAdapter);

        filter_dialog = new Dialog(
                NearbyDeals_Activity.this);
        filter_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filter_dialog.setContentView(popup_filter);
        filter_dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(filter_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        filter_dialog.getWindow().setAttributes(lp);
        filter_dialog.getWindow().setGravity(Gravity.BOTTOM);

        filter_dialog.show();

        // The sort list is rebuilt on every open with the fixed ids np, lp, hp and mv. sort_chosen
        // stores the id, not the label, and the adapter compares against that id when binding
        // rows.
        sorting_filters.clear();

        Sorting_Filter sorting_filter0 = new Sorting_Filter();
        sorting_filter0.setSorting_name("Newest products");
        sorting_filter0.setSorting_id("np");
        sorting_filters.add(sorting_filter0);

        Sorting_Filter sorting_filter = new Sorting_Filter();
        sorting_filter.setSorting_name("Lower Price");
        sorting_filter.setSorting_id("lp");
        sorting_filters.add(sorting_filter);

        Sorting_Filter sorting_filter1 = new Sorting_Filter();
        sorting_filter1.setSorting_name("Higher Price");
        sorting_filter1.setSorting_id("hp");
        sorting_filters.add(sorting_filter1);

        Sorting_Filter sorting_filter2 = new Sorting_Filter();
        sorting_filter2.setSorting_name("Most View");
        sorting_filter2.setSorting_id("mv");
        sorting_filters.add(sorting_filter2);

        nearby_filters.clear();

        // The distance options carry only a name, and that string is what a chosen distance is
        // identified by.
        Nearby_Filter nearby_filter = new Nearby_Filter();
        nearby_filter.setNearby_name("10");
        nearby_filters.add(nearby_filter);

        Nearby_Filter nearby_filter1 = new Nearby_Filter();
        nearby_filter1.setNearby_name("30");
        nearby_filters.add(nearby_filter1);

        Nearby_Filter nearby_filter2 = new Nearby_Filter();
        nearby_filter2.setNearby_name("50");
        nearby_filters.add(nearby_filter2);

        Nearby_Filter nearby_filter3 = new Nearby_Filter();
        nearby_filter3.setNearby_name("100");
        nearby_filters.add(nearby_filter3);

        // The attribute tab appears only when a sub category is chosen, because its rows come from
        // that sub category's attributes.
        if(sub_category_id.equals("")){
            filterBtnCat.setVisibility(View.GONE);
        }else{
            filterBtnCat.setVisibility(View.VISIBLE);
        }


        // The back arrow stays hidden until a main attribute with values is opened.
        backBtn_img_filter.setVisibility(View.GONE);

        sortBtnCat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Each tab handler restyles all three buttons so that exactly one looks filled,
                // then installs a fresh adapter in the shared list.
                sortBtnCat.setBackgroundResource(R.drawable.border_rounderleft_blue_filled);
                sortBtnCat.setTextColor(Color.parseColor("#ffffff"));

                filterBtnCat.setBackgroundResource(R.drawable.border_noleftright_blue_);
                filterBtnCat.setTextColor(Color.parseColor("#8ED3FF"));

                filterBtnNearby.setBackgroundResource(R.drawable.border_rounderright_blue_);
                filterBtnNearby.setTextColor(Color.parseColor("#8ED3FF"));

                rv_filter.setLayoutManager(new LinearLayoutManager(NearbyDeals_Activity.this));
                recycleSortAdapter = new RecycleSortAdapter(NearbyDeals_Activity.this, sorting_filters);
                rv_filter.setAdapter(recycleSortAdapter);
            }
        });

        filterBtnNearby.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                sortBtnCat.setBackgroundResource(R.drawable.border_rounderleft_blue_);
                sortBtnCat.setTextColor(Color.parseColor("#8ED3FF"));

                filterBtnCat.setBackgroundResource(R.drawable.border_noleftright_blue_);
                filterBtnCat.setTextColor(Color.parseColor("#8ED3FF"));

                filterBtnNearby.setBackgroundResource(R.drawable.border_rounderright_blue_filled);
                filterBtnNearby.setTextColor(Color.parseColor("#ffffff"));

                rv_filter.setLayoutManager(new LinearLayoutManager(NearbyDeals_Activity.this));
                nearbySortAdapter = new NearbySortAdapter(NearbyDeals_Activity.this, nearby_filters);
                rv_filter.setAdapter(nearbySortAdapter);
            }
        });

        filterBtnCat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                sortBtnCat.setBackgroundResource(R.drawable.border_rounderleft_blue_);
                sortBtnCat.setTextColor(Color.parseColor("#8ED3FF"));

                filterBtnNearby.setBackgroundResource(R.drawable.border_rounderright_blue_);
                filterBtnNearby.setTextColor(Color.parseColor("#8ED3FF"));

                filterBtnCat.setBackgroundResource(R.drawable.border_noleftright_blue_filled);
                filterBtnCat.setTextColor(Color.parseColor("#ffffff"));

                // Finds the list positions of the current main and sub category by id, and the
                // last match wins. When no id matches, both positions stay 0 and the first main
                // category's first sub category is used. The tree must therefore hold at least one
                // of each, or get(0) throws IndexOutOfBoundsException.
                int maincat_pos = 0;
                int subcat_pos = 0;
                for(int i = 0; i < model_main_categories.size(); i++){
                    if(main_category_id.equals(model_main_categories.get(i).getId_category())){
                        for(int j = 0; j < model_main_categories.get(i).getModel_sub_categories().size(); j++){
                            if(sub_category_id.equals(model_main_categories.get(i).getModel_sub_categories().get(j).getId_category())){
                                subcat_pos = j;
                            }
                        }
                        maincat_pos = i;
                    }
                }

                rv_filter.setLayoutManager(new LinearLayoutManager(NearbyDeals_Activity.this));
                rv_filter.setAdapter(new MainAttributeAdapter(NearbyDeals_Activity.this, model_main_categories.get(maincat_pos).getModel_sub_categories().get(subcat_pos).getModel_main_attributes()));

            }
        });

        backBtn_img_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from the values list restores the attribute list of the current sub
                // category. The reset link comes back only if a sort or distance choice exists.
                backBtn_img_filter.setVisibility(View.GONE);

                if(sort_chosen.equals("") && nearby_chosen.equals("")){
                    btnReset_filter.setVisibility(View.GONE);
                }else{
                    btnReset_filter.setVisibility(View.VISIBLE);
                }

                int maincat_pos = 0;
                int subcat_pos = 0;
                for(int i = 0; i < model_main_categories.size(); i++){
                    if(main_category_id.equals(model_main_categories.get(i).getId_category())){
                        for(int j = 0; j < model_main_categories.get(i).getModel_sub_categories().size(); j++){
                            if(sub_category_id.equals(model_main_categories.get(i).getModel_sub_categories().get(j).getId_category())){
                                subcat_pos = j;
                            }
                        }
                        maincat_pos = i;
                    }
                }

                rv_filter.setLayoutManager(new LinearLayoutManager(NearbyDeals_Activity.this));
                rv_filter.setAdapter(new MainAttributeAdapter(NearbyDeals_Activity.this, model_main_categories.get(maincat_pos).getModel_sub_categories().get(subcat_pos).getModel_main_attributes()));
            }
        });

        filterBtndone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Done closes the sheet and reloads deals with whatever the tabs left in the
                // selection fields.
                filter_dialog.dismiss();

                nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
                nearbyDeals.execute();
            }
        });

        // The reset link shows only when a sort or distance choice exists. A chosen attribute
        // value alone does not show it, although reset clears that value too.
        if(sort_chosen.equals("") && nearby_chosen.equals("")){
            btnReset_filter.setVisibility(View.GONE);
        }else{
            btnReset_filter.setVisibility(View.VISIBLE);
        }

        //when reset
        btnReset_filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reset clears sort, distance and attribute value. Category ids and
                // main_attribute_id stay as they are, so the reload still filters by category.
                sort_chosen = "";
                nearby_chosen = "";
                sub_attribute_id = "";

                nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
                nearbyDeals.execute();

                filter_dialog.dismiss();


            }
        });
    }

    /**
     * Shows the destination sheet with a search box that opens the Places autocomplete screen. The
     * picked place arrives in onActivityResult, which closes this sheet through
     * destination_dialog. The eat, play, see, shop and stay buttons only receive translated labels
     * here; no click handlers are set on them.
     */
    private void destination_dialog_popup() {
        LayoutInflater getInflater = NearbyDeals_Activity.this.getLayoutInflater();
        View popup_landing = getInflater.inflate(R.layout.popup_destination, null);

        TextView txtBigTitle = (TextView) popup_landing.findViewById(R.id.txtBigTitle);

        RelativeLayout exitBtnLayout = (RelativeLayout)popup_landing.findViewById(R.id.exitBtn_layout);
        Button exitBtn = (Button)popup_landing.findViewById(R.id.exitBtn);

        LinearLayout autocompleteLayout = (LinearLayout)popup_landing.findViewById(R.id.autocomplete_layout);
        item_layout_destinationpopup = (LinearLayout)popup_landing.findViewById(R.id.item_layout);
        etautocomplete_places_destinationpopup = (TextView)popup_landing.findViewById(R.id.autocomplete_places);

        //categories
        RelativeLayout titleLayout = (RelativeLayout)popup_landing.findViewById(R.id.title_layout);
        Button btnEat = (Button)popup_landing.findViewById(R.id.btn_eat);
        Button btnPlay = (Button)popup_landing.findViewById(R.id.btn_play);
        Button btnSee = (Button)popup_landing.findViewById(R.id.btn_see);
        Button btnShop = (Button)popup_landing.findViewById(R.id.btn_shop);
        Button btnStay = (Button)popup_landing.findViewById(R.id.btn_stay);
        TextView labelEat = (TextView)popup_landing.findViewById(R.id.label_eat);
        TextView labelPlay = (TextView)popup_landing.findViewById(R.id.label_play);
        TextView labelSee = (TextView)popup_landing.findViewById(R.id.label_see);
        TextView labelShop = (TextView)popup_landing.findViewById(R.id.label_shop);
        TextView labelStay = (TextView)popup_landing.findViewById(R.id.label_stay);

        txtBigTitle.setText(resources_language.getString(R.string.travel_destination));
        labelEat.setText(resources_language.getString(R.string.nearby_eat));
        labelPlay.setText(resources_language.getString(R.string.nearby_play));
        labelSee.setText(resources_language.getString(R.string.nearby_see));
        labelShop.setText(resources_language.getString(R.string.nearby_shop));
        labelStay.setText(resources_language.getString(R.string.nearby_stay));

        // Reads the stored screen size, defaulting to 700 by 1500. Integer division then turns a
        // height of 1500 into 1 and 2400 into 2.
        SharedPreferences sp = getSharedPreferences("ScreenResolution", Activity.MODE_PRIVATE);
        int width_screen = sp.getInt("Width", 700);
        int height_screen = sp.getInt("Height", 1500);

        height_screen = height_screen / 1000;

        destination_dialog = new Dialog(
                NearbyDeals_Activity.this);
        destination_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        destination_dialog.setContentView(popup_landing);
        destination_dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(destination_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        destination_dialog.getWindow().setAttributes(lp);
        destination_dialog.getWindow().setGravity(Gravity.BOTTOM);

        destination_dialog.show();
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        exitBtnLayout.setVisibility(View.VISIBLE);

        // The item area starts hidden; in this method only the title bar and the search box are
        // visible.
        item_layout_destinationpopup.setVisibility(View.GONE);

        GradientDrawable gdDefault= new GradientDrawable();
        gdDefault.setShape(GradientDrawable.RECTANGLE);
        gdDefault.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        // toolbar_color goes through Color.parseColor, so it must be a stored colour string.
        gdDefault.setColor(Color.parseColor(toolbar_color));
        titleLayout.setBackgroundDrawable(gdDefault);

        final GradientDrawable gdDefault1= new GradientDrawable();
        gdDefault1.setShape(GradientDrawable.RECTANGLE);
        gdDefault1.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gdDefault1.setColor(getResources().getColor(R.color.white));
        autocompleteLayout.setBackgroundDrawable(gdDefault1);


        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destination_dialog.dismiss();
            }
        });

        // The search text and its surrounding layout both launch the same autocomplete intent, so
        // a tap anywhere on the search box opens the picker.
        etautocomplete_places_destinationpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(autocompleteIntent, PLACES_REQUEST);
            }
        });

        autocompleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(autocompleteIntent, PLACES_REQUEST);
            }
        });
    }

    /**
     * Handles only PLACES_REQUEST. On success the picked place becomes both the device position
     * and the search centre, and deals reload for it. A later "Nearby Deals" choice keeps this
     * point unless getLocation finds a GPS fix first. The label shows the place name, not a
     * geocoded locality.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == PLACES_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = Autocomplete.getPlaceFromIntent(data);
                LatLng latLng = place.getLatLng();
                Log.v("latitude:",""+ latLng.latitude);
                Log.v("longitude:",""+ latLng.longitude);

                // The chained assignment sets both coordinate pairs, so getCurrentLocation's 0.0
                // test will no longer replace the search centre.
                latitude_nearby = latitude= latLng.latitude;
                longitude_nearby = longitude = latLng.longitude;
                System.out.println(" dfkjsdkfjkls "+latitude);

                nearbyDeals nearbyDeals = new nearbyDeals(latitude, longitude);
                nearbyDeals.execute();

                txtPlace.setText(place.getName());

                // destination_dialog_popup is the only code in this class that launches
                // PLACES_REQUEST, and it assigns destination_dialog first, so the field is set
                // here.
                destination_dialog.dismiss();



            }  else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * Lists the sort options with single-choice checkboxes. The static lastChecked_sort holds the
     * one CheckBox currently ticked across rows, so ticking another row first unticks and hides
     * the previous box. sort_chosen carries the choice to nearbyDeals.
     */
    public class RecycleSortAdapter extends RecyclerView.Adapter<RecycleSortAdapter.RecycleSortViewHolder> {
        Context context;
        ArrayList<Sorting_Filter> sorting_filters;

        public RecycleSortAdapter(Context c, ArrayList<Sorting_Filter> sf){
            context = c;
            sorting_filters = sf;
        }

        @Override
        public RecycleSortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_filter_item, parent, false);
            return new RecycleSortViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecycleSortViewHolder holder, int position) {
            final Sorting_Filter sorting_filter = sorting_filters.get(position);

            // The tag stores the row position on the CheckBox so the click handlers can read it
            // back as lastCheckedPos_sort.
            holder.checkBox.setTag(position);
            // Restores an earlier choice. The row whose id equals sort_chosen is ticked and
            // becomes lastChecked_sort, and the box recorded before it is unticked and hidden,
            // even if it belongs to an earlier dialog.
            if(sorting_filter.getSorting_id().equals(sort_chosen)){//restore the last chosen option
                System.out.println(" sort last time "+sort_chosen);
                holder.checkBox.setChecked(true);
                holder.checkBox.setTag(position);
                CheckBox checkBox = holder.checkBox;

                int clickedPos = ((Integer) checkBox.getTag()).intValue();
                if (checkBox.isChecked())
                {
                    if (lastChecked_sort != null)
                    {
                        lastChecked_sort.setChecked(false);
                        lastChecked_sort.setVisibility(View.GONE);
                    }

                    lastChecked_sort= checkBox;
                    lastCheckedPos_sort = clickedPos;
                    sort_chosen = sorting_filter.getSorting_id();
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                else
                {
                    selectedSort_sort = null;
                    lastChecked_sort = null;
                }

            } else {//just new with no data
                System.out.println(" sort new "+sort_chosen);
            }

            holder.checkBox.setTag(position);
            // For a direct tap on the box, Android has already toggled it, so isChecked() gives
            // the new state. Ticking makes this the only ticked box; unticking clears sort_chosen
            // and hides the box.
            holder.checkBox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;

                    int clickedPos = Integer.valueOf(((Integer) checkBox.getTag()).intValue());
                    if (checkBox.isChecked())
                    {
                        if (lastChecked_sort != null)
                        {
                            lastChecked_sort.setChecked(false);
                            lastChecked_sort.setVisibility(View.GONE);
                        }

                        lastChecked_sort= checkBox;
                        lastCheckedPos_sort = clickedPos;
                        sort_chosen = sorting_filter.getSorting_id();
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        selectedSort_sort = null;
                        lastChecked_sort = null;
                        sort_chosen = "";
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    }
                }
            });

            holder.filterNextTextView.setText(sorting_filter.getSorting_name());

            // A tap elsewhere on the row toggles the box by hand, then applies the same
            // single-choice rule. For example, with "lp" ticked, tapping the "hp" row ticks it,
            // unticks and hides the "lp" box and sets sort_chosen to "hp". Tapping "hp" again
            // unticks it and sets sort_chosen to "".
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if(holder.checkBox.isChecked()){
                        holder.checkBox.setChecked(false);
                        lastChecked_sort = null;
                        selectedSort_sort = null;
                        sort_chosen = "";
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    }else{
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }

                    CheckBox checkBox = holder.checkBox;

                    int clickedPos = Integer.valueOf(((Integer) checkBox.getTag()).intValue());
                    if (checkBox.isChecked())
                    {
                        if (lastChecked_sort != null)
                        {
                            lastChecked_sort.setChecked(false);
                            lastChecked_sort.setVisibility(View.GONE);
                        }

                        lastChecked_sort= checkBox;
                        lastCheckedPos_sort = clickedPos;
                        sort_chosen = sorting_filter.getSorting_id();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return sorting_filters.size();
        }

        class RecycleSortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView filterNextTextView;
            CheckBox checkBox;
            private ItemClickListener itemClickListener;

            public RecycleSortViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                // The box starts invisible and becomes visible only when ticked, so visibility
                // shows the choice.
                checkBox.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(this);

            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                // The position is passed along, but each listener set in onBindViewHolder already
                // holds its own row's model.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }


    /**
     * Lists a sub category's attributes. A row with values opens SubAttributeAdapter in the same
     * RecyclerView and shows the back arrow. A row without values is only marked, by showing its
     * checkbox.
     */
    public class MainAttributeAdapter extends RecyclerView.Adapter<MainAttributeAdapter.MainAttributeViewHolder> {
        Context context;
        ArrayList<Model_Main_Attribute> model_main_attributes;

        public MainAttributeAdapter(Context c, ArrayList<Model_Main_Attribute> ma){
            context = c;
            model_main_attributes = ma;
        }

        @Override
        public MainAttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_filter_item, parent, false);
            return new MainAttributeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MainAttributeViewHolder holder, final int position) {
            final Model_Main_Attribute model_main_attribute = model_main_attributes.get(position);

            holder.filterNextTextView.setText(model_main_attribute.getName());


            // The tick shows only on the row whose id equals main_attribute_id. The box is always
            // checked (the holder sets that), so visibility alone marks the choice.
            if(!main_attribute_id.equals(model_main_attribute.getId_attribute())){
                holder.checkBox.setVisibility(View.GONE);
            }else{
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // main_attribute_id is written before opening the values. After returning with
                    // the back arrow, the rebuilt list then shows this row as chosen.
                    main_attribute_id = model_main_attribute.getId_attribute();

                    if(model_main_attribute.getModel_sub_attributes().size()>0){
                        // The reset link is hidden while values are shown, and the back handler
                        // decides again from sort_chosen and nearby_chosen.
                        btnReset_filter.setVisibility(View.GONE);
                        backBtn_img_filter.setVisibility(View.VISIBLE);
                        rv_filter.setLayoutManager(new LinearLayoutManager(context));
                        rv_filter.setAdapter(new SubAttributeAdapter(context, model_main_attribute.getModel_sub_attributes()));
                    }else{
                        main_attribute_id = model_main_attribute.getId_attribute();
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_main_attributes.size();
        }

        class MainAttributeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView filterNextTextView;
            CheckBox checkBox;
            private ItemClickListener itemClickListener;

            public MainAttributeViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                // The box is pre-checked and hidden, and onBindViewHolder only changes its
                // visibility.
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(true);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Single-choice list of attribute values. It follows the same pattern as RecycleSortAdapter
     * but tracks lastChecked_sub_attribute and writes the chosen id_value into sub_attribute_id,
     * which nearbyDeals sends as "&f=a&v=" followed by the id.
     */
    public class SubAttributeAdapter extends RecyclerView.Adapter<SubAttributeAdapter.SubAttributeViewHolder> {
        Context context;
        ArrayList<Model_Sub_Attribute> model_sub_attributes;

        public SubAttributeAdapter(Context c, ArrayList<Model_Sub_Attribute> sa){
            context = c;
            model_sub_attributes = sa;
        }

        @Override
        public SubAttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_filter_item, parent, false);
            return new SubAttributeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final SubAttributeViewHolder holder, int position) {
            final Model_Sub_Attribute model_sub_attribute = model_sub_attributes.get(position);

            holder.checkBox.setTag(position);
            // Reopening a values list ticks the row matching sub_attribute_id and records it as
            // the single ticked box, unticking and hiding the one recorded before.
            if(model_sub_attribute.getId_value().equals(sub_attribute_id)){//restore the last chosen option
                System.out.println(" sub_attribute last time "+sub_attribute_id);
                holder.checkBox.setChecked(true);
                holder.checkBox.setTag(position);
                CheckBox checkBox = holder.checkBox;

                int clickedPos = ((Integer) checkBox.getTag()).intValue();
                if (checkBox.isChecked())
                {
                    if (lastChecked_sub_attribute != null)
                    {
                        lastChecked_sub_attribute.setChecked(false);
                        lastChecked_sub_attribute.setVisibility(View.GONE);
                    }

                    lastChecked_sub_attribute= checkBox;
                    lastCheckedPos_sub_attribute = clickedPos;
                    sub_attribute_id = model_sub_attribute.getId_value();
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                else
                {
                    selectedSort_sub_attribute = null;
                    lastChecked_sub_attribute = null;
                }

            } else {//just new with no data
                System.out.println(" sub_attribute new "+sub_attribute_id);
            }

            holder.checkBox.setTag(position);
            // A direct tap on the box reads its new state. Ticking makes it the only ticked value;
            // unticking clears sub_attribute_id, which removes the value filter on the next fetch.
            holder.checkBox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;

                    int clickedPos = Integer.valueOf(((Integer) checkBox.getTag()).intValue());
                    if (checkBox.isChecked())
                    {
                        if (lastChecked_sub_attribute != null)
                        {
                            lastChecked_sub_attribute.setChecked(false);
                            lastChecked_sub_attribute.setVisibility(View.GONE);
                        }

                        lastChecked_sub_attribute= checkBox;
                        lastCheckedPos_sub_attribute = clickedPos;
                        sub_attribute_id = model_sub_attribute.getId_value();
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        selectedSort_sub_attribute = null;
                        lastChecked_sub_attribute = null;
                        sub_attribute_id = "";
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    }
                }
            });

            holder.filterNextTextView.setText(model_sub_attribute.getName());

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // A tap on the row toggles the box by hand. For example, tapping an unticked
                    // value ticks it, hides the previously ticked value's box and stores this
                    // id_value.
                    if(holder.checkBox.isChecked()){
                        holder.checkBox.setChecked(false);
                        lastChecked_sub_attribute = null;
                        selectedSort_sub_attribute = null;
                        sub_attribute_id = "";
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    }else{
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }

                    CheckBox checkBox = holder.checkBox;

                    int clickedPos = Integer.valueOf(((Integer) checkBox.getTag()).intValue());
                    if (checkBox.isChecked())
                    {
                        if (lastChecked_sub_attribute != null)
                        {
                            lastChecked_sub_attribute.setChecked(false);
                            lastChecked_sub_attribute.setVisibility(View.GONE);
                        }

                        lastChecked_sub_attribute= checkBox;
                        lastCheckedPos_sub_attribute = clickedPos;
                        sub_attribute_id = model_sub_attribute.getId_value();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_sub_attributes.size();
        }

        class SubAttributeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView filterNextTextView;
            CheckBox checkBox;
            private ItemClickListener itemClickListener;

            public SubAttributeViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                checkBox.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }


    /**
     * Lists sub categories. Choosing one stores its id, closes category_dialog and reloads deals.
     * The pre-ticked checkbox is shown only on the row matching sub_category_id.
     */
    public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {
        Context context;
        ArrayList<Model_Sub_Category> model_sub_categories;

        public SubCategoryAdapter(Context c, ArrayList<Model_Sub_Category> sc){
            context = c;
            model_sub_categories = sc;
        }

        @Override
        public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_filter_item, parent, false);
            return new SubCategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final SubCategoryViewHolder holder, int position) {
            final Model_Sub_Category model_sub_category = model_sub_categories.get(position);

            holder.filterNextTextView.setText(model_sub_category.getName());

            if(!sub_category_id.equals(model_sub_category.getId_category())){
                holder.checkBox.setVisibility(View.GONE);
            }else{
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // The dialog closes before the reload starts, so the progress dialog from
                    // nearbyDeals appears over the deals screen.
                    sub_category_id = model_sub_category.getId_category();
                    category_dialog.dismiss();

                    nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
                    nearbyDeals.execute();
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_sub_categories.size();
        }

        class SubCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView filterNextTextView;
            CheckBox checkBox;
            private ItemClickListener itemClickListener;

            public SubCategoryViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(true);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Lists main categories in the same way as SubCategoryAdapter: a tap stores main_category_id,
     * closes category_dialog and reloads deals, and the tick marks the current id.
     */
    public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MainCategoryViewHolder> {
        Context context;
        ArrayList<Model_Main_Category> model_main_categories;

        public MainCategoryAdapter(Context c, ArrayList<Model_Main_Category> mc){
            context = c;
            model_main_categories = mc;
        }

        @Override
        public MainCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_filter_item, parent, false);
            return new MainCategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MainCategoryViewHolder holder, int position) {
            final Model_Main_Category model_main_category = model_main_categories.get(position);

            holder.filterNextTextView.setText(model_main_category.getName());

            if(!main_category_id.equals(model_main_category.getId_category())){
                holder.checkBox.setVisibility(View.GONE);
            }else{
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    main_category_id = model_main_category.getId_category();
                    category_dialog.dismiss();

                    nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
                    nearbyDeals.execute();
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_main_categories.size();
        }

        class MainCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView filterNextTextView;
            CheckBox checkBox;
            private ItemClickListener itemClickListener;

            public MainCategoryViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(true);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Downloads the category tree and parses it into Model_Main_Category nodes. The login status
     * selects both the request and the preference file used as cache. The cached JSON is read
     * before the request, so a failed request still parses the last saved copy.
     */
    public class getCategory extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        /**
         * Stays null when no JSON is available at all, which leaves model_main_categories
         * unchanged in onPostExecute.
         */
        ArrayList<Model_Main_Category> fetched_categories = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... strings) {

            //create url for get category
            SharedPreferences sp = getSharedPreferences("LoginPreferences", Activity.MODE_PRIVATE);
            // The stored aKey defaults to the text "null"; only the signed-in request sends it.
            String appversion = sp.getString("aKey", "null");

            //current date
            Calendar calendar = Calendar.getInstance();
            // Uses a fixed US locale so the digits stay ASCII. The kk pattern counts hours 1 to
            // 24, so half past midnight formats as 24:30.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String strDate = sdf.format(calendar.getTime());

            String URL = "";
            String dealscategoryjson = "";

            if (status.equals("1")) {
                //signed in user get category URL link
                URL = "https://app-backend.example/ios/checkverify.php?aKey=" + appversion+"&platform=travel";
                // Spaces are replaced with %20 so a stored key containing spaces still forms a
                // valid URL.
                URL = URL.replace(" ", "%20");
                sp = getSharedPreferences("DealsCategorySignedIn", Activity.MODE_PRIVATE);
                dealscategoryjson = sp.getString("dealscategoryjson", "");
            } else {
                //not sign in user get category URL link
                URL = "http://app-backend.example/ios/checkverify.php?&platform=travel";
                URL = URL.replace(" ", "%20");

                sp = getSharedPreferences("DealsCategoryNotSignedIn", Activity.MODE_PRIVATE);
                dealscategoryjson = sp.getString("dealscategoryjson", "");
            }

            try {
                java.net.URL category_url = new URL(URL);
                HttpURLConnection conn = (HttpURLConnection) category_url.openConnection();

                conn.setRequestMethod("GET");

                // getResponseCode() sends the request. For a 4xx or 5xx status, getInputStream()
                // throws an IOException, which leads to the catch below.
                int responseCode=conn.getResponseCode();
                System.out.println("\nSending 'GET' request for categories");
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                // A successful download replaces the cached JSON loaded above, and the response is
                // saved below as the new cache.
                dealscategoryjson = response.toString();

                // The raw response is stored with the save time under the preference file for the
                // current login state; the signed-in copy also records the aKey it was fetched
                // with.
                if(status.equals("1")){
                    //save json in preferences
                    SharedPreferences prefs = getSharedPreferences("DealsCategorySignedIn", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("dealscategoryjson", response.toString());
                    editor.putString("saved_akey", appversion);
                    editor.putString("datesave", strDate);
                    editor.apply();
                }else{
                    SharedPreferences prefs = getSharedPreferences("DealsCategoryNotSignedIn", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("dealscategoryjson", response.toString());
                    editor.putString("datesave", strDate);
                    editor.apply();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                // On any I/O failure the cached JSON loaded above is kept for parsing, and
                // no_connection makes onPostExecute show the alert.
                no_connection = true;
            }

            // Expects a main_category array whose entries have id_category and name and may have
            // sub_category. Each sub category may have attribute, and each attribute must have
            // attribute_value. A JSONException stops parsing where it happens but keeps the
            // categories already added, because fetched_categories is created before the loop.
            if (!dealscategoryjson.equals("")) {
                try {
                    JSONObject jsonRootCategory = new JSONObject(dealscategoryjson);
                    JSONArray main_category = jsonRootCategory.getJSONArray("main_category");

                    fetched_categories = new ArrayList<>();

                    for (int j = 0; j < main_category.length(); j++) {
                        JSONObject record_main_category = main_category.getJSONObject(j);

                        String id_category = record_main_category.getString("id_category");
                        String name = record_main_category.getString("name");

                        System.out.println( " nameee "+name);
                        // Each parent gets a new child list, so no list object is shared between
                        // nodes.
                        ArrayList<Model_Sub_Category> model_sub_categories_temp = new ArrayList<>();
                        model_sub_categories_temp.clear();
                        if(record_main_category.has("sub_category")){
                            JSONArray sub_category = record_main_category.getJSONArray("sub_category");

                            String id_category_sub = ""; String name_sub = "";
                            for (int k = 0; k < sub_category.length(); k++) {
                                JSONObject record_sub_category = sub_category.getJSONObject(k);

                                //get id_category and name in sub_category
                                id_category_sub = record_sub_category.getString("id_category");
                                name_sub = record_sub_category.getString("name");

                                ArrayList<Model_Main_Attribute> model_main_attributes_temp = new ArrayList<>();
                                model_main_attributes_temp.clear();
                                if(record_sub_category.has("attribute")) {
                                    JSONArray attribute_array = record_sub_category.getJSONArray("attribute");
                                    for (int l = 0; l < attribute_array.length(); l++) {
                                        JSONObject attribute_item = attribute_array.getJSONObject(l);

                                        String id_attribute = attribute_item.getString("id_attribute");
                                        String name_attri = attribute_item.getString("name");

                                        JSONArray attribute_value = attribute_item.getJSONArray("attribute_value");
                                        ArrayList<Model_Sub_Attribute> model_sub_attributes_temp = new ArrayList<>();
                                        model_sub_attributes_temp.clear();
                                        for (int m = 0; m < attribute_value.length(); m++) {
                                            JSONObject attri_value_item = attribute_value.getJSONObject(m);

                                            String id_value = attri_value_item.getString("id_value");
                                            String name_subattri = attri_value_item.getString("name");

                                            Model_Sub_Attribute model_sub_attribute = new Model_Sub_Attribute();
                                            model_sub_attribute.setName(name_subattri);
                                            model_sub_attribute.setId_value(id_value);
                                            model_sub_attribute.setType("attribute_value");
                                            model_sub_attributes_temp.add(model_sub_attribute);
                                        }

                                        Model_Main_Attribute model_main_attribute = new Model_Main_Attribute();
                                        model_main_attribute.setId_attribute(id_attribute);
                                        model_main_attribute.setName(name_attri);
                                        model_main_attribute.setType("main_attribute");
                                        model_main_attribute.setModel_sub_attributes(model_sub_attributes_temp);
                                        model_main_attributes_temp.add(model_main_attribute);
                                    }
                                }

                                Model_Sub_Category model_sub_category = new Model_Sub_Category();
                                model_sub_category.setId_category(id_category_sub);
                                model_sub_category.setName(name_sub);
                                model_sub_category.setType("sub_category");
                                model_sub_category.setModel_main_attributes(model_main_attributes_temp);
                                model_sub_categories_temp.add(model_sub_category);
                            }
                        }

                        Model_Main_Category model_main_category = new Model_Main_Category();
                        model_main_category.setId_category(id_category);
                        model_main_category.setName(name);
                        model_main_category.setType("main_category");
                        model_main_category.setModel_sub_categories(model_sub_categories_temp);
                        fetched_categories.add(model_main_category);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Replaces the shared list in place on the UI thread, so adapters already holding it
            // see the new tree. With no_connection the alert appears and the strip is not rebuilt,
            // even though a cached tree may have been loaded into the list.
            if (fetched_categories != null) {
                model_main_categories.clear();
                model_main_categories.addAll(fetched_categories);
            }

            if (no_connection) {
                connection_alert();
            } else {
                // A new adapter is built over the refreshed list, and it picks new random chip
                // colours.
                rv_category.setAdapter(new MainCatTopAdapter(NearbyDeals_Activity.this,model_main_categories));
                rv_category.setLayoutManager(new LinearLayoutManager(NearbyDeals_Activity.this, LinearLayoutManager.HORIZONTAL, false));

            }
        }


    }

    /**
     * Node of the tree built by getCategory: main category, then sub categories, then attributes,
     * then attribute values. Each node starts with an empty child list, so a node without children
     * in the JSON has size 0 rather than null.
     */
    public class Model_Main_Category{
        String id_category, name, type;
        ArrayList<Model_Sub_Category> model_sub_categories = new ArrayList<>();

        public String getId_category() {
            return id_category;
        }

        public void setId_category(String id_category) {
            this.id_category = id_category;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<Model_Sub_Category> getModel_sub_categories() {
            return model_sub_categories;
        }

        public void setModel_sub_categories(ArrayList<Model_Sub_Category> model_sub_categories) {
            this.model_sub_categories = model_sub_categories;
        }
    }

    /**
     * Middle level of the tree. Its attribute list feeds MainAttributeAdapter when this sub
     * category is the current one.
     */
    public class Model_Sub_Category{
        String id_category, name, type;
        ArrayList<Model_Main_Attribute> model_main_attributes = new ArrayList<>();

        public String getId_category() {
            return id_category;
        }

        public void setId_category(String id_category) {
            this.id_category = id_category;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<Model_Main_Attribute> getModel_main_attributes() {
            return model_main_attributes;
        }

        public void setModel_main_attributes(ArrayList<Model_Main_Attribute> model_main_attributes) {
            this.model_main_attributes = model_main_attributes;
        }
    }

    /**
     * Attribute node. A non-empty value list makes its row open SubAttributeAdapter instead of
     * only showing a tick.
     */
    public class Model_Main_Attribute{
        String id_attribute, name, type;
        ArrayList<Model_Sub_Attribute> model_sub_attributes = new ArrayList<>();

        public String getId_attribute() {
            return id_attribute;
        }

        public void setId_attribute(String id_attribute) {
            this.id_attribute = id_attribute;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<Model_Sub_Attribute> getModel_sub_attributes() {
            return model_sub_attributes;
        }

        public void setModel_sub_attributes(ArrayList<Model_Sub_Attribute> model_sub_attributes) {
            this.model_sub_attributes = model_sub_attributes;
        }
    }

    /**
     * Leaf of the tree. id_value is the id sent as the attribute filter.
     */
    public class Model_Sub_Attribute{
        String id_value, name, type;

        public String getId_value() {
            return id_value;
        }

        public void setId_value(String id_value) {
            this.id_value = id_value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Horizontal strip of main categories, each chip with a random background colour. Tapping a
     * chip sets main_category_id, reloads deals and reloads the categories, and that rebuilds the
     * adapter with new colours.
     */
    public class MainCatTopAdapter extends RecyclerView.Adapter<MainCatTopAdapter.MainCatTopViewHolder>{

        Context context;
        ArrayList<Model_Main_Category> model_main_categories;

        public MainCatTopAdapter(Context c, ArrayList<Model_Main_Category> mc){
            context = c;
            model_main_categories = mc;
            // Stable ids equal the position. getItemViewType also returns the position, so every
            // row has its own view type, holders are never shared between positions, and each chip
            // keeps the colour chosen when its holder was created.
            setHasStableIds(true);
        }

        @Override
        public MainCatTopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_category_top, parent, false);
            return new MainCatTopViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MainCatTopViewHolder holder, int position) {
            final Model_Main_Category model_main_category = model_main_categories.get(position);

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // The strip sets only the main category. sub_category_id keeps its earlier
                    // value and is still sent by nearbyDeals.
                    main_category_id = model_main_category.getId_category();

                    nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
                    nearbyDeals.execute();

                    getCategory getCategory = new getCategory();
                    getCategory.execute();
                }
            });

            holder.txtItem.setText(model_main_category.getName());

            //color
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
            // holder.colour was fixed in the holder constructor, so rebinding the same holder
            // keeps its colour.
            gd.setColor(Color.parseColor(holder.colour));
            holder.main_layout.setBackgroundDrawable(gd);
            System.out.println("vhkjhksdf "+model_main_category.getName()+" "+holder.colour);
        }

        @Override
        public int getItemCount() {
            return model_main_categories.size();
        }

        @Override
        public long getItemId(int position) {
            // has stable IDs property is set
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class MainCatTopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ItemClickListener itemClickListener;
            String colour;
            TextView txtItem;
            LinearLayout main_layout;
            ImageView imgchosen;
            public MainCatTopViewHolder(View itemView) {
                super(itemView);
                txtItem = (TextView)itemView.findViewById(R.id.txtItem);
                main_layout = (LinearLayout)itemView.findViewById(R.id.main_layout);
                imgchosen = (ImageView)itemView.findViewById(R.id.imgchosen);

                imgchosen.setVisibility(View.GONE);

                //color
                final ArrayList<String> colors = new ArrayList<>();
                colors.add("#957DAD");
                colors.add("#D291BC");
                colors.add("#93CBD3");
                colors.add("#7B576E");
                colors.add("#E96994");
                colors.add("#6BAABB");
                colors.add("#7CC5D9");
                colors.add("#A1DE93");
                colors.add("#70A1D7");
                colors.add("#60D8B6");
                colors.add("#838ED9");
                colors.add("#5CB8A5");
                colors.add("#B74555");
                colors.add("#BD92AF");
                colors.add("#89C893");
                colors.add("#52B0C5");
                colors.add("#709E91");
                colors.add("#05879E");
                colors.add("#3696C6");
                colors.add("#3AA8C2");

                //randomize color
                int min = 0;
                int max = colors.size();

                Random r = new Random();
                // nextInt(20 - 0) + 0 returns 0 to 19, one index into the 20 colours listed above.
                int i1 = r.nextInt(max - min) + min;

                colour = colors.get(i1);


                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic){
                itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Reverse-geocodes a coordinate with the Google Geocoding web service. When type_use is
     * "to_view", it shows the locality name in txtPlace. The raw response is also cached in
     * Place_JSONsp together with the coordinate it belongs to.
     */
    public class GetLocality extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        double lat;
        double lng;
        String locality_name = "";
        String error_message, placejson = "";
        String filter_more;
        int product_count;
        String search_by;
        String type_use;

        public GetLocality(double latitude, double longitude, String purpose_use) {
            lat = latitude;
            lng = longitude;
            type_use = purpose_use;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // createProgressDialog already calls show() once; showing it again here leaves it
            // visible.
            pd = createProgressDialog(NearbyDeals_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The coordinate uses Java's default double-to-string form, so (3.139, 101.6869)
            // becomes latlng=3.139,101.6869.
            String URL_PLACE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&key=" + getResources().getString(R.string.google_maps_api_key);
            System.out.print(URL_PLACE);

            try {
                URL obj = new URL(URL_PLACE);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + URL_PLACE);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());

                placejson = response.toString();

                SharedPreferences prefs = getSharedPreferences("Place_JSONsp", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lat", lat + "");
                editor.putString("lng", lng + "");
                editor.putString("placejson", placejson);
                editor.apply();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            // Scans every result and every address component, and the last component typed
            // "locality" wins. locality_name stays "" when there is none, and an "error_message"
            // key in the response skips the scan.
            if (!placejson.equals("")) {
                try {
                    JSONObject jsonRoot = new JSONObject(placejson);
                    if (jsonRoot.has("error_message")) {
                        error_message = jsonRoot.getString("error_message");
                    } else {
                        error_message = "none";
                        JSONArray results = jsonRoot.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject record = results.getJSONObject(i);

                            if (record.has("address_components")) {
                                JSONArray address_components = record.getJSONArray("address_components");

                                for (int j = 0; j < address_components.length(); j++) {
                                    JSONObject record_address_components = address_components.getJSONObject(j);

                                    JSONArray types = record_address_components.getJSONArray("types");
                                    for (int k = 0; k < types.length(); k++) {
                                        String address_component_record = types.get(k).toString();

                                        if (address_component_record.equals("locality")) {
                                            locality_name = record_address_components.getString("long_name");

                                        }
                                    }
                                }


                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            if (no_connection) {
                connection_alert();
            } else {
                // A zero latitude is reported with a toast as missing input. Otherwise only the
                // "to_view" purpose updates the label, and it does so even when locality_name is
                // empty.
                if (lat != 0) {
                    if(type_use.equals("to_view")){
                        txtPlace.setText(locality_name);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Couldn't fetch latitude and longitude", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Makes a non-cancelable dialog with a transparent window and the custom progressdialog
     * layout. show() runs before setContentView, so the dialog's own creation happens first and
     * the custom layout set afterwards is the one that stays. A BadTokenException, thrown when the
     * activity window cannot host the dialog, is caught so the caller still gets a dialog object.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }



    /**
     * Fetches deals around (latitude, longitude) using the current selection fields. It parses
     * them into Model_Product objects and attaches them to rv_deals in the current layout mode,
     * showing the empty-state layout when the list is empty.
     */
    public class nearbyDeals extends AsyncTask<String, String, String> {
        int product_count;
        ProgressDialog pd;
        double latitude, longitude;
        boolean no_connection = false;
        String response_received = "";
        ArrayList<Model_Product> fetched_products = null;

        public nearbyDeals(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(NearbyDeals_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences sp = getSharedPreferences("LoginPreferences", Activity.MODE_PRIVATE);
            String appversion = sp.getString("aKey", "");

            // A stored aKey that is the text "null" is sent as an empty value.
            appversion = appversion.equals("null") ? "" : appversion;

            Random random = new Random(System.currentTimeMillis());
            int position1 = 0 + random.nextInt(2);
            position1 = position1 +1;
            int position2 = 0 + random.nextInt(100);
            // position1 is 1 or 2 and position2 is 0 to 99, so sort falls between 100 and 299. For
            // example, nextInt(2) = 1 and nextInt(100) = 37 give 2*100 + 37 = 237, sent as ss=237.
            int sort = position1*100+position2;

            String url_deals = "https://app-backend.example/ios/neardeals.php?ss=" + sort +
                    "&lt="+latitude+"&lng="+longitude+"&aKey=" + appversion+"&platform=travel";

            if(!main_category_id.equals("")){
                url_deals += "&main_cat="+ main_category_id;
            }

            if(!sub_category_id.equals("")){
                url_deals += "&sub_cat="+ sub_category_id;
            }

            // The sort form depends on whether a main category is set. With none, sort "lp" adds
            // "&f=lp"; with a main category it adds "&f=a&s=lp".
            if(!sort_chosen.equals("")){
                if(main_category_id.equals("")){
                    url_deals += "&f="+ sort_chosen;
                }else{
                    url_deals += "&f=a&s="+ sort_chosen;
                }

            }

            if(!nearby_chosen.equals("")){
                url_deals += "&r="+ nearby_chosen;
            }

            // An attribute value adds its own "&f=a&v=" pair, so the URL can carry two f
            // parameters when a sort is also chosen.
            if(!sub_attribute_id.equals("")){
                url_deals += "&f=a&v="+ sub_attribute_id;
            }

            try {
                URL obj = new URL(url_deals);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request for nearby deals");
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("kgkgkdgd + " + response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            // An empty response, for example after an I/O failure, skips parsing and leaves
            // fetched_products null, so the list on screen is kept.
            if (!response_received.equals("")) {
                try {
                    JSONObject jsonRoot = new JSONObject(response_received);
                    JSONArray jsonArray = jsonRoot.getJSONArray("near");

                    fetched_products = new ArrayList<>();
                    product_count = jsonArray.length();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject record = jsonArray.getJSONObject(i);

                        Model_Product model_product = new Model_Product();

                        //get data from JSON
                        String name = record.getString("name");
                        double original_price = record.getDouble("original_price");
                        double after_discount = record.getDouble("after_discount");
                        String dis_amount = record.getString("dis_amount");
                        String save = record.getString("save");
                        String img_path = record.getString("img_path");

                        // Paths without "jpg" are completed with a size suffix. A path containing
                        // "storage" gets "l.jpg" added and any other gets "large_default.jpg", so
                        // "img/p/1/" becomes "img/p/1/large_default.jpg".
                        if(!img_path.contains("jpg")){
                            if(img_path.contains("storage")){
                                img_path += "l.jpg";
                            }else{
                                img_path += "large_default.jpg";
                            }
                        }

                        // Html.fromHtml turns the HTML short description into plain text by
                        // dropping tags and decoding entities.
                        String desc_short = Html.fromHtml(record.getString("desc_short")).toString();
                        int nobought = record.getInt("nobought");
                        String id_product = record.getString("id_product");
                        int new_product = record.getInt("new");
                        String is_virtual = record.getString("is_virtual");
                        int freebies = record.getInt("freebies");
                        String reduc_type = record.getString("reduc_type");

                        // Each record must carry a company object with a city; a missing one
                        // raises JSONException and ends parsing with the products read so far.
                        JSONObject jsonObject_company = record.getJSONObject("company");
                        String city = jsonObject_company.getString("city");

                        double saveDouble, dis_amount_double;

                        // "none", "null" and "" all mean zero. Any other value is trimmed and
                        // parsed, so " 12.50 " becomes 12.5.
                        if(save.equals("none")||(save.equals("null")||save.equals(""))){
                            saveDouble = 0;
                        }else{
                            save = save.trim();
                            saveDouble = Double.valueOf(save);
                        }

                        if(dis_amount.equals("none")||(dis_amount.equals("null")||dis_amount.equals(""))){
                            dis_amount_double = 0;
                        }else{
                            dis_amount = dis_amount.trim();
                            dis_amount_double = Double.valueOf(dis_amount);
                        }

                        int is_virtual_int;

                        // is_virtual arrives as a string holding an integer, so "1" becomes 1.
                        is_virtual_int = Integer.parseInt(is_virtual);

                        model_product.setName(name);
                        model_product.setOriginal_price(original_price);
                        model_product.setAfter_discount(after_discount);
                        model_product.setDis_amount(dis_amount_double);
                        model_product.setSave(saveDouble);
                        model_product.setImg_path(img_path);
                        model_product.setNobought(nobought);
                        model_product.setDesc_short(desc_short);
                        model_product.setId_product(id_product);
                        model_product.setNew_product(new_product);
                        model_product.setIs_virtual(is_virtual_int);
                        model_product.setFreebies(freebies);
                        model_product.setReduc_type(reduc_type);
                        model_product.setCity(city);

                        fetched_products.add(model_product);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            // Replaces the shared list in place only when parsing produced a list. A JSONException
            // partway through still replaces it with the products read before the error.
            if (fetched_products != null) {
                model_products.clear();
                model_products.addAll(fetched_products);
            }

            if (no_connection) {
                connection_alert();
            } else {

                if (gridlayout) { //true for 2 column layout for grid, false for Single Column layout for List
                    rv_deals.setAdapter(new Nearby_Adapter(NearbyDeals_Activity.this, model_products));
                    rv_deals.setLayoutManager(new GridLayoutManager(NearbyDeals_Activity.this, 2));

                } else {
                    rv_deals.setAdapter(new Nearby_Linear_Adapter(NearbyDeals_Activity.this, model_products));
                    rv_deals.setLayoutManager(new LinearLayoutManager(NearbyDeals_Activity.this));
                }

                // An empty result swaps the listing for the "No deals available" layout; a
                // non-empty one restores the listing.
                if (model_products.size() == 0) {
                    txtMessage.setText("No deals available");
                    no_item_layout.setVisibility(View.VISIBLE);
                    listing_layout.setVisibility(View.GONE);
                } else {
                    no_item_layout.setVisibility(View.GONE);
                    listing_layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shared alert shown by the tasks whenever their request raised an IOException.
     */
    public void connection_alert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                NearbyDeals_Activity.this);

        alertDialogBuilder.setTitle("No Internet Connection");
        alertDialogBuilder
                .setMessage("You need to have mobile data or Wifi to access this");
        alertDialogBuilder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only menuRight is handled, and it toggles the right-hand drawer. Any other item goes to
        // the superclass.
        int id = item.getItemId();
        int menuRight = R.id.menuRight;

        if (id == menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A connection to Google APIs could not be established
        Log.e("WebView_Booking", "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
        // A failed connection to Google APIs closes the screen after the toast.
        finish();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Connect the client.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Disconnecting the client invalidates it.
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs the lookup once the client is connected. Before that, getCurrentLocation returns
        // without reading a location.
        getCurrentLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_REQUEST) {
            // Only the first result is checked. Coarse is listed first in the request, so index 0
            // is the coarse permission. On grant, getCurrentLocation runs again and now reaches
            // the location read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                Toast.makeText(NearbyDeals_Activity.this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the device position once permission and the Google API connection are in place. The
     * fused location's last fix updates latitude and longitude. It also starts a deals fetch, but
     * only while no search centre is set, and a null last fix falls back to getLocation.
     */
    private void getCurrentLocation(){

        // Permission is requested only when neither fine nor coarse location is granted, so
        // holding either one is enough to continue.
        if(ActivityCompat.checkSelfPermission(NearbyDeals_Activity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NearbyDeals_Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(NearbyDeals_Activity.this, permissions, LOCATION_REQUEST);
        }else if(googleApiClient.isConnected()){
            Location last_location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if(last_location==null){
                Toast.makeText(this, "Not able to fetch location", Toast.LENGTH_SHORT).show();
                System.out.println("Not able to fetch location");

                // With no fused fix available, the GPS provider's last known location is tried
                // instead.
                getLocation();
            }else{
                System.out.println("Location co-ord are "+last_location.getLatitude()+","+last_location.getLongitude());

                longitude = last_location.getLongitude();
                latitude = last_location.getLatitude();

                // Only the first fix sets the search centre and starts a fetch. Later calls update
                // only the device position, so a caller-supplied or picked location is kept.
                if(latitude_nearby == 0.0){
                    longitude_nearby = last_location.getLongitude();
                    latitude_nearby = last_location.getLatitude();

                    nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
                    nearbyDeals.execute();
                }
            }
        }
    }

    /**
     * Fallback that reads only the GPS provider's last known location and uses it as in
     * getCurrentLocation. When GPS is off it opens the settings alert, and when the last location
     * is null it shows a toast.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(NearbyDeals_Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NearbyDeals_Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(NearbyDeals_Activity.this, permissions, LOCATION_REQUEST);
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (isGPSEnabled) {
                Location last_location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if(last_location!=null) {
                    longitude = last_location.getLongitude();
                    latitude = last_location.getLatitude();

                    // As in getCurrentLocation, the search centre is set and deals are fetched
                    // only while latitude_nearby is still 0.0.
                    if(latitude_nearby == 0.0){
                        longitude_nearby = last_location.getLongitude();
                        latitude_nearby = last_location.getLatitude();

                        nearbyDeals nearbyDeals = new nearbyDeals(latitude_nearby, longitude_nearby);
                        nearbyDeals.execute();
                    }

                    System.out.println("Location co-ord newwwwwwwwwwwwwwwwwwwww " + last_location.getLatitude() + "," + last_location.getLongitude());
                }else
                    Toast.makeText(this, "Not able to fetch location", Toast.LENGTH_SHORT).show();
            }else{
                // Ask user to enable GPS
                showSettingsAlert();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Connection was suspended", Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers to open the system location settings. Returning from there runs onResume but does not
     * retry the location read.
     */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NearbyDeals_Activity.this);

        alertDialog.setTitle("GPS settings");

        alertDialog.setMessage("Location can't be detected. GPS is not enabled. Do you want to go to settings menu?");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }});

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // The language is re-read on every resume. Views created after this point, such as dialogs
        // and newly bound rows, use the refreshed resources.
        language = sp.getString("language", "en");

        LocaleHelper.getLanguage(this);

        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        //check agent status
        if(status.equals("1")) {
            checkingAgentStatus();
        }

        DrawerItem drawerItem = new DrawerItem();
        // The drawer contents are rebuilt on each resume using the status read in onCreate.
        drawerItem.DrawerItem(NearbyDeals_Activity.this, rv_drawer, rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(status.equals("1")) {
            // Posted runnables carry message code 0, so this removes the pending agent check. It
            // requires checkingAgentStatus to have created the handler in onResume.
            handlerCheckAgent.removeMessages(0);
        }
    }

    @Override
    protected void onDestroy() {
        // The static fields would otherwise keep holding checkbox views of this destroyed
        // activity.
        lastChecked_sort = null;
        lastChecked_sub_attribute = null;
        lastChecked_nearby = null;
        super.onDestroy();
    }

    /**
     * Polls the agent check every 5000 ms for a signed-in user. The local status re-reads the
     * stored login state and shadows the field. Each call creates a new Handler, and onPause stops
     * only the one stored last.
     */
    private void checkingAgentStatus() {
        Login_Page_Activity_Travel lpa = new Login_Page_Activity_Travel();
        String status = lpa.getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable(){
                public void run(){

                    // Do something after 5s = 5000ms
                    if(status.equals("1")) {
                        SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_temp = sp.getString("agent", "");

                        // The check runs only when an agent value is stored and is neither empty
                        // nor the text "null".
                        if(!agent_temp.equals("")&&!agent_temp.equals("null")){
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(NearbyDeals_Activity.this);
                        }
                    }

                    // The runnable reposts itself after each run, so polling goes on until onPause
                    // removes it.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Probes a URL with a HEAD request, using time as both the connect and the read timeout in
     * milliseconds. The first "https" is replaced with "http" before connecting. Only status 200
     * returns true; any other status, such as 204 or 404, and any IOException return false.
     */
    public static boolean isAccessable(String url, int time) {
        url = url.replaceFirst("https", "http");

        int responseCode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(time);
            connection.setReadTimeout(time);
            connection.setRequestMethod("HEAD");
            responseCode = connection.getResponseCode();
        } catch (IOException exception) {
            return false;
        }
        return responseCode == 200;
    }

    /**
     * Static, so the ticked checkbox is remembered across adapters and dialog openings. The
     * adapters use it to untick the previous choice before marking a new one, and onDestroy clears
     * the references.
     */
    private static int lastCheckedPos_sort = 0;
    private static CheckBox lastChecked_sort = null;
    String selectedSort_sort;

    private static int lastCheckedPos_sub_attribute= 0;
    private static CheckBox lastChecked_sub_attribute= null;
    String selectedSort_sub_attribute;

    private static int lastCheckedPos_nearby = 0;
    private static CheckBox lastChecked_nearby = null;
    String selectedSort_nearby;

    /**
     * Sort option: the label shown in the list and the id stored in sort_chosen and sent by
     * nearbyDeals.
     */
    public class Sorting_Filter{
        String sorting_name, sorting_id;

        public String getSorting_name() {
            return sorting_name;
        }

        public void setSorting_name(String sorting_name) {
            this.sorting_name = sorting_name;
        }

        public String getSorting_id() {
            return sorting_id;
        }

        public void setSorting_id(String sorting_id) {
            this.sorting_id = sorting_id;
        }
    }

    /**
     * Distance option identified only by its name, for example "30".
     */
    public class Nearby_Filter{
        String nearby_name;

        public String getNearby_name() {
            return nearby_name;
        }

        public void setNearby_name(String nearby_name) {
            this.nearby_name = nearby_name;
        }
    }


    /**
     * Removes a product from the server-side wishlist, then reloads the wishlist ids and sets the
     * empty heart on the tapped image. The icon changes in onPostExecute whatever the reply held.
     */
    public class deleteWish extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String id_product, response_received;
        ImageView clicked_hearts;


        public deleteWish(String id_wish, ImageView hearts_click) {
            id_product = id_wish;
            clicked_hearts = hearts_click;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences sp = getSharedPreferences("LoginPreferences", Activity.MODE_PRIVATE);
            // A missing aKey defaults to null, which string concatenation writes into the URL as
            // the text "null".
            String appversion = sp.getString("aKey", null);

            String URL_deletewish = "https://app-backend.example/ios/wishlist.php?action=del&aKey=" + appversion + "&product=" + id_product;

            try {
                URL obj = new URL(URL_deletewish);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to delete wish " + id_product);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                response_received= response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Reloading the ids keeps wishlist_id in step, so rows bound later show the right
            // heart.
            wishData wishData = new wishData();
            wishData.execute();

            clicked_hearts.setImageResource(R.drawable.hearts_circle);
        }
    }

    /**
     * Adds a product to the server-side wishlist, then reloads the ids and sets the filled heart
     * on the tapped image.
     */
    public class addWish extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String id_product, response_received;
        ImageView clicked_hearts;


        public addWish(String id_wish, ImageView hearts_click) {
            id_product = id_wish;
            clicked_hearts = hearts_click;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences sp = getSharedPreferences("LoginPreferences", Activity.MODE_PRIVATE);
            String appversion = sp.getString("aKey", "null");

            String URL_wishes = "https://app-backend.example/ios/wishlist.php?action=add&aKey=" + appversion + "&product=" + id_product;

            try {
                URL obj = new URL(URL_wishes);
                // The wishlist URL is https, so openConnection returns an HttpsURLConnection and
                // the cast holds.
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to add wish " + id_product);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                response_received = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            wishData wishData = new wishData();
            wishData.execute();

            clicked_hearts.setImageResource(R.drawable.hearts_circle_red);
        }
    }

    /**
     * Loads the wishlist ids. The response is expected to be a JSON array of objects that each
     * carry id_product. A failed request leaves wishlist_id as it was, while a parse error partway
     * through keeps the ids read before it.
     */
    public class wishData extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        ArrayList<String> fetched_wishlist = null;
        String response_received = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike addWish and deleteWish, this task shows a progress dialog while it runs.
            pd = createProgressDialog(NearbyDeals_Activity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences sp = getSharedPreferences("LoginPreferences", Activity.MODE_PRIVATE);
            String appversion = sp.getString("aKey", "null");

            String url_wishlist = "https://app-backend.example/ios/wishlist.php?action=list&aKey=" + appversion;

            try {
                URL obj = new URL(url_wishlist);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request for wishlist");
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                response_received = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            if (!response_received.equals("")) {
                try {
                    JSONArray array_wishlist = new JSONArray(response_received);

                    fetched_wishlist = new ArrayList<>();

                    for (int i = 0; i < array_wishlist.length(); i++) {
                        JSONObject record = array_wishlist.getJSONObject(i);

                        String id_product = record.getString("id_product");
                        fetched_wishlist.add(id_product);

                    }
                } catch (JSONException e) {
                    Log.e("error", String.valueOf(e));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            // Deals already bound keep their hearts until they are bound again; the list is
            // replaced in place and no adapter is notified.
            if (fetched_wishlist != null) {
                wishlist_id.clear();
                wishlist_id.addAll(fetched_wishlist);
            }
        }
    }

    /**
     * Reads the number of items in the stored cart and shows it on the cart badge.
     */
    public class CartQuantity extends AsyncTask<String, String, String> {

        /**
         * These fields are set when the task object is created, on the UI thread, so the cart id
         * is fixed at construction.
         */
        SharedPreferences sp = getSharedPreferences("LoginPreferences", Activity.MODE_PRIVATE);
        String cartid  = sp.getString("cartid", "");

        String response_received = "";
        int total_item_in_cart;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String URL = "https://app-backend.example/ios/productjson.php?p=&cartid=" + cartid;
            System.out.print(URL);

            try {
                URL obj = new URL(URL);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + URL);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            if (!response_received.equals("")) {
                try {
                    JSONObject jsonRoot = new JSONObject(response_received);
                    JSONArray cart = jsonRoot.getJSONArray("cart");

                    // Each cart record overwrites the count, so the last one wins. A "titem" of
                    // the text "null" counts as 0.
                    for (int i = 0; i < cart.length(); i++) {
                        JSONObject record = cart.getJSONObject(i);

                        String total_items = record.getString("titem");

                        if (total_items.equals("null")) {
                            total_item_in_cart = 0;
                        } else {
                            total_item_in_cart = record.getInt("titem");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The count starts at 0, so the badge shows "0" when the request or parsing fails.
            txtCartItem.setText(total_item_in_cart + "");
        }
    }

    /**
     * Grid adapter for deals. It binds image, name, price block, saving, city and the wishlist
     * heart, and a row tap opens the product details screen.
     */
    public class Nearby_Adapter extends RecyclerView.Adapter<Nearby_Adapter.Nearby_ViewHolder>{

        Context context;
        ArrayList<Model_Product> model_products;

        public Nearby_Adapter(Context c, ArrayList<Model_Product> mp){
            context = c;
            model_products = mp;
        }

        @Override
        public Nearby_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_grid_deals, parent, false);
            return new Nearby_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final Nearby_ViewHolder holder, int position) {
            final Model_Product product_model = model_products.get(position);

            System.out.println( " jjjjdjdjdjd "+product_model.getImg_path());

            // Picasso loads the image off the UI thread, showing the progress animation meanwhile
            // and the travel placeholder if the load fails.
            Picasso.with(context).load(product_model.getImg_path()).fit().centerInside()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.no_image_placeholder_travel)
                    .into(holder.item_thumbnail);

            holder.txtName.setText(product_model.getName());

            // freebies 0 shows the normal price block. 1 shows the free-gift label with the
            // original price as the price. Other values set none of these price views.
            if(product_model.getFreebies()==0){

                holder.txtDis_Amount.setVisibility(View.VISIBLE);

                // Prices are formatted with grouping and two decimals in the default locale, so
                // 1234.5 shows as "RM 1,234.50" under an English locale.
                holder.txtOriginal_Price.setText("RM " + String.format("%,.2f", product_model.getOriginal_price()));

                holder.txtAfter_Discount.setText("RM " + String.format("%,.2f", product_model.getAfter_discount()));
                holder.txtAfter_Discount.setTextColor(context.getResources().getColor(R.color.red));

                // With no discount the struck-through original price and the discount badge are
                // both hidden.
                if(product_model.getDis_amount().doubleValue()==0){
                    holder.txtOriginal_Price.setVisibility(View.GONE);
                    holder.txtDis_Amount.setVisibility(View.GONE);
                }else{
                    holder.txtOriginal_Price.setVisibility(View.VISIBLE);
                    holder.txtDis_Amount.setVisibility(View.VISIBLE);
                    holder.txtOriginal_Price.setPaintFlags(holder.txtOriginal_Price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                if(product_model.getReduc_type().equals("percentage")) {

                    // A percentage discount arrives as a fraction. 0.15 becomes (int)(0.15 * 100)
                    // = 15 and shows as " -15%".
                    int dis_percentage = (int)(product_model.getDis_amount().doubleValue() * 100);

                    holder.txtDis_Amount.setText(" -"+dis_percentage + "%");
                }else if(product_model.getReduc_type().equals("amount")){
                    // An amount discount is truncated to whole units, so 12.7 shows as " -RM12".
                    int dis_percentage_2 = product_model.getDis_amount().intValue();

                    holder.txtDis_Amount.setText(" -RM"+dis_percentage_2 + "");
                }
            }else if(product_model.getFreebies() == 1){
                holder.txtOriginal_Price.setText(resources_language.getString(R.string.free_gift));
                // The strike-through flag is cleared because the holder constructor set it and a
                // recycled holder may have kept it.
                holder.txtOriginal_Price.setPaintFlags(holder.txtOriginal_Price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtAfter_Discount.setText("RM " + String.format("%,.2f", product_model.getOriginal_price()));
                holder.txtAfter_Discount.setTextColor(context.getResources().getColor(R.color.red));
                holder.txtDis_Amount.setVisibility(View.INVISIBLE);

            }

            // A saving of zero hides the line. Otherwise 8 shows as "Save : RM 8.00".
            if(product_model.getSave().doubleValue()==0){
                holder.txtSave.setVisibility(View.GONE);
            }else{
                holder.txtSave.setVisibility(View.VISIBLE);
                holder.txtSave.setText("Save : RM " + String.format("%,.2f", product_model.getSave()));
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    openDetailActivity(product_model.getId_product());
                }
            });

            holder.txtCity.setText(product_model.getCity());

            // Hearts are shown only to signed-in users. The flag is reset on every bind because
            // holders are recycled across products.
            if (status.equals("1")) {
                holder.wishClick.setVisibility(View.VISIBLE);
                holder.wishclicked_related = false;

                for (int p = 0; p < wishlist_id.size(); p++) {
                    if (wishlist_id.get(p).equals(product_model.getId_product())) {
                        System.out.println("LIKEEEEEEEDDDDDDDD");
                        holder.wishclicked_related = true;
                        holder.wishClick.setImageResource(R.drawable.hearts_circle_red);
                    }
                }

                //check wishlist button clicked or not
                if (holder.wishclicked_related) {//if true
                    holder.wishClick.setImageResource(R.drawable.hearts_circle_red);
                } else {
                    holder.wishClick.setImageResource(R.drawable.hearts_circle);
                }

            } else {
                holder.wishClick.setVisibility(View.INVISIBLE);
            }


            holder.wishClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag flips as soon as the request starts, so a second quick tap sends
                    // the opposite request. The icon itself changes when the task finishes.
                    if (holder.wishclicked_related) {
                        //already in wishlist, so delete it

                        deleteWish deleteWish = new deleteWish(product_model.getId_product(), holder.wishClick);
                        deleteWish.execute();

                        holder.wishclicked_related = false;
                    } else {
                        addWish addWish = new addWish(product_model.getId_product(), holder.wishClick);
                        addWish.execute();

                        holder.wishclicked_related = true;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_products.size();
        }

        class Nearby_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ItemClickListener itemClickListener;
            TextView txtName, txtOriginal_Price, txtAfter_Discount, txtDis_Amount, txtSave;
            ImageView item_thumbnail;
            LinearLayout text_layout;
            ImageView wishClick; //for wishlist button
            boolean wishclicked_related; //for wishlist button
            TextView txtCity;

            public Nearby_ViewHolder(View itemView) {
                super(itemView);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtOriginal_Price = (TextView)itemView.findViewById(R.id.txtOriginal_Price);
                // The strike-through is set once here; the freebie branch removes it when binding.
                txtOriginal_Price.setPaintFlags(txtOriginal_Price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtAfter_Discount = (TextView)itemView.findViewById(R.id.txtAfter_Discount);
                txtDis_Amount = (TextView)itemView.findViewById(R.id.txtDis_Amount);
                txtSave = (TextView)itemView.findViewById(R.id.txtSave);

                item_thumbnail = (ImageView)itemView.findViewById(R.id.item_thumbnail);
                text_layout = (LinearLayout) itemView.findViewById(R.id.text_layout);
                wishClick = (ImageView) itemView.findViewById(R.id.wishClick);
                txtCity = (TextView)itemView.findViewById(R.id.txtCity);
                wishclicked_related = false;

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener){
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }


        /**
         * Opens the product details screen, passing the product id under the "ID_PRODUCT" extra.
         */
        private void openDetailActivity(String id_product){
            Intent detail_page = new Intent(context, Product_Details_Page_Update.class);
            Bundle extras = new Bundle();
            extras.putString("ID_PRODUCT", id_product);
            detail_page.putExtras(extras);
            context.startActivity(detail_page);
        }
    }

    /**
     * List adapter for deals. It shows the same products as the grid with a fuller price
     * breakdown, a purchase-count line and the same wishlist heart behaviour.
     */
    public class Nearby_Linear_Adapter extends RecyclerView.Adapter<Nearby_Linear_Adapter.Nearby_Linear_ViewHolder>{

        Context context;
        ArrayList<Model_Product> model_products;

        public Nearby_Linear_Adapter(Context c, ArrayList<Model_Product> mp){
            context = c;
            model_products = mp;
        }

        @Override
        public Nearby_Linear_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_list_deals, parent, false);
            return new Nearby_Linear_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final Nearby_Linear_ViewHolder holder, int position) {
            final Model_Product product_model = model_products.get(position);

            Picasso.with(context).load(product_model.getImg_path()).fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.item_thumbnail);

            holder.txtName.setText(product_model.getName());

            holder.txtReduc_Type.setText(resources_language.getString(R.string.originalprice));

            double original_price = 0;
            double dis_amount = 0;

            original_price = product_model.getOriginal_price();
            holder.txtOriginal_Price.setText("RM " + String.format("%,.2f", original_price));

            dis_amount = product_model.getDis_amount();

            holder.txtAfter_Discount.setText("RM " + String.format("%,.2f", product_model.getAfter_discount()));
            holder.txtAfter_Discount.setTextColor(context.getResources().getColor(R.color.red));

            // For a normal deal, no discount shows dashes for saving and discount. A percentage of
            // 0.2 shows "20 %", and an amount of 15 shows "RM 15.00". The original price is struck
            // through either way. A freebie shows the free-gift text and no strike-through.
            if(product_model.getFreebies() == 0){
                if(dis_amount == 0){
                    holder.txtSave.setText(resources_language.getString(R.string.save)+": - ");
                    holder.txtDis_Amount.setText(resources_language.getString(R.string.discount)+" : -");
                }else{
                    if (product_model.getReduc_type().equals("percentage")) {
                        int percent = (int) (dis_amount * 100);
                        holder.txtDis_Amount.setText(resources_language.getString(R.string.discount)+" : " + percent + " %");
                    } else  if (product_model.getReduc_type().equals("amount")) {
                        holder.txtDis_Amount.setText(resources_language.getString(R.string.discount)+" : RM " + String.format("%,.2f", dis_amount));
                    }
                    holder.txtSave.setText(resources_language.getString(R.string.save)+": RM " + String.format("%,.2f",product_model.getSave()));
                }

                holder.txtDis_Amount.setVisibility(View.VISIBLE);
                holder.txtOriginal_Price.setPaintFlags(holder.txtOriginal_Price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else  if(product_model.getFreebies() == 1){
                holder.txtOriginal_Price.setPaintFlags(holder.txtOriginal_Price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtDis_Amount.setText(resources_language.getString(R.string.free_gift));
                holder.txtSave.setText(resources_language.getString(R.string.save)+": - ");
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    openDetailActivity(product_model.getId_product());
                }
            });

            // With no purchases yet, a random line is shown: nextInt(9) picks one of nine entries.
            // Each of the three texts appears three times, so each has a one-in-three chance.
            // Otherwise the count is shown, for example "12 " followed by the people-bought text.
            if(product_model.getNobought() == 0){
                //set Descriptions
                ArrayList<String> descriptions = new ArrayList<>();
                descriptions.add(resources_language.getString(R.string.dont_miss));
                descriptions.add(resources_language.getString(R.string.end_soon));
                descriptions.add(resources_language.getString(R.string.great_offer));
                descriptions.add(resources_language.getString(R.string.dont_miss));
                descriptions.add(resources_language.getString(R.string.end_soon));
                descriptions.add(resources_language.getString(R.string.great_offer));
                descriptions.add(resources_language.getString(R.string.dont_miss));
                descriptions.add(resources_language.getString(R.string.end_soon));
                descriptions.add(resources_language.getString(R.string.great_offer));

                //randomize description
                int min = 0;
                int max = descriptions.size();

                Random r = new Random();
                int i1 = r.nextInt(max - min) + min;

                holder.txtNobought.setText(descriptions.get(i1));
            }else{
                holder.txtNobought.setText(product_model.getNobought()+" "+resources_language.getString(R.string.people_bought));
            }

            if (status.equals("1")) {
                holder.wishClick.setVisibility(View.VISIBLE);
                holder.wishclicked_related = false;

                for (int p = 0; p < wishlist_id.size(); p++) {
                    if (wishlist_id.get(p).equals(product_model.getId_product())) {
                        System.out.println("LIKEEEEEEEDDDDDDDD");
                        holder.wishclicked_related = true;
                        holder.wishClick.setImageResource(R.drawable.hearts_circle_red);
                    }
                }

                //check wishlist button clicked or not
                if (holder.wishclicked_related) {//if true
                    holder.wishClick.setImageResource(R.drawable.hearts_circle_red);
                } else {
                    holder.wishClick.setImageResource(R.drawable.hearts_circle);
                }

            } else {
                holder.wishClick.setVisibility(View.INVISIBLE);
            }

            holder.wishClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as in the grid adapter: the flag flips immediately and the task
                    // sets the heart icon when it completes.
                    if (holder.wishclicked_related) {
                        //already in wishlist, so delete it

                        deleteWish deleteWish = new deleteWish(product_model.getId_product(), holder.wishClick);
                        deleteWish.execute();

                        holder.wishclicked_related = false;
                    } else {
                        addWish addWish = new addWish(product_model.getId_product(), holder.wishClick);
                        addWish.execute();

                        holder.wishclicked_related = true;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_products.size();
        }

        class Nearby_Linear_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ItemClickListener itemClickListener;
            TextView txtName, txtOriginal_Price, txtAfter_Discount, txtDis_Amount, txtSave, txtDesc_Short, txtNobought;
            ImageView item_thumbnail, self_collect;
            RelativeLayout text_layout;
            ImageView wishClick; //for wishlist button
            boolean wishclicked_related; //for wishlist button
            TextView txtReduc_Type;

            public Nearby_Linear_ViewHolder(View itemView) {
                super(itemView);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtOriginal_Price = (TextView)itemView.findViewById(R.id.txtOriginal_Price);
                txtAfter_Discount = (TextView)itemView.findViewById(R.id.txtAfter_Discount);
                txtDis_Amount = (TextView)itemView.findViewById(R.id.txtDis_Amount);
                txtSave = (TextView)itemView.findViewById(R.id.txtSave);
                txtDesc_Short = (TextView)itemView.findViewById(R.id.txtDesc_Short);
                txtNobought = (TextView)itemView.findViewById(R.id.txtNoBought);
                item_thumbnail = (ImageView)itemView.findViewById(R.id.item_thumbnail);
                self_collect = (ImageView)itemView.findViewById(R.id.self_collect);
                text_layout = (RelativeLayout) itemView.findViewById(R.id.text_layout);
                wishClick = (ImageView) itemView.findViewById(R.id.wishClick);

                txtReduc_Type = (TextView)itemView.findViewById(R.id.txtReduc_Type);

                wishclicked_related = false;

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener){
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }


        /**
         * Opens the product details screen with the "ID_PRODUCT" extra, matching the grid adapter.
         */
        private void openDetailActivity(String id_product){
            Intent detail_page = new Intent(context, Product_Details_Page_Update.class);
            Bundle extras = new Bundle();
            extras.putString("ID_PRODUCT", id_product);
            detail_page.putExtras(extras);
            context.startActivity(detail_page);
        }
    }
}
