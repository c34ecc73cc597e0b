/*
 * Entry screen that first seeds shared settings and then shows the home pager. It titles the
 * toolbar in the stored language and fills the drawer for the stored login status. It then
 * attaches a four-page pager whose pages are built from their index alone.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The home screen and the program's start: the toolbar, the side drawer (signed-in or not by the
 * stored login status) and the home pages. On the first start it writes the settings that every
 * screen reads and nothing else writes: the colour theme, the company and the screen size.
 */
public class HomePage_Travel_Update extends AppCompatActivity {

    DrawerLayout drawer;
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything reads AppColorTheme: the toolbar colour a few lines below is
        // parsed from the preferences it writes.
        writeDefaultSettings();

        setContentView(R.layout.home_travel_update);

        String nav_top_color = getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle(LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this)).getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer),
                (RecyclerView) findViewById(R.id.rv_additional_drawer), status, drawer);

        ViewPager home_pager = (ViewPager) findViewById(R.id.home_pager);
        home_pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return HomePager_Travel_Fragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // Fixed count of four home pages, indices 0 to 3.
                return 4;
            }
        });
    }

    private void writeDefaultSettings() {
        SharedPreferences colors_choices_sp = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        // The presence of "primary" marks seeding as done, so later starts never overwrite the
        // theme, company id or saved screen size. All three groups are written only while
        // "primary" is absent.
        if (colors_choices_sp.contains("primary")) {
            return;
        }
        // transparent is an ARGB int: alpha 0x80 (about half opacity) over the primary colour
        // #1565C0. commit() writes synchronously, so the values are stored before onCreate goes on
        // to read nav_top.
        colors_choices_sp.edit()
                .putString("primary", "#1565C0").putString("secondary", "#42A5F5").putString("tertiary", "#E3F2FD")
                .putString("button", "#FF8F00").putString("title", "#212121").putString("dashboard", "#1976D2")
                .putString("nav_top", "#1565C0").putString("logo", "#FFFFFF").putString("icon", "#1565C0")
                .putString("toolbar", "#FFFFFF").putString("outgoing_chat", "#BBDEFB").putInt("transparent", 0x801565C0)
                .commit();
        getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).edit().putString("COMPANY_ID", "1").commit();
        // Pixel size of the display at the moment of seeding, in the orientation it had then.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE).edit()
                .putInt("Width", metrics.widthPixels).putInt("Height", metrics.heightPixels).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuRight) {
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
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
