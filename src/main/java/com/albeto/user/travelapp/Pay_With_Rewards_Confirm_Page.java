/*
 * Confirms a pending rewards payment. The launching intent supplies the merchant, the amounts, the
 * bill number, a secure key and the chosen method; the page shows the merchant's details and an
 * estimated cash rebate and, when tokens are part of the payment, asks for a payment password or a
 * TAC first. Every server call runs in an inner AsyncTask that reads the activity's fields
 * (secure_key, paypass, the amounts) and writes results back to the views on the main thread. A
 * payment with tokens goes through submitKey and then confirmSecureKey or the web view page, while
 * a payment with no tokens skips the key step. checkSecureKeyExist decides which key input is
 * shown, and it closes the page unless the server answers with the pending-transaction message.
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
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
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

/**
 * The payment values from the intent are kept as fields so that the click handlers and every inner
 * task can read them without passing them along; most other fields are view references bound once
 * in onCreate and used from onPostExecute callbacks.
 */
public class Pay_With_Rewards_Confirm_Page extends AppCompatActivity {

    RelativeLayout name_big_layout, total_amount_big_layout, rebate_big_layout, amount_spent_big_layout, avail_token_big_layout;
    RelativeLayout btnpayment, btnpending, btnhistory;
    TextView btnpayment_text, btnpending_text, btnhistory_text;
    LinearLayout btnbutton_layout;

    TextView txttitle_name, txttitle_merchant_add, txttitle_rebate, txtname, txtmerchant_add, txtrebate;
    TextView txttitle_purchase_amount, txttitle_billno, txttitle_cash, txttitle_token;
    EditText etPurchaseAmount, etbillno, etcash, ettoken;

    TextView txttitle_amount_spent, txtamount_spent, txttitle_avail_token, txtavail_token, txttotalrewards, txtmsg1;
    Button btnPay;

    /**
     * Theme colors read from the AppColorTheme preferences; each one that reaches Color.parseColor
     * must hold a color string such as #rrggbb, because that call rejects anything else, including
     * the "null" default used when a key is absent.
     */
    String nav_top_color, toolbar_color, primary_color, secondary_color, tertiary_color, title_color, dashboard_color, button_color, icon_color, logo_color;
    int transparent_color;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    DrawerLayout drawer;

    Login_Page_Activity_Travel login_page_activity_travel;

    Resources resources_language;
    Context context_language;
    String language;

    /**
     * Login status read through Login_Page_Activity_Travel; the value "1" turns on the repeating
     * agent check that onResume starts and onPause stops.
     */
    String status;
    /**
     * Created anew by checkingAgentStatus on each resume, so onPause always clears the handler
     * that was posted most recently.
     */
    Handler handlerCheckAgent;
    RecyclerView rv_drawer, rv_additional_drawer;

    /**
     * Filled by getMerchantDetails on its background thread and read in its onPostExecute; rebate
     * is a fraction (0.05 is shown as 5.00%) and min_spend is the cash amount needed before any
     * rebate is estimated.
     */
    double rebate = 0, min_spend = 0;

    TextView txtChange, txtPhoneNumber, btnReset;
    Button btnResend, btnCancel;

    /**
     * Identifies the outlet whose details are fetched, and is passed on unchanged to the web view
     * page.
     */
    String merchant_ID = "";
    double purchased_amount = 0, token_amount = 0, cash_amount = 0;
    /**
     * secure_key names the pending transaction in every epayment request; paypass "1" selects
     * password verification and "0" selects TAC; selected_method empty or "cash" confirms here,
     * and any other value hands over to WebView_Pay_Rewards_Update.
     */
    String billno = "", secure_key, paypass, selected_method = "";
    EditText etKey;

    RelativeLayout etkey_layout;
    /**
     * When true, and the TAC path is taken in checkSecureKeyExist, a new code is requested as soon
     * as the page knows the transaction is still pending.
     */
    boolean resend_code = false;

