/*
 * Each row shows a distance name with " km" added and a checkbox that is visible and ticked only
 * on the row whose name equals the activity's nearby_chosen. A tap on the row or its checkbox
 * writes that field directly and rebinds every row, so the adapter keeps no selection of its own.
 */
package com.albeto.user.travelapp;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The distance choices of the nearby-deals filter. At most one is ticked; it is kept in the
 * activity's nearby_chosen, which the deals request sends as the radius "r". Tapping the ticked
 * one again clears it.
 */
public class NearbySortAdapter extends RecyclerView.Adapter<NearbySortAdapter.NearbySortViewHolder> {

    NearbyDeals_Activity activity;
    ArrayList<NearbyDeals_Activity.Nearby_Filter> nearby_filters;

    public NearbySortAdapter(NearbyDeals_Activity activity, ArrayList<NearbyDeals_Activity.Nearby_Filter> nearby_filters) {
        this.activity = activity;
        this.nearby_filters = nearby_filters;
    }

    @Override
    public NearbySortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NearbySortViewHolder(LayoutInflater.from(activity).inflate(R.layout.cardview_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NearbySortViewHolder holder, int position) {
        final String name = nearby_filters.get(position).getNearby_name();
        // The choice is matched by name, not by position.
        final boolean chosen = name.equals(activity.nearby_chosen);
        holder.filterNextTextView.setText(name + " km");
        holder.checkBox.setChecked(chosen);
        // INVISIBLE rather than GONE keeps the checkbox's space, so rows line up whether chosen or
        // not.
        holder.checkBox.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chosen was captured at bind time and stays current because every change rebinds
                // all rows through notifyDataSetChanged; e.g. with "5" chosen, tapping "5" stores
                // "" and tapping "10" stores "10".
                activity.nearby_chosen = chosen ? "" : name;
                notifyDataSetChanged();
            }
        };
        holder.itemView.setOnClickListener(choose);
        // The checkbox gets the same listener, so a tap on it changes nearby_chosen just like a
        // tap on the row.
        holder.checkBox.setOnClickListener(choose);
    }

    @Override
    public int getItemCount() {
        return nearby_filters.size();
    }

    class NearbySortViewHolder extends RecyclerView.ViewHolder {
        TextView filterNextTextView;
        CheckBox checkBox;

        NearbySortViewHolder(View itemView) {
            super(itemView);
            filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
