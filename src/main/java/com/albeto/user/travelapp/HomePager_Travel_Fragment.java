/*
 * Builds one travel home pager page whose background image is chosen by the page position. The
 * position travels through the fragment arguments: newInstance writes it and onCreate reads it
 * back, so a recreated fragment shows the same background.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HomePager_Travel_Fragment extends Fragment {

    int position;

    public static HomePager_Travel_Fragment newInstance(int pos) {
        HomePager_Travel_Fragment homePagerFragment = new HomePager_Travel_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", pos);
        homePagerFragment.setArguments(bundle);
        return homePagerFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            position = getArguments().getInt("POSITION");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.home_pager_layout_travel, container, false);

        ImageView bg_pager = (ImageView) layout.findViewById(R.id.img_pager_bg);
        ImageView img_partner = (ImageView) layout.findViewById(R.id.img_partner);

        // Positions 0 to 3 map to bg_travel_3, bg_travel_2, bg_travel_1 and bg_travel_4; any other
        // value, including a negative one, falls back to bg_travel_1, the same image as position
        // 2.
        if (position == 0) {
            bg_pager.setImageResource(R.drawable.bg_travel_3);
        } else if (position == 1) {
            bg_pager.setImageResource(R.drawable.bg_travel_2);
        } else if (position == 2) {
            bg_pager.setImageResource(R.drawable.bg_travel_1);
        } else if (position == 3) {
            bg_pager.setImageResource(R.drawable.bg_travel_4);
        } else {
            bg_pager.setImageResource(R.drawable.bg_travel_1);
        }

        // Reads the stored screen width with a default of 700, the same key and default as the
        // non-travel pager page.
        SharedPreferences pref = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        int size_img_partner = pref.getInt("Width", 700);

        return layout;
    }
}
