/*
 * Runs the network work behind an item's overview screen: marking and unmarking the item named by
 * postid as a favourite, loading the user's favourite list with a one-hour local cache, and
 * fetching the merchant's free-voucher deals. Each job is an AsyncTask whose doInBackground does a
 * blocking GET and parses the JSON reply into fields of this fragment, and whose onPostExecute
 * updates views on the main thread. Favorite_Places and UnFavorite_Places both finish a successful
 * change by wiping the cached favourite list and starting Favorite_JSON with clear set, so the
 * list is fetched again at once. postid, akey, language and merchantid must be set before any task
 * runs, since they are built into the request URLs.
 */
package com.albeto.user.travelapp;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_OverView_Updated_Fragment extends Fragment {
    int show;


    /**
     * 1 while the item named by postid is a favourite, 0 otherwise; only the two favourite tasks
     * set it, and they swap the heart and circle icons between grey and red at the same time.
     */
    int already_in_fav=0;

    RelativeLayout btnDeals;

    /**
     * Two icon pairs mirror the same favourite state, and both favourite tasks set all four images
     * together, so any new pair must be added to both tasks.
     */
    ImageView circle_grey,love_grey,circle_grey_placeinfo,love_grey_placeinfo;

    /**
     * Post ids from the last parsed favourite list; Favorite_JSON rebuilds it on a background
     * thread before calling checkFavorited.
     */
    ArrayList<String> favorited_item = new ArrayList<>();
    /**
     * Vouchers parsed by getDeals; cleared and refilled on each run once the reply has a success
     * field.
     */
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();


    String akey,merchantid,language;
    String postid;

    /**
     * Plain holder of rating values with getters and setters only.
     */
    public class Rating_Value{
        String review_type,category,rating_type_desc;
        int item_type,rating_total,rating_count,actual_rating_count,rating_type;

        public String getReview_type() {
            return review_type;
        }

        public void setReview_type(String review_type) {
            this.review_type = review_type;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getRating_type_desc() {
            return rating_type_desc;
        }

        public void setRating_type_desc(String rating_type_desc) {
            this.rating_type_desc = rating_type_desc;
        }

        public int getItem_type() {
            return item_type;
        }

        public void setItem_type(int item_type) {
            this.item_type = item_type;
        }

        public int getRating_total() {
            return rating_total;
        }

        public void setRating_total(int rating_total) {
            this.rating_total = rating_total;
        }

        public int getRating_count() {
            return rating_count;
        }

        public void setRating_count(int rating_count) {
            this.rating_count = rating_count;
        }

        public int getActual_rating_count() {
            return actual_rating_count;
        }

        public void setActual_rating_count(int actual_rating_count) {
            this.actual_rating_count = actual_rating_count;
        }

        public int getRating_type() {
            return rating_type;
        }

        public void setRating_type(int rating_type) {
            this.rating_type = rating_type;
        }
    }


    /**
     * Asks the server to remove postid from the favourites, showing a progress dialog for the
     * whole request.
     */
    public class UnFavorite_Places extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection=false;
        String success;
        int product_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://travel-app.example/action/action.php?app=true&method=favorite&target="+postid+"&action=unfavorite&aKey="+akey;
            // the access key is masked before the URL is printed
            String maskedUrl = url.substring(0, url.indexOf("aKey=") + 5) + "***";

            // The substring keeps everything up to and including "aKey=" (its index plus five
            // characters) and puts *** in place of the key, so the printed URL leaves the key out.
            System.out.print(maskedUrl);




            URL obj = null;
            try {
                obj = new URL(url);

                // Any IOException, including a failed connect or an error status raised by
                // getInputStream, sets no_connection; a body that is not JSON only prints a stack
                // trace and leaves success null.
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + maskedUrl);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("RESULT -> " + response.toString());





                try {
                    JSONObject jobj = new JSONObject(response.toString());
                    success = jobj.getString("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }

        /**
         * Runs on the main thread; a null or unexpected success string leaves every icon and the
         * cache as they were.
         */
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            if(no_connection){
                connection_alert();
            }
            else {


                System.out.println("here unfav "+success);

                // The reply word is "unfavourite" with a u, unlike the "unfavorite" action sent in
                // the URL.
                if("unfavourite".equals(success)){
                    System.out.println("okay unfav");

                    Travel_Details_OverView_Updated_Fragment.this.already_in_fav = 0;
                    Travel_Details_OverView_Updated_Fragment.this.circle_grey.setImageResource(R.drawable.circle_grey);
                    Travel_Details_OverView_Updated_Fragment.this.love_grey.setImageResource(R.drawable.love_grey);
                    circle_grey_placeinfo.setImageResource(R.drawable.circle_grey);
                    love_grey_placeinfo.setImageResource(R.drawable.love_grey);

                    // commit writes the cleared cache synchronously, so the refresh started next
                    // cannot read the old list; its clear flag also forces it to go to the
                    // network.
                    getActivity().getSharedPreferences("Local_FavouriteJSON", 0).edit().clear().commit();

                    new Favorite_JSON(true).execute();

                }

            }



            // The dialog is dismissed on every path, including after the connection alert.
            pd.dismiss();
        }

    }

    /**
     * Works like UnFavorite_Places with action=favorite: on a "favourite" reply it sets
     * already_in_fav to 1, turns all four icons red and reloads the favourite list.
     */
    public class Favorite_Places extends AsyncTask<String,String,String>{
        ProgressDialog pd;
        boolean no_connection=false;
        String success;
        int product_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://travel-app.example/action/action.php?app=true&method=favorite&target="+postid+"&action=favorite&aKey="+akey;
            // the access key is masked before the URL is printed
            String maskedUrl = url.substring(0, url.indexOf("aKey=") + 5) + "***";

            System.out.print(maskedUrl);


            URL obj = null;
            try {
                obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + maskedUrl);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("RESULT -> " + response.toString());



                try {
                    JSONObject jobj = new JSONObject(response.toString());
                    success = jobj.getString("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }

        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            if(no_connection){
                connection_alert();
            }
            else {

                System.out.println("here fav "+success);


                if("favourite".equals(success)){
                    System.out.println("okay fav "+success);

                    Travel_Details_OverView_Updated_Fragment.this.already_in_fav = 1;
                    Travel_Details_OverView_Updated_Fragment.this.circle_grey.setImageResource(R.drawable.circle_red);
                    Travel_Details_OverView_Updated_Fragment.this.love_grey.setImageResource(R.drawable.love_red);
                    circle_grey_placeinfo.setImageResource(R.drawable.circle_red);
                    love_grey_placeinfo.setImageResource(R.drawable.love_red);

                    getActivity().getSharedPreferences("Local_FavouriteJSON", 0).edit().clear().commit();

                    new Favorite_JSON(true).execute();

                }

            }

            pd.dismiss();
        }




    }

    /**
     * Loads the user's favourite post ids, from the Local_FavouriteJSON preferences when fresh or
     * from the server otherwise, then hands off to checkFavorited.
     */
    public class Favorite_JSON extends AsyncTask<String,String,String>{
        /**
         * clear forces a network fetch even when the cache is still fresh.
         */
        boolean no_connection=false, clear;

        public Favorite_JSON(boolean clear) {
            this.clear = clear;
        }

        String success;
        int product_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://travel-app.example/action/action.php?app=1&method=favorite&action=view&aKey="+akey;
            language.equals("zh");
            String response_data = "";
            Calendar c = Calendar.getInstance();
            // The current time and the saved time are both formatted and parsed with this
            // minute-level pattern, so the computed age drops seconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm",Locale.US);

            String formattedDate = df.format(c.getTime());

            SharedPreferences sp2 = getActivity().getSharedPreferences("Local_FavouriteJSON", Context.MODE_PRIVATE);
            response_data = sp2.getString("favjson","");
            String js_akey = sp2.getString("saved_akey","");
            String js_lang = sp2.getString("saved_lang","");

            String time = sp2.getString("datesave","");

            // With no saved time, the cache counts as saved now, giving an age of zero.
            if (time.equals("")){
                time=formattedDate;
            }
            long l=0;
            try {
                Date d1 = df.parse(formattedDate);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(d1);
                Date d2 = df.parse(time);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(d2);
                // time elapsed since the cached data was saved
                l = cal1.getTimeInMillis() - cal2.getTimeInMillis();
            }
            catch(ParseException e1){
                e1.printStackTrace();
            }


            // Integer division floors the age: saved at 10:15 and now 11:05 gives 3,000,000 ms,
            // which is 0 hours and keeps the cache, while 11:20 gives 3,900,000 ms, which is 1
            // hour and forces a fetch.
            long h = l / (1000 * 60 * 60);
            long hourDiff = h;
            // A cache written under another key or language is emptied here, so switching either
            // always leads to a fetch.
            if (!js_akey.equals(akey)){
                response_data="";

            }
            if (!js_lang.equals(language)){
                response_data="";

            }



            // the cached list is reused while it is less than an hour old
            if(hourDiff<1&&!response_data.equals("")&&!clear) {

            }
            else {

                // the access key is masked before the URL is printed
                String maskedUrl = url.substring(0, url.indexOf("aKey=") + 5) + "***";
                System.out.print(maskedUrl);

                URL obj = null;
                try {
                    obj = new URL(url);

                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + maskedUrl);
                    System.out.println("Response Code : " + responseCode);
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    response_data = response.toString();


                    // The raw body is cached as it came, without checking that it parses, together
                    // with the key, language and formatted time that the next run compares; apply
                    // writes it in the background.
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(
                            "Local_FavouriteJSON", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("favjson", response.toString());
                    editor.putString("saved_akey", akey);
                    editor.putString("saved_lang", language);
                    editor.putString("datesave", formattedDate);
                    editor.apply();


                } catch (IOException e) {
                    // When the fetch fails, response_data keeps whatever the cache held and is
                    // still parsed below, but onPostExecute then shows the alert instead of
                    // calling checkFavorited.
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }

            }


            // favorited_item is cleared only once a "result" array is found, so a reply without
            // one keeps the previous ids; an item without post_id ends the loop, keeping the ids
            // already added.
            if (!response_data.equals("")) {

                try {
                    JSONObject json = new JSONObject(response_data);
                    JSONArray result = json.getJSONArray("result");
                    favorited_item.clear();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);

                        String id_product = item.getString("post_id");


                        favorited_item.add(id_product);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // checkFavorited runs only after a cache hit or a fetch without an IOException.
            if(no_connection){
                connection_alert();
            }
            else{
                checkFavorited();

            }
        }
    }

    /**
     * Fetches the merchant's free vouchers into model_vouchers and shows btnDeals only when
     * success is "1".
     */
    public class getDeals  extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection=false;
        String success;
        int product_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://deals-app.example/ios/free-voucherjson.php?mid="+merchantid;

            System.out.print(url);

            URL obj = null;
            try {
                obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();



                try {
                    JSONObject jobj = new JSONObject(response.toString());
                    // A missing success field throws before model_vouchers is cleared, leaving the
                    // previous list in place.
                    success = jobj.getString("success");

                    model_vouchers.clear();

                    // Without a deals array the list stays empty, but success still decides
                    // whether the button shows.
                    if(jobj.has("deals")) {

                        JSONArray merchants = jobj.getJSONArray("deals");
                        product_count = merchants.length();




                        for (int i = 0; i < (merchants.length()); i++) {
                            JSONObject jsonObject = merchants.getJSONObject(i);

                            Model_Voucher model_voucher = new Model_Voucher();

                            String name, id_product, price,img_path, desc,disamount,dealstype, expired;
                            String shoplabel_from_merchant = "";
                            int totgrab;
                            String ori_price_str;
                            double ori_price;
                            int grabs;
                            int isdealsoftheday_int;
                            String isdealsoftheday;

                            String image_path_m;


                            name = jsonObject.getString("name");
                            System.out.println(name);
                            id_product = jsonObject.getString("id_product");
                            img_path = jsonObject.getString("img_path");

                            desc = jsonObject.getString("desc");
                            // Html.fromHtml turns the HTML description into plain text, dropping
                            // tags and decoding entities.
                            desc = Html.fromHtml(desc).toString();

                            price = jsonObject.getString("price");
                            ori_price_str = jsonObject.getString("ori_price");
                            disamount = jsonObject.getString("disamount");
                            totgrab = jsonObject.getInt("totgrab");

                            dealstype = jsonObject.getString("dealstype");
                            expired = jsonObject.getString("expired");
                            isdealsoftheday = jsonObject.getString("isdealsoftheday");
                            grabs = jsonObject.getInt("grabs");
                            image_path_m = jsonObject.getString("image_path_m");

                            String b = jsonObject.getString("image_path_m");

                            String city = jsonObject.getString("city");
                            String state = jsonObject.getString("state");

                            // "null", "none" and an empty string all mean no original price and
                            // give 0; anything else is trimmed and parsed, so " 25.50" gives 25.5.
                            if(!ori_price_str.equals("null")) {
                                if(!ori_price_str.equals("none")) {
                                    if(!ori_price_str.equals("")) {
                                        ori_price = Double.valueOf(ori_price_str.trim()).doubleValue();
                                    }
                                    else{
                                        ori_price = 0;
                                    }
                                }
                                else {
                                    ori_price = 0;
                                }
                            }
                            else{
                                ori_price = 0;
                            }

                            // Only the exact string "1" marks a deal of the day; every other value
                            // gives 0. The shop label below takes the text after " @ ": "Spa Day @
                            // Mall" gives index 8, plus 3 is 11, so the label is "Mall".
                            if(isdealsoftheday.equals("1")){
                                isdealsoftheday_int = 1;
                            }
                            else if (isdealsoftheday.equals("0")){
                                isdealsoftheday_int = 0;
                            }
                            else{
                                isdealsoftheday_int = 0;
                            }

                            /** Get Shop Label */
                            shoplabel_from_merchant = name.substring(name.indexOf(" @ ")+3, name.length());


                            // An empty img_path falls back to image_path_m; b was read from the
                            // same key, so both branches give that value.
                            if(img_path.equals("")){
                                if(b.equals("")) {
                                    img_path = image_path_m;
                                }
                                else{
                                    img_path = b;
                                }
                            }

                            model_voucher.setName(name);
                            model_voucher.setPrice(price);
                            model_voucher.setOri_price(ori_price);
                            model_voucher.setId_product(id_product);
                            model_voucher.setImg_path(img_path);


                            model_voucher.setDesc(desc);
                            model_voucher.setDisamount(disamount);

                            model_voucher.setTotgrab(totgrab);
                            model_voucher.setDealstype(dealstype);

                            model_voucher.setExpired(expired);


                            model_voucher.setIsdealsoftheday(isdealsoftheday_int);
                            model_voucher.setGrabs(grabs);
                            model_voucher.setShoplabel(shoplabel_from_merchant);
                            model_voucher.setImage_path_m(image_path_m);
                            model_voucher.setCity(city);
                            model_voucher.setState(state);

                            // An exception on any field ends the loop, keeping the vouchers added
                            // before it.
                            model_vouchers.add(model_voucher);


                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection=true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(no_connection){
                connection_alert();
            }
            else{

                // Any success other than "1", including a missing one, hides the deals button.
                if("1".equals(success)){
                    btnDeals.setVisibility(View.VISIBLE);
                }
                else{
                    btnDeals.setVisibility(View.GONE);
                }

            }
        }
    }


}
