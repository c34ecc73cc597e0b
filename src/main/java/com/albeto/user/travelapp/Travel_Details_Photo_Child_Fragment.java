/*
 * Builds a place's photo tab from two JSON strings passed in the fragment arguments. The details
 * JSON becomes a list of album folders in a two-column grid; then an AsyncTask parses the review
 * JSON and downloads every review image to read its pixel size, filling a three-column staggered
 * grid. The arguments must be read in onCreate before onCreateView calls setTravelsDetails, and
 * that method starts the task. The empty-state layout is set first from the gallery alone, then
 * again in onPostExecute from both lists. Tapping a tile opens a slider activity with the matching
 * image list.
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

public class Travel_Details_Photo_Child_Fragment extends Fragment {
    RecyclerView rv_owner,rv_user;
    /**
     * Shared by setTravelsDetails, the folder adapter and the empty-state check in onPostExecute;
     * it is cleared before each parse, so a repeat call does not duplicate folders.
     */
    ArrayList<Gallery_Model> gallery_models =new ArrayList<>();
    ArrayList<User_Model> user_models = new ArrayList<>();
    /**
     * Filled in step with user_models and description_array: one entry per review image, in the
     * same order. An adapter position in the review grid therefore indexes both lists when it is
     * passed to the slider.
     */
    ArrayList<String> image_slider = new ArrayList<>();
    ArrayList<String> description_array = new ArrayList<>();
    LinearLayout no_item_layout;
    /**
     * ctitle is read from result.title and later sent as the owner slider's place_name; place_name
     * comes from the arguments and titles the user slider.
     */
    String traveldetails_introjson,travelreview_introjson,place_name,ctitle;
    TextView txtMessage;
    public Travel_Details_Photo_Child_Fragment() {
        // Required empty public constructor
    }
    /**
     * Stores the three strings under argument keys so they survive fragment re-creation; onCreate
     * reads the same keys back, so any rename must change both places.
     */
    public static Travel_Details_Photo_Child_Fragment newInstance(String traveldetails_introjson, String travelreview_introjson, String place_name){
        Travel_Details_Photo_Child_Fragment travel_details_photo_child_fragment = new Travel_Details_Photo_Child_Fragment();
        Bundle args = new Bundle();
        args.putString("JSONTRAVELDETAILS", traveldetails_introjson);
        args.putString("JSON_HOTELDETAILS", travelreview_introjson);
        args.putString("PLACE_NAME", place_name);
        travel_details_photo_child_fragment.setArguments(args);
        return travel_details_photo_child_fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the JSON fields stay null, and the later parse fails inside its try
        // block.
        if (getArguments() != null) {
            traveldetails_introjson = getArguments().getString("JSONTRAVELDETAILS");
            travelreview_introjson=getArguments().getString("JSON_HOTELDETAILS");
            place_name = getArguments().getString("PLACE_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.travel_details_photo_frag, container, false);
        rv_owner = (RecyclerView)view.findViewById(R.id.rv_owner);
        rv_user = (RecyclerView)view.findViewById(R.id.rv_user);
        no_item_layout = (LinearLayout)view.findViewById(R.id.no_item_layout);
        txtMessage = (TextView)view.findViewById(R.id.txtMessage);
        // setTravelsDetails may overwrite this text when the gallery array is empty.
        txtMessage.setText("No Images Available");
        setTravelsDetails();
        return view;
    }
    /**
     * Reads result.title and result.gallery; each gallery entry supplies folder_title,
     * folder_name, folder_img and an img array of URLs. Ends by binding the folder grid and
     * starting Image_UserJSON, so the review grid always loads after the folder list is built.
     */
    public void setTravelsDetails(){
        String folder_title = null, folder_name = null, image_url = null;
        try {
            JSONObject json = new JSONObject(traveldetails_introjson);
            JSONObject parent_objectv = json.getJSONObject("result");
            // Clearing first means the adapter created below holds only this parse's folders.
            gallery_models.clear();
            ctitle = parent_objectv.getString("title");
            JSONArray gallery =  parent_objectv.getJSONArray("gallery");
            // This is only a first guess from the owner gallery; onPostExecute later hides the
            // layout when review images exist even if the gallery is empty.
            if(gallery.length() == 0){
                no_item_layout.setVisibility(View.VISIBLE);
                txtMessage.setText("No Image Available");
            }else{
                no_item_layout.setVisibility(View.GONE);
            }

            for(int i = 0;i<gallery.length();i++) {
                JSONObject object_gallery = gallery.getJSONObject(i);
                Gallery_Model gallery_model = new Gallery_Model();
                folder_title = object_gallery.getString("folder_title");
                folder_name = object_gallery.getString("folder_name");
                String folder_img = object_gallery.getString("folder_img");
                ArrayList<String> img_array = new ArrayList<>();
                JSONArray image_gallery =  object_gallery.getJSONArray("img");
                for(int j = 0;j<image_gallery.length();j++){
                    image_url = image_gallery.getString(j);
                    img_array.add(image_url);
                }
                gallery_model.setFolder_img(folder_img);
                gallery_model.setFolder_name(folder_name);
                gallery_model.setFolder_title(folder_title);
                gallery_model.setImg(img_array);
                gallery_models.add(gallery_model);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop at the failing entry; folders parsed before it are
            // kept, and the adapter and review task below still run.
            e.printStackTrace();
        }
        // The adapter keeps a reference to gallery_models rather than a copy of it.
        rv_owner.setAdapter(new GalleryFolderAdapter(getActivity(),gallery_models));
        rv_owner.setLayoutManager(new GridLayoutManager(getActivity(),2));
        new Image_UserJSON().execute();
    }
    /**
     * Binds each Gallery_Model to an album card showing the folder's first image and its title.
     */
    public class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.GalleryFolderViewHolder>{
        Context context;
        ArrayList<Gallery_Model> gallery_models;
        public GalleryFolderAdapter(Context context,ArrayList<Gallery_Model> gallery_models){
            this.context = context;
            this.gallery_models = gallery_models;
        }
        @Override
        public GalleryFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_travel_owner_album,parent,false);
            return new GalleryFolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GalleryFolderViewHolder holder, int position) {
            final Gallery_Model gallery_model = gallery_models.get(position);
            // The first URL of the folder's img list is the cover; an empty list falls back to
            // folder_img, and a blank cover or a failed load shows the placeholder drawable.
            String cover = gallery_model.getImg().isEmpty() ? gallery_model.getFolder_img() : gallery_model.getImg().get(0);
            if (cover != null && cover.trim().isEmpty()) {
                cover = null;
            }
            Picasso.with(getActivity()).load(cover).fit().centerInside().error(R.drawable.no_image_placeholder_travel).into(holder.img_item);
            holder.txtName.setText(gallery_model.getFolder_title());
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // The same URL list is sent as both full images and thumbnails, and position 0
                    // opens the slider at the folder's first picture.
                    Intent in = new Intent(getActivity(),SliderImage_Travel_Owner.class);
                    in.putStringArrayListExtra("image_url",gallery_model.getImg());
                    in.putStringArrayListExtra("thumbnail_url",gallery_model.getImg());
                    Bundle extras = new Bundle();
                    extras.putString("title",gallery_model.getFolder_title());
                    extras.putString("place_name",ctitle);
                    extras.putInt("position",0);
                    in.putExtras(extras);
                    startActivity(in);
                }
            });
        }
        @Override
        public int getItemCount() {
            return gallery_models.size();
        }
        public class GalleryFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ImageView img_item;
            TextView txtName;
            ItemClickListener itemClickListener;
            public GalleryFolderViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView)itemView.findViewById(R.id.img_item);
                txtName = (TextView)itemView.findViewById(R.id.txtName);
                // Card size comes from the screen width saved under ScreenResolution, or 700 when
                // none is saved. With 700, integer division gives 350, so the image is 322 wide
                // (350 × 0.92) and 245 tall (350 × 0.70); with 701 the result is the same.
                SharedPreferences sharedPreferences = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int Width = sharedPreferences.getInt("Width", 700);
                ViewGroup.LayoutParams layoutParams = img_item.getLayoutParams();
                layoutParams.width = (int) (Width/2* 0.92);
                layoutParams.height = (int) (Width/2* 0.70);
                img_item.setAdjustViewBounds(true);
                img_item.setLayoutParams(layoutParams);
                itemView.setOnClickListener(this);
            }
            public void setItemClickListener(ItemClickListener ic){
                this.itemClickListener = ic;
            }
            @Override
            public void onClick(View v) {
                // setItemClickListener must run in onBindViewHolder before any click, or
                // itemClickListener is still null here.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }
    /**
     * Holds one album folder: its title, name, cover image field and the list of image URLs that
     * the slider receives.
     */
    public  class Gallery_Model{
        String folder_title,folder_name,folder_img;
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
     * Capitalises the first character after each space and keeps all other characters as they are,
     * so "new york" becomes "New York" and "nEW" becomes "NEW". Character.isSpaceChar treats only
     * Unicode space separators as breaks, so "a\tb" becomes "A\tb".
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
     * Shows the dialog before setContentView, which swaps the default content for the custom
     * layout on a transparent, non-cancelable window.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // If the context's window token is invalid, BadTokenException is swallowed and the
            // dialog is still configured and returned without showing.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }
    /**
     * One review image tile: reviewer name, image path and stored pixel sizes, which
     * UserReviewImgAdapter uses to shape the tile.
     */
    public class User_Model{
        String name,feature_img;
        int height,width;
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
     * Runs the review parse and the image downloads off the main thread, and binds the review grid
     * in onPostExecute on the main thread.
     */
    public class Image_UserJSON extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        int product_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject json = new JSONObject(travelreview_introjson);
                // review_details is an object whose keys are the strings "0" up to count minus 1,
                // each holding one review.
                JSONObject jsObj = json.getJSONObject("review_details");
                int count = jsObj.getInt("count");
                user_models.clear();
                image_slider.clear();
                description_array.clear();
                for (int i = 0; i < count; i++) {
                    // Missing indices are skipped, so a count of 3 with keys "0" and "2" yields
                    // two reviews.
                    if(jsObj.has(i + "") == true) {
                        JSONObject productObject = jsObj.getJSONObject(String.valueOf(i + ""));
                        String userName = productObject.getString("firstname");

                        String browse_image_tourist = productObject.getString("image_url");
                        ArrayList<String> string_array_image = new ArrayList();
                        // The strings "null" and "none" both mean the review has no images, so no
                        // tiles are added for it; any other value must be a JSON array.
                        if(browse_image_tourist.equals("null")) {
                            string_array_image.add("null");
                        }
                        else if(browse_image_tourist.equals("none")) {
                            string_array_image.add("null");
                        }
                        else{
                            // If image_url is neither marker nor an array, the JSONException ends
                            // the whole parse, and reviews already added remain.
                            JSONArray images_array_tourisit_jsonArray = productObject.getJSONArray("image_url");
                            for(int j =0; j<images_array_tourisit_jsonArray.length();j++){
                                String images_array_tourist =images_array_tourisit_jsonArray.getString(j);
                                // Each image of a review becomes its own tile, so a review with
                                // three images adds three User_Models, three slider URLs and its
                                // description three times.
                                User_Model user_model = new User_Model();
                                image_slider.add(images_array_tourist);
                                // fallback size when the image cannot be downloaded
                                int width = 80,height = 150;

                                // Downloads the whole image only to read its size; on an
                                // IOException the 80 and 150 defaults stay and no_connection is
                                // set.
                                try {
                                    URL imageUrl = new URL("https://media.photohost.example"+images_array_tourist);
                                    try {
                                        InputStream is = imageUrl.openConnection().getInputStream();
                                        Bitmap bmp;
                                        try {
                                            bmp = BitmapFactory.decodeStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        if (bmp != null) {
                                            width = bmp.getWidth();
                                            height = bmp.getHeight();
                                        }
                                    } catch (IOException e) {
                                        no_connection = true;
                                        e.printStackTrace();
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                String description_array_tourist = productObject.getString("description");
                                description_array.add(description_array_tourist);
                                // The fields are stored crossed, so getWidth() returns the bitmap
                                // height and getHeight() the bitmap width; UserReviewImgAdapter
                                // divides them in that order.
                                user_model.setHeight(width);
                                user_model.setWidth(height);
                                user_model.setFeature_img(images_array_tourist);
                                user_model.setName(userName);
                                user_models.add(user_model);
                                string_array_image.add(images_array_tourist);
                            }
                        }
                        // Thumbnails follow the same "null"/"none"/array rules as image_url, and a
                        // malformed value ends the parse the same way.
                        String thumbnail_url = productObject.getString("thumbnail_url");
                        ArrayList<String> string_array_thumb = new ArrayList();
                        if(thumbnail_url.equals("null")) {
                            string_array_thumb.add("null");
                        }
                        else if(thumbnail_url.equals("none")) {
                            string_array_thumb.add("null");
                        }
                        else {
                            JSONArray thumb_array_jsonArray = productObject.getJSONArray("thumbnail_url");
                            for(int j=0; j<thumb_array_jsonArray.length();j++){
                                String thumb_array = thumb_array_jsonArray.getString(j);
                                string_array_thumb.add(thumb_array);
                            }
                        }
                    }
                }
            } catch (JSONException de) {
                // Any JSON error stops parsing, and onPostExecute still binds whatever tiles were
                // collected.
                de.printStackTrace();
            }
            // Results travel through the shared lists, not the return value.
            return null;
        }
        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            // Runs after doInBackground has finished filling user_models, so the adapter sees the
            // complete list.
            rv_user.setAdapter(new UserReviewImgAdapter(getActivity(),user_models));
            rv_user.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
            // The empty-state layout shows only when both the owner gallery and the review images
            // are empty, which replaces the gallery-only check made earlier.
            if(user_models.size()==0 && gallery_models.size() == 0){
                no_item_layout.setVisibility(View.VISIBLE);
            }
            else{
                no_item_layout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Binds review images into a three-column staggered grid with tile heights taken from each
     * image's measured proportions.
     */
    public class UserReviewImgAdapter extends RecyclerView.Adapter<UserReviewImgAdapter.UserReviewImgViewHolder>{
        Context context;
        ArrayList<User_Model> user_models;
        public UserReviewImgAdapter(Context context,ArrayList<User_Model>user_models){
            this.context = context;
            this.user_models = user_models;
        }
        @Override
        public UserReviewImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_travel_user_image,parent,false);
            return new UserReviewImgViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UserReviewImgViewHolder holder, final int position) {
            User_Model user_model = user_models.get(position);
            // Each tile is one third of the stored screen width, so 700 gives 233 pixels.
            SharedPreferences sharedPreferences = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
            int Width = sharedPreferences.getInt("Width", 700);
            ViewGroup.LayoutParams layoutParams = holder.img_item.getLayoutParams();
            layoutParams.width = Width/3;
            // Because the stored sizes are crossed, this ratio is bitmap height over width. A
            // 400×300 bitmap gives 0.75, so a 233-wide tile is 174 tall; the 80/150 fallback gives
            // 1.875, so the tile is 436 tall.
            double aspectRatio = (double)user_model.getWidth()/user_model.getHeight();
            double width = layoutParams.width;
            layoutParams.height = (int) (width * aspectRatio);
            System.out.println("dfjsfsiwref "+layoutParams.width+" "+layoutParams.height);
            holder.img_item.setLayoutParams(layoutParams);
            Picasso.with(Travel_Details_Photo_Child_Fragment.this.getActivity())
                    .load("https://media.photohost.example"+user_model.getFeature_img())
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .into(holder.img_item);
            holder.img_item.setAdjustViewBounds(true);
            // Every tile sends the full image_slider and description_array lists and differs only
            // in the starting position.
            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(),SliderImage_Travel_User.class);
                    in.putStringArrayListExtra("image_url",image_slider);
                    in.putStringArrayListExtra("thumbnail_url",image_slider);
                    in.putStringArrayListExtra("description_array",description_array);
                    Bundle extras = new Bundle();
                    extras.putString("title",place_name);
                    extras.putString("date","0");
                    // position is the adapter index, which matches the index in image_slider and
                    // description_array because all three lists are filled in the same order.
                    extras.putInt("position",position);
                    in.putExtras(extras);
                    startActivity(in);
                }
            });
        }
        @Override
        public int getItemCount() {
            return user_models.size();
        }
        /**
         * txtName is declared but never looked up, so only img_item is bound.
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
}
