/*
 * Shows the signed-in agent's bookings in a three-tab pager. onCreate themes the toolbar and tab
 * indicator, builds the drawer and starts GetBookings, whose background step fetches the hotel
 * list and then the shuttle list with getUrl for the stored agent. Only when both requests have
 * ended does onPostExecute attach the pager adapter, so the tabs and the PAGE selection appear
 * once the data exists. Each tab receives raw JSON text, and the package tab is given an empty
 * string.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The user's bookings in three tabs: hotel (PAGE 0), shuttle (PAGE 1) and package. The hotel and
 * shuttle lists of the stored agent are fetched once and handed to the tab fragments as JSON.
 */
public class Booking_List_WShuttle_Activity extends AppCompatActivity {

    DrawerLayout drawer;
    ViewPager viewPager;
    TabLayout tab_layout;
    Resources resources_language;
    String status;
    /**
     * Tab to select once the pager is built, from the PAGE extra, or 0 (hotel) when the extra is
     * absent.
     */
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getIntent().getIntExtra("PAGE", 0);
        resources_language = LocaleHelper.setLocale(this, getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en")).getResources();
        setContentView(R.layout.booking_list_wshuttle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The colour comes from the AppColorTheme preferences the home screen writes while
        // "primary" is unset.
        toolbar.setBackgroundColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer),
                (RecyclerView) findViewById(R.id.rv_additional_drawer), status, drawer);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        tab_layout.setSelectedTabIndicatorColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("primary", "null")));

        new GetBookings().execute();
    }

    /**
     * Performs a blocking GET and returns the whole body without line breaks, since readLine drops
     * them and the lines are appended directly. Any IOException, including one from getInputStream
     * on an error status, reaches the caller, while the finally blocks still close the reader and
     * disconnect. It must run off the main thread, as GetBookings does.
     */
    static String getUrl(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("GET");
            System.out.println("\nSending 'GET' request to URL : " + url + " Response Code : " + con.getResponseCode());
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            try {
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                return response.toString();
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }

    public class GetBookings extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Empty strings are the defaults. If the hotel request fails, both lists stay empty; if
         * only the shuttle request fails, the hotel list is kept. A non-empty error_badurl means
         * one of the requests failed.
         */
        String hotel_json = "", shuttle_json = "", error_badurl = "";

        @Override
        protected void onPreExecute() {
            pd = Hotel_Activity_Details.createProgressDialog(Booking_List_WShuttle_Activity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            // The agent saved at sign-in; the literal "null" is sent when none is stored.
            String agent = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("agent", "null");
            try {
                // The hotel request runs first, so an IOException here skips the shuttle request
                // entirely.
                hotel_json = getUrl("https://hotel-api.example/hotelbookingdev/hotel/?form=bookingapps&action=bookinglist&agent=" + agent);
                shuttle_json = getUrl("https://api.travelapp.example/shuttle/api/?form=Booking&formType=list&agent=" + agent + "&platform=travel");
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Being offline takes precedence: only the connection alert appears, even if
            // error_badurl is set. Otherwise a failed request shows its exception text. Either way
            // the pager is still built below with whatever lists were fetched.
            if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Booking_List_WShuttle_Activity.this);
            } else if (!error_badurl.equals("")) {
                ConnectionError.badurl_alert(error_badurl, Booking_List_WShuttle_Activity.this);
            }
            final String[] titles = {resources_language.getString(R.string.booking_tab_hotel),
                    resources_language.getString(R.string.booking_tab_shuttle), resources_language.getString(R.string.booking_tab_package)};
            // The adapter is built here rather than in onCreate so its fragments are made from the
            // fetched JSON. Position 0 is hotel, 1 is shuttle, and anything else is the package
            // tab.
            viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    if (position == 0) {
                        return Booking_List_Fragment.newInstance(hotel_json);
                    } else if (position == 1) {
                        return Booking_Shuttle_List_Fragment.newInstance(shuttle_json);
                    }
                    return Booking_Package_List_Fragment.newInstance("");
                }

                @Override
                public int getCount() {
                    // Three pages, one per title.
                    return titles.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles[position];
                }
            });
            tab_layout.setupWithViewPager(viewPager);
            // Selects the launch tab; for example, PAGE 1 opens on the shuttle list.
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuRight) {
            // The menu button toggles the drawer on the right edge.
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
    protected void attachBaseContext(Context base) {
        // The framework receives the context returned by LocaleHelper.onAttach instead of the
        // plain base.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
