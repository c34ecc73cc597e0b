/*
 * Shows the confirmation step of a hotel booking paid partly with reward tokens, using the
 * merchant id, amounts, bill number and secure key passed in the launching intent. On creation it
 * starts getMerchantDetails to fill the outlet name, address and amounts. When the token amount is
 * non-zero it also starts checkSecureKeyExist, whose answer decides whether the key field expects
 * an SMS TAC or a payment password. Pay runs submitKey; on success that starts confirmSecureKey,
 * which refreshes the cached dashboard profile through User_Profile and opens the booking list.
 * Resend, cancel and password setup each start their own task, and every task uses the shared
 * secure_key and paypass fields, does its network I/O in doInBackground and touches views only in
 * its UI-thread callbacks.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the intent extras, theme colors and localized resources; the inner AsyncTask classes
 * read and write them directly, so they act as state shared between the UI callbacks and the
 * background work.
 */
public class Hotel_Booking_Rewards_Confirm_Page extends AppCompatActivity {

    Button btnCancel;
    /**
     * Created only so its getPreferences helper can read the stored login status for this
     * activity.
     */
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Assigned only inside checkingAgentStatus; onPause clears its pending callbacks when status
     * is "1".
     */
    Handler handlerCheckAgent;
    /**
     * Login status read once in onCreate; the value "1" turns on agent polling in onResume and the
     * cleanup in onPause.
     */
    String status;
    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer,rv_additional_drawer;
    /**
     * Outlet id sent as outlet_id to the epayment outlet lookup.
     */
    String merchant_ID;
    TextView txttitle_merchant_add,txttitle_name;
    TextView txtname, txtmerchant_add, txttitle_purchase_amount, txttitle_billno;
    EditText etPurchaseAmount, etbillno;
    RelativeLayout name_big_layout;
    RelativeLayout total_amount_big_layout;
    /**
     * Filled from the outlet's min_spend value on the background thread of getMerchantDetails.
     */
    double min_spend = 0;
    /**
     * Only token_amount steers behaviour here: zero hides the key entry, anything else triggers
     * the secure key check. purchased_amount is what the page displays.
     */
    double purchased_amount = 0, token_amount = 0, cash_amount = 0;
    /**
     * An empty bill number is shown as a single space rather than an empty field.
     */
    String billno = "";
    /**
     * Hex color strings from the AppColorTheme preferences, defaulting to "null"; they go straight
     * to Color.parseColor, so they must hold valid color strings before this page opens.
     */
    String icon_color, nav_top_color, dashboard_color, logo_color, toolbar_color, button_color, title_color, secondary_color, primary_color,tertiary_color;
    /**
     * "1" means a payment password exists and Pay verifies with it; "0" means Pay verifies with an
     * SMS TAC; any other value makes Pay do nothing.
     */
    String paypass;
    Button btnPay, btnResend;
    /**
     * Identifies the pending transaction; it is appended to every token, confirm, resend and
     * delete request and compared with the key the server reports.
     */
    String secure_key;
    EditText etKey;
    RelativeLayout etkey_layout;
    TextView txtChange,txtPhoneNumber;
    TextView btnReset;
    Context context_language;
    String language;
    Resources resources_language;
    int transparent_color;
    /**
     * When true and the TAC path is chosen, checkSecureKeyExist sends a fresh code automatically
     * without a tap on Resend.
     */
    boolean resend_code = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page needs launch extras: getExtras returns null when none were put, and the next
        // line would then throw.
        Bundle e = getIntent().getExtras();
        merchant_ID = e.getString("MERCHANT_ID", "");
        purchased_amount = e.getDouble("PURCHASE_AMOUNT", 0);
        token_amount = e.getDouble("TOKEN_AMOUNT", 0);
        cash_amount = e.getDouble("CASH_AMOUNT", 0);
        billno = e.getString("BILL_NO", "");
        secure_key = e.getString("SECURE_KEY", "");
        resend_code = e.getBoolean("RESEND_CODE", false);

        System.out.println("afjdlkfs " + resend_code);

        // A missing paypass preference defaults to "0", so such users are taken through the TAC
        // path.
        paypass = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("paypass", "0");

