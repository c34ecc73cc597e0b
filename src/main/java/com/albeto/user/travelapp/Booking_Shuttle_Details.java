/*
 * Shows the details of one shuttle booking, fetched from a remote API by the booking id passed in
 * the launching intent, and lets the user cancel that booking when the server allows it. onCreate
 * reads theme colours and the chosen language from SharedPreferences, binds the views, hides the
 * vehicle block and the cancel bar, and then starts GetTrip. GetTrip fills the views and reveals
 * the cancel bar when the server marks the booking as cancellable. The cancel bar opens a
 * confirmation dialog, and its confirm button runs cancelBook, which on success returns to the
 * booking list. onResume and onPause start and stop a repeating five-second agent check while the
 * login status is "1", and onResume also rebuilds the side drawer.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Booking_Shuttle_Details extends AppCompatActivity {
    /**
     * Resources taken from the locale-wrapped context, so every translated string shown by dialogs
     * and toasts follows the language stored in LanguageChoices; onResume replaces it.
     */
    Resources resources_language;
    Context context_language;
    String language;
    /**
     * Theme colours kept as strings and passed to Color.parseColor, which throws on text it cannot
     * read, so this screen relies on the AppColorTheme preferences holding valid colour strings
     * such as "#ffffff" rather than the "null" default.
     */
    String status,nav_top_color,logo_color,icon_color,primary_color,button_color,secondary_color,tertiary_color,toolbar_color,dashboard_color,title_color;
    int transparent_color;
    RecyclerView rv_drawer,rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity_Travel login_page_activity_travel;
    DrawerLayout drawer;
    /**
     * Created only in checkingAgentStatus; onPause clears its pending posts under the same status
     * test that onResume uses to start it.
     */
    Handler handlerCheckAgent;
    /**
     * Booking and customer values filled by GetTrip.onPostExecute from the "result" and "customer"
     * objects of the detail response; they stay null until that response has been parsed.
     */
    String booking_id,departure,destination,vehicle,vehicle_no,vehicle_type,status_booking,pick_up_point,drop_off_point
            ,date_booking,departure_time,arrival_time,c_full_name,date_insert,property,allow_cancel,booking_no,
            title,full_name,email,tel_no,agent;
    /**
     * Seat count read with getInt from the detail response and shown as "<n> pax".
     */
    int total_seat;
    TextView txtDate,txtTime,txtPax,txtBooking_title,txtLocation,txtVehicleName,txtVehicleNo,txtVehicleType,txtCancel;
    EditText etFirstName,etPhone,etEmail,etTitle;
    RelativeLayout btnCancel;
    LinearLayout vehicle_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity must be started with extras, because getExtras is used without a null test;
        // a missing BOOKING_ID key gives an empty id, which is then sent to the server as-is.
        Bundle bundle = getIntent().getExtras() ;
        booking_id = bundle.getString("BOOKING_ID", "");

        // Every colour read here must be set before the first parseColor call in this method and
        // in setColor.
        SharedPreferences color = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = color.getString("primary", "null");
        secondary_color = color.getString("secondary","null");
        tertiary_color = color.getString("tertiary","null");
        button_color = color.getString("button","null");
        title_color = color.getString("title","null");
        dashboard_color = color.getString("dashboard","null");
        nav_top_color = color.getString("nav_top","null");
        logo_color = color.getString("logo","null");
        icon_color = color.getString("icon","null");
        toolbar_color = color.getString("toolbar","null");
        transparent_color = color.getInt("transparent",0);


        SharedPreferences lang = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language= lang.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // setLocale returns a context whose resources resolve strings in the chosen language; the
        // layout below is still inflated through the activity itself.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();


        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.shuttle_booked_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger icon is hidden, so the drawer is opened only through the menuRight item
        // handled in onOptionsItemSelected, which works on the right-hand drawer.
        toggle.setDrawerIndicatorEnabled(false);


        // Status bar colouring needs API 21 or later; on older devices the system default is kept.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top bar gets a black status bar instead of a white one. The test is an exact
            // string match, so "#FFFFFF" in capitals takes the else branch.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(this.getResources().getColor(R.color.black));
            }
            else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The stored login status decides whether the agent check runs; onResume and onPause both
        // compare it with "1".
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status",status);

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtPax = (TextView) findViewById(R.id.txtPax);
        txtBooking_title = (TextView) findViewById(R.id.txtBooking_title);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnCancel = (RelativeLayout) findViewById(R.id.btnCancel);
        txtCancel = (TextView) findViewById(R.id.txtCancel);
        etTitle = (EditText) findViewById(R.id.etTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        txtVehicleNo = (TextView) findViewById(R.id.txtVehicleNo);
        txtVehicleType = (TextView) findViewById(R.id.txtVehicleType);
        vehicle_layout = (LinearLayout) findViewById(R.id.vehicle_layout);

        // Both stay hidden until GetTrip confirms the booking: the vehicle block is shown only
        // when vehicle_no is non-empty, and the cancel bar only when allow_cancel is "1".
        vehicle_layout.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);

        // setColor writes into btnCancel and txtCancel, so it must run after those views have been
        // bound.
        setColor();

        // Started after every view has been bound, because its onPostExecute writes into them on
        // the UI thread.
        new GetTrip().execute();

        // btnCancel is visible only after GetTrip has set allow_cancel to "1", so this click can
        // happen only for a cancellable booking.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelbook_dialog();

            }
        });
    }

    /**
     * Paints the cancel bar as a flat rectangle filled with the secondary theme colour and sets
     * its label to the button colour.
     */
    public void setColor(){

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        // Radius for topLeft, topRight, bottomRight, bottomLeft:
        float cornerRadiusBottomLeft2 = 0;
        float cornerRadiusBottomRight2 = 0;
        float cornerRadiusTopLeft2 = 0;
        float cornerRadiusTopRight2 = 0;
        float cornerRadiusBottomLeft3 = 0;
        float cornerRadiusBottomRight3 = 0;
        float cornerRadiusTopLeft3 = 0;
        float cornerRadiusTopRight3 = 0;
        // setCornerRadii takes eight values, an x and y radius for each corner in the order
        // top-left, top-right, bottom-right, bottom-left; all are 0 here, so the corners stay
        // square.
        gradientDrawable2.setCornerRadii(new float[]{cornerRadiusTopLeft2, cornerRadiusTopLeft3,
                cornerRadiusTopRight2,cornerRadiusTopRight3,
                cornerRadiusBottomRight2,cornerRadiusBottomRight3,
                cornerRadiusBottomLeft2,cornerRadiusBottomLeft3});

        // Color for fill:
        gradientDrawable2.setColor(Color.parseColor(secondary_color));

        // setBackgroundDrawable is the older name of setBackground and takes the same drawable.
        btnCancel.setBackgroundDrawable(gradientDrawable2);

        txtCancel.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Builds and shows the cancel-confirmation dialog from the shared popup_add_booking layout;
     * confirming starts cancelBook.
     */
    private void cancelbook_dialog()
    {
        View promptView;
        final Dialog cancel_book_dialog;
        // Inside this method btnCancel is the dialog's button and shadows the activity field of
        // the same name, so the field's cancel bar is not touched here.
        Button btnConfirm,btnCancel;
        TextView txtBigTitle,txtMessage ;
        RelativeLayout title_layout;

        LayoutInflater li = getLayoutInflater();
        // Inflated with a null root, so the view has no parent and no layout params from a
        // container until setContentView attaches it.
        promptView = li.inflate(R.layout.popup_add_booking, null);

        txtBigTitle = (TextView)promptView.findViewById(R.id.txtBigTitle);
        btnConfirm = (Button)promptView.findViewById(R.id.btnConfirm);
        btnCancel = (Button)promptView.findViewById(R.id.btnCancel);
        txtMessage = (TextView)promptView.findViewById(R.id.txtMessage);
        title_layout = (RelativeLayout)promptView.findViewById(R.id.title_layout);

        txtBigTitle.setText(resources_language.getString(R.string.booking_hotel_confirmcanceltitle));

        if (promptView.getParent() != null) {
            ((ViewGroup) promptView.getParent()).removeView(promptView);
        }

        // A new dialog is built on every tap; nothing keeps it after it is dismissed.
        cancel_book_dialog= new Dialog(this);
        cancel_book_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancel_book_dialog.setContentView(promptView);
        cancel_book_dialog.setCancelable(true);

        // The window's current attributes are copied before the width is changed to MATCH_PARENT,
        // so the other settings are kept and the dialog spans the screen width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(cancel_book_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        cancel_book_dialog.getWindow().setAttributes(lp);
        cancel_book_dialog.getWindow().setGravity(Gravity.CENTER);
        // Texts and colours set after show still appear, because the views belong to the dialog
        // that is now showing.
        cancel_book_dialog.show();

        txtMessage.setText(resources_language.getString(R.string.booking_hotel_confirmcancelmsg));
        txtBigTitle.setTextColor(this.getResources().getColor(R.color.white));

        // The title bar uses the toolbar colour here, while addbooking_dialog uses the primary
        // colour.
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        // Radius for topLeft, topRight, bottomRight, bottomLeft:
        float cornerRadiusBottomLeft1 = 0;
        float cornerRadiusBottomRight1 = 0;
        float cornerRadiusTopLeft1 = 0;
        float cornerRadiusTopRight1 = 0;
        float cornerRadiusBottomLeft2 = 0;
        float cornerRadiusBottomRight2 = 0;
        float cornerRadiusTopLeft2 = 0;
        float cornerRadiusTopRight2 = 0;
        gradientDrawable1.setCornerRadii(new float[]{cornerRadiusTopLeft1, cornerRadiusTopLeft2,
                cornerRadiusTopRight1,cornerRadiusTopRight2,
                cornerRadiusBottomRight1,cornerRadiusBottomRight2,
                cornerRadiusBottomLeft1,cornerRadiusBottomLeft2});

        // Color for fill:
        gradientDrawable1.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(gradientDrawable1);

        // Four grey layers and one white layer, stacked in array order with the white one on top.
        ColorDrawable colorDrawable1 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable colorDrawable2 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable colorDrawable3 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable colorDrawable4 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable colorDrawable11 = new ColorDrawable(Color.parseColor("#ffffff"));

        Drawable[] drawable1 = {colorDrawable1, colorDrawable2, colorDrawable3,colorDrawable4,colorDrawable11};
        LayerDrawable layerDrawable1 = new LayerDrawable(drawable1);

        // grey layers under a white top layer, inset to leave a thin border
        layerDrawable1.setLayerInset(0, 0, 0,0, 0);
        // setLayerInset takes the index, then the left, top, right and bottom insets in pixels.
        // The white layer 4 is inset by 0, 1, 1 and 1, so a 1-pixel grey strip shows along the
        // top, right and bottom edges and none along the left.
        layerDrawable1.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable1.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable1.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable1.setLayerInset(4, 0, 1, 1, 1);

        LayerDrawable layerDrawable2 = new LayerDrawable(drawable1);

        layerDrawable2.setLayerInset(0, 0, 0,1, 0);
        layerDrawable2.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable2.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable2.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable2.setLayerInset(4, 0, 1, 1, 1);

        // The same LayerDrawable instance is set on both buttons.
        btnCancel.setBackgroundDrawable(layerDrawable1);
        btnConfirm.setBackgroundDrawable(layerDrawable1);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once; the progress dialog from cancelBook.onPreExecute then
                // covers the network wait.
                new cancelBook().execute();
                cancel_book_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_book_dialog.dismiss();
            }
        });
    }

    /**
     * Same dialog pattern as cancelbook_dialog, with the additional-booking texts and a
     * primary-colour title bar. Confirming opens Hotel_Booking_Multiple_Date_Activity for the
     * given hotel, from today to tomorrow.
     */
    private void addbooking_dialog(String hotel_name,String hotel_id,String company_id)
    {
        View promptView;
        final Dialog add_room_dialog;
        Button btnConfirm,btnCancel;
        TextView txtBigTitle,txtMessage ;
        RelativeLayout title_layout;

        LayoutInflater li = getLayoutInflater();
        promptView = li.inflate(R.layout.popup_add_booking, null);

        txtBigTitle = (TextView)promptView.findViewById(R.id.txtBigTitle);
        btnConfirm = (Button)promptView.findViewById(R.id.btnConfirm);
        btnCancel = (Button)promptView.findViewById(R.id.btnCancel);
        txtMessage = (TextView)promptView.findViewById(R.id.txtMessage);
        title_layout = (RelativeLayout)promptView.findViewById(R.id.title_layout);

        txtBigTitle.setText(resources_language.getString(R.string.bookingbutton_additional));

        if (promptView.getParent() != null) {
            ((ViewGroup) promptView.getParent()).removeView(promptView);
        }

        add_room_dialog= new Dialog(this);
        add_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_room_dialog.setContentView(promptView);
        add_room_dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(add_room_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        add_room_dialog.getWindow().setAttributes(lp);
        add_room_dialog.getWindow().setGravity(Gravity.CENTER);
        add_room_dialog.show();

        txtMessage.setText(resources_language.getString(R.string.bookingpopup_request));
        txtBigTitle.setTextColor(this.getResources().getColor(R.color.white));

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        // Radius for topLeft, topRight, bottomRight, bottomLeft:
        float cornerRadiusBottomLeft1 = 0;
        float cornerRadiusBottomRight1 = 0;
        float cornerRadiusTopLeft1 = 0;
        float cornerRadiusTopRight1 = 0;
        float cornerRadiusBottomLeft2 = 0;
        float cornerRadiusBottomRight2 = 0;
        float cornerRadiusTopLeft2 = 0;
        float cornerRadiusTopRight2 = 0;
        gradientDrawable1.setCornerRadii(new float[]{cornerRadiusTopLeft1, cornerRadiusTopLeft2,
                cornerRadiusTopRight1,cornerRadiusTopRight2,
                cornerRadiusBottomRight1,cornerRadiusBottomRight2,
                cornerRadiusBottomLeft1,cornerRadiusBottomLeft2});

        // Color for fill:
        gradientDrawable1.setColor(Color.parseColor(primary_color));

        title_layout.setBackgroundDrawable(gradientDrawable1);

        ColorDrawable colorDrawable1 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable colorDrawable2 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable colorDrawable3 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable colorDrawable4 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable colorDrawable11 = new ColorDrawable(Color.parseColor("#ffffff"));

        Drawable[] drawable1 = {colorDrawable1, colorDrawable2, colorDrawable3,colorDrawable4,colorDrawable11};
        LayerDrawable layerDrawable1 = new LayerDrawable(drawable1);

        // grey layers under a white top layer, inset to leave a thin border
        layerDrawable1.setLayerInset(0, 0, 0,0, 0);
        layerDrawable1.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable1.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable1.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable1.setLayerInset(4, 0, 1, 1, 1);

        LayerDrawable layerDrawable2 = new LayerDrawable(drawable1);

        layerDrawable2.setLayerInset(0, 0, 0,1, 0);
        layerDrawable2.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable2.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable2.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable2.setLayerInset(4, 0, 1, 1, 1);

        btnCancel.setBackgroundDrawable(layerDrawable1);
        btnConfirm.setBackgroundDrawable(layerDrawable1);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date parts stay empty strings if parsing fails below, and the bundle then
                // receives "--" for both dates.
                String yearfrom = "",yearto = "",
                        monthfrom = "",monthto = "",dayfrom = "",dayto = "",dayfromName = "",daytoName = "";
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();

                // Formatting and then parsing with "dd/MMM/yyyy" drops the time of day, so both
                // calendars start at midnight of the current day.
                DateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
                Date date1 = null;
                Date date2 = null;
                String date_select1 = df.format(calendar1.getTime());

                try {

                    calendar1.setTime(df.parse(date_select1));
                    calendar1.add(Calendar.DAY_OF_MONTH, 0);
                    date1 = df.parse(df.format(calendar1.getTime()));

                    calendar2.setTime(df.parse(date_select1));
                    // Adding one day lets Calendar roll the month and year, so day 31 of a 31-day
                    // month becomes day 01 of the next month.
                    calendar2.add(Calendar.DAY_OF_MONTH, 1);
                    date2 = df.parse(df.format(calendar2.getTime()));

                    // Both dates are taken apart with separate patterns: "EEE" gives the short
                    // weekday name, "dd" the two-digit day, "yyyy" the year and "MM" the two-digit
                    // month.
                    DateFormat dfFrom = new SimpleDateFormat("EEE");
                    dayfromName = dfFrom.format(date1);
                    daytoName = dfFrom.format(date2);

                    DateFormat dfDayFrom = new SimpleDateFormat("dd");
                    dayfrom = dfDayFrom.format(date1);
                    dayto = dfDayFrom.format(date2);

                    DateFormat dfYearFrom = new SimpleDateFormat("yyyy");
                    yearfrom = dfYearFrom.format(date1);
                    yearto = dfYearFrom.format(date2);

                    DateFormat dfDMYFrom = new SimpleDateFormat("MMM");
                    String monthFrom = dfDMYFrom.format(date1);
                    String monthTo = dfDMYFrom.format(date2);

                    DateFormat dfMonthFrom = new SimpleDateFormat("MM");
                    monthfrom = dfMonthFrom.format(date1);
                    monthto = dfMonthFrom.format(date2);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(Booking_Shuttle_Details.this, Hotel_Booking_Multiple_Date_Activity.class);

                Bundle bundle = new Bundle();
                // Passed on as dd-MM-yyyy with a numeric month, so day 5 of month 3 gives "05-03-"
                // followed by the four-digit year.
                bundle.putString("date_from", dayfrom + "-" + monthfrom + "-"+yearfrom );
                bundle.putString("date_to", dayto + "-" + monthto + "-"+yearto );
                bundle.putString("hotel_id", hotel_id );
                bundle.putString("hotel_name", hotel_name );
                bundle.putString("company_id", company_id );

                i.putExtras(bundle);
                // The dialog is dismissed after the next activity has been started.
                startActivity(i);
                add_room_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_room_dialog.dismiss();

            }
        });
    }

    /**
     * Builds a spinner-only progress dialog. It is shown before setContentView because
     * ProgressDialog installs its own layout when first shown, and a view set earlier would be
     * replaced. A BadTokenException, thrown when the activity window is gone, is swallowed and the
     * dialog is returned without being shown.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom progressdialog layout visible.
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
        // Handle item selection
        int id = item.getItemId();
        // Opens or closes the right-hand drawer depending on its current state.
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT))
                drawer.closeDrawer(Gravity.RIGHT);
            else
                drawer.openDrawer(Gravity.RIGHT);

            return true;
        }
        // Any other item is passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a fixed English message with an OK button that only closes the dialog; unlike the
     * other texts on this screen, these strings do not go through resources_language.
     */
    public void connection_alert(){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        // 3. Build and show the AlertDialog
        AlertDialog dialog2 = builder.show();
    }

    /**
     * The language is read again so that a change made on another screen applies to the dialogs
     * and toasts opened afterwards; texts already shown in the layout are not translated again.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences lang = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language= lang.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // The repeating agent check runs only for a login status of "1"; onPause stops it under
        // the same test.
        if(status.equals("1")){
            checkingAgentStatus();
        }
        // The drawer lists are rebuilt on every resume with the current status.
        new DrawerItem().DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);


    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the repeating agent check so that it does not keep posting while the screen is
        // paused.
        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }

    }

    /**
     * Schedules a check that runs five seconds after the call and then again every five seconds on
     * the main thread. Each run calls AgentCheckingClass when a non-empty agent value is stored.
     */
    private void checkingAgentStatus(){

        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        // This local status shadows the field and is read from the preferences again.
        String status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status",status);

        if(status.equals("1")){
            // Each call replaces the handler field, so onPause clears only the posts made through
            // the most recent handler.
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    // Inside this runnable status is the captured local, which already passed the
                    // test above, so this test is always true.
                    if(status.equals("1")){

                        SharedPreferences company_id_shared_pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = company_id_shared_pref.getString("agent", "");

                        // An empty agent value and the literal text "null" both mean there is no
                        // agent, and the check is skipped for that run.
                        if(!agent.equals("") && !agent.equals("null")){
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Booking_Shuttle_Details.this);
                        }

                    }

                    // The runnable reposts itself, so the check repeats until onPause removes the
                    // pending post.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }

    }

    /**
     * Sends a GET request that cancels the booking, then reports the outcome on the UI thread.
     * Network failures go into error_badurl and the response body into response_received, because
     * doInBackground returns nothing.
     */
    public class cancelBook extends AsyncTask<String, String, String> {
        String error_badurl = "",error_message;
        ProgressDialog pd;
        int product_count;
        String response_received = "";

        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog has already called show; calling show again on a dialog that is
            // showing leaves it as it is.
            pd = createProgressDialog(Booking_Shuttle_Details.this);
            pd.show();
        }

        protected String doInBackground(String... args) {
            // The agent value (defaulting to the text "null") and booking_id are joined into the
            // query string as-is, with no URL encoding.
            String urlStr = "https://api.travelapp.example/shuttle/api/?form=Booking&formType=cancel&agent="+getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("agent", "null")+"&booking_id="+booking_id+"&platform=travel";

            System.out.print(urlStr);

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                URL obj = new URL(urlStr);
                con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                // getResponseCode sends the request. For HTTP error codes, getInputStream below
                // throws an IOException, so those responses end up in the catch block rather than
                // in response_received.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + urlStr);
                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine removes line breaks, so a body spread over several lines is joined into
                // one string.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("testcancel + " + response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                // The exception text is appended, so a non-empty error_badurl marks a failed
                // request in onPostExecute.
                error_badurl = error_badurl + e;
            } finally {
                // The reader may already have been closed in the try block; closing it again does
                // nothing, and any failure is ignored.
                if (in != null) {
                    try { in.close(); } catch (IOException ignored) { }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            // Results are carried back in fields, so the null return value is not used.
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pd.dismiss();

            // Checked in order: a failed request while online shows the bad-URL alert with the
            // exception text; an offline device shows the connection alert; only otherwise is the
            // body parsed.
            if (!error_badurl.equals("") && (ConnectionStatus.getInstance(Booking_Shuttle_Details.this.getApplicationContext()).isOnline())) {
                ConnectionError.badurl_alert(error_badurl, Booking_Shuttle_Details.this);
            } else if (!ConnectionStatus.getInstance(Booking_Shuttle_Details.this.getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Booking_Shuttle_Details.this);
            } else {

                String json_status = "";

                // A body that is not valid JSON is shown raw in the bad-URL alert.
                if (jsonCheck.isJSONValid(response_received)) {
                    try {
                        JSONObject jsonObj = new JSONObject(response_received);
                        json_status = jsonObj.getString("status");
                        String json_message = jsonObj.getString("message");

                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }

                    // Only a status of "OK" leads anywhere. Any other status, or a body missing
                    // "status" or "message", leaves the screen as it is with no message.
                    if (json_status.equals("OK")) {
                        Toast.makeText(getApplicationContext(), resources_language.getString(R.string.booking_hotel_cancelmsg), Toast.LENGTH_LONG).show();

                        Intent detailpage = new Intent(Booking_Shuttle_Details.this, Booking_List_WShuttle_Activity.class);

                        // PAGE 1 is passed to the booking list; how it is used is decided by that
                        // activity.
                        detailpage.putExtra("PAGE",1);

                        startActivity(detailpage);
                        // finish removes this screen, so going back from the list does not return
                        // to the cancelled booking.
                        finish();

                    }
                } else {
                    ConnectionError.badurl_alert(response_received, Booking_Shuttle_Details.this);
                }
            }
        }
    }

    /**
     * Fetches the booking details with the same GET pattern as cancelBook, using formType=detail,
     * and fills the screen in onPostExecute.
     */
    public class GetTrip extends AsyncTask<String, String, String> {
        String error_badurl = "",error_message;
        ProgressDialog pd;
        int product_count;
        String response_received = "";

        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Booking_Shuttle_Details.this);
            pd.show();
        }

        protected String doInBackground(String... args) {
            // Same query shape as the cancel request; the booking id and agent are inserted
            // without encoding.
            String urlStr = "https://api.travelapp.example/shuttle/api/?form=Booking&formType=detail&agent="+getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("agent", "null")+"&booking_id="+booking_id+"&platform=travel";

            System.out.print(urlStr);

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                URL obj = new URL(urlStr);
                con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + urlStr);
                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("kgkgkdgd + " + response.toString());
                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = error_badurl + e;
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException ignored) { }
                }
                if (con != null) {
                    con.disconnect();
                }
            }



            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pd.dismiss();

            // Same order of error handling as cancelBook: a failed request while online, then
            // offline, then parsing.
            if (!error_badurl.equals("") && (ConnectionStatus.getInstance(getApplicationContext()).isOnline())) {
                ConnectionError.badurl_alert(error_badurl, Booking_Shuttle_Details.this);
            } else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Booking_Shuttle_Details.this);
            } else {

                String json_status = "";

                if(jsonCheck.isJSONValid(response_received)) {
                    try {
                        JSONObject jsonObj = new JSONObject(response_received);
                        // Here success is judged by the "message" field, not by "status" as in
                        // cancelBook.
                        json_status = jsonObj.getString("message");

                        JSONObject object_results = jsonObj.getJSONObject("result");
                        // The keys are read in order, and a missing key throws and skips the rest.
                        // json_status is then cleared, so every key in "result" and
                        // "customer" must be present for the screen to be filled.
                        booking_no = object_results.getString("booking_no");
                        departure = object_results.getString("departure");
                        destination = object_results.getString("destination");
                        vehicle = object_results.getString("vehicle");
                        vehicle_no = object_results.getString("vehicle_no");
                        vehicle_type = object_results.getString("vehicle_type");
                        status_booking = object_results.getString("status");
                        pick_up_point = object_results.getString("pick_up_point");
                        drop_off_point = object_results.getString("drop_off_point");
                        date_booking = object_results.getString("date_booking");
                        departure_time = object_results.getString("departure_time");
                        arrival_time = object_results.getString("arrival_time");
                        c_full_name = object_results.getString("c_full_name");
                        date_insert = object_results.getString("date_insert");
                        property = object_results.getString("property");
                        allow_cancel = object_results.getString("allow_cancel");

                        JSONObject object_customer = object_results.getJSONObject("customer");
                        title = object_customer.getString("title");
                        full_name = object_customer.getString("full_name");
                        email = object_customer.getString("email");
                        tel_no = object_customer.getString("tel_no");

                        // getInt also accepts a numeric string such as "3", but throws for text
                        // that is not a number, which clears json_status like a missing key.
                        total_seat = object_results.getInt("total_seat");

                    } catch (final JSONException e) {
                        e.printStackTrace();
                        json_status = "";
                    }


                    // Any value other than "Success" leaves the views as they were, with the
                    // vehicle block and the cancel bar still hidden.
                    if (json_status.equals("Success")) {

                        // The heading prefix is fixed English text, not a translated resource.
                        txtBooking_title.setText("Booking Details - "+booking_no);

                        etTitle.setText(title);
                        etFirstName.setText(full_name);
                        etEmail.setText(email);
                        etPhone.setText(tel_no);
                        // For example, a departure of A with pick-up P and a destination of B with
                        // drop-off D gives "A (P)  - B (D) ".
                        txtLocation.setText(departure+" ("+pick_up_point+")  - "+destination+" ("+drop_off_point+") ");
                        txtVehicleName.setText(vehicle);
                        txtVehicleNo.setText(vehicle_no);
                        txtVehicleType.setText(vehicle_type);
                        // An empty vehicle_no hides the vehicle name, number and type together.
                        if(vehicle_no.equals("")){
                            vehicle_layout.setVisibility(View.GONE);
                        }
                        else{
                            vehicle_layout.setVisibility(View.VISIBLE);
                        }
                        // A total_seat of 3 gives "3 pax".
                        txtPax.setText(total_seat+" pax");
                        txtTime.setText(departure_time+" - "+arrival_time);


                            // Turns a yyyy-MM-dd value into dd MMM yyyy with the short month name
                            // of the device locale. If parsing fails, txtDate keeps its layout
                            // text.
                            String input_date = date_booking;
                            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
                            String output_date =null;
                            try {
                                output_date = outputFormat.format(inputFormat.parse(input_date));
                                txtDate.setText(output_date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        // The cancel bar appears only when allow_cancel is exactly the string "1".
                        if(allow_cancel.equals("1")){
                            btnCancel.setVisibility(View.VISIBLE);
                        }
                        else{
                            btnCancel.setVisibility(View.GONE);
                        }

                    }

                    // The customer fields are made read-only whenever the body is valid JSON, even
                    // when the status is not "Success".
                    etFirstName.setEnabled(false);
                    etPhone.setEnabled(false);
                    etEmail.setEnabled(false);
                    etTitle.setEnabled(false);
                }else{
                    // An invalid body is passed to the bad-URL alert as it is, so the raw server
                    // text is shown to the user.
                    ConnectionError.badurl_alert(response_received,Booking_Shuttle_Details.this);
                }
            }
        }
    }
}
