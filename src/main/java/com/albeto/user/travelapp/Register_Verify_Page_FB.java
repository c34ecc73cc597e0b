/*
 * Runs the last step of a pending registration. The screen shows the user's name, email or IC
 * number and mobile number, takes the code they were sent by SMS or email, and posts it to a
 * server form. A non-empty id extra marks an email/IC registration: it is verified on the
 * verifyRegister form and then signed in with its username and password by loginUser. Without an
 * id, the authid/email pair goes to a social form chosen by via, and sign-in runs through loginFB
 * or loginGoogle. A successful sign-in writes LoginPreferences, sets status to "1" and chains
 * getAgent, which stores the agent value and restarts the task at the home page.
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
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Verify_Page_FB extends AppCompatActivity
{
    Button btnVerify;
    Button btnResend;
    Button btnCancel;
    EditText etVerify;
    /**
     * Filled from intent extras in onCreate. via selects labels ("ic", "email") and, in Verify,
     * the endpoint (the exact text "Google" versus anything else). email is overwritten with the
     * server's value after a successful sign-in.
     */
    String fname,lname,email,authid,country_code,mobile_no,via;
    // Email/IC registrations (register screen, or a pending one resumed from the login screen) pass id, username,
    // password, firstname and lastname; they are verified by id on form=verifyRegister, then signed in by password.
    String id,password;
    /**
     * Every request path (Verify, Resend, CancelRegistration) uses this URL whenever id is
     * non-empty, so all three must agree on the same action values.
     */
    static final String VERIFY_REGISTER_URL = "https://portal.example/devTest/mobile.php?form=verifyRegister";
    DrawerLayout drawer;
    /**
     * Hex colour strings such as "#ffffff". The "null" default is not a colour, and
     * Color.parseColor throws IllegalArgumentException on it, so the AppColorTheme prefs must
     * already exist before this screen opens.
     */
    String logo_color, nav_top_color, icon_color, toolbar_color, dashboard_color, primary_color, secondary_color, tertiary_color, button_color, title_color;
    String language;
    Context context_language;
    Resources resources_language;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer,rv_additional_drawer;
    /**
     * Login status read once in onCreate. "1" means signed in; it switches the agent polling on in
     * onResume and its removal on in onPause, so both methods must see the same value.
     */
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Created only inside checkingAgentStatus, which runs only when status is "1"; onPause touches
     * it under the same condition.
     */
    Handler handlerCheckAgent;
    int transparent_color;
    TextView txtMsg,txtEmail,txtFirstName,txtLastName,txtMobile,txtEmail_title;
    RelativeLayout mobileno_layout;
    TextView txtMsg_veification;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Theme values are read before setContentView because the toolbar and status bar are
        // coloured from them right after the layout is set.
        SharedPreferences AppColorTheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = AppColorTheme.getString("primary", "null");
        secondary_color = AppColorTheme.getString("secondary", "null");
        tertiary_color = AppColorTheme.getString("tertiary", "null");
        button_color = AppColorTheme.getString("button", "null");
        title_color = AppColorTheme.getString("title", "null");
        dashboard_color = AppColorTheme.getString("dashboard", "null");
        nav_top_color = AppColorTheme.getString("nav_top", "null");
        logo_color = AppColorTheme.getString("logo", "null");
        icon_color = AppColorTheme.getString("icon", "null");
        toolbar_color = AppColorTheme.getString("toolbar", "null");
        transparent_color = AppColorTheme.getInt("transparent",0);

        SharedPreferences language_sharepref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_sharepref.getString("language", "en");

        String prefLanguage = LocaleHelper.getLanguage(Register_Verify_Page_FB.this);
        Boolean bol = prefLanguage.equalsIgnoreCase(language);

        // Strings set through resources_language follow the language saved in LanguageChoices,
        // defaulting to "en", rather than the device locale.
        context_language=LocaleHelper.setLocale(Register_Verify_Page_FB.this, language);
        resources_language = context_language.getResources();

        // getExtras() must be non-null, so the launching screen has to pass extras. A missing key
        // without a default yields null, which encodeParam later sends as the text "null".
        authid = getIntent().getExtras().getString("authid");
        email = getIntent().getExtras().getString("email");
        country_code = getIntent().getExtras().getString("country_code");
        mobile_no = getIntent().getExtras().getString("mobile_no");
        lname =  getIntent().getExtras().getString("lname");
        fname =  getIntent().getExtras().getString("fname");
        via = getIntent().getExtras().getString("via","");
        id = getIntent().getExtras().getString("id","");
        // A non-empty id switches to the email/IC extras. email takes the username (an email
        // address or an IC number), and password is kept for loginUser.
        if(!id.equals("")){
            email = getIntent().getExtras().getString("username");
            password = getIntent().getExtras().getString("password");
            fname = getIntent().getExtras().getString("firstname");
            lname = getIntent().getExtras().getString("lastname");
        }

        // The layout must be set before any findViewById call below, because those lookups search
        // this content view.
        setContentView(R.layout.verify_register_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Turning off the drawer indicator hides the hamburger icon; the right-hand drawer is
        // opened from the menuRight action instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top colour gets a black status bar; any other value is copied to the status
            // bar as is.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);

        // The activity object is constructed directly and used here only for its getPreferences
        // and setPreferences helpers. It is never started as a screen.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(Register_Verify_Page_FB.this, "status");

        btnVerify = findViewById(R.id.btnVerify);
        btnResend = findViewById(R.id.btnResend);
        btnCancel = findViewById(R.id.btnCancel);
        etVerify = findViewById(R.id.etVerify);
        txtMsg = findViewById(R.id.txtMsg);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtEmail = findViewById(R.id.txtEmail);
        txtMobile = findViewById(R.id.txtMobile);
        txtEmail_title = findViewById(R.id.txtEmail_title);
        txtMsg_veification = findViewById(R.id.txtMsg_veification);
        mobileno_layout = findViewById(R.id.mobileno_layout);

        TextView txtMessage = findViewById(R.id.txtMessage);
        // The popup-only message view also exists in this layout and is hidden on the main screen.
        txtMessage.setVisibility(View.GONE);

        setItemColour();

        txtFirstName.setText(fname);
        txtLastName.setText(lname);
        txtEmail.setText(email);
        // Example: country_code "60" and mobile_no "1234" show "+601234". When id is set, the
        // country code is left out and the result is "+1234".
        txtMobile.setText("+"+(id.equals("") ? country_code : "")+mobile_no);
        // For IC registrations the email field holds the IC number, so only its title changes.
        if(via.equals("ic"))
            txtEmail_title.setText(resources_language.getString(R.string.ic_no));
        txtMsg.setText(resources_language.getString(R.string.verify_mobile_complete_registration));
        btnVerify.setText(resources_language.getString(R.string.verify_mobile));
        btnResend.setText(resources_language.getString(R.string.cart_resend));
        btnCancel.setText(resources_language.getString(R.string.cancel));
        txtMsg_veification.setText("Verification code sent via SMS");
        etVerify.setHint("Enter SMS verification code");
        // For email delivery the mobile row is hidden, and the message and hint refer to email
        // instead of SMS.
        if(via.equals("email")){
            mobileno_layout.setVisibility(View.GONE);
            txtMsg_veification.setText("Verification code sent via email");
            etVerify.setHint("Enter email verification code");
        }

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spaces are stripped, so "12 34" is sent as "1234". Input made only of spaces
                // becomes empty and gets the toast instead of a request.
                String verification_number = etVerify.getText().toString().replace(" ","");

                if(verification_number.length()==0){
                    Toast.makeText(getApplicationContext(),"Please fill in the verification number",Toast.LENGTH_SHORT).show();
                }else{
                    // A new task is created on each tap because an AsyncTask instance can be
                    // executed only once.
                    new Verify(verification_number).execute();
                }

            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No input is needed here; Resend reads the same identity fields that Verify uses.
                new Resend().execute();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go_cancel();
            }
        });

    }

    // Form-encodes a request value; null is sent as the text "null"
    private static String encodeParam(String value) {
        try {
            // Example: "a b&c" becomes "a+b%26c", so values cannot break the key=value&... form
            // body. UTF-8 is always supported, so the catch branch does not run in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * The three main buttons get fixed colours rather than theme colours. The eight radii are the
     * x and y radius of each of the four corners, 12 px each.
     */
    public void setItemColour() {

        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.RECTANGLE);
        gd1.setCornerRadii(new float[]{12, 12,12,12,12,12,12,12});
        gd1.setColor(Color.parseColor("#6bc1ee"));
        btnVerify.setBackgroundDrawable(gd1);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setCornerRadii(new float[]{12, 12,12,12,12,12,12,12});
        gd2.setColor(Color.parseColor("#0473b3"));
        btnResend.setBackgroundDrawable(gd2);

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setShape(GradientDrawable.RECTANGLE);
        gd3.setCornerRadii(new float[]{12, 12,12,12,12,12,12,12});
        gd3.setColor(Color.parseColor("#dc143c"));
        btnCancel.setBackgroundDrawable(gd3);
    }
    /**
     * Opens a full-width bottom dialog asking the user to confirm. Confirm starts
     * CancelRegistration and closes the dialog; the popup's own Cancel button only closes it.
     */
    private void go_cancel(){

        final View popupcartview = getLayoutInflater().inflate(R.layout.popup_verify_alert, null);

        TextView txtMessage = (TextView) popupcartview.findViewById(R.id.txtMessage);
        txtMessage.setText(resources_language.getString(R.string.confirm_cancel_mobile));

        Button btnConfirm = (Button) popupcartview.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) popupcartview.findViewById(R.id.btnCancel);
        RelativeLayout title_layout = (RelativeLayout) popupcartview.findViewById(R.id.title_layout);
        TextView txtBigTitle = popupcartview.findViewById(R.id.txtBigTitle);

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setShape(GradientDrawable.RECTANGLE);
        gd4.setCornerRadii(new float[]{0,0,0,0,0, 0, 0, 0});
        // The popup title bar uses the theme toolbar colour, and both popup buttons use the
        // secondary colour.
        gd4.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gd4);

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{10, 10,10,10,10,10,10,10});
        gd.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(gd);
        btnCancel.setBackgroundDrawable(gd);
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        // Dialog.setContentView fails with IllegalStateException on a view that already has a
        // parent, so any parent is detached first. A freshly inflated view with a null root
        // normally has none.
        if (popupcartview.getParent() != null) {
            ((ViewGroup) popupcartview.getParent()).removeView(popupcartview);
        }

        final Dialog cancel_dialog = new Dialog(Register_Verify_Page_FB.this);
        cancel_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancel_dialog.setContentView(popupcartview);
        cancel_dialog.setCancelable(true);

        // The dialog's current window attributes are copied so that only the width changes, to
        // MATCH_PARENT, before the dialog is anchored to the bottom.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(cancel_dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cancel_dialog.getWindow().setAttributes(lp);
        cancel_dialog.getWindow().setGravity(Gravity.BOTTOM);
        cancel_dialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            new CancelRegistration().execute();
            cancel_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            cancel_dialog.dismiss();
            }
        });
    }
    /**
     * The dialog is shown before setContentView so that the custom progress layout replaces the
     * default one on a transparent, non-cancelable window. If the activity window is gone, show()
     * throws BadTokenException, which is caught here. Callers call show() again, which has no
     * effect on a dialog that is already showing.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // the activity window is no longer valid; the dialog is still returned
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // menuRight opens the right-hand drawer if it is closed and closes it if it is open, and
        // reports the item as handled.
        if (item.getItemId() == R.id.menuRight)
        {
                if (drawer.isDrawerOpen(Gravity.RIGHT))
                {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else
                {
                    drawer.openDrawer(Gravity.RIGHT);
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Language resources are reloaded so strings fetched after returning from another screen use
     * the current choice. Agent polling starts only for a signed-in status, and the drawer lists
     * are rebuilt for that status each time the screen resumes.
     */
    @Override
    public void onResume() {

        super.onResume();

        SharedPreferences language_sharepref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_sharepref.getString("language", "en");

        String prefLanguage = LocaleHelper.getLanguage(Register_Verify_Page_FB.this);
        Boolean bol = prefLanguage.equalsIgnoreCase(language);

        context_language=LocaleHelper.setLocale(Register_Verify_Page_FB.this, language);
        resources_language = context_language.getResources();

        if(status.equals("1")){
            checkingAgentStatus();
        }
        new DrawerItem().DrawerItem(Register_Verify_Page_FB.this, rv_drawer, rv_additional_drawer,status, drawer);
    }

    @Override
    public void onPause(){
        super.onPause();
        if(status.equals("1")) {
            // Runnables posted with postDelayed are queued as messages with what 0, so this clears
            // the pending poll while the screen is paused.
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Re-reads status into a local value that shadows the field, and the runnable checks that
     * captured value. Each run calls AgentCheckingClass only when LoginPreferences holds an agent
     * other than "" or "null", then reposts itself 5000 ms later, polling every 5 seconds until
     * onPause removes it.
     */
    private void checkingAgentStatus(){

        String status = new Login_Page_Activity_Travel().getPreferences(Register_Verify_Page_FB.this, "status");
        Log.d("status",status);
        if(status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("1")){
                        SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_chk = sp.getString("agent","");
                        if(!agent_chk.equals("") && !agent_chk.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(Register_Verify_Page_FB.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }
    /**
     * Every task below shows this alert when its request throws IOException.
     */
    public void connection_alert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }
    /**
     * Sends the entered code. success_send ends up "true" or "false", and error holds the server's
     * message text from whichever key the reply used.
     */
    public class Verify extends AsyncTask<String,String,String>
    {
        String error,verification_number,success_send;
        boolean no_connection=false;
        ProgressDialog pd;
        public Verify(String verification_number) {
            this.verification_number = verification_number;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Register_Verify_Page_FB.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Social registrations identify themselves by email and authid, and id-based ones by
            // id alone. Example: id "42" with code "1234" gives
            // "action=verify&id=42&verification_code=1234".
            String parameters="action=verify"+"&email="+encodeParam(email)+"&authid="+encodeParam(authid)+"&verification_code="+encodeParam(verification_number);
            if(!id.equals(""))
                parameters="action=verify"+"&id="+encodeParam(id)+"&verification_code="+encodeParam(verification_number);
            // The length is counted from the UTF-8 bytes, while writeBytes sends the low byte of
            // each char. Because every value is URL-encoded, the body is ASCII and the two counts
            // match.
            byte[] postData       = parameters.getBytes( Charset.forName( "UTF-8" ));
            int    postDataLength = postData.length;

            // The endpoint picked here and the sign-in task picked in onPostExecute follow the
            // same three cases: an id, via "Google", or anything else.
            String url = "";
            if(!id.equals("")) {
                url = VERIFY_REGISTER_URL;
            }
            else if(via.equals("Google")) {
                url = "https://api-portal.example/devTest/mobile.php?form=google";
            }
            else{
                url = "https://api-portal.example/devTest/mobile.php?form=facebook";
            }

            try {
                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                //add reuqest header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(parameters);
                wr.flush();
                wr.close();

                // getResponseCode sends the request. getInputStream throws IOException for HTTP
                // status 400 and above, so server errors take the connection-alert path.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + parameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject jsonfull = new JSONObject(response.toString());

                    // The reply carries either an "error" key or a "success" key, and either
                    // message is kept for the toast.
                    if(jsonfull.has("error")){
                        error = jsonfull.getString("error");
                        success_send = "false";
                    }
                    else{
                        error = jsonfull.getString("success");
                        success_send = "true";
                    }
                }
                catch (JSONException e)
                {
                    Log.e("error","cannot fetch data 0");
                }

            }
            catch (IOException e){
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                // The sign-in task is chosen by the same branches as the URL above, so a verified
                // registration signs in against the matching backend.
                if(success_send.equals("true")){
                    if(!id.equals("")) {
                        new loginUser().execute();
                    }
                    else if(via.equals("Google")) {
                        new loginGoogle().execute();
                    }
                    else{
                        new loginFB().execute();
                    }

                }
                else{
                    // On a failed verification the server's error text is shown and the user stays
                    // on the screen to retry.
                    Toast.makeText(getApplicationContext(),error, Toast.LENGTH_LONG).show();
                }
            }
            // The progress dialog closes as soon as sign-in is chained; loginUser, loginFB and
            // loginGoogle run without one until getAgent shows its own.
            pd.dismiss();
        }
    }

    /**
     * Asks the server to send the code again. The reply message is shown as a toast whether it
     * came under "error" or "success".
     */
    public class Resend extends AsyncTask<String,String,String>
    {
        String error,success;
        boolean no_connection=false;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Register_Verify_Page_FB.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String parameters="action=resend"+"&email="+encodeParam(email)+"&authid="+encodeParam(authid);
            if(!id.equals(""))
                parameters="action=resend"+"&id="+encodeParam(id);
            byte[] postData       = parameters.getBytes( Charset.forName( "UTF-8" ));
            int    postDataLength = postData.length;

            // Without an id this uses the social form endpoint regardless of via; with an id it
            // uses verifyRegister.
            String url = "https://api-portal.example/devTest/mobile.php?form=facebook";
            if(!id.equals(""))
                url = VERIFY_REGISTER_URL;

            try {
                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                //add reuqest header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(parameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + parameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject jsonfull = new JSONObject(response.toString());

                    if(jsonfull.has("error")){
                        error = jsonfull.getString("error");

                    }
                    else{
                        error = jsonfull.getString("success");
                    }

                }
                catch (JSONException e)
                {
                    Log.e("error","cannot fetch data 0");
                }

            }
            catch (IOException e){
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                Toast.makeText(getApplicationContext(),error, Toast.LENGTH_LONG).show();
            }
            pd.dismiss();

        }
    }

    /**
     * Withdraws the pending registration. Any reply that is not a network failure shows
     * "Registration Cancelled" and opens the home page.
     */
    public class CancelRegistration extends AsyncTask<String,String,String>
    {
        String error;
        boolean no_connection=false;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Register_Verify_Page_FB.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The same identity rule as Verify: authid and email for social registrations, id
            // alone otherwise.
            String parameters="action=cancel"+"&authid="+encodeParam(authid)+"&email="+encodeParam(email);
            if(!id.equals(""))
                parameters="action=cancel"+"&id="+encodeParam(id);
            System.out.println("PARAMETERRRSSS : "+parameters);
            byte[] postData       = parameters.getBytes( Charset.forName( "UTF-8" ));
            int    postDataLength = postData.length;

            String url = "https://api-portal.example/devTest/mobile.php?form=facebook";
            if(!id.equals(""))
                url = VERIFY_REGISTER_URL;

            try {
                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                //add reuqest header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(parameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + parameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject jsonfull = new JSONObject(response.toString());

                    if(jsonfull.has("error")){
                        error = jsonfull.getString("error");
                    }
                    else if(jsonfull.has("success")){
                        error = jsonfull.getString("success");

                    }
                    else{
                        error = "none";
                    }
                }
                catch (JSONException e)
                {
                    Log.e("error","cannot fetch data 0");
                }

            }
            catch (IOException e){
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                Toast.makeText(getApplicationContext(),"Registration Cancelled", Toast.LENGTH_LONG).show();
                // The home page is started without clearing the task, so this screen stays on the
                // back stack.
                Intent go_to_sign_up = new Intent(Register_Verify_Page_FB.this,HomePage_Travel_Update.class);
                startActivity(go_to_sign_up);
            }
            pd.dismiss();

        }
    }

    // Signs in a verified email/IC registration with its username and password, as the login screen does.
    public class loginUser extends AsyncTask<String,String,String>
    {
        /**
         * loginsuccess starts as "" so the check in onPostExecute compares against a real string
         * even when the reply cannot be parsed.
         */
        String loginsuccess="",idcus,iddealcus,telno,aKey,cartid,loginstat;
        boolean no_connection=false;

        @Override
        protected String doInBackground(String... strings) {

            // Only the email (or IC number), password and platform are sent; id plays no part in
            // sign-in.
            String parameters="&email="+encodeParam(email)+"&passwd="+encodeParam(password)+"&platform=travel";
            byte[] postData       = parameters.getBytes( Charset.forName( "UTF-8" ));

            try {
                HttpsURLConnection con = (HttpsURLConnection) new URL("https://deals.example/ios/userLogin.php").openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postData.length ));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // write(postData) sends exactly the UTF-8 bytes whose count went into
                // Content-Length.
                wr.write(postData);
                wr.flush();
                wr.close();

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject jsonfull = new JSONObject(response.toString());
                    // "1" means the credentials were accepted. The account fields are read only in
                    // that case, and email takes the server's form of the address.
                    loginsuccess = jsonfull.getString("loginsuccess");
                    if(loginsuccess.equals("1")){
                        idcus = jsonfull.getString("idcus");
                        iddealcus = jsonfull.getString("iddealcus");
                        aKey = jsonfull.getString("aKey");
                        loginstat = jsonfull.getString("loginstat");
                        cartid = jsonfull.getString("cartid");
                        telno = jsonfull.getString("telno");
                        email = jsonfull.getString("email");
                    }
                }
                catch (JSONException e)
                {
                    Log.e("error","cannot fetch data 0");
                }
            }
            catch (IOException e){
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection)
            {
                connection_alert();
            }
            else if(loginsuccess.equals("1"))
            {
                SharedPreferences.Editor Ed = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                Ed.putString("idcus",idcus);
                Ed.putString("iddealcus",iddealcus);
                Ed.putString("email",email);
                Ed.putString("aKey",aKey);
                Ed.putString("loginstat",loginstat);
                Ed.putString("cartid",cartid);
                // A "null" telephone number from the server is stored as "0".
                Ed.putString("telno",telno.equals("null") ? "0" : telno);
                Ed.putString("loginsuccess",loginsuccess);
                // fromfb "no" marks a password account, while both social sign-ins store "yes".
                // firsttime "0" and paypass "1" are fixed for this path.
                Ed.putString("fromfb","no");
                Ed.putString("firsttime","0");
                Ed.putString("paypass","1");
                // commit writes the prefs synchronously, so they are on disk before status and
                // getAgent run.
                Ed.commit();

                // Setting status to "1" is what later screens treat as signed in, and it enables
                // agent polling when a screen resumes.
                login_page_activity_travel.setPreferences(Register_Verify_Page_FB.this,"status","1");
                new getAgent(aKey).execute();
            }
            else
            {
                Toast.makeText(getApplicationContext(),"Wrong username or password", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Signs in a verified social registration with a GET request whose query carries authid, names
     * and email. Success is reported as "error" equal to "0", the reverse of loginUser's "1".
     */
    public class loginFB extends AsyncTask<String,String,String>
    {
        /**
         * paypass stays "0" unless the reply includes a paypass key.
         */
        String loginsuccess,idcus,iddealcus,telno,aKey,cartid,paypass="0";
        boolean no_connection=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String url="https://api-portal.example/facebook/ios_fb_login.php?authid="+encodeParam(authid)+"&lname="+encodeParam(lname)+"&fname="+encodeParam(fname)+"&email="+encodeParam(email)+"&platform=travel";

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
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject jsonfull = new JSONObject(response.toString());

                    loginsuccess = jsonfull.getString("error");

                    if(loginsuccess.equals("0")){
                        idcus =jsonfull.getString("idcus");
                        iddealcus =jsonfull.getString("iddealcus");
                        aKey =jsonfull.getString("aKey");
                        cartid =jsonfull.getString("cartid");
                        telno =jsonfull.getString("telno");
                        // Numbers of four characters or fewer are replaced by "0". Example: "123"
                        // becomes "0", while "0123456" is kept.
                        if(telno.length()>4)
                        {
                            telno=telno;
                        }
                        else
                        {
                            telno="0";
                        }
                        email = jsonfull.getString("email");
                        if(jsonfull.has("paypass"))
                        {
                            paypass=jsonfull.getString("paypass");
                        }
                    }

                }
                catch (JSONException e)
                {
                    Log.e("error","cannot fetch data 0");
                }

            }
            catch (IOException e){
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                // Any value of "error" other than "0" falls through to the suspended-account
                // message.
                if(loginsuccess.equals("0"))
                {
                    SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor Ed = sp.edit();
                    Ed.putString("idcus",idcus);
                    Ed.putString("iddealcus",iddealcus);
                    Ed.putString("email",email);
                    Ed.putString("aKey",aKey);
                    // loginstat is set to "yes" here, whereas loginUser copies the server's
                    // loginstat value.
                    Ed.putString("loginstat","yes");
                    Ed.putString("cartid",cartid);
                    Ed.putString("telno",telno);
                    Ed.putString("loginsuccess",loginsuccess);
                    Ed.putString("fromfb","yes");
                    Ed.putString("firsttime","0");
                    Ed.putString("paypass",paypass);
                    Ed.apply();

                    System.out.println("cartidddddddddddddd ppp "+cartid) ;

                    login_page_activity_travel.setPreferences(Register_Verify_Page_FB.this,"status","1");
                    new getAgent(aKey).execute();

                }
                else
                {
                    if(loginsuccess.equals("0"))
                    {
                        Toast.makeText(getApplicationContext(),"Wrong username or password", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Your account is suspended, please contact your company", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Mirrors loginFB field by field with a different endpoint, so any change to reply handling
     * must be made in both tasks.
     */
    public class loginGoogle extends AsyncTask<String,String,String>
    {
        String loginsuccess,idcus,iddealcus,telno,aKey,cartid,paypass="0";
        boolean no_connection=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Every value is URL-encoded, so names containing spaces or "&" do not break the query
            // string.
            String url="https://api-portal.example/google/ios_google_login.php?authid="+encodeParam(authid)+"&lname="+encodeParam(lname)+"&fname="+encodeParam(fname)+"&email="+encodeParam(email)+"&platform=travel";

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
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject jsonfull = new JSONObject(response.toString());

                    loginsuccess = jsonfull.getString("error");

                    if(loginsuccess.equals("0")){
                        idcus =jsonfull.getString("idcus");
                        iddealcus =jsonfull.getString("iddealcus");
                        aKey =jsonfull.getString("aKey");
                        cartid =jsonfull.getString("cartid");
                        telno =jsonfull.getString("telno");
                        // The same four-character rule as loginFB applies: "1234" becomes "0", and
                        // anything longer is kept.
                        if(telno.length()>4)
                        {
                            telno=telno;
                        }
                        else
                        {
                            telno="0";
                        }
                        email = jsonfull.getString("email");
                        if(jsonfull.has("paypass"))
                        {
                            paypass=jsonfull.getString("paypass");
                        }
                    }

                }
                catch (JSONException e)
                {
                    Log.e("error","cannot fetch data 0");
                }

            }
            catch (IOException e){
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                if(loginsuccess.equals("0"))
                {
                    SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor Ed = sp.edit();
                    Ed.putString("idcus",idcus);
                    Ed.putString("iddealcus",iddealcus);
                    Ed.putString("email",email);
                    Ed.putString("aKey",aKey);
                    Ed.putString("loginstat","yes");
                    Ed.putString("cartid",cartid);
                    Ed.putString("telno",telno);
                    Ed.putString("loginsuccess",loginsuccess);
                    Ed.putString("fromfb","yes");
                    Ed.putString("firsttime","0");
                    Ed.putString("paypass",paypass);
                    Ed.apply();

                    System.out.println("cartidddddddddddddd ppp "+cartid) ;

                    login_page_activity_travel.setPreferences(Register_Verify_Page_FB.this,"status","1");
                    new getAgent(aKey).execute();

                }
                else
                {
                    if(loginsuccess.equals("0"))
                    {
                        Toast.makeText(getApplicationContext(),"Wrong username or password", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Your account is suspended, please contact your company", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Fetches the agent value for the signed-in account using aKey as travel_id. It is the final
     * step of every sign-in path above.
     */
    public class getAgent extends AsyncTask<String,String,String>
    {
        String error,success,agent,aKey;
        boolean no_connection=false;
        ProgressDialog pd;

        public getAgent(String aKey) {
            this.aKey = aKey;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Register_Verify_Page_FB.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String parameters="&travel_id="+encodeParam(aKey);
            byte[] postData       = parameters.getBytes( Charset.forName( "UTF-8" ));
            int    postDataLength = postData.length;

            String url = "https://booking-gateway.example/hotelbookingdev/hotelaccess/mobile.php?form=travel";

            try {
                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                //add reuqest header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(parameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + parameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());

                try{
                    JSONObject jsonfull = new JSONObject(response.toString());

                    // The presence of "success" marks a good reply, and the agent is read from its
                    // nested "result" object. "none" in error is the sentinel that onPostExecute
                    // checks.
                    if(jsonfull.has("success"))
                    {
                        JSONObject jsonresult = jsonfull.getJSONObject("result");
                        agent = jsonresult.getString("agent");
                        error = "none";

                    }
                    else
                    {
                        error = jsonfull.getString("error");
                    }

                }
                catch (JSONException e)
                {
                    Log.e("error","cannot fetch data 0"+e);
                }

            }
            catch (IOException e){
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                // Only a good reply saves the agent and leaves this screen. An error reply closes
                // the dialog and leaves the user here without a message.
                if(error.equals("none"))
                {
                    SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor Ed = sp.edit();
                    Ed.putString("agent",agent);
                    Ed.commit();

                    Intent go_to_login = new Intent(Register_Verify_Page_FB.this,HomePage_Travel_Update.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                    // return to this verification screen after sign-in.
                    go_to_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(go_to_login);
                    finish();
                }
            }

            pd.dismiss();
        }
    }

}
