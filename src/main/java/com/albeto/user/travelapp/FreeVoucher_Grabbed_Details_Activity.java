/*
 * Shows one grabbed voucher, chosen by the ID_PRODUCT extra, and lets the user redeem it either by
 * typing a code or by showing a QR code. onCreate reads the theme colors and language, wires the
 * views and starts two background tasks. getData loads the voucher details and description into
 * fields and then into the views. getQR asks the server for an encoded value and, on "Success",
 * hands it to createQRCode, which renders the bitmap and builds the QR dialog. The Insert Code and
 * Scan QR buttons work as a two-part toggle, and postRedeem sends the typed code and shows the
 * server's answer in txtMessageRedeem. onResume rebuilds the side drawer and, for agent users,
 * starts a repeating five-second agent check.
 */
package com.albeto.user.travelapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * The fields below are shared between onCreate, the click listeners and the inner AsyncTask
 * classes. The tasks write the string fields on worker threads, and their onPostExecute methods
 * read them back on the main thread.
 */
public class FreeVoucher_Grabbed_Details_Activity extends AppCompatActivity {

    /**
     * Right-side navigation drawer, opened and closed from the menuRight action item because the
     * toggle's indicator is disabled.
     */
    DrawerLayout drawer;

    /**
     * Side length in pixels of the square QR bitmap. TextToImageEncode also passes it as the row
     * stride in setPixels.
     */
    public static final int QRcodeWidth = 500;

    TextView txtVoucher_No;
    TextView txtName;
    TextView txtDateGrab;
    TextView txtDateExpired;
    TextView txtMessage, txtRedeemAt, txtAddress, txtMessageRedeem;
    EditText etredemption;

    /**
     * Filled by getData from the last entry of the response's "vou" array; expired_voucher must
     * parse as yyyy-MM-dd for the day count to be computed.
     */
    String status_voucher,expired_voucher,svid;
    /**
     * Built by qrCustomDialog only after createQRCode finishes, so it stays null until the server
     * has returned a QR value, and the Scan button does nothing until then.
     */
    Dialog qr_dialog;
    ImageView qr_img;

    /**
     * Also filled by getData; if date_receive, expired_voucher, redeemat or address is null the
     * details stay hidden. latitude, longtitude and redeemat make up the map query in showMap.
     */
    String date_receive,voucher_no,title_voucher,redeemat,address,latitude,longtitude;
    String filepath;

    Button btnInsertCode,btnScan;
    LinearLayout etredemption_layout_big;
    RelativeLayout etredemption_layout;

    ScrollView scrollview;

    RelativeLayout desc;
    TextView txtDesc;
    String description;
    Button buttondesc,buttoncall,buttonlocation,buttonredeem;
    RelativeLayout main_layout;

    /**
     * Holds the last element of the "desc" array once getData has run.
     */
    JSONObject jsonObject;

    /**
     * QR image written by createQRCode on its worker thread and read in its onPostExecute; it
     * stays null when encoding fails on the first run.
     */
    Bitmap bitmap;

    /**
     * Phone number from getData, used to build the dial intent.
     */
    String mtel;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    RecyclerView rv_additional_drawer, rv_drawer;

    /**
     * Created by checkingAgentStatus; its runnable posts itself again every 5000 ms.
     */
    Handler handlerCheckAgent;

    String vid;
    ImageView imagetv;

    /**
     * Theme colors stored as strings in the AppColorTheme preferences; any of them passed to
     * Color.parseColor must be a color string it accepts, such as "#ffffff".
     */
    String primary_color,
            secondary_color,
            tertiary_color,
            button_color,
            title_color,
            dashboard_color,
            nav_top_color,
            logo_color,
            icon_color,
            toolbar_color;

    int transparent_color;

    /**
     * 0 while the description panel is hidden and 1 while it is shown; buttondesc switches it.
     */
    int desc_clicked=0;

    /**
     * Login status read from preferences; the value "1" turns on the agent polling in onResume and
     * its handling in onPause.
     */
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;

    String language;

    /**
     * Context and Resources for the stored language; every localized string on this screen is read
     * from resources_language, not from the activity's own resources.
     */
    Context context_language;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent =this.getIntent();
        Bundle b = intent.getExtras();

        // ID_PRODUCT must be present in the extras; it is the deal id that every request sends.
        vid = b.getString("ID_PRODUCT");

        SharedPreferences prefs = getSharedPreferences("AppColorTheme", MODE_PRIVATE);

