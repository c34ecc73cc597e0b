/*
 * Shows a place's per-category rating summary and its list of reviews, and lets a logged-in user
 * write a review with category ratings and photos, reply to a review, or mark one useful. Two JSON
 * strings passed through newInstance are parsed by setTravelsRating into rating_values and by
 * setTravelReview into review_models, and RecyclerView adapters draw those shared lists. Network
 * work runs in AsyncTask subclasses that write fragment fields on the background thread and update
 * views in onPostExecute. After a review, reply or useful mark is sent, a chain runs:
 * Travel_Item_Rating fetches the summary, Travel_Item_DetailsDownloader downloads the page,
 * Travel_Item_Details_Parser checks it, and Travel_Item_Review fetches the latest listing and
 * rebuilds both lists. Writing a review relies on GetReviewKey and GetRatingName having finished
 * first, because the review key, upload token and rating categories come from them.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.squareup.picasso.Picasso;

import in.myinnos.awesomeimagepicker.activities.AlbumSelectActivity;
import in.myinnos.awesomeimagepicker.models.Image;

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

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */

public class Hotel_Details_Review_Fragment extends Fragment {
    /**
     * Raw review-listing JSON. The empty default makes onCreateView skip the first parse.
     * getTravelUseful, getTravelLatest, Travel_Item_Details_Parser and Travel_Item_Review
     * overwrite it, and setTravelReview reads it.
     */
    String travelreview_introjson = "";
    /**
     * Raw JSON array of per-category rating totals, read by setTravelsRating and replaced by
     * Travel_Item_Rating.
     */
    String travelrating_introjson = "";
    /**
     * Taken from the arguments and placed into the listing, summary, rating-type and submit URLs.
     */
    int search_by_int;
    String pid;
    String place_name, post_name;
    /**
     * Theme colours kept as strings for Color.parseColor. A missing key leaves the default text
     * "null".
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color;
    String icon_color, toolbar_color;
    int transparent_color;
    RecyclerView rv_rating_reviewpopup, rv_image_reviewpopup, rv_star, rv_review;
    /**
     * Filled by setTravelsRating. rv_star's adapter holds this same list object, so a refill
     * changes what it shows.
     */
    ArrayList<Rating_Value> rating_values = new ArrayList<>();
    /**
     * Filled by setTravelReview. Each Review_Adapter built here holds this same list object.
     */
    ArrayList<Review_Model> review_models = new ArrayList<>();
    RelativeLayout btnuseful, btnlatest, btnwrite;
    TextView txtOverallRating, txtReviewCount, txtuseful, txtLatest, txtWrite;
    TextView txtBigTitle_reviewpopup;
    RelativeLayout title_layout_reviewpopup;
    /**
     * Largest number of images the picker returns when opened from the Add Photo button. Change
     * Photo passes 9 instead.
     */
    private static final int LIMIT = 5;
    Button btnMore;
    Button btnSubmit_reviewpopup;
    RelativeLayout btnChangePhoto_reviewpopup, btnRemovePhoto_reviewpopup, btnAddPhoto_reviewpopup;
    EditText etTitle_reviewpopup, etReview_reviewpopup;
    /**
     * tzSend is the device's UTC offset in minutes. total_count_review is the "count" of the last
     * parsed listing and stays 0 until one is parsed.
     */
    int tzSend, total_count_review;
    /**
     * Sum of per-category averages, rating_total / rating_count, over the categories whose total
     * is non-zero.
     */
    double total_rating_product;
    /**
     * reviewKey and rtoken come from GetReviewKey. aKey is the login key sent as "tk" in several
     * URLs and matched against useful marks.
     */
    String reviewKey, language, rtoken, aKey;
    /**
     * Rebuilt each time review_dialog_popup runs. AddPhotoNew changes the buttons of the most
     * recently built popup.
     */
    View review_popup;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Login status from preferences. "1" enables writing, replying, marking useful, and the key
     * and rating-type fetches.
     */
    String status;
    Context context_language;
    Resources resources_language;
    /**
     * Loop bound for setTravelReview. Reviews are read under the keys "0" up to count - 1.
     */
    int max_review_item;
    /**
     * Rating categories from GetRatingName. Each rate is a string on the 0–100 scale set by
     * Rating_Bar_Adapter, and "0" means not yet rated.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();
    /**
     * URIs of the downscaled copies of the chosen images, shown in the popup's image strip.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    private static final int READ_STORAGE_PERMISSION = 4000;
    /**
     * Query fragments from the upload response, added to the submit body. An empty reviewImg means
     * no photos are attached.
     */
    String reviewImg = "", thumbnailImg = "";
    /**
     * Last line of the upload response, checked for a failure text and otherwise parsed as JSON.
     */
    String review_thumbnail;
    int serverResponseCode = 0;


    public Hotel_Details_Review_Fragment() {
        // Required empty public constructor

    }


