/*
 * Shows a shuttle booking screen for one chosen trip and submits the booking. onCreate reads the
 * trip choice from the launching intent, and the theme colors, language and login state from
 * shared preferences. It then rewrites the date fields into the forms the server requests need
 * before starting GetTrip. GetTrip fills in the vehicle and the pickup and drop-off names. For a
 * logged-in user, User and then UserProfile prefill the contact fields. The Book button runs
 * SubmitBooking with the entered details and the fields set in onCreate, and on success opens the
 * booking list. onResume and onPause start and stop a repeating agent-status check through one
 * shared Handler.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity fields hold the trip selection taken from intent extras. The AsyncTask inner classes
 * read and update them on the main thread.
 */
public class Shuttle_Details extends AppCompatActivity {
    /**
     * The three date parts are rewritten in onCreate: datefrom becomes a two-digit day, monthfrom
     * an English month abbreviation and yearfrom four digits. timefrom and timeto stay in the
     * HH:mm:ss form received.
     */
    String datefrom = "", timefrom = "", timeto = "";
    /**
     * monthnofrom is only set by the date parsing in onCreate, as a two-digit month number. agent
     * holds the literal text "null" when LoginPreferences has no agent entry, and that text is
     * sent unchanged in the booking request.
     */
    String monthfrom = "", monthnofrom = "", yearfrom = "", agent = "";
    String location_from_chosen = "", location_to_chosen  = "";
    TextView txtLocation, txtBookNow;
    TextView txtVehicleName, txtVehicleNo, txtVehicleType;
    LinearLayout vehicle_layout;
    RelativeLayout btnBook;
    DrawerLayout drawer;
    RecyclerView rv_additional_drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    double latitude=0,longitude=0;
    /**
     * Seat count from the PAX extra, defaulting to 1. It is shown as "N pax" and sent as
     * total_seat.
     */
    int noPax = 1;
    Spinner spinner_title;
    EditText etFirstName,etPhone,etEmail;
    public static final int LOCATION_REQUEST = 101;
    private static final String TAG = "Nearby Location";
    /**
     * Created only by checkingAgentStatus, which onResume calls when status is "1". onPause relies
     * on the same status check before touching it.
     */
    Handler handlerCheckAgent;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Login status read once in onCreate. "1" means logged in, which enables profile prefill and
     * the agent polling.
     */
    String status;
    ArrayList<String> title_array = new ArrayList<>();
    /**
     * Set by the spinner listener and passed as the booking title.
     */
    String title_user;
    String hotel_id = "", company_id, route_id, trip_id;
    /**
     * The IDs come from the intent. The names start empty and are only filled by GetTrip when a
     * returned point's place_id matches the ID.
     */
    String pickup_place_id = "",pickup_place_name = "",
            dropoff_place_id="",dropoff_place_name = "";
    private GoogleApiClient googleApiClient;
    String language;
    Context context_language;
    Resources resources_language;
    /**
     * The color strings default to the text "null". Color.parseColor needs strings such as
     * "#RRGGBB", so the entries used here must hold valid colors.
     */
    String primary_color;
    String secondary_color;
    String tertiary_color;
    String button_color;
    String title_color;
    String dashboard_color;
    String nav_top_color;
    String logo_color;
    String icon_color;
    String toolbar_color;
    int transparent_color;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i= getIntent();
        // getExtras() is dereferenced directly, so this activity must be started with an extras
        // bundle.
        hotel_id = i.getExtras().getString("HOTEL_ID", "");
        company_id = i.getExtras().getString("COMPANY_ID", "");
        noPax = i.getExtras().getInt("PAX", 1);
        datefrom = i.getExtras().getString("DATEFROM", "");
        monthfrom = i.getExtras().getString("MONTHFROM", "");
        yearfrom = i.getExtras().getString("YEARFROM", "");
        timefrom = i.getExtras().getString("TIMEFROM", "");
        timeto = i.getExtras().getString("TIMETO", "");
        location_to_chosen = i.getExtras().getString("LOCATION_TO", "");
        location_from_chosen = i.getExtras().getString("LOCATION_FROM", "");
        pickup_place_id = i.getExtras().getString("PICKUP_ID", "");
        dropoff_place_id = i.getExtras().getString("DROPOFF_ID", "");
        route_id = i.getExtras().getString("ROUTE_ID", "");
        trip_id = i.getExtras().getString("TRIP_ID", "");
        // Reads the theme written elsewhere under AppColorTheme. Only nav_top, secondary and
        // button are applied on this screen.
        SharedPreferences pref_color = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = pref_color.getString("primary", "null");
        secondary_color = pref_color.getString("secondary", "null");
        tertiary_color = pref_color.getString("tertiary", "null");
        button_color = pref_color.getString("button", "null");
        title_color = pref_color.getString("title", "null");
        dashboard_color = pref_color.getString("dashboard", "null");
        nav_top_color = pref_color.getString("nav_top", "null");
        logo_color = pref_color.getString("logo", "null");
        icon_color = pref_color.getString("icon", "null");
        toolbar_color = pref_color.getString("toolbar", "null");
        transparent_color = pref_color.getInt("transparent",0);
        SharedPreferences languageSharedPreferences = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        String language_choices = languageSharedPreferences.getString("language", "en");
        language = language_choices;
        String translate_language = LocaleHelper.getLanguage(this);
        // Builds a localized Context for the saved language code, defaulting to "en". onResume
        // repeats this so a language change made on another screen is picked up.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        setContentView(R.layout.shuttle_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer is opened only from the right-side menu item in onOptionsItemSelected, so the
        // toggle's hamburger indicator is hidden.
        toggle.setDrawerIndicatorEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white toolbar color gets a black status bar instead of a matching white one. Any
            // other toolbar color is copied to the status bar.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The status string drives three things: the User prefill task here, agent polling in
        // onResume, and handler cleanup in onPause.
        status = login_page_activity_travel.getPreferences(Shuttle_Details.this, "status");
        Log.d("status", status);
        SharedPreferences sharedPref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        agent = sharedPref.getString("agent","null");
        TextView txtDate = (TextView) findViewById(R.id.txtDate);
        TextView txtTime = (TextView) findViewById(R.id.txtTime);
        TextView txtPax = (TextView) findViewById(R.id.txtPax);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnBook = (RelativeLayout) findViewById(R.id.btnBook);
        txtBookNow = (TextView) findViewById(R.id.txtBookNow);
        spinner_title = (Spinner) findViewById(R.id.spinner_title);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        txtVehicleNo = (TextView) findViewById(R.id.txtVehicleNo);
        txtVehicleType = (TextView) findViewById(R.id.txtVehicleType);
        vehicle_layout = (LinearLayout) findViewById(R.id.vehicle_layout);

