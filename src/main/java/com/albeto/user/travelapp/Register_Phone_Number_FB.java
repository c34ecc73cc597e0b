/*
 * Finishes a social-login sign-up by collecting a mobile number (and an email when none was passed
 * in), then chains background tasks that talk to the server. Confirm runs SaveUserProfile. If the
 * server returns no verification code, the user goes to Register_Verify_Page_FB; otherwise Verify
 * sends the returned code at once. Success then runs loginGoogle or loginFB (chosen by via), which
 * stores the login, and getAgent, which stores the agent value and opens the home page. All tasks
 * read the shared authid, email, fname, lname and via fields, and email can be replaced by typed
 * input or by the login response.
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
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network step is an inner AsyncTask, so each can read and write this activity's fields and
 * start the next task from its onPostExecute on the UI thread.
 */
public class Register_Phone_Number_FB extends AppCompatActivity {

    /**
     * The context built for the chosen language; its resources give all localized labels and are
     * rebuilt in onResume.
     */
    Context context_language;

    String language;
    Resources resources_language;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();
    DrawerLayout drawer;

    /**
     * authid, email, fname, lname and via come from the launching intent; status comes from stored
     * preferences and decides whether agent polling runs.
     */
    String authid,email,fname,lname,status,via,mno,session;
    Dialog verify_dialog;
    View verify_popup;

    /**
     * Used here only for its getPreferences and setPreferences helpers, never shown as a screen.
     */
    Login_Page_Activity_Travel login_page_activity_travel;
    RecyclerView rv_drawer,rv_additional_drawer;
    /**
     * Created by checkingAgentStatus and cleared in onPause; each onResume with status "1"
     * replaces it with a new Handler.
     */
    Handler handlerCheckAgent;

    TextView txtMessage;
    Button btnConfirm,btnCancel;
    EditText etNumber,etEmail;
    RelativeLayout etEmail_layout,email_layout;

    Spinner spinner_countrycode;

    TextView txtFirstName,txtLastName,txtEmail;

    /**
     * country_code holds the selected dial code without a leading "+", set by the spinner listener
     * and sent as the country_code request value.
     */
    String country_code,country_code_chosen;
    /**
     * Index of the list entry whose name is exactly "Malaysia"; it stays 0 when no entry matches,
     * so the first country is preselected.
     */
    int malaysia_position;

