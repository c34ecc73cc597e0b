/*
 * Shows the user's hotel bookings from a JSON string passed to newInstance. onCreate reads that
 * string back from the fragment arguments, onCreateView loads the theme, language and login
 * preferences, and getHotelBooking turns each record into a Model_Hotel_Booking and either shows
 * the empty-state views or attaches a BookingListAdapter. The adapter formats price, stay dates,
 * booking time and status for each card. Its actions open the detail screen, the review screens or
 * a rebooking screen, and a check-in already in the past leads to addbooking_dialog instead.
 * primary_color and resources_language are set in onCreateView and used later by the view holders
 * and the dialog, so they must exist before any row binds.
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
import android.graphics.Paint;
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
import android.widget.Toast;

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
 * Fragment that renders one booking list from a JSON payload and routes taps on its cards to
 * detail, review and rebooking screens.
 */
public class Booking_List_Fragment extends Fragment {

    RecyclerView rv_booking;
    RecyclerView rv_order_history;
    /**
     * Raw payload read from the arguments. It stays empty when no arguments were set, and parsing
     * then fails, so the empty-state views are shown.
     */
    String hotelBooking_json = "";
    Login_Page_Activity_Travel login_page_activity_travel;
    String language, akey, status;

    Context context_language;
    Resources resources_language;
    /**
     * Theme colours loaded from the "AppColorTheme" preferences with the text "null" as the
     * fallback. Only primary_color is used below, and it goes through Color.parseColor, so the
     * stored value must be a valid colour string.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color,
            nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;
    TextView txtMessage;

    /**
     * Backing list shared with the adapter. getHotelBooking clears and refills it, and the adapter
     * keeps a reference to this same list rather than its own copy.
     */
    ArrayList<Model_Hotel_Booking> model_hotel_bookings = new  ArrayList<>();

    /**
     * The JSON goes into the argument Bundle under "JSON" rather than into a field, because
     * Android keeps fragment arguments when it recreates the fragment and only the public empty
     * constructor is called at that point.
     */
    public static Booking_List_Fragment newInstance(String hotelBooking_json) {
        Booking_List_Fragment fragment = new Booking_List_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON", hotelBooking_json);
        fragment.setArguments(args);
        return fragment;
    }

    public Booking_List_Fragment() {
        // Required empty public constructor
    }