        // Each theme entry is read as a string except transparent, which is stored as an int.
        SharedPreferences dbcolor = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = dbcolor.getString("primary", "null");
        secondary_color = dbcolor.getString("secondary", "null");
        tertiary_color = dbcolor.getString("tertiary","null");
        button_color = dbcolor.getString("button", "null");
        title_color = dbcolor.getString("title", "null");
        dashboard_color = dbcolor.getString("dashboard", "null");
        nav_top_color = dbcolor.getString("nav_top", "null");
        logo_color = dbcolor.getString("logo", "null");
        icon_color = dbcolor.getString("icon", "null");
        toolbar_color = dbcolor.getString("toolbar", "null");
        transparent_color = dbcolor.getInt("transparent", 0);

        // The language code defaults to "en". LocaleHelper.setLocale returns a context whose
        // resources give strings in that language, and those resources label the views below
        // instead of getResources.
        SharedPreferences languagesettings = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languagesettings.getString("language", "en");

        if(LocaleHelper.getLanguage(Hotel_Booking_Rewards_Confirm_Page.this).equalsIgnoreCase(language))
            ;
        context_language =  LocaleHelper.setLocale(Hotel_Booking_Rewards_Confirm_Page.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.hotel_booking_rewards_confirm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A theme that was never saved leaves "null" here, which Color.parseColor rejects with an
        // exception.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is wired to the drawer but its hamburger icon is disabled; the drawer is
        // opened from the menuRight item instead.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);


        // Status bar coloring needs Lollipop or later. A white top color gets a black status bar,
        // and any other color is reused as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }


        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);

        // The status string is used later with equals in onResume and onPause, so it has to be
        // non-null here.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(Hotel_Booking_Rewards_Confirm_Page.this, "status");
        Log.d("status", status);

        // Pan mode shifts the window when the keyboard opens instead of resizing the layout,
        // keeping the key field and buttons visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        txttitle_name = (TextView) findViewById(R.id.txttitle_name);
        txttitle_merchant_add = (TextView) findViewById(R.id.txttitle_merchant_add);
        txtname = (TextView) findViewById(R.id.txtname);
        txtmerchant_add = (TextView) findViewById(R.id.txtmerchant_add);
        txttitle_purchase_amount = (TextView) findViewById(R.id.txttitle_purchase_amount);
        txttitle_billno = (TextView) findViewById(R.id.txttitle_billno);

        etPurchaseAmount = (EditText) findViewById(R.id.etPurchaseAmount);
        etbillno = (EditText) findViewById(R.id.etbillno);
        btnPay = (Button) findViewById(R.id.btnPay);
        etKey = (EditText) findViewById(R.id.etKey);
        btnReset = (TextView) findViewById(R.id.btnReset);
        btnResend = (Button) findViewById(R.id.btnResend);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        etkey_layout = (RelativeLayout) findViewById(R.id.etkey_layout);
        txtChange = (TextView) findViewById(R.id.txtChange);
        txtPhoneNumber = (TextView)findViewById(R.id.txtPhoneNumber);

        // Must run after btnPay, btnResend and btnCancel are looked up, because it styles those
        // three buttons.
        setColor();
        name_big_layout = (RelativeLayout) findViewById(R.id.name_big_layout);
        total_amount_big_layout = (RelativeLayout) findViewById(R.id.total_amount_big_layout);

        // Labels come from resources_language so they follow the chosen app language rather than
        // the device locale.
        txttitle_name.setText(resources_language.getString(R.string.hotel_name));
        txttitle_merchant_add.setText(resources_language.getString(R.string.hotel_address));
        txttitle_purchase_amount.setText(resources_language.getString(R.string.purchase_amount));
        txttitle_billno.setText(resources_language.getString(R.string.book_key));
        btnPay.setText(resources_language.getString(R.string.submit));
        btnResend.setText(resources_language.getString(R.string.cart_resend));
        btnCancel.setText(resources_language.getString(R.string.cancel));

        System.out.println(" RECEIVED TO VIEW  " + purchased_amount + " - " + token_amount + " " + cash_amount);

        // A zero token amount needs no verification key, so key entry and resend are hidden. Any
        // other amount, for example 20.0, asks the server whether a pending transaction matches
        // secure_key.
        if (token_amount == 0) {
            etkey_layout.setVisibility(View.GONE);
            btnResend.setVisibility(View.GONE);
        } else {
            new checkSecureKeyExist().execute();
        }

        // This runs after the token check and overrides its resend visibility: with paypass other
        // than "1" the resend button is made visible again.
        if (paypass.equals("1")) {
            btnResend.setVisibility(View.GONE);
        } else {
            btnResend.setVisibility(View.VISIBLE);
        }

