/*
 * Shows the details of one in-house amenities request and lets the guest cancel it while it is
 * still pending or seen. onCreate reads the request ids from the Intent and the agent, theme
 * colors and language from shared preferences, styles the toolbar and status bar, then starts
 * getComplimentaryList. That task posts the request id to the server in the background and fills
 * model_complimentary_types with one "Record" group of requested items, which
 * Complimentary_Type_Adapter shows with a nested three-column Complimentary_Requested_Adapter. The
 * cancel button opens a bottom dialog whose Yes runs cancelRequest, and while the activity is
 * resumed with status "1" a Handler polls the agent status every five seconds.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Amenities_History_Details extends AppCompatActivity {

    RecyclerView rv_drawer;
    Login_Page_Activity_Travel login_page_activity_travel;
    String status;
    DrawerLayout drawer;
    /**
     * Filled from the launching Intent's extras in onCreate; request_id and agent make up the POST
     * body of both server tasks, and status_request decides whether the cancel button is shown.
     */
    String company_id, hotel_id, room_id, request_id, status_request, agent;
    RecyclerView list_rv, rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_comp;
    /**
     * Shared between getComplimentaryList, which clears and refills it on its worker thread, and
     * Complimentary_Type_Adapter, which reads it on the main thread after onPostExecute attaches
     * the adapter.
     */
    ArrayList<Model_Complimentary_Type> model_complimentary_types = new ArrayList<>();
    ArrayList<String> compid = new ArrayList<>();
    ArrayList<Integer> comqty = new ArrayList<>();
    /**
     * Created only inside checkingAgentStatus, so it stays null until onResume has started
     * polling.
     */
    Handler handlerCheckAgent;
    Dialog cancel_dialog;
    RelativeLayout rv_comp_layout, btnHome;
    ScrollView scrollView;
    TextView txtHome, txtMessage;
    String outgoing_chat;
    /**
     * Theme color strings passed to Color.parseColor, so they must hold values such as "#RRGGBB";
     * parseColor throws IllegalArgumentException on anything else, including the "null" default.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color,
            nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;
    String language;
    Context context_language;
    Resources resources_language;
    String message;
    String type = "qr_request";
    String show = "qr_request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        // The literal string "null" is the fallback when no agent is stored, and it is sent to the
        // server unchanged.
        agent = prefs.getString("agent", "null");

        final Intent in = getIntent();
        // getExtras() must not be null here, so the Intent has to carry extras; a missing key
        // yields an empty string.
        hotel_id = in.getExtras().getString("HOTEL_ID", "");
        room_id = in.getExtras().getString("ROOM_ID", "");
        request_id = in.getExtras().getString("REQUEST_ID", "");
        status_request = in.getExtras().getString("STATUS_REQUEST", "");
        company_id = in.getExtras().getString("COMPANY_ID", "");

        SharedPreferences prefsColor = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = prefsColor.getString("primary", "null");
        secondary_color = prefsColor.getString("secondary", "null");
        tertiary_color = prefsColor.getString("tertiary", "null");
        button_color = prefsColor.getString("button", "null");
        title_color = prefsColor.getString("title", "null");
        dashboard_color = prefsColor.getString("dashboard", "null");
        nav_top_color = prefsColor.getString("nav_top", "null");
        logo_color = prefsColor.getString("logo", "null");
        icon_color = prefsColor.getString("icon", "null");
        toolbar_color = prefsColor.getString("toolbar", "null");
        transparent_color = prefsColor.getInt("transparent", 0x00000000);
        outgoing_chat = prefsColor.getString("outgoing_chat", "null");

        prefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefs.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        // The localized context is rebuilt again in onResume so a language changed on another
        // screen is picked up when returning here.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.amenities_history_details);

        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // toolbar color comes from the stored nav_top theme value.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Hides the toggle's icon; the right drawer is opened through the menuRight item in
        // onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        // setStatusBarColor only exists from Lollipop, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Exact, case-sensitive match: only "#ffffff" gets a black status bar, while "#FFFFFF"
            // goes to the else branch and is parsed as white.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Read once here; onResume and onPause use this value to decide whether agent polling
        // runs.
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        rv_comp = (RecyclerView) findViewById(R.id.rv_comp);
        btnHome = (RelativeLayout) findViewById(R.id.btnHome);
        txtHome = (TextView) findViewById(R.id.txtHome);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rv_comp_layout = (RelativeLayout) findViewById(R.id.rv_comp_layout);

        // Cancelling is offered only for "pending" or "seen"; any other status, including the
        // empty default, hides the button.
        if (status_request.equals("pending") || status_request.equals("seen")) {
            btnHome.setVisibility(View.VISIBLE);
        } else {
            btnHome.setVisibility(View.GONE);
        }

        // Runs asynchronously; setColor and the listener below are set up before the request
        // details arrive.
        new getComplimentaryList().execute();

        setColor();

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_popup_dialog();
            }
        });

    }

    /**
     * Fetches the request's requested items in the background and, on the main thread, shows a
     * connection alert, binds the list, or toasts the server's error.
     */
    public class getComplimentaryList extends AsyncTask<String, String, String> {

        /**
         * Holds the number of keys in the "result" object, not the number of items.
         */
        int total_count = 0;
        String error;
        ProgressDialog pd;
        /**
         * Set only by an IOException, which leaves error null, so onPostExecute must test this
         * flag first.
         */
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            // createProgressDialog has already shown the dialog, so this second show has no
            // further effect.
            pd = createProgressDialog(Amenities_History_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Form body with a leading "&"; values are not URL-encoded apart from the space
            // replacement below.
            String POST_PARAMS = "&request_id=" + request_id + "&agent=" + agent;

            // Example: an agent value "abc def" is sent as "abc%20def".
            POST_PARAMS = POST_PARAMS.replace(" ", "%20");

            // Content-Length is taken from the UTF-8 byte count of the body.
            byte[] postData = POST_PARAMS.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            URL obj;
            String urlString = "https://portal.example/hotelbookingdev/hotel/?form=RequestApps&action=requestDetail";
            System.out.println("\nSending 'POST' request to URL : " + urlString);
            System.out.println("Post parameters : " + POST_PARAMS);
            try {
                obj = new URL(urlString);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(POST_PARAMS);
                wr.flush();
                wr.close();

                // HttpURLConnection makes getInputStream throw an IOException for HTTP error
                // statuses of 400 and above, so such replies end up in the no_connection branch.
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // The finally block closes the reader and disconnects even if reading fails
                // midway.
                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                    con.disconnect();
                }
                System.out.println("Result : " + response.toString());

                try {
                    JSONObject object = new JSONObject(response.toString());
                    // This endpoint reports failures under the "error" key; cancelRequest checks
                    // "error_message" instead.
                    if (object.has("error")) {
                        error = object.getString("error");
                    }else {
                        error = "none";
                        JSONObject obj_result = object.getJSONObject("result");
                        total_count = obj_result.length();
                        // Cleared before refilling so a repeated fetch does not stack a second
                        // group; if a later getter throws, the list is left empty.
                        model_complimentary_types.clear();
                        Model_Complimentary_Type model_complimentary_type = new Model_Complimentary_Type();
                        // The name "Record" is the value Complimentary_Type_Adapter checks before
                        // binding a row.
                        model_complimentary_type.setName("Record");
                        JSONArray jArray = obj_result.getJSONArray("complimentary");
                        ArrayList<Model_Complimentary> data_list = new ArrayList<Model_Complimentary>();
                        data_list.clear();

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj_data = jArray.getJSONObject(i);
                            // Each getter throws JSONException on a missing or mistyped key, which
                            // abandons the whole parse and sets the generic error message.
                            String comp_id = obj_data.getString("comp_id");
                            String name = obj_data.getString("name");
                            String feature_img = obj_data.getString("feature_img");
                            double price = obj_data.getDouble("price");
                            int quantity = obj_data.getInt("quantity");

                            Model_Complimentary model_complimentary = new Model_Complimentary();
                            model_complimentary.setComp_id(comp_id);
                            model_complimentary.setName(name);
                            model_complimentary.setFeature_img(feature_img);
                            model_complimentary.setPrice(price);
                            model_complimentary.setMax(0);
                            // selected holds the requested quantity, later shown as "name X
                            // quantity".
                            model_complimentary.setSelected(quantity);

                            data_list.add(model_complimentary);
                        }

                        model_complimentary_type.setModel_complimentaries(data_list);
                        model_complimentary_types.add(model_complimentary_type);
                    }


                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    error = "Unable to load request details";
                }
            } catch (IOException e1) {
                Log.e("error", "cannot fetch data 1" + e1);
                // Only an IOException marks the attempt as a connection failure. A JSONException
                // sets an error message instead, and no_connection stays false.
                no_connection = true;
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before any outcome is handled so the non-cancelable dialog never stays on
            // screen.
            pd.dismiss();

            // Checked before error, because error is null after an IOException and calling equals
            // on it would throw.
            if (no_connection) {
                connection_alert();
            }else if (error.equals("none")) {
                int total = total_count;

                RecyclerView.LayoutManager manager;
                manager = new LinearLayoutManager(Amenities_History_Details.this);
                // One adapter over the whole group list; each group row nests its own item grid.
                rv_comp.setAdapter(new Complimentary_Type_Adapter(Amenities_History_Details.this, model_complimentary_types));
                rv_comp.setLayoutManager(manager);
                // Nested scrolling is turned off so the outer ScrollView does all the scrolling of
                // the inner list.
                rv_comp.setNestedScrollingEnabled(false);
                // With the list unfocusable and focus requested on the ScrollView, the screen is
                // not scrolled down to the list when it loads.
                rv_comp.setFocusable(false);
                scrollView.requestFocus();
            }else{
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Paints the cancel button as a square-cornered rectangle in the secondary color with text in
     * the button color.
     */
    public void setColor() {
        GradientDrawable btnBoard = new GradientDrawable();
        btnBoard.setShape(GradientDrawable.RECTANGLE);
        // Eight values are the x and y radii of the four corners; all zero gives square corners.
        btnBoard.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        btnBoard.setColor(Color.parseColor(secondary_color));
        btnHome.setBackgroundDrawable(btnBoard);

        txtHome.setTextColor(Color.parseColor(button_color));
        txtHome.setText("Cancel In-House Request");
    }

    /**
     * Builds a full-width confirmation dialog anchored to the bottom of the screen; Yes starts
     * cancelRequest and No only closes the dialog.
     */
    private void cancel_popup_dialog() {

        View checkOutView = getLayoutInflater().inflate(R.layout.popup_verify_alert, null);

        TextView txtMessage = (TextView) checkOutView.findViewById(R.id.txtMessage);
        txtMessage.setText("Are you sure to cancel this In-House request?");

        TextView txtBigTitle = (TextView) checkOutView.findViewById(R.id.txtBigTitle);
        txtBigTitle.setText("Cancel In-House Request");

        RelativeLayout title_layout = (RelativeLayout) checkOutView.findViewById(R.id.title_layout);

        Button btnConfirm = (Button) checkOutView.findViewById(R.id.btnConfirm);
        btnConfirm.setText("Yes");

        Button btnCancel = (Button) checkOutView.findViewById(R.id.btnCancel);
        btnCancel.setText("No");

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable topBg = new GradientDrawable();
        topBg.setShape(GradientDrawable.RECTANGLE);
        topBg.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // Title strip uses the toolbar color so the dialog matches the screen header.
        topBg.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(topBg);

        GradientDrawable buttonShape = new GradientDrawable();
        buttonShape.setShape(GradientDrawable.RECTANGLE);
        // Ten-pixel radius on each corner gives both buttons rounded corners.
        buttonShape.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        buttonShape.setColor(Color.parseColor(secondary_color));
        btnCancel.setBackgroundDrawable(buttonShape);
        btnConfirm.setBackgroundDrawable(buttonShape);

        // A freshly inflated view has no parent, so this branch only matters if the same view were
        // reused.
        if (checkOutView.getParent() != null) {
            ((ViewGroup) checkOutView.getParent()).removeView(checkOutView);
        }
        cancel_dialog = new Dialog(Amenities_History_Details.this);
        cancel_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancel_dialog.setContentView(checkOutView);
        cancel_dialog.setCancelable(true);
        // Attributes are copied from the dialog window first so only the width changes to
        // MATCH_PARENT.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = cancel_dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        cancel_dialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task is started before dismissing; it keeps running on its own after the
                // dialog closes.
                new cancelRequest().execute();
                cancel_dialog.dismiss();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel_dialog.dismiss();
            }
        });
    }

    /**
     * Posts the same request_id and agent to the cancel action and closes the screen once the
     * server answers; it shows no progress dialog, since onPreExecute does nothing.
     */
    public class cancelRequest extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;
        boolean no_connection = false;
        String status_cancel;
        int total_count = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Same body format and space replacement as in getComplimentaryList.
            String POST_PARAMS = "&request_id=" + request_id+"&agent="+agent;

            POST_PARAMS = POST_PARAMS.replace(" ", "%20");

            byte[] postData = POST_PARAMS.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            URL obj;
            String urlString = "https://portal.example/hotelbookingdev/hotel/?form=RequestApps&action=cancelRequest";
            try {
                obj = new URL(urlString);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(POST_PARAMS);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + POST_PARAMS);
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
                    con.disconnect();
                }
                System.out.println("Result : " + response.toString());

                try {
                    JSONObject object = new JSONObject(response.toString());
                    // Server failures arrive under "error_message" here; a reply with neither that
                    // key nor "result" throws JSONException and sets the generic message.
                    if (object.has("error_message")) {
                        error = object.getString("error_message");
                    }else {
                        JSONObject obj_result = object.getJSONObject("result");
                        error = "none";
                        // Read from the result but not consulted in onPostExecute; success is
                        // decided only by error being "none".
                        status_cancel = obj_result.getString("status");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    error = "Unable to cancel request";
                }
            } catch (IOException e1) {
                Log.e("error", "cannot fetch data 1" + e1);
                no_connection = true;
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // No connection keeps the screen open with an alert; either server outcome toasts and
            // finishes.
            if (no_connection) {
                connection_alert();
            }else if (error.equals("none")) {
                Toast.makeText(getApplicationContext(), "You have successfully cancelled your In-House request", Toast.LENGTH_LONG).show();
                // finish() returns the user to the previous screen after a successful cancel.
                finish();
            }else{
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                // A server error also closes the screen, after showing the message.
                finish();
            }

        }
    }


    /**
     * Renders each group as a colored box with a message and a three-column grid of its items;
     * only groups named "Record" get any content bound.
     */
    public class Complimentary_Type_Adapter extends RecyclerView.Adapter<Complimentary_Type_Adapter.Complimentary_Type_ViewHolder> {

        Context context;
        ArrayList<Model_Complimentary_Type> model_complimentaries_type = new ArrayList<Model_Complimentary_Type>();

        public Complimentary_Type_Adapter(Context context, ArrayList<Model_Complimentary_Type> model_complimentary_type) {
            this.context = context;
            this.model_complimentaries_type = model_complimentary_type;
        }

        @Override
        public Complimentary_Type_ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.cardview_amenities_progress, parent, false);
            return new Complimentary_Type_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Complimentary_Type_ViewHolder holder, int position) {
            // Reads the activity's list, which is the same list passed into the constructor from
            // onPostExecute.
            Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(position);


            // Rows whose group has another name are left as inflated, with no color, message or
            // grid.
            if (model_complimentary_type.getName().equals("Record")) {
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.RECTANGLE);
                bg.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                bg.setColor(Color.parseColor(primary_color));
                holder.boxProgress.setBackgroundDrawable(bg);
                holder.txtMessage.setText("Hello, your amenities request has been recorded. Your patience is highly appreciated");

                holder.rv_comp.setVisibility(View.VISIBLE);
                holder.rv_comp.setAdapter(new Complimentary_Requested_Adapter(context, model_complimentary_type.getModel_complimentaries()));
                // Three items per row in the nested grid.
                GridLayoutManager grid_manager = new GridLayoutManager(context, 3);
                holder.rv_comp.setLayoutManager(grid_manager);
            }

        }

        @Override
        public int getItemCount() {
            return model_complimentaries_type.size();
        }

        public class Complimentary_Type_ViewHolder extends RecyclerView.ViewHolder {
            TextView txtMessage;
            RelativeLayout boxProgress;
            RecyclerView rv_comp;

            public Complimentary_Type_ViewHolder(View itemView) {
                super(itemView);
                txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
                boxProgress = (RelativeLayout) itemView.findViewById(R.id.boxProgress);
                rv_comp = (RecyclerView) itemView.findViewById(R.id.rv_comp);

            }
        }

    }

    /**
     * Shows each requested item as a read-only tile: circle background, image, quantity line and
     * an optional price.
     */
    public class Complimentary_Requested_Adapter extends RecyclerView.Adapter<Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder> {

        Context context;
        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<Model_Complimentary>();

        public Complimentary_Requested_Adapter(Context context, ArrayList<Model_Complimentary> model_complimentary) {
            this.context = context;
            this.model_complimentaries = model_complimentary;
        }

        @Override
        public Complimentary_Requested_ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.cardview_comp_item_requested, parent, false);
            return new Complimentary_Requested_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final Complimentary_Requested_ViewHolder holder, int position) {
            Model_Complimentary model_complimentary = model_complimentaries.get(position);

            String feature_img = model_complimentary.getFeature_img();
            // Loads the highlighted image variant, e.g. "tea.png" becomes "tea_select.png"; URLs
            // without ".png" are left as they are.
            feature_img = feature_img.replace(".png", "_select.png");

            holder.txtName.setText(model_complimentary.getName());
            holder.txtPrice.setVisibility(View.GONE);

            // Exact zero hides the price; any other value shows it.
            if (model_complimentary.getPrice() == 0){
                holder.txtPrice.setVisibility(View.GONE);
            }else {
                holder.txtPrice.setVisibility(View.VISIBLE);
                //Formatting decimal
                double price_value = model_complimentary.getPrice();
                // Two decimals using the default locale, e.g. 12.5 becomes "RM 12.50"; some
                // locales print a comma as the separator.
                String price_format = String.format("%.2f", price_value);
                holder.txtPrice.setText("RM " + price_format);
            }

            // Example: name "Tea" with selected 2 shows "Tea X 2".
            holder.txtQty.setText(model_complimentary.getName()+" X "+model_complimentary.getSelected());
            holder.txtQty.setTextColor(getResources().getColor(R.color.grey818181));
            holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));
            holder.txtQty.setTextSize(11);
            holder.txtName.setTextSize(11);
            holder.txtPrice.setTextSize(11);

            // Oval filled with the outgoing_chat theme color behind each item image.
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.setIntrinsicHeight(120);
            oval.setIntrinsicWidth(120);
            oval.getPaint().setColor(Color.parseColor(outgoing_chat));
            holder.complimentary_layout.setBackground(oval);

            // fit() waits for the ImageView to be laid out and resizes the image to it; the
            // placeholder shows if loading fails.
            Picasso.with(context)
                    .load(feature_img)
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .into(holder.img_complimentary);


        }

        @Override
        public int getItemCount() {
            return model_complimentaries.size();
        }

        /**
         * The plus and minus controls and the name view are hidden once per holder, since this
         * list only shows quantities and never edits them.
         */
        public class Complimentary_Requested_ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout complimentary_layout;
            RelativeLayout btnPlus_big, btnMinus_big;
            ImageView img_complimentary, btnPlus, btnMinus;
            TextView txtName, txtTitle, txtQty, txtPrice;
            int quantity;
            Boolean selected;

            public Complimentary_Requested_ViewHolder(View itemView) {
                super(itemView);
                complimentary_layout = (RelativeLayout) itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = (ImageView) itemView.findViewById(R.id.img_complimentary);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtQty = (TextView) itemView.findViewById(R.id.txtQty);
                btnPlus = (ImageView) itemView.findViewById(R.id.btnPlus);
                btnMinus = (ImageView) itemView.findViewById(R.id.btnMinus);
                txtPrice = (TextView)itemView.findViewById(R.id.txtPrice);

                btnPlus_big = (RelativeLayout) itemView.findViewById(R.id.btnPlus_big);
                btnMinus_big = (RelativeLayout) itemView.findViewById(R.id.btnMinus_big);

                btnMinus.setVisibility(View.GONE);
                btnPlus.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                btnPlus_big.setVisibility(View.GONE);
                btnMinus_big.setVisibility(View.GONE);

            }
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

        // menuRight toggles the right-hand drawer open or closed.
        if (id == R.id.menuRight) {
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
     * Builds a non-cancelable progress dialog with a transparent window and the custom
     * progressdialog layout.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // Showing before setContentView lets the dialog build its default content first, so
            // the custom layout set afterwards replaces it; a BadTokenException from an unusable
            // window is swallowed.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * One requested item as parsed from the "complimentary" array; max is always set to 0 by the
     * parser and selected carries the requested quantity.
     */
    public class Model_Complimentary {
        String comp_id, name, feature_img;
        int max;
        double price;
        int selected;

        public String getComp_id() {
            return comp_id;
        }

        public void setComp_id(String comp_id) {
            this.comp_id = comp_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double checkoutPrice) {
            this.price = checkoutPrice;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }

    /**
     * A named group of requested items; the parser creates a single group named "Record".
     */
    public class Model_Complimentary_Type {
        ArrayList<Model_Complimentary> model_complimentaries;
        String name;

        /**
         * Starts with an empty list so getModel_complimentaries returns a list even if the setter
         * is never called.
         */
        public Model_Complimentary_Type() {
            this.model_complimentaries = new ArrayList<>();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Model_Complimentary> getModel_complimentaries() {
            return model_complimentaries;
        }

        public void setModel_complimentaries(ArrayList<Model_Complimentary> model_complimentary_type) {
            this.model_complimentaries = model_complimentary_type;
        }
    }

    /**
     * Shown whenever either task ends with an IOException; OK only closes the alert.
     */
    public void connection_alert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("No Internet Connection"); //Set Alert dialog title here
        alert.setMessage("You need to have mobile data or Wifi to access this"); //Message here

        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alert.show();
    }

    //Checking the agent status---------------------
    @Override
    public void onResume() {  // After a pause OR at startup
        // Runs on first start and after every pause, so the language, polling and drawer are
        // refreshed each time the screen comes back.
        super.onResume();

        SharedPreferences prefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefs.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        /* checking agent status */
        if (status.equals("1")) {
            // Polling starts only when the status read in onCreate is "1".
            checkingAgentStatus();
        }

        // The drawer contents are rebuilt on each resume from the current status.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);

    }

    //Stop checking the agent status when out of the activity
    @Override
    public void onPause() {
        // Guarded by the same status check as onResume, which is what makes handlerCheckAgent
        // non-null before it is used here.
        super.onPause();
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    //periodically check the agent's status
    private void checkingAgentStatus() {
        // Status is read again from preferences here; this local shadows the field and is captured
        // by the runnable below.
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status = login_page_activity_travel.getPreferences(Amenities_History_Details.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            // Interval between checks; the first check also waits this long.
            final int delay = 5000; //milliseconds
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = prefs.getString("agent", "");
                        // Checks run only when a real agent value is stored: neither empty nor the
                        // literal "null".
                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass checkingClass = new AgentCheckingClass();
                            checkingClass.checkingAgentStatus(Amenities_History_Details.this);
                        }
                    }
                    // The runnable reposts itself every 5000 ms whether or not the check ran, so
                    // polling continues until the handler's queue is cleared.
                    handlerCheckAgent.postDelayed(this, delay);
                }
            }, delay);
        }
    }
}
