/*
 * Shows one line item of a past order on a screen with a right-hand drawer, and lets the user open
 * a collect screen or write a review with photos. onCreate reads the order id, the line-item id
 * and a tab index from the intent, themes the views from saved colours, and starts two background
 * fetches. getOrderHistoryDetails fills the order header, the totals and the refund rows, while
 * getOrderHistory finds the matching line item, whose status and review flag decide which buttons
 * appear. On the review path, GetReviewKey and RetrieveProductReview store a review key, an upload
 * token and the rating criteria in activity fields, which the review popup, AddPhotoNew and
 * Submit_Review read later. onResume starts a five-second agent-status poll and onPause stops it.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.orhanobut.dialogplus.DialogPlus;
import com.squareup.picasso.Picasso;

import in.myinnos.awesomeimagepicker.activities.AlbumSelectActivity;
import in.myinnos.awesomeimagepicker.models.Image;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared by onCreate, the click handlers, the inner adapters and the AsyncTasks.
 * The tasks write many of them on a background thread in doInBackground, and the main thread reads
 * them afterwards in onPostExecute and in the click handlers.
 */
public class Order_History_Details extends AppCompatActivity {

    private GoogleApiClient googleApiClient;
    private static final int GOOGLE_API_CLIENT_ID = 0;

    Context context_language;
    Resources resources_language;

    /**
     * Hex colour strings read from the "AppColorTheme" preferences in onCreate and passed to
     * Color.parseColor. nav_top colours the toolbar and status bar, primary the order number and
     * product names, toolbar the popup title bar, and secondary and button the submit button.
     */
    String nav_top_color,logo_color,secondary_color,tertiary_color,primary_color,button_color,icon_color,dashboard_color;
    String toolbar_color,title_color;
    int transparent_color;

    /**
     * aKey comes from the "LoginPreferences" store and is sent with the order list, review key and
     * review requests. id_order and id_order_detail come from the intent. date_add is filled by
     * getOrderHistoryDetails from the "order" rows.
     */
    String aKey,id_order,id_order_detail,date_add;
    double total_price,total_shipping_price;
    /**
     * Order-level status from getOrderHistoryDetails: 2 shows payment accepted, 6 shows order
     * cancelled, and every other value, including the default 0 when nothing was parsed, shows
     * payment failed.
     */
    int status_payment;

    /**
     * Set to true by getOrderHistory when the matching row has product_type "travel_package". It
     * is only ever assigned true, so once set it stays set for this screen, and it is sent to the
     * collect screen as PRODUCT_TYPE.
     */
    boolean is_travel_package_type = false;

    Button btnCollect,btnRefund,btnReview;

    TextView txtOrder,txtDate,txtPaymentMethod,txtPaymentStatus,txtTotalProductPrice,txtTotalShipping,txtGrandTotal;

    String payment_method,status,language;
    /**
     * Taken from the "position_page" extra. getOrderHistory reads the "confirmed" array for 0,
     * "collected" for 1, "cancelled" for 2, and falls back to "confirmed" for any other value.
     */
    int category_id;

    RecyclerView rv_product,rv_drawer,rv_additional_drawer,rv_refund;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();
    /**
     * Holds the rows of the order list whose id_order_detail matches the intent's, so normally one
     * entry. Row 0 drives the buttons, the collect intent, and the product id in every review
     * request.
     */
    ArrayList<Order_History_Model> order_history_models = new ArrayList<Order_History_Model>();
    /**
     * Refund rows for the whole order, refilled by getOrderHistoryDetails and shown by
     * RefundListAdapter in rv_refund.
     */
    ArrayList<Refund_Product_Model> refund_product_models = new ArrayList<Refund_Product_Model>();

    Login_Page_Activity_Travel login_page_activity_travel;

    TextView txtDateTitle,txtPaymentMethodTitle,txtStatusTitle,txtTotalProductPriceTitle,txtTotalShippingTitle,txtGrandTotalTitle;

    /**
     * Largest number of pictures the Add Photo button lets the picker return. The Change Photo
     * button passes 9 directly instead.
     */
    private static final int LIMIT = 5;
    public static final int LOCATION_REQUEST = 101;
    /**
     * Request code handed to Helper.requestStoragePermission when storage access is missing on
     * Android 6 and later.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;

    ArrayList<Rating_Value> rating_values= new ArrayList<Rating_Value>();

    /**
     * Local offset from UTC in whole minutes, positive east of UTC. The review requests send it
     * negated as the "tz" parameter.
     */
    int tzSend;

    DrawerLayout drawer;

    View review_popup;
    TextView txtBigTitle_reviewpopup;
    RelativeLayout title_layout_reviewpopup,btnChangePhoto_reviewpopup,btnRemovePhoto_reviewpopup,btnAddPhoto_reviewpopup;
    RecyclerView rv_rating_reviewpopup,rv_image_reviewpopup;
    EditText etTitle_reviewpopup,etReview_reviewpopup;
    Button btnSubmit_reviewpopup;
    /**
     * URIs of the downsized copies shown in the popup's image strip. It is cleared at the start of
     * each pick so a new pick replaces the old one, and it is cleared again on Remove or when the
     * server rejects the upload.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    /**
     * reviewImg and thumbnailImg come from the upload reply and are appended to the review body
     * when reviewImg is not empty. rtoken and reviewKey come from GetReviewKey. review_thumbnail
     * keeps the last line of the upload reply.
     */
    String reviewImg = "",thumbnailImg = "",rtoken,reviewKey,review_thumbnail;
    /**
     * Rating criteria from RetrieveProductReview. Each rate is the string "0" while unrated, or a
     * whole number from the rating bar times 20. The popup and its Rating_Bar_Adapter work on this
     * same list object.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<Model_Rating>();

    /**
     * Returned as the result string of AddPhotoNew.doInBackground.
     */
    int serverResponseCode = 0;
    /**
     * Created by checkingAgentStatus, which posts the self-repeating poll on it. onPause removes
     * the pending run from it.
     */
    Handler handlerCheckAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be present, since getExtras is used without a check. The two ids default
        // to an empty string and the tab index defaults to 0, which selects "confirmed".
        Bundle bundle = getIntent().getExtras();
        id_order = bundle.getString("id_order","");
        id_order_detail = bundle.getString("id_order_detail","");
        category_id = bundle.getInt("position_page",0);

        SharedPreferences dashboardPreferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        String language = dashboardPreferences.getString("language", "en");
        String currentLanguage=LocaleHelper.getLanguage(this);
        if(currentLanguage.equalsIgnoreCase(language)){
        }else{
        }
        // setLocale returns a context for the chosen language. Every label below is read through
        // resources_language, so the texts follow the saved language rather than the activity's
        // own configuration.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        SharedPreferences values = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = values.getString("primary", "null");
        secondary_color = values.getString("secondary", "null");
        tertiary_color = values.getString("tertiary", "null");
        button_color = values.getString("button", "null");
        title_color = values.getString("title", "null");
        dashboard_color = values.getString("dashboard", "null");
        nav_top_color = values.getString("nav_top", "null");
        logo_color = values.getString("logo", "null");
        icon_color = values.getString("icon", "null");
        toolbar_color = values.getString("toolbar", "null");
        transparent_color = values.getInt("transparent", 0);
        
