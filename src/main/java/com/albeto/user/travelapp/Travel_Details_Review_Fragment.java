/*
 * Shows the review section of a travel listing: an overall score, one star bar per rating
 * category, and a list of reviews with their photos, replies and "useful" marks. Review and rating
 * JSON arrive as fragment arguments and are parsed into fields that the parse methods, the nested
 * AsyncTasks and the RecyclerView adapters all share. Each refresh fetches JSON on a background
 * thread, stores it in those fields, and re-parses and re-binds on the UI thread. Marking useful,
 * replying and submitting a review all end by starting Travel_Item_Rating, which chains the
 * summary fetch, a page download, a parse check and the listing fetch before the screen is
 * rebuilt. A write-review popup collects category ratings, text and up to three photos, which are
 * shrunk, uploaded, and then referenced in the submitted form.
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
 * Parsed state lives in plain fields that the nested AsyncTasks and adapters read and write
 * directly. Those nested classes are inner, not static, so each holds this fragment and calls its
 * getActivity().
 */
public class Travel_Details_Review_Fragment extends Fragment {

    /**
     * Theme colours as text, read from the AppColorTheme preferences in onCreateView. A missing
     * key yields the text "null", which Color.parseColor rejects with IllegalArgumentException, so
     * every colour this class parses must be stored before the view is built.
     */
    String primary_color, dashboard_color, secondary_color, tertiary_color, button_color, icon_color, logo_color, nav_top_color, title_color, toolbar_color;
    int transparent_color;

    /**
     * Resources of a context switched to the chosen language; all localized labels here come from
     * it rather than from getResources().
     */
    Resources resources_language;
    /**
     * aKey is the session key sent in requests and compared with the keys of users who marked a
     * review useful. status is the login flag: only the value "1" unlocks writing, replying and
     * marking useful.
     */
    String language, aKey, status;
    Context context_language;

    //frag
    RecyclerView rv_star, rv_review;
    /**
     * Raw JSON for the rating summary (an array) and the review listing (an object). Every fetch
     * task overwrites these, and setTravelsRating and setTravelReview re-parse them. An empty
     * review string makes onCreateView skip the first parse.
     */
    String travelrating_introjson = "", travelreview_introjson = "";
    RelativeLayout btnuseful, btnlatest, btnwrite;
    LinearLayout no_item_layout;
    Button btnMore, btnWriteReviewEmpty;
    TextView txtMessage, txtOverallRating, txtReviewCount, txtuseful, txtLatest, txtWrite;
    /**
     * Sort value sent with listing requests, either "useful" or "latest"; onResume reloads the
     * list with whatever value it holds.
     */
    String type_view_review = "useful";
    RelativeLayout rating_product_layout_big;
    RelativeLayout button_layout;


    //write_review
    String pid, place_name, post_name;
    /**
     * tzSend is the device's UTC offset in minutes, computed once in onCreateView; search_by_int
     * is the search type id placed in the listing and rating URLs.
     */
    int search_by_int, tzSend;
    /**
     * Used only to read the stored login status through its getPreferences helper.
     */
    Login_Page_Activity_Travel login_page_activity_travel;

    //reply
    String reviewKey, rtoken;


    //adapter
    ArrayList<Rating_Value> rating_values = new ArrayList<>();
    /**
     * Backing lists for the two adapters. The parse methods clear and refill these same list
     * objects, and each refresh also builds new adapters over them.
     */
    ArrayList<Review_Model> review_models = new ArrayList<>();

    private static final int LIMIT = 5;
    int show;
    /**
     * Sum of the per-category averages built in setTravelsRating; reset to zero at the start of
     * every parse.
     */
    double total_rating_product = 0;
    /**
     * Review count from the listing's count field; it picks between the singular and plural label
     * text.
     */
    int total_count_review;
    /**
     * Same count field; setTravelReview reads the keys "0" up to count-1, so the listing must hold
     * that many entries.
     */
    int max_review_item;


    //upload image
    Button btnSubmit_reviewpopup;
    RelativeLayout btnAddPhoto_reviewpopup, btnChangePhoto_reviewpopup, btnRemovePhoto_reviewpopup, title_layout_reviewpopup;
    EditText etReview_reviewpopup, etTitle_reviewpopup;
    RecyclerView rv_image_reviewpopup, rv_rating_reviewpopup;

    int serverResponseCode = 0;
    /**
     * Last line of the upload server's reply. AddPhotoNew looks for a failure message in it and
     * otherwise parses it as JSON.
     */
    String review_thumbnail;
    TextView txtBigTitle_reviewpopup;
    View review_popup;
    /**
     * Request code passed to Pix.start and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_IMAGE = 1;
    /**
     * Request code handed to Helper.requestStoragePermission before the picker may open.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;
    /**
     * Image references returned by a successful upload, appended unchanged to the review form
     * body. reviewImg acts as the switch: while it is empty, neither value is sent.
     */
    String reviewImg = "", thumbnailImg = "";


    /**
     * Rating categories loaded by GetRatingName. In the popup each item's rate is "0" until its
     * bar is moved, then stars times 20 as text.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();
    /**
     * Uris shown as previews in the write-review popup; each pick replaces the whole list.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    /**
     * File paths sent by AddPhotoNew, one per entry of selectedUriList.
     */
    ArrayList<String> image_to_upload = new ArrayList<>();

    /**
     * The framework re-creates fragments through this no-argument constructor, so every input
     * travels in the arguments bundle set by newInstance.
     */
    public Travel_Details_Review_Fragment() {
        // Required empty public constructor
    }

