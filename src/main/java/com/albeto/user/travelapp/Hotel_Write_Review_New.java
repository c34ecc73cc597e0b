/*
 * Lets a user write a review of a hotel booking: a title, a text, one star rating for each
 * category the server supplies, and optionally some photos. On creation it reads the hotel,
 * booking and company ids from the intent, applies the stored language and colours, and starts
 * three background tasks at once. These fetch an access key (followed by a review key and token),
 * the hotel's post_id and the list of rating categories, storing each in a shared field. Picking
 * photos makes downsized copies and uploads them at once, keeping the image values from the reply.
 * Submit posts the review using those shared fields; when a review_id comes back, it reports it to
 * the booking service and closes the screen. An IOException in any task shows a no-connection
 * alert instead of going on.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fxn.pix.Pix;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the doInBackground bodies of the inner AsyncTask classes run off the main thread. They
 * write fields such as access_key, reviewKey, rtoken, post_id and model_ratings, which later tasks
 * and click handlers read. No reader here waits for its writer, so a field read before its task
 * has stored it is still null.
 */
public class Hotel_Write_Review_New extends AppCompatActivity {

    /**
     * Filled from the launching intent's extras in onCreate. The network tasks do not send this
     * company_id: each reads COMPANY_ID from the AppCompanyID preferences into a local of the same
     * name.
     */
    String hotel_id,booking_id,company_id;
    RelativeLayout btnAddPhoto,btnChangePhoto,btnRemovePhoto;
    Button btnSubmit;
    RecyclerView rv_image,rv_rating;
    EditText etTitle,etReview;
    TextView txtTitle,txtReview,txtChangePhoto,txtRemovePhoto;
    int serverResponseCode = 0;
    /**
     * Shared between tasks. access_key comes from GetAKey, reviewKey and rtoken from GetReviewKey,
     * and post_id from GetHotelID. review_thumbnail is the last line of the upload reply, and
     * reviewImg and thumbnailImg are parsed from it. An empty reviewImg makes Submit_Review send
     * no image fields.
     */
    String rtoken,reviewKey,access_key,post_id,review_thumbnail, reviewImg= "", thumbnailImg="";

    /**
     * Hex colour strings from the AppColorTheme preferences. nav_top, secondary and button are
     * given to Color.parseColor, which throws on the "null" default, so they must be stored before
     * this screen opens.
     */
    String primary_color,secondary_color,tertiary_color,button_color,logo_color,
            title_color,nav_top_color,dashboard_color,icon_color,toolbar_color,
            agent,language;

    /**
     * tzSend holds the device's current UTC offset in minutes and is sent negated, as "tz=" plus
     * minus this value.
     */
    int transparent_color, tzSend;

    /**
     * Rating categories filled by GetRatingName. This same list object is handed to
     * Rating_Bar_Adapter, so the ratings the user sets there are what the submit handler reads.
     */
    ArrayList<Model_Rating> model_ratings  = new ArrayList<>();

    /**
     * Preview URIs of the picked photos, shared by reference with each Image_Adapter built over
     * it.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<Uri>();
    /**
     * Request code used when a photo button is tapped without storage permission.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;
    /**
     * Request code passed to Pix.start and checked again in onActivityResult.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Drives the agent polling loop; it is created in checkingAgentStatus, and only when the
     * stored status is "1".
     */
    Handler handlerCheckAgent;
    /**
     * Local file paths without a scheme, rebuilt on each pick and passed to AddPhotoNew.
     */
    ArrayList<String> image_to_upload = new ArrayList<>();
    private static final int LIMIT = 5;
    Context context_language;
    Resources resources_language;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Login status read once in onCreate; "1" turns on agent polling in onResume and the matching
     * removal in onPause.
     */
    String status;

    /** declaring interface stuff*/
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getExtras() must be non-null here, and all three ids are read as strings.
        hotel_id = intent.getExtras().getString("HOTEL_ID");
        booking_id = intent.getExtras().getString("BOOKING_ID");
        company_id = intent.getExtras().getString("COMPANY_ID");
        SharedPreferences prefss = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        // A missing agent becomes the text "null" and is sent as is in GetAKey's URL and
        // ConfirmReview_Hotel's body.
        agent = prefss.getString("agent", "null");

        SharedPreferences sharedPrefss = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sharedPrefss.getString("language","en");

        if (LocaleHelper.getLanguage(Hotel_Write_Review_New.this).equalsIgnoreCase(language)) {
        }

