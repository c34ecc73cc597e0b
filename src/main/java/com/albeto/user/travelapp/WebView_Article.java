/*
 * Shows a web page whose address arrives in the starting Intent under "URL_ARTICLE", inside a
 * screen with a themed toolbar and a right-side navigation drawer. onCreate reads the color theme
 * and language preferences, styles the toolbar and status bar, and fills the drawer according to
 * the stored login status. It then sets up the WebView with JavaScript, DOM storage, a bridge
 * object named "AndroidFunction", and a progress bar that is visible while pages load. onResume
 * re-reads the language, rebuilds the drawer and, when signed in, starts a five-second repeating
 * task on handlerCheckAgent. onPause clears messages of code 0 from that handler.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebView_Article extends AppCompatActivity
{
    String url_article;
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
    String language;

    Context context_language;
    Resources resources_language;
    Handler handlerCheckAgent;

    WebView myWebView;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getExtras() and the "URL_ARTICLE" value are used without checks, so the starting Intent
        // must carry that extra.
        url_article = getIntent().getExtras().getString("URL_ARTICLE");
        System.out.println("WEBVIEW BOOKING " + url_article);

        // Colors are stored as strings; a missing key yields the literal text "null", and
        // Color.parseColor throws IllegalArgumentException on that value when the toolbar is
        // styled below.
        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sharedPreferences.getString("primary","null");
        secondary_color = sharedPreferences.getString("secondary","null");
        tertiary_color = sharedPreferences.getString("tertiary","null");
        button_color = sharedPreferences.getString("button","null");
        title_color = sharedPreferences.getString("title","null");
        dashboard_color = sharedPreferences.getString("dashboard","null");
        nav_top_color = sharedPreferences.getString("nav_top","null");
        logo_color = sharedPreferences.getString("logo","null");
        icon_color = sharedPreferences.getString("icon","null");
        toolbar_color = sharedPreferences.getString("toolbar","null");
        transparent_color = sharedPreferences.getInt("transparent", 0);

        SharedPreferences sharedPreferences1 = getSharedPreferences("LanguageChoices",Context.MODE_PRIVATE);
        language = sharedPreferences1.getString("language","en");
        LocaleHelper.getLanguage(WebView_Article.this).equalsIgnoreCase(language);
        // setLocale returns a context for the chosen language, and its resources are kept in
        // resources_language; the drawer builders below read their arrays from the activity's own
        // getResources().
        context_language = LocaleHelper.setLocale(WebView_Article.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.webview_w_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With the drawer indicator disabled the toolbar shows no hamburger icon, so the drawer is
        // opened and closed only through the menuRight item in onOptionsItemSelected.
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
        // A status of "1" means signed in and selects the signed-in drawer; any other value
        // selects the guest drawer. The value must be non-null, because equals is called on it.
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
        progressBar = (ProgressBar) findViewById(R.id.awv_progressBar);
        // Script in the loaded page can call window.AndroidFunction.showToast and showHTML, which
        // run the methods of MyJavaScriptInterface.
        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        myWebView.addJavascriptInterface(mjsi ,"AndroidFunction");
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.loadUrl(url_article);
        // The bar is scaled to 0–100 and starts at 1, so it shows a sliver rather than nothing
        // before the first progress arrives.
        progressBar.setMax(100);
        progressBar.setProgress(1);

        // The bar appears when a page starts and on each link the page follows, and it hides when
        // a page finishes. Returning false lets the WebView load every link itself instead of
        // passing it to another app.
        myWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);


            }

            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                // Let webview handle the URL

                    progressBar.setVisibility(View.VISIBLE);

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);

            }
        });
        myWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Forwards the page's JavaScript console output to logcat, with its source line
                // and file, before the default handling.
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return super.onConsoleMessage(cm);
            }
        });
    }


    /**
     * Reloads the stored address and replaces the client with MyWebViewClient, which sends links
     * on other hosts to outside apps. It also enables pinch zoom while hiding the on-screen zoom
     * buttons.
     */
    public void runURL()
    {
        myWebView.loadUrl(url_article);
        myWebView.setWebViewClient(new MyWebViewClient());

        WebSettings settings = myWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    @Override
    public void onBackPressed()
    {
        // Back first walks the WebView's page history and closes the screen only when no earlier
        // page remains.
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
     * The dialog is shown before its transparent background and progressdialog layout are applied.
     * A BadTokenException from show, which is raised when the context cannot host a window, is
     * caught and ignored, and the dialog is still configured and returned.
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
                // menuRight toggles the drawer that slides in from the right edge; every other
                // item goes to the default handling.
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
     * Builds the guest drawer from two parallel string arrays matched by index, skipping entries
     * whose id is "distance_mode". The id array must be at least as long as the name array. The
     * list is cleared first, so the repeated calls from onResume do not stack duplicates.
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

        // A new adapter and layout manager are set on each call, replacing whatever the drawer
        // showed before.
        rv_drawer.setAdapter(new Nav_NotSignIn_Travel_Adapter(WebView_Article.this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }
    /**
     * Same as the guest builder, but uses the signed-in item and id arrays and the signed-in
     * adapter.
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

        rv_drawer.setAdapter(new Nav_SignIn_Travel_Adapter(WebView_Article.this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-reading the language here picks up a choice made on another screen when the user
        // returns.
        SharedPreferences sharedPreferences1 = getSharedPreferences("LanguageChoices",Context.MODE_PRIVATE);
        language = sharedPreferences1.getString("language","en");
        LocaleHelper.getLanguage(WebView_Article.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(WebView_Article.this, language);
        resources_language = context_language.getResources();
        //drawer_adapter
        if (status.equals("1"))
        {
            sign_in_item();
            checkingAgentStatus();
        }
        else
        {
            not_sign_in_item();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (status.equals("1"))
        {
            //signed in
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads status again into a local that shadows the field. When it is "1", a new Handler
     * replaces handlerCheckAgent and posts a task every 5000 ms. The task checks the "agent" entry
     * in "LoginPreferences" and, if it is neither empty nor "null", runs
     * AgentCheckingClass.checkingAgentStatus. For example, after resuming at 0 s the checks run at
     * 5 s, 10 s, 15 s and so on.
     */
    private void checkingAgentStatus()
    {
        String status = new Login_Page_Activity_Travel().getPreferences(this,"status");
        Log.d("status", status);
        if (status.equals("1"))
        {
            handlerCheckAgent = new Handler();
            final int delay = 5000; //milliseconds

            handlerCheckAgent.postDelayed(new Runnable()
            {
                public void run()
                {
                    if (status.equals("1"))
                    {

                        SharedPreferences login_checker = getSharedPreferences("LoginPreferences",
                                Context.MODE_PRIVATE);
                        String checker = login_checker.getString("agent", "");

                        if (!checker.equals("") && !checker.equals("null"))
                        {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(WebView_Article.this);
                        }
                    }
                    // The task reposts itself whatever the check found, so it repeats until its
                    // messages are removed from the handler.
                    handlerCheckAgent.postDelayed(this, delay);
                }
            }, delay);
        }
    }

    /**
     * Shows a no-connection notice whose single OK button just cancels the dialog.
     */
    public void connection_alert()
    {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        android.app.AlertDialog.Builder builder = new  android.app.AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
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

    /**
     * Compares the host of the tapped link with the whole url_article string. On a match the
     * WebView loads the link. Otherwise the link is handed to an ACTION_VIEW intent, the current
     * page is reloaded, and true is returned so the WebView does not load the link itself.
     */
    private class MyWebViewClient extends WebViewClient {

        // this method is from Android Library
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);

            //does not override URL - loads the URL. set condition to your websites
            if(uri.getHost().equals(url_article)){
                return false;
            }
            //Override URL - calls default browser and load your URL based on condition
            else
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                myWebView.reload();
                return true;
            }
        }
    }
}
