/*
 * Drives the room-selection step of a hotel booking. It reads the stay dates and the hotel and
 * company ids from the launching Intent, colours the screen from stored theme values, and talks to
 * the booking server through a chain of AsyncTasks. BookingKeyCreate first gets a booking key and
 * then starts RoomList, which fills model_rooms and binds RoomRatesAdapter; date changes and promo
 * actions run RoomList again with the same key. The adapter's quantity spinners write the chosen
 * room into the *_confirm fields, and the book button runs getRoomExtras, which passes those
 * fields to the next activity and finishes this one. Logged-in users (status "1") also get a role
 * lookup, promo code handling and a repeating agent check.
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
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network tasks are inner classes that read and write this activity's fields directly, so
 * booking_key, promo_code and the date strings act as shared state. A task must run only after the
 * task that sets what it reads, which is why RoomList is started from
 * BookingKeyCreate.onPostExecute rather than from onCreate.
 */
public class Hotel_Booking_Activity extends AppCompatActivity {

    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_room, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * RoomList fills a new list on its background thread, then passes it to a new RoomRatesAdapter
     * in onPostExecute. The adapter stores this same list reference rather than a copy, so the
     * list it is showing is never changed under it.
     */
    ArrayList<Model_Room> model_rooms = new ArrayList<>();

    RelativeLayout btnBook,etCheckIn_layout,etCheckOut_layout,promo_code_layout,promo_auto_layout,promo_enter_layout,separator_promo;
    Button btnCheck,btnApplyPromo,btnApplyNewPromo,btnApplyTextPromo;
    TextView txtBookNow,etCheckIn,etCheckOut,txtHotel_Name,txtMessage,txtCheckIn,txtCheckOut;
    TextView txtPromoCodeTitle,txtPromoCodeDesc,txtPromoCode,txtTNC_promo;
    LinearLayout whole_applypromo_button;
    EditText etPromo_Code;
    ImageView btn_exit_voucher;

    /**
     * date_from/date_to and month_from/year_from hold raw tokens taken from the calendar's Date
     * text. date_from_show/date_to_show hold the dd-MM-yyyy text that is both displayed and sent
     * as date_from/date_to in every server request. The datefrom, monthnofrom and yearfrom group
     * are the two-digit day, two-digit month and four-digit year used to rebuild that text.
     */
    String date_from,date_to,hotel_name,hotel_id,booking_key,company_id,
            datefrom, dateto, monthfrom, monthto, monthnofrom, monthnoto, yearfrom, yearto, month_from, month_to, date_from_show, date_to_show, year_from, year_to;
    /**
     * Read through Login_Page_Activity_Travel. The value "1" turns on the role lookup, member
     * prices, promo handling and the agent check; any other value takes the guest paths.
     */
    String status;
    String user_role,payment_method;
    /**
     * Hex colour strings from the AppColorTheme preferences, passed to Color.parseColor in
     * setColor, the popups and the adapter, so each must be a valid #RRGGBB or #AARRGGBB string.
     * primary_color must be the six-digit form, because the image slider inserts an alpha byte
     * into it.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
    int transparent_color;
    /**
     * fromDate and toDate start from the Intent dates and are replaced on every calendar range
     * pick. todayDate is set as the calendar's minimum date.
     */
    Date fromDate, toDate, todayDate;
    MaterialCalendarView calendarView;

    Context context_language;
    Resources resources_language;
    String language;

    /**
     * Created in checkingAgentStatus only when status is "1", and onPause clears it under the same
     * condition, so both conditions must stay the same.
     */
    Handler handlerCheckAgent;

    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Holds a room picked while another room is already confirmed. These values wait for the
     * change-room dialog and are copied into the *_confirm fields only when the user confirms
     * there.
     */
    String room_id_chosen = "", room_name_chosen = "", currency_room;
    /**
     * The room that will be booked. A room_qty_confirm of 0 means none is chosen: this hides the
     * book button and stops getRoomExtras from running. getRoomExtras sends these values and
     * forwards them to the next screen.
     */
    String room_id_confirm = "", room_name_confirm = "",currency_room_confirm;
    int room_qty_chosen, room_qty_people_chosen,room_qty_confirm,room_qty_people_confirm;
    double room_price_chosen, room_price_confirm;
    /**
     * promo_code_applied follows the server's promo_code_used flag after each RoomList.
     * promo_code_removed makes the next RoomList send remove_code=1 instead of the code.
     * promo_code is the code to send, and the empty string means none.
     */
    boolean promo_code_applied = false, promo_code_removed = false;
    String promo_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The activity expects an Intent carrying all of these extras. date_from and date_to must
        // be dd-MM-yyyy, the format parsed at the end of this method and used in every request.
        Bundle bundle = getIntent().getExtras();
        date_from_show = bundle.getString("date_from");
        date_to_show  = bundle.getString("date_to");
        hotel_id = bundle.getString("hotel_id");
        hotel_name = bundle.getString("hotel_name");
        company_id = bundle.getString("company_id");
        payment_method = bundle.getString("payment_method");
        System.out.println(" yyyyffff "+payment_method);



        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sharedPreferences.getString("primary","null");
        secondary_color = sharedPreferences.getString("secondary","null");
        tertiary_color = sharedPreferences.getString("tertiary","null");
        button_color = sharedPreferences.getString("button","null");
        title_color = sharedPreferences.getString("title","null");
        dashboard_color = sharedPreferences.getString("dashboard","null");
        nav_top_color = sharedPreferences.getString("nav_top","null");
        logo_color = sharedPreferences.getString("logo","null");
        icon_color = sharedPreferences.getString("icon","null");
        toolbar_color = sharedPreferences.getString("toolbar","null");
        transparent_color = sharedPreferences.getInt("transparent",0);

        SharedPreferences sharedPreferencesLanguage = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = sharedPreferencesLanguage.getString("language","en");

        String storedLanguage = LocaleHelper.getLanguage(Hotel_Booking_Activity.this);

        if(storedLanguage.equalsIgnoreCase(language)){

        }

        // setLocale returns a context whose resources supply every localized string on this
        // screen, so text here goes through resources_language rather than getResources(). The
        // language defaults to "en" when none is stored.
        context_language = LocaleHelper.setLocale(Hotel_Booking_Activity.this,language);
        resources_language = context_language.getResources();

