/*
 * Shows and edits the signed-in user's profile: name, email or IC number, mobile number with its
 * country dial code, birth date and password. It also shows a personal QR code and, for referrers,
 * a referral code with its own QR code. onCreate reads theme colours, language and login data from
 * SharedPreferences, builds the views and starts User, which fetches the profile, caches it and
 * fills the form. Saving the profile runs SaveUserProfile, then Update_Data, then User again, and
 * a number change the server accepts opens a confirmation dialog that leads to
 * Verify_Phone_Change. The UI thread and these background tasks share fields such as
 * country_code_chosen, birth_date, mno and old_mobile_no, and the referral dialog must be built
 * before its QR bitmap is assigned.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile_Page_Acitivity extends AppCompatActivity{
    private static final String TAG = "UserProfile " ;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Login status, read once in onCreate. The value "1" turns on agent polling in onResume and
     * onPause, and it is also passed to the drawer builder.
     */
    String status;

    /**
     * Created by checkingAgentStatus. onPause only touches it under the same status check used
     * when it was created.
     */
    Handler handlerCheckAgent;

    EditText etFirstName, etLastName, etEmail, etICNo, etOldPassword, etNewPassword, etRePassword, etTelNo;
    TextView etDOB;
    TextView etNewPassword_layout;
    RelativeLayout etDOB_layout, separator_referral;
    RelativeLayout etICNo_layout;
    Button btnSavePassword, btnSaveProfile, btn_etDobcancel, btnShareReferral;
    Button btnSubmit;
    ImageView btnqr_referral;
    TextView txtFirstName, txtLastName, txtEmail, txtICNo, txtTelNo, txtOldPassword, txtNewPassword, txtRePassword, txtreferral_code;
    LinearLayout email_layout, ic_layout, change_password_layout, referral_layout;

    ArrayList<CountryPhoneCode> countryPhoneCodes = new ArrayList<>();
    /**
     * Profile values filled by User and Update_Data. country_code_chosen holds a dial code without
     * a plus sign, as in the country list. It is set by the spinner listener, User and
     * Update_Data, and read by SaveUserProfile and go_Verify. mno is the mobile number without its
     * leading zero. old_mobile_no keeps the last number shown, so Update_Data can tell whether it
     * changed.
     */
    String countrycodes, email, fname, lname, mno, role, country_code_chosen = "", old_mobile_no;
    Spinner spinner_countrycode;
    int country_position;

    ImageView qr_img_popup, qr_img;
    /**
     * bitmap holds the personal QR image and bitmap_referral the referral one. Each is written in
     * its task's doInBackground and read in that task's onPostExecute. bitmap_referral is also
     * what the save button writes to storage.
     */
    Bitmap bitmap, bitmap_referral;
    /**
     * Requested edge length in pixels of every QR bitmap. TextToImageEncode also uses it as its
     * pixel row stride.
     */
    public static final int QRcodeWidth = 500;
    /**
     * birth_date holds one of three things: the server's raw date_birth value, the date built by
     * the date picker, or an empty string after the clear button. referral_code
     * is filled by User and shared as plain text.
     */
    String birth_date = "", referral_code = "";

    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult matches on it
     * before repeating the save.
     */
    private static final int REQUEST = 112;

    Context context_language;
    /**
     * Resources for the chosen language, used for the form labels and the verify message. They are
     * refreshed in onResume.
     */
    Resources resources_language;
    String language;

    /**
     * qr_dialog is built by qr_popup, and only for referrers. verify_dialog and verify_popup are
     * rebuilt on each go_Verify call.
     */
    DialogPlus qr_dialog;
    Dialog verify_dialog;
    View verify_popup;

    /**
     * Theme colours kept as strings and handed to Color.parseColor, so each must be a colour
     * string that method accepts, such as "#rrggbb".
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, toolbar_color,
            dashboard_color, nav_top_color, logo_color, icon_color;

    int transparent_color;

    /**
     * Set-up order matters here. Theme and language load before any view uses them, and login data
     * builds the QR payload before the QR task starts. The country list is filled before the
     * spinner gets its adapter and listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be loaded before setContentView and setItemColour below, since both
        // parse these strings.
        SharedPreferences preferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = preferences.getString("primary","null");
        secondary_color = preferences.getString("secondary", "null");
        tertiary_color = preferences.getString("tertiary", "null");
        button_color = preferences.getString("button", "null");
        title_color = preferences.getString("title", "null");
        dashboard_color = preferences.getString("dashboard", "null");
        nav_top_color = preferences.getString("nav_top", "null");
        logo_color = preferences.getString("logo", "null");
        icon_color = preferences.getString("icon", "null");
        toolbar_color = preferences.getString("toolbar", "null");
        transparent_color = preferences.getInt("transparent", 0);

        // The language preference (default "en") picks a localized Context whose Resources supply
        // the labels, independent of the system locale.
        SharedPreferences language_prefs = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_prefs.getString("language", "en");

        String chosen_lang = LocaleHelper.getLanguage(UserProfile_Page_Acitivity.this);
        final boolean langCheck = chosen_lang.equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(UserProfile_Page_Acitivity.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.userprofile_activity);
        //set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //set toggle to navigation menu
        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer and the toolbar, but its indicator is disabled. The drawer
        // therefore opens only through the right-hand menu item handled in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Status-bar colouring needs API 21. The translucent flag is cleared and system-bar
        // drawing enabled before setStatusBarColor is called.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase string "#ffffff" maps to a black status bar. "#FFFFFF"
            // falls to the else branch and is used as is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }


        //get imv_drawer list

        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);


        // when status is "1", the agent status is polled every 5s via checkingAgentStatus()
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences( UserProfile_Page_Acitivity.this,"status");
        Log.d("status",status);

        etLastName = findViewById(R.id.etLastName);
        etFirstName = findViewById(R.id.etFirstName);
        etEmail = findViewById(R.id.etEmail);
        etICNo = findViewById(R.id.etICNo);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etRePassword = findViewById(R.id.etRePassword);
        etTelNo = findViewById(R.id.etTelNo);
        spinner_countrycode = findViewById(R.id.spinner_countrycode);
        btnSavePassword = findViewById(R.id.btnSavePassword);
        btnSaveProfile = findViewById(R.id.btnSaveProfile);
        etICNo_layout = findViewById(R.id.etICNo_layout);
        email_layout = findViewById(R.id.email_layout);
        ic_layout = findViewById(R.id.ic_layout);
        change_password_layout = findViewById(R.id.change_password_layout);

        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtEmail = findViewById(R.id.txtEmail);
        txtICNo = findViewById(R.id.txtICNo);
        txtTelNo = findViewById(R.id.txtTelNo);
        txtOldPassword = findViewById(R.id.txtOldPassword);
        txtNewPassword = findViewById(R.id.txtNewPassword);
        txtRePassword = findViewById(R.id.txtRePassword);

        qr_img = findViewById(R.id.qr_img);
        btn_etDobcancel = findViewById(R.id.btn_etDobcancel);
        etDOB_layout = findViewById(R.id.etDOB_layout);
        etDOB = findViewById(R.id.etDOB);

        separator_referral = findViewById(R.id.separator_referral);
        referral_layout = findViewById(R.id.referral_layout);
        txtreferral_code = findViewById(R.id.txtreferral_code);
        btnShareReferral = findViewById(R.id.btnShareReferral);
        btnqr_referral = findViewById(R.id.btnqr_referral);

        // The referral controls stay hidden until User finds the role "referrer".
        separator_referral.setVisibility(View.GONE);
        referral_layout.setVisibility(View.GONE);

        txtFirstName.setText(resources_language.getString(R.string.first_name));
        txtLastName.setText(resources_language.getString(R.string.last_name));
        txtEmail.setText(resources_language.getString(R.string.email));
        txtICNo.setText(resources_language.getString(R.string.ic_no));
        txtTelNo.setText(resources_language.getString(R.string.mobile_phone));
        txtOldPassword.setText(resources_language.getString(R.string.old_password));
        txtNewPassword.setText(resources_language.getString(R.string.new_password));
        txtRePassword.setText(resources_language.getString(R.string.re_password));
        btnSavePassword.setText(resources_language.getString(R.string.update_password));
        btnSaveProfile.setText(resources_language.getString(R.string.update_profile));

        //set visibility i.c
        ic_layout.setVisibility(View.GONE);
        setItemColour();

        SharedPreferences prefs_login = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        String aKey = prefs_login.getString("aKey", "null");
        String username = prefs_login.getString("email", "null");
        String login_method = "email";
        String fromfb = prefs_login.getString("fromfb", "no");

        // A stored email without "@" means an IC sign-in, so the IC preference becomes the QR
        // identity. For example, an email value of "null" has no "@", so username becomes the icno
        // value and login_method becomes "icno".
        if (!username.contains("@")) {
            username = prefs_login.getString("icno", "null");
            login_method = "icno";
        }

        // When the fromfb preference is "yes", the password change section is hidden for the whole
        // session.
        if (fromfb.equals("yes")) {
            change_password_layout.setVisibility(View.GONE);
        }

        String qr = aKey + ":" + login_method + ":" + username;
        String encryptedMsg = "";
        try{
            encryptedMsg = AESCrypt.encrypt("YOUR_QR_KEY", qr);
        }catch (GeneralSecurityException e){
            // encryption failed, the QR code is built from an empty string
        }

        // User also runs from onResume when status is "1", so the profile can be fetched twice on
        // first open. createQRCode shows a progress dialog until its bitmap is set.
        new User().execute();
        new createQRCode(encryptedMsg).execute();

        ArrayList<String> country_name = new ArrayList<>();
        ArrayList<String> dial_code = new ArrayList<>();
        // The country list comes from a JSON string resource with a "countrycodes" array of name,
        // code and dial_code entries. A parse error stops the loop, and the spinner shows whatever
        // entries were read before it.
        countrycodes = getString(R.string.CountryCodes);

        try {
            JSONObject jsonRootObject = new JSONObject(countrycodes);
            JSONArray jsonArray = jsonRootObject.getJSONArray("countrycodes");

            countryPhoneCodes.clear();

            for (int i = 0;i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                CountryPhoneCode countryPhoneCode = new CountryPhoneCode();

                String name = jsonObject.getString("name");
                String code = jsonObject.getString("code");
                String dial = jsonObject.getString("dial_code");
                countryPhoneCode.setCountry_name(name);
                countryPhoneCode.setCountry_code(code);
                countryPhoneCode.setDial_code(dial);

                // Display text and dial codes are built in the same order as countryPhoneCodes, so
                // one spinner position indexes all three lists. For example, dial "60" with name N
                // gives "N (+60)" and "+60".
                country_name.add(name + " (+" + dial + ")");
                dial_code.add("+" + dial);

                countryPhoneCodes.add(countryPhoneCode);
            }

        }
        catch (JSONException e){
            e.printStackTrace();
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, country_name);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_countrycode.setAdapter(dataAdapter);


        // CustomSpinnerAdapter is the adapter the spinner ends up with. It receives names and dial
        // codes in list order.
        CustomSpinnerAdapter countryCodeAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_item, country_name, dial_code);
        spinner_countrycode.setAdapter(countryCodeAdapter);

        // country_code_chosen still has its empty initial value here. The spinner therefore starts
        // on the last entry whose dial code is "60", or on index 0 if none matches, and User later
        // moves it to the account's own code.
        if (country_code_chosen.equals("")) {
            int chosen_country = 0;
            for (int i=0; i < countryPhoneCodes.size(); i++) {
                CountryPhoneCode countryPhoneCode = countryPhoneCodes.get(i);
                if (countryPhoneCode.getDial_code().equals("60")) {
                    chosen_country = i;
                }
            }
            spinner_countrycode.setSelection(chosen_country);
        }

        // The listener copies the picked entry's dial code into country_code_chosen. Programmatic
        // setSelection calls also reach it, which keeps the shared field in line with what is
        // shown.
        spinner_countrycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CountryPhoneCode country = countryPhoneCodes.get(position);
                country_code_chosen = country.getDial_code();
                System.out.println("COUNTTRRYYY " + country_code_chosen);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Tapping the IC field clears the masked value User put there.
        etICNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etICNo.setText("");
            }
        });

        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_fname = etFirstName.getText().toString().trim();
                String str_lname = etLastName.getText().toString().trim();
                String str_email = etEmail.getText().toString().trim();
                String str_icno = etICNo.getText().toString();
                String str_phone = etTelNo.getText().toString();
                String str_country_code = country_code_chosen;

                if (str_fname.length() > 0 && str_fname.substring(str_fname.length() - 1).equals(" ")) {
                    str_fname = str_fname.substring(0, str_fname.length() - 1);
                }

                if (str_lname.length() > 0 && str_lname.substring(str_lname.length() - 1).equals(" ")) {
                    str_lname = str_lname.substring(0, str_lname.length() - 1);
                }

                // Spaces are stripped before the checks, so "013 333 3333" becomes "0133333333".
                // At least 4 characters are required, which also leaves digits once
                // SaveUserProfile drops a leading zero.
                String trim_phone = str_phone.replace(" ", "");

                if (trim_phone.length() < 4) {
                    Toast.makeText(getApplicationContext(),"Please enter valid phone number", Toast.LENGTH_LONG).show();
                }
                else if (!Patterns.EMAIL_ADDRESS.matcher(str_email).matches()) {
                    Toast.makeText(getApplicationContext(),"Please enter valid email address", Toast.LENGTH_LONG).show();
                }
                else {
                    // Only name and phone are passed in. The dial code and birth date are read
                    // from the shared fields when the request body is built.
                    new SaveUserProfile(str_fname, str_lname, trim_phone).execute();
                }
            }
        });

        btnSavePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed using the window token of the repeat-password field.
                imm.hideSoftInputFromWindow(etRePassword.getWindowToken(), 0);

                String str_newpass = etNewPassword.getText().toString();
                String str_oldpass = etOldPassword.getText().toString();
                String str_newpass2 = etRePassword.getText().toString();

                // Only the new password is checked locally: it must be non-empty and at least 8
                // characters, so "abc1234" (7 characters) is rejected. The old and repeated
                // passwords are sent as typed, and the server's reply is shown as a toast.
                if (str_newpass.equals("")) {
                    Toast.makeText(getApplicationContext(),"Please enter your new password",Toast.LENGTH_LONG).show();
                }
                else if (str_newpass.length() < 8) {
                    Toast.makeText(getApplicationContext(),"Password must contain at least 8 characters",Toast.LENGTH_LONG).show();
                }
                else {
                    new SaveUserPassword(str_oldpass, str_newpass, str_newpass2).execute();
                }
            }
        });

        btn_etDobcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets birth_date to empty, so the next profile save sends an empty
                // date_birth value.
                birth_date = "";
                etDOB.setText("");
                etDOB.setHint("-- Input Birthday --");
            }
        });

        etDOB_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar_date_dialog();
            }
        });

        btnShareReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the referral code as plain text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Referral Code : " + referral_code);
                startActivity(Intent.createChooser(sharingIntent, "Share your referral code using"));
            }
        });

        btnqr_referral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qr_dialog exists only after User has called qr_popup for a referrer. This button
                // sits in the referral section, which stays hidden otherwise.
                qr_dialog.show();
            }
        });



    }

    /**
     * Applies theme colours to the save and share buttons. setCornerRadii takes eight values, an x
     * and a y radius for each of the four corners, so every corner is rounded by 10 pixels. One
     * drawable is shared by both save buttons.
     */
    public void setItemColour() {
        GradientDrawable save_button_back = new GradientDrawable();
        save_button_back.setShape(GradientDrawable.RECTANGLE);
        save_button_back.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        save_button_back.setColor(Color.parseColor(secondary_color));
        btnSavePassword.setBackgroundDrawable(save_button_back);
        btnSaveProfile.setBackgroundDrawable(save_button_back);
        btnSavePassword.setTextColor(Color.parseColor(button_color));
        btnSaveProfile.setTextColor(Color.parseColor(button_color));

        GradientDrawable share_button_back = new GradientDrawable();
        share_button_back.setShape(GradientDrawable.RECTANGLE);
        share_button_back.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        share_button_back.setColor(Color.parseColor(secondary_color));
        btnShareReferral.setBackgroundDrawable(share_button_back);
        btnShareReferral.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Opens a bottom date-picker sheet. On confirm it writes the chosen date into etDOB and
     * birth_date, then closes the sheet.
     */
    private void calendar_date_dialog() {
        View date_view = getLayoutInflater().inflate(R.layout.popup_date_picker, null);
        final RelativeLayout title_layout = date_view.findViewById(R.id.title_layout);
        TextView txtTitle = date_view.findViewById(R.id.txtBigTitle);
        final DatePicker datepicker = date_view.findViewById(R.id.datepicker);
        Button btnConfirm = date_view.findViewById(R.id.btnConfirmDate);

        txtTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable title_layout_background = new GradientDrawable();
        title_layout_background.setShape(GradientDrawable.RECTANGLE);
        title_layout_background.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
        title_layout_background.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(title_layout_background);


        GradientDrawable button_background = new GradientDrawable();
        button_background.setShape(GradientDrawable.RECTANGLE);
        button_background.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        button_background.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(button_background);
        btnConfirm.setTextColor(Color.parseColor(button_color));

        final DialogPlus calendar_date_dialog = DialogPlus.newDialog(UserProfile_Page_Acitivity.this)
                .setContentHolder(new ViewHolder(date_view))
                .setGravity(Gravity.BOTTOM)
                .create();
        calendar_date_dialog.show();

        // Future dates cannot be picked.
        datepicker.setMaxDate(System.currentTimeMillis());

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based, hence the +1, and nothing is zero-padded. For
                // example, 5 March 1990 gives "5-3-1990" for display and in birth_date.
                StringBuilder sb = new StringBuilder();
                sb.append(datepicker.getDayOfMonth() + "-");
                sb.append((datepicker.getMonth() + 1) + "-");
                sb.append(datepicker.getYear());

                String str_date = sb.toString();
                birth_date = sb.toString();

                System.out.println(birth_date);
                etDOB.setText(str_date);
                calendar_date_dialog.dismiss();
            }
        });
    }

    /**
     * Builds the referral QR dialog, keeps it in qr_dialog and points qr_img_popup at its image
     * view. createQRCodeReferral puts its bitmap there, so this must run before that task
     * finishes.
     */
    private void qr_popup() {

        View qr_popup = getLayoutInflater().inflate(R.layout.popup_qr, null);
        final RelativeLayout title_layout = qr_popup.findViewById(R.id.title_layout);
        TextView txtTitle = qr_popup.findViewById(R.id.txtBigTitle);
        Button btnExit = qr_popup.findViewById(R.id.exitBtn);
        Button btnSaveQR = qr_popup.findViewById(R.id.btnSaveQR);

        qr_img_popup = qr_popup.findViewById(R.id.qr_img);

        txtTitle.setTextColor(getResources().getColor(R.color.white));
        txtTitle.setText("");
        GradientDrawable title_layout_background = new GradientDrawable();
        title_layout_background.setShape(GradientDrawable.RECTANGLE);
        title_layout_background.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
        title_layout_background.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(title_layout_background);

        GradientDrawable button_background = new GradientDrawable();
        button_background.setShape(GradientDrawable.RECTANGLE);
        button_background.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
        button_background.setColor(Color.parseColor(secondary_color));
        btnSaveQR.setBackgroundDrawable(button_background);
        btnSaveQR.setTextColor(Color.parseColor(button_color));

        qr_dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(qr_popup))
                .setGravity(Gravity.CENTER)
                .create();

        btnSaveQR.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // On API 23 and up the storage permission is checked at runtime. If it is missing,
                // the save waits for onRequestPermissionsResult, which repeats it when the
                // permission is granted. Older versions save directly.
                if (Build.VERSION.SDK_INT >= 23){
                    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if(!hasPermissions(UserProfile_Page_Acitivity.this, PERMISSIONS)){
                        ActivityCompat.requestPermissions(UserProfile_Page_Acitivity.this, PERMISSIONS, REQUEST );
                    } else {
                        try {
                            saveImageToExternal(bitmap_referral);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    try {
                        saveImageToExternal(bitmap_referral);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        btnExit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                qr_dialog.dismiss();
            }
        });
    }

    /**
     * Returns false at the first permission not granted. Below API 23, or with a null context or
     * list, it returns true without checking anything.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only REQUEST is handled. A grant in the first slot saves the referral QR; any other answer,
     * including an empty result array, shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        saveImageToExternal(bitmap_referral);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(this,"The app was not allowed to write in your storage", Toast.LENGTH_LONG).show();
                }
            }break;
        }
    }

    /**
     * Writes the bitmap as a full-quality PNG to a fixed file name in a folder under external
     * storage, replacing any earlier file. It then asks the media scanner to index the file so
     * gallery apps can list it.
     */
    public void saveImageToExternal(Bitmap bitmap) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory()+ "/Travel_Malaysia");
        // If the folder cannot be created, opening the stream below throws an IOException straight
        // to the caller.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File image = new File(folder, "userQR.png");

        // write the bitmap as PNG and let the media scanner pick it up
        FileOutputStream out = new FileOutputStream(image);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(this, new String[] { image.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        catch(Exception e) {
            throw new IOException(e);
        }
        finally {
            out.close();
        }
        // Reached only after a successful write and scan request.
        qr_dialog.dismiss();
        Toast.makeText(getApplicationContext(),"Saved!", Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the user to confirm the new number, then opens Verify_Phone_Change with the number as
     * typed (still with any leading zero), the dial code it was saved with and mno. The reload
     * that the save starts sets country_code_chosen to the account's code before Confirm.
     */
    private void go_Verify(final String new_mobile_no) {
        final String new_country_code = country_code_chosen;
        final LayoutInflater inflater = getLayoutInflater();
        verify_popup = inflater.inflate(R.layout.popup_verify_alert,null);
        final RelativeLayout title_layout = verify_popup.findViewById(R.id.title_layout);
        TextView txtTitle = verify_popup.findViewById(R.id.txtBigTitle);
        TextView txtMessage = verify_popup.findViewById(R.id.txtMessage);
        Button btnConfirm = verify_popup.findViewById(R.id.btnConfirm);
        Button btnCancel = verify_popup.findViewById(R.id.btnCancel);

        txtMessage.setText(resources_language.getString(R.string.alert_verify_number));

        GradientDrawable button_background = new GradientDrawable();
        button_background.setShape(GradientDrawable.RECTANGLE);
        button_background.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        button_background.setColor(Color.parseColor(secondary_color));

        btnConfirm.setBackgroundDrawable(button_background);
        btnCancel.setBackgroundDrawable(button_background);

        GradientDrawable title_layout_background = new GradientDrawable();
        title_layout_background.setShape(GradientDrawable.RECTANGLE);
        title_layout_background.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
        title_layout_background.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(title_layout_background);

        txtTitle.setTextColor(getResources().getColor(R.color.white));

        if (verify_popup.getParent() != null) {
            ((ViewGroup)verify_popup.getParent()).removeView(verify_popup);
        }

        verify_dialog = new Dialog(UserProfile_Page_Acitivity.this);
        verify_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verify_dialog.setContentView(verify_popup);
        verify_dialog.setCancelable(true);

        // Copying the window attributes first keeps the other defaults while the dialog is widened
        // to full screen width and placed at the bottom.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(verify_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        verify_dialog.getWindow().setAttributes(lp);
        verify_dialog.getWindow().setGravity(Gravity.BOTTOM);
        verify_dialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent=new Intent(UserProfile_Page_Acitivity.this, Verify_Phone_Change.class);
                Bundle extras = new Bundle();
                extras.putString("mobile_no",new_mobile_no);
                extras.putString("country_code",new_country_code);
                // mno is read when Confirm is pressed, so it is whatever User or Update_Data last
                // stored at that moment.
                extras.putString("old_mobile_number",mno);
                intent.putExtras(extras);
                startActivity(intent);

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

    /**
     * Encodes text as a QR_CODE matrix, QRcodeWidth pixels square, and paints it into a Bitmap:
     * black for set cells, white otherwise. Returns null when zxing rejects the input with
     * IllegalArgumentException; other encoding failures propagate as WriterException.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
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

        // Pixels are stored row by row, so cell (x, y) sits at y*width + x. For example, (3, 2) in
        // a 500-wide matrix is index 1003.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black):
                        getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 is enough for two colours and uses half the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // The stride is QRcodeWidth, matching the row length used to fill the array
        // when the matrix comes back at the requested width.
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Shows a non-cancelable progress dialog with a custom layout on a transparent background.
     * setContentView comes after show because showing first runs the dialog's own layout setup. A
     * BadTokenException, thrown when the window can no longer host dialogs, is ignored. Callers
     * call show() again in onPreExecute and dismiss the dialog in onPostExecute.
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

    // url-encodes a form value so it cannot add or change other parameters
    private static String encodeParam(String value) {
        // UTF-8 is always supported in Java, so the fallback to the raw value is not reached in
        // practice. For example, "Ann & Bo" becomes "Ann+%26+Bo".
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * The right-hand menu item opens or closes the drawer on the right edge, the only way it opens
     * since the toggle indicator is off.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle imv_drawer icon click
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the dashboard profile with the stored aKey and caches the raw reply in the
     * DashboardUserProfile preferences. It parses the user fields into the activity's shared
     * fields. On the UI thread it then fills the form, selects the country and shows the referral
     * section when the role is "referrer".
     */
    public class User extends AsyncTask<String, String, String> {

        /**
         * country_code_json starts empty, so a reply without a country leaves the spinner alone.
         * ic_email 0 means an email account and 1 an IC account.
         */
        String save, firstname, country_code_json = "", reputationgain, chances;
        int ic_email;
        boolean no_connection = false;
        double totalspend, credit;
        float creditF, spendF;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            SharedPreferences prefs = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");
            Calendar c = Calendar.getInstance();

            // Timestamps have minute precision, with kk hours running 1 to 24.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String formattedDate = df.format(c.getTime());
            SharedPreferences prefs1 = getSharedPreferences("DashboardUserProfile", Context.MODE_PRIVATE);
            String json = prefs1.getString("dashboarduserprofilejson", "");
            String existing_akey = prefs1.getString("saved_akey", "");
            // With no saved date, or with the empty one SaveUserProfile writes, the current time
            // is used, which gives a duration of 0.
            String savedDateString = prefs1.getString("datesave",formattedDate);
            if (savedDateString.equals("")) {
                savedDateString = formattedDate;
            }



            long duration  = 0;

            try {

                Date d1 = df.parse(formattedDate);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(d1);

                Date d2 = df.parse(savedDateString);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(d2);

                long miliseconds1 = 0;
                long miliseconds2 = 0;
                miliseconds1 = cal1.getTimeInMillis();
                miliseconds2 = cal2.getTimeInMillis();
                // duration is the saved time minus now, in milliseconds, so it is zero or negative
                // for a past save. For example, a save two hours ago gives -7,200,000.
                duration = miliseconds2 - miliseconds1;

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reduces the duration to hours within one day: milliseconds to seconds, remainder
            // modulo 86,400, then whole hours. For example, -7,200,000 ms becomes -7200 s, stays
            // -7200 after the modulo and gives -2 hours.
            long hours = duration / 1000 % 86400 / 3600;

            if(existing_akey.equals(aKey)){}
            else {}
            //connect to the server
            String url ="https://deals-app.example/ios/dashboard.php?aKey=" + aKey;
            URL obj = null;
            try {
                obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                // Any IOException, including an error status that makes getInputStream throw, sets
                // no_connection. onPostExecute then shows the connection alert instead of filling
                // the form.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();


                save = response.toString();

                // The reply is cached together with the key and the fetch time, whether or not it
                // parses.
                SharedPreferences prefs2 = getSharedPreferences("DashboardUserProfile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs2.edit();
                editor.putString("dashboarduserprofilejson",response.toString());
                editor.putString("saved_akey", aKey);
                editor.putString("datesave", formattedDate);
                editor.apply();
            } catch (IOException e) {
                save = "";
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            //parse JSON data
            if (!save.equals("")){
                try {
                    JSONObject jsonRootObject = new JSONObject(save);
                    JSONObject json_user = jsonRootObject.getJSONObject("dashboard");

                    JSONArray jsonArray = json_user.getJSONArray("user");

                    // Every entry overwrites the same fields, so the last user in the array wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        email = jsonObject.getString("email");
                        firstname = jsonObject.getString("firstname");
                        fname = jsonObject.getString("fname");
                        lname = jsonObject.getString("lname");
                        mno = jsonObject.getString("mno");
                        country_code_json = jsonObject.getString("country_code");
                        role = jsonObject.getString("role");
                        referral_code = jsonObject.getString("referral_code");

                        //set the old mobile no for checking purpose
                        old_mobile_no = mno;

                        String total_spend = jsonObject.getString("total_spend");
                        // The server sends the text "null" for missing values, which maps to 0
                        // here. Any other text goes to Double.valueOf, which throws
                        // NumberFormatException for non-numbers.
                        if (total_spend.equals("null")) {
                            totalspend = 0;
                        }
                        else if (!total_spend.equals("null")) {
                            totalspend = Double.valueOf(total_spend.trim());
                        }
                        else {
                            totalspend = 0;
                        }

                        // An email without "@" marks an IC account. The IC number replaces the
                        // email field and is saved as the icno preference that onCreate uses for
                        // the QR identity. For email accounts that preference is removed.
                        if (email.contains("@")){
                            ic_email = 0;
                            email = jsonObject.getString("email");
                            SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                            preferences.edit().remove("icno").apply();
                        }
                        else {
                            //icno case
                            ic_email = 1;
                            email = jsonObject.getString("icno");
                            SharedPreferences truncate = getSharedPreferences("LoginPreferences",MODE_PRIVATE);
                            SharedPreferences.Editor truncate_edit = truncate.edit();
                            truncate_edit.putString("icno",email);
                            truncate_edit.apply();
                        }


                        String str_credit = jsonObject.getString("credit");
                        if (!str_credit.equals("null")) {
                            credit = Double.valueOf(str_credit.trim());
                        }
                        else {
                            credit = 0;
                        }

                        // The text "null" becomes "-" for display.
                        reputationgain = jsonObject.getString("reputation_point");
                        if (reputationgain.equals("null")) {
                            reputationgain = "-";
                        }
                        chances = jsonObject.getString("chances");
                        if (chances.equals("null")) {
                            chances = "-";
                        }

                        // birth_date receives the server's raw value, which onPostExecute parses
                        // as yyyy-MM-dd.
                        birth_date = jsonObject.getString("date_birth");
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

            if(no_connection){
                connection_alert();
            }
            else {

                SharedPreferences prefs = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                String logged_method = prefs.getString("aKey", "null");
                String hide_ic;
                if(ic_email == 0){
                    //case email

                    hide_ic = email;

                    ic_layout.setVisibility(View.GONE);
                    email_layout.setVisibility(View.VISIBLE);

                    etEmail.setText(email);

                }
                else if(ic_email == 1){
                    //case IC, the last 4 digits are masked


                    hide_ic = email;

                    // The last four characters are replaced, so "123456789012" is shown as
                    // "12345678XXXX".
                    hide_ic = hide_ic.substring(0,hide_ic.length()-4 );
                    hide_ic+="XXXX";


                    ic_layout.setVisibility(View.VISIBLE);
                    email_layout.setVisibility(View.GONE);


                    etICNo.setText(hide_ic);
                }
                else{


                    hide_ic = email;

                    ic_layout.setVisibility(View.GONE);
                    email_layout.setVisibility(View.VISIBLE);

                    etEmail.setText(hide_ic);

                }

                // Text "null" or empty leaves a hint. A value such as "1990-03-05" is shown as
                // "05-03-1990", and an unparsable one leaves the field unchanged.
                if (!birth_date.equals("null") && !birth_date.equals("") && !birth_date.equals(null)) {
                    SimpleDateFormat from_date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    SimpleDateFormat to_date_format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    try {
                        Date date = from_date_format.parse(birth_date);
                        String date_display = to_date_format.format(date);

                        etDOB.setText(date_display);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    etDOB.setHint("-- Input Birthday --");
                }

                if (fname != null && !fname.equals("null") && !fname.equals("")) {
                    etFirstName.setText(fname);
                }
                else {
                    etFirstName.setHint("Please update your name");
                }

                if (lname != null && !lname.equals("null") && !lname.equals("")) {
                    etLastName.setText(lname);
                }
                else {
                    etLastName.setHint("Please update your name");
                }

                if (mno != null && !mno.equals("null") && !mno.equals("")) {
                    // The server number lacks the leading zero, which is added back for display:
                    // "133333333" shows as "0133333333". SaveUserProfile strips it again before
                    // sending. The raw number is also stored as the telno preference.
                    etTelNo.setText("0" + mno);

                    SharedPreferences mobile_prefs = getSharedPreferences("LoginPreferences",MODE_PRIVATE);
                    SharedPreferences.Editor mobile_prefs_edit = mobile_prefs.edit();
                    mobile_prefs_edit.putString("telno",mno);
                    mobile_prefs_edit.apply();
                }
                else {
                    etTelNo.setHint("Eg: 0133333333");
                }

                boolean has_country_code = true;
                if (country_code_json.equals("null") || country_code_json.equals("") || country_code_json.equals(null)) {
                    has_country_code = false;
                }

                System.out.println(country_code_json + " cccccccccccccccccccccccccc");

                // The spinner moves to the last entry whose dial code equals the server's, and
                // country_code_chosen is set only on a match. With no match, index 0 is selected.
                if (has_country_code) {
                    int chosen_country = 0;
                    for (int i=0; i < countryPhoneCodes.size(); i++) {
                        CountryPhoneCode countryPhoneCode = countryPhoneCodes.get(i);
                        if (countryPhoneCode.getDial_code().equals(country_code_json)) {
                            country_code_chosen = country_code_json;
                            chosen_country = i;
                        }
                    }
                    spinner_countrycode.setSelection(chosen_country);
                }

                // For referrers, the referral code is encrypted with AESCrypt. The popup is built
                // first so qr_img_popup exists, then the referral QR task starts and the section
                // is shown. If encryption fails, the QR encodes an empty string.
                if ("referrer".equals(role)) {

                    String strEncrypted = "";

                    try {
                        strEncrypted = AESCrypt.encrypt("YOUR_REFERRAL_KEY", referral_code);
                    } catch (GeneralSecurityException e){
                        // encryption failed, the referral QR code is built from an empty string
                    }

                    System.out.println(referral_code + " encryptedMsg " + strEncrypted);

                    qr_popup();
                    new createQRCodeReferral(strEncrypted).execute();

                    separator_referral.setVisibility(View.VISIBLE);
                    referral_layout.setVisibility(View.VISIBLE);
                    txtreferral_code.setText(referral_code);
                }
                else {

                    separator_referral.setVisibility(View.GONE);
                    referral_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts the edited name, dial code, mobile number and birth date as a form request and reads
     * either an "error" reply or a "success"/"phone_change" reply. On success it refreshes the
     * data and clears both cached profile entries.
     */
    public class SaveUserProfile extends AsyncTask<String, String, String> {

        /**
         * Field initializers run on the UI thread when the task is constructed, so aKey is read at
         * that moment.
         */
        SharedPreferences prefs = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        String aKey = prefs.getString("aKey", "null");
        String mobile_no;
        String firstname, lastname, phone_change;
        String error, success;
        boolean no_connection = false;
        ProgressDialog pd;

        public SaveUserProfile (String str_fname, String str_lname, String str_newphone) {
            mobile_no = str_newphone;
            firstname = str_fname;
            lastname = str_lname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog blocks input until onPostExecute dismisses it, which happens on
            // success and on failure.
            pd = createProgressDialog(UserProfile_Page_Acitivity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Drops the leading zero the form shows, so "0133333333" is sent as "133333333"; a
            // number typed without it is sent as typed.
            String str_mobile_no = mobile_no.startsWith("0") ? mobile_no.substring(1) : mobile_no;

            String urlString = "https://travel-app.example/devTest/mobile.php?form=profile";

            // Names and the mobile number are URL-encoded; the access key, dial code and
            // birth_date are inserted as stored.
            String urlParameters = "action=update_profile&access_key=" + aKey + "&firstname=" + encodeParam(firstname) + "&lastname=" + encodeParam(lastname) +
                    "&countrycode=" + country_code_chosen + "&mobileno=" + encodeParam(str_mobile_no) + "&date_birth=" + birth_date;

            // Content-Length is the byte count of the form body encoded as UTF-8.
            int length = urlParameters.getBytes(Charset.forName("UTF-8")).length;
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(length));
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();


                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                String str_result = response.toString();
                System.out.println("Result : " + str_result);

                try {

                    JSONObject jsonRootObject = new JSONObject(str_result);

                    // A reply with "error" keeps that message for a toast. Otherwise error becomes
                    // "none" and success and phone_change are read. A reply that is not JSON
                    // leaves error null, so onPostExecute shows nothing.
                    if (jsonRootObject.has("error")) {
                        error = jsonRootObject.getString("error");
                    }
                    else {
                        error = "none";
                        success = jsonRootObject.getString("success");
                        phone_change = jsonRootObject.getString("phone_change");
                    }
                }catch(JSONException e){
                    Log.e("error", "cannot fetch data 0");
                }

            } catch(IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return  null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // After a connection failure error is still null, so only the alert appears.
            if(no_connection){
                connection_alert();
            }
            pd.dismiss();
            if ("none".equals(error)) {

                // Update_Data reloads the saved fields and then runs User again.
                new Update_Data().execute();


                // Only this exact success text opens the phone verification dialog, with the
                // number as typed.
                if (success.equals("Verification code send")) {
                    go_Verify(mobile_no);
                }

                // Empty json and datesave entries clear the UserProfile and DashboardUserProfile
                // caches. User treats an empty datesave as the current time.
                SharedPreferences preferences = getSharedPreferences("UserProfile",MODE_PRIVATE);
                SharedPreferences.Editor preferences_edit = preferences.edit();
                preferences_edit.putString("userprofilejson","");
                preferences_edit.putString("saved_akey", aKey);
                preferences_edit.putString("datesave","");
                preferences_edit.apply();

                SharedPreferences dashboardUserProfilePrefs = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE);
                SharedPreferences.Editor dashboardPrefsEdit = dashboardUserProfilePrefs.edit();
                dashboardPrefsEdit.putString("dashboarduserprofilejson","");
                dashboardPrefsEdit.putString("saved_akey", aKey);
                dashboardPrefsEdit.putString("datesave","");
                dashboardPrefsEdit.apply();
            }
            else if (error != null) {
                Toast.makeText(getApplicationContext(),error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads name, mobile number and dial code from the edit-profile endpoint, then updates the
     * phone field and spinner. It finishes by starting User to refresh everything else. It is
     * started only after a successful profile save.
     */
    public class Update_Data extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(UserProfile_Page_Acitivity.this);
            pd.show();
        }
        
        @Override
        protected String doInBackground(String... params) {
            SharedPreferences prefs = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");
            String url = "https://travel-app.example/edit_profileios.php?token=" + aKey;
            URL obj = null;
            try {
                obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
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

                String update_result = response.toString();

                try {
                    JSONObject jsonRootObject = new JSONObject(update_result);
                    JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                    fname = jsonObject.getString("fname");
                    lname = jsonObject.getString("lname");
                    mno = jsonObject.getString("mno");
                    // Overwrites the shared country_code_chosen with the server's value.
                    country_code_chosen = jsonObject.getString("country_code");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch(IOException e) {
                Log.e("error", "cannot fetch data 1");
            }
            return  null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The phone field and telno preference change only when the number differs from
            // old_mobile_no, which is then set to the new number.
            if (!old_mobile_no.equals(mno)) {
                if (!mno.equals("null") && !mno.equals("")) {
                    etTelNo.setText("0" + mno);

                    SharedPreferences mobile_prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor edit = mobile_prefs.edit();
                    edit.putString("telno", mno);
                    edit.apply();
                    old_mobile_no = mno;
                } else {
                    etTelNo.setHint("Eg: 0133333333");
                }
            }

            // Same lookup as in User: the last matching dial code wins, and index 0 is used when
            // none matches.
            if (!country_code_chosen.equals("")) {
                int chosen_country = 0;
                for (int i=0; i < countryPhoneCodes.size(); i++) {
                    CountryPhoneCode countryPhoneCode = countryPhoneCodes.get(i);
                    if (countryPhoneCode.getDial_code().equals(country_code_chosen)) {
                        chosen_country = i;
                    }
                }
                spinner_countrycode.setSelection(chosen_country);
            }
            // User starts before the dialog is dismissed, and it reads the fields this task has
            // just written.
            new User().execute();
            pd.dismiss();
        }
    }

    /**
     * Posts the old, new and repeated passwords to the profile form and shows the server's error
     * or success text as a toast.
     */
    public class SaveUserPassword extends AsyncTask<String, String, String> {

        String oldpassword;
        String newpassword;
        String newpassword2;
        String error, success;
        boolean no_connection = false;
        ProgressDialog pd;

        public SaveUserPassword (String str_oldpass, String str_newpass, String str_newpass2) {
            oldpassword = str_oldpass;
            newpassword = str_newpass;
            newpassword2 = str_newpass2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(UserProfile_Page_Acitivity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences prefs = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");
            String urlString = "https://travel-app.example/devTest/mobile.php?form=profile";

            String urlParameters = "action=update_password&oldpass=" + encodeParam(oldpassword) + "&newpass=" + encodeParam(newpassword) +
                    "&newpass2=" + encodeParam(newpassword2) + "&access_key=" + aKey;

            int length = urlParameters.getBytes(Charset.forName("UTF-8")).length;
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(length));
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();


                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                String str_result = response.toString();
                System.out.println("Result : " + str_result);

                try {

                    JSONObject jsonRootObject = new JSONObject(str_result);

                    if (jsonRootObject.has("error")) {
                        error = jsonRootObject.getString("error");
                    }
                    else {
                        // The success text is stored in error too, since either message is only
                        // shown as a toast.
                        error = jsonRootObject.getString("success");
                    }
                }catch(JSONException e){
                    Log.e("error", "cannot fetch data 0");
                }

            } catch(IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return  null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(no_connection){
                connection_alert();
            }
            else {

                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }

            pd.dismiss();
        }
    }

    /**
     * Builds the personal QR bitmap off the UI thread from the encrypted login payload and shows
     * it in qr_img.
     */
    public class createQRCode extends AsyncTask<String, String, String> {

        String encoded;
        ProgressDialog pd;

        public createQRCode(String strEncrypted) {
            encoded = strEncrypted;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(UserProfile_Page_Acitivity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // A fixed prefix goes before the encrypted text. With an empty payload, only the
                // prefix is encoded.
                bitmap = TextToImageEncode("Fdeals-" + encoded);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return  null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            qr_img.setImageBitmap(bitmap);
            pd.dismiss();
        }
    }

    /**
     * Works like createQRCode but for the referral code and without a prefix. It shows the result
     * in the popup image view that qr_popup set up.
     */
    public class createQRCodeReferral extends AsyncTask<String, String, String> {

        String encoded;
        ProgressDialog pd;

        public createQRCodeReferral (String strEncrypted) {

            encoded = strEncrypted;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(UserProfile_Page_Acitivity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                bitmap_referral = TextToImageEncode(encoded);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return  null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            qr_img_popup.setImageBitmap(bitmap_referral);
            pd.dismiss();
        }
    }

    /**
     * Language resources are reloaded on every resume, so a change made elsewhere applies to text
     * set afterwards. When status is "1", agent polling starts and the profile is fetched again.
     * The navigation drawer is rebuilt every time.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences language_prefs = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_prefs.getString("language", "en");

        String chosen_lang = LocaleHelper.getLanguage(UserProfile_Page_Acitivity.this);
        final boolean langCheck = chosen_lang.equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(UserProfile_Page_Acitivity.this, language);
        resources_language = context_language.getResources();

        if (status.equals("1")) {
            checkingAgentStatus();
            new User().execute();

        }

        new DrawerItem().DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);

    }
    @Override
    public void onPause() {
        super.onPause();

        // Removes pending messages with code 0 from the handler created in checkingAgentStatus.
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    // re-checks the agent status every 5s while logged in
    private void checkingAgentStatus () {
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        // status is read again into a local that shadows the field. The runnable captures that
        // local, so its check always sees the value read in this call.
        String status = login_page_activity_travel.getPreferences( UserProfile_Page_Acitivity.this,"status");
        Log.d("status",status);

        if (status.equals("1")) {
            // Each call creates a new Handler and replaces the field, so onPause only reaches the
            // handler from the latest call.
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent_code = preferences.getString("agent","");
                        // The agent check runs only when the agent preference is neither empty nor
                        // "null". The runnable reposts itself every 5000 ms either way.
                        if (!agent_code.equals("") && !agent_code.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(UserProfile_Page_Acitivity.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Holder for one country list entry. dial_code is stored without a plus sign, for example
     * "60", the form compared against server codes.
     */
    public class CountryPhoneCode {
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
     * Shows an alert with a single OK button, used when a request fails with an IOException.
     */
    public void connection_alert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(UserProfile_Page_Acitivity.this);
        builder1.setTitle("No Internet Connection");
        builder1.setMessage("You need to have mobile data or Wifi to access this");
        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.show();
    }

    /**
     * Plain holder pairing an ISO code with a name.
     */
    public class Model_Country {
        String iso_code, name;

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

}
