/*
 * Scans QR codes with the camera and sends the decoded text to one of three screens. A merchant
 * payment code goes to the rewards payment pager, carrying the amounts and bill number this screen
 * was started with. Two link forms open a place detail screen or a gallery detail screen. onCreate
 * reads the launch extras, theme colors and language, then either asks for camera access or wires
 * up the scanner. onResume starts the camera and, when the login status is "1", a five second
 * agent polling loop that onPause stops.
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
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.ArrayList;

/**
 * Registered as the scanner's read listener, so every decoded frame arrives in onQRCodeRead; text
 * that matches none of its branches is ignored and scanning goes on.
 */
public class QR_Scanner_Activity_Pay extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    QRCodeReaderView qrCodeReaderView;
    TextView result_text_view;
    Login_Page_Activity_Travel login_page_activity_travel;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    Handler handlerCheckAgent;
    RecyclerView rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models=new ArrayList<Drawer_Item_Model>();
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own camera request.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Theme color strings read in onCreate; of these, only nav_top_color is applied on this
     * screen, to the toolbar and the status bar.
     */
    String dashboard_color,toolbar_color,logo_color,nav_top_color,primary_color,secondary_color,button_color,
            title_color,tertiary_color,icon_color,status,language;
    int transparent_color;
    Context context_language;
    Resources resources_language;
    /**
     * Payment values passed in by the launching screen and forwarded unchanged to the payment
     * pager; a purchased_amount of 0 makes a tap on the result text go home instead.
     */
    double purchased_amount = 0.0;
    double token_amount = 0.0;
    double cash_amount =0.0;
    String billno ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //receiving params
        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras, because b is used without a null check; missing
        // keys fall back to 0.0 and an empty bill number.
        purchased_amount = b.getDouble("PURCHASE_AMOUNT", 0.0);
        token_amount = b.getDouble("TOKEN_AMOUNT", 0.0);
        cash_amount = b.getDouble("CASH_AMOUNT",0.0);
        billno = b.getString("BILL_NO","");
        // Missing theme keys come back as the literal string "null", not as a Java null.
        SharedPreferences preferences=getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color=preferences.getString("primary","null");
        secondary_color=preferences.getString("secondary","null");
        tertiary_color=preferences.getString("tertiary","null");
        button_color=preferences.getString("button","null");
        title_color=preferences.getString("title","null");
        dashboard_color=preferences.getString("dashboard","null");
        nav_top_color=preferences.getString("nav_top","null");
        logo_color=preferences.getString("logo_travel_nav","null");
        icon_color=preferences.getString("icon","null");
        toolbar_color=preferences.getString("toolbar","null");
        transparent_color=preferences.getInt("transparent",0);
        SharedPreferences language_preferences = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language=language_preferences.getString("language","en");

        LocaleHelper.getLanguage(QR_Scanner_Activity_Pay.this).equalsIgnoreCase(language);
        // The localized resources are rebuilt here and again in onResume, so a language change
        // made on another screen applies when this one returns.
        context_language = LocaleHelper.setLocale(QR_Scanner_Activity_Pay.this, language);
        resources_language=context_language.getResources();
        setContentView(R.layout.qr_code_scanner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle is synced to the drawer but its indicator is hidden; the right drawer is
        // opened from the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white top color gets a black status bar; any other value is parsed and used as the
            // status bar color directly.
            if(nav_top_color.equals("#ffffff")) {
                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer=(RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer=(RecyclerView)findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel=new Login_Page_Activity_Travel();
        // The login status read here stays fixed for the life of the activity; "1" switches on
        // agent polling in onResume and its removal in onPause.
        status= login_page_activity_travel.getPreferences(QR_Scanner_Activity_Pay.this,"status");
        Log.d("status",status);
        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        result_text_view=(TextView)findViewById(R.id.result_text_view);
        // When access is denied, only the permission request is made and the read listener is not
        // attached; a grant then relaunches this screen so this branch runs again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        else {
            // Use this function to set a custom OnQRCodeReadListener for
            // defines the action to perform when a QR code is read.
            qrCodeReaderView.setOnQRCodeReadListener(this);
            // Autofocus is retriggered every 2000 ms while the preview runs.
            qrCodeReaderView.setAutofocusInterval(2000L);

            qrCodeReaderView.setFrontCamera();
            // The back camera is set last, so it is the one left selected.
            qrCodeReaderView.setBackCamera();
        }
        // Tapping the result text leaves the scanner without a code, and finish() keeps the
        // scanner off the back stack.
        result_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a purchase of 25.0 opens the payment pager with an empty merchant
                // ID and the same amounts; a purchase of 0.0 returns to the home page.
                if(purchased_amount > 0) {
                    Intent intent = new Intent(QR_Scanner_Activity_Pay.this, Pay_With_Rewards_Viewpager.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MERCHANT_ID", "");
                    bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
                    bundle.putDouble("TOKEN_AMOUNT", token_amount);
                    bundle.putDouble("CASH_AMOUNT", cash_amount);
                    bundle.putString("BILL_NO", billno);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intosc = new Intent(QR_Scanner_Activity_Pay.this, HomePage_Travel_Update.class);
                    startActivity(intosc);
                    finish();

                }
            }
        });
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        System.out.println(" readdd ---"+text);
        // Branches are tried in order, so any text containing merchantID is treated as a payment
        // code even if it also looks like a guide or gallery link.
        if(text.contains("merchantID")) {
            qrCodeReaderView.stopCamera();
            System.out.println(text);
            // For "merchantID=42&x=1", the first segment is "merchantID=42", and removing the key
            // leaves "42" as the merchant ID; text without "&" keeps the whole string as one
            // segment.
            String[] customer_name = text.split("&");
            String customer_nam = customer_name[0].replace("merchantID=", "");
            System.out.println(" fjskdfksfj " + customer_nam);
            // Decoding is switched off right after the camera stops, so that later frames cannot
            // launch the payment screen a second time.
            qrCodeReaderView.setQRDecodingEnabled(false);
            System.out.println(" from QR SCAN  " + purchased_amount + " - " + token_amount +" " + cash_amount);
            Intent intent = new Intent(QR_Scanner_Activity_Pay.this, Pay_With_Rewards_Viewpager.class);
            Bundle bundle = new Bundle();
            bundle.putString("MERCHANT_ID", customer_nam);
            bundle.putDouble("PURCHASE_AMOUNT", purchased_amount);
            bundle.putDouble("TOKEN_AMOUNT", token_amount);
            bundle.putDouble("CASH_AMOUNT", cash_amount);
            bundle.putString("BILL_NO", billno);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
        else if((text.startsWith("https://tourpages.example/on/guide/")||text.startsWith("http://tourpages.example/on/guide/"))&&text.split("/").length>=8){
            qrCodeReaderView.stopCamera();
            String[] path=text.split("/");
            for (int i=0;i<path.length;i++){
                String str=path[i];
                System.out.println(i+" Travel guide >>>>>>>>> "+str);
            }
            String place_Name=path[5];
            String PID=path[6];
            // With parts a, b and c from that example, a becomes the place name, b the PID, and c,
            // with every "@" removed, the post name.
            String post_Name=path[7].replace("@","");
            Intent intent=new Intent(QR_Scanner_Activity_Pay.this,Travel_Activity_Details.class);
            intent.putExtra("PLACE_NAME",place_Name);
            intent.putExtra("SEARCH_BY","");
            intent.putExtra("PID",PID);
            intent.putExtra("POST_NAME",post_Name);
            startActivity(intent);
            finish();
        }
        else if((text.startsWith("https://tourpages.example/on/gallery")||text.startsWith("http://tourpages.example/on/gallery"))&&text.split("/").length>=7){
            qrCodeReaderView.stopCamera();
            String[] path=text.split("/");
            for (int i=0;i<path.length;i++){
                String str=path[i];
                System.out.println(i+" travel gallery >>>>>>>>> "+str);
            }
            String PID=path[5];
            String pid=path[6];
            Intent intent=new Intent(QR_Scanner_Activity_Pay.this,Travel_Activity_Details_Child.class);
            intent.putExtra("PID",PID);
            intent.putExtra("LINK_REWRITE",pid);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The grant check needs a non-empty result array, because a cancelled request returns
            // empty arrays.
            case MY_CAMERA_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Relaunches this screen with the current extras copied over, so onCreate runs
                    // with the permission granted, attaches the listener, and still has the
                    // payment values.
                    Intent intent=new Intent(QR_Scanner_Activity_Pay.this,QR_Scanner_Activity_Pay.class);
                    // keep the payment params for the restarted scanner
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    finish();
                } else {

                    Toast.makeText(this, "Permission not received", Toast.LENGTH_LONG).show();
                    // On denial or cancellation the screen closes instead of showing a camera with
                    // no listener.
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Builds a non-cancelable spinner dialog with a transparent window, so only the progressdialog
     * layout is visible; the dialog is shown first and its content is set afterwards.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // If the context's window is no longer valid, show throws BadTokenException; it is
            // swallowed and the dialog is still configured and returned.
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

        // menuRight toggles the right-hand drawer; other items go to the default handling.
        if (item.getItemId() == R.id.menuRight) {
            if(drawer.isDrawerOpen(Gravity.RIGHT))
                drawer.closeDrawer(Gravity.RIGHT);
            else
                drawer.openDrawer(Gravity.RIGHT);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The camera is started on every resume and stopped in onPause, so it runs only while the
        // screen is in the foreground.
        qrCodeReaderView.startCamera();
        SharedPreferences language_preferences = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language=language_preferences.getString("language","en");
        LocaleHelper.getLanguage(QR_Scanner_Activity_Pay.this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(QR_Scanner_Activity_Pay.this, language);
        resources_language=context_language.getResources();
        // Polling starts only for status "1"; each resume creates a fresh handler in
        // checkingAgentStatus.
        if(status.equals("1")) {
            checkingAgentStatus();
        }
        DrawerItem drawerItem=new DrawerItem();
        // The drawer lists are rebuilt on each resume from the current status.
        drawerItem.DrawerItem(QR_Scanner_Activity_Pay.this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
        if(status.equals("1")) {
            // Clears messages with code 0 from the polling handler; this call is guarded by the
            // same status check that started polling in onResume.
            handlerCheckAgent.removeMessages(0);
        }
    }
    /**
     * Rereads the login status, and for "1" schedules a runnable that, 5000 ms later and then
     * every 5000 ms after that, runs the agent check through AgentCheckingClass.
     */
    private void checkingAgentStatus() {
        String status= new Login_Page_Activity_Travel().getPreferences(QR_Scanner_Activity_Pay.this,"status");
        Log.d("status",status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This status is the value read when the loop was scheduled, so it does not
                    // change while the loop runs.
                    if (status.equals("1")) {
                        SharedPreferences x = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agent = x.getString("agent", "");
                        // The check is skipped when the stored agent value is empty or the literal
                        // string "null", but the loop still reposts itself.
                        if (!agent.equals("") && !agent.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(QR_Scanner_Activity_Pay.this);
                        }
                    }
                    // The runnable reposts itself, so the loop lasts until its messages are
                    // removed in onPause.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }
    /**
     * Shows a single-button alert about missing connectivity; OK only cancels the dialog and
     * leaves the screen as it is.
     */
    public void connection_alert() {
        AlertDialog.Builder builder1 =new AlertDialog.Builder(QR_Scanner_Activity_Pay.this);
        builder1.setTitle("No Internet Connection");
        builder1.setMessage("You need to have mobile data or Wifi to access this");
        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        android.app.AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }
}