        // Fills the outlet name, address, amount and bill number once the outlet lookup returns.
        new getMerchantDetails(merchant_ID).execute();

        // The amount and bill fields are display only.
        etPurchaseAmount.setEnabled(false);
        etbillno.setEnabled(false);

        // The phone change screen replaces this one, because finish closes the confirmation page.
        txtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changeNumber = new Intent(Hotel_Booking_Rewards_Confirm_Page.this, Pay_With_Rewards_PhoneChange.class);
                startActivity(changeNumber);
                finish();
            }
        });

        // Lets the user set or replace the payment password through the same popup the TAC path
        // opens automatically.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setpassword_popup();
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new resendCode().execute();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new cancelPayment().execute();
            }
        });

        // Password mode sends only keys of six or more characters and TAC mode only three or more.
        // For example, "abc12" (5) in password mode or "12" in TAC mode is ignored without any
        // message.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paypass.equals("1")) {
                    String text = etKey.getText().toString();
                    if (text.length() > 5) {
                        new submitKey("password", text).execute();
                    }
                } else {
                    if (paypass.equals("0")) {
                        String text = etKey.getText().toString();
                        if (text.length() > 2) {
                            new submitKey("tac", text).execute();
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds a rounded rectangle in the secondary color for the Pay button. The eight radii are
     * x,y pairs for the four corners, so each corner gets a radius of 10 px.
     */
    public void setColor(){
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd2.setColor(Color.parseColor(secondary_color));
        btnPay.setBackgroundDrawable(gd2);
        btnPay.setTextColor(Color.parseColor(button_color));

        // Resend and Cancel keep a fixed grey text color rather than a theme color.
        btnResend.setTextColor(getResources().getColor(R.color.darkgreynew));
        btnCancel.setTextColor(getResources().getColor(R.color.darkgreynew));
        btnCancel.setTextColor(getResources().getColor(R.color.darkgreynew));
    }


    /**
     * Inflates and shows the password setup dialog. Submit needs both fields non-empty and equal
     * before it starts SaveUserPassword, and SaveUserPassword switches the page to password mode
     * when the server accepts. Opened from btnReset and from the TAC branch of
     * checkSecureKeyExist.
     */
    private void setpassword_popup() {
        LayoutInflater inflatere = getLayoutInflater();
        View dialogLayout = inflatere.inflate(R.layout.popup_password_setup, null);

        TextView titlename = dialogLayout.findViewById(R.id.txtBigTitle2);
        TextView msgname = dialogLayout.findViewById(R.id.txtMsg);
        Button btnsubmit = (Button) dialogLayout.findViewById(R.id.btnSubmit);
        final EditText newpass = (EditText) dialogLayout.findViewById(R.id.etPassword);
        final EditText renewpass = (EditText) dialogLayout.findViewById(R.id.etRePassword);
        Button exit = (Button) dialogLayout.findViewById(R.id.exitBtn);

        titlename.setText("Password Setup");
        msgname.setText("(For verification use)");


        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd.setColor(Color.parseColor(secondary_color));

        btnsubmit.setBackgroundDrawable(gd);
        btnsubmit.setTextColor(Color.parseColor(button_color));


        // setContentView requires a view without a parent, so the inflated layout is detached
        // first if it has one.
        if (dialogLayout.getParent() != null) {
            ((ViewGroup) dialogLayout.getParent()).removeView(dialogLayout);
        }

        final Dialog dialogBuilder = new Dialog(Hotel_Booking_Rewards_Confirm_Page.this);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(dialogLayout);
        dialogBuilder.setCancelable(true);

        // Copies the dialog's current window attributes and changes only the width, so the popup
        // spans the screen while keeping its other settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogBuilder.getWindow().setAttributes(lp);
        Window window = dialogBuilder.getWindow();
        window.setGravity(Gravity.CENTER);

        dialogBuilder.show();

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = newpass.getText().toString();
                String repassword = renewpass.getText().toString();
                // The non-short-circuit | evaluates both checks; either field being empty shows
                // the toast.
                if (password.equals("") | repassword.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please fill in both field", Toast.LENGTH_LONG).show();
                } else {
                    if (password.equals(repassword)) {
                        // The dialog closes as soon as the request starts; the server's reply is
                        // shown later by SaveUserPassword's onPostExecute.
                        new SaveUserPassword(password, repassword).execute();
                        dialogBuilder.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "Password not match", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * The dialog is shown before setContentView so the custom progress layout replaces the default
     * ProgressDialog content. A BadTokenException, raised when the activity window is no longer
     * valid, is swallowed so the task can continue. Callers call show again in onPreExecute while
     * the dialog is already showing.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back; each
        // task dismisses it in onPostExecute.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

        // The menuRight item toggles the right-hand drawer and consumes the click; other items go
        // to the default handling.
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT))
                drawer.closeDrawer(Gravity.RIGHT);
            else
                drawer.openDrawer(Gravity.RIGHT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences languagesettings = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languagesettings.getString("language", "en");

        if(LocaleHelper.getLanguage(Hotel_Booking_Rewards_Confirm_Page.this).equalsIgnoreCase(language))
            ;
        context_language =  LocaleHelper.setLocale(Hotel_Booking_Rewards_Confirm_Page.this, language);
        resources_language = context_language.getResources();

        // Polling starts on every resume; each call creates a new Handler and stores it in
        // handlerCheckAgent, replacing the previous one.
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        // The drawer item lists are rebuilt on each resume, using the current login status.
        new DrawerItem().DrawerItem(Hotel_Booking_Rewards_Confirm_Page.this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runnables posted with postDelayed travel in messages whose what is 0, so this removes
        // the pending status check from the handler stored last.
        if (status.equals("1"))
            handlerCheckAgent.removeMessages(0);
    }

    // Re-checks the agent status every 5 seconds while the page is shown
    private void checkingAgentStatus() {
        // The status is read again here, so the runnable keeps the value from the moment polling
        // started. The first check runs 5000 ms after the post and each run re-posts itself, so a
        // page shown for 12 s is checked at about 5 s and 10 s.
        final String status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            final android.os.Handler handler = new android.os.Handler();
            handlerCheckAgent = handler;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences pre = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agentid = pre.getString("agent", "");
                        // An agent id that is empty or the text "null" skips the check but still
                        // re-posts the runnable below.
                        if (agentid.equals("") || agentid.equals("null")) {

                        } else {
                            new AgentCheckingClass().checkingAgentStatus(Hotel_Booking_Rewards_Confirm_Page.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Verifies the user's key against the pending transaction. verify_with is the query parameter
     * name, "password" or "tac", and key is the URL-encoded value; a reported success hands over
     * to confirmSecureKey.
     */
    public class submitKey extends AsyncTask<String, String, String> {

        String verify_with, key;

        boolean no_connection = false;

        public submitKey(String verify_with, String key) {
            this.verify_with = verify_with;
            this.key = key;
        }

        String success;
        String error;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");

            // The key is encoded with Uri.encode but secure_key is appended as stored.
            String furl = "https://deals-api.example/ios/epayment.php?action=token&" + verify_with + "=" + Uri.encode(key) + "&secure_key=" + secure_key;

            {
                try {


                    URL url = new URL(furl);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");

                    // For an HTTP error status, getInputStream throws IOException, which this
                    // class handles the same way as having no connection.
                    int responseCode = urlConnection.getResponseCode();
                    System.out.println("Response Code : " + responseCode);


                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
                    // readLine drops line breaks, so the body is joined into one string before
                    // JSON parsing.
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    br.close();
                    System.out.println("Result " + sb.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(sb.toString());

                        // Without a "success" key, success is set to "error" before the error text
                        // is read, so a body with neither key still counts as failure even though
                        // the lookup throws.
                        if (jsonObject.has("success")) {
                            success = jsonObject.getString("success");
                        } else {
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
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // success stays null when the body is not valid JSON, and that case shows the error
            // toast as well. Only a success other than "error" moves on to confirmSecureKey.
            if (no_connection) {
                connection_alert();
            } else {
                if (success == null || success.equals("error")) {
                    Toast.makeText(Hotel_Booking_Rewards_Confirm_Page.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    new confirmSecureKey().execute();
                }
            }
            // Dismissed after the next task has been started; confirmSecureKey shows its own
            // progress dialog.
            pd.dismiss();
        }

    }

    /**
     * Sends the confirm action with only secure_key; it relies on submitKey having accepted the
     * key first.
     */
    public class confirmSecureKey extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        String verify_with, key;

        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Rewards_Confirm_Page.this);
            pd.show();
        }

        String success;

        String error;

        @Override
        protected String doInBackground(String... args) {
            getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");

            String furl = "https://deals-api.example/ios/epayment.php?action=confirm&secure_key=" + secure_key;


            System.out.print(furl);

            {
                try {


                    URL url = new URL(furl);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");

                    int responseCode = urlConnection.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + furl);
                    System.out.println("Response Code : " + responseCode);


                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    br.close();


                    System.out.println("Result " + sb.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(sb.toString());

                        if (jsonObject.has("success")) {
                            success = jsonObject.getString("success");
                        } else {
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
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {
                if (success == null || success.equals("error")) {
                    Toast.makeText(Hotel_Booking_Rewards_Confirm_Page.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    // On success the cached dashboard profile is refreshed in the background, a
                    // toast is shown, and the booking list opens with PAGE 0 while this page
                    // finishes.
                    new User_Profile().execute();
                    Toast.makeText(getApplicationContext(), "Your booking has been recorded", Toast.LENGTH_LONG).show();
                    Intent bookingListWShuttle = new Intent(Hotel_Booking_Rewards_Confirm_Page.this, Booking_List_WShuttle_Activity.class);
                    bookingListWShuttle.putExtra("PAGE", 0);
                    startActivity(bookingListWShuttle);
                    finish();
                }
            }
            pd.dismiss();
        }

    }

    /**
     * Asks the server to send a new code for the pending transaction. A success is silent; only a
     * failure produces a toast.
     */
    public class resendCode extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Rewards_Confirm_Page.this);
            pd.show();
        }

        String success;

        String error;

        @Override
        protected String doInBackground(String... args) {
            getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");

            String furl = "https://deals-api.example/ios/epayment.php?action=resend&secure_key=" + secure_key;


            System.out.print(furl);

            {
                try {


                    URL url = new URL(furl);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");

                    int responseCode = urlConnection.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + furl);
                    System.out.println("Response Code : " + responseCode);


                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    br.close();


                    System.out.println("Result " + sb.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(sb.toString());

                        if (jsonObject.has("success")) {
                            success = jsonObject.getString("success");
                        } else {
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
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {
                if (success == null || success.equals("error")) {
                    Toast.makeText(Hotel_Booking_Rewards_Confirm_Page.this, error, Toast.LENGTH_SHORT).show();
                }
            }
            pd.dismiss();
        }

    }

    /**
     * Sends the delete action for the pending transaction; on success the page finishes and
     * returns to the previous screen.
     */
    public class cancelPayment extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Rewards_Confirm_Page.this);
            pd.show();
        }

        String success;

        String error;

        @Override
        protected String doInBackground(String... args) {
            getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");

            String furl = "https://deals-api.example/ios/epayment.php?action=delete&secure_key=" + secure_key;


            System.out.print(furl);

            {
                try {


                    URL url = new URL(furl);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");

                    int responseCode = urlConnection.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + furl);
                    System.out.println("Response Code : " + responseCode);


                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    br.close();


                    System.out.println("Result " + sb.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(sb.toString());

                        if (jsonObject.has("success")) {
                            success = jsonObject.getString("success");
                        } else {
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
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {
                if (success == null || success.equals("error")) {
                    Toast.makeText(Hotel_Booking_Rewards_Confirm_Page.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
            pd.dismiss();
        }

    }

    /**
     * Loads the outlet's name, address and min_spend. The values are read in that order inside one
     * try, so a missing key leaves it and every later value unset; for example, with no address
     * the name is kept, the address stays null and min_spend keeps its previous value, 0 at first.
     */
    public class getMerchantDetails extends AsyncTask<String, String, String> {

        String merchant_name, merchant_address;

        String merchantID;
        ProgressDialog pd;

        boolean no_connection = false;

        public getMerchantDetails(String merchantID) {
            this.merchantID = merchantID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");

            String furl = "https://deals-api.example/ios/epayment.php?action=outlet&outlet_id=" + merchantID;


            System.out.print(furl);

            {
                try {


                    URL url = new URL(furl);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");


                    int responseCode = urlConnection.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + furl);
                    System.out.println("Response Code : " + responseCode);
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    br.close();


                    System.out.println("Result " + sb.toString());

                    try {
                        JSONObject jsonObject = new JSONObject(sb.toString());

                        JSONObject jsonObjectOutlet = jsonObject.getJSONObject("outlet");
                        merchant_name = jsonObjectOutlet.getString("name");
                        merchant_address = jsonObjectOutlet.getString("address");
                        // Writes the activity field from the background thread.
                        min_spend = jsonObjectOutlet.getDouble("min_spend");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }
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
                // "##.###" prints up to three fraction digits and no trailing zeros, with
                // half-even rounding: 150.5 gives "150.5 MYR", 99.1234 gives "99.123 MYR" and
                // 1200.0 gives "1200 MYR".
                NumberFormat formatter = new DecimalFormat("##.###");
                etPurchaseAmount.setText(formatter.format(purchased_amount) + " MYR");
                // An empty bill number shows a single space instead of leaving the field blank.
                if (billno.length() == 0) {
                    etbillno.setText(" ");
                } else {
                    etbillno.setText("" + billno);
                }


                etPurchaseAmount.setTextColor(getResources().getColor(R.color.grey_drawertxt));
                etbillno.setTextColor(getResources().getColor(R.color.grey_drawertxt));

            }
            pd.dismiss();

        }
    }

    /**
     * Shared by every task for failed requests. The single OK button only closes the dialog, and
     * the page stays where it was.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Hotel_Booking_Rewards_Confirm_Page.this);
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
     * Asks the server, using the login access key, whether a pending transaction exists, and
     * configures the key entry from the reply. It shows no progress dialog. The UI changes only
     * when the reply says "pending transaction exist" and its secure key equals this page's
     * secure_key; any other reply leaves the layout set in onCreate.
     */
    public class checkSecureKeyExist extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        boolean no_connection = false;
        int status_token;
        int status_online_payment;
        int status_cash;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        String success;
        String secure_key_json = "";

        @Override
        protected String doInBackground(String... args) {
            String aKey = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");

            String furl = "https://deals-api.example/ios/epayment.php?action=secure_key&access_key=" + aKey;


            System.out.print(" IN CONFIRM PAGE : " + furl);

            {
                try {


                    URL url = new URL(furl);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");

                    int responseCode = urlConnection.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + furl);
                    System.out.println("Response Code : " + responseCode);


                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    br.close();


                    System.out.println("Result " + sb.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(sb.toString());

                        // Key and status flags are read only for the pending-transaction reply;
                        // any other success value leaves secure_key_json empty and the flags at 0.
                        if (jsonObject.has("success")) {
                            success = jsonObject.getString("success");
                            if (success.equals("pending transaction exist")) {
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
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {
                // The constant goes first in equals so a null success, from bad JSON or a missing
                // key, just fails the check.
                if ("pending transaction exist".equals(success)) {

                    if (secure_key_json.equals(secure_key)) {
                        // status_token 0 keeps key entry. paypass "0" sets up TAC mode, and any
                        // other paypass hides the resend, reset and phone controls. A non-zero
                        // status_token hides key entry and resend altogether.
                        if(status_token==0) {
                            if (paypass.equals("0")) {
                                etKey.setHint("Insert TAC");
                                btnReset.setVisibility(View.GONE);
                                // In TAC mode the password setup popup opens right away, and the
                                // phone number view is filled in by getPhoneNumber.
                                setpassword_popup();
                                txtChange.setVisibility(View.VISIBLE);
                                txtPhoneNumber.setVisibility(View.VISIBLE);
                                txtChange.setText(Html.fromHtml("<font color='#3573a8'><u>Change mobile number</u></font>"));
                                new getPhoneNumber(txtPhoneNumber).execute();

                                if(resend_code){
                                    new resendCode().execute();
                                }
                                System.out.println("fjdskfksfjksd AAAA "+resend_code);

                            } else {
                                btnResend.setVisibility(View.GONE);
                                btnReset.setVisibility(View.GONE);
                                txtChange.setVisibility(View.GONE);
                                txtPhoneNumber.setVisibility(View.GONE);
                                System.out.println("fjdskfksfjksd BBBBB ");
                            }
                        }else {
                            etkey_layout.setVisibility(View.GONE);
                            btnResend.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }

    }


    /**
     * Fetches the dashboard profile with the access key and caches the raw JSON in
     * DashboardUserProfile with the key and a timestamp. It then parses the user fields into this
     * task's own fields; its onPostExecute only shows the connection alert.
     */
    public class User_Profile extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String email, firstname, reputationgain, chances, save;
        double credit;
        float creditF, spendF;
        double totalspend;
        int ic_email;
        boolean no_connection = false;


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            String aKey = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");
            // "kk" is the 1 to 24 hour field, so a timestamp at midnight is written with hour 24;
            // both parsers use the same pattern, so saved and current times compare consistently.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String cdt = timeformat.format(c.getTime());

            //Getting from saved preferences
            SharedPreferences s = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE);
            String userprofilejson = s.getString("dashboarduserprofilejson", "");
            s.getString("saved_akey", "");
            // The save time falls back to the current time when it is absent or stored empty,
            // which makes the difference below zero.
            String datesave = s.getString("datesave", "" + cdt);
            if (datesave.equals("")) {
                datesave = cdt;
            }

            String date_string = "" + datesave;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            long diffTime;
            try {
                Date d = sdf.parse(cdt);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);

                Date d2 = sdf2.parse(date_string);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(d2);
                diffTime = cal2.getTimeInMillis() - cal.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
                diffTime = 0;
            }
            // Milliseconds become seconds, keep the part within one day, then whole hours; Java's
            // remainder keeps the sign of the dividend. Example: a cache saved 26 hours ago gives
            // -93,600,000 ms, then -93,600 s, then -7,200 s, then -2.
            long diffHours = diffTime / 1000 % 86400 / 3600;


            {
                // The request is made regardless of the cache age. When it fails, userprofilejson
                // still holds the cached copy read above, so the parsing below uses stale data
                // instead of nothing.
                String furl = "https://deals-api.example/ios/dashboard.php?aKey=" + aKey;
                System.out.print(furl);

                {
                    try {


                        URL url = new URL(furl);

                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");

                        int responseCode = urlConnection.getResponseCode();
                        System.out.println("\nSending 'GET' request to URL : " + furl);
                        System.out.println("Response Code : " + responseCode);


                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String output;
                        while ((output = br.readLine()) != null) {
                            sb.append(output);
                        }
                        br.close();
                        SharedPreferences.Editor editor2 = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE).edit();
                        userprofilejson = sb.toString();
                        editor2.putString("dashboarduserprofilejson", sb.toString());
                        editor2.putString("saved_akey", aKey);
                        editor2.putString("datesave", "" + cdt);
                        editor2.apply();


                    } catch (IOException e) {
                        Log.e("error", "cannot fetch data 1");
                        no_connection = true;
                    }

                }
            }


            if (!(userprofilejson.equals(""))) {
                try {
                    JSONObject jsonObject = new JSONObject(userprofilejson);

                    JSONObject userObject = jsonObject.getJSONObject("dashboard");

                    JSONArray jsonArray = userObject.getJSONArray("user");


                    // Every entry overwrites the same fields, so the last user in the array
                    // provides the values.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectspo = jsonArray.getJSONObject(i);

                        email = jsonObjectspo.getString("email");
                        firstname = jsonObjectspo.getString("firstname");

                        String totalSpendtext = jsonObjectspo.getString("total_spend");
                        // getString turns a JSON null into the text "null", which is why that text
                        // maps to zero spend.
                        if (totalSpendtext.equals("null")) {
                            totalspend = 0;
                        } else {
                            if (!totalSpendtext.equals("null")) {
                                totalspend = Double.valueOf(totalSpendtext.trim()).doubleValue();
                            } else {
                                totalspend = 0;
                            }
                        }

                        // An email containing "@" means no IC number is needed, and any stored
                        // icno is removed. Otherwise the icno field is used as the identifier and
                        // saved to LoginPreferences.
                        if (email.contains("@")) {
                            ic_email = 0; //email --> not required ic
                            email = jsonObjectspo.getString("email"); //email
                            SharedPreferences.Editor ic = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                            ic.remove("icno");
                            ic.apply();
                        } else {
                            ic_email = 1; //ic -- > required
                            email = jsonObjectspo.getString("icno");
                            SharedPreferences.Editor ic = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                            ic.putString("icno", email);
                            ic.apply();
                        }

                        String creditText = jsonObjectspo.getString("credit");

                        // A numeric credit string is trimmed and parsed; a value that is not
                        // numeric throws NumberFormatException, which the JSONException catch does
                        // not handle.
                        if (!creditText.equals("null")) {
                            credit = Double.valueOf(creditText.trim()).doubleValue();
                        } else {
                            credit = 0;
                        }

                        // Missing reputation or chances values are shown as "-".
                        reputationgain = jsonObjectspo.getString("reputation_point");
                        if (reputationgain.equals("null")) {
                            reputationgain = "-";
                        }

                        chances = jsonObjectspo.getString("chances");
                        if (chances.equals("null")) {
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
                connection_alert();
            }

        }
    }

    /**
     * Loads the member profile with the access key, caches the raw reply in UserProfile, and shows
     * the mobile number the TAC was sent to in the given view.
     */
    public class getPhoneNumber extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response_received = "";
        String user_mobileno = "";
        boolean no_connection = false;

        TextView txtMobile;

        public getPhoneNumber(TextView txtMobile) {
            this.txtMobile = txtMobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String akey = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");
            Calendar c = Calendar.getInstance();
            SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String cdt = timeformat.format(c.getTime());

            String furl = "https://member-portal.example/edit_profileios.php?token=" + akey;
            System.out.print(furl);
            try {


                URL url = new URL(furl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + furl);
                System.out.println("Response Code : " + responseCode);


                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();


                System.out.println(sb.toString());
                response_received = sb.toString();

                SharedPreferences.Editor editor2 = getSharedPreferences("UserProfile", MODE_PRIVATE).edit();
                editor2.putString("userprofilejson", sb.toString());
                editor2.putString("saved_akey", akey);
                editor2.putString("datesave", "" + cdt);
                editor2.apply();


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }


            // A failed request leaves response_received empty, so parsing is skipped and
            // user_mobileno stays empty.
            if (!response_received.equals("")) {
                try {
                    JSONObject jobj = new JSONObject(response_received);
                    JSONObject data = jobj.getJSONObject("data");
                    user_mobileno = data.getString("mno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // After the alert, execution continues; the empty number then leaves the text view
            // unchanged.
            if (no_connection) {
                connection_alert();
            }

            // Empty, "null" and "none" count as no number, and the view keeps its current text.
            if (user_mobileno.equals("") || user_mobileno.equals("null") || user_mobileno.equals("none")) {

            } else {
                // A number without a leading zero gets one added, so "12345" is shown as "012345".
                if (user_mobileno.startsWith("0")) {
                    txtMobile.setText("Verification code sent to " + user_mobileno);
                } else {
                    txtMobile.setText("Verification code sent to 0" + user_mobileno);
                }
            }

            pd.dismiss();
        }

    }

    /**
     * Sets the payment password with a form-encoded POST of the set_payment_password action. On
     * the accepted reply it switches the page to password mode and stores paypass "1".
     */
    public class SaveUserPassword extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        String repassword, password;
        boolean no_connection = false;

        public SaveUserPassword(String password, String repassword) {
            this.repassword = repassword;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Rewards_Confirm_Page.this);
            pd.show();
        }

        String error, success;

        @Override
        protected String doInBackground(String... params) {
            String aKey = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");

            // Both passwords are URL-encoded for the form body; the access key is appended as
            // stored.
            String postData = "action=set_payment_password&password=" + Uri.encode(password) + "&repassword=" + Uri.encode(repassword) + "&access_key=" + aKey;
            // Content-Length is the UTF-8 byte count of the body built above.
            int postDataLength = postData.getBytes(Charset.forName("UTF-8")).length;
            try {

                String furl = "https://member-portal.example/devTest/mobile.php?form=profile";
                URL url = new URL(furl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();
                wr.close();

                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + furl);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();
                System.out.println("Result : " + sb.toString());
                try {
                    JSONObject jsonObject = new JSONObject(sb.toString());

                    // The error and success messages both end up in error, and the toast shows
                    // whichever one the server sent.
                    if (jsonObject.has("error")) {
                        error = jsonObject.getString("error");
                    } else {
                        error = jsonObject.getString("success");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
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
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

                // Only this exact server message switches modes. After it, Pay sends the new
                // password with verify_with "password", so the six-character minimum in the Pay
                // handler applies.
                if ("Payment password successfully updated".equals(error)) {
                    etKey.setHint("Insert Password");
                    etKey.setText(password);
                    btnResend.setVisibility(View.GONE);


                    // paypass is saved to LoginPreferences as well, so later screens and visits
                    // also take the password path.
                    paypass = "1";
                    SharedPreferences.Editor payment_password = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                    payment_password.putString("paypass", paypass);
                    payment_password.apply();
                }
            }

            pd.dismiss();
        }

    }
}
