/*
 * Shows a place's photos in two grids: owner gallery folders parsed from one JSON string, and
 * review images parsed from a second JSON string. newInstance stores both strings and a place name
 * in the arguments, onCreate reads them back, and onCreateView binds the views before calling
 * setTravelsDetails, which needs them. setTravelsDetails fills the folder grid at once and then
 * starts Image_UserJSON. That task parses reviews and downloads each image to measure it in the
 * background, then binds the review grid on the UI thread. The adapters read the fragment's lists
 * and fields directly, so those lists are state shared by parsing, display and the slider screens
 * opened on tap.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_Photo_Fragment extends Fragment {

    /**
     * image_slider and description_array each gain one entry in the same loop step that adds a
     * review User_Model, so a grid position also indexes these lists when the slider opens.
     */
    RecyclerView rv_owner,rv_user;
    ArrayList<Gallery_Model> gallery_models = new ArrayList<>();
    ArrayList<User_Model> user_models = new ArrayList<>();
    ArrayList<String> image_slider = new ArrayList<>();
    ArrayList<String> description_array = new ArrayList<>();
    LinearLayout no_item_layout;
    TextView txtMessage;
    String ctitle;
    String place_name;


    /**
     * Argument keys used by newInstance and onCreate; the value stored under TRAVEL_REVIEW_JSON is
     * the review JSON that Image_UserJSON parses.
     */
    private static final String TRAVEL_DETAILS_JSON = "JSONTRAVELDETAILS";
    String traveldetails_introjson;

    private static final String TRAVEL_REVIEW_JSON = "JSON_HOTELDETAILS";
    String travelreview_introjson;

    private static final String PLACE_NAME = "PLACE_NAME";

    public Travel_Details_Photo_Fragment() {
        // Required empty public constructor
    }

    /**
     * Puts all three strings in the arguments Bundle rather than in fields, because Android keeps
     * fragment arguments when it recreates the fragment through the empty constructor.
     */
    public static Travel_Details_Photo_Fragment newInstance(String travel_detailsjson, String travel_reviewjson, String place_name) {
        Travel_Details_Photo_Fragment fragment = new Travel_Details_Photo_Fragment();
        Bundle args = new Bundle();
        args.putString(TRAVEL_DETAILS_JSON, travel_detailsjson);
        args.putString(TRAVEL_REVIEW_JSON,travel_reviewjson);
        args.putString(PLACE_NAME,place_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three strings stay null, and the later parsing in
        // setTravelsDetails and the task then ends in its catch block.
        if (getArguments() != null) {
            traveldetails_introjson = getArguments().getString(TRAVEL_DETAILS_JSON);
            travelreview_introjson = getArguments().getString(TRAVEL_REVIEW_JSON);
            place_name = getArguments().getString(PLACE_NAME);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.travel_details_photo_frag, container, false);
        rv_owner = (RecyclerView)view.findViewById(R.id.rv_owner);
        rv_user = (RecyclerView)view.findViewById(R.id.rv_user);
        no_item_layout = (LinearLayout)view.findViewById(R.id.no_item_layout);
        txtMessage = (TextView)view.findViewById(R.id.txtMessage);
        // Default empty-state text; setTravelsDetails replaces it when the gallery array is empty.
        txtMessage.setText("No Images Available");
        // Must follow the findViewById calls, since setTravelsDetails writes to no_item_layout,
        // txtMessage and rv_owner.
        setTravelsDetails();
        return view;
    }


    /**
     * Expects an object with "ctitle" and a "gallery" array whose items hold folder_title,
     * folder_name, folder_img and an "img" array of strings. On a JSONException, folders parsed so
     * far stay, and the adapter is still bound and the review task still started, because the
     * catch falls through. Example: two folders fill one row of the two-column grid.
     */
    public void setTravelsDetails() {

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(traveldetails_introjson);
            // Clearing first lets a repeated call, such as after the view is recreated, rebuild
            // the list instead of appending duplicates.
            gallery_models.clear();
            ctitle = jsonObject.getString("ctitle");
            JSONArray jsonArray = jsonObject.getJSONArray("gallery");
            // This is only a first decision; onPostExecute decides again once reviews load, so
            // review images can hide the empty layout even when the gallery is empty.
            if(jsonArray.length()==0){
                no_item_layout.setVisibility(View.VISIBLE);
                txtMessage.setText("No Image Available");
            }
            else{
                no_item_layout.setVisibility(View.GONE);
            }


            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Gallery_Model gallery_model = new Gallery_Model();
                String folder_title = jsonObject1.getString("folder_title");
                String folder_name = jsonObject1.getString("folder_name");
                String folder_img = jsonObject1.getString("folder_img");

                ArrayList<String> img = new ArrayList<>();
                JSONArray jsonArray1 = jsonObject1.getJSONArray("img");
                for(int j=0;j<jsonArray1.length();j++){
                    img.add(jsonArray1.getString(j));
                }

                gallery_model.setFolder_img(folder_img);
                gallery_model.setFolder_name(folder_name);
                gallery_model.setFolder_title(folder_title);
                gallery_model.setImg(img);

                gallery_models.add(gallery_model);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter keeps a reference to gallery_models itself, not a copy made here.
        GalleryFolderAdapter galleryFolderAdapter = new GalleryFolderAdapter(getActivity(),gallery_models);
        rv_owner.setAdapter(galleryFolderAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
        rv_owner.setLayoutManager(gridLayoutManager);


        // A new task object on every call, since an AsyncTask instance can be executed only once.
        Image_UserJSON image_userJSON= new Image_UserJSON();
        image_userJSON.execute();


    }

    /**
     * Runs the review parsing and image downloads off the UI thread. no_connection becomes true
     * when any image stream fails to open or read.
     */
    public class Image_UserJSON extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        int product_count;


        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Reads travelreview_introjson from the fragment. Reviews sit in "review_details" under
         * string keys "0" to count-1 beside a "count" field. Example: count 2 reads
         * review_details["0"] and ["1"]. It always returns null; its results are the shared lists.
         */
        protected String doInBackground(String... params) {

            try {
                String uri = travelreview_introjson;
                JSONObject object = new JSONObject(uri);
                JSONObject review_detail = object.getJSONObject("review_details");
                int count = review_detail.getInt("count");
                // This runs on the background thread, while the list is bound only in
                // onPostExecute, after this method returns.
                user_models.clear();
                image_slider.clear();
                description_array.clear();

                for(int i=0;i<count;i++){

                    JSONObject user_review = review_detail.getJSONObject(""+i);
                    String user_name = user_review.getString("firstname");


                    // getString turns an array value into its JSON text, so only the literal
                    // markers "null" and "none" take the first two branches. A review with either
                    // marker adds no User_Model and so no grid cell; its placeholder goes only
                    // into the local list.
                    String type = user_review.getString("image_url");
                    ArrayList<String> image_url_array = new ArrayList<>();
                    if (type.equals("null")) {

                        String image_url = "null";

                        image_url_array.add(image_url);

                    }
                    else if(type.equals("none")){

                        String image_url = "null";

                        image_url_array.add(image_url);

                    }


                    else {
                        // One User_Model is made per image URL, so a review with three images
                        // gives three cells that share the reviewer's name.
                        JSONArray images_json = user_review.getJSONArray("image_url");

                        for (int j = 0; j < images_json.length(); j++) {


                            String image_url = images_json.getString(j);
                            User_Model reviewImg = new User_Model();

                            image_slider.add(image_url);

                            URL url;
                            Bitmap bmp;
                            // Fallback size used when the URL is malformed, the download fails, or
                            // decoding yields no bitmap.
                            int width = 80;
                            int height = 150;
                            // image_url is appended to a fixed host prefix, the same prefix
                            // UserReviewImgAdapter uses when it loads the image for display.
                            String checkurl = "https://images.example" + image_url;

                            try {
                                url = new URL(checkurl);

                                try {
                                    // The whole image is downloaded and decoded only to read its
                                    // pixel size, which the review adapter uses to set each cell's
                                    // height.
                                    InputStream in = url.openConnection().getInputStream();
                                    try {
                                        bmp = BitmapFactory.decodeStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    if (bmp != null) {
                                        width = bmp.getWidth();
                                        height = bmp.getHeight();
                                    }

                                }
                                catch (IOException e) {
                                    no_connection = true;
                                    e.printStackTrace();

                                }
                            }
                            catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            // The review's description is added once per image, so a review with
                            // three images adds it three times and description_array stays the
                            // same length as image_slider.
                            String description= user_review.getString("description");

                            description_array.add(description);
                            // Stored swapped; the adapter reads them back in the same swapped order
                            reviewImg.setHeight(width);
                            reviewImg.setWidth(height);

                            reviewImg.setFeature_img(image_url);
                            reviewImg.setName(user_name);
                            user_models.add(reviewImg);

                            image_url_array.add(image_url);
                        }


                    }

                    // Mirrors the image_url handling with the same two markers. A missing
                    // "thumbnail_url" key, like any missing key, throws and ends the parse for all
                    // later reviews.
                    String thumbtype = user_review.getString("thumbnail_url");
                    ArrayList<String> image_url_thumbarray = new ArrayList<>();
                    if (thumbtype.equals("null")) {

                        String image_url_thumb = "null";
                        image_url_thumbarray.add(image_url_thumb);

                    }
                    else if(thumbtype.equals("none")){

                        String image_url_thumb = "null";
                        image_url_thumbarray.add(image_url_thumb);

                    }


                    else {
                        JSONArray images_json = user_review.getJSONArray("thumbnail_url");

                        for (int j = 0; j < images_json.length(); j++) {


                            String image_url_thumb = images_json.getString(j);
                            image_url_thumbarray.add(image_url_thumb);
                        }

                    }

                }

            }
            catch (JSONException e) {
                // Reviews parsed before the failure stay in user_models, and onPostExecute still
                // runs and binds them.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. The three-column staggered grid lets cells
         * of different heights pack without row gaps. The empty layout shows only when both the
         * folder list and the review list are empty.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            UserReviewImgAdapter  userReviewImgAdapter = new UserReviewImgAdapter(getActivity(),user_models);
            rv_user.setAdapter(userReviewImgAdapter);
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
            rv_user.setLayoutManager(staggeredGridLayoutManager);

            if(user_models.size()==0 && gallery_models.size()==0){
                no_item_layout.setVisibility(View.VISIBLE);
            }
            else{
                no_item_layout.setVisibility(View.GONE);
            }
        }
    }








    /**
     * One review image cell: image path, reviewer name and measured size. Because of the swapped
     * setters above, getWidth holds the downloaded height and getHeight holds its width.
     */
    public class User_Model{

        int width, height;
        String feature_img;
        String name;
        String description;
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
     * One owner album: its title, name, folder image and the list of image URLs that the slider
     * receives.
     */
    public class Gallery_Model{
        String folder_title;
        String folder_name;
        String folder_img;
        ArrayList<String> img;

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
    }


    /**
     * Binds owner albums to the two-column grid. Each cell shows a cover image and the album
     * title, and a tap opens that album in SliderImage_Travel_Owner.
     */
    public class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.GalleryFolderViewHolder> {
        Context context;
        ArrayList<Gallery_Model> gallery_models;

        public GalleryFolderAdapter(Context context, ArrayList<Gallery_Model> gallery_models){
            this.context = context;
            this.gallery_models = gallery_models;
        }

        @Override
        public GalleryFolderAdapter.GalleryFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.cardview_travel_owner_album,parent,false);
            GalleryFolderViewHolder galleryFolderViewHolder = new GalleryFolderViewHolder(view);

            return galleryFolderViewHolder;
        }

        @Override
        public void onBindViewHolder(GalleryFolderViewHolder holder, int position) {
            final Gallery_Model gallery_model = gallery_models.get(position);

            // The cover comes from the first entry of the img list. An empty img list falls back
            // to folder_img, and a blank cover or a failed load shows the placeholder drawable.
            String cover = gallery_model.getImg().isEmpty() ? gallery_model.getFolder_img() : gallery_model.getImg().get(0);
            if (cover != null && cover.trim().isEmpty()) {
                cover = null;
            }
            Picasso.with(getActivity()).load(cover).fit().centerInside().error(R.drawable.no_image_placeholder_travel).into(holder.img_item);
            holder.txtName.setText(gallery_model.getFolder_title());

            // The listener is replaced on each bind and captures this gallery_model, so the tapped
            // album is chosen by the model, not by the position the holder passes.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), SliderImage_Travel_Owner.class);
                    // The same list is sent as both images and thumbnails. The slider opens at
                    // index 0, with ctitle from the gallery JSON sent as the place name.
                    intent.putStringArrayListExtra("image_url", gallery_model.getImg());
                    intent.putStringArrayListExtra("thumbnail_url", gallery_model.getImg());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", gallery_model.getFolder_title());
                    bundle.putString("place_name",ctitle);
                    bundle.putInt("position", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });

        }

        @Override
        public int getItemCount() {
            return gallery_models.size();
        }

        /**
         * Sizes the cover from the screen width saved under "ScreenResolution", or 700 when none
         * is stored. The halving is integer division, so a width of 1080 or 1081 both give 540,
         * and a cover 496 wide and 378 high.
         */
        public class GalleryFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            ImageView img_item;
            TextView txtName;
            ItemClickListener itemClickListener;
            public GalleryFolderViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView)itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                SharedPreferences preferences = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int mWidth = preferences.getInt("Width", 700);
                ViewGroup.LayoutParams layoutParams = img_item.getLayoutParams();
                layoutParams.width = (int) ((double) (mWidth / 2) * 0.92);
                layoutParams.height = (int) ((double) (mWidth / 2) * 0.7);
                img_item.setAdjustViewBounds(true);
                img_item.setLayoutParams(layoutParams);
                itemView.setOnClickListener(this);

            }

            public void setItemClickListener(ItemClickListener itemClickListener){
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                // Delegates to the listener set in onBindViewHolder; that listener must be set
                // before the first tap.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }

    }


    /**
     * Binds review images to the three-column staggered grid. Each cell is a third of the screen
     * wide, with its height scaled to the image's measured aspect ratio.
     */
    public class UserReviewImgAdapter extends RecyclerView.Adapter<UserReviewImgAdapter.UserReviewImgViewHolder> {
        Context context;
        ArrayList<User_Model> user_models;
        public UserReviewImgAdapter(Context context, ArrayList<User_Model> user_models){
            this.context = context;
            this.user_models = user_models;
        }

        @Override
        public UserReviewImgAdapter.UserReviewImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.cardview_travel_user_image,parent,false);
            UserReviewImgViewHolder userReviewImgViewHolder = new UserReviewImgViewHolder(view);

            return userReviewImgViewHolder;
        }

        @Override
        public void onBindViewHolder(final UserReviewImgViewHolder holder, final int position) {
            final User_Model user_model = user_models.get(position);

            // Example with a stored width of 1080: the cell is 360 wide. An image measured at 800
            // by 600 gives 600/800*360 = 270 high. The fallback 80 by 150 gives 150/80*360 = 675
            // high.
            SharedPreferences preferences = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
            int mWidth = preferences.getInt("Width", 700);
            ViewGroup.LayoutParams layoutParams = holder.img_item.getLayoutParams();
            layoutParams.width=mWidth/3;

            // Read through the swapped getters, so actual_height is the downloaded image's height
            // and actual_width its width.
            double actual_height = user_model.getWidth();

            double actual_width = user_model.getHeight();

            double new_height = actual_height/actual_width*layoutParams.width;

            layoutParams.height=(int)new_height;

            System.out.println("dfjsfsiwref "+layoutParams.width+ " "+layoutParams.height);

            holder.img_item.setLayoutParams(layoutParams);


            // Loaded with the same host prefix used when measuring, so the displayed image is the
            // one whose ratio set the cell size.
            Picasso.with(getActivity()).load("https://images.example"+user_model.getFeature_img()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).into(holder.img_item);
            holder.img_item.setAdjustViewBounds(true);

            // Opens the slider on all review images and descriptions, starting at this cell's
            // position. That works because image_slider and description_array were appended in the
            // same order as user_models.
            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SliderImage_Travel_User.class);
                    intent.putStringArrayListExtra("image_url", image_slider);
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
            return user_models.size();
        }

        /**
         * Holder for one review cell; only the image view is looked up.
         */
        public class UserReviewImgViewHolder extends RecyclerView.ViewHolder{

            ImageView img_item;
            TextView txtName;

            public UserReviewImgViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView)itemView.findViewById(R.id.image_review);
            }
        }

    }


    /**
     * Upper-cases the first character after each space character and leaves the rest unchanged.
     * Example: "new  YORK city" becomes "New  YORK City", keeping the double space, and an empty
     * string returns empty.
     */
    public static String toTitleCase(String givenString) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : givenString.toCharArray()) {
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
     * show() comes before setContentView because showing the dialog builds its default layout,
     * which would replace a content view set earlier. If the window token is gone, the
     * BadTokenException is swallowed and the dialog is configured and returned unshown. The
     * transparent background leaves only the custom layout visible.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }


}
