package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields rather than being passed between methods. The inner AsyncTask
 * classes are non-static, so they read and overwrite these fields directly, and the click handlers
 * act on whatever value the most recent task left behind, for example room_total_with_extra after
 * a promo change or token after the reward balance loads.
 */
public class Hotel_Booking_Details_Activity extends AppCompatActivity{

    //*******Drawer*****//
    DrawerLayout drawer;
    /**
     * Drawer lists; onResume hands them to DrawerItem together with status and the DrawerLayout,
     * which fills them on each resume.
     */
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();
    //*******Drawer*****//

    TextView txtRoom, txtRoomName_qty,txtDateCheckIn,txtDatecheckout,txtroomname_title,
            txtroomprice_title,txtextraprice_title,txttotalprice_title,txtdeposit_title,txtBooking_title,txtCheckIn_title,
            txtcheckout_title,txtroomprice,txtextraprice,txttotalprice,txtdeposit,txtPersonalDetails,txtTitle,
            txtBookNow,txtToken,txtPromoCodeTitle,txtPromoCodeDesc,txtTNC_promo,txtPromoCode;
    RecyclerView rv_extra;
    /**
     * The five payment rows btnCreditCard, btnOnline, btnPayLater, btnPWR and btnToken behave as a
     * single-choice group whose selection is drawn by hand with GradientDrawable strokes.
     * checkPromoCode hides the rows the server marks as off, btnBook submits the chosen route, and
     * etTAC_layout holds the TAC entry that sendTAC reveals.
     */
    RelativeLayout btnBook,btnToken,btnOnline,btnCreditCard,btnPWR,etTAC_layout,btnPayLater,promo_code_layout;
    /**
     * promo_auto_layout shows the suggested or applied code with its apply and other-code buttons;
     * promo_enter_layout replaces it when the user chooses to type a code, and getRoomNewPrice
     * switches back to promo_auto_layout whenever it finishes without a network failure.
     */
    RelativeLayout promo_auto_layout, promo_enter_layout,separator_promo;
    ImageView btn_exit_voucher;
    LinearLayout whole_applypromo_button;
    Button btnApplyTextPromo,btnApplyPromo,btnApplyNewPromo;
    Spinner spinner_title,spinner_hour,spinner_minute;
    ScrollView scrollView;
    EditText etFirstName,etPhone,etEmail,etAdditional,etTAC,etPromo_Code;
    /**
     * Theme colours stored as text in the AppColorTheme preferences. They are passed straight to
     * Color.parseColor, which throws IllegalArgumentException for text it cannot parse, so the
     * stored values need to be colour strings such as "#ffffff" before this screen opens.
     */
    String language,primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
    Resources resources_language;
    Context context_language;
    int transparent_color;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Login status text read once in onCreate through Login_Page_Activity_Travel.getPreferences.
     * The value "1" enables the profile fetch, promo suggestions and the agent poll, and "0" hides
     * the rewards button. It has to be set before checkPromoCode runs, because that method
     * compares it.
     */
    String status;
    /**
     * Number of nights worked out in onCreate from the two display dates; it stays 0 when either
     * date fails to parse.
     */
    int total_days;

    /**
     * promo_code_applied mirrors the server flag promo_code_used, where "1" means true, taken
     * first from room_extra_json and later from each getRoomNewPrice reply. promo_code_removed
     * makes getRoomNewPrice send remove_code=1 instead of the code, and it also suppresses the
     * wrong-code toast after a removal.
     */
    boolean promo_code_applied = false, promo_code_removed = false;
    /**
     * Code sent with the next price request. It starts from the promo_code extra, is replaced by a
     * typed code or by the code GetPromoCode offers, and CheckPromoCode compares the server's
     * listed codes against it to find the applied promo's title.
     */
    String promo_code = "";

    /**
     * room_extra_json holds the raw reply of the extralist request: it starts as the intent extra
     * and each getRoomNewPrice overwrites it with the new reply. checkPromoCode parses its result
     * object for promo_code_used and the payment_method flags.
     */
    String hotel_id,booking_key,room_id,currency,room_name,room_extra_json,company_id;

    /**
     * Spinner choices. setArray fills them once, and the adapters in onCreate display them, so
     * setArray has to run before those adapters are set; User_Profile also searches title_array to
     * preselect the guest's title.
     */
    ArrayList<String> title_array = new ArrayList<>();
    ArrayList<String> hour_array = new ArrayList<>();
    ArrayList<String> minute_array = new ArrayList<>();

    /**
     * title, hour and minute follow the spinner selections. payment_using holds the chosen route,
     * one of "creditcard", "online", "hotel", "rewards" or "token", and stays "" until a payment
     * row is tapped, which btnBook reports as no method chosen.
     */
    String title,hour,minute,payment_using;
    /**
     * room_price is the price of one room; room_total_with_extra is room_price × room_qty +
     * room_extra and is recomputed whenever room_price changes. token is the reward balance:
     * User_Profile may set it, getRewardsPoint then replaces it, and it gates both the token and
     * the rewards rows.
     */
    double room_price,room_extra,room_total_with_extra,token;
    int room_qty,room_qty_people;
    String date_from_show,date_to_show,hotel_name,title_promo;
    /**
     * payment_method names the payment gateway passed in the intent and later picks which web view
     * opens after a card, online or pay-at-hotel order. The payment_via_* flags come from
     * room_extra_json; each starts as "", and only the value "0" hides the matching row, so a
     * missing or unparsable payment_method object leaves those rows shown.
     */
    String payment_method,payment_via_token = "",payment_via_credit_card = "",payment_via_online_banking = "",payment_via_pay_at_hotel = "",payment_via_rewards = "";

    /**
     * Created anew by checkingAgentStatus on each onResume when status is "1"; onPause removes its
     * pending poll.
     */
    Handler handlerCheckAgent;

    /**
     * Sets the screen up in a fixed order: read the intent extras and saved settings, inflate and
     * theme the layout, find the views, apply localised labels, run setColor, setArray and
     * checkPromoCode, then show the amounts and nights and attach the spinner and button
     * listeners. Later steps depend on fields filled by earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are reset before the extras are read so that payment_using is a non-null "" for
        // btnBook's equals checks; payment_method is reread below with a "" default, so a missing
        // extra still gives an empty string rather than null.
        payment_method = "";
        payment_using = "";
        token = 0.00;

        Intent get = getIntent();
        Bundle extras = get.getExtras();
        // Both dates arrive as display strings in dd-MM-yyyy form. They are shown unchanged, sent
        // unchanged as URL parameters in the price, promo and agent requests, and parsed further
        // down only to count the nights.
        date_from_show = extras.getString("date_from");
        date_to_show = extras.getString("date_to");
        hotel_id = extras.getString("hotel_id");
        hotel_name = extras.getString("hotel_name");
        booking_key = extras.getString("booking_key");
        room_id = extras.getString("room_id");
        // getInt and getDouble return 0 when an extra is absent, so a missing room_qty makes the
        // total equal to room_extra alone, and a missing room_price shows 0.00.
        room_qty = extras.getInt("room_qty");
        room_price = extras.getDouble("room_price");
        room_name = extras.getString("room_name");
        room_qty_people = extras.getInt("room_qty_people");

        currency = extras.getString("currency");
        room_extra = extras.getDouble("room_extra");
        room_extra_json = extras.getString("room_extra_json");
        // promo_code is later tested with equals, so the caller is expected to pass a string, with
        // "" meaning no code; the same holds for room_extra_json, which checkPromoCode parses.
        promo_code = extras.getString("promo_code");
        company_id = extras.getString("company_id");

        payment_method = extras.getString("payment_method","");

        // Theme and language settings come from SharedPreferences written elsewhere in the app. A
        // missing theme key yields the text "null", and a missing transparent value yields 0.
        SharedPreferences agent_get = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = agent_get.getString("primary", "null");
        secondary_color = agent_get.getString("secondary", "null");
        tertiary_color = agent_get.getString("tertiary", "null");
        button_color = agent_get.getString("button", "null");
        title_color = agent_get.getString("title", "null");
        dashboard_color = agent_get.getString("dashboard", "null");
        nav_top_color = agent_get.getString("nav_top", "null");
        logo_color = agent_get.getString("logo", "null");
        icon_color = agent_get.getString("icon", "null");
        toolbar_color = agent_get.getString("toolbar", "null");
        transparent_color = agent_get.getInt("transparent", 0);

        SharedPreferences language_get = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_get.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // Labels are read from a context localised to the saved language instead of the activity's
        // own resources, so they follow the in-app language choice; onResume rebuilds this context
        // so promo texts written later use the current choice.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.hotel_booking_details);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar takes nav_top_color directly, and on API 21 and later the status bar takes
        // it too, with the single exception handled below.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle is kept only to stay in sync with the drawer; its indicator is disabled, and
        // the drawer is opened from the right edge through the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact and case-sensitive, so only "#ffffff" written in lower case
            // gets the black status bar; "#FFFFFF" or any other colour is used as the status bar
            // colour as is.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));

            }
        }

        // Instance created just to call getPreferences for the saved status here and in
        // checkingAgentStatus; it is never started as an activity.
        login_page_activity_travel = new Login_Page_Activity_Travel();

        //*******Drawer*****//
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        txtDateCheckIn = (TextView)findViewById(R.id.txtDateCheckIn);
        txtDatecheckout = (TextView)findViewById(R.id.txtDatecheckout);
        txtRoom = (TextView)findViewById(R.id.txtRoom);
        txtroomname_title = (TextView)findViewById(R.id.txtroomname_title);
        txtRoomName_qty = (TextView)findViewById(R.id.txtRoomName_qty);
        rv_extra = (RecyclerView)findViewById(R.id.rv_extra);
        txtroomprice = (TextView)findViewById(R.id.txtroomprice);
        txtextraprice = (TextView)findViewById(R.id.txtextraprice);
        txttotalprice = (TextView)findViewById(R.id.txttotalprice);
        txtdeposit = (TextView)findViewById(R.id.txtdeposit);
        btnBook = (RelativeLayout)findViewById(R.id.btnBook);
        txtBookNow = (TextView)findViewById(R.id.txtBookNow);
        txtToken = (TextView)findViewById(R.id.txtToken);
        spinner_title = (Spinner)findViewById(R.id.spinner_title);
        spinner_hour =(Spinner) findViewById(R.id.spinner_hour);
        spinner_minute= (Spinner)findViewById(R.id.spinner_minute);
        etTAC_layout = (RelativeLayout)findViewById(R.id.etTAC_layout);
        btnOnline = (RelativeLayout)findViewById(R.id.btnOnline);
        btnToken = (RelativeLayout)findViewById(R.id.btnToken);
        btnCreditCard = (RelativeLayout)findViewById(R.id.btnCreditCard);
        btnPayLater = (RelativeLayout)findViewById(R.id.btnPayLater);
        btnPWR = (RelativeLayout)findViewById(R.id.btnPWR);

