package com.albeto.user.travelapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment page of a hotel booking: shows the gateway form (extra html_payment) that the order
 * request answered with. When a page shows the JSON result, {"success":...} opens the hotel tab
 * of the booking list and {"error":...} closes the page with the error shown.
 * WebView_Payment_EGHL and WebView_Payment_Cart are this screen for the other gateway and for
 * the cart.
 */
public class WebView_Payment_MOL extends AppCompatActivity {

    DrawerLayout drawer;
    String status;
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_payment_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        findViewById(R.id.txtMessage).setVisibility(View.GONE);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer),
                (RecyclerView) findViewById(R.id.rv_additional_drawer), status, drawer);

        myWebView = (WebView) findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript("(function() { return document.body ? document.body.innerText : ''; })();",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                paymentResult(value);
                            }
                        });
            }
        });
        loadPayment();
    }

    /** The gateway form posts itself on to the gateway once it is shown. */
    void loadPayment() {
        myWebView.loadDataWithBaseURL(null, getIntent().getExtras().getString("html_payment", ""), "text/html", "UTF-8", null);
    }

    /**
     * value is the page text as a JavaScript string literal. The result is the JSON object in it,
     * e.g. {"error":"online payment failed"}; pages without one are the gateway's own.
     */
    void paymentResult(String value) {
        try {
            String text = new JSONArray("[" + value + "]").getString(0);
            JSONObject result = new JSONObject(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1));
            if (result.has("success")) {
                Toast.makeText(this, result.getString("success"), Toast.LENGTH_LONG).show();
                paid(result);
            } else if (result.has("error")) {
                Toast.makeText(this, result.getString("error"), Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            // not the result page
        }
    }

    void paid(JSONObject result) {
        Intent intent = new Intent(this, Booking_List_WShuttle_Activity.class);
        intent.putExtra("PAGE", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finish();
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
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
