/*
 * Shows a hotel's photo folders as a two-column grid of cover-image cards, and opens a folder's
 * images in SliderImage_Travel_Owner when a card is tapped. onCreate stores the JSON string passed
 * to newInstance. setTravelsDetails parses it, and onCreateView calls it after the views and
 * localized resources are in place. Parsing fills gallery_models with Gallery_Model entries and
 * records the hotel name in hotel_name; the inner adapter reads both while binding cards and
 * building the tap Intent. The view holder forwards card clicks to a listener that the adapter
 * attaches on every bind.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

public class Hotel_Details_Gallery_Fragment extends Fragment {

    String hoteldetails_introjson;
    /**
     * Grid of folder cards, found under the rv_facilities id because this fragment inflates the
     * facilities layout.
     */
    RecyclerView rv_facilities;
    /**
     * Shared by reference with the adapter; setTravelsDetails clears and refills it.
     */
    ArrayList<Gallery_Model> gallery_models = new ArrayList<>();
    TextView  txtMessage;
    Context context_language;
    Resources resources_language;
    String language;
    LinearLayout no_item_layout;
    /**
     * Hotel name from the parsed JSON, passed as place_name when a folder is opened. It stays null
     * if parsing fails before it is read.
     */
    String hotel_name;

    public Hotel_Details_Gallery_Fragment() {
        // Required empty public constructor
    }

    /**
     * Stores the JSON under JSON_HOTELDETAILS in the argument Bundle, which onCreate reads back.
     */
    public static Hotel_Details_Gallery_Fragment newInstance(String JSON_HOTELDETAILS) {
        Hotel_Details_Gallery_Fragment fragment = new Hotel_Details_Gallery_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON_HOTELDETAILS", JSON_HOTELDETAILS);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hoteldetails_introjson = getArguments().getString("JSON_HOTELDETAILS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.hotel_details_facilities_frag, container, false);
        rv_facilities = (RecyclerView) view.findViewById(R.id.rv_facilities);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        no_item_layout = (LinearLayout)view.findViewById(R.id.no_item_layout);
        // The stored language defaults to "en"; both branches below pass it to
        // LocaleHelper.setLocale and take resources from the Context returned.
        SharedPreferences sharedPreferences_lang = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sharedPreferences_lang.getString("language", "en");
        String appstoreconfiglocale = LocaleHelper.getLanguage(getActivity());
        String applocalelocale = language;

        if (!appstoreconfiglocale.equalsIgnoreCase(applocalelocale)) {
            context_language = LocaleHelper.setLocale(getActivity(), applocalelocale);
            resources_language = context_language.getResources();
        } else {
            context_language = LocaleHelper.setLocale(getActivity(), language);
            resources_language = context_language.getResources();
        }
        // The localized no-facilities text is set first; setTravelsDetails overwrites it with a
        // fixed English message when the gallery is empty.
        txtMessage.setText(resources_language.getString(R.string.no_facilities));
        setTravelsDetails();

        return view;
    }

    public void setTravelsDetails() {
        try {
            // Unlike the facilities data, "result" here is a single object holding the hotel name
            // and a gallery_img array. A missing key or wrong type throws JSONException, which is
            // only logged and leaves the grid without an adapter.
            JSONObject jsonObject_main = new JSONObject(hoteldetails_introjson);
            JSONObject jsonObject = jsonObject_main.getJSONObject("result");
            hotel_name = jsonObject.getString("name");
            JSONArray jsonArray = jsonObject.getJSONArray("gallery_img");
            // Clearing prevents duplicate cards when the view is created again for the same
            // fragment instance.
            gallery_models.clear();
            // Visibility is decided from the array length before any entry is parsed, so it is
            // already set even if a later entry aborts the parse.
            if(jsonArray.length()>0) {
                no_item_layout.setVisibility(View.GONE);
            }else {
                no_item_layout.setVisibility(View.VISIBLE);
                txtMessage.setText("No Image Available");
            }
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject responseObject = jsonArray.getJSONObject(j);

                Gallery_Model members = new Gallery_Model();
                // Each folder needs folder_name, folder_title, folder_img and an img array; any
                // missing key throws and ends the whole parse.
                String folder_name = responseObject.getString("folder_name");
                String folder_title = responseObject.getString("folder_title");
                String folder_img = responseObject.getString("folder_img");
                // A fresh list per folder collects its img strings in order, so folders never
                // share URLs. An empty img array gives an empty list, which onBindViewHolder
                // handles.
                ArrayList<String> arrayList = new ArrayList<>();
                JSONArray jsonArray_ = responseObject.getJSONArray("img");
                for (int k = 0; k < jsonArray_.length(); k++) {
                    String imgga = (jsonArray_.getString(k));
                    arrayList.add(imgga);
                }

                members.setFolder_img(folder_img);
                members.setFolder_name(folder_name);
                members.setFolder_title(folder_title);
                members.setImg(arrayList);
                gallery_models.add(members);
            }
            // The adapter receives the same list object, so it binds exactly what was parsed here,
            // two cards per row.
            RoomFacilitiesAdapter galleryAdapter = new RoomFacilitiesAdapter(getActivity(), gallery_models);
            rv_facilities.setAdapter(galleryAdapter);
            GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 2);
            rv_facilities.setLayoutManager(layoutManager1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class RoomFacilitiesAdapter extends RecyclerView.Adapter<RoomFacilitiesAdapter.RoomFacilitiesViewHolder> {
        Context context;
        ArrayList<Gallery_Model> gallery_models;


        public RoomFacilitiesAdapter(Context context, ArrayList<Gallery_Model> gallery_modelArrayList) {
            this.context = context;
            this.gallery_models = gallery_modelArrayList;

        }

        @Override
        public RoomFacilitiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cards use the cardview_hotel_details_fc layout and are attached by the RecyclerView
            // rather than at inflation.
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_hotel_details_fc, parent, false);
            RoomFacilitiesViewHolder roomFacilitiesViewHolder = new RoomFacilitiesViewHolder(v);
            return roomFacilitiesViewHolder;
        }


        /*
        This method is called when binding the data to the views being created in RecyclerView
         */
        @Override
        public void onBindViewHolder(RoomFacilitiesViewHolder roomFacilitiesViewHolder, int position) {
            final Gallery_Model gallery_model = gallery_models.get(position);
            // Uses the first entry of img as the cover. An empty img array falls back to
            // folder_img, and a blank cover shows the placeholder.
            String cover = gallery_model.getImg().isEmpty() ? gallery_model.getFolder_img() : gallery_model.getImg().get(0);
            // trim() means a value of only spaces, such as "  ", counts as blank and is turned
            // into null for Picasso.
            if (cover != null && cover.trim().isEmpty()) {
                cover = null;
            }
            // Picasso fits the image into the view, shows the progress animation while loading,
            // and shows the no-image drawable if loading fails.
            Picasso.with(getActivity()).load(cover).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(roomFacilitiesViewHolder.img_item);

            roomFacilitiesViewHolder.txtName.setText(gallery_model.getFolder_title());
            // A new listener is attached on every bind and replaces the one from the holder's
            // previous position, so a tap opens the folder currently shown. It uses the captured
            // gallery_model, not the position it receives.
            roomFacilitiesViewHolder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), SliderImage_Travel_Owner.class);
                    // The same img list is sent as both the full-size and thumbnail URLs, with the
                    // folder title, the hotel name and a start position of 0, so the slider opens
                    // at the folder's first image.
                    intent.putStringArrayListExtra("image_url", gallery_model.getImg());
                    intent.putStringArrayListExtra("thumbnail_url", gallery_model.getImg());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", gallery_model.getFolder_title());
                    bundle.putString("place_name", hotel_name);
                    bundle.putInt("position", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /*
        This method returns the size of the list
         */
        @Override
        public int getItemCount() {
            return gallery_models.size();
        }

        /**
         * Holds one card's views and relays taps on the whole card to the listener set in
         * onBindViewHolder.
         */
        public class RoomFacilitiesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView img_item;
            TextView txtName;

            public RoomFacilitiesViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);

                // Square image sized from the stored screen width
                SharedPreferences sharedPreferences_display = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int width = sharedPreferences_display.getInt("Width", 700);
                ViewGroup.LayoutParams params = img_item.getLayoutParams();
                // The image is a square whose side is 92% of half the stored screen width. width /
                // 2 is integer division, so the 700 default gives 350 and then 350 * 0.92 = 322
                // pixels.
                double width_image = width / 2;
                params.width = params.height = (int) (width_image * 0.92);
                img_item.setAdjustViewBounds(true);
                img_item.setLayoutParams(params);

                // The holder itself handles clicks anywhere on the card.
                itemView.setOnClickListener(this);
            }

            ItemClickListener itemClickListener;

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                // Passes the card's current layout position on to the listener set during binding.
                itemClickListener.onItemClick(this.getLayoutPosition());
            }
        }


    }

    /*
    This public static method is used to convert the given String value into TitleCase
     */
    public static String toTitleCase(String str) {
        final StringBuilder ret = new StringBuilder();
        // whiteSpace starts true, so the first non-space character and each one right after a
        // space separator go through Character.toTitleCase; all others are copied as they are. For
        // example, "  the grand hotel" gives "  The Grand Hotel", and "a\tb" gives "A\tb" because
        // a tab is not a space character.
        boolean whiteSpace = true;
        for (final char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                whiteSpace = true;
            } else if (whiteSpace) {
                whiteSpace = false;
                final char titleCaseChar = Character.toTitleCase(c);
                ret.append(titleCaseChar);
                continue;
            }
            ret.append(c);
        }

        return ret.toString();
    }

    /*
    Shows a non-cancelable progress dialog with a transparent background
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);

        try {
            // show() throws WindowManager.BadTokenException when the context has no valid window
            // for a dialog. The exception is swallowed, and the dialog is still set up and
            // returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

        // Back presses and outside touches cannot cancel the dialog, so the caller has to dismiss
        // the returned dialog itself.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * One photo folder: the title used as the card label, a cover path, and the img URL list that
     * supplies both the card cover and the slider images.
     */
    public class Gallery_Model {
        String folder_title, folder_name, folder_img;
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


}
