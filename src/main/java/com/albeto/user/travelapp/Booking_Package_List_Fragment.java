/*
 * Shows a list of shuttle bookings taken from a JSON string passed in through the fragment
 * arguments. onCreate keeps the string. onCreateView reads theme colors, the chosen language and
 * the login status from shared preferences, and starts with the empty-state layout visible.
 * getShuttleBooking must run after onCreateView: it fills the shared model_shuttles list from the
 * "result"/"data" array, marks past departures as "Completed", attaches a BookingListAdapter to
 * rv_booking and shows or hides the empty state. The adapter formats each Model_Shuttle into a
 * card and opens Booking_Shuttle_Details with the booking id when a card is tapped.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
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
 * Fragment that owns the booking list, its empty-state layout, and the theme and language values
 * read in onCreateView; the inner adapter and holder read primary_color and resources from this
 * outer instance.
 */
public class Booking_Package_List_Fragment extends Fragment {

    TextView txtMessage;
    ImageView img_no_item;


    RecyclerView rv_booking, rv_order_history;

    /**
     * Raw server response. It stays empty when the fragment has no arguments; parsing in
     * getShuttleBooking then fails with a caught JSONException and the list is left as it was.
     */
    String shuttleBooking_json = "";
    /**
     * The same list object is handed to the adapter, so getItemCount and onBindViewHolder read
     * whatever getShuttleBooking last put here.
     */
    ArrayList<Model_Shuttle> model_shuttles = new ArrayList<Model_Shuttle>();

    /**
     * Theme colors as strings from the AppColorTheme preferences. A missing key leaves the literal
     * "null", which Color.parseColor cannot read, so primary_color must hold a real color before a
     * dialog or card uses it.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, nav_top_color, dashboard_color;
    String logo_color, toolbar_color, icon_color, akey;
    /**
     * Context and Resources switched to the saved language, used to pick localized strings for the
     * booking dialog.
     */
    Context context_language;
    Resources resources_language;

    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Login status from the login preferences; getShuttleBooking declares its own local status
     * that hides this field.
     */
    String status;
    RelativeLayout no_booking_layout;

    /**
     * Integer color from preferences, 0 when absent.
     */
    int transparent_color;

    String language;



    public Booking_Package_List_Fragment() {
    }

