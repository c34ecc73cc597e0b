/*
 * Shows the signed-in user's order history as three tabs whose titles come from the chosen
 * language's strings, with the app's colour theme and a right-hand navigation drawer. onCreate
 * applies the stored theme and locale and builds the tab titles and adapter. Each onResume fetches
 * the order JSON in an AsyncTask into orderHistoryjson, and only then attaches the adapter so
 * every tab fragment is built from that string. When the stored status is "1", a Handler also
 * polls the agent check every 5 seconds while the screen is showing, and onPause removes its
 * messages.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class Order_History_Main extends AppCompatActivity {

    DrawerLayout drawer;
    Login_Page_Activity_Travel login_page_activity_travel;
    String status;
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    String language;
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color,
            nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;
    Context context_language;
    Resources resources_language;
    Handler handlerCheckAgent;
    ViewPager viewPager;
    private TabLayout tab_layout;
    String akey;
    /**
     * Positions here are the page positions: 0 is receive, 1 is complete, 2 is refund. Each
     * position is passed to the fragment with the JSON.
     */
    ArrayList<String> tabList = new ArrayList<>();
    /**
     * Written on the background thread by getOrderHistory and read by TabPagerAdapter.getItem. It
     * stays empty until a fetch succeeds.
     */
    String orderHistoryjson = "";

    private TabPagerAdapter tabPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp_theme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sp_theme.getString("primary", "null");
        secondary_color = sp_theme.getString("secondary", "null");
        tertiary_color = sp_theme.getString("tertiary", "null");
        button_color = sp_theme.getString("button", "null");
        title_color = sp_theme.getString("title", "null");
        dashboard_color = sp_theme.getString("dashboard", "null");
        nav_top_color = sp_theme.getString("nav_top", "null");
        logo_color = sp_theme.getString("logo", "null");
        icon_color = sp_theme.getString("icon", "null");
        toolbar_color = sp_theme.getString("toolbar", "null");
        transparent_color = sp_theme.getInt("transparent", 0);

        SharedPreferences sp2 = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sp2.getString("language", "en");
        LocaleHelper.getLanguage(Order_History_Main.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Order_History_Main.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.order_history_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // theme preferences must already hold colour values when this screen opens.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));

        toolbar.setTitle("");




        setSupportActionBar(toolbar);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // With the indicator turned off, the toolbar shows no drawer button. The drawer is opened
        // through the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);


        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white status bar would match a white toolbar exactly, so black is used for that
            // one value.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));

            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));

            }

        }


        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);


        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(Order_History_Main.this, "status");
        Log.d("status", status);

        SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        akey = sp.getString("aKey","null");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        RelativeLayout separator = findViewById(R.id.separator);

        tabList.add(resources_language.getString(R.string.orderhistory_receive));
        tabList.add(resources_language.getString(R.string.orderhistory_complete));
        // The order of these three adds fixes the tab order and the position index that each
        // fragment receives.
        tabList.add(resources_language.getString(R.string.orderhistory_refund));

        tab_layout.setBackgroundColor(getResources().getColor(R.color.blue_tab));


        tab_layout.setSelectedTabIndicatorColor(Color.parseColor(secondary_color));
        separator.setBackgroundColor(Color.parseColor(secondary_color));

        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Only the tab titles are set here. The adapter is attached to the ViewPager in
        // onPostExecute after the order JSON has loaded.
        tab_layout.setTabsFromPagerAdapter(tabPagerAdapter);

    }

    /**
     * Shows the dialog before calling setContentView. An AlertDialog-based dialog installs its own
     * layout when first shown, and that would replace a custom view set earlier. If the activity
     * window is gone, BadTokenException is swallowed and the dialog is still configured and
     * returned, but it is not showing.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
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
        int id = item.getItemId();


        // Toggles the drawer that is anchored on the right. A second tap closes it. Other menu
        // items go to the default handling.
        if (id == R.id.menuRight) {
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



    @Override
    public void onResume(){
        super.onResume();

        // Language and resources are read again because the user may change the language on
        // another screen while this one is paused.
        SharedPreferences sp2 = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sp2.getString("language", "en");

        LocaleHelper.getLanguage(Order_History_Main.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Order_History_Main.this, language);
        resources_language = context_language.getResources();

        if(status.equals("1")){
            checkingAgentStatus();

        }

        DrawerItem drawerItem = new DrawerItem();
        // The drawer lists are rebuilt on every resume so they match the current status and
        // language.
        drawerItem.DrawerItem(Order_History_Main.this, rv_drawer, rv_additional_drawer, status, drawer);

        // A new fetch runs on every resume, so returning to the screen reloads the history and
        // shows the progress dialog again.
        new getOrderHistory().execute();


    }

    /**
     * Shown by getOrderHistory when the fetch throws IOException. OK only closes the dialog, and
     * the pager stays without an adapter.
     */
    public void connection_alert(){
        AlertDialog.Builder adb = new AlertDialog.Builder(Order_History_Main.this);
        adb.setTitle("No Internet Connection");
        adb.setMessage("You need to have mobile data or Wifi to access this");
        adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        adb.show();
    }

    @Override
    public void onPause(){
        super.onPause();

        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);

        }
    }



    /**
     * Reads status again from preferences into a local that hides the field. When it is "1", the
     * first check runs after 5000 ms. The runnable then re-posts itself every 5000 ms, whether or
     * not the agent check ran.
     */
    private void checkingAgentStatus(){
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();

        String status = login_page_activity_travel.getPreferences(Order_History_Main.this, "status");

        Log.d("status", status);

        if(status.equals("1")){

            //checking interval
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if(status.equals("1")){
                        SharedPreferences agent_status = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent = agent_status.getString("agent","");

                        // The agent check is skipped when the stored agent is empty or is the
                        // literal text "null", which is the text stored for a missing value.
                        if(!agent.equals("") && !agent.equals("null")){
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Order_History_Main.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Sends a HEAD request and returns true only for response code 200. Any IOException, including
     * a connect or read timeout, gives false. The timeout is in milliseconds and is used for both
     * the connect and the read.
     */
    public static boolean isAccessable(String sURL, int timeout)
    {
        // Probe the given URL with a HEAD request

        try{
            HttpURLConnection connection = (HttpURLConnection) new URL(sURL).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            if(responseCode == 200){
                return true;
            }else{
                return false;
            }
        }
        catch (IOException exception) {
            return false;
        }
    }

    // Hides the access key when a request URL is printed
    private static String maskKey(String url) {
        int index = url.indexOf("aKey=");
        if (index < 0) {
            return url;
        }
        return url.substring(0, index + 5) + "***";
    }

    /**
     * Returns null. The result is passed through the outer orderHistoryjson field and the
     * no_connection flag, which onPostExecute reads on the UI thread.
     */
    public class getOrderHistory extends AsyncTask<String, String, String>{

        boolean no_connection = false;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(Order_History_Main.this);

            pd.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            String urls = "https://shop-api.example/ios/order.php?aKey="+akey;
            // Spaces in the key are encoded. For example, a key "a b" gives "...aKey=a%20b".
            urls = urls.replace(" ", "%20");

            String url = urls;

            // The probe allows 200 ms each for connect and read. If it fails, the else branch
            // still makes the same GET request, using a plain HttpURLConnection.
            if(isAccessable(urls,200) ) {
                System.out.print(maskKey(url));

                HttpsURLConnection con = null;
                BufferedReader in = null;
                try {

                    URL obj = new URL(url);

                    // This cast works only for an https URL, which the fixed prefix above
                    // provides.
                    con = (HttpsURLConnection) obj.openConnection();

                    // optional default is GET
                    con.setRequestMethod("GET");

                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + maskKey(url));
                    System.out.println("Response Code : " + responseCode);

                    in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    // readLine strips line endings, so a multi-line response is joined into one
                    // string with no separators.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    orderHistoryjson = response.toString();

                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;

                } finally {
                    if (in != null) {
                        try { in.close(); } catch (IOException ignored) { }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }else{
                url = urls;

                HttpURLConnection con = null;
                BufferedReader in = null;
                try {

                    URL obj = new URL(url);

                    con = (HttpURLConnection) obj.openConnection();

                    // optional default is GET
                    con.setRequestMethod("GET");

                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + maskKey(url));
                    System.out.println("Response Code : " + responseCode);

                    in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    orderHistoryjson = response.toString();

                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;

                } finally {
                    if (in != null) {
                        try { in.close(); } catch (IOException ignored) { }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On failure the adapter is not attached, so no tab pages are created. On success,
            // setupWithViewPager rebuilds the tabs from the adapter's page titles.
            if(no_connection) {
                connection_alert();
            }else{
                viewPager.setAdapter(tabPagerAdapter);
                tab_layout.setupWithViewPager(viewPager);
            }

            pd.dismiss();
        }
    }

    /**
     * The pages come from the shared tabList and orderHistoryjson. FragmentStatePagerAdapter can
     * destroy pages that are off screen and call getItem again later, so a re-created page gets
     * whatever JSON the field holds at that moment.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return Order_History_Fragment.newInstance(orderHistoryjson, position);
        }

        @Override
        public int getCount() {
            // Follows tabList, so adding a title adds a page. Each page gets its position index
            // through newInstance.
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position);
        }
    }

}
