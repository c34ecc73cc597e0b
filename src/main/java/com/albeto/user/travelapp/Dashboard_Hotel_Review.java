/*
 * Shows the details of one hotel booking. onCreate reads the booking and company ids from the
 * launching intent, theme colours, language, login status and agent from shared preferences, then
 * sets up the toolbar, status bar, drawer and localized section titles before starting
 * HotelBookedJSON. That task fetches the booking detail JSON in the background and stores rooms,
 * extras, dates and prices in activity fields. Its onPostExecute writes those fields into the
 * views and binds the room and extra adapters. When the login status is "1", onResume starts a
 * handler that runs an agent check every 5 seconds, and onPause calls removeMessages(0) on that
 * handler.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard_Hotel_Review extends AppCompatActivity {

    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();
    /**
     * Colour strings read from the "AppColorTheme" preferences; only nav_top_color is applied in
     * this class, to the toolbar and status bar.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
    int transparent_color;

    /**
     * These booking fields are written by HotelBookedJSON on its background thread and read
     * afterwards in onPostExecute; they stay null if the fetch or parse fails first.
     */
    String company_id,status,status_hotel,payment_method,hotel_id,hotel_name,date_from,date_to,date_booking,agent,booking_id;
    /**
     * Prices parsed from the response's price object; an empty value or the text "null" leaves 0.
     */
    double room_price,extra_price,total_price,tax_price,deposit_price,discount_price;
    TextView txtDateCheckIn,txtDatecheckout,txtroomprice,txtextraprice,txttotalprice,txtdeposit;
    RecyclerView rv_roomlist,rv_extra;
    LinearLayout extra_layout;

    /**
     * These lists are shared with the two adapters, which keep references to them rather than
     * copies.
     */
    ArrayList<Model_Room> model_rooms = new ArrayList<Model_Room>();
    ArrayList<Model_Extra> model_extras = new ArrayList<Model_Extra>();

    String language;
    Context context_language;
    /**
     * Resources for the stored language, used to set the section titles so they follow the
     * language preference.
     */
    Resources resources_language;

    /**
     * Assigned only inside checkingAgentStatus, which runs only when the login status is "1".
     */
    Handler handlerCheckAgent;

    Login_Page_Activity_Travel login_page_activity_travel;

    TextView txtBooking_title,txtCheckIn_title,txtcheckout_title,txtExtras,txtroomprice_title,txtextraprice_title,txttotalprice_title,txtdeposit_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The activity expects BOOKING_ID and COMPANY_ID extras; both go straight into the request
        // URL.
        booking_id = intent.getExtras().getString("BOOKING_ID");
        company_id = intent.getExtras().getString("COMPANY_ID");

        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sharedPreferences.getString("primary", "null");
        secondary_color = sharedPreferences.getString("secondary", "null");
        tertiary_color = sharedPreferences.getString("tertiary", "null");
        button_color = sharedPreferences.getString("button", "null");
        title_color = sharedPreferences.getString("title", "null");
        dashboard_color = sharedPreferences.getString("dashboard", "null");
        nav_top_color = sharedPreferences.getString("nav_top", "null");
        logo_color = sharedPreferences.getString("logo","null");
        icon_color = sharedPreferences.getString("icon","null");
        toolbar_color = sharedPreferences.getString("toolbar","null");
        transparent_color = sharedPreferences.getInt("transparent",0);

        //======= MULTI LANGUAGE ========//
        SharedPreferences prefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Falls back to "en" when no language has been chosen.
        language = prefs.getString("language", "en");

        // Both branches do the same thing, so resources_language always comes from
        // LocaleHelper.setLocale with the stored language, whatever language LocaleHelper
        // currently reports.
        if(LocaleHelper.getLanguage(this).equalsIgnoreCase(language)==false){
            context_language = LocaleHelper.setLocale(this, language);
            resources_language = context_language.getResources();
        }else{
            context_language = LocaleHelper.setLocale(this, language);
            resources_language = context_language.getResources();
        }

        setContentView(R.layout.dashboard_hotel_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared so the toolbar shows only its background colour and menu.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is synced, but its indicator is then disabled; the drawer is opened through
        // the menuRight item in onOptionsItemSelected instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Setting the status bar colour needs Lollipop or later. The string "#ffffff" must match
        // exactly and gives a black bar; any other value, such as "#1e88e5", is parsed and used as
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // A status of "1" turns on agent polling in onResume and onPause, and the status is also
        // passed to the drawer items.
        status = login_page_activity_travel.getPreferences(Dashboard_Hotel_Review.this, "status");
        Log.d("status",status);
        SharedPreferences loginpreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        // Defaults to the literal text "null", which is then sent unchanged as the agent query
        // parameter.
        agent = loginpreferences.getString("agent", "null");

        rv_roomlist = (RecyclerView) findViewById(R.id.rv_roomlist);
        txtDateCheckIn = (TextView) findViewById(R.id.txtDateCheckIn);
        txtDatecheckout = (TextView) findViewById(R.id.txtDatecheckout);
        txtroomprice = (TextView) findViewById(R.id.txtroomprice);
        txtextraprice = (TextView) findViewById(R.id.txtextraprice);
        txttotalprice = (TextView) findViewById(R.id.txttotalprice);
        txtdeposit = (TextView) findViewById(R.id.txtdeposit);
        rv_extra = (RecyclerView) findViewById(R.id.rv_extra);
        extra_layout = (LinearLayout) findViewById(R.id.extra_layout);

        txtBooking_title = (TextView) findViewById(R.id.txtBooking_title);
        txtCheckIn_title = (TextView) findViewById(R.id.txtCheckIn_title);
        txtcheckout_title = (TextView) findViewById(R.id.txtcheckout_title);
        txtExtras = (TextView) findViewById(R.id.txtExtras);
        txtroomprice_title = (TextView) findViewById(R.id.txtroomprice_title);
        txtextraprice_title = (TextView) findViewById(R.id.txtextraprice_title);
        txttotalprice_title = (TextView) findViewById(R.id.txttotalprice_title);
        txtdeposit_title = (TextView) findViewById(R.id.txtdeposit_title);

        // The titles are set from resources_language rather than the layout's own strings, so they
        // use the stored language even if it differs from the activity's configuration.
        txtroomprice_title.setText(resources_language.getString(R.string.booking_hotel_roomprice));
        txtBooking_title.setText(resources_language.getString(R.string.booking_hotel_title));
        txtCheckIn_title.setText(resources_language.getString(R.string.booking_hotel_checkin));
        txtcheckout_title.setText(resources_language.getString(R.string.booking_hotel_checkout));
        txtExtras.setText(resources_language.getString(R.string.booking_hotel_extras));
        txtextraprice_title.setText(resources_language.getString(R.string.booking_hotel_extrasprice));
        txttotalprice_title.setText(resources_language.getString(R.string.booking_hotel_totalprice));
        txtdeposit_title.setText(resources_language.getString(R.string.booking_hotel_deposit));

        // The booking is fetched only once per onCreate; onResume does not fetch it again.
        new HotelBookedJSON().execute();


    }

    /**
     * Background loader for the booking detail. It takes no parameters and returns null; results
     * reach onPostExecute through the activity's fields and lists.
     */
    public class HotelBookedJSON extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog returns a non-cancelable dialog, so the screen stays blocked
            // until onPostExecute dismisses it.
            pd = createProgressDialog(Dashboard_Hotel_Review.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String URLLINK = null;

            // The query joins the booking detail action with company_id, booking_id and agent as
            // read in onCreate.
            URLLINK = "https://api.example/hotelbookingdev/hotel/?form=bookingapps" +
                    "&action=bookingdetail" +
                    "&company_id=" + company_id +
                    "&booking_id="+ booking_id +
                    "&agent="+ agent ;

            System.out.print(URLLINK);

            HttpURLConnection con = null;
            try {
                URL url = new URL(URLLINK);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                // getResponseCode sends the request. For an error status, getInputStream throws
                // IOException, which skips parsing entirely.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + URLLINK);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine drops the line breaks, which does not matter for JSON once the lines
                // are joined.
                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }

                try {
                    // The expected shape is result holding price (room, extra, total, tax,
                    // deposit, discount), room_list items (room_id, name, quantity), extra_list
                    // items (extra_id, name), and the scalar booking fields. Any missing key
                    // throws JSONException and abandons the rest of the parse.
                    JSONObject jsonObj = new JSONObject(response.toString());
                    JSONObject result_object = jsonObj.getJSONObject("result");

                    JSONObject price_object = result_object.getJSONObject("price");

                    JSONArray room_array = result_object.getJSONArray("room_list");
                    JSONArray extra_array = result_object.getJSONArray("extra_list");

                    // Clearing before refilling keeps the list from holding rooms from an earlier
                    // run.
                    model_rooms.clear();
                    for(int i = 0; i < room_array.length(); i++) {
                        JSONObject jsonObject = room_array.getJSONObject(i);
                        Model_Room model_room = new Model_Room();

                        String Joomla_room_id = jsonObject.getString("room_id");
                        String Joomla_name = jsonObject.getString("name");
                        int Joomla_quantity = jsonObject.getInt("quantity");

                        model_room.setRoom_id(Joomla_room_id);
                        model_room.setName(Joomla_name);
                        model_room.setQuantity(Joomla_quantity);

                        model_rooms.add(model_room);
                    }

                    model_extras.clear();
                    for(int i = 0; i < extra_array.length(); i++) {
                        JSONObject jsonObject = extra_array.getJSONObject(i);
                        Model_Extra model_extra = new Model_Extra();

                        String Joomla_extra_id = jsonObject.getString("extra_id");
                        String Joomla_extra_name = jsonObject.getString("name");

                        model_extra.setName(Joomla_extra_name);
                        model_extra.setExtra_id(Joomla_extra_id);

                        model_extras.add(model_extra);
                    }

                    // Both lists are filled before these scalar fields. If a key below is missing,
                    // onPostExecute shows the read error instead of the rooms and extras.
                    hotel_id = result_object.getString("hotel_id");
                    hotel_name = result_object.getString("hotel_name");
                    date_from = result_object.getString("date_from");
                    date_to = result_object.getString("date_to");
                    payment_method = result_object.getString("payment_method");

                    String room_price_cert = price_object.getString("room");
                    // For example, "250.00" becomes 250.0, while "" or "null" becomes 0. The
                    // equals(null) test is always false, so it never changes the result.
                    if(!room_price_cert.equals("") && !room_price_cert.equals("null") && !room_price_cert.equals(null)){
                        room_price = Double.parseDouble(room_price_cert);
                    }else{
                        room_price = 0;
                    }

                    String extra_price_cert = price_object.getString("extra");
                    if(!extra_price_cert.equals("") && !extra_price_cert.equals("null") && !extra_price_cert.equals(null)){
                        extra_price = Double.parseDouble(extra_price_cert);
                    }else{
                        extra_price = 0;
                    }

                    String total_price_cert = price_object.getString("total");
                    if(!total_price_cert.equals("") && !total_price_cert.equals("null") && !total_price_cert.equals(null)){
                        total_price = Double.parseDouble(total_price_cert);
                    }else{
                        total_price = 0;
                    }

                    String tax_price_cert = price_object.getString("tax");
                    if(!tax_price_cert.equals("") && !tax_price_cert.equals("null") && !tax_price_cert.equals(null)){
                        tax_price = Double.parseDouble(tax_price_cert);
                    }else{
                        tax_price = 0;
                    }

                    String deposit_price_cert = price_object.getString("deposit");
                    if(!deposit_price_cert.equals("") && !deposit_price_cert.equals("null") && !deposit_price_cert.equals(null)){
                        deposit_price = Double.parseDouble(deposit_price_cert);
                    }else{
                        deposit_price = 0;
                    }

                    String discount_price_cert = price_object.getString("discount");
                    if(!discount_price_cert.equals("") && !discount_price_cert.equals("null") && !discount_price_cert.equals(null)){
                        discount_price = Double.parseDouble(discount_price_cert);
                    }else{
                        discount_price = 0;
                    }

                    status_hotel = result_object.getString("status");
                    date_booking = result_object.getString("date_booking");


                } catch (final JSONException e) {
                    e.printStackTrace();
                    errorMessage = "Booking details could not be read.";
                }

            } catch (IOException e) {
                // On a network failure, onPostExecute still runs and shows the connection alert
                // instead of the booking.
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // The dialog is dismissed first, whatever the fetch outcome.
            pd.dismiss();
            if (no_connection) {
                connection_alert();
                return;
            }
            if (errorMessage != null) {
                Toast.makeText(Dashboard_Hotel_Review.this, errorMessage, Toast.LENGTH_LONG).show();
                return;
            }

            txtDateCheckIn.setText(date_from);
            txtDatecheckout.setText(date_to);
            // Two decimals plus a " MYR" suffix, so 1234.5 shows as "1234.50 MYR". String.format
            // uses the device's default locale, so the decimal separator follows the device.
            txtroomprice.setText(String.format("%.2f", room_price) + " MYR");
            txtextraprice.setText(String.format("%.2f", extra_price) + " MYR");
            txttotalprice.setText(String.format("%.2f", total_price) + " MYR");
            txtdeposit.setText(String.format("%.2f", deposit_price) + " MYR");

            // The adapters are created only now, after the background task has filled the shared
            // lists.
            rv_roomlist.setAdapter(new RoomListAdapter(Dashboard_Hotel_Review.this,model_rooms));
            rv_roomlist.setLayoutManager(new LinearLayoutManager(Dashboard_Hotel_Review.this));

            rv_extra.setAdapter(new ExtraListAdapter(Dashboard_Hotel_Review.this,model_extras));
            rv_extra.setLayoutManager(new LinearLayoutManager(Dashboard_Hotel_Review.this));

            // The whole extras section is hidden when the booking has no extras.
            if(model_extras.size() == 0) {
                extra_layout.setVisibility(View.GONE);
            }else{
                extra_layout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds the app's standard progress dialog. The dialog is shown before its content view is
     * set, because showing installs the default content, which the progressdialog layout then
     * replaces. A BadTokenException from a window that is not yet attached is ignored.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {}
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom layout visible.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menuRight item toggles the right-hand drawer: it closes the drawer when open and
        // opens it otherwise.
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
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefs.getString("language", "en");

        if(LocaleHelper.getLanguage(this).equalsIgnoreCase(language)==false){
            context_language = LocaleHelper.setLocale(this, language);
            resources_language = context_language.getResources();
        }else{
            context_language = LocaleHelper.setLocale(this, language);
            resources_language = context_language.getResources();
        }
        if(status.equals("1")){
            checkingAgentStatus();
        }
        DrawerItem drawer_item = new DrawerItem();
        // DrawerItem fills both drawer lists, and status is passed so the entries can depend on
        // login state.
        drawer_item.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads the status again from preferences into a local that hides the field. Each call creates
     * a new Handler whose runnable first runs after 5000 ms.
     */
    private void checkingAgentStatus() {
        final String status = new Login_Page_Activity_Travel().getPreferences(Dashboard_Hotel_Review.this, "status");
        Log.d("status",status);
        if(status.equals("1")){
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable(){
                public void run(){
                    if(status.equals("1")){
                        SharedPreferences loginpreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent = loginpreferences.getString("agent", "");
                        // The check runs only when a real agent value is stored; an empty value or
                        // the text "null" skips it for this tick.
                        if(!agent.equals("") && !agent.equals("null")){
                            AgentCheckingClass agentChecking = new AgentCheckingClass();
                            agentChecking.checkingAgentStatus(Dashboard_Hotel_Review.this);
                        }
                    }

                    // The runnable reschedules itself whether or not the check ran, so polling
                    // continues every 5 seconds until messages are removed in onPause.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }

    }



    /**
     * Holds one room row from room_list. It is an inner class, so each instance keeps a reference
     * to the activity.
     */
    public class Model_Room{
        String room_id,name;
        int quantity;

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Holds one extra from extra_list, with only an id and a name.
     */
    public class Model_Extra{
        String extra_id,name;

        public String getExtra_id() {
            return extra_id;
        }

        public void setExtra_id(String extra_id) {
            this.extra_id = extra_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Binds the shared model_rooms list; the quantity is shown with an "x" prefix, so 2 becomes
     * "x2".
     */
    public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.RoomListViewHolder>{
        Context c;
        ArrayList<Model_Room> model_rooms;

        public RoomListAdapter(Context c, ArrayList<Model_Room> model_rooms) {
            this.c = c;
            this.model_rooms = model_rooms;
        }

        @Override
        public RoomListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.cardview_dashboard_room_list,parent,false);
            RoomListViewHolder holder = new RoomListViewHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(RoomListViewHolder holder, int position) {
            final Model_Room m = model_rooms.get(position);

            holder.txtRoomName.setText(m.getName());
            holder.txtRoomQuantity.setText("x" + m.getQuantity());
        }

        @Override
        public int getItemCount() {
            return model_rooms.size();
        }

        public class RoomListViewHolder extends RecyclerView.ViewHolder {

            TextView txtRoomName,txtRoomQuantity;

            public RoomListViewHolder(View itemView) {
                super(itemView);

                txtRoomName = (TextView) itemView.findViewById(R.id.txtRoomName);
                txtRoomQuantity = (TextView) itemView.findViewById(R.id.txtRoomQuantity);

            }

        }

    }

    /**
     * Reuses the room card layout's view ids, so the extra's name goes into txtRoomName.
     */
    public class ExtraListAdapter extends RecyclerView.Adapter<ExtraListAdapter.ExtraListViewHolder>{
        Context c;
        ArrayList<Model_Extra> model_extras;

        public ExtraListAdapter(Context c, ArrayList<Model_Extra> model_extras) {
            this.c = c;
            this.model_extras = model_extras;
        }

        @Override
        public ExtraListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.cardview_dashboard_extra_list,parent,false);
            ExtraListViewHolder holder = new ExtraListViewHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(ExtraListViewHolder holder, int position) {
            final Model_Extra m = model_extras.get(position);

            holder.txtRoomName.setText(m.getName());
        }

        @Override
        public int getItemCount() {
            return model_extras.size();
        }

        public class ExtraListViewHolder extends RecyclerView.ViewHolder {

            TextView txtRoomName,txtRoomQuantity;

            public ExtraListViewHolder(View itemView) {
                super(itemView);

                txtRoomName = (TextView) itemView.findViewById(R.id.txtRoomName);
                txtRoomQuantity = (TextView) itemView.findViewById(R.id.txtRoomQuantity);

                // The quantity view is hidden once per holder, so every extra row shows only its
                // name.
                txtRoomQuantity.setVisibility(View.GONE);

            }

        }

    }

    /**
     * Shows a dialog saying there is no internet connection; its single OK button only cancels the
     * dialog.
     */
    public void connection_alert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Dashboard_Hotel_Review.this);
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("You need to have mobile data or Wifi to access this");

        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
