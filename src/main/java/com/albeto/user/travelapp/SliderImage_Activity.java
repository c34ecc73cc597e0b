/*
 * Shows a swipeable gallery of images passed in by the launching intent, with a row of thumbnails
 * that jump to a page when tapped. onCreate reads the image and thumbnail path lists, the title,
 * date and start position, and styles the toolbar and status bar from the stored colour theme. It
 * then gives image_url to ViewPagerAdapter, which makes one Review_Image_Fragment per page, and
 * builds the thumbnail row from thumbnail_url. Both lists hold paths that get a fixed host prefix
 * before Picasso loads them. While the stored login status is "1", onResume starts a five-second
 * agent check on a Handler and onPause removes it.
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

public class SliderImage_Activity extends AppCompatActivity{
    Resources resources_language;
    Context context_language;

    TextView txttitle,txtdate;
    DrawerLayout drawer;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    private LinearLayout thumbnailsContainer;
    private BitmapFactory.Options options;

    /**
     * Page to open first; comes from the "position" extra and is 0 when that extra is absent.
     */
    int position_image;
    /**
     * Replaced in onCreate by the "image_url" extra; entry i becomes page i of the pager.
     */
    ArrayList<String> image_url =new ArrayList<>();
    /**
     * Replaced in onCreate by the "thumbnail_url" extra; entry i becomes the thumbnail that opens
     * page i, so it must be in the same order as image_url.
     */
    ArrayList<String> thumbnail_url = new ArrayList<>();

    String title,date;

    String language,status;

    RecyclerView rv_drawer,rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,logo_color,nav_top_color,icon_color,toolbar_color;
    int transparent_color;

    /**
     * Created in checkingAgentStatus only when the reread status is "1"; onPause removes what it
     * has queued.
     */
    Handler handlerCheckAgent;

    Login_Page_Activity_Travel login_page_activity_travel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields null here, and both the adapter and the thumbnail loop call
        // size() on these lists, so the caller must send both.
        image_url = getIntent().getStringArrayListExtra("image_url");
        thumbnail_url = getIntent().getStringArrayListExtra("thumbnail_url");

        Bundle dates = getIntent().getExtras();
        title = dates.getString("title");
        date = dates.getString("date");
        position_image =dates.getInt("position");

        // Theme colours are stored as strings for Color.parseColor; a missing key gives the text
        // "null", which parseColor rejects with an exception, so "nav_top" must hold a colour
        // before this screen opens.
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
        // The context for the chosen language (default "en") is kept so its resources can be read
        // from resources_language.
        context_language = LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();

        // The layout has to be in place before any findViewById below.
        setContentView(R.layout.image_slider);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle is attached to the drawer, but its indicator is switched off below, so the
        // drawer opens only through the menuRight item in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // setStatusBarColor exists from API 21; the translucent flag is cleared and the
        // bar-background flag set so the chosen colour is actually drawn.
        if(Build.VERSION.SDK_INT>=21)
        {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            String black_color = "#ffffff";
            // The match is exact and case-sensitive: only "#ffffff" gives R.color.black, while
            // "#FFFFFF" or "#1e88e5" are parsed and used as they are.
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
        // Read once here; this one value decides both the polling in onResume and the cleanup in
        // onPause, so the two agree for this instance.
        status = login_page_activity_travel.getPreferences(SliderImage_Activity.this,"status");
        Log.d("status",status);


        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailsContainer = (LinearLayout) findViewById(R.id.container);

        txttitle = (TextView)findViewById(R.id.txttitle);
        txtdate = (TextView) findViewById(R.id.txtdate);

        // The date text is filled in, but the view is hidden on the next line.
        txtdate.setText("Updated at "+date);
        txtdate.setVisibility(View.GONE);
        txttitle.setText(title);

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), image_url);
        viewPager.setAdapter(adapter);
        // Set after the adapter is attached; ViewPager clamps an index past the end to the last
        // page.
        viewPager.setCurrentItem(position_image);

        // create a clickable thumbnail for each image
        inflateThumbnails();

    }

    /**
     * Builds a back/next handler: a direction above 0 moves forward, anything else moves back, and
     * both stop at the ends. With 3 pages at index 2, next does nothing; at index 0, back does
     * nothing.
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

        // One thumbnail per path; the loop index is handed to the click listener, so thumbnail 2
        // opens page 2.
        for (int pos = 0; pos < thumbnail_url.size(); pos++) {
            // inflate thumbnail layout
            final View v = getLayoutInflater().inflate(R.layout.imageslider_item_image, null);
            final ImageView mImageThumb = (ImageView) v.findViewById(R.id.img_thumb);
            // Picasso shows the animated placeholder while loading and the no-image drawable if
            // the load fails; fit() waits until the ImageView is measured and then scales the
            // image to it.
            mImageThumb.setOnClickListener(onChagePageClickListener(pos));

            // add this view to create thumbnails
            Picasso.with(this)
                    .load("https://storage.imagehost.example"+thumbnail_url.get(pos))
                    .fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(mImageThumb);
            // The item was inflated with no parent, so its root layout_ attributes are dropped and
            // the container's defaults apply when it is added here.
            thumbnailsContainer.addView(v);

        }
    }

    /**
     * Each listener keeps its own final position, which is why this factory is called once per
     * thumbnail instead of reading a shared index.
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
     * Inner adapter over the list passed in; that list is stored as given, and getCount follows
     * its size.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> images;

        public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<String> images) {
            super(fragmentManager);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made each time a page is needed; FragmentStatePagerAdapter saves
            // and restores the state of pages it removes.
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
         * The path goes in the arguments bundle, not a field, so it is still there when the system
         * recreates the fragment through its no-argument constructor.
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
            // Reads back the path stored by getInstance, so the fragment must be built through
            // that factory.
            imageResource = getArguments().getString("image_source");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the page view itself.
            return inflater.inflate(R.layout.imageslider_fragment_page, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);

            // Uses the same host prefix and drawables as the thumbnails; getActivity() is
            // available because the view exists only while the fragment is attached.
            Picasso.with(getActivity())
                    .load("https://storage.imagehost.example"+imageResource)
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
     * Shows the dialog first and styles it afterwards: an AlertDialog-based dialog installs its
     * own content during its first show, so setting the custom layout later keeps it from being
     * replaced. If the window token is no longer valid, show() throws BadTokenException, which is
     * ignored, and the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves the progressdialog layout as the only visible
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menuRight opens or closes the drawer on the right and consumes the click; any other item
        // goes to the default handling.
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

        // The language is read again on every resume, so a change made on another screen applies
        // on return.
        SharedPreferences language_choices = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = language_choices.getString("language","en");
        if(LocaleHelper.getLanguage(this).equalsIgnoreCase(language));
        context_language = LocaleHelper.setLocale(this,language);
        resources_language = context_language.getResources();

        // Polling is started on each resume and stopped in onPause, so it runs only while this
        // screen is in the foreground.
        if(status.equals("1")) {
            checkingAgentStatus();
        }
        // The drawer lists are rebuilt on each resume from the current status.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(SliderImage_Activity.this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1")) {
            // Posted Runnables are queued as messages with code 0, so this drops the pending check
            // and ends the loop until the next resume.
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads status again from preferences instead of using the field, and starts the loop only if
     * this value is "1". The first check runs 5000 ms after the call, and each run queues the next
     * one 5000 ms later.
     */
    private void checkingAgentStatus()
    {
        // Poll the agent status every 5 seconds while logged in
        Login_Page_Activity_Travel login_page = new Login_Page_Activity_Travel();
        String status = login_page.getPreferences(SliderImage_Activity.this,"status");
        Log.d("status",status);
        if(status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable(){
                public void run() {

                    // status here is the local value captured when the loop began, so it does not
                    // change between runs; the agent preference is read on every run, and a blank
                    // or "null" value skips the check.
                    if (status.equals("1")){
                        SharedPreferences agentInput = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_value = agentInput.getString("agent", "");
                        if (!agent_value.equals("") && !agent_value.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(SliderImage_Activity.this);
                        }
                    }
                    // schedule the next check
                    handlerCheckAgent.postDelayed(this, 5000);

                }

            }, 5000);
        }
    }

    /**
     * Modal notice with a single OK button that only dismisses it.
     */
    public void connection_alert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SliderImage_Activity.this);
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
