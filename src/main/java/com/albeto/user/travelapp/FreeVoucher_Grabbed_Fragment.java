/*
 * Shows one tab of the user's grabbed vouchers. The tab is picked by page position: 0 is pending,
 * 1 is accept and 2 is expired. The data comes from a JSON string passed in through the fragment
 * arguments. newInstance stores the JSON, the page and the view kind, and onCreate reads them
 * back. onCreateView loads the theme, language and login preferences, maps the page to a category
 * and calls getNewList, which turns dashboard.penv[category] into Model_Voucher items in the
 * shared model_vouchers list. getNewList then attaches either the compact FreeVoucherAdapter or
 * the FreeVoucherBigLayoutAdapter, and shows an empty-state message when the list is empty. Both
 * adapters are inner classes, so they read the fragment's category and resources_language. Each
 * big-layout row runs its own countdown to the expiry date, which is cancelled when that holder is
 * recycled or rebound.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build instances through newInstance. The framework re-creates fragments with the empty
 * constructor and restores only the arguments bundle, so any state passed another way is lost.
 */
public class FreeVoucher_Grabbed_Fragment extends Fragment {
    RecyclerView rv_voucher;
    /**
     * Stays empty when no arguments were given. new JSONObject("") then throws a JSONException,
     * which getNewList catches, so the tab shows its empty state.
     */
    String json_voucher = "";
    /**
     * These three keys are shared by newInstance, which writes the bundle, and onCreate, which
     * reads it back, so they must stay matched.
     */
    private static final String ARG_Param = "JSON";
    private static final String ARG_Page = "PAGE";
    private static final String ARG_view = "VIEW";
    /**
     * Only 0, 1 and 2 are mapped to a category in onCreateView.
     */
    int position_page;

    LinearLayout no_item_layout;
    TextView txtMessage;

    String primary_color;
    String secondary_color;
    String button_color;
    String tertiary_color;
    String toolbar_color;
    String icon_color;
    String logo_color;
    String nav_top_color;
    String title_color;
    String dashboard_color;
    int transparent_color;
    String language;
    /**
     * Built from the saved language choice. Every user-facing string in the empty-state message
     * and the big-layout rows is read through resources_language, not the activity's own
     * resources.
     */
    Context context_language;
    Resources resources_language;
    Login_Page_Activity_Travel login_page_activity_travel;
    String akey;
    String status;
    /**
     * The list object is created once per fragment. Both adapters are given this same reference,
     * so getNewList refills it in place rather than replacing it.
     */
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();

    String category;
    /**
     * getNewList uses true to select the compact FreeVoucherAdapter and false to select
     * FreeVoucherBigLayoutAdapter.
     */
    boolean smallview;// small view is true / big view is false


    /**
     * Packs the JSON text, the page index and the view kind into the arguments bundle so that
     * onCreate can read them back after any re-creation.
     */
    public static FreeVoucher_Grabbed_Fragment newInstance(String json, int pos, boolean view_kind) {
        FreeVoucher_Grabbed_Fragment fragment = new FreeVoucher_Grabbed_Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_Param, json);
        args.putInt(ARG_Page, pos);
        args.putBoolean(ARG_view, view_kind);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this public no-argument constructor when it re-creates the fragment.
     */
    public FreeVoucher_Grabbed_Fragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: an empty JSON string, page 0 (pending)
        // and the big layout (smallview false).
        if (getArguments() != null) {
            json_voucher = getArguments().getString(ARG_Param);
            position_page = getArguments().getInt(ARG_Page);
            smallview = getArguments().getBoolean(ARG_view);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.freevoucher_grabbed_frag, container, false);

        // Each missing color key yields the literal string "null". A missing transparent key
        // yields a fully transparent ARGB int.
        SharedPreferences colorCode = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colorCode.getString("primary", "null");
        secondary_color = colorCode.getString("secondary", "null");
        tertiary_color = colorCode.getString("tertiary", "null");
        button_color = colorCode.getString("button", "null");
        title_color = colorCode.getString("title", "null");
        dashboard_color = colorCode.getString("dashboard", "null");
        nav_top_color = colorCode.getString("nav_top", "null");
        logo_color = colorCode.getString("logo", "null");
        icon_color = colorCode.getString("icon", "null");
        toolbar_color = colorCode.getString("toolbar", "null");
        transparent_color = colorCode.getInt("transparent", 0x00000000);

