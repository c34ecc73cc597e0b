/*
 * Shows one submitted hotel review: a rating per category, its title and text, and photo
 * thumbnails, inside a screen with a toolbar and a right-hand drawer that takes its colours and
 * language from stored preferences. onCreate reads the post, review and company ids from the
 * launching intent, then starts two background loads. GetRatingName fills model_ratings with
 * category ids and names. GetDataReview fetches the review, sets the rate on each matching
 * category and collects image and thumbnail paths, then fills the text views and gives the shared
 * lists to Rating_Adapter and Image_Adapter. While the stored login status is "1", a handler
 * repeats an agent check every five seconds between onResume and onPause.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotel_Review_List extends AppCompatActivity {
    Login_Page_Activity_Travel login_page_activity_travel;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer, rv_image, rv_rating;
    Handler handlerCheckAgent;
    Resources resources_language;
    Context context_language;
    String language, agent;
    /**
     * status is the stored login flag, read once in onCreate; the value "1" turns on the agent
     * check in onResume and its removal in onPause. aKey is the stored access key, sent as the tk
     * parameter; post_id, review_id and company_id come from the launching intent.
     */
    String status, aKey, post_id, review_id, company_id;
    int transparent_color;
    /**
     * Theme colours kept as stored strings; the ones passed to Color.parseColor must hold a colour
     * such as "#ffffff".
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;

    TextView txtTitle, txtReview, etTitle, etReview ;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    String reviewImg ="", thumbnailImg ="";
    /**
     * Shared by both tasks and the rating adapter: GetRatingName clears it and fills in id and
     * name, GetDataReview sets rate on those same entries in place, and Rating_Adapter reads this
     * same list object.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();
    /**
     * Filled by GetDataReview with one entry per image path, or the marker "null" for a review
     * without images; thumbnail_url_array follows the same rule and sets the size of the image
     * list.
     */
    ArrayList<String> image_url_array = new ArrayList<>();
    ArrayList<String> thumbnail_url_array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // getExtras() returns null when the intent carries no extras, so the launching intent must
        // include them; a missing key gives a null id.
        post_id = i.getExtras().getString("POST_ID");
        review_id = i.getExtras().getString("REVIEW_ID");
        company_id = i.getExtras().getString("COMPANY_ID");

        final SharedPreferences login_sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        agent = login_sp.getString("agent", "null");
        aKey = getSharedPreferences("LoginItemUser", MODE_PRIVATE).getString("access_key", "null");

        SharedPreferences languagePreferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languagePreferences.getString("language", "en");

        // Either branch builds a context for the chosen language, "en" by default;
        // resources_language from it supplies the translated labels set at the end of onCreate.
        if (!LocaleHelper.getLanguage(Hotel_Review_List.this).equalsIgnoreCase(language)) {
            context_language = LocaleHelper.setLocale(Hotel_Review_List.this, language);
            resources_language = context_language.getResources();
        } else {
            context_language = LocaleHelper.setLocale(Hotel_Review_List.this, language);
            resources_language = context_language.getResources();
        }

        SharedPreferences colorTheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = colorTheme.getString("primary", "null");
        secondary_color = colorTheme.getString("secondary", "null");
        tertiary_color = colorTheme.getString("tertiary", "null");
        button_color = colorTheme.getString("button", "null");
        title_color = colorTheme.getString("title", "null");
        dashboard_color = colorTheme.getString("dashboard", "null");
        nav_top_color = colorTheme.getString("nav_top", "null");
        logo_color = colorTheme.getString("logo", "null");
        icon_color = colorTheme.getString("icon", "null");
        toolbar_color = colorTheme.getString("toolbar", "null");
        transparent_color = colorTheme.getInt("transparent", 0);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.hotel_review_activity);

        //create toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle is synced, but its drawer icon is turned off, so the drawer is opened through
        // the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);

        //colored bar on top of app
        if (Build.VERSION.SDK_INT >= 21) {
            // setStatusBarColor needs API 21 and only takes effect when the window draws system
            // bar backgrounds and is not translucent, hence the two flag changes.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only this exact lower-case white is replaced, and it becomes black in the status
            // bar.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The activity object is created only to read the stored "status" preference through
        // getPreferences.
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        // text view object
        etTitle = (TextView) findViewById(R.id.etTitle);
        etReview = (TextView) findViewById(R.id.etReview);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtReview = (TextView) findViewById(R.id.txtReview);

        rv_image = (RecyclerView) findViewById(R.id.rv_image);
        rv_rating = (RecyclerView) findViewById(R.id.rv_rating);

        //get rating name
        new GetRatingName().execute();
        //get rating, title, review, thumbnail and image_url
        new GetDataReview().execute();


        // Labels come from the language-specific resources rather than the activity's own, so they
        // follow the stored language choice.
        txtTitle.setText(resources_language.getString(R.string.title));
        txtReview.setText(resources_language.getString(R.string.travel_review));
    }

    /**
     * Builds a non-cancelable dialog with a transparent background and the custom progressdialog
     * layout. show() runs before setContentView. A BadTokenException, thrown when the window can
     * no longer show dialogs, is swallowed so the caller still gets the dialog back.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog progressdialog = new ProgressDialog(mContext);
        try {
            progressdialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        progressdialog.setCancelable(false);
        progressdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressdialog.setContentView(R.layout.progressdialog);

        return progressdialog;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuRight opens or closes the drawer that slides in from the right edge; any other item
        // goes to the default handling.
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Language is read again on every resume, so a choice changed on another screen applies
        // when the user returns here. The drawer lists are also rebuilt on each resume through
        // DrawerItem, using the status read in onCreate.
        super.onResume();
        //check language
        SharedPreferences languagePreferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languagePreferences.getString("language", "en");

        if (!LocaleHelper.getLanguage(Hotel_Review_List.this).equalsIgnoreCase(language)) {
            context_language = LocaleHelper.setLocale(Hotel_Review_List.this, language);
            resources_language = context_language.getResources();
        } else {
            context_language = LocaleHelper.setLocale(Hotel_Review_List.this, language);
            resources_language = context_language.getResources();
        }
        // The status field is set only in onCreate, so this test and the one in onPause always
        // agree.
        if (status.equals("1")) {
            //periodically check the agent status while logged in
            checkingAgentStatus();
        }
        /** Drawer MEMBER ITEM */
        DrawerItem drawer_item = new DrawerItem();
        drawer_item.DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // handlerCheckAgent is assigned in checkingAgentStatus, which onResume calls under this
        // same test.
        if (status.equals("1")) {
            //remove handler if not it will be error
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads the status preference again and, when it is "1", creates a new Handler and posts a
     * runnable that first runs after 5000 ms. Each run skips the check when the stored agent is
     * empty or "null"; otherwise it asks AgentCheckingClass to check the token.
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
                        //check user still login
                        SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = sp.getString("agent", "");
                        if (agent.equals("") || agent.equals("null")) {
                            //not login
                        } else {
                            //check if token is expired
                            new AgentCheckingClass().checkingAgentStatus(Hotel_Review_List.this);
                        }
                    }
                    // Re-posting keeps the check going every 5000 ms until onPause removes it,
                    // whether or not this run did a check.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shown by either loader when its request threw an IOException; the OK button only closes the
     * dialog.
     */
    public void connection_alert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(Hotel_Review_List.this);
        dialog.setTitle("No Internet Connection");
        dialog.setMessage("You need to have mobile data or Wifi to access this");

        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface temp, int arg1) {
                temp.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Downloads the rating categories and rebuilds model_ratings from them. The response must be a
     * JSON array of objects with "id" and "name". A JSON error keeps the categories read so far;
     * an IO error sets no_connection, which triggers the alert in onPostExecute.
     */
    public class GetRatingName extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Review_List.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // This is the current UTC offset in minutes, including daylight saving, with the sign
            // flipped. For example, UTC+8 gives -28800000 / 60 / 1000 = -480, sent as tz=-480.
            int time_zone = -Calendar.getInstance().getTimeZone()
                    .getOffset(System.currentTimeMillis()) / 60 / 1000;

            String url = "https://travel-portal.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_5&tz=" + time_zone;
            System.out.print(url);
            URL obj;
            try {
                obj = new URL(url);

            /**
             * Create Connection
             */
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                // getResponseCode sends the request. For an error status getInputStream throws an
                // IOException, which is then reported as no connection.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                // Lines are joined without separators, which JSON parsing tolerates; the finally
                // block closes the reader and the connection even when reading fails.
                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                    con.disconnect();
                }
                try {
                    JSONArray jsonarray = new JSONArray(response.toString());
                    // Cleared first so a new run replaces the categories instead of adding to
                    // them; each new entry keeps rate 0 until GetDataReview sets it.
                    model_ratings.clear();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        Model_Rating model_rating = new Model_Rating();

                        String id = jsonobject.getString("id");
                        String name = jsonobject.getString("name");
                        System.out.println("id "+id+" " +name);
                        model_rating.setId(id);
                        model_rating.setName(name);

                        model_ratings.add(model_rating);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
            }
            // The progress dialog is dismissed in both outcomes.
            pd.dismiss();
        }
    }

    /**
     * Fetches the review given by post_id and review_id, with aKey as tk, and reads it into the
     * shared lists and into the title and description fields; onPostExecute then shows them.
     */
    public class GetDataReview extends AsyncTask<String, String, String> {

        String title;
        String description;
        ProgressDialog pd ;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Review_List.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            int time_zone = Calendar.getInstance().getTimeZone()
                    .getRawOffset() / 60 / 1000;

            String url = "https://travel-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsListing_6_5_"+post_id+"_t0409&tk="+aKey+"&rid="+review_id;
            //keep the access key out of the logs
            String log_url = url.replace("&tk=" + aKey, "&tk=***");
            System.out.print(log_url);
            URL obj;
            try {
                obj = new URL(url);

            /**
             * Create Connection
             */
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + log_url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                    con.disconnect();
                }
                try {
                    // Expected shape: review_details holds count and one object per review under
                    // the keys "0", "1" and so on up to count - 1. A missing key throws
                    // JSONException, which ends parsing and keeps what was already read.
                    JSONObject jobjMain = new JSONObject(response.toString());

                    final JSONObject jobjReviewDeatils = jobjMain.getJSONObject("review_details");
                    int count = jobjReviewDeatils.getInt("count");

                    for (int a = 0; a < count; a++) {
                        JSONObject jobjID = jobjReviewDeatils.getJSONObject("" + a);

                        int review_id = jobjID.getInt("id");

                        int review_type = jobjID.getInt("review_type");

                        int foreign_id = jobjID.getInt("foreign_id");

                        String item_type =jobjID.getString("item_type");

                        String ratings = jobjID.getString("ratings");
                        // A "ratings" value of "false" means the review has no ratings; otherwise
                        // it must be an array of objects with type and value.
                        if(!ratings.equals("false")) {
                            JSONArray jsonarray = jobjID.getJSONArray("ratings");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String type = jsonobject.getString("type");
                                int value = jsonobject.getInt("value");
                                // Each value goes to the category whose id equals its type; types
                                // with no matching category are dropped. This needs model_ratings
                                // filled first, which holds because AsyncTask.execute runs tasks
                                // one at a time in call order by default. Example: {type "3",
                                // value 80} sets rate 80 on the category with id "3".
                                for (int c = 0; c < model_ratings.size(); c++) {
                                    Model_Rating model_rating = model_ratings.get(c);
                                    if (type.equals(model_rating.getId())) {
                                        model_rating.setRate(value);
                                        // setRate has already changed the shared object, so set
                                        // only stores that same object again.
                                        model_ratings.set(c, model_rating);
                                    }
                                }

                            }
                        }

                        title = jobjID.getString("title");
                        // When there are several reviews, the last one's title and description are
                        // kept; the strings "null" and "(null)" become empty.
                        if(title.equals("null") || title.equals("(null)")){
                            title = "";
                        }

                        description = jobjID.getString("description");
                        if(description.equals("null") || description.equals("(null)")){
                            description = "";
                        }

                        String image_url = jobjID.getString("image_url");
                        // A review without images adds the single marker "null"; otherwise every
                        // path in its array is appended, so a review with three images adds three
                        // entries.
                        if(image_url.equals("null") || image_url.equals("none") || image_url.equals("")){
                            image_url_array.add("null");
                        } else {
                            JSONArray jsonarray = jobjID.getJSONArray("image_url");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                String imgURL = jsonarray.getString(i);
                                image_url_array.add(imgURL);
                            }
                        }

                        String thumbnail_url = jobjID.getString("thumbnail_url");
                        // Thumbnails follow the same rule; onPostExecute reads these markers to
                        // hide or show the image list.
                        if(thumbnail_url.equals("null") || thumbnail_url.equals("none") || thumbnail_url.equals("")){
                            thumbnail_url_array.add("null");
                        } else {
                            JSONArray jsonarray = jobjID.getJSONArray("thumbnail_url");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                String imgURL = jsonarray.getString(i);
                                thumbnail_url_array.add(imgURL);
                            }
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
            } else {
                // Every category gets a rating row, including those still at rate 0 because the
                // response had no value for them.
                for (int index = 0; index < model_ratings.size(); index++) {
                    System.out.println(model_ratings.get(index).getName()+" "+ model_ratings.get(index).getId()+" "+model_ratings.get(index).getRate());
                }
                etTitle.setText(title);
                etReview.setText(description);
                //rating
                rv_rating.setAdapter(new Hotel_Review_List.Rating_Adapter(Hotel_Review_List.this, model_ratings));
                rv_rating.setLayoutManager(new LinearLayoutManager(Hotel_Review_List.this));

                // Each entry is tested in turn: "null" hides the image list, and any other path
                // shows it with an adapter over all thumbnails, so the visibility after the loop
                // follows the last entry. Example: ["/a.jpg"] shows one image, while ["null"]
                // hides the list.
                for(int c = 0; c < thumbnail_url_array.size(); c++){
                    String thumbnail = thumbnail_url_array.get(c);
                    if(thumbnail.equals("null")){
                        rv_image.setVisibility(View.GONE);
                    }else {
                        rv_image.setVisibility(View.VISIBLE);
                        //image url
                        rv_image.setAdapter(new Hotel_Review_List.Image_Adapter(Hotel_Review_List.this, thumbnail_url_array, image_url_array, title, ""));
                        rv_image.setLayoutManager(new LinearLayoutManager(Hotel_Review_List.this, LinearLayoutManager.HORIZONTAL, false));
                    }
                }
            }
            pd.dismiss();
        }

    }

    /**
     * Binds one row per category, showing its name and its rate on a star bar; it keeps a
     * reference to the shared model_ratings list rather than a copy.
     */
    public class Rating_Adapter extends RecyclerView.Adapter<Hotel_Review_List.Rating_Adapter.Rating_ViewHolder> {

        Context c;
        ArrayList<Hotel_Review_List.Model_Rating> model_ratings;

        public Rating_Adapter(Context c, ArrayList<Hotel_Review_List.Model_Rating> model_ratings) {
            this.c = c;
            this.model_ratings = model_ratings;
        }

        @Override
        public Hotel_Review_List.Rating_Adapter.Rating_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_hotel_review_rating, parent, false);
            return new Hotel_Review_List.Rating_Adapter.Rating_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Hotel_Review_List.Rating_Adapter.Rating_ViewHolder holder, final int position) {
            final Hotel_Review_List.Model_Rating model_rating = model_ratings.get(position);
            holder.title.setText(model_rating.getName());
            // The rate is divided by 20 and rounded to one decimal: 85 gives 4.25, formatted as
            // "4.3" and shown as 4.3 stars; 100 gives 5.0.
            double temp = model_rating.getRate()/20.0;
            // String.format uses a fixed locale so the decimal separator is always a dot, as
            // Float.parseFloat expects.
            String temp2 = String.format(Locale.US, "%.1f",temp);

            holder.ratingBar1.setRating(Float.parseFloat(temp2));
        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        class Rating_ViewHolder extends RecyclerView.ViewHolder{
            TextView title;
            MaterialRatingBar ratingBar1;

            /**
             * Looks up the name text and the rating bar once per row layout so binding can reuse
             * them.
             */
            public Rating_ViewHolder(View itemView) {
                super(itemView);
                title = (TextView)itemView.findViewById(R.id.title_rating1);
                ratingBar1 = (MaterialRatingBar)itemView.findViewById(R.id.ratingBar1);

            }
        }

    }
    /**
     * Shows one thumbnail for each entry of thumbnail_url in a horizontal list and opens
     * SliderImage_Activity when one is tapped.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Hotel_Review_List.Image_Adapter.Image_ViewHolder> {
        Context c;
        ArrayList<String> thumbnail_url, image_url;
        String title, date;

        public Image_Adapter(Context c, ArrayList<String> thumbnail_url, ArrayList<String> image_url, String title, String date) {
            this.c = c;
            this.thumbnail_url = thumbnail_url;
            this.image_url = image_url;
            this.title = title;
            this.date = date;
        }

        @Override
        public Hotel_Review_List.Image_Adapter.Image_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_review_image, parent, false);
            return new Hotel_Review_List.Image_Adapter.Image_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Hotel_Review_List.Image_Adapter.Image_ViewHolder holder, final int position) {
            // Each stored path is appended to the media host. Picasso fits and centres the image,
            // shows an animation while it loads and a placeholder image if the load fails.
            String img = "https://storage.media-host.example"+thumbnail_url.get(position);
            System.out.println(img);
            Picasso.with(c).load(img).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(holder.image_review);
            holder.image_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The slider gets both URL lists, the tapped position, the fixed title "Image
                    // from review" and an empty date.
                    Intent i = new Intent(Hotel_Review_List.this, SliderImage_Activity.class);
                    i.putStringArrayListExtra("image_url", image_url);
                    i.putStringArrayListExtra("thumbnail_url", thumbnail_url);
                    Bundle b = new Bundle();
                    b.putString("title", "Image from review");
                    b.putString("date", "");
                    b.putInt("position", position);
                    i.putExtras(b);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the thumbnail list; the full-size list is only passed on to the
            // slider.
            return thumbnail_url.size();
        }

        class Image_ViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;

            public Image_ViewHolder(View itemView) {
                super(itemView);
                image_review = (ImageView) itemView.findViewById(R.id.image_review);
            }
        }
    }

    /**
     * One rating category: id and name come from GetRatingName, and rate is set by GetDataReview
     * and stays 0 until then. Because this is an inner class, each instance is created through the
     * activity.
     */
    public class Model_Rating{
        String id;
        String name;
        int rate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }
}
