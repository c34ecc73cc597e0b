/*
 * Runs a sign-up screen where the user registers either by email or by IC number with a mobile
 * number, agrees to the terms, and may fill the referral code by scanning a QR code. The toggle
 * buttons, the terms checkbox and the country spinner each set shared fields (registered_using,
 * checked, country_code_chosen), which the register button reads when it validates the input and
 * starts a RegisterUser task. RegisterUser posts the form over HTTPS. On success it opens
 * Register_Verify_Page_FB and saves the details in "TemporaryRegister", which the next onCreate
 * copies back into the form and then blanks. When status is "1", onResume starts a 5-second
 * polling handler and onPause stops it.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnQRCodeReadListener so that the QR reader view shown by qr_popup delivers its scan
 * results to onQRCodeRead.
 */
public class Register_Page_Acitivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private static final String TAG = "Register Page ";

    /**
     * Fields of the email form; etFirstName, etLastName, etEmail and etPassword are read only when
     * registered_using is "email".
     */
    EditText etEmail, etPassword,etFirstName,etLastName;

    /**
     * Fields of the IC form; etPhoneNum is read only in the IC branch, while etreferral_code is
     * shared by both branches and is also filled by a QR scan.
     */
    EditText etPassword_icno,etFirstName_icno,etLastName_icno;
    EditText etIcno,etPhoneNum,etreferral_code;

    Button btnEmail,btnIc, btnRegister;
    CheckBox cb_terms;

    /**
     * Holds "email" or "ic". It chooses which form's fields the register click reads and which
     * parameter set RegisterUser posts, so it must change together with the visible form.
     */
    String registered_using;

    ImageView btnqr;

    RelativeLayout buttonlayout,formLayout_Email,formLayout_icno;
    LinearLayout company_layout;
    /**
     * Theme colours read from "AppColorTheme" with "null" as the default; of these, only
     * nav_top_color is read in this class, for the toolbar and the status bar.
     */
    String button_color, title_color, primary_color, secondary_color, tertiary_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    /**
     * Set to 1 when the terms box is ticked and 0 when it is cleared; it starts at 0, so
     * registration is refused until the box is ticked.
     */
    int checked;
    int transparent_color;
    TextView txtTitlePhone,txtEmail,txtPassword,txtFirstName,txtLastName,txtFirstName_icno,txtLastName_icno,txtPassword_icno,txtIcno,txtPrivacy,txtTOC,txtReadTOC;

    Spinner spinner_countrycode;

    /**
     * While the country JSON is parsed, country_code_chosen briefly holds each entry's "code"
     * field. The spinner listener then replaces it with the selected entry's raw dial_code,
     * without the "+" shown in the list, and that value is posted as country_code.
     */
    String country_code_chosen, mobile_text;
    /**
     * Index of the entry whose name equals "Malaysia"; it stays 0 if no such entry exists, so the
     * spinner then starts on the first country.
     */
    int malaysia_position;

    RecyclerView rv_drawer,rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    /**
     * Builds the loading dialog used by RegisterUser. show() is called first so the dialog is
     * created before setContentView replaces its content with the custom layout.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // A BadTokenException, raised when the activity window is no longer valid, is ignored;
            // the remaining setup still runs on the unshown dialog.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the progressdialog layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request made by
     * btnqr and qr_popup.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;


    /**
     * resources_language comes from the locale-wrapped context and supplies the translated labels.
     * status is the "status" login preference: "1" turns on agent polling, and the value is passed
     * to DrawerItem.
     */
    Resources resources_language;
    Context context_language;
    String language;
    String status;

    DrawerLayout drawer;

    Login_Page_Activity_Travel login_page_activity_travel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each theme key that is missing yields the string "null".
        SharedPreferences preferences = this.getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = preferences.getString("primary", "null");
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

        SharedPreferences prefs_language = this.getSharedPreferences("LanguageChoices",
                Context.MODE_PRIVATE);
        // The language defaults to "en". setLocale returns a context whose Resources resolve
        // strings in that language.
        language = prefs_language.getString("language", "en");
        LocaleHelper.getLanguage(Register_Page_Acitivity.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Register_Page_Acitivity.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.register_activity);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is painted with nav_top_color and given an empty title.
        mToolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        drawer = findViewById(R.id.drawer_layout);

        // The drawer indicator is disabled, so the right drawer opens only through the menuRight
        // item in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // setStatusBarColor exists from Lollipop on, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            if(nav_top_color.equals("#ffffff") ) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Reads the login "status" preference once; onResume and onPause both branch on this
        // value.
        status = login_page_activity_travel.getPreferences(Register_Page_Acitivity.this, "status");
        Log.d("status", status);

        txtPrivacy = findViewById(R.id.txtPrivacy);
        txtTOC = findViewById(R.id.txtTOC);
        txtReadTOC = findViewById(R.id.txtReadTOC);
        txtReadTOC.setText("In order to register, you must agree to Wayfarer's Terms of Service.");

        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etFirstName_icno = findViewById(R.id.etFirstName_icno);
        etLastName_icno = findViewById(R.id.etLastName_icno);
        etIcno = findViewById(R.id.etIcno);
        etPassword_icno = findViewById(R.id.etPassword_icno);
        etPhoneNum = findViewById(R.id.etPhoneNum);
        etreferral_code = findViewById(R.id.etreferral_code);

        spinner_countrycode = findViewById(R.id.spinner_countrycode);

        cb_terms = findViewById(R.id.cb_terms);

        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtFirstName_icno = findViewById(R.id.txtFirstName_icno);
        txtLastName_icno = findViewById(R.id.txtLastName_icno);
        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);
        txtPassword_icno = findViewById(R.id.txtPassword_icno);
        txtIcno = findViewById(R.id.txtIcno);
        txtTitlePhone = findViewById(R.id.txtTitlePhone);
        btnEmail = findViewById(R.id.btnEmail);
        btnIc = findViewById(R.id.btnIc);

        // Starts with the email tab styled as selected; setItemColour then gives btnEmail its
        // light blue background.
        btnIc.setBackgroundColor(getResources().getColor(R.color.white));
        btnEmail.setTextColor(getResources().getColor(R.color.white));
        btnIc.setTextColor(getResources().getColor(R.color.grey));

        btnRegister = findViewById(R.id.btnRegister);

        formLayout_icno = findViewById(R.id.formLayout_icno);
        formLayout_Email = findViewById(R.id.formLayout_Email);
        // The initial visibility matches registered_using = "email" set just below.
        formLayout_icno.setVisibility(LinearLayout.GONE);
        formLayout_Email.setVisibility(LinearLayout.VISIBLE);

        registered_using = "email";

        btnqr = findViewById(R.id.btnqr);
        buttonlayout = findViewById(R.id.buttonlayout);
        buttonlayout.setVisibility(View.GONE);

        setItemColour();

        // Labels take their text from resources_language so they follow the chosen language.
        btnEmail.setText(resources_language.getString(R.string.register_email));
        btnRegister.setText(resources_language.getString(R.string.register));
        btnIc.setText(resources_language.getString(R.string.register_ic));
        txtFirstName.setText(resources_language.getString(R.string.first_name));
        txtFirstName_icno.setText(resources_language.getString(R.string.first_name));
        txtLastName_icno.setText(resources_language.getString(R.string.last_name));
        txtLastName.setText(resources_language.getString(R.string.last_name));
        txtEmail.setText(resources_language.getString(R.string.email));
        txtPassword.setText(resources_language.getString(R.string.password));
        txtPassword_icno.setText(resources_language.getString(R.string.password));
        txtIcno.setText(resources_language.getString(R.string.ic_no));
        txtTitlePhone.setText(resources_language.getString(R.string.mobile_phone));

        // Restores the values RegisterUser.onPostExecute stored after an earlier successful
        // submit; only username, first name, last name and referral code are copied into the email
        // form.
        SharedPreferences temporary_preferences = getSharedPreferences("TemporaryRegister",
                Context.MODE_PRIVATE);
        String id = temporary_preferences.getString("id", "");
        String via = temporary_preferences.getString("via", "");
        String username = temporary_preferences.getString("username", "");
        String password = temporary_preferences.getString("password", "");
        String firstname = temporary_preferences.getString("firstname", "");
        String lastname = temporary_preferences.getString("lastname", "");
        String mobile_no = temporary_preferences.getString("mobile_no", "");
        String referral_code = temporary_preferences.getString("referral_code", "");

        etEmail.setText(username);
        etFirstName.setText(firstname);
        etLastName.setText(lastname);
        etreferral_code.setText(referral_code);

        // Every key is overwritten with an empty string, so the restored values appear only on the
        // first open after a registration.
        SharedPreferences.Editor clear = getSharedPreferences("TemporaryRegister",
                Context.MODE_PRIVATE).edit();
        clear.putString("id", "");
        clear.putString("via", "");
        clear.putString("username", "");
        clear.putString("password", "");
        clear.putString("firstname", "");
        clear.putString("lastname", "");
        clear.putString("mobile_no", "");
        clear.putString("referral_code", "");
        clear.apply();
        clear.clear();

        // Three parallel lists share one index: countrylist holds the parsed objects, list holds
        // the display labels and dialcode_list holds "+" plus the dial code.
        final ArrayList<CountryPhoneCode> countrylist = new ArrayList<>();
        final ArrayList<String> list = new ArrayList<>();
        final ArrayList<String> dialcode_list = new ArrayList<>();

        // The string resource holds an object whose "countrycodes" array has entries with name,
        // code and dial_code.
        String country_codes = getString(R.string.CountryCodes);
        try {
            JSONObject obj = new JSONObject(country_codes);
            JSONArray m_jArry = obj.getJSONArray("countrycodes");

            countrylist.clear();

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject country_obj = m_jArry.getJSONObject(i);

                CountryPhoneCode country_data = new CountryPhoneCode();
                String country = country_obj.getString("name");
                country_code_chosen = country_obj.getString("code");
                String dial_code = country_obj.getString("dial_code");

                country_data.setCountry_name(country);
                country_data.setCountry_code(country_code_chosen);
                country_data.setDial_code(dial_code);

                // An entry with dial_code "44" yields the label "<name> (+44)" and the dial list
                // entry "+44".
                list.add(country + " (+" + dial_code + ")");
                countrylist.add(country_data);
                dialcode_list.add("+" + dial_code);

                if(country.equals("Malaysia") ) {
                    malaysia_position = i;
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, the entries parsed before the error stay in the lists and the
            // spinner shows only those.
            e.printStackTrace();
        }

        final ArrayAdapter<String> sa = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        sa.setDropDownViewResource(R.layout.spinner_dropdown_list);

        spinner_countrycode.setAdapter(sa);
        CustomSpinnerAdapter customSpinnerAdapter=new CustomSpinnerAdapter(Register_Page_Acitivity.this, R.layout.spinner_item, list,dialcode_list);
        // The second setAdapter replaces the plain ArrayAdapter; CustomSpinnerAdapter receives
        // both the labels and the dial codes.
        spinner_countrycode.setAdapter(customSpinnerAdapter);

        spinner_countrycode.setSelection(malaysia_position);
        spinner_countrycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes countrylist, which stays parallel to the adapter's lists.
                CountryPhoneCode country_data = countrylist.get(position);
                country_code_chosen = country_data.getDial_code();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cb_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stores the checkbox state as an int that the register click compares with 1.
                if (isChecked) {
                    checked = 1;
                } else {
                    checked = 0;
                }

            }
        });

        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The terms and privacy links open the same activity and differ only in the
                // choice_toc value they pass.
                Intent intent = new Intent(Register_Page_Acitivity.this,Product_TOC_Activity.class);
                Bundle bundle=new Bundle();
                bundle.putString("choice_toc","6");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        txtTOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Register_Page_Acitivity.this,Product_TOC_Activity.class);
                Bundle bundle=new Bundle();
                bundle.putString("choice_toc","3");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Switching tabs swaps the colours and form visibility and sets registered_using
                // together; the register click relies on these staying in sync.
                btnEmail.setBackgroundColor(getResources().getColor(R.color.lightblue));
                btnIc.setBackgroundColor(getResources().getColor(R.color.white));
                btnEmail.setTextColor(getResources().getColor(R.color.white));
                btnIc.setTextColor(getResources().getColor(R.color.grey));
                formLayout_icno.setVisibility(LinearLayout.GONE);
                formLayout_Email.setVisibility(LinearLayout.VISIBLE);
                registered_using = "email";
            }
        });

        btnIc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Mirror of the email tab: shows the IC form and sets registered_using to "ic".
                btnEmail.setBackgroundColor(getResources().getColor(R.color.white));
                btnIc.setBackgroundColor(getResources().getColor(R.color.lightblue));
                btnEmail.setTextColor(getResources().getColor(R.color.grey));
                btnIc.setTextColor(getResources().getColor(R.color.white));
                formLayout_icno.setVisibility(LinearLayout.VISIBLE);
                formLayout_Email.setVisibility(LinearLayout.GONE);
                registered_using = "ic";

            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: terms ticked, then non-empty fields, then password
                // length of at least 5, then format, and only then is a RegisterUser task started.
                if(checked == 1) {
                if (registered_using.equals("email")) {
                    String firstname = etFirstName.getText().toString();
                    String lastname = etLastName.getText().toString();
                    String email = etEmail.getText().toString();
                    String password = etPassword.getText().toString();
                    String referral_code = etreferral_code.getText().toString();

                    firstname.replace(" ", "");
                    lastname.replace(" ", "");
                    email.replace(" ", "");

                    // trim removes only leading and trailing spaces; spaces inside values are
                    // stripped later by encodeParam. The emptiness test runs after trimming, so a
                    // field holding only spaces counts as empty.
                    referral_code = referral_code.trim();
                    email = email.trim();
                    lastname = lastname.trim();
                    firstname = firstname.trim();

                    if (firstname.length() != 0 && lastname.length() != 0 && email.length() != 0 && password.length() != 0) {
                        if (password.length() >= 5) {

                            // Returning here leaves no task started; only the toast is shown.
                            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                Toast.makeText(Register_Page_Acitivity.this, "Invalid email address", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Email registrations pass empty strings for IC number, country code
                            // and mobile.
                            new RegisterUser(registered_using, firstname, lastname, email, password, "","","",referral_code).execute();
                        } else {
                            Toast.makeText(Register_Page_Acitivity.this, "Password must be at least 5 characters", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Register_Page_Acitivity.this, "Please fill in all field", Toast.LENGTH_LONG).show();
                    }
                } else {
                    String firstname = etFirstName_icno.getText().toString();
                    String lastname = etLastName_icno.getText().toString();
                    String icno = etIcno.getText().toString();
                    String password = etPassword_icno.getText().toString();
                    //mobile no & country code
                    String mobile_no = etPhoneNum.getText().toString();
                    String referral_code = etreferral_code.getText().toString();

                    firstname.replace(" ", "");
                    lastname.replace(" ", "");
                    icno.replace(" ", "");
                    mobile_no.replace(" ", "");

                    referral_code = referral_code.trim();
                    icno = icno.trim();
                    lastname = lastname.trim();
                    firstname = firstname.trim();

                    // The IC branch also requires a mobile number; the password is not trimmed
                    // before its length is checked.
                    if (firstname.length() != 0 && lastname.length() != 0 && icno.length() != 0 && password.length() != 0 && mobile_no.length() != 0) {

                        if (password.length() >= 5) {

                            // The IC number must be digits only and exactly 12 long:
                            // "123456789012" passes, while "12345678901" (11 digits) or
                            // "12345678901A" gets the same toast.
                            Pattern mPattern = Pattern.compile("[0-9]+");
                            Matcher mMatch = mPattern.matcher(icno);
                            if (!mMatch.matches()) {
                                Toast.makeText(Register_Page_Acitivity.this, "Please check your IC number", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (icno.length() == 12) {

                                // Posts the dial code held in country_code_chosen together with
                                // the mobile number.
                                new RegisterUser(registered_using, firstname, lastname, "", password, icno,country_code_chosen, mobile_no,referral_code).execute();
                            } else {
                                Toast.makeText(Register_Page_Acitivity.this, "Please check your IC number", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Register_Page_Acitivity.this, "Password must be at least 5 characters", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Register_Page_Acitivity.this, "Please fill in all field", Toast.LENGTH_LONG).show();
                    }
                }
                } else {
                    Toast.makeText(Register_Page_Acitivity.this,"You must agree to the terms and conditions to our Terms of Use and Privacy Policy to register your account.", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnqr.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // A result of -1 is PackageManager.PERMISSION_DENIED; in that case the popup opens
                // from onRequestPermissionsResult once the permission is granted.
                if (ContextCompat.checkSelfPermission(Register_Page_Acitivity.this,
                        Manifest.permission.CAMERA)
                        == -1) {

                    ActivityCompat.requestPermissions(Register_Page_Acitivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_CAMERA_REQUEST_CODE);

                } else {
                    qr_popup();
                }
            }
        });

    }

    /**
     * Applies the fixed styling: the email tab's starting background, the checkbox tint and the
     * register button's shape.
     */
    public void setItemColour(){

        btnEmail.setBackgroundColor(getResources().getColor(R.color.lightblue));

        // A negative attribute matches the state being absent, so the first row covers the
        // unchecked box.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] {android.R.attr.state_checked},  // checked

        };

        // Both states use the same grey, so the checkbox tint does not change when it is ticked.
        int[] colors = new int[] {
                Color.parseColor("#848484"),
                Color.parseColor("#848484")

        };

        CompoundButtonCompat.setButtonTintList(cb_terms, new ColorStateList(states, colors));

        //for register button
        GradientDrawable theme = new GradientDrawable();
        theme.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, giving 12px on every corner.
        theme.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
        theme.setColor(Color.parseColor("#3573a8"));
        btnRegister.setBackgroundDrawable(theme);

    }

    DialogPlus qr_dialog;
    /**
     * Shows the scanner in a bottom sheet and, when the camera permission is held, wires the
     * reader view to this activity. It checks the permission again because
     * onRequestPermissionsResult also calls it.
     */
    private void qr_popup() {

        View view = getLayoutInflater().inflate(R.layout.popup_scan_qr, null);
        // The field is reassigned on each popup, so it always refers to the reader view of the
        // most recent dialog.
        qrCodeReaderView = view.findViewById(R.id.qrdecoderview);
        qr_dialog = DialogPlus.newDialog(Register_Page_Acitivity.this)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .create();
        qr_dialog.show();

        if (ContextCompat.checkSelfPermission(Register_Page_Acitivity.this,
                Manifest.permission.CAMERA)
                == -1) {

            ActivityCompat.requestPermissions(Register_Page_Acitivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_CAMERA_REQUEST_CODE);

        } else {
            qrCodeReaderView.setOnQRCodeReadListener(Register_Page_Acitivity.this);

            // Use this function to change the autofocus interval (default is 5 secs)
            qrCodeReaderView.setAutofocusInterval(2000L);

            // Use this function to set front camera preview
            qrCodeReaderView.setFrontCamera();

            // Use this function to set back camera preview
            qrCodeReaderView.setBackCamera();
        }

    }

    QRCodeReaderView qrCodeReaderView;

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        System.out.println(" QRRRRRRRRR " + text);
        try {
            String decryptedMsg = AESCrypt.decrypt("AES_PASSWORD_PLACEHOLDER", text);
            etreferral_code.setText(decryptedMsg);
        } catch (GeneralSecurityException e) {
            System.out.println(text + " errrorrr qr " + e);
            Toast.makeText(getApplicationContext(),"Invalid QR", Toast.LENGTH_LONG).show();
        }

        qr_dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    qr_popup();
                } else {

                    Toast.makeText(this, "Permission not received", Toast.LENGTH_LONG).show();
                }

            }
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

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs_language = this.getSharedPreferences("LanguageChoices",
                Context.MODE_PRIVATE);
        language = prefs_language.getString("language", "en");
        LocaleHelper.getLanguage(Register_Page_Acitivity.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Register_Page_Acitivity.this, language);
        resources_language = context_language.getResources();
        if(status.equals("1"))
            checkingAgentStatus();
        new DrawerItem().DrawerItem(
                Register_Page_Acitivity.this,
                rv_drawer,
                rv_additional_drawer,
                status,
                drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1"))
            handlerCheckAgent.removeMessages(0);
    }

    Handler handlerCheckAgent;
    /**
     * Polls every 5000 ms while the activity is resumed. The first run comes 5 seconds after
     * scheduling, and each run posts itself again. A check is made only when a stored agent id is
     * neither empty nor "null".
     */
    private void checkingAgentStatus() {

        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        // This local status shadows the field and is re-read from preferences; the Runnable
        // captures this local value.
        String status = login_page_activity_travel.getPreferences(Register_Page_Acitivity.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {          //handler checking agent log in
            // A new Handler is created on each resume; onPause stops only the Handler most
            // recently assigned to the field.
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    // Do something after 5s = 5000ms
                    if (status.equals("1")) {

                        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_id = prefs.getString("agent", ""); // "" is the default value.
                        if (!agent_id.equals("") && !agent_id.equals("null")) {
                            AgentCheckingClass editClass = new AgentCheckingClass();
                            editClass.checkingAgentStatus(Register_Page_Acitivity.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);

        }

    }

    /**
     * Called by RegisterUser when the request throws an IOException.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Register_Page_Acitivity.this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * One entry of the country JSON; the spinner listener reads only dial_code from it.
     */
    public class CountryPhoneCode {
        String country_name;
        String country_code;
        String dial_code;

        public CountryPhoneCode() {
        }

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
     * Posts the registration and keeps the outcome in fields: id stays 0 on failure, and error
     * holds the server's "error" or "success" text, or "none".
     */
    public class RegisterUser extends AsyncTask<String, String, String> {
        /**
         * pd comes from createProgressDialog and is dismissed at the end of onPostExecute.
         */
        ProgressDialog pd;
        boolean no_connection = false;

        String registervia,firstname,lastname,email,password,icno,countrycode,mobile;
        int id;
        String referral_code,error;

        public RegisterUser(String registervia,String firstname,String lastname,String email,String password,String icno,String countrycode,String mobile,String referral_code){
            this.registervia = registervia;
            this.firstname = firstname;
            this.lastname = lastname;
            this.email = email;
            this.password = password;
            this.icno = icno;
            this.countrycode = countrycode;
            this.mobile = mobile;
            this.referral_code = referral_code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Register_Page_Acitivity.this);
            pd.show();
        }

        // spaces are stripped from each value before it is form-encoded
        private String encodeParam(String value) {
            String stripped = String.valueOf(value).replace(" ", "");
            try {
                return URLEncoder.encode(stripped, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return stripped;
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String URL = "https://travel-api.example/devTest/mobile.php?form=register";
            String parameters = "";

            // IC registrations send ic_no, mobile_no and country_code; email registrations send
            // email instead.
            if(registervia.equals("ic")){
                parameters = "via="+encodeParam(registervia)+"&ic_no="+encodeParam(icno)+"&mobile_no="+encodeParam(mobile)+"&country_code="
                        +encodeParam(countrycode)+"&firstname="+encodeParam(firstname)+"&lastname="+encodeParam(lastname)+"&password="+encodeParam(password);
            }else{
                parameters = "via="+encodeParam(registervia)+"&email="+encodeParam(email)+"&firstname="+encodeParam(firstname)+"&lastname="+encodeParam(lastname)+"&password="+encodeParam(password);
            }

            // The referral code is appended only when it is neither empty nor a single space.
            if(!referral_code.equals(" ") && !referral_code.equals("")){
                parameters+="&referral_code="+encodeParam(referral_code);
            }

            parameters = parameters.replace(" ","");

            // After URL encoding the body is plain ASCII, so the UTF-8 byte count equals the
            // number of bytes writeBytes sends, keeping Content-Length accurate.
            int postDataLength = parameters.getBytes(Charset.forName("UTF-8")).length;
            String stringResponse = null;

            try{
                URL url = new URL(URL);
                HttpsURLConnection conn= (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");

                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));

                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(parameters);
                wr.flush();

                wr.close();

                // getResponseCode sends the request. For status codes of 400 or more,
                // getInputStream throws an IOException, which is handled the same way as a lost
                // connection.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + URL);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in .close();

                //print result
                System.out.println("Result : " + response.toString());
                stringResponse = response.toString();

                try {
                    // For a reply like {"error":"..."}, error takes that text and id stays 0. For
                    // {"success":"...","id":42}, id becomes 42 and the verify page opens.
                    JSONObject result = new JSONObject(stringResponse);

                    if(result.has("error"))
                        error = result.getString("error");
                    else if(result.has("success"))
                        error = result.getString("success");
                    else
                        error = "none";

                    if(result.has("id"))
                        id = result.getInt("id");
                    else
                        id = 0;

                } catch (JSONException e) {
                    // On unparsable JSON, id keeps its default of 0, so onPostExecute takes the
                    // failure path.
                    Log.e("error", "cannot fetch data 0");
                }

                // The return value is unused; onPostExecute reads the outcome from the task's
                // fields.
                return null;

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            if(no_connection)
                connection_alert();
            else if(id == 0)
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            else{
                Intent intent = new Intent(Register_Page_Acitivity.this,Register_Verify_Page_FB.class);
                Bundle bundle=new Bundle();
                bundle.putString("id",""+id);
                bundle.putString("via",registervia);
                if(registervia.equals("ic"))
                    bundle.putString("username",icno);
                else
                    bundle.putString("username",email);
                bundle.putString("password",password);
                bundle.putString("firstname",firstname);
                bundle.putString("lastname",lastname);
                // Joins dial code and number with a space, as in "60 123456789"; for email
                // registrations both parts are empty, giving " ".
                bundle.putString("mobile_no",countrycode+" "+mobile);
                intent.putExtras(bundle);
                startActivity(intent);

                // Saves the same details, plus the referral code, to "TemporaryRegister" so a new
                // onCreate of this screen can refill the form.
                SharedPreferences.Editor editor = getSharedPreferences("TemporaryRegister",
                        Context.MODE_PRIVATE).edit();
                editor.putString("id", ""+id);
                editor.putString("via", registervia);
                if(registervia.equals("ic"))
                    editor.putString("username",icno);
                else
                    editor.putString("username",email);
                editor.putString("password",password);
                editor.putString("firstname", firstname);
                editor.putString("lastname",lastname);
                editor.putString("mobile_no",countrycode+" "+mobile);
                editor.putString("referral_code",referral_code);
                editor.apply();

            }

            // The dialog is dismissed on every path, including failures.
            pd.dismiss();
        }
    }
}