        scrollView = (ScrollView)findViewById(R.id.scrollView);

        etFirstName = (EditText)findViewById(R.id.etFirstName);
        etPhone = (EditText)findViewById(R.id.etPhone);
        etEmail = (EditText)findViewById(R.id.etEmail);
        etAdditional = (EditText)findViewById(R.id.etAdditional);
        etTAC = (EditText)findViewById(R.id.etTAC);

        txtPromoCodeTitle =(TextView)findViewById(R.id.txtPromoCodeTitle);
        txtPromoCodeDesc = (TextView)findViewById(R.id.txtPromoCodeDesc);
        txtTNC_promo= (TextView)findViewById(R.id.txtTNC);
        txtPromoCode = (TextView)findViewById(R.id.txtPromoCode);
        btnApplyPromo = (Button)findViewById(R.id.btnApplyPromo);
        promo_code_layout = (RelativeLayout)findViewById(R.id.promo_code_layout);
        btn_exit_voucher = (ImageView)findViewById(R.id.btn_exit_voucher);
        separator_promo = (RelativeLayout)findViewById(R.id.separator_promo);
        btnApplyNewPromo = (Button)findViewById(R.id.btnApplyNewPromo);
        whole_applypromo_button = (LinearLayout)findViewById(R.id.whole_applypromo_button);


        promo_auto_layout = (RelativeLayout)findViewById(R.id.promo_auto_layout);
        promo_enter_layout =(RelativeLayout)findViewById(R.id.promo_enter_layout);
        btnApplyTextPromo = (Button)findViewById(R.id.btnApplyTextPromo);
        etPromo_Code = (EditText)findViewById(R.id.etPromo_Code);

        txtBooking_title= (TextView)findViewById(R.id.txtBooking_title);
        txtCheckIn_title= (TextView)findViewById(R.id.txtCheckIn_title);
        txtcheckout_title= (TextView)findViewById(R.id.txtcheckout_title);

        txtroomprice_title= (TextView)findViewById(R.id.txtroomprice_title);
        txtroomprice_title= (TextView)findViewById(R.id.txtroomprice_title);
        txtextraprice_title= (TextView)findViewById(R.id.txtextraprice_title);
        txttotalprice_title= (TextView)findViewById(R.id.txttotalprice_title);
        txtdeposit_title= (TextView)findViewById(R.id.txtdeposit_title);
        txtPersonalDetails= (TextView)findViewById(R.id.txtPersonalDetails);
        txtTitle= (TextView)findViewById(R.id.txtTitle);
        TextView txtFullName = (TextView)findViewById(R.id.txtFullName);
        TextView txtPhone = (TextView)findViewById(R.id.txtPhone);
        TextView txtEmail = (TextView)findViewById(R.id.txtEmail);
        TextView txtArrivalTime = (TextView)findViewById(R.id.txtArrivalTime);
        TextView txtAdditionalRequirement = (TextView)findViewById(R.id.txtAdditionalRequirement);

        // Both promo panels start hidden; checkPromoCode, CheckPromoCode and GetPromoCode decide
        // later whether the promo panel becomes visible and with which content.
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
        txtPersonalDetails.setText(resources_language.getString(R.string.booking_personaldetails));
        txtTitle.setText(resources_language.getString(R.string.booking_persontitle));
        txtFullName.setText(resources_language.getString(R.string.full_name));
        txtPhone.setText(resources_language.getString(R.string.mobile_phone));
        txtEmail.setText(resources_language.getString(R.string.email));
        txtArrivalTime.setText(resources_language.getString(R.string.booking_arrivaltime));
        txtAdditionalRequirement.setText(resources_language.getString(R.string.booking_additional));

        // Order matters: setColor needs the views found above, setArray must fill the lists before
        // the spinner adapters are built, and checkPromoCode needs status, room_extra_json and the
        // promo and payment views. checkPromoCode may start network tasks from here.
        setColor();
        setArray();
        checkPromoCode();

        // With status "1" the profile is fetched to prefill the guest fields, and that task in
        // turn fetches the reward balance that decides whether the token and rewards rows are
        // usable.
        if(status.equals("1")){
            new User_Profile().execute();
        }