    /**
     * Reads the payment extras and preferences, binds and labels the views, then starts the
     * merchant lookup and, for token payments, the pending-transaction check; the extras must be
     * read before setColor and the click handlers, since both depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras fall back to their defaults, so a missing TOKEN_AMOUNT reads as 0 and
        // sends the page down the path that needs no password or TAC.
        Bundle bundle = getIntent().getExtras();
        merchant_ID = bundle.getString("MERCHANT_ID", "");
        purchased_amount = bundle.getDouble("PURCHASE_AMOUNT", 0);
        token_amount = bundle.getDouble("TOKEN_AMOUNT", 0);
        cash_amount = bundle.getDouble("CASH_AMOUNT", 0);
        billno = bundle.getString("BILL_NO", "");
        secure_key = bundle.getString("SECURE_KEY", "");
        selected_method = bundle.getString("SELECTED_METHOD", "");
        resend_code = bundle.getBoolean("RESEND_CODE", false);
        System.out.println("afjdlkfs " + resend_code);

        // A missing paypass reads as "0", which makes the Pay button expect a TAC rather than a
        // password.
        SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        paypass = sharedPref.getString("paypass", "0");

        // These colors must be loaded before setContentView is followed by the toolbar and
        // setColor calls, which parse them immediately.
        SharedPreferences apptheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = apptheme.getString("primary", "null");
        secondary_color = apptheme.getString("secondary", "null");
        tertiary_color = apptheme.getString("tertiary", "null");
        button_color = apptheme.getString("button", "null");
        title_color = apptheme.getString("title", "null");
        dashboard_color = apptheme.getString("dashboard", "null");
        nav_top_color = apptheme.getString("nav_top", "null");
        logo_color = apptheme.getString("logo", "null");
        icon_color = apptheme.getString("icon", "null");
        toolbar_color = apptheme.getString("toolbar", "null");
        transparent_color = apptheme.getInt("transparent", 0);

        // The chosen language is applied through a localized context, and resources_language from
        // that context supplies every translated label set below.
        SharedPreferences languages = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languages.getString("language", "en");
        String current_language = LocaleHelper.getLanguage(Pay_With_Rewards_Confirm_Page.this);
        Boolean languages_check = current_language.equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Pay_With_Rewards_Confirm_Page.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.pay_with_rewards_confirm);

        // The toolbar color comes from the theme and its title is cleared, so only the drawer and
        // menu controls show in it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Setting navigation view
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is kept for its drawer listener, but its indicator is turned off; the drawer
        // is opened from the right-hand menu item in onOptionsItemSelected instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar coloring needs API 21 or later; on older devices the system default is left
        // in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white top bar gets a black status bar, while any other theme color is reused for
            // the status bar as it is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        // The status read here is kept for onResume and onPause, which compare it with "1" to
        // start and stop the agent check.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        // Panning instead of resizing keeps the layout fixed when the keyboard opens over the key
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The pending, payment and history buttons live in this layout, which is hidden below so
        // this page shows only the confirmation form.
        btnbutton_layout = (LinearLayout) findViewById(R.id.btnbutton_layout);

        btnpending = (RelativeLayout) findViewById(R.id.btnpending);
        btnpending_text = findViewById(R.id.btnpending_text);
        btnpayment = findViewById(R.id.btnpayment);
        btnpayment_text = findViewById(R.id.btnpayment_text);
        btnhistory = findViewById(R.id.btnhistory);
        btnhistory_text = findViewById(R.id.btnhistory_text);

        txttitle_name = findViewById(R.id.txttitle_name);
        txttitle_merchant_add = findViewById(R.id.txttitle_merchant_add);
        txttitle_rebate = findViewById(R.id.txttitle_rebate);
        txtname = findViewById(R.id.txtname);
        txtmerchant_add = findViewById(R.id.txtmerchant_add);
        txtrebate = findViewById(R.id.txtrebate);

        txttitle_purchase_amount = findViewById(R.id.txttitle_purchase_amount);
        txttitle_billno = findViewById(R.id.txttitle_billno);
        txttitle_cash = findViewById(R.id.txttitle_cash);
        txttitle_token = findViewById(R.id.txttitle_token);

        txttitle_amount_spent = findViewById(R.id.txttitle_amount_spent);
        txtamount_spent = findViewById(R.id.txtamount_spent);
        txttitle_avail_token = findViewById(R.id.txttitle_avail_token);
        txtavail_token = findViewById(R.id.txtavail_token);
        txttotalrewards = findViewById(R.id.txttotalrewards);
        txtmsg1 = findViewById(R.id.txtmsg1);

        etPurchaseAmount = findViewById(R.id.etPurchaseAmount);
        etbillno = findViewById(R.id.etbillno);
        etcash = findViewById(R.id.etcash);
        ettoken = findViewById(R.id.ettoken);

        btnPay = findViewById(R.id.btnPay);

        etKey = findViewById(R.id.etKey);
        btnReset = findViewById(R.id.btnReset);
        btnResend = findViewById(R.id.btnResend);
        btnCancel = findViewById(R.id.btnCancel);
        etkey_layout = findViewById(R.id.etkey_layout);

        txtChange = findViewById(R.id.txtChange);
        txtPhoneNumber = findViewById(R.id.txtPhoneNumber);

        // setColor runs after btnPay, btnResend and btnCancel are bound, since it styles all
        // three.
        btnbutton_layout.setVisibility(View.GONE);
        setColor();

        // The amount-spent and available-token rows are bound here and hidden a few steps later,
        // so their titles never show on this page.
        name_big_layout = findViewById(R.id.name_big_layout);
        total_amount_big_layout = findViewById(R.id.total_amount_big_layout);
        rebate_big_layout = findViewById(R.id.rebate_big_layout);
        amount_spent_big_layout = findViewById(R.id.amount_spent_big_layout);
        avail_token_big_layout = findViewById(R.id.avail_token_big_layout);

        // All labels come from resources_language, so they follow the in-app language choice and
        // not only the device locale.
        txttitle_name.setText(resources_language.getString(R.string.merchant_name));
        txttitle_merchant_add.setText(resources_language.getString(R.string.merchant_address));
        txttitle_rebate.setText(resources_language.getString(R.string.cash_rebate));
        txttitle_amount_spent.setText(resources_language.getString(R.string.dashboard_token));
        txttitle_avail_token.setText(resources_language.getString(R.string.dashboard_totalspend));

        txttitle_purchase_amount.setText(resources_language.getString(R.string.purchase_amount));
        txttitle_billno.setText(resources_language.getString(R.string.billno));
        txttitle_cash.setText(resources_language.getString(R.string.cash));
        txttitle_token.setText(resources_language.getString(R.string.token));

        // This placeholder message is replaced by getMerchantDetails with one naming the minimum
        // spend once the outlet data arrives.
        txtmsg1.setText(resources_language.getString(R.string.tokenpaymentnorewards));
        btnPay.setText(resources_language.getString(R.string.submit));

        btnResend.setText(resources_language.getString(R.string.cart_resend));
        btnCancel.setText(resources_language.getString(R.string.cancel));

        System.out.println(" RECEIVED TO VIEW  " + purchased_amount + " - " + token_amount + " " + cash_amount);

        // SHOW THE KEY ETC.

        if (token_amount == 0) {
            // With no tokens in the payment there is nothing to verify, so the key field and
            // resend button are hidden and Pay confirms directly.
            etkey_layout.setVisibility(View.GONE);
            btnResend.setVisibility(View.GONE);
        } else {
            // For token payments the server decides what to show: a TAC field, a password field,
            // or no key field when the token part is already settled.
            checkSecureKeyExist ckp = new checkSecureKeyExist();
            ckp.execute();
        }

        // Merchant details are fetched on every creation; until they arrive the name, address and
        // rebate fields stay empty.
        getMerchantDetails getMerchantDetails = new getMerchantDetails(merchant_ID);
        getMerchantDetails.execute();

        amount_spent_big_layout.setVisibility(View.GONE);
        avail_token_big_layout.setVisibility(View.GONE);

        // Shows the raw double, such as 5.0 for 5 tokens; getMerchantDetails writes the same text
        // again when it finishes.
        ettoken.setText("" + token_amount);

        // The amount, token, bill and cash fields only display values handed over by the previous
        // page, so editing is turned off.
        etPurchaseAmount.setEnabled(false);
        ettoken.setEnabled(false);
        etbillno.setEnabled(false);
        etcash.setEnabled(false);

        // The phone-change page replaces this one; finish removes it from the back stack.
        txtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pay_With_Rewards_Confirm_Page.this, Pay_With_Rewards_PhoneChange.class);
                startActivity(intent);
                finish();
            }
        });

        // The reset link reopens the password setup popup so that a payment password can be set or
        // replaced.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setpassword_popup();
            }
        });

        // Asks the server to send a new TAC for the same secure key; the result is only reported
        // when it fails.
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode resendCode = new resendCode();
                resendCode.execute();
            }
        });

        // Cancelling deletes the pending transaction on the server, and the page closes only once
        // the server reports success.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPayment cancelPayment = new cancelPayment();
                cancelPayment.execute();
            }
        });

        // FOR BUTTON

        btnPay.setOnClickListener(new View.OnClickListener() {
            // Pay branches first on whether tokens are involved, and for token payments on which
            // kind of key the user has.
            @Override
            public void onClick(View v) {
                System.out.println("---------------" + selected_method + "----------");
                // Without tokens no key is sent, and the page goes straight to confirmation or to
                // the online payment page.
                if (token_amount == 0) {

                    // Cash, or no method at all, is confirmed here through the server; any other
                    // method continues in WebView_Pay_Rewards_Update.
                    if (selected_method.equals("") || selected_method.equals("cash")) {
                        confirmSecureKey confirmSecureKey = new confirmSecureKey();
                        confirmSecureKey.execute();
                    } else {
                        // The same payment extras this page received are forwarded unchanged; this
                        // page is not finished, so it stays on the back stack.
                        Intent intent = new Intent(Pay_With_Rewards_Confirm_Page.this, WebView_Pay_Rewards_Update.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("MERCHANT_ID", merchant_ID);
                        bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                        bundle.putDouble("TOKEN_AMOUNT", token_amount);
                        bundle.putDouble("CASH_AMOUNT", cash_amount);
                        bundle.putString("BILL_NO", billno);
                        bundle.putString("SECURE_KEY", secure_key);
                        bundle.putString("SELECTED_METHOD", selected_method);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }


                } else {
                    // A paypass of "1" expects the payment password and needs at least 6
                    // characters: "abc12" is ignored without a message, while "abc123" is
                    // submitted.
                    if (paypass.equals("1")) {
                        String password = etKey.getText().toString();
                        if (password.length() > 5) {
                            submitKey submitKey = new submitKey("password", password);
                            submitKey.execute();
                        }
                    } else if (paypass.equals("0")) {
                        // A paypass of "0" expects a TAC of at least 3 characters; a shorter
                        // entry, or any other paypass value, sends nothing.
                        String tac = etKey.getText().toString();
                        if (tac.length() > 2) {
                            submitKey submitKey = new submitKey("tac", tac);
                            submitKey.execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Gives the Pay button a rounded background in the secondary theme color with button-colored
     * text, and sets the resend and cancel texts to a fixed grey.
     */
    public void setColor() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Eight values give an x and y radius for each of the four corners, here 10 pixels for all
        // of them.
        gd.setCornerRadii(new float[]{10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F});
        gd.setColor(Color.parseColor(secondary_color));
        btnPay.setBackgroundDrawable(gd);
        btnPay.setTextColor(Color.parseColor(button_color));

