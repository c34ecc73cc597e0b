/*
 * Holds the state of the overview screen for one travel place. The static factory packs the
 * place's JSON strings, identifiers, search mode, video JSON, transaction URL and minimum price
 * into a Bundle under fixed keys, and onCreate reads those same keys back into fields. The
 * fragment must be built through the factory so that the arguments exist before onCreate runs. The
 * inner classes are plain holders of strings and sizes for reviews, popup photos, report entries
 * and ratings.
 */
package com.albeto.user.travelapp;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import java.util.ArrayList;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import com.squareup.picasso.Picasso;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.Window;
import android.widget.RatingBar;
import in.myinnos.awesomeimagepicker.activities.AlbumSelectActivity;
import in.myinnos.awesomeimagepicker.models.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.os.AsyncTask;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import android.text.Html;
import com.mikhaellopez.circularimageview.CircularImageView;
import java.util.Collections;
import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import java.text.ParseException;
import java.util.Calendar;


/**
 * Fragment that presents the overview details of a travel place.
 *
 * Travel overview fragment: background tasks that fetch rating names, request a review key,
 * upload photos and submit a review, plus the recycler adapters that show review images and
 * place-info galleries.
 *
 * The lists and adapters are kept as fields so the non-static inner task, adapters and click
 * listeners can all read and change the same state directly.
 */
public class Travel_Details_OverView_Updated_Fragment extends Fragment {

    private static final int READ_STORAGE_PERMISSION = 4000;