    /**
     * Restores the payload from the arguments on every creation, including recreation after a
     * configuration change, so hotelBooking_json is set before onCreateView parses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hotelBooking_json = getArguments().getString("JSON");
        }
    }

    RelativeLayout no_booking_layout;
    ImageView img_no_item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain rv_booking, txtMessage, no_booking_layout and img_no_item,
        // because each is looked up below and used without a null check.
        View root = inflater.inflate(R.layout.booking_hotel_list_frag, container, false);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sharedPreferences.getString("primary", "null");
        secondary_color = sharedPreferences.getString("secondary", "null");
        tertiary_color = sharedPreferences.getString("tertiary", "null");
        button_color = sharedPreferences.getString("button", "null");
        title_color = sharedPreferences.getString("title", "null");
        dashboard_color = sharedPreferences.getString("dashboard", "null");
        nav_top_color = sharedPreferences.getString("nav_top", "null");
        logo_color = sharedPreferences.getString("logo", "null");
        icon_color = sharedPreferences.getString("icon", "null");
        toolbar_color = sharedPreferences.getString("toolbar", "null");
        transparent_color = sharedPreferences.getInt("transparent", 0);

        // The chosen language defaults to "en". LocaleHelper.setLocale returns a context whose
        // resources give the strings in that language, and addbooking_dialog reads its title and
        // message from resources_language.
        SharedPreferences sharedPref = this.getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sharedPref.getString("language", "en");
        String this_language = LocaleHelper.getLanguage(this.getActivity());
        if(this_language.equalsIgnoreCase(language)) {

        }
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        // The stored access key falls back to the text "null" when nobody has logged in.
        SharedPreferences sharedPreferences_login = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        akey = sharedPreferences_login.getString("aKey", "null");

        login_page_activity_travel = new Login_Page_Activity_Travel();

        // The login status is read through the login activity's preference helper and written to
        // the debug log under the tag "status".
        status =  login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status", status);

        rv_booking = (RecyclerView) root.findViewById(R.id.rv_booking);
        txtMessage = (TextView) root.findViewById(R.id.txtMessage);

        no_booking_layout = (RelativeLayout) root.findViewById(R.id.no_booking_layout);
        img_no_item = (ImageView) root.findViewById(R.id.img_no_item);
        // The empty-state picture is fixed to the hotel icon here. getHotelBooking only toggles
        // whether it is visible.
        img_no_item.setImageResource(R.drawable.ic_hotel_empty);

        // Parsing and binding run on every onCreateView, so a recreated view is rebuilt from the
        // same stored JSON string.
        getHotelBooking();

        return root;
    }

    /**
     * Expects an object with a "result" array. Every element needs the string keys read below, an
     * int "unread_review_reply" and a "price" object holding "currency" and "total". "discount"
     * and "company_id" are optional. A missing required key throws JSONException, which ends the
     * loop and is only logged.
     */
    public void getHotelBooking() {


        // Json to arrayList
        JSONObject getResult_json;
        JSONArray result;
        int count = 0;
        try {
            // An empty or malformed string throws at this point, before count is assigned, so
            // count stays 0 and the empty-state views are shown.
            getResult_json = new JSONObject(hotelBooking_json);
            result = getResult_json.getJSONArray("result");

            // Clearing first keeps a second call from appending duplicates to the list the adapter
            // already holds.
            model_hotel_bookings.clear();
            // count takes the full array length before any element is read. If element 3 of 5 is
            // missing a key, count is still 5 while the list holds only the first two records, and
            // those two are shown.
            count = result.length();

            for (int json = 0; json < result.length(); json++) {
                JSONObject obj = result.getJSONObject(json);

                Model_Hotel_Booking model_hotel_booking = new Model_Hotel_Booking();

                String booking_id = obj.getString("booking_id");
                String hotel_id = obj.getString("hotel_id");
                String hotel_name = obj.getString("hotel_name");
                String date_from = obj.getString("date_from");
                String date_to = obj.getString("date_to");
                String room_list = obj.getString("room_list");
                String status =  obj.getString("status");
                String date_booking = obj.getString("date_booking");
                String post_id =  obj.getString("post_id");
                String review_id = obj.getString("review_id");
                String allow_review = obj.getString("allow_review");
                String booking_number = obj.getString("booking_number");
                // getInt accepts a JSON number or a numeric string and throws for anything else.
                int unread_review_reply =  obj.getInt("unread_review_reply");

                JSONObject json_price = obj.getJSONObject("price");

                String currency = json_price.getString("currency");
                double total_price =  json_price.getDouble("total");

                // A missing discount counts as 0, so the adapter shows no struck-through original
                // price for that record.
                double discount_price = 0;
                if (json_price.has("discount")) {
                    discount_price = json_price.getDouble("discount");
                }

                // A missing company_id becomes an empty string, which is still passed as the
                // COMPANY_ID extra to every screen opened from the card.
                String company_id = "";
                if (obj.has("company_id")) {
                    company_id = obj.getString("company_id");
                }

                model_hotel_booking.setBooking_id(booking_id);
                model_hotel_booking.setHotel_id(hotel_id);
                model_hotel_booking.setHotel_name(hotel_name);
                model_hotel_booking.setDate_from(date_from);
                model_hotel_booking.setDate_to(date_to);
                model_hotel_booking.setRoom_list(room_list);
                model_hotel_booking.setStatus(status);
                model_hotel_booking.setDate_booking(date_booking);
                model_hotel_booking.setPost_id(post_id);
                model_hotel_booking.setReview_id(review_id);
                model_hotel_booking.setAllow_review(allow_review);
                model_hotel_booking.setBooking_number(booking_number);
                model_hotel_booking.setUnread_review_reply(unread_review_reply);
                model_hotel_booking.setCurrency(currency);
                model_hotel_booking.setTotal_price(total_price);
                model_hotel_booking.setDiscount_price(discount_price);
                model_hotel_booking.setCompany_id(company_id);

                model_hotel_bookings.add(model_hotel_booking);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Either the empty state or the list is shown, never both. txtMessage and
        // no_booking_layout are hidden as soon as there is at least one record.
        if (count == 0) {
            txtMessage.setVisibility(View.VISIBLE);
            no_booking_layout.setVisibility(View.VISIBLE);
        } else {
            txtMessage.setVisibility(View.GONE);
            no_booking_layout.setVisibility(View.GONE);
            // A new adapter is created on each call. It is built with getActivity() as its
            // context, so the dialogs and activities it starts use the hosting activity.
            BookingListAdapter adapter = new BookingListAdapter(getActivity(), model_hotel_bookings);
            rv_booking.setAdapter(adapter);
            rv_booking.setLayoutManager(new LinearLayoutManager(getActivity()));
        }



    }

    /**
     * Inner class rather than static, because binding reads the fragment's primary_color and
     * getResources() and calls its startActivity and addbooking_dialog.
     */
    public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.BookingListViewHolder> {

        Context context;
        ArrayList<Model_Hotel_Booking> model_hotel_bookings;


        /**
         * Stores the caller's list itself, so getItemCount follows whatever that list holds when
         * RecyclerView asks.
         */
        public BookingListAdapter(Context context, ArrayList<Model_Hotel_Booking> model_hotel_bookings) {
            this.context = context;
            this.model_hotel_bookings = model_hotel_bookings;
        }

        @Override
        public BookingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and attachToRoot false lets the card use its layout
            // parameters without being added to the RecyclerView twice.
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_hotel_booking_new, parent, false);
            return new BookingListViewHolder(view);
        }

        /**
         * Fills every view of the holder for this position. Holders are reused, so each branch
         * below also sets the opposite state, such as the empty original price or the default
         * status colour.
         */
        @Override
        public void onBindViewHolder(BookingListViewHolder holder, int position) {


            final Model_Hotel_Booking model_hotel_booking = model_hotel_bookings.get(position);
            holder.txtBookingNo.setText(model_hotel_booking.getBooking_number());
            holder.txtHotel_Name.setText(model_hotel_booking.getHotel_name());



            // Locale.US fixes the separators: a total of 1234.5 in EUR shows as "1,234.50 EUR",
            // whatever the device language is.
            holder.txtPrice.setText(String.format(Locale.US, "%,.2f", model_hotel_booking.getTotal_price()) + " " + model_hotel_booking.getCurrency());
            // The pre-discount price is total plus discount. With total 90 and discount 10 it is
            // 100, which is more than 90, so "100.00" appears struck through. A discount of 0 or
            // less leaves the text empty.
            double price_before = model_hotel_booking.getTotal_price() + model_hotel_booking.getDiscount_price();
            if (price_before > model_hotel_booking.total_price) {
                holder.txtPriceOriginal.setText(String.format(Locale.US, "%,.2f", price_before));
                holder.txtPriceOriginal.setPaintFlags(holder.txtPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.txtPriceOriginal.setText("");
            }

            // Format date

            Calendar calendar_cin = Calendar.getInstance();
            Calendar calendar_cout = Calendar.getInstance();

            // Stay dates are stored as yyyy-MM-dd. This parser is used again further down for
            // today's date and the check-in date when the day difference is worked out.
            DateFormat sdf_cin = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            String strDate_cin = model_hotel_booking.getDate_from();
            String strDate_cout = model_hotel_booking.getDate_to();

            try {
                calendar_cin.setTime(sdf_cin.parse(strDate_cin));
                calendar_cout.setTime(sdf_cin.parse(strDate_cout));

                // The parse and format round trip yields a Date at local midnight of the same
                // calendar day, and only day, month and year are read from it.
                Date date_from = sdf_cin.parse(sdf_cin.format(calendar_cin.getTime()));
                Date date_to = sdf_cin.parse(sdf_cin.format(calendar_cout.getTime()));

                // Locale.US makes "MMM" give English short month names. "dd" is the two-digit day
                // and "yy" the last two digits of the year, so the month line reads the short
                // month name, a space and two year digits.
                DateFormat dateFormat_day = new SimpleDateFormat("dd", Locale.US);
                String date_from_day = dateFormat_day.format(date_from);
                String date_to_day = dateFormat_day.format(date_to);
                DateFormat dateFormat_year = new SimpleDateFormat("yy", Locale.US);
                String date_from_year = dateFormat_year.format(date_from);
                String date_to_year = dateFormat_year.format(date_to);

                DateFormat dateFormat_month = new SimpleDateFormat("MMM", Locale.US);
                String date_from_month = dateFormat_month.format(date_from);
                String date_to_month = dateFormat_month.format(date_to);


                holder.txtCheckInDate.setText(date_from_day);
                holder.txtCheckOutDate.setText(date_to_day);

                holder.txtCheckInMonth.setText(date_from_month + " " + date_from_year);
                holder.txtCheckOutMonth.setText(date_to_month + " " + date_to_year);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The booking timestamp has a time part and needs its own pattern. It is shown as "dd
            // MMM yy" with a 24-hour "HH:mm" time beside it.
            Calendar calendar_booking = Calendar.getInstance();
            DateFormat sdf_booking = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String strDate_booking = model_hotel_booking.getDate_booking();

            try {
                calendar_booking.setTime(sdf_booking.parse(strDate_booking));
                Date date_booking = sdf_booking.parse(sdf_booking.format(calendar_booking.getTime()));

                DateFormat df_day = new SimpleDateFormat("dd", Locale.US);
                String date_book_day = df_day.format(date_booking);

                DateFormat df_year = new SimpleDateFormat("yy", Locale.US);
                String date_book_year = df_year.format(date_booking);

                DateFormat df_month = new SimpleDateFormat("MMM", Locale.US);
                String date_book_month = df_month.format(date_booking);

                DateFormat df_hour = new SimpleDateFormat("HH", Locale.US);
                String time_hour = df_hour.format(date_booking);

                DateFormat df_minute = new SimpleDateFormat("mm", Locale.US);
                String time_minute = df_minute.format(date_booking);

                holder.txtDateBook.setText(date_book_day + " " + date_book_month + " " + date_book_year);
                holder.txtTimeBook.setText(time_hour + ":" + time_minute);



            } catch (ParseException e) {

                e.printStackTrace();
            }

            // Formatting the current time and parsing it back drops the time of day, so today and
            // check-in are both local midnights and their gap is a whole number of days.
            String today_date_string = sdf_cin.format(Calendar.getInstance().getTime());
            long timediff = 0;
            try {
                Date today_date = sdf_cin.parse(today_date_string);
                Calendar today_cal = Calendar.getInstance();
                today_cal.setTime(today_date);

                Date date_checkIn = sdf_cin.parse(strDate_cin);
                Calendar cin_cal = Calendar.getInstance();
                cin_cal.setTime(date_checkIn);

                long today_millisecond = today_cal.getTimeInMillis();
                long cin_millisecond = cin_cal.getTimeInMillis();

                timediff = cin_millisecond - today_millisecond;
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            // Integer division by the 86,400,000 ms in a day. Check-in two days ahead gives
            // 172,800,000 / 86,400,000 = 2, yesterday gives -1. If a parse fails, timediff stays 0
            // and the booking counts as not yet past.
            final int scheduleDiffInDays = (int) (timediff / (24 * 60 * 60 * 1000));

            String status = model_hotel_booking.getStatus();

            // Splitting on single spaces gives one token per word. An empty status gives a single
            // empty token, which the length check skips, so the label is then blank.
            String[] status_array = status.split(" ");

            // Capitalise the first letter of each word of the status
            StringBuilder txtStatus = new StringBuilder();

            // Each word keeps its first letter in upper case and the rest in lower case: "PENDING
            // payment" is shown as "Pending Payment". Colour and icon below still use the raw
            // status, not this text.
            if (status_array[0].length() > 0) {
                txtStatus.append(Character.toUpperCase(status_array[0].charAt(0)) + status_array[0].subSequence(1, status_array[0].length()).toString().toLowerCase());
                for (int ss = 1; ss < status_array.length; ss++) {
                    txtStatus.append(" ").append(Character.toUpperCase(status_array[ss].charAt(0)) + status_array[ss].subSequence(1, status_array[ss].length()).toString().toLowerCase());
                }

            }

            holder.txtStatus.setText(txtStatus.toString());

            // The colour and icon checks compare only the exact spellings "Pending"/"pending",
            // "Confirmed"/"confirmed" and "Cancelled"/"cancelled". Any other status gets the
            // label's original text colour from the layout.
            if (model_hotel_booking.getStatus().equals("Pending") || model_hotel_booking.getStatus().equals("pending")) {
                holder.txtStatus.setTextColor(Color.parseColor("#e87f00"));
            } else if (model_hotel_booking.getStatus().equals("Confirmed") || model_hotel_booking.getStatus().equals("confirmed")) {
                holder.txtStatus.setTextColor(Color.parseColor("#228B22"));
            } else if (model_hotel_booking.getStatus().equals("Cancelled") || model_hotel_booking.getStatus().equals("cancelled")) {
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.txtStatus.setTextColor(holder.txtStatusDefaultColors);
            }

            // Only a pending booking gets the details icon. Every other status, including unknown
            // ones, gets the review icon, and the click handler below uses the same test so icon
            // and action agree.
            if (model_hotel_booking.getStatus().equals("Pending") || (model_hotel_booking.getStatus().equals("pending"))) {
                holder.btnDetails.setImageResource(R.drawable.icon_details);
            } else {
                holder.btnDetails.setImageResource(R.drawable.icon_review);
            }


            // The listener is replaced on every bind and captures this row's model, so a recycled
            // holder always acts on the booking it currently shows.
            holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pending booking opens the same detail screen as tapping the row.
                    if (model_hotel_booking.getStatus().equals("Pending") || (model_hotel_booking.getStatus().equals("pending"))) {

                        openDetailActivity(model_hotel_booking.getBooking_id(),model_hotel_booking.getHotel_id(), model_hotel_booking.getCompany_id());
                    }
                    else {

                        // org.json turns a JSON null into the text "null", so that text and the
                        // empty string both count as no review. An existing review opens the
                        // review list with the post, review and company ids.
                        if ((!model_hotel_booking.getReview_id().equals("null")) && (!model_hotel_booking.getReview_id().equals(null)) && (!model_hotel_booking.getReview_id().equals(""))) {
                            Intent intent = new Intent(context, Hotel_Review_List.class);
                            intent.putExtra("POST_ID", model_hotel_booking.getPost_id());
                            intent.putExtra("REVIEW_ID", model_hotel_booking.getReview_id());
                            intent.putExtra("COMPANY_ID", model_hotel_booking.getCompany_id());

                            context.startActivity(intent);

                        } else if (model_hotel_booking.getAllow_review().equals("1")) {

                            Intent i = new Intent(context, Hotel_Write_Review_New.class);
                            i.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                            i.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                            i.putExtra("COMPANY_ID", model_hotel_booking.getCompany_id());

                            context.startActivity(i);
                        } else if (model_hotel_booking.getAllow_review().equals("0")) {
                            Toast.makeText(context, "You can review only after check out", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "You can review only after check out", Toast.LENGTH_LONG).show();
                        }


                    }
                }
            });

            // scheduleDiffInDays is final and computed once per bind, so the handler uses the day
            // difference from when the row was bound, not from the moment of the tap.
            holder.btnBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A check-in earlier than today cannot be booked again with its old dates, so
                    // the dialog offers a new one-night stay starting today.
                    if (scheduleDiffInDays < 0) {
                        addbooking_dialog(model_hotel_booking.getHotel_name(), model_hotel_booking.getHotel_id(), model_hotel_booking.getCompany_id());
                    } else {

                        // The stored yyyy-MM-dd dates are rewritten as day-month-year with numeric
                        // months, so a value ending in -03-07 becomes "07-03-" followed by the
                        // four-digit year.
                        DateFormat df_year = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                        String date_checkIn_string = model_hotel_booking.getDate_from();
                        String date_checkOut_string = model_hotel_booking.getDate_to();

                        String date_checkIn_day = "";
                        String date_checkOut_day = "";
                        String date_checkIn_month = "";
                        String date_checkOut_month = "";
                        String date_checkIn_year = "";
                        String date_checkOut_year = "";

                        // If either date fails to parse, all six parts stay empty and the dates
                        // passed on are just "--".
                        try {
                            Date date_from = df_year.parse(date_checkIn_string);
                            Date date_to = df_year.parse(date_checkOut_string);

                            SimpleDateFormat sdf_day = new SimpleDateFormat("dd", Locale.US);
                            date_checkIn_day = sdf_day.format(date_from);
                            date_checkOut_day = sdf_day.format(date_to);

                            SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy", Locale.US);
                            date_checkIn_year = sdf_year.format(date_from);
                            date_checkOut_year = sdf_year.format(date_to);

                            SimpleDateFormat sdf_monthNum = new SimpleDateFormat("MM", Locale.US);
                            date_checkIn_month = sdf_monthNum.format(date_from);
                            date_checkOut_month = sdf_monthNum.format(date_to);




                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Intent i = new Intent(context, Hotel_Booking_Multiple_Date_Activity.class);
                        Bundle b = new Bundle();
                        // The booking screen receives these dates in dd-MM-yyyy, the same layout
                        // the dialog's Confirm button builds. The extra promo_code is sent as an
                        // empty string.
                        b.putString("date_from", date_checkIn_day + "-" + date_checkIn_month + "-" + date_checkIn_year);
                        b.putString("date_to", date_checkOut_day + "-" + date_checkOut_month + "-" + date_checkOut_year);
                        b.putString("hotel_id", model_hotel_booking.getHotel_id());
                        b.putString("hotel_name", model_hotel_booking.getHotel_name());
                        b.putString("company_id", model_hotel_booking.getCompany_id());
                        b.putString("promo_code", "");

                        i.putExtras(b);

                        startActivity(i);
                    }

                }
            });


