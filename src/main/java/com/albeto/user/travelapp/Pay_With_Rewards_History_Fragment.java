/*
 * Shows a customer's payment history as pages of ten rows in a ViewPager, with one dot indicator
 * per page and a RecyclerView on each page. The data path runs from the JSON string in
 * paymenthistory_json, which is filled first from the fragment arguments and later by the
 * getHistory task, through getData, which parses it into History_Payment records. setPages then
 * copies those records into Model_Page chunks, and viewpager_setup builds the adapter and the dots
 * from the chunks. The date popups and the status spinner set date_from_show, date_to_show and
 * filter, which getHistory adds to its request before getData redraws. onCreateView must run
 * first, because it reads the theme colours and finds the views that every later step uses.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay_With_Rewards_History_Fragment extends Fragment {

    /**
     * Raw JSON for the list, shared by three parties: onCreate writes it from the arguments,
     * getHistory overwrites it from the network and getData parses it. It stays empty when no
     * argument was given, and getData then shows the empty-state layout.
     */
    String paymenthistory_json = "";

    Context context_language;
    Resources resources_language;
    String language;

    /**
     * Theme colour strings read from preferences in onCreateView. setColor, both date popups and
     * viewpager_setup pass them to Color.parseColor, so each one must already hold a parseable
     * colour string by the time those methods run.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color;
    String nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;

    /**
     * One entry per pager page, rebuilt by setPages on every call to getData; the pager adapter
     * holds this same list.
     */
    ArrayList<Model_Page> model_pages = new ArrayList<>();

    /**
     * Flat parsed history, cleared and refilled by getData; setPages reads it by index.
     */
    ArrayList<History_Payment> history_payments = new ArrayList<>();

    /**
     * Parallel lists: the spinner shows filter_array, and the same position in filter_array_id
     * gives the status value sent to the server, with an empty value meaning no status parameter.
     */
    ArrayList<String> filter_array = new ArrayList<>();
    ArrayList<String> filter_array_id = new ArrayList<>();

    RecyclerView rv_order_history;
    TextView etCheckIn, etCheckOut;
    Button btnCheck;
    RelativeLayout etCheckIn_layout, etCheckOut_layout;
    LinearLayout no_item_layout;
    RelativeLayout view_pager_layout;
    ViewPager viewPager;
    LinearLayout sliderDotspanel;

    String date_from, date_to, akey;
    String year_from, month_from, yearfrom, monthfrom, datefrom,
            year_to, month_to, yearto, monthto, dateto, monthnofrom, monthnoto;
    /**
     * Chosen range in year-month-day form; an empty string means "no bound" and is what getHistory
     * and the Check button test for.
     */
    String date_from_show = "";
    String date_to_show = "";
    /**
     * Status filter taken from filter_array_id; an empty string leaves the status parameter out of
     * the request.
     */
    String filter = "";

    Spinner spinner_filter;

    Date fromDate;
    Date toDate;
    Date todayDate;

    String status;

    TextView txtMessage;

    SwipeRefreshLayout swipeToRefresh;

    MaterialCalendarView calendarView;

    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Last spinner position that triggered a fetch. It starts at 0, so the spinner's initial
     * selection of "No Filter" does not start a request of its own.
     */
    int previous_position_spinner = 0;

    public Pay_With_Rewards_History_Fragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with the initial history JSON stored under the "JSON" argument key,
     * which onCreate reads back.
     */
    public static Pay_With_Rewards_History_Fragment newInstance(String json) {
        Pay_With_Rewards_History_Fragment fragment = new Pay_With_Rewards_History_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON", json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments paymenthistory_json keeps its empty default, and the first getData
        // call then shows the empty state.
        if (getArguments() != null) {
            paymenthistory_json = getArguments().getString("JSON");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads theme, language and login preferences, binds the views and listeners, then renders
        // whatever JSON the arguments supplied; onResume afterwards refreshes it from the server.
        View view = inflater.inflate(R.layout.pay_with_rewards_history_fragment, container, false);

        SharedPreferences theme_preferences = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);//call shared preferences
        primary_color = theme_preferences.getString("primary", "null");
        secondary_color = theme_preferences.getString("secondary", "null");
        tertiary_color = theme_preferences.getString("tertiary", "null");
        button_color = theme_preferences.getString("button", "null");
        title_color = theme_preferences.getString("title", "null");
        dashboard_color = theme_preferences.getString("dashboard", "null");
        nav_top_color = theme_preferences.getString("nav_top", "null");
        logo_color = theme_preferences.getString("logo", "null");
        icon_color = theme_preferences.getString("icon", "null");
        toolbar_color = theme_preferences.getString("toolbar", "null");
        transparent_color = theme_preferences.getInt("transparent", 0);

        SharedPreferences language_preferences = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);//call shared preferences
        language = language_preferences.getString("language", "en");

        String current_langauge = LocaleHelper.getLanguage(getActivity());

        current_langauge.equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        SharedPreferences login_preferences = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);//call shared preferences
        akey = login_preferences.getString("aKey", "null");

        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(getActivity(), "status");

        Log.d("status", status);

        etCheckIn = (TextView) view.findViewById(R.id.etCheckIn);
        etCheckOut = (TextView) view.findViewById(R.id.etCheckOut);
        etCheckIn_layout = (RelativeLayout) view.findViewById(R.id.etCheckIn_layout);
        etCheckOut_layout = (RelativeLayout) view.findViewById(R.id.etCheckOut_layout);
        btnCheck = (Button) view.findViewById(R.id.btnCheck);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        sliderDotspanel = (LinearLayout) view.findViewById(R.id.SliderDots);

        spinner_filter = (Spinner) view.findViewById(R.id.spinner_filter);

        no_item_layout = (LinearLayout) view.findViewById(R.id.no_item_layout);
        view_pager_layout = (RelativeLayout) view.findViewById(R.id.view_pager_layout);
        swipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);

        // Start with the pager visible; getData switches to the empty layout when it finds no
        // rows.
        no_item_layout.setVisibility(View.GONE);
        view_pager_layout.setVisibility(View.VISIBLE);

        swipeToRefresh.setColorSchemeResources(R.color.colorAccent);
        // The swipe spinner is stopped at once, because getHistory shows its own blocking progress
        // dialog while it loads.
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new getHistory().execute();
                swipeToRefresh.setRefreshing(false);
            }
        });

        // setColor needs btnCheck bound and the colours read, and getData needs the layouts and
        // the pager bound, so both calls must stay after the findViewById lines.
        setColor();

        getData();

        etCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start_date_popup();
            }
        });

        etCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                end_date_popup();
            }
        });

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A date search needs both bounds; clearing the dates instead goes through the
                // popups' clear action, which fetches without a range.
                if (date_from_show.equals("") || date_to_show.equals("")) {
                    Toast.makeText(getActivity(), " Please choose start date and end date ", Toast.LENGTH_LONG).show();
                } else {
                    new getHistory().execute();
                }

            }
        });

        // The two lists are built in the same order, so position 0 ("No Filter") maps to "" and,
        // for example, position 2 ("Approve") maps to "approve".
        filter_array.clear();
        filter_array.add("No Filter");
        filter_array.add("Reject");
        filter_array.add("Approve");
        filter_array.add("Pending");

        filter_array_id.clear();
        filter_array_id.add("");
        filter_array_id.add("reject");
        filter_array_id.add("approve");
        filter_array_id.add("pending");

        ArrayAdapter<String> filter_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, filter_array);
        filter_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_filter.setAdapter(filter_adapter);
        spinner_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // filter is updated on every callback, but a new request is only sent when the
                // position actually changes.
                filter = filter_array_id.get(position);

                if (previous_position_spinner != position) {
                    previous_position_spinner = position;
                    new getHistory().execute();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    /**
     * Styles the Check button with the stored secondary colour as a rounded background and the
     * button colour as its text.
     */
    public void setColor() {

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(gd.RECTANGLE);
        // Eight values give the x and y radius for each of the four corners, here 10 pixels each.
        gd.setCornerRadii(new float[]{10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f});

        gd.setColor(Color.parseColor(secondary_color));
        btnCheck.setBackgroundDrawable(gd);
        btnCheck.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Parses paymenthistory_json's "list" array into history_payments and then shows either the
     * empty layout or the paged list.
     */
    public void getData() {

        JSONArray jsonArray1 = null;
        try {
            JSONObject jsonObject = new JSONObject(paymenthistory_json);
            jsonArray1 = jsonObject.getJSONArray("list");

            // Clearing before the loop keeps results from an earlier fetch out of this one.
            history_payments.clear();

            for (int j = 0; j < jsonArray1.length(); j++) {

                JSONObject jsonObject_last = jsonArray1.getJSONObject(j);

                String merchant_id = jsonObject_last.getString("epay_trans_id");
                String restaurant_name = jsonObject_last.getString("outlet_name");
                String restaurant_address = jsonObject_last.getString("outlet_address");
                String state = jsonObject_last.getString("outlet_state");
                String city = jsonObject_last.getString("outlet_city");
                String bill_no = jsonObject_last.getString("bill_no");
                String status = jsonObject_last.getString("status");
                String date = jsonObject_last.getString("date");
                // getString and getDouble throw JSONException when a key is missing or a value is
                // not numeric, so a single malformed entry ends the whole parse.
                double total_amount = jsonObject_last.getDouble("total_paid");
                double token = jsonObject_last.getDouble("token");
                double onlinepayment = jsonObject_last.getDouble("online_payment");
                double cashpayment = jsonObject_last.getDouble("cash");

                History_Payment history_payment = new History_Payment();
                history_payment.setEpay_trans_id(merchant_id);
                history_payment.setOutlet_name(restaurant_name);
                history_payment.setOutlet_address(restaurant_address);
                history_payment.setOutlet_state(state);
                history_payment.setOutlet_city(city);
                history_payment.setBill_no(bill_no);
                history_payment.setStatus_payment(status);
                history_payment.setDate_payment(date);
                history_payment.setTotal_paid(total_amount);
                history_payment.setToken(token);
                history_payment.setOnline_payment(onlinepayment);
                history_payment.setCash(cashpayment);

                history_payments.add(history_payment);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, including empty or non-JSON text, drops whatever was added so
            // far, so the user sees the empty state rather than a partial list.
            history_payments.clear();
        }

        // setPages is only reached with at least one record, which viewpager_setup relies on when
        // it highlights dots[0].
        if (history_payments.size() == 0) {
            no_item_layout.setVisibility(View.VISIBLE);
            view_pager_layout.setVisibility(View.GONE);
        } else {
            no_item_layout.setVisibility(View.GONE);
            view_pager_layout.setVisibility(View.VISIBLE);
            setPages();
        }

    }

    /**
     * Splits history_payments into pages of ten display records and hands them to viewpager_setup.
     */
    public void setPages() {
        model_pages.clear();
        int total_pages = 0;
        // Ceiling division: 23 records give (23 + 9) / 10 = 3 pages, and exactly 20 give 29 / 10 =
        // 2.
        total_pages = (history_payments.size() + 9) / 10;

        for (int i = 0; i < total_pages; i++) {

            Model_Page model_page = new Model_Page();
            ArrayList<History_Payment_To_Show> history_payment_to_shows = new ArrayList<>();
            history_payment_to_shows.clear();

            int first = i * 10;
            int last = first + 10;
            // The last page takes only the remainder: with 23 records, page 2 covers 20 to 22 (a =
            // 3); with 20 records a is 0, so it is set to 10 and page 1 covers 10 to 19.
            if (i == (total_pages - 1)) {
                int a = (history_payments.size() % 10);
                if (a == 0) a = 10;
                first = i * 10;
                last = first + a;
            }
            for (int k = first; k < last; k++) {

                History_Payment history_payment = history_payments.get(k);

                System.out.println(" FOR PAGE " + first + " got " + last + " opening " + k);
                // Each row is copied into a fresh History_Payment_To_Show, so the pages hold their
                // own objects and do not share them with history_payments.
                History_Payment_To_Show history_payment_to_show = new History_Payment_To_Show();
                history_payment_to_show.setEpay_trans_id(history_payment.getEpay_trans_id());
                history_payment_to_show.setOutlet_name(history_payment.getOutlet_name());
                history_payment_to_show.setOutlet_address(history_payment.getOutlet_address());
                history_payment_to_show.setOutlet_state(history_payment.getOutlet_state());
                history_payment_to_show.setOutlet_city(history_payment.getOutlet_city());
                history_payment_to_show.setBill_no(history_payment.getBill_no());
                history_payment_to_show.setStatus_payment(history_payment.getStatus_payment());
                history_payment_to_show.setDate_payment(history_payment.getDate_payment());
                history_payment_to_show.setTotal_paid(history_payment.getTotal_paid());
                history_payment_to_show.setToken(history_payment.getToken());
                history_payment_to_show.setOnline_payment(history_payment.getOnline_payment());
                history_payment_to_show.setCash(history_payment.getCash());

                history_payment_to_shows.add(history_payment_to_show);
            }

            model_page.setPage(i);
            model_page.setHistory_payment_to_shows(history_payment_to_shows);

            model_pages.add(model_page);
        }
        // Drops the old page views before a new adapter is attached, so pages from an earlier
        // result are not left in the pager.
        viewPager.removeAllViews();
        viewpager_setup(viewPager, sliderDotspanel, model_pages, getActivity());

    }

    /**
     * One pager page: its zero-based index and the rows it displays.
     */
    public class Model_Page {
        int page;
        ArrayList<History_Payment_To_Show> history_payment_to_shows;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public ArrayList<History_Payment_To_Show> getHistory_payment_to_shows() {
            return history_payment_to_shows;
        }

        public void setHistory_payment_to_shows(ArrayList<History_Payment_To_Show> history_payment_to_shows) {
            this.history_payment_to_shows = history_payment_to_shows;
        }
    }

    /**
     * Display copy of one payment row with the same fields as History_Payment; HistoryItemAdapter
     * binds it.
     */
    public class History_Payment_To_Show {

        String epay_trans_id, outlet_name, outlet_address, outlet_city, outlet_state, bill_no, status_payment, date_payment;
        double total_paid, token, online_payment, cash;

        public String getEpay_trans_id() {
            return epay_trans_id;
        }

        public void setEpay_trans_id(String epay_trans_id) {
            this.epay_trans_id = epay_trans_id;
        }

        public String getOutlet_name() {
            return outlet_name;
        }

        public void setOutlet_name(String outlet_name) {
            this.outlet_name = outlet_name;
        }

        public String getOutlet_address() {
            return outlet_address;
        }

        public void setOutlet_address(String outlet_address) {
            this.outlet_address = outlet_address;
        }

        public String getOutlet_city() {
            return outlet_city;
        }

        public void setOutlet_city(String outlet_city) {
            this.outlet_city = outlet_city;
        }

        public String getOutlet_state() {
            return outlet_state;
        }

        public void setOutlet_state(String outlet_state) {
            this.outlet_state = outlet_state;
        }

        public String getBill_no() {
            return bill_no;
        }

        public void setBill_no(String bill_no) {
            this.bill_no = bill_no;
        }

        public String getStatus_payment() {
            return status_payment;
        }

        public void setStatus_payment(String status_payment) {
            this.status_payment = status_payment;
        }

        public String getDate_payment() {
            return date_payment;
        }

        public void setDate_payment(String date_payment) {
            this.date_payment = date_payment;
        }

        public double getTotal_paid() {
            return total_paid;
        }

        public void setTotal_paid(double total_paid) {
            this.total_paid = total_paid;
        }

        public double getToken() {
            return token;
        }

        public void setToken(double token) {
            this.token = token;
        }

        public double getOnline_payment() {
            return online_payment;
        }

        public void setOnline_payment(double online_payment) {
            this.online_payment = online_payment;
        }

        public double getCash() {
            return cash;
        }

        public void setCash(double cash) {
            this.cash = cash;
        }
    }

    /**
     * Attaches a new Pages_Adapter for the given pages and rebuilds the dot indicator, one
     * ImageView per page, tracking the current page. It expects at least one page.
     */
    public void viewpager_setup(ViewPager viewPager, LinearLayout sliderDotspanel, ArrayList<Model_Page> model_pages, Context context) {

        // Old dots are removed first, so calling this again after a refresh does not add a second
        // row of dots.
        sliderDotspanel.removeAllViews();
        //do viewpager setup
        Pages_Adapter pages_adapter = new Pages_Adapter(context, model_pages);

        viewPager.setAdapter(pages_adapter);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setFocusable(false);

        int size = model_pages.size();

        final int finalDotscount = model_pages.size();

        // The dots array is final so the page listener can recolour the same views later.
        final ImageView[] dots = new ImageView[finalDotscount];
        float scale = getResources().getDisplayMetrics().density;
        int total_size = model_pages.size();

        GradientDrawable mDrawable_selected = new GradientDrawable();
        mDrawable_selected.setShape(GradientDrawable.OVAL);
        mDrawable_selected.setSize(20, 20);
        // Inserting "90" after '#' turns a "#RRGGBB" colour into "#90RRGGBB", which adds an alpha
        // byte so the selected dot is partly transparent; this only works when primary_color is in
        // six-digit form.
        int color = Color.parseColor(primary_color.replace("#", "#90"));

        mDrawable_selected.setColor(color);

        GradientDrawable mDrawable_not_selected = new GradientDrawable();
        mDrawable_not_selected.setShape(GradientDrawable.OVAL);
        mDrawable_not_selected.setSize(20, 20);
        mDrawable_not_selected.setColor(getResources().getColor(R.color.lightgray));

        for (int i = 0; i < finalDotscount; i++) {

            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(mDrawable_not_selected);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

        }
        // Page 0 is shown first after a new adapter is set, so its dot starts highlighted.
        dots[0].setImageDrawable(mDrawable_selected);

        // Removing earlier listeners stops listeners from previous setups, which hold old dots
        // arrays, from piling up on the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // With a single page there is nothing to switch between, so the dot stays
                // highlighted.
                if (finalDotscount != 1) {

                    for (int i = 0; i < finalDotscount; i++) {
                        dots[i].setImageDrawable(mDrawable_not_selected);
                    }
                    dots[position].setImageDrawable(mDrawable_selected);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Pager adapter that inflates one page layout per Model_Page and fills its RecyclerView with
     * that page's rows.
     */
    public class Pages_Adapter extends PagerAdapter {

        private ArrayList<Model_Page> model_pages;
        private LayoutInflater inflater;
        private Context context;

        public Pages_Adapter(Context context, ArrayList<Model_Page> model_pages) {
            this.context = context;
            this.model_pages = model_pages;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return model_pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            // Each page gets its own RecyclerView and HistoryItemAdapter built from model_pages at
            // the same position.
            View imageLayout = inflater.inflate(R.layout.cardview_rewards_page_history, view, false);
            RecyclerView rv_history = (RecyclerView) imageLayout.findViewById(R.id.rv_history);

            HistoryItemAdapter historyItemAdapter = new HistoryItemAdapter(context, model_pages.get(position).getHistory_payment_to_shows(), position);

            rv_history.setAdapter(historyItemAdapter);
            rv_history.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_history.setFocusable(false);

            // The page view is added to the container and also returned as the key object, which
            // isViewFromObject then matches by equality.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, so after recreation the pages are rebuilt from
            // the data.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Binds one page's rows; page holds the page index it was created for.
         */
        public class HistoryItemAdapter extends RecyclerView.Adapter<HistoryItemAdapter.HistoryItemViewHolder> {

            Context c;
            ArrayList<History_Payment_To_Show> history_payment_to_shows;
            int page;

            public HistoryItemAdapter(Context c, ArrayList<History_Payment_To_Show> history_payment_to_shows, int page) {
                this.c = c;
                this.history_payment_to_shows = history_payment_to_shows;
                this.page = page;
            }

            @Override
            public HistoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(c).inflate(R.layout.cardview_rewards_history_item_new, parent, false);
                HistoryItemViewHolder historyItemViewHolder = new HistoryItemViewHolder(view);

                return historyItemViewHolder;
            }

            /**
             * Caches the row's text views so binding does not look them up again.
             */
            class HistoryItemViewHolder extends RecyclerView.ViewHolder {
                TextView txtDate, txtOutletName, txtOutletCity, txtBillNo, txtTotalAmount, txtCashPayment, txtTokenPayment, txtOnlinePayment, txtPaymentStatus;

                public HistoryItemViewHolder(View itemView) {
                    super(itemView);

                    txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                    txtOutletName = (TextView) itemView.findViewById(R.id.txtOutletName);
                    txtOutletCity = (TextView) itemView.findViewById(R.id.txtOutletCity);
                    txtBillNo = (TextView) itemView.findViewById(R.id.txtBillNo);
                    txtTotalAmount = (TextView) itemView.findViewById(R.id.txtTotalAmount);
                    txtCashPayment = (TextView) itemView.findViewById(R.id.txtCashPayment);
                    txtTokenPayment = (TextView) itemView.findViewById(R.id.txtTokenPayment);
                    txtOnlinePayment = (TextView) itemView.findViewById(R.id.txtOnlinePayment);
                    txtPaymentStatus = (TextView) itemView.findViewById(R.id.txtPaymentStatus);
                }
            }

            @Override
            public void onBindViewHolder(HistoryItemViewHolder holder, final int position) {

                // Date, outlet and bill number are shown as received from the server.
                History_Payment_To_Show history_payment_to_show = history_payment_to_shows.get(position);
                holder.txtDate.setText(history_payment_to_show.getDate_payment());
                holder.txtOutletName.setText(history_payment_to_show.getOutlet_name());
                holder.txtOutletCity.setText(history_payment_to_show.getOutlet_city());
                holder.txtBillNo.setText(history_payment_to_show.getBill_no());
                // Amounts use two decimals with a " MYR" suffix; String.format uses the default
                // locale, so the decimal separator follows the device settings.
                holder.txtTotalAmount.setText(String.format("%.2f", history_payment_to_show.getTotal_paid())  + " MYR");
                holder.txtCashPayment.setText(String.format("%.2f", history_payment_to_show.getCash())  + " MYR");
                holder.txtOnlinePayment.setText(String.format("%.2f", history_payment_to_show.getOnline_payment())  + " MYR");
                // The token amount has two decimals but no currency suffix.
                holder.txtTokenPayment.setText(String.format("%.2f", history_payment_to_show.getToken()));

                // capitalise the first letter of each word of the status
                String str = history_payment_to_show.getStatus_payment();
                // Splits on single spaces and upper-cases the first character of each word, so
                // "pending" becomes "Pending".
                StringBuilder sb = new StringBuilder(str.length());
                String[] words = str.split("\\ ");
                for (int i = 0; i < words.length; i++) {
                    if (i > 0) {
                        sb.append(" ");
                    }
                    sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
                }

                // "approve" always shows the fixed label "Success", "pending" and "reject" show
                // the capitalised status in their own colours, and any other status sets no text.
                if (history_payment_to_show.getStatus_payment().equals("approve")) {
                    holder.txtPaymentStatus.setText(Html.fromHtml("<font color=#228B22>Success</font>"));
                } else if (history_payment_to_show.getStatus_payment().equals("pending")) {
                    holder.txtPaymentStatus.setText(Html.fromHtml("<font color=#FFA500>" + sb + "</font>"));
                } else if (history_payment_to_show.getStatus_payment().equals("reject")) {
                    holder.txtPaymentStatus.setText(Html.fromHtml("<font color=#DC143C>" + sb + "</font>"));
                }

            }

            @Override
            public int getItemCount() {
                return history_payment_to_shows.size();
            }
        }
    }

    /**
     * One parsed entry of the server's "list" array; getData fills each field from the JSON key of
     * similar name, for example the bill number from "bill_no" and cash from "cash".
     */
    public class History_Payment {
        String epay_trans_id, outlet_name, outlet_address, outlet_city, outlet_state, bill_no, status_payment, date_payment;
        double total_paid, token, online_payment, cash;

        public String getEpay_trans_id() {
            return epay_trans_id;
        }

        public void setEpay_trans_id(String epay_trans_id) {
            this.epay_trans_id = epay_trans_id;
        }

        public String getOutlet_name() {
            return outlet_name;
        }

        public void setOutlet_name(String outlet_name) {
            this.outlet_name = outlet_name;
        }

        public String getOutlet_address() {
            return outlet_address;
        }

        public void setOutlet_address(String outlet_address) {
            this.outlet_address = outlet_address;
        }

        public String getOutlet_city() {
            return outlet_city;
        }

        public void setOutlet_city(String outlet_city) {
            this.outlet_city = outlet_city;
        }

        public String getOutlet_state() {
            return outlet_state;
        }

        public void setOutlet_state(String outlet_state) {
            this.outlet_state = outlet_state;
        }

        public String getBill_no() {
            return bill_no;
        }

        public void setBill_no(String bill_no) {
            this.bill_no = bill_no;
        }

        public String getStatus_payment() {
            return status_payment;
        }

        public void setStatus_payment(String status_payment) {
            this.status_payment = status_payment;
        }

        public String getDate_payment() {
            return date_payment;
        }

        public void setDate_payment(String date_payment) {
            this.date_payment = date_payment;
        }

        public double getTotal_paid() {
            return total_paid;
        }

        public void setTotal_paid(double total_paid) {
            this.total_paid = total_paid;
        }

        public double getToken() {
            return token;
        }

        public void setToken(double token) {
            this.token = token;
        }

        public double getOnline_payment() {
            return online_payment;
        }

        public void setOnline_payment(double online_payment) {
            this.online_payment = online_payment;
        }

        public double getCash() {
            return cash;
        }

        public void setCash(double cash) {
            this.cash = cash;
        }
    }

    /**
     * Shows a bottom sheet with a DatePicker for the start bound; confirming stores date_from_show
     * only if it does not come after an existing end date.
     */
    private void start_date_popup() {
        View itemView1;

        itemView1 = getLayoutInflater().inflate(R.layout.popup_date_picker, null);

        RelativeLayout title_layout = (RelativeLayout) itemView1.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) itemView1.findViewById(R.id.txtBigTitle);
        Button btnConfirmDate = (Button) itemView1.findViewById(R.id.btnConfirmDate);
        TextView txtClearDate = (TextView) itemView1.findViewById(R.id.txtClearDate);
        final DatePicker datepicker = (DatePicker) itemView1.findViewById(R.id.datepicker);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtClearDate.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(gd.RECTANGLE);
        // Zero radii give the title bar square corners, unlike the rounded confirm button.
        gd.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});

        gd.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gd);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(gd.RECTANGLE);
        gd2.setCornerRadii(new float[]{10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f});

        gd2.setColor(Color.parseColor(secondary_color));
        btnConfirmDate.setBackgroundDrawable(gd2);

        btnConfirmDate.setTextColor(Color.parseColor(button_color));
        txtBigTitle.setText("Choose Start Date");

        // DialogPlus holds the inflated picker view and is anchored to the bottom of the screen.
        final DialogPlus start_date_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new ViewHolder(itemView1))
                .setGravity(Gravity.BOTTOM)
                .create();

        start_date_dialog.show();

        btnConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without an end date there is nothing to compare against, so any start date is
                // accepted.
                if (date_to_show.equals("")) {
                    int day = datepicker.getDayOfMonth();
                    int month = datepicker.getMonth() + 1;
                    int year = datepicker.getYear();

                    // The month is padded to two digits (3 becomes "03") but the day is not, so
                    // the stored text can read year-03-5.
                    if(month < 10) {
                        date_from_show = year + "-0" + month + "-" + day;
                    } else {
                        date_from_show = year + "-" + month + "-" + day;
                    }

                    etCheckIn.setText(date_from_show);
                } else {
                    int day = datepicker.getDayOfMonth();
                    int month = datepicker.getMonth() + 1;
                    int year = datepicker.getYear();
                    // This comparison string is not padded; SimpleDateFormat parsing accepts the
                    // shorter month and day numbers.
                    String selected_from_date = year + "-" + month + "-" + day;

                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {
                        //Dates to compare

                        Date fromDate;
                        Date toDate;

                        fromDate = df.parse(selected_from_date);
                        toDate = df.parse(date_to_show);

                        Calendar from = Calendar.getInstance();
                        from.setTime(fromDate);
                        Calendar to = Calendar.getInstance();
                        to.setTime(toDate);

                        // The millisecond difference divided by 86,400,000 and truncated to int
                        // gives whole days; equal dates give 0, and a start one day after the end
                        // gives -1.
                        int daysBetween = (int) ((to.getTimeInMillis() - from.getTimeInMillis()) / (24 * 60 * 60 * 1000));

                        // A start on or before the end date is accepted; the same day counts as
                        // valid.
                        if (daysBetween >= 0) {
                            if(month < 10) {
                                date_from_show = year + "-0" + month + "-" + day;
                            } else {
                                date_from_show = year + "-" + month + "-" + day;
                            }
                            etCheckIn.setText(date_from_show);
                        } else {
                            // A start after the end clears the end bound instead and keeps the
                            // previous start value.
                            date_to_show = "";
                            etCheckOut.setText("End Date");
                            Toast.makeText(getActivity(), " Invalid end date ", Toast.LENGTH_LONG).show();
                        }

                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                }

                // The start dialog closes on every confirm, whether or not the date was accepted.
                start_date_dialog.dismiss();

            }
        });

        // Clearing resets both bounds and refetches at once, so the list returns to the unfiltered
        // date range.
        txtClearDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                date_from_show = "";
                date_to_show = "";

                etCheckIn.setText("Start Date");
                etCheckOut.setText("End Date");
                start_date_dialog.dismiss();
                new getHistory().execute();
            }
        });

    }

    /**
     * Same picker as start_date_popup but for the end bound; here an invalid choice keeps the
     * dialog open.
     */
    private void end_date_popup() {
        View itemView1;

        itemView1 = getLayoutInflater().inflate(R.layout.popup_date_picker, null);

        RelativeLayout title_layout = (RelativeLayout) itemView1.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) itemView1.findViewById(R.id.txtBigTitle);
        Button btnConfirmDate = (Button) itemView1.findViewById(R.id.btnConfirmDate);
        TextView txtClearDate = (TextView) itemView1.findViewById(R.id.txtClearDate);
        final DatePicker datepicker = (DatePicker) itemView1.findViewById(R.id.datepicker);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtClearDate.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(gd.RECTANGLE);
        gd.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});

        gd.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gd);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(gd.RECTANGLE);
        gd2.setCornerRadii(new float[]{10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f});

        gd2.setColor(Color.parseColor(secondary_color));
        btnConfirmDate.setBackgroundDrawable(gd2);

        btnConfirmDate.setTextColor(Color.parseColor(button_color));
        txtBigTitle.setText("Choose End Date");

        final DialogPlus end_date_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new ViewHolder(itemView1))
                .setGravity(Gravity.BOTTOM)
                .create();

        end_date_dialog.show();

        btnConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int day = datepicker.getDayOfMonth();
                int month = datepicker.getMonth() + 1;
                int year = datepicker.getYear();
                // Unpadded form used only for parsing; the stored value is padded below.
                String current_end_date = year + "-" + month + "-" + day;

                // With a start date set, the end must not come before it, measured with the same
                // whole-day difference as the start picker.
                if (!date_from_show.equals("")) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {


                        Date fromDate;
                        Date toDate;

                        fromDate = df.parse(date_from_show);
                        toDate = df.parse(current_end_date);

                        Calendar from = Calendar.getInstance();
                        from.setTime(fromDate);
                        Calendar to = Calendar.getInstance();
                        to.setTime(toDate);

                        int daysBetween = (int) ((to.getTimeInMillis() - from.getTimeInMillis()) / (24 * 60 * 60 * 1000));

                        if (daysBetween >= 0) {

                            if(month < 10) {
                                date_to_show = year + "-0" + month + "-" + day;
                            } else {
                                date_to_show = year + "-" + month + "-" + day;
                            }

                            etCheckOut.setText(date_to_show);

                            // The dialog closes only after a valid end date has been stored.
                            end_date_dialog.dismiss();
                        } else {
                            // The dialog stays open so the user can pick again.
                            Toast.makeText(getActivity(), " Invalid date ", Toast.LENGTH_LONG).show();
                        }

                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    // With no start date the end is stored without padding the month; getHistory
                    // ignores it until a start is chosen, and the Check button refuses to search.
                    date_to_show = year + "-" + month + "-" + day;
                    etCheckOut.setText(year + "-" + month + "-" + day);
                    end_date_dialog.dismiss();
                }

            }
        });

        txtClearDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                date_from_show = "";
                date_to_show = "";

                etCheckIn.setText("Start Date");
                etCheckOut.setText("End Date");
                end_date_dialog.dismiss();
                new getHistory().execute();
            }
        });

    }

    /**
     * Fetches the history list over HTTP GET off the UI thread, stores the body in
     * paymenthistory_json and then lets getData redraw on the UI thread.
     */
    public class getHistory extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String merchantID, merchant_name, merchant_address;
        ProgressDialog pd;
        Context app_context;

        /**
         * Runs on the UI thread before the request; the application context is kept for reading
         * preferences in the background step.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            app_context = getActivity().getApplicationContext();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The access key is read again for every request rather than taken from the akey
            // field.
            SharedPreferences login_preferences = app_context.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);//call shared preferences
            String a_key = login_preferences.getString("aKey", "null");

            // The base query asks for the customer's list sorted by date, newest first; the
            // optional parameters below are appended to it.
            String url1 = "https://rewards-api.example/ios/epayment.php?user_type=customer&action=list&access_key=" + a_key + "&field=date&sort=desc";

            // The range is sent only when a start exists, with the end appended as it stands,
            // which may be empty.
            if (!date_from_show.equals("")) {
                url1 += "&start=" + date_from_show + "&end=" + date_to_show;
            }

            // Adds the status chosen in the spinner, for example "&status=pending".
            if (!filter.equals("")) {
                url1 += "&status=" + filter;
            }

            URL url = null;
            try {
                url = new URL(url1);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Only logged; non-success codes reach the catch below when getInputStream throws
                // for them.
                int responseCode = connection.getResponseCode();

                System.out.println("\nSending 'GET' request");
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine drops line breaks, so the body is joined into one line, which does not
                // matter to the JSON parser.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();


                System.out.println("Result " + response.toString());
                // Written on the background thread and read by getData in onPostExecute, which
                // AsyncTask runs after this method returns.
                paymenthistory_json = response.toString();

            } catch (IOException e) {
                // Any I/O failure only sets the flag; paymenthistory_json keeps its previous
                // contents.
                String TAG1 = "error";
                Log.e(TAG1, "cannot fetch data 1");

                no_connection = true;

            }

            // The result is not used; state passes through paymenthistory_json and no_connection.
            return null;
        }

        /**
         * On failure the alert is shown and the current pages stay as they are; on success the new
         * JSON is parsed and drawn.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert();
            } else {
                getData();
            }
            pd.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, including the first display, so the argument JSON is replaced
        // by fresh server data.
        new getHistory().execute();
    }

    /**
     * Upper-cases the first character after each space character and at the start of the string,
     * so "pay with rewards" becomes "Pay With Rewards"; other characters are kept as they are.
     */
    public static String toTitleCase(String str) {
        StringBuilder s = new StringBuilder();

        boolean capitalizeNext = true;
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                c = Character.toTitleCase(c);
                capitalizeNext = false;
            }

            s.append(c);
        }

        return s.toString();
    }

    /**
     * Builds a non-cancelable progress dialog with a transparent window and the custom
     * progressdialog layout. A BadTokenException from show(), thrown when the window's token is
     * not valid, is swallowed so the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Non-cancelable, so the user cannot dismiss the spinner while a request is running.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Tells the user the history could not be loaded; the OK button only closes the alert.
     */
    public void connection_alert() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        // Setting Dialog Message
        alertDialog.setTitle("No Internet Connection");

        alertDialog.setMessage("You need to have mobile data or Wifi to access this");

        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

}
