/*
 * Runs one chat conversation between a customer and operators. It loads the message history for
 * convo_id from a server, shows it as chat bubbles, and lets the user send text, up to three
 * picked images, a set of requested items with quantities, or a rating from five faces. Every
 * server call is an AsyncTask that posts a form body or a multipart body, and most of them finish
 * by chaining ViewFirstDetails or ViewAdditionalDetails to refresh model_chats, the one list the
 * chat view reads. The first message goes through NewMessageGeneral, NewMessageWithImage or
 * sendComplimentaryList, which store the returned convo_id and switch type to "reply"; later
 * messages go through the Submit tasks. While the screen is resumed and the stored status is "1",
 * a Handler polls for new messages every five seconds.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fxn.pix.Pix;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in plain fields of the activity, and the adapters and AsyncTasks are non-static
 * inner classes that read and write those fields directly. So a task that sets convo_id or type on
 * a background thread changes what the next button tap does. The order of these writes and reads
 * matters more than any single method.
 */
public class Complaint_Chat extends AppCompatActivity {

    /**
     * Conversation identity taken from the launching Intent and the login prefs. convo_id is ""
     * while no conversation exists and is filled in from the server's reply by the first send. A
     * status_chat of "0" locks all input.
     */
    String agent, company_id, hotel_id, convo_id, booking_id, status_chat;
    EditText etMessage;
    RelativeLayout btnSend, btnAttach, btnrequest, main_fragment;
    RecyclerView rv_chat, rv_img_preview, rv_comp, rv_rating;
    DrawerLayout drawer;
    /**
     * Request code passed to Pix.start and matched in onActivityResult to collect the chosen image
     * paths.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Unread count passed in the Intent. Any value above zero makes onCreate mark the conversation
     * as read once through SubmitUnread.
     */
    int unread;
    /**
     * Created in checkingAgentStatus only when status is "1". onPause touches it only under the
     * same test, so it can stay null for any other status without being used.
     */
    Handler handlerCheckAgent;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer, rv_additional_drawer;

    /**
     * The single message list shown by ChatAdapter. ViewFirstDetails appends the whole history to
     * it from a background thread, and ViewAdditionalDetails appends at most one entry per run
     * from its onPostExecute.
     */
    ArrayList<Model_Chat> model_chats = new ArrayList<>();
    /**
     * Five fixed rating choices built at the end of onCreate. Their order must match the face
     * images that ChatReviewAdapter picks by position.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();
    /**
     * Item groups rebuilt by getComplimentaryList. ComplimentaryAdapter writes each item's chosen
     * quantity into these same objects, and the two send tasks read them back from here.
     */
    ArrayList<Model_Complimentary_Type> model_complimentary_types = new ArrayList<>();
    /**
     * Overwritten from the Intent in onCreate. It decides which ids the first message carries, and
     * it becomes "reply" once a conversation has been created.
     */
    String type = "complain", show = "complain";

    LinearLayout review_layout;
    /**
     * Most images Pix lets the user pick in one go.
     */
    private static final int LIMIT = 3;
    public static ArrayList<String> selectedPhotos = new ArrayList<>();
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    /**
     * Paths queued for the next send. A non-empty queue routes the send through the multipart
     * tasks. Those tasks receive this very list object and clear it after a successful upload.
     */
    ArrayList<String> image_to_upload = new ArrayList<>();
    int serverResponseCode = 0;
    DialogPlus comp_dialog;
    ImageView img_request;
    Login_Page_Activity_Travel login_page_activity_travel;
    String status,  primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat;
    int transparent_color;
    Context context_language;
    Resources resources_language;
    String language;
    /**
     * Request code for the storage permission asked for by the attach button. The answer is
     * handled in onRequestPermissionsResult.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;

    /**
     * Reads the conversation identity and theme colours, builds the views, chooses which buttons
     * show, starts the first loads and wires the three buttons. The rating choices are filled
     * last. That still works because the AsyncTask callbacks that bind them run only after
     * onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Session*/
        Intent intent = getIntent();
        // getExtras() is used without a check, so the activity must be started with extras. TYPE
        // has no fallback and is compared with equals further down, so it must always be supplied.
        company_id = intent.getExtras().getString("COMPANY_ID", "");
        hotel_id = intent.getExtras().getString("HOTEL_ID", "");
        booking_id = intent.getExtras().getString("BOOKING_ID", "");
        type = intent.getExtras().getString("TYPE");
        convo_id = intent.getExtras().getString("CONVO_ID", "");
        unread = intent.getExtras().getInt("UNREAD", 0);
        status_chat = intent.getExtras().getString("STATUS_CHAT", "0");

        SharedPreferences loginPrefs = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        // A missing agent becomes the text "null", which the poll in checkingAgentStatus treats
        // the same as an empty agent.
        agent = loginPrefs.getString("agent", "null");

        // "0" means there is no conversation yet
        if (convo_id.equals("0")) {
            convo_id = "";
        }

        // Colours are stored as strings and later go through Color.parseColor for the toolbar,
        // buttons, dialogs and bubbles. Every key used that way must hold a parsable colour.
        SharedPreferences colorPrefs = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = colorPrefs.getString("primary", "null");
        secondary_color = colorPrefs.getString("secondary", "null");
        tertiary_color = colorPrefs.getString("tertiary", "null");
        button_color = colorPrefs.getString("button", "null");
        title_color = colorPrefs.getString("title", "null");
        dashboard_color = colorPrefs.getString("dashboard", "null");
        nav_top_color = colorPrefs.getString("nav_top", "null");
        logo_color = colorPrefs.getString("logo", "null");
        icon_color = colorPrefs.getString("icon", "null");
        toolbar_color = colorPrefs.getString("toolbar", "null");
        transparent_color = colorPrefs.getInt("transparent", 0);
        outgoing_chat = colorPrefs.getString("outgoing_chat", "null");


        /*Language Initialization*/
        SharedPreferences languagePrefs = this.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languagePrefs.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // Used only for its getPreferences helper, which supplies the status read below.
        login_page_activity_travel = new Login_Page_Activity_Travel();

