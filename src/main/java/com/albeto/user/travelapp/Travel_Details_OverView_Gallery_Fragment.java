/*
 * Shows one gallery entry from a JSON string passed in through newInstance: its title, an image
 * pager with page dots, headline and HTML body sections, and the first featured video in an
 * ExoPlayer view. onCreate takes the JSON and pid from the arguments. onCreateView reads theme
 * colours, language, account key and login status from SharedPreferences, then getDetails parses
 * and binds the content. When status is "1", AsyncTasks fetch the account's favourites and reports
 * and mark the buttons, and further tasks handle the favourite toggle and the report dialog.
 * Fields such as already_in_fav, reported, json_reported and boolean_checkbox_report carry state
 * between the tasks, the dialog and the adapters.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment state lives in package-private fields, so the non-static inner adapters and AsyncTasks
 * can read and update it directly.
 */
public class Travel_Details_OverView_Gallery_Fragment extends Fragment {
    TextView txtPlaceName;
    RecyclerView rv_information;
    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    PlayerView exoplayer;
    SimpleExoPlayerView mPlayerView;
    /**
     * These are the four bottom action buttons. btnLocation starts the review screen, and its
     * label comes from the write-review string.
     */
    RelativeLayout video_layout,btnLocation,btnFav,btnReport,btnShare;
    /**
     * The favourite and report tasks swap these icons. circle_grey and love_grey switch between
     * grey and red drawables. report_purple switches to a filled drawable once this pid is found
     * among the account's reports.
     */
    ImageView circle_grey,love_grey,report_purple;

    /**
     * Slug read from result.link_rewrite in getDetails and appended after "@" in the shared link.
     * It stays null if parsing fails before it is read.
     */
    String link_rewrite;
    /**
     * Image URLs taken from the "l" field of each featured_img_url entry. One pager page and one
     * dot are created per entry.
     */
    ArrayList<String> img_array = new ArrayList<>();
    /**
     * Headline and body pairs from result.content, rendered one card each by InfoAdapter.
     */
    ArrayList<Model_Info> model_infos = new ArrayList<>();

    /**
     * gallery_id values of the account's favourites, refilled by Favorite_JSON and scanned by
     * checkFavorited.
     */
    ArrayList<String> favorited_item = new ArrayList<>();
    /**
     * 1 when pid is among the favourites, 0 otherwise. btnFav reads it to choose between the
     * unfavourite and the favourite request.
     */
    int already_in_fav = 0;

    /**
     * Fixed report reasons with ids "1" to "4", built in onCreateView and shown by
     * ReportListAdapter.
     */
    ArrayList<Model_Reported_List> model_reported_lists = new ArrayList<>();
    /**
     * gallery_id of every report returned by Reported_JSON. Its onPostExecute looks for pid in
     * this list.
     */
    ArrayList<String> reported_item = new ArrayList<>();
    /**
     * Checkbox states as "0" or "1" strings. Index i matches model_reported_lists entry i and
     * report id i+1. The list is shared between the dialog prefill, the adapter and the submit
     * handler.
     */
    ArrayList<String> boolean_checkbox_report = new ArrayList<>();
    /**
     * Ids of ticked reasons wrapped in double quotes. It is rebuilt on each submit so that the
     * list's toString reads as a JSON string array.
     */
    ArrayList<String> id_reported_checkbox = new ArrayList<>();
    /**
     * Becomes "yes" once Reported_JSON finds pid in the report list. That makes the dialog prefill
     * itself from json_reported.
     */
    String reported = "no";
    /**
     * report_description of the report for this pid. It is itself JSON: an array object holding
     * checkbox and text.
     */
    String json_reported;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_JSON = "JSON_TRAVELDETAILS";
    private static final String ARG_PID = "PID";
    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Theme colours as stored strings. Each falls back to the literal "null" when its key is
     * absent. primary_color, secondary_color and button_color are later passed to
     * Color.parseColor.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,
            toolbar_color;
    int transparent_color;
    String akey,status;

    String title,type;

    /**
     * Raw JSON from the arguments. getDetails expects a result object inside it.
     */
    String json_overview;
    /**
     * Gallery id. It is compared against favourite and report ids and sent as target in the
     * favourite and report requests.
     */
    String pid;

    /**
     * Language code from LanguageChoices, default "en". Labels are read through resources_language
     * so they follow this choice.
     */
    String language;
    Context context_language;
    Resources resources_language;

    /**
     * Featured videos parsed from result.video.featured. Only the first one's URL is played.
     */
    ArrayList<Model_Video> model_videos = new ArrayList<>();
    /**
     * Player created in getPlayer and released in onDestroyView. It is null after release.
     */
    SimpleExoPlayer mPlayer;


