/*
 * Shows the signed-in user's saved favourites as one list built from two JSON feeds fetched from a
 * web service and cached in SharedPreferences. onCreate applies the stored colour theme and
 * language, sets up the toolbar, right-hand drawer and tab buttons, then starts Favorite_JSON. Its
 * onPostExecute starts FavoriteGallery_JSON, whose onPostExecute calls setTravelFav, so json_fav
 * and json_favgallery are filled in that order before parsing. setTravelFav turns the first feed
 * into "parent" rows and the second into "child" rows for FavItemAdapter. Tapping a row opens a
 * detail screen; "stay" rows first run getCompanyID to pick the screen.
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favourite_Activity extends AppCompatActivity {

    /**
     * Raw text of the favourites feed. Favorite_JSON writes it on its worker thread and
     * setTravelFav reads it on the main thread. It is null until the first fetch or cache read.
     */
    String json_fav;
    /**
     * Text parsed by setRecyclerViewHotel into hotel rows.
     */
    String json_fav_hotel;
    /**
     * Raw text of the gallery favourites feed, filled by FavoriteGallery_JSON and parsed after
     * json_fav in setTravelFav.
     */
    String json_favgallery;
    RecyclerView rv_favourite;
    /**
     * Backing list handed to FavItemAdapter as the same object, not a copy. setTravelFav clears
     * and refills it on each call, with all parent rows ahead of the child rows.
     */
    ArrayList<Model_Favourite_Model> model_favourite_models = new ArrayList<>();
    /**
     * Backing list for FavHotelAdapter, refilled by setRecyclerViewHotel.
     */
    ArrayList<Model_Favourite_Hotel_Model> model_favourite_hotel_models = new ArrayList<>();
    String string_search_by_array;
    ArrayList<String> fav_places_search_by = new ArrayList<>();
    TextView txtMessage;
    LinearLayout btnbutton_layout;
    Button btnHotel, btnTravel;

    /**
     * Login status read once in onCreate. "1" makes onResume start the agent check and refetch,
     * and onPause relies on the same value to stop the check.
     */
    String status;
    /**
     * Language code from "LanguageChoices", defaulting to "en". "zh" adds a language parameter to
     * both feed requests. The code is saved with the favourites cache, so changing it discards
     * that cache.
     */
    String language;

    /**
     * Theme colours as text from "AppColorTheme". nav_top_color and primary_color go through
     * Color.parseColor, which throws IllegalArgumentException on text that is not a colour, such
     * as the default "null", so these preferences must be set before this screen opens.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;

    /**
     * Context returned by LocaleHelper.setLocale for the chosen language. Its resources supply the
     * travel button label.
     */
    Context context_language;
    Resources resources_language;

    Login_Page_Activity_Travel login_page_activity_travel;

    //Drawer
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    LinearLayout no_item_layout;
    /**
     * Handler that runs the repeating agent check. checkingAgentStatus creates it and onPause
     * clears its pending task.
     */
    Handler handlerCheckAgent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is read before any view is found, so each view can be tinted as soon as it
        // exists.
        SharedPreferences prefs = this.getSharedPreferences(
                "AppColorTheme", Context.MODE_PRIVATE);
        primary_color = prefs.getString("primary", "null");
        secondary_color = prefs.getString("secondary", "null");
        tertiary_color = prefs.getString("tertiary", "null");
        button_color = prefs.getString("button", "null");
        title_color = prefs.getString("title", "null");
        dashboard_color = prefs.getString("dashboard", "null");
        nav_top_color = prefs.getString("nav_top", "null");
        logo_color = prefs.getString("logo", "null");
        icon_color = prefs.getString("icon", "null");
        toolbar_color = prefs.getString("toolbar", "null");
        transparent_color = prefs.getInt("transparent", 0);

        SharedPreferences s = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = s.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // Rebuilt here and again in onResume, so a language picked on another screen takes effect
        // when the user comes back.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.favourite_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar title is blanked and the toolbar becomes the action bar, so
        // onCreateOptionsMenu puts its menu on this toolbar.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer. With its indicator disabled below, the drawer is
        // opened through the menuRight item handled in onOptionsItemSelected, not through a
        // hamburger icon.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        toggle.setDrawerIndicatorEnabled(false);

        // Window.setStatusBarColor exists only from Lollipop on. On older devices the status bar
        // keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            if (nav_top_color.equals("#ffffff")) {
                // Only the exact text "#ffffff" takes this branch. "#FFFFFF" is not equal under
                // equals, so it goes to the else branch and tints the status bar white like the
                // toolbar.
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);


        // The login page class is created only to call its getPreferences helper. status is read
        // once here and reused by onResume and onPause.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        rv_favourite = (RecyclerView) findViewById(R.id.rv_favourite);

        txtMessage = (TextView) findViewById(R.id.txtMessage);
        no_item_layout = (LinearLayout) findViewById(R.id.no_item_layout);
        btnHotel = (Button) findViewById(R.id.btnHotel);
        btnTravel = (Button) findViewById(R.id.btnTravel);
        btnbutton_layout = (LinearLayout) findViewById(R.id.btnbutton_layout);



        // The hotel tab is hidden and its click listener is empty, so the travel list is the only
        // one this screen shows.
        btnHotel.setVisibility(View.GONE);

        btnTravel.setText(resources_language.getString(R.string.favourite_travel));

        // Starts the fetch chain. The list stays empty until FavoriteGallery_JSON finishes and
        // calls setTravelFav. onResume runs after onCreate and starts another chain when status is
        // "1".
        new Favorite_JSON().execute();

        // Five stacked layers: grey, the top-bar colour, grey, grey, white. setLayerInset takes
        // left, top, right and bottom insets in pixels, and each later layer covers more of the
        // one before.
        ColorDrawable[] color = {new ColorDrawable(Color.parseColor("#b8b8b8")), new ColorDrawable(Color.parseColor(nav_top_color)), new ColorDrawable(Color.parseColor("#b8b8b8")), new ColorDrawable(Color.parseColor("#b8b8b8")), new ColorDrawable(Color.parseColor("#ffffff"))};
        LayerDrawable hotelItem = new LayerDrawable(color);

        hotelItem.setLayerInset(0, 0, 0, 0, 0);
        hotelItem.setLayerInset(1, 1, 0, 0, 1);
        hotelItem.setLayerInset(2, 1, 1, 0, 0);
        hotelItem.setLayerInset(3, 1, 1, 1, 0);
        // The white layer leaves a one-pixel strip uncovered on the top, right and bottom. Layer 1
        // (top-bar colour) is what shows in the top strip, and layers 2 and 3 (grey) show on the
        // right and bottom. Traced for the top row: layers 2 to 4 have top inset 1, so layer 1
        // (top 0, left 1) paints it from x = 1 on.
        hotelItem.setLayerInset(4, 0, 1, 1, 1);


        // Same colour array and layers as hotelItem, except layer 0 is inset one pixel from the
        // right.
        LayerDrawable travelItem = new LayerDrawable(color);

        travelItem.setLayerInset(0, 0, 0, 1, 0);
        travelItem.setLayerInset(1, 1, 0, 0, 1);
        travelItem.setLayerInset(2, 1, 1, 0, 0);
        travelItem.setLayerInset(3, 1, 1, 1, 0);
        travelItem.setLayerInset(4, 0, 1, 1, 1);

        btnHotel.setBackgroundDrawable(hotelItem);
        btnTravel.setBackgroundDrawable(travelItem);

        // The primary colour marks the travel tab as selected and grey marks the hotel tab as not
        // selected. The travel click listener sets the same pair.
        btnTravel.setTextColor(Color.parseColor(primary_color));
        btnHotel.setTextColor(getResources().getColor(R.color.darkgreynew));

        btnHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnTravel.setTextColor(Color.parseColor(primary_color));
                btnHotel.setTextColor(getResources().getColor(R.color.darkgreynew));

                // Rebuilds the list from the JSON already held in the fields. No new request is
                // made.
                setTravelFav();
            }
        });
    }

    /**
     * Parses json_fav, then json_favgallery, into model_favourite_models and installs a new
     * FavItemAdapter. It touches views, so it runs on the main thread: from
     * FavoriteGallery_JSON.onPostExecute and from the travel button. When json_fav is null, the
     * text "null" or empty, the empty layout is shown and the list hidden, even if gallery data
     * exists.
     */
    public void setTravelFav() {
        // Clearing first keeps repeated calls, for example from the travel button, from doubling
        // the rows.
        model_favourite_models.clear();

        if (json_fav != null && !json_fav.equals("null") && !json_fav.equals("")){
            // A JSONException stops the rest of this loop, but rows already added stay. If the
            // third item has no "ctitle", the first two are kept and the gallery block below still
            // runs.
            try {
                JSONObject jsonObject = new JSONObject(json_fav);
                JSONArray result = jsonObject.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject res = result.getJSONObject(i);
                    Model_Favourite_Model model_favourite_model = new Model_Favourite_Model();
                    String post_id = res.getString("post_id");
                    String favorite_id = res.getString("favorite_id");
                    String post_name = res.getString("post_name");
                    String city = res.getString("city");
                    String state = res.getString("state");
                    String feature_img = res.getString("feature_img");
                    String category = res.getString("category");
                    String ctitle = res.getString("ctitle");


                    model_favourite_model.setPost_id(post_id);
                    model_favourite_model.setFavorite_id(favorite_id);
                    model_favourite_model.setPost_name(post_name);
                    model_favourite_model.setCity(city);
                    model_favourite_model.setState(state);
                    model_favourite_model.setFeature_img(feature_img);
                    model_favourite_model.setCategory(category);
                    model_favourite_model.setCtitle(ctitle);
                    // "parent" tells FavItemAdapter to append "1.jpg" to feature_img. It also
                    // routes a click by category.
                    model_favourite_model.setPost_type("parent");



                    model_favourite_models.add(model_favourite_model);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                // A null gallery text is parsed as "{}". That object has no "result", so
                // getJSONArray throws, the catch skips all child rows, and the parent rows remain.
                JSONObject jsonObject = new JSONObject(json_favgallery != null ? json_favgallery : "{}");
                JSONArray result = jsonObject.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject res = result.getJSONObject(i);
                    Model_Favourite_Model model_favourite_model = new Model_Favourite_Model();
                    // The gallery id is stored as post_id, so the click handler sends it as "PID"
                    // to the child detail screen.
                    String post_id = res.getString("gallery_id");

                    String ctitle = res.getString("title");
                    String link_rewrite = res.getString("link_rewrite");
                    ArrayList<String> featured_img_url = new ArrayList<>();
                    // Each element is an object; its "m" value is collected. A missing "m" throws
                    // and ends this loop.
                    JSONArray JSONImages = res.getJSONArray("featured_img_url");
                    for (int j = 0; j < JSONImages.length(); j++) {
                        JSONObject images = JSONImages.getJSONObject(j);

                        String menu_portrait_hdpi = images.getString("m");

                        featured_img_url.add(menu_portrait_hdpi);

                    }
                    // Only the first image is used. An empty array leaves feature_img null.
                    String feature_img = featured_img_url.isEmpty() ? null : featured_img_url.get(0);


                    model_favourite_model.setPost_id(post_id);
                    // Fields the gallery feed lacks are set to "". The adapter's city + " " +
                    // state then gives " " rather than "null null".
                    model_favourite_model.setFavorite_id("");
                    model_favourite_model.setPost_name("");
                    model_favourite_model.setCity("");
                    model_favourite_model.setState("");
                    model_favourite_model.setFeature_img(feature_img);
                    model_favourite_model.setCategory("");
                    model_favourite_model.setCtitle(ctitle);
                    model_favourite_model.setPost_type("child");
                    model_favourite_model.setLink_rewrite(link_rewrite);


                    model_favourite_models.add(model_favourite_model);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // A new adapter is made on every call over the same list object.
            FavItemAdapter recyclerViewAdapter = new FavItemAdapter(Favourite_Activity.this, model_favourite_models);

            rv_favourite.setAdapter(recyclerViewAdapter);
            rv_favourite.setLayoutManager(new LinearLayoutManager(Favourite_Activity.this));
            // Parsing can succeed with no rows, for example {"result":[]}. The empty layout is
            // shown then too.
            if (model_favourite_models.size() == 0){
                no_item_layout.setVisibility(View.VISIBLE);
            }else{
                no_item_layout.setVisibility(View.GONE);
                rv_favourite.setVisibility(View.VISIBLE);
            }

        }else{
            // Reached when no favourites text is available, such as when the first fetch failed
            // and nothing was cached.
            no_item_layout.setVisibility(View.VISIBLE);
            rv_favourite.setVisibility(View.GONE);
        }



    }

    /**
     * Parses json_fav_hotel into hotel rows and shows them through FavHotelAdapter, with the same
     * empty-layout rules as setTravelFav. json_fav_hotel must be non-null before the call, because
     * the first test calls equals on it.
     */
    public void setRecyclerViewHotel() {

        if (!json_fav_hotel.equals("null") && !json_fav_hotel.equals(null) && !json_fav_hotel.equals("")){
            System.out.println(json_fav_hotel);
            try {
                JSONObject jsonObject = new JSONObject(json_fav_hotel);
                JSONArray result = jsonObject.getJSONArray("result");
                // The list is cleared only after "result" is read. If the text is not valid JSON
                // or has no "result", the previous hotel rows stay and are shown again.
                model_favourite_hotel_models.clear();

                for (int i = 0; i < result.length(); i++) {
                    JSONObject res = result.getJSONObject(i);
                    Model_Favourite_Hotel_Model model_favourite_hotel_model = new Model_Favourite_Hotel_Model();
                    String hotel_id = res.getString("hotel_id");
                    String name = res.getString("name");
                    String city = res.getString("city");
                    String state = res.getString("state");
                    ArrayList<String> feature_images = new ArrayList<>();
                    // In this feed "feature_img" is an array of plain URL strings, not the objects
                    // used by the gallery feed.
                    JSONArray images = res.getJSONArray("feature_img");
                    for(int j = 0; j<images.length(); j++){
                        String imgurl = images.getString(j);

                        feature_images.add(imgurl);
                    }

                    model_favourite_hotel_model.setHotel_id(hotel_id);
                    model_favourite_hotel_model.setName(name);
                    model_favourite_hotel_model.setCity(city);
                    model_favourite_hotel_model.setState(state);
                    model_favourite_hotel_model.setFeature_image(feature_images);

                    model_favourite_hotel_models.add(model_favourite_hotel_model);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Shares model_favourite_hotel_models with the adapter, so later changes to that list
            // show up in the adapter.
            FavHotelAdapter favHotelAdapter = new FavHotelAdapter(Favourite_Activity.this, model_favourite_hotel_models);

            rv_favourite.setAdapter(favHotelAdapter);
            rv_favourite.setLayoutManager(new LinearLayoutManager(Favourite_Activity.this));
            if (model_favourite_hotel_models.size() == 0){
                no_item_layout.setVisibility(View.VISIBLE);
            }else{
                no_item_layout.setVisibility(View.GONE);
                rv_favourite.setVisibility(View.VISIBLE);
            }
        }else{
            no_item_layout.setVisibility(View.VISIBLE);
            rv_favourite.setVisibility(View.GONE);
        }




    }

    /**
     * Loads the favourites feed on a worker thread into json_fav. It reuses the copy saved in
     * "Local_FavouriteJSON" unless that copy is stale, belongs to another aKey or is in another
     * language. On success it starts FavoriteGallery_JSON.
     */
    public class Favorite_JSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Set only when the request throws IOException. onPostExecute then shows the alert and
         * ends the chain, so the gallery feed is not fetched and the list is not rebuilt.
         */
        boolean no_connection = false;
        int product_count;
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user and stays up until onPostExecute
            // dismisses it.
            pd = createProgressDialog(Favourite_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences s = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            // With no saved key the text "null" is used. It also goes into the query and is
            // compared with the saved key.
            String akey = s.getString("aKey", "null");

            String lang = "";
            // Only "zh" adds a language parameter. Every other language sends none.
            if(language.equals("zh")){
                lang = "&lang=3";
            }

            // the cached response is refreshed after an hour or when the key or language changed

            Calendar cal = Calendar.getInstance();
            // Times are kept as text at minute precision, so seconds are dropped. Locale.US keeps
            // the digits ASCII, so parsing the text back gives the same fields.
            SimpleDateFormat s_e = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currenttime = s_e.format(cal.getTime());
            SharedPreferences t = getSharedPreferences("Local_FavouriteJSON", Context.MODE_PRIVATE);
            String local_json = t.getString("favjson", "");
            String saved_akey = t.getString("saved_akey", "");
            String saved_lang = t.getString("saved_lang", "");
            // With no saved stamp the current time is used, so the difference is 0 and hours is 0.
            // A refetch then depends only on whether a usable cache exists, and on first run none
            // does.
            String saved_datetime = t.getString("datesave", currenttime);
            if(saved_datetime.equals("")){
                saved_datetime = currenttime;
            }

            // Stays 0 if either stamp fails to parse, so an unreadable stamp counts as fresh.
            long different = 0;

            try {
                Date date1 = s_e.parse(currenttime);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(date1);

                Date date2 = s_e.parse(saved_datetime);
                Calendar c2 = Calendar.getInstance();
                c2.setTime(date2);

                long time1 = c1.getTimeInMillis();
                long time2 = c2.getTimeInMillis();
                // Positive when the saved stamp is older. Saved 10:00 and now 11:30 gives
                // 5,400,000 ms.
                different = time1-time2;



            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Whole hours between now and the saved time; 3,600,000 ms is one hour.
            long hours = different / (1000 * 60 * 60);

            // A cache written under another account key is not reused.
            if(!saved_akey.equals(akey)){
                local_json = "";
            }

            // A cache written in another language is not reused.
            if(!saved_lang.equals(language)){
                local_json = "";
            }

            // Refetches when the hour count below is at least 1 or nothing usable is cached: 90
            // minutes gives 1, 25 hours gives 25, and exactly 24 hours gives 24.
            if(hours >= 1 || local_json.equals("")){
                String url = "https://travelmalaysia.me/action/action.php?app=1&method=favorite&action=view&aKey="+akey+lang;

                try {
                    URL obj = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    // getResponseCode sends the request. For an HTTP error status getInputStream
                    // throws IOException, so a server error is handled like a lost connection.
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request for favourites");
                    System.out.println("Response Code : " + responseCode);
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    // readLine drops line breaks, so the body is joined into one line. This does
                    // not change the meaning of the JSON.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    System.out.println(response.toString());

                    // The body is kept as-is, even if it is not valid JSON. Parse errors show up
                    // later in setTravelFav.
                    json_fav = response.toString();
                    local_json = json_fav;

                    // Saving the key, language and current stamp makes runs within the next hour
                    // reuse this text.
                    SharedPreferences t_s = getSharedPreferences("Local_FavouriteJSON", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = t_s.edit();
                    editor.putString("favjson", response.toString());
                    editor.putString("saved_akey", akey);
                    editor.putString("saved_lang", language);
                    editor.putString("datesave", currenttime);
                    editor.apply();

                } catch (IOException ex) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }
            }

            // Copies either the fresh body or the still-valid cache into json_fav. If the cache
            // was discarded and the request failed, json_fav keeps whatever it held before, which
            // is null on a first run.
            if(!local_json.equals("")){
                json_fav = local_json;
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // The dialog is dismissed before branching, so it closes on both success and failure.
            pd.dismiss();
            if (no_connection) {
                connection_alert();

            } else {
                // The gallery fetch starts only after this task succeeds, so setTravelFav sees
                // json_fav before json_favgallery.
                new FavoriteGallery_JSON().execute();

            }
        }

    }


    /**
     * Loads the gallery favourites into json_favgallery and, on success, builds the list through
     * setTravelFav. Unlike Favorite_JSON, it sends the request on every run. The copy in
     * "Local_FavouriteGalleryJSON" is only read as the fallback text.
     */
    public class FavoriteGallery_JSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        int product_count;
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Favourite_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences s = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String akey = s.getString("aKey", "null");

            String lang = "";
            if(language.equals("zh")){
                lang = "&lang=3";
            }


            Calendar cal = Calendar.getInstance();
            SimpleDateFormat s_e = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currenttime = s_e.format(cal.getTime());

            SharedPreferences t = getSharedPreferences("Local_FavouriteGalleryJSON", Context.MODE_PRIVATE);
            String local_json = t.getString("favjson", "");
            String saved_akey = t.getString("saved_akey", "");
            String saved_lang = t.getString("saved_lang", "");
            String saved_datetime = t.getString("datesave", currenttime);
            if(saved_datetime.equals("")){
                saved_datetime = currenttime;
            }

            long different = 0;

            try {
                Date date1 = s_e.parse(currenttime);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(date1);

                Date date2 = s_e.parse(saved_datetime);
                Calendar c2 = Calendar.getInstance();
                c2.setTime(date2);

                long time1 = c1.getTimeInMillis();
                long time2 = c2.getTimeInMillis();
                different = time2-time1;



            } catch (ParseException e) {
                e.printStackTrace();
            }

            long hours = (different / (1000 * 60 * 60)) % 24;

            // Built the same way as the favourites request, with a different method value.
            String url = "https://travelmalaysia.me/action/action.php?app=1&method=favorite-gallery&action=view&aKey="+akey+lang;

            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request for favourite galleries");
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());

                // The fresh body is kept in the field and saved with the current key, language and
                // stamp.
                json_favgallery = response.toString();
                local_json = json_favgallery;
                SharedPreferences t_s = getSharedPreferences("Local_FavouriteGalleryJSON", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = t_s.edit();
                editor.putString("favjson", response.toString());
                editor.putString("saved_akey", akey);
                editor.putString("saved_lang", language);
                editor.putString("datesave", currenttime);
                editor.apply();

            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }


            // After a failed request local_json still holds the saved copy, so json_favgallery
            // gets it. onPostExecute then shows the alert, and only a later setTravelFav call,
            // such as from the travel button, would use it.
            if(!local_json.equals("")){
                json_favgallery = local_json;
            }


            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            pd.dismiss();
            if (no_connection) {
                connection_alert();

            } else {
                // Both feeds are now in the fields, so the merged list can be built.
                setTravelFav();

            }
        }

    }

    /**
     * Adapter for hotel rows over the list passed in. It shares that list with the activity, so
     * setRecyclerViewHotel's changes reach it.
     */
    public class FavHotelAdapter extends RecyclerView.Adapter<FavHotelAdapter.FavHotelViewHolder>{
        Context context;
        ArrayList<Model_Favourite_Hotel_Model> model_favourite_hotel_models;

        public FavHotelAdapter(Context context, ArrayList<Model_Favourite_Hotel_Model> model_favourite_hotel_models){
            this.context = context;
            this.model_favourite_hotel_models = model_favourite_hotel_models;
        }

        @Override
        public FavHotelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and false applies the parent's layout parameters but
            // leaves attaching the view to RecyclerView.
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_favourite, parent, false);
            FavHotelViewHolder favHotelViewHolder = new FavHotelViewHolder(v);
            return favHotelViewHolder;
        }

        @Override
        public void onBindViewHolder(FavHotelViewHolder holder, int position) {
            final Model_Favourite_Hotel_Model model_favourite_hotel_model = model_favourite_hotel_models.get(position);
            holder.txtName.setText(model_favourite_hotel_model.getName());
            // Shows city and state joined by " , ", e.g. "City , State".
            holder.txtAddress.setText(model_favourite_hotel_model.getCity()+" , "+model_favourite_hotel_model.getState());

            ArrayList<String> feature_image = model_favourite_hotel_model.getFeature_image();
            // With no images the bundled placeholder is centred inside the view. Otherwise the
            // first URL is cropped to fill it. Both cases fall back to the same drawable on error.
            if (feature_image.size() == 0) {
                com.squareup.picasso.Picasso.with(context).load(R.drawable.no_image_placeholder_travel)
                        .fit()
                        .centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_item);
            } else {
                com.squareup.picasso.Picasso.with(context).load(feature_image.get(0))
                        .fit()
                        .centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_item);
            }
            // The listener is replaced on every bind, so a recycled holder opens the hotel of its
            // current row. It uses the captured model and ignores the position argument.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetailActivity(model_favourite_hotel_model.getHotel_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_favourite_hotel_models.size();
        }

        /**
         * Opens hotel details as a "stay" search with the calendar flag set to 0.
         */
        private void openDetailActivity(String hotel_id){
            Intent intent = new Intent(context, Hotel_Activity_Details.class);
            intent.putExtra("HOTEL_ID", hotel_id);
            intent.putExtra("SEARCH_BY", "stay");
            intent.putExtra("CALENDAR_OPEN", 0);
            context.startActivity(intent);
        }

        public class FavHotelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView img_item;
            TextView txtName;
            TextView txtAddress;
            ItemClickListener itemClickListener;

            public FavHotelViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);

                // The whole card is the click target. onBindViewHolder sets the listener before
                // the row can be tapped.
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;

            }

            @Override
            public void onClick(View v) {
                // Forwards the tap to the listener set at bind time.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Adapter for the merged parent and child rows. Binding reads the activity's
     * model_favourite_models while getItemCount reads this adapter's field. setTravelFav passes
     * that same list object, so the two agree.
     */
    public class FavItemAdapter extends RecyclerView.Adapter<FavItemAdapter.FavItemViewHolder> {


        Context context;
        ArrayList<Model_Favourite_Model> model_favourite_model;

        public FavItemAdapter(Context context, ArrayList<Model_Favourite_Model> model_favourite_model) {
            this.context = context;
            this.model_favourite_model = model_favourite_model;
        }

        @Override
        public FavItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_favourite, parent, false);
            FavItemViewHolder vh = new FavItemViewHolder(v);
            return vh;
        }

        //Bind data
        @Override
        public void onBindViewHolder(FavItemViewHolder holder, int position) {

            // The same list object as the adapter's own field, so position stays within
            // getItemCount.
            final Model_Favourite_Model model_favourite_model = model_favourite_models.get(position);
            // The row title is ctitle. For parent rows post_name is not displayed; it is only
            // passed on when the row is opened.
            holder.txtName.setText(model_favourite_model.getCtitle());
            holder.txtAddress.setText(model_favourite_model.getCity()+" "+model_favourite_model.getState());

            // Child rows already hold a full image URL taken from the gallery's "m" value. Parent
            // rows hold a prefix, and "1.jpg" is appended: a prefix P loads P1.jpg.
            if(model_favourite_model.getPost_type().equals("child")){
                com.squareup.picasso.Picasso.with(context).load(model_favourite_model.getFeature_img())
                        .fit()
                        .centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_item);
            }else{
                com.squareup.picasso.Picasso.with(context).load(model_favourite_model.getFeature_img()+"1.jpg")
                        .fit()
                        .centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_item);
            }


            // The city is captured for the PLACE_NAME extra of non-stay parent rows.
            final String place_name = model_favourite_model.getCity();

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // Child rows open the gallery detail screen with their id and link_rewrite.
                    // Parent "stay" rows first ask the booking service which screen applies. Other
                    // parent rows open travel details directly.
                    if(model_favourite_model.getPost_type().equals("child")){
                        Intent intent = new Intent(context, Travel_Activity_Details_Child.class);
                        intent.putExtra("PID", model_favourite_model.getPost_id());
                        intent.putExtra("LINK_REWRITE", model_favourite_model.getLink_rewrite());
                        context.startActivity(intent);
                    }else{

                        if (model_favourite_model.getCategory().equals("stay")){
                            // The state, not the city, is passed here and becomes PLACE_NAME in
                            // getCompanyID.
                            new getCompanyID(model_favourite_model.getPost_id(),model_favourite_model.getPost_name(),model_favourite_model.getCtitle(), model_favourite_model.getState()).execute();
                        }else{
                            openDetailActivity(model_favourite_model.getPost_id(), model_favourite_model.getPost_name(), model_favourite_model.getCategory(), place_name);
                        }

                    }


                }
            });



        }

        /**
         * Starts travel details with the category as SEARCH_BY and the city as PLACE_NAME.
         */
        private void openDetailActivity(String post_id, String post_name, String category, String place_name){
            Intent intent = new Intent(context, Travel_Activity_Details.class);

            intent.putExtra("PLACE_NAME", place_name);
            intent.putExtra("SEARCH_BY", category);
            intent.putExtra("PID", post_id);
            intent.putExtra("POST_NAME", post_name);
            context.startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return model_favourite_model.size();
        }

        /**
         * Same card layout and click forwarding as the hotel holder.
         */
        public class FavItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView img_item;
            TextView txtName;
            TextView txtAddress;
            ItemClickListener itemClickListener;

            public FavItemViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;

            }

            @Override
            public void onClick(View v) {
                // Forwards the tap to the listener set at bind time.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }



    /**
     * Builds the progress dialog shared by all the tasks. The user cannot cancel it, its window is
     * transparent, and it uses the custom progress layout. show() runs before setContentView so
     * the dialog's own content is already set up and then replaced. A BadTokenException, raised
     * when the window cannot be shown, is ignored and setup continues.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the menuRight item used to open the drawer.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is on the right edge. This item toggles it because the toolbar toggle's
        // indicator is disabled.
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT))
            {
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else
            {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * One list row. post_type "parent" comes from the favourites feed and "child" from the gallery
     * feed, and it decides the image URL and the click target.
     */
    public class Model_Favourite_Model{
        String favorite_id;
        /**
         * link_rewrite is set only on child rows; parent rows leave it null.
         */
        String post_id, post_name, city, state, feature_img, category, ctitle, post_type, link_rewrite;

        public String getFavorite_id() {
            return favorite_id;
        }

        public void setFavorite_id(String favorite_id) {
            this.favorite_id = favorite_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getPost_name() {
            return post_name;
        }

        public void setPost_name(String post_name) {
            this.post_name = post_name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCtitle() {
            return ctitle;
        }

        public void setCtitle(String ctitle) {
            this.ctitle = ctitle;
        }

        public String getPost_type() {
            return post_type;
        }

        public void setPost_type(String post_type) {
            this.post_type = post_type;
        }

        public String getLink_rewrite() {
            return link_rewrite;
        }

        public void setLink_rewrite(String link_rewrite) {
            this.link_rewrite = link_rewrite;
        }
    }

    /**
     * One hotel row for FavHotelAdapter.
     */
    public class Model_Favourite_Hotel_Model{
        String hotel_id, name, city, state;
        /**
         * Starts as an empty list, so getFeature_image returns a non-null list unless the setter
         * is given null.
         */
        ArrayList<String> feature_image = new ArrayList<>();

        public String getHotel_id() {
            return hotel_id;
        }

        public void setHotel_id(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public ArrayList<String> getFeature_image() {
            return feature_image;
        }

        public void setFeature_image(ArrayList<String> feature_image) {
            this.feature_image = feature_image;
        }
    }

    /**
     * Posts a post id to the booking service and reads company_id, hotel_id and payment_method
     * from its "result" object. company_id "0" opens travel details; any other value opens hotel
     * details with the payment method.
     */
    public class getCompanyID extends AsyncTask<String, String, String> {

        String pid, post_name, ctitle, state;
        /**
         * Stays "0" when the reply has "error_message" or is not valid JSON, so those replies open
         * travel details.
         */
        String company_id = "0";
        String hotel_id, error, payment_method;
        String success;
        String hoteldetails_introjson;
        boolean booknow;
        ProgressDialog pd;
        boolean no_connection = false;

        public getCompanyID(String pid, String post_name, String ctitle, String state){
            this.pid = pid;
            this.post_name = post_name;
            this.ctitle = ctitle;
            this.state = state;

        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Favourite_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The body is "&post_id=" plus the id. Content-Length counts UTF-8 bytes and
            // writeBytes writes one byte per char, so the two match for ASCII ids.
            String urlParameters = "&post_id="+pid;
            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            String request = "https://my.findhotel.club/hotelbookingdev/hotel/?form=miscapps&action=showowner";

            try {
                URL url = new URL(request);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // Called after the body is written. An HTTP error status makes getInputStream
                // throw IOException, which is handled as no connection.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());
                try {
                    JSONObject json = new JSONObject(response.toString());

                    // When the server reports an error message, the result fields are not read.
                    if(json.has("error_message")){
                        error = json.getString("error_message");
                    }
                    else{
                        error = "none";
                        hoteldetails_introjson = json.toString();
                        JSONObject html_obj = new JSONObject(hoteldetails_introjson);
                        // Fields are read in order, and a missing key throws after the earlier
                        // ones are set. If only payment_method is missing, company_id is already
                        // non-"0", so hotel details opens with a null PAYMENT_METHOD.
                        JSONObject json_data = html_obj.getJSONObject("result");
                        company_id = json_data.getString("company_id");
                        hotel_id = json_data.getString("hotel_id");
                        payment_method = json_data.getString("payment_method");
                    }

                } catch (JSONException ex) {
                    Log.e("error", "cannot fetch data 0"+ex);
                }

            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // On no connection only the alert appears and no screen opens.
            if (no_connection) {
                connection_alert();

            } else {
                if(company_id.equals("0")){
                    Intent intent = new Intent(Favourite_Activity.this, Travel_Activity_Details.class);

                    intent.putExtra("POST_NAME", post_name);
                    intent.putExtra("SEARCH_BY", "stay");
                    intent.putExtra("PID", pid);
                    if (state.equals("")){
                        intent.putExtra("PLACE_NAME", state);
                    }else{
                        intent.putExtra("PLACE_NAME", state);
                    }
                    intent.putExtra("TRANSACTION_URL", "");
                    // Travel details gets an empty transaction URL and a minimum price of 0.0 as a
                    // double.
                    intent.putExtra("MIN_PRICE", 0.00);

                    startActivity(intent);
                }else{
                    Intent intent = new Intent(Favourite_Activity.this, Hotel_Activity_Details.class);

                    intent.putExtra("POST_NAME", post_name);
                    intent.putExtra("SEARCH_BY", "stay");
                    intent.putExtra("PID", pid);
                    if (state.equals("")){
                        intent.putExtra("PLACE_NAME", state);
                    }else{
                        intent.putExtra("PLACE_NAME", state);
                    }
                    intent.putExtra("PAYMENT_METHOD", payment_method);
                    startActivity(intent);
                }


            }
            // The dialog is dismissed after the new screen is started, in both branches.
            pd.dismiss();
        }
    }

    /**
     * Shown for any IOException from a task, including HTTP error statuses. The text is fixed in
     * English and not read from resources_language. OK just cancels the dialog.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Re-reads the language each time the screen returns, so the localized resources follow the
     * current choice.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences s = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = s.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // Uses status from onCreate, not a fresh read. When it is "1" it starts the agent check
        // and a new fetch chain; that chain refetches favourites only if the cache is stale.
        if (status.equals("1")){
            checkingAgentStatus();

            new Favorite_JSON().execute();
        }

        // The drawer items are rebuilt on every resume with the current status.
        new DrawerItem().DrawerItem(this,rv_drawer,rv_additional_drawer, status, drawer);

    }

    @Override
    public void onPause() {
        // Runnables posted with postDelayed carry message code 0, so removeMessages(0) drops the
        // pending agent check. The same status test as onResume ensures the handler was created.
        super.onPause();
        if (status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads status fresh into a local that shadows the field. When it is "1", it schedules a task
     * that runs every 5000 ms, 5 seconds, until onPause removes it. Each call makes a new Handler
     * and replaces the field.
     */
    private void checkingAgentStatus() {
        String status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status);

        if (status.equals("1")) {

            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences agent_check_sharefef = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String checking_agent = agent_check_sharefef.getString("agent", "");

                        // The check runs only when an "agent" value is saved and is neither empty
                        // nor the text "null".
                        if (!checking_agent.equals("") && !checking_agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Favourite_Activity.this);
                        }
                    }
                    // Re-posts itself after every run whether or not the check ran, so the loop
                    // continues until onPause.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }
}
