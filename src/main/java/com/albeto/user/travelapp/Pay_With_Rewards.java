/*
 * Runs a pay-with-rewards screen where the user splits a purchase between cash and reward tokens
 * at a merchant outlet. onCreate reads the amounts passed in by the previous screen and applies
 * the saved theme colours and language. It then starts background tasks that look for a pending
 * transaction, load the user's token balance and, when a merchant id is known, load the outlet's
 * rebate rate and minimum spend. Three text watchers share the amount fields and the loaded
 * balance, and after a 500 ms delay they bring the purchase, token and cash fields back into
 * agreement. Paying either forwards to a QR scanner when no merchant is set, or opens a method
 * dialog that submits a pending payment or reuses an existing secure key before moving to a
 * confirmation page.
 */
package com.albeto.user.travelapp;

import android.app.Activity;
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay_With_Rewards extends AppCompatActivity {
    /**
     * Not filled in this class; the drawer lists are built by DrawerItem in onResume.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity_Travel login_page_activity_travel;
    RecyclerView rv_additional_drawer, rv_drawer;
    /**
     * status is the login status string read in onCreate; "1" turns on the periodic agent check in
     * onResume and its removal in onPause.
     */
    String status, language;
    DrawerLayout drawer;
    /**
     * Theme colour strings loaded from the "AppColorTheme" preferences and passed to
     * Color.parseColor throughout, so each must hold a colour string that parseColor accepts.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color, icon_color, toolbar_color;
    int transparent_color;
    TextView txttitle_name,txttitle_merchant_add,txttitle_rebate,txtname, txtmerchant_add,txtrebate,txttotalrewards,txtmsg1,txtamount_spent,txtavail_token,txttitle_amount_spent,txttitle_avail_token,txttitle_purchase_amount,txttitle_billno,txttitle_cash,txttitle_token;
    Button btnPay;
    EditText etPurchaseAmount,etbillno,etcash,ettoken;
    /**
     * Amount state shared by the watchers, the pay button, the dialogs and the tasks. token_user
     * is the user's token balance set by User_Profile. rebate and min_spend are written by
     * getMerchantDetails and stay 0 until it finishes.
     */
    double token_user = 0, rebate = 0, min_spend = 0, purchased_amount = 0, token_amount = 0, cash_amount = 0;
   /**
    * An empty merchant_ID means no outlet has been chosen yet. An empty secure_key means no
    * pending transaction is being reused, so choosing a method submits a new pending payment.
    */
   String merchant_ID, billno = "", secure_key = "";
   LinearLayout btnbutton_layout;
   RelativeLayout btnpending, btnpayment, btnhistory;
    TextView btnpending_text, btnpayment_text, btnhistory_text;
    Context context_language;
    Resources resources_language;
    /**
     * Set by getMerchantDetails and null until it finishes; the payment dialog shows the card and
     * online choices only when it equals "postpaid".
     */
    String token_plan;
    RelativeLayout name_big_layout,total_amount_big_layout,rebate_big_layout,avail_token_big_layout,amount_spent_big_layout;
    /**
     * Created by checkingAgentStatus only when status is "1", which is why onPause touches it only
     * under the same test.
     */
    Handler handlerCheckAgent;

    /** A typed amount; empty or unreadable text, such as a lone ".", counts as 0. */
    private double amount(String typed) {
        try {
            // Double.parseDouble ignores surrounding whitespace, so " 12.5 " reads as 12.5, while
            // text such as "12,50" throws and gives 0.
            return Double.parseDouble(typed);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry an extras bundle, because the bundle is read without a
        // null test; each key falls back to "" or 0 when missing.
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        merchant_ID = bundle.getString("MERCHANT_ID","");
        purchased_amount = bundle.getDouble("PURCHASE_AMOUNT",0);
        token_amount = bundle.getDouble("TOKEN_AMOUNT",0);
        cash_amount = bundle.getDouble("CASH_AMOUNT",0);
        billno = bundle.getString("BILL_NO","");

        // The colour reads below default to "null" when a key is absent, and that string does not
        // parse as a colour, so the theme must be saved before this screen opens.
        final SharedPreferences colour = getSharedPreferences("AppColorTheme", MODE_PRIVATE);

        primary_color = colour.getString("primary", "null");
        secondary_color = colour.getString("secondary", "null");
        tertiary_color = colour.getString("tertiary", "null");
        button_color = colour.getString("button", "null");
        title_color = colour.getString("title", "null");
        dashboard_color = colour.getString("dashboard", "null");
        nav_top_color = colour.getString("nav_top", "null");
        logo_color = colour.getString("logo", "null");
        icon_color = colour.getString("icon", "null");
        toolbar_color = colour.getString("toolbar", "null");
        transparent_color = colour.getInt("transparent", 0);

        /* FOR LANGUAGE START */
        SharedPreferences lang = getSharedPreferences("LanguageChoices", Activity.MODE_PRIVATE);
        // The language defaults to "en"; onResume reads it again so that a change made on another
        // screen is picked up when the user returns.
        language = lang.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // set language
        context_language = LocaleHelper.setLocale(Pay_With_Rewards.this, language);
        // Every label below is taken from this locale-specific Resources rather than from
        // getResources(), so the text follows the saved language and not the device locale.
        resources_language = context_language.getResources();
        /* FOR LANGUAGE END */

        setContentView(R.layout.pay_with_rewards);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The title is cleared and the toolbar is installed as the action bar so that the menu
        // from onCreateOptionsMenu appears in it.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer icon is hidden; the drawer is opened only through the menuRight item, from
        // the right side.
        toggle.setDrawerIndicatorEnabled(false);

        // Status-bar colouring needs API 21 or later, where drawing the system bar background must
        // be enabled and translucency cleared before setStatusBarColor has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();

        // The status string comes from the login screen's stored preferences; it is used below in
        // onResume and onPause as well as by the drawer builder.
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        // The window pans rather than resizes when the keyboard opens, so the layout keeps its
        // size while the focused field is scrolled into view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnbutton_layout = (LinearLayout)findViewById(R.id.btnbutton_layout);
        btnpending = (RelativeLayout)findViewById(R.id.btnpending);
        btnpending_text = (TextView)findViewById(R.id.btnpending_text);
        btnpayment = (RelativeLayout)findViewById(R.id.btnpayment);
        btnpayment_text = (TextView)findViewById(R.id.btnpayment_text);
        btnhistory = (RelativeLayout)findViewById(R.id.btnhistory);
        btnhistory_text = (TextView)findViewById(R.id.btnhistory_text);
        txttitle_name = (TextView)findViewById(R.id.txttitle_name);
        txttitle_merchant_add = (TextView)findViewById(R.id.txttitle_merchant_add);
        txttitle_rebate = (TextView)findViewById(R.id.txttitle_rebate);
        txtname = (TextView)findViewById(R.id.txtname);
        txtmerchant_add = (TextView)findViewById(R.id.txtmerchant_add);
        txtrebate = (TextView)findViewById(R.id.txtrebate);
        txttitle_purchase_amount = (TextView)findViewById(R.id.txttitle_purchase_amount);
        txttitle_billno = (TextView)findViewById(R.id.txttitle_billno);
        txttitle_cash = (TextView)findViewById(R.id.txttitle_cash);
        txttitle_token = (TextView)findViewById(R.id.txttitle_token);
        txttitle_amount_spent = (TextView)findViewById(R.id.txttitle_amount_spent);
        txtamount_spent = (TextView)findViewById(R.id.txtamount_spent);
        txttitle_avail_token = (TextView)findViewById(R.id.txttitle_avail_token);
        txtavail_token = (TextView)findViewById(R.id.txtavail_token);
        txttotalrewards = (TextView)findViewById(R.id.txttotalrewards);
        txtmsg1 = (TextView)findViewById(R.id.txtmsg1);
        etPurchaseAmount = (EditText)findViewById(R.id.etPurchaseAmount);
        etbillno = (EditText)findViewById(R.id.etbillno);
        etcash = (EditText)findViewById(R.id.etcash);
        ettoken = (EditText)findViewById(R.id.ettoken);
        btnPay = (Button)findViewById(R.id.btnPay);

        // Must run after btnPay and the three tab views have been found, since it sets their
        // backgrounds directly.
        setColor();

        // Runs first so that a pending transaction, if the server reports one, is offered in a
        // dialog before the user starts a new payment.
        new checkSecureKeyExist().execute();

        name_big_layout = (RelativeLayout)findViewById(R.id.name_big_layout);
        total_amount_big_layout = (RelativeLayout)findViewById(R.id.total_amount_big_layout);
        rebate_big_layout = (RelativeLayout)findViewById(R.id.rebate_big_layout);
        amount_spent_big_layout = (RelativeLayout)findViewById(R.id.amount_spent_big_layout);
        avail_token_big_layout = (RelativeLayout)findViewById(R.id.avail_token_big_layout);

        /* TYPE LANGUAGE*/
        txttitle_name.setText(resources_language.getString(R.string.merchant_name));
        txttitle_merchant_add.setText(resources_language.getString(R.string.merchant_address));
        txttitle_rebate.setText(resources_language.getString(R.string.cash_rebate));
        txttitle_amount_spent.setText(resources_language.getString(R.string.dashboard_totalspend));
        txttitle_avail_token.setText(resources_language.getString(R.string.dashboard_token));
        txttitle_purchase_amount.setText(resources_language.getString(R.string.purchase_amount));
        txttitle_billno.setText(resources_language.getString(R.string.billno));
        txttitle_cash.setText(resources_language.getString(R.string.cash));
        txttitle_token.setText(resources_language.getString(R.string.token));

        // The red asterisk marks the note that tokens earn no rewards; getMerchantDetails later
        // replaces this text with a version that adds the outlet's minimum spend.
        txtmsg1.setText(Html.fromHtml("<font color='red'>&lowast;</font> "+resources_language.getString(R.string.tokenpaymentnorewards)));
        btnPay.setText(resources_language.getString(R.string.cart_paynow));
        btnpayment_text.setText(resources_language.getString(R.string.payment));
        btnhistory_text.setText(resources_language.getString(R.string.history));
        btnpending_text.setText(resources_language.getString(R.string.pending));




        // A grey "Processing" placeholder stays in place until the cash watcher or
        // getMerchantDetails can compute an estimate.
        txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation)+": <font color='lightgrey'><i>Processing</i></font>"));
        new User_Profile().execute();
        // Fills the fields from the amounts in the extras; the watchers do not recalculate here
        // because nothing has focus yet.
        setDetails();

        // Without a merchant the merchant rows are hidden and the user's own spend and token rows
        // stay; with one, the outlet is loaded and the user rows are hidden instead.
        if (merchant_ID.equals("")) {
            name_big_layout.setVisibility(View.GONE);
            total_amount_big_layout.setVisibility(View.GONE);
            rebate_big_layout.setVisibility(View.GONE);
        } else {
            new getMerchantDetails(merchant_ID).execute();
            amount_spent_big_layout.setVisibility(View.GONE);
            avail_token_big_layout.setVisibility(View.GONE);
        }

        DecimalFormat df = new DecimalFormat("####0.00");
        ettoken.setText("" + token_amount);

        etPurchaseAmount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking the purchase field wipes it so that a new amount is typed from scratch,
                // and the cleared text then fires the watcher below.
                etPurchaseAmount.setText("");
            }
        });

        // Reacts only to non-empty text typed while this field has focus, so the setText calls
        // made by the other watchers do not cause a correction here.
        etPurchaseAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!etPurchaseAmount.getText().toString().trim().equals("")) {
                    if (getCurrentFocus() == etPurchaseAmount) {
                        // Each keystroke posts its own delayed run and none is cancelled, so a
                        // quick burst of typing runs several corrections, each reading the fields
                        // as they stand 500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // All three amounts are read fresh from the fields, because
                                // another watcher may have rewritten them during the delay.
                                String temppurchase = etPurchaseAmount.getText().toString();
                                if (temppurchase.length() == 0) {
                                    purchased_amount = 0;
                                } else {
                                    purchased_amount = amount(temppurchase);
                                }
                                String temptoken = ettoken.getText().toString();
                                if (temptoken.length() == 0) {
                                    token_amount = 0;
                                } else {
                                    token_amount = amount(temptoken);
                                }
                                String tempcash = etcash.getText().toString();
                                if (etcash.length() == 0) {
                                    cash_amount = 0;
                                } else {
                                    cash_amount = amount(tempcash);
                                }
                                // The cash field is refilled as purchase minus tokens. For
                                // example, a purchase of 100 with 30 in tokens gives a cash field
                                // of "70.00".
                                double cash=purchased_amount-token_amount;
                                // Negative cash means the tokens exceed the purchase. Example:
                                // purchase 50, tokens 80 and a balance of 100 give -30, so the
                                // token field is set to "100.00" and cash is cleared; the check
                                // that follows then clamps the tokens to "50.00".
                                if (cash<0){
                                    ettoken.setText(""+String.format("%.2f",token_user));
                                    etcash.setText("");
                                }else{
                                    etcash.setText(""+String.format("%.2f",cash));
                                }
                                // cash_amount and token_amount still hold the values read before
                                // the setText calls above, so this check works on the amounts as
                                // they were typed.
                                if (cash_amount + token_amount != purchased_amount)
                                    if (token_amount > purchased_amount) {
                                        etcash.setText("");
                                        ettoken.setText("" + String.format("%.2f", purchased_amount));
                                    } else {
                                        cash = purchased_amount - token_amount;
                                        etcash.setText("" + String.format("%.2f", cash));
                                    }

                            }
                        }, 500);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Unlike the purchase watcher, token_amount is updated on every change even without focus.
        // That keeps the shared value current when the other watchers rewrite this field.
        ettoken.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String temptoken = ettoken.getText().toString();
                if (temptoken.length() == 0) {
                    token_amount = 0;
                } else {
                    token_amount = amount(temptoken);
                }
                // Corrections run only while the token field itself has focus, so edits made by
                // the other watchers are never bounced back from here.
                if (getCurrentFocus() == ettoken) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // setText calls this watcher again at once, so token_amount becomes
                            // the balance before the comparison below. Example: with a balance of
                            // 40, a purchase of 100 and 60 typed, the field becomes "40.00" and
                            // cash "60.00".
                            if (token_amount > token_user) {
                                ettoken.setText("" + String.format("%.2f", token_user));
                                Toast.makeText(Pay_With_Rewards.this, "Not enough token", Toast.LENGTH_SHORT).show();
                            }
                            String temppurchase = etPurchaseAmount.getText().toString();
                            if (temppurchase.length() == 0) {
                                purchased_amount = 0;
                            } else {
                                purchased_amount = amount(temppurchase);
                            }
                            String tempcash = etcash.getText().toString();
                            if (etcash.length() == 0) {
                                cash_amount = 0;
                            } else {
                                cash_amount = amount(tempcash);
                            }

                            // Tokens may never exceed the purchase. Any excess is cut back to the
                            // purchase amount with no cash part; otherwise cash takes up the rest.
                            if (token_amount > purchased_amount) {
                                etcash.setText("");
                                ettoken.setText("" + String.format("%.2f", purchased_amount));
                            } else {

                                double cash=purchased_amount-token_amount;
                                etcash.setText(""+String.format("%.2f",cash));
                            }
                        }
                    }, 500);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // cash_amount and the rewards estimate are updated on every change, whatever has focus, so
        // the estimate also follows cash values written by the other two watchers.
        etcash.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String tempcash = etcash.getText().toString();
                if (etcash.length() == 0) {
                    cash_amount = 0;
                } else {
                    cash_amount = amount(tempcash);
                }

                // The estimate needs an outlet. Cash of at least min_spend earns cash times the
                // rebate rate, e.g. 200 at a rate of 0.05 shows "10.00"; anything lower shows the
                // placeholder.
                if(!merchant_ID.equals("")) {
                if (cash_amount >= min_spend) {
                    double totalrewards = cash_amount*rebate;
                    txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation)+": <u>" + String.format("%.2f",totalrewards)+"</u>"));
                }else{
                    txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation)+": <font color='lightgrey'>Processing</font>"));
                }
                }

                // The balancing below runs only while the cash field has focus, so the other
                // watchers' writes to this field do not set it off.
                if (getCurrentFocus() == etcash) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String temppurchase = etPurchaseAmount.getText().toString();
                            if (temppurchase.length() == 0) {
                                purchased_amount = 0;
                            } else {
                                purchased_amount = amount(temppurchase);
                            }
                            String temptoken = ettoken.getText().toString();
                            if (temptoken.length() == 0) {
                                token_amount = 0;
                            } else {
                                token_amount = amount(temptoken);
                            }

                            // Balancing starts only when cash plus tokens differ from the
                            // purchase; the branches decide which field absorbs the difference.
                            if (cash_amount + token_amount != purchased_amount) {
                                System.out.println(" HERE A "+cash_amount);
                                // Cash covering the whole purchase is cut down to the purchase
                                // amount; when tokens were also entered, the token field is reset
                                // to "0.00".
                                if (cash_amount >= purchased_amount && token_amount == 0) {
                                    System.out.println(" HERE B "+cash_amount);
                                    cash_amount=purchased_amount;
                                    etcash.setText(""+String.format("%.2f",cash_amount));
                                }
                                else if(cash_amount >= purchased_amount && token_amount != 0){
                                    System.out.println(" HERE C "+cash_amount);
                                    cash_amount=purchased_amount;
                                    etcash.setText(""+String.format("%.2f",cash_amount));
                                    ettoken.setText("0.00");
                                }else if (cash_amount < purchased_amount && token_amount <= token_user){
                                    double casht = purchased_amount-cash_amount;
                                    if(casht<=token_user) {
                                        System.out.println(" HERE D "+cash_amount);
                                        ettoken.setText("" + String.format("%.2f", casht));
                                        etcash.setText("" + String.format("%.2f", cash_amount));
                                    }else{
                                        System.out.println(" HERE E "+cash_amount);
                                        double cashtt = purchased_amount-token_user;
                                        etcash.setText("" + String.format("%.2f", cashtt));
                                        ettoken.setText("" + String.format("%.2f", token_user));
                                    }
                                }
                            }
                        }
                    }, 500);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The bill number and all three amounts are read again at press time, so the values sent
        // on are what the fields show now, not whatever the watchers last stored.
        btnPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String tempbillno = etbillno.getText().toString();
                billno = tempbillno;
                // All spaces are removed from the bill number before it is passed on or sent to
                // the server.
                billno = billno.replace(" ", "");
                String temppurchase = etPurchaseAmount.getText().toString();
                if (temppurchase.length() == 0) {
                    purchased_amount = 0;
                } else {
                    purchased_amount = amount(temppurchase);
                }
                String temptoken = ettoken.getText().toString();
                if (temptoken.length() == 0) {
                    token_amount = 0;
                } else {
                    token_amount = amount(temptoken);
                }
                String tempcash = etcash.getText().toString();
                if (etcash.length() == 0) {
                    cash_amount = 0;
                } else {
                    cash_amount = amount(tempcash);
                }

                // A purchase that is empty or does not parse counts as 0 and is refused with a
                // prompt, so nothing moves forward without an amount.
                if (purchased_amount==0) {
                    Toast.makeText(Pay_With_Rewards.this, "Please enter purchase amount", Toast.LENGTH_SHORT).show();
                }else {

                    // With no merchant yet, the amounts and bill number go to the QR scanner,
                    // which picks the outlet, and this screen closes; otherwise the payment method
                    // dialog opens.
                    if (merchant_ID.equals("")) {
                        System.out.println(" from PRewards "+purchased_amount+" - "+token_amount+" "+cash_amount);
                        Intent intent = new Intent(Pay_With_Rewards.this, QR_Scanner_Activity_Pay.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("MERCHANT_ID", merchant_ID);
                        bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                        bundle.putDouble("TOKEN_AMOUNT", token_amount);
                        bundle.putDouble("CASH_AMOUNT", cash_amount);
                        bundle.putString("BILL_NO", billno);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        payment_customdialog();
                    }
                }
            }
        });

        btnhistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Pay_With_Rewards.this, Pay_With_Rewards_History.class);
                startActivity(intent);
            }
        });

        btnpending.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Pay_With_Rewards.this, Pay_With_Rewards_Pending.class);
                startActivity(intent);
            }
        });

    }

    /**
     * A zero purchase clears both the purchase and cash fields. Otherwise the raw doubles are
     * shown through string concatenation, so 50 appears as "50.0". The token field is always
     * filled, even with "0.0".
     */
    public void setDetails(){
        if (purchased_amount==0) {
            etPurchaseAmount.setText("");
            etcash.setText("");
        }else{
        etPurchaseAmount.setText("" + purchased_amount);
        etcash.setText("" + cash_amount);
    }
        ettoken.setText("" + token_amount);
        etbillno.setText("" + billno);

    }

    /**
     * Gives the pay button a rounded rectangle in the primary colour and draws the tab backgrounds
     * as stacked colour layers with one-pixel edges.
     */
    public void setColor(){
        GradientDrawable gdbtnpay = new GradientDrawable();
        gdbtnpay.setShape(GradientDrawable.RECTANGLE);
        gdbtnpay.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gdbtnpay.setColor(Color.parseColor(primary_color));
        btnPay.setBackgroundDrawable(gdbtnpay);
        btnPay.setTextColor(Color.parseColor(button_color));
        final Drawable[] layerspayment = new Drawable[5];

        // Layers are drawn in array order, so the white layer at index 4 lands on top and covers
        // everything except the edges its insets leave open.
        layerspayment[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layerspayment[1] = new ColorDrawable(Color.parseColor(nav_top_color));
        layerspayment[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layerspayment[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layerspayment[4] = new ColorDrawable(Color.parseColor("#ffffff"));


        // Insets are in pixels as left, top, right, bottom. The white layer leaves a one-pixel top
        // row, showing the nav colour from layer 1, and grey right and bottom edges from the
        // layers below.
        final LayerDrawable lpayment = new LayerDrawable(layerspayment);
        lpayment.setLayerInset(0, 0, 0, 0, 0);
        lpayment.setLayerInset(1, 1, 0, 0, 1);
        lpayment.setLayerInset(2, 1, 1, 0, 0);
        lpayment.setLayerInset(3, 1, 1, 1, 0);
        lpayment.setLayerInset(4, 0, 1, 1, 1);
        btnpayment.setBackgroundDrawable(lpayment);
        // The payment and history tabs share one LayerDrawable instance, so any later change to
        // its state shows on both.
        btnhistory.setBackgroundDrawable(lpayment);

        // Built from the same five layers as the payment tab; the only change is that the bottom
        // grey layer is pulled in one pixel from the right.
        final LayerDrawable lpending = new LayerDrawable(layerspayment);
        lpending.setLayerInset(0, 0, 0, 1, 0);
        lpending.setLayerInset(1, 1, 0, 0, 1);
        lpending.setLayerInset(2, 1, 1, 0, 0);
        lpending.setLayerInset(3, 1, 1, 1, 0);
        lpending.setLayerInset(4, 0, 1, 1, 1);
        btnpending.setBackgroundDrawable(lpending);

    }


    private void payment_customdialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        // The view is inflated with a null root, so it takes no layout parameters from a parent;
        // the dialog window is sized separately below.
        View promptView = layoutInflater.inflate(R.layout.popup_pay_method, null);

        TextView txtBigTitle = (TextView) promptView.findViewById(R.id.txtBigTitle);
        TextView txtMsg = (TextView) promptView.findViewById(R.id.txtMsg);
        // initialize buttons
        Button btnCard = (Button) promptView.findViewById(R.id.btnCard);
        Button btnOnline = (Button) promptView.findViewById(R.id.btnOnline);
        Button btnCash = (Button) promptView.findViewById(R.id.btnCash);


        txtBigTitle.setText("Pay With Rewards");
        txtMsg.setText("How do you want to make payment? ");

        // A view can have only one parent, so it is detached before it becomes the dialog's
        // content.
        if (promptView.getParent() != null) {
            ((ViewGroup) promptView.getParent()).removeView(promptView);
        }

        final Dialog choose_payment_dialog = new Dialog(Pay_With_Rewards.this);
        choose_payment_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        choose_payment_dialog.setContentView(promptView);
        choose_payment_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = choose_payment_dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        choose_payment_dialog.getWindow().setGravity(Gravity.CENTER);
        // The button colours and visibility are set after show(); they still apply because the
        // buttons belong to the view already placed in the dialog.
        choose_payment_dialog.show();

        btnCard.setTextColor(Color.parseColor(secondary_color));
        btnCash.setTextColor(Color.parseColor(secondary_color));
        btnOnline.setTextColor(Color.parseColor(secondary_color));

        // Card and online payment are offered only on a "postpaid" outlet plan. While
        // getMerchantDetails has not finished, token_plan is null, so only cash is offered.
        if (!"postpaid".equals(token_plan)){
            btnCard.setVisibility(View.GONE);
            btnOnline.setVisibility(View.GONE);
        }

        btnCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Without a secure key a new pending payment is registered on the server and the
                // task opens the confirmation page itself. With a key the screen goes straight to
                // confirmation and reuses that transaction.
                if (secure_key.equals("")) {
                    new submitPaymentMethod(merchant_ID, billno, "credit_card",purchased_amount,cash_amount, token_amount).execute();
                }else {
                    Intent intent = new Intent(Pay_With_Rewards.this, Pay_With_Rewards_Confirm_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", merchant_ID);
                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                    bundle.putString("BILL_NO", billno);
                    bundle.putString("SECURE_KEY",secure_key);
                    bundle.putString("SELECTED_METHOD","credit_card");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                choose_payment_dialog.dismiss();
            }
        });
        btnOnline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (secure_key.equals("")) {
                    new submitPaymentMethod(merchant_ID, billno, "online_payment",purchased_amount,cash_amount, token_amount).execute();
                }else {
                    Intent intent = new Intent(Pay_With_Rewards.this, Pay_With_Rewards_Confirm_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", merchant_ID);
                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                    bundle.putString("BILL_NO", billno);
                    bundle.putString("SECURE_KEY",secure_key);
                    bundle.putString("SELECTED_METHOD","online_payment");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                choose_payment_dialog.dismiss();
            }
        });
        btnCash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // This branch passes the same extras as the other two methods except
                // SELECTED_METHOD, which it leaves out.
                if (secure_key.equals("")) {
                    new submitPaymentMethod(merchant_ID, billno, "cash",purchased_amount,cash_amount, token_amount).execute();
                }else {
                    Intent intent = new Intent(Pay_With_Rewards.this, Pay_With_Rewards_Confirm_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", merchant_ID);
                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                    bundle.putString("BILL_NO", billno);
                    bundle.putString("SECURE_KEY",secure_key);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                choose_payment_dialog.dismiss();
            }
        });


    }

    /**
     * Shows the pending-transaction prompt built from the values checkSecureKeyExist parsed. It
     * can resume that transaction, or cancel it on the server and clear the saved key.
     */
    private void payment_pendingsecurekey(final String outlet_id, final String bill_no, final double spend_amount, final double total_cash, final double total_token, final String secure_key, String token_plan,final int status_cash,final int status_online_payment,final int status_token) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View promptView = layoutInflater.inflate(R.layout.popup_alert_pending, null);

        TextView txtBigTitle = (TextView) promptView.findViewById(R.id.txtBigTitle);
        TextView txtMsg = (TextView) promptView.findViewById(R.id.txtMsg);
        RelativeLayout title_layout = (RelativeLayout) promptView.findViewById(R.id.title_layout);
        // initialize buttons
        Button btnconfirm = (Button) promptView.findViewById(R.id.btnconfirm);
        Button btncancel = (Button) promptView.findViewById(R.id.btncancel);
        Button exitBtn = (Button) promptView.findViewById(R.id.exitBtn);

        txtBigTitle.setText("Pending Transaction");
        txtMsg.setText("Do you wish to continue your previous transaction?");

        // When the saved split does not add up, the activity's token and cash are rebuilt from the
        // spend. Spend 100 with tokens 30 and cash 50 gives cash_amount 70.
        if (total_cash+total_token!=spend_amount){
            token_amount = total_token;
            cash_amount = spend_amount-total_token;
        }

        if (promptView.getParent() != null) {
            ((ViewGroup) promptView.getParent()).removeView(promptView);
        }

        final Dialog pending_dialog = new Dialog(Pay_With_Rewards.this);
        pending_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pending_dialog.setContentView(promptView);
        pending_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = pending_dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        pending_dialog.getWindow().setGravity(Gravity.CENTER);
        pending_dialog.show();

        // The title bar uses the toolbar colour with square corners, while both buttons share one
        // rounded drawable in the secondary colour.
        GradientDrawable title_gd = new GradientDrawable();
        title_gd.setShape(GradientDrawable.RECTANGLE);
        title_gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        title_gd.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(title_gd);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable btnsend_gd = new GradientDrawable();
        btnsend_gd.setShape(GradientDrawable.RECTANGLE);
        btnsend_gd.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        btnsend_gd.setColor(Color.parseColor(secondary_color));
        btnconfirm.setBackgroundDrawable(btnsend_gd);
        btnconfirm.setTextColor(Color.parseColor(button_color));
        btncancel.setBackgroundDrawable(btnsend_gd);
        btncancel.setTextColor(Color.parseColor(button_color));

        btnconfirm.setText("Yes");
        btncancel.setText("No");

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pending_dialog.dismiss();
                // If any part of the pending payment has a status of 1, the transaction goes
                // straight to the confirmation page with the saved totals and key.
                if (status_cash==1||status_online_payment==1||status_token==1) {
                    Intent intent = new Intent(Pay_With_Rewards.this, Pay_With_Rewards_Confirm_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", outlet_id);
                    bundle.putDouble("PURCHASE_AMOUNT", spend_amount);
                    bundle.putDouble("TOKEN_AMOUNT", total_token);
                    bundle.putDouble("CASH_AMOUNT", total_cash);
                    bundle.putString("BILL_NO", bill_no);
                    bundle.putString("SECURE_KEY", secure_key);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    // Otherwise the saved values are loaded into the form and the outlet's details
                    // are fetched again. This also overwrites the cash value rebuilt above with
                    // the saved total_cash.
                    purchased_amount = spend_amount;
                    cash_amount = total_cash;
                    token_amount = total_token;
                    billno = bill_no;
                    merchant_ID = outlet_id;
                    new getMerchantDetails(merchant_ID).execute();
                    amount_spent_big_layout.setVisibility(View.GONE);
                    avail_token_big_layout.setVisibility(View.GONE);
                    name_big_layout.setVisibility(View.VISIBLE);
                    total_amount_big_layout.setVisibility(View.VISIBLE);
                    rebate_big_layout.setVisibility(View.VISIBLE);
                    setDetails();
                }
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                 // The task receives the key before the activity field is cleared. The next method
                 // choice then sees an empty secure_key and submits a new pending payment.
                 new cancelPayment(secure_key).execute();
                 Pay_With_Rewards.this.secure_key = "";
                 pending_dialog.dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Exit only closes the dialog, so secure_key keeps the pending key and the next
                // method choice reuses it.
                pending_dialog.dismiss();

            }
        });
    }

    /**
     * Builds the spinner dialog used by the server tasks. A BadTokenException from showing it on a
     * closing activity is swallowed, so the caller still receives a dialog.
     */
    public static ProgressDialog createProgressDialog(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The transparent window background leaves only the custom spinner layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The layout is installed after show(), because a ProgressDialog builds its own content
        // the first time it is shown and would replace a layout set earlier.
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
        // Handle item selection

        if (item.getItemId() == R.id.menuRight) {
            // the navigation drawer opens from the right side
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
        // The language is read again here so that text set later in this visit, such as the
        // rewards estimate, follows a language changed on another screen.
        super.onResume();
        final SharedPreferences lang = getSharedPreferences("LanguageChoices", Activity.MODE_PRIVATE);
        language = lang.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // set language
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // Every resume starts a fresh five-second poll on a new Handler; onPause removes the
        // pending callback under the same status test.
        if(status.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt on each resume with the current status, so they reflect any
        // change made while the screen was away.
        new DrawerItem().DrawerItem(this,rv_drawer, rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1")) {
            // Clears the poll that is waiting on handlerCheckAgent, so checks stop while the
            // screen is not in the foreground.
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Starts a check that runs every five seconds. It re-reads the status from stored login
     * preferences instead of using the status field.
     */
    private void checkingAgentStatus(){
        final String status = new Login_Page_Activity_Travel().getPreferences(Pay_With_Rewards.this,"status");
        Log.d("status", status);

        if(status.equals("1")) {

            handlerCheckAgent = new Handler();

            handlerCheckAgent.postDelayed(new Runnable() {

                public void run() {

                    if(status.equals("1")) {

                        SharedPreferences preferences = getSharedPreferences("LoginPreferences", Activity.MODE_PRIVATE);
                        String agentCodeSaved = preferences.getString("agent", "");

                        // The agent check runs only when a saved agent code exists and is not the
                        // literal string "null".
                        if(!agentCodeSaved.equals("") && !agentCodeSaved.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Pay_With_Rewards.this);
                        }
                    }

                    // The runnable reposts itself whether or not the check ran, so polling
                    // continues until onPause removes it.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }

    }

    public void connection_alert(){
        // Shared by all server tasks to report an IOException as a missing internet connection;
        // the OK button only dismisses the alert.
        AlertDialog.Builder b = new AlertDialog.Builder(Pay_With_Rewards.this);
        b.setTitle("No Internet Connection");
        b.setMessage("You need to have mobile data or Wifi to access this");
        b.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        b.show();

    }

    /**
     * Loads the user's dashboard profile to supply the token balance and total spend. It falls
     * back to the cached response when the fetch throws an IOException.
     */
    public class User_Profile extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        ProgressDialog pd;
        int ic_email;
        String firstname, reputationgain, email, chances;
        double totalspend,credit;
        String save;
        float spendF, creditF;

        @Override
        protected String doInBackground(String... args) {
            SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = preferences.getString("aKey", "null");

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currentdate = simpleformat.format(calendar.getTime());

            long hours = 0;

            SharedPreferences sharedpre = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE);
            // The cached JSON from the last successful fetch is preloaded, so output_content still
            // holds it if the request below fails.
            String output_content = sharedpre.getString("dashboarduserprofilejson", "");
            String saved_akey = sharedpre.getString("saved_akey", "");
            // A missing or empty saved date becomes the current time, so the difference computed
            // below is then zero.
            String compare_date = sharedpre.getString("datesave", currentdate);

            if (compare_date.equals("")) {
                compare_date = currentdate;
            }

            try {

                Date time_now = simpleformat.parse(currentdate);

                Calendar today_date = Calendar.getInstance();
                today_date.setTime(time_now);

                Date datesharedpre = simpleformat.parse(compare_date);

                Calendar date_shared_pre = Calendar.getInstance();
                date_shared_pre.setTime(datesharedpre);

                long differenceinmilisec = date_shared_pre.getTimeInMillis() - today_date.getTimeInMillis();

                // Keeps only the hours left over after whole days. A gap of 26 hours is 93600
                // seconds, which leaves 7200 after the modulo and gives 2.
                hours = differenceinmilisec / 1000 % 86400 / 3600;

            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The access key from the login preferences is sent as a query parameter; a missing
            // key is sent as the text "null".
            String url = "https://app-backend.example/ios/dashboard.php?aKey=" + aKey;
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                output_content = response.toString();

                // Each successful fetch overwrites the cache with the response, the key used and
                // the time of the request.
                SharedPreferences.Editor editor = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE).edit();
                editor.putString("dashboarduserprofilejson", response.toString());
                editor.putString("saved_akey", aKey);
                editor.putString("datesave", currentdate);
                editor.apply();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                // Any IOException, including one from getResponseCode or reading the body, sends
                // onPostExecute to the connection alert.
                no_connection = true;
            }


            // Parsing still runs after a failed fetch, on the cached JSON, although onPostExecute
            // then shows only the alert.
            if (!output_content.equals("")) {
                try {

                    JSONObject obj = new JSONObject(output_content);

                    JSONObject obj2 = obj.getJSONObject("dashboard");

                    JSONArray resultarray = obj2.getJSONArray("user");

                    // Each entry in the user array overwrites the same fields, so with several
                    // entries the last one wins.
                    for (int i = 0; i < resultarray.length(); i++) {

                        JSONObject c = resultarray.getJSONObject(i);

                        email = c.getString("email");
                        firstname = c.getString("firstname");

                        // The server sends "null" as text for a missing spend, which is read as 0;
                        // any other text must parse as a number.
                        String xspend = c.getString("total_spend");
                        if (xspend.equals("null")) {
                            totalspend = 0;
                        } else if(!xspend.equals("null")){
                            totalspend = Double.valueOf(xspend.trim());
                        }else{
                            totalspend = 0;
                        }

                        // An identifier without "@" is treated as an ID number. The "icno" field
                        // is shown in its place and stored in the login preferences; an email
                        // login removes any stored value.
                        if (email.contains("@")) {
                            ic_email = 0;
                            email = c.getString("email");
                            SharedPreferences icnoshared = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                            icnoshared.edit().remove("icno").apply();
                        } else {
                            ic_email = 1;
                            email = c.getString("icno");
                            SharedPreferences.Editor icnoshared = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                            icnoshared.putString("icno", email);
                            icnoshared.apply();

                        }
                        // Credit is the token balance. The text "null" becomes 0, and anything
                        // else is trimmed and parsed.
                        String token = c.getString("credit");

                        if(!token.equals("null")) {
                            credit = Double.valueOf(token.trim());
                        }else{
                            credit = 0;
                        }

                        reputationgain = c.getString("reputation_point");
                        if (reputationgain.equals("null")) {
                            reputationgain = "-";
                        }
                        chances = c.getString("chances");
                        if (chances.equals("null")) {
                            chances = "-";
                        }
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // After a failed fetch the balance is not applied, so token_user stays 0 and the token
            // field stays enabled.
            if (no_connection) {

                connection_alert();

            } else {

                // rounded to two decimals without grouping so it can be parsed back
                Double total = Double.valueOf(String.format(Locale.US, "%.2f", credit));
                token_user = credit;
                // The balance never rounds up. Credit 12.346 formats to 12.35, which is above it,
                // so token_user becomes 12.34; credit 12.344 stays as it is and displays as 12.34.
                if (token_user >= total) {
                    txtavail_token.setText(String.format("%,.2f", token_user));
                }else{
                    token_user=total-0.01;
                    txtavail_token.setText(String.format("%,.2f", token_user));
                }
                txtamount_spent.setText(String.format("%,.2f", totalspend)+" MYR");


                // With a zero balance, tokens cannot be typed at all.
                if(token_user==0){
                    ettoken.setEnabled(false);
                }


            }
        }
    }

    /**
     * Fetches the chosen outlet's name, address, rebate rate, minimum spend and token plan behind
     * a modal spinner.
     */
    public class getMerchantDetails extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        ProgressDialog pd;
        String merchant_name,merchant_address,merchantID;

        public getMerchantDetails(String merchantID) {
            this.merchantID = merchantID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Pay_With_Rewards.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = preferences.getString("aKey", "null");

            // The outlet id is URL-encoded with Uri.encode before being placed in the query
            // string.
            String url = "https://app-backend.example/ios/epayment.php?action=outlet&outlet_id=" + Uri.encode(merchantID);
            System.out.print(url);
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result " + response.toString());
                try {
                    JSONObject jsonRootObject = new JSONObject(response.toString());

                    JSONObject jsonOutlet = jsonRootObject.getJSONObject("outlet");

                    merchant_name = jsonOutlet.getString("name");
                    merchant_address = jsonOutlet.getString("address");
                    // rebate, min_spend and token_plan are written straight to the activity's
                    // fields from the background thread; the estimate and the payment dialog read
                    // them later.
                    rebate = jsonOutlet.getDouble("calculation");
                    min_spend = jsonOutlet.getDouble("min_spend");
                    token_plan = jsonOutlet.getString("token_plan");

                } catch (final JSONException e) {
                    e.printStackTrace();

                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {
                txtname.setText(merchant_name);
                txtmerchant_add.setText(merchant_address);
                double rebate_percent;
                // The rate is a fraction shown as a percentage: 0.05 becomes "5.00%".
                rebate_percent = rebate*100;
                txtrebate.setText(""+String.format("%.2f", rebate_percent)+"%");
                // Here the estimate needs cash strictly above the minimum spend. Cash 150 at 0.05
                // with a minimum of 100 shows "7.50".
                if (cash_amount>min_spend){
                    double totalrewards = cash_amount*rebate;
                    txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation)+": <u>" + String.format("%.2f",totalrewards)+"</u>"));
                }
                // Replaces the earlier note with one that also states the minimum spend, formatted
                // to two decimals, needed for rewards.
                txtmsg1.setText(Html.fromHtml("<font color='red'>&lowast;</font> "+resources_language.getString(R.string.tokenpaymentnorewards)+" <br /> "+resources_language.getString(R.string.getrewardswithmin1)+String.format("%.2f",min_spend)+" "+resources_language.getString(R.string.getrewardswithmin2)));
            }
            // The spinner is dismissed in both branches, after the alert or after the details are
            // filled in.
            pd.dismiss();
        }
    }

    /**
     * Asks the server whether the user has a pending payment and, if so, collects everything the
     * pending dialog needs to resume or cancel it. It runs without a spinner.
     */
    public class checkSecureKeyExist extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        String success;
        String bill_no,outlet_id,address,name,token_plan;
        double spend_amount,total_cash,total_online_payment,total_token,calculation,min_spend;
        int status_cash,status_token,status_online_payment;
        ProgressDialog pd;

        public checkSecureKeyExist() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
    SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = preferences.getString("aKey", "null");

            String url = "https://app-backend.example/ios/epayment.php?action=secure_key&access_key=" + aKey;
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                try {
                    JSONObject jsonRootObject = new JSONObject(response.toString());
                    // Only a success value of exactly "pending transaction exist" causes the
                    // fields to be read; any other reply leaves the screen unchanged.
                    if(jsonRootObject.has("success")) {
                        success = jsonRootObject.getString("success");
                        if(success.equals("pending transaction exist")) {
                            // stored on the activity so the payment dialog reuses the pending transaction
                            secure_key = jsonRootObject.getString("secure_key");
                            bill_no = jsonRootObject.getString("bill_no");
                            spend_amount = jsonRootObject.getDouble("spend_amount");
                            total_token = jsonRootObject.getDouble("total_token");
                            total_cash = jsonRootObject.getDouble("total_cash");
                            total_online_payment = jsonRootObject.getDouble("total_online_payment");
                            total_token = jsonRootObject.getDouble("total_token");
                            status_token = jsonRootObject.getInt("status_token");
                            status_online_payment = jsonRootObject.getInt("status_online_payment");
                            status_cash = jsonRootObject.getInt("status_cash");
                            JSONObject jsonOutlet = jsonRootObject.getJSONObject("outlet");
                            name = jsonOutlet.getString("name");
                            address = jsonOutlet.getString("address");
                            outlet_id = jsonOutlet.getString("outlet_id");
                            // token_plan here is the task's own field and does not change the
                            // activity's token_plan.
                            token_plan = jsonOutlet.getString("token_plan");
                            calculation = jsonOutlet.getDouble("calculation");
                            min_spend = jsonOutlet.getDouble("min_spend");

                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();

                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {
                // The constant is compared on the left, so a null success, from a reply without
                // that key or JSON that failed to parse, simply skips the dialog.
                if ("pending transaction exist".equals(success)) {
                    payment_pendingsecurekey(outlet_id , bill_no, spend_amount, total_cash, total_token, secure_key, token_plan,status_cash,status_online_payment,status_token);
                }
            }
        }
    }

    /**
     * Asks the server to delete the pending transaction for the given key, and shows the server's
     * error text when it refuses.
     */
    public class cancelPayment extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        String success;
        String error;
        String secure_key;
        ProgressDialog pd;

        public cancelPayment(String secure_key) {
            this.secure_key = secure_key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Pay_With_Rewards.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = preferences.getString("aKey", "null");

            // The key is placed in the query string as it is, without encoding.
            String url = "https://app-backend.example/ios/epayment.php?action=delete&secure_key=" + secure_key;
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result " + response.toString());
                try {
                    JSONObject jsonRootObject = new JSONObject(response.toString());

                    // A reply without "success" is recorded as an error and its "error" text is
                    // kept for the toast.
                    if (jsonRootObject.has("success")) {
                        success = jsonRootObject.getString("success");

                    } else {
                        success = "error";
                        error = jsonRootObject.getString("error");

                    }

                } catch (final JSONException e) {
                    e.printStackTrace();

                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {

                // Only an explicit error reply shows a toast; a success, or JSON that fails to
                // parse, ends quietly apart from closing the spinner.
                if ("error".equals(success)) {
                    Toast.makeText(Pay_With_Rewards.this, error, Toast.LENGTH_SHORT).show();
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Registers a new pending payment for the current outlet and amounts. On success it opens the
     * confirmation page with the secure key the server returns.
     */
    public class submitPaymentMethod extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        ProgressDialog pd;
        String error,outlet_name,outlet_address,merchantID,bill_no,success,tac,secure_key,selected_method;
        /**
         * These fields shadow the activity's cash_amount and token_amount, so the URL and the
         * confirmation extras use the values captured when the task was created.
         */
        double total_amount,cash_amount,token_amount;

        public submitPaymentMethod(String merchantID, String bill_no, String selected_method, double total_amount, double cash_amount, double token_amount) {
            this.merchantID = merchantID;
            this.bill_no = bill_no;
            this.selected_method = selected_method;
            this.total_amount = total_amount;
            this.cash_amount = cash_amount;
            this.token_amount = token_amount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Pay_With_Rewards.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = preferences.getString("aKey", "null");

            // The amount is added through Double.toString, so 60 is sent as "60.0"; the bill
            // number is URL-encoded.
            String url = "https://app-backend.example/ios/epayment.php?action=pending&outlet_id=" + Uri.encode(merchant_ID) + "&access_key=" +aKey +"&amount="+total_amount+"&bill_no="+Uri.encode(bill_no);

            String select = "";

            // Card and online payment are both sent under the parameter name "online_payment";
            // only cash uses its own name.
            if(selected_method.equals("cash")){
                select = selected_method;
            }else if(selected_method.equals("online_payment")||selected_method.equals("credit_card")){
                select = "online_payment";
            }

            // A zero part is left out. Cash 60 and tokens 40 paid by card add
            // "&online_payment=60.0&token=40.0", while cash 0 adds only "&token=40.0".
            if(cash_amount == 0){
                url += "&token="+token_amount;
            }else if(token_amount == 0){
                url += "&"+select+"="+cash_amount;
            }else{
                url += "&"+select+"="+cash_amount+"&token="+token_amount;
            }

            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                    con.disconnect();
                }
                try {
                    JSONObject jsonRootObject = new JSONObject(response.toString());
                    // A reply without "success" is treated as a refusal and its "error" text is
                    // kept; a reply with it must also contain the key, code and outlet fields.
                    if (jsonRootObject.has("success")) {

                        success = jsonRootObject.getString("success");
                        secure_key = jsonRootObject.getString("secure_key");
                        tac = jsonRootObject.getString("tac");

                        JSONObject jsonOutlet = jsonRootObject.getJSONObject("outlet");
                        outlet_name = jsonOutlet.getString("name");
                        outlet_address = jsonOutlet.getString("address");


                    } else {
                        success = "error";
                        error = jsonRootObject.getString("error");

                    }



                } catch (final JSONException e) {
                    e.printStackTrace();

                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {

                // A null success, left when the JSON fails to parse, shows the toast with the
                // error, which is then also null.
                if (success != null && !success.equals("error")) {
                    Intent intent = new Intent(Pay_With_Rewards.this, Pay_With_Rewards_Confirm_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", merchant_ID);
                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                    // The token and cash amounts and the secure key come from this task's own
                    // fields; the purchase, merchant and bill number come from the activity. The
                    // activity's secure_key is not updated.
                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                    bundle.putString("BILL_NO", billno);
                    bundle.putString("SECURE_KEY",secure_key);
                    bundle.putString("SELECTED_METHOD",selected_method);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(Pay_With_Rewards.this, error, Toast.LENGTH_SHORT).show();
                }
            }
            pd.dismiss();
        }
    }

}