        btnResend.setTextColor(getResources().getColor(R.color.darkgreynew));


        btnCancel.setTextColor(getResources().getColor(R.color.darkgreynew));
        btnCancel.setTextColor(getResources().getColor(R.color.darkgreynew));
    }

    /**
     * Opens a dialog for setting the payment password; a non-empty matching pair starts
     * SaveUserPassword and closes the dialog, while an empty or mismatched entry shows a toast and
     * keeps it open.
     */
    private void setpassword_popup() {
        //Inflate the dialog with custom view
        View mDialogView = getLayoutInflater().inflate(R.layout.popup_password_setup, null);
        TextView txtBigTitle = mDialogView.findViewById(R.id.txtBigTitle2);
        TextView txtMsg = mDialogView.findViewById(R.id.txtMsg);
        Button btnSubmit = (Button) mDialogView.findViewById(R.id.btnSubmit);
        final EditText etPassword = mDialogView.findViewById(R.id.etPassword);
        final EditText etRePassword = mDialogView.findViewById(R.id.etRePassword);
        Button btnExit = mDialogView.findViewById(R.id.exitBtn);

        // These two texts are fixed English strings and do not follow the in-app language.
        txtBigTitle.setText("Password Setup");
        txtMsg.setText("(For verification use)");

        // The submit button gets the same rounded style as the Pay button in setColor.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F});
        gd.setColor(Color.parseColor(secondary_color));

        btnSubmit.setBackgroundDrawable(gd);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        // A view can have only one parent, so it is detached from any existing one before it
        // becomes the dialog's content.
        if (mDialogView.getParent() != null) {
            ((ViewGroup) mDialogView.getParent()).removeView(mDialogView);
        }
        // The dialog has no title bar and can be dismissed with back or an outside touch, as well
        // as with the exit button.
        final Dialog set_password_dialog = new Dialog(this);
        set_password_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        set_password_dialog.setContentView(mDialogView);
        set_password_dialog.setCancelable(true);
        // The window attributes are copied and then widened to the full screen width, which keeps
        // the other defaults of the dialog window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(set_password_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        set_password_dialog.getWindow().setAttributes(lp);
        set_password_dialog.getWindow().setGravity(Gravity.CENTER);
        set_password_dialog.show();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();
                String repassword = etRePassword.getText().toString();
                // The non-short-circuit | evaluates both checks; if either field is empty the pair
                // is rejected.
                if (password.equals("") | repassword.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please fill in both field", Toast.LENGTH_LONG).show();
                } else {
                    // The passwords are compared exactly; both are also sent to the server, which
                    // receives them as password and repassword.
                    if (password.equals(repassword)) {
                        SaveUserPassword saveUserPassword = new SaveUserPassword(password, repassword);
                        saveUserPassword.execute();
                        set_password_dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "Password not match", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_password_dialog.dismiss();
            }
        });
    }

    /**
     * Builds the shared loading dialog: it is shown first and only then given its custom layout,
     * is not cancelable so the user cannot dismiss it while a request runs, and has a transparent
     * window so the progressdialog layout draws its own shape.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // If the activity window has no valid token the show failure is ignored, and the dialog is
        // still configured and returned to the caller.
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

    /**
     * The right-hand menu item toggles the drawer on the right edge; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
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

    /**
     * Language and drawer content are refreshed on each resume, so choices changed on other pages
     * take effect when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The language setup from onCreate is repeated so that a language changed elsewhere
        // applies to text set after this point.
        SharedPreferences languages = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languages.getString("language", "en");
        String current_language = LocaleHelper.getLanguage(Pay_With_Rewards_Confirm_Page.this);
        Boolean languages_check = current_language.equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Pay_With_Rewards_Confirm_Page.this, language);
        resources_language = context_language.getResources();

        // The repeating agent check runs only while the page is in front; onPause removes the same
        // callbacks.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt for the current status on every resume.
        DrawerItem DrawerItem = new DrawerItem();
        DrawerItem.DrawerItem(Pay_With_Rewards_Confirm_Page.this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {
            // Stop the repeating agent check posted in checkingAgentStatus()
            handlerCheckAgent.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Posts a runnable that fires every 5000 ms and posts itself again each time, so it repeats
     * until onPause removes it; each run calls AgentCheckingClass only when the agent preference
     * holds a value other than empty or "null".
     */
    private void checkingAgentStatus() {
        Login_Page_Activity_Travel loginPageActivityTraveller = new Login_Page_Activity_Travel();
        // This local status reads the preference again and hides the field of the same name; the
        // runnable captures this local copy.
        String status = loginPageActivityTraveller.getPreferences(this, "status");
        Log.d("status", status);

        if (status.equals("1")) {
            // Replacing the field on each call lets onPause reach the handler of the current
            // visit.
            handlerCheckAgent = new Handler();

            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = sharedPref.getString("agent", "");

                        // An empty or "null" agent value skips the check for this round, but the
                        // next round is still scheduled.
                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Pay_With_Rewards_Confirm_Page.this);
                        }

                    }
                    // Posting itself again keeps the check running even on rounds where no agent
                    // is stored.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shown by every task when a request throws IOException; OK only closes the alert and retries
     * nothing.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Deletes the pending transaction on the server using the secure key; on success the page
     * closes, and otherwise the server's error or a generic message is shown.
     */
    public class cancelPayment extends AsyncTask<String, String, String> {

        /**
         * success stays null when the reply is not valid JSON, and onPostExecute then shows the
         * generic message.
         */
        String success, error;
        boolean no_connection = false;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Pay_With_Rewards_Confirm_Page.createProgressDialog(Pay_With_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The access key is read here, but this request identifies the transaction by
            // secure_key alone.
            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");

            // The epayment endpoint takes the action and the secure key as query parameters on a
            // plain GET.
            String url = "https://shop-api.example/ios/epayment.php?action=delete&secure_key=" + secure_key;
            System.out.print(url);

            try {

                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                // getResponseCode performs the request; an HTTP error status makes getInputStream
                // below throw IOException, and that lands in the no-connection branch as well.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // The body is read line by line and joined without line breaks, which leaves a
                // single JSON object intact.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response1.toString());

                try {
                    JSONObject jObj = new JSONObject(response1.toString());

                    // A reply with "success" is taken as is; otherwise success becomes "error" and
                    // the error text is read, so a reply with neither key throws, leaves error
                    // null and ends as the "Invalid server response" toast.
                    if (jObj.has("success")) {

                        success = jObj.getString("success");
                    } else {
                        success = "error";
                        error = jObj.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e12) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The progress dialog is dismissed on every outcome, after the alert, the toast or
            // finish.
            if (no_connection) {
                connection_alert();
            } else {
                // Any success value other than "error" counts as a completed delete.
                if (success == null || success.equals("error")) {
                    Toast.makeText(Pay_With_Rewards_Confirm_Page.this, error != null ? error : "Invalid server response", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Requests a new TAC for the same secure key; a successful resend shows nothing, and only a
     * failure or an unreadable reply produces a toast.
     */
    public class resendCode extends AsyncTask<String, String, String> {

        String success, error;
        boolean no_connection = false;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Pay_With_Rewards_Confirm_Page.createProgressDialog(Pay_With_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");

            // Same request shape as the cancel task, with the resend action.
            String url = "https://shop-api.example/ios/epayment.php?action=resend&secure_key=" + secure_key;
            System.out.print(url);

            try {

                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response1.toString());

                try {
                    JSONObject jObj = new JSONObject(response1.toString());

                    // A reply without "success" becomes an error, following the same rules as the
                    // cancel task.
                    if (jObj.has("success")) {

                        success = jObj.getString("success");
                    } else {
                        success = "error";
                        error = jObj.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e12) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            } else {
                // No success branch is needed; the user simply waits for the new code.
                if (success == null || success.equals("error")) {
                    Toast.makeText(Pay_With_Rewards_Confirm_Page.this, error != null ? error : "Invalid server response", Toast.LENGTH_SHORT).show();
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Loads the outlet's name, address, rebate fraction and minimum spend, then fills the whole
     * summary form, including the amounts that came from the intent.
     */
    public class getMerchantDetails extends AsyncTask<String, String, String> {

        /**
         * Copied from the constructor; the request uses this copy and not merchant_ID directly.
         */
        String merchantID;

        String merchant_name, merchant_address;

        boolean no_connection = false;

        ProgressDialog pd;

        public getMerchantDetails(String merchantID) {
            this.merchantID = merchantID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Pay_With_Rewards_Confirm_Page.createProgressDialog(Pay_With_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");

            // The outlet ID is passed as it was received in the intent extras.
            String url = "https://shop-api.example/ios/epayment.php?action=outlet&outlet_id=" + merchantID;
            System.out.print(url);

            try {

                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response1.toString());

                try {
                    JSONObject jObj = new JSONObject(response1.toString());

                    // Everything sits under "outlet"; if a key is missing, the fields read before
                    // it keep their values and the rest keep their defaults, which for rebate and
                    // min_spend is 0.
                    JSONObject jOutlet = jObj.getJSONObject("outlet");

                    merchant_name = jOutlet.getString("name");
                    merchant_address = jOutlet.getString("address");
                    // The outlet's "calculation" value is used as the rebate fraction in the
                    // estimate below.
                    rebate = jOutlet.getDouble("calculation");
                    min_spend = jOutlet.getDouble("min_spend");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e12) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        /**
         * Fills the form on the main thread; rebate and min_spend written in doInBackground are
         * visible here because AsyncTask runs this only after doInBackground has returned.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            } else {

                // On a connection failure these stay unchanged and only the alert is shown.
                txtname.setText(merchant_name);
                txtmerchant_add.setText(merchant_address);

                // The fraction is shown as a percentage with two decimals, so 0.05 becomes
                // "5.00%".
                double rebate_percent = rebate * 100;
                txtrebate.setText("" + String.format("%.2f", rebate_percent) + "%");

                // CHECK CASH AMOUNT
                if (cash_amount >= min_spend) {
                    // A rebate is estimated only when the cash part reaches the minimum spend:
                    // cash 120 with minimum 100 and rebate 0.05 shows 6.00.
                    double total_rewards_estimation = cash_amount * rebate;
                    txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation) + ": <u>" + String.format("%.2f", total_rewards_estimation) + "</u>"));
                } else {
                    // Below the minimum the estimate is zero, and because it is not formatted it
                    // reads "0.0" instead of "0.00".
                    double total_rewards_estimation = 0;
                    txttotalrewards.setText(Html.fromHtml(resources_language.getString(R.string.totalrewardsestimation) + ": <u>" + total_rewards_estimation + "</u>"));
                }

                // The message joins two translated halves around the minimum spend, which is
                // formatted to two decimals, for example "100.00".
                txtmsg1.setText(resources_language.getString(R.string.getrewardswithmin1) + String.format("%.2f", min_spend) + " " + resources_language.getString(R.string.getrewardswithmin2));


                // The pattern drops trailing zeros and keeps at most three decimals: 12.5 shows
                // "12.5", 12.3456 shows "12.346" and 1234 shows "1234".
                DecimalFormat df = new DecimalFormat("##.###");
                etPurchaseAmount.setText("" + df.format(purchased_amount) + " MYR");
                etcash.setText("" + df.format(cash_amount) + " MYR");
                ettoken.setText("" + token_amount);

                // An empty bill number is shown as a single space, so the field is not left blank.
                if (billno.length() == 0) {
                    etbillno.setText(" ");
                } else {
                    etbillno.setText("" + billno);
                }

                // Grey text marks these disabled fields as display-only values.
                etPurchaseAmount.setTextColor(getResources().getColor(R.color.grey_drawertxt));
                etcash.setTextColor(getResources().getColor(R.color.grey_drawertxt));
                ettoken.setTextColor(getResources().getColor(R.color.grey_drawertxt));
                etbillno.setTextColor(getResources().getColor(R.color.grey_drawertxt));
            }
            pd.dismiss();
        }
    }

    /**
     * Asks the server, by the user's access key, whether a pending transaction exists, and shapes
     * the key input from the answer; it shows no progress dialog of its own.
     */
    public class checkSecureKeyExist extends AsyncTask<String, String, String> {

        String success;
        boolean no_connection = false;
        ProgressDialog pd;
        String secure_key_json = "";
        /**
         * Read only when the reply reports a pending transaction; otherwise the key stays "" and
         * the status values stay 0.
         */
        int status_token, status_online_payment, status_cash;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");

            // Unlike the other epayment calls this one uses the access key, because its job is to
            // find the user's transaction and return its secure key.
            String url = "https://shop-api.example/ios/epayment.php?action=secure_key&access_key=" + aKey;
            System.out.print(" IN CONFIRM PAGE : " + url);

            try {

                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response1.toString());

                try {
                    JSONObject jObj = new JSONObject(response1.toString());

                    // Only the exact message "pending transaction exist" makes the task read the
                    // key and the three status values.
                    if (jObj.has("success")) {
                        success = jObj.getString("success");

                        if (success.equals("pending transaction exist")) {
                            secure_key_json = jObj.getString("secure_key");
                            status_token = jObj.getInt("status_token");
                            status_online_payment = jObj.getInt("status_online_payment");
                            status_cash = jObj.getInt("status_cash");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e12) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The page is not closed on a connection failure; only the alert appears.
            if (no_connection) {
                connection_alert();
            } else {
                // Any other success text, or no success at all, closes the page, because there is
                // nothing left to confirm.
                if ("pending transaction exist".equals(success)) {

                    // A pending transaction with a different secure key leaves the page as it is,
                    // with the key field still shown.
                    if (secure_key_json.equals(secure_key)) {

                        // A status_token of 0 keeps the key input; any other value hides the key
                        // field and the resend button, and Pay then sends whatever the key field
                        // holds, which is empty.
                        if (status_token == 0) {
                            // In TAC mode the password setup popup opens right away, and the phone
                            // number and a link to change it are shown under the key field.
                            if (paypass.equals("0")) {
                                etKey.setHint("Insert TAC");
                                btnReset.setVisibility(View.GONE);
                                setpassword_popup();
                                txtChange.setVisibility(View.VISIBLE);
                                txtPhoneNumber.setVisibility(View.VISIBLE);
                                // The link text is fixed English shown as underlined colored HTML.
                                txtChange.setText(Html.fromHtml("<font color='#3573a8'><u>Change mobile number</u></font>"));

                                // The phone number is fetched to tell the user where the code was
                                // sent.
                                new getPhoneNumber(txtPhoneNumber).execute();

                                // A resend is sent only when the launching intent asked for one;
                                // otherwise the code that was already sent stays valid.
                                if (resend_code) {
                                    resendCode resendCode = new resendCode();
                                    resendCode.execute();
                                }
                                System.out.println("fjdskfksfjksd AAAA " + resend_code);
                            } else {
                                // With a payment password set there is no code to resend and no
                                // phone number to show, so those controls are hidden and only the
                                // key field remains.
                                btnResend.setVisibility(View.GONE);
                                btnReset.setVisibility(View.GONE);
                                txtChange.setVisibility(View.GONE);
                                txtPhoneNumber.setVisibility(View.GONE);
                                System.out.println("fjdskfksfjksd BBBBB ");
                            }
                        } else {
                            etkey_layout.setVisibility(View.GONE);
                            btnResend.setVisibility(View.GONE);
                        }


                    }

                } else {
                    // Closing here also covers a reply that could not be parsed, since success is
                    // then null.
                    finish();
                }


            }
        }
    }

    /**
     * Refreshes the cached dashboard profile: the reply is saved to the DashboardUserProfile
     * preferences with the access key and a timestamp, the saved copy is used when the request
     * fails, and the user entries are parsed into this task's fields.
     */
    public class User_Profile extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        ProgressDialog pd;

        /**
         * These fields are filled from the last user entry but are not displayed by this page.
         */
        String save;
        String reputationgain, chances;
        String firstname, email;
        int ic_email;
        double totalspend = 0, credit = 0;
        float spendF, creditF;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... string) {

            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");

            // The timestamp uses minute precision; kk gives hours 1 to 24, and Locale.US keeps the
            // digits ASCII on any device.
            Calendar current_cal = Calendar.getInstance();
            DateFormat input1 = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currentdate = input1.format(current_cal.getTime());

            SharedPreferences pref = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE);
            // An empty cache together with a failed request leaves nothing to parse, and the parse
            // step below is skipped.
            String userprofilejson = pref.getString("dashboarduserprofilejson", "");
            // Falls back to the cached profile when the request fails
            String response_received = userprofilejson;
            String saved_aKey;
            String datesave, currentDate;

            saved_aKey = pref.getString("saved_akey", "");
            // A missing or empty save time is replaced with the current time, so both strings
            // parse with the same format.
            datesave = pref.getString("datesave", currentdate);
            if (datesave.equals("")) {
                datesave = currentdate;
            }

            currentDate = currentdate;

            long minutes = 0;
            long one_day_second = 86400;

            try {
                // Here we converting the currentday time string to date format
                Date date1 = input1.parse(currentDate);

                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(date1);

                Date date2 = input1.parse(datesave);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date2);

                long current_milli = cal1.getTimeInMillis();
                long save_milli = cal2.getTimeInMillis();
                long diff_milli = save_milli - current_milli;

                long diff_second = diff_milli / 1000;

                long days_diff = diff_second % one_day_second;

                minutes = (days_diff) / 3600;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The dashboard endpoint identifies the user by the access key alone.
            String url = "https://shop-api.example/ios/dashboard.php" + "?aKey=" + aKey;
            System.out.print(url);

            try {

                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                // The cache is replaced only after a full successful read; on IOException the copy
                // loaded from the preferences is parsed instead.
                response_received = response1.toString();

                SharedPreferences.Editor editor2 = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE).edit();
                editor2.putString("dashboarduserprofilejson", response1.toString());
                editor2.putString("saved_akey", aKey);
                editor2.putString("datesave", currentdate);
                editor2.apply();

            } catch (IOException e12) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            // An empty response means neither a fresh reply nor a cached one exists.
            if (!response_received.equals("")) {
                try {

                    JSONObject jObj = new JSONObject(response_received);

                    JSONObject jdashboard = jObj.getJSONObject("dashboard");

                    JSONArray juser = jdashboard.getJSONArray("user");

                    // Each entry overwrites the fields, so with several users the last one wins.
                    for (int i = 0; i < juser.length(); i++) {

                        JSONObject jsonObject = juser.getJSONObject(i);

                        email = jsonObject.getString("email");
                        firstname = jsonObject.getString("firstname");

                        // The literal string "null" means no spend yet and reads as 0; any other
                        // value is trimmed and parsed, so " 250.5 " gives 250.5.
                        String totalspend_string = jsonObject.getString("total_spend");
                        if (totalspend_string.equals("null")) {
                            totalspend = 0;
                        } else if (!totalspend_string.equals("null")) {
                            totalspend = Double.valueOf(totalspend_string.trim());
                        } else {
                            totalspend = 0;
                        }

                        // An identifier with "@" is an email and clears any stored IC number;
                        // otherwise the "icno" field becomes the identifier and is stored in
                        // LoginPreferences.
                        if (email.contains("@")) {
                            ic_email = 0;
                            email = jsonObject.getString("email");

                            SharedPreferences.Editor editor_icno = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                            editor_icno.remove("icno");
                            editor_icno.apply();
                        } else {
                            ic_email = 1;
                            email = jsonObject.getString("icno");

                            SharedPreferences.Editor editor_icno = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                            editor_icno.putString("icno", email);
                            editor_icno.apply();
                        }

                        // A credit of "null" reads as 0, while "12.50" gives 12.5.
                        String credit_string = jsonObject.getString("credit");
                        if (!credit_string.equals("null")) {
                            credit = Double.valueOf(credit_string.trim());
                        } else {
                            credit = 0;
                        }

                        // A "null" reputation or chance count is shown as "-".
                        reputationgain = jsonObject.getString("reputation_point");
                        if (reputationgain.equals("null")) {
                            reputationgain = "-";
                        }

                        chances = jsonObject.getString("chances");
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failure here only shows the connection alert; the cached profile remains as it
            // was.
            if (no_connection) {
                connection_alert();
            }
        }
    }

    /**
     * Confirms the payment on the server by secure key; on success it refreshes the dashboard
     * profile, opens the rewards pages at the history tab and closes this page.
     */
    public class confirmSecureKey extends AsyncTask<String, String, String> {

        String success, error, key, verify_with;
        boolean no_connection = false;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Pay_With_Rewards_Confirm_Page.createProgressDialog(Pay_With_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");

            // The confirm action needs only the secure key; for token payments submitKey must have
            // succeeded first.
            String url = "https://shop-api.example/ios/epayment.php?action=confirm&secure_key=" + secure_key;
            System.out.print(url);

            try {

                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response1.toString());

                try {
                    JSONObject jObj = new JSONObject(response1.toString());

                    // A reply without "success" becomes an error, following the same rules as the
                    // other epayment tasks.
                    if (jObj.has("success")) {

                        success = jObj.getString("success");
                    } else {
                        success = "error";
                        error = jObj.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e12) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            } else {
                if (success == null || success.equals("error")) {
                    Toast.makeText(Pay_With_Rewards_Confirm_Page.this, error != null ? error : "Invalid server response", Toast.LENGTH_SHORT).show();
                } else {
                    // The profile refresh runs on its own and the page switch does not wait for
                    // it.
                    User_Profile User_Profile = new User_Profile();
                    User_Profile.execute();

                    // OPEN_PAGE set to "history" asks the pager to open on the history tab, and
                    // finish keeps the user from going back to a confirmed payment.
                    Intent intent = new Intent(Pay_With_Rewards_Confirm_Page.this, Pay_With_Rewards_Viewpager.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("OPEN_PAGE", "history");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }
            }
            pd.dismiss();
        }
    }

    /**
     * Sends the password or TAC for the transaction; on success it continues exactly as the Pay
     * button does for payments without tokens.
     */
    public class submitKey extends AsyncTask<String, String, String> {

        String success, error, key, verify_with;
        boolean no_connection = false;

        ProgressDialog pd;

        /**
         * verify_with must be "password" or "tac", because it becomes the query parameter name;
         * key is the value the user typed.
         */
        public submitKey(String verify_with, String key) {
            this.verify_with = verify_with;
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Pay_With_Rewards_Confirm_Page.createProgressDialog(Pay_With_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");

            // Uri.encode percent-encodes the key, so a TAC or password such as "a&b" is sent as
            // "a%26b" and cannot split the query.
            String url = "https://shop-api.example/ios/epayment.php?action=token&" + verify_with + "=" + Uri.encode(key) + "&secure_key=" + secure_key;
            // The password or TAC is masked in the log output
            String logUrl = "https://shop-api.example/ios/epayment.php?action=token&" + verify_with + "=***&secure_key=" + secure_key;
            System.out.print(logUrl);

            try {

                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                // The masked URL is logged here as well, so the key never appears in the output.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + logUrl);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result " + response1.toString());

                try {
                    JSONObject jObj = new JSONObject(response1.toString());

                    // The server's verdict follows the same success/error rules as the other
                    // epayment calls.
                    if (jObj.has("success")) {

                        success = jObj.getString("success");
                    } else {
                        success = "error";
                        error = jObj.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e12) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            } else {
                // On a rejected key the page stays as it is, so the user can correct the entry and
                // press Pay again.
                if (success == null || success.equals("error")) {
                    Toast.makeText(Pay_With_Rewards_Confirm_Page.this, error != null ? error : "Invalid server response", Toast.LENGTH_SHORT).show();
                } else {

                    // A verified key leads to the same branch as a payment without tokens: confirm
                    // cash here, or hand any other method to the web view.
                    if (selected_method.equals("") || (selected_method.equals("cash"))) {
                        confirmSecureKey confirmSecureKey = new confirmSecureKey();
                        confirmSecureKey.execute();
                    } else {

                        // The payment extras are forwarded without the key; the web view page
                        // receives only the secure key.
                        Intent intent = new Intent(Pay_With_Rewards_Confirm_Page.this, WebView_Pay_Rewards_Update.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("MERCHANT_ID", merchant_ID);
                        bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                        bundle.putDouble("TOKEN_AMOUNT", token_amount);
                        bundle.putDouble("CASH_AMOUNT", cash_amount);
                        bundle.putString("BILL_NO", billno);
                        bundle.putString("SECURE_KEY", secure_key);
                        bundle.putString("SELECTED_METHOD", selected_method);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }


                }
            }
            // Dismissed after the follow-up task or activity has started, on every outcome.
            pd.dismiss();
        }
    }

    /**
     * Posts the new payment password to the profile endpoint and, when the server reports success,
     * switches this page to password mode.
     */
    public class SaveUserPassword extends AsyncTask<String, String, String> {

        String password, repassword, success, error;
        ProgressDialog pd;
        boolean no_connection = false;

        /**
         * Both values are sent; whether they match was already checked in the popup.
         */
        public SaveUserPassword(String password, String repassword) {
            this.password = password;
            this.repassword = repassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Pay_With_Rewards_Confirm_Page.createProgressDialog(Pay_With_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");

            // The passwords are percent-encoded for the form body, while the access key is
            // appended as it was stored.
            String urlParameters = "action=set_payment_password&password=" + Uri.encode(password) + "&repassword=" + Uri.encode(repassword) + "&access_key=" + aKey;

            // Content-Length counts UTF-8 bytes; the encoded passwords are ASCII, so their byte
            // and character counts agree.
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            // This form post goes to the member profile service and not to the epayment endpoint
            // used by the other tasks.
            String url = "https://member-portal.example/devTest/mobile.php?form=profile";
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // A form-encoded POST keeps the passwords out of the URL.
                con.setRequestMethod("POST");

                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                //Send Post request
                con.setDoOutput(true);
                // writeBytes keeps only the low byte of each character, which matches the declared
                // length for ASCII text.
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // Reading the response code completes the exchange; an HTTP error status later
                // surfaces as IOException and the connection alert.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String inputLine;
                StringBuilder responses = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    responses.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + responses.toString());
                try {
                    JSONObject jObj = new JSONObject(responses.toString());

                    // The "error" text or else the "success" text is stored in error and becomes
                    // the toast, so the field carries both outcomes.
                    if (jObj.has("error")) {
                        error = jObj.getString("error");
                    } else {
                        error = jObj.getString("success");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that has neither key, shows "Invalid server
                    // response".
                    Log.e("error", "cannot fetch data 0");
                    error = "Invalid server response";
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On a connection failure no toast appears and paypass stays unchanged.
            if (no_connection) {
                connection_alert();
            } else {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

                // Success is recognised only by this exact server message; any other wording
                // leaves the page in TAC mode.
                if (error.equals("Payment password successfully updated")) {
                    // The new password is placed in the key field, so pressing Pay next submits it
                    // through the password path, for example "abc123", which passes the
                    // 6-character check.
                    etKey.setHint("Insert Password");
                    etKey.setText(password);
                    btnResend.setVisibility(View.GONE);
                    // Setting paypass to "1" in memory and in the preferences makes both this page
                    // and later pages expect a password instead of a TAC.
                    paypass = "1";

                    SharedPreferences.Editor editor_icno = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                    editor_icno.putString("paypass", paypass);
                    editor_icno.apply();
                }
            }
            // Dismissed on every outcome, after the toast.
            pd.dismiss();
        }
    }

    /**
     * Loads the user's mobile number from the profile service and writes "Verification code sent
     * to" with that number into the given TextView; the raw profile reply is cached in the
     * UserProfile preferences.
     */
    public class getPhoneNumber extends AsyncTask<String, String, String> {

        /**
         * The target view is passed in, so the task does not depend on which field shows the
         * number.
         */
        TextView txtMobile;
        String user_mobileno = "";
        boolean no_connection = false;

        String response_received = "";
        ProgressDialog pd;

        /**
         * The TextView must already be bound when the task is created.
         */
        public getPhoneNumber(TextView txtMobile) {
            this.txtMobile = txtMobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Pay_With_Rewards_Confirm_Page.createProgressDialog(Pay_With_Rewards_Confirm_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = sharedPref.getString("aKey", "null");
            Calendar current_cal = Calendar.getInstance();
            // The same minute-precision US-locale timestamp as the dashboard cache is saved
            // alongside this reply.
            DateFormat input1 = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currentdate = input1.format(current_cal.getTime());

            // This profile endpoint takes the access key as a token query parameter.
            String url = "https://member-portal.example/edit_profileios.php" + "?token=" + aKey;
            System.out.print(url);

            try {

                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response1.toString());
                response_received = response1.toString();
                // The cache is written only after a successful read; on failure there is no
                // fallback, and the number stays empty.
                SharedPreferences.Editor editor2 = getSharedPreferences("UserProfile", MODE_PRIVATE).edit();
                editor2.putString("userprofilejson", response1.toString());
                editor2.putString("saved_akey", aKey);
                editor2.putString("datesave", currentdate);
                editor2.apply();

            } catch (IOException e12) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            // An empty reply skips parsing, leaving user_mobileno as "".
            if (!response_received.equals("")) {

                try {

                    JSONObject jObj = new JSONObject(response_received);

                    JSONObject jsondata = jObj.getJSONObject("data");

                    // The number is read from "mno" inside "data"; a missing key leaves it empty
                    // and nothing is shown.
                    user_mobileno = jsondata.getString("mno");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // After a failure the alert shows, and the empty number then skips the text update.
            if (no_connection) {
                connection_alert();
            }

            // Empty, "null" and "none" all mean no number to show, and the text is left unchanged.
            if (!user_mobileno.equals("") && !user_mobileno.equals("null")) {
                if (!user_mobileno.equals("none")) {
                    // A leading 0 is added when missing: "123456789" is shown as "0123456789",
                    // while "0123456789" is kept as it is.
                    if (user_mobileno.startsWith("0")) {
                        txtMobile.setText("Verification code sent to " + user_mobileno);
                    } else {
                        txtMobile.setText("Verification code sent to 0" + user_mobileno);
                    }
                }
            }
            // Dismissed after the text update, whether or not a number was found.
            pd.dismiss();
        }
    }

}