        // Labels on this screen are read from resources_language rather than getResources(), so
        // they follow the chosen language instead of the device locale.
        context_language = LocaleHelper.setLocale(Hotel_Write_Review_New.this, language);
        resources_language = context_language.getResources();

        // getting colors
        SharedPreferences mPrefs = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = mPrefs.getString("primary", "null");
        secondary_color = mPrefs.getString("secondary", "null");
        tertiary_color = mPrefs.getString("tertiary", "null");
        button_color = mPrefs.getString("button", "null");
        title_color = mPrefs.getString("title", "null");
        dashboard_color = mPrefs.getString("dashboard", "null");
        nav_top_color = mPrefs.getString("nav_top", "null");
        logo_color = mPrefs.getString("logo", "null");
        icon_color = mPrefs.getString("icon","null");
        toolbar_color = mPrefs.getString("toolbar","null");
        transparent_color = mPrefs.getInt("transparent",0);

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.write_review_activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        /** for drawer */
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(Hotel_Write_Review_New.this,
                drawer,
                mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toolbar shows no drawer icon; the right-hand drawer is opened through the menuRight
        // item in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        /** for changing color config */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top bar is the one case where the status bar is not matched to it; it gets
            // black instead.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        /** for interface */
        rv_drawer =  findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // status must be non-null, because Log.d here and the equals calls in onResume and onPause
        // use it directly.
        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status",status);

        // Order matters: findByID fills the view fields that setTextTransalate and setColor then
        // use.
        findByID();
        setTextTransalate();
        setColor();

        /** for getting time zone */
        Calendar cal = Calendar. getInstance();
        TimeZone tz = cal. getTimeZone();

        // getOffset is in milliseconds and includes daylight saving. For example UTC+8 gives
        // 28800000 / 1000 / 60 = 480, which is later sent as "tz=-480".
        int tz1 = tz.getOffset(cal.getTimeInMillis())/ 1000 / 60;
        tzSend = tz1;

        // The three startup tasks run in parallel on the thread pool and may finish in any order.
        // Only GetAKey starts a follow-up, GetReviewKey. AddPhotoNew and Submit_Review later read
        // the fields that all of them fill in.
        GetAKey getAKey = new GetAKey();
        getAKey.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        GetHotelID getHotelID = new GetHotelID();
        getHotelID.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        GetRatingName getRatingName = new GetRatingName();
        getRatingName.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runtime storage permission applies from API 23. When it is missing, the tap only
                // requests it and does not open the picker.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Helper.checkPermissionForExternalStorage(Hotel_Write_Review_New.this)) {
                        Helper.requestStoragePermission(Hotel_Write_Review_New.this,READ_STORAGE_PERMISSION);
                    } else {

                        Pix.start(Hotel_Write_Review_New.this, REQUEST_CODE,4);
                    }
                } else {
                    Pix.start(Hotel_Write_Review_New.this, REQUEST_CODE,4);
                }

            }
        });

        // Works like Add: a new pick replaces the current photos in onActivityResult.
        btnChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Helper.checkPermissionForExternalStorage(Hotel_Write_Review_New.this)) {
                        Helper.requestStoragePermission(Hotel_Write_Review_New.this,READ_STORAGE_PERMISSION);
                    } else {

                        Pix.start(Hotel_Write_Review_New.this, REQUEST_CODE,4);
                    }
                } else {
                    Pix.start(Hotel_Write_Review_New.this, REQUEST_CODE,4);
                }
            }
        });

        btnRemovePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the shared preview list and shows an empty adapter over it, returning
                // the buttons to the Add-only state.
                selectedUriList.clear();

                btnRemovePhoto.setVisibility(View.GONE);
                btnChangePhoto.setVisibility(View.GONE);
                btnAddPhoto.setVisibility(View.VISIBLE);
                rv_image.setVisibility(View.VISIBLE);
                rv_image.setAdapter(new Image_Adapter(Hotel_Write_Review_New.this,selectedUriList));
                rv_image.setLayoutManager(new LinearLayoutManager(Hotel_Write_Review_New.this,LinearLayoutManager.HORIZONTAL,false));

                // Clearing reviewImg makes Submit_Review leave out both image fields. thumbnailImg
                // keeps its old value, but it is only sent alongside a non-empty reviewImg.
                reviewImg = "";
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title    = etTitle.getText().toString();
                String review   = etReview.getText().toString();

                String ratingTypeAll = "";
                String ratingValueAll = "";

                // Each rating is prepended, so both strings end up in reverse list order while
                // staying paired position by position. Example: A rated 60, then B unrated, gives
                // "&ratingType[]=B&ratingType[]=A" and "&ratingValue[]=0&ratingValue[]=60".
                for (int i = 0; i < model_ratings.size(); i++){
                    Model_Rating model_rating = model_ratings.get(i);

                    // A category the user never touched still has a null rate and is sent as 0.
                    if (model_rating.getRate() == null){
                        // Ids go into the body exactly as the server gave them, without
                        // URL-encoding.
                        ratingTypeAll = "&ratingType[]=" + model_rating.getId() + ratingTypeAll;
                        ratingValueAll = "&ratingValue[]=" + "0" + ratingValueAll;
                    } else {
                        ratingTypeAll = "&ratingType[]=" + model_rating.getId()  + ratingTypeAll;
                        ratingValueAll = "&ratingValue[]=" + model_rating.getRate()  + ratingValueAll;
                    }
                }

                // Only empty strings are rejected, so a title or review made of spaces passes.
                // Ratings are never required.
                if(!title.equals("") && !review.equals("")){
                    // execute() runs on AsyncTask's serial executor, unlike the startup tasks,
                    // which use the thread pool.
                    Submit_Review submit_review = new Submit_Review(title,review,ratingTypeAll,ratingValueAll);
                    submit_review.execute();
                }
                else{
                    Toast.makeText(getApplicationContext(), "This review need both title and your review to proceed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void findByID(){
        /** for xml id */
        btnChangePhoto = findViewById(R.id.btnChangePhoto);
        btnRemovePhoto = findViewById(R.id.btnRemovePhoto);
        btnAddPhoto = findViewById(R.id.btnAddPhoto);
        btnSubmit = findViewById(R.id.btnSubmit);
        etTitle = findViewById(R.id.etTitle);
        etReview = findViewById(R.id.etReview);
        txtTitle = findViewById(R.id.txtTitle);
        txtReview = findViewById(R.id.txtReview);
        txtChangePhoto = findViewById(R.id.txtChangePhoto);
        txtRemovePhoto = findViewById(R.id.txtRemovePhoto);
        rv_image = findViewById(R.id.rv_image);
        rv_rating = findViewById(R.id.rv_rating);
    }

    /**
     * Besides setting translated labels, this hides Change and Remove until an upload succeeds.
     */
    private void setTextTransalate(){
        btnRemovePhoto.setVisibility(View.GONE);
        btnChangePhoto.setVisibility(View.GONE);
        txtTitle.setText(resources_language.getString(R.string.title));
        txtReview.setText(resources_language.getString(R.string.travel_review));
        txtChangePhoto.setText(resources_language.getString(R.string.change_photo));
        txtRemovePhoto.setText(resources_language.getString(R.string.remove_photo));
        btnSubmit.setText(resources_language.getString(R.string.submit));
    }

    private void setColor(){
        /** for color */
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the four corners, here 10 px each.
        gd1.setCornerRadii(new float[]{10, 10, 10, 10, 10,10,10,10});
        gd1.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(gd1);
        btnSubmit.setTextColor(Color.parseColor(button_color));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, leaving the current photos as they
        // are.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {

                ArrayList<String> imgArray = new ArrayList<String>();
                imgArray = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);

                // The extra must be present; only a non-empty pick replaces the earlier photos.
                if(imgArray.size() > 0){
                    for (int i=0;i<imgArray.size();i++)
                    {
                        System.out.println(" bbbbbbbbbb " + imgArray.get(i));
                    }

                    //Drop initial data
                    image_to_upload.clear();
                    // A new pick replaces, rather than adds to, the earlier selection, in both the
                    // upload list and the preview.
                    selectedUriList.clear();

                    //populating the adapter
                    for (int i=0;i<imgArray.size();i++) {
                        Uri myUri, uri1;

                        // Both branches build the same pair: a downsized copy in myUri (or the
                        // original when no copy could be made), and the original file in uri1.
                        if (imgArray.get(i).contains("emulated")){
                            File copy = saveBitmapToFile(new File(imgArray.get(i)),i);
                            myUri = Uri.fromFile(copy != null ? copy : new File(imgArray.get(i)));
                            uri1 = Uri.fromFile(new File(imgArray.get(i)));

                        } else {
                            // requestPermissions only starts the dialog, and the copy below is
                            // attempted straight away. If writing fails, saveBitmapToFile returns
                            // null and the original path is used.
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        23);
                            }

                            File copy = saveBitmapToFile(new File(imgArray.get(i)),i);
                            myUri = Uri.fromFile(copy != null ? copy : new File(imgArray.get(i)));
                            uri1 = Uri.fromFile(new File(imgArray.get(i)));
                        }

                        System.out.println("newwwwwwwww " + myUri + " old " + uri1);

                        String newpathuri = myUri.toString().substring(8);
                        File ifile = new File(newpathuri);

                        // If the copy's path does not resolve to an existing file, the original's
                        // path is uploaded instead.
                        if (ifile.exists()) {
                            image_to_upload.add(newpathuri);
                        } else {
                            String oldpathuri = uri1.toString().substring(8);

                            image_to_upload.add(oldpathuri);
                        }

                        // The preview shows the downsized copy's URI when one was made, even
                        // when the original is the one uploaded.
                        selectedUriList.add(myUri);
                    }

                    // The upload starts right after the pick, before Submit, so reviewKey, rtoken
                    // and post_id from the startup tasks must already be in place.
                    AddPhotoNew addPhotoNew = new AddPhotoNew(image_to_upload);
                    addPhotoNew.execute();
                }
            }
        }
    }

    /**
     * Returns a reduced JPEG copy of the image, or null on any exception, which callers treat as
     * "use the original". counter is the image's index in the pick and keeps names distinct when
     * several are saved in the same second.
     */
    public File saveBitmapToFile(File file,int counter){
        try {

            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass decodes no pixels; it only fills outWidth and outHeight.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE=75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles scale while both sides would still be at least 75 after one more halving.
            // Example, 4000x3000: at scale 16 the halved sides are 125 and 93, which pass, so
            // scale becomes 32. At 32 the width gives 62, which fails, so the copy is about 125x94
            // pixels.
            while(o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The file is opened a second time because the first stream was used up by the bounds
            // pass.
            inputStream = new FileInputStream(file);

            // An undecodable file gives a null bitmap; compress then throws, and the method
            // returns null.
            Bitmap selectedBitmap2 = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // save the downsized copy as a new file under saved_images
            File path= Environment.getExternalStorageDirectory();

            File dir = new File(path.getAbsolutePath()+"/saved_images");
            // The result of mkdirs is not checked. If the folder is missing, the FileOutputStream
            // below throws and the method returns null.
            dir.mkdirs();

            String newfileName = "IPAOIMG_";
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_HHmmss");
            String getTime = format.format(new Date());
            // Names look like IPAOIMG_ddMMyyyy_HHmmss_counter.jpg, using the device's local time.
            newfileName = newfileName + getTime + "_" + counter + ".jpg";

            File newFile = new File(dir, newfileName);
            FileOutputStream os = new FileOutputStream(newFile);
            try {
                // At quality 100 the size drop comes only from the pixel scaling above.
                selectedBitmap2.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } finally {
                os.close();
            }
            return newFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compresses the bitmap as a JPEG at quality 100 and returns it Base64-encoded; the DEFAULT
     * flag wraps the output with line breaks.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * show() comes first so the dialog exists before its content is replaced by the progressdialog
     * layout over a transparent window. A BadTokenException from show(), raised when the
     * activity's window is gone, is swallowed so the caller still gets a dialog object. The user
     * cannot cancel it; callers dismiss it in onPostExecute.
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

    /** codes for interface**/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // menuRight toggles the right-hand drawer; other items fall through to the default
        // handling.
        if(item.getItemId()==R.id.menuRight){

            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else {
                drawer.openDrawer(Gravity.RIGHT);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The language is re-read on every resume and applied to the drawer rebuilt below. The
        // labels set in onCreate are not redone here.
        super.onResume();

        SharedPreferences sharedPrefss = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sharedPrefss.getString("language","en");

        if (LocaleHelper.getLanguage(Hotel_Write_Review_New.this).equalsIgnoreCase(language)) {
        }

        context_language = LocaleHelper.setLocale(Hotel_Write_Review_New.this, language);
        resources_language = context_language.getResources();

        // Uses the status read in onCreate, while checkingAgentStatus checks the stored value
        // again itself.
        if(status.equals("1")){
            checkingAgentStatus();
        }

        /** for interface */
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(Hotel_Write_Review_New.this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1")){
            // Paired with the polling started by checkingAgentStatus in onResume.
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Starts a loop on the main thread that first runs 5 s after the call and then every 5000 ms.
     * Each tick re-reads agent from LoginPreferences and calls AgentCheckingClass only when agent
     * is neither empty nor "null".
     */
    private void checkingAgentStatus() {
        String status_login;
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        status_login =  login_page_activity_travel.getPreferences(this,"status");
        Log.d("status",status_login);

        if(status_login.equals("1")){
            // Each call makes a fresh Handler and replaces the field; the runnable re-posts
            // through whatever the field holds at that time.
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(status_login.equals("1")){
                        SharedPreferences sp = Hotel_Write_Review_New.this.getSharedPreferences("LoginPreferences",MODE_PRIVATE);
                        String agent = sp.getString("agent","");
                        if(agent.equals("")||agent.equals("null")){

                        }else {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Hotel_Write_Review_New.this);
                        }
                    }


                    // Re-posting at the end of each run keeps the loop going at a 5 s interval.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shown when any task's request throws an IOException. This also covers HTTP error replies,
     * because getInputStream throws on those.
     */
    public void connection_alert(){
        AlertDialog.Builder bldr =  new AlertDialog.Builder(this);
        bldr.setTitle("No Internet Connection");
        bldr.setMessage("You need to have mobile data or Wifi to access this");
        bldr.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        bldr.show();
    }

    /**
     * Fetches access_key for the agent and company, then starts GetReviewKey, which needs it. A
     * JSON error only leaves access_key unset and still starts GetReviewKey; an IOException shows
     * the alert and ends the chain.
     */
    public class GetAKey extends AsyncTask<String, String, String> {
        String success,error;
        ProgressDialog pd;
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {

            String json = "";

            SharedPreferences prefs = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            // This local shadows the company_id field, so the body carries the stored COMPANY_ID,
            // not the intent extra.
            String company_id = prefs.getString("COMPANY_ID", "");

            String url = "https://bookings.example/hotelbookingdev/hotel/?form=hotelapps&action=custlist&agent=" + agent;

            String param1 = "&company_id=" + company_id;
            String params = param1;
            // Only spaces are escaped in the body; other special characters are sent as they are.
            params = params.replace(" ","%20");
            byte[] array = params.getBytes(Charset.forName("UTF-8"));
            // writeBytes below sends only the low byte of each char, so this UTF-8 byte count
            // matches the sent body only while every character is ASCII.
            int postDataLength = array.length;

            try {
                URL mURL  = new URL(url);
                // The cast to HttpsURLConnection needs an https URL.
                HttpsURLConnection con = (HttpsURLConnection) mURL.openConnection();

                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();

                // getResponseCode sends the request and waits for the status. The reply is then
                // read line by line and joined with its line breaks dropped.
                int responseCode = con.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + params);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                JSONObject jsonObject2;
                try {
                    json = response.toString();

                    if (json != null) {
                        JSONObject jsonObject = new JSONObject(json);
                        // Expects {"result":{"access_key":...}}; a missing key throws
                        // JSONException and leaves access_key unchanged.
                        jsonObject2 = jsonObject.getJSONObject("result");
                        access_key = jsonObject2.getString("access_key");
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1"+ e);
                no_connection = true;
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, so connection_alert and the next
         * task start from the UI thread.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection){
                connection_alert();
            }
            else {
                GetReviewKey getReviewKey = new GetReviewKey();
                getReviewKey.execute();

            }
        }

    }

    /**
     * Gets reviewKey and rtoken for the upload and submit calls, passing access_key as tk and the
     * negated UTC offset as tz.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {
        String error;
        ProgressDialog pd;
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {

            String json = "";

            SharedPreferences prefs = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            String company_id = prefs.getString("COMPANY_ID", "");

            // If GetAKey could not parse its reply, access_key is null and the URL carries the
            // text "null".
            String url = "https://reviews.example/component/review/review.php?mt=review&isapp=1&tk=" + access_key + "&tz=" + (-tzSend);

            String param1 = "&company_id=" + company_id;
            String params = param1;
            params = params.replace(" ","%20");
            byte[] array = params.getBytes(Charset.forName("UTF-8"));
            int postDataLength = array.length;

            try {
                URL mURL  = new URL(url);
                // An https URL still yields an HTTPS connection, which is a subclass of
                // HttpURLConnection, so this cast holds.
                HttpURLConnection con = (HttpURLConnection) mURL.openConnection();

                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();

                System.out.println("Post parameters : " + params);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    json = response.toString();

                    if (json != null) {
                        JSONObject jsonObject = new JSONObject(json);
                        // Both values are read from the top-level object. If reviewKey is missing,
                        // the exception skips rtoken as well.
                        reviewKey = jsonObject.getString("reviewKey");
                        rtoken = jsonObject.getString("rtoken");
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

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // A successful run does nothing more here; the keys are read later by AddPhotoNew and
            // Submit_Review.
            if (no_connection){
                connection_alert();
            }
        }

    }

    /**
     * Looks up the hotel detail and keeps only result.post_id, which AddPhotoNew uses in its
     * upload path and Submit_Review in its URL. Its progress dialog covers the screen until the
     * reply arrives.
     */
    public class GetHotelID extends AsyncTask<String, String, String> {
        String success,error;
        ProgressDialog pd;
        boolean no_connection = false;
        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        protected String doInBackground(String... args) {

            String json = "";

            SharedPreferences prefs = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            String company_id = prefs.getString("COMPANY_ID", "");

            String url = "https://bookings.example/hotelbookingdev/hotel/?form=HotelApps&action=hoteldetail";

            // Unlike the key requests, this body has no space escaping.
            String param1 = "&company_id=" + company_id + "&hotel_id=" + hotel_id ;
            String params = param1;
            byte[] array = params.getBytes(Charset.forName("UTF-8"));
            int postDataLength = array.length;

            try {
                URL mURL  = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) mURL.openConnection();

                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + params);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());

                try {
                    json = response.toString();

                    if (json != null) {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject jsonObject_result = jsonObject.getJSONObject("result");

                        post_id = jsonObject_result.getString("post_id");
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

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection){
                connection_alert();
            }
            // Dismissed on success and on failure alike.
            pd.dismiss();

        }

    }

    /**
     * Shows the picked photos; it keeps the caller's list itself, not a copy.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder>{

        ArrayList<Uri> img_uri = new ArrayList<Uri>();
        Context c;

        public Image_Adapter(Context c, ArrayList<Uri> img_uri){
            this.img_uri = img_uri;
            this.c = c;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the layout params on the card's XML root are not
            // applied.
            View view = inflater.inflate(R.layout.cardview_review_image, null);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            Uri tempUri = img_uri.get(position);
            String uri  = tempUri.toString();


            // Picasso loads the file URI string and scales the image to fit inside the view. It
            // shows progress_animation while loading and no_image_placeholder_travel on failure.
            Picasso.with(c)
                    .load(uri)
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image_review);
        }

        @Override
        public int getItemCount() {
            return img_uri.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView image_review;

            public ViewHolder(View itemView) {
                super(itemView);

                image_review     = itemView.findViewById(R.id.image_review);
            }
        }

    }

    /**
     * Uploads the given paths as one multipart POST. rtoken goes in as a form field, and reviewKey
     * and post_id go in the URL. On success, Change and Remove replace Add, the preview is shown,
     * and reviewImg and thumbnailImg are parsed from the reply's last line.
     */
    public class AddPhotoNew extends AsyncTask<String, String, String> {

        List<String> response;
        ProgressDialog pd;
        boolean no_connection = false;
        ArrayList<String> imageArray = new ArrayList<>();

        public AddPhotoNew(ArrayList<String> imageArray){
            // Holds the caller's list, which is image_to_upload itself.
            this.imageArray = imageArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        protected String doInBackground(String... args) {

            String json = "";
            String charset = "UTF-8";
            String requestURL = "https://media-store.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey=" + reviewKey
                    + "&utype=review&filepath=upload/" + post_id + "/review&target=" + post_id +"&jquerylibraries=0";

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addFormField("rtoken", rtoken);

                for (int j=0; j< imageArray.size();j++){

                    System.out.println(" IMAGE " + imageArray.get(j));

                    // The paths came from URI strings, so spaces are still %20 and are turned back
                    // here; other escapes are left as they are.
                    String newpathuri = imageArray.get(j).replace("%20"," ");

                    // Every file goes under the same fileUpload[] name, one part per image.
                    multipart.addFilePart("fileUpload[]", new File(newpathuri));
                }

                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);

                // Only the last line survives the loop, so the JSON reply must be the final line.
                for (String line : response) {
                    System.out.println(line);
                    review_thumbnail = line;
                }

            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
            }

            return  "" + serverResponseCode;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection){
                connection_alert();
            } else {
                System.out.println(" kkk "+ review_thumbnail);

                // This exact text in the reply means the server refused the images; the preview
                // list is emptied and the buttons stay as they were.
                if(review_thumbnail.contains("Failed to upload Image(s)!")){

                    Toast.makeText(getApplicationContext(), "Image size too big", Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                } else {

                    btnRemovePhoto.setVisibility(View.VISIBLE);
                    btnChangePhoto.setVisibility(View.VISIBLE);
                    btnAddPhoto.setVisibility(View.GONE);
                    rv_image.setVisibility(View.VISIBLE);
                    // A new adapter over the shared preview list makes the fresh picks visible.
                    rv_image.setAdapter(new Image_Adapter(Hotel_Write_Review_New.this,selectedUriList));
                    rv_image.setLayoutManager(new LinearLayoutManager(Hotel_Write_Review_New.this,LinearLayoutManager.HORIZONTAL,false));

                    JSONObject jsonObject;
                    try {
                        // A reply that is not JSON, or that lacks either key, leaves the earlier
                        // image values in place.
                        jsonObject = new JSONObject(review_thumbnail);
                        reviewImg = jsonObject.getString("reviewImg");
                        thumbnailImg = jsonObject.getString("thumbnailImg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Dismissed whether the upload worked, was refused or threw.
            pd.dismiss();

        }
    }

    /**
     * Posts the review. User text is form-encoded, and the rating parameter strings are appended.
     * The image fields are added only when an upload succeeded. Only when review_id was obtained
     * does it then start ConfirmReview_Hotel; otherwise the user is told and the screen stays.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {

        SharedPreferences prefss = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String aKey   = prefss.getString("access_key","null");

        String title,review_content,ratingType1,ratingValue1,review_type = "1",review_id;
        String thumbnail_image = "", review_image = "";
        boolean no_connection = false;
        ProgressDialog pd;

        public Submit_Review(String title,String review_content,String ratingType1, String ratingValue1){
            this.title = title;
            this.review_content = review_content;
            this.ratingType1 = ratingType1;
            this.ratingValue1 = ratingValue1;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        protected String doInBackground(String... args) {

            String json = "";
            String urlParams,params;

            // The URL carries post_id, access_key and reviewKey from the startup tasks; a field
            // still null here appears as the text "null".
            String url = "https://reviews.example/component/review/review.php?rInf=mt_action_tp_ct_id_pf_tk_rk&rVal=update_post-review_6_5_" + post_id + "_" + "t0409" + "_" + access_key + "_" + reviewKey+ "&review_id=1";

            // user text is form-encoded so that characters like '&' stay inside their field
            String encodedTitle = title;
            String encodedContent = review_content;
            try {
                encodedTitle = URLEncoder.encode(title, "UTF-8");
                encodedContent = URLEncoder.encode(review_content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("error", "cannot encode review" + e);
            }

            // reviewImg and thumbnailImg are appended verbatim, with no separator or name added,
            // so the body carries them exactly in the form the upload reply gave.
            if(reviewImg.equals("")){
                urlParams = "title=" + encodedTitle
                        +"&reviewContent=" + encodedContent
                        + ratingType1
                        + ratingValue1;

            } else {
                urlParams = "title=" + encodedTitle
                        +"&reviewContent=" + encodedContent
                        + ratingType1
                        + ratingValue1
                        + reviewImg
                        + thumbnailImg;
            }

            params  = urlParams;

            // URL-encoding keeps the title and content ASCII, so for those parts this byte count
            // matches what writeBytes sends.
            byte[] array = params.getBytes(Charset.forName("UTF-8"));
            int postDataLength = array.length;

            try {

                URL mURL  = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) mURL.openConnection();

                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();

                System.out.println("Post parameters : " + params);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(" review_id result " + response.toString());

                JSONObject jsonObject,jsonObject_result;
                try {
                    json = response.toString();

                    if (json != null) {
                        jsonObject = new JSONObject(json);
                        jsonObject_result = jsonObject.getJSONObject("result");

                        review_id = jsonObject_result.getString("review_id");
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

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed first, before either the alert, the toast or the next task's own dialog.
            pd.dismiss();

            if (no_connection){
                connection_alert();
                return;
            }

            if (review_id == null){
                Toast.makeText(getApplicationContext(), "Your review could not be saved", Toast.LENGTH_LONG).show();
                return;
            }

            ConfirmReview_Hotel confirmReview_hotel = new ConfirmReview_Hotel(review_id);
            confirmReview_hotel.execute();

        }

    }

    /**
     * Reports the new review_id against the booking, with hotel_id and booking_id from the intent
     * and agent from preferences. The reply is only logged: any reply read without an IOException
     * closes the screen.
     */
    public class ConfirmReview_Hotel extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        SharedPreferences prefss = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String aKey   = prefss.getString("access_key","null"),review_id;
        String review_type = "1";
        boolean no_connection = false;

        public ConfirmReview_Hotel(String review_id){
            this.review_id = review_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        protected String doInBackground(String... args) {

            String json = "";
            SharedPreferences prefs = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            String company_id = prefs.getString("COMPANY_ID", "");

            // The body starts with "&", which gives an empty first pair.
            String urlParams = "&company_id=" + company_id
                    + "&hotel_id=" + hotel_id + "&booking_id=" + booking_id + "&agent=" + agent
                    + "&review_id=" + review_id;

            String url = "https://bookings.example/hotelbookingdev/hotel/?form=bookingapps&action=updateBookingReview";

            String params = urlParams;
            byte[] array = params.getBytes(Charset.forName("UTF-8"));
            int postDataLength = array.length;
            System.out.println(url);

            try {

                URL mURL  = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) mURL.openConnection();

                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                con.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + params);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("json from addddd: " + response.toString());
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            if (no_connection){
                connection_alert();
            } else {

                // finish() ends this screen and returns to whichever one opened it.
                finish();

            }
        }

    }

    /**
     * Fetches the rating categories with a GET, fills model_ratings, then binds one rating bar per
     * category. It expects a top-level JSON array of objects with id and name; an item missing
     * either ends parsing there and keeps the items before it.
     */
    public class GetRatingName extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        protected String doInBackground(String... args) {
            // This call needs no key, so it can run alongside GetAKey.
            String url = "https://reviews.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_5&tz=" + (-tzSend) ;
            System.out.print(url);

            String json = "";

            try {

                URL mURL  = new URL(url);
                HttpURLConnection con = (HttpURLConnection) mURL.openConnection();

                //add request header
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                JSONArray jsonArray;
                JSONObject jsonObject;
                try {
                    json = response.toString();

                    if (json != null) {
                        jsonArray = new JSONArray(json);

                        // Clearing and filling happen on the background thread, before the adapter
                        // is attached in onPostExecute.
                        model_ratings.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            jsonObject = jsonArray.getJSONObject(i);
                            Model_Rating model_rating = new Model_Rating();

                            String id  = jsonObject.getString("id");
                            String name = jsonObject.getString("name");
                            System.out.println("id " + id + " " + name);

                            model_rating.setId(id);
                            model_rating.setName(name);

                            model_ratings.add(model_rating);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection){
                connection_alert();
            } else {

                // The adapter is given the activity's own list, so ratings set in the bars land
                // where the submit handler reads them.
                rv_rating.setLayoutManager(new LinearLayoutManager(Hotel_Write_Review_New.this));
                rv_rating.setAdapter(new Rating_Bar_Adapter(Hotel_Write_Review_New.this,model_ratings));

            }
            pd.dismiss();
        }
    }


    /**
     * One row per rating category, with a title and a star bar; changes are written straight into
     * the list it was given.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder>{

        ArrayList<Model_Rating> model_ratings;
        Context c;

        public Rating_Bar_Adapter(Context c, ArrayList<Model_Rating> model_ratings){
            this.model_ratings = model_ratings;
            this.c = c;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.cardview_review_rating, null);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final Model_Rating model_rating_adapter = model_ratings.get(position);

            holder.title_rating1.setText(model_rating_adapter.getName());

            // A new listener is set on every bind, and it keeps the position this row had when
            // bound.
            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {

                    // stars (0-5) scaled to a 0-100 rating value
                    int rating_review = Math.round(holder.ratingBar1.getRating()*20);

                    // The rate travels as text because the submit handler appends it to the body
                    // as is.
                    UpdateRating(model_rating_adapter.getName(),model_rating_adapter.getId(),rating_review + "",position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView title_rating1;
            MaterialRatingBar ratingBar1;

            public ViewHolder(View itemView) {
                super(itemView);

                title_rating1     = itemView.findViewById(R.id.title_rating1);
                ratingBar1     = itemView.findViewById(R.id.ratingBar1);
            }
        }

        /**
         * Replaces the item at position with a new Model_Rating that has the same name and id and
         * the new rate. Because the list is the activity's model_ratings, the submit handler sees
         * the change at once.
         */
        public void UpdateRating(String name , String id, String rate,int position){

            Model_Rating model_rating = new Model_Rating();
            model_rating.setName(name);
            model_rating.setId(id);
            model_rating.setRate(rate);

            model_ratings.set(position, model_rating);
            System.out.println(" ratinnnggg tukarr for " + model_ratings.get(position).getName() + "  " + model_ratings.get(position).getRate());
        }

    }

    /**
     * One rating category: id and name come from the server, and rate is the star count times 20
     * as text. rate stays null until the user moves that bar.
     */
    public class Model_Rating {
        String id;
        String name;
        String rate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }
}
