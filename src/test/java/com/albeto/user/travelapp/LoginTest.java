/*
 * Robolectric tests of account flows that start from the home drawer: sign-in, refused sign-in,
 * registration with terms and an emailed code, Facebook sign-in with a phone number and an SMS
 * code, forgotten password, and sign-out. setUp gives the installed package a signing certificate
 * before each test, because the login screen reads it. follow() pops the intent an activity last
 * started, checks its class and builds it. The outcome is read from the "LoginPreferences"
 * preferences: a non-empty "agent" marks a completed sign-in, and "status" is "1" when signed in
 * and "0" after sign-out.
 */
package com.albeto.user.travelapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign out, registration with terms and verification code, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Email of the account the server accepts with the password typed in these tests.
     */
    static final String AINA = "aina.rahman@mail.example";

    /**
     * Application context, set again before each test by setUp.
     */
    Context app;

    @Before
    public void setUp() {
        // Each Robolectric test gets a fresh application, so the signature is set on every run.
        app = RuntimeEnvironment.getApplication();
        // a device's installed package has a signing certificate, which the login screen hashes
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
    }

    /** Opens the screen the activity started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Pops the intent, which removes it from the queue. If nothing was started, next is null
        // and the test fails on getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * The test starts signed out, so the drawer lists "Sign in", and tapping it must start the
     * login screen.
     */
    static Login_Page_Activity_Travel loginFromDrawer() {
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Sign in");
        return follow(home, Login_Page_Activity_Travel.class);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    SharedPreferences login() {
        return app.getSharedPreferences("LoginPreferences", 0);
    }

    String status() {
        // Reads "status" through the login activity's own preference accessor, so the value is the
        // one the app itself stores and checks.
        return new Login_Page_Activity_Travel().getPreferences(app, "status");
    }

    void waitForToast() {
        // Any toast ends the wait, so tests that expect a second answer reset ShadowToast before
        // acting again.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    static void assertDrawer(HomePage_Travel_Update home, int items) {
        assertEquals(Arrays.asList(home.getResources().getStringArray(items)),
                HomePageTest.rows((RecyclerView) home.findViewById(R.id.rv_drawer)));
    }

    @Test
    public void signInFromDrawerShowsSignedInDrawer() {
        Login_Page_Activity_Travel login = loginFromDrawer();
        type(login, R.id.eTusername, AINA);
        type(login, R.id.eTpassword, "Aina#2024");
        login.findViewById(R.id.btnLogin).performClick();
        // "agent" is written on a successful sign-in, so it turning non-empty marks the end of the
        // request.
        AppTestSupport.waitFor(() -> !login().getString("agent", "").isEmpty());

        assertEquals("1", status());
        assertEquals(AINA, login().getString("email", ""));
        assertDrawer(follow(login, HomePage_Travel_Update.class), R.array.SignInItem);
    }

    @Test
    public void wrongPasswordIsRefused() {
        Login_Page_Activity_Travel login = loginFromDrawer();
        type(login, R.id.eTusername, AINA);
        type(login, R.id.eTpassword, "aina2024");
        login.findViewById(R.id.btnLogin).performClick();
        waitForToast();

        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        // After a refused password the status is not "1", and no "aKey" is stored.
        assertFalse("1".equals(status()));
        assertEquals("", login().getString("aKey", ""));
    }

    @Test
    public void emptyEmailIsRefusedWithoutRequest() {
        Login_Page_Activity_Travel login = loginFromDrawer();
        type(login, R.id.eTpassword, "Aina#2024");
        // No email was typed. The toast is checked right after the click with no wait, so this
        // check happens on the screen before any request is made.
        login.findViewById(R.id.btnLogin).performClick();

        assertEquals("Please fill in both field", ShadowToast.getTextOfLatestToast());
        assertFalse("1".equals(status()));
    }

    /** The last verification code the stand-in's SMS gateway / mailbox sent to. */
    static String outboxCode(String to) throws Exception {
        // The address must already be url-encoded, as in "%2B" for a leading '+'. The whole body
        // is read as JSON, and its "code" field is returned.
        try (InputStream in = new URL("https://portal.example/stub/outbox?to=" + to).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("code");
        }
    }

    @Test
    public void registerWithTermsAndCodeSignsNewUserIn() throws Exception {
        Login_Page_Activity_Travel login = loginFromDrawer();
        login.findViewById(R.id.btnRegister).performClick();
        Register_Page_Acitivity register = follow(login, Register_Page_Acitivity.class);

        // The terms link opens the product terms screen, whose description loads after it starts;
        // the title and text are checked there.
        register.findViewById(R.id.txtTOC).performClick();
        Product_TOC_Activity terms = follow(register, Product_TOC_Activity.class);
        TextView text = terms.findViewById(R.id.txtDesc);
        AppTestSupport.waitFor(() -> text.getText().toString().contains("Reward tokens have no cash value"));
        assertEquals("Terms of Use", ((TextView) terms.findViewById(R.id.txtBigTitle)).getText().toString());

        String email = "nur.hakim@mail.example";
        type(register, R.id.etFirstName, "Nur");
        type(register, R.id.etLastName, "Hakim");
        type(register, R.id.etEmail, email);
        type(register, R.id.etPassword, "Hakim#2024");
        register.findViewById(R.id.btnRegister).performClick();
        // Registering without ticking the terms box is refused with a toast, and no screen is
        // started.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must agree to the terms"));

        ((CheckBox) register.findViewById(R.id.cb_terms)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        // peekNextStartedActivity leaves the intent in place, so follow() can still pop and check
        // it.
        AppTestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Register_Verify_Page_FB verify = follow(register, Register_Verify_Page_FB.class);

        // Reset so the wait below ends on the answer to this verify, not on an earlier toast.
        ShadowToast.reset();
        type(verify, R.id.etVerify, "000000");
        verify.findViewById(R.id.btnVerify).performClick();
        waitForToast();
        assertEquals("Invalid verification code", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        verify.findViewById(R.id.btnResend).performClick(); // a new code replaces the first
        waitForToast();
        assertEquals("Verification code resent", ShadowToast.getTextOfLatestToast());

        // The code is read after the resend, so it is the replacement code that the server now
        // accepts.
        type(verify, R.id.etVerify, outboxCode(email));
        verify.findViewById(R.id.btnVerify).performClick();
        AppTestSupport.waitFor(() -> !login().getString("agent", "").isEmpty());

        assertEquals(email, login().getString("email", ""));
        assertEquals("1", status());
        assertDrawer(follow(verify, HomePage_Travel_Update.class), R.array.SignInItem);
    }

    /**
     * The Facebook SDK opens each Graph connection as GraphRequest.createConnection does, but without chunked streaming
     * mode: Android sends a GET in that mode as it is, while the JDK's HttpURLConnection of this host refuses it.
     */
    @Implements(value = GraphRequest.class, isInAndroidSdk = false)
    public static class ShadowGraphRequest {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            // Returns an unopened connection carrying only the User-Agent and Accept-Language
            // headers that are set here.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }

    @Test
    @Config(shadows = ShadowGraphRequest.class)
    public void facebookNewUserAddsPhoneAndIsSignedIn() throws Exception {
        Login_Page_Activity_Travel login = loginFromDrawer();
        login.findViewById(R.id.btnLoginFb).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        // The Facebook button must start the SDK's FacebookActivity, whose intent carries the
        // login request.
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());

        // FacebookActivity's login hands back the request it was given with the new user's access token
        Parcelable request =
                started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token with the app's id, a user id and the two requested permissions; the remaining
        // fields are left null.
        AccessToken token = new AccessToken("fb-token-farah-5d21c9", FacebookSdk.getApplicationId(), "10218840055",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // Result.createTokenResult is not accessible from here, so it is found by reflection, and
        // setAccessible lets invoke call it.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The result goes back under the key the SDK's login reads, with RESULT_OK, as the
        // finished FacebookActivity would return it.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Register_Phone_Number_FB phone = follow(login, Register_Phone_Number_FB.class);
        // The email shown comes from the profile that the server returns for this token.
        assertEquals("farah.aziz@mail.example", ((TextView) phone.findViewById(R.id.txtEmail)).getText().toString());

        type(phone, R.id.etNumber, "0123334455");
        phone.findViewById(R.id.btnConfirm).performClick();
        AppTestSupport.waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Register_Verify_Page_FB verify = follow(phone, Register_Verify_Page_FB.class); // the code comes by SMS
        // The number typed as 0123334455 under dial code 60 becomes +60123334455, with the leading
        // zero dropped; "%2B" is the encoded '+'.
        type(verify, R.id.etVerify, outboxCode("%2B60123334455"));
        verify.findViewById(R.id.btnVerify).performClick();
        AppTestSupport.waitFor(() -> !login().getString("agent", "").isEmpty());

        assertEquals("1", status());
        assertEquals("farah.aziz@mail.example", login().getString("email", ""));
        assertDrawer(follow(verify, HomePage_Travel_Update.class), R.array.SignInItem);
    }

    @Test
    public void forgotPasswordGetsServerAnswer() {
        Login_Page_Activity_Travel login = loginFromDrawer();
        login.findViewById(R.id.txtResetPassword).performClick();
        Forget_Password_Acitivity forgot = follow(login, Forget_Password_Acitivity.class);

        type(forgot, R.id.etEmail, "nobody@mail.example");
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitForToast();
        assertEquals("No account found for this email", ShadowToast.getTextOfLatestToast());
        // An unknown email leaves the screen open, while a known one finishes it after the success
        // toast.
        assertFalse(forgot.isFinishing());

        ShadowToast.reset();
        type(forgot, R.id.etEmail, AINA);
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitForToast();
        assertEquals("Password reset instructions have been sent to you", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void signOutReturnsToNotSignedInDrawer() {
        AppTestSupport.signIn(AINA, "Aina#2024");
        // An access key stored before sign-out must be removed by it.
        app.getSharedPreferences("LoginItemUser", 0).edit().putString("access_key", "ak-held").commit();
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Sign out");
        // Sign-out sets the status to "0", clears "agent" and restarts the home screen with the
        // signed-out drawer.
        AppTestSupport.waitFor(() -> "0".equals(status()));

        assertEquals("", login().getString("agent", ""));
        assertNull(app.getSharedPreferences("LoginItemUser", 0).getString("access_key", null));
        assertDrawer(follow(home, HomePage_Travel_Update.class), R.array.NotSignInItem);
    }
}
