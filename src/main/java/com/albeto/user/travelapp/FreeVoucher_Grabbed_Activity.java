/*
 * Shows the vouchers the logged-in user has grabbed, on a three-tab pager styled with theme
 * colours and a language stored in SharedPreferences. onCreate styles the screen and starts
 * GrabbedVoucherJSON, which fetches the dashboard JSON on a background thread, keeps the raw text
 * in json_voucher and parses one category into model_vouchers. When the task ends on the main
 * thread, it either shows an error dialog or installs a TabPagerAdapter that hands json_voucher,
 * the tab position and the smallview flag to each fragment. The floating button flips smallview
 * and rebuilds the adapter. onResume and onPause start and stop a 5-second agent-status poll
 * whenever the stored status is "1".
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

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

/**
 * The inner adapters and the fetch task read this activity's fields directly. These are
 * resources_language, category, smallview, json_voucher and tabList, so changing one of them
 * changes what every nested class shows.
 */
public class FreeVoucher_Grabbed_Activity extends AppCompatActivity {

    /**
     * The colour strings are hex values read from the "AppColorTheme" preferences and passed to
     * Color.parseColor. json_voucher holds the whole raw server response once the fetch has parsed
     * it as JSON.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,
            logo_color,icon_color,toolbar_color,status, language , json_voucher;
    int transparent_color;
    Context context_language;
    Resources resources_language;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer, rv_additional_drawer;
    ImageView img_btnfloat;
    DrawerLayout drawer;
    RelativeLayout btnfloat ;
    Login_Page_Activity_Travel login_page_activity_travel;
    Handler handlerCheckAgent;
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();
    private TabLayout tab_layout;
    private TabPagerAdapter tabPagerAdapter;
    ArrayList<String> tabList = new ArrayList<>();
    ViewPager viewPager;
    /**
     * Chooses the layout mode passed to each fragment. The floating button flips it, and its icon
     * shows ic_list when this is false and ic_grid when it is true.
     */
    boolean smallview = true;
    /**
     * Names the key under dashboard.penv that the fetch parses into model_vouchers. The adapters'
     * detail navigation compares it against "expired".
     */
    String category = "pending";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every colour key falls back to the literal string "null" when it is missing.
        // transparent_color falls back to 0.
        SharedPreferences colors = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colors.getString("primary", "null");
        secondary_color = colors.getString("secondary", "null");
        tertiary_color = colors.getString("tertiary", "null");
        button_color = colors.getString("button", "null");
        title_color = colors.getString("title", "null");
        dashboard_color = colors.getString("dashboard", "null");
        nav_top_color = colors.getString("nav_top", "null");
        logo_color = colors.getString("logo", "null");
        icon_color = colors.getString("icon", "null");
        toolbar_color = colors.getString("toolbar", "null");
        transparent_color = colors.getInt("transparent", 0);

