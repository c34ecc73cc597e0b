/*
 * Shows a product's rating breakdown and its review list, and lets a signed-in user write reviews,
 * reply, mark reviews useful and attach photos. The fragment starts from JSON passed in its
 * arguments, parses it into shared lists, and binds them to RecyclerView adapters. On every resume
 * it chains background tasks: Travel_Item_Rating fetches the rating summary, then
 * Travel_Item_DetailsDownloader, Travel_Item_Details_Parser and Travel_Item_Review fetch and
 * re-parse the review listing before the adapters are rebuilt. All tasks talk to each other
 * through fields such as travelreview_introjson, travelrating_introjson, show and
 * type_view_review, so the order in which tasks write those fields decides what the next parse
 * sees.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fxn.pix.Pix;
import com.orhanobut.dialogplus.DialogPlus;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all UI references, parsed lists and the raw JSON strings as plain fields, so every inner
 * AsyncTask and adapter reads and writes the same state. Background tasks write only strings,
 * lists and flags in doInBackground, and all view changes happen in onPreExecute or onPostExecute,
 * which run on the main thread.
 */
public class Travel_Details_Review_Gallery_Fragment extends Fragment {

    RecyclerView rv_rating_reviewpopup, rv_image_reviewpopup;
    RecyclerView rv_review;
    RecyclerView rv_star;
    Button btnSubmit_reviewpopup;
    RelativeLayout rating_product_layout_big;
    RelativeLayout btnChangePhoto_reviewpopup, btnRemovePhoto_reviewpopup, btnAddPhoto_reviewpopup, button_layout;
    EditText etTitle_reviewpopup, etReview_reviewpopup;
    TextView txtBigTitle_reviewpopup, txtuseful, txtLatest, txtWrite, txtReviewCount, txtOverallRating, txtMessage;
    RelativeLayout btnuseful, btnlatest, btnwrite;
    Button btnMore, btnWriteReviewEmpty;
    RelativeLayout title_layout_reviewpopup;
    LinearLayout no_item_layout;
    /**
     * Raw review-listing JSON. It starts as the "JSON_TRAVELREVIEW" argument and is replaced whole
     * by getTravelLatest, getTravelUseful, the details parser and Travel_Item_Review;
     * setTravelReview always parses whatever string was stored here last.
     */
    String travelreview_introjson = "";
    /**
     * Raw rating-summary JSON array. It is set from arguments and replaced by Travel_Item_Rating;
     * setTravelsRating expects an array of objects with rating_total and rating_count.
     */
    String travelrating_introjson = "";
    /**
     * Per-category rating rows. Rating_Adapter holds this same list instance, so setTravelsRating
     * clearing and refilling it changes what the adapter sees without a new reference.
     */
    ArrayList<Rating_Value> rating_values = new ArrayList<Rating_Value>();
    /**
     * Parsed reviews for the current page. Review_Adapter is always given this same instance, and
     * setTravelReview clears it before refilling, so a half-finished parse leaves only the reviews
     * read so far.
     */
    ArrayList<Review_Model> review_models = new ArrayList<Review_Model>();
    /**
     * Sum of per-category averages on the 0-100 scale; reset to zero at the start of each parse so
     * repeated refreshes do not accumulate.
     */
    double total_rating_product = 0;
    /**
     * Sort word spliced into listing URLs. It is "useful" or "latest", and Travel_Item_Review
     * reads it to refetch the listing in the order the user last chose.
     */
    String type_view_review = "useful";
    /**
     * aKey comes from login preferences and is sent as the token in write requests; reviewKey and
     * rtoken are filled only by GetReviewKey and stay null until it completes; status "1" is the
     * signed-in check used by every write action.
     */
    String aKey, reviewKey, rtoken, language, status;
    /**
     * Theme colours read as strings from preferences. Each one passed to Color.parseColor must be
     * a valid colour string, since the preference default is the literal text "null", which
     * parseColor rejects with an exception.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    /**
     * total_count_review is the server's review count, shown as "From N reviews"; it is set by
     * setTravelReview and never reduced by the show limit.
     */
    int transparent_color, total_count_review;
    /**
     * Current time-zone offset in minutes, including daylight saving, sent negated as the tz
     * parameter of several requests.
     */
    int tzSend;
    /**
     * Last line of the photo-upload response, inspected by AddPhotoNew for a failure message and
     * otherwise parsed as JSON.
     */
    String review_thumbnail;
    int serverResponseCode = 0;

    /**
     * Extra form fragments returned by the image upload. Submit_Review appends both unchanged to
     * its body when reviewImg is not empty, so they must already be in form-encoded "&key=value"
     * shape.
     */
    String reviewImg = "", thumbnailImg = "";
    private static final int LIMIT=5;
    /**
     * Request code passed to the image picker and matched in onActivityResult; the two must stay
     * equal for picked images to reach the upload path.
     */
    public static final int REQUEST_CODE_IMAGE = 1;
    /**
     * Rating categories fetched by GetRatingName. Each entry's rate is a 0-100 string set by the
     * rating bars, and "0" means not yet rated.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<Model_Rating>();
    /**
     * URIs of the resized copies of picked photos, shown in the write-review popup by the
     * top-level Image_Adapter.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<Uri>();
    /**
     * File paths sent by AddPhotoNew; each is the resized copy if it exists, otherwise the
     * original picked path.
     */
    ArrayList<String> image_to_upload = new ArrayList<String>();
    /**
     * show is how many reviews the page wants, starting at 10 and growing by 10 per "More" tap;
     * max_review_item is the server's total and caps show.
     */
    int max_review_item, search_by_int, show = 10;
    /**
     * pid identifies the product in every request; link_rewrite is used only in the gallery
     * download path.
     */
    String pid, link_rewrite;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Request code used when asking for storage permission before opening the picker.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;

    /**
     * Locale-specific context and resources used for all translated strings so labels follow the
     * stored language rather than the device default.
     */
    Context context_language;
    Resources resources_language;

    /**
     * Root view of the write-review popup, kept as a field because AddPhotoNew later toggles
     * buttons and the image list inside it.
     */
    View review_popup;

