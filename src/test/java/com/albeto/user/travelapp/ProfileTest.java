/*
 * Robolectric tests of the profile, the guest's own QR code, merchant QR scans and the dashboard,
 * all for a signed-in guest. fromDrawer opens a drawer item of the home screen and builds the
 * screen it starts. openProfile waits until the profile and its QR bitmap have loaded, and
 * changePhone goes from the profile through the verify dialog to the phone verify screen. stub()
 * reads JSON from the server, so tests can check server state that the app changed, such as a sent
 * code or a removed concierge session. scan() grants the camera, hands text to the scanner and
 * returns the text of the dialog that answers.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (name, phone change with a code), own QR code, merchant QR scan and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Opens a drawer item of the home screen and the screen it starts. */
    static <T extends Activity> T fromDrawer(String item, Class<T> screen) {
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), item);
        // The started lookup drops starts of other classes, so the built screen is the one the
        // drawer item opened.
        return Robolectric.buildActivity(screen, started(home, screen)).setup().get();
    }

    static UserProfile_Page_Acitivity openProfile() {
        final UserProfile_Page_Acitivity profile = fromDrawer("Profile", UserProfile_Page_Acitivity.class);
        final ImageView qr = profile.findViewById(R.id.qr_img);
        // Both the email and the QR bitmap come from loading the profile; the wait ends only once
        // both are shown.
        AppTestSupport.waitFor(() -> field(profile, R.id.etEmail).length() > 0 && qr.getDrawable() instanceof BitmapDrawable);
        return profile;
    }

    static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject stub(String path) throws Exception {
        // The path is appended to the server base, and the whole body is parsed as one JSON
        // object.
        try (InputStream in = new URL("https://travel-app.example" + path).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Saves a new mobile number and its dial code on the profile and confirms the verify dialog: the verify screen. */
    static Verify_Phone_Change changePhone(String dialCode, String number) {
        UserProfile_Page_Acitivity profile = openProfile();
        // onCreate and onResume each load the profile; the guest picks a code once both have shown
        AppTestSupport.waitForRequests();
        // The loop does not break, so when several entries share a dial code, the last one is
        // selected; when none matches, the selection stays as it was.
        for (int i = 0; i < profile.countryPhoneCodes.size(); i++) {
            if (profile.countryPhoneCodes.get(i).getDial_code().equals(dialCode)) {
                profile.spinner_countrycode.setSelection(i);
            }
        }
        // One second of simulated time lets the spinner's selection handler run before the number
        // is typed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) profile.findViewById(R.id.etTelNo)).setText(number);
        profile.findViewById(R.id.btnSaveProfile).performClick();
        // Saving a changed number brings up the verify dialog instead of saving directly.
        AppTestSupport.waitFor(() -> profile.verify_dialog != null && profile.verify_dialog.isShowing());
        // the guest confirms once the profile has reloaded
        AppTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // and the dashboard reload after it (no progress dialog) has ended too
        AppTestSupport.waitForRequests();
        // Confirm is pressed in the dialog's own view, and the screen it starts is built as the
        // verify screen.
        profile.verify_popup.findViewById(R.id.btnConfirm).performClick();
        return Robolectric.buildActivity(Verify_Phone_Change.class, started(profile, Verify_Phone_Change.class)).setup().get();
    }

    static void verify(Verify_Phone_Change screen, String code) {
        // Reset so the wait below ends on this verify's answer.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.etVerify)).setText(code);
        screen.findViewById(R.id.btnVerify).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void editedNameIsSavedAndShownOnReopen() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        UserProfile_Page_Acitivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.etFirstName)).setText("Nur Aina");
        profile.findViewById(R.id.btnSaveProfile).performClick();
        // The saved name appears in the activity's fname field once the save request has returned.
        AppTestSupport.waitFor(() -> "Nur Aina".equals(profile.fname));

        // A new profile instance loads from the server, so the name it shows must come from the
        // save.
        UserProfile_Page_Acitivity again = openProfile();
        AppTestSupport.waitFor(() -> field(again, R.id.etFirstName).equals("Nur Aina"));
    }

    @Test
    public void emptyNameIsRefused() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        UserProfile_Page_Acitivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.etFirstName)).setText("");
        ShadowToast.reset();
        profile.findViewById(R.id.btnSaveProfile).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please update your name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneChangeWithTheSentCodeIsStored() throws Exception {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        Verify_Phone_Change screen = changePhone("65", "0177001234");
        // Dial code 65 and 0177001234 give +65177001234, with the leading zero dropped; the code
        // is then read from the outbox for that number.
        assertEquals("+65177001234", field(screen, R.id.txtMobile));
        verify(screen, stub("/stub/outbox?to=%2B65177001234").getString("code"));
        // A correct code finishes the verify screen, and the reopened profile shows the stored
        // number.
        assertTrue(screen.isFinishing());

        UserProfile_Page_Acitivity profile = openProfile();
        AppTestSupport.waitFor(() -> field(profile, R.id.etTelNo).equals("0177001234"));
    }

    @Test
    public void aNumberTypedWithoutItsLeadingZeroKeepsEveryDigit() throws Exception {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        Verify_Phone_Change screen = changePhone("60", "177005678");
        // 177005678 under dial code 60 gives +60177005678, keeping all nine digits, and a code is
        // sent to that number.
        assertEquals("+60177005678", field(screen, R.id.txtMobile));
        assertTrue(stub("/stub/outbox?to=%2B60177005678").has("code"));
    }

    @Test
    public void phoneChangeWithAWrongCodeIsRefused() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        Verify_Phone_Change screen = changePhone("60", "0177005678");
        verify(screen, "000000");
        assertEquals("Invalid verification code", ShadowToast.getTextOfLatestToast());
        // A wrong code is refused with a toast, and the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void dashboardShowsTheStayAndOpensItsScreens() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        Dashboard_Activity dashboard = fromDrawer("Dashboard", Dashboard_Activity.class);
        // The history button becomes visible once the dashboard data has loaded.
        AppTestSupport.waitFor(() -> dashboard.btnHistory.getVisibility() == View.VISIBLE);
        dashboard.btnHistory.performClick();
        Intent history = started(dashboard, Amenities_History_List.class);
        assertEquals("21", history.getStringExtra("COMPANY_ID"));

        // Tile 3 opens nearby deals with the stay's latitude, and tile 1 opens the shuttle screen
        // with the hotel name.
        tile(dashboard, 3).performClick();
        Intent deals = started(dashboard, NearbyDeals_Activity.class);
        // The latitude is compared within 1e-6, and 0 is the default when the extra is missing.
        assertEquals(3.1579, deals.getDoubleExtra("LATITUDE", 0), 1e-6);

        tile(dashboard, 1).performClick();
        Intent shuttle = started(dashboard, Shuttle_Main.class);
        assertEquals("Seri Ampang Hotel", shuttle.getStringExtra("HOTEL_NAME"));
    }

    @Test
    public void pastCheckoutDeletesTheConciergeSession() throws Exception {
        AppTestSupport.signIn("daniel.tan@mail.example", "Daniel2024");
        final String agent = RuntimeEnvironment.getApplication().getSharedPreferences("LoginPreferences", 0).getString("agent", "");
        final String list = "/hotelbookingdev/hotel/?form=MiscApps&action=conciergeSessionList&agent=" + agent;
        // Before the dashboard opens, the list's result is one session object for hotel 302.
        assertEquals("302", stub(list).getJSONObject("result").getString("hotel_id"));
        fromDrawer("Dashboard", Dashboard_Activity.class);
        // After the dashboard opens, the result becomes an empty array, which means the session
        // was deleted.
        AppTestSupport.waitFor(() -> stub(list).optJSONArray("result") != null && stub(list).getJSONArray("result").length() == 0);
    }

    @Test
    public void ownQrScreenShowsACode() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        UserQR_Page_Acitivity qr = Robolectric.buildActivity(UserQR_Page_Acitivity.class).setup().get();
        final ImageView image = qr.findViewById(R.id.qr_img);
        AppTestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The generated QR bitmap is 500 pixels wide.
        assertEquals(500, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** Feeds a code text to the scanner as its reader view would; the text of the answer it shows. */
    static String scan(String text) {
        // A phone with a camera, which the guest lets the app use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The package manager reports a camera, and the permission is granted before the scanner
        // is built, so it can start reading.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        QR_Scanner_Activity scanner = Robolectric.buildActivity(QR_Scanner_Activity.class).setup().get();
        // The text is passed straight to the reader callback, with null for its second argument.
        scanner.onQRCodeRead(text, null);
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtItem) != null);
        // The answer dialog's txtItem holds the server's reply to the scan.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtItem)).getText().toString();
    }

    @Test
    public void scannedMerchantCodeIsRewardedByTheServer() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        String shown = scan("merchant=M301&bill=B8801");
        // The merchant and bill pair is rewarded with 4 tokens; the rest of the message is not
        // checked.
        assertTrue(shown, shown.startsWith("You have successfully rewarded token value of 4 "));
    }

    @Test
    public void billScannedBeforeIsRefused() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_already_scanned),
                scan("merchant=M302&bill=B9902"));
    }

    static View tile(Dashboard_Activity dashboard, int position) {
        RecyclerView rv = dashboard.findViewById(R.id.body_rv);
        rv.measure(0, 0);
        // Lays out the tile list so the holder for the position exists; img_item is the view the
        // tests click.
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_item);
    }

    /** The next start of screen (the started list is shared by all screens, the sign-in's home included). */
    static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity pops each intent, so starts of other classes are dropped while
        // the wait looks for one of the requested class.
        final Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }
}
