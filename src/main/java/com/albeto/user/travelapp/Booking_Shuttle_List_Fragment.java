/*
 * Shows a user's shuttle bookings as a scrollable card list, built from a JSON string passed in
 * through the fragment arguments. onCreateView reads theme colors, language and login values from
 * shared preferences, looks up its views and then calls getShuttleBooking. That method parses the
 * JSON into Model_Shuttle objects, marks bookings whose departure has passed as Completed unless
 * they are cancelled, and hands the list to BookingListAdapter. The adapter fills one card per
 * booking, formats the status text, its color and the dates, and opens Booking_Shuttle_Details
 * with the booking id on a tap. The theme colors and localized resources loaded in onCreateView
 * are also read by the view holders and by addbooking_dialog, so they must be set before either
 * builds any views.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booking_Shuttle_List_Fragment extends Fragment {

    /**
     * Raw booking response taken from the "JSON" argument. getShuttleBooking expects an object
     * with a "result" object. The empty default fails to parse, which leads to the empty-list
     * state.
     */
    String shuttleBooking_json = "";
    RecyclerView rv_booking, rv_order_history;
    RelativeLayout no_booking_layout;
    /**
     * Theme color strings from the AppColorTheme preferences. A missing key leaves the literal
     * text "null", which Color.parseColor cannot read, so primary must be stored before cards or
     * the dialog are built.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, logo_color, dashboard_color, toolbar_color,
            nav_top_color, icon_color;
    int transparent_color;
    TextView txtMessage = null;
    /**
     * language picks the locale for resources_language. akey and status are read from login
     * preferences in onCreateView.
     */
    String language, akey, status;
    Context context_language;
    Resources resources_language;
    /**
     * Created directly with new so its getPreferences helper can be called with the host activity
     * as the context.
     */
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Rebuilt by getShuttleBooking. The same ArrayList object is handed to BookingListAdapter, so
     * the fragment and the adapter read one shared list.
     */
    ArrayList<Model_Shuttle> model_shuttles = new ArrayList<>();
    ImageView img_no_item;

    public Booking_Shuttle_List_Fragment() {

    }

    /**
     * Stores the JSON in the arguments Bundle under "JSON" rather than in a field, so the
     * framework can restore it when it recreates the fragment. onCreate reads it back under the
     * same key.
     */
    public static Booking_Shuttle_List_Fragment newInstance(String json) {
        Booking_Shuttle_List_Fragment fragment = new Booking_Shuttle_List_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON", json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments shuttleBooking_json stays empty, and getShuttleBooking then shows the
        // no-booking layout.
        if (getArguments() != null) {
            shuttleBooking_json = getArguments().getString("JSON");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Reuses the booking_hotel_list_frag layout. Only rv_booking, txtMessage,
        // no_booking_layout and img_no_item are looked up from it.
        View rootView = inflater.inflate(R.layout.booking_hotel_list_frag,
                container, false);

        // Preferences are read before getShuttleBooking runs, because view holders created for the
        // adapter call Color.parseColor(primary_color) in their constructor.
        SharedPreferences pref = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = pref.getString("primary", "null");
        secondary_color = pref.getString("secondary", "null");
        tertiary_color = pref.getString("tertiary", "null");
        button_color = pref.getString("button", "null");
        title_color = pref.getString("title", "null");
        dashboard_color = pref.getString("dashboard", "null");
        nav_top_color = pref.getString("nav_top", "null");
        logo_color = pref.getString("logo", "null");
        icon_color = pref.getString("icon", "null");
        toolbar_color = pref.getString("toolbar", "null");
        transparent_color = pref.getInt("transparent", 0);

        SharedPreferences language_pref = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_pref.getString("language", "en");
        if (LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(language)) {

        } else {

        }
        // setLocale returns a context configured for the chosen language. Its resources back the
        // localized strings in addbooking_dialog, independent of the activity's current locale.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        SharedPreferences log = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        akey = log.getString("aKey", "null");

        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status", status);

        rv_booking = (RecyclerView) rootView.findViewById(R.id.rv_booking);
        txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);
        no_booking_layout = (RelativeLayout) rootView.findViewById(R.id.no_booking_layout);
        img_no_item = (ImageView) rootView.findViewById(R.id.img_no_item);
        // Swaps the shared layout's empty-state picture for the shuttle icon.
        img_no_item.setImageResource(R.drawable.ic_shuttle_empty);

        // Runs last, because it needs rv_booking and no_booking_layout to be found already.
        getShuttleBooking();
        return rootView;
    }

    /**
     * Parses shuttleBooking_json, fills model_shuttles, binds a new adapter and toggles the empty
     * layout. A JSONException partway through keeps the models added before the bad entry, and the
     * adapter and empty-state check still run afterwards. A missing "result" object throws before
     * anything is added. A "result" without "data" skips clear(), so whatever the list already
     * held stays in it.
     */
    public void getShuttleBooking() {
        try {
            JSONObject obj = new JSONObject(shuttleBooking_json);
            JSONObject obj_result = obj.getJSONObject("result");

            if (obj_result.has("data")) {
                JSONArray array = obj_result.getJSONArray("data");

                model_shuttles.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Every key is read with getString/getInt, so one missing key throws
                    // JSONException and stops the loop at that entry.
                    String booking_id = jsonObject.getString("booking_id");
                    String booking_no = jsonObject.getString("booking_no");
                    String departure = jsonObject.getString("departure");
                    String destination = jsonObject.getString("destination");
                    String vehicle = jsonObject.getString("vehicle");
                    String vehicle_no = jsonObject.getString("vehicle_no");
                    String vehicle_type = jsonObject.getString("vehicle_type");
                    int total_seat = jsonObject.getInt("total_seat");

                    // This local status shadows the fragment's status field. Only the per-booking
                    // value is changed and stored.
                    String status = jsonObject.getString("status");
                    String pick_up_point = jsonObject.getString("pick_up_point");
                    String drop_off_point = jsonObject.getString("drop_off_point");
                    String date_booking = jsonObject.getString("date_booking");
                    String departure_time = jsonObject.getString("departure_time");
                    String arrival_time = jsonObject.getString("arrival_time");
                    String property = jsonObject.getString("property");
                    String date_insert = jsonObject.getString("date_insert");


                    Calendar currentDate = Calendar.getInstance();
                    // Uses a 12-hour clock with an AM/PM marker, and Locale.US so markers like
                    // "PM" parse on any device locale. date_booking plus departure_time must match
                    // this pattern, for example departure_time "08:00 AM".
                    SimpleDateFormat formatType = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);

                    // Formatting now and parsing it back drops seconds and milliseconds. A
                    // departure in the current minute gives timeDiff 0, which is not negative, so
                    // that booking keeps its status.
                    String stringDate = formatType.format(currentDate.getTime());
                    String expiredDateString = date_booking + " " + departure_time;
                    System.out.println("current date " + stringDate + " ---- expired date " + expiredDateString);
                    long timeDiff = 0;

                    // a departure already in the past marks the booking as completed
                    if (!expiredDateString.equals("")) {
                        // Both times go through the same format, so the difference is in whole
                        // minutes. For example, a departure of 08:00 AM with the time now 09:15 AM
                        // gives timeDiff = -4,500,000 ms.
                        try {
                            Date now = formatType.parse(stringDate);
                            Calendar now_cal = Calendar.getInstance();
                            now_cal.setTime(now);
                            Date expired = formatType.parse(expiredDateString);
                            Calendar expired_cal = Calendar.getInstance();
                            expired_cal.setTime(expired);
                            // getting time in milli seconds
                            long time_now = now_cal.getTimeInMillis();
                            long time_expired_date = expired_cal.getTimeInMillis();
                            timeDiff = time_expired_date - time_now;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Only the past check overrides the status, and never a cancelled one. A
                        // future departure always keeps the status sent by the server.
                        if (timeDiff < 0 && !status.equalsIgnoreCase("cancelled")) {
                            // The capitalized "Completed" matches the green branch in
                            // onBindViewHolder, which tests this exact spelling.
                            status = "Completed";
                        }
                    }


                    Model_Shuttle model_shuttle = new Model_Shuttle();
                    model_shuttle.setBooking_id(booking_id);
                    model_shuttle.setBooking_no(booking_no);
                    model_shuttle.setDeparture(departure);
                    model_shuttle.setDestination(destination);
                    model_shuttle.setVehicle(vehicle);
                    model_shuttle.setVehicle_no(vehicle_no);
                    model_shuttle.setVehicle_type(vehicle_type);
                    model_shuttle.setTotal_seat(total_seat);
                    model_shuttle.setStatus_shuttle(status);
                    model_shuttle.setPick_up_point(pick_up_point);
                    model_shuttle.setDrop_off_point(drop_off_point);
                    model_shuttle.setDate_booking(date_booking);
                    model_shuttle.setDeparture_time(departure_time);
                    model_shuttle.setArrival_time(arrival_time);
                    model_shuttle.setProperty(property);
                    model_shuttle.setDate_insert(date_insert);

                    model_shuttles.add(model_shuttle);

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is attached on each call, so the RecyclerView always reflects the list
        // just built.
        BookingListAdapter adapter = new BookingListAdapter(getActivity(), model_shuttles);
        rv_booking.setAdapter(adapter);
        rv_booking.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Shows the empty-state layout when nothing was parsed, including when parsing failed
        // before the first booking.
        if (model_shuttles.size() == 0) {
            no_booking_layout.setVisibility(View.VISIBLE);
        } else {
            no_booking_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Plain holder for one parsed booking. status_shuttle holds the server status, or "Completed"
     * when getShuttleBooking has rewritten it. As an inner class, each instance is tied to the
     * fragment that created it.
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
         * Taken with getInt, so a non-numeric "total_seat" value throws JSONException during
         * parsing.
         */
        int total_seat;

        String status_shuttle;
        String pick_up_point;
        String drop_off_point;
        String date_booking;

        String departure_time;
        String arrival_time;
        String property;
        String date_insert;

        public Model_Shuttle() {
        }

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

        public void setDeparture(String departure) {
            this.departure = departure;
        }

        public String getDestination() {
            return destination;
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public String getVehicle() {
            return vehicle;
        }

        public void setVehicle(String vehicle) {
            this.vehicle = vehicle;
        }

        public String getVehicle_no() {
            return vehicle_no;
        }

        public void setVehicle_no(String vehicle_no) {
            this.vehicle_no = vehicle_no;
        }

        public String getVehicle_type() {
            return vehicle_type;
        }

        public void setVehicle_type(String vehicle_type) {
            this.vehicle_type = vehicle_type;
        }

        public int getTotal_seat() {
            return total_seat;
        }

        public void setTotal_seat(int total_seat) {
            this.total_seat = total_seat;
        }

        public String getStatus_shuttle() {
            return status_shuttle;
        }

        public void setStatus_shuttle(String status_shuttle) {
            this.status_shuttle = status_shuttle;
        }

        public String getPick_up_point() {
            return pick_up_point;
        }

        public void setPick_up_point(String pick_up_point) {
            this.pick_up_point = pick_up_point;
        }

        public String getDrop_off_point() {
            return drop_off_point;
        }

        public void setDrop_off_point(String drop_off_point) {
            this.drop_off_point = drop_off_point;
        }

        public String getDate_booking() {
            return date_booking;
        }

        public void setDate_booking(String date_booking) {
            this.date_booking = date_booking;
        }

        public String getDeparture_time() {
            return departure_time;
        }

        public void setDeparture_time(String departure_time) {
            this.departure_time = departure_time;
        }

        public String getArrival_time() {
            return arrival_time;
        }

        public void setArrival_time(String arrival_time) {
            this.arrival_time = arrival_time;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getDate_insert() {
            return date_insert;
        }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }
    }

    /**
     * Binds each Model_Shuttle to one cardview_dashboard_shuttle card. It reads the list passed to
     * its constructor without copying, so getItemCount follows the size of that list.
     */
    public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.BookingListViewHolder> {
        ArrayList<Model_Shuttle> model_shuttles;
        Context context;

        public BookingListAdapter(Context context, ArrayList<Model_Shuttle> model_shuttles) {
            this.context = context;
            this.model_shuttles = model_shuttles;
        }

        @Override
        public BookingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_dashboard_shuttle, parent, false);
            BookingListViewHolder viewHolder = new BookingListViewHolder(view);
            return viewHolder;
        }

        /**
         * Fills every text view of the card, then title-cases and colors the status, formats the
         * insert and booking dates, and sets a click listener that opens the details screen for
         * this booking.
         */
        @Override
        public void onBindViewHolder(BookingListViewHolder holder, int position) {
            // Set the data to the views here
            final Model_Shuttle model_shuttle = model_shuttles.get(position);

            holder.txtBookingNo.setText(model_shuttle.getBooking_no());
            holder.txtHotel_Name.setText(model_shuttle.getProperty());
            holder.txtFrom.setText(model_shuttle.getDeparture());
            holder.txtFromPickup.setText(model_shuttle.getPick_up_point());
            holder.txtTo.setText(model_shuttle.getDestination());
            holder.txtToDropOff.setText(model_shuttle.getDrop_off_point());
            // The seat count gets a fixed English suffix, for example 3 becomes "3 Pax".
            holder.txtPax.setText(model_shuttle.getTotal_seat() + " Pax");
            // Overwritten below by the title-cased status.
            holder.txtStatus.setText(model_shuttle.getStatus_shuttle());

            // Splits on single spaces, then upper-cases the first letter of each word and
            // lower-cases the rest. For example, "waiting PAYMENT" becomes "Waiting Payment". An
            // empty status leaves status[0] empty, so the text is set to an empty string.
            String[] status = model_shuttle.getStatus_shuttle().split(" ");
            StringBuilder stringBuilder = new StringBuilder();
            if (status[0].length() > 0) {
                stringBuilder.append(Character.toUpperCase(status[0].charAt(0)) + status[0].subSequence(1, status[0].length()).toString().toLowerCase());
                for (int i = 1; i < status.length; i++) {
                    stringBuilder.append(" ");
                    stringBuilder.append(Character.toUpperCase(status[i].charAt(0)) + status[i].subSequence(1, status[i].length()).toString().toLowerCase());
                }
            }
            String status_each_string = stringBuilder.toString();
            holder.txtStatus.setText(status_each_string);

            // Compares the raw status, not the title-cased text, so only the listed spellings
            // match. For example, "CONFIRMED" falls through to the default color.
            if (model_shuttle.getStatus_shuttle().equals("Pending") || model_shuttle.getStatus_shuttle().equals("pending")) {
                holder.txtStatus.setTextColor(Color.parseColor("#e87f00"));
            } else if (model_shuttle.getStatus_shuttle().equals("Confirmed") || model_shuttle.getStatus_shuttle().equals("confirmed")
                    || model_shuttle.getStatus_shuttle().equals("Completed")) {
                holder.txtStatus.setTextColor(Color.parseColor("#228B22"));
            } else if (model_shuttle.getStatus_shuttle().equals("Cancelled") || model_shuttle.getStatus_shuttle().equals("cancelled")) {
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
            } else {
                // Restores the color captured from the layout, so a recycled card that last showed
                // a colored status does not keep that color.
                holder.txtStatus.setTextColor(holder.txtStatusDefaultColors);
            }

            final Calendar book_date_inserted = Calendar.getInstance();
            // date_insert uses a 24-hour pattern with seconds, unlike the 12-hour pattern used for
            // the departure check.
            SimpleDateFormat formatter_book_date_inserted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String book_date_inserted_string = model_shuttle.getDate_insert();
            try {
                book_date_inserted.setTime(formatter_book_date_inserted.parse(book_date_inserted_string));
                // The parsed value is formatted and parsed again, so the Date used below carries
                // the same instant as the Calendar.
                Date book_date_insert = formatter_book_date_inserted.parse(formatter_book_date_inserted.format(book_date_inserted.getTime()));

                String dayDate = new SimpleDateFormat("dd", Locale.US).format(book_date_insert);
                String year = new SimpleDateFormat("yy", Locale.US).format(book_date_insert);
                String month = new SimpleDateFormat("MMM", Locale.US).format(book_date_insert);

                // Shows the insert date as a two-digit day, the English month abbreviation and a
                // two-digit year.
                holder.txtDateBook.setText(dayDate + " " + month + " " + year);

                String time_hour = new SimpleDateFormat("HH", Locale.US).format(book_date_insert);
                String time_minute = new SimpleDateFormat("mm", Locale.US).format(book_date_insert);

                // Shows 24-hour hours and minutes without seconds, for example 14:05:30 becomes
                // "14:05".
                holder.txtTimeBook.setText(time_hour + ":" + time_minute);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Shows the raw server times as a range, for example "08:00 AM - 09:30 AM".
            holder.txtTime.setText(model_shuttle.getDeparture_time() + " - " + model_shuttle.getArrival_time());

            String date_booking = model_shuttle.getDate_booking();
            String inputPattern1 = "yyyy-MM-dd";
            // No Locale is given here, so the month name in "dd MMM yyyy" follows the device's
            // default locale.
            SimpleDateFormat inputFormat1 = new SimpleDateFormat(inputPattern1);
            String outputPattern1 = "dd MMM yyyy";
            SimpleDateFormat outputFormat1 = new SimpleDateFormat(outputPattern1);
            Date date1;
            String str1;
            try {
                date1 = inputFormat1.parse(date_booking);
                str1 = outputFormat1.format(date1);
                holder.txtDate.setText(str1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Implement the onclick here
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {

                    Intent list_hotel_detail = new Intent(context, Booking_Shuttle_Details.class);
                    list_hotel_detail.putExtra("BOOKING_ID", model_shuttle.getBooking_id());
                    startActivity(list_hotel_detail);
                }

            });
        }

        @Override
        public int getItemCount() {
            return model_shuttles.size();
        }

        /**
         * Caches the card's text views once per holder and forwards item clicks to the listener
         * set in onBindViewHolder.
         */
        public class BookingListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ItemClickListener itemClickListener;
            TextView txtBookingNo, txtHotel_Name, txtFrom, txtFromPickup, txtTo, txtToDropOff, txtDateBook, txtTimeBook,
                    txtPax, txtStatus, txtTime, txtDate;
            ColorStateList txtStatusDefaultColors;

            public BookingListViewHolder(View itemView) {
                super(itemView);
                // get the reference of item view's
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
                // Captured before any bind changes the status color, so it keeps the layout's
                // original color for the default branch.
                txtStatusDefaultColors = txtStatus.getTextColors();

                // The booking number is colored once per holder with the theme primary color,
                // since no bind step changes it.
                txtBookingNo.setTextColor(Color.parseColor(primary_color));

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                // Relies on onBindViewHolder having set itemClickListener. A holder is bound
                // before it is shown, so a listener is in place by the time a click arrives.
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Builds a full-width confirmation popup with a primary-colored title bar. Confirm opens
     * Hotel_Booking_Multiple_Date_Activity for today and tomorrow with the given hotel name, hotel
     * id and company id, and cancel only closes the popup. Its text comes from resources_language,
     * so onCreateView must have run first.
     */
    private void addbooking_dialog(final String hotel_name, final String hotel_id, final String company_id) {
        LayoutInflater inflater = getLayoutInflater();
        View view_popup = inflater.inflate(R.layout.popup_add_booking, null);
        TextView txtTitle = (TextView) view_popup.findViewById(R.id.txtBigTitle);
        Button btnSure = (Button) view_popup.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) view_popup.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) view_popup.findViewById(R.id.txtMessage);
        RelativeLayout title_layout = (RelativeLayout) view_popup.findViewById(R.id.title_layout);
        txtTitle.setText(resources_language.getString(R.string.bookingbutton_additional));

        // Removes the inflated view from any parent, since a view can be attached to only one
        // parent when it becomes the dialog content.
        if (view_popup.getParent() != null) {
            ((ViewGroup) view_popup.getParent()).removeView(view_popup);
        }

        final Dialog add_room_dialog = new Dialog(getActivity());
        add_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_room_dialog.setContentView(view_popup);
        add_room_dialog.setCancelable(true);

        Window window = add_room_dialog.getWindow();
        // Copies the current window attributes before widening them, so that only the width
        // changes to match the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        add_room_dialog.show();
        // Refers to the popup's own txtMessage, which shadows the fragment field of the same name.
        txtMessage.setText(resources_language.getString(R.string.bookingpopup_request));

        txtTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gd_title_dialog = new GradientDrawable();
        gd_title_dialog.setShape(GradientDrawable.RECTANGLE);
        // All eight radii are zero, so the title background is a plain rectangle filled with the
        // primary color.
        gd_title_dialog.setCornerRadii(new float[]{0, 00, 0, 0, 0, 0, 0, 0});
        gd_title_dialog.setColor(Color.parseColor(primary_color));
        title_layout.setBackgroundDrawable(gd_title_dialog);

        // Four gray layers form the border and a white layer forms the face. Layer order sets the
        // drawing order, so the surface is drawn last, on top.
        Drawable mDrawables[] = new Drawable[5];
        mDrawables[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));//top
        mDrawables[1] = new ColorDrawable(Color.parseColor("#b8b8b8"));//left
        mDrawables[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));//right
        mDrawables[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));//bottom
        mDrawables[4] = new ColorDrawable(Color.parseColor("#ffffff"));//surface

        LayerDrawable mLayerDrawable = new LayerDrawable(mDrawables);
        mLayerDrawable.setLayerInset(0, 0, 0, 0, 0);//top
        // setLayerInset takes index, left, top, right, bottom in pixels.
        mLayerDrawable.setLayerInset(1, 1, 0, 0, 1);//left
        mLayerDrawable.setLayerInset(2, 1, 1, 0, 0);//right
        mLayerDrawable.setLayerInset(3, 1, 1, 1, 0);//bottom
        // The surface leaves one pixel uncovered at the top, right and bottom, so a thin gray line
        // shows on those three sides, while the left edge stays white.
        mLayerDrawable.setLayerInset(4, 0, 1, 1, 1);//surface

        LayerDrawable mLayerDrawable_cancel = new LayerDrawable(mDrawables);
        mLayerDrawable_cancel.setLayerInset(0, 0, 0, 1, 0);//top
        mLayerDrawable_cancel.setLayerInset(1, 1, 0, 0, 1);//left
        mLayerDrawable_cancel.setLayerInset(2, 1, 1, 0, 0);//right
        mLayerDrawable_cancel.setLayerInset(3, 1, 1, 1, 0);//bottom
        mLayerDrawable_cancel.setLayerInset(4, 0, 1, 1, 1);//surface

        // Both buttons get the same LayerDrawable instance.
        btnCancel.setBackgroundDrawable(mLayerDrawable);
        btnSure.setBackgroundDrawable(mLayerDrawable);

        btnSure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String date_from = "", date_to = "";
                String start_month = "", end_month = "";
                String start_month_number = "", end_month_number = "";
                Calendar start_date = Calendar.getInstance();
                Calendar end_date = Calendar.getInstance();

                // The day-month-year pattern has no time part, so the parse below sets the
                // Calendar to midnight of today.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy");

                String strDateFrom = formatter.format(start_date.getTime());
                try {
                    start_date.setTime(formatter.parse(strDateFrom));
                    start_date.add(Calendar.DATE, 0);  // number of days to add, can also use Calendar.DAY_OF_MONTH in place of Calendar.DATE
                    Date strDate_start_date = formatter.parse(formatter.format(start_date.getTime()));
                    end_date.setTime(formatter.parse(strDateFrom));
                    // Adding one day rolls over months and years through Calendar, for example day
                    // 31 of a month becomes day 01 of the next.
                    end_date.add(Calendar.DATE, 1);  // number of days to add, can also use Calendar.DAY_OF_MONTH in place of Calendar.DATE
                    Date end_date_strDate_end_date = formatter.parse(formatter.format(end_date.getTime()));

                    SimpleDateFormat dateFormat_Start_date = new SimpleDateFormat("EEE");
                    dateFormat_Start_date.format(strDate_start_date);
                    dateFormat_Start_date.format(end_date_strDate_end_date);

                    // Two-digit day of the month for both ends of the stay.
                    SimpleDateFormat date_end_date = new SimpleDateFormat("dd");
                    date_from = date_end_date.format(strDate_start_date);

                    date_to = date_end_date.format(end_date_strDate_end_date);

                    // Despite the name, start_month and end_month take the four-digit year from
                    // this "yyyy" pattern.
                    SimpleDateFormat month_Start_date = new SimpleDateFormat("yyyy");
                    start_month = month_Start_date.format(strDate_start_date);

                    end_month = month_Start_date.format(end_date_strDate_end_date);

                    SimpleDateFormat start_month_Start_date = new SimpleDateFormat("MMM");
                    start_month_Start_date.format(strDate_start_date);
                    start_month_Start_date.format(end_date_strDate_end_date);

                    // Two-digit month number, used as the middle part of each date string.
                    SimpleDateFormat month_number_Start_date = new SimpleDateFormat("MM");
                    start_month_number = month_number_Start_date.format(strDate_start_date);

                    end_month_number = month_number_Start_date.format(end_date_strDate_end_date);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // dates are passed as dd-MM-yyyy
                date_from = date_from + "-" + start_month_number + "-" + start_month;
                date_to = date_to + "-" + end_month_number + "-" + end_month;

                // The receiving activity reads these extras by key, so the key strings must match
                // its lookups.
                Intent booking_view_activity = new Intent(getActivity(), Hotel_Booking_Multiple_Date_Activity.class);
                Bundle b = new Bundle();
                b.putString("date_from", date_from);
                b.putString("date_to", date_to);
                b.putString("hotel_id", hotel_id);
                b.putString("hotel_name", hotel_name);
                b.putString("company_id", company_id);
                booking_view_activity.putExtras(b);
                startActivity(booking_view_activity);
                // The dialog is dismissed after the activity is started, so the popup closes once
                // the booking screen has been requested.
                add_room_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add_room_dialog.dismiss();
            }
        });
    }


    /**
     * Upper-cases the first character after each space and leaves other characters as they are.
     * For example, "shuttle to AIRPORT" becomes "Shuttle To AIRPORT". An empty string returns
     * empty.
     */
    public static String toTitleCase(String str) {
        StringBuilder returnString = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            returnString.append(c);
        }
        return returnString.toString();
    }

    /**
     * show runs before setContentView, so the custom progressdialog layout replaces the default
     * content of a window that is already showing, over a transparent background.
     * BadTokenException from show, thrown when the context's window can no longer host a dialog,
     * is swallowed, and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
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

    /**
     * Shows a fixed English notice about missing connectivity, with one OK button that cancels the
     * dialog.
     */
    public void connection_alert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("No Internet Connection");
        alert.setMessage("You need to have mobile data or Wifi to access this");

        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

}