        setContentView(R.layout.complaint_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The toggle still listens to the drawer but its icon is hidden. The right-hand drawer is
        // opened from the menuRight action in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A pure white toolbar colour gets a black status bar. Any other colour is reused as
            // the status bar colour.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);

        // Read once here and used by onResume and onPause to decide whether the five-second poll
        // runs. It has to be set before onResume, which the activity lifecycle order ensures.
        status = login_page_activity_travel.getPreferences(this, "status");

        Log.d("status", status);

        main_fragment = (RelativeLayout) findViewById(R.id.main_fragment);


        rv_chat = (RecyclerView) findViewById(R.id.rv_chat);
        rv_img_preview = findViewById(R.id.rv_img_preview);
        rv_rating = findViewById(R.id.rv_rating);
        btnAttach = (RelativeLayout) findViewById(R.id.btnAttach);
        btnrequest = (RelativeLayout) findViewById(R.id.btnrequest);
        btnSend = (RelativeLayout) findViewById(R.id.btnSend);
        img_request = findViewById(R.id.img_request);
        etMessage = (EditText) findViewById(R.id.etMessage);
        review_layout = (LinearLayout) findViewById(R.id.review_layout);

        // The rating row stays hidden until ViewFirstDetails has loaded a history.
        review_layout.setVisibility(View.GONE);


        // A closed chat disables typing. "0" is also the fallback when the extra is missing, and
        // the click handlers below repeat the same test.
        if (status_chat.equals("0")) {
            etMessage.setEnabled(false);
        }

        if (status_chat.equals("0")) {
            btnrequest.setVisibility(View.GONE);
        }

        // For "request" the button is shown at once, and getComplimentaryList hides it later if
        // the server returns no items. For every other type it stays hidden. This overrides the
        // status_chat check just above, but the click handler repeats that test.
        if (type.equals("request")) {
            btnrequest.setVisibility(View.VISIBLE);
            new getComplimentaryList().execute();
        } else {
            btnrequest.setVisibility(View.GONE);
        }

        // Applies the rounded primary-colour background to the request button, so primary_color
        // must already be read.
        new_ui();


        // History is fetched only for an existing conversation. A new conversation starts empty
        // until the first send returns a convo_id.
        if (!convo_id.equals("")) {
            new ViewFirstDetails().execute();
        }


        if (unread > 0) {
            new SubmitUnread().execute();
        }


        //attach button
        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attach does nothing in a closed chat. From Android 6 on, a missing storage
                // permission is requested first, and the picker then starts from
                // onRequestPermissionsResult once the user grants it.
                if (!status_chat.equals("0")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Helper.checkPermissionForExternalStorage(Complaint_Chat.this)) {
                            Helper.requestStoragePermission(Complaint_Chat.this, READ_STORAGE_PERMISSION);
                        } else {
                            Pix.start(Complaint_Chat.this, REQUEST_CODE, LIMIT);
                        }
                    } else {
                        Pix.start(Complaint_Chat.this, REQUEST_CODE, LIMIT);
                    }

                }
            }
        });

        btnrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!status_chat.equals("0")) {
                    comp_dialog_popup();
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two tests choose the task. Queued images always go through the multipart tasks,
                // even with empty text. Otherwise the text must not be empty. An empty convo_id
                // selects the task that opens a conversation, and any other value selects the
                // reply task.
                String message = etMessage.getText().toString();

                if (!status_chat.equals("0")) {
                    if (image_to_upload.size() == 0) {
                        // Only exactly "" and a single space are refused. Two spaces or other
                        // whitespace still pass.
                        if (!message.equals(" ") && !message.equals("")) {
                            if (convo_id.equals("")) {
                                new NewMessageGeneral(etMessage.getText().toString()).execute();
                            } else {
                                new SubmitReply(etMessage.getText().toString()).execute();
                            }
                            // The text box and the preview are cleared at once, before the task
                            // runs. The typed text has already been handed to the task's
                            // constructor.
                            etMessage.setText("");
                            rv_img_preview.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please write something", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        if (convo_id.equals("")) {
                            new NewMessageWithImage(image_to_upload, etMessage.getText().toString()).execute();
                        } else {
                            new SubmitReplyWithImage(image_to_upload, etMessage.getText().toString()).execute();
                        }
                        // Hiding the preview does not empty image_to_upload. The queue stays
                        // filled until an upload task clears it on success.
                        etMessage.setText("");
                        rv_img_preview.setVisibility(View.GONE);
                    }
                }
            }
        });


        // Values run from 20 to 100 in steps of 20, so ChatAdapter, which divides by 20, draws 1
        // to 5 stars. Keep this worst-to-best order, because ChatReviewAdapter picks the face
        // image by position.
        model_ratings.clear();

        Model_Rating modelRating = new Model_Rating();
        modelRating.setRating(20);
        modelRating.setTitle("Terrible");
        model_ratings.add(modelRating);

        modelRating = new Model_Rating();
        modelRating.setRating(40);
        modelRating.setTitle("Bad");
        model_ratings.add(modelRating);

        modelRating = new Model_Rating();
        modelRating.setRating(60);
        modelRating.setTitle("Okay");
        model_ratings.add(modelRating);

        modelRating = new Model_Rating();
        modelRating.setRating(80);
        modelRating.setTitle("Good");
        model_ratings.add(modelRating);

        modelRating = new Model_Rating();
        modelRating.setRating(100);
        modelRating.setTitle("Great");
        model_ratings.add(modelRating);
    }

    /**
     * Both handled codes start the image picker when permission is granted. The first answers the
     * attach button's storage request. A denial only shows a toast, so the user has to tap attach
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case READ_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
                    Pix.start(Complaint_Chat.this, REQUEST_CODE, LIMIT);
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // A grant here also opens the picker, and a denial shows a longer prompt asking for
            // approval.
            case 9921: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Pix.start(Complaint_Chat.this, REQUEST_CODE, LIMIT);
                } else {
                    Toast.makeText(this, "Approve permissions to select images", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Turns the paths returned by Pix into a fresh upload queue. Each image is downscaled into a
     * new file. The downscaled path is queued when that file can be found, and the original path
     * otherwise. The preview strip is then rebuilt from the queue.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts empty, so a cancelled pick or another request code leaves the current queue and
        // preview untouched.
        ArrayList<String> returnValue = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                    break;
            }
        }
        if (returnValue.size() > 0) {
            for (int i = 0; i < returnValue.size(); i++) {
                System.out.println(" bbbbbbbbbb " + returnValue.get(i));
            }

            // A new pick replaces the previous selection instead of adding to it.
            image_to_upload.clear();
            selectedUriList.clear();
            for (int i = 0; i < returnValue.size(); i++) {

                Uri uri2 = null, uri = null;
                // Paths containing "emulated" skip the write-permission check. Both branches then
                // resize and build URIs the same way.
                if (returnValue.get(i).contains("emulated")) {
                    File resized = saveBitmapToFile(new File(returnValue.get(i)), i);
                    uri2 = resized != null ? Uri.fromFile(resized) : Uri.fromFile(new File(returnValue.get(i)));
                    uri = Uri.fromFile(new File(returnValue.get(i)));
                } else {
                    // The permission request is asynchronous, so the resize below runs in the same
                    // pass whatever the user answers. If writing the copy fails, saveBitmapToFile
                    // returns null and the original file's URI is used instead.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                23);
                    }
                    File resized = saveBitmapToFile(new File(returnValue.get(i)), i);
                    uri2 = resized != null ? Uri.fromFile(resized) : Uri.fromFile(new File(returnValue.get(i)));
                    uri = Uri.fromFile(new File(returnValue.get(i)));

                }

                System.out.println("newwwwwwwww " + uri2 + " old " + uri);
                String image = uri2.toString().substring(8);
                // When no file is found at the downscaled path, the original picture's path is
                // queued instead.
                if ((new File(image)).exists()) {
                    image_to_upload.add(image);
                } else {
                    String image2 = uri.toString().substring(8);
                    image_to_upload.add(image2);
                }

                selectedUriList.add(uri2);
            }
            // The preview adapter is given image_to_upload itself rather than a copy of the paths.
            rv_img_preview.setVisibility(View.VISIBLE);
            rv_img_preview.setAdapter(new Image_Preview_Adapter(this, image_to_upload));
            rv_img_preview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
    }


    /**
     * Writes a downscaled JPEG copy of file and returns it, or returns null on any exception,
     * including a decode that produces no bitmap. The first decode reads only the image size. The
     * loop then doubles scale while both halved sides stay at least 75. The second decode samples
     * by that factor. Example: a 4000 by 3000 picture doubles scale to 2, 4, 8, 16 and stops at
     * 32, because 4000/32/2 is 62, giving roughly 125 by 93 pixels.
     */
    public File saveBitmapToFile(File file, int count) {
        try {

            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Each step halves both sides and compares them with REQUIRED_SIZE, so scale stays a
            // power of two and neither side of the result drops much below 75 pixels.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = null;
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // the downsized copy is written to a new file in the album folder
            String albumName = "MyTourism".replace(" ", "_");
            // Copies go to a fixed album folder at the root of external storage. mkdirs creates it
            // when missing and does nothing when it exists.
            String extStorageDirectory = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String pathName = ("/" + albumName).replace(" ", "_");
            File storageDir = new File(extStorageDirectory + pathName);
            storageDir.mkdirs();
            // The name joins the album name, the current time to the second, and count. count is
            // the image's index within one pick, so images saved in the same second get different
            // names, such as ones ending in _0.jpg, _1.jpg and _2.jpg.
            String currentTime = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US)
                    .format(new Date());
            String imageFileName = albumName + "_" + currentTime + "_" + count + ".jpg";
            File file2 = new File(storageDir, imageFileName);
            FileOutputStream outStream = new FileOutputStream(file2);
            // Quality 100 keeps JPEG compression at its highest setting. The size saving comes
            // only from the sampling above.
            try {
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            } finally {
                outStream.close();
            }

            return file2;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns bmp as a JPEG at quality 100, Base64-encoded with the DEFAULT flag, which breaks the
     * output into lines.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageByteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Builds the item-request sheet. It colours the title bar, lists model_complimentary_types
     * through Complimentary_Type_Adapter, opens a bottom DialogPlus and, on Done, sends the chosen
     * quantities either as a new conversation or as a reply.
     */
    private void comp_dialog_popup() {
        View email_popup = getLayoutInflater().inflate(R.layout.popup_comp_list, null);
        RelativeLayout title_layout = email_popup.findViewById(R.id.title_layout);
        // rv_comp is the activity field, and it is replaced by a fresh view each time the sheet
        // opens.
        rv_comp = email_popup.findViewById(R.id.rv_comp);
        TextView txtBigTitle = email_popup.findViewById(R.id.txtBigTitle);
        Button exitBtn = email_popup.findViewById(R.id.exitBtn);
        Button doneBtn = email_popup.findViewById(R.id.doneBtn);
        EditText etComp = email_popup.findViewById(R.id.etMessage);

        txtBigTitle.setText("Request");
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));


        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gd);

        Drawable[] layers = new Drawable[5];
        layers[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[1] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers[4] = new ColorDrawable(Color.parseColor("#ffffff"));

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(
                0,
                0, 0, 0, 0
        );
        layerDrawable.setLayerInset(
                1,
                1, 0, 0, 1
        );

        layerDrawable.setLayerInset(
                2,
                1, 1, 0, 0
        );

        layerDrawable.setLayerInset(
                3,
                1, 1, 1, 0
        );

        layerDrawable.setLayerInset(
                4,
                0, 1, 1, 1
        );

        layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(
                0,
                0, 0, 1, 0
        );
        layerDrawable.setLayerInset(
                1,
                1, 0, 0, 1
        );

        layerDrawable.setLayerInset(
                2,
                1, 1, 0, 0
        );

        layerDrawable.setLayerInset(
                3,
                1, 1, 1, 0
        );

        layerDrawable.setLayerInset(
                4,
                0, 1, 1, 1
        );

        // The adapter shares model_complimentary_types, so quantities tapped in the sheet are
        // written into the same models the send tasks read later.
        rv_comp.setAdapter(new Complimentary_Type_Adapter(this, model_complimentary_types));
        rv_comp.setLayoutManager(new LinearLayoutManager(this));
        rv_comp.setNestedScrollingEnabled(false);

        // Screen size comes from saved prefs, defaulting to 700 by 1500, and only the height is
        // used here.
        SharedPreferences prefs = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
        int width = prefs.getInt("Width", 700);
        int height = prefs.getInt("Height", 1500);

        int maxHeight = 850;
        // height / 1000 is integer division done before the float conversion. Below 1000 it is 0
        // and the sheet keeps 850 pixels; otherwise the sheet takes 80% of the height. Example: a
        // height of 1500 gives div 1 and maxHeight 1200, while 800 gives div 0 and 850.
        float div = height / 1000;

        if (Math.round(div) == 0) {
            maxHeight = 850;
        } else {
            maxHeight = (int) (0.8 * height);
        }

        comp_dialog = DialogPlus.newDialog(Complaint_Chat.this)
                .setExpanded(true, maxHeight)
                .setContentHolder(new ViewHolder(email_popup))
                .setGravity(Gravity.BOTTOM)
                .create();
        comp_dialog.show();


        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comp_dialog.dismiss();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etComp.getText().toString();

                // With no conversation yet, the items open one through sendComplimentaryList and
                // the sheet stays open. In an existing conversation they go as a reply and the
                // sheet closes right away.
                if (convo_id.equals("")) {
                    new sendComplimentaryList(message).execute();
                } else {
                    new SubmitReplyWithComplimentary(message).execute();
                    comp_dialog.dismiss();
                }
            }
        });

    }

    /**
     * Shows the dialog before setting its content, because a ProgressDialog installs its own
     * layout when first shown and the custom layout has to replace it afterwards. A
     * BadTokenException from a window that is already gone is swallowed. The dialog cannot be
     * cancelled by the user, so each caller must dismiss it. A second show() from the caller has
     * no further effect.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    /**
     * menuRight toggles the drawer on the right edge. Any other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
     * Used by the list and send tasks when their request threw an IOException. The OK button only
     * closes the alert.
     */
    public void connection_alert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Complaint_Chat.this);
        alertDialogBuilder.setTitle("No Internet Connection");
        alertDialogBuilder.setMessage("You need to have mobile data or Wifi to access this");
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reapplies the saved language, starts polling when status is "1", and rebuilds both drawer
     * lists through DrawerItem every time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences languagePrefs = this.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languagePrefs.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        // Each resume creates a fresh Handler in checkingAgentStatus. onPause removes its pending
        // runnable under the same status test.
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this, rv_drawer,rv_additional_drawer, status, drawer);
    }

    /**
     * Stops the poll when leaving the screen. A Runnable posted with postDelayed is queued as a
     * message with what 0, so removeMessages(0) drops it. The status test keeps handlerCheckAgent
     * from being used while null.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Re-reads status and, when it is "1", schedules a runnable every 5000 ms. When an agent is
     * stored, each run checks the agent through AgentCheckingClass and, for an existing
     * conversation, fetches new messages with ViewAdditionalDetails. The runnable re-posts itself
     * at the end whatever the checks decide, so it keeps running until onPause removes it.
     */
    private void checkingAgentStatus() {
        // This local status hides the field of the same name inside this method and its runnable.
        String status = new Login_Page_Activity_Travel().getPreferences(Complaint_Chat.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            // polls the agent status and new messages every 5 seconds
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (status.equals("1")) {
                        SharedPreferences loginPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        // Read again on every run, so a change of agent in prefs takes effect
                        // without restarting. Both "" and the text "null" count as no agent.
                        String agent_unchange = loginPreferences.getString("agent", "");

                        if (!agent_unchange.equals("") && !agent_unchange.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(Complaint_Chat.this);

                            if (!convo_id.equals("")) {
                                new ViewAdditionalDetails().execute();
                            }

                        }
                    }
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }

    }

    /**
     * Gives the request button corners of radius 10 in the primary colour.
     */
    private void new_ui() {
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd2.setColor(Color.parseColor(primary_color));
        btnrequest.setBackgroundDrawable(gd2);
    }

    /**
     * One message as returned by the chatDetail action. attachment and complimentary hold raw JSON
     * text, or "" or "[]" when empty, and ChatAdapter parses that text each time the row is bound.
     */
    public class Model_Chat {
        String author, role, description, date_insert, date_update, attachment, complimentary;

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDate_insert() {
            return date_insert;
        }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }

        public String getDate_update() {
            return date_update;
        }

        public void setDate_update(String date_update) {
            this.date_update = date_update;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public String getComplimentary() {
            return complimentary;
        }

        public void setComplimentary(String complimentary) {
            this.complimentary = complimentary;
        }
    }

    /**
     * A titled group of items. getComplimentaryList builds at most two groups, one free and one
     * charged.
     */
    public class Model_Complimentary_Type {
        String name;
        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Model_Complimentary> getModel_complimentaries() {
            return model_complimentaries;
        }

        public void setModel_complimentaries(ArrayList<Model_Complimentary> model_complimentaries) {
            this.model_complimentaries = model_complimentaries;
        }
    }

    /**
     * An item as it appears inside a sent message, carrying the quantity that was asked for rather
     * than a quantity being picked.
     */
    public class Model_Complimentary_Requested {
        String comp_id, name, feature_img;
        int max, quantity;
        double price;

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

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * An item the user can order. selected holds the quantity picked in ComplimentaryAdapter and
     * is the value the send tasks post. A max of 0 means no limit.
     */
    public class Model_Complimentary {
        String comp_id, name, feature_img;
        int max, selected;
        double price;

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
            return this.selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }


    }

    /**
     * Draws each Model_Chat as a bubble. Customer messages sit on the right in the outgoing
     * colour, and operator messages sit on the left in white with the author's name. "Rating:"
     * messages show a star bar, and image or item attachments show an inner list.
     */
    public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

        Context context;
        ArrayList<Model_Chat> model_chats;

        public ChatAdapter(Context context, ArrayList<Model_Chat> model_chats) {
            this.context = context;
            this.model_chats = model_chats;
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_chat_text, parent, false);
            ChatViewHolder viewHolder = new ChatViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, final int position) {
            final Model_Chat model_chat = model_chats.get(position);

            holder.txtMessage.setText(model_chat.getDescription());

            // Rating messages carry the score as text after "Rating:", and dividing by 20 maps the
            // 20 to 100 scale to stars. Example: "Rating:80.0" parses to 80.0 and shows 4 stars.
            float rating = -1;
            if (model_chat.getDescription().startsWith("Rating:")) {
                String str_rating = model_chat.getDescription().replace("Rating:", "");
                try {
                    rating = Float.parseFloat(str_rating) / 20;
                } catch (NumberFormatException e) {
                    rating = -1;
                }
            }
            if (rating >= 0) {
                holder.txtMessage.setVisibility(View.GONE);
                holder.chat_rating.setVisibility(View.VISIBLE);

                holder.chat_rating.setRating(rating);
                System.out.println("fdkfjksjfksjfsk" + model_chat.getDescription() + " gdsfsfd " + rating + " gkskgjkgfj " + holder.chat_rating.getRating());

            } else {
                holder.chat_rating.setVisibility(View.GONE);
                holder.txtMessage.setVisibility(View.VISIBLE);
            }

            // Parses date_insert as yyyy-MM-dd HH:mm:ss and shows it as dd/MM/yyyy | hh:mm a, a
            // 12-hour clock with AM or PM. If parsing fails, the exception is printed and txtDate
            // is not set in this bind.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String datestart = "";

            datestart = model_chat.getDate_insert();
            Date date_now = null;
            try {
                c.setTime(df.parse(datestart));
                c.add(Calendar.DATE, 0);  // number of days to add
                datestart = df.format(c.getTime());
                date_now = dformat.parse(datestart);
                SimpleDateFormat date_format = new SimpleDateFormat("EEE", Locale.US);
                String date_day = date_format.format(date_now);
                date_format = new SimpleDateFormat("dd", Locale.US);
                String date_number = date_format.format(date_now);
                date_format = new SimpleDateFormat("yyyy", Locale.US);
                String date_year = date_format.format(date_now);
                date_format = new SimpleDateFormat("MMM", Locale.US);
                String date_month = date_format.format(date_now);
                date_format = new SimpleDateFormat("MM", Locale.US);
                String date_month_number = date_format.format(date_now);
                date_format = new SimpleDateFormat("hh", Locale.US);
                String date_hour = date_format.format(date_now);
                date_format = new SimpleDateFormat("mm", Locale.US);
                String date_minute = date_format.format(date_now);
                date_format = new SimpleDateFormat("a", Locale.US);
                String date_am_pm = date_format.format(date_now);
                String date_month_number_str = date_month_number;
                date_month_number = date_number + "/" + date_month_number_str + "/" + date_year + " | " + date_hour + ":" + date_minute + " " + date_am_pm;
                holder.txtDate.setText(date_month_number);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Screen width is read from the AppCompanyID prefs, a different file from the one
            // comp_dialog_popup reads for height, and defaults to 700.
            SharedPreferences mPrefs = getSharedPreferences("AppCompanyID", MODE_PRIVATE);

            int screenWidth = mPrefs.getInt("Width", 700);

            // The margin on the far side is 30% of the screen width, 210 pixels with the default
            // of 700. It keeps a bubble off the opposite edge.
            int margin = (int) (0.3 * screenWidth);

            if (model_chat.getRole().equals("customer")) {

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.setMargins((margin), (0), (10), 0);
                holder.chat_layout.setLayoutParams(layoutParams);
                holder.txtDate.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtMessage.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setVisibility(View.GONE);

                GradientDrawable gd3 = new GradientDrawable();
                gd3.setShape(GradientDrawable.RECTANGLE);
                // Corner radii come in pairs, starting at the top-left and going clockwise. The
                // near-square top-right corner points the customer bubble toward the right edge.
                gd3.setCornerRadii(new float[]{15, 15, 1, 1, 15, 15, 15, 15});
                gd3.setColor(Color.parseColor(outgoing_chat));

                holder.chat_layout.setBackgroundDrawable(gd3);

                // Image attachments take priority over requested items, and "" and "[]" both mean
                // none. Only an object whose format is "image" fills the URL list. Any other
                // format still shows the strip, with no entries.
                if (!model_chat.getAttachment().equals("") && !model_chat.getAttachment().equals("[]")) {

                    final JSONObject object;
                    ArrayList<String> thumbnail_url = new ArrayList<>();

                    try {
                        object = new JSONObject(model_chat.getAttachment());

                        String format = object.getString("format");

                        if (format.equals("image")) {

                            JSONArray jsonArray1 = object.getJSONArray("url");
                            for (int a = 0; a < jsonArray1.length(); a++) {
                                String thumbnail_url_singular = jsonArray1.getString(a);
                                thumbnail_url.add(thumbnail_url_singular);
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e + " " + model_chat.getDate_insert());
                    }

                    holder.rv_img.setVisibility(View.VISIBLE);
                    holder.rv_img.setAdapter(new Image_Adapter(context, thumbnail_url, model_chat.getDate_insert(), model_chat.getDescription()));
                    holder.rv_img.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                } else if (!model_chat.getComplimentary().equals("") && !model_chat.getComplimentary().equals("[]")) {
                    ArrayList<Model_Complimentary_Requested> model_complimentary_requesteds = new ArrayList<>();

                    // An item message without text gets a label so the bubble is not blank.
                    // Customer bubbles read "Request".
                    if (model_chat.getDescription().equals("")) {
                        holder.txtMessage.setText("Request");
                    }
                    try {

                        JSONArray jsonArray = new JSONArray(model_chat.getComplimentary());

                        model_complimentary_requesteds.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jObj = jsonArray.getJSONObject(i);

                            String comp_id = jObj.getString("comp_id");
                            String name = jObj.getString("name");
                            String feature_img = jObj.getString("feature_img");
                            double price = jObj.getDouble("price");
                            int quantity = jObj.getInt("quantity");

                            Model_Complimentary_Requested model_complimentary_requested = new Model_Complimentary_Requested();

                            model_complimentary_requested.setComp_id(comp_id);
                            model_complimentary_requested.setName(name);
                            model_complimentary_requested.setFeature_img(feature_img);
                            model_complimentary_requested.setPrice(price);
                            model_complimentary_requested.setQuantity(quantity);

                            model_complimentary_requesteds.add(model_complimentary_requested);

                        }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e + " " + model_chat.getDate_insert());
                    }

                    holder.rv_img.setVisibility(View.VISIBLE);
                    holder.rv_img.setAdapter(new Complimentary_Requested_Adapter(context, model_complimentary_requesteds, model_chat.getRole()));
                    holder.rv_img.setLayoutManager(new GridLayoutManager(context, 2));
                } else {
                    holder.rv_img.setVisibility(View.GONE);
                }
            } else if (model_chat.getRole().equals("operator")) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.setMargins(10, 0, margin, 0);
                holder.chat_layout.setLayoutParams(layoutParams);

                GradientDrawable gd3 = new GradientDrawable();
                gd3.setShape(GradientDrawable.RECTANGLE);
                // Here the top-left corner is the near-square one, pointing the operator bubble
                // toward the left edge.
                gd3.setCornerRadii(new float[]{1, 1, 15, 15, 15, 15, 15, 15});
                gd3.setColor(getResources().getColor(R.color.white));

                holder.chat_layout.setBackgroundDrawable(gd3);
                holder.txtDate.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtMessage.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setVisibility(View.VISIBLE);
                holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setText(model_chat.getAuthor());

                // The author's name shows on the first message and whenever the author differs
                // from the previous message's author, whatever that message's role. A run of
                // messages from one operator therefore shows the name once.
                if (position == 0) {
                    holder.txtName.setVisibility(View.VISIBLE);
                } else {
                    if (model_chat.getAuthor().equals(model_chats.get(position - 1).getAuthor())) {
                        holder.txtName.setVisibility(View.GONE);
                    } else {
                        holder.txtName.setVisibility(View.VISIBLE);
                    }
                }

                if (!model_chat.getAttachment().equals("") && !model_chat.getAttachment().equals("[]")) {
                    final JSONObject object;
                    ArrayList<String> thumbnail_url = new ArrayList<>();

                    try {
                        object = new JSONObject(model_chat.getAttachment());

                        String format = object.getString("format");

                        if (format.equals("image")) {

                            JSONArray jsonArray1 = object.getJSONArray("url");
                            for (int a = 0; a < jsonArray1.length(); a++) {
                                String thumbnail_url_singular = jsonArray1.getString(a);
                                thumbnail_url.add(thumbnail_url_singular);
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e + " " + model_chat.getDate_insert());
                    }

                    holder.rv_img.setVisibility(View.VISIBLE);
                    holder.rv_img.setAdapter(new Image_Adapter(context, thumbnail_url, model_chat.getDate_insert(), model_chat.getDescription()));
                    holder.rv_img.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                } else if (!model_chat.getComplimentary().equals("") && !model_chat.getComplimentary().equals("[]")) {
                    ArrayList<Model_Complimentary_Requested> model_complimentary_requesteds = new ArrayList<>();

                    if (model_chat.getDescription().equals("")) {
                        // Operator item messages without text read "Your request" instead of
                        // "Request".
                        holder.txtMessage.setText("Your request");
                    }
                    try {

                        JSONArray jsonArray = new JSONArray(model_chat.getComplimentary());

                        model_complimentary_requesteds.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jObj = jsonArray.getJSONObject(i);

                            String comp_id = jObj.getString("comp_id");
                            String name = jObj.getString("name");
                            String feature_img = jObj.getString("feature_img");
                            double price = jObj.getDouble("price");
                            int quantity = jObj.getInt("quantity");

                            Model_Complimentary_Requested model_complimentary_requested = new Model_Complimentary_Requested();

                            model_complimentary_requested.setComp_id(comp_id);
                            model_complimentary_requested.setName(name);
                            model_complimentary_requested.setFeature_img(feature_img);
                            model_complimentary_requested.setPrice(price);
                            model_complimentary_requested.setQuantity(quantity);

                            model_complimentary_requesteds.add(model_complimentary_requested);

                        }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e + " " + model_chat.getDate_insert());
                    }

                    holder.rv_img.setVisibility(View.VISIBLE);
                    holder.rv_img.setAdapter(new Complimentary_Requested_Adapter(context, model_complimentary_requesteds, model_chat.getRole()));
                    holder.rv_img.setLayoutManager(new GridLayoutManager(context, 2));
                } else {
                    holder.rv_img.setVisibility(View.GONE);
                }

            }


        }

        @Override
        public int getItemCount() {
            return model_chats.size();
        }

        class ChatViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout chat_layout;
            TextView txtMessage, txtDate, txtName;
            RecyclerView rv_img;
            MaterialRatingBar chat_rating;
            ImageView img_loading;


            public ChatViewHolder(View itemView) {
                super(itemView);

                chat_layout = itemView.findViewById(R.id.chat_layout);
                txtMessage = itemView.findViewById(R.id.txtMessage);
                txtDate = itemView.findViewById(R.id.txtDate);
                txtName = itemView.findViewById(R.id.txtName);
                rv_img = itemView.findViewById(R.id.rv_img);
                chat_rating = itemView.findViewById(R.id.chat_rating);
                img_loading = itemView.findViewById(R.id.img_loading);
                img_loading.setImageResource(R.drawable.ic_send_chat);
                img_loading.setVisibility(View.GONE);

            }
        }
    }

    /**
     * One row per item group, with a coloured title and a three-column grid of that group's items.
     */
    public class Complimentary_Type_Adapter extends RecyclerView.Adapter<Complimentary_Type_Adapter.Complimentary_Type_ViewHolder> {

        Context context;
        ArrayList<Model_Complimentary_Type> model_complimentaries_type;

        public Complimentary_Type_Adapter(Context context, ArrayList<Model_Complimentary_Type> model_complimentaries_type) {
            this.context = context;
            this.model_complimentaries_type = model_complimentaries_type;
        }


        @Override
        public Complimentary_Type_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_comp_category, parent, false);
            Complimentary_Type_ViewHolder viewHolder = new Complimentary_Type_ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final Complimentary_Type_ViewHolder holder, final int position) {
            // Reads the activity's model_complimentary_types, while getItemCount counts the list
            // passed in. comp_dialog_popup passes that same list, so the two agree.
            final Model_Complimentary_Type complimentary_type = model_complimentary_types.get(position);

            holder.txtTitle.setTextColor(getResources().getColor(R.color.white));

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
            gd.setColor(Color.parseColor(primary_color));
            holder.title_layout.setBackgroundDrawable(gd);

            holder.txtTitle.setText(complimentary_type.getName());
            // Each bind creates a new ComplimentaryAdapter over the group's own item list, so
            // quantity changes land in that group's Model_Complimentary objects.
            holder.rv_comp_list.setAdapter(new ComplimentaryAdapter(context, complimentary_type.getModel_complimentaries(),complimentary_type.getName()));
            holder.rv_comp_list.setLayoutManager(new GridLayoutManager(context, 3));

            holder.rv_comp_list.setNestedScrollingEnabled(false);


        }

        @Override
        public int getItemCount() {
            return model_complimentaries_type.size();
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
                rv_comp_list = (RecyclerView) itemView.findViewById(R.id.rv_hotel);

            }
        }
    }

    /**
     * Shows items with plus and minus buttons. The holder keeps the quantity shown on screen, and
     * each change is copied into the item's selected field and into the price line.
     */
    public class ComplimentaryAdapter extends RecyclerView.Adapter<ComplimentaryAdapter.ComplimentaryViewHolder> {

        Context context;
        ArrayList<Model_Complimentary> model_complimentaries;
        String comp_type;

        public ComplimentaryAdapter(Context context, ArrayList<Model_Complimentary> model_complimentaries,String comp_type) {
            this.context = context;
            this.model_complimentaries = model_complimentaries;
            this.comp_type = comp_type;
        }

        @Override
        public ComplimentaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_comp_item, parent, false);
            ComplimentaryViewHolder viewHolder = new ComplimentaryViewHolder(view);
            return viewHolder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final ComplimentaryViewHolder holder, final int position) {
            final Model_Complimentary model_complimentary = model_complimentaries.get(position);
            final String img_not_selected = model_complimentary.getFeature_img();
            // The highlighted image is expected at the same URL with "_select" inserted before
            // ".png". A URL without ".png" gives the same image for both states.
            final String img_selected = img_not_selected.replace(".png", "_select.png");

            holder.txtName.setText(model_complimentary.getName());
            holder.txtName.setTextColor(Color.parseColor(primary_color));
            holder.txtPrice.setTextColor(Color.parseColor(primary_color));
            ShapeDrawable border = new ShapeDrawable(new OvalShape());
            border.setIntrinsicHeight(120);
            border.setIntrinsicWidth(120);
            border.getPaint().setColor(Color.parseColor("#a7a7a7"));
            holder.complimentary_layout.setBackground(border);
            // Every bind starts the display from the model's selected value, so the count shown
            // matches what will be sent.
            holder.quantity = model_complimentary.getSelected();
            holder.txtQty.setText(holder.quantity + "");
            double price = holder.quantity * model_complimentary.getPrice();
            // The price line shows quantity times unit price with two decimals. Example: 3 of an
            // item priced 5.5 shows "RM 16.50". Free items hide the line.
            holder.txtPrice.setText("RM " + String.format("%.2f", price));

            if (model_complimentary.getPrice() == 0) {
                holder.txtPrice.setVisibility(View.GONE);
            } else {
                holder.txtPrice.setVisibility(View.VISIBLE);
            }

            if (holder.quantity > 0) {
                holder.selected = true;
            } else {
                holder.selected = false;
            }

            if (holder.selected) {
                Picasso.with(context)
                        .load(img_selected)
                        .fit()
                        .centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_complimentary);
                holder.selected = true;
            } else if (!holder.selected) {
                Picasso.with(context)
                        .load(img_not_selected)
                        .fit()
                        .centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_complimentary);
                holder.selected = false;
            }


            holder.btnMinus_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus stops at 0, and reaching 0 swaps back to the unselected image.
                    if (holder.quantity != 0) {
                        holder.quantity--;
                        if (holder.quantity == 0) {
                            Picasso.with(context)
                                    .load(img_not_selected)
                                    .fit()
                                    .centerInside()
                                    .error(R.drawable.no_image_placeholder_travel)
                                    .placeholder(R.drawable.progress_animation)
                                    .into(holder.img_complimentary);
                            holder.selected = false;
                        }

                        holder.txtQty.setText(holder.quantity + "");
                        model_complimentary.setSelected(holder.quantity);
                        double price = holder.quantity * model_complimentary.getPrice();
                        holder.txtPrice.setText("RM " + String.format("%.2f", price));
                    }
                }
            });

            holder.btnPlus_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a max of 0 means no limit
                    if(model_complimentary.getMax() == 0){
                        holder.quantity++;
                    }else if(model_complimentary.getMax() > holder.quantity){
                        holder.quantity++;
                    }

                    // Any count above zero shows the highlighted image.
                    if (holder.quantity != 0) {
                        Picasso.with(context)
                                .load(img_selected)
                                .fit()
                                .centerInside()
                                .error(R.drawable.no_image_placeholder_travel)
                                .placeholder(R.drawable.progress_animation)
                                .into(holder.img_complimentary);
                        holder.selected = true;
                    }

                    holder.txtQty.setText(holder.quantity + "");

                    model_complimentary.setSelected(holder.quantity);

                    double price = holder.quantity * model_complimentary.getPrice();
                    holder.txtPrice.setText("RM " + String.format("%.2f", price));
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_complimentaries.size();
        }

        /**
         * quantity and selected live in the holder, so they belong to the row view rather than to
         * the item. A recycled row is reset from the item's selected value in onBindViewHolder.
         */
        public class ComplimentaryViewHolder extends RecyclerView.ViewHolder {
            int quantity;
            Boolean selected;
            TextView txtTitle, txtName, txtQty, txtPrice;
            RelativeLayout complimentary_layout;
            ImageView img_complimentary, btnPlus, btnMinus;
            RelativeLayout btnMinus_big, btnPlus_big;

            public ComplimentaryViewHolder(View itemView) {
                super(itemView);
                complimentary_layout = itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = itemView.findViewById(R.id.img_complimentary);
                txtName = itemView.findViewById(R.id.txtName);
                txtQty = (TextView) itemView.findViewById(R.id.txtQty);
                btnPlus = itemView.findViewById(R.id.btnPlus);
                btnMinus = itemView.findViewById(R.id.btnMinus);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                btnMinus_big = (RelativeLayout) itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big = (RelativeLayout) itemView.findViewById(R.id.btnPlus_big);

                selected = false;
            }
        }
    }

    /**
     * Read-only view of the items inside one sent message, with the plus and minus controls
     * hidden. author_role picks which image variant is shown.
     */
    public class Complimentary_Requested_Adapter extends RecyclerView.Adapter<Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder> {
        Context context;
        ArrayList<Model_Complimentary_Requested> model_complimentary_requesteds;
        String author_role;

        public Complimentary_Requested_Adapter(Context context, ArrayList<Model_Complimentary_Requested> model_complimentary_requesteds, String author_role) {
            this.context = context;
            this.model_complimentary_requesteds = model_complimentary_requesteds;
            this.author_role = author_role;
        }

        @Override
        public Complimentary_Requested_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_comp_item_requested, parent, false);
            Complimentary_Requested_ViewHolder viewHolder = new Complimentary_Requested_ViewHolder(view);
            return viewHolder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final Complimentary_Requested_ViewHolder holder, final int position) {
            final Model_Complimentary_Requested model_complimentary_requested = model_complimentary_requesteds.get(position);
            final String img_not_selected = model_complimentary_requested.getFeature_img();
            final String img_selected = img_not_selected.replace(".png", "_select.png");

            holder.txtName.setText(model_complimentary_requested.getName());
            // The price line is hidden first and shown again only for a charged item. It shows the
            // unit price, not a total.
            holder.txtPrice.setVisibility(View.GONE);
            if (model_complimentary_requested.getPrice() == 0) {
                holder.txtPrice.setVisibility(View.GONE);
            } else {
                holder.txtPrice.setVisibility(View.VISIBLE);
                double price = model_complimentary_requested.getPrice();
                holder.txtPrice.setText("RM " + String.format("%.2f", price));
            }
            // The quantity is written as "name X qty" into txtQty, because the holder hides
            // txtName.
            holder.txtQty.setText(model_complimentary_requested.getName() + " X " + model_complimentary_requested.getQuantity());

            // Customer messages show the plain image and operator messages show the "_select"
            // variant. Both use the outgoing chat colour for the circle behind it.
            if (author_role.equals("customer")) {
                holder.txtQty.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));
                ShapeDrawable border = new ShapeDrawable(new OvalShape());
                border.setIntrinsicHeight(120);
                border.setIntrinsicWidth(120);
                border.getPaint().setColor(Color.parseColor(outgoing_chat));
                holder.complimentary_layout.setBackground(border);
                Picasso.with(context)
                        .load(img_not_selected)
                        .fit()
                        .centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_complimentary);
            } else if (author_role.equals("operator")) {
                holder.txtQty.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));
                ShapeDrawable border = new ShapeDrawable(new OvalShape());
                border.setIntrinsicHeight(120);
                border.setIntrinsicWidth(120);
                border.getPaint().setColor(Color.parseColor(outgoing_chat));
                holder.complimentary_layout.setBackground(border);
                Picasso.with(context)
                        .load(img_selected)
                        .fit()
                        .centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_complimentary);
            }

        }

        @Override
        public int getItemCount() {
            return model_complimentary_requesteds.size();
        }

        public class Complimentary_Requested_ViewHolder extends RecyclerView.ViewHolder {
            int quantity;
            Boolean selected;
            TextView txtTitle, txtName, txtQty, txtPrice;
            RelativeLayout complimentary_layout;
            ImageView img_complimentary, btnPlus, btnMinus;
            RelativeLayout btnMinus_big, btnPlus_big;

            public Complimentary_Requested_ViewHolder(View itemView) {
                super(itemView);
                complimentary_layout = itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = itemView.findViewById(R.id.img_complimentary);
                txtName = itemView.findViewById(R.id.txtName);
                txtQty = (TextView) itemView.findViewById(R.id.txtQty);
                btnPlus = itemView.findViewById(R.id.btnPlus);
                btnMinus = itemView.findViewById(R.id.btnMinus);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                btnMinus_big = (RelativeLayout) itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big = (RelativeLayout) itemView.findViewById(R.id.btnPlus_big);

                btnMinus.setVisibility(View.GONE);
                btnPlus.setVisibility(View.GONE);

                txtName.setVisibility(View.GONE);
                btnPlus_big.setVisibility(View.GONE);
                btnMinus_big.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the remote image URLs of one message, cropped to fill each cell. It shows a loading
     * animation meanwhile and a fallback image on error.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.Image_ViewHolder> {

        Context context;
        ArrayList<String> thumbnail_url;
        String date, title;

        public Image_Adapter(Context context, ArrayList<String> thumbnail_url, String date, String title) {
            this.context = context;
            this.thumbnail_url = thumbnail_url;
            this.date = date;
            this.title = title;
        }

        @Override
        public Image_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_chat_image, parent, false);
            Image_ViewHolder viewHolder = new Image_ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Image_ViewHolder holder, final int position) {
            final String image_url = thumbnail_url.get(position);
            System.out.println(image_url);
            Picasso.with(context)
                    .load(image_url)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image_review);

            holder.image_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

        @Override
        public int getItemCount() {
            return thumbnail_url.size();
        }

        class Image_ViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;


            public Image_ViewHolder(View itemView) {
                super(itemView);

                image_review = itemView.findViewById(R.id.image_review);

            }
        }
    }

    /**
     * Previews the queued local files before sending. A path with no file behind it shows the
     * fallback image.
     */
    public class Image_Preview_Adapter extends RecyclerView.Adapter<Image_Preview_Adapter.Image_Preview_ViewHolder> {

        Context context;
        ArrayList<String> picture_url;

        public Image_Preview_Adapter(Context context, ArrayList<String> thumbnail_url) {
            this.context = context;
            this.picture_url = thumbnail_url;
        }

        @Override
        public Image_Preview_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_chat_image, parent, false);
            Image_Preview_ViewHolder viewHolder = new Image_Preview_ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Image_Preview_ViewHolder holder, final int position) {
            final String image_url = picture_url.get(position);
            System.out.println("TOOOO DISPLA " + image_url);

            // Entries in image_to_upload are plain paths, so they are checked and loaded directly
            // as files.
            File file = new File(image_url);

            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                holder.image_review.setImageURI(uri);
            } else {
                holder.image_review.setImageResource(R.drawable.no_image_placeholder_travel);
            }


        }

        @Override
        public int getItemCount() {
            return picture_url.size();
        }

        class Image_Preview_ViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;


            public Image_Preview_ViewHolder(View itemView) {
                super(itemView);

                image_review = itemView.findViewById(R.id.image_review);

            }
        }
    }

    /**
     * One rating choice: the value SubmitRating posts and the label shown under its face.
     */
    public class Model_Rating {
        double rating;
        String title;

        public double getRating() {
            return rating;
        }

        public void setRating(double rating) {
            this.rating = rating;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Five tappable faces. A tap posts that choice's rating at once, with no confirmation step.
     */
    public class ChatReviewAdapter extends RecyclerView.Adapter<ChatReviewAdapter.ChatReviewViewHolder> {

        Context context;
        ArrayList<Model_Rating> model_ratings;

        public ChatReviewAdapter(Context context, ArrayList<Model_Rating> model_ratings) {
            this.context = context;
            this.model_ratings = model_ratings;
        }

        @Override
        public ChatReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_chat_rating, parent, false);
            ChatReviewViewHolder viewHolder = new ChatReviewViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChatReviewViewHolder holder, final int position) {
            final Model_Rating model_rating = model_ratings.get(position);

            holder.txtRating.setText(model_rating.getTitle());

            holder.img_face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SubmitRating(model_rating.getRating()).execute();
                }
            });

            // The face image follows position, not the rating value, so model_ratings must keep
            // its worst-to-best order.
            if(position == 0){
                holder.img_face.setImageResource(R.drawable.sad1chat);
            }else if(position == 1){
                holder.img_face.setImageResource(R.drawable.sad2chat);
            }else if(position == 2){
                holder.img_face.setImageResource(R.drawable.neutral3chat);
            }else if(position == 3){
                holder.img_face.setImageResource(R.drawable.happy4chat);
            }else if(position == 4){
                holder.img_face.setImageResource(R.drawable.happy5chat);
            }

        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        class ChatReviewViewHolder extends RecyclerView.ViewHolder {
            TextView txtRating;
            ImageView img_face;
            LinearLayout review_layout;

            public ChatReviewViewHolder(View itemView) {
                super(itemView);

                img_face = itemView.findViewById(R.id.img_face);
                txtRating = itemView.findViewById(R.id.txtRating);
                review_layout = itemView.findViewById(R.id.review_layout);

            }
        }
    }

    /**
     * Loads the full message history for convo_id behind a blocking progress dialog and appends
     * every entry to model_chats. It then rebuilds the list, shows the rating row and chains
     * ViewAdditionalDetails.
     */
    public class ViewFirstDetails extends AsyncTask<String, String, String> {
        String message;
        boolean no_connection = false;
        String success, error;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Complaint_Chat.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=chatDetail";
            String line = "";

            // The form body starts with "&". Values are not URL-encoded here; the replace below
            // escapes only spaces.
            String data = "&company_id=" + company_id + "&agent=" + agent + "&convo_id=" + convo_id;

            data = data.replace(" ", "%20");
            // Content-Length is the UTF-8 byte count, while writeBytes sends one byte per char.
            // The two match only while the body is plain ASCII.
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                // getResponseCode sends the request. An error status of 400 or above makes
                // getInputStream below throw an IOException, which is handled the same way as
                // having no connection.
                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                try {

                    // Expects an object whose "result" array holds one object per message, with
                    // author, author_role, description, date_insert, date_update, attachment and
                    // complimentary. A missing key stops the loop at that entry and keeps the
                    // entries already added.
                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray jsonArray = obj.getJSONArray("result");

                    for (int a = 0; a < jsonArray.length(); a++) {
                        final JSONObject jObj = jsonArray.getJSONObject(a);

                        String author = jObj.getString("author");
                        String role = jObj.getString("author_role");
                        String description = jObj.getString("description");
                        String date_insert = jObj.getString("date_insert");
                        String date_update = jObj.getString("date_update");
                        String attachment = jObj.getString("attachment");
                        String complimentary = jObj.getString("complimentary");

                        Model_Chat model_chat = new Model_Chat();

                        model_chat.setAuthor(author);
                        model_chat.setRole(role);
                        model_chat.setDescription(description);
                        model_chat.setDate_insert(date_insert);
                        model_chat.setDate_update(date_update);
                        model_chat.setAttachment(attachment);
                        model_chat.setComplimentary(complimentary);

                        // Entries are appended, not replaced, so the list has to be empty before
                        // this first load for each message to appear once.
                        model_chats.add(model_chat);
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

            // Only "1" empties the box. Any other status puts "Chat Closed" into it; with "0" the
            // box is also disabled.
            if(status_chat.equals("1")) {
                etMessage.setText("");
            }else{
                etMessage.setText("Chat Closed");
            }
            ChatAdapter chat_adapter = new ChatAdapter(Complaint_Chat.this, model_chats);
            rv_chat.setAdapter(chat_adapter);
            rv_chat.setLayoutManager(new LinearLayoutManager(Complaint_Chat.this));
            rv_chat.scrollToPosition(model_chats.size()-1);

            // The rating row appears only after a history load, so a new conversation shows it
            // once its first message has been sent with ViewFirstDetails.
            review_layout.setVisibility(View.VISIBLE);
            rv_rating.setAdapter(new ChatReviewAdapter(Complaint_Chat.this,model_ratings));
            rv_rating.setLayoutManager(new LinearLayoutManager(Complaint_Chat.this, LinearLayoutManager.HORIZONTAL, false));

            // Chained once so that messages arriving during the load are picked up right away.
            new ViewAdditionalDetails().execute();
        }
    }

    /**
     * Runs without a dialog, from the poll and after sends. It fetches the same history and
     * appends unseen entries to model_chats. When something was added, it rebuilds the list and
     * marks the conversation as read.
     */
    public class ViewAdditionalDetails extends AsyncTask<String, String, String> {
        String message;
        boolean no_connection = false;
        String success, error;
        ProgressDialog pd;
        boolean update = false;
        int previous_total;
        ArrayList<Model_Chat> new_chats = new ArrayList<>();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=chatDetail";
            String line = "";

            String data = "&company_id=" + company_id + "&agent=" + agent + "&convo_id=" + convo_id;

            data = data.replace(" ", "%20");
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                try {

                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray jsonArray = obj.getJSONArray("result");

                    // compare_total is the number of new entries, and get_starting_total works out
                    // to previous_total again, the index of the first unseen entry. Example: with
                    // 5 shown and 8 returned, compare_total is 3 and get_starting_total is 5.
                    // Index 5 is appended now, and indexes 6 and 7 on the next two runs. With no
                    // new entries, no index matches and update stays false.
                    previous_total = model_chats.size();
                    int compare_total = jsonArray.length() - previous_total;
                    int get_starting_total = jsonArray.length() - compare_total;
                    System.out.println(" previous " + previous_total + " compare " + jsonArray.length() + " --> " + get_starting_total);


                    for (int a = 0; a < jsonArray.length(); a++) {
                        final JSONObject jObj = jsonArray.getJSONObject(a);

                        String author = jObj.getString("author");
                        String role = jObj.getString("author_role");
                        String description = jObj.getString("description");
                        String date_insert = jObj.getString("date_insert");
                        String date_update = jObj.getString("date_update");
                        String attachment = jObj.getString("attachment");
                        String complimentary = jObj.getString("complimentary");

                        Model_Chat model_chat = new Model_Chat();

                        // only the message right after the ones already shown is added
                        if (a == get_starting_total) {
                            model_chat.setAuthor(author);
                            model_chat.setRole(role);
                            model_chat.setDescription(description);
                            model_chat.setDate_insert(date_insert);
                            model_chat.setDate_update(date_update);
                            model_chat.setAttachment(attachment);
                            model_chat.setComplimentary(complimentary);

                            new_chats.add(model_chat);
                            update = true;
                        }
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
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The adapter is rebuilt rather than notified, and the view scrolls to the newest
            // entry. An entry is added only while the list still has the size this run started
            // from, so a run that finished earlier cannot have added it already.
            if (update && model_chats.size() == previous_total) {

                model_chats.addAll(new_chats);
                ChatAdapter chat_adapter = new ChatAdapter(Complaint_Chat.this, model_chats);
                chat_adapter.notifyDataSetChanged();
                rv_chat.setAdapter(chat_adapter);
                rv_chat.setLayoutManager(new LinearLayoutManager(Complaint_Chat.this));
                rv_chat.scrollToPosition(model_chats.size()-1);

                new SubmitUnread().execute();
            }

        }
    }

    /**
     * Tells the server the conversation has been read, sending convo_id as id with role "chat".
     * The reply is logged and parsed, but nothing else is done with it.
     */
    public class SubmitUnread extends AsyncTask<String, String, String> {
        String message;
        boolean no_connection = false;
        String success, error;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=MiscApps";
            final String action = "&action=readNotification";
            String line = "";

            String data = "&company_id=" + company_id + "&role=chat&agent=" + agent + "&id=" + convo_id;

            data = data.replace(" ", "%20");
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();


                System.out.println("Result : " + response.toString());

                try {

                    JSONObject obj = new JSONObject(response.toString());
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
        }
    }

    /**
     * Opens a conversation with a text message. It posts sendMessage with the current type and,
     * depending on type, the hotel and booking ids. On success it stores the returned convo_id,
     * loads the history through ViewFirstDetails and switches type to "reply".
     */
    public class NewMessageGeneral extends AsyncTask<String, String, String> {
        String success;
        ProgressDialog pd;
        String message;
        String error = "";

        boolean no_connection = false;

        public NewMessageGeneral(String message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // URL-encoding makes the text safe inside the form body and turns its spaces into
                // "+", so the later replace of spaces affects only the other fields. If encoding
                // throws, the text is sent unchanged.
                message = URLEncoder.encode(message, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=sendMessage";
            String line = "";

            String data = "&company_id=" + company_id + "&description=" + message + "&type=" + type + "&agent=" + agent;

            // "general" sends hotel_id only. "complain" adds booking_id when one is known.
            // "request" and "booking" always send both. Any other type sends neither.
            if(type.equals("general")){
                data = data + "&hotel_id=" + hotel_id;
            } else if (type.equals("complain")) {
                if(booking_id.equals("")){
                    data = data + "&hotel_id=" + hotel_id;
                }else{
                    data = data + "&hotel_id=" + hotel_id + "&booking_id=" + booking_id;
                }
            } else if (type.equals("request")) {
                data = data + "&hotel_id=" + hotel_id + "&booking_id=" + booking_id;
            }else if (type.equals("booking")) {
                data = data + "&hotel_id=" + hotel_id + "&booking_id=" + booking_id;
            }

            data = data.replace(" ", "%20");
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();


                System.out.println("Result : " + response.toString());

                try {

                    JSONObject obj = new JSONObject(response.toString());
                    // An "error_message" key marks a refusal, and its text is shown later as a
                    // toast. Otherwise result.convo_id becomes the conversation id used by every
                    // later call.
                    if(obj.has("error_message")){
                         error = obj.getString("error_message");
                    }else {
                        JSONObject jPayload = obj.getJSONObject("result");
                        convo_id = jPayload.getString("convo_id");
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
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty error with a returned convo_id counts as success here. Once convo_id is set
            // and type is "reply", the next send goes through the reply tasks.
            if (no_connection) {
                connection_alert();
            } else if (error.equals("") && !convo_id.equals("")) {
                new ViewFirstDetails().execute();
                type = "reply";
            }else{
                Toast.makeText(getApplicationContext(), error.equals("") ? "Message could not be sent" : error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the items for hotel_id and regroups them into model_complimentary_types: "Free Of
     * Charge" for price 0 and "Extra Charges" for prices above 0, each kept only when it is not
     * empty. total_count holds the number of items returned and decides, after the call, whether
     * the request button shows.
     */
    public class getComplimentaryList extends AsyncTask<String, String, String> {
        String error;
        boolean no_connection = false;
        ProgressDialog pd;
        int total_count = 0;

        @Override
        protected String doInBackground(String... strings) {

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=complimentaryList";
            String line = "";

            String data = "&company_id=" + company_id +"&hotel_id=" + hotel_id;

            data = data.replace(" ", "%20");
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();


                System.out.println("Result : " + response.toString());

                try {

                    JSONObject obj = new JSONObject(response.toString());

                    // This action reports failure under "error", not "error_message". "none" is
                    // set as the success marker that onPostExecute checks.
                    if(obj.has("error")){
                        error = obj.getString("error");
                    }else{
                        error = "none";
                        JSONArray jsonArray = obj.getJSONArray("result");
                        total_count = jsonArray.length();
                        // Clearing here drops every earlier pick, because the rebuilt items all
                        // start with selected 0.
                        model_complimentary_types.clear();

                        // first pass collects the free items, second pass the charged ones
                        for(int a = 0; a< 2; a++){
                            final Model_Complimentary_Type model_complimentary_type = new Model_Complimentary_Type();

                            // Example: prices 0, 0 and 12.5 give a free group of two items and a
                            // charged group of one. Prices 0 and 0 give only the free group.
                            if(a == 0) {
                                model_complimentary_type.setName("Free Of Charge");

                                ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
                                model_complimentaries.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jObj = jsonArray.getJSONObject(i);

                                    String comp_id = jObj.getString("comp_id");
                                    String name = jObj.getString("name");
                                    String feature_img = jObj.getString("feature_img");
                                    double price = jObj.getDouble("price");
                                    int max = jObj.getInt("max");

                                    // An item with a negative price lands in neither group, but it
                                    // still counts in total_count.
                                    if(price == 0) {
                                        Model_Complimentary model_complimentary = new Model_Complimentary();

                                        model_complimentary.setComp_id(comp_id);
                                        model_complimentary.setName(name);
                                        model_complimentary.setFeature_img(feature_img);
                                        model_complimentary.setPrice(price);
                                        model_complimentary.setMax(max);
                                        model_complimentary.setSelected(0);

                                        model_complimentaries.add(model_complimentary);
                                    }
                                }

                                if (model_complimentaries.size() > 0) {
                                    model_complimentary_type.setModel_complimentaries(model_complimentaries);
                                    model_complimentary_types.add(model_complimentary_type);
                                }
                            }else {
                                model_complimentary_type.setName("Extra Charges");

                                ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
                                model_complimentaries.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jObj = jsonArray.getJSONObject(i);

                                    String comp_id = jObj.getString("comp_id");
                                    String name = jObj.getString("name");
                                    String feature_img = jObj.getString("feature_img");
                                    double price = jObj.getDouble("price");
                                    int max = jObj.getInt("max");

                                    if(price > 0) {
                                        Model_Complimentary model_complimentary = new Model_Complimentary();

                                        model_complimentary.setComp_id(comp_id);
                                        model_complimentary.setName(name);
                                        model_complimentary.setFeature_img(feature_img);
                                        model_complimentary.setPrice(price);
                                        model_complimentary.setMax(max);
                                        model_complimentary.setSelected(0);

                                        model_complimentaries.add(model_complimentary);
                                    }
                                }

                                if (model_complimentaries.size() > 0) {
                                    model_complimentary_type.setModel_complimentaries(model_complimentaries);
                                    model_complimentary_types.add(model_complimentary_type);
                                }
                            }
                        }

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
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // When items exist the button shows, and when none exist it hides. A server error only
            // shows its message and leaves the button as it was.
            if (no_connection) {
                connection_alert();
            } else {
                if ("none".equals(error)) {
                    if (total_count == 0) {
                        btnrequest.setVisibility(View.GONE);
                    } else {
                        btnrequest.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens a conversation from the request sheet. It posts the typed text plus one comp_id[] and
     * qty[] pair for each item with a quantity above zero. It then stores the returned convo_id,
     * fetches messages through ViewAdditionalDetails and switches type to "reply".
     */
    public class sendComplimentaryList extends AsyncTask<String, String, String> {
        String error = "";
        ProgressDialog pd;
        int total_count;
        String message;

        boolean no_connection = false;

        public sendComplimentaryList(String message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(String... strings) {

            // The company id here comes from the AppCompanyID prefs, not from the company_id field
            // the other calls use.
            SharedPreferences app_company_id = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            String app_company = app_company_id.getString("COMPANY_ID", "");

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=sendMessage";
            String line = "";

            // The typed text is URL-encoded the same way as in NewMessageGeneral.
            try {
                message = URLEncoder.encode(message, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String data = "&type=" + type + "&agent=" + agent + "&company_id=" + app_company + "&hotel_id=" + hotel_id + "&booking_id=" + booking_id +"&description=" + message;

            // Example: items with ids 7, 8 and 9 and quantities 2, 0 and 1 add
            // &comp_id[]=7&qty[]=2&comp_id[]=9&qty[]=1. Inside the loop, the local type hides the
            // type field.
            for (int i = 0; i < model_complimentary_types.size(); i++) {
                Model_Complimentary_Type type = model_complimentary_types.get(i);
                for (int a = 0; a < type.getModel_complimentaries().size(); a++) {

                    Model_Complimentary complimentary = type.model_complimentaries.get(a);
                    String comp_id = complimentary.getComp_id();
                    int quantity = complimentary.getSelected();

                    if (quantity > 0) {
                        data = data + "&comp_id[]=" + comp_id + "&qty[]=" + quantity;
                    }
                }
            }
            data = data.replace(" ", "%20");
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();


                System.out.println("Result : " + response.toString());

                try {

                    JSONObject obj = new JSONObject(response.toString());
                    if(obj.has("error_message")){
                        error = obj.getString("error_message");
                    }else {
                        JSONObject jPayload = obj.getJSONObject("result");
                        convo_id = jPayload.getString("convo_id");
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
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection) {
                connection_alert();
            } else {
                // On success, with a returned convo_id, messages are fetched with
                // ViewAdditionalDetails. model_chats is empty at this point, so that run adds the
                // entry at index 0.
                if (error.equals("") && !convo_id.equals("")) {
                    new ViewAdditionalDetails().execute();
                    type = "reply";
                }else{
                    Toast.makeText(getApplicationContext(), error.equals("") ? "Message could not be sent" : error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts a text reply to the existing conversation, then always runs ViewAdditionalDetails to
     * pick up the new message. The reply body is parsed but not read.
     */
    public class SubmitReply extends AsyncTask<String, String, String> {
        String success;
        ProgressDialog pd;
        String message;

        boolean no_connection = false;

        String error = "";

        public SubmitReply(String message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // Encoded the same way as in NewMessageGeneral, so "+" stands for a space in the
                // body.
                message = URLEncoder.encode(message, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=sendMessage";
            String line = "";

            // type is always "reply" here, whatever the type field holds, and convo_id must
            // already be set.
            String data = "&company_id=" + company_id + "&description=" + message + "&type=reply" + "&agent=" + agent + "&convo_id=" + convo_id;

            data = data.replace(" ", "%20");
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();


                System.out.println("Result : " + response.toString());

                try {

                    JSONObject obj = new JSONObject(response.toString());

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
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            new ViewAdditionalDetails().execute();
        }
    }

    /**
     * Sends a reply with the queued images as a multipart request behind a progress dialog, adding
     * each path as an "image[]" file part. imageArray is the same list object as image_to_upload,
     * so a successful reply clears the queue under both names.
     */
    public class SubmitReplyWithImage extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        ArrayList<String> imageArray = new ArrayList<>();
        List<String> response;

        boolean no_connection = false;
        String error = "";
        String message;

        public SubmitReplyWithImage(ArrayList<String> image_array, String message) {
            this.message = message;
            this.imageArray = image_array;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Complaint_Chat.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlString = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=sendMessage";
            System.out.println(urlString + action);
            try {
                // The text fields go in as form fields and the images as file parts. finish()
                // sends the request and returns the reply as a list of strings.
                MultipartUtility multipart = new MultipartUtility(urlString+action, "UTF-8");

                multipart.addFormField("company_id", company_id);
                multipart.addFormField("description", message);
                multipart.addFormField("type", "reply");
                multipart.addFormField("agent", agent);
                multipart.addFormField("convo_id", convo_id);

                for (int i = 0; i < imageArray.size(); i++) {
                    System.out.println(" IMAGE " + imageArray.get(i));

                    // Paths built from file URIs keep spaces as %20, so those are turned back into
                    // spaces before the file is opened.
                    String newString = imageArray.get(i).replace("%20", " ");

                    multipart.addFilePart("image[]", new File(newString));
                }

                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);

                //GET INFO FROM JSON OBJECT RECEIVED FROM THE RESPONSE
                JSONObject jSONObject = null;
                try {
                    // The list's string form is parsed as a JSON array. For a standard list that
                    // form is the lines joined with ", " inside brackets, so a one-line JSON
                    // object reply becomes the array's single element.
                    JSONArray jsonArray = new JSONArray(response.toString());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jSONObject = jsonArray.getJSONObject(i);
                        // Each element may carry either an error_message or a result with the
                        // conversation id. A result also clears the queue.
                        if (jSONObject.has("error_message")) {
                            error = jSONObject.getString("error_message");
                        } else {
                            JSONObject jPayload = jSONObject.getJSONObject("result");
                            convo_id = jPayload.getString("convo_id");
                            imageArray.clear();
                            image_to_upload.clear();
                        }
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException ex) {
                System.err.println(ex);

                no_connection = true;
            }

            return String.valueOf(serverResponseCode);

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The messages are refreshed unless the upload threw an IOException. A server error
            // message is stored in error but not shown.
            pd.dismiss();

            if (!no_connection) {

                new ViewAdditionalDetails().execute();

            }
        }
    }

    /**
     * Opens a conversation with images as a multipart request. It sends the same id fields by type
     * as NewMessageGeneral. On success it loads the history with ViewFirstDetails and switches
     * type to "reply".
     */
    public class NewMessageWithImage extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        ArrayList<String> imageArray = new ArrayList<>();
        List<String> response;

        boolean no_connection = false;
        String error = "";
        String message;

        public NewMessageWithImage(ArrayList<String> image_array, String message) {
            this.message = message;
            this.imageArray = image_array;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Complaint_Chat.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlString = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=sendMessage";
            System.out.println(urlString + action);
            try {
                MultipartUtility multipart = new MultipartUtility(urlString+action, "UTF-8");

                multipart.addFormField("company_id", company_id);
                // Multipart form fields carry the text as it is, so it is not URL-encoded the way
                // the form-body tasks encode it.
                multipart.addFormField("description", message);
                multipart.addFormField("type", type);
                multipart.addFormField("agent", agent);
                if(type.equals("general")){
                    multipart.addFormField("hotel_id", hotel_id);
                } else if (type.equals("complain")) {
                    if(booking_id.equals("")){
                        multipart.addFormField("hotel_id", hotel_id);
                    }else{
                        multipart.addFormField("hotel_id", hotel_id);
                        multipart.addFormField("booking_id", booking_id);
                    }
                } else if (type.equals("request")) {
                    multipart.addFormField("hotel_id", hotel_id);
                    multipart.addFormField("booking_id", booking_id);
                }else if (type.equals("booking")) {
                    multipart.addFormField("hotel_id", hotel_id);
                    multipart.addFormField("booking_id", booking_id);
                }

                for (int i = 0; i < imageArray.size(); i++) {
                    System.out.println(" IMAGE " + imageArray.get(i));

                    String newString = imageArray.get(i).replace("%20", " ");

                    File file = new File(newString);
                    System.out.println("testimage " + file);
                    multipart.addFilePart("image[]", file);
                }

                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);

                //GET INFO FROM JSON OBJECT RECEIVED FROM THE RESPONSE
                JSONObject jSONObject = null;
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jSONObject = jsonArray.getJSONObject(i);
                        if (jSONObject.has("error_message")) {
                            error = jSONObject.getString("error_message");
                        } else {
                            JSONObject jPayload = jSONObject.getJSONObject("result");
                            convo_id = jPayload.getString("convo_id");
                            imageArray.clear();
                            image_to_upload.clear();
                        }
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException ex) {
                System.err.println(ex);

                no_connection = true;
            }

            return String.valueOf(serverResponseCode);

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            if (!no_connection) {
                if (error.equals("") && !convo_id.equals("")) {
                    new ViewFirstDetails().execute();
                    type = "reply";
                }else{
                    Toast.makeText(getApplicationContext(), error.equals("") ? "Message could not be sent" : error, Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Posts the chosen rating to the review action. When result.status is "OK", it also posts the
     * rating as a chat reply so it appears in the conversation.
     */
    public class SubmitRating extends AsyncTask<String, String, String> {
        String success;
        ProgressDialog pd;
        double rating;

        boolean no_connection = false;

        public SubmitRating(double rating) {
            this.rating = rating;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Complaint_Chat.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=review";
            String line = "";

            // The double is appended as text, so a choice of 80 is sent as "80.0".
            String data = "&company_id=" + company_id + "&agent=" + agent + "&convo_id=" + convo_id + "&rating=" + rating;

            data = data.replace(" ", "%20");
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();


                System.out.println("Result : " + response.toString());

                try {
                    JSONObject obj = new JSONObject(response.toString());
                    JSONObject jResult = obj.getJSONObject("result");


                    if (jResult.has("status")) {

                        success = jResult.getString("status");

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

            // Comparing from the literal is null-safe when the request failed and success was
            // never set. The reply text "Rating:80.0" is what ChatAdapter later draws as four
            // stars.
            if ("OK".equals(success)) {
                new SubmitReply("Rating:" + rating).execute();
            }
        }
    }

    /**
     * Sends the sheet's chosen items as a reply in an existing conversation, using the same
     * comp_id[] and qty[] pairs as sendComplimentaryList. It then refreshes messages and reloads
     * the item list.
     */
    public class SubmitReplyWithComplimentary extends AsyncTask<String, String, String> {
        String success;
        ProgressDialog pd;
        String message;

        boolean no_connection = false;

        String error = "";

        public SubmitReplyWithComplimentary(String message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                message = URLEncoder.encode(message, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String read_url = "https://chat.example/hotelbookingdev/hotel/?form=ChatApps";
            final String action = "&action=sendMessage";
            String line = "";

            // type is fixed to "reply", and hotel_id is sent alongside convo_id. The encoded text
            // is placed into the body twice under description.
            String data = "&hotel_id=" + hotel_id + "&company_id=" + company_id + "&description=" + message + "&type=reply" + "&agent=" + agent + "&convo_id=" + convo_id + "&description=" + message;


            for (int i = 0; i < model_complimentary_types.size(); i++) {
                Model_Complimentary_Type type = model_complimentary_types.get(i);
                for (int a = 0; a < type.getModel_complimentaries().size(); a++) {

                    Model_Complimentary complimentary = type.model_complimentaries.get(a);
                    String comp_id = complimentary.getComp_id();
                    int quantity = complimentary.getSelected();

                    if (quantity > 0) {
                        data = data + "&comp_id[]=" + comp_id + "&qty[]=" + quantity;
                    }
                }
            }

            data = data.replace(" ", "%20");
            int data_length = data.getBytes(Charset.forName("UTF-8")).length;

            try {
                URL url = new URL(read_url + action);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(data_length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + read_url + action);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpsURLConnection.getInputStream()));

                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();


                System.out.println("Result : " + response.toString());

                try {

                    JSONObject obj = new JSONObject(response.toString());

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
        protected void onPreExecute() {
            pd = createProgressDialog(Complaint_Chat.this);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            new ViewAdditionalDetails().execute();
            // Reloading the item list rebuilds every Model_Complimentary with selected 0, so the
            // next sheet starts with no picks and no stale quantities get sent again.
            new getComplimentaryList().execute();
        }
    }
}
