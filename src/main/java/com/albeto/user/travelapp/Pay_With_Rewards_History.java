/*
 * Shows the signed-in customer's rewards payment history as a paged list, with an optional date
 * range and a status filter. Every change of range or filter, and every press of the history tab,
 * runs a new getHistory task. That task fetches a JSON list off the main thread and, back on the
 * UI thread, replaces history_payments. setPages then cuts that list into Model_Page groups of
 * ten, and viewpager_setup binds them to a ViewPager with one dot per page. The date dialogs write
 * the shared strings date_from_show and date_to_show, which getHistory reads when it builds its
 * request. Theme colors and language come from shared preferences in onCreate, and onResume and
 * onPause start and stop a five-second agent poll when the stored status is "1".
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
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
import android.widget.DatePicker;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the history screen, the payment and pending tabs are plain buttons that start other
 * activities and finish this one, so only one of the three tab screens stays on the back stack.
 */
public class Pay_With_Rewards_History  extends AppCompatActivity {

    RelativeLayout btnpending,btnhistory,btnpayment,etCheckIn_layout,etCheckOut_layout;
    LinearLayout btnbutton_layout,sliderDotspanel,no_item_layout;
    Button btnCheck;
    DrawerLayout drawer;
    Context context_language;
    RecyclerView rv_drawer,rv_additional_drawer;
    RelativeLayout view_pager_layout;
    ViewPager viewPager;
    MaterialCalendarView calendarView;
    TextView btnpending_text, btnhistory_text, btnpayment_text, etCheckIn,etCheckOut;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Derived from history_payments by setPages and rebuilt from scratch after every successful
     * fetch; Pages_Adapter reads this same list instance.
     */
    ArrayList<Model_Page> model_pages = new ArrayList<>();
    /**
     * The result of the last successful fetch. Only onPostExecute writes it, on the UI thread, so
     * setPages never sees it half filled.
     */
    ArrayList<History_Payment> history_payments = new ArrayList<>();

    /**
     * Created inside checkingAgentStatus only when status is "1", which is why onPause touches it
     * only under the same check.
     */
    Handler handlerCheckAgent;

    /**
     * date_from, month_from and year_from (and their _to twins) hold raw pieces of Date.toString
     * split in calendar_date_popup; datefrom, monthfrom, yearfrom and the rest are reformatted
     * from the parsed dates.
     */
    String  date_from,date_to,primary_color, secondary_color, tertiary_color,
            title_color,button_color,dashboard_color,nav_top_color,logo_color,icon_color,language,status,toolbar_color,
            datefrom,dateto,month_from,month_to,year_from,year_to;
    String monthfrom,yearfrom,monthto,yearto,monthnofrom,monthnoto;
    int transparent_color;
    /**
     * Set only by the range listener in calendar_date_popup, as midnight dates parsed from the
     * dd/MMM/yyyy strings.
     */
    Date fromDate,toDate,todayDate;