    /**
     * Packs the six values under fixed keys. onCreate reads them back under the same keys, so both
     * places must change together.
     */
    public static Hotel_Details_Review_Fragment newInstance(String param1, String param2, int search_by_int, String pid, String place_name, String post_name) {
        Hotel_Details_Review_Fragment fragment = new Hotel_Details_Review_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON_TRAVELREVIEW", param1);
        args.putString("JSON_TRAVELRATING", param2);
        args.putInt("SEARCH_BY_INT", search_by_int);
        args.putString("PID", pid);
        args.putString("PLACE_NAME", place_name);
        args.putString("POST_NAME", post_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default. travelreview_introjson then stays "",
        // so no initial parse happens.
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
        // The colours are read before any dialog is built, because replyCustomDialog and
        // review_dialog_popup parse them.
        SharedPreferences AppColorTheme = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = AppColorTheme.getString("primary", "null");
        secondary_color = AppColorTheme.getString("secondary", "null");
        tertiary_color = AppColorTheme.getString("tertiary", "null");
        button_color = AppColorTheme.getString("button", "null");
        title_color = AppColorTheme.getString("title", "null");
        dashboard_color = AppColorTheme.getString("dashboard", "null");
        nav_top_color = AppColorTheme.getString("nav_top", "null");
        logo_color = AppColorTheme.getString("logo", "null");
        icon_color = AppColorTheme.getString("icon", "null");
        toolbar_color = AppColorTheme.getString("toolbar", "null");
        transparent_color = AppColorTheme.getInt("transparent", 0);

        // With no stored key, aKey is the text "null", and that text goes into the request URLs.
        SharedPreferences LoginPreferences = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        aKey = LoginPreferences.getString("aKey", "null");
        SharedPreferences preferences = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferences.getString("language", "en");
        LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(language);
        // Resources in the chosen language, used for the button labels and the card titles.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Read once per view creation. Logging in or out elsewhere is not seen until the view is
        // created again.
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
        txtuseful = (TextView) view.findViewById(R.id.txtuseful);
        txtLatest = (TextView) view.findViewById(R.id.txtLatest);
        txtWrite = (TextView) view.findViewById(R.id.txtWrite);
        // Must run after the three buttons are found, since it sets their backgrounds.
        setButtonColour();

        // Both parsers run before the adapters below are built, so the first layout already shows
        // the passed-in data.
        if (!travelreview_introjson.equals("")) {
            setTravelsRating();
            setTravelReview();
        }
        // Current offset from UTC, including daylight saving, converted from milliseconds to
        // minutes. For UTC+8: 28800000 / 60 / 1000 = 480. The URLs send it negated, as "tz=" +
        // (-tzSend), so that zone goes out as "tz=-480" and a zone west of UTC as "tz=300".
        tzSend = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 60 / 1000;
        // Only a logged-in user fetches the review key and rating categories, which the write
        // dialog and the photo upload need.
        if (status.equals("1")) {
            new GetReviewKey().execute();
            new GetRatingName().execute();
        }
        txtuseful.setText(resources_language.getString(R.string.travel_details_useful));
        txtLatest.setText(resources_language.getString(R.string.travel_details_latest));
        txtWrite.setText(resources_language.getString(R.string.travel_details_write_review));
        // Each adapter wraps the shared list. Later refreshes set a new adapter instead of
        // notifying this one.
        rv_star.setAdapter(new Rating_Adapter(getActivity(), rating_values));
        rv_star.setLayoutManager(new LinearLayoutManager(getActivity()));


        rv_review.setAdapter(new Review_Adapter(getActivity(), review_models));
        rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

        btnMore.setVisibility(View.GONE);
        // Shows 0 when no listing JSON was passed in.
        txtReviewCount.setText("From " + total_count_review + " reviews");
        // Reloads the listing in the server's "useful" order and rebuilds only the review list.
        // The rating summary is left as it is.
        btnuseful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new getTravelUseful().execute();
            }
        });

        // Same as the useful button, with the "latest" sort key.
        btnlatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new getTravelLatest().execute();
            }
        });

        btnwrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing a review requires status "1". Otherwise only a toast is shown.
                if (status.equals("1")) {
                    review_dialog_popup();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please log in to review", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    public void setButtonColour() {
        // grey layers under a white layer; the insets leave thin grey borders visible
        Drawable[] layers = new Drawable[5];
        layers[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[1] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[4] = new ColorDrawable(getResources().getColor(R.color.white));
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Insets are left, top, right, bottom. The white top layer is inset 0,1,1,1, so a
        // one-pixel grey line shows along the top, right and bottom edges but not the left.
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable.setLayerInset(4, 0, 1, 1, 1);

        // One LayerDrawable instance is shared by both buttons.
        btnlatest.setBackgroundDrawable(layerDrawable);
        btnwrite.setBackgroundDrawable(layerDrawable);

        // Built from the same layer array. Only layer 0 differs, with its right edge inset by one.
        LayerDrawable layerDrawable2 = new LayerDrawable(layers);
        layerDrawable2.setLayerInset(0, 0, 0, 1, 0);
        layerDrawable2.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable2.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable2.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable2.setLayerInset(4, 0, 1, 1, 1);

        btnuseful.setBackgroundDrawable(layerDrawable2);
    }

    /**
     * Rebuilds rating_values from travelrating_introjson and writes the overall percentage.
     * Rating_Adapter later turns each category into stars.
     */
    public void setTravelsRating() {
        double order_size;
        try {

            // Each element must have all seven keys. A missing key throws JSONException and leaves
            // the list partly filled.
            JSONArray rating = new JSONArray(travelrating_introjson);
            rating_values.clear();
            for (int i = 0; i < rating.length(); i++) {
                Rating_Value rating_value = new Rating_Value();
                JSONObject ratings = rating.getJSONObject(i);
                String review_type = ratings.getString("review_type");
                String category = ratings.getString("category");
                int rating_type = ratings.getInt("rating_type");
                String rating_type_desc = ratings.getString("rating_type_desc");
                int rating_total = ratings.getInt("rating_total");
                int rating_count = ratings.getInt("rating_count");
                int actual_rating_count = ratings.getInt("actual_rating_count");
                rating_value.setReview_type(review_type);
                rating_value.setCategory(category);
                rating_value.setRating_type(rating_type);
                rating_value.setRating_type_desc(rating_type_desc);
                rating_value.setRating_total(rating_total);
                rating_value.setRating_count(rating_count);
                rating_value.setActual_rating_count(actual_rating_count);
                rating_values.add(rating_value);

            }

            // Reset before summing, because each refresh calls this again.
            total_rating_product = 0;
            for (int j = 0; j < rating_values.size(); j++) {
                Rating_Value rating_value = rating_values.get(j);
                // A category with a zero total adds nothing but still counts in the divisor below.
                // With 400/5 = 80 and a zero category, the overall value is 80 / 2 = 40.00.
                if (rating_value.getRating_total() != 0) {
                    double total_rating = rating_value.getRating_total();
                    int count_rating = rating_value.getRating_count();
                    // Double division, so a non-zero total with a zero count gives Infinity
                    // instead of throwing.
                    double percentage_rating = total_rating / count_rating;
                    total_rating_product += percentage_rating;
                }
            }

            // An empty array gives 0 / 0, which is NaN, and the text then reads "NaN%".
            order_size = total_rating_product / rating_values.size();
            // Uses the default locale, so the decimal separator can be a comma.
            String order_size_calculation = String.format("%.2f", order_size);
            // The same average on a five-star scale. A sum of 80 over one category gives 80 / 20 =
            // 4.0.
            double oderSizeConvert = total_rating_product / 20;
            double orderSizeCalculation = oderSizeConvert / rating_values.size();
            String orderSize = String.format("%.1f", orderSizeCalculation);
            txtOverallRating.setText("Overall Rating : " + order_size_calculation + "%");


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds review_models from travelreview_introjson. That JSON is expected to be an object
     * with "review_details" holding "count" and one review per key "0", "1", and so on. Each
     * review becomes a Review_Model with a star rating, image lists, replies and useful marks.
     */
    public void setTravelReview() {
        try {
            JSONObject jsonObject = new JSONObject(travelreview_introjson);
            jsonObject = jsonObject.getJSONObject("review_details");
            max_review_item = jsonObject.getInt("count");
            total_count_review = jsonObject.getInt("count");
            System.out.println(jsonObject);
            System.out.println(max_review_item);
            review_models.clear();
            for (int i = 0; i < max_review_item; i++) {
                Review_Model review_model = new Review_Model();
                // Reviews are keyed by their index as a string. A missing key throws and stops the
                // loop, keeping the reviews parsed so far.
                JSONObject review_detail_introjson = jsonObject.getJSONObject(i + "");
                int id = review_detail_introjson.getInt("id");
                int review_type = review_detail_introjson.getInt("review_type");
                int foreign_id = review_detail_introjson.getInt("foreign_id");
                String item_type = review_detail_introjson.getString("item_type");
                String rating = review_detail_introjson.getString("ratings");
                String final_rating = "";
                // The text "false" stands for no ratings, which gives 0 stars. Any other value
                // must be an array of objects with "value".
                if (rating.equals("false")) {
                    final_rating = 0 + "";
                } else {
                    JSONArray ratings;
                    ratings = review_detail_introjson.getJSONArray("ratings");
                    double percentage_rating = 0;
                    String value = "";
                    for (int x = 0; x < ratings.length(); x++) {
                        JSONObject object = ratings.getJSONObject(x);
                        value = object.getString("value");
                        // Null values add 0 but still count in the length. The values 80, 60 and
                        // null give 140 / 3 = 46.67, then / 20 = 2.33 stars.
                        if (value.equals("null") || value.equals("(null)")) {
                            percentage_rating += 0;
                        } else {
                            double rating_value = Double.parseDouble(value);
                            percentage_rating = percentage_rating + rating_value;
                        }

                    }

                    // An empty array gives 0 / 0, which is NaN, and the rating string becomes
                    // "NaN".
                    double convert_rating = percentage_rating / (ratings.length());
                    double convert_rating2 = convert_rating / 20;
                    final_rating = "" + convert_rating2;

                }
                String title = review_detail_introjson.getString("title");

                // A JSON null read through getString arrives as the text "null". The server may
                // also send "(null)", and both are shown as empty.
                if (title.equals("null") || title.equals("(null)")) {
                    title = "";
                }

                String description = review_detail_introjson.getString("description");
                if (description.equals("null") || description.equals("(null)")) {
                    description = "";
                }
                String review_by = review_detail_introjson.getString("review_by");
                String review_role = review_detail_introjson.getString("review_role");
                String firstname = review_detail_introjson.getString("firstname");
                String lastname = review_detail_introjson.getString("lastname");
                String image_url = review_detail_introjson.getString("image_url");
                ArrayList<String> list_image_url = new ArrayList<>();
                // "null" and "none" mean no images and become the single-element list ["null"].
                // Review_Adapter hides the image strip for that list. Any other value is read as
                // an array of paths.
                if(image_url.equals("null"))
                {
                    list_image_url.add("null");
                }
                else if(image_url.equals("none"))
                {
                    list_image_url.add("null");
                }
                else
                {
                    JSONArray image_url_json = review_detail_introjson.getJSONArray("image_url");

                    for(int s=0;s<image_url_json.length();s++)
                    {
                        String image_url_string = image_url_json.getString(s);
                        list_image_url.add(image_url_string);
                    }

                }
                // Same sentinel handling as image_url. Review_Adapter builds its image strip from
                // this list.
                String thumbnail_url = review_detail_introjson.getString("thumbnail_url");
                ArrayList<String> list_thumbnail_url = new ArrayList<>();
                if(thumbnail_url.equals("null"))
                {
                    list_thumbnail_url.add("null");
                }
                else if(thumbnail_url.equals("none"))
                {
                    list_thumbnail_url.add("null");
                }
                else
                {
                    JSONArray thumbnail_url_json = review_detail_introjson.getJSONArray("thumbnail_url");

                    for(int s=0;s<thumbnail_url_json.length();s++)
                    {
                        String thumbnail_url_string = thumbnail_url_json.getString(s);
                        list_thumbnail_url.add(thumbnail_url_string);
                    }

                }
                String company_id = review_detail_introjson.getString("company_id");
                String merchant_id = review_detail_introjson.getString("merchant_id");
                String status_reveiw = review_detail_introjson.getString("status");
                String updated_date = review_detail_introjson.getString("updated_date");
                String num_useful = review_detail_introjson.getString("num_useful");
                String fi = review_detail_introjson.getString("fi");

                // The "reply" object must hold both a "reply" array and a "useful" array, or the
                // review fails to parse.
                JSONObject reply_details = review_detail_introjson.getJSONObject("reply");
                JSONArray array_reply = reply_details.getJSONArray("reply");
                JSONArray array_useful = reply_details.getJSONArray("useful");
                ArrayList<Reviewer_Reply> reviewer_replies = new ArrayList<>();
                reviewer_replies.clear();
                if (array_reply.length() == 0) {

                } else {
                    for (int j = 0; j < array_reply.length(); j++) {
                        JSONObject reply = array_reply.getJSONObject(j);
                        Reviewer_Reply reviewers = new Reviewer_Reply();

                        int reply_id = reply.getInt("id");
                        int reply_platform = reply.getInt("platform");
                        int reply_review_type = reply.getInt("review_type");
                        int reply_foreign_id = reply.getInt("foreign_id");
                        String reply_title = reply.getString("title");
                        String reply_description = reply.getString("description");
                        String reply_rating = reply.getString("ratings");
                        String reply_review_by = reply.getString("review_by");
                        String reply_review_key = reply.getString("review_key");
                        String reply_review_role = reply.getString("review_role");
                        String reply_updated_date = reply.getString("updated_date");
                        String reply_firstname = reply.getString("firstname");
                        String reply_lastname = reply.getString("lastname");

                        String reply_final_rating = "";
                        // An empty or "false" ratings field gives 0 stars. Otherwise each "value"
                        // is read with getInt, so each must be numeric.
                        if (reply_rating.equals("") || reply_rating.equals("false")) {
                            reply_final_rating = 0 + "";
                        } else {
                            JSONArray ratings_reply;


                            ratings_reply = reply.getJSONArray("ratings");


                            int total_rating_reply = 0;
                            for (int a = 0; a < ratings_reply.length(); a++) {
                                JSONObject object_reply = ratings_reply.getJSONObject(a);
                                int rating_value_reply = object_reply.getInt("value");
                                total_rating_reply += rating_value_reply;

                            }
                            // Cast to double so the average is not truncated. 70 and 85 give 155 /
                            // 2 = 77.5, then / 20 = 3.875 stars.
                            double percentage_rating_sum_reply = (double) total_rating_reply / (ratings_reply.length());
                            double percentage_rating_convert_reply = percentage_rating_sum_reply / 20;
                            reply_final_rating = "" + percentage_rating_convert_reply;
                        }
                        reviewers.setId(reply_id);
                        reviewers.setPlatform(reply_platform);
                        reviewers.setReview_type(reply_review_type);
                        reviewers.setForeign_id(reply_foreign_id);
                        reviewers.setTitle(reply_title);
                        reviewers.setDescription(reply_description);
                        reviewers.setRatings(reply_final_rating);
                        reviewers.setReview_by(reply_review_by);
                        reviewers.setReview_key(reply_review_key);
                        reviewers.setReview_role(reply_review_role);
                        reviewers.setUpdated_date(reply_updated_date);
                        reviewers.setFirstname(reply_firstname);
                        reviewers.setLastname(reply_lastname);
                        reviewer_replies.add(reviewers);
                    }
                }

                ArrayList<String> list_useful = new ArrayList<>();
                if (array_useful.length() == 0) {

                } else {
                    for (int k = 0; k < array_useful.length(); k++) {
                        JSONObject useful = array_useful.getJSONObject(k);
                        // Stores the review_by of each user who marked the review useful. The
                        // useful click handler compares these with aKey.
                        String useful_review_key = useful.getString("review_by");
                        list_useful.add(useful_review_key);
                    }


                }
                // These counts are shown in each card's reply and useful counters.
                int no_reply = array_reply.length();
                int no_useful = array_useful.length();

                review_model.setId(id);
                review_model.setReview_type(review_type);
                review_model.setForeign_id(foreign_id);
                review_model.setItem_type(item_type);
                review_model.setRating(final_rating);
                review_model.setTitle(title);
                review_model.setDescription(description);
                review_model.setReview_by(review_by);
                review_model.setReview_role(review_role);
                review_model.setImage_url(list_image_url);
                review_model.setThumbnail_url(list_thumbnail_url);
                review_model.setCompany_id(company_id);
                review_model.setMerchant_id(merchant_id);
                review_model.setStatus_review(status_reveiw);
                review_model.setUpdated_date(updated_date);
                review_model.setNum_useful(num_useful);
                review_model.setFi(fi);
                review_model.setNo_reply(no_reply);
                review_model.setNo_useful(no_useful);
                review_model.setReviewer_replies(reviewer_replies);
                review_model.setUseful_key(list_useful);
                review_model.setFirstname(firstname);
                review_model.setLastname(lastname);

                review_models.add(review_model);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a bottom DialogPlus for replying to the review with the given id. On submit it sends
     * the text through Send_Reply and closes at once, without waiting for the result.
     */
    private void replyCustomDialog(String id) {

        LayoutInflater li = getLayoutInflater();
        View popupView = li.inflate(R.layout.popup_reply, null);
        TextView txtBigTitle_replypopup = (TextView) popupView.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout_replypopup = (RelativeLayout) popupView.findViewById(R.id.title_layout);
        EditText etReply = (EditText) popupView.findViewById(R.id.etReply);
        Button btnSubmit_replypopup = (Button) popupView.findViewById(R.id.btnSubmit);
        Button exitBtn = (Button) popupView.findViewById(R.id.exitBtn);
        if (popupView.getParent() != null) {
            ((ViewGroup) popupView.getParent()).removeView(popupView);
        }
        txtBigTitle_replypopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_replypopup.setText(resources_language.getString(R.string.travel_details_reply));
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // Color.parseColor throws if primary_color holds the default text "null".
        gd.setColor(Color.parseColor(primary_color));
        title_layout_replypopup.setBackgroundDrawable(gd);
        GradientDrawable gd_Button = new GradientDrawable();
        gd_Button.setShape(GradientDrawable.RECTANGLE);
        gd_Button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd_Button.setColor(Color.parseColor(secondary_color));
        btnSubmit_replypopup.setBackgroundDrawable(gd_Button);
        btnSubmit_replypopup.setTextColor(Color.parseColor(button_color));

        final DialogPlus reply_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(popupView))
                .setGravity(Gravity.BOTTOM)
                .create();

        reply_dialog.show();

        btnSubmit_replypopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String replyText;
                try {
                    // The text goes into a GET query string. URLEncoder writes spaces as "+",
                    // which the replace turns into %20, so "good stay" becomes "good%20stay".
                    replyText = URLEncoder.encode(etReply.getText().toString(), "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // Used only if UTF-8 encoding is unsupported. In that case only spaces are
                    // escaped.
                    replyText = etReply.getText().toString().replace(" ", "%20");
                }
                new Send_Reply(id, replyText).execute();
                reply_dialog.dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reply_dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2000 is the request code both photo buttons use for the album picker.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {


            // Each chosen image is saved as a downscaled copy. The copies' paths are uploaded and
            // their URIs shown in the popup.
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            ArrayList<String> imagePair = new ArrayList<>();
            imagePair.clear();

            // The previous selection is dropped before the new one is processed.
            selectedUriList.clear();
            for (int i = 0; i < images.size(); i++) {
                Uri uri;
                Uri original;

                // Both branches save the same way. The non-"emulated" branch first asks for write
                // permission if it is missing.
                if (images.get(i).path.contains("emulated")) {

                    // saveBitmapToFile returns null on any failure. Such an image is skipped and
                    // the rest of the selection goes on.
                    File file = saveBitmapToFile(new File(images.get(i).path), i);
                    if (file == null) {
                        continue;
                    }

                    uri = Uri.fromFile(file);

                    original = Uri.fromFile(new File(images.get(i).path));
                } else {
                    // requestPermissions is asynchronous, so the save below runs before the user
                    // answers.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                23);
                    }

                    File file = saveBitmapToFile(new File(images.get(i).path), i);
                    if (file == null) {
                        continue;
                    }

                    uri = Uri.fromFile(file);
                    original = Uri.fromFile(new File(images.get(i).path));
                }
                System.out.println("newwwwwwwww " + uri + " old " + original);
                String new_uri = uri.toString();
                String uri_split = new_uri.substring(8);
                imagePair.add(uri_split);
                selectedUriList.add(uri);


            }
            // The whole selection goes up in one request. selectedUriList is already replaced, and
            // AddPhotoNew clears it if the upload reports failure.
            new AddPhotoNew(imagePair).execute();


        }
    }

    /**
     * Decodes the file at a power-of-two sample size and writes the result as a JPEG under
     * saved_images in external storage. Returns the new file, or null on any exception.
     */
    public File saveBitmapToFile(File file, int i) {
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
            // Doubles scale while halving would keep both sides at least 75. For bounds of 4000 by
            // 3000 the loop goes 1, 2, 4, 8, 16, 32 and stops when 4000 / 32 / 2 = 62.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = null;
            // decodeStream returns null for data it cannot decode. compress then throws, and the
            // catch returns null.
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // save the downsized image as a new file
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File myDir = new File(root + "/saved_images");
            myDir.mkdirs();
            // Names use the time to the second plus the index i, so images saved in one pass get
            // different names.
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
            String date = df.format(new Date());
            String uniqueString = date + "_" + i;
            String fname = "IPAOIMG_" + uniqueString + ".jpg";
            File file2 = new File(myDir, fname);
            FileOutputStream outputStream = new FileOutputStream(file2);

            // Writes at JPEG quality 100. The size reduction comes only from inSampleSize. The
            // stream is closed once the write ends.
            try {
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            return file2;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with DEFAULT flags, which break the output
     * into lines.
     */
    public String getStringImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Builds a new write-review dialog each time, so the popup fields point at the newest views.
     * The submit handler checks the title, text and that every category is rated before running
     * Submit_Review.
     */
    private void review_dialog_popup() {
        LayoutInflater li = getActivity().getLayoutInflater();
        review_popup = li.inflate(R.layout.popup_write_review, null);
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

        // Change and Remove stay hidden until an upload succeeds.
        btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
        btnChangePhoto_reviewpopup.setVisibility(View.GONE);
        txtBigTitle_reviewpopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_reviewpopup.setText(resources_language.getString(R.string.travel_details_write_review));
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // Color.parseColor throws if toolbar_color holds the default text "null".
        gd.setColor(Color.parseColor(toolbar_color));
        title_layout_reviewpopup.setBackgroundDrawable(gd);
        GradientDrawable gd_Button = new GradientDrawable();
        gd_Button.setShape(GradientDrawable.RECTANGLE);
        gd_Button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd_Button.setColor(Color.parseColor(secondary_color));
        btnSubmit_reviewpopup.setBackgroundDrawable(gd_Button);
        btnSubmit_reviewpopup.setTextColor(Color.parseColor(button_color));

        // Resets every category to "0" so stars from an earlier dialog do not count.
        for (int i = 0; i < model_ratings.size(); i++) {
            Model_Rating model_rating = model_ratings.get(i);
            model_rating.setRate("0");
            model_ratings.set(i, model_rating);
        }
        rv_rating_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_rating_reviewpopup.setAdapter(new Rating_Bar_Adapter(getActivity(), model_ratings));

        btnSubmit_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = etTitle_reviewpopup.getText().toString();
                String review_content = etReview_reviewpopup.getText().toString();
                String rate_name = "";
                String rate_point = "";
                // Any category still "0" clears both strings and ends the loop, so every category
                // must be rated. Rated entries are prepended, so ids 1 and 2 rated 80 and 60 give
                // "&ratingType[]=2&ratingType[]=1" and "&ratingValue[]=60&ratingValue[]=80", with
                // the pairs still aligned by position.
                for (int i = 0; i < model_ratings.size(); i++) {
                    Model_Rating model_rating = model_ratings.get(i);
                    System.out.println("checkinggg " + model_rating.getRate());
                    if (model_rating.getRate().equals("0")) {
                        rate_name = "";
                        rate_point = "";
                        break;
                    } else {
                        rate_name = "&ratingType[]=" + model_rating.getId() + rate_name;
                        rate_point = "&ratingValue[]=" + model_rating.getRate() + rate_point;
                    }


                }
                // The title and text are checked before the ratings. An empty model_ratings also
                // leaves rate_point empty and asks the user to rate.
                if (title.equals("") || review_content.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "This review need both title and your review to proceed", Toast.LENGTH_LONG).show();
                } else if (rate_point.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please rate", Toast.LENGTH_LONG).show();
                } else {
                    new Submit_Review(title, review_content, rate_name, rate_point).execute();
                    review_dialog.dismiss();
                }


            }
        });


        btnAddPhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android M on, a missing storage permission is requested and the picker does
                // not open, so the user must tap again. Earlier versions grant it at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Helper.checkPermissionForExternalStorage(getActivity())) {
                        Helper.requestStoragePermission(getActivity(), READ_STORAGE_PERMISSION);
                    } else {

                        Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                        intent.putExtra("limit", LIMIT);
                        startActivityForResult(intent, 2000);
                    }
                } else {

                    Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                    intent.putExtra("limit", LIMIT);
                    startActivityForResult(intent, 2000);
                }
            }
        });
        btnChangePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                intent.putExtra("limit", 9);
                startActivityForResult(intent, 2000);
            }
        });
        // Clearing reviewImg makes Submit_Review leave out both image fragments, because
        // thumbnailImg is only added when reviewImg is non-empty.
        btnRemovePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * POSTs the review as a form body, then runs the refresh chain through Travel_Item_Rating on
     * success. A network error shows the connection alert, and an unreadable reply shows a toast.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String title, review_content, review_id;
        String review_type = "1";
        String ratingType1, ratingValue1;
        String thumbnail_image = "";
        String review_image = "";

        boolean no_connection = false;
        boolean save_failed = false;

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
        protected String doInBackground(String... Submit_Review) {
            HttpsURLConnection connection;
            String review = "";
            try {
                // URLEncoder output is ASCII. The rating and image fragments are appended as they
                // are.
                title = URLEncoder.encode(title, "UTF-8");
                review_content = URLEncoder.encode(review_content, "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Image fragments are added only when an upload set reviewImg.
            if (reviewImg.equals("")) {
                review = "title=" + title + "&reviewContent=" + review_content +
                        ratingType1 + ratingValue1;
            } else {
                review = "title=" + title + "&reviewContent=" + review_content +
                        ratingType1 + ratingValue1 + reviewImg + thumbnailImg;

            }
            // Content-Length is the UTF-8 byte count, while writeBytes writes one byte per char.
            // The two agree as long as the body is ASCII.
            byte[] postData = review.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            // If GetReviewKey has not set reviewKey yet, the text "null" is placed in the URL.
            // review_type "1" goes out as the review_id parameter.
            String link = "https://guide-portal.example/component/review/review.php?rInf=mt_action_tp_ct_id_pf_tk_rk&rVal=update_post-review_6_" + search_by_int + "_" + pid + "_t0409_" + aKey + "_" + reviewKey + "&review_id=" + review_type;
            System.out.println(link);
            try {
                URL link1 = new URL(link);
                connection = (HttpsURLConnection) link1.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(review);
                wr.flush();
                wr.close();
                // For error statuses getInputStream throws IOException, so they are reported as no
                // connection.
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + link);
                System.out.println("Post parameters : " + review);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(" review_id result " + response.toString());

                // A JSON error is logged and reported as a failed save, so the reload chain does
                // not run. review_id is not used after this.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    JSONObject result = jsonObject.getJSONObject("result");
                    review_id = result.getString("review_id");

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data " + "0" + e);
                    save_failed = true;
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data " + "1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Three outcomes: no connection, a reply without result.review_id, or success, which
            // starts the refresh.
            if (no_connection == true) {
                connection_alert();
            } else if (save_failed) {
                Toast.makeText(getActivity().getApplicationContext(), "Your review could not be saved", Toast.LENGTH_LONG).show();
            } else {
                new Travel_Item_Rating().execute();
            }

        }
    }


    /**
     * Shows a single-button dialog. Every task uses it for an IOException.
     */
    public void connection_alert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("No Internet Connection");
        alertDialogBuilder.setMessage("You need to have mobile data or Wifi to access this");
        alertDialogBuilder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();


                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Fetches the listing in "useful" order and rebuilds only the review list and count.
     */
    public class getTravelUseful extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();

        }

        @Override
        protected String doInBackground(String... getTravelUseful) {
            HttpURLConnection connection;
            String lang = "";
            // Chinese adds lang=3. Every other language sends no lang parameter.
            if (language.equals("zh")) {
                lang = "&lang=3";
            }

            String Url_CheckNow_str = "https://guide-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf_sort&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_t0409_useful" + lang;
            // Spaces, for example in pid, are the only characters escaped.
            String url = Url_CheckNow_str.replace(" ", "%20");
            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                String inputLine;
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                // Written on the background thread and read by setTravelReview in onPostExecute,
                // after the task ends.
                travelreview_introjson = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data " + "1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection == true) {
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
     * Same as getTravelUseful with the "latest" sort key.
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
        protected String doInBackground(String... getTravelLatest) {
            HttpURLConnection connection;
            String lang = "";
            if (language.equals("zh")) {
                lang = "&lang=3";
            }
            String Url_CheckNow_str = "https://guide-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf_sort&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_t0409_latest" + lang;
            String url = Url_CheckNow_str.replace(" ", "%20");
            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                String inputLine;
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                travelreview_introjson = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data " + "1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection == true) {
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
     * Builds a non-cancelable, transparent progress dialog with a custom layout. It shows the
     * dialog before setContentView and then returns it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // A BadTokenException, thrown when the window can no longer be shown, is ignored. The
            // dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * One rating category. The id is sent as a ratingType, the name is shown, and rate is the
     * 0–100 value as a string.
     */
    public class Model_Rating {
        String name;
        String id, rate;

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
     * Fetches the review key and upload token with no progress dialog. A JSON error leaves both
     * fields unchanged and shows nothing.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {
        String error;
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... getReviewKey) {

            HttpURLConnection connection;
            // The offset is sent negated, as described where tzSend is set.
            String Url_CheckNow_str = "https://guide-portal.example/component/review/review.php?mt=review&isapp=1&tk=" + aKey + "&tz=" + (-tzSend);
            String url = Url_CheckNow_str;
            System.out.print(url);
            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                String inputLine;
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                String resultArray = response.toString();
                try {
                    JSONObject jsonRootObject = new JSONObject(resultArray);
                    reviewKey = jsonRootObject.getString("reviewKey");
                    rtoken = jsonRootObject.getString("rtoken");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e1) {
                Log.e("error", "cannot fetch data " + "1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection == true) {
                connection_alert();
            }

        }
    }

    /**
     * Loads the rating categories for this item type into model_ratings. The write dialog's rating
     * bars are built from that list.
     */
    public class GetRatingName extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();

        }


        @Override
        protected String doInBackground(String... getRatingName) {
            String lang = "";
            String url = "";
            if (language.equals("zh")) {
                lang = "&lang=3";
            }
            url = "https://guide-portal.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_" + "6" + "_" + search_by_int + "&tz=" + (-tzSend) + lang;
            System.out.print(url);

            HttpURLConnection connection;
            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                String inputLine;
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(response.toString());
                    // Cleared and refilled on the background thread. The dialog reads the list
                    // only after it opens.
                    model_ratings.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        Model_Rating model_rating = new Model_Rating();
                        String get_id = data.getString("id");
                        String get_name = data.getString("name");
                        System.out.println("id " + get_id + " " + get_name);
                        model_rating.setId(get_id);
                        model_rating.setName(get_name);
                        model_ratings.add(model_rating);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } catch (IOException e2) {
                Log.e("error", "cannot fetch data " + "1");
                no_connection = true;
            }
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection == true) {
                connection_alert();
            }
        }
    }

    /**
     * One rating bar per category in the write dialog. Each change writes the new 0–100 value back
     * into the fragment's model_ratings, which the submit handler reads.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder> {
        Context context;
        ArrayList<Model_Rating> model_ratings;

        public Rating_Bar_Adapter(Context context, ArrayList<Model_Rating> model_ratings) {
            this.model_ratings = model_ratings;
            this.context = context;
        }

        @Override
        public Rating_Bar_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.cardview_review_rating, null);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Model_Rating model_rating_adapter = model_ratings.get(position);
            // Three server names get display labels. Rating_Adapter uses the same mapping, so both
            // must change together.
            if (model_rating_adapter.getName().equals("Environment")) {
                holder.title_rating1.setText("Comfort");
            } else if (model_rating_adapter.getName().equals("Quality")) {
                holder.title_rating1.setText("Facilities");
            } else if (model_rating_adapter.getName().equals("Valuable")) {
                holder.title_rating1.setText("Value For Money");
            } else {
                holder.title_rating1.setText(model_rating_adapter.getName());
            }

            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // Stars times 20, rounded. 3.5 stars becomes 70, and 0 stars becomes 0, which
                    // counts as unrated.
                    int rating = Math.round(holder.ratingBar1.getRating() * 20);
                    String name = model_rating_adapter.getName();
                    String id = model_rating_adapter.getId();
                    String rate = rating + "";
                    UpdateRating(name, id, rate, position);
                }
            });

        }


        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        /**
         * Replaces the element with a new Model_Rating. The list is the fragment's own, so the
         * submit handler sees the change.
         */
        public void UpdateRating(String name, String id, String rate, int position) {

            Model_Rating model_rating = new Model_Rating();
            model_rating.setName(name);
            model_rating.setId(id);
            model_rating.setRate(rate);
            model_ratings.set(position, model_rating);
            System.out.println(" ratinnnggg tukarr for " + model_ratings.get(position).getName() + "  " + model_ratings.get(position).getRate());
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

    /**
     * Uploads the chosen images as one multipart request with the rtoken field. On success it
     * shows them in the popup and keeps reviewImg and thumbnailImg for Submit_Review.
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
        protected String doInBackground(String... addPhoto) {
            // The URL carries reviewKey and pid, so GetReviewKey must have finished for a valid
            // key.
            String url = "https://media-cdn.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey=" + reviewKey + "&utype=review&filepath=upload/" + pid + "/review&target=" + pid + "&jquerylibraries=0";
            System.out.println(url);
            try {
                MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
                multipart.addFormField("rtoken", rtoken);

                for (int i = 0; i < imageArray.size(); i++) {
                    System.out.println(" IMAGE " + imageArray.get(i));
                    // Undoes the %20 that Uri.fromFile put in place of spaces. No other escape is
                    // reversed.
                    String image_replace = imageArray.get(i).replace("%20", " ");
                    multipart.addFilePart("fileUpload[]", new File(image_replace));

                }


                response = multipart.finish();

                System.out.println("SERVER REPLIED: " + response);
                // Only the last response line is kept, and it is what is checked and parsed.
                for (String line : response) {
                    System.out.println(line);
                    review_thumbnail = line;


                }


            } catch (IOException e) {
                System.err.println(e);
                no_connection = true;
            }


            return "" + serverResponseCode;
        }

        @Override

        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection == true) {
                connection_alert();
            } else {
                System.out.println(" kkk " + review_thumbnail);
                // A response containing this failure text is reported as an oversized image, and
                // the selection is cleared.
                if (review_thumbnail.contains("Failed to upload Image(s)!")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Image size too big", Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                } else {
                    btnRemovePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnChangePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnAddPhoto_reviewpopup.setVisibility(View.GONE);
                    rv_image_reviewpopup.setVisibility(View.VISIBLE);
                    rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                    rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    try {
                        // A JSON error here keeps the previous reviewImg and thumbnailImg while
                        // the new images are shown.
                        JSONObject jsonRootObject = new JSONObject(review_thumbnail);
                        reviewImg = jsonRootObject.getString("reviewImg");
                        thumbnailImg = jsonRootObject.getString("thumbnailImg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
            pd.dismiss();


        }
    }

    /**
     * Shows the local copies of the chosen images in the write dialog, loaded by Picasso from
     * their file URIs.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder> {
        ArrayList<Uri> img_uri;
        Context context;

        public Image_Adapter(Context context, ArrayList<Uri> img_uri) {
            this.img_uri = img_uri;
            this.context = context;
        }

        @Override
        public Image_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.cardview_review_image, null);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final Image_Adapter.ViewHolder holder, final int position) {
                    String image_process= img_uri.get(position).toString();

            Picasso.with(context).load(image_process)
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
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
     * Sends a reply by GET with the encoded text in the query. On success it runs the refresh
     * chain.
     */
    public class Send_Reply extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String id_review, review_content;
        boolean no_connection = false;


        public Send_Reply(String id_review, String review_cotent) {
            this.id_review = id_review;
            this.review_content = review_cotent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();

        }

        @Override
        protected String doInBackground(String... Send_Reply) {
            HttpURLConnection connection;
            String url = "";


            // review_content arrives already percent-encoded from replyCustomDialog.
            url = "https://guide-portal.example/component/review/review.php?rInf=mt_action_tp_id_pf_tk&rVal=update_post-review_3_" + id_review + "_d0212_" + aKey + "&reviewContent=" + review_content + "&tz=" + (-tzSend);


            System.out.print(url);


            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                String inputLine;
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(" result reply " + response.toString());

            } catch (IOException e) {
                Log.e("error", "cannot fetch data " + "1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed after the refresh starts, on both paths.
            if (no_connection == true) {
                connection_alert();
            } else {
                new Travel_Item_Rating().execute();
            }

            pd.dismiss();
        }
    }

    /**
     * Marks a review useful by GET with the review id and aKey. On success it runs the refresh
     * chain.
     */
    public class Send_Useful extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String id_review, review_content;
        boolean no_connection = false;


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
        protected String doInBackground(String... Send_Reply) {
            HttpURLConnection connection;
            String url = "";


            url = "https://guide-portal.example/component/review/review.php?tp=9&id=" + id_review + "&pf=t0409&tk=" + aKey + "&mt=update&action=post-review&tz=" + (-tzSend);


            System.out.print(url);


            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                String inputLine;
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(" result reply " + response.toString());

            } catch (IOException e) {
                Log.e("error", "cannot fetch data " + "1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection == true) {
                connection_alert();
            } else {
                new Travel_Item_Rating().execute();
            }

            pd.dismiss();
        }
    }


    /**
     * First step of the refresh chain. It stores the rating summary in travelrating_introjson,
     * which is parsed only at the last step by Travel_Item_Review.
     */
    public class Travel_Item_Rating extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... recipes) {
            HttpURLConnection connection;
            String Url_CheckNow_str = "https://guide-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsSummary_6_" + search_by_int + "_" + pid + "_t0409";
            String url = Url_CheckNow_str.replace(" ", "%20");
            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                String inputLine;
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                travelrating_introjson = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data " + "1");
                no_connection = true;
            }

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection == true) {
                connection_alert();
            } else {
                // Starts the download step only after the summary fetch succeeds.
                new Travel_Item_DetailsDownloader().execute();
            }
        }

        /**
         * Encodes to UTF-8 and decodes back. Valid text comes back equal, and an unpaired
         * surrogate becomes "?".
         */
        public String getUnicodeString(String input) {
            String convertedValue = "";
            try {
                byte[] byteArray = input.getBytes("UTF8");
                convertedValue = new String(byteArray, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertedValue;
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
         * Last step of the refresh chain. It fetches the latest listing, parses both stored JSON
         * strings and sets new adapters on both lists. It is nested in Travel_Item_Rating, so only
         * code inside that class can create it.
         */
        public class Travel_Item_Review extends AsyncTask<String, String, String> {

            ProgressDialog pd;
            boolean no_connection = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = createProgressDialog(getActivity());
                pd.show();
            }

            @Override
            protected String doInBackground(String... recipes) {
                HttpURLConnection connection;

                // Unlike getTravelLatest, no lang parameter is added.
                String Url_CheckNow_str = "https://guide-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_t0409_latest";
                String url = Url_CheckNow_str.replace(" ", "%20");
                try {
                    URL obj = new URL(url);
                    connection = (HttpURLConnection) obj.openConnection();
                    connection.setRequestMethod("GET");
                    int responseCode = connection.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + url);
                    System.out.println("Response Code : " + responseCode);
                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    travelreview_introjson = response.toString();

                } catch (IOException e) {
                    Log.e("error", "cannot fetch data " + "1");
                    no_connection = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                pd.dismiss();
                if (no_connection == true) {
                    connection_alert();
                } else {
                    // The summary parse comes first so the rating list and overall text match the
                    // reviews shown with them.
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
         * Downloads the place page as text. Connector.connect returns either an HttpURLConnection
         * or an object whose text starts with "Error", and that text is passed on as the result.
         */
        public class Travel_Item_DetailsDownloader extends AsyncTask<Void, Void, String> {

            Context context;
            ProgressDialog pd;
            boolean no_connection = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = createProgressDialog(getActivity());
                pd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                return download();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                pd.dismiss();
                if (no_connection == true) {
                    connection_alert();
                } else {
                    // Any result starting with "Error", including a non-200 reply, is shown as a
                    // toast, and the chain stops.
                    if (result.startsWith("Error")) {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    } else {
                        new Travel_Item_Details_Parser(getActivity(), result).execute();
                    }
                }

            }

            private String download() {
                // Built from place_name, pid and post_name. Only spaces are escaped.
                String urlString = "https://guide-portal.example/on/guide/" + place_name + "/" + pid + "/@" + post_name + "/d-only?deviceType=computer";
                urlString = urlString.replace(" ", "%20");

                System.out.println("EXECUTE " + urlString);
                Object connection = Connector.connect(urlString);
                if (connection.toString().startsWith("Error")) {
                    return connection.toString();
                }
                try {
                    HttpURLConnection con = (HttpURLConnection) connection;
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader r = new BufferedReader(new InputStreamReader(in));
                        StringBuffer json = new StringBuffer();
                        String line = "";
                        while ((line = r.readLine()) != null) {
                            // Adds a newline after each line, so the text keeps its line breaks.
                            json.append(line).append("\n");
                        }
                        r.close();
                        in.close();
                        return json.toString();
                    } else {
                        return "Error " + con.getResponseMessage();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    no_connection = true;
                    return "Error " + e.getMessage();
                }
            }


        }

        /**
         * Stores the downloaded text in travelreview_introjson and checks that it parses as a JSON
         * object. Only then does it start Travel_Item_Review, which overwrites that field with the
         * listing.
         */
        public class Travel_Item_Details_Parser extends AsyncTask<Void, Void, Boolean> {

            Context context;
            String jsonData;
            ProgressDialog pd;

            public Travel_Item_Details_Parser(Context activity, String jsonData) {
                this.context = activity;
                this.jsonData = jsonData;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = createProgressDialog(getActivity());
                pd.show();

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return parse();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                pd.dismiss();
                if (aBoolean) {
                    new Travel_Item_Review().execute();

                } else {
                    Toast.makeText(context, "Unable To Parse,Check Your Log output", Toast.LENGTH_SHORT).show();
                }
            }

            private Boolean parse() {
                // Assigned before the check, so a failed parse still leaves the downloaded text in
                // the field.
                travelreview_introjson = jsonData;
                JSONObject jsonObject;
                System.out.println("RESULT - > " + travelreview_introjson);
                try {
                    jsonObject = new JSONObject(jsonData);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

        }

    }

    /**
     * Binds each Review_Model to a card showing title, stars, name, date, text, thumbnails,
     * replies and the reply and useful counters. The reply and useful taps require status "1".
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
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_travel_review, parent, false);
            Review_ViewHolder vh = new Review_ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(Review_ViewHolder holder, int position) {
            final Review_Model review_model = review_models.get(position);
            holder.title_review.setText(review_model.getTitle());
            String ratings = "" + review_model.getRating();
            // The rating is a star value string from setTravelReview. "0", decimals and "NaN" all
            // parse.
            float rating1 = Float.parseFloat(ratings);
            holder.ratingBar1.setRating(rating1);

            // A "null" or empty first name shows "Anonymous" with the letter A. Otherwise the
            // first letter of the first name is shown.
            if(review_model.getFirstname().equals("null") || review_model.getFirstname().equals(""))
            {
                holder.txtreviewer_name.setText("by Anonymous");
                holder.user_alpahabet.setText("A");
            }
            else
            {
                holder.txtreviewer_name.setText("by " + review_model.getFirstname() + " " + review_model.getLastname());
                String alpahabet = review_model.getFirstname().charAt(0) + "";
                holder.user_alpahabet.setText("" + alpahabet);
            }
            // delete(10, 19) keeps the first ten characters of a "date time" string of 19
            // characters. A string shorter than ten characters throws here.
            StringBuilder s = new StringBuilder(review_model.getUpdated_date());
            s.delete(10, 19);
            String date = s.toString();
            holder.txtdate_review.setText(date);
            holder.txtreview_desc.setText(review_model.getDescription());

            // The adapter is set again for each entry. The ["null"] sentinel hides the strip, and
            // a real list shows every thumbnail.
            ArrayList<String> list_thu = review_model.getThumbnail_url();
            for (int i = 0; i < list_thu.size(); i++) {
                String thumbnail_url = list_thu.get(i);
                if (thumbnail_url.equals("null")) {
                    holder.rv_image.setVisibility(View.GONE);
                } else {
                    holder.rv_image.setVisibility(View.VISIBLE);
                    Image_Adapter image_adapter = new Image_Adapter(getActivity(), review_model.getThumbnail_url(),review_model.getImage_url(),review_model.getTitle(),review_model.getUpdated_date());
                    holder.rv_image.setAdapter(image_adapter);
                    holder.rv_image.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                }

            }
            holder.txtReply_counter.setText(review_model.getNo_reply() + "");
            holder.txtUseful_counter.setText(review_model.getNo_useful() + "");
            holder.txtUseful_title.setText(resources_language.getString(R.string.travel_details_useful));
            holder.txtReply_title.setText(resources_language.getString(R.string.travel_details_reply));
            holder.rv_reply.setVisibility(View.VISIBLE);
            // Reply cards come from the replies parsed with this review.
            holder.rv_reply.setAdapter(new Reply_Adapter(getActivity(), review_model.getReviewer_replies()));
            holder.rv_reply.setLayoutManager(new LinearLayoutManager(getActivity()));

            holder.reply_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (status.equals("1")) {
                        replyCustomDialog(review_model.getId() + "");
                    } else {
                        Toast.makeText(getActivity(), resources_language.getString(R.string.alert_sign_in), Toast.LENGTH_LONG).show();
                    }
                }
            });
            holder.useful_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (status.equals("1")) {
                        String alrady_like = "";
                        // Looks for aKey among the users who already marked the review useful. A
                        // match means no request is sent.
                        for (int i = 0; i < review_model.getUseful_key().size(); i++) {
                            String liked_user = review_model.getUseful_key().get(i);
                            if (aKey.equals(liked_user)) {
                                System.out.println("liked");
                                alrady_like = liked_user;

                            } else {
                                System.out.println("have not");
                            }
                        }
                        if (alrady_like.equals("")) {
                            new Send_Useful(review_model.getId() + "").execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), resources_language.getString(R.string.alert_sign_in), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }


        @Override
        public int getItemCount() {
            return review_models.size();
        }

        class Review_ViewHolder extends RecyclerView.ViewHolder {
            TextView title_review, txtreviewer_name, txtdate_review, txtreview_desc, txtUseful_title, txtReply_title, txtUseful_counter, txtReply_counter, user_alpahabet;
            MaterialRatingBar ratingBar1;
            RecyclerView rv_image, rv_reply;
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
         * Shows the replies of one review, with the same date trimming and the same "Anonymous"
         * rule as the review card.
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
                View view = LayoutInflater.from(context).inflate(R.layout.cardview_travel_review_reply, parent, false);
                Reply_ViewHolder vh = new Reply_ViewHolder(view);
                return vh;
            }

            @Override
            public void onBindViewHolder(Reply_ViewHolder holder, int position) {
                Reviewer_Reply reviewer_reply = reviewer_replies.get(position);
                StringBuilder s = new StringBuilder(reviewer_reply.getUpdated_date());
                s.delete(10, 19);
                String date = s.toString();
                holder.txtdate_review.setText(date);
                holder.txtreview_desc.setText(reviewer_reply.getDescription());
                if(reviewer_reply.getFirstname().equals("null") || reviewer_reply.getFirstname().equals(""))
                {
                    holder.txtreviewer_name.setText("Anonymous");
                }
                else
                {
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

        /**
         * Shows one review's thumbnails, prefixing each stored path with the media host. A tap
         * opens SliderImage_Activity on the tapped position.
         */
        public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.Image_ViewHolder> {


            Context context;


            ArrayList<String> thumbnail_url, image_url;
            String title,date;

            public Image_Adapter(Context context, ArrayList<String> thumbnail_url,ArrayList<String> image_url,String title,String date) {
                this.context = context;

                this.thumbnail_url = thumbnail_url;
                this.image_url = image_url;
                this.title=title;
                this.date=date;
            }

            @Override
            public Image_Adapter.Image_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.cardview_travel_review_image, parent, false);
                Image_ViewHolder vh = new Image_ViewHolder(view);
                return vh;
            }

            @Override
            public void onBindViewHolder(Image_Adapter.Image_ViewHolder holder, final int position) {
                String image_process = thumbnail_url.get(position);
                String replace = "https://media-cdn.example" + image_process;
                System.out.println(replace);
                Picasso.with(context).load(replace)
                        .fit()
                        .centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.image_review);
                holder.image_review.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes both URL lists, the review title and date, and the tapped index
                        // to the slider screen.
                        Intent i =new Intent(getActivity(),SliderImage_Activity.class);
                        i.putStringArrayListExtra("image_url",image_url);
                        i.putStringArrayListExtra("thumbnail_url",thumbnail_url);
                        Bundle b=new Bundle();
                        b.putString("title",title);
                        b.putString("date",date);
                        b.putInt("position",position);
                        i.putExtras(b);
                        startActivity(i);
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
     * One reply as parsed by setTravelReview. ratings holds a star value as text.
     */
    public class Reviewer_Reply {
        int id;
        int platform;
        int review_type;
        int foreign_id;
        String item_type;
        String title;
        String description;
        String ratings;
        String review_by;
        String review_key;
        String review_role;
        String image_url;
        String thumbnail_url;
        String company_id;
        String merchant_id;
        String status_reply;
        String updated_date;
        String firstname, lastname;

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
     * One review as parsed by setTravelReview. rating is a star value as text, and both URL lists
     * use ["null"] for no images. useful_key lists the review_by of each useful mark, and the
     * counts are the lengths of the reply and useful arrays.
     */
    public class Review_Model {
        int id;
        int review_type;
        int foreign_id;
        String item_type;
        String rating;
        String id_customer;
        String firstname;
        String lastname;
        String title;
        String description;
        String review_by;
        String review_role;
        ArrayList<String> image_url = new ArrayList<>();
        ArrayList<String> thumbnail_url = new ArrayList<>();
        String company_id;
        String merchant_id;
        String status_review;
        String updated_date;
        String num_useful;
        String fi;
        int no_reply, no_useful;
        ArrayList<Reviewer_Reply> reviewer_replies = new ArrayList<>();
        ArrayList<String> useful_key = new ArrayList<>();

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
     * Shows one row per rating category, with a star value derived from that category's total and
     * count.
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
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_travel_rating, parent, false);
            Rating_ViewHolder vh = new Rating_ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(Rating_ViewHolder holder, int position) {
            Rating_Value rating_value = rating_values.get(position);

            if (rating_value.getRating_type_desc().equals("Environment")) {
                holder.title.setText("Comfort");
            } else if (rating_value.getRating_type_desc().equals("Quality")) {
                holder.title.setText("Facilities");
            } else if (rating_value.getRating_type_desc().equals("Valuable")) {
                holder.title.setText("Value For Money");
            } else {
                holder.title.setText(rating_value.getRating_type_desc());
            }
            // Total over count, divided by 20, to one decimal. 400 / 5 = 80 gives 4.0 stars.
            // Locale.US keeps "." as the separator, so Float.parseFloat can read the text back.
            String rating = String.format(Locale.US, "%.1f", (double) rating_value.getRating_total() / rating_value.getRating_count() / 20);
            float rating1 = Float.parseFloat(rating);
            holder.ratingBar1.setRating(rating1);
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
     * Per-category summary from the rating JSON. rating_total and rating_count drive both the
     * overall percentage and the per-row stars.
     */
    public class Rating_Value {
        String review_type, category, rating_type_desc;
        int item_type, rating_total, rating_count, actual_rating_count, rating_type;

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

}
