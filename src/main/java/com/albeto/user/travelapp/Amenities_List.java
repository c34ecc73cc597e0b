/*
 * Shows a room's free and paid amenity items fetched from a server, lets the guest pick
 * quantities, and posts the chosen items as a request. onCreate reads the hotel, room and company
 * ids from the launching intent and the theme colors from shared preferences, then starts one
 * background task that loads the hotel name and another that loads the item list and splits it
 * into a free group and a charged group. Two nested adapters draw the groups and the items inside
 * them. Plus and minus taps write each quantity into the item model's selected field, and the
 * request button and the send task read it from there. On success the send task opens a
 * confirmation screen, and while the stored status is "1" a handler rechecks the agent every five
 * seconds.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * The tasks, adapters and models are non-static inner classes, so they read and write this
 * activity's fields directly instead of receiving them as arguments.
 */
public class Amenities_List extends AppCompatActivity {

    /**
     * Locale-adjusted context and resources, rebuilt from the stored language code in onCreate and
     * again in every onResume.
     */
    Context context_language;
    Resources resources_language;
    String language;

    Button btnRequest;
    EditText etMessage;
    LinearLayout layout_message;
    Button btnChange;
    Button btnChangeHotel;
    String room_id;
    String hotel_id;
    String company_id;
    String hotel_name;
    /**
     * Theme colors stored as strings in the AppColorTheme preferences. Each one that reaches
     * Color.parseColor must hold a form that method accepts, such as "#1a2b3c", or the parse
     * throws IllegalArgumentException.
     */
    String primary_color;
    String secondary_color;
    String tertiary_color;
    String button_color;
    String title_color;
    String dashboard_color;
    String nav_top_color;
    String logo_color;
    String icon_color;
    String toolbar_color;
    String outgoing_chat;
    int transparent_color;
    TextView txtHotel_Name;
    TextView txtRoom;

    /**
     * Groups shown on screen, holding zero, one or two entries once the list task finishes. The
     * item models inside them carry the chosen quantities, which the request button and the send
     * task both read.
     */
    ArrayList<Model_Complimentary_Type> model_complimentary_types = new ArrayList<>();
    RecyclerView rv_comp;
    /**
     * Parallel lists rebuilt on each request tap: index i of compid and index i of comqty describe
     * the same item. They are handed to the confirmation screen only after the server accepts the
     * request.
     */
    ArrayList<String> compid = new ArrayList<>();
    ArrayList<Integer> comqty = new ArrayList<>();

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    /**
     * Created in checkingAgentStatus only when the stored status is "1". onPause uses it under the
     * same condition.
     */
    Handler handlerCheckAgent;
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;

    /**
     * Instantiated only so that its getPreferences method can read the stored "status" value.
     */
    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Read once in onCreate. onResume and onPause both branch on whether it equals "1".
     */
    String status;
    DrawerLayout drawer;
    /**
     * Passed with both camera permission requests and matched again in onRequestPermissionsResult.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Written on the background thread of getComplimentaryList from the LoginPreferences "agent"
     * entry, which falls back to the string "null".
     */
    String agent;

