/*
 * Shows the signed-in user's shopping cart and lets them change quantities, remove lines and
 * toggle wishlist hearts. onCreate reads theme colours and the chosen language from shared
 * preferences and builds the toolbar, drawer and buttons. Each onResume with login status "1"
 * starts agent polling and runs getCartItem and wishData. getCartItem parses the server's cart
 * JSON into Cart_Model objects and a running total, and CartListAdapter then renders each row and
 * wires its buttons. Quantity changes go checkProductQuantity → allocateQuantity → getCartItem,
 * removals go deleteItem → getCartItem, and wishlist toggles go addWish or deleteWish → wishData,
 * which refreshes the shared wishlist_id list.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AsyncTasks and the adapter are non-static inner classes, so they read and write this
 * activity's fields (cart_models, total, wishlist_id, resources_language) and call its
 * getSharedPreferences directly.
 */
public class Cart_Activity extends AppCompatActivity {

    DrawerLayout drawer;
    /**
     * rv_drawer and rv_additional_drawer are filled by DrawerItem in onResume; rv_cart gets a new
     * adapter each time getCartItem finishes without a connection error.
     */
    RecyclerView rv_drawer, rv_additional_drawer, rv_cart;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Read once in onCreate from the login preferences; onResume and onPause call equals on it, so
     * it must be set before either runs, and only the value "1" triggers cart loading and agent
     * polling.
     */
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;
    RelativeLayout txtTotal_layout;
    TextView txtEstimate, txtTotal;

    Button btnCheckout, btnContinue;
    /**
     * Product ids from the last successful wishData load; onBindViewHolder searches it to pick
     * each row's heart icon, and wishData replaces its whole content rather than appending.
     */
    ArrayList<String> wishlist_id = new ArrayList<>();
    /**
     * Created anew by each checkingAgentStatus call on the main thread; posted runnables carry a
     * what value of 0, so removeMessages(0) in onPause drops the pending repeat.
     */
    Handler handlerCheckAgent;

    /**
     * The list the adapter shows; the adapter holds this same reference, so getCartItem's clear
     * and addAll change what it renders.
     */
    ArrayList<Cart_Model> cart_models = new ArrayList<>();

    int no_product = 0;
    /**
     * Sum over all cart lines of discounted unit price × quantity plus line tax, in MYR; shipping
     * is not included. The checkout button and txtTotal both read it.
     */
    double total = 0;

    /**
     * Hex colour strings from the "AppColorTheme" preferences, defaulting to the text "null"; they
     * are passed to Color.parseColor, which throws IllegalArgumentException on text it can't
     * parse, so these preferences must hold valid colours before this screen opens.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color,
            dashboard_color, toolbar_color, nav_top_color, logo_color, icon_color;

    int transparent_color;

    String language;
    /**
     * Resources of the context LocaleHelper.setLocale returns; every translated label on this
     * screen, including labels set in view holders and the wishlist popup, is read from here
     * rather than from getResources().
     */
    android.content.res.Resources resources_language;
    Context context_language;
    /**
     * Made visible after a load whenever cart_models is empty, and hidden otherwise.
     */
    LinearLayout no_item_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colours are read before setContentView so the toolbar and status bar can be tinted
        // straight after the layout is inflated.
        SharedPreferences color_pref = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = color_pref.getString("primary", "null");
        secondary_color = color_pref.getString("secondary", "null");
        tertiary_color = color_pref.getString("tertiary", "null");
        button_color = color_pref.getString("button", "null");
        title_color = color_pref.getString("title", "null");
        dashboard_color = color_pref.getString("dashboard", "null");
        nav_top_color = color_pref.getString("nav_top", "null");
        logo_color = color_pref.getString("logo_travel_nav", "null");
        icon_color = color_pref.getString("icon", "null");
        toolbar_color = color_pref.getString("toolbar", "null");
        transparent_color = color_pref.getInt("transparent", 0);
//language choices updates
        SharedPreferences language_pref = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // The language code falls back to "en" when no choice was saved.
        language = language_pref.getString("language", "en");

        String actualRegional = LocaleHelper.getLanguage(this);
        boolean result = actualRegional.equalsIgnoreCase(language);

