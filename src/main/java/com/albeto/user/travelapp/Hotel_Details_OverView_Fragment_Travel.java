/*
 * Shows a hotel's overview tab from a details JSON passed in through the fragment's arguments.
 * newInstance packs that JSON and three share-link parts into a Bundle, onCreate copies them into
 * fields, and onCreateView parses the JSON into the name, address, description and first gallery
 * image. The address and description views are hidden whenever they end up empty, whether the key
 * was missing or parsing stopped early. Button labels come from resources in the stored app
 * language, and Book Now needs the host activity to be Hotel_Activity_Details.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overview tab of Hotel_Activity_Details: the hotel's picture (its first gallery folder),
 * name, address and description from the hotel details JSON. Book Now turns to the room tab,
 * Share sends the hotel's guide link.
 */
public class Hotel_Details_OverView_Fragment_Travel extends Fragment {

    String hoteldetails_introjson, place_name, pid, post_name;

    /**
     * Stores the details JSON and the three share-link parts in the argument Bundle, which the
     * system keeps when it recreates the fragment, so onCreate can read them back under the same
     * four keys.
     */
    public static Hotel_Details_OverView_Fragment_Travel newInstance(String hoteldetails_introjson, int calendar_open, String company_id,
            String search_by, String place_name, String pid, String post_name, String videojson, String payment_method) {
        Hotel_Details_OverView_Fragment_Travel fragment = new Hotel_Details_OverView_Fragment_Travel();
        Bundle args = new Bundle();
        args.putString("JSON_HOTELDETAILS", hoteldetails_introjson);
        args.putString("PLACE_NAME", place_name);
        args.putString("PID", pid);
        args.putString("POST_NAME", post_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hoteldetails_introjson = getArguments().getString("JSON_HOTELDETAILS");
            place_name = getArguments().getString("PLACE_NAME");
            pid = getArguments().getString("PID");
            post_name = getArguments().getString("POST_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hotel_details_overview_frag, container, false);
        // A context set to the stored language (default "en"), used only for the two button
        // labels; the layout itself is inflated with the fragment's own inflater.
        Context context_language = LocaleHelper.setLocale(getActivity(),
                getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE).getString("language", "en"));
        Resources resources_language = context_language.getResources();

        ImageView img_item = (ImageView) rootView.findViewById(R.id.img_item);
        TextView txtAddress = (TextView) rootView.findViewById(R.id.txtAddress);
        TextView txtIntro = (TextView) rootView.findViewById(R.id.txtIntro);
        try {
            // getString makes "result" and "name" required: if either is missing, the
            // JSONException skips the address, description and image too, while optString turns an
            // absent address or description into the empty string.
            JSONObject result = new JSONObject(hoteldetails_introjson).getJSONObject("result");
            ((TextView) rootView.findViewById(R.id.txtPlaceName)).setText(result.getString("name"));
            txtAddress.setText(result.optString("address"));
            txtIntro.setText(result.optString("description"));
            JSONArray gallery = result.optJSONArray("gallery_img");
            // The picture is loaded only when the first gallery entry has a non-empty folder_img;
            // a missing or empty gallery leaves img_item as inflated.
            if (gallery != null && gallery.length() > 0 && !gallery.getJSONObject(0).optString("folder_img").equals("")) {
                Picasso.with(getActivity()).load(gallery.getJSONObject(0).getString("folder_img")).into(img_item);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // Placed after the try so that a parse failure still hides both fields, since they then
        // keep their empty text.
        txtAddress.setVisibility(txtAddress.getText().length() == 0 ? View.GONE : View.VISIBLE);
        txtIntro.setVisibility(txtIntro.getText().length() == 0 ? View.GONE : View.VISIBLE);

        Button btnBookNow = (Button) rootView.findViewById(R.id.btnBookNow);
        btnBookNow.setText(resources_language.getString(R.string.hotel_book_now));
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the room tab, position 2 of Hotel_Activity_Details' pager
                ((Hotel_Activity_Details) getActivity()).viewPager.setCurrentItem(2);
            }
        });
        Button btnShare = (Button) rootView.findViewById(R.id.btnShare);
        btnShare.setText(resources_language.getString(R.string.travel_details_share));
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The link is built from place_name, pid and post_name as given to newInstance; a
                // null part appears in the text as "null" through string concatenation.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://placeshare.example/on/guide/" + place_name + "/" + pid + "/@" + post_name);
                startActivity(Intent.createChooser(sharingIntent, "Share link using"));
            }
        });
        return rootView;
    }
}