    /**
     * Setup order matters: the extras and colors are read before any view uses them, the locale is
     * set before setContentView, and the views are looked up before setColor styles them. The two
     * network tasks are started last, once the views they fill exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //receive data from another intent to this.
        Intent intent=getIntent();

        // The launching intent must carry an extras bundle, or getExtras() returns null and the
        // call throws. Keys that are missing from the bundle fall back to empty strings.
        hotel_id = intent.getExtras().getString("HOTEL_ID", "");
        room_id = intent.getExtras().getString("ROOM_ID", "");
        company_id = intent.getExtras().getString("COMPANY_ID", "");

        //receive color
        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        // Every color key falls back to the literal string "null" when it is absent.
        primary_color = sharedPreferences.getString("primary", "null");
        secondary_color = sharedPreferences.getString("secondary", "null");
        tertiary_color = sharedPreferences.getString("tertiary", "null");
        button_color = sharedPreferences.getString("button", "null");
        title_color = sharedPreferences.getString("title", "null");
        dashboard_color = sharedPreferences.getString("dashboard", "null");
        nav_top_color = sharedPreferences.getString("nav_top", "null");
        logo_color = sharedPreferences.getString("logo", "null");
        icon_color = sharedPreferences.getString("icon", "null");
        toolbar_color = sharedPreferences.getString("toolbar", "null");
        // Stored as an int rather than a color string, with 0 as the default.
        transparent_color = sharedPreferences.getInt("transparent", 0);
        outgoing_chat = sharedPreferences.getString("outgoing_chat", "null");

        //set language
        SharedPreferences language_chosen = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been chosen.
        language = language_chosen.getString("language", "en");

        LocaleHelper.getLanguage(this);
        // Applied before setContentView so that the layout is inflated under the chosen locale.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.amenities_list);

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // nav_top_color must be a parseable color string, because it is parsed here and again for
        // the status bar below.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Hides the left drawer indicator. The drawer is opened from the right instead, through
        // the menuRight action in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        // setStatusBarColor and the system-bar flags need API 21. Older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //a white toolbar gets a black status bar
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black) );
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        rv_comp = (RecyclerView) findViewById(R.id.rv_comp);
        btnRequest = (Button) findViewById(R.id.btnRequest);
        etMessage = (EditText) findViewById(R.id.etMessage);
        layout_message = (LinearLayout) findViewById(R.id.layout_message);
        btnChange = (Button) findViewById(R.id.btnChange);
        btnChangeHotel = (Button) findViewById(R.id.btnChangeHotel);
        txtHotel_Name = (TextView) findViewById(R.id.txtHotel_Name);
        txtRoom = (TextView) findViewById(R.id.txtRoom);

        // The message box starts hidden. Its text is still read when the confirmation screen is
        // opened after a successful send.
        layout_message.setVisibility(View.GONE);

        // Must run after the findViewById calls above, since it styles btnRequest, btnChange and
        // btnChangeHotel.
        setColor();

        txtRoom.setText("Room : " + room_id);

        //get hoteldetails
        new Amenities_List.HotelContactJSON(company_id, hotel_id).execute();

        //getlist of complimentary
        new Amenities_List.getComplimentaryList().execute();

        // Collects every item with a quantity above zero, walking the groups first and then the
        // items in each group. For example, a free item at quantity 2 and a paid item at quantity
        // 0 give compid = [that free item's id] and comqty = [2].
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cleared first so that tapping the button again does not append a second copy of
                // the selection.
                compid.clear();
                comqty.clear();

                for (int i = 0;i<model_complimentary_types.size();i++){
                    Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(i);

                    for (int j = 0;j<model_complimentary_type.getModel_complimentaries().size();j++){
                        Model_Complimentary model_complimentary = model_complimentary_type.getModel_complimentaries().get(j);

                        String comp_id = model_complimentary.getComp_id();
                        int selected = model_complimentary.getSelected();
                        if (selected>0){
                            compid.add(comp_id);
                            comqty.add(selected);
                        }
                    }
                }

                // The send task rebuilds its request body from the models itself. compid and
                // comqty are used only when it opens the confirmation screen.
                new Amenities_List.sendComplimentaryList().execute();
            }
        });

        // Without camera permission, this asks for it and leaves onRequestPermissionsResult to
        // open the scanner if the user grants it. With permission, it opens the scanner in
        // "request" mode at once and finishes this screen.
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(Amenities_List.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(Amenities_List.this, new String[]{android.Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(Amenities_List.this, Concierge_Scan_Updated.class);
                    intent.putExtra("OPEN_PAGE", "request");
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Behaves exactly like btnChange: both buttons lead to the same scanner page with the same
        // extra.
        btnChangeHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(Amenities_List.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(Amenities_List.this, new String[]{android.Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(Amenities_List.this, Concierge_Scan_Updated.class);
                    intent.putExtra("OPEN_PAGE", "request");
                    startActivity(intent);
                    finish();
                }
            }
        });


    }

    /**
     * The request button gets a filled secondary-color background. The two change buttons get
     * white with a 3-pixel secondary-color border. The eight radii are x and y pairs for the four
     * corners, so each corner is rounded by 10 pixels.
     */
    public void setColor(){
        GradientDrawable gd_add_to_cart = new GradientDrawable();
        gd_add_to_cart.setShape(GradientDrawable.RECTANGLE);
        gd_add_to_cart.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gd_add_to_cart.setColor(Color.parseColor(secondary_color));
        btnRequest.setBackgroundDrawable(gd_add_to_cart);
        btnRequest.setTextColor(Color.parseColor(button_color));
        GradientDrawable gd_change = new GradientDrawable();
        gd_change.setShape(GradientDrawable.RECTANGLE);
        gd_change.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        gd_change.setStroke(3, Color.parseColor(secondary_color));
        gd_change.setColor(getResources().getColor(R.color.white));

        btnChange.setBackgroundDrawable(gd_change);
        btnChange.setTextColor(Color.parseColor(secondary_color));
        // One GradientDrawable instance is set on both change buttons, so any later change to
        // gd_change shows on both of them.
        btnChangeHotel.setBackgroundDrawable(gd_change);
        btnChangeHotel.setTextColor(Color.parseColor(secondary_color));
    }