    /**
     * Packs the two JSON strings, the search integer, the product id and link rewrite into the
     * argument bundle so they survive recreation; onCreate reads them back under the same keys.
     */
    public static Travel_Details_Review_Gallery_Fragment newInstance(String travelreview_introjson, String travelrating_introjson, int search_by_int, String pid, String link_rewrite) {
        Travel_Details_Review_Gallery_Fragment fragment = new Travel_Details_Review_Gallery_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON_TRAVELREVIEW", travelreview_introjson);
        args.putString("JSON_TRAVELRATING", travelrating_introjson);
        args.putInt("SEARCH_BY_INT", search_by_int);
        args.putString("PID", pid);
        args.putString("LINK_REWRITE", link_rewrite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the JSON fields stay empty strings, which makes onCreateView skip the
        // initial parse and leaves the lists empty until onResume's chain finishes.
        if (getArguments() != null) {
            travelreview_introjson = getArguments().getString("JSON_TRAVELREVIEW");
            travelrating_introjson = getArguments().getString("JSON_TRAVELRATING");
            search_by_int = getArguments().getInt("SEARCH_BY_INT");
            pid = getArguments().getString("PID");
            link_rewrite = getArguments().getString("LINK_REWRITE");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching; every findViewById below depends on the ids in
        // travel_details_review_frag.
        View rootView = inflater.inflate(R.layout.travel_details_review_frag, container, false);

        // Theme colours are stored as strings; transparent is the only integer value.
        SharedPreferences temppref = getActivity().getSharedPreferences("AppColorTheme", getActivity().MODE_PRIVATE);
        primary_color = temppref.getString("primary", "null");
        secondary_color = temppref.getString("secondary", "null");
        tertiary_color = temppref.getString("tertiary", "null");
        button_color = temppref.getString("button", "null");
        title_color = temppref.getString("title", "null");
        dashboard_color = temppref.getString("dashboard", "null");
        nav_top_color = temppref.getString("nav_top", "null");
        logo_color = temppref.getString("logo", "null");
        icon_color = temppref.getString("icon", "null");
        toolbar_color = temppref.getString("toolbar", "null");
        transparent_color = temppref.getInt("transparent", 0);

        SharedPreferences temppref_log = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        aKey = temppref_log.getString("aKey", "null");

        // Language defaults to "en"; only "zh" changes request URLs, adding an extra lang
        // parameter.
        SharedPreferences language_pref = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_pref.getString("language", "en");

        LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(language);
        // Builds a context whose resources use the stored language, and all label strings below
        // are fetched from it.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        // Reads the login status through Login_Page_Activity_Travel; every write action below
        // allows the user through only when this equals "1".
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status", status);

        btnuseful = (RelativeLayout) rootView.findViewById(R.id.btnuseful);
        btnlatest = (RelativeLayout) rootView.findViewById(R.id.btnlatest);
        btnwrite = (RelativeLayout) rootView.findViewById(R.id.btnwrite);
        rv_star = (RecyclerView) rootView.findViewById(R.id.rv_star);
        txtOverallRating = (TextView) rootView.findViewById(R.id.txtOverallRating);
        txtReviewCount = (TextView) rootView.findViewById(R.id.txtReviewCount);
        rv_review = (RecyclerView) rootView.findViewById(R.id.rv_review);
        btnMore = (Button) rootView.findViewById(R.id.btnMore);
        no_item_layout = (LinearLayout) rootView.findViewById(R.id.no_item_layout);
        txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);
        btnWriteReviewEmpty = (Button) rootView.findViewById(R.id.btnWriteReviewEmpty);
        rating_product_layout_big = (RelativeLayout) rootView.findViewById(R.id.rating_product_layout_big);
        button_layout = (RelativeLayout) rootView.findViewById(R.id.button_layout);
        txtuseful = (TextView) rootView.findViewById(R.id.txtuseful);
        txtLatest = (TextView) rootView.findViewById(R.id.txtLatest);
        txtWrite = (TextView) rootView.findViewById(R.id.txtWrite);
        // Hidden first so the empty-state panel appears only if setTravelReview later finds no
        // reviews.
        no_item_layout.setVisibility(View.GONE);

        // Must run after the views are bound because it sets backgrounds on btnuseful, btnlatest,
        // btnwrite and btnWriteReviewEmpty.
        setButtonColour();

        // The rating summary is parsed before the reviews, and show is set to 10 before
        // setTravelReview because that value caps how many review keys the parser reads.
        if (!travelreview_introjson.equals("")) {
            setTravelsRating();
            show = 10;
            setTravelReview();
        }

        // current offset in minutes, including daylight saving
        TimeZone tz = Calendar.getInstance().getTimeZone();
        int rawOffsetInMillis = tz.getOffset(System.currentTimeMillis());
        // Example: an offset of 28800000 ms becomes 28800000 / 60 = 480000, then / 1000 = 480
        // minutes. Requests send it negated, as "tz=-480", and a zone west of UTC as "tz=300".
        tzSend = ((rawOffsetInMillis / 60) / 1000);

        // Rating categories are needed only for writing a review, so they are fetched only for
        // signed-in users.
        if(status.equals("1")) {
            new GetRatingName().execute();
        }


        txtuseful.setText(resources_language.getString(R.string.travel_details_useful));
        txtLatest.setText(resources_language.getString(R.string.travel_details_latest));
        txtWrite.setText(resources_language.getString(R.string.travel_details_write_review));
        txtMessage.setText("There are no review posted yet. Be the first to write review");

        // Both adapters take the shared lists, so later in-place refills show up on the next
        // rebind; the refresh tasks create new adapters anyway.
        rv_star.setAdapter(new Rating_Adapter(getActivity(), rating_values));
        rv_star.setLayoutManager(new LinearLayoutManager(getActivity()));

        rv_review.setAdapter(new Review_Adapter(getActivity(), review_models));
        rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Hidden here regardless of what setTravelReview decided; refreshes run through
        // setTravelReview again and may show it.
        btnMore.setVisibility(View.GONE);

        // Uses the count from the last successful parse, so without initial JSON it reads "From 0
        // reviews".
        txtReviewCount.setText("From " + total_count_review + " reviews");

        // Both sort buttons store the chosen sort first, so the later resume chain
        // (Travel_Item_Review) refetches in the same order.
        btnuseful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_view_review = "useful";
                new getTravelUseful(type_view_review).execute();
            }
        });

        btnlatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_view_review = "latest";
                new getTravelUseful(type_view_review).execute();
            }
        });

        // Setting type_view_review to "latest" before leaving means the listing refetched on
        // return is sorted newest first, where a fresh review would appear.
        btnWriteReviewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status.equals("1")){
                    type_view_review = "latest";
                    Intent intent_write = new Intent(getActivity(), Travel_Write_Review_Child.class);
                    Bundle bundle_write = new Bundle();
                    bundle_write.putString("PID", pid);
                    bundle_write.putString("POST_TYPE", "child");
                    intent_write.putExtras(bundle_write);
                    startActivity(intent_write);
                }else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please log in to review", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Same action as the empty-state button: signed-in users open the write screen for this
        // pid with POST_TYPE "child".
        btnwrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status.equals("1")){
                    type_view_review = "latest";
                    Intent intent_write = new Intent(getActivity(), Travel_Write_Review_Child.class);
                    Bundle bundle_write = new Bundle();
                    bundle_write.putString("PID", pid);
                    bundle_write.putString("POST_TYPE", "child");
                    intent_write.putExtras(bundle_write);
                    startActivity(intent_write);
                }else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please log in to review", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Widens the page by ten reviews and refetches through the full resume chain, since the
        // summary URL carries the current show value.
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                show = show + 10;


                // Example: with 23 reviews, show goes 10 to 20 with the button still shown, then
                // 30 is clamped to 23 and the button is hidden.
                if (show >= max_review_item) {
                    show = max_review_item;
                    btnMore.setVisibility(View.GONE);

                }
                // Starts the summary fetch; its completion triggers the gallery download, parse
                // and listing refetch in turn.
                new Travel_Item_Rating().execute();
            }
        });


        return rootView;
    }

    /**
     * Builds the bordered backgrounds for the three tab buttons and the rounded background for the
     * empty-state write button.
     */
    public void setButtonColour() {

        //btnwrite & btnuseful & btnlatest
        ColorDrawable colour_fill = new ColorDrawable(getResources().getColor(R.color.white));
        Drawable[] color = {new ColorDrawable(Color.parseColor("#b8b8b8")), new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")), new ColorDrawable(Color.parseColor("#b8b8b8")), colour_fill};

        // Four grey layers sit under a white top layer; the white one is inset one pixel on top,
        // right and bottom, so grey shows as a one-pixel border on those edges only.
        LayerDrawable layerDrawable = new LayerDrawable(color);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable.setLayerInset(4, 0, 1, 1, 1);

        btnlatest.setBackgroundDrawable(layerDrawable);
        btnwrite.setBackgroundDrawable(layerDrawable);

        // Same stack for the useful button, with the bottom grey layer inset one pixel on the
        // right; the visible border is drawn the same way by the white top layer.
        LayerDrawable layerDrawable_right = new LayerDrawable(color);
        layerDrawable_right.setLayerInset(0, 0, 0, 1, 0);
        layerDrawable_right.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable_right.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable_right.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable_right.setLayerInset(4, 0, 1, 1, 1);

        btnuseful.setBackgroundDrawable(layerDrawable_right);

        // All eight radii are 10, giving four equal rounded corners.
        GradientDrawable gradientDrawable_write_button = new GradientDrawable();
        gradientDrawable_write_button.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_write_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        // Throws if secondary_color or button_color is not a parseable colour string.
        gradientDrawable_write_button.setColor(Color.parseColor(secondary_color));

        btnWriteReviewEmpty.setBackgroundDrawable(gradientDrawable_write_button);
        btnWriteReviewEmpty.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Parses the summary array into rating_values and computes the overall percentage from the
     * per-category averages.
     */
    public void setTravelsRating(){
        System.out.println("setTravelsRating ->> "+travelrating_introjson);
        try {
            JSONArray jsonArray = new JSONArray(travelrating_introjson);
            // Cleared before parsing so a refresh replaces rows instead of appending duplicates; a
            // JSON error part-way leaves only the rows read before it.
            rating_values.clear();
            for(int i=0; i<jsonArray.length(); i++){
                Rating_Value rating_value = new Rating_Value();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String review_type = jsonObject.getString("review_type");
                String category = jsonObject.getString("category");
                int rating_type = jsonObject.getInt("rating_type");
                String rating_type_desc = jsonObject.getString("rating_type_desc");
                int rating_total = jsonObject.getInt("rating_total");
                int rating_count = jsonObject.getInt("rating_count");
                int actual_rating_count = jsonObject.getInt("actual_rating_count");

                rating_value.setReview_type(review_type);
                rating_value.setCategory(category);
                rating_value.setRating_type(rating_type);
                rating_value.setRating_type_desc(rating_type_desc);
                rating_value.setRating_total(rating_total);
                rating_value.setRating_count(rating_count);
                rating_value.setActual_rating_count(actual_rating_count);

                rating_values.add(rating_value);

            }
            // Reset so each call recomputes from scratch rather than adding to the previous total.
            total_rating_product = 0.0;
            for(int i=0; i<rating_values.size(); i++){
                Rating_Value rating_value1 = rating_values.get(i);
                // Categories with a zero total add nothing but still count in the divisor below,
                // which lowers the overall percentage.
                if(rating_value1.getRating_total() != 0){
                    // Example: rating_total 450 over rating_count 5 gives an average of 90 on the
                    // 0-100 scale.
                    double rate = (double) rating_value1.getRating_total() / (double) rating_value1.getRating_count();
                    total_rating_product = total_rating_product + rate;
                }
            }

            String rating = String.format("%.1f" , total_rating_product/20/(rating_values.size()));
            // Averages the per-category values over all rows. Example: categories averaging 90 and
            // 70 sum to 160, so 160 / 2 = 80 and the text reads "Overall Rating : 80.00%".
            double act_total_rating = total_rating_product/(rating_values.size());
            String actual_value = String.format("%.2f", (act_total_rating));
            txtOverallRating.setText("Overall Rating : " + actual_value +"%");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses up to show reviews from the "review_details" object, where each review sits under its
     * index as a string key, then toggles the empty panel and the "More" button.
     */
    public void setTravelReview() {

        try {
            JSONObject jsonObject = new JSONObject(travelreview_introjson);
            JSONObject main_object = jsonObject.getJSONObject("review_details");
            // The same count feeds both the paging cap and the displayed total.
            max_review_item = main_object.getInt("count");
            total_count_review = main_object.getInt("count");
            System.out.println(max_review_item);
            review_models.clear();
            // Reads no more reviews than the server has, without lowering show, so a product
            // whose first review arrives later still shows it; example: 7 reviews with show 10
            // reads 7.
            int count = Math.min(show, max_review_item);
            // Reviews are looked up by string keys "0", "1" and so on up to count minus one.
            for(int i=0; i<count; i++){
                Review_Model review_model = new Review_Model();
                // Missing index keys are skipped silently, so fewer than show reviews may be
                // added.
                if(main_object.has(""+i)) {
                    JSONObject json_reviews = main_object.getJSONObject(""+i);
                    int id = json_reviews.getInt("id");
                    int review_type = json_reviews.getInt("review_type");
                    int foreign_id = json_reviews.getInt("foreign_id");
                    String item_type = json_reviews.getString("item_type");
                    String rating = json_reviews.getString("ratings");
                    double rate = 0.0;
                    // The literal "false" means no ratings and is stored as "0", which the adapter
                    // parses as zero stars.
                    if(rating.equals("false")){
                        rating = "0";
                    }else {
                        // values are on a 0-100 scale; the average divided by 20 gives stars
                        JSONArray ratings = json_reviews.getJSONArray("ratings");
                        for (int j = 0; j < ratings.length(); j++) {

                            JSONObject ratings_obj = ratings.getJSONObject(j);
                            // Values given as the text "null" or "(null)" add zero but still count
                            // in the divisor.
                            if(ratings_obj.getString("value").equals("null") || ratings_obj.getString("value").equals("(null)")) {
                                rate = rate+0.0;
                            }else {
                                rate = rate + Double.parseDouble(ratings_obj.getString("value"));
                            }

                        }
                        // Averages then converts 0-100 to stars. Example: values 80 and 100 sum to
                        // 180, / 2 = 90, / 20 = 4.5, stored as "4.5".
                        rate = rate / ratings.length();
                        rate = rate / 20;
                        rating = rate + "";
                    }

                    // Text "null" or "(null)" from the server is shown as an empty title;
                    // descriptions get the same treatment below.
                    String title = json_reviews.getString("title");
                    if(title.equals("null") || title.equals("(null)")) {
                        title = "";
                    }
                    String description = json_reviews.getString("description");
                    if(description.equals("null") || description.equals("(null)")) {
                        description = "";
                    }

                    String review_by = json_reviews.getString("review_by");
                    String review_role = json_reviews.getString("review_role");
                    String firstname = json_reviews.getString("firstname");
                    String lastname = json_reviews.getString("lastname");
                    String image_url_checker = json_reviews.getString("image_url");
                    ArrayList<String> image_url = new ArrayList<String>();
                    // "null" and "none" both become a one-item list holding "null", which
                    // Review_Adapter reads as "no images" and hides the image strip.
                    if(image_url_checker.equals("null")){
                        image_url.add("null");
                    }else if(image_url_checker.equals("none")){
                        image_url.add("null");
                    }else {
                        JSONArray json_image_url = json_reviews.getJSONArray("image_url");
                        for (int d = 0; d < json_image_url.length(); d++) {
                            String img_url = json_image_url.getString(d);
                            image_url.add(img_url);
                        }
                    }

                    // Thumbnails follow the same sentinel rule as images; Review_Adapter decides
                    // visibility from this list, not from image_url.
                    String thumbnail_url_checker = json_reviews.getString("thumbnail_url");
                    ArrayList<String> thumbnail_url = new ArrayList<String>();
                    if(thumbnail_url_checker.equals("null")) {
                        thumbnail_url.add("null");
                    }else if(thumbnail_url_checker.equals("none")){
                        thumbnail_url.add("null");
                    }else {
                        JSONArray json_thumb_url = json_reviews.getJSONArray("thumbnail_url");
                        for (int d = 0; d < json_thumb_url.length(); d++) {
                            String g = json_thumb_url.getString(d);
                            thumbnail_url.add(g);
                        }
                    }
                    String company_id = json_reviews.getString("company_id");
                    String merchant_id = json_reviews.getString("merchant_id");
                    String status_review = json_reviews.getString("status");
                    String updated_date = json_reviews.getString("updated_date");
                    String num_useful = json_reviews.getString("num_useful");
                    String fi = json_reviews.getString("fi");

                    // Each review must carry a "reply" object with both "reply" and "useful"
                    // arrays, or getJSONObject throws and the rest of the parse stops.
                    JSONObject reply_obj = json_reviews.getJSONObject("reply");
                    JSONArray reply = reply_obj.getJSONArray("reply");
                    JSONArray useful = reply_obj.getJSONArray("useful");

                    ArrayList<Reviewer_Reply> reviewer_replies = new ArrayList<Reviewer_Reply>();
                    reviewer_replies.clear();

                    // Replies are parsed into Reviewer_Reply objects in server order;
                    // Reply_Adapter shows them as given.
                    if(reply.length()!=0) {

                        for (int x = 0; x < reply.length(); x++) {
                            JSONObject reply_review_json = reply.getJSONObject(x);
                            Reviewer_Reply reviewer_reply1 = new Reviewer_Reply();
                            int id_reply = reply_review_json.getInt("id");
                            int platform = reply_review_json.getInt("platform");
                            int review_type_reply = reply_review_json.getInt("review_type");
                            int foreign_id_reply = reply_review_json.getInt("foreign_id");
                            String title_reply = reply_review_json.getString("title");
                            String description_reply = reply_review_json.getString("description");
                            String ratings_reply = reply_review_json.getString("ratings");
                            String review_by_reply = reply_review_json.getString("review_by");
                            String review_key = reply_review_json.getString("review_key");
                            String review_role_reply = reply_review_json.getString("review_role");
                            String updated_date_reply = reply_review_json.getString("updated_date");
                            String firstname_reply = reply_review_json.getString("firstname");
                            String lastname_reply = reply_review_json.getString("lastname");
                            String rating_reviews = "";
                            double reply_rate = 0.0;
                            // An empty or "false" ratings field becomes "0"; otherwise the same
                            // average-then-divide-by-20 as the parent review is applied.
                            if (ratings_reply.equals("")) {
                                rating_reviews = "0";
                            } else if (ratings_reply.equals("false")) {
                                rating_reviews = "0";
                            } else {
                                JSONArray ratings = reply_review_json.getJSONArray("ratings");
                                for (int j = 0; j < ratings.length(); j++) {
                                    JSONObject ratings_obj = ratings.getJSONObject(j);
                                    // Reply rating values are read as integers, unlike parent
                                    // reviews, which parse them from strings and allow "null".
                                    reply_rate = reply_rate + ratings_obj.getInt("value");
                                }
                                reply_rate = reply_rate / ratings.length();
                                reply_rate = reply_rate / 20;
                                rating_reviews = reply_rate + "";
                            }

                            reviewer_reply1.setId(id_reply);
                            reviewer_reply1.setPlatform(platform);
                            reviewer_reply1.setReview_type(review_type_reply);
                            reviewer_reply1.setForeign_id(foreign_id_reply);
                            reviewer_reply1.setTitle(title_reply);
                            reviewer_reply1.setDescription(description_reply);
                            reviewer_reply1.setRatings(rating_reviews);
                            reviewer_reply1.setReview_by(review_by_reply);
                            reviewer_reply1.setReview_key(review_key);
                            reviewer_reply1.setReview_role(review_role_reply);
                            reviewer_reply1.setUpdated_date(updated_date_reply);
                            reviewer_reply1.setFirstname(firstname_reply);
                            reviewer_reply1.setLastname(lastname_reply);
                            reviewer_replies.add(reviewer_reply1);
                        }
                    }


                    // Collects the review_by value of everyone who marked the review useful; the
                    // useful click handler compares the signed-in aKey against these.
                    ArrayList<String> useful_key = new ArrayList<String>();
                    if (useful.length() != 0) {
                        for (int s = 0; s < useful.length(); s++) {
                            JSONObject useful_obj = useful.getJSONObject(s);
                            String useful_index = useful_obj.getString("review_by");
                            useful_key.add(useful_index);
                        }
                    }

                    // Counters shown in the row come from the array lengths, not from num_useful.
                    int no_reply = reply.length();
                    int no_useful = useful.length();


                    review_model.setId(id);
                    review_model.setReview_type(review_type);
                    review_model.setForeign_id(foreign_id);
                    review_model.setItem_type(item_type);
                    review_model.setRating(rating);
                    review_model.setTitle(title);
                    review_model.setDescription(description);
                    review_model.setReview_by(review_by);
                    review_model.setReview_role(review_role);
                    review_model.setImage_url(image_url);
                    review_model.setThumbnail_url(thumbnail_url);
                    review_model.setCompany_id(company_id);
                    review_model.setMerchant_id(merchant_id);
                    review_model.setStatus_review(status_review);
                    review_model.setUpdated_date(updated_date);
                    review_model.setNum_useful(num_useful);
                    review_model.setFi(fi);
                    review_model.setNo_reply(no_reply);
                    review_model.setNo_useful(no_useful);
                    review_model.setReviewer_replies(reviewer_replies);
                    review_model.setUseful_key(useful_key);
                    review_model.setFirstname(firstname);
                    review_model.setLastname(lastname);

                    review_models.add(review_model);

                }
            }

            // With no parsed reviews the empty-state panel replaces the rating summary and the
            // sort/write buttons.
            if(review_models.size()==0){
                no_item_layout.setVisibility(View.VISIBLE);
                rating_product_layout_big.setVisibility(View.GONE);
                button_layout.setVisibility(View.GONE);
            }else {
                no_item_layout.setVisibility(View.GONE);
                rating_product_layout_big.setVisibility(View.VISIBLE);
                button_layout.setVisibility(View.VISIBLE);

                // The button is offered only while fewer reviews are shown than the server
                // reports.
                if(show>=max_review_item) {
                    btnMore.setVisibility(View.GONE);

                }else {
                    btnMore.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a bottom dialog for replying to the review with the given id; submit sends the encoded
     * text through Send_Reply.
     */
    private void replyCustomDialog(final String id) {


        LayoutInflater inflater = getLayoutInflater();
        View content = inflater.inflate(R.layout.popup_reply, null);
        TextView txtBigTitle = (TextView) content.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout = (RelativeLayout) content.findViewById(R.id.title_layout);
        EditText etReply = (EditText) content.findViewById(R.id.etReply);
        Button btnSubmit = (Button) content.findViewById(R.id.btnSubmit);
        Button btnExit = (Button) content.findViewById(R.id.exitBtn);

        // A freshly inflated view has no parent, so this removal only matters if content were
        // reused.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.travel_details_reply));

        GradientDrawable gradientDrawable_write_button1 = new GradientDrawable();
        gradientDrawable_write_button1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_write_button1.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // Title bar uses the primary theme colour, so primary_color must parse.
        gradientDrawable_write_button1.setColor(Color.parseColor(primary_color));

        title_layout.setBackgroundDrawable(gradientDrawable_write_button1);

        GradientDrawable gradientDrawable_write_button = new GradientDrawable();
        gradientDrawable_write_button.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_write_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable_write_button.setColor(Color.parseColor(secondary_color));

        btnSubmit.setBackgroundDrawable(gradientDrawable_write_button);
        btnSubmit.setTextColor(Color.parseColor(button_color));
        // Now create the DialogPlus thingy.
        final DialogPlus reply_dialog;
        // DialogPlus wraps the inflated view and slides it in from the bottom.
        reply_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(content))
                .setGravity(Gravity.BOTTOM)
                .create();

        reply_dialog.show();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // The text is URL-encoded because Send_Reply splices
                                             // it straight into the query string; if encoding
                                             // fails, only spaces are escaped.
                                             String etReply_string = etReply.getText().toString();
                                             try {
                                                 etReply_string = URLEncoder.encode(etReply_string, "UTF-8");
                                             } catch (UnsupportedEncodingException e) {
                                                 etReply_string = etReply_string.replace(" ", "%20");
                                             }
                                             // Empty input stays empty after encoding, so no
                                             // request is sent; the dialog closes either way.
                                             if (etReply_string.length() > 0) {
                                                 new Send_Reply(id, etReply_string).execute();
                                             }
                                             reply_dialog.dismiss();
                                         }
                                     }

        );

        btnExit.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           reply_dialog.dismiss();
                                       }
                                   }

        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("fjksfjksfjksfjksfjksfjksfjskjdskfruurru");
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> listPath = new ArrayList<>();
            listPath = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            // An empty result list leaves the previous selection and upload lists untouched.
            if (listPath.size() > 0) {
                for (int i = 0; i < listPath.size(); i++) {
                    System.out.println(" bbbbbbbbbb " + listPath.get(i));
                }

                // Both lists are cleared so each pick replaces the earlier selection instead of
                // adding to it.
                image_to_upload.clear();
                selectedUriList.clear();
                for (int y = 0; y < listPath.size(); y++) {
                    Uri newImage_uri;
                    Uri selectedImage;
                    // Paths containing "emulated" are copied directly; other paths first request
                    // write permission if it is not granted, then are copied the same way.
                    if (listPath.get(y).contains("emulated")) {
                        File copy = saveBitmapToFile(new File(listPath.get(y)), y);
                        newImage_uri = Uri.fromFile(copy != null ? copy : new File(listPath.get(y)));
                        selectedImage = Uri.fromFile(new File(listPath.get(y)));
                    } else {

                        int result;
                        result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                        }

                        File copy = saveBitmapToFile(new File(listPath.get(y)), y);
                        newImage_uri = Uri.fromFile(copy != null ? copy : new File(listPath.get(y)));
                        selectedImage = Uri.fromFile(new File(listPath.get(y)));
                    }

                    System.out.println("newwwwwwwww " + newImage_uri + " old " + selectedImage);
                    // strip the "file:///" prefix
                    String imagePath = newImage_uri.toString().substring(8);
                    File img = new File(imagePath);
                    // Uploads the resized copy when a file exists at that path, otherwise the
                    // originally picked path.
                    if (img.exists()) {
                        image_to_upload.add(imagePath);
                    } else {
                        String old_path = selectedImage.toString().substring(8);
                        image_to_upload.add(old_path);
                    }
                    // The preview list holds the resized copy's URI when one was made, whichever
                    // path was uploaded.
                    selectedUriList.add(newImage_uri);
                }

                // One upload task carries all picked files in a single multipart request.
                new AddPhotoNew(image_to_upload).execute();
            }
        }
    }


    /**
     * Writes a downscaled JPEG copy of the file into a saved_images folder on external storage and
     * returns it, or null on any exception.
     */
    public File saveBitmapToFile(File file, int number) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Reads only the image dimensions, without allocating pixels, so the scale can be
            // chosen before the real decode.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles the sample size while both halved sides stay at least 75. Example: 4000 by
            // 3000 stops at scale 32, decoding to about 125 by 93.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second decode uses the computed power of two and reopens the file because the
            // first stream was consumed and closed.
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = null;
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // Creates the folder if needed; mkdirs has no effect when it already exists.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(root + "/saved_images");
            dir.mkdirs();
            // Seconds-resolution timestamp plus the index keeps names distinct within one batch of
            // picks.
            String fileNameImage = "IPAO" + "IMG_" + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date()) + "_" + number + ".jpg";
            File externelImage = new File(dir, fileNameImage);
            FileOutputStream fOut = new FileOutputStream(externelImage);
            // Quality 100 keeps the JPEG at full quality; the size drop comes from the sample
            // size.
            try {
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } finally {
                fOut.close();
            }

            return externelImage;
        } catch (Exception e) {

            return null;
        }

    }

    /**
     * Compresses the bitmap to a full-quality JPEG in memory and returns it as Base64 text using
     * the default flags, which insert line breaks.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Builds and shows the write-review popup: resets every category rating to "0", binds the
     * rating bars, and wires submit, add, change and remove photo actions.
     */
    private void review_dialog_popup() {
        review_popup = getActivity().getLayoutInflater().inflate(R.layout.popup_write_review, null);

        txtBigTitle_reviewpopup = (TextView) review_popup.findViewById(R.id.txtBigTitle);
        title_layout_reviewpopup = (RelativeLayout) review_popup.findViewById(R.id.title_layout);
        btnSubmit_reviewpopup = (Button) review_popup.findViewById(R.id.btnSubmit);
        btnChangePhoto_reviewpopup = (RelativeLayout) review_popup.findViewById(R.id.btnChangePhoto);
        btnRemovePhoto_reviewpopup = (RelativeLayout) review_popup.findViewById(R.id.btnRemovePhoto);
        btnAddPhoto_reviewpopup = (RelativeLayout) review_popup.findViewById(R.id.btnAddPhoto);
        rv_rating_reviewpopup = (RecyclerView) review_popup.findViewById(R.id.rv_rating);
        rv_image_reviewpopup = (RecyclerView) review_popup.findViewById(R.id.rv_image);
        etTitle_reviewpopup = (EditText) review_popup.findViewById(R.id.etTitle);
        etReview_reviewpopup = (EditText) review_popup.findViewById(R.id.etReview);

        // Now create the DialogPlus thingy.
        final DialogPlus review_dialog;
        review_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(review_popup))
                .setGravity(Gravity.BOTTOM)
                .create();

        review_dialog.show();


        // Remove and change stay hidden until AddPhotoNew reports a successful upload.
        btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
        btnChangePhoto_reviewpopup.setVisibility(View.GONE);

        txtBigTitle_reviewpopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_reviewpopup.setText(resources_language.getString(R.string.travel_details_write_review));

        GradientDrawable gradientDrawable_write_button1 = new GradientDrawable();
        gradientDrawable_write_button1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_write_button1.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // The popup title uses the toolbar colour, so toolbar_color must parse.
        gradientDrawable_write_button1.setColor(Color.parseColor(toolbar_color));

        title_layout_reviewpopup.setBackgroundDrawable(gradientDrawable_write_button1);

        GradientDrawable gradientDrawable_write_button = new GradientDrawable();
        gradientDrawable_write_button.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_write_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable_write_button.setColor(Color.parseColor(secondary_color));

        btnSubmit_reviewpopup.setBackgroundDrawable(gradientDrawable_write_button);
        btnSubmit_reviewpopup.setTextColor(Color.parseColor(button_color));

        // Every category restarts at "0" so a previous popup's ratings cannot be submitted again.
        for (int g = 0; g < model_ratings.size(); g++) {
            Model_Rating model_rating = model_ratings.get(g);
            model_rating.setRate("0");
            model_ratings.set(g, model_rating);
        }


        rv_rating_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rating_Bar_Adapter writes each bar's value back into model_ratings, which the submit
        // handler reads.
        rv_rating_reviewpopup.setAdapter(new Rating_Bar_Adapter(getActivity(), model_ratings));

        btnSubmit_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTitle_reviewpopup.getText().toString();
                String content = etReview_reviewpopup.getText().toString();

                String ratingType = "";
                String ratingValue = "";

                // Builds the rating parameters from model_ratings; any category still at "0"
                // clears both strings and stops, so a review is sent only when every category is
                // rated.
                for (int h = 0; h < model_ratings.size(); h++) {
                    Model_Rating model_ratings_value = model_ratings.get(h);
                    System.out.println("checkinggg " + model_ratings_value.getRate());
                    if (model_ratings_value.getRate().equals("0")) {
                        ratingType = "";
                        ratingValue = "";
                        break;
                    } else {
                        // Each pair is prepended, so both strings list categories in reverse but
                        // stay aligned. Example: ids 1 and 2 rated 80 and 60 give
                        // "&ratingType[]=2&ratingType[]=1" and
                        // "&ratingValue[]=60&ratingValue[]=80".
                        ratingType = "&ratingType[]=" + model_ratings_value.getId() + ratingType;
                        ratingValue = "&ratingValue[]=" + model_ratings_value.getRate() + ratingValue;
                    }
                }


                // Title and body are both required before ratings are checked.
                if (!title.equals("") && !content.equals("")) {
                    if (ratingValue.equals("")) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please rate", Toast.LENGTH_LONG).show();

                    } else {
                        // The dialog closes only when a submit task is started; on a validation
                        // toast it stays open.
                        new Submit_Review(title, content, ratingType, ratingValue).execute();
                        review_dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "This review need both title and your review to proceed", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnAddPhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Marshmallow and later storage permission must be granted before the picker
                // opens; without it the first tap only asks for permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {

                    if (!Helper.checkPermissionForExternalStorage(getActivity())) {
                        Helper.requestStoragePermission(getActivity(), READ_STORAGE_PERMISSION);
                    }

                    else
                    {
                        // Uses the same request code that onActivityResult matches on.
                        Pix.start(getActivity(),
                                REQUEST_CODE_IMAGE,
                                3);
                    }
                }

                else
                {
                    Pix.start(getActivity(),
                            REQUEST_CODE_IMAGE,
                            3);
                }

            }
        });

        btnChangePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {

                    if (!Helper.checkPermissionForExternalStorage(getActivity())) {
                        Helper.requestStoragePermission(getActivity(), READ_STORAGE_PERMISSION);
                    }

                    else
                    {
                        Pix.start(getActivity(),
                                REQUEST_CODE_IMAGE,
                                3);
                    }
                }

                else
                {
                    Pix.start(getActivity(),
                            REQUEST_CODE_IMAGE,
                            3);
                }
            }
        });

        // Clears the preview and resets the popup to its no-photo state; clearing reviewImg makes
        // Submit_Review send no image fields.
        btnRemovePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUriList.clear();
                btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
                btnChangePhoto_reviewpopup.setVisibility(View.GONE);
                btnAddPhoto_reviewpopup.setVisibility(View.VISIBLE);
                rv_image_reviewpopup.setVisibility(View.VISIBLE);
                rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                reviewImg = "";
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        new Travel_Item_Rating().execute();
    }


    /**
     * Upper-cases the first character after each space character and leaves all others as given.
     * Example: "hello  world" becomes "Hello  World".
     */
    public static String toTitleCase(String givenString) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            stringBuilder.append(c);
        }

        return stringBuilder.toString();
    }

    /**
     * Fetches the listing sorted by latest while showing a progress dialog, then reparses it and
     * rebinds the review list.
     */
    public class getTravelLatest extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog already shows the dialog; the second show call has no further
            // effect.
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String lang_query = "";
            // For "zh" an extra lang parameter is appended; any other language sends none.
            if (language.equals("zh")) {
                lang_query = "&lang=3";
            } else {
                lang_query = "";
            }
            String www = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf_sort&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_t0409_latest" + lang_query;
            // The request is built from pid, a fixed sort of "latest" and the language suffix.
            String url = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_id_pf_sort&rVal=info_detailsListing_12_" + pid + "_t0409_latest" + lang_query;

            // Only spaces are escaped; other characters in pid pass into the URL unchanged.
            url = url.replace(" ", "%20");
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");

                // The response code is only logged; a non-success code makes getInputStream throw,
                // which lands in the IOException branch.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder jsonString = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    jsonString.append(inputLine);

                }
                in.close();

                // The field is overwritten from the background thread and read by setTravelReview
                // in onPostExecute, which runs after this returns.
                travelreview_introjson = jsonString.toString();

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
            if (no_connection) {
                connection_alert();
            } else {

                // Reuses the current show limit, so the listing keeps its paging after a sort
                // change.
                setTravelReview();
                rv_review.setAdapter(new Review_Adapter(getActivity(), review_models));
                rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

                txtReviewCount.setText("From " + total_count_review + " reviews");
            }
        }
    }

    /**
     * Same fetch as getTravelLatest, but the sort word comes from the constructor and no progress
     * dialog is shown.
     */
    public class getTravelUseful extends AsyncTask<String, String, String> {

        String type;
        boolean no_connection = false;
        ProgressDialog pd;

        public getTravelUseful(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String lang_query = "";
            if (language.equals("zh")) {
                lang_query = "&lang=3";
            } else {
                lang_query = "";
            }
            String www = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf_sort&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_t0409_useful" + lang_query;
            // The caller's type becomes the sort segment, so "useful" and "latest" hit the same
            // endpoint.
            String url = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_id_pf_sort&rVal=info_detailsListing_12_" + pid + "_t0409_" + type + lang_query;

            url = url.replace(" ", "%20");
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder jsonString = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    jsonString.append(inputLine);

                }
                in.close();

                travelreview_introjson = jsonString.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // No dialog was created, so there is nothing to dismiss here.
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
            } else {

                setTravelReview();
                rv_review.setAdapter(new Review_Adapter(getActivity(), review_models));
                rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

                txtReviewCount.setText("From " + total_count_review + " reviews");
            }
        }
    }

    /**
     * First step of the refresh chain: fetches the rating summary for the current show count, and
     * on success starts the gallery download.
     */
    public class Travel_Item_Rating extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String www = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsSummary_6_" + search_by_int + "_" + pid + "_t0409";
            // The URL carries show and a fixed "latest" sort; each "More" tap widens this request.
            String url = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_id_pf_lm_sort&rVal=info_detailsSummary_12_" + pid + "_t0409_" + show + "_latest";

            url = url.replace(" ", "%20");

            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder jsonString = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    jsonString.append(inputLine);

                }
                in.close();

                System.out.println("Result -> " + jsonString.toString());
                // Stored for setTravelsRating, which runs only at the end of the chain in
                // Travel_Item_Review.
                travelrating_introjson = jsonString.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A network failure stops the chain here; the later tasks never start.
            if (no_connection) {
                connection_alert();
            } else {

                new Travel_Item_DetailsDownloader().execute();
            }
        }

        /**
         * Encodes the string to UTF-8 bytes and decodes them back, giving an equal string for
         * well-formed input and an empty string if the charset were unsupported.
         */
        public String getUnicodeString(String inputStr) {
            String decodeStr = "";
            try {
                byte b[] = inputStr.getBytes("UTF8");
                decodeStr = new String(b, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return decodeStr;
        }

        public String escapeUnicodeText(String input) {
            StringBuilder b = new StringBuilder(input.length());
            Formatter f = new Formatter(b);
            for (char c : input.toCharArray()) {
                if (c < 128) {
                    b.append(c);
                } else {
                    f.format("\\u%04x", (int) c);
                }
            }
            return b.toString();
        }

        /**
         * Last step of the chain: refetches the listing in the user's chosen sort, then parses
         * both the summary and the listing and rebinds both lists.
         */
        public class Travel_Item_Review extends AsyncTask<String, String, String> {
            boolean no_connection = false;
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                String www = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_t0409_latest";
                // The sort segment comes from type_view_review, so the last sort button pressed is
                // kept across refreshes.
                String     url = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_id_pf&rVal=info_detailsListing_12_" + pid + "_t0409_" + type_view_review;

                url = url.replace(" ", "%20");
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod("GET");

                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + url);
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder jsonString = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        jsonString.append(inputLine);

                    }
                    in.close();

                    travelreview_introjson = jsonString.toString();

                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (no_connection) {
                    connection_alert();
                } else {

                    setTravelsRating();
                    setTravelReview();
                    rv_star.setAdapter(new Rating_Adapter(getActivity(), rating_values));
                    rv_star.setLayoutManager(new LinearLayoutManager(getActivity()));

                    rv_review.setAdapter(new Review_Adapter(getActivity(), review_models));
                    rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

                    txtReviewCount.setText("From " + total_count_review + " reviews");

                }
            }
        }

        /**
         * Checks that downloaded gallery data parses as a JSON object and, if so, moves the chain
         * on to Travel_Item_Review.
         */
        public class Travel_Item_Details_Parser extends AsyncTask<Void, Void, Boolean> {

            Context c;
            String jsonData;
            ProgressDialog pd;

            public Travel_Item_Details_Parser(Context c, String jsonData) {
                this.c = c;
                this.jsonData = jsonData;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return this.parse();
            }

            @Override
            protected void onPostExecute(Boolean isParsed) {
                super.onPostExecute(isParsed);
                if (isParsed) {

                    new Travel_Item_Review().execute();

                } else {
                    Toast.makeText(c, "Unable To Parse,Check Your Log output", Toast.LENGTH_SHORT).show();
                }

            }

            /**
             * Returns true only when jsonData is a valid JSON object; the parsed object itself is
             * discarded.
             */
            private Boolean parse() {

                try {
                    // The field is assigned before validation, so even data that fails to parse
                    // replaces the stored listing string.
                    travelreview_introjson = jsonData;

                    System.out.println("RESULT - > " + travelreview_introjson);
                    // Throws JSONException for anything that is not an object, which returns false
                    // and shows the parse toast.
                    JSONObject jo = new JSONObject(jsonData);

                    return true;


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        }

        /**
         * Second step of the chain: downloads gallery data for pid and link_rewrite and hands the
         * text to Travel_Item_Details_Parser.
         */
        public class Travel_Item_DetailsDownloader extends AsyncTask<Void, Void, String> {

            Context c;
            boolean no_connection = false;
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return this.download();
            }

            @Override
            protected void onPostExecute(String jsonData) {
                super.onPostExecute(jsonData);
                if (no_connection) {
                    connection_alert();
                } else {
                    // Error strings stop the chain, so no parser and no listing refetch run.
                    if (jsonData.startsWith("Error")) {
                        Toast.makeText(getActivity(), jsonData, Toast.LENGTH_SHORT).show();
                    } else {

                        new Travel_Item_Details_Parser(getActivity(), jsonData).execute();
                    }
                }
            }

            /**
             * Connects through Connector.connect; a result whose text starts with "Error" is
             * passed back as the error, otherwise it is read as an HTTP connection.
             */
            private String download() {
                String url = ("https://portal.example/on/gallery/" + pid + "/@" + link_rewrite + "/d-only").replace(" ", "%20");
                System.out.println("EXECUTE " + url);
                Object connection = Connector.connect(url);
                // The check on toString must come first, because the result is cast to
                // HttpURLConnection only when it does not signal an error.
                if (connection.toString().startsWith("Error")) {
                    return connection.toString();
                }
                try {

                    HttpURLConnection con = (HttpURLConnection) connection;
                    // Only HTTP 200 is read; any other code returns "Error " plus the response
                    // message.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //READ THE DATA

                        InputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line = "";
                        StringBuffer response = new StringBuffer();
                        while ((line = br.readLine()) != null) {
                            // A newline is added after each line, so the returned text keeps its
                            // line breaks, unlike the other fetches.
                            response.append(line + "\n");
                        }
                        br.close();
                        is.close();

                        return response.toString();
                    } else {
                        return "Error " + con.getResponseMessage();
                    }
                } catch (IOException e) {
                    // An I/O error both sets the flag and returns an "Error" string, so
                    // onPostExecute takes the connection-alert branch.
                    e.printStackTrace();
                    no_connection = true;
                    return "Error " + e.getMessage();
                }
            }

        }
    }

    /**
     * Shows one star bar per rating category from rating_values.
     */
    public class Rating_Adapter extends RecyclerView.Adapter<Rating_Adapter.Rating_ViewHolder> {
        ArrayList<Rating_Value> rating_values;
        Context c;

        public Rating_Adapter(Context c, ArrayList<Rating_Value> rating_values) {
            this.c = c;
            this.rating_values = rating_values;
        }

        @Override
        public Rating_Adapter.Rating_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_rating, parent, false);
            Rating_Adapter.Rating_ViewHolder holder = new Rating_Adapter.Rating_ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Rating_Adapter.Rating_ViewHolder holder, int position) {

            Rating_Value rating_value = rating_values.get(position);

            holder.title.setText(rating_value.getRating_type_desc());
            // Average on the 0-100 scale divided by 20 and rounded to one decimal. Example: 450
            // over 5 gives 90, then 4.5 stars; a zero count divides to NaN or infinity, which
            // Float.parseFloat accepts.
            double rate = (double) rating_value.getRating_total() / (double) rating_value.getRating_count();
            String rating_string = String.format(Locale.US, "%.1f", rate / 20);
            holder.ratingBar1.setRating(Float.parseFloat(rating_string));
        }

        @Override
        public int getItemCount() {
            return rating_values.size();
        }

        class Rating_ViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            MaterialRatingBar ratingBar1;

            public Rating_ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                ratingBar1 = (MaterialRatingBar) itemView.findViewById(R.id.ratingBar1);
            }
        }
    }

    /**
     * Binds each review row: title, star rating, reviewer name and initial, date, text,
     * thumbnails, reply list and the reply and useful actions.
     */
    public class Review_Adapter extends RecyclerView.Adapter<Review_Adapter.Review_ViewHolder> {
        ArrayList<Review_Model> review_models;
        Context c;

        public Review_Adapter(Context c, ArrayList<Review_Model> review_models) {
            this.c = c;
            this.review_models = review_models;
        }

        @Override
        public Review_Adapter.Review_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_review, parent, false);
            Review_Adapter.Review_ViewHolder holder = new Review_Adapter.Review_ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Review_Adapter.Review_ViewHolder holder, int position) {

            final Review_Model review_model = review_models.get(position);
            holder.title_review.setText(review_model.getTitle());
            // The stored rating is always a numeric string such as "0" or "4.5", produced by
            // setTravelReview.
            String rating = review_model.getRating() + "";
            holder.ratingBar1.setRating(Float.parseFloat(rating));
            // A first name of "null" or empty shows the localised anonymous label and the initial
            // "A"; otherwise the first character of the first name is used as the initial.
            if (!review_model.getFirstname().equals("null") && !review_model.getFirstname().equals("")) {
                holder.txtreviewer_name.setText("by " + review_model.getFirstname() + " " + review_model.getLastname());
                String alphabet = review_model.getFirstname().charAt(0) + "";
                holder.user_alpahabet.setText(alphabet + "");
            } else {
                holder.txtreviewer_name.setText(resources_language.getString(R.string.review_anonymous));
                holder.user_alpahabet.setText("A");
            }
            // Keeps the first ten characters by deleting positions 10 to 18, so a timestamp in
            // yyyy-MM-dd HH:mm:ss form shows only its day part; shorter strings lose whatever
            // follows position 10.
            StringBuilder date = new StringBuilder(review_model.getUpdated_date());
            date.delete(10, 19);
            holder.txtdate_review.setText(date.toString());
            holder.txtreview_desc.setText(review_model.getDescription());

            ArrayList<String> thumbnail_url = review_model.getThumbnail_url();
            // A list holding the "null" sentinel hides the image strip; otherwise each entry
            // rebinds the same adapter, so the strip ends up bound once to the full thumbnail
            // list.
            for (int i = 0; i < thumbnail_url.size(); i++) {
                String url = thumbnail_url.get(i);
                if (url.equals("null")) {
                    holder.rv_image.setVisibility(View.GONE);
                } else {
                    holder.rv_image.setVisibility(View.VISIBLE);
                    Image_Adapter image_adapter;
                    holder.rv_image.setAdapter(image_adapter = new Image_Adapter(getActivity(), review_model.getThumbnail_url(), review_model.getImage_url(), review_model.getTitle(), review_model.getUpdated_date()));
                    holder.rv_image.setLayoutManager(new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false));
                }
            }


            holder.txtReply_counter.setText(review_model.getNo_reply() + "");
            holder.txtUseful_counter.setText(review_model.getNo_useful() + "");
            holder.txtUseful_title.setText(resources_language.getString(R.string.travel_details_useful));
            holder.txtReply_title.setText(resources_language.getString(R.string.travel_details_reply));


            // Replies always get a fresh nested adapter, so a recycled row never keeps another
            // review's replies.
            holder.rv_reply.setVisibility(View.VISIBLE);
            holder.rv_reply.setAdapter(new Reply_Adapter(getActivity(), review_model.getReviewer_replies()));
            holder.rv_reply.setLayoutManager(new LinearLayoutManager(getActivity()));


            holder.reply_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signed-out users get a toast instead of the reply dialog.
                    if(status.equals("1")) {
                        replyCustomDialog(review_model.getId() + "");
                    }else{
                        Toast.makeText(getActivity(), "Please Sign In to Reply", Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.useful_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a useful mark only if the signed-in aKey is not already among this
                    // review's useful keys, so tapping twice does not send a second request.
                    if(status.equals("1")) {
                        String user_this = "";
                        for (int y = 0; y < review_model.getUseful_key().size(); y++) {
                            String useful_key = review_model.getUseful_key().get(y);
                            if (aKey.equals(useful_key)) {
                                System.out.println("liked");
                                user_this = useful_key;
                            } else {
                                System.out.println("have not");
                            }


                        }

                        if (user_this.equals("")) {
                            new Send_Useful(review_model.getId() + "").execute();
                        }
                    }else{
                        Toast.makeText(getActivity(), "Please Sign In", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return review_models.size();
        }

        class Review_ViewHolder extends RecyclerView.ViewHolder {

            TextView title_review, txtreviewer_name, txtdate_review, txtreview_desc, user_alpahabet, txtReply_title, txtUseful_title;
            MaterialRatingBar ratingBar1;
            RecyclerView rv_image, rv_reply;
            TextView txtUseful_counter, txtReply_counter;
            RelativeLayout reply_layout, useful_layout;

            public Review_ViewHolder(View itemView) {
                super(itemView);
                title_review = (TextView) itemView.findViewById(R.id.title_review);
                ratingBar1 = (MaterialRatingBar) itemView.findViewById(R.id.ratingBar1);
                txtreviewer_name = (TextView) itemView.findViewById(R.id.txtreviewer_name);
                txtdate_review = (TextView) itemView.findViewById(R.id.txtdate_review);
                txtreview_desc = (TextView) itemView.findViewById(R.id.txtreview_desc);
                user_alpahabet = (TextView) itemView.findViewById(R.id.user_alpahabet);
                rv_image = (RecyclerView) itemView.findViewById(R.id.rv_image);
                rv_reply = (RecyclerView) itemView.findViewById(R.id.rv_reply);
                txtUseful_counter = (TextView) itemView.findViewById(R.id.txtUseful_counter);
                txtReply_counter = (TextView) itemView.findViewById(R.id.txtReply_counter);
                reply_layout = (RelativeLayout) itemView.findViewById(R.id.reply_layout);
                useful_layout = (RelativeLayout) itemView.findViewById(R.id.useful_layout);
                txtReply_title = (TextView) itemView.findViewById(R.id.txtReply_title);
                txtUseful_title = (TextView) itemView.findViewById(R.id.txtUseful_title);
            }
        }

        /**
         * Lists the replies under one review with the date, text and reviewer name.
         */
        public class Reply_Adapter extends RecyclerView.Adapter<Reply_Adapter.Reply_ViewHolder> {
            ArrayList<Reviewer_Reply> reviewer_replies;
            Context c;

            public Reply_Adapter(Context c, ArrayList<Reviewer_Reply> reviewer_replies) {
                this.c = c;
                this.reviewer_replies = reviewer_replies;
            }

            @Override
            public Reply_Adapter.Reply_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_review_reply, parent, false);
                Reply_Adapter.Reply_ViewHolder holder = new Reply_Adapter.Reply_ViewHolder(view);
                return holder;
            }

            @Override
            public void onBindViewHolder(Reply_Adapter.Reply_ViewHolder holder, int position) {

                final Reviewer_Reply reply = reviewer_replies.get(position);
                // Same ten-character date trim as the review row.
                StringBuilder date = new StringBuilder(reply.getUpdated_date());
                date.delete(10, 19);
                holder.txtdate_review.setText(date.toString());
                holder.txtreview_desc.setText(reply.getDescription());
                if (!reply.getFirstname().equals("null") && !reply.getFirstname().equals("")) {
                    holder.txtreviewer_name.setText(reply.getFirstname() + " " + reply.getLastname());
                } else {
                    holder.txtreviewer_name.setText(resources_language.getString(R.string.review_anonymous));
                }
            }

            @Override
            public int getItemCount() {
                return reviewer_replies.size();
            }

            class Reply_ViewHolder extends RecyclerView.ViewHolder {

                TextView txtreviewer_name, txtdate_review, txtreview_desc;

                public Reply_ViewHolder(View itemView) {
                    super(itemView);
                    txtreviewer_name = (TextView) itemView.findViewById(R.id.txtreviewer_name);
                    txtreview_desc = (TextView) itemView.findViewById(R.id.txtreview_desc);
                    txtdate_review = (TextView) itemView.findViewById(R.id.txtdate_review);
                }
            }
        }

        /**
         * Shows one review's thumbnails and opens a slider of that review's full images on tap.
         * Inside Review_Adapter this class hides the fragment-level Image_Adapter of the same
         * name.
         */
        public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.Image_ViewHolder> {
            ArrayList<String> thumbnail_url;
            ArrayList<String> image_url;
            Context c;
            String title, date;

            public Image_Adapter(Context c, ArrayList<String> thumbnail_url, ArrayList<String> image_url, String title, String date) {
                this.c = c;
                this.thumbnail_url = thumbnail_url;
                this.image_url = image_url;
                this.title = title;
                this.date = date;
            }

            @Override
            public Image_Adapter.Image_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_review_image, parent, false);
                Image_Adapter.Image_ViewHolder holder = new Image_Adapter.Image_ViewHolder(view);
                return holder;
            }

            @Override
            public void onBindViewHolder(Image_Adapter.Image_ViewHolder holder, final int position) {

                // Thumbnail entries are relative paths and are prefixed with the file host base
                // before loading.
                String url = "https://files.example" + thumbnail_url.get(position);
                System.out.println(url);
                Picasso.with(c).load(url).fit().centerInside().into(holder.image_review);
                // Passes both URL lists, the review title, the date and the tapped position so
                // SliderImage_Activity can open on the tapped image.
                holder.image_review.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SliderImage_Activity.class);
                        intent.putStringArrayListExtra("image_url", image_url);
                        intent.putStringArrayListExtra("thumbnail_url", thumbnail_url);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("date", date);
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return thumbnail_url.size();
            }

            class Image_ViewHolder extends RecyclerView.ViewHolder {

                ImageView image_review;

                public Image_ViewHolder(View itemView) {
                    super(itemView);
                    image_review = (ImageView) itemView.findViewById(R.id.image_review);
                }
            }
        }
    }

    /**
     * Binds one rating bar per category in the write-review popup and records each change back
     * into model_ratings.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder> {

        ArrayList<Model_Rating> model_ratings;
        Context c;

        public Rating_Bar_Adapter(Context c, ArrayList<Model_Rating> model_ratings) {
            this.model_ratings = model_ratings;
            this.c = c;
        }

        @Override
        public Rating_Bar_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the card's root layout parameters are not applied by
            // the RecyclerView.
            View v = inflater.inflate(R.layout.cardview_review_rating, null);
            ViewHolder viewHolder = new ViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Rating_Bar_Adapter.ViewHolder holder, final int position) {

            final Model_Rating model_rating_adapter = model_ratings.get(position);
            holder.title_rating1.setText(model_rating_adapter.getName());

            // Fires for every change, and the stored value comes from the bar's current rating.
            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // stars to the 0-100 scale
                    int yourNumber = Math.round(holder.ratingBar1.getRating() * 20);
                    // Example: 3.5 stars times 20 rounds to 70, stored as "70"; zero stars stores
                    // "0", which still counts as unrated on submit.
                    UpdateRating(model_rating_adapter.getName(), model_rating_adapter.getId(), yourNumber + "", position);

                }
            });
        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView title_rating1;
            MaterialRatingBar ratingBar1;

            public ViewHolder(View view) {
                super(view);

                ratingBar1 = (MaterialRatingBar) view.findViewById(R.id.ratingBar1);

                title_rating1 = (TextView) view.findViewById(R.id.title_rating1);
            }

        }

        /**
         * Replaces the entry at position with a new object carrying the same name and id and the
         * new rate, so the submit handler sees the latest value.
         */
        public void UpdateRating(String name, String id, String rate, int position) {

            Model_Rating rating = new Model_Rating();
            rating.setName(name);
            rating.setId(id);
            rating.setRate(rate);
            model_ratings.set(position, rating);

            System.out.println(" ratinnnggg tukarr for " + model_ratings.get(position).getName() + "  " + model_ratings.get(position).getRate());

        }
    }

    /**
     * Creates a non-cancelable, transparent-background progress dialog using the progressdialog
     * layout and returns it already showing when the window allows it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // If the activity window token is no longer valid the BadTokenException is swallowed
            // and the dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout is set after show so the dialog's own creation does not replace it.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Fetches the list of rating categories into model_ratings for the write-review popup.
     */
    public class GetRatingName extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String a = "";
            if (language.equals("zh")) {
                a = "&lang=3";
            } else {
                a = "";
            }
            String www = "https://portal.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_" + search_by_int + "&tz=" + (-tzSend) + a;
            // The request carries only the tz value and optional language suffix, not the product
            // id.
            String url = "https://portal.example/component/review/review.php?rInf=mt_rt_tp&rVal=info_ratingType_12_&tz=" + (-tzSend) + a;
            System.out.println(url);
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder jsonString = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    jsonString.append(inputLine);

                }
                in.close();

                try {
                    JSONArray list = new JSONArray(jsonString.toString());
                    // The list is cleared and refilled on the background thread; a JSON error
                    // leaves it empty or partial without any alert.
                    model_ratings.clear();
                    for (int k = 0; k < list.length(); k++) {
                        JSONObject jb = list.getJSONObject(k);
                        Model_Rating model_rating = new Model_Rating();
                        String id = jb.getString("id");
                        String name = jb.getString("name");
                        System.out.println("id " + id + " " + name);
                        model_rating.setId(id);
                        model_rating.setName(name);
                        model_ratings.add(model_rating);
                    }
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
            // Only network failures alert; a successful fetch needs no UI change because the popup
            // reads model_ratings when it opens.
            if (no_connection) {
                connection_alert();
            }
        }
    }

    /**
     * Posts a new review as a form body carrying the title, text, rating pairs and any uploaded
     * image fields, then refreshes the page through the resume chain.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {

        String title;
        String review_content;
        String ratingType1;
        String ratingValue1;
        String review_type = "1";
        String thumbnail_image = "";
        String review_image = "";
        String review_id;
        boolean no_connection = false;
        ProgressDialog pd;

        public Submit_Review(String title, String content, String ratingType1, String ratingValue1) {
            this.title = title;
            this.review_content = content;
            this.ratingType1 = ratingType1;
            this.ratingValue1 = ratingValue1;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Title and text are URL-encoded on the background thread before being placed into
                // the form body; the rating and image fragments are appended unchanged.
                title = URLEncoder.encode(title, "UTF-8");
                review_content = URLEncoder.encode(review_content, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String urlParameters = "";
            // Image fields are added only after a successful upload has set reviewImg.
            if (reviewImg.equals("")) {
                urlParameters = "title=" + title
                        + "&reviewContent=" + review_content
                        + ratingType1 + ratingValue1;
            } else {
                urlParameters = "title=" + title
                        + "&reviewContent=" + review_content
                        + ratingType1 + ratingValue1 + reviewImg + thumbnailImg;
            }

            // Content-Length is the UTF-8 byte length of the body; writeBytes below sends only the
            // low byte of each char, which matches because the body is already URL-encoded ASCII.
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            // The URL carries pid, aKey and reviewKey; reviewKey is filled only by GetReviewKey.
            String connectURL = "https://portal.example/component/review/review.php?rInf=mt_action_tp_id_pf_tk_rk&rVal=update_post-review_12_" + pid + "_t0409_" + aKey + "_" + reviewKey + "&review_id=1";

            HttpsURLConnection conn = null;

            try {
                URL url = new URL(connectURL);

                conn = (HttpsURLConnection) url.openConnection();

                // The cast to HttpsURLConnection requires an https URL, or a ClassCastException is
                // thrown.
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);

                // Writing the body before reading the response code is required, since asking for
                // the code sends the request.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();

                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder jsonString = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    jsonString.append(inputLine);

                }
                in.close();
                System.out.println(" review_id result " + jsonString.toString());

                // The returned review_id is kept in a field but not used after posting.
                try {
                    JSONObject jsonObject = new JSONObject(jsonString.toString());
                    JSONObject json_result = jsonObject.getJSONObject("result");
                    review_id = json_result.getString("review_id");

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
            // The dialog is dismissed before either outcome is handled.
            pd.dismiss();

            if (no_connection) {
                connection_alert();
            } else {
                // On success the whole summary and listing chain reruns so the new review appears.
                new Travel_Item_Rating().execute();
            }
        }
    }

    /**
     * One rating category row from the summary JSON, holding the category's total and count of
     * 0-100 ratings; item_type is never set by setTravelsRating.
     */
    public class Rating_Value{
        String review_type, category;
        int rating_type, item_type, rating_total, rating_count, actual_rating_count;
        String rating_type_desc;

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
     * One parsed review; ratings are star strings, URL lists may hold the single "null" sentinel,
     * and no_reply and no_useful are array lengths from the reply object.
     */
    public class Review_Model{
        int id, review_type, foreign_id, no_reply, no_useful;
        String item_type;
        String rating;
        String id_customer;
        String firstname;
        String lastname;
        String title;
        String description;
        String review_by;
        String review_role;
        /**
         * Lists start empty but setTravelReview always replaces them with the lists it built.
         */
        ArrayList<String> image_url = new ArrayList<String>();
        ArrayList<String> thumbnail_url = new ArrayList<String>();
        String company_id;
        String merchant_id;
        String status_review;
        String updated_date;
        String num_useful;
        String fi;
        ArrayList<Reviewer_Reply> reviewer_replies = new ArrayList<Reviewer_Reply>();
        ArrayList<String> useful_key = new ArrayList<String>();

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getReview_type() {
            return review_type;
        }

        public void setReview_type(int review_type) {
            this.review_type = review_type;
        }

        public int getForeign_id() {
            return foreign_id;
        }

        public void setForeign_id(int foreign_id) {
            this.foreign_id = foreign_id;
        }

        public String getItem_type() {
            return item_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getId_customer() {
            return id_customer;
        }

        public void setId_customer(String id_customer) {
            this.id_customer = id_customer;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getReview_by() {
            return review_by;
        }

        public void setReview_by(String review_by) {
            this.review_by = review_by;
        }

        public String getReview_role() {
            return review_role;
        }

        public void setReview_role(String review_role) {
            this.review_role = review_role;
        }

        public ArrayList<String> getImage_url() {
            return image_url;
        }

        public void setImage_url(ArrayList<String> image_url) {
            this.image_url = image_url;
        }

        public ArrayList<String> getThumbnail_url() {
            return thumbnail_url;
        }

        public void setThumbnail_url(ArrayList<String> thumbnail_url) {
            this.thumbnail_url = thumbnail_url;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
        }

        public String getStatus_review() {
            return status_review;
        }

        public void setStatus_review(String status_review) {
            this.status_review = status_review;
        }

        public String getUpdated_date() {
            return updated_date;
        }

        public void setUpdated_date(String updated_date) {
            this.updated_date = updated_date;
        }

        public String getNum_useful() {
            return num_useful;
        }

        public void setNum_useful(String num_useful) {
            this.num_useful = num_useful;
        }

        public String getFi() {
            return fi;
        }

        public void setFi(String fi) {
            this.fi = fi;
        }

        public ArrayList<Reviewer_Reply> getReviewer_replies() {
            return reviewer_replies;
        }

        public void setReviewer_replies(ArrayList<Reviewer_Reply> reviewer_replies) {
            this.reviewer_replies = reviewer_replies;
        }

        public int getNo_reply() {
            return no_reply;
        }

        public void setNo_reply(int no_reply) {
            this.no_reply = no_reply;
        }

        public int getNo_useful() {
            return no_useful;
        }

        public void setNo_useful(int no_useful) {
            this.no_useful = no_useful;
        }

        public ArrayList<String> getUseful_key() {
            return useful_key;
        }

        public void setUseful_key(ArrayList<String> useful_key) {
            this.useful_key = useful_key;
        }

    }

    /**
     * One reply under a review; its ratings string is already converted to stars or "0".
     */
    public class Reviewer_Reply{
        String ratings;
        int id, platform, review_type, foreign_id;
        String item_type, company_id, merchant_id, status_reply, updated_date, title, description, review_by, review_key, review_role, image_url, thumbnail_url, lastname, firstname;

        public String getItem_type() {
            return item_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPlatform() {
            return platform;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public int getReview_type() {
            return review_type;
        }

        public void setReview_type(int review_type) {
            this.review_type = review_type;
        }

        public int getForeign_id() {
            return foreign_id;
        }

        public void setForeign_id(int foreign_id) {
            this.foreign_id = foreign_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getRatings() {
            return ratings;
        }

        public void setRatings(String ratings) {
            this.ratings = ratings;
        }

        public String getReview_by() {
            return review_by;
        }

        public void setReview_by(String review_by) {
            this.review_by = review_by;
        }

        public String getReview_key() {
            return review_key;
        }

        public void setReview_key(String review_key) {
            this.review_key = review_key;
        }

        public String getReview_role() {
            return review_role;
        }

        public void setReview_role(String review_role) {
            this.review_role = review_role;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public void setThumbnail_url(String thumbnail_url) {
            this.thumbnail_url = thumbnail_url;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
        }

        public String getStatus_reply() {
            return status_reply;
        }

        public void setStatus_reply(String status_reply) {
            this.status_reply = status_reply;
        }

        public String getUpdated_date() {
            return updated_date;
        }

        public void setUpdated_date(String updated_date) {
            this.updated_date = updated_date;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

    }

    /**
     * Uploads the picked image files in one multipart request and, on success, stores the returned
     * reviewImg and thumbnailImg form fragments for Submit_Review.
     */
    public class AddPhotoNew extends AsyncTask<String, String, String>{
        ArrayList<String> imageArray = new ArrayList<String>();
        ProgressDialog pd;
        List<String> response;
        boolean no_connection = false;

        public AddPhotoNew(ArrayList<String> imageArray) {
            this.imageArray = imageArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String charset = "UTF-8";

            // The query carries reviewKey and pid for the upload target.
            String connectURL = "https://files.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey="+reviewKey+"&utype=review&filepath=upload/"+pid+"/review&target="+pid+"&jquerylibraries=0";

            try
            {
                MultipartUtility multipart = new MultipartUtility(connectURL, charset);

                // Sends rtoken as a form field; it holds whatever GetReviewKey last stored.
                multipart.addFormField("rtoken", rtoken);

                for(int i = 0 ; i < imageArray.size();i++){
                    System.out.println(" IMAGE "+imageArray.get(i));
                    String img_url = imageArray.get(i);
                    // Turns "%20" back into spaces so the File refers to the real on-disk name.
                    img_url = img_url.replace("%20", " ");
                    multipart.addFilePart("fileUpload[]", new File(img_url));
                }

                // finish completes the request and returns the response as a list of lines.
                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);

                // the last response line is kept
                for (String line : response) {
                    System.out.println(line);
                    // Each line overwrites the field, so only the last response line is kept.
                    review_thumbnail = line;
                }

            } catch (IOException ex) {
                System.err.println(ex);
                // Sets the flag so onPostExecute shows the connection alert instead of reading the
                // response.
                no_connection = true;

            }
            // onPostExecute does not read this value; it relies on no_connection and
            // review_thumbnail.
            return serverResponseCode+"";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed after either branch.
            if (no_connection) {
                connection_alert();
            } else {
                System.out.println(" kkk " + review_thumbnail);
                // A response containing the failure message is reported as an oversized image and
                // the preview list is cleared, while reviewImg keeps its earlier value.
                if (review_thumbnail.contains("Failed to upload Image(s)!")){
                    Toast.makeText(getActivity().getApplicationContext(), "Image size too big", Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                }else {
                    btnRemovePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnChangePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnAddPhoto_reviewpopup.setVisibility(View.GONE);
                    rv_image_reviewpopup.setVisibility(View.VISIBLE);
                    // Outside Review_Adapter this name refers to the fragment-level Image_Adapter,
                    // which takes URIs.
                    rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                    rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                    try {
                        // The last response line must be a JSON object with reviewImg and
                        // thumbnailImg; otherwise the trace is logged and both fields keep their
                        // previous values.
                        JSONObject upload_galery_obj = new JSONObject(review_thumbnail);
                        reviewImg = upload_galery_obj.getString("reviewImg");
                        thumbnailImg = upload_galery_obj.getString("thumbnailImg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            pd.dismiss();

        }
    }

    /**
     * Shows local image URIs in the write-review popup; a different class than Review_Adapter's
     * nested Image_Adapter of the same name.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder> {

        ArrayList<Uri> img_uri;
        Context c;

        public Image_Adapter(Context c, ArrayList<Uri> img_uri) {
            this.img_uri = img_uri;
            this.c = c;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.cardview_review_image, null);
            Image_Adapter.ViewHolder viewHolder = new Image_Adapter.ViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position_adapter) {

            String uri_convert = img_uri.get(position_adapter).toString();

            // Picasso loads the URI string directly, so file URIs from the resize step load from
            // disk.
            Picasso.with(c).load(uri_convert).fit().centerInside().into(viewHolder.image_review);
        }

        @Override
        public int getItemCount() {
            return img_uri.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView image_review;

            public ViewHolder(View view) {
                super(view);

                image_review = (ImageView) view.findViewById(R.id.image_review);

            }

        }

    }

    /**
     * Marks one review as useful for the signed-in token, then reruns the refresh chain.
     */
    public class Send_Useful extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String review_content, id_review;

        public Send_Useful(String id_review) {
            this.id_review = id_review;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The review id, aKey and tz value are placed in the query string; the request is a
            // GET.
            String url = "https://portal.example/component/review/review.php?tp=9&id=" + id_review + "&pf=t0409&tk=" + aKey + "&mt=update&action=post-review&tz=" + (-tzSend);

            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder jsonString = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    jsonString.append(inputLine);

                }
                in.close();

                System.out.println(" result reply " + jsonString.toString());

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
            } else {
                // A successful request reruns the resume chain so the useful counter updates.
                new Travel_Item_Rating().execute();
            }
            pd.dismiss();
        }
    }

    /**
     * Posts a reply to one review; the text must already be URL-encoded by the caller because it
     * goes straight into the query string.
     */
    public class Send_Reply extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String review_content, id_review;

        public Send_Reply(String id_review, String review_content) {
            this.id_review = id_review;
            this.review_content = review_content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The review id, aKey, encoded reply text and tz value form the request.
            String url = "https://portal.example/component/review/review.php?rInf=mt_action_tp_id_pf_tk&rVal=update_post-review_3_" + id_review + "_d0212_" + aKey + "&reviewContent=" + review_content + "&tz=" + (-tzSend);

            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder jsonString = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    jsonString.append(inputLine);

                }
                in.close();

                System.out.println(" result reply " + jsonString.toString());

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
            } else {
                new Travel_Item_Rating().execute();
            }
            pd.dismiss();
        }
    }

    /**
     * Shows a simple alert with one OK button that cancels the dialog; every task calls it when a
     * fetch throws IOException.
     */
    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * One rating category for the write-review popup: id and name from GetRatingName, and rate as
     * a 0-100 string where "0" means unrated.
     */
    public class Model_Rating {
        String id, name, rate;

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
     * Fetches the reviewKey and rtoken that Submit_Review and AddPhotoNew send with their
     * requests.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        ProgressDialog pd;
        String error;

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://portal.example/component/review/review.php?mt=review&isapp=1&tk=" + aKey + "&tz=" + (-tzSend);

            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder jsonString = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    jsonString.append(inputLine);

                }
                in.close();

                try {
                    JSONObject jsonObject = new JSONObject(jsonString.toString());
                    // Both values are set only when the response parses; a JSON error leaves the
                    // previous values in place.
                    reviewKey = jsonObject.getString("reviewKey");
                    rtoken = jsonObject.getString("rtoken");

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
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(no_connection){
                connection_alert();
            }
        }
    }

}
