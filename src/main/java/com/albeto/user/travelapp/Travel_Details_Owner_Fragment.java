/*
 * Shows a travel place's image folders as a two-column grid; tapping a folder opens a slider of
 * that folder's images. newInstance puts a details JSON string into the arguments, onCreate reads
 * it back, and onCreateView finds the views and calls setTravelsDetails. setTravelsDetails reads
 * ctitle and the gallery array into Gallery_Model objects. GalleryFolderAdapter binds one square
 * cover per folder. On a tap it sends the folder's URL list, its title and the fragment's ctitle
 * to SliderImage_Travel_Owner.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_Owner_Fragment extends Fragment {
    /**
     * Parsed folders in JSON order. setTravelsDetails clears and refills this list and hands it
     * as-is to the adapter.
     */
    ArrayList<Gallery_Model> gallery_models = new ArrayList<>();
    String traveldetails_introjson;
    RecyclerView rv_facilities;
    LinearLayout no_item_layout;
    /**
     * The place title from the JSON. The click handler reads it when a folder is tapped, not when
     * the cell is bound.
     */
    String ctitle;
    TextView txtMessage;

    public Travel_Details_Owner_Fragment() {
    }

    /**
     * The key written here must match the one onCreate reads back.
     */
    public static Travel_Details_Owner_Fragment newInstance(String jsonHotelDetails) {
        Travel_Details_Owner_Fragment fragment = new Travel_Details_Owner_Fragment();
        Bundle args = new Bundle();
        args.putString("JSONTRAVELDETAILS", jsonHotelDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            traveldetails_introjson = getArguments().getString("JSONTRAVELDETAILS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The facilities layout and its rv_facilities list are reused here to show the gallery
        // folders.
        View creatingView = inflater.inflate(R.layout.hotel_details_facilities_frag, container, false);
        rv_facilities = (RecyclerView) creatingView.findViewById(R.id.rv_facilities);
        no_item_layout = (LinearLayout) creatingView.findViewById(R.id.no_item_layout);
        txtMessage = (TextView) creatingView.findViewById(R.id.txtMessage);
        // Default text. setTravelsDetails changes it to "No Image Available" when the gallery
        // array is empty.
        txtMessage.setText("No Images Available");
        setTravelsDetails();
        return creatingView;
    }


    /**
     * Expects {ctitle, gallery:[{folder_title, folder_name, folder_img, img:[url,...]}]}. If
     * ctitle or gallery is missing, parsing throws before the empty check, so no_item_layout keeps
     * the visibility set in the layout. If a folder fails to parse, the loop stops, and the
     * folders already added are kept. The adapter and grid are set up after the try in either
     * case.
     */
    public void setTravelsDetails() {
        try {
            System.out.println("dfsfsDFDDDD " + traveldetails_introjson);
            JSONObject jsonObject = new JSONObject(traveldetails_introjson);
            gallery_models.clear();
            ctitle = jsonObject.getString("ctitle");
            JSONArray galleryJsonArray = jsonObject.getJSONArray("gallery");

            // Visibility is decided from the raw array length, before any folder is parsed.
            if (galleryJsonArray.length() == 0) {
                no_item_layout.setVisibility(View.VISIBLE);
                txtMessage.setText("No Image Available");
            } else {
                no_item_layout.setVisibility(View.GONE);
            }

            for (int i = 0; i < galleryJsonArray.length(); i++) {
                JSONObject jobj0 = galleryJsonArray.getJSONObject(i);
                Gallery_Model gallery_model = new Gallery_Model();

                String folder_title = jobj0.getString("folder_title");
                String folder_name = jobj0.getString("folder_name");
                String folder_img = jobj0.getString("folder_img");


                // img holds plain URL strings, not objects.
                ArrayList<String> img = new ArrayList<>();
                JSONArray imgJsonArray = jobj0.getJSONArray("img");
                for (int k = 0; k < imgJsonArray.length(); k++) {
                    img.add(imgJsonArray.getString(k));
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
        // The grid has two columns to match the half-screen-wide covers sized in
        // GalleryFolderViewHolder.
        rv_facilities.setAdapter(new GalleryFolderAdapter(getActivity(), gallery_models));
        rv_facilities.setLayoutManager(new GridLayoutManager(getActivity(), 2));

    }

    /**
     * Upper-cases the first character of each word split on Unicode space characters and leaves
     * the rest unchanged. So "blue lagoon" becomes "Blue Lagoon" and "hELLO" becomes "HELLO".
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
     * Shows the dialog before setting the transparent progressdialog layout, so the layout
     * replaces what show() built. A BadTokenException from show() is caught, and the dialog is
     * still configured and returned.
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

    /**
     * This is an inner class, so the click handler reads the fragment's ctitle and calls the
     * fragment's startActivity.
     */
    public class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.GalleryFolderViewHolder> {
        Context c;
        ArrayList<Gallery_Model> gallery_models;

        public GalleryFolderAdapter(Context context, ArrayList<Gallery_Model> gallery_models) {
            this.c = context;
            this.gallery_models = gallery_models;
        }

        @Override
        public GalleryFolderAdapter.GalleryFolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_hotel_details_fc, viewGroup, false);
            return new GalleryFolderAdapter.GalleryFolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GalleryFolderAdapter.GalleryFolderViewHolder holder, int position) {
            final Gallery_Model gallery_model = gallery_models.get(position);
            // The folder thumbnail is the first entry of img. An empty img array falls back to
            // folder_img, and a blank cover shows the placeholder.
            String cover = gallery_model.getImg().isEmpty() ? gallery_model.getFolder_img() : gallery_model.getImg().get(0);
            // Picasso throws on an empty or blank path string but accepts null, so a blank cover
            // becomes null here.
            if (cover != null && cover.trim().isEmpty()) {
                cover = null;
            }
            Picasso.with(getActivity())
                    .load(cover)
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel) // optional
                    .into(holder.img_item);

            holder.txtName.setText(gallery_model.getFolder_title());


            // The listener is set on every bind, so a recycled cell opens the folder it now shows.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), SliderImage_Travel_Owner.class);
                    // The same URL list is sent as both the full images and the thumbnails, and
                    // the slider starts at the first one.
                    intent.putStringArrayListExtra("image_url", gallery_model.getImg());
                    intent.putStringArrayListExtra("thumbnail_url", gallery_model.getImg());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", gallery_model.getFolder_title());
                    bundle.putString("place_name", ctitle);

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

        public class GalleryFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            ImageView img_item;
            ItemClickListener itemClickListener;

            public GalleryFolderViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                SharedPreferences prefs = c.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int displayWidth = prefs.getInt("Width", 700);
                ViewGroup.LayoutParams params = img_item.getLayoutParams();
                // The cover is half the stored screen width, times 0.92, and square. With the 700
                // default: 700 / 2 = 350, then (int)(350 × 0.92) = 322, so the cover is 322 × 322
                // px.
                params.width = (int) ((double) displayWidth / 2);
                params.width = (int) ((double) params.width * 0.92);
                params.height = params.width;
                img_item.setAdjustViewBounds(true);
                img_item.setLayoutParams(params);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                // This relies on onBindViewHolder having set the listener before any click.
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Holds one folder: its display title, its name, the fallback cover URL, and its image URLs in
     * JSON order.
     */
    public class Gallery_Model {
        String folder_title;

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

        String folder_name;
        String folder_img;

        ArrayList<String> img;

    }
}
