/*
 * Shows a place's review photos as a three-column staggered grid, built from a review JSON string
 * and a place name passed in the fragment arguments. onCreate reads the arguments, and
 * onCreateView inflates the layout and starts Image_UserJSON. That task parses review_details and
 * downloads each image to measure it, filling facility_models, image_slider and description_array
 * in step. Its onPostExecute attaches UserReviewImgAdapter and toggles the empty-state layout.
 * Tapping a tile opens SliderImage_Travel_User with the collected paths and captions, the place
 * title and the tapped index.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_User_Fragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use these same constants, or the
     * values read back are null.
     */
    private static final String PLACE_NAME = "PLACE_NAME";
    private static final String JSONHOTELDETAILS = "JSON_HOTELDETAILS";

    /**
     * Raw review JSON from the arguments, parsed later in Image_UserJSON.doInBackground, which
     * expects a top-level review_details object.
     */
    String travelreview_introjson;
    /**
     * Sent to the slider as its title.
     */
    String place_name;

    RecyclerView rv_facilities;
    LinearLayout no_item_layout;
    /**
     * The adapter receives this same list object, so the grid shows whatever the task left in it.
     */
    ArrayList<Facility_Model> facility_models = new ArrayList<Facility_Model>();
    /**
     * Image paths in parse order, added in step with facility_models, so a tile's adapter position
     * is also its index here.
     */
    ArrayList<String> image_slider = new ArrayList<>();
    /**
     * One caption per image, so a review with three images contributes its description three
     * times.
     */
    ArrayList<String> description_array = new ArrayList<>();

    RelativeLayout btnCall;
    RelativeLayout btnLocation;
    RelativeLayout image_layout;
    ImageView img_item;
    MaterialRatingBar ratingBarTravelItem;
    TextView txtAddress;
    TextView txtEmail;
    TextView txtIntro;
    TextView txtMessage;
    TextView txtPlaceCity;
    TextView txtPlaceName;
    TextView txtRating;
    TextView txtWebsite;

    /**
     * Keeps both strings in the argument bundle, which is restored when the system re-creates the
     * fragment through the empty constructor.
     */
    public static Travel_Details_User_Fragment newInstance(String travelDescription, String place_name) {
        Travel_Details_User_Fragment fragment = new Travel_Details_User_Fragment();
        Bundle args = new Bundle();
        args.putString(JSONHOTELDETAILS, travelDescription);
        args.putString(PLACE_NAME, place_name);
        fragment.setArguments(args);
        return fragment;
    }

    public Travel_Details_User_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            travelreview_introjson = getArguments().getString(JSONHOTELDETAILS);
            place_name = getArguments().getString(PLACE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.hotel_details_facilities_frag, container, false);

        rv_facilities = (RecyclerView) view.findViewById(R.id.rv_facilities);
        no_item_layout = (LinearLayout) view.findViewById(R.id.no_item_layout);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        // Text for the empty state; its container is shown or hidden in onPostExecute.
        txtMessage.setText("No Images Available");

        // The task writes into the fragment's shared lists, and the grid is only built once it
        // finishes, in onPostExecute.
        Image_UserJSON mPetList = new Image_UserJSON();
        mPetList.execute();

        return view;
    }

    /**
     * Upper-cases the first character of the string and the first character after each space
     * character, leaving all others as given; e.g. "old town" becomes "Old Town" and "a  b"
     * becomes "A  B".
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
     * Shows a non-cancelable dialog with a transparent window and a custom layout. If show() fails
     * with BadTokenException, the exception is ignored and the dialog is still configured and
     * returned. setContentView comes after show() so that the custom layout replaces the one the
     * dialog installs when first shown.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Parses the JSON and measures images off the main thread, then builds the grid on the main
     * thread. The String parameters are not used, and doInBackground always returns null.
     */
    public class Image_UserJSON extends AsyncTask<String, String, String> {

        int product_count;

        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONObject jsonObject = new JSONObject(travelreview_introjson);

                // Expected shape: review_details holds an integer count plus reviews keyed "0" to
                // "count-1". A missing key throws JSONException, which ends parsing but keeps the
                // tiles already added.
                JSONObject review_details = jsonObject.getJSONObject("review_details");
                int count = review_details.getInt("count");

                // Clearing prevents duplicate tiles if the task runs again.
                facility_models.clear();
                image_slider.clear();
                description_array.clear();

                for (int i = 0; i < count; i++) {
                    JSONObject reviews = review_details.getJSONObject(i + "");
                    String firstname = reviews.getString("firstname");
                    String checking = reviews.getString("image_url");
                    ArrayList<String> getImage_url = new ArrayList<String>();

                    // image_url may be the literal string "null" or "none" instead of an array;
                    // such a review adds no tiles.
                    if (checking.equals("null")) {
                        getImage_url.add("null");
                    } else if (checking.equals("none")) {
                        getImage_url.add("null");
                    } else {
                        // Each array entry becomes one grid tile, one slider path and one caption.
                        JSONArray jsonArray = reviews.getJSONArray("image_url");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String image_url = jsonArray.getString(j);

                            Facility_Model facilityModel = new Facility_Model();

                            image_slider.add(image_url);
                            URL url = null;

                            // Fallback size, kept if the download fails.
                            int picWidth = 80;
                            int picHeight = 150;

                            try {
                                url = new URL("https://storage.travel.example" + image_url);
                                try {
                                    // Downloads the whole image only to read its pixel size. Each
                                    // download blocks this background thread in turn, so total
                                    // time grows with the number of images.
                                    InputStream inputStream = url.openConnection().getInputStream();
                                    try {
                                        Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
                                        if (mBitmap != null) {
                                            picWidth = mBitmap.getWidth();
                                            picHeight = mBitmap.getHeight();
                                        }
                                    } finally {
                                        inputStream.close();
                                    }

                                } catch (IOException e) {
                                    // A failed download keeps the fallback size and moves on to
                                    // the next image.
                                    no_connection = true;
                                    e.printStackTrace();
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            // Read once per image, so a review without "description" throws here
                            // and ends parsing.
                            String caption = reviews.getString("description");

                            description_array.add(caption);

                            // Stored swapped: the adapter computes height from width/height
                            facilityModel.setHeight(picWidth);
                            // Example: an image 400 px wide and 300 px tall is stored with height
                            // 400 and width 300.
                            facilityModel.setWidth(picHeight);
                            facilityModel.setFeature_img(image_url);
                            facilityModel.setName(firstname);
                            facility_models.add(facilityModel);
                            getImage_url.add(image_url);
                        }
                    }

                    // Handled like image_url, with the same "null"/"none"/array cases. A missing
                    // key throws and ends parsing.
                    String check_thumbnail_url = reviews.getString("thumbnail_url");
                    ArrayList<String> getthumbnail_url = new ArrayList<String>();

                    if (check_thumbnail_url.equals("null")) {
                        getthumbnail_url.add("null");
                    } else if (check_thumbnail_url.equals("none")) {
                        getthumbnail_url.add("null");
                    } else {
                        JSONArray jsonArray = reviews.getJSONArray("thumbnail_url");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String thumbnail_url = jsonArray.getString(j);
                            getthumbnail_url.add(thumbnail_url);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the main thread after parsing, so the adapter sees the finished list.
            UserReviewImgAdapter userReviewImgAdapter = new UserReviewImgAdapter(Travel_Details_User_Fragment.this.getActivity(), facility_models);
            rv_facilities.setAdapter(userReviewImgAdapter);
            // Three columns, to match each tile being set to a third of the screen width in
            // onBindViewHolder.
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            rv_facilities.setLayoutManager(mLayoutManager);

            // Also shows the empty state when parsing stopped before any image was added.
            if (facility_models.size() == 0) {
                no_item_layout.setVisibility(View.VISIBLE);
            } else {
                no_item_layout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Binds each Facility_Model to an image tile. Tile height comes from the stored size, and a
     * tap opens the full-screen slider.
     */
    public class UserReviewImgAdapter extends RecyclerView.Adapter<UserReviewImgAdapter.UserReviewImgViewHolder> {

        Context context;
        ArrayList<Facility_Model> facility_models;

        public UserReviewImgAdapter(Context context, ArrayList<Facility_Model> facility_models) {

            this.context = context;
            this.facility_models = facility_models;

        }

        @Override
        public UserReviewImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.cardview_travel_user_image, parent, false);

            UserReviewImgViewHolder viewHolder = new UserReviewImgViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(UserReviewImgViewHolder holder, final int position) {

            Facility_Model facility_model = facility_models.get(position);

            // Screen width comes from the "ScreenResolution" preferences under "Width", or 700 if
            // absent, giving 233 px tiles.
            int width = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE).getInt("Width", 700);
            ViewGroup.LayoutParams params = holder.img_item.getLayoutParams();
            params.width = width/3;
            // Because the stored sizes are swapped, this gives tileWidth × imageHeight /
            // imageWidth. Example: with a screen width of 1080 the tile is 360 px wide, and a
            // 400×300 image gets 360 × 300 / 400 = 270 px.
            params.height = (int) (params.width * ((double) facility_model.getWidth() / (double) facility_model.getHeight()));
            System.out.println("dfjsfsiwref "+params.width+" "+params.height);
            holder.img_item.setLayoutParams(params);

            // fit() relies on the fixed view size set just above, and centerInside keeps the whole
            // image visible. The placeholder is shown if loading fails.
            Picasso.with(Travel_Details_User_Fragment.this.getActivity())
                    .load("https://storage.travel.example" + facility_model.getFeature_img())
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .into(holder.img_item);

            holder.img_item.setAdjustViewBounds(true);

            // Captures the bound position, which indexes image_slider and description_array
            // because they were filled in step with facility_models.
            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(Travel_Details_User_Fragment.this.getActivity(), SliderImage_Travel_User.class);
                    intent.putStringArrayListExtra("image_url", image_slider);
                    // Both the image_url and thumbnail_url extras carry the same full image paths.
                    intent.putStringArrayListExtra("thumbnail_url", image_slider);
                    intent.putStringArrayListExtra("description_array", description_array);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", place_name);
                    bundle.putString("date", "0");
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return facility_models.size();
        }

        /**
         * Only img_item is looked up here.
         */
        public class UserReviewImgViewHolder extends RecyclerView.ViewHolder {

            TextView txtName;
            ImageView img_item;

            public UserReviewImgViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.image_review);

            }
        }
    }

    /**
     * Data for one grid tile. width and height hold the image's height and width respectively, as
     * set in doInBackground.
     */
    public class Facility_Model {
        String feature_img, name, description;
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

}
