/*
 * Turns a scanned QR code into a reward-credit request and shows the server's verdict in a themed
 * pop-up. onCreate reads colour, language and login-status preferences, builds the toolbar and
 * drawer, and arms the camera reader once camera permission is held; onRequestPermissionsResult
 * arms it after a later grant. onQRCodeRead filters the decoded text and, for merchant codes,
 * pauses decoding and starts Scan_Item. Scan_Item's background GET sets status_scan, which
 * onPostExecute maps to a dialog that either leaves for the profile page or turns decoding back
 * on. onResume and onPause start and stop the camera and, for status "1", a repeating five-second
 * agent check on handlerCheckAgent.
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
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the reader's callback, so each decoded frame arrives in onQRCodeRead; the decoded
 * text drives everything else in this class.
 */
public class QR_Scanner_Activity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Tag sent with the camera permission request and matched in onRequestPermissionsResult, so
     * only that request's answer arms the reader.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Theme colours are hex strings read once in onCreate and passed to Color.parseColor. The
     * "null" default cannot be parsed, so the AppColorTheme values must already be stored before
     * this screen opens. language holds the code used to build the localized resources.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color,language;
    /**
     * Read with a default of 0 when the preference is absent.
     */
    int transparent_color;
    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer,rv_additional_drawer;
    /**
     * Login status read once in onCreate. The value "1" turns on the periodic agent check in
     * onResume and its cleanup in onPause.
     */
    String status;

    // QRCode Reader View
    QRCodeReaderView qrCodeReaderView;
    // Result text view
    TextView result_text_view;

    // Data Object
    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Context built for the chosen language. resources_language is taken from it so pop-up texts
     * follow the stored language choice. Both are refreshed in onResume.
     */
    Context context_language;
    Resources resources_language;

    // Handler
    Handler handlerCheckAgent;


    /**
     * Preferences are read before setContentView and before the views that use their colours.
     * status must be set here because onResume, which runs after onCreate, reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each lookup falls back to the literal string "null" when its key is missing.
        SharedPreferences theme_sharedPreferences = getSharedPreferences("AppColorTheme",MODE_PRIVATE);
        primary_color = theme_sharedPreferences.getString("primary","null");
        secondary_color = theme_sharedPreferences.getString("secondary","null");
        tertiary_color = theme_sharedPreferences.getString("tertiary","null");
        button_color = theme_sharedPreferences.getString("button","null");
        title_color = theme_sharedPreferences.getString("title","null");
        dashboard_color = theme_sharedPreferences.getString("dashboard","null");
        nav_top_color = theme_sharedPreferences.getString("nav_top","null");
        logo_color= theme_sharedPreferences.getString("logo_travel_nav","null");
        icon_color= theme_sharedPreferences.getString("icon","null");
        toolbar_color= theme_sharedPreferences.getString("toolbar","null");
        transparent_color= theme_sharedPreferences.getInt("transparent",0);

        //LANGUAGE
        SharedPreferences language_sharedPreferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_sharedPreferences.getString("language", "en");
        LocaleHelper.getLanguage(QR_Scanner_Activity.this).equalsIgnoreCase(language);

        // setLocale returns a context configured for language. Only its resources are kept; the
        // pop-up strings come from them rather than from the activity.
        context_language = LocaleHelper.setLocale(QR_Scanner_Activity.this, language);
        resources_language = context_language.getResources();

        // Inflated after the preferences are loaded, because the colouring below needs both the
        // views and the values.
        setContentView(R.layout.qr_code_scanner);

        // For toolbar only
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Throws if nav_top_color is not a colour string that parseColor accepts, such as
        // "#1a2b3c".
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar, but its indicator is disabled below, which
        // hides the icon. The right-hand menu item handled in onOptionsItemSelected is what opens
        // the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // For statusbar only
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top bar gets a black status bar instead. The match is exact, so "#FFFFFF" or
            // "white" falls through to parseColor and colours the bar white.
            if (nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        // For drawer item only
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        // Both lists are filled by DrawerItem in onResume, not here.
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);

        // The login page class is created here only to call its getPreferences helper for the
        // "status" key.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status",status);


        // For QR decoder only

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        result_text_view = (TextView) findViewById(R.id.result_text_view);

        // -1 is PackageManager.PERMISSION_DENIED. When it is denied, the request is answered
        // asynchronously in onRequestPermissionsResult, and the reader stays unarmed until then.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == -1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        } else {
            // Listen for decoded QR codes
            qrCodeReaderView.setOnQRCodeReadListener(this);

            // Autofocus every 2 seconds
            qrCodeReaderView.setAutofocusInterval(2000L);

            // Select the front camera, then switch to the back camera
            qrCodeReaderView.setFrontCamera(); // Front cam

            qrCodeReaderView.setBackCamera(); // Back cam
        }
        // Tapping the result text finishes the scanner and returns to the screen below it.
        result_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Repeats the reader setup from onCreate once the user grants camera access. A denial, or an
     * empty grantResults array (which Android delivers when the request is interrupted), leaves
     * the listener unset, so no decoded text reaches onQRCodeRead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            qrCodeReaderView.setOnQRCodeReadListener(this);
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setFrontCamera();
            qrCodeReaderView.setBackCamera();
        }
    }

    /**
     * The checks run in order, so text containing both "merchant" and "payment" is treated as a
     * merchant code. A "payment" match does nothing, and decoding stays on.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        System.out.println(" readdd ---"+text);

        if (text.contains("merchant")==true){
            System.out.println(text);

            // Spaces are the only characters escaped: "merchant=7 bill=A 1" becomes
            // "merchant=7%20bill=A%201". Characters such as & or = pass unchanged into the query
            // string.
            String scanned = text.replace(" ","%20");

            // Each merchant read starts a new task; the scanned text goes in through the
            // constructor, not through execute's arguments.
            new Scan_Item(scanned).execute();
            Log.d("QR", "Scanned");
            // Switching decoding off stops the reader from delivering the same code again while
            // the request runs. Only a Scan again button in a result dialog turns it back on.
            qrCodeReaderView.setQRDecodingEnabled(false);
        }else if (text.contains("payment")==true){
            // Payment codes are ignored here

        }else {

            // Text with neither keyword is rejected locally with the invalid-code message, and no
            // network call is made.
            qrCodeReaderView.setQRDecodingEnabled(false);

            // Uses the popup_alert_qr layout shared with Scan_Item's result dialogs: one message
            // and two buttons. One button leaves for the profile page; the other resumes scanning.
            final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.popup_alert_qr, null);
            builder.setView(view);
            final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
            TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
            txtItem.setText(resources_language.getString(R.string.invalid_QR));
            final Button btnScan = (Button)  view.findViewById(R.id.btnscan);

            // setCancelable(false) blocks the back key and outside taps, so the two buttons are
            // the normal exits. The cancel listener below runs only on a programmatic cancel.
            builder.setCancelable(false);
            builder.show();

            // Rounded background shared by both buttons. The eight radii are x and y pairs for the
            // four corners, all 10 pixels, filled with secondary_color.
            GradientDrawable draw_btn = new GradientDrawable();
            draw_btn.setShape(GradientDrawable.RECTANGLE);
            draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
            draw_btn.setColor(Color.parseColor(secondary_color));

            btnconfirm.setBackgroundDrawable(draw_btn);
            btnScan.setBackgroundDrawable(draw_btn);

            btnconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    builder.dismiss();

                    // The scanner is finished before the profile page starts, so backing out of
                    // the profile page does not return here.
                    finish();
                    Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                    startActivity(intent);
                }
            });

            btnScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    builder.dismiss();
                    // Re-enabling decoding lets the next code reach onQRCodeRead. Without it the
                    // camera keeps running but nothing is read.
                    qrCodeReaderView.setQRDecodingEnabled(true);
                }
            });

            // A cancel would also finish the scanner and open the profile page, the same as the
            // confirm button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    builder.dismiss();

                    finish();
                    Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                    startActivity(intent);
                }
            });

        }

    }

    /**
     * Background request for one scanned merchant code. onPreExecute shows a blocking progress
     * dialog on the UI thread. doInBackground fills status_scan, credit_reward, balance and
     * no_connection on a worker thread, and onPostExecute reads them back on the UI thread to pick
     * the result dialog. These fields are the only channel between the phases, since
     * doInBackground returns null.
     */
    public class Scan_Item extends AsyncTask<String,String,String> {

        /**
         * status_scan starts empty and stays empty when the reply has no "error" key or is not
         * JSON. onPostExecute treats that as an invalid code.
         */
        String scanned,status_scan = "";
        int credit_reward,balance;
        ProgressDialog pd;
        /**
         * Set only when an IOException ends the request. It takes precedence over status_scan in
         * onPostExecute.
         */
        boolean no_connection = false;

        public Scan_Item(String scanned){
            this.scanned = scanned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pd = new ProgressDialog(QR_Scanner_Activity.this);
            pd.setCancelable(false);
            pd.setTitle("Fetching balance reward");
            pd.setMessage("Fetching...Please wait");
            pd.show();


        }

        /**
         * Runs on a worker thread. It reads preferences and does network I/O but touches no views.
         */
        @Override
        protected String doInBackground(String... strings) {

            // The access key comes from LoginPreferences; when it is absent, the literal string
            // "null" is sent.
            SharedPreferences login_sharedPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String mkey = login_sharedPreferences.getString("aKey", "null");


            // The access key is kept out of the logged URL
            String log_url = "https://rewards.example/ios/merchant/qruser.php?"+scanned+"&ismerchant="+0;
            // scanned is appended straight after "?", so it must already be in name=value query
            // form. ismerchant is always 0.
            String url = log_url+"&akey="+mkey;

            System .out.print(log_url);


            // A MalformedURLException from a bad scanned string is also an IOException, so it is
            // reported as no connection.
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection)obj.openConnection();

                con.setRequestMethod("GET");

                // getResponseCode sends the request and waits for the status line. Codes of 400
                // and above are read from the error stream below.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + log_url);
                System.out.println("Response Code : " + responseCode);

                String inputLine;
                StringBuilder response = new StringBuilder();
                BufferedReader in = null;
                try {
                    // Error bodies are read too, so a 4xx or 5xx reply that carries JSON still
                    // sets status_scan. getErrorStream can return null when there is no body,
                    // which leaves response empty.
                    InputStream stream = responseCode < HttpURLConnection.HTTP_BAD_REQUEST
                            ? con.getInputStream() : con.getErrorStream();
                    if (stream != null) {
                        in = new BufferedReader(
                                new InputStreamReader(stream));
                        // Lines are joined without separators, which does not affect JSON parsing.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                    }
                } finally {
                    // Closing in finally releases the reader and the connection even if reading
                    // throws. The IOException still propagates to the outer catch.
                    if (in != null) {
                        in.close();
                    }
                    con.disconnect();
                }

                //print result
                System.out.println("Result " + response.toString());

                try {

                    // An empty or non-JSON body throws here; status_scan stays "" and the user
                    // sees the invalid-code dialog.
                    JSONObject data_json = new JSONObject(response.toString());
                    // The server's outcome code is under the "error" key, with "success" on the
                    // good path.
                    if (data_json.has("error")) {
                        status_scan = data_json.getString("error");
                    }

                    // getInt throws JSONException if a field is missing or not numeric, and fields
                    // read before the throw keep their values. For example,
                    // {"error":"success","credit_reward":5} leaves credit_reward at 5 and balance
                    // at 0, while status_scan is already "success".
                    if (status_scan.equals("success")){
                        credit_reward = data_json.getInt("credit_reward");
                        balance = data_json.getInt("balance");
                    }

                } catch (JSONException e) {
                    // A parse failure is only printed; whatever status_scan held at that point
                    // decides the dialog.
                    e.printStackTrace();
                }

            }catch (IOException io){
                // Any I/O failure, from connecting through reading the body, ends here and skips
                // JSON parsing.
                Log.e("error","cannot fetch data 1");
                no_connection = true;
            }



            return null;
        }

        /**
         * Runs on the UI thread, so dialogs and the reader view can be used here. Each known
         * status_scan value selects its own localized message, and every branch builds the same
         * dialog. The final else covers "" and any unlisted code with the invalid-code text.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A connection failure shows only the system alert, not the themed pop-up.
            if (no_connection == true){
                connection_alert();
            }else {
                if (status_scan.equals("success")) {

                    // The success message is built in code from credit_reward and balance, so
                    // unlike the other branches it does not follow the chosen language.
                    final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.popup_alert_qr, null);
                    builder.setView(view);
                    final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
                    final TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                    txtItem.setText("You have successfully rewarded token value of " + credit_reward + " to you. " +
                            "Your current balance is " + balance + ". An email/SMS is sent to you. \n*Every 1 token = RM1");
                    final Button btnScan = (Button) view.findViewById(R.id.btnscan);

                    builder.setCancelable(false);
                    builder.show();

                    GradientDrawable draw_btn = new GradientDrawable();
                    draw_btn.setShape(GradientDrawable.RECTANGLE);
                    draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    draw_btn.setColor(Color.parseColor(secondary_color));

                    btnconfirm.setBackgroundDrawable(draw_btn);
                    btnScan.setBackgroundDrawable(draw_btn);

                    btnconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                    // Scan again keeps the activity open and resumes decoding for the next code.
                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();
                            qrCodeReaderView.setQRDecodingEnabled(true);
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {


                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                }else if (status_scan.equals("invalid_spend")){

                    // "invalid_spend" reply: same dialog and buttons as above, with the
                    // invalid_spend message.
                    final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.popup_alert_qr, null);
                    builder.setView(view);
                    final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
                    TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                    txtItem.setText(resources_language.getString(R.string.invalid_spend));
                    final Button btnScan = (Button) view.findViewById(R.id.btnscan);

                    builder.setCancelable(false);
                    builder.show();

                    GradientDrawable draw_btn = new GradientDrawable();
                    draw_btn.setShape(GradientDrawable.RECTANGLE);
                    draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    draw_btn.setColor(Color.parseColor(secondary_color));

                    btnconfirm.setBackgroundDrawable(draw_btn);
                    btnScan.setBackgroundDrawable(draw_btn);

                    btnconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();
                            qrCodeReaderView.setQRDecodingEnabled(true);
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                } else if (status_scan.equals("invalid_bill")) {

                    // "invalid_bill" reply: same dialog, showing the invalid_bill string.
                    final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.popup_alert_qr, null);
                    builder.setView(view);
                    final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
                    TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                    txtItem.setText(resources_language.getString(R.string.invalid_bill));
                    final Button btnScan = (Button) view.findViewById(R.id.btnscan);

                    builder.setCancelable(false);
                    builder.show();

                    GradientDrawable draw_btn = new GradientDrawable();
                    draw_btn.setShape(GradientDrawable.RECTANGLE);
                    draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    draw_btn.setColor(Color.parseColor(secondary_color));

                    btnconfirm.setBackgroundDrawable(draw_btn);
                    btnScan.setBackgroundDrawable(draw_btn);

                    btnconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();
                            qrCodeReaderView.setQRDecodingEnabled(true);
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                } else if (status_scan.equals("invalid_mkey")) {

                    // "invalid_mkey" reply: same dialog, showing the invalid_mkey string.
                    final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.popup_alert_qr, null);
                    builder.setView(view);
                    final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
                    TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                    txtItem.setText(resources_language.getString(R.string.invalid_mkey));
                    final Button btnScan = (Button) view.findViewById(R.id.btnscan);

                    builder.setCancelable(false);
                    builder.show();

                    GradientDrawable draw_btn = new GradientDrawable();
                    draw_btn.setShape(GradientDrawable.RECTANGLE);
                    draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    draw_btn.setColor(Color.parseColor(secondary_color));

                    btnconfirm.setBackgroundDrawable(draw_btn);
                    btnScan.setBackgroundDrawable(draw_btn);

                    btnconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();
                            qrCodeReaderView.setQRDecodingEnabled(true);
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                } else if (status_scan.equals("already_scanned")) {

                    // "already_scanned" reply: same dialog, showing the already-scanned string.
                    final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.popup_alert_qr, null);
                    builder.setView(view);
                    final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
                    TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                    txtItem.setText(resources_language.getString(R.string.invalid_already_scanned));
                    final Button btnScan = (Button) view.findViewById(R.id.btnscan);

                    builder.setCancelable(false);
                    builder.show();

                    GradientDrawable draw_btn = new GradientDrawable();
                    draw_btn.setShape(GradientDrawable.RECTANGLE);
                    draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    draw_btn.setColor(Color.parseColor(secondary_color));

                    btnconfirm.setBackgroundDrawable(draw_btn);
                    btnScan.setBackgroundDrawable(draw_btn);

                    btnconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();
                            qrCodeReaderView.setQRDecodingEnabled(true);
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                } else if (status_scan.equals("receipt_expired")) {

                    // "receipt_expired" reply: same dialog, showing the expired string.
                    final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.popup_alert_qr, null);
                    builder.setView(view);
                    final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
                    TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                    txtItem.setText(resources_language.getString(R.string.invalid_expired));
                    final Button btnScan = (Button) view.findViewById(R.id.btnscan);

                    builder.setCancelable(false);
                    builder.show();

                    GradientDrawable draw_btn = new GradientDrawable();
                    draw_btn.setShape(GradientDrawable.RECTANGLE);
                    draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    draw_btn.setColor(Color.parseColor(secondary_color));

                    btnconfirm.setBackgroundDrawable(draw_btn);
                    btnScan.setBackgroundDrawable(draw_btn);

                    btnconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();
                            qrCodeReaderView.setQRDecodingEnabled(true);
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                } else if (status_scan.equals("limit_reach")) {

                    // "limit_reach" reply: same dialog, showing the limit string.
                    final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.popup_alert_qr, null);
                    builder.setView(view);
                    final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
                    TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                    txtItem.setText(resources_language.getString(R.string.invalid_limit));
                    final Button btnScan = (Button) view.findViewById(R.id.btnscan);

                    builder.setCancelable(false);
                    builder.show();
                    GradientDrawable draw_btn = new GradientDrawable();
                    draw_btn.setShape(GradientDrawable.RECTANGLE);
                    draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    draw_btn.setColor(Color.parseColor(secondary_color));

                    btnconfirm.setBackgroundDrawable(draw_btn);
                    btnScan.setBackgroundDrawable(draw_btn);

                    btnconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();
                            qrCodeReaderView.setQRDecodingEnabled(true);
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                } else {

                    // Fallback for "" and any code not listed above. It shows the same
                    // invalid-code text that onQRCodeRead uses for unrecognised scans.
                    final AlertDialog builder = new AlertDialog.Builder(QR_Scanner_Activity.this).create();
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.popup_alert_qr, null);
                    builder.setView(view);
                    final Button btnconfirm = (Button) view.findViewById(R.id.btnconfirm);
                    TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                    txtItem.setText(resources_language.getString(R.string.invalid_QR));
                    final Button btnScan = (Button) view.findViewById(R.id.btnscan);

                    builder.setCancelable(false);
                    builder.show();

                    GradientDrawable draw_btn = new GradientDrawable();
                    draw_btn.setShape(GradientDrawable.RECTANGLE);
                    draw_btn.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    draw_btn.setColor(Color.parseColor(secondary_color));

                    btnconfirm.setBackgroundDrawable(draw_btn);
                    btnScan.setBackgroundDrawable(draw_btn);

                    btnconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            builder.dismiss();
                            qrCodeReaderView.setQRDecodingEnabled(true);
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            builder.dismiss();

                            finish();
                            Intent intent = new Intent(QR_Scanner_Activity.this, UserProfile_Page_Acitivity.class);
                            startActivity(intent);
                        }
                    });

                }

            }

            // Reached on every path, including the connection alert, so the progress dialog always
            // closes. The result dialog is shown before this line.
            pd.dismiss();

        }
    }

    /**
     * Static helper that builds a transparent, non-cancelable spinner from the progressdialog
     * layout. ProgressDialog installs its own layout when first shown, so setContentView must come
     * after show() or it would be replaced. A BadTokenException, raised when mContext has no valid
     * window, is ignored, and the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The transparent window background removes the default dialog frame, so only the
        // progressdialog layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Inflating menu_main_travel supplies the menuRight item; returning true shows the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * Only menuRight is handled here: it toggles the right-hand drawer and consumes the event.
     * Other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuRight) {
            // Gravity.RIGHT selects the drawer on the right edge; whether it opens or closes
            // depends on its current state.
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else{
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Restarts the camera each time the screen returns. It also re-reads the language so a change
     * made on another screen applies to later pop-ups, starts the agent check for status "1", and
     * rebuilds the drawer lists.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Start camera on resume
        qrCodeReaderView.startCamera();

        //LANGUAGE
        SharedPreferences language_sharedPreferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_sharedPreferences.getString("language", "en");
        LocaleHelper.getLanguage(QR_Scanner_Activity.this).equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(QR_Scanner_Activity.this, language);
        resources_language = context_language.getResources();

        // onResume can run many times. Each call makes checkingAgentStatus create a new Handler
        // and post a new loop, which onPause must stop.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer is rebuilt on each resume from the status field read in onCreate.
        new DrawerItem().DrawerItem(this, rv_drawer,rv_additional_drawer,status,drawer);
    }

    /**
     * The camera and the periodic check stop together when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stop camera on pause
        qrCodeReaderView.stopCamera();
        if (status.equals("1")) {
            // Runnables posted to a Handler carry message code 0, so removeMessages(0) drops the
            // pending check. handlerCheckAgent is created only in checkingAgentStatus, which
            // re-reads the preference, so this call relies on both reads returning "1".
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Re-reads status into a local variable that hides the field; the Runnable captures that
     * local, so later preference changes do not affect a loop already running. The first check
     * runs 5000 ms after posting, and each run reposts itself for another 5000 ms. Checks
     * therefore continue every five seconds until onPause removes the pending one.
     */
    private void checkingAgentStatus () {
        String status = new Login_Page_Activity_Travel().getPreferences(this,"status");
        Log.d("status",status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")){
                        // The agent check runs only when a stored agent value exists and is
                        // neither empty nor the string "null".
                        String agent = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("agent", "");
                        if (!agent.equals("")) {
                            if (!agent.equals("null")) {
                                new AgentCheckingClass().checkingAgentStatus(QR_Scanner_Activity.this);
                            }
                        }
                    }
                    // Reposting at the end keeps the loop going even when the agent test skips the
                    // check.
                    handlerCheckAgent.postDelayed(this,5000);
                }
            }, 5000);

        }
    }


    /**
     * Plain system dialog whose single OK button only closes it; the scanner stays on screen
     * underneath.
     */
    public void connection_alert(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("No Internet Connection");
        dialog.setMessage("You need to have mobile data or Wifi to access this");
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        dialog.show();

    }

}
