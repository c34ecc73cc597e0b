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

/**
 * Fragment that presents the overview details of a travel place.
 */
public class Travel_Details_OverView_Updated_Fragment extends Fragment {

    private static final int READ_STORAGE_PERMISSION = 4000;

    ImageView img_place_placeinfo,img_map_placeinfo,report_purple;
    private YouTubePlayer YPlayer;
    TextView txtNameBig_placeInfo,txtTitleTo_See,txtTo_See,txtTitleTo_Do,txtTo_Do,
    txtName_placeInfo,txtRating,txtPlaceName,txtEmail,txtWebsite,txtAddress,
    txtPlaceCity,txtPrice,txtCuisine,txtType,txtIntro,txtHour,
    txtTitleCuisine,txtBigTitle_reviewpopup;
    ImageView circle_grey,circle_grey_placeinfo,love_grey_placeinfo,love_grey;
    SimpleExoPlayer mPlayer;
    LinearLayout website_layout,email_layout,top_place_name_layout,review_photo_layout_placeinfo,address_text_layout;
    SimpleExoPlayerView mPlayerView;
    PlayerView exoplayer;
    YouTubePlayerSupportFragment youTubePlayerFragment;
    private YouTubeThumbnailView thumbnailView;
    private YouTubeThumbnailLoader youTubeThumbnailLoader;
    private static final int LIMIT = 5;
    RecyclerView rv_review_placeinfo,rv_owner_placeinfo,rv_popup_image,rv_rating_reviewpopup;
    BottomSheetBehavior behavior,behavior_places_info;
    /**
     * The three JSON fields and rtoken start as null. The first three are filled in onCreate from
     * the argument keys JSON_TRAVELDETAILS, JSON_TRAVELREVIEW and JSON_TRAVELRATING.
     */
    String traveldetails_json,travelreview_json,travelrating_introjson,rtoken;
    EditText etTitle_reviewpopup,etReview_reviewpopup;
    RelativeLayout rating_item_layout,price_layout,btnLocation,btnShare,btnReport,btnBookNow,btnFav_placeinfo,btnFav,btnCall,btnDeals,image_layout,video_layout,title_layout_reviewpopup;
    MaterialRatingBar ratingBarTravelItem,ratingBarTravelItem_placeinfo;
    /**
     * Every list field is created empty along with the fragment, so it is never null unless it is
     * reassigned, and callers can add to it or loop over it without a null check.
     */
    ArrayList<Rating_Value> rating_values = new ArrayList<>();
    View bottomSheet,review_popup;
    NestedScrollView bottom_sheet_places_info;
    /**
     * Starts at zero for each new fragment instance.
     */
    double total_rating_product = 0 ;
    String ctitle,cstreet,cstreet2,cposcode,ccity;
    /**
     * Only thumbnailImg has an initial value here. Every other string declared with it starts as
     * null until it is assigned.
     */
    String cstate,ccountry,cintro, thumbnailImg = "",
            search_by,place_name,pid,post_name,postid,videojson,
            transaction_url,merchantid,secondary_color,primary_color,logo_color,dashboard_color,
            nav_top_color,title_color,button_color,toolbar_color,tertiary_color,icon_color,
            reviewKey,review_thumbnail,business_start,business_end,business_start_sec,
            business_end_sec,language,mnamedesc,gps_latitude,gps_longtitude,
            business_start_time_sec,business_end_time_sec,business_start_time,
            business_end_time,video_id_playing;
    String telno,status,instagram_url,siteurl,img_url,email,s_name;
    String akey,whattodo,whattosee;
    ArrayList<String> fav_places = new ArrayList<>();
    ArrayList<String> fav_places_id = new ArrayList<>();
    ArrayList<String> fav_places_search_by = new ArrayList<>();
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;
    int array_to_remove_fav;
    int already_in_fav = 0;
    Context context_language;
    Resources resources_language;
    Login_Page_Activity_Travel login_page_activity_travel;
    ImageView img_item,img_photo_stack;
    Button btnSubmit_reviewpopup;
    RelativeLayout btnRemovePhoto_reviewpopup,btnAddPhoto_reviewpopup,btnChangePhoto_reviewpopup;
    ArrayList<Model_Reported_List> model_reported_lists = new ArrayList<>();
    /**
     * Holds the text "no" from construction on, rather than null.
     */
    String reported = "no";
    int tzSend,search_by_int,max_review_item,
            position_reported,
            show,
            transparent_color,
            total_count_review;
    PopupItemAdapter popupItemAdapter;

    double min_price;

    String json_reported;

    ArrayList<String> favorited_item = new ArrayList<>();
    ArrayList<String> reported_item = new ArrayList<>();
    ArrayList<String> boolean_checkbox_report = new ArrayList<>();
    ArrayList<String> id_reported_checkbox = new ArrayList<>();
    /**
     * The element type is the Model_Video class nested inside
     * Travel_Details_OverView_Gallery_Fragment, not a class of this fragment.
     */
    ArrayList<Travel_Details_OverView_Gallery_Fragment.Model_Video> model_videos = new ArrayList<>();
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();
    ArrayList<Model_Popup_Photo> model_popup_photos = new ArrayList<>();
    ArrayList<String> place_info_owner = new ArrayList<>();
    ArrayList<Place_Info_Review> place_info_reviews = new ArrayList<>();
    ArrayList<String> image_slider = new ArrayList<>();
    ArrayList<String> description_array = new ArrayList<>();
    ArrayList<String> review_user_array = new ArrayList<>();
    ArrayList<Place_Info_Gallery_Model> place_info_gallery_models = new ArrayList<>();
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    Button exitBtn_image_popup;
    RecyclerView rv_image_reviewpopup;
    String reviewImg = "";
    /**
     * Starts at zero before any value is stored.
     */
    int serverResponseCode = 0;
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
     */
    public class Model_Popup_Photo{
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
}
