/*
 * Hotel version of the image gallery: a swipeable pager of full-size images with a row of
 * thumbnails that jump to a page. Unlike SliderImage_Activity, the lists passed in are used as
 * complete URLs, and no date is read. onCreate reads the intent, applies the stored theme and
 * language, and hands image_url to ViewPagerAdapter, which creates one Review_Image_Fragment per
 * page. It then builds the thumbnails from thumbnail_url. A status value of "1", read once in
 * onCreate, makes onResume start a five-second agent check and onPause remove it.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SliderImage_Hotel_Activity extends AppCompatActivity {

    Resources resources_language;
    Context context_language;
    TextView txttitle,txtdate;
    DrawerLayout drawer;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    private LinearLayout thumbnailsContainer;
    private BitmapFactory.Options options;

    /**
     * Starting page, taken from the "position" extra with 0 as the fallback.
     */
    int position_image;
    ArrayList<String> image_url =new ArrayList<>();
    /**
     * Thumbnail i opens page i, so this list must follow the same order as image_url.
     */
    ArrayList<String> thumbnail_url = new ArrayList<>();

    String title;

    String language,status;
    RecyclerView rv_drawer,rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,logo_color,nav_top_color,icon_color,toolbar_color;
    int transparent_color;
    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Assigned only inside checkingAgentStatus, and only when the reread status is "1".
     */
    Handler handlerCheckAgent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists must be present in the intent, since the adapter and the thumbnail loop call
        // size() on them; each entry is loaded exactly as given.
        image_url = getIntent().getStringArrayListExtra("image_url");
        thumbnail_url = getIntent().getStringArrayListExtra("thumbnail_url");

        // Only the title and the position are read from the extras; position defaults to 0.
        Bundle dates = getIntent().getExtras();
        title = dates.getString("title");
        position_image =dates.getInt("position");

        // Colour values are strings for Color.parseColor; the "null" default for a missing
        // "nav_top" would make parseColor throw below.
        SharedPreferences color = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = color.getString("primary","null");
        secondary_color = color.getString("secondary","null");
        tertiary_color = color.getString("tertiary","null");
        button_color = color.getString("button","null");
        title_color = color.getString("title","null");
        dashboard_color = color.getString("dashboard","null");
        nav_top_color = color.getString("nav_top","null");
        logo_color = color.getString("logo","null");
        icon_color = color.getString("icon","null");
        toolbar_color = color.getString("toolbar","null");
        transparent_color = color.getInt("transparent",0);

        SharedPreferences language_choices = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = language_choices.getString("language","en");
        if(LocaleHelper.getLanguage(this).equalsIgnoreCase(language));
        context_language = LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();

        setContentView(R.layout.image_slider);

        // nav_top colours the toolbar here and, on API 21 and later, the status bar as well.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");

        setSupportActionBar(toolbar);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // With the indicator off, the drawer opens only through the menuRight menu item.
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar colouring needs API 21; the translucent flag is cleared so the colour set
        // below is drawn.
        if(Build.VERSION.SDK_INT>=21)
        {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            String black_color = "#ffffff";
            // Only the exact string "#ffffff" is swapped for R.color.black; any other value,
            // including upper-case hex, goes through parseColor.
            if(nav_top_color.equals(black_color))
            {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // This single read controls both the polling in onResume and its removal in onPause.
        status = login_page_activity_travel.getPreferences(SliderImage_Hotel_Activity.this,"status");
        Log.d("status",status);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailsContainer = (LinearLayout) findViewById(R.id.container);

        txttitle = (TextView)findViewById(R.id.txttitle);
        txtdate = (TextView) findViewById(R.id.txtdate);

        txttitle.setText(title);
        // The date view is hidden and never filled on this screen.
        txtdate.setVisibility(View.GONE);

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), image_url);
        viewPager.setAdapter(adapter);
        // Applied after the adapter is set; ViewPager clamps an index past the end to the last
        // page.
        viewPager.setCurrentItem(position_image);

        // create a clickable thumbnail for each image
        inflateThumbnails();

    }

    /**
     * Back/next handler: a direction above 0 moves forward and any other value moves back, each
     * stopping at the ends. With 5 pages at index 4, next does nothing.
     */
    private View.OnClickListener onClickListener(final int direction) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // direction (0 for back | 1 for next)
                if(direction > 0){
                    if(viewPager.getCurrentItem() < viewPager.getAdapter().getCount()-1){
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }else{
                    if(viewPager.getCurrentItem() > 0){
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            }
        };
    }

    private void inflateThumbnails() {

        // One inflated item per thumbnail URL, added in list order.
        for (int pos = 0; pos < thumbnail_url.size(); pos++) {
            // inflate thumbnail layout
            final View v = getLayoutInflater().inflate(R.layout.imageslider_item_image, null);
            final ImageView mImageThumb = (ImageView) v.findViewById(R.id.img_thumb);
            // The listener keeps this pos, so tapping the third thumbnail opens page 2.
            mImageThumb.setOnClickListener(onChagePageClickListener(pos));

            // add this view to create thumbnails
            Picasso.with(this)
                    .load(thumbnail_url.get(pos))
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(mImageThumb);
            // Picasso fills the thumbnail asynchronously, showing the placeholder until the load
            // ends and the fallback drawable on error, so the view is added at once.
            thumbnailsContainer.addView(v);

        }
    }

    /**
     * A separate listener per position keeps each thumbnail bound to its own page.
     */
    private View.OnClickListener onChagePageClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        };
    }

    /**
     * Adapter over the given list; getCount is that list's size.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> images;

        public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<String> images) {
            super(fragmentManager);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made for each page request; the pager base class keeps the state
            // of pages it removes.
            return Review_Image_Fragment.getInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }


    /**
     * ImageView fragment with the image resource
     */
    public static class Review_Image_Fragment extends Fragment {

        private String imageResource;
        String image_first;

        /**
         * The URL is stored in the arguments bundle so it survives when the system recreates the
         * fragment.
         */
        public static Review_Image_Fragment getInstance(String image_resource){
            Review_Image_Fragment fragment = new Review_Image_Fragment();

            Bundle bundle = new Bundle();
            bundle.putString("image_source", image_resource);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the URL placed by getInstance, so the fragment must be created through that
            // method.
            imageResource = getArguments().getString("image_source");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The pager attaches the page view itself, so attachToRoot is false.
            return inflater.inflate(R.layout.imageslider_fragment_page, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);

            // The URL is loaded exactly as stored, with the same drawables as the thumbnails.
            Picasso.with(getActivity())
                    .load(imageResource)
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(imageView);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();

        }

    }

    /**
     * Calls show() before setting the content, because an AlertDialog-based dialog installs its
     * own content on first show and would otherwise replace the layout. A BadTokenException from
     * an invalid window token is ignored.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The transparent background leaves only the progressdialog layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menuRight opens or closes the right-hand drawer and consumes the click; other items fall
        // through to the default handling.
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

    @Override
    public void onResume() {
        super.onResume();

        // The language is reread on each resume so changes made elsewhere show up here.
        SharedPreferences language_choices = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = language_choices.getString("language","en");
        if(LocaleHelper.getLanguage(this).equalsIgnoreCase(language));
        context_language = LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();
        // Started on every resume and stopped in onPause, so polling runs only while this screen
        // is visible.
        if(status.equals("1"))
            checkingAgentStatus();
        // The drawer is rebuilt each resume with the current status.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(SliderImage_Hotel_Activity.this,rv_drawer,rv_additional_drawer,status,drawer);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The queued Runnable is a message with code 0, so this removes the next scheduled check.
        if(status.equals("1"))
            handlerCheckAgent.removeMessages(0);
    }

    /**
     * Uses a freshly read status, not the field. The first check fires 5000 ms after the call, and
     * each run schedules the next one 5000 ms later.
     */
    private void checkingAgentStatus()
    {
        // Poll the agent status every 5 seconds while logged in
        Login_Page_Activity_Travel login_page = new Login_Page_Activity_Travel();
        String status = login_page.getPreferences(SliderImage_Hotel_Activity.this,"status");
        Log.d("status",status);
        if(status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable(){
                public void run() {
                    // The captured local status does not change during the loop; the "agent"
                    // preference is reread every run, and a blank or "null" value skips the check.
                    if (status.equals("1")){
                        SharedPreferences agentInput = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_value = agentInput.getString("agent", "");
                        if (!agent_value.equals("") && !agent_value.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(SliderImage_Hotel_Activity.this);
                        }
                    }


                // schedule the next check
                    handlerCheckAgent.postDelayed(this, 5000);

                }

            }, 5000);
        }
    }

    /**
     * Shows a one-button notice about a missing connection; OK just cancels the dialog.
     */
    public void connection_alert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SliderImage_Hotel_Activity.this);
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
}
