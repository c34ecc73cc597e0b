/*
 * Turns the search from Shuttle_Main (company, route, date, party size) into a trip request, lists
 * the returned trips and fills two spinners with the route's pick-up and drop-off points. GetTrip
 * fills trips, pickup_ids and dropoff_ids in the same order as the list rows and spinner entries,
 * so a list or spinner position indexes straight into them. openTrip refuses trips without enough
 * free seats and otherwise passes the search, the trip's times and id and the chosen point ids to
 * Shuttle_Details. The no-trip message shows whenever the list ends up empty, whether no trips
 * came back or parsing failed.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trips of the route and date chosen on Shuttle_Main, with the route's pick-up and drop-off
 * points to choose from. A trip with enough free seats for the party opens Shuttle_Details with
 * the search, the trip and the chosen points.
 */
public class Shuttle_Timeslot extends AppCompatActivity {

    DrawerLayout drawer;
    Resources resources_language;
    /**
     * date stays "" when the day, month and year cannot be parsed, and the trip request then goes
     * out with an empty date.
     */
    String company_id, hotel_id, location_from, location_to, datefrom, monthfrom, yearfrom, route_id, date = "";
    int pax;
    Spinner spinner_pickup, spinner_dropoff;
    ListView lv_trip;
    TextView txtMessage;
    ArrayList<JSONObject> trips = new ArrayList<>();
    ArrayList<String> pickup_ids = new ArrayList<>(), dropoff_ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        company_id = b.getString("COMPANY_ID", "");
        hotel_id = b.getString("HOTEL_ID", "");
        location_from = b.getString("LOCATION_FROM", "");
        location_to = b.getString("LOCATION_TO", "");
        datefrom = b.getString("DATEFROM", "");
        monthfrom = b.getString("MONTHFROM", "");
        yearfrom = b.getString("YEARFROM", "");
        route_id = b.getString("ROUTE_ID", "");
        // Party size defaults to 1 when PAX is missing; openTrip compares it with each trip's free
        // seats.
        pax = b.getInt("PAX", 1);
        try {
            // "05", "Mar", year -> "year-03-05", the date form of the trip request
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                    new SimpleDateFormat("dd/MMM/yyyy", Locale.US).parse(datefrom + "/" + monthfrom + "/" + yearfrom));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        resources_language = LocaleHelper.setLocale(this, getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en")).getResources();
        setContentView(R.layout.shuttle_timeslot);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer), (RecyclerView) findViewById(R.id.rv_additional_drawer),
                new Login_Page_Activity_Travel().getPreferences(this, "status"), drawer);

        ((TextView) findViewById(R.id.txtLocation)).setText(location_from + " - " + location_to);
        ((TextView) findViewById(R.id.txtDate)).setText(datefrom + " " + monthfrom + " " + yearfrom + "   " + pax + " pax");
        spinner_pickup = (Spinner) findViewById(R.id.spinner_pickup);
        spinner_dropoff = (Spinner) findViewById(R.id.spinner_dropoff);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        // The text is set now but kept hidden until GetTrip knows whether any row was built.
        txtMessage.setText(resources_language.getString(R.string.shuttle_no_trip));
        txtMessage.setVisibility(View.GONE);
        lv_trip = (ListView) findViewById(R.id.lv_trip);
        lv_trip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // trips holds one object per list row in the same order, so the clicked position
                // picks the matching trip.
                openTrip(trips.get(position));
            }
        });

        new GetTrip().execute();
    }

    void openTrip(JSONObject trip) {
        // optInt gives 0 when available_seat is missing, so such a trip is refused for any party;
        // e.g. 3 free seats with pax 4 shows the toast and opens nothing.
        if (trip.optInt("available_seat") < pax) {
            Toast.makeText(this, resources_language.getString(R.string.shuttle_not_enough_seat), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, Shuttle_Details.class);
        intent.putExtra("COMPANY_ID", company_id);
        intent.putExtra("HOTEL_ID", hotel_id);
        intent.putExtra("PAX", pax);
        intent.putExtra("DATEFROM", datefrom);
        intent.putExtra("MONTHFROM", monthfrom);
        intent.putExtra("YEARFROM", yearfrom);
        intent.putExtra("TIMEFROM", trip.optString("depature_time"));
        intent.putExtra("TIMETO", trip.optString("arrival_time"));
        intent.putExtra("LOCATION_FROM", location_from);
        intent.putExtra("LOCATION_TO", location_to);
        // The spinner's selected position indexes the id list filled alongside its names; with no
        // points the id is sent as "".
        intent.putExtra("PICKUP_ID", pickup_ids.isEmpty() ? "" : pickup_ids.get(spinner_pickup.getSelectedItemPosition()));
        intent.putExtra("DROPOFF_ID", dropoff_ids.isEmpty() ? "" : dropoff_ids.get(spinner_dropoff.getSelectedItemPosition()));
        intent.putExtra("ROUTE_ID", route_id);
        intent.putExtra("TRIP_ID", trip.optString("trip_id"));
        startActivity(intent);
    }

    /** Fills ids with the points' place_id and returns their names. */
    ArrayList<String> points(JSONArray array, ArrayList<String> ids) throws JSONException {
        // ids is cleared and refilled so its order matches the returned names, which become the
        // spinner entries; a point missing place_id or name throws and stops the whole parse.
        ArrayList<String> names = new ArrayList<>();
        ids.clear();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getJSONObject(i).getString("place_id"));
            names.add(array.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /** "14:30:00" -> "02:30 PM", as Shuttle_Details shows it. */
    static String time(String hms) {
        try {
            // Parses a 24-hour time with seconds and formats it as 12-hour with an AM/PM marker
            // from the default locale; text that does not parse is returned unchanged.
            return new SimpleDateFormat("hh:mm aa").format(new SimpleDateFormat("HH:mm:ss").parse(hms));
        } catch (ParseException e) {
            return hms;
        }
    }

    public class GetTrip extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response_received = "", error_badurl = "";

        @Override
        protected void onPreExecute() {
            pd = Hotel_Activity_Details.createProgressDialog(Shuttle_Timeslot.this);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                response_received = Booking_List_WShuttle_Activity.getUrl("https://booking.example/shuttle/api/?form=Route&formType=trip&company_id="
                        + company_id + "&route_id=" + route_id + "&date=" + date + "&platform=travel");
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Offline is checked first; then a request error or a body that is not valid JSON
            // shows the bad-URL alert with the error text, or with the raw body when there was no
            // error.
            if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Shuttle_Timeslot.this);
                return;
            } else if (!error_badurl.equals("") || !jsonCheck.isJSONValid(response_received)) {
                ConnectionError.badurl_alert(error_badurl.equals("") ? response_received : error_badurl, Shuttle_Timeslot.this);
                return;
            }
            // rows and trips are rebuilt together; each row is added just before its trip, after
            // all its fields are read, so the two lists never get out of step.
            ArrayList<String> rows = new ArrayList<>();
            trips.clear();
            try {
                JSONObject json = new JSONObject(response_received);
                // Any message other than "Success" leaves both lists empty, which brings up the
                // no-trip message.
                if (json.getString("message").equals("Success")) {
                    JSONObject result_json = json.getJSONObject("result");
                    JSONObject route = result_json.getJSONObject("route");
                    // The spinners are filled before the trips are read, so a failure in the trip
                    // array still leaves the points to choose from, while a failure in the
                    // drop-off points leaves only the pick-up spinner filled.
                    spinner_pickup.setAdapter(new ArrayAdapter<>(Shuttle_Timeslot.this, R.layout.spinner_item,
                            points(route.getJSONObject("departure").getJSONArray("pick_up_point"), pickup_ids)));
                    spinner_dropoff.setAdapter(new ArrayAdapter<>(Shuttle_Timeslot.this, R.layout.spinner_item,
                            points(route.getJSONObject("destination").getJSONArray("drop_off_point"), dropoff_ids)));
                    JSONArray trip_array = result_json.getJSONArray("trip");
                    for (int i = 0; i < trip_array.length(); i++) {
                        JSONObject trip = trip_array.getJSONObject(i);
                        JSONObject duration = trip.getJSONObject("duration");
                        // A row reads e.g. "02:30 PM - 04:00 PM  (1h 30m)", then on a second line
                        // the vehicle name and type and free over total seats such as 12/20 with
                        // the seats-left label; a trip missing any of these fields throws and ends
                        // the loop, keeping the trips read before it.
                        rows.add(time(trip.getString("depature_time")) + " - " + time(trip.getString("arrival_time"))
                                + "  (" + duration.getInt("hour") + "h " + duration.getInt("minute") + "m)\n"
                                + trip.getString("vehicle_name") + " " + trip.getString("vehicle_type") + "  "
                                + trip.getInt("available_seat") + "/" + trip.getInt("total_seat") + " "
                                + resources_language.getString(R.string.shuttle_seat_left));
                        trips.add(trip);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set even after a parse failure, replacing any earlier list with whatever rows were
            // built.
            lv_trip.setAdapter(new ArrayAdapter<>(Shuttle_Timeslot.this, R.layout.simple_list_item_1, rows));
            txtMessage.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item opens the right-hand drawer when closed and closes it when open.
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
        // Wrapping the base context makes the activity's own resources follow the stored language
        // too.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
