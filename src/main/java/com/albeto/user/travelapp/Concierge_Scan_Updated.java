/*
 * Scans a QR code with the camera, decrypts it and splits it into hotel, company, optional room
 * and key, asks the guest for a check-in and check-out range, then validates the key with the
 * server and opens the complaint, amenity-request or shuttle screen named by the OPEN_PAGE extra.
 * onQRCodeRead feeds calendar_date_popup, whose Done button starts validationQRKeyRoom for room
 * codes or validationQRKey for all others. For the shuttle page those tasks chain into
 * HotelContactJSON and then checkShuttleProperty. Each AsyncTask reads the agent id from
 * LoginPreferences, does its network call off the main thread and reports back in onPostExecute,
 * which reads open_page and the activity's shared date strings. While the saved login status is
 * "1", onResume starts a five-second agent-status poll that onPause cancels.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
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
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the reader callback, so the decoder view delivers each decoded code to onQRCodeRead
 * once the listener is registered in onCreate.
 */
public class Concierge_Scan_Updated extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    DrawerLayout drawer;

    RecyclerView rv_drawer, rv_additional_drawer;

    /**
     * Theme colours read from the AppColorTheme preferences as hex strings for Color.parseColor;
     * nav_top_color drives the toolbar and status bar, toolbar_color the calendar popup's title
     * bar.
     */
    String primary_color,secondary_color,button_color,tertiary_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera permission
     * answer.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    Context context_language;
    Resources resources_language;

    /**
     * Login status string read once in onCreate; the value "1" makes onResume start the agent poll
     * and onPause stop it.
     */
    String status;
    /**
     * Replaced by a new Handler each time checkingAgentStatus runs, so onPause cancels the most
     * recently created poll.
     */
    Handler handlerCheckAgent;

    /**
     * Routing key from the OPEN_PAGE extra; after a successful validation "complaint", "request"
     * and "shuttle" each pick a different next screen.
     */
    String open_page="";
    Login_Page_Activity_Travel login_page_activity_travel;

    QRCodeReaderView qrCodeReaderView;

    int transparent_color;

    String language;

    //----- for date selection -----

    MaterialCalendarView calendarView;

    /**
     * Pieces of the last range picked on the calendar, taken from the day's Date text; the range
     * listener joins them into fromDateString and toDateString.
     */
    String date_from;
    String date_to;
    String month_from;
    String month_to;
    String year_from;
    String year_to;

    /**
     * Set to the current moment each time the calendar popup opens.
     */
    Date todayDate;
    Date fromDate;
    Date toDate;

    /**
     * Shared by the popup's defaults, the range listener and the Done handler; Done leaves them in
     * yyyy-MM-dd form, which the validation tasks send as date_from and date_to.
     */
    String fromDateString, toDateString;

    /**
     * Formatted parts (dd, yyyy, MMM and MM) of fromDate and toDate, recomputed when the popup
     * opens and again on Done.
     */
    String datefrom;
    String dateto;
    String monthfrom;
    String monthto;
    String yearfrom;
    String yearto;
    String monthnofrom;
    String monthnoto;

    //----- for date selection -----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras because getString is called on the bundle
        // directly; an absent OPEN_PAGE becomes an empty string.
        Bundle b = getIntent().getExtras();
        open_page = b.getString("OPEN_PAGE", "");

        SharedPreferences color_theme_sharedpreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);

        primary_color = color_theme_sharedpreferences.getString("primary", "null");
        secondary_color = color_theme_sharedpreferences.getString("secondary", "null");
        tertiary_color = color_theme_sharedpreferences.getString("tertiary", "null");
        button_color = color_theme_sharedpreferences.getString("button", "null");
        title_color = color_theme_sharedpreferences.getString("title", "null");
        dashboard_color = color_theme_sharedpreferences.getString("dashboard", "null");
        nav_top_color = color_theme_sharedpreferences.getString("nav_top", "null");
        logo_color = color_theme_sharedpreferences.getString("logo", "null");
        icon_color = color_theme_sharedpreferences.getString("icon", "null");
        toolbar_color = color_theme_sharedpreferences.getString("toolbar", "null");

        // Read with a default of 0 when the preference was never saved.
        transparent_color = color_theme_sharedpreferences.getInt("transparent", 0);

        //---- for language change ----
        SharedPreferences language_sharedpreferences = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);

        // English is the default; LocaleHelper.setLocale returns a context whose resources follow
        // the chosen language.
        language = language_sharedpreferences.getString("language","en");

        String lang = LocaleHelper.getLanguage(this);

        boolean checker = lang.equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        //---- for language change ----

        setContentView(R.layout.complaint_scan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar takes the nav_top colour and an empty title, so only the menu item shows.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Hides the toggle's drawer icon; the right-side drawer is opened from the menu item in
        // onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        // Window.setStatusBarColor exists from Lollipop on, and it only takes effect once the
        // window draws system bar backgrounds and is no longer translucent, hence the two flag
        // calls first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

// draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
            if (nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(this.getResources().getColor(R.color.black));
            }
            else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);

        // This instance serves only to call its getPreferences helper for the saved status.
        login_page_activity_travel = new Login_Page_Activity_Travel();

        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status", status);

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        // When the camera permission is denied the request is made and no listener is attached, so
        // nothing is scanned until the grant path in onRequestPermissionsResult relaunches the
        // screen.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_CAMERA_REQUEST_CODE);
        else {
            // Registering the listener here is what routes decoded codes to onQRCodeRead; the
            // autofocus interval below is two seconds.
            qrCodeReaderView.setOnQRCodeReadListener(Concierge_Scan_Updated.this);

// Use this function to set the autofocus interval
            qrCodeReaderView.setAutofocusInterval(2000L);
// Use this function to set front camera preview
            qrCodeReaderView.setFrontCamera();
// Use this function to set back camera preview
            qrCodeReaderView.setBackCamera();
        }

     }

    //Result from decoding the QRcode
    @Override
    public void onQRCodeRead(String qrCodeData, PointF[] points) {
        // The camera is stopped first so the same code in view does not keep producing callbacks
        // while the date popup and network tasks run.
        qrCodeReaderView.stopCamera();
        System.out.println(" QRRRRRRRRR "+qrCodeData);

        boolean is_data_encoded = false;

        // Only text shaped like Base64 is handed to AESCrypt; plain text or a link in the code
        // goes straight to the invalid branch at the end.
        is_data_encoded = checkForEncode(qrCodeData);

        if (is_data_encoded){
            String message = null;

            try {
                // AESCrypt.decrypt derives the key from the password string and returns the
                // plaintext of the Base64 ciphertext; on failure the code is rejected and the
                // method returns.
                message = AESCrypt.decrypt("QR_SECRET_KEY_PLACEHOLDER",qrCodeData) ;
            }catch (GeneralSecurityException e){
                System.out.println(qrCodeData+" errrorrr qr "+e);
                Toast.makeText(getApplicationContext(),"Invalid QR Code", Toast.LENGTH_SHORT).show();
                finish();
                message = "";
                return;
            }

            System.out.println(qrCodeData+" QRRRRRRfffffRRR "+message);

            String[] parts = new String[4];
            String qr_code_split =  message;

            // Splitting on colons gives the layout of the code: "H:C:K" yields three parts,
            // "H:C:R:K" or "H:C:K:luggage_storage" yields four; the preallocated array is simply
            // replaced.
            parts = qr_code_split.split(":");

            // Ids not present in the code stay empty; hotel-level codes therefore pass an empty
            // room_id to the validation task.
            String room_id = "";
            String qr_key = "";
            String company_id = "";
            String hotel_id = "";
            String property_scan_from = "";

            int count_parts = parts.length;

            if (count_parts>1){
                System.out.println(" aaaaaa ");

                // Three parts are hotel id, company id and key with no room, so the popup is told
                // "hotel" and Done will start validationQRKey.
                if (count_parts == 3){
                    System.out.println(" ddddd ");

                    property_scan_from = parts[0];

                    hotel_id = parts[0];
                    company_id = parts[1];
                    qr_key = parts[2];

                    calendar_date_popup("",company_id,hotel_id,qr_key,"hotel");
                }
                else if (count_parts == 4){

                    property_scan_from = parts[0];

                    // A fourth part equal to luggage_storage means hotel, company and key;
                    // scan_from here is parts[0], the hotel id, and it only matters in that it is
                    // not "room", so validationQRKey runs.
                    if (parts[3].equals("luggage_storage")){
                        hotel_id = parts[0];
                        company_id = parts[1];
                        qr_key = parts[2];

                        String final_qr_key = hotel_id+":"+company_id+":"+qr_key;

                        calendar_date_popup("",company_id,hotel_id,qr_key,property_scan_from);

                    }else {
                        // Any other fourth part means hotel, company, room and key, and scan_from
                        // "room" makes Done start validationQRKeyRoom with the room number.
                        hotel_id = parts[0];
                        company_id = parts[1];

                        room_id = parts[2];
                        qr_key = parts[3];

                        calendar_date_popup(room_id,company_id,hotel_id,qr_key,"room");
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(),"Invalid QR Code", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            else {
                // A single part, meaning no colon at all or an empty decrypted message, is
                // rejected and the screen closes.
                Toast.makeText(getApplicationContext(),"Invalid QR Code", Toast.LENGTH_SHORT).show();
                finish();
            }


        }
        else{
            // Text that failed the Base64 check is rejected without trying to decrypt it.
            Toast.makeText(getApplicationContext(),"Invalid QR Code", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    // Checks whether the scanned data looks like Base64
    public boolean checkForEncode(String qrCodeData)
    {
        boolean is_valid = false;

        // The pattern accepts whole groups of four Base64 characters, the last of which may end in
        // "=" or "=="; the anchors make find() test the entire string, so "QUJD" and "QUI=" pass
        // while "QUJ", the empty string and URL-safe characters such as "-" fail.
        String patt = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        Pattern pat = Pattern.compile(patt);
        Matcher matcher = pat.matcher(qrCodeData);
        if(matcher.find())
        {
            System.out.println("true");

            is_valid = true;
        }
        else
        {
            System.out.println("false");

            is_valid = false;
        }

        return is_valid;
    }

    private void QrDecoded(String result) {
        System.out.println("DHEJWHRFKEHK "+result);

        try {
            String message = AESCrypt.decrypt("QR_SECRET_KEY_PLACEHOLDER_2",result) ;
            System.out.println("DHEJWHRFKEHK "+message);
        }catch (GeneralSecurityException e){}

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant the activity relaunches itself and finishes this instance, so the fresh
        // onCreate sees the permission and registers the reader; on a denial only a toast appears
        // and the reader stays without a listener.
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Concierge_Scan_Updated.this, Concierge_Scan_Updated.class).putExtras(getIntent()));
                finish();
            } else {
                Toast.makeText(this, "Permission not received", Toast.LENGTH_LONG).show();
            }
        }
    }

    //----- Selecting date to insert -----

    private void calendar_date_popup(final String room_id,final String company_id,final String hotel_id,
                                     final String qr_key, final String scan_from){
        // Shows a bottom-anchored, non-cancelable DialogPlus holding a range calendar, so Done is
        // the only way out; Done checks the chosen range and starts the validation task that
        // scan_from selects. The parameters are final so the listeners below can capture them.
        final View view_forgotpassword = getLayoutInflater().inflate(R.layout.popup_calendar_scan, null);

        RelativeLayout title_layout = (RelativeLayout)view_forgotpassword.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView)view_forgotpassword.findViewById(R.id.txtBigTitle);
        TextView txtMessage = (TextView)view_forgotpassword.findViewById(R.id.txtMessage);
        RelativeLayout doneBtn_layout = (RelativeLayout)view_forgotpassword.findViewById(R.id.doneBtn_layout);
        Button doneBtn = (Button)view_forgotpassword.findViewById(R.id.doneBtn);
        calendarView = (MaterialCalendarView) view_forgotpassword.findViewById(R.id.calendarView);

        txtMessage.setText("Please select your Check-In date and Check-Out date");
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable background_title = new GradientDrawable();
        background_title.setShape(GradientDrawable.RECTANGLE);
        // All eight radii are zero, giving the title bar square corners.
        background_title.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        background_title.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(background_title);

        // setCancelable(false) keeps back presses and outside touches from dismissing the popup
        // without a date range.
        final DialogPlus calendar_date_dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(view_forgotpassword))
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .create();
        calendar_date_dialog.show();

        todayDate = Calendar.getInstance().getTime();

        // Weeks start on Sunday, and days before todayDate are blocked from selection.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();

        // Range mode makes the calendar report every day from the first tap to the second through
        // OnRangeSelectedListener.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);

        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));

        // All three calendars start at the current moment; calfrom and calto are reused by the
        // Done handler, while caltoday keeps the moment the popup opened as the reference for the
        // past-checkout test.
        final Calendar calfrom = Calendar.getInstance();
        final Calendar calto = Calendar.getInstance();
        final Calendar caltoday = Calendar.getInstance();

        todayDate = calfrom.getTime();
        caltoday.setTime(todayDate);

        // Locale.US fixes English month abbreviations for the MMM field whatever the device
        // language is; formatting and reparsing through this pattern drops the time of day,
        // leaving midnight.
        final DateFormat df = new SimpleDateFormat("yyyy-MMM-dd", Locale.US);

        try {
            fromDateString = df.format(calfrom.getTime());
            calfrom.setTime(df.parse(fromDateString));
            calfrom.add(Calendar.DATE, 0);
            fromDateString = df.format(calfrom.getTime());
            fromDate = df.parse(df.format(calfrom.getTime()));

            // The default range runs from today to the next day, one night, before anything is
            // tapped.
            calto.setTime(df.parse(fromDateString));
            calto.add(Calendar.DATE, 1);
            toDateString = df.format(calto.getTime());
            toDate = df.parse(df.format(calto.getTime()));

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.US);
            String dayfrom = simpleDateformat.format(fromDate);
            String dayto = simpleDateformat.format(toDate);

            SimpleDateFormat sdfdatefrom = new SimpleDateFormat("dd", Locale.US);
            datefrom = sdfdatefrom.format(fromDate);
            dateto = sdfdatefrom.format(toDate);

            SimpleDateFormat sdfyearfrom = new SimpleDateFormat("yyyy", Locale.US);
            yearfrom = sdfyearfrom.format(fromDate);
            yearto = sdfyearfrom.format(toDate);

            SimpleDateFormat sdfmonthfrom = new SimpleDateFormat("MMM", Locale.US);
            monthfrom = sdfmonthfrom.format(fromDate);
            monthto = sdfmonthfrom.format(toDate);

            SimpleDateFormat sdfmonthfornof = new SimpleDateFormat("MM", Locale.US);
            monthnofrom = sdfmonthfornof.format(fromDate);
            monthnoto = sdfmonthfornof.format(toDate);

            // The defaults are stored in the yyyy-MMM-dd form Done parses, the same form the range
            // listener writes.
            fromDateString = yearfrom+"-"+monthfrom+"-"+datefrom;
            toDateString = yearto+"-"+monthto+"-"+dateto;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The first entry of dates is taken as check-in and the last as check-out.
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                System.out.println("selected new date from  "+dates.get(0).getDate());
                System.out.println("selected new date   to  "+dates.get(dates.size()-1).getDate());

                // In Date.toString text, token 1 is the month abbreviation, token 2 the day of
                // month and token 5 the year; joined as year-month-day they match the yyyy-MMM-dd
                // pattern that Done parses.
                String[] new_date_from = dates.get(0).getDate().toString().split(" ");
                month_from = new_date_from[1];
                date_from = new_date_from[2];
                year_from = new_date_from[5];

                String[] new_date_to = dates.get(dates.size()-1).getDate().toString().split(" ");
                month_to = new_date_to[1];
                date_to = new_date_to[2];
                year_to = new_date_to[5];

                Calendar calfrom = Calendar.getInstance();
                Calendar calto = Calendar.getInstance();

                fromDateString = year_from+"-"+month_from+"-"+date_from;
                toDateString = year_to+"-"+month_to+"-"+date_to;

            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println(" sfkjshfkjshfkjsfhksfzzzzzzz "+fromDateString+" --- "+toDateString);

                try {
                    // Done reparses both strings with df, setting calfrom and calto to midnight of
                    // the chosen days.
                    calfrom.setTime(df.parse(fromDateString));
                    String tempfromdate = df.format(calfrom.getTime());
                    fromDate= df.parse(tempfromdate);

                    calto.setTime(df.parse(toDateString));
                    String temptodate = df.format(calto.getTime());
                    toDate = df.parse(temptodate);

                    // The difference runs from the popup's opening moment to midnight of
                    // check-out; with 86,400,000 ms per day, the int cast truncates toward zero,
                    // so check-out today with the popup opened at 10:00 gives minus 10 hours,
                    // which becomes 0 and is accepted, while check-out yesterday gives minus 34
                    // hours, which becomes -1 and is rejected.
                    long different = calto.getTimeInMillis() - caltoday.getTimeInMillis();

                    long secondsInMilli = 1000;
                    long minutesInMilli = secondsInMilli * 60;
                    long hoursInMilli = minutesInMilli * 60;
                    long daysInMilli = hoursInMilli * 24;

                    int elapsedDays = (int) (different / daysInMilli);

                    // A rejected range leaves the dialog open, since dismiss is never reached, so
                    // the guest can pick again.
                    if (elapsedDays>=0){
                        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.US);
                        String dayfrom = simpleDateformat.format(fromDate);
                        String dayto = simpleDateformat.format(toDate);

                        SimpleDateFormat sdfdatefrom = new SimpleDateFormat("dd", Locale.US);
                        datefrom = sdfdatefrom.format(fromDate);
                        dateto = sdfdatefrom.format(toDate);

                        SimpleDateFormat sdfyearfrom = new SimpleDateFormat("yyyy", Locale.US);
                        yearfrom = sdfyearfrom.format(fromDate);
                        yearto = sdfyearfrom.format(toDate);

                        SimpleDateFormat sdfmonthfrom = new SimpleDateFormat("MMM", Locale.US);
                        monthfrom = sdfmonthfrom.format(fromDate);
                        monthto = sdfmonthfrom.format(toDate);

                        SimpleDateFormat sdfmonthfornof = new SimpleDateFormat("MM", Locale.US);
                        monthnofrom = sdfmonthfornof.format(fromDate);
                        monthnoto = sdfmonthfornof.format(toDate);

                        // The strings are rewritten to yyyy-MM-dd, the format sent to the server.
                        fromDateString = yearfrom+"-"+monthnofrom+"-"+datefrom;
                        toDateString = yearto+"-"+monthnoto+"-"+dateto;

                        calendar_date_dialog.dismiss();

                        // Only "room" codes use the room-number check; hotel and luggage codes use
                        // validationQRKey.
                        if (scan_from.equals("room")) {
                            new validationQRKeyRoom(room_id, company_id, hotel_id, qr_key,fromDateString,toDateString).execute();
                        }
                        else {
                            new validationQRKey(room_id, company_id, hotel_id, qr_key,fromDateString,toDateString).execute();
                        }

                    }
                    else {
                        Toast.makeText(getApplicationContext(),"Your checkout date has passed.", Toast.LENGTH_LONG).show();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //----- Selecting date to insert -----

    private static String encodeParam(String value) {
        // Form-encodes a value as UTF-8, so "a b&c" becomes "a+b%26c"; a null value goes through
        // String.valueOf and is sent as the text "null". UTF-8 is always available, so the checked
        // exception is rethrown unchecked.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows the dialog first, ignoring the BadTokenException Android throws when the window token
     * is no longer valid, then makes it non-cancelable with a transparent window and the custom
     * progress layout set after show; callers call show again afterwards.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try{
            dialog.show();
        }catch (WindowManager.BadTokenException e){

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    //---- menu item on right side ----
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the right-side drawer from the menu item.
        int id = item.getItemId();

        // The right-side menu item toggles the drawer attached at the right edge, opening it when
        // closed and closing it when open.
        if (id == R.id.menuRight) {

            if (drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else {
                drawer.openDrawer(Gravity.RIGHT);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //---- menu item on right side ----

    public void connection_alert(){

        // Plain alert used by HotelContactJSON; the other tasks use
        // ConnectionError.connection_alert instead.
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

    @Override
    public void onResume(){
        // The language is read again on every resume, so a change made on another screen applies
        // when the user returns here.
        super.onResume();

        //---- for language change ----
        SharedPreferences language_sharedpreferences = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);

        language = language_sharedpreferences.getString("language","en");

        String lang = LocaleHelper.getLanguage(this);

        boolean checker = lang.equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        //---- for language change ----

        if (status.equals("1")){
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt on every resume using the current status and drawer layout.
        DrawerItem drawerItem = new DrawerItem();

        drawerItem.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);

    }

    @Override
    public void onPause(){
        super.onPause();

        // Pairs with onResume, which starts the poll under the same status test; removing pending
        // messages stops it while the screen is hidden.
        if (status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }

    }

    /**
     * Rereads the status preference, and when it is "1" creates a new handler whose runnable first
     * fires after 5000 ms and then reposts itself every 5000 ms until onPause removes it. A tick
     * whose agent id is empty or the literal "null" skips the check but still reposts.
     */
    private void checkingAgentStatus(){

        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        final String status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status", status);

        if (status.equals("1")){
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("1")) {

                        SharedPreferences agentSharePreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent_id = agentSharePreferences.getString("agent", "");

                        if (!agent_id.equals("") && !agent_id.equals("null")){

                            AgentCheckingClass agentChecking = new AgentCheckingClass();
                            agentChecking.checkingAgentStatus(Concierge_Scan_Updated.this);
                        }

                    }

                    // Reposting from inside run is what makes the check repeat.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }


    }

    /**
     * Validates a room code's key, room number and date range with the server and, on success,
     * opens the page named by open_page. Results travel from doInBackground to onPostExecute
     * through fields, not through the return value.
     */
    public class validationQRKeyRoom extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        /**
         * error_badurl collects exception text and stays empty when the request succeeded;
         * response_received holds the body.
         */
        String error_badurl = "", response_received = "";
        int product_count;
        String result_status;
        String success, error_message;
        String room_id, company_id, hotel_id, qr_key, datefrom, dateto;

        public validationQRKeyRoom(String room_id, String company_id, String hotel_id, String qr_key, String datefrom, String dateto) {
            this.room_id = room_id;
            this.company_id = company_id;
            this.hotel_id = hotel_id;
            this.qr_key = qr_key;
            this.datefrom = datefrom;
            this.dateto = dateto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Concierge_Scan_Updated.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The agent id comes from LoginPreferences and is sent empty when none is saved.
            SharedPreferences agentSharePreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String agent_id = agentSharePreferences.getString("agent", "");

            URL url = null;
            HttpURLConnection con = null;

            String new_additional_parameter = "checkKey";
            // The checkKey action carries the agent, hotel, key, room number and both dates as
            // query parameters, each passed through encodeParam.
            String complete_url = "https://my.travelhub.example/hotelbookingdev/hotel/?form=RequestApps&action="+new_additional_parameter
                    +"&agent="+encodeParam(agent_id)+"&hotel_id="+encodeParam(hotel_id)+"&qr_key="+encodeParam(qr_key)
                    +"&room_no="+encodeParam(room_id)+ "&date_from="+encodeParam(datefrom)+ "&date_to="+encodeParam(dateto);

            System.out.print(complete_url);

            try {
                url = new URL(complete_url);
                con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");
                // getResponseCode sends the request; for an HTTP error status getInputStream
                // throws IOException, so server errors also end in the catch block.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + complete_url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader input = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                // readLine drops line breaks, so the body is joined into one string.
                while ((inputLine = input.readLine()) != null) {
                    response.append(inputLine);
                }
                input.close();

                //print result
                System.out.println(response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = error_badurl + e;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            // The return value is unused; onPostExecute reads the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The progress dialog is dismissed before any branch so it never outlives the task.
            pd.dismiss();

            // An exception while online shows the exception text; being offline shows the
            // connection alert whatever happened; the body is parsed only when there was no
            // exception and the device is online.
            if (!(error_badurl.equals("")) && ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.badurl_alert(error_badurl, Concierge_Scan_Updated.this);
            }
            else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.connection_alert(Concierge_Scan_Updated.this);
            }
            else {
                // A body that is not JSON, for example an HTML error page, is shown through the
                // bad-URL alert.
                boolean is_json = jsonCheck.isJSONValid(response_received);

                if (is_json){
                    try {

                        JSONObject jsonObject = new JSONObject(response_received);
                        // Failure is signalled by the presence of error_message; otherwise
                        // result.status is read and error_message gets the sentinel "none", which
                        // the test below treats as success.
                        if (jsonObject.has("error_message")){
                            error_message = jsonObject.getString("error_message");
                        }
                        else {
                            JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                            result_status = jsonObject_result.getString("status");
                            error_message = "none";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (error_message.equals("none")){
                        if (open_page.equals("complaint")){

                            Intent i = new Intent(Concierge_Scan_Updated.this,Complaint_List.class);
                            i.putExtra("ROOM_ID",room_id);
                            i.putExtra("HOTEL_ID",hotel_id);
                            i.putExtra("QR_KEY",qr_key);
                            i.putExtra("COMPANY_ID",company_id);
                            // This path sends zero coordinates to the complaint list.
                            i.putExtra("LATITUDE", 0.0);
                            i.putExtra("LONGITUDE", 0.0);
                            // CLEAR_TOP clears any activities above an existing Complaint_List,
                            // and finish removes the scanner, so back does not return to the
                            // camera.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        else if (open_page.equals("request")){

                            Intent i = new Intent(Concierge_Scan_Updated.this, Amenities_List.class);
                            i.putExtra("ROOM_ID", room_id);
                            i.putExtra("HOTEL_ID", hotel_id);
                            i.putExtra("QR_KEY", qr_key);
                            i.putExtra("COMPANY_ID",company_id);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        else if (open_page.equals("shuttle")) {

                            // The shuttle page needs the hotel's name first, so HotelContactJSON
                            // runs and then hands on to checkShuttleProperty.
                            new HotelContactJSON(room_id,company_id,hotel_id).execute();
                        }

                    }
                    else {
                        // Any server message is reported as an expired key and the screen closes.
                        Toast.makeText(getApplicationContext(),"QR Code expired. Request new QR from hotel.",Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
                else {
                    ConnectionError.badurl_alert(response_received, Concierge_Scan_Updated.this);
                }
            }

        }
    }

    /**
     * Validates a hotel-level or luggage code's key and dates with the verifyKey action, which
     * takes no room number, then routes by open_page the same way as the room task.
     */
    public class validationQRKey extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        String error_badurl = "", response_received = "";
        int product_count;
        String result_status;
        String success, error_message;
        String room_id, company_id, hotel_id, qr_key, datefrom, dateto,scan_from;

        public validationQRKey(String room_id, String company_id, String hotel_id, String qr_key, String datefrom, String dateto) {
            this.room_id = room_id;
            this.company_id = company_id;
            this.hotel_id = hotel_id;
            this.qr_key = qr_key;
            this.datefrom = datefrom;
            this.dateto = dateto;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Concierge_Scan_Updated.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences agentSharePreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String agent_id = agentSharePreferences.getString("agent", "");

            URL url = null;
            HttpURLConnection con = null;

            // Unlike the room task, this uses the HotelApps form and leaves out room_no.
            String new_additional_parameter = "verifyKey";
            String complete_url = "https://my.travelhub.example/hotelbookingdev/hotel/?form=HotelApps&action="+new_additional_parameter
                    +"&agent="+encodeParam(agent_id)+"&hotel_id="+encodeParam(hotel_id)+"&qr_key="+encodeParam(qr_key)
                    + "&date_from="+encodeParam(datefrom)+ "&date_to="+encodeParam(dateto);

            System.out.print(complete_url);

            try {
                url = new URL(complete_url);
                con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + complete_url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader input = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = input.readLine()) != null) {
                    response.append(inputLine);
                }
                input.close();

                //print result
                System.out.println(response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = error_badurl + e;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            if (!(error_badurl.equals("")) && ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.badurl_alert(error_badurl, Concierge_Scan_Updated.this);
            }
            else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.connection_alert(Concierge_Scan_Updated.this);
            }
            else {
                boolean is_json = jsonCheck.isJSONValid(response_received);

                if (is_json){
                    try {

                        JSONObject jsonObject = new JSONObject(response_received);
                        if (jsonObject.has("error_message")){
                            error_message = jsonObject.getString("error_message");
                        }
                        else {
                            JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                            result_status = jsonObject_result.getString("status");
                            error_message = "none";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (error_message.equals("none")){
                        System.out.println(" >>>>>>>>>> "+open_page);

                        // Shuttle is tested first and follows the same HotelContactJSON chain as
                        // room codes.
                        if (open_page.equals("shuttle")) {

                            new HotelContactJSON(room_id,company_id,hotel_id).execute();
                        }
                        else if (open_page.equals("complaint")){

                            Intent i = new Intent(Concierge_Scan_Updated.this,Complaint_List.class);
                            i.putExtra("ROOM_ID",room_id);
                            i.putExtra("HOTEL_ID",hotel_id);
                            i.putExtra("QR_KEY",qr_key);
                            i.putExtra("COMPANY_ID",company_id);
                            i.putExtra("SCAN_FROM",scan_from);
                            i.putExtra("LATITUDE", 0.0);
                            i.putExtra("LONGITUDE", 0.0);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        else if (open_page.equals("request")){

                            // A hotel-level code cannot complete an amenity request, so the first
                            // amenities page opens with SCAN_FROM "room" and a toast asks for the
                            // room's code.
                            Intent i = new Intent(Concierge_Scan_Updated.this,Amenities_Scan_Firstpage.class);
                            i.putExtra("HOTEL_ID",hotel_id);
                            i.putExtra("QR_KEY",qr_key);
                            i.putExtra("COMPANY_ID",company_id);
                            i.putExtra("SCAN_FROM","room");
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();

                            Toast.makeText(getApplicationContext(),"Please scan room QR",Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"QR Code expired. Request new QR from hotel.",Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
                else {
                    ConnectionError.badurl_alert(response_received, Concierge_Scan_Updated.this);
                }
            }

        }
    }

    /**
     * Fetches the company's hotel list and picks the entry whose hotel_id matches the scanned one,
     * to obtain the hotel name for checkShuttleProperty. It shows no progress dialog of its own;
     * the calling task has already dismissed its dialog.
     */
    public class HotelContactJSON extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        String error;
        String room_id, company_id, hotel_id,hotel_name;

        boolean no_connection = false;
        String hoteljson = "";
        boolean have_hotel = false;
        int state_count;

        double latitude_hotel;
        double longitude_hotel;

        public HotelContactJSON(String room_id, String company_id, String hotel_id) {
            this.room_id = room_id;
            this.company_id = company_id;
            this.hotel_id = hotel_id;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String additionalparameters = "";
            // The POST body is a single form field, the company id.
            additionalparameters = additionalparameters + "&company_id=" + encodeParam(company_id) ;

            additionalparameters = additionalparameters.replace(" ","%20");

            // Content-Length is the UTF-8 byte count; after encodeParam the body is ASCII, so it
            // equals the byte count writeBytes sends, one low byte per character.
            int postDataLength = additionalparameters.getBytes( Charset.forName( "UTF-8" )).length;

            HttpsURLConnection con = null;
            try {
                URL url = null;
                url = new URL("https://my.travelhub.example/hotelbookingdev/hotel/?form=HotelApps&action=hotellist");

                String urlParameters = additionalparameters;
                // The cast to HttpsURLConnection holds because the URL uses the https scheme.
                con = (HttpsURLConnection) url.openConnection();

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset","utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                // setDoOutput must come before getOutputStream so the connection accepts a request
                // body.
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + "https://my.travelhub.example/hotelbookingdev/hotel/?form=HotelApps&action=hotellist");
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                hoteljson = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                // Any IOException, including an HTTP error status, is treated as no connection.
                no_connection = true;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            // An "error" key stores the message; otherwise hotel_list is scanned.
            if (!hoteljson.equals("")){
                System.out.println(" hoteljson "+hoteljson);

                try {
                    JSONObject jsonObject = new JSONObject(hoteljson);

                    if (jsonObject.has("error")){
                        error = jsonObject.getString("error");
                    }
                    else {

                        error = "none";

                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("hotel_list");

                        state_count = jsonArray1.length();

                        for (int i = 0; i < jsonArray1.length(); i++){
                            JSONObject jsonObject2nd = jsonArray1.getJSONObject(i);

                            String hotel_id_json = jsonObject2nd.getString("hotel_id");

                            // Ids are compared as strings; if several entries match, the last one
                            // wins. getString throws JSONException when a listed field is missing,
                            // which ends the scan in the catch below.
                            if (hotel_id_json.equals(hotel_id))
                            {
                                have_hotel = true;

                                hotel_name = jsonObject2nd.getString("name");
                                String telno1 = jsonObject2nd.getString("tel_no_1");
                                String telno2 = jsonObject2nd.getString("tel_no_2");
                                String telwhatsapp = jsonObject2nd.getString("whatsapp_tel_no");
                                String fbusername = jsonObject2nd.getString("facebook_username");
                                String email = jsonObject2nd.getString("email");

                                latitude_hotel = jsonObject2nd.getDouble("latitude");
                                longitude_hotel = jsonObject2nd.getDouble("longitude");

                            }

                        }
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A failed request shows the plain alert; a hotel missing from the list closes the
            // screen; otherwise checkShuttleProperty runs with hotel_name as found in the list.
            if (no_connection){
                connection_alert();
            }
            else if (!have_hotel){
                Toast.makeText(getApplicationContext(),"Invalid QR Code", Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                checkShuttleProperty checkShuttleProperty = new checkShuttleProperty(company_id,hotel_id,hotel_name);
                checkShuttleProperty.execute();
            }

        }
    }

    /**
     * Asks the shuttle service whether the scanned hotel is registered as a property; on success
     * it opens Shuttle_Main with the property and company ids returned by that service, not the
     * scanned ones.
     */
    public class checkShuttleProperty extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        String error_badurl = "", response_received = "";
        int product_count;
        String result_status;
        String success, error_message;
        String room_id, company_id, hotel_id,hotel_name;
        String property_id="", property_company_id = "";

        public checkShuttleProperty(String company_id, String hotel_id, String hotel_name) {
            this.company_id = company_id;
            this.hotel_id = hotel_id;
            this.hotel_name = hotel_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Concierge_Scan_Updated.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences agentSharePreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String agent_id = agentSharePreferences.getString("agent", "");

            URL url = null;
            HttpURLConnection con = null;

            String new_additional_parameter = "travelhub";
            // The scanned hotel id is sent as property_id, and the platform parameter is fixed.
            String complete_url = "https://my.travelhub.example/shuttle/api/?form=Property&formType=check&company_id="+encodeParam(company_id)
                    +"&property_id="+encodeParam(hotel_id)+  "&platform="+new_additional_parameter;

            System.out.print(complete_url);

            try {
                url = new URL(complete_url);
                con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + complete_url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader input = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = input.readLine()) != null) {
                    response.append(inputLine);
                }
                input.close();

                //print result
                System.out.println(response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = error_badurl + e;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            if (!(error_badurl.equals("")) && ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.badurl_alert(error_badurl, Concierge_Scan_Updated.this);
            }
            else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.connection_alert(Concierge_Scan_Updated.this);
            }
            else {
                boolean is_json = jsonCheck.isJSONValid(response_received);

                if (is_json){
                    try {

                        JSONObject jsonObject = new JSONObject(response_received);
                        // Only the exact text "Success" counts as a match; the result object then
                        // supplies the ids forwarded below.
                        error_message = jsonObject.getString("message");

                        if (error_message.equals("Success")){
                            JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                            property_id = jsonObject_result.getString("property_id");
                            property_company_id = jsonObject_result.getString("company_id");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if ("Success".equals(error_message)){

                        // Shuttle_Main opens without CLEAR_TOP, and the scanner finishes so back
                        // skips it.
                        Intent i = new Intent(Concierge_Scan_Updated.this,Shuttle_Main.class);
                        i.putExtra("COMPANY_ID",property_company_id);
                        i.putExtra("HOTEL_ID",property_id);
                        i.putExtra("HOTEL_NAME",hotel_name);
                        startActivity(i);
                        finish();

                    }
                    else {
                        // Any other message is shown as an expired key and the screen closes.
                        Toast.makeText(getApplicationContext(),"QR Code expired. Request new QR from hotel.",Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
                else {
                    ConnectionError.badurl_alert(response_received, Concierge_Scan_Updated.this);
                }
            }

        }
    }

}