        // Kept hidden until GetTrip finds a vehicle number for the chosen trip.
        vehicle_layout.setVisibility(View.GONE);
        txtDate.setText(datefrom+" "+monthfrom+" "+yearfrom);
        txtPax.setText(noPax+" pax");
        txtLocation.setText(location_from_chosen+" - "+location_to_chosen);
        // Converts 24-hour server times to 12-hour display. For example, "14:30:00" parses and
        // formats as "02:30 PM". If either time fails to parse, txtTime keeps its layout text.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("hh:mm aa");
        try {
            Date oneD = formatter.parse(timefrom);
            Date twoD = formatter.parse(timeto);
            String t1 = output.format(oneD);
            String t2 = output.format(twoD);
            System.out.println(t1);
            txtTime.setText(t1+" - "+t2);
        }
        catch (ParseException e){
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        // Locale.US is needed so that MMM matches English month abbreviations whatever the device
        // locale is. For example, "7/Jun/" plus a year parses to a Date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
        String strdate = datefrom+"/"+monthfrom+"/"+yearfrom;
        System.out.println(" sdkfjskf " + strdate);
        Date getdate = c.getTime();
        try {
            c.setTime(sdf.parse(strdate));
            c.add(Calendar.DATE, 0);
            // After parsing, the fields are rewritten in normalized form: a day of "7" becomes
            // "07" and the month gives a two-digit number in monthnofrom. GetTrip and
            // SubmitBooking build their yyyy-MM-dd date from these. If parsing fails, the fields
            // keep their incoming values and monthnofrom stays empty.
            Date d = sdf.parse(datefrom+"/"+monthfrom+"/"+yearfrom);
            SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
            SimpleDateFormat dayno = new SimpleDateFormat("dd", Locale.US);
            SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
            SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.US);
            SimpleDateFormat mon = new SimpleDateFormat("MM", Locale.US);
            day.format(d);
            datefrom = dayno.format(d);
            yearfrom = year.format(d);
            monthfrom = month.format(d);
            monthnofrom = mon.format(d);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        // Profile prefill runs only for logged-in users. Guests type all contact details
        // themselves.
        if(status.equals("1")){
            new User().execute();
        }
        // Must run after btnBook and txtBookNow are looked up above, because setColor styles both.
        setColor();
        // Started only after the date normalization above, because its URL uses monthnofrom and
        // the padded day.
        new GetTrip().execute();
        // The spinner's positions map directly to these entries in this order, so the listener's
        // index lookup depends on it.
        title_array.add("Ms.");
        title_array.add("Mrs.");
        title_array.add("Mr.");
        title_array.add("Dr.");
        title_array.add("Prof.");
        title_array.add("Rev.");
        title_array.add("Other");
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item, title_array);
        dataAdapter1.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_title.setAdapter(dataAdapter1);
        spinner_title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                title_user = title_array.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String full_name = etFirstName.getText().toString();
                String phone = etPhone.getText().toString();
                String email = etEmail.getText().toString();
                // All three fields must be non-empty. Whitespace-only text counts as filled, and
                // no format checks are made.
                if(!full_name.equals("")&&!phone.equals("")&&!email.equals("")){
                    new SubmitBooking(title_user, full_name, phone, email).execute();
                }else{
                    Toast.makeText(getApplicationContext(),"Please fill in all required field", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Gives the book button a square-cornered rectangle filled with the secondary color, with
     * button-colored text. It throws if either preference does not hold a parseable color.
     */
    public void setColor(){
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        gd2.setColor(Color.parseColor(secondary_color));
        btnBook.setBackgroundDrawable(gd2);
        txtBookNow.setTextColor(Color.parseColor(button_color));
    }
    /**
     * Sends the booking as one GET request with all details in the query string. It blocks the
     * screen with a non-cancelable progress dialog until the reply is handled.
     */
    public class SubmitBooking extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String title, full_name, phone, email;
        int product_count;
        String error_message, error_badurl ="", response_received="";
        public SubmitBooking(String title, String full_name, String phone, String email) {
            this.title = title;
            this.full_name = full_name;
            this.phone = phone;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog already shows the dialog, so this second show() acts on a
            // dialog that is already open.
            pd = createProgressDialog(Shuttle_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String full_name_send = full_name;
            String phone_send = phone;
            String email_send = email;
            try {
                // Name, phone and email are form-encoded, so a space becomes "+" and symbols such
                // as "@" become percent escapes. If encoding throws, the raw values are used.
                full_name_send = URLEncoder.encode(full_name, "UTF-8");
                phone_send = URLEncoder.encode(phone, "UTF-8");
                email_send = URLEncoder.encode(email, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The date is sent as year-month-day from the normalized fields. The final replace
            // only affects spaces left in values that were not encoded, such as the title or the
            // IDs, and turns them into %20.
            String url =  ("https://booking.example/shuttle/api/?form=Booking&formType=add&company_id="+
                    company_id+"&property_id="+hotel_id+"&title="+
                    title+"&full_name="+full_name_send+"&tel_no="+
                    phone_send+"&email="+
                    email_send+"&route_id="+
                    route_id+"&trip_id="+
                    trip_id+"&pick_up_point="+
                    pickup_place_id+"&drop_off_point="+
                    dropoff_place_id+"&total_seat="+
                    noPax+"&date="+
                    (yearfrom+"-"+monthnofrom+"-"+datefrom)+"&agent="+
                    agent+"&platform=travel").replace(" ","%20");
            System.out.print(url);
            HttpURLConnection conn = null;
            BufferedReader in = null;
            try{
                URL obj = new URL(url);
                conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("GET");
                // getResponseCode is only logged. The body is read whatever the status is. Error
                // statuses make getInputStream throw an IOException, which is recorded in
                // error_badurl.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " +url);
                System.out.println("Response Code : " + responseCode);
                in=new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                // readLine drops line breaks, so a multi-line reply is joined into one string.
                // JSON parsing is unaffected by this.
                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in .close();
                System.out.println("kgkgkdgd + "+ response.toString());
                response_received = response.toString();
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                error_badurl = "" + e;
            } finally {
                // Runs on both the success and the failure path. The reader may already be closed
                // here, which closeConnection tolerates.
                closeConnection(in, conn);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            String message_success= "";
            // Failures are checked in order. An IO error while online shows the exception text.
            // Being offline shows the connection alert, whatever else happened. A reply that is
            // not JSON is shown raw. Only after these checks is the "message" field read.
            if (!error_badurl.equals("")&& ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.badurl_alert(error_badurl, Shuttle_Details.this);
            }
            else{
                if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                    ConnectionError.connection_alert(Shuttle_Details.this);
                }
                else{
                    if(!jsonCheck.isJSONValid(response_received)) {
                        ConnectionError.badurl_alert(response_received, Shuttle_Details.this);
                    }
                    else{
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response_received);
                            // If the JSON has no "message", message_success stays empty, so the
                            // else branch shows an empty toast.
                            message_success = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success opens the booking list at PAGE 1 and finishes this screen, so
                        // Back does not return to a submitted form.
                        if(message_success.equals("Success")){
                            Toast.makeText(getApplicationContext(), "Your booking has been recorded", Toast.LENGTH_LONG).show();
                            Intent intent_code = new Intent(Shuttle_Details.this, Booking_List_WShuttle_Activity.class);
                            intent_code.putExtra("PAGE",1);
                            startActivity(intent_code);
                            finish();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), message_success, Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }
        }
    }
    /**
     * Builds the app's full-screen loading overlay. The dialog is shown first, and a
     * BadTokenException is ignored if the activity window is no longer valid. Then cancel is
     * disabled, the frame is made transparent and the custom progress layout is set. Callers must
     * dismiss the dialog themselves.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try { dialog.show(); } catch (WindowManager.BadTokenException e) {}

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Either argument may be null when the request failed before it was created. An IOException
     * from closing the reader is ignored so that disconnect still runs.
     */
    private static void closeConnection(BufferedReader in, HttpURLConnection conn) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }
    /**
     * Loads the trips and the route for the chosen company, route and date, then picks out the
     * chosen trip's vehicle and the names of the chosen pickup and drop-off points.
     */
    public class GetTrip extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        int product_count;
        String error_message, error_badurl ="", response_received="";
        String vehicle_name_chosen = "", vehicle_type_chosen = "", vehicle_number_chosen = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Shuttle_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Uses the same normalized yyyy-MM-dd date as SubmitBooking, for example a padded day
            // "07" and month number "06".
            String url =  "https://booking.example/shuttle/api/?form=Route&formType=trip&company_id="+
                    company_id+"&route_id="+
                    route_id+"&date="+
                    (yearfrom+"-"+monthnofrom+"-"+datefrom)+
                    "&platform=travel";
            System.out.print(url);
            HttpURLConnection conn = null;
            BufferedReader in = null;
            try{
                URL obj = new URL(url);
                conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " +url);
                System.out.println("Response Code : " + responseCode);
                in=new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in .close();
                System.out.println("kgkgkdgd + "+ response.toString());
                response_received = response.toString();
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                error_badurl = "" + e;
            } finally {
                closeConnection(in, conn);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Follows the same error order as SubmitBooking. Only a valid JSON reply reaches the
            // parsing and the view updates.
            if (!error_badurl.equals("")&& ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.badurl_alert(error_badurl, Shuttle_Details.this);
            }
            else{
                if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                    ConnectionError.connection_alert(Shuttle_Details.this);
                }
                else{
                    if(!jsonCheck.isJSONValid(response_received)) {
                        ConnectionError.badurl_alert(response_received, Shuttle_Details.this);
                    }
                    else{
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response_received);
                            String message = jsonObject.getString("message");
                            // If message is not "Success", nothing is parsed. The views below are
                            // still updated with the empty defaults, which shows empty parentheses
                            // after each place name.
                            if(message.equals("Success")){
                                JSONObject object_result = jsonObject.getJSONObject("result");
                                JSONArray trip_array = object_result.getJSONArray("trip");
                                // Each trip entry is read in full so that getString and getInt
                                // throw for missing keys. Only the entry whose trip_id equals the
                                // intent's trip_id is kept. If IDs repeat, the last one wins.
                                for(int i = 0; i<trip_array.length(); i++){
                                    JSONObject c = trip_array.getJSONObject(i);
                                    String trip_id_received = c.getString("trip_id");
                                    // The key is spelled "depature_time" to match the server's
                                    // field name. Renaming it here would make every reply fail
                                    // parsing.
                                    String trip_departure_time = c.getString("depature_time");
                                    String trip_arrival_time = c.getString("arrival_time");
                                    JSONObject object_duration = c.getJSONObject("duration");
                                    int trip_duration_hours = object_duration.getInt("hour");
                                    int trip_duration_minutes = object_duration.getInt("minute");
                                    String vehicle_name = c.getString("vehicle_name");
                                    String vehicle_type = c.getString("vehicle_type");
                                    String vehicle_number = c.getString("vehicle_number");
                                    int total_seat = c.getInt("total_seat");
                                    int available_seat = c.getInt("available_seat");
                                    String date_trip = datefrom+"/"+monthfrom+"/"+yearfrom;
                                    if(trip_id_received.equals(trip_id)){
                                        vehicle_name_chosen = vehicle_name;
                                        vehicle_type_chosen = vehicle_type;
                                        vehicle_number_chosen= vehicle_number;
                                    }
                                }
                                JSONObject object_route = object_result.getJSONObject("route");
                                JSONObject departure_object = object_route.getJSONObject("departure");
                                String place_id_departure = departure_object.getString("place_id");
                                String name_departure = departure_object.getString("name");
                                JSONArray pickup_array = departure_object.getJSONArray("pick_up_point");
                                // The pickup name is found by place_id from the intent. If nothing
                                // matches, the name stays empty.
                                for(int i = 0; i<pickup_array.length(); i++) {
                                    JSONObject c = pickup_array.getJSONObject(i);
                                    String pick_up_id = c.getString("place_id");
                                    String pick_up_name = c.getString("name");
                                    if(pick_up_id.equals(pickup_place_id)){
                                        pickup_place_name = pick_up_name;
                                    }
                                }
                                JSONObject object_destination = object_route.getJSONObject("destination");
                                String place_id_destination = object_destination.getString("place_id");
                                String name_destination = object_destination.getString("name");
                                JSONArray dropoff_array = object_destination.getJSONArray("drop_off_point");
                                for(int i = 0; i<dropoff_array.length(); i++) {
                                    JSONObject c = dropoff_array.getJSONObject(i);
                                    String drop_off_id = c.getString("place_id");
                                    String drop_off_name = c.getString("name");
                                    if(drop_off_id.equals(dropoff_place_id)){
                                        dropoff_place_name = drop_off_name;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        txtLocation.setText(location_from_chosen+" ("+pickup_place_name+")  - "+location_to_chosen+" ("+dropoff_place_name+") ");
                        txtVehicleName.setText(vehicle_name_chosen);
                        txtVehicleNo.setText(vehicle_number_chosen);
                        txtVehicleType.setText(vehicle_type_chosen);
                        // The vehicle details are shown only when a matching trip supplied a
                        // non-empty vehicle number.
                        if(vehicle_number_chosen.equals("")){
                            vehicle_layout.setVisibility(View.GONE);
                        }else{
                            vehicle_layout.setVisibility(View.VISIBLE);
                        }
                    }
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
        // menuRight opens or closes the drawer anchored on the right. Other menu items go to the
        // superclass.
        if (item.getItemId() == R.id.menuRight){
            if (drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else{
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences languageSharedPreferences = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        String language_choices = languageSharedPreferences.getString("language", "en");
        language = language_choices;
        String translate_language = LocaleHelper.getLanguage(Shuttle_Details.this);
        context_language = LocaleHelper.setLocale(Shuttle_Details.this, language);
        resources_language = context_language.getResources();
        // Polling starts here, on each resume, and stops in onPause. Each call creates a fresh
        // Handler in handlerCheckAgent.
        if(status.equals("1")){
            checkingAgentStatus();
        }
        // Rebuilds both drawer lists on every resume using the status captured in onCreate.
        new DrawerItem().DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);
    }
    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1")){
            // Removes the pending callbacks queued on the handler created in onResume. It uses the
            // same onCreate status check, so it only touches the handler when it was created.
            handlerCheckAgent.removeMessages(0);
        }

    }
    private void checkingAgentStatus(){
        // Re-reads the stored status instead of using the field. The runnable captures this local
        // value, so it keeps the value from the moment polling started.
        String status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")){
            handlerCheckAgent = new Handler();
            // re-check the agent status every 5 seconds
            handlerCheckAgent.postDelayed(new Runnable(){
                public void run(){
                    if (status.equals("1")){
                        SharedPreferences pref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent_id = pref.getString("agent", "");
                        // The agent check runs only when LoginPreferences holds a real agent ID.
                        // An empty value or the text "null" skips it, but the runnable still
                        // reschedules itself below.
                        if (!agent_id.equals("") && !agent_id.equals("null")){
                            new AgentCheckingClass().checkingAgentStatus(Shuttle_Details.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }
    /**
     * Plain offline notice used by User and UserProfile. Its only button closes the dialog.
     */
    public void connection_alert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Shuttle_Details.this);
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("You need to have mobile data or Wifi to access this");
        alertDialog.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
    /**
     * Fetches the logged-in user's dashboard record using the stored aKey. It caches the raw JSON
     * with the key and a timestamp, and extracts the email or IC number. On success it chains to
     * UserProfile.
     */
    public class User extends AsyncTask<String, String, String> {
        String fname, lname, email, mno;
        int ic_email;
        String save, reputationgain, chances;
        boolean no_connection = false;
        String country_code_chosen, firstname;
        float spendF, creditF;
        double totalspend, credit;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences preferencesUser = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = preferencesUser.getString("aKey", "null");
            Calendar c = Calendar.getInstance();
            java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String formattedDate = df.format(c.getTime());
            SharedPreferences preferencesUserProfile = getSharedPreferences("DashboardUserProfile", Context.MODE_PRIVATE);
            String dashboarduserprofilejson = preferencesUserProfile.getString("dashboarduserprofilejson", "");
            String akey_save = preferencesUserProfile.getString("saved_akey", "");
            // The default is the current time, so a missing saved timestamp gives a zero
            // difference. A stored empty string is also replaced with now.
            String datesave = preferencesUserProfile.getString("datesave", formattedDate);
            if(datesave.equals("")){

                datesave = formattedDate;
            }


            Date date1 = null;
            Date date2 = null;
            long hours = 0;
            long timediff = 0;
            try {
                date1 = df.parse(formattedDate);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date1);
                date2 = df.parse(datesave);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date2);
                long date11 = calendar1.getTimeInMillis();
                long date22 = calendar2.getTimeInMillis();
                timediff = date22 - date11;
                // hours is the whole-hour part of saved minus current time, reduced modulo 24. For
                // example, a difference of 26 hours gives 2, and a saved time 3 hours earlier
                // gives -3.
                hours = timediff / (60 * 60 * 1000) % 24;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            int check_hour = 0;
            if(hours<1){
                check_hour = -1;
            }
            else if(hours==1){
                check_hour = 0;
            }
            else{
                check_hour = 1;
            }

            String url_dashboard_merchant_user = "https://dashboard.example/ios/dashboard.php?aKey=" + aKey;
            HttpURLConnection conn = null;
            BufferedReader in = null;
            try {
                URL obj = new URL(url_dashboard_merchant_user);
                conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();

                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                // The fresh response replaces the cached JSON, and the cache is stamped with this
                // aKey and the current time.
                dashboarduserprofilejson = response.toString();
                SharedPreferences.Editor editborduser = getSharedPreferences("DashboardUserProfile", Context.MODE_PRIVATE).edit();
                editborduser.putString("dashboarduserprofilejson", response.toString());
                editborduser.putString("saved_akey", aKey);
                editborduser.putString("datesave", formattedDate);
                editborduser.apply();
            } catch (IOException e) {
                // On failure the cached JSON is discarded rather than reused, and no_connection
                // routes onPostExecute to the offline alert.
                dashboarduserprofilejson = "";
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                closeConnection(in, conn);
            }
            if(!dashboarduserprofilejson.equals("")){
                System.out.println(" >>>>>>>>>>>>> " + dashboarduserprofilejson);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(dashboarduserprofilejson);
                    JSONObject object = jsonObject.getJSONObject("dashboard");
                    JSONArray user = object.getJSONArray("user");
                    // Fields are overwritten for each entry in the user array, so with several
                    // entries the last one's values remain.
                    for (int j = 0; j < user.length(); j++) {
                        JSONObject Obj = user.getJSONObject(j);
                        email = Obj.getString("email");
                        firstname = Obj.getString("firstname");
                        String total_spend = Obj.getString("total_spend");
                        // The server sends the text "null" for a missing spend, which maps to 0.0.
                        // Any other value is trimmed and parsed as a double.
                        if(total_spend.equals("null")){
                            totalspend = 0.0;
                        }
                        else if(!total_spend.equals("null")){
                            totalspend = Double.valueOf(total_spend.trim());
                        }
                        else{
                            totalspend = 0.0;
                        }
                        // An address containing "@" is used as the email, and any stored icno is
                        // removed. Otherwise the record's icno is used in place of the email and
                        // saved to LoginPreferences.
                        if (email.contains("@")) {
                            ic_email = 0;
                            email = Obj.getString("email");
                            SharedPreferences preferences_ic = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                            preferences_ic.edit().remove("icno").apply();
                        }
                        else {
                            ic_email = 1;
                            email = Obj.getString("icno");
                            SharedPreferences pref_userDetails = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref_userDetails.edit();
                            editor.putString("icno", email);
                            editor.apply();
                        }

                        String credit_receive = Obj.getString("credit");
                        if(!credit_receive.equals("null")){
                            credit = Double.valueOf(credit_receive.trim());
                        }
                        else{
                            credit = 0.0;
                        }
                        reputationgain = Obj.getString("reputation_point");
                        if(reputationgain.equals("null")){
                            reputationgain = "-";
                        }
                        chances = Obj.getString("chances");

                        if(chances.equals("null")){
                            chances = "-";
                        }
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
            else{
                // etEmail receives whichever identifier was chosen above, the email or the IC
                // number.
                etEmail.setText(email);
                new UserProfile().execute();
            }

        }
    }
    /**
     * Fetches the profile by token to prefill the name and phone. It keeps a progress dialog up
     * until its result is applied.
     */
    public class UserProfile extends AsyncTask<String, String, String> {
        String fname, lname, mno="";
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Shuttle_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences preferencesUser = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String aKey = preferencesUser.getString("aKey", "null");
            String url_userprofile_merchant = "https://profile.example/edit_profileios.php?token=" + aKey;
            HttpURLConnection conn = null;
            BufferedReader in = null;
            try {
                URL obj = new URL(url_userprofile_merchant);
                conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());
                String userprofilejson = response.toString();
                JSONObject jsonObject = null;
                try {
                    // A JSON error leaves fname and lname null and mno empty. These are handled in
                    // onPostExecute without crashing.
                    jsonObject = new JSONObject(userprofilejson);
                    JSONObject user = jsonObject.getJSONObject("data");
                    fname = user.getString("fname");
                    lname = user.getString("lname");
                    mno = user.getString("mno");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                closeConnection(in, conn);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(no_connection){
                connection_alert();
            }
            else{
                // Server placeholders such as "null", "<null>" or a single space are normalized to
                // an empty phone field.
                if (mno.equals("null") || mno.equals("") || mno.equals(null) || mno.equals("<null>") || mno.equals(" ")) {
                    mno = "";
                }
                // When both names are usable they are joined with a space. With only a first name,
                // that is shown alone. Without one, the field gets a hint instead of text.
                if(fname != null && !fname.equals("null")&&!fname.equals("")){
                    if(lname != null && !lname.equals("null")&&!lname.equals("")){
                        etFirstName.setText(fname+" "+lname);
                    }
                    else{
                        etFirstName.setText(fname);
                    }
                }
                else{
                    etFirstName.setHint("Please update your name");
                }
                etPhone.setText(mno);

            }
            // Dismissed on every path, including the offline one, because it sits after both
            // branches.
            pd.dismiss();
        }

    }
}
