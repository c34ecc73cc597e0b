/*
 * Shows the details of one hotel booking and lets the user cancel it or show a redemption QR code.
 * onCreate reads the booking, hotel and company ids from the launching intent, applies the stored
 * theme colors and chosen language, then starts HotelBookedJSON. That task's background GET fills
 * the room and extra lists and the price fields, and its onPostExecute writes them into the views.
 * Depending on allow_cancel and allow_redeem in that reply, it chains CancellationPolicy, which
 * stores the policy text that cancelbook_dialog later reads, and createQRCode, which renders a
 * bitmap through TextToImageEncode. Confirming the dialog posts the cancellation through
 * sendCancel_Booking, which on success refreshes the cached user profile and returns to the
 * booking list.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import android.text.Html;
import android.text.util.Linkify;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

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

/**
 * State lives in plain fields shared by the UI thread and the AsyncTask inner classes. Each task
 * writes fields in doInBackground, and the UI reads them only in onPostExecute or in later user
 * actions, so a field is meaningful only after the task that fills it has finished.
 */
public class Dashboard_Hotel_Details extends AppCompatActivity {

    //API
    String booking_id, hotel_id_from_dashboard;
    /**
     * Comes from the COMPANY_ID intent extra and is sent with the booking detail, policy and
     * cancel requests.
     */
    String company_id;
    /**
     * Read from LoginPreferences with the string "null" as the default, and passed unchanged in
     * the booking detail and cancel requests.
     */
    String agent;
    /**
     * An empty string means no policy text; CancellationPolicy overwrites it and cancelbook_dialog
     * chooses its layout from it.
     */
    String cancellation_policy = "";
    String toolbar_color;

    //json
    String hotel_id, hotel_name, date_from, date_to, booking_number, payment_method, status_hotel, date_booking;
    /**
     * Set from the booking detail reply. A value of 0 hides the cancel button; any other value
     * shows it and triggers the policy download.
     */
    int allow_cancel;
    /**
     * The QR code is produced only when allow_redeem is 1 and already_redeem is 0.
     */
    int allow_redeem;
    int already_redeem;
    /**
     * A URL template whose "<lat>" and "<lng>" markers are replaced with stored coordinates before
     * encoding.
     */
    String qr_url_redeem;
    /**
     * Each price is parsed from a string in the reply; an empty string or "null" becomes 0.0.
     */
    double room_price, extra_price, total_price, tax_price, deposit_price, discount_price;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    ArrayList<Model_Room> model_rooms = new ArrayList<>();
    ArrayList<Model_Extra> model_extras = new ArrayList<>();
    RecyclerView rv_roomlist, rv_extra;
    DrawerLayout drawer;
    RelativeLayout btnCancel;
    TextView txtDateCheckIn, txtDatecheckout, txtroomprice, txtextraprice, txttotalprice, txtdeposit;
    TextView txtBookNow, txtBooking_title, txtCheckIn_title, txtcheckout_title, txtExtras, txtextraprice_title, txttotalprice_title, txtdeposit_title, txtroomprice_title;
    LinearLayout extra_layout, qr_layout;

    // Colors
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, logo_color,
            icon_color, nav_top_color;
    /**
     * Read as an int with 0 as the default, unlike the other colors, which are strings.
     */
    int transparent_color;

    //Language
    String language;
    Resources resources_language;
    Context context_language;

    //Status Agent
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Created only inside checkingAgentStatus when status is "1"; onPause touches it under the
     * same condition, so both rely on status not changing in between.
     */
    Handler handlerCheckAgent;

    ImageView qr_img;
    /**
     * Written by createQRCode.doInBackground on a worker thread and read in that task's
     * onPostExecute on the UI thread.
     */
    Bitmap bitmap;
    /**
     * Used as both the width and height, in pixels, requested from the QR encoder.
     */
    public static final int QRcodeWidth = 500;

    RecyclerView rv_additional_drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The activity must be launched with extras, because getExtras() is dereferenced directly
        // for all three ids.
        Intent i = getIntent();
        booking_id = i.getExtras().getString("BOOKING_ID");
        hotel_id_from_dashboard = i.getExtras().getString("HOTEL_ID");
        company_id = i.getExtras().getString("COMPANY_ID");

        // color added
        SharedPreferences sp1 = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sp1.getString("primary", "null");
        secondary_color = sp1.getString("secondary", "null");
        tertiary_color = sp1.getString("tertiary", "null");
        button_color = sp1.getString("button", "null");
        title_color = sp1.getString("title", "null");
        dashboard_color = sp1.getString("dashboard", "null");
        nav_top_color = sp1.getString("nav_top", "null");
        logo_color = sp1.getString("logo", "null");
        icon_color = sp1.getString("icon", "null");
        toolbar_color = sp1.getString("toolbar", "null");
        transparent_color = sp1.getInt("transparent", 0);

