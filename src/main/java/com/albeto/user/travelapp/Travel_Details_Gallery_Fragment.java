/*
 * Shows a travel place's gallery as a vertical list of categories, each with a horizontal strip of
 * at most five entries, all parsed from a JSON string passed in through the fragment arguments.
 * newInstance stores the id, JSON and relation in the arguments, onCreate reads them back, and
 * onCreateView finds the views and calls setTravelsDetails. setTravelsDetails turns the JSON's
 * result array into Category_Model objects holding Category_Item_Model entries and their
 * Category_Item_Image_Model image sets. GalleryFolderAdapter binds one row per category and nests
 * a GalleryItemAdapter for that category's entries. The outer adapter reads the fragment's pid,
 * JSON and relation fields when it builds the view-more intent.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_Gallery_Fragment extends Fragment {
    /**
     * Parsed categories in JSON order. setTravelsDetails clears and refills this list, and
     * GalleryFolderAdapter is handed this same list object.
     */
    ArrayList<Category_Model> category_models = new ArrayList<>();
    /**
     * Raw gallery JSON from the arguments. It is parsed here and also forwarded unchanged to the
     * view-more screen.
     */
    String travelgallery_json;
    RecyclerView rv_gallery;
    String relation;
    String pid;
    String ctitle;
    LinearLayout no_item_layout;
    TextView txtMessage;
    /**
     * The framework needs an empty public constructor to recreate the fragment, so arguments go
     * through newInstance instead.
     */
    public Travel_Details_Gallery_Fragment() {
    }

    /**
     * The values go into a Bundle rather than fields so they survive the fragment being recreated.
     * onCreate reads back the same three keys, JSONGALLERY, RELATION and PID.
     */
    public static Travel_Details_Gallery_Fragment newInstance(String pid, String jsonGalleryDetails,String relation) {
        Travel_Details_Gallery_Fragment fragment = new Travel_Details_Gallery_Fragment();
        Bundle args = new Bundle();
        args.putString("JSONGALLERY", jsonGalleryDetails);
        args.putString("RELATION", relation);
        args.putString("PID", pid);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, all three fields keep their null defaults.
        if (getArguments() != null) {
            travelgallery_json = getArguments().getString("JSONGALLERY");
            relation = getArguments().getString("RELATION");
            pid = getArguments().getString("PID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself.
        View creatingView = inflater.inflate(R.layout.travel_details_gallery_frag, container, false);
        rv_gallery = (RecyclerView) creatingView.findViewById(R.id.rv_gallery);
        no_item_layout = (LinearLayout) creatingView.findViewById(R.id.no_item_layout);
        txtMessage= (TextView) creatingView.findViewById(R.id.txtMessage);
        // The text is set up front; setTravelsDetails decides whether it is seen by showing or
        // hiding no_item_layout.
        txtMessage.setText("No Item Available");
        // Parsing runs only after the views it fills have been looked up, so rv_gallery and
        // no_item_layout are already assigned when setTravelsDetails uses them.
        setTravelsDetails();
        return creatingView;
    }


    /**
     * Expects {result:[{main_category:{name,key},
     * data:[{id,title,link_rewrite,counter,total_rating,featured_img_url:[{l,m,s}]}]}]}. A
     * category is appended only after every one of its entries has parsed, so a JSONException
     * drops the failing category and all later ones but keeps the earlier ones. The adapter and
     * the empty view are set up after the try in either case.
     */
    public void setTravelsDetails(){
        try {
            JSONObject jsonObject = new JSONObject(travelgallery_json);
            // Clearing first stops a repeated call from listing the same categories twice.
            category_models.clear();
            JSONArray resultsJsonArray = jsonObject.getJSONArray("result");
            for(int i=0;i<resultsJsonArray.length();i++){
                JSONObject jobj0 = resultsJsonArray.getJSONObject(i);
                JSONObject main_category = jobj0.getJSONObject("main_category");
                String category_name = main_category.getString("name");
                String key_name=main_category.getString("key");
                JSONArray dataJsonArray = jobj0.getJSONArray("data");

                // Each category gets a fresh list, so no two Category_Model objects share entries.
                ArrayList<Category_Item_Model> category_item_models = new ArrayList<>();
                category_item_models.clear();
                for(int j=0;j<dataJsonArray.length();j++){
                    JSONObject jobj1 = dataJsonArray.getJSONObject(j);
                    String id = jobj1.getString("id");
                    String title = jobj1.getString("title");
                    String link_rewrite = jobj1.getString("link_rewrite");
                    int counter = jobj1.getInt("counter");
                    double total_rating = jobj1.getDouble("total_rating");

                    ArrayList<Category_Item_Image_Model> category_item_image_models=new ArrayList<>();
                    category_item_image_models.clear();
                    // Every image object must carry l, m and s, or the whole category is lost to
                    // the JSONException. Only l is displayed, by GalleryItemAdapter.
                    JSONArray featured_img_urlJsonArray = jobj1.getJSONArray("featured_img_url");
                    for (int k=0;k<featured_img_urlJsonArray.length();k++){
                        JSONObject jobj2=featured_img_urlJsonArray.getJSONObject(k);
                        String l = jobj2.getString("l");
                        String m = jobj2.getString("m");
                        String s = jobj2.getString("s");
                        Category_Item_Image_Model category_item_image_model = new Category_Item_Image_Model();
                        category_item_image_model.setImg_l(l);
                        category_item_image_model.setImg_m(m);
                        category_item_image_model.setImg_s(s);
                        category_item_image_models.add(category_item_image_model);
                    }
                    Category_Item_Model category_item_model = new Category_Item_Model();
                    category_item_model.setId(id);
                    category_item_model.setTitle(title);
                    category_item_model.setLink_rewrite(link_rewrite);
                    category_item_model.setCounter(counter);
                    category_item_model.setTotal_rating(total_rating);
                    category_item_model.setCategory_item_image_models(category_item_image_models);
                    category_item_models.add(category_item_model);
                }
                Category_Model category_model = new Category_Model();
                category_model.setName(category_name);
                category_model.setKey(key_name);
                category_model.setCategory_item_models(category_item_models);
                category_models.add(category_model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after a parse failure, so the list shows whichever categories were
        // completed before it.
        rv_gallery.setAdapter(new GalleryFolderAdapter(getActivity(), category_models));
        rv_gallery.setLayoutManager(new LinearLayoutManager(getActivity()));

        // For example, an empty result array, or a failure inside the first category, leaves the
        // size at 0, which shows the "No Item Available" message.
        if(category_models.size()==0){
            no_item_layout.setVisibility(View.VISIBLE);
        }else {
            no_item_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Upper-cases the first character of the string and the first character after each space
     * character; all other characters stay as they are. So "new  york" becomes "New  York", and
     * "NEW york" becomes "NEW York". Only Unicode space separators count, so a tab does not start
     * a new word: "a\tb" gives "A\tb". The result has the same length as the input.
     */
    public static String toTitleCase(final String str) {
        final StringBuilder sb = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Shows the dialog first, then puts the progressdialog layout on a transparent window and
     * turns off back-button dismissal. A BadTokenException from show(), which occurs when the
     * context's window can no longer host a dialog, is caught. The dialog is still configured and
     * returned after it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This is set after show(), so it replaces the content the dialog built while being shown.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }
    /**
     * This is an inner (non-static) class, so it reads the fragment's pid, travelgallery_json and
     * relation and calls the fragment's startActivity.
     */
    public class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.GalleryFolderViewHolder> {
        Context c;
        ArrayList<Category_Model> category_models;

        public GalleryFolderAdapter(Context context, ArrayList<Category_Model> category_models) {
            this.c = context;
            // Holds the caller's list itself, so when given the fragment's category_models, it
            // sees any later clear and refill of that list.
            this.category_models = category_models;
        }

        @Override
        public GalleryFolderAdapter.GalleryFolderViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_gallery_category, parent, false);
            return new GalleryFolderAdapter.GalleryFolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GalleryFolderAdapter.GalleryFolderViewHolder holder, int position) {
            final Category_Model category_model = category_models.get(position);
            holder.txtName.setText(category_model.getName());
            // The strip shows at most five entries (see GalleryItemAdapter.getItemCount), so the
            // view-more tile appears only when some entries are hidden. With 8 entries, 5 are
            // shown plus the tile; with exactly 5, all five are shown and there is no tile.
            if(category_model.getCategory_item_models().size()>5){
                holder.view_more_layout.setVisibility(View.VISIBLE);
                System.out.println(category_model.getName()+" skfjsjfsjslgs "+category_model.getCategory_item_models().size());
            }else {
                holder.view_more_layout.setVisibility(View.GONE);
            }

            // A new inner adapter and layout manager are set on every bind, because a recycled
            // holder may still show another category's entries.
            holder.rv_list.setAdapter(new GalleryItemAdapter(c, category_model.getCategory_item_models()));
            holder.rv_list.setLayoutManager(new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false));

            // The listener captures this row's category_model and is replaced on every bind, so a
            // recycled tile opens the category it now shows.
            holder.view_more_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent go = new Intent(c, Travel_Gallery_List_More.class);
                    // Only strings are sent (the whole gallery JSON plus this category's key)
                    // rather than the parsed model objects.
                    go.putExtra("GALLERY_PID", pid);
                    go.putExtra("JSON_GALLERY", travelgallery_json);
                    go.putExtra("CAT_KEY", category_model.getKey());
                    go.putExtra("RELATION", relation);
                    startActivity(go);
                }

            });
        }

        @Override
        public int getItemCount() {
            return category_models.size();
        }

        /**
         * Sizes the view-more tile from the screen width saved under Width in the ScreenResolution
         * preferences, using 700 px when none is stored.
         */
        public class GalleryFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            RecyclerView rv_list;
            android.widget.RelativeLayout view_more_layout;
            ItemClickListener itemClickListener;

            public GalleryFolderViewHolder(View itemView) {
                super(itemView);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                rv_list = (RecyclerView) itemView.findViewById(R.id.rv_list);
                view_more_layout = (android.widget.RelativeLayout) itemView.findViewById(R.id.view_more_layout);
                SharedPreferences prefs = c.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int displayWidth = prefs.getInt("Width", 700);
                prefs.getInt("Height", 1000);
                ViewGroup.LayoutParams params = view_more_layout.getLayoutParams();

                // With the 700 default, the width is 700 / 2.5 = 280 and the height is (int)(280 ×
                // 0.83) = (int)232.4 = 232. The width uses the same formula as the thumbnails in
                // GalleryItemViewHolder.
                params.width = (int) ((double) displayWidth / 2.5);
                params.height = (int) ((double) params.width * 0.83);
                view_more_layout.setLayoutParams(params);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                // itemClickListener is never assigned for this holder, so a click on the row
                // itself does nothing.
                if (this.itemClickListener != null) {
                    this.itemClickListener.onItemClick(getLayoutPosition());
                }
            }
        }
    }

    /**
     * Adapter for one category's horizontal strip. c is the activity passed down from
     * GalleryFolderAdapter, and category_item_models is that category's full entry list.
     */
    public class GalleryItemAdapter extends RecyclerView.Adapter<GalleryItemAdapter.GalleryItemViewHolder> {
        Context c;
        ArrayList<Category_Item_Model> category_item_models;

        @Override
        public Travel_Details_Gallery_Fragment.GalleryItemAdapter.GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_gallery_item, parent, false);
            return new GalleryItemAdapter.GalleryItemViewHolder(view);
        }

        public GalleryItemAdapter(Context context, ArrayList<Category_Item_Model> category_item_models) {
            this.c = context;
            this.category_item_models = category_item_models;
        }

        @Override
        public void onBindViewHolder(Travel_Details_Gallery_Fragment.GalleryItemAdapter.GalleryItemViewHolder holder, int position) {
            final Category_Item_Model category_item_model = category_item_models.get(position);
            holder.txtName.setText(category_item_model.getTitle());

            // An empty featured_img_url array leaves the thumbnail without an image.
            final String img_l = category_item_model.getCategory_item_image_models().isEmpty() ? null
                    : category_item_model.getCategory_item_image_models().get(0).getImg_l();
            // fit() waits until item_thumbnail has been measured and scales the image to its size.
            // error() swaps in the placeholder image when the URL fails to load.
            Picasso.with(getActivity())
                    .load(img_l)
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel) // optional
                    .into(holder.item_thumbnail);

            // The listener is set on every bind, so a click opens the entry the holder shows now.
            // It passes that entry's id and link_rewrite to the details screen, using c to start
            // it.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(c, Travel_Activity_Details_Child.class);
                    intent.putExtra("PID", category_item_model.getId());
                    intent.putExtra("LINK_REWRITE", category_item_model.getLink_rewrite());
                    c.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Caps the strip at five. A category with 12 entries shows only its first 5 here; the
            // others are reached through the folder's view-more tile.
            if(category_item_models.size()>5){
                return 5;
            }else {
                return category_item_models.size();
            }
        }

        /**
         * Sends clicks on the whole card to the listener set in onBindViewHolder, together with
         * the holder's current layout position.
         */
        public class GalleryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            ImageView item_thumbnail;
            RelativeLayout img_layout;
            ItemClickListener itemClickListener;

            public GalleryItemViewHolder(View itemView) {
                super(itemView);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                item_thumbnail = (ImageView) itemView.findViewById(R.id.item_thumbnail);
                img_layout = (RelativeLayout) itemView.findViewById(R.id.img_layout);

                SharedPreferences prefs = c.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int displayWidth = prefs.getInt("Width", 700);
                prefs.getInt("Height", 1000);
                ViewGroup.LayoutParams params = item_thumbnail.getLayoutParams();
                // Each thumbnail is displayWidth / 2.5 wide and 0.63 of that high. With the 700
                // default that is 280 wide and (int)176.4 = 176 high.
                params.width = (int) ((double) displayWidth / 2.5);
                params.height = (int) ((double) params.width * 0.63);
                item_thumbnail.setAdjustViewBounds(true);
                item_thumbnail.setLayoutParams(params);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                // This relies on onBindViewHolder having set the listener before the card can be
                // clicked.
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Holds one parsed category: its display name, the key sent to the view-more screen, and its
     * full entry list, which is not capped at five.
     */
    public class Category_Model {
        String name;
        String key;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ArrayList<Category_Item_Model> getCategory_item_models() {
            return category_item_models;
        }

        public void setCategory_item_models(ArrayList<Category_Item_Model> category_item_models) {
            this.category_item_models = category_item_models;
        }

        ArrayList<Category_Item_Model> category_item_models;

    }

    /**
     * Holds one gallery entry as parsed from a data object. The strip reads its title, id,
     * link_rewrite and image list.
     */
    public class Category_Item_Model {
        String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink_rewrite() {
            return link_rewrite;
        }

        public void setLink_rewrite(String link_rewrite) {
            this.link_rewrite = link_rewrite;
        }

        public ArrayList<Category_Item_Image_Model> getCategory_item_image_models() {
            return category_item_image_models;
        }

        public void setCategory_item_image_models(ArrayList<Category_Item_Image_Model> category_item_image_models) {
            this.category_item_image_models = category_item_image_models;
        }

        String title;
        String link_rewrite;
        ArrayList<Category_Item_Image_Model> category_item_image_models;

        public int getCounter() {
            return counter;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }

        public double getTotal_rating() {
            return total_rating;
        }

        public void setTotal_rating(double total_rating) {
            this.total_rating = total_rating;
        }

        int counter;
        double total_rating;
    }

    /**
     * Holds the image URLs found under the l, m and s keys of one featured_img_url object.
     */
    public class Category_Item_Image_Model {
        String img_l;
        String img_m;
        String img_s;

        public String getImg_l() {
            return img_l;
        }

        public void setImg_l(String img_l) {
            this.img_l = img_l;
        }

        public String getImg_m() {
            return img_m;
        }

        public void setImg_m(String img_m) {
            this.img_m = img_m;
        }

        public String getImg_s() {
            return img_s;
        }

        public void setImg_s(String img_s) {
            this.img_s = img_s;
        }
    }
}
