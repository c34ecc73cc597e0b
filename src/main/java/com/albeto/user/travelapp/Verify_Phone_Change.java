/*
 * Collects the SMS code and posts it to the profile endpoint together with the new and old
 * numbers. onCreate strips one leading zero from mobile_no, builds the toolbar, drawer and
 * localised labels, and wires the Verify button. The button removes spaces from the typed code and
 * starts VerifyPhone only if something remains. VerifyPhone shows a progress dialog, sends the
 * form through request with the saved access key off the main thread, and records the reply as
 * error, success or no_connection for onPostExecute to act on.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms a new mobile number with the code the profile update sent by SMS. The extras are
 * mobile_no (as typed, with or without a leading zero), country_code (without "+") and old_mobile_number.
 * Verify posts them with the code as the phone_change request of form=profile; on success the
 * number becomes the stored telno and the screen closes.
 */
public class Verify_Phone_Change extends AppCompatActivity {

    DrawerLayout drawer;
    /**
     * Resources in the chosen language, used for the message and button labels.
     */
    Resources resources_language;
    String mobile_no, country_code, old_mobile_number;
    EditText etVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        mobile_no = b.getString("mobile_no", "");
        // the number is shown, sent and saved without the leading zero the form shows
        if (mobile_no.startsWith("0")) {
            // Only one zero is removed. Example: "0123456789" becomes "123456789", and "00123"
            // becomes "0123".
            mobile_no = mobile_no.substring(1);
        }
        country_code = b.getString("country_code", "");
        old_mobile_number = b.getString("old_mobile_number", "");
        // The language defaults to "en" when none has been chosen.
        resources_language = LocaleHelper.setLocale(this, getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en")).getResources();
        setContentView(R.layout.verify_phone_change);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor throws on the default "null", so the nav_top theme colour must already
        // be saved.
        toolbar.setBackgroundColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer), (RecyclerView) findViewById(R.id.rv_additional_drawer),
                new Login_Page_Activity_Travel().getPreferences(this, "status"), drawer);

        ((TextView) findViewById(R.id.txtMsg)).setText(resources_language.getString(R.string.alert_verify_number));
        ((TextView) findViewById(R.id.txtMobile)).setText("+" + country_code + mobile_no);
        etVerify = (EditText) findViewById(R.id.etVerify);
        etVerify.setHint("Enter SMS verification code");
        Button btnVerify = (Button) findViewById(R.id.btnVerify);
        btnVerify.setText(resources_language.getString(R.string.verify_mobile));
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only space characters are removed. Example: "12 34" becomes "1234".
                String code = etVerify.getText().toString().replace(" ", "");
                if (code.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please fill in the verification number", Toast.LENGTH_SHORT).show();
                } else {
                    new VerifyPhone(code).execute();
                }
            }
        });
    }

    /** Sends body as a form POST, or a GET when body is null, and returns the reply text. */
    static String request(String url, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            // The body is encoded once, so Content-Length counts the bytes actually written.
            // Example: "é" is two bytes, not one character.
            byte[] data = body.getBytes(Charset.forName("UTF-8"));
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", Integer.toString(data.length));
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(data);
            wr.close();
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            response.append(line);
        }
        in.close();
        return response.toString();
    }

    public class VerifyPhone extends AsyncTask<String, String, String> {
        /**
         * A parsed reply sets either error or success. A reply with neither key fails at
         * getString("success") and ends in the JSONException branch.
         */
        String code, error, success;
        boolean no_connection = false;
        ProgressDialog pd;

        VerifyPhone(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            // The dialog opens on the main thread before the request and is dismissed first in
            // onPostExecute.
            pd = Hotel_Activity_Details.createProgressDialog(Verify_Phone_Change.this);
        }

        @Override
        protected String doInBackground(String... args) {
            // The access key and country code are appended as stored. The numbers and the code go
            // through URLEncoder.
            String aKey = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");
            try {
                JSONObject reply = new JSONObject(request("https://travel-app.example/devTest/mobile.php?form=profile",
                        "action=phone_change&access_key=" + aKey + "&countrycode=" + country_code
                                + "&mobileno=" + URLEncoder.encode(mobile_no, "UTF-8")
                                + "&old_mobile_number=" + URLEncoder.encode(old_mobile_number, "UTF-8")
                                + "&verification_code=" + URLEncoder.encode(code, "UTF-8")));
                // If the reply has an "error" key, it wins even when "success" is also present.
                if (reply.has("error")) {
                    error = reply.getString("error");
                } else {
                    success = reply.getString("success");
                }
            } catch (JSONException e) {
                Log.e("error", "cannot fetch data 0");
                error = "The verification result could not be read, please try again";
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before any branch, so the dialog closes whatever the outcome.
            pd.dismiss();
            if (no_connection) {
                ConnectionError.connection_alert(Verify_Phone_Change.this);
            } else if (success != null) {
                // The number is saved in the same "+" + country code + number form the screen
                // shows. apply writes it in the background.
                getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit()
                        .putString("telno", "+" + country_code + mobile_no).apply();
                Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();
                // The screen closes only on success. After an error it stays open so the code can
                // be corrected and sent again.
                finish();
            } else if (error != null) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menuRight item toggles the right-hand drawer. Any other item is passed to the
        // superclass.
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

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper so this activity's resources follow the saved
        // language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
