/*
 * Lets a guest reach the in-room amenities list either by scanning a QR code or by typing a room
 * number and passcode that a remote server checks. onCreate reads the hotel and company ids from
 * the launching intent, the theme colours saved in the AppColorTheme preferences and the chosen
 * language, then styles a two-segment toggle that swaps the QR and passcode panels. The scan
 * button hands off to the camera screen once camera permission is held, while the submit button
 * runs the validationPasscode task, whose success opens Amenities_List for that room. The
 * right-side navigation drawer is filled from sign-in-dependent string arrays, and while signed in
 * a handler started in onResume and cleared in onPause polls the agent status every five seconds.
 */
package com.albeto.user.travelapp;

import android.Manifest;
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
import android.net.Uri;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Amenities_Scan_Firstpage extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions for the camera and matched again in
     * onRequestPermissionsResult; results carrying any other code are ignored there.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    String hotel_id, company_id;
    /**
     * Colour strings read in onCreate and handed to Color.parseColor when styling views; status
     * holds the saved sign-in flag, where "1" means signed in and selects the signed-in drawer and
     * the agent polling.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, status;
    /**
     * Backing list for the drawer adapter; it is cleared and refilled each time sign_in_item or
     * not_sign_in_item runs, so the repeated calls from onResume do not pile up duplicate rows.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Created in checkingAgentStatus and used to repost the periodic check; onPause removes its
     * pending messages.
     */
    Handler handlerCheckAgent;
    String agent;
    String language;
    int transparent_color;
    /**
     * Context and resources bound to the chosen language by LocaleHelper; the drawer arrays are
     * read through resources_language so item labels follow that language rather than the device
     * locale.
     */
    Context context_language;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent getIntent = getIntent();
        // The dashboard opens this screen without extras when the guest has no current stay.
        // Missing keys fall back to the empty string.
        Bundle extras = getIntent.getExtras() != null ? getIntent.getExtras() : new Bundle();
        hotel_id = extras.getString("HOTEL_ID","");
        company_id = extras.getString("COMPANY_ID","");
        // Each theme key falls back to the literal string "null" when it has not been saved.
        SharedPreferences SP = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = SP.getString("primary", "null");
        secondary_color = SP.getString("secondary", "null");
        tertiary_color = SP.getString("tertiary", "null");
        button_color = SP.getString("button", "null");
        title_color = SP.getString("title", "null");
        dashboard_color = SP.getString("dashboard", "null");
        nav_top_color = SP.getString("nav_top", "null");
        logo_color = SP.getString("logo", "null");
        icon_color = SP.getString("icon", "null");
        toolbar_color = SP.getString("toolbar", "null");
        transparent_color = SP.getInt("transparent", 0);

        SharedPreferences SPLang = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // The language defaults to "en" when no choice has been saved.
        language = SPLang.getString("language", "en");
        String lang = LocaleHelper.getLanguage(Amenities_Scan_Firstpage.this);
        if (lang.equalsIgnoreCase(language)) {

        }
        // resources_language must be set before sign_in_item or not_sign_in_item runs further
        // down, since both read their string arrays from it.
        context_language = LocaleHelper.setLocale(Amenities_Scan_Firstpage.this, language);
        resources_language = context_language.getResources();
        setContentView(R.layout.amenities_scan_firstpage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // With the indicator turned off, the drawer opens only through the menuRight action
        // handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);
        // Colouring the status bar needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
        // with the translucent flag cleared so that setStatusBarColor takes effect. An exact
        // "#ffffff" top colour is swapped for black; any other value, "#FFFFFF" in upper case
        // included, is parsed as given because equals is case-sensitive.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // getPreferences reads the saved sign-in flag; "1" picks the signed-in drawer items and
        // any other value the signed-out ones.
        status = login_page_activity_travel.getPreferences(Amenities_Scan_Firstpage.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            sign_in_item();
        } else {
            not_sign_in_item();
        }

        Button btnScan = (Button)findViewById(R.id.btnScan);
        Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
        Button btnQR = (Button)findViewById(R.id.btnQR);
        Button btnPasscode = (Button)findViewById(R.id.btnPasscode);

        LinearLayout qr_layout = (LinearLayout)findViewById(R.id.qr_layout);
        LinearLayout passcode_layout = (LinearLayout)findViewById(R.id.passcode_layout);

        EditText etRoom = (EditText) findViewById(R.id.etRoom);
        EditText etPasscode = (EditText)findViewById(R.id.etPasscode);

        LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.buttonlayout);
        TextView txtMessage = (TextView)findViewById(R.id.txtMessage);


        // The initial state matches a tap on btnQR: QR panel shown, passcode panel hidden, the QR
        // segment filled with the primary colour and white text.
        btnQR.setText("QR Code");
        btnPasscode.setText("Passcode");
        qr_layout.setVisibility(View.VISIBLE);
        passcode_layout.setVisibility(View.GONE);
        btnQR.setTextColor(getResources().getColor(R.color.white));
        btnPasscode.setTextColor(Color.parseColor(primary_color));

        // GradientDrawable corner radii come as four x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left, so 10,10,0,0,0,0,10,10 rounds only the left corners and makes
        // this the left half of a segmented control.
        GradientDrawable button = new GradientDrawable();
        button.setShape(GradientDrawable.RECTANGLE);
        float[] radii1 = new float[8];
        radii1[0] = 10;
        radii1[1] = 10;
        radii1[2] = 0;
        radii1[3] = 0;
        radii1[4] = 0;
        radii1[5] = 0;
        radii1[6] = 10;
        radii1[7] = 10;
        button.setCornerRadii(radii1);
        button.setColor(Color.parseColor(primary_color));
        btnQR.setBackgroundDrawable(button);

        // Radii 0,0,10,10,10,10,0,0 round only the right corners; the unselected segment is white
        // with a 1-pixel primary-colour outline and primary-colour text.
        GradientDrawable buttonPasscode = new GradientDrawable();
        buttonPasscode.setShape(GradientDrawable.RECTANGLE);
        float[] radii2 = new float[8];
        radii2[0] = 0;
        radii2[1] = 0;
        radii2[2] = 10;
        radii2[3] = 10;
        radii2[4] = 10;
        radii2[5] = 10;
        radii2[6] = 0;
        radii2[7] = 0;
        buttonPasscode.setCornerRadii(radii2);
        buttonPasscode.setColor(getResources().getColor(R.color.white));
        buttonPasscode.setStroke(1, Color.parseColor(primary_color));
        btnPasscode.setBackgroundDrawable(buttonPasscode);

        // One drawable with all four corners rounded to 10 is shared by btnScan and btnSubmit.
        GradientDrawable buttonMain = new GradientDrawable();
        buttonMain.setShape(GradientDrawable.RECTANGLE);
        float[] radiiMain = new float[8];
        radiiMain[0] = 10;
        radiiMain[1] = 10;
        radiiMain[2] = 10;
        radiiMain[3] = 10;
        radiiMain[4] = 10;
        radiiMain[5] = 10;
        radiiMain[6] = 10;
        radiiMain[7] = 10;
        buttonMain.setCornerRadii(radiiMain);
        buttonMain.setColor(Color.parseColor(secondary_color));

        btnScan.setBackgroundDrawable(buttonMain);
        btnScan.setTextColor(Color.parseColor(button_color));

        btnSubmit.setBackgroundDrawable(buttonMain);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        // Without a hotel id neither scanning nor passcode entry is offered, so the button row and
        // its message are hidden.
        if (hotel_id.equals("")){
           buttonLayout.setVisibility(View.GONE);
           txtMessage.setVisibility(View.GONE);
        }

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Check if has permission
                if (ContextCompat.checkSelfPermission(Amenities_Scan_Firstpage.this, Manifest.permission.CAMERA) == -1) {
                    // A result of -1 is PERMISSION_DENIED; the user's answer arrives in
                    // onRequestPermissionsResult, which opens the camera screen in the same way as
                    // the branch below.
                    ActivityCompat.requestPermissions(Amenities_Scan_Firstpage.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                }
                // Already has permission, so open the camera activity.
                else {
                    // OPEN_PAGE "request" is passed to Concierge_Scan_Updated, and finish removes
                    // this screen from the back stack.
                    Intent openCamera = new Intent(Amenities_Scan_Firstpage.this, Concierge_Scan_Updated.class);
                    openCamera.putExtra("OPEN_PAGE", "request");
                    startActivity(openCamera);
                    finish();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passcode = etPasscode.getText().toString();
                String room_no = etRoom.getText().toString();
                // Spaces are stripped anywhere in both fields, so " 12 3" becomes "123"; the check
                // runs only when both are non-empty afterwards, otherwise the tap does nothing.
                String passcode2 = passcode.replace(" ","");
                String room_no2 = room_no.replace(" ","");
                if (!passcode2.equals("")&&!room_no2.equals("")){
                   // A new task is built on each tap because an AsyncTask instance can be executed
                   // only once.
                   new validationPasscode(room_no2,passcode2).execute();
                }
            }
        });

        btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the initial QR selection; fresh drawables are built on each tap rather
                // than reusing the ones from onCreate.
                qr_layout.setVisibility(View.VISIBLE);
                passcode_layout.setVisibility(View.GONE);
                btnQR.setTextColor(getResources().getColor(R.color.white));
                btnPasscode.setTextColor(Color.parseColor(primary_color));

                GradientDrawable button = new GradientDrawable();
                button.setShape(GradientDrawable.RECTANGLE);
                float[] radii1 = new float[8];
                radii1[0] = 10;
                radii1[1] = 10;
                radii1[2] = 0;
                radii1[3] = 0;
                radii1[4] = 0;
                radii1[5] = 0;
                radii1[6] = 10;
                radii1[7] = 10;
                button.setCornerRadii(radii1);
                button.setColor(Color.parseColor(primary_color));
                btnQR.setBackgroundDrawable(button);

                GradientDrawable button1 = new GradientDrawable();
                button1.setShape(GradientDrawable.RECTANGLE);
                float[] radii2 = new float[8];
                radii2[0] = 0;
                radii2[1] = 0;
                radii2[2] = 10;
                radii2[3] = 10;
                radii2[4] = 10;
                radii2[5] = 10;
                radii2[6] = 0;
                radii2[7] = 0;
                button1.setCornerRadii(radii2);
                button1.setColor(getResources().getColor(R.color.white));
                button1.setStroke(1, Color.parseColor(primary_color));
                btnPasscode.setBackgroundDrawable(button1);
            }
        });

        btnPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the QR handler: the passcode segment takes the filled right-rounded
                // shape and the QR segment becomes the white, outlined left half.
                qr_layout.setVisibility(View.GONE);
                passcode_layout.setVisibility(View.VISIBLE);
                btnQR.setTextColor(Color.parseColor(primary_color));
                btnPasscode.setTextColor(getResources().getColor(R.color.white));

                GradientDrawable button = new GradientDrawable();
                button.setShape(GradientDrawable.RECTANGLE);
                float[] radii1 = new float[8];
                radii1[0] = 0;
                radii1[1] = 0;
                radii1[2] = 10;
                radii1[3] = 10;
                radii1[4] = 10;
                radii1[5] = 10;
                radii1[6] = 0;
                radii1[7] = 0;
                button.setCornerRadii(radii1);
                button.setColor(Color.parseColor(primary_color));
                btnPasscode.setBackgroundDrawable(button);

                GradientDrawable button1 = new GradientDrawable();
                button1.setShape(GradientDrawable.RECTANGLE);
                float[] radii2 = new float[8];
                radii2[0] = 10;
                radii2[1] = 10;
                radii2[2] = 0;
                radii2[3] = 0;
                radii2[4] = 0;
                radii2[5] = 0;
                radii2[6] = 10;
                radii2[7] = 10;
                button1.setCornerRadii(radii2);
                button1.setColor(getResources().getColor(R.color.white));
                button1.setStroke(1, Color.parseColor(primary_color));
                btnQR.setBackgroundDrawable(button1);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled; an empty grantResults array, which Android delivers
        // when the request is interrupted, is treated like a denial and shows the toast.
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent openCamera = new Intent(Amenities_Scan_Firstpage.this, Concierge_Scan_Updated.class);
                openCamera.putExtra("OPEN_PAGE", "request");
                startActivity(openCamera);
                finish();
            } else {
                Toast.makeText(Amenities_Scan_Firstpage.this, "Permission not received",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the spinner dialog used while the passcode check runs. The dialog is shown first and
     * then given the custom progressdialog layout on a transparent window background, so only that
     * layout is visible; a BadTokenException from show, raised when the context's window can no
     * longer host a dialog, is swallowed and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {}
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
        // The menuRight action toggles the drawer anchored to the right edge; every other item
        // falls through to the default handling.
        int id = item.getItemId();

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
     * Fills the drawer with the signed-out entries, pairing each label in NotSignInItem with the
     * id at the same index in NotSignInItemID and skipping the entry whose id is "distance_mode".
     * The id array must be at least as long as the label array, since it is indexed by the label
     * loop. A new adapter and layout manager are attached on every call.
     */
    public void not_sign_in_item() {
        drawer_item_models.clear();

        List<String> NotItem = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItem));
        List<String> NotItemID = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItemID));
        for (int i = 0; i < NotItem.size(); i++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            if(!NotItemID.get(i).equals("distance_mode")){
                drawer_item_model.setName(NotItem.get(i));
                drawer_item_model.setId(NotItemID.get(i));
                drawer_item_models.add(drawer_item_model);
            }
        }

        Nav_NotSignIn_Travel_Adapter nav_notsignin_travel_adapter = new Nav_NotSignIn_Travel_Adapter(Amenities_Scan_Firstpage.this, drawer_item_models, drawer,rv_drawer, rv_additional_drawer);
        rv_drawer.setAdapter(nav_notsignin_travel_adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_drawer.setLayoutManager(layoutManager);
    }

    /**
     * Same as not_sign_in_item but reads SignInItem and SignInItemID and uses the signed-in
     * adapter; for example labels [A, B, C] with ids [x, distance_mode, y] yield two rows, A with
     * x and C with y.
     */
    public void sign_in_item() {
        drawer_item_models.clear();

        List<String> Item = Arrays.asList(resources_language.getStringArray(R.array.SignInItem));
        List<String> ItemID = Arrays.asList(resources_language.getStringArray(R.array.SignInItemID));
        for (int i = 0; i < Item.size(); i++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            if(!ItemID.get(i).equals("distance_mode")){
                drawer_item_model.setName(Item.get(i));
                drawer_item_model.setId(ItemID.get(i));
                drawer_item_models.add(drawer_item_model);
            }
        }

        Nav_SignIn_Travel_Adapter nav_signin_travel_adapter = new Nav_SignIn_Travel_Adapter(Amenities_Scan_Firstpage.this, drawer_item_models, drawer,rv_drawer,rv_additional_drawer);
        rv_drawer.setAdapter(nav_signin_travel_adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_drawer.setLayoutManager(layoutManager);
    }

    /**
     * Shows a one-button alert for missing connectivity; OK just cancels the dialog.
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

    /**
     * Re-reads the language whenever the screen returns, so a change made on another screen
     * reaches the drawer labels; the drawer is rebuilt from the status read in onCreate, and
     * polling starts only when that status is "1".
     */
    public void onResume(){
        super.onResume();

        SharedPreferences SPLang = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = SPLang.getString("language", "en");
        String lang = LocaleHelper.getLanguage(Amenities_Scan_Firstpage.this);
        if (lang.equalsIgnoreCase(language)) {

        }
        context_language = LocaleHelper.setLocale(Amenities_Scan_Firstpage.this, language);
        resources_language = context_language.getResources();
        
        if (status.equals("1")) {
            sign_in_item();
            checkingAgentStatus();
        } else {
            not_sign_in_item();
        }

    }

    // Stops the periodic agent status check
    public void onPause() {
        super.onPause();
        // Uses the same status field as onResume, so it pairs with the polling started there.
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    // Checks the agent status every 5 seconds while signed in
    private void checkingAgentStatus() {
        // This local status, re-read from preferences, shadows the field, and the runnable below
        // captures this local value rather than the field.
        String status = new Login_Page_Activity_Travel().getPreferences(Amenities_Scan_Firstpage.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            final int delay = 5000; //milliseconds

            // The runnable reposts itself after every run, so the check repeats every 5000 ms
            // until onPause removes it; each run re-reads the agent and calls AgentCheckingClass
            // only when it is neither empty nor the string "null".
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {
                        String agent = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("agent", "");
                        if (!agent.equals("") && !agent.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(Amenities_Scan_Firstpage.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, delay);
                }
            }, delay);
        }
    }

     /**
      * Checks the room number and passcode against the server off the main thread, then either
      * opens the amenities list or reports the failure. Results pass from doInBackground to
      * onPostExecute through fields, since the returned value is always null.
      */
     public class validationPasscode extends AsyncTask<String, String, String> {

        /**
         * error_badurl stays empty unless an IOException occurs, and onPostExecute relies on that
         * to tell network failures apart from a rejected passcode.
         */
        String error_badurl = "", response_received = "";
        String room_no, passcode, result_status, error_message, success;
        int product_count;
        ProgressDialog pd;

        public validationPasscode(String room_no, String passcode) {
            this.room_no = room_no;
            this.passcode = passcode;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the main thread before the request starts and dismissed in
            // onPostExecute.
            pd = Amenities_Scan_Firstpage.createProgressDialog(Amenities_Scan_Firstpage.this);
            pd.show();
        }
        @Override
        protected String doInBackground(String... param) {
            // The agent id comes from LoginPreferences and defaults to empty; room number and
            // passcode go through Uri.encode so characters such as & or # stay inside their query
            // values.
            String agent = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("agent", "");
            String rest = "/hotelbookingdev/hotel/?form=RequestApps&action=checkPasscode&agent=" + agent + "&hotel_id="+hotel_id+"&room_no="+Uri.encode(room_no)+"&passcode="+Uri.encode(passcode);
            String url = "https://my.travelportal.example" + rest;
            HttpURLConnection con = null;
            try {
                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                // getResponseCode sends the request; for error status codes getInputStream throws
                // an IOException, which lands in the catch below.
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                StringBuilder result = new StringBuilder();
                String inputLine;

                try {
                    // Lines are joined without separators, which is enough for the single JSON
                    // document the reply is parsed as.
                    while ((inputLine = in.readLine()) != null) {
                        result.append(inputLine);
                    }
                } finally {
                    in.close();
                }
                System.out.println(result.toString());

                response_received = result.toString();
                try {
                    // A reply containing error_message keeps that text; otherwise result.status is
                    // read and error_message is set to "none", the success marker checked in
                    // onPostExecute. A malformed reply throws JSONException and leaves
                    // error_message null.
                    JSONObject JsonObject = new JSONObject(response_received);

                    if (JsonObject.has("error_message")) {
                        error_message = JsonObject.getString("error_message");
                    } else {
                        JSONObject result3 = JsonObject.getJSONObject("result");
                        result_status = result3.getString("status");

                        error_message = "none";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch(IOException e){
                Log.e("error", "cannot fetch data 1");
                error_badurl = "" + e;
            } finally {
                if (con != null) {
                    // The connection is disconnected on every path, including after an
                    // IOException.
                    con.disconnect();
                }
            }
            return null;
        }

        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            pd.dismiss();

            // The comparison is written as "none".equals(...) so that a null error_message, left
            // by a failed request, does not throw. A request that threw shows its error, and any
            // other failure goes to the toast.
            if ("none".equals(error_message)){
                // ROOM_ID carries the space-stripped room number that the server accepted;
                // SCAN_FROM "room" tells the list how it was reached, and FLAG_ACTIVITY_CLEAR_TOP
                // is set before this screen finishes.
                Intent go_to_product_list = new Intent(Amenities_Scan_Firstpage.this, Amenities_List.class);
                go_to_product_list.putExtra("ROOM_ID",room_no);
                go_to_product_list.putExtra("HOTEL_ID",hotel_id);
                go_to_product_list.putExtra("COMPANY_ID", company_id);
                go_to_product_list.putExtra("SCAN_FROM","room");
                go_to_product_list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(go_to_product_list);
                finish();
            }
            else if (!error_badurl.equals("")){
                // The alert receives the text of the caught exception.
                ConnectionError.badurl_alert(error_badurl, Amenities_Scan_Firstpage.this);
            }
            else{
                Toast.makeText(getApplicationContext(), "Invalid passcode or room number", Toast.LENGTH_LONG).show();
            }
        }
    }

}
