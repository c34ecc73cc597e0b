/*
 * Shows a user's request and chat history grouped by category and opens the matching detail or
 * chat screen when an entry is tapped. onCreate applies the stored theme colors and language,
 * builds the right-hand drawer for the sign-in state and finds the views. Each onResume starts
 * HistoryJSON, which posts to the chatList endpoint, turns up to four response sections into
 * Model_History_Category objects and then attaches ChatCategoryHistoryAdapter on the UI thread.
 * That adapter nests one ChatListHistoryAdapter per category to format each Model_Chat_History
 * row, and general rows start getLastSentences to fetch their latest message or star rating.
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
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the theme colors, locale resources, company id and sign-in status that its inner tasks and
 * adapters read directly. The inner classes are non-static so they can use these fields and call
 * startActivity and getSharedPreferences on this activity.
 */
public class Amenities_History_List extends AppCompatActivity {
    /**
     * list_rv shows the history categories, rv_drawer shows the drawer entries, and
     * rv_additional_drawer is handed to the drawer adapters and to DrawerItem together with
     * rv_drawer.
     */
    RecyclerView list_rv,
            rv_drawer,
            rv_additional_drawer;


    /**
     * Shared by both drawer builders, each of which clears it first so that switching between the
     * signed-in and signed-out lists never mixes entries.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();
    String language;
    /**
     * Colors are kept as strings for Color.parseColor. The "null" fallback used when a key is
     * absent is not a parsable color, so nav_top and primary must already be stored in the
     * AppColorTheme preferences or parseColor throws IllegalArgumentException when the toolbar or
     * a header is styled.
     */
    String outgoing_chat, button_color, secondary_color, title_color, primary_color, dashboard_color, tertiary_color, toolbar_color, icon_color, nav_top_color, logo_color;
    int transparent_color;
    /**
     * Resources taken from the locale-wrapped context, so the drawer labels come out in the chosen
     * language; they are refreshed in onResume as well as in onCreate.
     */
    Resources resources_language;
    Context context_language;
    /**
     * Instantiated only for its getPreferences helper, which reads the "status" preference.
     */
    Login_Page_Activity_Travel login_page_activity_travel;
    DrawerLayout drawer;
    TextView txtMessage, txtNoChat;
    ScrollView scrollView;
    /**
     * Created only in checkingAgentStatus and only when the user is signed in, so it stays null
     * for signed-out users.
     */
    Handler handlerCheckAgent;


    String company_id, type = "qr_request";
    String status;
    ArrayList<Model_History_Category> model_history_categories = new ArrayList<>();

