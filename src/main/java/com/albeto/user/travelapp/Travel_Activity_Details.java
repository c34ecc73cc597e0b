/*
 * Shows a travel listing's details as a set of swipeable tabs inside a themed screen that has a
 * right-hand navigation drawer. onCreate reads the theme colours, the language and the listing
 * identifiers from the launching intent, styles the toolbar and status bar, then starts a chain of
 * background downloads. Each download stores its response in a field and, only if it succeeds,
 * starts the next one: details (cached in preferences), rating summary, review listing, gallery,
 * then videos. The last step builds the tab pager from those fields and dismisses the shared
 * progress dialog. A network failure at any step shows an alert and stops the chain, so no tabs
 * are built.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Activity_Details extends AppCompatActivity{
    /**
     * Theme colour strings, listing identifiers and the downloaded JSON payloads; the payload
     * fields are filled one by one by the download chain and later handed to the tab fragments.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,
            toolbar_color,search_by,place_name,pid,post_name,
            traveldetails_introjson,travelrating_introjson,travelreview_introjson,travelvideo_json,travelgallery_json,ctitle,
            transaction_url;
    /**
     * search_by_int is the category code derived from search_by after the details download, and
     * count_video is the video total from the video download; while it stays 0 no video tab is
     * added.
     */
    int transparent_color,search_by_int,count_video;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * relation is fixed to "parent" in onCreate and is passed both to the gallery request and to
     * the gallery and video fragments.
     */
    String status,relation;
    Login_Page_Activity_Travel login_page_activity_travel;
    private TabPagerAdapter tabPagerAdapter;
    private TabLayout tab_layout;
    ViewPager viewPager;
    ArrayList<String> tabList = new ArrayList<>();
    DrawerLayout drawer;
    Handler handlerCheckAgent;
    RecyclerView rv_drawer,rv_additional_drawer;
    /**
     * Shared progress dialog, created by the first download task and dismissed by the last one, by
     * a parse failure or by a failed download.
     */
    ProgressDialog pd_all;
    /**
     * min_price comes from the intent and is passed on to the overview fragment; the two
     * coordinates are read from the details JSON.
     */
    double min_price ,gps_latitude,gps_longtitude;
    /**
     * When true and a video tab exists, the pager opens on the video tab instead of the overview.
     */
    boolean open_video = false;

    //language
    String language;
    /**
     * Context wrapped with the chosen locale; resources_language is taken from it so tab titles
     * follow the saved language rather than the device default.
     */
    Context context_language;
    Resources resources_language;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else because the gallery download and the fragments read it.
        relation = "parent";


        //setup color

        SharedPreferences SPColorTheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        // Defaults are the literal text "null", which Color.parseColor below cannot parse, so the
        // AppColorTheme preferences must already hold real colour strings before this screen
        // opens.
        primary_color = SPColorTheme.getString("primary", "null");
        secondary_color = SPColorTheme.getString("secondary", "null");
        tertiary_color = SPColorTheme.getString("tertiary", "null");
        button_color = SPColorTheme.getString("button", "null");
        title_color = SPColorTheme.getString("title", "null");
        dashboard_color = SPColorTheme.getString("dashboard", "null");
        nav_top_color = SPColorTheme.getString("nav_top", "null");
        logo_color = SPColorTheme.getString("logo", "null");
        icon_color = SPColorTheme.getString("icon", "null");
        toolbar_color = SPColorTheme.getString("toolbar", "null");
        transparent_color = SPColorTheme.getInt("transparent", 0);

        // language
        //=====================================================================

        SharedPreferences lang_prefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Defaults to "en"; the download tasks compare it with "zh" to add the lang parameter to
        // their requests.
        language = lang_prefs.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();

        //=====================================================================

        Intent intent = getIntent();
        // The extras bundle must exist; PLACE_NAME and POST_NAME must also be non-null, because
        // equals and replace are called on them below.
        search_by   = intent.getExtras().getString("SEARCH_BY");
        place_name   = intent.getExtras().getString("PLACE_NAME");
        pid   = intent.getExtras().getString("PID");
        post_name   = intent.getExtras().getString("POST_NAME");

        open_video   = intent.getExtras().getBoolean("OPEN_VIDEO",false);

        // An empty place name falls back to "Malaysia", which then becomes a path segment of the
        // details and video URLs.
        if(place_name.equals("")){
            place_name = "Malaysia";
        }

        // A missing TRANSACTION_URL is normalised to an empty string so the overview fragment
        // never receives null.
        if(intent.getExtras().getString("TRANSACTION_URL") != null) {
            transaction_url = intent.getExtras().getString("TRANSACTION_URL");
            if(transaction_url.equals("")){
                System.out.println("Emptyyy -> " + transaction_url);
            }else{
                System.out.println("state_wonder value for result -> " + transaction_url);
            }
        }else{
            transaction_url = "";
        }

        // getDouble returns 0.0 when MIN_PRICE is absent, so a missing price and an explicit zero
        // are treated the same and min_price keeps its default of 0.
        if(intent.getExtras().getDouble("MIN_PRICE") != 0.0) {
            min_price = intent.getExtras().getDouble("MIN_PRICE");
            if(transaction_url.equals("")){
                System.out.println("Emptyyy -> " + min_price);
            }else{
                System.out.println("state_wonder value for result -> " + min_price);
            }
        }else{
            min_price = 0;
        }

        // Spaces become hyphens because post_name is used as a URL path segment; for example "Old
        // Town Cafe" becomes "Old-Town-Cafe".
        post_name = post_name.replace(" ", "-");

        setContentView(R.layout.travel_details_layout);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer =  findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle;
        // The toggle ties the toolbar to the drawer but its indicator is switched off; the drawer
        // is opened from the options menu item instead.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar colouring needs API 21; on older devices the system default stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color

            String compareValue = "#ffffff";
            // The match is exact and case-sensitive: only "#ffffff" gets a black status bar, so
            // "#FFFFFF" is applied as a white bar.
            if (nav_top_color.equals(compareValue)) {
                window.setStatusBarColor(getResources().getColor(R.color.black));

            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }




        rv_drawer =  findViewById(R.id.rv_drawer);
        rv_additional_drawer =  findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The login status string decides, in onResume and onPause, whether the periodic agent
        // check runs.
        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status",status);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        viewPager =  findViewById(R.id.viewPager);
        tab_layout =  findViewById(R.id.tab_layout);
        RelativeLayout separator =  findViewById(R.id.separator);



        // The selected-tab underline and the separator strip below the tabs both take the primary
        // colour.
        tab_layout.setSelectedTabIndicatorColor(Color.parseColor(primary_color));
        GradientDrawable sep = new GradientDrawable();
        sep.setShape(GradientDrawable.RECTANGLE);
        sep.setColor(Color.parseColor(primary_color));
        separator.setBackgroundDrawable(sep);

        // Start empty so that any fragment built before a payload arrives gets an empty string
        // rather than null.
        traveldetails_introjson = "";
        travelrating_introjson = "";
        travelreview_introjson= "";

        // Starts the download chain; the tabs are only configured when its last task finishes.
        new Travel_Item_DetailsDownloader().execute();
    }

    /**
     * Called once the video download succeeds; every payload field is filled by then, so the
     * adapter's fragments receive the downloaded data.
     */
    public void Configure_Tab(){

        // The order of titles must match the position mapping in TabPagerAdapter.getItem: 0
        // overview, 1 review, 2 photo, 3 gallery, 4 video.
        tabList.add(resources_language.getString(R.string.travel_overview));
        tabList.add(resources_language.getString(R.string.travel_review));
        tabList.add(resources_language.getString(R.string.travel_photo));
        tabList.add(resources_language.getString(R.string.travel_gallery));

        System.out.println( " video count " + count_video);

        // With no videos only four titles exist, so getCount returns 4 and position 4 is never
        // requested.
        if(count_video>0) {
            tabList.add(resources_language.getString(R.string.travel_video));
        }

        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        tab_layout.setTabsFromPagerAdapter(tabPagerAdapter);
        tab_layout.setupWithViewPager(viewPager);

        // Index 4 is the video tab, which exists only when count_video is above zero; this check
        // keeps the pager from jumping to a missing page.
        if(count_video>0 && open_video){
            viewPager.setCurrentItem(4);

        }



    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Forwards every activity result to all attached fragments, so a fragment that started an
        // activity from this screen still receives its result.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Returns true when the text parses as a JSON object or as a JSON array. If both parses fail,
     * the dialog is dismissed, a toast is shown, finish is called and false is returned.
     */
    public boolean isJSONValid(String test) {

        try {
            JSONObject json = new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                JSONArray json = new JSONArray(test);
            } catch (JSONException ex1) {
                pd_all.dismiss();
                Toast.makeText(this, "Unable to fetch details", Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Encodes the text to UTF-8 and decodes it back; if the charset were unsupported the exception
     * is printed and an empty string is returned.
     */
    public String getUnicodeString(String text){
        byte[] utf8;
        String utf8String = "";
        try {
            utf8 = text.getBytes("UTF8");
            utf8String = new String(utf8, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return utf8String;
    }

    public String escapeUnicodeText(String input) {
        StringBuilder b = new StringBuilder(input.length());
        Formatter f = new Formatter(b);
        for (char c : input.toCharArray()) {
            if (c < 128) {
                b.append(c);
            } else {
                f.format("\\u%04x", (int) c);
            }
        }
        return b.toString();
    }

    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // show comes before setContentView because a ProgressDialog builds its own layout when
        // first shown, and setting the view afterwards replaces it. A BadTokenException, thrown
        // when the activity window is no longer valid, is swallowed and the dialog is still
        // configured and returned.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException  e) {

        }
        // The dialog cannot be dismissed by the user; it is closed only by code.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menuRight item toggles the right-hand drawer; all other items go to the default
        // handling.
        if(item.getItemId() == R.id.menuRight){
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else{
                drawer.openDrawer(Gravity.RIGHT);

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds each tab's fragment on demand from the current payload fields; positions outside 0 to
     * 4 fall back to the overview.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {



        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {

            if(pos == 0){
                // The overview gets the details, rating, video and review payloads together with
                // the price, transaction URL and category code.
                return Travel_Details_OverView_Updated_Fragment.newInstance(traveldetails_introjson,travelrating_introjson,search_by,place_name,pid,post_name,travelvideo_json,transaction_url,min_price,travelreview_introjson,search_by_int);

            }
            else if (pos == 1){
                return Travel_Details_Review_Fragment.newInstance(travelreview_introjson,travelrating_introjson,search_by_int,pid,place_name,post_name);

            }else if (pos == 2){
                return Travel_Details_Photo_Fragment.newInstance(traveldetails_introjson,travelreview_introjson,ctitle);

            }else if (pos == 3 ){

                return Travel_Details_Gallery_Fragment.newInstance(pid,travelgallery_json,relation);

            }
            else if (pos == 4){

                return Travel_Details_Video_Fragment.newInstance(travelvideo_json, place_name,post_name,pid,search_by_int,relation,"");

            }
            else{
                return Travel_Details_OverView_Updated_Fragment.newInstance(traveldetails_introjson,travelrating_introjson,search_by,place_name,pid,post_name,travelvideo_json,transaction_url,min_price,travelreview_introjson,search_by_int);

            }

        }

        @Override
        public int getCount() {

            // The page count follows tabList, so tabs are added to tabList before the adapter is
            // created.
            return tabList.size();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position);
        }


    }

    /**
     * First step of the chain: loads the listing details from the preference cache or from the
     * network, then pulls the title, coordinates and category out of the JSON.
     */
    public class Travel_Item_DetailsDownloader extends AsyncTask<String,String,String> {
        boolean no_connection = false;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog created here is the one the last task and the validity check dismiss.
            pd_all = createProgressDialog(Travel_Activity_Details.this);
            pd_all.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String HttpURL;

            String add_eng = "";

            // Chinese is the only language that adds a parameter; every other language uses the
            // server default.
            if(language.equals("zh")){
                add_eng = "&lang=3";
            }

            Calendar calendar = Calendar.getInstance();
            // Minute precision with hours 1 to 24; both timestamps are parsed back through this
            // same format so they can be compared.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String date_current = formatter.format(calendar.getTime());

            SharedPreferences SPTravelDetailsJSON = getSharedPreferences("TravelListJSON",Context.MODE_PRIVATE);

            // Cached details are keyed by listing id, but the datesave timestamp is a single key
            // shared by every listing.
            String traveldetails_introjson_check = SPTravelDetailsJSON.getString(pid+"_traveldetails","");

            // With no stored timestamp the default is now, so the difference computed below is
            // zero.
            String datesave = SPTravelDetailsJSON.getString("datesave", date_current);

            String saved_lang = SPTravelDetailsJSON.getString("saved_lang", "");

            if (datesave.equals("")) {

                datesave = date_current;

            }

            // If the language stored with the cache differs from the current one, the cached copy
            // is ignored and the details are fetched again.
            if(!saved_lang.equals(language)){

                traveldetails_introjson_check = "";

            }

            long difference_long = 0 ;

            try {
                Date dateObj = formatter.parse(date_current);
                Calendar c_current = Calendar.getInstance();
                c_current.setTime(dateObj);

                Date dateObj2 = formatter.parse(datesave);
                Calendar c_then = Calendar.getInstance();
                c_then.setTime(dateObj2);

                long date_current_long = c_current.getTimeInMillis();
                long date_then_long = c_then.getTimeInMillis();

                // Current time minus saved time in milliseconds; if a date fails to parse the
                // difference stays 0.
                difference_long = date_current_long - date_then_long;


            } catch (ParseException e) {
                e.printStackTrace();
            }

            // whole hours elapsed since the save; the cached details are reused while it is below one
            long difference = (difference_long/1000) / 3600;


            // Cached text is used only when it is not empty and the hours elapsed above are below one;
            // it is then parsed below the same way as a fresh download.
            if (!traveldetails_introjson_check.equals("") && difference < 1) {

                traveldetails_introjson = traveldetails_introjson_check;


                try {
                    JSONObject json = new JSONObject(traveldetails_introjson_check);

                    ctitle = json.getString("ctitle");
                    gps_latitude = json.getDouble("gps_latitude");
                    gps_longtitude = json.getDouble("gps_longtitude");
                    search_by = json.getString("must_name");

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);

                }
            } else {

                // Place name, listing id and hyphenated post name form the path, and the language
                // parameter is appended last.
                HttpURL = "https://tourportal.example/on/guide/" + place_name + "/" + pid + "/@" + post_name + "/d-only?deviceType=computer" + add_eng;
                // Only spaces are encoded; for example "Kuala Lumpur" becomes "Kuala%20Lumpur".
                // Other reserved characters go through unchanged.
                HttpURL = HttpURL.replace(" ", "%20");
                HttpURLConnection con = null;
                try {
                    URL url = new URL(HttpURL);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + HttpURL);
                    System.out.println("Response Code : " + responseCode);
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    try {
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                    } finally {
                        in.close();
                    }

                    traveldetails_introjson = response.toString();
                    traveldetails_introjson_check = response.toString();

                    // Stores the fresh response for this listing and stamps the shared save time
                    // with the current minute.
                    SharedPreferences.Editor mPrefs = getSharedPreferences("TravelListJSON", MODE_PRIVATE).edit();
                    mPrefs.putString(pid + "_traveldetails", response.toString());
                    mPrefs.putString("datesave", date_current);
                    mPrefs.apply();


                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }



            }
            // Runs for both cached and downloaded text. search_by is replaced by the server's
            // must_name, which decides the category code; if parsing fails the value from the
            // intent is kept.
            if (!traveldetails_introjson_check.equals("")) {
                try {
                    JSONObject json = new JSONObject(traveldetails_introjson_check);

                    ctitle = json.getString("ctitle");
                    gps_latitude = json.getDouble("gps_latitude");
                    gps_longtitude = json.getDouble("gps_longtitude");
                    search_by = json.getString("must_name");

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);

                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            } else {

                // Maps the category name to the code used in the review URLs and fragments: eat 1,
                // play 2, see 3, shop 4, stay 5; any other name also gives 3.
                if(search_by.equals("eat")){
                    search_by_int = 1;
                }else if(search_by.equals("play")){
                    search_by_int = 2;
                }else if(search_by.equals("see")){
                    search_by_int = 3;
                }else if(search_by.equals("shop")){
                    search_by_int = 4;
                }else if(search_by.equals("stay")){
                    search_by_int = 5;
                }else{
                    search_by_int = 3;
                }

                // Invalid JSON dismisses the dialog and finishes the activity inside isJSONValid,
                // so the rating download is started only for parseable details.
                if (isJSONValid(traveldetails_introjson)) {

                    new Travel_Item_Rating().execute();
                }
            }
        }
    }

    /**
     * Second step: fetches the rating summary for this listing and category, then starts the
     * review download.
     */
    public class Travel_Item_Rating extends AsyncTask<String,String,String> {
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String HttpURL;

            String add_eng = "";

            if(language.equals("zh")){
                add_eng = "&lang=3";
            }

            // The category code and listing id are joined into the rVal value; for example code 4
            // and pid "123" give "info_detailsSummary_6_4_123_t0409".
            HttpURL = "https://tourportal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsSummary_6_" + search_by_int +"_"+ pid + "_t0409" + add_eng;
            HttpURL = HttpURL.replace(" ", "%20");
            try {
                URL url = new URL(HttpURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + HttpURL);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result travelrating_introjson -> " + response.toString());
                travelrating_introjson = response.toString();


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure the chain stops here, so the review, gallery and video steps and the tab
            // setup never run.
            if(no_connection){
                connection_alert();
            }else{
                new Travel_Item_Review().execute();
            }
        }
    }

    /**
     * Third step: fetches the review listing with the same code and id pattern as the rating
     * request, then starts the gallery download.
     */
    public class Travel_Item_Review extends AsyncTask<String,String,String> {
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String HttpURL;

            String add_eng = "";

            if(language.equals("zh")){
                add_eng = "&lang=3";
            }

            HttpURL = "https://tourportal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsListing_6_" + search_by_int +"_"+ pid +"_t0409"+ add_eng;
            HttpURL = HttpURL.replace(" ", "%20");
            try {
                URL url = new URL(HttpURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + HttpURL);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result travelreview_introjson -> " + response.toString());
                travelreview_introjson = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(no_connection){
                connection_alert();
            }else{
                new getGalleryList().execute();
            }
        }
    }

    /**
     * Fourth step: fetches the gallery grouped by main category for this listing and relation,
     * then starts the video download.
     */
    public class getGalleryList extends AsyncTask<String,String,String> {
        boolean no_connection = false;
        int product_count;
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey","");

            String HttpURL;

            // Unlike the other requests, this URL gets no space encoding and no language
            // parameter.
            HttpURL = "https://tourportal.example/on/gallery-list?id=" + pid +"&relation=" + relation + "&group_by=maincat";

            System.out.print(HttpURL);

            try {
                URL url = new URL(HttpURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + HttpURL);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());

                travelgallery_json = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection =  true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(no_connection){
                connection_alert();
            }else{
                new getVideoList().execute();
            }
        }
    }



    /**
     * Last step: fetches the video list, records how many videos there are, then builds the tabs
     * and closes the progress dialog.
     */
    public class getVideoList extends AsyncTask<String,String,String> {
        boolean no_connection = false;
        int product_count;
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey","");

            String HttpURL;

            // This request always sends lang=1, whatever language is chosen.
            HttpURL = "https://tourportal.example/on/video/" + place_name+"/"+ pid +"/@" +post_name +"/d-only?lang=1";
            HttpURL = HttpURL.replace(" ", "%20");

            System.out.print(HttpURL);

            try {
                URL url = new URL(HttpURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + HttpURL);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());

                travelvideo_json = response.toString();

                try {
                    JSONObject json = new JSONObject(response.toString());
                    JSONObject jsonobject_content = json.getJSONObject("result");
                    // The count is read from the result object; a missing key or malformed body
                    // leaves count_video at its earlier value, which is 0 on first load, so no
                    // video tab appears.
                    count_video = jsonobject_content.getInt("count");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection =  true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(no_connection){
                connection_alert();
            }else{
                Configure_Tab();
            }


            // Runs on both success and failure, so the dialog always closes once the chain reaches
            // this step.
            pd_all.dismiss();

        }
    }

    /**
     * When the stored status is "1", schedules a repeating task every 5000 ms that, whenever a
     * non-empty agent value other than "null" is saved, asks AgentCheckingClass to check the agent
     * against this activity.
     */
    private void checkingAgentStatus() {

        String status;
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            final String finalStatus = status;
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(finalStatus.equals("1")) {
                        SharedPreferences SPAgentDetails = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = SPAgentDetails.getString("agent", "");
                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Travel_Activity_Details.this);
                        }
                    }
                    // Re-posting the same runnable is what makes the check repeat; it keeps
                    // running until removed from the handler.
                    handlerCheckAgent.postDelayed(this, 5000);

                }
            }, 5000);
        }
    }


    @Override
    public void onResume(){
        super.onResume();

        // language
        //=====================================================================

        SharedPreferences lang_prefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Reloaded on every resume so a language changed on another screen applies to strings
        // built afterwards.
        language = lang_prefs.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();
        //=====================================================================

        if(status.equals("1")){
            checkingAgentStatus();
        }

        // The drawer menus are rebuilt on each resume so they reflect the current login status.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Shown whenever a download step fails; OK only closes the dialog and leaves the activity open
     * without tabs.
     */
    public void connection_alert(){
        pd_all.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