        setContentView(R.layout.hotel_booking_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle is synced but its indicator is switched off, so the drawer opens only from
        // the right-hand menu item handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        //--------setting the status bar color-----------------//

        if (Build.VERSION.SDK_INT >= 21)
        {
            // Status bar colouring needs API 21 or later. Drawing the system bar background and
            // clearing the translucent flag are both needed before setStatusBarColor has an
            // effect. A toolbar colour of exactly "#ffffff" (lower case) gets a black status bar;
            // any other spelling of white is used as given.
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(nav_top_color.equals("#ffffff")){
               window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{

                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

        //--------end of setting the status bar color----------//


        login_page_activity_travel = new Login_Page_Activity_Travel();

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        // The status string gates every member-only path in this activity; see the status field.
        status = login_page_activity_travel.getPreferences(Hotel_Booking_Activity.this, "status");
        Log.d("status", status);

        btnBook = (RelativeLayout) findViewById(R.id.btnBook);
        btnCheck = (Button) findViewById(R.id.btnCheck);
        txtBookNow = (TextView) findViewById(R.id.txtBookNow);
        etCheckIn = (TextView) findViewById(R.id.etCheckIn);
        etCheckOut = (TextView) findViewById(R.id.etCheckOut);
        etCheckIn_layout = (RelativeLayout) findViewById(R.id.etCheckIn_layout);
        etCheckOut_layout = (RelativeLayout) findViewById(R.id.etCheckOut_layout);
        rv_room = (RecyclerView) findViewById(R.id.rv_room);
        txtHotel_Name = (TextView) findViewById(R.id.txtHotel_Name);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtCheckIn = (TextView) findViewById(R.id.txtCheckIn);
        txtCheckOut = (TextView) findViewById(R.id.txtCheckOut);
        txtPromoCodeTitle = (TextView) findViewById(R.id.txtPromoCodeTitle);
        txtPromoCodeDesc = (TextView) findViewById(R.id.txtPromoCodeDesc);
        txtTNC_promo= (TextView) findViewById(R.id.txtTNC);
        txtPromoCode= (TextView) findViewById(R.id.txtPromoCode);
        btnApplyPromo = (Button) findViewById(R.id.btnApplyPromo);
        promo_code_layout = (RelativeLayout) findViewById(R.id.promo_code_layout);
        btn_exit_voucher= (ImageView) findViewById(R.id.btn_exit_voucher);
        separator_promo = (RelativeLayout) findViewById(R.id.separator_promo);
        btnApplyNewPromo = (Button) findViewById(R.id.btnApplyNewPromo);
        whole_applypromo_button = (LinearLayout) findViewById(R.id.whole_applypromo_button);
        promo_auto_layout = (RelativeLayout) findViewById(R.id.promo_auto_layout);
        promo_enter_layout = (RelativeLayout) findViewById(R.id.promo_enter_layout);
        btnApplyTextPromo = (Button) findViewById(R.id.btnApplyTextPromo);
        etPromo_Code = (EditText) findViewById(R.id.etPromo_Code);

        // Both promo panels start hidden. RoomList and GetPromoCode later decide whether the promo
        // panel is shown.
        promo_enter_layout.setVisibility(View.GONE);
        promo_code_layout.setVisibility(View.GONE);

        etCheckIn.setText(date_from_show);
        etCheckOut.setText(date_to_show);

        // The hotel name may arrive with HTML entities or tags. It is converted once here, so the
        // same plain text is displayed and forwarded to the next activity.
        hotel_name = Html.fromHtml(hotel_name).toString();
        txtHotel_Name.setText(hotel_name);

        // The dates are saved under StayDate here and again after every RoomList, so that file
        // always holds the dates currently on screen.
        SharedPreferences sharedPreferencesDate = getSharedPreferences("StayDate", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesDate.edit();
        editor.putString("date_from", date_from_show);
        editor.putString("date_to", date_to_show);
        editor.commit();

        txtCheckIn.setText(resources_language.getString(R.string.booking_hotel_checkin));
        txtCheckOut.setText(resources_language.getString(R.string.booking_hotel_checkout));
        btnCheck.setText(resources_language.getString(R.string.booking_availability));
        btnApplyTextPromo.setText(resources_language.getString(R.string.booking_applypromo));
        btnApplyPromo.setText(resources_language.getString(R.string.booking_applypromo));
        btnApplyNewPromo.setText(resources_language.getString(R.string.booking_otherpromo));
        txtBookNow.setText(resources_language.getString(R.string.hotel_book_now));


        // Both date fields open the same range picker, because one pick sets check-in and
        // check-out together.
        etCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar_date_popup();
            }
        });

        etCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar_date_popup();
            }
        });

        // setColor also calls checkBookNowButtonView, so it must run after the views are bound;
        // with no room confirmed yet, the book button starts hidden.
        setColor();

        // Only the booking key is requested here. The room list follows from
        // BookingKeyCreate.onPostExecute once a key exists, because every room request carries
        // booking_key.
        new BookingKeyCreate().execute();

        // The role lookup runs only for logged-in users and in parallel with the key request;
        // nothing else in this activity waits for it.
        if (status.equals("1")) {
            new getRole().execute();
        }

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A code that was typed or fetched but not accepted by the server is dropped, so
                // it is not sent again with the new search. An applied code is kept.
                if(!promo_code_applied){
                    promo_code = "";
                }

                new RoomList().execute();
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // room_qty_confirm is above 0 only after a quantity was picked in the room list or
                // confirmed in the change-room dialog.
                if (room_qty_confirm == 0) {
                    Toast.makeText(getApplicationContext(), "Please choose room", Toast.LENGTH_LONG).show();
                } else {

                    new getRoomExtras().execute();

                }
            }
        });

        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button both applies and removes a code. With no code applied, it clears the
                // removal flag, so RoomList sends promo_code (normally the code GetPromoCode
                // stored). With a code applied, it sets promo_code_removed, so RoomList asks the
                // server to remove the code.
                if(!promo_code_applied){
                    promo_code_removed = false;
                }
                else{
                    promo_code_removed = true;
                }
                new RoomList().execute();
            }
        });

        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the offered-code panel for the typed-code panel; the next RoomList
                // switches them back.
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);
            }
        });

        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promo_code_insert = etPromo_Code.getText().toString();
                // Blank input is ignored. Otherwise the typed code replaces promo_code and the
                // removal flag is cleared, so RoomList sends the code as promo_code.
                if (!promo_code_insert.equals("")) {
                    promo_code_removed = false;
                    promo_code = promo_code_insert;
                    new RoomList().execute();
                    // Clearing the field right away does not change the request, because RoomList
                    // reads promo_code and not the EditText.
                    etPromo_Code.getText().clear();
                }

            }
        });

        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the local flag and the panel change, and no request is sent. For logged-in
                // users, the next RoomList sets promo_code_applied again from the server's
                // promo_code_used flag.
                promo_code_applied = false;
                promo_code_layout.setVisibility(View.GONE);
            }
        });


        Calendar now = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        DateFormat formatter;
        // Parses the incoming dd-MM-yyyy strings into fromDate and toDate, which
        // calendar_date_popup needs to preselect the stay. On a parse error the stack trace is
        // printed, and any field not parsed yet keeps its earlier value, null on first creation.
        formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String myDate = date_from_show;
        String endDate = date_to_show;
        todayDate = now.getTime();

        try {
            fromDate = formatter.parse(myDate);
            toDate = formatter.parse(endDate);

            formatter = new SimpleDateFormat("EEE", Locale.US);
            String from_day = formatter.format(fromDate);
            String to_day = formatter.format(toDate);

            // Splits each date into day, year, month name and month number with separate US-locale
            // formats; calendar_date_popup later rebuilds the display text from the same pieces.
            SimpleDateFormat date = new SimpleDateFormat("dd", Locale.US);
            datefrom = date.format(fromDate);
            dateto = date.format(toDate);

            SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
            yearfrom = year.format(fromDate);
            yearto = year.format(toDate);

            SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.US);
            monthfrom = month.format(fromDate);
            monthto = month.format(toDate);

            SimpleDateFormat monthno = new SimpleDateFormat("MM", Locale.US);
            monthnofrom = monthno.format(fromDate);
            monthnoto = monthno.format(toDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each button gets its own GradientDrawable filled with secondary_color, and the button texts
     * use button_color. The eight-value radii array gives x and y radii for the top-left,
     * top-right, bottom-right and bottom-left corners in that order. So all 10s round every corner
     * by 10 px, and all zeros give square corners.
     */
    public void setColor() {

        //----------CHECK AVAILABILITY BUTTON----------------//

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        float[] radii = {10, 10, 10, 10, 10, 10, 10, 10};
        gd.setCornerRadii(radii);
        gd.setColor(Color.parseColor(secondary_color));

        btnCheck.setBackgroundDrawable(gd);
        btnCheck.setTextColor(Color.parseColor(button_color));

        //------------BOOK RESERVE BUTTON -----------------------//

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        float[] radii2 = {0, 0, 0, 0, 0, 0, 0, 0};
        gd2.setCornerRadii(radii2);
        gd2.setColor(Color.parseColor(secondary_color));

        btnBook.setBackgroundDrawable(gd2);
        txtBookNow.setTextColor(Color.parseColor(button_color));

        // Sets the book button's first visibility from room_qty_confirm, which is still 0 at this
        // point.
        checkBookNowButtonView();

        //---------APPLY PROMO CODE BUTTON -----------------//

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setShape(GradientDrawable.RECTANGLE);
        float[] radii3 = {10, 10, 10, 10, 10, 10, 10, 10};
        gd3.setCornerRadii(radii3);
        gd3.setColor(Color.parseColor(secondary_color));

        whole_applypromo_button.setBackgroundDrawable(gd3);

        //----APPLY ONE TYPE / APPLY PROMO BUTTON----------------//

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setShape(GradientDrawable.RECTANGLE);
        // Rounds only the top-left and bottom-left corners. gd5 below rounds only the right-hand
        // pair, so the apply button and the other-promo button together form one rounded outline.
        float[] radii4 = {10, 10, 0, 0, 0, 0, 10, 10};
        gd4.setCornerRadii(radii4);
        gd4.setColor(Color.parseColor(secondary_color));

        btnApplyPromo.setBackgroundDrawable(gd4);

        //----APPLY OTHER TYPE / APPLY NEW PROMO BUTTON----------------//

        GradientDrawable gd5 = new GradientDrawable();
        gd5.setShape(GradientDrawable.RECTANGLE);
        float[] radii5 = {0, 0, 10, 10, 10, 10, 0, 0};
        gd5.setCornerRadii(radii5);
        gd5.setColor(Color.parseColor(secondary_color));

        btnApplyNewPromo.setBackgroundDrawable(gd5);

        //----- APPLY TYPED PROMO BUTTON-----------------//

        GradientDrawable gd6 = new GradientDrawable();
        gd6.setShape(GradientDrawable.RECTANGLE);
        float[] radii6 = {10, 10, 10, 10, 10, 10, 10, 10};
        gd6.setCornerRadii(radii6);
        gd6.setColor(Color.parseColor(secondary_color));

        btnApplyTextPromo.setBackgroundDrawable(gd6);

        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Visibility is updated nowhere else, so this must be called after every change to
     * room_qty_confirm. The spinner handler and the change-room dialog both call it.
     */
    public void checkBookNowButtonView(){
        if (room_qty_confirm == 0) {
            btnBook.setVisibility(View.GONE);
        } else {

            btnBook.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a bottom DialogPlus holding a range-mode MaterialCalendarView with the current stay
     * preselected. Picking a new range updates the date fields and both date strings, closes the
     * dialog and runs RoomList again. The confirm button is hidden because the range listener acts
     * as soon as a range is picked.
     */
    private void calendar_date_popup() {

        //----Cuz use Custom Dialog----//
        final View view = getLayoutInflater().inflate(R.layout.popup_calendar_title_search, null);

        RelativeLayout title_layout = view.findViewById(R.id.title_layout);
        TextView txtBigTitle = view.findViewById(R.id.txtBigTitle);
        Button btnConfirm = view.findViewById(R.id.btnConfirmDate);
        calendarView = view.findViewById(R.id.calendarView);

        //---set text Name color-----//

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        //---set HEADER Background -----//
        GradientDrawable gd_header = new GradientDrawable();
        gd_header.setShape(GradientDrawable.RECTANGLE);
        float[] radii_header = {0, 0, 0, 0, 0, 0, 0, 0};

        gd_header.setCornerRadii(radii_header);
        gd_header.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(gd_header);

        //---set BUTTON Background -----//
        GradientDrawable gd_confirm = new GradientDrawable();
        gd_confirm.setShape(GradientDrawable.RECTANGLE);
        float[] radii_confirm = {10, 10, 10, 10, 10, 10, 10, 10};

        gd_confirm.setCornerRadii(radii_confirm);
        gd_confirm.setColor(Color.parseColor(secondary_color));

        btnConfirm.setBackgroundDrawable(gd_confirm);
        btnConfirm.setTextColor(Color.parseColor(button_color));

        btnConfirm.setVisibility(View.GONE);

        //----Cuz use Custom Dialog----//
        final DialogPlus calendar_date_dialog = DialogPlus.newDialog(Hotel_Booking_Activity.this)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .create();
        //----Show Custom Dialog----//
        calendar_date_dialog.show();

        // The minimum date is today, so the picker offers no past days, and the week starts on
        // Sunday.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));

        Calendar start = Calendar.getInstance();
        start.setTime(fromDate);
        Calendar end = Calendar.getInstance();
        end.setTime(toDate);

        // The day count is the millisecond difference divided by 86,400,000 and rounded, so a 23
        // or 25 hour day across a daylight-saving change still counts as one. For a stay from the
        // 10th to the 13th, both at midnight as parsed, it is 3, so the loop below adds four days
        // with both ends included.
        long startTime = start.getTimeInMillis();
        long endTime = end.getTimeInMillis();
        long diffTime = endTime - startTime;
        long diffDays = Math.round(diffTime / (1000 * 60 * 60 * 24.0));

        List<CalendarDay> dates = new ArrayList<>();

        CalendarDay date1 = CalendarDay.from(fromDate);
        CalendarDay date2 = CalendarDay.from(toDate);

        for (int i = 0; i <= diffDays; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);
            CalendarDay currentDate = CalendarDay.from(calendar);
            dates.add(currentDate);
        }

        // Marks every day of the current stay as selected, so the picker opens showing the
        // existing range.
        for(int i=0;i<dates.size();i++){
            System.out.println("dsadsadad "+dates.get(i));
            calendarView.setDateSelected(dates.get(i),true);
        }


        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {

                System.out.println("selected new date from  "+dates.get(0).getDate());
                System.out.println("selected new date   to  "+dates.get(dates.size()-1).getDate());

                // Date.toString() gives space-separated tokens in this order: day of week, month
                // abbreviation, day of month, time, time zone, year. So indexes 1, 2 and 5 are the
                // month, day and year; a different token layout would shift these indexes.
                String cal_date = String.valueOf(dates.get(0).getDate());
                String[] split_date = cal_date.split(" ");
                month_from = split_date[1];
                date_from = split_date[2];
                year_from = split_date[5];


                String cal_date2 = String.valueOf(dates.get(dates.size()-1).getDate());
                String[] split_date2 = cal_date2.split(" ");
                month_to = split_date2[1];
                date_to = split_date2[2];
                year_to = split_date2[5];

                Calendar calendar = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();

                // The pieces are rebuilt as dd/MMM/yyyy and parsed with a US locale to match the
                // English month tokens, which gives Dates at midnight for the picked days. The
                // format-then-parse step below returns the same Date again.
                String dateInString = date_from +  "/" + month_from  + "/" + year_from;
                String dateInString2 = date_to +  "/" + month_to + "/" + year_to;
                DateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
                try {
                    calendar.setTime(formatter.parse(dateInString));
                    String formattedtime = formatter.format(calendar.getTime());
                    fromDate = formatter.parse(formattedtime);

                    calendar2.setTime(formatter.parse(dateInString2));
                    String formattedtime2 = formatter.format(calendar2.getTime());
                    toDate = formatter.parse(formattedtime2);

                    formatter = new SimpleDateFormat("EEE", Locale.US);
                    String from_day = formatter.format(fromDate);
                    String to_day = formatter.format(toDate);

                    SimpleDateFormat date = new SimpleDateFormat("dd", Locale.US);
                    datefrom = date.format(fromDate);
                    dateto = date.format(toDate);

                    SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
                    yearfrom = year.format(fromDate);
                    yearto = year.format(toDate);

                    SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.US);
                    monthfrom = month.format(fromDate);
                    monthto = month.format(toDate);

                    SimpleDateFormat monthno = new SimpleDateFormat("MM", Locale.US);
                    monthnofrom = monthno.format(fromDate);
                    monthnoto = monthno.format(toDate);

                    // The shown and sent strings are rebuilt as dd-MM-yyyy, the same layout
                    // onCreate parses, so reopening the picker preselects the new range.
                    etCheckIn.setText(datefrom + "-" + monthnofrom + "-" + yearfrom );
                    date_from_show = datefrom + "-" + monthnofrom + "-" + yearfrom;
                    etCheckOut.setText(dateto + "-" + monthnoto + "-" + yearto);
                    date_to_show = dateto + "-" + monthnoto + "-" + yearto;
                    calendar_date_dialog.dismiss();

                    // Same rule as the availability button: a code that is not applied is dropped
                    // before the new dates are fetched.
                    if(!promo_code_applied){
                        promo_code = "";
                    }

                    new RoomList().execute();

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Shows a centred dialog asking whether to replace the confirmed room with the one just picked
     * in another row. Confirming copies every *_chosen field into the matching *_confirm field;
     * cancelling keeps the confirmed room as it was.
     */
    private void confirm_CustomDialog() {

        //----Cuz use Custom Dialog----//
        final View view = getLayoutInflater().inflate(R.layout.popup_change_room, null);

        TextView txtBigTitle = view.findViewById(R.id.txtBigTitle);
        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        RelativeLayout title_layout = view.findViewById(R.id.title_layout);

        txtBigTitle.setText(resources_language.getString(R.string.booking_changeroom));

        //----Cuz use Custom Dialog----//
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        final Dialog confirm_room_dialog = new Dialog(Hotel_Booking_Activity.this);
        confirm_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirm_room_dialog.setContentView(view);
        confirm_room_dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Only the width is changed on a copy of the current attributes, so the dialog keeps its
        // other window settings and spans the screen width.
        lp.copyFrom(confirm_room_dialog.getWindow().getAttributes());
        lp.width =WindowManager.LayoutParams.MATCH_PARENT;

        confirm_room_dialog.getWindow().setAttributes(lp);
        confirm_room_dialog.getWindow().setGravity(Gravity.CENTER);
        confirm_room_dialog.show();

        txtMessage.setText(resources_language.getString(R.string.booking_changeroommsg1) + "\n \n "
                + resources_language.getString(R.string.booking_changeroommsg2) );

        //---set text Name color-----//

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        //---set HEADER Background -----//
        GradientDrawable gd_header = new GradientDrawable();
        gd_header.setShape(GradientDrawable.RECTANGLE);
        float[] radii_header = {0, 0, 0, 0, 0, 0, 0, 0};

        gd_header.setCornerRadii(radii_header);
        gd_header.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(gd_header);

        // Four grey layers sit under one white layer. The white layer is inset 1 px at the top,
        // right and bottom, so those three edges show as 1 px grey lines on each button.
        Drawable[] layerlist = new Drawable[5];
        layerlist[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layerlist[1] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layerlist[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layerlist[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layerlist[4] = new ColorDrawable(Color.parseColor("#ffffff"));

        LayerDrawable layerDrawable = new LayerDrawable(layerlist);

        layerDrawable.setLayerInset(0, 0, 0,0,0);
        layerDrawable.setLayerInset(1, 1, 0,0,1);
        layerDrawable.setLayerInset(2, 1, 1,0,0);
        layerDrawable.setLayerInset(3, 1, 1, 1,0);
        layerDrawable.setLayerInset(4, 0, 1, 1, 1);


        LayerDrawable layerDrawable2;
        layerDrawable2 = new LayerDrawable(layerlist);

        layerDrawable2.setLayerInset(0, 0, 0,1,0);
        layerDrawable2.setLayerInset(1, 1, 0,0,1);
        layerDrawable2.setLayerInset(2, 1, 1,0,0);
        layerDrawable2.setLayerInset(3, 1, 1, 1,0);
        layerDrawable2.setLayerInset(4, 0, 1, 1, 1);

        // Both buttons share the same LayerDrawable instance.
        btnCancel.setBackgroundDrawable(layerDrawable);
        btnConfirm.setBackgroundDrawable(layerDrawable);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog reads the *_chosen fields when confirm is tapped, not when it opens,
                // so the spinner handler may fill them after showing the dialog.
                room_id_confirm = room_id_chosen;
                room_name_confirm = room_name_chosen;
                room_qty_confirm = room_qty_chosen;
                room_qty_people_confirm= room_qty_people_chosen;
                room_price_confirm = room_price_chosen;
                currency_room_confirm = currency_room;
                confirm_room_dialog.dismiss();
                checkBookNowButtonView();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm_room_dialog.dismiss();
            }
        });

    }

    /**
     * Shows the dialog first, then replaces its content with the progressdialog layout on a
     * transparent window background. A BadTokenException from show(), which Android raises when
     * the window cannot host a dialog, is caught, so callers still get a dialog back. The dialog
     * cannot be cancelled, so the user waits until the task dismisses it.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu item opens or closes the right-hand drawer, the only way to reach it, since the
        // toggle's indicator is off.
        if(item.getItemId() == R.id.menuRight) {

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
     * The language is read again on each resume, so a change made on another screen applies to
     * strings set from now on; texts already set are not refreshed here. The agent check also
     * restarts on each resume, and the drawer is rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferencesLanguage = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = sharedPreferencesLanguage.getString("language","en");

        String storedLanguage = LocaleHelper.getLanguage(Hotel_Booking_Activity.this);

        if(storedLanguage.equalsIgnoreCase(language)){

        }

        context_language = LocaleHelper.setLocale(Hotel_Booking_Activity.this,language);
        resources_language = context_language.getResources();

        // Must match the condition in onPause, which clears the handler this call creates.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        DrawerItem drawerItem = new DrawerItem();
        // Passes the drawer lists, the login status and the drawer to DrawerItem, which fills them
        // on every resume.
        drawerItem.DrawerItem(Hotel_Booking_Activity.this, rv_drawer,rv_additional_drawer, status, drawer);


    }

    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {
            // stop the repeating agent check posted in checkingAgentStatus()
            handlerCheckAgent.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs every 5000 ms, the first run 5 s after resume. Each run reads the agent stored in
     * LoginPreferences and, if one is set, passes the check to AgentCheckingClass, then posts
     * itself again. A new Handler is made on each resume, and onPause removes all of its
     * callbacks.
     */
    private void checkingAgentStatus() {

        if (status.equals("1")) {

            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {


                    if (status.equals("1")) {

                        SharedPreferences sharedPreferencesLogin = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = sharedPreferencesLogin.getString("agent", "null");

                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Hotel_Booking_Activity.this);

                        }

                    }

                    // Posting again after the work keeps the runs 5 s apart, measured from the end
                    // of each run.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);

        }
    }

    /**
     * Shown by every task whose request hit an IOException; OK just closes the alert and nothing
     * is retried.
     */
    public void connection_alert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Hotel_Booking_Activity.this);
        alertDialogBuilder.setTitle("No Internet Connection");
        alertDialogBuilder.setMessage("You need to have mobile data or Wifi to access this");
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Posts company_id and agent as a form body to the profile endpoint and stores result.role in
     * user_role. A response with an error field leaves user_role unchanged. Only a network failure
     * is shown to the user.
     */
    public class getRole extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
        }

        ProgressDialog pd;
        boolean no_connection = false;
        String error,success;

        @Override
        protected String doInBackground(String... aurl) {

            SharedPreferences sharedPreferencesLogin = getSharedPreferences("LoginPreferences",MODE_PRIVATE);
            String agent = sharedPreferencesLogin.getString("agent","null");

            // Only spaces are escaped, as %20. Content-Length is the UTF-8 byte count of the body,
            // which equals what writeBytes sends as long as the text is ASCII; a 30-character
            // ASCII body gives 30.
            String urlParameters = "&company_id=" + company_id + "&agent=" + agent;
            String URL_para = urlParameters.replace(" ","%20");
            int urlParametersLength = URL_para.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL("https://booking.example/hotelbookingdev/hotelaccess/mobile.php?form=profile");
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(urlParametersLength));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(URL_para);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + "https://booking.example/hotelbookingdev/hotelaccess/mobile.php?form=profile");
                System.out.println("Post parameters : " + URL_para);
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

                try {
                    // An error field wins. Otherwise success, result and role must all be present,
                    // or the JSONException is only logged.
                    JSONObject jsonObj = new JSONObject(response.toString());

                    if (jsonObj.has("error")) {
                        error = jsonObj.getString("error");

                    } else {
                        error = "none";
                        success = jsonObj.getString("success");

                        JSONObject jsonResult = jsonObj.getJSONObject("result");

                        user_role = jsonResult.getString("role");

                    }

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);

                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // IOException is the only failure reported; a JSON error passes silently.
            if (no_connection) {
                connection_alert();
            }

        }
    }

    /**
     * Requests a booking key with a GET. On success it saves the key under BookingHotel and starts
     * RoomList; otherwise it shows the server's error_message with a prompt to log in again.
     */
    public class BookingKeyCreate extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String error_message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {

            String site_url, body;

            SharedPreferences sharedPreferencesLogin = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = sharedPreferencesLogin.getString("agent", "null");

            // An agent counts only if it is not empty, not the text "null" and at least five
            // characters long. RoomList and getRoomExtras use the same test to choose their agent
            // URLs.
            if (!agent.equals("") && !agent.equals("null") && agent.length()>= 5) {

                site_url = "https://booking.example/hotelbookingdev/hotel/?form=bookingapps&action=createBookingKey2&company_id=";
                site_url += company_id;
                site_url += "&hotel_id=" + hotel_id;
                site_url += "&agent=" + agent + "&platform=travel";
            } else {
                site_url = "https://booking.example/hotelbookingdev/hotel/?form=bookingapps&action=createBookingKey2&company_id=";
                site_url += company_id;
                site_url += "&hotel_id=" + hotel_id + "&platform=travel";
            }

            System.out.print(site_url);

            URL url = null;
            try {
                url = new URL(site_url);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + site_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                body = response.toString();
                System.out.println(body);

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());

                    if (jsonObj.has("error_message")) {
                        error_message = jsonObj.getString("error_message");

                    } else {
                        // A response without error_message must carry result.booking_key;
                        // error_message becomes "none" only when that object is found.
                        JSONObject jsonResult = jsonObj.getJSONObject("result");
                        error_message = "none";
                        booking_key = jsonResult.getString("booking_key");

                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
            } else {
                if ("none".equals(error_message)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("BookingHotel", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The key is also kept in the booking_key field, which the later room, extras
                    // and forwarding steps read.
                    editor.putString("booking_key", booking_key);
                    editor.apply();

                    // The room list is requested only after a key is stored, since every room
                    // request sends booking_key.
                    new RoomList().execute();

                } else {
                    Toast.makeText(getApplicationContext(), error_message + " . Please log in again ", Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * Fetches rooms for the current dates and booking key and rebuilds model_rooms from
     * result_2.room_list. For logged-in users it also reads whether a promo code is in effect.
     * onPostExecute then binds the list again and sets up the promo panel.
     */
    public class RoomList extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String promo_name;
        /**
         * Stays 0 if parsing fails before the room loop ends, so a bad response shows the no-room
         * message.
         */
        int count_room = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until the end of onPostExecute, which dismisses it on
            // every path.
            pd = createProgressDialog(Hotel_Booking_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... aurl) {

            String site_url, body;

            SharedPreferences sharedPreferencesLogin = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = sharedPreferencesLogin.getString("agent", "null");

            // For agents: an empty promo_code gives a plain request; a code with
            // promo_code_removed false sends promo_code; a code with promo_code_removed true sends
            // remove_code=1 instead. Guests never send promo parameters or an agent.
            if (!agent.equals("") && !agent.equals("null") && agent.length()>= 5) {
                if(promo_code.equals("")){
                    site_url = "https://booking.example/hotelbookingdev/hotel/?form=bookingapps&action=roomlist&company_id=";
                    site_url += company_id;
                    site_url += "&hotel_id=" + hotel_id;
                    site_url += "&date_from=" + date_from_show;
                    site_url += "&date_to=" + date_to_show;
                    site_url += "&agent=" + agent;
                    site_url += "&booking_key=" + booking_key;
                }
                else{
                    if(!promo_code_removed){
                        site_url = "https://booking.example/hotelbookingdev/hotel/?form=bookingapps&action=roomlist&company_id=";
                        site_url += company_id;
                        site_url += "&hotel_id=" + hotel_id;
                        site_url += "&date_from=" + date_from_show;
                        site_url += "&date_to=" + date_to_show;
                        site_url += "&agent=" + agent;
                        site_url += "&booking_key=" + booking_key;
                        site_url += "&promo_code=" + promo_code;
                    }
                    else{
                        site_url = "https://booking.example/hotelbookingdev/hotel/?form=bookingapps&action=roomlist&company_id=";
                        site_url += company_id;
                        site_url += "&hotel_id=" + hotel_id;
                        site_url += "&date_from=" + date_from_show;
                        site_url += "&date_to=" + date_to_show;
                        site_url += "&agent=" + agent;
                        site_url += "&booking_key=" + booking_key;
                        site_url += "&remove_code=" + 1;
                    }

                }
            } else {
                site_url = "https://booking.example/hotelbookingdev/hotel/?form=bookingapps&action=roomlist&company_id=";
                site_url += company_id;
                site_url += "&hotel_id=" + hotel_id;
                site_url += "&date_from=" + date_from_show;
                site_url += "&date_to=" + date_to_show;
                site_url += "&booking_key=" + booking_key;

            }

            System.out.print(site_url);

            URL url = null;
            try {
                url = new URL(site_url);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + site_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                body = response.toString();
                System.out.println(body);

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    JSONObject jsonResult = jsonObj.getJSONObject("result_2");

                    JSONArray jsonArray = jsonResult.getJSONArray("room_list");

                    // A new list is filled on the background thread, so the adapter on screen keeps
                    // its own until onPostExecute binds a fresh adapter to this one.
                    model_rooms = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_main = jsonArray.getJSONObject(i);

                        String room_id = json_main.getString("room_id");
                        String feature_img = json_main.getString("feature_img");
                        String name = json_main.getString("name");
                        String description = json_main.getString("description");
                        String currency = json_main.getString("currency");
                        int count = json_main.getInt("count");
                        int people = json_main.getInt("people");
                        ArrayList<String> count_list = new ArrayList<>();

                        // Spinner choices run from 0 to count inclusive, so a count of 3 gives
                        // "0","1","2","3". A count of 0 gives only "0", which the adapter shows as
                        // no rooms available.
                        for (int x = 0; x <= count; x++) {
                            count_list.add("" + x);

                        }

                        ArrayList<String> url_img = new ArrayList<>();

                        JSONArray jsonImg = json_main.getJSONArray("feature_img_2");
                        for (int y = 0; y < jsonImg.length(); y++) {
                            url_img.add(jsonImg.get(y).toString());
                        }

                        JSONObject json_price = json_main.getJSONObject("price");
                        // Prices may arrive with thousands separators. Removing commas before
                        // parsing turns "1,250.00" into 1250.0.
                        double price_original = Double.parseDouble((json_price.getString("original")).replace(",", ""));
                        double price_discount = Double.parseDouble((json_price.getString("discount")).replace(",", ""));
                        double price_final = Double.parseDouble((json_price.getString("final")).replace(",", ""));

                        Model_Room model_room = new Model_Room();

                        model_room.setRoom_id(room_id);
                        model_room.setFeature_img(feature_img);
                        model_room.setRoom_name(name);
                        model_room.setDescription(description);
                        model_room.setPrice_original(price_original);
                        model_room.setPrice_discount(price_discount);
                        model_room.setPrice_final(price_final);
                        model_room.setCurrency(currency);
                        model_room.setCount(count);
                        model_room.setPeople(people);
                        model_room.setRoom_count(count_list);
                        model_room.setUrl_img(url_img);

                        model_rooms.add(model_room);

                    }

                    count_room = jsonArray.length();

                    // promo_code_used is read for every user but acted on only when status is "1",
                    // so guests never change promo_code_applied.
                    String promo_code_used = jsonResult.getString("promo_code_used");

                    if(status.equals("1")){
                        if(promo_code_used.equals("1")){
                            promo_code_applied = true;
                            JSONObject json_promo = jsonResult.getJSONObject("promo_detail");
                            promo_name = json_promo.getString("title");
                        }
                        else{
                            promo_code_applied = false;
                        }
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
            } else {

                // Saves the dates this list was fetched for, matching the save in onCreate.
                SharedPreferences sharedPreferencesDate = getSharedPreferences("StayDate", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferencesDate.edit();
                editor.putString("date_from", date_from_show);
                editor.putString("date_to", date_to_show);
                editor.commit();


                // Every refresh goes back to the offered-code panel and hides the typed-code
                // panel.
                promo_auto_layout.setVisibility(View.VISIBLE);
                promo_enter_layout.setVisibility(View.GONE);

                // The new rows all start at 0, so no room stays confirmed from the earlier list.
                room_id_confirm = "";
                room_qty_confirm = 0;
                checkBookNowButtonView();

                if (count_room == 0) {

                    txtMessage.setVisibility(View.VISIBLE);
                    txtMessage.setText("There Are No Room Available");

                    // An adapter is still set on the empty list, so rows from an earlier search
                    // disappear.
                    RoomRatesAdapter adapter = new RoomRatesAdapter(Hotel_Booking_Activity.this, model_rooms);
                    rv_room.setAdapter(adapter);
                    rv_room.setLayoutManager(new LinearLayoutManager(Hotel_Booking_Activity.this));
                    promo_code_layout.setVisibility(View.GONE);

                }
                else {

                    txtMessage.setVisibility(View.GONE);
                    RoomRatesAdapter adapter = new RoomRatesAdapter(Hotel_Booking_Activity.this, model_rooms);
                    rv_room.setAdapter(adapter);
                    rv_room.setLayoutManager(new LinearLayoutManager(Hotel_Booking_Activity.this));

                    // With a code applied, the panel shows its name and the apply button's label
                    // changes to remove. The other-promo button is hidden, so the apply button
                    // gets all four corners rounded.
                    if(promo_code_applied){

                        promo_code_layout.setVisibility(View.VISIBLE);

                        //----FOR AUTO APPLIED----//

                        txtPromoCodeDesc.setText(resources_language.getString(R.string.promo_using_msg)
                                        +" " +
                                        "\n" + promo_name +
                                        resources_language.getString(R.string.remove_promo_msg) +"\n ");
                        btnApplyPromo.setText(resources_language.getString(R.string.booking_removepromo));
                        txtPromoCodeTitle.setVisibility(View.GONE);
                        txtPromoCode.setVisibility(View.GONE);
                        txtPromoCodeTitle.setVisibility(View.GONE);
                        txtTNC_promo.setVisibility(View.GONE);
                        btnApplyNewPromo.setVisibility(View.GONE);
                        separator_promo.setVisibility(View.GONE);

                        //---set BUTTON Background -----//
                        GradientDrawable gd_new_onetype = new GradientDrawable();
                        gd_new_onetype.setShape(GradientDrawable.RECTANGLE);
                        float[] radii_new_onetype = {10, 10, 10, 10, 10, 10, 10, 10};

                        gd_new_onetype.setCornerRadii(radii_new_onetype);
                        gd_new_onetype.setColor(Color.parseColor(secondary_color));

                        btnApplyPromo.setBackgroundDrawable(gd_new_onetype);

                    }
                    else{

                        // A code was sent and not removed, yet the server did not apply it, so it
                        // is reported as wrong. A blank promo_code or a removal request never
                        // shows this toast.
                        if(!promo_code.equals("") && !promo_code_applied && !promo_code_removed){
                           Toast.makeText(getApplicationContext(),"Wrong promo code entered",Toast.LENGTH_LONG).show();
                        }

                        // For logged-in users with no code applied, GetPromoCode looks for an
                        // offer. When it finds one, it fills promo_code so the apply button can
                        // send it.
                        if(status.equals("1")){

                            if(!promo_code_applied){
                                GetPromoCode getPromoCode = new GetPromoCode();
                                getPromoCode.execute();
                            }
                        }

                    }

                }

            }

            // Runs on every path, including the connection alert, so the blocking dialog always
            // closes.
            pd.dismiss();
        }
    }

    /**
     * Asks for a promo code valid for the company, agent and current dates. On success it stores
     * the code in promo_code and shows its title, description and code in the promo panel with
     * both buttons. An error_message response hides the panel.
     */
    public class GetPromoCode extends AsyncTask<String, String, String>{

        boolean no_connection = false;
        String error_message;
        String title,description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {

            String site_url,body;

            SharedPreferences sharedPreferencesLogin = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = sharedPreferencesLogin.getString("agent", "null");

            site_url = "https://booking.example/hotelbookingdev/hotel/?form=miscapps&action=promocode&company_id=";
            site_url += company_id;
            site_url += "&agent=" + agent;
            site_url += "&date_from=" + date_from_show;
            site_url += "&date_to=" + date_to_show;

            System.out.print(site_url);

            URL url = null;
            try {
                url = new URL(site_url);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + site_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                body = response.toString();
                System.out.println(body);

                try{
                    JSONObject jsonObj = new JSONObject(response.toString());

                    if (jsonObj.has("error_message")) {
                        error_message = jsonObj.getString("error_message");

                    } else {

                        error_message = "none";
                        JSONObject jsonResult = jsonObj.getJSONObject("result");
                        title = jsonResult.getString("title");
                        description = jsonResult.getString("description");
                        // Writing promo_code here is what lets btnApplyPromo send the offered
                        // code. The availability button and a new date pick clear it again unless
                        // it was applied.
                        promo_code = jsonResult.getString("code");

                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }  catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
            } else {
                if("none".equals(error_message)){
                    promo_code_layout.setVisibility(View.VISIBLE);

                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);

                    // The bold span covers the whole string, label included; for a six-character
                    // code it spans 13 + 6 = 19 characters.
                    SpannableStringBuilder Stext = new SpannableStringBuilder("Promo Code : " + promo_code);

                    int end_of_text2 = Stext.length();

                    Stext.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, end_of_text2, Stext.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtPromoCode.setText(Stext);

                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);

                    btnApplyPromo.setText(resources_language.getString(R.string.booking_applypromo));
                    btnApplyNewPromo.setVisibility(View.VISIBLE);
                    separator_promo.setVisibility(View.VISIBLE);
                }
                else{
                    promo_code_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches the extras for the confirmed room and quantity, then opens the details screen when
     * there are none or the extras screen when there are some, passing all booking data along.
     */
    public class getRoomExtras extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String response_extras;
        int count_extras;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... aurl) {

            String site_url;

            SharedPreferences sharedPreferencesLogin = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = sharedPreferencesLogin.getString("agent", "null");

            // Same agent test as BookingKeyCreate. The confirmed room id and quantity are sent so
            // the server can return extras for that room.
            if (!agent.equals("") && !agent.equals("null") && agent.length()>= 5) {
                site_url = "https://booking.example/hotelbookingdev/hotel/?form=bookingapps&action=extralist&company_id=";
                site_url += company_id;
                site_url += "&hotel_id=" + hotel_id;
                site_url += "&date_from=" + date_from_show;
                site_url += "&date_to=" + date_to_show;
                site_url += "&booking_key=" + booking_key;
                site_url += "&room_id=" + room_id_confirm;
                site_url += "&room_qty=" + room_qty_confirm;
                site_url += "&agent=" + agent;

            } else {
                site_url = "https://booking.example/hotelbookingdev/hotel/?form=bookingapps&action=extralist&company_id=";
                site_url += company_id;
                site_url += "&hotel_id=" + hotel_id;
                site_url += "&date_from=" + date_from_show;
                site_url += "&date_to=" + date_to_show;
                site_url += "&booking_key=" + booking_key;
                site_url += "&room_id=" + room_id_confirm;
                site_url += "&room_qty=" + room_qty_confirm;

            }

            System.out.print(site_url);

            URL url = null;
            try {
                url = new URL(site_url);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + site_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                // The raw response is kept whole and forwarded as room_extra_json, so the next
                // screen can parse the extras itself.
                response_extras = response.toString();

                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    JSONObject jsonResult = jsonObj.getJSONObject("result");

                    JSONArray jsonArray = jsonResult.getJSONArray("extra_list");
                    // count_extras stays 0 if the response cannot be parsed, so that case goes to
                    // the details screen.
                    count_extras = jsonArray.length();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            } else {

                // With no extras, the details screen opens with room_extra set to 0. Otherwise the
                // extras screen gets the same data without room_extra. Both paths send the raw
                // extras JSON and finish this activity, so Back does not return here.
                if (count_extras == 0) {
                    Intent i = new Intent(Hotel_Booking_Activity.this, Hotel_Booking_Details_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("date_from",date_from_show);
                    bundle.putString("date_to",date_to_show);
                    bundle.putString("hotel_id",hotel_id);
                    bundle.putString("hotel_name", hotel_name);
                    bundle.putString("hotel_name", hotel_name);
                    bundle.putString("booking_key", booking_key);
                    bundle.putString("room_id", room_id_confirm);
                    bundle.putInt("room_qty", room_qty_confirm);
                    bundle.putDouble("room_price", room_price_confirm);
                    bundle.putString("room_name", room_name_confirm);
                    bundle.putInt("room_qty_people",room_qty_people_confirm);
                    bundle.putString("currency",currency_room_confirm);
                    bundle.putDouble("room_extra", 0);
                    bundle.putString("room_extra_json", response_extras);
                    bundle.putString("promo_code",promo_code);
                    bundle.putString("company_id",company_id);
                    bundle.putString("payment_method",payment_method);
                    i.putExtras(bundle);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(Hotel_Booking_Activity.this, Hotel_Booking_Extra_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("date_from",date_from_show);
                    bundle.putString("date_to",date_to_show);
                    bundle.putString("hotel_id",hotel_id);
                    bundle.putString("hotel_name", hotel_name);
                    bundle.putString("hotel_name", hotel_name);
                    bundle.putString("booking_key", booking_key);
                    bundle.putString("room_id", room_id_confirm);
                    bundle.putInt("room_qty", room_qty_confirm);
                    bundle.putDouble("room_price", room_price_confirm);
                    bundle.putString("room_name", room_name_confirm);
                    bundle.putInt("room_qty_people",room_qty_people_confirm);
                    bundle.putString("currency",currency_room_confirm);
                    bundle.putString("room_extra_json", response_extras);
                    bundle.putString("promo_code",promo_code);
                    bundle.putString("company_id",company_id);
                    bundle.putString("payment_method",payment_method);
                    i.putExtras(bundle);
                    startActivity(i);
                    finish();

                }

            }

            pd.dismiss();

        }
    }

    /**
     * Binds each Model_Room to a card showing the name and HTML description, guest count, price
     * line, cover image or image slider, and a quantity spinner. The spinner's choices update the
     * activity's confirm fields.
     */
    public class RoomRatesAdapter extends RecyclerView.Adapter<RoomRatesAdapter.RoomRatesViewHolder> {

        Context c;
        ArrayList<Model_Room> model_rooms;

        public RoomRatesAdapter(Context c, ArrayList<Model_Room> model_rooms) {
            this.c = c;
            this.model_rooms = model_rooms;
        }

        @Override
        public RoomRatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_hotel_booking_room, parent, false);
            return new RoomRatesViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RoomRatesViewHolder holder, int position) {

            final Model_Room model_room = model_rooms.get(position);

            holder.txtTitle.setText((Html.fromHtml(model_room.getRoom_name())));

            // HTML ignores raw newlines, so they become <br> to keep the description's line
            // breaks.
            String description = model_room.getDescription().replace("\n", "<br>");

            // From API 24 the two-argument fromHtml keeps formatting spans. Older versions use the
            // one-argument form and keep only plain text through toString().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                holder.txtDesc.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));

            } else {

                holder.txtDesc.setText (Html.fromHtml(description).toString());
            }

            holder.txtQtyPeople.setText(""+model_room.getPeople());

            if(status.equals("1")){

                System.out.println("PRICEEE "+model_room.getPrice_final() + " --- ORI "+model_room.getPrice_original());

                // Exact double equality decides the layout. Equal prices show one plain price.
                // Different prices show the final price as the member price, with the original in
                // parentheses: final 900 and original 1000 give "900.00" and "(1,000.00)", each
                // followed by the currency.
                if(model_room.getPrice_final() == model_room.getPrice_original()){

                    holder.txtPriceTitle.setText(resources_language.getString(R.string.price));
                    holder.txtOriginalPrice.setText(String.format("%,.2f", model_room.getPrice_final()) + " " + model_room.getCurrency());
                    holder.txtDiscPrice.setVisibility(View.GONE);

                }

                else{
                    holder.txtPriceTitle.setText(resources_language.getString(R.string.memberprice));
                    holder.txtOriginalPrice.setText(String.format("%,.2f", model_room.getPrice_final()) + " " + model_room.getCurrency());
                    holder.txtDiscPrice.setText("("+String.format("%,.2f",model_room.getPrice_original() ) +" " + model_room.getCurrency() + ")" );
                    holder.txtDiscPrice.setVisibility(View.VISIBLE);

                }
            }
            else{
                holder.txtPriceTitle.setText(resources_language.getString(R.string.price));
                holder.txtOriginalPrice.setText(String.format("%,.2f", model_room.getPrice_final()) + " " + model_room.getCurrency());
                holder.txtDiscPrice.setVisibility(View.GONE);
            }

            holder.txtTitle.setTextColor(Color.parseColor(title_color));

            holder.title_layout.setBackgroundColor(Color.parseColor(primary_color));

            if (!model_room.getFeature_img().equals("") && !model_room.getFeature_img().equals("null") && !model_room.getFeature_img().equals(null)) {
                Picasso.with(c)
                        .load(model_room.getFeature_img())
                        .fit()
                        .centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_travel);
            } else {
                holder.img_travel.setImageResource(R.drawable.no_image_placeholder_travel);
            }


            // A list of size 1 holds only "0", meaning the room's count is 0, so the message
            // replaces the spinner.
            if (model_room.getRoom_count().size() == 1) {

                holder.txtMessageAvailable.setVisibility(View.VISIBLE);
                holder.roomqty_layout.setVisibility(View.GONE);

            } else{

                holder.txtMessageAvailable.setVisibility(View.GONE);
                holder.roomqty_layout.setVisibility(View.VISIBLE);

                ArrayAdapter adapter = new ArrayAdapter<String>(c, R.layout.spinner_item, model_room.getRoom_count());
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
                holder.spinner_room_qty.setAdapter(adapter);
                holder.spinner_room_qty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The position is also the room quantity, since the choices run "0" to
                        // count in order.
                        if (i > 0) {
                            // No room is confirmed yet, so this pick becomes the booking at once.
                            if (room_id_confirm.equals("")) {

                                room_id_confirm = model_room.getRoom_id();
                                room_name_confirm = model_room.getRoom_name();
                                room_price_confirm = model_room.getPrice_final();
                                room_qty_people_confirm = model_room.getPeople();
                                room_qty_confirm = i;
                                currency_room_confirm = model_room.getCurrency();

                                checkBookNowButtonView();

                            } else {

                                // Another room is already confirmed, so this pick is stored in the
                                // *_chosen fields and the dialog decides. This branch also runs
                                // when the row already confirmed is changed to another quantity.
                                confirm_CustomDialog();

                                room_id_chosen = model_room.getRoom_id();
                                room_name_chosen = model_room.getRoom_name();
                                room_price_chosen = model_room.getPrice_final();
                                room_qty_people_chosen = model_room.getPeople();
                                room_qty_chosen = i;
                                currency_room = model_room.getCurrency();

                                checkBookNowButtonView();

                            }
                        } else if (model_room.getRoom_id().equals(room_id_confirm)) {
                            // Choosing 0 clears the confirmed room only in that room's own row.
                            room_id_confirm = "";
                            room_name_confirm = "";
                            room_price_confirm = 0;
                            room_qty_people_confirm = 0;
                            room_qty_confirm = i;
                            currency_room_confirm = "";

                            checkBookNowButtonView();

                        }

                        System.out.println("Chosen ROOMM " + model_room.getRoom_name() + " " + room_id_confirm + " " + room_qty_confirm);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        room_id_confirm = "";
                        room_qty_confirm = 0;
                        System.out.println("Chosen ROOMM " + model_room.getRoom_name() + " " + room_id_confirm + " " + room_qty_confirm);

                    }
                });



            }

            //-----SLIDING IMAGE--------//

            if(model_room.getUrl_img().size() == 0){

                // With no slider images, the single cover image stays visible.
                holder.img_travel.setVisibility(View.VISIBLE);

            }
            else{

                // The slider replaces the cover image whenever the room has at least one URL.
                holder.img_travel.setVisibility(View.GONE);
                viewpager_setup(holder.viewPager,holder.sliderDotspanel,model_room.getUrl_img(),c);

            }

        }


        @Override
        public int getItemCount() {
            return model_rooms.size();
        }

        public class RoomRatesViewHolder extends RecyclerView.ViewHolder {

            ImageView img_travel;
            RelativeLayout title_layout,roomqty_layout;

            TextView txtTitle;
            TextView txtOriginalPrice;
            TextView txtDiscPrice;
            TextView txtQtyPeople;
            TextView txtDesc;
            Spinner spinner_room_qty;
            TextView txtPriceTitle, txtMessageAvailable;

            ViewPager viewPager;
            LinearLayout sliderDotspanel;


            public RoomRatesViewHolder(View itemView) {
                super(itemView);

                img_travel = (ImageView) itemView.findViewById(R.id.img_travel);
                title_layout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                txtOriginalPrice = (TextView) itemView.findViewById(R.id.txtOriginalPrice);
                txtDiscPrice = (TextView) itemView.findViewById(R.id.txtDiscPrice);
                txtQtyPeople = (TextView) itemView.findViewById(R.id.txtQtyPeople);
                txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
                spinner_room_qty = (Spinner) itemView.findViewById(R.id.spinner_room_qty);
                txtPriceTitle = (TextView) itemView.findViewById(R.id.txtPriceTitle);
                txtMessageAvailable = (TextView) itemView.findViewById(R.id.txtMessageAvailable);
                roomqty_layout =itemView.findViewById(R.id.roomqty_layout);

                viewPager = (ViewPager)itemView.findViewById(R.id.view_pager);
                sliderDotspanel = (LinearLayout)itemView.findViewById(R.id.SliderDots);

            }
        }

        /**
         * Rebuilds the slider for one card. It removes old dots because view holders are reused,
         * sets a new SlidingImage_Adapter, and adds one dot per image with the first dot active;
         * the page listener then marks the selected dot. It is called only with a non-empty list,
         * because dots[0] is set without a check.
         */
        public void viewpager_setup(final ViewPager vpgr, final LinearLayout SliderDots, final ArrayList<String> image_arraylist, final Context c){
            SliderDots.removeAllViews();
            vpgr.setAdapter(new SlidingImage_Adapter(c,image_arraylist));
            final float density = getResources().getDisplayMetrics().density;
            vpgr.getAdapter().notifyDataSetChanged();

            final int finalDotscount = image_arraylist.size();
            final ImageView[] dots = new ImageView[finalDotscount];

            //------CREATE PAGE INDEX SHAPE------//
            final GradientDrawable shape_active, shape_not_active;
            shape_active = new GradientDrawable();
            shape_active.setShape(GradientDrawable.RECTANGLE);
            shape_active.setSize(30,8);
            float[] radii_shape = {5,5,5,5,5,5,5,5};

            shape_active.setCornerRadii(radii_shape);

            // Turns "#RRGGBB" into "#90RRGGBB", an ARGB value with alpha 0x90, so the active dot
            // is partly see-through.
            shape_active.setColor(Color.parseColor(primary_color.replace("#","#90")));

            shape_not_active = new GradientDrawable();
            shape_not_active.setShape(GradientDrawable.RECTANGLE);
            shape_not_active.setSize(30,8);
            float[] radii_shape2 = {5,5,5,5,5,5,5,5};

            shape_not_active.setCornerRadii(radii_shape2);
            shape_not_active.setColor(Color.parseColor("#90ffffff"));

            for(int i = 0; i < finalDotscount; i++){

                dots[i] = new ImageView(c);
                dots[i].setImageDrawable(shape_not_active);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 8 on each side and 5 below each dot.
                params.setMargins(8, 0, 8, 5);

                SliderDots.addView(dots[i], params);

            }

            dots[0].setImageDrawable(shape_active);

            // A reused card still has the listener of its earlier room, with that room's dots.
            vpgr.clearOnPageChangeListeners();
            vpgr.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Resets every dot before marking the selected page, so only one dot is active
                    // at a time.
                    for(int i = 0; i< finalDotscount; i++){
                        dots[i].setImageDrawable(shape_not_active);
                    }

                    dots[position].setImageDrawable(shape_active);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }


        //------- SLIDING IMAGE ADAPTER ---------//
        public class SlidingImage_Adapter extends PagerAdapter {


            /**
             * img_url is the same list held by the Model_Room; the page count and loaded images
             * follow it.
             */
            private ArrayList<String> img_url;
            private LayoutInflater inflater;
            private Context context;


            public SlidingImage_Adapter(Context context,ArrayList<String> img_url) {
                this.context = context;
                this.img_url=img_url;
                inflater = LayoutInflater.from(context);
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem added, which isViewFromObject
                // identifies by equality.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return img_url.size();
            }

            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                // Each page is inflated without attaching it; it is added to the container further
                // down.
                View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, view, false);

                final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_room);

                Picasso.with(c)
                        .load(img_url.get(position))
                        .fit()
                        .centerCrop()
                        .error(R.drawable.no_image_placeholder_travel) //image if error
                        .placeholder(R.drawable.progress_animation)
                        .into(imageView);

                //---------ADJUST VIEWPAGER IMAGE HEIGHT---------//

                SharedPreferences sharedPreferences = c.getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                // The image is sized from the stored screen width (700 when none is stored), with
                // the height set to width times 0.73358 and truncated: 700 gives 513, and 1080
                // gives 792.
                int x = sharedPreferences.getInt("Width",700);
                ViewGroup.LayoutParams param = imageView.getLayoutParams();
                param.width = x;
                param.height = (int)(x * 0.73358);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(param);
                //-----END OF ADJUST VIEWPAGER IMAGE HEIGHT-----//

                view.addView(imageLayout, 0);

                // The page view itself is the key object, which is why isViewFromObject compares
                // the view with it directly.
                return imageLayout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            /**
             * No pager state is saved, and restoreState ignores what it gets.
             */
            @Override
            public Parcelable saveState() {
                return null;
            }
        }

    }

    /**
     * Holds one room from the room list response. The adapter reads it for display, and the
     * spinner handler copies its id, name, final price, people and currency into the activity's
     * selection fields.
     */
    public class Model_Room {
        String room_id;
        /**
         * The spinner choices "0" to count, built by RoomList; a size of 1 means no rooms are
         * available.
         */
        ArrayList<String> room_count;
        String feature_img;
        String room_name;
        String description;
        /**
         * Parsed with commas removed. The adapter compares price_final with price_original to
         * choose between the plain and member price layouts, and price_final is the value booked.
         */
        double price_original;
        double price_discount;
        double price_final;
        String currency;
        /**
         * The room count exactly as the server sent it; room_count is derived from it.
         */
        int count;
        int people;
        ArrayList<String> url_img;

        public ArrayList<String> getRoom_count() {
            return room_count;
        }

        public void setRoom_count(ArrayList<String> room_count) {
            this.room_count = room_count;
        }


        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getPrice_original() {
            return price_original;
        }

        public void setPrice_original(double price_original) {
            this.price_original = price_original;
        }

        public double getPrice_discount() {
            return price_discount;
        }

        public void setPrice_discount(double price_discount) {
            this.price_discount = price_discount;
        }

        public double getPrice_final() {
            return price_final;
        }

        public void setPrice_final(double price_final) {
            this.price_final = price_final;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getPeople() {
            return people;
        }

        public void setPeople(int people) {
            this.people = people;
        }

        public ArrayList<String> getUrl_img() {
            return url_img;
        }

        public void setUrl_img(ArrayList<String> url_img) {
            this.url_img = url_img;
        }

    }
}
