/*
 * Confirmation screen shown after a voucher is grabbed. onCreate reads the voucher details from
 * the Intent extras, colours the toolbar and status bar from the stored theme, and loads the
 * voucher image with Picasso. It then shows how many days remain before expiry, where to redeem,
 * and a link that opens a web view. The status field is set in onCreate and read later by onResume
 * and onPause, so onCreate must run first. When status is "1", onResume starts a five-second
 * agent-check loop on handlerCheckAgent, and onPause stops it.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FreeVoucherGrab extends AppCompatActivity {

    String status;
    /**
     * Used only to read the stored login "status" preference.
     */
    Login_Page_Activity_Travel login_page_activity_travel;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();
    ImageView item_thumbnail;
    /**
     * Handler that runs the repeating agent-check Runnable; onPause must reach the same instance
     * to cancel it.
     */
    Handler handlerCheckAgent;
    TextView txtalert, txtalert2, txtalert3;

    String language;
    Context context_language;
    Resources resources_language;

    /**
     * Hex colour strings from the "AppColorTheme" preferences, falling back to the literal text
     * "null" when a key was never saved.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;

    String id_product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Every detail arrives as a String extra with a null default; getExtras() returns null
        // when the Intent carries no extras, so callers must always attach them.
        String ermsg = i.getExtras().getString("ermsg", null);
        String filepath = i.getExtras().getString("filepath", null);
        String redeemat = i.getExtras().getString("redeemat", null);
        String vid = i.getExtras().getString("vid", null);
        System.out.print("ID ID ID SUCCESS :"+vid);
        String voucher_no = i.getExtras().getString("voucher_no", null);
        String title = i.getExtras().getString("title", null);
        String date_receive = i.getExtras().getString("date_receive", null);
        String expired = i.getExtras().getString("expired", null);
        i.getExtras().getString("status", null);
        String svid = i.getExtras().getString("svid", null);
        String latitude = i.getExtras().getString("latitude", null);
        String longtitude = i.getExtras().getString("longtitude", null);
        String mtel = i.getExtras().getString("mtel", null);
        String address = i.getExtras().getString("address", null);

        SharedPreferences pref_colors = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = pref_colors.getString("primary", "null");
        secondary_color = pref_colors.getString("secondary", "null");
        tertiary_color = pref_colors.getString("tertiary", "null");
        button_color = pref_colors.getString("button", "null");
        title_color = pref_colors.getString("title", "null");
        dashboard_color = pref_colors.getString("dashboard", "null");
        nav_top_color = pref_colors.getString("nav_top", "null");
        logo_color = pref_colors.getString("logo", "null");
        icon_color = pref_colors.getString("icon", "null");
        toolbar_color = pref_colors.getString("toolbar", "null");
        transparent_color = pref_colors.getInt("transparent", 0x00000000);

        SharedPreferences sp = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sp.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        // Builds a Context for the chosen language; resources_language comes from it rather than
        // from the activity's own resources.
        context_language = LocaleHelper.setLocale(FreeVoucherGrab.this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.freevoucher_grab_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // nav_top must hold a parseable colour, because Color.parseColor throws
        // IllegalArgumentException on the "null" fallback.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Disabling the indicator hides the hamburger icon, so the drawer is opened only through
        // the menuRight action.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top bar gets a black status bar instead of its own colour; any other value
            // is reused as is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // "1" is the value that enables agent polling in onResume and onPause; Log.d rejects a
        // null message, so this preference must exist.
        status = login_page_activity_travel.getPreferences(FreeVoucherGrab.this,"status");
        Log.d("status", status);

        item_thumbnail = (ImageView)findViewById(R.id.item_thumbnail);
        txtalert = (TextView)findViewById(R.id.txtalert);
        txtalert2 = (TextView)findViewById(R.id.txtalert2);
        txtalert3 = (TextView)findViewById(R.id.txtalert3);

        String imageUrl;

        String attach = "http://cdn.imagebank.example/image/" + filepath + "/feature_m.jpg";

        // Picks one of four URLs. A path ending in ".jpg" is used as a full file name; otherwise
        // "/feature_m.jpg" is appended. Paths starting with "voucher" go to the offers server, and
        // all others go to the image CDN. For example, "voucher/x" becomes the offers host +
        // "voucher/x/feature_m.jpg".
        if(filepath.endsWith(".jpg")) {

            if(filepath.startsWith("voucher")){
                imageUrl = "https://offers.example/s1/" + filepath;
            }else{
                imageUrl =  "http://cdn.imagebank.example/image/" + filepath;
            }
        }else {

            if (filepath.startsWith("voucher")) {
                imageUrl = "https://offers.example/s1/" + filepath + "/feature_m.jpg";
            } else {
                imageUrl =  "http://cdn.imagebank.example/image/" + filepath + "/feature_m.jpg";
            }
        }

        SharedPreferences pref_screen = getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        // Stored screen width in pixels, 700 if none was saved.
        int width_of_screen = pref_screen.getInt("Width", 700);

        ViewGroup.LayoutParams params = item_thumbnail.getLayoutParams();
        params.width = width_of_screen;
        // Height keeps a fixed ratio to width; with the default width of 700, 700 * 0.714 = 499.8
        // is truncated to 499.
        params.height = (int) (width_of_screen * 0.714);

        item_thumbnail.setAdjustViewBounds(true);
        item_thumbnail.setLayoutParams(params);

        System.out.println("New params for imageview " + params.height + " " + params.width);

        // Picasso shows the animated placeholder while loading and the travel placeholder if the
        // download fails; fit() scales to the size set above.
        Picasso.with(FreeVoucherGrab.this)
                .load(imageUrl)
                .fit()
                .centerInside()
                .error(R.drawable.no_image_placeholder_travel)
                .placeholder(R.drawable.progress_animation)
                .into(item_thumbnail);

        //get todays date
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Only the date part is kept, so both dates compared below start at midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String todays_date = sdf.format(cal.getTime());
        long difference = 0;



        try {

            // Re-parsing today's formatted date drops the current time of day, so the difference
            // counts whole days.
            Date todaysDate = sdf.parse(todays_date);
            java.util.Calendar todays_cal = java.util.Calendar.getInstance();
            todays_cal.setTime(todaysDate);

            Date expiry_dt = sdf.parse(expired);
            java.util.Calendar expiry_cal = java.util.Calendar.getInstance();
            expiry_cal.setTime(expiry_dt);

            // Adding the zone and DST offsets turns each instant into local wall-clock millis.
            // Without this, a daylight-saving change between the two dates can cut a day short.
            // For example, three days across a spring-forward is 71 raw hours, which gives 2 days;
            // with offsets it is 72 hours, which gives 3.
            long time1 = todays_cal.getTimeInMillis() + todays_cal.get(java.util.Calendar.ZONE_OFFSET) + todays_cal.get(java.util.Calendar.DST_OFFSET);
            long time2 = expiry_cal.getTimeInMillis() + expiry_cal.get(java.util.Calendar.ZONE_OFFSET) + expiry_cal.get(java.util.Calendar.DST_OFFSET);
            difference = time2 - time1;

        } catch (ParseException e) {
            // If expired cannot be parsed, difference stays 0 and the message shows 0 days.
            e.printStackTrace();
        }



        //1 Day = 86400000 Milliseconds
        int days = (int) (difference / 86400000);
        txtalert.setText("You have successfully grabbed this voucher. An email and SMS on voucher details will be send to you.");
        // Html.fromHtml treats "\n" as ordinary whitespace, so both sentences appear on one line.
        // An expiry already past yields a negative day count, because the division truncates
        // toward zero.
        String txtdays = "You are required to use this voucher in <b>"+days+"</b> days.\n Redeem your voucher at <b> "+redeemat+" </b>";
        txtalert2.setText(Html.fromHtml(txtdays));
        txtalert3.setText(Html.fromHtml("Visit <u>promo.example</u> for more fabulous deals!"));
        txtalert3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the promotions web view without passing any extras.
                Intent intent = new Intent(FreeVoucherGrab.this, WebView_Voucher.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Returns a non-cancelable dialog with a transparent background and the custom progress
     * layout. show() comes first because ProgressDialog installs its own content when first
     * created, so the custom layout is applied only after that. If the window token is gone,
     * BadTokenException is swallowed and the dialog is still configured and returned.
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuRight) {

            // The single menu action toggles the right-hand drawer open or closed.
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            } else{
                drawer.openDrawer(Gravity.RIGHT);
            }

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Language is re-read on every resume so a change made on another screen takes effect
        // here.
        SharedPreferences sp = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sp.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(FreeVoucherGrab.this, language);
        resources_language = context_language.getResources();

        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt on every resume from the current status, so their contents
        // follow any login change.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(FreeVoucherGrab.this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (status.equals("1")) {
            // postDelayed sends Runnables as messages with what 0, so this removes the pending
            // agent check and stops the loop. It depends on onResume having created
            // handlerCheckAgent under the same status.
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Re-reads status from preferences and, when it is "1", schedules a Runnable that first fires
     * after 5000 ms and then re-posts itself every 5000 ms. Each run calls AgentCheckingClass only
     * when the stored "agent" login preference is neither empty nor the text "null". Each call
     * replaces handlerCheckAgent with a new Handler.
     */
    private void checkingAgentStatus() {
        final String status = new Login_Page_Activity_Travel().getPreferences(FreeVoucherGrab.this,"status");
        Log.d("status", status);
        if (status.equals("1")) {

            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {

                    if (status.equals("1")) {

                        SharedPreferences sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String checkagent = sp.getString("agent", "");
                        if(!checkagent.equals("") && !checkagent.equals("null")){
                            AgentCheckingClass agentChecking = new AgentCheckingClass();
                            agentChecking.checkingAgentStatus(FreeVoucherGrab.this);
                        }
                    }

                    // The re-post happens whether or not a check ran, so the loop continues until
                    // onPause removes it.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shows a one-button alert about missing connectivity; OK only dismisses it.
     */
    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
