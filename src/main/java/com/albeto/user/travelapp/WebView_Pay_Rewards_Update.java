/*
 * Runs a rewards payment in a WebView. onCreate reads the merchant, bill, amounts, secure key and
 * method from the intent extras, colours the bars from stored theme colours, fills the drawer by
 * login status and loads the payment page for that secure key. After each page loads,
 * SSLTolerentWebViewClient reads the markup back through JavaScript and starts confirmSecureKey on
 * a success payload or cancelPayment on an error payload. When the token share is above zero,
 * checkSecureKeyExist looks up the pending transaction and may open token_verify_popup, whose
 * submit runs submitKey. The AsyncTasks share secure_key and the stored access key, and report
 * IOExceptions through connection_alert.
 */
package com.albeto.user.travelapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the payment WebView. Its fields are filled in onCreate and read later by the
 * inner WebView clients and AsyncTasks, which all run against this one instance.
 */
public class WebView_Pay_Rewards_Update extends AppCompatActivity{

    /**
     * Resources taken from the context that LocaleHelper.setLocale returns, so strings looked up
     * here come out in the stored language. The verification popup uses them for its button
     * labels.
     */
    Resources resources_language;
    Context context_language;

    DrawerLayout drawer;
    /**
     * Shared backing list for the drawer adapter. sign_in_item and not_sign_in_item clear it
     * before refilling, so the rebuild in onCreate and again in onResume does not stack up
     * entries.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer, rv_additional_drawer;
    /**
     * selected_method picks the payment URL variant in onCreate. merchant_ID is only passed back
     * to Pay_With_Rewards_Viewpager when a payment is cancelled.
     */
    String merchant_ID,selected_method;
    WebView myWebView;
    /**
     * Instantiated directly, only so that its getPreferences method can read the login "status"
     * value.
     */
    Login_Page_Activity_Travel loginstatus;

    /**
     * Theme colour strings from the "AppColorTheme" preferences. They go to Color.parseColor,
     * which throws IllegalArgumentException on the "null" default, so the theme must already be
     * stored before this screen opens.
     */
    String title_color,primary_color,secondary_color,tertiary_color,button_color,dashboard_color,
            nav_top_color,logo_color,icon_color,toolbar_color,status;
    int transparent_color;

    /**
     * purchased_amount, token_amount and cash_amount come from the extras and are sent back
     * unchanged when cancelPayment succeeds. A token_amount above zero is the only trigger for the
     * secure key check.
     */
    double token_user = 0.0, rebate = 0.0, min_spend = 0, purchased_amount =0,token_amount =0,cash_amount =0;
    /**
     * secure_key names the transaction in every epayment request. html_fromwebview holds the
     * decoded page text written by the onPageFinished callbacks.
     */
    String billno = "",language,secure_key,url_rewards,html_fromwebview;
    /**
     * Set by token_verify_popup. It is dismissed by submitKey on success and by the change-number
     * link.
     */
    Dialog verify_dialog;
    /**
     * When true, checkSecureKeyExist also sends a fresh code through resendCode right after it
     * opens the popup.
     */
    boolean resend_code = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras is dereferenced without a null check, so callers must start this activity with
        // extras attached. Missing keys fall back to the defaults given below.
        Intent i = this.getIntent();
        Bundle b = i.getExtras();
        merchant_ID = b.getString("MERCHANT_ID","");
        purchased_amount = b.getDouble("PURCHASE_AMOUNT",0);
        token_amount = b.getDouble("TOKEN_AMOUNT",0);
        cash_amount = b.getDouble("CASH_AMOUNT",0);
        billno = b.getString("BILL_NO","");
        secure_key = b.getString("SECURE_KEY","");
        selected_method = b.getString("SELECTED_METHOD","");
        // Read here but only used later in checkSecureKeyExist.onPostExecute, once a matching
        // pending transaction has been found.
        resend_code = b.getBoolean("RESEND_CODE",false);
        System.out.println(" hereee got "+selected_method);

        // Each theme key falls back to the literal text "null" when absent. The transparent colour
        // defaults to 0.
        SharedPreferences preferences1 = this.getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = preferences1.getString("primary", "null");
        secondary_color = preferences1.getString("secondary", "null");
        tertiary_color = preferences1.getString("tertiary", "null");
        button_color = preferences1.getString("button", "null");
        title_color = preferences1.getString("title","null");
        dashboard_color = preferences1.getString("dashboard","null");
        nav_top_color = preferences1.getString("nav_top","null");
        logo_color = preferences1.getString("logo","null");
        icon_color = preferences1.getString("icon","null");
        toolbar_color = preferences1.getString("toolbar","null");
        transparent_color = preferences1.getInt("transparent",0);

