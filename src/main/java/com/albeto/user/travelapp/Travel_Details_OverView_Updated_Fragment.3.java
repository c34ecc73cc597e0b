/*
 * Fills a travel place's detail screen from two JSON strings held in fields. setTravelsDetails
 * parses the place object into the string fields, builds the photo slides for a horizontal,
 * page-snapping RecyclerView, and sets the text and visibility of the info views. setTravelsRating
 * turns an array of rating rows into one average shown on two rating bars and a label.
 * traveldetails_json, travelrating_introjson, search_by, favorited_item and all view fields must
 * be assigned before these run, because they are read without checks. checkFavorited compares
 * postid with favorited_item, so it depends on setTravelsDetails having set postid.
 */
package com.albeto.user.travelapp;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.squareup.picasso.Picasso;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_OverView_Updated_Fragment extends Fragment {

    /**
     * Copied from the details JSON by setTravelsDetails. cstreet is later rewritten to hold the
     * street line plus postcode. search_by is only read here and must be non-null before
     * setTravelsDetails runs.
     */
    String ctitle,postid,telno,ccity,cstate,ccountry,cintro,cstreet,cstreet2,cposcode,mnamedesc,s_name,whattodo,whattosee,email,siteurl,search_by,img_url,transaction_url,instagram_url;
    /**
     * Keeps its previous value, 0 at first, when the details JSON has no min_price key.
     */
    double min_price;
    String gps_latitude,gps_longtitude,merchantid;
    /**
     * Opening hours as separate text pieces. The _sec group is a second range, appended only when
     * business_start_sec holds a value.
     */
    String business_start, business_end, business_start_time, business_end_time, business_start_sec, business_end_sec, business_start_time_sec, business_end_time_sec;


    TextView txtPlaceName,txtTo_Do,txtTitleTo_Do,txtCuisine,txtTitleCuisine,txtTo_See,txtTitleTo_See,txtPlaceCity,txtIntro,txtAddress,txtHour,txtType,txtEmail,txtWebsite,txtPrice;

    ImageView img_place_placeinfo,img_map_placeinfo;

    ImageView img_item,circle_grey,love_grey,circle_grey_placeinfo,love_grey_placeinfo;
    RelativeLayout rating_item_layout,price_layout,btnDeals;
    LinearLayout website_layout,email_layout;

    MaterialRatingBar ratingBarTravelItem,ratingBarTravelItem_placeinfo;
    TextView txtRating,txtNameBig_placeInfo,txtName_placeInfo;

    RecyclerView rv_popup_image;



    /**
     * Raw inputs: one place object for setTravelsDetails and an array of rating rows for
     * setTravelsRating.
     */
    String traveldetails_json , travelrating_introjson;
    /**
     * setTravelsRating appends to this list and nothing here clears it, so each call adds its rows
     * to those already present.
     */
    ArrayList<Rating_Value> rating_values =  new ArrayList<>();

    /**
     * Running sum of per-row averages (rating_total / rating_count). Like rating_values, it is
     * never reset.
     */
    double total_rating_product = 0;

    /**
     * Set to 1 by checkFavorited on a match; no code here sets it back to 0.
     */
    int already_in_fav = 0;

    ArrayList<String> favorited_item = new ArrayList<>();
    /**
     * Cleared at the start of each setTravelsDetails call, then filled with the cover image first
     * and the gallery images after it, in gallery order.
     */
    ArrayList<Model_Popup_Photo> model_popup_photos = new ArrayList<>();
    /**
     * Receives every gallery image URL, appended in folder order across calls.
     */
    ArrayList<String> place_info_owner = new ArrayList<>();
    /**
     * Rebuilt on each setTravelsDetails call, with one entry per gallery folder holding that
     * folder's image URLs.
     */
    ArrayList<Place_Info_Gallery_Model> place_info_gallery_models = new ArrayList<>();

    PopupItemAdapter popupItemAdapter;

    /**
     * One slide in the popup image strip. setTravelsDetails always sets from to "shop", caption to
     * empty and url_img_user to the cover image URL, even for gallery slides.
     */
    public class Model_Popup_Photo{
        String url,from,title,caption,url_img_user;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getUrl_img_user() {
            return url_img_user;
        }

        public void setUrl_img_user(String url_img_user) {
            this.url_img_user = url_img_user;
        }

    }

    /**
     * Stores the array as arrayName_size plus one key per index. For example, ["a","b"] under
     * "tags" writes tags_size=2, tags_0="a", tags_1="b". commit writes synchronously and returns
     * whether the write succeeded.
     */
    public boolean saveArray(String[] array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(arrayName + "_" + i, array[i]);
        return editor.commit();
    }

    /**
     * Every getString on a required key throws JSONException if the key is absent. The catch at
     * the end then skips all later steps, so the remaining fields and views keep their earlier
     * state.
     */
    public void setTravelsDetails() {

        try {
            JSONObject object = new JSONObject(traveldetails_json);
            ctitle = object.getString("ctitle");
            postid = object.getString("pid");
            merchantid = object.getString("merchantid");

            telno = object.getString("telno");
            ccity = object.getString("ccity");
            cposcode = object.getString("cposcode");
            cstate = object.getString("cstate");
            ccountry = object.getString("ccountry");
            // org.json returns a JSON null as the text "null", so it is blanked here to keep it
            // out of the address line.
            if (ccountry.equals("null")){
                ccountry = "";
            }

            cintro = object.getString("cintro");
            cstreet = object.getString("cstreet");
            cstreet2 = object.getString("cstreet2");

            // With cstreet "S1", cposcode "P" and an empty or null cstreet2, the street line
            // becomes "S1, P". With cstreet2 "S2" it becomes "S1 S2, P".
            if (cstreet2.equals("") || cstreet2.equals("null")) {

                cstreet += ", " + cposcode;
            } else {
                cstreet += " " + cstreet2 + ", " + cposcode;
            }


            business_start = object.getString("business_start");
            business_start_time = object.getString("business_start_time");
            business_end = object.getString("business_end");
            business_end_time = object.getString("business_end_time");

            business_start_sec = object.getString("business_start_sec");
            business_start_time_sec = object.getString("business_start_time_sec");
            business_end_sec = object.getString("business_end_sec");
            business_end_time_sec = object.getString("business_end_time_sec");

            mnamedesc = object.getString("mnamedesc");
            s_name = object.getString("s_name");
            whattodo = object.getString("whattodo");
            whattosee = object.getString("whattosee");
            email = object.getString("email");
            siteurl = object.getString("siteurl");
            gps_latitude = object.getString("gps_latitude");
            gps_longtitude = object.getString("gps_longtitude");

            //optional

            if (object.has("instagram_url")) {
                // After this block instagram_url is never null, which the length() check further
                // down relies on.
                instagram_url = object.getString("instagram_url");
            } else {
                instagram_url = "";
            }
            // When the key is absent, transaction_url keeps whatever value it held before.
            if (object.has("transaction_url")) {
                transaction_url = object.getString("transaction_url");
            }

            if (object.has("min_price")) {
                String min_pricestr = object.getString("min_price");

                // An empty or "null" value counts as 0. Otherwise the text is parsed, so "120.5"
                // gives 120.5.
                if (min_pricestr.equals("null") || min_pricestr.isEmpty()) {
                    min_price = 0;
                } else {
                    min_price = Double.parseDouble(min_pricestr);
                }

            }

            //clear model

            model_popup_photos.clear();

            txtPlaceName.setText(ctitle);
            // The cover path comes only from postid. The same URL serves as the first popup slide,
            // every slide's url_img_user and the place-info header image.
            img_url = "http://storage.placeapp.example/image/travel/upload/" + postid + "/re-image1_l.jpg";
                System.out.println("image url -> " + img_url);

                Picasso.with(getActivity()).load(img_url).fit().centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(img_item);

                // The cover slide is added before the gallery loop, so it always sits at position
                // 0 of the strip.
                Model_Popup_Photo popup_photo = new Model_Popup_Photo();
                popup_photo.setUrl(img_url);
                popup_photo.setFrom("shop");
                popup_photo.setTitle(ctitle);
                popup_photo.setCaption("");
                popup_photo.setUrl_img_user(img_url);
                model_popup_photos.add(popup_photo);


            // gallery is required. Each folder's images become both popup slides and the image
            // list of that folder's model. Two folders with 2 and 3 images give 1 + 5 = 6 slides.
            JSONArray gallery_popup = object.getJSONArray("gallery");
            place_info_gallery_models.clear();
            int gallery_popup_length = gallery_popup.length();
            for (int i = 0; i < gallery_popup.length(); i++) {
                JSONObject jsonObject = gallery_popup.getJSONObject(i);
                String folder_title = jsonObject.getString("folder_title");
                String folder_name = jsonObject.getString("folder_name");
                String folder_img = jsonObject.getString("folder_img");

                ArrayList<String> img_gallery = new ArrayList<>();

                JSONArray img_gallery_json = jsonObject.getJSONArray("img");

                for (int j = 0; j < img_gallery_json.length(); j++) {
                    String img = img_gallery_json.getString(j);

                    Model_Popup_Photo popup_photo_gallery = new Model_Popup_Photo();
                    popup_photo_gallery.setUrl(img);
                    popup_photo_gallery.setFrom("shop");
                    popup_photo_gallery.setTitle(ctitle);
                    popup_photo_gallery.setCaption("");
                    popup_photo_gallery.setUrl_img_user(img_url);
                    model_popup_photos.add(popup_photo_gallery);

                    img_gallery.add(img);
                    place_info_owner.add(img);
                }
                Place_Info_Gallery_Model place_info_gallery_model = new Place_Info_Gallery_Model();
                place_info_gallery_model.setFolder_img(folder_img);
                place_info_gallery_model.setFolder_name(folder_name);
                place_info_gallery_model.setFolder_title(folder_title);
                place_info_gallery_model.setImg(img_gallery);
                place_info_gallery_models.add(place_info_gallery_model);
            }
            // A fresh adapter is built over the shared slide list. InstaList starts only after the
            // adapter exists, and only for URLs longer than 5 characters, so the empty default
            // never starts it.
            popupItemAdapter = new PopupItemAdapter(getActivity(), model_popup_photos);
            if (instagram_url.length() > 5) {
                new InstaList(instagram_url).execute();
            }
            // attachToRecyclerView throws IllegalStateException if a fling listener is already
            // set. Clearing it first lets a repeat call attach a new PagerSnapHelper.
            rv_popup_image.setOnFlingListener(null);
            rv_popup_image.setAdapter(popupItemAdapter);

            rv_popup_image.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            //snap
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(rv_popup_image);


            // Shows the city alone, or "city, state" when both are usable. The state is dropped
            // when the city is blank or 2 characters or fewer: "City" with "State" gives "City,
            // State", but "KL" gives just "KL".
            String address = "";
            
            if (ccity.equals("null") || ccity.equals("") || ccity.equals(" ") ){
                
            }   else {
                address = ccity;
            }
            
            if (cstate.equals("null") || cstate.equals("") || cstate.equals(" ") || address.length() <= 2){
                
            } else {
                address = address + ", " + cstate;
            }

            txtPlaceCity.setText(address);
            txtIntro.setText(cintro);
            // Unlike the city line, this joins the fields without checks; only ccountry was
            // blanked earlier.
            txtAddress.setText(cstreet + ", " + ccity + ", " + cstate + ", " + ccountry);


            // The pieces are joined with no separator, so "Mon" and "09:00" give "Mon09:00"; any
            // spacing must come from the data. The second range follows after a comma.
            String day = "" + business_start + business_start_time + " - " + business_end + business_end_time;
            String day_sec = "";
            if (!business_start_sec.equals("null") && !business_start_sec.equals("")) {
                day_sec = ", " + business_start_sec + business_start_time_sec + " - " + business_end_sec + business_end_time_sec;
            }
            txtHour.setText(day + day_sec);

            txtType.setText(mnamedesc);


            // An empty or null value hides both the field and its title. The "-" text is still set
            // but is not visible. The to-do and to-see blocks below follow the same rule.
            if (s_name.equals("") || s_name.equals("null")) {
                s_name = "-";
                txtCuisine.setText(s_name);
                txtTitleCuisine.setVisibility(View.GONE);
                txtCuisine.setVisibility(View.GONE);
            } else {
                txtCuisine.setText(toTitleCase(s_name));
            }

            if (whattodo.equals("") || whattodo.equals("null")) {
                whattodo = "-";
                txtTo_Do.setText(whattodo);
                txtTitleTo_Do.setVisibility(View.GONE);
                txtTo_Do.setVisibility(View.GONE);
            } else {
                txtTo_Do.setText(toTitleCase(whattodo));
            }

            if (whattosee.equals("") || whattosee.equals("null")) {
                whattosee = "-";
                txtTo_See.setText(whattosee);
                txtTitleTo_See.setVisibility(View.GONE);
                txtTo_See.setVisibility(View.GONE);
            } else {
                txtTo_See.setText(toTitleCase(whattosee));
            }

            // An email or website that is missing hides its whole row layout, not just the text.
            if (email.equals("") || email.equals("null")) {
                txtEmail.setVisibility(View.GONE);
                email_layout.setVisibility(View.GONE);
            } else {
                txtEmail.setText(toTitleCase(email));
            }

            if (siteurl.equals("") || siteurl.equals("null")) {
                txtWebsite.setVisibility(View.GONE);
                website_layout.setVisibility(View.GONE);
            } else {
                txtWebsite.setText(toTitleCase(siteurl));
            }

            System.out.println("transaction_urltransaction_url : " + transaction_url);

            // stay : show the price layout when a transaction url exists
            if (search_by.equals("stay") ) {
                // A stay with a transaction URL shows a price instead of the rating row. "%,.2f"
                // groups thousands, so in an English locale 1234.5 shows as "Price From 1,234.50
                // MYR".
                if (!transaction_url.equals("") && !transaction_url.equals("null")) {
                    price_layout.setVisibility(View.VISIBLE);
                    rating_item_layout.setVisibility(View.GONE);
                    txtPrice.setText("Price From " + String.format("%,.2f", min_price) + " MYR");
                } else {
                    price_layout.setVisibility(View.GONE);
                    rating_item_layout.setVisibility(View.VISIBLE);
                }

            } else {
                //others
                price_layout.setVisibility(View.GONE);
                rating_item_layout.setVisibility(View.VISIBLE);
            }



            // A merchantid of "0" or empty hides the deals button. Otherwise getDeals is started
            // and the button keeps its current visibility.
            if(merchantid .equals("0")||merchantid .equals("")){
                btnDeals.setVisibility(View.GONE);
            }else{
                new getDeals().execute();
            }



            //place info top
            txtName_placeInfo.setText(ctitle);
            txtNameBig_placeInfo.setText(ctitle);
            // The same cover URL is shown whole (centerInside) in the place-info header, where the
            // top image above is cropped.
            Picasso.with(getActivity()).load(img_url).fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(img_place_placeinfo);




            // huhu stays true unless reading the first static map URL throws IOException, which
            // hides the map view. permitAll relaxes the thread policy so this network read can run
            // on the calling thread. A MalformedURLException leaves huhu true.
            boolean huhu = true;
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL url = null;
                try {
                    url = new URL("https://maps.googleapis.com/maps/api/staticmap?&zoom=18&size=700x700&maptype=roadmap&markers=color:blue%7Clabel:S%7C" + gps_latitude + "," + gps_longtitude + "&key=YOUR_GOOGLE_MAPS_API_KEY");
                    // log without the query, which holds the api key
                    System.out.println(" " + url.getProtocol() + "://" + url.getHost() + url.getPath());
                    try {
                        InputStream stream = url.openConnection().getInputStream();
                        Bitmap image = BitmapFactory.decodeStream(stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        huhu = false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            if (!huhu) {
                img_map_placeinfo.setVisibility(View.GONE);
            } else {
                // After a successful probe, Picasso loads a map at the same coordinates, differing
                // only in marker colour and label.
                String google_url_placeinfo = "https://maps.googleapis.com/maps/api/staticmap?&zoom=18&size=700x700&maptype=roadmap&markers=color:red%7Clabel:F%7C" + gps_latitude + "," + gps_longtitude + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                Picasso.with(getActivity()).load(google_url_placeinfo).fit().centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(img_map_placeinfo);
                img_map_placeinfo.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Linear scan that stops at the first id equal to postid and switches both heart icon pairs to
     * red. With no match the icons and already_in_fav stay as they were.
     */
    public void checkFavorited() {
        for (int i = 0; i < favorited_item.size(); i++) {
            if (postid.equals(favorited_item.get(i))) {
                System.out.println("DAHHHHH" + postid);
                already_in_fav = 1;
                circle_grey.setImageResource(R.drawable.circle_red);
                love_grey.setImageResource(R.drawable.love_red);

                circle_grey_placeinfo.setImageResource(R.drawable.circle_red);
                love_grey_placeinfo.setImageResource(R.drawable.love_red);
                break;

            }
        }
    }

    /**
     * Each row is parsed into a Rating_Value and appended to rating_values. getInt throws
     * JSONException on a missing or non-numeric field, which stops the method before any rating is
     * shown.
     */
    public void setTravelsRating() {
        try {
            JSONArray jsonArray = new JSONArray(travelrating_introjson);

            for (int i = 0; i < jsonArray.length(); i++){
                Rating_Value rating_value = new Rating_Value();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String review_type = jsonObject.getString("review_type");
                String category = jsonObject.getString("category");
                int rating_type = jsonObject.getInt("rating_type");
                String rating_type_desc = jsonObject.getString("rating_type_desc");
                int rating_total = jsonObject.getInt("rating_total");
                int rating_count = jsonObject.getInt("rating_count");
                int actual_rating_count = jsonObject.getInt("actual_rating_count");

                rating_value.setReview_type(review_type);
                rating_value.setCategory(category);
                rating_value.setRating_type(rating_type);
                rating_value.setRating_type_desc(rating_type_desc);
                rating_value.setRating_total(rating_total);
                rating_value.setRating_count(rating_count);
                rating_value.setActual_rating_count(actual_rating_count);
                rating_values.add(rating_value);
            }


            // Rows with rating_total 0 add nothing to the sum but still count in the divisor
            // below.
            for (int i =0;i<rating_values.size();i++){
                Rating_Value rating_value = rating_values.get(i);
                    if (rating_value.getRating_total() == 0){

                    } else {
                        double y = rating_value.getRating_total();
                        double x = rating_value.getRating_count();
                        total_rating_product += y/x;
                    }
            }


            // Rows (total 180, count 2) and (total 0) give a sum of 90. Dividing by 20 gives 4.5,
            // and dividing by 2 rows gives 2.25, shown as "2.3". A per-row average of 100 maps to
            // 5.
            double rating_average = total_rating_product / 20;

            rating_average = rating_average / rating_values.size();

            // Rounding to one decimal as text and parsing that text back makes the bars and the
            // label show the same value.
            String rating_x = String.format("%.1f", rating_average);
            ratingBarTravelItem.setRating(Float.parseFloat(rating_x));
            txtRating.setText(rating_x);

            //place info stats

            ratingBarTravelItem_placeinfo.setRating(Float.parseFloat(rating_x));





        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
