/*
 * Shows a member dashboard built from stored theme colours and a chosen language, with a toolbar,
 * a right-side drawer, a sized banner, a two-column grid of four concierge categories and four
 * buttons that open other screens. User_Profile reuses a cached profile JSON, or downloads a new
 * one when the access key changed, the cache is an hour old or it is empty, and then fills the
 * summary text views. GetAKey runs only when no access key is stored, and it saves the key it
 * receives. While the login status is "1", a Handler polls the agent status every 5 seconds
 * between onResume and onPause.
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
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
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

public class Dashboard_History_Activity extends AppCompatActivity {

    int transparent_color;
    RelativeLayout img_dashboard_alpha;

    /**
     * Colour strings loaded once in onCreate from the AppColorTheme preferences; several go
     * through Color.parseColor, so they are expected to hold colour text such as #ffffff.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,icon_color,logo_color,toolbar_color;

    /**
     * Login status read in onCreate; the value "1" switches on agent polling in onResume and its
     * removal in onPause.
     */
    String status;
    Button btnHistory;
    TextView txtname, txttotal_amount, txtcredit, txtrewards, txtdraw;
    TextView txttitle_name,txttitle_amount_spent,txttitle_credit,txttitle_rewards,txttitle_draw;
    ImageView img_dashboard;

    RecyclerView rv_additional_drawer,body_rv;
    RecyclerView rv_drawer;
    DrawerLayout drawer;
    String nav_top_color;

    Login_Page_Activity_Travel login_page_activity_travel;
    String agent;
    /**
     * Created only inside checkingAgentStatus, and only when the status is "1"; onPause touches it
     * under the same condition.
     */
    Handler handlerCheckAgent;

    LinearLayout btnBooking,btnVoucher,btnPurchase,btnProfile;

    ArrayList<Drawer_Item_Model> drawer_item_models=new ArrayList<>();
    /**
     * The four grid entries built in onCreate; the same list object is handed to HomeBodyAdapter,
     * so changes here show in the grid.
     */
    ArrayList<Model_Category> model_categories=new ArrayList<>();
    /**
     * Context and resources returned by LocaleHelper.setLocale for the chosen language; all
     * localised titles come from resources_language, and onResume reloads both.
     */
    Context context_language;
    String language;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each missing colour key falls back to the text "null"; transparent falls back to 0.
        SharedPreferences sp_colour = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sp_colour.getString("primary", "null");
        secondary_color = sp_colour.getString("secondary", "null");
        tertiary_color = sp_colour.getString("tertiary", "null");
        button_color = sp_colour.getString("button", "null");
        title_color = sp_colour.getString("title", "null");
        dashboard_color = sp_colour.getString("dashboard", "null");
        nav_top_color=sp_colour.getString("nav_top", "null");
        logo_color = sp_colour.getString("logo", "null");
        icon_color = sp_colour.getString("icon", "null");
        toolbar_color = sp_colour.getString("toolbar", "null");
        transparent_color=sp_colour.getInt("transparent",0);


        // With no stored choice the language is "en".
        SharedPreferences sharedPreferences = this.getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        String language_choice = "en";
        language_choice = sharedPreferences.getString("language",language_choice);
        language = language_choice;

        LocaleHelper.getLanguage(this);
        context_language = LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();

        SharedPreferences sharedPreferences_user = getSharedPreferences("LoginPreferences",MODE_PRIVATE);
        agent=sharedPreferences_user.getString("agent","null");
        // An access key that is missing reads as "null", which starts GetAKey for the stored
        // agent; that task runs in the background and saves the key only when it finishes.
        String access_key=getSharedPreferences("LoginItemUser",MODE_PRIVATE).getString("access_key","null");
        if(access_key.equals("null")){
            new GetAKey(agent).execute();
        }

        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.dashboard_activity_update);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        myToolbar.setBackgroundColor(Color.parseColor(nav_top_color));


        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,drawer,myToolbar,R.string.navigation_drawer_open ,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Hiding the drawer indicator removes the toolbar's drawer icon, so the drawer is opened
        // only through the menuRight item in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT>= 21){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The match is exact and case-sensitive: only "#ffffff" gives a black status bar, and
            // any other value, "#FFFFFF" included, is used as the status bar colour.
            if(nav_top_color.equals("#ffffff"))window.setStatusBarColor(getResources().getColor(R.color.black));
            else window.setStatusBarColor(Color.parseColor(nav_top_color));
        }

        rv_drawer=(RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer=(RecyclerView)findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The status kept in this field is read by onResume and onPause, so it must be set before
        // either of them runs.
        status = login_page_activity_travel.getPreferences(Dashboard_History_Activity.this, "status");
        Log.d("status", status);


        btnHistory = (Button) findViewById(R.id.btnHistory);
        btnBooking=(LinearLayout) findViewById(R.id.btnBooking);
        btnVoucher=(LinearLayout)findViewById(R.id.btnVoucher);
        btnPurchase=(LinearLayout)findViewById(R.id.btnPurchase);
        btnProfile=(LinearLayout)findViewById(R.id.btnProfile);

        txtname = (TextView) findViewById(R.id.txtname);
        txttotal_amount = (TextView) findViewById(R.id.txttotal_amount);
        txtcredit = (TextView) findViewById(R.id.txtcredit);
        txtrewards =  (TextView) findViewById(R.id.txtrewards);
        txtdraw = (TextView) findViewById(R.id.txtdraw);

        txttitle_name=(TextView) findViewById(R.id.txttitle_name);
        txttitle_amount_spent=(TextView) findViewById(R.id.txttitle_amount_spent);
        txttitle_credit=(TextView) findViewById(R.id.txttitle_credit);
        txttitle_rewards=(TextView) findViewById(R.id.txttitle_rewards);
        txttitle_draw=(TextView) findViewById(R.id.txttitle_draw);
        img_dashboard=(ImageView) findViewById(R.id.img_dashboard);
        img_dashboard_alpha=(RelativeLayout) findViewById(R.id.img_dashboard_alpha);
        body_rv=(RecyclerView)findViewById(R.id.body_rv);

        //SET Locale/language
        txttitle_amount_spent.setText(resources_language.getString(R.string.dashboard_totalspend));
        // The name title is not set here; onPostExecute chooses the email or IC title once the
        // profile is known.
        txttitle_credit.setText(resources_language.getString(R.string.dashboard_token));
        txttitle_rewards.setText(resources_language.getString(R.string.dashboard_reputation));
        txttitle_draw.setText(resources_language.getString(R.string.dashboard_chance));


        // The profile task fills the text views found above only after it finishes, while
        // setItemColor runs right away.
        new  User_Profile().execute();
        setItemColor();

        // The ids set here are what HomeBodyAdapter matches to choose each icon and click action;
        // the titles are fixed English text, not localised resources.
        model_categories.clear();

        Model_Category model_category=new Model_Category();
        model_category.setId("request");
        model_category.setTitle("Request Amenities");
        model_categories.add(model_category);

        model_category=new Model_Category();
        model_category.setId("shuttle");
        model_category.setTitle("Shuttle Service");
        model_categories.add(model_category);

        model_category=new Model_Category();
        model_category.setId("complaint");
        model_category.setTitle("Complaint");
        model_categories.add(model_category);

        model_category=new Model_Category();
        model_category.setId("deals");
        model_category.setTitle("Nearby Deals");
        model_categories.add(model_category);

        body_rv.setAdapter(new HomeBodyAdapter(Dashboard_History_Activity.this, model_categories));
        // A span count of 2 puts the four categories in a 2 by 2 grid, and HomeBodyViewHolder
        // sizes each tile to fit half the screen width.
        body_rv.setLayoutManager(new GridLayoutManager(Dashboard_History_Activity.this,  2));


        // Each of the four bottom buttons starts its own screen with no extras.
        btnBooking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(Dashboard_History_Activity.this, Booking_List_WShuttle_Activity.class);
                startActivity(i);
            }
        });


        btnVoucher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(Dashboard_History_Activity.this, FreeVoucher_Grabbed_Activity.class);
                startActivity(i);
            }
        });


        btnPurchase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(Dashboard_History_Activity.this,
                        Order_History_Main.class);
                startActivity(i);
            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(Dashboard_History_Activity.this, UserProfile_Page_Acitivity.class);
                startActivity(i);
            }
        });


    }


    /**
     * Sizes the banner and its overlay from the stored screen width, then styles btnHistory with
     * the secondary colour and the button text colour.
     */
    public void setItemColor(){
        SharedPreferences size = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
        int width = size.getInt("Width", 700);
        size.getInt("Height", 1500);

        // Narrow screens get 50 extra pixels: a width of 480 becomes 530.
        if(width<500){
            width+=50;
        }

        ViewGroup.LayoutParams layoutParams = img_dashboard.getLayoutParams();
        layoutParams.width = width;
        // The banner height is 0.457 times its width, rounded down by the int cast: a width of 700
        // gives 319.9, so 319, and a width of 530 gives 242.
        double as = (0.457) * layoutParams.width;
        layoutParams.height = (int) as;
        img_dashboard.setLayoutParams(layoutParams);
        img_dashboard.setImageResource(R.drawable.concierge_banner);

        // The overlay gets the same width and height so that it lines up over the banner exactly.
        ViewGroup.LayoutParams layoutParams_alpha = img_dashboard_alpha.getLayoutParams();
        layoutParams_alpha.width = width;
        layoutParams_alpha.height = (int)as;
        img_dashboard_alpha.setLayoutParams(layoutParams_alpha);


        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setShape(GradientDrawable.RECTANGLE);
        drawable1.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
        drawable1.setColor(Color.parseColor(primary_color));

        GradientDrawable shape1 = new GradientDrawable();
        shape1.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the four corners, so every corner is rounded by
        // 10 pixels.
        shape1.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
        shape1.setColor(Color.parseColor(secondary_color));
        btnHistory.setBackgroundDrawable(shape1);
        btnHistory.setTextColor(Color.parseColor(button_color));

    }


    /**
     * Binds Model_Category entries to square tiles that each show an icon and a title.
     */
    public class HomeBodyAdapter extends RecyclerView.Adapter<HomeBodyAdapter.HomeBodyViewHolder> {


        Context context;
        ArrayList<Model_Category> model_categories;

        public HomeBodyAdapter(Context context, ArrayList<Model_Category> model_categoryArrayList) {
            this.context = context;
            this.model_categories = model_categoryArrayList;
        }

        @Override
        public HomeBodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Passing the parent with attach set to false gives the item layout params that match
            // the RecyclerView, while leaving the attaching to RecyclerView itself.
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_concierge_list, parent, false);
            HomeBodyViewHolder vh = new HomeBodyViewHolder(view); // pass the view to View Holder
            return vh;
        }

        @Override
        public void onBindViewHolder(HomeBodyViewHolder holder, int position) {

            final Model_Category model_category = model_categories.get(position);

            // The request-amenities image is the default, so an id that matches none of the checks
            // below keeps it.
            holder.img_item.setImageResource(R.drawable.concierge_request_amenities);
            holder.txtCategory.setText(model_category.getTitle());
            // Only the "shuttle" tile reacts to a click, by opening Concierge_Scan_Updated with
            // OPEN_PAGE set to "shuttle"; clicks on the other tiles do nothing.
            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(model_category.getId().equals("shuttle")) {
                        Intent intent = new Intent(context, Concierge_Scan_Updated.class);
                        intent.putExtra("OPEN_PAGE", "shuttle");
                        startActivity(intent);
                    }
                }
            });
            if(model_category.getId().equals("request")) holder.img_item.setImageResource(R.drawable.concierge_request_amenities);
            else if(model_category.getId().equals("shuttle")) holder.img_item.setImageResource(R.drawable.concierge_shuttle);
            else if(model_category.getId().equals("complaint")) holder.img_item.setImageResource(R.drawable.concierge_complaint);
            else if(model_category.getId().equals("deals")) holder.img_item.setImageResource(R.drawable.concierge_nearby_deals);
        }


        @Override
        public int getItemCount() {
            return model_categories.size();
        }


        public class HomeBodyViewHolder extends RecyclerView.ViewHolder {


            ImageView img_item;
            RelativeLayout main_layout;

            TextView txtCategory;

            /**
             * Each tile is a square with side width/2.03, cut to an int: a width of 700 gives 344,
             * so two tiles take 688 pixels of the 700 across.
             */
            public HomeBodyViewHolder(View itemView) {
                super(itemView);

                img_item = itemView.findViewById(R.id.img_item);
                txtCategory=itemView.findViewById(R.id.txtCategory);

                main_layout=itemView.findViewById(R.id.main_layout);
                SharedPreferences size = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                int width = size.getInt("Width", 700);
                size.getInt("Height", 1500);
                ViewGroup.LayoutParams layoutParams = main_layout.getLayoutParams();
                layoutParams.width = (int) ((double) width/2.03);
                layoutParams.height = (int) ((double) width/2.03);
                main_layout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Plain id and title holder; as an inner class it can only be created through an instance of
     * this activity.
     */
    public class Model_Category {

        String title;
        String id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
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

        // The right-hand menu item toggles the drawer
        if (id == R.id.menuRight) {

            // The same menu item both opens and closes the drawer on the right edge, depending on
            // its current state.
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);

            } else {
                drawer.openDrawer(Gravity.RIGHT);

            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Calling show() first lets the custom progressdialog layout set afterwards take the place of
     * the default content. If the window token is invalid, the BadTokenException is swallowed and
     * the dialog is still set up and returned.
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
     * Reloads the language each time the screen comes back, starts agent polling when the status
     * is "1", and rebuilds the drawer lists for the current status.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = this.getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        String language_choice = "en";
        language_choice = sharedPreferences.getString("language",language_choice);
        language = language_choice;

        LocaleHelper.getLanguage(this);
        context_language = LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();

        if(status.equals("1")) {
            checkingAgentStatus();
        }

        new DrawerItem().DrawerItem(Dashboard_History_Activity.this,rv_drawer,rv_additional_drawer,status,drawer);

    }

    @Override
    public void onPause() {
        super.onPause();


        if(status.equals("1")) {
            // A Runnable posted with postDelayed carries message code 0, so this drops the pending
            // poll; the next onResume creates a new Handler.
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads the status again instead of using the field and, when it is "1", starts a loop that
     * runs 5 seconds after resume and then every 5 seconds.
     */
    private void checkingAgentStatus(){

        String  status = new Login_Page_Activity_Travel().getPreferences(Dashboard_History_Activity.this,
                "status");
        Log.d("status", status);

        if(status.equals("1")){

            handlerCheckAgent=new Handler();
            // Re-check the agent status every 5 seconds
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(status.equals("1")){
                        SharedPreferences sharedPreferences4=getSharedPreferences("LoginPreferences",MODE_PRIVATE);
                        String url=sharedPreferences4.getString("agent","");

                        // The check is skipped when the stored agent is empty or the text "null",
                        // but the loop still posts itself again below.
                        if(!url.equals("")&&!url.equals("null")) {

                            new AgentCheckingClass().checkingAgentStatus(Dashboard_History_Activity.this);
                        }

                    }

                    handlerCheckAgent.postDelayed(this, 5000);

                }
            }, 5000);
        }
    }


    /**
     * Shown by User_Profile in place of the profile values when the download failed.
     */
    public void connection_alert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("You need to have mobile data or Wifi to access this");
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }



    /**
     * The background step fills the fields below, and onPostExecute copies them into the dashboard
     * views on the main thread.
     */
    public class User_Profile extends AsyncTask<String, String, String>{

        ProgressDialog pd;

        boolean no_connection=false;

        String  email, firstname, reputationgain, chances, save;
        int ic_email;
        double credit;
        double totalspend;
        float creditF;
        float spendF;

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences sharedPreferences_asd=getSharedPreferences("LoginPreferences",MODE_PRIVATE);
            String  aKey=sharedPreferences_asd.getString("aKey","null");

            Calendar c = Calendar.getInstance();
            // Minute precision, with kk giving hours 1 to 24; the same format is used to save and
            // to parse the timestamp, so the two always match.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String formattedDate = df.format(c.getTime());

            SharedPreferences saf = getSharedPreferences("DashboardUserProfile",MODE_PRIVATE);
            String dashboarduserprofilejson = saf.getString("dashboarduserprofilejson" , "");
            String saved_akey=saf.getString("saved_akey","");
            // With no saved date the current time is used, giving a difference of 0, so the key
            // check and the empty-cache check alone decide whether to download.
            String datesave=saf.getString("datesave",formattedDate);
            if(datesave.equals("")) datesave=formattedDate;

            long diff=0;
            try {
                Date date1 = df.parse(formattedDate);
                Calendar todayCa = Calendar.getInstance();todayCa.setTime(date1);
                Date date2 = df.parse(datesave);
                Calendar lastupCa=Calendar.getInstance();lastupCa.setTime(date2);

                long today_m=todayCa.getTimeInMillis();
                long lastup_m=lastupCa.getTimeInMillis();
                diff = today_m-(lastup_m);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Whole hours since the last save. For example, 90 minutes gives
            // 5,400,000 ms / 3,600,000 = 1, and 30 minutes gives 0. If either date fails to parse,
            // diff stays 0 and this is 0.
            long diffHours = diff / (60 * 60 * 1000);

            // Refresh the cached profile when the key changed, the cache is an hour old or empty
            if(!saved_akey.equals(aKey)|| diffHours>=1||dashboarduserprofilejson.equals("")) {

                String endpoint = "https://profile-host.example/ios/dashboard.php";
                String url = endpoint + "?aKey=" + aKey;
                System.out.print(endpoint);
                HttpURLConnection con = null;
                try {
                    URL object = new URL(url);
                    con = (HttpURLConnection) object.openConnection();
                    con.setRequestMethod("GET");
                    // For error codes such as 404, getInputStream throws an IOException, which
                    // sets no_connection and leads to the alert.
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + endpoint);
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    try {
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                    } finally {
                        in.close();
                    }

                    dashboarduserprofilejson = response.toString();


                    // The body is stored together with the key and the time of the request, so a
                    // later run with the same key within the hour reuses it.
                    SharedPreferences.Editor editorsaf = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE).edit();
                    editorsaf.putString("dashboarduserprofilejson", response.toString());
                    editorsaf.putString("saved_akey",aKey);

                    editorsaf.putString("datesave",formattedDate);
                    editorsaf.apply();

                } catch (IOException e) {
                    // The cached JSON stays as it was and is still parsed below, but onPostExecute
                    // then shows the alert in place of the values.
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }

            if(!dashboarduserprofilejson.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(dashboarduserprofilejson);


                    // The expected shape is dashboard.user as an array; every field is overwritten
                    // on each pass, so the last user entry is the one shown.
                    JSONObject jsonObject2 = jsonObject.getJSONObject("dashboard");
                    JSONArray jsonArray = jsonObject2.getJSONArray("user");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                        email = jsonObject3.getString("email");
                        firstname = jsonObject3.getString("firstname");

                        String total_spend = jsonObject3.getString("total_spend");
                        // The server sends the text "null" for a missing amount, and that counts
                        // as 0.
                        if (total_spend.equals("null")) totalspend = 0;
                        else {
                            if (!total_spend.equals("null")) {
                                totalspend = Double.valueOf(total_spend.trim());
                            } else totalspend = 0;
                        }


                        // An email with no "@" means the member is identified by IC number: icno
                        // is shown instead and saved in LoginPreferences for masking in
                        // onPostExecute, while a real email removes any saved icno.
                        if (email.contains("@")) {
                            ic_email = 0;
                            email = jsonObject3.getString("email");
                            SharedPreferences.Editor editor_len = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                            editor_len.remove("icno");
                            editor_len.apply();

                        } else {
                            ic_email = 1;
                            email = jsonObject3.getString("icno");
                            SharedPreferences.Editor editor_len = getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit();
                            editor_len.putString("icno", email);
                            editor_len.apply();

                        }


                        String credit_value = jsonObject3.getString("credit");
                        if(!credit_value.equals("null")) credit = Double.valueOf(credit_value.trim());
                        else  credit = 0;

                        // A missing reputation or chances value is shown as "-".
                        reputationgain = jsonObject3.getString("reputation_point");
                        if(reputationgain.equals("null"))reputationgain="-";
                        chances=jsonObject3.getString("chances");
                        if(chances.equals("null")) chances="-";

                    }
                } catch (JSONException ex) {
                    // A parse error leaves the fields as they were, either their defaults or
                    // whatever was set before the failing key.
                    ex.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                txtname.setText(firstname);

                // "%,.2f" groups thousands and keeps two decimals, so 1234.5 becomes "1,234.50"
                // under the default locale; rewards always shows 0.00.
                txtcredit.setText(String.format("%,.2f", credit));
                txtrewards.setText(String.format("%,.2f", 0.00));
                txttotal_amount.setText(String.format("%,.2f",totalspend)+" MYR");
                txtdraw.setText(chances);

                // ic_email stays at its default of 0 when no user entry was parsed, so the email
                // title is used in that case.
                switch (ic_email) {
                    case 0:
                        txttitle_name.setText(resources_language.getString(R.string.dashboard_member_email));
                        txtname.setText(email);
                        break;
                    case 1:
                        String ic="-";
                        SharedPreferences sharedPreferences_user=getSharedPreferences("LoginPreferences",MODE_PRIVATE);
                        ic=sharedPreferences_user.getString("icno",null);
                        txttitle_name.setText(resources_language.getString(R.string.dashboard_member_ic));
                        // Only the last four characters are masked: "900101141234" becomes
                        // "90010114XXXX".
                        String icFinal=ic.substring(0,ic.length()-4)+"XXXX";
                        txtname.setText(icFinal);

                        break;
                    default:
                        txttitle_name.setText(resources_language.getString(R.string.dashboard_member_id));
                        txtname.setText(email);

                        break;
                }
            }
        }
    }

    /**
     * Asks the booking endpoint for the customer access key of the given agent and stores it under
     * LoginItemUser.
     */
    public class GetAKey extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        String error;

        String agent,access_key;

        public GetAKey(String agent) {
            this.agent=agent;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The form body is empty and the agent travels in the query string, so the
            // Content-Length sent is 0.
            String urlParameters = "";
            urlParameters = urlParameters.replace(" ", "%20");
            byte[] postData = new byte[0];
            postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            String request = "https://my.booking-host.example/hotelbookingdev/hotel/?form=hotelapps&action=custlist&agent="+agent;

            try {

                HttpsURLConnection httpCon = (HttpsURLConnection) new URL(request).openConnection();
                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpCon.setRequestProperty("charset", "utf-8");
                httpCon.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                httpCon.setDoOutput(true);
                // The body has to be written and closed before getResponseCode, which is what
                // sends the request.
                DataOutputStream wr = new DataOutputStream(httpCon.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = httpCon.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);


                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpCon.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    // The key is expected at result.access_key; on any failure access_key stays
                    // null.
                    JSONObject jObj= new JSONObject(response.toString());
                    JSONObject result=jObj.getJSONObject("result");
                    access_key=result.getString("access_key");


                } catch (JSONException e) {

                    Log.e("error", "cannot fetch data 0"+e);
                }


            } catch (IOException ioException) {
                Log.e("error", "cannot fetch data 1"+ioException);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // A null key written here is the same as removing it, so the next onCreate reads
            // "null" again and asks for the key once more.
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("access_key",access_key);
            editor.apply();

        }
    }
}