    /**
     * Builds the shared loading dialog: it is shown first and only then given the custom
     * progressdialog layout, because a dialog built on AlertDialog installs its own layout when
     * first shown and that would replace a layout set earlier.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // If the activity's window is no longer valid, show throws BadTokenException; it is
            // swallowed so the caller still gets a dialog object it can dismiss.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background lets only the custom layout's own drawing be seen,
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must be started with extras; a missing bundle makes getString fail. A
        // missing COMPANY_ID becomes "", which is then sent as-is in every request.
        Bundle getBundle = this.getIntent().getExtras();
        company_id = getBundle.getString("COMPANY_ID", "");

        // Theme colors are written elsewhere into the private AppColorTheme preferences and only
        // read here.
        SharedPreferences prefs = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = prefs.getString("primary", "null");
        secondary_color = prefs.getString("secondary", "null");
        tertiary_color = prefs.getString("tertiary", "null");
        button_color = prefs.getString("button", "null");
        title_color = prefs.getString("title", "null");
        dashboard_color = prefs.getString("dashboard", "null");
        nav_top_color = prefs.getString("nav_top", "null");
        logo_color = prefs.getString("logo", "null");
        icon_color = prefs.getString("icon", "null");
        toolbar_color = prefs.getString("toolbar", "null");
        transparent_color = prefs.getInt("transparent", 0);
        outgoing_chat = prefs.getString("outgoing_chat", "null");

        SharedPreferences preferences_language = this.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // The language code defaults to "en" when the user has never picked one.
        language = preferences_language.getString("language", "en");

        // Both branches of the conditional give the stored language, so the locale is always set
        // to the saved choice, and the returned context supplies the localized resources.
        context_language = LocaleHelper.setLocale(Amenities_History_List.this, LocaleHelper.getLanguage(Amenities_History_List.this).equalsIgnoreCase(language) ? language : language);
        resources_language = context_language.getResources();

        setContentView(R.layout.concierge_history_list);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Throws if nav_top holds the "null" fallback, since that string is not a color.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle still syncs with the drawer, but its icon is hidden; the drawer is instead
        // opened from the menuRight action.
        toggle.setDrawerIndicatorEnabled(false);
        // Coloring the status bar needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase text "#ffffff" gets a black status bar; "#FFFFFF" or any
            // other value is parsed and used as the bar color itself.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }


        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        //drawer item
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Only the exact string "1" counts as signed in. The value is kept in the status field,
        // and onResume and onPause branch on this same copy.
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            sign_in_item();
        } else {
            not_sign_in_item();
        }

        list_rv = (RecyclerView) findViewById(R.id.list_rv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        txtNoChat = (TextView) findViewById(R.id.txtNoChat);

        RelativeLayout top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        // The layout's top section is hidden on this screen.
        top_layout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that supplies the menuRight item handled below.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The drawer sits on the right edge, so menuRight toggles it with Gravity.RIGHT: it closes
        // when open and opens when closed, and the event is consumed either way.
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
     * Builds the signed-out drawer from two string arrays that must line up by index: entry i of
     * NotSignInItem is the label and entry i of NotSignInItemID is its id. The id array must be at
     * least as long as the label array, or get(i) throws.
     */
    public void not_sign_in_item() {
        drawer_item_models.clear();
        List<String> mItems_list = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItem));
        List<String> mItems_id = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItemID));
        for (int i = 0; i < mItems_list.size(); i++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            // Entries whose id is "distance_mode" are left out of the list. For example, labels
            // [A, B, C] with ids [home, distance_mode, logout] give two drawer rows, A/home and
            // C/logout.
            if (mItems_id.get(i).equals("distance_mode")) {
            } else {
                drawer_item_model.setName(mItems_list.get(i));
                drawer_item_model.setId(mItems_id.get(i));
                drawer_item_models.add(drawer_item_model);
            }

        }
        // The adapter receives the drawer and both recyclers, so a tapped row can close the drawer
        // or refill the lists.
        rv_drawer.setAdapter(new Nav_NotSignIn_Travel_Adapter(this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Same filtering as not_sign_in_item, but it reads the SignInItem/SignInItemID arrays and uses
     * the signed-in adapter.
     */
    public void sign_in_item() {
        drawer_item_models.clear();
        List<String> mItems_list = Arrays.asList(resources_language.getStringArray(R.array.SignInItem));
        List<String> mItems_id = Arrays.asList(resources_language.getStringArray(R.array.SignInItemID));
        for (int i = 0; i < mItems_list.size(); i++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            if (mItems_id.get(i).equals("distance_mode")) {
            } else {
                drawer_item_model.setName(mItems_list.get(i));
                drawer_item_model.setId(mItems_id.get(i));
                drawer_item_models.add(drawer_item_model);
            }
        }
        rv_drawer.setAdapter(new Nav_SignIn_Travel_Adapter(this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Shown by HistoryJSON when the request fails with an IOException. Its texts are fixed English
     * strings, not read from resources_language.
     */
    public void connection_alert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("No Internet Connection");

        // set dialog message
        alertDialogBuilder
                .setMessage("You need to have mobile data or Wifi to access this")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public void onResume() {
        // The language is read again so that a change made on another screen takes effect when the
        // user returns here.
        super.onResume();
        SharedPreferences sharedpreferences = this.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sharedpreferences.getString("language", "en");

        context_language = LocaleHelper.setLocale(Amenities_History_List.this, LocaleHelper.getLanguage(Amenities_History_List.this).equalsIgnoreCase(language) ? language : language);
        resources_language = context_language.getResources();

        // Uses the status captured in onCreate; the periodic agent check is started only for
        // signed-in users.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // An AsyncTask instance can run only once, so each resume creates a new one; the list is
        // therefore reloaded every time the screen comes back into view.
        new HistoryJSON().execute();

        // Passes this activity, both drawer lists, the sign-in status and the drawer to DrawerItem
        // on every resume, after onCreate has already filled rv_drawer.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(Amenities_History_List.this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The guard matches the one in onResume: handlerCheckAgent exists only on the signed-in
        // path, so it is touched only when status is "1".
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Schedules a repeating check that calls AgentCheckingClass every five seconds while an agent
     * name is stored. The status is read again here into a local that hides the field, so this
     * method uses the current stored value rather than the one saved in onCreate.
     */
    private void checkingAgentStatus() {
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            // The first check runs 5000 ms after scheduling, not right away.
            handlerCheckAgent.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (status.equals("1")) {
                        SharedPreferences sharedpreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        // The check is skipped when no agent is stored, whether the value is empty
                        // or the literal text "null", but the timer keeps running either way.
                        String agent_username = sharedpreferences.getString("agent", "");
                        if (!agent_username.equals("") && !agent_username.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Amenities_History_List.this);
                        }
                    }
                    // The runnable posts itself again, so checks repeat every 5000 ms for as long
                    // as this runnable stays queued on handlerCheckAgent.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Loads the history off the UI thread. doInBackground reports its outcome only through
     * no_connection, error and the task's own category list, and onPostExecute reads those fields
     * on the UI thread to pick the alert, list or toast path.
     */
    public class HistoryJSON extends AsyncTask<String, String, String> {
        /**
         * Set only when the network exchange throws IOException; error stays null in that case.
         */
        boolean no_connection = false;
        String state_chosen, hotel_id_single;
        /**
         * Holds "none" on success, the server's own error text when the response has an "error"
         * key, or a fixed message when parsing fails.
         */
        String error;
        ProgressDialog pd;
        int total_count_hotel_general,total_count;
        // Each load fills its own list, so the list behind an attached adapter is not changed off
        // the UI thread.
        ArrayList<Model_History_Category> model_history_categories = new ArrayList<>();

        protected void onPreExecute() {
            // Runs on the UI thread before the request starts, so the dialog covers the whole
            // load; onPostExecute dismisses it on every path.
            pd = createProgressDialog(Amenities_History_List.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences sharedpreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            // When no agent is stored, the literal text "null" is sent as the agent value.
            String agent_username = sharedpreferences.getString("agent", "null");

                URL url;

                String body = "";
                // The body starts with "&" and carries company_id and agent as form fields.
                body += "&company_id=" + Uri.encode(company_id) + "&agent=" + Uri.encode(agent_username);
                // Values are percent-encoded, so "a b" becomes "a%20b" and reserved characters
                // such as '&' or '=' in company_id or the agent name are escaped too.
                body = body.replace(" ", "%20");
                // Content-Length counts bytes. Uri.encode leaves only ASCII in the body, so bytes
                // equal characters: company_id "7" and agent "ann" give "&company_id=7&agent=ann",
                // which is 23 bytes.
                int postDataLength = body.getBytes(Charset.forName("UTF-8")).length;
                try {
                    String urlParameters = body;

                    url = new URL("https://api.travelservice.example/hotelbookingdev/hotel/?form=ChatApps&action=chatList");

                    HttpsURLConnection conn;

                    conn = (HttpsURLConnection) url.openConnection();

                    // A form-encoded POST. setDoOutput(true) is needed before getOutputStream can
                    // be used to write the body.
                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn.setDoOutput(true);


                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    // The body is written as UTF-8 bytes, matching the Content-Length above.
                    wr.write(urlParameters.getBytes(Charset.forName("UTF-8")));
                    wr.flush();
                    wr.close();


                    // Reading the response code sends the request and waits for the reply; the
                    // println calls only echo the URL, body and code to standard output.
                    int responseCode = conn.getResponseCode();
                    System.out.println("\nSending 'POST' request to URL : " + url);
                    System.out.println("Post parameters : " + urlParameters);
                    System.out.println("Response Code : " + responseCode);


                    // HttpURLConnection's getInputStream throws an IOException for error statuses
                    // such as 404 or 500, so those replies take the no-connection path below
                    // rather than the error-text path.
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    // readLine drops line breaks and the lines are joined with nothing between
                    // them, which keeps the JSON valid because its structure does not rely on
                    // newlines.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    String a = response.toString();
                    try {
                        JSONObject obj = new JSONObject(a);
                        // A top-level "error" key means the server refused the request; its text
                        // is shown in a toast and no list is built.
                        if (obj.has("error")) {
                            error = obj.getString("error");
                        } else {
                            error = "none";

                            // "result" must contain all four sections, qr_request, request,
                            // complain and general, each with a "list" array; any missing key
                            // throws JSONException and lands in the catch below.
                            JSONObject obj1 = obj.getJSONObject("result");
                            // The list is cleared before refilling so repeated resumes do
                            // not stack duplicate categories.
                            model_history_categories.clear();

                            // In-house requests come first, so when present they are always the
                            // first category shown.
                            JSONObject object_request = obj1.getJSONObject("qr_request");
                            JSONArray array_result = object_request.getJSONArray("list");
                            System.out.println(" yuuu " + array_result);
                            // A section with an empty list adds no category. Between zero and four
                            // categories result, always in the order qr_request, request,
                            // complain, general.
                            if (array_result.length() > 0) {
                                Model_History_Category model_history_category = new Model_History_Category();
                                model_history_category.setType("qr_request");
                                // Stores the entry count for the category; for example, three list
                                // items give an actual_chat_size of 3.
                                model_history_category.setActual_chat_size(array_result.length());
                                ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
                                model_chat_histories.clear();

                                for (int j = 0; j < array_result.length(); j++) {
                                    JSONObject obj2 = array_result.getJSONObject(j);

                                    // These entries carry "request_id" rather than "convo_id"; it
                                    // is stored in convo_id, and the click handler later passes it
                                    // on as REQUEST_ID.
                                    String convo_id = obj2.getString("request_id");
                                    String date_insert = obj2.getString("date_insert");
                                    String status = obj2.getString("status");
                                    String date_update = obj2.getString("date_update");
                                    // These entries have no unread counter, so it is fixed at 0
                                    // and their badge stays hidden.
                                    int unread = 0;

                                    // Here the hotel sits under "hotel" with a "name" key, while
                                    // the room number is read from the entry itself; the other
                                    // sections use "description" and "hotel_name" instead.
                                    JSONObject obj3 = obj2.getJSONObject("hotel");
                                    String hotel_id = obj3.getString("hotel_id");
                                    String hotel_name = obj3.getString("name");
                                    String room_no = obj2.getString("room_no");
                                    String room_list = "";
                                    String booking_number = "";
                                    // room_list is optional, but when it is present booking_number
                                    // must be too, or getString throws and the whole load fails.
                                    // When room_list is absent, both fields stay "".
                                    if (obj3.has("room_list")) {

                                        room_list = obj3.getString("room_list");
                                        booking_number = obj3.getString("booking_number");
                                    }

                                    Model_Chat_History model_chat_history = new Model_Chat_History();
                                    model_chat_history.setConvo_id(convo_id);
                                    model_chat_history.setDate_insert(date_insert);
                                    model_chat_history.setStatus(status);
                                    model_chat_history.setDate_update(date_update);
                                    model_chat_history.setUnread(unread);
                                    model_chat_history.setRoom_no(room_no);
                                    model_chat_history.setHotel_id(hotel_id);
                                    model_chat_history.setHotel_name(hotel_name);
                                    model_chat_history.setRoom_list(room_list);
                                    model_chat_history.setBooking_number(booking_number);

                                    model_chat_histories.add(model_chat_history);
                                }
                                model_history_category.setModel_chat_histories(model_chat_histories);
                                model_history_categories.add(model_history_category);

                            }

                            // In reservation requests, every field is required, including unread,
                            // room_list and booking_number; a single missing key makes the whole
                            // load fail with the fixed error message.
                            JSONObject object_request1 = obj1.getJSONObject("request");
                            JSONArray array_result1 = object_request1.getJSONArray("list");
                            if (array_result1.length() > 0) {
                                Model_History_Category model_history_category = new Model_History_Category();
                                model_history_category.setType("request");
                                model_history_category.setActual_chat_size(array_result1.length());
                                ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
                                model_chat_histories.clear();

                                for (int j = 0; j < array_result1.length(); j++) {
                                    JSONObject obj2 = array_result1.getJSONObject(j);

                                    String convo_id = obj2.getString("convo_id");
                                    String date_insert = obj2.getString("date_insert");
                                    String status = obj2.getString("status");
                                    String date_update = obj2.getString("date_update");
                                    // getInt also accepts a numeric string such as "2", but throws
                                    // on any other text.
                                    int unread = obj2.getInt("unread");

                                    JSONObject obj3 = obj2.getJSONObject("description");
                                    String hotel_id = obj3.getString("hotel_id");
                                    String hotel_name = obj3.getString("hotel_name");
                                    String room_list = obj3.getString("room_list");
                                    String booking_number = obj3.getString("booking_number");

                                    Model_Chat_History model_chat_history = new Model_Chat_History();
                                    model_chat_history.setConvo_id(convo_id);
                                    model_chat_history.setDate_insert(date_insert);
                                    model_chat_history.setStatus(status);
                                    model_chat_history.setDate_update(date_update);
                                    model_chat_history.setUnread(unread);
                                    model_chat_history.setHotel_id(hotel_id);
                                    model_chat_history.setHotel_name(hotel_name);
                                    model_chat_history.setRoom_list(room_list);
                                    model_chat_history.setBooking_number(booking_number);

                                    model_chat_histories.add(model_chat_history);
                                }
                                model_history_category.setModel_chat_histories(model_chat_histories);
                                model_history_categories.add(model_history_category);

                            }

                            // Complaints read their hotel data under "description" like
                            // reservation requests, but room_list and booking_number are optional
                            // and default to "".
                            JSONObject object_request2 = obj1.getJSONObject("complain");
                            JSONArray array_result2 = object_request2.getJSONArray("list");
                            System.out.println(" yuuu " + array_result2);
                            if (array_result2.length() > 0) {
                                Model_History_Category model_history_category = new Model_History_Category();
                                model_history_category.setType("complain");
                                model_history_category.setActual_chat_size(array_result2.length());
                                ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
                                model_chat_histories.clear();

                                for (int j = 0; j < array_result2.length(); j++) {
                                    JSONObject obj2 = array_result2.getJSONObject(j);

                                    String convo_id = obj2.getString("convo_id");
                                    String date_insert = obj2.getString("date_insert");
                                    String status = obj2.getString("status");
                                    String date_update = obj2.getString("date_update");
                                    int unread = obj2.getInt("unread");
                                    String room_list = "";

                                    JSONObject obj3 = obj2.getJSONObject("description");
                                    String hotel_id = obj3.getString("hotel_id");
                                    String hotel_name = obj3.getString("hotel_name");
                                    String booking_number = "";
                                    if (obj3.has("room_list")) {
                                        room_list = obj3.getString("room_list");
                                        booking_number = obj3.getString("booking_number");
                                    }

                                    Model_Chat_History model_chat_history = new Model_Chat_History();
                                    model_chat_history.setConvo_id(convo_id);
                                    model_chat_history.setDate_insert(date_insert);
                                    model_chat_history.setStatus(status);
                                    model_chat_history.setDate_update(date_update);
                                    model_chat_history.setUnread(unread);
                                    model_chat_history.setHotel_id(hotel_id);
                                    model_chat_history.setHotel_name(hotel_name);
                                    model_chat_history.setRoom_list(room_list);
                                    model_chat_history.setBooking_number(booking_number);

                                    model_chat_histories.add(model_chat_history);
                                }
                                model_history_category.setModel_chat_histories(model_chat_histories);
                                model_history_categories.add(model_history_category);

                            }

                            // General inquiries set no room list, booking number or room number,
                            // so those fields stay null. The list adapter never reads them for
                            // this type, because general rows fetch their last message instead.
                            JSONObject object_request3 = obj1.getJSONObject("general");
                            JSONArray array_result3 = object_request3.getJSONArray("list");
                            if (array_result3.length() > 0) {
                                Model_History_Category model_history_category = new Model_History_Category();
                                model_history_category.setType("general");
                                model_history_category.setActual_chat_size(array_result3.length());
                                ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
                                model_chat_histories.clear();

                                for (int j = 0; j < array_result3.length(); j++) {
                                    JSONObject obj2 = array_result3.getJSONObject(j);

                                    String convo_id = obj2.getString("convo_id");
                                    String date_insert = obj2.getString("date_insert");
                                    String status = obj2.getString("status");
                                    String date_update = obj2.getString("date_update");
                                    int unread = obj2.getInt("unread");

                                    JSONObject obj3 = obj2.getJSONObject("description");
                                    String hotel_id = obj3.getString("hotel_id");
                                    String hotel_name = obj3.getString("hotel_name");

                                    Model_Chat_History model_chat_history = new Model_Chat_History();
                                    model_chat_history.setConvo_id(convo_id);
                                    model_chat_history.setDate_insert(date_insert);
                                    model_chat_history.setStatus(status);
                                    model_chat_history.setDate_update(date_update);
                                    model_chat_history.setUnread(unread);
                                    model_chat_history.setHotel_id(hotel_id);
                                    model_chat_history.setHotel_name(hotel_name);

                                    model_chat_histories.add(model_chat_history);
                                }
                                model_history_category.setModel_chat_histories(model_chat_histories);
                                model_history_categories.add(model_history_category);

                            }
                            // The result string is unused; onPostExecute works from the fields set
                            // above.
                            return null;
                        }

                    } catch (JSONException e) {
                        // Categories already added before the failing key stay in the list but are
                        // never shown, because onPostExecute builds the list only when error is
                        // "none".
                        Log.e("error", "cannot fetch data 0" + e);
                        error = "Unable to load history";
                    }
                } catch (IOException e) {
                    // Covers connection failures and the error statuses noted above; the user then
                    // sees connection_alert.
                    Log.e("error", "cannot fetch data 1" + e);
                    no_connection = true;
                }

            return null;
        }


        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            pd.dismiss();
            // The order matters: when no_connection is set, error is null and error.equals would
            // throw, so the no-connection path is checked first.
            if (no_connection) {
                connection_alert();
            } else if (error.equals("none")) {
                // With zero categories the list is still attached, and the text view shows the
                // empty-state message.
                if(model_history_categories.size() == 0){
                    txtNoChat.setText("No request available");
                } else {
                    txtNoChat.setText("");
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Amenities_History_List.this);
                // A fresh adapter over this task's own list, so every reload replaces the previous
                // list view rather than adding to it.
                list_rv.setAdapter(new ChatCategoryHistoryAdapter(Amenities_History_List.this, model_history_categories));
                list_rv.setLayoutManager(linearLayoutManager);
                // With nested scrolling off, the RecyclerView does not scroll by itself, and the
                // whole page scrolls inside the outer ScrollView.
                list_rv.setNestedScrollingEnabled(false);
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                // Returns both the list and the page to the top after each reload.
                scrollView.fullScroll(ScrollView.FOCUS_UP);

            } else {

                // Shows either the server's error text or "Unable to load history", depending on
                // where the load failed.
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Outer adapter with one row per category, each row holding a colored header and a nested list
     * of that category's entries.
     */
    public class ChatCategoryHistoryAdapter extends RecyclerView.Adapter<ChatCategoryHistoryAdapter.ChatCategoryHistoryViewHolder> {

        Context c;
        ArrayList<Model_History_Category> model_history_categories;

        public ChatCategoryHistoryAdapter(Context c, ArrayList<Model_History_Category> model_history_categories) {
            this.c = c;
            this.model_history_categories = model_history_categories;
        }


        @Override
        public ChatCategoryHistoryAdapter.ChatCategoryHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_chat_history_category, parent, false);
            return new ChatCategoryHistoryAdapter.ChatCategoryHistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChatCategoryHistoryAdapter.ChatCategoryHistoryViewHolder holder, int position) {
            final Model_History_Category model_chat_history = model_history_categories.get(position);


            // Maps each of the four type keys to its header text and icon, with "request" and
            // "qr_request" sharing an icon. A type outside these four leaves whatever a recycled
            // holder showed before.
            if (model_chat_history.getType().equals("general")) {
                holder.txtTitle.setText("General Inquiries");
                holder.img_category.setImageResource(R.drawable.ic_general);
            } else if (model_chat_history.getType().equals("complain")) {
                holder.txtTitle.setText("Complaint & Feedback");
                holder.img_category.setImageResource(R.drawable.ic_complaint);
            } else if (model_chat_history.getType().equals("request")) {
                holder.txtTitle.setText("Online Reservation Request");
                holder.img_category.setImageResource(R.drawable.ic_request_white);
            } else if (model_chat_history.getType().equals("qr_request")) {
                holder.txtTitle.setText("In-House Request");
                holder.img_category.setImageResource(R.drawable.ic_request_white);
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(c);
            // A new inner adapter is created on every bind and receives the category type, which
            // decides how each row looks and where a tap leads.
            holder.rv_hotel.setAdapter(new ChatListHistoryAdapter(c, model_chat_history.getModel_chat_histories(), model_chat_history.getType()));
            holder.rv_hotel.setLayoutManager(linearLayoutManager);
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
            // Every bind scrolls the page back to the top, so the view stays at its top edge while
            // category rows are being bound.
            scrollView.fullScroll(ScrollView.FOCUS_UP);

            // The "view more" link is hidden, because every entry is already in the nested list.
            holder.txtViewMore.setVisibility(View.GONE);
            holder.txtTitle.setTextColor(getResources().getColor(R.color.white));
            // A square-cornered rectangle filled with primary_color forms the header background;
            // parseColor throws if primary holds the "null" fallback.
            GradientDrawable shape111 = new GradientDrawable();
            shape111.setShape(GradientDrawable.RECTANGLE);
            shape111.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
            shape111.setColor(Color.parseColor(primary_color));
            holder.title_layout.setBackgroundDrawable(shape111);
        }

        @Override
        public int getItemCount() {
            return model_history_categories.size();
        }


        /**
         * Holds the header views and the nested RecyclerView for one category row.
         */
        public class ChatCategoryHistoryViewHolder extends RecyclerView.ViewHolder {

            TextView txtTitle, txtViewMore;
            RecyclerView rv_hotel;
            LinearLayout title_layout;
            ImageView img_category;

            ItemClickListener itemClickListener;

            public ChatCategoryHistoryViewHolder(View itemView) {
                super(itemView);


                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
                img_category = (ImageView) itemView.findViewById(R.id.img_category);
                rv_hotel = (RecyclerView) itemView.findViewById(R.id.rv_hotel);
                txtViewMore = (TextView) itemView.findViewById(R.id.txtViewMore);
            }
        }
    }

    /**
     * Inner adapter listing one category's entries. chat_type selects the subtitle format, the
     * click target and whether the last message is fetched.
     */
    public class ChatListHistoryAdapter extends RecyclerView.Adapter<ChatListHistoryAdapter.ChatListHistoryViewHolder> {

        Context c;
        ArrayList<Model_Chat_History> model_chat_histories;
        String chat_type;

        public ChatListHistoryAdapter(Context c, ArrayList<Model_Chat_History> model_chat_histories, String chat_type) {
            this.c = c;
            this.model_chat_histories = model_chat_histories;
            this.chat_type = chat_type;
        }


        @Override
        public ChatListHistoryAdapter.ChatListHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_chat_list_history, parent, false);
            return new ChatListHistoryAdapter.ChatListHistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChatListHistoryAdapter.ChatListHistoryViewHolder holder, int position) {
            // Declared final so that the click listener created below can capture the entry for
            // this row.
            final Model_Chat_History model_chat_history = model_chat_histories.get(position);


            holder.txtName.setText(model_chat_history.getHotel_name());

            // Each row gets a white card with 10 px corners and a 1 px grey border.
            GradientDrawable shape32 = new GradientDrawable();
            shape32.setShape(GradientDrawable.RECTANGLE);
            shape32.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
            shape32.setColor(getResources().getColor(R.color.white));
            shape32.setStroke(1, getResources().getColor(R.color.grey));
            holder.text_layout.setBackgroundDrawable(shape32);


            // The listener is replaced on every bind and captures this row's model, so a tap
            // always opens the entry currently bound to the holder.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // In-house requests open the detail screen and pass the room number, hotel,
                    // request id (stored in convo_id) and status.
                    if (chat_type.equals("qr_request")) {
                        Intent intent = new Intent(c, Amenities_History_Details.class);
                        intent.putExtra("ROOM_ID", model_chat_history.getRoom_no());
                        intent.putExtra("HOTEL_ID", model_chat_history.getHotel_id());
                        intent.putExtra("REQUEST_ID", model_chat_history.getConvo_id());
                        intent.putExtra("STATUS_REQUEST", model_chat_history.getStatus());
                        intent.putExtra("COMPANY_ID", company_id);
                        startActivity(intent);
                    } else {
                        // All other types open the chat screen with the type, ids, unread count
                        // and status, so the chat screen knows which kind of thread it shows.
                        Intent intent = new Intent(c, Complaint_Chat.class);
                        intent.putExtra("COMPANY_ID", company_id);
                        intent.putExtra("TYPE", chat_type);
                        intent.putExtra("HOTEL_ID", model_chat_history.getHotel_id());
                        intent.putExtra("BOOKING_ID", model_chat_history.getBooking_id());
                        intent.putExtra("CONVO_ID", model_chat_history.getConvo_id());
                        intent.putExtra("UNREAD", model_chat_history.getUnread());
                        intent.putExtra("STATUS_CHAT", model_chat_history.getStatus());
                        startActivity(intent);
                    }
                }
            });

            // date_update must match "yyyy-MM-dd HH:mm:ss"; parsing uses the US locale so digits
            // and month names do not change with the device language.
            String format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            Calendar cal = Calendar.getInstance();
            String d3 = model_chat_history.getDate_update();


            try {

                cal.setTime(sdf.parse(d3));
                cal.add(Calendar.DATE, 0);
                Date newDate = sdf.parse(sdf.format(cal.getTime()));
                SimpleDateFormat sdf1_day = new SimpleDateFormat("EEE", Locale.US);
                String days = sdf1_day.format(newDate);
                SimpleDateFormat sdf1_date = new SimpleDateFormat("dd", Locale.US);
                String dates = sdf1_date.format(newDate);
                SimpleDateFormat sdf1_year = new SimpleDateFormat("yyyy", Locale.US);
                String years = sdf1_year.format(newDate);
                SimpleDateFormat sdf1_month = new SimpleDateFormat("MMM", Locale.US);//"MMM" will show Jan, Feb, etc.
                String months = sdf1_month.format(newDate);
                SimpleDateFormat sdf1_months = new SimpleDateFormat("MM", Locale.US);
                String monthss = sdf1_months.format(newDate);
                SimpleDateFormat sdf1_hours = new SimpleDateFormat("hh", Locale.US);
                String hours = sdf1_hours.format(newDate);
                SimpleDateFormat sdf1_minutes = new SimpleDateFormat("mm", Locale.US);
                String minutes = sdf1_minutes.format(newDate);
                SimpleDateFormat sdf1_AMPM = new SimpleDateFormat("a", Locale.US);
                String AMPMS = sdf1_AMPM.format(newDate);

                // Only the day and month are shown: a two-digit day, a space and the three-letter
                // English month name.
                holder.txtDate.setText(dates + " " + months);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int count_unread = model_chat_history.getUnread();
            // A nonzero count shows the badge with the number as text; zero hides it, which
            // rebinds the recycled holders correctly.
            if (count_unread != 0) {
                holder.unread_layout.setVisibility(View.VISIBLE);
                holder.txtNotification_count.setText(count_unread + "");

            } else {
                holder.unread_layout.setVisibility(View.GONE);
            }

            // Reservation rows show the text before the first comma of room_list plus the booking
            // number in brackets. For example, room_list "Deluxe,Suite" and booking number "B12"
            // give "Deluxe [B12] ". An empty list or "[]" gives " [B12] ".
            if (chat_type.equals("request")) {
                String hotel = "";
                if (!model_chat_history.getRoom_list().equals("") && !model_chat_history.getRoom_list().equals("[]")) {
                    hotel = model_chat_history.getRoom_list().split(",")[0];
                }
                holder.txtLastMessage.setText(hotel + " ["
                        + model_chat_history.getBooking_number() + "] ");
            } else if (chat_type.equals("complain")) {
                // Complaints that have room data show the booking number and first room, so "B12"
                // with "Deluxe,Suite" becomes "B12 - Deluxe".
                if (!model_chat_history.getRoom_list().equals("") && !model_chat_history.getRoom_list().equals("[]")) {
                    String room_list = model_chat_history.getRoom_list().split(",")[0];
                    holder.txtLastMessage.setText(model_chat_history.getBooking_number() + " - " + room_list);
                    holder.txtLastMessage.setVisibility(View.VISIBLE);
                } else {
                    // Without room data the subtitle shows "Hotel Management", the text set by the
                    // second of the two setText calls.
                    holder.txtLastMessage.setText(model_chat_history.getHotel_name());
                    holder.txtLastMessage.setText("Hotel Management");
                    holder.txtLastMessage.setVisibility(View.VISIBLE);
                }
            } else if (chat_type.equals("qr_request")) {
                // Capitalizes the status for display, so "pending" becomes "Pending". An empty
                // status makes substring(0, 1) throw, so in-house entries need a non-empty status.
                String first_text = model_chat_history.getStatus().substring(0, 1).toUpperCase();
                String all_text = model_chat_history.getStatus().substring(1);
                // Renders "Room No : " plus the room, then the bracketed status in primary_color
                // through an HTML font tag; the color string is placed into the tag unquoted.
                holder.txtLastMessage.setText(Html.fromHtml("Room No : " + model_chat_history.getRoom_no() + "<font color=" + primary_color + "> [" + first_text + all_text + "] </font>"));
            } else {
                // Only general inquiries reach this branch; each bind starts its own request,
                // which later fills this row's text view or rating bar.
                new getLastSentences(model_chat_history.getConvo_id(), holder.txtLastMessage, holder.chat_rating).execute();
                holder.txtLastMessage.setVisibility(View.VISIBLE);
            }

            // Scrolls the page to the top again after each row is bound.
            scrollView.fullScroll(ScrollView.FOCUS_UP);


        }

        @Override
        public int getItemCount() {
            return model_chat_histories.size();
        }


        /**
         * Holds one entry row's views and sends taps to the listener that onBindViewHolder sets.
         */
        public class ChatListHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView txtName, txtDate, txtLastMessage, txtNotification_count;
            RelativeLayout text_layout, unread_layout;
            MaterialRatingBar chat_rating;

            ItemClickListener itemClickListener;

            public ChatListHistoryViewHolder(View itemView) {
                super(itemView);


                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtLastMessage = (TextView) itemView.findViewById(R.id.txtLastMessage);
                txtName = (TextView) itemView.findViewById(R.id.txtName);

                text_layout = (RelativeLayout) itemView.findViewById(R.id.text_layout);
                unread_layout = (RelativeLayout) itemView.findViewById(R.id.unread_layout);
                txtNotification_count = (TextView) itemView.findViewById(R.id.txtNotification_count);
                chat_rating = (MaterialRatingBar) itemView.findViewById(R.id.chat_rating);

                // The badge and rating start hidden; onBindViewHolder shows the badge when needed,
                // and getLastSentences shows the rating for general rows.
                unread_layout.setVisibility(View.GONE);
                chat_rating.setVisibility(View.GONE);

                // The whole card is clickable, not only its text.
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }


            @Override
            public void onClick(View view) {
                // Hands the adapter position of the tapped row to the listener, which in this file
                // ignores it and uses the model it captured.
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Plain holder for one history entry. Which fields are filled depends on the section it came
     * from: only in-house entries set room_no, and general entries leave room_list and
     * booking_number null.
     */
    public class Model_Chat_History {
        String convo_id, status, date_insert, date_update, booking_id, hotel_id, hotel_name, booking_number, date_from_booking, date_to_booking;
        String room_list, room_no;

        int unread;

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public String getConvo_id() {
            return convo_id;
        }

        public void setConvo_id(String convo_id) {
            this.convo_id = convo_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDate_insert() {
            return date_insert;
        }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }

        public String getDate_update() {
            return date_update;
        }

        public void setDate_update(String date_update) {
            this.date_update = date_update;
        }

        public String getBooking_id() {
            return booking_id;
        }

        public void setBooking_id(String booking_id) {
            this.booking_id = booking_id;
        }

        public String getHotel_id() {
            return hotel_id;
        }

        public void setHotel_id(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        public String getHotel_name() {
            return hotel_name;
        }

        public void setHotel_name(String hotel_name) {
            this.hotel_name = hotel_name;
        }

        public String getBooking_number() {
            return booking_number;
        }

        public void setBooking_number(String booking_number) {
            this.booking_number = booking_number;
        }

        public String getDate_from_booking() {
            return date_from_booking;
        }

        public void setDate_from_booking(String date_from_booking) {
            this.date_from_booking = date_from_booking;
        }

        public String getDate_to_booking() {
            return date_to_booking;
        }

        public void setDate_to_booking(String date_to_booking) {
            this.date_to_booking = date_to_booking;
        }

        public String getRoom_list() {
            return room_list;
        }

        public void setRoom_list(String room_list) {
            this.room_list = room_list;
        }

        public String getRoom_no() {
            return room_no;
        }

        public void setRoom_no(String room_no) {
            this.room_no = room_no;
        }
    }

    /**
     * Fetches a conversation's messages for one general-inquiry row and puts its latest message,
     * or a star rating, into that row's views once the request finishes.
     */
    public class getLastSentences extends AsyncTask<String, String, String> {
        String error;
        boolean no_connection = false;
        ProgressDialog pd;
        String id, success, message;
        String last_sentence;
        TextView textView;
        MaterialRatingBar chat_rating;

        /**
         * Keeps the conversation id and the row views to update; the views belong to the holder
         * that was bound when the task started.
         */
        public getLastSentences(String id, TextView view, MaterialRatingBar chat_rating) {
            this.id = id;
            this.textView = view;
            this.chat_rating = chat_rating;
        }

        /**
         * Does nothing before the request, so no loading dialog appears for these per-row fetches.
         */
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences sharedpreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            // The same "agent" preference the list request uses, which sign-in writes.
            String agent_findhotel = sharedpreferences.getString("agent", "null");

                URL url;
                String body = "";
                // Same form body as the list request, plus the conversation id that selects the
                // thread.
                body += "&company_id=" + Uri.encode(company_id) + "&agent=" + Uri.encode(agent_findhotel) + "&convo_id=" + Uri.encode(id);
                body = body.replace(" ", "%20");
                int postDataLength = body.getBytes(Charset.forName("UTF-8")).length;
                try {
                    String urlParameters = body;

                    url = new URL("https://api.travelservice.example/hotelbookingdev/hotel/?form=ChatApps&action=chatDetail");

                    HttpsURLConnection conn;

                    conn = (HttpsURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn.setDoOutput(true);


                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(urlParameters.getBytes(Charset.forName("UTF-8")));
                    wr.flush();
                    wr.close();


                    int responseCode = conn.getResponseCode();
                    System.out.println("\nSending 'POST' request to URL : " + url);
                    System.out.println("Post parameters : " + urlParameters);
                    System.out.println("Response Code : " + responseCode);


                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    String a = response.toString();
                    try {
                        // The reply must hold a "result" array of messages; a missing key or any
                        // message lacking one of the seven keys below ends the parse and leaves
                        // last_sentence null.
                        JSONArray array_result = new JSONObject(a).getJSONArray("result");
                        // Index of the newest message, assuming the server lists messages oldest
                        // first; an empty array gives -1, the loop does not run, and last_sentence
                        // stays null.
                        int last_chat_position = array_result.length() - 1;
                            for (int j = 0; j < array_result.length(); j++) {
                                JSONObject obj2 = array_result.getJSONObject(j);

                                String author = obj2.getString("author");
                                String author_role = obj2.getString("author_role");
                                String description = obj2.getString("description");
                                String date_insert = obj2.getString("date_insert");
                                String date_update = obj2.getString("date_update");
                                String attachment = obj2.getString("attachment");
                                String complimentary = obj2.getString("complimentary");

                                // Every message is parsed, but only the last one sets
                                // last_sentence.
                                if (j == last_chat_position) {
                                    // Message text wins. An empty text with only an attachment
                                    // reads "Photo", and with only a complimentary item reads
                                    // "Request". When both or neither are "[]", last_sentence
                                    // stays null.
                                    if (description.equals("")) {
                                        if (!attachment.equals("[]") && complimentary.equals("[]")) {
                                            last_sentence = "Photo";
                                        } else if (attachment.equals("[]") && !complimentary.equals("[]")) {
                                            last_sentence = "Request";
                                        }
                                    } else {
                                        last_sentence = description;
                                    }
                                }
                            }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e);
                    }
                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1" + e);
                    no_connection = true;
                }
            // The outcome travels only through last_sentence; no_connection is set on a network
            // error but is not read in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            // A null last_sentence clears the text, since TextView shows null as empty.
            textView.setText(last_sentence);

            // The server sends the rating on a 0–100 scale and the bar shows stars, so the
            // number is divided by 20. For example, "Rating:80" becomes 80 / 20 = 4.0 stars,
            // and "Rating:50" becomes 2.5. Text after "Rating:" that is not a number is shown
            // as text.
            float star = -1;
            if (last_sentence != null && last_sentence.startsWith("Rating:")) {
                try {
                    star = Float.parseFloat(last_sentence.replace("Rating:","")) / 20;
                } catch (NumberFormatException e) {
                    star = -1;
                }
            }
            // A parsed rating swaps the text line for the star bar; anything else shows the text
            // and hides the bar, which also resets recycled holders.
            if (star >= 0) {
                textView.setVisibility(View.GONE);
                chat_rating.setVisibility(View.VISIBLE);
                chat_rating.setRating(star);
            } else {
                textView.setVisibility(View.VISIBLE);
                chat_rating.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Groups one response section: type holds the section key ("qr_request", "request", "complain"
     * or "general"), which the adapters compare against, and the list holds that section's entries
     * in server order.
     */
    public class Model_History_Category {
        ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
        String type;
        /**
         * The entry count recorded when the category is built, equal to the length of that
         * section's list array.
         */
        int actual_chat_size;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<Model_Chat_History> getModel_chat_histories() {
            return model_chat_histories;
        }

        public void setModel_chat_histories(ArrayList<Model_Chat_History> model_chat_histories) {
            this.model_chat_histories = model_chat_histories;
        }

        public int getActual_chat_size() {
            return actual_chat_size;
        }

        public void setActual_chat_size(int actual_chat_size) {
            this.actual_chat_size = actual_chat_size;
        }
    }
}