        primary_color = prefs.getString("primary", "null");
        secondary_color = prefs.getString("secondary", "null");
        tertiary_color = prefs.getString("tertiary", "null");
        button_color = prefs.getString("button", "null");
        title_color = prefs.getString("title", "null");
        dashboard_color = prefs.getString("dashboard", "null");
        nav_top_color = prefs.getString("nav_top", "null");
        logo_color = prefs.getString("logo", "null");
        icon_color = prefs.getString("icon", "null");
        toolbar_color = prefs.getString("toolbar", "null");
        transparent_color = prefs.getInt("transparent", 0);

        SharedPreferences prefs_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefs_language.getString("language", "en");
        String new_language = LocaleHelper.getLanguage(this);

        String default_language = "";

        if( new_language.equalsIgnoreCase(language)){
            default_language = language;
        }else{
            default_language = language;
        }

        // The locale context uses the stored language choice, which falls back to "en" when none
        // was saved.
        context_language = LocaleHelper.setLocale(this, default_language);
        resources_language = context_language.getResources();

        setContentView(R.layout.voucher_grabbed_details_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // nav_top_color tints the toolbar, and the blank title leaves only the action items
        // visible.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // With the indicator turned off no drawer icon appears, so the right drawer is reached
        // through the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);

        /* Set the status bar color */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // When the top bar is exactly "#ffffff" (an exact, case-sensitive match) the status
            // bar is painted black; any other value is used as the status bar color.
            if( nav_top_color.equals("#ffffff") ){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        // Login_Page_Activity_Travel is created here only to reach its getPreferences helper for
        // the stored status.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        //Coba get status dulu
        status = login_page_activity_travel.getPreferences(FreeVoucher_Grabbed_Details_Activity.this,"status");

        Log.d("status",status);

        txtVoucher_No = (TextView) findViewById(R.id.txtVoucher_No);
        txtName=(TextView)findViewById(R.id.txtName);
        txtDateGrab=(TextView)findViewById(R.id.txtDateGrab);
        txtDateExpired=(TextView)findViewById(R.id.txtDateExpired);
        txtMessage=(TextView)findViewById(R.id.txtMessage);
        txtRedeemAt=(TextView)findViewById(R.id.txtRedeemAt);
        txtAddress=(TextView)findViewById(R.id.txtAddress);
        etredemption = (EditText) findViewById(R.id.etredemption);
        txtMessageRedeem=(TextView)findViewById(R.id.txtMessageRedeem);
        etredemption_layout_big=(LinearLayout)findViewById(R.id.etredemption_layout_big);
        etredemption_layout=(RelativeLayout)findViewById(R.id.etredemption_layout);
        scrollview=(ScrollView)findViewById(R.id.scrollview);
        btnInsertCode=(Button)findViewById(R.id.btnInsertCode);
        btnScan=(Button)findViewById(R.id.btnScan);
        txtDesc=(TextView)findViewById(R.id.txtDesc);
        desc=(RelativeLayout)findViewById(R.id.desc);
        buttoncall=(Button)findViewById(R.id.buttoncall);
        buttondesc=(Button)findViewById(R.id.buttondesc);
        buttonlocation=(Button)findViewById(R.id.buttonlocation);
        imagetv=(ImageView)findViewById(R.id.imagetv);
        buttonredeem=(Button)findViewById(R.id.buttonredeem);
        main_layout=(RelativeLayout)findViewById(R.id.main_layout);

        // AsyncTask.execute runs tasks one after another on the shared serial executor, so getQR's
        // request goes out before getData's. Each task then updates its own views in
        // onPostExecute.
        new getQR().execute();

        new getData().execute();

        buttondesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap after description has loaded renders it as HTML, fetching remote
                // images through PicassoImageGetter and drawing lists through HtmlTagHandler;
                // LinkMovementMethod makes the links tappable. Before getData has set description
                // the tap does nothing.
                if (desc_clicked == 0 && description != null) {
                    txtDesc.setVisibility(View.VISIBLE);
                    desc.setVisibility(View.VISIBLE);
                    txtDesc.setMovementMethod(new LinkMovementMethod());
                    txtDesc.setText(Html.fromHtml(description, new PicassoImageGetter(txtDesc), new HtmlTagHandler()));
                    desc_clicked = 1;
                } else if (desc_clicked == 1) {
                    txtDesc.setVisibility(View.GONE);
                    desc.setVisibility(View.GONE);
                    desc_clicked = 0;
                }
            }
        });

        buttoncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the user still places the call.
                Uri number = Uri.parse("tel:"+mtel);
                Intent callIntent = new Intent(Intent.ACTION_DIAL,number);
                startActivity(callIntent);
            }
        });

        buttonlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });

        // GradientDrawable corner radii come as x,y pairs for the top-left, top-right,
        // bottom-right and bottom-left corners, so eight 10s round all four corners of the redeem
        // button.
        GradientDrawable gradientDrawable_button2 = new GradientDrawable();
        gradientDrawable_button2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable_button2.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable_button2.setColor(Color.parseColor(secondary_color));
        buttonredeem.setBackgroundDrawable(gradientDrawable_button2);
        buttonredeem.setTextColor(Color.parseColor("#ffffff"));

        buttonredeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is sent as typed, and the server's reply decides which message is
                // shown.
                String vcode = etredemption.getText().toString();

                new postRedeem(vcode).execute();
            }
        });

        btnInsertCode.setText(resources_language.getString(R.string.insertcode));
        btnScan.setText(resources_language.getString(R.string.scan_QR));

        // Sets the toggle's starting state. Insert Code is selected: filled with primary_color,
        // white text, and its left corners rounded by {10,10,0,0,0,0,10,10}. Scan is unselected:
        // white fill, a 1 px primary outline, and rounded right corners.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{10, 10, 0, 0, 0, 0, 10, 10});
        gradientDrawable.setColor(Color.parseColor(primary_color));
        btnInsertCode.setBackgroundDrawable(gradientDrawable);
        btnInsertCode.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable1.setCornerRadii(new float[]{0, 0, 10, 10, 10, 10, 0, 0});
        gradientDrawable1.setColor(getResources().getColor(R.color.white));
        gradientDrawable1.setStroke(1, Color.parseColor(primary_color));
        btnScan.setBackgroundDrawable(gradientDrawable1);
        btnScan.setTextColor(Color.parseColor(primary_color));

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to show until createQRCode has built the dialog, so until then
                // the tap changes nothing.
                if (qr_dialog == null) {
                    return;
                }
                // Swaps the toggle so Scan becomes the filled half and Insert Code the outlined
                // half; the code field and the redeem button are hidden while the dialog is up.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{0, 0, 10, 10, 10, 10, 0, 0});
                gradientDrawable.setColor(Color.parseColor(primary_color));
                btnScan.setBackgroundDrawable(gradientDrawable);
                btnScan.setTextColor(getResources().getColor(R.color.white));

                GradientDrawable gradientDrawable1 = new GradientDrawable();
                gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable1.setCornerRadii(new float[]{10, 10, 0, 0, 0, 0, 10, 10});
                gradientDrawable1.setColor(getResources().getColor(R.color.white));
                gradientDrawable1.setStroke(1, Color.parseColor(primary_color));
                btnInsertCode.setBackgroundDrawable(gradientDrawable1);
                btnInsertCode.setTextColor(Color.parseColor(primary_color));

                etredemption_layout.setVisibility(View.GONE);
                buttonredeem.setVisibility(View.GONE);

                // Dismissing the dialog runs the listener set in qrCustomDialog, which reverses
                // the swap above.
                qr_dialog.show();
            }
        });

        btnInsertCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same styling as the dismiss listener: Insert Code selected and code
                // entry shown.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{10, 10, 0, 0, 0, 0, 10, 10});
                gradientDrawable.setColor(Color.parseColor(primary_color));
                btnInsertCode.setBackgroundDrawable(gradientDrawable);
                btnInsertCode.setTextColor(getResources().getColor(R.color.white));

                GradientDrawable gradientDrawable1 = new GradientDrawable();
                gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable1.setCornerRadii(new float[]{0, 0, 10, 10, 10, 10, 0, 0});
                gradientDrawable1.setColor(getResources().getColor(R.color.white));
                gradientDrawable1.setStroke(1, Color.parseColor(primary_color));
                btnScan.setBackgroundDrawable(gradientDrawable1);
                btnScan.setTextColor(Color.parseColor(primary_color));

                etredemption_layout.setVisibility(View.VISIBLE);
                buttonredeem.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a new QR dialog from popup_qr_redeem on each call and stores the dialog and qr_img in
     * fields. createQRCode calls it before setting the image, so qr_img is valid only after this
     * has run.
     */
    private void qrCustomDialog(){


        View view = getLayoutInflater().inflate(R.layout.popup_qr_redeem,null);

        TextView title = (TextView)view.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout = (RelativeLayout)view.findViewById(R.id.title_layout);
        RelativeLayout exitBtn_layout = (RelativeLayout)view.findViewById(R.id.exitBtn_layout);
        qr_img = (ImageView) view.findViewById(R.id.qr_img);
        Button btnDialog = (Button)view.findViewById(R.id.exitBtn);

        if (view.getParent()!= null)
            ((ViewGroup)view.getParent()).removeView(view);

        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(resources_language.getString(R.string.scan_QR));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // All radii set to zero give the title strip square corners.
        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gradientDrawable.setColor(Color.parseColor(primary_color));
        title_layout.setBackgroundDrawable(gradientDrawable);

        qr_dialog = new Dialog(this);
        qr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qr_dialog.setContentView(view);
        qr_dialog.setCancelable(true);

        // Copying the window's current attributes before changing the width keeps its other
        // settings. MATCH_PARENT with bottom gravity makes the dialog span the full screen width
        // along the bottom edge.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(qr_dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        qr_dialog.getWindow().setAttributes(layoutParams);
        qr_dialog.getWindow().setGravity(Gravity.BOTTOM);

        // Runs on every dismissal: the exit button, the exit area, or a back press or outside
        // touch, since the dialog is cancelable and cancel also dismisses. It restores the Insert
        // Code selection and shows the code field again.
        qr_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{10, 10, 0, 0, 0, 0, 10, 10});
                gradientDrawable.setColor(Color.parseColor(primary_color));
                btnInsertCode.setBackgroundDrawable(gradientDrawable);
                btnInsertCode.setTextColor(getResources().getColor(R.color.white));

                GradientDrawable gradientDrawable1 = new GradientDrawable();
                gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable1.setCornerRadii(new float[]{0, 0, 10, 10, 10, 10, 0, 0});
                gradientDrawable1.setColor(getResources().getColor(R.color.white));
                gradientDrawable1.setStroke(1, Color.parseColor(primary_color));
                btnScan.setBackgroundDrawable(gradientDrawable1);
                btnScan.setTextColor(Color.parseColor(primary_color));

                etredemption_layout.setVisibility(View.VISIBLE);
                buttonredeem.setVisibility(View.VISIBLE);
            }
        });


        exitBtn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qr_dialog.dismiss();
            }
        });

        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qr_dialog.dismiss();
            }
        });
    }

    /**
     * Encodes Value as a QR code scaled to QRcodeWidth by QRcodeWidth pixels and copies each cell
     * into an ARGB_4444 bitmap, black for set cells and white for the rest. Returns null when
     * ZXing rejects the input with IllegalArgumentException; a WriterException is passed to the
     * caller.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // pixels is row-major, so cell (x, y) lands at y * width + x; in a 500-wide matrix, cell
        // (3, 2) is index 1003.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Both color lookups run for each pixel, so the work grows with the square of the
                // width (250,000 pixels at 500). createQRCode runs this in doInBackground.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 stores each pixel in two bytes.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // The stride equals bitMatrixWidth while the matrix comes back at the requested width.
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Asks the server for this deal's encoded QR value, using the stored access key. The answer
     * decides whether the screen shows the redeemed state or goes on to build the QR code.
     */
    public class getQR extends AsyncTask<String, String, String> {

        String message;
        String value;
        /**
         * Set only on IOException; onPostExecute then shows the connection alert instead of
         * reading message.
         */
        boolean no_connection=false;

        public getQR() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            // An absent key is sent as an empty access_key.
            String aKey = login.getString("aKey", "");
            String urlString = "https://voucher-service.example/ios/new/?form=dashboard&formType=encryptDeals&type=voucher";

            String parameters = "&deals_id=" + vid + "&access_key=" + aKey;
            // Spaces are stripped from the whole body before its byte length is taken, so
            // Content-Length counts the body as written.
            parameters = parameters.replace(" ", "");
            System.out.println("PARAMETERRRSSS : deals_id=" + vid);
            int postDataLength = parameters.getBytes(Charset.forName("UTF-8")).length;

            String result;
            URL url;
            HttpsURLConnection urlConnection = null;

            try {
                // Create connection
                url = new URL(urlString);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(true);

                // Send request
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // The body is written and the stream closed before getResponseCode, which sends
                // the request and waits for the reply.
                wr.writeBytes(parameters);
                wr.flush();
                wr.close();

                // Get Response
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : deals_id=" + vid);
                System.out.println("Response Code : " + responseCode);

                // getInputStream throws an IOException for error status codes, and that lands in
                // the catch below as no_connection.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                // readLine drops the line breaks, so the JSON is joined into one line; parsing
                // does not need them.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                // Response result
                result = response.toString();
                System.out.println("Result : " + result);

                // Convert String to json object
                JSONObject json = null;
                try {
                    json = new JSONObject(result);

                    message = json.getString("message");
                    JSONObject result_object = json.getJSONObject("result");
                    // A result object without "value" gives an empty string rather than leaving
                    // value null.
                    if (result_object.has("value")){
                        value = result_object.getString("value");
                    }else{
                        value = "";
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                }

            } catch(IOException e){
                // handle the exception (e.g. internet disconnected)
                Log.e("error", "cannot fetch data 1");

                no_connection = true;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            super.onPostExecute(file_url);

            if(no_connection == true){
                connection_alert();
            }else {
                System.out.println(message + " :::::::::::::::::::::: ");

                // message is null if the JSON failed to parse, and then nothing happens here. Any
                // message other than "redeemed" or "Success" does nothing.
                if ("redeemed".equals(message)) {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    etredemption_layout_big.setVisibility(View.GONE);
                    txtMessageRedeem.setText(resources_language.getString(R.string.voucher_redeemsuccess));
                    txtMessage.setVisibility(View.GONE);
                    scrollview.fullScroll(ScrollView.FOCUS_UP);

                }else if ("Success".equals(message)) {

                    // Starts QR rendering as a separate task; the QR dialog is created only on
                    // this path.
                    new createQRCode(value).execute();
                }
            }
        }
    }

    /**
     * Renders the encoded string into the shared bitmap field on a worker thread, then builds the
     * dialog and places the image back on the main thread. A progress dialog stays up for the
     * whole run.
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

            // createProgressDialog returns the dialog already showing, and calling show on a
            // showing dialog leaves it up.
            pd = createProgressDialog(FreeVoucher_Grabbed_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                System.out.println(encoded);
                bitmap = TextToImageEncode(encoded);

            } catch (WriterException e) {
                // On a WriterException, bitmap keeps its previous value, which is null on the
                // first run.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            super.onPostExecute(file_url);

            // The dialog must exist before the image is set, because qr_img is assigned inside
            // qrCustomDialog.
            qrCustomDialog();
            qr_img.setImageBitmap(bitmap);

            pd.dismiss();
        }
    }

    /**
     * Downloads the voucher detail with a GET on vid and fills the shared string fields.
     * onPostExecute then loads the image with Picasso, fills the text views and shows main_layout.
     */
    public class getData extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        boolean no_connection=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(FreeVoucher_Grabbed_Details_Activity.this);
            pd.show();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected String doInBackground(String... params) {
            String urlString = "https://voucher-service.example/ios/view-voucher.php?vid=" + vid;
            System.out.print(urlString);

            String result;
            URL url;
            HttpURLConnection urlConnection = null;

            try {
                // Create connection
                url = new URL(urlString);
                // The cast to HttpURLConnection holds for both http and https URLs, since
                // HttpsURLConnection extends it.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                // Get Response
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + urlString);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                // Response result
                result = response.toString();

                // Convert String to json object
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    JSONArray db = json.getJSONArray("vou");

                    // Each entry overwrites the same fields, so with several entries the last one
                    // wins. An empty array leaves the fields null and the details hidden, and a
                    // missing key stops parsing at that point.
                    for (int i = 0; i < db.length(); i++) {
                        JSONObject c = db.getJSONObject(i);

                        latitude = c.getString("latitude");
                        title_voucher = c.getString("name");
                        longtitude = c.getString("longtitude");
                        voucher_no = c.getString("voucher_no");
                        redeemat = c.getString("redeemat");
                        status_voucher = c.getString("status");
                        expired_voucher = c.getString("expired");
                        svid = c.getString("svid");
                        address = c.getString("address");
                        mtel = c.getString("mtel");
                        date_receive = c.getString("date_receive");
                        filepath = c.getString("filepath");
                        System.out.println(" IMAGE VOUCHER " + filepath);

                    }

                    // If "vou" parsed but "desc" is missing, the voucher fields are set and
                    // description stays null.
                    JSONArray desc = json.getJSONArray("desc");

                    for (int i = 0; i < desc.length(); i++) {
                        jsonObject = desc.getJSONObject(i);

                        description = jsonObject.getString("description");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                }

            } catch(IOException e){
                // handle the exception (e.g. internet disconnected)
                Log.e("error", "cannot fetch data 1");

                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            super.onPostExecute(file_url);

            // Dismissed first so the progress dialog closes on every outcome, including the
            // connection alert.
            pd.dismiss();

            // On success, the details appear only when all four strings have arrived. date_receive
            // must hold at least ten characters, because its first ten (the yyyy-MM-dd part) are
            // parsed below.
            if(no_connection == true){
                connection_alert();
            }else if (date_receive != null && expired_voucher != null && redeemat != null && address != null) {
                // fit with centerInside scales the image to imagetv's size without cropping. The
                // placeholder shows while loading, and the error drawable shows if filepath cannot
                // be loaded.
                Picasso.with(FreeVoucher_Grabbed_Details_Activity.this)
                        .load(filepath)
                        .fit()
                        .centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(imagetv);

                txtVoucher_No.setText(resources_language.getString(R.string.voucher_ID) + " : " + voucher_no);
                txtName.setText(title_voucher);
                txtDateGrab.setText(date_receive);

                Calendar calendar =  Calendar.getInstance();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateString_expired = expired_voucher;
                // Only the date part is kept, so a value with a time after the date is cut to its
                // first ten characters.
                String dateString = date_receive.substring(0,10);

                // Milliseconds in one day: 24 * 60 * 60 * 1000.
                long msPerDay = 86400000L;
                int i = 0;
                try {
                    Date date = dateFormat.parse(dateString);
                    Calendar calendarr = Calendar.getInstance();
                    calendarr.setTime(date);
                    Date date1 = dateFormat.parse(dateString_expired);
                    Calendar calendarr2 = Calendar.getInstance();
                    calendarr2.setTime(date1);

                    long mscal1 = calendarr.getTimeInMillis() + calendarr.get(Calendar.ZONE_OFFSET) + calendarr.get(Calendar.DST_OFFSET);
                    long mscal2 = calendarr2.getTimeInMillis() + calendarr2.get(Calendar.ZONE_OFFSET) + calendarr2.get(Calendar.DST_OFFSET);
                    long diff = mscal2 - mscal1;

                    // With each midnight's zone and daylight offsets added, the gap is a whole
                    // number of days even across a daylight-saving change, so a grab date ten days
                    // before the expiry gives 10. On a parse failure i stays 0.
                    i = (int) (diff / msPerDay);

                } catch (ParseException e) {

                    e.printStackTrace();
                }

                txtDateExpired.setText(dateString_expired);
                txtMessage.setText("You are required to use this voucher within "+i+" days from the grab date");
                // redeemat and address may carry HTML markup, which is rendered as styled text.
                txtRedeemAt.setText(Html.fromHtml(redeemat));
                txtAddress.setText(Html.fromHtml(address));

                // This is the only place in this class that makes main_layout visible.
                main_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the typed redemption code for this deal and reports the server's message while a
     * progress dialog is up.
     */
    public class postRedeem extends AsyncTask<String, String, String> {

        String msg;
        ProgressDialog pd;

        boolean no_connection=false;

        String vcode;

        public postRedeem(String vcode) {

            this.vcode = vcode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(FreeVoucher_Grabbed_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            // An absent key is sent as the text "null" here, whereas getQR sends an empty string.
            String aKey = login.getString("aKey", "null");

            String urlString = "https://voucher-service.example/ios/new/?form=dashboard&formType=redeemDeals&type=voucher";

            String parameters = "deals_id=" + vid + "&access_key=" + aKey + "&redemption_code=" + vcode;

            System.out.println("PARAMETERRRSSS : deals_id=" + vid + "&redemption_code=" + vcode);
            int postDataLength = parameters.getBytes(Charset.forName("UTF-8")).length;

            String result;
            URL url;
            HttpsURLConnection urlConnection = null;

            try {
                // Create connection
                url = new URL(urlString);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(true);

                // Send request
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(parameters);
                wr.flush();
                wr.close();

                // Get Response
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : deals_id=" + vid + "&redemption_code=" + vcode);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                // Response result
                result = response.toString();
                System.out.println("Result : " + result);

                // Convert String to json object
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    // A reply without "message" leaves msg null, which onPostExecute treats as no
                    // result.
                    msg = json.getString("message");

                } catch (JSONException e) {

                    Log.e("error", "cannot fetch data 0");
                }

            } catch(IOException e){
                // handle the exception (e.g. internet disconnected)
                Log.e("error", "cannot fetch data 1");

                no_connection = true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            super.onPostExecute(file_url);

            pd.dismiss();

            if(no_connection == true){
                connection_alert();
            }else {
                // These are exact matches against server text. Only "Success" hides the entry
                // field; any other message is shown as the server sent it. A null msg shows
                // nothing.
                if (msg == null) {
                    return;
                } else if (msg.equals("Invalid redemption code")) {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    txtMessageRedeem.setText(resources_language.getString(R.string.voucher_invaliderror));
                    scrollview.fullScroll(ScrollView.FOCUS_UP);

                } else if (msg.equals("expired")) {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    txtMessageRedeem.setText(resources_language.getString(R.string.voucher_expirederror));
                    scrollview.fullScroll(ScrollView.FOCUS_UP);

                } else if (msg.equals("redeem")) {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    txtMessageRedeem.setText(resources_language.getString(R.string.voucher_redeemederror));
                    scrollview.fullScroll(ScrollView.FOCUS_UP);

                } else if (msg.equals("Success")) {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    etredemption_layout_big.setVisibility(View.GONE);
                    txtMessageRedeem.setText(resources_language.getString(R.string.voucher_redeemsuccess));
                    scrollview.fullScroll(ScrollView.FOCUS_UP);
                } else {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    txtMessageRedeem.setText(msg);
                    scrollview.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        }
    }

    /**
     * Opens the voucher's location in a map app when the maps package is installed, and otherwise
     * shows a notice.
     */
    protected void showMap() {
        boolean isGoogleMapsInstalled = true;

        /* Check if google maps installed on the phone */
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent; any
            // exception is taken to mean it is not installed.
            packageManager.getPackageInfo("com.google.android.apps.maps", 0);
            isGoogleMapsInstalled = true;
        } catch(Exception e) {
            e.printStackTrace();
            isGoogleMapsInstalled = false;
        }

        /* Show in Google Map application if it already installed */
        if(isGoogleMapsInstalled == true) {
            /* geo:0,0?q=latitude,longitude(label) */
            String uri = "geo:0,0?q=" + latitude + "," + longtitude + "(" + redeemat + ")";
            // The 0,0 center is ignored when q is given, so the map searches the coordinates and
            // labels the pin with redeemat. The intent names no package, so any app that handles
            // geo URIs can take it.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            startActivity(intent);
        }

        else if(isGoogleMapsInstalled == false) {
            // Not cancelable, so only the button closes it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Google Maps Not Found");
            alertDialogBuilder.setMessage("Google Maps Not Installed")
                    .setCancelable(false)
                    .setNeutralButton("Got It", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }

    /**
     * Creates a non-cancelable progress dialog with a transparent window and the custom
     * progressdialog layout. It comes back already shown when the window token allows.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {

        ProgressDialog dialog = new ProgressDialog(mContext);

        try {
            // Shown before setContentView because ProgressDialog builds its default content the
            // first time it is shown, and setting the layout afterwards replaces that content. A
            // BadTokenException, thrown when the activity's window is no longer valid, is
            // swallowed and the dialog is returned unshown.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);

        // A transparent window background leaves only the layout's own drawing visible.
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
        // menuRight opens or closes the right-hand drawer; any other item falls through to the
        // default handling.
        switch (item.getItemId()) {

            case R.id.menuRight:
                if (drawer.isDrawerOpen(Gravity.RIGHT)){
                    drawer.closeDrawer(Gravity.RIGHT);
                }else{
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Html.ImageGetter that answers each img tag at once with an empty URLDrawable and fills it in
     * later from a background Picasso load; empty or relative sources get no drawable.
     */
    private static class PicassoImageGetter implements Html.ImageGetter {

        private final TextView mTextView;

        public PicassoImageGetter(final TextView textView) {
            mTextView = textView;
        }

        @Override
        public Drawable getDrawable(final String source) {
            if (TextUtils.isEmpty(source)) {
                return null;
            } else {
                final Uri uri = Uri.parse(source);
                // A relative URI has no base to resolve against here, so it is skipped.
                if (uri.isRelative()) {
                    return null;
                } else {
                    // Returned empty so fromHtml can finish; the task puts the real image in when
                    // it arrives.
                    URLDrawable d = new URLDrawable(mTextView.getResources(), null);
                    new LoadFromUriAsyncTask(mTextView, d).execute(uri);
                    return d;
                }
            }
        }
    }

    /**
     * Fetches one image with Picasso's blocking get on a worker thread. It then sizes the
     * placeholder to the TextView's width and sets the text again so the span is laid out afresh.
     */
    private static class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, Bitmap> {

        private final Picasso mImageUtils;

        /**
         * Weak so a pending load does not keep a closed screen's TextView alive; if the reference
         * has been cleared, the result is dropped.
         */
        private final WeakReference<TextView> mTextViewRef;

        private final URLDrawable mUrlDrawable;

        public LoadFromUriAsyncTask(final TextView textView, URLDrawable drawable) {
            mImageUtils = Picasso.with(textView.getContext());
            mTextViewRef = new WeakReference<>(textView);
            mUrlDrawable = drawable;
        }

        @Override
        protected Bitmap doInBackground(final Uri... params) {
            try {
                // Picasso's get blocks, so it must run off the main thread, as it does here.
                return mImageUtils.load(params[0]).get();
            } catch (IOException ioe) {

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
            final TextView textView = mTextViewRef.get();

            mUrlDrawable.mDrawable = new BitmapDrawable(textView.getResources(), bitmap);

            // Scales to the TextView's current width and keeps the aspect ratio: a 300 by 200
            // image in a 600-pixel view gets height round(600 * 200 / 300) = 400. The wrapper and
            // the inner drawable both get these bounds, because the span uses the wrapper's bounds
            // and draw uses the inner one's.
            final int width = textView.getWidth();
            final float ratio = 1.0f * width;
            final int height = Math.round(ratio * mUrlDrawable.mDrawable.getIntrinsicHeight() / mUrlDrawable.mDrawable.getIntrinsicWidth());
            mUrlDrawable.setBounds(0, 0, width, height);
            mUrlDrawable.mDrawable.setBounds(0, 0, width, height);

            //Update the textview with the loaded image
            textView.setText(textView.getText());
        }
    }

    /**
     * Placeholder handed to the HTML span; it draws nothing until mDrawable is set and then passes
     * drawing on to it.
     */
    private static class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;
        public URLDrawable(Resources r, Bitmap b) {
            super(r, b);
        }

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    /**
     * Html.TagHandler that renders ul, ol and li as plain text. It keeps a stack of open list
     * types, each with its own item counter, and at each opening li starts a new line indented by
     * nesting depth with a bullet or the next number.
     */
    public class HtmlTagHandler implements Html.TagHandler {

        /**
         * Last number produced for an ordered-list item; used only inside handleListTag.
         */
        private int mListItemCount = 0;

        /**
         * Parallel stacks: index k holds the type and item count of the k-th open list. Opening
         * and closing list tags push and pop both together.
         */
        private Vector<String> mListParents = new Vector<String>();
        private Vector<Integer> mListCounter = new Vector<Integer>();

        public HtmlTagHandler() {

        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("ul") || tag.equals("ol")){
                if (opening){
                    // remember the enclosing list type and start its item counter
                    mListParents.add(mListParents.size(), tag);
                    mListCounter.add(mListCounter.size(), 0);
                }
                else{
                    Log.d("Bohhh"," tolgo "+mListParents.get(mListParents.size()-1));
                    // the list is closed, drop its type and counter
                    mListParents.removeElementAt(mListParents.size() - 1);
                    Log.d("Bohhh","lunghezza "+mListParents.size());
                    mListCounter.removeElementAt(mListCounter.size() - 1);
                }
            }
            else{
                // A closing li, and any tag other than the list tags, adds nothing.
                if (tag.equals("li") && opening)
                    handleListTag(output);
            }
        }

        /**
         * Starts a list item in the innermost open list, indented by depth minus one tabs: none
         * for a top-level list and one tab for a list nested once. In an ordered list the top
         * counter is replaced by the new number, so one list reads 1., 2., 3., and a nested list
         * restarts at 1 while the outer count waits below it on the stack.
         */
        private void handleListTag(Editable output){
            if (mListParents.lastElement().equals("ul")){
                // No newline is added before an item when nothing has been output yet, so text
                // that starts with a list has no blank first line.
                if(output.length() != 0){
                    output.append("\n");
                }
                for (int i=1; i<mListCounter.size(); i++){
                    output.append("\t");
                }
                output.append("\u2022 ");
            }
            else if (mListParents.lastElement().equals("ol")){
                mListItemCount = mListCounter.lastElement() + 1;
                if(output.length() != 0){
                    output.append("\n");
                }
                for (int i=1; i<mListCounter.size(); i++){
                    output.append("\t");
                }
                output.append(mListItemCount + ". ");
                mListCounter.removeElementAt(mListCounter.size() - 1);
                mListCounter.add(mListCounter.size(), mListItemCount);
            }
        }
    }

    /**
     * For agent users (status "1"), schedules a runnable on a main-thread Handler that runs every
     * 5000 ms. Each run asks AgentCheckingClass to check the agent when LoginPreferences holds an
     * agent URL other than "" or "null", then posts itself again.
     */
    private void checkingAgentStatus() {
        /* Check agent status first */
        String status = new Login_Page_Activity_Travel().getPreferences(FreeVoucher_Grabbed_Details_Activity.this,"status");
        Log.d("status",status);
        if( status.equals("1") ) {
            /* Get a handler that can be used to post to the main thread */
            handlerCheckAgent = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    /* Agent side menu */
                    if( status.equals("1") ) {
                        String agentURL = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("agent", "");
                        if (!agentURL.equals("") && !agentURL.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(FreeVoucher_Grabbed_Details_Activity.this);
                        }
                    }
                    // Posting again from inside run keeps the check going, with a 5 s gap after
                    // each run.
                    handlerCheckAgent.postDelayed(this,5000);
                }
            };
            handlerCheckAgent.postDelayed(runnable, 5000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The status read in onCreate decides whether polling starts on each resume.
        if( status.equals("1") ) {
            checkingAgentStatus();
        }

        // The drawer lists are rebuilt on every resume with the current status.
        new DrawerItem().DrawerItem(FreeVoucher_Grabbed_Details_Activity.this,
                rv_drawer,
                rv_additional_drawer,
                status
                ,drawer);
    }

    /* Alert function for no internet connection */
    public void connection_alert() {
        // Shown by each network task whose request hit an IOException; OK only closes it.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        // set title
        ad.setTitle("No Internet Connection");
        // set dialog message
        ad.setMessage("You need to have mobile data or Wifi to access this");
        ad.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });
        ad.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        /* remove this if not using agent menu */
        if( status.equals("1") ) {
            /* Agent side menu */
            handlerCheckAgent.removeMessages(0);
        }
    }
}
