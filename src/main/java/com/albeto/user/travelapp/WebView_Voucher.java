/*
 * Shows a voucher web page inside a WebView beneath a toolbar and a right-side navigation drawer,
 * themed with colors and a language saved in shared preferences. onCreate applies the theme, fills
 * the drawer for a signed-in or signed-out user, and loads the portal page. The WebView client
 * keeps links on the portal's host in the WebView and hands other links to outside apps. While
 * signed in, onResume starts a repeating agent-status check every five seconds, and onPause
 * cancels it.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebView_Voucher extends AppCompatActivity {
    Login_Page_Activity_Travel login_page_activity_travel;
    Handler handlerCheckAgent;
    String status;
    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;
    String primary_color;
    String secondary_color;
    String tertiary_color;
    String button_color;
    String title_color;
    String dashboard_color;
    String nav_top_color;
    String logo_color;
    String icon_color;
    String toolbar_color;
    /**
     * Read with a default of 0x00000000, which is fully transparent in ARGB.
     */
    int transparent_color;
    String language;
    Resources resources_language;
    Context context_language;
    /**
     * Created in onCreate; onBackPressed uses it to step back through the page history.
     */
    WebView myWebView;
    String  booking_engine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = pref.getString("language", "en");

        LocaleHelper.getLanguage(this);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        SharedPreferences prefs = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = prefs.getString("primary", "null");
        secondary_color = prefs.getString("secondary", "null");
        tertiary_color = prefs.getString("tertiary", "null");
        button_color = prefs.getString("button", "null");
        title_color = prefs.getString("title", "null");
        dashboard_color = prefs.getString("dashboard", "null");
        nav_top_color = prefs.getString("nav_top", "null");
        logo_color = prefs.getString("logo", "null");
        icon_color = prefs.getString("icon", "null");
        toolbar_color = prefs.getString("toolbar", "null");
        transparent_color = prefs.getInt("transparent", 0x00000000);

        setContentView(R.layout.webview_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor takes strings such as "#RRGGBB", so the stored nav_top value must be in
        // that form.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // With the indicator off, the toggle shows no drawer icon, so the drawer is opened from
        // the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A pure white toolbar color gives a black status bar rather than a white one; any
            // other color is used for the status bar as is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            sign_in_item();
        } else {
            not_sign_in_item();
        }
            myWebView = (WebView) findViewById(R.id.webView);
            myWebView.loadUrl("https://voucher-portal.example/");

            myWebView.setWebViewClient(new MyWebViewClient());
            myWebView.getSettings().setJavaScriptEnabled(true);



    }
    private class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("voucher-portal.example".equals(uri.getHost())) {
                if ("http".equalsIgnoreCase(uri.getScheme())) {
                    view.loadUrl(uri.buildUpon().scheme("https").build().toString());
                    return true;
                }
                // This is my web site, so do not override; let my WebView load the page
                return false;
            }
            // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the link, it is only logged, and true is still returned, so
                // nothing opens.
                Log.d("WebView_Voucher", "No app can open " + url);
            }
            return true;
        }
    }
    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when there is
        // no earlier page.
        if(myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The dialog is shown before setContentView and the window setup. A BadTokenException from
     * show() is ignored, and the dialog is still set up and returned. It cannot be dismissed by
     * the user, so the caller must dismiss it.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuRight) {
            // menuRight opens or closes the drawer anchored on the right edge.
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
     * Fills the drawer for a user who is not signed in. It pairs the NotSignInItem and
     * NotSignInItemID arrays by index and skips any entry whose id is "distance_mode". For
     * example, names [A,B,C] with ids [x,distance_mode,y] give the items A/x and C/y. The id array
     * must be at least as long as the name array.
     */
    public void not_sign_in_item() {
        // Clearing first stops the items from doubling, since onResume rebuilds the list each time
        // it runs.
        drawer_item_models.clear();
        List<String> nav_name = Arrays.asList(getResources().getStringArray(R.array.NotSignInItem));
        List<String> nav_id = Arrays.asList(getResources().getStringArray(R.array.NotSignInItemID));
        for (int i = 0; i < nav_name.size(); i++) {
            Drawer_Item_Model model = new Drawer_Item_Model();
            if (!nav_id.get(i).equals("distance_mode")) {
                model.setName(nav_name.get(i));
                model.setId(nav_id.get(i));
                drawer_item_models.add(model);
            }
        }


        rv_drawer.setAdapter(new Nav_NotSignIn_Travel_Adapter(this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Same build as not_sign_in_item, but it uses the SignInItem arrays and the signed-in adapter.
     */
    public void sign_in_item() {

        drawer_item_models.clear();
        List<String> nav_name = Arrays.asList(getResources().getStringArray(R.array.SignInItem));
        List<String> nav_id = Arrays.asList(getResources().getStringArray(R.array.SignInItemID));
        for (int i = 0; i < nav_name.size(); i++) {
            Drawer_Item_Model model = new Drawer_Item_Model();
            if (!nav_id.get(i).equals("distance_mode")) {
                model.setName(nav_name.get(i));
                model.setId(nav_id.get(i));
                drawer_item_models.add(model);
            }
        }

        rv_drawer.setAdapter(new Nav_SignIn_Travel_Adapter(this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The language and drawer items are reloaded each time the activity returns to the foreground.
     * The status field still holds the value read in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = pref.getString("language", "en");

        LocaleHelper.getLanguage(this);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        if (status.equals("1")) {
            sign_in_item();
            // Each resume makes a new Handler and stores it in handlerCheckAgent, which onPause
            // then clears.
            checkingAgentStatus();
        } else {
            not_sign_in_item();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {
            // Removes the pending messages with code 0 from the current handler. The check in
            // checkingAgentStatus uses plain postDelayed, which posts with that code, so this
            // stops the 5-second loop.
            handlerCheckAgent.removeMessages(0);
        }
    }
    private void checkingAgentStatus() {
        Login_Page_Activity_Travel obj = new Login_Page_Activity_Travel();
        // This local variable hides the status field, and the Runnable below reads this local
        // value, which is fixed when the loop starts.
        String status = obj.getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            // Re-checks the agent status every 5 seconds while signed in
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences prefFrom = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String check_agent = prefFrom.getString("agent", "");
                        // The check runs only when a real agent value is stored; an empty string
                        // and the text "null" both count as absent.
                        if (!(check_agent.equals("")) && !(check_agent.equals("null"))) {
                            AgentCheckingClass checking = new AgentCheckingClass();
                            checking.checkingAgentStatus(WebView_Voucher.this);
                        }
                    }
                    // The Runnable posts itself again every time it runs, whether or not the check
                    // ran, so the loop continues until its messages are removed.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }
    /**
     * Shows a dialog saying there is no connection, with a single OK button that just cancels it.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        builder.show();
    }

}