    ImageView img_place_placeinfo,img_map_placeinfo,report_purple;
    private YouTubePlayer YPlayer;
    TextView txtNameBig_placeInfo,txtTitleTo_See,txtTo_See,txtTitleTo_Do,txtTo_Do,
    txtName_placeInfo,txtRating,txtPlaceName,txtEmail,txtWebsite,txtAddress,
    txtPlaceCity,txtPrice,txtCuisine,txtType,txtIntro,txtHour,
    txtTitleCuisine,txtBigTitle_reviewpopup;
    /**
     * circle_grey, love_grey, circle_grey_placeinfo, love_grey_placeinfo:
     * Two icon pairs mirror the same favourite state, and both favourite tasks set all four images
     * together, so any new pair must be added to both tasks.
     */
    ImageView circle_grey,circle_grey_placeinfo,love_grey_placeinfo,love_grey;
    SimpleExoPlayer mPlayer;
    LinearLayout website_layout,email_layout,top_place_name_layout,review_photo_layout_placeinfo,address_text_layout;
    SimpleExoPlayerView mPlayerView;
    PlayerView exoplayer;
    YouTubePlayerSupportFragment youTubePlayerFragment;
    private YouTubeThumbnailView thumbnailView;
    private YouTubeThumbnailLoader youTubeThumbnailLoader;
    private static final int LIMIT = 5;
    //PLACE INFO VARIABLES
    RecyclerView rv_review_placeinfo,rv_owner_placeinfo,rv_popup_image,rv_rating_reviewpopup;
    BottomSheetBehavior behavior,behavior_places_info;
    /**
     * The three JSON fields and rtoken start as null. The first three are filled in onCreate from
     * the argument keys JSON_TRAVELDETAILS, JSON_TRAVELREVIEW and JSON_TRAVELRATING.
     *
     * traveldetails_json, travelrating_introjson:
     * Raw inputs: one place object for setTravelsDetails and an array of rating rows for
     * setTravelsRating.
     *
     * rtoken:
     * Filled by GetReviewKey and sent as the first multipart form field of every photo upload.
     */
    //TRAVEL REVIEW VARIABLES
    String traveldetails_json,travelreview_json,travelrating_introjson,rtoken;
    EditText etTitle_reviewpopup,etReview_reviewpopup;
    //MODEL VIDEO
    RelativeLayout rating_item_layout,price_layout,btnLocation,btnShare,btnReport,btnBookNow,btnFav_placeinfo,btnFav,btnCall,btnDeals,image_layout,video_layout,title_layout_reviewpopup;
    MaterialRatingBar ratingBarTravelItem,ratingBarTravelItem_placeinfo;
    /**
     * Every list field is created empty along with the fragment, so it is never null unless it is
     * reassigned, and callers can add to it or loop over it without a null check.
     *
     * setTravelsRating clears this list before appending, so each call holds only its own rows.
     */
    ArrayList<Rating_Value> rating_values = new ArrayList<>();
    View bottomSheet,review_popup;
    NestedScrollView bottom_sheet_places_info;
    /**
     * Starts at zero for each new fragment instance.
     *
     * Running sum of per-row averages (rating_total / rating_count). Like rating_values, it is
     * reset at the start of each setTravelsRating call.
     */
    double total_rating_product = 0 ;
    /**
     * ctitle, postid, telno, ccity, cstate, ccountry, cintro, cstreet, cstreet2, cposcode,
     * mnamedesc, s_name, whattodo, whattosee, email, siteurl, search_by, img_url, transaction_url,
     * instagram_url:
     * Copied from the details JSON by setTravelsDetails. cstreet is later rewritten to hold the
     * street line plus postcode. search_by is only read here and must be non-null before
     * setTravelsDetails runs.
     *
     * ctitle, cstreet, ccity, cstate, ccountry, gps_latitude, gps_longtitude:
     * map_view_dialog joins the street, city, state and country with ", " for the address line,
     * and puts the two coordinate strings into the map URL exactly as stored.
     *
     * ctitle:
     * Passed as place_name to the slider activity when a gallery image is tapped.
     *
     * ctitle:
     * Sent as the "title" extra when a review image is tapped; it is null until assigned.
     */
    //MAP VARIABLES
    String ctitle,cstreet,cstreet2,cposcode,ccity;
    /**
     * Only thumbnailImg has an initial value here. Every other string declared with it starts as
     * null until it is assigned.
     *
     * primary_color:
     * The theme color fields hold the literal text "null", not Java null, when AppColorTheme has
     * no entry for the key.
     *
     * business_start, business_end, business_start_time, business_end_time, business_start_sec,
     * business_end_sec, business_start_time_sec, business_end_time_sec:
     * Opening hours as separate text pieces. The _sec group is a second range, appended only when
     * business_start_sec holds a value.
     *
     * secondary_color:
     * Color strings are passed to Color.parseColor, so each must be a valid color such as
     * "#RRGGBB"; a malformed value throws IllegalArgumentException when a dialog is styled.
     *
     * gps_latitude:
     * Kept as strings and joined straight into the geo URI in showMap, so they must already be
     * plain decimal degrees.
     *
     * toolbar_color, secondary_color, button_color:
     * Color strings go straight to Color.parseColor, so each must be in a form it accepts, such as
     * "#RRGGBB", or opening the review dialog throws.
     *
     * pid:
     * Goes into the upload URL twice (filepath and target) and into the submit request's rVal.
     *
     * language:
     * Must be non-null, since GetRatingName calls equals on it; only "zh" changes the request.
     *
     * reviewKey:
     * Null until GetReviewKey parses a reply; string concatenation would then put the text "null"
     * into the upload and submit URLs.
     *
     * review_thumbnail:
     * Holds the last line of the most recent upload reply, which AddPhotoNew parses as JSON.
     *
     * postid:
     * Compared with each server post_id and sent as the report target, so it must be non-null
     * before Reported_JSON runs; otherwise equals throws a NullPointerException.
     *
     * place_name, pid, post_name, akey:
     * place_name, pid and post_name are concatenated into the addView URL, and akey into both
     * report URLs.
     */
    //CUSTOMIZATION
    String cstate,ccountry,cintro, thumbnailImg = "",
            search_by,place_name,pid,post_name,postid,videojson,
            transaction_url,merchantid,secondary_color,primary_color,logo_color,dashboard_color,
            nav_top_color,title_color,button_color,toolbar_color,tertiary_color,icon_color,
            reviewKey,review_thumbnail,business_start,business_end,business_start_sec,
            business_end_sec,language,mnamedesc,gps_latitude,gps_longtitude,
            business_start_time_sec,business_end_time_sec,business_start_time,
            business_end_time,video_id_playing;
    String telno,status,instagram_url,siteurl,img_url,email,s_name;
    /**
     * akey, status, traveldetails_json, videojson, post_name, telno, siteurl, transaction_url,
     * gps_latitude, place_name, pid:
     * These strings are read inside click listeners only when a click happens, so whatever value
     * they hold at that moment is what gets dialed, shared, opened or checked. traveldetails_json,
     * videojson and gps_latitude must be non-null, because equals is called on them.
     *
     * akey:
     * Sent as tk when requesting the review key, and embedded in the rVal path of the submit
     * request.
     */
    String akey,whattodo,whattosee;
    ArrayList<String> fav_places = new ArrayList<>();
    ArrayList<String> fav_places_id = new ArrayList<>();
    ArrayList<String> fav_places_search_by = new ArrayList<>();
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;
    int array_to_remove_fav;
    /**
     * already_in_fav works as a 0/1 flag that both favorite buttons read. A value of 1 makes the
     * next click unfavorite the place; any other value makes it favorite the place.
     *
     * Set to 1 by checkFavorited on a match; no code here sets it back to 0.
     *
     * 1 while the item named by postid is a favourite, 0 otherwise; only the two favourite tasks
     * set it, and they swap the heart and circle icons between grey and red at the same time.
     */
    int already_in_fav = 0;
    Context context_language;
    /**
     * Localized resources used for the see-deals title, so the dialog text follows the chosen
     * language rather than the device default.
     */
    Resources resources_language;
    Login_Page_Activity_Travel login_page_activity_travel;
    ImageView img_item,img_photo_stack;
    Button btnSubmit_reviewpopup;
    /**
     * btnAddPhoto_reviewpopup:
     * These popup views are toggled by AddPhotoNew.onPostExecute, so they must be assigned before
     * an upload finishes.
     */
    RelativeLayout btnRemovePhoto_reviewpopup,btnAddPhoto_reviewpopup,btnChangePhoto_reviewpopup;
    /**
     * The two lists are index-aligned: entry i of boolean_checkbox_report holds the "0"/"1" state
     * for report reason i in model_reported_lists.
     *
     * Report options listed by ReportListAdapter; its size decides how many "0" flags
     * Report_Places appends to boolean_checkbox_report.
     */
    //REPORT LIST DIALOG
    ArrayList<Model_Reported_List> model_reported_lists = new ArrayList<>();
    /**
     * Holds the text "no" from construction on, rather than null.
     *
     * Only the exact value "yes" makes report_dialog_popup parse json_reported and pre-fill the
     * sheet; any other value opens it empty.
     *
     * Stays "no" until Reported_JSON finds postid among the returned post ids; no code here
     * sets it back.
     */
    String reported = "no";
    /**
     * search_by_int:
     * Inserted into the rVal of both the rating-name and submit requests.
     *
     * tzSend:
     * Always sent after a literal minus sign, so a value of 480 produces tz=-480.
     */
    int tzSend,search_by_int,max_review_item,
            position_reported,
            show,
            transparent_color,
            total_count_review;
    /**
     * InstaList.onPostExecute dereferences this with no null check, so it has to be assigned
     * before any InstaList runs to completion.
     */
    PopupItemAdapter popupItemAdapter;
    /**
     * Keeps its previous value, 0 at first, when the details JSON has no min_price key.
     */
    double min_price;
    /**
     * Holds the report_description of the last server entry whose post_id equals postid; left
     * as it was when none matches.
     */
    String json_reported;
    /**
     * Post ids from the last parsed favourite list; Favorite_JSON rebuilds it on a background
     * thread before calling checkFavorited.
     */
    ArrayList<String> favorited_item = new ArrayList<>();
    /**
     * Post ids of every report returned by Reported_JSON, appended on each run and not
     * cleared here; duplicates do no harm because the scan only sets a flag.
     */
    ArrayList<String> reported_item = new ArrayList<>();
    /**
     * One entry per report type, in the same order as model_reported_lists; "1" marks a checked
     * type. The pre-fill code writes to indexes 0 to 3, so the list must already hold at least
     * four entries.
     *
     * Runs parallel to model_reported_lists: entry i is "1" when option i is checked and "0"
     * otherwise. It must hold at least as many entries as the adapter shows before binding.
     */
    ArrayList<String> boolean_checkbox_report = new ArrayList<>();
    /**
     * Rebuilt on every submit from boolean_checkbox_report; each entry is a 1-based index already
     * wrapped in double quotes, so the list's toString form is a valid JSON array of strings.
     */
    ArrayList<String> id_reported_checkbox = new ArrayList<>();
    /**
     * Vouchers parsed by getDeals; cleared and refilled on each run once the reply has a success
     * field.
     */
    //VOUCHER VARIABLES
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();
    /**
     * Cleared at the start of each setTravelsDetails call, then filled with the cover image first
     * and the gallery images after it, in gallery order.
     *
     * InstaList fills this list in post order, and onPostExecute then notifies popupItemAdapter.
     * That adapter shows the new photos only if it was built over this same list instance.
     */
    ArrayList<Model_Popup_Photo> model_popup_photos = new ArrayList<>();
    /**
     * Receives every gallery image URL, appended in folder order across calls.
     */
    ArrayList<String> place_info_owner = new ArrayList<>();
    /**
     * Review entries whose feature_img paths become the tile images in
     * PlaceInfoReviewImageAdapter.
     */
    ArrayList<Place_Info_Review> place_info_reviews = new ArrayList<>();
    /**
     * Sent as both the "image_url" and "thumbnail_url" extras, so the slider screen receives
     * identical full and thumbnail lists. The tapped tile's adapter position goes with it as the
     * start index.
     */
    ArrayList<String> image_slider = new ArrayList<>();
    /**
     * Sent unchanged as the "description_array" extra, alongside image_slider.
     */
    ArrayList<String> description_array = new ArrayList<>();
    ArrayList<String> review_user_array = new ArrayList<>();
    /**
     * Rebuilt on each setTravelsDetails call, with one entry per gallery folder holding that
     * folder's image URLs.
     */
    ArrayList<Place_Info_Gallery_Model> place_info_gallery_models = new ArrayList<>();
    /**
     * Shown by Image_Adapter after a successful upload and cleared when the server reports an
     * upload failure.
     */
    // CHOOSE PIC ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    Button exitBtn_image_popup;
    RecyclerView rv_image_reviewpopup;
    /**
     * Holds an encoded review image; the remove-photo handler resets it to "".
     *
     * An empty string means no uploaded photo; Submit_Review tests for exactly "" to decide
     * whether to add the image parameters.
     */
    String reviewImg = "";
    /**
     * Starts at zero before any value is stored.
     */
    int serverResponseCode = 0;
    /**
     * The same list object is handed to Rating_Bar_Adapter, so scores the adapter stores are what
     * the submit handler later reads; a rate of "0" marks a category as not yet rated.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();

    // Packs the place data into the fragment's arguments
    public static Travel_Details_OverView_Updated_Fragment newInstance(
            String traveldetails_json_param,
            String travelrating_introjson_param,
            String search_by_param,
            String place_name_param,
            String pid_param,
            String post_name_param,
            String videojson_param,
            String transaction_url_param,
            double min_price_param,
            String travelreview_json_param,
            int search_by_int_param
    ){
        // Creates the fragment through the no-argument constructor, so all of its state comes from
        // the arguments Bundle set below.
        Travel_Details_OverView_Updated_Fragment fragment = new Travel_Details_OverView_Updated_Fragment();

        // Each key written here must match the key onCreate reads, character for character. A
        // renamed key on one side leaves the field at its default: null for strings, 0 for
        // numbers.
        Bundle bundle = new Bundle();
        bundle.putString("JSON_TRAVELDETAILS",traveldetails_json_param);
        bundle.putString("JSON_TRAVELRATING", travelrating_introjson_param);
        bundle.putString("SEARCH_BY",search_by_param);
        bundle.putString("PLACE_NAME",place_name_param);
        bundle.putString("PID",pid_param);
        bundle.putString("POST_NAME",post_name_param);
        bundle.putString("VIDEOJSON",videojson_param);
        bundle.putString("TRANSACTION_URL",transaction_url_param);
        // Stored with putDouble and putInt, so onCreate must read these with getDouble and getInt.
        // A getter of a different type finds no value of that type and returns its default.
        bundle.putDouble("MIN_PRICE",min_price_param);
        bundle.putString("JSON_TRAVELREVIEW",travelreview_json_param);
        bundle.putInt("SEARCH_BY_INT",search_by_int_param);

        // The arguments Bundle is kept by the framework and handed back when it recreates the
        // fragment. That lets onCreate rebuild these fields after recreation without another
        // factory call.
        fragment.setArguments(bundle);
        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without arguments skips all of these reads and keeps every field at
        // its declared default.
        if (getArguments() != null) {
            traveldetails_json = getArguments().getString("JSON_TRAVELDETAILS");
            travelrating_introjson = getArguments().getString("JSON_TRAVELRATING");
            travelreview_json = getArguments().getString("JSON_TRAVELREVIEW");
            search_by = getArguments().getString("SEARCH_BY");
            place_name = getArguments().getString("PLACE_NAME");
            pid = getArguments().getString("PID");
            post_name = getArguments().getString("POST_NAME");
            // Bundle.getString with a default returns "" when the key is missing or holds null.
            // For example, newInstance(..., null videojson, ...) gives videojson = "". The other
            // string keys have no default, so a null passed in stays null.
            videojson = getArguments().getString("VIDEOJSON", "");
            transaction_url = getArguments().getString("TRANSACTION_URL", "");
            // The factory always stores MIN_PRICE, so the 0 default only applies to a fragment
            // created without the factory's arguments.
            min_price = getArguments().getDouble("MIN_PRICE", 0);
            // Uses no explicit default, so a missing SEARCH_BY_INT key gives 0.
            search_by_int = getArguments().getInt("SEARCH_BY_INT");

        }

    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing fragment and
     * can only be created through a fragment instance. width and height are ints that read 0 until
     * set.
     *
     * Holds one review photo for the horizontal strip. Width and height are the pixel size
     * measured from the downloaded bitmap, or 80 and 150 when the download or decode fails, and
     * they feed PlaceInfoReviewImageAdapter.
     *
     * One review entry; the image adapter reads only feature_img from it.
     */
    public class Place_Info_Review{
        String description, name , feature_img;
        int width, height;

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {

            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Plain holder of five strings. Each getter returns null until its setter has been called.
     *
     * One slide in the popup image strip. setTravelsDetails always sets from to "shop", caption to
     * empty and url_img_user to the cover image URL, even for gallery slides.
     *
     * Holds one popup photo: picture URL, avatar URL, display title, caption text, and the source
     * tag the adapter reads.
     */
    public class Model_Popup_Photo{

        /**
         * All fields start null. The adapter calls length() on caption and equals() on from, so
         * entries need both set before binding.
         */
        String url,caption,from,title,url_img_user;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getUrl_img_user() {
            return url_img_user;
        }

        public void setUrl_img_user(String url_img_user) {
            this.url_img_user = url_img_user;
        }
    }

    /**
     * Pairs an id with a report type, both kept as strings.
     *
     * Pairs a report-reason id with its display label. The four fixed reasons, with ids "1" to
     * "4", are built in onCreateView.
     *
     * One report option: an id and the report_type label that ReportListAdapter shows in
     * txtReport.
     */
    public class Model_Reported_List{
        String id,report_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getReport_type() {
            return report_type;
        }

        public void setReport_type(String report_type) {
            this.report_type = report_type;
        }
    }

    /**
     * rate is stored as a String, so any arithmetic on it, such as adding into
     * total_rating_product, needs the caller to parse it first. For example, a rate of "4.5" must
     * be converted before it can be summed.
     *
     * One rating category: id and name describe it, and rate holds "0" when unrated or the 0–100
     * score string set through the adapter.
     *
     * One rating category; GetRatingName fills id and name, and rate is not set there.
     */
    public class Model_Rating{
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

    /*
     * Builds the overview screen for one travel place. onCreateView reads the color theme, language,
     * login key and screen width from SharedPreferences, inflates the fragment layout, and also looks
     * up views that belong to the host activity: an image bottom sheet and a place-info bottom sheet.
     * When traveldetails_json is non-empty it fills the screen through setTravelsDetails,
     * setTravelsRating and setTravelReview, and when status is "1" it also starts the favorite and
     * reported tasks. The call, map, share, report, booking, deals, favorite and website controls then
     * launch intents, dialogs or tasks, using field values read at click time. The two bottom sheets
     * are chained so that expanding the image sheet reveals the place-info sheet.
     */

    /**
     * Runs all setup in one pass. It loads preferences, binds views from both rootView and the
     * activity, fills content from the stored JSON strings, wires every listener and chains the
     * bottom sheets. Because of the activity lookups, the host activity's layout must already
     * contain the bottom-sheet views when this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Each missing key defaults to the string "null", so callers must compare against that
        // text rather than test for null.
        SharedPreferences colortheme = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colortheme.getString("primary", "null");
        secondary_color = colortheme.getString("secondary", "null");
        tertiary_color = colortheme.getString("tertiary", "null");
        button_color = colortheme.getString("button", "null");
        title_color = colortheme.getString("title", "null");
        dashboard_color = colortheme.getString("dashboard", "null");
        nav_top_color = colortheme.getString("nav_top", "null");
        logo_color = colortheme.getString("logo", "null");
        icon_color = colortheme.getString("icon", "null");
        toolbar_color = colortheme.getString("toolbar", "null");
        transparent_color = colortheme.getInt("transparent", 0);

        SharedPreferences lang = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        language = lang.getString("language", "en");

        String main_current_lang = LocaleHelper.getLanguage(getActivity());
        main_current_lang.equalsIgnoreCase(language);

        // Builds a context for the saved language. The button labels set further down come from
        // resources_language, so they follow the saved choice rather than the device locale.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();


        SharedPreferences settings = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);

        // Holds the string "null" when the user has never stored a key.
        akey = settings.getString("aKey", "null");

        final View rootView = inflater.inflate(R.layout.travel_details_overview_frag, container, false);

        image_layout = (RelativeLayout) rootView.findViewById(R.id.image_layout);
        img_item = (ImageView) rootView.findViewById(R.id.img_item);
        txtPlaceName = (TextView) rootView.findViewById(R.id.txtPlaceName);
        txtPlaceCity = (TextView) rootView.findViewById(R.id.txtPlaceCity);
        txtIntro = (TextView) rootView.findViewById(R.id.txtIntro);
        txtAddress = (TextView) rootView.findViewById(R.id.txtAddress);
        txtHour = (TextView) rootView.findViewById(R.id.txtHour);
        txtType = (TextView) rootView.findViewById(R.id.txtType);
        txtCuisine = (TextView) rootView.findViewById(R.id.txtCuisine);
        txtTo_Do = (TextView) rootView.findViewById(R.id.txtTo_Do);
        txtTo_See = (TextView) rootView.findViewById(R.id.txtTo_See);
        txtEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        txtWebsite = (TextView) rootView.findViewById(R.id.txtWebsite);
        txtRating = (TextView) rootView.findViewById(R.id.txtRating);
        ratingBarTravelItem = (MaterialRatingBar) rootView.findViewById(R.id.ratingBarTravelItem);
        btnCall = (RelativeLayout) rootView.findViewById(R.id.btnCall);
        btnLocation = (RelativeLayout) rootView.findViewById(R.id.btnLocation);
        btnShare = (RelativeLayout) rootView.findViewById(R.id.btnShare);
        btnFav = (RelativeLayout) rootView.findViewById(R.id.btnFav);
        btnReport = (RelativeLayout) rootView.findViewById(R.id.btnReport);
        circle_grey = (ImageView) rootView.findViewById(R.id.circle_grey);
        love_grey = (ImageView) rootView.findViewById(R.id.love_grey);
        report_purple = (ImageView) rootView.findViewById(R.id.report_purple);
        exoplayer = (PlayerView) rootView.findViewById(R.id.exoplayer);
        video_layout = (RelativeLayout) rootView.findViewById(R.id.video_layout);
        btnDeals = (RelativeLayout) rootView.findViewById(R.id.btnDeals);
        rating_item_layout = (RelativeLayout) rootView.findViewById(R.id.rating_item_layout);
        price_layout = (RelativeLayout) rootView.findViewById(R.id.price_layout);
        btnBookNow = (RelativeLayout) rootView.findViewById(R.id.btnBookNow);
        txtPrice = (TextView) rootView.findViewById(R.id.txtPrice);
        website_layout = (LinearLayout) rootView.findViewById(R.id.website_layout);
        email_layout = (LinearLayout) rootView.findViewById(R.id.email_layout);
        txtTitleCuisine = (TextView) rootView.findViewById(R.id.txtTitleCuisine);
        txtTitleTo_Do = (TextView) rootView.findViewById(R.id.txtTitleTo_Do);
        txtTitleTo_See = (TextView) rootView.findViewById(R.id.txtTitleTo_See);
        address_text_layout = (LinearLayout) rootView.findViewById(R.id.address_text_layout);
        TextView callLabel = (TextView) rootView.findViewById(R.id.callLabel);
        TextView locationLabel = (TextView) rootView.findViewById(R.id.locationLabel);
        TextView favLabel = (TextView) rootView.findViewById(R.id.favLabel);
        TextView shareLabel = (TextView) rootView.findViewById(R.id.shareLabel);
        TextView reportLabel = (TextView) rootView.findViewById(R.id.reportLabel);

        img_photo_stack = (ImageView) rootView.findViewById(R.id.img_photo_stack);

        // These views come from the activity, not rootView. They sit outside this fragment's
        // layout and are shared with it.
        rv_popup_image = (RecyclerView) getActivity().findViewById(R.id.rv_popup_image);
        bottomSheet = getActivity().findViewById(R.id.bottom_sheet_image);
        exitBtn_image_popup = (Button) getActivity().findViewById(R.id.exitBtn);

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view is a child of a
        // CoordinatorLayout with a BottomSheetBehavior attached, so the activity layout must
        // provide that arrangement.
        behavior = BottomSheetBehavior.from(bottomSheet);

        bottom_sheet_places_info = (NestedScrollView) getActivity().findViewById(R.id.bottom_sheet_places_info);
        behavior_places_info = BottomSheetBehavior.from(bottom_sheet_places_info);
        // A peek height of 0 keeps the place-info sheet fully out of sight until the image sheet
        // expands and raises it to 300.
        behavior_places_info.setPeekHeight(0);

        top_place_name_layout = (LinearLayout) getActivity().findViewById(R.id.top_place_name_layout);

        txtName_placeInfo = (TextView) getActivity().findViewById(R.id.txtName_placeInfo);
        txtNameBig_placeInfo = (TextView) getActivity().findViewById(R.id.txtNameBig_placeInfo);

        rv_owner_placeinfo = (RecyclerView) getActivity().findViewById(R.id.rv_owner_placeinfo);
        rv_review_placeinfo = (RecyclerView) getActivity().findViewById(R.id.rv_review_placeinfo);

        review_photo_layout_placeinfo = (LinearLayout) getActivity().findViewById(R.id.review_photo_layout);

        img_place_placeinfo = (ImageView) getActivity().findViewById(R.id.img_place);
        img_map_placeinfo = (ImageView) getActivity().findViewById(R.id.img_map);
        // This uses the same id as the rating bar found in rootView, but the lookup runs on the
        // activity. rootView is not attached yet, so the result is the activity's own view.
        ratingBarTravelItem_placeinfo = (MaterialRatingBar) getActivity().findViewById(R.id.ratingBarTravelItem);
        btnFav_placeinfo = (RelativeLayout) getActivity().findViewById(R.id.btnFav_placeinfo);
        circle_grey_placeinfo = (ImageView) getActivity().findViewById(R.id.circle_grey_placeinfo);
        love_grey_placeinfo = (ImageView) getActivity().findViewById(R.id.love_grey_placeinfo);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // status of "1" is treated throughout as signed in. Any other value leads to the "Please
        // sign in" toast on the guarded buttons.
        status = login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status", status);

        // Defaults to 700 pixels when no width has been stored.
        final int width = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE).getInt("Width", 700);

        // Header image spans the screen width with a fixed aspect ratio
        ViewGroup.LayoutParams params = img_item.getLayoutParams();
        params.width = width;
        // The cast truncates the height. The default width of 700 gives 700 × 0.73358 = 513.5,
        // stored as 513; a width of 1080 gives 792.
        params.height = (int) (width * 0.73358);

        img_item.setAdjustViewBounds(true);
        img_item.setLayoutParams(params);

        // Content and the per-user tasks load only when details JSON is present. The favorite and
        // reported tasks additionally need status "1", since they act for the signed-in user.
        if (!traveldetails_json.equals("")) {
            setTravelsDetails();
            setTravelsRating();
            setTravelReview();
            if (status.equals("1")) {
                new Favorite_JSON(false).execute();
                new Reported_JSON().execute();
            }
        }

        // Video setup is independent of the details JSON and runs only when videojson is
        // non-empty.
        if (!videojson.equals("")) {
            getVideoList();
        }

        // Resets the favorite state and grey icons on both the overview and the place-info sheet,
        // so both favorite buttons start out in the "not favorited" state.
        already_in_fav = 0;
        circle_grey.setImageResource(R.drawable.circle_grey);
        love_grey.setImageResource(R.drawable.love_grey);

        circle_grey_placeinfo.setImageResource(R.drawable.circle_grey);
        love_grey_placeinfo.setImageResource(R.drawable.love_grey);

        callLabel.setText(resources_language.getString(R.string.travel_details_call));
        locationLabel.setText(resources_language.getString(R.string.travel_details_location));
        favLabel.setText(resources_language.getString(R.string.travel_details_favourite));
        shareLabel.setText(resources_language.getString(R.string.travel_details_share));
        reportLabel.setText(resources_language.getString(R.string.travel_details_report));

        btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Uri call = Uri.parse("tel:" + telno);
                Intent surf = new Intent(Intent.ACTION_DIAL, call);
                startActivity(surf);
            }
        });

        if (status.equals("1")) {
            // The review-key task starts only for signed-in users, separately from the guarded
            // tasks above.
            new Travel_Details_OverView_Updated_Fragment.GetReviewKey().execute();
        }

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The share text joins place_name, pid and post_name as they stand at click time.
                // Any of them that is still null appears as the text "null" through string
                // concatenation.
                String shareBody = "https://placeshare.example/on/guide/" + place_name + "/" + pid + "/@" + post_name;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share link using"));
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting needs a signed-in user; otherwise only a toast is shown.
                if (status.equals("1")) {
                    report_dialog_popup();
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }
            }
        });

        GradientDrawable bookNow = new GradientDrawable();
        bookNow.setShape(GradientDrawable.RECTANGLE);
        // All eight radii are zero, so the corners stay square. The border is a 2-pixel,
        // semi-transparent white stroke.
        bookNow.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        bookNow.setStroke(2, Color.parseColor("#90ffffff"));
        btnBookNow.setBackgroundDrawable(bookNow);
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), WebView_Booking.class);
                Bundle bundle = new Bundle();
                // The booking screen receives transaction_url under the key "booking_engine".
                bundle.putString("booking_engine", transaction_url);

                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        GradientDrawable deals = new GradientDrawable();
        deals.setShape(GradientDrawable.RECTANGLE);
        deals.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        deals.setStroke(2, Color.parseColor("#90ffffff"));
        btnDeals.setBackgroundDrawable(deals);
        // The deals button is hidden as soon as it is styled. Its listener only fires if the
        // button is made visible again elsewhere.
        btnDeals.setVisibility(View.GONE);

        btnDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                seeDeals_dialog();

            }
        });

        SharedPreferences favourite_array = getActivity().getSharedPreferences("FavouriteArray", Context.MODE_PRIVATE);
        final String array_fav = favourite_array.getString("fav_array", "null");
        favourite_array.getString("fav_id", "null");
        favourite_array.getString("fav_search_by", "null");
        array_fav.equals("null");

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overview button and the place-info button run identical logic against the
                // shared already_in_fav flag. Either one therefore toggles the same state.
                if (status.equals("1")) {
                    if (already_in_fav == 1) {
                        new UnFavorite_Places().execute();
                    } else {
                        new Favorite_Places().execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnFav_placeinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (status.equals("1")) {
                    if (already_in_fav == 1) {
                        new UnFavorite_Places().execute();
                    } else {
                        new Favorite_Places().execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }

            }
        });


        // Clearing first keeps the four reasons from being appended a second time when the view is
        // created again for the same fragment instance.
        model_reported_lists.clear();

        Model_Reported_List model_reported_list1 = new Model_Reported_List();
        model_reported_list1.setId("1");
        model_reported_list1.setReport_type("Incorrect phone number");
        model_reported_lists.add(model_reported_list1);

        Model_Reported_List model_reported_list2 = new Model_Reported_List();
        model_reported_list2.setId("2");
        model_reported_list2.setReport_type("Incorrect address");
        model_reported_lists.add(model_reported_list2);

        Model_Reported_List model_reported_list3 = new Model_Reported_List();
        model_reported_list3.setId("3");
        model_reported_list3.setReport_type("Permanently Closed");
        model_reported_lists.add(model_reported_list3);

        Model_Reported_List model_reported_list4 = new Model_Reported_List();
        model_reported_list4.setId("4");
        model_reported_list4.setReport_type("Information Outdated");
        model_reported_lists.add(model_reported_list4);

        // Adds one unchecked "0" entry for each reason, so with four reasons the list gains four
        // entries.
        for (int i = 0; i < model_reported_lists.size(); i++) {
            boolean_checkbox_report.add("0");
        }

        txtWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebView_Article.class);
                Bundle bundle = new Bundle();
                // The article web view receives siteurl under the key "URL_ARTICLE".
                bundle.putString("URL_ARTICLE", siteurl);
                intent.putExtras(bundle);

                getActivity().startActivity(intent);

            }
        });


        // The place-info sheet starts hidden. It becomes visible only through the image sheet's
        // callback below.
        bottom_sheet_places_info.setVisibility(View.GONE);

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Only the fully expanded and collapsed states are handled; dragging and settling
                // leave the place-info sheet unchanged. Expanded shows it with a 300 peek, and
                // collapsed hides it and drops the peek back to 0.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        bottom_sheet_places_info.setVisibility(View.VISIBLE);
                        behavior_places_info.setPeekHeight(300);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bottom_sheet_places_info.setVisibility(View.GONE);
                        behavior_places_info.setPeekHeight(0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

        });

        behavior_places_info.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the place-info sheet is fully open the top name bar is hidden, and it comes
                // back once the sheet collapses.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        top_place_name_layout.setVisibility(View.GONE);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        top_place_name_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Any drag shows the name bar again, so it stays visible while the sheet is
                // moving, even between expanded states.
                top_place_name_layout.setVisibility(View.VISIBLE);
            }

        });


        exitBtn_image_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing the image sheet also fires its callback, which hides the place-info
                // sheet and resets its peek to 0.
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        img_photo_stack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the peek here as well as in the callback gives the place-info sheet its
                // height right away, instead of waiting for the expanded state to be reported.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                behavior_places_info.setPeekHeight(300);

            }
        });

        address_text_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println(" adfkskjdfhsjkf " + gps_latitude);

                // Only open the map when a usable latitude is known
                if (gps_latitude.equals("") || gps_latitude.equals("null") || gps_latitude.equals("0.0")) {

                } else {
                    map_view_dialog();
                }

            }
        });

        // The inflated view is returned unattached, as required when inflating with attachToRoot
        // false.
        return rootView;
    }

    /*
     * Fills a travel place's detail screen from two JSON strings held in fields. setTravelsDetails
     * parses the place object into the string fields, builds the photo slides for a horizontal,
     * page-snapping RecyclerView, and sets the text and visibility of the info views. setTravelsRating
     * turns an array of rating rows into one average shown on two rating bars and a label.
     * traveldetails_json, travelrating_introjson, search_by, favorited_item and all view fields must
     * be assigned before these run, because they are read without checks. checkFavorited compares
     * postid with favorited_item, so it depends on setTravelsDetails having set postid.
     */

    /**
     * Stores the array as arrayName_size plus one key per index. For example, ["a","b"] under
     * "tags" writes tags_size=2, tags_0="a", tags_1="b". commit writes synchronously and returns
     * whether the write succeeded.
     */
    public boolean saveArray(String[] array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(arrayName + "_" + i, array[i]);
        return editor.commit();
    }

    /**
     * Every getString on a required key throws JSONException if the key is absent. The catch at
     * the end then skips all later steps, so the remaining fields and views keep their earlier
     * state.
     */
    public void setTravelsDetails() {

        try {
            JSONObject object = new JSONObject(traveldetails_json);
            ctitle = object.getString("ctitle");
            postid = object.getString("pid");
            merchantid = object.getString("merchantid");

            telno = object.getString("telno");
            ccity = object.getString("ccity");
            cposcode = object.getString("cposcode");
            cstate = object.getString("cstate");
            ccountry = object.getString("ccountry");
            // org.json returns a JSON null as the text "null", so it is blanked here to keep it
            // out of the address line.
            if (ccountry.equals("null")){
                ccountry = "";
            }

            cintro = object.getString("cintro");
            cstreet = object.getString("cstreet");
            cstreet2 = object.getString("cstreet2");

            // With cstreet "S1", cposcode "P" and an empty or null cstreet2, the street line
            // becomes "S1, P". With cstreet2 "S2" it becomes "S1 S2, P".
            if (cstreet2.equals("") || cstreet2.equals("null")) {

                cstreet += ", " + cposcode;
            } else {
                cstreet += " " + cstreet2 + ", " + cposcode;
            }


            business_start = object.getString("business_start");
            business_start_time = object.getString("business_start_time");
            business_end = object.getString("business_end");
            business_end_time = object.getString("business_end_time");

            business_start_sec = object.getString("business_start_sec");
            business_start_time_sec = object.getString("business_start_time_sec");
            business_end_sec = object.getString("business_end_sec");
            business_end_time_sec = object.getString("business_end_time_sec");

            mnamedesc = object.getString("mnamedesc");
            s_name = object.getString("s_name");
            whattodo = object.getString("whattodo");
            whattosee = object.getString("whattosee");
            email = object.getString("email");
            siteurl = object.getString("siteurl");
            gps_latitude = object.getString("gps_latitude");
            gps_longtitude = object.getString("gps_longtitude");

            //optional

            if (object.has("instagram_url")) {
                // After this block instagram_url is never null, which the length() check further
                // down relies on.
                instagram_url = object.getString("instagram_url");
            } else {
                instagram_url = "";
            }
            // When the key is absent, transaction_url keeps whatever value it held before.
            if (object.has("transaction_url")) {
                transaction_url = object.getString("transaction_url");
            }

            if (object.has("min_price")) {
                String min_pricestr = object.getString("min_price");

                // An empty or "null" value counts as 0. Otherwise the text is parsed, so "120.5"
                // gives 120.5.
                if (min_pricestr.equals("null") || min_pricestr.isEmpty()) {
                    min_price = 0;
                } else {
                    min_price = Double.parseDouble(min_pricestr);
                }

            }

            //clear model

            model_popup_photos.clear();

            txtPlaceName.setText(ctitle);
            // The cover path comes only from postid. The same URL serves as the first popup slide,
            // every slide's url_img_user and the place-info header image.
            img_url = "http://storage.placeapp.example/image/travel/upload/" + postid + "/re-image1_l.jpg";
                System.out.println("image url -> " + img_url);

                Picasso.with(getActivity()).load(img_url).fit().centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(img_item);

                // The cover slide is added before the gallery loop, so it always sits at position
                // 0 of the strip.
                Model_Popup_Photo popup_photo = new Model_Popup_Photo();
                popup_photo.setUrl(img_url);
                popup_photo.setFrom("shop");
                popup_photo.setTitle(ctitle);
                popup_photo.setCaption("");
                popup_photo.setUrl_img_user(img_url);
                model_popup_photos.add(popup_photo);


            // gallery is required. Each folder's images become both popup slides and the image
            // list of that folder's model. Two folders with 2 and 3 images give 1 + 5 = 6 slides.
            JSONArray gallery_popup = object.getJSONArray("gallery");
            place_info_gallery_models.clear();
            int gallery_popup_length = gallery_popup.length();
            for (int i = 0; i < gallery_popup.length(); i++) {
                JSONObject jsonObject = gallery_popup.getJSONObject(i);
                String folder_title = jsonObject.getString("folder_title");
                String folder_name = jsonObject.getString("folder_name");
                String folder_img = jsonObject.getString("folder_img");

                ArrayList<String> img_gallery = new ArrayList<>();

                JSONArray img_gallery_json = jsonObject.getJSONArray("img");

                for (int j = 0; j < img_gallery_json.length(); j++) {
                    String img = img_gallery_json.getString(j);

                    Model_Popup_Photo popup_photo_gallery = new Model_Popup_Photo();
                    popup_photo_gallery.setUrl(img);
                    popup_photo_gallery.setFrom("shop");
                    popup_photo_gallery.setTitle(ctitle);
                    popup_photo_gallery.setCaption("");
                    popup_photo_gallery.setUrl_img_user(img_url);
                    model_popup_photos.add(popup_photo_gallery);

                    img_gallery.add(img);
                    place_info_owner.add(img);
                }
                Place_Info_Gallery_Model place_info_gallery_model = new Place_Info_Gallery_Model();
                place_info_gallery_model.setFolder_img(folder_img);
                place_info_gallery_model.setFolder_name(folder_name);
                place_info_gallery_model.setFolder_title(folder_title);
                place_info_gallery_model.setImg(img_gallery);
                place_info_gallery_models.add(place_info_gallery_model);
            }
            // A fresh adapter is built over the shared slide list. InstaList starts only after the
            // adapter exists, and only for URLs longer than 5 characters, so the empty default
            // never starts it.
            popupItemAdapter = new PopupItemAdapter(getActivity(), model_popup_photos);
            if (instagram_url.length() > 5) {
                new InstaList(instagram_url).execute();
            }
            // attachToRecyclerView throws IllegalStateException if a fling listener is already
            // set. Clearing it first lets a repeat call attach a new PagerSnapHelper.
            rv_popup_image.setOnFlingListener(null);
            rv_popup_image.setAdapter(popupItemAdapter);

            rv_popup_image.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            //snap
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(rv_popup_image);


            // Shows the city alone, or "city, state" when both are usable. The state is dropped
            // when the city is blank or 2 characters or fewer: "City" with "State" gives "City,
            // State", but "KL" gives just "KL".
            String address = "";
            
            if (ccity.equals("null") || ccity.equals("") || ccity.equals(" ") ){
                
            }   else {
                address = ccity;
            }
            
            if (cstate.equals("null") || cstate.equals("") || cstate.equals(" ") || address.length() <= 2){
                
            } else {
                address = address + ", " + cstate;
            }

            txtPlaceCity.setText(address);
            txtIntro.setText(cintro);
            // Unlike the city line, this joins the fields without checks; only ccountry was
            // blanked earlier.
            txtAddress.setText(cstreet + ", " + ccity + ", " + cstate + ", " + ccountry);


            // The pieces are joined with no separator, so "Mon" and "09:00" give "Mon09:00"; any
            // spacing must come from the data. The second range follows after a comma.
            String day = "" + business_start + business_start_time + " - " + business_end + business_end_time;
            String day_sec = "";
            if (!business_start_sec.equals("null") && !business_start_sec.equals("")) {
                day_sec = ", " + business_start_sec + business_start_time_sec + " - " + business_end_sec + business_end_time_sec;
            }
            txtHour.setText(day + day_sec);

            txtType.setText(mnamedesc);


            // An empty or null value hides both the field and its title. The "-" text is still set
            // but is not visible. The to-do and to-see blocks below follow the same rule.
            if (s_name.equals("") || s_name.equals("null")) {
                s_name = "-";
                txtCuisine.setText(s_name);
                txtTitleCuisine.setVisibility(View.GONE);
                txtCuisine.setVisibility(View.GONE);
            } else {
                txtCuisine.setText(toTitleCase(s_name));
            }

            if (whattodo.equals("") || whattodo.equals("null")) {
                whattodo = "-";
                txtTo_Do.setText(whattodo);
                txtTitleTo_Do.setVisibility(View.GONE);
                txtTo_Do.setVisibility(View.GONE);
            } else {
                txtTo_Do.setText(toTitleCase(whattodo));
            }

            if (whattosee.equals("") || whattosee.equals("null")) {
                whattosee = "-";
                txtTo_See.setText(whattosee);
                txtTitleTo_See.setVisibility(View.GONE);
                txtTo_See.setVisibility(View.GONE);
            } else {
                txtTo_See.setText(toTitleCase(whattosee));
            }

            // An email or website that is missing hides its whole row layout, not just the text.
            if (email.equals("") || email.equals("null")) {
                txtEmail.setVisibility(View.GONE);
                email_layout.setVisibility(View.GONE);
            } else {
                txtEmail.setText(toTitleCase(email));
            }

            if (siteurl.equals("") || siteurl.equals("null")) {
                txtWebsite.setVisibility(View.GONE);
                website_layout.setVisibility(View.GONE);
            } else {
                txtWebsite.setText(toTitleCase(siteurl));
            }

            System.out.println("transaction_urltransaction_url : " + transaction_url);

            // stay : show the price layout when a transaction url exists
            if (search_by.equals("stay") ) {
                // A stay with a transaction URL shows a price instead of the rating row. "%,.2f"
                // groups thousands, so in an English locale 1234.5 shows as "Price From 1,234.50
                // MYR".
                if (!transaction_url.equals("") && !transaction_url.equals("null")) {
                    price_layout.setVisibility(View.VISIBLE);
                    rating_item_layout.setVisibility(View.GONE);
                    txtPrice.setText("Price From " + String.format("%,.2f", min_price) + " MYR");
                } else {
                    price_layout.setVisibility(View.GONE);
                    rating_item_layout.setVisibility(View.VISIBLE);
                }

            } else {
                //others
                price_layout.setVisibility(View.GONE);
                rating_item_layout.setVisibility(View.VISIBLE);
            }



            // A merchantid of "0" or empty hides the deals button. Otherwise getDeals is started
            // and the button keeps its current visibility.
            if(merchantid .equals("0")||merchantid .equals("")){
                btnDeals.setVisibility(View.GONE);
            }else{
                new getDeals().execute();
            }



            //place info top
            txtName_placeInfo.setText(ctitle);
            txtNameBig_placeInfo.setText(ctitle);
            // The same cover URL is shown whole (centerInside) in the place-info header, where the
            // top image above is cropped.
            Picasso.with(getActivity()).load(img_url).fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(img_place_placeinfo);




            // huhu stays true unless reading the first static map URL throws IOException, which
            // hides the map view. permitAll relaxes the thread policy so this network read can run
            // on the calling thread. A MalformedURLException leaves huhu true.
            boolean huhu = true;
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL url = null;
                try {
                    url = new URL("https://maps.googleapis.com/maps/api/staticmap?&zoom=18&size=700x700&maptype=roadmap&markers=color:blue%7Clabel:S%7C" + gps_latitude + "," + gps_longtitude + "&key=YOUR_GOOGLE_MAPS_API_KEY");
                    // log without the query, which holds the api key
                    System.out.println(" " + url.getProtocol() + "://" + url.getHost() + url.getPath());
                    try {
                        InputStream stream = url.openConnection().getInputStream();
                        Bitmap image = BitmapFactory.decodeStream(stream);
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        huhu = false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            if (!huhu) {
                img_map_placeinfo.setVisibility(View.GONE);
            } else {
                // After a successful probe, Picasso loads a map at the same coordinates, differing
                // only in marker colour and label.
                String google_url_placeinfo = "https://maps.googleapis.com/maps/api/staticmap?&zoom=18&size=700x700&maptype=roadmap&markers=color:red%7Clabel:F%7C" + gps_latitude + "," + gps_longtitude + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                Picasso.with(getActivity()).load(google_url_placeinfo).fit().centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(img_map_placeinfo);
                img_map_placeinfo.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Linear scan that stops at the first id equal to postid and switches both heart icon pairs to
     * red. With no match the icons and already_in_fav stay as they were.
     */
    public void checkFavorited() {
        for (int i = 0; i < favorited_item.size(); i++) {
            if (postid.equals(favorited_item.get(i))) {
                System.out.println("DAHHHHH" + postid);
                already_in_fav = 1;
                circle_grey.setImageResource(R.drawable.circle_red);
                love_grey.setImageResource(R.drawable.love_red);

                circle_grey_placeinfo.setImageResource(R.drawable.circle_red);
                love_grey_placeinfo.setImageResource(R.drawable.love_red);
                break;

            }
        }
    }

    /**
     * Each row is parsed into a Rating_Value and appended to rating_values. getInt throws
     * JSONException on a missing or non-numeric field, which stops the method before any rating is
     * shown.
     */
    public void setTravelsRating() {
        try {
            JSONArray jsonArray = new JSONArray(travelrating_introjson);
            rating_values.clear();
            total_rating_product = 0;

            for (int i = 0; i < jsonArray.length(); i++){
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


            // Rows with rating_total 0 add nothing to the sum but still count in the divisor
            // below.
            for (int i =0;i<rating_values.size();i++){
                Rating_Value rating_value = rating_values.get(i);
                    if (rating_value.getRating_total() == 0){

                    } else {
                        double y = rating_value.getRating_total();
                        double x = rating_value.getRating_count();
                        total_rating_product += y/x;
                    }
            }


            // Rows (total 180, count 2) and (total 0) give a sum of 90. Dividing by 20 gives 4.5,
            // and dividing by 2 rows gives 2.25, shown as "2.3". A per-row average of 100 maps to
            // 5.
            double rating_average = total_rating_product / 20;

            rating_average = rating_values.size() > 0 ? rating_average / rating_values.size() : 0;

            // Rounding to one decimal as text and parsing that text back makes the bars and the
            // label show the same value.
            String rating_x = String.format(Locale.US, "%.1f", rating_average);
            ratingBarTravelItem.setRating(Float.parseFloat(rating_x));
            txtRating.setText(rating_x);

            //place info stats

            ratingBarTravelItem_placeinfo.setRating(Float.parseFloat(rating_x));





        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Drives a travel detail overview screen from JSON strings stored in fields. Review data fills a
     * horizontal photo strip, a video list picks one featured clip for an ExoPlayer view, and saved
     * report data pre-fills a bottom report sheet whose submission is sent as a JSON string. Callers
     * must set the JSON fields, the color strings and the bound views before calling setTravelReview,
     * getVideoList or the dialog methods, because each reads them directly. The player built by
     * getPlayer is shared with the lifecycle callbacks, which pause it in onPause and release it in
     * onDestroyView.
     */
    /**
     * Parses travelreview_json, whose "review_details" object holds a "count" and one entry per
     * index keyed "0", "1" and so on. For each review image it downloads the bitmap to measure it
     * and adds a Place_Info_Review, then binds both recycler views. A JSONException at any point
     * skips all the adapter setup below, so the views keep whatever they showed before.
     */
    public void setTravelReview(){
        try {
            JSONObject obj = new JSONObject(travelreview_json);
            JSONObject reviewObj = obj.getJSONObject("review_details");
            int count = reviewObj.getInt("count");
            // Only the review list is cleared here; a second call rebuilds it from scratch.
            place_info_reviews.clear();
            Bitmap map=null;
            ArrayList<String> myList = new ArrayList<>();
            for (int j=0;j<count;j++){
                // Entries are looked up by their index as a string key, so count must match the
                // keys present; a missing key throws JSONException and ends parsing.
                JSONObject post = reviewObj.getJSONObject(j+"");
                String reviewname =post.getString("firstname");
                // getString turns a JSON null into "null" and an array into its text form, so the
                // sentinel checks below run before the value is read again as a JSONArray.
                String feature_img = post.getString("image_url");
                if(feature_img.equals("null")){
                    myList.add("null");
                }else if(feature_img.equals("none")){
                    myList.add("null");
                }else {
                    JSONArray array = post.getJSONArray("image_url");
                    for(int x=0;x<array.length();x++){
                        String image = array.getString(x);
                        Place_Info_Review place_info = new Place_Info_Review();
                        image_slider.add(image);
                        int width=80;
                        int height=150;

                        // Relaxing the thread policy lets the blocking download below run on the
                        // calling thread without StrictMode flagging it.
                        if (Build.VERSION.SDK_INT > 8){
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                            try {
                                URL img = new URL("https://media.example"+image);
                                System.out.println("fkfkjdsf "+img);
                                try {
                                    // The whole image is decoded only to read its size. If
                                    // decoding returns null or the connection throws, the 80 by
                                    // 150 defaults stay in place.
                                    map = BitmapFactory.decodeStream(img.openConnection().getInputStream());
                                    if(map!=null){
                                        width = map.getWidth();
                                        height = map.getHeight();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }catch(MalformedURLException mue){
                                mue.printStackTrace();
                            }


                        }

                        myList.add(image);
                        String desc = post.getString("description");
                        // Every image of a review repeats the same description, so
                        // description_array has one entry per image, not one per review.
                        description_array.add(desc + " \n by "+ reviewname);
                        review_user_array.add(reviewname);
                        // the review keeps the image width as its height and the image height as its width
                        place_info.setHeight(width);
                        place_info.setWidth(height);
                        place_info.setFeature_img(image);
                        place_info.setName(reviewname);
                        place_info_reviews.add(place_info);
                    }
                }
                String userimg =post.getString("thumbnail_url");
                ArrayList<String> userimglist = new ArrayList<>();
                if(userimg.equals("null")){
                    userimglist.add("null");
                }else if(userimg.equals("none")){
                    userimglist.add("null");
                }else{
                    JSONArray imgarray = post.getJSONArray("thumbnail_url");
                    for(int x=0;x<imgarray.length();x++){
                        String image = imgarray.getString(x);
                        userimglist.add(image);
                    }
                }





            }
            // The gallery adapter is bound even when there are no reviews, so the place info list
            // shows whether or not any photos were found.
            rv_owner_placeinfo.setAdapter(new PlaceInfoFolderAdapter(getActivity(),place_info_gallery_models));
            rv_owner_placeinfo.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The whole review photo section is hidden when no review had an image array, which
            // avoids an empty strip taking up space.
            if(place_info_reviews.size()==0){
                review_photo_layout_placeinfo.setVisibility(View.GONE);
            }else{
                review_photo_layout_placeinfo.setVisibility(View.VISIBLE);
                rv_review_placeinfo.setAdapter(new PlaceInfoReviewImageAdapter(getActivity(),place_info_reviews));
                rv_review_placeinfo.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for the maps app by package name: getPackageInfo throws when the package is missing,
     * so reaching the next line means it is installed. For example, latitude 12.5, longitude 99.1
     * and title "Beach" give "geo:0,0?q=12.5,99.1(Beach)", where the text in parentheses labels
     * the pin.
     */
    protected void showMap() {
        boolean installed = false;
        PackageManager mPackageManager =getActivity().getPackageManager();
        try {
            mPackageManager.getPackageInfo("com.google.android.apps.maps", 0);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
            installed = false;
        }

        if(installed==true){
            String geoUri = "geo:0,0?q=" + gps_latitude + "," + gps_longtitude + "(" + ctitle + ")";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
            startActivity(i);

        }else if(installed==false){
            // Without the app, the user sees a dialog they must dismiss with the button, because
            // setCancelable(false) blocks back and outside taps.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Google Maps Not Found");
            builder.setMessage("Google Maps Not Installed")
                    .setCancelable(false)
                    .setNeutralButton("Got It", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Builds the bottom report sheet, styles it with the stored colors, pre-fills it from
     * json_reported when reported is "yes", and on submit sends the checked types and free text
     * through Report_Places.
     */
    private void report_dialog_popup() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_report, null);
        TextView txtBigTitle = view.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout = view.findViewById(R.id.title_layout);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        RelativeLayout report_layout=view.findViewById(R.id.report_layout);
        RecyclerView rv_report_type = view.findViewById(R.id.rv_report_type);
        final EditText etReport_reportpopup = view.findViewById(R.id.etReport);



        final DialogPlus report_dialog = DialogPlus.newDialog(getActivity()).setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view)).setGravity(Gravity.BOTTOM).create();
        // The sheet is shown before its views are styled and filled. They are the same view
        // objects, so the later changes still appear.
        report_dialog.show();

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        GradientDrawable gdTitle = new GradientDrawable();
        gdTitle.setShape(GradientDrawable.RECTANGLE);
        gdTitle.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gdTitle.setColor(Color.parseColor(primary_color));
        title_layout.setBackgroundDrawable(gdTitle);


        GradientDrawable gdButton = new GradientDrawable();
        gdButton.setShape(GradientDrawable.RECTANGLE);
        gdButton.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gdButton.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(gdButton);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        if(reported.equals("yes")){
            System.out.println(json_reported);
            try {
                JSONObject obj = new JSONObject(json_reported);
                JSONObject ob = obj.getJSONObject("array");
                JSONArray arr = ob.getJSONArray("checkbox");
                for(int x=0;x<arr.length();x++){
                    // Elements are compared as strings, so ids "1" to "4" must be stored as JSON
                    // strings, the same form the submit handler writes; numeric ids would match
                    // nothing.
                    if(arr.get(x).equals("1")){
                        boolean_checkbox_report.set(0,"1");
                    }else if(arr.get(x).equals("2")){
                        boolean_checkbox_report.set(1,"1");
                    }else if(arr.get(x).equals("3")){
                        boolean_checkbox_report.set(2,"1");
                    }else if(arr.get(x).equals("4")){
                        boolean_checkbox_report.set(3,"1");
                    }



                }
                String text = ob.getString("text");
                etReport_reportpopup.setText(text);

            } catch (JSONException e) {
                e.printStackTrace();
            }



        }




        // The adapter gets model_reported_lists, while the submit handler reads
        // boolean_checkbox_report, so the adapter is expected to keep that list in step with the
        // checkboxes.
        rv_report_type.setAdapter(new ReportListAdapter(getActivity(),model_reported_lists));
        rv_report_type.setLayoutManager(new LinearLayoutManager(getActivity()));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String report_text = etReport_reportpopup.getText().toString();




                id_reported_checkbox.clear();



                // Example: with boolean_checkbox_report ["1","0","1","0"] this collects "\"1\""
                // and "\"3\"", and value becomes {"array":{"checkbox":["1", "3"],"text":"..."}},
                // the same shape the pre-fill branch parses.
                for(int x=0;x<boolean_checkbox_report.size();x++){
                    if(boolean_checkbox_report.get(x).equals("1")){
                        id_reported_checkbox.add("\""+(x+1)+"\"");
                    }
                }
                // JSONObject.quote escapes quotes and newlines in the typed text, so the
                // hand-built string stays valid JSON.
                String value = "{\"array\":{\"checkbox\":"+id_reported_checkbox+",\"text\":"+JSONObject.quote(report_text)+"}}";

                System.out.println(value);



                Report_Places reportPlaces =  new Report_Places(value);
                reportPlaces.execute();

                report_dialog.dismiss();
            }
        });

        // Tapping anywhere in the report area focuses the text box and forces the soft keyboard
        // open, with pan mode so the field stays in view above it.
        report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("CLICKKKKKKDFJSFKSFJD ");
                etReport_reportpopup.setFocusableInTouchMode(true);
                etReport_reportpopup.requestFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }
    /**
     * Scans videojson's result.list for entries whose status is "featured"; if several match, the
     * last one wins for both url and video_id_playing. If no match is found, or parsing fails
     * before one is reached, url stays empty and the video section is hidden instead of starting a
     * player.
     */
    public void getVideoList(){
        String url="";
        try {
            JSONObject obj = new JSONObject(videojson);
            JSONObject obj1 = obj.getJSONObject("result");
            JSONArray arr = obj1.getJSONArray("list");
            for(int x=0;x<arr.length();x++){
                JSONObject object = arr.getJSONObject(x);
                String video_id = object.getString("video_id");
                String video_url = object.getString("url");
                String title = object.getString("title");
                String descrip = object.getString("description");
                String total_view = object.getString("total_view");
                String total_like = object.getString("total_like");
                String total_dislike = object.getString("total_dislike");
                String status = object.getString("status");
                String date_insert = object.getString("date_insert");
                String date_update = object.getString("date_update");
                if(status.equals("featured")){
                    video_id_playing = video_id;
                    url = video_url;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

       if(url.equals("")){
           video_layout.setVisibility(View.GONE);
       }else{
           video_layout.setVisibility(View.VISIBLE);
           getPlayer(url);

       }

    }


    /**
     * Builds a new player on each call and attaches it to the exoplayer view. Data flows from the
     * URI through the data source factory and the extractors into ExtractorMediaSource, and the
     * player is then prepared. The previous mPlayer reference is overwritten, so releasePlayer
     * only reaches the most recent instance.
     */
    private void getPlayer(String uri) {
        System.out.println(" xxx>>mm "+uri);
        Handler handler = new Handler();

        //1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        //2. Create the player
        mPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);

        exoplayer.setUseController(true);
        exoplayer.requestFocus();
        exoplayer.setPlayer(mPlayer);

        //Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "MyAppName"),
                new DefaultBandwidthMeter());
        //Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        //This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(uri),
                dataSourceFactory, extractorsFactory, null, null);

        // Prepare the player with the source.
        mPlayer.prepare(videoSource);

        // Preparing without play-when-ready buffers the clip but waits for the user to press play
        // on the controller.
        mPlayer.setPlayWhenReady(false);
    }


    @Override
    public void onDestroyView() {
        // The player is released whenever one was created; releasePlayer also nulls the
        // field so a later pause is a no-op.
        super.onDestroyView();
        if(mPlayer != null){
            releasePlayer();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing every time the fragment leaves the foreground stops audio in the background
        // while keeping the player prepared so it can resume.
        pausePlayer();
    }
    private void releasePlayer(){
        if(mPlayer != null){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
    private void pausePlayer(){
        if(mPlayer != null){
            mPlayer.setPlayWhenReady(false);
            mPlayer.getPlaybackState();
        }
    }



    /**
     * Shows the voucher list as a bottom sheet whose height is scaled from the screen size stored
     * under "ScreenResolution", falling back to 700 by 1500 when nothing is stored.
     */
    private void seeDeals_dialog(){
        View view = getLayoutInflater().inflate(R.layout.popup_seedeals, null);

        RelativeLayout title_layout=view.findViewById(R.id.title_layout);
        RecyclerView rv_offer=view.findViewById(R.id.rv_offer);
        TextView txtBigTitle=view.findViewById(R.id.txtBigTitle);
        Button exitBtn = view.findViewById(R.id.exitBtn);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gdTitle = new GradientDrawable();
        gdTitle.setShape(GradientDrawable.RECTANGLE);
        gdTitle.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gdTitle.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gdTitle);
        txtBigTitle.setText(resources_language.getString(R.string.travel_see_deals));
        rv_offer.setAdapter(new FreeVoucherAdapter(getActivity(),model_vouchers));
        rv_offer.setLayoutManager(new LinearLayoutManager(getActivity()));


        SharedPreferences sh = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        int width = sh.getInt("Width",700);
        int height = sh.getInt("Height",1500);
        // Integer division makes height_thousands zero for any height under 1000. Example: the
        // default 1500 gives (1500/1000)*100 = 100, so f_height = 0.80*1500 = 1200; a height of
        // 800 gives 0, so f_height is fixed at 850.
        int height_thousands = (height/1000)*100;
        int f_height=0;
        if(height_thousands==0){
            f_height = (int)(0.85 * 1000);
        }else {
           f_height = (int)(0.80 * height);
        }




        // setExpanded with f_height opens the sheet at that fixed pixel height instead of wrapping
        // its content.
        final DialogPlus seeDeals_dialog = DialogPlus.newDialog(getActivity()).setExpanded(true,f_height).setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view)).setGravity(Gravity.BOTTOM).create();

        seeDeals_dialog.show();
        // The exit button is the only dismiss action wired here; this dialog's content sets up no
        // other close control.
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seeDeals_dialog.dismiss();
            }
        });
    }

    /*
     * Runs a bottom-sheet review dialog and a full-screen static-map dialog inside a fragment, with
     * helpers for photos, progress dialogs and a no-connection alert. The review dialog and
     * Rating_Bar_Adapter share the model_ratings list: the adapter writes each new score into it, and
     * the submit handler reads it to build the query fragments passed to Submit_Review. Photos picked
     * in AlbumSelectActivity come back through onActivityResult, are downscaled by saveBitmapToFile,
     * recorded in selectedUriList and handed to AddPhotoNew. The color strings, location fields,
     * resources_language and model_ratings must be filled before either dialog opens.
     */


    /**
     * Builds and shows the review dialog, resets all category scores, and wires the submit, add,
     * change and remove photo buttons; the view fields are reassigned on every call, so handlers
     * always act on the latest dialog.
     */
    private void review_dialog_popup() {

        review_popup = getActivity().getLayoutInflater().inflate(R.layout.popup_write_review, null);

        txtBigTitle_reviewpopup =  review_popup.findViewById(R.id.txtBigTitle);
        title_layout_reviewpopup = review_popup.findViewById(R.id.title_layout);
        btnSubmit_reviewpopup =  review_popup.findViewById(R.id.btnSubmit);

        btnChangePhoto_reviewpopup =  review_popup.findViewById(R.id.btnChangePhoto);
        btnRemovePhoto_reviewpopup =  review_popup.findViewById(R.id.btnRemovePhoto);
        btnAddPhoto_reviewpopup =  review_popup.findViewById(R.id.btnAddPhoto);
        rv_rating_reviewpopup =  review_popup.findViewById(R.id.rv_rating);
        rv_image_reviewpopup =  review_popup.findViewById(R.id.rv_image);
        etTitle_reviewpopup = review_popup.findViewById(R.id.etTitle);
        etReview_reviewpopup = review_popup.findViewById(R.id.etReview);

        final DialogPlus review_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(review_popup))
                .setGravity(Gravity.BOTTOM)
                .create();
        review_dialog.show();

        // The dialog opens with only the add-photo button visible.
        btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
        btnChangePhoto_reviewpopup.setVisibility(View.GONE);

        txtBigTitle_reviewpopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_reviewpopup.setText(resources_language.getString(R.string.travel_details_write_review));

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setShape(GradientDrawable.RECTANGLE);
        // Eight values are x/y radius pairs for the four corners: all zero keeps the title bar
        // square, while all 10 rounds every corner of the submit button.
        gd3.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd3.setColor(Color.parseColor(toolbar_color));
        title_layout_reviewpopup.setBackgroundDrawable(gd3);

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setShape(GradientDrawable.RECTANGLE);
        gd4.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd4.setColor(Color.parseColor(secondary_color));
        btnSubmit_reviewpopup.setBackgroundDrawable(gd4);
        btnSubmit_reviewpopup.setTextColor(Color.parseColor(button_color));

        // Every category goes back to "0" so scores from an earlier opening do not carry over and
        // the submit check demands fresh ratings.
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
                String review = etReview_reviewpopup.getText().toString();
                String rating_type = "";
                String rating_value = "";

                // If any category is still "0", both strings are emptied and the loop stops, so
                // one unrated category blocks the whole submission; an empty list also leaves them
                // empty.
                for(int i = 0; i < model_ratings.size(); i++){
                    Model_Rating model_rating = model_ratings.get(i);
                    System.out.println("checkinggg " +model_rating.getRate());
                    if(model_rating.getRate().equals("0")){
                        rating_type = "";
                        rating_value = "";
                        break;
                    }else{
                        // Each pair is prepended, so ids A then B with scores 60 and 80 give
                        // "&ratingType[]=B&ratingType[]=A" and
                        // "&ratingValue[]=80&ratingValue[]=60", keeping type and value in matching
                        // order.
                        rating_type = "&ratingType[]=" + model_rating.getId() + rating_type;
                        rating_value = "&ratingValue[]=" + model_rating.getRate()+ rating_value;
                    }
                }

                // The title and review check runs first, so a review missing text reports that
                // even when ratings are also missing.
                if(title.equals("") || review.equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "This review need both title and your review to proceed", Toast.LENGTH_LONG).show();
                }else if(rating_value.equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please rate", Toast.LENGTH_LONG).show();
                }else {
                    // The dialog closes only after a valid submission; on either error it stays
                    // open with the user's input.
                    new Submit_Review(title, review, rating_type, rating_value).execute();
                    review_dialog.dismiss();
                }
            }
        });

        btnAddPhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Below Android M storage permission is granted at install time, so the picker
                // opens directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                    //set limit on number of images that can be selected
                    intent.putExtra("limit", LIMIT);
                    startActivityForResult(intent, 2000);
                } else {
                    if (Helper.checkPermissionForExternalStorage(getActivity())) {
                        Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                        //set limit on number of images that can be selected
                        intent.putExtra("limit", LIMIT);
                        startActivityForResult(intent, 2000);
                    } else {
                        // When permission is missing, this tap only requests it; the picker is not
                        // started, so the user must tap again after granting.
                        Helper.requestStoragePermission(getActivity(), READ_STORAGE_PERMISSION);
                    }
                }
            }
        });

        btnChangePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                //set limit on number of images that can be selected
                intent.putExtra("limit", 9);
                startActivityForResult(intent, 2000);
            }
        });

        btnRemovePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the list and rebinding the horizontal image list to it empties the
                // preview, and reviewImg goes back to "".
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
     * Shows one rating bar per category and stores each change back into the list it was given.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder> {
        ArrayList<Model_Rating> model_ratings;
        Context c;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title_rating1;
            MaterialRatingBar ratingBar1;

            public ViewHolder(View v) {
                super(v);
                title_rating1 = (TextView) v.findViewById(R.id.title_rating1);
                ratingBar1 = (MaterialRatingBar) v.findViewById(R.id.ratingBar1);
            }
        }

        public Rating_Bar_Adapter(Context c, ArrayList<Model_Rating> model_ratings) {
            this.model_ratings = model_ratings;
            this.c = c;
        }

        @Override
        public Rating_Bar_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the row's layout parameters come from the
            // RecyclerView rather than the layout file.
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.cardview_review_rating, null);
            Rating_Bar_Adapter.ViewHolder viewHolder = new Rating_Bar_Adapter.ViewHolder(itemView);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final Rating_Bar_Adapter.ViewHolder holder, final int position) {

            final Model_Rating model_rating_adapter = model_ratings.get(position);
            holder.title_rating1.setText(model_rating_adapter.getName());

            // position and model_rating_adapter are captured as final, so each listener always
            // updates the slot it was bound to.
            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    // Stars are scaled by 20 and rounded, so 3.5 stars become 70 and 0 stars
                    // become 0, which the submit check then treats as unrated.
                    Float rateScale = holder.ratingBar1.getRating();
                    rateScale *= 20;
                    int rateScaleInt = Math.round(rateScale);
                    int position_id = position;
                    String name_rating = (model_rating_adapter.getName());
                    String id_rating = (model_rating_adapter.getId());
                    String rate_rating = "" + rateScaleInt;
                    UpdateRating(name_rating, id_rating, rate_rating, position_id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        /**
         * Replaces the list entry with a new Model_Rating carrying the same name and id and the
         * new rate; since the list is shared with the fragment, the submit handler sees the
         * change.
         */
        public void UpdateRating(String nameparam, String idparam, String rateparam, int posparam) {

            Model_Rating model_rating = new Model_Rating();
            model_rating.setName(nameparam);
            model_rating.setId(idparam);
            model_rating.setRate(rateparam);

            model_ratings.set(posparam, model_rating);


            System.out.println(" ratinnnggg tukarr for " + model_ratings.get(posparam).getName()+"  "+model_ratings.get(posparam).getRate());
        }

    }

    /**
     * Only the picker request code is handled; any other code, a cancelled pick or missing data
     * leaves the current selection untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2000:
                //The array list has the image paths of the selected images
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<Image> images = data.getParcelableArrayListExtra("images");

                    ArrayList<String> get_paths = new ArrayList<>();
                    get_paths.clear();
                    // The previous selection is discarded, so each pick replaces rather than
                    // appends to the photos.
                    selectedUriList.clear();

                    for (int i = 0; i < images.size(); i++) {

                        Uri new_photo_uri;
                        Uri old_photo_uri;

                        // Both branches make the same downscaled copy; the second first asks for
                        // write permission when it is missing.
                        if (images.get(i).path.contains("emulated")) {
                            File file = saveBitmapToFile(new File(images.get(i).path), i);
                            if (file == null) {
                                continue;
                            }
                            new_photo_uri = Uri.fromFile(file);
                            old_photo_uri = Uri.fromFile(new File(images.get(i).path));
                        } else {

                            // The permission request is asynchronous, so the copy below is
                            // attempted at once, before the user answers.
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
                            new_photo_uri = Uri.fromFile(file);
                            old_photo_uri = Uri.fromFile(new File(images.get(i).path));
                        }

                        System.out.println("newwwwwwwww " + new_photo_uri + " old " + old_photo_uri);

                        get_paths.add(new_photo_uri.toString().substring(8));
                        selectedUriList.add(new_photo_uri);
                    }
                    // AddPhotoNew receives the paths of the downscaled copies, not the originals.
                    new AddPhotoNew(get_paths).execute();

                }
                break;
        }
    }

    /**
     * Decodes the image twice, first for its size and then subsampled, writes a JPEG copy under
     * saved_images in external storage, and returns that file, or null if any step throws.
     */
    public File saveBitmapToFile(File file, int position) {
        try {

            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // allocates no bitmap, which is why the stream is opened again for the real decode.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // The scale doubles while both halved sides stay at least 75: for 4000 by 3000 it goes
            // 2, 4, 8, 16, 32 and stops, since 4000/32/2 is 62, giving about 125 by 93 pixels.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = null;
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // write the downsized copy to a new file under saved_images
            String fileLoc = Environment.getExternalStorageDirectory().getAbsolutePath();
            File directory = new File(fileLoc + "/saved_images");
            directory.mkdirs();
            // A timestamp to the second plus the image's position in the batch keeps names in one
            // pick distinct.
            String name = "IPAOIMG_" + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date()) + "_" + position + ".jpg";
            File file2 = new File(directory, name);
            FileOutputStream fOut = new FileOutputStream(file2);
            try {
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } finally {
                fOut.close();
            }

            return file2;
        } catch (Exception e) {
            // Any failure, such as an unreadable file or a missing storage directory, makes the
            // method return null instead of throwing.
            return null;
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns it as Base64 text; DEFAULT mode
     * wraps the output into lines.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Opens a cancelable dialog showing the place name, the joined address and a static map image
     * centered on the stored coordinates; the exit button closes it.
     */
    private void map_view_dialog() {
        View view = getLayoutInflater().inflate(R.layout.popup_location_place, null);
        ImageView img_map = (ImageView) view.findViewById(R.id.img_map);
        final Button exitBtn = (Button) view.findViewById(R.id.exitBtn);

        TextView txtName = view.findViewById(R.id.txtName);
        TextView txtAddress = view.findViewById(R.id.txtAddress);

        final Dialog map_dialog = new Dialog(getActivity());
        map_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        map_dialog.setContentView(view);
        map_dialog.setCancelable(true);
        // Window attributes are copied first so only width and height change, making the dialog
        // fill the screen over a transparent background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(map_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        map_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        map_dialog.getWindow().setAttributes(lp);
        map_dialog.getWindow().setGravity(Gravity.CENTER);
        map_dialog.show();

        txtName.setText(ctitle);
        txtAddress.setText(cstreet + ", " + ccity + ", " + cstate + ", " + ccountry);

        // A Google Static Maps request for a 700x700 roadmap at scale 2 and zoom 17, with one red
        // marker labelled F; %7C is the URL-encoded separator between marker settings.
        String link_ph = "https://maps.googleapis.com/maps/api/staticmap?" +
                "&zoom=17&size=700x700&scale=2" +
                "&maptype=roadmap" +
                "&markers=color:red%7Clabel:F%7C" + gps_latitude + "," + gps_longtitude +
                "&key="+getResources().getString(R.string.google_maps_api_staticmarker);

        // log the link without the API key
        System.out.println(link_ph.substring(0, link_ph.indexOf("&key=")));

        // Picasso shows the animated placeholder while loading, the no-image drawable on failure,
        // and crops the result to fill the view.
        Picasso.with(getActivity())
                .load(link_ph)
                .fit()
                .centerCrop()
                .error(R.drawable.no_image_placeholder_travel)
                .placeholder(R.drawable.progress_animation)
                .into(img_map);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                map_dialog.dismiss();
            }
        });

    }

    /**
     * Capitalizes the first character after each run of space characters and leaves the rest as
     * is, so "hello  world" gives "Hello  World" and "hELLO" gives "HELLO".
     */
    public static String toTitleCase(String str) {

        StringBuilder ret = new StringBuilder();
        final char[] chars = str.toCharArray();

        boolean found = true;
        for (char c : chars) {
            if (Character.isSpaceChar(c)) {
                found = true;
            } else if (found) {
                found = false;
                c = Character.toTitleCase(c);
            }
            ret.append(c);
        }

        return ret.toString();
    }

    /**
     * Shows a non-cancelable progress dialog with a custom layout on a transparent window; showing
     * first lets ProgressDialog build its own content before setContentView replaces it.
     */
    public static ProgressDialog createProgressDialog(Context c) {
        ProgressDialog dialog = new ProgressDialog(c);
        try {
            // BadTokenException is thrown when the context's window can no longer host a dialog;
            // it is ignored and the dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Shows a simple alert telling the user a data or Wi-Fi connection is needed; its OK button
     * only cancels the dialog.
     */
    public void connection_alert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("You need to have mobile data or Wifi to access this");

        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /*
     * Runs the review-posting steps for a place and shows its image galleries. GetReviewKey fetches
     * reviewKey and rtoken, then always starts GetRatingName, which fills model_ratings with the
     * id/name pairs for the category in search_by_int. AddPhotoNew uploads the chosen image files and
     * stores the returned reviewImg and thumbnailImg strings. Submit_Review appends those strings to
     * its POST body when they are non-empty. The tasks pass data only through the fragment's fields,
     * so reviewKey and rtoken must be set before an upload or submit runs. Image_Adapter shows the
     * selected image URIs, and PlaceInfoFolderAdapter gives each folder a horizontal
     * GalleryListPlaceInfoImageAdapter whose taps open a slider activity.
     */

    /**
     * Posts the review title, encoded content, rating fields and, when present, the uploaded image
     * strings; reviewKey must already be set.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        /**
         * Sent as the review_id query parameter of the submit URL.
         */
        String review_type = "1";
        String review_id;
        String thumbnail_image = "";
        String review_image = "";

        /**
         * Set only when the network call throws IOException; onPostExecute then shows the
         * connection alert.
         */
        boolean no_connection = false;

        String ratingType1;
        String ratingValue1;

        String title;

        String review_content;

        /**
         * ratingType1 and ratingValue1 are appended verbatim right after the content with no
         * separator added, so any '&name=' prefix has to come with them.
         */
        public Submit_Review(String title, String review_content,String ratingType1 ,String ratingValue1) {
            this.title = title;
            this.review_content = review_content;
            this.ratingType1 = ratingType1;
            this.ratingValue1 = ratingValue1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up for the whole request and is dismissed in onPostExecute on every
            // path.
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Encoding keeps characters such as & and = from splitting the form body; "A & B"
                // becomes "A+%26+B". If encoding throws, the raw text is sent.
                review_content = URLEncoder.encode(review_content, "UTF-8");
                title = URLEncoder.encode(title, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String urlParameters;

            // When no photo was uploaded, or the upload reply did not parse, the image strings are
            // left out of the body.
            if (reviewImg.equals("")) {
                urlParameters = "title=" + title +
                        "&reviewContent=" + review_content
                        + ratingType1
                        + ratingValue1
                ;
            } else {
                urlParameters = "title=" + title +
                        "&reviewContent=" + review_content
                        + ratingType1
                        + ratingValue1
                        + reviewImg
                        + thumbnailImg;
            }
            // Content-Length is taken from the UTF-8 byte count rather than the character count,
            // so "é" counts as 2.
            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            // reviewKey and akey travel in the query string, and only the form fields go in the
            // body.
            String request =
                            "https://tourportal.example/component/review/review.php?rInf=mt_action_tp_ct_id_pf_tk_rk&rVal=update_post-review_6_" + search_by_int + "_" + pid + "_" + "t0409" + "_" + akey + "_" + reviewKey + "&review_id=" + review_type ;

            System.out.println(request);
            try {
                URL url = new URL(request);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                // setDoOutput must be called before getOutputStream, or the connection will not
                // accept a request body.
                conn.setDoOutput(true);
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.write(postData);
                os.flush();
                os.close();

                // Reading the status sends the request; for a status of 400 or above,
                // getInputStream throws IOException, so such replies take the no_connection path.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                System.out.println(" review_id result " +response.toString());
                // Expects {"result":{"review_id":...}}; a missing key or a non-JSON reply is only
                // logged and leaves review_id null.
                try {
                    JSONObject object = new JSONObject(response.toString());
                    JSONObject result = object.getJSONObject("result");
                    review_id = result.getString("review_id");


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

            // A successful submit shows nothing here; only an IO failure produces an alert.
            if (no_connection) {
                connection_alert();
                return;
            }
        }
    }

    /**
     * Uploads image files in one multipart request and turns the server's last reply line into the
     * reviewImg and thumbnailImg strings.
     */
    public class AddPhotoNew extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        List<String> response;
        ArrayList<String> imageArray = new ArrayList<>();

        boolean no_connection = false;

        /**
         * The caller's list replaces the default empty list and is used directly.
         */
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
        protected String doInBackground(String... args) {
            // Both reviewKey and pid are embedded here, so GetReviewKey must have finished first.
            String myUrl = "https://cdn.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey=" + reviewKey + "&utype=review&filepath=upload/" + pid + "/review&target=" + pid + "" + "&jquerylibraries=0";
            System.out.println(myUrl);
            try {
                /** Multipart Form Upload */
                MultipartUtility multipart = new MultipartUtility(myUrl, "UTF-8") ;
                multipart.addFormField("rtoken", rtoken);
                for(int i=0 ; i<imageArray.size(); i++) {
                    System.out.println(" IMAGE " +imageArray.get(i));
                    // Only "%20" is decoded, turning "/sdcard/My%20Pics/a.jpg" into "/sdcard/My
                    // Pics/a.jpg"; any other percent escape stays in the path.
                    String imageURI = imageArray.get(i).replace("%20", " ");
                    // Every file uses the same field name, fileUpload[], so they arrive together
                    // as one array.
                    multipart.addFilePart("fileUpload[]", new File(imageURI));
                }
                /** Get The Response */
                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);
                // Each line overwrites review_thumbnail, so only the last one is kept; an empty
                // reply leaves the earlier value.
                for (String line : response) {
                    System.out.println(line);
                    review_thumbnail = line;

                }

            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
            }

            return ""+serverResponseCode;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The upload counts as failed only when the last reply line contains the server's
            // failure text; the toast then reports a size problem and the selection is dropped.
            if (no_connection) {
                connection_alert();
            } else {
                System.out.println(" kkk " + review_thumbnail);
                if(review_thumbnail.contains("Failed to upload Image(s)!")){
                    Toast.makeText(getActivity().getApplicationContext(), "Image size too big",
                            Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                }
                else {
                    btnRemovePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnChangePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnAddPhoto_reviewpopup.setVisibility(View.GONE);
                    rv_image_reviewpopup.setVisibility(View.VISIBLE);

                    // A new adapter is built on each success; it shows the user's local URIs, not
                    // the uploaded URLs.
                    rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                    rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                    // The reply must be a JSON object with reviewImg and thumbnailImg strings; if
                    // parsing fails, the previous values stay and Submit_Review may send without
                    // images.
                    try {
                        JSONObject object = new JSONObject(review_thumbnail);

                        reviewImg = object.getString("reviewImg");
                        thumbnailImg = object.getString("thumbnailImg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Dismissed after both outcomes, and after the connection alert is shown.
            pd.dismiss();
        }
    }

    /**
     * Shows the selected image URIs as a horizontal strip in the review popup.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder> {
        ArrayList<Uri> img_uri;
        Context c;

        public Image_Adapter(Context c, ArrayList<Uri> img_uri)
        {
            this.img_uri = img_uri;
            this.c = c;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cell = inflater.inflate(R.layout.cardview_review_image, null);
            ViewHolder viewHolder = new ViewHolder(cell);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String a = img_uri.get(position).toString();

            // fit() scales to the measured view and centerInside keeps the whole image visible;
            // the progress animation shows while loading and the placeholder image on failure.
            Picasso.with(c).load(a)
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
                image_review =  (ImageView) itemView.findViewById(R.id.image_review);
            }
        }

    }

    /**
     * Gets the reviewKey and rtoken that the upload and submit requests need; it shows no dialog
     * of its own.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String error;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {

            // akey authenticates this GET, and tzSend gets the same minus prefix as in the rating
            // request.
            String request = "https://tourportal.example/component/review/review.php?mt=review&isapp=1&tk=" + akey + "&tz=-"+tzSend;


            System.out.print(request);

            try {
                URL url2 = new URL(request);
                HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                conn2.setRequestMethod("GET");

                int responseCode2 = conn2.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + request);
                System.out.println("Response Code : " + responseCode2);

                BufferedReader in2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                String line2;
                StringBuilder response2 = new StringBuilder();

                while ((line2 = in2.readLine()) != null) {
                    response2.append(line2);
                }
                in2.close();

                try {
                    JSONObject object = new JSONObject(response2.toString());

                    // If either key is missing, the exception is only printed; reviewKey may be
                    // updated while rtoken keeps its old value.
                    reviewKey = object.getString("reviewKey");
                    rtoken = object.getString("rtoken");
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

            if (no_connection) {
                connection_alert();
            }

            // The rating request runs whether or not the key request succeeded, and it is started
            // from the UI thread as AsyncTask requires.
            new GetRatingName().execute();
        }
    }

    /**
     * Loads the rating categories for search_by_int into model_ratings, in Chinese when language
     * is "zh".
     */
    public class GetRatingName extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String lang;
            if(language.equals("zh")){
                lang = "&lang=3";
            }
            else {
                lang = "";
            }
            // Only "zh" appends lang=3; every other language sends no lang parameter.
            String request = "https://tourportal.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_" + search_by_int + "&tz=-"+tzSend+lang;
            System.out.print(request);

            try {
                URL url2 = new URL(request);
                HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                conn2.setRequestMethod("GET");

                int responseCode2 = conn2.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + request);
                System.out.println("Response Code : " + responseCode2);

                BufferedReader in2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                String line2;
                StringBuilder response2 = new StringBuilder();

                while ((line2 = in2.readLine()) != null) {
                    response2.append(line2);
                }
                in2.close();

                try {
                    // The reply must be a top-level JSON array of {id,name} objects. The list is
                    // cleared only after the array parses, so a non-array reply keeps the old
                    // ratings, while a bad element partway through leaves a partial list.
                    JSONArray array = new JSONArray(response2.toString());
                    model_ratings.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Model_Rating model_rating = new Model_Rating();
                        String rate_id = object.getString("id");
                        String rate_name = object.getString("name");

                        System.out.println("id " + rate_id + " " + rate_name);
                        model_rating.setId(rate_id);
                        model_rating.setName(rate_name);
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

        /**
         * On success nothing is shown; other code reads model_ratings when it needs the names.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
                return;
            }
        }
    }

    /**
     * One row per gallery folder, each holding its own horizontal list of that folder's images.
     */
    public class PlaceInfoFolderAdapter extends RecyclerView.Adapter<PlaceInfoFolderAdapter.PlaceInfoFolderViewHolder> {
        Context c;
        ArrayList<Place_Info_Gallery_Model> place_info_gallery_models;

        public PlaceInfoFolderAdapter(Context c, ArrayList<Place_Info_Gallery_Model> place_info_gallery_models) {
            this.c = c;
            this.place_info_gallery_models = place_info_gallery_models;
        }

        @Override
        public PlaceInfoFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View cell = inflater.inflate(R.layout.cardview_placeinfo_folders, parent, false);

            PlaceInfoFolderViewHolder placeInfoFolderViewHolder = new PlaceInfoFolderViewHolder(cell);

            return placeInfoFolderViewHolder;
        }

        @Override
        public void onBindViewHolder(final PlaceInfoFolderViewHolder holder, int position) {
            final Place_Info_Gallery_Model place_info_gallery_model = place_info_gallery_models.get(position);

            holder.txtTitleFolder.setText(place_info_gallery_model.getFolder_title());
            // A fresh inner adapter is made on every bind, so a recycled row never keeps another
            // folder's images.
            GalleryListPlaceInfoImageAdapter adapter = new GalleryListPlaceInfoImageAdapter(getActivity(), place_info_gallery_model.getImg(), place_info_gallery_model.getFolder_title());
            holder.rv_folder_placeinfo.setAdapter(adapter);
            holder.rv_folder_placeinfo.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public int getItemCount() {
            return place_info_gallery_models.size();
        }

        public class PlaceInfoFolderViewHolder extends RecyclerView.ViewHolder {
            RecyclerView rv_folder_placeinfo;
            TextView txtTitleFolder;

            public PlaceInfoFolderViewHolder(View itemView) {
                super(itemView);
                rv_folder_placeinfo = (RecyclerView) itemView.findViewById(R.id.rv_folder_placeinfo);
                txtTitleFolder = (TextView) itemView.findViewById(R.id.txtTitleFolder);
            }
        }
    }

    /**
     * Its place_info_owner field hides the fragment field of the same name and holds only one
     * folder's image URLs.
     */
    public class GalleryListPlaceInfoImageAdapter extends RecyclerView.Adapter<GalleryListPlaceInfoImageAdapter.GalleryListPlaceInfoImageViewHolder> {
        Context c;
        ArrayList<String> place_info_owner;
        String folder_title;

        public GalleryListPlaceInfoImageAdapter(Context c, ArrayList<String> place_info_owner, String folder_title) {
            this.c = c;
            this.place_info_owner = place_info_owner;
            this.folder_title = folder_title;
        }

        @Override
        public GalleryListPlaceInfoImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View cell = inflater.inflate(R.layout.cardview_placeinfo_list_image, parent, false);

            GalleryListPlaceInfoImageViewHolder galleryListPlaceInfoImageViewHolder = new GalleryListPlaceInfoImageViewHolder(cell);
            return galleryListPlaceInfoImageViewHolder;
        }

        @Override
        public void onBindViewHolder(GalleryListPlaceInfoImageViewHolder holder, final int position) {
            Picasso.with(c).load(place_info_owner.get(position))
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image_review);

            // Binding replaces any earlier listener, so a recycled holder opens the item it was
            // last bound to.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    Intent intent = new Intent(getActivity(), SliderImage_Travel_Owner.class);
                    // The same URL list is sent as both full images and thumbnails.
                    intent.putStringArrayListExtra("image_url", place_info_owner);
                    intent.putStringArrayListExtra("thumbnail_url", place_info_owner);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", folder_title);
                    bundle.putString("place_name", ctitle);
                    // This is the index captured at bind time; the pos value passed to onItemClick
                    // is not used.
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return place_info_owner.size();
        }

        /**
         * A click on the whole cell forwards its current layout position to the listener set
         * during binding.
         */
        class GalleryListPlaceInfoImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image_review;

            ItemClickListener itemClickListener;

            public GalleryListPlaceInfoImageViewHolder(View itemView) {
                super(itemView);
                image_review =  (ImageView) itemView.findViewById(R.id.image_review);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /*
     * Fetches a profile's public post feed as JSON over HTTP, turns each post into a
     * Model_Popup_Photo, and shows those photos in a RecyclerView with shortened captions that expand
     * when tapped. InstaList downloads and parses on a background thread and appends into the
     * fragment's model_popup_photos list. On the main thread it then refreshes popupItemAdapter and
     * moves the last photo into second place. A second adapter lists Place_Info_Review images and
     * opens SliderImage_Travel_User with the fragment's image_slider, description_array and ctitle.
     * popupItemAdapter must exist before the task finishes, because onPostExecute calls it without a
     * check.
     */

    /**
     * Runs one GET for the URL given to the constructor. doInBackground ignores its varargs and
     * always returns null, so results reach the UI only through model_popup_photos.
     */
    public class InstaList extends AsyncTask<String, String, String> {

        /**
         * The full request URL, fixed at construction; each instance fetches exactly one URL.
         */
        String urlinsta;

        /**
         * Read in onPostExecute to choose between connection_alert() and refreshing the photo
         * list.
         */
        boolean no_connection = false;

        ProgressDialog pd;
        int product_count;
        ArrayList<Model_Popup_Photo> insta_photos = new ArrayList<>();

        public InstaList(String urlinsta) {
            this.urlinsta = urlinsta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the whole body line by line, drops bodies shorter than 30 characters, and parses
         * the rest. Any IOException is only logged, and the method still returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            String url_for_print = urlinsta;

            System.out.print(url_for_print);
            try {
                URL url = new URL(urlinsta);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                // getResponseCode sends the request. The code is only printed; an error status
                // shows up later as an IOException from getInputStream.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url_for_print);
                System.out.println("Response Code : " + responseCode);

                // Decodes the body with the platform default charset.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine strips line breaks, so the joined body has no newlines; JSON parsing
                // does not need them.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());

                // A body under 30 characters is treated as no data. The method returns before
                // parsing and leaves the list as it was.
                if (response.toString().length() < 30) {
                    return null;
                }

                // Reads the profile's user name, picture and the timeline posts with their captions
                try {
                    JSONObject mainJObject = new JSONObject(response.toString());
                    // Expects graphql.user at the top level. A missing key throws JSONException,
                    // and then no posts are added.
                    JSONObject uniObject = mainJObject.getJSONObject("graphql").getJSONObject("user");
                    String user_name = uniObject.getString("username");
                    String profile_url = uniObject.getString("profile_pic_url_hd");
                    System.out.println(" USERNAME " + user_name);

                    // Each edge's node is one post, and photos are appended in the order the array
                    // lists them.
                    final JSONArray placesArray = uniObject.getJSONObject("edge_owner_to_timeline_media").getJSONArray("edges");
                    for (int i = 0; i < placesArray.length(); i++) {
                        JSONObject place = placesArray.getJSONObject(i).getJSONObject("node");
                        String display_url = place.getString("display_url");
                        JSONObject dimentions = place.getJSONObject("dimensions");
                        int height = dimentions.getInt("height");
                        int width = dimentions.getInt("width");

                        // Starts empty so a post without caption edges gets "" rather than null,
                        // which onBindViewHolder relies on when it calls length().
                        String caption = "";
                        final JSONArray node_captionArray = place.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                        // When several caption edges exist, the loop overwrites caption, so only
                        // the last edge's text is kept; for example, edges "a" then "b" give "b".
                        for (int k = 0; k < node_captionArray.length(); k++) {

                            JSONObject nodeC = node_captionArray.getJSONObject(k).getJSONObject("node");
                            caption = nodeC.getString("text");
                        }

                        // Each post is added as soon as it is built, so a JSONException on a later
                        // post keeps the earlier ones in the list.
                        Model_Popup_Photo model_popup_photo = new Model_Popup_Photo();
                        model_popup_photo.setUrl(display_url);
                        model_popup_photo.setUrl_img_user(profile_url);

                        // The from tag decides the name label in onBindViewHolder. Only "shop"
                        // gets the "'s Photo" suffix, so these entries show the bare user name.
                        model_popup_photo.setFrom("instagram");
                        model_popup_photo.setTitle(user_name);
                        model_popup_photo.setCaption(caption);
                        insta_photos.add(model_popup_photo);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the main thread after doInBackground: it either raises the connection alert
            // or refreshes and reorders the photo list.
            if (no_connection) {
                connection_alert();
            } else {

                model_popup_photos.addAll(insta_photos);
                // Makes the adapter rebind every visible card from its list.
                popupItemAdapter.notifyDataSetChanged();

                // With at least two photos, swaps the second and the last entry; for example,
                // [a,b,c,d,e] becomes [a,e,c,d,b]. With zero or one photo nothing moves.
                if (model_popup_photos.size() > 1)
                    Collections.swap(model_popup_photos, 1, model_popup_photos.size() - 1);

            }

        }
    }

    /**
     * Binds Model_Popup_Photo items to cardview_popup_image cards. Each card shows the main
     * picture, a user avatar, a name label, and a caption that starts shortened and toggles to
     * full text on tap.
     */
    public class PopupItemAdapter extends RecyclerView.Adapter<PopupItemAdapter.PopupItemViewHolder> {

        Context c;
        /**
         * The adapter keeps the list reference it was given, so items appended by other code
         * appear after a notify call.
         */
        ArrayList<Model_Popup_Photo> model_popup_photos;

        public PopupItemAdapter(Context c, ArrayList<Model_Popup_Photo> model_popup_photos) {
            this.c = c;
            this.model_popup_photos = model_popup_photos;
        }

        @Override
        public PopupItemAdapter.PopupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_popup_image, parent, false);

            return new PopupItemAdapter.PopupItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final PopupItemAdapter.PopupItemViewHolder holder, int position) {
            final Model_Popup_Photo model_popup_photo = model_popup_photos.get(position);

            String caption_added = model_popup_photo.getCaption();

            // Shortens the caption to a couple of lines with a "View More" link; tapping toggles the full text
            System.out.println("bbbb " + caption_added);
            // Caption length picks the branch: under 40, over 40, or exactly 40. Exactly 40 falls
            // to the final else and is shown whole, capped at two lines.
            if (caption_added.length() < 40) {

                // Captions of 31 to 39 characters are cut to 30 here, with no link; a 35-character
                // caption shows its first 30.
                if (caption_added.length() > 30) {

                    caption_added = caption_added.substring(0, 30);
                    holder.txt_caption.setText(caption_added);

                } else
                    holder.txt_caption.setText(caption_added);

                System.out.println("bbbb a" + model_popup_photo.getCaption());
                // If the text still wraps past two lines, the caption is rebuilt from its
                // newline-separated parts instead of from its length.
                if (holder.txt_caption.getLineCount() > 2) {
                    String caption_ins = model_popup_photo.getCaption();
                    String[] caption_ins_split = caption_ins.split("\n");

                    System.out.println("bbbb b" + model_popup_photo.getCaption());
                    // With three or more parts, the first two are joined with no separator;
                    // "Sun\nSea\nSand" becomes "SunSea".
                    if (caption_ins_split.length > 2) {
                        caption_added = caption_ins_split[0] + caption_ins_split[1];
                        holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                        System.out.println("bbbb c");
                        // If the two joined parts still wrap past two lines, only the first part
                        // is kept, cut to 60 characters.
                        if (holder.txt_caption.getLineCount() > 2) {
                            caption_added = caption_ins_split[0];

                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("bbbb d" + model_popup_photo.getCaption());
                        }
                        // If the result fits on one line while the caption has three or more
                        // parts, the text goes back to the first two parts joined, capped at 60
                        // characters.
                        if (holder.txt_caption.getLineCount() == 1 && caption_ins_split.length > 2) {
                            caption_added = caption_ins_split[0] + caption_ins_split[1];

                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("bbbb e" + model_popup_photo.getCaption());
                        }
                    } else {
                        // With two or fewer parts, the text chosen so far is capped at 60
                        // characters before the link is added below.
                        if (caption_added.length() > 60) {

                            caption_added = caption_added.substring(0, 60);

                        }
                        System.out.println("bbbb f" + caption_added);
                    }
                    // Whatever text was chosen above, this final setText ends with the "View More"
                    // link in this branch.
                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                }
            } else if (caption_added.length() > 40) {
                // Captions over 40 characters always get the link. Above 60 they are cut, so a
                // 75-character caption shows characters 0 to 59 plus "View More".
                if (caption_added.length() > 60) {

                    caption_added = caption_added.substring(0, 60);
                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                } else
                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                System.out.println("bbbb g" + model_popup_photo.getCaption());
                // Runs the same line-based fallback as the short branch when the cut text plus
                // link still wraps past two lines.
                if (holder.txt_caption.getLineCount() > 2) {
                    String caption_ins = model_popup_photo.getCaption();
                    String[] caption_ins_split = caption_ins.split("\n");


                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                    System.out.println("bbbb h" + model_popup_photo.getCaption());
                    if (caption_ins_split.length > 2) {
                        caption_added = caption_ins_split[0] + caption_ins_split[1];
                        holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                        System.out.println("bbbb i" + model_popup_photo.getCaption());
                        // Keeps only the first part, up to 60 characters, when the first two parts
                        // joined still take more than two lines.
                        if (holder.txt_caption.getLineCount() > 2) {
                            caption_added = caption_ins_split[0];

                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("bbbb j" + model_popup_photo.getCaption());
                            if (holder.txt_caption.getLineCount() > 2) {
                                caption_added = caption_ins_split[0];

                                if (caption_added.length() > 60) {

                                    caption_added = caption_added.substring(0, 60);
                                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                } else
                                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                System.out.println("bbbb k" + model_popup_photo.getCaption());
                            }
                        }
                        if (holder.txt_caption.getLineCount() == 1 && caption_ins_split.length > 2) {
                            caption_added = caption_ins_split[0] + caption_ins_split[1];

                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("bbbb l" + model_popup_photo.getCaption());
                        }
                    } else {
                        // With two or fewer parts, the 60-character cut made above stays, and the
                        // link is added again below.
                        if (caption_added.length() > 60) {

                            caption_added = caption_added.substring(0, 60);

                        }
                        System.out.println("bbbb m" + caption_added);
                    }

                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                }
            } else {
                // Reached only for a caption of exactly 40 characters: shown unchanged, with no
                // link, on at most two lines.
                holder.txt_caption.setText(caption_added);
                holder.txt_caption.setMaxLines(2);
            }

            // The toggle state lives in the holder, so it follows the recycled card view rather
            // than the data item.
            holder.txt_caption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding shows the full caption with no link, allows up to 100 lines, and
                    // stretches the view's height to fill its parent.
                    if (!holder.clicked_text) {
                        holder.txt_caption.setMaxLines(100);
                        holder.txt_caption.setText(model_popup_photo.getCaption());
                        holder.clicked_text = true;

                        ViewGroup.LayoutParams params = holder.txt_caption.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                        holder.txt_caption.setLayoutParams(params);
                    } else if (holder.clicked_text) {
                        // Collapsing rebuilds the short caption with the same length and
                        // line-count rules as binding, then sets the height back to WRAP_CONTENT.
                        holder.clicked_text = false;

                        String caption_added = model_popup_photo.getCaption();

                        // Unlike binding, short captions here are not first cut to 30 characters,
                        // so a 35-character caption collapses to its full text.
                        if (caption_added.length() < 40) {
                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(caption_added);

                            } else
                                holder.txt_caption.setText(caption_added);

                            System.out.println("eeee a" + model_popup_photo.getCaption());
                            if (holder.txt_caption.getLineCount() > 2) {
                                String caption_ins = model_popup_photo.getCaption();
                                String[] caption_ins_split = caption_ins.split("\n");

                                System.out.println("eeee b" + model_popup_photo.getCaption());
                                if (caption_ins_split.length > 2) {
                                    caption_added = caption_ins_split[0] + caption_ins_split[1];
                                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                                    System.out.println("eeee c");
                                    if (holder.txt_caption.getLineCount() > 2) {
                                        caption_added = caption_ins_split[0];

                                        if (caption_added.length() > 60) {

                                            caption_added = caption_added.substring(0, 60);
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        } else
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        System.out.println("eeee d" + model_popup_photo.getCaption());
                                    }
                                    if (holder.txt_caption.getLineCount() == 1 && caption_ins_split.length > 2) {
                                        caption_added = caption_ins_split[0] + caption_ins_split[1];

                                        if (caption_added.length() > 60) {

                                            caption_added = caption_added.substring(0, 60);
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        } else
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        System.out.println("eeee e" + model_popup_photo.getCaption());
                                    }
                                } else {
                                    if (caption_added.length() > 60) {

                                        caption_added = caption_added.substring(0, 60);

                                    }
                                    System.out.println("eeee f" + model_popup_photo.getCaption());
                                }
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                            }
                        } else if (caption_added.length() > 40) {
                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("eeee g" + model_popup_photo.getCaption());
                            if (holder.txt_caption.getLineCount() > 2) {
                                String caption_ins = model_popup_photo.getCaption();
                                String[] caption_ins_split = caption_ins.split("\n");


                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                                System.out.println("eeee h" + model_popup_photo.getCaption());
                                if (caption_ins_split.length > 2) {
                                    caption_added = caption_ins_split[0] + caption_ins_split[1];
                                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                                    System.out.println("eeee i" + model_popup_photo.getCaption());
                                    if (holder.txt_caption.getLineCount() > 2) {
                                        caption_added = caption_ins_split[0];

                                        if (caption_added.length() > 60) {

                                            caption_added = caption_added.substring(0, 60);
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        } else
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        System.out.println("eeee j" + model_popup_photo.getCaption());
                                        if (holder.txt_caption.getLineCount() > 2) {
                                            caption_added = caption_ins_split[0];

                                            if (caption_added.length() > 60) {

                                                caption_added = caption_added.substring(0, 60);
                                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                            } else
                                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                            System.out.println("eeee k" + model_popup_photo.getCaption());
                                        }
                                    }
                                    if (holder.txt_caption.getLineCount() == 1 && caption_ins_split.length > 2) {
                                        caption_added = caption_ins_split[0] + caption_ins_split[1];

                                        if (caption_added.length() > 60) {

                                            caption_added = caption_added.substring(0, 60);
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        } else
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        System.out.println("eeee l" + model_popup_photo.getCaption());
                                    }
                                } else {
                                    if (caption_added.length() > 60) {

                                        caption_added = caption_added.substring(0, 60);

                                    }
                                    System.out.println("eeee m" + model_popup_photo.getCaption());
                                }

                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                            }
                        }

                        // Restores content-sized height after the expanded state's MATCH_PARENT.
                        ViewGroup.LayoutParams params = holder.txt_caption.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.txt_caption.setLayoutParams(params);
                    }
                }
            });

            // fit() sizes the download to the ImageView's measured bounds. The progress drawable
            // shows while loading, and the no-image drawable shows on failure.
            Picasso.with(c).load(model_popup_photo.getUrl()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).
                    placeholder(R.drawable.progress_animation).into(holder.img_display);

            // getFrom() must be non-null here. Entries built by InstaList carry a different tag,
            // so they take the else branch and show only the title.
            if (model_popup_photo.getFrom().equals("shop")) {
                holder.txt_username.setText(model_popup_photo.getTitle() + "'s Photo");
                holder.img_user.setVisibility(View.VISIBLE);
                Picasso.with(c).load(model_popup_photo.getUrl_img_user()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).
                        placeholder(R.drawable.progress_animation).into(holder.img_user);
            } else {
                holder.txt_username.setText(model_popup_photo.getTitle());
                holder.img_user.setVisibility(View.VISIBLE);
                Picasso.with(c).load(model_popup_photo.getUrl_img_user()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).
                        placeholder(R.drawable.progress_animation).into(holder.img_user);
            }

        }

        @Override
        public int getItemCount() {
            return model_popup_photos.size();
        }

        /**
         * Holds the card's views, looked up once per inflated card so rebinding avoids repeated
         * findViewById calls.
         */
        class PopupItemViewHolder extends RecyclerView.ViewHolder {
            TextView txt_username, txt_caption, txt_captionLong;
            ImageView img_display;
            CircularImageView img_user;
            /**
             * Starts false for each new holder and is flipped only by the caption click listener.
             */
            Boolean clicked_text;

            public PopupItemViewHolder(View itemView) {
                super(itemView);

                txt_username = itemView.findViewById(R.id.txt_username);
                txt_caption = itemView.findViewById(R.id.txt_caption);
                img_display = itemView.findViewById(R.id.img_display);
                img_user = itemView.findViewById(R.id.img_user);

                clicked_text = false;
            }
        }
    }

    /**
     * Shows each Place_Info_Review's feature image as a tile. Tapping any tile opens the slider
     * over the fragment's image_slider list at that tile's position.
     */
    public class PlaceInfoReviewImageAdapter extends RecyclerView.Adapter<PlaceInfoReviewImageAdapter.PlaceInfoReviewImageViewHolder> {
        Context c;
        ArrayList<Place_Info_Review> place_info_reviews;

        public PlaceInfoReviewImageAdapter(Context c, ArrayList<Place_Info_Review> place_info_reviews) {
            this.c = c;
            this.place_info_reviews = place_info_reviews;
        }

        @Override
        public PlaceInfoReviewImageAdapter.PlaceInfoReviewImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_placeinfo_list_image, parent, false);

            return new PlaceInfoReviewImageAdapter.PlaceInfoReviewImageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PlaceInfoReviewImageAdapter.PlaceInfoReviewImageViewHolder holder, final int position) {
            // position indexes this adapter's own list, which sets both the tile image and the
            // start index sent on tap.
            final Place_Info_Review place_info_review = place_info_reviews.get(position);

            // The image address is a fixed host prefix plus getFeature_img(), so feature_img is
            // expected to hold a path relative to that host.
            Picasso.with(getActivity()).load("https://storage.example" + place_info_review.getFeature_img()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).
                    placeholder(R.drawable.progress_animation).into(holder.image_review);

            // Lets the ImageView adjust its bounds to keep the loaded image's aspect ratio.
            holder.image_review.setAdjustViewBounds(true);

            holder.image_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses getActivity() as the context, so the fragment must be attached when the
                    // tile is tapped.
                    Intent in = new Intent(getActivity(), SliderImage_Travel_User.class);
                    // The slider receives the fragment-level lists, not this adapter's review
                    // list, so a tile opens the matching slide only when both lists are in the
                    // same order.
                    in.putStringArrayListExtra("image_url", image_slider);
                    in.putStringArrayListExtra("thumbnail_url", image_slider);
                    in.putStringArrayListExtra("description_array", description_array);

                    Bundle b = new Bundle();
                    b.putString("title", ctitle);
                    // "date" is always sent as the string "0".
                    b.putString("date", "0");
                    // The adapter position captured when this view was bound; it becomes the
                    // slider's start index.
                    b.putInt("position", position);
                    in.putExtras(b);
                    startActivity(in);
                }
            });

        }

        @Override
        public int getItemCount() {
            return place_info_reviews.size();
        }

        class PlaceInfoReviewImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;

            public PlaceInfoReviewImageViewHolder(View v1) {
                super(v1);

                image_review = v1.findViewById(R.id.image_review);
            }
        }
    }

    /**
     * Groups one folder's title, name and cover image with lists of image, name and caption
     * strings. The setters store the given lists by reference, so later changes to them show
     * through the getters.
     */
    public class Place_Info_Gallery_Model {

        String folder_title, folder_name, folder_img;
        /**
         * The three lists start null until their setters are called.
         */
        ArrayList<String> img, name, caption;

        public String getFolder_title() {
            return folder_title;
        }

        public void setFolder_title(String folder_title) {
            this.folder_title = folder_title;
        }

        public String getFolder_name() {
            return folder_name;
        }

        public void setFolder_name(String folder_name) {
            this.folder_name = folder_name;
        }

        public String getFolder_img() {
            return folder_img;
        }

        public void setFolder_img(String folder_img) {
            this.folder_img = folder_img;
        }

        public ArrayList<String> getImg() {
            return img;
        }

        public void setImg(ArrayList<String> img) {
            this.img = img;
        }

        public ArrayList<String> getName() {
            return name;
        }

        public void setName(ArrayList<String> name) {
            this.name = name;
        }

        public ArrayList<String> getCaption() {
            return caption;
        }

        public void setCaption(ArrayList<String> caption) {
            this.caption = caption;
        }
    }

    /*
     * Shows a post's voucher cards with a countdown to each voucher's expiry, lets the user report the
     * post, tracks whether the post is already reported, and records video views. Report_Places sends
     * one report using postid and akey. On success it pads boolean_checkbox_report with one "0" per
     * report option, then starts Reported_JSON. Reported_JSON fetches every report for akey, collects
     * their post ids into reported_item and, if postid is among them, sets reported and fills
     * report_purple. ReportListAdapter reads and writes boolean_checkbox_report by position. Every
     * network task does its I/O in doInBackground and only touches the UI in onPostExecute.
     */



    /**
     * Sends one report for postid carrying the text given to the constructor, then refreshes
     * the reported state through Reported_JSON.
     */
    public class Report_Places extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count;
        String success;
        boolean no_connection = false;
        String report_string;

        public Report_Places(String report_string){
            this.report_string = report_string;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                report_string = URLEncoder.encode(report_string, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // report_string is form-encoded above, so "wrong price" becomes "wrong+price". The
            // replace below turns the literal space before "&type" into "%20", so the value
            // always ends in "%20".
            String str_enter_json = "https://app-server.example/action/action.php?app=1&method=report&target="+postid+"&value="+report_string+" &type=wrong&aKey="+akey;
            str_enter_json = str_enter_json.replace(" ","%20");
            String jsonStr;

            URL url = null;
            try {
                url = new URL(str_enter_json);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // optional default is GET

                con.setRequestMethod("GET");

                // getResponseCode sends the request. For an error status, getInputStream below
                // throws an IOException, which lands in the catch and is treated like a lost
                // connection.
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                jsonStr = response.toString();

                try {

                    JSONObject jObject = new JSONObject(jsonStr);

                    // A body without a "success" key throws a JSONException, which is only
                    // printed, so the task still counts as sent.
                    success = jObject.getString("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                // Failure is recorded in a flag because doInBackground runs off the main
                // thread; onPostExecute shows the alert on the UI thread.
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);

            if (no_connection == true){
                connection_alert();
            }

            else {

                // Existing entries are kept and new "0" entries go to the end. After n options
                // the adapter reads indexes 0 to n-1, so earlier values at those positions
                // survive.
                for (int i = 0; i < model_reported_lists.size(); i++) {
                    boolean_checkbox_report.add("0");
                }
                // Re-fetches the report list so the report icon reflects the report just sent.
                new Reported_JSON().execute();
                Toast.makeText(getActivity(), "Thank you for contribution. To view your report, please click the report button ", Toast.LENGTH_LONG).show();

            }


        }
    }

    /**
     * Binds Model_Voucher entries to cardview_voucher cards: image, price labels by deal type,
     * discount, grab count and an expiry countdown. A tap opens FreeVoucherDetails for that
     * product.
     */
    public class FreeVoucherAdapter extends  RecyclerView.Adapter<FreeVoucherAdapter.FreeVoucherViewHolder>{

        Context c;
        ArrayList<Model_Voucher> model_vouchers;

        public FreeVoucherAdapter(Context c, ArrayList<Model_Voucher> model_vouchers) {
            this.c = c;
            this.model_vouchers = model_vouchers;
        }

        @Override
        public FreeVoucherViewHolder onCreateViewHolder(ViewGroup parent, int i) {

            View v = LayoutInflater.from(c).inflate(R.layout.cardview_voucher,parent,false);
            return new FreeVoucherViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FreeVoucherViewHolder myViewHolder, int i) {
            final Model_Voucher model_voucher = model_vouchers.get(i);
            myViewHolder.txtName.setText(model_voucher.getName());

            String sfilter = model_voucher.getImg_path();
            String image_path_m = model_voucher.getImage_path_m();

            // prefer the medium image when one is given
            if (!image_path_m.equals("")) {
                sfilter = model_voucher.getImage_path_m();
            }
            // Picasso shows the progress animation while the image loads, shows the
            // placeholder drawable if loading fails, and crops to the thumbnail size set in
            // the holder.
            Picasso.with(c)
                    .load(sfilter)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(myViewHolder.item_thumbnail);

            //Splitting the date to get time differences
            Calendar calendar = Calendar.getInstance();
            // Today is formatted as yyyy-MM-dd and parsed back, which cuts it to local
            // midnight. The difference is then a whole number of days: an expiry three days
            // ahead gives 3 × 86,400,000 = 259,200,000 ms, counted from midnight rather than
            // from the current time.
            java.text.SimpleDateFormat date_format = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formattedDate = date_format.format(calendar.getTime());

            String expired_string = model_voucher.getExpired();
            String current_time = formattedDate;

            System.out.println("current date "+current_time+" ---- expired date "+expired_string);

            long time_diff_milis = 0;


            try{
                java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd" , Locale.US);

                Date d1 = null;
                Date d2 = null;

                d1 = simpleDateFormat.parse(current_time);
                Calendar calendar_current = Calendar.getInstance();
                calendar_current.setTime(d1);

                d2 = simpleDateFormat.parse(expired_string);
                Calendar calendar_expired = Calendar.getInstance();
                calendar_expired.setTime(d2);

                long current_mili = calendar_current.getTimeInMillis();
                long expired_mili = calendar_expired.getTimeInMillis();
                time_diff_milis = expired_mili - current_mili;

            }
            catch(ParseException e){
                // An unparsable expiry string leaves time_diff_milis at 0, so no timer is
                // started for this card.
                e.printStackTrace();
            }

            // A zero difference happens when the expiry is today or parsing failed; in both
            // cases startTimer is skipped, and a timer left from the card's earlier voucher is
            // stopped.
            if (time_diff_milis != 0) {
                myViewHolder.startTimer(time_diff_milis);
            } else if (myViewHolder.countDownTimer != null) {
                myViewHolder.countDownTimer.cancel();
                myViewHolder.countDownTimer = null;
                myViewHolder.countdown_days.setText("0");
                myViewHolder.countdown_hours.setText("0");
                myViewHolder.countdown_minute.setText("0");
                myViewHolder.countdown_seconds.setText("0");
            }

            // Only the values 0 and 1 set the label texts; any other value leaves txtDealsDay
            // and txtPrice unchanged on this holder.
            if (model_voucher.getIsdealsoftheday() == 0) {

                //Splitting the date to get time differences
                Calendar calendar_current_0 = Calendar.getInstance();
                java.text.SimpleDateFormat date_format_current_0 = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String formattedDate_current_0 = date_format_current_0.format(calendar_current_0.getTime());

                String expired_string_0 = model_voucher.getExpired();
                String current_time_0 = formattedDate_current_0;

                java.text.SimpleDateFormat simpleDateFormat_0 = new java.text.SimpleDateFormat("yyyy-MM-dd" , Locale.US);
                long time_diff_milis_0 = 0;

                try {

                    Date d1_current_0 = null;
                    Date d2_expired_0 = null;

                    d1_current_0 = simpleDateFormat_0.parse(current_time_0);
                    Calendar calendar_0_0 = Calendar.getInstance();
                    calendar_0_0.setTime(d1_current_0);

                    d2_expired_0 = simpleDateFormat_0.parse(expired_string_0);
                    Calendar calendar_expired_0 = Calendar.getInstance();
                    calendar_expired_0.setTime(d2_expired_0);

                    long current_mili_0 = calendar_0_0.getTimeInMillis();
                    long expired_mili_0 = calendar_expired_0.getTimeInMillis();
                    time_diff_milis_0 = expired_mili_0 - current_mili_0;
                }

                catch(ParseException e){
                    e.printStackTrace();
                }

                // There are 86,400,000 ms in a day. Integer division of the whole-day
                // difference gives the day count, for example 259,200,000 / 86,400,000 = 3.
                long day_hours = 1000 * 60 * 60 * 24;
                long day_count_aft_hours = time_diff_milis_0 / day_hours;

                myViewHolder.txtDealsDay.setText("Get Free voucher for");
                // Only "Free Deals" prices get the "RM " prefix; "All Meals" and "Free Item"
                // prices are shown exactly as stored.
                if (model_voucher.getDealstype().equals("Free Deals")) {
                    myViewHolder.txtPrice.setText("RM " + model_voucher.getPrice());
                }
                else if (model_voucher.getDealstype().equals("All Meals")) {
                    myViewHolder.txtPrice.setText(model_voucher.getPrice());
                }
                else if (model_voucher.getDealstype().equals("Free Item")) {
                    myViewHolder.txtPrice.setText(model_voucher.getPrice());
                }



            }

            else if (model_voucher.getIsdealsoftheday() == 1) {

                myViewHolder.txtDealsDay.setText("Free Deals Day");

                if (model_voucher.getDealstype().equals("Free Deals")) {
                    myViewHolder.txtPrice.setText("Get free voucher for RM " + model_voucher.getPrice());
                }
                else if (model_voucher.getDealstype().equals("All Meals")) {
                    myViewHolder.txtPrice.setText("Get free voucher for " + model_voucher.getPrice());
                }

                else if (model_voucher.getDealstype().equals("Free Item")){
                    myViewHolder.txtPrice.setText("Get free voucher for " + model_voucher.getPrice());
                }
            }

            // load the textview Orig price//
            if (model_voucher.getDealstype().equals("Free Deals")) {
                myViewHolder.txtDealsType.setText("Original Price");
                // "%,.2f" adds digit grouping and two decimals using the default locale, so
                // 1234.5 shows as "1,234.50". The "Free Item" branch uses "%.2f" and shows
                // "1234.50".
                myViewHolder.txtOri_Price.setText("RM " + String.format("%,.2f",model_voucher.getOri_price()));
                // The values "none", "null", "", and a lone "%" all become "0.00". Anything
                // else has its "%" removed, is parsed as a double and truncated, so "15.5%"
                // shows as 15. Other non-numeric text makes Double.valueOf throw a
                // NumberFormatException.
                int dis_amount =  (int) Double.valueOf((!model_voucher.getDisamount().equals("none") && !model_voucher.getDisamount().equals("null") && !model_voucher.getDisamount().equals("") && !model_voucher.getDisamount().equals("%") ? model_voucher.getDisamount().replace("%", "") : "0.00").trim()).doubleValue();
                myViewHolder.txtDisAmount.setText("Discount : " + dis_amount + "%");
            }
            else if (model_voucher.getDealstype().equals("All Meals")) {
                myViewHolder.txtDealsType.setText("Discount Voucher");
                myViewHolder.txtOri_Price.setText(" - ");
                int dis_amount =  (int) Double.valueOf((!model_voucher.getDisamount().equals("none") && !model_voucher.getDisamount().equals("null") && !model_voucher.getDisamount().equals("") && !model_voucher.getDisamount().equals("%") ? model_voucher.getDisamount().replace("%", "") : "0.00").trim()).doubleValue();
                myViewHolder.txtDisAmount.setText("Discount : " + dis_amount + "%");
            }

            else if (model_voucher.getDealstype().equals("Free Item")) {
                // A "Free Item" card never sets a discount, so txtDisAmount keeps whatever
                // text the layout or a recycled card left.
                myViewHolder.txtDealsType.setText("Original Price");
                myViewHolder.txtOri_Price.setText("RM " + String.format("%.2f",model_voucher.getOri_price()));
            }

            myViewHolder.txtTotGrab.setText("Total Grab : "+model_voucher.getTotgrab());

            // A new listener is set on every bind and captures this voucher, so a recycled
            // holder opens the product it currently shows rather than the one it showed
            // before.
            myViewHolder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int itemPosition) {
                    openDetailActivity(model_voucher.getId_product());
                }
            });


        }

        @Override
        public int getItemCount() {
            return model_vouchers.size();
        }

        /**
         * Starts FreeVoucherDetails with the product id in the "ID_PRODUCT" extra, using the
         * adapter's context.
         */
        private void openDetailActivity(String id_product) {
            Intent intent = new Intent(c, FreeVoucherDetails.class);
            intent.putExtra("ID_PRODUCT", id_product);
            c.startActivity(intent);
        }

        /**
         * Caches the card's views, sizes the thumbnail from a stored screen width, forwards
         * taps to the listener set at bind time, and owns at most one countdown timer.
         */
        public  class FreeVoucherViewHolder extends RecyclerView.ViewHolder implements  android.view.View.OnClickListener {

            TextView txtName,txtDealsDay,txtOri_Price,txtPrice,txtDisAmount,txtTotGrab,txtDesc_Short,txtDealsType;
            ImageView item_thumbnail;
            ItemClickListener itemClickListener;
            CountDownTimer countDownTimer;
            TextView countdown_days;
            TextView countdown_hours;
            TextView countdown_minute;
            TextView countdown_seconds;

            public FreeVoucherViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtDealsDay = (TextView) itemView.findViewById(R.id.txtDealsDay);
                txtOri_Price = (TextView) itemView.findViewById(R.id.txtOri_Price);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                txtDisAmount = (TextView) itemView.findViewById(R.id.txtDisAmount);
                txtTotGrab = (TextView) itemView.findViewById(R.id.txtTotGrab);
                item_thumbnail = (ImageView)itemView.findViewById(R.id.item_thumbnail);
                txtDealsType = (TextView) itemView.findViewById(R.id.txtDealsType);
                txtDesc_Short =(TextView) itemView.findViewById(R.id.txtDesc_Short);
                // The short description is always hidden on voucher cards.
                txtDesc_Short.setVisibility(View.GONE);
                txtDealsDay.setTextColor(c.getResources().getColor(R.color.grey));

                countdown_days = (TextView) itemView.findViewById(R.id.countdown_days);
                countdown_hours = (TextView) itemView.findViewById(R.id.countdown_hours);
                countdown_minute = (TextView) itemView.findViewById(R.id.countdown_minute);
                countdown_seconds= (TextView) itemView.findViewById(R.id.countdown_seconds);


                // mengambil nilai preference
                final SharedPreferences pref = c.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                // Reads the width stored under "Width" in the "ScreenResolution" preferences
                // and falls back to 700 when none is saved.
                int width = pref.getInt("Width", 700);

                // code to set the height of the view
                ViewGroup.LayoutParams params = item_thumbnail.getLayoutParams();
                params.width = width;
                // Height is 0.714 of the width, truncated to an int, so a width of 700 gives
                // 499.
                params.height = (int) (width * 0.714);
                item_thumbnail.setAdjustViewBounds(true);
                item_thumbnail.setLayoutParams(params);
                System.out.println("New params for imageview " + params.height + " " + params.width);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic)
            {
                this.itemClickListener=ic;
            }

            @Override
            public void onClick(View view) {
                // The position is passed on, but the listener set in onBindViewHolder ignores
                // it and opens the voucher it captured.
                itemClickListener.onItemClick(getLayoutPosition());

            }

            /**
             * Counts down from the given number of milliseconds and writes days, hours,
             * minutes and seconds into the four countdown views.
             */
            private void startTimer(long time_milis_diff) {
                // a recycled holder must not keep the previous item's timer running
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // Ticking every 500 ms keeps the seconds field changing at least once per
                // second even when ticks arrive late.
                countDownTimer = new CountDownTimer(time_milis_diff, 500) {
                    public void onTick(long millisUntilFinished) {
                        // For example, 90,061,000 ms left is 90,061 seconds: 90,061 / 86,400 =
                        // 1 day, 3,661 / 3,600 = 1 hour, 61 / 60 = 1 minute, and 1 second.
                        long seconds = millisUntilFinished / 1000;

                        long sec = seconds % 60;
                        long min = (seconds % 3600) / 60;
                        long hours     = (seconds % 86400) / 3600;
                        long days     = seconds / 86400;


                        countdown_days.setText("" + days);
                        countdown_hours.setText("" + hours);
                        countdown_minute.setText("" + min);
                        countdown_seconds.setText("" + sec);
                    }

                    // Nothing is reset when the timer ends, so the last tick's values stay on
                    // screen.
                    public void onFinish() {
                    }
                }.start();
            }


        }
    }

    /**
     * Fetches all reports for akey, records every post id in reported_item and the current
     * post's description in json_reported, then marks the report icon if postid was reported.
     */
    public class Reported_JSON extends AsyncTask<String, String, String> {
        int product_count;
        String report_string;
        String success;
        boolean no_connection = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Unlike the report URL, this one has no target: the server returns every report
            // for the key, and the client filters by postid.
            String str_enter_json = "https://app-server.example/action/action.php?app=1&method=report&action=view&aKey="+akey;
            str_enter_json = str_enter_json.replace(" ","%20");
            String jsonStr;

            URL url = null;
            try {
                url = new URL(str_enter_json);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // optional default is GET

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                jsonStr = response.toString();
                System.out.println(response.toString());

                try {

                    JSONObject jObject = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray jsonArray_reported_list = jObject.getJSONArray("result");

                    JSONObject c_reported;
                    for (int i = 0; i < jsonArray_reported_list.length(); i++) {
                        c_reported = jsonArray_reported_list.getJSONObject(i);

                        // Every post id is stored, not just matching ones, so onPostExecute
                        // scans the whole accumulated list.
                        reported_item.add(c_reported.getString("post_id"));
                        if (postid.equals(c_reported.getString("post_id"))) {

                            // When several entries match postid, the last one's description
                            // wins.
                            json_reported = c_reported.getString("report_description");

                        }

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
        protected void onPostExecute(String r) {
            super.onPostExecute(r);

            if (no_connection == true){
                connection_alert();
            }

            else{

                // reported_item also holds ids from earlier runs, so a match found on any
                // previous fetch still marks the post.
                for (int i = 0 ; i < reported_item.size() ; i++) {

                    if (postid.equals(reported_item.get(i))) {

                        reported = "yes";
                        // This only switches the icon to the filled drawable; nothing here
                        // switches it back.
                        report_purple.setImageResource(R.drawable.report_purple_filled);

                    }

                }

            }

        }
    }

    /**
     * Lists report options with a checkbox each and mirrors every checkbox into
     * boolean_checkbox_report at the item's position.
     */
    public class ReportListAdapter extends  RecyclerView.Adapter<ReportListAdapter.ReportListViewHolder>{

        Context c;
        ArrayList<Model_Reported_List> model_reported_lists;

        public ReportListAdapter(Context c, ArrayList<Model_Reported_List> model_reports) {
            this.c = c;
            this.model_reported_lists = model_reports;
        }

        @Override
        public ReportListViewHolder onCreateViewHolder(ViewGroup parent, int i) {

            View v = LayoutInflater.from(c).inflate(R.layout.cardview_reportlist,parent,false);
            return new ReportListViewHolder(v);
        }


        @Override
        public void onBindViewHolder(final ReportListViewHolder myViewHolder, final int i) {

            final Model_Reported_List model_reported_list = model_reported_lists.get(i);


            // get(i) throws an IndexOutOfBoundsException unless boolean_checkbox_report
            // already has an entry at i, which Report_Places fills with "0" per option.
            if (boolean_checkbox_report.get(i).equals("1")){
                myViewHolder.checkbox.setChecked(true);
            }
            else{
                myViewHolder.checkbox.setChecked(false);
            }

            myViewHolder.txtReport.setText(model_reported_list.getReport_type());


            myViewHolder.checkbox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A click has already toggled the box, so isChecked returns the new state,
                    // and that state is stored as "1" or "0".
                    if (!myViewHolder.checkbox.isChecked()) {
                        myViewHolder.checkbox.setChecked(false);
                        myViewHolder.checkbox.setVisibility(View.VISIBLE);
                        boolean_checkbox_report.set(i, "0");

                    }
                    else{
                        boolean_checkbox_report.set(i, "1");
                        myViewHolder.checkbox.setChecked(true);
                        myViewHolder.checkbox.setVisibility(View.VISIBLE);

                    }
                }
            });


            // clear the stored state when the checkbox gets unchecked
            myViewHolder.checkbox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        // Only unchecking writes here; checking is recorded by the click
                        // listener above, and both paths agree on "0" for an unchecked box.
                        public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
                            if (!checked) {
                                boolean_checkbox_report.set(i, "0");

                            }
                        }
                    });


        }

        @Override
        public int getItemCount() {
            return model_reported_lists.size();
        }

        public  class ReportListViewHolder extends RecyclerView.ViewHolder {

            TextView txtReport;
            CheckBox checkbox;

            public ReportListViewHolder(View itemView) {
                super(itemView);

                txtReport = (TextView) itemView.findViewById(R.id.txtReport);
                checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }

        }

    }



    /**
     * Tells the server that the video with the id given to the constructor was viewed. It
     * reports only a failed connection back to the user.
     */
    public class updateView extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count, is_like = 0 ,is_dislike = 0;
        String total_like_clicked;
        String video_id_clicked,total_dislike_clicked;
        String success;
        boolean no_connection = false;


        public updateView (String video_id_clicked){
            this.video_id_clicked = video_id_clicked;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // The URL path comes from place_name, pid and post_name with no escaping, followed
            // by the action and video id as query parameters.
            String str_enter_json = "https://app-server.example/on/video/"+ place_name+ "/" + pid + "/@" + post_name + "/d-only?action=addView&video_id="+video_id_clicked ;

            System.out.print(str_enter_json);
            try {

                URL obj = new URL(str_enter_json);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + str_enter_json);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                // The response body is read and printed but never parsed; only an IOException
                // changes what the user sees.
                in.close();

                //print result
                System.out.println(response.toString());

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);

            // A successful view leaves the UI unchanged; only a failure calls
            // connection_alert.
            if (no_connection == true){
                connection_alert();
            }

        }
    }

    /*
     * Runs the network work behind an item's overview screen: marking and unmarking the item named by
     * postid as a favourite, loading the user's favourite list with a one-hour local cache, and
     * fetching the merchant's free-voucher deals. Each job is an AsyncTask whose doInBackground does a
     * blocking GET and parses the JSON reply into fields of this fragment, and whose onPostExecute
     * updates views on the main thread. Favorite_Places and UnFavorite_Places both finish a successful
     * change by wiping the cached favourite list and starting Favorite_JSON with clear set, so the
     * list is fetched again at once. postid, akey, language and merchantid must be set before any task
     * runs, since they are built into the request URLs.
     */

    /**
     * Plain holder of rating values with getters and setters only.
     */
    public class Rating_Value{
        String review_type,category,rating_type_desc;
        int item_type,rating_total,rating_count,actual_rating_count,rating_type;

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
     * Asks the server to remove postid from the favourites, showing a progress dialog for the
     * whole request.
     */
    public class UnFavorite_Places extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection=false;
        String success;
        int product_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://travel-app.example/action/action.php?app=true&method=favorite&target="+postid+"&action=unfavorite&aKey="+akey;
            // the access key is masked before the URL is printed
            String maskedUrl = url.substring(0, url.indexOf("aKey=") + 5) + "***";

            // The substring keeps everything up to and including "aKey=" (its index plus five
            // characters) and puts *** in place of the key, so the printed URL leaves the key out.
            System.out.print(maskedUrl);




            URL obj = null;
            try {
                obj = new URL(url);

                // Any IOException, including a failed connect or an error status raised by
                // getInputStream, sets no_connection; a body that is not JSON only prints a stack
                // trace and leaves success null.
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + maskedUrl);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("RESULT -> " + response.toString());





                try {
                    JSONObject jobj = new JSONObject(response.toString());
                    success = jobj.getString("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }

        /**
         * Runs on the main thread; a null or unexpected success string leaves every icon and the
         * cache as they were.
         */
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            if(no_connection){
                connection_alert();
            }
            else {


                System.out.println("here unfav "+success);

                // The reply word is "unfavourite" with a u, unlike the "unfavorite" action sent in
                // the URL.
                if("unfavourite".equals(success)){
                    System.out.println("okay unfav");

                    Travel_Details_OverView_Updated_Fragment.this.already_in_fav = 0;
                    Travel_Details_OverView_Updated_Fragment.this.circle_grey.setImageResource(R.drawable.circle_grey);
                    Travel_Details_OverView_Updated_Fragment.this.love_grey.setImageResource(R.drawable.love_grey);
                    circle_grey_placeinfo.setImageResource(R.drawable.circle_grey);
                    love_grey_placeinfo.setImageResource(R.drawable.love_grey);

                    // commit writes the cleared cache synchronously, so the refresh started next
                    // cannot read the old list; its clear flag also forces it to go to the
                    // network.
                    getActivity().getSharedPreferences("Local_FavouriteJSON", Context.MODE_PRIVATE).edit().clear().commit();

                    new Favorite_JSON(true).execute();

                }

            }



            // The dialog is dismissed on every path, including after the connection alert.
            pd.dismiss();
        }

    }

    /**
     * Works like UnFavorite_Places with action=favorite: on a "favourite" reply it sets
     * already_in_fav to 1, turns all four icons red and reloads the favourite list.
     */
    public class Favorite_Places extends AsyncTask<String,String,String>{
        ProgressDialog pd;
        boolean no_connection=false;
        String success;
        int product_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://travel-app.example/action/action.php?app=true&method=favorite&target="+postid+"&action=favorite&aKey="+akey;
            // the access key is masked before the URL is printed
            String maskedUrl = url.substring(0, url.indexOf("aKey=") + 5) + "***";

            System.out.print(maskedUrl);


            URL obj = null;
            try {
                obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + maskedUrl);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("RESULT -> " + response.toString());



                try {
                    JSONObject jobj = new JSONObject(response.toString());
                    success = jobj.getString("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }

        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            if(no_connection){
                connection_alert();
            }
            else {

                System.out.println("here fav "+success);


                if("favourite".equals(success)){
                    System.out.println("okay fav "+success);

                    Travel_Details_OverView_Updated_Fragment.this.already_in_fav = 1;
                    Travel_Details_OverView_Updated_Fragment.this.circle_grey.setImageResource(R.drawable.circle_red);
                    Travel_Details_OverView_Updated_Fragment.this.love_grey.setImageResource(R.drawable.love_red);
                    circle_grey_placeinfo.setImageResource(R.drawable.circle_red);
                    love_grey_placeinfo.setImageResource(R.drawable.love_red);

                    getActivity().getSharedPreferences("Local_FavouriteJSON", Context.MODE_PRIVATE).edit().clear().commit();

                    new Favorite_JSON(true).execute();

                }

            }

            pd.dismiss();
        }




    }

    /**
     * Loads the user's favourite post ids, from the Local_FavouriteJSON preferences when fresh or
     * from the server otherwise, then hands off to checkFavorited.
     */
    public class Favorite_JSON extends AsyncTask<String,String,String>{
        /**
         * clear forces a network fetch even when the cache is still fresh.
         */
        boolean no_connection=false, clear;

        public Favorite_JSON(boolean clear) {
            this.clear = clear;
        }

        String success;
        int product_count;
        Context app_context;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            app_context = getActivity().getApplicationContext();


        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://travel-app.example/action/action.php?app=1&method=favorite&action=view&aKey="+akey;
            language.equals("zh");
            String response_data = "";
            Calendar c = Calendar.getInstance();
            // The current time and the saved time are both formatted and parsed with this
            // minute-level pattern, so the computed age drops seconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm",Locale.US);

            String formattedDate = df.format(c.getTime());

            SharedPreferences sp2 = app_context.getSharedPreferences("Local_FavouriteJSON", Context.MODE_PRIVATE);
            response_data = sp2.getString("favjson","");
            String js_akey = sp2.getString("saved_akey","");
            String js_lang = sp2.getString("saved_lang","");

            String time = sp2.getString("datesave","");

            // With no saved time, the cache counts as saved now, giving an age of zero.
            if (time.equals("")){
                time=formattedDate;
            }
            long l=0;
            try {
                Date d1 = df.parse(formattedDate);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(d1);
                Date d2 = df.parse(time);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(d2);
                // time elapsed since the cached data was saved
                l = cal1.getTimeInMillis() - cal2.getTimeInMillis();
            }
            catch(ParseException e1){
                e1.printStackTrace();
            }


            // Integer division floors the age: saved at 10:15 and now 11:05 gives 3,000,000 ms,
            // which is 0 hours and keeps the cache, while 11:20 gives 3,900,000 ms, which is 1
            // hour and forces a fetch.
            long h = l / (1000 * 60 * 60);
            long hourDiff = h;
            // A cache written under another key or language is emptied here, so switching either
            // always leads to a fetch.
            if (!js_akey.equals(akey)){
                response_data="";

            }
            if (!js_lang.equals(language)){
                response_data="";

            }



            // the cached list is reused while it is less than an hour old
            if(hourDiff<1&&!response_data.equals("")&&!clear) {

            }
            else {

                // the access key is masked before the URL is printed
                String maskedUrl = url.substring(0, url.indexOf("aKey=") + 5) + "***";
                System.out.print(maskedUrl);

                URL obj = null;
                try {
                    obj = new URL(url);

                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + maskedUrl);
                    System.out.println("Response Code : " + responseCode);
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    response_data = response.toString();


                    // The raw body is cached as it came, without checking that it parses, together
                    // with the key, language and formatted time that the next run compares; apply
                    // writes it in the background.
                    SharedPreferences sharedPref = app_context.getSharedPreferences(
                            "Local_FavouriteJSON", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("favjson", response.toString());
                    editor.putString("saved_akey", akey);
                    editor.putString("saved_lang", language);
                    editor.putString("datesave", formattedDate);
                    editor.apply();


                } catch (IOException e) {
                    // When the fetch fails, response_data keeps whatever the cache held and is
                    // still parsed below, but onPostExecute then shows the alert instead of
                    // calling checkFavorited.
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }

            }


            // favorited_item is cleared only once a "result" array is found, so a reply without
            // one keeps the previous ids; an item without post_id ends the loop, keeping the ids
            // already added.
            if (!response_data.equals("")) {

                try {
                    JSONObject json = new JSONObject(response_data);
                    JSONArray result = json.getJSONArray("result");
                    favorited_item.clear();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);

                        String id_product = item.getString("post_id");


                        favorited_item.add(id_product);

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
            // checkFavorited runs only after a cache hit or a fetch without an IOException.
            if(no_connection){
                connection_alert();
            }
            else{
                checkFavorited();

            }
        }
    }

    /**
     * Fetches the merchant's free vouchers into model_vouchers and shows btnDeals only when
     * success is "1".
     */
    public class getDeals  extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection=false;
        String success;
        int product_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://deals-app.example/ios/free-voucherjson.php?mid="+merchantid;

            System.out.print(url);

            URL obj = null;
            try {
                obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();



                try {
                    JSONObject jobj = new JSONObject(response.toString());
                    // A missing success field throws before model_vouchers is cleared, leaving the
                    // previous list in place.
                    success = jobj.getString("success");

                    model_vouchers.clear();

                    // Without a deals array the list stays empty, but success still decides
                    // whether the button shows.
                    if(jobj.has("deals")) {

                        JSONArray merchants = jobj.getJSONArray("deals");
                        product_count = merchants.length();




                        for (int i = 0; i < (merchants.length()); i++) {
                            JSONObject jsonObject = merchants.getJSONObject(i);

                            Model_Voucher model_voucher = new Model_Voucher();

                            String name, id_product, price,img_path, desc,disamount,dealstype, expired;
                            String shoplabel_from_merchant = "";
                            int totgrab;
                            String ori_price_str;
                            double ori_price;
                            int grabs;
                            int isdealsoftheday_int;
                            String isdealsoftheday;

                            String image_path_m;


                            name = jsonObject.getString("name");
                            System.out.println(name);
                            id_product = jsonObject.getString("id_product");
                            img_path = jsonObject.getString("img_path");

                            desc = jsonObject.getString("desc");
                            // Html.fromHtml turns the HTML description into plain text, dropping
                            // tags and decoding entities.
                            desc = Html.fromHtml(desc).toString();

                            price = jsonObject.getString("price");
                            ori_price_str = jsonObject.getString("ori_price");
                            disamount = jsonObject.getString("disamount");
                            totgrab = jsonObject.getInt("totgrab");

                            dealstype = jsonObject.getString("dealstype");
                            expired = jsonObject.getString("expired");
                            isdealsoftheday = jsonObject.getString("isdealsoftheday");
                            grabs = jsonObject.getInt("grabs");
                            image_path_m = jsonObject.getString("image_path_m");

                            String b = jsonObject.getString("image_path_m");

                            String city = jsonObject.getString("city");
                            String state = jsonObject.getString("state");

                            // "null", "none" and an empty string all mean no original price and
                            // give 0; anything else is trimmed and parsed, so " 25.50" gives 25.5.
                            if(!ori_price_str.equals("null")) {
                                if(!ori_price_str.equals("none")) {
                                    if(!ori_price_str.equals("")) {
                                        ori_price = Double.valueOf(ori_price_str.trim()).doubleValue();
                                    }
                                    else{
                                        ori_price = 0;
                                    }
                                }
                                else {
                                    ori_price = 0;
                                }
                            }
                            else{
                                ori_price = 0;
                            }

                            // Only the exact string "1" marks a deal of the day; every other value
                            // gives 0. The shop label below takes the text after " @ ": "Spa Day @
                            // Mall" gives index 8, plus 3 is 11, so the label is "Mall".
                            if(isdealsoftheday.equals("1")){
                                isdealsoftheday_int = 1;
                            }
                            else if (isdealsoftheday.equals("0")){
                                isdealsoftheday_int = 0;
                            }
                            else{
                                isdealsoftheday_int = 0;
                            }

                            /** Get Shop Label */
                            int index = name.indexOf(" @ ");
                            shoplabel_from_merchant = index >= 0 ? name.substring(index+3, name.length()) : "";


                            // An empty img_path falls back to image_path_m; b was read from the
                            // same key, so both branches give that value.
                            if(img_path.equals("")){
                                if(b.equals("")) {
                                    img_path = image_path_m;
                                }
                                else{
                                    img_path = b;
                                }
                            }

                            model_voucher.setName(name);
                            model_voucher.setPrice(price);
                            model_voucher.setOri_price(ori_price);
                            model_voucher.setId_product(id_product);
                            model_voucher.setImg_path(img_path);


                            model_voucher.setDesc(desc);
                            model_voucher.setDisamount(disamount);

                            model_voucher.setTotgrab(totgrab);
                            model_voucher.setDealstype(dealstype);

                            model_voucher.setExpired(expired);


                            model_voucher.setIsdealsoftheday(isdealsoftheday_int);
                            model_voucher.setGrabs(grabs);
                            model_voucher.setShoplabel(shoplabel_from_merchant);
                            model_voucher.setImage_path_m(image_path_m);
                            model_voucher.setCity(city);
                            model_voucher.setState(state);

                            // An exception on any field ends the loop, keeping the vouchers added
                            // before it.
                            model_vouchers.add(model_voucher);


                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(no_connection){
                connection_alert();
            }
            else{

                // Any success other than "1", including a missing one, hides the deals button.
                if("1".equals(success)){
                    btnDeals.setVisibility(View.VISIBLE);
                }
                else{
                    btnDeals.setVisibility(View.GONE);
                }

            }
        }
    }
}
