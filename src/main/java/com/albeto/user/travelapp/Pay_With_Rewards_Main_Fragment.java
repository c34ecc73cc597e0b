/*
 * Lets a signed-in user split a purchase between cash (or card and online payment) and a balance
 * of reward tokens, then either creates a pending payment on the server or passes the split on to
 * a QR scanner, confirmation or web payment screen. The values given to newInstance fill the form,
 * and onCreateView localizes and themes the views and wires three text watchers that keep purchase
 * = cash + token. It also wires a pay button that routes by whether a merchant ID is set. Each
 * onResume starts checkSecureKeyExist, which may offer to resume a pending transaction, and
 * User_Profile, which loads the token balance and then starts getPhoneNumber to decide whether
 * phone registration must come first. The inner tasks write shared fragment fields such as
 * secure_key, token_user, rebate, min_spend and token_plan, which later click handlers read.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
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

public class Pay_With_Rewards_Main_Fragment extends Fragment{
    RelativeLayout name_big_layout, total_amount_big_layout, rebate_big_layout, amount_spent_big_layout, avail_token_big_layout;
    LinearLayout register_phone_layout, payment_layout;
    TextView txttitle_name,txttitle_merchant_add,txttitle_rebate,txtamount_spent,txttitle_amount_spent,txttitle_avail_token,
            txtavail_token,txttitle_purchase_amount,txttotalrewards,txtmsg1,txttitle_billno,txttitle_cash,txttitle_token;
    TextView txtname,txtmerchant_add,txtrebate,txtTelNo,txtTitleTelNo;
    EditText etPurchaseAmount,etTelNo,etbillno,etcash,ettoken;
    Button btnPay;
    Context context_language;
    Resources resources_language;
    /**
     * Theme colour strings read from the "AppColorTheme" preferences in onCreateView. They are
     * passed straight to Color.parseColor whenever buttons, titles and dialogs are styled.
     */
    String primary_color, secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,
            icon_color,toolbar_color,language,status;
    int transparent_color;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * user_mobileno is filled by getPhoneNumber, and "", "null" and "none" all count as an
     * unverified number. An empty merchant_ID selects scan-to-pay mode. token_plan is set by
     * getMerchantDetails and decides which buttons the payment-method dialog offers.
     */
    String pendingpayment_json = "", user_mobileno="", merchant_ID,user_fname="",user_lname="",token_plan;
    /**
     * token_user is the spendable token balance set by User_Profile. rebate, a fraction such as
     * 0.05, and min_spend come from getMerchantDetails. The last three hold the current split, and
     * the watchers and the pay button read them back from the edit texts.
     */
    double token_user =0.00, rebate= 0.0, min_spend = 0.0, purchased_amount = 0.0, token_amount = 0.0, cash_amount = 0.0;
    Button btnVerify;
    /**
     * A non-empty secure_key means the server already holds a pending transaction for this user.
     * checkSecureKeyExist sets it and cancelPayment clears it. While it is empty, each payment
     * path must first create one through submitPaymentMethod.
     */
    String billno = "", secure_key = "";
    ArrayList<CountryPhoneCode> countryPhoneCodes = new ArrayList<>();
    /**
     * just_online is set when the pending transaction was an online payment, and it hides the cash
     * button in payment_customdialog. Both flags are reset when no transaction is pending or after
     * a cancel succeeds.
     */
    boolean just_online=false, just_cash = false;

    public Pay_With_Rewards_Main_Fragment(){

    }

    /**
     * Packs the six values under the keys that onCreate reads back, and the same keys are used for
     * the bundles sent on to the next screens. The token_user parameter is stored as
     * "TOKEN_AMOUNT", so it arrives in token_amount, not in the token_user balance field.
     */
    public static Pay_With_Rewards_Main_Fragment newInstance(String data_from_parents, String merchant_ID, double purchased_amount,
                                                 double token_user, double cash_amount, String billno) {
        Pay_With_Rewards_Main_Fragment myFragment = new Pay_With_Rewards_Main_Fragment();

        Bundle args = new Bundle();
        args.putString("JSON", data_from_parents);
        args.putString("MERCHANT_ID", merchant_ID);
        args.putDouble("PURCHASE_AMOUNT", purchased_amount);
        args.putDouble("TOKEN_AMOUNT", token_user);
        args.putDouble("CASH_AMOUNT", cash_amount);
        args.putString("BILL_NO", billno);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys missing from the bundle fall back to "" or 0.0, except "JSON", which has no
        // default. Without any arguments the field initializers stay in force.
        if (getArguments() != null) {
            pendingpayment_json = getArguments().getString("JSON");
            merchant_ID = getArguments().getString("MERCHANT_ID", "");
            purchased_amount = getArguments().getDouble("PURCHASE_AMOUNT", 0.0);
            token_amount = getArguments().getDouble("TOKEN_AMOUNT", 0.0);
            cash_amount = getArguments().getDouble("CASH_AMOUNT", 0.0);
            billno = getArguments().getString("BILL_NO", "");
        }
    }

    /** A typed amount; empty or unreadable text, such as a lone ".", counts as 0. */
    private double amount(String typed) {
        // Double.parseDouble trims surrounding whitespace and accepts exponent forms, so " 12.5 "
        // gives 12.5 and "1e3" gives 1000.0.
        try {
            return Double.parseDouble(typed);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myInflatedView = inflater.inflate(R.layout.pay_with_rewards_main_fragment, container, false);

        // Each colour falls back to the text "null" when the key is absent, and the transparent
        // value falls back to 0.
        SharedPreferences prefs_version = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = prefs_version.getString("primary", "null");
        secondary_color = prefs_version.getString("secondary", "null");
        tertiary_color = prefs_version.getString("tertiary", "null");
        button_color = prefs_version.getString("button", "null");
        title_color = prefs_version.getString("title", "null");
        dashboard_color = prefs_version.getString("dashboard", "null");
        nav_top_color = prefs_version.getString("nav_top", "null");
        logo_color = prefs_version.getString("logo", "null");
        icon_color = prefs_version.getString("icon", "null");
        toolbar_color = prefs_version.getString("toolbar", "null");
        transparent_color = prefs_version.getInt("transparent", 0);

        //get value for language choices
        SharedPreferences language_prefs = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_prefs.getString("language", "en");

        // Both branches make the same call, so the stored language is applied whatever
        // LocaleHelper reports. resources_language has to be set here because every localized
        // label below reads from it.
        if(!LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(language)){
            context_language = LocaleHelper.setLocale(getActivity(), language);
            resources_language = context_language.getResources();
        }else{
            context_language = LocaleHelper.setLocale(getActivity(), language);
            resources_language = context_language.getResources();
        }

        // An instance of the login activity class is created only to call its getPreferences
        // helper for the "status" value, which is then logged.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(getActivity(),"status");

        Log.d("status",status);

        txttitle_name = (TextView) myInflatedView.findViewById(R.id.txttitle_name);
        txttitle_merchant_add = (TextView) myInflatedView.findViewById(R.id.txttitle_merchant_add);
        txttitle_rebate = (TextView) myInflatedView.findViewById(R.id.txttitle_rebate);
        txtname = (TextView) myInflatedView.findViewById(R.id.txtname);
        txtmerchant_add = (TextView) myInflatedView.findViewById(R.id.txtmerchant_add);
        txtrebate = (TextView) myInflatedView.findViewById(R.id.txtrebate);
        txttitle_purchase_amount = (TextView) myInflatedView.findViewById(R.id.txttitle_purchase_amount);
        txttitle_billno = (TextView) myInflatedView.findViewById(R.id.txttitle_billno);
        txttitle_cash = (TextView) myInflatedView.findViewById(R.id.txttitle_cash);
        txttitle_token = (TextView) myInflatedView.findViewById(R.id.txttitle_token);
        txttitle_amount_spent = (TextView) myInflatedView.findViewById(R.id.txttitle_amount_spent);
        txtamount_spent = (TextView) myInflatedView.findViewById(R.id.txtamount_spent);
        txttitle_avail_token = (TextView) myInflatedView.findViewById(R.id.txttitle_avail_token);
        txtavail_token = (TextView) myInflatedView.findViewById(R.id.txtavail_token);
        txttotalrewards = (TextView) myInflatedView.findViewById(R.id.txttotalrewards);
        txtmsg1 = (TextView) myInflatedView.findViewById(R.id.txtmsg1);
        etPurchaseAmount = (EditText) myInflatedView.findViewById(R.id.etPurchaseAmount);
        etbillno = (EditText) myInflatedView.findViewById(R.id.etbillno);
        etcash = (EditText) myInflatedView.findViewById(R.id.etcash);
        ettoken = (EditText) myInflatedView.findViewById(R.id.ettoken);
        btnPay = (Button) myInflatedView.findViewById(R.id.btnPay);


        register_phone_layout = (LinearLayout) myInflatedView.findViewById(R.id.register_phone_layout);
        payment_layout = (LinearLayout) myInflatedView.findViewById(R.id.payment_layout);

        txtTelNo = (TextView) myInflatedView.findViewById(R.id.txtTelNo);
        txtTitleTelNo = (TextView) myInflatedView.findViewById(R.id.txtTitleTelNo);
        etTelNo = (EditText) myInflatedView.findViewById(R.id.etTelNo);
        btnVerify = (Button) myInflatedView.findViewById(R.id.btnVerify);

        name_big_layout = (RelativeLayout) myInflatedView.findViewById(R.id.name_big_layout);
        total_amount_big_layout = (RelativeLayout) myInflatedView.findViewById(R.id.total_amount_big_layout);
        rebate_big_layout = (RelativeLayout) myInflatedView.findViewById(R.id.rebate_big_layout);
        amount_spent_big_layout = (RelativeLayout) myInflatedView.findViewById(R.id.amount_spent_big_layout);
        avail_token_big_layout = (RelativeLayout) myInflatedView.findViewById(R.id.avail_token_big_layout);
        // setColor styles btnPay and btnVerify, so it has to run after both have been found in the
        // inflated view.
        setColor();

        // The payment panel shows first. getPhoneNumber later swaps in the registration panel when
        // the profile has no usable phone number.
        register_phone_layout.setVisibility(View.GONE);
        payment_layout.setVisibility(View.VISIBLE);
        btnPay.setVisibility(View.VISIBLE);

        String prefix="<font color='#3573a8'>Activate & Start Using</font><br>";
        String suffix="<font color='#969696'><small>Pay With Rewards</small></font>";
        txtTitleTelNo.setText(Html.fromHtml(prefix+suffix));

        // Builds the profile update from the names loaded by getPhoneNumber, which stay "" if that
        // task has not finished, and from the typed number. Every space is removed from the
        // number, so "012 345 6789" becomes "0123456789". Fewer than four characters stops the
        // request with a toast.
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gfirstname = user_fname;
                String glastname = user_lname;
                String gmobile_no = etTelNo.getText().toString();

                // Only one trailing space is cut, so "Ali  " becomes "Ali ".
                if(gfirstname.endsWith(" ")){
                    gfirstname = gfirstname.substring(0, gfirstname.length() - 1);
                }

                if(glastname.endsWith(" ")){
                    glastname = glastname.substring(0, glastname.length() - 1);
                }

                gmobile_no = gmobile_no.replace(" ","");

                if((gmobile_no.length() < 4)){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_LONG).show();
                }else {
                    new SaveUserProfile(gfirstname,glastname,gmobile_no).execute();
                }
            }
        });

        txttitle_name.setText(resources_language.getString(R.string.merchant_name));
        txttitle_merchant_add.setText(resources_language.getString(R.string.merchant_address));
        txttitle_rebate.setText(resources_language.getString(R.string.cash_rebate));
        txttitle_amount_spent.setText(resources_language.getString(R.string.dashboard_totalspend));
        txttitle_avail_token.setText(resources_language.getString(R.string.dashboard_token));
        txttitle_purchase_amount.setText(resources_language.getString(R.string.purchase_amount));
        txttitle_billno.setText(resources_language.getString(R.string.billno));
        txttitle_cash.setText(resources_language.getString(R.string.cash));
        txttitle_token.setText(resources_language.getString(R.string.token));
        txtmsg1.setText(Html.fromHtml("<font color='red'>&lowast;</font> "+resources_language.getString(R.string.tokenpaymentnorewards)));
        btnPay.setText(resources_language.getString(R.string.cart_paynow));
        // The estimate shows a "Processing" placeholder until the cash watcher or
        // getMerchantDetails can compute a figure.
        txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation) + ": <font color='lightgrey'><i>"+"Processing" +"</i></font>"));

        // setDetails fills the form before any text watcher is attached, so this first fill does
        // not start a recalculation; ettoken below is also set before its watcher exists.
        setDetails();
        // With no merchant ID, the merchant name, amount and rebate panels are hidden and the
        // user's total spend and token balance show. With a merchant ID, the outlet details are
        // fetched and the balance panels are hidden.
        if(merchant_ID.equals("")){
            name_big_layout.setVisibility(View.GONE);
            total_amount_big_layout.setVisibility(View.GONE);
            rebate_big_layout.setVisibility(View.GONE);
        }else{
            new getMerchantDetails(merchant_ID).execute();
            amount_spent_big_layout.setVisibility(View.GONE);
            avail_token_big_layout.setVisibility(View.GONE);
        }

        DecimalFormat df_profile = new DecimalFormat("####0.00");

        // The double is concatenated as is, so 5 tokens show as "5.0", not "5.00".
        ettoken.setText(""+token_amount);


        // Clearing the field on click fires the purchase watcher, which ignores blank text, so no
        // recalculation runs until a digit is typed.
        etPurchaseAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPurchaseAmount.setText("");
            }
        });

        etPurchaseAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The purchase watcher only acts while this field has focus. Text written into it
                // by code while another field is focused therefore starts no recalculation. Each
                // keystroke posts its own pass, run 500 ms later on the main thread.
                if(!etPurchaseAmount.getText().toString().trim().equals("")) {

                    if (getActivity().getCurrentFocus() == etPurchaseAmount) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String purchase_amt = etPurchaseAmount.getText().toString();

                                if(purchase_amt.length() == 0){
                                    purchased_amount = 0.0;
                                }else {
                                    purchased_amount = amount(purchase_amt);
                                }

                                String token_amt = ettoken.getText().toString();

                                if(token_amt.length() == 0){
                                    token_amount = 0.0;
                                }else {
                                    token_amount = amount(token_amt);
                                }

                                String cash_amt = etcash.getText().toString();

                                if(etcash.length() == 0){
                                    cash_amount = 0.0;
                                }else {
                                    cash_amount = amount(cash_amt);
                                }

                                // With purchase 50 and token 20, the difference is 30 and cash
                                // becomes "30.00". With purchase 10 and token 20, the difference
                                // is -10, so the token field is reset to the full balance and cash
                                // is cleared.
                                double difference = purchased_amount - token_amount;

                                if(difference < 0){
                                    ettoken.setText(""+String.format("%.2f", token_user));
                                    etcash.setText("");
                                }else{
                                    etcash.setText(""+String.format("%.2f", difference));

                                }

                                // The setText calls above run the token and cash watchers at once,
                                // and these refresh token_amount and cash_amount before this
                                // check. Trace with purchase 10, token 20 and balance 30: token
                                // becomes 30 and cash 0. The check then sees 0 + 30 ≠ 10 and 30 >
                                // 10, so cash is cleared and token becomes "10.00". With purchase
                                // 50 and token 20, cash "30.00" makes 30 + 20 = 50, and nothing
                                // more changes.
                                if(cash_amount+token_amount != purchased_amount){
                                    if(token_amount > purchased_amount){
                                        etcash.setText("");
                                        ettoken.setText(""+String.format("%.2f", purchased_amount));
                                    }else{
                                        double cash = purchased_amount - token_amount;
                                        etcash.setText(""+String.format("%.2f", cash));
                                    }
                                }

                            }
                        }, 500);

                    }
                }
            }
        });

        ettoken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // token_amount is refreshed on every change, focused or not. This is what lets the
                // other watchers' setText calls on this field keep the shared value current.
                String token_amt = ettoken.getText().toString();

                if(token_amt.length() == 0){
                    token_amount = 0.0;
                }else {
                    token_amount = amount(token_amt);
                }

                if (getActivity().getCurrentFocus() == ettoken) {


                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Caps the entry at the balance. With a balance of 15.50 and 20 typed,
                            // the field becomes "15.50" and a toast appears. That setText happens
                            // while this field is focused, so it posts another pass, and the
                            // passes settle once no cap or purchase limit applies.
                            if(token_amount > token_user){
                                ettoken.setText("" + String.format("%.2f", token_user));
                                Toast.makeText(getActivity(), "Not enough token", Toast.LENGTH_SHORT).show();
                            }

                            String purchase_amt = etPurchaseAmount.getText().toString();

                            if(purchase_amt.length() == 0){
                                purchased_amount = 0.0;
                            }else {
                                purchased_amount = amount(purchase_amt);
                            }


                            String cahs_amt = etcash.getText().toString();

                            if(etcash.length() == 0){
                                cash_amount = 0.0;
                            }else {
                                cash_amount = amount(cahs_amt);
                            }

                            // Token can never exceed the purchase: purchase 10 with token 15.50
                            // leaves token "10.00" and cash empty. Otherwise cash takes the rest,
                            // so purchase 50 with token 20 gives cash "30.00".
                            if(token_amount > purchased_amount){
                                etcash.setText("");
                                ettoken.setText("" + String.format("%.2f", purchased_amount));
                            }else {
                                double difference = purchased_amount - token_amount;
                                etcash.setText("" + String.format("%.2f", difference));
                            }

                        }
                    }, 500);
                }
            }
        });


        etcash.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String cahs_amt = etcash.getText().toString();

                if(etcash.length() == 0){
                    cash_amount = 0.0;
                }else {
                    cash_amount = amount(cahs_amt);
                }

                // Only the cash part enters the estimate, and only once it reaches min_spend. With
                // cash 40 and rebate 0.05, the estimate shows 2.00. In scan-to-pay mode there is
                // no merchant rate, so the label is left alone.
                if(!merchant_ID.equals("")) {

                    if(cash_amount >= min_spend){
                        double totalcommision = cash_amount * rebate;
                        txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation) + ": <u>" + String.format("%.2f", totalcommision) + "</u>"));
                    }else{
                        txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation) + ": <font color='lightgrey'>"+"Processing" +"</font>"));
                    }
                }

                if (getActivity().getCurrentFocus() == etcash) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String purchase_amt = etPurchaseAmount.getText().toString();
                            if(purchase_amt.length() == 0){
                                purchased_amount = 0.0;
                            }else {
                                purchased_amount = amount(purchase_amt);
                            }

                            String token_amt = ettoken.getText().toString();
                            if(token_amt.length() == 0){
                                token_amount = 0.0;
                            }else {
                                token_amount = amount(token_amt);
                            }

                            // Rebalances when cash + token ≠ purchase. If cash reaches the
                            // purchase, cash is capped at the purchase and token becomes "0.00".
                            // Otherwise token takes the rest when the balance covers it. If not,
                            // token takes the whole balance and cash the remainder: purchase 50,
                            // balance 30 and cash 10 give token 30.00 and cash 20.00. If the token
                            // already exceeds the balance, none of the cases apply.
                            if (cash_amount + token_amount != purchased_amount) {
                                System.out.println(" HERE A " + cash_amount);
                                if (cash_amount >= purchased_amount && token_amount == 0) {
                                    System.out.println(" HERE B " + cash_amount);
                                    cash_amount = purchased_amount;
                                    etcash.setText("" + String.format("%.2f", cash_amount));
                                } else if (cash_amount >= purchased_amount && token_amount != 0) {
                                    System.out.println(" HERE C " + cash_amount);
                                    cash_amount = purchased_amount;
                                    etcash.setText("" + String.format("%.2f", cash_amount));
                                    ettoken.setText("0.00");
                                } else if (cash_amount < purchased_amount && token_amount <= token_user) {
                                    double token = purchased_amount - cash_amount;
                                    if (token <= token_user) {
                                        System.out.println(" HERE D " + cash_amount);
                                        ettoken.setText("" + String.format("%.2f", token));
                                        etcash.setText("" + String.format("%.2f", cash_amount));
                                    } else {
                                        System.out.println(" HERE E " + cash_amount);
                                        double cash = purchased_amount - token_user;
                                        etcash.setText("" + String.format("%.2f", cash));
                                        ettoken.setText("" + String.format("%.2f", token_user));
                                    }
                                }
                            }
                        }
                    }, 500);
                }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(" fkjkfkjfksf "+user_mobileno);

                // All spaces are removed from the bill number before it is sent.
                billno = etbillno.getText().toString();
                billno = billno.replace(" ","");

                // The pay button reads all three fields again, so it does not depend on a delayed
                // watcher pass having run.
                String purchase_amt = etPurchaseAmount.getText().toString();

                if(purchase_amt.length() == 0){
                    purchased_amount = 0.0;
                }else {
                    purchased_amount = amount(purchase_amt);
                }

                String token_amt = ettoken.getText().toString();

                if(token_amt.length() == 0){
                    token_amount = 0.0;
                }else {
                    token_amount = amount(token_amt);
                }

                String cash_amt = etcash.getText().toString();
                if(etcash.length() == 0){
                    cash_amount = 0.0;
                }else {
                    cash_amount = amount(cash_amt);
                }

                // A zero purchase is rejected before the phone check, and payment needs a number
                // that is not one of the three unverified values.
                if(purchased_amount == 0.0){
                    Toast.makeText(getActivity(), "Please enter purchase amount", Toast.LENGTH_SHORT).show();
                }else{
                    if(user_mobileno.equals("") || user_mobileno.equals("null") || user_mobileno.equals("none")){
                        Toast.makeText(getActivity(), "Please verify your phone number", Toast.LENGTH_SHORT).show();
                    }else{
                        // Scan-to-pay passes the split with an empty merchant ID to the QR scanner
                        // screen and finishes the host activity, so this screen is not kept.
                        if(merchant_ID.equals("")){
                            //SCAN TO PAY  ---------------------------------------------------------------
                            System.out.println(" from PRewards "+purchased_amount+" - "+token_amount+" "+cash_amount);
                            Intent qr_scanner = new Intent(getActivity(), QR_Scanner_Activity_Pay.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("MERCHANT_ID", merchant_ID);
                            bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                            bundle.putDouble("TOKEN_AMOUNT", token_amount);
                            bundle.putDouble("CASH_AMOUNT", cash_amount);
                            bundle.putString("BILL_NO", billno);
                            qr_scanner.putExtras(bundle);
                            startActivity(qr_scanner);
                            getActivity().finish();
                        }else{
                            //go to single payment page ---------------------------------------------------------------
                            if(purchased_amount ==  token_amount) {
                                if(secure_key.equals("")) {
                                    new submitPaymentMethod(merchant_ID, billno, "cash", purchased_amount, cash_amount, token_amount).execute();
                                }else{
                                    Intent confirmation_page = new Intent(getActivity(), Pay_With_Rewards_Confirm_Page.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("MERCHANT_ID", merchant_ID);
                                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                                    bundle.putString("BILL_NO", billno);
                                    bundle.putString("SECURE_KEY", secure_key);
                                    confirmation_page.putExtras(bundle);
                                    startActivity(confirmation_page);
                                }
                            }else {
                                //go to payment page
                                payment_customdialog();
                            }
                        }
                    }
                }

            }
        });
        return myInflatedView;
    }

    /**
     * A zero purchase clears the purchase and cash fields so their hints show. Token and bill
     * number are always written. Doubles are concatenated directly, so 12.5 shows as "12.5". When
     * this runs after the watchers are attached, each setText runs them, and their focus checks
     * leave only field and estimate updates.
     */
    public void setDetails(){

        if(purchased_amount == 0.0){
            etPurchaseAmount.setText("");
            etcash.setText("");
        }else {
            etPurchaseAmount.setText("" + purchased_amount);
            etcash.setText("" + cash_amount);
        }
        ettoken.setText("" + token_amount);
        etbillno.setText("" + billno);
    }

    /**
     * The eight corner radii are x/y pairs for the four corners, so zeros give the pay button
     * square corners and tens round the verify button. Both buttons take primary_color as fill and
     * button_color as text.
     */
    public void setColor(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        gradientDrawable.setColor(Color.parseColor(primary_color));
        btnPay.setBackgroundDrawable(gradientDrawable);
        btnPay.setTextColor(Color.parseColor(button_color));

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable1.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gradientDrawable1.setColor(Color.parseColor(primary_color));
        btnVerify.setBackgroundDrawable(gradientDrawable1);
        btnVerify.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Shows the payment-method chooser. Each button either creates a pending transaction through
     * submitPaymentMethod, or continues the existing one when secure_key is set, and then closes
     * the dialog.
     */
    private void payment_customdialog() {

        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout_status = inflater.inflate(R.layout.popup_pay_method, null);

        TextView txtBigTitle = (TextView) dialoglayout_status.findViewById(R.id.txtBigTitle);
        TextView txtMsg = (TextView) dialoglayout_status.findViewById(R.id.txtMsg);
        Button btnCard = (Button) dialoglayout_status.findViewById(R.id.btnCard);
        Button btnOnline = (Button) dialoglayout_status.findViewById(R.id.btnOnline);
        Button btnCash = (Button) dialoglayout_status.findViewById(R.id.btnCash);

        String prefix = "Pay With Rewards";
        txtBigTitle.setText(prefix);
        String suffix = "How do you want to make payment? ";
        txtMsg.setText(suffix);

        // A view can only have one parent, so it is detached before becoming the dialog content.
        if (dialoglayout_status.getParent() != null) {

            ((ViewGroup)dialoglayout_status.getParent()).removeView(dialoglayout_status);
        }
        final Dialog choose_payment_dialog = new Dialog(getActivity());
        choose_payment_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        choose_payment_dialog.setContentView(dialoglayout_status);
        choose_payment_dialog.setCancelable(true);
        // Copies the window's current attributes and widens only the width to fill the screen, so
        // the other settings stay as they were.
        WindowManager.LayoutParams ippLayoutParam = new WindowManager.LayoutParams();
        ippLayoutParam.copyFrom(choose_payment_dialog.getWindow().getAttributes());
        ippLayoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        choose_payment_dialog.getWindow().setAttributes(ippLayoutParam);
        choose_payment_dialog.getWindow().setGravity(Gravity.CENTER);
        choose_payment_dialog.show();

        btnCard.setTextColor(Color.parseColor(secondary_color));
        btnCash.setTextColor(Color.parseColor(secondary_color));
        btnOnline.setTextColor(Color.parseColor(secondary_color));

        // A "postpaid" plan offers card and online payment too, with cash hidden when the pending
        // transaction was online. Any other plan leaves cash as the only choice.
        if(token_plan.equals("postpaid")) {
            btnCard.setVisibility(View.VISIBLE);
            btnOnline.setVisibility(View.VISIBLE);

            if(just_online == true){
                btnCash.setVisibility(View.GONE);
            }

        }else{
            btnCard.setVisibility(View.GONE);
            btnOnline.setVisibility(View.GONE);
        }

        // A card choice is sent to the server as "online_payment" because submitPaymentMethod maps
        // both names that way. With a pending key the web payment screen opens directly.
        // RESEND_CODE is added only when tokens are part of the split.
        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(secure_key.equals("")){
                    new submitPaymentMethod( merchant_ID,
                            billno,
                            "credit_card",
                            purchased_amount,
                            cash_amount,
                            token_amount).execute();
                }else{
                    Intent paynow_page = new Intent(getActivity(), WebView_Pay_Rewards_Update.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", merchant_ID);
                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                    bundle.putString("BILL_NO", billno);
                    bundle.putString("SECURE_KEY", secure_key);
                    bundle.putString("SELECTED_METHOD", "credit_card");
                    if(token_amount>0.0){
                        bundle.putBoolean("RESEND_CODE", true);
                    }
                    paynow_page.putExtras(bundle);
                    startActivity(paynow_page);
                }
                choose_payment_dialog.dismiss();
            }
        });

        // Same flow as the card button, with "online_payment" as the method named in the bundle.
        btnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(secure_key.equals("")) {
                    new submitPaymentMethod( merchant_ID,
                            billno,
                            "online_payment",
                            purchased_amount,
                            cash_amount,
                            token_amount).execute();
                }else{
                    Intent paynow_page = new Intent(getActivity(), WebView_Pay_Rewards_Update.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", merchant_ID);
                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                    bundle.putString("BILL_NO", billno);
                    bundle.putString("SECURE_KEY", secure_key);
                    bundle.putString("SELECTED_METHOD", "online_payment");
                    if(token_amount>0.0){
                        bundle.putBoolean("RESEND_CODE", true);
                    }
                    paynow_page.putExtras(bundle);
                    startActivity(paynow_page);
                }
                choose_payment_dialog.dismiss();
            }
        });

        // Cash goes to the confirmation screen rather than the web payment screen. The bundle has
        // no SELECTED_METHOD here, unlike the card and online paths.
        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(secure_key.equals("")) {
                    new submitPaymentMethod(merchant_ID,
                            billno,
                            "cash",
                            purchased_amount,
                            cash_amount,
                            token_amount).execute();
                }else{
                    Intent confirmation_page = new Intent(getActivity(), Pay_With_Rewards_Confirm_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", merchant_ID);
                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                    bundle.putString("BILL_NO", billno);
                    bundle.putString("SECURE_KEY", secure_key);
                    if(token_amount>0.0){
                        bundle.putBoolean("RESEND_CODE", true);
                    }
                    confirmation_page.putExtras(bundle);
                    startActivity(confirmation_page);
                }
                choose_payment_dialog.dismiss();
            }
        });
    }

    /**
     * Asks whether to resume the pending transaction described by the server values passed in from
     * checkSecureKeyExist. Yes resumes it, No deletes it on the server, and the exit button only
     * closes the dialog.
     */
    private void payment_pendingsecurekey(final String outlet_id, final String bill_no, final double spend_amount, final double total_cash,
                                          final double total_token, final String secure_key, final String token_plan, final int status_cash,
                                          final int status_online_payment, final int status_token) {

        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout_status = inflater.inflate(R.layout.popup_alert_pending, null);

        TextView txtBigTitle = (TextView) dialoglayout_status.findViewById(R.id.txtBigTitle);
        TextView txtMsg = (TextView) dialoglayout_status.findViewById(R.id.txtMsg);
        RelativeLayout title_layout = (RelativeLayout) dialoglayout_status.findViewById(R.id.title_layout);
        Button btnConfirm = (Button) dialoglayout_status.findViewById(R.id.btnconfirm);
        Button btnCancel = (Button) dialoglayout_status.findViewById(R.id.btncancel);
        Button btnExit = (Button) dialoglayout_status.findViewById(R.id.exitBtn);

        String prefix = "Pending Transaction";
        txtBigTitle.setText(prefix);
        String suffix = "Do you wish to continue your previous transaction?";
        txtMsg.setText(suffix);

        // When the server totals do not add up, the token total is kept and cash becomes the rest.
        // Spend 100 with cash 0 and token 30 gives token_amount 30 and cash_amount 70. These
        // fields are what the online branch below sends.
        if((total_cash+total_token) != spend_amount){
            token_amount = total_token;
            cash_amount = spend_amount - total_token;
        }


        if (dialoglayout_status.getParent() != null) {

            ((ViewGroup)dialoglayout_status.getParent()).removeView(dialoglayout_status);
        }
        final Dialog pending_dialog = new Dialog(getActivity());
        pending_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pending_dialog.setContentView(dialoglayout_status);
        // The dialog cannot be dismissed with back or an outside tap, so the user has to pick one
        // of the three buttons.
        pending_dialog.setCancelable(false);
        WindowManager.LayoutParams ippLayoutParam = new WindowManager.LayoutParams();
        ippLayoutParam.copyFrom(pending_dialog.getWindow().getAttributes());
        ippLayoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        pending_dialog.getWindow().setAttributes(ippLayoutParam);
        pending_dialog.getWindow().setGravity(Gravity.CENTER);
        pending_dialog.show();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        gradientDrawable.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable);
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable1.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gradientDrawable1.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(gradientDrawable1);
        btnConfirm.setTextColor(Color.parseColor(button_color));

        btnCancel.setBackgroundDrawable(gradientDrawable1);
        btnCancel.setTextColor(Color.parseColor(button_color));

        btnConfirm.setText("Yes");
        btnCancel.setText("No");

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pending_dialog.dismiss();

                // status_cash 1 opens confirmation with the server's own values.
                // status_online_payment 1 opens the web payment screen, filled from the fragment's
                // fields rather than the parameters. In any other case the pending values are
                // loaded into the form, the outlet is fetched, and the merchant panels replace the
                // balance panels.
                if(status_cash == 1) {
                    //cash
                    System.out.println(" hereee A");
                    Intent confirmation_page = new Intent(getActivity(), Pay_With_Rewards_Confirm_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", outlet_id);
                    bundle.putDouble("PURCHASE_AMOUNT", spend_amount);
                    bundle.putDouble("TOKEN_AMOUNT", total_token);
                    bundle.putDouble("CASH_AMOUNT", total_cash);
                    bundle.putString("BILL_NO", bill_no);
                    bundle.putString("SECURE_KEY", secure_key);
                    if(total_token>0.0){
                        bundle.putBoolean("RESEND_CODE", true);
                    }
                    confirmation_page.putExtras(bundle);
                    startActivity(confirmation_page);
                }else{
                    if(status_online_payment == 1) {

                        Intent paynow_page = new Intent(getActivity(), WebView_Pay_Rewards_Update.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("MERCHANT_ID", merchant_ID);
                        bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                        bundle.putDouble("TOKEN_AMOUNT", token_amount);
                        bundle.putDouble("CASH_AMOUNT", cash_amount);
                        bundle.putString("BILL_NO", billno);
                        bundle.putString("SECURE_KEY", secure_key);
                        bundle.putString("SELECTED_METHOD", "online_payment");
                        if(total_token>0.0){
                            bundle.putBoolean("RESEND_CODE", true);
                        }
                        paynow_page.putExtras(bundle);
                        startActivity(paynow_page);
                    }else{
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

            }
        });

        // No deletes the pending transaction on the server, and cancelPayment clears secure_key
        // and the flags once that succeeds.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new cancelPayment(secure_key).execute();

                pending_dialog.dismiss();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pending_dialog.dismiss();
            }
        });
    }

    /**
     * Offers phone verification for the number just saved. Confirming opens the verification
     * screen with that number, a fixed country code "60" and an empty old number, then finishes
     * the host activity.
     */
    private void go_Verify(final String new_mobile){

        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout_status = inflater.inflate(R.layout.popup_verify_alert, null);

        RelativeLayout title_layout = (RelativeLayout) dialoglayout_status.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) dialoglayout_status.findViewById(R.id.txtBigTitle);

        TextView txtMessage = (TextView) dialoglayout_status.findViewById(R.id.txtMessage);
        txtMessage.setText(resources_language.getString(R.string.alert_verify_number));

        Button btnConfirm = (Button) dialoglayout_status.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialoglayout_status.findViewById(R.id.btnCancel);

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable1.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gradientDrawable1.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(gradientDrawable1);
        btnCancel.setBackgroundDrawable(gradientDrawable1);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        gradientDrawable.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        if (dialoglayout_status.getParent() != null) {

            ((ViewGroup) dialoglayout_status.getParent()).removeView(dialoglayout_status);
        }
        final Dialog verify_dialog = new Dialog(getActivity());
        verify_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verify_dialog.setContentView(dialoglayout_status);
        verify_dialog.setCancelable(true);
        WindowManager.LayoutParams ippLayoutParam = new WindowManager.LayoutParams();
        ippLayoutParam.copyFrom(verify_dialog.getWindow().getAttributes());
        ippLayoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        verify_dialog.getWindow().setAttributes(ippLayoutParam);
        // This dialog sits at the bottom of the screen, while the other dialogs here are centred.
        verify_dialog.getWindow().setGravity(Gravity.BOTTOM);
        verify_dialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), Verify_Phone_Change.class);
                Bundle bundle = new Bundle();
                bundle.putString("mobile_no", new_mobile);
                bundle.putString("country_code","60");
                bundle.putString("old_mobile_number", "");
                i.putExtras(bundle);
                startActivity(i);
                getActivity().finish();

                verify_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verify_dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both tasks run on every resume, for example after returning from the confirmation or web
        // payment screen, so the pending state and token balance are fetched again. By default
        // AsyncTask.execute runs background work one task at a time, in order.
        new checkSecureKeyExist().execute();
        new User_Profile().execute();
    }

    //(((((((((((((((((((((((((((( all asyc )))))))))))))))))))))))))))))

    public class getPhoneNumber extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        String response_received = "";
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            //get Access Key from Login Preference
            SharedPreferences login = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = login.getString("aKey", "null");

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currentDate = df.format(c.getTime());

            String data = "https://rewards-api.example/edit_profileios.php?token="+aKey;

            try {
                URL url = new URL(data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }

            // If the request failed, the response stays empty and the three fields keep their
            // earlier values. A JSON error after the first getString leaves them only partly
            // updated.
            if (!response_received.equals("")) {
                //show data
                try {

                    JSONObject jsonRootObject_list = new JSONObject(response_received);
                    JSONObject jsonObject = jsonRootObject_list.getJSONObject("data");

                    user_mobileno = jsonObject.getString("mno");
                    user_fname = jsonObject.getString("fname");
                    user_lname = jsonObject.getString("lname");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection) {
                //blank error or message connection

                connection_alert();
            }

            System.out.println(" dfkjksdfkjsf "+user_mobileno);
            // Without a usable number, the registration panel replaces the payment panel and the
            // pay button so the number can be verified first.
            if (user_mobileno.equals("") || user_mobileno.equals("null") || user_mobileno.equals("none")) {
                    register_phone_layout.setVisibility(View.VISIBLE);
                    payment_layout.setVisibility(View.GONE);
                    btnPay.setVisibility(View.GONE);
            }
        }
    }

    public class SaveUserProfile extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String mobile_no,firstname,lastname;
        /**
         * These fields are set when the task is constructed on the main thread, so the access key
         * is the one stored at click time.
         */
        SharedPreferences prefs = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        String aKey = prefs.getString("aKey", "null");
        boolean no_connection = false;
        String success,error,phone_change;
        public SaveUserProfile(String firstname, String lastname, String mobile_no) {
            this.mobile_no = mobile_no;
            this.firstname = firstname;
            this.lastname = lastname;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(getActivity());
            pd.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // One leading zero is dropped because the country code travels separately:
            // "0123456789" becomes "123456789" with countrycode=60. The names are URI-encoded,
            // while the number is sent as it stands.
            String number = mobile_no.startsWith("0") ? mobile_no.substring(1) : mobile_no;

            String url = "https://rewards-api.example/devTest/mobile.php?form=profile";

            String urlParameters  = "action=update_profile&access_key="+aKey+"&firstname="+Uri.encode(firstname)+"&lastname="+Uri.encode(lastname)+"&countrycode=60&mobileno="+number;
            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty( "charset", "utf-8" );
                conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());

                    // Any "error" key marks failure. Otherwise "success" and "phone_change" must
                    // both be present, or the JSON exception leaves error unset.
                    if(jsonObj.has("error")){
                        error = jsonObj.getString("error");

                    }else {
                        error = "none";
                        success = jsonObj.getString("success");
                        phone_change = jsonObj.getString("phone_change");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                }
                return null;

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
                //blank error or message connection

                connection_alert();
            }

            pd.dismiss();

            // The verification dialog gets the number as typed, leading zero included. The cached
            // profile and dashboard JSON are then emptied and the access key recorded, so both are
            // fetched again on the next load.
            if(error.equals("none")) {
                if (success.equals("Verification code send")) {
                    go_Verify(mobile_no);
                }
                //clear cached profile so it is fetched again
                SharedPreferences dashboard_prefs = getActivity().getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = dashboard_prefs.edit();
                editor.putString("userprofilejson","");
                editor.putString("saved_akey", aKey);
                editor.putString("datesave","");
                editor.apply();

                //clear cached dashboard content so it is fetched again
                SharedPreferences dashboard_prefs1 = getActivity().getSharedPreferences("DashboardUserProfile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = dashboard_prefs1.edit();
                editor1.putString("dashboarduserprofilejson","");
                editor1.putString("saved_akey", aKey);
                editor1.putString("datesave","");
                editor1.apply();
            }else{
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Asks the server whether this user has a pending transaction. Its min_spend and token_plan
     * fields shadow the fragment's, so reading the outlet here does not change the threshold or
     * plan used elsewhere. secure_key has no task field, so it is written straight into the
     * fragment.
     */
    public class checkSecureKeyExist extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        double calculation, min_spend, spend_amount, total_cash, total_online_payment, total_token;
        String name,address, outlet_id ,token_plan,bill_no,success;
        int status_cash,status_online_payment, status_token;


        @Override
        protected String doInBackground(String... params) {

            SharedPreferences prefs = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");

            String data = "https://deals-api.example/ios/epayment.php?action=secure_key&access_key="+aKey;

            try {
                URL url = new URL(data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());

                    if(jsonObj.has("success")){
                        success = jsonObj.getString("success");

                        // Only this success text counts as a pending transaction; any other
                        // response leaves the task's amounts at zero.
                        if(success.equals("pending transaction exist")){

                            secure_key = jsonObj.getString("secure_key");
                            bill_no = jsonObj.getString("bill_no");
                            spend_amount = jsonObj.getDouble("spend_amount");
                            total_token = jsonObj.getDouble("total_token");
                            total_cash = jsonObj.getDouble("total_cash");
                            total_online_payment = jsonObj.getDouble("total_online_payment");
                            total_token = jsonObj.getDouble("total_token");
                            status_token = jsonObj.getInt("status_token");
                            status_online_payment = jsonObj.getInt("status_online_payment");
                            status_cash = jsonObj.getInt("status_cash");

                            JSONObject json_outlet = jsonObj.getJSONObject("outlet");

                            name = json_outlet.getString("name");
                            address = json_outlet.getString("address");
                            outlet_id = json_outlet.getString("outlet_id");
                            token_plan = json_outlet.getString("token_plan");
                            calculation = json_outlet.getDouble("calculation");
                            min_spend = json_outlet.getDouble("min_spend");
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection) {
                //blank error or message connection

                connection_alert();

            }else {
                // The amount passed as the dialog's cash total is the cash total when it is
                // non-zero, or else the online total, which also sets just_online. A pending
                // transaction with neither passes cash as 0. With nothing pending, the key and
                // both flags are reset.
                if (success.equals("pending transaction exist")) {
                    if (total_cash != 0.0) {
                        just_cash = true;

                        payment_pendingsecurekey(outlet_id, bill_no, spend_amount, total_cash, total_token,
                                secure_key, token_plan, status_cash, status_online_payment, status_token);
                    } else if (total_online_payment != 0.0) {
                        just_online = true;

                        payment_pendingsecurekey(outlet_id, bill_no, spend_amount, total_online_payment, total_token,
                                secure_key, token_plan, status_cash, status_online_payment, status_token);
                    } else {
                        payment_pendingsecurekey(outlet_id, bill_no, spend_amount, total_cash, total_token,
                                secure_key, token_plan, status_cash, status_online_payment, status_token);
                    }

                } else {
                    secure_key = "";
                    just_cash = false;
                    just_online = false;
                }
            }
        }
    }

    /**
     * Creates a pending transaction and receives its secure key. Its cash_amount, token_amount and
     * secure_key fields shadow the fragment's, so the server's key stays inside the task and is
     * only forwarded in the bundle.
     */
    public class submitPaymentMethod extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String merchantID, selected_method, bill_no,secure_key, outlet_name, outlet_address;
        double total_amount, cash_amount, token_amount;
        boolean no_connection = false;
        String success,error,tac;
        public submitPaymentMethod(String merchantID, String bill_no, String selected_method, double total_amount,
                                   double cash_amount, double token_amount) {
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
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            //get Access Key from Login Preference
            SharedPreferences prefs = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");

            // The outlet comes from the fragment's merchant_ID field. The amount is the double's
            // default string, so 50 becomes "amount=50.0". Only the bill number is URI-encoded.
            String data = "https://deals-api.example/ios/epayment.php?action=pending&outlet_id="+merchant_ID+"&access_key="+aKey+"&amount="+total_amount+"&bill_no="+Uri.encode(bill_no);

            // Card and online choices both reach the server as "online_payment".
            String method="";
            //customer text
            if(selected_method.equals("cash")){
                method = "cash";
            }else if(selected_method.equals("online_payment") || selected_method.equals("credit_card")){
                method = "online_payment";
            }

            // Zero amounts are left out: cash 0 sends only "&token=20.0". Token 0 sends only the
            // method, such as "&cash=30.0". Both give "&cash=30.0&token=20.0".
            if(cash_amount == 0){
                //just token
                data += "&token="+token_amount;
            }else{
                if(token_amount == 0){
                    //just cash
                    data += "&"+method+"="+cash_amount;
                }else {
                    data += "&" + method + "=" + cash_amount + "&token=" + token_amount;
                }
            }

            //get tac & secure key
            try {
                URL url = new URL(data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());

                    // On success the new secure key, tac and outlet details are read. Otherwise
                    // success becomes "error" so onPostExecute shows the server's message.
                    if(jsonObj.has("success")){
                        success = jsonObj.getString("success");
                        secure_key = jsonObj.getString("secure_key");
                        tac = jsonObj.getString("tac");

                        //to get details out
                        JSONObject json_outlet = jsonObj.getJSONObject("outlet");
                        outlet_name = json_outlet.getString("name");
                        outlet_address = json_outlet.getString("address");
                    }else{
                        success = "error";
                        error = jsonObj.getString("error");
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection) {
                //blank error or message connection

                connection_alert();
            }else {
                if(success.equals("error")){
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }else{
                    // The bundle mixes sources. Merchant, purchase and bill number come from the
                    // fragment, while token, cash and the new secure key come from this task. Cash
                    // goes to confirmation, and the other methods go to the web payment screen.
                    if (selected_method.equals("cash")) {
                        //go to cash n confirm page
                        Intent confirmation_page = new Intent(getActivity(), Pay_With_Rewards_Confirm_Page.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("MERCHANT_ID", merchant_ID);
                        bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                        bundle.putDouble("TOKEN_AMOUNT", token_amount);
                        bundle.putDouble("CASH_AMOUNT", cash_amount);
                        bundle.putString("BILL_NO", billno);
                        bundle.putString("SECURE_KEY", secure_key);
                        bundle.putString("SELECTED_METHOD", selected_method);
                        confirmation_page.putExtras(bundle);
                        startActivity(confirmation_page);
                    }else{
                        //go to type of payment
                        Intent paynow_page = new Intent(getActivity(), WebView_Pay_Rewards_Update.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("MERCHANT_ID", merchant_ID);
                        bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                        bundle.putDouble("TOKEN_AMOUNT", token_amount);
                        bundle.putDouble("CASH_AMOUNT", cash_amount);
                        bundle.putString("BILL_NO", billno);
                        bundle.putString("SECURE_KEY", secure_key);
                        bundle.putString("SELECTED_METHOD", selected_method);
                        paynow_page.putExtras(bundle);
                        startActivity(paynow_page);
                    }
                }
            }

            pd.dismiss();
        }
    }

    /**
     * Deletes the pending transaction named by the given secure key.
     */
    public class cancelPayment extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String secure_key, success,error;

        public cancelPayment(String secure_key) {
            this.secure_key = secure_key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }


        @Override
        protected String doInBackground(String... params) {

            //get Access Key from Login Preference
            SharedPreferences prefs = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");

            String data = "https://deals-api.example/ios/epayment.php?action=delete&secure_key="+secure_key;

            try {
                URL url = new URL(data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());

                    if (jsonObj.has("success")) {
                        success = jsonObj.getString("success");
                    }else{
                        success = "error";
                        error = jsonObj.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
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
                //blank error or message connection

                connection_alert();
            } else {
               if(success.equals("error")){
                   Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
               }else {
                   // The outer instance is named because this task has its own secure_key field.
                   // Only a successful delete clears the fragment's key and flags.
                   Pay_With_Rewards_Main_Fragment.this.secure_key = "";
                   just_cash = false;
                   just_online = false;
               }
            }
            pd.dismiss();
        }
    }

    /**
     * Loads the dashboard entry for the user to get total spend and the token balance. On success
     * it starts getPhoneNumber, so the phone check always follows the balance.
     */
    public class User_Profile extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        double totalspend,credit;
        String firstname,lastname,email,reputationgain,chances,save;
        float creditF,spendF;
        int ic_email;
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            //get Access Key from Login Preference
            SharedPreferences prefs = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currentDate = df.format(c.getTime());

            SharedPreferences prefs_profile = getActivity().getSharedPreferences("DashboardUserProfile", Context.MODE_PRIVATE);
            // The cached dashboard JSON is read first and replaced by the network response. If the
            // request fails, the cached text is still parsed, but onPostExecute then only shows
            // the connection alert.
            String dashboarduserprofilejson = prefs_profile.getString("dashboarduserprofilejson", "");
            String saved_akey = prefs_profile.getString("saved_akey", "");
            String datesave = prefs_profile.getString("datesave", currentDate);

            if(datesave.equals("")){
                datesave = currentDate;
            }

            long diff = 0;

            try {
                Date d1 = null;
                Date d2 = null;

                d1 = df.parse(currentDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d1);
                d2 = df.parse(datesave);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(d2);

                //in milliseconds
                long diff1 = cal.getTimeInMillis();
                long diff2 = cal2.getTimeInMillis();

                diff = diff2 - diff1;

            } catch (ParseException e) {
                e.printStackTrace();
            }

            long diffHours = diff / (60 * 60 * 1000) % 24;

            String data = "https://deals-api.example/ios/dashboard.php?aKey="+aKey;

            try {
                URL url = new URL(data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                dashboarduserprofilejson = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }
            if (!dashboarduserprofilejson.equals("")) {

                try {

                    JSONObject jsonRootObject_list = new JSONObject(dashboarduserprofilejson);
                    JSONObject jsonObject_list = jsonRootObject_list.getJSONObject("dashboard");
                    JSONArray jsonArray_array = jsonObject_list.getJSONArray("user");

                    // Each entry overwrites the same fields, so with several users the last entry
                    // wins.
                    for (int i = 0; i < jsonArray_array.length(); i++) {

                        JSONObject jsonObject = jsonArray_array.getJSONObject(i);

                        email = jsonObject.getString("email");

                        firstname = jsonObject.getString("firstname");

                        // The server may send the text "null" for missing numbers, and that is
                        // read as 0.
                        String totalspendT= jsonObject.getString("total_spend");
                        if(totalspendT.equals("null")){
                            totalspend = 0.00;
                        }else {
                            if (!totalspendT.equals("null")) {
                                totalspend = Double.valueOf(totalspendT.trim());
                            } else {
                                totalspend = 0.00;
                            }
                        }

                        // A value without "@" is not treated as an email address, so the "icno"
                        // value is taken instead and ic_email becomes 1.
                        if (email.contains("@")) {
                            ic_email = 0;
                            email = jsonObject.getString("email");
                        } else {
                            ic_email = 1;
                            email = jsonObject.getString("icno");
                        }


                        String creditT = jsonObject.getString("credit");
                        if (!creditT.equals("null")) {
                            credit = Double.valueOf(creditT.trim());
                        } else {
                            credit = 0.00;
                        }

                        // Missing reputation points and chances show as "-".
                        reputationgain = jsonObject.getString("reputation_point");
                        if(reputationgain.equals("null")){
                            reputationgain = "-";
                        }

                        chances = jsonObject.getString("chances");
                        if(chances.equals("null")){
                            chances = "-";
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection) {
                //blank error or message connection

                connection_alert();
            } else {
                //for credit: if rounding raised the value, show one cent less
                double credit_round = Double.valueOf(String.format(Locale.US, "%.2f",credit));
                // A credit of 7.999 formats to 8.00, which is above it, so token_user becomes 7.99
                // and the user is never offered more than they hold. A credit of 7.991 formats to
                // 7.99, not above, so token_user stays 7.991 and shows as "7.99".
                if(credit >= credit_round){
                    token_user = credit;
                    txtavail_token.setText(String.format("%,.2f", token_user));
                }else {
                    token_user = credit_round-0.01;
                    txtavail_token.setText(String.format("%,.2f", token_user));
                }

                txtamount_spent.setText(String.format("%,.2f", totalspend) + " MYR");

                // With no tokens the token field is disabled, so the whole purchase has to be
                // cash.
                if(token_user == 0.0){
                    ettoken.setEnabled(false);
                }
                // The phone check starts only after a successful dashboard load, from this
                // callback.
                new getPhoneNumber().execute();

            }
        }
    }

    /**
     * Loads the outlet's name, address, rebate fraction, minimum spend and token plan. The last
     * three are written into the fragment's fields from the background thread and read by the
     * watchers and the method dialog.
     */
    public class getMerchantDetails extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String merchant_name,merchant_address,merchantID;
        public getMerchantDetails(String merchantID) {
            this.merchantID = merchantID;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences prefs = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");

            String data = "https://deals-api.example/ios/epayment.php?action=outlet&outlet_id="+merchantID;
            System.out.print(data);

            try {
                URL url = new URL(data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());

                    JSONObject json_outlet = jsonObj.getJSONObject("outlet");
                    merchant_name = json_outlet.getString("name");
                    merchant_address = json_outlet.getString("address");
                    rebate = json_outlet.getDouble("calculation");
                    min_spend = json_outlet.getDouble("min_spend");
                    token_plan = json_outlet.getString("token_plan");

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection) {
                //blank error or message connection
                connection_alert();

            }else{

                txtname.setText(merchant_name);
                txtmerchant_add.setText(merchant_address);
                // The rebate arrives as a fraction: 0.05 shows as "5.00%".
                double rebate_percent = rebate*100;
                txtrebate.setText(String.format("%.2f",rebate_percent) + "%");


                // Cash 80 with rebate 0.05 shows an estimate of 4.00. Here cash must exceed
                // min_spend, while the cash watcher also accepts equality.
                if(cash_amount>min_spend){
                    double totalcommision = cash_amount*rebate;
                    txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation) + ": <u>" + String.format("%.2f", totalcommision) + "</u>"));
                }

                // Adds the minimum spend, to two decimals, between the two localized halves of the
                // rewards message.
                txtmsg1.setText(Html.fromHtml("<font color='red'>&lowast;</font> "+resources_language.getString(R.string.tokenpaymentnorewards)+" <br /> "+resources_language.getString(R.string.getrewardswithmin1)+String.format("%.2f", min_spend)+" "+resources_language.getString(R.string.getrewardswithmin2)));
            }
            pd.dismiss();
        }
    }

    //(((((((((((((((((((((((((((( end asyc )))))))))))))))))))))))))))))

    //(((((((((((((((((((((((((((( set text & other without view))))))))))))))))))))))))))))

    public  static  String toTitleCase(String input) {
        // Capitalizes the first character after each space character and leaves the rest
        // unchanged, so "hello  wORLD" becomes "Hello  WORLD". Character.isSpaceChar is true for
        // Unicode space, line and paragraph separators but not for tabs or newlines.
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    public static ProgressDialog createProgressDialog(Context mContext) {

        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // The dialog is shown before its content is set, because ProgressDialog installs its
            // own layout when first shown. A BadTokenException, thrown when the window can no
            // longer host a dialog, is swallowed so the caller still gets a dialog object.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        dialog.setCancelable(false);
        // ColorDrawable(0) is fully transparent, so only the custom progress layout is visible.
        // Callers then call show() and later dismiss() themselves.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);

        return dialog;
    }


    /**
     * Plain holder for a country's name, code and dial code, with a getter and setter for each.
     */
    public class CountryPhoneCode{
        String country_name, country_code, dial_code;

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getDial_code() {
            return dial_code;
        }

        public void setDial_code(String dial_code) {
            this.dial_code = dial_code;
        }

    }
    /**
     * Shared alert shown by every task here when its request throws an IOException; OK just closes
     * it.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