    /**
     * Read from the "AppColorTheme" preferences with the text "null" as default; nav_top_color
     * must hold a colour string before this screen opens, because it goes straight into
     * Color.parseColor.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;

    String aKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry extras with these keys. email must be non-null, since it is
        // compared with equals below; an empty string means the user has to type one.
        Bundle extras = getIntent().getExtras();
        authid = extras.getString("authid");
        email = extras.getString("email");
        fname = extras.getString("fname");
        lname = extras.getString("lname");
        via = extras.getString("via");

//      config app localization
        SharedPreferences localePrefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        String getlate = localePrefs.getString("language", "en");
        language = getlate;

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // setLocale returns a context whose resources hold strings in the chosen language; labels
        // below read from it rather than from the activity's own resources.
        Context context = LocaleHelper.setLocale(this, language);
        Resources resources = context.getResources();
        context_language = context;
        resources_language = resources;

        SharedPreferences sharedpreferences3 = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sharedpreferences3.getString("primary", "null");
        secondary_color = sharedpreferences3.getString("secondary", "null");
        tertiary_color = sharedpreferences3.getString("tertiary", "null");
        button_color = sharedpreferences3.getString("button", "null");
        title_color = sharedpreferences3.getString("title", "null");
        dashboard_color = sharedpreferences3.getString("dashboard", "null");
        nav_top_color = sharedpreferences3.getString("nav_top", "null");
        logo_color = sharedpreferences3.getString("logo", "null");
        icon_color = sharedpreferences3.getString("icon", "null");
        toolbar_color = sharedpreferences3.getString("toolbar", "null");
        transparent_color = sharedpreferences3.getInt("transparent", 0);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.register_phone_activity);

//        top bar design
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is wired so the drawer works with the toolbar, but its indicator is turned
        // off below; the drawer opens instead from the menuRight item in onOptionsItemSelected.
        ActionBarDrawerToggle abdt = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(abdt);
        abdt.syncState();

        abdt.setDrawerIndicatorEnabled(false);

        // setStatusBarColor exists only from API 21. It takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Exact, case-sensitive match: "#FFFFFF" is not equal here and takes the else branch,
            // so it is painted as given.
            if(nav_top_color.equals("#ffffff")){

                window.setStatusBarColor(getResources().getColor(R.color.black));

            }else{

                window.setStatusBarColor(Color.parseColor(nav_top_color));

            }

        }

        login_page_activity_travel = new Login_Page_Activity_Travel();

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        // status must be non-null, because onResume and onPause call equals on it; "1" marks a
        // logged-in state that starts agent polling.
        status = login_page_activity_travel.getPreferences(Register_Phone_Number_FB.this, "status");

        Log.d("status", status);

        txtMessage = (TextView)findViewById(R.id.txtMsg);

        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnCancel = (Button)findViewById(R.id.btnCancel);

        etNumber = (EditText)findViewById(R.id.etNumber);
        spinner_countrycode = (Spinner)findViewById(R.id.spinner_countrycode);

        etEmail_layout = (RelativeLayout)findViewById(R.id.etEmail_layout);
        email_layout = (RelativeLayout)findViewById(R.id.email_layout);
        etEmail = (EditText)findViewById(R.id.etEmail);

        txtFirstName = (TextView)findViewById(R.id.txtFirstName);
        txtLastName = (TextView)findViewById(R.id.txtLastName);
        txtEmail = (TextView)findViewById(R.id.txtEmail);

        TextView txtFirstName_title = (TextView)findViewById(R.id.txtFirstName_title);
        TextView txtLastName_title = (TextView)findViewById(R.id.txtLastName_title);
        TextView txtEmail_title = (TextView)findViewById(R.id.txtEmail_title);

        txtFirstName_title.setText(resources_language.getString(R.string.first_name));
        txtLastName_title.setText(resources_language.getString(R.string.last_name));
        txtEmail_title.setText(resources_language.getString(R.string.email));

        // Must run after the buttons are found above, since it sets their backgrounds directly.
        setItemColour();

        // With no email from the login provider, the editable email row is shown and the read-only
        // row hidden; otherwise the reverse.
        if(email.equals("")){
            etEmail_layout.setVisibility(View.VISIBLE);
            email_layout.setVisibility(View.GONE);
        }else{
            etEmail_layout.setVisibility(View.GONE);
            email_layout.setVisibility(View.VISIBLE);
        }

        txtMessage.setText(resources_language.getString(R.string.register_insert_mobile));
        txtFirstName.setText(fname);
        txtLastName.setText(lname);
        txtEmail.setText(email);

        btnConfirm.setText(resources_language.getString(R.string.update_mobile_number));
        btnCancel.setText(resources_language.getString(R.string.cancel));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed email is used only when the passed-in one is empty or malformed. Once
                // a valid address has been copied into the field, later taps keep it and no longer
                // read the edit box.
                if(email.equals("") || !isValidEmail(email)){
                    email = etEmail.getText().toString();
                    email = email.trim();
                }

                String mobile_no = etNumber.getText().toString();

                // The length is checked before spaces are removed. "12 3" passes with length 4 and
                // is sent as "123"; "123" is rejected.
                if(mobile_no.length() < 4){
                    Toast.makeText(Register_Phone_Number_FB.this, "Please fill in your mobile number", Toast.LENGTH_SHORT).show();
                }else{
                    System.out.println(" kfjkdfjksfjsd " + email);
                    if(isValidEmail(email)){

                        mobile_no = mobile_no.replace(" ","");
                        // country_code is whatever the spinner listener last stored; a new task is
                        // created on each tap because an AsyncTask instance can run only once.
                        new SaveUserProfile(country_code, mobile_no).execute();
                    }else{
                        Toast.makeText(Register_Phone_Number_FB.this, "Please fill in your email address", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new CancelRegistration().execute();

            }
        });

        // Three lists filled in the same order, so a spinner position indexes all of them and the
        // listener can map a position back to its CountryPhoneCode.
        final ArrayList<CountryPhoneCode> countryPhoneCodes = new ArrayList<>();
        final ArrayList<String> countries = new ArrayList<>();
        final ArrayList<String> dial_code_arraylist = new ArrayList<>();

        // The string resource holds a JSON object whose "countrycodes" array has entries with
        // name, code and dial_code.
        String countrycodes_text = getString(R.string.CountryCodes);

        String name;
        String dial_code;
        String code;

        try {
            JSONObject reader = new JSONObject(countrycodes_text);
            final JSONArray countrycodes_json = reader.getJSONArray("countrycodes");
            countryPhoneCodes.clear();
            for(int i=0; i<countrycodes_json.length(); i++){

                final JSONObject country = countrycodes_json.getJSONObject(i);
                CountryPhoneCode countryPhoneCode = new CountryPhoneCode();

                name = country.getString("name");
                code = country.getString("code");
                dial_code = country.getString("dial_code");

                countryPhoneCode.setCountry_name(name);
                countryPhoneCode.setCountry_code(code);
                countryPhoneCode.setDial_code(dial_code);

                // For a name N with dial_code "44", the label becomes "N (+44)" and the dial list
                // gets "+44", while the CountryPhoneCode keeps the bare "44".
                countries.add(name + " (+"+ dial_code + ")" );

                dial_code_arraylist.add("+" + dial_code);
                countryPhoneCodes.add(countryPhoneCode);

                if(name.equals("Malaysia")){
                    malaysia_position = i;
                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        ArrayAdapter<String> countries_adapter = new ArrayAdapter<String>(Register_Phone_Number_FB.this, R.layout.spinner_item, countries);
        countries_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_countrycode.setAdapter(countries_adapter);


        // Replaces the plain adapter set just above; it is given both the label list and the
        // "+"-prefixed dial code list.
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(Register_Phone_Number_FB.this, R.layout.spinner_item, countries, dial_code_arraylist);
        spinner_countrycode.setAdapter(customSpinnerAdapter);
        // Preselects the matched country. The spinner reports its initial selection once laid out,
        // which sets country_code; until then the field is null.
        spinner_countrycode.setSelection(malaysia_position);

        spinner_countrycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The dial code taken here has no "+"; that bare form is what SaveUserProfile
                // sends.
                final CountryPhoneCode countryPhoneCode = countryPhoneCodes.get(position);
                country_code = countryPhoneCode.getDial_code();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

    }

    /**
     * Uses fixed colours rather than the theme values read in onCreate. The eight radii are x/y
     * pairs for the four corners, all 12 pixels.
     */
    public void setItemColour(){

        GradientDrawable drawable_confirm = new GradientDrawable();
        drawable_confirm.setShape(GradientDrawable.RECTANGLE);
        drawable_confirm.setCornerRadii(new float[] { 12,12,12,12,12,12,12,12 });
        drawable_confirm.setColor(Color.parseColor("#6bc1ee"));
        btnConfirm.setBackgroundDrawable(drawable_confirm);

        GradientDrawable drawable_cancel = new GradientDrawable();
        drawable_cancel.setShape(GradientDrawable.RECTANGLE);
        drawable_cancel.setCornerRadii(new float[] { 12,12,12,12,12,12,12,12 });
        drawable_cancel.setColor(Color.parseColor("#dc143c"));
        btnCancel.setBackgroundDrawable(drawable_cancel);

    }

