/*
 * Shows a swipeable full-screen pager of the image addresses passed in the launching Intent, with
 * a row of thumbnails below it. Tapping a thumbnail jumps the pager to the page with the same
 * index. onCreate reads the Intent extras, the stored colour theme and the language, styles the
 * toolbar and status bar, then builds ViewPagerAdapter over image_url and fills the thumbnail row
 * from thumbnail_url. Each page is a Review_Image_Fragment that loads one image with Picasso.
 * onResume rebuilds the right-hand drawer and, when the stored login status is "1", starts a
 * five-second repeating agent check that onPause cancels.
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

public class SliderImage_Travel_Owner extends AppCompatActivity {
    private FragmentStatePagerAdapter adapter;
    private ViewPager viewPager;
    private LinearLayout thumbnailsContainer;
    private BitmapFactory.Options options;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Full-size image addresses, one per pager page. onCreate replaces this list with the Intent
     * list, so thumbnail i opens the right photo only if the caller orders both lists the same
     * way.
     */
    ArrayList<String> image_url = new ArrayList<>();
    ArrayList<String> thumbnail_url = new ArrayList<>();
    String status, title, place_name;
    Login_Page_Activity_Travel login_page_activity_travel;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    TextView txttitle, txtOtherPhoto, txtdate;
    /**
     * Page to show first, taken from the "position" extra; getInt yields 0 when the extra is
     * absent.
     */
    int position_image;
    String primary_color, secondary_color, tertiary_color;
    String button_color, title_color;
    String dashboard_color, nav_top_color, logo_color;
    int transparent_color;
    String icon_color, toolbar_color, language;
    Context context_language;
    Resources resources_language;
    /**
     * Assigned only inside checkingAgentStatus, so it is set only after a resume with status "1".
     */
    Handler handlerCheckAgent;
    @Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getStringArrayListExtra returns null when an extra is missing, so the caller must supply
    // both lists for getCount and inflateThumbnails to work.
    image_url = getIntent().getStringArrayListExtra("image_url");
    thumbnail_url = getIntent().getStringArrayListExtra("thumbnail_url");
    Bundle bundle = getIntent().getExtras();
    title = bundle.getString("title");
    place_name = bundle.getString("place_name");
    position_image = bundle.getInt("position");
    // Theme colours are stored as colour strings, and the literal text "null" is returned for any
    // missing key.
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
    transparent_color = preferences.getInt("transparent", Color.TRANSPARENT);
    SharedPreferences sp_lang = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
    // use getString method to fetch data from sharedPreferences, "language" is the key and "en" is the default value for language
    language = sp_lang.getString("language", "en");
    if (!LocaleHelper.getLanguage(SliderImage_Travel_Owner.this).equalsIgnoreCase(language)) {
    }
    // The Resources of the context returned for the chosen language are kept in
    // resources_language.
    context_language = LocaleHelper.setLocale(SliderImage_Travel_Owner .this, language);
    resources_language = context_language.getResources();
    // The layout must be set before any findViewById call below, or those lookups return null.
    setContentView(R.layout.image_slider);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(SliderImage_Travel_Owner.this,
            drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    toggle.syncState();
    // The toggle is kept in sync with the drawer but its indicator is hidden, so the drawer opens
    // only through the menuRight item in onOptionsItemSelected.
    toggle.setDrawerIndicatorEnabled(false);
    // setStatusBarColor exists only from API 21. The drawing flag must be added and the
    // translucent flag cleared for the colour to show.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The match is exact and lowercase. "#ffffff" gives a black status bar so white system
        // icons stay visible, while "#FFFFFF" falls to the else branch and is parsed as white.
        if (nav_top_color.equals("#ffffff")) {
            window.setStatusBarColor(getResources().getColor(R.color.black));
        } else {
            window.setStatusBarColor(Color.parseColor(nav_top_color));
        }

    }
    rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
    rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
    login_page_activity_travel = new Login_Page_Activity_Travel();
    // status is read once here, and onResume and onPause both test this same value.
    status = login_page_activity_travel.getPreferences(SliderImage_Travel_Owner.this, "status");

    viewPager = (ViewPager) findViewById(R.id.view_pager);
    thumbnailsContainer = (LinearLayout) findViewById(R.id.container);
    txttitle = (TextView) findViewById(R.id.txttitle);
    txtdate = (TextView) findViewById(R.id.txtdate);
    txttitle.setText(place_name);
    txtdate.setText("Image from " + title);

    txtOtherPhoto = (TextView) findViewById(R.id.txtOtherPhoto);
    adapter = new SliderImage_Travel_Owner.ViewPagerAdapter(getSupportFragmentManager(), image_url);
    viewPager.setAdapter(adapter);
    // Set after setAdapter so the index is checked against a real count; ViewPager clamps it, so
    // position 9 with 4 images shows page 3.
    viewPager.setCurrentItem(position_image);

    txtOtherPhoto.setText("Other photo(s) from owner");
    // Thumbnails are built after the pager has its adapter, so their click listeners address pages
    // that exist.
    inflateThumbnails();
}

    // Steps the ViewPager forward for a positive orientation, backward otherwise.
    private View.OnClickListener onClickListener(final int orientation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last page (for example page 4 of 5, where 4 equals count minus 1) forward
                // does nothing, and at page 0 backward does nothing, so the index never leaves
                // range.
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
        // One thumbnail is made per thumbnail_url entry. That count does not depend on image_url,
        // so extra thumbnails jump to a page index that ViewPager clamps.
        for (int i = 0; i < thumbnail_url.size(); i++) {
            // With a null parent the root's layout_ attributes are not applied, so the container's
            // default layout params are used when addView runs.
            View root = getLayoutInflater().inflate(R.layout.imageslider_item_image, null);
            ImageView imageView = (ImageView) root.findViewById(R.id.img_thumb);
            // Each listener captures its own loop index i as the target page.
            imageView.setOnClickListener(onChagePageClickListener(i));
            // fit() waits until the ImageView is measured. The placeholder shows while loading,
            // and the error drawable replaces it if the load fails.
            Picasso.with(SliderImage_Travel_Owner.this)
                    .load(thumbnail_url.get(i)).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(imageView);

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
        // The dialog is shown before setContentView so that it first builds its default content,
        // which the custom layout then replaces.
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom progressdialog layout visible.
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

    // menuRight is the only drawer control, and it toggles the drawer on the right edge.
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
   * Static so the FragmentManager can recreate the page without an outer activity instance.
   */
  public static class Review_Image_Fragment extends Fragment {
      private String imageResource;
      String image_first;

      /**
       * Storing the address in the arguments Bundle lets it survive recreation, which a
       * constructor field would not.
       */
      public static Review_Image_Fragment getInstance(String image) {
          Review_Image_Fragment fragment = new Review_Image_Fragment();
          Bundle args = new Bundle();
          args.putString("image_source", image);
          fragment.setArguments(args);
          return fragment;
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          imageResource = getArguments().getString("image_source");


      }

      @Override
      public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
          // attachToRoot is false because the ViewPager adds the page view itself.
          return inflater.inflate(R.layout.imageslider_fragment_page, container, false);
      }

      @Override
      public void onViewCreated(View view, Bundle savedInstanceState) {
          super.onViewCreated(view, savedInstanceState);
          ImageView imageView = (ImageView) view.findViewById(R.id.image);
          // The image is loaded only after the view exists, so the ImageView can be found and
          // fit() can measure it.
          Picasso.with(getActivity())
                  .load(imageResource).fit().centerInside()
                  .error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation)
                  .into(imageView);


      }


      @Override
      public void onDestroy() {
          super.onDestroy();

      }

  }   public class  ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> images;

        /**
         * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved
         * state, so pages are rebuilt through getItem from this list.
         */
        public ViewPagerAdapter(FragmentManager fm, ArrayList<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made for each call, for a position from 0 to getCount minus 1.
            return Review_Image_Fragment.getInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }

    @Override
    public void onResume() {
    super.onResume();
    // The language is read again on every resume, so a change made on another screen applies when
    // the user returns.
    SharedPreferences sp_lang = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
    // use getString method to fetch data from sharedPreferences, "language" is the key and "en" is the default value for language
    language = sp_lang.getString("language", "en");
    if (!LocaleHelper.getLanguage(SliderImage_Travel_Owner.this).equalsIgnoreCase(language)) {
    }
    context_language = LocaleHelper.setLocale(SliderImage_Travel_Owner.this, language);
    resources_language = context_language.getResources();
    // Only status "1" starts the repeating agent check; any other value leaves handlerCheckAgent
    // unused.
    if (status.equals("1")) {
        checkingAgentStatus();
    }
    // The drawer lists are rebuilt on every resume from the current status.
    DrawerItem drawerItem = new DrawerItem();
    drawerItem.DrawerItem(SliderImage_Travel_Owner.this, rv_drawer, rv_additional_drawer,
            status, drawer);
}
    @Override
    public void onPause() {
    super.onPause();
    if (status.equals("1")) {
        // Passing null removes every pending callback and message, which stops the
        // self-rescheduling runnable.
        handlerCheckAgent.removeCallbacksAndMessages(null);
    }
}

    private void checkingAgentStatus() {
    // This local status hides the field and is read fresh from preferences; the runnable keeps
    // this final value for all its runs.
    final String status = new Login_Page_Activity_Travel().getPreferences(SliderImage_Travel_Owner.this, "status");
    Log.d("status", status);
    if (status.equals("1")) {
        handlerCheckAgent = new Handler();
        // The first check runs 5000 ms after resume.
        handlerCheckAgent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (status.equals("1")) {
                    SharedPreferences preferences = getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                    String agentPrefs = preferences.getString("agent", "");
                    // An agent value counts only when it is neither empty nor the text "null".
                    if (!agentPrefs.equals("") && (!agentPrefs.equals("null"))) {
                        AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                        agentCheckingClass.checkingAgentStatus(SliderImage_Travel_Owner.this);
                    }
                }
                // The runnable reschedules itself every 5000 ms whether or not a check ran, until
                // onPause clears the handler.
                handlerCheckAgent.postDelayed(this, 5000);
            }
        }, 5000);
    }
}

    public void connection_alert() {
    // A plain notice dialog; its single OK button only cancels it.
    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(SliderImage_Travel_Owner.this);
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
