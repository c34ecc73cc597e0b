/*
 * Shows a list of Model_Product items as offer cards in a RecyclerView. Each bind fills the name,
 * city and Picasso-loaded image, picks the price text from freebies, reduction type and discount
 * amount, and attaches a click handler that opens Product_Details_Page_Update with the product id.
 * The adapter keeps the caller's list itself rather than a copy, so changes to it show only after
 * the caller notifies the adapter.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferNearbyAdapter extends RecyclerView.Adapter<OfferNearbyAdapter.OfferNearbyViewHolder> {
    Context context;
    ArrayList<Model_Product> model_products;

    public OfferNearbyAdapter(Context context, ArrayList<Model_Product> model_products) {
        this.context=context;
        this.model_products=model_products;}

    @Override
    public OfferNearbyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself; the
        // parent is still passed so the layout params resolve.
        View view= LayoutInflater.from(context).inflate(R.layout.cardview_offer_voucher,parent,false);
        return new OfferNearbyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferNearbyViewHolder holder, int position) {
        final Model_Product model_product = model_products.get(position);
        holder.txtName.setText(model_product.getName());
        holder.txtAddress.setText(model_product.getCity());
        String descstring = model_product.getImg_path();
        Picasso.with(context)
                .load(descstring)
                .fit()
                .centerCrop()
                .error(R.drawable.no_image_placeholder_travel)
                .placeholder(R.drawable.progress_animation)
                .into(holder.img_item);
        if(model_product.getFreebies()==0) {
            // Fallback text that stays when reduc_type is neither "percentage" nor "amount".
            holder.txtPrice.setText("0.0");
            if (model_product.getReduc_type().equals("percentage")) {
                // The cast truncates toward zero: a dis_amount of 0.25 gives 25 and shows
                // "Discount : 25%".
                int percentage = (int) (model_product.getDis_amount() * 100);
                holder.txtPrice.setText("Discount : " + percentage + "%");
            } else if (model_product.getReduc_type().equals("amount")) {
                // Truncates the amount, so 12.9 shows as "Discount : 12".
                int amount = (int) (model_product.getDis_amount() + 0);
                holder.txtPrice.setText("Discount : " + amount);
            }
        }else if(model_product.getFreebies()== 1){
            holder.txtPrice.setText("Free Gift");
        }

        // A new listener is set on every bind, and it uses the captured model_product rather than
        // its position argument, so a recycled holder opens the item it was last bound to.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent(context,Product_Details_Page_Update.class);
                Bundle b=new Bundle();
                b.putString("ID_PRODUCT",model_product.getId_product());
                intent.putExtras(b);
                // The context must be an Activity, since starting an activity from another kind of
                // context needs FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return model_products.size();
    }


    public class OfferNearbyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img_item;
        TextView txtName,txtAddress,txtPrice, txtDisc;
        ItemClickListener itemClickListener;


        public OfferNearbyViewHolder(View itemView) {
            super(itemView);

            img_item= itemView.findViewById(R.id.img_item);
            txtName= itemView.findViewById(R.id.txtName);
            txtAddress= itemView.findViewById(R.id.txtAddress);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtDisc = itemView.findViewById(R.id.txtDisc);
            itemView.setOnClickListener(this);

        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Relies on onBindViewHolder having set itemClickListener before any click can arrive.
            itemClickListener.onItemClick(getLayoutPosition());
        }
    }

}