        // The chosen language defaults to "en". The localized Resources built from it supply the
        // tab titles and the adapter labels instead of the activity's own resources.
        SharedPreferences languages = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languages.getString("language","en");
        String getlanguage = LocaleHelper.getLanguage(this);
        if(getlanguage.equalsIgnoreCase(language)){
        }
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.voucher_grabbed_update);
        //---------------------Update UI -----------------------------
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar title is cleared, and the drawer toggle below has its indicator turned off.
        // The drawer is opened from the right-hand menu item in onOptionsItemSelected instead.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        //-----Update the statusbar color
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            Window window;
            window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top-bar colour gives a black status bar. Any other value is used as the
            // status bar colour directly.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        //-----Update the statusbar color
        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The stored "status" value is kept in a field because onResume and onPause compare it
        // with "1" to start or stop the agent poll.
        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status",status);
        img_btnfloat = findViewById(R.id.img_btnfloat);
        btnfloat = findViewById(R.id.btnfloat);


        viewPager = findViewById(R.id.viewPager);
        tab_layout = findViewById(R.id.tab_layout);

        RelativeLayout separator = findViewById(R.id.separator);
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(tabPagerAdapter);
        }

        // The task is started before tabList is filled, but this is safe. onPostExecute runs on
        // the main thread only after onCreate returns, so getCount already sees all three titles
        // when the adapter is built.
        new GrabbedVoucherJSON().execute();

        // Three titles are added in the order pending, redeem, expired. Positions 0 to 2 reach
        // FreeVoucher_Grabbed_Fragment.newInstance in that order.
        tabList.add(resources_language.getString(R.string.voucher_pending));
        tabList.add(resources_language.getString(R.string.voucher_redeem));
        tabList.add(resources_language.getString(R.string.voucher_expired));


        tab_layout.setBackgroundColor(Color.parseColor("#0473b3"));
        tab_layout.setSelectedTabIndicatorColor(Color.parseColor(secondary_color));
        separator.setBackgroundColor(Color.parseColor(secondary_color));
        // Each tap toggles between the two layout modes and swaps the button icon to match.
        btnfloat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(smallview) {
                    img_btnfloat.setImageResource(R.drawable.ic_list);
                    smallview = false;

                } else {
                    img_btnfloat.setImageResource(R.drawable.ic_grid);
                    smallview = true;

                }

                // A new adapter is installed instead of reusing the old one. This makes the pager
                // ask getItem for fresh fragments, which are built with the updated smallview
                // value.
                tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                //Adding adapter to pager
                viewPager.setAdapter(tabPagerAdapter);


            }
        });

    }

    /**
     * Runs the dashboard request off the main thread. It reports back only through fields:
     * no_connection for I/O failure, error for a JSON failure, json_voucher and model_vouchers for
     * data. The String result is always null.
     */
    public class GrabbedVoucherJSON extends AsyncTask<String, String, String> {
        String success,error;
        ProgressDialog pd;
        /**
         * These initializers run when the task is constructed on the main thread, before execute()
         * is called.
         */
        SharedPreferences pf = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        String agent = pf.getString("agent","null");
        /**
         * onPostExecute checks the outcome in order: no_connection first, then error, and only
         * otherwise builds the pager.
         */
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
            // createProgressDialog already shows the dialog. It stays up until onPostExecute
            // dismisses it.
            pd = createProgressDialog(FreeVoucher_Grabbed_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The "aKey" login preference is appended as the only query parameter. If it is
            // missing, the default string "null" is sent.
            String aKey = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("aKey", "null");
            String baseUrl = "https://voucher-api.example/ios/dashboard.php";
            String url = baseUrl + "?aKey="+aKey;

            // the access key is left out of the log output
            System.out.print(baseUrl);

            URL urlObj;
            StringBuilder response = null;
            // Any IOException is caught below and treated as no connection. This covers a bad URL,
            // a network failure, or an HTTP error status, which makes getInputStream throw.
            try {
                urlObj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + baseUrl);
                System.out.println("Response Code : " + responseCode);



                // The body is read line by line and joined with no separators. Line breaks are
                // dropped, but the JSON still parses.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                response = new StringBuilder();

                while (((inputLine = in.readLine()) != null)) {
                    response.append(inputLine);
                }
                in.close();

                String object = response.toString();

                try{

                    JSONObject jsonObject = new JSONObject(object);

                    // The raw text is stored only after it parses as a JSON object. The fragments
                    // receive this string and not model_vouchers.
                    json_voucher = object;
                    JSONObject dashboard = jsonObject.getJSONObject("dashboard");
                    String exCheck = "";
                    // penv is read as a string first. When the server sends an empty array,
                    // getString yields "[]", while getJSONObject would throw on it.
                    if(dashboard.has("penv")){
                        exCheck = dashboard.getString("penv");
                    }
                    // Returning early here leaves error null and no_connection false.
                    // onPostExecute therefore still builds the tabs from json_voucher.
                    if (exCheck.equals("[]")){
                        return null;
                    }
                    JSONObject penv = dashboard.getJSONObject("penv");
                    // The list is cleared only after penv is known to be a non-empty object. An
                    // early return above leaves the previous contents in place.
                    model_vouchers.clear();

                    // A missing category key also returns without error, so the pager is still
                    // shown.
                    if(!penv.has(category)) {
                        return null;
                    }

                    JSONArray category_array = penv.getJSONArray(category);

                    for (int j = 0; j < category_array.length(); j++) {

                        JSONObject jsonObj = category_array.getJSONObject(j);
                        Model_Voucher model_voucher = new Model_Voucher();

                        String name = jsonObj.getString("deals_title");
                        System.out.println(name);
                        String id_product1 = jsonObj.getString("rid");
                        String img_path1 = jsonObj.getString("img_path");
                        String desc = jsonObj.getString("description");
                        // Html.fromHtml turns the HTML description into plain text, dropping its
                        // tags and decoding its entities.
                        desc = Html.fromHtml(desc).toString();
                        String price = jsonObj.getString("price");
                        String ori_price = jsonObj.getString("ori_price");
                        String disamount = jsonObj.getString("dis_amt");
                        Integer totgrab = jsonObj.getInt("totgrab");
                        String deals_type = jsonObj.getString("deals_type");
                        String date_expire = jsonObj.getString("date_expire");
                        String isdealsstr = jsonObj.getString("isdealsoftheday");
                        Integer isdeals = 0;
                        Integer grabs_test = jsonObj.getInt("grabs");
                        String image_path_m = jsonObj.getString("image_path_m");
                        String image_path = jsonObj.getString("image_path_m");

                        // ori_price1 stays 0.0 for "null", "none" or an empty string. Otherwise
                        // the trimmed text is parsed, so " 25.50 " gives 25.5. Text that is not a
                        // number throws NumberFormatException, which neither catch handles.
                        double ori_price1 = 0.0;
                        if(ori_price.equals("null") || ori_price.equals("none") || ori_price.equals("")) {
                            ori_price = "0";
                        }
                        else {
                            String ori_price_temp = ori_price.trim();
                            ori_price1 = Double.valueOf(ori_price_temp);
                        }

                        // Any value other than "1" leaves isdeals at its initial 0.
                        if(isdealsstr.equals("1")) {
                            isdeals = 1;
                        }
                        else if (isdealsstr.equals("0")) {
                            isdeals = 0;
                        }

                        // shop label is the part of the title after " @ "
                        int sepIndex = name.indexOf(" @ ");
                        // For example, with "Lunch Set @ Corner Cafe" the separator is at index 9,
                        // and the substring from index 12 gives "Corner Cafe". Without a separator
                        // the whole title is used.
                        String shopname = sepIndex >= 0 ? name.substring(sepIndex + 3, name.length()) : name;

                        // image_path starts as image_path_m. A non-empty img_path replaces it, and
                        // an empty one leaves image_path_m in place.
                        if(img_path1.equals("")) {
                            if(image_path.equals("")) {
                                image_path = image_path_m;
                            }
                        }
                        else {
                            image_path = img_path1;
                        }

                        model_voucher.setName(name);
                        model_voucher.setPrice(price);
                        model_voucher.setOri_price(ori_price1);
                        model_voucher.setId_product(id_product1);
                        model_voucher.setImg_path(image_path);
                        model_voucher.setDesc(desc);
                        model_voucher.setDisamount(disamount);
                        model_voucher.setTotgrab(totgrab);
                        model_voucher.setDealstype(deals_type);
                        model_voucher.setExpired(date_expire);
                        model_voucher.setIsdealsoftheday(isdeals);
                        model_voucher.setGrabs(grabs_test);
                        model_voucher.setShoplabel(shopname);
                        model_voucher.setImage_path_m(image_path_m);

                        model_vouchers.add(model_voucher);

                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                    // A JSON error may happen part-way through the loop, leaving model_vouchers
                    // partly filled. Its text goes to ConnectionError.badurl_alert in
                    // onPostExecute.
                    error = "" + je;
                }

            } catch(IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // The progress dialog is dismissed first so it never stays over an alert. The pager is
            // built only when neither failure flag is set.
            if(no_connection) {
                connection_alert();
            }
            else if(error != null) {
                ConnectionError.badurl_alert(error, FreeVoucher_Grabbed_Activity.this);
            }
            else {

                // The adapter is created here, after json_voucher has been filled, because getItem
                // reads that field when each fragment is made.
                tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                //Adding adapter to pager
                viewPager.setAdapter(tabPagerAdapter);

                tab_layout.setTabsFromPagerAdapter(tabPagerAdapter);

                // setupWithViewPager links tabs and pages both ways and takes the tab titles from
                // getPageTitle.
                tab_layout.setupWithViewPager(viewPager);

            }
        }
    }


    /**
     * Tab titles and page count come from tabList. Each page is a FreeVoucher_Grabbed_Fragment.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment gets the raw JSON and its tab index, not a parsed list. The current
            // smallview is read each time a page is created.
            return FreeVoucher_Grabbed_Fragment.newInstance(json_voucher, position, smallview);
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position);
        }
    }



    /**
     * Binds Model_Voucher items to cardview_voucher cards. Each card shows an image, prices by
     * deal type, a discount, the total grabs and a live countdown to the expiry date. A tap opens
     * the detail screen unless category is "expired".
     */
    public class FreeVoucherBigLayoutAdapter extends RecyclerView.Adapter<FreeVoucherBigLayoutAdapter.FreeVoucherBigLayoutViewHolder> {

        Context c;
        ArrayList<Model_Voucher> model_vouchers;

        public FreeVoucherBigLayoutAdapter(Context c, ArrayList<Model_Voucher> model_vouchers) {
            this.c = c;
            this.model_vouchers = model_vouchers;
        }

        @Override
        public FreeVoucherBigLayoutAdapter.FreeVoucherBigLayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_voucher,parent,false);
            FreeVoucherBigLayoutAdapter.FreeVoucherBigLayoutViewHolder viewHolder = new FreeVoucherBigLayoutAdapter.FreeVoucherBigLayoutViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FreeVoucherBigLayoutAdapter.FreeVoucherBigLayoutViewHolder holder, int position) {

            final Model_Voucher model_voucher = model_vouchers.get(position);
            holder.txtName.setText(model_voucher.getName());

            String imgpath = model_voucher.getImg_path();
            String image_path_m = model_voucher.getImage_path_m();
            // A non-empty image_path_m always takes priority over img_path when choosing the
            // picture to load.
            if (!image_path_m.equals("")) {
                imgpath = model_voucher.getImage_path_m();
            }
            Picasso.with(c).load(imgpath).fit().centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.item_thumbnail);

            // Both dates are parsed with the same "yyyy-MM-dd" pattern, so today is truncated to
            // local midnight. diff is then a whole number of days in milliseconds.
            Calendar cal = Calendar.getInstance();

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            String current_date = dateFormat.format(cal.getTime());

            String exp_date = model_voucher.getExpired();

            System.out.println("current date " + current_date + " ---- expired date " + exp_date);

            long diff = 0;
            try {
                Date date1 = dateFormat.parse(current_date);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(date1); // Now use today date.

                Date date2 = dateFormat.parse(exp_date);
                Calendar c2 = Calendar.getInstance();
                c2.setTime(date2);
                long ms1 = c1.getTimeInMillis();
                long ms2 = c2.getTimeInMillis();
                // For example, an expiry three days after today gives diff = 3 × 86,400,000 =
                // 259,200,000 ms. If either date fails to parse, diff stays 0.
                diff = ms2 - ms1;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Holders are recycled, so any timer from the item previously bound here is cancelled
            // first. Otherwise the old item's countdown would keep writing into this card.
            if(holder.cdt != null) {
                holder.cdt.cancel();
                holder.cdt = null;
            }
            // A zero difference means the expiry is today or could not be parsed, and then no
            // countdown is started. A negative difference for a past date still starts one.
            if(diff != 0) {
                holder.startTimer(diff);
            }

            long diffDays = 0;

            // The card's wording depends on the deals-of-the-day flag. With 0, the price is shown
            // without the "get" prefix, and "Free Deals" adds "RM ". With 1, txtDealsDay reads
            // "Free Deals Day" and each price is prefixed by the localized "get" text.
            if(model_voucher.getIsdealsoftheday() == 0) {

                Calendar cal1 = Calendar.getInstance(); // creates calendar
                DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US); // sets date
                String current_date_deal = dateFormat1.format(cal1.getTime());
                String exp_date_deal = model_voucher.getExpired();

                long diff_deal = 0;
                try {
                    Date date1 = dateFormat1.parse(current_date_deal);
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(date1); // Now use today date.
                    Date date2 = dateFormat1.parse(exp_date_deal);
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(date2);

                    long ms1 = c1.getTimeInMillis();
                    long ms2 = c2.getTimeInMillis();
                    diff_deal = ms2 - ms1;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The whole-day count is plain division by 86,400,000 ms, so 259,200,000 ms gives
                // 3. The result is not shown anywhere in this method.
                diffDays = diff_deal / (24 * 60 * 60 * 1000);
                holder.txtDealsDay.setText(resources_language.getString(R.string.voucher_get));

                // Only the three deal types "Free Deals", "All Meals" and "Free Item" set the
                // price. Any other type leaves txtPrice with whatever a recycled holder showed
                // before.
                if(model_voucher.getDealstype().equals("Free Deals")) {
                    holder.txtPrice.setText("RM " + model_voucher.getPrice());
                }
                else if (model_voucher.getDealstype().equals("All Meals")) {
                    holder.txtPrice.setText(model_voucher.getPrice());
                }
                else if (model_voucher.getDealstype().equals("Free Item")) {

                    holder.txtPrice.setText(model_voucher.getPrice());
                }
            }
            else if(model_voucher.getIsdealsoftheday() == 1) {
                holder.txtDealsDay.setText("Free Deals Day");
                if (model_voucher.getDealstype().equals("Free Deals")) {
                    holder.txtPrice.setText(resources_language.getString(R.string.voucher_get) + " RM " + model_voucher.getPrice());
                }
                else if (model_voucher.getDealstype().equals("All Meals")) {
                    holder.txtPrice.setText(resources_language.getString(R.string.voucher_get) + model_voucher.getPrice());

                }
                else if (model_voucher.getDealstype().equals("Free Item")) {
                    holder.txtPrice.setText(resources_language.getString(R.string.voucher_get) + model_voucher.getPrice());
                }
            }


        // The deal type also chooses the original-price label and whether a discount line is
        // shown. "Free Item" sets no discount text.
        if(model_voucher.getDealstype().equals("Free Deals")) {
            holder.txtDealsType.setText(resources_language.getString(R.string.originalprice));
            holder.txtOri_Price.setText("RM " + String.format("%,.2f", model_voucher.getOri_price()));

            String dis_amt = "0.00";
            // The sentinel values "none", "null", an empty string and a bare "%" all become
            // "0.00". Anything else has its percent sign removed.
            if(!model_voucher.getDisamount().equals("none") && !model_voucher.getDisamount().equals("null") && !model_voucher.getDisamount().equals("") && !model_voucher.getDisamount().equals("%")) {
                dis_amt = model_voucher.getDisamount().replace("%", "");
            }
            // The value is truncated, not rounded: "12.5%" becomes 12.5 and then 12, shown as
            // "Discount : 12%". Text that is not a number throws NumberFormatException here.
            int disc_amt_temp = (int) Double.valueOf(dis_amt.trim()).doubleValue();
            holder.txtDisAmount.setText("Discount : " + disc_amt_temp + "%");
        }
        else if(model_voucher.getDealstype().equals("All Meals")){
            holder.txtDealsType.setText(resources_language.getString(R.string.voucher_discount));//All Meals
            holder.txtOri_Price.setText(" - ");

            String dis_amt = "0.00";
            if(!model_voucher.getDisamount().equals("none") && !model_voucher.getDisamount().equals("null") && !model_voucher.getDisamount().equals("") && !model_voucher.getDisamount().equals("%")) {
                dis_amt = model_voucher.getDisamount().replace("%", "");
            }
            int disc_amt_temp = (int) Double.valueOf(dis_amt.trim()).doubleValue();
            holder.txtDisAmount.setText(resources_language.getString(R.string.discount) + " : " + disc_amt_temp + "%");
        }
        else if(model_voucher.getDealstype().equals("Free Item")){//Free Item

            holder.txtDealsType.setText(resources_language.getString(R.string.originalprice));
            // This format has no grouping comma, unlike the "Free Deals" branch. 1234.5 shows as
            // "RM 1234.50" here and as "RM 1,234.50" there.
            holder.txtOri_Price.setText("RM " +String.format("%.2f", model_voucher.getOri_price()));

        }

            holder.txtTotGrab.setText(resources_language.getString(R.string.totalgrab) + " : " + model_voucher.getTotgrab());

            // The listener captures this position's model, so a tap opens the voucher bound at the
            // time of binding.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetailActivity(model_voucher.getId_product());

                }
            });

        }

        @Override
        public int getItemCount() {
            return model_vouchers.size();
        }

        /**
         * Holds one card's views and its countdown timer. It sizes the thumbnail from the stored
         * screen width and forwards row clicks to the listener set during binding.
         */
        public class FreeVoucherBigLayoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView txtName, txtPrice, txtOri_Price, txtDealsDay, txtTotGrab, txtDisAmount, txtDesc_Short, txtDealsType;
            ImageView item_thumbnail;
            TextView countdown_days, countdown_hours, countdown_minute, countdown_seconds;
            ItemClickListener itemClickListener;
            CountDownTimer cdt;

            public FreeVoucherBigLayoutViewHolder(View itemView) {
                super(itemView);

                txtName = itemView.findViewById(R.id.txtName);
                txtDealsDay = itemView.findViewById(R.id.txtDealsDay);
                txtOri_Price = itemView.findViewById(R.id.txtOri_Price);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtDisAmount = itemView.findViewById(R.id.txtDisAmount);
                txtTotGrab = itemView.findViewById(R.id.txtTotGrab);
                item_thumbnail = itemView.findViewById(R.id.item_thumbnail);
                txtDealsType = itemView.findViewById(R.id.txtDealsType);
                txtDesc_Short = itemView.findViewById(R.id.txtDesc_Short);
                // The short description is always hidden in this layout.
                txtDesc_Short.setVisibility(View.GONE);

                txtDealsDay.setTextColor(c.getResources().getColor(R.color.grey));

                countdown_days = (TextView) itemView.findViewById(R.id.countdown_days);
                countdown_hours = (TextView) itemView.findViewById(R.id.countdown_hours);
                countdown_minute = (TextView) itemView.findViewById(R.id.countdown_minute);
                countdown_seconds = (TextView) itemView.findViewById(R.id.countdown_seconds);

                SharedPreferences pf = c.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int screenWidth = pf.getInt("Width", 700);
                ViewGroup.LayoutParams params = item_thumbnail.getLayoutParams();
                params.width = screenWidth;
                // The height is kept at 0.714 of the width. With the default width of 700, that is
                // 499.8, truncated to 499 pixels.
                double thumbnail_height = params.width * 0.714;
                params.height = (int)thumbnail_height;


                item_thumbnail.setAdjustViewBounds(true);
                item_thumbnail.setLayoutParams(params);

                System.out.println("New params for imageview " + params.height + " " + params.width);

                // The whole card is clickable. onClick calls itemClickListener, so a tap before
                // setItemClickListener has run would hit a null listener.
                itemView.setOnClickListener(this);
            }


            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());
            }

            /**
             * The timer ticks every 500 ms and runs for diff milliseconds. It is stored in cdt so
             * onBindViewHolder can cancel it when the holder is reused.
             */
            private void startTimer(final long diff)  {
                cdt = new CountDownTimer(diff, 500) {

                    public void onTick(long millisUntilFinished) {
                        // The remaining time is split into days, hours, minutes and seconds. For
                        // example, 90,061,000 ms is 90,061 s, which shows as 1 day, 1 hour, 1
                        // minute and 1 second.
                        long totalSecs = millisUntilFinished / 1000;
                        long seconds = totalSecs % 60;
                        long minutes = totalSecs % 3600 / 60;
                        long hours = totalSecs % 86400 / 3600;
                        long days = totalSecs / 86400;

                        countdown_days.setText("" + days);
                        countdown_hours.setText("" + hours);
                        countdown_minute.setText("" + minutes);
                        countdown_seconds.setText("" + seconds);

                    }

                    public void onFinish() {
                    }

                }.start();
            }

        }

        /**
         * Checks the activity-wide category, not the voucher itself. While category is "expired",
         * taps do nothing.
         */
        private void openDetailActivity(String id_product) {

            if(!category.equals("expired")) {
                Intent intent_detail = new Intent(c, FreeVoucher_Grabbed_Details_Activity.class);
                intent_detail.putExtra("ID_PRODUCT", id_product);
                c.startActivity(intent_detail);
            }

        }
    }

    /**
     * Binds vouchers to the smaller cardview_offer_voucher cards, showing the image, name, city
     * and deal type. A tap uses the same expired-category rule for opening details.
     */
    public class FreeVoucherAdapter extends RecyclerView.Adapter<FreeVoucherAdapter.FreeVoucherViewHolder> {

        Context c;
        ArrayList<Model_Voucher> model_vouchers;

        public FreeVoucherAdapter(Context c, ArrayList<Model_Voucher> model_vouchers) {
            this.c = c;
            this.model_vouchers = model_vouchers;
        }

        @Override
        public FreeVoucherAdapter.FreeVoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_offer_voucher,parent,false);
            FreeVoucherAdapter.FreeVoucherViewHolder viewHolder = new FreeVoucherAdapter.FreeVoucherViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FreeVoucherAdapter.FreeVoucherViewHolder holder, int position) {

            final Model_Voucher model_voucher = model_vouchers.get(position);

            String imgpath = model_voucher.getImg_path();
            String image_path_m = model_voucher.getImage_path_m();
            if(!image_path_m.equals("")) {
                imgpath = model_voucher.getImage_path_m();
            }
            Picasso.with(c).load(imgpath).fit().centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.img_item);

            holder.txtName.setText(model_voucher.getName());
            holder.txtAddress.setText(model_voucher.getCity());
            holder.txtPrice.setText(model_voucher.getDealstype());
            // The discount text is always the fixed "0.0", whatever the voucher's discount amount
            // is.
            holder.txtDisc.setText("0.0");


            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetailActivity(model_voucher.getId_product());
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_vouchers.size();
        }

        public class FreeVoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView txtName, txtAddress, txtPrice, txtDisc;
            RelativeLayout disc_layout;
            ImageView img_item;
            ItemClickListener itemClickListener;

            public FreeVoucherViewHolder(View itemView) {
                super(itemView);

                img_item = itemView.findViewById(R.id.img_item);
                txtName = itemView.findViewById(R.id.txtName);
                txtAddress = itemView.findViewById(R.id.txtAddress);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtDisc = itemView.findViewById(R.id.txtDisc);
                disc_layout = itemView.findViewById(R.id.disc_layout);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }

        private void openDetailActivity(String id_product) {

            if(!category.equals("expired")) {
                Intent intent_detail = new Intent(c, FreeVoucher_Grabbed_Details_Activity.class);
                intent_detail.putExtra("ID_PRODUCT", id_product);
                c.startActivity(intent_detail);
            }

        }
    }





    /**
     * The dialog is shown here already, and a BadTokenException is swallowed when the context's
     * window cannot host it. It is then made non-cancelable with a transparent background and the
     * progressdialog layout.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuRight) {
            // The menu item toggles the navigation drawer on the right edge, because the toolbar's
            // drawer indicator is turned off.
            if(drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The language is re-read on every resume, so a language changed elsewhere takes effect in
     * later adapter text. The drawer items are rebuilt each time as well.
     */
    public void onResume () {
        super.onResume();
        SharedPreferences languages = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languages.getString("language","en");
        String getlanguage = LocaleHelper.getLanguage(this);
        if(getlanguage.equalsIgnoreCase(language)){
        }
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        // The agent poll runs only when the status stored at onCreate is "1". onPause uses the
        // same check to remove the handler's messages.
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    /**
     * Offers a single "OK" button that just closes the alert. The user stays on the screen without
     * data.
     */
    public void connection_alert(){
        AlertDialog.Builder alertConnection = new AlertDialog.Builder(this);
        alertConnection.setTitle("No Internet Connection");
        alertConnection.setMessage("You need to have mobile data or Wifi to access this");

        //Alert Button "OK"
        alertConnection.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertConnection.show();
    }

    public void onPause () {

        super.onPause();

        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    private void checkingAgentStatus() {

        // This local status hides the field. The runnable below reads this copy, so its check
        // keeps the value from when polling started.
        String status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            // The first check runs 5 seconds after the poll starts. A new Handler is created on
            // each call, replacing the one onPause works on.
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences pf = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String check = pf.getString("agent", "");
                        if (!check.equals("") && !check.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(FreeVoucher_Grabbed_Activity.this);
                        }
                    }
                    // The runnable reschedules itself every time, even when the agent preference
                    // is empty or "null". Checks therefore repeat every 5 seconds until onPause
                    // removes the handler's messages.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

}
