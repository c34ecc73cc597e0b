/*
 * An activity that shows one web page in a WebView, with a themed toolbar and a right-hand
 * navigation drawer whose items depend on whether the user is signed in. onCreate reads the page
 * address from the launching intent and the colours and language from SharedPreferences. It then
 * styles the toolbar and status bar, fills the drawer, and sets up the WebView with a JavaScript
 * bridge, a progress bar and console logging. onResume reads the language and sign-in status again
 * and rebuilds the drawer. For a signed-in user it also starts an agent check that repeats every
 * five seconds on a Handler, and onPause clears messages from that Handler. Back steps through the
 * WebView's history before closing the activity.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebView_NearbyDeals extends AppCompatActivity {
    WebView myWebView;
    ProgressBar progressBar;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;
    /**
     * Both drawer builders reuse this list, and each adapter is given this same instance; each
     * rebuild clears it first, so the calls from onCreate and then onResume do not stack duplicate
     * items.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    String url_article;

    int transparent_color;
    /**
     * Hex colour strings from "AppColorTheme"; a missing key yields the text "null", not a null
     * reference.
     */
    String primary_color, secondary_color, tertiary_color, dashboard_color, button_color, title_color;
    String nav_top_color, logo_color, icon_color, toolbar_color;
    /**
     * Sign-in flag read through Login_Page_Activity_Travel.getPreferences; the value "1" selects
     * the signed-in drawer and the agent polling.
     */
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;
    String language;
    Context context_language;
    Resources resources_language;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must be started with extras holding "URL_ARTICLE", since getExtras() is
        // dereferenced directly.
        url_article = getIntent().getExtras().getString("URL_ARTICLE");
        System.out.println("WEBVIEW BOOKING " +  url_article);

        SharedPreferences appColorTheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = appColorTheme.getString("primary", "null");
        secondary_color = appColorTheme.getString("secondary", "null");
        tertiary_color = appColorTheme.getString("tertiary", "null");
        button_color = appColorTheme.getString("button", "null");
        title_color = appColorTheme.getString("title", "null");
        dashboard_color = appColorTheme.getString("dashboard", "null");
        nav_top_color = appColorTheme.getString("nav_top", "null");
        logo_color = appColorTheme.getString("logo", "null");
        icon_color = appColorTheme.getString("icon", "null");
        toolbar_color = appColorTheme.getString("toolbar", "null");
        transparent_color = appColorTheme.getInt("transparent", 0);

        SharedPreferences languageChoices = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been chosen; the localised Resources are kept in
        // resources_language.
        language = languageChoices.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.webview_w_bar_layout);
        Toolbar Toolbar_NearbyView = findViewById(R.id.toolbar);
        // nav_top must be a colour string Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException.
        Toolbar_NearbyView.setBackgroundColor(Color.parseColor(nav_top_color));
        Toolbar_NearbyView.setTitle("");
        setSupportActionBar(Toolbar_NearbyView);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, Toolbar_NearbyView, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle still tracks drawer state, but its indicator is hidden; the drawer is opened
        // from the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);

        // Window.setStatusBarColor exists only from API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        // status must be non-null here, because equals is called on it.
        if (status.equals("1")) {
            // User is logged in
            sign_in_item();
        } else {
            // User is not logged in
            not_sign_in_item();
        }

        myWebView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.awv_progressBar);

        //Enabling JavaScript
        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        // Page scripts can call the @JavascriptInterface methods of MyJavaScriptInterface through
        // the global AndroidFunction object.
        myWebView.addJavascriptInterface(mjsi, "AndroidFunction");
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        //Load URL
        myWebView.loadUrl(url_article);

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                // Returning false lets this WebView load the clicked link itself; the progress bar
                // shown here is hidden again in onPageFinished.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // for logcat

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Copies page console output to logcat under the tag "MyApplication", with the
                // script line and source.
                Log.d("MyApplication", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId() );
                return super.onConsoleMessage(cmsg);
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Walks back through the pages visited inside the WebView, and finishes only when no
        // history is left.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finish();
        }

    }
    /**
     * Static helper that builds and shows a non-cancellable dialog using the progressdialog layout
     * on a transparent window; the caller must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show() runs before setContentView. A BadTokenException, thrown when the context's
            // window cannot host a dialog, is swallowed, and the dialog is still configured and
            // returned.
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
        // Toggle the right-hand drawer from the menu button
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuRight) {
            // Only the drawer at Gravity.RIGHT is toggled; returning true marks the menu event as
            // handled.
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Show not sign in item on drawer
    public void not_sign_in_item() {
        // Rebuilds the signed-out drawer from two string arrays paired by index, so
        // NotSignInItemID needs at least as many entries as NotSignInItem.
        drawer_item_models.clear();
        List<String> names = Arrays.asList(getResources().getStringArray(R.array.NotSignInItem));
        List<String> ids = Arrays.asList(getResources().getStringArray(R.array.NotSignInItemID));
        for (int a = 0; a < names.size(); a++) {
            Drawer_Item_Model drawer_item_message = new Drawer_Item_Model();
            // Skips "distance_mode" entries. For example, names [A, B, C] with ids [x,
            // distance_mode, y] give the items A/x and C/y.
            if (ids.get(a).equals("distance_mode")) {
                continue;
            }
            drawer_item_message.setName(names.get(a));
            drawer_item_message.setId(ids.get(a));
            drawer_item_models.add(drawer_item_message);
        }

        // The adapter is given the drawer and both RecyclerViews along with the item list.
        Nav_NotSignIn_Travel_Adapter nav_notSignIn_travel_adapter = new Nav_NotSignIn_Travel_Adapter(this, drawer_item_models, drawer, rv_drawer,rv_additional_drawer);
        rv_drawer.setAdapter(nav_notSignIn_travel_adapter);
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    //Show sign in item on drawer
    public void sign_in_item() {
        // Mirrors not_sign_in_item, but uses the SignInItem and SignInItemID arrays and the
        // signed-in adapter.
        drawer_item_models.clear();
        List<String> names = Arrays.asList(getResources().getStringArray(R.array.SignInItem));
        List<String> ids = Arrays.asList(getResources().getStringArray(R.array.SignInItemID));
        for (int a = 0; a < names.size(); a++) {
            Drawer_Item_Model drawer_item_message = new Drawer_Item_Model();
            if (ids.get(a).equals("distance_mode")) {
                continue;
            }
            drawer_item_message.setName(names.get(a));
            drawer_item_message.setId(ids.get(a));
            drawer_item_models.add(drawer_item_message);
        }

        Nav_SignIn_Travel_Adapter nav_signIn_travel_adapter = new Nav_SignIn_Travel_Adapter(this, drawer_item_models, drawer, rv_drawer,rv_additional_drawer);
        rv_drawer.setAdapter(nav_signIn_travel_adapter);
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences languageChoices = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languageChoices.getString("language", "en");
        // The locale is reapplied on each resume, so a language changed on another screen is
        // picked up on return.
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // Reuses the Login_Page_Activity_Travel instance created in onCreate.
        status = login_page_activity_travel.getPreferences(this, "status");
        if (status.equals("1")) {
            // User is logged in
            sign_in_item();
            // Each resume with status "1" starts a new polling loop and points handlerCheckAgent
            // at a new Handler.
            checkingAgentStatus();
        } else {
            // User is not logged in
            not_sign_in_item();
        }
    }
    /**
     * Assigned only by checkingAgentStatus, so it stays null until a signed-in resume has run.
     */
    Handler handlerCheckAgent;

    public class MyJavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showHTML(String html)
            {
            // display the html
                System.out.println(html);
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {

                // Clears messages with what value 0 from the Handler that checkingAgentStatus
                // created.
                handlerCheckAgent.removeMessages(0);

        }
    }

    // Polls the agent status every 5 seconds while the user is signed in
    private void checkingAgentStatus(){
        // Reads the status into a local again; the Runnable below captures this local, not the
        // field.
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            // A Handler created on the main thread, so the Runnable runs on the UI thread.
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("1")){
                        SharedPreferences preferences = getSharedPreferences("LoginPreferences",
                                Context.MODE_PRIVATE);
                        // The agent value comes from "LoginPreferences"; an empty value or the
                        // text "null" skips the network check for that tick.
                        String agent_status = preferences.getString("agent", "");
                        if (!agent_status.equals("")&&!agent_status.equals("null")){

                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(WebView_NearbyDeals.this);
                        }
                    }

                    // The Runnable reposts itself, so it first runs 5000 ms after scheduling and
                    // then every 5000 ms until it is removed from the Handler.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shows a no-connection dialog whose OK button only cancels it.
     */
    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(WebView_NearbyDeals.this);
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
