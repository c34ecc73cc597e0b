/*
 * Tests the drawer's sign-out and deals-category requests over HTTP. One test signs in, checks the
 * profile request succeeds, signs out from the drawer and checks that the same agent value then
 * gets an error and the drawer shows the signed-out items. Another checks that a guest's drawer
 * lists the four deals categories from the server. A third checks that an unknown access key
 * stores the server's error answer as the category JSON.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's own requests, through the real HttpsURLConnection to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DrawerRequestsTest {

    /**
     * Sends the body as a form POST and returns the whole response body as one string.
     */
    static String post(String url, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(con.getOutputStream());
        // writeBytes keeps only the low byte of each char, which is fine for the ASCII bodies used
        // here.
        out.writeBytes(body);
        out.close();
        InputStream in = con.getInputStream();
        // The delimiter "\\A" matches only at the start of input, so one next() reads the whole
        // stream; an empty body throws NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    static RecyclerView additional(HomePage_Travel_Update home) {
        return (RecyclerView) home.findViewById(R.id.rv_additional_drawer);
    }

    @Test
    public void signingOutEndsTheServerSessionAndLandsSignedOut() throws Exception {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        Context app = RuntimeEnvironment.getApplication();
        String agent = app.getSharedPreferences("LoginPreferences", 0).getString("agent", "");
        String profile = "https://booking.example/hotelbookingdev/hotelaccess/mobile.php?form=profile";
        // The agent value is valid while signed in, so the profile request succeeds.
        assertTrue(post(profile, "&agent=" + agent).contains("success"));

        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Sign out");
        // A status of "0" in the stored preferences marks the app as signed out.
        AppTestSupport.waitFor(() -> new Login_Page_Activity_Travel().getPreferences(app, "status").equals("0"));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomePage_Travel_Update.class.getName(), next.getComponent().getClassName());
        // The same agent is now refused, which shows the server session ended and not just the
        // local state.
        assertTrue(post(profile, "&agent=" + agent).contains("error"));
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.NotSignInItem)),
                HomePageTest.rows((RecyclerView) HomePageTest.start().findViewById(R.id.rv_drawer)));
    }

    @Test
    public void dealsCategoriesComeFromTheServer() {
        HomePage_Travel_Update home = HomePageTest.start();
        RecyclerView drawer = (RecyclerView) home.findViewById(R.id.rv_drawer);
        HomePageTest.rows(drawer);
        // stored, then parsed on a background thread into the list that the menu shows
        List<?> parsed = ((Nav_NotSignIn_Travel_Adapter) drawer.getAdapter()).model_main_categories;
        AppTestSupport.waitFor(() -> parsed.size() == 4);
        HomePageTest.tap(drawer, "Travel deals");
        assertTrue(HomePageTest.rows(additional(home)).containsAll(Arrays.asList("Food & Beverage", "Stay", "Activities", "Shopping")));
    }

    @Test
    public void unknownAccessKeyGetsTheErrorAnswer() {
        Context app = RuntimeEnvironment.getApplication();
        // Status "1" makes the home screen treat the user as signed in, so it sends the bogus key.
        new Login_Page_Activity_Travel().setPreferences(app, "status", "1");
        app.getSharedPreferences("LoginPreferences", 0).edit().putString("aKey", "not-a-key").commit();
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.rows((RecyclerView) home.findViewById(R.id.rv_drawer));
        // The answer is stored under the signed-in category preferences; waiting for it to be
        // non-empty means the request has finished.
        AppTestSupport.waitFor(() -> !app.getSharedPreferences("DealsCategorySignedIn", 0).getString("dealscategoryjson", "").isEmpty());
        assertTrue(app.getSharedPreferences("DealsCategorySignedIn", 0).getString("dealscategoryjson", "").contains("error"));
    }
}
