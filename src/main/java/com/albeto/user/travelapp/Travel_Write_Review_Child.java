/*
 * Runs a screen where a signed-in user writes a review of one item, with a title, body text, a
 * star rating per category and optional photos. When the login status is "1", creation starts two
 * background tasks: GetReviewKey fills reviewKey and rtoken, and GetRatingName fills
 * model_ratings. Picked photos are shrunk, saved and uploaded by AddPhotoNew. Its reply sets
 * reviewImg and thumbnailImg, which Submit_Review appends to the form body it posts before closing
 * the screen. Because the upload and the submit read reviewKey, rtoken and model_ratings, they
 * rely on the two creation tasks having finished first. The nested HTML helpers render list tags
 * and remote images inside a TextView.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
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
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class Travel_Write_Review_Child extends AppCompatActivity{

    /**
     * Request code for the storage permission prompt. The photo buttons open the picker only when
     * the permission check already passes, so after granting it the user has to tap again.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;

    TextView txtBigTitle_reviewpopup;
    EditText etTitle_reviewpopup,etReview_reviewpopup;
    Button btnSubmit_reviewpopup;
    Context context_language;
    Resources resources_language;
    String language;
    /**
     * reviewKey is set by GetReviewKey in the background and goes into both the submit URL and the
     * upload URL. It stays null until that task parses a reply.
     */
    String reviewKey, pid;
    /**
     * Read from LoginPreferences, with the literal string "null" as the default when absent. It
     * goes into the key-fetch URL and the submit URL.
     */
    String aKey;
    /**
     * The values "child" and "sibling" pick one request form in Submit_Review and GetRatingName.
     * Any other value picks the form that also carries search_by_int.
     */
    String post_type;

    RelativeLayout title_layout_reviewpopup, btnChangePhoto_reviewpopup,btnRemovePhoto_reviewpopup
            ,btnAddPhoto_reviewpopup;
    RecyclerView rv_rating_reviewpopup, rv_image_reviewpopup;
    String primary_color,secondary_color,tertiary_color,button_color,title_color,toolbar_color,
            dashboard_color,nav_top_color,icon_color,logo_color;
    int transparent_color;

    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_additional_drawer;

    /**
     * The login status string. Only "1" starts the network fetches and the agent polling, and
     * onPause checks the same value before touching handlerCheckAgent.
     */
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Created only in checkingAgentStatus, so it exists only after onResume has run with status
     * "1".
     */
    Handler handlerCheckAgent;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();

    /**
     * The local UTC offset in minutes. Each request sends it negated as the tz parameter.
     */
    int tzSend = 0;
    /**
     * A raw query fragment from the upload reply, appended as-is to the submit body. Empty means
     * no photo is attached.
     */
    String reviewImg = "";
    /**
     * Appended right after reviewImg, and only while reviewImg is non-empty.
     */
    String thumbnailImg = "";
    /**
     * Holds the last line of the upload reply. It is checked for the failure text and otherwise
     * parsed as JSON.
     */
    String review_thumbnail;

    /**
     * One list is shared by GetRatingName (which fills it and sets each rate to "0"),
     * Rating_Bar_Adapter (which replaces entries as stars change) and the submit handler (which
     * reads the rates).
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();
    /**
     * URIs of the scaled copies shown in the preview strip. Each pick replaces the whole list.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<Uri>();
    /**
     * File-system paths of the images to upload, rebuilt from scratch on each pick.
     */
    ArrayList<String> image_to_upload = new ArrayList<String>();

    /**
     * Token from GetReviewKey, sent as the rtoken form field with every photo upload.
     */
    String rtoken;

    /**
     * Request code passed to the picker and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_IMAGE = 1;

    /**
     * Category selector sent in the non-child request forms. It defaults to 0 when the extra is
     * missing.
     */
    int search_by_int;
    int serverResponseCode = 0;

    /**
     * The launching intent must carry extras, since getExtras() is used without a null check.
     * POST_TYPE must be present, because later code calls equals on post_type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        pid = extras.getString("PID");
        post_type = extras.getString("POST_TYPE");
        search_by_int = extras.getInt("SEARCH_INT",0);

        // Each color is a string that setDefaultColor and the toolbar code feed to
        // Color.parseColor. The "null" defaults are not valid colors and would make parseColor
        // throw, so the theme preferences must be saved before this screen opens.
        SharedPreferences colorTheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = colorTheme.getString("primary", "null");
        secondary_color = colorTheme.getString("secondary", "null");
        tertiary_color = colorTheme.getString("tertiary", "null");
        button_color = colorTheme.getString("button", "null");
        title_color = colorTheme.getString("title", "null");
        dashboard_color = colorTheme.getString("dashboard", "null");
        nav_top_color = colorTheme.getString("nav_top", "null");
        logo_color = colorTheme.getString("logo", "null");
        icon_color = colorTheme.getString("icon", "null");
        toolbar_color = colorTheme.getString("toolbar", "null");
        transparent_color = colorTheme.getInt("transparent", 0);

        SharedPreferences languageChoice = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languageChoice.getString("language", "en");
        String currentLang = LocaleHelper.getLanguage(this);
        currentLang.equalsIgnoreCase(language);
        // context_language carries resources for the chosen language. setDefaultColor uses it to
        // localize the title text.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        this.setContentView(R.layout.travel_write_review);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        // The toggle is synced with the drawer but its indicator is hidden. The drawer opens and
        // closes through the menuRight item in onOptionsItemSelected instead.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(false);

        // On Lollipop and later the status bar takes the top color, except that an exact "#ffffff"
        // gets black. The check is case-sensitive, so "#FFFFFF" would still give a white bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The status is read once here. onResume and onPause reuse this field to decide about
        // polling, while checkingAgentStatus reads it again.
        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status", status);

        SharedPreferences update_agent_key = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        aKey = update_agent_key.getString("aKey", "null");

        txtBigTitle_reviewpopup = (TextView)findViewById(R.id.txtBigTitle);
        title_layout_reviewpopup = (RelativeLayout)findViewById(R.id.title_layout);
        btnSubmit_reviewpopup = (Button)findViewById(R.id.btnSubmit);
        btnChangePhoto_reviewpopup = (RelativeLayout)findViewById(R.id.btnChangePhoto);
        btnRemovePhoto_reviewpopup = (RelativeLayout)findViewById(R.id.btnRemovePhoto);
        btnAddPhoto_reviewpopup = (RelativeLayout)findViewById(R.id.btnAddPhoto);
        rv_rating_reviewpopup = (RecyclerView)findViewById(R.id.rv_rating);
        rv_image_reviewpopup = (RecyclerView)findViewById(R.id.rv_image);
        etTitle_reviewpopup = (EditText)findViewById(R.id.etTitle);
        etReview_reviewpopup = (EditText)findViewById(R.id.etReview);

        // Must run after the views are looked up and the color strings are read, since it styles
        // those views with those colors.
        setDefaultColor();

        // current offset from UTC in minutes, including daylight saving; requests send it negated
        Calendar c = Calendar.getInstance();
        TimeZone z = c.getTimeZone();
        int offset = z.getOffset(c.getTimeInMillis());
        // Example: at UTC+8, getOffset gives 28,800,000 ms, so 28,800,000 / 60 / 1000 = 480, and
        // requests send tz=-480.
        tzSend = offset/60/1000;

        // The review key, token and rating categories are fetched only for status "1". With any
        // other status they stay unset and the submit button never finds rates.
        if(status.equals("1"))
        {
            new GetReviewKey().execute();
            new GetRatingName().execute();
        }

        btnSubmit_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTitle_reviewpopup.getText().toString();
                String review_content = etReview_reviewpopup.getText().toString();

                // Both strings are built by prepending, so their order is reversed but the ids and
                // values stay paired. Example: categories a=60 and b=100 give ratingType
                // "&ratingType[]=b&ratingType[]=a" and ratingValue
                // "&ratingValue[]=100&ratingValue[]=60".
                String ratingType = "";
                String ratingValue = "";

                // a single unrated category discards all collected ratings
                for(int i = 0; i < model_ratings.size(); i++)
                {
                    Model_Rating model_rating = model_ratings.get(i);
                    System.out.println("checkinggg " + model_rating.getRate());

                    if(model_rating.getRate().equals("0"))
                    {
                        ratingType = "";
                        ratingValue = "";
                        break;
                    }

                    else
                    {
                        ratingType = "&ratingType[]=" + model_rating.getId() + ratingType;
                        ratingValue = "&ratingValue[]=" + model_rating.getRate() + ratingValue;
                    }
                }

                // The title and text are checked before the ratings. An empty category list also
                // leaves ratingValue empty, so submitting needs at least one category, each with a
                // rating.
                if(!(title.equals("")) && !(review_content.equals("") ) ) {
                    if(ratingValue.equals(""))
                    {
                        Toast.makeText(Travel_Write_Review_Child.this, "Please rate", Toast.LENGTH_LONG).show();
                    }

                    else
                    {
                        // Sends the rating fragments as built above. Submit_Review adds any
                        // uploaded image fragments itself, from the fields.
                        new Submit_Review(title, review_content,ratingType,ratingValue).execute();
                    }
                }
                else
                {
                    Toast.makeText(Travel_Write_Review_Child.this, "This review need both title and your review to proceed", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnAddPhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M on, storage access is checked at runtime. Older versions get it
                // at install, so they open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Helper.checkPermissionForExternalStorage(Travel_Write_Review_Child.this)){
                        Helper.requestStoragePermission(Travel_Write_Review_Child.this, READ_STORAGE_PERMISSION);
                    }
                    else {
                        Pix.start(Travel_Write_Review_Child.this, REQUEST_CODE_IMAGE, 3);
                    }
                } else {
                    Pix.start(Travel_Write_Review_Child.this, REQUEST_CODE_IMAGE, 3);
                }
            }
        });

        // Does the same as the add button. Onward, onActivityResult clears the previous selection,
        // so a new pick replaces the photos rather than adding to them.
        btnChangePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Helper.checkPermissionForExternalStorage(Travel_Write_Review_Child.this)){
                        Helper.requestStoragePermission(Travel_Write_Review_Child.this, READ_STORAGE_PERMISSION);
                    }
                    else {
                        Pix.start(Travel_Write_Review_Child.this, REQUEST_CODE_IMAGE, 3);
                    }
                } else {
                    Pix.start(Travel_Write_Review_Child.this, REQUEST_CODE_IMAGE, 3);
                }
            }
        });

        btnRemovePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the preview and reviewImg. thumbnailImg can keep its value because
                // Submit_Review appends it only when reviewImg is non-empty.
                selectedUriList.clear();

                btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
                btnChangePhoto_reviewpopup.setVisibility(View.GONE);
                btnAddPhoto_reviewpopup.setVisibility(View.VISIBLE);

                rv_image_reviewpopup.setVisibility(View.VISIBLE);
                // A fresh adapter over the now-empty list makes the strip show no images.
                rv_image_reviewpopup.setAdapter(new Image_Adapter(Travel_Write_Review_Child.this,selectedUriList));
                rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(Travel_Write_Review_Child.this,LinearLayoutManager.HORIZONTAL, false));

                reviewImg = "";
            }
        });
    }

    /**
     * Remove and Change stay hidden until an upload succeeds. The title bar gets square corners in
     * toolbar_color, and the submit button gets 10px rounded corners in secondary_color with text
     * in button_color. Each radii array holds an x/y pair for each of the four corners.
     */
    public void setDefaultColor() {
        btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
        btnChangePhoto_reviewpopup.setVisibility(View.GONE);
        txtBigTitle_reviewpopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_reviewpopup.setText(resources_language.getString(R.string.travel_details_write_review));
        GradientDrawable pop_drawable2 = new GradientDrawable();
        pop_drawable2.setShape(GradientDrawable.RECTANGLE);
        pop_drawable2.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        pop_drawable2.setColor(Color.parseColor(toolbar_color));
        title_layout_reviewpopup.setBackgroundDrawable(pop_drawable2);
        GradientDrawable drawable= new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        drawable.setColor(Color.parseColor(secondary_color));
        btnSubmit_reviewpopup.setBackgroundDrawable(drawable);
        btnSubmit_reviewpopup.setTextColor(Color.parseColor(button_color));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("fjksfjksfjksfjksfjksfjksfjskjdskfruurru");
        // Only a successful result for REQUEST_CODE_IMAGE is handled. The picker returns file
        // paths in the Pix.IMAGE_RESULTS extra.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<String> returnValue = new ArrayList<>();
                returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                if (returnValue.size() > 0) {
                    for (int i=0; i<returnValue.size(); i++) {
                        System.out.println(" bbbbbbbbbb " + returnValue.get(i));
                    }

                    // Both lists are cleared first, so they match this pick one-to-one.
                    image_to_upload.clear();
                    selectedUriList.clear();

                    for (int i=0; i<returnValue.size(); i++) {
                        Uri newImage;
                        Uri oldImage;

                        // Both branches copy the file the same way. The other branch first asks
                        // for write permission, but requestPermissions returns at once, so the
                        // copy runs without waiting for an answer.
                        if(returnValue.get(i).contains("emulated"))
                        {
                            File copy = saveBitmapToFile(new File(returnValue.get(i)),i);
                            // When the copy fails, saveBitmapToFile returns null and the original
                            // file is previewed instead.
                            newImage = Uri.fromFile(copy != null ? copy : new File(returnValue.get(i)));
                            oldImage = Uri.fromFile(new File(returnValue.get(i)));
                        }

                        else
                        {
                            int writePermission = ContextCompat.checkSelfPermission(Travel_Write_Review_Child.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // A value other than 0 (PERMISSION_GRANTED) means write access has not
                            // been granted yet.
                            if(writePermission != 0)
                            {
                                ActivityCompat.requestPermissions(Travel_Write_Review_Child.this, new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        23);
                            }

                            File copy = saveBitmapToFile(new File(returnValue.get(i)),i);
                            newImage = Uri.fromFile(copy != null ? copy : new File(returnValue.get(i)));
                            oldImage = Uri.fromFile(new File(returnValue.get(i)));
                        }

                        System.out.println("newwwwwwwww " + newImage + " old " + oldImage);

                        String newPhotoUri = newImage.toString().substring(8);

                        File f = new File(newPhotoUri);

                        // When saveBitmapToFile returned null, newImage is already the original
                        // file, so this fallback to the original path only covers a scaled file
                        // that does not exist.
                        if(f.exists())
                        {
                            image_to_upload.add(newPhotoUri);
                        }

                        else
                        {
                            String oldPhotoUri = oldImage.toString().substring(8);

                            image_to_upload.add(oldPhotoUri);
                        }



                        // The preview always shows newImage, even when the upload list fell back
                        // to the original path.
                        selectedUriList.add(newImage);
                    }

                    // Starts uploading at once. It needs reviewKey and rtoken from GetReviewKey to
                    // be set already.
                    new AddPhotoNew(image_to_upload).execute();
                }
            }
        }
    }



    /**
     * Makes a scaled-down JPEG copy of the image and returns the new file, or null on any
     * exception. A null bitmap from a failed decode makes compress throw, and that too ends in
     * null.
     */
    public File saveBitmapToFile(File file,int id){
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the image size and builds no bitmap.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            final int REQUIRED_SIZE=75;

            // keep halving while both sides stay at or above REQUIRED_SIZE
            int scale = 1;
            // Example: with outWidth 4000 and outHeight 3000, the scale goes 1, 2, 4, 8, 16, 32.
            // It stops when 4000/32/2 = 62 falls below 75, so the decode is about 125 by 93.
            while(o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = null;
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            String pathForApp = Environment.getExternalStorageDirectory().getAbsolutePath();
            File destFile = new File(pathForApp + "/saved_images");
            destFile.mkdirs();
            // Names files by the second, plus the pick index as id, so several images saved in the
            // same second do not overwrite each other.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
            String newFully = "Travel_IMG_" +timeStamp+"_"+id+".jpg";
            File tmpFile = new File(destFile, newFully);
            FileOutputStream outputStream = new FileOutputStream(tmpFile);

            try {
                // Quality 100 keeps the saved copy at full JPEG quality. Only the pixel size
                // shrinks.
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }


            return tmpFile;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Compresses the bitmap to a JPEG at quality 100 and returns its Base64 text. The DEFAULT flag
     * inserts line breaks into that text.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Returns a non-cancelable progress dialog with a transparent window and the custom
     * progressdialog layout. show() comes before setContentView so that the custom layout replaces
     * the content created when the dialog is shown. A BadTokenException, raised when the activity
     * window cannot host the dialog, is swallowed.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * The menuRight item toggles the right-hand drawer. Every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuRight) {
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else{
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the language again so a change made on another screen takes effect here. It also
     * restarts agent polling and rebuilds the drawer lists on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences language_changes = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_changes.getString("language", "en");
        String currentLang = LocaleHelper.getLanguage(this);
        currentLang.equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        if(status.equals("1"))
        {
            checkingAgentStatus();
        }
        new DrawerItem().DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    /**
     * Posted Runnables travel as messages with what 0, so removeMessages(0) cancels the pending
     * poll while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1"))
        {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * The local status shadows the field and is read fresh from preferences. Each call makes a new
     * Handler whose Runnable first runs after 5000 ms and then reposts itself every 5000 ms.
     */
    private void checkingAgentStatus() {
        String status = new Login_Page_Activity_Travel().getPreferences(this,"status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences agent_status_prefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_status = agent_status_prefs.getString("agent", "");
                        // The agent check runs only when the stored agent value is neither empty
                        // nor the literal "null".
                        if (!agent_status.equals("") && !agent_status.equals("null")){
                            new AgentCheckingClass().checkingAgentStatus(Travel_Write_Review_Child.this);
                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shown by each background task when its request throws an IOException. Cancel only closes the
     * dialog, and the screen stays open.
     */
    public void connection_alert() {
        AlertDialog.Builder alert_internet = new AlertDialog.Builder(this);
        alert_internet.setTitle("No Internet Connection");
        alert_internet.setMessage("You need to have mobile data or Wifi to access this");
        alert_internet.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert_internet.show();
    }

    /**
     * An Html.ImageGetter that returns a placeholder at once and fills it in when the image
     * arrives. Empty or relative sources return null, so no image is shown for them.
     */
    private static class PicassoImageGetter implements Html.ImageGetter{
        private final TextView mTextView;

        public PicassoImageGetter(TextView target) {
            mTextView = target;
        }

        @Override public Drawable getDrawable(final String src) {
            if (TextUtils.isEmpty(src)) return null;
            if (Uri.parse(src).isRelative()) return null;

            final URLDrawable urlDrawable = new URLDrawable(mTextView.getResources(), null);
            new LoadFromUriAsyncTask(mTextView, urlDrawable).execute(Uri.parse(src));
            return urlDrawable;
        }
    }

    /**
     * Picasso's get() blocks, so it runs in doInBackground. The TextView is held weakly, so a
     * pending load does not keep a closed view alive.
     */
    static class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, Bitmap>{
        private final Picasso mImageUtils;
        private final WeakReference<TextView> mTextViewRef;
        private final URLDrawable mUrlDrawable;

        public LoadFromUriAsyncTask(TextView target, URLDrawable urlDrawable) {
            final Context context = target.getContext();
            mImageUtils = Picasso.with(context);
            mTextViewRef = new WeakReference<>(target);
            mUrlDrawable = urlDrawable;
        }

        @Override  protected Bitmap doInBackground(Uri... sources) {
            try {
                return mImageUtils.load(sources[0]).get();
            } catch (IOException e) {
                return null;
            }
        }

        @Override protected void onPostExecute(Bitmap bitmap) {
            // A failed load or a collected view leaves the placeholder empty.
            if (bitmap == null) {
                return;
            }

            if (mTextViewRef.get() == null) {
                return;
            }

            final TextView textView = mTextViewRef.get();

            mUrlDrawable.mDrawable = new BitmapDrawable(textView.getResources(), bitmap);
            final int width = textView.getWidth();
            // Keeps the aspect ratio at the view's width. Example: width 600 and a 400×300 bitmap
            // give 600 × 300 / 400 = 450.
            final int height = Math.round(1f * width * mUrlDrawable.mDrawable.getIntrinsicHeight() / mUrlDrawable.mDrawable.getIntrinsicWidth());
            mUrlDrawable.setBounds(0, 0, width, height);
            mUrlDrawable.mDrawable.setBounds(0, 0, width, height);
            // Setting the same text again makes the view re-measure its image spans with the new
            // bounds.
            textView.setText(textView.getText());
        }
    }

    /**
     * The placeholder that LoadFromUriAsyncTask fills. It draws nothing until mDrawable is set,
     * and then delegates drawing to it.
     */
    static class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        public URLDrawable(Resources res, Bitmap bitmap){
            super(res, bitmap);
        }
        @Override public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    /**
     * Shows the given URIs in a strip of image cards. It keeps the list reference it was given,
     * not a copy.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder> {
        ArrayList<Uri> img_uri;
        Context context;
        public Image_Adapter(Context applicationContext, ArrayList<Uri> selectedUriList) {
            this.img_uri = selectedUriList;
            this.context = applicationContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater li = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent means the card root's XML layout params are not
            // applied.
            View v = li.inflate(R.layout.cardview_review_image, null);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

            String path1 = img_uri.get(position).toString();
            // fit() waits until the ImageView has been measured, then scales the image to fit
            // inside it without cropping.
            Picasso.with(context).load(path1)
                    .fit()
                    .centerInside()
                    .into(viewHolder.image_review);


        }


        @Override
        public int getItemCount() {
            return img_uri.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;

            public ViewHolder(View view) {
                super(view);
                image_review = (ImageView) view.findViewById(R.id.image_review);
            }
        }
    }

    /**
     * One row per rating category. It writes star changes back into the list it was given, which
     * is the activity's model_ratings.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder> {
        ArrayList<Model_Rating> model_ratings;
        Context context;
        public Rating_Bar_Adapter(Context applicationContext, ArrayList<Model_Rating> model_ratings) {
            this.model_ratings = model_ratings;
            this.context = applicationContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater li = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = li.inflate(R.layout.cardview_review_rating, null);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final Model_Rating model_rating_adapter = model_ratings.get(position);
            viewHolder.title_rating1.setText(model_rating_adapter.getName());

            viewHolder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // The stars are stored as a whole number, 20 per star. For example, 3.5 stars
                    // become 70.
                    int rate = Math.round(viewHolder.ratingBar1.getRating() * 20);
                    String name = model_rating_adapter.getName();
                    String rId = model_rating_adapter.getId();
                    String rating = rate + "";

                    // The position is captured when the row is bound, and UpdateRating writes to
                    // that index.
                    UpdateRating(name,rId,rating,position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        /**
         * Replaces the entry at position with a new object carrying the same name and id and the
         * new rate. That entry is what the submit handler reads.
         */
        public void UpdateRating(String name, String rId, String rating, int position) {
            Model_Rating m1 = new Model_Rating();
            m1.setName(name);
            m1.setId(rId);
            m1.setRate(rating);

            model_ratings.set(position,m1);
            System.out.println(" ratinnnggg tukarr for " + model_ratings.get(position).getName() + "  " + model_ratings.get(position).getRate());
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title_rating1;
            MaterialRatingBar ratingBar1;

            public ViewHolder(View view) {
                super(view);
                title_rating1 = (TextView) view.findViewById(R.id.title_rating1);
                ratingBar1 = (MaterialRatingBar)view.findViewById(R.id.ratingBar1);
            }
        }
    }

    /**
     * A rating category. rate is a string, where "0" means unrated and any other value is the
     * stars times 20.
     */
    public class Model_Rating {
        String name;
        String id;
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

    /**
     * Html.TagHandler that turns list tags into plain text. Two stacks run in step: list types and
     * per-level item counters. Opening a list pushes to both, and closing one pops both.
     */
    public class HtmlTagHandler implements Html.TagHandler {
        private int mListItemCount = 0;
        private Vector<String> mListParents = new Vector<>();
        private Vector<Integer> mListCounter = new Vector<>();

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    mListParents.add(mListParents.size(), tag);
                    mListCounter.add(mListCounter.size(), 0);
                } else {
                    Log.d("Bohhh", " tolgo " + mListParents.get(mListParents.size() - 1));
                    mListParents.removeElementAt(mListParents.size() - 1);
                    Log.d("Bohhh", "lunghezza " + mListParents.size());
                    mListCounter.removeElementAt(mListCounter.size() - 1);
                }
            } else if (tag.equals("li") && opening) {
                handleListTag(output);
            }
        }

        /**
         * Must be called inside an open list, since lastElement throws on an empty stack. Each
         * item begins on a new line unless the output is empty, with one tab per nesting level
         * after the first.
         */
        private void handleListTag(Editable output) {
            if (mListParents.lastElement().equals("ul")) {
                if (output.length() != 0) {
                    output.append("\n");
                }
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }
                output.append("\u2022 ");
            } else if (mListParents.lastElement().equals("ol")) {
                // Raises the counter of the innermost ordered list and replaces the top of the
                // stack with it. For example, the second item of a list nested one level deep is
                // written as a new line, a tab and "2. ".
                mListItemCount = mListCounter.lastElement() + 1;
                if (output.length() != 0) {
                    output.append("\n");
                }
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }
                output.append(mListItemCount + ". ");
                mListCounter.removeElementAt(mListCounter.size() -1);
                mListCounter.add(mListCounter.size(),mListItemCount);
            }
        }
    }

    /**
     * Posts the review as a form and closes the screen unless the request throws an IOException.
     * review_type "1" is sent as the review_id query parameter.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String title;
        String thumbnail_image = "";
        String review_image = "";
        String review_id;
        String review_type = "1";
        String review_content,ratingType1,ratingValue1;
        boolean no_connection = false;

        public Submit_Review(String title, String review_content,String ratingType, String ratingValue) {
            this.title = title;
            this.review_content = review_content;
            this.ratingType1 = ratingType;
            this.ratingValue1 = ratingValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Travel_Write_Review_Child.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // URL-encodes the title and text so they fit the form body. If encoding throws,
                // the raw text is sent instead.
                title = URLEncoder.encode(title, "UTF-8");
                review_content = java.net.URLEncoder.encode(review_content, "UTF-8");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            String urlParameters = "";

            // Example body without a photo:
            // "title=Great+stay&reviewContent=ok&ratingType[]=a&ratingValue[]=80". The image
            // fragments are joined with no separator, so each must start with its own "&".
            if(reviewImg.equals(""))
            {
                urlParameters =
                        "title=" + title
                                + "&reviewContent=" + review_content
                                 + ratingType1 + ratingValue1;
            }
            else
            {
                urlParameters =
                        "title=" + title
                                + "&reviewContent=" + review_content
                                 + ratingType1 + ratingValue1
                                 + reviewImg + thumbnailImg;
            }

            // Content-Length is counted from UTF-8 bytes, but writeBytes sends one byte per char.
            // The two agree only while the body is all ASCII, which URLEncoder ensures for the
            // title and text.
            byte[] postData       = urlParameters.getBytes( Charset.forName( "UTF-8" ) );
            int    postDataLength = postData.length;

            String request        = "";

            // "child" and "sibling" use the request form without search_by_int. Every other type
            // includes it.
            if(post_type.equals("child") || (post_type.equals("sibling")))
            {
                request = "https://reviews-portal.example/component/review/review.php?rInf=mt_action_tp_id_pf_tk_rk&rVal=update_post-review_12_" + pid + "_t0409_" + aKey + "_" + reviewKey + "&review_id=" + review_type;
            }

            else
            {
                request = "https://reviews-portal.example/component/review/review.php?rInf=mt_action_tp_ct_id_pf_tk_rk&rVal=update_post-review_6_" + search_by_int + "_" + pid + "_t0409_" + aKey + "_" + reviewKey + "&review_id=" + review_type;
            }

            URL url;
            HttpsURLConnection conn ;
            {
                try {
                    url = new URL(request);
                    conn = (HttpsURLConnection)url.openConnection();
                    conn.setRequestMethod("POST" );
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(postDataLength ));
                    conn.setDoOutput( true );
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(urlParameters);
                    wr.flush();
                    wr.close();

                    // For an error status, getInputStream throws an IOException, which this code
                    // treats as no connection.
                    int responseCode = conn.getResponseCode();
                    System.out.println("Post parameters : " + urlParameters);
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    System.out.println(" review_id result " + response.toString());

                    // A reply that is not the expected JSON is only logged. The screen still
                    // closes.
                    try {
                        JSONObject jsonObj = new JSONObject(response.toString());

                        JSONObject result = jsonObj.getJSONObject("result");

                        review_id = result.getString("review_id");

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e);
                    }


                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }
            }



            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses the dialog first. Then it either shows the connection alert and stays, or
            // closes the screen whatever the server replied.
            pd.dismiss();
            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Loads the rating categories for this item type. The list is refilled in the background, and
     * the rows are bound on the main thread afterwards.
     */
    public class GetRatingName extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String URL_link = "";

            String lang = "";
            // Only Chinese adds a language parameter. Every other language sends none.
            if(language.equals("zh"))
            {
                lang ="&lang=3";
            }

            URL_link = "https://reviews-portal.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_" + search_by_int + "&tz=" + (-tzSend) + lang;

            // Child and sibling posts use a category request without search_by_int, which replaces
            // the default link built above.
            if(post_type.equals("child")||post_type.equals("sibling"))
            {
                URL_link = "https://reviews-portal.example/component/review/review.php?rInf=mt_rt_tp&rVal=info_ratingType_12_" + "&tz=" + (-tzSend) + lang;
            }

            System.out.println(URL_link);
            URL url_data;
            {
                try {
                    url_data = new URL(URL_link);


                    HttpURLConnection conn = (HttpURLConnection)url_data.openConnection();
                    conn.setRequestMethod("GET");

                    int responseCode = conn.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + URL_link);
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    try {
                        // The reply must be a JSON array of objects with id and name. A parse
                        // error stops the loop, keeping the categories read so far.
                        JSONArray jsonObj = new JSONArray(response.toString());

                        model_ratings.clear();

                        for(int i=0; i<jsonObj.length(); i++)
                        {
                            JSONObject jsonObj1 = jsonObj.getJSONObject(i);
                            Model_Rating model_rating = new Model_Rating();
                            String rId = jsonObj1.getString("id");
                            String rName = jsonObj1.getString("name");

                            System.out.println("id " + rId + " " + rName);
                            model_rating.setId(rId);
                            model_rating.setName(rName);
                            model_ratings.add(model_rating);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);

            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                // Resets every rate to "0" so the submit handler can tell which categories are
                // still unrated.
                for(int i = 0; i < model_ratings.size(); i++)
                {
                    Model_Rating model_rating = model_ratings.get(i);
                    model_rating.setRate("0");
                    model_ratings.set(i,model_rating);
                }

                rv_rating_reviewpopup.setLayoutManager(new LinearLayoutManager(Travel_Write_Review_Child.this));
                rv_rating_reviewpopup.setAdapter(new Rating_Bar_Adapter(Travel_Write_Review_Child.this, model_ratings));
            }

        }
    }

    /**
     * Uploads all picked images in one multipart request. On success it shows the previews and
     * stores the reply's image fragments for Submit_Review.
     */
    public class AddPhotoNew extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        boolean no_connection = false;

        List<String> response;
        ArrayList<String> imageArray = new ArrayList<String>();
        public AddPhotoNew(ArrayList<String> imageArray) {
            this.imageArray = imageArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Travel_Write_Review_Child.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The upload target is built from reviewKey and pid, so it needs GetReviewKey to have
            // set the key.
            String uploadUrl = "https://media-storage.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey=" + reviewKey + "&utype=review&filepath=upload/" + pid +"/review&target=" + pid + "&jquerylibraries=0";

            System.out.println(uploadUrl);


            try {
                MultipartUtility multipart = new MultipartUtility(uploadUrl, "UTF-8");


                multipart.addFormField("rtoken", rtoken);


                for(int i=0;i<imageArray.size();i++)
                {
                    System.out.println(" IMAGE " + imageArray.get(i));
                    String image = imageArray.get(i);
                    // Turns back the "%20" that Uri.fromFile produced for spaces. Other escaped
                    // characters stay encoded.
                    image = image.replace("%20", " ");
                    multipart.addFilePart("fileUpload[]", new File(image));
                }



                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);

                // Only the last reply line is kept. If the reply has no lines, review_thumbnail
                // keeps its earlier value.
                for (String line : response) {
                    System.out.println(line);
                    review_thumbnail = line;
                }
            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
            }



            return "" + serverResponseCode;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);

            if(no_connection)
            {
                connection_alert();
            }
            else
            {
                System.out.println(" kkk " + review_thumbnail);

                // On a failed upload the preview list and the stored image references are
                // cleared, so no earlier upload is sent with the review.
                if(review_thumbnail.contains("Failed to upload Image(s)!"))
                {
                    Toast.makeText(getApplicationContext(), "Image size too big", Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                    reviewImg = "";
                    thumbnailImg = "";
                }

                else
                {

                    // A successful upload swaps Add for Change and Remove, and shows the new
                    // previews.
                    btnRemovePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnChangePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnAddPhoto_reviewpopup.setVisibility(View.GONE);

                    rv_image_reviewpopup.setVisibility(View.VISIBLE);
                    rv_image_reviewpopup.setAdapter(new Image_Adapter(Travel_Write_Review_Child.this,selectedUriList));
                    rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(Travel_Write_Review_Child.this,LinearLayoutManager.HORIZONTAL, false));

                    // The reply's reviewImg and thumbnailImg values become the submit fragments. A
                    // parse failure is only printed, leaving both fields as they were.
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(review_thumbnail);
                        reviewImg = jObj.getString("reviewImg");
                        thumbnailImg = jObj.getString("thumbnailImg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // The dialog is dismissed on every path, after the alert or the UI updates.
            pd.dismiss();
        }
    }

    /**
     * Fetches the review key and upload token for the current aKey. Both AddPhotoNew and
     * Submit_Review need them.
     */
    public class GetReviewKey extends AsyncTask<String,String,String> {

        ProgressDialog pd;
        String error;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            String URL_link = "";

            URL_link = "https://reviews-portal.example/component/review/review.php?mt=review&isapp=1&tk=" + aKey + "&tz=" + (-tzSend);

            URL url_data;
            {
                try {
                    url_data = new URL(URL_link);


                    HttpURLConnection conn = (HttpURLConnection)url_data.openConnection();
                    conn.setRequestMethod("GET");

                    int responseCode = conn.getResponseCode();
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    try {
                        JSONObject jsonObj = new JSONObject(response.toString());


                        // A missing field throws here, which leaves that value and any read after
                        // it unset.
                        reviewKey = jsonObj.getString("reviewKey");
                        rtoken = jsonObj.getString("rtoken");

                        System.out.println("reviewkey : " + reviewKey);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);

            // A connection failure only shows the alert, so reviewKey and rtoken stay null for
            // later uploads and submits.
            if(no_connection)
            {
                connection_alert();
            }

        }
    }
}