    /**
     * Only CAMERA is ever requested, so only the first result is checked. An empty result array,
     * as when the request is interrupted, shows the toast just like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Amenities_List.this, Concierge_Scan_Updated.class);
                    intent.putExtra("OPEN_PAGE", "request");
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, "Permission not received", Toast.LENGTH_LONG).show();
                }
                break;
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

       // menuRight toggles the drawer anchored on the right edge, the only way to open it here
       // because the toolbar indicator is disabled.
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
     * Posts the company, hotel and agent ids, then in onPostExecute parses the result array into
     * the free and charged groups and attaches the group adapter to rv_comp.
     */
    public class getComplimentaryList extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String error;
        /**
         * Stays empty unless the request throws IOException, in which case it holds the exception
         * text that onPostExecute shows.
         */
        String error_badurl = "";

        String response_received = "";
        int total_count = 0;
        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Amenities_List.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Read on the background thread and stored in the activity's agent field. A missing
            // entry yields the string "null", which is sent as is.
            agent = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("agent", "null");

            // Only spaces are escaped below, so the ids must not contain '&', '=' or '+', or they
            // would split into or alter form fields.
            String complimentary_list="&company_id=" + company_id +"&hotel_id=" + hotel_id + "&agent=" + agent;
            complimentary_list = complimentary_list.replace(" ", "%20");

            // Content-Length is taken from the UTF-8 byte count of the body.
            int postDataLength = complimentary_list.getBytes(Charset.forName("UTF-8")).length;