        SharedPreferences languagePref = getSharedPreferences("LanguageChoices",Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been chosen yet.
        language = languagePref.getString("language","en");

        if(LocaleHelper.getLanguage(WebView_Pay_Rewards_Update.this).equalsIgnoreCase(language)){

        }else{

        }

        // The returned context is kept only to supply localised resources; the activity's own
        // resources keep the system locale.
        context_language = LocaleHelper.setLocale(this, language);
        //Get strings language
        resources_language = context_language.getResources();

        setContentView(R.layout.webview_payment_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // nav_top_color must be a valid colour string here, or parseColor throws before the layout
        // is fully set up.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        /** UI & LEFT DRAWER**/
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is synced and then has its indicator turned off, so no drawer icon appears in
        // the toolbar. The right-hand drawer is reached through the menu item handled in
        // onOptionsItemSelected instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        /** Colour STATUS Bar**/
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase text "#ffffff" switches to black. "#FFFFFF" or any other
            // white spelling fails this equals test and is parsed and used as is.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        loginstatus = new Login_Page_Activity_Travel();
        // status "1" selects the signed-in drawer items; any other stored value, including an
        // empty one, selects the signed-out list.
        status = loginstatus.getPreferences(WebView_Pay_Rewards_Update.this, "status");
        Log.d("status", status);

        if (status.equals("1")) {
            sign_in_item();
        } else {
            not_sign_in_item();
        }

        myWebView = (WebView) findViewById(R.id.webView);
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMessage.setText("Recommended to agree save credit card information message");

        // The page URL carries the secure key. For example, method "credit_card" adds
        // "&ipay88_formcc=1" to the query, while "online_payment" or any other value keeps the
        // base URL.
        url_rewards = "https://api.example/ios/epayment.php?action=ipay88&secure_key=" + secure_key;
        if (selected_method.equals("credit_card")) {
            url_rewards = url_rewards + "&ipay88_formcc=1";
        } else if (selected_method.equals("online_payment")) {
            url_rewards = url_rewards;
        }

        System.out.println(" rewards webview "+url_rewards);

        // The check runs in the background while the page loads below. If no pending transaction
        // comes back, it finishes this activity.
        if(token_amount > 0){
            new checkSecureKeyExist().execute();
        }

        // JavaScript is needed both for the page itself and for the evaluateJavascript calls that
        // read the page back. DOM storage is enabled alongside it.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);

        // Page scripts reach the WebViewJsInterface methods through the global name "handler".
        myWebView.addJavascriptInterface(new  WebViewJsInterface(this, myWebView), "handler");

        // loadUrl returns before the page loads, and client callbacks arrive later on this main
        // thread. The client set on the next line is therefore in place when onPageFinished fires.
        myWebView.loadUrl(url_rewards);

        myWebView.setWebViewClient(new SSLTolerentWebViewClient());

        // Watches console output to close the screen when the page's own cancel or close script
        // fails.
        myWebView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                System.out.println(" 888888888888"+"--------------- ");
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );

                // Only these two exact message texts finish the activity. Any other console
                // message is just logged.
                if(cm.message().equals("Uncaught ReferenceError: cancel is not defined")){
                    WebView_Pay_Rewards_Update.this.finish();
                }
                else if(cm.message().equals("Scripts may close only the windows that were opened by it.")){
                    WebView_Pay_Rewards_Update.this.finish();
                }

                // Returns the default handling, so the message still reaches the normal console
                // output.
                return super.onConsoleMessage(cm);
            }
        });
    }

    /**
     * Object exposed to page JavaScript as "handler". On API 17 and later, only its methods
     * annotated with JavascriptInterface are callable from the page.
     */
    public class WebViewJsInterface{

        private WebView webView;
        private Context context;
        public WebViewJsInterface(Context context, WebView webView) {
            this.webView = webView;
            this.context = context;
        }

        @JavascriptInterface
        public void handleMessage(String message) {
            // Shows whatever text the page passes as a long toast, using the context given at
            // construction.
            Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void setWebViewTextCallback() {
            // Passes the page function name "setText" and a fixed text to WebViewUtils, then has
            // WebViewUtils run the resulting script in the held WebView.
            String script = WebViewUtils.formatScript("setText", "This is a text from Android which is set in the html page.");
            WebViewUtils.callJavaScriptFunction(this.webView, script);
        }
    }

    /**
     * WebViewClient that logs page start, finish and load errors, and on finish scans the page for
     * payment results. Its onPageFinished evaluates script on the activity's myWebView field
     * rather than on the view argument.
     */
    public class CustomWebViewClient extends WebViewClient {

        private String TAG = "CustomWebViewClient";
        /**
         * This code is invoked every time the webView starts loading a url
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "The webView with the following url " + url + " has started loading");
        }

        /**
         * This code is invoked every time the webView finishes loading a url
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "The webView with the following url " + url + " has finished loading");

            myWebView.evaluateJavascript(
                    "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {

                            System.out.println(html);

                            // The Content-Language exclusion skips pages whose markup holds a
                            // quoted "Content-Language attribute, so a word such as "error" in
                            // such a page does not count as a payment error.
                            if(html.contains("error") && !html.contains("\"Content-Language\\")) {

                                // Fast path for the two known failure payloads, matched in both
                                // their escaped and unescaped spellings. Either one shows a fixed
                                // toast and starts cancelPayment without any parsing.
                                if(html.contains("{\\\"error\\\":\\\"online payment failed\\\"}") ||html.contains("{\"error\":\"online payment failed\"}") || html.contains("{\"error\":\"invalid\"}") || html.contains("{\\\"error\\\":\\\"invalid\\\"}")){
                                    Toast.makeText(WebView_Pay_Rewards_Update.this, "Online Payment Failed", Toast.LENGTH_SHORT).show();
                                    new cancelPayment().execute();
                                }
                                else {

                                    html_fromwebview = android.text.Html.fromHtml(android.text.Html.fromHtml(html).toString()).toString();

                                    html_fromwebview = html_fromwebview.replace("\"\\u003Chtml>\\u003Chead>\\u003C/head>\\u003Cbody>", "");
                                    html_fromwebview = html_fromwebview.replace("\\u003C/body>\\u003C/html>\"", "");
                                    html_fromwebview = html_fromwebview.replace("\\", "");
                                    html_fromwebview = html_fromwebview.replace("\\", "");
                                    // These two replacements turn a payload quoted as a string,
                                    // "{"...}", into [{...}]. Text that starts with "[" makes
                                    // JSONObject throw, so error stays empty and only the contains
                                    // checks below can match it.
                                    html_fromwebview = html_fromwebview.replace("\"{\"", "[{\"");
                                    String payment_string = html_fromwebview.replace("\"}\"", "\"}]");
                                    payment_string = payment_string.replace("u003Cpre style=\"word-wrap: break-word; white-space: pre-wrap;\">", "");
                                    payment_string = payment_string.replace("u003C/pre>", "");
                                    System.out.println("payment_string " + payment_string);

                                    // Stays empty when parsing fails or the object has no "error"
                                    // key, since getString throws and the catch keeps the default.
                                    String error = "";
                                    JSONObject obj2 = null;
                                    try {
                                        obj2 = new JSONObject(payment_string);

                                        error = obj2.getString("error");

                                    } catch (JSONException e) {

                                        Log.e("error", String.valueOf(e));

                                    }

                                    // String equals is case sensitive, so the capitalised
                                    // spellings need their own test; the lowercase ones are
                                    // handled in the next block.
                                    if (error.equals("Online Payment Cancelled") || error.equals("Online Payment Failed") || payment_string.contains("{\"error\":\"Online Payment Failed\"}")) {
                                        Toast.makeText(WebView_Pay_Rewards_Update.this, error, Toast.LENGTH_SHORT).show();
                                        new cancelPayment().execute();
                                    }

                                    // A separate if rather than an else: each block tests its own
                                    // spellings, and a matching block shows the server text as a
                                    // toast and starts cancelPayment.
                                    if (error.equals("online payment cancelled") || error.equals("online payment failed") || payment_string.contains("{\"error\":\"online payment failed\"}")) {
                                        Toast.makeText(WebView_Pay_Rewards_Update.this, error, Toast.LENGTH_SHORT).show();
                                        new cancelPayment().execute();
                                    }

                                    // The "invalid" response is treated like a failed payment. The
                                    // transaction is deleted through cancelPayment.
                                    if (error.equals("invalid") || payment_string.contains("{\"error\":\"invalid\"}")) {
                                        Toast.makeText(WebView_Pay_Rewards_Update.this, error, Toast.LENGTH_SHORT).show();
                                        new cancelPayment().execute();
                                    }
                                }
                            }

                            else if(html.contains("{\"success\":\"online payment success\"}") || html.contains("{\\\"success\\\":\\\"online payment success\\\"}")) {
                                Toast.makeText(WebView_Pay_Rewards_Update.this, "Online Payment Success", Toast.LENGTH_SHORT).show();
                                new confirmSecureKey().execute();
                            }
                            else if(html.contains("{\"success\":\"online payment already confirmed\"}") || html.contains("{\\\"success\\\":\\\"online payment already confirmed\\\"}")){
                                Toast.makeText(WebView_Pay_Rewards_Update.this, "Online Payment Already Confirmed", Toast.LENGTH_SHORT).show();
                                new confirmSecureKey().execute();
                            }

                        }
                    });

        }

        /**
         * This code is invoked every time the webView encounters an error when loading a url
         * @param errorCode This is different on different API levels
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback used before API 23. It only logs the failing URL and error code.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "The webView with the following url " + failingUrl + " failed with the following errorCode " + errorCode);
        }

        /**
         * This code is invoked every time the webView encounters an error when loading a url
         * @param error This is different on different API levels
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // API 23 and later variant, reporting the failure through request and error objects
            // instead of plain values.
            super.onReceivedError(view, request, error);
            Log.d(TAG, "The webView with the following url " + request.getUrl().toString() + " failed with the following errorCode " + error.getDescription());
        }

        /**
         * This code is invoked every time the webView encounters an http.error when loading a url
         * @param errorResponse This is different on different API levels
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Called for HTTP error status responses from API 21 on. It logs the status code and
            // otherwise leaves the load alone.
            super.onReceivedHttpError(view, request, errorResponse);
            Log.d(TAG, "The webView with the following url " + request.getUrl().toString() + " failed with the following errorCode " + errorResponse.getStatusCode());
        }
    }

    /**
     * The client actually installed on myWebView. It shows a dialog on certificate errors and runs
     * the same payment-result scan as CustomWebViewClient on every finished page.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // Built from the support AlertDialog and shown without waiting, so the WebView stays
            // paused on this load until a button answers the handler.
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(WebView_Pay_Rewards_Update.this).create();
            String message = "SSL Certificate error.";
            // Picks a message for the four primary error codes. Any other code keeps the generic
            // "SSL Certificate error." text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            // Appended in every case. For example, an expired certificate reads "The certificate
            // has expired. The page cannot be loaded."
            message += " The page cannot be loaded.";
            dialog.setTitle("SSL Certificate Error");
            dialog.setMessage(message);
            // Both buttons call handler.cancel, so the page with the certificate problem is never
            // loaded whichever one is pressed.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do not load the page
                    handler.cancel();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            // Closing the dialog by other means, such as the back key, answers neither button.
            dialog.show();

        }

        /**
         * After a successful load, hands the page markup to the same decoding and result matching
         * as CustomWebViewClient.onPageFinished, acting on myWebView.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("SSL CHECKER ", "The webView with the following url " + url + " has finished loading");

            // Same document-wrapping script as above. The callback runs on the main thread, so it
            // can show toasts and start AsyncTasks directly.
            myWebView.evaluateJavascript(
                    "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {

                            System.out.println(html);

                            // The same "error"-without-Content-Language test as above decides
                            // whether the page is treated as an error result.
                            if(html.contains("error") && !html.contains("\"Content-Language\\")) {

                                // The two known failure payloads short-circuit to a fixed "Online
                                // Payment Failed" toast and a cancelPayment call.
                                if(html.contains("{\\\"error\\\":\\\"online payment failed\\\"}") ||html.contains("{\"error\":\"online payment failed\"}") || html.contains("{\"error\":\"invalid\"}") || html.contains("{\\\"error\\\":\\\"invalid\\\"}")){
                                    Toast.makeText(WebView_Pay_Rewards_Update.this, "Online Payment Failed", Toast.LENGTH_SHORT).show();
                                    new cancelPayment().execute();
                                }
                                else {

                                    // The decoding here matches CustomWebViewClient step for step,
                                    // and the result is written to the shared html_fromwebview
                                    // field.
                                    html_fromwebview = android.text.Html.fromHtml(android.text.Html.fromHtml(html).toString()).toString();

                                    html_fromwebview = html_fromwebview.replace("\"\\u003Chtml>\\u003Chead>\\u003C/head>\\u003Cbody>", "");
                                    html_fromwebview = html_fromwebview.replace("\\u003C/body>\\u003C/html>\"", "");
                                    html_fromwebview = html_fromwebview.replace("\\", "");
                                    html_fromwebview = html_fromwebview.replace("\\", "");
                                    html_fromwebview = html_fromwebview.replace("\"{\"", "[{\"");
                                    String payment_string = html_fromwebview.replace("\"}\"", "\"}]");
                                    payment_string = payment_string.replace("u003Cpre style=\"word-wrap: break-word; white-space: pre-wrap;\">", "");
                                    payment_string = payment_string.replace("u003C/pre>", "");
                                    System.out.println("payment_string " + payment_string);

                                    // Empty unless the cleaned text parses as an object holding an
                                    // "error" string.
                                    String error = "";
                                    JSONObject obj2 = null;
                                    try {
                                        obj2 = new JSONObject(payment_string);

                                        error = obj2.getString("error");

                                    } catch (JSONException e) {

                                        Log.e("error", String.valueOf(e));

                                    }

                                    // Capitalised server messages. The toast shows the parsed
                                    // error text, which is empty when only the contains test
                                    // matched.
                                    if (error.equals("Online Payment Cancelled") || error.equals("Online Payment Failed") || payment_string.contains("{\"error\":\"Online Payment Failed\"}")) {
                                        Toast.makeText(WebView_Pay_Rewards_Update.this, error, Toast.LENGTH_SHORT).show();
                                        new cancelPayment().execute();
                                    }

                                    // Lowercase server messages, handled the same way as the
                                    // capitalised ones.
                                    if (error.equals("online payment cancelled") || error.equals("online payment failed") || payment_string.contains("{\"error\":\"online payment failed\"}")) {
                                        Toast.makeText(WebView_Pay_Rewards_Update.this, error, Toast.LENGTH_SHORT).show();
                                        new cancelPayment().execute();
                                    }

                                    // An "invalid" error from the server also deletes the pending
                                    // payment.
                                    if (error.equals("invalid") || payment_string.contains("{\"error\":\"invalid\"}")) {
                                        Toast.makeText(WebView_Pay_Rewards_Update.this, error, Toast.LENGTH_SHORT).show();
                                        new cancelPayment().execute();
                                    }
                                }
                            }

                            else if(html.contains("{\"success\":\"online payment success\"}") || html.contains("{\\\"success\\\":\\\"online payment success\\\"}")) {
                                Toast.makeText(WebView_Pay_Rewards_Update.this, "Online Payment Success", Toast.LENGTH_SHORT).show();
                                new confirmSecureKey().execute();
                            }
                            else if(html.contains("{\"success\":\"online payment already confirmed\"}") || html.contains("{\\\"success\\\":\\\"online payment already confirmed\\\"}")){
                                Toast.makeText(WebView_Pay_Rewards_Update.this, "Online Payment Already Confirmed", Toast.LENGTH_SHORT).show();
                                new confirmSecureKey().execute();
                            }

                        }
                    });
        }
    }


    /**
     * Builds and shows the non-cancelable token verification dialog. The stored "paypass" value
     * chooses TAC mode (with a phone number lookup) or password mode, and the submit button posts
     * the entered key through submitKey. It reads toolbar_color, secondary_color and button_color,
     * so those theme values must parse.
     */
    private void token_verify_popup(){

        final View popupView;

        popupView = getLayoutInflater().inflate(R.layout.popup_pay_rewards_token, null);

        final RelativeLayout title_layout = (RelativeLayout)popupView.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView)popupView.findViewById(R.id.txtBigTitle);
        final EditText etKey = (EditText)popupView.findViewById(R.id.etKey);
        final TextView btnReset = (TextView)popupView.findViewById(R.id.btnReset);
        final Button btnResend = (Button)popupView.findViewById(R.id.btnResend);
        Button btnCancel = (Button)popupView.findViewById(R.id.btnCancel);
        Button btnPay = (Button)popupView.findViewById(R.id.btnPay);
        TextView txtmsg1 = (TextView)popupView.findViewById(R.id.txtmsg1);
        final TextView txtChange = (TextView)popupView.findViewById(R.id.txtChange);

        txtBigTitle.setText("Verify Token");

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Eight radii, an x and y pair for each of the four corners, all zero, give the title bar
        // square corners.
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd.setColor((Color.parseColor(toolbar_color)));
        title_layout.setBackgroundDrawable(gd);
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        btnResend.setText(resources_language.getString(R.string.cart_resend));
        btnCancel.setText(resources_language.getString(R.string.cancel));
        btnPay.setText(resources_language.getString(R.string.submit));

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        // Rounds all four corners of the submit button by 10 pixels in each direction.
        gd2.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd2.setColor((Color.parseColor(secondary_color)));
        btnPay.setBackgroundDrawable(gd2);
        btnPay.setTextColor(Color.parseColor(button_color));

        btnResend.setTextColor(getResources().getColor(R.color.darkgreynew));
        btnCancel.setTextColor(getResources().getColor(R.color.darkgreynew));

        // Kept in the field so submitKey and the change-number link can dismiss it later. It is
        // not cancelable, so it closes only through those paths or when the activity finishes.
        verify_dialog = new Dialog(WebView_Pay_Rewards_Update.this);
        verify_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verify_dialog.setContentView(popupView);
        verify_dialog.setCancelable(false);

        // Copies the current window attributes before widening, so only the width changes to fill
        // the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(verify_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        verify_dialog.getWindow().setAttributes(lp);
        verify_dialog.getWindow().setGravity(Gravity.CENTER);
        verify_dialog.show();

        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        // A missing value defaults to "0", which means TAC mode.
        final String paypass = prefs.getString("paypass", "0");

        // paypass "0": verify with TAC, otherwise with password
        if(paypass.equals("0")) {
            etKey.setHint("Insert TAC");
            btnReset.setVisibility(View.GONE);
            txtChange.setVisibility(View.VISIBLE);
            txtChange.setText(Html.fromHtml("<font color='#3573a8'><u>Change mobile number</u></font>"));
            // Fills txtmsg1 with the masked destination text once the profile request returns.
            new getPhoneNumber(txtmsg1).execute();
        }
        else{
            // Any value other than "0" shows the password layout. The submit handler, however,
            // only acts on "0" and "1".
            txtmsg1.setText("Please insert your password");
            btnResend.setVisibility(View.GONE);

            btnReset.setVisibility(View.GONE);
            txtChange.setVisibility(View.GONE);
        }

        // Opens the phone change screen and finishes this activity, so the payment flow restarts
        // from that screen.
        txtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changephone = new Intent(WebView_Pay_Rewards_Update.this, Pay_With_Rewards_PhoneChange.class);
                startActivity(changephone);
                finish();
                verify_dialog.dismiss();
            }
        });

        // Input that is too short is ignored with no message. A password needs at least 6
        // characters and a TAC at least 3; "abc12" is rejected as a password but sent as a TAC.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paypass.equals("1")){
                    String text = etKey.getText().toString();
                    if(text.length() > 5 ){
                        // The first argument becomes the query parameter name, "password" here and
                        // "tac" below.
                        submitKey submitKey = new submitKey("password",text);
                        submitKey.execute();
                    }
                }
                else if(paypass.equals("0")){
                    String text = etKey.getText().toString();
                    if(text.length() > 2){
                        submitKey submitKey = new submitKey("tac",text);
                        submitKey.execute();
                    }
                }
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to send a new TAC for this secure key. The dialog stays open.
                new resendCode().execute();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the pending transaction. On success cancelPayment returns the user to
                // the payment selection screen.
                new cancelPayment().execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's page history first, and only finishes the activity once
        // there is nothing left to go back to.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            this.finish();
        }
    }

    public class MyJavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @android.webkit.JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @android.webkit.JavascriptInterface
        public void showHTML(String html) {
            System.out.println(html);
        }
    }

    /**
     * Shows a transparent, non-cancelable progress dialog with the progressdialog layout. show
     * runs before setContentView so the window exists when its background and content are set. A
     * BadTokenException, thrown when the activity window is gone, is swallowed. Callers call show
     * again, which has no effect on a dialog already showing.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle the right-hand drawer from the menu button
        int id = item.getItemId();

        // The menuRight item opens the right-hand drawer when it is closed and closes it when it
        // is open. Other items go to the default handling.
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

    @Override
    public void onResume() {
        super.onResume();
        // Uses the status read in onCreate; it is not read from preferences again here. On first
        // start the drawer is therefore built twice, which the clear in the builders makes
        // harmless.
        if (status.equals("1")) {
            sign_in_item();
        } else {
            not_sign_in_item();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing true also clears the disk cache, not only the in-memory cache.
        myWebView.clearCache(true);
    }

    /**
     * Rebuilds the signed-out drawer from two parallel string arrays matched by index, skipping
     * the entry whose id is "distance_mode". The id array must be at least as long as the name
     * array, or get(i) throws.
     */
    public void not_sign_in_item(){

        drawer_item_models.clear();
        List<String> drawer_item_list = Arrays.asList(getResources().getStringArray(R.array.NotSignInItem));
        List<String> drawer_item_id = Arrays.asList(getResources().getStringArray(R.array.NotSignInItemID));
        for(int i=0; i<drawer_item_list.size(); i++){

            Drawer_Item_Model model = new Drawer_Item_Model();
            if(drawer_item_id.get(i).equals("distance_mode")){

            }else {
                model.setName(drawer_item_list.get(i));
                model.setId(drawer_item_id.get(i));
                drawer_item_models.add(model);
            }
        }

        // The adapter also receives the drawer and both lists, and a new adapter and layout
        // manager replace the old ones on every rebuild.
        Nav_NotSignIn_Travel_Adapter adapter = new Nav_NotSignIn_Travel_Adapter(WebView_Pay_Rewards_Update.this,
                drawer_item_models,drawer,rv_drawer,rv_additional_drawer);
        rv_drawer.setAdapter(adapter);
        rv_drawer.setLayoutManager(new LinearLayoutManager(WebView_Pay_Rewards_Update.this));
    }

    /**
     * Same build as not_sign_in_item, using the signed-in arrays and adapter.
     */
    public void sign_in_item(){

        drawer_item_models.clear();
        List<String> drawer_item_list = Arrays.asList(getResources().getStringArray(R.array.SignInItem));
        List<String> drawer_item_id = Arrays.asList(getResources().getStringArray(R.array.SignInItemID));
        for(int i=0; i<drawer_item_list.size(); i++){

            Drawer_Item_Model model = new Drawer_Item_Model();
            // Entries with the "distance_mode" id are left out of the drawer.
            if(drawer_item_id.get(i).equals("distance_mode")){

            }else {
                model.setName(drawer_item_list.get(i));
                model.setId(drawer_item_id.get(i));
                drawer_item_models.add(model);
            }
        }

        Nav_SignIn_Travel_Adapter adapter = new Nav_SignIn_Travel_Adapter(WebView_Pay_Rewards_Update.this,
                drawer_item_models,drawer,rv_drawer,rv_additional_drawer);
        rv_drawer.setAdapter(adapter);
        rv_drawer.setLayoutManager(new LinearLayoutManager(WebView_Pay_Rewards_Update.this));
    }

    /**
     * Simple modal alert for a failed request. Its OK button only cancels the dialog.
     */
    public void connection_alert(){

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(WebView_Pay_Rewards_Update.this);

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

    /**
     * Fetches the user profile with the stored access key, caches the raw response in
     * "UserProfile" along with the key and the save time, and shows the phone number found at
     * data.mno in the given TextView.
     */
    public class getPhoneNumber extends AsyncTask<String, String, String> {

        TextView txtMobile;
        String response_received = "",user_mobileno="";
        boolean no_connection = false;
        ProgressDialog pd;

        public getPhoneNumber(TextView txtMobile){
            this.txtMobile = txtMobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown before the request starts and dismissed at the end of
            // onPostExecute.
            pd = createProgressDialog(WebView_Pay_Rewards_Update.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences2 = WebView_Pay_Rewards_Update.this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            final String aKey = preferences2.getString("aKey", "null");

            Calendar cal = Calendar.getInstance();
            // The kk pattern gives hours 1 to 24, so a time just after midnight is written with
            // hour 24, for example "24:05".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String saved_datetime = sdf.format(cal.getTime());

            String url = "https://accounts.example/edit_profileios.php?token=" + aKey;

            try {
                URL dataUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) dataUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");
                int responseCode = httpURLConnection.getResponseCode();
                // query left out of the log: it carries the access token
                System.out.println("\nSending 'GET' request to URL : " + url.substring(0, url.indexOf('?')));
                System.out.println("Response Code : " + responseCode);
                BufferedReader buf = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                String line;
                StringBuilder response = new StringBuilder();
                // Lines are joined without separators. The JSON parsers below do not need them.
                while ((line = buf.readLine()) != null) {
                    response.append(line);
                }

                buf.close();
                System.out.println(response.toString());
                response_received = response.toString();


                // Saved only when the request completes without an IOException. The raw text is
                // cached even if it is not valid JSON.
                SharedPreferences userprofilepref = WebView_Pay_Rewards_Update.this.getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor ed1;
                ed1 = userprofilepref.edit();
                ed1.putString("userprofilejson", response.toString());
                ed1.putString("saved_akey", aKey);
                ed1.putString("datesave",saved_datetime);
                ed1.apply();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }

            // An empty response, after a failure or an empty body, skips parsing. A missing "data"
            // object or "mno" key leaves user_mobileno empty.
            if(!response_received.equals("")){

                JSONObject obj = null;
                try {
                    obj = new JSONObject(response_received);
                    JSONObject jo_inside = obj.getJSONObject("data");
                    user_mobileno = jo_inside.getString("mno");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // An IOException still falls through to the number check, which finds an empty value
            // and leaves the text unchanged.
            if (no_connection == true) {
                connection_alert();
            }

            // The server placeholders "null" and "none" are treated as no number. A number without
            // a leading zero gets one added, for example "12345" is shown as "0" followed by
            // 12345.
            if(!user_mobileno.equals("") && !user_mobileno.equals("null") && !user_mobileno.equals("none")){
                if (user_mobileno.startsWith("0")) {
                    txtMobile.setText("Verification code sent to "+user_mobileno);
                } else {
                    txtMobile.setText("Verification code sent to 0"+
                            user_mobileno);
                }
            }

            pd.dismiss();
        }
    }

    /**
     * Asks the server to delete the transaction named by secure_key. On a success reply it reopens
     * Pay_With_Rewards_Viewpager with the original merchant, amounts and bill number, so the
     * payment can be started again, then finishes this activity.
     */
    public class cancelPayment extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String success,error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(WebView_Pay_Rewards_Update.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences2 = WebView_Pay_Rewards_Update.this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            final String aKey = preferences2.getString("aKey", "null");

            // Only the secure key is sent; the access key read just above is not added to this
            // request.
            String url = "https://api.example/ios/epayment.php?action=delete&secure_key="+secure_key;

            System.out.print(url);

            try {
                URL dataUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) dataUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");
                int responseCode = httpURLConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader buf = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                String line;
                StringBuilder response = new StringBuilder();
                while ((line = buf.readLine()) != null) {
                    response.append(line);
                }

                buf.close();
                System.out.println("Result "+response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // The reply is read as either a "success" or an "error" object. If neither key
                    // exists, success is already "error" when getString throws, and error stays
                    // null.
                    if(jsonObject.has("success")) {
                        success = jsonObject.getString("success");
                    }
                    else{
                        success = "error";
                        error = jsonObject.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Failures are reported in this order: network error alert, then a server error or
            // unparsed reply as a toast. Only a success value moves on to the selection screen.
            if (no_connection == true) {
                connection_alert();
            }else if(success == null || success.equals("error")){
                Toast.makeText(WebView_Pay_Rewards_Update.this,error,Toast.LENGTH_SHORT).show();
            }else {

                // The Bundle carries back the values received in onCreate; secure key, method and
                // resend flag are left out.
                Intent go_pay_rewars_viewpager = new Intent(WebView_Pay_Rewards_Update.this, Pay_With_Rewards_Viewpager.class);

                Bundle b = new Bundle();
                b.putString("MERCHANT_ID", merchant_ID);
                b.putDouble("PURCHASE_AMOUNT", purchased_amount);
                b.putDouble("TOKEN_AMOUNT", token_amount);
                b.putDouble("CASH_AMOUNT", cash_amount);
                b.putString("BILL_NO", billno);
                go_pay_rewars_viewpager.putExtras(b);
                startActivity(go_pay_rewars_viewpager);
                // Finishing after startActivity removes this payment page from the back stack.
                WebView_Pay_Rewards_Update.this.finish();
            }
            // Dismissed on every path, after the branch has run.
            pd.dismiss();
        }
    }

    /**
     * Requests a new TAC for the current secure key. A success reply changes nothing on screen;
     * only an error or a network failure is reported.
     */
    public class resendCode extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String success,error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(WebView_Pay_Rewards_Update.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences2 = WebView_Pay_Rewards_Update.this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            final String aKey = preferences2.getString("aKey", "null");

            // The request is identified by the secure key alone.
            String url = "https://api.example/ios/epayment.php?action=resend&secure_key="+secure_key;

            System.out.print(url);

            try {
                URL dataUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) dataUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");
                int responseCode = httpURLConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader buf = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                String line;
                StringBuilder response = new StringBuilder();
                while ((line = buf.readLine()) != null) {
                    response.append(line);
                }

                buf.close();
                System.out.println("Result "+response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // Same success or error reading as in cancelPayment.
                    if(jsonObject.has("success")) {
                        success = jsonObject.getString("success");
                    }
                    else{
                        success = "error";
                        error = jsonObject.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // With no connection, the alert is shown and success is not examined.
            if (no_connection == true) {
                connection_alert();
            }else if(success.equals("error")){
                Toast.makeText(WebView_Pay_Rewards_Update.this,error,Toast.LENGTH_SHORT).show();
            }
            pd.dismiss();
        }
    }

    /**
     * Confirms the payment for secure_key on the server after the page reports success. On a
     * success reply it opens Pay_With_Rewards_Viewpager on its history page and finishes this
     * activity.
     */
    public class confirmSecureKey extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String success,error,verify_with,key;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(WebView_Pay_Rewards_Update.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences2 = WebView_Pay_Rewards_Update.this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            final String aKey = preferences2.getString("aKey", "null");

            // The request is identified by the secure key alone.
            String url = "https://api.example/ios/epayment.php?action=confirm&secure_key="+secure_key;

            System.out.print(url);

            try {
                URL dataUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) dataUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");
                int responseCode = httpURLConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader buf = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                String line;
                StringBuilder response = new StringBuilder();
                while ((line = buf.readLine()) != null) {
                    response.append(line);
                }

                buf.close();
                System.out.println("Result "+response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // A reply with a "success" key counts as confirmed whatever its text says.
                    if(jsonObject.has("success")) {
                        success = jsonObject.getString("success");
                    }
                    else{
                        success = "error";
                        error = jsonObject.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection == true) {
                connection_alert();
            }else if(success.equals("error")){
                Toast.makeText(WebView_Pay_Rewards_Update.this,error,Toast.LENGTH_SHORT).show();
            }else {

                Intent go_pay_rewars_viewpager = new Intent(WebView_Pay_Rewards_Update.this, Pay_With_Rewards_Viewpager.class);

                Bundle b = new Bundle();
                // Only the "OPEN_PAGE" extra is passed, selecting the history tab; amounts and
                // merchant are not sent.
                b.putString("OPEN_PAGE", "history");
                go_pay_rewars_viewpager.putExtras(b);
                startActivity(go_pay_rewars_viewpager);
                WebView_Pay_Rewards_Update.this.finish();
            }
            pd.dismiss();
        }
    }

    /**
     * Asks the server, by access key, whether a pending transaction exists. If it does, matches
     * this activity's secure_key and still needs token verification, it opens token_verify_popup.
     * No progress dialog is shown for this check; pd is never created.
     */
    public class checkSecureKeyExist extends AsyncTask<String, String, String> {

        /**
         * success stays null if the request or parsing fails; secure_key_json stays empty unless a
         * pending transaction is reported.
         */
        String success,secure_key_json = "";
        ProgressDialog pd;
        boolean no_connection = false;
        int status_token,status_online_payment,status_cash;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences2 = WebView_Pay_Rewards_Update.this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            final String aKey = preferences2.getString("aKey", "null");

            // The access key from "LoginPreferences" goes in the query; the "null" default is sent
            // as is when none is stored.
            String url = "https://api.example/ios/epayment.php?action=secure_key&access_key="+aKey;

            try {
                URL dataUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) dataUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");
                int responseCode = httpURLConnection.getResponseCode();
                // query left out of the log: it carries the access key
                System.out.println("\nSending 'GET' request to URL : " + url.substring(0, url.indexOf('?')));
                System.out.println("Response Code : " + responseCode);
                BufferedReader buf = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                String line;
                StringBuilder response = new StringBuilder();
                while ((line = buf.readLine()) != null) {
                    response.append(line);
                }

                buf.close();
                System.out.println("Result "+response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if(jsonObject.has("success")) {
                        success = jsonObject.getString("success");
                        // The secure key and the three status numbers are read only for this exact
                        // success text. A missing field makes getInt or getString throw, ending
                        // the parse with the values read so far.
                        if(success.equals("pending transaction exist")){
                            secure_key_json = jsonObject.getString("secure_key");
                            status_token = jsonObject.getInt("status_token");
                            status_online_payment = jsonObject.getInt("status_online_payment");
                            status_cash = jsonObject.getInt("status_cash");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection == true) {
                connection_alert();
            }else if("pending transaction exist".equals(success)){

                // Example: the reply names this secure key with status_token 0, so the popup
                // opens. A different key, or a status_token other than 0, does nothing and leaves
                // the page open.
                if(secure_key_json.equals(secure_key) && status_token==0){
                    token_verify_popup();
                    // With the resend flag from the launching intent, a fresh code is requested as
                    // soon as the popup appears.
                    if(resend_code==true) {
                        new resendCode().execute();
                    }
                }
            }else{
                // No pending transaction, any other success text, or an unreadable reply closes
                // this screen.
                WebView_Pay_Rewards_Update.this.finish();
            }
        }
    }

    /**
     * Sends the entered TAC or password for the current secure key. A success reply dismisses
     * verify_dialog and leaves the WebView in place; an error reply shows the server text and
     * keeps the dialog open.
     */
    public class submitKey extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String success,error,verify_with,key;

        /**
         * verify_with is used as the query parameter name and must be "tac" or "password", as
         * token_verify_popup passes.
         */
        public submitKey(String verify_with, String key){
            this.verify_with = verify_with;
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(WebView_Pay_Rewards_Update.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences2 = WebView_Pay_Rewards_Update.this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            final String aKey = preferences2.getString("aKey", "null");

            // Uri.encode escapes the user input, so "a b&c" is sent as "a%20b%26c" and cannot
            // break into extra query parameters.
            String url = "https://api.example/ios/epayment.php?action=token&"+verify_with+"="+Uri.encode(key)+"&secure_key="+secure_key;

            try {
                URL dataUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) dataUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");
                int responseCode = httpURLConnection.getResponseCode();
                // query left out of the log: it carries the password or TAC
                System.out.println("\nSending 'GET' request to URL : " + url.substring(0, url.indexOf('?')));
                System.out.println("Response Code : " + responseCode);
                BufferedReader buf = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                String line;
                StringBuilder response = new StringBuilder();
                while ((line = buf.readLine()) != null) {
                    response.append(line);
                }

                buf.close();
                System.out.println("Result "+response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if(jsonObject.has("success")) {
                        success = jsonObject.getString("success");
                    }
                    else{
                        success = "error";
                        error = jsonObject.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // On a network failure the dialog stays open, so the user can submit again.
            if (no_connection == true) {
                connection_alert();
            }else if(success.equals("error")){
                Toast.makeText(WebView_Pay_Rewards_Update.this,error,Toast.LENGTH_SHORT).show();
            }else {
                // Only the popup closes here; the payment page result then drives the confirm or
                // cancel step.
                verify_dialog.dismiss();
            }
            pd.dismiss();
        }
    }
}