        // The returned context carries the chosen language, so labels follow the in-app setting
        // rather than the device setting.
        context_language = LocaleHelper.setLocale(Cart_Activity.this, language);
        resources_language =
                context_language.getResources();

        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.cart_activity);
        // custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is blanked so only the navigation area and the menu item show on the
        // coloured bar.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is registered and synced with the drawer, then its drawer icon is switched
        // off; the right-hand drawer is opened from the menuRight item in onOptionsItemSelected
        // instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // status bar colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the status bar is not translucent, so both flags are set first; the whole block
            // needs API 21, where that method first exists.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This is an exact, case-sensitive string match: "#ffffff" gives a black status bar,
            // while "#FFFFFF" goes to the else branch and gives a white one.
            if (nav_top_color.equals("#ffffff"))
                window.setStatusBarColor(getResources().getColor(R.color.black));
            else
                window.setStatusBarColor(Color.parseColor(nav_top_color));
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The login status is read through a Login_Page_Activity_Travel instance's getPreferences
        // helper; onResume and onPause depend on this value.
        status = login_page_activity_travel.getPreferences(Cart_Activity.this, "status");
        Log.d("status", status);

        rv_cart = (RecyclerView) findViewById(R.id.rv_cart);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnCheckout = (Button) findViewById(R.id.btnCheckout);

        txtTotal_layout = (RelativeLayout) findViewById(R.id.txtTotal_layout);
        txtEstimate = (TextView) findViewById(R.id.txtEstimate);
        txtTotal = (TextView) findViewById(R.id.txtTotal);

        no_item_layout = (LinearLayout) findViewById(R.id.no_item_layout);

        // Checkout opens CartSummary_Activity without passing any extras, so the summary screen
        // has to find the cart itself.
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A total of zero blocks checkout. It is zero for an empty cart, and also after a
                // failed first fetch or when every line costs nothing.
                if (total == 0) {
                    Toast.makeText(Cart_Activity.this, "Your cart is empty", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Cart_Activity.this, CartSummary_Activity.class);
                    startActivity(intent);
                }
            }
        });

        // These labels are set once here; a language change picked up later in onResume does not
        // relabel them.
        btnContinue.setText(resources_language.getString(R.string.cart_home));
        txtEstimate.setText(resources_language.getString(R.string.cart_estimate));
        btnCheckout.setText(resources_language.getString(R.string.cart_checkout));

        // The continue button starts hidden, but its listener is still set and would open the home
        // page if it were ever made visible.
        btnContinue.setVisibility(View.GONE);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Cart_Activity.this, HomePage_Travel_Update.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Called from addWish after a product is added to the wishlist. The arguments identify the
     * exact cart line (own product id, merchant, type and check-in date) so that the popup's
     * cancel button can delete that line through deleteItem. For travel packages the wishlist is
     * keyed by the parent id, but the cart line is keyed by its own id, which is why the caller
     * passes the cart id here.
     */
    private void wishlist_custompopup(String id_product, String merchant, String product_type, String date_check_in) {


        final String id = id_product;
        final String merchant_id =merchant;
        final String prod_type=product_type;
        final String date_checkin = date_check_in;
        LayoutInflater inflater = getLayoutInflater();
        View popup = inflater.inflate(R.layout.popup_alert_wishlist_cart, null);


        Button btnagree = (Button) popup.findViewById(R.id.btnagree);
        Button btncancel = (Button) popup.findViewById(R.id.btncancel);


        TextView txtTitle = (TextView) popup.findViewById(R.id.txtTitle);
        TextView txtItem = (TextView) popup.findViewById(R.id.txtItem);


        if (popup.getParent() != null) {
            ((ViewGroup) popup.getParent()).removeView(popup);
        }

        // A single rounded rectangle serves as the background of both buttons; the eight radii are
        // x and y pairs for the four corners, each 10 px, and it is filled with the secondary
        // theme colour.
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shapeDrawable.setColor(Color.parseColor(secondary_color));

        btncancel.setBackgroundDrawable(shapeDrawable);
        btncancel.setTextColor(Color.parseColor(button_color));
        btnagree.setBackgroundDrawable(shapeDrawable);
        btnagree.setTextColor(Color.parseColor(button_color));

        // The dialog has no title and can be closed with back or an outside touch, which leaves
        // the item in both the cart and the wishlist.
        final Dialog wislist_dialog = new Dialog(Cart_Activity.this);
        wislist_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wislist_dialog.setContentView(popup);
        wislist_dialog.setCancelable(true);


        // The window's current attributes are copied first so that only the width changes to full
        // screen width; the transparent background lets the popup layout's own shape show through.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(wislist_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wislist_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        wislist_dialog.getWindow().setAttributes(lp);
        wislist_dialog.getWindow().setGravity(Gravity.CENTER);
        wislist_dialog.show();

        // "cancel" removes the item from the cart after it was saved to the wishlist
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new deleteItem(id, merchant_id, prod_type, date_checkin).execute();
                wislist_dialog.dismiss();
            }
        });

        // Agreeing only closes the popup; the line stays in the cart and the product stays in the
        // wishlist.
        btnagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wislist_dialog.dismiss();
            }
        });


        // The title and message come from the localized resources, so they follow the language
        // read in the most recent onResume.
        txtTitle.setText(resources_language.getString(R.string.cart_wishlistsaved));
        txtItem.setText(resources_language.getString(R.string.cart_wishlistmessage));
    }


    /**
     * Shows the dialog first and only then replaces its content with the custom layout, because a
     * ProgressDialog builds its own content view during its first show and would overwrite a
     * layout set earlier. A BadTokenException, thrown when the activity window is no longer
     * usable, is swallowed so the caller still gets a dialog object. Callers call show() again on
     * the result, which keeps an already showing dialog visible.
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

    //create menu in menu bar
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        // Returning true makes the inflated menu appear in the toolbar.
        return true;
    }

    //it event on click menu bar
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menuRight item toggles the drawer that slides in from the right edge; every other
        // item falls through to the default handling.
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

    public void onResume() {

        super.onResume();


        //language choices updates
        SharedPreferences language_pref = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // The language is read again on each resume so that views built from now on (view holders,
        // popups) use the current choice; labels set in onCreate keep the old text.
        language = language_pref.getString("language", "en");

        String actualRegional = LocaleHelper.getLanguage(this);
        boolean result = actualRegional.equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(Cart_Activity.this, language);
        resources_language =
                context_language.getResources();

        // Data loads only for a signed-in user. Both tasks are started with execute(), which on
        // API 11 and later runs AsyncTasks one after another, so getCartItem binds the rows before
        // wishData replaces wishlist_id; the hearts use the ids held at bind time, and the new ids
        // apply on later binds.
        if (status.equals("1")) {
            checkingAgentStatus();
            new getCartItem().execute();
            new wishData().execute();
        }
        // The drawer is rebuilt on every resume whether or not the user is signed in, with the
        // status passed along so DrawerItem can choose its entries.
        new DrawerItem().DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    public void onPause() {

        super.onPause();

        // The same status test as in onResume, so the handler is only touched when onResume
        // created one through checkingAgentStatus.
        if (status.equals("1"))

        {
            handlerCheckAgent.removeMessages(0);

        }
    }

    /**
     * Loads the cart from the server and rebuilds the list and total. Results go through fields
     * rather than the return value: loaded_models stays null until the "cart" array has been read,
     * and no_connection is set when the request itself fails.
     */
    public class getCartItem extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        ArrayList<Cart_Model> loaded_models;
        boolean no_connection = false;


        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created on the UI thread before the background work starts
            // and is dismissed in onPostExecute on every path.
            pd = createProgressDialog(Cart_Activity.this);
            pd.show();
        }

        protected String doInBackground(String... params) {

            SharedPreferences sp = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            // With no saved cart id the getString default is null, and string concatenation then
            // puts the text "null" into the URL.
            String cartid = sp.getString("cartid", null);

            String link = "https://travelshop.example/ios/cartsummary.php?cartid=" + cartid + "&noid=1";


            System.out.println(link);

            URL url;
            HttpURLConnection connection = null;
            BufferedReader in = null;


            try {
                url = new URL(link);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // getResponseCode sends the request; for an error status of 400 or above,
                // getInputStream below throws an IOException, which is handled the same way as
                // having no network.
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                in =
                        new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder sbResult = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sbResult.append(inputLine);
                }
                in.close();

                String response_received = sbResult.toString();
                try {
                    JSONObject parentObject = new JSONObject(response_received);
                    // The response must be an object with a "cart" array. If that key is missing,
                    // the JSONException comes before the reset below, so total keeps its previous
                    // value and loaded_models stays null, which leaves the shown list unchanged.
                    JSONArray parentArray = parentObject.getJSONArray("cart");
                    // Totals are reset and a new list is started before parsing so a reload
                    // replaces the previous cart instead of adding to it. If parsing fails partway,
                    // the lines read so far stay in the list and in the total.
                    no_product = 0;
                    total = 0;

                    loaded_models = new ArrayList<>();

                    for (int i = 0; i < parentArray.length(); i++) {

                        JSONObject jsonObject = parentArray.getJSONObject(i);

                        Cart_Model cart_model = new Cart_Model();

                        // Each of these keys must be present on every line; a missing one throws
                        // JSONException and ends the loop, keeping only the lines read before it.
                        String name = jsonObject.getString("name");
                        String product_id = jsonObject.getString("id_product");
                        double price_no_dis = jsonObject.getDouble("price_no_dis");
                        String product_dis_price = jsonObject.getString("product_dis_price");
                        // Thousands separators are removed before parsing, e.g. "1,250.00" becomes
                        // "1250.00".
                        product_dis_price = product_dis_price.replace(",","");
                        String img_path = jsonObject.getString("img_path");

                        // The image URL gets one of two file suffixes depending on whether the
                        // path contains "storage"; Picasso loads the result in onBindViewHolder.
                        if (img_path.contains("storage"))
                            img_path += "l.jpg";
                        else
                            img_path += "large_default.jpg";

                        String taxamt = jsonObject.getString("taxamt");
                        String ship_price = jsonObject.getString("ship_price");

                        String cart_quantity = jsonObject.getString("cart_quantity");
                        String address_delivery = jsonObject.getString("address_delivery");
                        String address_confirmOrder = jsonObject.getString("address_confirmOrder");
                        String merchant = jsonObject.getString("merchant");
                        String merchant_name = jsonObject.getString("merchant_name");
                        String merchant_city = jsonObject.getString("merchant_city");

                        String product_type="";
                        String date_check_in="";
                        String parent_product_id="";

                        // A line that has "product_type" must also have "date_check_in" and
                        // "parent_product_id"; lines without it keep all three as empty strings,
                        // which the adapter treats as ordinary products.
                        if (jsonObject.has("product_type")) {
                            product_type = jsonObject.getString("product_type");
                            date_check_in = jsonObject.getString("date_check_in");
                            parent_product_id = jsonObject.getString("parent_product_id");
                        }
// check the price after discount is equal to none
                        boolean none = product_dis_price.equals("none");
                        String rawvalue_priceaftdiscount = product_dis_price;
                        double priceaftdiscount;
// change string to double
                        if (none || rawvalue_priceaftdiscount.equals("null") || rawvalue_priceaftdiscount.equals(""))
                            priceaftdiscount = 0.00;
                        else
                            priceaftdiscount = Double.valueOf(rawvalue_priceaftdiscount.trim());

                        // Saving per unit; e.g. a list price of 120.00 with a discounted price of
                        // 99.00 gives 21.00, which the adapter multiplies by the quantity.
                        double save_item = price_no_dis - priceaftdiscount;


                        //check if got tax amount
                        double total_tax;
                        double tax_amt;
                        // The same three markers mean no tax amount and give 0.00.
                        if (taxamt.equals("none") || taxamt.equals("null") || taxamt.equals(""))
                            tax_amt = 0.00;
                        else
                            tax_amt = Double.valueOf(taxamt.trim());

// checking for the value of ship price

                        double ship_price_double;
                        // The shipping price per unit uses the same three markers; it is stored on
                        // the model for display but never added to the total.
                        if (ship_price.equals("none") || ship_price.equals("null") || ship_price.equals(""))
                            ship_price_double = 0.00;
                        else
                            ship_price_double = Double.valueOf(ship_price.trim());

                        // cart_quantity must be a plain integer string such as "2".
                        int quantity = Integer.parseInt(cart_quantity);
                        // Line tax is taxamt minus the discounted line price. With taxamt 212.00,
                        // quantity 2 and a unit price of 100.00, total_tax is 212.00 − 200.00 =
                        // 12.00; a zero taxamt gives zero tax.
                        if (tax_amt == 0)
                            total_tax = 0;
                        else
                            total_tax = (tax_amt - (quantity * priceaftdiscount));


                        //start from here it pass all for object model
                        cart_model.setName(name);
                        cart_model.setId_product(product_id);
                        cart_model.setOriginal_price(price_no_dis);
                        cart_model.setAfter_discount(priceaftdiscount);
                        cart_model.setSave(save_item);
                        cart_model.setImg_path(img_path);
                        cart_model.setTotaltax(total_tax);
                        cart_model.setShip_price(ship_price_double);
                        cart_model.setCart_quantity(quantity);
                        cart_model.setAddress_confirmOrder(address_confirmOrder);
                        cart_model.setAddress_delivery(address_delivery);
                        cart_model.setMerchant(merchant);
                        cart_model.setMerchant_name(merchant_name);
                        cart_model.setMerchant_city(merchant_city);
                        cart_model.setProduct_type(product_type);
                        cart_model.setDate_check_in(date_check_in);
                        cart_model.setParent_product_id(parent_product_id);


                        //assign model and add to array list cart model
                        loaded_models.add(cart_model);

                        // The line subtotal is the discounted line price plus tax; continuing the
                        // example, 200.00 + 12.00 = 212.00, so whenever taxamt is non-zero the
                        // subtotal equals taxamt.
                        double priceafterdiscount = priceaftdiscount * quantity;
                        double sub_total = priceafterdiscount + total_tax;

                        System.out.println(" price " + priceaftdiscount + " tax " + total_tax + " q " + quantity + " = " + sub_total);

                        // total is written here on the background thread and read on the UI thread
                        // in onPostExecute and by the checkout button.
                        total = total + sub_total;

                        System.out.println(" total " + total);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                no_connection = true;
                Log.e("error", "cannot fetch data 1");
            } finally {
                // The reader may already be closed on the success path; closing a BufferedReader a
                // second time does nothing.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("error", String.valueOf(e));
                    }
                }
                if (connection != null)
                    connection.disconnect();
            }

            // The return value is unused; onPostExecute works from the task's fields and the
            // activity's total.
            return null;
        }

        protected void onPostExecute(String m) {
            super.onPostExecute(m);


            pd.dismiss();

            // Returning here leaves cart_models, the total label and the adapter exactly as the
            // previous load left them.
            if (no_connection) {
                connection_alert();
                return;
            }

            // The list is replaced only when parsing reached the point of creating loaded_models,
            // which includes a partial list after a parse error.
            if (loaded_models != null) {
                cart_models.clear();
                cart_models.addAll(loaded_models);
            }

            // Formatted with grouping and two decimals in the default locale, e.g. 1234.5 becomes
            // "1,234.50 MYR".
            txtTotal.setText(String.format("%,.2f", total) + " MYR");

            // This is the same list object, not a copy, so the new adapter sees later changes to
            // cart_models.
            ArrayList<Cart_Model> cart_models_temp = cart_models;

            // A new adapter and layout manager are attached on every load, so the list is fully
            // rebuilt and scrolls back to the top.
            CartListAdapter adapter = new CartListAdapter(Cart_Activity.this, cart_models_temp);
            adapter.notifyDataSetChanged();
            rv_cart.setAdapter(adapter);
            rv_cart.setLayoutManager(new LinearLayoutManager(Cart_Activity.this));

            // The empty-cart layout also shows when the parse failed, because the
            // list is then empty.
            if (cart_models.size() == 0)
                no_item_layout.setVisibility(View.VISIBLE);
            else
                no_item_layout.setVisibility(View.GONE);

        }
    }

    /**
     * Renders one card per Cart_Model and turns each button into the task that changes the server
     * cart; each of those tasks ends by reloading the cart through getCartItem, which attaches a
     * new adapter.
     */
    public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.CartDialogHolder> {
        Context c;
        ArrayList<Cart_Model> cart_models;

        public CartListAdapter(Context c, ArrayList<Cart_Model> cart_models) {
            this.c = c;
            this.cart_models = cart_models;
        }

        @Override
        public CartDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_cart_item, parent, false);
            CartDialogHolder holder = new CartDialogHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final CartDialogHolder holder, int position) {
            // Holders are recycled, so every view whose state depends on the line is set
            // explicitly in both branches of each condition below.
            final Cart_Model cart_model = cart_models.get(position);
            // Picasso scales the image to fit inside the thumbnail, shows an animation drawable
            // while loading and a placeholder image if loading fails.
            Picasso.with(c).load(cart_model.getImg_path()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(holder.item_thumbnail);
            holder.txtQuantity.setText(cart_model.getCart_quantity() + "");
            holder.txtName.setText(cart_model.getName());
            // The list price gets an "RM" prefix and is struck through by the paint flag set in
            // the holder constructor.
            holder.txtOriginal_Price.setText("RM" + String.format("%,.2f", cart_model.getOriginal_price()));
            holder.txtPrice.setText(String.format("%,.2f", cart_model.getAfter_discount()) + " MYR");

            // Equal prices blank the struck-through text and a higher list price makes it visible;
            // when the list price is lower, neither branch runs and the view keeps the text and
            // visibility set above and by earlier binds.
            if (cart_model.getOriginal_price() == cart_model.getAfter_discount())
                holder.txtOriginal_Price.setText("");
            else if (cart_model.getOriginal_price() > cart_model.getAfter_discount())
                holder.txtOriginal_Price.setVisibility(View.VISIBLE);

            // The flag and icon are reset before the search so that a recycled holder does not
            // keep the previous row's heart.
            holder.liked = false;
            holder.btnWishlist.setImageResource(R.drawable.heartsfilled_96);
            // Linear search of the wishlist ids; travel packages are matched by their parent
            // product id and other lines by their own id, and the search stops at the first match.
            for (int i = 0; i < wishlist_id.size(); i++) {

                String setProductID;

                if (cart_model.getProduct_type().equals("travel_package")) {
                    setProductID = cart_model.getParent_product_id();
                } else {
                    setProductID = cart_model.getId_product();
                }

                if (wishlist_id.get(i).equals(setProductID)) {
                    holder.btnWishlist.setImageResource(R.drawable.hearts_circle_red);
                    holder.liked = true;
                    break;
                }

            }

            // The shipping fee shown is unit shipping × quantity, e.g. 15.00 × 3 gives "45.00
            // MYR"; a zero price shows "-".
            if (cart_model.getShip_price() == 0)
                holder.txtShippingFee.setText("-");
            else
                holder.txtShippingFee.setText(String.format("%,.2f", (cart_model.getShip_price() * cart_model.getCart_quantity())) + " MYR");


            // The tax row and its title are hidden for lines without tax and shown again when a
            // recycled holder gets a taxed line.
            if (cart_model.getTotaltax() == 0) {
                holder.txtTax.setVisibility(View.GONE);
                holder.tax_title.setVisibility(View.GONE);
                System.out.println(" nope " + cart_model.getTotaltax());
            } else {
                holder.txtTax.setVisibility(View.VISIBLE);
                holder.tax_title.setVisibility(View.VISIBLE);
                holder.txtTax.setText(String.format("%,.2f", cart_model.getTotaltax()) + " MYR");
            }


            // Same formula as the subtotal in getCartItem, so the row subtotals add up to the
            // total shown at the bottom.
            double temp_sub = (cart_model.getAfter_discount() * cart_model.getCart_quantity()) + cart_model.getTotaltax();

            holder.txtSubtotal.setText(String.format("%,.2f", temp_sub) + " MYR");

            // Saving per unit times quantity, e.g. 21.00 × 2 gives "42.00 MYR"; the whole saving
            // row is hidden when this is zero.
            double saved = cart_model.getSave() * (cart_model.getCart_quantity());
            holder.txtSave.setText(String.format("%,.2f", saved) + " MYR");

            if (saved == 0)
                holder.save_layout.setVisibility(View.GONE);

            else
                holder.save_layout.setVisibility(View.VISIBLE);

            // Binding a line with quantity 0 sends a delete request right away, and deleteItem
            // then reloads the cart.
            if (cart_model.getCart_quantity() == 0) {
                new deleteItem(cart_model.getId_product(), cart_model.getMerchant(), cart_model.getProduct_type(), cart_model.getDate_check_in()).execute();
            }

            // A line is identified on the server by product id, merchant and, for travel packages,
            // the check-in date, so all four are passed along.
            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new deleteItem(cart_model.getId_product(), cart_model.getMerchant(), cart_model.getProduct_type(), cart_model.getDate_check_in()).execute();

                }
            });

            holder.icon_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Adding one unit first checks stock through checkProductQuantity, which only
                    // calls allocateQuantity when stock is available.
                    new checkProductQuantity(1, cart_model.getId_product(), cart_model.getMerchant(), "add", cart_model.getProduct_type(), cart_model.getDate_check_in()).execute();
                }

            });

            holder.icon_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Decreasing from 1 deletes the line instead of leaving a zero quantity; e.g.
                    // quantity 1 goes to deleteItem, while quantity 3 sends a "minus" update.
                    if (cart_model.getCart_quantity() - 1 == 0)
                        new deleteItem(cart_model.getId_product(), cart_model.getMerchant(), cart_model.getProduct_type(), cart_model.getDate_check_in()).execute();
                    else
                        new checkProductQuantity(1, cart_model.getId_product(), cart_model.getMerchant(), "minus", cart_model.getProduct_type(), cart_model.getDate_check_in()).execute();


                }

            });


            // An empty or "0" merchant marks a shipped line: shipping is shown and the outlet
            // block hidden. Any other merchant shows the outlet name and city and hides shipping.
            // checkProductQuantity uses the same test to choose which stock count applies.
            if (cart_model.getMerchant().equals("") || cart_model.getMerchant().equals("0")) {
                holder.selfcollect_space.setVisibility(View.GONE);
                holder.shipping_title.setVisibility(View.VISIBLE);
                holder.txtShippingFee.setVisibility(View.VISIBLE);
            } else {
                holder.selfcollect_space.setVisibility(View.VISIBLE);
                holder.txtOutletname.setText(cart_model.getMerchant_name());
                holder.txtOutletAddress.setText(cart_model.getMerchant_city());
                holder.shipping_title.setVisibility(View.GONE);
                holder.txtShippingFee.setVisibility(View.GONE);

            }

            // A click on the whole card reaches this listener through the holder's onClick, and
            // the listener's body is empty; the product page opens only from name_layout below.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });

            // Opens the product page with "ID_PRODUCT"; travel packages pass their parent product
            // id, other lines their own id.
            holder.name_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(c, Product_Details_Page_Update.class);
                    Bundle b = new Bundle();
                    if (cart_model.getProduct_type().equals("travel_package")) {
                        b.putString("ID_PRODUCT", cart_model.getParent_product_id());
                    } else {
                        b.putString("ID_PRODUCT", cart_model.getId_product());
                    }


                    i.putExtras(b);
                    c.startActivity(i);
                }
            });


            holder.btnWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The liked flag is flipped as soon as the request starts, before the server
                    // answers; the icon itself changes in the task's onPostExecute.
                    if (holder.liked) {


                        if (cart_model.getProduct_type().equals("travel_package")) {
                            new deleteWish(cart_model.getParent_product_id(), holder.btnWishlist).execute();
                        } else {
                            new deleteWish(cart_model.getId_product(), holder.btnWishlist).execute();
                        } holder.liked = false;

                    } else {


                        if (cart_model.getProduct_type().equals("travel_package")) {
                            // The wishlist entry uses the parent id, while cart_product_id carries
                            // the line's own id so that the popup's delete option removes the
                            // right cart line; it is set before execute so it is ready when
                            // onPostExecute runs.
                            addWish add_wish = new addWish(cart_model.getParent_product_id(), holder.btnWishlist, cart_model.getMerchant(), cart_model.getProduct_type(), cart_model.getDate_check_in());
                            add_wish.cart_product_id = cart_model.getId_product();
                            add_wish.execute();
                        } else
                            new addWish(cart_model.getId_product(), holder.btnWishlist, cart_model.getMerchant(), cart_model.getProduct_type(), cart_model.getDate_check_in()).execute();
                        holder.liked = true;
                    }

                }
            });

            // Only travel packages show a booking date row, filled with the check-in date from the
            // cart JSON.
            if (cart_model.getProduct_type().equals("travel_package")) {

                holder.booking_date_layout.setVisibility(View.VISIBLE);
                holder.txtDate.setText(cart_model.getDate_check_in());
            } else {
                holder.booking_date_layout.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // The count follows the shared cart_models list.
            return cart_models.size();
        }

        /**
         * Finds every view of a cart card once and sets the labels that don't depend on the line;
         * onBindViewHolder fills in the rest.
         */
        class CartDialogHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            ImageView item_thumbnail;

            ImageView btnWishlist, btnRemove, icon_add, icon_remove;
            TextView txtOriginal_Price;
            TextView txtPrice, txtShippingFee, txtTax, txtSubtotal, txtSave;
            TextView txtOutletname, txtOutletAddress, txtQuantity;
            TextView date_title, txtDate;

            LinearLayout selfcollect_space;
            RelativeLayout booking_date_layout;
            RelativeLayout save_layout, name_layout;
            TextView shipping_title, txtOutletname_title, tax_title, price_title, subtotal_title, save_title;


            ItemClickListener itemClickListener;
            boolean liked;

            public CartDialogHolder(View itemView) {
                super(itemView);


                txtName = (TextView) itemView.findViewById(R.id.txtName);
                item_thumbnail = (ImageView) itemView.findViewById(R.id.item_thumbnail);

                txtOriginal_Price = (TextView) itemView.findViewById(R.id.txtOriginal_Price);
                // The strike-through flag is added to the existing paint flags once per holder, so
                // it stays on across rebinds.
                txtOriginal_Price.setPaintFlags(txtOriginal_Price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                txtShippingFee = (TextView) itemView.findViewById(R.id.txtShippingFee);
                txtTax = (TextView) itemView.findViewById(R.id.txtTax);
                txtSubtotal = (TextView) itemView.findViewById(R.id.txtSubtotal);
                txtSave = (TextView) itemView.findViewById(R.id.txtSave);
                txtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);

                btnRemove = (ImageView) itemView.findViewById(R.id.btnRemove);
                icon_add = (ImageView) itemView.findViewById(R.id.icon_add);
                icon_remove = (ImageView) itemView.findViewById(R.id.icon_remove);

                txtOutletname = (TextView) itemView.findViewById(R.id.txtOutletname);
                txtOutletAddress = (TextView) itemView.findViewById(R.id.txtOutletAddress);

                btnWishlist = (ImageView) itemView.findViewById(R.id.btnWishlist);
                liked = false;

                tax_title = (TextView) itemView.findViewById(R.id.tax_title);
                selfcollect_space = (LinearLayout) itemView.findViewById(R.id.selfcollect_space);
                shipping_title = (TextView) itemView.findViewById(R.id.shipping_title);
                txtOutletname_title = (TextView) itemView.findViewById(R.id.txtOutletname_title);
                price_title = (TextView) itemView.findViewById(R.id.price_title);
                subtotal_title = (TextView) itemView.findViewById(R.id.subtotal_title);
                save_title = (TextView) itemView.findViewById(R.id.save_title);

                booking_date_layout = (RelativeLayout) itemView.findViewById(R.id.booking_date_layout);
                date_title = (TextView) itemView.findViewById(R.id.date_title);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                save_layout = (RelativeLayout) itemView.findViewById(R.id.save_layout);
                name_layout = (RelativeLayout) itemView.findViewById(R.id.name_layout);

                date_title.setTextColor(Color.parseColor("#64c1ff"));
                date_title.setTextColor(Color.parseColor("#64c1ff"));

                // Labels come from resources_language at the time the holder is created.
                // txtOutletAddress gets a default text here, which onBindViewHolder overwrites
                // with the merchant city for outlet lines.
                txtOutletname_title.setText(resources_language.getString(R.string.cart_outlet));
                txtOutletAddress.setText(resources_language.getString(R.string.cart_redeem));
                price_title.setText(resources_language.getString(R.string.cart_unitprice));
                shipping_title.setText(resources_language.getString(R.string.cart_shipping));
                subtotal_title.setText(resources_language.getString(R.string.cart_subtotal));
                save_title.setText(resources_language.getString(R.string.cart_save));

                // The whole card forwards clicks to this holder's onClick.
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // Forwards the current layout position; itemClickListener must be set before the
                // first click, which onBindViewHolder does on every bind.
                itemClickListener.onItemClick(getLayoutPosition());
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }
        }

        private void openDetailActivity(String catName) {

        }
    }

    /**
     * Starts a self-repeating check every 5000 ms on a new Handler tied to the main thread. The
     * status is read again into a local variable that shadows the field; when it is not "1", no
     * handler is created. Each call replaces handlerCheckAgent, and onPause removes the pending
     * runnable from the current one.
     */
    private void checkingAgentStatus() {

        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status = login_page_activity_travel.getPreferences(Cart_Activity.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            final int delay = 5000; //milliseconds
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {

                        SharedPreferences pref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent = pref.getString("agent", "");

                        // The check runs only when an agent value is stored that is neither empty
                        // nor the text "null".
                        if (!agent.equals("") && !agent.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(Cart_Activity.this);
                        }
                    }
                    // The runnable posts itself again after every run, so it keeps repeating until
                    // its message is removed in onPause.
                    handlerCheckAgent.postDelayed(this, delay);
                }
            }, delay);
        }
    }


    /**
     * Loads the user's wishlist as a top-level JSON array of objects, each with an "id_product",
     * and replaces wishlist_id with those ids.
     */
    public class wishData extends
            AsyncTask<String, String, String> {
        ProgressDialog pd;
        ArrayList<String> loaded_ids;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd = createProgressDialog(Cart_Activity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);

            // The wishlist is looked up by the saved "aKey"; a missing key is sent as the text
            // "null".
            String link = "https://travelshop.example/ios/wishlist.php?action=list&aKey=" + sharedPreferences.getString("aKey", null);

            URL url;
            HttpURLConnection connection = null;


            try {
                url = new URL(link);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url.getPath());
                System.out.println("Response Code : " + responseCode);

                BufferedReader in =
                        new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder sbResult = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sbResult.append(inputLine);
                }
                in.close();

                try {
                    JSONArray jsonArray = new JSONArray(sbResult.toString());

                    // The id list is created only after the array has parsed, so a network or
                    // parse failure leaves loaded_ids null and wishlist_id unchanged.
                    loaded_ids = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);
                        String id_product = object.getString("id_product");


                        loaded_ids.add(id_product);

                    }

                } catch (JSONException e) {
                    Log.e("error", String.valueOf(e));
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            pd.dismiss();

            // The list is replaced in place instead of assigned, so any code that holds the same
            // list sees the new ids; the adapter is not notified, so hearts update on the next
            // bind.
            if (loaded_ids != null) {
                wishlist_id.clear();
                wishlist_id.addAll(loaded_ids);
            }


        }
    }

    /**
     * Adds a product to the wishlist. cart_product_id stays null unless the caller sets it before
     * execute, and the popup then falls back to id_product.
     */
    public class addWish extends
            AsyncTask<String, String, String> {
        ProgressDialog pd;
        ImageView clicked_hearts;
        String id_product;
        String merchant_id, product_type, date_check_in;
        String cart_product_id;

        public addWish(String id_product, ImageView clicked_hearts, String merchant_id, String product_type, String date_check_in) {
            this.id_product = id_product;
            this.clicked_hearts = clicked_hearts;
            this.merchant_id = merchant_id;
            this.product_type = product_type;
            this.date_check_in = date_check_in;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);

            // The product and the "aKey" are both sent as query parameters of a GET request.
            String link = "https://travelshop.example/ios/wishlist.php?action=add&aKey=" + sharedPreferences.getString("aKey", null) + "&product=" + this.id_product;

            URL url;
            HttpURLConnection connection = null;


            try {
                url = new URL(link);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url.getPath());
                System.out.println("Response Code : " + responseCode);

                BufferedReader in =
                        new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder sbResult = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sbResult.append(inputLine);
                }
                in.close();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            // This runs whatever the request returned: it reloads the wishlist ids, sets the red
            // heart and opens the popup offering to take the line out of the cart.
            new wishData().execute();
            clicked_hearts.setImageResource(R.drawable.hearts_circle_red);
            wishlist_custompopup(cart_product_id != null ? cart_product_id : id_product, merchant_id, product_type, date_check_in);

        }
    }

    /**
     * Removes a product from the wishlist by id, then reloads the ids and restores the heart icon
     * that unmatched rows show.
     */
    public class deleteWish extends
            AsyncTask<String, String, String> {
        ProgressDialog pd;
        String id_product;
        ImageView clicked_hearts;

        public deleteWish(String id_product, ImageView clicked_hearts) {
            this.id_product = id_product;
            this.clicked_hearts = clicked_hearts;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);

            // Same endpoint as addWish with action "del"; the response body is read but not
            // parsed.
            String link = "https://travelshop.example/ios/wishlist.php?action=del&aKey=" + sharedPreferences.getString("aKey", null) + "&product=" + this.id_product;

            URL url;
            HttpURLConnection connection = null;


            try {
                url = new URL(link);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url.getPath());
                System.out.println("Response Code : " + responseCode);

                BufferedReader in =
                        new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder sbResult = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sbResult.append(inputLine);
                }
                in.close();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            new wishData().execute();
            // The heart goes back to the same icon onBindViewHolder uses for rows not found in
            // wishlist_id.
            clicked_hearts.setImageResource(R.drawable.heartsfilled_96);

        }
    }

    /**
     * Sends the quantity change to the server and then reloads the cart in either outcome. error
     * stays null when the request or the parse fails.
     */
    public class allocateQuantity extends
            AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;

        int quantity;
        String productid;
        String merchant_id, action;
        String product_type;
        String date_check_in;

        public allocateQuantity(int quantity, String productid, String merchant_id, String action, String product_type, String date_check_in) {
            this.quantity = quantity;
            this.productid = productid;
            this.merchant_id = merchant_id;
            this.action = action;
            this.product_type = product_type;
            this.date_check_in = date_check_in;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd = createProgressDialog(Cart_Activity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences pref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String akey = pref.getString("aKey", null);
            String cartid = pref.getString("cartid", null);

            // The request carries the user key, the amount to change by, product, cart and
            // merchant ids and "add" or "minus"; the shown callers always pass an amount of 1.
            String link = "https://travelshop.example/ios/updatecart.php?aKey=" + akey + "&quan=" + quantity + "&pid=" + productid + "&cid=" + cartid + "&mid=" + merchant_id + "&action=" + action;

            // Travel package lines are also told apart by check-in date, so it is added to
            // identify the line.
            if (product_type.equals("travel_package")) {
                link = link + "&date_check_in=" + date_check_in;
            }

            URL url;
            HttpURLConnection connection = null;


            try {
                url = new URL(link);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url.getPath());
                System.out.println("Response Code : " + responseCode);

                BufferedReader in =
                        new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder sbResult = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sbResult.append(inputLine);
                }
                in.close();

                String response_received = sbResult.toString();

                try {
                    JSONObject jsonObj = new JSONObject(response_received);
                    error = jsonObj.getString("error");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            pd.dismiss();

            // Only the exact text "none" counts as success; "none".equals also copes with a null
            // error, which falls into the "Low Quantity" branch.
            if ("none".equals(error)) {
                Toast.makeText(Cart_Activity.this.getApplicationContext(), "Quantity Updated", Toast.LENGTH_LONG).show();
                new getCartItem().execute();
            } else {
                Toast.makeText(Cart_Activity.this.getApplicationContext(), "Low Quantity", Toast.LENGTH_LONG).show();
                new getCartItem().execute();
            }

        }
    }

    /**
     * Asks the server how much stock a product has for shipping and for self-collect at a
     * merchant, and starts allocateQuantity only when the requested change is allowed.
     */
    public class checkProductQuantity extends
            AsyncTask<String, String, String> {
        ProgressDialog pd;

        String response_received = "";

        int quantity;
        String productid;
        String merchant_id, action;
        String product_type;
        String date_check_in;
        int quantity_shipping;
        int quantity_self_collect;

        public checkProductQuantity(int quantity, String productid, String merchant_id, String action, String product_type, String date_check_in) {
            this.quantity = quantity;
            this.productid = productid;
            this.merchant_id = merchant_id;
            this.action = action;
            this.product_type = product_type;
            this.date_check_in = date_check_in;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {


            String link = "https://travelshop.example/ios/check_quantity.php?id_product=" + productid + "&mid=" + merchant_id;

            System.out.print(link);

            URL url;
            // The URL uses HTTPS, which makes the cast of the opened connection to
            // HttpsURLConnection valid.
            HttpsURLConnection conn = null;


            try {
                url = new URL(link);

                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in =
                        new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder sbResult = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sbResult.append(inputLine);
                }
                in.close();

                response_received = sbResult.toString();

                try {
                    JSONObject parentObject = new JSONObject(response_received);
                    String shipping = parentObject.getString("quantity_shipping");
                    String self_collect = parentObject.getString("quantity_self_collect");

                    // The text "null" means no stock and becomes 0; both counts also stay 0 when
                    // the request or parse fails, so an "add" then shows "Low Quantity".
                    if (shipping.equals("null"))
                        quantity_shipping = 0;
                    else
                        quantity_shipping = Integer.parseInt(shipping);
                    if (self_collect.equals("null"))
                        quantity_self_collect = 0;
                    else
                        quantity_self_collect = Integer.parseInt(self_collect);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            // no merchant means shipping stock applies, otherwise self-collect stock
            if (merchant_id.equals("0") || merchant_id.equals("")) {

                // Decreasing is never blocked by stock; only "add" needs a count above zero, e.g.
                // a shipped line with a shipping stock of 0 just shows "Low Quantity" and changes
                // nothing.
                if (action.equals("minus"))
                    new allocateQuantity(quantity, productid, merchant_id, action, product_type, date_check_in).execute();
                else {
                    if (quantity_shipping > 0)
                        new allocateQuantity(quantity, productid, merchant_id, action, product_type, date_check_in).execute();
                    else {
                        Toast.makeText(Cart_Activity.this.getApplicationContext(), "Low Quantity", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (action.equals("minus"))
                    new allocateQuantity(quantity, productid, merchant_id, action, product_type, date_check_in).execute();
                else {
                    // Outlet lines check the self-collect count instead of the shipping count.
                    if (quantity_self_collect > 0)
                        new allocateQuantity(quantity, productid, merchant_id, action, product_type, date_check_in).execute();
                    else {
                        Toast.makeText(Cart_Activity.this.getApplicationContext(), "Low Quantity", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Deletes one cart line on the server and then reloads the cart. The line is identified by
     * cart id, product id, merchant and, for travel packages, check-in date.
     */
    public class deleteItem extends
            AsyncTask<String, String, String> {
        ProgressDialog pd;
        String productid;
        String product_type, date_check_in;

        String merchant_id;

        public deleteItem(String productid, String merchant_id, String product_type, String date_check_in) {
            this.productid = productid;
            this.merchant_id = merchant_id;
            this.date_check_in = date_check_in;
            this.product_type = product_type;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd = createProgressDialog(Cart_Activity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... arg0) {


            SharedPreferences pref = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String cartid = pref.getString("cartid", null);

            System.out.println("PRODUCT ID " + productid);
            // The cart id comes from the same "LoginPreferences" entry that getCartItem uses, so
            // the delete targets the cart that was loaded.
            String link = "https://travelshop.example/ios/deleteitem.php?&cartid=" + cartid + "&idp=" + productid + "&mid=" + merchant_id;

            if (product_type.equals("travel_package")) {
                link = link + "&date_check_in=" + date_check_in;
            }

            System.out.print(link);
            URL url;
            HttpURLConnection connection = null;


            try {
                url = new URL(link);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in =
                        new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder sbResult = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sbResult.append(inputLine);
                }
                in.close();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            pd.dismiss();
            // The cart is reloaded and "Item Removed" is shown whatever the server answered, since
            // the response body is not checked.
            new getCartItem().execute();
            Toast.makeText(Cart_Activity.this.getApplicationContext(), "Item Removed", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Shown by getCartItem when the cart request fails; the single OK button only closes the
     * alert, and the list keeps its previous content.
     */
    public void connection_alert() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(Cart_Activity.this);
        builder1.setTitle("No Internet Connection");
        builder1.setMessage("You need to have mobile data or Wifi to access this");
        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    /**
     * Plain data holder for one cart line. getCartItem sets name, ids, both prices, save, image
     * path, tax, shipping, quantity, addresses, merchant fields, product type, check-in date and
     * parent id; the other fields are never set here and stay at their defaults.
     */
    public class Cart_Model {

        String name;
        String id_image;
        String img_path;
        String id_image_path;
        /**
         * Price before discount, per unit.
         */
        double original_price;
        /**
         * Discounted price per unit; 0.00 when the server sent "none", "null" or an empty string.
         */
        double after_discount;
        Double dis_amount;
        /**
         * Boxed types: getSave, getTotaltax, getShip_price and getCart_quantity are unboxed by the
         * adapter's arithmetic and == 0 tests, and getCartItem sets all four for every line, so
         * they are never null when a row is bound.
         */
        Double save;
        String desc_short, desc;
        Integer nobought, allow_self_collect;
        String id_product;
        Integer new_product;
        /**
         * Derived line tax (taxamt minus discounted price × quantity), not the raw tax amount from
         * the server.
         */
        Double totaltax;
        /**
         * Shipping per unit; the adapter multiplies it by the quantity for display.
         */
        Double ship_price;
        Integer cart_quantity;
        Integer is_virtual;
        int freebies;
        Integer is_refund;
        Integer limit_area;
        String limit_area_remark;
        String address_delivery;
        String address_confirmOrder;
        String reduc_type;
        String expiry;
        String id_zone;
        /**
         * An int field separate from totaltax; getCartItem does not set it, so it stays 0.
         */
        int taxamt;
        String attribute_value;
        String address;
        String child;


        String discount_amt;
        String merchant, merchant_name, merchant_city, city;

        /**
         * product_type "travel_package" switches the wishlist and product page to
         * parent_product_id and adds date_check_in to update and delete requests.
         */
        String product_type, date_check_in, parent_product_id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId_image() {
            return id_image;
        }

        public void setId_image(String id_image) {
            this.id_image = id_image;
        }

        public String getImg_path() {
            return img_path;
        }

        public void setImg_path(String img_path) {
            this.img_path = img_path;
        }

        public String getId_image_path() {
            return id_image_path;
        }

        public void setId_image_path(String id_image_path) {
            this.id_image_path = id_image_path;
        }

        public double getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(double original_price) {
            this.original_price = original_price;
        }

        public double getAfter_discount() {
            return after_discount;
        }

        public void setAfter_discount(double after_discount) {
            this.after_discount = after_discount;
        }

        public Double getDis_amount() {
            return dis_amount;
        }

        public void setDis_amount(Double dis_amount) {
            this.dis_amount = dis_amount;
        }

        /**
         * Saving per unit; the adapter multiplies it by the quantity.
         */
        public Double getSave() {
            return save;
        }

        public void setSave(Double save) {
            this.save = save;
        }

        public String getDesc_short() {
            return desc_short;
        }

        public void setDesc_short(String desc_short) {
            this.desc_short = desc_short;
        }

        public Integer getNobought() {
            return nobought;
        }

        public void setNobought(Integer nobought) {
            this.nobought = nobought;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public Integer getAllow_self_collect() {
            return allow_self_collect;
        }

        public void setAllow_self_collect(Integer allow_self_collect) {
            this.allow_self_collect = allow_self_collect;
        }

        public String getId_product() {
            return id_product;
        }

        public void setId_product(String id_product) {
            this.id_product = id_product;
        }

        public Integer getNew_product() {
            return new_product;
        }

        public void setNew_product(Integer new_product) {
            this.new_product = new_product;
        }

        /**
         * Returns the derived line tax; a zero value hides the tax row.
         */
        public Double getTotaltax() {
            return totaltax;
        }

        public void setTotaltax(Double totaltax) {
            this.totaltax = totaltax;
        }

        public Double getShip_price() {
            return ship_price;
        }

        public void setShip_price(Double ship_price) {
            this.ship_price = ship_price;
        }

        /**
         * Quantity in the cart; a bound line with 0 triggers an immediate delete.
         */
        public Integer getCart_quantity() {
            return cart_quantity;
        }

        public void setCart_quantity(Integer cart_quantity) {
            this.cart_quantity = cart_quantity;
        }

        public Integer getIs_virtual() {
            return is_virtual;
        }

        public void setIs_virtual(Integer is_virtual) {
            this.is_virtual = is_virtual;
        }

        public Integer getIs_refund() {
            return is_refund;
        }

        public void setIs_refund(Integer is_refund) {
            this.is_refund = is_refund;
        }

        public Integer getLimit_area() {
            return limit_area;
        }

        public void setLimit_area(Integer limit_area) {
            this.limit_area = limit_area;
        }

        public String getLimit_area_remark() {
            return limit_area_remark;
        }

        public void setLimit_area_remark(String limit_area_remark) {
            this.limit_area_remark = limit_area_remark;
        }

        public String getAddress_delivery() {
            return address_delivery;
        }

        public void setAddress_delivery(String address_delivery) {
            this.address_delivery = address_delivery;
        }

        public String getAddress_confirmOrder() {
            return address_confirmOrder;
        }

        public void setAddress_confirmOrder(String address_confirmOrder) {
            this.address_confirmOrder = address_confirmOrder;
        }

        public String getReduc_type() {
            return reduc_type;
        }

        public void setReduc_type(String reduc_type) {
            this.reduc_type = reduc_type;
        }

        public String getExpiry() {
            return expiry;
        }

        public void setExpiry(String expiry) {
            this.expiry = expiry;
        }

        public String getId_zone() {
            return id_zone;
        }

        public void setId_zone(String id_zone) {
            this.id_zone = id_zone;
        }

        public int getTaxamt() {
            return taxamt;
        }

        public void setTaxamt(int taxamt) {
            this.taxamt = taxamt;
        }

        public String getDiscount_amt() {
            return discount_amt;
        }

        public void setDiscount_amt(String discount_amt) {
            this.discount_amt = discount_amt;
        }

        /**
         * The merchant id as text; "" and "0" both mark a shipped line rather than an outlet line.
         */
        public String getMerchant() {
            return merchant;
        }

        public void setMerchant(String merchant) {
            this.merchant = merchant;
        }

        public String getMerchant_name() {
            return merchant_name;
        }

        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }

        public String getMerchant_city() {
            return merchant_city;
        }

        public void setMerchant_city(String merchant_city) {
            this.merchant_city = merchant_city;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAttribute_value() {
            return attribute_value;
        }

        public void setAttribute_value(String attribute_value) {
            this.attribute_value = attribute_value;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getChild() {
            return child;
        }

        public void setChild(String child) {
            this.child = child;
        }

        public int getFreebies() {
            return freebies;
        }

        public void setFreebies(int freebies) {
            this.freebies = freebies;
        }

        public String getProduct_type() {
            return product_type;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        /**
         * The check-in date string from the cart JSON, shown on travel package cards and sent with
         * their update and delete requests.
         */
        public String getDate_check_in() {
            return date_check_in;
        }

        public void setDate_check_in(String date_check_in) {
            this.date_check_in = date_check_in;
        }

        /**
         * Empty for lines without a product_type; for travel packages it keys the wishlist and the
         * product details page.
         */
        public String getParent_product_id() {
            return parent_product_id;
        }

        public void setParent_product_id(String parent_product_id) {
            this.parent_product_id = parent_product_id;
        }
    }


}
