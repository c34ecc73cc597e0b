/*
 * Reads a QR code with the camera, decrypts its text with AESCrypt and splits it on colons into
 * hotel, company, optional room and key values, then checks that key against the server. Control
 * passes through a chain of AsyncTasks: validationQRKey or validationQRKeyRoom verifies the key,
 * HotelContactJSON looks up the hotel name, and calendar_date_popup asks for the stay dates. The
 * popup stores those dates in the "DateCheckIn" preferences and opens the screen chosen by the
 * OPEN_PAGE extra, or starts checkShuttleProperty first for the shuttle page. The scanned ids
 * travel as constructor arguments from task to task, while open_page and the date fields are
 * activity state shared by the tasks and dialog listeners. While the login status is "1", onResume
 * starts an agent check every five seconds and onPause stops it.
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

public class Concierge_Scan extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Created only by checkingAgentStatus, and only when the login status is "1"; onPause touches
     * it under the same condition, so the two checks must stay in step.
     */
    Handler handlerCheckAgent;
    /**
     * Login status read once in onCreate; "1" turns on the periodic agent check and is also handed
     * to the drawer builder on every resume.
     */
    String status;
    /**
     * Destination selector taken from the OPEN_PAGE extra; the code acts on "complaint", "request"
     * and "shuttle", and any other value leads to no navigation after a successful scan.
     */
    String open_page="";
    QRCodeReaderView qrCodeReaderView;
    MaterialCalendarView calendarView;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the camera answer.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * The *_from and *_to parts are filled by the calendar range listener and joined as
     * "dd/MMM/yyyy" into fromDateString and toDateString, which the Done button parses back with
     * the same pattern.
     */
    String year_from, month_from, date_from, year_to, month_to, date_to, fromDateString, toDateString;
    /**
     * Day, month name, month number and year pieces of the chosen stay, recomputed from fromDate
     * and toDate each time Done accepts a range.
     */
    String datefrom, dateto, yearfrom, monthfrom, yearto, monthto, monthnofrom, monthnoto;
    /**
     * fromDate and toDate hold midnight values, because they are produced by formatting and then
     * parsing with a pattern that has no time fields.
     */
    Date fromDate, toDate, todayDate;
    /**
     * Theme colours as strings for Color.parseColor, which needs a form such as "#rrggbb"; the
     * fallback "null" is not a colour, so the "AppColorTheme" preferences must be filled before
     * this screen opens.
     */
    String primary_color, secondary_color, tertiary_color,
            dashboard_color, title_color, logo_color, button_color, icon_color, toolbar_color, nav_top_color;
    int transparent_color;
    /**
     * Language code from the "LanguageChoices" preferences, defaulting to "en", and read again on
     * every resume.
     */
    String language, booking_engine_url_new;
    /**
     * Context and resources localised by LocaleHelper for the chosen language.
     */
    Context context_language;
    Resources resources_language;
    /**
     * Instance used only for its getPreferences helper, to read the login status.
     */
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * The two drawer lists are filled by DrawerItem in onResume, not in onCreate.
     */
    RecyclerView rv_drawer, rv_additional_drawer;
    DrawerLayout drawer;
    /**
     * Drawer rows; nothing in this class adds to the list.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reading the extras right away means the launching intent must carry an extras bundle;
        // OPEN_PAGE falls back to an empty string when that key is missing.
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        open_page = mIntent.getExtras().getString("OPEN_PAGE", "");
        // Every theme colour is read up front, because the toolbar, the status bar and later the
        // calendar header need them.
        SharedPreferences SP = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = SP.getString("primary", "null");
        secondary_color = SP.getString("secondary", "null");
        tertiary_color = SP.getString("tertiary", "null");
        button_color = SP.getString("button", "null");
        title_color = SP.getString("title", "null");
        dashboard_color = SP.getString("dashboard", "null");
        nav_top_color = SP.getString("nav_top", "null");
        logo_color = SP.getString("logo", "null");
        icon_color = SP.getString("icon", "null");
        toolbar_color = SP.getString("toolbar", "null");
        // The transparent value is stored as an int, unlike the string colours, and defaults to 0.
        transparent_color = SP.getInt("transparent", 0);

        /** to get chosen language */
        SharedPreferences language_preferences = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // The language is fetched before setContentView so that the localised context exists when
        // the layout is built.
        language = language_preferences.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // setLocale returns a context set to the chosen language; its resources are kept for
        // localised lookups.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        /** to set the language */
        setContentView(R.layout.complaint_scan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Parsing throws if nav_top does not hold a valid colour string, so this preference is
        // required.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is synced and then has its indicator turned off, so the toolbar shows no
        // hamburger icon; the drawer is opened from the right-hand menu item instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        //status bar color change
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white toolbar would give a white status bar, so that one case gets black; every
            // other colour is copied to the status bar as it is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        // Both drawer lists are only looked up here; onResume fills them on every return to the
        // screen.
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // status is read before the camera setup because onResume and onPause compare it with "1".
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        // Without camera permission the reader is left unconfigured and a request is sent;
        // onRequestPermissionsResult handles the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        } else {
            // The activity is the read listener, so every decoded code enters onQRCodeRead.
            qrCodeReaderView.setOnQRCodeReadListener(this);
            // Use this function to change the autofocus interval
            qrCodeReaderView.setAutofocusInterval(2000L);
            // Use this function to set front camera preview
            qrCodeReaderView.setFrontCamera();
            // Use this function to set back camera preview
            qrCodeReaderView.setBackCamera();
        }
    }

    /**
     * Runs for each decoded code and picks a validation task by the number of colon-separated
     * fields in the decrypted text. Text that fails the Base64 check or the decryption, or that
     * decrypts to other than three or four fields, shows "Invalid QR Code" and closes the activity.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The camera is stopped first so that one code starts only one validation chain and later
        // frames do not fire this callback again.
        qrCodeReaderView.stopCamera();
        System.out.println(" QRRRRRRRRR " + text);
        // The Base64 shape is checked before decrypting, so plain-text codes are rejected without
        // calling AESCrypt.
        if (checkForEncode(text)) {
            String decryptedMessage = "";
            try {
                // Decrypts with a fixed password constant; if decryption throws, the code is
                // rejected and the method returns.
                decryptedMessage = AESCrypt.decrypt("<QR_PASSWORD>", text);
            } catch (GeneralSecurityException e) {
                System.out.println(text + " errrorrr qr " + e);
                Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            System.out.println(text + " QRRRRRRfffffRRR " + decryptedMessage);
            // For example "12:3:abc" gives three fields, meaning hotel 12, company 3 and key abc
            // with no room, while "12:3:7:abc" gives four fields with room 7.
            String[] parts = decryptedMessage.split(":");
            if (parts.length > 1) {
                System.out.println(" aaaaaa ");
                String separator = parts[0];
                // Three fields are a hotel-level code, validated with scan_from "hotel" and the
                // whole decrypted text as scan_string.
                if (parts.length == 3) {
                    System.out.println(" ddddd ");
                    //no room id
                    String hotel_id = parts[0];
                    String company_id = parts[1];
                    String qr_key = parts[2];
                    new validationQRKey("", company_id, hotel_id, qr_key,
                            "hotel", decryptedMessage, "").execute();
                } else if (parts.length == 4) {
                    // The luggage form is hotel:company:key:luggage_storage, so the key sits at
                    // index 2 here and not at index 3.
                    if (parts[3].equals("luggage_storage")) {
                        String hotel_id = parts[0];
                        String company_id = parts[1];
                        String qr_key = parts[2];
                        // For "12:3:abc:luggage_storage" this rebuilds "12:3:abc" as scan_string
                        // and keeps the full four-field text as the luggage string.
                        String scan_string = hotel_id + ":" + company_id + ":" + qr_key;
                        new validationQRKey("", company_id, hotel_id, qr_key,
                                "luggage_storage", scan_string, decryptedMessage).execute();
                    } else {
                        // Room form: hotel:company:room:key, checked by validationQRKeyRoom, which
                        // sends the room number as well.
                        String hotel_id = parts[0];
                        String company_id = parts[1];
                        String room_id = parts[2];
                        String qr_key = parts[3];
                        new validationQRKeyRoom(room_id, company_id, hotel_id, qr_key,
                                "room", decryptedMessage).execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // A single field, such as an empty decrypted text, is rejected here.
                Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Text that is not Base64-shaped never reaches decryption.
            Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Returns true only when the whole string has Base64 shape: groups of four characters from
     * A-Z, a-z, 0-9, + and /, with the last group allowed to end in "=" or "==". For example
     * "QUJD" and "QUI=" pass, while "QUJ" (three characters, no padding) and "" fail, because the
     * pattern needs at least one final group.
     */
    public boolean checkForEncode(String s) {
        boolean is_base64 = false;
        // Both ends are anchored, so find() here behaves like a full match; a valid tail after
        // invalid text does not pass.
        Pattern p = Pattern.compile("^([A-Za-z0-9+/]{4})*"
                + "([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
        Matcher m = p.matcher(s);
        if (m.find()) {
            System.out.println("true");
            is_base64 = true;
        } else {
            System.out.println("false");
            is_base64 = false;
        }
        return is_base64;

    }

    private void QrDecoded(String text) {
        String decryptedMessage = "";
        System.out.println("DHEJWHRFKEHK " + text);
        try {
            decryptedMessage = AESCrypt.decrypt("<QR_PASSWORD_2>", text);
            System.out.println("DHEJWHRFKEHK " + decryptedMessage);
        } catch (GeneralSecurityException e) {
            //handle error - could be due to incorrect password or tampered encryptedMsg
        }
    }

    /**
     * Handles the camera permission answer from onCreate. On a grant the activity relaunches
     * itself and finishes the current one, so the camera setup in onCreate is reached in a fresh
     * instance; on a denial only a toast is shown and the reader stays without a listener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The restart intent carries this screen's extras (OPEN_PAGE) on to the new instance.
                    Intent restart = new Intent(this, Concierge_Scan.class).putExtras(getIntent());
                    startActivity(restart);
                    finish();

                } else {
                    // An empty results array from a cancelled request also ends up here.
                    Toast.makeText(this, "Permission not received", Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }

    /**
     * Shows a bottom sheet with a range calendar for check-in and check-out, preset to today and
     * tomorrow. Done turns the range into strings, rejects a checkout before today, stores the
     * dates with the agent key, scan strings and hotel name in the "DateCheckIn" preferences, and
     * opens the next screen chosen by scan_from and open_page. The arguments come straight from
     * HotelContactJSON.
     */
    private void calendar_date_popup(String room_id, String company_id, String hotel_id,
                                     String qr_key, String scan_from, String scan_string,
                                     String scan_string_luggage, String hotel_name) {
        View mView = getLayoutInflater().inflate(R.layout.popup_calendar_scan, null);


        RelativeLayout title_layout = (RelativeLayout) mView.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) mView.findViewById(R.id.txtBigTitle);
        TextView txtMessage = (TextView) mView.findViewById(R.id.txtMessage);

        RelativeLayout doneBtn_layout = (RelativeLayout) mView.findViewById(R.id.doneBtn_layout);
        Button doneBtn = (Button) mView.findViewById(R.id.doneBtn);
        calendarView = (MaterialCalendarView) mView.findViewById(R.id.calendarView);


        // Fixed English prompt text, not taken from the localised resources.
        txtMessage.setText("Please select your Check-In date and Check-Out date");
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable rd = new GradientDrawable();
        rd.setShape(GradientDrawable.RECTANGLE);
        // All eight corner radii are 0, so the header background is a plain rectangle in the
        // toolbar colour.
        float rad = 0;
        rd.setCornerRadii(new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
        rd.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(rd);

        // The sheet cannot be cancelled, so the Done button, with a valid range, is the only way
        // it closes.
        final DialogPlus calendar_date_dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(mView))
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .create();
        calendar_date_dialog.show();

        // The minimum date is the current day at the moment the popup opens.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(new Date())
                .commit();

        // Range mode makes the listener receive every day from start to end, and the code uses
        // only the first and last.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));
        // calfrom and calto are final because the Done listener reuses them; caltoday keeps the
        // moment the popup opened and serves as "today" for the checkout check.
        final Calendar calfrom = Calendar.getInstance();
        final Calendar calto = Calendar.getInstance();
        Calendar caltoday = Calendar.getInstance();
        todayDate = calfrom.getTime();
        caltoday.setTime(todayDate);

        // Create a date formatter for checked in date and checked out date
        final DateFormat df = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);

        // Sets the default stay of today to tomorrow, so the date pieces are filled even if Done
        // is pressed without a selection.
        try {
            // Set from date string to the current date.
            fromDateString = df.format(calfrom.getTime());

            // Set from date to the current date.
            calfrom.setTime(df.parse(fromDateString));

            // Adding 0 days leaves the date unchanged; the next line's format-and-parse drops the
            // time so fromDate is midnight.
            calfrom.add(Calendar.DATE, 0);
            // Formatting and then parsing with "dd/MMM/yyyy" throws away hours and minutes, which
            // is why fromDate ends up at midnight.
            fromDate = df.parse(df.format(calfrom.getTime()));

            // Set to date to the current date.
            calto.setTime(df.parse(fromDateString));
            // Add one day
            calto.add(Calendar.DATE, 1);
            // toDate is the following midnight; add() rolls month and year over, so the last day
            // of a month moves to the 1st of the next one.
            toDate = df.parse(df.format(calto.getTime()));

            // Set the to date string to the new date
            toDateString = df.format(calto.getTime());


            // The weekday names are computed but not used afterwards in this block.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.US); // the day of the week abbreviated
            String currentday_sta = simpleDateformat.format(fromDate);
            String currentday_end = simpleDateformat.format(toDate);
            SimpleDateFormat dayformat = new SimpleDateFormat("dd", Locale.US);
            datefrom = dayformat.format(fromDate);
            dateto = dayformat.format(toDate);
            SimpleDateFormat yearformat = new SimpleDateFormat("yyyy", Locale.US);
            yearfrom = yearformat.format(fromDate);
            yearto = yearformat.format(toDate);
            SimpleDateFormat monthformat = new SimpleDateFormat("MMM", Locale.US);
            monthfrom = monthformat.format(fromDate);
            monthto = monthformat.format(toDate);
            SimpleDateFormat monthnoformat = new SimpleDateFormat("MM", Locale.US);
            monthnofrom = monthnoformat.format(fromDate);
            monthnoto = monthnoformat.format(toDate);
            // The range fields are seeded with the default pieces, which the range listener later
            // overwrites, and the strings are rebuilt in the same "dd/MMM/yyyy" order that df parses.
            date_from = datefrom; month_from = monthfrom; year_from = yearfrom;
            date_to = dateto; month_to = monthto; year_to = yearto;
            fromDateString = date_from + '/' + month_from + '/' + year_from;
            toDateString = date_to + '/' + month_to + '/' + year_to;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Converts the chosen range into the strings that Done parses. Date.toString always has
        // the layout "EEE MMM dd HH:mm:ss zzz yyyy" with English names, so splitting on spaces
        // puts the month at index 1, the day at index 2 and the year at index 5.
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                // dates runs in calendar order, so index 0 is check-in and the last element is
                // check-out; if only one day is picked, both are that day.
                System.out.println("selected new date from  " + dates.get(0).getDate());
                System.out.println("selected new date   to  " + dates.get(dates.size() - 1).getDate());
                // A string such as "Tue Mar 05 00:00:00 GMT ..." splits into six tokens, and the
                // code keeps tokens 2, 1 and 5 to form "05/Mar/...".
                String data_from = String.valueOf(dates.get(0).getDate());
                String[] parts = data_from.split(" ");
                String yy = parts[5];
                String dd = parts[2];
                String mm = parts[1];
                month_from = mm;
                date_from = dd;
                year_from = yy;
                // The same split is applied to the last day of the range to get the check-out
                // pieces.
                String data_to = String.valueOf(dates.get(dates.size() - 1).getDate());
                String[] parts_to = data_to.split(" ");
                String yy_to = parts_to[5];
                String dd_to = parts_to[2];
                String mm_to = parts_to[1];
                month_to = mm_to;
                date_to = dd_to;
                year_to = yy_to;
                Calendar calfrom = Calendar.getInstance();
                Calendar calto = Calendar.getInstance();
                // These strings are only stored here; nothing is validated until Done is pressed.
                fromDateString = date_from + '/' + month_from + '/' + year_from;
                toDateString = date_to + '/' + month_to + '/' + year_to;
            }
        });

        // Parses the chosen strings, checks the checkout against the moment the popup opened,
        // recomputes the date pieces, closes the sheet, and then saves and navigates. If parsing
        // fails, the sheet stays open and only a stack trace is printed.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each string is parsed, formatted and parsed again, so fromDate and toDate are
                // midnight values on the same pattern.
                System.out.println(" sfkjshfkjshfkjsfhksfzzzzzzz " + fromDateString + " --- " + toDateString);
                // Calculates the date difference between selected date and current date.
                try {
                    // Set date string to from from-date-string and set in calendar
                    calfrom.setTime(df.parse(fromDateString));
                    // Format the date string to the dd/MMM/yyyy
                    String fromMysql = df.format(calfrom.getTime());
                    // Set the date format to the 'from' variable
                    fromDate = df.parse(fromMysql);

                    // Set date string to to from to-date-string and set in calendar
                    calto.setTime(df.parse(toDateString));
                    // Format the date string to the dd/MMM/yyyy
                    String toMysql = df.format(calto.getTime());
                    // Set the date format to the 'to' variable
                    toDate = df.parse(toMysql);

                    Calendar today = caltoday;
                    // The day count divides the gap in milliseconds by 86400000 and cuts toward
                    // zero. caltoday includes the time of day while calto is midnight, so a
                    // checkout of today at 14:00 gives -50400000 ms, which truncates to 0 and
                    // passes. A checkout of yesterday gives about -1.58 days, which becomes -1 and
                    // is rejected.
                    Calendar departureDate = calto;

                    // Get the difference between the two dates
                    int days = (int) ((departureDate.getTimeInMillis() - today.getTimeInMillis()) / 86400000);

                    // Shows an error message if the checkout date is before today.
                    if (days >= 0) {

                        // These pieces are recomputed from the accepted range, overwriting the
                        // defaults set when the popup opened.
                        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.US); // the day of the week abbreviated
                        String currentday_sta = simpleDateformat.format(fromDate);
                        String currentday_end = simpleDateformat.format(toDate);


                        SimpleDateFormat dayformat = new SimpleDateFormat("dd", Locale.US);
                        datefrom = dayformat.format(fromDate);
                        dateto = dayformat.format(toDate);


                        SimpleDateFormat yearformat = new SimpleDateFormat("yyyy", Locale.US);
                        yearfrom = yearformat.format(fromDate);
                        yearto = yearformat.format(toDate);


                        SimpleDateFormat monthformat = new SimpleDateFormat("MMM", Locale.US);
                        monthfrom = monthformat.format(fromDate);
                        monthto = monthformat.format(toDate);


                        SimpleDateFormat monthnoformat = new SimpleDateFormat("MM", Locale.US);
                        monthnofrom = monthnoformat.format(fromDate);
                        monthnoto = monthnoformat.format(toDate);

                        // The sheet is dismissed only after the range is accepted; a rejected
                        // checkout leaves it open for another choice.
                        calendar_date_dialog.dismiss();

                        // The room flow and the other flows write nearly the same preferences;
                        // only the non-room branch also stores the luggage scan string.
                        if (scan_from.equals("room")) {
                            SharedPreferences prefs_scan = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                            // The agent value comes from the "aKey" entry and may be null if it
                            // was never saved; it is copied into "aKey_scan".
                            String agent = prefs_scan.getString("aKey", null);
                            // Dates, agent, scan text and hotel name go to the "DateCheckIn"
                            // preferences, which the next screens read; apply() writes in the
                            // background.
                            SharedPreferences.Editor chalet_editor = getSharedPreferences("DateCheckIn", Context.MODE_PRIVATE).edit();
                            chalet_editor.putString("CheckInDate", fromDateString);
                            chalet_editor.putString("CheckOutDate", toDateString);
                            chalet_editor.putString("aKey_scan", agent);
                            chalet_editor.putString("scan_string", scan_string);
                            chalet_editor.putString("hotel_name", hotel_name);
                            chalet_editor.apply();

                            // A room scan goes straight to the complaint or amenity screen with
                            // the room id attached.
                            if (open_page.equals("complaint")) {
                                Intent mIntent = new Intent(Concierge_Scan.this, Complaint_List.class);
                                mIntent.putExtra("ROOM_ID", room_id);
                                mIntent.putExtra("HOTEL_ID", hotel_id);
                                mIntent.putExtra("QR_KEY", qr_key);
                                mIntent.putExtra("COMPANY_ID", company_id);
                                mIntent.putExtra("SCAN_FROM", scan_from);
                                // The coordinates are passed as 0.0 here, even though
                                // HotelContactJSON read the hotel's latitude and longitude.
                                mIntent.putExtra("LATITUDE", 0.0);
                                mIntent.putExtra("LONGITUDE", 0.0);
                                // CLEAR_TOP reuses an existing instance of the target further down
                                // the stack and drops the activities above it.
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                                finish();
                            } else if (open_page.equals("request")) {
                                Intent mIntent = new Intent(Concierge_Scan.this, Amenities_List.class);
                                mIntent.putExtra("ROOM_ID", room_id);
                                mIntent.putExtra("HOTEL_ID", hotel_id);
                                mIntent.putExtra("QR_KEY", qr_key);
                                mIntent.putExtra("COMPANY_ID", company_id);
                                mIntent.putExtra("SCAN_FROM", "room");
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                                finish();
                            } else if (open_page.equals("shuttle")) {
                                // The shuttle page needs a server check first;
                                // checkShuttleProperty opens the shuttle screen if it succeeds.
                                new checkShuttleProperty(company_id, hotel_id, hotel_name).execute();
                            }
                        } else {
                            // Hotel and luggage scans land here, as every scan_from value other
                            // than "room" does.
                            SharedPreferences prefs_scan = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                            String agent = prefs_scan.getString("aKey", null);
                            SharedPreferences.Editor chalet_editor = getSharedPreferences("DateCheckIn", Context.MODE_PRIVATE).edit();
                            chalet_editor.putString("CheckInDate", fromDateString);
                            chalet_editor.putString("CheckOutDate", toDateString);
                            chalet_editor.putString("aKey_scan", agent);
                            chalet_editor.putString("scan_string", scan_string);
                            // Only this branch stores the full four-field luggage text, which is
                            // an empty string for plain hotel scans.
                            chalet_editor.putString("luggage_scan_string", scan_string_luggage);
                            chalet_editor.putString("hotel_name", hotel_name);
                            chalet_editor.apply();

                            // This complaint path does not call finish(), so the scanner stays on
                            // the back stack behind the complaint list.
                            if (open_page.equals("complaint")) {
                                Intent mIntent = new Intent(Concierge_Scan.this, Complaint_List.class);
                                mIntent.putExtra("COMPANY_ID", company_id);
                                mIntent.putExtra("HOTEL_ID", hotel_id);
                                startActivity(mIntent);

                            } else if (open_page.equals("request")) {
                                // A hotel-level request scan goes to the amenity first page and
                                // asks for a room QR through the toast below.
                                Intent mIntent = new Intent(Concierge_Scan.this, Amenities_Scan_Firstpage.class);
                                mIntent.putExtra("HOTEL_ID", hotel_id);
                                mIntent.putExtra("QR_KEY", qr_key);
                                mIntent.putExtra("COMPANY_ID", company_id);
                                mIntent.putExtra("SCAN_FROM", "room");
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                                finish();
                                // The application context lets the toast show even though this
                                // activity has just finished.
                                Toast.makeText(Concierge_Scan.this.getApplicationContext(), "Please scan room QR", Toast.LENGTH_LONG).show();
                            } else if (open_page.equals("shuttle")) {
                                // Same shuttle check as in the room branch.
                                new checkShuttleProperty(company_id, hotel_id, hotel_name).execute();
                            }
                        }
                    } else {
                        // Only a checkout before today lands here; the sheet stays open so another
                        // range can be chosen.
                        Toast.makeText(getApplicationContext(), "Your checkout date has passed.", Toast.LENGTH_LONG).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * URL-encodes a query value as UTF-8 and turns null into an empty value, so a missing id
     * becomes "hotel_id=" rather than the text "null". Spaces become "+". UTF-8 is always
     * available, so the checked exception is only wrapped.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a cancel-proof progress dialog with a transparent window and the app's own layout.
     * show() runs before setContentView because ProgressDialog builds its default content when it
     * is first shown, which would replace a layout set earlier. A BadTokenException, raised when
     * the activity window is no longer valid, is caught so the caller still gets a dialog object.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Not cancelable, so each task must call dismiss() itself in onPostExecute.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout replaces the stock spinner and message.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * The menu item opens or closes the right-hand drawer, because the toolbar's hamburger was
     * turned off in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any other item goes to the default handling.
        if (item.getItemId()==R.id.menuRight) {
            // drawer_right
            if(drawer.isDrawerOpen(Gravity.RIGHT)) {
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
     * Plain alert with one OK button, used by HotelContactJSON when its request throws an
     * IOException; the other tasks use ConnectionError instead.
     */
    public void connection_alert(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("No Internet Connection");
        builder1.setMessage("You need to have mobile data or Wifi to access this");
        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder1.show();
    }

    /**
     * Re-reads the language each time the screen returns, so a change made on another screen takes
     * effect, starts the agent check when status is "1", and rebuilds both drawer lists.
     */
    @Override
    public void onResume(){
        super.onResume();
        /** to get chosen language */
        SharedPreferences language_preferences = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_preferences.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        /** to set the language */

        if(status.equals("1")){
            // A new Handler and a new repeating post are created on every resume; onPause removes
            // the pending post so the loops do not pile up.
            checkingAgentStatus();
        }
        // The drawer is rebuilt with the status read in onCreate.
        new DrawerItem().DrawerItem(this, rv_drawer, rv_additional_drawer,status, drawer);
    }

    /**
     * Stops the agent check while the screen is hidden. Runnables posted with postDelayed carry a
     * message code of 0, so removeMessages(0) removes the pending one.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Starts a self-repeating five-second check. The status is read again from the login
     * preferences, and the runnable calls AgentCheckingClass only when the "agent" preference is
     * neither empty nor the text "null". The runnable posts itself again on every run, so it keeps
     * going until onPause removes it.
     */
    private void checkingAgentStatus() {
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        // This local status shadows the field for the rest of the method, including inside the
        // runnable.
        String status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        if(status.equals("1")) {
            // A fresh Handler is created on the calling thread; onPause removes messages only from
            // the latest one.
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        // An empty string is the default for a missing agent, and the text "null"
                        // is treated the same way.
                        String agent = sp.getString("agent", "");
                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Concierge_Scan.this);
                        }
                    }
                    // The repost happens on every run, even when the agent check is skipped, so
                    // the five-second cycle keeps going.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Asks the shuttle API whether the scanned company and property have a shuttle service. On a
     * "Success" message it opens Shuttle_Main with the ids returned by the server; any other
     * message shows the expired-QR toast and closes the scanner.
     */
    public class checkShuttleProperty extends AsyncTask<String, String, String> {
        String company_id, hotel_id, room_id, success,hotel_name;
        String result_status, error_message;
        int product_count;
        ProgressDialog pd;
        String error_badurl = "", response_received = "";
        /**
         * Start empty and are set only when the response message is "Success"; these, not the
         * scanned ids, are what Shuttle_Main receives.
         */
        String property_id = "", property_company_id = "";


        /**
         * Takes the scanned ids and the hotel name found by HotelContactJSON; the name is passed
         * on to Shuttle_Main unchanged.
         */
        public checkShuttleProperty(String company_id, String hotel_id,String hotel_name) {
            this.company_id = company_id;
            this.hotel_id = hotel_id;
            this.hotel_name = hotel_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking progress dialog is shown for the duration of the request and dismissed
            // first thing in onPostExecute.
            pd = Concierge_Scan.this.createProgressDialog(Concierge_Scan.this);
            pd.show();
        }

        /**
         * Runs off the main thread and stores only the response text or the exception text in
         * fields; the result value is always null, and onPostExecute reads those fields.
         */
        @Override
        protected String doInBackground(String... args) {
            SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = prefs.getString("agent", "");
            // The ids are URL-encoded; the platform parameter is fixed.
            String product_url = "https://app.travel.example/shuttle/api/?form=Property&formType=check&company_id=" + encodeParam(company_id) + "&property_id=" + encodeParam(hotel_id) + "&platform=findhotel";

            System.out.print(product_url);
            URL url;
            HttpURLConnection con = null;
            try {
                url = new URL(product_url);
                con = (HttpURLConnection) url.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");

                // Reading the response code sends the GET. A status code that makes getInputStream
                // throw ends up in the IOException branch.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + product_url);
                System.out.println("Response Code : " + responseCode);


                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // Lines are joined without separators, which JSON parsing does not need.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                // A non-empty error_badurl is what onPostExecute checks first.
                error_badurl = "" + e;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        /**
         * Error order: a failed request while online shows the bad-URL alert with the exception
         * text; being offline shows the connection alert; valid JSON is acted on; anything else is
         * shown raw in the bad-URL alert.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (!error_badurl.equals("") && ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                //open popup for error
                ConnectionError.badurl_alert(error_badurl, Concierge_Scan.this);
            }else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Concierge_Scan.this);
            } else if (jsonCheck.isJSONValid(response_received)) {
                try {
                    // The top-level "message" must be exactly "Success" for the ids under "result"
                    // to be read.
                    JSONObject object = new JSONObject(response_received);
                    error_message = object.getString("message");
                    if(error_message.equals("Success")) {
                        JSONObject result_object = object.getJSONObject("result");
                        property_id = result_object.getString("property_id");
                        property_company_id = result_object.getString("company_id");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The decision rests on the message text alone, so a "Success" reply whose
                // "result" fails to parse still opens Shuttle_Main with empty ids.
                if ("Success".equals(error_message)){
                    Intent mIntent = new Intent(Concierge_Scan.this, Shuttle_Main.class);
                    mIntent.putExtra("COMPANY_ID", property_company_id);
                    mIntent.putExtra("HOTEL_ID", property_id);
                    mIntent.putExtra("HOTEL_NAME", hotel_name);
                    startActivity(mIntent);
                    finish();
                }else {
                    // Any message other than "Success" is reported as an expired QR and closes the
                    // scanner.
                    Toast.makeText(getApplicationContext(), "QR Code expired. Request new QR from hotel.", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // A reply that is not JSON is passed whole to the bad-URL alert.
                ConnectionError.badurl_alert(response_received, Concierge_Scan.this);
            }
        }
    }



    /**
     * Verifies a hotel-level or luggage QR key with the server, sending the stored agent, the
     * hotel id and the key. A reply without "error_message" counts as valid. Then open_page
     * decides the next step: complaint and shuttle go on to HotelContactJSON, request goes to the
     * amenity first page, and other values do nothing further.
     */
    public class validationQRKey extends AsyncTask<String, String, String> {
        String company_id, hotel_id, room_id, success, qr_key, scan_from, scan_string,scan_string_luggage="";
        String result_status, error_message;
        int product_count;
        ProgressDialog pd;
        String error_badurl = "", response_received = "";

        /**
         * room_id is passed as "" by onQRCodeRead, and scan_string_luggage is "" except for
         * luggage scans.
         */
        public validationQRKey(String room_id, String company_id, String hotel_id, String qr_key,
                               String scan_from, String scan_string,String scan_string_luggage) {
            this.room_id = room_id;
            this.company_id = company_id;
            this.hotel_id = hotel_id;
            this.qr_key = qr_key;
            this.scan_from = scan_from;
            this.scan_string = scan_string;
            this.scan_string_luggage = scan_string_luggage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Concierge_Scan.this.createProgressDialog(Concierge_Scan.this);
            pd.show();
        }

        /**
         * Same GET-and-collect pattern as checkShuttleProperty, with the verifyKey action.
         */
        @Override
        protected String doInBackground(String... args) {
            // The agent comes from the "agent" login preference at request time and may be empty;
            // every value is URL-encoded.
            String product_url = "https://app.travel.example/hotelbookingdev/hotel/?form=HotelApps&action=verifyKey&agent=" + encodeParam(getSharedPreferences("LoginPreferences", MODE_PRIVATE).
                    getString("agent", "")) + "&hotel_id=" + encodeParam(hotel_id) + "&qr_key=" + encodeParam(qr_key);
            System.out.print(product_url);
            URL url;
            HttpURLConnection con = null;
            try {
                url = new URL(product_url);
                con = (HttpURLConnection) url.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + product_url);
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
                System.out.println(response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        /**
         * Same network-error order as checkShuttleProperty; after that, the presence of an
         * "error_message" key alone decides failure.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (!error_badurl.equals("") && ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                //open popup for error
                ConnectionError.badurl_alert(error_badurl, Concierge_Scan.this);
            }else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Concierge_Scan.this);
            } else if (jsonCheck.isJSONValid(response_received)) {
                try {
                    JSONObject object = new JSONObject(response_received);
                    // When the key is present, its text becomes the error; when it is absent,
                    // "result.status" is read and the error is set to "none".
                    if (object.has("error_message")) {
                        error_message = object.getString("error_message");
                    } else {
                        // result_status is stored but not used in the decision below.
                        JSONObject result_object = object.getJSONObject("result");
                        result_status = result_object.getString("status");
                        error_message = "none";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the "none" marker from the branch above counts as success; any server
                // message is treated as an expired key.
                if (error_message.equals("none")) {
                    System.out.println(" >>>>>>>>>> " + open_page);
                    // Complaint and shuttle need the hotel name and the date popup, so they
                    // continue to HotelContactJSON with the ids unchanged.
                    if (open_page.equals("complaint")|| open_page.equals("shuttle") ) {
                        new HotelContactJSON(room_id, company_id, hotel_id, qr_key,
                                scan_from, scan_string,scan_string_luggage).execute();
                    }
                    else if(open_page.equals("request")){
                        // A request from a hotel-level code cannot go on without a room, so the
                        // user is sent to the amenity first page and told to scan a room QR.
                        Intent mIntent = new Intent(Concierge_Scan.this, Amenities_Scan_Firstpage.class);
                        mIntent.putExtra("HOTEL_ID", hotel_id);
                        mIntent.putExtra("QR_KEY", qr_key);
                        mIntent.putExtra("COMPANY_ID", company_id);
                        mIntent.putExtra("SCAN_FROM", "room");
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                        finish();
                        Toast.makeText(Concierge_Scan.this.getApplicationContext(), "Please scan room QR", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Every server-side error text shows the same expired-QR message and closes
                    // the scanner.
                    Toast.makeText(getApplicationContext(), "QR Code expired. Request new QR from hotel.", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // A reply that is not JSON is shown raw through the bad-URL alert.
                ConnectionError.badurl_alert(response_received, Concierge_Scan.this);
            }
        }


    }

    /**
     * Checks a room QR key with the checkKey action, sending the room number as well as the agent,
     * the hotel and the key. On success it always goes on to HotelContactJSON with scan_from
     * "room" and no luggage string, whatever open_page is, so the room branch of the date popup
     * handles the routing.
     */
    public class validationQRKeyRoom extends AsyncTask<String, String, String> {
        String company_id, hotel_id, room_id, success, qr_key, scan_from, scan_string;
        String result_status, error_message;
        int product_count;
        ProgressDialog pd;
        String error_badurl = "", response_received = "";


        public validationQRKeyRoom(String room_id, String company_id, String hotel_id, String qr_key, String scan_from, String scan_string) {
            this.room_id = room_id;
            this.company_id = company_id;
            this.hotel_id = hotel_id;
            this.qr_key = qr_key;
            this.scan_from = scan_from;
            this.scan_string = scan_string;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Concierge_Scan.this.createProgressDialog(Concierge_Scan.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The room number is sent as room_no and URL-encoded like the other values.
            String product_url = "https://app.travel.example/hotelbookingdev/hotel/?form=RequestApps&action=checkKey&agent=" + encodeParam(getSharedPreferences("LoginPreferences", MODE_PRIVATE).
                    getString("agent", "")) + "&hotel_id=" + encodeParam(hotel_id) + "&qr_key=" + encodeParam(qr_key) + "&room_no=" + encodeParam(room_id);
            System.out.print(product_url);
            URL url;
            HttpURLConnection con = null;
            try {
                url = new URL(product_url);
                con = (HttpURLConnection) url.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + product_url);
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
                System.out.println(response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        /**
         * Error handling matches validationQRKey: the network checks first, then the presence of
         * "error_message" decides failure.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (!error_badurl.equals("") && ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                //open popup for error
                ConnectionError.badurl_alert(error_badurl, Concierge_Scan.this);
            }else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Concierge_Scan.this);
            } else if (jsonCheck.isJSONValid(response_received)) {
                try {
                    JSONObject object = new JSONObject(response_received);
                    // An "error_message" key means the server rejected the room key.
                    if(object.has("error_message")){
                        error_message = object.getString("error_message");
                    }
                    else {
                        JSONObject result_object = object.getJSONObject("result");
                        result_status = result_object.getString("status");
                        error_message = "none";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passing "" as the luggage string means the popup stores an empty
                // "luggage_scan_string" on this path.
                if (error_message.equals("none")) {
                    new HotelContactJSON(room_id, company_id, hotel_id, qr_key, scan_from, scan_string,"").execute();
                } else {
                    // Same expired-QR handling as the hotel-level check.
                    Toast.makeText(getApplicationContext(), "QR Code expired. Request new QR from hotel.", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // Raw non-JSON replies go to the bad-URL alert.
                ConnectionError.badurl_alert(response_received, Concierge_Scan.this);
            }
        }


    }

    /**
     * Fetches the company's hotel list by POST and picks out the entry whose hotel_id matches the
     * scanned one, to get its name and coordinates. It then opens the date popup. Only a thrown
     * IOException blocks the popup; a server "error" reply or a JSON problem still opens it, with
     * hotel_name left null.
     */
    public class HotelContactJSON extends AsyncTask<String, String, String> {
        String hotel_id, hoteljson;
        String company_id, qr_key, room_id, scan_from, scan_string,scan_string_luggage;
        /**
         * Set only when the request throws an IOException, and checked first in onPostExecute.
         */
        boolean no_connection = false;
        String error;
        ProgressDialog pd;
        /**
         * Set when a list entry matches the scanned hotel id; onPostExecute does not read it.
         */
        boolean have_hotel = false;
        int state_count;
        double latitude_hotel, longitude_hotel;
        String hotel_name;

        /**
         * Carries the scanned ids and scan strings straight through to calendar_date_popup.
         */
        public HotelContactJSON(String room_id, String company_id, String hotel_id, String qr_key, String scan_from, String scan_string,String scan_string_luggage) {
            this.room_id = room_id;
            this.company_id = company_id;
            this.hotel_id = hotel_id;
            this.qr_key = qr_key;
            this.scan_from = scan_from;
            this.scan_string = scan_string;
            this.scan_string_luggage = scan_string_luggage;
        }

        /**
         * No progress dialog is shown for this task.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The body starts with "&", so it reads as an empty first field followed by
            // company_id.
            String post_params = "&company_id=" + company_id;
            // Only spaces are escaped here; the company id is not passed through encodeParam.
            post_params = post_params.replace(" ", "%20");
            // The UTF-8 byte length is used for Content-Length, while writeBytes below writes one
            // byte per character, so the two agree for ASCII input.
            byte[] postData = post_params.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            try {
                URL url;
                url = new URL("https://app.travel.example/hotelbookingdev/hotel/?form=HotelApps&action=hotellist");

                HttpsURLConnection con = null;
                con = (HttpsURLConnection) url.openConnection();

                // Form-encoded POST; setDoOutput must be set before getOutputStream for the body
                // to be sent.
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                // The stream is flushed and closed before the response code is read, so the whole
                // body goes out first.
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(post_params);
                wr.flush();
                wr.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_params);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = null;
                StringBuilder response = new StringBuilder();
                try {
                    in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } finally {
                        con.disconnect();
                    }
                }
                System.out.println("Result : " + response.toString());
                // hoteljson stays null if the request threw, and the parsing below is then
                // skipped.
                hoteljson = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }
            // Parsing runs on the background thread so that onPostExecute only has to read fields.
            if (hoteljson != null && !hoteljson.equals("")) {
                System.out.println(" hoteljson " + hoteljson);
                try {
                    JSONObject jobj = new JSONObject(hoteljson);
                    // An "error" key skips the list; onPostExecute still opens the popup, with no
                    // hotel name.
                    if (jobj.has("error")) {
                        error = jobj.getString("error");
                    } else {
                        error = "none";
                        JSONObject results = jobj.getJSONObject("result");
                        JSONArray jarray = results.getJSONArray("hotel_list");
                        // state_count records the list length but nothing reads it later.
                        state_count = jarray.length();
                        // Every entry is checked, so if two entries share the id, the later one
                        // wins.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jsonObject = jarray.getJSONObject(i);
                            String hotel_id_json = jsonObject.getString("hotel_id");
                            // Ids are compared as strings, so "012" and "12" do not match.
                            if (hotel_id_json.equals(hotel_id)) {
                                have_hotel = true;
                                // The name found here is what calendar_date_popup stores as
                                // "hotel_name"; without a match it stays null.
                                hotel_name = jsonObject.getString("name");
                                String tel_1 = jsonObject.getString("tel_no_1");
                                String tel_2 = jsonObject.getString("tel_no_2");
                                String whatsapp_tel = jsonObject.getString("whatsapp_tel_no");
                                String fb_username = jsonObject.getString("facebook_username");
                                String op_email = jsonObject.getString("email");
                                // getDouble throws if the value is missing or not numeric, which
                                // jumps to the catch and leaves the name already set but the
                                // coordinates at 0.0.
                                latitude_hotel = jsonObject.getDouble("latitude");
                                longitude_hotel = jsonObject.getDouble("longitude");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged; the popup still opens.
                    Log.e("error", "cannot fetch data 0" + e);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. It shows the no-internet alert if the request threw, and
         * otherwise always moves on to the date popup with whatever hotel name was found.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                // The scanner camera was stopped in onQRCodeRead, so after this alert the screen
                // stays idle until the user leaves it.
                connection_alert();
            } else {
                //date selection pop up
                calendar_date_popup(room_id, company_id, hotel_id, qr_key, scan_from, scan_string,scan_string_luggage,hotel_name);
            }
        }
    }
}
