/*
 * Shows a swipeable full-screen pager of images with a caption under each one, plus a row of
 * tappable thumbnails that jump to the matching page. The Intent supplies image paths, thumbnail
 * paths and a description per image. Both kinds of path are appended to a fixed base address
 * before Picasso loads them. The adapter pairs each image with the description at the same index,
 * and the page fragment hides placeholder description text. Theme, language, drawer and the
 * five-second agent polling tied to status "1" follow the same lifecycle as the owner slider.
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

public class SliderImage_Travel_User extends AppCompatActivity {
    private FragmentStatePagerAdapter adapter;
    private ViewPager viewPager;
    private LinearLayout thumbnailsContainer;
    private BitmapFactory.Options options;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    ArrayList<String> image_url = new ArrayList<>();
    ArrayList<String> thumbnail_url = new ArrayList<>();
    /**
     * Descriptions indexed in step with image_url; page i shows description i.
     */
    ArrayList<String> description_array = new ArrayList<>();
    String status, title, place_name;
    Login_Page_Activity_Travel login_page_activity_travel;
    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_additional_drawer;
    TextView txttitle, txtdate;
    int position_image;
    String primary_color, secondary_color, tertiary_color, button_color, title_color;
    String dashboard_color, nav_top_color, logo_color;
    int transparent_color;
    String icon_color, toolbar_color, language;
    Context context_language;
    Resources resources_language;
    Handler handlerCheckAgent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image_url = getIntent().getStringArrayListExtra("image_url");
        thumbnail_url = getIntent().getStringArrayListExtra("thumbnail_url");
        // description_array must hold at least as many entries as image_url, because getItem reads
        // description_array.get(position) for every page.
        description_array = getIntent().getStringArrayListExtra("description_array");
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        // Position of the first page to show; getInt returns 0 when the extra is absent.
        position_image = bundle.getInt("position");
        SharedPreferences preferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = preferences.getString("primary", "null");
        secondary_color = preferences.getString("secondary", "null");
        tertiary_color = preferences.getString("tertiary", "null");
        button_color = preferences.getString("button", "null");
        title_color = preferences.getString("title", "null");
        dashboard_color = preferences.getString("dashboard", "null");
        nav_top_color = preferences.getString("nav_top", "null");
        logo_color = preferences.getString("logo", "null");
        icon_color = preferences.getString("icon", "null");
        toolbar_color = preferences.getString("toolbar", "null");
        // The transparent colour is stored as an int, not a string, so it uses getInt with
        // Color.TRANSPARENT as default.
        transparent_color = preferences.getInt("transparent", Color.TRANSPARENT);
        SharedPreferences sp_lang = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // use getString method to fetch data from sharedPreferences, "language" is the key and "en" is the default value for language
        language = sp_lang.getString("language", "en");
        if (!LocaleHelper.getLanguage(SliderImage_Travel_User.this).equalsIgnoreCase(language)) {
        }
        context_language = LocaleHelper.setLocale(SliderImage_Travel_User.this, language);
        resources_language = context_language.getResources();
        // The layout is shared with the owner slider, so the same view ids are found below.
        setContentView(R.layout.image_slider);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(SliderImage_Travel_User.this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer indicator is hidden, and the drawer opens only from the menuRight item.
        toggle.setDrawerIndicatorEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase "#ffffff" switches to a black status bar; any other colour
            // string is parsed and used as is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Read once here, and both onResume and onPause test this value.
        status = login_page_activity_travel.getPreferences(SliderImage_Travel_User.this, "status");
        Log.d("status",status);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailsContainer = (LinearLayout) findViewById(R.id.container);
        txttitle = (TextView) findViewById(R.id.txttitle);
        txtdate = (TextView) findViewById(R.id.txtdate);
        // title fills the heading line and the second text line is removed from layout (GONE),
        // since this screen shows no date text.
        txttitle.setText(title);
        System.out.println(" JJJJJJmmmm " + place_name);
        txtdate.setVisibility(View.GONE);

        adapter = new  SliderImage_Travel_User.ViewPagerAdapter(getSupportFragmentManager(), image_url);
        viewPager.setAdapter(adapter);
        // ViewPager clamps the index to the adapter's range, so an out-of-range position lands on
        // the first or last page.
        viewPager.setCurrentItem(position_image);

        inflateThumbnails();
    }
    // Steps the ViewPager forward for a positive orientation, backward otherwise.
    private View.OnClickListener onClickListener(final int orientation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward stops at count minus 1 and backward stops at 0, so with 3 pages, page 2
                // plus a forward tap stays on 2.
                if (orientation > 0) {
                    if (viewPager.getCurrentItem() < (viewPager.getAdapter().getCount() - 1)) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                } else {
                    if (viewPager.getCurrentItem() > 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            }
        };
    }

    // Inflates items into thumbnail container.
    private void inflateThumbnails() {
        // The number of thumbnails comes from thumbnail_url alone, independent of how many images
        // the pager holds.
        for (int i = 0; i <  thumbnail_url.size(); i++) {
            View root = getLayoutInflater().inflate(R.layout.imageslider_item_image, null);
            ImageView imageView = (ImageView) root.findViewById(R.id.img_thumb);
            // Page index i is captured per listener, so tapping the third thumbnail selects page
            // 2.
            imageView.setOnClickListener(onChagePageClickListener(i));
            // Thumbnail entries are relative paths appended to the fixed base address, so an entry
            // "/t/1.jpg" loads base plus "/t/1.jpg".
            Picasso.with(SliderImage_Travel_User.this)
                    .load("https://storage.example"+thumbnail_url.get(i)).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(imageView);

            thumbnailsContainer.addView(root);
        }
    }

    // Thumbnail click listener, changes ViewPager's current item to position of thumbnail.
    private View.OnClickListener onChagePageClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        };
    }

    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // Showing first lets the dialog build its default content, which the later setContentView
        // replaces.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toggles the drawer anchored on the right edge.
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
     * Static and built through getInstance so the FragmentManager can recreate it from its
     * arguments alone.
     */
    public static class Review_Image_Fragment extends Fragment {
        private String imageResource;
        String image_first;
        private String description;

        /**
         * Image path and description travel in the arguments Bundle, so both survive fragment
         * recreation.
         */
        public static Review_Image_Fragment getInstance(String image, String description) {
            Review_Image_Fragment fragment = new Review_Image_Fragment();
            Bundle args = new Bundle();
            args.putString("image_source", image);
            args.putString("description", description);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            imageResource = getArguments().getString("image_source");
            description = getArguments().getString("description");

        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Uses the user page layout, which holds the description TextView as well as the
            // image.
            return inflater.inflate(R.layout.imageslider_fragment_page_user, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDescription);
            // The stored image path is relative and gets the same base address prefix as the
            // thumbnails.
            Picasso.with(getActivity())
                    .load("https://storage.example"+ imageResource).fit().centerInside()
                    .error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation)
                    .into(imageView);

            // The texts "null", "(null)" and the empty string all count as no description and show
            // a blank caption; for example "(null)" displays nothing, while "Beach" displays as
            // is.
            if(description.equals("null") || description.equals("(null)") || (description.length() == 0)) {
                txtDesc.setText("");
            }
            else {
                txtDesc.setText(description);
            }


        }


        @Override
        public void onDestroy() {
            super.onDestroy();

        }

    }   public class  ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> images;

        /**
         * Pages are rebuilt through getItem after FragmentStatePagerAdapter drops off-screen
         * fragments.
         */
        public ViewPagerAdapter(FragmentManager fm, ArrayList<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            // Image and description share the position index, so both lists are read at the same
            // index.
            return Review_Image_Fragment.getInstance(images.get(position),description_array.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the language on each resume picks up a choice made on another screen.
        SharedPreferences sp_lang = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // use getString method to fetch data from sharedPreferences, "language" is the key and "en" is the default value for language
        language = sp_lang.getString("language", "en");
        if (!LocaleHelper.getLanguage(SliderImage_Travel_User.this).equalsIgnoreCase(language)) {
        }
        context_language = LocaleHelper.setLocale(SliderImage_Travel_User.this, language);
        resources_language = context_language.getResources();
        // Polling starts only for status "1", the same value tested in onPause.
        if(status.equals("1")) {
            checkingAgentStatus();
        }
        // Drawer contents are rebuilt for the current status every time the activity resumes.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem. DrawerItem(SliderImage_Travel_User.this, rv_drawer,rv_additional_drawer,
                status,
                drawer);
    }
    @Override
    public void onPause() {
        super.onPause();
        if(status.equals("1")) {
            // Clears all pending runnables so no check fires while the activity is paused.
            handlerCheckAgent.removeCallbacksAndMessages(null);
        }
    }

    private void checkingAgentStatus() {
        // A fresh status read that hides the field; the runnable closes over this final copy.
        final String status = new Login_Page_Activity_Travel().getPreferences(SliderImage_Travel_User.this, "status");
        Log.d("status",status);
        if(status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences preferences  = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                        String agentPrefs = preferences.getString("agent", "");
                        // The check runs only when the stored agent value is set and is not the
                        // text "null".
                        if(!agentPrefs.equals("") && (!agentPrefs.equals("null"))) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(SliderImage_Travel_User.this);
                        }
                    }
                    // The runnable re-posts itself every 5000 ms until onPause removes it.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    public void connection_alert() {
        // A notice dialog whose OK button simply cancels it.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(SliderImage_Travel_User.this);
        myAlertDialog.setTitle("No Internet Connection");
        myAlertDialog.setMessage("You need to have mobile data or Wifi to access this");
        myAlertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        myAlertDialog.show();
    }

}
