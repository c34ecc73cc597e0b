/*
 * Shows a shuttle search screen for one hotel and starts the timeslot screen with the chosen trip.
 * onCreate reads the company and hotel ids from the launching intent and theme colours from shared
 * preferences, then starts GetRoute. GetRoute downloads the route list, parses it into
 * model_routes and fills the From spinner. Choosing From refills the To spinner and the pickup
 * list from that route. Choosing To sets location_route_id and shows the drop-off list. Search
 * goes ahead only once that id is set. While the activity is resumed and login status is "1", a
 * handler checks agent status every 5 seconds.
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
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
 * All screen state lives in fields of this activity. The anonymous listeners and the GetRoute task
 * read and write those fields on the UI thread, so the order in which callbacks fire decides what
 * the Search button sends.
 */
public class Shuttle_Main extends AppCompatActivity {

    //UI Variables
    String language,date_from,month_from,year_from,company_id,hotel_id,hotel_name;
    Resources resources_language;
    Context context_language;
    MaterialCalendarView calendarView;
    ImageView btnAddPax, btnMinusPax;
    NonScrollListView lv_pickup, lv_dropoff;
    LinearLayout date_layout;
    TextView txtDate, txtDay, txtMonth, etPax;
    Spinner spinner_place_to, spinner_place_from;
    RelativeLayout pickup_list_layout, dropoff_list_layout;
    Button btnSearch;
    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_additional_drawer;
    /**
     * status is the login-status preference, read once in onCreate. onResume and onPause compare
     * it with "1" to decide whether agent polling is started and stopped.
     */
    String status,agent;
    /**
     * Created only inside checkingAgentStatus. It carries the self-reposting agent-check runnable.
     */
    Handler handlerCheckAgent;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    //Variables
    int transparent_color;
    /**
     * Read in onCreate from "AppColorTheme" with the text "null" as the default. They are later
     * passed to Color.parseColor, which throws IllegalArgumentException on text it cannot parse,
     * so the preferences must hold valid colour strings.
     */
    String toolbar_color,primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color;
    /**
     * Text parts of fromDate that are shown on screen and sent to the timeslot screen. For
     * example, a day in March gives monthfrom "Mar" and monthnofrom "03", and the day of the month
     * is always two digits, such as "07".
     */
    String datefrom,yearfrom,monthfrom,monthnofrom;
    /**
     * todayDate keeps the current time of day and is used as the calendar's minimum date. fromDate
     * is midnight of the chosen travel day, because it is rebuilt from a day-only string.
     */
    Date todayDate,fromDate;
    double latitude = 0.0, longitude = 0.0;
    public static final int LOCATION_REQUEST = 101;
    private GoogleApiClient googleApiClient;
    private static final String TAG = "Nearby Location";
    /**
     * Filled only by GetRoute.onPostExecute. Both spinner listeners look routes and destinations
     * up by their display name, not by position.
     */
    ArrayList<Model_Route> model_routes = new ArrayList<>();
    /**
     * Index 0 is always the "-- To --" placeholder. Indices 1 and up are the destination names of
     * the route chosen in From, in server order.
     */
    ArrayList<String> to_place_array = new ArrayList<>();
    /**
     * Index 0 is always the "-- From --" placeholder. Indices 1 and up are route names in the
     * order of model_routes.
     */
    ArrayList<String> from_place_array = new ArrayList<>();

    /**
     * Passenger count. The plus and minus buttons keep it between 1 and 14 inclusive.
     */
    int noPax = 1;
    String location_to_chosen = "";
    String location_from_chosen = "";
    /**
     * An empty string means no complete From/To pair is chosen. It is cleared whenever a route is
     * picked in From and set only when a matching destination is picked in To. Search checks it.
     */
    String location_route_id = "";

