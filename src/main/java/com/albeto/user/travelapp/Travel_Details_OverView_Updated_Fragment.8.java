/*
 * Shows a post's voucher cards with a countdown to each voucher's expiry, lets the user report the
 * post, tracks whether the post is already reported, and records video views. Report_Places sends
 * one report using postid and akey. On success it pads boolean_checkbox_report with one "0" per
 * report option, then starts Reported_JSON. Reported_JSON fetches every report for akey, collects
 * their post ids into reported_item and, if postid is among them, sets reported and fills
 * report_purple. ReportListAdapter reads and writes boolean_checkbox_report by position. Every
 * network task does its I/O in doInBackground and only touches the UI in onPostExecute.
 */
package com.albeto.user.travelapp;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class Travel_Details_OverView_Updated_Fragment extends Fragment {



        TextView txtPrice;

         ImageView report_purple;

         /**
          * Report options listed by ReportListAdapter; its size decides how many "0" flags
          * Report_Places appends to boolean_checkbox_report.
          */
         ArrayList<Model_Reported_List> model_reported_lists = new ArrayList<>();

         /**
          * Stays "no" until Reported_JSON finds postid among the returned post ids; no code here
          * sets it back.
          */
         String reported = "no";
         /**
          * Holds the report_description of the last server entry whose post_id equals postid; left
          * as it was when none matches.
          */
         String json_reported;
         /**
          * Post ids of every report returned by Reported_JSON, appended on each run and not
          * cleared here; duplicates do no harm because the scan only sets a flag.
          */
         ArrayList<String> reported_item = new ArrayList<>();
         /**
          * Runs parallel to model_reported_lists: entry i is "1" when option i is checked and "0"
          * otherwise. It must hold at least as many entries as the adapter shows before binding.
          */
         ArrayList<String> boolean_checkbox_report = new ArrayList<>();

         /**
          * Compared with each server post_id and sent as the report target, so it must be non-null
          * before Reported_JSON runs; otherwise equals throws a NullPointerException.
          */
         String postid;
         /**
          * place_name, pid and post_name are concatenated into the addView URL, and akey into both
          * report URLs.
          */
         String place_name ,pid,post_name,akey;

         int show;

         ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();



        /**
         * Sends one report for postid carrying the text given to the constructor, then refreshes
         * the reported state through Reported_JSON.
         */
        public class Report_Places extends AsyncTask<String, String, String> {
            ProgressDialog pd;
            int product_count;
            String success;
            boolean no_connection = false;
            String report_string;

            public Report_Places(String report_string){
                this.report_string = report_string;

            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                // Only spaces are escaped by the replace below. A report_string of "wrong price"
                // becomes "wrong%20price", and the literal space before "&type" becomes "%20", so
                // the value always ends in "%20".
                String str_enter_json = "https://app-server.example/action/action.php?app=1&method=report&target="+postid+"&value="+report_string+" &type=wrong&aKey="+akey;
                str_enter_json = str_enter_json.replace(" ","%20");
                String jsonStr;

                URL url = null;
                try {
                    url = new URL(str_enter_json);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    // optional default is GET

                    con.setRequestMethod("GET");

                    // getResponseCode sends the request. For an error status, getInputStream below
                    // throws an IOException, which lands in the catch and is treated like a lost
                    // connection.
                    int responseCode = con.getResponseCode();
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    jsonStr = response.toString();

                    try {

                        JSONObject jObject = new JSONObject(jsonStr);

                        // A body without a "success" key throws a JSONException, which is only
                        // printed, so the task still counts as sent.
                        success = jObject.getString("success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    // Failure is recorded in a flag because doInBackground runs off the main
                    // thread; onPostExecute shows the alert on the UI thread.
                    no_connection = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(String r) {
                super.onPostExecute(r);

                if (no_connection == true){
                    connection_alert();
                }

                else {

                    // Existing entries are kept and new "0" entries go to the end. After n options
                    // the adapter reads indexes 0 to n-1, so earlier values at those positions
                    // survive.
                    for (int i = 0; i < model_reported_lists.size(); i++) {
                        boolean_checkbox_report.add("0");
                    }
                    // Re-fetches the report list so the report icon reflects the report just sent.
                    new Reported_JSON().execute();
                    Toast.makeText(getActivity(), "Thank you for contribution. To view your report, please click the report button ", Toast.LENGTH_LONG).show();

                }


            }
        }

        /**
         * Binds Model_Voucher entries to cardview_voucher cards: image, price labels by deal type,
         * discount, grab count and an expiry countdown. A tap opens FreeVoucherDetails for that
         * product.
         */
        public class FreeVoucherAdapter extends  RecyclerView.Adapter<FreeVoucherAdapter.FreeVoucherViewHolder>{

            Context c;
            ArrayList<Model_Voucher> model_vouchers;

            public FreeVoucherAdapter(Context c, ArrayList<Model_Voucher> model_vouchers) {
                this.c = c;
                this.model_vouchers = model_vouchers;
            }

            @Override
            public FreeVoucherViewHolder onCreateViewHolder(ViewGroup parent, int i) {

                View v = LayoutInflater.from(c).inflate(R.layout.cardview_voucher,parent,false);
                return new FreeVoucherViewHolder(v);
            }

            @Override
            public void onBindViewHolder(FreeVoucherViewHolder myViewHolder, int i) {
                final Model_Voucher model_voucher = model_vouchers.get(i);
                myViewHolder.txtName.setText(model_voucher.getName());

                String sfilter = model_voucher.getImg_path();
                String image_path_m = model_voucher.getImage_path_m();

                // prefer the medium image when one is given
                if (!image_path_m.equals("")) {
                    sfilter = model_voucher.getImage_path_m();
                }
                // Picasso shows the progress animation while the image loads, shows the
                // placeholder drawable if loading fails, and crops to the thumbnail size set in
                // the holder.
                Picasso.with(c)
                        .load(sfilter)
                        .fit()
                        .centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(myViewHolder.item_thumbnail);

                //Splitting the date to get time differences
                Calendar calendar = Calendar.getInstance();
                // Today is formatted as yyyy-MM-dd and parsed back, which cuts it to local
                // midnight. The difference is then a whole number of days: an expiry three days
                // ahead gives 3 × 86,400,000 = 259,200,000 ms, counted from midnight rather than
                // from the current time.
                java.text.SimpleDateFormat date_format = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String formattedDate = date_format.format(calendar.getTime());

                String expired_string = model_voucher.getExpired();
                String current_time = formattedDate;

                System.out.println("current date "+current_time+" ---- expired date "+expired_string);

                long time_diff_milis = 0;


                try{
                    java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd" , Locale.US);

                    Date d1 = null;
                    Date d2 = null;

                    d1 = simpleDateFormat.parse(current_time);
                    Calendar calendar_current = Calendar.getInstance();
                    calendar_current.setTime(d1);

                    d2 = simpleDateFormat.parse(expired_string);
                    Calendar calendar_expired = Calendar.getInstance();
                    calendar_expired.setTime(d2);

                    long current_mili = calendar_current.getTimeInMillis();
                    long expired_mili = calendar_expired.getTimeInMillis();
                    time_diff_milis = expired_mili - current_mili;

                }
                catch(ParseException e){
                    // An unparsable expiry string leaves time_diff_milis at 0, so no timer is
                    // started for this card.
                    e.printStackTrace();
                }

                // A zero difference happens when the expiry is today or parsing failed; in both
                // cases startTimer is skipped.
                if (time_diff_milis != 0) {
                    myViewHolder.startTimer(time_diff_milis);
                }

                // Only the values 0 and 1 set the label texts; any other value leaves txtDealsDay
                // and txtPrice unchanged on this holder.
                if (model_voucher.getIsdealsoftheday() == 0) {

                    //Splitting the date to get time differences
                    Calendar calendar_current_0 = Calendar.getInstance();
                    java.text.SimpleDateFormat date_format_current_0 = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String formattedDate_current_0 = date_format_current_0.format(calendar_current_0.getTime());

                    String expired_string_0 = model_voucher.getExpired();
                    String current_time_0 = formattedDate_current_0;

                    java.text.SimpleDateFormat simpleDateFormat_0 = new java.text.SimpleDateFormat("yyyy-MM-dd" , Locale.US);
                    long time_diff_milis_0 = 0;

                    try {

                        Date d1_current_0 = null;
                        Date d2_expired_0 = null;

                        d1_current_0 = simpleDateFormat_0.parse(current_time_0);
                        Calendar calendar_0_0 = Calendar.getInstance();
                        calendar_0_0.setTime(d1_current_0);

                        d2_expired_0 = simpleDateFormat_0.parse(expired_string_0);
                        Calendar calendar_expired_0 = Calendar.getInstance();
                        calendar_expired_0.setTime(d2_expired_0);

                        long current_mili_0 = calendar_0_0.getTimeInMillis();
                        long expired_mili_0 = calendar_expired_0.getTimeInMillis();
                        time_diff_milis_0 = expired_mili_0 - current_mili_0;
                    }

                    catch(ParseException e){
                        e.printStackTrace();
                    }

                    // There are 86,400,000 ms in a day. Integer division of the whole-day
                    // difference gives the day count, for example 259,200,000 / 86,400,000 = 3.
                    long day_hours = 1000 * 60 * 60 * 24;
                    long day_count_aft_hours = time_diff_milis_0 / day_hours;

                    myViewHolder.txtDealsDay.setText("Get Free voucher for");
                    // Only "Free Deals" prices get the "RM " prefix; "All Meals" and "Free Item"
                    // prices are shown exactly as stored.
                    if (model_voucher.getDealstype().equals("Free Deals")) {
                        myViewHolder.txtPrice.setText("RM " + model_voucher.getPrice());
                    }
                    else if (model_voucher.getDealstype().equals("All Meals")) {
                        myViewHolder.txtPrice.setText(model_voucher.getPrice());
                    }
                    else if (model_voucher.getDealstype().equals("Free Item")) {
                        myViewHolder.txtPrice.setText(model_voucher.getPrice());
                    }



                }

                else if (model_voucher.getIsdealsoftheday() == 1) {

                    myViewHolder.txtDealsDay.setText("Free Deals Day");

                    if (model_voucher.getDealstype().equals("Free Deals")) {
                        myViewHolder.txtPrice.setText("Get free voucher for RM " + model_voucher.getPrice());
                    }
                    else if (model_voucher.getDealstype().equals("All Meals")) {
                        myViewHolder.txtPrice.setText("Get free voucher for " + model_voucher.getPrice());
                    }

                    else if (model_voucher.getDealstype().equals("Free Item")){
                        myViewHolder.txtPrice.setText("Get free voucher for " + model_voucher.getPrice());
                    }
                }

                // load the textview Orig price//
                if (model_voucher.getDealstype().equals("Free Deals")) {
                    myViewHolder.txtDealsType.setText("Original Price");
                    // "%,.2f" adds digit grouping and two decimals using the default locale, so
                    // 1234.5 shows as "1,234.50". The "Free Item" branch uses "%.2f" and shows
                    // "1234.50".
                    myViewHolder.txtOri_Price.setText("RM " + String.format("%,.2f",model_voucher.getOri_price()));
                    // The values "none", "null", "", and a lone "%" all become "0.00". Anything
                    // else has its "%" removed, is parsed as a double and truncated, so "15.5%"
                    // shows as 15. Other non-numeric text makes Double.valueOf throw a
                    // NumberFormatException.
                    int dis_amount =  (int) Double.valueOf((!model_voucher.getDisamount().equals("none") && !model_voucher.getDisamount().equals("null") && !model_voucher.getDisamount().equals("") && !model_voucher.getDisamount().equals("%") ? model_voucher.getDisamount().replace("%", "") : "0.00").trim()).doubleValue();
                    myViewHolder.txtDisAmount.setText("Discount : " + dis_amount + "%");
                }
                else if (model_voucher.getDealstype().equals("All Meals")) {
                    myViewHolder.txtDealsType.setText("Discount Voucher");
                    myViewHolder.txtOri_Price.setText(" - ");
                    int dis_amount =  (int) Double.valueOf((!model_voucher.getDisamount().equals("none") && !model_voucher.getDisamount().equals("null") && !model_voucher.getDisamount().equals("") && !model_voucher.getDisamount().equals("%") ? model_voucher.getDisamount().replace("%", "") : "0.00").trim()).doubleValue();
                    myViewHolder.txtDisAmount.setText("Discount : " + dis_amount + "%");
                }

                else if (model_voucher.getDealstype().equals("Free Item")) {
                    // A "Free Item" card never sets a discount, so txtDisAmount keeps whatever
                    // text the layout or a recycled card left.
                    myViewHolder.txtDealsType.setText("Original Price");
                    myViewHolder.txtOri_Price.setText("RM " + String.format("%.2f",model_voucher.getOri_price()));
                }

                myViewHolder.txtTotGrab.setText("Total Grab : "+model_voucher.getTotgrab());

                // A new listener is set on every bind and captures this voucher, so a recycled
                // holder opens the product it currently shows rather than the one it showed
                // before.
                myViewHolder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        openDetailActivity(model_voucher.getId_product());
                    }
                });


            }

            @Override
            public int getItemCount() {
                return model_vouchers.size();
            }

            /**
             * Starts FreeVoucherDetails with the product id in the "ID_PRODUCT" extra, using the
             * adapter's context.
             */
            private void openDetailActivity(String id_product) {
                Intent intent = new Intent(c, FreeVoucherDetails.class);
                intent.putExtra("ID_PRODUCT", id_product);
                c.startActivity(intent);
            }

            /**
             * Caches the card's views, sizes the thumbnail from a stored screen width, forwards
             * taps to the listener set at bind time, and owns at most one countdown timer.
             */
            public  class FreeVoucherViewHolder extends RecyclerView.ViewHolder implements  android.view.View.OnClickListener {

                TextView txtName,txtDealsDay,txtOri_Price,txtPrice,txtDisAmount,txtTotGrab,txtDesc_Short,txtDealsType;
                ImageView item_thumbnail;
                ItemClickListener itemClickListener;
                CountDownTimer countDownTimer;
                TextView countdown_days;
                TextView countdown_hours;
                TextView countdown_minute;
                TextView countdown_seconds;

                public FreeVoucherViewHolder(View itemView) {
                    super(itemView);

                    txtName = (TextView) itemView.findViewById(R.id.txtName);
                    txtDealsDay = (TextView) itemView.findViewById(R.id.txtDealsDay);
                    txtOri_Price = (TextView) itemView.findViewById(R.id.txtOri_Price);
                    txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                    txtDisAmount = (TextView) itemView.findViewById(R.id.txtDisAmount);
                    txtTotGrab = (TextView) itemView.findViewById(R.id.txtTotGrab);
                    item_thumbnail = (ImageView)itemView.findViewById(R.id.item_thumbnail);
                    txtDealsType = (TextView) itemView.findViewById(R.id.txtDealsType);
                    txtDesc_Short =(TextView) itemView.findViewById(R.id.txtDesc_Short);
                    // The short description is always hidden on voucher cards.
                    txtDesc_Short.setVisibility(View.GONE);
                    txtDealsDay.setTextColor(c.getResources().getColor(R.color.grey));

                    countdown_days = (TextView) itemView.findViewById(R.id.countdown_days);
                    countdown_hours = (TextView) itemView.findViewById(R.id.countdown_hours);
                    countdown_minute = (TextView) itemView.findViewById(R.id.countdown_minute);
                    countdown_seconds= (TextView) itemView.findViewById(R.id.countdown_seconds);


                    // mengambil nilai preference
                    final SharedPreferences pref = c.getSharedPreferences("ScreenResolution", 0); // 0 - for private mode
                    // Reads the width stored under "Width" in the "ScreenResolution" preferences
                    // and falls back to 700 when none is saved.
                    int width = (int)( pref.getInt("Width", 700));

                    // code to set the height of the view
                    ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) item_thumbnail.getLayoutParams();
                    params.width = width;
                    // Height is 0.714 of the width, truncated to an int, so a width of 700 gives
                    // 499.
                    params.height = (int) (width * 0.714);
                    item_thumbnail.setAdjustViewBounds(true);
                    item_thumbnail.setLayoutParams(params);
                    System.out.println("New params for imageview " + params.height + " " + params.width);

                    itemView.setOnClickListener(this);
                }

                public void setItemClickListener(ItemClickListener ic)
                {
                    this.itemClickListener=ic;
                }

                @Override
                public void onClick(View view) {
                    // The position is passed on, but the listener set in onBindViewHolder ignores
                    // it and opens the voucher it captured.
                    itemClickListener.onItemClick(getLayoutPosition());

                }

                /**
                 * Counts down from the given number of milliseconds and writes days, hours,
                 * minutes and seconds into the four countdown views.
                 */
                private void startTimer(long time_milis_diff) {
                    // a recycled holder must not keep the previous item's timer running
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    // Ticking every 500 ms keeps the seconds field changing at least once per
                    // second even when ticks arrive late.
                    countDownTimer = new CountDownTimer(time_milis_diff, 500) {
                        public void onTick(long millisUntilFinished) {
                            // For example, 90,061,000 ms left is 90,061 seconds: 90,061 / 86,400 =
                            // 1 day, 3,661 / 3,600 = 1 hour, 61 / 60 = 1 minute, and 1 second.
                            long seconds = millisUntilFinished / 1000;

                            long sec = seconds % 60;
                            long min = (seconds % 3600) / 60;
                            long hours     = (seconds % 86400) / 3600;
                            long days     = seconds / 86400;


                            countdown_days.setText("" + days);
                            countdown_hours.setText("" + hours);
                            countdown_minute.setText("" + min);
                            countdown_seconds.setText("" + sec);
                        }

                        // Nothing is reset when the timer ends, so the last tick's values stay on
                        // screen.
                        public void onFinish() {
                        }
                    }.start();
                }


            }
        }

        /**
         * Fetches all reports for akey, records every post id in reported_item and the current
         * post's description in json_reported, then marks the report icon if postid was reported.
         */
        public class Reported_JSON extends AsyncTask<String, String, String> {
            int product_count;
            String report_string;
            String success;
            boolean no_connection = false;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                // Unlike the report URL, this one has no target: the server returns every report
                // for the key, and the client filters by postid.
                String str_enter_json = "https://app-server.example/action/action.php?app=1&method=report&action=view&aKey="+akey;
                str_enter_json = str_enter_json.replace(" ","%20");
                String jsonStr;

                URL url = null;
                try {
                    url = new URL(str_enter_json);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    // optional default is GET

                    con.setRequestMethod("GET");

                    int responseCode = con.getResponseCode();
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    //print result
                    jsonStr = response.toString();
                    System.out.println(response.toString());

                    try {

                        JSONObject jObject = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray jsonArray_reported_list = jObject.getJSONArray("result");

                        JSONObject c_reported;
                        for (int i = 0; i < jsonArray_reported_list.length(); i++) {
                            c_reported = jsonArray_reported_list.getJSONObject(i);

                            // Every post id is stored, not just matching ones, so onPostExecute
                            // scans the whole accumulated list.
                            reported_item.add(c_reported.getString("post_id"));
                            if (postid.equals(c_reported.getString("post_id"))) {

                                // When several entries match postid, the last one's description
                                // wins.
                                json_reported = c_reported.getString("report_description");

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(String r) {
                super.onPostExecute(r);

                if (no_connection == true){
                    connection_alert();
                }

                else{

                    // reported_item also holds ids from earlier runs, so a match found on any
                    // previous fetch still marks the post.
                    for (int i = 0 ; i < reported_item.size() ; i++) {

                        if (postid.equals(reported_item.get(i))) {

                            reported = "yes";
                            // This only switches the icon to the filled drawable; nothing here
                            // switches it back.
                            report_purple.setImageResource(R.drawable.report_purple_filled);

                        }

                    }

                }

            }
        }

        /**
         * Lists report options with a checkbox each and mirrors every checkbox into
         * boolean_checkbox_report at the item's position.
         */
        public class ReportListAdapter extends  RecyclerView.Adapter<ReportListAdapter.ReportListViewHolder>{

            Context c;
            ArrayList<Model_Reported_List> model_reported_lists;

            public ReportListAdapter(Context c, ArrayList<Model_Reported_List> model_reports) {
                this.c = c;
                this.model_reported_lists = model_reports;
            }

            @Override
            public ReportListViewHolder onCreateViewHolder(ViewGroup parent, int i) {

                View v = LayoutInflater.from(c).inflate(R.layout.cardview_reportlist,parent,false);
                return new ReportListViewHolder(v);
            }


            @Override
            public void onBindViewHolder(final ReportListViewHolder myViewHolder, final int i) {

                final Model_Reported_List model_reported_list = model_reported_lists.get(i);


                // get(i) throws an IndexOutOfBoundsException unless boolean_checkbox_report
                // already has an entry at i, which Report_Places fills with "0" per option.
                if (boolean_checkbox_report.get(i).equals("1")){
                    myViewHolder.checkbox.setChecked(true);
                }
                else{
                    myViewHolder.checkbox.setChecked(false);
                }

                myViewHolder.txtReport.setText(model_reported_list.getReport_type());


                myViewHolder.checkbox.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // A click has already toggled the box, so isChecked returns the new state,
                        // and that state is stored as "1" or "0".
                        if (!myViewHolder.checkbox.isChecked()) {
                            myViewHolder.checkbox.setChecked(false);
                            myViewHolder.checkbox.setVisibility(View.VISIBLE);
                            boolean_checkbox_report.set(i, "0");

                        }
                        else{
                            boolean_checkbox_report.set(i, "1");
                            myViewHolder.checkbox.setChecked(true);
                            myViewHolder.checkbox.setVisibility(View.VISIBLE);

                        }
                    }
                });


                // clear the stored state when the checkbox gets unchecked
                myViewHolder.checkbox.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            // Only unchecking writes here; checking is recorded by the click
                            // listener above, and both paths agree on "0" for an unchecked box.
                            public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
                                if (!checked) {
                                    boolean_checkbox_report.set(i, "0");

                                }
                            }
                        });


            }

            @Override
            public int getItemCount() {
                return model_reported_lists.size();
            }

            public  class ReportListViewHolder extends RecyclerView.ViewHolder {

                TextView txtReport;
                CheckBox checkbox;

                public ReportListViewHolder(View itemView) {
                    super(itemView);

                    txtReport = (TextView) itemView.findViewById(R.id.txtReport);
                    checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
                }

            }

        }

        /**
         * One report option: an id and the report_type label that ReportListAdapter shows in
         * txtReport.
         */
        public class Model_Reported_List{
            String id, report_type;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getReport_type() {
                return report_type;
            }

            public void setReport_type(String report_type) {
                this.report_type = report_type;
        }

        }



        /**
         * Tells the server that the video with the id given to the constructor was viewed. It
         * reports only a failed connection back to the user.
         */
        public class updateView extends AsyncTask<String, String, String> {
            ProgressDialog pd;
            int product_count, is_like = 0 ,is_dislike = 0;
            String total_like_clicked;
            String video_id_clicked,total_dislike_clicked;
            String success;
            boolean no_connection = false;


            public updateView (String video_id_clicked){
                this.video_id_clicked = video_id_clicked;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                // The URL path comes from place_name, pid and post_name with no escaping, followed
                // by the action and video id as query parameters.
                String str_enter_json = "https://app-server.example/on/video/"+ place_name+ "/" + pid + "/@" + post_name + "/d-only?action=addView&video_id="+video_id_clicked ;

                System.out.print(str_enter_json);
                try {

                    URL obj = new URL(str_enter_json);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                    // optional default is GET
                    con.setRequestMethod("GET");

                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + str_enter_json);
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    // The response body is read and printed but never parsed; only an IOException
                    // changes what the user sees.
                    in.close();

                    //print result
                    System.out.println(response.toString());

                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;

                }

                return null;
            }

            @Override
            protected void onPostExecute(String r) {
                super.onPostExecute(r);

                // A successful view leaves the UI unchanged; only a failure calls
                // connection_alert.
                if (no_connection == true){
                    connection_alert();
                }

            }
        }





    }
