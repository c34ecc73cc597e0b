/*
 * Robolectric tests for the launcher home screen and its drawer. start() builds the activity from
 * a launcher intent, rows() lays the drawer list out and reads each row's label, and tap() clicks
 * a row chosen by its label. The tests check three things: the drawer matches the NotSignInItem or
 * SignInItem string array depending on the stored "status" preference, and picking a language
 * restarts the home screen with a translated title and first row. The other test classes reuse
 * start, rows and tap to reach their own screens.
 */
package com.albeto.user.travelapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start: the home screen with its drawer, signed out and signed in, and the language switch. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * The launcher action and category make the start look like a tap on the app icon; setup()
     * drives create, start and resume.
     */
    static HomePage_Travel_Update start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomePage_Travel_Update.class);
        HomePage_Travel_Update activity = Robolectric.buildActivity(HomePage_Travel_Update.class, launch).setup().get();
        // Idling the main looper runs work the activity posted while starting, so callers read
        // filled views rather than empty ones.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static List<String> rows(RecyclerView rv) {
        // Measuring and laying out inside a 1000 by 4000 box creates view holders for the visible
        // positions; a row below 4000 would have no holder, and findViewHolderForAdapterPosition
        // would return null for it.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each row's label is read from its filterNextTextView, so the list holds labels in
            // adapter order, ready to compare with a string array.
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.filterNextTextView)).getText().toString());
        }
        return names;
    }

    static void tap(RecyclerView rv, String name) {
        List<String> names = rows(rv);
        // indexOf gives -1 for a label that is not listed, and the lookup then fails instead of
        // clicking a wrong row.
        rv.findViewHolderForAdapterPosition(names.indexOf(name)).itemView.performClick();
        // One second of simulated time lets delayed work after the click run, such as a started
        // activity or the opening of a second drawer.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void signedOutShowsTitleAndNotSignedInDrawer() {
        HomePage_Travel_Update home = start();
        assertEquals("Travel App", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.NotSignInItem)),
                rows((RecyclerView) home.findViewById(R.id.rv_drawer)));
    }

    @Test
    public void signedInUserGetsSignedInDrawer() {
        // The "status" value "1" is stored before start(), so the activity reads the signed-in
        // state when it is created.
        new Login_Page_Activity_Travel().setPreferences(RuntimeEnvironment.getApplication(), "status", "1");
        HomePage_Travel_Update home = start();
        List<String> names = rows((RecyclerView) home.findViewById(R.id.rv_drawer));
        assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.SignInItem)), names);
    }

    @Test
    public void languageItemSwitchesToChinese() {
        HomePage_Travel_Update home = start();
        tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Language");
        // "Language" fills the additional drawer; picking the Chinese entry makes the home screen
        // start itself again.
        tap((RecyclerView) home.findViewById(R.id.rv_additional_drawer), "中文");

        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomePage_Travel_Update.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a new activity so that its resources load under the
        // changed locale; the old instance keeps its old texts.
        HomePage_Travel_Update again = Robolectric.buildActivity(HomePage_Travel_Update.class, restart).setup().get();
        assertEquals("旅游应用", ((Toolbar) again.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("首页", rows((RecyclerView) again.findViewById(R.id.rv_drawer)).get(0));
    }
}