            try {

                URL url = new URL("https://api.example/hotelbookingdev/hotel/?form=RequestApps&action=complimentaryList");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(complimentary_list);
                wr.flush();
                wr.close();

                // getResponseCode sends the request. For an error status, getInputStream below
                // throws IOException, so such replies end in the catch block.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);

                System.out.println("Post parameters : " + complimentary_list);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String output;
                StringBuilder response = new StringBuilder();

                // readLine drops the line breaks, so a multi-line reply is joined into one string
                // before it is checked as JSON.
                while ((output = in.readLine()) != null) {
                    response.append(output);
                }
                in.close();
                System.out.println("Result : " + response.toString());
                response_received = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                error_badurl = e + "";
            }



            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            // Three outcomes: an IOException while the device is online shows the exception text,
            // an offline device shows the connection alert whether or not the request failed, and
            // otherwise the body is parsed.
            if (!error_badurl.equals("") && ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.badurl_alert(error_badurl, Amenities_List.this);
            } else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {

                ConnectionError.connection_alert(Amenities_List.this);

            } else {

                // Only a body that jsonCheck.isJSONValid accepts is parsed. Any other body,
                // including an empty one, is shown through badurl_alert.
                if (jsonCheck.isJSONValid(response_received)) {
                    try {
                        JSONObject jsonObj = new JSONObject(response_received);
                        // A reply with an "error" key is reported as a toast. Otherwise error
                        // becomes "none" and the result array is read.
                        if (jsonObj.has("error")) {
                            error = jsonObj.getString("error");
                        } else {
                            error = "none";
                            JSONArray json_result = jsonObj.getJSONArray("result");
                            total_count = json_result.length();

                                // Cleared so that a reload does not duplicate groups. The list is
                                // the same object the adapter reads.
                                model_complimentary_types.clear();
                                // Two passes over the same result array. Pass 0 keeps items priced
                                // exactly 0 under "Complimentary", and pass 1 keeps items priced
                                // above 0 under "Extra Charges". For example, prices [0, 5.5, 0]
                                // put items 1 and 3 in the first group and item 2 in the second.
                                // Items with a negative price land in neither group.
                                for (int k = 0; k < 2; k++) {
                                    Model_Complimentary_Type model_complimentary_type = new Model_Complimentary_Type();
                                    if (k == 0) {
                                        model_complimentary_type.setName("Complimentary");

                                        //complimentaries
                                        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
                                        model_complimentaries.clear();
                                        for (int i = 0; i < json_result.length(); i++) {
                                            JSONObject obj_item = json_result.getJSONObject(i);

                                            String comp_id = obj_item.getString("comp_id");
                                            String name = obj_item.getString("name");
                                            String feature_img = obj_item.getString("feature_img");
                                            double price = obj_item.getDouble("price");
                                            // Each item must carry comp_id, name, feature_img,
                                            // price and max. A missing or mistyped key throws
                                            // JSONException and ends the parse at that point.
                                            int max = obj_item.getInt("max");

                                            if (price == 0) {
                                                Model_Complimentary model_complimentary = new Model_Complimentary();
                                                //get the value
                                                model_complimentary.setComp_id(comp_id);
                                                model_complimentary.setName(name);
                                                model_complimentary.setFeature_img(feature_img);
                                                model_complimentary.setPrice(price);
                                                model_complimentary.setMax(max);
                                                // Every item starts at quantity 0, which the plus
                                                // and minus buttons then change.
                                                model_complimentary.setSelected(0);

                                                model_complimentaries.add(model_complimentary);
                                            }
                                        }
                                        model_complimentary_type.setModel_complimentaries(model_complimentaries);
                                        // A group is added only when it has at least one item, so
                                        // a list with no free items shows just the charged group.
                                        if (model_complimentaries.size() > 0) {
                                            model_complimentary_types.add(model_complimentary_type);
                                        }
                                    } else {
                                        model_complimentary_type.setName("Extra Charges");

                                        //complimentaries
                                        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
                                        model_complimentaries.clear();
                                        for (int i = 0; i < json_result.length(); i++) {
                                            JSONObject obj_item = json_result.getJSONObject(i);

                                            String comp_id = obj_item.getString("comp_id");
                                            String name = obj_item.getString("name");
                                            String feature_img = obj_item.getString("feature_img");
                                            double price = obj_item.getDouble("price");
                                            int max = obj_item.getInt("max");


                                            if (price > 0) {
                                                Model_Complimentary model_complimentary = new Model_Complimentary();
                                                //get the value
                                                model_complimentary.setComp_id(comp_id);
                                                model_complimentary.setName(name);
                                                model_complimentary.setFeature_img(feature_img);
                                                model_complimentary.setPrice(price);
                                                model_complimentary.setMax(max);
                                                model_complimentary.setSelected(0);

                                                model_complimentaries.add(model_complimentary);
                                            }
                                        }

                                        model_complimentary_type.setModel_complimentaries(model_complimentaries);
                                        if (model_complimentaries.size() > 0) {
                                            model_complimentary_types.add(model_complimentary_type);
                                        }
                                    }

                                }
                            }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e);
                    }
                    //checking got error or not?
                    if (error.equals("none")) {
                        // A new adapter is built over the shared group list, so quantity edits in
                        // the grid land in the same models the request button reads.
                        rv_comp.setAdapter(new Amenities_List.Complimentary_Type_Adapter(Amenities_List.this, model_complimentary_types));
                        rv_comp.setLayoutManager(new LinearLayoutManager(Amenities_List.this));
                        rv_comp.setNestedScrollingEnabled(false);

                    } else {
                        //not successful
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The raw body, rather than an exception, is shown in the alert when it is not
                    // valid JSON.
                    ConnectionError.badurl_alert(response_received, Amenities_List.this);
                }
            }
        }
    }

    /**
     * Shows the dialog before setContentView, so that the dialog's own creation runs first and the
     * custom progress layout then replaces its default content. A BadTokenException, raised when
     * the context's window cannot host a dialog, is swallowed. The dialog cannot be cancelled, and
     * its window background is transparent so only the custom layout shows.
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
     * Draws one card per group: a title bar and an inner three-column grid of that group's items.
     */
    public class Complimentary_Type_Adapter extends RecyclerView.Adapter<Amenities_List.Complimentary_Type_Adapter.Complimentary_Type_ViewHolder> {

        Context c;
        /**
         * getItemCount counts this list, while onBindViewHolder reads the activity's
         * model_complimentary_types. getComplimentaryList passes that same list here, so the two
         * agree.
         */
        ArrayList<Amenities_List.Model_Complimentary_Type> model_complimentaries_type;

        public Complimentary_Type_Adapter(Context c, ArrayList<Amenities_List.Model_Complimentary_Type> model_complimentaries_type) {
            this.c = c;
            this.model_complimentaries_type = model_complimentaries_type;
        }

        public class Complimentary_Type_ViewHolder extends RecyclerView.ViewHolder {

            TextView txtTitle;
            ItemClickListener itemClickListener;
            LinearLayout title_layout;
            RecyclerView rv_comp_list;

            public Complimentary_Type_ViewHolder(View itemView) {
                super(itemView);

                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
                // The inner grid is looked up under the id rv_hotel in cardview_comp_category.
                rv_comp_list = (RecyclerView) itemView.findViewById(R.id.rv_hotel);

            }
        }

        @Override
        public Complimentary_Type_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(c).inflate(R.layout.cardview_comp_category,parent,false);
            return new Complimentary_Type_ViewHolder(v);
        }

        /**
         * Each bind creates a new item adapter over the group's own item list, so quantity changes
         * reach the models that the request code reads.
         */
        @Override
        public void onBindViewHolder(Complimentary_Type_ViewHolder holder, int position) {
            final Amenities_List.Model_Complimentary_Type model_complimentary = model_complimentary_types.get(position);

            holder.txtTitle.setTextColor(getResources().getColor(R.color.white));

            GradientDrawable gd_title = new GradientDrawable();
            gd_title.setShape(GradientDrawable.RECTANGLE);
            // All eight radii are 0, so the title bar keeps square corners.
            gd_title.setCornerRadii(new float[] { 0,0,0,0,0,0,0,0 });

            gd_title.setColor(Color.parseColor(primary_color));
            holder.title_layout.setBackgroundDrawable(gd_title);

            holder.txtTitle.setText(model_complimentary.getName());


            holder.rv_comp_list.setAdapter(new Amenities_List.ComplimentaryAdapter(c, model_complimentary.getModel_complimentaries(), model_complimentary.getName()));
            holder.rv_comp_list.setLayoutManager(new GridLayoutManager(c,3));
            holder.rv_comp_list.setNestedScrollingEnabled(false);
        }

        @Override
        public int getItemCount() {
            return model_complimentaries_type.size();
        }
    }

    /**
     * A named group of items. setModel_complimentaries replaces the list reference instead of
     * copying its items.
     */
    public class Model_Complimentary_Type {

        String name;
        ArrayList<Amenities_List.Model_Complimentary> model_complimentaries = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Amenities_List.Model_Complimentary> getModel_complimentaries() {
            return model_complimentaries;
        }

        public void setModel_complimentaries(ArrayList<Amenities_List.Model_Complimentary> model_complimentaries) {
            this.model_complimentaries = model_complimentaries;
        }
    }

    /**
     * Draws each item as a card with an image, name, quantity, running price and plus and minus
     * controls. The quantity is kept in the item model so that it survives recycling.
     */
    public class ComplimentaryAdapter extends RecyclerView.Adapter<Amenities_List.ComplimentaryAdapter.ComplimentaryViewHolder> {

        Context c;
        ArrayList<Amenities_List.Model_Complimentary> model_complimentaries;
        String comp_type;


        public ComplimentaryAdapter(Context c, ArrayList<Amenities_List.Model_Complimentary> model_complimentaries,String comp_type) {
            this.c = c;
            this.model_complimentaries = model_complimentaries;
            this.comp_type = comp_type;
        }



        public class ComplimentaryViewHolder extends RecyclerView.ViewHolder {
            /**
             * Mirrors the bound model's selected value. It is reset on every bind and changed by
             * the plus and minus taps.
             */
            int quantity;

            TextView txtTitle;

            RelativeLayout complimentary_layout;
            ImageView img_complimentary;
            TextView txtName;
            TextView txtQty;
            ImageView btnPlus;
            ImageView btnMinus ;
            TextView txtPrice;
            /**
             * Records whether the "_select" image variant is shown. It is true exactly when
             * quantity is above zero after a bind or a tap.
             */
            Boolean selected;
            RelativeLayout btnMinus_big;
            RelativeLayout btnPlus_big;

            public ComplimentaryViewHolder(View itemView) {
                super(itemView);


                complimentary_layout = (RelativeLayout) itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = (ImageView) itemView.findViewById(R.id.img_complimentary);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtQty = (TextView) itemView.findViewById(R.id.txtQty);
                btnPlus = (ImageView) itemView.findViewById(R.id.btnPlus);
                btnMinus = (ImageView) itemView.findViewById(R.id.btnMinus);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                btnMinus_big = (RelativeLayout) itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big = (RelativeLayout) itemView.findViewById(R.id.btnPlus_big);
                selected = false;

            }

        }




        @Override
        public Amenities_List.ComplimentaryAdapter.ComplimentaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(c).inflate(R.layout.cardview_comp_item,parent,false);
            return new Amenities_List.ComplimentaryAdapter.ComplimentaryViewHolder(v);
        }

        /**
         * Listeners are attached again on every bind and capture the current model and holder, so
         * a recycled card never edits the item it showed before.
         */
        @Override
        public void onBindViewHolder(final Amenities_List.ComplimentaryAdapter.ComplimentaryViewHolder holder, final int position) {
            final Amenities_List.Model_Complimentary model_complimentary = model_complimentaries.get(position);


            final String feature_img_not_selected = model_complimentary.getFeature_img();
            // The selected image is found by renaming ".png" to "_select.png", so ".../towel.png"
            // becomes ".../towel_select.png". replace rewrites every ".png" in the URL, and a URL
            // without ".png" leaves both strings equal.
            final String feature_img_selected = feature_img_not_selected.replace(".png", "_select.png");

            holder.txtName.setText(model_complimentary.getName());
            holder.txtName.setTextColor(Color.parseColor(primary_color));

            holder.txtPrice.setTextColor(Color.parseColor(primary_color));

            //set background color for layout
            final ShapeDrawable circleObject = new ShapeDrawable(new OvalShape());
            // A 120-pixel oval filled with the outgoing_chat color forms the round backdrop behind
            // the item image.
            circleObject.setIntrinsicHeight(120);
            circleObject.setIntrinsicWidth(120);
            circleObject.getPaint().setColor(Color.parseColor(outgoing_chat));
            holder.complimentary_layout.setBackground(circleObject);


            // Every bind shows the quantity the model already holds.
            holder.quantity = model_complimentary.getSelected();
            holder.txtQty.setText(holder.quantity + "");
            // The line total is quantity times unit price, so 3 × 2.50 displays "RM 7.50".
            double temp = holder.quantity * model_complimentary.getPrice();
            holder.txtPrice.setText("RM " + String.format("%.2f", temp));

            // Items priced exactly 0, which is every item in the free group, hide the price line
            // entirely.
            if (model_complimentary.getPrice()== 0.0){
                holder.txtPrice.setVisibility(View.GONE);
            } else {
                holder.txtPrice.setVisibility(View.VISIBLE);
            }


            //check whether item is selected or not?
            if (holder.quantity>0){
                holder.selected=true;
            }else{
                holder.selected=false;
            }

            //show the selected or unselected image
            if (holder.selected){
                Picasso.with(c).load(feature_img_selected).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(holder.img_complimentary);
                holder.selected=true;
            }else if (!holder.selected){
                Picasso.with(c).load(feature_img_not_selected).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(holder.img_complimentary);
                holder.selected=false;
            }

            // Does nothing at 0, so the quantity never goes negative. When it drops to 0 the plain
            // image returns, and the new value is written back to the model for the request to
            // read.
            holder.btnMinus_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.quantity != 0) {
                        holder.quantity -= 1;
                        if (holder.quantity == 0){
                            Picasso.with(c).load(feature_img_not_selected).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(holder.img_complimentary);
                            holder.selected=false;
                        }

                        holder.txtQty.setText(holder.quantity + "");
                        model_complimentary.setSelected(holder.quantity);

                        double temp = holder.quantity * model_complimentary.getPrice();
                        holder.txtPrice.setText("RM " + String.format("%.2f", temp));

                    }

                }
            });

            holder.btnPlus_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //a max of 0 means no limit
                    if (model_complimentary.getMax()==0) {
                        holder.quantity++;
                    } else if (model_complimentary.getMax()>holder.quantity){
                        holder.quantity++;
                    }

                    // The selected image is reloaded on each tap that leaves the quantity above
                    // zero, including a tap refused by the cap.
                    if (holder.quantity != 0) {
                        Picasso.with(c).load(feature_img_selected).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(holder.img_complimentary);
                        holder.selected=true;
                    }

                    holder.txtQty.setText(holder.quantity + "");

                    // The model, not the holder, is what survives recycling and is read by the
                    // request code.
                    model_complimentary.setSelected(holder.quantity);

                    double temp = holder.quantity * model_complimentary.getPrice();
                    holder.txtPrice.setText("RM " + String.format("%.2f", temp));


                }
            });

        }

        @Override
        public int getItemCount() {
            return model_complimentaries.size();
        }
    }

    /**
     * One item row: selected is the chosen quantity, max 0 means no limit for the plus button, and
     * price 0 places the item in the free group.
     */
    public class Model_Complimentary {

        String comp_id;
        String name;
        String feature_img;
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

        public void setPrice(double price) {
            this.price = price;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }

    /**
     * A dialog with a single OK button that only dismisses it. HotelContactJSON shows it when its
     * request throws IOException.
     */
    public void connection_alert()
    {
        AlertDialog.Builder builder ;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Posts the company id, scans the returned hotel_list for the entry whose hotel_id equals
     * hotel_id_qr, and copies that entry's name into the activity's hotel_name. Unlike the other
     * two tasks, it parses the reply on the background thread.
     */
    public class HotelContactJSON extends AsyncTask<String, String, String> {

        String hoteljson;
        String error;
        //Progress Dialog

        ProgressDialog pd;

        double latitude_hotel;
        double longitude_hotel;
        String company_id_qr;
        String hotel_id_qr;
        int state_count;

        /**
         * Set only when the request throws IOException. This task does not consult
         * ConnectionStatus.
         */
        boolean no_connection = false;

        boolean have_hotel = false;

        public HotelContactJSON(String company_id_qr, String hotel_id_qr) {
            this.company_id_qr = company_id_qr;
            this.hotel_id_qr = hotel_id_qr;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... strings) {

            //finding the hotellist
            String hotellist="&company_id=" + company_id_qr;

            hotellist = hotellist.replace(" ", "%20");

            int postDataLength = hotellist.getBytes(Charset.forName("UTF-8")).length;


            try {

                URL url = new URL("https://api.example/hotelbookingdev/hotel/?form=HotelApps&action=hotellist");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(hotellist);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);

                System.out.println("Post parameters : " + hotellist);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String output;
                StringBuilder response = new StringBuilder();

                while ((output = in.readLine()) != null) {
                    response.append(output);
                }
                in.close();
                System.out.println("Result : " + response.toString());
                hoteljson = response.toString();

            } catch  (IOException e){
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }

            // hoteljson stays null when the request failed, which skips the parse entirely.
            if (hoteljson != null && !hoteljson.equals("")) {
                System.out.println(" hoteljson " + hoteljson);

                try {
                    JSONObject jsonObj;
                    jsonObj = new JSONObject(hoteljson);

                    // A reply with an "error" key skips the scan, leaving hotel_name unchanged.
                    if (jsonObj.has("error")) {
                        error = jsonObj.getString("error");
                    } else {
                        error = "none";
                        JSONObject json_result = jsonObj.getJSONObject("result");
                        JSONArray json_hotel_list = json_result.getJSONArray("hotel_list");

                        state_count = json_hotel_list.length();
                        for (int i = 0; i < json_hotel_list.length(); i++) {
                            JSONObject obj_item = json_hotel_list.getJSONObject(i);

                            String hotel_id = obj_item.getString("hotel_id");

                            // Matching uses exact string equality. If several entries match, the
                            // last one's name wins.
                            if (hotel_id_qr.equals(hotel_id)) {

                                have_hotel = true;

                                // All of these keys must be present on the matching entry, or
                                // JSONException stops the scan. Only the name reaches the screen.
                                String name = obj_item.getString("name");
                                String tel_no_1 = obj_item.getString("tel_no_1");
                                String tel_no_2= obj_item.getString("tel_no_2");
                                String whatsapp_tel_no = obj_item.getString("whatsapp_tel_no");
                                String facebook_username = obj_item.getString("facebook_username");
                                String email = obj_item.getString("email");
                                // The coordinates are kept in this task's fields only.
                                latitude_hotel = obj_item.getDouble("latitude");
                                longitude_hotel = obj_item.getDouble("longitude");

                                hotel_name = name;

                            }

                        }

                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);

                }


            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Without a match, hotel_name is still null, and setText(null) shows empty text.
            if (no_connection) {
                connection_alert();
            } else {
                txtHotel_Name.setText(hotel_name);
            }
        }
    }

    /**
     * Sends the chosen item ids and quantities as a request for the room. On acceptance it opens
     * the confirmation screen and finishes this one.
     */
    public class sendComplimentaryList extends AsyncTask<String, String, String> {

        String message;
        ProgressDialog pd;
        String error = "";
        String error_badurl = "";

        String response_received = "";
        int total_count;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String agent = preferences.getString("agent", "null");

            // room_no carries the room id taken from the launching intent.
            String chat_details = "&agent=" + agent + "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&room_no=" + room_id;

            // Appends one comp_id[] and qty[] pair per item whose quantity is above zero. For
            // example, items A at 2 and B at 1 give "&comp_id[]=A&qty[]=2&comp_id[]=B&qty[]=1".
            // With nothing chosen, the request is still sent without any pairs.
            for (int i = 0;i<model_complimentary_types.size();i++){
                Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(i);

                for (int j = 0;j<model_complimentary_type.getModel_complimentaries().size();j++){
                    Model_Complimentary model_complimentary = model_complimentary_type.getModel_complimentaries().get(j);

                    String comp_id = model_complimentary.getComp_id();
                    int selected = model_complimentary.getSelected();
                    if (selected>0){
                        chat_details += "&comp_id[]=" + comp_id + "&qty[]=" + selected;
                    }
                }
            }

            chat_details = chat_details.replace(" ", "%20");

            int postDataLength = chat_details.getBytes(Charset.forName("UTF-8")).length;

            try {

                URL url = new URL("https://api.example/hotelbookingdev/hotel/?form=RequestApps&action=addRequest");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(chat_details);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);

                System.out.println("Post parameters : " + chat_details);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String output;
                StringBuilder response = new StringBuilder();

                while ((output = in.readLine()) != null) {
                    response.append(output);
                }
                in.close();
                System.out.println("Result : " + response.toString());
                response_received = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                error_badurl = e + "";
            }



            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The same three-way outcome as getComplimentaryList: an IOException while online, an
            // offline device, or a parsed body.
            if (!error_badurl.equals("") && ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {
                ConnectionError.badurl_alert(error_badurl, Amenities_List.this);
            } else if (!ConnectionStatus.getInstance(getApplicationContext()).isOnline()) {

                ConnectionError.connection_alert(Amenities_List.this);

            } else {

                if (jsonCheck.isJSONValid(response_received)) {
                    try {
                        JSONObject jsonObj = new JSONObject(response_received);
                        // This endpoint reports failure under "error_message", not "error". error
                        // starts as "" and stays empty unless that key is present.
                        if (jsonObj.has("error_message")) {
                            error = jsonObj.getString("error_message");
                        } else {
                            // A body without "result" throws JSONException here. That leaves error
                            // empty as well, so it takes the success path below.
                            JSONObject json_result = jsonObj.getJSONObject("result");

                        }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e);
                    }
                    //checking got error or not?
                    if (error.equals("")) {

                        // The confirmation screen receives the parallel id and quantity lists
                        // built in the click handler, the typed message, and the hotel and company
                        // ids. finish() removes this screen from the back stack.
                        Intent amenities=new Intent(Amenities_List.this,Amenities_Confirmation.class);
                        amenities.putStringArrayListExtra("comp_id", compid);
                        amenities.putIntegerArrayListExtra("comqty", comqty);
                        Bundle bundle=new Bundle();
                        bundle.putString("MESSAGE",etMessage.getText().toString());
                        bundle.putString("HOTEL_ID",hotel_id);
                        bundle.putString("COMPANY_ID",company_id);
                        amenities.putExtras(bundle);
                        startActivity(amenities);
                        finish();

                    } else {
                        //not successful
                        Toast.makeText(getApplicationContext(),error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    ConnectionError.badurl_alert(response_received, Amenities_List.this);
                }
            }
        }
    }

    /**
     * Refreshes the locale each time the screen returns. It restarts agent polling when status is
     * "1" and rebuilds the drawer items.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences language_chosen = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_chosen.getString("language", "en");

        LocaleHelper.getLanguage(this);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        if (status.equals("1")) {
            // Each onResume creates a new handler and schedules a new polling loop.
            checkingAgentStatus();
        }

        new DrawerItem().DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same condition under which onResume created handlerCheckAgent.
        if (status.equals("1")){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Re-reads the status into a final local that shadows the field. When it is "1", schedules a
     * runnable 5000 ms later that reposts itself every 5000 ms and asks AgentCheckingClass to
     * check the agent.
     */
    private void checkingAgentStatus() {

        final String status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status);

        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The captured local already equalled "1" and is final, so this test always
                    // passes.
                    if (status.equals("1")) {
                        SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent_checking = loginPreferences.getString("agent", "");

                        // The check is skipped when the agent entry is missing (empty) or holds
                        // the string "null".
                        if (!agent_checking.equals("") && !agent_checking.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(Amenities_List.this);
                        }
                    }

                    // Reposts whether or not a check ran, so the loop keeps its 5-second cadence.
                    handlerCheckAgent.postDelayed(this, 5000);

                }
            }, 5000);
        }
    }
}
