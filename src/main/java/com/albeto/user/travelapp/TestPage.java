/*
 * Hosts a screen whose toolbar, status bar and right-hand navigation drawer are styled and filled
 * from saved preferences. onCreate reads theme colours and the language, builds a localised
 * Resources object, then fills the drawer from one of two string-array pairs chosen by the stored
 * "status" value. onResume rebuilds that Resources object and the drawer. When status is "1", it
 * also starts a Handler loop that runs an agent check every five seconds until onPause removes the
 * pending run. The drawer builders share one item list, and resources_language must be set before
 * either builder runs.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestPage extends AppCompatActivity {

    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Colour fields hold strings that are later passed to Color.parseColor, so they must be in a
     * form it accepts, such as "#ffffff".
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, status;

    int transparent_color;

    DrawerLayout drawer;

    RecyclerView rv_drawer,rv_additional_drawer;

    /**
     * One list shared by both drawer builders: each clears it and refills it, then hands the same
     * instance to a new adapter.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Stays null until checkingAgentStatus finds status "1"; each later check replaces it with a
     * new Handler.
     */
    Handler handlerCheckAgent;

    // LOCALE CHANGING
    String language;
    Context context_language;
    /**
     * Resources from the locale-wrapped context; the drawer labels are read from here so they
     * follow the saved language, not the activity's own configuration.
     */
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("AppColorTheme",MODE_PRIVATE);
        primary_color = preferences.getString("primary", "null");
        secondary_color = preferences.getString("secondary", "null");
        tertiary_color = preferences.getString("tertiary", "null");
        button_color = preferences.getString("button", "null");
        title_color = preferences.getString("title", "null");
        dashboard_color = preferences.getString("dashboard", "null");
        nav_top_color = preferences.getString("nav_top", "null");
        logo_color = preferences.getString("logo", "null");
        icon_color = preferences.getString("icon", "null");
        toolbar_color = preferences.getString("toolbar", "null");
        transparent_color = preferences.getInt("transparent", 0);

        // RETRIEVING LANGUAGE
        SharedPreferences preferences_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferences_language.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        // setLocale returns a separate context, and only resources taken from it carry the chosen
        // language.
        context_language = LocaleHelper.setLocale(this, language);

        resources_language = context_language.getResources();

        setContentView(R.layout.test_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Hides the hamburger icon, so the toggle only tracks drawer state; opening the drawer is
        // left to the menu item.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white top bar gets a black status bar instead
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();

        // This status is read once, here; onResume reuses the same value rather than reading it
        // again.
        status = login_page_activity_travel.getPreferences(TestPage.this, "status");

        Log.d("status", status);

        // A "1" selects the sign-in item arrays and adapter; any other value selects the other
        // pair.
        if (status.equals("1")){
            // INITIALIZING THE DRAWER ITEMS WHEN THE ACTIVITY IS CREATED
            sign_in_item();
        }
        else {
            // INITIALIZING THE DRAWER ITEMS WHEN THE ACTIVITY IS CREATED
            not_sign_in_item();
        }
    }

    /**
     * Shows the dialog before setting its content, then swaps in the custom layout on a
     * transparent background. If showing fails with BadTokenException, the exception is swallowed,
     * and the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
        // The right menu item toggles the right-hand drawer
        int id = item.getItemId();

        // Only menuRight is handled here; other items go to the superclass, which returns false
        // for ids it does not know.
        if(id == R.id.menuRight) {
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
     * Pairs names and ids by index, so the id array must have at least as many entries as the name
     * array. Entries whose id is "distance_mode" are dropped. Example: names [A, B, C] and ids [x,
     * distance_mode, y] give the items A/x and C/y.
     */
    public void not_sign_in_item(){

        drawer_item_models.clear();

        List<String> not_signin_itemName = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItem));
        List<String> not_signin_itemID = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItemID));

        for(int i=0; i<not_signin_itemName.size(); i++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            if(!not_signin_itemID.get(i).equals("distance_mode")) {
                drawer_item_model.setName(not_signin_itemName.get(i));
                drawer_item_model.setId(not_signin_itemID.get(i));
                drawer_item_models.add(drawer_item_model);
            }
        }

        // Each call makes a new adapter and layout manager, replacing the ones already set on
        // rv_drawer.
        Nav_NotSignIn_Travel_Adapter nav_adapter = new Nav_NotSignIn_Travel_Adapter(TestPage.this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer);
        rv_drawer.setAdapter(nav_adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TestPage.this);
        rv_drawer.setLayoutManager(linearLayoutManager);
    }

    /**
     * Does the same as not_sign_in_item but reads the sign-in arrays and attaches
     * Nav_SignIn_Travel_Adapter, with the same index pairing and the same "distance_mode" filter.
     */
    public void sign_in_item(){

        drawer_item_models.clear();

        List<String> signin_itemName = Arrays.asList(resources_language.getStringArray(R.array.SignInItem));
        List<String> signin_itemID = Arrays.asList(resources_language.getStringArray(R.array.SignInItemID));

        for(int i=0; i<signin_itemName.size(); i++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            if(!signin_itemID.get(i).equals("distance_mode")) {
                drawer_item_model.setName(signin_itemName.get(i));
                drawer_item_model.setId(signin_itemID.get(i));
                drawer_item_models.add(drawer_item_model);
            }
        }

        Nav_SignIn_Travel_Adapter nav_adapter = new Nav_SignIn_Travel_Adapter(TestPage.this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer);
        rv_drawer.setAdapter(nav_adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TestPage.this);
        rv_drawer.setLayoutManager(linearLayoutManager);
    }

    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(TestPage.this);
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

    /**
     * onResume also runs right after onCreate, so on first launch the drawer is built twice.
     * Repeating the steps here makes a language change saved on another screen show up on return.
     */
    public void onResume() {
        super.onResume();

        // RETRIEVING LANGUAGE
        SharedPreferences preferences = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferences.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(this, language);

        resources_language = context_language.getResources();

        if (status.equals("1")){
            // CHECKING
            sign_in_item();
            // Each resume with status "1" schedules a new loop, which first runs five seconds
            // after this call.
            checkingAgentStatus();
        }
        else {
            // CHECKING
            not_sign_in_item();
        }
    }

    public void onPause() {
        super.onPause();
        if (handlerCheckAgent != null){
            // This removes the pending re-check, so it stops running in the background. The check
            // is on the handler itself, because handlerCheckAgent is only created when the
            // stored status is "1".
            handlerCheckAgent.removeMessages(0); // remove all pending calls
        }
    }

    /**
     * Reads status again into a final local, shadowing the field; the Runnable keeps the value
     * read here for the whole life of that loop.
     */
    private void checkingAgentStatus() {

        // REQUESTING STATUS
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();

        final String status = login_page_activity_travel.getPreferences(this, "status");

        Log.d("status", status);

        if (status.equals("1")) {
            handlerCheckAgent = new Handler();

            // Re-checks the agent every 5 seconds
            handlerCheckAgent.postDelayed( new Runnable() {
                @Override
                public void run() {

                    if (status.equals("1")) {

                        //RETRIEVING AGENT FROM LOCAL STORAGE
                        SharedPreferences prefLogin = TestPage.this.getSharedPreferences("LoginPreferences", TestPage.this.MODE_PRIVATE);
                        // The agent value comes from a separate preferences file; an empty string
                        // or the literal text "null" skips the network check for that tick.
                        String pref_agent = prefLogin.getString("agent", "");

                        if (!pref_agent.equals("") && !pref_agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(TestPage.this);
                        }

                    }
                    // The Runnable is posted again even when the check was skipped, so the loop
                    // keeps running while no agent is stored.
                    handlerCheckAgent.postDelayed( this, 5000 );
                }
            }, 5000 );

        }
    }

}
