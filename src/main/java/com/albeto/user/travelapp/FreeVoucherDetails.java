/*
 * Shows one free voucher product and lets the signed-in user claim it. GetVoucher loads the
 * product by ID_PRODUCT and fills in name, description and picture, and only then reveals the Grab
 * button, so no claim can start for a product that never loaded. GrabVoucher posts the claim with
 * the stored access key. When the reply has a result, it fetches the new voucher by its vid,
 * copies the listed fields into an intent for FreeVoucherGrab and closes this screen. Otherwise it
 * shows the server's message or, failing that, the raw reply.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
 * A free voucher's details (ID_PRODUCT): picture, name and description from product_detail.
 * Grab claims it for the signed-in user (grabDeals), loads the new voucher with view-voucher and
 * hands its fields to FreeVoucherGrab, or shows the server's message.
 */
public class FreeVoucherDetails extends AppCompatActivity {

    /**
     * Keys copied unchanged from the fetched voucher into the FreeVoucherGrab intent; through
     * optString, a missing key becomes an empty string.
     */
    static final String[] VOUCHER_FIELDS = {"filepath", "redeemat", "voucher_no", "date_receive", "expired", "status", "svid",
            "latitude", "longtitude", "mtel", "address"};
    DrawerLayout drawer;
    Resources resources_language;
    String id_product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must not be null, so this screen has to be started with extras. An absent
        // ID_PRODUCT gives an empty id.
        id_product = getIntent().getExtras().getString("ID_PRODUCT", "");
        resources_language = LocaleHelper.setLocale(this, getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en")).getResources();
        setContentView(R.layout.freevoucher_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer), (RecyclerView) findViewById(R.id.rv_additional_drawer),
                new Login_Page_Activity_Travel().getPreferences(this, "status"), drawer);

        Button btnGrab = (Button) findViewById(R.id.btnGrab);
        btnGrab.setText(resources_language.getString(R.string.voucher_get));
        // Hidden until GetVoucher has shown the product.
        btnGrab.setVisibility(View.GONE);
        btnGrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GrabVoucher().execute();
            }
        });
        new GetVoucher().execute();
    }

    public class GetVoucher extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response_received = "";
        /**
         * Set on an IOException; response_received keeps the raw reply for the error alert.
         */
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            pd = Hotel_Activity_Details.createProgressDialog(FreeVoucherDetails.this);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // This plain fetch passes null as the second argument, while GrabVoucher passes
                // form data there.
                response_received = Verify_Phone_Change.request("https://shop.example/ios/product_detail.php?id=" + id_product + "&platform=travel", null);
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Returning early after a failed fetch leaves the Grab button hidden.
            if (no_connection) {
                ConnectionError.connection_alert(FreeVoucherDetails.this);
                return;
            }
            try {
                // name is required: if it is absent, or the reply is not JSON, a JSONException is
                // thrown and the raw reply is shown instead. desc and img_path are optional.
                JSONObject voucher = new JSONObject(response_received);
                ((TextView) findViewById(R.id.txtName)).setText(voucher.getString("name"));
                ((TextView) findViewById(R.id.txtDesc)).setText(Html.fromHtml(voucher.optString("desc")));
                // Picasso is skipped for an empty path, so the layout's own image stays.
                if (!voucher.optString("img_path").equals("")) {
                    Picasso.with(FreeVoucherDetails.this).load(voucher.getString("img_path")).into((ImageView) findViewById(R.id.img_item));
                }
                findViewById(R.id.btnGrab).setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                ConnectionError.badurl_alert(response_received, FreeVoucherDetails.this);
            }
        }
    }

    public class GrabVoucher extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String message;
        /**
         * Stays null unless the claim returned a result and the voucher lookup succeeded;
         * onPostExecute checks it before the message.
         */
        JSONObject vou;
        boolean no_connection = false;
        String response_received = "";

        @Override
        protected void onPreExecute() {
            pd = Hotel_Activity_Details.createProgressDialog(FreeVoucherDetails.this);
        }

        @Override
        protected String doInBackground(String... args) {
            // The literal "null" is sent when no access key is stored.
            String aKey = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "null");
            try {
                response_received = Verify_Phone_Change.request("https://voucher-service.example/ios/new/?form=dashboard&formType=grabDeals&type=voucher",
                        "deals_id=" + id_product + "&access_key=" + aKey);
                JSONObject reply = new JSONObject(response_received);
                // message is read before result is checked, so a reply without "message" throws
                // here and leaves both message and vou null.
                message = reply.getString("message");
                if (reply.has("result")) {
                    // vid comes from the claim's result. The voucher is loaded by that vid, its
                    // first "vou" entry is taken, and vid is added to it because the intent below
                    // reads vid from this object.
                    String vid = reply.getJSONObject("result").getString("vid");
                    vou = new JSONObject(Verify_Phone_Change.request("https://voucher-service.example/ios/view-voucher.php?vid=" + vid, null))
                            .getJSONArray("vou").getJSONObject(0).put("vid", vid);
                }
            } catch (JSONException e) {
                // A JSON failure after message was read leaves message set, so the user still sees
                // the server's text as a toast.
                Log.e("error", "cannot fetch data 0");
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Checked in order: network failure, a loaded voucher, a server message, and finally
            // the raw reply when nothing could be parsed.
            if (no_connection) {
                ConnectionError.connection_alert(FreeVoucherDetails.this);
            } else if (vou != null) {
                Intent intent = new Intent(FreeVoucherDetails.this, FreeVoucherGrab.class);
                intent.putExtra("ermsg", message).putExtra("vid", vou.optString("vid")).putExtra("title", vou.optString("name"));
                for (String field : VOUCHER_FIELDS) {
                    intent.putExtra(field, vou.optString(field));
                }
                startActivity(intent);
                // Finishing here removes this details page from the back stack, so Back from the
                // grab screen skips it.
                finish();
            } else if (message != null) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else {
                ConnectionError.badurl_alert(response_received, FreeVoucherDetails.this);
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
        // Uses the context returned by LocaleHelper.onAttach as the base.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
