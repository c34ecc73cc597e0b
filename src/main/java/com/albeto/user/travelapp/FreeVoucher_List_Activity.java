/*
 * Shows a list of free vouchers near a latitude and longitude passed in the launching intent.
 * onCreate applies the stored theme colours and language and wires the toolbar and the right-hand
 * drawer. It then starts FreeVoucherJSON, which fetches and parses the voucher list off the main
 * thread into model_vouchers. Back on the UI thread, it either shows a connection alert or hands
 * that same list to FreeVoucherAdapter. onResume reapplies the language, rebuilds the drawer and,
 * for status "1", starts a five-second agent-check loop on a Handler that onPause clears; tapping
 * a card opens FreeVoucherDetails with that voucher's product id.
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
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeVoucher_List_Activity extends AppCompatActivity {
    /**
     * Coordinates from the intent extras, 0 when an extra is absent; they are written straight
     * into the query string of the voucher request.
     */
    double latitude_nearby = 0;
    double longitude_nearby = 0;

    /**
     * Shared by the background fetch, which clears and refills it, and by FreeVoucherAdapter,
     * which is given this same list instance rather than its own.
     */
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();

    Resources resources_language;
    Context context_language;
    String language;

    DrawerLayout drawer;
    Handler handlerCheckAgent;
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;
    /**
     * Login status read in onCreate; only the value "1" makes onResume start agent polling and
     * onPause remove handler messages, and it is also passed to the drawer builder.
     */
    String status;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    RecyclerView rv_offer;
    RelativeLayout no_item_layout;
    TextView txtMessage;

    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Hex colour strings from the AppColorTheme preferences, each defaulting to the text "null"
     * when its key is missing.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = this.getIntent().getExtras();
        latitude_nearby = extra.getDouble("LATITUDE", 0);
        longitude_nearby = extra.getDouble("LONGITUDE", 0);

        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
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

        SharedPreferences languagePrefs = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languagePrefs.getString("language", "en");
        if (LocaleHelper.getLanguage(FreeVoucher_List_Activity.this).equalsIgnoreCase(language)) {
        }
        // Localized resources are taken from the context LocaleHelper returns, not from the
        // activity itself; onResume repeats this so a language chosen elsewhere applies on return.
        context_language = LocaleHelper.setLocale(FreeVoucher_List_Activity.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.freevoucher_list_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor expects a string such as "#3F51B5", so the stored nav_top value must be
        // in that form.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer indicator is turned off, so the drawer is opened only through the menuRight
        // item in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The match is case-sensitive, so only the exact text "#ffffff" gives a black status
            // bar; "#FFFFFF" goes to the else branch and is used as is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(this.getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();

        // Status comes from the preference helper on Login_Page_Activity_Travel and is kept in the
        // field for onResume and onPause.
        status = login_page_activity_travel.getPreferences(FreeVoucher_List_Activity.this, "status");
        Log.d("status", status);

        rv_offer = (RecyclerView) findViewById(R.id.rv_offer);

        txtMessage = (TextView) findViewById(R.id.txtMessage);
        no_item_layout = (RelativeLayout) findViewById(R.id.no_item_layout);

        // Fixed English text shown inside no_item_layout when the fetch returns zero vouchers; it
        // does not go through resources_language.
        txtMessage.setText("There are no voucher within this area");

        // The fetch runs once per creation; coming back through onResume does not refetch the
        // list.
        new FreeVoucherJSON().execute();
    }

    /**
     * show() runs before setContentView so the dialog's own creation has already built its default
     * view, which the custom layout then replaces; a BadTokenException from a context whose window
     * is gone is swallowed and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the content of R.layout.progressdialog
        // visible.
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

        int id = item.getItemId();

        // the right menu item toggles the drawer on the right side
        if (id == R.id.menuRight) {

            // Only the right-hand drawer is toggled here; the left gravity is never opened from
            // this menu.
            if(drawer.isDrawerOpen(Gravity.RIGHT))
                drawer.closeDrawer(Gravity.RIGHT);
            else
                drawer.openDrawer(Gravity.RIGHT);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences languagePrefs = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languagePrefs.getString("language", "en");
        if (LocaleHelper.getLanguage(FreeVoucher_List_Activity.this).equalsIgnoreCase(language)) {
        }
        context_language = LocaleHelper.setLocale(FreeVoucher_List_Activity.this, language);
        resources_language = context_language.getResources();

        // Uses the status read in onCreate, so polling starts on each resume only if the user had
        // status "1" when the activity was created.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt on every resume from the current language state and the
        // stored status.
        new DrawerItem().DrawerItem(FreeVoucher_List_Activity.this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    /**
     * A dismiss-only dialog, shown from onPostExecute when the fetch ended in an IOException.
     */
    public void connection_alert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(FreeVoucher_List_Activity.this);
        alert.setTitle("No Internet Connection");
        alert.setMessage("You need to have mobile data or Wifi to access this");
        alert.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });

        alert.show();
    }

    /**
     * doInBackground returns null, so the outcome reaches onPostExecute only through
     * no_connection_exception and the shared model_vouchers list; product_count records the length
     * of the deals array.
     */
    public class FreeVoucherJSON extends AsyncTask<String, String, String> {
        boolean no_connection_exception = false;
        int product_count;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            String result = "";
            SharedPreferences loginPrefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String aKey = loginPrefs.getString("aKey", "null");

            Random nRand = new Random(System.currentTimeMillis());
            // nextInt(2) gives 0 or 1, so the hundreds digit is 1 or 2 and ss falls in 100 to 299;
            // for example nextInt(2)=1 and nextInt(100)=37 give (1+1)*100+37 = 237.
            int ss = (nRand.nextInt(2) + 1) * 100 + nRand.nextInt(100);
            // The query carries ss and the two coordinates; c and ft are sent empty and spec is
            // fixed at 1.
            String fest_offer = "http://deals-host.example/ios/free-voucherjson.php?ss=" + ss
                    + "&lt=" + latitude_nearby + "&lg=" + longitude_nearby + "&c=&ft=&spec=1";

            URL obj = null;
            System.out.print(fest_offer);
            try {
                obj = new URL(fest_offer);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                // getResponseCode sends the request; the code is only logged, but for an error
                // status getInputStream below throws an IOException, which ends up in the outer
                // catch as a connection failure.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + fest_offer);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = null;
                StringBuilder response = new StringBuilder();
                try {
                    in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));

                    String inputLine;

                    // Lines are joined without separators, which leaves a JSON body parseable.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    con.disconnect();
                }
                try {
                    org.json.JSONObject jsonObj = new org.json.JSONObject(response.toString());
                    // The list is cleared only after the body parses as a JSON object, so a body
                    // that is not JSON leaves the earlier contents in place.
                    model_vouchers.clear();

                    // Without a "deals" key the list stays empty and onPostExecute shows
                    // no_item_layout.
                    if (jsonObj.has("deals")) {
                        JSONArray jsonArray_promo = jsonObj.getJSONArray("deals");
                        product_count = jsonArray_promo.length();


                        // getString and getInt throw JSONException for a missing key, which stops
                        // the loop at that deal; vouchers added before it stay in the list.
                        for (int i = 0; i < jsonArray_promo.length(); i++) {
                            org.json.JSONObject jsonObject = jsonArray_promo.getJSONObject(i);
                            Model_Voucher model_voucher = new Model_Voucher();

                            String name = jsonObject.getString("name");
                            System.out.println(name);
                            String id_product = jsonObject.getString("id_product");
                            String img_path = jsonObject.getString("img_path");
                            // The description arrives as HTML and is stored as plain text with the
                            // tags rendered away.
                            String desc = Html.fromHtml(jsonObject.getString("desc")).toString();
                            String price = jsonObject.getString("price");
                            String ori_price = jsonObject.getString("ori_price");
                            String disamount = jsonObject.getString("disamount");
                            int totgrab = jsonObject.getInt("totgrab");
                            String dealstype = jsonObject.getString("dealstype");
                            String expired = jsonObject.getString("expired");
                            String isdealsoftheday = jsonObject.getString("isdealsoftheday");
                            int grabs = jsonObject.getInt("grabs");
                            String image_path_m = jsonObject.getString("image_path_m");
                            String image_path_m_header = jsonObject.getString("image_path_m");
                            String city = jsonObject.getString("city");
                            String state = jsonObject.getString("state");


                            double ori_price_z = 0;

                            // "null", "none" and "" leave the original price at 0; otherwise the
                            // text is trimmed and parsed, e.g. " 120.50 " becomes 120.5.
                            if (!ori_price.equals("null") && !ori_price.equals("none") && !ori_price.equals("")) {
                                ori_price_z = Double.valueOf(ori_price.trim()).doubleValue();
                            }

                            // "1" maps to 1; "0" and any other value map to 0.
                            Integer is_deals_of_the_day = 0;
                            if (isdealsoftheday.equals("1")) {
                                is_deals_of_the_day = 1;
                            } else if (isdealsoftheday.equals("0")) {
                                is_deals_of_the_day = 0;
                            }

                            // shop label is the part of the name after " @ "
                            String shop_label = "";
                            if (name.equals("")) {
                                shop_label = "";
                            } else {
                                // For "Hotel Room @ Harbour View" the separator is at index 10, so
                                // the substring starts at 13 and gives "Harbour View"; a name
                                // without " @ " gets an empty label.
                                int index = name.indexOf(" @ ");
                                shop_label = index >= 0 ? name.substring(index + 3, name.length()) : "";
                            }

                            // Both fallback variables come from the "image_path_m" key, so an
                            // empty img_path is replaced by that value in either branch.
                            if (img_path.equals("")) {
                                if (!image_path_m_header.equals("")) {
                                    img_path = image_path_m_header;
                                } else {
                                    img_path = image_path_m;
                                }
                            }

                            model_voucher.setName(name);
                            model_voucher.setPrice(price);
                            model_voucher.setOri_price(ori_price_z);
                            model_voucher.setId_product(id_product);
                            model_voucher.setImg_path(img_path);
                            model_voucher.setDesc(desc);
                            model_voucher.setDisamount(disamount);
                            model_voucher.setTotgrab(totgrab);
                            model_voucher.setDealstype(dealstype);
                            model_voucher.setExpired(expired);
                            model_voucher.setIsdealsoftheday(is_deals_of_the_day);
                            model_voucher.setGrabs(grabs);
                            model_voucher.setShoplabel(shop_label);
                            model_voucher.setImage_path_m(image_path_m);
                            model_voucher.setCity(city);
                            model_voucher.setState(state);

                            model_vouchers.add(model_voucher);


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                // Marks the fetch as a connection failure so onPostExecute shows the alert instead
                // of the list.
                result = "cannot fetch data 1";
                Log.e("error", result);
                no_connection_exception = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On a connection failure the list and the empty-state layout are left as they were.
            if (no_connection_exception) {
                connection_alert();
            } else {
                if (model_vouchers.size() == 0) {
                    no_item_layout.setVisibility(View.VISIBLE);
                } else {
                    no_item_layout.setVisibility(View.GONE);
                }
                // A new adapter is created on each completion; it wraps the same list instance the
                // fetch filled.
                FreeVoucherAdapter offerAdapter = new FreeVoucherAdapter(FreeVoucher_List_Activity.this, model_vouchers);
                rv_offer.setAdapter(offerAdapter);
                rv_offer.setLayoutManager(new LinearLayoutManager(FreeVoucher_List_Activity.this));

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes what = 0 messages from the handler made by the most recent checkingAgentStatus
        // call; the check depends on the status read in onCreate.
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Re-reads status into a local variable that shadows the field, and the Runnable checks that
     * captured local. Each call creates a new Handler and replaces the field, so onPause acts only
     * on the newest one. The first run comes after 5000 ms.
     */
    private void checkingAgentStatus() {
        String status = new Login_Page_Activity_Travel().getPreferences(FreeVoucher_List_Activity.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (status.equals("1")) {
                        SharedPreferences loginPrefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = loginPrefs.getString("agent", "");

                        // The agent check runs only when a stored agent value exists and is
                        // neither "" nor "null".
                        if (!agent.equals("") && !agent.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(FreeVoucher_List_Activity.this);
                        }
                    }


                    // The Runnable reschedules itself every 5000 ms whether or not an agent was
                    // checked, so the loop lasts until its messages are removed.
                    handlerCheckAgent.postDelayed(this, 5000);

                }
            }, 5000);
        }
    }

    /**
     * Binds one card per voucher from the list it was given; getItemCount follows that list's
     * current size.
     */
    public class FreeVoucherAdapter extends RecyclerView.Adapter<FreeVoucherAdapter.FreeVoucherViewHolder> {

        Context context;
        ArrayList<Model_Voucher> model_vouchers;

        public FreeVoucherAdapter(Context context, ArrayList<Model_Voucher> model_vouchers) {
            this.context = context;
            this.model_vouchers = model_vouchers;
        }

        @Override
        public FreeVoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against parent with attachToRoot false gives the card the parent's layout
            // params while RecyclerView does the attaching.
            View itemView = LayoutInflater.from(context).inflate(R.layout.cardview_offer_voucher, parent, false);
            return new FreeVoucherViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FreeVoucherViewHolder holder, int position) {
            final Model_Voucher model_voucher = model_vouchers.get(position);

            String img_path = model_voucher.getImg_path();

            String image_path_m = model_voucher.getImage_path_m();

            // A non-empty image_path_m takes priority, so the stored img_path is shown only when
            // image_path_m is "".
            if (!image_path_m.equals("")) {
                img_path = image_path_m;
            }

            // Picasso fits and crops the image to the view, shows the progress drawable while
            // loading and the placeholder drawable if loading fails.
            Picasso.with(context).load(img_path)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.img_item);
            holder.txtName.setText(model_voucher.getName());
            // Produces text such as "Springfield , Ohio", with a space on both sides of the comma.
            holder.txtAddress.setText(model_voucher.getCity()+" , "+model_voucher.getState());
            // The price field shows the deal type, and the discount field is always set to "0.0".
            holder.txtPrice.setText(model_voucher.getDealstype());
            holder.txtDisc.setText("0.0");

            // The listener is replaced on each bind and uses the voucher captured here, not the
            // position argument, to choose the product id.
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

        private void openDetailActivity(String id_product) {
            // The detail screen receives only the product id, under the extra key ID_PRODUCT.
            Intent accomDetailIntent = new Intent(context, FreeVoucherDetails.class);
            accomDetailIntent.putExtra("ID_PRODUCT", id_product);
            context.startActivity(accomDetailIntent);
        }

        /**
         * Caches the card's views and serves as its own click listener, forwarding clicks to
         * whatever ItemClickListener the last bind set.
         */
        public class FreeVoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView img_item;
            TextView txtName;
            TextView txtPrice;
            TextView txtDisc;
            TextView txtAddress;

            RelativeLayout disc_layout;

            ItemClickListener itemClickListener;

            public FreeVoucherViewHolder(View itemView) {
                super(itemView);

                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                txtDisc = (TextView) itemView.findViewById(R.id.txtDisc);
                disc_layout = (RelativeLayout) itemView.findViewById(R.id.disc_layout);

                // The whole card is clickable, not only the image or the title.
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                // itemClickListener is set in onBindViewHolder, so a click reaches a listener only
                // for a card that has been bound.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }
}
