/*
 * Runs the hotel booking step where the guest reviews a stay range, sees the rooms the hotel
 * offers for it, may use a promo code, picks a room quantity and then moves on to either the
 * extras screen or the details screen. onCreate reads the stay dates, hotel id and company id from
 * the launching intent and applies the stored theme colours and language. It then starts
 * BookingKeyCreate, which stores the key and launches RoomList on success; every later date
 * change, promo action or tap on an alternative date runs RoomList again. RoomList fills
 * model_rooms or model_room_list_dates for the adapters to render, and quantity picks in
 * RoomRatesAdapter write the room_*_confirm fields. The Book button runs getRoomExtras, which
 * sends those fields together with date_from_show, date_to_show, booking_key and promo_code and
 * opens the next activity. Work that needs a signed-in user (role lookup, promo offers, agent
 * polling, member prices) only happens when the stored status is "1".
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
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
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
import android.text.Spannable;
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
 * Network work runs in AsyncTask subclasses whose onPostExecute updates views on the UI thread.
 * The fields below are mutable state shared by those tasks, the click listeners and the adapters,
 * so any field a task reads in doInBackground has to be set before that task is executed.
 */
public class Hotel_Booking_Multiple_Date_Activity extends AppCompatActivity {

    //widget declare
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;

    //arraylist declare
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Rooms from the latest RoomList response. Each call fills a new list and passes it by
     * reference to a new RoomRatesAdapter, so the list an adapter shows is never changed under it.
     */
    ArrayList<Model_Room> model_rooms = new ArrayList<>();
    /**
     * Alternative stay ranges. The list is filled only when the requested range returns no rooms,
     * and only entries under the server's other_date key are kept here.
     */
    ArrayList<Model_Room_List_Date> model_room_list_dates = new ArrayList<>();
    Login_Page_Activity_Travel login_page_activity_travel;


    //Date object declare
    Date toDate;
    /**
     * Stay range as Date objects. The swap steps in onCreate and in the range listener leave
     * fromDate no later than toDate, and these two values seed the highlighted range when the
     * calendar popup opens.
     */
    Date fromDate;
    /**
     * Taken once in onCreate and used as the calendar's minimum date, so days before the moment
     * the screen opened cannot be picked.
     */
    Date todayDate;

    //Recycler view declare
    RecyclerView rv_room, rv_dates;

    //Widget declare
    RelativeLayout btnBook;
    Button btnCheck;
    TextView txtBookNow;
    RelativeLayout etCheckIn_layout, etCheckOut_layout;
    TextView txtHotel_Name,txtMessage;
    TextView etCheckIn, etCheckOut;

    TextView txtOtherDate,txtCheckIn,txtCheckOut;

    //other declare
    String date_to, date_from, date_to_show, date_from_show, hotel_id, month_to, year_to, month_from,
            year_from, datefrom, dateto,company_id ;
    /**
     * Date patterns that parseDate can be given as its input and output formats. Locale.US keeps
     * digits and separators fixed whatever locale the device uses.
     */
    public static final SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat dmyFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    //Color
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,
            logo_color,icon_color,toolbar_color;
    int transparent_color;


    //status
    String status,hotel_name,user_role;
    LinearLayout no_item_layout;

    String booking_key;

    //Translation
    Context context_language;
    Resources resources_language;
    String language;

    //calendar material calendar view
    MaterialCalendarView calendarView;

    //promo layout declare
    TextView txtPromoCode,txtPromoCodeDesc,txtPromoCodeTitle,txtTNC_promo;
    Button btnApplyPromo,btnApplyNewPromo,btnApplyTextPromo;
    RelativeLayout promo_code_layout,separator_promo,promo_auto_layout,promo_enter_layout;
    LinearLayout whole_applypromo_button;
    ImageView btn_exit_voucher;
    EditText etPromo_Code;


    //room_list variables store
    String room_id_chosen = "";
    /**
     * A room picked while another room is already confirmed. These values are copied into the
     * room_*_confirm fields only when the user presses Confirm in confirm_CustomDialog; Cancel
     * leaves them unused.
     */
    String room_name_chosen = "";
    double room_price_chosen;
    int room_qty_chosen;
    int room_qty_people_chosen;
    String currency_room;

    /**
     * The room actually booked. A room_qty_confirm above 0 shows the Book button, and
     * getRoomExtras sends these values to the server and to the next activity. An empty
     * room_id_confirm means no room has been confirmed yet, which lets the first pick skip the
     * swap dialog.
     */
    String room_id_confirm = "";
    String room_name_confirm = "";
    double room_price_confirm;
    int room_qty_confirm;
    int room_qty_people_confirm;
    String currency_room_confirm;

    /**
     * promo_code_applied mirrors the server's promo_code_used flag from the latest RoomList for a
     * signed-in user. promo_code_removed makes the next RoomList send remove_code instead of the
     * code itself.
     */
    boolean promo_code_applied = false;
    boolean promo_code_removed = false;
    /**
     * GetPromoCode can overwrite this with the offered code. RoomList sends it only for a stored
     * agent, and getRoomExtras forwards it to the next screen.
     */
    String promo_code = ""; //promo code entered by customer or fetched from server

    /**
     * Passed through unchanged from the launching intent to the next activity. It is an empty
     * string when the extra is missing.
     */
    String payment_method;

    /**
     * Created by checkingAgentStatus only when status is "1". onPause removes its messages under
     * the same condition, so both checks have to stay in step.
     */
    Handler handlerCheckAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The dates arrive as dd-MM-yyyy strings, the pattern they are parsed with further down.
        // They are kept in the *_show fields, which every later request sends unchanged.
        Bundle bundle = getIntent().getExtras();
        date_from_show = bundle.getString("date_from");
        date_to_show = bundle.getString("date_to");
        hotel_id = bundle.getString("hotel_id");
        hotel_name = bundle.getString("hotel_name");
        company_id = bundle.getString("company_id");
        payment_method = bundle.getString("payment_method","");

        System.out.println(" yyyyffff "+payment_method);

        //retrieve color saved
        SharedPreferences AppColorpref = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        // Theme colours are stored as colour strings and passed to Color.parseColor wherever this
        // screen styles the toolbar, buttons, cards and dots.
        primary_color = AppColorpref.getString("primary", "null");
        secondary_color = AppColorpref.getString("secondary", "null");
        tertiary_color = AppColorpref.getString("tertiary", "null");
        button_color = AppColorpref.getString("button", "null");
        title_color = AppColorpref.getString("title", "null");
        dashboard_color = AppColorpref.getString("dashboard", "null");
        nav_top_color = AppColorpref.getString("nav_top", "null");
        logo_color = AppColorpref.getString("logo", "null");
        icon_color = AppColorpref.getString("icon", "null");
        toolbar_color = AppColorpref.getString("toolbar", "null");
        transparent_color = AppColorpref.getInt("transparent", 0);

        //Translation retrieve
        SharedPreferences langpref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Falls back to "en" when no language has been chosen. context_language's resources then
        // supply every translated label on this screen, in this method and later ones.
        language = langpref.getString("language", "en");

        LocaleHelper.getLanguage(Hotel_Booking_Multiple_Date_Activity.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Hotel_Booking_Multiple_Date_Activity.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.hotel_booking_multiple_date_layout);

        //Toolbar widget setup
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is cleared so that only the hotel name text view shows a title. The
        // bar is tinted with nav_top_color.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle keeps the drawer listener in sync, but its indicator is switched off so the
        // toolbar shows no hamburger icon. The drawer is opened from the menuRight action instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Setting the status bar colour needs API 21 or later. The system-bar flag has to be added
        // and the translucent flag cleared, or setStatusBarColor has no visible effect.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Colored status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white top bar would hide white status icons, so that one colour gets a black
            // status bar instead.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }


        login_page_activity_travel = new Login_Page_Activity_Travel();
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        // "1" is the only status value this class treats as signed in. It gates the role request,
        // the agent polling, promo handling and member pricing in the room cards.
        status = login_page_activity_travel.getPreferences(Hotel_Booking_Multiple_Date_Activity.this, "status");

        Log.d("status", status);

        btnBook = (RelativeLayout) findViewById(R.id.btnBook);
        btnCheck = (Button) findViewById(R.id.btnCheck);
        txtBookNow = (TextView) findViewById(R.id.txtBookNow);
        etCheckIn = (TextView) findViewById(R.id.etCheckIn);
        etCheckOut = (TextView) findViewById(R.id.etCheckOut);
        etCheckIn_layout = (RelativeLayout) findViewById(R.id.etCheckIn_layout);
        etCheckOut_layout = (RelativeLayout) findViewById(R.id.etCheckOut_layout);
        rv_room = (RecyclerView) findViewById(R.id.rv_room);
        rv_dates = (RecyclerView) findViewById(R.id.rv_dates);
        txtHotel_Name= (TextView) findViewById(R.id.txtHotel_Name);
        txtMessage = (TextView) findViewById(R.id.txtMessage);

        no_item_layout = (LinearLayout) findViewById(R.id.no_item_layout);

        txtOtherDate = (TextView) findViewById(R.id.txtOtherDate);

        txtCheckIn = (TextView) findViewById(R.id.txtCheckIn);
        txtCheckOut = (TextView) findViewById(R.id.txtCheckOut);

        txtPromoCodeTitle = (TextView) findViewById(R.id.txtPromoCodeTitle);
        txtPromoCodeDesc = (TextView) findViewById(R.id.txtPromoCodeDesc);
        txtTNC_promo = (TextView) findViewById(R.id.txtTNC);
        txtPromoCode = (TextView) findViewById(R.id.txtPromoCode);

        btnApplyPromo = (Button) findViewById(R.id.btnApplyPromo);
        promo_code_layout = (RelativeLayout) findViewById(R.id.promo_code_layout);
        btn_exit_voucher = (ImageView) findViewById(R.id.btn_exit_voucher);
        separator_promo =   (RelativeLayout) findViewById(R.id.separator_promo) ;
        btnApplyNewPromo = (Button) findViewById(R.id.btnApplyNewPromo);
        whole_applypromo_button = (LinearLayout) findViewById(R.id.whole_applypromo_button);

