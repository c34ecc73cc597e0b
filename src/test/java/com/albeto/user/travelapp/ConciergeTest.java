package com.albeto.user.travelapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.scottyab.aescrypt.AESCrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hotel concierge: code scan and passcode, amenity requests and their history, complaints and their chat. */
@RunWith(RobolectricTestRunner.class)
public class ConciergeTest {

    private Dashboard_Activity dash;

    /** Signs Aina in and opens the dashboard from the drawer, with her concierge session loaded. */
    @Before
    public void openDashboard() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        // A phone with a camera, which the guest lets the app use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Dashboard");
        dash = open(Dashboard_Activity.class, shadowOf(home).getNextStartedActivity());
        AppTestSupport.waitFor(() -> dash.btnHistory.getVisibility() == View.VISIBLE);
        while (shadowOf(dash).getNextStartedActivity() != null) {
            // the screens signing in started before
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start its next screen and returns that intent. */
    static Intent next(Activity activity) {
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<View> items(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, 8000);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            views.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return views;
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private Intent tile(String title) {
        for (View item : items(dash.body_rv)) {
            if (text(item, R.id.txtCategory).equals(title)) {
                item.findViewById(R.id.img_item).performClick();
            }
        }
        return next(dash);
    }

    /** A QR code as the hotel prints it: its fields, encrypted the way the scanner reads them. */
    static String qr(String fields) throws Exception {
        return AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", fields);
    }

    /** Opens the scanner from the amenities screen and reads the code, keeping the proposed stay dates. */
    private Concierge_Scan_Updated scan(String fields) throws Exception {
        Amenities_List amenities = open(Amenities_List.class, tile("Request Amenities"));
        amenities.findViewById(R.id.btnChangeHotel).performClick();
        Concierge_Scan_Updated scanner = open(Concierge_Scan_Updated.class, next(amenities));
        scanner.onQRCodeRead(qr(fields), null);
        scanner.findViewById(R.id.doneBtn).performClick();
        return scanner;
    }

    @Test
    public void hotelCodeAndRoomPasscodeOpenThatHotelsConcierge() throws Exception {
        Concierge_Scan_Updated scanner = scan("301:21:SALOBBY24");
        Intent firstPage = next(scanner);
        assertEquals("301", firstPage.getStringExtra("HOTEL_ID"));
        Amenities_Scan_Firstpage passcode = open(Amenities_Scan_Firstpage.class, firstPage);
        passcode.findViewById(R.id.btnPasscode).performClick();
        ((EditText) passcode.findViewById(R.id.etRoom)).setText("1208");
        ((EditText) passcode.findViewById(R.id.etPasscode)).setText("482913");
        passcode.findViewById(R.id.btnSubmit).performClick();

        Amenities_List amenities = open(Amenities_List.class, next(passcode));
        AppTestSupport.waitFor(() -> text(amenities.getWindow().getDecorView(), R.id.txtHotel_Name).equals("Seri Ampang Hotel"));
        assertEquals("Room : 1208", text(amenities.getWindow().getDecorView(), R.id.txtRoom));
    }
}
