/*
 * Runs a three-tab pay-with-rewards screen with payment, pending and history pages, themed from
 * stored colours and a stored language. onCreate reads the purchase figures, bill number and
 * target page from the intent, sets up the toolbar, the right-hand drawer and the tab titles, then
 * starts getPending. getPending fetches pending transfers into initial_pending_payment and, only
 * on success, starts getHistory. getHistory fetches the payment list into initial_payment_history
 * and only then attaches TabPagerAdapter to the ViewPager, so each page fragment is built from
 * both response strings. If either fetch fails, the chain stops with a connection alert and the
 * pager keeps no adapter. When the stored status is "1", onResume starts a five-second repeating
 * agent check, and onPause calls removeMessages(0) on that handler.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Pay_With_Rewards_Viewpager extends AppCompatActivity{
    String merchant_ID;
    String status;
    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models =new ArrayList<>();
    String primary_color,secondary_color,tertiary_color,button_color,nav_top_color,icon_color,logo_color,title_color,dashboard_color,toolbar_color;
    Login_Page_Activity_Travel login_page_activity_travel;
    Handler handlerCheckAgent;
    Resources resources_language;
    Context context_language;
    String language;
    int transparent_color;
    /**
     * Raw body of the pending-transfer response. It stays "" until getPending succeeds and is
     * handed unparsed to the pending fragment.
     */
    String initial_pending_payment ="";
    String initial_payment_history ="";
    ViewPager viewPager;
    private TabLayout tab_layout;
    String akey;
    private TabPagerAdapter tabPagerAdapter;
    ArrayList<String> tabList =new ArrayList<>();
    /**
     * These amounts come from the intent extras and default to 0. They reach only the payment
     * fragment, through TabPagerAdapter.getItem(0).
     */
    double purchased_amount=0d;
    double token_amount=0d;
    double cash_amount=0d;
    String billno ="";
    private int[] tabIcons = {
            R.drawable.pending_ic,
            R.drawable.card_ic,
            R.drawable.history_ic
    };
    /**
     * A value of "history" makes getHistory select tab index 2 once loading ends; any other value,
     * including the default "", selects index 0.
     */
    String open_page ="";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry an extras bundle, because b is dereferenced with no null
        // check.
        Bundle b = getIntent().getExtras();
        merchant_ID=b.getString("MERCHANT_ID","");
        purchased_amount =b.getDouble("PURCHASE_AMOUNT",0);
        token_amount = b.getDouble("TOKEN_AMOUNT",0);
        cash_amount = b.getDouble("CASH_AMOUNT",0);
        billno = b.getString("BILL_NO","");
        open_page = b.getString("OPEN_PAGE","");
        // Missing colours default to the text "null", which Color.parseColor rejects with an
        // IllegalArgumentException. So nav_top and secondary must already be stored before this
        // screen opens.
        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color=sharedPreferences.getString("primary","null");
        secondary_color=sharedPreferences.getString("secondary","null");
        tertiary_color=sharedPreferences.getString("tertiary","null");
        button_color=sharedPreferences.getString("button","null");
        title_color=sharedPreferences.getString("title","null");
        dashboard_color = sharedPreferences.getString("dashboard","null");
        nav_top_color=sharedPreferences.getString("nav_top","null");
        logo_color = sharedPreferences.getString("logo","null");
        icon_color = sharedPreferences.getString("icon","null");
        toolbar_color=sharedPreferences.getString("toolbar","null");
        transparent_color = sharedPreferences.getInt("transparent",0);
        sharedPreferences=getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language=sharedPreferences.getString("language","en");
        if(LocaleHelper.getLanguage(this).equalsIgnoreCase(language));
        // The locale-adjusted context supplies resources_language, which the tab titles below are
        // read from.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language= context_language.getResources();
        setContentView(R.layout.pay_with_rewards_viewpager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger indicator is hidden; the drawer opens only through the menuRight item in
        // onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase string "#ffffff" maps to a black status bar. "#FFFFFF"
            // would be used as the status bar colour as it is.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer =(RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // status is read once here. onResume and onPause both compare this stored copy with "1"
        // and never re-read it.
        status =login_page_activity_travel.getPreferences(Pay_With_Rewards_Viewpager.this,"status");
        Log.d("status",status);
        SharedPreferences sharedPreferences1= getSharedPreferences("LoginPreferences",MODE_PRIVATE);
        akey =sharedPreferences1.getString("aKey","null");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        RelativeLayout rl_separator = (RelativeLayout) findViewById(R.id.separator);
        // The order of the titles must match TabPagerAdapter.getItem: 0 payment, 1 pending, 2
        // history. The list size, 3, is also the adapter's page count.
        tabList.add(resources_language.getString(R.string.payment));
        tabList.add(resources_language.getString(R.string.pending));
        tabList.add(resources_language.getString(R.string.history));
        tab_layout.setBackgroundColor(Color.parseColor("#0269a3"));
        tab_layout.setSelectedTabIndicatorColor(Color.parseColor(secondary_color));
        rl_separator.setBackgroundColor(Color.parseColor(secondary_color));
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // This only creates tab entries from the adapter's titles. The pager gets the adapter
        // later, in getHistory.onPostExecute, after both fetches finish.
        tab_layout.setTabsFromPagerAdapter(tabPagerAdapter);
        new getPending().execute();
        // With three pages and a limit of 2, every page stays within range of whichever page is
        // selected. All three fragments are therefore kept rather than recreated while swiping.
        viewPager.setOffscreenPageLimit(2);
    }
    /**
     * Shows the dialog, then installs the custom progressdialog layout on a transparent window. A
     * BadTokenException from show, raised when the activity window is gone, is swallowed, so the
     * dialog is returned unshown. Callers call show() again inside their own try.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);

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
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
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
     * Language is re-read on every resume, so a change made on another screen applies here. The
     * drawer items are also rebuilt with the current status each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences=getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language=sharedPreferences.getString("language","en");
        if(LocaleHelper.getLanguage(this).equalsIgnoreCase(language));
        context_language = LocaleHelper.setLocale(this, language);
        resources_language= context_language.getResources();
        if(status.equals("1"))
        {
            checkingAgentStatus();
        }
        DrawerItem drawer_item = new DrawerItem();
        drawer_item.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
    }
    /**
     * First step of the load chain. The no_connection flag is written on the background thread and
     * read in onPostExecute on the UI thread after doInBackground returns.
     */
    public class getPending extends AsyncTask<String, String, String> {
        String merchantID;
        String merchant_name;
        String merchant_address;
        ProgressDialog pd;
        boolean no_connection =false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=createProgressDialog(Pay_With_Rewards_Viewpager.this);
            try {
                pd.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("error","cannot show progress dialog");
            }
        }
        @Override
        protected String doInBackground(String... args) {
            SharedPreferences sharedPreferences1= getSharedPreferences("LoginPreferences",MODE_PRIVATE);
            String a = sharedPreferences1.getString("aKey","null");
            // The access key is appended to the query without encoding. If no key is stored, the
            // literal text "null" is sent.
            String url ="https://travel-rewards.example/ios/pending_transfer.php?aKey="+a;
            URL obj = null;
            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                // The response code is only printed. For a status of 400 or above, getInputStream
                // throws an IOException, so server errors take the same no_connection path as
                // network failures.
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine strips line breaks, so a multi-line body is joined with no separators.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result " + response.toString());
                // Written only when the whole body has been read. A failure leaves the earlier
                // value, "" on first load.
                initial_pending_payment =response.toString();
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
            } finally {
                // This second close after the one inside try covers the exception path. Closing an
                // already-closed BufferedReader has no effect.
                if (in != null) {
                    try { in.close(); } catch (IOException ignored) { }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // getHistory.execute runs its onPreExecute synchronously. Its dialog is therefore
            // created before this pd is dismissed, and the spinner stays on screen between the two
            // fetches.
            if(no_connection) {
                connection_alert();
            }
            else {
                new getHistory().execute();
            }
            pd.dismiss();
        }
    }
    public class getHistory extends AsyncTask<String, String, String> {
        String merchantID;
        String merchant_name;
        String merchant_address;
        ProgressDialog pd;
        boolean no_connection =false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=createProgressDialog(Pay_With_Rewards_Viewpager.this);
            try {
                pd.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("error","cannot show progress dialog");
            }
        }
        @Override
        protected String doInBackground(String... args) {
            SharedPreferences sharedPreferences1= getSharedPreferences("LoginPreferences",MODE_PRIVATE);
            String a = sharedPreferences1.getString("aKey","null");
            // Requests the customer's payment list, sorted by date in descending order.
            String url = "https://travel-rewards.example/ios/epayment.php?user_type=customer&action=list&access_key="+a+"&field=date&sort=desc";
            URL obj = null;
            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result " + response.toString());
                initial_payment_history =response.toString();
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException ignored) { }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(no_connection) {
                connection_alert();
            }
            else {
                // The adapter is attached only here, once both response fields hold data, because
                // TabPagerAdapter.getItem reads them when it builds the fragments.
                viewPager.setAdapter(tabPagerAdapter);
                tab_layout.setupWithViewPager(viewPager);
                if(open_page.equals("history"))
                {
                    viewPager.setCurrentItem(2);
                }
                else
                {
                    viewPager.setCurrentItem(0);
                }
            }
            pd.dismiss();
        }
    }
    /**
     * Shown for any IOException in either fetch, including error status codes, not only for a
     * missing network.
     */
    public void connection_alert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Pay_With_Rewards_Viewpager.this);
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("You need to have mobile data or Wifi to access this");
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
    @Override
    public void onPause() {
        super.onPause();
        // handlerCheckAgent is created only in checkingAgentStatus, which runs from onResume when
        // the stored status is "1".
        if(status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }
    /**
     * Re-reads status into a local variable that shadows the field; the runnable captures this
     * local. A fresh Handler is created on each call, and onPause clears the one from the most
     * recent resume.
     */
    private void checkingAgentStatus()
    {
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status=login_page_activity_travel.getPreferences(this,"status");
        Log.d("status",status);
        if(status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences sharedPreferences4 = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String a = sharedPreferences4.getString("agent", "");
                        // An empty or "null" agent value skips the check for this tick, but the
                        // task still reschedules itself below.
                        if (a.equals("") || a.equals("null")) {

                        } else {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Pay_With_Rewards_Viewpager.this);
                        }
                    }
                    // The task re-posts itself every 5000 ms. The first run comes 5 s after
                    // onResume, and the loop continues until the handler's messages are removed.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }
    /**
     * getItem builds the same three fragments by position as TabPagerAdapter. getCount and
     * getPageTitle, however, come from lists filled only by addFrag, so the count is 0 until
     * addFrag is called.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Pay_With_Rewards_Main_Fragment frag1 = Pay_With_Rewards_Main_Fragment.newInstance("",merchant_ID,purchased_amount,token_amount,cash_amount,billno);
                    return frag1;
                case 1:
                    Pay_With_Rewards_Pending_Fragment frag2 = Pay_With_Rewards_Pending_Fragment.newInstance(initial_pending_payment);
                    return frag2;
                case 2:
                    Pay_With_Rewards_History_Fragment frag3 = Pay_With_Rewards_History_Fragment.newInstance(initial_payment_history);
                    return frag3;
            }
            return null;
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * FragmentStatePagerAdapter calls getItem whenever it needs a new fragment, so each page reads
     * the activity fields as they are at that moment. Any position other than 0 to 2 returns null.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position==0)
            {
                return Pay_With_Rewards_Main_Fragment.newInstance("",merchant_ID,purchased_amount,token_amount,cash_amount,billno);
            }
            else if(position==1)
            {
                return Pay_With_Rewards_Pending_Fragment.newInstance(initial_pending_payment);
            }
            else if(position==2)
            {
                return Pay_With_Rewards_History_Fragment.newInstance(initial_payment_history);
            }
            return null;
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
     * Sends a HEAD request and returns true only for status 200. Any other code, such as 204,
     * returns false, as does any IOException. The timeout, in milliseconds, applies to both
     * connect and read.
     */
    public static boolean isAccessable(String link, int timeout){
        link = link.replaceFirst("https", "http");

        try{
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            return (responseCode == 200);
        } catch (IOException exception){
            return false;
        }
    }
}