    /**
     * This instance is used here only to call its getPreferences helper.
     */
    Login_Page_Activity_Travel login_page_activity_travel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() returns null when the intent has no extras, which would throw here. The
        // launching code must always supply COMPANY_ID, HOTEL_ID and HOTEL_NAME.
        Intent intent_from_login = getIntent();
        company_id = intent_from_login.getExtras().getString("COMPANY_ID");
        hotel_id = intent_from_login.getExtras().getString("HOTEL_ID");
        hotel_name = intent_from_login.getExtras().getString("HOTEL_NAME");

        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sharedPreferences.getString("primary", "null");
        secondary_color = sharedPreferences.getString("secondary", "null");
        tertiary_color = sharedPreferences.getString("tertiary", "null");
        button_color = sharedPreferences.getString("button", "null");
        title_color = sharedPreferences.getString("title", "null");
        dashboard_color = sharedPreferences.getString("dashboard", "null");
        nav_top_color = sharedPreferences.getString("nav_top", "null");
        logo_color = sharedPreferences.getString("logo", "null");
        icon_color = sharedPreferences.getString("icon", "null");
        toolbar_color = sharedPreferences.getString("toolbar", "null");
        transparent_color = sharedPreferences.getInt("transparent", 0);

        SharedPreferences sharedPreferences_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // The language defaults to "en". setLocale returns a context whose resources use that
        // language, and it runs before setContentView.
        language = sharedPreferences_language.getString("language", "en");
        if (LocaleHelper.getLanguage(Shuttle_Main.this).equalsIgnoreCase(language)) {

        }
        context_language = LocaleHelper.setLocale(Shuttle_Main.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.shuttle_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // nav_top_color must be a parseable colour, or parseColor throws and the activity fails to
        // start.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Hides the hamburger icon. The right-hand drawer is opened instead through the menuRight
        // action in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        // Setting the status bar colour needs API 21. The check against "#ffffff" is a
        // case-sensitive exact match, so only that spelling switches the bar to black. Any other
        // value is parsed and used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Read once here. onResume and onPause use this value and do not read it again.
        status = login_page_activity_travel.getPreferences(Shuttle_Main.this,"status");
        Log.d("status",status);
        SharedPreferences sharedPreferences_agent = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        agent = sharedPreferences_agent.getString("agent", "null");

        date_layout = (LinearLayout)findViewById(R.id.date_layout);
        txtDate = (TextView)findViewById(R.id.txtDate);
        txtDay = (TextView)findViewById(R.id.txtDay);
        txtMonth = (TextView)findViewById(R.id.txtMonth);
        btnAddPax = (ImageView)findViewById(R.id.btnAddPax);
        btnMinusPax = (ImageView)findViewById(R.id.btnMinusPax);
        etPax = (TextView) findViewById(R.id.etPax);
        btnSearch = (Button)findViewById(R.id.btnSearch);
        spinner_place_to = (Spinner)findViewById(R.id.spinner_place_to);
        spinner_place_from = (Spinner)findViewById(R.id.spinner_place_from);
        lv_pickup = (NonScrollListView)findViewById(R.id.lv_pickup);
        lv_dropoff = (NonScrollListView)findViewById(R.id.lv_dropoff);
        pickup_list_layout = (RelativeLayout)findViewById(R.id.pickup_list_layout);
        dropoff_list_layout = (RelativeLayout)findViewById(R.id.dropoff_list_layout);

        TextView txtHotel_Name = (TextView)findViewById(R.id.txtHotel_Name);
        TextView txtChangeHotel = (TextView)findViewById(R.id.txtChangeHotel);
        // ORs the underline flag into the existing paint flags, so the other flags stay as they
        // were.
        txtChangeHotel.setPaintFlags(txtChangeHotel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        txtHotel_Name.setText(hotel_name);

        // Must run after btnSearch has been found above, because setColor styles it directly.
        setColor();

        etPax.setText(""+noPax);

        // Both point lists stay hidden until a route, and then a destination, with points has been
        // chosen.
        pickup_list_layout.setVisibility(View.GONE);
        dropoff_list_layout.setVisibility(View.GONE);

        // Formatting to "dd/MMM/yyyy" and parsing back drops the time of day. fromDate becomes
        // today at midnight, while todayDate keeps the current time.
        Calendar calendarFrom = Calendar.getInstance();
        Calendar calendarTo = Calendar.getInstance();
        String currentDateandTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
        currentDateandTime = sdf.format(calendarFrom.getTime());
        todayDate = calendarFrom.getTime();
        try {
            calendarFrom.setTime(sdf.parse(currentDateandTime));
            // Adding zero days keeps the travel date on today. Changing this count would shift the
            // default date.
            calendarFrom.add(Calendar.DATE, 0);// number of days to add
            String date_fromin = sdf.format(calendarFrom.getTime());
            fromDate = sdf.parse(date_fromin);

            // calendarTo ends up one day after today, formatted into date_toin.
            calendarTo.setTime(sdf.parse(currentDateandTime));
            calendarTo.add(Calendar.DATE, 1);// number of days to add
            String date_toin = sdf.format(calendarTo.getTime());

            // Every formatter uses Locale.US, so day and month names are English whatever the
            // device locale. For a Friday, formattedDate_day is "Fri".
            SimpleDateFormat sdf_day = new SimpleDateFormat("EEE", Locale.US);
            String formattedDate_day = null;
            formattedDate_day = sdf_day.format(fromDate);

            SimpleDateFormat sdf_date = new SimpleDateFormat("dd", Locale.US);
            datefrom = sdf_date.format(fromDate);

            SimpleDateFormat cYear = new SimpleDateFormat("yyyy", Locale.US);
            yearfrom = cYear.format(fromDate);

            SimpleDateFormat cMonth = new SimpleDateFormat("MMM", Locale.US);
            monthfrom = cMonth.format(fromDate);

            SimpleDateFormat cMonthNo = new SimpleDateFormat("MM", Locale.US);
            monthnofrom = cMonthNo.format(fromDate);

            txtDate.setText(datefrom);
            txtMonth.setText(monthfrom + " " + yearfrom);
            txtDay.setText(formattedDate_day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // AsyncTask runs onPostExecute through the main looper, so it cannot run before onCreate
        // returns. The placeholder adapters set below are therefore in place before the routes
        // replace the From list.
        new GetRoute().execute();

        txtChangeHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen for the hotel scan screen with OPEN_PAGE "shuttle" and
                // finishes, so Back does not return to the old hotel.
                Intent intent = new Intent(Shuttle_Main.this,Concierge_Scan_Updated.class);
                intent.putExtra("OPEN_PAGE","shuttle");
                startActivity(intent);
                finish();
            }
        });

        to_place_array.clear();
        to_place_array.add("-- To --");

        // Position 0 is the placeholder. It is drawn grey and isEnabled makes it unselectable in
        // the dropdown, while real entries are drawn black.
        ArrayAdapter<String> place_to_adapter = new ArrayAdapter<String>(Shuttle_Main.this, R.layout.spinner_item, to_place_array) {
            @Override
            public View getDropDownView( int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return position > 0;
            }
        };
        place_to_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_place_to.setAdapter(place_to_adapter);
        spinner_place_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                // Picking the placeholder changes nothing, so location_route_id keeps its value.
                if (position != 0){
                    location_to_chosen = to_place_array.get(position);

                    // Finds the route whose name equals the current From choice, then the
                    // destination whose name equals the To choice. With duplicate names the loops
                    // keep going, so the last match wins its route id and drop-off list.
                    for (int i=0;i<model_routes.size();i++){
                        Model_Route modelR_here = model_routes.get(i);
                        if (location_from_chosen.equals(modelR_here.getName())) {
                            for (int k=0;k<modelR_here.getModel_destinations().size();k++){
                                Model_Destination model_destination = modelR_here.getModel_destinations().get(k);
                                if (location_to_chosen.equals(model_destination.getName())) {
                                    System.out.println(" CHOSEN ROUTEEEEEEEEEE " + model_destination.getRoute_id());
                                    location_route_id = model_destination.getRoute_id();
                                    ArrayAdapter<String> dropoff_adapter = new ArrayAdapter<>(Shuttle_Main.this, R.layout.cardview_list_text_white, R.id.txtList, model_destination.getDrop_off_point());
                                    lv_dropoff.setAdapter(dropoff_adapter);

                                    // The drop-off list is shown only when the chosen destination
                                    // has at least one point. Otherwise it is hidden.
                                    if (model_destination.getDrop_off_point().size()>0){
                                        dropoff_list_layout.setVisibility(View.VISIBLE);
                                    } else {
                                        dropoff_list_layout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selects the placeholder so the To spinner starts empty. Its listener ignores position 0.
        spinner_place_to.setSelection(0, true);

        from_place_array.clear();
        from_place_array.add("-- From --");

        ArrayAdapter<String> place_from_adapter = new ArrayAdapter<String>(Shuttle_Main.this, R.layout.spinner_item, from_place_array) {
            @Override
            public View getDropDownView( int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return position > 0;
            }
        };
        place_from_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_place_from.setAdapter(place_from_adapter);
        // Called before the listener is attached, so this initial placeholder selection triggers
        // no route logic.
        spinner_place_from.setSelection(0, true);
        spinner_place_from.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                // For the matching route, this clears the route id, rebuilds the To list and shows
                // that route's pickups. Example: a route with destinations A and B gives
                // to_place_array ["-- To --", "A", "B"]. If no route name matches, the To list
                // keeps its old content but is still rebound below.
                if (position != 0){
                    location_from_chosen = from_place_array.get(position);
                    for (int i=0;i<model_routes.size();i++){
                        Model_Route modelR_here = model_routes.get(i);
                        if (location_from_chosen.equals(modelR_here.getName())) {
                            location_route_id = "";
                            to_place_array.clear();
                            to_place_array.add("-- To --");
                            System.out.println(modelR_here.getModel_destinations());
                            for (int j=0;j<modelR_here.getModel_destinations().size();j++){
                                Model_Destination md_here = modelR_here.getModel_destinations().get(j);
                                // Inserting at j+1 appends, because the list already holds the
                                // placeholder plus j names at that point.
                                to_place_array.add(j+1,md_here.getName());
                            }

                            System.out.println("vvvvvvvvvv "+modelR_here.getPick_up_point());
                            ArrayAdapter<String> pickup_adapter = new ArrayAdapter<>(Shuttle_Main.this, R.layout.cardview_list_text_white, R.id.txtList, modelR_here.getPick_up_point());
                            lv_pickup.setAdapter(pickup_adapter);

                            if (modelR_here.getPick_up_point().size()>0){
                                pickup_list_layout.setVisibility(View.VISIBLE);
                                // A new From choice always hides the drop-off list, since it
                                // belonged to the previous destination.
                                dropoff_list_layout.setVisibility(View.GONE);
                            } else {
                                pickup_list_layout.setVisibility(View.GONE);
                                dropoff_list_layout.setVisibility(View.GONE);
                            }
                        }
                    }

                    // A new adapter is bound over the rebuilt list and reset to the placeholder.
                    // The user must pick To again before location_route_id is set.
                    ArrayAdapter<String> place_to_adapter = new ArrayAdapter<String>(Shuttle_Main.this, R.layout.spinner_item, to_place_array) {
                        @Override
                        public View getDropDownView( int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            if (position == 0) {
                                tv.setTextColor(Color.GRAY);
                            }
                            else {
                                tv.setTextColor(Color.BLACK);
                            }
                            return view;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return position > 0;
                        }
                    };
                    place_to_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
                    spinner_place_to.setAdapter(place_to_adapter);
                    spinner_place_to.setSelection(0, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnAddPax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 14 with a toast. Otherwise it increments and shows the new count.
                if (noPax == 14 ){
                    Toast.makeText(getApplicationContext(), "Maximum pax is 14", Toast.LENGTH_LONG).show();
                }else {
                    noPax = noPax+1;
                    etPax.setText(""+noPax);
                }
            }
        });

        btnMinusPax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 1 with a toast. Otherwise it decrements.
                if (noPax == 1 ){
                    Toast.makeText(getApplicationContext(), "Minimum pax is 1", Toast.LENGTH_LONG).show();
                }else {
                    noPax = noPax-1;
                    etPax.setText(""+noPax);
                }
            }
        });

        date_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar_date_dialog();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the count as an int extra and the date as separate day, month-name and
                // year strings, together with the ids and chosen place names. It then finishes
                // this screen.
                if (!location_route_id.equals("")) {
                    Intent intent_search = new Intent(Shuttle_Main.this, Shuttle_Timeslot.class);
                    intent_search.putExtra("PAX", noPax);
                    intent_search.putExtra("DATEFROM", datefrom);
                    intent_search.putExtra("MONTHFROM", monthfrom);
                    intent_search.putExtra("YEARFROM", yearfrom);
                    intent_search.putExtra("HOTEL_ID", hotel_id);
                    intent_search.putExtra("COMPANY_ID", company_id);
                    intent_search.putExtra("LOCATION_TO", location_to_chosen);
                    intent_search.putExtra("LOCATION_FROM", location_from_chosen);
                    intent_search.putExtra("ROUTE_ID", location_route_id);
                    startActivity(intent_search);
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(),"Please choose your route", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Eight radii are four corners, each given an x and a y radius, so every corner is rounded by
     * 10 px. The fill uses secondary_color and the text uses button_color, and both must be
     * parseable.
     */
    public void setColor(){
        GradientDrawable gd_green = new GradientDrawable();
        gd_green.setShape(GradientDrawable.RECTANGLE);
        gd_green.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd_green.setColor(Color.parseColor(secondary_color));
        btnSearch.setBackgroundDrawable(gd_green);
        btnSearch.setTextColor(Color.parseColor(button_color));
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sharedPreferences_language.getString("language", "en");
        if (LocaleHelper.getLanguage(Shuttle_Main.this).equalsIgnoreCase(language)) {

        }
        context_language = LocaleHelper.setLocale(Shuttle_Main.this, language);
        resources_language = context_language.getResources();

        // Polling starts on every resume when the status read in onCreate was "1". onPause stops
        // it, so only one poll is pending while the screen is visible.
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        // Rebuilds the drawer contents on every resume with the current login status.
        new DrawerItem().DrawerItem(Shuttle_Main.this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {
            // Runnables posted with postDelayed carry what 0, so this removes the pending agent
            // check.
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Shows a bottom sheet holding a single-select calendar that starts weeks on Sunday. Days
     * before todayDate cannot be picked, and the title bar uses toolbar_color, which must be
     * parseable. Picking a day updates the date fields and closes the sheet.
     */
    private void calendar_date_dialog() {
        View header = getLayoutInflater().inflate(R.layout.popup_calendar_title, null);
        RelativeLayout title_layout = (RelativeLayout)header.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView)header.findViewById(R.id.txtBigTitle);
        calendarView = (MaterialCalendarView)header.findViewById(R.id.calendarView);
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gd);

        final DialogPlus calendar_date_dialog = DialogPlus.newDialog(Shuttle_Main.this)
                .setContentHolder(new ViewHolder(header))
                .setGravity(Gravity.BOTTOM)
                .create();
        calendar_date_dialog.show();

        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fromDate);

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                System.out.println("selected new date from  "+date);

                // Date.toString() is "EEE MMM dd HH:mm:ss zzz yyyy"
                String date_splitting = date.getDate().toString();
                // Space-separated tokens of that format: token 1 is the month abbreviation, token
                // 2 the two-digit day and token 5 the year. They are rebuilt into "dd/MMM/yyyy"
                // below.
                String parts[] = date_splitting.split(" ");
                month_from = parts[1];
                date_from = parts[2];
                year_from = parts[5];
                String changed_date = date.getDate().toString();

                Calendar cal = Calendar.getInstance();
                String inputString1 = date_from + "/" + month_from + "/" + year_from;
                // Parsed with Locale.US, so the English month abbreviations from the date string
                // match.
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
                try {
                    cal.setTime(sdf1.parse(inputString1));
                    String dateFromwithnewformatnew = sdf1.format(cal.getTime());

                    // Format-then-parse gives the chosen day at midnight. The derived strings
                    // below follow the same rules as in onCreate.
                    fromDate = sdf1.parse(dateFromwithnewformatnew);
                    SimpleDateFormat sdf_day = new SimpleDateFormat("EEE", Locale.US);
                    String formattedDate_day = sdf_day.format(fromDate);

                    SimpleDateFormat sdf_date = new SimpleDateFormat("dd", Locale.US);
                    datefrom = sdf_date.format(fromDate);

                    SimpleDateFormat cYear = new SimpleDateFormat("yyyy", Locale.US);
                    yearfrom = cYear.format(fromDate);

                    SimpleDateFormat cMonth = new SimpleDateFormat("MMM", Locale.US);
                    monthfrom = cMonth.format(fromDate);

                    SimpleDateFormat cMonthNo = new SimpleDateFormat("MM", Locale.US);
                    monthnofrom = cMonthNo.format(fromDate);

                    txtDate.setText(datefrom);
                    txtMonth.setText(monthfrom + " " + yearfrom);
                    txtDay.setText(formattedDate_day);

                    // The sheet is dismissed only after a successful parse. On ParseException it
                    // stays open and the previous date values remain.
                    calendar_date_dialog.dismiss();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the dialog first and ignores BadTokenException when the window cannot be attached. It
     * then makes it non-cancelable with a clear window background and the custom progressdialog
     * layout.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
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
        int id = item.getItemId();

        // The menuRight item toggles the right-hand drawer, which replaces the disabled drawer
        // indicator.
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

    /**
     * Fetches the route list off the UI thread and parses it in onPostExecute. Results travel
     * through response_received and error_badurl rather than through the return value, which is
     * always null.
     */
    public class GetRoute extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String error_badurl = "";
        String response_received = "";
        int product_count;
        String error_message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a non-cancelable spinner for the whole request. onPostExecute dismisses it on
            // every path.
            pd = createProgressDialog(Shuttle_Main.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // company_id and hotel_id from the intent are inserted into the query string as they
            // are.
            String url = "https://travel-portal.example/shuttle/api/?form=Route&formType=list&company_id=" + company_id + "&property_id=" + hotel_id + "&platform=travel";
            System.out.print(url);
            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                URL object = new URL(url);
                con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("GET");
                // HttpURLConnection throws IOException from getInputStream for error status codes,
                // so those responses end in the catch block with error_badurl set.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                // readLine drops line breaks, so the body is joined into one string with no
                // separators, which does not change JSON meaning.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("kgkgkdgd + " + response.toString());

                response_received = response.toString();

            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = ""+ex;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.dismiss();

            // Checks run in this order. A recorded error while online shows the bad-url alert with
            // the exception text. Being offline shows the connection alert whether or not an error
            // was recorded. Only then is the body parsed.
            if (!error_badurl.equals("") && ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.badurl_alert(error_badurl,Shuttle_Main.this);

            } else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Shuttle_Main.this);
            } else {
                boolean valid_json = jsonCheck.isJSONValid(response_received);
                if (valid_json) {
                    try {
                        JSONObject jsonObject = new JSONObject(response_received);

                        // Routes are rebuilt only when message is exactly "Success". Any other
                        // message leaves model_routes as it was, which is empty on the first load,
                        // and the From list is still rebuilt from it below.
                        error_message = jsonObject.getString("message");
                        if (error_message.equals("Success")) {
                            error_message = "none";

                            JSONObject jsonObject_status = jsonObject.getJSONObject("result");
                            JSONArray routeAttay = jsonObject_status.getJSONArray("route");
                            // Cleared first so that a repeated load replaces the routes instead of
                            // adding duplicates.
                            model_routes.clear();
                            // Expected shape: result.route is an array of objects, each with name,
                            // a pick_up_point string array and a destination array. Each
                            // destination has name, route_id and a drop_off_point string array.
                            for (int i = 0; i < routeAttay.length(); i++) {
                                JSONObject object_here_json = routeAttay.getJSONObject(i);
                                String name = object_here_json.getString("name");
                                JSONArray destinationArray = object_here_json.getJSONArray("destination");

                                ArrayList<String> pick_up_point = new ArrayList<String>();
                                JSONArray pick_up_points = object_here_json.getJSONArray("pick_up_point");
                                for (int j = 0; j < pick_up_points.length(); j++) {
                                    String pick_up_point_text = pick_up_points.getString(j);
                                    pick_up_point.add(pick_up_point_text);
                                }

                                ArrayList<Model_Destination> model_destinations = new ArrayList<>();
                                model_destinations.clear();
                                for (int j = 0; j < destinationArray.length(); j++) {
                                    JSONObject destination_objects = destinationArray.getJSONObject(j);
                                    String name_destinations = destination_objects.getString("name");
                                    String route_id_destinations = destination_objects.getString("route_id");
                                    JSONArray drop_off_points = destination_objects.getJSONArray("drop_off_point");
                                    ArrayList<String> drop_off_point = new ArrayList<>();
                                    for (int k = 0; k < drop_off_points.length(); k++) {
                                        String drop_off = drop_off_points.getString(k);
                                        drop_off_point.add(drop_off);
                                    }

                                    Model_Destination model_destination = new Model_Destination();
                                    model_destination.setName(name_destinations);
                                    model_destination.setRoute_id(route_id_destinations);

                                    model_destination.setDrop_off_point(drop_off_point);

                                    model_destinations.add(model_destination);
                                }

                                Model_Route modelR = new Model_Route();
                                modelR.setName(name);
                                modelR.setModel_destinations(model_destinations);
                                modelR.setPick_up_point(pick_up_point);

                                model_routes.add(modelR);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Some routes could not be loaded", Toast.LENGTH_LONG).show();
                    }

                    // Runs after both success and parse failure, so the From spinner always
                    // reflects whatever model_routes now holds.
                    from_place_array.clear();
                    from_place_array.add("-- From --");
                    for (int m=0;m<model_routes.size();m++){
                        Model_Route modelR_here = model_routes.get(m);
                        // Inserting at m+1 appends after the placeholder, so spinner position p
                        // maps to model_routes.get(p - 1).
                        from_place_array.add(m+1,modelR_here.getName());
                    }

                    ArrayAdapter<String> place_from_adapter = new ArrayAdapter<String>(Shuttle_Main.this, R.layout.spinner_item, from_place_array) {
                        @Override
                        public View getDropDownView( int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            if (position == 0) {
                                tv.setTextColor(Color.GRAY);
                            }
                            else {
                                tv.setTextColor(Color.BLACK);
                            }
                            return view;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return position > 0;
                        }
                    };
                    place_from_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
                    spinner_place_from.setAdapter(place_from_adapter);
                    // Resets From to the placeholder, so no route is picked until the user chooses
                    // one.
                    spinner_place_from.setSelection(0, true);
                } else {
                    // A body that fails the JSON check is shown to the user as the alert text.
                    ConnectionError.badurl_alert(response_received,Shuttle_Main.this);
                }
            }
        }
    }

    /**
     * Re-reads the status preference into a local variable that the runnable captures. If it is
     * "1", a new handler runs a check after 5 seconds and re-posts itself every 5 seconds until
     * onPause removes it. Each run calls AgentCheckingClass only when the agent preference is
     * neither empty nor the text "null".
     */
    private void checkingAgentStatus(){
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status = login_page_activity_travel.getPreferences(Shuttle_Main.this, "status");
        Log.d("status",status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences sharedPreferences_agent = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = sharedPreferences_agent.getString("agent", "");
                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Shuttle_Main.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);  //for interval...
                }
            }, 5000);
        }
    }

    /**
     * Builds and shows a dialog whose single OK button only cancels it. It is not called from the
     * code in this file.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Shuttle_Main.this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Inner class holding one route: its name, used as the From label, its destinations and its
     * pickup point names. The lists are kept by reference, so the pickup adapter shows this same
     * list.
     */
    public class Model_Route{
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Model_Destination> getModel_destinations() {
            return model_destinations;
        }

        public void setModel_destinations(ArrayList<Model_Destination> model_destinations) {
            this.model_destinations = model_destinations;
        }

        ArrayList<Model_Destination> model_destinations;

        ArrayList<String> pick_up_point;

        public ArrayList<String> getPick_up_point() {
            return pick_up_point;
        }

        public void setPick_up_point(ArrayList<String> pick_up_point) {
            this.pick_up_point = pick_up_point;
        }
    }

    /**
     * Inner class holding one destination: its name, used as the To label, the route_id sent as
     * ROUTE_ID and its drop-off point names.
     */
    public class Model_Destination {

        String name,route_id;
        ArrayList<String> drop_off_point;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRoute_id() {
            return route_id;
        }

        public void setRoute_id(String route_id) {
            this.route_id = route_id;
        }

        public ArrayList<String> getDrop_off_point() {
            return drop_off_point;
        }

        public void setDrop_off_point(ArrayList<String> drop_off_point) {
            this.drop_off_point = drop_off_point;
        }
    }

}