    /**
     * Null or empty input returns false without running the pattern; otherwise the whole text must
     * match the platform email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // percent-encodes a request value so characters like '+', '&' or spaces reach the server unchanged
    private static String encodeParam(String value) {
        if (value == null) {
            return "null";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback to the raw
            // value should not be reached.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The dialog is shown before its content is set, because the first show builds the default
     * progress layout; setting the custom layout afterwards replaces it. A BadTokenException,
     * thrown when the activity window is gone, is swallowed and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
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

        getMenuInflater().inflate(R.menu.menu_main_travel, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's right-hand menu item toggles the drawer anchored on the right edge.
        if (id == R.id.menuRight) {

            if(drawer.isDrawerOpen(Gravity.RIGHT)){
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
     * Language is re-read on every resume, so a choice changed on another screen applies to
     * strings loaded after this point. status is not re-read; it keeps the value from onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

//      config app localization
        SharedPreferences localePrefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        String getlate = localePrefs.getString("language", "en");
        language = getlate;

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        Context context = LocaleHelper.setLocale(this, language);
        Resources resources = context.getResources();
        context_language = context;
        resources_language = resources;


        if(status.equals("1")){
            checkingAgentStatus();
        }

        // The drawer contents are rebuilt on each resume from the current status and the localized
        // context.
        new DrawerItem().DrawerItem(Register_Phone_Number_FB.this, rv_drawer, rv_additional_drawer, status, drawer);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the repeating agent check posted in checkingAgentStatus, so it does not run while
        // the screen is paused; onResume starts it again.
        if(status.equals("1")){
            handlerCheckAgent.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Polls every 5000 ms while the screen is resumed. It re-reads status into a local that
     * shadows the field, and calls AgentCheckingClass only when a non-empty agent value other than
     * the text "null" is stored in LoginPreferences.
     */
    private void checkingAgentStatus() {
        final String status = new Login_Page_Activity_Travel().getPreferences(Register_Phone_Number_FB.this, "status");
        Log.d("status", status);

        if(status.equals("1")){
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if(status.equals("1")) {
                        SharedPreferences LoginPreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent = LoginPreferences.getString("agent", "");

                        if(!agent.equals("") && !agent.equals("null")){
                            new AgentCheckingClass().checkingAgentStatus(Register_Phone_Number_FB.this);
                        }
                    }
                    // Re-posts itself after every run, including runs that skip the agent check,
                    // so polling continues until onPause clears the handler's queue.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }

    }

    /**
     * Posts action=insert with email, authid, country code and mobile number. A reply with an
     * "error" key is a failure carrying that message; otherwise the "success" text is kept and an
     * optional verification_code decides the next screen or task.
     */
    public class SaveUserProfile extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String error;
        String success_send;
        /**
         * Starts empty; an empty value after the request sends the user to the manual verification
         * page instead of running Verify.
         */
        String verification_code = "";
        String mobile_no;
        String countrycodes_save;
        String msg;

        ProgressDialog pd;

        public SaveUserProfile(String country_codes, String mobile) {
            this.mobile_no = mobile;
            this.countrycodes_save = country_codes;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            pd = createProgressDialog(Register_Phone_Number_FB.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String urlString = ""; // URL to call

            // Request parameters and other properties.
            String param = "action=insert&"
                    + "email=" + encodeParam(email)
                    + "&authid=" + encodeParam(authid)
                    + "&country_code=" + encodeParam(countrycodes_save)
                    + "&mobile_no=" + encodeParam(mobile_no);

            // Every value is percent-encoded, so the body is plain ASCII. Its UTF-8 byte count
            // therefore equals the number of bytes writeBytes sends, one per character.
            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;

            // Only the exact value "Google" selects the google form; any other via value,
            // including null-safe cases, posts to the facebook form.
            if(via.equals("Google")){
                urlString = "https://tripportal.example/devTest/mobile.php?form=google";
            }else{
                urlString = "https://tripportal.example/devTest/mobile.php?form=facebook";
            }

            HttpURLConnection conn = null;
            try {

                conn = (HttpURLConnection) new URL(urlString).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                // Reading the response code sends the request. For an HTTP error status,
                // getInputStream below throws an IOException, which is handled the same way as a
                // connection failure.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before JSON parsing.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.has("error")) {
                        error = jsonObject.getString("error");
                        success_send = "false";
                    }else{
                        error = jsonObject.getString("success");
                        success_send = "true";

                        if(jsonObject.has("verification_code")){
                            verification_code = jsonObject.getString("verification_code");
                        }
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                    // Whenever no_connection stays false, success_send has been set to "true" or
                    // "false" by one of these paths, so onPostExecute can call equals on it.
                    success_send = "false";

                }
            } catch (IOException e) {

                // success_send stays null on this path; onPostExecute checks no_connection first
                // and never reads it.
                no_connection = true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread. It either shows the connection alert, moves to the next step
            // or shows the server's message, and dismisses the progress dialog on every path.
            if (no_connection) {
                connection_alert();
            } else {

                if(success_send.equals("true")){
                    if(verification_code.equals("")){
                        // All registration data is forwarded so the verify page can finish
                        // sign-up, including the country code and the space-stripped number; this
                        // screen is then closed.
                        Intent intent = new Intent(Register_Phone_Number_FB.this, Register_Verify_Page_FB.class);
                        Bundle extras = new Bundle();
                        extras.putString("authid", authid);
                        extras.putString("email", email);
                        extras.putString("country_code", countrycodes_save);
                        extras.putString("mobile_no", mobile_no);

                        extras.putString("fname", fname);
                        extras.putString("lname", lname);
                        extras.putString("via", via);
                        intent.putExtras(extras);
                        startActivity(intent);
                        finish();
                    }else {
                        // The code from the server is sent back straight away; the user does not
                        // type it on this branch.
                        new Verify(verification_code).execute();
                    }
                }else {
                    Toast.makeText(Register_Phone_Number_FB.this, error, Toast.LENGTH_SHORT).show();
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Posts action=verify with the given code. A reply without an "error" key counts as success
     * and triggers the login task matching via.
     */
    public class Verify extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String error;
        String success_send;
        String verification_number;

        ProgressDialog pd;

        public Verify(String verification_number_param) {
            this.verification_number = verification_number_param;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            pd = createProgressDialog(Register_Phone_Number_FB.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String urlString = ""; // URL to call

            // Request parameters and other properties.
            String param = "action=verify&"
                    + "email=" + encodeParam(email)
                    + "&authid=" + encodeParam(authid)
                    + "&verification_code=" + encodeParam(verification_number);

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;

            if(via.equals("Google")){
                urlString = "https://tripportal.example/devTest/mobile.php?form=google";
            }else{
                urlString = "https://tripportal.example/devTest/mobile.php?form=facebook";
            }

            HttpsURLConnection conn = null;
            try {

                conn = (HttpsURLConnection) new URL(urlString).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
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
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.has("error")) {
                        error = jsonObject.getString("error");
                        success_send = "false";
                    }else{
                        error = jsonObject.getString("success");
                        success_send = "true";
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                    success_send = "false";

                }
            } catch (IOException e) {

                no_connection = true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (conn != null) {
                    conn.disconnect();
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
                // Only the exact via "Google" runs the google login; every other value runs
                // loginFB.
                if(success_send.equals("true")){

                    if(via.equals("Google")){
                        new loginGoogle().execute();
                    }else{
                        new loginFB().execute();
                    }

                }else{
                    // The application context is used so the toast still shows even as this
                    // activity's dialogs close.
                    Toast.makeText(Register_Phone_Number_FB.this.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Posts action=cancel with authid and email to the facebook form whatever via holds. Unless
     * the request fails with an IOException, the user gets a fixed "Registration Cancelled"
     * message and is sent to the home page.
     */
    public class CancelRegistration extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String error;
        String id;

        ProgressDialog pd;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            pd = createProgressDialog(Register_Phone_Number_FB.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String urlString = ""; // URL to call

            // Request parameters and other properties.
            String param = "action=cancel&"
                    + "authid=" + encodeParam(authid)
                    + "&email=" + encodeParam(email);

            System.out.println("PARAMETERRRSSS : " + param);

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;

            urlString = "https://tripportal.example/devTest/mobile.php?form=facebook";

            HttpsURLConnection conn = null;
            try {

                conn = (HttpsURLConnection) new URL(urlString).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + param);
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
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // The reply is parsed into error, but onPostExecute does not read it; the
                    // outcome shown depends only on no_connection.
                    if (jsonObject.has("error")) {
                        error = jsonObject.getString("error");
                    }else if(jsonObject.has("success")){
                        error = jsonObject.getString("success");
                    }else{
                        error = "none";
                    }


                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");

                }
            } catch (IOException e) {

                no_connection = true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (conn != null) {
                    conn.disconnect();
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
                Toast.makeText(Register_Phone_Number_FB.this.getApplicationContext(), "Registration Cancelled", Toast.LENGTH_LONG).show();

                // Opens the home page without finishing this activity or clearing the task.
                Intent intent = new Intent(Register_Phone_Number_FB.this, HomePage_Travel_Update.class);
                startActivity(intent);

            }
            pd.dismiss();

        }
    }

    /**
     * Logs in with a GET request carrying the profile values in the query string. An "error" value
     * of "0" means success, and the stored fields are then filled from the same reply. No progress
     * dialog is shown for this step.
     */
    public class loginGoogle extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String aKey;
        String idcus;
        String iddealcus;
        String loginsuccess;
        String telno,cartid;
        /**
         * Defaults to "0" and is replaced only when the reply has a paypass key.
         */
        String paypass = "0";

        @Override
        protected void onPreExecute(){
            super.onPreExecute();



        }

        @Override
        protected String doInBackground(String... args) {

            // Each value is percent-encoded because it goes into the URL query; platform=travel is
            // sent as a fixed value.
            String urlString = "https://tripportal.example/google/ios_google_login.php?authid=" + encodeParam(authid) + "&lname=" + encodeParam(lname) +
                    "&fname=" + encodeParam(fname) + "&email=" + encodeParam(email) + "&platform=travel";

            System.out.print(urlString);

            HttpURLConnection con = null;
            try {
                URL url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + urlString);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    loginsuccess = jsonObject.getString("error");
                    if(loginsuccess.equals("0")) {
                        idcus = jsonObject.getString("idcus");
                        iddealcus = jsonObject.getString("iddealcus");
                        aKey = jsonObject.getString("aKey");
                        cartid = jsonObject.getString("cartid");
                        telno = jsonObject.getString("telno");

                        // A number of four characters or fewer is stored as "0": "123" becomes
                        // "0", while "60123" is kept.
                        if (telno.length() > 4) {
                            telno = jsonObject.getString("telno");
                        } else {
                            telno = "0";
                        }

                        // The server's email replaces the shared field, so later steps and the
                        // stored login use the address the server holds.
                        email = jsonObject.getString("email");

                        if (jsonObject.has("paypass")) {
                            paypass = jsonObject.getString("paypass");
                        }
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                }


            } catch (IOException e) {

                no_connection = true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (con != null) {
                    con.disconnect();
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

                // A success stores the login in LoginPreferences, marks status "1" through the
                // helper and fetches the agent with the returned aKey. Any other error value shows
                // the suspension message.
                if (loginsuccess.equals("0")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("idcus", idcus);
                    editor.putString("iddealcus", iddealcus);
                    editor.putString("email", email);
                    editor.putString("aKey", aKey);
                    editor.putString("loginstat", "yes");
                    editor.putString("cartid", cartid);
                    editor.putString("telno", telno);
                    editor.putString("loginsuccess", loginsuccess);
                    editor.putString("fromfb", "yes");
                    editor.putString("firsttime", "0");
                    editor.putString("paypass", paypass);
                    // apply writes in the background. The agent value is saved later by getAgent
                    // with commit, before the home page opens.
                    editor.apply();

                    System.out.println("cartidddddddddddddd ppp " + cartid);

                    // Updates the stored status only; the status field read in onCreate keeps its
                    // old value for onPause.
                    login_page_activity_travel.setPreferences(Register_Phone_Number_FB.this, "status", "1");
                    new getAgent(aKey).execute();

                } else if (loginsuccess.equals("0")) {

                    Toast.makeText(Register_Phone_Number_FB.this.getApplicationContext(), "Wrong username or password", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(Register_Phone_Number_FB.this.getApplicationContext(), "Your account is suspended, please contact your company", Toast.LENGTH_LONG).show();

                }

            }

        }
    }

    /**
     * Same request and reply handling as loginGoogle, sent to the facebook login script. Success
     * is again an "error" value of "0".
     */
    public class loginFB extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String aKey;
        String idcus;
        String iddealcus;
        String loginsuccess;
        String telno,cartid;
        String paypass = "0";

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // Same query layout as the google variant, with every value percent-encoded.
            String urlString = "https://tripportal.example/facebook/ios_fb_login.php?authid=" + encodeParam(authid) + "&lname=" + encodeParam(lname) +
                    "&fname=" + encodeParam(fname) + "&email=" + encodeParam(email) + "&platform=travel";

            System.out.print(urlString);

            HttpURLConnection con = null;
            try {
                URL url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + urlString);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    loginsuccess = jsonObject.getString("error");
                    if(loginsuccess.equals("0")) {
                        idcus = jsonObject.getString("idcus");
                        iddealcus = jsonObject.getString("iddealcus");
                        aKey = jsonObject.getString("aKey");
                        cartid = jsonObject.getString("cartid");
                        telno = jsonObject.getString("telno");

                        // Any telno with four characters or fewer is replaced by "0" before it is
                        // saved.
                        if (telno.length() > 4) {
                            telno = jsonObject.getString("telno");
                        } else {
                            telno = "0";
                        }

                        email = jsonObject.getString("email");

                        if (jsonObject.has("paypass")) {
                            paypass = jsonObject.getString("paypass");
                        }
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                }


            } catch (IOException e) {

                no_connection = true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (con != null) {
                    con.disconnect();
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

                // On "0" the same preference keys as the google path are written, including
                // "fromfb" as "yes", and getAgent is started with the returned aKey.
                if (loginsuccess.equals("0")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("idcus", idcus);
                    editor.putString("iddealcus", iddealcus);
                    editor.putString("email", email);
                    editor.putString("aKey", aKey);
                    editor.putString("loginstat", "yes");
                    editor.putString("cartid", cartid);
                    editor.putString("telno", telno);
                    editor.putString("loginsuccess", loginsuccess);
                    editor.putString("fromfb", "yes");
                    editor.putString("firsttime", "0");
                    editor.putString("paypass", paypass);
                    editor.apply();

                    System.out.println("cartidddddddddddddd ppp " + cartid);

                    login_page_activity_travel.setPreferences(Register_Phone_Number_FB.this, "status", "1");
                    new getAgent(aKey).execute();

                } else if (loginsuccess.equals("0")) {

                    Toast.makeText(Register_Phone_Number_FB.this.getApplicationContext(), "Wrong username or password", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(Register_Phone_Number_FB.this.getApplicationContext(), "Your account is suspended, please contact your company", Toast.LENGTH_LONG).show();

                }

            }

        }
    }

    /**
     * Posts the travel id (the aKey from login) to the hotel-access endpoint. A reply containing
     * "success" gives result.agent; that value is saved, and the app restarts at the home page in
     * a fresh task.
     */
    public class getAgent extends AsyncTask<String, String, String> {

        boolean no_connection = false;

        String agent;
        String error;
        String success;

        String aKey;

        ProgressDialog pd;

        public getAgent(String travel_id) {
            this.aKey = travel_id;
        }

        @Override
        protected void onPreExecute(){
            pd = createProgressDialog(Register_Phone_Number_FB.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String urlString = ""; // URL to call

            // Request parameters and other properties.
            String param = "&travel_id=" + aKey;
            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;

            urlString = "https://lodging-api.example/hotelbookingdev/hotelaccess/mobile.php?form=travel";

            HttpsURLConnection conn = null;
            try {

                conn = (HttpsURLConnection) new URL(urlString).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + param);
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
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.has("success")) {

                        JSONObject result = jsonObject.getJSONObject("result");

                        agent = result.getString("agent");

                        // "none" is the sentinel for success that onPostExecute checks. Server
                        // error text and the parse-failure message both leave it different.
                        error = "none";

                    }else{
                        error = jsonObject.getString("error");
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    error = "cannot fetch data";
                }
            } catch (IOException e) {
                no_connection = true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (conn != null) {
                    conn.disconnect();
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
                // When error is anything but "none", nothing is shown; the dialog closes and the
                // user stays on this screen.
                if(error.equals("none")){
                    SharedPreferences sharedpreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("agent", agent);
                    // commit writes synchronously, so the agent value is in place before the home
                    // page and the agent polling read it.
                    editor.commit();

                    Intent intent = new Intent(Register_Phone_Number_FB.this, HomePage_Travel_Update.class);
                    // Clearing the task removes this registration screen and everything below it,
                    // so back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
            pd.dismiss();
        }
    }

    /*
     CONNECTION_ALERT
     */
    public void connection_alert(){
        // Every background task shows this alert when its request fails with an IOException. It
        // has one OK button that only closes the dialog, so the user can retry from the same
        // screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("No Internet Connection");

        // set dialog message
        alertDialogBuilder
                .setMessage("You need to have mobile data or Wifi to access this")
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * One instance per entry of the country JSON, kept in the same order as the spinner labels.
     * The dial_code is stored as read, without the "+" added for display.
     */
    public class CountryPhoneCode{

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

}
