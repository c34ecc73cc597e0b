/*
 * Shows the room rates of one hotel from a JSON string handed in as a fragment argument, and
 * starts a booking for a chosen stay. newInstance packs the arguments and onCreate reads them
 * back; onCreateView then loads theme colors and the chosen language, and calls setTravelsDetails,
 * which parses the rooms into Room_Model objects and attaches a RoomRatesAdapter that draws each
 * room with an image gallery and an expandable description. onCreateView also sets a default stay
 * of today to tomorrow in the fragment's date fields. Book Now reads stored stay dates; when none
 * are stored, or the start is in the past, it opens the calendar popup, whose range selection
 * rewrites those same date fields before Confirm starts the booking activity.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotel_Details_RoomRates_Fragment extends Fragment {

    /**
     * Views the row adapter and setTravelsDetails do not use beyond txtMessage; txtMessage shows
     * the no-room text only while the room list is empty.
     */
    TextView txtIntro, txtRating, txtAddress, txtPlaceName, txtPlaceCity, txtMessage;

    ImageView img_item;

    MaterialRatingBar ratingBarTravelItem;
    RecyclerView rv_room;

    RelativeLayout image_layout, btnLocation, btnCall;

    TextView txtWebsite, txtEmail;

    /**
     * Filled by setTravelsDetails from the JSON result and sent as booking extras by both the
     * Confirm and Book Now handlers.
     */
    String hotel_id, hotel_name;
    //ARGUMENTS
    String hoteldetails_introjson, company_id, payment_method;
    int calendar_open, transparent_color;

    //RoomModel
    ArrayList<Room_Model> room_models = new ArrayList<>();

    /**
     * Hex color strings read from the AppColorTheme preferences in onCreateView and passed to
     * Color.parseColor when styling the popup, the rows and the gallery dots.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, icon_color;

    String dashboard_color, nav_top_color, logo_color, toolbar_color;

    String language;

    /**
     * Context for the chosen language and its resources; every translated label in the rows and
     * the popup is read from resources_language.
     */
    Context context_language;
    Resources resources_language;

    //Calendar POPUP
    MaterialCalendarView calendarView;
    /**
     * todayDate keeps the current time and is the calendar's minimum date; fromDate and toDate
     * hold the stay range at midnight and are replaced whenever a range is picked in the popup.
     */
    Date todayDate, fromDate, toDate;

    /**
     * Raw month, day and year tokens cut from Date.toString() in the range listener, then joined
     * again as dd/MMM/yyyy for parsing.
     */
    String month_from, month_to, date_from, year_from, date_to, year_to;

    /**
     * Two-digit day, four-digit year, month abbreviation and two-digit month number of fromDate
     * and toDate; the Confirm button builds its dd-MM-yyyy extras from the day, month number and
     * year parts.
     */
    String datefrom, dateto, yearfrom, yearto, monthfrom, monthto, monthnofrom, monthnoto;

    String booking_engine_url_new;

    /**
     * Uses the argument keys that onCreate reads back, so a key renamed here must be renamed there
     * too.
     */
    public static Hotel_Details_RoomRates_Fragment newInstance(String hoteldetails_introjson, int calendar_open, String company_id, String payment_method) {
        Hotel_Details_RoomRates_Fragment fragment = new Hotel_Details_RoomRates_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON_HOTELDETAILS", hoteldetails_introjson);
        args.putInt("CALENDAR_OPEN", calendar_open);
        args.putString("COMPANY_ID", company_id);
        args.putString("PAYMENT_METHOD",payment_method);
        fragment.setArguments(args);
        return fragment;
    }

    public Hotel_Details_RoomRates_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the four fields stay at their defaults: null strings and calendar_open
        // 0.
        if (getArguments() != null) {
            hoteldetails_introjson = getArguments().getString("JSON_HOTELDETAILS");
            calendar_open = getArguments().getInt("CALENDAR_OPEN");

            company_id = getArguments().getString("COMPANY_ID");
            payment_method = getArguments().getString("PAYMENT_METHOD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Each color defaults to the text "null" when the theme preference was never saved.
        SharedPreferences colorset = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colorset.getString("primary", "null");
        secondary_color = colorset.getString("secondary", "null");
        tertiary_color = colorset.getString("tertiary", "null");
        button_color = colorset.getString("button", "null");
        title_color = colorset.getString("title", "null");
        dashboard_color = colorset.getString("dashboard", "null");
        nav_top_color = colorset.getString("nav_top", "null");
        logo_color = colorset.getString("logo", "null");
        icon_color = colorset.getString("icon", "null");
        toolbar_color = colorset.getString("toolbar", "null");

        transparent_color = colorset.getInt("transparent", 0);
        View rootView = inflater.inflate(R.layout.hotel_details_room_frag, container, false);

        // rv_room and txtMessage must be found before setTravelsDetails runs, because that method
        // writes to both.
        rv_room = (RecyclerView) rootView.findViewById(R.id.rv_room);

        txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);

        //Set the hotel and room data
        setTravelsDetails();

        // Language code from the LanguageChoices preferences, "en" when none is stored; the
        // localized context and resources are built from it.
        SharedPreferences refreshedLanguage = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = refreshedLanguage.getString("language", "en");
        String currLanguage = LocaleHelper.getLanguage(getActivity());
        if (currLanguage.equalsIgnoreCase(language)) {
            //donothing
        }
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();


        // Matches what setTravelsDetails chose, so the no-room message shows only when the room
        // list is empty.
        txtMessage.setVisibility(room_models.isEmpty() ? View.VISIBLE : View.GONE);
        // The text is set after resources_language exists, which is why this runs after the
        // language lookup and not inside setTravelsDetails.
        txtMessage.setText(resources_language.getString(R.string.no_room));

        //Set Calendar
        final Calendar cal1 = Calendar.getInstance();
        final Calendar cal2 = Calendar.getInstance();

        String currentDateTime;
        // Formatting with dd/MMM/yyyy and parsing it back drops the time of day, so fromDate and
        // toDate fall at midnight, e.g. 15:42 today becomes 00:00 today.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
        currentDateTime = sdf.format(cal1.getTime());
        // Taken before the round trip, so it still carries the current time.
        todayDate = cal1.getTime();
        try {
            cal1.setTime(sdf.parse(currentDateTime));
            cal1.add(Calendar.DATE, 0);
            String date1 = sdf.format(cal1.getTime());
            fromDate = sdf.parse(date1);

            cal2.setTime(sdf.parse(currentDateTime));
            // Calendar.add rolls over month and year ends, e.g. the 31st of a 31-day month gives
            // the 1st of the next month.
            cal2.add(Calendar.DATE, 1);
            String date2 = sdf.format(cal2.getTime());
            toDate = sdf.parse(date2);

            DateFormat dateFormat1 = new SimpleDateFormat("EEE", Locale.US);
            String newformDate1 = dateFormat1.format(fromDate);
            String newToDate1 = dateFormat1.format(toDate);

            // The same day, year, month-name and month-number split is repeated in the range
            // listener, so both places must stay in step with what the Confirm button sends.
            DateFormat dateFormat = new SimpleDateFormat("dd", Locale.US);
            datefrom = dateFormat.format(fromDate);
            dateto = dateFormat.format(toDate);

            DateFormat dateFormatY = new SimpleDateFormat("yyyy", Locale.US);
            yearfrom = dateFormatY.format(fromDate);
            yearto = dateFormatY.format(toDate);

            DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
            monthfrom = monthFormat.format(fromDate);
            monthto = monthFormat.format(toDate);

            DateFormat monthNoFormat = new SimpleDateFormat("MM", Locale.US);
            monthnofrom = monthNoFormat.format(fromDate);
            monthnoto = monthNoFormat.format(toDate);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return rootView;

    }

    /**
     * Parses hoteldetails_introjson and fills room_models, then attaches a new adapter and layout
     * manager to rv_room.
     */
    public void setTravelsDetails() {
        try {

            // Expects result with hotel_id, name and a room array whose items hold feature_img,
            // name, description, price and a feature_img_2 array; any missing key throws
            // JSONException, caught below, which ends the method before the adapter is attached.
            JSONObject jsonObject = new JSONObject(hoteldetails_introjson);
            JSONObject jsonObject_result = jsonObject.getJSONObject("result");

            hotel_id = jsonObject_result.getString("hotel_id");
            hotel_name = jsonObject_result.getString("name");

            //FOR ADAPTER
            JSONArray jsonArray = jsonObject_result.getJSONArray("room");
            // Cleared first so that a second call does not append the same rooms again.
            room_models.clear();
            if (jsonArray.length() > 0) {
                txtMessage.setVisibility(View.GONE);

            } else {
                txtMessage.setVisibility(View.VISIBLE);

            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject_room = jsonArray.getJSONObject(i);
                Room_Model room_model = new Room_Model();


                String feature_img = jsonObject_room.getString("feature_img");
                String name = jsonObject_room.getString("name");
                String description = jsonObject_room.getString("description");
                String price = jsonObject_room.getString("price");
                ArrayList<String> url_img = new ArrayList<>();
                JSONArray jsonArray_room = jsonObject_room.getJSONArray("feature_img_2");
                for (int j = 0; j < jsonArray_room.length(); j++) {
                    // Each entry is taken through toString(), so a non-string gallery entry still
                    // becomes its JSON text.
                    url_img.add(jsonArray_room.get(j).toString());
                }

                room_model.setFeature_img(feature_img);
                room_model.setDescription(description);
                room_model.setPrice(price);
                room_model.setName(name);
                room_model.setUrl_img(url_img);
                room_models.add(room_model);

            }

            //room
            RoomRatesAdapter roomRatesAdapter = new RoomRatesAdapter(getActivity(), room_models);
            // The adapter is given room_models itself, so the adapter and the fragment read the
            // same list.
            rv_room.setAdapter(roomRatesAdapter);
            rv_room.setLayoutManager(new LinearLayoutManager(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds and shows the bottom calendar dialog, preselects the current stay range, and on
     * Confirm starts the booking activity with the range held in the fragment's date fields.
     */
    private void calendar_date_popup() {


        View popup_view;
        DialogPlus calendar_date_dialog;
        LayoutInflater layoutInflater;
        layoutInflater = getActivity().getLayoutInflater();
        // Inflated without a parent because DialogPlus places the view through its ViewHolder
        // content holder.
        popup_view = layoutInflater.inflate(R.layout.popup_calendar_title_search, null);
        RelativeLayout title_layout = (RelativeLayout) popup_view.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) popup_view.findViewById(R.id.txtBigTitle);
        Button btnConfirmDate = (Button) popup_view.findViewById(R.id.btnConfirmDate);
        calendarView = (MaterialCalendarView) popup_view.findViewById(R.id.calendarView);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        GradientDrawable gd_title = new GradientDrawable();
        gd_title.setShape(GradientDrawable.RECTANGLE);
        gd_title.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // Flat rectangle in the toolbar color behind the popup title.
        gd_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gd_title);


        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Each of the four corners gets x and y radii of 10, so the Confirm button has rounded
        // corners in the secondary color.
        gd.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd.setColor(Color.parseColor(secondary_color));
        btnConfirmDate.setBackgroundDrawable(gd);
        btnConfirmDate.setTextColor(Color.parseColor(button_color));

        calendar_date_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(popup_view))
                .setGravity(Gravity.BOTTOM)
                .create();
        calendar_date_dialog.show();

        // A minimum of todayDate disables earlier days, so a picked range cannot start in the
        // past.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY).setMinimumDate(todayDate).commit();

        calendarView.setSelectionMode(calendarView.SELECTION_MODE_RANGE);

        // With range mode the widget reports a whole start-to-end span through the range listener
        // set below.
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));


        // The gap between fromDate and toDate gives how many days to preselect so the dialog opens
        // showing the current stay.
        Calendar calander1 = Calendar.getInstance();
        calander1.setTime(fromDate);
        Calendar calander2 = Calendar.getInstance();
        calander2.setTime(toDate);

        long milliseconds1 = calander1.getTimeInMillis();
        long milliseconds2 = calander2.getTimeInMillis();
        long diff = milliseconds2 - milliseconds1;
        // Whole days between the two midnights, e.g. 14 to 16 March gives 2; the loop below marks
        // 3 days, both ends inclusive. Across a daylight-saving change the difference is an hour
        // off whole days, so it is rounded to the nearest day.
        long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));

        ArrayList<CalendarDay> calendarDaydate = new ArrayList<>();
        CalendarDay date = CalendarDay.from(fromDate);
        for (int i = 0; i <= diffDays; i++) {
            Calendar calander = Calendar.getInstance();
            calander.setTime(fromDate);
            calander.add(Calendar.DATE, +i);
            calendarDaydate.add(CalendarDay.from(calander));
        }
        // Marks each day of the current stay as selected.
        for (int i = 0; i < calendarDaydate.size(); i++) {
            System.out.println("dsadsadad " + calendarDaydate.get(i));
            calendarView.setDateSelected(calendarDaydate.get(i), true);
        }

        // Fires only when a range is picked; Confirm without a new pick sends the stay that was
        // already stored in the fields.
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                calendar_open = 1;

                System.out.println("selected new date from  " + dates.get(0).getDate());
                System.out.println("selected new date   to  " + dates.get(dates.size() - 1).getDate());
                // Date.toString() gives day name, month abbreviation, day, time, zone and year
                // separated by spaces, so tokens 1, 2 and 5 are month, day and year.
                String[] fromParts = dates.get(0).getDate().toString().split(" ");
                month_from = fromParts[1];
                date_from = fromParts[2];
                year_from = fromParts[5];


                // The last entry of the list is the end of the range, so a one-day range gives the
                // same start and end.
                String[] toParts = dates.get(dates.size() - 1).getDate().toString().split(" ");
                month_to = toParts[1];
                date_to = toParts[2];
                year_to = toParts[5];


                final Calendar cal1 = Calendar.getInstance();
                final Calendar cal2 = Calendar.getInstance();

                // Joined as dd/MMM/yyyy to match the US-locale parser built just below.
                String currentDateTime = date_from + "/" + month_from + "/" + year_from;
                String currentDateTime2 = date_to + "/" + month_to + "/" + year_to;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);


                try {
                    // Parsing and formatting again leaves fromDate and toDate at midnight, like
                    // the defaults set in onCreateView.
                    cal1.setTime(sdf.parse(currentDateTime));
                    String date1 = sdf.format(cal1.getTime());
                    fromDate = sdf.parse(date1);

                    cal2.setTime(sdf.parse(currentDateTime2));
                    String date2 = sdf.format(cal2.getTime());
                    toDate = sdf.parse(date2);

                    DateFormat dateFormat1 = new SimpleDateFormat("EEE", Locale.US);
                    String newformDate1 = dateFormat1.format(fromDate);
                    String newToDate1 = dateFormat1.format(toDate);


                    DateFormat dateFormat = new SimpleDateFormat("dd", Locale.US);
                    datefrom = dateFormat.format(fromDate);
                    dateto = dateFormat.format(toDate);

                    DateFormat dateFormatY = new SimpleDateFormat("yyyy", Locale.US);
                    yearfrom = dateFormatY.format(fromDate);
                    yearto = dateFormatY.format(toDate);

                    DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
                    monthfrom = monthFormat.format(fromDate);
                    monthto = monthFormat.format(toDate);

                    DateFormat monthNoFormat = new SimpleDateFormat("MM", Locale.US);
                    monthnofrom = monthNoFormat.format(fromDate);
                    monthnoto = monthNoFormat.format(toDate);


                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        });

        // Sends whatever range the date fields hold at the moment of the click.
        btnConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //GO TO HOTEL BOOKING
                Intent intent = new Intent(getActivity(), Hotel_Booking_Multiple_Date_Activity.class);
                Bundle bundle = new Bundle();


                // Built as dd-MM-yyyy, e.g. day 05 of month 03 gives 05-03- followed by the
                // four-digit year, the same form that Book Now parses from the StayDate
                // preferences.
                bundle.putString("date_from", datefrom + "-" + monthnofrom + "-" + yearfrom);
                bundle.putString("date_to", dateto + "-" + monthnoto + "-" + yearto);
                // hotel_id and hotel_name are null if setTravelsDetails could not parse them.
                bundle.putString("hotel_id", hotel_id);
                bundle.putString("hotel_name", hotel_name);
                bundle.putString("promo_code", "");
                bundle.putString("company_id", company_id);
                bundle.putString("payment_method", payment_method);
                intent.putExtras(bundle);
                startActivity(intent);

                // Dismissed after starting the activity, so the popup is gone when the user comes
                // back.
                calendar_date_dialog.dismiss();
            }
        });


    }

    /**
     * Upper-cases the first character after each space character and leaves the rest unchanged,
     * e.g. "deluxe kING room" becomes "Deluxe KING Room"; an empty string gives an empty string.
     */
    public static String toTitleCase(String str) {

        StringBuilder sb = new StringBuilder();

        boolean nextTitleCase = true;

        // A null argument throws at toCharArray.
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Shows a non-cancelable progress dialog with a transparent window and the progressdialog
     * layout; the caller must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // Shown before the layout is set; a BadTokenException, thrown when the window cannot
            // be attached, is ignored and setup continues.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    //MODEL
    public class Room_Model {
        String feature_img;
        String name;
        String description;
        String price;
        /**
         * Gallery URLs from feature_img_2; when the list is empty the row shows the single feature
         * image instead of the pager.
         */
        ArrayList<String> url_img;

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public ArrayList<String> getUrl_img() {
            return url_img;
        }

        public void setUrl_img(ArrayList<String> url_img) {
            this.url_img = url_img;
        }
    }

    //ROOM_ADAPTER
    public class RoomRatesAdapter extends RecyclerView.Adapter<RoomRatesAdapter.RoomRatesViewHolder> {
        /**
         * Used to inflate rows, to read the screen width and to build gallery pages.
         */
        Context context;
        ArrayList<Room_Model> room_models;

        /**
         * Keeps the context and the list as given.
         */
        public RoomRatesAdapter(Context context, ArrayList<Room_Model> room_models) {
            this.context = context;
            this.room_models = room_models;
        }

        @Override
        public RoomRatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, as RecyclerView attaches the row
            // itself.
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_hotel_details_room, parent, false);
            RoomRatesViewHolder roomRatesViewHolder = new RoomRatesViewHolder(v);

            return roomRatesViewHolder;
        }

        @Override
        public void onBindViewHolder(final RoomRatesViewHolder holder, int position) {
            // Rows are recycled, so every view state set below is reset on each bind and nothing
            // from a previous room remains.
            final Room_Model room_model = room_models.get(position);

            //SET COLOR
            holder.txtTitle.setText(Html.fromHtml(room_model.getName()));
            // Title text and title background come from the theme colors read in onCreateView.
            holder.txtTitle.setTextColor(Color.parseColor(title_color));
            holder.title_layout.setBackgroundColor(Color.parseColor(primary_color));
            // The price string from the JSON is shown after the localized prefix, unformatted.
            holder.txtPrice.setText(resources_language.getString(R.string.price_from) + " " + room_model.getPrice());
            holder.txtBookNow.setText(resources_language.getString(R.string.hotel_book_now));


            // Starts each bind collapsed, whatever state the reused holder was left in.
            holder.seeMore = false;
            // Descriptions longer than 50 characters get the see-more toggle and start clipped at
            // 3 lines with an ellipsis.
            if (room_model.getDescription().length() > 50) {
                holder.txtSeeMore.setVisibility(View.VISIBLE);
                holder.txtSeeMore.setText(resources_language.getString(R.string.travel_see_more) + "...");
                holder.txtDesc.setMaxLines(3);
                holder.txtDesc.setEllipsize(TextUtils.TruncateAt.END);
                // HTML collapses raw newlines into spaces, so they become br tags to keep the line
                // breaks.
                String html = room_model.getDescription().replace("\n", "<br>");
                // From Android N on, fromHtml takes a mode flag; before it the one-argument form
                // is used and toString() keeps only the plain text without spans.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.txtDesc.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));

                } else {
                    holder.txtDesc.setText(Html.fromHtml(html).toString());
                }
            } else {
                holder.txtSeeMore.setVisibility(View.GONE);

                String html = room_model.getDescription().replace("\n", "<br>");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.txtDesc.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));

                } else {
                    holder.txtDesc.setText(Html.fromHtml(html).toString());
                }
            }

            // Set on every bind so the click uses this row's room_model and not one from an
            // earlier bind of the same holder.
            holder.txtSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // seeMore true means expanded, so a click collapses to 3 lines; holders are
                    // reused, and onBindViewHolder resets this flag.
                    if (holder.seeMore) {
                        String html = room_model.getDescription().replace("\n", "<br>");
                        holder.txtDesc.setMaxLines(3);
                        holder.txtDesc.setEllipsize(TextUtils.TruncateAt.END);
                        holder.seeMore = false;
                        holder.txtSeeMore.setText(resources_language.getString(R.string.travel_see_more) + "...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.txtDesc.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));

                        } else {
                            holder.txtDesc.setText(Html.fromHtml(html).toString());
                        }

                    } else {
                        String html = room_model.getDescription().replace("\n", "<br>");
                        holder.txtDesc.setMaxLines(Integer.MAX_VALUE);
                        holder.txtSeeMore.setEllipsize(null);
                        holder.seeMore = true;
                        holder.txtSeeMore.setText(resources_language.getString(R.string.travel_see_less));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.txtDesc.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));

                        } else {
                            holder.txtDesc.setText(Html.fromHtml(html).toString());
                        }

                    }

                }
            });

            // An empty feature image URL loads the local placeholder centered inside instead of a
            // remote image cropped to fill.
            if (room_model.getFeature_img().equals("")) {
                Picasso.with(getActivity()).load(R.drawable.no_image_placeholder_travel).fit().centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation).into(holder.img_travel);
            } else {
                Picasso.with(getActivity()).load(room_model.getFeature_img()).fit().centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation).into(holder.img_travel);
            }

            // A JSON null read through getString arrives as the text "null", so it hides the
            // description like an empty string does.
            if (room_model.getDescription().equals("") || room_model.getDescription().equals("null")) {
                holder.desc_layout.setVisibility(View.GONE);
            } else {
                holder.desc_layout.setVisibility(View.VISIBLE);
            }

            //ON CLICK
            holder.btnBookNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stay dates stored in the StayDate preferences as dd-MM-yyyy; empty when
                    // never set.
                    SharedPreferences cal_set = getActivity().getSharedPreferences("StayDate", Context.MODE_PRIVATE);
                    String date_from = cal_set.getString("date_from", "");
                    String date_to = cal_set.getString("date_to", "");

                    System.out.println(date_from + " -> " + date_to + " ~~~~~~~~~ ");
                    // No stored start date means no stay was chosen, so the calendar popup asks
                    // for one.
                    if (date_from.equals("")) {
                        //Set Calendar

                        calendar_date_popup();
                    } else {
                        //Check if it's earlier than today


                        final Calendar cal1 = Calendar.getInstance();
                        String currentDateTime;
                        // Same dd-MM-yyyy form as the stored dates; formatting and parsing today
                        // drops the time so the difference below counts whole days.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        currentDateTime = sdf.format(cal1.getTime());

                        // Stays 0 if parsing fails, in which case the stored stay is treated as
                        // starting today and the booking opens.
                        long diffDays = 0;

                        try {

                            Date today = sdf.parse(currentDateTime);
                            final Calendar cal_today = Calendar.getInstance();
                            cal_today.setTime(today);

                            Date from = sdf.parse(date_from);
                            final Calendar cal_from = Calendar.getInstance();
                            cal_from.setTime(from);

                            long milliseconds1 = cal_today.getTimeInMillis();
                            long milliseconds2 = cal_from.getTimeInMillis();
                            long diff = milliseconds2 - milliseconds1;
                            // Whole days from today to the stored start, rounded for
                            // daylight-saving shifts; a start tomorrow gives 1, yesterday gives
                            // -1.
                            diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        System.out.println(date_from + " -> " + todayDate + " ****** " + diffDays);
                        // A stored start before today is stale, so a new range is asked for
                        // instead of booking it.
                        if (diffDays < 0) {
                            calendar_date_popup();
                        } else {
                            //GO TO HOTEL BOOKING
                            Intent intent = new Intent(getActivity(), Hotel_Booking_Multiple_Date_Activity.class);
                            Bundle bundle = new Bundle();
                            // The stored strings are passed as they are, already in the dd-MM-yyyy
                            // form the Confirm button also sends.
                            bundle.putString("date_from", date_from);
                            bundle.putString("date_to", date_to);
                            bundle.putString("hotel_id", hotel_id);
                            bundle.putString("hotel_name", hotel_name);
                            bundle.putString("promo_code", "");
                            bundle.putString("company_id", company_id);
                            bundle.putString("payment_method", payment_method);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                }
            });

            //IMAGES
            holder.img_travel.setVisibility(View.GONE);
            // The single image is hidden first and shown again only when there is no gallery, so
            // exactly one of them is visible per row.
            if (room_model.getUrl_img().size() > 0) {

                viewpager_setup(holder.viewPager, holder.sliderDotspanel, room_model.getUrl_img(), context);
            } else if (room_model.getUrl_img().size() == 0) {
                holder.img_travel.setVisibility(View.VISIBLE);
                // A reused holder may still show an earlier room's gallery, so its adapter and
                // dots are cleared here.
                holder.viewPager.setAdapter(null);
                holder.sliderDotspanel.removeAllViews();

            }

        }


        @Override
        public int getItemCount() {
            // Counts the same list the fragment filled.
            return room_models.size();
        }

        /**
         * Attaches a gallery of url_img to viewPager and draws one dot per image in linearLayout,
         * marking the page shown.
         */
        public void viewpager_setup(ViewPager viewPager, LinearLayout linearLayout, ArrayList<String> url_img, Context context) {
            // Removes dots left by an earlier bind of the same holder.
            linearLayout.removeAllViews();

            viewPager.setAdapter(new SlidingImage_Adapter(context, url_img));
            viewPager.getAdapter().notifyDataSetChanged();
            ImageView[] dots;
            // dots[0] is marked below, so the list must have at least one URL; the only caller
            // passes non-empty lists.
            dots = new ImageView[url_img.size()];
            final int finalDotscount = url_img.size();
            float scale = getResources().getDisplayMetrics().density;

            GradientDrawable gdActive = new GradientDrawable();
            gdActive.setShape(GradientDrawable.RECTANGLE);
            // Sizes are in pixels, 30 wide by 8 high, with 5-pixel corner radii.
            gdActive.setSize(30, 8);
            gdActive.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
            // Inserting 90 after the hash makes an ARGB color with partial alpha, e.g. "#1A2B3C"
            // becomes "#901A2B3C"; this works only for a six-digit #RRGGBB theme color.
            gdActive.setColor(Color.parseColor(primary_color.replace("#", "#90")));

            GradientDrawable gdInactive = new GradientDrawable();
            gdInactive.setShape(GradientDrawable.RECTANGLE);
            gdInactive.setSize(30, 8);
            gdInactive.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
            // Inactive dots are white at the same partial alpha.
            gdInactive.setColor(Color.parseColor("#90ffffff"));

            for (int i = 0; i < finalDotscount; i++) {
                dots[i] = new ImageView(context);
                dots[i].setImageDrawable(gdInactive);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 5);
                linearLayout.addView(dots[i], params);
            }

            // The first page shows first, so its dot starts active.
            dots[0].setImageDrawable(gdActive);

            // Older listeners are cleared first, so a reused ViewPager only calls the one that
            // refers to the current dot views.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    // Resets all dots and then marks the selected one, so only one dot is active
                    // at a time.
                    for (int i = 0; i < finalDotscount; i++) {
                        dots[i].setImageDrawable(gdInactive);
                    }
                    dots[position].setImageDrawable(gdActive);


                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        /**
         * Finds a row's views once, sizes its image and styles its book button.
         */
        public class RoomRatesViewHolder extends RecyclerView.ViewHolder {
            ImageView img_travel;
            RelativeLayout title_layout;
            TextView txtTitle, txtDesc, txtPrice;
            LinearLayout desc_layout;
            TextView txtSeeMore, txtBookNow;

            RelativeLayout btnBookNow;

            /**
             * True while the description is expanded; used by the see-more click to choose between
             * expanding and collapsing.
             */
            boolean seeMore;
            //VIEW PAGER
            ViewPager viewPager;
            /**
             * Container for the page dots that viewpager_setup fills.
             */
            LinearLayout sliderDotspanel;

            public RoomRatesViewHolder(View itemView) {
                super(itemView);

                img_travel = (ImageView) itemView.findViewById(R.id.img_travel);
                title_layout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                desc_layout = (LinearLayout) itemView.findViewById(R.id.desc_layout);
                txtSeeMore = (TextView) itemView.findViewById(R.id.txtSeeMore);
                txtBookNow = (TextView) itemView.findViewById(R.id.txtBookNow);

                btnBookNow = (RelativeLayout) itemView.findViewById(R.id.btnBookNow);

                //IMAGE VIEWPAGER
                viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
                sliderDotspanel = (LinearLayout) itemView.findViewById(R.id.SliderDots);


                seeMore = false;

                // Screen width saved in the ScreenResolution preferences, 700 when not stored.
                SharedPreferences pref_res = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int width_res = pref_res.getInt("Width", 700);
                ViewGroup.LayoutParams params = img_travel.getLayoutParams();
                params.width = width_res;
                // Height is width times 0.73358, e.g. the default 700 gives 513.506, truncated to
                // 513.
                params.height = (int) ((double) width_res * 0.73358);
                img_travel.setAdjustViewBounds(true);
                img_travel.setLayoutParams(params);

                GradientDrawable gd_btn_date = new GradientDrawable();
                gd_btn_date.setShape(GradientDrawable.RECTANGLE);
                gd_btn_date.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                // A 2-pixel white border at partial alpha with square corners around Book Now.
                gd_btn_date.setStroke(2, Color.parseColor("#90ffffff"));

                btnBookNow.setBackgroundDrawable(gd_btn_date);

            }
        }

        /**
         * Pager adapter that shows one remotely loaded image per URL.
         */
        public class SlidingImage_Adapter extends PagerAdapter {

            private LayoutInflater inflater;
            private Context context;
            private ArrayList<String> img_url;

            public SlidingImage_Adapter(Context context, ArrayList<String> img_url) {

                this.context = context;
                this.img_url = img_url;

                inflater = LayoutInflater.from(context);

            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem returned as the key for this
                // position.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // One page per URL.
                return img_url.size();
            }

            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                // Inflated without attaching; it is added to the container below.
                View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, view, false);

                ImageView imageView = (ImageView) imageLayout
                        .findViewById(R.id.img_room);


                // The qualifier picks the adapter's context, which this class's own context field
                // shadows.
                Picasso.with(RoomRatesAdapter.this.context)
                        .load(img_url.get(position))
                        .fit().centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation).into(imageView);
                SharedPreferences pref_res = RoomRatesAdapter.this.context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int width_res = pref_res.getInt("Width", 700);
                // Each page gets the same width and 0.73358 ratio as the row's single image.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = width_res;
                params.height = (int) ((double) width_res * 0.73358);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(params);
                // The page view is added and also returned as the key, which isViewFromObject
                // depends on.
                view.addView(imageLayout, 0);

                return imageLayout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Holds because instantiateItem uses the page view itself as the key.
                return view.equals(object);
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            /**
             * Returning null keeps no pager state, so restoreState has nothing to restore.
             */
            @Override
            public Parcelable saveState() {
                return null;
            }
        }


    }
}