        //preferences language
        SharedPreferences languagePrefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languagePrefs.getString("language", "en");
        String currentLang = LocaleHelper.getLanguage(Dashboard_Hotel_Details.this);
        currentLang.equalsIgnoreCase(language);

        // setLocale returns a context whose resources give the translated labels; every label
        // below is read from resources_language rather than from getResources().
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // The layout must be set before any findViewById call, or those calls return null.
        setContentView(R.layout.dashboard_hotel_details);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // The toggle's hamburger icon is turned off; the drawer opens from the right through the
        // menuRight item in onOptionsItemSelected instead.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

        // Status bar coloring needs API 21 or later; on older devices the default bar stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white toolbar gets a black status bar instead of a white one. The comparison is a
            // case-sensitive equals, so "#FFFFFF" does not take this branch and gives a white
            // status bar.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }


        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        //Check Agent Status
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Status "1" turns on the periodic agent check in onResume and its removal in onPause.
        status = login_page_activity_travel.getPreferences(Dashboard_Hotel_Details.this, "status");
        Log.d("status", status);

        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        agent = prefs.getString("agent", "null");

        rv_roomlist = (RecyclerView) findViewById(R.id.rv_roomlist);
        txtDateCheckIn = (TextView) findViewById(R.id.txtDateCheckIn);
        txtDatecheckout = (TextView) findViewById(R.id.txtDatecheckout);
        txtroomprice = (TextView) findViewById(R.id.txtroomprice);
        txtextraprice = (TextView) findViewById(R.id.txtextraprice);
        txttotalprice = (TextView) findViewById(R.id.txttotalprice);
        txtdeposit = (TextView) findViewById(R.id.txtdeposit);
        rv_extra = (RecyclerView) findViewById(R.id.rv_extra);

        extra_layout = (LinearLayout) findViewById(R.id.extra_layout);

        btnCancel = (RelativeLayout) findViewById(R.id.btnCancel);
        txtBookNow = (TextView) findViewById(R.id.txtBookNow);

        txtBooking_title = (TextView) findViewById(R.id.txtBooking_title);
        txtCheckIn_title = (TextView) findViewById(R.id.txtCheckIn_title);
        txtcheckout_title = (TextView) findViewById(R.id.txtcheckout_title);
        txtExtras = (TextView) findViewById(R.id.txtExtras);
        txtextraprice_title = (TextView) findViewById(R.id.txtextraprice_title);
        txttotalprice_title = (TextView) findViewById(R.id.txttotalprice_title);
        txtdeposit_title = (TextView) findViewById(R.id.txtdeposit_title);
        txtroomprice_title = (TextView) findViewById(R.id.txtroomprice_title);
        qr_img = (ImageView) findViewById(R.id.qr_img);
        qr_layout = (LinearLayout) findViewById(R.id.qr_layout);
        // Hidden until createQRCode has produced a bitmap; bookings that are not redeemable never
        // show it.
        qr_layout.setVisibility(View.GONE);


        //language
        txtroomprice_title.setText(resources_language.getString(R.string.booking_hotel_roomprice));
        // Uses booking_id as a provisional title; HotelBookedJSON.onPostExecute replaces it with a
        // bold title followed by booking_number.
        txtBooking_title.setText(resources_language.getString(R.string.booking_hotel_title) + " - " + booking_id);
        txtCheckIn_title.setText(resources_language.getString(R.string.booking_hotel_checkin));
        txtcheckout_title.setText(resources_language.getString(R.string.booking_hotel_checkout));
        txtExtras.setText(resources_language.getString(R.string.booking_hotel_extras));
        txtextraprice_title.setText(resources_language.getString(R.string.booking_hotel_extrasprice));
        txttotalprice_title.setText(resources_language.getString(R.string.booking_hotel_totalprice));
        txtdeposit_title.setText(resources_language.getString(R.string.booking_hotel_deposit));
        txtBookNow.setText(resources_language.getString(R.string.booking_hotel_cancel));

        // Must run after btnCancel and txtBookNow are bound, since setColor styles both.
        setColor();


        // Started only after every view is bound, because its onPostExecute writes into these
        // views and adapters.
        new HotelBookedJSON().execute();

