/*
 * Loads one product by id in GetProduct, fills the name, price, description and picture, and keeps
 * the parsed JSON in product for the cart step. The Add to cart button stays hidden until that
 * JSON is parsed, so addToCart and AddToCart, which both read product, are only reached once it is
 * set; OPEN_ADD_TO_CART calls addToCart straight after loading. A travel_package goes to
 * Product_Travel_Booking with its outlets, while any other product is added through AddToCart,
 * which reports in a toast and opens the cart. The menu button toggles the right-hand drawer.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A deal's details (ID_PRODUCT): picture, name, price and description from product_detail. Add
 * to cart hands a travel package to Product_Travel_Booking with its outlets, and adds any other
 * product to the cart at once. OPEN_ADD_TO_CART starts that step as soon as the product is loaded.
 */
public class Product_Details_Page_Update extends AppCompatActivity {

    DrawerLayout drawer;
    Resources resources_language;
    String id_product;
    boolean open_add_to_cart;
    JSONObject product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the starting intent has to carry extras; the
        // id defaults to the empty string.
        id_product = bundle.getString("ID_PRODUCT", "");
        open_add_to_cart = bundle.getBoolean("OPEN_ADD_TO_CART", false);
        resources_language = LocaleHelper.setLocale(this, getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en")).getResources();
        setContentView(R.layout.product_details_page_update);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer), (RecyclerView) findViewById(R.id.rv_additional_drawer),
                new Login_Page_Activity_Travel().getPreferences(this, "status"), drawer);

        Button btnAddCart = (Button) findViewById(R.id.btnAddCart);
        btnAddCart.setText(resources_language.getString(R.string.product_addtocart));
        // Hidden until GetProduct has parsed product, since addToCart reads it and cannot work
        // while it is null.
        btnAddCart.setVisibility(View.GONE);
        btnAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        new GetProduct().execute();
    }

    void addToCart() {
        if (product.optString("product_type").equals("travel_package")) {
            Intent intent = new Intent(this, Product_Travel_Booking.class);
            intent.putExtra("ID_PRODUCT", id_product);
            // The outlet array is wrapped as {"outlet": [...]} for the booking screen; a missing
            // array appears as null inside that text.
            intent.putExtra("OUTLETJSON", "{\"outlet\":" + product.optJSONArray("outlet") + "}");
            startActivity(intent);
        } else {
            new AddToCart().execute();
        }
    }

    public class GetProduct extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response_received = "", error_badurl = "";

        @Override
        protected void onPreExecute() {
            pd = Hotel_Activity_Details.createProgressDialog(Product_Details_Page_Update.this);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                response_received = Booking_List_WShuttle_Activity.getUrl("https://shop.example/ios/product_detail.php?id=" + id_product + "&platform=travel");
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Offline wins over every other outcome and returns before any parsing.
            if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Product_Details_Page_Update.this);
                return;
            }
            try {
                // An IOException leaves response_received empty, which makes this parse throw as
                // well, so a failed request and a body that is not a product both end in the
                // catch; the price line then shows after_discount (default 0) with grouping and
                // two decimals, e.g. 1234.5 becomes "RM 1,234.50" in an English locale.
                product = new JSONObject(response_received);
                ((TextView) findViewById(R.id.txtName)).setText(product.getString("name"));
                ((TextView) findViewById(R.id.txtPrice)).setText("RM " + String.format("%,.2f", product.optDouble("after_discount", 0)));
                ((TextView) findViewById(R.id.txtDesc)).setText(Html.fromHtml(product.optString("desc")));
                if (!product.optString("img_path").equals("")) {
                    Picasso.with(Product_Details_Page_Update.this).load(product.getString("img_path")).into((ImageView) findViewById(R.id.img_item));
                }
                // Reached only when every field above was set; a missing name throws first and the
                // button stays hidden.
                findViewById(R.id.btnAddCart).setVisibility(View.VISIBLE);
                // The automatic step runs after the button is shown, so a travel package opens its
                // booking screen straight away on every load.
                if (open_add_to_cart) {
                    addToCart();
                }
            } catch (JSONException e) {
                // Shows the exception text when the request failed, otherwise the raw body that
                // could not be parsed.
                ConnectionError.badurl_alert(error_badurl.equals("") ? response_received : error_badurl, Product_Details_Page_Update.this);
            }
        }
    }

    /** Adds one of the product to the stored cart (to collect at its first outlet, if it has one) and opens the cart. */
    public class AddToCart extends AsyncTask<String, String, String> {
        /**
         * An empty error means success; it gets the server's "error" field, empty when absent, or
         * the exception text.
         */
        String error = "";
        /**
         * Computed when the task object is created on the main thread: the merchant_ID of the
         * first outlet, or "" when there are none, sent as mid.
         */
        String outlet = product.optJSONArray("outlet") == null || product.optJSONArray("outlet").length() == 0 ? ""
                : product.optJSONArray("outlet").optJSONObject(0).optString("merchant_ID");

        @Override
        protected String doInBackground(String... args) {
            SharedPreferences login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            try {
                error = new JSONObject(Booking_List_WShuttle_Activity.getUrl("https://deals.example/ios/addtocart.php?aKey=" + login.getString("aKey", null)
                        + "&cartid=" + login.getString("cartid", null) + "&id_product=" + id_product + "&action=add&quantity=1&mid=" + outlet)).optString("error");
            } catch (IOException | JSONException e) {
                error = "" + e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!error.equals("")) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Added to cart", Toast.LENGTH_LONG).show();
                // The cart opens only when no error was reported.
                startActivity(new Intent(Product_Details_Page_Update.this, Cart_Activity.class));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item opens the right-hand drawer when closed and closes it when open.
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context makes the activity's own resources follow the stored language
        // too.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
