/*
 * Shows a terms-and-conditions or cancellation-policy text as HTML in a screen themed from stored
 * colour and language preferences. onCreate reads the intent extras, styles the toolbar and status
 * bar, and chooses the heading from "type". It then either renders the passed text at once or
 * starts GetTOC to fetch it. GetTOC writes the shared terms_conditions field in the background and
 * renders it or shows an error dialog once finished. Each onResume rebuilds the navigation drawer
 * and, when the stored login status is "1", starts a check repeated every 5 seconds, which onPause
 * cancels.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class Product_TOC_Activity extends AppCompatActivity {

    TextView txtDesc,txtBigTitle;
    String terms_conditions;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;
    DrawerLayout drawer;
    String status;
    Handler handlerCheckAgent;
    Login_Page_Activity_Travel login_page_activity_travel;
    Context context_language;
    Resources resources_language;
    String language;
    /**
     * Each colour falls back to the text "null" when missing. nav_top is later passed to
     * Color.parseColor, which accepts only a valid colour string, so that preference must hold a
     * real colour before this screen opens.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color,
            dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    /**
     * The default literal 00000000 is an octal zero, so a missing value reads as 0.
     */
    int transparent_color;


    /**
     * Only the exact value "Policy" selects the cancellation heading. Any other value, including
     * the "" default, gives the terms heading.
     */
    String type;

    /**
     * Expects "terms_conditions" (or "choice_toc", the number of a terms page to fetch) in the
     * intent extras; a missing extras bundle throws before the layout is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent i = getIntent();
        terms_conditions = i.getExtras().getString("terms_conditions");
        type = i.getExtras().getString("type", "");

        SharedPreferences sharedPreferences_color = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sharedPreferences_color.getString("primary", "null");
        secondary_color = sharedPreferences_color.getString("secondary", "null");
        tertiary_color = sharedPreferences_color.getString("tertiary", "null");
        button_color = sharedPreferences_color.getString("button", "null");
        title_color = sharedPreferences_color.getString("title", "null");
        dashboard_color = sharedPreferences_color.getString("dashboard", "null");
        nav_top_color = sharedPreferences_color.getString("nav_top", "null");
        logo_color = sharedPreferences_color.getString("logo", "null");
        icon_color = sharedPreferences_color.getString("icon", "null");
        toolbar_color = sharedPreferences_color.getString("toolbar", "null");
        transparent_color = sharedPreferences_color.getInt("transparent", 00000000);

        SharedPreferences sharedPreferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sharedPreferences.getString("language", "en");
        String lang = LocaleHelper.getLanguage(this);
        if(lang.equalsIgnoreCase(language)){
        }else{
        }
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.product_toc_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, which would
        // end onCreate here.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle stays attached as a drawer listener, but its hamburger indicator is hidden in
        // the toolbar.
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar colour - runs on phone with API version >= 21 (+ Android L)
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact and case-sensitive, so only the lower-case "#ffffff" swaps
            // the white status bar for the black resource colour. "#FFFFFF" would be applied as
            // is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // status is read once here. onResume and onPause use this copy to decide whether the agent
        // check runs, so a change made while this activity lives is not seen by them.
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        txtDesc = findViewById(R.id.txtDesc);
        txtBigTitle = findViewById(R.id.txtBigTitle);

        if(type.equals("Policy")){
            txtBigTitle.setText("Cancellation Policy ");
        }
        else {
            txtBigTitle.setText("Terms and Conditions ");
        }

        // The register and cart screens pass only choice_toc (3 terms of use, 6 privacy policy):
        // that text comes from the server.
        if (terms_conditions == null) {
            // If "choice_toc" is also absent, null is passed on and ends up as the text "null" in
            // the request URL.
            new GetTOC(i.getExtras().getString("choice_toc")).execute();
        } else {
            showTerms();
        }
    }

    void showTerms() {
        // Html.fromHtml collapses plain newlines like any whitespace, so they are turned into <br>
        // first to keep the line breaks.
        terms_conditions = terms_conditions.replace("\n", "<br>");

        // From Android N the one-argument fromHtml is deprecated. FROM_HTML_MODE_LEGACY keeps the
        // same rendering as the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDesc.setText(Html.fromHtml(terms_conditions, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtDesc.setText(Html.fromHtml(terms_conditions));
        }
    }

    /** Fetches the title and text of the terms page numbered choice_toc. */
    public class GetTOC extends AsyncTask<String, String, String> {
        /**
         * response_received stays null unless the whole body was read. onPostExecute uses that to
         * tell a failed connection apart from a reply it could not use.
         */
        String choice_toc, response_received, title;
        ProgressDialog pd;

        GetTOC(String choice_toc) {
            this.choice_toc = choice_toc;
        }

        @Override
        protected void onPreExecute() {
            // createProgressDialog has already shown the dialog. Calling show again here is
            // harmless while it is showing.
            pd = createProgressDialog(Product_TOC_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Connector.connect returns an Object. If it is not an HttpURLConnection, the cast
            // below throws ClassCastException, which the catch block logs.
            Object connection = Connector.connect("https://portal.example/devTest/mobile.php?form=toc&choice_toc=" + choice_toc);
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(((HttpURLConnection) connection).getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line endings, so the lines are joined without newlines. That does
                // not matter for parsing the JSON.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                // The reader is closed again in finally. A second close on a BufferedReader does
                // nothing.
                in.close();
                response_received = response.toString();
                JSONObject result = new JSONObject(response_received);
                // This writes the activity's field from the background thread. getString throws
                // JSONException when the key is missing, which leaves terms_conditions null while
                // response_received keeps the raw reply.
                terms_conditions = result.getString("terms_conditions");
                // Without a "title" key, title stays null and the heading chosen in onCreate
                // remains.
                title = result.optString("title", null);
            } catch (IOException | ClassCastException | JSONException e) {
                Log.e("error", "cannot fetch data " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("error", "cannot close reader " + e);
                    }
                }
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            // The result travels through the fields, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // There are three outcomes. If the text was found, it is shown. If nothing was read at
            // all, the no-connection alert appears. If a reply came without the text, for example
            // {"error":"x"}, badurl_alert receives that raw reply.
            if (terms_conditions != null) {
                if (title != null) {
                    txtBigTitle.setText(title);
                }
                showTerms();
            } else if (response_received == null) {
                connection_alert();
            } else {
                ConnectionError.badurl_alert(response_received, Product_TOC_Activity.this);
            }
        }
    }

    /**
     * Shows the dialog before setting the custom layout: ProgressDialog installs its own view when
     * first shown, so setting content afterwards replaces it. A BadTokenException, raised when the
     * context's window is not usable, is swallowed, and the layout is still applied. The
     * transparent background leaves only the custom layout visible.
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
        getMenuInflater().inflate(R.menu.menu_toc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuExit) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language is re-read on every resume, so a choice made on another screen applies when
        // the user returns here.
        SharedPreferences sharedPreferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sharedPreferences.getString("language", "en");
        String lang = LocaleHelper.getLanguage(this);
        if(lang.equalsIgnoreCase(language)){
        }else{
        }
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        if (status.equals("1")) {
            checkingAgentStatus();
        }
        // The drawer is rebuilt on every resume so that its items follow the current status.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacksAndMessages(null) drops every pending post on this handler, which breaks
        // the self-reposting loop started in checkingAgentStatus.
        if (status.equals("1") && handlerCheckAgent != null) {
            // stop the repeating agent check while paused
            handlerCheckAgent.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Re-reads status into a local variable that shadows the field. Each call creates a new
     * Handler and replaces the stored reference. The first run happens after 5000 ms and each
     * later run another 5000 ms after the previous one.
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
                        SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agentID = sharedPreferences.getString("agent", "");
                        // The agent is checked only when an id is stored that is neither empty nor
                        // the text "null".
                        if (!agentID.equals("") && !agentID.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Product_TOC_Activity.this);
                        }
                    }
                    // The repost is unconditional, so the loop keeps running until onPause clears
                    // the handler.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Offers a single OK button, which only cancels the dialog. The screen stays open with no text
     * loaded.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Show the Alert Dialog box
        builder.show();
    }



}