    /**
     * Stores the JSON in the argument Bundle rather than a field, so the framework restores it
     * when it recreates the fragment and onCreate can read it back.
     */
    public static Booking_Package_List_Fragment newInstance(String mParam1) {
        Booking_Package_List_Fragment mInstance = new Booking_Package_List_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON", mParam1);

        mInstance.setArguments(args);
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Key "JSON" must match the one written in newInstance.
            shuttleBooking_json = getArguments().getString("JSON");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the hotel list layout, which must contain rv_booking, txtMessage,
        // no_booking_layout and img_no_item, all looked up below.
        View view = inflater.inflate(R.layout.booking_hotel_list_frag, container, false);

        // Each theme color defaults to the string "null" when its preference is absent.
        SharedPreferences sharedPreference = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sharedPreference.getString("primary", "null");
        secondary_color = sharedPreference.getString("secondary", "null");
        tertiary_color = sharedPreference.getString("tertiary", "null");
        button_color = sharedPreference.getString("button", "null");
        title_color = sharedPreference.getString("title", "null");
        dashboard_color = sharedPreference.getString("dashboard", "null");
        nav_top_color = sharedPreference.getString("nav_top", "null");
        logo_color = sharedPreference.getString("logo", "null");
        icon_color = sharedPreference.getString("icon", "null");
        toolbar_color = sharedPreference.getString("toolbar", "null");
        transparent_color = sharedPreference.getInt("transparent", 0);

        //Language
        SharedPreferences sharedPreferencesLanguage = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Falls back to English when no language was saved.
        language = sharedPreferencesLanguage.getString("language", "en");

        LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(language);

        // setLocale returns a context for the chosen language; dialog strings are later read from
        // its resources instead of the fragment's own.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        SharedPreferences sharedPreferencesLoginPreferences = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        // Read with a default of the string "null" when no login has been stored.
        akey = sharedPreferencesLoginPreferences.getString("aKey", "null");

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The "status" value comes through getPreferences on a new Login_Page_Activity_Travel
        // instance, passing this fragment's activity as the context.
        status = login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status", status);

        rv_booking = (RecyclerView)view.findViewById(R.id.rv_booking);

        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        no_booking_layout = (RelativeLayout)view.findViewById(R.id.no_booking_layout) ;
        img_no_item = (ImageView)view.findViewById(R.id.img_no_item);
        img_no_item.setImageResource(R.drawable.ic_luggage);
        // The empty-state view starts visible and is hidden only by getShuttleBooking, once at
        // least one booking has been parsed.
        no_booking_layout.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Parses shuttleBooking_json, rebuilds model_shuttles and binds it to rv_booking. It uses
     * rv_booking and no_booking_layout, so onCreateView must have run first. A JSON error stops
     * parsing at that point, keeps the rows already added and still binds the list.
     */
    public void getShuttleBooking(){
        try {
            JSONObject jsonObject = new JSONObject(shuttleBooking_json);

            // getJSONObject throws when "result" is missing or is not an object; the whole list is
            // then skipped and control goes to the catch below.
            JSONObject resultList = jsonObject.getJSONObject("result");

            if (resultList.has("data")) {
                JSONArray array = resultList.getJSONArray("data");

                // Cleared only when a "data" array is present, so repeated calls do not duplicate
                // rows; without "data" the previous rows stay.
                model_shuttles.clear();

                for (int i = 0; i < array.length(); i++) {
                    String booking_id;
                    String booking_no;
                    String departure;
                    String destination;
                    String vehicle;
                    String vehicle_no;
                    String vehicle_type;
                    String property;
                    int total_seat;
                    String status;
                    String pick_up_point;
                    String drop_off_point;
                    String date_booking;
                    String departure_time;
                    String arrival_time;
                    String date_insert;

                    // Every key below is read with a strict getter, so one missing field in a row
                    // throws and ends the loop there, leaving later rows unread.
                    JSONObject notificayion = array.getJSONObject(i);

                    booking_id = notificayion.getString("booking_id");
                    booking_no = notificayion.getString("booking_no");
                    departure = notificayion.getString("departure");
                    destination = notificayion.getString("destination");
                    vehicle = notificayion.getString("vehicle");
                    vehicle_no = notificayion.getString("vehicle_no");
                    vehicle_type = notificayion.getString("vehicle_type");
                    // getInt also accepts a numeric string such as "3".
                    total_seat = notificayion.getInt("total_seat");
                    // This local status shadows the field of the same name, so the Completed
                    // rewrite below affects only this row.
                    status = notificayion.getString("status");
                    pick_up_point = notificayion.getString("pick_up_point");
                    drop_off_point = notificayion.getString("drop_off_point");
                    date_booking = notificayion.getString("date_booking");
                    departure_time = notificayion.getString("departure_time");
                    arrival_time = notificayion.getString("arrival_time");
                    property = notificayion.getString("property");
                    date_insert = notificayion.getString("date_insert");



                    Calendar c = Calendar.getInstance();
                    // The pattern needs a 12-hour time with an AM/PM marker, so departure_time
                    // must look like "09:30 AM" for the parse below to succeed.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
                    // Now is formatted here and parsed again below, which drops seconds and
                    // milliseconds, so both sides are compared at minute precision.
                    String formattedDate = dateFormat.format(c.getTime());
                    // Joins the booking day and the departure time into one string in the same
                    // pattern as current_date.
                    String date_to = date_booking + " " + departure_time;
                    String current_date = formattedDate;

                    System.out.println("current date " + current_date + " ---- expired date " + date_to);

                    if (!date_to.equals("")) {
                        String completed_status = "Completed";

                        try {
                            Date date1 = dateFormat.parse(current_date);
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(date1);

                            Date date2 = dateFormat.parse(date_to);
                            Calendar calendar2 = Calendar.getInstance();
                            calendar2.setTime(date2);

                            long millis1 = calendar1.getTimeInMillis();
                            long millis2 = calendar2.getTimeInMillis();

                            // diff is departure minus now, in milliseconds. For example, a
                            // departure one hour ago gives -3600000. Only a negative value
                            // rewrites the status, unless the server sent it as cancelled.
                            long diff = millis2 - millis1;

                            // departure already passed
                            if (diff < 0 && !status.equalsIgnoreCase("cancelled")) {
                                status = completed_status;
                            }

                        } catch (ParseException e) {
                            // If either string does not match the pattern, the status is kept as
                            // the server sent it.
                            e.printStackTrace();
                        }
                    }

                    // Copies every parsed field and the possibly rewritten status into a new model
                    // row.
                    Model_Shuttle model = new Model_Shuttle();
                    model.setBooking_id(booking_id);
                    model.setBooking_no(booking_no);
                    model.setDeparture(departure);
                    model.setDestination(destination);
                    model.setVehicle(vehicle);
                    model.setVehicle_no(vehicle_no);
                    model.setVehicle_type(vehicle_type);
                    model.setTotal_seat(total_seat);
                    model.setStatus_shuttle(status);
                    model.setPick_up_point(pick_up_point);
                    model.setDrop_off_point(drop_off_point);
                    model.setDate_booking(date_booking);
                    model.setDeparture_time(departure_time);
                    model.setArrival_time(arrival_time);
                    model.setProperty(property);
                    model.setDate_insert(date_insert);

                    model_shuttles.add(model);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is created on each call, wrapping the same list rather than a copy.
        rv_booking.setAdapter(new BookingListAdapter(getActivity(),model_shuttles));
        rv_booking.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Shows the empty-state layout whenever the list ends up with no rows, for example when
        // "data" was empty or the first row failed to parse.
        if (model_shuttles.size() == 0) {
            no_booking_layout.setVisibility(View.VISIBLE);

        } else {
            no_booking_layout.setVisibility(View.GONE);

        }
    }

    /**
     * Builds and shows a popup that, on confirm, opens Hotel_Booking_Multiple_Date_Activity for
     * the given hotel with a one-night range from today to tomorrow. The three parameters are
     * passed through unchanged as Intent extras.
     */
    private void addbooking_dialog(final String hotel_name, final String hotel_id, final String company_id) {

        final View dialogView = getLayoutInflater().inflate(R.layout.popup_add_booking, null);
        TextView txtBigTitle = (TextView) dialogView.findViewById(R.id.txtBigTitle);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        RelativeLayout title_layout = (RelativeLayout) dialogView.findViewById(R.id.title_layout);

        // Title and message come from resources_language, so they follow the saved language rather
        // than the device locale.
        txtBigTitle.setText(resources_language.getString(R.string.bookingbutton_additional));

        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }

        final Dialog add_room_dialog = new Dialog(getActivity());
        add_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_room_dialog.setContentView(dialogView);
        // Cancelable, so the back key also closes it without starting any activity.
        add_room_dialog.setCancelable(true);

        //setting dialog box layout params
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes and overrides only the width, after
        // setContentView, so the dialog spans the screen width.
        layoutParams.copyFrom(add_room_dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        add_room_dialog.getWindow().setAttributes(layoutParams);
        add_room_dialog.getWindow().setGravity(Gravity.CENTER);

        add_room_dialog.show();

        txtMessage.setText(resources_language.getString(R.string.bookingpopup_request));

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadii(new float[] {0, 0, 0, 0, 0, 0, 0, 0});
        // Square title background in the theme's primary color; all eight corner radii are zero.
        d.setColor(Color.parseColor(primary_color));
        title_layout.setBackgroundDrawable(d);

        Drawable colorDrawable1 = new ColorDrawable(Color.parseColor("#b8b8b8"));

        Drawable colorDrawable2 = new ColorDrawable(Color.parseColor("#b8b8b8"));

        Drawable colorDrawable3 = new ColorDrawable(Color.parseColor("#b8b8b8"));

        Drawable colorDrawable4 = new ColorDrawable(Color.parseColor("#b8b8b8"));

        Drawable colorDrawable5 = new ColorDrawable(Color.parseColor("#ffffff"));

        Drawable[] layers1 = new Drawable[5];
        layers1[0] = colorDrawable1;
        layers1[1] = colorDrawable2;
        layers1[2] = colorDrawable3;
        layers1[3] = colorDrawable4;
        layers1[4] = colorDrawable5;

        // Stacks four gray layers under a white top layer, with insets in pixels. The white layer
        // is inset by 1 on top, right and bottom and by 0 on the left, so the button shows a 1
        // pixel gray line on its top, right and bottom edges and white on the left.
        LayerDrawable layerDrawable = new LayerDrawable(layers1);

        layerDrawable.setLayerInset(0 , 0, 0, 0, 0);

        layerDrawable.setLayerInset(1, 1, 0, 0, 1);

        layerDrawable.setLayerInset(2, 1, 1, 0, 0);

        layerDrawable.setLayerInset(3, 1, 1, 1, 0);

        layerDrawable.setLayerInset(4, 0, 1, 1, 1);

        LayerDrawable layerDrawable2 = new LayerDrawable(layers1);

        layerDrawable2.setLayerInset(0 , 0, 0, 1, 0);

        layerDrawable2.setLayerInset(1, 1, 0, 0, 1);

        layerDrawable2.setLayerInset(2, 1, 1, 0, 0);

        layerDrawable2.setLayerInset(3, 1, 1, 1, 0);

        layerDrawable2.setLayerInset(4, 0, 1, 1, 1);

        // Both buttons get the same LayerDrawable instance.
        btnCancel.setBackgroundDrawable(layerDrawable);
        btnConfirm.setBackgroundDrawable(layerDrawable);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Determine current system time for Calendar().
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();

                // Formats today as "dd/MMM/yyyy" and parses it back, which keeps only the calendar
                // day and drops the time of day.
                DateFormat df1 = new SimpleDateFormat("dd/MMM/yyyy");
                String formattedDate1 = df1.format(c1.getTime());

                String fromDate = "", fromMonth = "", fromYear = "";
                String toDate = "", toMonth = "", toYear = "";

                try {
                    Date date1 = df1.parse(formattedDate1);

                    //==========convert string to calendar date system format========
                    c1.setTime(date1);                          //convert string to calendar date format
                    c1.add(Calendar.DATE, 0);//no offset, keeps today's date
                    //========================================

                    //==========convert string to date standard indicated format========
                    Date resultdate1 = df1.parse(df1.format(c1.getTime()));
                    //========================================

                    Date date2 = df1.parse(formattedDate1);

                    //==========convert string to calendar date system format========
                    c2.setTime(date2);                          //convert string to calendar date format
                    c2.add(Calendar.DATE, 1);                //set date format's difference, 1 above mean add 1 date more from today's date
                    //========================================

                    //==========convert string to date standard indicated format========
                    Date resultdate2 = df1.parse(df1.format(c2.getTime()));
                    //========================================

                    SimpleDateFormat dfDay1 = new SimpleDateFormat("EEE");
                    dfDay1.format(resultdate1);
                    dfDay1.format(resultdate2);


                    //date
                    SimpleDateFormat dfDate1 = new SimpleDateFormat("dd");
                    fromDate = dfDate1.format(resultdate1);
                    // If today is the last day of a month, adding one day rolls c2 into the next
                    // month, and on the last day of December into the next year, so toMonth and
                    // toYear can differ from fromMonth and fromYear.
                    toDate = dfDate1.format(resultdate2);

                    //year
                    SimpleDateFormat dfYear = new SimpleDateFormat("yyyy");
                    fromYear = dfYear.format(resultdate1);
                    toYear = dfYear.format(resultdate2);

                    SimpleDateFormat dfMonth = new SimpleDateFormat("MMM");
                    dfMonth.format(resultdate1);
                    dfMonth.format(resultdate2);

                    SimpleDateFormat dfMonth2 = new SimpleDateFormat("MM");
                    // The numeric month is used rather than the short month name, so the extras
                    // take the form dd-MM-yyyy with a two-digit day and month.
                    fromMonth = dfMonth2.format(resultdate1);
                    toMonth = dfMonth2.format(resultdate2);

                } catch (ParseException ex) {
                    // On a parse error all six parts stay empty, so both extras become "--".
                    ex.printStackTrace();
                }

                Intent intent = new Intent(getActivity(), Hotel_Booking_Multiple_Date_Activity.class);
                Bundle bundle = new Bundle();

                // Keys date_from and date_to carry the dd-MM-yyyy strings built from the parts
                // above.
                bundle.putString("date_from", fromDate + "-" + fromMonth + "-" + fromYear);
                bundle.putString("date_to", toDate + "-" + toMonth + "-" + toYear);

                bundle.putString("hotel_id", hotel_id);
                bundle.putString("hotel_name", hotel_name);
                bundle.putString("company_id", company_id);

                intent.putExtras(bundle);
                startActivity(intent);

                // The dialog is dismissed only after startActivity has been called.
                add_room_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                add_room_dialog.dismiss();
            }
        });

    }

    /**
     * Title-cases the first character of the string and the first character after each space
     * character, and leaves every other character as it is. So "new york" becomes "New York" and
     * "nEW yORK" becomes "NEW YORK"; an empty string returns empty.
     */
    public static String toTitleCase(String givenString) {

        StringBuilder titleCase = new StringBuilder();

        boolean nextTitleCase = true;

        for (char c : givenString.toCharArray()) {

            // isSpaceChar covers Unicode space, line and paragraph separators but not tabs or
            // newlines, so a word after a tab is not capitalized.
            if (Character.isSpaceChar(c)) {

                nextTitleCase = true;

            } else if (nextTitleCase) {

                c = Character.toTitleCase(c);

                nextTitleCase = false;

            }

            titleCase.append(c);

        }

        return titleCase.toString();

    }

    /**
     * Adapter over the list passed in. It is an inner class, so it can use the outer fragment's
     * primary_color, getResources and startActivity.
     */
    public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.BookingListViewHolder> {
        Context context;
        ArrayList<Model_Shuttle> model_shuttles;

        public BookingListAdapter(Context context, ArrayList<Model_Shuttle> model_shuttles) {
            this.context = context;
            this.model_shuttles = model_shuttles;
        }

        @Override
        public BookingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each card is inflated from cardview_dashboard_shuttle without being attached,
            // because RecyclerView adds it itself.
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_dashboard_shuttle, parent, false);

            return new BookingListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BookingListViewHolder holder, int position) {
            // Captured as final so the click listener below opens the booking bound at this
            // moment.
            final Model_Shuttle model_shuttle = model_shuttles.get(position);

            holder.txtBookingNo.setText(model_shuttle.getBooking_no());
            holder.txtHotel_Name.setText(model_shuttle.getProperty());

            holder.txtFrom.setText(model_shuttle.getDeparture());
            holder.txtFromPickup.setText(model_shuttle.getPick_up_point());
            holder.txtTo.setText(model_shuttle.getDestination());
            holder.txtToDropOff.setText(model_shuttle.getDrop_off_point());
            // Seat count followed by a fixed English " Pax" suffix.
            holder.txtPax.setText(model_shuttle.getTotal_seat() + " Pax");
            holder.txtStatus.setText(model_shuttle.getStatus_shuttle());

            String statustext = model_shuttle.getStatus_shuttle(); //get text
            // Recases each space-separated word to a capital first letter and lower-case rest, so
            // "PENDING payment" becomes "Pending Payment". An empty status gives one empty word,
            // and the label is left blank.
            String[] words=statustext.split(" "); //split into array

            StringBuilder sb = new StringBuilder();
            if (words[0].length() > 0) {
                sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
                for (int i=1; i<words.length; i++) {
                    sb.append(" ");
                    sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
                }
            }

            String replacedText = sb.toString();

            holder.txtStatus.setText(replacedText);

            // The color is chosen from the raw status, not the recased text. Only the exact
            // spellings listed here get a color; any other status gets the label's original
            // color from the layout.
            if(model_shuttle.getStatus_shuttle().equals("Pending") || model_shuttle.getStatus_shuttle().equals("pending")){
                //e87f00
                holder.txtStatus.setTextColor(Color.parseColor("#e87f00"));

            } else if(model_shuttle.getStatus_shuttle().equals("Confirmed") || model_shuttle.getStatus_shuttle().equals("confirmed") || model_shuttle.getStatus_shuttle().equals("Completed")){

                // Green is shared by confirmed and completed rows, including the Completed status
                // set by getShuttleBooking for past departures.
                holder.txtStatus.setTextColor(Color.parseColor("#228B22"));


            } else if(model_shuttle.getStatus_shuttle().equals("Cancelled") || model_shuttle.getStatus_shuttle().equals("cancelled")) {
                // Red comes from the app's color resource rather than a literal.
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));

            } else {
                // Holders are reused, so without restoring the layout's original colors a card
                // colored for an earlier status would keep that color.
                holder.txtStatus.setTextColor(holder.txtStatusDefaultColors);
            }

            // date_insert must be "yyyy-MM-dd HH:mm:ss" on a 24-hour clock. A value ending in
            // 14:05:00 shows the time as "14:05" and the date as the day, the short English month
            // and a two-digit year.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            String date_insert = model_shuttle.getDate_insert();

            Calendar c = Calendar.getInstance();
            try {
                c.setTime(dateFormat.parse(date_insert));
                Date date = dateFormat.parse(dateFormat.format(c.getTime()));

                SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.US);
                String formatted_day = sdf.format(date);

                sdf = new SimpleDateFormat("yy", Locale.US);
                String formatted_year = sdf.format(date);

                sdf = new SimpleDateFormat("MMM", Locale.US);
                String formatted_month = sdf.format(date);

                sdf = new SimpleDateFormat("HH", Locale.US);
                String formatted_hour = sdf.format(date);

                sdf = new SimpleDateFormat("mm", Locale.US);
                String formatted_min = sdf.format(date);

                holder.txtDateBook.setText(formatted_day + " " + formatted_month + " " + formatted_year);
                holder.txtTimeBook.setText(formatted_hour + ":" + formatted_min);
            } catch (ParseException e) {
                // If date_insert cannot be parsed, neither label is set in this call.
                e.printStackTrace();
            }

            // Departure and arrival times are shown exactly as sent, joined by " - ".
            holder.txtTime.setText(model_shuttle.getDeparture_time() + " - " + model_shuttle.getArrival_time());


            String str = model_shuttle.getDate_booking();
            // The booking date is converted from "yyyy-MM-dd" to "dd MMM yyyy" in the device's
            // default locale, unlike the fixed US locale used above.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
            Date date;
            try {
                date = originalFormat.parse(str);
                String formattedDate = targetFormat.format(date);
                holder.txtDate.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A new listener is set on every bind; the position argument is not used, and the
            // booking id comes from the captured model.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // open the shuttle booking details page
                    Intent intent = new Intent(context, Booking_Shuttle_Details.class);
                    // Extra key "BOOKING_ID" carries the id to the details screen.
                    intent.putExtra("BOOKING_ID", model_shuttle.getBooking_id());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it reflects rows added or cleared by getShuttleBooking.
            return model_shuttles.size();
        }

        /**
         * Looks up each card's views once and forwards taps on the whole card to the listener set
         * in onBindViewHolder.
         */
        public class BookingListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtBookingNo, txtHotel_Name, txtFrom, txtFromPickup, txtTo, txtToDropOff, txtDateBook, txtTimeBook, txtPax, txtStatus,
                    txtTime, txtDate;
            ColorStateList txtStatusDefaultColors;
            ItemClickListener itemClickListener;

            public BookingListViewHolder(View itemView) {
                super(itemView);

                txtBookingNo = (TextView) itemView.findViewById(R.id.txtBookingNo);
                txtHotel_Name = (TextView) itemView.findViewById(R.id.txtHotel_Name);
                txtFrom = (TextView) itemView.findViewById(R.id.txtFrom);
                txtFromPickup = (TextView) itemView.findViewById(R.id.txtFromPickup);
                txtTo = (TextView) itemView.findViewById(R.id.txtTo);
                txtToDropOff = (TextView) itemView.findViewById(R.id.txtToDropOff);
                txtDateBook = (TextView) itemView.findViewById(R.id.txtDateBook);
                txtTimeBook = (TextView) itemView.findViewById(R.id.txtTimeBook);
                txtPax = (TextView) itemView.findViewById(R.id.txtPax);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtTime = (TextView) itemView.findViewById(R.id.txtTime);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                // Saved before any status color is applied, so it holds the color from the layout
                // and can be restored for unknown statuses.
                txtStatusDefaultColors = txtStatus.getTextColors();

                // Booking numbers use the theme's primary color; primary_color must be a valid
                // color string, or parseColor throws while the holder is created.
                txtBookingNo.setTextColor(Color.parseColor(primary_color));

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                // Passes the position the card currently holds in the layout to the listener set
                // during binding.
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }

    /**
     * Plain holder for one shuttle booking row as parsed in getShuttleBooking. status_shuttle may
     * hold "Completed" instead of the server value when the departure time has passed. It is an
     * inner class, so each instance is tied to a fragment instance.
     */
    public class Model_Shuttle {
        String booking_id;
        String booking_no;
        String departure;
        String destination;
        String vehicle;
        String vehicle_no;
        String vehicle_type;
        /**
         * Number of seats booked, shown with a " Pax" suffix.
         */
        int total_seat;
        String status_shuttle;
        String pick_up_point;
        String drop_off_point;
        /**
         * Booking day as "yyyy-MM-dd", used both for the Completed check and for display.
         */
        String date_booking;
        /**
         * Expected in 12-hour form with AM/PM for the Completed check.
         */
        String departure_time;
        String arrival_time;
        String property;
        /**
         * Creation timestamp, expected by the adapter as "yyyy-MM-dd HH:mm:ss".
         */
        String date_insert;

        public String getBooking_id() {
            return booking_id;
        }

        public void setBooking_id(String booking_id) {
            this.booking_id = booking_id;
        }

        public String getBooking_no() {
            return booking_no;
        }

        public void setBooking_no(String booking_no) {
            this.booking_no = booking_no;
        }

        public String getDeparture() {
            return departure;
        }

        public void setDeparture(String departure) { this.departure = departure; }

        public String getDestination() {
            return destination;
        }

        public void setDestination(String destination) { this.destination = destination; }

        public String getVehicle() {
            return vehicle;
        }

        public void setVehicle(String vehicle) {
            this.vehicle = vehicle;
        }

        public String getVehicle_no() { return vehicle_no; }

        public void setVehicle_no(String vehicle_no) { this.vehicle_no = vehicle_no; }

        public String getVehicle_type() {
            return vehicle_type;
        }

        public void setVehicle_type(String vehicle_type) {
            this.vehicle_type = vehicle_type;
        }

        public int getTotal_seat() { return total_seat; }

        public void setTotal_seat(int total_seat) {
            this.total_seat = total_seat;
        }

        public String getStatus_shuttle() { return status_shuttle; }

        public void setStatus_shuttle(String status_shuttle) {
            this.status_shuttle = status_shuttle;
        }

        public String getPick_up_point() { return pick_up_point; }

        public void setPick_up_point(String pick_up_point) {
            this.pick_up_point = pick_up_point;
        }

        public String getDrop_off_point() { return drop_off_point; }

        public void setDrop_off_point(String drop_off_point) {
            this.drop_off_point = drop_off_point;
        }

        public String getDate_booking() { return date_booking; }

        public void setDate_booking(String date_booking) { this.date_booking = date_booking; }

        public String getDeparture_time() { return departure_time; }

        public void setDeparture_time(String departure_time) {
            this.departure_time = departure_time;
        }

        public String getArrival_time() { return arrival_time; }

        public void setArrival_time(String arrival_time) {
            this.arrival_time = arrival_time;
        }

        public String getProperty() { return property; }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getDate_insert() { return date_insert; }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }
    }

    /**
     * Shows a non-cancelable progress dialog with a transparent window and the progressdialog
     * layout, and returns it for the caller to dismiss. show() runs first because ProgressDialog
     * builds its own content when first shown, so the custom layout set afterwards replaces it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // A BadTokenException, raised when the context has no valid window, is ignored, so the
            // dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Shows a plain alert about missing mobile data or Wi-Fi; its only button cancels the dialog.
     * The texts are fixed English rather than localized strings.
     */
    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
}
