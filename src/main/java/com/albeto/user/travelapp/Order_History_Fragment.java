/*
 * Shows one tab of a user's order history as a scrolling list. newInstance packs a JSON string and
 * a page index into the fragment's arguments, and onCreate reads them back. onCreateView then
 * loads theme colours, the saved language, the login key and status from shared preferences, binds
 * its views and calls getJSONOrderHistory. That method picks the array for the page index, turns
 * each item into an Order_History_Model and hands the list to the inner adapter. The adapter draws
 * each row with status text from resources_language and opens Order_History_Details when a row is
 * tapped, so resources_language must be set before any row is bound, as the order of steps in
 * onCreateView ensures.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class Order_History_Fragment extends Fragment {
    /**
     * Whole JSON text from the arguments: one object whose "confirmed", "collected" and
     * "cancelled" keys each hold an array of order items.
     */
    String orderHistoryjson = "";
    /**
     * Picks the array to show (0 confirmed, 1 collected, 2 cancelled, any other value confirmed)
     * and is also forwarded to the details screen.
     */
    int position_page;

    /**
     * Both are read from preferences in onCreateView; status is also written to the log.
     */
    String akey,status;
    Login_Page_Activity_Travel login_page_activity_travel;

    String language;
	/**
	 * Resources of the locale-switched context; the adapter reads its status strings from here so
	 * rows follow the saved language.
	 */
	Resources resources_language;
	Context context_language;


    RecyclerView rv_order_history;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here changes
     * what the adapter shows.
     */
    ArrayList<Order_History_Model> order_history_models = new ArrayList<Order_History_Model>();
    TextView txtMessage;

    LinearLayout no_item_layout;

	/**
	 * Theme values from the "AppColorTheme" preferences; a missing key gives the text "null", and
	 * transparent_color gives 0.
	 */
	String nav_top_color;
	String logo_color;
	String primary_color;
	String icon_color;
	String toolbar_color;
	String button_color;
	String title_color;
	String secondary_color;
	String tertiary_color;
	String dashboard_color;
	int transparent_color;

    /**
     * Data goes through the argument Bundle so it survives when the system recreates the fragment;
     * for example newInstance(json, 1) gives a tab listing the "collected" array.
     */
    public static Order_History_Fragment newInstance(String string_test, int position_page) {
        Order_History_Fragment fragobj = new Order_History_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON", string_test);
        args.putInt("PAGE", position_page);
        fragobj.setArguments(args);
        return fragobj;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, orderHistoryjson stays "" and position_page stays 0. Parsing "" then
        // throws a JSONException, which getJSONOrderHistory catches, so the empty state is shown.
        if (getArguments() != null) {
            orderHistoryjson = getArguments().getString("JSON");
            position_page = getArguments().getInt("PAGE");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.order_history_frag, container, false);

		// Each colour falls back to the text "null" when that key was never saved.
		SharedPreferences color_theme_pref = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
		primary_color = color_theme_pref.getString("primary", "null");
		secondary_color = color_theme_pref.getString("secondary", "null");
		tertiary_color = color_theme_pref.getString("tertiary", "null");
		button_color = color_theme_pref.getString("button", "null");
		title_color = color_theme_pref.getString("title", "null");
		dashboard_color = color_theme_pref.getString("dashboard", "null");
		nav_top_color = color_theme_pref.getString("nav_top", "null");
		logo_color = color_theme_pref.getString("logo", "null");
		icon_color = color_theme_pref.getString("icon", "null");
		toolbar_color = color_theme_pref.getString("toolbar", "null");
		transparent_color = color_theme_pref.getInt("transparent", 0);

		// ======================= ALL LANGUAGE CODE START ===========================================================
		SharedPreferences language_pref = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
		// With no saved choice the language is "en".
		language = language_pref.getString("language", "en");

		// Both branches call setLocale with the saved language, so context_language is always a
		// context for that language after this block.
		if (!LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(language)) {
			// Change locale settings in the app.
			context_language = LocaleHelper.setLocale(getActivity(), language);
		} else {
			context_language = LocaleHelper.setLocale(getActivity(), language);
		}

		// Taken from the switched context, not from getResources(), so strings come from the saved
		// language.
		resources_language = context_language.getResources();
		// ======================= ALL LANGUAGE CODE END ===========================================================


        SharedPreferences prefs = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        // Without a stored key, akey holds the text "null".
        akey = prefs.getString("aKey", "null");

        // The status value comes from a preference helper on a newly created
        // Login_Page_Activity_Travel instance, using the "status" key.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(getActivity(),"status");
        Log.d("status",status);

        rv_order_history = (RecyclerView) rootview.findViewById(R.id.rv_order_history);
        txtMessage = (TextView) rootview.findViewById(R.id.txtMessage);
        no_item_layout = (LinearLayout) rootview.findViewById(R.id.no_item_layout);

        // The empty-state layout starts hidden. It becomes visible when no row could be read.
        no_item_layout.setVisibility(View.GONE);

	    // Runs only after the three views above are found, because it writes to rv_order_history,
	    // txtMessage and no_item_layout.
	    getJSONOrderHistory();

        return rootview;
    }

    /**
     * Fills order_history_models from the tab's array and attaches a fresh adapter. A
     * JSONException, such as a missing tab key or a missing required field in one item, stops the
     * parsing there: the rows read so far are shown, or the empty-state layout when there are none.
     */
    public void getJSONOrderHistory()
    {
        try {
            // An empty or malformed string throws here, before any row is read, which leads to the
            // empty state.
            JSONObject obj = new JSONObject(orderHistoryjson);
            JSONArray m_jArry = null;
            // getJSONArray throws when the chosen key is missing or not an array, so the tab then
            // shows no rows.
            if(position_page == 0)
            {
                m_jArry = obj.getJSONArray("confirmed");
                System.out.println(" SHOWYYYYYYYY confirmed");
            }else if(position_page == 1)
            {
                m_jArry = obj.getJSONArray("collected");
                System.out.println(" SHOWYYYYYYYY collected");
            }else if(position_page == 2)
            {
                m_jArry = obj.getJSONArray("cancelled");
                System.out.println(" SHOWYYYYYYYY cancelled");
            }else{
                m_jArry = obj.getJSONArray("confirmed");
                System.out.println(" SHOWYYYYYYYY NTAH");
            }


            // Cleared first so that a second call does not add the same rows twice.
            order_history_models.clear();
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                // Each of these getString calls throws when its key is missing, so all of these
                // fields are required in every item.
                String id_order = jo_inside.getString("id_order");
                String id_order_detail = jo_inside.getString("id_order_detail");
                String fid = jo_inside.getString("fid");
                String product_id = jo_inside.getString("product_id");
                String feature_img = jo_inside.getString("feature_img");
                String product_name = jo_inside.getString("product_name");
                String tracking_number = jo_inside.getString("tracking_number");
                String merchant_state = jo_inside.getString("merchant_state");
                String ship_date = jo_inside.getString("ship_date");

                String id_merchant = jo_inside.getString("id_merchant");
                String carrier_name = jo_inside.getString("carrier_name");
                String merchant_name = jo_inside.getString("merchant_name");
                String merchant_address = jo_inside.getString("merchant_address");
                String merchant_city = jo_inside.getString("merchant_city");
                String date_add = jo_inside.getString("date_add");
                String review_id = jo_inside.getString("review_id");
                // A JSON null comes back from getString as the text "null"; it and an empty string
                // both become 0, while for example "3" or 3 goes through getInt and gives 3.
                String product_quantity1 = jo_inside.getString("product_quantity");
                int product_quantity = 0;
                if(!product_quantity1.equals("null") && !product_quantity1.equals("")) {
                    product_quantity = jo_inside.getInt("product_quantity");
                }
                String replace_quantity1 = jo_inside.getString("replace_quantity");
                int replace_quantity = 0;
                if(!replace_quantity1.equals("null") && !replace_quantity1.equals("")) {
                    replace_quantity = jo_inside.getInt("replace_quantity");
                }
                // These flags and the prices below must be present and numeric, or getInt and
                // getDouble throw.
                int status = jo_inside.getInt("status");
                int is_replace = jo_inside.getInt("is_replace");
                int is_refund = jo_inside.getInt("is_refund");
                int allow_review = jo_inside.getInt("allow_review");

                double unit_price_tax_incl = jo_inside.getDouble("unit_price_tax_incl");
                double unit_price_tax_excl = jo_inside.getDouble("unit_price_tax_excl");
                double total_price_tax_incl = jo_inside.getDouble("total_price_tax_incl");
                double total_price_tax_excl = jo_inside.getDouble("total_price_tax_excl");
                double shipping_price = jo_inside.getDouble("shipping_price");
                double product_price = jo_inside.getDouble("product_price");
                // A fraction, not a percentage: the adapter shows the price times (1 -
                // reduction_percent).
                double reduction_percent = jo_inside.getDouble("reduction_percent");

                String product_type = "";
                String date_check_in= "";

                // product_type is read only when date_check_in exists, and is then required;
                // otherwise both stay "", which makes the adapter hide the check-in line.
                if(jo_inside.has("date_check_in"))
                {
                    date_check_in = jo_inside.getString("date_check_in");
                    product_type = jo_inside.getString("product_type");

                }


                Order_History_Model order_history_model = new Order_History_Model();
                order_history_model.setId_order(id_order);
                order_history_model.setId_order_detail(id_order_detail);
                order_history_model.setFid(fid);
                order_history_model.setProduct_id(product_id);
                order_history_model.setFeature_img(feature_img);
                order_history_model.setProduct_name(product_name);
                order_history_model.setTracking_number(tracking_number);
                order_history_model.setMerchant_state(merchant_state);
                order_history_model.setShip_date(ship_date);
                order_history_model.setId_merchant(id_merchant);
                order_history_model.setCarrier_name(carrier_name);
                order_history_model.setMerchant_name(merchant_name);
                order_history_model.setMerchant_address(merchant_address);
                order_history_model.setMerchant_city(merchant_city);
                order_history_model.setReview_id(review_id);
                order_history_model.setDate_add(date_add);
                order_history_model.setProduct_quantity(product_quantity);
                order_history_model.setReplace_quantity(replace_quantity);
                order_history_model.setStatus(status);
                order_history_model.setIs_replace(is_replace);
                order_history_model.setIs_refund(is_refund);
                order_history_model.setAllow_review(allow_review);

                order_history_model.setUnit_price_tax_incl(unit_price_tax_incl);
                order_history_model.setUnit_price_tax_excl(unit_price_tax_excl);
                order_history_model.setTotal_price_tax_incl(total_price_tax_incl);
                order_history_model.setTotal_price_tax_excl(total_price_tax_excl);
                order_history_model.setShipping_price(shipping_price);
                order_history_model.setProduct_price(product_price);
                order_history_model.setReduction_percent(reduction_percent);

                order_history_model.setProduct_type(product_type);
                order_history_model.setDate_check_in(date_check_in);

                order_history_models.add(order_history_model);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is attached on each call, so the list always reflects the freshly filled
        // models.
        rv_order_history.setAdapter(new OrderHistory_Adapter(getActivity(),order_history_models));
        rv_order_history.setLayoutManager(new LinearLayoutManager(getActivity()));

        // No rows means either an empty array or a failure before the first item was added.
        if(order_history_models.size() == 0)
        {
            txtMessage.setText("No orders yet");
            no_item_layout.setVisibility(View.VISIBLE);
        }else{
            txtMessage.setText("");
            no_item_layout.setVisibility(View.GONE);
        }
    }





    /**
     * Capitalizes the first character of the string and the first character after each space
     * character; other characters are left as they are, so "kuala lumpur" becomes "Kuala Lumpur"
     * and "hELLO" becomes "HELLO".
     */
    public static String toTitleCase(String str) {
        StringBuilder builder = new StringBuilder();

        char[] charArr = str.toCharArray();
        boolean toUpper = true;

        for(char ch: charArr) {

            if(Character.isSpaceChar(ch)) {
                toUpper = true;

            } else if(toUpper) {
                ch = Character.toTitleCase(ch);
                toUpper = false;
            }

            builder.append(ch);
        }

        return builder.toString();
    }

    /**
     * Shows the dialog first, because setContentView on a ProgressDialog is applied after it is
     * shown; a BadTokenException, raised when the context has no valid window, is ignored. The
     * dialog cannot be cancelled by the user, so the caller must dismiss it.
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
     * Declared as an inner, non-static class so that it can read the fragment's resources_language
     * and position_page and call its startActivity.
     */
    public class OrderHistory_Adapter extends  RecyclerView.Adapter<OrderHistory_Adapter.OrderHistory_ViewHolder>{

        Context context;
        /**
         * Shares the fragment's list; getItemCount and binding read it directly.
         */
        ArrayList<Order_History_Model> order_history_models;

        public OrderHistory_Adapter(Context context, ArrayList<Order_History_Model> order_history_models) {
            this.context = context;
            this.order_history_models = order_history_models;
        }

        @Override
        public OrderHistory_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.cardview_order_history,parent,false);
            OrderHistory_ViewHolder orderHistory_viewHolder = new OrderHistory_ViewHolder(v);
            return orderHistory_viewHolder;
        }

        @Override
        public void onBindViewHolder(OrderHistory_ViewHolder holder, int position) {

            // Declared final so the click listener created below can capture this row's model.
            final Order_History_Model order_history_model = order_history_models.get(position);

            // Shows the progress drawable while loading and the placeholder image when loading
            // fails; fit() sizes the image to the ImageView.
            Picasso.with(context).load(order_history_model.getFeature_img()).fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image_product);

            holder.txtMerchant.setText(order_history_model.getMerchant_name());
            holder.txtProductName.setText(order_history_model.getProduct_name());
            holder.txtProductQty.setText("x" + order_history_model.getProduct_quantity());
            // Example: price 100 and reduction 0.2 give disc 0.8 and d 80, so 80.00 is shown
            // beside a struck-through 100.00; with reduction 0, d equals the price and only the
            // plain price is shown.
            double disc = 1 - order_history_model.getReduction_percent();
            double d = ((order_history_model.getProduct_price()) * disc);
            // The original price is formatted without thousands separators, while the discounted
            // price and the total use them.
            holder.txtOri_Price.setText(String.format("%.2f", order_history_model.getProduct_price()) + " MYR ");
            holder.txtDisc_Price.setText(String.format("%,.2f", d) + " MYR");
            holder.txtTotalPrice.setText(String.format("%,.2f", order_history_model.getTotal_price_tax_incl()) + " MYR");

            // Both branches set the visibility and the strike flag explicitly because view holders
            // are reused, and a row could otherwise keep the look of the previous item.
            if (order_history_model.getProduct_price() == d) {
                holder.txtDisc_Price.setVisibility(View.GONE);
                holder.txtOri_Price.setPaintFlags(holder.txtOri_Price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.txtDisc_Price.setVisibility(View.VISIBLE);
                holder.txtOri_Price.setPaintFlags(holder.txtOri_Price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Codes 1 to 9 each map to a localized string; any other code leaves txtStatus with
            // whatever text the reused row had before.
            if (order_history_model.getStatus() == 1) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_orderconfirmed));
            } else if (order_history_model.getStatus() == 2) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_itemshipped));
            } else if (order_history_model.getStatus() == 3) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_replacementpending));
            } else if (order_history_model.getStatus() == 4) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_replacementshipped));
            } else if (order_history_model.getStatus() == 5) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_itemcollected));
            } else if (order_history_model.getStatus() == 6) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_itemcancelled));
            } else if (order_history_model.getStatus() == 7) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_itemexpired));
            } else if (order_history_model.getStatus() == 8) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_paymentfailed));
            } else if (order_history_model.getStatus() == 9) {
                holder.txtStatus.setText(resources_language.getString(R.string.orderhistory_itemreceived));
            }

            holder.txtDate.setText(order_history_model.getDate_add());

            // The listener is replaced on every bind, so a tap always opens the order currently
            // shown in this row rather than the position passed in.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {

                    // The details screen receives the order ids and the tab index through the
                    // extras Bundle.
                    Intent intent = new Intent(context, Order_History_Details.class);
                    Bundle b = new Bundle();
                    b.putString("id_order", order_history_model.getId_order());
                    b.putString("id_order_detail", order_history_model.getId_order_detail());
                    b.putInt("position_page",position_page);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            // getProduct_type is never null here, because the parser sets it to either "" or a
            // string read with getString.
            if(order_history_model.getProduct_type().equals("travel_package"))
            {
                holder.txtCheckInDate.setVisibility(View.VISIBLE);
                holder.txtCheckInDate.setText(order_history_model.getDate_check_in());
            }else{
                holder.txtCheckInDate.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return order_history_models.size();
        }

        /**
         * Holds one row's views and turns a tap on the whole row into an ItemClickListener call.
         */
        class OrderHistory_ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener{

            TextView txtMerchant,txtProductName,txtProductQty,txtOri_Price,txtDisc_Price,txtTotalPrice,txtStatus,txtDate,txtCheckInDate;
            ImageView image_product;

            ItemClickListener itemClickListener;

            public OrderHistory_ViewHolder(View itemView) {
                super(itemView);


                image_product = (ImageView) itemView.findViewById(R.id.image_product);
                txtMerchant = (TextView) itemView.findViewById(R.id.txtMerchant);
                txtProductName = (TextView) itemView.findViewById(R.id.txtProductName);
                txtProductQty = (TextView) itemView.findViewById(R.id.txtProductQty);
                txtOri_Price = (TextView) itemView.findViewById(R.id.txtOri_Price);
                txtDisc_Price = (TextView) itemView.findViewById(R.id.txtDisc_Price);
                txtTotalPrice = (TextView) itemView.findViewById(R.id.txtTotalPrice);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);

                txtCheckInDate = (TextView) itemView.findViewById(R.id.txtCheckInDate);
                // Hidden by default; onBindViewHolder shows it only for travel packages.
                txtCheckInDate.setVisibility(View.GONE);

                // The holder itself handles clicks on the whole card.
                itemView.setOnClickListener(this);

            }

            public void setItemClickListener(ItemClickListener ic){
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // itemClickListener is set during onBindViewHolder, which runs before the row
                // appears and can be tapped; getLayoutPosition gives the row's current position in
                // the list.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }


    /**
     * Builds and shows an alert about missing network access, with one OK button that only closes
     * it; it needs the fragment to be attached, since it builds the dialog from getActivity().
     */
    public void connection_alert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

}
