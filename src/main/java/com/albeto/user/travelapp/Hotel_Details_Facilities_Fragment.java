/*
 * Shows a hotel's facilities as a two-column grid of image-and-name cards, built from a JSON
 * string passed in through newInstance. onCreate copies the string out of the arguments.
 * onCreateView inflates the views, resolves localized resources from the stored language choice,
 * then calls setTravelsDetails, which must run after those fields are assigned because it writes
 * to them. setTravelsDetails parses the JSON into Facility_Model objects in facility_models, and
 * the inner adapter reads that same list to bind each card. Two static helpers for title-casing
 * text and showing a progress dialog sit alongside.
 */
package com.albeto.user.travelapp;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotel_Details_Facilities_Fragment extends Fragment {

    String hoteldetails_introjson;
    RecyclerView rv_facilities;
    /**
     * Shared with the adapter: setTravelsDetails clears and refills this list, and
     * RoomFacilitiesAdapter keeps the same list object, so its contents decide what the grid
     * shows.
     */
    ArrayList<Facility_Model> facility_models = new ArrayList<>();
    RelativeLayout btnCall, btnLocation, image_layout;
    MaterialRatingBar ratingBarTravelItem;
    TextView txtPlaceName, txtEmail, txtPlaceCity, txtRating, txtWebsite, txtAddress, txtIntro, txtMessage;
    ImageView img_item;
    /**
     * Context and resources for the user's stored language, assigned in onCreateView before
     * setTravelsDetails reads resources_language for the empty-list message.
     */
    Context context_language;
    Resources resources_language;
    String language;
    LinearLayout no_item_layout;

    public Hotel_Details_Facilities_Fragment() {
        // Required empty public constructor
    }

    /**
     * Puts the JSON into the fragment's argument Bundle under JSON_HOTELDETAILS, so onCreate can
     * read it back, also when the system recreates the fragment from its saved arguments.
     */
    public static Hotel_Details_Facilities_Fragment newInstance(String JSON_HOTELDETAILS) {
        Hotel_Details_Facilities_Fragment fragment = new Hotel_Details_Facilities_Fragment();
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
        // The language code comes from the LanguageChoices preferences and defaults to "en" when
        // none was saved.
        SharedPreferences sharedPreferences_lang = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sharedPreferences_lang.getString("language", "en");
        String appstoreconfiglocale = LocaleHelper.getLanguage(getActivity());
        String applocalelocale = language;

        // Both branches pass the stored language to LocaleHelper.setLocale and take resources from
        // the Context it returns, so the strings below are looked up in that language.
        if (!appstoreconfiglocale.equalsIgnoreCase(applocalelocale)) {
            context_language = LocaleHelper.setLocale(getActivity(), applocalelocale);
            resources_language = context_language.getResources();
        } else {
            context_language = LocaleHelper.setLocale(getActivity(), language);
            resources_language = context_language.getResources();
        }
        // The localized message is set first; setTravelsDetails sets the same localized text
        // when the list is empty.
        txtMessage.setText(resources_language.getString(R.string.no_facilities));
        setTravelsDetails();

        return view;
    }

    public void setTravelsDetails() {
        try {
            // The JSON must be an object whose "result" key holds an array; a missing key or wrong
            // type throws JSONException, which is only logged, leaving the grid without an adapter
            // and the empty-state layout as inflated.
            JSONObject jsonObject = new JSONObject(hoteldetails_introjson);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            // Clearing first keeps entries from doubling when onCreateView runs again for the same
            // fragment instance, since the list is a field that outlives the view.
            facility_models.clear();
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject responseObject = jsonArray.getJSONObject(j);

                Facility_Model members = new Facility_Model();
                // Each entry needs both feature_img and name; one entry lacking either aborts the
                // whole parse through the catch below.
                String price = responseObject.getString("feature_img");
                String name = responseObject.getString("name");

                members.setFeature_img(price);
                members.setName(name);
                facility_models.add(members);
            }
            // The adapter gets the same list object, so it shows exactly the entries just parsed.
            RoomFacilitiesAdapter roomFacilitiesAdapter = new RoomFacilitiesAdapter(getActivity(), facility_models);
            rv_facilities.setAdapter(roomFacilitiesAdapter);
            GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 2);
            rv_facilities.setLayoutManager(layoutManager1);

            // The empty-state layout is shown with the localized no-facilities text only for an
            // empty result array; otherwise it is hidden so only the grid shows.
            if (facility_models.size() == 0) {
                txtMessage.setText(resources_language.getString(R.string.no_facilities));
                no_item_layout.setVisibility(View.VISIBLE);
            } else {
                no_item_layout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public class RoomFacilitiesAdapter extends RecyclerView.Adapter<RoomFacilitiesAdapter.RoomFacilitiesViewHolder> {
        Context context;
        ArrayList<Facility_Model> facility_models;


        public RoomFacilitiesAdapter(Context context, ArrayList<Facility_Model> facility_modelArrayList) {
            this.context = context;
            this.facility_models = facility_modelArrayList;

        }

        @Override
        public RoomFacilitiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each card is inflated with attachToRoot false because the RecyclerView attaches it
            // itself.
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_hotel_details_facilities, parent, false);
            RoomFacilitiesViewHolder roomFacilitiesViewHolder = new RoomFacilitiesViewHolder(v);
            return roomFacilitiesViewHolder;
        }


        /*
        This method is called when binding the data to the views being created in RecyclerView
         */
        @Override
        public void onBindViewHolder(RoomFacilitiesViewHolder roomFacilitiesViewHolder, int position) {
            final Facility_Model facilityModel_currentPos = facility_models.get(position);
            // Spaces in the image path are percent-encoded so the URL loads; for example "pool
            // area.jpg" becomes "pool%20area.jpg". Other characters pass through unchanged.
            String feature_img_url = facilityModel_currentPos.getFeature_img().replace(" ", "%20");
            System.out.println(" jfhskjfhksjhfksfs " + feature_img_url);
            // Picasso scales the image to fit the view's bounds, shows the progress animation
            // while loading, and shows the no-image drawable if loading fails.
            Picasso.with(getActivity()).load(feature_img_url).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(roomFacilitiesViewHolder.img_item);

            roomFacilitiesViewHolder.txtName.setText(facilityModel_currentPos.getName());
        }

        /*
        This method returns the size of the list
         */
        @Override
        public int getItemCount() {
            return facility_models.size();
        }

        public class RoomFacilitiesViewHolder extends RecyclerView.ViewHolder {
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
                // width / 2 is integer division, so the 700 default gives 350 and then 350 * 0.6 =
                // 210 pixels per side. An odd width such as 701 also gives 350.
                double width_image = width / 2;
                params.width = params.height = (int) (width_image * 0.6);
                img_item.setAdjustViewBounds(true);
                img_item.setLayoutParams(params);
            }

        }


    }
    /*
    This public static method is used to convert the given String value into TitleCase
     */
    public static String toTitleCase(String str) {
        final StringBuilder ret = new StringBuilder();
        // Starting with whiteSpace true makes the first character title-cased. After that, each
        // non-space character right after a space separator is title-cased and every other
        // character is copied unchanged, so "new  york hOTEL" becomes "New  York HOTEL". A tab is
        // not a space character, so "a\tb" becomes "A\tb", and an empty string returns empty.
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

        // show() throws WindowManager.BadTokenException when the context has no valid window to
        // host a dialog. The exception is swallowed, and the same dialog is still configured and
        // returned.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The progressdialog layout replaces the dialog's content and sits on the transparent
        // window background, so only that layout is visible.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Plain holder for one facility's image path and name, filled by setTravelsDetails and read by
     * the adapter. As an inner class, each instance is tied to this fragment.
     */
    public class Facility_Model {
        String feature_img, name;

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
    }


}