    /**
     * Packs the listing JSON and identifiers into the arguments bundle. These keys must match the
     * ones onCreate reads back, and the bundle survives fragment re-creation.
     */
    public static Travel_Details_Review_Fragment newInstance(String travelreview_introjson, String travelrating_introjson, int search_by_int,
                                                             String position_id, String place_name, String post_name) {
        Travel_Details_Review_Fragment fragment = new Travel_Details_Review_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON_TRAVELREVIEW", travelreview_introjson);
        args.putString("JSON_TRAVELRATING", travelrating_introjson);
        args.putInt("SEARCH_BY_INT", search_by_int);
        args.putString("PID", position_id);
        args.putString("PLACE_NAME", place_name);
        args.putString("POST_NAME", post_name);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults. The JSON strings stay empty, so
        // onCreateView skips parsing, and search_by_int stays 0.
        if (getArguments() != null) {
            travelreview_introjson = getArguments().getString("JSON_TRAVELREVIEW");
            travelrating_introjson = getArguments().getString("JSON_TRAVELRATING");
            search_by_int = getArguments().getInt("SEARCH_BY_INT");
            pid = getArguments().getString("PID");
            place_name = getArguments().getString("PLACE_NAME");
            post_name = getArguments().getString("POST_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.travel_details_review_frag, container, false);

        // The three preference files are read on every view creation, so changes made elsewhere
        // take effect the next time the view is built.
        SharedPreferences preferences_color = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = preferences_color.getString("primary", "null");
        secondary_color = preferences_color.getString("secondary", "null");
        tertiary_color = preferences_color.getString("tertiary", "null");
        button_color = preferences_color.getString("button", "null");
        title_color = preferences_color.getString("title", "null");
        dashboard_color = preferences_color.getString("dashboard", "null");
        nav_top_color = preferences_color.getString("nav_top", "null");
        logo_color = preferences_color.getString("logo", "null");
        icon_color = preferences_color.getString("icon", "null");
        toolbar_color = preferences_color.getString("toolbar", "null");
        // Stored as an int colour, unlike the text colours above.
        transparent_color = preferences_color.getInt("transparent", 0);


        SharedPreferences preferences = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        // Defaults to the text "null" when no login has been stored, and that text then goes into
        // requests as is.
        aKey = preferences.getString("aKey", "null");

        SharedPreferences preferences_language = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferences_language.getString("language", "en");

        String defaultLanguage = LocaleHelper.getLanguage(getActivity());
        if (defaultLanguage.equalsIgnoreCase(language)) {
        } else {
        }
        // Builds a context in the chosen language; resources_language is what every label below is
        // read from.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();


        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The login status is read once here; logging in or out later has no effect until the view
        // is rebuilt.
        status = login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status", status);

        btnuseful = (RelativeLayout) view.findViewById(R.id.btnuseful);
        btnlatest = (RelativeLayout) view.findViewById(R.id.btnlatest);
        btnwrite = (RelativeLayout) view.findViewById(R.id.btnwrite);
        rv_star = (RecyclerView) view.findViewById(R.id.rv_star);
        txtOverallRating = (TextView) view.findViewById(R.id.txtOverallRating);
        txtReviewCount = (TextView) view.findViewById(R.id.txtReviewCount);
        rv_review = (RecyclerView) view.findViewById(R.id.rv_review);
        btnMore = (Button) view.findViewById(R.id.btnMore);
        no_item_layout = (LinearLayout) view.findViewById(R.id.no_item_layout);
        btnWriteReviewEmpty = (Button) view.findViewById(R.id.btnWriteReviewEmpty);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        rating_product_layout_big = (RelativeLayout) view.findViewById(R.id.rating_product_layout_big);
        button_layout = (RelativeLayout) view.findViewById(R.id.button_layout);
        txtuseful = (TextView) view.findViewById(R.id.txtuseful);
        txtLatest = (TextView) view.findViewById(R.id.txtLatest);
        txtWrite = (TextView) view.findViewById(R.id.txtWrite);

        // Stays hidden until setTravelReview finds no reviews.
        no_item_layout.setVisibility(View.GONE);


        // Runs after the findViewById calls because it styles those views.
        setButtonColour();


        // The argument JSON is parsed before the adapters are created, so the first binding
        // already shows it.
        if (!travelreview_introjson.equals("")) {
            setTravelsRating();
            setTravelReview();
        }

        // Current offset in minutes, including daylight saving, e.g. UTC+8 gives 8 * 3600000 / 60
        // / 1000 = 480. Requests send it negated, as "tz=-480", and a zone west of UTC as "tz=300".
        TimeZone tz = Calendar.getInstance().getTimeZone();
        tzSend = tz.getOffset(System.currentTimeMillis()) / 60 / 1000;

        // Rating categories are needed only to write a review, which requires a login.
        if (status.equals("1")) {
            new GetRatingName().execute();
        }

        txtuseful.setText(resources_language.getString(R.string.travel_details_useful));
        txtLatest.setText(resources_language.getString(R.string.travel_details_latest));
        txtWrite.setText(resources_language.getString(R.string.travel_details_write_review));
        txtMessage.setText("There are no review posted yet. Be the first to write review");

        // The adapters hold the rating_values and review_models lists that were filled just above.
        Rating_Adapter adapter = new Rating_Adapter(getActivity(), rating_values);
        rv_star.setAdapter(adapter);
        rv_star.setLayoutManager(new LinearLayoutManager(getActivity()));


        Review_Adapter adapter_review = new Review_Adapter(getActivity(), review_models);
        rv_review.setAdapter(adapter_review);
        rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));


        btnMore.setVisibility(View.GONE);

        // Counts 0 and 1 take the singular "review", and 2 and up take "reviews"; for example, 1
        // gives "From 1 review".
        if (total_count_review < 2) {
            txtReviewCount.setText("From " + total_count_review + " review");
        } else {
            txtReviewCount.setText("From " + total_count_review + " reviews");
        }

        // Each sort button stores the choice first, so onResume and later refreshes keep using it,
        // then reloads only the listing and not the rating summary.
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


        // Both write buttons set the sort to "latest" before leaving, so when this fragment
        // resumes, onResume reloads the listing newest first.
        btnWriteReviewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.equals("1")) {
                    type_view_review = "latest";
                    Intent as = new Intent(getActivity(), Travel_Write_Review_Child.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("PID", pid);
                    bundle.putString("POST_TYPE", "parent");
                    bundle.putInt("SEARCH_INT", search_by_int);
                    as.putExtras(bundle);
                    startActivity(as);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please log in to review", Toast.LENGTH_LONG).show();
                }

            }
        });


        // Same as the empty-state button: PID, POST_TYPE "parent" and SEARCH_INT go to the write
        // screen.
        btnwrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.equals("1")) {
                    type_view_review = "latest";
                    Intent as = new Intent(getActivity(), Travel_Write_Review_Child.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("PID", pid);
                    bundle.putString("POST_TYPE", "parent");
                    bundle.putInt("SEARCH_INT", search_by_int);
                    as.putExtras(bundle);
                    startActivity(as);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please log in to review", Toast.LENGTH_LONG).show();
                }

            }
        });


        return view;
    }

    /**
     * Gives the three tab buttons a white background with thin grey edges, and gives the
     * empty-state write button a rounded background in the theme colours.
     */
    public void setButtonColour() {

        LayerDrawable layerDrawable, layerDrawable1;

        // Layer order matters. The four grey layers are drawn first and the white layer last, so
        // grey shows only where the white layer is inset.
        Drawable[] drawableArray = new Drawable[]{
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(getResources().getColor(R.color.white))
        };

        layerDrawable = new LayerDrawable(drawableArray);

        //left, top, right, bottom
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable.setLayerInset(3, 1, 1, 1, 0);
        // The white layer is inset one pixel from the top, right and bottom, which leaves
        // one-pixel grey lines on those three sides and none on the left.
        layerDrawable.setLayerInset(4, 0, 1, 1, 1);

        // One LayerDrawable backs both buttons, and both LayerDrawables share the same five
        // drawable instances.
        btnlatest.setBackgroundDrawable(layerDrawable);
        btnwrite.setBackgroundDrawable(layerDrawable);


        // Differs from the first only in layer 0, which is inset one pixel from the right.
        layerDrawable1 = new LayerDrawable(drawableArray);

        //left, top, right, bottom
        layerDrawable1.setLayerInset(0, 0, 0, 1, 0);
        layerDrawable1.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable1.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable1.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable1.setLayerInset(4, 0, 1, 1, 1);

        btnuseful.setBackgroundDrawable(layerDrawable1);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        // Throws IllegalArgumentException if the secondary or button colour is still the default
        // text "null".
        shape.setColor(Color.parseColor(secondary_color));
        btnWriteReviewEmpty.setBackgroundDrawable(shape);
        btnWriteReviewEmpty.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Parses travelrating_introjson into rating_values and shows the overall score as a
     * percentage. Each category's average is rating_total / rating_count. Categories with a total
     * of 0 add nothing but still count in the divisor. Example: totals over counts of 450/5 and
     * 0/0 give (90 + 0) / 2 = 45.00%.
     */
    public void setTravelsRating() {

        try {
            JSONArray jsonArray = new JSONArray(travelrating_introjson);
            // A malformed array string throws before this clear, which keeps the old entries. A
            // bad element part way through leaves the list partly refilled.
            rating_values.clear();

            for (int i = 0; i < jsonArray.length(); i++) {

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


            // Reset so that repeated parses do not accumulate.
            total_rating_product = 0;
            //loop through the product rating
            for (int i = 0; i < rating_values.size(); i++) {
                Rating_Value rating_value = rating_values.get(i);

                if (rating_value.getRating_total() == 0) {

                } else {
                    double rating_five = (double) rating_value.getRating_total();
                    int rating = rating_value.getRating_count();
                    double real_rating = rating_five / (double) rating;
                    total_rating_product = total_rating_product + real_rating;
                }

            }

            // An empty array makes this 0 / 0, which formats as NaN.
            double total_rating_product_x = total_rating_product / (double) rating_values.size();


            double total_rating_product1 = total_rating_product / 20.0 / (double) rating_values.size();


            String.format("%.1f", total_rating_product1);


            // The star bars divide the same per-category averages by 20 to get stars, so the
            // average of 90 shown here as 90.00% appears there as 4.5 stars.
            txtOverallRating.setText("Overall Rating : " + String.format("%.2f", total_rating_product_x) + "%");


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Parses travelreview_introjson into review_models and toggles the empty state. Reviews sit in
     * review_details under the string keys "0", "1" and so on up to count-1. Each becomes a
     * Review_Model whose rating has already been converted to stars. Any JSON error ends the loop,
     * keeps the reviews parsed so far, and leaves the layout visibility unchanged.
     */
    public void setTravelReview() {

        try {

            JSONObject jObject = new JSONObject(travelreview_introjson);
            JSONObject reviewDetails = jObject.getJSONObject("review_details");


            // The count both bounds the loop and is the total shown in the label.
            max_review_item = reviewDetails.getInt("count");
            total_count_review = reviewDetails.getInt("count");
            System.out.println(reviewDetails);

            System.out.println(max_review_item);

            // Cleared only after review_details has been found, so a reply without it keeps the
            // old list.
            review_models.clear();


            for (int i = 0; i < max_review_item; i++) {

                Review_Model review_model = new Review_Model();

                // getJSONObject throws on a missing key, which ends the parse for all later
                // reviews.
                JSONObject single_review = reviewDetails.getJSONObject("" + i);


                int id = single_review.getInt("id");
                int review_type = single_review.getInt("review_type");
                int foreign_id = single_review.getInt("foreign_id");
                String item_type = single_review.getString("item_type");

                String rating = null;
                // getString turns a literal false into the text "false", which marks a review
                // without ratings; such a review shows 0 stars.
                if (single_review.getString("ratings").equals("false")) {
                    rating = "0";
                } else {
                    JSONArray jsonArray_rating = single_review.getJSONArray("ratings");
                    double total_rating_item = 0;

                    // The average is taken over all entries, with "null" or "(null)" values
                    // counting as 0. Example: 80, 100 and null give 180 / 3 = 60, then 60 / 20 =
                    // 3.0 stars.
                    for (int b = 0; b < jsonArray_rating.length(); b++) {

                        JSONObject single_rating = jsonArray_rating.getJSONObject(b);
                        String value_rating = single_rating.getString("value");
                        if (value_rating.equals("null") || value_rating.equals("(null)")) {
                            total_rating_item = total_rating_item + 0;
                        } else {
                            total_rating_item = total_rating_item + Double.parseDouble(value_rating);
                        }
                    }

                    // An empty ratings array gives 0 / 0, and the rating text becomes "NaN".
                    double item_rating_value_final = total_rating_item / (double) jsonArray_rating.length();
                    double item_rating_value_final_2 = item_rating_value_final / (double) 20;
                    rating = "" + item_rating_value_final_2;
                }

                String title = single_review.getString("title");
                // Missing texts arrive as "null" or "(null)" and are shown as empty strings.
                if (title.equals("null") || title.equals("(null)")) {
                    title = "";
                }

                String description = single_review.getString("description");
                if (description.equals("null") || description.equals("(null)")) {
                    description = "";
                }

                String review_by = single_review.getString("review_by");
                String review_role = single_review.getString("review_role");

                String firstname = single_review.getString("firstname");
                String lastname = single_review.getString("lastname");


                // The text "null" or "none" means there are no images. A one-element list holding
                // "null" stands for that case, and Review_Adapter hides the image row when it sees
                // it.
                String image_url = single_review.getString("image_url");
                ArrayList<String> image_urls = new ArrayList<>();
                if (image_url.equals("null")) {
                    image_urls.add("null");
                } else if (image_url.equals("none")) {
                    image_urls.add("null");
                } else {
                    JSONArray image_url_array = single_review.getJSONArray("image_url");
                    for (int q = 0; q < image_url_array.length(); q++) {
                        image_urls.add(image_url_array.getString(q));
                    }

                }


                // Thumbnails follow the same rule; the adapter looks only at this list when
                // deciding on the image row.
                String thumbnail_url = single_review.getString("thumbnail_url");
                ArrayList<String> thumbnail_urls = new ArrayList<>();

                if (thumbnail_url.equals("null")) {
                    thumbnail_urls.add("null");
                } else if (thumbnail_url.equals("none")) {
                    thumbnail_urls.add("null");
                } else {
                    JSONArray thumbnail_array = single_review.getJSONArray("thumbnail_url");
                    for (int q = 0; q < thumbnail_array.length(); q++) {
                        thumbnail_urls.add(thumbnail_array.getString(q));
                    }

                }

                String company_id = single_review.getString("company_id");
                String merchant_id = single_review.getString("merchant_id");
                String status_review = single_review.getString("status");
                String updated_date = single_review.getString("updated_date");
                String num_useful = single_review.getString("num_useful");
                String fi = single_review.getString("fi");

                //reply
                JSONObject jsonObject1 = single_review.getJSONObject("reply");
                // Each review carries a reply object with two arrays: the replies, and the users
                // who marked the review useful. Missing keys throw and end the parse.
                JSONArray reply = jsonObject1.getJSONArray("reply");
                JSONArray useful = jsonObject1.getJSONArray("useful");


                ArrayList<Reviewer_Reply> reviewer_replies = new ArrayList<>();
                reviewer_replies.clear();


                if (reply.length() == 0) {


                } else {
                    for (int j = 0; j < reply.length(); j++) {
                        JSONObject single_reply = reply.getJSONObject(j);

                        Reviewer_Reply reviewer_reply = new Reviewer_Reply();

                        int reviewId1 = single_reply.getInt("id");
                        int platform1 = single_reply.getInt("platform");
                        int review_type1 = single_reply.getInt("review_type");
                        int foreign_id1 = single_reply.getInt("foreign_id");
                        String title1 = single_reply.getString("title");
                        String description1 = single_reply.getString("description");
                        String rating_json = single_reply.getString("ratings");
                        String review_by1 = single_reply.getString("review_by");
                        String review_key = single_reply.getString("review_key");
                        String review_role1 = single_reply.getString("review_role");
                        String updated_date1 = single_reply.getString("updated_date");
                        String firstname1 = single_reply.getString("firstname");
                        String lastname1 = single_reply.getString("lastname");
                        String ratings1 = null;

                        // Reply ratings use the same division by 20, but an empty string also
                        // means none. Each value is read with getInt, so it must be a number or
                        // the parse ends.
                        if (rating_json.equals("") || rating_json.equals("false")) {
                            ratings1 = "0";
                        } else {
                            JSONArray jsonArray_rating1 = single_reply.getJSONArray("ratings");
                            double total_rating_item1 = 0;

                            for (int b = 0; b < jsonArray_rating1.length(); b++) {

                                JSONObject single_rating1 = jsonArray_rating1.getJSONObject(b);
                                int value_rating1 = single_rating1.getInt("value");
                                total_rating_item1 = total_rating_item1 + value_rating1;
                            }

                            double item_rating_value_final1 = total_rating_item1 / (double) jsonArray_rating1.length();
                            double item_rating_value_final_21 = item_rating_value_final1 / (double) 20;


                            ratings1 = "" + item_rating_value_final_21;
                        }


                        reviewer_reply.setId(reviewId1);
                        reviewer_reply.setPlatform(platform1);
                        reviewer_reply.setReview_type(review_type1);
                        reviewer_reply.setForeign_id(foreign_id1);
                        reviewer_reply.setTitle(title1);
                        reviewer_reply.setDescription(description1);
                        reviewer_reply.setRatings(ratings1);
                        reviewer_reply.setReview_by(review_by1);
                        reviewer_reply.setReview_key(review_key);
                        reviewer_reply.setReview_role(review_role1);
                        reviewer_reply.setUpdated_date(updated_date1);
                        reviewer_reply.setFirstname(firstname1);
                        reviewer_reply.setLastname(lastname1);


                        reviewer_replies.add(reviewer_reply);
                    }
                }


                // Holds the review_by key of each user who marked the review useful;
                // Review_Adapter compares these with aKey to allow one mark per user.
                ArrayList<String> useful_keys = new ArrayList<>();
                if (useful.length() == 0) {

                } else {
                    for (int j = 0; j < useful.length(); j++) {

                        //collect who has marked this review as useful
                        JSONObject useful_obj = useful.getJSONObject(j);
                        String review_key = useful_obj.getString("review_by");
                        useful_keys.add(review_key);
                    }

                }

                // Counts shown beside the reply and useful buttons.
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
                review_model.setImage_url(image_urls);
                review_model.setThumbnail_url(thumbnail_urls);
                review_model.setCompany_id(company_id);
                review_model.setMerchant_id(merchant_id);
                review_model.setStatus_review(status_review);
                review_model.setUpdated_date(updated_date);
                review_model.setNum_useful(num_useful);
                review_model.setFi(fi);
                review_model.setNo_reply(no_reply);
                review_model.setNo_useful(no_useful);
                review_model.setReviewer_replies(reviewer_replies);
                review_model.setUseful_key(useful_keys);
                review_model.setFirstname(firstname);
                review_model.setLastname(lastname);

                review_models.add(review_model);


            }


            // With no reviews, the summary and sort buttons are hidden and the prompt to write the
            // first review is shown; the reverse applies otherwise.
            if (review_models.size() == 0) {
                no_item_layout.setVisibility(View.VISIBLE);

                rating_product_layout_big.setVisibility(View.GONE);
                button_layout.setVisibility(View.GONE);
            } else {
                no_item_layout.setVisibility(View.GONE);
                rating_product_layout_big.setVisibility(View.VISIBLE);
                button_layout.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows a bottom sheet for replying to the review with the given id. Submitting URL-encodes
     * the text and starts Send_Reply, which refreshes the screen on success.
     */
    private void replyCustomDialog(final String id) {

        View reply_view = getLayoutInflater().inflate(R.layout.popup_reply, null);
        TextView txtBigTitle_replypopup = (TextView) reply_view.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout_replypopup = (RelativeLayout) reply_view.findViewById(R.id.title_layout);
        final EditText etReply = (EditText) reply_view.findViewById(R.id.etReply);
        Button btnSubmit_replypopup = (Button) reply_view.findViewById(R.id.btnSubmit);
        Button exitBtn = (Button) reply_view.findViewById(R.id.exitBtn);


        // Adding a view that already has a parent throws, so the view is detached before
        // DialogPlus places it in its own container.
        if (reply_view.getParent() != null) {
            ((ViewGroup) reply_view.getParent()).removeView(reply_view);
        }

        //change color
        txtBigTitle_replypopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_replypopup.setText(resources_language.getString(R.string.travel_details_reply));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // Throws IllegalArgumentException if primary_color is still the default "null".
        shape.setColor(Color.parseColor(primary_color));
        title_layout_replypopup.setBackgroundDrawable(shape);


        GradientDrawable shape1 = new GradientDrawable();
        shape1.setShape(GradientDrawable.RECTANGLE);
        shape1.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape1.setColor(Color.parseColor(secondary_color));
        btnSubmit_replypopup.setBackgroundDrawable(shape1);
        btnSubmit_replypopup.setTextColor(Color.parseColor(button_color));


        final DialogPlus reply_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(reply_view))
                .setGravity(Gravity.BOTTOM)
                .create();

        reply_dialog.show();


        btnSubmit_replypopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String reply = etReply.getText().toString();
                // The text is URL-encoded, with spaces as %20, before it goes into the GET query
                // in Send_Reply.
                String replace = "";
                try {
                    replace = URLEncoder.encode(reply, "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Empty text is not sent. An encoding failure also leaves replace empty, so
                // nothing is sent then either. The sheet closes in both cases.
                if (replace.length() > 0) {
                    new Send_Reply(id, replace).execute();
                }


                reply_dialog.dismiss();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply_dialog.dismiss();
            }
        });


    }


    /**
     * Marks review id_review as useful for the logged-in user with a GET request that carries aKey
     * and the negated offset. The reply is only printed. A 4xx or 5xx status makes getInputStream
     * throw, so it is reported as no connection like a network failure. Otherwise the refresh
     * chain starts.
     */
    public class Send_Useful extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String id_review, review_content;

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
        protected String doInBackground(String... params) {

            String link = "https://review-portal.example/component/review/review.php?tp=9&id=" + id_review + "&pf=t0409&tk=" + aKey + "&mt=update&action=post-review&tz=" + (-tzSend);

            try {
                //Connect
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();

                String result = text_builder.toString();

                System.out.println(" result reply " + result);


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (no_connection) {
                connection_alert();
            } else {
                new Travel_Item_Rating().execute();
            }
            // The spinner closes in both branches, after the refresh has been started.
            pd.dismiss();

        }
    }


    /**
     * Posts a reply to review id_review. review_content must already be URL-encoded, with spaces
     * as %20, as replyCustomDialog does.
     */
    public class Send_Reply extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String id_review, review_content;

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
        protected String doInBackground(String... params) {

            // rInf lists six field names and rVal lists six values in the same order, joined by
            // underscores; the encoded reply goes in reviewContent.
            String link = "https://review-portal.example/component/review/review.php?rInf=mt_action_tp_id_pf_tk&rVal=update_post-review_3_" + id_review +
                    "_d0212_" + aKey + "&reviewContent=" + review_content + "&tz=" + (-tzSend);

            try {
                //Connect
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();

                String result = text_builder.toString();

                System.out.println(" result reply " + result);


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // On success the same refresh chain as Send_Useful runs.
            if (no_connection) {
                connection_alert();
            } else {
                new Travel_Item_Rating().execute();
            }
            pd.dismiss();

        }
    }

    /**
     * Stores the downloaded page text in travelreview_introjson and checks that it parses as a
     * JSON object. Only then does it start Travel_Item_Review, whose listing fetch replaces that
     * field again.
     */
    public class Travel_Item_Details_Parser extends AsyncTask<Void, Void, Boolean> {
        String jsonData;
        ProgressDialog pd;
        Context context;

        public Travel_Item_Details_Parser(Context context, String jsonData) {
            this.context = context;
            this.jsonData = jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return parse();
        }

        @Override
        protected void onPostExecute(Boolean parsed) {
            super.onPostExecute(parsed);

            if (parsed) {
                new Travel_Item_Review().execute();
            } else {
                Toast.makeText(context, "Unable To Parse,Check Your Log output", Toast.LENGTH_SHORT).show();
            }
        }

        private Boolean parse() {
            try {
                travelreview_introjson = jsonData;
                System.out.println("RESULT - > " + travelreview_introjson);
                // The parsed object is discarded; the call only proves the text is valid JSON, and
                // false is returned otherwise.
                JSONObject jsonObject = new JSONObject(jsonData);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }


    /**
     * Second step of the refresh chain. It downloads the page built from place_name, pid and
     * post_name and hands the text to Travel_Item_Details_Parser.
     */
    public class Travel_Item_DetailsDownloader extends AsyncTask<Void, Void, String> {
        Context context;
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return download();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Three outcomes: an IOException shows the connection alert, any other failure arrives
            // as text starting with "Error" and is shown as a toast, and anything else is parsed.
            if (no_connection) {

                connection_alert();
            } else if (s.startsWith("Error")) {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            } else {
                Travel_Item_Details_Parser parser = new Travel_Item_Details_Parser(getActivity(), s);
                parser.execute();
            }
        }

        private String download() {
            // Only spaces are escaped, as %20; every other character of the names goes into the
            // path unchanged.
            String link = ("https://review-portal.example/on/guide/" + place_name + "/" + pid + "/@" + post_name + "/d-only?deviceType=computer").replace(" ", "%20");
            System.out.println("EXECUTE " + link);
            // The returned object is either a connection or something whose text starts with
            // "Error"; in the second case that text is passed on as the result.
            Object connection = Connector.connect(link);
            if (connection.toString().startsWith("Error")) {
                return connection.toString();
            }
            try {
                HttpURLConnection con = (HttpURLConnection) connection;
                // Only HTTP 200 counts; any other status becomes "Error " followed by the status
                // message.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream stream = new BufferedInputStream(con.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuffer jsonData = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are kept here, unlike the other readers in this class, which
                        // join lines with nothing between them.
                        jsonData.append(line + "\n");
                    }
                    reader.close();
                    stream.close();

                    return jsonData.toString();
                }
                return "Error " + con.getResponseMessage();
            } catch (IOException e) {
                e.printStackTrace();
                no_connection = true;
                return "Error " + e.getMessage();
            }

        }
    }

    /**
     * Last step of the refresh chain. It fetches the review listing for pid in the
     * type_view_review sort, then re-parses both JSON fields and rebuilds both adapters and the
     * count label.
     */
    public class Travel_Item_Review extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Field names in rInf pair with underscore-joined values in rVal; the sort value comes
            // last.
            String link = ("https://review-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsListing_6_" + search_by_int +
                    "_" + pid + "_t0409_" + type_view_review).replace(" ", "%20");


            try {
                //Connect
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();

                // Written on the background thread and read in onPostExecute, which AsyncTask runs
                // on the UI thread after doInBackground has returned.
                travelreview_introjson = text_builder.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (no_connection) {
                connection_alert();
            } else {
                // setTravelsRating reads travelrating_introjson as stored by Travel_Item_Rating,
                // the first step of the chain.
                setTravelsRating();
                setTravelReview();
                Rating_Adapter adapter = new Rating_Adapter(getActivity(), rating_values);
                rv_star.setAdapter(adapter);
                rv_star.setLayoutManager(new LinearLayoutManager(getActivity()));


                Review_Adapter adapter_review = new Review_Adapter(getActivity(), review_models);
                rv_review.setAdapter(adapter_review);
                rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));


                if (total_count_review < 2) {
                    txtReviewCount.setText("From " + total_count_review + " review");
                } else {
                    txtReviewCount.setText("From " + total_count_review + " reviews");
                }

            }

        }
    }


    /**
     * First step of the refresh chain that follows useful marks, replies and review submissions.
     * It fetches the rating summary into travelrating_introjson, then starts
     * Travel_Item_DetailsDownloader.
     */
    public class Travel_Item_Rating extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // The same pattern as the listing request, but with the summary method and no sort
            // value.
            String link = ("https://review-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsSummary_6_" + search_by_int +
                    "_" + pid + "_t0409").replace(" ", "%20");


            try {
                //Connect
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();

                System.out.println("Result -> " + text_builder.toString());

                travelrating_introjson = text_builder.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (no_connection) {
                connection_alert();
            } else {
                new Travel_Item_DetailsDownloader().execute();


            }

        }


        /**
         * Encodes the string to UTF-8 and decodes it again. For well-formed text the result equals
         * the input, while unpaired surrogates come back replaced. UTF8 is a charset every Java
         * runtime supports, so the catch branch does not run in practice.
         */
        public String getUnicodeString(String str) {
            String result = "";
            try {
                byte[] bytes = str.getBytes("UTF8");
                result = new String(bytes, "UTF8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            return result;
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

    }

    /**
     * One review as parsed by setTravelReview. rating is a star value as text, such as "3.0", or
     * "0" when the review has none. The image lists hold a single "null" entry when there are no
     * images.
     */
    public class Review_Model {

        int id, review_type, foreign_id;
        String item_type, rating, id_customer, firstname, lastname, title, description, review_by, review_role, company_id, merchant_id, status_review, updated_date, num_useful, fi;
        ArrayList<String> image_url = new ArrayList<>();
        ArrayList<String> thumbnail_url = new ArrayList<>();
        /**
         * Replaced as a whole by setTravelReview for each review; no_reply and no_useful below are
         * the lengths of the two reply arrays.
         */
        ArrayList<Reviewer_Reply> reviewer_replies = new ArrayList<>();
        ArrayList<String> useful_key = new ArrayList<>();
        int no_reply, no_useful;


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
     * One reply to a review. ratings is a star value as text, like Review_Model.rating.
     * updated_date is cut to its first ten characters for display.
     */
    public class Reviewer_Reply {
        int id, platform, review_type, foreign_id;
        String item_type, title, description, ratings, review_by, review_key, review_role, image_url, thumbnail_url,
                company_id, merchant_id, status_reply, updated_date, lastname, firstname;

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

        public String getItem_type() {
            return item_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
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
     * One category of the rating summary. rating_total divided by rating_count is its average in
     * stars-times-20 units, which the star bar divides by 20.
     */
    public class Rating_Value {

        String review_type;
        String category;
        int item_type;
        String rating_type_desc;
        int rating_total;
        int rating_count;
        int actual_rating_count;

        int rating_type;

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
     * One star bar per category in rating_values, each with the category's description as its
     * title.
     */
    public class Rating_Adapter extends RecyclerView.Adapter<Rating_Adapter.Rating_ViewHolder> {
        Context context;
        ArrayList<Rating_Value> rating_values;


        public Rating_Adapter(Context context, ArrayList<Rating_Value> rating_values) {
            this.context = context;
            this.rating_values = rating_values;
        }

        @Override
        public Rating_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_travel_rating, parent, false);
            return new Rating_ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Rating_ViewHolder holder, final int position) {

            Rating_Value rating_value = rating_values.get(position);

            holder.title.setText(rating_value.getRating_type_desc());
            double rating_five = (double) rating_value.getRating_total();
            double rating_total = (double) rating_value.getRating_count();
            // Example: a total of 450 over a count of 5 is 90, and 90 / 20 = 4.5 stars.
            double real_rating = rating_five / rating_total;


            // Locale.US forces a dot as the decimal separator, so Float.parseFloat can read the
            // text back. Rounding to one decimal turns, for example, 4.46 into 4.5.
            String format = String.format(Locale.US, "%.1f", real_rating / 20);

            float rating = Float.parseFloat(format);

            holder.ratingBar1.setRating(rating);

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
     * Binds one card per review: stars, reviewer name and initial, trimmed date, text, thumbnail
     * row, replies, and the reply and useful buttons with their login checks.
     */
    public class Review_Adapter extends RecyclerView.Adapter<Review_Adapter.Review_ViewHolder> {
        Context context;
        ArrayList<Review_Model> review_models;

        public Review_Adapter(Context context, ArrayList<Review_Model> review_models) {
            this.context = context;
            this.review_models = review_models;
        }

        @Override
        public Review_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_travel_review, parent, false);
            return new Review_ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final Review_ViewHolder holder, final int position) {

            final Review_Model review_model = review_models.get(position);

            holder.title_review.setText(review_model.getTitle());
            String s = "" + review_model.getRating();

            // setTravelReview always stores rating as decimal text, so parseFloat reads it
            // directly.
            float rating = Float.parseFloat(s);

            holder.ratingBar1.setRating(rating);

            String firstname = review_model.getFirstname();
            String lastname = review_model.getLastname();

            // Reviewers without a first name show the localized anonymous label and the letter A;
            // otherwise the first character of the first name becomes the avatar letter.
            if (firstname.equals("null") || firstname.equals("")) {
                holder.txtreviewer_name.setText(resources_language.getString(R.string.review_anonymous));
                holder.user_alpahabet.setText("A");

            } else {
                holder.txtreviewer_name.setText("by " + firstname + " " + lastname);
                String s1 = "" + firstname.charAt(0);
                holder.user_alpahabet.setText("" + s1);
            }


            // Keeps the first ten characters: a value shaped like yyyy-MM-dd HH:mm:ss keeps its
            // yyyy-MM-dd part. delete clamps an end past the string length, but a value shorter
            // than ten characters throws.
            StringBuilder sb = new StringBuilder(review_model.getUpdated_date());
            sb.delete(10, 19);
            String date = sb.toString();

            holder.txtdate_review.setText(date);
            holder.txtreview_desc.setText(review_model.getDescription());


            // single image, multiple image, dont have image
            final ArrayList<String> image_urls = review_model.getThumbnail_url();

            // Each entry sets the row again. For the one-element "null" list the row is hidden;
            // otherwise a horizontal Image_Adapter receives both the thumbnail and the full-size
            // lists.
            for (int i = 0; i < image_urls.size(); i++) {
                String s1 = image_urls.get(i);
                if (s1.equals("null")) {
                    holder.rv_image.setVisibility(View.GONE);
                } else {
                    holder.rv_image.setVisibility(View.VISIBLE);

                    final Image_Adapter adapter = new Image_Adapter(getActivity(), review_model.getThumbnail_url(), review_model.getImage_url(), review_model.getTitle(), review_model.getUpdated_date());
                    holder.rv_image.setAdapter(adapter);
                    holder.rv_image.setLayoutManager(new LinearLayoutManager(context
                            , LinearLayoutManager.HORIZONTAL, false));

                }
            }


            holder.txtReply_counter.setText("" + review_model.getNo_reply());
            holder.txtUseful_counter.setText("" + review_model.getNo_useful());

            holder.txtUseful_title.setText(resources_language.getString(R.string.travel_details_useful));
            holder.txtReply_title.setText(resources_language.getString(R.string.travel_details_reply));

            // Replies are always listed; an empty list simply shows no rows.
            holder.rv_reply.setVisibility(View.VISIBLE);
            final Reply_Adapter adapter = new Reply_Adapter(getActivity(), review_model.getReviewer_replies());
            holder.rv_reply.setAdapter(adapter);
            holder.rv_reply.setLayoutManager(new LinearLayoutManager(getActivity()));


            // Replying needs a login; the review id is passed to replyCustomDialog as text.
            holder.reply_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status.equals("1")) {
                        //reply layout, need to signed in
                        replyCustomDialog("" + review_model.getId());
                    } else {
                        Toast.makeText(getActivity(), "Please Sign In to Reply", Toast.LENGTH_LONG).show();
                    }
                }
            });


            holder.useful_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status.equals("1")) {
                        //if signed in, check if the person have not like it already
                        ArrayList<String> useful_keys = review_model.getUseful_key();
                        String like_key = "";
                        // The loop checks every key even after a match. Any key equal to aKey
                        // blocks a second useful mark, and then nothing is sent.
                        for (int i = 0; i < useful_keys.size(); i++) {
                            String s = useful_keys.get(i);
                            if (aKey.equals(s)) {
                                System.out.println("liked");
                                like_key = s;
                            } else {
                                System.out.println("have not");
                            }
                        }

                        //if like key is still blank, allow to like
                        if (like_key.equals("")) {
                            // Send_Useful refreshes the whole screen afterwards, so the counter
                            // and key list come back from the server.
                            new Send_Useful("" + review_model.getId()).execute();
                        }
                    } else {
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
            TextView title_review;
            MaterialRatingBar ratingBar1;
            TextView txtreviewer_name, txtdate_review, txtreview_desc, user_alpahabet;
            RecyclerView rv_image, rv_reply;

            TextView txtUseful_counter, txtReply_counter;
            RelativeLayout reply_layout, useful_layout;
            TextView txtReply_title, txtUseful_title;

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
         * Horizontal thumbnails of one review. Tapping one opens SliderImage_Activity at that
         * position with both URL lists, the title and the untrimmed date.
         */
        public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.Image_ViewHolder> {
            Context context;
            ArrayList<String> thumbnail_url;
            ArrayList<String> image_url;
            String title, date;

            public Image_Adapter(Context context, ArrayList<String> thumbnail_url, ArrayList<String> image_url, String title, String date) {
                this.context = context;
                this.thumbnail_url = thumbnail_url;
                this.image_url = image_url;
                this.title = title;
                this.date = date;
            }

            @Override
            public Image_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(context).inflate(R.layout.cardview_travel_review_image, parent, false);
                return new Image_ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(Image_ViewHolder holder, final int position) {

                // Thumbnail entries are paths appended to the image host, and Picasso scales each
                // one to fit its view.
                String s = "https://image-store.example" + thumbnail_url.get(position);

                System.out.println(s);
                Picasso.with(context)
                        .load(s)
                        .fit()
                        .centerInside()
                        .into(holder.image_review);

                holder.image_review.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(getActivity(), SliderImage_Activity.class);

                        //big image links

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


        /**
         * Lists the replies of one review with name, trimmed date and text.
         */
        public class Reply_Adapter extends RecyclerView.Adapter<Reply_Adapter.Reply_ViewHolder> {
            Context context;
            ArrayList<Reviewer_Reply> reviewer_replies;

            public Reply_Adapter(Context context, ArrayList<Reviewer_Reply> reviewer_replies) {
                this.context = context;
                this.reviewer_replies = reviewer_replies;
            }

            @Override
            public Reply_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(context).inflate(R.layout.cardview_travel_review_reply, parent, false);
                return new Reply_ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(Reply_ViewHolder holder, int position) {

                final Reviewer_Reply reviewer_reply = reviewer_replies.get(position);


                StringBuilder sb = new StringBuilder(reviewer_reply.getUpdated_date());
                // Same ten-character cut as the review date; a value shorter than ten characters
                // throws here too.
                sb.delete(10, 19);
                String date = sb.toString();

                holder.txtdate_review.setText(date);
                holder.txtreview_desc.setText(reviewer_reply.getDescription());

                // A reply without a first name shows the anonymous label; replies have no avatar
                // letter.
                if (reviewer_reply.getFirstname().equals("null") || reviewer_reply.getFirstname().equals("")) {
                    holder.txtreviewer_name.setText(resources_language.getString(R.string.review_anonymous));
                } else {
                    holder.txtreviewer_name.setText(reviewer_reply.getFirstname() + " " + reviewer_reply.getLastname());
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
    }

    /**
     * Posts a new review as a form body: the URL-encoded title and text, followed by the prebuilt
     * rating fragments and, after a successful upload, the image references. The query carries the
     * listing ids, aKey and reviewKey. reviewKey is set only by GetReviewKey; until then it is
     * null and the text null is concatenated in. On success the refresh chain runs.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String review_type = "1";
        String thumbnail_image = "", review_image = "";
        String title, review_content, ratingType1, ratingValue1, review_id;

        public Submit_Review(String title, String review_content, String ratingType1, String ratingValue1) {
            this.title = title;
            this.review_content = review_content;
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
        protected String doInBackground(String... params) {


            try {

                // The title and the review text are URL-encoded.
                title = URLEncoder.encode(title, "UTF-8");
                review_content = URLEncoder.encode(review_content, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }

            String urlParameters;
            // ratingType1 and ratingValue1 already start with & and repeat their names with [],
            // for example "&ratingType[]=9&ratingType[]=7", so they are appended without
            // separators. reviewImg and thumbnailImg are appended unchanged in the same way.
            if (reviewImg.equals("")) {
                urlParameters = "title=" + title + "&reviewContent=" + review_content + ratingType1 + ratingValue1;
            } else {
                urlParameters = "title=" + title + "&reviewContent=" + review_content + ratingType1 + ratingValue1 + reviewImg + thumbnailImg;
            }


            // Content-Length is the byte length of the UTF-8 body, and exactly these bytes are
            // written below.
            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            String request = "https://review-portal.example/component/review/review.php?rInf=mt_action_tp_ct_id_pf_tk_rk&rVal=update_post-review_6_" + search_by_int +
                    "_" + pid + "_t0409_" + aKey + "_" + reviewKey + "&review_id=1";

            try {
                URL url = new URL(request);
                // The cast relies on the https scheme of the request URL.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);


                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();


                // getResponseCode completes the request. With a 4xx or 5xx status, getInputStream
                // below throws IOException, which is reported as no connection.
                int responseCode = conn.getResponseCode();

                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();

                String result = text_builder.toString();

                System.out.println(" review_id result " + result);

                // review_id is read from result.review_id but kept only in this task. A parse
                // failure is just logged and still counts as success.
                try {
                    JSONObject jsonObject = new JSONObject(text_builder.toString());
                    JSONObject object_result = jsonObject.getJSONObject("result");
                    review_id = object_result.getString("review_id");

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
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The spinner closes before the outcome is handled.
            pd.dismiss();
            if (no_connection) {
                connection_alert();
            } else {
                new Travel_Item_Rating().execute();
            }

        }
    }


    /**
     * Fetches the listing sorted "latest" and rebuilds only the review list and count, leaving the
     * rating summary as it was. It matches getTravelUseful with the sort fixed.
     */
    public class getTravelLatest extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String lang = "";
            // The language "zh" adds an extra language parameter; other languages send none.
            if (language.equals("zh")) {
                lang = "&lang=3";
            }

            String link = ("https://review-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf_sort&rVal=info_detailsListing_6_"
                    + search_by_int + "_" + pid + "_t0409_latest" + lang).replace(" ", "%20");

            try {
                //Connect
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();

                travelreview_introjson = text_builder.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            if (no_connection) {
                connection_alert();
            } else {
                setTravelReview();
                Review_Adapter adapter_review = new Review_Adapter(getActivity(), review_models);
                rv_review.setAdapter(adapter_review);
                rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

                if (total_count_review < 2) {
                    txtReviewCount.setText("From " + total_count_review + " review");
                } else {
                    txtReviewCount.setText("From " + total_count_review + " reviews");
                }


            }

        }
    }

    /**
     * Fetches the listing in the given sort and rebuilds only the review list and count. The sort
     * buttons and onResume start it.
     */
    public class getTravelUseful extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String type;
        boolean no_connection = false;

        public getTravelUseful(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String lang = "";
            if (language.equals("zh")) {
                lang = "&lang=3";
            }

            String link = ("https://review-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf_sort&rVal=info_detailsListing_6_"
                    + search_by_int + "_" + pid + "_t0409_" + type + lang).replace(" ", "%20");

            try {
                //Connect
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();

                // Replaces the shared JSON; a failed request leaves the previous text in place.
                travelreview_introjson = text_builder.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            if (no_connection) {
                connection_alert();
            } else {
                setTravelReview();
                Review_Adapter adapter_review = new Review_Adapter(getActivity(), review_models);
                rv_review.setAdapter(adapter_review);
                rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

                if (total_count_review < 2) {
                    txtReviewCount.setText("From " + total_count_review + " review");
                } else {
                    txtReviewCount.setText("From " + total_count_review + " reviews");
                }


            }

        }
    }


    /**
     * Runs on every return to this fragment, including the first display. So the listing is
     * fetched again right after onCreateView has parsed the argument JSON, and the list reloads
     * when the write-review screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();

        new getTravelUseful(type_view_review).execute();

    }

    /**
     * Fetches reviewKey and rtoken for the session key aKey; Submit_Review and AddPhotoNew put
     * both into their requests. A JSON error leaves both unchanged and shows no alert.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String error;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {


            String request = "https://review-portal.example/component/review/review.php?mt=review&isapp=1&tk=" + aKey + "&tz=" + (-tzSend);

            try {
                //Connect
                URL url = new URL(request);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();

                try {
                    JSONObject jsonObject = new JSONObject(text_builder.toString());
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
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (no_connection) {
                connection_alert();
            }


        }

    }

    /**
     * One rating category in the write-review popup: id and name come from GetRatingName, and rate
     * is text, "0" until rated, then stars times 20.
     */
    public class Model_Rating {
        String id;
        String name;
        String rate;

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
     * Loads the rating categories for the search type into model_ratings; onCreateView starts it
     * only for logged-in users. The list is filled on the background thread, and the popup's
     * adapter later reads it on the UI thread.
     */
    public class GetRatingName extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String lang = "";
            if (language.equals("zh")) {
                lang = "&lang=3";
            }
            // The offset is negated here as in the other requests.
            String link = "https://review-portal.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_"
                    + search_by_int + "&tz=" + (-tzSend) + lang;
            System.out.print(link);

            try {
                //Connect
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder text_builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    text_builder.append(line);
                }
                in.close();


                try {
                    JSONArray jsonArray = new JSONArray(text_builder.toString());

                    // Cleared only after the reply parses as an array; a bad element part way
                    // through leaves the list partly filled.
                    model_ratings.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Model_Rating model_rating = new Model_Rating();

                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");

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
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (no_connection) {
                connection_alert();
            }
        }
    }

    /**
     * Builds and shows the write-review bottom sheet, with one star bar per rating category, title
     * and text fields, and photo buttons. It works on the shared model_ratings list and on the
     * photo state held in selectedUriList, reviewImg and thumbnailImg.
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


        final DialogPlus review_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(review_popup))
                .setGravity(Gravity.BOTTOM)
                .create();

        review_dialog.show();


        // Remove and change appear only after an upload succeeds; AddPhotoNew then swaps them with
        // the add button.
        btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
        btnChangePhoto_reviewpopup.setVisibility(View.GONE);

        txtBigTitle_reviewpopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_reviewpopup.setText(resources_language.getString(R.string.travel_details_write_review));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // The header uses toolbar_color, while the reply sheet uses primary_color.
        shape.setColor(Color.parseColor(toolbar_color));
        title_layout_reviewpopup.setBackgroundDrawable(shape);


        GradientDrawable shape1 = new GradientDrawable();
        shape1.setShape(GradientDrawable.RECTANGLE);
        shape1.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape1.setColor(Color.parseColor(secondary_color));
        btnSubmit_reviewpopup.setBackgroundDrawable(shape1);
        btnSubmit_reviewpopup.setTextColor(Color.parseColor(button_color));


        //reset every rating to "0" (not rated yet)
        for (int i = 0; i < model_ratings.size(); i++) {
            Model_Rating rating = model_ratings.get(i);
            rating.setRate("0");
            model_ratings.set(i, rating);
        }


        rv_rating_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the same list object, so the replacements made by UpdateRating are
        // seen by the submit check below.
        Rating_Bar_Adapter adapter_rating = new Rating_Bar_Adapter(getActivity(), model_ratings);
        rv_rating_reviewpopup.setAdapter(adapter_rating);


        btnSubmit_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ratingType = "", ratingValue = "";
                String title = etTitle_reviewpopup.getText().toString();
                String review = etReview_reviewpopup.getText().toString();

                //check if the rater have change the rating or not yet
                for (int i = 0; i < model_ratings.size(); i++) {
                    Model_Rating rating = model_ratings.get(i);

                    System.out.println("checkinggg " + rating.getRate());

                    if (rating.getRate().equals("0")) {
                        ratingValue = "";
                        ratingType = "";

                        //clear the collected ratings and stop the loop
                        break;
                    } else {
                        // Each pair is prepended, which reverses the order but keeps ids and
                        // values aligned. Example: ids 7 then 9 rated 80 and 60 give
                        // "&ratingType[]=9&ratingType[]=7" and
                        // "&ratingValue[]=60&ratingValue[]=80".
                        ratingType = "&ratingType[]=" + rating.getId() + ratingType;
                        ratingValue = "&ratingValue[]=" + rating.getRate() + ratingValue;
                    }


                }


                // Title and text are checked first, then the ratings. With no categories loaded,
                // ratingValue stays empty and the user is asked to rate.
                if (!title.equals("") && !review.equals("")) {

                    if (!ratingValue.equals("")) {


                        new Submit_Review(title, review, ratingType, ratingValue).execute();
                        // The sheet closes only when a request has been started.
                        review_dialog.dismiss();


                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Please rate", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "This review need both title and your review to proceed", Toast.LENGTH_LONG).show();
                }


            }
        });


        btnAddPhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From API 23 onward, storage access needs a runtime grant. Without it, the
                // permission is requested and the picker stays closed until the user taps again.
                // With it, Pix opens for up to three images under REQUEST_CODE_IMAGE.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (!Helper.checkPermissionForExternalStorage(getActivity())) {
                        Helper.requestStoragePermission(getActivity(), READ_STORAGE_PERMISSION);
                    } else {
                        //Call Pix
                        Pix.start(getActivity(), REQUEST_CODE_IMAGE, 3);
                    }
                } else {
                    //Call Pix
                    Pix.start(getActivity(), REQUEST_CODE_IMAGE, 3);
                }


            }
        });

        // Change photo opens the picker the same way; a new pick replaces the previous selection
        // and upload.
        btnChangePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (!Helper.checkPermissionForExternalStorage(getActivity())) {
                        Helper.requestStoragePermission(getActivity(), READ_STORAGE_PERMISSION);
                    } else {
                        //Call Pix
                        Pix.start(getActivity(), REQUEST_CODE_IMAGE, 3);
                    }
                } else {
                    //Call Pix
                    Pix.start(getActivity(), REQUEST_CODE_IMAGE, 3);
                }
            }
        });


        btnRemovePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the list and reviewImg drops the photos from the next submit.
                // thumbnailImg is sent only together with reviewImg, so it needs no reset.
                selectedUriList.clear();

                btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
                btnChangePhoto_reviewpopup.setVisibility(View.GONE);
                btnAddPhoto_reviewpopup.setVisibility(View.VISIBLE);
                rv_image_reviewpopup.setVisibility(View.VISIBLE);

                rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false));


                reviewImg = "";

            }
        });


    }


    /**
     * Handles the picker result. It copies each picked image to a smaller file, records one path
     * per image for upload and one Uri for the preview, then starts AddPhotoNew with all paths at
     * once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("fjksfjksfjksfjksfjksfjksfjskjdskfruurru");

        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Uri> selectedUri = new ArrayList<>();


            //Get returned path list
            ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            // An empty result list changes nothing.
            if (returnValue.size() > 0) {

                for (int i = 0; i < returnValue.size(); i++) {
                    System.out.println(" bbbbbbbbbb " + returnValue.get(i));

                }

                // Each pick replaces the earlier selection rather than adding to it.
                image_to_upload.clear();
                selectedUriList.clear();

                for (int i = 0; i < returnValue.size(); i++) {

                    Uri newImage, oldImage;

                    // Both branches copy the image the same way. Paths without "emulated" also
                    // request write permission first, without waiting for the answer.
                    if (returnValue.get(i).contains("emulated")) {

                        File copy = saveBitmapToFile(new File(returnValue.get(i)), i);
                        // When the copy fails, saveBitmapToFile returns null and the original file
                        // is used.
                        newImage = Uri.fromFile(copy != null ? copy : new File(returnValue.get(i)));
                        oldImage = Uri.fromFile(new File(returnValue.get(i)));

                    } else {

                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                        }

                        File copy = saveBitmapToFile(new File(returnValue.get(i)), i);
                        newImage = Uri.fromFile(copy != null ? copy : new File(returnValue.get(i)));
                        oldImage = Uri.fromFile(new File(returnValue.get(i)));

                    }


                    System.out.println("newwwwwwwww " + newImage + " old " + oldImage);


                    String newImage_path = newImage.toString().substring(8);

                    File newFile = new File(newImage_path);

                    // If no file exists at that path, the original image's path is used instead.
                    if (newFile.exists()) {
                        image_to_upload.add(newImage_path);
                    } else {
                        String oldImage_path = oldImage.toString().substring(8);
                        image_to_upload.add(oldImage_path);
                    }


                    selectedUriList.add(newImage);


                }

                new AddPhotoNew(image_to_upload).execute();

            }
        }


    }


    /**
     * Uploads the picked images in one multipart request, with rtoken as a form field and
     * reviewKey, pid and the upload folder in the query. The last line of the reply is either a
     * failure message or JSON holding the reviewImg and thumbnailImg references that Submit_Review
     * appends.
     */
    public class AddPhotoNew extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        ArrayList<String> imageArray = new ArrayList<>();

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
        protected String doInBackground(String... params) {

            String uploadServer = "https://image-store.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey=" +
                    reviewKey + "&utype=review&filepath=upload/" + pid + "/review&target=" + pid + "&jquerylibraries=0";
            System.out.println(uploadServer);
            try {
                MultipartUtility multipart = new MultipartUtility(uploadServer, "UTF-8");
                multipart.addFormField("rtoken", rtoken);


                for (int i = 0; i < imageArray.size(); i++) {
                    System.out.println(" IMAGE " + imageArray.get(i));
                    // Undoes the %20 encoding from the Uri text so the File names the real path.
                    String imagePath = imageArray.get(i).replace("%20", " ");
                    multipart.addFilePart("fileUpload[]", new File(imagePath));
                }
                response = multipart.finish(); // response from server.

                System.out.println("SERVER REPLIED: " + response);

                // Every line is printed, but only the last is kept.
                for (String line : response) {
                    System.out.println(line);
                    review_thumbnail = line;
                }


            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
            }

            return serverResponseCode + "";
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (no_connection) {
                connection_alert();
            } else {
                System.out.println(" kkk " + review_thumbnail);

                // A failure message is shown as an image-size problem and drops the selection; the
                // popup buttons stay as they were.
                if (review_thumbnail.contains("Failed to upload Image(s)!")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Image size too big", Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                } else {
                    btnRemovePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnChangePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnAddPhoto_reviewpopup.setVisibility(View.GONE);
                    rv_image_reviewpopup.setVisibility(View.VISIBLE);

                    rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                    rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(),
                            LinearLayoutManager.HORIZONTAL,
                            false));

                    try {

                        // The previews are updated before this parse, and a JSON error is only
                        // printed.
                        JSONObject jb = new JSONObject(review_thumbnail);
                        reviewImg = jb.getString("reviewImg");
                        thumbnailImg = jb.getString("thumbnailImg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }

            // The spinner closes on every path.
            pd.dismiss();

        }

    }

    /**
     * Writes a smaller JPEG copy of the image to a saved_images folder on external storage and
     * returns it. Any exception returns null, which callers treat as a signal to use the original.
     * The first decode reads only the size; the second decodes with a power-of-two sample size.
     */
    public File saveBitmapToFile(File file, int number) {
        try {

            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            // factor of downsizing the image

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles the scale while both halved dimensions stay at least 75. Example: bounds of
            // 3000 by 2000 go to 2, 4, 8 and 16, then stop because 2000 / 16 / 2 = 62 is below 75.
            // The decoder then keeps about one pixel in 16 along each side.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();


            // save the downsized copy as a new file
            String storePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(storePath + "/saved_images");
            dir.mkdirs();
            String strMyImagePath = "IPAOIMG_";
            // The name joins a second-resolution timestamp with the image index, so images picked
            // together get distinct files.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
            strMyImagePath += timeStamp + "_" + number + ".jpg";
            File newFile = new File(dir, strMyImagePath);

            FileOutputStream outputStream = new FileOutputStream(newFile);

            try {
                // Quality 100 keeps the downsampled pixels with the least JPEG loss; the size
                // saving comes from the sampling.
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            return newFile;

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Encodes the bitmap as a Base64 JPEG at quality 100; with Base64.DEFAULT the text is padded
     * and broken into lines.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        return encodedImage;
    }

    /**
     * Star bars for the write-review popup, one per category; moving a bar stores stars times 20
     * as text in model_ratings.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder> {
        Context context;
        ArrayList<Model_Rating> model_ratings;


        public Rating_Bar_Adapter(Context context, ArrayList<Model_Rating> model_ratings) {
            this.context = context;
            this.model_ratings = model_ratings;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters from the row's XML root are not
            // applied.
            View v = layoutInflater.inflate(R.layout.cardview_review_rating, null);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final Model_Rating model_rating_adapter = model_ratings.get(position);

            holder.title_rating1.setText(model_rating_adapter.getName());

            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Example: 3.5 stars give Math.round(70.0) = 70. Clearing the bar to 0 stars
                    // stores "0", which counts as unrated again.
                    int rate_value = Math.round(holder.ratingBar1.getRating() * 20);
                    UpdateRating(model_rating_adapter.getName(),
                            model_rating_adapter.getId(), "" + rate_value, position);
                }
            });


        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        /**
         * Replaces the item at position with a new Model_Rating that keeps the name and id, rather
         * than editing the old one.
         */
        public void UpdateRating(String name, String id, String rating, int position) {

            Model_Rating model_rating = new Model_Rating();
            model_rating.setName(name);
            model_rating.setId(id);
            model_rating.setRate(rating);

            model_ratings.set(position, model_rating);

            System.out.println(" ratinnnggg tukarr for " + model_ratings.get(position).getName() +
                    "  " + model_ratings.get(position).getRate());
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView title_rating1;
            MaterialRatingBar ratingBar1;

            public ViewHolder(View itemView) {
                super(itemView);
                title_rating1 = (TextView) itemView.findViewById(R.id.title_rating1);
                ratingBar1 = (MaterialRatingBar) itemView.findViewById(R.id.ratingBar1);

            }
        }
    }


    ////////////Adapter
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder> {

        /**
         * Preview row of the write-review popup; each picked Uri is loaded with Picasso and scaled
         * to fit.
         */
        Context context;
        ArrayList<Uri> img_uri;

        public Image_Adapter(Context context, ArrayList<Uri> img_uri) {
            this.img_uri = img_uri;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.cardview_review_image, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            String uri = img_uri.get(position).toString();

            Picasso.with(context)
                    .load(uri)
                    .fit()
                    .centerInside()
                    .into(holder.image_review);

        }

        @Override
        public int getItemCount() {
            return img_uri.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView image_review;

            public ViewHolder(View itemView) {
                super(itemView);

                image_review = (ImageView) itemView.findViewById(R.id.image_review);

            }
        }

    }


    /**
     * Title-cases the first character of each space-separated word with Character.toTitleCase and
     * leaves the others unchanged: "kuala lumpur" becomes "Kuala Lumpur", and "eXAMPLE" becomes
     * "EXAMPLE".
     */
    public static String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            // isSpaceChar covers Unicode space and line or paragraph separators but not tabs or
            // newline characters, so those do not start a new word.
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }


    /**
     * Returns a spinner that is already showing and cannot be cancelled, with a transparent window
     * and the progressdialog layout.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // Shown before setContentView because the dialog builds its default content when first
            // shown, which would otherwise replace the custom layout. BadTokenException, thrown
            // when the window token is no longer valid, is ignored.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialog.setContentView(R.layout.progressdialog);


        return dialog;
    }


    /**
     * Modal notice shown by each task whose request threw an IOException; its OK button only
     * closes it.
     */
    public void connection_alert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle("No Internet Connection");

        // set dialog message
        alertDialogBuilder
                .setMessage("You need to have mobile data or Wifi to access this")
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }
}
