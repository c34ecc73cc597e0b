/*
 * Shows the page whose address arrives in the starting Intent under "booking_engine", inside a
 * screen with a themed toolbar and a right-side navigation drawer. onCreate reads the color theme,
 * styles the toolbar and status bar, builds the drawer from the stored login status, and loads the
 * page in a WebView. The WebView has JavaScript, DOM storage and an "AndroidFunction" bridge
 * enabled, and it keeps every link inside itself. Each onResume reads the login status again and
 * rebuilds the drawer to match. Back walks the page history before the screen closes.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebView_Booking extends AppCompatActivity
{
    String booking_engine;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models=new ArrayList<>();
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;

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
    int transparent_color;

    WebView myWebView;


    int load_count = 0;

    boolean loadingFinished = true;
    boolean redirect = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The starting Intent must carry the "booking_engine" extra, because getExtras() and the
        // value are used without checks.
        booking_engine = getIntent().getExtras().getString("booking_engine");
        System.out.println("WEBVIEW BOOKING " + booking_engine);

        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        // A missing color key yields the literal text "null", and Color.parseColor throws on that
        // value when the toolbar is styled below.
        primary_color = sharedPreferences.getString("primary","null");
        secondary_color = sharedPreferences.getString("secondary","null");
        tertiary_color = sharedPreferences.getString("tertiary","null");
        button_color = sharedPreferences.getString("button","null");
        title_color = sharedPreferences.getString("title","null");
        dashboard_color = sharedPreferences.getString("dashboard","null");
        nav_top_color = sharedPreferences.getString("nav_top","null");
        // The logo color is read from the "logo_travel_nav" key.
        logo_color = sharedPreferences.getString("logo_travel_nav","null");
        icon_color = sharedPreferences.getString("icon","null");
        toolbar_color = sharedPreferences.getString("toolbar","null");
        transparent_color = sharedPreferences.getInt("transparent", 0);
        setContentView(R.layout.webview_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase "#ffffff" gets a black status bar, so that light icons stay
            // visible; any other value is parsed and used directly.
            if (nav_top_color.equals("#ffffff"))
            {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else
            {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Read here and again in onResume, which rebuilds the drawer from the current value.
        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status", status);

        if (status.equals("1"))
        {
            //signed in
            sign_in_item();
        }
        else
        {
            // didn't login
            not_sign_in_item();
        }

        myWebView = (WebView) findViewById(R.id.webView);
        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        // Script in the loaded page can call window.AndroidFunction.showToast and showHTML.
        myWebView.addJavascriptInterface(mjsi ,"AndroidFunction");
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.loadUrl(booking_engine);


        // Returning false makes the WebView load every link itself, with no progress display and
        // no hand-off to other apps.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });
        myWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Copies page console messages to logcat, with their line and source file, before
                // the default handling.
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return super.onConsoleMessage(cm);
            }
        });
    }


    @Override
    public void onBackPressed()
    {
        // Back navigates the WebView's history first and finishes the activity only when there is
        // no earlier page.
        if (myWebView.canGoBack())
        {
            myWebView.goBack();
        }
        else
        {
            finish();
        }
    }


    /**
     * Shows the dialog before setting its transparent background and progressdialog layout. A
     * BadTokenException from show, raised when the context cannot host a window, is caught and
     * ignored, and the dialog is still configured and returned.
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

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            //Navigation Drawer
            case R.id.menuRight:
                // menuRight opens the right-edge drawer, or closes it if it is already open.
                if (drawer.isDrawerOpen(Gravity.RIGHT)){
                    drawer.closeDrawer(Gravity.RIGHT);
                }else{
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Pairs names and ids by index from the guest arrays and drops the "distance_mode" entry. The
     * id array must be at least as long as the name array. Clearing the list first keeps repeated
     * calls from duplicating items.
     */
    public void not_sign_in_item(){
        drawer_item_models.clear();
        List<String> textitems = Arrays.asList(getResources().getStringArray(R.array.NotSignInItem));
        List<String> textitemid = Arrays.asList(getResources().getStringArray(R.array.NotSignInItemID));

        for(int i =0; i<textitems.size();i++)
        {
            Drawer_Item_Model model = new Drawer_Item_Model();
            if(!textitemid.get(i).equals("distance_mode"))
            { model.setName(textitems.get(i));
                model.setId(textitemid.get(i));
                drawer_item_models.add(model);}
        }

        rv_drawer.setAdapter(new Nav_NotSignIn_Travel_Adapter(WebView_Booking.this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }
    /**
     * Same construction as the guest builder, using the signed-in arrays and adapter.
     */
    public void sign_in_item(){
        drawer_item_models.clear();
        List<String> textitems = Arrays.asList(getResources().getStringArray(R.array.SignInItem));
        List<String> textitemid = Arrays.asList(getResources().getStringArray(R.array.SignInItemID));

        for(int i =0; i<textitems.size();i++)
        {
            Drawer_Item_Model model = new Drawer_Item_Model();
            if(!textitemid.get(i).equals("distance_mode"))
            { model.setName(textitems.get(i));
                model.setId(textitemid.get(i));
                drawer_item_models.add(model);}
        }

        // Each call installs a new adapter and layout manager on the drawer list.
        rv_drawer.setAdapter(new Nav_SignIn_Travel_Adapter(WebView_Booking.this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //drawer_adapter
        status = login_page_activity_travel.getPreferences(this,"status");
        // On first start onCreate and onResume both run, so the drawer is built twice, and the
        // second build replaces the first.
        if (status.equals("1"))
        {
            sign_in_item();
        }
        else
        {
            not_sign_in_item();
        }
    }

    public class MyJavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        /** Show a toast from the web page */
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showHTML(String toast) {
            System.out.println(toast);
        }

    }

}