            // The position argument is ignored. The captured model decides which booking opens, so
            // the behaviour matches the details icon on a pending booking.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetailActivity(model_hotel_booking.getBooking_id(),model_hotel_booking.getHotel_id(), model_hotel_booking.getCompany_id());
                }
            });
        }

        /**
         * Follows the list shared with the fragment, so it is 0 until getHotelBooking has filled
         * it.
         */
        @Override
        public int getItemCount() {
            return model_hotel_bookings.size();
        }

        /**
         * Looks up every card view once per holder. Row taps are passed to whichever
         * ItemClickListener the last bind installed.
         */
        public class BookingListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView txtBookingNo;
            TextView txtHotel_Name;
            TextView txtCheckInDate;
            TextView txtCheckInMonth;
            TextView txtCheckOutDate;
            TextView txtCheckOutMonth;
            TextView txtDateBook;
            TextView txtTimeBook;
            ImageView btnRequest;
            ImageView btnDetails;
            TextView txtPrice;
            RelativeLayout btnBooking;
            TextView txtStatus;
            TextView txtPriceOriginal;
            /**
             * Captured in the constructor, before any bind changes the text colour, so unknown
             * statuses can go back to the layout's own colour on a recycled card.
             */
            ColorStateList txtStatusDefaultColors;

            ItemClickListener itemClickListener;
            /**
             * Runs only when RecyclerView creates a holder. The card layout must contain every id
             * looked up here, because none of them is checked for null.
             */
            public BookingListViewHolder(View itemView) {
                super(itemView);

                txtBookingNo = (TextView) itemView.findViewById(R.id.txtBookingNo);
                txtHotel_Name = (TextView) itemView.findViewById(R.id.txtHotel_Name);
                txtCheckInDate = (TextView) itemView.findViewById(R.id.txtCheckInDate);
                txtCheckInMonth = (TextView) itemView.findViewById(R.id.txtCheckInMonth);
                txtCheckOutDate = (TextView) itemView.findViewById(R.id.txtCheckOutDate);
                txtCheckOutMonth = (TextView) itemView.findViewById(R.id.txtCheckOutMonth);
                txtDateBook = (TextView) itemView.findViewById(R.id.txtDateBook);
                txtTimeBook = (TextView) itemView.findViewById(R.id.txtTimeBook);
                btnRequest = (ImageView) itemView.findViewById(R.id.btnRequest);
                btnDetails = (ImageView) itemView.findViewById(R.id.btnDetails);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                btnBooking = (RelativeLayout) itemView.findViewById(R.id.btnBooking);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtPriceOriginal = (TextView) itemView.findViewById(R.id.txtPriceOriginal);
                txtStatusDefaultColors = txtStatus.getTextColors();


                // Reads the fragment's primary_color, which onCreateView sets before any adapter
                // exists. The booking number keeps this colour because no bind changes it.
                txtBookingNo.setTextColor(Color.parseColor(primary_color));

                // The request button is hidden on every card, and no code in this class shows it
                // again.
                btnRequest.setVisibility(View.GONE);

                itemView.setOnClickListener(this);

            }

            /**
             * onBindViewHolder must call this before the card can be tapped, because onClick calls
             * the listener without a null check.
             */
            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            /**
             * getLayoutPosition is passed along, but the listener set in onBindViewHolder uses its
             * captured model instead.
             */
            @Override
            public void onClick(View v) {
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }

        /**
         * Opens the booking detail screen with the booking, hotel and company ids under the extras
         * BOOKING_ID, HOTEL_ID and COMPANY_ID. It is used by both the row tap and the details icon
         * of a pending booking.
         */
        private void openDetailActivity(String booking_id, String hotel_id, String company_id) {
            Intent i = new Intent(context, Dashboard_Hotel_Details.class);
            i.putExtra("BOOKING_ID", booking_id);
            i.putExtra("HOTEL_ID", hotel_id);
            i.putExtra("COMPANY_ID", company_id);
            context.startActivity(i);
        }

    }

    /**
     * Holds one parsed booking record. Ids, dates and flags stay strings as read from the JSON,
     * and only the prices and the unread reply count are numeric.
     */
    public class Model_Hotel_Booking {
        String booking_id;
        String hotel_id;
        String hotel_name;
        String date_from;
        String date_to;
        String room_list;
        String status;
        String date_booking;
        String post_id;
        String review_id;
        String allow_review;
        String booking_number;
        int unread_review_reply;
        String currency;

        double total_price;
        double discount_price;
        String company_id;

        public String getReview_id() {
            return review_id;
        }

        public void setReview_id(String review_id) {
            this.review_id = review_id;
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

        public String getAllow_review() {
            return allow_review;
        }

        public void setAllow_review(String allow_review) {
            this.allow_review = allow_review;
        }

        public String getBooking_number() {
            return booking_number;
        }

        public void setBooking_number(String booking_number) {
            this.booking_number = booking_number;
        }

        public int getUnread_review_reply() {
            return unread_review_reply;
        }

        public void setUnread_review_reply(int unread_review_reply) {
            this.unread_review_reply = unread_review_reply;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public double getTotal_price() {
            return total_price;
        }

        public void setTotal_price(double total_price) {
            this.total_price = total_price;
        }

        public double getDiscount_price() {
            return discount_price;
        }

        public void setDiscount_price(double discount_price) {
            this.discount_price = discount_price;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }
    }


    /**
     * Asks whether to book the hotel again for one night from today. Confirm builds today and
     * tomorrow as dd-MM-yyyy and opens the multi-date booking screen, and Cancel just closes the
     * dialog. Titles come from resources_language, so the user's chosen language is used.
     */
    private void addbooking_dialog(final String hotelName, final String hotelID, final String company_id) {

        final View view = getLayoutInflater().inflate(R.layout.popup_add_booking, null);

        TextView txt_Title = (TextView) view.findViewById(R.id.txtBigTitle);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        final RelativeLayout title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);

        // Strings come from the resources of the language context made in onCreateView, not from
        // the activity's own resources.
        txt_Title.setText(resources_language.getString(R.string.bookingbutton_additional));

        // A view can be a child of only one parent, so a parent left from earlier inflation is
        // removed before the view becomes the dialog's content.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);


        // requestWindowFeature must run before setContentView, which is why the title feature is
        // removed first.
        final Dialog add_room_dialog = new Dialog(getActivity());

        add_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_room_dialog.setContentView(view);
        add_room_dialog.setCancelable(true);

        // The window's current attributes are copied and only the width is changed, so the dialog
        // keeps its other default settings while spanning the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = add_room_dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        window.setGravity(Gravity.CENTER);

        add_room_dialog.show();

        txtMessage.setText(resources_language.getString(R.string.bookingpopup_request));

        txt_Title.setTextColor(getResources().getColor(R.color.white));

        // A rectangle with all eight corner radii at 0 gives square corners, filled with the
        // theme's primary colour as the title bar background.
        GradientDrawable gradientDrawable_top = new GradientDrawable();
        gradientDrawable_top.setShape(GradientDrawable.RECTANGLE);
        int radius_top = 0;
        gradientDrawable_top.setCornerRadii(new float[]{radius_top, radius_top, radius_top, radius_top, radius_top, radius_top, radius_top, radius_top});
        int primary_color_int = Color.parseColor(primary_color);
        gradientDrawable_top.setColor(primary_color_int);

        title_layout.setBackgroundDrawable(gradientDrawable_top);

        // Four grey layers under one white one. Layer insets are in pixels, and the white top
        // layer is inset by 1 on top, right and bottom, so each button shows a 1-pixel grey line
        // on those three edges.
        Drawable[] layers = new Drawable[]{
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#ffffff"))
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1,1,0,0,1);
        layerDrawable.setLayerInset(2,1,1,0,0);
        layerDrawable.setLayerInset(3,1,1,1,0);
        layerDrawable.setLayerInset(4,0,1,1,1);

        LayerDrawable layerDrawable_2 = new LayerDrawable(layers);
        layerDrawable_2.setLayerInset(0, 0, 0, 1, 0);
        layerDrawable_2.setLayerInset(1,1,0,0,1);
        layerDrawable_2.setLayerInset(2,1,1,0,0);
        layerDrawable_2.setLayerInset(3,1,1,1,0);
        layerDrawable_2.setLayerInset(4,0,1,1,1);

        // Both buttons get the same LayerDrawable instance, so they share one drawable state.
        btnCancel.setBackgroundDrawable(layerDrawable);
        btnConfirm.setBackgroundDrawable(layerDrawable);

        // Reads the current date when Confirm is tapped, not when the dialog opened, and uses it
        // as check-in with the next day as check-out.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String date_fromDay = "", date_fromMonth = "", date_fromYear = "";
                String date_toDay = "", date_toMonth = "", date_toYear = "";

                Calendar cal = Calendar.getInstance();
                Calendar cal_next = Calendar.getInstance();

                // This pattern uses the default locale. Formatting and parsing back only strip the
                // time of day, so both calendars start at local midnight.
                DateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy");
                String date = dateFormat.format(cal.getTime());

                try {
                    cal.setTime(dateFormat.parse(date));
                    cal.add(Calendar.DATE, 0);
                    Date date_from = dateFormat.parse(dateFormat.format(cal.getTime()));

                    // Adding one day through Calendar handles month and year ends: the last day of
                    // December moves to the first of January of the next year.
                    cal_next.setTime(dateFormat.parse(date));
                    cal_next.add(Calendar.DATE, 1);
                    Date date_to = dateFormat.parse(dateFormat.format(cal_next.getTime()));

                    SimpleDateFormat sdf = new SimpleDateFormat("EEE");
                    String dayofweek1 = sdf.format(date_from);
                    String dayofweek2 = sdf.format(date_to);

                    SimpleDateFormat sdf_date_from = new SimpleDateFormat("dd");
                    date_fromDay = sdf_date_from.format(date_from);
                    date_toDay = sdf_date_from.format(date_to);

                    SimpleDateFormat sdf_date_from_year = new SimpleDateFormat("yyyy");
                    date_fromYear = sdf_date_from_year.format(date_from);
                    date_toYear = sdf_date_from_year.format(date_to);

                    SimpleDateFormat sdf_date_month = new SimpleDateFormat("MMM");
                    String date_fromMonth_string = sdf_date_month.format(date_from);
                    String date_ToMonth_string = sdf_date_month.format(date_to);

                    // Numeric months are what the booking screen receives. The day-name and
                    // month-name strings formatted above are not passed on.
                    SimpleDateFormat sdf_dateNumber_month = new SimpleDateFormat("MM");
                    date_fromMonth = sdf_dateNumber_month.format(date_from);
                    date_toMonth= sdf_dateNumber_month.format(date_to);

                } catch (ParseException e) {
                    e.printStackTrace();
                }



                // The extras use the same keys and dd-MM-yyyy layout as the card's booking button.
                // The dialog is dismissed only after the activity has been started.
                Intent i = new Intent(getActivity(), Hotel_Booking_Multiple_Date_Activity.class);
                Bundle b = new Bundle();
                b.putString("date_from", date_fromDay + "-" + date_fromMonth + "-" + date_fromYear);
                b.putString("date_to", date_toDay + "-" + date_toMonth + "-" + date_toYear);
                b.putString("hotel_id", hotelID);
                b.putString("hotel_name", hotelName);
                b.putString("company_id", company_id);


                i.putExtras(b);
                startActivity(i);
                add_room_dialog.dismiss();
            }
        });


        // Cancel only closes the dialog, and nothing is started.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_room_dialog.dismiss();
            }
        });


    }

    /**
     * Upper-cases the first character after each space character and leaves the rest unchanged:
     * "grand hotel" becomes "Grand Hotel". Runs of spaces and a leading space are kept as they
     * are.
     */
    public static String toTitleCase(String str) {
        StringBuilder result = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : str.toCharArray()) {
            // Character.isSpaceChar covers Unicode space separators but not tabs or line breaks,
            // so those do not start a new word.
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * Shows a dialog that cannot be cancelled, with a transparent window and the progressdialog
     * layout, and returns it so the caller can dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // Showing first creates the dialog, and ProgressDialog installs its own content at that
        // point, so the custom layout set afterwards is the one that stays. A BadTokenException,
        // thrown when the window can no longer be attached, is swallowed.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // These settings run even when show failed, so the caller still gets a configured dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Shows a fixed English message about needing mobile data or Wi-Fi, whose only button closes
     * it. It needs an attached activity, because the builder is created with getActivity().
     */
    public void connection_alert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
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