    /**
     * Packs the overview JSON and pid into the argument bundle, so both survive the framework
     * recreating the fragment.
     */
    public static Travel_Details_OverView_Gallery_Fragment newInstance(String json,String pid) {
        Travel_Details_OverView_Gallery_Fragment fragment = new Travel_Details_OverView_Gallery_Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON, json);
        args.putString(ARG_PID,pid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the arguments into json_overview and pid. With no arguments both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            json_overview = getArguments().getString(ARG_JSON);
            pid = getArguments().getString(ARG_PID);
        }
    }

    /**
     * Preferences are read first because getDetails, viewpager_setup and the report dialog need
     * the colour strings, language resources, akey and status set here. After that it inflates and
     * finds the views, binds content, starts the login-only fetches and wires the buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Colour preferences are copied into fields once per view creation. Later changes are seen
        // only when the view is rebuilt.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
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
        transparent_color = sharedPreferences.getInt("transparent", 0);

        // A localized Resources object is built from the chosen language, and the button labels
        // below are read through it.
        SharedPreferences shared3 = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = (shared3.getString("language", "en"));

        LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();


        // Account key appended to every action request. It is "null" when nothing is stored.
        SharedPreferences shared = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        akey = (shared.getString("aKey", "null"));

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // status "1" unlocks the favourite, report and review features. Any other value makes
        // those buttons show a sign-in toast instead.
        status = login_page_activity_travel.getPreferences(getActivity(), "status");

        Log.d("status",status);



        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.travel_details_overview_gallery_frag, container, false);

        //findviews
        txtPlaceName = (TextView) view.findViewById(R.id.txtPlaceName);
        rv_information = (RecyclerView) view.findViewById(R.id.rv_information);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        sliderDotspanel = (LinearLayout) view.findViewById(R.id.SliderDots);
        exoplayer = (PlayerView) view.findViewById(R.id.exoplayer);
        video_layout = (RelativeLayout) view.findViewById(R.id.video_layout);
        btnLocation = (RelativeLayout) view.findViewById(R.id.btnLocation);
        btnFav = (RelativeLayout) view.findViewById(R.id.btnFav);
        btnReport = (RelativeLayout) view.findViewById(R.id.btnReport);
        btnShare = (RelativeLayout) view.findViewById(R.id.btnShare);
        circle_grey = (ImageView) view.findViewById(R.id.circle_grey);
        love_grey = (ImageView) view.findViewById(R.id.love_grey);
        report_purple = (ImageView) view.findViewById(R.id.report_purple);

        TextView callLabel = (TextView)view.findViewById(R.id.callLabel);
        TextView locationLabel = (TextView)view.findViewById(R.id.locationLabel);
        TextView favLabel = (TextView)view.findViewById(R.id.favLabel);
        TextView shareLabel = (TextView)view.findViewById(R.id.shareLabel);
        TextView reportLabel = (TextView)view.findViewById(R.id.reportLabel);

        callLabel.setText(resources_language.getString(R.string.travel_upload));
        locationLabel.setText(resources_language.getString(R.string.travel_details_write_review));
        favLabel.setText(resources_language.getString(R.string.travel_details_favourite));
        shareLabel.setText(resources_language.getString(R.string.travel_details_share));
        reportLabel.setText(resources_language.getString(R.string.travel_details_report));

        // The pager height keeps the same width-to-height ratio as the pages in
        // SlidingImage_Adapter. With the default width of 700 it is (int)(700 * 0.73358) = 513
        // pixels.
        SharedPreferences prefs = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        int screen_width = prefs.getInt("Width", 700);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.width = screen_width;
        params.height = (int) (screen_width * 0.73358);
        viewPager.setLayoutParams(params);


        //call functions
        getDetails();

        // The icons start grey and the flag starts at 0, so a recreated view does not show a stale
        // favourite. Favorite_JSON turns them red later if pid is found.
        already_in_fav = 0;
        circle_grey.setImageResource(R.drawable.circle_grey);
        love_grey.setImageResource(R.drawable.love_grey);

        // Favourites and reports are fetched only for status "1". Both run in the background and
        // update the icons when done.
        if (status.equals("1")) {
            new Favorite_JSON(false).execute();
            new Reported_JSON().execute();
        }



        //onclick functions
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The review screen receives this pid and the post type "child".
                if (status.equals("1")) {
                    Intent intent = new Intent(getActivity(), Travel_Write_Review_Child.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("PID", pid);
                    bundle.putString("POST_TYPE", "child");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please log in to review", Toast.LENGTH_LONG).show();
                }


            }
        });

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (status.equals("1")) {

                    // The flag decides the request: 1 sends unfavourite, 0 sends favourite. Each
                    // task changes the flag and icons only when the server answers with its
                    // expected success value.
                    if (already_in_fav == 1) {
                        new UnFavorite_Places().execute();
                    } else {
                        new Favorite_Places().execute();
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }


            }
        });

        // Report reasons are rebuilt on every view creation. Clearing first keeps the reason list
        // from doubling when the view is recreated.
        model_reported_lists.clear();

        Model_Reported_List model_reported_list3 = new Model_Reported_List();
        model_reported_list3.setId("1");
        model_reported_list3.setReport_type("Incorrect phone number");
        model_reported_lists.add(model_reported_list3);

        Model_Reported_List model_reported_list4 = new Model_Reported_List();
        model_reported_list4.setId("2");
        model_reported_list4.setReport_type("Incorrect address");
        model_reported_lists.add(model_reported_list4);

        Model_Reported_List model_reported_list1 = new Model_Reported_List();
        model_reported_list1.setId("3");
        model_reported_list1.setReport_type("Permanently Closed");
        model_reported_lists.add(model_reported_list1);

        Model_Reported_List model_reported_list2 = new Model_Reported_List();
        model_reported_list2.setId("4");
        model_reported_list2.setReport_type("Information Outdated");
        model_reported_lists.add(model_reported_list2);

        // Appends one "0" per reason so every adapter position has a state to read.
        for (int i = 0;i < model_reported_lists.size();i++){
            boolean_checkbox_report.add("0");
        }

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The report dialog opens only for status "1".
                if (status.equals("1")) {
                    report_dialog_popup();
                }
                else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text combines pid and link_rewrite. Both are set before this click
                // can happen: pid in onCreate and link_rewrite in getDetails.
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://tripsite.example/on/gallery/"+pid+"/@"+link_rewrite);
                startActivity(Intent.createChooser(shareIntent, "Share link using"));
            }
        });




        return view;
    }

    /**
     * Parses result from json_overview into title, type, link_rewrite, img_array, model_infos and
     * model_videos, then binds them to the views. All parsing sits in one try block, so a missing
     * key stops parsing at that point. Lists not yet reached keep their previous contents, and
     * binding still runs with whatever was filled.
     */
    public void getDetails(){

        //parse json

        JSONArray jsonArray;
        try {
            JSONObject jobj = new JSONObject(json_overview);


            JSONObject jobject = jobj.getJSONObject("result");

            title = jobject.getString("title");
            type = jobject.getString("type");
            link_rewrite = jobject.getString("link_rewrite");

            // Each entry is an object; only its "l" URL is kept.
            jsonArray = jobject.getJSONArray("featured_img_url");

            img_array.clear();

            for(int i =0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.getJSONObject(i);

                String img_url = obj.getString("l");

                img_array.add(img_url);

            }

            // Each list is cleared right before refilling, so a repeat call replaces its contents
            // rather than appending.
            model_infos.clear();
            jsonArray = jobject.getJSONArray("content");
            for (int i =0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.getJSONObject(i);

                String headline = obj.getString("headline");
                String body = obj.getString("body");

                Model_Info model_info = new Model_Info();
                model_info.setBody(body);
                model_info.setHeadline(headline);

                model_infos.add(model_info);

            }

            // getJSONObject throws if video is absent, which ends parsing here. model_videos then
            // keeps its earlier contents, which are empty on first use.
            JSONObject obj = jobject.getJSONObject("video");
            jsonArray = obj.getJSONArray("featured");

            model_videos.clear();
            for (int i =0;i<jsonArray.length();i++){
                JSONObject obj_video = jsonArray.getJSONObject(i);
                String video_id = obj_video.getString("video_id");

                String lang_id = obj_video.getString("lang_id");
                String url = obj_video.getString("url");
                String thumbnail_img = obj_video.getString("thumbnail_img");
                // This local title shadows the field, so the field keeps the gallery title read
                // from result.
                String title = obj_video.getString("title");
                String description = obj_video.getString("description");
                String date_insert = obj_video.getString("date_insert");
                String date_update = obj_video.getString("date_update");
                // The counts are read with getInt, which throws if a value cannot be read as a
                // number. That ends the loop and the rest of parsing.
                int total_view = obj_video.getInt("total_view");
                int total_like = obj_video.getInt("total_like");
                int total_dislike = obj_video.getInt("total_dislike");

                Model_Video model_video = new Model_Video();
                model_video.setVideo_id(video_id);
                model_video.setLang_id(lang_id);
                model_video.setUrl(url);
                model_video.setThumbnail_img(thumbnail_img);
                model_video.setTitle(title);
                model_video.setDescription(description);
                model_video.setDate_insert(date_insert);
                model_video.setDate_update(date_update);
                model_video.setTotal_view(total_view);
                model_video.setTotal_like(total_like);
                model_video.setTotal_dislike(total_dislike);

                model_videos.add(model_video);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Binding runs after the catch, so the pager and list are set even after a parse failure.
        // title may then be null.
        txtPlaceName.setText(title);
        // getActivity() supplies the context for the pager adapter and its dot views.
        viewpager_setup(viewPager,sliderDotspanel,img_array,getActivity());
        rv_information.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_information.setAdapter(new InfoAdapter(getActivity(), model_infos));

        // The video area is shown and a player built only when at least one featured video exists.
        // onDestroyView uses the same check before releasing.
        if (model_videos.size() > 0){
            video_layout.setVisibility(View.VISIBLE);
            getPlayer(model_videos.get(0).getUrl());
        }
        else {
            video_layout.setVisibility(View.GONE);
        }



    }

    /**
     * Builds a SimpleExoPlayer with adaptive track selection and attaches it to the PlayerView
     * with controls. It then prepares an extractor-based source from the URL. Playback is left
     * paused, so the media loads but starts only when the user presses play.
     */
    private void getPlayer(String video_link){
        System.out.println(" xxx>>mm "+video_link);

        Handler mainHandler=new Handler();
        DefaultBandwidthMeter bandwidthMeter=new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory=new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector=new DefaultTrackSelector(videoTrackSelectionFactory);
        mPlayer = ExoPlayerFactory.newSimpleInstance(getContext(),trackSelector);

        exoplayer.setUseController(true);
        exoplayer.requestFocus();
        exoplayer.setPlayer(mPlayer);

        // The data source factory gets its own bandwidth meter and a user agent built from the
        // context. It fetches the bytes that the extractors then decode.
        DefaultBandwidthMeter bandwidthMeter1 =new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory=new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(),"MyAppName"),bandwidthMeter1);
        DefaultExtractorsFactory extractorsFactory=new DefaultExtractorsFactory();

        // The two trailing nulls are the event handler and the listener, so no load events are
        // reported.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(video_link), dataSourceFactory, extractorsFactory, null, null);

        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(false);


    }

    /**
     * Frees the player when the view goes away. The check mirrors getDetails, which creates a
     * player only when videos exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (model_videos.size() > 0){
            releasePlayer();
        }
    }

    /**
     * Stops and releases the player, then nulls the field so a second call does nothing.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Shared cleanup for the network tasks' finally blocks. Either argument may be null when the
     * connection failed early. An IOException on close is ignored so that disconnect still runs.
     */
    private static void closeConnection(BufferedReader in, HttpURLConnection con) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (con != null) {
            con.disconnect();
        }
    }

    /**
     * Sets a new SlidingImage_Adapter over img_array and builds one dot per image in
     * sliderDotspanel. The first dot starts active, and a page listener moves the active look to
     * the selected page. Old dots are removed first, so a repeat call does not stack them.
     */
    public void viewpager_setup(ViewPager viewPager, LinearLayout sliderDotspanel,ArrayList<String> img_array,Context context){
        sliderDotspanel.removeAllViews();
        viewPager.setAdapter(new SlidingImage_Adapter(context, img_array));



        viewPager.getAdapter().notifyDataSetChanged();
        // dotscount and dots are final so the page listener can read them. The array has exactly
        // one slot per image.
        final int dotscount = img_array.size();
        final ImageView[] dots = new ImageView[dotscount];



        float scale = getResources().getDisplayMetrics().density;

        // Both dot drawables are ovals of 20 by 20 pixels, the unit GradientDrawable.setSize
        // takes. For the active dot, the "#" of primary_color becomes "#30". That turns a colour
        // such as #1A2B3C into #301A2B3C: the same colour with alpha 0x30.
        final GradientDrawable shape_active = new GradientDrawable();
        shape_active.setShape(GradientDrawable.OVAL);
        int dpAsPixels_width_active = 20;
        int dpAsPixels_height_active = 20;
        shape_active.setSize(dpAsPixels_width_active, dpAsPixels_height_active);
        shape_active.setColor(Color.parseColor(primary_color.replace("#", "#30")));

        final GradientDrawable shape_not_active = new GradientDrawable();
        shape_not_active.setShape(GradientDrawable.OVAL);
        shape_not_active.setSize(dpAsPixels_width_active, dpAsPixels_height_active);
        // Inactive dots use black with the same 0x30 alpha.
        shape_not_active.setColor(Color.parseColor("#30000000"));


        // All dots share the same two drawable instances; only the drawable each ImageView points
        // to changes.
        for (int i = 0; i < dotscount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(shape_not_active);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // A 5 pixel left and right margin spaces the dots apart.
            params.setMargins(5, 0, 5, 0);

            sliderDotspanel.addView(dots[i], params);


        }

        // This guard leaves the panel empty for an empty image list instead of indexing dots[0].
        if (dotscount > 0) {
            dots[0].setImageDrawable(shape_active);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then marks the selected one. position stays within 0 to
                // dotscount minus 1 because the adapter has one page per image.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(shape_not_active);
                }

                dots[position].setImageDrawable(shape_active);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    /**
     * Replaces one URLSpan in strBuilder with a ClickableSpan over the same start, end and flags.
     * The link text and styling stay, but a tap goes through the routing below instead of the
     * default link action.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // Guide and gallery links open inside the app, anything else in the article web view
                System.out.println(" dksfjksfURLLLLLLLLLLLkshfkfk "+span.getURL());
                String url_clicked = span.getURL();

                // Guide links open Travel_Activity_Details. Splitting on "/" yields the scheme, an
                // empty string and the host first. For a path /on/guide/paris/12/@intro, that puts
                // paris at index 5, 12 at index 6 and @intro at index 7. The "@" is then stripped
                // from the post name.
                if(url_clicked.startsWith("https://tripsite.example/on/guide/") || url_clicked.startsWith("http://tripsite.example/on/guide/")) {

                    // .../on/guide/<place_name>/<pid>/@<post_name>
                    String[] items = url_clicked.split("/");
                    for (int i = 0;i<items.length;i++){
                        System.out.println(i+" Travel guide >>>>>>>>> "+items[i]);
                    }
                    String place_name = items[5];
                    String pid = items[6];
                    String post_name = items[7].replace("@","");


                    Intent intent = new Intent(getActivity(),Travel_Activity_Details.class);
                    intent.putExtra("PLACE_NAME",place_name);
                    // SEARCH_BY is passed as an empty string.
                    intent.putExtra("SEARCH_BY","");
                    intent.putExtra("PID",pid);
                    intent.putExtra("POST_NAME",post_name);
                    startActivity(intent);
                }
                else if(url_clicked.startsWith("https://tripsite.example/on/gallery") || url_clicked.startsWith("http://tripsite.example/on/gallery")) {

                    // .../on/gallery/<pid>/<link_rewrite>
                    String[] items = url_clicked.split("/");
                    for (int i = 0;i<items.length;i++){
                        System.out.println(i+" travel gallery >>>>>>>>> "+items[i]);
                    }
                    String pid = items[5];
                    String link_rewrite = items[6];


                    Intent intent = new Intent(getActivity(),Travel_Activity_Details_Child.class);
                    intent.putExtra("PID",pid);
                    intent.putExtra("LINK_REWRITE",link_rewrite);
                    startActivity(intent);
                }
                else {
                    // Any other link opens in the in-app article web view with the full URL.
                    Intent intent = new Intent(getActivity(), WebView_Article.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL_ARTICLE", url_clicked);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        };
        // The clickable is added before the URLSpan is removed, using the positions read at the
        // start.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Renders html into text with every link routed through makeLinkClickable. The movement method
     * is what lets taps reach the ClickableSpans; without it the links would show but not respond.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Spans are collected once over the whole text before any are replaced, so the
        // replacements do not affect the loop.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the report sheet with DialogPlus at the bottom and colours it from the theme. When
     * reported is "yes", it prefills the ticks and text from json_reported. The reason list is
     * bound to boolean_checkbox_report, and submit sends the ticked ids and the message through
     * Report_Places.
     */
    private void report_dialog_popup() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        final View view= inflater.inflate(R.layout.popup_report, null);

        //findviews
        TextView txtBigTitle = (TextView) view.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
        final Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        RelativeLayout report_layout = (RelativeLayout) view.findViewById(R.id.report_layout);
        RecyclerView rv_report_type = (RecyclerView) view.findViewById(R.id.rv_report_type);
        final EditText etReport_reportpopup = (EditText) view.findViewById(R.id.etReport);

        final DialogPlus report_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .create();

        report_dialog.show();

        //apply colors
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        // The title bar is a plain rectangle in primary_color; all eight corner radii are 0.
        GradientDrawable shape_title = new GradientDrawable();
        shape_title.setShape(GradientDrawable.RECTANGLE);
        shape_title.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        shape_title.setColor(Color.parseColor(primary_color));
        title_layout.setBackgroundDrawable(shape_title);

        // The submit button has corner radius 10 on every corner, a secondary_color background and
        // button_color text.
        GradientDrawable shape_button = new GradientDrawable();
        shape_button.setShape(GradientDrawable.RECTANGLE);
        shape_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape_button.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(shape_button);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        // Prefill happens only after Reported_JSON has found this pid. The parsed JSON has the
        // same shape the submit handler builds.
        if (reported.equals("yes")){
            System.out.println(json_reported);
            try {
                JSONObject jobj = new JSONObject(json_reported);
                JSONObject jobject = jobj.getJSONObject("array");

                JSONArray arr_checked = jobject.getJSONArray("checkbox");
                for (int i = 0;i<arr_checked.length();i++){

                    // Report ids "1" to "4" map to checkbox indices 0 to 3, so ids ["1","3"] tick
                    // the first and third reasons. Other values are ignored. This loop only sets
                    // ticks to "1"; it clears none.
                    if (arr_checked.get(i).equals("1")){
                        boolean_checkbox_report.set(0,"1");
                    }
                    else if (arr_checked.get(i).equals("2")){
                        boolean_checkbox_report.set(1,"1");
                    }
                    else if (arr_checked.get(i).equals("3")){
                        boolean_checkbox_report.set(2,"1");
                    }
                    else if (arr_checked.get(i).equals("4")){
                        boolean_checkbox_report.set(3,"1");
                    }

                }

                // The saved message fills the text box. A missing text key throws here, after the
                // ticks are already set.
                String message = jobject.getString("text");
                etReport_reportpopup.setText(message);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //set adapter
        rv_report_type.setAdapter(new ReportListAdapter(getActivity(),model_reported_lists));
        // The adapter reads and writes boolean_checkbox_report directly, so ticks made in the
        // dialog are exactly what the submit handler sees.
        rv_report_type.setLayoutManager(new LinearLayoutManager(getActivity()));

        //onclick
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The message and the ticks are read at the moment of submit.
                String message = etReport_reportpopup.getText().toString();

                id_reported_checkbox.clear();
                // Each ticked index i becomes the id i+1 wrapped in quotes. With the first and
                // third boxes ticked, the list prints as ["1", "3"].
                for (int i = 0;i<boolean_checkbox_report.size();i++){
                    if (boolean_checkbox_report.get(i).equals("1")){
                        id_reported_checkbox.add('"'+""+(i+1)+""+'"');
                    }
                }

                // ArrayList.toString prints the quoted ids as a JSON array, and JSONObject.quote
                // escapes the message. The result is {"array":{"checkbox":["1",
                // "3"],"text":"..."}}. With nothing ticked, the array is [].
                String report_string_send = "{\"array\":{\"checkbox\":" + id_reported_checkbox
                        + ",\"text\":" + JSONObject.quote(message) + "}}";

                System.out.println(report_string_send);

                // The dialog closes at once; the outcome is reported later by a toast or the
                // connection alert.
                new Report_Places(report_string_send).execute();
                report_dialog.dismiss();

            }
        });

        //onclick
        report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("CLICKKKKKKDFJSFKSFJD ");
                // Tapping the report area focuses the message box and forces the soft keyboard
                // open. The window pans so the box stays in view.
                etReport_reportpopup.setFocusableInTouchMode(true);
                etReport_reportpopup.requestFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);


            }
        });


    }

    /**
     * Scans favorited_item for pid. On the first match it sets already_in_fav to 1 and turns both
     * icons red. Nothing is reset when pid is absent; the grey state comes from onCreateView or
     * UnFavorite_Places.
     */
    public void checkFavorited(){
        for (int w = 0;w<favorited_item.size();w++){
            if (pid.equals(favorited_item.get(w))){
                System.out.println("DAHHHHH"+pid);
                already_in_fav = 1;

                circle_grey.setImageResource(R.drawable.circle_red);
                love_grey.setImageResource(R.drawable.love_red);
                break;
            }
        }
    }


    /**
     * One content section: the headline is shown as plain text, the body as HTML.
     */
    public class Model_Info{
        String headline,body;

        public String getHeadline() {
            return headline;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }

    /**
     * Lists the content sections, one card per Model_Info, with each body rendered as HTML with
     * routed links.
     */
    public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder>{

        Context context;
        ArrayList<Model_Info> model_infos;

        public InfoAdapter(Context context, ArrayList<Model_Info> model_infos) {
            this.context = context;
            this.model_infos = model_infos;
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout, initialize the View Holder

            View v = LayoutInflater.from(context).inflate(R.layout.cardview_gallery_overview_info, parent, false);
            InfoViewHolder holder = new InfoViewHolder(v);


            return holder;
        }

        @Override
        public void onBindViewHolder(final InfoViewHolder holder, int position) {
            final Model_Info model_info = model_infos.get(position);

            holder.txtName.setText(model_info.getHeadline());
            // The plain setText is replaced right after by setTextViewHTML, which renders the
            // markup and makes links clickable.
            holder.txtItem.setText(model_info.getBody());
            setTextViewHTML(holder.txtItem, model_info.getBody());

            // A fresh listener is set on every bind. It does nothing, but InfoViewHolder.onClick
            // calls it, so it has to be set before any click.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {


                }
            });




        }

        @Override
        public int getItemCount() {
            return model_infos.size();
        }

        /**
         * Forwards a tap on the whole card to the listener, passing the holder's layout position.
         */
        public class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView txtName,txtItem;
            ItemClickListener itemClickListener;

            public InfoViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtItem = (TextView) itemView.findViewById(R.id.txtItem);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic)
            {
                this.itemClickListener=ic;
            }
            @Override
            public void onClick(View view) {
                this.itemClickListener.onItemClick(this.getLayoutPosition());
            }
        }
    }

    /**
     * Pager adapter with one page per image URL. Each page is inflated, filled by Picasso and
     * sized to the screen width. No state is kept across recreation.
     */
    public class SlidingImage_Adapter extends PagerAdapter {


        private ArrayList<String> img_url;
        private LayoutInflater inflater;
        private Context context;


        public SlidingImage_Adapter(Context context, ArrayList<String> img_url) {
            this.context = context;
            this.img_url = img_url;
            inflater = LayoutInflater.from(context);
        }


        /**
         * Removes the page the pager drops, which is the view added in instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return img_url.size();
        }

        /**
         * The page view itself is returned as the key that isViewFromObject compares against.
         */
        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, view, false);


            ImageView img_room = (ImageView) imageLayout.findViewById(R.id.img_room);

            // fit and centerCrop crop the image to the view's bounds. A progress placeholder shows
            // while loading, and a fallback drawable shows on error.
            Picasso.with(context)
                    .load(img_url.get(position))
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(img_room);

            // Uses the same width and ratio as the pager in onCreateView, so each page fills the
            // pager: width 700 gives height 513.
            SharedPreferences prefs = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
            int screen_width = prefs.getInt("Width",700);
            ViewGroup.LayoutParams params = img_room.getLayoutParams();
            params.width = screen_width;
            params.height = (int)(screen_width*0.73358);
            img_room.setAdjustViewBounds(true);
            img_room.setLayoutParams(params);


            // The page is added at index 0 of the container.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        /**
         * Identity check between the page view and the key returned by instantiateItem.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null here and ignoring restoreState means the adapter restores nothing of its
         * own.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Loads the account's favourite gallery ids into favorited_item, either from a cached copy in
     * Local_FavouriteGalleryJSON or from the view action, then calls checkFavorited. A failed
     * connection shows connection_alert instead. The cache stores the response together with the
     * account key, language and save time, so it can be dropped when any of them no longer
     * matches.
     */
    public class Favorite_JSON extends AsyncTask<String, String, String> {
        int product_count;
        boolean no_connection = false;
        String success;
        boolean clear;
        Context app_context;

        /**
         * clear asks for a fresh download regardless of the cache.
         */
        public Favorite_JSON(boolean clear){
            this.clear = clear;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The application context is taken on the main thread before the background work,
            // because doInBackground uses it for preferences.
            app_context = getActivity().getApplicationContext();
        }

        @Override
        protected String doInBackground(String... f_url) {

            language.equals("zh");

            // Timestamps use minute precision in a fixed US locale, so a saved value parses back
            // with the same pattern.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);

            String current_datetime = df3.format(calendar.getTime());

            SharedPreferences shared = app_context.getSharedPreferences("Local_FavouriteGalleryJSON", Context.MODE_PRIVATE);
            // Empty strings mean no cache: on a first run, no favjson, account key or language is
            // stored.
            String favjson = (shared.getString("favjson", ""));
            String saved_akey = (shared.getString("saved_akey", ""));
            String saved_lang = (shared.getString("saved_lang", ""));

            // With no save time stored, the current time is used, which makes the difference 0.
            String datesave = (shared.getString("datesave", current_datetime));

            if(datesave.equals("")){
                datesave = current_datetime;
            }

            //Time between the current time and the last saved date
            long difference = 0;
            // difference is the saved time minus the current time, in milliseconds. If either
            // string fails to parse, it stays 0.
            try {
                Date dates_now = df3.parse(current_datetime);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(dates_now);

                Date dateparse = df3.parse(datesave);
                Calendar calendar1parse = Calendar.getInstance();
                calendar1parse.setTime(dateparse);

                long datea = calendar1.getTimeInMillis();
                long dateb = calendar1parse.getTimeInMillis();

                difference = (dateb - datea);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Seconds are reduced modulo one day before converting to hours, so only the part
            // under 24 hours counts. 7,200,000 ms gives 7200 s, 7200 % 86400 = 7200, and 7200 /
            // 3600 = 2 hours. 90,000,000 ms gives 90,000 s with remainder 3600, so 1 hour. Both
            // are truncating long divisions.
            long elapsedSeconds = difference / 1000;
            long elapsedSecs = (elapsedSeconds % 86400);
            long elapsedHours = elapsedSecs / 3600;

            //Drop the cached json if account or language has changed
            if (!saved_akey.equals(akey)){
                favjson = "";
            }
            // A cache saved for another account key or language is discarded by emptying favjson,
            // which forces the download.
            if (!saved_lang.equals(language)){
                favjson = "";
            }

            //always fetch a fresh copy
            clear = true;


            // Because clear is set to true just above, this branch runs on every execution.
            if (elapsedHours >= 1 || favjson.equals("") || clear){
                // Requests the favourite list for akey.
                String url_places_to_eat = "https://tripsite.example/action/action.php?app=1&method=favorite-gallery&action=view&aKey="+akey;

                HttpURLConnection con = null;
                BufferedReader in = null;
                try {
                    //Connect
                    con = (HttpURLConnection) new URL(url_places_to_eat).openConnection();
                    con.setRequestMethod("GET");
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request");
                    System.out.println("Response Code : " + responseCode);

                    //Get JSON results
                    in = new BufferedReader(
                            new InputStreamReader(con.getInputStream())
                    );
                    // The body is read line by line and joined without line breaks, which the JSON
                    // parser does not need.
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    //shared preferences
                    favjson = response.toString();
                    // The fresh response replaces the cache, together with the account key,
                    // language and save time that later runs compare against.
                    SharedPreferences.Editor edit = app_context.getSharedPreferences("Local_FavouriteGalleryJSON", Context.MODE_PRIVATE).edit();
                    edit.putString("favjson", response.toString());
                    edit.putString("saved_akey", akey);
                    edit.putString("saved_lang", language);
                    edit.putString("datesave",current_datetime);
                    edit.apply();

                } catch (IOException e) {
                    // Any IOException marks the run as no connection. That includes an error
                    // status, which makes getInputStream throw.
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                } finally {
                    closeConnection(in, con);
                }
            }

            // An empty favjson after a failed download skips parsing and leaves favorited_item as
            // it was.
            if(!favjson.equals("")){
                JSONArray jsonArray;
                try {
                    JSONObject jobj = new JSONObject(favjson);

                    jsonArray = jobj.getJSONArray("result");

                    // favorited_item is cleared only after result was found. If result is missing,
                    // getJSONArray throws first and the list stays unchanged.
                    favorited_item.clear();
                    for(int i =0;i<jsonArray.length();i++){
                        JSONObject obj_array = jsonArray.getJSONObject(i);
                        String gallery_id = obj_array.getString("gallery_id");
                        favorited_item.add(gallery_id);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return null;

        }

        /**
         * Runs on the main thread after the download, so checkFavorited can update the icons.
         */
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert();
            }
            else {
                checkFavorited();

            }

        }

    }
    /**
     * Sends the unfavourite action for pid behind a progress dialog. Only a success value of
     * "unfavourite" resets the flag and icons and reloads the favourites; any other answer leaves
     * the state as it was.
     */
    public class UnFavorite_Places extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count;
        boolean no_connection = false;
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so the user waits until onPostExecute dismisses it.
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            String url_places_to_eat = "https://tripsite.example/action/action.php?app=true&method=favorite-gallery&target="+pid+"&action=unfavorite&aKey="+akey;

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                //Connect
                con = (HttpURLConnection) new URL(url_places_to_eat).openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request");
                System.out.println("Response Code : " + responseCode);

                //Get JSON results
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream())
                );
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("RESULT -> "+response.toString());

                // A reply that is not JSON or has no success key leaves success null.
                // onPostExecute then matches nothing and changes no state.
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    success = jsonObject.getString("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                closeConnection(in, con);
            }

            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert();
            }
            else {

                System.out.println("here unfav "+success);
                // Comparing from the literal keeps a null success from throwing.
                if ("unfavourite".equals(success)){

                    System.out.println("okay unfav");
                    already_in_fav = 0;
                    circle_grey.setImageResource(R.drawable.circle_grey);
                    love_grey.setImageResource(R.drawable.love_grey);

                    // Clears the Local_FavouriteJSON preferences, then reloads the list with clear
                    // set so a fresh copy is downloaded.
                    getActivity().getSharedPreferences("Local_FavouriteJSON", Context.MODE_PRIVATE).edit().clear().commit();
                    new Travel_Details_OverView_Gallery_Fragment.Favorite_JSON(true).execute();
                }


            }
            // The progress dialog is dismissed on both the success and the failure path.
            pd.dismiss();

        }

    }

    /**
     * Mirror of UnFavorite_Places for the favorite action. The success value "favourite" sets the
     * flag to 1, turns the icons red and reloads the favourites.
     */
    public class Favorite_Places extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count;
        boolean no_connection = false;
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            String url_places_to_eat = "https://tripsite.example/action/action.php?app=true&method=favorite-gallery&target="+pid+"&action=favorite&aKey="+akey;

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                //Connect
                con = (HttpURLConnection) new URL(url_places_to_eat).openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request");
                System.out.println("Response Code : " + responseCode);

                //Get JSON results
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream())
                );
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("RESULT -> "+response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    success = jsonObject.getString("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                closeConnection(in, con);
            }

            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert();
            }
            else {

                System.out.println("here fav "+success);
                // Same null-tolerant comparison as the unfavourite path; only "favourite" counts.
                if ("favourite".equals(success)){

                    System.out.println("okay fav "+success);

                    already_in_fav = 1;

                    circle_grey.setImageResource(R.drawable.circle_red);
                    love_grey.setImageResource(R.drawable.love_red);

                    getActivity().getSharedPreferences("Local_FavouriteJSON", Context.MODE_PRIVATE).edit().clear().commit();
                    new Favorite_JSON(true).execute();
                }


            }
            pd.dismiss();

        }

    }

    /**
     * Downloads the account's report list and records every gallery_id in reported_item. It keeps
     * the report_description of the entry for pid in json_reported. onPostExecute then sets
     * reported to "yes" and shows the filled icon when pid is among them.
     */
    public class Reported_JSON extends AsyncTask<String, String, String> {
        int product_count;
        boolean no_connection = false;
        String success;
        String report_string;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {

            String url_places_to_eat = "https://tripsite.example/action/action.php?app=1&method=report-gallery&action=view&aKey="+akey;
            // Spaces in the assembled URL are turned into %20 before it is opened.
            url_places_to_eat = url_places_to_eat.replace(" ", "%20");

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                //Connect
                con = (HttpURLConnection) new URL(url_places_to_eat).openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request");
                System.out.println("Response Code : " + responseCode);

                //Get JSON results
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream())
                );
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                JSONArray jsonArray;
                try {
                    JSONObject jobj = new JSONObject(response.toString());

                    jsonArray = jobj.getJSONArray("result");


                    for(int i =0;i<jsonArray.length();i++){
                        JSONObject obj = jsonArray.getJSONObject(i);

                        String pid_compare = obj.getString("gallery_id");
                        reported_item.add(pid_compare);

                        // When several entries share pid, the last one's description is kept.
                        if (pid.equals(pid_compare)){
                            json_reported = obj.getString("report_description");
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }



            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                closeConnection(in, con);
            }

            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert();
            }
            else {
                // The loop keeps going after a match; repeated matches set the same values.
                for (int i = 0;i<reported_item.size();i++){
                    if (pid.equals(reported_item.get(i))){
                        reported = "yes";
                        report_purple.setImageResource(R.drawable.report_purple_filled);
                    }
                }



            }
        }

    }

    /**
     * Sends the report JSON for pid. When no IOException occurred, it reloads the reports through
     * Reported_JSON and shows a thank-you toast.
     */
    public class Report_Places extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count;
        boolean no_connection = false;
        String success;
        String report_string;

        public Report_Places(String report_string) {
            this.report_string = report_string;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {

            // report_string is percent-encoded with Uri.encode, so its quotes, braces and spaces
            // travel as a single value parameter. The type is fixed to wrong.
            String url_places_to_eat = "https://tripsite.example/action/action.php?app=1&method=report-gallery&target="+pid+"&value="+Uri.encode(report_string)+" &type=wrong&aKey="
                    +akey;
            url_places_to_eat = url_places_to_eat.replace(" ", "%20");

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                //Connect
                con = (HttpURLConnection) new URL(url_places_to_eat).openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request");
                System.out.println("Response Code : " + responseCode);

                //Get JSON results
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream())
                );
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    success = jsonObject.getString("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                closeConnection(in, con);
            }

            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert();
            }
            else {

                // Appends one "0" per reason to boolean_checkbox_report. The adapter reads only
                // the indices of its own positions, 0 to 3.
                for (int i = 0;i<model_reported_lists.size();i++){
                    boolean_checkbox_report.add("0");
                }

                // Reloading the reports sets reported and json_reported again, so the next time
                // the dialog opens it shows what was just sent.
                new Reported_JSON().execute();

                Toast.makeText(getActivity(),"Thank you for contribution. To view your report, please click the report button ",
                        Toast.LENGTH_LONG).show();


            }

        }

    }

    /**
     * Shown by each network task when its request threw an IOException. OK only cancels the
     * dialog.
     */
    public void connection_alert () {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle("No Internet Connection");
        // set dialog message
        alertDialogBuilder
                .setMessage("You need to have mobile data or Wifi to access this")
                .setNegativeButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }

    /**
     * Capitalises the first character of the string and the first character after each space: "new
     * york" becomes "New York". Other characters are left as they are, so "NEW york" becomes "NEW
     * York".
     */
    public static String toTitleCase(String givenString) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

    /**
     * Builds a non-cancelable dialog with a transparent background that shows the progressdialog
     * layout. It is shown before the content view is set. A BadTokenException, raised when the
     * context's window is gone, is caught so the build continues.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * One report reason: the id sent to the server and the label shown in the dialog.
     */
    public class Model_Reported_List{
        String id,report_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getReport_type() {
            return report_type;
        }

        public void setReport_type(String report_type) {
            this.report_type = report_type;
        }
    }

    /**
     * Binds each reason to a row with a checkbox. The checkbox state lives in
     * boolean_checkbox_report at the same position, so ticks survive row recycling and the submit
     * handler can read them.
     */
    public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ReportListViewHolder>{
        Context context;
        ArrayList<Model_Reported_List> model_reported_lists;

        public ReportListAdapter(Context context, ArrayList<Model_Reported_List> model_reported_lists) {
            this.context = context;
            this.model_reported_lists = model_reported_lists;
        }

        @Override
        public ReportListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //layout, initialize viewholder
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_reportlist, parent, false);
            ReportListViewHolder holder = new ReportListViewHolder(v);

            return holder;
        }

        @Override
        public void onBindViewHolder(final ReportListViewHolder holder, final int position) {
            Model_Reported_List model_reported_list = model_reported_lists.get(position);

            // The state comes from the shared list, not from the row, so a recycled row shows the
            // right tick.
            if (boolean_checkbox_report.get(position).equals("1")){
                holder.checkbox.setChecked(true);
            }
            else {
                holder.checkbox.setChecked(false);
            }
            holder.txtReport.setText(model_reported_list.getReport_type());
            // A click writes the new state at this position as "1" or "0". The repeated setChecked
            // and setVisibility calls leave the box as it already is.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!holder.checkbox.isChecked()){
                        holder.checkbox.setChecked(false);
                        holder.checkbox.setVisibility(View.VISIBLE);

                        boolean_checkbox_report.set(position,"0");
                    }
                    else {

                        boolean_checkbox_report.set(position,"1");
                        holder.checkbox.setChecked(true);
                        holder.checkbox.setVisibility(View.VISIBLE);

                    }
                }
            });

            // Any uncheck, by code or by the user, also writes "0". This covers changes that do
            // not come through a click.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b){
                        boolean_checkbox_report.set(position,"0");
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            return model_reported_lists.size();
        }

        /**
         * Holds the label and the checkbox of one reason row.
         */
        public class ReportListViewHolder extends RecyclerView.ViewHolder {
            TextView txtReport;
            CheckBox checkbox;

            public ReportListViewHolder(View itemView) {
                super(itemView);
                txtReport = (TextView) itemView.findViewById(R.id.txtReport);
                checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }

        }
    }

    /**
     * Fields for one featured video from result.video.featured. getDetails fills all of them, but
     * only getUrl is read in this fragment.
     */
    public class Model_Video{
        String video_id,lang_id,url,thumbnail_img,title,description,date_insert,date_update;
        int total_view,total_like,total_dislike;

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getLang_id() {
            return lang_id;
        }

        public void setLang_id(String lang_id) {
            this.lang_id = lang_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumbnail_img() {
            return thumbnail_img;
        }

        public void setThumbnail_img(String thumbnail_img) {
            this.thumbnail_img = thumbnail_img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public int getTotal_view() {
            return total_view;
        }

        public void setTotal_view(int total_view) {
            this.total_view = total_view;
        }

        public int getTotal_like() {
            return total_like;
        }

        public void setTotal_like(int total_like) {
            this.total_like = total_like;
        }

        public int getTotal_dislike() {
            return total_dislike;
        }

        public void setTotal_dislike(int total_dislike) {
            this.total_dislike = total_dislike;
        }
    }


}
