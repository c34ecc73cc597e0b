/*
 * Reads the order line and product id from the intent, asks the voucher service for an encoded
 * value for them, and draws that value as a 500 by 500 QR code. GetCode runs the request off the
 * main thread and, in onPostExecute, chooses between a connection alert, a bad-URL alert, the QR
 * code or a text message. Screen strings come from resources in the stored language, and
 * attachBaseContext applies the same language to the activity itself. The options menu button
 * toggles the right-hand drawer set up in onCreate.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collecting a bought item (or redeeming a travel package, PRODUCT_TYPE true) at the outlet: the
 * server encodes the order line (FID) of PRODUCT_ID into the code that is shown as a QR image for
 * the outlet to scan, as grabbed vouchers do. An item already collected shows that instead.
 */
public class Product_Collect_Details_Activity extends AppCompatActivity {

    DrawerLayout drawer;
    Resources resources_language;
    String fid, product_id;
    boolean travel_package;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fid = getIntent().getStringExtra("FID");
        product_id = getIntent().getStringExtra("PRODUCT_ID");
        // Defaults to false, so a missing PRODUCT_TYPE is handled as a plain product; the flag
        // picks both the title and the type sent in the request.
        travel_package = getIntent().getBooleanExtra("PRODUCT_TYPE", false);
        resources_language = LocaleHelper.setLocale(this, getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en")).getResources();
        setContentView(R.layout.product_collect_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is filled according to the stored login status; onOptionsItemSelected relies
        // on drawer being set here.
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer), (RecyclerView) findViewById(R.id.rv_additional_drawer),
                new Login_Page_Activity_Travel().getPreferences(this, "status"), drawer);

        ((TextView) findViewById(R.id.txtTitle)).setText(resources_language.getString(
                travel_package ? R.string.orderhistory_redeemorder : R.string.orderhistory_collectorder));
        // Started last, once the layout exists, because onPostExecute writes into txtMessage and
        // img_qr.
        new GetCode().execute();
    }

    public class GetCode extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * All start empty: onPostExecute reads an empty error_badurl as a completed request and an
         * empty value as nothing to draw.
         */
        String message = "", value = "", error_badurl = "";

        @Override
        protected void onPreExecute() {
            pd = Hotel_Activity_Details.createProgressDialog(Product_Collect_Details_Activity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject json = new JSONObject(Booking_List_WShuttle_Activity.getUrl(
                        "https://voucher-service.example/ios/new/?form=dashboard&formType=encryptDeals&type=" + (travel_package ? "travel_package" : "product")
                                + "&deals_id=" + product_id + "&fid=" + fid + "&access_key=" + getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("aKey", "")));
                // message is read before result, so it is kept when result is absent; a missing
                // message throws and is reported through error_badurl like a network failure.
                message = json.getString("message");
                value = json.optJSONObject("result") == null ? "" : json.getJSONObject("result").optString("value");
            } catch (IOException | JSONException e) {
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
            // Offline is checked first, so an offline device gets the connection alert even when
            // the request also failed.
            if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.connection_alert(Product_Collect_Details_Activity.this);
            } else if (!error_badurl.equals("")) {
                ConnectionError.badurl_alert(error_badurl, Product_Collect_Details_Activity.this);
            } else if (message.equals("Success") && !value.equals("")) {
                txtMessage.setText(resources_language.getString(R.string.product_collect_code));
                try {
                    // zxing returns a 500 by 500 matrix of set and unset cells, and each cell
                    // becomes one black or white pixel; RGB_565 suffices since only those two
                    // colours are used.
                    BitMatrix matrix = new MultiFormatWriter().encode(value, BarcodeFormat.QR_CODE, 500, 500);
                    Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565);
                    for (int x = 0; x < 500; x++) {
                        for (int y = 0; y < 500; y++) {
                            bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    ((ImageView) findViewById(R.id.img_qr)).setImageBitmap(bitmap);
                } catch (WriterException e) {
                    // On an encoding failure the code text stays set but no image is shown.
                    e.printStackTrace();
                }
            } else {
                // "redeemed": the item was collected already; any other message is shown as it is
                txtMessage.setText(message.equals("redeemed") ? resources_language.getString(R.string.orderhistory_itemcollected) : message);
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