        // Tapping opens the confirmation dialog; the request itself is sent only from that
        // dialog's Continue button.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelbook_dialog();
            }
        });
    }

    /**
     * Gives the cancel button a square rectangle filled with secondary_color and makes its label
     * button_color. Both strings must be valid Color.parseColor input.
     */
    public void setColor() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        shape.setColor(Color.parseColor(secondary_color));
        btnCancel.setBackgroundDrawable(shape);

        txtBookNow.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Encodes Value as a square QR matrix of QRcodeWidth pixels and converts it into a bitmap. An
     * IllegalArgumentException from the encoder makes it return null, and a WriterException
     * propagates to the caller, createQRCode, which catches it.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.DATA_MATRIX.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // One int per module in row-major order, so row y starts at index y times the width.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                // Set modules become the black resource color and clear ones white. For a 500-wide
                // matrix, module (3, 2) is stored at index 2*500+3 = 1003.
                pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 stores 16 bits per pixel, which is enough for two opaque colors.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Builds and shows the cancel confirmation dialog. Its text and the agreement checkbox depend
     * on cancellation_policy, so the result differs according to whether CancellationPolicy has
     * finished and returned any text.
     */
    private void cancelbook_dialog() {
        View dialog_view = getLayoutInflater().inflate(R.layout.popup_cancel_book, null);
        TextView txtBigTitle = (TextView) dialog_view.findViewById(R.id.txtBigTitle);
        Button btnCon = (Button) dialog_view.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialog_view.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialog_view.findViewById(R.id.txtMessage);
        TextView txtMessage2 = (TextView) dialog_view.findViewById(R.id.txtMessage2);
        RelativeLayout title_layout = (RelativeLayout) dialog_view.findViewById(R.id.title_layout);
        Button exitBtn = (Button) dialog_view.findViewById(R.id.exitBtn);

        final CheckBox checkAgree = (CheckBox) dialog_view.findViewById(R.id.checkAgree);


        txtBigTitle.setText("Confirm Cancel Booking");

        // The view was just inflated with a null root, so it normally has no parent; the check
        // detaches it if it has one, since a view can be in only one parent.
        if (dialog_view.getParent() != null) {
            ((ViewGroup) dialog_view.getParent()).removeView(dialog_view);
        }

        final Dialog cancel_book_dialog = new Dialog(this);
        cancel_book_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancel_book_dialog.setContentView(dialog_view);
        cancel_book_dialog.setCancelable(true);

        // Set dialog to full width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(cancel_book_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        cancel_book_dialog.getWindow().setAttributes(lp);
        cancel_book_dialog.getWindow().setGravity(Gravity.CENTER);

        // The dialog is shown before its texts and colors are set; the later setters update the
        // views already on screen.
        cancel_book_dialog.show();

        // booking_number comes from the booking detail reply; if that has not loaded, Java string
        // concatenation inserts the text "null".
        txtMessage.setText("You requested to cancel your booking for booking number " + booking_number);

        // With no policy text, the checkbox is pre-checked and hidden, so Continue goes straight
        // through. With a policy, the checkbox starts unchecked and the policy is shown with its
        // web, email and phone links made clickable.
        if (cancellation_policy.equals("")) {
            txtMessage2.setVisibility(View.VISIBLE);
            checkAgree.setChecked(true);
            checkAgree.setVisibility(View.GONE);
            txtMessage2.setText("Do you want to continue cancel your booking?");
        } else {
            checkAgree.setChecked(false);
            txtMessage2.setVisibility(View.VISIBLE);
            txtMessage2.setText(cancellation_policy);
            Linkify.addLinks(txtMessage2, Linkify.ALL);
        }
        btnCon.setText("Continue");
        btnCancel.setText("Cancel");

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        shape.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape);

        //drawable color
        Drawable[] layer01 = new Drawable[5];
        layer01[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layer01[1] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layer01[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layer01[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layer01[4] = new ColorDrawable(Color.parseColor("#ffffff"));

        LayerDrawable layerDrawable01 = new LayerDrawable(layer01);
        // Insets are in pixels. Layer 4, the white one, is inset 1 pixel at the top, right and
        // bottom and 0 at the left, so a 1-pixel gray line shows on those three sides.
        layerDrawable01.setLayerInset(0, 0, 0, 0, 0); //L, T, R, B
        layerDrawable01.setLayerInset(1, 1, 0, 0, 1); //L, T, R, B
        layerDrawable01.setLayerInset(2, 1, 1, 0, 0); //L, T, R, B
        layerDrawable01.setLayerInset(3, 1, 1, 1, 0); //L, T, R, B
        layerDrawable01.setLayerInset(4, 0, 1, 1, 1); //L, T, R, B

        LayerDrawable layerDrawable02 = new LayerDrawable(layer01);
        layerDrawable02.setLayerInset(0, 0, 0, 1, 0); //L, T, R, B
        layerDrawable02.setLayerInset(1, 1, 0, 0, 1); //L, T, R, B
        layerDrawable02.setLayerInset(2, 1, 1, 0, 0); //L, T, R, B
        layerDrawable02.setLayerInset(3, 1, 1, 1, 0); //L, T, R, B
        layerDrawable02.setLayerInset(4, 0, 1, 1, 1); //L, T, R, B


        // The same LayerDrawable instance is set as the background of both dialog buttons.
        btnCancel.setBackgroundDrawable(layerDrawable01);
        btnCon.setBackgroundDrawable(layerDrawable01);

        btnCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request goes out only when the checkbox is ticked, and the dialog
                // closes right after starting it. Otherwise a toast asks for agreement and the
                // dialog stays open.
                if (checkAgree.isChecked()) {
                    new sendCancel_Booking().execute();
                    cancel_book_dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "You must agree to the terms of cancellation to continue", Toast.LENGTH_LONG).show();
                }
                System.out.println(" >>>>>>>checkAgree " + checkAgree.isChecked());

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_book_dialog.dismiss();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_book_dialog.dismiss();
            }
        });

    }

    //Create progress dialog
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // If the context's window token is no longer valid, show throws BadTokenException; it
            // is caught so the dialog is still returned and configured.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view is set after show, replacing the stock progress layout with
        // R.layout.progressdialog.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * Only menuRight is handled here: it toggles the right-hand drawer between open and closed.
     * Every other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //Refresh Language
    @Override
    public void onResume() {
        super.onResume();

        //preferences language
        SharedPreferences languagePrefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languagePrefs.getString("language", "en");
        String currentLang = LocaleHelper.getLanguage(Dashboard_Hotel_Details.this);
        currentLang.equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // The agent polling loop starts on every resume while status is "1" and stops in onPause.
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        // The drawer lists are rebuilt on each resume from the current status and language state.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes pending messages with what 0 from the handler made in checkingAgentStatus, which
        // stops the re-posting loop while the activity is paused.
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    //Checking Agent Status
    private void checkingAgentStatus() {
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        // This local status shadows the field; the runnable below captures this value once, so
        // later preference changes do not affect the running loop.
        String status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        if (status.equals("1")) {
            final int delay = 5000;

            // A new Handler is created on each call, replacing the field, so onPause works on the
            // one from the latest onResume.
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = prefs.getString("agent", "");
                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Dashboard_Hotel_Details.this);
                        }
                    }

                    // The runnable re-posts itself after each run, whether or not the check ran,
                    // so the cycle repeats every 5000 ms until its messages are removed.
                    handlerCheckAgent.postDelayed(this, delay);

                }
            }, delay);
        }
    }

    /**
     * Shows a plain alert telling the user that a network connection is needed; OK only closes it.
     * Each task calls it from onPostExecute after an IOException.
     */
    public void connection_alert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("No Internet Connection");
        dialog.setMessage("You need to have mobile data or Wifi to access this");
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, but close the dialog
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the hotel's cancellation policy with a GET request and stores it in
     * cancellation_policy for cancelbook_dialog. It is started only from
     * HotelBookedJSON.onPostExecute when cancellation is allowed.
     */
    public class CancellationPolicy extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Dashboard_Hotel_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Uses the HOTEL_ID intent extra rather than the hotel_id parsed from the booking
            // reply.
            String url = "https://hotel-api.example/hotelbookingdev/hotel/?form=HotelApps&action=cancellationPolicy&company_id=" + company_id + "&hotel_id=" + hotel_id_from_dashboard;
            System.out.print(url);
            try {
                //Connect
                HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(url).openConnection()));
                urlConnection.setRequestMethod("GET");
                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                //Read
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();

                try {
                    JSONObject object = new JSONObject(sb.toString());

                    // The field changes only when both "result" and "cancellation_policy" are
                    // present; otherwise it keeps its previous value, initially the empty string.
                    if (object.has("result")) {
                        JSONObject result = object.getJSONObject("result");

                        if (result.has("cancellation_policy")) {
                            String cancellation = result.getString("cancellation_policy");

                            // Written on the worker thread; cancelbook_dialog reads it later on
                            // the UI thread, after the progress dialog for this task has been
                            // dismissed.
                            cancellation_policy = cancellation;

                        }
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (no_connection)
                connection_alert();
        }
    }

    /**
     * Refreshes the user's dashboard profile after a successful cancellation. It fetches the
     * profile with the stored aKey, caches the JSON in DashboardUserProfile, and parses the user
     * fields from the fresh reply or, if the request fails, from the earlier cache.
     */
    public class User_Profile extends AsyncTask<String, String, String> {
        String firstname, email, save, reputationgain, chances;
        double totalspend, credit;
        float spendF, creditF;
        ProgressDialog pd;
        int ic_email;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences prefs_userID = getSharedPreferences("LoginPreferences", MODE_PRIVATE);

            // The account key stored at login, defaulting to the string "null", is sent as the
            // aKey query parameter.
            String akey = prefs_userID.getString("aKey", "null");
            Calendar c = Calendar.getInstance();
            SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String datefirst = fd.format(c.getTime());
            String daysave;

            SharedPreferences prefs1 = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE);
            // The previously cached JSON is loaded first, so a failed request below still leaves
            // save with the last good reply, or "" if there was never one.
            save = prefs1.getString("dashboarduserprofilejson", "");
            prefs1.getString("saved_akey", "");
            // The save time defaults to the current time when nothing is stored, and is also reset
            // to it if an empty string was stored.
            daysave = prefs1.getString("datesave", datefirst);

            if (daysave.equals("")) {
                daysave = datefirst;
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            long diffHours;

            try {
                Date dateFirst = simpleDateFormat.parse(datefirst);
                Calendar first = Calendar.getInstance();
                first.setTime(dateFirst);

                Date dateLast = simpleDateFormat.parse(daysave);
                Calendar last = Calendar.getInstance();
                last.setTime(dateLast);

                // The millisecond difference divided by 1000 gives seconds. It is negative when
                // the save time is earlier than now.
                diffHours = (last.getTimeInMillis() - first.getTimeInMillis()) / 1000;

            } catch (ParseException e) {
                e.printStackTrace();
                diffHours = 0;
            }

            // Converts seconds to the hour part within a day. For example, 90000 seconds gives
            // 90000 % 86400 = 3600, and 3600 / 3600 = 1.
            long hours = diffHours % 86400 / 3600;

            // the key is left out of the printed URL
            String baseUrl = "https://deals-api.example/ios/dashboard.php?aKey=";
            String url = baseUrl + akey;

            // Only the base URL is logged, so the key itself does not appear in the console
            // output.
            System.out.print(baseUrl);
            try {
                //Connect
                HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(url).openConnection()));
                urlConnection.setRequestMethod("GET");
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + baseUrl);
                System.out.println("Response Code : " + responseCode);

                //Read
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();

                // On success, the fresh reply replaces the cached copy, both for parsing below and
                // in the preferences written next.
                save = sb.toString();

                //Store in prefs
                SharedPreferences prefs2 = getSharedPreferences("DashboardUserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefs2.edit();
                editor2.putString("dashboarduserprofilejson", sb.toString());
                editor2.putString("saved_akey", akey);
                editor2.putString("datesave", datefirst);
                editor2.apply();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            // An empty save means no fresh reply and no cache, so parsing is skipped and the
            // fields stay at their defaults.
            if (!save.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(save);
                    JSONObject dashboard = jsonObject.getJSONObject("dashboard");
                    JSONArray user = dashboard.getJSONArray("user");
                    // Every user entry overwrites the same fields, so with several entries the
                    // last one wins.
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject obj = user.getJSONObject(i);

                        email = obj.getString("email");
                        firstname = obj.getString("firstname");

                        String totalSpend = obj.getString("total_spend");

                        // The JSON literal null arrives as the string "null" through getString and
                        // maps to 0; any other text is trimmed and parsed, and a non-numeric value
                        // throws NumberFormatException.
                        if (totalSpend.equals("null")) {
                            totalspend = 0;
                        } else if (!totalSpend.equals("null")) {
                            totalspend = Double.valueOf(totalSpend.trim());
                        } else {
                            totalspend = 0.00;
                        }

                        // An email containing "@" clears any stored "icno". Otherwise, the entry
                        // is treated as an IC-number login: ic_email becomes 1, the "icno" value
                        // replaces email, and it is saved to LoginPreferences.
                        if (email.contains("@")) {
                            ic_email = 0;
                            email = obj.getString("email");

                            SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                            SharedPreferences.Editor removeID = loginPreferences.edit();
                            removeID.remove("icno");
                            removeID.apply();

                        } else {
                            ic_email = 1;
                            email = obj.getString("icno");

                            SharedPreferences loginPreferences2 = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                            SharedPreferences.Editor newicno = loginPreferences2.edit();
                            newicno.putString("icno", email);
                            newicno.apply();
                        }

                        String creditDouble = obj.getString("credit");

                        // A credit of "null" becomes 0.00; any other value is trimmed and parsed
                        // as a double.
                        if (!creditDouble.equals("null")) {
                            credit = Double.valueOf(creditDouble.trim());
                        } else {
                            credit = 0.00;
                        }

                        reputationgain = obj.getString("reputation_point");

                        // Null reputation and chances values are shown as "-" rather than the text
                        // "null".
                        if (reputationgain.equals("null")) {
                            reputationgain = "-";
                        }

                        chances = obj.getString("chances");
                        if (chances.equals("null")) {
                            chances = "-";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The cancel that started this refresh has already finished the activity, so no
            // alert can be shown on it then.
            if (no_connection && !isFinishing()) {
                connection_alert();
            }

        }
    }

    /**
     * Posts the cancellation for the current booking and, on success, refreshes the profile and
     * returns to the booking list; on a server error it shows the server's message.
     */
    public class sendCancel_Booking extends AsyncTask<String, String, String> {

        String agent_key;
        ProgressDialog pd;
        String email, password, success, error, error_message;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Dashboard_Hotel_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A form-encoded body built from the current fields. hotel_id here is the value parsed
            // by HotelBookedJSON, so the booking details must have loaded before a cancel is sent.
            String param = "&company_id=" + company_id +
                    "&agent=" + agent +
                    "&hotel_id=" + hotel_id +
                    "&booking_id=" + booking_id;
            // Content-Length is the UTF-8 byte count of the body. For plain ASCII ids it equals
            // the number of characters.
            int paramLength = param.getBytes(Charset.forName("UTF-8")).length;
            try {
                URL obj = new URL("https://hotel-api.example/hotelbookingdev/hotel/?form=BookingApps&action=cancelBooking");

                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(paramLength));
                con.setDoOutput(true);

                // Writing the body happens before getResponseCode, because reading the response
                // commits the request.
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + obj);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                //Read
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();
                System.out.println("Result : " + sb.toString());

                try {
                    JSONObject object = new JSONObject(sb.toString());
                    // A reply with error_message carries the server's reason. Without it, "none"
                    // marks success and result.status is read.
                    if (object.has("error_message")) {
                        error_message = object.getString("error_message");
                    } else {
                        error_message = "none";

                        JSONObject result = object.getJSONObject("result");
                        success = result.getString("status");
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            System.out.println("FINISH");
            // "none" means success: the profile is refreshed, a translated toast is shown, and the
            // booking list opens on page 0 while this activity finishes, so Back does not return
            // to the cancelled booking. A reply that could not be read leaves error_message null.
            if (no_connection) {
                connection_alert();
            } else if ("none".equals(error_message)) {
                new User_Profile().execute();
                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.booking_hotel_cancelmsg), Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Dashboard_Hotel_Details.this, Booking_List_WShuttle_Activity.class);
                intent.putExtra("PAGE", 0);
                startActivity(intent);
                finish();
            } else {
                // The server's error text is shown as-is and the user stays on this screen.
                Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows each booked room's name and quantity. It holds a reference to the list it is given
     * rather than a copy, so it reflects whatever that list contains when binding.
     */
    public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.RoomListViewHolder> {

        public class RoomListViewHolder extends RecyclerView.ViewHolder {

            TextView txtRoomName;
            TextView txtRoomQuantity;

            public RoomListViewHolder(View view) {
                super(view);
                txtRoomName = (TextView) view.findViewById(R.id.txtRoomName);
                txtRoomQuantity = (TextView) view.findViewById(R.id.txtRoomQuantity);
            }
        }

        Context c;
        ArrayList<Model_Room> model_rooms;

        public RoomListAdapter(Context c, ArrayList<Model_Room> model_rooms) {
            this.c = c;
            this.model_rooms = model_rooms;
        }

        @Override
        public RoomListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.cardview_dashboard_room_list, parent, false);

            return new RoomListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RoomListViewHolder holder, int position) {

            final Model_Room room = model_rooms.get(position);

            holder.txtRoomName.setText(room.getName());
            // Prefixes the count with "x", so a quantity of 2 shows as "x2".
            holder.txtRoomQuantity.setText("x" + room.getQuantity());

        }

        @Override
        public int getItemCount() {
            return model_rooms.size();
        }

    }

    /**
     * One room line from the booking detail reply: its id, display name and booked quantity.
     */
    public class Model_Room {

        String room_id;
        String name;
        int quantity;

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Lists the booked extras by name, reusing the room card ids; only the name is used.
     */
    public class ExtraListAdapter extends RecyclerView.Adapter<ExtraListAdapter.ExtraListViewHolder> {

        public class ExtraListViewHolder extends RecyclerView.ViewHolder {

            TextView txtRoomName;
            TextView txtRoomQuantity;

            public ExtraListViewHolder(View view) {
                super(view);
                txtRoomName = (TextView) view.findViewById(R.id.txtRoomName);
                txtRoomQuantity = (TextView) view.findViewById(R.id.txtRoomQuantity);

                // The quantity view exists in the card layout but is hidden, because extras carry
                // no quantity.
                txtRoomQuantity.setVisibility(View.GONE);
            }
        }

        Context c;
        ArrayList<Model_Extra> model_extras;

        public ExtraListAdapter(Context c, ArrayList<Model_Extra> model_extras) {
            this.c = c;
            this.model_extras = model_extras;
        }

        @Override
        public ExtraListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.cardview_dashboard_extra_list, parent, false);

            return new ExtraListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ExtraListViewHolder holder, int position) {

            final Model_Extra extra = model_extras.get(position);

            holder.txtRoomName.setText(extra.getName());
        }

        @Override
        public int getItemCount() {
            return model_extras.size();
        }

    }

    /**
     * One extra from the booking detail reply: its id and display name.
     */
    public class Model_Extra {

        String extra_id;
        String name;

        public String getExtra_id() {
            return extra_id;
        }

        public void setExtra_id(String extra_id) {
            this.extra_id = extra_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Renders the given text as a QR bitmap on a worker thread, then shows it in qr_img and
     * reveals qr_layout, with a progress dialog covering the screen meanwhile.
     */
    public class createQRCode extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String encoded;

        public createQRCode(String encoded) {
            this.encoded = encoded;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Dashboard_Hotel_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... string) {

            try {
                // The result goes into the activity's bitmap field, not into the task's return
                // value, which is always null.
                bitmap = TextToImageEncode(encoded);

            } catch (WriterException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The image is set before the layout is made visible, so it never appears empty.
            qr_img.setImageBitmap(bitmap);
            qr_layout.setVisibility(View.VISIBLE);
            pd.dismiss();
        }
    }

    /**
     * Loads the booking details with a GET request, fills model_rooms, model_extras, the price
     * fields and the redeem flags, then binds them to the views. Its onPostExecute decides whether
     * to fetch the cancellation policy and whether to build the QR code.
     */
    public class HotelBookedJSON extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Dashboard_Hotel_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The request combines the intent ids with the stored agent value; none of them is
            // URL-encoded.
            String url = "https://hotel-api.example/hotelbookingdev/hotel/?form=bookingapps&action=bookingdetail&company_id=" + company_id +
                    "&booking_id=" + booking_id + "&agent=" + agent + "&hotel_id=" + hotel_id_from_dashboard;
            System.out.print(url);
            try {
                //Connect
                HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(url).openConnection()));
                urlConnection.setRequestMethod("GET");
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                //Read
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();
                String result = sb.toString();

                try {
                    JSONObject object = new JSONObject(result);
                    // result, price, room_list and extra_list must all be present; getJSONObject
                    // and getJSONArray throw otherwise, and the catch below leaves every field
                    // unset.
                    JSONObject result_object = object.getJSONObject("result");
                    JSONObject price = result_object.getJSONObject("price");
                    JSONArray room_list = result_object.getJSONArray("room_list");
                    JSONArray extra_list = result_object.getJSONArray("extra_list");

                    // The lists are cleared before refilling, so running the task again does not
                    // duplicate rows.
                    model_rooms.clear();
                    for (int room_x = 0; room_x < room_list.length(); room_x++) {

                        JSONObject json_room = room_list.getJSONObject(room_x);
                        Model_Room model_room = new Model_Room();
                        String room_id_json = json_room.getString("room_id");
                        String name_json = json_room.getString("name");
                        int quantity_json = json_room.getInt("quantity");

                        model_room.setRoom_id(room_id_json);
                        model_room.setName(name_json);
                        model_room.setQuantity(quantity_json);
                        model_rooms.add(model_room);
                    }

                    model_extras.clear();
                    for (int extra_x = 0; extra_x < extra_list.length(); extra_x++) {

                        JSONObject json_extra = extra_list.getJSONObject(extra_x);
                        Model_Extra model_extra = new Model_Extra();

                        String name_json = json_extra.getString("name");
                        String extra_id_json = json_extra.getString("extra_id");

                        model_extra.setName(name_json);
                        model_extra.setExtra_id(extra_id_json);
                        model_extras.add(model_extra);
                    }

                    // These fields are read after the lists, so a missing key stops parsing there;
                    // the lists stay filled while the fields after that key keep their earlier
                    // values.
                    hotel_id = result_object.getString("hotel_id");
                    hotel_name = result_object.getString("hotel_name");
                    date_from = result_object.getString("date_from");
                    date_to = result_object.getString("date_to");
                    booking_number = result_object.getString("booking_number");
                    payment_method = result_object.getString("payment_method");
                    allow_cancel = result_object.getInt("allow_cancel");

                    // getString turns a JSON null into "null", which is treated the same as an
                    // empty string and becomes 0.00. Any other text must be numeric for
                    // parseDouble.
                    String price_room = price.getString("room");
                    if (price_room.equals("") || price_room.equals("null") || price_room.equals(null)) {
                        room_price = 0.00;
                    } else {
                        room_price = Double.parseDouble(price_room);
                    }

                    String price_extra = price.getString("extra");
                    if (price_extra.equals("") || price_extra.equals("null") || price_extra.equals(null)) {
                        extra_price = 0.00;
                    } else {
                        extra_price = Double.parseDouble(price_extra);
                    }

                    String price_total = price.getString("total");
                    if (price_total.equals("") || price_total.equals("null") || price_total.equals(null)) {
                        total_price = 0.00;
                    } else {
                        total_price = Double.parseDouble(price_total);
                    }

                    String price_tax = price.getString("tax");
                    if (price_tax.equals("") || price_tax.equals("null") || price_tax.equals(null)) {
                        tax_price = 0.00;
                    } else {
                        tax_price = Double.parseDouble(price_tax);
                    }

                    String price_deposit = price.getString("deposit");
                    if (price_deposit.equals("") || price_deposit.equals("null") || price_deposit.equals(null)) {
                        deposit_price = 0.00;
                    } else {
                        deposit_price = Double.parseDouble(price_deposit);
                    }

                    String price_discount = price.getString("discount");
                    if (price_discount.equals("") || price_discount.equals("null") || price_discount.equals(null)) {
                        discount_price = 0.00;
                    } else {
                        discount_price = Double.parseDouble(price_discount);
                    }

                    status_hotel = result_object.getString("status");
                    date_booking = result_object.getString("date_booking");

                    // getInt throws when the key is missing or not numeric, which skips
                    // qr_url_redeem below.
                    allow_redeem = result_object.getInt("allow_redeem");
                    already_redeem = result_object.getInt("already_redeem");
                    qr_url_redeem = result_object.getString("qr_url_redeem");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            txtDateCheckIn.setText(date_from);
            txtDatecheckout.setText(date_to);
            // Formats with two decimals and the MYR suffix, so a room price of 120.5 shows as
            // "120.50 MYR".
            txtroomprice.setText(String.format("%.2f", room_price) + " MYR");
            txtextraprice.setText(String.format("%.2f", extra_price) + " MYR");
            txttotalprice.setText(String.format("%.2f", total_price) + " MYR");
            txtdeposit.setText(String.format("%.2f", deposit_price) + " MYR");

            String bookingnum_colorText;
            // Bolds the translated title and appends the booking number from the reply, replacing
            // the provisional title set from booking_id in onCreate.
            bookingnum_colorText = "<b>" + resources_language.getString(R.string.booking_hotel_title) + "</b>" + " - " + booking_number;

            // Html.fromHtml with a mode flag exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtBooking_title.setText(Html.fromHtml(bookingnum_colorText, Html.FROM_HTML_MODE_COMPACT));
            } else {
                txtBooking_title.setText(Html.fromHtml(bookingnum_colorText));
            }

            // Adapters are created here, after parsing, so they bind the lists as just filled.
            RoomListAdapter roomListAdapter = new RoomListAdapter(Dashboard_Hotel_Details.this, model_rooms);
            rv_roomlist.setAdapter(roomListAdapter);
            rv_roomlist.setLayoutManager(new LinearLayoutManager(Dashboard_Hotel_Details.this));

            ExtraListAdapter extraListAdapter = new ExtraListAdapter(Dashboard_Hotel_Details.this, model_extras);
            rv_extra.setAdapter(extraListAdapter);
            rv_extra.setLayoutManager(new LinearLayoutManager(Dashboard_Hotel_Details.this));

            // The extras section is hidden entirely when the booking has no extras.
            if (model_extras.size() == 0) {
                extra_layout.setVisibility(View.GONE);
            } else {
                extra_layout.setVisibility(View.VISIBLE);
            }

            // allow_cancel decides whether the button appears. Only when it does is the policy
            // fetched, so cancelbook_dialog reads a policy only for cancelable bookings.
            if (allow_cancel == 0) {
                btnCancel.setVisibility(View.GONE);
            } else {

                new CancellationPolicy().execute();

                btnCancel.setVisibility(View.VISIBLE);
            }

            if (allow_redeem == 1 && already_redeem == 0) {

                // Coordinates come from PhoneData and default to "0.0" when nothing has been
                // stored.
                SharedPreferences loginPreferences2 = getSharedPreferences("PhoneData", MODE_PRIVATE);
                String latitude = loginPreferences2.getString("latitude", "0.0");
                String longitude = loginPreferences2.getString("longitude", "0.0");

                // Fills the template's markers: with latitude "3.1" and longitude "101.6", "<lat>"
                // becomes 3.1 and "<lng>" becomes 101.6 in the encoded text.
                String qr_url = qr_url_redeem.replace("<lat>", latitude).replace("<lng>", longitude);

                System.out.println(qr_url);

                // QR rendering runs in its own task, and its progress dialog appears while
                // CancellationPolicy may still be loading.
                new createQRCode(qr_url).execute();
            }

        }
    }
}
