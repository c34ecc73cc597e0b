/*
 * Shows a checkout summary for the stored cart and drives three ways to pay for it. onCreate reads
 * the saved login, theme and language settings, styles the screen, wires the listeners and starts
 * getCartItem, which fetches the cart lines and the user's credit, adds up the totals and fills
 * the list through CartListAdapter. The payment icons act only after the terms checkbox has set
 * accept_terms. CheckTimer then asks the server whether checkout must wait, which shows a
 * countdown, or else opens the web payment screen or starts the token flow. In the token flow,
 * GetPayment sends an SMS and VerifyTokenPayment posts the code back; on success it opens order
 * history.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartSummary_Activity extends AppCompatActivity {

    Button btnconfirm, btnVerify;
    ImageView img_creditcard, img_onlinebank, img_token;
    TextView txtTotalExTax, txtTotalShipping, txttotalpayment, txtResend, txttoken,
            txtCountdownError, txttoken_amt, txtTitle, txttotaltoken;
    TextView txtterms_title, txtCountDown, txtCountdownResend, title_countdownerror, txtTotalProduct_title, txtTotalShippingTitle, txtTotal_title, txtpaymentconfirmation, txtReadTOC, txtTerms;
    RecyclerView rv_cart;
    CheckBox cb_terms;
    LinearLayout etverify_layout, CountdownError_SmallLayout;
    RelativeLayout token_verify_layout;
    ScrollView scrollView;
    EditText etverify;
    /**
     * status is the login "status" preference; onResume and onPause compare it with "1" to start
     * and stop agent polling. aKey is appended to every request, and if no key was saved it is
     * concatenated as the text "null".
     */
    String status, aKey;
    /**
     * Created only inside checkingAgentStatus, and only when status is "1"; onPause touches it
     * under the same condition.
     */
    Handler handlerCheckAgent;
    /**
     * Three independent timers: the token transaction timer (fixed eight minutes), the checkout
     * wait countdown (length taken from the server) and the resend cooldown (fixed 60 seconds).
     */
    private CountDownTimer countDownTimerToken, countDownTimer, countDownTimerResend;
    /**
     * Theme colours are hex strings from AppColorTheme and are passed to Color.parseColor, so each
     * key must already hold a valid colour; the literal "null" default would not parse.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color;
    String nav_top_color, logo_color, icon_color, toolbar_color, language;
    int transparent_color;
    Context context_language;
    Resources resources_language;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity_Travel login_page_activity_travel;
    String booking_engine;
    int load_count = 0;
    boolean loadingFinished = true;
    boolean redirect = false;
    WebView myWebView;
    ArrayList<Cart_Model> cart_models = new ArrayList<>();
    /**
     * total_cart_price is set only in getCartItem.onPostExecute, as item total plus shipping.
     * credit is set while the cart is fetched. Both stay 0 until that task finishes, so the token
     * icon reports insufficient credit before the fetch completes.
     */
    double total_cart_price = 0.00, credit=0;
    /**
     * accept_terms mirrors the terms checkbox. timer_error is true while a checkout wait countdown
     * exists: setTimer sets it and that timer's onFinish clears it.
     */
    boolean accept_terms = false, timer_error= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences loginpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        aKey = loginpreferences.getString("aKey", null);

        SharedPreferences colortheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = colortheme.getString("primary", "null");
        secondary_color = colortheme.getString("secondary", "null");
        tertiary_color = colortheme.getString("tertiary", "null");
        button_color = colortheme.getString("button", "null");
        title_color = colortheme.getString("title", "null");
        dashboard_color = colortheme.getString("dashboard", "null");
        nav_top_color = colortheme.getString("nav_top", "null");
        logo_color = colortheme.getString("logo_travel_nav", "null");
        icon_color = colortheme.getString("icon", "null");
        toolbar_color = colortheme.getString("toolbar", "null");
        transparent_color = colortheme.getInt("transparent", 0);

        SharedPreferences language_choice = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_choice.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // All text set below comes from resources_language, the resources of the context returned
        // by LocaleHelper.setLocale. Strings therefore follow the language saved in
        // LanguageChoices (default "en") rather than the device locale.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.cart_confirm_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar takes nav_top_color, and its title is blanked so the layout's own title
        // views are the only ones shown.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // The toggle is synced with the drawer but its hamburger indicator is hidden; the drawer
        // opens from the right through the menuRight option item instead.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

        //for status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The match is exact and case-sensitive: only "#ffffff" gives a black status bar, and
            // any other value, including "#FFFFFF", is used as the status bar colour directly.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(CartSummary_Activity.this, "status");
        Log.d("status", status);

        // ADJUST_PAN shifts the window up when the keyboard opens so the focused field, such as
        // the verification code box, stays visible without resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rv_cart = findViewById(R.id.rv_cart);
        txtTerms = findViewById(R.id.txtTerms);
        txtReadTOC = findViewById(R.id.txtReadTOC);
        cb_terms = findViewById(R.id.cb_terms);
        img_creditcard = findViewById(R.id.img_creditcard);
        img_onlinebank = findViewById(R.id.img_onlinebank);
        img_token = findViewById(R.id.img_token);
        scrollView = findViewById(R.id.scrollView);
        txttoken = findViewById(R.id.txttoken);
        btnconfirm = findViewById(R.id.btnconfirm);
        token_verify_layout = findViewById(R.id.token_verify_layout);
        txttoken_amt = findViewById(R.id.txttoken_amt);
        txttotaltoken = findViewById(R.id.txttotaltoken);
        txtCountDown = findViewById(R.id.txtCountDown);
        etverify_layout = findViewById(R.id.etverify_layout);
        txtResend = findViewById(R.id.txtResend);
        txtCountdownResend = findViewById(R.id.txtCountdownResend);
        CountdownError_SmallLayout = findViewById(R.id.CountdownError_SmallLayout);
        txtCountdownError = findViewById(R.id.txtCountdownError);
        txtTotalExTax = findViewById(R.id.txtTotalExTax);
        txtTotalShipping = findViewById(R.id.txtTotalShipping);
        txttotalpayment = findViewById(R.id.txttotalpayment);
        btnVerify = findViewById(R.id.btnVerify);
        etverify = findViewById(R.id.etverify);
        title_countdownerror = findViewById(R.id.title_countdownerror);

        txtTotalProduct_title = findViewById(R.id.txtTotalProduct_title);
        txtTotalShippingTitle = findViewById(R.id.txtTotalShippingTitle);
        txtTotal_title = findViewById(R.id.txtTotal_title);
        txtterms_title = findViewById(R.id.txtterms_title);
        txtpaymentconfirmation = findViewById(R.id.txtpaymentconfirmation);
        txtTitle = findViewById(R.id.txtTitle);

        // The wait countdown and the token verification block both start hidden. Only CheckTimer
        // and the token flow make them visible.
        CountdownError_SmallLayout.setVisibility(View.GONE);
        token_verify_layout.setVisibility(View.GONE);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the four corners in turn, so every corner gets a
        // 10 px radius. Both buttons get separate drawable instances so their backgrounds can
        // change independently.
        gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable.setColor(Color.parseColor(secondary_color));
        btnVerify.setBackgroundDrawable(gradientDrawable);
        btnVerify.setTextColor(Color.parseColor(button_color));

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable2.setColor(Color.parseColor(secondary_color));
        btnconfirm.setBackgroundDrawable(gradientDrawable2);
        btnconfirm.setTextColor(Color.parseColor(button_color));

        title_countdownerror.setText(resources_language.getString(R.string.cart_countdownerrormessage));
        txtTotalProduct_title.setText(resources_language.getString(R.string.cart_txtTotalProduct));
        txtTotalShippingTitle.setText(resources_language.getString(R.string.cart_txtShipping));
        txtTotal_title.setText(resources_language.getString(R.string.cart_txtTotal));

        //terms and condition
        txtterms_title.setText(resources_language.getString(R.string.terms_title));
        txtTerms.setText(resources_language.getString(R.string.terms_message));
        txtReadTOC.setText(resources_language.getString(R.string.terms_read));

        txtpaymentconfirmation.setText(resources_language.getString(R.string.cart_tokenconfirmation));
        btnconfirm.setText(resources_language.getString(R.string.cart_paynow));
        btnVerify.setText(resources_language.getString(R.string.cart_verify));
        txtResend.setText(resources_language.getString(R.string.cart_resend));

        // The cart fetch starts before any listener is attached and runs in the background. Totals
        // and credit, which the token listener checks, are filled only when its onPostExecute runs
        // on the main thread.
        new getCartItem().execute();//get and display item from cart

        //read terms of condition
        txtReadTOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CartSummary_Activity.this, Product_TOC_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("choice_toc", "3");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //listener for checkbox
        cb_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //checkBox checked
                if (b) {
                    accept_terms = true;
                } else {
                    accept_terms = false;
                }
            }
        });

        //text listener for terms
        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the terms text toggles the checkbox. setChecked fires the change
                // listener above, so accept_terms is written twice with the same value, which
                // keeps the field and the box in step.
                if (cb_terms.isChecked()) {
                    System.out.println("bbb");
                    accept_terms = false;
                    cb_terms.setChecked(false);
                } else {
                    System.out.println("ccc");
                    accept_terms = true;
                    cb_terms.setChecked(true);
                }
            }
        });

        //credit card icon
        img_creditcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the terms accepted, CheckTimer("credit_card") decides from the server reply
                // whether to open WebView_Payment_Cart or show a wait countdown. Without them,
                // only the terms alert appears.
                if (accept_terms) {
                    new CheckTimer("credit_card").execute();
                } else {
                    alertDialog(resources_language.getString(R.string.terms_alert));
                }

                // In both branches, choosing card or bank hides every token widget and shows the
                // pay-now button again. This resets any token verification block that was open
                // from an earlier token choice.
                btnconfirm.setVisibility(View.VISIBLE);
                token_verify_layout.setVisibility(View.GONE);
                txtCountDown.setVisibility(View.GONE);
                etverify_layout.setVisibility(View.GONE);
                txtCountdownResend.setVisibility(View.GONE);
            }
        });

        //online bank
        img_onlinebank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accept_terms) {
                    new CheckTimer("online_bank").execute();
                } else {
                    alertDialog(resources_language.getString(R.string.terms_alert));
                }

                // Same reset as for the card icon, so switching from token to online bank leaves
                // no code field or countdown on screen.
                btnconfirm.setVisibility(View.VISIBLE);
                token_verify_layout.setVisibility(View.GONE);
                txtCountDown.setVisibility(View.GONE);
                etverify_layout.setVisibility(View.GONE);
                txtCountdownResend.setVisibility(View.GONE);
            }
        });

        // Initial state, matching the reset done by the card and bank listeners: pay-now visible,
        // token verification widgets hidden.
        btnconfirm.setVisibility(View.VISIBLE);
        token_verify_layout.setVisibility(View.GONE);
        txtCountDown.setVisibility(View.GONE);
        etverify_layout.setVisibility(View.GONE);
        txtCountdownResend.setVisibility(View.GONE);

        //token
        img_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accept_terms) {
                    // Token payment needs non-zero credit that is at least the cart total. For
                    // example, credit 50.00 with total 49.90 passes and credit 49.00 fails with
                    // the toast. Credit 0 always fails, even when the total is also 0.
                    if (credit != 0 && !(credit < total_cart_price)) {
                        SharedPreferences loginpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        loginpreferences.getString("firsttime", null);
                        // The phone number comes from LoginPreferences. The value "0" opens the
                        // phone alert, whose confirm button leads to Pay_With_Rewards_PhoneChange; any
                        // other value reveals the token section.
                        String telno = loginpreferences.getString("telno", null);

                        if (telno.equals("0")) {
                            alertDialogPhone(resources_language.getString(R.string.cart_phonealert));
                        } else {
                            // Only the token section and the pay-now button appear here. The code
                            // field, countdown and resend text stay hidden until the user confirms
                            // in alertDialog_Token.
                            token_verify_layout.setVisibility(View.VISIBLE);
                            btnconfirm.setVisibility(View.VISIBLE);
                            txtCountDown.setVisibility(View.GONE);
                            etverify_layout.setVisibility(View.GONE);
                            txtCountdownResend.setVisibility(View.GONE);

                            // scroll to the bottom of the scroll view
                            int scrolltoposition = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom();
                            int scrollY = scrollView.getScrollY(); //For ScrollView
                            int scrollViewHeight = scrollView.getHeight();
                            final int diff = (scrolltoposition - (scrollY + scrollViewHeight));

                            scrollView.smoothScrollBy(0, diff);
                        }
                    } else {
                        Toast.makeText(CartSummary_Activity.this, "Insufficient Credit", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    alertDialog(resources_language.getString(R.string.terms_alert));
                }
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code is ignored without any message. Any non-empty text is sent to
                // VerifyTokenPayment unchanged, with no length or digit check.
                String vcode = etverify.getText().toString();

                if (!vcode.equals("")) {
                    new VerifyTokenPayment(vcode).execute();
                }

            }
        });

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pay-now is hidden while the confirmation dialog is open. Cancel in
                // alertDialog_Token shows it again; confirm leaves it hidden and starts the token
                // flow.
                btnconfirm.setVisibility(View.GONE);
                alertDialog_Token();
            }
        });

        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link swaps for a 60-second countdown that brings it back in onFinish.
                // setTimerResend ignores its arguments. GetPayment(1) calls the SMS endpoint with
                // resend=1, while the first send from CheckTimer uses 0.
                txtResend.setVisibility(View.GONE);
                txtCountdownResend.setVisibility(View.VISIBLE);
                setTimerResend(60, "resend");
                new GetPayment(1).execute();// send sms
            }
        });
    }

    /**
     * Posts the entered code, cart total and cart id as a form body and reads "cartid" and "error"
     * from the JSON reply. onPostExecute shows a toast for a wrong code. Any other reply saves the
     * new cart id, resets the cached dashboard profile, opens order history and closes this
     * screen.
     */
    public class VerifyTokenPayment extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String error, vcode, amount, cartid_new;

        public VerifyTokenPayment(String vcode) {
            this.vcode = vcode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(CartSummary_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences getpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String cart_id = getpreferences.getString("cartid", null);

            String data_url = null;
            // The body is built by plain concatenation in key=value&key=value form. The amount is
            // total_cart_price in Double.toString form, so a total of 49.90 is sent as "49.9".
            data_url = "vcode=" + vcode + "&aKey=" + aKey + "&amount=" + total_cart_price + "&cartid=" + cart_id;

            int data_url_length = data_url.getBytes(Charset.forName("UTF-8")).length;

            HttpsURLConnection con = null;
            try {
                URL url = new URL("https://shop.example/payment/token/validationios.php?");

                con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(data_url_length));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(data_url);
                wr.flush();
                wr.close();

                // getResponseCode blocks until the server answers. For an HTTP error status,
                // getInputStream throws an IOException that the outer catch handles, and no JSON
                // is parsed.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine drops the line breaks, so a reply split over several lines is joined
                // into one string before JSON parsing.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                in.close();

                System.out.println("Result : " + response.toString());

                final String strResponse = response.toString();

                try {
                    JSONObject jobj = new JSONObject(strResponse.toString());
                    // cartid is read before error. If the reply has no "cartid" key, getString
                    // throws JSONException and error is never assigned from this reply.
                    cartid_new = jobj.getString("cartid");
                    error = jobj.getString("error");
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Only the exact text "Wrong Verification Code" counts as a rejection. Every other
            // error value takes the success path below. A reply that fails to arrive or to parse
            // leaves error null, which is reported as a failed verification.
            if (error == null) {
                Toast.makeText(CartSummary_Activity.this, "Verification failed, please try again", Toast.LENGTH_SHORT).show();
            } else if (error.equals("Wrong Verification Code")) {
                Toast.makeText(CartSummary_Activity.this, "Wrong Verification Code", Toast.LENGTH_SHORT).show();
            } else {

                SharedPreferences getpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = getpreferences.edit();
                // The server's returned cart id replaces the stored one, so the next cart fetch,
                // SMS request or checkout check uses the new cart.
                editor.putString("cartid", cartid_new);
                editor.commit();

                Intent intent = new Intent(CartSummary_Activity.this, Order_History_Main.class);
                startActivity(intent);

                //for order history display
                SharedPreferences preferences_userprofile = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferences_userprofile.edit();
                editor2.putString("dashboarduserprofilejson", "");
                editor2.putString("saved_akey", aKey);
                editor2.putString("datesave", "");
                editor2.apply();

                // Closing the summary after starting order history means Back from there does not
                // return to the paid cart.
                CartSummary_Activity.this.finish();
            }
        }
    }

    /**
     * Calls the SMS endpoint with aKey, the stored cart id and the resend flag. The reply is read
     * and discarded, and onPostExecute does nothing, so the screen gives no sign of whether the
     * SMS went out.
     */
    public class GetPayment extends AsyncTask<String, String, String> {

        int resend;

        public GetPayment(int resend) {
            this.resend = resend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences getpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String skey = getpreferences.getString("cartid", null);

            // The query is concatenated from its parts. resend is 0 for the first send from
            // CheckTimer("token") and 1 from the resend link.
            StringBuilder url = new StringBuilder("https://shop.example/ios/creditpay_sms.php?aKey=" + aKey + "&cartid=" + skey + "&resend=" + resend);
            HttpURLConnection con = null;
            try {
                URL obj = new URL(url.toString());
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + obj.getHost() + obj.getPath());
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Asks the checkout endpoint whether payment may go ahead and reads "error" and "second".
     * "please wait" hides the payment controls and starts a countdown of that many seconds. "none"
     * routes by called_from. Any other error value changes nothing on screen.
     */
    public class CheckTimer extends AsyncTask<String, String, String> {

        int second;
        /**
         * called_from is "token", "credit_card" or "online_bank", as passed by the listeners and
         * alertDialog_Token, and is matched in onPostExecute.
         */
        String error, called_from;

        public CheckTimer(String called_from) {
            this.called_from = called_from;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences getpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String skey = getpreferences.getString("cartid", null);

            StringBuilder url = new StringBuilder("https://shop.example/ios/checkout_ios.php?aKey=" + aKey + "&cartid=" + skey);

            HttpURLConnection con = null;
            try {
                URL obj = new URL(url.toString());
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + obj.getHost() + obj.getPath());
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                final String strResponse = response.toString();

                try {
                    JSONObject jobj = new JSONObject(strResponse.toString());
                    error = jobj.getString("error");
                    // second is the remaining wait in whole seconds; setTimer multiplies it by
                    // 1000 to get milliseconds for CountDownTimer.
                    second = jobj.getInt("second");
                    System.out.println("CheckTimer " + jobj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Example: {"error":"please wait","second":95} hides the token block and pay-now,
            // shows CountdownError_SmallLayout, and starts the countdown at "01 minutes 35
            // seconds".
            if ("please wait".equals(error)) {
                token_verify_layout.setVisibility(View.GONE);
                btnconfirm.setVisibility(View.GONE);

                System.out.println(" here the seconds " + second);

                CountdownError_SmallLayout.setVisibility(View.VISIBLE);//show countdown

                // A countdown left over from an earlier check is cancelled before a new one
                // starts, so two timers never write to txtCountdownError at once. The inner test
                // repeats the outer one.
                if (timer_error == true){
                    if (timer_error) {
                        countDownTimer.cancel();//cancel if show countdown
                    }
                }

                setTimer(second, "countdown_error");
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            } else if ("none".equals(error)) {
                // In the token path the widgets are already visible from alertDialog_Token. Here
                // the first SMS goes out with resend=0 and the eight-minute transaction timer
                // starts; setTimerToken ignores both arguments.
                if (called_from.equals("token")) {
                    new GetPayment(0).execute();// send sms
                    setTimerToken(480, "countdown_transaction");//8 mins
                } else if (called_from.equals("credit_card")) {
                    Intent intent = new Intent(CartSummary_Activity.this, WebView_Payment_Cart.class);
                    startActivity(intent);

                } else if (called_from.equals("online_bank")) {
                    Intent intent = new Intent(CartSummary_Activity.this, WebView_Payment_Cart.class);
                    startActivity(intent);

                }
            }
        }
    }

    /**
     * Fetches the payment JSON for the stored cart. It holds a "pay" array of line items and a
     * "user" array carrying credit. Totals are added up in the background and shown, with the item
     * list, in onPostExecute.
     */
    public class getCartItem extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        /**
         * These accumulators start at zero for each task instance. cart_models is an activity
         * field and is cleared before it is refilled, so a repeat fetch does not duplicate rows.
         */
        double total_item_price = 0.00, total_tax_price = 0.00, total_shipping_price=0.00;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = CartSummary_Activity.createProgressDialog(CartSummary_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... string) {
            SharedPreferences preferences_login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String cart_id = preferences_login.getString("cartid", null);

            StringBuilder url = new StringBuilder("https://shop.example/ios/payment-mjson.php?aKey=" + aKey + "&cid=" + cart_id + "");
            HttpURLConnection con = null;
            try {
                URL obj = new URL(url.toString());
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + obj.getHost() + obj.getPath());
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                final String strResponse = response.toString();

                try {
                    JSONObject jobj = new JSONObject(strResponse.toString());
                    JSONArray jsonArray = jobj.getJSONArray("pay");
                    JSONArray jsonArray2 = jobj.getJSONArray("user");

                    //calculate total product amount, tax amount and shipping amount
                    cart_models.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject innerobj = jsonArray.getJSONObject(i);
                        Cart_Model cart_model = new Cart_Model();

                        String name = innerobj.getString("name");
                        String id = innerobj.getString("id_product");
                        // getDouble needs price_no_dis to be numeric or a numeric string; the
                        // other prices are read as strings and cleaned up below.
                        double price_no_discount = innerobj.getDouble("price_no_dis"); // original price before discount

                        String after_discount = innerobj.getString("product_dis_price");//price after discount
                        // Thousands separators are removed before parsing, for example "1,299.00"
                        // becomes "1299.00" and then 1299.0.
                        after_discount = after_discount.replace(",", "");

                        String image_path = innerobj.getString("img_path");
                        // The image file name is appended straight to the path: "l.jpg" when the
                        // path contains "storage", otherwise "large_default.jpg".
                        if (image_path.contains("storage")) {
                            image_path = image_path + "l.jpg";
                        } else {
                            image_path = image_path + "large_default.jpg";
                        }

                        String tax = innerobj.getString("taxamt");
                        String ship_price = innerobj.getString("ship_price");
                        String quantity = innerobj.getString("cart_quantity");

                        String address_delivery = innerobj.getString("address_delivery");
                        String address_confirmOrder = innerobj.getString("address_confirmOrder");

                        int status_merchant = innerobj.getInt("merchant");
                        String merchant_name = innerobj.getString("merchant_name");
                        String merchant_city = innerobj.getString("merchant_city");

                        String product_type = "";
                        String date_book = "";
                        // product_type and date_check_in are read only when product_type is
                        // present. Otherwise both stay "", which the adapter treats as a
                        // non-travel item with no booking date.
                        if (innerobj.has("product_type")) {
                            product_type = innerobj.getString("product_type");
                            date_book = innerobj.getString("date_check_in");
                        }

                        double discount_amt = 0.00;
                        // "none", "null" or "" leave discount_amt at 0.00; any other value is
                        // parsed as the discounted unit price. The single | evaluates both sides
                        // but gives the same result for booleans.
                        if ((after_discount.equals("none")) || (after_discount.equals("null")) | (after_discount.equals(""))) {

                        } else {
                            discount_amt = Double.valueOf(after_discount.trim());
                        }

                        // Saving per unit is the original price minus the discounted price, for
                        // example 120.00 − 99.00 = 21.00.
                        double save = price_no_discount - discount_amt;

                        double double_total_tax = 0.00;

                        // The same placeholder values as for the discount mean no tax amount,
                        // leaving double_total_tax at 0.
                        if ((tax.equals("none")) || (tax.equals("null")) || (tax.equals(""))) {

                        } else {
                            double_total_tax = Double.valueOf(tax.trim());
                        }

                        double double_ship_price = 0;
                        // Shipping uses the same placeholder rule; a missing price counts as 0,
                        // which the adapter later shows as free shipping for shipped items.
                        if ((ship_price.equals("none")) || (ship_price.equals("null")) || (ship_price.equals(""))) {

                        } else {
                            double_ship_price = Double.valueOf(ship_price.trim());
                        }

                        int total_quantity = Integer.parseInt(quantity);

                        double total_item_tax = 0.00;

                        // With taxamt 0, the line tax stays 0. Otherwise taxamt is treated as a
                        // line amount that includes the goods, and the goods part is subtracted to
                        // leave the tax. Example: taxamt 212.00, quantity 2, unit 100.00 gives
                        // item tax 212 − 200 = 12.00.
                        if (double_total_tax == 0) {

                        } else {
                            double_total_tax = double_total_tax - (total_quantity * discount_amt);
                            total_item_tax = double_total_tax;
                        }

                        // A taxed line therefore adds exactly its taxamt to total_item_price (2 ×
                        // 100 + 12 = 212), and an untaxed line adds quantity × unit price.
                        // Shipping is added once per line, not multiplied by quantity.
                        total_item_price = total_item_price + (total_quantity * discount_amt + total_item_tax);
                        total_shipping_price += double_ship_price;

                        cart_model.setName(name);
                        cart_model.setId_product(id);
                        cart_model.setOriginal_price(price_no_discount);
                        cart_model.setAfter_discount(discount_amt);
                        cart_model.setSave(save);
                        cart_model.setImg_path(image_path);
                        cart_model.setTotaltax(total_item_tax);
                        cart_model.setShip_price(double_ship_price);
                        cart_model.setCart_quantity(Integer.valueOf(total_quantity));
                        cart_model.setAddress_confirmOrder(address_confirmOrder);
                        cart_model.setAddress_delivery(address_delivery);
                        cart_model.setMerchant(status_merchant);
                        cart_model.setMerchant_name(merchant_name);
                        cart_model.setMerchant_city(merchant_city);
                        cart_model.setProduct_type(product_type);
                        cart_model.setDate_check_in(date_book);

                        cart_models.add(cart_model);

                    }

                    // Every "user" entry overwrites credit, so with several entries the last one
                    // wins. The raw string, including placeholders such as "none", is also saved
                    // in TokenCredit.
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        JSONObject innerobj = jsonArray2.getJSONObject(j);
                        String get_credit = innerobj.getString("credit");
                        if (get_credit.equals("none") || get_credit.equals("null") || get_credit.equals("")) {
                            credit = 0.00;
                        } else {
                            credit = Double.valueOf(get_credit.trim());
                        }

                        SharedPreferences sharedPreferences = getSharedPreferences("TokenCredit", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("credit", get_credit);
                        // commit writes synchronously; it runs on the background thread here, so
                        // the main thread is not blocked.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            // Cart total is items plus shipping, for example 212.00 + 8.50 = 220.50. "%,.2f" uses
            // the default locale and groups thousands, so 1234.5 is shown as "1,234.50".
            total_cart_price = total_item_price + total_shipping_price;

            txttotaltoken.setText(String.format("%,.2f", total_cart_price));
            txttotalpayment.setText(String.format("%,.2f", total_cart_price));

            txtTotalExTax.setText(String.format("%,.2f", total_item_price));
            txtTotalShipping.setText(String.format("%,.2f", total_shipping_price));
            // Available credit is shown with the same two-decimal format as the totals, after the
            // localised label.
            txttoken.setText(resources_language.getString(R.string.cart_token_available) + " " + String.format("%,.2f", credit));
            txttoken.setTextColor(Color.parseColor("#0269a3"));

            txtTitle.setText(resources_language.getString(R.string.cart_tokentitle));
            txttoken_amt.setText(resources_language.getString(R.string.cart_tokenamountmsg) + " " + String.format("%,.2f", credit) + " " + resources_language.getString(R.string.cart_tokenamountmsg2));

            // A new adapter is built on each run around the shared cart_models list, and the
            // vertical layout manager is attached at the same time.
            final ArrayList<Cart_Model> cart_models_list = cart_models;
            CartListAdapter cartListAdapter = new CartListAdapter(CartSummary_Activity.this, cart_models_list);
            cartListAdapter.notifyDataSetChanged();
            rv_cart.setAdapter(cartListAdapter);
            rv_cart.setLayoutManager(new LinearLayoutManager(CartSummary_Activity.this));
        }
    }

    /**
     * Binds each Cart_Model to a cardview_cart_confirm row: the image, quantity × unit price, the
     * line price including tax, a shipping or collection label, and the booking date for travel
     * packages.
     */
    public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.CartDialogHolder> {
        Context c;
        ArrayList<Cart_Model> cart_models;

        public CartListAdapter(Context c, ArrayList<Cart_Model> cart_models) {
            this.c = c;
            this.cart_models = cart_models;
        }

        @Override
        public CartListAdapter.CartDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_cart_confirm, parent, false);
            CartDialogHolder holder = new CartDialogHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final CartListAdapter.CartDialogHolder holder, final int position) {
            final Cart_Model cart_model = cart_models.get(position);

            // Picasso shows the progress animation while loading and the placeholder image on
            // failure. fit() waits until the ImageView has been measured before resizing the image
            // into it.
            Picasso.with(c)
                    .load(cart_model.getImg_path())
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.item_thumbnail);

            if (cart_model.getTotaltax() == 0) {
                holder.txtquantity.setText(cart_model.getCart_quantity() + " x " + String.format("%,.2f", cart_model.getAfter_discount()));
            } else {
                holder.txtquantity.setText(cart_model.getCart_quantity() + " x " + String.format("%,.2f", cart_model.getAfter_discount()));
            }

            holder.txtName.setText(cart_model.getName());

            if (cart_model.getTotaltax() == 0) {
                // Line price mirrors getCartItem: quantity × unit price, plus totaltax when it is
                // non-zero. For example 2 × 100.00 + 12.00 shows "212.00".
                holder.txtPrice.setText(String.format("%,.2f", cart_model.getAfter_discount() * cart_model.getCart_quantity()));
            } else {
                holder.txtPrice.setText(String.format("%,.2f", cart_model.getAfter_discount() * cart_model.getCart_quantity() + cart_model.getTotaltax()));
            }

            //display shipping fee
            if (cart_model.getMerchant() == 0){
                // The comparison boxes 0.00 to a Double, so only an exact 0.0 shipping price shows
                // the free-shipping text; for example 0.01 shows "Shipping : 0.01".
                if (cart_model.getShip_price().equals(0.00)){
                    holder.txtShippingFee.setText(resources_language.getString(R.string.free_shipping));
                } else {
                    holder.txtShippingFee.setText(resources_language.getString(R.string.shipping) + " : " + String.format("%,.2f", cart_model.getShip_price()));
                }
            } else{
                if (cart_model.getProduct_type().equals("travel_package")){
                    holder.txtShippingFee.setText(resources_language.getString(R.string.self_redeem));
                } else {
                    holder.txtShippingFee.setText(resources_language.getString(R.string.self_collect));
                }
            }

            //display booking date
            if (cart_model.getProduct_type().equals("travel_package")){
                holder.date_booking_layout.setVisibility(View.VISIBLE);
                holder.txtDate.setText(resources_language.getString(R.string.book_date) + " : " + cart_model.getDate_check_in());
            } else{
                holder.date_booking_layout.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return cart_models.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so onBindViewHolder can set
         * them without searching the layout again.
         */
        class CartDialogHolder extends RecyclerView.ViewHolder {
            TextView txtSave;
            TextView txtName;
            TextView txtPrice;
            TextView txtShippingFee;
            TextView txtquantity, txtDate;
            ImageView item_thumbnail;
            RelativeLayout date_booking_layout;

            public CartDialogHolder(View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtName);
                item_thumbnail = itemView.findViewById(R.id.item_thumbnail);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtShippingFee = itemView.findViewById(R.id.txtShippingFee);
                txtquantity = itemView.findViewById(R.id.txtquantity);
                date_booking_layout = itemView.findViewById(R.id.date_booking_layout);
                txtDate = itemView.findViewById(R.id.txtDate);

            }
        }

        private void openDetailActivity(String image_path) {

        }

    }

    /**
     * Both arguments are ignored; the token timer always runs for eight minutes.
     */
    private void setTimerToken(int i, String type) {
        startTimerToken();
    }

    private void startTimerToken() {//client
        if (countDownTimerToken != null) {
            countDownTimerToken.cancel();
        }
        // 8 × 60 × 1000 = 480000 ms. Ticking every 500 ms lets the seconds text change close to
        // each whole second.
        countDownTimerToken = new CountDownTimer(8 * 60 * 1000, 500) {

            public void onTick(long millisUntilFinished) {
                // Example: 299500 ms left gives 299 seconds, shown as "04 minutes 59 seconds".
                long seconds = millisUntilFinished / 1000;
                txtCountDown.setText(String.format("%02d", seconds / 60) + " minutes " + String.format("%02d", seconds % 60) + " seconds");
            }

            // When the transaction window ends, the whole token section is hidden; pay-now keeps
            // whatever visibility it had.
            public void onFinish() {
                token_verify_layout.setVisibility(View.GONE);
                txtCountDown.setVisibility(View.GONE);
                etverify_layout.setVisibility(View.GONE);
                txtCountdownResend.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Seconds become milliseconds, for example 95 becomes 95000. timer_error is set after the
     * timer starts so the next CheckTimer knows there is a countdown to cancel.
     */
    private void setTimer(int i, String type) {
        startTimer(type, (i * 1000));
        timer_error = true;
    }

    private void startTimer(final String type, long countTime) {//client
        countDownTimer = new CountDownTimer(countTime, 500) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                txtCountdownError.setText(String.format("%02d", seconds / 60) + " minutes " + String.format("%02d", seconds % 60) + " seconds");
            }

            // Hides the wait message and clears timer_error, so a later CheckTimer does not cancel
            // a finished timer.
            public void onFinish() {
                CountdownError_SmallLayout.setVisibility(View.GONE);
                timer_error = false;
            }
        }.start();
    }

    /**
     * Both arguments are ignored; the resend cooldown is always 60 seconds.
     */
    private void setTimerResend(int i, String type) {
        startTimerResend();
    }

    private void startTimerResend() {//client
        countDownTimerResend = new CountDownTimer(60 * 1000, 500) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                // Example: 42000 ms left gives "Resend code in 00:42". This label is fixed English
                // text, unlike the translated strings elsewhere.
                txtCountdownResend.setText("Resend code in " + String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60));
            }

            // Brings back the resend link. It also clears txtCountDown, the token countdown label,
            // which the token timer's next tick fills again if that timer is still running.
            public void onFinish() {
                txtCountdownResend.setVisibility(View.GONE);
                txtResend.setVisibility(View.VISIBLE);
                txtCountDown.setText("");
            }
        }.start();
    }

    /**
     * Shows a one-button message dialog docked at the bottom and stretched to full width. Its
     * title strip uses toolbar_color and the cancel button is hidden.
     */
    private void alertDialog(String message) {
        LayoutInflater layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.popup_verify_alert, null);
        final RelativeLayout title_layout = view.findViewById(R.id.title_layout);
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gradientDrawable.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable);

        TextView txtMessage = view.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        final Button btnconfirm = view.findViewById(R.id.btnConfirm);
        final Button btncancel = view.findViewById(R.id.btnCancel);
        btncancel.setVisibility(View.GONE);

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        gradientDrawable2.setColor(Color.parseColor(secondary_color));
        btnconfirm.setBackgroundDrawable(gradientDrawable2);
        btncancel.setBackgroundDrawable(gradientDrawable2);
        btnconfirm.setTextColor(Color.parseColor(button_color));
        btncancel.setTextColor(Color.parseColor(button_color));

        // A view inflated with a null root has no parent. The check makes sure setContentView
        // never receives a view still attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        final Dialog alert_dialog = new Dialog(this);
        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(view);
        alert_dialog.setCancelable(true);

        // Copying the current attributes and changing only width keeps the dialog's other window
        // settings. Gravity then pins it to the bottom edge.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(alert_dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        alert_dialog.getWindow().setAttributes(wmlp);
        alert_dialog.getWindow().setGravity(Gravity.BOTTOM);

        alert_dialog.show();
        // Cancelable is turned off after show, so Back and outside taps do not close the dialog;
        // only its button does.
        alert_dialog.setCancelable(false);

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
            }
        });
    }

    /**
     * Asks the user to confirm token payment. Confirm reveals the token section, countdown and
     * code field and then runs CheckTimer("token"). Cancel just shows the activity's pay-now
     * button again.
     */
    private void alertDialog_Token() {

        LayoutInflater layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.popup_verify_alert, null);

        TextView txtMessage = view.findViewById(R.id.txtMessage);
        txtMessage.setText(resources_language.getString(R.string.cart_tokenalert));

        // These local buttons shadow the activity's btnconfirm field. The cancel handler reaches
        // the activity button through CartSummary_Activity.this.
        final Button btnconfirm = view.findViewById(R.id.btnConfirm);
        final Button btncancel = view.findViewById(R.id.btnCancel);
        RelativeLayout title_layout = view.findViewById(R.id.title_layout);
        GradientDrawable gradientDrawable2_title = new GradientDrawable();
        gradientDrawable2_title.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2_title.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gradientDrawable2_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable2_title);

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        gradientDrawable2.setColor(Color.parseColor(secondary_color));
        btnconfirm.setBackgroundDrawable(gradientDrawable2);
        btncancel.setBackgroundDrawable(gradientDrawable2);
        btnconfirm.setTextColor(Color.parseColor(button_color));
        btncancel.setTextColor(Color.parseColor(button_color));

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        final Dialog alert_token_dialog = new Dialog(this);
        alert_token_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_token_dialog.setContentView(view);
        alert_token_dialog.setCancelable(true);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(alert_token_dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        alert_token_dialog.getWindow().setAttributes(wmlp);
        alert_token_dialog.getWindow().setGravity(Gravity.BOTTOM);

        alert_token_dialog.show();
        alert_token_dialog.setCancelable(false);

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_token_dialog.dismiss();

                token_verify_layout.setVisibility(View.VISIBLE);
                txtCountDown.setVisibility(View.VISIBLE);
                etverify_layout.setVisibility(View.VISIBLE);

                // The token widgets become visible before the server check. If CheckTimer gets
                // "please wait", it hides token_verify_layout again and shows the wait countdown
                // instead.
                new CheckTimer("token").execute();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_token_dialog.dismiss();

                CartSummary_Activity.this.btnconfirm.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same bottom dialog style with one button. Confirm opens Pay_With_Rewards_PhoneChange and leaves
     * this activity on the back stack, so the user comes back to the summary afterwards.
     */
    private void alertDialogPhone(String message) {
        LayoutInflater layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.popup_verify_alert, null);

        TextView txtMessage = view.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        final Button btnconfirm = view.findViewById(R.id.btnConfirm);
        final Button btncancel = view.findViewById(R.id.btnCancel);
        btncancel.setVisibility(View.GONE);

        RelativeLayout title_layout = view.findViewById(R.id.title_layout);
        GradientDrawable gradientDrawable2_title = new GradientDrawable();
        gradientDrawable2_title.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2_title.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gradientDrawable2_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable2_title);

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        gradientDrawable2.setColor(Color.parseColor(secondary_color));
        btnconfirm.setBackgroundDrawable(gradientDrawable2);
        btncancel.setBackgroundDrawable(gradientDrawable2);
        btnconfirm.setTextColor(Color.parseColor(button_color));
        btncancel.setTextColor(Color.parseColor(button_color));

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        final Dialog alert_dialog = new Dialog(this);
        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(view);
        alert_dialog.setCancelable(true);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(alert_dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        alert_dialog.getWindow().setAttributes(wmlp);
        alert_dialog.getWindow().setGravity(Gravity.BOTTOM);

        alert_dialog.show();
        alert_dialog.setCancelable(false);

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                Intent intent = new Intent(CartSummary_Activity.this, Pay_With_Rewards_PhoneChange.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The dialog is shown before setContentView so the custom progressdialog layout on a
     * transparent background replaces the default progress content. A BadTokenException, raised
     * when the window cannot be attached, is swallowed and the dialog is still configured and
     * returned. Callers call show() again afterwards.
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
    public boolean onCreateOptionsMenu(Menu menu) { // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // menuRight opens the right-hand drawer when it is closed and closes it when it is open;
        // other items go to the default handling.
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

        // The language is re-read on every resume so strings fetched later follow a language
        // chosen on another screen. Text already set in onCreate keeps its earlier language.
        SharedPreferences language_choice = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_choice.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // Polling starts only for status "1" and is stopped in onPause under the same test, so it
        // runs only while the screen is in the foreground.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt on every resume with the current status, so they reflect a
        // login change made on another screen.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(CartSummary_Activity.this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimerToken != null) {
            countDownTimerToken.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countDownTimerResend != null) {
            countDownTimerResend.cancel();
        }
    }

    /**
     * Reads status again into a local that shadows the field, and when it is "1" schedules a
     * runnable five seconds later. Each run checks the saved "agent" value, calls
     * AgentCheckingClass when it is neither "" nor "null", and posts itself again.
     */
    private void checkingAgentStatus() {
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status = login_page_activity_travel.getPreferences(CartSummary_Activity.this, "status");
        Log.d("status", status);

        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        //check sharedpreferences for agent
                        SharedPreferences loginpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = loginpreferences.getString("agent", "");
                        if (agent.equals("") || agent.equals("null")) {

                        } else {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(CartSummary_Activity.this);
                        }
                    }
                    // The runnable posts itself again, so the check repeats every five seconds
                    // until the handler's pending messages are removed in onPause.
                    handlerCheckAgent.postDelayed(this, 5 * 1000); //check every 5 seconds
                }

            };

            handlerCheckAgent.postDelayed(runnable, 5 * 1000); //start it for the first time after 5 seconds
        }
    }

    /**
     * Builds a standard AlertDialog with fixed English text about needing mobile data or Wifi; its
     * OK button only cancels the dialog.
     */
    public void connection_alert() {
        AlertDialog.Builder connection_alert_dialog = new AlertDialog.Builder(this);
        connection_alert_dialog.setTitle("No Internet Connection");
        connection_alert_dialog
                .setMessage("You need to have mobile data or Wifi to access this");

        connection_alert_dialog.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = connection_alert_dialog.create();
        alertDialog.show();
    }

    /**
     * Holds one cart line. getCartItem sets the name, id, prices, tax, shipping, quantity,
     * addresses, merchant and booking fields, and CartListAdapter reads them; the other fields
     * keep their defaults.
     */
    public class Cart_Model {
        String name, id_image, img_path, id_image_path, attribute_value, child;
        /**
         * These boxed Doubles are null until set. The adapter reads after_discount, totaltax and
         * ship_price, which getCartItem sets for every line.
         */
        Double original_price, after_discount, save, dis_amount, totaltax, ship_price;
        String discount_amt, reduc_type, expiry, id_zone, desc_short, desc, city, address, id_product;
        Integer nobought, is_virtual, is_refund, limit_area, new_product, allow_self_collect;
        String address_delivery, address_confirmOrder;
        Integer cart_quantity;
        /**
         * merchant is a primitive int, so an unset value reads as 0, which the adapter treats as
         * the shipping-label case.
         */
        int taxamt, freebies, merchant;
        String merchant_name, merchant_city, product_type, date_check_in;

        public Cart_Model() {

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId_image() {
            return id_image;
        }

        public void setId_image(String id_image) {
            this.id_image = id_image;
        }

        public String getImg_path() {
            return img_path;
        }

        public void setImg_path(String img_path) {
            this.img_path = img_path;
        }

        public String getId_image_path() {
            return id_image_path;
        }

        public void setId_image_path(String id_image_path) {
            this.id_image_path = id_image_path;
        }

        public Double getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(Double original_price) {
            this.original_price = original_price;
        }

        public Double getAfter_discount() {
            return after_discount;
        }

        public void setAfter_discount(Double after_discount) {
            this.after_discount = after_discount;
        }

        public Double getDis_amount() {
            return dis_amount;
        }

        public void setDis_amount(Double dis_amount) {
            this.dis_amount = dis_amount;
        }

        public Double getSave() {
            return save;
        }

        public void setSave(Double save) {
            this.save = save;
        }

        public String getDesc_short() {
            return desc_short;
        }

        public void setDesc_short(String desc_short) {
            this.desc_short = desc_short;
        }

        public Integer getNobought() {
            return nobought;
        }

        public void setNobought(Integer nobought) {
            this.nobought = nobought;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public Integer getAllow_self_collect() {
            return allow_self_collect;
        }

        public void setAllow_self_collect(Integer allow_self_collect) {
            this.allow_self_collect = allow_self_collect;
        }

        public String getId_product() {
            return id_product;
        }

        public void setId_product(String id_product) {
            this.id_product = id_product;
        }

        public Integer getNew_product() {
            return new_product;
        }

        public void setNew_product(Integer new_product) {
            this.new_product = new_product;
        }

        public Double getTotaltax() {
            return totaltax;
        }

        public void setTotaltax(Double totaltax) {
            this.totaltax = totaltax;
        }

        public Double getShip_price() {
            return ship_price;
        }

        public void setShip_price(Double ship_price) {
            this.ship_price = ship_price;
        }

        public Integer getCart_quantity() {
            return cart_quantity;
        }

        public void setCart_quantity(Integer cart_quantity) {
            this.cart_quantity = cart_quantity;
        }

        public Integer getIs_virtual() {
            return is_virtual;
        }

        public void setIs_virtual(Integer is_virtual) {
            this.is_virtual = is_virtual;
        }

        public Integer getIs_refund() {
            return is_refund;
        }

        public void setIs_refund(Integer is_refund) {
            this.is_refund = is_refund;
        }

        public Integer getLimit_area() {
            return limit_area;
        }

        public void setLimit_area(Integer limit_area) {
            this.limit_area = limit_area;
        }

        public String getLimit_area_remark() {
            return limit_area_remark;
        }

        public void setLimit_area_remark(String limit_area_remark) {
            this.limit_area_remark = limit_area_remark;
        }

        public String getAddress_delivery() {
            return address_delivery;
        }

        public void setAddress_delivery(String address_delivery) {
            this.address_delivery = address_delivery;
        }

        public String getAddress_confirmOrder() {
            return address_confirmOrder;
        }

        public void setAddress_confirmOrder(String address_confirmOrder) {
            this.address_confirmOrder = address_confirmOrder;
        }

        public String getReduc_type() {
            return reduc_type;
        }

        public void setReduc_type(String reduc_type) {
            this.reduc_type = reduc_type;
        }

        public String getExpiry() {
            return expiry;
        }

        public void setExpiry(String expiry) {
            this.expiry = expiry;
        }

        public String getId_zone() {
            return id_zone;
        }

        public void setId_zone(String id_zone) {
            this.id_zone = id_zone;
        }

        /**
         * Backing field for get/setLimit_area_remark, declared further down than the other fields.
         */
        String limit_area_remark;

        public int getTaxamt() {
            return taxamt;
        }

        public void setTaxamt(int taxamt) {
            this.taxamt = taxamt;
        }

        public String getDiscount_amt() {
            return discount_amt;
        }

        public void setDiscount_amt(String discount_amt) {
            this.discount_amt = discount_amt;
        }

        public int getMerchant() {
            return merchant;
        }

        public void setMerchant(int merchant) {
            this.merchant = merchant;
        }

        public String getMerchant_name() {
            return merchant_name;
        }

        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }

        public String getMerchant_city() {
            return merchant_city;
        }

        public void setMerchant_city(String merchant_city) {
            this.merchant_city = merchant_city;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAttribute_value() {
            return attribute_value;
        }

        public void setAttribute_value(String attribute_value) {
            this.attribute_value = attribute_value;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getChild() {
            return child;
        }

        public void setChild(String child) {
            this.child = child;
        }

        public int getFreebies() {
            return freebies;
        }

        public void setFreebies(int freebies) {
            this.freebies = freebies;
        }

        public String getProduct_type() {
            return product_type;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        public String getDate_check_in() {
            return date_check_in;
        }

        public void setDate_check_in(String date_check_in) {
            this.date_check_in = date_check_in;
        }
    }

}
