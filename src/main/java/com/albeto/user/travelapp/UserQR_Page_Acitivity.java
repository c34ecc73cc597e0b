/*
 * Shows a signed-in member's QR code and dashboard figures, and links to the pay-with-rewards
 * screens. onCreate reads theme colours and language from shared preferences, styles the toolbar
 * and buttons, and encrypts the stored login key and identifier into a payload. It draws that
 * payload as a QR bitmap on a background task while two more tasks fetch profile and dashboard
 * data into activity fields and views. Buttons open the payment, pending, history and scanner
 * screens. When the stored status is "1", onResume starts a five-second agent poll and onPause
 * stops it, so the two must stay paired.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserQR_Page_Acitivity extends AppCompatActivity {
    /**
     * Label views: the txttitle_ fields hold localized captions, while txtname, txtcredit,
     * txtrewards, txtdraw and txttotal_amount show values filled in by the User task.
     */
    TextView txtname,txtdraw,txtrewards,txtcredit,txttotal_amount,txttitle_name,txttitle_amount_spent,txttitle_rewards,txttitle_credit,txttitle_draw,btnpayment_text,btnhistory_text,btnpending_text,txtBooking_title;
    /**
     * Theme colour strings come from the AppColorTheme preferences; email, fname, lname and mno
     * are written by the background tasks, and status is read once in onCreate and checked again
     * in onResume and onPause.
     */
    String email, fname, lname, mno,button_color,primary_color,secondary_color,tertiary_color,icon_color,status,toolbar_color,nav_top_color,logo_color,title_color,dashboard_color;
    private static final String TAG = "UserProfile ";
    Bitmap bitmap;
    ImageView qr_img;
    Login_Page_Activity_Travel login_page_activity_travel;
    RelativeLayout btnpayment,btnpending,btnhistory;
    LinearLayout btnbutton_layout;
    /**
     * Stored under "transparent" with a default of 0 when the key is missing.
     */
    int transparent_color;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    /**
     * Populated only with the country list parsed in onCreate; the drawer itself is built by
     * DrawerItem in onResume.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    String language, country_code_chosen, countrycodes;
    Resources resources_language;
    Context context_language;
    Handler handlerCheckAgent;
    int country_position;
    ArrayList<CountryPhoneCode> countryPhoneCodes = new ArrayList<>();
    String old_mobile_no;
    /**
     * Side length in pixels of the square QR matrix requested from ZXing, and the row stride
     * passed to setPixels.
     */
    public static final int QRcodeWidth = 500;
    Dialog verify_dialog;
    View verify_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Gather color via shared preference
        SharedPreferences prefs = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        // Each missing key falls back to the literal string "null", not to a Java null, so later
        // equals checks work but Color.parseColor receives that text.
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
        transparent_color = prefs.getInt("transparent", 0);

        // Language code defaults to "en" when no choice has been saved.
        SharedPreferences prefs2 = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefs2.getString("language", "en");

        //checking language set
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // Labels are read from this localized context's resources rather than the activity's own,
        // so the saved language applies even if the system locale differs.
        context_language =  LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();

        // Must come after the locale setup and before any findViewById, which returns views from
        // this layout.
        setContentView(R.layout.userqr_activity);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is blanked and its background follows the nav_top colour.
        mToolBar.setBackgroundColor(Color.parseColor(nav_top_color));
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger icon is hidden; the right-hand drawer is toggled from the menuRight action
        // instead, see onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar colouring needs API 21; older devices keep the default.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A pure white toolbar would hide white status-bar icons, so black is used then; the
            // match is exact and case-sensitive, so "#FFFFFF" takes the other branch.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Kept in the field so onResume and onPause can decide whether the agent poll runs.
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        qr_img = (ImageView) findViewById(R.id.qr_img);

        btnbutton_layout = (LinearLayout) findViewById(R.id.btnbutton_layout);
        btnpending = (RelativeLayout) findViewById(R.id.btnpending);
        btnpending_text = findViewById(R.id.btnpending_text);
        btnpayment = (RelativeLayout) findViewById(R.id.btnpayment);
        btnpayment_text = findViewById(R.id.btnpayment_text);
        btnhistory = (RelativeLayout) findViewById(R.id.btnhistory);
        btnhistory_text = findViewById(R.id.btnhistory_text);

        txttitle_name = findViewById(R.id.txttitle_name);
        txttitle_amount_spent = findViewById(R.id.txttitle_amount_spent);
        txttitle_credit = findViewById(R.id.txttitle_credit);
        txttitle_rewards = findViewById(R.id.txttitle_rewards);
        txttitle_draw = findViewById(R.id.txttitle_draw);
        txtname = findViewById(R.id.txtname);
        txttotal_amount = findViewById(R.id.txttotal_amount);
        txtBooking_title = findViewById(R.id.txtBooking_title);

        txtcredit = findViewById(R.id.txtcredit);
        txtrewards = findViewById(R.id.txtrewards);
        txtdraw = findViewById(R.id.txtdraw);
        RelativeLayout btnpayrewards = findViewById(R.id.btnpayrewards);
        TextView txtPayWithRewards = findViewById(R.id.txtPayWithRewards);

        // Captions are taken from resources_language so they follow the saved language.
        txttitle_amount_spent.setText(resources_language.getString(R.string.dashboard_totalspend));
        txttitle_credit.setText(resources_language.getString(R.string.dashboard_token));
        txttitle_rewards.setText(resources_language.getString(R.string.dashboard_reputation));
        txttitle_draw.setText(resources_language.getString(R.string.dashboard_chance));

        btnpayment_text.setText(resources_language.getString(R.string.payment));
        btnhistory_text.setText(resources_language.getString(R.string.history));
        btnpending_text.setText(resources_language.getString(R.string.pending));
        txtPayWithRewards.setText(resources_language.getString(R.string.pay_with_rewards));

        // setColor reads nav_top_color and the three button views, so it has to run after both are
        // assigned above.
        setColor();

        SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", this.MODE_PRIVATE);
        // The login key is used both in the QR payload and as the query value for both web
        // requests.
        String aKey = loginPreferences.getString("aKey", "null");

        String qr = "";
        String id_type = "email";
        // The "email" preference may hold an IC number instead; anything without "@", including
        // the "null" default, switches the identifier to the stored "icno" value.
        String icno = loginPreferences.getString("email", "null");

        if(!icno.contains("@")){
            icno = loginPreferences.getString("icno", "null");
            id_type = "icno";
        }

        String qr_remake = aKey+":"+id_type+":"+icno;

        try {
            qr = AESCrypt.encrypt("AES_PASSWORD_PLACEHOLDER", qr_remake);
        } catch (GeneralSecurityException e) {
           // on failure the QR code is built from an empty payload
        }

        // The QR task runs on the thread pool so it is not queued behind the two network tasks,
        // which execute() places on the default serial executor, where User starts only after
        // UserProfile finishes.
        createQRCode createQRCode = new createQRCode(qr);
        createQRCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        UserProfile userProfile = new UserProfile();
        userProfile.execute();

        User user = new User();
        user.execute();

        ArrayList<String> list_country = new ArrayList<>();
        // The country list is a JSON string resource holding a "countrycodes" array of objects
        // with name, code and dial_code.
        countrycodes = getString(R.string.CountryCodes);

        try {
            JSONObject jsonObject = new JSONObject(countrycodes);
            JSONArray admin_array = jsonObject.getJSONArray("countrycodes");
            // Clearing first keeps entries from being duplicated if this block runs again.
            countryPhoneCodes.clear();
            for (int i = 0; i < admin_array.length(); i++) {

                JSONObject json_data = admin_array.getJSONObject(i);

                CountryPhoneCode countryPhoneCode = new CountryPhoneCode();
                String country_name = json_data.getString("name");
                // Written to a field on each pass, so after the loop it holds the code of the last
                // entry in the array.
                country_code_chosen = json_data.getString("code");
                String dial_code = json_data.getString("dial_code");

                countryPhoneCode.setCountry_name(country_name);
                countryPhoneCode.setCountry_code(country_code_chosen);
                countryPhoneCode.setDial_code(dial_code);

                // Display form, e.g. name "Malaysia" with dial_code "60" gives "Malaysia (+60)".
                String country_name_code = country_name + " (+" + dial_code + ")";
                list_country.add(country_name_code);

                countryPhoneCodes.add(countryPhoneCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        btnhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent all_booking = new Intent(UserQR_Page_Acitivity.this, Pay_With_Rewards_History.class);
                startActivity(all_booking);
            }
        });

        btnpending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent all_booking = new Intent(UserQR_Page_Acitivity.this, Pay_With_Rewards_Pending.class);
                startActivity(all_booking);
            }
        });

        // Opens the payment pager with an empty merchant and bill number and all amounts at zero,
        // and finishes this screen, so back does not return here.
        btnpayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent qr_scanner_pay = new Intent(UserQR_Page_Acitivity.this, Pay_With_Rewards_Viewpager.class);
                Bundle b = new Bundle();
                b.putString("MERCHANT_ID", "");
                b.putDouble("PURCHASE_AMOUNT", 0.00);
                b.putDouble("TOKEN_AMOUNT", 0.00);
                b.putDouble("CASH_AMOUNT", 0.00);
                b.putString("BILL_NO","");
                qr_scanner_pay.putExtras(b);
                startActivity(qr_scanner_pay);
                finish();
            }
        });

        // Same zeroed extras as the payment button, but opens the scanner and keeps this activity
        // on the back stack.
        btnpayrewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent qr_scanner_pay = new Intent(UserQR_Page_Acitivity.this, QR_Scanner_Activity_Pay.class);
                Bundle b = new Bundle();
                b.putString("MERCHANT_ID", "");
                b.putDouble("PURCHASE_AMOUNT", 0.00);
                b.putDouble("TOKEN_AMOUNT", 0.00);
                b.putDouble("CASH_AMOUNT", 0.00);
                b.putString("BILL_NO","");
                qr_scanner_pay.putExtras(b);
                startActivity(qr_scanner_pay);
            }
        });

    }
    /**
     * Plain holder pairing a country name with its ISO code.
     */
    public class Model_Country{
        String name;
        String iso_code;

        public String getIso_code() {
            return iso_code;
        }

        public void setIso_code(String iso_code) {
            this.iso_code = iso_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Holder for one parsed country entry: display name, code and dialling prefix, filled in
     * onCreate.
     */
    public class CountryPhoneCode {

        String country_name;
        String country_code;
        String dial_code;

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
     * Builds layered backgrounds for the three buttons so each gets thin edge lines drawn by
     * letting lower colour layers show through the inset margins of upper ones.
     */
    public void setColor() {

        Drawable gray;
        Drawable primary;
        Drawable white;

        // Gray and white are fixed; only the second layer follows the theme's nav_top colour.
        gray = new ColorDrawable(Color.parseColor("#b8b8b8"));
        primary = new ColorDrawable(Color.parseColor(nav_top_color));
        white = new ColorDrawable(Color.parseColor("#ffffff"));
        //Create array to set multiple layer div
        Drawable[] layerspayment = new Drawable[5];
        layerspayment[0] = gray;
        layerspayment[1] = primary;
        layerspayment[2] = gray;
        layerspayment[3] = gray;
        layerspayment[4] = white;


        // Insets are in pixels as left, top, right, bottom, and later layers paint over earlier
        // ones; this gives a white body with a primary-coloured line along the top and one-pixel
        // gray lines on the right and bottom.
        LayerDrawable layerDrawablepayment = new LayerDrawable(layerspayment);
        layerDrawablepayment.setLayerInset(0, 0, 0, 0, 0);
        layerDrawablepayment.setLayerInset(1, 1, 0, 0, 1);
        layerDrawablepayment.setLayerInset(2, 1, 1, 0, 0);
        layerDrawablepayment.setLayerInset(3, 1, 1, 1, 0);
        layerDrawablepayment.setLayerInset(4, 0, 1, 1, 1);


        // Payment and history share one LayerDrawable instance, so any state change made to it
        // shows on both buttons.
        btnpayment.setBackgroundDrawable(layerDrawablepayment);
        btnhistory.setBackgroundDrawable(layerDrawablepayment);

        // Built from the same layer Drawables; it differs from the first only in the base gray
        // layer's right inset.
        LayerDrawable layerspaymentpending = new LayerDrawable(layerspayment);
        layerspaymentpending.setLayerInset(0, 0, 0, 1, 0);
        layerspaymentpending.setLayerInset(1, 1, 0, 0, 1);
        layerspaymentpending.setLayerInset(2, 1, 1, 0, 0);
        layerspaymentpending.setLayerInset(3, 1, 1, 1, 0);
        layerspaymentpending.setLayerInset(4, 0, 1, 1, 1);

        btnpending.setBackgroundDrawable(layerspaymentpending);
    }

    /**
     * Renders Value as a QR code bitmap, or returns null if ZXing rejects the arguments with
     * IllegalArgumentException; WriterException from encoding propagates to the caller.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // Null hints use ZXing's defaults for error correction and margin.
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // One ARGB int per module in row-major order, so pixel (x, y) lives at y * width + x; for
        // a 500-wide matrix, (3, 2) is index 1003.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Set modules become the black colour resource and unset ones white; both colours
                // are looked up again on every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 uses two bytes per pixel, enough for pure black and white.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Fetches the dashboard for the stored login key and shows the member identifier, credit,
     * total spend and draw chances; results pass from doInBackground to onPostExecute through the
     * fields below.
     */
    public class User extends AsyncTask<String, String, String> {

        /**
         * firstname, reputationgain, chances and save are filled per array entry and end up
         * holding the last entry's values.
         */
        String firstname, reputationgain, chances,save;
        double totalspend, credit;
        float creditF,spendF;
        /**
         * 0 means the account is identified by email and 1 by IC number, which selects the caption
         * and masking in onPostExecute.
         */
        int ic_email;

        /**
         * These flags carry failure from the background thread: no_connection shows the alert, and
         * parse_failed skips updating the views.
         */
        boolean no_connection = false;
        boolean parse_failed = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... strings) {

            String UrlLogin = "https://dashboard-host.example/ios/dashboard.php?aKey=";

            SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", UserQR_Page_Acitivity.this.MODE_PRIVATE);
            String aKey = loginPreferences.getString("aKey", "null");
            System.out.print(UrlLogin);

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                // The key is appended to the query string as is.
                URL obj = new URL(UrlLogin + aKey);
                con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                // The status code is only logged; for error statuses getInputStream throws
                // IOException, which is handled as no connection.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + UrlLogin);

                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();


                try {

                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Expected shape is {"dashboard":{"user":[...]}}; a missing key throws
                    // JSONException and sets parse_failed.
                    JSONObject jsonobject2 = jsonObject.getJSONObject("dashboard");
                    JSONArray admin_array = jsonobject2.getJSONArray("user");

                    for (int i = 0; i < admin_array.length(); i++) {
                        JSONObject json_data = admin_array.getJSONObject(i);
                        email = json_data.getString("email");
                        firstname = json_data.getString("firstname");
                        save = json_data.getString("total_spend");
                        // getString returns the text "null" for a JSON null, so that case is
                        // mapped to 0 before parsing.
                        if(save.equals("null"))
                            totalspend = 0.00;
                        else if(!save.equals("null"))
                            totalspend = Double.valueOf(save.trim());
                        else
                            totalspend = 0.00;

                        // An identifier with "@" is an email account; any stale IC number is
                        // removed so the QR code built on the next onCreate uses the email.
                        if(email.contains("@")){
                            ic_email = 0;
                            email = json_data.getString("email");

                            if(getSharedPreferences("LoginPreferences", MODE_PRIVATE).contains("icno")) {
                                getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit().remove("icno").apply();
                            }

                        }else{
                            // Otherwise the account uses an IC number: it is shown in place of the
                            // email and saved under "icno", where onCreate and onPostExecute read
                            // it.
                            ic_email = 1;
                            String icno = json_data.getString("icno");
                            email = icno;
                            SharedPreferences loginPreferences2 = getSharedPreferences("LoginPreferences", UserQR_Page_Acitivity.this.MODE_PRIVATE);
                            SharedPreferences.Editor loginPrefsEditor = loginPreferences2.edit();

                            loginPrefsEditor.putString("icno", email);
                            loginPrefsEditor.apply();

                        }

                        // Same "null" to zero mapping as total spend.
                        save = json_data.getString("credit");
                        if(!save.equals("null"))
                            credit = Double.valueOf(save.trim());
                        else {
                            credit = 0.00;
                        }

                        reputationgain = json_data.getString("reputation_point");

                        // Missing reputation and chances are shown as "-".
                        if(reputationgain.equals("null"))
                            reputationgain = "-";

                        chances = json_data.getString("chances");

                        if(chances.equals("null"))
                            chances = "-";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    parse_failed = true;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }


        /**
         * Runs on the UI thread; when the request succeeded but parsing failed, the views keep
         * their layout values.
         */
        protected void onPostExecute(final String success) {
            if(no_connection) {
                connection_alert();
            } else if (!parse_failed) {
                txtname.setText(firstname);
                // Formats with grouping and two decimals in the default locale, e.g. 1234.5 gives
                // "1,234.50" in an English locale.
                txtcredit.setText(String.format("%,.2f",credit));
                // The rewards field always shows zero here; reputationgain is parsed but not
                // displayed.
                txtrewards.setText(String.format("%,.2f",0.00));
                txttotal_amount.setText(String.format("%,.2f",totalspend)+" MYR");
                txtdraw.setText(chances);

                // txtname was just set to the first name; both branches below replace it with the
                // identifier.
                if(ic_email == 0) {
                    txttitle_name.setText(resources_language.getString(R.string.dashboard_member_email));
                    txtname.setText(email);
                }else if(ic_email == 1){
                    SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", UserQR_Page_Acitivity.this.MODE_PRIVATE);
                    // Reads back the IC number saved in doInBackground just before this runs.
                    String icno = loginPreferences.getString("icno", null);

                    txttitle_name.setText(resources_language.getString(R.string.dashboard_member_ic));

                    // mask the last four digits of the IC number
                    String ic_number = icno.substring(0, (icno.length()) -4);

                    // Keeps everything but the last four characters, e.g. "900101145678" becomes
                    // "90010114XXXX".
                    ic_number = ic_number + "XXXX";
                    txtname.setText(ic_number);

                }else{
                    txttitle_name.setText(resources_language.getString(R.string.dashboard_member_id));
                    txtname.setText(email);
                }
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog with a transparent window and the app's own layout;
     * callers call show() again, which has no further effect on a dialog already showing.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // BadTokenException is thrown when the activity's window can no longer host a dialog;
            // it is swallowed and setup continues.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Turns the encrypted payload into the QR bitmap off the UI thread and puts it in qr_img,
     * showing a progress dialog meanwhile.
     */
    public class createQRCode extends AsyncTask<String, String, String> {

        /**
         * The already encrypted payload, or an empty string when encryption failed.
         */
        String encoded_salt;
        ProgressDialog pd;

        public createQRCode(String encoded_salt) {
            this.encoded_salt= encoded_salt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Showing the progress dialog

            pd = createProgressDialog(UserQR_Page_Acitivity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {


            try {

                // The result is stored in the activity's bitmap field and read in onPostExecute;
                // it stays null if encoding fails.
                bitmap = TextToImageEncode("Fdeals-"+encoded_salt);

            } catch (WriterException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            // Runs on the UI thread once the bitmap is built; the dialog is dismissed only after
            // the image is set.
            qr_img.setImageBitmap(bitmap);
            pd.dismiss();
        }
    }

    /**
     * Fetches first name, last name and mobile number for the stored key into activity fields, and
     * shows the connection alert if the request fails.
     */
    public class UserProfile extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Showing the progress dialog
            pd = createProgressDialog(UserQR_Page_Acitivity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            // The login key is passed as the token parameter.
            String UrlLogin = "https://profile-host.example/edit_profileios.php?token=";

            SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", UserQR_Page_Acitivity.this.MODE_PRIVATE);
            String aKey = loginPreferences.getString("aKey", "null");
            System.out.print(UrlLogin);

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                URL obj = new URL(UrlLogin + aKey);
                con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + UrlLogin);

                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                // The whole response body is printed to standard output.
                System.out.println(response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Expects {"data":{...}}; if it or a field is missing, the exception is only
                    // printed and the fields keep earlier values.
                    JSONObject jsonobject2 = jsonObject.getJSONObject("data");

                    fname = jsonobject2.getString("fname");
                    lname = jsonobject2.getString("lname");
                    mno = jsonobject2.getString("mno");
                    // Saved separately so a later edit can be compared with the mobile number the
                    // server returned.
                    old_mobile_no = mno;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        /**
         * The dialog is dismissed whether or not the request succeeded.
         */
        protected void onPostExecute(final String success) {
            if(no_connection) {
                connection_alert();
            }

            pd.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The only handled menu item; it opens or closes the right-hand drawer, since the toolbar
        // toggle's indicator is hidden.
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT))
                drawer.closeDrawer(Gravity.RIGHT);
            else
                drawer.openDrawer(Gravity.RIGHT);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Language is reloaded on every resume so a choice changed on another screen applies when
     * returning here.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs2 = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefs2.getString("language", "en");

        //checking language set
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language =  LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();

        // Uses the status read in onCreate; the poll is started only for status "1".
        if(status.equals("1")){
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt on each resume with the current status.
        new DrawerItem().DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the check in onResume; postDelayed sends Runnables as messages with what 0, so
        // removeMessages(0) drops the pending poll.
        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Every five seconds, while the stored status is "1", runs an agent check whenever a non-empty
     * "agent" preference is present.
     */
    private void checkingAgentStatus() {

        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        // This local status shadows the field and is captured by the Runnable, so later preference
        // changes do not alter it.
        String status = login_page_activity_travel.getPreferences(UserQR_Page_Acitivity.this, "status");
        Log.d("status", status);

        if (status.equals("1")) {
            // A new Handler replaces the field on each resume; onPause removed the previous one's
            // pending messages.
            handlerCheckAgent = new Handler();
            Runnable test = new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        android.content.SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_status = loginPreferences.getString("agent", "");

                        // An empty or "null" agent value skips the check but keeps the poll
                        // running.
                        if(agent_status.equals("") || agent_status.equals("null")){
                        }else{
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(UserQR_Page_Acitivity.this);
                        }
                    }
                    // Reschedules itself on every run regardless of the outcome, so only
                    // removeMessages in onPause ends the cycle.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            };
            handlerCheckAgent.postDelayed(test, 5000);
        }

    }

    /**
     * Shown by both network tasks when their request throws IOException; OK just closes the
     * dialog.
     */
    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();

    }
}
