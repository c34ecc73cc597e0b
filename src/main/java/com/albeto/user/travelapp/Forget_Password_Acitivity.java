/*
 * Lets a user request a password reset. The button trims the field and, if it is non-empty, starts
 * ForgetPassword, which posts URL-encoded form data and parses the JSON reply in the background.
 * onPostExecute then chooses from the fields the background step set: with no body it shows the
 * connection alert; with a body but no usable message it shows the raw text; otherwise it toasts
 * the server's message and closes the screen only on success. The drawer is rebuilt in onResume
 * from the login status read in onCreate.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Forgotten password, opened from the login screen: sends the email address (or IC number) the
 * user signs in with; the server sends the reset instructions and answers "success" or "error".
 */
public class Forget_Password_Acitivity extends AppCompatActivity {

    DrawerLayout drawer;
    EditText etEmail;
    Button btnSubmit;
    String status;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences colors = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        resources_language = LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this)).getResources();

        setContentView(R.layout.forget_password_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(colors.getString("nav_top", "null")));
        toolbar.setTitle(resources_language.getString(R.string.forget_password));
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Read only once, here; onResume reuses this value, so a change in login status while the
        // screen is paused is not picked up.
        status = new Login_Page_Activity_Travel().getPreferences(this, "status");

        ((TextView) findViewById(R.id.txtMsg)).setText(resources_language.getString(R.string.forget_password_message));
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setHint(resources_language.getString(R.string.email));
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setText(resources_language.getString(R.string.submit));
        // Rounded button background in the theme's secondary colour, with text in its button
        // colour.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(10);
        border.setColor(Color.parseColor(colors.getString("secondary", "null")));
        btnSubmit.setBackgroundDrawable(border);
        btnSubmit.setTextColor(Color.parseColor(colors.getString("button", "null")));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString().trim();
                // Only the trimmed text is checked and sent, so blank or space-only input never
                // reaches the server.
                if (email.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please fill in your email", Toast.LENGTH_LONG).show();
                } else {
                    new ForgetPassword(email).execute();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer is rebuilt on every resume, not once in onCreate.
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer),
                (RecyclerView) findViewById(R.id.rv_additional_drawer), status, drawer);
    }

    public class ForgetPassword extends AsyncTask<String, String, String> {
        /**
         * response_received stays null unless the body was fully read, and message stays null
         * unless the JSON held an expected key. onPostExecute relies on these nulls to tell the
         * failures apart.
         */
        String email, message, response_received;
        boolean success;
        ProgressDialog pd;

        ForgetPassword(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            pd = Login_Page_Activity_Travel.createProgressDialog(Forget_Password_Acitivity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                byte[] postData = ("action=forgot_password&email=" + URLEncoder.encode(email, "UTF-8")).getBytes(Charset.forName("UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) new URL("https://portal.example/devTest/mobile.php?form=profile").openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.close();

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                // Stored before parsing so that a reply which is not JSON can still be shown in
                // the error alert.
                response_received = response.toString();
                JSONObject result = new JSONObject(response_received);
                // A "success" key takes priority. Otherwise "error" must be present; if neither
                // key exists, getString throws JSONException and message stays null.
                success = result.has("success");
                message = success ? result.getString("success") : result.getString("error");
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } catch (JSONException e) {
                Log.e("error", "cannot fetch data 0");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // Null only when an IOException happened before the body was read, for example with no
            // network or an error status.
            if (response_received == null) {
                ConnectionError.connection_alert(Forget_Password_Acitivity.this);
            } else if (message == null) {
                ConnectionError.badurl_alert(response_received, Forget_Password_Acitivity.this);
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // Only a success closes the screen. An error message leaves the form open for
                // another try.
                if (success) {
                    finish();
                }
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
        // Same right-side drawer toggle as on the other screens.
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
        // Uses the context returned by LocaleHelper.onAttach as the base.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
