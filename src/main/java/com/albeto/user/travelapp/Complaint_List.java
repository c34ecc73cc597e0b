/*
 * Shows complaint conversations for one hotel and sends taps either to the chat screen or to the
 * QR scanner. onCreate reads the intent extras, theme colors and language, then wires the toolbar,
 * the right-hand drawer and the scan button. When the stored status is "1", onResume starts a
 * five-second agent poll and runs HotelBookedJSON. That task fetches a hotel list over HTTP, keeps
 * only the hotel whose id matches the HOTEL_ID extra, and fills model_request_hotels, which
 * HotelListRequestAdapter shows with one nested BookingListRequestAdapter per hotel. A tap on a
 * booking compares its dates with today before opening Complaint_Chat.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Complaint_List extends AppCompatActivity {
    RecyclerView list_rv;
    ScrollView scrollView;
    TextView txtMessage;
    /**
     * Both come from the launching intent's extras, with "" as the default. hotel_id_company
     * filters the fetched hotel list, and company_id is sent to the server and forwarded to
     * Complaint_Chat.
     */
    String company_id, hotel_id_company;

    /**
     * Written by HotelBookedJSON.onPostExecute and read by HotelListRequestAdapter and by the scan
     * button, which uses the first hotel's name. It is cleared only when a response holds a result
     * array, so otherwise an earlier load stays in place.
     */
    ArrayList<Model_Request_Hotel> model_request_hotels = new ArrayList<>();
    /**
     * Chooses the list action sent in doInBackground, whether a hotel-level entry is appended to
     * each hotel's bookings, and which date rule applies on tap. As set here it is "complain".
     */
    String type = "complain";
    String show = "complain";

    Context context_language;
    Resources resources_language;
    String language;

    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Read once in onCreate. onResume and onPause both branch on this same value, which keeps the
     * start of the poll and its removal paired.
     */
    String status;
    /**
     * Created anew by checkingAgentStatus on each resume that starts the poll. It stays null when
     * status is not "1".
     */
    Handler handlerCheckAgent;

    /**
     * Theme color strings from AppColorTheme. Each one used is passed to Color.parseColor, so the
     * stored values must be color strings it accepts, such as "#RRGGBB".
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color , nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;

    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    // Camera permission request code
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Calls getIntent().getExtras() directly, so the launching intent must carry an extras bundle.
     * The order matters: language resources are resolved before setContentView, and the toolbar is
     * colored and installed as the action bar before the drawer toggle binds to it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        company_id = i.getExtras().getString("COMPANY_ID", "");
        hotel_id_company = i.getExtras().getString("HOTEL_ID", "");

        SharedPreferences app_color_theme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = app_color_theme.getString("primary", "null");
        secondary_color = app_color_theme.getString("secondary", "null");
        tertiary_color = app_color_theme.getString("tertiary", "null");
        button_color = app_color_theme.getString("button", "null");
        title_color = app_color_theme.getString("title", "null");
        dashboard_color = app_color_theme.getString("dashboard", "null");
        nav_top_color = app_color_theme.getString("nav_top", "null");
        logo_color = app_color_theme.getString("logo", "null");
        icon_color = app_color_theme.getString("icon", "null");
        toolbar_color = app_color_theme.getString("toolbar", "null");
        transparent_color = app_color_theme.getInt("transparent", 0);

        SharedPreferences language_preferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_preferences.getString("language", "en");

        LocaleHelper.getLanguage(Complaint_List.this).equalsIgnoreCase(language);
        // The context returned by setLocale supplies resources_language for the chosen language
        // code, which defaults to "en".
        context_language = LocaleHelper.setLocale(Complaint_List.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.complaint_list);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the drawer to the toolbar, but because its indicator is disabled after
        // syncState, no navigation icon appears. The drawer is opened from the right through the
        // menuRight item instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle
                (this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Coloring the status bar needs API 21. Only an exact lowercase "#ffffff" nav_top color is
        // swapped for black. Any other value is parsed and used as is, so "#FFFFFF" would produce
        // a white bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Reads "status" through a Login_Page_Activity_Travel helper. The value "1" enables the
        // data load and the agent polling in onResume.
        status = login_page_activity_travel.getPreferences(Complaint_List.this, "status");

        Log.d("status", status);

        list_rv = (RecyclerView) findViewById(R.id.list_rv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        txtMessage = (TextView) findViewById(R.id.txtMessage);

        RelativeLayout btnScan = (RelativeLayout) findViewById(R.id.btnScan);
        TextView txtScan = (TextView) findViewById(R.id.txtScan);

        // Square corners: the eight radii form four x/y pairs, one pair per corner, all set to 0.
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setShape(GradientDrawable.RECTANGLE);
        gdDefault.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gdDefault.setColor(Color.parseColor(secondary_color));
        btnScan.setBackgroundDrawable(gdDefault);
        txtScan.setTextColor(Color.parseColor(button_color));

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotel name comes from the first loaded hotel, so until HotelBookedJSON has
                // added a hotel the button does nothing.
                if (!model_request_hotels.isEmpty()) {
                    scannew_QR(model_request_hotels.get(0).getHotel_name());
                }
            }
        });
    }

    /**
     * Builds a non-cancelable confirmation dialog stretched to full width. Confirming takes the
     * camera-permission path and cancelling only dismisses the dialog. Colors and texts are
     * applied after show() to views that already live in the dialog.
     */
    private void scannew_QR(String hotel_name) {
        View add_booking_notice_view = getLayoutInflater().inflate(R.layout.popup_scannewqr, null);

        TextView txtBigTitle = add_booking_notice_view.findViewById(R.id.txtBigTitle);
        TextView txtMsg = add_booking_notice_view.findViewById(R.id.txtMsg);
        RelativeLayout title_layout = add_booking_notice_view.findViewById(R.id.title_layout);

        Button btnconfirm = add_booking_notice_view.findViewById(R.id.btnconfirm);
        Button btncancel = add_booking_notice_view.findViewById(R.id.btncancel);

        txtBigTitle.setText("Scan Other QR");
        txtMsg.setText("You are currently staying at "+ hotel_name + ".\n" + "Are you sure to change new QR?");

        ViewGroup parent_view = (ViewGroup) add_booking_notice_view.getParent();
        if (parent_view != null) {
            parent_view.removeView(add_booking_notice_view);
        }

        final Dialog newqr_dialog = new Dialog(this);
        newqr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newqr_dialog.setContentView(add_booking_notice_view);
        newqr_dialog.setCancelable(false);
        // Copies the window's current attributes before widening it, so only the width changes.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(newqr_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        newqr_dialog.getWindow().setAttributes(lp);
        newqr_dialog.getWindow().setGravity(Gravity.CENTER);
        newqr_dialog.show();

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd.setColor(getResources().getColor(R.color.white));
        title_layout.setBackgroundDrawable(gd);

        txtBigTitle.setTextColor(getResources().getColor(R.color.black));

        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.RECTANGLE);
        // Uses radii of 10 on all four corners. Both buttons share this single drawable instance.
        gd1.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd1.setColor(Color.parseColor(secondary_color));
        btnconfirm.setBackgroundDrawable(gd1);
        btnconfirm.setTextColor(Color.parseColor(button_color));
        btncancel.setBackgroundDrawable(gd1);
        btncancel.setTextColor(Color.parseColor(button_color));

        btnconfirm.setText("Yes, sure!");
        btncancel.setText("Cancel");

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is already granted, the scanner opens at once. Otherwise the
                // result arrives in onRequestPermissionsResult under MY_CAMERA_REQUEST_CODE, which
                // repeats this same launch, so the two launch blocks must be kept in step.
                if (ContextCompat.checkSelfPermission(Complaint_List.this,
                Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(Complaint_List.this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_CAMERA_REQUEST_CODE);

                } else {
                    Intent i = new Intent(Complaint_List.this,Concierge_Scan_Updated.class);
                    i.putExtra("OPEN_PAGE","complaint");
                    startActivity(i);
                    // finish() removes this list from the back stack, so leaving the scanner does
                    // not come back here.
                    finish();

                }
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newqr_dialog.dismiss();
            }
        });
    }


    /**
     * Acts only on MY_CAMERA_REQUEST_CODE. An empty grantResults array, which the platform
     * delivers when the request is interrupted, counts as a refusal and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super
                .onRequestPermissionsResult(requestCode,
                        permissions,
                        grantResults);

        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Complaint_List.this,Concierge_Scan_Updated.class);
                i.putExtra("OPEN_PAGE","complaint");
                startActivity(i);
                finish();
            }
            else {
                Toast
                        .makeText(this,
                                "Permission not received",
                                Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * A static factory used by HotelBookedJSON. The dialog is shown before setContentView so that
     * the progressdialog layout replaces the default content. A BadTokenException from show(),
     * raised when the context has no valid window token, is swallowed and setup continues. The
     * dialog is non-cancelable and has a transparent window background.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
        // Toggles the right-hand drawer from the menuRight item. Other items fall through to the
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

    /**
     * A one-button alert whose OK button only cancels the dialog.
     */
    public void connection_alert() {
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

    /**
     * Runs on every return to the screen. The language is read again in case it changed, and with
     * status "1" the agent poll restarts and the list is fetched again. The drawer is rebuilt
     * whatever the status.
     */
    public void onResume() {
        super.onResume();

        SharedPreferences language_preferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_preferences.getString("language", "en");

        LocaleHelper.getLanguage(Complaint_List.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Complaint_List.this, language);
        resources_language = context_language.getResources();

        if (status.equals("1")) {

            checkingAgentStatus();
            txtMessage.setText("Complaint");
            // Each resume starts a new fetch, and each fetch clears and refills
            // model_request_hotels when its response carries a result array.
            new HotelBookedJSON().execute();

        }

        new DrawerItem().DrawerItem(Complaint_List.this, rv_drawer, rv_additional_drawer, status, drawer);

    }

    /**
     * Pairs with onResume. The same status check ensures handlerCheckAgent was created before
     * removeMessages(0) is called on it.
     */
    public void onPause() {
        super.onPause();

        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }

    }

    /**
     * Reads status afresh into a local that hides the field. When it is "1", a new Handler posts a
     * runnable after 5000 ms. If LoginPreferences holds an agent that is neither empty nor the
     * text "null", the runnable calls AgentCheckingClass.checkingAgentStatus. It then reposts
     * itself every 5000 ms until its pending posts are removed.
     */
    private void checkingAgentStatus() {

        String status = new Login_Page_Activity_Travel().getPreferences(
                Complaint_List.this, "status");
        Log.d("status", status);

        if (status.equals("1")) {

            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {

                    if (status.equals("1")) {

                        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = prefs.getString("agent", "");

                        if (!agent.equals("") && !agent.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(Complaint_List.this);
                        }

                    }

                    // The repost happens on every run, whether or not an agent was found, which
                    // keeps the poll alive from resume to pause.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5 * 1000);

        }

    }

    /**
     * The outer list shows one card per hotel, titled with the hotel name on a rounded
     * primary_color background, with that hotel's bookings in a nested vertical list.
     */
    public class HotelListRequestAdapter extends RecyclerView.Adapter<HotelListRequestAdapter.HotelListRequestViewHolder> {

        Context c;
        ArrayList<Model_Request_Hotel> model_request_hotels;

        public HotelListRequestAdapter(Context c, ArrayList<Model_Request_Hotel> model_request_hotels) {
            this.c = c;
            this.model_request_hotels = model_request_hotels;
        }

        @Override
        public HotelListRequestAdapter.HotelListRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(c).inflate(R.layout.cardview_chat_hotel_name_request, parent, false);

            return new HotelListRequestAdapter.HotelListRequestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HotelListRequestAdapter.HotelListRequestViewHolder holder, final int position) {
            final Model_Request_Hotel model_request_hotel = model_request_hotels.get(position);

            holder.txtTitle.setText(model_request_hotel.getHotel_name());
            holder.txtTitle.setTextColor(Color.parseColor("#ffffff"));

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
            gd.setColor(Color.parseColor(primary_color));
            holder.title_layout.setBackgroundDrawable(gd);

            // A new nested adapter and layout manager are created on every bind, so a recycled
            // card always shows the bookings of the hotel now at its position.
            BookingListRequestAdapter bookingListRequestAdapter = new BookingListRequestAdapter(c, model_request_hotel.getModel_hotel_bookings());
            holder.rv_booking.setAdapter(bookingListRequestAdapter);
            holder.rv_booking.setLayoutManager(new LinearLayoutManager(c));

            // The drop-down button stays hidden and the bookings are always shown. The holder's
            // expanded flag is not consulted here.
            holder.btndrop.setVisibility(View.GONE);
            holder.rv_booking.setVisibility(View.VISIBLE);

        }

        @Override
        public int getItemCount() {
            return model_request_hotels.size();
        }

        public class HotelListRequestViewHolder extends RecyclerView.ViewHolder {

            TextView txtTitle;
            RelativeLayout title_layout;
            RecyclerView rv_booking;
            Boolean expanded;
            ImageView btndrop;
            ItemClickListener itemClickListener;

            public HotelListRequestViewHolder(View itemView) {
                super(itemView);

                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                title_layout = itemView.findViewById(R.id.title_layout);
                rv_booking = itemView.findViewById(R.id.rv_booking);

                btndrop = itemView.findViewById(R.id.btndrop);

                btndrop.setVisibility(View.GONE);

            }
        }
    }

    /**
     * The inner list holds a hotel's bookings, plus the hotel-level entry for complaints. Binding
     * chooses the labels and attaches the tap rules that decide whether Complaint_Chat opens.
     */
    public class BookingListRequestAdapter extends RecyclerView.Adapter<BookingListRequestAdapter.BookingListRequestViewHolder> {

        Context c;
        ArrayList<Model_Hotel_Booking> model_hotel_bookings;

        public BookingListRequestAdapter(Context c, ArrayList<Model_Hotel_Booking> model_hotel_bookings) {
            this.c = c;
            this.model_hotel_bookings = model_hotel_bookings;
        }

        @Override
        public BookingListRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(c).inflate(R.layout.cardview_chat_booking_list, parent, false);

            return new BookingListRequestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BookingListRequestViewHolder holder, final int position) {
            final Model_Hotel_Booking model_hotel_booking = model_hotel_bookings.get(position);

            String room_type;

            // If room_list is "" or "[]", the label falls back to "Room" when a booking number
            // exists and to "" when it does not. Any other room_list text is shown as is. The
            // hotel-level complaint entry has every field empty, so it lands on "" and is shown
            // below as "<hotel name> Management", with the date and id left blank.
            if (model_hotel_booking.getRoom_list().equals("") || model_hotel_booking.getRoom_list().equals("[]")) {
                if (model_hotel_booking.getBooking_number().equals("")) {
                    room_type = "";
                } else {
                    room_type = "Room";
                }
            } else {
                room_type = model_hotel_booking.getRoom_list();
            }

            if (room_type.equals("")) {
                holder.txtRoomType.setText(model_hotel_booking.getHotel_name() + " Management");
                holder.txtDate.setText("");
                holder.txtID.setText("");
            }else {
                holder.txtRoomType.setText(room_type);
                holder.txtID.setText(model_hotel_booking.getBooking_number());
                holder.txtDate.setText(model_hotel_booking.getDate_booking());
            }

            // The listener ignores the position it receives and uses the booking captured here. It
            // is replaced on each bind, so a recycled holder always acts on its current booking.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The request rule is based on date_to and counts whole days from today to
                    // date_to, truncated toward zero. Example: a date_to two days ahead gives
                    // 172800000 / 86400000 = 2, so the chat opens. A date_to of today gives 0, and
                    // then the chat opens only if the booking has a conversation id.
                    if (type.equals("request")) {

                        Calendar calendar = Calendar.getInstance();
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        Date d1 = null;
                        Date d2 = null;

                        long difference = 0l;

                        String first_date = sdf.format(calendar.getTime());
                        String second_date = model_hotel_booking.getDate_to();

                        try {
                            d1 = sdf.parse(first_date); //start date
                            Calendar startCal = Calendar.getInstance();
                            startCal.setTime(d1);

                            d2 = sdf.parse(second_date); //end date
                            Calendar endCal = Calendar.getInstance();
                            endCal.setTime(d2);

                            long diff = endCal.getTimeInMillis() - startCal.getTimeInMillis();

                            difference = diff;

                        } catch (ParseException ex) {
                            // A parse failure leaves difference at 0, so the booking is treated as
                            // day 0 in the checks below.
                            ex.printStackTrace();
                        }

                        // 1000*60*60*24 is 86,400,000, which fits in an int. The long division
                        // drops any partial day, so anything less than a full day away counts as
                        // 0.
                        long daysdiff = difference / (1000 * 60 * 60 * 24);
                        int difference_radius = (int) daysdiff;

                        if (difference_radius > 0) {
                            // a not yet checkout
                            Intent intent = new Intent(c, Complaint_Chat.class);
                            intent.putExtra("COMPANY_ID", company_id);
                            intent.putExtra("TYPE", type);
                            intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                            intent.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                            intent.putExtra("CONVO_ID", model_hotel_booking.getConvo_id());
                            intent.putExtra("UNREAD", model_hotel_booking.getUnread());
                            intent.putExtra("STATUS_CHAT", "1");
                            startActivity(intent);

                        }else {
                            // When no future day is left, a booking without a conversation id gets
                            // the toast, while one with an id still opens the chat.
                            if (model_hotel_booking.getConvo_id().equals("")) {
                                // already checkout

                                Toast.makeText(Complaint_List.this.getApplicationContext(), "You already check out from the room", Toast.LENGTH_LONG).show();
                            } else {
                                // a not yet checkout
                                Intent intent = new Intent(c, Complaint_Chat.class);
                                intent.putExtra("COMPANY_ID", company_id);
                                intent.putExtra("TYPE", type);
                                intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                                intent.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                                intent.putExtra("CONVO_ID", model_hotel_booking.getConvo_id());
                                intent.putExtra("UNREAD", model_hotel_booking.getUnread());
                                intent.putExtra("STATUS_CHAT", "1");
                                startActivity(intent);

                            }

                        }

                    } else if (type.equals("complain")) {
                        // An empty booking_id marks the hotel-level entry appended by
                        // onPostExecute. It opens the chat with no date check and carries the
                        // hotel's own convo_id and unread count.
                        if (model_hotel_booking.getBooking_id().equals("")) {
                            Intent intent = new Intent(c, Complaint_Chat.class);
                            intent.putExtra("COMPANY_ID", company_id);
                            intent.putExtra("TYPE", type);
                            intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                            intent.putExtra("BOOKING_ID", "");
                            intent.putExtra("CONVO_ID", model_hotel_booking.getConvo_id());
                            intent.putExtra("UNREAD", model_hotel_booking.getUnread());
                            intent.putExtra("STATUS_CHAT", "1");
                            startActivity(intent);
                        }else {
                            // The complaint rule is based on date_from: the chat opens only when
                            // date_from is yesterday or earlier. Example: a date_from three days
                            // ago gives -259200000 / 86400000 = -3, so the chat opens. A date_from
                            // of today or later, or one that cannot be parsed, gives 0 or more and
                            // shows the toast instead.
                            Calendar calendar = Calendar.getInstance();
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            Date d1 = null;
                            Date d2 = null;

                            long difference = 0l;

                            String first_date = sdf.format(calendar.getTime());
                            String second_date = model_hotel_booking.getDate_from();

                            try {
                                d1 = sdf.parse(first_date); //start date
                                Calendar startCal = Calendar.getInstance();
                                startCal.setTime(d1);

                                d2 = sdf.parse(second_date); //end date
                                Calendar endCal = Calendar.getInstance();
                                endCal.setTime(d2);

                                long diff = endCal.getTimeInMillis() - startCal.getTimeInMillis();

                                difference = diff;

                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }

                            long daysdiff = difference / (1000 * 60 * 60 * 24);
                            int difference_radius = (int) daysdiff;

                            if (difference_radius < 0) {
                                Intent intent = new Intent(c, Complaint_Chat.class);
                                intent.putExtra("COMPANY_ID", company_id);
                                intent.putExtra("TYPE", type);
                                intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                                intent.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                                intent.putExtra("CONVO_ID", model_hotel_booking.getConvo_id());
                                intent.putExtra("UNREAD", model_hotel_booking.getUnread());
                                intent.putExtra("STATUS_CHAT", "1");
                                startActivity(intent);
                            }else {
                                // room not checkin yet
                                Toast.makeText(Complaint_List.this.getApplicationContext(), "Chat are not available before check in", Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                }
            });

            // Booking cards are white with rounded corners, and the label uses primary_color. Both
            // are reapplied on every bind.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
            gd.setColor(getResources().getColor(R.color.white));
            holder.title_layout.setBackgroundDrawable(gd);

            holder.txtRoomType.setTextColor(Color.parseColor(primary_color));

        }

        @Override
        public int getItemCount() {
            return model_hotel_bookings.size();
        }

        /**
         * Forwards taps on the whole item view to the listener set during binding.
         * onBindViewHolder sets that listener for every bound holder before any tap can reach it.
         */
        public class BookingListRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView txtDate, txtRoomType, txtID;
            RelativeLayout title_layout;
            ItemClickListener itemClickListener;

            public BookingListRequestViewHolder(View itemView) {
                super(itemView);

                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtRoomType = (TextView) itemView.findViewById(R.id.txtRoomType);
                txtID = (TextView) itemView.findViewById(R.id.txtID);
                title_layout = itemView.findViewById(R.id.title_layout);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition is passed through, although the listener set in
                // onBindViewHolder works from its captured booking.
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Loads the hotel list off the main thread. doInBackground only stores the raw body, or the
     * IOException text, in fields and returns null. onPostExecute, back on the main thread, reads
     * those fields, parses the body, fills model_request_hotels and installs the adapter.
     */
    public class HotelBookedJSON extends AsyncTask<String, String, String> {

        /**
         * error_badurl and response_received start empty, so the equals checks in onPostExecute
         * work when nothing was stored.
         */
        String error_message, error_badurl ="", response_received ="";
        int product_count;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // createProgressDialog has already shown the dialog, so this second show() leaves it
            // showing.
            pd = Complaint_List.createProgressDialog(Complaint_List.this);
            pd.show();
        }

        protected String doInBackground(String... arg0) {

            String API_Access_URL;

            // The agent defaults to the text "null" and is sent with company_id as query
            // parameters. The action parameter differs between type "request" and any other type.
            SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = prefs.getString("agent", "null");

            if (type.equals("request")) {
                API_Access_URL = "https://booking.example/hotelbookingdev/hotel/?form=ChatApps&action=requestlist&company_id=" +  company_id + "&agent=" + agent;
            }else {
                API_Access_URL = "https://booking.example/hotelbookingdev/hotel/?form=ChatApps&action=complainlist&company_id=" +  company_id + "&agent=" + agent;
            }

            System.out.print(API_Access_URL);

            HttpURLConnection conn = null;
            BufferedReader in = null;
            try {
                URL obj = new URL(API_Access_URL);
                conn = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                conn.setRequestMethod("GET");

                // getResponseCode sends the GET, and its value is only logged. A status that makes
                // getInputStream throw ends up in the IOException branch below.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + API_Access_URL);
                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine drops line breaks, so a multi-line body is joined into one string. JSON
                // parsing does not depend on those breaks.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                //print in String
                System.out.println("kgkgkdgd + " + response.toString());

                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                // When the device is online, this exception text becomes the message passed to
                // badurl_alert.
                error_badurl = e+"";
            } finally {
                // The reader and the connection are released on every path. A failure while
                // closing is ignored.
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

            return null;
        }

        /**
         * Dismisses the progress dialog first, then takes exactly one outcome, in this order. A
         * fetch error while online shows badurl_alert with the exception text. Being offline shows
         * the connection alert whether or not an error was stored. Otherwise the body is parsed if
         * jsonCheck accepts it, and any other body is itself shown through badurl_alert.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            pd.dismiss();

            if (!error_badurl.equals("") && ConnectionStatus.getInstance(Complaint_List.this.getApplicationContext()).isOnline()) {
                ConnectionError.badurl_alert(error_badurl, Complaint_List.this);

            } else if (!ConnectionStatus.getInstance(Complaint_List.this.getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Complaint_List.this);
            }else {
                if (jsonCheck.isJSONValid(response_received)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response_received);

                        // A body carrying error_message leaves model_request_hotels untouched, and
                        // no adapter is installed.
                        if (jsonObject.has("error_message")) {
                            error_message = jsonObject.getString("error_message");
                        }else {
                            error_message = "none";

                            JSONArray result = jsonObject.getJSONArray("result");

                            // The list is cleared only after the result array is found. Only
                            // entries whose hotel_id equals the HOTEL_ID extra are kept, and a
                            // matching hotel that appears twice is added twice.
                            model_request_hotels.clear();
                            for (int x = 0; x < result.length(); x++) {
                                JSONObject obj = result.getJSONObject(x);
                                String hotel_id = obj.getString("hotel_id");
                                String hotel_name = obj.getString("hotel_name");

                                if (hotel_id.equals(hotel_id_company)) {

                                    String convo_id = "";
                                    int convo_id_unread = 0;
                                    // convo_id and unread are optional, both per hotel and per
                                    // booking. Without a convo_id key they stay at "" and 0. With
                                    // one, unread must also be present, or getInt throws and
                                    // parsing stops.
                                    if (obj.has("convo_id")) {
                                        convo_id = obj.getString("convo_id");
                                        convo_id_unread = obj.getInt("unread");
                                    }

                                    JSONArray booking_list = obj.getJSONArray("booking_list");

                                    Model_Request_Hotel model_request_hotel = new Model_Request_Hotel();
                                    model_request_hotel.setHotel_id(hotel_id);
                                    model_request_hotel.setHotel_name(hotel_name);

                                    ArrayList<Model_Hotel_Booking> model_hotel_bookings = new ArrayList<>();
                                    model_hotel_bookings.clear();

                                    // Each booking needs all seven string keys. A missing key
                                    // throws JSONException, which ends parsing and keeps only the
                                    // hotels added so far.
                                    for (int y = 0; y < booking_list.length(); y++) {
                                        JSONObject obb = booking_list.getJSONObject(y);
                                        Model_Hotel_Booking model_hotel_booking = new Model_Hotel_Booking();

                                        String booking_number = obb.getString("booking_number");
                                        String date_from = obb.getString("date_from");
                                        String date_to = obb.getString("date_to");
                                        String booking_id = obb.getString("booking_id");
                                        String status = obb.getString("status");
                                        String date_booking = obb.getString("date_booking");
                                        String room_list = obb.getString("room_list");

                                        String convo_id_b = "";
                                        int convo_id_unread_b = 0;
                                        if (obb.has("convo_id")) {
                                            convo_id_b = obb.getString("convo_id");
                                            convo_id_unread_b = obb.getInt("unread");
                                        }

                                        model_hotel_booking.setBooking_id(booking_id);
                                        model_hotel_booking.setHotel_id(hotel_id);
                                        model_hotel_booking.setHotel_name(hotel_name);
                                        model_hotel_booking.setDate_from(date_from);
                                        model_hotel_booking.setDate_to(date_to);
                                        model_hotel_booking.setRoom_list(room_list);
                                        model_hotel_booking.setStatus(status);
                                        model_hotel_booking.setDate_booking(date_booking);
                                        model_hotel_booking.setBooking_number(booking_number);
                                        model_hotel_booking.setConvo_id(convo_id_b);
                                        model_hotel_booking.setUnread(convo_id_unread_b);

                                        model_hotel_bookings.add(model_hotel_booking);
                                    }

                                    // extra entry for a complaint not tied to any booking
                                    if (type.equals("complain")) {
                                        // Appended after the real bookings, so it is the last row.
                                        // It carries the hotel-level convo_id and unread, and on
                                        // tap it is recognised by its empty booking_id.
                                        Model_Hotel_Booking model_hotel_booking = new Model_Hotel_Booking();
                                        model_hotel_booking.setBooking_id("");
                                        model_hotel_booking.setHotel_id(hotel_id);
                                        model_hotel_booking.setHotel_name(hotel_name);
                                        model_hotel_booking.setDate_from("");
                                        model_hotel_booking.setDate_to("");
                                        model_hotel_booking.setRoom_list("");
                                        model_hotel_booking.setStatus("");
                                        model_hotel_booking.setDate_booking("");
                                        model_hotel_booking.setBooking_number("");
                                        model_hotel_booking.setConvo_id(convo_id);
                                        model_hotel_booking.setUnread(convo_id_unread);

                                        model_hotel_bookings.add(model_hotel_booking);
                                    }

                                    // Hotels with no bookings are dropped. With type "complain"
                                    // the appended entry keeps the count at one or more, so every
                                    // matching hotel is kept.
                                    if (model_hotel_bookings.size() > 0) {
                                        model_request_hotel.setModel_hotel_bookings(model_hotel_bookings);

                                        model_request_hotels.add(model_request_hotel);
                                    }

                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // error_message is set to "none" before the result array is read, so a
                    // JSONException partway through still installs the adapter with the hotels
                    // added so far. When no hotel matched, list_rv keeps whatever adapter it
                    // already had.
                    if (error_message.equals("none")) {
                        if (model_request_hotels.size() != 0) {
                            HotelListRequestAdapter hotelListRequestAdapter = new HotelListRequestAdapter(Complaint_List.this, model_request_hotels);
                            list_rv.setAdapter(hotelListRequestAdapter);
                            list_rv.setLayoutManager(new LinearLayoutManager(Complaint_List.this));

                        }
                    }

                }else {

                    ConnectionError.badurl_alert(response_received, Complaint_List.this);
                }
            }

        }

    }

    /**
     * Holds one hotel and its bookings, as built by onPostExecute. The booking list starts empty,
     * and setModel_hotel_bookings replaces the reference rather than copying the list.
     */
    public class Model_Request_Hotel {
        String hotel_name, hotel_id;

        ArrayList<Model_Hotel_Booking> model_hotel_bookings = new ArrayList<>();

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


        public ArrayList<Model_Hotel_Booking> getModel_hotel_bookings() {
            return model_hotel_bookings;
        }

        public void setModel_hotel_bookings(ArrayList<Model_Hotel_Booking> model_hotel_bookings) {
            this.model_hotel_bookings = model_hotel_bookings;
        }
    }

    /**
     * Holds one row of the nested list, with strings taken from the response through getString. An
     * entry whose booking_id, dates, room_list and booking_number are all empty stands for the
     * hotel-level complaint.
     */
    public class Model_Hotel_Booking {
        String hotel_name, hotel_id, booking_id, date_from, date_to, room_list, status
                , date_booking, booking_number, convo_id, post_id;
        int unread;

        /**
         * An empty value means no conversation id was sent. The request rule uses this to refuse
         * the chat once date_to is no longer ahead.
         */
        public String getConvo_id() {
            return convo_id;
        }

        public void setConvo_id(String convo_id) {
            this.convo_id = convo_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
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

        public String getDate_from() {
            return date_from;
        }

        public void setDate_from(String date_from) {
            this.date_from = date_from;
        }

        public String getDate_to() {
            return date_to;
        }

        public void setDate_to(String date_to) {
            this.date_to = date_to;
        }

        public String getRoom_list() {
            return room_list;
        }

        public void setRoom_list(String room_list) {
            this.room_list = room_list;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDate_booking() {
            return date_booking;
        }

        public void setDate_booking(String date_booking) {
            this.date_booking = date_booking;
        }

        public String getBooking_number() {
            return booking_number;
        }

        public void setBooking_number(String booking_number) {
            this.booking_number = booking_number;
        }

        /**
         * Stays 0 when no convo_id was sent, and is passed to Complaint_Chat as the UNREAD int
         * extra.
         */
        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }
    }
}
