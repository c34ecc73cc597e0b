/*
 * Runs a travel-package booking screen in which the user picks a date, then an outlet, then
 * quantities of package options, and finally adds them to a cart. The product id and the outlet
 * list arrive as intent extras, and the outlet JSON is parsed locally. Option lists and the cart
 * request go over HTTPS in AsyncTask subclasses, whose results reach the UI thread in
 * onPostExecute. The panels appear in order by toggling visibility, and going back to an earlier
 * step hides every later panel. The steps share state through fields: date_picked and
 * merchant_picked name the current choice, and package_main_category_models holds the loaded
 * options, whose chosen quantities the adapters write and the total and booking code read.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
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
 * Activity that owns all booking state; the nested adapters and AsyncTasks are inner classes, so
 * they read and write its fields directly instead of passing results back.
 */
public class Product_Travel_Booking extends AppCompatActivity {
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity_Travel login_page_activity_travel;
    String status;
    MaterialCalendarView calendarView;
    RecyclerView rv_outlet_list, rv_main_cat;
    TextView txtDate, txtDay, txtMonth, txtName_outlet_chosen, txtTotalPrice;
    ImageView btnEdit_outlet, imgChangeDate;
    Button btnBook;
    LinearLayout calendar_layout, date_chosen_layout, outlet_selected_layout, outlet_layout, category_layout, book_layout;
    String outlet_id = "";
    /**
     * Outlets parsed from outlet_json whose quantity is nonzero. Its size decides in setDatechosen
     * whether the outlet list is shown or the single outlet is used at once.
     */
    ArrayList<Outlet_Model> outlet_models = new ArrayList<>();
    String agent;
    /**
     * chosendate starts as today and is replaced on each calendar pick. fromDate is the picked day
     * normalized to midnight. todayDate keeps the moment the screen opened and is also the
     * calendar's minimum date.
     */
    Date chosendate = null, fromDate, todayDate;
    /**
     * Produces text such as day "05", month "Mar" and a four-digit year. Locale.US keeps the month
     * names English, which the calendar listener needs because the tokens it feeds in come from
     * Date.toString, and that method always uses English abbreviations.
     */
    DateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    String language;
    Context context_language;
    Resources resources_language;
    /**
     * Option categories for the current outlet and date. Travel_Package_Options rebuilds it, the
     * list adapter writes each item's quantity_chosen, and getTotalCount and the book button read
     * those counts back.
     */
    ArrayList<Package_Main_Category_Model> package_main_category_models = new ArrayList<>();
    /**
     * Created only by checkingAgentStatus, which runs only when status is "1"; onPause relies on
     * that same condition before touching it.
     */
    Handler handlerCheckAgent;
    /**
     * date_picked holds the picked day as yyyy-MM-dd. merchant_picked is set only once an outlet's
     * options have loaded. addToCart sends both, so a booking always refers to the last outlet and
     * date whose options were fetched.
     */
    String merchant_picked, date_picked;
    /**
     * Both come from the launching intent and default to empty strings when the extra is absent.
     */
    String id_product, outlet_json;
    /**
     * Theme colour strings from the AppColorTheme preferences, each "null" when unset. Only
     * nav_top_color is applied on this screen.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;
    /**
     * Parts of the picked date, set together by setDatechosen and joined into date_picked.
     */
    String datefrom, yearfrom, monthfrom, monthnofrom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with ID_PRODUCT or OUTLETJSON supplied.
        Bundle bundle = getIntent().getExtras();
        id_product = bundle.getString("ID_PRODUCT","");
        outlet_json = bundle.getString("OUTLETJSON","");

        /*Color preferences*/
        SharedPreferences preferences = this.getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = preferences.getString("primary", "null");
        secondary_color = preferences.getString("secondary", "null");
        tertiary_color = preferences.getString("tertiary", "null");
        button_color = preferences.getString("button", "null");
        title_color = preferences.getString("title", "null");
        dashboard_color = preferences.getString("dashboard", "null");
        nav_top_color = preferences.getString("nav_top", "null");
        logo_color = preferences.getString("logo", "null");
        icon_color = preferences.getString("icon", "null");
        toolbar_color = preferences.getString("toolbar", "null");
        transparent_color = preferences.getInt("transparent", 0);
        /*End of Color preferences*/

        SharedPreferences languagePreference = this.getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Missing language choice falls back to English.
        language = languagePreference.getString("language", "en");

        // Whichever branch runs, the stored language is applied through LocaleHelper and its
        // Resources are kept in resources_language.
        String lang = LocaleHelper.getLanguage(Product_Travel_Booking.this);
        //Check app change State or Not
        if (!lang.equalsIgnoreCase(language)) {
            context_language = LocaleHelper.setLocale(Product_Travel_Booking.this, language);
            resources_language = context_language.getResources();
        } else { // If app doesn't change
            context_language = LocaleHelper.setLocale(Product_Travel_Booking.this, language);
            resources_language = context_language.getResources();
        }

