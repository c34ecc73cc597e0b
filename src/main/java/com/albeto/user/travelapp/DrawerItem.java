package com.albeto.user.travelapp;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Fills the side drawer: the signed-in items and adapter when status is "1", else the
 * not-signed-in ones, from the parallel arrays of titles and ids.
 */
public class DrawerItem {

    public void DrawerItem(Activity activity, RecyclerView rv_drawer, RecyclerView rv_additional_drawer, String status, DrawerLayout drawer) {
        boolean signed_in = status.equals("1");
        String[] names = activity.getResources().getStringArray(signed_in ? R.array.SignInItem : R.array.NotSignInItem);
        String[] ids = activity.getResources().getStringArray(signed_in ? R.array.SignInItemID : R.array.NotSignInItemID);

        ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // The "distance_mode" entry is never shown in the drawer.
            if (ids[i].equals("distance_mode")) {
                continue;
            }
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            drawer_item_model.setName(names[i]);
            drawer_item_model.setId(ids[i]);
            drawer_item_models.add(drawer_item_model);
        }

        if (signed_in) {
            rv_drawer.setAdapter(new Nav_SignIn_Travel_Adapter(activity, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        } else {
            rv_drawer.setAdapter(new Nav_NotSignIn_Travel_Adapter(activity, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        }
        rv_drawer.setLayoutManager(new LinearLayoutManager(activity));
    }
}
