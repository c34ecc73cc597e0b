/*
 * Builds the home screen for a logged-in member. onCreate reads theme colors, language and login
 * values from shared preferences, styles the toolbar, status bar, banner and history button, fills
 * a two-column grid of four concierge tiles, and starts the User_Profile task that fills the
 * summary views. Each onResume refetches the concierge session list; its raw JSON is kept in
 * conciergeSessionjson and read by checkConciergeSession. That method compares the session's
 * checkout date with today and then opens a concierge page, starts HotelContactJSON (which may
 * chain to checkShuttleProperty), or ends the session through deleteConciergeAvailability. The
 * open_scanner flag is written by these tasks and read by the tile click handler, and it decides
 * whether a tile opens a scanner page directly.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard_Activity extends AppCompatActivity {

    /**
     * Side drawer lists. DrawerItem fills them again on every onResume, together with the drawer
     * and the login status.
     */
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Holds both drawers. The options menu opens and closes the one on the right edge, and
     * DrawerItem receives it on each resume.
     */
    DrawerLayout drawer;

    /**
     * Language code from LanguageChoices, "en" when unset. context_language and resources_language
     * give strings in that language for the title labels, and onResume refreshes them.
     */
    String language;
    Context context_language;
    Resources resources_language;

    /**
     * Value views filled by User_Profile.onPostExecute. The txttitle_ views below hold the
     * localized labels shown next to them.
     */
    TextView txtname;
    TextView txtcredit;
    TextView txtrewards;
    TextView txttotal_amount;
    TextView txtdraw;
    TextView txttitle_name;
    TextView txttitle_amount_spent;
    TextView txttitle_credit;
    TextView txttitle_rewards;
    TextView txttitle_draw;
    /**
     * Hidden in onCreate. It becomes visible only when checkConciergeSession("view") finds a
     * session whose checkout date has not passed.
     */
    Button btnHistory;
    ImageView img_dashboard;
    LinearLayout btnProfile;
    LinearLayout btnBooking;
    LinearLayout btnVoucher;
    LinearLayout btnPurchase;
    LinearLayout btnWishlist;

    /**
     * Overlay placed over the banner. setItemColor gives it exactly the banner's width and height.
     */
    RelativeLayout img_dashboard_alpha;

    /**
     * Grid of concierge tiles. model_categories is its backing list, and the adapter holds the
     * same list object.
     */
    RecyclerView body_rv;
    ArrayList<Model_Category> model_categories = new ArrayList<>();

    /**
     * Theme values read once in onCreate from AppColorTheme, each defaulting to the text "null"
     * when the key is absent. The ones applied here go through Color.parseColor, so they must hold
     * color strings such as #ffffff.
     */
    String dashboard_color;
    String nav_top_color;
    String logo_color;
    String icon_color;
    String toolbar_color;
    int transparent_color;
    String primary_color;
    String secondary_color;
    String tertiary_color;
    String button_color;
    String title_color;

    /**
     * Agent id from LoginPreferences (text "null" when absent). GetAKey receives it when no access
     * key is stored yet.
     */
    String agent;

    /**
     * Login status read in onCreate. "1" starts the periodic agent check in onResume and stops it
     * in onPause, and the value is also handed to DrawerItem.
     */
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Written by checkConciergeAvailability from the session list and by checkConciergeSession
     * when the checkout date has passed. It is read at tap time by each tile's click listener.
     */
    boolean open_scanner = false;
    /**
     * Raw body of the last session-list or delete-session reply. It stays empty until the first
     * reply arrives, and checkConciergeSession does nothing while it is not valid JSON.
     */
    String conciergeSessionjson = "";


    /**
     * Runs once per activity instance. It must read preferences and set the locale before the
     * views are styled and labelled, because the toolbar color and the title strings below depend
     * on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every color string is read up front because later steps (toolbar, status bar, history
        // button) parse them without checking for the "null" default.
        SharedPreferences sharedPreferencestheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sharedPreferencestheme.getString("primary", "null");
        secondary_color = sharedPreferencestheme.getString("secondary", "null");
        tertiary_color = sharedPreferencestheme.getString("tertiary", "null");
        button_color = sharedPreferencestheme.getString("button", "null");
        title_color = sharedPreferencestheme.getString("title", "null");
        dashboard_color = sharedPreferencestheme.getString("dashboard", "null");
        nav_top_color = sharedPreferencestheme.getString("nav_top", "null");
        logo_color = sharedPreferencestheme.getString("logo", "null");
        icon_color = sharedPreferencestheme.getString("icon", "null");
        toolbar_color = sharedPreferencestheme.getString("toolbar", "null");
        transparent_color = sharedPreferencestheme.getInt("transparent", 0);

        //Getting language from sharepreferences
        SharedPreferences shared_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Both branches below apply the stored language through LocaleHelper.setLocale. The
        // returned context supplies resources in that language for the labels set further down.
        language = shared_language.getString("language", "en");
        if(LocaleHelper.getLanguage(Dashboard_Activity.this).equalsIgnoreCase(language)){
            context_language = LocaleHelper.setLocale(Dashboard_Activity.this, language);
        }else{
            context_language = LocaleHelper.setLocale(Dashboard_Activity.this, language);
        }
        resources_language = context_language.getResources();

        // Two preference files are involved: LoginPreferences holds the agent id, and
        // LoginItemUser holds the access key that GetAKey writes.
        SharedPreferences sharedPreferences_login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        agent = sharedPreferences_login.getString("agent", "null");
        String access_key = getSharedPreferences("LoginItemUser", MODE_PRIVATE).getString("access_key", "null");

        // The literal text "null" marks a missing key. GetAKey then fetches one in the background
        // and stores it under the same name, so a later onCreate skips this step.
        if(access_key.equals("null")){
            GetAKey getAKey = new GetAKey(agent);
            getAKey.execute();
        }

        // Must come before every findViewById below, since the views only exist once the
        // dashboard_activity_update layout is inflated.
        setContentView(R.layout.dashboard_activity_update);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar takes the nav_top color and an empty title before it becomes the action bar.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // syncState followed by setDrawerIndicatorEnabled(false) leaves the drawer wired to the
        // toolbar but without the drawer icon. The right drawer is then toggled from the menuRight
        // item in onOptionsItemSelected.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,  drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        mDrawerToggle.setDrawerIndicatorEnabled(false);

        // Status bar color can only be set from Lollipop on. Only the exact lowercase string
        // "#ffffff" gets a black status bar; any other nav_top value, including "#FFFFFF", is
        // parsed and used as is.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);

        // This instance is created only to call getPreferences for the stored status value.
        login_page_activity_travel = new Login_Page_Activity_Travel();

        status = login_page_activity_travel.getPreferences(Dashboard_Activity.this, "status");
        Log.d("status", status);

        btnHistory = (Button) findViewById(R.id.btnHistory);
        btnBooking = (LinearLayout) findViewById(R.id.btnBooking);
        btnVoucher = (LinearLayout) findViewById(R.id.btnVoucher);
        btnPurchase = (LinearLayout) findViewById(R.id.btnPurchase);
        btnProfile = (LinearLayout) findViewById(R.id.btnProfile);
        btnWishlist = (LinearLayout) findViewById(R.id.btnWishlist);
        txtname = (TextView) findViewById(R.id.txtname);
        txttotal_amount = (TextView) findViewById(R.id.txttotal_amount);
        txtcredit = (TextView) findViewById(R.id.txtcredit);
        txtrewards = (TextView) findViewById(R.id.txtrewards);
        txtdraw = (TextView) findViewById(R.id.txtdraw);
        txttitle_name = (TextView) findViewById(R.id.txttitle_name);
        txttitle_amount_spent = (TextView) findViewById(R.id.txttitle_amount_spent);
        txttitle_credit = (TextView) findViewById(R.id.txttitle_credit);
        txttitle_rewards = (TextView) findViewById(R.id.txttitle_rewards);
        txttitle_draw = (TextView) findViewById(R.id.txttitle_draw);

        img_dashboard = (ImageView) findViewById(R.id.img_dashboard);
        img_dashboard_alpha = (RelativeLayout) findViewById(R.id.img_dashboard_alpha);

        body_rv = findViewById(R.id.body_rv);

        // Rewards, draw and history start hidden. Only the history button is shown again later, by
        // the "view" check in checkConciergeSession.
        RelativeLayout rewards_big_layout = findViewById(R.id.rewards_big_layout);
        RelativeLayout draw_big_layout = findViewById(R.id.draw_big_layout);
        rewards_big_layout.setVisibility(View.GONE);
        draw_big_layout.setVisibility(View.GONE);
        btnHistory.setVisibility(View.GONE);

        // Labels come from resources_language, so they follow the stored language rather than the
        // device locale.
        txttitle_amount_spent.setText(resources_language.getString(R.string.dashboard_totalspend));
        txttitle_credit.setText(resources_language.getString(R.string.dashboard_token));
        txttitle_rewards.setText(resources_language.getString(R.string.dashboard_reputation));
        txttitle_draw.setText(resources_language.getString(R.string.dashboard_chance));

        // Runs in the background. Its onPostExecute touches the text views on the main thread,
        // which can only happen after onCreate has returned, so the views are already found by
        // then.
        User_Profile user_profile = new User_Profile();
        user_profile.execute();

        setItemColor();

        // Four tiles in fixed order. Each id is matched by the adapter to pick the tile image and
        // by checkConciergeSession or openDetailActivity to pick the action. The titles are fixed
        // English text, not localized resources.
        model_categories.clear();
        Model_Category model_category1 = new Model_Category();
        model_category1.setId("request");
        model_category1.setTitle("Request Amenities");
        model_categories.add(model_category1);

        Model_Category model_category2 = new Model_Category();
        model_category2.setId("shuttle");
        model_category2.setTitle("Shuttle Service");
        model_categories.add(model_category2);

        Model_Category model_category3 = new Model_Category();
        model_category3.setId("complaint");
        model_category3.setTitle("Complaint");
        model_categories.add(model_category3);

        Model_Category model_category4 = new Model_Category();
        model_category4.setId("deals");
        model_category4.setTitle("Nearby Deals");
        model_categories.add(model_category4);


        HomeBodyAdapter homeBodyAdapter = new Dashboard_Activity.HomeBodyAdapter(Dashboard_Activity.this, model_categories);
        body_rv.setAdapter(homeBodyAdapter);
        // Two columns. The adapter's holder sizes each tile to roughly half the stored screen
        // width to fit.
        GridLayoutManager gm = new GridLayoutManager(Dashboard_Activity.this,2);
        body_rv.setLayoutManager(gm);

        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard_Activity.this, Booking_List_WShuttle_Activity.class);
                // PAGE 0 is passed to the booking list.
                intent.putExtra("PAGE", 0);
                startActivity(intent);
            }
        });

        btnVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard_Activity.this, FreeVoucher_Grabbed_Activity.class);
                startActivity(intent);
            }
        });

        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard_Activity.this, Order_History_Main.class);
                startActivity(intent);
            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard_Activity.this, UserProfile_Page_Acitivity.class);
                startActivity(intent);
            }
        });

        btnWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard_Activity.this, Wishlist_Activity.class);
                startActivity(intent);
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history page opens only through the session check, so it needs a valid
                // session whose checkout date has not passed.
                checkConciergeSession("history_click");
            }
        });
    }

    /**
     * Sizes the banner from the stored screen width and sets the history button colors. A width
     * under 500 gets 50 added, and the height is 0.457 of the width. For example, the default
     * width 700 gives a height of 319 pixels, and a stored width of 450 becomes 500 with height
     * 228.
     */
    public void setItemColor(){
        SharedPreferences sharedPreferencessize = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
        int width = sharedPreferencessize.getInt("Width", 700);
        int height = sharedPreferencessize.getInt("Height", 1500);

        if(width<500){
            width = width + 50;
        }

        int newWidth = width;
        double temp = ((double)newWidth) * 0.457;
        int newHeight = (int) temp;


        // The image view already has layout params from the inflated layout; they are changed in
        // place and set again so the new size takes effect.
        ViewGroup.LayoutParams params = img_dashboard.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        img_dashboard.setLayoutParams(params);
        img_dashboard.setImageResource(R.drawable.concierge_banner);

        // The overlay keeps its own layout params and takes the exact size set just above.
        ViewGroup.LayoutParams params_alpha = img_dashboard_alpha.getLayoutParams();
        params_alpha.width = newWidth;
        params_alpha.height = params.height;
        img_dashboard_alpha.setLayoutParams(params_alpha);



        // The eight radii are x and y for each of the four corners, so all zeros give square
        // corners.
        GradientDrawable drawable_primary = new GradientDrawable();
        drawable_primary.setShape(GradientDrawable.RECTANGLE);
        float corner = 0;
        drawable_primary.setCornerRadii(new float[] { corner, corner, corner, corner, corner, corner, corner, corner });
        drawable_primary.setColor(Color.parseColor(primary_color));

        // The drawable built here becomes the history button background, and button_color becomes
        // its text color.
        GradientDrawable drawable_secondary = new GradientDrawable();
        drawable_secondary.setShape(GradientDrawable.RECTANGLE);
        float corner_secondary = 0;
        drawable_secondary.setCornerRadii(new float[] { corner_secondary, corner_secondary, corner_secondary, corner_secondary, corner_secondary, corner_secondary, corner_secondary, corner_secondary });
        drawable_secondary.setColor(Color.parseColor(secondary_color));

        btnHistory.setBackgroundDrawable(drawable_secondary);
        btnHistory.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Reads the session object under result in conciergeSessionjson and acts on type, which is one
     * of request, shuttle, complaint, deals, view or history_click. For any type it does nothing
     * when the stored text is not valid JSON, when result is not an object, or when hotel_id or
     * date_to stays empty.
     */
    public void checkConciergeSession(String type){
        System.out.println(" xxxp "+conciergeSessionjson);

        // These stay empty unless the reads below succeed, and the empty values are what the
        // checks further down test.
        String hotel_id = "";
        String room_id = "";
        String company_id = "";
        String date_from = "";
        String date_to = "";

        if(jsonCheck.isJSONValid(conciergeSessionjson)){
            try {
                JSONObject obj = new JSONObject(conciergeSessionjson);
                // getJSONObject throws when result is an array, such as an empty session list [],
                // so that case leaves every field empty and the method does nothing.
                JSONObject result = obj.getJSONObject("result");
                // Keys are read in this order, and a missing key throws and stops the reads after
                // the ones already done. For example, a missing company_id still leaves the hotel
                // and both dates set, and the steps below go on with an empty company id.
                if(result.has("hotel_id")){
                    hotel_id = result.getString("hotel_id");
                    room_id = result.getString("room_no");
                    date_from = result.getString("date_from");
                    date_to = result.getString("date_to");
                    company_id = result.getString("company_id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both the hotel and the checkout date are needed; without them no type is acted on,
            // not even "view".
            if(!hotel_id.equals("") && !date_to.equals("")){
                Calendar c = Calendar.getInstance();
                Date checkoutdate = null;
                Calendar checkoutdatecal = Calendar.getInstance();
                Calendar check_within_calendar = Calendar.getInstance();
                // Today is formatted and then parsed back, so like the parsed session dates it
                // stands at local midnight.
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String todaydate = dateFormat2.format(check_within_calendar.getTime());
                System.out.println("todaydate "+ todaydate);
                try {
                    // Adding zero days and round-tripping through the format gives the checkout
                    // date at midnight, the same as parsing date_to directly.
                    checkoutdatecal.setTime(dateFormat2.parse(date_to));
                    checkoutdatecal.add(Calendar.DATE, 0);
                    String currentdate = dateFormat2.format(checkoutdatecal.getTime());
                    checkoutdate = dateFormat2.parse(currentdate);

                    // date_from must parse too. A malformed check-in date throws ParseException
                    // and the method then acts on no type at all.
                    Date checkin_date = dateFormat2.parse(date_from);
                    Date date_now = dateFormat2.parse(todaydate);
                    Calendar checkout_calendar = Calendar.getInstance();
                    checkout_calendar.setTime(checkoutdate);
                    Calendar checkin_calendar = Calendar.getInstance();
                    checkin_calendar.setTime(checkin_date);
                    Calendar today_calendar = Calendar.getInstance();
                    today_calendar.setTime(date_now);
                    // Whole days from today to checkout, both taken at midnight with their zone
                    // and daylight offsets added, so a daylight-saving change leaves whole days.
                    // Checkout today gives 0, so the session stays active through the checkout
                    // day and ends only from the next day, when diff is -1.
                    long checkout_ms = checkout_calendar.getTimeInMillis() + checkout_calendar.get(Calendar.ZONE_OFFSET) + checkout_calendar.get(Calendar.DST_OFFSET);
                    long today_ms = today_calendar.getTimeInMillis() + today_calendar.get(Calendar.ZONE_OFFSET) + today_calendar.get(Calendar.DST_OFFSET);
                    // As a worked example, a checkout two days after today gives 2 and the session
                    // counts as active.
                    long diff = (checkout_ms - today_ms) / (24 * 60 * 60 * 1000);
                    System.out.println("CheckOutDate PLUS " + dateFormat2.format(checkout_calendar.getTime()) + " - " + dateFormat2.format(today_calendar.getTime()) + " fksjfkljsdfkljslf " + diff);

                    if (diff < 0) {
                        // Checkout date passed: end the session and fall back to the scanner pages
                        new deleteConciergeAvailability(hotel_id).execute();
                        Toast.makeText(getApplicationContext(), "Your checkout date has passed.", Toast.LENGTH_LONG).show();
                        // Until a refetched session list holds a session again, the tiles open
                        // the scanner pages directly instead of rechecking the session.
                        open_scanner = true;

                        // On expiry, complaint, request and shuttle open their scanner pages, and
                        // view hides the history button. Deals and history_click have no branch
                        // here, so for them only the toast appears.
                        if(type.equals("complaint")){
                            Intent intent = new Intent(Dashboard_Activity.this, Concierge_Scan_Updated.class);
                            intent.putExtra("OPEN_PAGE", "complaint");
                            startActivity(intent);
                        }else if(type.equals("request")){
                            startActivity(new Intent(Dashboard_Activity.this, Amenities_Scan_Firstpage.class));
                        }else if(type.equals("shuttle")){
                            startActivity(new Intent(Dashboard_Activity.this, Concierge_Scan_Updated.class).putExtra("OPEN_PAGE", "shuttle"));
                        }else if(type.equals("view")){
                            btnHistory.setVisibility(View.GONE);
                        }
                    }else{

                        // Session still active: complaint opens the complaint list directly. Deals
                        // and shuttle first load the hotel list through HotelContactJSON to get
                        // the hotel's coordinates or name.
                        if(type.equals("complaint")){
                            Intent intent = new Intent(Dashboard_Activity.this, Complaint_List.class);
                            intent.putExtra("COMPANY_ID", company_id);
                            intent.putExtra("HOTEL_ID", hotel_id);
                            startActivity(intent);
                        }else if(type.equals("deals")){
                            new HotelContactJSON(company_id,hotel_id,type).execute();
                        }else if(type.equals("shuttle")){
                            new HotelContactJSON(company_id,hotel_id,type).execute();
                        }else if(type.equals("request")){
                            // With a known room number, the amenities list for that room opens.
                            // Without one, the amenities scanner opens with the hotel and company
                            // ids. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
                            // existing instance of the target.
                            if(!room_id.equals("")){
                                Intent intent = new Intent(Dashboard_Activity.this, Amenities_List.class);
                                intent.putExtra("ROOM_ID", room_id);
                                intent.putExtra("HOTEL_ID", hotel_id);
                                intent.putExtra("COMPANY_ID", company_id);
                                intent.putExtra("SCAN_FROM", "room");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(Dashboard_Activity.this, Amenities_Scan_Firstpage.class);
                                intent.putExtra("HOTEL_ID", hotel_id);
                                intent.putExtra("COMPANY_ID", company_id);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                        }else if(type.equals("view")){
                            btnHistory.setVisibility(View.VISIBLE);
                        }else if(type.equals("history_click")){
                            Intent intent = new Intent(Dashboard_Activity.this, Amenities_History_List.class);
                            intent.putExtra("COMPANY_ID", company_id);
                            startActivity(intent);
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns a non-cancelable progress dialog with a transparent window background and the
     * progressdialog layout. A BadTokenException from show, raised when the context's window can
     * no longer take a dialog, is swallowed, so callers still get a dialog object to dismiss
     * later.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // These settings are applied after show has created the dialog's window, and getWindow is
        // then used to clear the background.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    // Toggles the right-side drawer
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only menuRight is handled here; every other item goes to the superclass.
        if (id == R.id.menuRight) {

            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else{
                drawer.openDrawer(Gravity.RIGHT);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on each return to the screen. The language is read again so strings taken from
     * resources_language afterwards follow a change made elsewhere, the session list is fetched
     * again, and the drawer lists are rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences shared_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = shared_language.getString("language", "en");
        if(LocaleHelper.getLanguage(Dashboard_Activity.this).equalsIgnoreCase(language)){
            context_language = LocaleHelper.setLocale(Dashboard_Activity.this, language);
        }else{
            context_language = LocaleHelper.setLocale(Dashboard_Activity.this, language);
        }
        resources_language = context_language.getResources();


        // status is only set in onCreate, so the agent check starts on resume only for a member
        // who had status "1" when the activity was created.
        if(status.equals("1")){
            checkingAgentStatus();
        }

        // A new fetch runs on every resume with its own progress dialog, and its onPostExecute
        // runs the "view" check that shows or hides the history button.
        checkConciergeAvailability checkConciergeAvailability = new checkConciergeAvailability();
        checkConciergeAvailability.execute();

        new DrawerItem().DrawerItem(Dashboard_Activity.this, rv_drawer, rv_additional_drawer, status, drawer);

    }

    /**
     * Guarded by the same status test as onResume, because handlerCheckAgent is assigned only on
     * that path and stays null otherwise.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }

    }

    /**
     * Reads status again into a local that shadows the field. When it is "1", it schedules a
     * runnable on a new main-thread Handler that checks the agent through AgentCheckingClass and
     * then schedules itself again after the same delay.
     */
    private void checkingAgentStatus(){

        String status = new Login_Page_Activity_Travel().getPreferences(Dashboard_Activity.this, "status");
        Log.d("status", status);

        if(status.equals("1")){
            // Every call replaces the field with a new Handler, so handlerCheckAgent always refers
            // to the most recently created one.
            handlerCheckAgent = new Handler();
            // Checks the agent status every 5 seconds
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {

                    // This tests the captured local, which was "1" when the runnable was
                    // scheduled, so this test passes on every run.
                    if(status.equals("1")){
                        SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = sharedPreferences.getString("agent", "");

                        // An empty or "null" agent skips only the check; the runnable still
                        // reschedules itself below.
                        if(!agent.equals("") && !agent.equals("null")){
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Dashboard_Activity.this);
                        }

                    }

                    // Passing this re-posts the same runnable, which keeps the loop going until
                    // its messages are removed from the handler.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }


    /**
     * Assigned by checkingAgentStatus and used in onPause to stop the periodic check.
     */
    Handler handlerCheckAgent;

    /**
     * Fetches an access key for the agent with an empty-bodied POST and stores it in LoginItemUser
     * under access_key once the task finishes.
     */
    public class GetAKey extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String agent;

        String access_key;

        String error;

        public GetAKey(String agent) {
            this.agent = agent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The agent id travels in the query string, not in the body.
            String summary_url = "https://my.travelportal.example/hotelbookingdev/hotel/?form=hotelapps&action=custlist&agent="+agent;

            // The body is the empty string, so the space replacement changes nothing and
            // Content-Length is 0.
            String msg = "";
            msg = msg.replace(" ", "%20");

            byte[] postData = msg.getBytes( Charset.forName( "UTF-8" ));
            int postDataLength = postData.length;

            try {
                URL obj = new URL(summary_url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                // add request header
                con.setRequestMethod("POST");

                con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty( "charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));


                // Send post request
                con.setDoOutput(true);
                // The body has to be written before getResponseCode, which sends the request and
                // waits for the reply.
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(msg);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + summary_url);
                System.out.println("Post parameters : " + msg);
                System.out.println("Response Code : " + responseCode);

                // Reads the reply line by line and joins the lines without their line breaks.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                JSONObject json = null;
                try {
                    json = new JSONObject(response.toString());
                    // Expects an object with result.access_key. Any JSON or IO failure leaves
                    // access_key null.
                    JSONObject result = json.getJSONObject("result");

                    access_key = result.getString("access_key");

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);


            }
            // The task returns null; the key is handed to onPostExecute through the access_key
            // field.
            return null;


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the main thread. If the fetch failed, access_key is null, and putString with
            // null removes the entry, so the next onCreate sees the "null" default and fetches
            // again.
            SharedPreferences sharedPreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("access_key", access_key);
            editor.apply();
        }
    }



    /**
     * Plain tile holder. id selects the tile's image and action, and title is the label shown
     * under it.
     */
    public class Model_Category {
        String title;
        String id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Binds the concierge tiles. Each tap goes to openDetailActivity or to checkConciergeSession,
     * depending on open_scanner when the tap happens.
     */
    public class HomeBodyAdapter extends RecyclerView.Adapter<HomeBodyAdapter.HomeBodyViewHolder> {

        Context context;
        ArrayList<Model_Category> model_categories;

        public HomeBodyAdapter(Context context, ArrayList<Model_Category> model_categories) {
            this.context = context;
            this.model_categories = model_categories;
        }

        @Override
        public Dashboard_Activity.HomeBodyAdapter.HomeBodyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates with the parent for layout params but without attaching, since RecyclerView
            // attaches item views itself.
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_concierge_list, viewGroup, false);
            return new Dashboard_Activity.HomeBodyAdapter.HomeBodyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Dashboard_Activity.HomeBodyAdapter.HomeBodyViewHolder holder, int i) {

            // final so the click listener below can capture the item bound to this position.
            final Model_Category curItem = model_categories.get(i);

            // Default image, replaced below when the id matches; any other id keeps this amenities
            // image.
            holder.img_item.setImageResource(R.drawable.concierge_request_amenities);
            holder.txtCategory.setText(curItem.getTitle());
            // open_scanner is read at tap time, not at bind time, so a session list that arrives
            // after binding still changes what the next tap does.
            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open_scanner is set when the session list is empty or the checkout has
                    // passed. It is reset to false when the refetched session list is not
                    // empty.
                    if(open_scanner){
                        openDetailActivity(curItem.getId());
                    }else{
                        checkConciergeSession(curItem.getId());
                    }
                }
            });

            if (curItem.getId().equals("request")) {
                holder.img_item.setImageResource(R.drawable.concierge_request_amenities);

            } else if (curItem.getId().equals("shuttle")) {
                holder.img_item.setImageResource(R.drawable.concierge_shuttle);

            } else if (curItem.getId().equals("complaint")) {
                holder.img_item.setImageResource(R.drawable.concierge_complaint);

            } else if (curItem.getId().equals("deals")) {
                holder.img_item.setImageResource(R.drawable.concierge_nearby_deals);

            }
        }

        @Override
        public int getItemCount() {
            // One tile per entry in the shared list, which is four as filled in onCreate.
            return model_categories.size();
        }

        /**
         * Holds the tile views and makes each tile square at the stored screen width divided by
         * 2.02. With the default width 700 that gives 346 pixels per side.
         */
        public class HomeBodyViewHolder extends RecyclerView.ViewHolder {

            ImageView img_item;
            TextView txtCategory;
            RelativeLayout main_layout;

            public HomeBodyViewHolder(View itemView) {
                super(itemView);

                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtCategory = (TextView) itemView.findViewById(R.id.txtCategory);
                main_layout = (RelativeLayout) itemView.findViewById(R.id.main_layout);

                // The stored width is read again for each holder that is created, not once per
                // adapter.
                SharedPreferences sharedPreferencessize = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                int width = sharedPreferencessize.getInt("Width", 700);
                int height = sharedPreferencessize.getInt("Height", 1500);
                ViewGroup.LayoutParams params3 = main_layout.getLayoutParams();
                double temp = ((double)width) / 2.02;

                // The chained assignment gives width and height the same value.
                params3.height = params3.width = (int) temp;
                main_layout.setLayoutParams(params3);

            }
        }

        /**
         * Scanner routes used while open_scanner is true. Deals has no branch, so in that state a
         * deals tap opens nothing.
         */
        private void openDetailActivity(String curItem) {
            if (curItem.equals("complaint")) {
                Intent intent = new Intent(Dashboard_Activity.this, Concierge_Scan_Updated.class);
                intent.putExtra("OPEN_PAGE", "complaint");
                startActivity(intent);
            } else if (curItem.equals("request")) {
                Intent intent = new Intent(Dashboard_Activity.this, Amenities_Scan_Firstpage.class);
                startActivity(intent);
            } else if (curItem.equals("shuttle")) {
                Intent intent = new Intent(Dashboard_Activity.this, Concierge_Scan_Updated.class);
                intent.putExtra("OPEN_PAGE", "shuttle");
                startActivity(intent);
            }

        }
    }

    /**
     * Fetches the agent's concierge session list by GET, stores the raw body in
     * conciergeSessionjson, and sets open_scanner from the result value. onPostExecute then shows
     * an alert or, when the body is valid JSON, runs the "view" check.
     */
    public class checkConciergeAvailability extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count;

        String success;

        String result_status;


        String error_badurl = "";
        String response_received = "";

        String error_message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed in onPostExecute whatever the outcome.
            pd = Dashboard_Activity.createProgressDialog(Dashboard_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = sharedPreferences.getString("agent", "");

            // Unlike onCreate, a missing agent defaults to the empty string here.
            String login_url = "https://my.travelportal.example/hotelbookingdev/hotel/?form=MiscApps&action=conciergeSessionList&agent="+agent;

            System.out.print(login_url);

            try {
                URL url = new URL(login_url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());

                response_received = response.toString();
                // Written on the background thread. checkConciergeSession reads it on the main
                // thread, either from onPostExecute or from later taps.
                conciergeSessionjson = response_received;

                System.out.println(">>>>>>> "+response_received);

                JSONObject obj = null;
                try {
                    obj = new JSONObject(conciergeSessionjson);
                    // getString returns the text of a non-string value, so an empty array reads as
                    // "[]" and sets open_scanner true. Any other result value, such as a session
                    // object, sets it false.
                    String result = obj.getString("result");
                    if(result.equals("[]")){
                        open_scanner = true;
                    }else{
                        open_scanner = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                // The exception text is kept in error_badurl for onPostExecute.
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // Checks run in order: a fetch error while online gives the bad-url alert with the
            // error text, being offline gives the connection alert, a valid JSON body runs the
            // "view" check, and any other body is shown in the bad-url alert.
            if (!error_badurl.equals("") && ConnectionStatus.getInstance(Dashboard_Activity.this.getApplicationContext()).isOnline()) {

                ConnectionError.badurl_alert(error_badurl, Dashboard_Activity.this);

            } else if (!ConnectionStatus.getInstance(Dashboard_Activity.this.getApplicationContext()).isOnline()) {

                ConnectionError.connection_alert(Dashboard_Activity.this);

            } else if (jsonCheck.isJSONValid(response_received)) {

                checkConciergeSession("view");

            }else{

                ConnectionError.badurl_alert(response_received, Dashboard_Activity.this);

            }
        }
    }

    /**
     * Asks the server to end the agent's session for one hotel. It stores the reply in
     * conciergeSessionjson and, when that reply is valid JSON, runs the "view" check against it,
     * so the history button follows the delete reply.
     */
    public class deleteConciergeAvailability extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count;

        String success;


        String error_badurl = "";
        String response_received = "";

        String error_message = "";

        /**
         * The hotel id from the expired session, sent in the query string.
         */
        String hotel_id;

        public deleteConciergeAvailability(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Dashboard_Activity.createProgressDialog(Dashboard_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = sharedPreferences.getString("agent", "");

            String login_url = "https://my.travelportal.example/hotelbookingdev/hotel/?form=MiscApps&action=deleteConciergeSession&agent="+agent+"&hotel_id="+hotel_id;

            System.out.print(login_url);

            try {
                URL url = new URL(login_url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());

                response_received = response.toString();
                // This replaces the session list text. A reply without a result object holding
                // hotel_id makes the following "view" check do nothing, and the history button
                // keeps whatever state it had.
                conciergeSessionjson = response_received;

                System.out.println(">>>>>>> "+response_received);

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same order of alerts and checks as in checkConciergeAvailability.
            pd.dismiss();

            if (!error_badurl.equals("") && ConnectionStatus.getInstance(Dashboard_Activity.this.getApplicationContext()).isOnline()) {

                ConnectionError.badurl_alert(error_badurl, Dashboard_Activity.this);

            } else if (!ConnectionStatus.getInstance(Dashboard_Activity.this.getApplicationContext()).isOnline()) {

                ConnectionError.connection_alert(Dashboard_Activity.this);

            } else if (jsonCheck.isJSONValid(response_received)) {

                checkConciergeSession("view");

            }else{

                ConnectionError.badurl_alert(response_received, Dashboard_Activity.this);

            }
        }
    }

    /**
     * POSTs the company id to the hotel list and looks for the entry whose hotel_id equals
     * hotel_id_qr, keeping its name and coordinates. onPostExecute opens nearby deals at those
     * coordinates for "deals", starts checkShuttleProperty for any other type, and shows a toast
     * when the hotel is not found. No progress dialog is shown.
     */
    public class HotelContactJSON extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        boolean have_hotel = false;

        String company_id_qr;
        String hotel_id_qr;
        String type_open;

        String hoteljson;
        int state_count;

        String error;

        String hotel_name;

        double latitude_hotel;
        double longitude_hotel;

        public HotelContactJSON(String company_id_qr, String hotel_id_qr, String type_open) {
            this.company_id_qr = company_id_qr;
            this.hotel_id_qr = hotel_id_qr;
            this.type_open = type_open;
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            // Only spaces are replaced with %20 before sending. For example, a company id "A B" is
            // sent as &company_id=A%20B.
            String msg = "" + "&company_id="+company_id_qr;
            msg = msg.replace(" ", "%20");

            // Content-Length is the UTF-8 byte count of the body.
            byte[] postData = msg.getBytes( Charset.forName( "UTF-8" ));
            int postDataLength = postData.length;

            try {
                URL obj = new URL("https://my.travelportal.example/hotelbookingdev/hotel/?form=HotelApps&action=hotellist");
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                // add request header
                con.setRequestMethod("POST");

                con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty( "charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));


                // Send post request
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(msg);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + "https://my.travelportal.example/hotelbookingdev/hotel/?form=HotelApps&action=hotellist");
                System.out.println("Post parameters : " + msg);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                // hoteljson stays null when the request throws, and then the parse below is
                // skipped.
                hoteljson = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                // Marks the failure so onPostExecute shows the connection alert instead of the
                // toast.
                no_connection = true;
            }


            if(hoteljson != null && !hoteljson.equals("")){
                System.out.println(" hoteljson " + hoteljson);
                try {
                    JSONObject json = new JSONObject(hoteljson);

                    JSONObject result;

                    // A reply with an error key leaves have_hotel false, which ends in the toast.
                    if (json.has("error")){
                        error = json.getString("error");
                    }else{
                        error = "none";

                        result = json.getJSONObject("result");

                        //Getting the hotel data
                        JSONArray hotel_list = result.getJSONArray("hotel_list");
                        // Every entry is scanned. If several entries share the id, the last match
                        // sets the name and coordinates.
                        state_count = hotel_list.length();
                        for (int j = 0; j < hotel_list.length(); j++) {
                            JSONObject order = hotel_list.getJSONObject(j);
                            String hotel_id = order.getString("hotel_id");

                            if(hotel_id_qr.equals(hotel_id)){
                                // Set before the remaining keys are read. If a later key is
                                // missing, the JSONException leaves the hotel marked as found with
                                // coordinates still 0.0.
                                have_hotel = true;

                                hotel_name = order.getString("name");
                                // These values are read only into locals, but each key must still
                                // be present or the read throws.
                                String tel_no_1 = order.getString("tel_no_1");
                                String tel_no_2 = order.getString("tel_no_2");
                                String whatsapp_tel_no = order.getString("whatsapp_tel_no");
                                String facebook_username = order.getString("facebook_username");

                                String email = order.getString("email");

                                latitude_hotel = order.getDouble("latitude");
                                longitude_hotel = order.getDouble("longitude");

                            }
                        }
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            }


            return null;
        }

        protected void onPostExecute(final String result) {

            // A failed request takes priority over the other cases.
            if(no_connection){
                connection_alert();
            }else if(have_hotel){

                if(type_open.equals("deals")){

                    Intent intent = new Intent(Dashboard_Activity.this, NearbyDeals_Activity.class);
                    Bundle bundle_ndeals = new Bundle();
                    // An empty main category id is passed along with the hotel's coordinates.
                    bundle_ndeals.putString("main_category_id", "");
                    bundle_ndeals.putDouble("LATITUDE", latitude_hotel);
                    bundle_ndeals.putDouble("LONGITUDE", longitude_hotel);
                    intent.putExtras(bundle_ndeals);
                    startActivity(intent);


                }else{
                    // Reached for any type other than deals, which from checkConciergeSession
                    // means shuttle.
                    checkShuttleProperty checkShuttleProperty = new checkShuttleProperty(company_id_qr, hotel_id_qr, hotel_name);
                    checkShuttleProperty.execute();
                }

            }else{
                Toast.makeText(getApplicationContext(), "Hotel details could not be loaded.", Toast.LENGTH_LONG).show();
            }

        }
    }

    //Shuttle Property
    public class checkShuttleProperty extends AsyncTask<String, String, String> {
        /**
         * Asks the shuttle service whether this hotel is a registered property of the company. A
         * message of "Success" supplies the property and company ids, which open Shuttle_Main
         * together with the hotel name from HotelContactJSON.
         */
        ProgressDialog pd;
        int product_count;
        String room_id;
        String company_id;
        String hotel_id;
        String hotel_name;

        String success,error_message;

        String result_status;

        String property_id = "";
        String property_company_id = "";

        String error_badurl = "";
        String response_received = "";

        public checkShuttleProperty(String company_id, String hotel_id, String hotel_name) {
            this.company_id = company_id;
            this.hotel_id = hotel_id;
            this.hotel_name = hotel_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Dashboard_Activity.createProgressDialog(Dashboard_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences sharedPreferences_login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = sharedPreferences_login.getString("agent", "");

            // Company and hotel ids go into the query string as they are, with a fixed platform
            // value.
            String login_url = "https://my.travelportal.example/shuttle/api/?form=Property&formType=check&company_id=" + company_id
                    + "&property_id=" + hotel_id
                    + "&platform=" + "findhotel";
            System.out.print(login_url);

            try {
                URL url = new URL(login_url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());

                // The reply is kept raw and parsed only in onPostExecute, on the main thread.
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // Same order of alerts and checks as the session tasks, except a valid reply is parsed
            // here instead of running the "view" check.
            if (!error_badurl.equals("") && ConnectionStatus.getInstance(Dashboard_Activity.this.getApplicationContext()).isOnline()) {

                ConnectionError.badurl_alert(error_badurl, Dashboard_Activity.this);

            } else if (!ConnectionStatus.getInstance(Dashboard_Activity.this.getApplicationContext()).isOnline()) {

                ConnectionError.connection_alert(Dashboard_Activity.this);

            } else if (jsonCheck.isJSONValid(response_received)) {

                JSONObject json = null;
                try {
                    json = new JSONObject(response_received);
                    // message is read first, and the ids under result are read only when it equals
                    // "Success".
                    error_message = json.getString("message");

                    if(error_message.equals("Success")){
                        JSONObject result_json = json.getJSONObject("result");
                        property_id = result_json.getString("property_id");
                        property_company_id = result_json.getString("company_id");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if("Success".equals(error_message)){
                    // The ids passed on come from the shuttle reply, not the ones this task was
                    // built with.
                    Intent intent = new Intent(Dashboard_Activity.this, Shuttle_Main.class);
                    intent.putExtra("COMPANY_ID", property_company_id);
                    intent.putExtra("HOTEL_ID", property_id);
                    intent.putExtra("HOTEL_NAME", hotel_name);
                    startActivity(intent);

                }else{
                    // A JSONException before the message is read leaves error_message null, which
                    // also ends here.
                    Toast.makeText(getApplicationContext(), "QR Code invalid. Request new QR from hotel.", Toast.LENGTH_LONG).show();
                }
            }else{

                ConnectionError.badurl_alert(response_received, Dashboard_Activity.this);

            }
        }
    }

    ///// User Profile //////
    public class User_Profile extends AsyncTask<String, String, String> {
        /**
         * Loads the member's dashboard JSON, cached in DashboardUserProfile together with the
         * access key and the save time. It fetches again when the key differs, when at least one
         * hour has passed, or when no cache exists, then parses the user entries into fields that
         * onPostExecute shows.
         */
        ProgressDialog pd;
        String firstname;
        String email;
        String reputationgain;
        double totalspend;
        double credit;
        String chances;
        String save;
        int ic_email;
        float creditF;
        float spendF;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPreferences_login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            // The access key is read from LoginPreferences under aKey, with the text "null" when
            // it is absent.
            String access_key = sharedPreferences_login.getString("aKey", "null");

            Calendar c = Calendar.getInstance();
            // Minute precision, so the cache age is measured from the formatted minutes, not exact
            // milliseconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String formattedDate = df.format(c.getTime());

            // Check if needed to get from server.
            SharedPreferences sharedPreferences = getSharedPreferences("DashboardUserProfile", Context.MODE_PRIVATE);
            String dashboardjson = sharedPreferences.getString("dashboarduserprofilejson", "");
            String saved_akey = sharedPreferences.getString("saved_akey", "");// get the latest saved akey from server
            // A missing or empty save time counts as now, which gives an age of 0 hours.
            String datesave = sharedPreferences.getString("datesave", formattedDate);
            if(datesave.equals("")){
                datesave = formattedDate;
            }
            Date date = null;
            Date datesaved = null;
            long diffHours = 0;
            try {
                date = df.parse(formattedDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                datesaved = df.parse(datesave);
                Calendar calendarsaved = Calendar.getInstance();
                calendarsaved.setTime(datesaved);

                long milliseconds1 = calendar.getTimeInMillis();
                long milliseconds2 = calendarsaved.getTimeInMillis();
                long diffDate = milliseconds1 - milliseconds2;

                // Whole hours since the last save. A save 25 hours ago gives 25. This value alone
                // decides the one-hour refresh below.
                diffHours = diffDate / (60 * 60 * 1000);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            boolean getAgain = false;
            // For example, the same key with a cache saved 30 minutes ago gives diffHours 0, and
            // the cached JSON is used without a request.
            if(!saved_akey.equals(access_key) //different agent
                    || diffHours >= 1 // after 1 hour get again
                    || dashboardjson.equals("")){ // first time (need to get)

                getAgain = true;
            }


            if(getAgain){
                // The access key is sent as a query parameter of a GET request.
                String dashboard_url = "https://promosite.example/ios/dashboard.php?aKey="+access_key;
                try {
                    URL url = new URL(dashboard_url);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    // optional default is GET
                    con.setRequestMethod("GET");

                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + url.getHost() + url.getPath());
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    // The reply is cached as received, before any parsing, together with the key
                    // and the current time, which restarts the one-hour window.
                    dashboardjson = response.toString();
                    SharedPreferences sharedPreferences_dash = getSharedPreferences("DashboardUserProfile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor_dash = sharedPreferences_dash.edit();
                    editor_dash.putString("dashboarduserprofilejson", response.toString());
                    editor_dash.putString("saved_akey", access_key);
                    editor_dash.putString("datesave", formattedDate);
                    editor_dash.apply();
                } catch (IOException e) {
                    // On failure dashboardjson keeps the cached text and is still parsed below,
                    // but onPostExecute shows only the connection alert.
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }
            }

            if(!dashboardjson.equals("")){
                JSONObject json = null;
                try {
                    json = new JSONObject(dashboardjson);

                    //Dashboard result
                    JSONObject dashboard = json.getJSONObject("dashboard");
                    //Getting the user array
                    JSONArray user = dashboard.getJSONArray("user");

                    // Each entry overwrites the same fields, so with several users the last one is
                    // shown.
                    for (int j = 0; j < user.length(); j++) {
                        JSONObject temp_json = user.getJSONObject(j);
                        email = temp_json.getString("email");
                        firstname = temp_json.getString("firstname");
                        String spendstring = temp_json.getString("total_spend");
                        // The text "null" gives 0; any other text is trimmed and parsed as a
                        // number.
                        if(spendstring.equals("null")){
                            totalspend = 0;
                        }else if(!spendstring.equals("null")){
                            totalspend = Double.valueOf(spendstring.trim());
                        }else{
                            totalspend = 0;
                        }
                        // A value with @ is treated as an email: it is shown and any stored icno
                        // is removed. Otherwise the icno value is shown in masked form and stored
                        // in LoginPreferences for onPostExecute.
                        boolean emailBool = email.contains("@");
                        if(emailBool){
                            ic_email = 0;
                            email = temp_json.getString("email");
                            SharedPreferences shared = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                            shared.edit().remove("icno").apply();
                        }else{
                            ic_email = 1;
                            email = temp_json.getString("icno");
                            SharedPreferences sharedPreferences_i = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                            SharedPreferences.Editor ic_edit = sharedPreferences_i.edit();
                            ic_edit.putString("icno", email);
                            ic_edit.apply();
                        }
                        // Same rule as the spend: the text "null" gives 0 credit.
                        String creditstring = temp_json.getString("credit");
                        if(!creditstring.equals("null")){
                            credit = Double.valueOf(creditstring.trim());
                        }else{
                            credit = 0;
                        }
                        // The text "null" is shown as "-" for both reputation and chances.
                        reputationgain = temp_json.getString("reputation_point");
                        if(reputationgain.equals("null")){
                            reputationgain = "-";
                        }
                        chances  = temp_json.getString("chances");
                        if(chances.equals("null")){
                            chances = "-";
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(no_connection){
                connection_alert();
            }else{
                // Amounts use two decimals with grouping in the default locale, so in an English
                // locale 1234.5 shows as 1,234.50. txtname is set to the first name here and then
                // overwritten below with the email or the masked id.
                txtname.setText(firstname);
                txtcredit.setText(String.format("%,.2f", credit));
                txtrewards.setText(String.format("%,.2f", 0.0));
                txttotal_amount.setText(String.format("%,.2f", totalspend)+" MYR");

                txtdraw.setText(chances);
                // ic_email starts at 0, so when no user entry was parsed the email branch runs and
                // shows no text, since email is still null.
                if(ic_email == 0){

                    txttitle_name.setText(resources_language.getString(R.string.dashboard_member_email));



                    txtname.setText(email);

                }else if(ic_email == 1){

                    String removelastletter = "";

                    SharedPreferences sharedPreferences_login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    String icno = sharedPreferences_login.getString("icno", null);

                    txttitle_name.setText(resources_language.getString(R.string.dashboard_member_ic));
                    // Keeps all but the last four characters and appends XXXX. For example,
                    // ABCDEFGH1234 is shown as ABCDEFGHXXXX.
                    removelastletter = icno.substring(0, icno.length() - 4);
                    removelastletter += "XXXX";
                    txtname.setText(removelastletter);

                }else{

                    txttitle_name.setText(resources_language.getString(R.string.dashboard_member_id));
                    txtname.setText(email);

                }
            }
        }
    }

    /**
     * Shows a dialog with a single OK button that cancels it. User_Profile and HotelContactJSON
     * call it when their request throws an IOException.
     */
    public void connection_alert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Dashboard_Activity.this);

        alertDialog.setTitle("No Internet Connection");

        // Pesan kotak atau alert nya
        alertDialog.setMessage("You need to have mobile data or Wifi to access this");

        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
    ///// end User Profile //////

}