        SharedPreferences loginPreference = this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        // "null" here is the literal default string, not a Java null, and is passed as is to
        // GetAKey when no agent is stored.
        agent = loginPreference.getString("agent", "null");

        String key = getSharedPreferences("LoginItemUser", MODE_PRIVATE).getString("access_key", "null");
        // An access key that was never stored reads back as the string "null", which starts a
        // background fetch of a new key.
        if (key.equals("null")) {
            new GetAKey(agent).execute();
        }

        setContentView(R.layout.product_travel_booking);

        /* Toolbar declaration */
        Toolbar toolbar = findViewById(R.id.toolbar);
        // parseColor needs a colour string such as "#rrggbb"; the value comes straight from the
        // theme preferences.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // With the indicator turned off, the toolbar shows no drawer icon, and the right-hand
        // drawer is opened only through the menu item handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        //for lollipop+ color the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Only an exact lowercase "#ffffff" is swapped for black on the status bar; any other
            // top colour, in any letter case, is parsed and used unchanged.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        /* Recycler View declarartion */
        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);

        /* Shared Preference Declaration */
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Login status string read through Login_Page_Activity_Travel. onResume and onPause
        // compare it with "1" to decide whether the periodic agent check runs.
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        calendarView = findViewById(R.id.calendarView);
        rv_outlet_list = findViewById(R.id.rv_outlet_list);
        rv_main_cat = findViewById(R.id.rv_main_cat);
        txtDate = findViewById(R.id.txtDate);
        txtDay = findViewById(R.id.txtDay);
        txtMonth = findViewById(R.id.txtMonth);
        txtName_outlet_chosen = findViewById(R.id.txtName_outlet_chosen);
        btnEdit_outlet = findViewById(R.id.btnEdit_outlet);
        btnBook = findViewById(R.id.btnBook);
        txtTotalPrice = findViewById(R.id.txtTotalPrice);
        calendar_layout = findViewById(R.id.calendar_layout);
        date_chosen_layout = findViewById(R.id.date_chosen_layout);
        outlet_selected_layout = findViewById(R.id.outlet_selected_layout);
        outlet_layout = findViewById(R.id.outlet_layout);
        category_layout = findViewById(R.id.category_layout);
        book_layout = findViewById(R.id.book_layout);

        imgChangeDate = findViewById(R.id.imgChangeDate);

        // Only the calendar is visible at first. Later panels open step by step: picking a date,
        // then an outlet, then loading its options.
        date_chosen_layout.setVisibility(View.GONE);
        outlet_layout.setVisibility(View.GONE);
        category_layout.setVisibility(View.GONE);
        outlet_selected_layout.setVisibility(View.GONE);
        book_layout.setVisibility(View.GONE);

        // Carries the current time of day as well as the date. As the calendar minimum it still
        // allows picking today.
        todayDate = Calendar.getInstance().getTime();
        chosendate = todayDate;

        calendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();

        // Parsed before any date is picked so that setDatechosen can already tell how many outlets
        // there are.
        getOutlet();

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Date.toString yields six space-separated tokens: weekday, month, day, time,
                // zone, year. Indexes 1, 2 and 5 are rebuilt into the "dd MMM yyyy" form that df
                // reads, for example month token "Mar" and day token "05" become "05 Mar" followed
                // by the year.
                String str_arr[] = date.getDate().toString().split(" ");
                String month = str_arr[1];
                String date_chosen = str_arr[2]+" "+month+" "+str_arr[5];

                Calendar calendar = Calendar.getInstance();

                try {
                    // Parsing through df drops the time of day, so chosendate always lands on
                    // midnight of the picked day.
                    calendar.setTime(df.parse(date_chosen));
                    String date1 = df.format(calendar.getTime());
                    chosendate = df.parse(date1);
                    // Normalizes the date again, fills the date summary and moves the flow to
                    // outlet choice.
                    setDatechosen(chosendate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping the date summary reopens the calendar and hides every later step, since the
        // loaded options depend on the date.
        date_chosen_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar_layout.setVisibility(View.VISIBLE);
                date_chosen_layout.setVisibility(View.GONE);
                outlet_layout.setVisibility(View.GONE);
                category_layout.setVisibility(View.GONE);
                outlet_selected_layout.setVisibility(View.GONE);
                book_layout.setVisibility(View.GONE);
            }
        });

        btnEdit_outlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load outlet
                getOutlet();
                outlet_layout.setVisibility(View.VISIBLE);
                outlet_selected_layout.setVisibility(View.GONE);
                category_layout.setVisibility(View.GONE);
                book_layout.setVisibility(View.GONE);
            }
        });

        // Collects every option with a positive chosen count from all categories into query
        // parameters for addToCart.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paramsPackage;
                int quantity_chosen;
                String option_ids="", option_quantities="";
                int chosen = 0;
                String product_id;

                // Ids and quantities are gathered in two separate strings and appended ids first.
                // The server can only pair them by order: options "A1" ×2 and "B2" ×1 give
                // "&opt_id[]=A1&opt_id[]=B2&opt_qty[]=2&opt_qty[]=1".
                for (int i = 0; i < package_main_category_models.size(); i++) {
                    Package_Main_Category_Model package_main_category_model = package_main_category_models.get(i);

                    for (int j = 0; j < package_main_category_model.getPackage_main_category_lists().size(); j++) {
                        Package_Main_Category_List package_main_category_list = package_main_category_model.getPackage_main_category_lists().get(j);
                        product_id = package_main_category_list.getProduct_id();
                        quantity_chosen = package_main_category_list.getQuantity_chosen();

                        if(quantity_chosen>0){
                            option_ids += "&opt_id[]="+product_id;
                            option_quantities += "&opt_qty[]="+quantity_chosen;
                            chosen++;
                        }
                    }
                }

                // chosen counts the options with a positive count; with none, no request is made
                // and the user is asked to pick something.
                if(chosen>0){
                    System.out.println(" zzzzzzzzzzzzzzzzzz "+option_ids+" ---------- "+option_quantities);
                    paramsPackage = option_ids+option_quantities;
                    new addToCart(paramsPackage).execute();
                }
                else{
                    Toast.makeText(Product_Travel_Booking.this, "Please choose at least 1 item", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads outlet_json, shaped as {"outlet":[{merchant_ID, name, address, state, city, quantity},
     * ...]}, into outlet_models and binds a new adapter to the outlet list.
     */
    public void getOutlet(){
        try {
            JSONObject obj = new JSONObject(outlet_json);
            JSONArray jsonArray = obj.getJSONArray("outlet");
            // The list is cleared only after the "outlet" array is found. Malformed JSON without
            // that key leaves the previous outlets in place, and an error partway through keeps
            // the outlets parsed so far.
            outlet_models.clear();
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject merchant = jsonArray.getJSONObject(i);
                String mid = merchant.getString("merchant_ID");
                String merchant_name = merchant.getString("name");
                String merchant_address = merchant.getString("address");
                String merchant_state = merchant.getString("state");
                String merchant_city = merchant.getString("city");
                int quantity = merchant.getInt("quantity");

                Outlet_Model outlet_model = new Outlet_Model();
                outlet_model.setMerchant_ID(mid);
                outlet_model.setName_merchant(merchant_name);
                outlet_model.setAddress_merchant(merchant_address);
                outlet_model.setState_merchant(merchant_state);
                outlet_model.setCity_merchant(merchant_city);
                outlet_model.setQuantity(quantity);

                System.out.println(" kfksgfskj "+quantity);
                // Outlets with quantity 0 are dropped. Any other value, negative ones included, is
                // kept.
                if(quantity!=0){
                    outlet_models.add(outlet_model);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is attached on every call, so the list always shows the current
        // outlet_models.
        rv_outlet_list.setAdapter(new Outlet_Adapter(this, outlet_models));
        rv_outlet_list.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Sums quantity_chosen × final price over every option of every category and shows the result.
     * Example: 2 × 120.50 plus 1 × 30.00 shows "271.00 MYR".
     */
    public void getTotalCount(){
        int quantity;
        double final_price, total_price = 0, double_quantity;
        for (int i = 0; i < package_main_category_models.size(); i++) {
            Package_Main_Category_Model package_main_category_model = package_main_category_models.get(i);

            for (int j = 0; j < package_main_category_model.getPackage_main_category_lists().size(); j++) {
                Package_Main_Category_List package_main_category_list = package_main_category_model.getPackage_main_category_lists().get(j);
                quantity = package_main_category_list.getQuantity_chosen();

                if(quantity>0){
                    double_quantity = (double)quantity;
                    final_price = package_main_category_list.getFinal_price();
                    total_price+= double_quantity*final_price;
                }
            }
        }
        // "%,.2f" uses the device's default locale, so separators follow it; 1234.5 shows as
        // "1,234.50" under an English locale.
        txtTotalPrice.setText(String.format("%,.2f",total_price)+" MYR");
    }

    /**
     * Fills the date summary from the given date, stores date_picked, hides the calendar and then
     * either loads options for the only outlet or shows the outlet list.
     */
    public void setDatechosen(Date date_need_convert){
        int daysdifference = 0;
        // Reset first so that, if parsing fails, the options request is sent with an empty date
        // rather than an older one.
        date_picked = "";

        Calendar c = Calendar.getInstance();
        Calendar d = Calendar.getInstance();
        String date1 = df.format(date_need_convert);
        try {
            c.setTime(df.parse(date1));
            // daysdifference is 0, so fromDate is the picked day itself, passed through df to drop
            // the time.
            c.add(Calendar.DAY_OF_MONTH, daysdifference);
            String output = df.format(c.getTime());
            fromDate = df.parse(output);

            d.setTime(df.parse(date1));
            d.add(Calendar.DAY_OF_MONTH, 1);

            String dayfrom = new SimpleDateFormat("EEE", Locale.US).format(fromDate);
            datefrom = new SimpleDateFormat("dd", Locale.US).format(fromDate);
            yearfrom = new SimpleDateFormat("yyyy", Locale.US).format(fromDate);
            monthfrom = new SimpleDateFormat("MMM", Locale.US).format(fromDate);
            monthnofrom = new SimpleDateFormat("MM", Locale.US).format(fromDate);

            txtDate.setText(datefrom);
            txtMonth.setText(monthfrom+" "+yearfrom);
            txtDay.setText(dayfrom);

            // Built from the zero-padded parts, for example year, "03" and "05" give "yyyy-03-05",
            // the form sent as date_check_in.
            date_picked = yearfrom+"-"+monthnofrom+"-"+datefrom;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar_layout.setVisibility(View.GONE);
        date_chosen_layout.setVisibility(View.VISIBLE);

        // With exactly one outlet there is nothing to choose, so its options load at once and the
        // edit button is hidden. With zero or several outlets the list is shown instead, and with
        // zero it stays empty.
        if(outlet_models.size()==1){
            new Travel_Package_Options(outlet_models.get(0).getMerchant_ID(), date_picked).execute();

            outlet_selected_layout.setVisibility(View.VISIBLE);
            btnEdit_outlet.setVisibility(View.GONE);
            txtName_outlet_chosen.setText(outlet_models.get(0).getName_merchant()+"\n"+outlet_models.get(0).getAddress_merchant()+"\n"+outlet_models.get(0).getCity_merchant()+", "+outlet_models.get(0).getState_merchant());
        }
        else{
            outlet_layout.setVisibility(View.VISIBLE);
            btnEdit_outlet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One outlet from outlet_json. quantity is the value getOutlet checks against zero; the other
     * fields are shown as the outlet's name and address lines.
     */
    public class Outlet_Model {
        String merchant_ID, name_merchant, address_merchant, city_merchant, state_merchant;
        int quantity;

        public String getMerchant_ID() {
            return merchant_ID;
        }

        public void setMerchant_ID(String merchant_ID) {
            this.merchant_ID = merchant_ID;
        }

        public String getName_merchant() {
            return name_merchant;
        }

        public void setName_merchant(String name_merchant) {
            this.name_merchant = name_merchant;
        }

        public String getAddress_merchant() {
            return address_merchant;
        }

        public void setAddress_merchant(String address_merchant) {
            this.address_merchant = address_merchant;
        }

        public String getState_merchant() {
            return state_merchant;
        }

        public void setState_merchant(String state_merchant) {
            this.state_merchant = state_merchant;
        }

        public String getCity_merchant() {
            return city_merchant;
        }

        public void setCity_merchant(String city_merchant) {
            this.city_merchant = city_merchant;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Lists the outlets. Tapping one shows it as the chosen outlet and loads its options for the
     * date already picked.
     */
    public class Outlet_Adapter extends RecyclerView.Adapter<Outlet_Adapter.Outlet_ViewHolder> {
        Context context;
        ArrayList<Outlet_Model> outlet_models;

        public Outlet_Adapter(Context context, ArrayList<Outlet_Model> outlet_model) {
            this.context = context;
            this.outlet_models = outlet_model;
        }

        @Override
        public Outlet_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_package_outlet_list, parent, false);
            return new Outlet_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final Outlet_ViewHolder holder, final int position) {
            final Outlet_Model outlet_model = outlet_models.get(position);

            // Name, address, then "city, state" on three lines; the same text is reused for the
            // chosen-outlet panel.
            holder.txtName.setText(outlet_model.getName_merchant()+"\n"+outlet_model.getAddress_merchant()+"\n"+outlet_model.getCity_merchant()+", "+outlet_model.getState_merchant());

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {

                    outlet_selected_layout.setVisibility(View.VISIBLE);
                    txtName_outlet_chosen.setText(outlet_model.getName_merchant()+"\n"+outlet_model.getAddress_merchant()+"\n"+outlet_model.getCity_merchant()+", "+outlet_model.getState_merchant());

                    // Uses the date_picked that setDatechosen stored; merchant_picked changes only
                    // when this request finishes.
                    new Travel_Package_Options(outlet_model.getMerchant_ID(), date_picked).execute();

                    outlet_layout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return outlet_models.size();
        }

        /**
         * The row view forwards its clicks through the listener attached in onBindViewHolder. A
         * listener must be set before the row can be tapped, or onClick would call through null.
         */
        class Outlet_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            private ItemClickListener itemClickListener;

            public Outlet_ViewHolder(View itemview) {
                super(itemview);
                txtName = itemview.findViewById(R.id.txtName);

                itemview.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition is passed along, but the listeners here use the outlet
                // captured at bind time instead.
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }

        private void openDetailActivity() {
        }

    }

    /**
     * One option category: a heading name and the options listed under it.
     */
    public class Package_Main_Category_Model {
        String name;
        ArrayList<Package_Main_Category_List> package_main_category_lists;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Package_Main_Category_List> getPackage_main_category_lists() {
            return package_main_category_lists;
        }

        public void setPackage_main_category_lists(ArrayList<Package_Main_Category_List> package_main_category_lists) {
            this.package_main_category_lists = package_main_category_lists;
        }
    }

    /**
     * Shows each category as a heading that expands or collapses its own nested list of options
     * when tapped.
     */
    public class Package_Main_Category_Adapter extends RecyclerView.Adapter<Package_Main_Category_Adapter.Package_Main_CategoryViewHolder> {
        Context context;
        ArrayList<Package_Main_Category_Model> package_main_category_models;

        public Package_Main_Category_Adapter(Context context, ArrayList<Package_Main_Category_Model> package_main_category_models) {
            this.context = context;
            this.package_main_category_models = package_main_category_models;
        }

        @Override
        public Package_Main_CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_main_category, parent, false);
            return new Package_Main_CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final Package_Main_CategoryViewHolder holder, final int position) {
            final Package_Main_Category_Model package_main_category_model = package_main_category_models.get(position);

            holder.txtName.setText(package_main_category_model.getName());

            // Each category gets its own nested list adapter over the same option objects held in
            // package_main_category_models, so counts changed there are the ones the total and
            // booking read.
            holder.rv_list.setAdapter(new Package_Main_Category_List_Adapter(context, package_main_category_model.getPackage_main_category_lists()));
            holder.rv_list.setLayoutManager(new LinearLayoutManager(context));
            // Categories start collapsed, and hide is set to match, also for a reused holder.
            holder.rv_list.setVisibility(View.GONE);
            holder.hide = true;

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // hide records whether the nested list is hidden, and each tap flips both the
                    // flag and the visibility.
                    if (holder.hide == true) {
                        holder.rv_list.setVisibility(View.VISIBLE);
                        holder.hide = false;
                    } else {
                        holder.rv_list.setVisibility(View.GONE);
                        holder.hide = true;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return package_main_category_models.size();
        }

        class Package_Main_CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            RecyclerView rv_list;
            ItemClickListener itemClickListener;
            boolean hide = true;

            public Package_Main_CategoryViewHolder(View itemview) {
                super(itemview);
                txtName = itemview.findViewById(R.id.txtName);
                rv_list = itemview.findViewById(R.id.rv_list);
                hide = true;

                itemview.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }

        private void openDetailActivity() {
        }
    }

    /**
     * One bookable option. quantity is the stock available and caps the chosen count;
     * quantity_chosen is the user's count, reset to 0 on every load and updated by the plus and
     * minus buttons.
     */
    public class Package_Main_Category_List {
        String name;
        String product_id;
        int quantity;
        double original_price;
        double discount_price;
        double final_price;
        int quantity_chosen;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public double getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(double original_price) {
            this.original_price = original_price;
        }

        public double getDiscount_price() {
            return discount_price;
        }

        public void setDiscount_price(double discount_price) {
            this.discount_price = discount_price;
        }

        public double getFinal_price() {
            return final_price;
        }

        public void setFinal_price(double final_price) {
            this.final_price = final_price;
        }

        public int getQuantity_chosen() {
            return quantity_chosen;
        }

        public void setQuantity_chosen(int quantity_chosen) {
            this.quantity_chosen = quantity_chosen;
        }
    }

    /**
     * Shows each option with its prices and a counter. Plus and minus change the count within the
     * stock limit, write it into the option and refresh the total.
     */
    public class Package_Main_Category_List_Adapter extends RecyclerView.Adapter<Package_Main_Category_List_Adapter.Package_Main_Category_ListViewHolder> {
        Context context;
        ArrayList<Package_Main_Category_List> package_main_category_lists;

        public Package_Main_Category_List_Adapter(Context context, ArrayList<Package_Main_Category_List> package_main_category_lists) {
            this.context = context;
            this.package_main_category_lists = package_main_category_lists;
        }

        @Override
        public Package_Main_Category_ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_main_category_list, parent, false);
            return new Package_Main_Category_ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final Package_Main_Category_ListViewHolder holder, final int position) {
            final Package_Main_Category_List package_main_category_list = package_main_category_lists.get(position);

            holder.txtName.setText(package_main_category_list.getName());
            // The final price is the one charged and summed in getTotalCount; the original and
            // discount values are only shown.
            holder.txtPrice.setText(String.format("%,.2f",package_main_category_list.getFinal_price())+" MYR");

            holder.txtOriPrice.setText(String.format("%,.2f",package_main_category_list.getOriginal_price()));
            holder.txtOriPrice.setPaintFlags(holder.txtOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtSave.setText(String.format("%,.2f",package_main_category_list.getDiscount_price()));

            // With a discount of exactly 0, both the saving and the struck-through original price
            // are hidden, leaving only the final price.
            if(package_main_category_list.getDiscount_price() == 0){
                holder.txtSave.setVisibility(View.GONE);
                holder.txtOriPrice.setVisibility(View.GONE);
            }
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    openDetailActivity();
                }
            });
            // The counter shows the count already stored in the option on bind.
            holder.quantity_selected = package_main_category_list.getQuantity_chosen();
            holder.txtQuantity.setText(""+holder.quantity_selected);
            // Greys both buttons when the option has no stock. Otherwise plus is blue, and minus
            // is grey while nothing is chosen yet.
            if (package_main_category_list.getQuantity() <= 0) {
                holder.icon_add.setImageResource(R.drawable.ic_plus_round_grey);
                holder.icon_remove.setImageResource(R.drawable.ic_minus_round_grey);
            } else if (package_main_category_list.getQuantity() > 0) {
                holder.icon_add.setImageResource(R.drawable.ic_plus_round_blue);
                holder.icon_remove.setImageResource(R.drawable.ic_minus_round_blue);
                if(holder.quantity_selected==0){
                    holder.icon_remove.setImageResource(R.drawable.ic_minus_round_grey);
                }
            }

            // Stock limit for this option, captured once at bind time for both click handlers.
            final int maximum = package_main_category_list.getQuantity();
            holder.icon_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count rises only while it is below the stock. Example: with a stock of
                    // 2, two taps reach 2 and grey the plus icon, and a third tap only shows "Sold
                    // Out".
                    if (holder.quantity_selected < maximum) {
                        holder.quantity_selected++;
                        holder.txtQuantity.setText(""+holder.quantity_selected);
                        // Written back into the option object so that getTotalCount and the book
                        // button see the new count.
                        package_main_category_list.setQuantity_chosen(holder.quantity_selected);
                        holder.txtPrice.setTextColor(Color.parseColor("#64c1ff"));
                        holder.txtOriPrice.setTextColor(Color.parseColor("#64c1ff"));
                        holder.txtSave.setTextColor(Color.parseColor("#64c1ff"));
                        if(holder.quantity_selected==maximum){
                            holder.icon_add.setImageResource(R.drawable.ic_plus_round_grey);
                        }
                        if(holder.quantity_selected>0){
                            holder.icon_remove.setImageResource(R.drawable.ic_minus_round_blue);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Sold Out", Toast.LENGTH_LONG).show();
                    }
                    // Runs after every tap, including a refused one, so the total always matches
                    // the stored counts.
                    getTotalCount();
                }
            });

            holder.icon_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Never goes below zero; a tap at zero changes nothing except resetting the
                    // colours and icon below.
                    if (holder.quantity_selected != 0) {
                        holder.quantity_selected--;
                        holder.txtQuantity.setText(""+holder.quantity_selected);
                        package_main_category_list.setQuantity_chosen(holder.quantity_selected);

                        if (holder.quantity_selected == 0) {
                            holder.icon_remove.setImageResource(R.drawable.ic_minus_round_grey);
                        }
                        if (holder.quantity_selected < maximum) {
                            holder.icon_add.setImageResource(R.drawable.ic_plus_round_blue);
                        }
                    }

                    // Back at zero, the price texts return to the colours saved when the holder
                    // was created, undoing the highlight set by the plus button.
                    if(holder.quantity_selected==0){
                        holder.txtPrice.setTextColor(holder.oldColors);
                        holder.txtOriPrice.setTextColor(holder.oldColors);
                        holder.txtSave.setTextColor(holder.oldColors);
                        holder.icon_remove.setImageResource(R.drawable.ic_minus_round_grey);
                    }
                    getTotalCount();
                }
            });

        }

        @Override
        public int getItemCount() {
            return package_main_category_lists.size();
        }

        /**
         * Holds one option row and its own count. quantity_selected lives in the holder, and each
         * change is copied into the option's quantity_chosen.
         */
        class Package_Main_Category_ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName, txtQuantity, txtOriPrice, txtPrice, txtSave;
            ImageView icon_add, icon_remove;
            ItemClickListener itemClickListener;
            RecyclerView rv_list;
            /**
             * Original text colours of the price, captured before any highlight so that reaching
             * zero can restore them.
             */
            final ColorStateList oldColors;
            int quantity_selected;

            public Package_Main_Category_ListViewHolder(View itemview) {
                super(itemview);
                txtName = itemview.findViewById(R.id.txtName);
                rv_list = itemview.findViewById(R.id.rv_list);
                txtQuantity = itemview.findViewById(R.id.txtQuantity);
                icon_add = itemview.findViewById(R.id.icon_add);
                icon_remove = itemview.findViewById(R.id.icon_remove);
                txtOriPrice = itemview.findViewById(R.id.txtOriPrice);
                txtSave = itemview.findViewById(R.id.txtSave);
                txtPrice = itemview.findViewById(R.id.txtPrice);

                oldColors =  txtPrice.getTextColors();
                quantity_selected = 0;

                itemview.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }

        private void openDetailActivity() {
        }
    }

    /**
     * Shows a non-cancelable dialog with the custom progress layout and a transparent window
     * background. The caller still calls show again and must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // ProgressDialog builds its default content when first shown, so showing it before
            // setContentView lets the custom layout replace that content. A BadTokenException,
            // thrown when the activity's window is no longer valid, is ignored.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog); // custom layout here
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();

        // The menu item toggles the drawer on the right-hand side; other items go to the default
        // handling.
        if (item_id == R.id.menuRight) {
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
     * Applies the stored language again in case it changed while the screen was away, restarts the
     * agent check for users whose status is "1", and rebuilds the drawer items.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* Language preferences*/
        SharedPreferences languagePreference = this.getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languagePreference.getString("language", "en");

        String lang = LocaleHelper.getLanguage(Product_Travel_Booking.this);
        //Check app change State or Not
        if (!lang.equalsIgnoreCase(language)) {
            context_language = LocaleHelper.setLocale(Product_Travel_Booking.this, language);
            resources_language = context_language.getResources();
        } else { // If app doesn't change
            context_language = LocaleHelper.setLocale(Product_Travel_Booking.this, language);
            resources_language = context_language.getResources();
        }

        if (status.equals("1")) {
            checkingAgentStatus();
        }
        DrawerItem drawerItem = new DrawerItem();
        // Fills both drawer lists for the current login status on every resume.
        drawerItem.DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause(){
        super.onPause();
        // to make sure the periodic check (handler) will not keep running in the background
        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * For a status of "1", schedules a task that every 5 seconds hands the activity to
     * AgentCheckingClass whenever an agent is stored.
     */
    private void checkingAgentStatus() {
        // Re-read from preferences here, and this local value, not the field, is the one the
        // scheduled task checks.
        String status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status);
        if(status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable(){
                public void run(){
                    if(status.equals("1")) {
                        SharedPreferences sharedPreferences2 = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = sharedPreferences2.getString("agent", "");

                        // An empty or "null" agent skips the check for this round, but the task
                        // still schedules itself again.
                        if(agent.equals("") || agent.equals("null"))
                        {
                            //Do nothing
                        }
                        else {
                            AgentCheckingClass check = new AgentCheckingClass();
                            check.checkingAgentStatus(Product_Travel_Booking.this);
                        }
                    }
                    // Re-posting itself makes the check repeat every 5 seconds for as long as this
                    // handler keeps its queued callbacks.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shows a simple dialog with a single OK button that just closes it.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * Fetches an access key for the given agent and stores it in the LoginItemUser preferences.
     */
    public class GetAKey extends AsyncTask<String, String, String> {
        String access_key, error, agent;
        ProgressDialog pd;

        public GetAKey(String agent) {
            this.agent = agent;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            // The POST body is empty; the agent is sent only in the query string of the request
            // URL.
            String urlParameters = "";

            String urlParam = urlParameters.replace(" ", "%20");

            byte[] postData = urlParam.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            String request = "https://booking.example/hotelbookingdev/hotel/?form=hotelapps&action=custlist&agent=" + agent;

            try {
                URL url = new URL(request);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParam);
                wr.flush();
                wr.close();

                // getResponseCode sends the request and waits for the response status before the
                // body is read.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Post parameters : " + urlParam);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();

                try {
                    JSONObject jsonResult = new JSONObject(sb.toString());
                    JSONObject result = jsonResult.getJSONObject("result");

                    // Read from the "result" object of the reply. If the JSON does not match,
                    // access_key stays null, and that null is what onPostExecute stores.
                    access_key = result.getString("access_key");

                }catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            }catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
            }

            // The result is always null; the key travels to onPostExecute through the access_key
            // field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SharedPreferences sharedPreferences = getSharedPreferences("LoginItemUser", MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putString("access_key", access_key);
            prefsEditor.apply();

        }
    }

    /**
     * Loads the option categories for one outlet and date, shows a progress dialog meanwhile and
     * then opens the category and book panels.
     */
    public class Travel_Package_Options extends AsyncTask<String, String, String> {
        String merchant_id, date, response_received = "", json_product;
        ProgressDialog pd;
        boolean parsed;

        public Travel_Package_Options(String merchant_id, String date) {
            this.merchant_id = merchant_id;
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown here on the UI thread; onPostExecute always dismisses it, whether
            // or not the request succeeded.
            pd = createProgressDialog(Product_Travel_Booking.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The product id, merchant id and yyyy-MM-dd date are placed into the query string as
            // they are, without encoding.
            String url = "https://deals.example/ios/getTravelPackageOption.php?" +
                    "id_product=" + id_product + "&mid=" + merchant_id+"&date_check_in="+date;

            try {
                URL restourl = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection) restourl.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();
                // response_received stays empty when the request fails, and the parsing below is
                // then skipped, so onPostExecute empties the previous categories.
                response_received = sb.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            if(!response_received.equals("")){
                try {
                    // The reply is an array of categories, each {"name", "list":[{"name",
                    // "product_id", "quantity", "price":{"original", "discount", "final"}}]}.
                    JSONArray jsonArray = new JSONArray(response_received);

                    Package_Main_Category_Model package_main_category_model = null;
                    Package_Main_Category_List package_main_category_list = null;
                    // The shared list is emptied only once the reply parses as an array. A parsing
                    // error further on leaves only the categories completed so far.
                    package_main_category_models.clear();
                    parsed = true;

                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.getString("name");
                        JSONArray list = object.getJSONArray("list");
                        ArrayList<Package_Main_Category_List> package_main_category_lists = new ArrayList<>();
                        package_main_category_lists.clear();

                        for(int j=0; j<list.length(); j++){
                            JSONObject object2 = list.getJSONObject(j);
                            String item_name = object2.getString("name");
                            String item_code = object2.getString("product_id");
                            int quantity = object2.getInt("quantity");
                            JSONObject price = object2.getJSONObject("price");
                            double original = price.getDouble("original");
                            double discount = price.getDouble("discount");
                            double total = price.getDouble("final");

                            package_main_category_list = new Package_Main_Category_List();
                            package_main_category_list.setName(item_name);
                            package_main_category_list.setProduct_id(item_code);
                            package_main_category_list.setQuantity(quantity);
                            package_main_category_list.setOriginal_price(original);
                            package_main_category_list.setDiscount_price(discount);
                            package_main_category_list.setFinal_price(total);
                            // Every load starts all chosen counts at zero, so earlier picks never
                            // carry over to a new outlet or date.
                            package_main_category_list.setQuantity_chosen(0);
                            package_main_category_lists.add(package_main_category_list);

                        }
                        package_main_category_model = new Package_Main_Category_Model();
                        package_main_category_model.setName(name);
                        package_main_category_model.setPackage_main_category_lists(package_main_category_lists);

                        package_main_category_models.add(package_main_category_model);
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
            pd.dismiss();

            // A reply that never parsed as an array leaves no options from an earlier outlet or
            // date to book.
            if (!parsed) {
                package_main_category_models.clear();
            }

            // Recorded only after the request has finished, so addToCart always sends the outlet
            // and date whose options are shown.
            date_picked = date;
            merchant_picked = merchant_id;

            System.out.println(" fkksdfjkdfjksd "+package_main_category_models.size());
            // A fresh adapter shows the rebuilt list, with every category collapsed and every
            // counter at zero.
            rv_main_cat.setAdapter(new Package_Main_Category_Adapter(Product_Travel_Booking.this, package_main_category_models));
            rv_main_cat.setLayoutManager(new LinearLayoutManager(Product_Travel_Booking.this));

            category_layout.setVisibility(View.VISIBLE);
            book_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the chosen options to the cart endpoint. A reply of "Low Quantity" reloads the
     * outlet's options; any other JSON reply leads to the cart screen.
     */
    public class addToCart extends AsyncTask<String, String, String> {
        String error = "", response_received = "", package_item;
        int quantity;
        boolean open_cart;

        public addToCart(String package_item) {
            this.package_item = package_item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            // Preference values that are missing come back as null and are concatenated into the
            // URL as the text "null".
            String key = sharedPreferences.getString("aKey", null);
            String cartid = sharedPreferences.getString("cartid", null);

            SharedPreferences preferences = getSharedPreferences("PurchaseQuantity", MODE_PRIVATE);
            quantity = preferences.getInt("quantity", 0);

            // package_item already begins with "&", so it is joined straight after the key. The
            // outlet and date come from merchant_picked and date_picked, set by the last completed
            // options load.
            String url = "https://deals.example/ios/addtocart.php?aKey=" + key + package_item + "&cartid=" + cartid +
                    "&id_product="+id_product+"&action=add&mid="+merchant_picked+"&date_check_in="+date_picked+"&product_type=travel_package";

            try {
                URL restourl = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection) restourl.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();
                response_received = sb.toString();

                try{
                    JSONObject jsonObject = new JSONObject(response_received);
                    open_cart = true;
                    // error stays empty unless the reply is a JSON object with an "error" key.
                    if(jsonObject.has("error")){
                        error = jsonObject.getString("error");
                    }
                    System.out.println("ADD TO CART "+error);
                } catch (JSONException e) { e.printStackTrace(); }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only the exact text "Low Quantity" counts as a failure. The options are loaded
            // again, which resets every chosen count, so the user picks again against the new
            // stock.
            if(error.equals("Low Quantity")){
                Toast.makeText(getApplicationContext(), error+". We are sorry. You missed the item(s).", Toast.LENGTH_LONG).show();

                // reload the options of the outlet the booking was made for
                new Travel_Package_Options(merchant_picked, date_picked).execute();
            }
            else if(open_cart){
                // Any other value of error from a JSON reply, including the empty default, is
                // shown as a successful add.
                Toast.makeText(getApplicationContext(), "Added to cart", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Product_Travel_Booking.this, Cart_Activity.class);
                startActivity(intent);
                // The booking screen closes once the cart opens, so going back from the cart does
                // not return here.
                finish();
            }
            else{
                Toast.makeText(getApplicationContext(), "Unable to add to cart. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