    Login_Page_Activity_Travel login_page_activity_travel;
    Resources resources_language;
    Spinner spinner_filter;
    /**
     * Parallel lists: filter_array holds the spinner labels and filter_array_id the request value
     * at the same index, so both must be extended together and kept in the same order.
     */
    ArrayList<String> filter_array=new ArrayList<>();
    ArrayList<String> filter_array_id=new ArrayList<>();
    /**
     * An empty string means unset. getHistory adds the date range only when date_from_show is
     * non-empty, and the status parameter only when filter is non-empty.
     */
    String date_from_show="",date_to_show="",filter="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme colors are stored as hex strings and later handed to Color.parseColor, so each
        // stored value must be a valid color string such as "#ffffff".
        SharedPreferences sharedPreferences_color = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color=sharedPreferences_color.getString("primary","null");
        secondary_color=sharedPreferences_color.getString("secondary","null");
        tertiary_color=sharedPreferences_color.getString("tertiary","null");
        button_color=sharedPreferences_color.getString("button","null");
        title_color=sharedPreferences_color.getString("title","null");
        dashboard_color=sharedPreferences_color.getString("dashboard","null");
        nav_top_color=sharedPreferences_color.getString("nav_top","null");
        logo_color=sharedPreferences_color.getString("logo","null");
        icon_color=sharedPreferences_color.getString("icon","null");
        toolbar_color=sharedPreferences_color.getString("toolbar","null");
        transparent_color =sharedPreferences_color.getInt("transparent",0);
        SharedPreferences sharedPreferences_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Whichever branch runs, setLocale is called with the stored language (default "en"), and
        // resources_language is taken from the returned context; it supplies the three tab labels
        // set further down.
        language=sharedPreferences_language.getString("language", "en");
        if(!LocaleHelper.getLanguage(Pay_With_Rewards_History.this).equalsIgnoreCase(language)){
            context_language = LocaleHelper.setLocale(Pay_With_Rewards_History.this, language);
            resources_language = context_language.getResources();

        }
        else{
            context_language = LocaleHelper.setLocale(Pay_With_Rewards_History.this, language);
            resources_language = context_language.getResources();
        }



        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.pay_with_rewards_history);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle stays synced with the drawer, but its indicator is switched off right after,
        // so the drawer opens from the menuRight item handled in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        toggle.setDrawerIndicatorEnabled(false);

        // setStatusBarColor exists from API 21 and only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared. A white
        // nav_top_color gets a black status bar; any other color is matched exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //finally change the color
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

        rv_drawer=(RecyclerView)findViewById(R.id.rv_drawer);

        rv_additional_drawer=(RecyclerView)findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel=new Login_Page_Activity_Travel();
        // The stored status string decides whether onResume starts agent polling and is also
        // passed to the drawer setup.
        status= login_page_activity_travel.getPreferences(Pay_With_Rewards_History.this,"status");
        Log.d("status",status);

        // Resizes the window when the keyboard opens instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        btnbutton_layout=(LinearLayout)findViewById(R.id.btnbutton_layout);
        btnpending=(RelativeLayout)findViewById(R.id.btnpending);
        btnpending_text=(TextView)findViewById(R.id.btnpending_text);
        btnpayment=(RelativeLayout)findViewById(R.id.btnpayment);
        btnpayment_text=(TextView)findViewById(R.id.btnpayment_text);
        btnhistory=(RelativeLayout)findViewById(R.id.btnhistory);
        btnhistory_text=(TextView)findViewById(R.id.btnhistory_text);
        etCheckIn=(TextView)findViewById(R.id.etCheckIn);
        etCheckOut=(TextView)findViewById(R.id.etCheckOut);
        etCheckIn_layout=(RelativeLayout)findViewById(R.id.etCheckIn_layout);
        etCheckOut_layout=(RelativeLayout)findViewById(R.id.etCheckOut_layout);
        btnCheck=(Button)findViewById(R.id.btnCheck);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        sliderDotspanel=(LinearLayout)findViewById(R.id.SliderDots);
        spinner_filter=(Spinner)findViewById(R.id.spinner_filter);
        no_item_layout=(LinearLayout)findViewById(R.id.no_item_layout);
        view_pager_layout=(RelativeLayout)findViewById(R.id.view_pager_layout);

        // Starts with the list area shown; onPostExecute swaps it with no_item_layout when a fetch
        // returns zero rows.
        no_item_layout.setVisibility(View.GONE);
        view_pager_layout.setVisibility(View.VISIBLE);
        btnpayment_text.setText(resources_language.getString(R.string.payment));
        btnhistory_text.setText(resources_language.getString(R.string.history));
        btnpending_text.setText(resources_language.getString(R.string.pending));

        // Needs btnCheck, btnpayment, btnhistory and btnpending, so it must run after the lookups
        // above.
        setColor();

        // First load with no date range and no status filter.
        new getHistory().execute();


        // Each field opens its own single-date dialog; both dialogs write the same date_from_show
        // and date_to_show strings.
        etCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                start_date_popup();
            }
        });

        etCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end_date_popup();
            }
        });

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ends are required here, because getHistory only checks date_from_show
                // before appending start and end. Without this check, a start date could be sent
                // with an empty end.
                if(date_from_show.equals("") || date_to_show.equals("")){
                    Toast.makeText(getApplicationContext(), " Please choose start date and end date ", Toast.LENGTH_LONG).show();
                }
                else{
                    new getHistory().execute();
                }
            }
        });


        btnpayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment screen with no merchant and zero amounts, then finishes, so
                // Back will not return here.
                Intent intent = new Intent(Pay_With_Rewards_History.this, Pay_With_Rewards_Viewpager.class);
                Bundle bundle = new Bundle();
                bundle.putString("MERCHANT_ID","");
                bundle.putDouble("PURCHASE_AMOUNT",0);
                bundle.putDouble("TOKEN_AMOUNT",0);
                bundle.putDouble("CASH_AMOUNT",0);
                bundle.putString("BILL_NO", "");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        // Like the payment tab, this replaces the current screen rather than stacking on it.
        btnpending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pay_With_Rewards_History.this,Pay_With_Rewards_Pending.class);
                startActivity(intent);
                finish();
            }
        });

        // Reloads with whatever range and filter are currently set.
        btnhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new getHistory().execute();
            }
        });

        // Index 0 means no filter and maps to an empty id, so no status parameter is sent.
        filter_array.add("No Filter");
        filter_array.add("Reject");
        filter_array.add("Approve");
        filter_array.add("Pending");
        filter_array_id.add("");
        filter_array_id.add("reject");
        filter_array_id.add("approve");
        filter_array_id.add("pending");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, filter_array);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_filter.setAdapter(dataAdapter);
        // The spinner also reports its initial selection once the adapter is set. So this usually
        // runs once at start with position 0, setting filter to "" and starting a fetch besides
        // the one in onCreate.
        spinner_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the position to the request value; for example, position 2 "Approve" sets
                // filter to "approve".
                filter=filter_array_id.get(position);
                new getHistory().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });



    }

    /**
     * The check button gets a rounded rectangle in secondary_color with button_color text. The
     * radii array holds x and y pairs for the four corners, so each corner is rounded by 10
     * pixels.
     */
    public void setColor(){
        GradientDrawable gD_next = new GradientDrawable();
        gD_next.setShape(GradientDrawable.RECTANGLE);
        gD_next.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gD_next.setColor(Color.parseColor(secondary_color));

        btnCheck.setBackgroundDrawable(gD_next);

        btnCheck.setTextColor(Color.parseColor(button_color));

        // Five stacked color layers, with later ones drawn over earlier ones. Each
        // setLayerInset(index, left, top, right, bottom) shrinks a layer by 0 or 1 pixel per side.
        // The white top layer therefore leaves one-pixel strips where the grey and nav_top_color
        // layers below show through as borders.
        Drawable[] cardviewpurchase = new Drawable[5];
        cardviewpurchase[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        cardviewpurchase[1] = new ColorDrawable(Color.parseColor(nav_top_color));
        cardviewpurchase[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        cardviewpurchase[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        cardviewpurchase[4] = new ColorDrawable(Color.parseColor("#ffffff")); //solid colour

        // This one LayerDrawable instance is set on both btnpayment and btnhistory, so the two
        // buttons share a single drawable object.
        LayerDrawable historypayment = new LayerDrawable(cardviewpurchase);
        historypayment.setLayerInset(0, 0, 0, 0, 0);
        historypayment.setLayerInset(1, 1, 0, 0, 1);
        historypayment.setLayerInset(2, 1, 1, 0, 0);
        historypayment.setLayerInset(3, 1, 1, 1, 0);
        historypayment.setLayerInset(4, 0, 1, 1, 1); // this is for BACKGROUND

        btnpayment.setBackgroundDrawable(historypayment);

        btnhistory.setBackgroundDrawable(historypayment);

        // Built from the same layer array, but layer 0 is inset one pixel on the right, so the
        // pending tab's border differs only on that side.
        LayerDrawable pendingpayment = new LayerDrawable(cardviewpurchase);
        pendingpayment.setLayerInset(0, 0, 0, 1, 0);
        pendingpayment.setLayerInset(1, 1, 0, 0, 1);
        pendingpayment.setLayerInset(2, 1, 1, 0, 0);
        pendingpayment.setLayerInset(3, 1, 1, 1, 0);
        pendingpayment.setLayerInset(4, 0, 1, 1, 1);

        btnpending.setBackgroundDrawable(pendingpayment);
    }

    /**
     * Splits history_payments into pages of ten. The page count is a ceiling done in integer math:
     * 23 rows give (23+9)/10 = 3 pages, 20 give 2, and 0 give 0. onPostExecute calls this only for
     * a non-empty list, which viewpager_setup needs because it activates dots[0].
     */
    public void setPages() {
        model_pages.clear();

        int pages = (history_payments.size() + 9) / 10;



        for (int pageIndex = 0; pageIndex < pages; pageIndex++) {
            Model_Page temp = new Model_Page();
            ArrayList<History_Payment_To_Show> history_payment_to_shows = new ArrayList<>();
            history_payment_to_shows.clear();

            int first = pageIndex * 10;
            int last = first + 10;

            // The last page takes only the leftover rows. For 23 rows the remainder is 3, so page
            // index 2 covers rows 20 to 22. For 20 rows the remainder 0 becomes 10, so page index
            // 1 still covers rows 10 to 19.
            if (pageIndex == pages - 1) {
                int remainder = history_payments.size() % 10;
                if (remainder == 0) {
                    remainder += 10;
                }

                last = first + remainder;
            }

            for (int n = first; n < last; n++) {


                History_Payment history_payment=history_payments.get(n);
                System.out.println(" FOR PAGE "+first+" got "+last+" opening "+n);
                // Each row is copied field by field into a new History_Payment_To_Show, so the
                // pages hold their own objects rather than the fetched ones.
                History_Payment_To_Show history_payment_to_show=new History_Payment_To_Show();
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

            temp.setPage(pageIndex);
            temp.setHistory_payment_to_shows(history_payment_to_shows);
            model_pages.add(temp);

        }

        // Clears child views left by the previous adapter before viewpager_setup installs a new
        // adapter for the rebuilt pages.
        viewPager.removeAllViews();
        viewpager_setup( viewPager,  sliderDotspanel,  model_pages, Pay_With_Rewards_History.this);
    }

    /**
     * PagerAdapter with one page per Model_Page. Each page is an inflated card holding a vertical
     * RecyclerView of that page's rows.
     */
    public class Pages_Adapter extends PagerAdapter {
        private ArrayList<Model_Page> model_pages = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;



        public Pages_Adapter(Context context, ArrayList<Model_Page> model_pages) {

            this.context = context;
            // Keeps the list it is given, which is the activity's model_pages. setPages clears and
            // refills that same list before creating the next adapter.
            this.model_pages = model_pages;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public int getCount() {
            return model_pages.size();
        }


        @Override
        public Object instantiateItem(final ViewGroup view, final int position) {
            // Inflated with attachToRoot false and then added to the container below, so the
            // method can return the page view itself rather than the container.
            View myImageLayout = inflater.inflate(R.layout.cardview_rewards_page_history, view, false);
            RecyclerView rv_history=(RecyclerView)myImageLayout.findViewById(R.id.rv_history);

            // Each page gets its own row adapter over its own slice of at most ten rows.
            HistoryItemAdapter purchaseItemAdapter = new HistoryItemAdapter(context,model_pages.get(position).getHistory_payment_to_shows(),position);

            rv_history.setAdapter(purchaseItemAdapter);

            // A LinearLayoutManager gives a plain vertical list; a RecyclerView shows nothing
            // until a layout manager is set.
            RecyclerView.LayoutManager layoutManager4 = new LinearLayoutManager(Pay_With_Rewards_History.this);
            rv_history.setLayoutManager(layoutManager4);
            // Keeps the inner list from taking focus away from the pager.
            rv_history.setFocusable(false);


            // The view is both added to the container and returned as the key that
            // isViewFromObject compares against.
            view.addView(myImageLayout, 0);


            return myImageLayout;
        }

        /**
         * Binds one page's rows into cardview_rewards_history_item_new cards; the row count comes
         * straight from that page's list.
         */
        public class HistoryItemAdapter extends RecyclerView.Adapter<HistoryItemAdapter.HistoryItemViewHolder> {

            Context c;

            int page;

            ArrayList<History_Payment_To_Show> history_payment_to_shows;


            public HistoryItemAdapter(Context c, ArrayList<History_Payment_To_Show> history_payment_to_shows, int page) {
                this.c = c;
                this.history_payment_to_shows = history_payment_to_shows;
                this.page = page;
            }

            @Override
            public HistoryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {

                View view = LayoutInflater.from(c).inflate(R.layout.cardview_rewards_history_item_new, viewGroup, false);
                return new HistoryItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(HistoryItemViewHolder holder, int pos) {

                History_Payment_To_Show history_payment_to_show = history_payment_to_shows.get(pos);

                holder.txtDate.setText(history_payment_to_show.getDate_payment());
                holder.txtOutletName.setText(history_payment_to_show.getOutlet_name());
                holder.txtOutletCity.setText(history_payment_to_show.getOutlet_city());
                holder.txtBillNo.setText(history_payment_to_show.getBill_no());
                // Amounts get two decimals via String.format in the default locale, so 12.5
                // becomes "12.50 MYR". The token amount gets no unit suffix.
                holder.txtTotalAmount.setText(String.format("%.2f",history_payment_to_show.getTotal_paid())+" MYR");
                holder.txtCashPayment.setText(String.format("%.2f",history_payment_to_show.getCash()) +" MYR");
                holder.txtTokenPayment.setText(String.format("%.2f",history_payment_to_show.getToken()));

                // Title-cases the status word by word, splitting on single spaces, so "pending"
                // becomes "Pending". Each word must have at least one character for charAt(0).
                String s=history_payment_to_show.getStatus_payment();
                StringBuilder titleName = new StringBuilder(s.length());
                String names[] = s.split("\\ ");
                for(int i = 0; i < names.length; i++) {
                    if(i > 0) titleName.append(" "); // no leading space for first word
                    titleName.append(Character.toUpperCase(names[i].charAt(0))); // get first char and make uppercase
                    titleName.append(names[i].substring(1)); // append rest of the characters
                }

                // Only the three statuses the filter also uses are matched, each in its own HTML
                // font color. "approve" shows the fixed word Success rather than its title-cased
                // form, and any other value leaves the status view's text untouched.
                if(history_payment_to_show.getStatus_payment().equals("approve")){
                    holder.txtPaymentStatus.setText(Html.fromHtml("<font color=#228B22>Success</font>"));
                }else if(history_payment_to_show.getStatus_payment().equals("pending")){
                    holder.txtPaymentStatus.setText(Html.fromHtml("<font color=#FFA500>"+titleName+"</font>"));
                }
                else if(history_payment_to_show.getStatus_payment().equals("reject")){
                    holder.txtPaymentStatus.setText(Html.fromHtml("<font color=#DC143C>"+titleName+"</font>"));
                }

            }

            @Override
            public int getItemCount() {
                return history_payment_to_shows.size();
            }

            /**
             * Looks up the eight text views once per holder, so binding only sets their text.
             */
            class HistoryItemViewHolder extends RecyclerView.ViewHolder {
                TextView txtDate, txtOutletName, txtOutletCity, txtBillNo, txtTotalAmount, txtCashPayment,
                        txtTokenPayment,txtPaymentStatus;

                public HistoryItemViewHolder(View itemView) {
                    super(itemView);

                    txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                    txtOutletName = (TextView) itemView.findViewById(R.id.txtOutletName);
                    txtOutletCity = (TextView) itemView.findViewById(R.id.txtOutletCity);
                    txtBillNo = (TextView) itemView.findViewById(R.id.txtBillNo);
                    txtTotalAmount = (TextView) itemView.findViewById(R.id.txtTotalAmount);
                    txtCashPayment = (TextView) itemView.findViewById(R.id.txtCashPayment);
                    txtTokenPayment = (TextView) itemView.findViewById(R.id.txtTokenPayment);
                    txtPaymentStatus = (TextView) itemView.findViewById(R.id.txtPaymentStatus);

                }

            }
        }

        /**
         * The key returned by instantiateItem is the page view itself, so equality of view and key
         * decides which page a view belongs to.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Pager state is neither saved nor restored: saveState returns null and restoreState
         * ignores its argument.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Display copy of a History_Payment with the same fields; setPages fills one per fetched row.
     */
    public class History_Payment_To_Show{
        String epay_trans_id;
        String  outlet_name,
                outlet_address,
                outlet_state,
                outlet_city,
                bill_no,
                status_payment,
                date_payment;

        double total_paid,
                token,
                online_payment,
                cash;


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
     * One page of up to ten display rows, plus its zero-based index as set by setPages.
     */
    public class Model_Page{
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
     * One row of the JSON list as parsed in getHistory. status_payment holds the row's "status"
     * field and date_payment its "date" field, both as sent by the server.
     */
    public class History_Payment{
        String epay_trans_id;
        String  outlet_name,
                outlet_address,
                outlet_state,
                outlet_city,
                bill_no,
                status_payment,
                date_payment;

        double total_paid,
                token,
                online_payment,
                cash;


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
     * Range picker on a MaterialCalendarView in a bottom DialogPlus. Its confirm button is hidden;
     * picking a range sets both date strings at once and closes the dialog.
     */
    private void calendar_date_popup(){
        LayoutInflater inflater = getLayoutInflater();
        final View v = inflater.inflate(R.layout.popup_calendar_rewards, null);
        RelativeLayout title_layout=(RelativeLayout)v.findViewById(R.id.title_layout);
        TextView txtBigTitle=(TextView)v.findViewById(R.id.txtBigTitle);
        TextView txtClearDate=(TextView)v.findViewById(R.id.txtClearDate);
        Button btnConfirmDate=(Button)v.findViewById(R.id.btnConfirmDate);

        calendarView = (MaterialCalendarView) v.findViewById(R.id.calendarView);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtClearDate.setTextColor(getResources().getColor(R.color.white));


        GradientDrawable gD_title = new GradientDrawable();
        gD_title.setShape(GradientDrawable.RECTANGLE);
        gD_title.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        gD_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gD_title);

        GradientDrawable gD = new GradientDrawable();
        gD.setShape(GradientDrawable.RECTANGLE);
        gD.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gD.setColor(Color.parseColor(secondary_color));

        btnConfirmDate.setBackgroundDrawable(gD);
        btnConfirmDate.setTextColor(Color.parseColor(button_color));
        btnConfirmDate.setVisibility(View.GONE);

        final DialogPlus calendar_date_dialog = DialogPlus.newDialog(Pay_With_Rewards_History.this)
                .setContentHolder(new ViewHolder(v))
                .setGravity(Gravity.BOTTOM)
                .create();
        calendar_date_dialog .show();



        // Weeks start on Sunday, and range mode makes the listener receive every day from first to
        // last in order, so index 0 is the start and the last index is the end.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY).commit();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));



        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                System.out.println("selected new date from  "+dates.get(0).getDate());
                System.out.println("selected new date   to  "+dates.get(dates.size()-1).getDate());

                // Relies on Date.toString's "EEE MMM dd HH:mm:ss zzz yyyy" layout. For example,
                // "Tue Mar 05 00:00:00 GMT 2019" splits into index 1 "Mar", index 2 "05" and index
                // 5 "2019".
                String get_date_from=dates.get(0).getDate().toString();
                String [] separated_date = get_date_from.split(" ");
                month_from=separated_date[1];
                date_from=separated_date[2];
                year_from=separated_date[5];

                String get_date_to=dates.get(dates.size()-1).getDate().toString();
                String [] separated_date1 = get_date_to.split(" ");
                month_to=separated_date1[1];
                date_to=separated_date1[2];
                year_to=separated_date1[5];

                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();

                // Reassembled as, for example, "05/Mar/2019" to match the dd/MMM/yyyy pattern
                // below. Locale.US keeps the English month names parseable on any device language.
                String startDate =date_from+"/"+month_from+"/"+year_from;
                String endDate =date_to+"/"+month_to+"/"+year_to;

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);

                try {
                    // Parsing, formatting and parsing again yields the same midnight Date.
                    // fromDate and toDate are then broken into day, year, month-name and
                    // month-number strings.
                    cal1.setTime(dateFormat.parse(startDate));
                    String val1 = dateFormat.format(cal1.getTime());
                    fromDate = dateFormat.parse(val1);

                    cal2.setTime(dateFormat.parse(endDate));
                    String val2 = dateFormat.format(cal2.getTime());
                    toDate = dateFormat.parse(val2);

                    SimpleDateFormat pattern = new SimpleDateFormat("EEE", Locale.US);
                    String fromDay=pattern.format(fromDate);
                    String toDay=pattern.format(toDate);

                    SimpleDateFormat date = new SimpleDateFormat("dd", Locale.US);
                    datefrom=date.format(fromDate);
                    dateto=date.format(toDate);

                    SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
                    yearfrom=year.format(fromDate);
                    yearto=year.format(toDate);

                    SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.US);
                    monthfrom=month.format(fromDate);
                    monthto=month.format(toDate);

                    SimpleDateFormat monthno = new SimpleDateFormat("MM", Locale.US);
                    monthnofrom=monthno.format(fromDate);
                    monthnoto=monthno.format(toDate);

                    // Stored as yyyy-MM-dd, for example "2019-03-05", the form the single-date
                    // dialogs compare against and getHistory sends. Choosing a range does not
                    // fetch; btnCheck does that.
                    date_from_show=yearfrom+"-"+monthnofrom+"-"+datefrom;
                    date_to_show=yearto+"-"+monthnoto+"-"+dateto;

                    etCheckIn.setText(date_from_show);
                    etCheckOut.setText(date_to_show);

                    calendar_date_dialog.dismiss();


                } catch (ParseException e) {
                    e.printStackTrace();
                }



            }
        });


        // Clearing empties both strings, resets the field labels and fetches again with no date
        // range, keeping the current status filter.
        txtClearDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_from_show="";
                date_to_show="";

                etCheckIn.setText("Start Date");
                etCheckOut.setText("End Date");
                calendar_date_dialog.dismiss();
                new getHistory().execute();
            }
        });
    }

    /**
     * Single-date dialog for the start. On confirm it either accepts the date outright or checks
     * it against the end date already chosen.
     */
    private void start_date_popup(){
        LayoutInflater inflater = getLayoutInflater();
        final View v = inflater.inflate(R.layout.popup_date_picker, null);
        RelativeLayout title_layout=(RelativeLayout)v.findViewById(R.id.title_layout);
        TextView txtBigTitle=(TextView)v.findViewById(R.id.txtBigTitle);
        Button btnConfirmDate=(Button)v.findViewById(R.id.btnConfirmDate);
        TextView txtClearDate=(TextView)v.findViewById(R.id.txtClearDate);
        final DatePicker datepicker = (DatePicker)v.findViewById(R.id.datepicker);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtClearDate.setTextColor(getResources().getColor(R.color.white));


        GradientDrawable gD_title = new GradientDrawable();
        gD_title.setShape(GradientDrawable.RECTANGLE);
        gD_title.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        gD_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gD_title);

        GradientDrawable gD = new GradientDrawable();
        gD.setShape(GradientDrawable.RECTANGLE);
        gD.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gD.setColor(Color.parseColor(secondary_color));

        btnConfirmDate.setBackgroundDrawable(gD);
        btnConfirmDate.setTextColor(Color.parseColor(button_color));

        txtBigTitle.setText("Choose Start Date");
        final DialogPlus start_date_dialog = DialogPlus.newDialog(Pay_With_Rewards_History.this)
                .setContentHolder(new ViewHolder(v))
                .setGravity(Gravity.BOTTOM)
                .create();
        start_date_dialog .show();


        btnConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no end date set, any date is accepted. DatePicker months are zero-based,
                // hence the +1, and only the month is zero-padded: year 2019, month index 2 and
                // day 15 give "2019-03-15".
                if(date_to_show.equals("")){//end date empty, confirm with any date
                    int day = datepicker.getDayOfMonth();
                    int month = datepicker.getMonth()+1;
                    int year = datepicker.getYear();

                    if(month<10){
                        date_from_show=year+"-"+"0"+month+"-"+day;
                    }
                    else{
                        date_from_show=year+"-"+month+"-"+day;
                    }

                    etCheckIn.setText(date_from_show);
                }else{//end date not empty, need to compare with the end date, confirm if valid
                    int day = datepicker.getDayOfMonth();
                    int month = datepicker.getMonth()+1;
                    int year = datepicker.getYear();

                    // Built without padding, for example "2019-3-15". It still parses under
                    // yyyy-MM-dd because SimpleDateFormat's numeric fields accept fewer digits.
                    String date_selected =year+"-"+month+"-"+day;
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    Date firstDate = null;

                    Date secondDate = null;

                    try {
                        firstDate = format.parse(date_selected);

                        secondDate = format.parse(date_to_show);

                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(firstDate);

                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(secondDate);

                        long firstT = cal1.getTimeInMillis();
                        long secondT = cal2.getTimeInMillis();

                        // Counts whole days from start to end by integer division of the
                        // millisecond gap. A start of 2019-03-10 and an end of 2019-03-15 give 5;
                        // the same day gives 0, and both are accepted. A start after the end gives
                        // a negative count.
                        long daysBetween = (secondT - firstT) / (24 * 60 * 60 * 1000);

                        if((int)daysBetween>=0){
                            if(month<10){
                                date_from_show=year+"-"+"0"+month+"-"+day;
                            }
                            else{
                                date_from_show=year+"-"+month+"-"+day;
                            }
                            etCheckIn.setText(date_from_show);
                        }else{
                            // A start later than the end keeps the old start, clears the end
                            // instead and shows a toast, so the user must pick a new end date.
                            date_to_show="";
                            etCheckOut.setText("End Date");
                            Toast.makeText(getApplicationContext(), " Invalid end date ", Toast.LENGTH_LONG).show();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                // The dialog closes in every branch, including a rejected date or a parse failure.
                start_date_dialog.dismiss();
            }
        });


        // Same clearing as in the range dialog: both dates reset, and history reloads without a
        // date range.
        txtClearDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_from_show="";
                date_to_show="";

                etCheckIn.setText("Start Date");
                etCheckOut.setText("End Date");

                start_date_dialog.dismiss();
                new getHistory().execute();
            }
        });
    }

    /**
     * Single-date dialog for the end date, following the start dialog's rules. Here, though, a
     * rejected date leaves the dialog open for another pick.
     */
    private void end_date_popup(){
        LayoutInflater inflater = getLayoutInflater();
        final View v = inflater.inflate(R.layout.popup_date_picker, null);
        RelativeLayout title_layout=(RelativeLayout)v.findViewById(R.id.title_layout);
        TextView txtBigTitle=(TextView)v.findViewById(R.id.txtBigTitle);
        Button btnConfirmDate=(Button)v.findViewById(R.id.btnConfirmDate);
        TextView txtClearDate=(TextView)v.findViewById(R.id.txtClearDate);
        final DatePicker datepicker = (DatePicker)v.findViewById(R.id.datepicker);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtClearDate.setTextColor(getResources().getColor(R.color.white));


        GradientDrawable gD_title = new GradientDrawable();
        gD_title.setShape(GradientDrawable.RECTANGLE);
        gD_title.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        gD_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gD_title);

        GradientDrawable gD = new GradientDrawable();
        gD.setShape(GradientDrawable.RECTANGLE);
        gD.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gD.setColor(Color.parseColor(secondary_color));

        btnConfirmDate.setBackgroundDrawable(gD);
        btnConfirmDate.setTextColor(Color.parseColor(button_color));

        txtBigTitle.setText("Choose End Date");
        final DialogPlus end_date_dialog = DialogPlus.newDialog(Pay_With_Rewards_History.this)
                .setContentHolder(new ViewHolder(v))
                .setGravity(Gravity.BOTTOM)
                .create();
        end_date_dialog .show();


        btnConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datepicker.getDayOfMonth();
                int month = datepicker.getMonth()+1;
                int year = datepicker.getYear();

                String date_selected =year+"-"+month+"-"+day;

                // With no start date set, any end is stored as built from the picker, with no
                // padding: year 2019, month index 2 and day 15 give "2019-3-15".
                if(date_from_show.equals("")){//start date empty, confirm with any date
                    date_to_show=year+"-"+month+"-"+day;
                    etCheckOut.setText(date_to_show);
                    end_date_dialog.dismiss();
                }else{//date from not empty, need to compare with the start date, confirm if valid

                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    Date firstDate = null;

                    Date secondDate = null;

                    try {
                        // The stored start and the freshly picked date both parse under
                        // yyyy-MM-dd, whether or not their month and day are padded.
                        firstDate = format.parse(date_from_show);

                        secondDate = format.parse(date_selected);

                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(firstDate);

                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(secondDate);

                        long firstT = cal1.getTimeInMillis();
                        long secondT = cal2.getTimeInMillis();

                        // The same whole-day count as in the start dialog; a gap of 0 (same day)
                        // is allowed.
                        long daysBetween = (secondT - firstT) / (24 * 60 * 60 * 1000);

                        if((int)daysBetween>=0){
                            if(month<10){
                                date_to_show=year+"-"+"0"+month+"-"+day;
                            }
                            else{
                                date_to_show=year+"-"+month+"-"+day;
                            }
                            etCheckOut.setText(date_to_show);
                            end_date_dialog.dismiss();
                        }else{
                            // On a negative gap nothing is stored and the dialog stays open.
                            Toast.makeText(getApplicationContext(), " Invalid date ", Toast.LENGTH_LONG).show();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        txtClearDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_from_show="";
                date_to_show="";

                etCheckIn.setText("Start Date");
                etCheckOut.setText("End Date");
                end_date_dialog.dismiss();
                new getHistory().execute();
            }
        });
    }

    /**
     * Shows the dialog first, then swaps its content for the progressdialog layout over a
     * transparent window, so only that layout is visible. A BadTokenException from show(), thrown
     * when the context's window cannot host a dialog, is swallowed, and the dialog is still set up
     * and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try { dialog.show(); } catch (WindowManager.BadTokenException e) {  }
        // Not cancelable, so Back cannot dismiss it; onPostExecute dismisses it after every fetch.
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * Only menuRight is handled here. It toggles the drawer attached to the right edge and
     * consumes the event; all other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT))
                drawer.closeDrawer(Gravity.RIGHT);
            else
                drawer.openDrawer(Gravity.RIGHT);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        // Re-reads the stored language each time the screen comes back, so resources_language
        // follows a language change made on another screen.
        super.onResume();
        SharedPreferences sharedPreferences_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language=sharedPreferences_language.getString("language", "en");
        if(!LocaleHelper.getLanguage(Pay_With_Rewards_History.this).equalsIgnoreCase(language)){
            context_language = LocaleHelper.setLocale(Pay_With_Rewards_History.this, language);
            resources_language = context_language.getResources();

        }
        else{
            context_language = LocaleHelper.setLocale(Pay_With_Rewards_History.this, language);
            resources_language = context_language.getResources();
        }

        // Polling starts only for status "1", and onPause stops it under the same check.
        if(status.equals("1")){
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt on every resume by passing both RecyclerViews, the status
        // and the drawer to DrawerItem.
        DrawerItem drawerItem=new DrawerItem();
        drawerItem.DrawerItem(Pay_With_Rewards_History.this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with onResume: only status "1" creates handlerCheckAgent, and the same check
        // guards this call.
        if(status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Re-reads status into a local that shadows the field. When it is "1", a runnable is scheduled
     * that checks the stored agent id after 5000 ms and calls AgentCheckingClass if the id is
     * neither empty nor the text "null".
     */
    private void checkingAgentStatus(){

            String status= new Login_Page_Activity_Travel().getPreferences(Pay_With_Rewards_History.this,"status");
            Log.d("status",status);

            if(status.equals("1")){
                handlerCheckAgent = new Handler();
                handlerCheckAgent.postDelayed(new Runnable() {
                    public void run() {

                    String agent_chatID=getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("agent","");
                    if(status.equals("1")){
                        if(!agent_chatID.equals("") && !agent_chatID.equals("null")){
                            AgentCheckingClass agentCheckingClass =new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Pay_With_Rewards_History.this);
                        }
                    }
                    // Reposting from inside run() keeps the check repeating every 5000 ms until
                    // the handler's queue is cleared.
                    handlerCheckAgent.postDelayed(this, 5000);
                    }
                }, 5000);
            }
    }

    /**
     * Fetches the history list on a background thread. Each run fills its own fetched_payments, so
     * history_payments is replaced only in onPostExecute on the UI thread, and only when neither
     * the request nor the JSON failed. A failed run leaves the previous pages on screen.
     */
    public class getHistory extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Both flags are set in doInBackground and read in onPostExecute; AsyncTask runs those two
         * steps in that order, so the flags are seen on the UI thread.
         */
        boolean no_connection=false;
        String merchantID;
        String merchant_name;
        String merchant_address;
        /**
         * Local to this task, so overlapping runs started by the spinner, buttons or clear links
         * never write into the same list.
         */
        ArrayList<History_Payment> fetched_payments = new ArrayList<>();
        boolean parse_error=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog has already shown the dialog; this second show() leaves it
            // showing.
            pd = createProgressDialog(Pay_With_Rewards_History.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... param) {

            // The query always carries user_type customer, action list and the stored access key
            // ("null" as text if none is stored). With filter "approve" and a range set, it also
            // gets &start=...&end=...&status=approve.
            String url ="https://rewards-api.example/ios/epayment.php?" +
                    "user_type="+"customer"+"&action="+"list"+
                    "&access_key="+
                    getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("aKey","null")
                    ;

            // Both ends are appended whenever a start is set; btnCheck makes sure the end is set
            // too before a manual fetch.
            if(!date_from_show.equals("")){
                url=url+"&start="+date_from_show+"&end="+ date_to_show;
            }

            if(!filter.equals("")){
                url=url+"&status="+ filter;
            }
            BufferedReader in = null;
            HttpURLConnection con = null;
            try {
                URL urlconn = new URL(url);
                con = (HttpURLConnection) urlconn.openConnection();
                con.setRequestMethod("GET");
                // getResponseCode sends the request. For HTTP error codes getInputStream throws
                // IOException, so those responses land in the no_connection branch as well.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request for payment history");
                System.out.println("Response Code : " + responseCode);
                in = new BufferedReader( new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder sb = new StringBuilder();
                // readLine strips line breaks, so the body is joined without separators, which
                // JSON parsing does not need.
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine); }
                in.close();

                System.out.println("Result " + sb.toString());

                try {
                    JSONObject obj = new JSONObject(sb.toString());
                    // Expects a top-level object with a "list" array. A missing key, a body that
                    // is not an object, or any row lacking one of its twelve fields throws
                    // JSONException and sets parse_error.
                    JSONArray rows = obj.getJSONArray("list");

                    fetched_payments.clear();

                    for (int r = 0; r < rows.length(); ++r) {

                        JSONObject row = rows.getJSONObject(r);

                        String  epay_trans_id=row.getString("epay_trans_id"),
                                outlet_name=row.getString("outlet_name"),
                                outlet_address=row.getString("outlet_address"),
                                outlet_state=row.getString("outlet_state"),
                                outlet_city=row.getString("outlet_city"),
                                bill_no=row.getString("bill_no"),
                                status_payment=row.getString("status"),
                                date_payment=row.getString("date");

                        // getDouble accepts JSON numbers and numeric strings; any other value
                        // throws and ends the loop through the catch below.
                        double total_paid=row.getDouble("total_paid"),
                                token=row.getDouble("token"),
                                online_payment=row.getDouble("online_payment"),
                                cash=row.getDouble("cash");


                        History_Payment history_payment=new History_Payment();
                        history_payment.setEpay_trans_id(epay_trans_id);
                        history_payment.setOutlet_name(outlet_name);
                        history_payment.setOutlet_address(outlet_address);
                        history_payment.setOutlet_state(outlet_state);
                        history_payment.setOutlet_city(outlet_city);
                        history_payment.setBill_no(bill_no);
                        history_payment.setStatus_payment(status_payment);
                        history_payment.setDate_payment(date_payment);
                        history_payment.setTotal_paid(total_paid);
                        history_payment.setToken(token);
                        history_payment.setOnline_payment(online_payment);
                        history_payment.setCash(cash);

                        fetched_payments.add(history_payment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    parse_error=true;
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection=true;

            } finally {
                // The reader may already be closed from the try block; closing it again does
                // nothing, and errors here are ignored.
                if (in != null) {
                    try { in.close(); } catch (IOException ignored) { }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            // The return value is not used; the two flags and fetched_payments carry the outcome
            // to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // A connection failure is reported before a parse error, and neither touches the
            // current list or pages.
            if(no_connection){
                connection_alert();
            }
            else if(parse_error){
                Toast.makeText(getApplicationContext(), " Unable to load history ", Toast.LENGTH_LONG).show();
            }
            else{
                history_payments.clear();
                history_payments.addAll(fetched_payments);
                // An empty result shows no_item_layout and skips setPages, since viewpager_setup
                // needs at least one page.
                if(history_payments.size()==0){
                    no_item_layout.setVisibility(View.VISIBLE);
                    view_pager_layout.setVisibility(View.GONE);
                }
                else{
                    no_item_layout.setVisibility(View.GONE);
                    view_pager_layout.setVisibility(View.VISIBLE);
                    setPages();
                }

            }
            // Dismissed in every branch, so the non-cancelable dialog never stays up after a run.
            pd.dismiss();

        }
    }

    /**
     * Plain alert with a single OK button that cancels it; the screen stays as it was.
     */
    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Pay_With_Rewards_History.this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Installs a fresh Pages_Adapter and a row of page dots. It needs at least one page, because
     * dots[0] is made active unconditionally.
     */
    public void viewpager_setup(final ViewPager pager, final LinearLayout sliderDotspanel, ArrayList<Model_Page> model_pages, final Context context){

        // Clears the dots from the previous setup so the count matches the new pages.
        sliderDotspanel.removeAllViews();
        Pages_Adapter viewpager_adapter = new Pages_Adapter(context,model_pages);
        pager.setAdapter(viewpager_adapter);

        viewpager_adapter.notifyDataSetChanged();

        pager.setFocusable(false);


        // One dot per page; the count is captured as a final for the page listener below.
        final int dotscount = viewpager_adapter.getCount();
        float px=getResources().getDisplayMetrics().density;

        final ImageView[] dots = new ImageView[dotscount];

        final GradientDrawable shape_active = new GradientDrawable();
        shape_active.setShape(GradientDrawable.OVAL);
        shape_active.setSize(20,20);
        // Putting two hex digits after "#" turns a six-digit "#RRGGBB" into an eight-digit
        // "#AARRGGBB", adding an alpha byte so the active dot is a translucent primary_color.
        shape_active.setColor(Color.parseColor(primary_color.replace("#","#90")));

        final GradientDrawable shape_not_active = new GradientDrawable();
        shape_not_active.setShape(GradientDrawable.OVAL);
        shape_not_active.setSize(20,20);
        shape_not_active.setColor(getResources().getColor(R.color.lightgray));

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(shape_not_active);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in raw pixels, 8 on each side, with none above or below.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

        }

        dots[0].setImageDrawable(shape_active);

        // Drops listeners from earlier setups, whose captured dots arrays belong to views that
        // were just removed.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override

            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // With one page there is nothing to switch. Otherwise every dot is reset and the
                // selected page's dot is made active, so selecting index 2 of three pages lights
                // dots[2].
                if(dotscount!=1){
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(shape_not_active);
                    }
                    dots[arg0].setImageDrawable(shape_active);
                }


            }

        });


    }
}