        promo_auto_layout = (RelativeLayout) findViewById(R.id.promo_auto_layout);
        promo_enter_layout = (RelativeLayout) findViewById(R.id.promo_enter_layout);
        btnApplyTextPromo = (Button) findViewById(R.id.btnApplyTextPromo);
        etPromo_Code = (EditText) findViewById(R.id.etPromo_Code);

        // The alternative-dates header, the manual promo entry box and the promo card start
        // hidden. RoomList and GetPromoCode reveal them depending on each response.
        txtOtherDate.setVisibility(View.GONE);
        promo_enter_layout.setVisibility(View.GONE);

        promo_code_layout.setVisibility(View.GONE);
        etCheckIn.setText(date_from_show);
        etCheckOut.setText(date_to_show);

        // Hotel names can carry HTML entities or tags. Converting to plain text here also makes
        // this plain form the name that getRoomExtras forwards.
        hotel_name = Html.fromHtml(hotel_name).toString();
        txtHotel_Name.setText(hotel_name);

        // The stay range is saved under StayDate straight away. RoomList saves it again after
        // every successful reload, so the stored range follows the latest search.
        SharedPreferences settings = getSharedPreferences("StayDate", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("date_from", date_from_show);
        editor.putString("date_to", date_to_show);
        editor.commit();

        // Labels come from resources_language rather than plain getString, so they follow the
        // language saved in LanguageChoices and not only the device locale.
        txtCheckIn.setText(resources_language.getString(R.string.booking_hotel_checkin));
        txtCheckOut.setText(resources_language.getString(R.string.booking_hotel_checkout));
        btnCheck.setText(resources_language.getString(R.string.booking_availability));
        btnApplyTextPromo.setText(resources_language.getString(R.string.booking_applypromo));
        btnApplyPromo.setText(resources_language.getString(R.string.booking_applypromo));
        btnApplyNewPromo.setText(resources_language.getString(R.string.booking_otherpromo));
        txtBookNow.setText(resources_language.getString(R.string.hotel_book_now));

        // Both date fields open the same range picker, because one selection sets check-in and
        // check-out together.
        etCheckIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendar_date_popup();
            }
        });

        etCheckOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendar_date_popup();
            }
        });

        // This has to run after every view has been looked up: it styles them and hides the Book
        // button while no room is confirmed.
        setColor();

        no_item_layout.setVisibility(View.GONE);


        //create booking key, then load the room list
        new BookingKeyCreate().execute();

        //check if user is regular or sales

        if(status.equals("1")){
            // Only the user's role is fetched here. The result lands in user_role, and a network
            // failure raises the connection alert.
            new getRole().execute();
        }

        // A code the server did not accept is dropped so the availability check does not send it
        // again. A code that is applied is kept and is sent again with the new dates.
        btnCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!promo_code_applied){
                    promo_code = ""; // reset
                }
                new RoomList().execute();
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // room_qty_confirm stays 0 until a quantity above zero is picked in a room card,
                // so this stops the user from moving on without a room.
                if(room_qty_confirm == 0){
                    Toast.makeText(getApplicationContext(), "Please choose room", Toast.LENGTH_LONG).show();
                }else{
                    new getRoomExtras().execute();
                }

            }
        });

        // One button both applies an offered code and removes the one in use. When a code is
        // applied, promo_code_removed is set and RoomList sends remove_code=1 instead of
        // promo_code.
        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!promo_code_applied){
                    promo_code_removed = false;
                }else{
                    promo_code_removed = true;
                }
                new RoomList().execute();
            }
        });

        // Swaps the offered-code card for the text entry box. No request is made.
        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);
            }
        });

        // Blank input is ignored. A non-empty code replaces promo_code and is tried through
        // RoomList, which shows a toast if the server does not apply it.
        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String promo = etPromo_Code.getText().toString();
                if(!promo.equals("")){
                    promo_code_removed = false;
                    promo_code = promo;
                    new RoomList().execute();
                    // Clearing the box after execute is harmless because the text has already been
                    // copied into promo_code.
                    etPromo_Code.getText().clear();
                }
            }
        });

        // Hides the promo card locally only. No request is made and the room list on screen is not
        // reloaded.
        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                promo_code_applied = false;
                promo_code_layout.setVisibility(View.GONE);
            }
        });


        // Parses the incoming range and makes sure fromDate comes first: check-in on the 14th with
        // check-out on the 12th is swapped to the 12th through the 14th. datefrom and dateto then
        // hold the reformatted strings of that ordered range. A parse failure is only printed and
        // leaves the Date fields null.
        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        String string_date_from = date_from_show;
        String string_date_to = date_to_show;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        Date d1 = null;
        Date d2 = null;

        todayDate = calendar.getTime();

        try {
            d1 = format.parse(string_date_from);
            d2 = format.parse(string_date_to);
            fromDate = d1;
            toDate = d2;

            if (toDate.after(fromDate)){
                System.out.println("xxx Date1 is after Date2"+fromDate+" -- "+toDate);
            }

            if (toDate.before(fromDate)){
                System.out.println("xxx Date1 is before Date2"+fromDate+" -- "+toDate);

                // The swap goes through saved copies so that neither value is lost when the fields
                // are reassigned.
                Date date_temp_toDate = toDate;
                Date date_temp_fromDate = fromDate;
                toDate = date_temp_fromDate;
                fromDate = date_temp_toDate;

            }

            if (toDate.after(fromDate)){
                System.out.println("YYYY Date1 is after Date2"+fromDate+" -- "+toDate);
            }

            if (toDate.before(fromDate)){
                System.out.println("YYYY Date1 is before Date2"+fromDate+" -- "+toDate);

            }

            SimpleDateFormat timeStampFormat1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            // to_date1 holds the formatted fromDate and from_date1 the formatted toDate, so
            // datefrom ends up as the start of the range and dateto as its end.
            String to_date1 = timeStampFormat1.format(fromDate);
            String from_date1 = timeStampFormat1.format(toDate);

            datefrom = to_date1;
            dateto = from_date1;



        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds each button background in code from the stored theme colours, since those colours are
     * only known at run time.
     */
    public void setColor() {

        GradientDrawable shape_booking_check = new GradientDrawable();
        shape_booking_check.setShape(GradientDrawable.RECTANGLE);
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners in that order, so ten on every entry rounds all four corners evenly.
        shape_booking_check.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
        shape_booking_check.setColor(Color.parseColor(secondary_color));
        btnCheck.setBackgroundDrawable(shape_booking_check);
        btnCheck.setTextColor(Color.parseColor(button_color));

        GradientDrawable shape_booking_booknow = new GradientDrawable();
        shape_booking_booknow.setShape(GradientDrawable.RECTANGLE);
        shape_booking_booknow.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
        shape_booking_booknow.setColor(Color.parseColor(secondary_color));
        btnBook.setBackgroundDrawable(shape_booking_booknow);
        txtBookNow.setTextColor(Color.parseColor(button_color));

       // Button visibility is tied to the confirmed quantity from the start, so the Book button is
       // hidden on a freshly opened screen.
       checkBookNowButtonView();

        GradientDrawable shape_booking_applypromo1 = new GradientDrawable();
        shape_booking_applypromo1.setShape(GradientDrawable.RECTANGLE);
        shape_booking_applypromo1.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
        shape_booking_applypromo1.setColor(Color.parseColor(secondary_color));
        whole_applypromo_button.setBackgroundDrawable(shape_booking_applypromo1);


        GradientDrawable shape_booking_applypromo_cancel = new GradientDrawable();
        shape_booking_applypromo_cancel.setShape(GradientDrawable.RECTANGLE);
        // Only the left corners are rounded here, and only the right corners for btnApplyNewPromo.
        // Placed side by side, the two buttons read as one rounded bar.
        shape_booking_applypromo_cancel.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10});
        shape_booking_applypromo_cancel.setColor(Color.parseColor(secondary_color));
        btnApplyPromo.setBackgroundDrawable(shape_booking_applypromo_cancel);

        GradientDrawable shape_booking_applynewpromo = new GradientDrawable();
        shape_booking_applynewpromo.setShape(GradientDrawable.RECTANGLE);
        shape_booking_applynewpromo.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0});
        shape_booking_applynewpromo.setColor(Color.parseColor(secondary_color));
        btnApplyNewPromo.setBackgroundDrawable(shape_booking_applynewpromo);

        GradientDrawable shape_booking_applytextpromo = new GradientDrawable();
        shape_booking_applytextpromo.setShape(GradientDrawable.RECTANGLE);
        shape_booking_applytextpromo.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
        shape_booking_applytextpromo.setColor(Color.parseColor(secondary_color));
        btnApplyTextPromo.setBackgroundDrawable(shape_booking_applytextpromo);

        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Called after every change to room_qty_confirm. Any quantity other than 0 shows the Book
     * button.
     */
    public void checkBookNowButtonView() {

        if(room_qty_confirm == 0){
            btnBook.setVisibility(View.GONE);

        }else{
            btnBook.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows a bottom-sheet calendar with the current range already selected. Picking a new range
     * updates the fields and reloads the rooms at once.
     */
    private void calendar_date_popup() {
        View viewInflated = getLayoutInflater().inflate(R.layout.popup_calendar_title_search,
                null);

        RelativeLayout title_layout = (RelativeLayout) viewInflated.findViewById(R.id.title_layout);

        TextView txtBigTitle = (TextView) viewInflated.findViewById(R.id.txtBigTitle);
        Button btnConfirmDate = (Button) viewInflated.findViewById(R.id.btnConfirmDate);
       calendarView = (MaterialCalendarView) viewInflated.findViewById(R.id.calendarView);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable shape_search_title_layout = new GradientDrawable();
        shape_search_title_layout.setShape(GradientDrawable.RECTANGLE);
        shape_search_title_layout.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
        shape_search_title_layout.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape_search_title_layout);


        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
        gd.setColor(Color.parseColor(secondary_color));
        btnConfirmDate.setBackgroundDrawable(gd);
        btnConfirmDate.setTextColor(Color.parseColor(button_color));
        // Hidden because the range listener below closes the dialog and reloads as soon as a range
        // is picked, so a separate confirm step is not needed.
        btnConfirmDate.setVisibility(View.GONE);

        final DialogPlus calendar_date_dialog = DialogPlus.newDialog(Hotel_Booking_Multiple_Date_Activity.this)
                .setContentHolder(new ViewHolder(viewInflated))
                .setGravity(Gravity.BOTTOM)
                .create();

        calendar_date_dialog.show();


        // Sunday starts each week row, and todayDate is the earliest day that can be picked.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);

        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));

        //get the range of dates
        Calendar startTime2 = Calendar.getInstance();
        Calendar endTime2  = Calendar.getInstance();
        startTime2.setTime(fromDate);
        endTime2.setTime(toDate);
        // Whole days between the two ends, rounded so a 23 or 25 hour day still counts as one.
        // From the 10th to the 13th this gives 3, and the loop below then marks 4 days with both
        // ends included.
        long diffInMillisec = endTime2.getTimeInMillis() - startTime2.getTimeInMillis();
        int diffInDays = (int) Math.round(diffInMillisec / (24.0 * 60 * 60 * 1000));

        ArrayList<CalendarDay> arrayCal = new ArrayList<CalendarDay>();
        CalendarDay calday1 = CalendarDay.from(fromDate);
        CalendarDay calday2 = CalendarDay.from(toDate);

        // Each pass adds i days to a fresh copy of fromDate, so the selection covers every day
        // from start to end without changing fromDate itself.
        for(int i=0;i<=diffInDays;i++){
            Calendar cal_temp = Calendar.getInstance();
            cal_temp.setTime(fromDate);
            cal_temp.add(Calendar.DATE, i);
            CalendarDay calday = CalendarDay.from(cal_temp);
            arrayCal.add(calday);
        }
        // Each day is marked on its own so the whole current range shows as highlighted when the
        // popup opens.
        for(int i=0;i<arrayCal.size();i++){
            System.out.println("dsadsadad "+arrayCal.get(i));
            calendarView.setDateSelected(arrayCal.get(i),true);
        }


        //listener for date clicked

        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                // getSelectedDates supplies the new range. Its first and last entries are taken as
                // the two ends, and the swap below still orders them if they come back reversed.
                List<CalendarDay> mSelectedDates = new ArrayList<>();
                mSelectedDates = calendarView.getSelectedDates();

                System.out.println("selected new date from  "+mSelectedDates.get(0).getDate());
                System.out.println("selected new date   to  "+mSelectedDates.get(mSelectedDates.size() - 1).getDate());

                final Calendar startTime2 = Calendar.getInstance();
                final Calendar endTime2  = Calendar.getInstance();
                startTime2.setTime(mSelectedDates.get(0).getDate());
                endTime2.setTime(mSelectedDates.get(mSelectedDates.size() - 1).getDate());

                fromDate = startTime2.getTime();
                toDate = endTime2.getTime();

                // The copies are taken before the comparison so the swap can restore both values
                // in the opposite order.
                Date date_temp_toDate = toDate;
                Date date_temp_fromDate = fromDate;

                if (toDate.after(fromDate)){
                    System.out.println("xxx Date1 is after Date2"+fromDate+" -- "+toDate);
                }

                if (toDate.before(fromDate)){
                    System.out.println("xxx Date1 is before Date2"+fromDate+" -- "+toDate);

                    toDate = date_temp_fromDate;
                    fromDate = date_temp_toDate;
                }

                if (toDate.after(fromDate)){
                    System.out.println("YYYY Date1 is after Date2"+fromDate+" -- "+toDate);
                }

                if (toDate.before(fromDate)){
                    System.out.println("YYYY Date1 is before Date2"+fromDate+" -- "+toDate);

                }

                // As in onCreate, to_date1 is the start of the range. These strings become
                // date_from_show and date_to_show, which every later request sends.
                SimpleDateFormat timeStampFormat1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                String to_date1 = timeStampFormat1.format(fromDate);
                String from_date1 = timeStampFormat1.format(toDate);

                datefrom = to_date1;
                dateto = from_date1;

                etCheckIn.setText(datefrom);
                date_from_show = datefrom;
                etCheckOut.setText(dateto);
                date_to_show = dateto;

                //call api
                calendar_date_dialog.dismiss();

                // The dialog is closed before reloading. A code the server did not accept is
                // dropped so it is not retried with the new dates.
                if(!promo_code_applied){
                    promo_code = ""; // reset
                }

                new RoomList().execute();
            }
        });

    }

    /**
     * Converts a date string from one pattern to another. It returns null when inputDate does not
     * match inputFormat, so a caller has to handle null.
     */
    public static String parseDate(String inputDate, SimpleDateFormat inputFormat, SimpleDateFormat outputFormat) {
        Date parsed = null;
        String outputDate = null;


        try {
            parsed = inputFormat.parse(inputDate);
            outputDate = outputFormat.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outputDate;

    }


    //popup for confirm chosen room
    private void confirm_CustomDialog() {
        // Asks whether to replace the confirmed room with the one just picked. Confirm copies the
        // room_*_chosen fields into room_*_confirm; Cancel keeps the existing confirmation. The
        // caller sets the chosen fields only after this method returns, which works because they
        // are read only when Confirm is clicked.
        View viewInflated = getLayoutInflater().inflate(R.layout.popup_change_room, null);

        TextView txtTitle = (TextView) viewInflated.findViewById(R.id.txtBigTitle);
        Button btnConfirm = (Button) viewInflated.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) viewInflated.findViewById(R.id.btnCancel);
        TextView txtDialogMessage = (TextView) viewInflated.findViewById(R.id.txtMessage);
        RelativeLayout title_layout = (RelativeLayout) viewInflated.findViewById(R.id.title_layout);


        txtTitle.setText(resources_language.getString(R.string.booking_changeroom));

        // A view inflated with a null root has no parent yet. The check only matters if the same
        // view were attached again.
        if (viewInflated.getParent() != null) {
            ((ViewGroup) viewInflated.getParent()).removeView(viewInflated);
        }

        final Dialog confirm_room_dialog = new Dialog(Hotel_Booking_Multiple_Date_Activity.this);
        confirm_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        confirm_room_dialog.setContentView(viewInflated);
        confirm_room_dialog.setCancelable(true);

        // The current window attributes are copied before the width is changed, so only the width
        // differs and the dialog spans the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(confirm_room_dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        confirm_room_dialog.getWindow().setAttributes(layoutParams);
        confirm_room_dialog.getWindow().setGravity(Gravity.CENTER);


        confirm_room_dialog.show();

        //set text
        txtDialogMessage.setText(resources_language.getString(R.string.booking_changeroommsg1)+"\n \n "+resources_language.getString(R.string.booking_changeroommsg2));

        txtTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable shape_booking_change_layout = new GradientDrawable();
        shape_booking_change_layout.setShape(GradientDrawable.RECTANGLE);
        shape_booking_change_layout.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
        shape_booking_change_layout.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape_booking_change_layout);


        // A stack of grey layers sits under one white layer. setLayerInset(index, left, top,
        // right, bottom) shrinks a layer in pixels, so the white top layer, inset by 1 on top,
        // right and bottom, leaves a one-pixel grey line on those three sides.
        Drawable[] layers = new Drawable[5];

        layers[0] = new ColorDrawable(Color.parseColor("#b8b8b8")); // <-- border color should be drawn first, so its at the bottom

        layers[1] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[4] = new ColorDrawable(Color.parseColor("#ffffff"));

        LayerDrawable layerDrawable_2 = new LayerDrawable(layers);

        layerDrawable_2.setLayerInset(0, 0, 0, 0, 0);

        layerDrawable_2.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable_2.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable_2.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable_2.setLayerInset(4, 0, 1, 1, 1);

        LayerDrawable layerDrawable_3 = new LayerDrawable(layers);

        layerDrawable_3.setLayerInset(0, 0, 0, 1, 0);

        layerDrawable_3.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable_3.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable_3.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable_3.setLayerInset(4, 0, 1, 1, 1);

        btnCancel.setBackgroundDrawable(layerDrawable_2);
        btnConfirm.setBackgroundDrawable(layerDrawable_2);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Every chosen field is copied, including price, people and currency, so
                // getRoomExtras sends one consistent room rather than a mix of two.
                room_id_confirm = room_id_chosen;
                room_name_confirm = room_name_chosen;
                room_qty_confirm = room_qty_chosen;
                room_qty_people_confirm = room_qty_people_chosen;
                room_price_confirm = room_price_chosen;
                currency_room_confirm = currency_room;

                confirm_room_dialog.dismiss();
                // The Book button is refreshed because the quantity may have changed from or to
                // zero.
                checkBookNowButtonView();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               confirm_room_dialog.dismiss();
            }
        });
    }


    //Progress dialog box setup
    public static ProgressDialog createProgressDialog(Context mContext) {
        // Shared by the tasks below. show() runs before setContentView because a ProgressDialog
        // builds its own content the first time it is shown, which would replace a layout set
        // earlier. A BadTokenException, raised when the activity window is gone, is swallowed, so
        // the dialog may not be on screen.
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom progress layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }


    //menu layout setup
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        // Returning true makes the inflated menu visible in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This action toggles the right-hand drawer, whose lists DrawerItem fills in onResume.
            case R.id.menuRight: {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // The language is read again on every resume, so labels set later (in dialogs, room cards
        // and promo messages) use a language changed on another screen. The drawer is rebuilt for
        // the same reason, using the current status.
        super.onResume();

        SharedPreferences langpref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = langpref.getString("language", "en");
        LocaleHelper.getLanguage(Hotel_Booking_Multiple_Date_Activity.this).equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(Hotel_Booking_Multiple_Date_Activity.this, language);
        resources_language = context_language.getResources();

        // Polling starts on each resume and stops in onPause, so it only runs while this screen is
        // in front.
        if(status.equals("1")){
            //start checking agent status
            checkingAgentStatus();
        }

        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(Hotel_Booking_Multiple_Date_Activity.this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Posted runnables carry a what value of 0, so removeMessages(0) drops the pending poll.
        // The next onResume creates a new handler and starts again.
        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Polls every five seconds. The first check runs 5000 ms after resume, and each run posts
     * itself again until onPause removes it.
     */
    private void checkingAgentStatus() {

        if(status.equals("1")){

            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(status.equals("1")){
                        SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String hasAgent = pref.getString("agent", "null");


                        // The check runs only when an agent value is stored; an empty string and
                        // the "null" default both count as absent.
                        if(!hasAgent.equals("") && !hasAgent.equals("null")){
                            new AgentCheckingClass().checkingAgentStatus(Hotel_Booking_Multiple_Date_Activity.this);
                        }
                    }
                    // The run reposts itself even when the check was skipped, so the polling keeps
                    // going while status stays "1".
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shown from onPostExecute of every task after an IOException. OK only closes it, and nothing
     * is retried.
     */
    public void connection_alert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Hotel_Booking_Multiple_Date_Activity.this);
        alertDialogBuilder.setTitle("No Internet Connection");

        alertDialogBuilder
                .setMessage("You need to have mobile data or Wifi to access this")
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }


    //get user role
    public  class getRole extends AsyncTask<String, String, String> {

        /**
         * error holds the response's error text or "none", and success holds the success value. pd
         * is never assigned in this task, so no progress dialog appears for this request.
         */
        String error,success;
        ProgressDialog pd;
        boolean no_connection = false;

        protected void onPreExecute() {
        }

        /**
         * Sends a form POST with company_id and agent and stores the returned role in the
         * activity's user_role field. It runs off the UI thread, so it only writes fields and
         * leaves the views alone.
         */
        @Override
        protected String doInBackground(String... params) {
            String agent;
            SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            agent = pref.getString("agent", "null");


            URL url;
            HttpsURLConnection connection = null;
            String urlParameters,server_link;

            // Each parameter begins with "&", so the body starts with "&company_id=" and the
            // server still receives both keys.
            String urlParameter1 = "&company_id="+company_id;

            String urlParameter2 = "&agent="+agent;

            server_link = "https://booking-api.example/hotelbookingdev/hotelaccess/mobile.php?form=profile";

            urlParameters = urlParameter1+urlParameter2;

            try {
                //Create connection
                urlParameters = urlParameters.replace(" ", "%20");
                byte[] postData       = urlParameters.getBytes( Charset.forName( "UTF-8" ));
                // Content-Length is set from the UTF-8 byte count of the same string that is
                // written below.
                int    postDataLength = postData.length;


                url = new URL(server_link);
                connection = (HttpsURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset","utf-8");

                connection.setRequestProperty("Content-Length", Integer.toString(postDataLength ));

                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes( urlParameters );
                wr.flush();
                wr.close();

                // getResponseCode completes the exchange. The body is then read line by line and
                // joined without newlines, which still gives one parseable JSON object.
                int responseCode = connection.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + server_link);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response_extra = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response_extra.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response_extra.toString());


                final String response = response_extra.toString();


                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // An "error" key marks failure. Otherwise both success and result.role have to
                    // be present; a missing one throws a JSONException that is only logged.
                    if(jsonObj.has("error")){
                        //error part
                        error = jsonObj.getString("error");
                    }else{
                        error = "none";

                        //success part
                        success = jsonObj.getString("success");

                        JSONObject jsonProfile = jsonObj.getJSONObject("result");
                        user_role = jsonProfile.getString("role");

                    }

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0"+e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1"+e);
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);

            // onPostExecute runs on the UI thread, which is why the alert is shown here rather
            // than from doInBackground.
            if(no_connection){
                connection_alert();
            }
        }
    }



    //AsyncTask for fetching the room list
    public class RoomList extends AsyncTask<String, String, String> {

        /**
         * count_room carries the number of rooms to onPostExecute, which uses it to choose between
         * the room list and the alternative dates. promo_name holds the title of an applied
         * promotion.
         */
        boolean no_connection = false;
        ProgressDialog pd;
        int count_room = 0;
        String promo_name;


        /**
         * A progress dialog that cannot be cancelled covers the screen until onPostExecute
         * dismisses it, so the buttons cannot start overlapping searches while it is shown.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(Hotel_Booking_Multiple_Date_Activity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {


            SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = pref.getString("agent", "null");


            String server_link;


            // The search is a GET built from the company, the hotel and the shown dd-MM-yyyy
            // range. booking_key from BookingKeyCreate is appended in every branch, so this task
            // expects that key to be set already.
            String urlParameter1 = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=roomlist&company_id="+company_id
                    +"&hotel_id="+hotel_id+"&date_from="+date_from_show+"&date_to="+date_to_show;

            // With no stored agent, only the booking key is added and no promo code is ever sent.
            // For a stored agent, an empty promo_code sends no code, promo_code_removed sends
            // remove_code=1, and otherwise promo_code is sent to be applied.
            if(agent.equals("") || agent.equals("null"))
            {
                //not logged in
                String urlParameter3 = "&booking_key=" + booking_key;

                server_link = urlParameter1 + urlParameter3;

            }else{
                //login = agent exist
                if (promo_code.equals("")) {
                    //if no promo code
                    String urlParameter2 = "&agent=" + agent;
                    String urlParameter3 = "&booking_key=" + booking_key;

                    server_link = urlParameter1 + urlParameter2 + urlParameter3;

                } else {

                    // promo_code is still set when a code is being removed, so the flag decides
                    // the branch rather than whether the code is blank.
                    if (promo_code_removed) {
                        //if remove code
                        String urlParameter2 = "&agent=" + agent;
                        String urlParameter3 = "&booking_key=" + booking_key;
                        String urlParameter5 = "&remove_code=1";

                        server_link = urlParameter1 + urlParameter2 + urlParameter3 + urlParameter5;

                    } else {
                        //if want apply promo code
                        String urlParameter2 = "&agent=" + agent;
                        String urlParameter3 = "&booking_key=" + booking_key;
                        String urlParameter4 = "&promo_code=" + Uri.encode(promo_code);

                        server_link = urlParameter1 + urlParameter2 + urlParameter3 + urlParameter4;

                    }
                }

            }


            System.out.print(server_link);

            URL url;
            HttpURLConnection connection = null;

            try {
                //Create connection
                url = new URL(server_link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Reading follows the same pattern as the other tasks. An error status makes
                // getInputStream throw an IOException, which ends in the connection alert.
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + server_link);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response_extra = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response_extra.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response_extra.toString());


                final String jsonresponse = response_extra.toString();

                try {
                    JSONObject jsonObj = new JSONObject(jsonresponse);

                    // Everything this screen needs sits under result_2. A missing key throws
                    // before either list is replaced, so the earlier rooms stay in model_rooms, but
                    // count_room stays 0.
                    JSONObject jsonResult = jsonObj.getJSONObject("result_2");

                    JSONArray jsonArray_room_list = jsonResult.getJSONArray("room_list");

                    // The adapter on screen holds the earlier list, so a new one is filled here
                    // rather than emptying that one off the UI thread.
                    model_rooms = new ArrayList<>();

                    for (int i = 0; i < jsonArray_room_list.length(); i++) {

                        JSONObject jsonObj_room_list = jsonArray_room_list.getJSONObject(i);

                        String room_id = jsonObj_room_list.getString("room_id");
                        String feature_img = jsonObj_room_list.getString("feature_img");
                        String room_name = jsonObj_room_list.getString("name");
                        String description = jsonObj_room_list.getString("description");
                        String currency = jsonObj_room_list.getString("currency");
                        int count = jsonObj_room_list.getInt("count");
                        int people = jsonObj_room_list.getInt("people");

                        ArrayList<String> array_room_count = new ArrayList<String>();
                        // Spinner choices run from 0 to count inclusive. A count of 3 gives
                        // "0","1","2","3", and a count of 0 gives only "0", which the room card
                        // treats as not available.
                        for(int j = 0; j <= count ; j++){
                            String room_count = ""+j;
                            array_room_count.add(room_count);
                        }


                        ArrayList<String> array_url_img = new ArrayList<String>();

                        // feature_img_2 lists the images for the swipeable gallery, while
                        // feature_img is the single image shown when that list is empty.
                        JSONArray jsonArray_url_img = jsonObj_room_list.getJSONArray("feature_img_2");

                        for(int j = 0; j < jsonArray_url_img.length() ; j++){
                            String img_url = String.valueOf(jsonArray_url_img.get(j));
                            array_url_img.add(img_url);
                        }


                        //get inside price
                        JSONObject jsonObj_price = jsonObj_room_list.getJSONObject("price");
                        String price_original = jsonObj_price.getString("original");
                        String price_discount = jsonObj_price.getString("discount");
                        String price_final = jsonObj_price.getString("final");


                        // Prices arrive with thousands separators, which parseDouble rejects, so
                        // "1,250.00" becomes "1250.00" before it is parsed.
                        price_original = price_original.replace(",", "");
                        price_discount = price_discount.replace(",", "");
                        price_final = price_final.replace(",", "");



                        Model_Room model_room = new Model_Room();
                        model_room.setRoom_id(room_id);
                        model_room.setFeature_img(feature_img);
                        model_room.setRoom_name(room_name);
                        model_room.setDescription(description);
                        model_room.setPrice_original(Double.parseDouble(price_original));
                        model_room.setPrice_discount(Double.parseDouble(price_discount));
                        model_room.setPrice_final(Double.parseDouble(price_final));
                        model_room.setCurrency(currency);
                        model_room.setCount(count);
                        model_room.setPeople(people);
                        model_room.setRoom_count(array_room_count);
                        model_room.setUrl_img(array_url_img);

                        model_rooms.add(model_room);

                    }

                    // Recorded after the loop, so a JSON error partway through the rooms leaves
                    // count_room at 0 and the no-room view is shown.
                    count_room = jsonArray_room_list.length();
                    // promo_code_used equal to "1" means the server applied a code to this search.
                    String promo_code_used = jsonResult.getString("promo_code_used");




                    // Promo state is only updated for a signed-in status. For guests,
                    // promo_code_applied keeps its earlier value.
                    if(status.equals("1")){
                        //show promo code title and desc
                        if(promo_code_used.equals("1")){
                            promo_code_applied = true;

                            // promo_detail is read only when a code was applied. Its title goes
                            // into the applied-promo message in onPostExecute.
                            JSONObject jsonObj_promo_detail = jsonResult.getJSONObject("promo_detail");
                            promo_name = jsonObj_promo_detail.getString("title");


                        }else{
                            promo_code_applied = false;

                        }
                    }

                    model_room_list_dates = new ArrayList<>();


                    // Alternative ranges are read only when the requested range has no rooms, so
                    // model_room_list_dates stays empty whenever rooms exist.
                    if (jsonArray_room_list.length() == 0) {

                        //get list of another dates

                        JSONObject jsonObj_room_list_date = jsonResult.getJSONObject("room_list_date");

                        String[] array_date = new String[2];
                        array_date[0] = "selected_date";
                        array_date[1] = "other_date";

                        // Both keys are walked the same way, but ranges under selected_date are
                        // parsed and then dropped, leaving only the other_date ranges in the list.
                        for (int i = 0; i < array_date.length; i++) {
                            String date = array_date[i];

                            if (jsonObj_room_list_date.has(date)) {
                                JSONArray jsonArray_date = jsonObj_room_list_date.getJSONArray(date);

                                for (int j = 0; j < jsonArray_date.length(); j++) {

                                    JSONObject jsonObj_date = jsonArray_date.getJSONObject(j);

                                    String date_from = jsonObj_date.getString("date_from");
                                    String date_to = jsonObj_date.getString("date_to");
                                    int is_available = jsonObj_date.getInt("is_available");

                                    Model_Room_List_Date model_room_list_date = new Model_Room_List_Date();
                                    model_room_list_date.setDate_from(date_from);
                                    model_room_list_date.setDate_to(date_to);
                                    model_room_list_date.setIs_available(is_available);


                                    JSONArray jsonArray_room_list_2 = jsonObj_date.getJSONArray("room_list");

                                    // A new list for each range, so every Model_Room_List_Date
                                    // keeps its own rooms.
                                    ArrayList<Model_Room_Small> model_room_smalls = new ArrayList<Model_Room_Small>();
                                    model_room_smalls.clear();

                                    for (int k = 0; k < jsonArray_room_list_2.length(); k++) {

                                        JSONObject jsonObj_room_list_2 = jsonArray_room_list_2.getJSONObject(k);

                                        String feature_img = jsonObj_room_list_2.getString("featured_img_url");
                                        String name = jsonObj_room_list_2.getString("name");
                                        String currency = jsonObj_room_list_2.getString("currency");
                                        int count = jsonObj_room_list_2.getInt("count");

                                        JSONObject jsonObj_price = jsonObj_room_list_2.getJSONObject("price");

                                        String price_original = jsonObj_price.getString("original");
                                        String price_discount = jsonObj_price.getString("discount");
                                        String price_final = jsonObj_price.getString("final");




                                        price_original = price_original.replace(",", "");
                                        price_discount = price_discount.replace(",", "");
                                        price_final = price_final.replace(",", "");

                                        Model_Room_Small model_room_small = new Model_Room_Small();
                                        model_room_small.setFeature_img(feature_img);
                                        model_room_small.setRoom_name(name);
                                        model_room_small.setPrice_original(Double.parseDouble(price_original));
                                        model_room_small.setPrice_discount(Double.parseDouble(price_discount));
                                        model_room_small.setPrice_final(Double.parseDouble(price_final));
                                        model_room_small.setCurrency(currency);
                                        model_room_small.setCount(count);

                                        model_room_smalls.add(model_room_small);

                                    }


                                    model_room_list_date.setModel_room_smalls(model_room_smalls);

                                    //only other dates are listed
                                    if (date.equals("other_date")) {
                                        // Only ranges under other_date are added, so the list
                                        // offers dates other than the one that returned no rooms.
                                        model_room_list_dates.add(model_room_list_date);
                                    }

                                }


                            }

                        }

                    }



                } catch (JSONException e) {
                    // JSON errors are only printed. onPostExecute still runs with whatever was
                    // parsed, and no alert is shown.
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;

        }

        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);

            // An I/O failure shows the alert and leaves the views as they were. Otherwise the stay
            // dates are saved and the view is switched to match the response.
            if(no_connection){
                connection_alert();
            }else{

                SharedPreferences settings = getSharedPreferences("StayDate", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("date_from", date_from_show);
                editor.putString("date_to", date_to_show);
                editor.commit();

                // Any successful reload resets the promo area to the offered-code view and hides
                // the manual entry box.
                promo_auto_layout.setVisibility(View.VISIBLE);
                promo_enter_layout.setVisibility(View.GONE);

                room_id_confirm = "";
                room_qty_confirm = 0;
                checkBookNowButtonView();

                // With no rooms, the alternative-dates list and the no-room message replace the
                // room list, and the promo card is hidden.
                if(count_room == 0){

                    rv_dates.setVisibility(View.VISIBLE);
                    rv_room.setVisibility(View.GONE);

                    promo_code_layout.setVisibility(View.GONE);

                    txtOtherDate.setVisibility(View.VISIBLE);
                    no_item_layout.setVisibility(View.VISIBLE);
                    txtMessage.setText("There Are No Room Available");
                    // A new adapter is bound each time to model_room_list_dates, which this task
                    // has just filled.
                    rv_dates.setAdapter(new OtherDatesAdapter(Hotel_Booking_Multiple_Date_Activity.this, model_room_list_dates));
                    rv_dates.setLayoutManager(new LinearLayoutManager(Hotel_Booking_Multiple_Date_Activity.this));

                }else{
                    rv_dates.setVisibility(View.GONE);
                    rv_room.setVisibility(View.VISIBLE);

                    txtOtherDate.setVisibility(View.GONE);
                    no_item_layout.setVisibility(View.GONE);
                    // A new adapter is bound to the new model_rooms, so every quantity
                    // spinner starts again at its first choice.
                    rv_room.setAdapter(new RoomRatesAdapter(Hotel_Booking_Multiple_Date_Activity.this, model_rooms));
                    rv_room.setLayoutManager(new LinearLayoutManager(Hotel_Booking_Multiple_Date_Activity.this));

                    // With a code applied, the card turns into a message with the promotion title
                    // and a single remove button. The other promo views are hidden, and
                    // btnApplyPromo gets all four corners rounded because btnApplyNewPromo is no
                    // longer beside it.
                    if(promo_code_applied){
                        //if apply promocode....

                        //show promo code title and desc
                        promo_code_layout.setVisibility(View.VISIBLE);

                        //set text
                        txtPromoCodeDesc.setText(resources_language.getString(R.string.promo_using_msg)+" \n"+promo_name+resources_language.getString(R.string.remove_promo_msg)+"\n ");
                        btnApplyPromo.setText(resources_language.getString(R.string.booking_removepromo));
                        txtPromoCodeTitle.setVisibility(View.GONE);
                        txtPromoCode.setVisibility(View.GONE);

                        txtPromoCodeTitle.setVisibility(View.GONE);
                        txtTNC_promo.setVisibility(View.GONE);
                        btnApplyNewPromo.setVisibility(View.GONE);
                        separator_promo.setVisibility(View.GONE);


                        GradientDrawable shape_booking_applypromo2 = new GradientDrawable();
                        shape_booking_applypromo2.setShape(GradientDrawable.RECTANGLE);
                        shape_booking_applypromo2.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
                        shape_booking_applypromo2.setColor(Color.parseColor(secondary_color));
                        btnApplyPromo.setBackgroundDrawable(shape_booking_applypromo2);

                    }else{
                        // The toast appears only for a non-empty code the server did not apply
                        // when no removal was asked for, which covers a code that was typed or
                        // offered and then rejected.
                        if(!promo_code.equals("")){
                            if(!promo_code_applied){
                                //if promo code entered is wrong
                                if(!promo_code_removed){
                                    //show toast here
                                    Toast.makeText(getApplicationContext(), "Wrong promo code entered", Toast.LENGTH_LONG).show();
                                }

                            }
                        }

                        // With no code in use, a signed-in user gets the currently offered code
                        // from GetPromoCode, which fills the promo card.
                        if(status.equals("1")){
                            //check if still got promo code
                            if(!promo_code_applied){
                                new GetPromoCode().execute();
                            }
                        }

                    }


                }

            }

            // The progress dialog is dismissed on every path, including after the connection
            // alert.
            pd.dismiss();

        }
    }

    /**
     * One alternative stay range from room_list_date: its dates as the server sent them, an
     * availability flag where 1 means it can be chosen, and the rooms offered for it.
     */
    public class Model_Room_List_Date {

        String date_from,date_to;
        int is_available;
        ArrayList<Model_Room_Small> model_room_smalls= new ArrayList<Model_Room_Small>();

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

        public int getIs_available() {
            return is_available;
        }

        public void setIs_available(int is_available) {
            this.is_available = is_available;
        }

        public ArrayList<Model_Room_Small> getModel_room_smalls() {
            return model_room_smalls;
        }

        public void setModel_room_smalls(ArrayList<Model_Room_Small> model_room_smalls) {
            this.model_room_smalls = model_room_smalls;
        }


    }

    /**
     * A room as listed under an alternative range: image, name, currency, original, discount and
     * final prices, and a count where 0 shows the sold-out overlay.
     */
    public class Model_Room_Small {

        String feature_img,room_name,description,currency;
        double price_original,price_discount,price_final;
        int count;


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
    }

    /**
     * A room for the requested range, built by RoomList and shown by RoomRatesAdapter.
     */
    public class Model_Room {

        String room_id,feature_img,room_name,description,currency;
        double price_original,price_discount,price_final;
        int count,people;
        /**
         * Spinner labels "0" through "count" built by RoomList. A list of size 1 marks the room as
         * not available.
         */
        ArrayList<String> room_count;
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


    //create new booking key
    public class BookingKeyCreate extends AsyncTask<String, String, String> {

        /**
         * error_message stays null until the response parses. "none" means a key was issued and
         * stored in booking_key.
         */
        boolean no_connection = false;
        String error_message;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Requests a new booking key for this hotel. The stored agent is added only when it passes
         * the signed-in test: not empty, not the "null" default and at least five characters long.
         */
        @Override
        protected String doInBackground(String... params) {


            String server_link;

            String agent;
            SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            agent = pref.getString("agent", "null");


            String urlParameter1 = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps&action=createBookingKey2&company_id="+company_id+
            "&hotel_id="+hotel_id;

            // getRoomExtras uses the same test, while RoomList checks only for empty and "null".
            if(agent.equals("") || agent.equals("null") || agent.length() < 5){
                //not logged in
                String urlParameter3 = "&platform=travel";
                server_link = urlParameter1+urlParameter3;
            }else{
                //logged in
                String urlParameter2 = "&agent="+agent;
                String urlParameter3 = "&platform=travel";
                server_link = urlParameter1+urlParameter2+urlParameter3;
            }




            System.out.print(server_link);

            URL url;
            HttpURLConnection connection = null;

            try {
                //Create connection
                url = new URL(server_link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + server_link);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response_extra = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response_extra.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response_extra.toString());


                final String jsonresponse = response_extra.toString();

                try {
                    JSONObject jsonObj = new JSONObject(jsonresponse);

                    // An error_message key means no key was issued. Otherwise result.booking_key
                    // is written to the activity field that RoomList and getRoomExtras append to
                    // their requests.
                    if (jsonObj.has("error_message")) {
                        error_message = jsonObj.getString("error_message");
                    } else {
                        JSONObject jsonObjResult = jsonObj.getJSONObject("result");
                        error_message = "none";

                        booking_key = jsonObjResult.getString("booking_key");
                    }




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
        protected void onPostExecute(String file) {
            super.onPostExecute(file);

            if(no_connection){
                connection_alert();
            }else{
                if ("none".equals(error_message)) {


                    // The key is also saved under BookingHotel in shared preferences.
                    SharedPreferences pref = getSharedPreferences("BookingHotel", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString("booking_key", booking_key);
                    editor.apply();

                    // RoomList starts only here, after booking_key has been set, because every
                    // room query appends that key.
                    new RoomList().execute();


                } else {
                    // After a server error no room list is requested, so the screen shows only
                    // this toast over the empty list.
                    Toast.makeText(getApplicationContext(), error_message+" . Please log in again ", Toast.LENGTH_LONG).show();

                }

            }
        }
    }


    /**
     * Fetches the promotion currently offered to the agent for the shown range and fills the promo
     * card. RoomList starts it only when no code is applied.
     */
    public class GetPromoCode extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String error_message,title,description;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            String server_link;

            String agent;
            SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            agent = pref.getString("agent", "null");


            // The agent is sent as stored, including the "null" default. Only users whose status
            // is "1" reach this task.
            String urlParameter1 = "https://booking-api.example/hotelbookingdev/hotel/?form=miscapps&action=promocode&company_id="+company_id+
                    "&agent="+agent+"&date_from="+date_from_show+"&date_to="+date_to_show;


            server_link = urlParameter1;





            System.out.print(server_link);

            URL url;
            HttpURLConnection connection = null;

            try {
                //Create connection
                url = new URL(server_link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + server_link);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response_extra = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response_extra.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response_extra.toString());

                final String jsonresponse = response_extra.toString();

                try {
                    JSONObject jsonObj = new JSONObject(jsonresponse);

                    if (jsonObj.has("error_message")) {
                        error_message = jsonObj.getString("error_message");
                    } else {
                        error_message = "none";
                        JSONObject jsonObjResult = jsonObj.getJSONObject("result");


                        title = jsonObjResult.getString("title");
                        description = jsonObjResult.getString("description");
                        // The offered code is written into promo_code, so pressing Apply next
                        // sends it through RoomList's apply branch.
                        promo_code = jsonObjResult.getString("code");

                    }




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
        protected void onPostExecute(String file) {
            super.onPostExecute(file);

            if(no_connection){
                connection_alert();
            }else{
                // An error hides the card. Success shows the title, description, code, terms and
                // both buttons, and resets btnApplyPromo's label to apply, since RoomList may have
                // changed it to remove.
                if ("none".equals(error_message)) {

                    promo_code_layout.setVisibility(View.VISIBLE);
                    //set text
                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);

                    // The whole "Promo Code : ..." text is made bold. SPAN_EXCLUSIVE_EXCLUSIVE
                    // keeps the style from spreading to text inserted at either end.
                    SpannableStringBuilder sb = new SpannableStringBuilder("Promo Code : "+promo_code);
                    int length = sb.length();
                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    txtPromoCode.setText(sb);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);

                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);
                    btnApplyPromo.setText(resources_language.getString(R.string.booking_applypromo));
                    btnApplyNewPromo.setVisibility(View.VISIBLE);
                    separator_promo.setVisibility(View.VISIBLE);

                }else{
                    promo_code_layout.setVisibility(View.GONE);
                }


            }
        }
    }


    /**
     * Lists the rooms offered for one alternative range in a horizontal row. Tapping any room card
     * picks the whole range when it is available.
     */
    public class SmallRoomAdapter
            extends RecyclerView.Adapter<SmallRoomAdapter.OtherDatesViewHolder>{

        Context c;
        ArrayList<Model_Room_Small> model_room_smalls;
        String date_from,date_to;
        int available;


        /**
         * The dates and the availability flag come from the parent Model_Room_List_Date, so a tap
         * on a room card behaves like a tap on its range card.
         */
        public SmallRoomAdapter(Context c, ArrayList<Model_Room_Small> model_room_smalls,String date_from,String date_to,int available) {
            this.c = c;
            this.model_room_smalls = model_room_smalls;
            this.date_from = date_from;
            this.date_to = date_to;
            this.available = available;
        }

        @Override
        public OtherDatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_hotel_room_small, parent, false);
            return new OtherDatesViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OtherDatesViewHolder holder, final int position) {

            final Model_Room_Small model_room_small = model_room_smalls.get(position);

            // The listener is set again on every bind, so a recycled holder acts on its current
            // range. A range whose available value is not 1 ignores taps.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    if(available == 1){
                        etCheckIn.setText(date_from);
                        date_from_show = date_from;
                        etCheckOut.setText(date_to);
                        date_to_show = date_to;

                        new RoomList().execute();
                    }

                }
            });

            // "%,.2f" groups thousands and keeps two decimals, so 1250.5 shows as "1,250.50"
            // followed by the currency. The grouping follows the device's default locale.
            holder.txtPrice.setText(String.format("%,.2f", model_room_small.getPrice_final())+" "+model_room_small.getCurrency());
            holder.txtOriPrice.setText(String.format("%,.2f", model_room_small.getPrice_original())+" "+model_room_small.getCurrency());

            // The discount appears twice: as a negative amount and as the saving, both taken from
            // price_discount.
            holder.txtDis_Amount.setText("-"+String.format("%,.2f", model_room_small.getPrice_discount()));
            holder.txtSave.setText("Save : "+String.format("%,.2f", model_room_small.getPrice_discount())+" "+model_room_small.getCurrency());

            // OR-ing the strike-through flag into the existing flags keeps the other paint
            // settings. The crossed-out value is price_original.
            holder.txtOriPrice.setPaintFlags(holder.txtOriPrice.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);


            // fit() sizes the image to the view after layout, centerInside keeps the whole image
            // visible, and the placeholder and error drawables cover loading and failure.
            Picasso.with(c).load(model_room_small.getFeature_img())
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.img_item);

            holder.txtName.setText(model_room_small.getRoom_name());

            // Both branches set visibility because holders are recycled and could otherwise keep
            // the overlay from another room.
            if(model_room_small.getCount() == 0){
                holder.sold_out_layout.setVisibility(View.VISIBLE);
            }else{
                holder.sold_out_layout.setVisibility(View.GONE);
            }

        }


        @Override
        public int getItemCount() {
            return model_room_smalls.size();
        }

        public class OtherDatesViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
            TextView txtName, txtPrice, txtOriPrice, txtDis_Amount, txtSave;
            ImageView img_item;
            RelativeLayout sold_out_layout;
            LinearLayout main_layout;
            ItemClickListener itemClickListener;

            public OtherDatesViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                txtOriPrice = (TextView) itemView.findViewById(R.id.txtOriPrice);
                txtDis_Amount = (TextView) itemView.findViewById(R.id.txtDis_Amount);
                txtSave = (TextView) itemView.findViewById(R.id.txtSave);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                main_layout = (LinearLayout) itemView.findViewById(R.id.main_layout);

                sold_out_layout = (RelativeLayout) itemView.findViewById(R.id.sold_out_layout);

                // The card width is half the saved screen width minus 100 px. With the 700 default
                // that is 250 px, and the image height is 0.66 of that, 165 px after truncation.
                SharedPreferences sharedPreferences = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                int width = sharedPreferences.getInt("Width", 700);
                int Height = sharedPreferences.getInt("Height", 1000);

                // Resize hotel image base on SCreen Resolution
                ViewGroup.LayoutParams para_layout = main_layout.getLayoutParams();
                // The same params object is given to the sold-out overlay so it covers exactly the
                // card.
                para_layout.width = (width /2)-100;
                main_layout.setLayoutParams(para_layout);
                sold_out_layout.setLayoutParams(para_layout);


                ViewGroup.LayoutParams params = img_item.getLayoutParams();

                // Changes the height and width to the specified *pixels*
                params.width = (width /2)-100;
                params.height= (int) (params.width * 0.66);

                img_item.setLayoutParams(params);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                // getLayoutPosition is passed on, but the listener set in onBindViewHolder ignores
                // it and works on the item it captured.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }


    }


    /**
     * Lists the alternative stay ranges, each with its rooms in a nested horizontal list. Tapping
     * an available range loads it into this screen.
     */
    public class OtherDatesAdapter
            extends RecyclerView.Adapter<OtherDatesAdapter.OtherDatesViewHolder>{


        Context c;
        ArrayList<Model_Room_List_Date> model_room_list_dates;


        public OtherDatesAdapter(Context c, ArrayList<Model_Room_List_Date> model_room_list_dates) {
            this.c = c;
            this.model_room_list_dates = model_room_list_dates;
        }

        @Override
        public OtherDatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_hotel_other_dates, parent, false);
            return new OtherDatesViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OtherDatesViewHolder holder, final int position) {

            final Model_Room_List_Date model_room_list_date = model_room_list_dates.get(position);

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // Only ranges flagged 1 are applied. They replace the shown dates, and
                    // RoomList reloads, switching the screen to the room list if the new range has
                    // rooms.
                    if(model_room_list_date.getIs_available() == 1){
                        etCheckIn.setText(model_room_list_date.getDate_from());
                        date_from_show = model_room_list_date.getDate_from();
                        etCheckOut.setText(model_room_list_date.getDate_to());
                        date_to_show = model_room_list_date.getDate_to();
                        try {
                            fromDate = dmyFormat.parse(date_from_show);
                            toDate = dmyFormat.parse(date_to_show);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        new RoomList().execute();
                    }


                }
            });

            // The dates are shown as the server sent them, and they are sent back unchanged when
            // the range is chosen.
            holder.txtDate.setText(model_room_list_date.getDate_from()+ " - "+model_room_list_date.getDate_to());

            // A new SmallRoomAdapter is bound each time because a recycled holder may have shown
            // another range.
            holder.rv_room_small.setAdapter(new SmallRoomAdapter(c, model_room_list_date.getModel_room_smalls(),
                    model_room_list_date.getDate_from(),model_room_list_date.getDate_to(),model_room_list_date.getIs_available()));
            holder.rv_room_small.setLayoutManager(new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false));

        }


        @Override
        public int getItemCount() {
            return model_room_list_dates.size();
        }

        public class OtherDatesViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
            TextView txtDate;
            RecyclerView rv_room_small;
            ItemClickListener itemClickListener;

            public OtherDatesViewHolder(View itemView) {
                super(itemView);

                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                rv_room_small = (RecyclerView) itemView.findViewById(R.id.rv_room_small);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }


    }


    /**
     * Renders each room with its price, description, people count, image gallery and a quantity
     * spinner whose picks set the confirmed room for booking.
     */
    public class RoomRatesAdapter
            extends RecyclerView.Adapter<RoomRatesAdapter.RoomRatesViewHolder>{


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
            // Room names can contain HTML, which is rendered as styled text.
            holder.txtTitle.setText(Html.fromHtml(model_room.getRoom_name()));

            // Newlines become <br> first because Html.fromHtml collapses plain line breaks. On API
            // 24 and later the styled result is shown; older versions show its plain text.
            String content_desc = model_room.getDescription().replace("\n","<br>" );
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtDesc.setText(Html.fromHtml(content_desc,Html.FROM_HTML_MODE_LEGACY));
            }else{
                holder.txtDesc.setText(Html.fromHtml(content_desc).toString());
            }

            // The people count is converted to text by string concatenation, since setText with an
            // int would look it up as a resource id.
            holder.txtQtyPeople.setText(""+model_room.getPeople());

            // For a signed-in user, a final price different from the original is shown as the
            // member price with the original in brackets, and equal prices show a single price.
            // Users who are not signed in always see only price_final, labelled as the plain
            // price.
            if(status.equals("1")){
                //check for member or not
                System.out.println("PRICEEE "+model_room.getPrice_final()+" --- ORI "+model_room.getPrice_original());
                if(model_room.getPrice_final() == model_room.getPrice_original()){
                    //not member

                    holder.txtPriceTitle.setText(resources_language.getString(R.string.price));

                    holder.txtOriginalPrice.setText(String.format("%,.2f", model_room.getPrice_final())+" "+model_room.getCurrency());
                    holder.txtDiscPrice.setVisibility(View.GONE);
                }else{
                    //member

                    holder.txtPriceTitle.setText(resources_language.getString(R.string.memberprice));

                    holder.txtOriginalPrice.setText(String.format("%,.2f", model_room.getPrice_final())+" "+model_room.getCurrency());

                    holder.txtDiscPrice.setText("("+String.format("%,.2f", model_room.getPrice_original())+" "+model_room.getCurrency()+")");
                    holder.txtDiscPrice.setVisibility(View.VISIBLE);
                }

            }else{
                //not member coz not login

                holder.txtPriceTitle.setText(resources_language.getString(R.string.price));

                holder.txtOriginalPrice.setText(String.format("%,.2f", model_room.getPrice_final())+" "+model_room.getCurrency());
                holder.txtDiscPrice.setVisibility(View.GONE);
            }

            holder.txtTitle.setTextColor(Color.parseColor(title_color));
            holder.title_layout.setBackgroundColor(Color.parseColor(primary_color));



            //Set Image
            if(model_room.getFeature_img().equals("") || model_room.getFeature_img().equals("null") || model_room.getFeature_img().equals(null)){
                holder.img_travel.setImageResource(R.drawable.no_image_placeholder_travel);

            }else{

                Picasso.with(c).load(model_room.getFeature_img())
                        .fit().centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_travel);
            }


            // A single choice means the only option is "0" because count was 0, so the message
            // replaces the spinner.
            if(model_room.getRoom_count().size() == 1){
                //not available
                holder.txtMessageAvailable.setVisibility(View.VISIBLE);
                holder.roomqty_layout.setVisibility(View.GONE);

            }else {
                //the one had quantity
                holder.txtMessageAvailable.setVisibility(View.GONE);
                holder.roomqty_layout.setVisibility(View.VISIBLE);

                // Spinner position i equals quantity i because the choices start at "0".
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(c,
                        R.layout.spinner_item, model_room.getRoom_count());
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
                holder.spinner_room_qty.setAdapter(spinnerArrayAdapter);

                holder.spinner_room_qty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // A positive quantity is confirmed straight away when nothing is confirmed
                        // yet. If a room is already confirmed, the user is asked and the pick
                        // waits in room_*_chosen. Choosing 0 clears the confirmation only in the
                        // card of the confirmed room.
                        if(i > 0) {

                            if(room_id_confirm.equals("")){
                                //got value for confirm

                                room_id_confirm = model_room.getRoom_id();
                                room_name_confirm = model_room.getRoom_name();
                                room_price_confirm = model_room.getPrice_final();
                                room_qty_people_confirm = model_room.getPeople();
                                room_qty_confirm = i;
                                currency_room_confirm = model_room.getCurrency();

                                checkBookNowButtonView();
                            }else{

                                // The dialog is shown before the chosen fields are set. That works
                                // because its Confirm listener reads them only when clicked, after
                                // this method has finished.
                                confirm_CustomDialog();


                                room_id_chosen = model_room.getRoom_id();
                                room_name_chosen = model_room.getRoom_name();
                                room_price_chosen = model_room.getPrice_final();
                                room_qty_people_chosen = model_room.getPeople();
                                room_qty_chosen = i;
                                currency_room = model_room.getCurrency();

                                checkBookNowButtonView();
                            }




                        }else if(model_room.getRoom_id().equals(room_id_confirm)){

                            room_id_confirm = "";
                            room_name_confirm = "";
                            room_price_confirm = 0;
                            room_qty_people_confirm = 0;
                            // i is 0 on this branch, so the quantity becomes zero and the Book
                            // button is hidden.
                            room_qty_confirm = i;
                            currency_room_confirm = "";

                            checkBookNowButtonView();

                        }


                        System.out.println("Chosen ROOMM "+model_room.getRoom_name()+" "+room_id_confirm+" "+room_qty_confirm);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Only the id and quantity are cleared and the Book button is not
                        // refreshed, but the Book click check refuses a zero quantity.
                        room_id_confirm = "";
                        room_qty_confirm = 0;


                        System.out.println("Chosen ROOMM "+model_room.getRoom_name()+" "+room_id_confirm+" "+room_qty_confirm);
                    }
                });


            }

            //viewpager sliding
            if(model_room.getUrl_img().size() == 0){
                // With no gallery URLs the single image view is shown. Otherwise it is hidden and
                // the pager takes its place.
                holder.img_travel.setVisibility(View.VISIBLE);
            }else {
                holder.img_travel.setVisibility(View.GONE);
                viewpager_setup(holder.viewPager, holder.sliderDotspanel, model_room.getUrl_img(),c);
            }

        }

        /**
         * Rebuilds the dots for this bind: the old dots are cleared, a new image adapter is set,
         * and one dot is added per URL with the first marked active. Callers pass a non-empty
         * list, since dots[0] is accessed.
         */
        public void viewpager_setup(ViewPager viewPager, LinearLayout sliderDotspanel, ArrayList<String> url_img, Context c) {
            sliderDotspanel.removeAllViews();

            viewPager.setAdapter(new SlidingImage_Adapter(c, url_img));
            viewPager.getAdapter().notifyDataSetChanged();

            int dotscount = url_img.size();
            final ImageView[] dots = new ImageView[dotscount];
            final int finalDotscount = dotscount;
            float scale = getResources().getDisplayMetrics().density;

            int size_dotsviewpager_dp = 8;

            final GradientDrawable shape_active = new GradientDrawable();
            shape_active.setShape(GradientDrawable.RECTANGLE);
            shape_active.setSize(30, size_dotsviewpager_dp); //int width ,int height
            shape_active.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5});
            // Inserting "90" after "#" turns a six-digit colour into an eight-digit ARGB string
            // with alpha 0x90, so "#1a2b3c" becomes "#901a2b3c", a translucent form of the primary
            // colour.
            shape_active.setColor(Color.parseColor(primary_color.replace("#","#90")));

            final GradientDrawable shape_not_active = new GradientDrawable();
            shape_not_active.setShape(GradientDrawable.RECTANGLE);
            shape_not_active.setSize(30, size_dotsviewpager_dp); //int width ,int height
            shape_not_active.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5});
            // setSize gives each dot an intrinsic size of 30 by 8 px, which the WRAP_CONTENT image
            // views take on.
            shape_not_active.setColor(Color.parseColor("#90ffffff"));

            for (int i = 0; i < finalDotscount; i++) {
                dots[i] = new ImageView(c);

                dots[i].setImageDrawable(shape_not_active);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                params.setMargins(8, 0, 8, 5);
                sliderDotspanel.addView(dots[i], params);
            }

            // The first page shows on open, so its dot starts active.
            dots[0].setImageDrawable(shape_active);

            // On each page change every dot is reset and only the current page's dot is made
            // active; position indexes dots directly because there is one dot per page.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    for (int i = 0; i < finalDotscount; i++) {
                        dots[i].setImageDrawable(shape_not_active);
                    }

                    dots[position].setImageDrawable(shape_active);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }


        @Override
        public int getItemCount() {
            return model_rooms.size();
        }

        /**
         * Supplies one full-width image page per URL to a room's gallery.
         */
        public class SlidingImage_Adapter extends PagerAdapter {


            private ArrayList<String> img_url;
            private LayoutInflater inflater;
            private Context context;


            public SlidingImage_Adapter(Context context, ArrayList<String> img_url) {
                this.context = context;
                this.img_url = img_url;
                inflater = LayoutInflater.from(context);
            }


            /**
             * Removes the page view that instantiateItem added and returned as the key for that
             * page.
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                (container).removeView((View) object);
            }

            @Override
            public int getCount() {
                return img_url.size();
            }

            @Override
            public Object instantiateItem(ViewGroup view, final int position) {
                // attachToRoot is false because the view is added to the container explicitly
                // further down.
                View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, view, false);

                ImageView imageView = (ImageView) imageLayout
                        .findViewById(R.id.img_room);



                // Loads through the adapter's outer Context c, with fit() and centerCrop scaling
                // into the final view size, an animation while loading and a placeholder on
                // failure.
                Picasso.with(c).load(img_url.get(position))
                        .fit().centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(imageView);


                // Width comes from the saved screen width (700 by default) and height is 0.73358
                // of it, so 700 gives 513 px after truncation.
                SharedPreferences sharedPreferences = c.getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                int width = sharedPreferences.getInt("Width", 700);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();

                // Changes the height and width to the specified *pixels*
                params.width = width;
                params.height= (int) (0.73358*width);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(params);



                // The page is added at index 0 and returned as its own key, which isViewFromObject
                // matches below.
                view.addView(imageLayout, 0);

                return imageLayout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are their own keys, so equality with the returned object identifies the
                // page.
                return view.equals(object);
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            /**
             * No state is saved, and the pager rebuilds its pages from img_url.
             */
            @Override
            public Parcelable saveState() {
                return null;
            }

        }

        /**
         * Holds the views of one room card, including the gallery pager and its dot strip, looked
         * up once per holder.
         */
        public class RoomRatesViewHolder extends RecyclerView.ViewHolder  {
            TextView txtTitle, txtOriginalPrice, txtDiscPrice, txtQtyPeople,txtDesc,txtPriceTitle,txtMessageAvailable;
            RelativeLayout title_layout,roomqty_layout;
            ImageView img_travel;
            Spinner spinner_room_qty;

            //view paager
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
                roomqty_layout = (RelativeLayout) itemView.findViewById(R.id.roomqty_layout);

                //viewpager
                viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
                sliderDotspanel = (LinearLayout) itemView.findViewById(R.id.SliderDots);


            }

        }


    }


    //AsyncTask for room_extra fetching
    public class getRoomExtras extends AsyncTask<String, String, String> {

        /**
         * response_extras keeps the whole raw response to pass on as room_extra_json, and
         * count_extras decides which screen opens next.
         */
        boolean no_connection = false;
        ProgressDialog pd;
        String response_extras;
        int count_extras;

        /**
         * A blocking progress dialog stays up until onPostExecute, so Book cannot be pressed twice
         * while the request runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(Hotel_Booking_Multiple_Date_Activity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {


            //retrieve agent from shared preferences xml
            SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = pref.getString("agent", "null");
            String server_link;

            // Uses the same signed-in test as BookingKeyCreate. The agent is appended only then,
            // after room_id and room_qty from the confirmed selection.
            if(agent.equals("") || agent.equals("null") || agent.length() < 5)
            {
                //logged out
                server_link = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=extralist&company_id="+company_id
                        +"&hotel_id="+hotel_id+"&date_from="+date_from_show+"&date_to="+date_to_show+"&booking_key="+booking_key
                +"&room_id="+room_id_confirm+"&room_qty="+room_qty_confirm;

            }else{
                //logged in
                server_link = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=extralist&company_id="+company_id
                        +"&hotel_id="+hotel_id+"&date_from="+date_from_show+"&date_to="+date_to_show+"&booking_key="+booking_key
                        +"&room_id="+room_id_confirm+"&room_qty="+room_qty_confirm+"&agent="+agent;


            }

            System.out.print(server_link);

            URL url;
            HttpURLConnection connection = null;

            try {
                //Create connection
                url = new URL(server_link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + server_link);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response_extra = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response_extra.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response_extra.toString());

                // The raw body is saved before parsing, so the next screen receives it even when
                // parsing fails.
                response_extras = response_extra.toString();

                try {
                    JSONObject jsonObj = new JSONObject(response_extra.toString());
                    JSONObject jsonObjresult = jsonObj.getJSONObject("result");

                    JSONArray extra_list = jsonObjresult.getJSONArray("extra_list");
                    // A JSON error leaves count_extras at 0, which sends the user to the details
                    // screen.
                    count_extras = extra_list.length();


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
        protected void onPostExecute(String file) {
            super.onPostExecute(file);

            // With no extras the details screen opens with room_extra set to 0; with any extras
            // the extras screen opens. Both receive the same stay, room, booking key, promo,
            // company and payment values.
            if(no_connection){
                connection_alert();
            }else{
                //move to extra page or details page

                if(count_extras == 0){
                    //no extra

                    Intent i = new Intent(Hotel_Booking_Multiple_Date_Activity.this, Hotel_Booking_Details_Activity.class);

                    Bundle bundle1 = new Bundle();

                    bundle1.putString("date_from",date_from_show);
                    bundle1.putString("date_to",date_to_show);
                    bundle1.putString("hotel_id",hotel_id);
                    bundle1.putString("hotel_name",hotel_name);
                    bundle1.putString("hotel_name",hotel_name);
                    bundle1.putString("booking_key",booking_key);

                    bundle1.putString("room_id",room_id_confirm);
                    bundle1.putInt("room_qty",room_qty_confirm);
                    bundle1.putDouble("room_price",room_price_confirm);
                    bundle1.putString("room_name",room_name_confirm);
                    bundle1.putInt("room_qty_people",room_qty_people_confirm);
                    bundle1.putString("currency",currency_room_confirm);
                    bundle1.putDouble("room_extra",0);

                    bundle1.putString("room_extra_json",response_extras);
                    bundle1.putString("promo_code",promo_code);//if blank no promo code
                    bundle1.putString("company_id",company_id);

                    bundle1.putString("payment_method",payment_method);

                    i.putExtras(bundle1);
                    startActivity(i);
                    // finish() removes this screen, so Back from the next screen does not return
                    // here.
                    finish();

                }else{
                    //has extra

                    Intent i = new Intent(Hotel_Booking_Multiple_Date_Activity.this, Hotel_Booking_Extra_Activity.class);

                    Bundle bundle1 = new Bundle();

                    bundle1.putString("date_from",date_from_show);
                    bundle1.putString("date_to",date_to_show);
                    bundle1.putString("hotel_id",hotel_id);
                    bundle1.putString("hotel_name",hotel_name);
                    bundle1.putString("hotel_name",hotel_name);
                    bundle1.putString("booking_key",booking_key);

                    bundle1.putString("room_id",room_id_confirm);
                    bundle1.putInt("room_qty",room_qty_confirm);
                    bundle1.putDouble("room_price",room_price_confirm);
                    bundle1.putString("room_name",room_name_confirm);
                    bundle1.putInt("room_qty_people",room_qty_people_confirm);
                    bundle1.putString("currency",currency_room_confirm);

                    bundle1.putString("room_extra_json",response_extras);
                    bundle1.putString("promo_code",promo_code);//if blank no promo code
                    bundle1.putString("company_id",company_id);

                    bundle1.putString("payment_method",payment_method);

                    i.putExtras(bundle1);
                    startActivity(i);
                    finish();

                }

            }

            // Dismissed after the next activity starts as well as after the connection alert.
            pd.dismiss();
        }
    }

}