        //get language
        SharedPreferences LanguagePref = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // The language defaults to "en" when no choice has been saved.
        language = LanguagePref.getString("language", "en");

        LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(language);
        // The context returned here provides resources_language. Strings looked up through it come
        // out in the chosen language.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        SharedPreferences sharedPreferences_login = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        akey = sharedPreferences_login.getString("aKey", "null");

        // This instance exists only so its getPreferences can be called with this fragment's
        // activity to read the saved status.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status",status);

        rv_voucher = (RecyclerView) view.findViewById(R.id.rv_voucher);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        no_item_layout = (LinearLayout)view.findViewById(R.id.no_item_layout);

        // The category strings must match the array names under dashboard.penv in the JSON and the
        // checks made later in getNewList and openDetailActivity.
        if (position_page == 0) {
            category = "pending";


        } else if (position_page == 1) {
            category = "accept";

        } else if (position_page == 2) {
            category = "expired";

        }

        /************ Get List and then put into adapter start *******************/
        getNewList(smallview,category);

        /************ Get List and then put into adapter end *******************/

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter lets RecyclerView remove and recycle its rows before the
        // fragment's view is torn down.
        rv_voucher.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Expects JSON shaped like
     * {"dashboard":{"penv":{"pending":[...],"accept":[...],"expired":[...]}}}. Any JSONException,
     * such as a missing dashboard or an item lacking a required key, ends parsing at the catch.
     * Items already added stay in the list, and the adapter and empty-state logic below still run.
     */
    public void getNewList(boolean view,String category){

        JSONObject newObject;
        try {
            newObject = new JSONObject(json_voucher);
            JSONObject mdashboard = newObject.getJSONObject("dashboard");
            String nextObject = "";
            // getString on an array value returns its JSON text, so an empty penv array reads as
            // "[]" and is skipped below.
            if (mdashboard.has("penv")) {

                nextObject = mdashboard.getString("penv");

            }
            // When penv is absent, nextObject stays "". The else branch then calls getJSONObject,
            // which throws, and the catch leaves the list as it was.
            if (nextObject.equals("[]")) {
            } else {
                JSONObject dataObj = mdashboard.getJSONObject("penv");

                model_vouchers.clear();

                // A missing category key adds no items, which leads to the empty-state message
                // below.
                if (dataObj.has(category)) {


                    JSONArray voucher_history = dataObj.getJSONArray(category);


                    for (int i = 0; i < voucher_history.length(); i++) {

                        JSONObject test = voucher_history.getJSONObject(i);
                        Model_Voucher voucher_model = new Model_Voucher();


                        // Each getString or getInt below throws when its key is absent. That
                        // aborts the rest of the array and not just this item.
                        String title = test.getString("deals_title");

                        System.out.println(title);

                        String id = test.getString("rid");

                        String vprice = test.getString("price");
                        String vorioprice = test.getString("ori_price");
                        int vgrab = test.getInt("totgrab");
                        String vdeals = test.getString("deals_type");
                        String vexpired = test.getString("date_expire");

                        double doubleorigin = 0;
                        String dealsday = "";

                        /***** For New Deals of the Day Starts *********/
                        dealsday = test.getString("isdealsoftheday");
                        /***** For New Deals of the Day Ends *********/

                        Integer grabs = test.getInt("grabs");



                        // The sentinel texts "null", "none" and "" become 0.0, so the big layout
                        // shows "RM 0.00". Any other value is parsed as a number; for example, "
                        // 12.50" trims to 12.5.
                        if (vorioprice.equals("null")||vorioprice.equals("none")||vorioprice.equals("")){
                            doubleorigin = 0.0;
                        }else{
                            double d = Double.valueOf(vorioprice.trim()).doubleValue();
                            doubleorigin = d;
                        }





                        String imageUrl = test.getString("img_path");
                        String description = test.getString("description");

                        String vdisamount = test.getString("dis_amt");
                        String img_path_m = test.getString("image_path_m");

                        // prefer img_path, fall back to image_path_m
                        String img_path = test.getString("image_path_m");
                        String selectedimg = img_path;
                        if (imageUrl.equals("")){
                            selectedimg = selectedimg;
                        }else{
                            selectedimg = imageUrl;
                        }

                        // Html.fromHtml turns the HTML description into plain text, dropping its
                        // tags and decoding its entities.
                        String desc = Html.fromHtml(description).toString();


                        /***** For New Deals of the Day Starts *********/
                        Integer isdealsday = 0;
                        // Only "1" marks a deal of the day. Every other value, including "0",
                        // leaves isdealsday at 0.
                        if (dealsday.equals("1")){
                            isdealsday=1;
                        }else if(dealsday.equals("0")){
                            isdealsday=0;
                        }


                        // shop name is the part of the title after " @ "
                        int sep = title.indexOf(" @ ");
                        // The offset sep+3 skips the three characters of " @ ". For example, "Set
                        // A @ Shop B" gives "Shop B", and a title without the separator is kept
                        // whole.
                        String aaltername = sep >= 0 ? title.substring(sep+3,title.length()) : title;



                        voucher_model.setName(title);
                        voucher_model.setPrice(vprice);
                        voucher_model.setOri_price(doubleorigin);
                        voucher_model.setId_product(id);
                        // Keeps the chosen image URL while also storing image_path_m on its own,
                        // so each adapter can make its own choice between the two.
                        voucher_model.setImg_path(selectedimg);
                        voucher_model.setDesc(desc);
                        voucher_model.setDisamount(vdisamount);
                        voucher_model.setTotgrab(vgrab);
                        voucher_model.setDealstype(vdeals);
                        voucher_model.setExpired(vexpired);
                        voucher_model.setIsdealsoftheday(isdealsday);
                        voucher_model.setGrabs(grabs);
                        voucher_model.setShoplabel(aaltername);
                        voucher_model.setImage_path_m(img_path_m);

                        model_vouchers.add(voucher_model);

                    }


                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(" uuuuuuuyyy " + view);
        // Both branches pass the same model_vouchers reference and give the RecyclerView a fresh
        // LinearLayoutManager on every call.
        if(view==false) {
            FreeVoucherBigLayoutAdapter freeVoucherAdapter = new FreeVoucherBigLayoutAdapter(getActivity(), model_vouchers);
            rv_voucher.setAdapter(freeVoucherAdapter);
            rv_voucher.setLayoutManager(new LinearLayoutManager(getActivity()));
        }else{
            FreeVoucherAdapter freeVoucherAdapter = new FreeVoucherAdapter(getActivity(), model_vouchers);
            rv_voucher.setAdapter(freeVoucherAdapter);
            rv_voucher.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        // An empty list hides the RecyclerView and shows the message for the current category. The
        // three pages map to three different localized strings.
        if(model_vouchers.size()==0){

            rv_voucher.setVisibility(View.GONE);
            no_item_layout.setVisibility(View.VISIBLE);

            //text alert under image
            if (category.equals("pending")) {
                txtMessage.setText(resources_language.getString(R.string.voucher_pendingmsg));
            } else if (category.equals("accept")) {
                txtMessage.setText(resources_language.getString(R.string.voucher_redeemmsg));
            } else if (category.equals("expired")) {
                txtMessage.setText(resources_language.getString(R.string.voucher_expiredmsg));
            }





        }else{

            rv_voucher.setVisibility(View.VISIBLE);
            no_item_layout.setVisibility(View.GONE);


        }


    }

    /**
     * Compact row adapter. It holds the fragment's list by reference, and as an inner class it
     * reads the fragment's category when a row is clicked.
     */
    public class FreeVoucherAdapter extends RecyclerView.Adapter<FreeVoucherAdapter.FreeVoucherViewHolder> {

        Context context;
        ArrayList<Model_Voucher> model_vouchers;

        public FreeVoucherAdapter(Context context, ArrayList<Model_Voucher> model_vouchers) {
            this.context = context;
            this.model_vouchers = model_vouchers;

        }


        @Override
        public FreeVoucherAdapter.FreeVoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_offer_voucher, parent, false);
            FreeVoucherViewHolder viewHolder = new FreeVoucherViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FreeVoucherViewHolder holder, int position) {

            final Model_Voucher model_voucher = model_vouchers.get(position);

            // In this adapter image_path_m wins when it is non-empty. For example, img_path
            // "a.jpg" with image_path_m "b.jpg" loads "b.jpg".
            String alternateimg = model_voucher.getImg_path();
            if(model_voucher.getImage_path_m().equals("")){
                alternateimg = alternateimg;
            }else{
                alternateimg = model_voucher.getImage_path_m();
            }

            // Picasso scales the image to the view's bounds and crops it centered. It shows the
            // progress drawable while loading and the travel placeholder if the load fails.
            Picasso.with(context)
                    .load(alternateimg)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.img_item);


            holder.txtName.setText(model_voucher.getName());
            holder.txtAddress.setText(model_voucher.getCity());
            holder.txtPrice.setText(model_voucher.getDealstype());
            holder.txtDisc.setText("0.0");

            // A listener is set on every bind, so a reused holder always opens its current item.
            // The pos argument is not used; the captured model_voucher decides which item opens.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    String imageName = model_voucher.getId_product();
                    openDetailActivity(imageName);
                }
            });


        }

        @Override
        public int getItemCount() {
            return model_vouchers.size();
        }

        /**
         * Sends the product id under "ID_PRODUCT" to the details screen. The context is the
         * activity passed in by getNewList, so startActivity is called on an activity.
         */
        private void openDetailActivity(String data) {

            // expired vouchers have no detail page
            if (!category.equals("expired")){
                Intent intent = new Intent(context, FreeVoucher_Grabbed_Details_Activity.class);
                intent.putExtra("ID_PRODUCT", data);
                context.startActivity(intent);
            }

        }

        /**
         * Makes the whole row clickable and forwards each click to the listener set during
         * binding.
         */
        public class FreeVoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView img_item;
            TextView txtName;
            TextView txtAddress;
            TextView txtPrice;
            TextView txtDisc;

            RelativeLayout disc_layout;

            ItemClickListener itemClickListener;

            public FreeVoucherViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                txtDisc = (TextView) itemView.findViewById(R.id.txtDisc);

                disc_layout = (RelativeLayout) itemView.findViewById(R.id.disc_layout);


                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // onBindViewHolder always sets the listener before a row is shown, so one is in
                // place by the time a click arrives.
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }

    }



    /**
     * Big-layout adapter. Each row shows prices, a discount, total grabs and a live countdown to
     * the voucher's expiry date.
     */
    public class FreeVoucherBigLayoutAdapter extends RecyclerView.Adapter<FreeVoucherBigLayoutAdapter.FreeVoucherBigLayoutViewHolder> {

        Context context;
        ArrayList<Model_Voucher> model_vouchers;

        public FreeVoucherBigLayoutAdapter(Context context, ArrayList<Model_Voucher> model_vouchers) {
            this.context = context;
            this.model_vouchers = model_vouchers;

        }


        @Override
        public FreeVoucherBigLayoutAdapter.FreeVoucherBigLayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_voucher, parent, false);
            FreeVoucherBigLayoutViewHolder viewHolder = new FreeVoucherBigLayoutViewHolder(view);
            return viewHolder;
        }

        /**
         * Stops the countdown of a row that leaves the screen, so the timer no longer writes into
         * a holder waiting to be reused.
         */
        @Override
        public void onViewRecycled(FreeVoucherBigLayoutViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }
        }

        @Override
        public void onBindViewHolder(FreeVoucherBigLayoutViewHolder holder, int position) {

            final Model_Voucher model_voucher = model_vouchers.get(position);

            holder.txtName.setText(model_voucher.getName());
            String pictureUrl =  model_voucher.getImg_path();
            String pictureUrl_menu =  model_voucher.getImage_path_m();
            // As in the compact adapter, image_path_m takes precedence and img_path is used only
            // when image_path_m is empty.
            if (pictureUrl_menu.equals("")){
                pictureUrl = pictureUrl;
            }else{
                pictureUrl = pictureUrl_menu;
            }

            Picasso.with(context)
                    .load(pictureUrl)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.item_thumbnail);



            /**** Countdown for expired date *****/
            // Set the date we're counting down to
            long diff = 0;


            // Get today's date
            Calendar calendar = Calendar.getInstance();
            // Formatting today and parsing it back drops the time of day. Both dates are therefore
            // midnight, and diff is a whole number of days in milliseconds; for example, an expiry
            // three days ahead gives 259,200,000 ms.
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
            String currentTime1 = dateFormat1.format(calendar.getTime());
            String expired_date =model_voucher.getExpired();
            Date c1 = null;
            System.out.println("current date " + currentTime1 +" ---- expired date " + expired_date);
            // A ParseException on either date leaves diff at 0.
            try {
                c1 = dateFormat1.parse(currentTime1);


                Calendar date1 = Calendar.getInstance();
                date1.setTime(c1);
                Date c2 = dateFormat1.parse(expired_date);
                Calendar date2 = Calendar.getInstance();
                date2.setTime(c2);

                // Get msec from each, and subtract.
                diff = date2.getTimeInMillis() - date1.getTimeInMillis();

            }catch (ParseException e) {
                e.printStackTrace();
            }

            long finalDiff = diff;
            // A zero diff comes from a same-day expiry or a failed parse. It starts no timer and
            // cancels any timer left from this holder's previous item.
            if (finalDiff !=0) {
                holder.startTimer(finalDiff);
            } else if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }

            /**** Countdown for expired date *****/


            if (model_voucher.getIsdealsoftheday()==0){
                Calendar calendar1 = Calendar.getInstance();
                SimpleDateFormat dateFormat_1 = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                String currentTime_1 = dateFormat_1.format(calendar1.getTime());
                String expired_date_1 =model_voucher.getExpired();
                long mdays = 0;
                Date c_1 = null;

                try {
                    c_1 = dateFormat_1.parse(currentTime_1);


                    Calendar date_1 = Calendar.getInstance();
                    date_1.setTime(c_1);
                    Date c2_1 = dateFormat_1.parse(expired_date_1);
                    Calendar date2_1 = Calendar.getInstance();
                    date2_1.setTime(c2_1);

                    // Get msec from each, and subtract.
                    long diff_1 = date2_1.getTimeInMillis() - date_1.getTimeInMillis();
                    // Integer division by 86,400,000 ms per day turns the difference into whole
                    // days; for example, 259,200,000 becomes 3.
                    mdays = diff_1 / (24 * 60 * 60 * 1000);

                }catch (ParseException e) {
                    e.printStackTrace();
                }

                holder.txtDealsDay.setText(resources_language.getString(R.string.voucher_get));
                if (model_voucher.getDealstype().equals("Free Deals")) {
                    holder.txtPrice.setText("RM " + model_voucher.getPrice());
                }else if (model_voucher.getDealstype().equals("All Meals")) {
                    holder.txtPrice.setText(model_voucher.getPrice() );
                }else if (model_voucher.getDealstype().equals("Free Item")) {
                    holder.txtPrice.setText(model_voucher.getPrice() );
                }
            }else if (model_voucher.getIsdealsoftheday()==1){
                holder.txtDealsDay.setText("Free Deals Day");

                if (model_voucher.getDealstype().equals("Free Deals")) {
                    holder.txtPrice.setText(resources_language.getString(R.string.voucher_get)+" RM " + model_voucher.getPrice());
                }else if (model_voucher.getDealstype().equals("All Meals")) {
                    holder.txtPrice.setText(resources_language.getString(R.string.voucher_get)+ model_voucher.getPrice() );
                }else if (model_voucher.getDealstype().equals("Free Item")) {
                    holder.txtPrice.setText(resources_language.getString(R.string.voucher_get)+ model_voucher.getPrice() );
                }

            }




            // Free Deals show the original price with thousands grouping and two decimals; for
            // example, 1234.5 becomes "RM 1,234.50".
            if (model_voucher.getDealstype().equals("Free Deals")){

                holder.txtDealsType.setText(resources_language.getString(R.string.originalprice));
                holder.txtOri_Price.setText("RM " + String.format("%,.2f", model_voucher.getOri_price()));
                String calculate_dis = "0.00";

                // Sentinel values, including a bare "%", count as no discount. Otherwise the "%"
                // is stripped and the number is parsed.
                if(model_voucher.getDisamount().equals("none")||model_voucher.getDisamount().equals("null")||model_voucher.getDisamount().equals("")||model_voucher.getDisamount().equals("%")){
                    calculate_dis = "0.00";
                }else{
                    calculate_dis = model_voucher.getDisamount();
                    calculate_dis = calculate_dis.replace("%","");
                }

                // The cast truncates the value rather than rounding it; for example, "15.7%" is
                // shown as "Discount : 15%".
                int discount = (int) Double.valueOf(calculate_dis.trim()).doubleValue();

                holder.txtDisAmount.setText("Discount : "+ discount+"%");


            }else if(model_voucher.getDealstype().equals("All Meals")){
                // All Meals rows have no original price, so they show " - ". They use the
                // localized discount labels instead of the fixed English text used for Free Deals.
                holder.txtDealsType.setText(resources_language.getString(R.string.voucher_discount));
                holder.txtOri_Price.setText(" - ");
                String calculate_dis = "0.00";

                if(model_voucher.getDisamount().equals("none")||model_voucher.getDisamount().equals("null")||model_voucher.getDisamount().equals("")||model_voucher.getDisamount().equals("%")){
                    calculate_dis = "0.00";
                }else{
                    calculate_dis = model_voucher.getDisamount();
                    calculate_dis = calculate_dis.replace("%","");
                }

                int discount = (int) Double.valueOf(calculate_dis.trim()).doubleValue();

                holder.txtDisAmount.setText(resources_language.getString(R.string.discount)+" : "+ discount+"%");


            }else if(model_voucher.getDealstype().equals("Free Item")){
                // Free Item uses two decimals without grouping; for example, 1234.5 becomes "RM
                // 1234.50". No discount line is set for this type.
                holder.txtDealsType.setText(resources_language.getString(R.string.originalprice));
                holder.txtOri_Price.setText("RM "+ String.format("%.2f", model_voucher.getOri_price()));

            }

            holder.txtTotGrab.setText(resources_language.getString(R.string.totalgrab) +" : "+model_voucher.getTotgrab());

            // The listener is rebound on every bind for the same reason as in the compact adapter:
            // clicks open the captured item, not the position.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    String imageName = model_voucher.getId_product();
                    openDetailActivity(imageName);
                }
            });


        }

        @Override
        public int getItemCount() {
            return model_vouchers.size();
        }

        /**
         * Same behavior as in the compact adapter: the product id is sent under "ID_PRODUCT"
         * unless the tab is the expired one.
         */
        private void openDetailActivity(String data) {

            // expired vouchers have no detail page
            if (!category.equals("expired")){
                Intent intent = new Intent(context, FreeVoucher_Grabbed_Details_Activity.class);
                intent.putExtra("ID_PRODUCT", data);
                context.startActivity(intent);
            }

        }

        /**
         * Each holder owns at most one countdown timer at a time. startTimer, onBindViewHolder and
         * onViewRecycled all cancel it before it could outlive its item.
         */
        public class FreeVoucherBigLayoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CountDownTimer countDownTimer;

            TextView txtName;
            TextView txtDealsDay;
            TextView txtOri_Price;
            TextView txtPrice;
            TextView txtDisAmount;
            TextView txtTotGrab;
            ImageView item_thumbnail;
            TextView txtDealsType;
            TextView txtDesc_Short;

            TextView countdown_days;
            TextView countdown_hours;
            TextView countdown_minute;
            TextView countdown_seconds;


            ItemClickListener itemClickListener;

            public FreeVoucherBigLayoutViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtDealsDay = (TextView) itemView.findViewById(R.id.txtDealsDay);
                txtOri_Price = (TextView) itemView.findViewById(R.id.txtOri_Price);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                txtDisAmount = (TextView) itemView.findViewById(R.id.txtDisAmount);
                txtTotGrab = (TextView) itemView.findViewById(R.id.txtTotGrab);
                item_thumbnail = (ImageView) itemView.findViewById(R.id.item_thumbnail);
                txtDealsType = (TextView)itemView.findViewById(R.id.txtDealsType);
                txtDesc_Short = (TextView)itemView.findViewById(R.id.txtDesc_Short);
                // The short description is always hidden in this layout.
                txtDesc_Short.setVisibility(View.GONE);

                txtDealsDay.setTextColor(context.getResources().getColor(R.color.grey));


                countdown_days = (TextView)itemView.findViewById(R.id.countdown_days);
                countdown_hours = (TextView)itemView.findViewById(R.id.countdown_hours);
                countdown_minute = (TextView)itemView.findViewById(R.id.countdown_minute);
                countdown_seconds = (TextView)itemView.findViewById(R.id.countdown_seconds);

                /********** Getting Screen Width & Resize Logo ImageView *********/
                SharedPreferences screen_resolution = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                // Sizes the thumbnail from the saved screen width with a fixed aspect ratio; for
                // example, the default width 700 gives a height of (int)(700*0.714) = 499.
                int sWidth = screen_resolution.getInt("Width", 700); //700 is the default value.
                ViewGroup.LayoutParams params = item_thumbnail.getLayoutParams();
                params.width = sWidth;
                params.height = (int)(sWidth*0.714);
                item_thumbnail.setAdjustViewBounds(true);
                item_thumbnail.setLayoutParams(params);
                System.out.println("New params for imageview "+params.height + " " + params.width);
                /********** Getting Screen Width & Resize Logo ImageView *********/



                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());

            }

            /**
             * Replaces any running timer, then counts down diff ms with a 500 ms tick. The
             * half-second interval keeps the seconds display from skipping a value between ticks.
             */
            private void startTimer(long diff) {

                // a recycled holder may still run the timer of its previous item
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                countDownTimer = new CountDownTimer(diff, 500) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining time into day, hour, minute and second parts; for
                        // example, 90,061,000 ms shows 1 day, 1 hour, 1 minute and 1 second.
                        long diffSeconds = millisUntilFinished / 1000 % 60;
                        long diffMinutes = millisUntilFinished / (60 * 1000) % 60;
                        long diffHours = millisUntilFinished / (60 * 60 * 1000) % 24;
                        long diffDays = millisUntilFinished / (24 * 60 * 60 * 1000);


                        countdown_days.setText(""+diffDays);
                        countdown_hours.setText(""+diffHours);
                        countdown_minute.setText(""+diffMinutes);
                        countdown_seconds.setText(""+diffSeconds);


                    }

                    // Nothing is reset when the timer finishes, so the values from the last tick
                    // stay on screen.
                    @Override
                    public void onFinish() {
                    }

                }.start();
            }

        }

    }

    /**** Function Start_ Start Letter to Uppercase ************/
    public static String toTitleCase(String s) {
        // Capitalizes the first character of the string and each character after a Unicode space
        // separator, leaving all other characters unchanged; for example, "free deals day" becomes
        // "Free Deals Day". Tabs and newlines are not space separators, so they do not trigger a
        // capital. s must not be null.
        StringBuilder sb = new StringBuilder();
        boolean capNext = true;

        // capitalize the first character after each space
        for (char c : s.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                capNext = true;
            } else if (capNext) {
                c = Character.toTitleCase(c);
                capNext = false;
            }
            sb.append(c);
        }
        return sb.toString();
    }
    /**** Function Start_ Start Letter to Uppercase ************/

    /**** Function Start_ Create Progress Dialog ************/
    public static ProgressDialog createProgressDialog(Context mContext) {
        // Shows the dialog before setting its content. A ProgressDialog builds its own layout when
        // first shown, so setting the content afterwards replaces it with R.layout.progressdialog.
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The transparent window background means only the custom layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);

        return dialog;
    }
    /**** Function End_ Create Progress Dialog ************/
    /************* Function Start - no internet alert  ************/
    public void connection_alert() {
        // Uses getActivity(), so call this only while the fragment is attached. The OK button
        // simply cancels the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("No Internet Connection");
        alertDialogBuilder.setMessage("You need to have mobile data or Wifi to access this");
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }
    /************* Function Ends - no internet alert  ************/



}
