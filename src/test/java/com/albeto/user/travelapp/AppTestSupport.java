package com.albeto.user.travelapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: waiting for a screen's requests, and signing in through the login screen. */
public class AppTestSupport {

    /** Runs the main looper until the condition holds (requests run on background threads), or fails after 60 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the requests started so far (AsyncTask.execute runs them one at a time) have shown their answers. */
    public static void waitForRequests() {
        final AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        ShadowLooper.idleMainLooper();
    }

    /** Ends the stored session on the server, as signing out on another device does; this device still holds its keys. */
    public static void endSessionElsewhere() throws Exception {
        String agent = RuntimeEnvironment.getApplication().getSharedPreferences("LoginPreferences", 0).getString("agent", "");
        HttpURLConnection logout = (HttpURLConnection) new URL(
                "https://my.hotel-booking.example/hotelbookingdev/hotelaccess/mobile.php?form=logout").openConnection();
        logout.setDoOutput(true);
        logout.getOutputStream().write(("agent=" + agent).getBytes("UTF-8"));
        assertTrue(new Scanner(logout.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("logged out"));
    }

    /** Opens the login screen; a device's installed package has a signing certificate, which the login screen hashes. */
    public static Activity startLogin() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        return Robolectric.buildActivity(Login_Page_Activity_Travel.class).setup().get();
    }

    /** Signs in through Login_Page_Activity_Travel as a guest would, and waits until the travel session is stored. */
    public static void signIn(String email, String password) {
        HomePageTest.start();
        Activity login = startLogin();
        ((EditText) login.findViewById(R.id.eTusername)).setText(email);
        ((EditText) login.findViewById(R.id.eTpassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        final Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> !app.getSharedPreferences("LoginPreferences", 0).getString("agent", "").isEmpty());
    }
}
