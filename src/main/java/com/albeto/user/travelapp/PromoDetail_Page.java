/*
 * Shows the details of one promotion: its title, date, HTML description with inline images and
 * formatted lists, and a feature image that can be opened full-screen in a bottom sheet. onCreate
 * reads the language, theme colours and screen size from shared preferences. It then either parses
 * the promo JSON passed in the intent with getDetails, or runs PromoList to download the whole
 * list and pick the entry whose news_id matches the intent's id. The description is rendered by
 * Html.fromHtml with two helpers: PicassoImageGetter returns an empty URLDrawable at once and
 * LoadFromUriAsyncTask fills it later, while HtmlTagHandler turns ul, ol and li tags into bullets
 * and numbers. While the login status is "1", onResume starts an agent check that repeats every 5
 * seconds, and onPause cancels it.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class PromoDetail_Page extends AppCompatActivity {
    /**
     * id is the news_id to display and is required in the extras; jsonpromo is one promo item's
     * JSON from the list page, or "" when none was passed.
     */
    String id, jsonpromo;

    /**
     * Filled either by getDetails on the UI thread or by PromoList's doInBackground, then read on
     * the UI thread to fill the views.
     */
    String title, feature_img, desc, date, status;
    String desc_long;
    TextView txtUserPromo;
    TextView user_alpahabet;
    TextView txtdate_promo;
    TextView txt_desc;
    String user;
    Context context_language;
    Resources resources_language;
    String language;
    TextView txtTitle;
    ImageView img_promo;
    /**
     * Colour strings from the AppColorTheme preferences, such as "#ffffff", later passed to
     * Color.parseColor.
     */
    String nav_top_color,primary_color,secondary_color,title_color,button_color,logo_color, tertiary_color,dashboard_color, toolbar_color,icon_color;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;
    /**
     * Set by PromoList when a downloaded entry's news_id equals id; onPostExecute uses it to
     * choose between filling the views and opening Promo_Page.
     */
    boolean found=false;
    int position;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Created only in checkingAgentStatus, and only when status is "1"; onPause checks the same
     * condition before using it.
     */
    Handler handlerCheckAgent;

    /**
     * Full-screen image viewer: a bottom sheet holding a PhotoView that shows the same feature
     * image as img_promo.
     */
    View bottomSheet_image;
    RelativeLayout exitBtn_layout_image;
    BottomSheetBehavior behavior_image;
    PhotoView photoView;
    int transparent_color;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getExtras() must be non-null here; a missing jsonpromo becomes "", which sends onCreate
        // down the network path.
        id = intent.getExtras().getString("id");
        jsonpromo = intent.getExtras().getString("jsonpromo","");

        //update language
        SharedPreferences prefs_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        String mLanguageCode = prefs_language.getString("language", "en");

        LocaleHelper.getLanguage(PromoDetail_Page.this).equalsIgnoreCase(mLanguageCode);

        // setLocale returns a context for the chosen language, "en" by default; resources_language
        // comes from that context, not from the activity.
        context_language = LocaleHelper.setLocale(PromoDetail_Page.this, mLanguageCode);
        resources_language = context_language.getResources();

        language = mLanguageCode;

        SharedPreferences prefsThemeColor = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = prefsThemeColor.getString("primary", "null");
        secondary_color = prefsThemeColor.getString("secondary", "null");
        tertiary_color = prefsThemeColor.getString("tertiary", "null");

        button_color = prefsThemeColor.getString("button", "null");
        title_color = prefsThemeColor.getString("title","null");
        dashboard_color = prefsThemeColor.getString("dashboard", "null");
        nav_top_color = prefsThemeColor.getString("nav_top", "null");
        logo_color = prefsThemeColor.getString("logo", "null");
        icon_color = prefsThemeColor.getString("icon", "null");
        toolbar_color = prefsThemeColor.getString("toolbar", "null");
        // Stored as an int, unlike the other theme entries, and defaults to 0.
        transparent_color = prefsThemeColor.getInt("transparent",0);

        // set the layout
        setContentView(R.layout.promo_detail_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //setup drawer and the button to open it
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle's hamburger icon is turned off; the drawer is opened from the menuRight item
        // on the right edge instead, in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar colouring needs API 21+, and setStatusBarColor only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared. A top colour
        // of exactly "#ffffff" is replaced by black on the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

        //setting up recyclerview view in navigation drawer
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        // status is read through a Login_Page_Activity_Travel helper and kept in the field;
        // onResume and onPause use it to decide whether the agent check runs.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status", status);

        //set up UI components
        txtUserPromo = (TextView) findViewById(R.id.txtUserPromo);
        user_alpahabet = (TextView) findViewById(R.id.user_alpahabet);
        txtdate_promo = (TextView) findViewById(R.id.txtdate_promo);
        txt_desc = (TextView) findViewById(R.id.txt_desc);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        img_promo = (ImageView) findViewById(R.id.img_promo);

        bottomSheet_image = findViewById(R.id.bottom_sheet_image);
        exitBtn_layout_image = (RelativeLayout)findViewById(R.id.exitBtn_layout);
        behavior_image = BottomSheetBehavior.from(bottomSheet_image);
        // With a peek height of 0 the collapsed sheet is fully hidden; tapping img_promo expands
        // it and the exit button collapses it again.
        behavior_image.setPeekHeight(0);
        photoView = (PhotoView) findViewById(R.id.imagePhotoView);


         /*initially called with no json from list page then fetches all list then filter to the right news
        if json passed from list page, then use the json to get all the details (no need to call all news & filter)*/
        if(jsonpromo.length()<10){
            new PromoList().execute();
        }else{
            getDetails(jsonpromo);
        }

        // COMPANY_ID values "1", "2", "3" and "5" map to fixed display names, and any other value,
        // including "", gets the default. Every branch sets a non-empty name, so charAt(0) always
        // has a character for the avatar letter.
        String company_name = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID","");
        String company_Name="";

        if(company_name.equals("1")){
            company_Name="Northwind Travel";
        }else if(company_name.equals("2")){
            company_Name="Bluebay Tours";
        }else if(company_name.equals("3")){
            company_Name="Crestline Trips";
        }else if(company_name.equals("5")){
            company_Name="Harbor Stay";
        }else{
            company_Name="Sample Travel";
        }

        txtUserPromo.setText(company_Name);

        String alphabet = ""+company_Name.charAt(0);
        user_alpahabet.setText(""+alphabet);

        // Screen size comes from ScreenResolution, 700 by 1500 by default. The PhotoView gets the
        // full size and the banner gets full width and half height, so 1500 gives a banner 750
        // high.
        SharedPreferences prefs = getSharedPreferences("ScreenResolution",Context.MODE_PRIVATE);
        int width = prefs.getInt("Width",700);
        int height = prefs.getInt("Height",1500);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
        params3.width = width;
        params3.height = height;
        photoView.setAdjustViewBounds(true);
        photoView.setLayoutParams(params3);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) img_promo.getLayoutParams();
        params4.width = width;
        params4.height = (int)(height*0.5);
        img_promo.setAdjustViewBounds(true);
        img_promo.setLayoutParams(params4);

        img_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior_image.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        exitBtn_layout_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior_image.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

    }

    /**
     * Reads one promo object: title, the "l" entry of feature_img, short_description, description,
     * and only the first whitespace-separated token of date_update, so "A B" becomes "A". On a
     * JSONException it returns before touching any view, so they keep their layout defaults.
     */
    public void getDetails(String json){
        System.out.println(" >>>>> "+json);
        // If a key is missing, parsing stops there and the details below are not shown.
        try {
            JSONObject objData = new JSONObject(json);

            objData.getString("news_id");
            title = objData.getString("title");
            feature_img = objData.getJSONObject("feature_img").getString("l");
            desc = objData.getString("short_description");
            desc_long = objData.getString("description");
            date = objData.getString("date_update").split("\\s+")[0];


        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        txtdate_promo.setText(date);
        txtTitle.setText(title);
        // LinkMovementMethod makes links inside the rendered HTML clickable; Linkify then also
        // turns phone numbers in the text into links.
        txt_desc.setMovementMethod(new LinkMovementMethod());
        txt_desc.setText(Html.fromHtml(desc_long, new PicassoImageGetter(txt_desc), new HtmlTagHandler()));
        Linkify.addLinks(txt_desc, Linkify.PHONE_NUMBERS);
        System.out.println(" clicked "+desc_long);

        // Four values mean "no image": "", "null", "none" and a single space. In those cases the
        // banner is hidden.
        if (feature_img.equals("") || feature_img.equals("null") || feature_img.equals("none") || feature_img.equals(" ")) {
            img_promo.setVisibility(View.GONE);
        } else {
            img_promo.setVisibility(View.VISIBLE);
            // The same URL is loaded twice, once into the banner and once into the full-screen
            // PhotoView. fit() makes Picasso wait until each target has been measured.
            Picasso.with(this)
                    .load(feature_img)
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(img_promo);

            Picasso.with(this)
                    .load(feature_img)
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(photoView);
        }
    }

    /**
     * Returns an already shown, non-cancelable dialog with a transparent background and the custom
     * progressdialog layout. If the activity's window token is no longer valid, show() throws
     * BadTokenException; it is ignored and the dialog is still returned. The layout is set after
     * show(), once AlertDialog's own onCreate has installed its default content, so the custom
     * layout replaces it.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menuRight item toggles the right-hand drawer and consumes the event; other items go
        // to the default handling.
        if(id==R.id.menuRight){

            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    static class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        public URLDrawable(Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //update language
        SharedPreferences prefs_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        String mLanguageCode = prefs_language.getString("language", "en");

        // The locale is read again on every resume, so a language changed on another screen is
        // applied when the user returns here.
        LocaleHelper.getLanguage(PromoDetail_Page.this).equalsIgnoreCase(mLanguageCode);

        context_language = LocaleHelper.setLocale(PromoDetail_Page.this, mLanguageCode);
        resources_language = context_language.getResources();

        // The status comes from the field set in onCreate; onPause checks the same value, so a
        // Handler exists whenever it is used there.
        if(status.equals("1")){
            //checking agent device identifier()
            checkingAgentStatus();
        }

        //drawer
        new DrawerItem().DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the repeating agent check that onResume started, so it does not keep running while
        // the activity is paused.
        if(status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads status again into a local variable that shadows the field. A new Handler is created on
     * each call. The Runnable first runs after 5000 ms and reposts itself every 5000 ms, but calls
     * AgentCheckingClass only when the stored agent id is neither "" nor "null".
     */
    private void checkingAgentStatus(){
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status", status);
        if(status.equals("1")){
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if(status.equals("1")){
                        String agentID = getSharedPreferences("LoginPreferences",Context.MODE_PRIVATE).getString("agent","");
                        if(agentID.equals("")||agentID.equals("null")){

                        }else{
                            new AgentCheckingClass().checkingAgentStatus(PromoDetail_Page.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000 );
        }
    }

    /**
     * Downloads the full promo list and finds the entry for id. The result is not returned; it is
     * written into the activity's fields, and AsyncTask makes those writes visible to
     * onPostExecute on the UI thread.
     */
    public class PromoList extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count;
        boolean no_connection = false;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = PromoDetail_Page.createProgressDialog(PromoDetail_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // With a stored access key the request carries it as access_key; with "" or "null" the
            // list is requested without it.
            String aKey = getSharedPreferences("LoginPreferences",MODE_PRIVATE).getString("aKey","");
            String url = "";
            if(aKey.equals("")||aKey.equals("null")){
                url = "https://promo-api.example/ios/new/?form=Misc&formType=getNewsList&platform=travel";
            }else{
                url = "https://promo-api.example/ios/new/?form=Misc&formType=getNewsList&platform=travel&access_key="+aKey;
            }
            // the access key is kept out of the log output
            System.out.print(url.split("&access_key=")[0]);
            HttpURLConnection con = null;
            try {
                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                // getResponseCode sends the request. For an error status of 400 or above,
                // getInputStream throws an IOException, which is then handled like a lost
                // connection.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url.split("&access_key=")[0]);
                System.out.println("Response Code : " + responseCode);
                String inputLine;
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();

                try {
                    // Lines are joined without newline characters, which JSON parsing does not
                    // need.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }
                System.out.println(response.toString());

                try {
                    JSONObject objData = new JSONObject(response.toString());
                    JSONObject objMainData = objData.getJSONObject("result");
                    JSONArray array = objMainData.getJSONArray("list");

                    // Every item is scanned even after a match, so if an id appears twice the last
                    // match wins. A JSONException in any item ends the scan, leaving later items
                    // unchecked and found unchanged.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objItem = array.getJSONObject(i);
                        String news_id = objItem.getString("news_id");
                        String title = objItem.getString("title");
                        String feature_img = objItem.getJSONObject("feature_img").getString("l");
                        String desc = objItem.getString("short_description");
                        String desc_long = objItem.getString("description");
                        String date = objItem.getString("date_update").split("\\s+")[0];

                        if(id.equals(news_id)){
                            found =true;
                            PromoDetail_Page.this.date = date;
                            PromoDetail_Page.this.desc = desc;
                            PromoDetail_Page.this.desc_long = desc_long;
                            PromoDetail_Page.this.title = title;
                            PromoDetail_Page.this.feature_img = feature_img;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection=true;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        /**
         * The dialog is dismissed first. A connection failure shows the alert. If the id was not
         * found, Promo_Page is opened. Otherwise the views are filled just as in getDetails.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            pd.dismiss();

            if(no_connection){
                connection_alert();

            }else {

                if(found==false){
                    Intent i = new Intent(PromoDetail_Page.this,Promo_Page.class);
                    startActivity(i);
                }else {

                    txtdate_promo.setText(date);
                    txtTitle.setText(title);
                    txt_desc.setMovementMethod(new LinkMovementMethod());
                    txt_desc.setText(Html.fromHtml(desc_long, new PicassoImageGetter(txt_desc), new HtmlTagHandler()));
                    Linkify.addLinks(txt_desc, Linkify.PHONE_NUMBERS);
                    System.out.println(" clicked "+desc_long);
                    // As in getDetails, the image is loaded into the banner and the full-screen
                    // PhotoView.
                    if (feature_img.equals("") || feature_img.equals("null") || feature_img.equals("none") || feature_img.equals(" ")) {
                        img_promo.setVisibility(View.GONE);
                    } else {
                        System.out.println(" clickedpromopic "+feature_img);
                        img_promo.setVisibility(View.VISIBLE);
                        Picasso.with(PromoDetail_Page.this)
                                .load(feature_img)
                                .fit().centerInside()
                                .error(R.drawable.no_image_placeholder_travel)
                                .placeholder(R.drawable.progress_animation)
                                .into(img_promo);

                        Picasso.with(PromoDetail_Page.this)
                                .load(feature_img)
                                .fit().centerInside()
                                .error(R.drawable.no_image_placeholder_travel)
                                .placeholder(R.drawable.progress_animation)
                                .into(photoView);
                    }
                }

            }

        }
    }
    /**
     * A simple alert whose only button cancels it; the activity stays on the empty detail screen.
     */
    public void connection_alert(){
        AlertDialog.Builder alert_bilder = new AlertDialog.Builder(this);
        alert_bilder.setTitle("No Internet Connection");
        alert_bilder.setMessage("You need to have mobile data or Wifi to access this");
        alert_bilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert_bilder.show();
    }

    /**
     * Html.fromHtml calls this for the list tags ul, ol and li. It keeps two parallel stacks, one
     * for the list type and one for its item counter, both pushed on an opening list tag and
     * popped on the closing one.
     */
    public class HtmlTagHandler implements Html.TagHandler {
        /**
         * Keeps track of lists (ol, ul). On bottom of Stack is the outermost list
         * and on top of Stack is the most nested list.
         */
        private Vector<String> mListParents = new Vector<String>();
        /**
         * Tracks indexes of ordered lists so that after a nested list ends
         * we can continue with correct index of outer list.
         */
        private Vector<Integer> mListCounter = new Vector<Integer>();
        /** Number of the current ordered list item */
        private int mListItemCount = 0;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            // The opening tag pushes the list type with a counter of 0. The closing tag pops both
            // stacks, which makes the outer list's counter current again.
            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    // Entering a list, push it on top of the stack
                    mListParents.add(mListParents.size(), tag);
                    mListCounter.add(mListCounter.size(), 0);
                } else {
                    // Leaving a list, pop it from the top of the stack and revert to
                    // the item counter of the outer list
                    Log.d("Bohhh", " tolgo " + mListParents.get(mListParents.size() - 1));
                    mListParents.removeElementAt(mListParents.size() - 1);
                    Log.d("Bohhh", "lunghezza " + mListParents.size());
                    mListCounter.removeElementAt(mListCounter.size() - 1);
                }

            } else if (tag.equals("li") && opening) {
                // Only opening li tags add text; closing li tags are ignored.
                handleListTag(output);
            }
        }

        /**
         * Opening tag of list item, append a new line if there is already text in list,
         * append correct tab, increment item counter
         * @param output
         * the spanned text
         */
        private void handleListTag(Editable output) {
            // The innermost list type decides the marker. A newline is added only when there is
            // earlier text, so the first item does not start with a blank line. One tab is added
            // per nesting level beyond the first, so a list inside another list gets one tab.
            if (mListParents.lastElement().equals("ul")) {
                if (output.length() != 0) {
                    output.append("\n");
                }
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }
                output.append("\u2022 ");
            } else if (mListParents.lastElement().equals("ol")) {
                // The top counter is incremented and written back in place of the old one. For
                // example, a top value of 2 gives "3. " and leaves 3 on the stack. When a nested
                // list closes, its counter is popped, so the outer list carries on from its own
                // number.
                mListItemCount = mListCounter.lastElement() + 1;
                if (output.length() != 0) {
                    output.append("\n");
                }
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }
                output.append(mListItemCount + ". ");
                mListCounter.removeElementAt(mListCounter.size() - 1);
                mListCounter.add(mListCounter.size(), mListItemCount);
            }
        }
    }

    /**
     * Downloads an inline image for the description off the UI thread, using Picasso's blocking
     * get(). It fills the shared URLDrawable and then makes the TextView lay out again.
     */
    static class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, Bitmap> {
        private final WeakReference<TextView> mTextViewRef;
        private final URLDrawable mUrlDrawable;
        private final Picasso mImageUtils;

        public LoadFromUriAsyncTask(TextView textView, URLDrawable drawable) {
            mImageUtils = Picasso.with(textView.getContext());
            // The TextView is held weakly, so a pending download does not keep the view alive; if
            // the view is gone, the result is dropped.
            mTextViewRef = new WeakReference<TextView>(textView);
            mUrlDrawable = drawable;
        }
        @Override
        protected Bitmap doInBackground(Uri... uris) {
            try {
                return mImageUtils.load(uris[0]).get();
            } catch (IOException ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }

            if (mTextViewRef.get() == null) {
                return;
            }
            final TextView t = mTextViewRef.get();
            mUrlDrawable.mDrawable = new BitmapDrawable(t.getResources(), bitmap);
            // The image is scaled to the TextView's width while keeping its aspect ratio. For
            // example, a width of 1000 and an image 400 wide and 200 high give a height of
            // 1000*200/400 = 500. If the view has not been laid out yet, its width is 0 and so are
            // both bounds.
            final int w = t.getWidth();
            float temp=1;
            float s = temp*w*mUrlDrawable.mDrawable.getIntrinsicHeight()/mUrlDrawable.mDrawable.getIntrinsicWidth();
            int h = Math.round(s);
            mUrlDrawable.setBounds(0, 0, w, h);
            mUrlDrawable.mDrawable.setBounds(0, 0,  w,h);
            // Setting the same text again makes the TextView lay out once more, so the new
            // drawable bounds take effect.
            t.setText(t.getText());
        }
    }

    /**
     * Supplies drawables for img tags in the description. Empty or relative sources return null,
     * and Html then uses its own fallback image. Absolute URIs get a URLDrawable at once, and a
     * LoadFromUriAsyncTask fills it later.
     */
    private static class PicassoImageGetter implements Html.ImageGetter {

        private final TextView mTextView;

        public PicassoImageGetter(TextView textView) {
            mTextView = textView;
        }

        @Override
        public Drawable getDrawable(final String source) {
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            final Uri uri = Uri.parse(source);
            if (uri.isRelative()) {
                return null;
            }
            final URLDrawable d = new URLDrawable(mTextView.getResources(), null);
            new LoadFromUriAsyncTask(mTextView, d).execute(uri);
            return d;
        }
    }


}