        setContentView(R.layout.order_history_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar gets the nav_top colour and an empty title. The screen title comes from
        // txtOrder, which is filled once the order details arrive.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // syncState runs first, then the drawer indicator is hidden. The right drawer is opened
        // from the menuRight item in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {  // LOLLIPOP
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact string "#ffffff" (lower case) gives a black status bar. Any other
            // value, including "#FFFFFF", is parsed and used as it is.
            if(nav_top_color.equals("#ffffff")){ window.setStatusBarColor(getResources().getColor(R.color.black));
            } else{ window.setStatusBarColor(Color.parseColor(nav_top_color));}
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // A status of "1" makes onResume start the agent poll and onPause stop it. The value is
        // read once, here.
        status = login_page_activity_travel.getPreferences(this, "status");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ///getting aKey
        SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        // The default is the literal string "null", and it is then sent as it is in the request
        // URLs.
        aKey = loginPreferences.getString("aKey", "null");

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // current offset from UTC in minutes
        int offset = tz.getOffset(cal.getTimeInMillis());
        // Example: at UTC+8 the offset is 28,800,000 ms, so tzSend is 480. Daylight saving is
        // part of getOffset, so it is counted here.
        tzSend = offset / 60 / 1000;
        
        rv_product = (RecyclerView) findViewById(R.id.rv_product);
        rv_refund = (RecyclerView) findViewById(R.id.rv_refund);
        txtOrder = (TextView) findViewById(R.id.txtOrder);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtPaymentMethod = (TextView) findViewById(R.id.txtPaymentMethod);
        txtPaymentStatus = (TextView) findViewById(R.id.txtPaymentStatus);
        txtTotalProductPrice = (TextView) findViewById(R.id.txtTotalProductPrice);
        txtTotalShipping = (TextView) findViewById(R.id.txtTotalShipping);
        txtGrandTotal = (TextView) findViewById(R.id.txtGrandTotal);
        btnCollect = (Button) findViewById(R.id.btnCollect);
        btnRefund = (Button) findViewById(R.id.btnRefund);
        btnReview = (Button) findViewById(R.id.btnReview);

        txtDateTitle = (TextView) findViewById(R.id.txtDateTitle);
        txtPaymentMethodTitle = (TextView) findViewById(R.id.txtPaymentMethodTitle);
        txtStatusTitle = (TextView) findViewById(R.id.txtStatusTitle);
        txtTotalProductPriceTitle = (TextView) findViewById(R.id.txtTotalProductPriceTitle);
        txtTotalShippingTitle = (TextView) findViewById(R.id.txtTotalShippingTitle);
        txtGrandTotalTitle = (TextView) findViewById(R.id.txtGrandTotalTitle);

        // txtDate shows this label until getOrderHistoryDetails succeeds and replaces it with the
        // order's date_add.
        txtDate.setText(resources_language.getString(R.string.date));
        txtPaymentMethodTitle.setText(resources_language.getString(R.string.payment_method));
        txtStatusTitle.setText(resources_language.getString(R.string.status));
        txtTotalProductPriceTitle.setText(resources_language.getString(R.string.orderhistory_TotalProductPrice));
        txtTotalShippingTitle.setText(resources_language.getString(R.string.orderhistory_TotalShippingTitle));
        txtGrandTotalTitle.setText(resources_language.getString(R.string.orderhistory_GrandTotalTitle));
        btnCollect.setText(resources_language.getString(R.string.orderhistory_collectorder));
        btnRefund.setText(resources_language.getString(R.string.orderhistory_refundorder));
        btnReview.setText(resources_language.getString(R.string.travel_review));

        // All three buttons start hidden. Only the onPostExecute of getOrderHistory makes collect
        // or review visible.
        btnCollect.setVisibility(View.GONE);
        btnRefund.setVisibility(View.GONE);
        btnReview.setVisibility(View.GONE);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Eight values are four x/y radius pairs, one pair per corner, so every corner is rounded
        // by 10 pixels.
        drawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        drawable.setColor(Color.parseColor("#808080"));
        btnCollect.setBackgroundDrawable(drawable);

        txtOrder.setTextColor(Color.parseColor(primary_color));
        
        // execute() uses AsyncTask's default serial executor, so this task's background work runs
        // before the next one's. Both tasks show a progress dialog until their onPostExecute runs.
        new getOrderHistoryDetails().execute();

        new getOrderHistory().execute();

        // The button is shown only when order_history_models has a first row whose fid is not "0",
        // so get(0) has a row whenever this can be clicked.
        btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Order_History_Details.this, Product_Collect_Details_Activity.class);
                intent.putExtra("PRODUCT_ID",order_history_models.get(0).getProduct_id());
                intent.putExtra("FID",order_history_models.get(0).getFid());
                intent.putExtra("PRODUCT_TYPE",is_travel_package_type);
                startActivity(intent);
            }
        });

        // The button is shown only for a row with status 5 and allow_review 1. That same branch
        // starts GetReviewKey and RetrieveProductReview, which fill the key, token and criteria
        // the popup needs.
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review_dialog_popup();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Add Photos
        if (requestCode == 2000 && resultCode == RESULT_OK && intent != null) {
            ArrayList<Image> images = intent.getParcelableArrayListExtra("images");

            ArrayList<String> imgArrayPass = new ArrayList<>();

            // Both lists are emptied first, so a new pick replaces the earlier pictures rather
            // than adding to them.
            imgArrayPass.clear();
            selectedUriList.clear();

            for(int i = 0;i<images.size();i++){

                Uri new_uri,old_uri;
                File filePath;


                // Paths containing "emulated" skip the permission request. Otherwise both branches
                // downsize the picture the same way.
                if(images.get(i).path.contains("emulated")){
                    filePath = new File(images.get(i).path);
                    File file = saveBitmapToFile(filePath,i);
                    // A null file means decoding or writing failed. The picture is skipped, so the
                    // upload list and selectedUriList stay the same length.
                    if (file == null) {
                        continue;
                    }
                    new_uri = Uri.fromFile(file);
                    old_uri = Uri.fromFile(new File(images.get(i).path));
                }else{

                    // The permission request with code 23 returns at once. The loop goes on and
                    // tries to write the copy before the user has answered.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                23);
                    }

                    filePath = new File(images.get(i).path);
                    File file = saveBitmapToFile(filePath,i);
                    if (file == null) {
                        continue;
                    }
                    new_uri = Uri.fromFile(file);
                    old_uri = Uri.fromFile(new File(images.get(i).path));
                }

                System.out.println("newwwwwwwww "+new_uri+" old "+old_uri);

                imgArrayPass.add(new_uri.toString().substring("file:///".length()));

                selectedUriList.add(new_uri);
            }

            // Upload starts as soon as the list is built, even when every picture was skipped. The
            // image strip is only shown after the server accepts the upload.
            AddPhotoNew addPhotoNew = new AddPhotoNew(imgArrayPass);
            addPhotoNew.execute();
        }


    }

    /**
     * Reads the picture's size first, picks a power-of-two sample size that keeps both sides at
     * least 75 pixels, decodes at that size, and writes the result as a JPEG into "saved_images"
     * on external storage. Returns that file, or null on any exception.
     */
    public File saveBitmapToFile(File file,int counter) {
        try {

            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream loads no pixels and only fills outWidth
            // and outHeight. The stream is then closed and reopened for the real decode.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            // factor of downsizing the image

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE=75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // The scale doubles while half the sampled size still reaches 75 on both sides. For
            // 1000×800: 1 gives 500 and 400, so 2; 2 gives 250 and 200, so 4; 4 gives 125 and 100,
            // so 8; 8 gives 62, so it stops at 8 and decodes about 125×100.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second pass decodes real pixels at the chosen power-of-two sample size.
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // write the downsized copy into saved_images
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File myDir = new File(root + "/saved_images");
            // The result of mkdirs is not checked. If the folder cannot be made, the
            // FileOutputStream below throws, and the catch returns null.
            myDir.mkdirs();
            String dateFormat = "ddMMyyyy_HHmmss";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            String currentTimeStamp = sdf.format(new Date());

            // The name has the time to the second plus the loop counter, so several pictures saved
            // in the same second still get different names, ending in "_0.jpg", "_1.jpg" and so
            // on.
            String fname = "TRAVELMalaysia_" + currentTimeStamp + "_"+counter+".jpg";
            File file1 = new File(myDir, fname);

            FileOutputStream outputStream = new FileOutputStream(file1);

            try {
                // Quality 100 keeps the downsized pixels with the least JPEG loss. The finally
                // block closes the file even when compress throws.
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }

            return file1;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compresses the bitmap as a quality-100 JPEG in memory and returns it as Base64. The DEFAULT
     * flag breaks the text into lines of 76 characters.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    private void review_dialog_popup()
    {
        review_popup = getLayoutInflater().inflate(R.layout.popup_write_review, null);

        txtBigTitle_reviewpopup = (TextView)review_popup.findViewById(R.id.txtBigTitle);
        title_layout_reviewpopup  = (RelativeLayout)review_popup.findViewById(R.id.title_layout);
        btnSubmit_reviewpopup  = (Button)review_popup.findViewById(R.id.btnSubmit);
        btnChangePhoto_reviewpopup  = (RelativeLayout)review_popup.findViewById(R.id.btnChangePhoto);
        btnRemovePhoto_reviewpopup  = (RelativeLayout)review_popup.findViewById(R.id.btnRemovePhoto);
        btnAddPhoto_reviewpopup  = (RelativeLayout)review_popup.findViewById(R.id.btnAddPhoto);
        rv_rating_reviewpopup  = (RecyclerView)review_popup.findViewById(R.id.rv_rating);
        rv_image_reviewpopup  = (RecyclerView)review_popup.findViewById(R.id.rv_image);
        etTitle_reviewpopup  = (EditText)review_popup.findViewById(R.id.etTitle);
        etReview_reviewpopup  = (EditText)review_popup.findViewById(R.id.etReview);

        // DialogPlus shows the inflated layout as a sheet at the bottom of the screen. It is kept
        // final so the submit handler can dismiss it.
        final DialogPlus review_dialog = DialogPlus.newDialog(this)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(review_popup))
                .setGravity(Gravity.BOTTOM)
                .create();
        review_dialog.show();

        // Change and Remove stay hidden until an upload succeeds. Add stays visible until then.
        btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
        btnChangePhoto_reviewpopup.setVisibility(View.GONE);
        txtBigTitle_reviewpopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_reviewpopup.setText(resources_language.getString(R.string.travel_details_write_review));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // All radii are 0, so the title bar is a square rectangle in the toolbar colour.
        drawable.setColor(Color.parseColor(toolbar_color));
        title_layout_reviewpopup.setBackgroundDrawable(drawable);

        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setShape(GradientDrawable.RECTANGLE);
        drawable2.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        drawable2.setColor(Color.parseColor(secondary_color));
        btnSubmit_reviewpopup.setBackgroundDrawable(drawable2);
        btnSubmit_reviewpopup.setTextColor(Color.parseColor(button_color));

        // Every criterion is set back to "0" before the bars are shown. Stars from an earlier
        // popup are therefore not sent again, and getRate is never null when the submit handler
        // reads it.
        for(int i=0;i<model_ratings.size();i++){

            Model_Rating model_rating_adapter = model_ratings.get(i);
            model_rating_adapter.setRate("0");

            model_ratings.set(i, model_rating_adapter);
        }

        RecyclerView.LayoutManager recyce = new LinearLayoutManager(this);
        rv_rating_reviewpopup.setLayoutManager(recyce);
        // The adapter keeps this exact list. Its UpdateRating writes into the same list that the
        // submit handler below reads.
        Rating_Bar_Adapter listAdapter = new Rating_Bar_Adapter(this, model_ratings);
        rv_rating_reviewpopup.setAdapter(listAdapter);



        btnSubmit_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eTitle = etTitle_reviewpopup.getText().toString();
                String eReview = etReview_reviewpopup.getText().toString();

                String ratingType = "";
                String ratingValue = "";

                // The first unrated criterion empties both strings and stops the loop. Otherwise
                // each pair is put in front of the ones before it. With ids 3 and 7 rated 80 and
                // 60, the loop gives "&ratingType[]=7&ratingType[]=3" and
                // "&ratingValue[]=60&ratingValue[]=80", so the types and values stay in the same
                // order.
                for(int i = 0;i<model_ratings.size();i++){

                    Model_Rating model_rating_adapter = model_ratings.get(i);

                    System.out.println("checkinggg "+model_rating_adapter.getRate());

                    if(model_rating_adapter.getRate().equals("0")){

                        ratingType = "";
                        ratingValue = "";

                        break;

                    }else{

                        ratingType = "&ratingType[]="+model_rating_adapter.getId() + ratingType;
                        ratingValue = "&ratingValue[]="+model_rating_adapter.getRate() + ratingValue;

                    }
                }

                // Both text fields must be non-empty, and a space alone counts as text. With no
                // criteria loaded, ratingValue stays empty and the user sees "Please rate".
                if(!eTitle.equals("") && !eReview.equals("")){

                    if(ratingValue.equals("")){

                        Toast.makeText(getApplicationContext(),"Please rate",Toast.LENGTH_LONG).show();

                    }else{

                        Submit_Review submitReview = new Submit_Review(eTitle,eReview,ratingType,ratingValue);
                        submitReview.execute();

                        // The popup closes as soon as the task starts. The task's own progress
                        // dialog covers the wait, and its text is not kept if the request fails.
                        review_dialog.dismiss();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"This review need both title and your review to proceed",Toast.LENGTH_LONG).show();
                }

            }
        });

        btnAddPhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // On Android 6 and later, storage access is checked at run time first. If it is
                // missing, only the permission request runs and the picker does not open on this
                // tap.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(Helper.checkPermissionForExternalStorage(Order_History_Details.this)){

                        Intent intent = new Intent(Order_History_Details.this, AlbumSelectActivity.class);
                        //set limit of how many image selection
                        intent.putExtra("limit", LIMIT);
                        startActivityForResult(intent, 2000);

                    }else{
                        Helper.requestStoragePermission(Order_History_Details.this,READ_STORAGE_PERMISSION);
                    }
                } else {

                    Intent intent = new Intent(Order_History_Details.this, AlbumSelectActivity.class);
                    //set limit of how many image selection
                    intent.putExtra("limit", LIMIT);
                    startActivityForResult(intent, 2000);

                }
            }
        });

        btnChangePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This button opens the picker without the permission check, with a limit of 9. It
                // is only visible after an upload has succeeded.
                Intent intent = new Intent(Order_History_Details.this, AlbumSelectActivity.class);
                //set limit of how many image selection
                intent.putExtra("limit", 9);
                startActivityForResult(intent, 2000);
            }
        });

        btnRemovePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing reviewImg is enough to drop the images from the review body.
                // Submit_Review only adds thumbnailImg when reviewImg is not empty, so the old
                // thumbnailImg left here is not sent.
                selectedUriList.clear();

                btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
                btnChangePhoto_reviewpopup.setVisibility(View.GONE);
                btnAddPhoto_reviewpopup.setVisibility(View.VISIBLE);
                rv_image_reviewpopup.setVisibility(View.VISIBLE);

                rv_image_reviewpopup.setAdapter(new Image_Adapter(Order_History_Details.this,selectedUriList));
                rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(Order_History_Details.this, LinearLayoutManager.HORIZONTAL, false));

                reviewImg = "";

            }
        });

    }

    /**
     * Shows the picked pictures in the popup's horizontal strip. It keeps the list it is given,
     * which is selectedUriList.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder>{

        Context context;
        ArrayList<Uri> img_uri;

        public Image_Adapter(Context context, ArrayList<Uri> img_uri){
            this.img_uri=img_uri;
            this.context=context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The inflater comes from the application context and the row is inflated with no
            // parent.
            LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.cardview_review_image, null);

            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView image_review;

            public ViewHolder(View v){
                super(v);
                image_review  = (ImageView)v.findViewById(R.id.image_review);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Picasso loads the file URI string, shows the progress drawable while loading, and
            // shows the no-image drawable if loading fails.
            String image = img_uri.get(position).toString();

            Picasso.with(context).load(image)
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image_review);
        }

        @Override
        public int getItemCount() {
            return img_uri.size();
        }
    }

    /**
     * The dialog is shown before its layout is set, because ProgressDialog builds its own layout
     * during the first show, and a view set earlier would be replaced. If the activity's window is
     * gone, show throws BadTokenException, which is ignored, and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The window background is made transparent so only the progressdialog layout is visible.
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



        // menuRight opens the right-hand drawer, or closes it if it is already open. Every other
        // item goes to the default handling.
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

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences dashboardPreferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        String language = dashboardPreferences.getString("language", "en");
        String currentLanguage=LocaleHelper.getLanguage(this);
        if(currentLanguage.equalsIgnoreCase(language)){
        }else{
        }
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // This checks the status field read in onCreate, the same test onPause uses. A poll
        // started here is therefore removed there.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        new DrawerItem().DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause(){
        super.onPause();

        if (status.equals("1")) {
            // postDelayed sends its runnable as a message whose what is 0, so removeMessages(0)
            // drops the pending poll and breaks its repeat loop.
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads the status preference again into a local that hides the field. Only when it is "1"
     * does it create a new Handler and schedule the first run after 5000 ms.
     */
    private void checkingAgentStatus(){
        Login_Page_Activity_Travel activity = new Login_Page_Activity_Travel();
        final String status = activity.getPreferences(Order_History_Details.this, "status");


        Log.d("status", status);

        if(status.equals("1")){
            int interval = 5000;
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable(){
                public void run() {

                    // Each run checks the "agent" entry in LoginPreferences. An empty value or the
                    // string "null" skips the check, but the run still posts itself again 5000 ms
                    // later, so the loop continues until onPause removes it.
                    if (status.equals("1")) {
                        final SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String role = loginPreferences.getString("agent", "");

                        if (role.equals("") || role.equals("null")){
                        } else {

                            new AgentCheckingClass().checkingAgentStatus(Order_History_Details.this);

                        }
                    }

                    handlerCheckAgent.postDelayed(this, interval);

                }
            }, interval);
        }
    }

    /**
     * Shown by the tasks when their request threw an IOException. OK only closes the dialog and
     * does not retry.
     */
    public void connection_alert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Order_History_Details.this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public static boolean isAccessable(String url, int timeout) {
        String link = url.replaceFirst("https", "http");
        int responseCode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("HEAD");
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            return false;
        }
        return responseCode == 200;
    }

    /**
     * Shows the refund rows from getOrderHistoryDetails in rv_refund. It keeps the list it is
     * given, which is refund_product_models.
     */
    public class RefundListAdapter extends RecyclerView.Adapter<Order_History_Details.RefundListAdapter.RefundDialogHolder> {

        Context c;
        ArrayList<Refund_Product_Model> refund_product_models;

        public RefundListAdapter(Context c, ArrayList<Refund_Product_Model> refund_product_models) {
            this.c = c;
            this.refund_product_models = refund_product_models;
        }

        @Override
        public Order_History_Details.RefundListAdapter.RefundDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(c).inflate(R.layout.cardview_order_details_refund,parent,false);
            Order_History_Details.RefundListAdapter.RefundDialogHolder holder = new Order_History_Details.RefundListAdapter.RefundDialogHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(Order_History_Details.RefundListAdapter.RefundDialogHolder holder, int position) {

            Refund_Product_Model refund_product_model_adapter = refund_product_models.get(position);

            holder.txtRefundProduct.setText(refund_product_model_adapter.getProduct_name());
            holder.txtQuantityRefund.setText(refund_product_model_adapter.getQuantity()+"");
            // Amounts are shown with two decimals and " MYR", so 12.5 becomes "12.50 MYR".
            holder.txtTotalRefund.setText((String.format("%.2f", refund_product_model_adapter.getTotal_payment())+" MYR"));
            holder.txtPerformedDateRefund.setText(refund_product_model_adapter.getPerformed_date());
            holder.txtRefundedDateRefund.setText(refund_product_model_adapter.getRefunded_date());
            holder.txtOutletRefundName.setText(refund_product_model_adapter.getMerchant_name());
            // Address, city and state are joined with ", ", and a null part appears as the text
            // "null".
            holder.txtOutletRefundAddress.setText(refund_product_model_adapter.getMerchant_address()+", "+refund_product_model_adapter.getMerchant_city()
            +", "+refund_product_model_adapter.getMerchant_state());


            // 0 shows pending and 1 shows approved. Any other value sets no status text on the
            // row.
            if(refund_product_model_adapter.getStatus_refund() == 0){
                holder.txtStatusRefund.setText(resources_language.getString(R.string.pending));

            }else if(refund_product_model_adapter.getStatus_refund() == 1){

                holder.txtStatusRefund.setText(resources_language.getString(R.string.approved));
            }

        }

        @Override
        public int getItemCount() {
            return refund_product_models.size();
        }

        class RefundDialogHolder extends RecyclerView.ViewHolder {

            TextView txtRefundProduct,txtQuantityRefund,txtTotalRefund,txtStatusRefund,txtPerformedDateRefund,txtRefundedDateRefund,txtOutletRefundName,txtOutletRefundAddress
                    ,txtOutletRefundAddressTitle,txtProductRefundTitle,txtQuantityTitleRefund,txtTotalTitleRefund,txtStatusTitleRefund,txtPerformedDateTitleRefund
                    ,txtRefundedDateTitleRefund,txtOutletDetailTitle;

            /**
             * The title labels are set once when the holder is created, using the language active
             * at that moment. Binding only fills the value fields.
             */
            public RefundDialogHolder(View v) {
                super(v);

                txtRefundProduct = (TextView) v.findViewById(R.id.txtRefundProduct);
                txtQuantityRefund = (TextView) v.findViewById(R.id.txtQuantityRefund);
                txtTotalRefund = (TextView) v.findViewById(R.id.txtTotalRefund);
                txtStatusRefund = (TextView) v.findViewById(R.id.txtStatusRefund);
                txtPerformedDateRefund = (TextView) v.findViewById(R.id.txtPerformedDateRefund);
                txtRefundedDateRefund = (TextView) v.findViewById(R.id.txtRefundedDateRefund);
                txtOutletRefundName = (TextView) v.findViewById(R.id.txtOutletRefundName);
                txtOutletRefundAddress = (TextView) v.findViewById(R.id.txtOutletRefundAddress);

                txtProductRefundTitle = (TextView) v.findViewById(R.id.txtProductRefundTitle);
                txtQuantityTitleRefund = (TextView) v.findViewById(R.id.txtQuantityTitleRefund);
                txtTotalTitleRefund = (TextView) v.findViewById(R.id.txtTotalTitleRefund);
                txtStatusTitleRefund = (TextView) v.findViewById(R.id.txtStatusTitleRefund);
                txtPerformedDateTitleRefund = (TextView) v.findViewById(R.id.txtPerformedDateTitleRefund);
                txtRefundedDateTitleRefund = (TextView) v.findViewById(R.id.txtRefundedDateTitleRefund);
                txtOutletDetailTitle = (TextView) v.findViewById(R.id.txtOutletDetailTitle);
                txtOutletRefundAddressTitle = (TextView) v.findViewById(R.id.txtOutletAddressTitle);

                txtProductRefundTitle.setText(resources_language.getString(R.string.orderhistory_refundtitle));
                txtQuantityTitleRefund.setText(resources_language.getString(R.string.quantity));
                txtTotalTitleRefund.setText(resources_language.getString(R.string.orderhistory_totalrefund));
                txtStatusTitleRefund.setText(resources_language.getString(R.string.status));
                txtPerformedDateTitleRefund.setText(resources_language.getString(R.string.orderhistory_performeddate));
                txtRefundedDateTitleRefund.setText(resources_language.getString(R.string.orderhistory_refunddate));
                txtOutletDetailTitle.setText(resources_language.getString(R.string.orderhistory_outletdetail));
                txtOutletRefundAddressTitle.setText(resources_language.getString(R.string.orderhistory_outletaddress));

            }
        }
    }

    /**
     * Shows the matched order line, usually one row, in rv_product with its image, price,
     * quantity, status and outlet.
     */
    public class CartListAdapter extends RecyclerView.Adapter<Order_History_Details.CartListAdapter.CartDialogHolder> {

        Context c;
        ArrayList<Order_History_Model> order_history_models;

        public CartListAdapter(Context c, ArrayList<Order_History_Model> order_history_models) {
            this.c = c;
            this.order_history_models = order_history_models;
        }

        @Override
        public Order_History_Details.CartListAdapter.CartDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(c).inflate(R.layout.cardview_order_details_product,parent,false);
            Order_History_Details.CartListAdapter.CartDialogHolder holder = new Order_History_Details.CartListAdapter.CartDialogHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(Order_History_Details.CartListAdapter.CartDialogHolder holder, int position) {

            final Order_History_Model order_history_model_adapter = order_history_models.get(position);

            Picasso.with(c).load(order_history_model_adapter.getFeature_img())
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.img_item);
            // The product name colour is parsed again on every bind from primary_color.
            holder.txtProduct.setTextColor(Color.parseColor(primary_color));
            holder.txtProduct.setText(order_history_model_adapter.getProduct_name());
            holder.txtUnitPrice.setText(String.format("%.2f", order_history_model_adapter.getUnit_price_tax_incl())+" MYR");
            holder.txtQuantity.setText(order_history_model_adapter.getProduct_quantity()+"");
            // product_type is set only when the server sent date_check_in. A row without it
            // therefore never shows the check-in row, even for a package.
            if(order_history_model_adapter.getProduct_type().equals("travel_package")){
                holder.check_in_date_layout.setVisibility(View.VISIBLE);
                holder.txtDate.setText(order_history_model_adapter.getDate_check_in());
            }else{
                holder.check_in_date_layout.setVisibility(View.GONE);
            }

            // Item status 1 to 9 each map to one label: confirmed, shipped, replacement pending,
            // replacement shipped, collected, cancelled, expired, payment failed and payment
            // accepted. Any other value sets no status text.
            if(order_history_model_adapter.getStatus() == 1){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_orderconfirmed));
            }else if(order_history_model_adapter.getStatus() == 2){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_itemshipped));
            }else if(order_history_model_adapter.getStatus() == 3){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_replacementpending));
            }else if(order_history_model_adapter.getStatus() == 4){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_replacementshipped));
            }else if(order_history_model_adapter.getStatus() == 5){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_itemcollected));
            }else if(order_history_model_adapter.getStatus() == 6){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_itemcancelled));
            }else if(order_history_model_adapter.getStatus() == 7){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_itemexpired));
            }else if(order_history_model_adapter.getStatus() == 8){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_paymentfailed));
            }else if(order_history_model_adapter.getStatus() == 9){
                holder.txtStatusProduct.setText(resources_language.getString(R.string.orderhistory_paymentaccepted));
            }

            holder.txtOutletName.setText(order_history_model_adapter.getMerchant_name());
            holder.txtOutletAddress.setText(order_history_model_adapter.getMerchant_address());
            holder.txtTotalPrice.setText(String.format("%.2f", order_history_model_adapter.getTotal_price_tax_incl())+" MYR");

        }

        @Override
        public int getItemCount() {
            return order_history_models.size();
        }

        class CartDialogHolder extends RecyclerView.ViewHolder {

            ImageView img_item;
            TextView txtProduct,txtUnitPrice,txtQuantity,txtStatusProduct,txtOutletName,txtOutletAddress,txtTotalPrice,txtUnitPriceTitle
                    ,txtQuantityTitle,txtTotalPriceTitle,txtStatusProductTitle,txtOutletDetailTitle,txtOutletNameTitle,txtOutletAddressTitle
                    ,txtDateTitle,txtDate;
            RelativeLayout check_in_date_layout;

            /**
             * The check-in row starts hidden, and onBindViewHolder shows it only for travel
             * packages. The holder's labels use the language active when it is created.
             */
            public CartDialogHolder(View v) {
                super(v);

                img_item = (ImageView) v.findViewById(R.id.img_item);
                txtProduct = (TextView) v.findViewById(R.id.txtProduct);
                txtUnitPrice = (TextView) v.findViewById(R.id.txtUnitPrice);
                txtQuantity = (TextView) v.findViewById(R.id.txtQuantity);
                txtStatusProduct = (TextView) v.findViewById(R.id.txtStatusProduct);
                txtOutletName = (TextView) v.findViewById(R.id.txtOutletName);
                txtOutletAddress = (TextView) v.findViewById(R.id.txtOutletAddress);
                txtTotalPrice = (TextView) v.findViewById(R.id.txtTotalPrice);

                txtUnitPriceTitle = (TextView) v.findViewById(R.id.txtUnitPriceTitle);
                txtQuantityTitle = (TextView) v.findViewById(R.id.txtQuantityTitle);
                txtTotalPriceTitle = (TextView) v.findViewById(R.id.txtTotalPriceTitle);
                txtStatusProductTitle = (TextView) v.findViewById(R.id.txtStatusProductTitle);
                txtOutletDetailTitle = (TextView) v.findViewById(R.id.txtOutletDetailTitle);
                txtOutletNameTitle = (TextView) v.findViewById(R.id.txtOutletNameTitle);
                txtOutletAddressTitle = (TextView) v.findViewById(R.id.txtOutletAddressTitle);

                txtUnitPriceTitle.setText(resources_language.getString(R.string.cart_unitprice));
                txtQuantityTitle.setText(resources_language.getString(R.string.quantity));
                txtTotalPriceTitle.setText(resources_language.getString(R.string.orderhistory_totalprice));
                txtStatusProductTitle.setText(resources_language.getString(R.string.status));
                txtOutletDetailTitle.setText(resources_language.getString(R.string.orderhistory_outletdetail));
                txtOutletNameTitle.setText(resources_language.getString(R.string.cart_outlet));
                txtOutletAddressTitle.setText(resources_language.getString(R.string.orderhistory_outletaddress));

                txtDateTitle = (TextView) v.findViewById(R.id.txtDateTitle);
                txtDate = (TextView) v.findViewById(R.id.txtDate);
                check_in_date_layout = (RelativeLayout) v.findViewById(R.id.check_in_date_layout);

                check_in_date_layout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Downloads the user's whole order list, picks the array for the current tab, and keeps only
     * the rows matching id_order_detail. onPostExecute then binds both lists and chooses the
     * buttons from row 0.
     */
    public class getOrderHistory extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        /**
         * Stays empty when the request fails, which makes the parsing step below skip.
         */
        String response_received = "";
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(Order_History_Details.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // aKey is appended without URL encoding. The next line only turns spaces into %20.
            String link = "https://findbulousdeals.com/ios/order.php?aKey=" + aKey;
            String url = link.replace(" ", "%20");
            System.out.print(url);

            try {
                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                // getResponseCode is read before the body. For a status of 400 or more,
                // getInputStream throws an IOException, so server errors also land in the catch
                // and show the no-connection alert.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                response_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            if(!response_received.equals("")){

                try {

                    JSONObject jsonObject = new JSONObject(response_received);
                    JSONArray jsonArray;
                    // If the chosen key is missing, getJSONArray throws before the clear below, so
                    // the list keeps whatever it held.
                    if(category_id == 0){
                        jsonArray = jsonObject.getJSONArray("confirmed");
                    }else if(category_id == 1){
                        jsonArray = jsonObject.getJSONArray("collected");
                    }else if(category_id == 2){
                        jsonArray = jsonObject.getJSONArray("cancelled");
                    }else{
                        jsonArray = jsonObject.getJSONArray("confirmed");
                    }

                    // The list is emptied before refilling, so running this task again does not
                    // duplicate rows.
                    order_history_models.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject objdrawer = jsonArray.getJSONObject(i);

                        System.out.println(id_order+" "+objdrawer.getString("id_order"));

                        String fid = objdrawer.getString("fid");
                        String product_id = objdrawer.getString("product_id");
                        String feature_img = objdrawer.getString("feature_img");
                        String product_name = objdrawer.getString("product_name");
                        String tracking_number = objdrawer.getString("tracking_number");
                        String merchant_state = objdrawer.getString("merchant_state");
                        String ship_date = objdrawer.getString("ship_date");
                        String id_merchant = objdrawer.getString("id_merchant");
                        String carrier_name = objdrawer.getString("carrier_name");
                        String merchant_name = objdrawer.getString("merchant_name");
                        String merchant_address = objdrawer.getString("merchant_address");
                        String merchant_city = objdrawer.getString("merchant_city");
                        String date_add = objdrawer.getString("date_add");

                        String review_id = objdrawer.getString("review_id");

                        int product_quantity;
                        String product_quantity_string = objdrawer.getString("product_quantity");
                        // getString returns the text "null" for a JSON null, and getInt would
                        // throw on it and end all parsing. So null or empty quantities become 0.
                        if(product_quantity_string.equals("null") || product_quantity_string.equals("")){ product_quantity = 0; }
                        else{
                            product_quantity = objdrawer.getInt("product_quantity");
                        }

                        int replace_quantity;
                        String replace_quantity_string = objdrawer.getString("replace_quantity");
                        if(replace_quantity_string.equals("null") || replace_quantity_string.equals("")){ replace_quantity = 0; }
                        else{
                            replace_quantity = objdrawer.getInt("replace_quantity");
                        }

                        // These reads have no such guard. A null or missing value in any row,
                        // matching or not, throws JSONException and ends the loop, keeping the
                        // rows already added.
                        int status = objdrawer.getInt("status");
                        int is_replace = objdrawer.getInt("is_replace");
                        int is_refund = objdrawer.getInt("is_refund");
                        int allow_review = objdrawer.getInt("allow_review");

                        double unit_price_tax_incl = objdrawer.getDouble("unit_price_tax_incl");
                        double unit_price_tax_excl = objdrawer.getDouble("unit_price_tax_excl");
                        double total_price_tax_incl = objdrawer.getDouble("total_price_tax_incl");
                        double total_price_tax_excl = objdrawer.getDouble("total_price_tax_excl");
                        double shipping_price = objdrawer.getDouble("shipping_price");
                        double product_price = objdrawer.getDouble("product_price");

                        double reduction_percent = objdrawer.getDouble("reduction_percent");

                        String date_check_in = "" ,product_type = "";
                        // product_type is read only when date_check_in is present. Otherwise both
                        // stay empty strings.
                        if(objdrawer.has("date_check_in")){
                            date_check_in = objdrawer.getString("date_check_in");
                            product_type = objdrawer.getString("product_type");
                        }

                        // Every row is fully parsed before this test, but only the one whose
                        // id_order_detail equals the intent's value is kept.
                        if(id_order_detail.equals(objdrawer.getString("id_order_detail"))){

                            Order_History_Model order_history_model = new Order_History_Model();

                            // The model takes id_order from the intent, not from the row.
                            order_history_model.setId_order(id_order);
                            order_history_model.setId_order_detail(id_order_detail);
                            order_history_model.setProduct_id(product_id);
                            order_history_model.setFid(fid);
                            order_history_model.setFeature_img(feature_img);
                            order_history_model.setProduct_name(product_name);
                            order_history_model.setTracking_number(tracking_number);
                            order_history_model.setMerchant_state(merchant_state);
                            order_history_model.setShip_date(ship_date);
                            order_history_model.setId_merchant(id_merchant);
                            order_history_model.setCarrier_name(carrier_name);
                            order_history_model.setMerchant_name(merchant_name);
                            order_history_model.setMerchant_address(merchant_address);
                            order_history_model.setMerchant_city(merchant_city);
                            order_history_model.setReview_id(review_id);
                            order_history_model.setDate_add(date_add);
                            order_history_model.setProduct_quantity(product_quantity);
                            order_history_model.setReplace_quantity(replace_quantity);
                            order_history_model.setStatus(status);
                            order_history_model.setIs_replace(is_replace);
                            order_history_model.setIs_refund(is_refund);
                            order_history_model.setAllow_review(allow_review);
                            order_history_model.setUnit_price_tax_incl(unit_price_tax_incl);
                            order_history_model.setUnit_price_tax_excl(unit_price_tax_excl);
                            order_history_model.setTotal_price_tax_incl(total_price_tax_incl);
                            order_history_model.setTotal_price_tax_excl(total_price_tax_excl);
                            order_history_model.setShipping_price(shipping_price);
                            order_history_model.setProduct_price(product_price);
                            order_history_model.setReduction_percent(reduction_percent);
                            order_history_model.setProduct_type(product_type);
                            order_history_model.setDate_check_in(date_check_in);

                            // The flag is passed on to the collect screen as PRODUCT_TYPE. The
                            // button label also changes to redeem, in onPostExecute.
                            if(product_type.equals("travel_package")){
                                is_travel_package_type = true;
                            }

                            order_history_models.add(order_history_model);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection){
                connection_alert();
            }else {

                System.out.println(" sizeee "+order_history_models.size());
                // For a travel package the collect button is relabelled to redeem. Its click still
                // opens the same collect screen.
                if(is_travel_package_type){
                    btnCollect.setText(resources_language.getString(R.string.orderhistory_redeemorder));
                }

                // The refund adapter is built here from refund_product_models. With the serial
                // executor, getOrderHistoryDetails has already filled that list in its background
                // step.
                rv_product.setAdapter(new Order_History_Details.CartListAdapter(Order_History_Details.this, order_history_models));
                rv_product.setLayoutManager(new LinearLayoutManager(Order_History_Details.this));

                rv_refund.setAdapter(new Order_History_Details.RefundListAdapter(Order_History_Details.this, refund_product_models));
                rv_refund.setLayoutManager(new LinearLayoutManager(Order_History_Details.this));

                // The first matching row decides the buttons; with none, or fid "0", collect stays
                // hidden. Status 1 shows collect, and status 5 shows review when allow_review is 1.
                if(order_history_models.isEmpty() || order_history_models.get(0).getFid().equals("0")){
                    btnCollect.setVisibility(View.GONE);
                }else{

                    if(order_history_models.get(0).getStatus() == 1){

                        btnCollect.setVisibility(View.VISIBLE);
                        btnRefund.setVisibility(View.GONE);

                    }else if(order_history_models.get(0).getStatus() == 5){

                        btnCollect.setVisibility(View.GONE);

                        if(order_history_models.get(0).getAllow_review() == 1){

                            btnReview.setVisibility(View.VISIBLE);

                            // The review key and the rating criteria are fetched only when the
                            // review button is shown. Both tasks write fields that the popup and
                            // Submit_Review read later.
                            GetReviewKey getReviewKey = new GetReviewKey();
                            getReviewKey.execute();

                            RetrieveProductReview retrTravelListPGeneral = new RetrieveProductReview();
                            retrTravelListPGeneral.execute();

                        }else{

                            btnReview.setVisibility(View.GONE);
                        }

                        btnRefund.setVisibility(View.GONE);

                    }else{

                        btnCollect.setVisibility(View.GONE);
                    }
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Downloads the order by id_order: one "order" row for the header and totals, and a
     * "product_refund" array for the refund list. It shows them in onPostExecute.
     */
    public class getOrderHistoryDetails extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String jsonreceived = "";
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(Order_History_Details.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // Only id_order is sent. This request carries no login key.
            String link = "https://findbulousdeals.com/ios/order_history_detail_ios.php?oid=" + id_order;
            String url = link.replace(" ", "%20");
            System.out.print(url);

            try {
                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                jsonreceived = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            if(!jsonreceived.equals("")){

                try {

                    JSONObject jsonObject = new JSONObject(jsonreceived);
                    JSONArray jsonArray_order = jsonObject.getJSONArray("order");
                    jsonObject.getJSONArray("order_detail");
                    JSONArray jsonArray_product_refund = jsonObject.getJSONArray("product_refund");

                    // Each row overwrites the totals, so with several rows the last one wins. With
                    // no rows, the totals stay 0 and date_add stays null.
                    for (int i = 0; i < jsonArray_order.length(); i++) {

                        JSONObject objdrawer = jsonArray_order.getJSONObject(i);

                        total_price = objdrawer.getDouble("total_price");
                        total_shipping_price = objdrawer.getDouble("total_shipping_price");
                        payment_method = objdrawer.getString("payment_method");
                        date_add = objdrawer.getString("date_add");
                        status_payment = objdrawer.getInt("status");

                    }

                    // Refund rows are rebuilt from scratch. A failure partway keeps the rows
                    // parsed so far.
                    refund_product_models.clear();
                    for(int j = 0;j< jsonArray_product_refund.length();j++){
                        JSONObject objdrawer = jsonArray_product_refund.getJSONObject(j);

                        String product_name = objdrawer.getString("product_name");
                        String performed_date = objdrawer.getString("performed_date");
                        String refunded_date = objdrawer.getString("refunded_date");
                        String merchant_name = objdrawer.getString("merchant_name");
                        String merchant_address = objdrawer.getString("merchant_address");
                        String merchant_city = objdrawer.getString("merchant_city");
                        String merchant_state = objdrawer.getString("merchant_state");
                        int quantity = objdrawer.getInt("quantity");
                        int status = objdrawer.getInt("status");
                        double total_payment = objdrawer.getDouble("total_payment");

                        Refund_Product_Model refund_product_model = new Refund_Product_Model();
                        refund_product_model.setProduct_name(product_name);
                        refund_product_model.setPerformed_date(performed_date);
                        refund_product_model.setRefunded_date(refunded_date);
                        refund_product_model.setMerchant_name(merchant_name);
                        refund_product_model.setMerchant_address(merchant_address);
                        refund_product_model.setMerchant_city(merchant_city);
                        refund_product_model.setMerchant_state(merchant_state);
                        refund_product_model.setQuantity(quantity);
                        refund_product_model.setStatus_refund(status);
                        refund_product_model.setTotal_payment(total_payment);

                        refund_product_models.add(refund_product_model);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection){
                connection_alert();
            }else {

                // The header reads "#" plus id_order plus " - placed on " plus date_add. The same
                // date replaces the label shown in txtDate.
                txtOrder.setText("#"+id_order+" - placed on "+ date_add);
                txtDate.setText(date_add);
                txtPaymentMethod.setText(payment_method);
                if(status_payment == 2){
                    txtPaymentStatus.setText(resources_language.getString(R.string.orderhistory_paymentaccepted));
                }else if(status_payment == 6){
                    txtPaymentStatus.setText(resources_language.getString(R.string.orderhistory_ordercancelled));
                }else{
                    txtPaymentStatus.setText(resources_language.getString(R.string.orderhistory_paymentfailed));
                }
                txtTotalProductPrice.setText((String.format("%.2f", total_price)+" MYR"));
                txtTotalShipping.setText((String.format("%.2f", total_shipping_price)+" MYR"));
                // The grand total is worked out here rather than read from the server. For
                // example, 100.00 plus 8.50 shows "108.50 MYR".
                double total_price_all = total_price + total_shipping_price;
                txtGrandTotal.setText((String.format("%.2f", total_price_all)+" MYR"));

                // Payment status 1 is shown as failed, so it hides btnCollect whichever task
                // finishes last; otherwise getOrderHistory decides from the item.
                if(status_payment == 1){
                    btnCollect.setVisibility(View.GONE);
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Fetches reviewKey and rtoken for the logged-in user with no progress dialog. A reply that is
     * not valid JSON leaves both as they were, null at first, and shows no alert. Only an
     * IOException shows one.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String error;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() { }

        @Override
        protected String doInBackground(String... params) {

            // The server gets the offset negated, so UTC+8 is sent as "tz=-480" and UTC-5 as
            // "tz=300".
            String url = "https://travelmalaysia.me/component/review/review.php?mt=review&isapp=1&tk=" + aKey + "&tz=" + (-tzSend);
            System.out.print(url);

            try {
                URL obj = new URL(url);
                // openConnection returns an HTTPS connection for this URL. The cast to the plain
                // HttpURLConnection type covers it.
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                String responseNew = response.toString();

                try {
                    JSONObject obj2 = new JSONObject(responseNew);
                    reviewKey = obj2.getString("reviewKey");
                    rtoken = obj2.getString("rtoken");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection){
                connection_alert();
            }
        }
    }

    /**
     * Loads the product's review summary and rating criteria. It fills rating_values from
     * "summary" and model_ratings from "criteria", which the review popup shows as rating bars.
     */
    public class RetrieveProductReview extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(Order_History_Details.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // The product id comes from row 0 of the matched order list. "lm" is 5 and the sort is
            // "useful".
            String url_general = "https://travelmalaysia.me/component/review/review_apps.php?id=" + order_history_models.get(0).getProduct_id() + "&lm=" + 5 + "&sort=useful&action=review_deals";
            System.out.print(url_general);

            try {
                URL obj_general = new URL(url_general);
                HttpURLConnection con_general = (HttpURLConnection) obj_general.openConnection();

                con_general.setRequestMethod("GET");

                int responseCode_general = con_general.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url_general);
                System.out.println("Response Code : " + responseCode_general);

                BufferedReader in = new BufferedReader(new InputStreamReader(con_general.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                String response_received_general = response.toString();

                try {

                    JSONObject jsonObject = new JSONObject(response_received_general);
                    JSONObject jsonObject_listing = jsonObject.getJSONObject("listing");
                    JSONArray jsonArray_summary = jsonObject.getJSONArray("summary");
                    jsonObject_listing.getJSONObject("review_details");

                    System.out.println(jsonArray_summary);

                    // Each summary row becomes one Rating_Value, with its type, category,
                    // description, total and counts.
                    rating_values.clear();
                    for(int i = 0;i< jsonArray_summary.length();i++){
                        Rating_Value rating_value = new Rating_Value();

                        JSONObject jsonObject_summary = jsonArray_summary.getJSONObject(i);

                        String review_type = jsonObject_summary.getString("review_type");
                        String category = jsonObject_summary.getString("category");
                        int rating_type = jsonObject_summary.getInt("rating_type");
                        String rating_type_desc = jsonObject_summary.getString("rating_type_desc");
                        int rating_total = jsonObject_summary.getInt("rating_total");
                        int rating_count = jsonObject_summary.getInt("rating_count");
                        int actual_rating_count = jsonObject_summary.getInt("actual_rating_count");

                        rating_value.setReview_type(review_type);
                        rating_value.setCategory(category);
                        rating_value.setRating_type(rating_type);
                        rating_value.setRating_type_desc(rating_type_desc);
                        rating_value.setRating_total(rating_total);
                        rating_value.setRating_count(rating_count);
                        rating_value.setActual_rating_count(actual_rating_count);

                        rating_values.add(rating_value);
                    }

                    JSONArray jsonArray_criteria = jsonObject.getJSONArray("criteria");

                    // Criteria are rebuilt from id and name only. Their rate stays null until
                    // review_dialog_popup sets each one to "0".
                    model_ratings.clear();
                    for(int j = 0;j < jsonArray_criteria.length();j++){

                        JSONObject jsonObject_criteria = jsonArray_criteria.getJSONObject(j);
                        Model_Rating model_rating_adapter = new Model_Rating();

                        String id = jsonObject_criteria.getString("id");
                        String name = jsonObject_criteria.getString("name");

                        System.out.println("id "+id+" "+name);

                        model_rating_adapter.setId(id);
                        model_rating_adapter.setName(name);

                        model_ratings.add(model_rating_adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                // An IOException here is only logged, with no alert. The popup then has no
                // criteria, and submitting shows "Please rate".
                Log.e("error", "cannot fetch data 1");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
        }
    }

    /**
     * Shows one rating bar per criterion in the review popup. It writes each change back into the
     * list it was given, which is the activity's model_ratings.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder> {

        Context c;
        ArrayList<Model_Rating> model_ratings;

        public Rating_Bar_Adapter(Context c, ArrayList<Model_Rating> model_ratings) {
            this.model_ratings = model_ratings;
            this.c = c;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.cardview_review_rating, null);

            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView title_rating1;
            MaterialRatingBar ratingBar1;


            public ViewHolder(View v){
                super(v);
                title_rating1 = (TextView) v.findViewById(R.id.title_rating1);
                ratingBar1 = (MaterialRatingBar) v.findViewById(R.id.ratingBar1);

            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Model_Rating model_rating_adapter = model_ratings.get(position);

            holder.title_rating1.setText(model_rating_adapter.getName());

            // The listener is set on every bind and replaces the old one, so a recycled row
            // reports changes for the position it now shows.
            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    // Stars are scaled by 20 and rounded, so 3.5 stars gives "70" and 4 stars
                    // gives "80". A bar set back to 0 gives "0", which the submit handler treats
                    // as unrated.
                    int ratingInteger = Math.round(holder.ratingBar1.getRating() * 20);

                    UpdateRating(model_rating_adapter.getName(),model_rating_adapter.getId(),ratingInteger+"",position);

                }
            });
        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        /**
         * Replaces the element at the position with a new Model_Rating holding the same name and
         * id and the new rate. The submit handler reads that rate from the same list.
         */
        public void UpdateRating(String name,String id,String rate,int position){

            Model_Rating model_rating_adapter = new Model_Rating();
            model_rating_adapter.setName(name);
            model_rating_adapter.setId(id);
            model_rating_adapter.setRate(rate);

            model_ratings.set(position, model_rating_adapter);

            System.out.println(" ratinnnggg tukarr for "+model_ratings.get(position).getName()+"  "+model_ratings.get(position).getRate());

        }
    }

    /**
     * One review criterion: id and name from the server, and rate as a string, "0" meaning
     * unrated.
     */
    public class Model_Rating {

        String id,name,rate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }

    /**
     * Sends the review as a form-encoded POST. The body holds the encoded title and text, the
     * rating pairs and any uploaded image fields. The URL carries the product id, aKey, reviewKey
     * and the negated time-zone offset.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        /**
         * review_type "1" is placed in the rVal part of the URL. review_id is filled from the
         * reply.
         */
        String review_type = "1",thumbnail_image = "",review_image = "",review_id;
        boolean no_connection = false;

        public Submit_Review(String title,String review_content,String ratingType,String ratingValue){
            this.title = title;
            this.review_content = review_content;
            this.ratingType1 = ratingType;
            this.ratingValue1 = ratingValue;
        }

        String title,review_content,ratingType1,ratingValue1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(Order_History_Details.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try{
                // URLEncoder turns spaces into "+", so the %20 replacement below finds none in
                // these two values. If encoding throws, the raw text is sent.
                title = URLEncoder.encode(title, "UTF-8");
                review_content = URLEncoder.encode(review_content, "UTF-8");
            }catch(Exception e){
                e.printStackTrace();
            }

            String s="";
            // With title "Nice trip", text "Good" and the example ratings, the body is
            // "title=Nice+trip&reviewContent=Good&ratingType[]=7&ratingType[]=3&ratingValue[]=60&ratingValue[]=80".
            // The image fields follow only when reviewImg is not empty.
            if(reviewImg.equals("")){
                s = "title="+title+"&reviewContent="+review_content+ratingType1+ratingValue1;
            }else{
                s = "title="+title+"&reviewContent="+review_content+ratingType1+ratingValue1+reviewImg+thumbnailImg;
            }

            String urlParameters = s.replace(" ","%20");

            // Content-Length is the body's UTF-8 byte count, set before the body is written.
            byte[] postData       = urlParameters.getBytes( Charset.forName( "UTF-8" ));
            int    postDataLength = postData.length;

            // rVal is "update_post-review_" followed by review_type, the product id from row 0, a
            // fixed part, aKey and reviewKey, all joined with "_". tz is the offset negated, as in
            // GetReviewKey.
            String url_activate_code = "https://travelmalaysia.me/component/review/review.php?rInf=mt_action_tp_id_pf_tk_rk" + "&rVal=update_post" + ("-" + "review_") + review_type + "_" + order_history_models.get(0).getProduct_id() + "_" + "d0212_" + aKey + "_" + reviewKey + "&tz=" + (-tzSend);
            System.out.println(url_activate_code);

            try {

                URL obj = new URL(url_activate_code);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));

                // setDoOutput must come before getOutputStream for the connection to accept a
                // body. The stream is flushed and closed before the response is read.
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();


                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url_activate_code);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                in.close();
                String responseNew = response.toString();
                System.out.println(" review_id result "+responseNew);

                try {

                    // The reply must hold a "result" object with "review_id". Any other reply is
                    // only logged.
                    JSONObject jsonObject = new JSONObject(responseNew);
                    JSONObject jsonObject_amount = jsonObject.getJSONObject("result");

                    review_id = jsonObject_amount.getString("review_id");

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            // Only an IOException shows the alert. A rejected or unreadable reply gives no
            // message.
            if(no_connection){
                connection_alert();
            }
        }
    }

    /**
     * Uploads the downsized pictures in one multipart request. On success it fills reviewImg and
     * thumbnailImg from the reply and shows the pictures in the popup. On a failure reply it
     * clears the picked pictures.
     */
    public class AddPhotoNew extends AsyncTask<String, String, String> {
        //result {"reviewImg":"file_name_to_be_send_to_server","thumbnailImg":"file_thumbnail"}

        ProgressDialog pd;
        List<String> response;
        ArrayList<String> images = new ArrayList<String>();

        public AddPhotoNew(ArrayList<String> images) {
            this.images = images;
        }

        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(Order_History_Details.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            String charset = "UTF-8";
            // The upload key is reviewKey from GetReviewKey, and the storage path and target both
            // use row 0's product id, so both earlier tasks must have finished.
            String requestURL = "https://storage.albeto.info/uploads3/imgUpload.php?rq=upload&platform=deals" + "&rkey=" + reviewKey + "&utype=review&filepath=13/product/" + order_history_models.get(0).getProduct_id() + "/review" + "&target=" + order_history_models.get(0).getProduct_id() + "&jquerylibraries=0";


            System.out.println(requestURL);

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                // rtoken goes first as a plain form field, then one "fileUpload[]" part for each
                // picked file.
                multipart.addFormField("rtoken", rtoken);

                for (int i=0;i<images.size();i++){
                    System.out.println(" IMAGE "+images.get(i));

                    // %20 is turned back into a space so the path names the real file written by
                    // saveBitmapToFile.
                    String imgfileorg = images.get(i).replace("%20"," ");
                    multipart.addFilePart("fileUpload[]", new File(imgfileorg));
                }

                response = multipart.finish();

                System.out.println("SERVER REPLIED: " + response);

                // Each line overwrites review_thumbnail, so only the last line of the reply is
                // kept and checked below.
                for (String line : response) {
                    System.out.println(line);
                    review_thumbnail = line;
                }

            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;

            }

            return "" + serverResponseCode;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(no_connection){
                connection_alert();
            }else{

                System.out.println(" kkk "+review_thumbnail);
                // A reply containing "Failed to upload Image(s)!" is shown to the user as the
                // images being too big. The picked pictures are cleared, and reviewImg keeps any
                // earlier value.
                if(review_thumbnail.contains("Failed to upload Image(s)!")){

                    Toast.makeText(getApplicationContext(),"Image size too big",Toast.LENGTH_LONG).show();
                    selectedUriList.clear();

                }else{

                    // On success, Remove and Change replace Add, and the strip shows the picked
                    // pictures.
                    btnRemovePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnChangePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnAddPhoto_reviewpopup.setVisibility(View.GONE);
                    rv_image_reviewpopup.setVisibility(View.VISIBLE);

                    rv_image_reviewpopup.setAdapter(new Image_Adapter(Order_History_Details.this,selectedUriList));
                    rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(Order_History_Details.this, LinearLayoutManager.HORIZONTAL, false));

                    try
                    {
                        String jsonData = review_thumbnail;
                        // The last reply line is read as JSON. If it is not valid JSON, the
                        // pictures are still shown but reviewImg and thumbnailImg keep their
                        // earlier values.
                        JSONObject Jobject = new JSONObject(jsonData);
                        reviewImg = Jobject.getString("reviewImg");
                        thumbnailImg = Jobject.getString("thumbnailImg");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            pd.dismiss();
        }
    }

    /**
     * One row of the product's review summary, as parsed by RetrieveProductReview into
     * rating_values.
     */
    public class Rating_Value {

        int item_type,rating_total,rating_count,actual_rating_count,rating_type;
        String review_type,category,rating_type_desc;

        public String getReview_type() {
            return review_type;
        }

        public void setReview_type(String review_type) {
            this.review_type = review_type;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getRating_type_desc() {
            return rating_type_desc;
        }

        public void setRating_type_desc(String rating_type_desc) {
            this.rating_type_desc = rating_type_desc;
        }

        public int getItem_type() {
            return item_type;
        }

        public void setItem_type(int item_type) {
            this.item_type = item_type;
        }

        public int getRating_total() {
            return rating_total;
        }

        public void setRating_total(int rating_total) {
            this.rating_total = rating_total;
        }

        public int getRating_count() {
            return rating_count;
        }

        public void setRating_count(int rating_count) {
            this.rating_count = rating_count;
        }

        public int getActual_rating_count() {
            return actual_rating_count;
        }

        public void setActual_rating_count(int actual_rating_count) {
            this.actual_rating_count = actual_rating_count;
        }

        public int getRating_type() {
            return rating_type;
        }

        public void setRating_type(int rating_type) {
            this.rating_type = rating_type;
        }
    }

    /**
     * One refund row of the order, as parsed by getOrderHistoryDetails. status_refund is 0 for
     * pending and 1 for approved in RefundListAdapter.
     */
    public class Refund_Product_Model {

        String product_name,performed_date,refunded_date,merchant_name,merchant_address,merchant_city,merchant_state;
        int quantity,status_refund;
        double total_payment;

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getPerformed_date() {
            return performed_date;
        }

        public void setPerformed_date(String performed_date) {
            this.performed_date = performed_date;
        }

        public String getRefunded_date() {
            return refunded_date;
        }

        public void setRefunded_date(String refunded_date) {
            this.refunded_date = refunded_date;
        }

        public String getMerchant_name() {
            return merchant_name;
        }

        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }

        public String getMerchant_address() {
            return merchant_address;
        }

        public void setMerchant_address(String merchant_address) {
            this.merchant_address = merchant_address;
        }

        public String getMerchant_city() {
            return merchant_city;
        }

        public void setMerchant_city(String merchant_city) {
            this.merchant_city = merchant_city;
        }

        public String getMerchant_state() {
            return merchant_state;
        }

        public void setMerchant_state(String merchant_state) {
            this.merchant_state = merchant_state;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getStatus_refund() {
            return status_refund;
        }

        public void setStatus_refund(int status_refund) {
            this.status_refund = status_refund;
        }

        public double getTotal_payment() {
            return total_payment;
        }

        public void setTotal_payment(double total_payment) {
            this.total_payment = total_payment;
        }
    }
}
