/*
 * Builds one pager page with a fixed background and a partner image whose size comes from a stored
 * screen width. newInstance stores the page position in the fragment arguments and onCreate reads
 * it back. Because the framework keeps arguments across recreation, the position survives a
 * rebuild of the fragment.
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

public class HomePager_Fragment extends Fragment {

    int position;

    public static HomePager_Fragment newInstance(int pos) {
        HomePager_Fragment homePagerFragment = new HomePager_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION",pos);
        homePagerFragment.setArguments(bundle);
        return homePagerFragment;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            position = getArguments().getInt("POSITION");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.home_pager_layout_separate, container, false);

        ImageView bg_pager = (ImageView) layout.findViewById(R.id.img_pager_bg);
        ImageView img_partner = (ImageView) layout.findViewById(R.id.img_partner);

        bg_pager.setImageResource(R.drawable.background_ipao_main);

        SharedPreferences pref = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        // Width comes from the ScreenResolution preferences, 700 when absent; with the default,
        // the width becomes 710 and the height is 710 × 0.2266666666667 ≈ 160.93, truncated to
        // 160.
        int size_img_partner = pref.getInt("Width", 700);
        ViewGroup.LayoutParams layoutParams_img_partner = img_partner.getLayoutParams();
        layoutParams_img_partner.width = size_img_partner + 10;
        double set_img_height = layoutParams_img_partner.width * 0.2266666666667;
        layoutParams_img_partner.height =  (int) set_img_height;
        // Adjusting view bounds lets the image keep its aspect ratio inside the computed box.
        img_partner.setAdjustViewBounds(true);
        img_partner.setLayoutParams(layoutParams_img_partner);

        System.out.println(layoutParams_img_partner.width+" "+layoutParams_img_partner.height);

        return layout;
    }

}