        // Closing the panel only hides it; no request is made, and promo_code, promo_code_applied
        // and promo_code_removed keep their values.
        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promo_code_layout.setVisibility(View.GONE);
            }
        });

        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button applies and removes: while a code is applied, a tap sets
                // promo_code_removed and the request carries remove_code=1; otherwise it sends
                // promo_code, which GetPromoCode set to the offered code. The button text is
                // switched to the remove label elsewhere when a code is applied.
                if(promo_code_applied==false){
                    promo_code_removed = false;
                }else{
                    promo_code_removed = true;
                }

                new getRoomNewPrice().execute();

            }
        });

        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);
            }
        });

        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String enter_promo = etPromo_Code.getText().toString();
                // An empty entry is ignored. The field is cleared right after execute; the task
                // sends the promo_code field rather than reading the EditText, so clearing it does
                // not change the request.
                if(!enter_promo.equals("")) {
                    promo_code_removed = false;
                    promo_code = enter_promo;
                    new getRoomNewPrice().execute();
                    etPromo_Code.getText().clear();
                }
            }
        });


        // The TAC entry stays hidden until sendTAC gets the status "OK" after the token row is
        // chosen.
        etTAC_layout.setVisibility(View.GONE);

        txtDateCheckIn.setText(date_from_show);
        txtDatecheckout.setText(date_to_show);
        txtroomname_title.setText(room_name);
        txtRoomName_qty.setText("x"+room_qty);

        // Amounts are formatted with two decimals in the default locale and followed by the
        // currency code; the deposit line shows the full total rather than a part of it.
        txtroomprice.setText(String.format( "%.2f", room_price)+" "+currency);
        txtextraprice.setText(String.format( "%.2f", room_extra)+" "+currency);
        // Worked example: room_price 150.00, room_qty 2 and room_extra 30.00 give 150.00 × 2 +
        // 30.00 = 330.00. getRoomNewPrice recomputes the total the same way after each promo
        // change, reusing room_extra from the intent.
        room_total_with_extra = (room_price * room_qty) + room_extra;
        txttotalprice.setText(String.format( "%.2f", room_total_with_extra)+" "+currency);
        txtdeposit.setText(String.format( "%.2f", room_total_with_extra)+" "+currency);

        // Locale.US keeps the parsing independent of the device locale. If either date fails to
        // parse, the exception is printed, total_days stays 0 and txtRoom keeps the text from the
        // layout.
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        int days_total = 0;
        try {
            Date dateFrom = formatter.parse(date_from_show);
            Date dateTo = formatter.parse(date_to_show);
            Calendar calFrom = Calendar.getInstance();
            calFrom.setTime(dateFrom);
            Calendar calTo = Calendar.getInstance();
            calTo.setTime(dateTo);
            long milis1 = calFrom.getTimeInMillis();
            long milis2 = calTo.getTimeInMillis();
            long diff = milis2 - milis1;
            // Whole nights come from the millisecond gap divided by 86,400,000. For example,
            // 259,200,000 ms / 86,400,000 = 3 nights. The result is rounded, so a gap a little
            // under or over a full day, such as one changed by a clock change, keeps its count.
            long diffDays = Math.round(diff / (24.0 * 60 * 60 * 1000));
            days_total = (int) diffDays;
            total_days = days_total;

            // For 1 room and 3 nights this reads "1 room, 3 night"; the words are fixed text, not
            // taken from resources_language, and are not pluralised.
            txtRoom.setText(room_qty+" room, "+days_total+" night");

        }
        catch (ParseException e) {
            e.printStackTrace();

        }



        // The listener copies the chosen text into title. A Spinner normally reports its first
        // item once it is laid out, so title becomes "Ms." without a tap; User_Profile may move
        // the selection to the profile's title later.
        ArrayAdapter adapter = new ArrayAdapter (this, R.layout.spinner_item, title_array);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_title.setAdapter(adapter);
        spinner_title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                title = title_array.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Hour choices run from "0" to "23", and hour holds the selected text, which the book
        // handler compares with "0".
        ArrayAdapter adapter1 = new ArrayAdapter (this, R.layout.spinner_item, hour_array);
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_hour.setAdapter(adapter1);
        spinner_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                hour = hour_array.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Minute choices are "0", "5", up to "55". When both hour and minute read "0" at booking
        // time, the book handler sends them as empty strings.
        ArrayAdapter adapter2 = new ArrayAdapter (this, R.layout.spinner_item, minute_array);
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_minute.setAdapter(adapter2);
        spinner_minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                minute = minute_array.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Selecting a payment row sets payment_using and restyles the group: the chosen row gets a
        // 1 px red stroke on a white rounded rectangle, and the other four share one grey-stroked
        // drawable. The corner array holds eight values, one x and y radius for each of the four
        // corners.
        btnCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payment_using = "creditcard";
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
                gd.setStroke(1, Color.parseColor("#da1d23"));
                gd.setColor(getResources().getColor(R.color.white));
                btnCreditCard.setBackgroundDrawable(gd);

                GradientDrawable gd2 = new GradientDrawable();
                gd2.setShape(GradientDrawable.RECTANGLE);
                gd2.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
                gd2.setStroke(1, getResources().getColor(R.color.lightergreynew));
                gd2.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd2);
                btnOnline.setBackgroundDrawable(gd2);
                btnPayLater.setBackgroundDrawable(gd2);
                btnPWR.setBackgroundDrawable(gd2);
            }
        });

        // Same styling pattern for online banking; payment_using "online" makes btnBook start
        // sendPaymentOnline.
        btnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payment_using = "online";
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
                gd.setStroke(1, Color.parseColor("#da1d23"));
                gd.setColor(getResources().getColor(R.color.white));
                btnOnline.setBackgroundDrawable(gd);

                GradientDrawable gd2 = new GradientDrawable();
                gd2.setShape(GradientDrawable.RECTANGLE);
                gd2.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
                gd2.setStroke(1, getResources().getColor(R.color.lightergreynew));
                gd2.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd2);
                btnCreditCard.setBackgroundDrawable(gd2);
                btnPayLater.setBackgroundDrawable(gd2);
                btnPWR.setBackgroundDrawable(gd2);
            }
        });

        // Pay at hotel; payment_using "hotel" makes btnBook start sendPaymentHotel after the field
        // and minimum-total checks.
        btnPayLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payment_using = "hotel";
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
                gd.setStroke(1, Color.parseColor("#da1d23"));
                gd.setColor(getResources().getColor(R.color.white));
                btnPayLater.setBackgroundDrawable(gd);

                GradientDrawable gd2 = new GradientDrawable();
                gd2.setShape(GradientDrawable.RECTANGLE);
                gd2.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
                gd2.setStroke(1, getResources().getColor(R.color.lightergreynew));
                gd2.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd2);
                btnOnline.setBackgroundDrawable(gd2);
                btnCreditCard.setBackgroundDrawable(gd2);
                btnPWR.setBackgroundDrawable(gd2);
            }
        });
        btnPWR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(" shhgskjhgks "+room_total_with_extra +" "+token);
                // Rewards can be chosen only when the balance covers the whole total: with a total
                // of 330.00 and token 350.00 the row is selected, while with token 300.00 the
                // toast appears and payment_using keeps its previous value and highlight.
                if(room_total_with_extra <= token) {
                    payment_using = "rewards";
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                    gd.setStroke(1, Color.parseColor("#da1d23"));
                    gd.setColor(getResources().getColor(R.color.white));
                    btnPWR.setBackgroundDrawable(gd);

                    GradientDrawable gd2 = new GradientDrawable();
                    gd2.setShape(GradientDrawable.RECTANGLE);
                    gd2.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                    gd2.setStroke(1, getResources().getColor(R.color.lightergreynew));
                    gd2.setColor(getResources().getColor(R.color.white));
                    btnToken.setBackgroundDrawable(gd2);
                    btnOnline.setBackgroundDrawable(gd2);
                    btnCreditCard.setBackgroundDrawable(gd2);
                    btnPayLater.setBackgroundDrawable(gd2);
                }else{
                    Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(), "Insufficient Token ",Toast.LENGTH_LONG).show();

                }

            }
        });

        btnToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero balance blocks token payment with a toast. Otherwise sendTAC asks the
                // server to send a TAC, the row is marked as chosen at once, and the TAC field
                // appears only if sendTAC receives the status "OK".
                if(token==0){
                    Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(), "No rewards available",Toast.LENGTH_LONG).show();
                }
                else{
                    new sendTAC().execute();
                    payment_using = "token";
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
                    gd.setStroke(1, Color.parseColor("#da1d23"));
                    gd.setColor(getResources().getColor(R.color.white));
                    btnToken.setBackgroundDrawable(gd);
                    GradientDrawable gd2 = new GradientDrawable();
                    gd2.setShape(GradientDrawable.RECTANGLE);
                    gd2.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
                    gd2.setStroke(1, getResources().getColor(R.color.lightergreynew));
                    gd2.setColor(getResources().getColor(R.color.white));
                    btnOnline.setBackgroundDrawable(gd2);
                    btnCreditCard.setBackgroundDrawable(gd2);
                    // btnPWR is reset too, so its border clears if rewards had been chosen before.
                    btnPWR.setBackgroundDrawable(gd2);
                    btnPayLater.setBackgroundDrawable(gd2);

                    // scroll to the bottom so the TAC field comes into view
                    Handler handlerTAC = new Handler();
                    // The scroll runs 1500 ms later, once the layout has had time to change; the
                    // distance is measured at that moment, so a TAC row that appears after the
                    // delay is not included in it.
                    handlerTAC.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // delta is the gap between the bottom of the last child plus bottom
                            // padding and the bottom of the visible area: content ending at 2400
                            // px with 20 px padding, scrolled to 800 px in a 1000 px view, scrolls
                            // by 2420 − 1800 = 620 px.
                            int count = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom();
                            int sy = scrollView.getScrollY();
                            int sh = scrollView.getHeight();
                            int delta = count - (sy + sh);
                            scrollView.smoothScrollBy(0, delta);
                        }
                    }, 1500);

                }

            }
        });



        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dispatches on payment_using. Every payment branch trims the guest fields and
                // requires name, phone and email to be non-empty; the token branch also needs a
                // TAC, and all branches except the hotel one check the email format before
                // starting any request.
                if(payment_using.equals("token") ) {

                    String tac_val = etTAC.getText().toString();
                    String first_name = etFirstName.getText().toString();
                    String last_name = etFirstName.getText().toString();
                    String phone = etPhone.getText().toString();
                    String notes = etAdditional.getText().toString();
                    String email = etEmail.getText().toString();
                    String final_firstname = first_name.trim();
                    String final_lastname = last_name.trim();
                    String final_phone = phone.trim();
                    String final_email = email.trim();
                    String final_notes = notes.trim();

                    if(tac_val.equals("")){
                        Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Please fill in your TAC number",Toast.LENGTH_LONG).show();

                    } else if(!final_firstname.equals("") && !final_lastname.equals("") && !final_phone.equals("") &&
                            !final_email.equals("")  ) {
                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(final_email).matches()) {
                            Toast.makeText(Hotel_Booking_Details_Activity.this, "Invalid email address",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else{
                            // Both spinners at "0" is taken as no arrival time, and the request
                            // then carries empty hour and minute values.
                            if (hour.equals("0") && minute.equals("0")){
                                hour = "";
                                minute = "";
                            }
                            // The TAC travels with the order itself, and sendPaymentToken finishes
                            // the booking from its own reply without opening a payment web view.
                            new sendPaymentToken(title,final_firstname,final_lastname,final_phone,final_email,hour,minute,final_notes,tac_val).execute();
                        }

                    }
                    else{
                        Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Please fill in all required field",Toast.LENGTH_LONG).show();
                    }


                }
                else if(payment_using.equals("rewards") ) {

                    String first_name = etFirstName.getText().toString();
                    String last_name = etFirstName.getText().toString();
                    String phone = etPhone.getText().toString();
                    String notes = etAdditional.getText().toString();
                    String email = etEmail.getText().toString();
                    String final_firstname = first_name.trim();
                    String final_lastname = last_name.trim();
                    String final_phone = phone.trim();
                    String final_email = email.trim();
                    String final_notes = notes.trim();

                     if(!final_firstname.equals("") && !final_lastname.equals("") && !final_phone.equals("") &&
                            !final_email.equals("")  ) {
                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(final_email).matches()) {
                            Toast.makeText(Hotel_Booking_Details_Activity.this, "Invalid email address",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else{
                            if (hour.equals("0") && minute.equals("0")){
                                hour = "";
                                minute = "";
                            }
                            // A rewards order is a two-step chain: sendPaymentRewards creates the
                            // order on the booking server, and then submitPaymentMethod registers
                            // a pending reward payment for the amount the server returned.
                            new sendPaymentRewards(title,final_firstname,final_lastname,final_phone,final_email,hour,minute,final_notes).execute();

                        }

                    }
                    else{
                        Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Please fill in all required field",Toast.LENGTH_LONG).show();
                    }


                }
                else if(payment_using.equals("online") ) {
                    String first_name = etFirstName.getText().toString();
                    String last_name = etFirstName.getText().toString();
                    String phone = etPhone.getText().toString();
                    String notes = etAdditional.getText().toString();
                    String email = etEmail.getText().toString();
                    String final_firstname = first_name.trim();
                    String final_lastname = last_name.trim();
                    String final_phone = phone.trim();
                    String final_email = email.trim();
                    String final_notes = notes.trim();

                    if(!final_firstname.equals("") && !final_lastname.equals("") && !final_phone.equals("") &&
                            !final_email.equals("")  ) {
                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(final_email).matches()) {
                            Toast.makeText(Hotel_Booking_Details_Activity.this, "Invalid email address",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else{
                            if (hour.equals("0") && minute.equals("0")){
                                hour = "";
                                minute = "";
                            }
                            // Totals below 1 are refused with a toast before any request is sent;
                            // the same check guards the card and pay-at-hotel routes.
                            if(room_total_with_extra < 1){
                                Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Minimum payment 2.00 MYR",Toast.LENGTH_LONG).show();
                            }
                            else {
                                new sendPaymentOnline(title, final_firstname, final_lastname, final_phone, final_email, hour, minute, final_notes).execute();
                            }
                        }

                    }
                    else{
                        Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Please fill in all required field",Toast.LENGTH_LONG).show();
                    }


                }
                else if(payment_using.equals("creditcard") ) {
                    String first_name = etFirstName.getText().toString();
                    String last_name = etFirstName.getText().toString();
                    String phone = etPhone.getText().toString();
                    String notes = etAdditional.getText().toString();
                    String email = etEmail.getText().toString();
                    String final_firstname = first_name.trim();
                    String final_lastname = last_name.trim();
                    String final_phone = phone.trim();
                    String final_email = email.trim();
                    String final_notes = notes.trim();


                    if(!final_firstname.equals("") && !final_lastname.equals("") && !final_phone.equals("") &&
                            !final_email.equals("")  ) {
                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(final_email).matches()) {
                            Toast.makeText(Hotel_Booking_Details_Activity.this, "Invalid email address",Toast.LENGTH_SHORT).show();
                            return;

                        } else {
                            if (hour.equals("0") && minute.equals("0")) {
                                hour = "";
                                minute = "";
                            }
                            if(room_total_with_extra < 1){
                                Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Minimum payment 2.00 MYR",Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Card payment differs from online banking only by payment_form=cc
                                // in the request URL; both send payment_method=online in the body.
                                new sendPaymentCreditCard(title, final_firstname, final_lastname, final_phone, final_email, hour, minute, final_notes).execute();
                            }
                        }

                    }
                    else{
                        Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Please fill in all required field",Toast.LENGTH_LONG).show();
                    }


                }
                else if(payment_using.equals("hotel") ) {

                    String first_name = etFirstName.getText().toString();
                    String last_name = etFirstName.getText().toString();
                    String phone = etPhone.getText().toString();
                    String notes = etAdditional.getText().toString();
                    String email = etEmail.getText().toString();
                    String final_firstname = first_name.trim();
                    String final_lastname = last_name.trim();
                    String final_phone = phone.trim();
                    String final_email = email.trim();
                    String final_notes = notes.trim();




                    // This branch checks only that the fields are non-empty; the arrival-time
                    // clearing and the minimum-total check below still apply.
                    if(!final_firstname.equals("") && !final_lastname.equals("") && !final_phone.equals("") && !final_email.equals("")) {

                            if (hour.equals("0") && minute.equals("0")){
                                hour = "";
                                minute = "";
                            }

                        if(room_total_with_extra < 1){
                            Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Minimum payment 2.00 MYR",Toast.LENGTH_LONG).show();
                        }
                        else {
                            new sendPaymentHotel(title, final_firstname, final_lastname, final_phone, final_email, hour, minute, final_notes).execute();
                        }

                    }
                    else{
                        Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Please fill in all required field",Toast.LENGTH_LONG).show();
                    }

                }
                else{
                    // Reached while payment_using is still "", which includes a rewards tap that
                    // was refused before any other row had been chosen.
                    Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Please choose payment method",Toast.LENGTH_LONG).show();
                }


            }
        });


        // Pan mode shifts the window instead of resizing it, so the keyboard does not shrink the
        // ScrollView while the guest fields are being typed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Paints the book button and the promo buttons from secondary_color with button_color text.
     * btnApplyPromo is rounded on its left corners and btnApplyNewPromo on its right, so side by
     * side inside whole_applypromo_button they form one pill.
     */
    public void setColor(){

        GradientDrawable bookBg = new GradientDrawable();
        bookBg.setShape(GradientDrawable.RECTANGLE);
        bookBg.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        bookBg.setColor(Color.parseColor(secondary_color));
        btnBook.setBackgroundDrawable(bookBg);
        txtBookNow.setTextColor(Color.parseColor(button_color));


        //Whole PromoCode Button
        GradientDrawable promobtnWhole = new GradientDrawable();
        promobtnWhole.setShape(GradientDrawable.RECTANGLE);
        promobtnWhole.setCornerRadii(new float[] {10, 10, 10, 10, 10, 10, 10, 10 });
        promobtnWhole.setColor( Color.parseColor(secondary_color));
        whole_applypromo_button.setBackgroundDrawable(promobtnWhole);

        //Apply Promo Button
        GradientDrawable promobgWeek = new GradientDrawable();
        promobgWeek.setShape(GradientDrawable.RECTANGLE);
        // Radii are ordered top-left, top-right, bottom-right, bottom-left, two values each, so
        // {10,10,0,0,0,0,10,10} rounds only the left side; the array below rounds only the right
        // side.
        promobgWeek.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10 });
        promobgWeek.setColor(Color.parseColor(secondary_color));
        btnApplyPromo.setBackgroundDrawable(promobgWeek);


        //Other Promo Button
        GradientDrawable promobgNext = new GradientDrawable();
        promobgNext.setShape(GradientDrawable.RECTANGLE);
        promobgNext.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0 });
        promobgNext.setColor(Color.parseColor(secondary_color));
        btnApplyNewPromo.setBackgroundDrawable(promobgNext);

        //Text Button Circle
        GradientDrawable promobtnText = new GradientDrawable();
        promobtnText.setShape(GradientDrawable.RECTANGLE);
        promobtnText.setCornerRadii(new float[] {10, 10, 10, 10, 10, 10, 10, 10 });
        promobtnText.setColor( Color.parseColor(secondary_color));
        btnApplyTextPromo.setBackgroundDrawable(promobtnText);

        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));
    }



    /**
     * Appends to the three lists, so a second call would duplicate every entry; onCreate calls it
     * once. The i % 5 test keeps 0, 5, ..., 55, which is twelve minute values out of sixty.
     */
    public void setArray(){
        title_array.add("Ms.");
        title_array.add("Mrs.");
        title_array.add("Mr.");
        title_array.add("Dr.");
        title_array.add("Prof.");
        title_array.add("Rev.");
        title_array.add("Other");

        for (int i = 0; i <24 ; i++) {
            hour_array.add(i+"");
        }

        for (int i = 0; i <60 ; i++) {
            if(i%5==0){
                minute_array.add(i+"");
            }

        }
    }

    /**
     * Reads the promo and payment flags from room_extra_json, then lays out the promo panel and
     * hides payment rows the server turns off. A parse failure is only printed, and
     * promo_code_applied and the payment_via_* flags keep the values they had, which in onCreate
     * means no promo and all rows shown.
     */
    public void checkPromoCode(){
        // The local JSONObject named payment_method hides the String field of the same name inside
        // this method, so the gateway name read from the intent is not changed here.
        JSONObject result,payment_method;
        try {
            JSONObject obj = new JSONObject(room_extra_json);
            result = obj.getJSONObject("result");
            String promo_used = result.getString("promo_code_used");

            if(promo_used.equals("1")){
                promo_code_applied = true;
            }
            else {
                promo_code_applied = false;
            }

            // getString throws when any of the five keys is missing; flags read before the missing
            // key keep their new values, and the rest keep their previous ones.
            if(result.has("payment_method")) {
                payment_method = result.getJSONObject("payment_method");
                System.out.println("ssssssssddddddddddddddssssssss "+payment_method);
                payment_via_token = payment_method.getString("token");
                payment_via_credit_card = payment_method.getString("credit_card");
                payment_via_online_banking = payment_method.getString("online_banking");
                payment_via_pay_at_hotel = payment_method.getString("pay_at_hotel");
                payment_via_rewards = payment_method.getString("pay_with_reward");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // With a code already applied, the panel shows the removal prompt and btnApplyPromo, now
        // alone, gets four rounded corners. title_promo is filled in by CheckPromoCode, which
        // rewrites this text when it finds the matching promo.
        if(promo_code_applied){
            promo_code_layout.setVisibility(View.VISIBLE);
            txtPromoCodeDesc.setText(resources_language.getString(R.string.promo_using_msg)+" \n" +title_promo+resources_language.getString(R.string.remove_promo_msg)+"\n ");
            btnApplyPromo.setText(resources_language.getString(R.string.booking_removepromo));
            txtPromoCodeTitle.setVisibility(View.GONE);
            txtPromoCode.setVisibility(View.GONE);
            txtPromoCodeTitle.setVisibility(View.GONE);
            txtTNC_promo.setVisibility(View.GONE);
            btnApplyNewPromo.setVisibility(View.GONE);
            separator_promo.setVisibility(View.GONE);



            GradientDrawable promobgWeek = new GradientDrawable();
            promobgWeek.setShape(GradientDrawable.RECTANGLE);
            promobgWeek.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
            promobgWeek.setColor(Color.parseColor(secondary_color));
            btnApplyPromo.setBackgroundDrawable(promobgWeek);


            new CheckPromoCode().execute();

        }
        else{
            promo_code_layout.setVisibility(View.GONE);

            // No code applied: a user with status "1" gets a suggested code from GetPromoCode, and
            // the panel stays hidden otherwise.
            if(status.equals("1")){
                new GetPromoCode().execute();
            }

        }

        //*******Payment Method Available*****//
        if(payment_via_credit_card.equals("0")){
            btnCreditCard.setVisibility(View.GONE);
        }
        // Flags of "0" for credit card, online banking and pay at hotel each hide their row; any
        // other value, including the "" left by a failed parse, keeps the row visible.
        if(payment_via_online_banking.equals("0")){
            btnOnline.setVisibility(View.GONE);
        }
        if(payment_via_pay_at_hotel.equals("0")){
            btnPayLater.setVisibility(View.GONE);
        }
        // With status "0" the rewards row is hidden whatever the flags say; otherwise a
        // pay_with_reward flag of "0" hides both the rewards and the token rows, and a token flag
        // of "0" hides the token row.
        if(status.equals("0")){
            btnPWR.setVisibility(View.GONE);
        }
        else{
            if(payment_via_rewards.equals("0")){
                btnPWR.setVisibility(View.GONE);
                btnToken.setVisibility(View.GONE);
            }
            if(payment_via_token.equals("0")){
                btnToken.setVisibility(View.GONE);
            }
        }

        //*******Payment Method Available*****//


    }

    /**
     * Builds and shows a non-cancelable progress dialog with a transparent window and the
     * progressdialog layout. show() comes before setContentView because an AlertDialog installs
     * its own content when first shown, which would replace an earlier layout; a BadTokenException
     * from a window that is gone is ignored. Callers call show() again, which keeps the dialog on
     * screen.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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

        int id = item.getItemId();

        // menuRight opens or closes the drawer on the right edge; other items go to the default
        // handling.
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
     * Reloads the language context so promo texts written afterwards use the current choice,
     * restarts the agent poll when status is "1", and rebuilds the drawer lists with the current
     * status.
     */
    @Override
    public void onResume() {
        super.onResume();

        //******Set LAnguage Start***********//
        SharedPreferences language_get = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_get.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        if(status.equals("1")){
            checkingAgentStatus();
        }
        DrawerItem drawer_item = new DrawerItem();
        drawer_item.DrawerItem(this, rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runnables posted to a Handler travel as messages with what 0, so removeMessages(0) drops
        // the pending poll. The guard matches the one in onResume, which is where
        // handlerCheckAgent gets created.
        if(status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Starts a poll every 5000 ms: each run reads the saved agent value and, when it is neither ""
     * nor "null", lets AgentCheckingClass check it for this activity, then posts itself again. The
     * login status is read once here, so a change during the poll is seen only at the next
     * onResume.
     */
    private void checkingAgentStatus(){
        final String status_login = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status_login);
        if (status_login.equals("1")) {

            // A new Handler is made on each call; onPause clears the previous one's messages
            // before the next onResume replaces it.
            handlerCheckAgent = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    if (status_login.equals("1")) {
                        SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = login_preference.getString("agent", "null");
                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass agent_checking = new AgentCheckingClass();
                            agent_checking.checkingAgentStatus(Hotel_Booking_Details_Activity.this);

                        }
                    }
                    // Rescheduling happens whatever the agent value is, so the loop keeps running
                    // until onPause removes the message.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            };

            handlerCheckAgent.postDelayed(r, 5000);
        }
    }



    /**
     * Requests the room price again after a promo change, behind a blocking progress dialog.
     * doInBackground writes room_extra_json, room_price and promo_code_applied on the worker
     * thread; onPostExecute, which AsyncTask runs on the main thread after that work is visible,
     * recomputes the totals and updates the promo panel.
     */
    public class getRoomNewPrice extends AsyncTask<String,String,String> {

        public getRoomNewPrice() {

        }

        ProgressDialog pd;
        boolean no_connection = false;
        int count_extras;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }



        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");
            String url="";

            // Promo parameters are sent only when the agent value is neither "" nor "null" and has
            // at least 5 characters; otherwise the plain price request goes out and no code or
            // removal flag is included.
            if(!agent.equals("") && !agent.equals("null")&& agent.length()>=5) {

                if(promo_code.equals("")){
                    url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "bookingapps2" + "&action=" + "extralist" +
                            "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show
                            + "&booking_key=" + booking_key + "&room_id=" + room_id + "&room_qty=" + room_qty +
                            "&agent=" + agent;
                }else{
                    // promo_code_removed selects between sending the code and asking the server to
                    // drop it with remove_code=1. The code is URL-encoded, so "SAVE 10" is sent as
                    // "SAVE+10"; if encoding throws, the raw text is used.
                    if(promo_code_removed==false){
                        String promo_param = promo_code;
                        try {
                            promo_param = URLEncoder.encode(promo_code, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "bookingapps2" + "&action=" + "extralist" +
                                "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show
                                + "&booking_key=" + booking_key + "&room_id=" + room_id + "&room_qty=" + room_qty +
                                "&agent=" + agent + "&promo_code=" + promo_param;
                    }
                    else{
                        url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "bookingapps2" + "&action=" + "extralist" +
                                "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show
                                + "&booking_key=" + booking_key + "&room_id=" + room_id + "&room_qty=" + room_qty +
                                "&agent=" + agent + "&remove_code=" + 1 ;
                    }

                }

            }
            else {
                url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "bookingapps2" + "&action=" + "extralist" +
                        "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show
                        + "&booking_key=" + booking_key + "&room_id=" + room_id + "&room_qty=" + room_qty;
            }

            System.out.print(url);

            try {
                URL link = new URL(url);
                HttpURLConnection con = (HttpURLConnection) link.openConnection();

                con.setRequestMethod("GET");

                // getResponseCode sends the request. getInputStream throws an IOException for
                // error statuses, so a server error follows the same no-connection path as a
                // network failure.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println(response.toString());

                // The full reply replaces room_extra_json even when it fails to parse below, so a
                // later checkPromoCode reads this reply.
                room_extra_json = response.toString();

                JSONObject result_2;
                JSONArray extra_list,room_price_array;
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    result_2 = obj.getJSONObject("result");
                    extra_list = result_2.getJSONArray("extra_list");
                    room_price_array = result_2.getJSONArray("room_price");


                    count_extras = extra_list.length();

                        // The loop keeps only the last entry's final price: with
                        // [{"final":120},{"final":100}] room_price becomes 100. An empty array
                        // leaves room_price unchanged.
                        for (int j = 0; j < room_price_array.length(); j++) {
                            JSONObject obj_session = room_price_array.getJSONObject(j);
                            room_price = obj_session.getDouble("final");
                        }

                        // promo_code_used is read after room_price, so a reply without it still
                        // updates the price but throws before promo_code_applied changes.
                        String promo_used = result_2.getString("promo_code_used");

                        if(promo_used.equals("1")){
                            promo_code_applied = true;
                        }
                        else {
                            promo_code_applied = false;
                        }


                }
                catch (JSONException e) {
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

            // On a network failure the alert shows and the prices and promo views stay as they
            // were; the progress dialog is dismissed in both cases at the end.
            if(no_connection){
                connection_alert();
            }
            else {

                promo_auto_layout.setVisibility(View.VISIBLE);
                promo_enter_layout.setVisibility(View.GONE);

                txtroomprice.setText(String.format( "%.2f", room_price)+" "+currency);
                // The total uses the new room_price with the room_extra from the intent: a final
                // price of 100.00 for 2 rooms plus 30.00 of extras gives 230.00, shown as both
                // total and deposit.
                room_total_with_extra = (room_price * room_qty) + room_extra;
                txtextraprice.setText(String.format( "%.2f", room_extra)+" "+currency);
                txttotalprice.setText(String.format( "%.2f", room_total_with_extra)+" "+currency);
                txtdeposit.setText(String.format( "%.2f", room_total_with_extra)+" "+currency);

                if(promo_code_applied){
                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeDesc.setText(resources_language.getString(R.string.promo_using_msg)+ " \n" +title_promo+resources_language.getString(R.string.remove_promo_msg)+"\n ");
                    btnApplyPromo.setText(resources_language.getString(R.string.booking_removepromo));
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtPromoCode.setVisibility(View.GONE);
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtTNC_promo.setVisibility(View.GONE);
                    btnApplyNewPromo.setVisibility(View.GONE);
                    separator_promo.setVisibility(View.GONE);
                    new CheckPromoCode().execute();
                }
                else{
                    promo_code_layout.setVisibility(View.GONE);
                    // The wrong-code toast needs a non-empty code that the server did not accept
                    // and no pending removal; after a removal the panel just closes and, for
                    // status "1", a new suggestion may be fetched.
                    if(!promo_code.equals("") && promo_code_applied==false && promo_code_removed==false){
                        Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Wrong promo code entered",Toast.LENGTH_LONG).show();
                    }
                    if(status.equals("1")){
                        new GetPromoCode().execute();
                    }

                }
            }
            // Dismissed after any follow-up promo task has been started; CheckPromoCode and
            // GetPromoCode show no dialog of their own.
            pd.dismiss();
        }
    }

    /**
     * Fetches one suggested code for the company, agent and stay dates and fills the promo panel
     * with it. On success it overwrites promo_code with the suggestion, so a later tap on
     * btnApplyPromo sends that code. No progress dialog is shown.
     */
    public class GetPromoCode extends AsyncTask<String,String,String> {



        public GetPromoCode() {

        }

        boolean no_connection = false;
        /**
         * title starts as "" so onPostExecute can call equals on it when no result was read;
         * description and error_message start as null.
         */
        String title="",description,error_message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");
            String url="";

            // The agent value is sent as read, including the text "null", unlike the price and
            // order requests that test it first.
            url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "miscapps" + "&action=" + "promocode" +"&company_id=" + company_id + "&agent=" + agent+ "&date_from=" + date_from_show + "&date_to=" + date_to_show;
            System.out.print(url);

            try {
                URL link = new URL(url);
                HttpURLConnection con = (HttpURLConnection) link.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println(response.toString());

                JSONObject obj,result;
                try {
                    obj = new JSONObject(response.toString());
                    // A top-level error_message means no suggestion. Otherwise result must hold
                    // title, description and code; if one is missing, getString throws and the
                    // fields set before it keep their new values.
                    if(obj.has("error_message")){
                        error_message = obj.getString("error_message");
                    }
                    else {
                        error_message="none";
                        result = obj.getJSONObject("result");
                        title = result.getString("title");
                        description = result.getString("description");
                        promo_code = result.getString("code");
                    }
                }
                catch (JSONException e) {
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
            }
            else {
                // If the response failed to parse, error_message stays null and the panel stays
                // hidden; the panel needs both "none" and a non-empty title.
                if ("none".equals(error_message) && !title.equals("")) {
                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);
                    // The whole "Promo Code : CODE" text is bold, because the span runs from 0 to
                    // the builder's full length.
                    SpannableStringBuilder str_code = new SpannableStringBuilder("Promo Code : " + promo_code);
                    str_code.setSpan(new StyleSpan(Typeface.BOLD), 0, str_code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtPromoCode.setText(str_code);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);
                    btnApplyTextPromo.setText(resources_language.getString(R.string.booking_applypromo));
                    btnApplyNewPromo.setVisibility(View.VISIBLE);
                    separator_promo.setVisibility(View.VISIBLE);
                } else {
                    promo_code_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up the applied code among the promotions the same endpoint lists under result_2, to
     * get its title for the removal prompt. When no entry matches, the panel closes and, for
     * status "1", a new suggestion is fetched.
     */
    public class CheckPromoCode extends AsyncTask<String,String,String> {



        public CheckPromoCode() {

        }

        /**
         * apply_promo becomes true once any listed code equals promo_code; it stays false on an
         * error reply or a parse failure.
         */
        boolean no_connection = false,apply_promo = false;
        String title,description,error_message;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");
            String url="";

            // Same request as GetPromoCode; this task reads the result_2 list instead of the
            // single result object.
            url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "miscapps" + "&action=" + "promocode" +"&company_id=" + company_id + "&agent=" + agent+ "&date_from=" + date_from_show + "&date_to=" + date_to_show;
            System.out.print(url);

            try {
                URL link = new URL(url);
                HttpURLConnection con = (HttpURLConnection) link.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println(response.toString());

                JSONObject obj;
                JSONArray result_2;
                try {
                    obj = new JSONObject(response.toString());
                    if(obj.has("error_message")){
                        error_message = obj.getString("error_message");
                    }
                    else {
                        error_message="none";
                        result_2 = obj.getJSONArray("result_2");

                        // Each entry is read in full, so an entry missing any of the seven keys
                        // throws and stops the scan, keeping any match found before it. When
                        // several entries share the code, the last one's title is kept.
                        for (int i = 0; i < result_2.length(); i++) {
                            JSONObject currentObject = result_2.getJSONObject(i);
                            String title = currentObject.getString("title");
                            String description = currentObject.getString("description");
                            String date_from = currentObject.getString("date_from");
                            String date_to = currentObject.getString("date_to");
                            String code = currentObject.getString("code");
                            String coupon_remain = currentObject.getString("coupon_remain");
                            String person_remain = currentObject.getString("person_remain");

                            System.out.println("PROMOOOO "+promo_code +" "+code);

                            // Exact, case-sensitive comparison with promo_code, so "SAVE10" does
                            // not match "save10".
                            if(code.equals(promo_code)) {
                                apply_promo = true;
                                title_promo = title;

                            }

                        }
                    }
                }
                catch (JSONException e) {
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
            }
            else{
                // A match redraws the panel in its applied state with the found title; the text is
                // built from resources_language, so it follows the language active at this moment.
                if(apply_promo) {
                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeDesc.setText(resources_language.getString(R.string.promo_using_msg)+ " \n" +title_promo+(resources_language.getString(R.string.remove_promo_msg)) +"\n ");
                    btnApplyPromo.setText(resources_language.getString(R.string.booking_removepromo));
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtPromoCode.setVisibility(View.GONE);
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtTNC_promo.setVisibility(View.GONE);
                    btnApplyNewPromo.setVisibility(View.GONE);
                    separator_promo.setVisibility(View.GONE);
                    GradientDrawable promobgWeek = new GradientDrawable();
                    promobgWeek.setShape(GradientDrawable.RECTANGLE);
                    promobgWeek.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
                    promobgWeek.setColor(Color.parseColor(secondary_color));
                    btnApplyPromo.setBackgroundDrawable(promobgWeek);

                }
                else {
                    promo_code_layout.setVisibility(View.GONE);
                    if(status.equals("1")){
                        new GetPromoCode().execute();
                    }

                }
            }
        }
    }

    /**
     * Second step of a rewards payment: registers a pending reward payment for the order and, on
     * success, opens the confirmation page and closes this screen. The amount is sent both as
     * amount and as token, and the confirmation page is told the whole sum is paid in tokens with
     * zero cash.
     */
    public class submitPaymentMethod extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;
        double amount;

        String success, outlet_id,error,secure_key,tac,type,booking_no,outlet_name,outlet_address,company_id;

        public submitPaymentMethod(String company_id,String outlet_id,String booking_no,double amount,String type) {
            this.company_id = company_id;
            this.outlet_id = outlet_id;
            this.booking_no = booking_no;
            this.amount = amount;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String access_key = login_preference.getString("aKey", "null");

            // access_key comes from the saved aKey preference, and amount is appended through
            // double-to-string conversion, so 230.0 is sent as "230.0".
            String url = "https://rewards.example/ios/" + "epayment.php" + "?action=" + "pending" +
                    "&outlet_id=" + outlet_id + "&access_key=" + access_key+ "&amount=" + amount + "&token=" + amount + "&bill_no=" + booking_no+ "&company_id=" + company_id+ "&type=" + type;

            try {
                URL link = new URL(url);
                HttpURLConnection con = (HttpURLConnection) link.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println("Result "+response.toString());

                JSONObject obj;
                try {
                    obj = new JSONObject(response.toString());
                    // A reply with success must also carry secure_key, tac and an outlet object
                    // with name and address, or the JSONException path marks it as "error" with
                    // the message "Error".
                    if(obj.has("success")) {
                        success = obj.getString("success");
                        secure_key = obj.getString("secure_key");
                        tac = obj.getString("tac");
                        System.out.println(" kjfkdshfkhgkj >>>>>> "+secure_key);

                        JSONObject outlet = obj.getJSONObject("outlet");
                        outlet_name = outlet.getString("name");
                        outlet_address = outlet.getString("address");
                    }

                    else {

                        success="error";
                        error = obj.getString("error");
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    success = "error";
                    error = "Error";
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
            }
            else {

                // A response that fails to parse sets success to "error", so the error toast is
                // shown instead.
                if (!success.equals("error")){

                    // PURCHASE_AMOUNT and TOKEN_AMOUNT both take the server amount, BILL_NO takes
                    // the activity's booking_key, and SECURE_KEY comes from the pending-payment
                    // reply.
                    Intent go = new Intent(Hotel_Booking_Details_Activity.this,Hotel_Booking_Rewards_Confirm_Page.class);
                    Bundle bu = new Bundle();
                    bu.putString("MERCHANT_ID",outlet_id);
                    bu.putDouble("PURCHASE_AMOUNT",amount);
                    bu.putDouble("TOKEN_AMOUNT",amount);
                    bu.putDouble("CASH_AMOUNT",0);
                    bu.putString("BILL_NO",booking_key);
                    bu.putString("SECURE_KEY",secure_key);
                    go.putExtras(bu);
                    startActivity(go);
                    finish();

                }
                else {
                    Toast.makeText(Hotel_Booking_Details_Activity.this, error, Toast.LENGTH_SHORT).show();

                }


            }

            pd.dismiss();

        }
    }


    /**
     * First step of a rewards payment: posts the guest details with payment_method=pay_with_reward
     * and, when the server returns an order, hands its company, outlet, booking number, amount and
     * type to submitPaymentMethod.
     */
    public class sendPaymentRewards extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String booking_no, outlet_id,error, company_id_received,success,type;

        double amount;
        String title, fname, lname, phone, email, hour, minute, notes;

        public sendPaymentRewards(String title, String fname, String lname, String phone, String email, String hour, String minute, String notes) {
            this.title = title;
            this.fname = fname;
            this.lname = lname;
            this.phone = phone;
            this.email = email;
            this.hour = hour;
            this.minute = minute;
            this.notes = notes;


        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");

            try {
                // Free-text fields are URL-encoded, which turns spaces into '+'; title, hour and
                // minute come from fixed lists and are left as they are. The replace below then
                // changes only spaces still present, so values such as "Mr." or "" pass unchanged.
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = URLEncoder.encode(phone, "UTF-8");
                email = URLEncoder.encode(email, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = "";
            String urlParameters = "title=" + title + "&fname=" + fname + "&lname=" + lname + "&phone=" + phone + "&email=" + email + "&hour=" + hour + "&minute=" + minute + "&notes="
                    + notes + "&payment_method=pay_with_reward&json=0";


            urlParameters = urlParameters.replace(" ", "%20");

            // Content-Length is counted in UTF-8 bytes. The encoded body is plain ASCII, so
            // writeBytes, which writes one byte per char, sends exactly that many bytes.
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            // The agent parameter is added only for an agent value that is neither "" nor "null"
            // and has at least 5 characters; the other order requests use the same test.
            if(!agent.equals("") && !agent.equals("null")&& agent.length()>=5) {
                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder" + "&payment_form=default"
                        + "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key + "&agent=" + agent;
            }
            else {

                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder" + "&payment_form=default"+ "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key;
            }


            try {
                URL link = new URL(url);
                // The cast to HttpsURLConnection relies on the https scheme of the URL; an http
                // URL would yield a plain connection and a ClassCastException.
                HttpsURLConnection con = (HttpsURLConnection) link.openConnection();


                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");

                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);
                // setDoOutput(true) has to come before getOutputStream, which refuses to return a
                // stream otherwise; the body is written and closed before getResponseCode sends
                // the request.
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println("Result : " + response.toString());

                JSONObject obj,result;
                try {
                    obj = new JSONObject(response.toString());
                    // error_message from the server, or "Error" after a parse failure, stops the
                    // chain; error stays null only when all five result fields were read.
                    if(obj.has("error_message")){
                        error = obj.getString("error_message");
                    }
                    else {
                        result = obj.getJSONObject("result");
                        company_id_received = result.getString("company_id");
                        outlet_id = result.getString("outlet_id");
                        booking_no = result.getString("booking_no");
                        amount = result.getDouble("amount");
                        type = result.getString("type");
                    }

                }
                catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    error = "Error";

                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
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
            else {

                // If the order was refused or the response failed to parse, error is set and no
                // pending payment is sent.
                if (error != null) {
                    Toast.makeText(Hotel_Booking_Details_Activity.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    // company_id_received from the reply is passed on, not the activity's
                    // company_id, together with the outlet, booking number, amount and type the
                    // server chose.
                    new submitPaymentMethod(company_id_received,outlet_id,booking_no,amount,type).execute();
                }

            }

            pd.dismiss();

        }
    }

    /**
     * Posts the order with payment_method=pay_at_hotel and opens a payment web view with the raw
     * reply. The reply is kept as text and not parsed, and the web view receives it together with
     * hotel_id and company_id.
     */
    public class sendPaymentHotel extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String html_payment,error;
        String title, fname, lname, phone, email, hour, minute, notes;

        public sendPaymentHotel(String title, String fname, String lname, String phone, String email, String hour, String minute, String notes) {
            this.title = title;
            this.fname = fname;
            this.lname = lname;
            this.phone = phone;
            this.email = email;
            this.hour = hour;
            this.minute = minute;
            this.notes = notes;


        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");

            try {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = URLEncoder.encode(phone, "UTF-8");
                email = URLEncoder.encode(email, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = "";
            String urlParameters = "title=" + title + "&fname=" + fname + "&lname=" + lname + "&phone=" + phone + "&email=" + email + "&hour=" + hour + "&minute=" + minute + "&notes="
                    + notes + "&payment_method=pay_at_hotel&json=0";


            urlParameters = urlParameters.replace(" ", "%20");

            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            if(!agent.equals("") && !agent.equals("null")&& agent.length()>=5) {
                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder" + "&payment_form=default"
                        + "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key + "&agent=" + agent;
            }
            else {

                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder" + "&payment_form=default"+ "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key;
            }


            try {
                URL link = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) link.openConnection();


                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");

                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println("Result : " + response.toString());
                // The whole reply body is kept as the page to show; no status code or content
                // check is made before the web view opens.
                html_payment = response.toString();



            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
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
            else {

                System.out.println(" PAYMENT METHOD FOR THIS HOTEL "+payment_method);

                // The gateway name from the intent picks the web view: either of the two spellings
                // tested opens the first activity, and any other value, including the "" default,
                // opens the second. This screen then finishes.
                if(payment_method.equals("EGHL") || payment_method.equals("eGHL")){
                    Intent go = new Intent(Hotel_Booking_Details_Activity.this,WebView_Payment_EGHL.class);
                    Bundle bu = new Bundle();
                    bu.putString("html_payment",html_payment);
                    bu.putString("hotel_id",hotel_id);
                    bu.putString("company_id",company_id);
                    go.putExtras(bu);
                    startActivity(go);
                    finish();
                }
                else{
                    Intent go = new Intent(Hotel_Booking_Details_Activity.this,WebView_Payment_MOL.class);
                    Bundle bu = new Bundle();
                    bu.putString("html_payment",html_payment);
                    bu.putString("hotel_id",hotel_id);
                    bu.putString("company_id",company_id);
                    go.putExtras(bu);
                    startActivity(go);
                    finish();
                }



            }

            pd.dismiss();

        }
    }

    /**
     * Same flow as sendPaymentHotel, but the body carries payment_method=online and the URL
     * carries payment_form=cc; the reply is passed to the same pair of web views.
     */
    public class sendPaymentCreditCard extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String html_payment,error;
        String title, fname, lname, phone, email, hour, minute, notes;

        public sendPaymentCreditCard(String title, String fname, String lname, String phone, String email, String hour, String minute, String notes) {
            this.title = title;
            this.fname = fname;
            this.lname = lname;
            this.phone = phone;
            this.email = email;
            this.hour = hour;
            this.minute = minute;
            this.notes = notes;


        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");

            try {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = URLEncoder.encode(phone, "UTF-8");
                email = URLEncoder.encode(email, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = "";
            String urlParameters = "title=" + title + "&fname=" + fname + "&lname=" + lname + "&phone=" + phone + "&email=" + email + "&hour=" + hour + "&minute=" + minute + "&notes="
                    + notes + "&payment_method=online&json=0";


            urlParameters = urlParameters.replace(" ", "%20");

            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            if(!agent.equals("") && !agent.equals("null")&& agent.length()>=5) {
                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder" + "&payment_form=cc"
                        + "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key + "&agent=" + agent;
            }
            else {

                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder" + "&payment_form=cc"+ "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key;
            }


            try {
                URL link = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) link.openConnection();


                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");

                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println("Result : " + response.toString());
                html_payment = response.toString();



            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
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
            else {

                System.out.println(" PAYMENT METHOD FOR THIS HOTEL "+payment_method);

                if(payment_method.equals("EGHL") || payment_method.equals("eGHL")){
                    Intent go = new Intent(Hotel_Booking_Details_Activity.this,WebView_Payment_EGHL.class);
                    Bundle bu = new Bundle();
                    bu.putString("html_payment",html_payment);
                    bu.putString("hotel_id",hotel_id);
                    bu.putString("company_id",company_id);
                    go.putExtras(bu);
                    startActivity(go);
                    finish();
                }
                else{
                    Intent go = new Intent(Hotel_Booking_Details_Activity.this,WebView_Payment_MOL.class);
                    Bundle bu = new Bundle();
                    bu.putString("html_payment",html_payment);
                    bu.putString("hotel_id",hotel_id);
                    bu.putString("company_id",company_id);
                    go.putExtras(bu);
                    startActivity(go);
                    finish();
                }


            }

            pd.dismiss();

        }
    }

    /**
     * Same flow as sendPaymentCreditCard with payment_form=default; the bodies are identical, so
     * the form parameter alone tells the two routes apart on the server.
     */
    public class sendPaymentOnline extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String html_payment,error;
        String title, fname, lname, phone, email, hour, minute, notes;

        public sendPaymentOnline(String title, String fname, String lname, String phone, String email, String hour, String minute, String notes) {
            this.title = title;
            this.fname = fname;
            this.lname = lname;
            this.phone = phone;
            this.email = email;
            this.hour = hour;
            this.minute = minute;
            this.notes = notes;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");

            try {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = URLEncoder.encode(phone, "UTF-8");
                email = URLEncoder.encode(email, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = "";
            String urlParameters = "title=" + title + "&fname=" + fname + "&lname=" + lname + "&phone=" + phone + "&email=" + email + "&hour=" + hour + "&minute=" + minute + "&notes="
                    + notes + "&payment_method=online&json=0";


            urlParameters = urlParameters.replace(" ", "%20");

            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            if(!agent.equals("") && !agent.equals("null")&& agent.length()>=5) {
                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder" + "&payment_form=default"
                        + "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key + "&agent=" + agent;
            }
            else {

                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder" + "&payment_form=default"+ "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key;
            }


            try {
                URL link = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) link.openConnection();


                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");

                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println("Result : " + response.toString());
                html_payment = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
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
            else {

                System.out.println(" PAYMENT METHOD FOR THIS HOTEL "+payment_method);

                if(payment_method.equals("EGHL") || payment_method.equals("eGHL")){
                    Intent go = new Intent(Hotel_Booking_Details_Activity.this,WebView_Payment_EGHL.class);
                    Bundle bu = new Bundle();
                    bu.putString("html_payment",html_payment);
                    bu.putString("hotel_id",hotel_id);
                    bu.putString("company_id",company_id);
                    go.putExtras(bu);
                    startActivity(go);
                    finish();
                }
                else{
                    Intent go = new Intent(Hotel_Booking_Details_Activity.this,WebView_Payment_MOL.class);
                    Bundle bu = new Bundle();
                    bu.putString("html_payment",html_payment);
                    bu.putString("hotel_id",hotel_id);
                    bu.putString("company_id",company_id);
                    go.putExtras(bu);
                    startActivity(go);
                    finish();
                }

            }

            pd.dismiss();

        }
    }


    /**
     * Posts the order with payment_method=token and the TAC, then reads a status from the reply.
     * Unlike the other routes it opens no web view: a status of "OK" shows a completion toast and
     * closes the screen.
     */
    public class sendPaymentToken extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;

        /**
         * error_messae holds "none" on success, the server's error_message, or the fixed "Error";
         * result_to_view keeps the returned status for onPostExecute.
         */
        String success,error,error_messae,result_to_view;
        String title, fname, lname, phone, email, hour, minute, notes, tac;


        public sendPaymentToken(String title, String fname, String lname, String phone, String email, String hour, String minute, String notes, String tac) {
            this.title = title;
            this.fname = fname;
            this.lname = lname;
            this.phone = phone;
            this.email = email;
            this.hour = hour;
            this.minute = minute;
            this.notes = notes;
            this.tac = tac;

        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");

            try {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = URLEncoder.encode(phone, "UTF-8");
                email = URLEncoder.encode(email, "UTF-8");
                // The TAC is encoded as well, since it is typed by the user and may contain any
                // characters.
                tac = URLEncoder.encode(tac, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = "";
            String urlParameters = "title=" + title + "&fname=" + fname + "&lname=" + lname + "&phone=" + phone + "&email=" + email + "&hour=" + hour + "&minute=" + minute + "&notes="
                   + notes + "&payment_method=token&tac=" + tac;


            urlParameters = urlParameters.replace(" ", "%20");

            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            if(!agent.equals("") && !agent.equals("null")&& agent.length()>=5) {
                // No payment_form parameter is sent for token payments; the agent rule matches the
                // other order requests.
                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder"+"&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key + "&agent=" + agent;
            }
            else {

                url = "https://reservations.example/hotelbookingdev/hotel/?form=paymentapps2" + "&action=" + "processorder"+ "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key;
            }


            try {
                URL link = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) link.openConnection();


                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");

                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println("Result : " + response.toString());

                JSONObject obj,result;
                try {
                    obj = new JSONObject(response.toString());
                    if(obj.has("error_message")){
                        error_messae = obj.getString("error_message");
                    }
                    else{
                        // result can be an empty JSON array or an object, so its text form "[]" is
                        // checked before getJSONObject, which would throw on an array. A missing
                        // result key throws and becomes "Error".
                        String result_string = obj.getString("result");
                        if(result_string.equals("[]")){
                            error_messae = "Error";
                        }
                        else{
                            result = obj.getJSONObject("result");

                            // error_messae becomes "none" only when result has a status; a result
                            // object without one is reported as "Error".
                            if(result.has("status")){
                                error_messae = "none";
                                result_to_view = result.getString("status");
                            }
                            else{
                                error_messae = "Error";
                            }
                        }

                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    error_messae = "Error";
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1"+e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the outcome is handled, so it is gone before the
            // toast shows or the screen finishes.
            pd.dismiss();
            if(no_connection){
                connection_alert();
            }
            else {

                if(error_messae.equals("none")){

                    // A status other than "OK" leaves the screen open with no message.
                    if(result_to_view.equals("OK")){
                        Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),"Booking completed",Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
                else{

                    Toast.makeText(Hotel_Booking_Details_Activity.this.getApplicationContext(),error_messae,Toast.LENGTH_LONG).show();
                }



            }


        }
    }

    /**
     * Used by each task's network-failure path; the OK button only cancels the dialog, so nothing
     * is retried and the screen stays as it was.
     */
    public void connection_alert(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Sends the tac request for this booking after sendTAC succeeds. Only a network failure
     * changes the screen, by showing the connection alert; the dialog is dismissed either way.
     */
    public class getTAC extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }



        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");
            String url="";

            // No agent parameter is added to this request, unlike sendTAC.
            url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "paymentapps" + "&action=" + "tac" +
                    "&booking_key=" + booking_key+ "&company_id=" + company_id + "&hotel_id=" + hotel_id ;

            System.out.print(url);

            try {
                URL link = new URL(url);
                HttpURLConnection con = (HttpURLConnection) link.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println(response.toString());

                JSONObject obj;
                try {
                    obj = new JSONObject(response.toString());

                }
                catch (JSONException e) {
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
            }

            pd.dismiss();
        }
    }

    /**
     * Asks the server to send a TAC for a token payment, adding the agent when it passes the usual
     * test, and reveals the TAC field when the reply's result.status is "OK".
     */
    public class sendTAC extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }



        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String agent = login_preference.getString("agent", "null");
            String url="";

            if(!agent.equals("") && !agent.equals("null")&& agent.length()>=5) {
                url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "paymentapps" + "&action=" + "sendtokentac" +
                        "&booking_key=" + booking_key+"&agent=" + agent+ "&company_id=" + company_id + "&hotel_id=" + hotel_id ;
            }
            else {
                url = "https://reservations.example/hotelbookingdev/hotel/?form=" + "paymentapps" + "&action=" + "sendtokentac" +
                        "&booking_key=" + booking_key+ "&company_id=" + company_id + "&hotel_id=" + hotel_id ;
            }


            System.out.print(url);

            try {
                URL link = new URL(url);
                HttpURLConnection con = (HttpURLConnection) link.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println(response.toString());

                JSONObject obj,result;
                try {
                    obj = new JSONObject(response.toString());
                    result = obj.getJSONObject("result");
                    status = result.getString("status");

                }
                catch (JSONException e) {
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
            }
            else{
                // status stays null if the response failed to parse, and the TAC field then stays
                // hidden.
                if("OK".equals(status)){
                    etTAC_layout.setVisibility(View.VISIBLE);


                    // getTAC runs only after the "OK" status, with the field already visible.
                    new getTAC().execute();
                }
            }

            pd.dismiss();
        }
    }

    /**
     * Fetches the reward dashboard for the saved aKey, caches the raw reply in
     * DashboardUserProfile with the key and time, and sets token from the user's credit. It is
     * started from User_Profile, so its credit replaces any token value the profile gave.
     */
    public class getRewardsPoint extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;
        double credit;
        String firstname,email,reputationgain,chances,save;
        int ic_email;
        float spendF,creditF;
        double totalspend = 0;

        public getRewardsPoint() {


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();



        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_preference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String access_key = login_preference.getString("aKey", "null");
            Calendar c = Calendar.getInstance();
            // The time stored with the cache uses kk, the 1 to 24 hour field, in US locale.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String date_now = df.format(c.getTime());

            SharedPreferences saved_app = getSharedPreferences("DashboardUserProfile",MODE_PRIVATE);

            String json_saved = saved_app.getString("dashboarduserprofilejson", "");
            String akey_save = saved_app.getString("saved_akey", "");
            String date_save = saved_app.getString("datesave", date_now);

            String url = "https://rewards.example/ios/" + "dashboard.php" + "?aKey=" + access_key ;
            // json starts as the cached reply, so a failed fetch still parses the cache;
            // onPostExecute then shows the alert and leaves token as it was.
            String json = json_saved;


            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                json = response.toString();

                // The cache is written only after the whole reply was read, so a failed read keeps
                // the previous cache.
                SharedPreferences saved = getSharedPreferences("DashboardUserProfile",MODE_PRIVATE);
                SharedPreferences.Editor save = saved.edit();
                save.putString("dashboarduserprofilejson", response.toString());
                save.putString("saved_akey",access_key);
                save.putString("datesave",date_now);
                save.apply();


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }


            if(!json.equals("")) {
                JSONObject obj, dashboard;
                JSONArray user;
                try {
                    obj = new JSONObject(json);

                    dashboard = obj.getJSONObject("dashboard");
                    user = dashboard.getJSONArray("user");
                    // Only the last user entry's credit survives the loop. The text "null" counts
                    // as 0, and any other value is trimmed and read as a number, so " 12.50 "
                    // gives 12.50.
                    for (int i = 0; i < user.length(); i++) {
                        obj = user.getJSONObject(i);
                        String credit_get = obj.getString("credit");
                        if(!credit_get.equals("null")){
                            credit = Double.valueOf(credit_get.trim());
                        }
                        else{
                            credit = 0;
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
            if (no_connection) {
                connection_alert();
            } else {
                // A zero balance hides the balance text, while any other value is shown with two
                // decimals, so 12.5 appears as 12.50.
                token = credit;

                    if (token == 0) {
                        txtToken.setText("No Rewards Available");
                        txtToken.setVisibility(View.GONE);
                    } else {
                        txtToken.setText(String.format( "%.2f", token));
                        txtToken.setVisibility(View.VISIBLE);
                    }

            }
        }
    }

    /**
     * Loads the profile for the saved agent and company, fills the name, email and phone fields
     * and the title spinner, and then starts getRewardsPoint. Profile fields default to "", and
     * several are reset to "" when the server sends the text "null".
     */
    public class User_Profile extends AsyncTask<String,String,String> {



        public User_Profile() {

        }

        ProgressDialog pd;
        boolean no_connection = false;
        String success, error;
        String agent,full_name =  "",ic_no = "",email = "",country_code = "",tel_no="",address = "",postal_code = "",city = "",
                state = "",country="",company_name = "";
        String title_json;
        String first_name,last_name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... arg0) {

            String urlParameters = "";
            String url = "";
            SharedPreferences login_page_get = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            agent = login_page_get.getString("agent", "null");
            // Spaces in the agent value become %20 before the body length is counted.
            urlParameters = "&agent=" + agent+ "&company_id=" + company_id;
            urlParameters = urlParameters.replace(" ", "%20");

            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            url = "https://reservations.example/hotelbookingdev/hotelaccess/mobile.php?form=profile";

            try {
                URL link = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) link.openConnection();


                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");

                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                // we need to convert this stream into string so that we can use it in application.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //here , we get result in response because we use Bufferreader to read the data from URL.
                //now print the response httpConn
                System.out.println("Result : " + response.toString());


                JSONObject obj, result_json;
                try {
                    obj = new JSONObject(response.toString());
                    // With an error key the fields keep their "" defaults and title_json stays
                    // null, so onPostExecute writes "" into the name, email and phone fields and
                    // leaves the title spinner as it is.
                    if (obj.has("error")) {
                        error = obj.getString("error");
                    } else {
                        error = "none";
                        success = obj.getString("success");
                        result_json = obj.getJSONObject("result");
                        if (result_json.has("full_name")) {
                            full_name = result_json.getString("full_name");
                        }
                        // title is read without a has check, so a result lacking it throws and the
                        // fields after it keep their defaults.
                        title_json = result_json.getString("title");

                        if (result_json.has("ic_no")) {
                            ic_no = result_json.getString("ic_no");
                            if (ic_no.equals("null")) {
                                ic_no = "";
                            }
                        }

                        if (result_json.has("email")) {
                            email = result_json.getString("email");
                        }

                        String tcode = "+" + country_code;

                        if (result_json.has("tel_no")) {
                            tel_no = result_json.getString("tel_no");
                            if (!tel_no.equals("")) {
                                tel_no = tel_no.substring(tcode.length());
                                country_code = result_json.getString("country_code");
                                if (country_code.equals("null") || country_code.equals("+") || country_code.equals(null)) {
                                    country_code = "";
                                }
                                if (tel_no.equals("null") || tel_no.equals("+") || tel_no.equals(null)) {
                                    tel_no = "";
                                }
                            }
                        }

                        if (result_json.has("address")) {
                            address = result_json.getString("address");
                            if (address.equals("null") || address.equals(null)) {
                                address = "";
                            }
                            city = result_json.getString("city");
                            if (city.equals("null") || city.equals(null)) {
                                city = "";
                            }
                            state = result_json.getString("state");
                            if (state.equals("null") || state.equals(null)) {
                                state = "";
                            }

                            country = result_json.getString("country");
                            if (country.equals("null") || country.equals(null)) {
                                country = "";
                            }
                        }

                        if (result_json.has("postal_code")) {
                            postal_code = result_json.getString("postal_code");

                            if (postal_code.equals("null") || postal_code.equals(null)) {
                                postal_code = "";
                            }
                        }

                        if (result_json.has("company_name")) {
                            company_name = result_json.getString("company_name");
                            if (company_name.equals("null") || company_name.equals(null) || company_name.equals("(null)")) {
                                company_name = "";
                            }

                        }
                        // The token from the profile holds only until getRewardsPoint, started
                        // from onPostExecute, replaces it with the dashboard credit.
                        if(result_json.has("token")){
                            token = result_json.getDouble("token");
                        }


                    }


                }
                catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);

                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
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
            else{

                // Placeholder texts for an empty phone are turned into "", so the phone field is
                // left blank.
                if (tel_no.equals("null") || tel_no.equals("") || tel_no.equals(null) || tel_no.equals("<null>")) {
                    tel_no = "";
                }

                etFirstName.setText(full_name);
                etEmail.setText(email);
                etPhone.setText(tel_no);

                // The spinner moves to the entry equal to the profile's title, so "Mr." selects
                // index 2; an unknown title leaves the current choice.
                if (title_json != null && !title_json.equals("null") && !title_json.equals("") && !title_json.equals(null) && !title_json.equals("<null>") ) {
                    for (int i = 0; i < title_array.size(); i++) {
                        if(title_json.equals(title_array.get(i))){
                            spinner_title.setSelection(i);
                        }
                    }
                }
                // Starting here ties the reward fetch to a profile call without a network failure;
                // on such a failure neither the fields nor token change.
                new getRewardsPoint().execute();

            }


        }
    }
}
