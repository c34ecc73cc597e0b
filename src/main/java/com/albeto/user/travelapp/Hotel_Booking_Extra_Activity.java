/*
 * Runs the extras step of a hotel booking: it reads the chosen room and dates from the launching
 * intent, lists the room's optional extras from a JSON string, and shows the room price plus the
 * chosen extras as a running total. onCreate computes the number of nights, then getExtrasForRoom
 * turns the JSON into Model_Extra rows for ExtraListAdapter, and countAllTotal sums them. Each
 * checkbox or spinner change in a row writes that row's price into total_price_extras at the row's
 * position, recomputes the totals and posts an addRoomExtra request. The promo buttons run
 * getRoomExtras, which fetches new JSON into room_extra_json and rebuilds the list, and then
 * starts CheckPromoCode or GetPromoCode to redraw the promo panel. The Book button passes the
 * booking values on to the details screen and closes this one.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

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

public class Hotel_Booking_Extra_Activity extends AppCompatActivity {
    TextView txtDateCheckIn,txtDatecheckout,txtRoom,txtroomname_title,txtRoomName_qty,
            txtroomprice, txtextraprice, txttotalprice, txtdeposit, txtBookNow,txtPromoCodeTitle,txtPromoCodeDesc,txtTNC_promo,
            txtPromoCode,txtextraname_img,txttitle_img;
    Button btnApplyPromo;
    RecyclerView rv_drawer,rv_additional_drawer,rv_extra;
    /**
     * Booking values copied from the intent in onCreate and forwarded unchanged by the Book
     * button, except room_extra_json, which getRoomExtras replaces with each fresh server response
     * before getExtrasForRoom parses it again.
     */
    String status,date_from_show,date_to_show,hotel_id,room_id,room_name,booking_key,currency,room_extra_json,company_id,payment_method;
    /**
     * Starts empty but is overwritten in onCreate by the intent value; later it is set from the
     * typed code or from the code GetPromoCode offers, and getRoomExtras reads it to choose its
     * request.
     */
    String promo_code = "";
    Login_Page_Activity_Travel login_page_activity_travel;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    ArrayList<Model_Extra> model_extras = new ArrayList<>();
    /**
     * One price per extras row, indexed like model_extras. getExtrasForRoom appends one 0.00 per
     * row and does not clear the list; the adapter then overwrites the entry at the row's
     * position, and countAllTotal adds up every entry.
     */
    ArrayList<Double> total_price_extras = new ArrayList<>();
    String hotel_name,dashboard_color,language,secondary_color,tertiary_color,icon_color,toolbar_color,logo_color,nav_top_color,button_color,title_color,primary_color;
    /**
     * total_days is the night count worked out in onCreate; it sets how many day labels each
     * extra's spinner gets, 0 through total_days.
     */
    int room_qty,room_qty_people,total_days;
    double room_price;
    DrawerLayout drawer;
    BottomSheetBehavior behavior_image;
    View bottomSheet_image;
    ViewPager viewPager;
    FragmentStatePagerAdapter adapter;
    LinearLayout thumbnailsContainer, extra_big_layout;
    int position_image,transparent_color;
    /**
     * Created only inside checkingAgentStatus, and only when the login status is "1"; onPause uses
     * it under the same status check.
     */
    Handler handlerCheckAgent;
    /**
     * Both are recomputed by countAllTotal: the sum of the chosen extras, and that sum plus room
     * price times room count.
     */
    double whole_total_extra = 0.00,room_total_with_extra = 0.00;
    RelativeLayout btnBook,promo_code_layout,promo_auto_layout,promo_enter_layout,separator_promo;
    LinearLayout whole_applypromo_button;
    ImageView btn_exit_voucher;
    BitmapFactory.Options options;
    String promo_name;
    Button btnApplyNewPromo,btnApplyTextPromo;
    /**
     * promo_code_applied follows the server's promo_code_used flag, and the voucher close button
     * also sets it; promo_code_removed decides whether getRoomExtras asks the server to drop the
     * code or to apply it.
     */
    boolean promo_code_applied = false,promo_code_removed = false;
    EditText etPromo_Code;
    TextView txtBooking_title,txtCheckIn_title,txtcheckout_title, txtroomprice_title,
            txtextraprice_title, txttotalprice_title, txtdeposit_title;
    /**
     * Context and resources for the language stored in LanguageChoices; the static labels in
     * onCreate read their strings from resources_language.
     */
    Context context_language;
    Resources resources_language;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry these extras; the keys match the ones the Book button writes for
        // the next screen, plus room_extra_json, which holds the server's extras response.
        Bundle extras = getIntent().getExtras();
        date_from_show = extras.getString("date_from");
        date_to_show = extras.getString("date_to");
        hotel_id = extras.getString("hotel_id");
        hotel_name = extras.getString("hotel_name");
        booking_key = extras.getString("booking_key");
        room_id = extras.getString("room_id");
        room_qty = extras.getInt("room_qty");
        room_price = extras.getDouble("room_price");
        room_name = extras.getString("room_name");
        room_qty_people = extras.getInt("room_qty_people");
        currency  = extras.getString("currency");
        room_extra_json  = extras.getString("room_extra_json");
        promo_code = extras.getString("promo_code");
        company_id = extras.getString("company_id");
        payment_method = extras.getString("payment_method");
        SharedPreferences prefsLanguage = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefsLanguage.getString("language", "en");
        // The result of this comparison is discarded; the locale is switched by setLocale on the
        // next line whatever the current language is.
        LocaleHelper.getLanguage(Hotel_Booking_Extra_Activity.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(Hotel_Booking_Extra_Activity.this, language);
        resources_language = context_language.getResources();
        // Theme colors default to the text "null". They are later passed to Color.parseColor,
        // which accepts only valid color strings such as "#rrggbb", so the stored values must be
        // real colors.
        SharedPreferences themePreferences = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = themePreferences.getString("primary", "null");
        secondary_color = themePreferences.getString("secondary", "null");
        tertiary_color = themePreferences.getString("tertiary", "null");
        button_color = themePreferences.getString("button", "null");
        title_color = themePreferences.getString("title", "null");
        dashboard_color = themePreferences.getString("dashboard", "null");
        nav_top_color = themePreferences.getString("nav_top", "null");
        logo_color = themePreferences.getString("logo", "null");
        icon_color = themePreferences.getString("icon", "null");
        toolbar_color = themePreferences.getString("toolbar", "null");
        transparent_color = themePreferences.getInt("transparent", 0);
        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.hotel_booking_extra);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is synced but its indicator is turned off, so the hamburger icon is not
        // shown; the right-hand drawer opens from the menuRight item in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        // The status bar color needs API 21. A white top bar would hide white status icons, so
        // black is used in that case; any other top color is copied to the status bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        // The login activity is created here only to call its getPreferences helper; status "1"
        // later enables the promo offer fetch and the agent polling.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        status = login_page_activity_travel.getPreferences(Hotel_Booking_Extra_Activity.this, "status");
        Log.d("status", status);
        txtDateCheckIn = (TextView) findViewById(R.id.txtDateCheckIn);
        txtDatecheckout = (TextView) findViewById(R.id.txtDatecheckout);
        txtRoom = (TextView) findViewById(R.id.txtRoom);
        txtroomname_title = (TextView) findViewById(R.id.txtroomname_title);
        txtRoomName_qty = (TextView) findViewById(R.id.txtRoomName_qty);
        rv_extra = (RecyclerView) findViewById(R.id.rv_extra);
        txtroomprice = (TextView) findViewById(R.id.txtroomprice);
        txtextraprice = (TextView) findViewById(R.id.txtextraprice);
        txttotalprice = (TextView) findViewById(R.id.txttotalprice);
        txtdeposit = (TextView) findViewById(R.id.txtdeposit);
        extra_big_layout = (LinearLayout) findViewById(R.id.extra_big_layout);
        btnBook = (RelativeLayout) findViewById(R.id.btnBook);
        txtBookNow = (TextView) findViewById(R.id.txtBookNow);
        txtPromoCodeTitle = (TextView) findViewById(R.id.txtPromoCodeTitle);
        txtPromoCodeDesc = (TextView) findViewById(R.id.txtPromoCodeDesc);
        txtTNC_promo = (TextView) findViewById(R.id.txtTNC);
        txtPromoCode = (TextView) findViewById(R.id.txtPromoCode);
        btnApplyPromo = (Button) findViewById(R.id.btnApplyPromo);
        promo_code_layout = (RelativeLayout) findViewById(R.id.promo_code_layout);
        btn_exit_voucher = (ImageView) findViewById(R.id.btn_exit_voucher);
        separator_promo = (RelativeLayout) findViewById(R.id.separator_promo);
        btnApplyNewPromo = (Button) findViewById(R.id.btnApplyNewPromo);
        whole_applypromo_button = (LinearLayout) findViewById(R.id.whole_applypromo_button);
        promo_auto_layout = (RelativeLayout) findViewById(R.id.promo_auto_layout);
        promo_enter_layout = (RelativeLayout) findViewById(R.id.promo_enter_layout);
        btnApplyTextPromo = (Button) findViewById(R.id.btnApplyTextPromo);
        etPromo_Code = (EditText) findViewById(R.id.etPromo_Code);
        txtBooking_title = (TextView) findViewById(R.id.txtBooking_title);
        txtCheckIn_title = (TextView) findViewById(R.id.txtCheckIn_title);
        txtcheckout_title = (TextView) findViewById(R.id.txtcheckout_title);
        txtroomprice_title = (TextView) findViewById(R.id.txtroomprice_title);
        txtroomprice_title = (TextView) findViewById(R.id.txtroomprice_title);
        txtextraprice_title = (TextView) findViewById(R.id.txtextraprice_title);
        txttotalprice_title = (TextView) findViewById(R.id.txttotalprice_title);
        txtdeposit_title = (TextView) findViewById(R.id.txtdeposit_title);
        // With a peek height of 0 the image sheet is fully hidden until setViewPagerBottomSheet
        // expands it.
        bottomSheet_image = findViewById(R.id.bottom_sheet_image);
        behavior_image = BottomSheetBehavior.from(bottomSheet_image);
        behavior_image.setPeekHeight(0);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailsContainer = (LinearLayout) findViewById(R.id.container);
        txttitle_img = (TextView) findViewById(R.id.txttitle);
        txtextraname_img = (TextView) findViewById(R.id.txtextraname_img);
        // Both promo panels start hidden; getExtrasForRoom and the promo tasks decide which one to
        // show.
        promo_enter_layout.setVisibility(View.GONE);
        promo_code_layout.setVisibility(View.GONE);
        btnApplyTextPromo.setText(resources_language.getString(R.string.booking_applypromo));
        btnApplyPromo.setText(resources_language.getString(R.string.booking_applypromo));
        btnApplyNewPromo.setText(resources_language.getString(R.string.booking_otherpromo));
        txtBooking_title.setText(resources_language.getString(R.string.booking_hotel_title));
        txtCheckIn_title.setText(resources_language.getString(R.string.booking_hotel_checkin));
        txtcheckout_title.setText(resources_language.getString(R.string.booking_hotel_checkout));
        txtroomprice_title.setText(resources_language.getString(R.string.booking_hotel_roomprice));
        txtextraprice_title.setText(resources_language.getString(R.string.booking_hotel_extrasprice));
        txttotalprice_title.setText(resources_language.getString(R.string.booking_hotel_totalprice));
        txtdeposit_title.setText(resources_language.getString(R.string.booking_hotel_deposit));

        txtDateCheckIn.setText(date_from_show);
        txtDatecheckout.setText(date_to_show);
        txtroomname_title.setText(room_name);
        txtRoomName_qty.setText("x" + room_qty);
        // "%.2f" uses the device locale, so 150.5 is shown as "150.50" followed by the currency,
        // and the decimal mark follows the locale.
        txtroomprice.setText(String.format("%.2f",room_price) + " " + currency);
        // Dates must arrive as day-month-year, for example "01-03-2024". If either one fails to
        // parse, total_days stays 0, the day spinners get only the "0 Days" label, and txtRoom
        // keeps its layout text.
        SimpleDateFormat dates = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String inputString1 = date_from_show;
        String inputString2 = date_to_show;
        try {
            Date date1 = dates.parse(inputString1);
            Date date2 = dates.parse(inputString2);
            Calendar checkInCalendar = Calendar.getInstance();
            checkInCalendar.setTime(date1);
            Calendar checknextCalendar = Calendar.getInstance();
            checknextCalendar.setTime(date2);
            long diff = checkInCalendar.getTimeInMillis();
            long diff2 = checknextCalendar.getTimeInMillis();
            // Whole days between the two midnights, computed in epoch milliseconds. Example:
            // "01-03-2024" to "04-03-2024" gives 3 days. A night that crosses a daylight-saving
            // change is 23 or 25 hours, so the quotient is rounded to the nearest whole day.
            long days = Math.round((diff2-diff) / (double) (24 * 60 * 60 * 1000));
            // total_days feeds the day spinners built in getExtrasForRoom, so a 3-night stay gives
            // the labels "0 Days" through "3 Days".
            total_days = (int) days;
            txtRoom.setText(room_qty + " room" + ", " + days + " night");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The order matters: getExtrasForRoom appends the zero entries to total_price_extras
        // before countAllTotal sums them, and setColor needs the views found above.
        getExtrasForRoom();
        countAllTotal();
        setColor();
        // Forwards the booking with room_extra set to the current extras total from countAllTotal
        // and promo_code set to whatever code is current. finish() takes this screen off the back
        // stack, so going back from the details screen skips it.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent next_view = new Intent(Hotel_Booking_Extra_Activity.this,Hotel_Booking_Details_Activity.class);
                Bundle extras = new Bundle();
                extras.putString("date_from", date_from_show);
                extras.putString("date_to",date_to_show);
                extras.putString("hotel_id",hotel_id);
                extras.putString("hotel_name",hotel_name);
                extras.putString("hotel_name",hotel_name);
                extras.putString("booking_key", booking_key);
                extras.putString("room_id", room_id);
                extras.putInt("room_qty", room_qty);
                extras.putDouble("room_price", room_price);
                extras.putString("room_name", room_name);
                extras.putInt("room_qty_people", room_qty_people);
                extras.putString("currency", currency);
                extras.putDouble("room_extra", whole_total_extra);
                extras.putString("room_extra_json", room_extra_json);
                extras.putString("promo_code", promo_code);
                extras.putString("company_id", company_id);
                extras.putString("payment_method", payment_method);
                next_view.putExtras(extras);
                startActivity(next_view);
                finish();
            }
        });
        // Closing the voucher hides the panel and marks the promo as applied, so the next tap on
        // btnApplyPromo sends a removal request.
        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promo_code_applied = true;
                promo_code_layout.setVisibility(View.GONE);
            }
        });
        // promo_code_removed copies promo_code_applied: while a code is in use the button reads
        // "Remove Promo Code" and getRoomExtras sends remove_code=1; otherwise it sends the
        // current promo_code.
        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!promo_code_applied){
                    promo_code_removed = false;
                }else {
                    promo_code_removed = true;
                }
                new getRoomExtras().execute();
            }
        });

        // Swaps the offered-promo panel for the text entry panel; getRoomExtras switches them back
        // after a successful fetch.
        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);
            }
        });

        // An empty field is ignored. The code is copied into promo_code before the task starts, so
        // clearing the field right after does not change the request.
        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String new_promo_code = etPromo_Code.getText().toString();
                if(!new_promo_code.equals("")){
                    promo_code_removed = false;
                    promo_code = new_promo_code;
                    new getRoomExtras().execute();
                    etPromo_Code.getText().clear();
                }

            }
        });
    }

    /**
     * Corner radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. The
     * apply button rounds only its left corners and the other-promo button only its right ones, so
     * the two sit side by side as one rounded bar; the book button stays square.
     */
    public void setColor(){
        GradientDrawable gradientDrawable_btn_book = new GradientDrawable();
        gradientDrawable_btn_book.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_btn_book.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        gradientDrawable_btn_book.setColor(Color.parseColor(secondary_color)); //custom color
        btnBook.setBackgroundDrawable(gradientDrawable_btn_book);
        txtBookNow.setTextColor(Color.parseColor(button_color));
        GradientDrawable gradientDrawable_btn_applypromo_whole = new GradientDrawable();
        gradientDrawable_btn_applypromo_whole.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_btn_applypromo_whole.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gradientDrawable_btn_applypromo_whole.setColor(Color.parseColor(secondary_color)); //custom color
        whole_applypromo_button.setBackgroundDrawable(gradientDrawable_btn_applypromo_whole);
        GradientDrawable gradientDrawable_btn_applypromo = new GradientDrawable();
        gradientDrawable_btn_applypromo.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_btn_applypromo.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10 });
        gradientDrawable_btn_applypromo.setColor(Color.parseColor(secondary_color)); //custom color
        btnApplyPromo.setBackgroundDrawable(gradientDrawable_btn_applypromo);
        GradientDrawable gradientDrawable_btn_applynewpromo = new GradientDrawable();
        gradientDrawable_btn_applynewpromo.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_btn_applynewpromo.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0 });
        gradientDrawable_btn_applynewpromo.setColor(Color.parseColor(secondary_color)); //custom color
        btnApplyNewPromo.setBackgroundDrawable(gradientDrawable_btn_applynewpromo);
        GradientDrawable gradientDrawable_btn_applytextpromo = new GradientDrawable();
        gradientDrawable_btn_applytextpromo.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_btn_applytextpromo.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gradientDrawable_btn_applytextpromo.setColor(Color.parseColor(secondary_color)); //custom color
        btnApplyTextPromo.setBackgroundDrawable(gradientDrawable_btn_applytextpromo);
        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));
    }


    /**
     * Example: room_price 100, room_qty 2 and row prices [6.0, 0.0, 3.0] give extras 9.00 and
     * total 209.00. The deposit line shows the same figure as the total.
     */
    public void countAllTotal(){
        double extra_chosen = 0.00;
        for (int j = 0; j < total_price_extras.size(); j++) {
            extra_chosen = extra_chosen + total_price_extras.get(j);
            System.out.println("extra_chosen " + String.valueOf(total_price_extras.get(j)));
        }
        System.out.println(" whole_extra " + extra_chosen);
        whole_total_extra = extra_chosen;
        room_total_with_extra = ((room_price * room_qty)+whole_total_extra);
        txtextraprice.setText(String.format("%.2f",whole_total_extra) + " " + currency);
        txttotalprice.setText(String.format("%.2f",room_total_with_extra) + " " + currency);
        txtdeposit.setText(String.format("%.2f",room_total_with_extra) + " " + currency);
    }

    /**
     * Builds a fixed list of four extras with set ids, prices and types: day, person, booking and
     * dayperson. It gives them the same people and day label lists that getExtrasForRoom uses,
     * binds a fresh adapter, and appends one 0.00 price per row. It sets no feature images, while
     * onBindViewHolder reads getFeature_img().
     */
    public void temporaryExtra(){
        model_extras.clear();
        ArrayList<String> peoples = new ArrayList<>();
        for(int x = 0;x <= room_qty_people;x ++){
            peoples.add(x + " People");
        }
        ArrayList<String> days = new ArrayList<>();
        for(int y = 0;y <= total_days;y ++){
            days.add(y + " Days");
        }
        Model_Extra model_extra = new Model_Extra();
        model_extra.setExtra_id("1");
        model_extra.setPer("day");
        model_extra.setPrice(2);
        model_extra.setName("Extra A - DAY");
        model_extra.setDays_count(days.size());
        model_extra.setArray_days(days);
        model_extra.setPeople_count(0);
        model_extras.add(model_extra);
        Model_Extra model_extra2 = new Model_Extra();
        model_extra2.setExtra_id("2");
        model_extra2.setPer("person");
        model_extra2.setPrice(1);
        model_extra2.setName("Extra B - PERSON");
        model_extra2.setDays_count(0);
        model_extra2.setPeople_count(peoples.size());
        model_extra2.setArray_people(peoples);
        model_extras.add(model_extra2);
        Model_Extra model_extra4 = new Model_Extra();
        model_extra4.setExtra_id("4");
        model_extra4.setPer("booking");
        model_extra4.setPrice(0);
        model_extra4.setName("Extra C - BOOKING");
        model_extra4.setDays_count(0);
        model_extra4.setPeople_count(0);
        model_extras.add(model_extra4);
        Model_Extra model_extra3 = new Model_Extra();
        model_extra3.setExtra_id("5");
        model_extra3.setPer("dayperson");
        model_extra3.setPrice(2);
        model_extra3.setName("Extra D - DAYPERSON");
        model_extra3.setDays_count(days.size());
        model_extra3.setPeople_count(peoples.size());
        model_extra3.setArray_people(peoples);
        model_extra3.setArray_days(days);
        model_extras.add(model_extra3);
        ExtraListAdapter extraListAdapter = new ExtraListAdapter(Hotel_Booking_Extra_Activity.this,model_extras);
        rv_extra.setAdapter(extraListAdapter);
        rv_extra.setLayoutManager(new LinearLayoutManager(Hotel_Booking_Extra_Activity.this));
        for(int l = 0; l < model_extras.size();l++){
            total_price_extras.add(0.00);
        }
    }

    /**
     * Parses room_extra_json as result.extra_list plus result.promo_code_used. A JSONException
     * stops parsing at the failing key. If that happens before model_extras is cleared, the
     * previous rows stay; if it happens inside the loop, only the rows built so far remain.
     */
    public void getExtrasForRoom(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(room_extra_json);
            jsonObject = jsonObject.getJSONObject("result");
            JSONArray extra_list = jsonObject.getJSONArray("extra_list");
            String promo_applied = jsonObject.getString("promo_code_used");
            if(promo_applied.equals("1")){
                promo_code_applied = true;
            }else {
                promo_code_applied = false;
            }
            model_extras.clear();
            for(int s = 0;s < extra_list.length();s++){
                JSONObject all_extra = extra_list.getJSONObject(s);
                Model_Extra model_extra = new Model_Extra();
                String extra_id = all_extra.getString("extra_id");
                String per = all_extra.getString("per");
                String extra_name = all_extra.getString("name");
                // Thousands separators are stripped before parsing, so "1,250.00" becomes 1250.0.
                double price = Double.parseDouble(all_extra.getString("price").replace(",",""));
                // Label lists start at zero, so a spinner index equals the count it shows. With
                // room_qty_people 2 the labels are "0 People", "1 People" and "2 People", so
                // people_count is 3; the same holds for days against total_days.
                ArrayList<String> peoples = new ArrayList<>();
                for(int x = 0;x <= room_qty_people;x ++){
                    peoples.add(x + " People");
                }
                ArrayList<String> days = new ArrayList<>();
                System.out.println("DAYSSSS " + total_days);
                for(int y = 0;y <= total_days;y ++){
                    days.add(y + " Days");
                }
                ArrayList<String> feature_img = new ArrayList<>();
                if(all_extra.has("feature_img")){
                    JSONArray feature_arr = all_extra.getJSONArray("feature_img");
                    for(int b = 0;b < feature_arr.length();b++){
                        feature_img.add(feature_arr.get(b).toString());
                    }
                }
                // The per value picks which counts are non-zero; a count of 0 makes the adapter
                // hide that spinner. Values other than the four handled here add no row.
                if(per.equals("day")){
                    model_extra.setExtra_id(extra_id);
                    model_extra.setName(extra_name);
                    model_extra.setPer(per);
                    model_extra.setPrice(price);
                    model_extra.setDays_count(days.size());
                    model_extra.setPeople_count(0);
                    model_extra.setArray_days(days);
                    model_extra.setFeature_img(feature_img);
                    model_extras.add(model_extra);
                }else if(per.equals("person")){
                    model_extra.setExtra_id(extra_id);
                    model_extra.setName(extra_name);
                    model_extra.setPer(per);
                    model_extra.setPrice(price);
                    model_extra.setDays_count(0);
                    model_extra.setPeople_count(peoples.size());
                    model_extra.setArray_people(peoples);
                    model_extra.setFeature_img(feature_img);
                    model_extras.add(model_extra);
                }else if(per.equals("booking")){
                    model_extra.setExtra_id(extra_id);
                    model_extra.setName(extra_name);
                    model_extra.setPer(per);
                    model_extra.setPrice(price);
                    model_extra.setDays_count(0);
                    model_extra.setPeople_count(0);
                    model_extra.setFeature_img(feature_img);
                    model_extras.add(model_extra);
                }else if(per.equals("dayperson") || per.equals("day_person") ){
                    model_extra.setExtra_id(extra_id);
                    model_extra.setName(extra_name);
                    model_extra.setPer(per);
                    model_extra.setPrice(price);
                    model_extra.setArray_days(days);
                    model_extra.setDays_count(days.size());
                    model_extra.setPeople_count(peoples.size());
                    model_extra.setArray_people(peoples);
                    model_extra.setFeature_img(feature_img);
                    model_extras.add(model_extra);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No rows hides the whole extras block. Otherwise a new adapter replaces the old one and
        // one zero price is appended per row for the adapter to overwrite.
        if(model_extras.size() == 0){
            extra_big_layout.setVisibility(View.GONE);
        }else{
            ExtraListAdapter extraListAdapter = new ExtraListAdapter(Hotel_Booking_Extra_Activity.this, model_extras);
            rv_extra.setAdapter(extraListAdapter);
            rv_extra.setLayoutManager(new LinearLayoutManager(Hotel_Booking_Extra_Activity.this));
            for (int l = 0; l < model_extras.size(); l++) {
                total_price_extras.add(0.00);
            }
        }
        // While a code is in use, the panel shows the remove prompt. The other-promo button and
        // separator are hidden, so the apply button gets all four corners rounded instead of only
        // the left ones. CheckPromoCode then looks up the code's title and redraws the prompt with
        // it.
        if(promo_code_applied){
            promo_code_layout.setVisibility(View.VISIBLE);
            txtPromoCodeDesc.setText("You are now using promo code \n" +  promo_name + "\n Do you want to remove it?");
            btnApplyPromo.setText("Remove Promo Code");
            txtPromoCodeTitle.setVisibility(View.GONE);
            txtPromoCode.setVisibility(View.GONE);
            txtPromoCodeTitle.setVisibility(View.GONE);
            txtTNC_promo.setVisibility(View.GONE);
            btnApplyNewPromo.setVisibility(View.GONE);
            separator_promo.setVisibility(View.GONE);
            GradientDrawable gradientDrawable_btn_applypromo = new GradientDrawable();
            gradientDrawable_btn_applypromo.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable_btn_applypromo.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
            gradientDrawable_btn_applypromo.setColor(Color.parseColor(secondary_color)); //custom color
            btnApplyPromo.setBackgroundDrawable(gradientDrawable_btn_applypromo);
            new CheckPromoCode().execute();
        }else {
            promo_code_layout.setVisibility(View.GONE);
            // Only logged-in users with status "1" are offered a promo when none is applied.
            if(status.equals("1")){
                new GetPromoCode().execute();
            }
        }

    }

    /**
     * Fetches the promo list for this company, agent and date range, and looks in result_2 for the
     * entry whose code equals promo_code. The match's title is written into the activity's
     * promo_name from the background thread; onPostExecute reads it on the UI thread after
     * doInBackground finishes.
     */
    public class CheckPromoCode extends AsyncTask<String, String, String> {
        String title;
        String description;
        String error_message;
        boolean apply_promo = false;
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            // The agent id comes from LoginPreferences and defaults to the text "null", which is
            // sent as-is in the query.
            String agent = getSharedPreferences("LoginPreferences",MODE_PRIVATE).getString("agent","null");
            String link = "https://booking-api.example/hotelbookingdev/hotel/?form=miscapps&action=promocode&company_id=" + company_id + "&agent=" + agent
                    + "&date_from=" + date_from_show + "&date_to=" + date_to_show;
            System.out.print(link);
            try {
                URL url = new URL(link);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // HttpURLConnection throws IOException from getInputStream on error status codes,
                // so a server error also ends in no_connection and the connection alert, not only
                // a lost network.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    // A response carrying error_message skips the list; a JSON error leaves
                    // apply_promo false, so the panel is left as it was.
                    if(jsonObject.has("error_message")){
                        error_message = jsonObject.getString("error_message");
                    }else {
                        error_message = "none";
                        JSONArray jsonArray2 = jsonObject.getJSONArray("result_2");
                        for(int i = 0;i < jsonArray2.length();i++){
                            JSONObject value_promo = jsonArray2.getJSONObject(i);
                            String promo_name_new = value_promo.getString("title");
                            String description = value_promo.getString("description");
                            String date_from = value_promo.getString("date_from");
                            String date_to = value_promo.getString("date_to");
                            String code = value_promo.getString("code");
                            String coupon_remain = value_promo.getString("coupon_remain");
                            String person_remain = value_promo.getString("person_remain");
                            System.out.println("PROMOOOO " + promo_code + " " + code);
                            // If several entries share the code, the last one's title is used.
                            if(code.equals(promo_code)){
                                apply_promo = true;
                                promo_name = promo_name_new;
                            }
                        }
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
        protected void onPostExecute(String server_response) {
            super.onPostExecute(server_response);
            if(no_connection){
                connection_alert();
            }else {
                if(apply_promo){
                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeDesc.setText("You are now using promo code \n" +  promo_name + "\n Do you want to remove it?");
                    btnApplyPromo.setText("Remove Promo Code");
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtPromoCode.setVisibility(View.GONE);
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtTNC_promo.setVisibility(View.GONE);
                    btnApplyNewPromo.setVisibility(View.GONE);
                    separator_promo.setVisibility(View.GONE);
                    GradientDrawable gradientDrawable_btn_applypromo = new GradientDrawable();
                    gradientDrawable_btn_applypromo.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable_btn_applypromo.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
                    gradientDrawable_btn_applypromo.setColor(Color.parseColor(secondary_color)); //custom color
                    btnApplyPromo.setBackgroundDrawable(gradientDrawable_btn_applypromo);
                }
            }
        }
    }

    /**
     * Asks the same promo endpoint for a promo to offer and reads result.title, description and
     * code. The code overwrites the activity's promo_code, so a later tap on the apply button
     * sends the offered code.
     */
    public class GetPromoCode extends AsyncTask<String, String, String> {
        String title = "";
        String description;
        String error_message;
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            String agent = getSharedPreferences("LoginPreferences",MODE_PRIVATE).getString("agent","null");
            String link = "https://booking-api.example/hotelbookingdev/hotel/?form=miscapps&action=promocode&company_id=" + company_id + "&agent=" + agent
                    + "&date_from=" + date_from_show + "&date_to=" + date_to_show;
            System.out.print(link);
            try {
                URL url = new URL(link);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    if(jsonObject.has("error_message")){
                        error_message = jsonObject.getString("error_message");
                    }else {
                        error_message = "none";
                        jsonObject = jsonObject.getJSONObject("result");
                        title = jsonObject.getString("title");
                        description = jsonObject.getString("description");
                        promo_code = jsonObject.getString("code");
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
        protected void onPostExecute(String server_response) {
            super.onPostExecute(server_response);
            if(no_connection){
                connection_alert();
            }else {
                // "none" is compared first because error_message stays null when parsing fails. An
                // empty title also counts as no offer, which hides the panel.
                if("none".equals(error_message) && !title.equals("")){
                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);
                    // The bold span covers the whole "Promo Code : ..." text, from index 0 to its
                    // length.
                    SpannableStringBuilder str_promo = new SpannableStringBuilder("Promo Code : "+ promo_code );
                    int length_prom = str_promo.length();
                    str_promo.setSpan(new StyleSpan(Typeface.BOLD), 0, length_prom, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    txtPromoCode.setText(str_promo);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);
                    btnApplyPromo.setText("Apply Promo Code");
                    btnApplyNewPromo.setVisibility(View.VISIBLE);
                    separator_promo.setVisibility(View.VISIBLE);

                }else {
                    promo_code_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches the extras list and room price again, and with them the promo state. Four requests
     * are possible. An agent id that is empty, "null" or shorter than five characters sends no
     * agent and no promo. With an agent and no code it sends only the agent. With a code it sends
     * promo_code, or remove_code=1 when promo_code_removed is set.
     */
    public class getRoomExtras extends AsyncTask<String, String, String> {
        int count_extras;
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog blocks input while the request runs; onPostExecute dismisses it
            // on both the failure and success paths.
            pd = createProgressDialog(Hotel_Booking_Extra_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String link;
            String agent = getSharedPreferences("LoginPreferences",MODE_PRIVATE).getString("agent","null");
            if(agent.equals("") || agent.equals("null") || agent.length() < 5){
                link = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=extralist&company_id=" + company_id
                        + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show
                        + "&date_to=" + date_to_show + "&booking_key=" + booking_key + "&room_id=" + room_id
                        + "&room_qty=" + room_qty;
            }else {
                if(promo_code.equals("")){
                    link = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=extralist&company_id=" + company_id
                            + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show
                            + "&date_to=" + date_to_show + "&booking_key=" + booking_key + "&room_id=" + room_id
                            + "&room_qty=" + room_qty + "&agent=" + agent ;
                }else {
                    if(!promo_code_removed){
                        // the promo code is typed by the user, so it is encoded as a query value
                        link = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=extralist&company_id=" + company_id
                                + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show
                                + "&date_to=" + date_to_show + "&booking_key=" + booking_key + "&room_id=" + room_id
                                + "&room_qty=" + room_qty + "&agent=" + agent + "&promo_code=" + Uri.encode(promo_code) ;
                    }else {
                        link = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=extralist&company_id=" + company_id
                                + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show
                                + "&date_to=" + date_to_show + "&booking_key=" + booking_key + "&room_id=" + room_id
                                + "&room_qty=" + room_qty + "&agent=" + agent +  "&remove_code=1"  ;
                    }
                }
            }
            System.out.print(link);
            try {
                URL url = new URL(link);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                // The raw response is stored before parsing so getExtrasForRoom in onPostExecute
                // rebuilds the rows from this fresh JSON.
                room_extra_json = response.toString();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    jsonObject = jsonObject.getJSONObject("result");
                    JSONArray extra_list = jsonObject.getJSONArray("extra_list");
                    JSONArray roomprice = jsonObject.getJSONArray("room_price");
                    count_extras = extra_list.length();
                    // Each room_price entry overwrites room_price, so the last entry's "final"
                    // value is the one used for the totals.
                    for(int r = 0;r < roomprice.length();r++){
                        JSONObject each_room = roomprice.getJSONObject(r);
                        room_price = each_room.getDouble("final");
                    }

                    String promo_applied = jsonObject.getString("promo_code_used");
                    if(promo_applied.equals("1")){
                        promo_code_applied = true;
                    }else {
                        promo_code_applied = false;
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(no_connection){
                connection_alert();
            }else {
                // A successful fetch always returns to the offered-promo view, closing the text
                // entry panel.
                promo_auto_layout.setVisibility(View.VISIBLE);
                promo_enter_layout.setVisibility(View.GONE);

                // Rows are rebuilt before the room price label and totals are refreshed.
                // getExtrasForRoom also redraws the promo panel from the new flag, and this method
                // then repeats that step with its own text.
                getExtrasForRoom();
                txtroomprice.setText(String.format("%.2f",room_price) + " " + currency);
                countAllTotal();
                if(promo_code_applied){
                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeDesc.setText("You are now using promo code \n Do you want to remove it?");
                    btnApplyPromo.setText("Remove Promo Code");
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtPromoCode.setVisibility(View.GONE);
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtTNC_promo.setVisibility(View.GONE);
                    btnApplyNewPromo.setVisibility(View.GONE);
                    separator_promo.setVisibility(View.GONE);
                    /** check promo code  **/
                    new CheckPromoCode().execute();
                }else {
                    promo_code_layout.setVisibility(View.GONE);
                    // A typed or offered code the server did not mark as used, in a request that
                    // was not a removal, is reported as wrong.
                    if (!promo_code.equals("") && !promo_code_applied && !promo_code_removed) {
                        Toast.makeText(getApplicationContext(), "Wrong promo code entered", Toast.LENGTH_LONG).show();
                    }
                    if (status.equals("1")) {
                        new GetPromoCode().execute();
                    }
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Tells the server to add (checked 1) or remove (checked 0) one extra for this booking_key,
     * with the chosen day and person counts. The response is only logged; the on-screen totals are
     * already updated by the adapter before this runs.
     */
    public class addRoomExtra extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String extra_id;
        int extra_day,extra_person,checked;
        boolean no_connection = false;

        /**
         * Argument order is id, day count, person count, then the checked flag; the adapter passes
         * spinner indexes, which equal the counts they label.
         */
        public addRoomExtra(String extra_id,int extra_day,int extra_person,int checked){
            this.extra_id = extra_id;
            this.extra_day = extra_day;
            this.extra_person = extra_person;
            this.checked = checked;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String link;
            String agent = getSharedPreferences("LoginPreferences",MODE_PRIVATE).getString("agent","null");
            // The same agent rule as getRoomExtras: an id that is empty, "null" or shorter than
            // five characters is left out of the query.
            if(agent.equals("") || agent.equals("null") || agent.length() < 5){
                link = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=handleextra&company_id=" + company_id
                        + "&hotel_id=" + hotel_id + "&extra_id=" + extra_id
                        + "&checked=" + checked + "&booking_key=" + booking_key + "&extra_day=" + extra_day + "&extra_person=" + extra_person;
            }else {
                link = "https://booking-api.example/hotelbookingdev/hotel/?form=bookingapps2&action=handleextra&company_id=" + company_id
                        + "&hotel_id=" + hotel_id + "&extra_id=" + extra_id
                        + "&checked=" + checked + "&booking_key=" + booking_key + "&extra_day=" + extra_day + "&extra_person=" + extra_person + "&agent=" + agent;
            }

            System.out.print(link);
            try {
                URL url = new URL(link);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(no_connection){
                connection_alert();
            }
        }
    }

    /**
     * One row of the extras list. per is the pricing type (day, person, booking, dayperson or
     * day_person), and the two counts are label-list sizes; a count of 0 means that spinner is
     * hidden and its factor counts as 1 in the price.
     */
    public class Model_Extra{
        String extra_id;
        String per;
        double price;
        String name;
        ArrayList<String> array_people;
        int people_count;
        int days_count;
        ArrayList<String> array_days;
        ArrayList<String> feature_img;

        public ArrayList<String> getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(ArrayList<String> feature_img) {
            this.feature_img = feature_img;
        }

        public String getExtra_id() {
            return extra_id;
        }

        public void setExtra_id(String extra_id) {
            this.extra_id = extra_id;
        }

        public String getPer() {
            return per;
        }

        public void setPer(String per) {
            this.per = per;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }



        public ArrayList<String> getArray_people() {
            return array_people;
        }

        public void setArray_people(ArrayList<String> array_people) {
            this.array_people = array_people;
        }

        public void setPeople_count(int people_count) {
            this.people_count = people_count;
        }

        public void setDays_count(int days_count) {
            this.days_count = days_count;
        }

        public ArrayList<String> getArray_days() {
            return array_days;
        }

        public void setArray_days(ArrayList<String> array_days) {
            this.array_days = array_days;
        }

        public int getPeople_count(){
            return people_count;
        }

        public int getDays_count(){
            return days_count;
        }
    }

    /**
     * Binds one card per Model_Extra. Every price change writes into the activity's
     * total_price_extras at the row's adapter position and calls countAllTotal, so rows and totals
     * share that list.
     */
    public class ExtraListAdapter extends RecyclerView.Adapter<ExtraListAdapter.ExtraListViewHolder>{
        Context context;
        ArrayList<Model_Extra> model_extras;

        public ExtraListAdapter(Context context,ArrayList<Model_Extra> model_extras){
            this.context = context;
            this.model_extras = model_extras;
        }
        @Override
        public ExtraListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.cardview_hotel_booking_extra, parent, false);
            return new ExtraListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ExtraListViewHolder holder, final int position) {
            final Model_Extra model_extra = model_extras.get(position);
            // Recycled cards may carry an old checked state. The listener is detached before
            // setChecked(false) so resetting the box does not run the previous row's uncheck
            // logic, which would post a removal request.
            holder.checkbox.setVisibility(View.GONE);
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(false);
            holder.txtPrice_Total.setText(String.format("%.2f", 0.00) + " " + currency);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // Extra names may contain HTML; API 24 and later need the mode flag, while older
                // versions use the one-argument form.
                holder.txtName.setText(Html.fromHtml(model_extra.getName(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.txtName.setText(Html.fromHtml(model_extra.getName()));
            }
            holder.txtPrice.setText(String.format("%.2f",model_extra.getPrice()) + " " + currency);


            // Rows whose type has no day factor show the no-days label instead of a spinner.
            if(model_extra.getDays_count() == 0){
                holder.txtNoDays.setVisibility(View.VISIBLE);
                holder.spinner_day.setVisibility(View.GONE);
            }else {
                holder.txtNoDays.setVisibility(View.GONE);
                holder.spinner_day.setVisibility(View.VISIBLE);
                // Spinner Drop down elements
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                        (context, R.layout.spinner_item, model_extra.getArray_days());
                // Drop down layout style
                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
                // attaching data adapter to spinner
                holder.spinner_day.setAdapter(dataAdapter);
                // Changes only count while the checkbox is ticked. The price is people times days
                // times unit price, with people fixed at 1 for types without a people spinner.
                // Example: a day extra at 15 with "3 Days" chosen gives 1 × 3 × 15 = 45.00.
                holder.spinner_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, final int position_2, long l) {
                        if(holder.checkbox.isChecked()){
                            final int position_1;

                            if(model_extra.getPeople_count() == 0){
                                position_1 = 1;
                            }else {
                                position_1 = holder.spinner_people.getSelectedItemPosition();
                            }
                            System.out.println("PEOPLEEEEEE " + position_1 + " DAYYYYYY " + position_2);
                            double calc_price = (position_1*position_2)*model_extra.getPrice();
                            // position is the adapter position captured when the row was bound;
                            // the list entry at that index holds this row's price.
                            total_price_extras.set(position, calc_price);
                            countAllTotal();
                            holder.txtPrice_Total.setText((String.format("%.2f",calc_price) + " " + currency));
                            new addRoomExtra(model_extra.getExtra_id(), position_2, position_1, 1).execute();
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            if(model_extra.getPeople_count() == 0){
                holder.txtNoPeople.setVisibility(View.VISIBLE);
                holder.spinner_people.setVisibility(View.GONE);
            }else {
                holder.txtNoPeople.setVisibility(View.GONE);
                holder.spinner_people.setVisibility(View.VISIBLE);
                // Spinner Drop down elements
                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>
                        (context, R.layout.spinner_item, model_extra.getArray_people());
                // Drop down layout style
                dataAdapter2.setDropDownViewResource(R.layout.spinner_dropdown_list);
                // attaching data adapter to spinner
                holder.spinner_people.setAdapter(dataAdapter2);
                // The mirror of the day listener. Example: a dayperson extra at 2 with "2 People"
                // and "3 Days" gives 2 × 3 × 2 = 12.00; a person-only extra uses 1 for days.
                holder.spinner_people.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, final int position_3, long l) {
                        if(holder.checkbox.isChecked()){
                            final int position_4;
                            if(model_extra.getDays_count() == 0){
                                position_4 = 1;
                            }else {
                                position_4 = holder.spinner_day.getSelectedItemPosition();
                            }
                            System.out.println("dayyyyyyyy " + position_4 + " people " + position_3);
                            double calc_price = (position_3*position_4)*model_extra.getPrice();
                            total_price_extras.set(position, calc_price);
                            countAllTotal();
                            holder.txtPrice_Total.setText((String.format("%.2f",calc_price) + " " + currency));
                            new addRoomExtra(model_extra.getExtra_id(), position_4, position_3, 1).execute();
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            // Row layout follows the pricing type: booking extras show no spinners, and the other
            // types show the spinners they use.
            if(model_extra.getPer().equals("day")){
                holder.big_spinner_layout.setVisibility(View.VISIBLE);
                // The day and people sub-layouts are shown or hidden by the extra's type.
                holder.spinner_day_layout.setVisibility(View.VISIBLE);
                holder.spinner_people_layout.setVisibility(View.GONE);
            }else if(model_extra.getPer().equals("person")){
                holder.big_spinner_layout.setVisibility(View.VISIBLE);
                holder.spinner_day_layout.setVisibility(View.GONE);
                holder.spinner_people_layout.setVisibility(View.VISIBLE);
            }else if(model_extra.getPer().equals("booking")){
                holder.big_spinner_layout.setVisibility(View.GONE);
                holder.spinner_day_layout.setVisibility(View.GONE);
                holder.spinner_people_layout.setVisibility(View.GONE);
            }else if(model_extra.getPer().equals("dayperson") || model_extra.getPer().equals("day_person")){
                holder.big_spinner_layout.setVisibility(View.VISIBLE);
                holder.spinner_day_layout.setVisibility(View.VISIBLE);
                holder.spinner_people_layout.setVisibility(View.VISIBLE);
            }
            // Ticking a booking extra charges its flat price. Other types multiply the selected
            // day and people indexes, using 1 for a missing factor. Example: a person extra at 10
            // left on "0 People" gives 1 × 0 × 10 = 0.00. The server is told unless both indexes
            // are 0, which can happen only for dayperson extras.
            holder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                if(model_extra.getPer().equals("booking")){
                                    double calc_price = model_extra.getPrice();
                                    total_price_extras.set(position, calc_price);
                                    countAllTotal();
                                    holder.txtPrice_Total.setText((String.format("%.2f",calc_price) + " " + currency));
                                    //addroom extra
                                    new addRoomExtra(model_extra.getExtra_id(),0, 0, 1).execute();
                                }else {
                                    /** prepare price **/
                                    final int position_1;
                                    final int position_2;
                                    if (model_extra.getDays_count() == 0) {
                                        position_1 = 1;
                                    } else {
                                        position_1 = holder.spinner_day.getSelectedItemPosition();
                                    }
                                    if (model_extra.getPeople_count() == 0) {
                                        position_2 = 1;
                                    } else {
                                        position_2 = holder.spinner_people.getSelectedItemPosition();
                                    }
                                    System.out.println(" POSITION DAY " +  position_1 + " POSITION PEOPLE " + position_2 );
                                    double calc_price = (position_1 * position_2) * model_extra.getPrice();
                                    total_price_extras.set(position, calc_price);
                                    countAllTotal();
                                    holder.txtPrice_Total.setText((String.format("%.2f", calc_price) + " " + currency));
                                    if (!(position_1 == 0 && position_2 == 0)) {
                                    //addroom extra
                                    new addRoomExtra(model_extra.getExtra_id(), position_1, position_2, 1).execute();
                                    }
                                }
                            }else {
                                // Unticking sets the row price to 0.00, refreshes the totals,
                                // hides the checkbox again and sends checked 0.
                                if(model_extra.getPer().equals("booking")){
                                    holder.txtPrice_Total.setText(String.format("%.2f", 0.00) +  " " + currency);
                                    total_price_extras.set(position, 0.00);
                                    countAllTotal();
                                    holder.checkbox.setVisibility(View.GONE);
                                    //removeroom extra
                                    new addRoomExtra(model_extra.getExtra_id(),0, 0, 0).execute();
                                }else {
                                    // The spinners are reset after the box is unticked, so if
                                    // their listeners fire they see an unticked box and change no
                                    // prices.
                                    holder.spinner_day.setSelection(0);
                                    holder.spinner_people.setSelection(0);
                                    holder.txtPrice_Total.setText(String.format("%.2f", 0.00) + " " + currency);
                                    total_price_extras.set(position, 0.00);
                                    countAllTotal();
                                    holder.checkbox.setVisibility(View.GONE);
                                    new addRoomExtra(model_extra.getExtra_id(), 0, 0, 0).execute();
                                }
                            }
                        }
                    }
            );
            // A tap on the card reveals its checkbox; the box starts hidden on every bind and
            // hides again after unticking.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                }
            });
            // The first image URL is the card thumbnail; getExtrasForRoom sets a list, possibly
            // empty, for every row it builds.
            if(model_extra.getFeature_img().size() > 0){
                Picasso.with(context)
                        .load(model_extra.getFeature_img().get(0))
                        .fit()
                        .error(R.drawable.no_image_placeholder_travel)
                        .centerCrop()
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_extra);
                holder.img_extra.setVisibility(View.VISIBLE);

            }else {
                holder.img_extra.setVisibility(View.GONE);
            }
            // Tapping the thumbnail opens the full image gallery for this extra in the bottom
            // sheet.
            holder.img_extra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setViewPagerBottomSheet(model_extra.getFeature_img(),model_extra.getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_extras.size();
        }

        /**
         * The whole card is clickable; onClick passes the layout position to the listener set in
         * onBindViewHolder.
         */
        public class ExtraListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName,txtPrice,txtPrice_Total,txtNoPeople,txtNoDays;
            CheckBox checkbox;
            Spinner spinner_day,spinner_people;
            LinearLayout big_spinner_layout;
            RelativeLayout spinner_day_layout,spinner_people_layout;
            ItemClickListener itemClickListener;
            ImageView img_extra;

            public ExtraListViewHolder(View view) {
                super(view);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtPrice = (TextView) view.findViewById(R.id.txtPrice);
                spinner_day = (Spinner) view.findViewById(R.id.spinner_day);
                spinner_people = (Spinner) view.findViewById(R.id.spinner_people);
                txtPrice_Total = (TextView) view.findViewById(R.id.txtPrice_Total);
                checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                txtNoPeople = (TextView) view.findViewById(R.id.txtNoPeople);
                txtNoDays = (TextView) view.findViewById(R.id.txtNoDays);
                big_spinner_layout = (LinearLayout) view.findViewById(R.id.big_spinner_layout);
                spinner_day_layout = (RelativeLayout) view.findViewById(R.id.spinner_day_layout);
                spinner_people_layout = (RelativeLayout) view.findViewById(R.id.spinner_people_layout);
                img_extra = (ImageView) view.findViewById(R.id.img_extra);
                view.setOnClickListener(this);
            }
            public void setItemClickListener(ItemClickListener ic)
            {
                this.itemClickListener=ic;
            }
            @Override
            public void onClick(View view) {
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    //set viewpager bottomsheet
    public void setViewPagerBottomSheet(ArrayList<String> image,String extra_name) {
        // Old thumbnails are removed before new ones are added, so reopening the sheet does not
        // stack them. position_image is not assigned in this class, so it keeps its default 0 and
        // the pager opens on the first image.
        behavior_image.setState(BottomSheetBehavior.STATE_EXPANDED);
        thumbnailsContainer.removeAllViews();
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), image);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position_image);
        inflateThumbnails(image);
        txttitle_img.setText(hotel_name);
        // Names longer than 20 characters are shown without the " Extra : " prefix; "Breakfast"
        // becomes " Extra : Breakfast".
        if(extra_name.length() > 20){
            txtextraname_img.setText(extra_name);
        }else {
            txtextraname_img.setText(" Extra : " + extra_name);
        }
    }
    //next / previous page listener for the slideshow
    View.OnClickListener onClickListener(final int direction) {
        // A positive direction moves one page forward and any other value one page back; both stop
        // at the ends of the adapter.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (direction > 0) {

                    if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                } else {
                    if (viewPager.getCurrentItem() > 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }

            }
        };
    }

    //private inflate thumnails
    private void inflateThumbnails(ArrayList<String> vegetables) {
        // One thumbnail per image URL; each one's click listener holds its own index i and jumps
        // the pager to that page.
        for(int i = 0; i < vegetables.size(); i++) {
            View thumbnail = getLayoutInflater().inflate(R.layout.imageslider_item_image, null);
            ImageView imgThumb = (ImageView) thumbnail.findViewById(R.id.img_thumb);
            imgThumb.setOnClickListener(onChagePageClickListener(i));
            Picasso.with(this)
                    .load(vegetables.get(i))
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation).into(imgThumb);
            thumbnailsContainer.addView(thumbnail);
        }
    }
    //private onclick viewpager
    private View.OnClickListener onChagePageClickListener(final int i) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(i);
            }
        };
    }

    /**
     * The dialog is shown before its custom layout is set because ProgressDialog builds its own
     * content when it is first shown, and that would replace a layout set earlier. A
     * BadTokenException from a window that is going away is ignored. getRoomExtras calls show()
     * again on the returned dialog.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try { dialog.show(); } catch (WindowManager.BadTokenException e) { }
        dialog.setCancelable(false);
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
        // The drawer toggle's icon is off, so this menu item is the way to open or close the
        // right-hand drawer.
        switch (item.getItemId()){
            case R.id.menuRight:
                if(drawer.isDrawerOpen(Gravity.RIGHT))
                {
                    drawer.closeDrawer(Gravity.RIGHT);

                }
                else
                {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static with a public empty constructor and the URL kept in its arguments, so the fragment
     * manager can recreate the page after a configuration change.
     */
    public static class Review_Image_Fragment extends Fragment {
        private String imageResource;
        String image_first;

        public Review_Image_Fragment() {
            // Required empty public constructor
        }

        public static Review_Image_Fragment getInstance(String fileOrUrl) {
            Review_Image_Fragment fragment = new Review_Image_Fragment();
            Bundle args = new Bundle();
            args.putString("image_source", fileOrUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            imageResource =  getArguments().getString("image_source");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.imageslider_fragment_page, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            Picasso.with(getActivity())
                    .load(imageResource)
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation).into(imageView);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    //view pager adapter for menu
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> images;

        /**
         * One page per image URL; each page is a Review_Image_Fragment loading that URL.
         */
        public ViewPagerAdapter(FragmentManager fm, ArrayList<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            return Review_Image_Fragment.getInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }

    /**
     * The language is read again because it may have changed on another screen. Agent polling
     * starts for status "1", and the drawer is rebuilt on every resume.
     */
    public void onResume(){
        super.onResume();
        SharedPreferences prefsLanguage = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefsLanguage.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        if(status.equals("1")){
            checkingAgentStatus();
        }
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same status check as onResume, the method that started the handler through
        // checkingAgentStatus.
        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads the login status again, shadowing the field, and when it is "1" runs an agent check
     * every 5000 milliseconds for a stored agent id that is neither empty nor "null".
     */
    private void checkingAgentStatus(){
        String status = new Login_Page_Activity_Travel().getPreferences(Hotel_Booking_Extra_Activity.this, "status");
        Log.d("status", status);
        if(status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(status.equals("1")) {
                        String agent = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("agent", "null");
                        if (!agent.equals("") && !agent.equals("null")) {
                            //check agent
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Hotel_Booking_Extra_Activity.this);
                        }
                    }
                    // The runnable posts itself again whether or not a check ran, so polling goes
                    // on until the handler's queued messages are removed.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shared failure feedback for every network task: a dialog with a single OK button that just
     * closes it.
     */
    public void connection_alert(){
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setTitle("No Internet Connection");
        dlgAlert.setMessage("You need to have mobile data or Wifi to access this");
        dlgAlert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dlgAlert.show();
    }
}
