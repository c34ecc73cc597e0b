/*
 * Drives a travel detail overview screen from JSON strings stored in fields. Review data fills a
 * horizontal photo strip, a video list picks one featured clip for an ExoPlayer view, and saved
 * report data pre-fills a bottom report sheet whose submission is sent as a JSON string. Callers
 * must set the JSON fields, the color strings and the bound views before calling setTravelReview,
 * getVideoList or the dialog methods, because each reads them directly. The player built by
 * getPlayer is shared with the lifecycle callbacks, which pause it in onPause and release it in
 * onDestroyView.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_OverView_Updated_Fragment extends Fragment {


    /**
     * Localized resources used for the see-deals title, so the dialog text follows the chosen
     * language rather than the device default.
     */
    Resources resources_language;
    //CUSTOMIZATION
    String primary_color;
    /**
     * Color strings are passed to Color.parseColor, so each must be a valid color such as
     * "#RRGGBB"; a malformed value throws IllegalArgumentException when a dialog is styled.
     */
    String secondary_color;
    String toolbar_color;
    String button_color;


    int show;


    //PLACE INFO VARIABLES

    RecyclerView rv_owner_placeinfo;
    LinearLayout review_photo_layout_placeinfo;
    RecyclerView rv_review_placeinfo;
    ArrayList<Place_Info_Gallery_Model> place_info_gallery_models = new ArrayList<>();


    //MAP VARIABLES
    String ctitle;
    /**
     * Kept as strings and joined straight into the geo URI in showMap, so they must already be
     * plain decimal degrees.
     */
    String gps_latitude;
    String gps_longtitude;


    //REPORT LIST DIALOG
    ArrayList<Model_Reported_List> model_reported_lists = new ArrayList<>();

    /**
     * Only the exact value "yes" makes report_dialog_popup parse json_reported and pre-fill the
     * sheet; any other value opens it empty.
     */
    String reported="no";
    String json_reported;
    /**
     * One entry per report type, in the same order as model_reported_lists; "1" marks a checked
     * type. The pre-fill code writes to indexes 0 to 3, so the list must already hold at least
     * four entries.
     */
    ArrayList<String> boolean_checkbox_report=new ArrayList<>();
    /**
     * Rebuilt on every submit from boolean_checkbox_report; each entry is a 1-based index already
     * wrapped in double quotes, so the list's toString form is a valid JSON array of strings.
     */
    ArrayList<String> id_reported_checkbox=new ArrayList<>();


    //MODEL VIDEO
    RelativeLayout video_layout;
    ArrayList<Travel_Details_OverView_Gallery_Fragment.Model_Video> model_videos = new ArrayList<>();

    //VOUCHER VARIABLES
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();


    //TRAVEL REVIEW VARIABLES

    String travelreview_json;
    ArrayList<Place_Info_Review> place_info_reviews = new ArrayList<>();
    /**
     * Holds one review photo for the horizontal strip. Width and height are the pixel size
     * measured from the downloaded bitmap, or 80 and 150 when the download or decode fails, and
     * they feed PlaceInfoReviewImageAdapter.
     */
    public class Place_Info_Review {
        String feature_img;
        String name;
        int width;
        int height;
        String description;

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    ArrayList<String> image_slider = new ArrayList<>();
    ArrayList<String> description_array = new ArrayList<>();
    ArrayList<String> review_user_array = new ArrayList<>();
    /**
     * Parses travelreview_json, whose "review_details" object holds a "count" and one entry per
     * index keyed "0", "1" and so on. For each review image it downloads the bitmap to measure it
     * and adds a Place_Info_Review, then binds both recycler views. A JSONException at any point
     * skips all the adapter setup below, so the views keep whatever they showed before.
     */
    public void setTravelReview(){
        try {
            JSONObject obj = new JSONObject(travelreview_json);
            JSONObject reviewObj = obj.getJSONObject("review_details");
            int count = reviewObj.getInt("count");
            // Only the review list is cleared here; a second call rebuilds it from scratch.
            place_info_reviews.clear();
            Bitmap map=null;
            ArrayList<String> myList = new ArrayList<>();
            for (int j=0;j<count;j++){
                // Entries are looked up by their index as a string key, so count must match the
                // keys present; a missing key throws JSONException and ends parsing.
                JSONObject post = reviewObj.getJSONObject(j+"");
                String reviewname =post.getString("firstname");
                // getString turns a JSON null into "null" and an array into its text form, so the
                // sentinel checks below run before the value is read again as a JSONArray.
                String feature_img = post.getString("image_url");
                if(feature_img.equals("null")){
                    myList.add("null");
                }else if(feature_img.equals("none")){
                    myList.add("null");
                }else {
                    JSONArray array = post.getJSONArray("image_url");
                    for(int x=0;x<array.length();x++){
                        String image = array.getString(x);
                        Place_Info_Review place_info = new Place_Info_Review();
                        image_slider.add(image);
                        int width=80;
                        int height=150;

                        // Relaxing the thread policy lets the blocking download below run on the
                        // calling thread without StrictMode flagging it.
                        if (Build.VERSION.SDK_INT > 8){
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                            try {
                                URL img = new URL("https://media.example"+image);
                                System.out.println("fkfkjdsf "+img);
                                try {
                                    // The whole image is decoded only to read its size. If
                                    // decoding returns null or the connection throws, the 80 by
                                    // 150 defaults stay in place.
                                    map = BitmapFactory.decodeStream(img.openConnection().getInputStream());
                                    if(map!=null){
                                        width = map.getWidth();
                                        height = map.getHeight();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }catch(MalformedURLException mue){
                                mue.printStackTrace();
                            }


                        }

                        myList.add(image);
                        String desc = post.getString("description");
                        // Every image of a review repeats the same description, so
                        // description_array has one entry per image, not one per review.
                        description_array.add(desc + " \n by "+ reviewname);
                        review_user_array.add(reviewname);
                        // the review keeps the image width as its height and the image height as its width
                        place_info.setHeight(width);
                        place_info.setWidth(height);
                        place_info.setFeature_img(image);
                        place_info.setName(reviewname);
                        place_info_reviews.add(place_info);
                    }
                }
                String userimg =post.getString("thumbnail_url");
                ArrayList<String> userimglist = new ArrayList<>();
                if(userimg.equals("null")){
                    userimglist.add("null");
                }else if(userimg.equals("none")){
                    userimglist.add("null");
                }else{
                    JSONArray imgarray = post.getJSONArray("thumbnail_url");
                    for(int x=0;x<imgarray.length();x++){
                        String image = imgarray.getString(x);
                        userimglist.add(image);
                    }
                }





            }
            // The gallery adapter is bound even when there are no reviews, so the place info list
            // shows whether or not any photos were found.
            rv_owner_placeinfo.setAdapter(new PlaceInfoFolderAdapter(getActivity(),place_info_gallery_models));
            rv_owner_placeinfo.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The whole review photo section is hidden when no review had an image array, which
            // avoids an empty strip taking up space.
            if(place_info_reviews.size()==0){
                review_photo_layout_placeinfo.setVisibility(View.GONE);
            }else{
                review_photo_layout_placeinfo.setVisibility(View.VISIBLE);
                rv_review_placeinfo.setAdapter(new PlaceInfoReviewImageAdapter(getActivity(),place_info_reviews));
                rv_review_placeinfo.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for the maps app by package name: getPackageInfo throws when the package is missing,
     * so reaching the next line means it is installed. For example, latitude 12.5, longitude 99.1
     * and title "Beach" give "geo:0,0?q=12.5,99.1(Beach)", where the text in parentheses labels
     * the pin.
     */
    protected void showMap() {
        boolean installed = false;
        PackageManager mPackageManager =getActivity().getPackageManager();
        try {
            mPackageManager.getPackageInfo("com.google.android.apps.maps", 0);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
            installed = false;
        }

        if(installed==true){
            String geoUri = "geo:0,0?q=" + gps_latitude + "," + gps_longtitude + "(" + ctitle + ")";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
            startActivity(i);

        }else if(installed==false){
            // Without the app, the user sees a dialog they must dismiss with the button, because
            // setCancelable(false) blocks back and outside taps.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Google Maps Not Found");
            builder.setMessage("Google Maps Not Installed")
                    .setCancelable(false)
                    .setNeutralButton("Got It", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Builds the bottom report sheet, styles it with the stored colors, pre-fills it from
     * json_reported when reported is "yes", and on submit sends the checked types and free text
     * through Report_Places.
     */
    private void report_dialog_popup() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_report, null);
        TextView txtBigTitle = view.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout = view.findViewById(R.id.title_layout);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        RelativeLayout report_layout=view.findViewById(R.id.report_layout);
        RecyclerView rv_report_type = view.findViewById(R.id.rv_report_type);
        final EditText etReport_reportpopup = view.findViewById(R.id.etReport);



        final DialogPlus report_dialog = DialogPlus.newDialog(getActivity()).setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view)).setGravity(Gravity.BOTTOM).create();
        // The sheet is shown before its views are styled and filled. They are the same view
        // objects, so the later changes still appear.
        report_dialog.show();

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        GradientDrawable gdTitle = new GradientDrawable();
        gdTitle.setShape(GradientDrawable.RECTANGLE);
        gdTitle.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gdTitle.setColor(Color.parseColor(primary_color));
        title_layout.setBackgroundDrawable(gdTitle);


        GradientDrawable gdButton = new GradientDrawable();
        gdButton.setShape(GradientDrawable.RECTANGLE);
        gdButton.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gdButton.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(gdButton);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        if(reported.equals("yes")){
            System.out.println(json_reported);
            try {
                JSONObject obj = new JSONObject(json_reported);
                JSONObject ob = obj.getJSONObject("array");
                JSONArray arr = ob.getJSONArray("checkbox");
                for(int x=0;x<arr.length();x++){
                    // Elements are compared as strings, so ids "1" to "4" must be stored as JSON
                    // strings, the same form the submit handler writes; numeric ids would match
                    // nothing.
                    if(arr.get(x).equals("1")){
                        boolean_checkbox_report.set(0,"1");
                    }else if(arr.get(x).equals("2")){
                        boolean_checkbox_report.set(1,"1");
                    }else if(arr.get(x).equals("3")){
                        boolean_checkbox_report.set(2,"1");
                    }else if(arr.get(x).equals("4")){
                        boolean_checkbox_report.set(3,"1");
                    }



                }
                String text = ob.getString("text");
                etReport_reportpopup.setText(text);

            } catch (JSONException e) {
                e.printStackTrace();
            }



        }




        // The adapter gets model_reported_lists, while the submit handler reads
        // boolean_checkbox_report, so the adapter is expected to keep that list in step with the
        // checkboxes.
        rv_report_type.setAdapter(new ReportListAdapter(getActivity(),model_reported_lists));
        rv_report_type.setLayoutManager(new LinearLayoutManager(getActivity()));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String report_text = etReport_reportpopup.getText().toString();




                id_reported_checkbox.clear();



                // Example: with boolean_checkbox_report ["1","0","1","0"] this collects "\"1\""
                // and "\"3\"", and value becomes {"array":{"checkbox":["1", "3"],"text":"..."}},
                // the same shape the pre-fill branch parses.
                for(int x=0;x<boolean_checkbox_report.size();x++){
                    if(boolean_checkbox_report.get(x).equals("1")){
                        id_reported_checkbox.add("\""+(x+1)+"\"");
                    }
                }
                // JSONObject.quote escapes quotes and newlines in the typed text, so the
                // hand-built string stays valid JSON.
                String value = "{\"array\":{\"checkbox\":"+id_reported_checkbox+",\"text\":"+JSONObject.quote(report_text)+"}}";

                System.out.println(value);



                Report_Places reportPlaces =  new Report_Places(value);
                reportPlaces.execute();

                report_dialog.dismiss();
            }
        });

        // Tapping anywhere in the report area focuses the text box and forces the soft keyboard
        // open, with pan mode so the field stays in view above it.
        report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("CLICKKKKKKDFJSFKSFJD ");
                etReport_reportpopup.setFocusableInTouchMode(true);
                etReport_reportpopup.requestFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    String video_id_playing;
    String videojson;
    /**
     * Scans videojson's result.list for entries whose status is "featured"; if several match, the
     * last one wins for both url and video_id_playing. If no match is found, or parsing fails
     * before one is reached, url stays empty and the video section is hidden instead of starting a
     * player.
     */
    public void getVideoList(){
        String url="";
        try {
            JSONObject obj = new JSONObject(videojson);
            JSONObject obj1 = obj.getJSONObject("result");
            JSONArray arr = obj1.getJSONArray("list");
            for(int x=0;x<arr.length();x++){
                JSONObject object = arr.getJSONObject(x);
                String video_id = object.getString("video_id");
                String video_url = object.getString("url");
                String title = object.getString("title");
                String descrip = object.getString("description");
                String total_view = object.getString("total_view");
                String total_like = object.getString("total_like");
                String total_dislike = object.getString("total_dislike");
                String status = object.getString("status");
                String date_insert = object.getString("date_insert");
                String date_update = object.getString("date_update");
                if(status.equals("featured")){
                    video_id_playing = video_id;
                    url = video_url;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

       if(url.equals("")){
           video_layout.setVisibility(View.GONE);
       }else{
           video_layout.setVisibility(View.VISIBLE);
           getPlayer(url);

       }

    }




    SimpleExoPlayer mPlayer;
    PlayerView exoplayer;


    /**
     * Builds a new player on each call and attaches it to the exoplayer view. Data flows from the
     * URI through the data source factory and the extractors into ExtractorMediaSource, and the
     * player is then prepared. The previous mPlayer reference is overwritten, so releasePlayer
     * only reaches the most recent instance.
     */
    private void getPlayer(String uri) {
        System.out.println(" xxx>>mm "+uri);
        Handler handler = new Handler();

        //1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        //2. Create the player
        mPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);

        exoplayer.setUseController(true);
        exoplayer.requestFocus();
        exoplayer.setPlayer(mPlayer);

        //Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "MyAppName"),
                new DefaultBandwidthMeter());
        //Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        //This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(uri),
                dataSourceFactory, extractorsFactory, null, null);

        // Prepare the player with the source.
        mPlayer.prepare(videoSource);

        // Preparing without play-when-ready buffers the clip but waits for the user to press play
        // on the controller.
        mPlayer.setPlayWhenReady(false);
    }


    @Override
    public void onDestroyView() {
        // The player is released only when model_videos has entries; releasePlayer also nulls the
        // field so a later pause is a no-op.
        super.onDestroyView();
        if(model_videos.size()>0){
            releasePlayer();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing every time the fragment leaves the foreground stops audio in the background
        // while keeping the player prepared so it can resume.
        pausePlayer();
    }
    private void releasePlayer(){
        if(mPlayer != null){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
    private void pausePlayer(){
        if(mPlayer != null){
            mPlayer.setPlayWhenReady(false);
            mPlayer.getPlaybackState();
        }
    }



    /**
     * Shows the voucher list as a bottom sheet whose height is scaled from the screen size stored
     * under "ScreenResolution", falling back to 700 by 1500 when nothing is stored.
     */
    private void seeDeals_dialog(){
        View view = getLayoutInflater().inflate(R.layout.popup_seedeals, null);

        RelativeLayout title_layout=view.findViewById(R.id.title_layout);
        RecyclerView rv_offer=view.findViewById(R.id.rv_offer);
        TextView txtBigTitle=view.findViewById(R.id.txtBigTitle);
        Button exitBtn = view.findViewById(R.id.exitBtn);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gdTitle = new GradientDrawable();
        gdTitle.setShape(GradientDrawable.RECTANGLE);
        gdTitle.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gdTitle.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gdTitle);
        txtBigTitle.setText(resources_language.getString(R.string.travel_see_deals));
        rv_offer.setAdapter(new FreeVoucherAdapter(getActivity(),model_vouchers));
        rv_offer.setLayoutManager(new LinearLayoutManager(getActivity()));


        SharedPreferences sh = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        int width = sh.getInt("Width",700);
        int height = sh.getInt("Height",1500);
        // Integer division makes xxx zero for any height under 1000. Example: the default 1500
        // gives (1500/1000)*100 = 100, so f_height = 0.80*1500 = 1200; a height of 800 gives 0, so
        // f_height is fixed at 850.
        int xxx = (height/1000)*100;
        int f_height=0;
        if(xxx==0){
            f_height = (int)(0.85 * 1000);
        }else {
           f_height = (int)(0.80 * height);
        }




        // setExpanded with f_height opens the sheet at that fixed pixel height instead of wrapping
        // its content.
        final DialogPlus seeDeals_dialog = DialogPlus.newDialog(getActivity()).setExpanded(true,f_height).setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view)).setGravity(Gravity.BOTTOM).create();

        seeDeals_dialog.show();
        // The exit button is the only dismiss action wired here; this dialog's content sets up no
        // other close control.
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seeDeals_dialog.dismiss();
            }
        });
    }





}
