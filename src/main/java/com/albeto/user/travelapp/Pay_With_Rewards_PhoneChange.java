/*
 * Lets the user replace the phone number on their profile. onCreate applies the stored theme
 * colours and language, then starts getPhoneNumber, which fetches the profile, keeps the name and
 * current number in fields and shows the previous number. The Verify button strips spaces from the
 * entry and passes the stored names plus the new number to SaveUserProfile. When the server
 * reports that a verification code was sent, go_Verify shows a bottom dialog that opens
 * Verify_Phone_Change. While the login status is "1", a Handler polls the agent status every five
 * seconds between onResume and onPause.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay_With_Rewards_PhoneChange extends AppCompatActivity {

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    RecyclerView rv_drawer, rv_additional_drawer;

    DrawerLayout drawer;

    TextView txtTitleTelNo, txtTelNo;

    EditText etTelNo;

    Button btnVerify;

    /**
     * Used here only to read login preferences through getPreferences.
     */
    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Login status read once in onCreate; onResume and onPause both compare it with "1" so that
     * polling starts and stops under the same condition.
     */
    String status;

    /**
     * Only assigned inside checkingAgentStatus, which runs from onResume when status is "1";
     * onPause calls removeMessages on it under that same condition.
     */
    Handler handlerCheckAgent;

    //color
    int transparent_color;

    /**
     * Colour strings read from preferences and handed to Color.parseColor when views are styled; a
     * missing key yields the text "null".
     */
    String primary_color,
            secondary_color,
            tertiary_color,
            button_color,
            title_color,
            dashboard_color,
            nav_top_color,
            logo_color,
            icon_color,
            toolbar_color,
            outgoing_chat;

    /**
     * Filled on the background thread by getPhoneNumber and read by the Verify click handler; they
     * stay empty until the fetch succeeds.
     */
    String user_mobileno = "";
    String user_fname = "";
    String user_lname = "";
    volatile boolean profile_loaded = false;

    /**
     * The language code and the resources from its locale context supply the localized text in
     * go_Verify; both are refreshed again in onResume.
     */
    String language;
    Context context_language;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences color = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = color.getString("primary", "null");
        secondary_color = color.getString("secondary", "null");
        tertiary_color = color.getString("tertiary", "null");
        button_color = color.getString("button", "null");
        title_color = color.getString("title", "null");
        dashboard_color = color.getString("dashboard", "null");
        nav_top_color = color.getString("nav_top", "null");
        logo_color = color.getString("logo", "null");
        icon_color = color.getString("icon", "null");
        toolbar_color = color.getString("toolbar", "null");
        transparent_color = color.getInt("transparent", 0);
        outgoing_chat = color.getString("outgoing_chat", "null");

        SharedPreferences settings_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Falls back to "en" when no language has been chosen.
        language = settings_language.getString("language", "en");
        String locale = LocaleHelper.getLanguage(this);

        if (locale.equalsIgnoreCase(language)) {
        } else {
        }

        // setLocale returns a context whose resources hold the strings for the chosen language;
        // the activity's own resources are not used for them.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.change_phone);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer icon is turned off after syncState, so the right-hand drawer is opened only
        // through the menu item handled in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared before
        // setStatusBarColor has any visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // An exact "#ffffff" top colour gives a black status bar instead of a white one; any
            // other value is used as it is.
            if (nav_top_color.equals("#ffffff")) {

                window.setStatusBarColor(getResources().getColor(R.color.black));

            } else {

                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();

        status = login_page_activity_travel.getPreferences(this, "status");

        Log.d("status", status);

        txtTelNo = (TextView) findViewById(R.id.txtTelNo);
        txtTitleTelNo = (TextView) findViewById(R.id.txtTitleTelNo);
        etTelNo = (EditText) findViewById(R.id.etTelNo);
        btnVerify = (Button) findViewById(R.id.btnVerify);

        // Placeholder heading with an empty previous number; getPhoneNumber replaces it once a
        // usable number arrives.
        txtTitleTelNo.setText(Html.fromHtml("<font color='#3573a8'>" + "Insert your new phone number" + "</font>" + "<br>" + "<font color='#969696'><small>" + "Previous number : " + "</small></font>"));

        GradientDrawable gd = new GradientDrawable();
        gd.setShape (GradientDrawable.RECTANGLE);
        // Eight values give an x and y radius for each of the four corners, so every corner is
        // rounded by 10 pixels.
        gd.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gd.setColor(Color.parseColor(primary_color));

        btnVerify.setBackgroundDrawable(gd);
        btnVerify.setTextColor(Color.parseColor(button_color));

        // The fetch starts before the click listener exists; a click that comes before it
        // succeeds is refused.
        new getPhoneNumber().execute();

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!profile_loaded) {
                    Toast.makeText(getApplicationContext(), "Profile not loaded yet, please try again", Toast.LENGTH_LONG).show();
                    return;
                }

                String firstname = user_fname;
                String lastname = user_lname;
                String mobile_no = etTelNo.getText().toString();

                // drop one trailing space from the stored names
                if (firstname.endsWith(" ")){

                    // Only one trailing space is removed, so "Ali " becomes "Ali" but "Ali  "
                    // becomes "Ali ".
                    firstname = firstname.substring(0, firstname.length()-1);

                }

                if (lastname.endsWith(" ")){

                    lastname = lastname.substring(0, lastname.length()-1);

                }

                // All spaces are removed before the length check; for example "012 345 6789"
                // becomes "0123456789" (10 characters) and passes, while "12 3" becomes "123" and
                // is rejected.
                String number_phone = mobile_no.replace(" ", "");

                // The minimum of four characters also leaves digits once SaveUserProfile drops a
                // leading zero.
                if (number_phone.length()<4){

                    Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_LONG).show();

                } else {

                    new SaveUserProfile(firstname,lastname,number_phone).execute();

                }

            }
        });

    }

    /**
     * Shows a full-width dialog at the bottom of the screen with a localized prompt. Confirm opens
     * Verify_Phone_Change with the number exactly as entered, including its first digit, then
     * finishes this screen; Cancel only closes the dialog.
     */
    private void go_Verify(String new_mobile) {

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.popup_verify_alert, null);
        RelativeLayout title_layout = (RelativeLayout) alertLayout.findViewById(R.id.title_layout);
        TextView txtTitle = (TextView) alertLayout.findViewById(R.id.txtBigTitle);
        TextView txtMessage = (TextView) alertLayout.findViewById(R.id.txtMessage);
        txtMessage.setText(resources_language.getString(R.string.alert_verify_number));
        Button btnConfirm = (Button) alertLayout.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) alertLayout.findViewById(R.id.btnCancel);

        GradientDrawable gdConfirm = new GradientDrawable();
        gdConfirm.setShape(GradientDrawable.RECTANGLE);
        gdConfirm.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        // One drawable object is set as the background of both buttons, so they share its colour
        // and shape.
        gdConfirm.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(gdConfirm);
        btnCancel.setBackgroundDrawable(gdConfirm);

        GradientDrawable titleLayout = new GradientDrawable();
        titleLayout.setShape(GradientDrawable.RECTANGLE);
        titleLayout.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        titleLayout.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(titleLayout);

        txtTitle.setTextColor(getResources().getColor(R.color.white));

        // A freshly inflated view with a null root has no parent, so this removal runs only if the
        // view is already attached somewhere.
        if (alertLayout.getParent() != null) {
            ((ViewGroup) alertLayout.getParent()).removeView(alertLayout);
        }

        final Dialog verify_dialog = new Dialog(this);
        verify_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verify_dialog.setContentView(alertLayout);
        verify_dialog.setCancelable(true);

        // The window's current attributes are copied first so that only the width changes; the
        // width becomes MATCH_PARENT and the gravity pins the dialog to the bottom.
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        lp.copyFrom(verify_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        verify_dialog.getWindow().setAttributes(lp);
        verify_dialog.getWindow().setGravity(Gravity.BOTTOM);

        verify_dialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent login_verify = new Intent(Pay_With_Rewards_PhoneChange.this, Verify_Phone_Change.class);
                Bundle args = new Bundle();
                args.putString("mobile_no", new_mobile);
                // Uses the same fixed country code that SaveUserProfile sends with the update.
                args.putString("country_code", "60");
                args.putString("old_mobile_number", "");
                login_verify.putExtras(args);
                startActivity(login_verify);
                // Finishing removes this screen from the back stack, so Back from the verification
                // screen does not return here.
                finish();

                verify_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                verify_dialog.dismiss();

            }
        });

    }

    /**
     * Shows the dialog before replacing its content with the progressdialog layout; a
     * BadTokenException, thrown when the window cannot be added, is caught so the dialog is still
     * set up and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom layout visible.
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if (item.getItemId() == R.id.menuRight) {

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
     * Shown by both background tasks when their request throws an IOException; OK only cancels the
     * alert.
     */
    public void connection_alert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Pay_With_Rewards_PhoneChange.this);
        alertDialogBuilder
                .setTitle("No Internet Connection")
                .setMessage("You need to have mobile data or Wifi to access this");
        alertDialogBuilder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();

    }

    /**
     * Re-reads the language on every resume so that a change made on another screen reaches the
     * dialog text, restarts agent polling and rebuilds the drawer lists for the current status.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences settings_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = settings_language.getString("language", "en");
        String locale = LocaleHelper.getLanguage(this);

        if (locale.equalsIgnoreCase(language)) {
        } else {
        }

        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        if (status.equals("1")) {

            checkingAgentStatus();

        }

        new DrawerItem().DrawerItem(Pay_With_Rewards_PhoneChange.this, rv_drawer, rv_additional_drawer, status, drawer);

    }

    @Override
    public void onPause() {
        super.onPause();

        // The check mirrors onResume, so polling is removed only when it could have been started.
        if (status.equals("1")) {

            handlerCheckAgent.removeMessages(0);

        }

    }

    /**
     * Reads the status again from preferences. When it is "1", the first tick runs after 5000 ms
     * and each tick schedules the next one 5000 ms later, so polling continues until onPause
     * removes it.
     */
    private void checkingAgentStatus() {

        String status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {

            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {

                        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = prefs.getString("agent", "");
                        // The agent check is skipped when the stored agent is empty or the text
                        // "null".
                        if (!agent.equals("") && !agent.equals("null")) {

                            AgentCheckingClass ac = new AgentCheckingClass();
                            ac.checkingAgentStatus(Pay_With_Rewards_PhoneChange.this);

                        }
                    }

                    // Rescheduling happens whether or not an agent check ran on this tick.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }

    }

    /**
     * Fetches the profile with a GET request. It caches the raw JSON, the key and a timestamp in
     * the UserProfile preferences, then parses data.mno, data.fname and data.lname into the
     * activity fields; onPostExecute shows the previous number.
     */
    public class getPhoneNumber extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        String response_received = "";
        /**
         * Set only when the request or the read throws an IOException.
         */
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Pay_With_Rewards_PhoneChange.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String aKey = prefs.getString("aKey", "null");

            Calendar c = Calendar.getInstance();
            // The pattern "kk" gives hours from 1 to 24, so midnight is written as 24:00 rather
            // than 00:00.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String datesave = df.format(c.getTime());

            String url = "https://travel-api.example/edit_profileios.php?token=" + aKey;

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                URL object = new URL(url);
                con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("GET");
                // HttpURLConnection.getInputStream throws an IOException for error status codes,
                // so a server error is handled the same way as a lost connection.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : https://travel-api.example/edit_profileios.php");
                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                response_received = response.toString();

                // The cache is written only after the whole body has been read; on an IOException
                // it is left as it was.
                SharedPreferences.Editor editor = getSharedPreferences("UserProfile", MODE_PRIVATE).edit();
                editor.putString("userprofilejson", response.toString());
                editor.putString("saved_akey", aKey);
                editor.putString("datesave", datesave);
                editor.apply();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            // On a failed fetch the body stays empty and parsing is skipped. A JSONException
            // leaves any fields not yet assigned at their empty defaults.
            if (!response_received.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response_received);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                    // With org.json, getString on a JSON null returns the text "null", which is
                    // why onPostExecute rejects that value.
                    user_mobileno = jsonObject1.getString("mno");
                    user_fname = jsonObject1.getString("fname");
                    user_lname = jsonObject1.getString("lname");
                    profile_loaded = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The alert does not end the method; the heading update is still tried and the
            // progress dialog is dismissed.
            if (no_connection) {
                connection_alert();
            }

            // Empty, "null" and "none" are all treated as no number on file, and the placeholder
            // heading is kept.
            if (!user_mobileno.equals("") && !user_mobileno.equals("null") && !user_mobileno.equals("none")) {

                String mobile_phone_no = user_mobileno;

                // A leading 0 is added for display only, so "123456789" is shown as "0123456789";
                // the field itself is left unchanged.
                if (!user_mobileno.startsWith("0")) {

                    String prefix_number = "0";

                    mobile_phone_no = prefix_number + user_mobileno;

                }

                String hm_untuk_test =
                        "<font color='#3573a8'>" + "Insert your new mobile number" +
                                "</font>" +
                                "<br>" +
                                "<font color='#969696'><small>" +
                                "Previous number : " + mobile_phone_no +
                                "</small></font>";

                txtTitleTelNo.setText(Html.fromHtml(hm_untuk_test));

            }

            pd.dismiss();

        }
    }

    /**
     * Posts the names and the new number as a form-encoded profile update. It records the server's
     * error, or its success and phone_change values, and in onPostExecute either opens the
     * verification dialog and clears the cached profiles or shows the error.
     */
    public class SaveUserProfile extends AsyncTask<String, String, String> {

        /**
         * These initializers run when the task is constructed on the click, so the key read at
         * that moment is the one sent.
         */
        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        String aKey = prefs.getString("aKey", "null");
        String firstname;
        String lastname;
        String mobile_no;
        ProgressDialog pd;

        /**
         * error stays null when no response was parsed and becomes "none" when the reply has no
         * error key; onPostExecute branches on these two cases.
         */
        String error;
        String success;
        String phone_change;

        boolean no_connection = false;

        public SaveUserProfile(String firstname, String lastname, String mobile_no) {
            this.firstname = firstname;
            this.lastname = lastname;
            this.mobile_no = mobile_no;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Pay_With_Rewards_PhoneChange.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // the number is sent without its leading zero
            String mobileNo = mobile_no.startsWith("0") ? mobile_no.substring(1) : mobile_no;

            // The body is a plain key=value form joined with "&", carrying the key, both names,
            // the fixed country code and the number without its leading zero.
            String urlParameters = "action=update_profile&access_key=" + aKey + "&firstname=" + Uri.encode(firstname) +
                    "&lastname=" + Uri.encode(lastname) + "&countrycode=" + "60" + "&mobileno=" + mobileNo;

            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            String url = "https://travel-api.example/devTest/mobile.php?form=profile";

            HttpURLConnection con = null;
            DataOutputStream wr = null;
            BufferedReader in = null;
            try {
                URL object = new URL(url);
                con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                // Content-Length is the UTF-8 byte count of the parameters.
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                wr = new DataOutputStream(con.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // error is set to "none" before success and phone_change are read, so if
                    // either key is missing the JSONException still leaves error as "none".
                    if (jsonObject.has("error")) {

                        error = jsonObject.getString("error");

                    } else {

                        error = "none";
                        success = jsonObject.getString("success");
                        phone_change = jsonObject.getString("phone_change");

                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                if (wr != null) {
                    try {
                        wr.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            }

            pd.dismiss();

            // The constant is compared first so that a null error, with no parsed reply, falls
            // through to the next branch without an exception.
            if ("none".equals(error)) {

                // Only this exact success text opens the verification dialog; any other success
                // still clears the caches below.
                if ("Verification code send".equals(success)) {

                    go_Verify(mobile_no);

                }

                // Empties the cached profile JSON and its timestamp in both the UserProfile and
                // DashboardUserProfile stores, keeping the current key beside them.
                SharedPreferences.Editor editor1 = getSharedPreferences("UserProfile", MODE_PRIVATE).edit();
                editor1.putString("userprofilejson", "");
                editor1.putString("saved_akey", aKey);
                editor1.putString("datesave", "");
                editor1.apply();

                SharedPreferences.Editor dashboard_editor = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE).edit();
                dashboard_editor.putString("dashboarduserprofilejson", "");
                dashboard_editor.putString("saved_akey", aKey);
                dashboard_editor.putString("datesave", "");
                dashboard_editor.apply();

            } else if (error != null) {

                Toast.makeText(Pay_With_Rewards_PhoneChange.this, error, Toast.LENGTH_SHORT).show();

            }

        }
    }

}
