/*
 * Shows one travel listing's details in a tabbed screen, with a right-side navigation drawer and a
 * toolbar styled from stored theme colours. onCreate starts a chain of background downloads, each
 * started from the previous one's onPostExecute: rating, details, reviews, gallery, then videos.
 * Each download stores its raw JSON text in a field of the activity. After the last download,
 * Configure_Tab builds the tabs, and TabPagerAdapter passes those JSON strings to the tab
 * fragments. If any step fails with an IOException, the chain stops there, the progress dialog is
 * closed and a no-connection alert is shown. While the stored login status is "1", a Handler also
 * runs an agent check every five seconds between onResume and onPause.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Activity_Details_Child extends AppCompatActivity {

    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Login status read once in onCreate; onResume and onPause only start or stop agent polling
     * when it equals "1".
     */
    String status;
    /**
     * Progress dialog opened by Travel_Item_Rating at the start of the chain and closed by
     * getVideoList at its end, or by connection_alert on failure.
     */
    ProgressDialog pd_all;
    /**
     * These JSON string fields are written on background threads by the download tasks and read by
     * TabPagerAdapter.getItem, which runs only after Configure_Tab, so every fragment receives the
     * full responses.
     */
    String traveldetails_introjson;
    String travelgallery_json;
    String travelrating_introjson;
    String travelreview_introjson;
    String travelvideo_json;
    /**
     * Listing id from the "PID" extra; it is put into every request URL and passed to several
     * fragments.
     */
    String pid;
    String ctitle;
    String link_rewrite;
    /**
     * Locale-specific context and resources, rebuilt in onCreate and onResume; Configure_Tab takes
     * its tab titles from resources_language.
     */
    Context context_language;
    Resources resources_language;
    String language;
    private TabPagerAdapter tabPagerAdapter;
    ViewPager viewPager;
    /**
     * Tab titles, one per page; its size is the adapter's page count, and its order must match the
     * positions handled in getItem.
     */
    ArrayList<String> tabList = new ArrayList<>();
    private TabLayout tab_layout;
    double gps_latitude;
    double gps_longtitude;
    double min_price;
    int transparent_color;
    /**
     * Set from result.count of the video response; it stays 0 if that response can't be parsed,
     * which leaves out the video tab.
     */
    int count_video;
    int search_by_int;
    /**
     * Sent as the relation query parameter of the gallery request and passed to the gallery and
     * video fragments.
     */
    String relation = "sibling";
    /**
     * Colour strings from the "AppColorTheme" preferences, given to Color.parseColor; that call
     * throws IllegalArgumentException for the "null" default, so the used keys must already hold
     * valid colours.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
    /**
     * Created anew on each checkingAgentStatus call that sees status "1", so it is null until the
     * first such resume.
     */
    Handler handlerCheckAgent;
    RecyclerView rv_drawer,rv_additional_drawer;
    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * From the "OPEN_VIDEO" extra; when true and videos exist, Configure_Tab selects the video
     * tab.
     */
    boolean open_video =false;

    /**
     * Reads theme, language and intent extras, styles the toolbar, status bar, tab indicator and
     * separator, then starts the download chain. getExtras must not be null and should hold "PID"
     * and "LINK_REWRITE", because later URLs concatenate them directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences color_shared_pref = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);

        primary_color = color_shared_pref.getString("primary", "null");
        secondary_color = color_shared_pref.getString("secondary", "null");
        tertiary_color = color_shared_pref.getString("tertiary", "null");
        button_color = color_shared_pref.getString("button", "null");
        title_color = color_shared_pref.getString("title", "null");
        dashboard_color = color_shared_pref.getString("dashboard", "null");
        nav_top_color = color_shared_pref.getString("nav_top", "null");
        logo_color = color_shared_pref.getString("logo", "null");
        icon_color = color_shared_pref.getString("icon", "null");
        toolbar_color = color_shared_pref.getString("toolbar", "null");
        transparent_color = color_shared_pref.getInt("transparent", 0);

        // The stored language, default "en", is applied through LocaleHelper, and the returned
        // context's resources are kept for localized tab titles.
        SharedPreferences shared_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = shared_language.getString("language", "en");
        boolean bol = LocaleHelper.getLanguage(Travel_Activity_Details_Child.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Travel_Activity_Details_Child.this, language);
        resources_language = context_language.getResources();

        Intent intent2 =getIntent();
        Bundle bundle2 = intent2.getExtras();
        pid = bundle2.getString("PID");
        link_rewrite = bundle2.getString("LINK_REWRITE");
        open_video = bundle2.getBoolean("OPEN_VIDEO",false);

        setContentView(R.layout.travel_details_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Disabling the indicator hides the left toggle icon; the right drawer is instead toggled
        // from the menu item in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);


        //change status bar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Exact, case-sensitive match: "#ffffff" gives a black status bar, while "#FFFFFF"
            // falls to the else branch and is parsed as white.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new   Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(Travel_Activity_Details_Child.this, "status");
        Log.d("status",status);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        RelativeLayout separator = (RelativeLayout) findViewById(R.id.separator);

        // The tab indicator and the separator bar both use the primary colour.
        tab_layout.setSelectedTabIndicatorColor(Color.parseColor(primary_color));


        //adding color to horizontal line view
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setColor(Color.parseColor(primary_color));
        separator.setBackgroundDrawable(gd2);

        // Fixed value passed unchanged to the review and video fragments.
        search_by_int=3;

        // The empty strings are needed because Travel_Item_DetailsDownloader tests
        // traveldetails_introjson against "" before parsing; with null that test would throw when
        // the fetch failed.
        traveldetails_introjson = "";
        travelrating_introjson = "";
        travelreview_introjson = "";
        // First link of the chain; tabs exist only after getVideoList finishes, so the pager stays
        // empty until then.
        new Travel_Activity_Details_Child.Travel_Item_Rating().execute();

    }

    /**
     * Builds the tab titles from the video count, then attaches a new adapter to the pager and tab
     * strip. tabList is appended to and never cleared, so this must run once per activity; a
     * second call would duplicate titles.
     */
    public void Configure_Tab() {

        System.out.println(" video count "+count_video);
        // With count_video 0, four tabs are built (overview, review, photo, related); with any
        // positive count, a fifth video tab is added at index 4.
        if (count_video==0){
            tabList.add(resources_language.getString(R.string.travel_overview));
            tabList.add(resources_language.getString(R.string.travel_review));
            tabList.add(resources_language.getString(R.string.travel_photo));
            tabList.add(resources_language.getString(R.string.travel_related));
        }else {
            tabList.add(resources_language.getString(R.string.travel_overview));
            tabList.add(resources_language.getString(R.string.travel_review));
            tabList.add(resources_language.getString(R.string.travel_photo));
            tabList.add(resources_language.getString(R.string.travel_related));
            tabList.add(resources_language.getString(R.string.travel_video));
        }


        tabPagerAdapter = new TabPagerAdapter
                (getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);


        tab_layout.setTabsFromPagerAdapter(tabPagerAdapter);
        tab_layout.setupWithViewPager(viewPager);

        // Index 4 is the video tab, which exists only when count_video > 0. With count 3 and
        // OPEN_VIDEO true, the pager opens on the video tab.
        if (count_video>0 && open_video){
            viewPager.setCurrentItem(4);
        }


    }

    /**
     * Creates each page's fragment on demand from the activity's current field values; because
     * this is a state adapter, pages far from the current one may be destroyed and rebuilt later
     * through getItem.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);

        }


        /**
         * Maps position to fragment in the same order as tabList: 0 overview (details JSON), 1
         * reviews (review and rating JSON), 2 photos (details and review JSON plus title), 3
         * related gallery, 4 videos. Any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment frag = null;
            if (position == 0) {

                frag = com.albeto.user.travelapp.Travel_Details_OverView_Gallery_Fragment.newInstance(traveldetails_introjson,pid);

            } else if (position == 1) {

                frag = com.albeto.user.travelapp.Travel_Details_Review_Gallery_Fragment.newInstance(travelreview_introjson,travelrating_introjson, search_by_int,pid,link_rewrite);

            } else if (position == 2) {

                frag = com.albeto.user.travelapp.Travel_Details_Photo_Child_Fragment.newInstance(traveldetails_introjson, travelreview_introjson, ctitle);

            } else if (position == 3) {

                frag = Travel_Details_Gallery_Fragment.newInstance(pid,travelgallery_json,relation);

            } else if (position == 4) {

                frag = Travel_Details_Video_Fragment.newInstance(travelvideo_json,"","",pid,search_by_int,relation,link_rewrite);

            }


            return frag;
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position);
        }

    }

    /**
     * Forwards the result to every fragment currently held by the support fragment manager, so
     * whichever tab started the request gets it; super is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        FragmentManager fragManager = getSupportFragmentManager();

        List<Fragment> frags = fragManager.getFragments();
        for (Fragment frag : frags) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a non-cancelable dialog with a transparent background and the custom progressdialog
     * layout. A BadTokenException from show, thrown when the window can't be attached, is
     * swallowed so the caller still gets a dialog object.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * The menuRight item toggles the right-hand drawer: it closes the drawer if open, opens it
     * otherwise, and consumes the event; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar actions click
        switch (item.getItemId()) {
            case R.id.menuRight:
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Refreshes the locale resources on every resume, starts agent polling for status "1", and
     * rebuilds the drawer lists with the current status.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences shared_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = shared_language.getString("language", "en");
        boolean bol = LocaleHelper.getLanguage(Travel_Activity_Details_Child.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Travel_Activity_Details_Child.this, language);
        resources_language = context_language.getResources();

        if (status.equals("1")){
            checkingAgentStatus();
        }

        new DrawerItem().DrawerItem( Travel_Activity_Details_Child.this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    /**
     * Stops the polling loop by removing code-0 messages from handlerCheckAgent, which onResume
     * created under the same status "1" condition.
     */
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Schedules a self-repeating task: first run after 5000 ms, then every 5000 ms until onPause
     * removes it.
     */
    private void checkingAgentStatus(){

        // This local copy of status, freshly read from preferences, shadows the field; the
        // Runnable captures it, so later changes to the preference don't affect a loop already
        // running.
        String status = new Login_Page_Activity_Travel().getPreferences(this,"status");
        Log.d("status",status);

        if (status.equals("1")){

            handlerCheckAgent = new Handler();

            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {

                        SharedPreferences shared = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = shared.getString("agent","");

                        // The check runs only when the stored agent is neither empty nor the
                        // literal text "null"; otherwise that tick is skipped but the loop keeps
                        // going.
                        if (!agent.equals("") && !agent.equals("null")){
                            new AgentCheckingClass().checkingAgentStatus(Travel_Activity_Details_Child.this);
                        }
                    }
                    // Reschedules itself unconditionally, so only onPause removing the messages
                    // ends the loop.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }


    /**
     * Fourth link: downloads the related gallery for pid into travelgallery_json, then starts
     * getVideoList, or shows the connection alert on an IOException.
     */
    public class getGalleryList extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String success;
        int product_count;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences shared = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String mStringKey = shared.getString("aKey", "");

            // For example, pid "77" gives gallery-list?id=77&relation=sibling&group_by=maincat.
            String DetailsUrl = "https://listings.example/on/gallery-list?id="+pid+"&relation="+relation+"&group_by=maincat";
            System.out.print(DetailsUrl);

            URL url = null;
            HttpURLConnection httpClient = null;

            try {
                url = new URL(DetailsUrl);
                httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestMethod("GET");
                // Send request
                int responseCode = httpClient.getResponseCode();
                System.out
                        .println("\nSending 'GET' request to URL : " + DetailsUrl);
                System.out.println("Response Code : " + responseCode);
                // Reading response
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();

                System.out.println(response.toString());
                travelgallery_json = response.toString();

            } catch (IOException ex) {
                // Only IOException marks a failure; a non-200 status whose body can't be read
                // reaches this branch through getInputStream's exception.
                no_connection=true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (httpClient != null) httpClient.disconnect();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection){
                connection_alert();
            }else {
                new Travel_Activity_Details_Child.getVideoList().execute();
            }

        }
    }

    /**
     * Last link: downloads the video list, keeps its raw JSON and reads the video count, then
     * builds the tabs and closes the progress dialog.
     */
    public class getVideoList extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String success;
        int product_count;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences shared = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String mStringKey = shared.getString("aKey", "");

            // The path carries pid and link_rewrite, for example
            // gallery-video/77/@some-slug/d-only.
            String DetailsUrl = "https://listings.example/on/gallery-video/"+pid+"/@"+ link_rewrite+"/d-only";
            System.out.print(DetailsUrl);

            URL url = null;
            HttpURLConnection httpClient = null;

            try {
                url = new URL(DetailsUrl);
                httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestMethod("GET");
                // Send request
                int responseCode = httpClient.getResponseCode();
                System.out
                        .println("\nSending 'GET' request to URL : " + DetailsUrl);
                System.out.println("Response Code : " + responseCode);
                // Reading response
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();

                System.out.println(response.toString());
                travelvideo_json = response.toString();

                try {

                    JSONObject reader;
                    reader = new JSONObject(response.toString());

                    JSONObject json_result = reader.getJSONObject("result");

                    // Expects an object of the form {"result":{"count":N}}; a missing key or bad
                    // JSON only prints the stack trace, leaving count_video at 0.
                    count_video = json_result.getInt("count");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException ex) {
                no_connection=true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (httpClient != null) httpClient.disconnect();
            }


            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection){
                connection_alert();
            }else {
                // Tabs are built only on success; the dialog dismiss below runs in both cases.
                Configure_Tab();
            }
            pd_all.dismiss();

        }
    }

    /**
     * First link: opens the shared progress dialog, fetches the rating summary into
     * travelrating_introjson, then starts the details download. Travel_Item_Review,
     * Travel_Item_DetailsDownloader and the two string helpers below are declared inside this
     * class.
     */
    public class Travel_Item_Rating extends AsyncTask<String, String, String> {

        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd_all = createProgressDialog(Travel_Activity_Details_Child.this);
            pd_all.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Only language "zh" adds a language parameter, "&lang=3"; every other language sends
            // none.
            String language_indicator = "";
            if (language.equals("zh")){
                language_indicator = "&lang=3";
            }else {
                language_indicator = "";
            }

            String tag ="info_detailsSummary";
            String objectName = "t0409";
            String subCompnentName = "6";
            String sortIndicator = "latest";
            int companyId = 12;

            // With pid "77" and language "zh", rVal becomes
            // info_detailsSummary_12_77_t0409_6_latest&lang=3.
            String DetailsUrl = "https://listings.example/component/review/review.php?rInf=mt_rt_tp_id_pf_lm_sort"+"&rVal="+tag+"_"+companyId+"_"+pid+"_"+objectName+"_"+subCompnentName+"_"+sortIndicator+language_indicator;
            // Only spaces are percent-encoded; other reserved characters in pid pass through
            // unchanged.
            DetailsUrl = DetailsUrl.replace(" ","%20");

            URL url = null;
            HttpURLConnection httpClient = null;

            try {
                url = new URL(DetailsUrl);
                httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestMethod("GET");
                // Send request
                int responseCode = httpClient.getResponseCode();
                System.out
                        .println("\nSending 'GET' request to URL : " + DetailsUrl);
                System.out.println("Response Code : " + responseCode);
                // Reading response
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();

                travelrating_introjson = response.toString();


            } catch (IOException ex) {
                no_connection=true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (httpClient != null) httpClient.disconnect();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection){
                connection_alert();
            }else {
                new Travel_Item_DetailsDownloader().execute();
            }

        }

    /**
     * Third link: fetches the review listing into travelreview_introjson, using the same URL
     * scheme as the rating request with tag info_detailsListing, then starts getGalleryList.
     */
    public class Travel_Item_Review extends AsyncTask<String, String, String> {

        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            String language_indicator = "";
            if (language.equals("zh")){
                language_indicator = "&lang=3";
            }else {
                language_indicator = "";
            }

            String tag ="info_detailsListing";
            String objectName = "t0409";
            String subCompnentName = "6";
            String sortIndicator = "latest";
            int companyId = 12;

            // For pid "77" and a non-"zh" language, rVal is
            // info_detailsListing_12_77_t0409_6_latest with no lang parameter.
            String DetailsUrl = "https://listings.example/component/review/review.php?rInf=mt_rt_tp_id_pf_lm_sort"+"&rVal="+tag+"_"+companyId+"_"+pid+"_"+objectName+"_"+subCompnentName+"_"+sortIndicator+language_indicator;
            DetailsUrl = DetailsUrl.replace(" ","%20");

            URL url = null;
            HttpURLConnection httpClient = null;

            try {
                url = new URL(DetailsUrl);
                httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestMethod("GET");
                // Send request
                int responseCode = httpClient.getResponseCode();
                System.out
                        .println("\nSending 'GET' request to URL : " + DetailsUrl);
                System.out.println("Response Code : " + responseCode);
                // Reading response
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();

                travelreview_introjson = response.toString();


            } catch (IOException ex) {
                no_connection=true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (httpClient != null) httpClient.disconnect();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection){
                connection_alert();
            }else {
                new Travel_Activity_Details_Child.getGalleryList().execute();
            }

        }
    }

    /**
     * Second link: fetches the listing details into traveldetails_introjson and takes the title
     * from result.title into ctitle, which the photo tab receives; it then starts the review task.
     */
    public class Travel_Item_DetailsDownloader extends AsyncTask<String, String, String> {

        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Like the other requests, the URL joins pid and link_rewrite with only spaces encoded
            // as %20.
            String DetailsUrl = "https://listings.example/on/gallery/"+pid+"/@"+ link_rewrite +"/d-only";
            DetailsUrl = DetailsUrl.replace(" ","%20");

            URL url = null;
            HttpURLConnection httpClient = null;

            try {
                url = new URL(DetailsUrl);
                httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestMethod("GET");
                // Send request
                int responseCode = httpClient.getResponseCode();
                System.out
                        .println("\nSending 'GET' request to URL : " + DetailsUrl);
                System.out.println("Response Code : " + responseCode);
                // Reading response
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();

                traveldetails_introjson = response.toString();

            } catch (IOException ex) {
                no_connection=true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (httpClient != null) httpClient.disconnect();
            }

            // Skips parsing when nothing was read; after an IOException the field keeps the "" set
            // in onCreate, so this guard avoids a parse of empty text.
            if (!traveldetails_introjson.equals("")) {
                JSONObject reader;

                try {

                    reader = new JSONObject(traveldetails_introjson);

                    JSONObject jsonObject = reader.getJSONObject("result");

                    // If result or title is missing, the JSONException is only logged and ctitle
                    // stays null for the photo fragment.
                    ctitle = jsonObject.getString("title");


                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0"+e);
                }
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection){
                connection_alert();
            }else {
                new Travel_Item_Review().execute();
            }

        }
    }

        /**
         * Encodes the input as UTF-8 and decodes it back, so a string with no unpaired surrogates
         * returns equal to the input; on an encoding exception it returns "".
         */
        public String getUnicodeString(String input) {
            String output = "";
            try {
                byte[] utf8 = input.getBytes("UTF8");
                output = new String(utf8, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return output;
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

    }

    /**
     * Called from any download task that hit an IOException; it ends the chain by closing the
     * progress dialog and showing a dismiss-only alert, and retries nothing.
     */
    public void connection_alert() {

        // pd_all is set in Travel_Item_Rating.onPreExecute before any download runs, so it is
        // non-null by the time any task can fail.
        pd_all.dismiss();
        AlertDialog.Builder builder1 = new AlertDialog.Builder(Travel_Activity_Details_Child.this);
        builder1.setTitle("No Internet Connection");
        builder1.setMessage("You need to have mobile data or Wifi to access this");
        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }
}
