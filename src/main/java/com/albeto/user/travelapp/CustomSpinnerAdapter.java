/*
 * Spinner adapter that draws from two parallel string lists sharing one index. The collapsed
 * spinner shows the entry from the second list, and each dropdown row shows the entry from the
 * first list. The base adapter's item count comes from the first list, so the second must be at
 * least as long.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String>{

    int mTextViewResourceId;
    ArrayList<String> mObjects,mShortNameObjects;
    Context mContext;
    /**
     * objects is handed to ArrayAdapter and sets the item count; objs is only read by position in
     * getCustomView.
     */
    public CustomSpinnerAdapter(Context context, int textViewResId, ArrayList<String> objects,ArrayList<String> objs) {
        super(context, textViewResId, objects);
        mContext=context;
        mTextViewResourceId=textViewResId;
        mObjects=objects;
        mShortNameObjects=objs;

    }
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Each dropdown row is inflated fresh, and text1 in that layout is returned as the row
        // view.
        View mySpinner = inflater.inflate(R.layout.spinner_dropdown_list_two, prnt, false);
        TextView main_text = (TextView) mySpinner.findViewById(R.id.text1);

        main_text.setText(mObjects.get(position));
        return main_text;
    }
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }
    public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout passed as textViewResId must have a TextView as its root, because the
        // inflated view is cast to TextView directly.
        TextView main_text = (TextView) inflater.inflate(mTextViewResourceId, prnt, false);
        main_text.setText(mShortNameObjects.get(position));
        return main_text;
    }
}
