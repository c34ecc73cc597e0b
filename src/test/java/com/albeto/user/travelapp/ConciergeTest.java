/*
 * Drives the concierge screens against the server as one signed-in guest. dashboard() signs in,
 * enables the camera and opens the dashboard from the home drawer, and each step then builds the
 * screen the previous one started. Hotel codes are made by encrypting colon-separated fields with
 * AESCrypt and handing them to the scanner's read callback. Rows are read by laying RecyclerViews
 * out by hand, including lists nested inside rows. Tests change server data, such as amenity
 * requests and their cancelling, complaint messages and read marks, and the later checks in each
 * test read what its earlier steps stored.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hotel concierge: code scan and passcode, amenity requests and their history, complaints and their chat. */
@RunWith(RobolectricTestRunner.class)
public class ConciergeTest {

    /**
     * Set by dashboard() and used by tile, history and next(dash). Every test calls aina() first,
     * so it is never null when used.
     */
    private Dashboard_Activity dash;

    /** Signs the guest in and opens the dashboard from the drawer, once it has read the guest's concierge session. */
    private void dashboard(String email, String password) {
        AppTestSupport.signIn(email, password);
        // A phone with a camera, which the guest lets the app use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both the permission and the feature are set, so screens that check either one before
        // using the camera go ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Dashboard");
        // The drawer's Dashboard tap leaves its intent on the home screen's shadow.
        dash = open(Dashboard_Activity.class, shadowOf(home).getNextStartedActivity());
        // The session string starts empty and is filled by a request. Tiles and history depend on
        // it.
        AppTestSupport.waitFor(() -> !dash.conciergeSessionjson.isEmpty());
        while (shadowOf(dash).getNextStartedActivity() != null) {
            // the screens signing in started before
        }
    }

    /** Aina, staying in room 1208 of hotel 301. */
    private void aina() {
        dashboard("aina.rahman@mail.example", "Aina#2024");
        // Waits for the history button, which appears only after the dashboard has loaded.
        AppTestSupport.waitFor(() -> dash.btnHistory.getVisibility() == View.VISIBLE);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once when the previous step opened a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start its next screen and returns that intent. */
    static Intent next(Activity activity) {
        // peek leaves the intent queued, so polling does not lose it, and get then removes it.
        // waitFor gives up after 60 seconds.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<View> items(RecyclerView rv) {
        // Exact width and unspecified height. The 8000-pixel layout then attaches as many rows as
        // fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, 8000);
        List<View> views = new ArrayList<>();
        // Only attached children are returned, so rows beyond the laid-out height are not seen.
        for (int i = 0; i < rv.getChildCount(); i++) {
            views.add(rv.getChildAt(i));
        }
        return views;
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private Intent tile(String title) {
        // Taps the image of each tile whose category text matches, so several matching tiles would
        // each start a screen.
        for (View item : items(dash.body_rv)) {
            if (text(item, R.id.txtCategory).equals(title)) {
                item.findViewById(R.id.img_item).performClick();
            }
        }
        // With no match nothing is started, and waitFor fails after its timeout.
        return next(dash);
    }

    /** A QR code as the hotel prints it: its fields, encrypted the way the scanner reads them. */
    static String qr(String fields) throws Exception {
        // Fields are colon-separated with the hotel id first, as in the three- and four-field
        // codes of the tests below.
        return AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", fields);
    }

    /** Opens the scanner from the amenities screen and reads the code, keeping the proposed stay dates. */
    private Concierge_Scan_Updated scan(String fields) throws Exception {
        // The scanner is reached the way a guest changes hotel: the amenities tile, then the
        // change-hotel button.
        Amenities_List amenities = open(Amenities_List.class, tile("Request Amenities"));
        amenities.findViewById(R.id.btnChangeHotel).performClick();
        Concierge_Scan_Updated scanner = open(Concierge_Scan_Updated.class, next(amenities));
        // Calls the read callback directly with the encrypted text, in place of a camera frame.
        scanner.onQRCodeRead(qr(fields), null);
        scanner.findViewById(R.id.doneBtn).performClick();
        return scanner;
    }

    @Test
    public void hotelCodeAndRoomPasscodeOpenThatHotelsConcierge() throws Exception {
        aina();
        Concierge_Scan_Updated scanner = scan("301:21:SALOBBY24");
        // The first field of the code becomes HOTEL_ID.
        Intent firstPage = next(scanner);
        assertEquals("301", firstPage.getStringExtra("HOTEL_ID"));
        Amenities_Scan_Firstpage passcode = open(Amenities_Scan_Firstpage.class, firstPage);
        // Switches the first page to the room and passcode form.
        passcode.findViewById(R.id.btnPasscode).performClick();
        ((EditText) passcode.findViewById(R.id.etRoom)).setText("1208");
        ((EditText) passcode.findViewById(R.id.etPasscode)).setText("551204");
        passcode.findViewById(R.id.btnSubmit).performClick();
        // A wrong passcode for the room only shows this toast, and no screen is started.
        AppTestSupport.waitFor(() -> "Invalid passcode or room number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(passcode).getNextStartedActivity());

        ((EditText) passcode.findViewById(R.id.etPasscode)).setText("482913");
        // The right passcode for that room opens the amenities list.
        passcode.findViewById(R.id.btnSubmit).performClick();

        Amenities_List amenities = open(Amenities_List.class, next(passcode));
        // The hotel name is filled in by a request, so it is polled. The room line is checked once
        // it has arrived.
        AppTestSupport.waitFor(() -> text(amenities.getWindow().getDecorView(), R.id.txtHotel_Name).equals("Seri Ampang Hotel"));
        assertEquals("Room : 1208", text(amenities.getWindow().getDecorView(), R.id.txtRoom));
    }

    @Test
    public void expiredRoomCodeIsRefused() throws Exception {
        aina();
        // A four-field code also names a room. This one has expired, so the scanner finishes with
        // a toast.
        Concierge_Scan_Updated scanner = scan("301:21:1210:SA1210OLD");
        AppTestSupport.waitFor(scanner::isFinishing);
        assertEquals("QR Code expired. Request new QR from hotel.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    /** The items of each inner list (id innerList) of the outer list's rows, in order. */
    static List<View> nested(RecyclerView outer, int innerList) {
        // Lays out the outer rows first, then each row's inner list, and joins the inner items in
        // row order.
        List<View> views = new ArrayList<>();
        for (View row : items(outer)) {
            views.addAll(items((RecyclerView) row.findViewById(innerList)));
        }
        return views;
    }

    static View named(List<View> views, int id, String text) {
        for (View view : views) {
            if (text(view, id).equals(text)) {
                return view;
            }
        }
        // Thrown when no view shows that text, so a missing row fails with its name.
        throw new AssertionError("no " + text);
    }

    private Amenities_History_List history() {
        // Each call opens a fresh history screen, so its data reflects changes made since the last
        // call.
        dash.btnHistory.performClick();
        Amenities_History_List history = open(Amenities_History_List.class, next(dash));
        RecyclerView list = history.findViewById(R.id.list_rv);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        return history;
    }

    /** The In-House Request rows of the history list. */
    static List<View> inHouse(Amenities_History_List history) {
        List<View> rows = items((RecyclerView) history.findViewById(R.id.list_rv));
        // Finds the section row titled In-House Request and returns the rows of its inner list.
        return items((RecyclerView) named(rows, R.id.txtTitle, "In-House Request").findViewById(R.id.rv_hotel));
    }

    @Test
    public void requestedAmenitiesAreListedAndOneCanBeCancelled() {
        aina();
        Amenities_List amenities = open(Amenities_List.class, tile("Request Amenities"));
        RecyclerView sections = amenities.findViewById(R.id.rv_comp);
        // Sections arrive from a request, and the amenity choices are lists nested inside them.
        AppTestSupport.waitFor(() -> sections.getAdapter() != null);
        List<View> choices = nested(sections, R.id.rv_hotel);
        named(choices, R.id.txtName, "Extra Towel").findViewById(R.id.btnPlus_big).performClick();
        named(choices, R.id.txtName, "Extra Towel").findViewById(R.id.btnPlus_big).performClick();
        for (int i = 0; i < 3; i++) {
            // one more than the hotel gives
            named(choices, R.id.txtName, "Dental Kit").findViewById(R.id.btnPlus_big).performClick();
        }
        // Request sends the chosen quantities and opens the confirmation.
        amenities.findViewById(R.id.btnRequest).performClick();
        Amenities_Confirmation confirmation = open(Amenities_Confirmation.class, next(amenities));
        RecyclerView recorded = confirmation.findViewById(R.id.rv_comp);
        AppTestSupport.waitFor(() -> recorded.getAdapter() != null);
        List<View> requested = nested(recorded, R.id.rv_comp);
        assertEquals("Extra Towel", text(requested.get(0), R.id.txtName));
        assertEquals("Extra Towel X 2", text(requested.get(0), R.id.txtQty));
        // Three taps are recorded as 2, the most the hotel allows for that item.
        assertEquals("Dental Kit X 2", text(requested.get(1), R.id.txtQty));

        List<View> rows = inHouse(history());
        // The newest request is the last row of the section.
        View mine = rows.get(rows.size() - 1);
        assertEquals("Room No : 1208 [Pending] ", text(mine, R.id.txtLastMessage));
        mine.performClick();
        Amenities_History_Details details = open(Amenities_History_Details.class, next(dash));
        RecyclerView items = details.findViewById(R.id.rv_comp);
        AppTestSupport.waitFor(() -> items.getAdapter() != null);
        List<View> listed = nested(items, R.id.rv_comp);
        assertEquals("Extra Towel X 2", text(listed.get(0), R.id.txtQty));
        assertEquals("Dental Kit X 2", text(listed.get(1), R.id.txtQty));
        // On this screen btnHome starts cancelling, behind a confirm dialog.
        details.findViewById(R.id.btnHome).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        AppTestSupport.waitFor(details::isFinishing);

        rows = inHouse(history());
        // A fresh history shows the same last row as Cancelled.
        assertEquals("Room No : 1208 [Cancelled] ", text(rows.get(rows.size() - 1), R.id.txtLastMessage));
    }

    @Test
    public void completedRequestCannotBeCancelled() {
        aina();
        // The first in-house row is a request the hotel has already completed, so its details hide
        // the cancel button.
        View completed = inHouse(history()).get(0);
        assertEquals("Room No : 1208 [Completed] ", text(completed, R.id.txtLastMessage));
        completed.performClick();
        Amenities_History_Details details = open(Amenities_History_Details.class, next(dash));
        assertEquals(View.GONE, details.findViewById(R.id.btnHome).getVisibility());
    }

    /** Opens the complaint list from the dashboard and the chat of its row named room. */
    private Complaint_Chat complaint(String room) {
        // Complaint list rows are hotels, each with an inner list of threads.
        Complaint_List list = open(Complaint_List.class, tile("Complaint"));
        RecyclerView hotels = list.findViewById(R.id.list_rv);
        AppTestSupport.waitFor(() -> hotels.getAdapter() != null);
        assertEquals("Seri Ampang Hotel", text(items(hotels).get(0), R.id.txtTitle));
        // The thread is picked by its txtRoomType text, which the tests match against either a
        // room type or the hotel's management thread.
        named(nested(hotels, R.id.rv_booking), R.id.txtRoomType, room).performClick();
        return open(Complaint_Chat.class, next(list));
    }

    static List<String> messages(Complaint_Chat chat) {
        List<String> texts = new ArrayList<>();
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        // Before the chat has loaded there is no adapter and the result is empty, so callers can
        // poll this safely.
        if (rv.getAdapter() != null) {
            for (View item : items(rv)) {
                texts.add(text(item, R.id.txtMessage));
            }
        }
        return texts;
    }

    @Test
    public void complaintMessageShowsInItsChatAfterReloading() {
        aina();
        Complaint_Chat chat = complaint("Seri Ampang Hotel Management");
        ((EditText) chat.findViewById(R.id.etMessage)).setText("The corridor lights on floor 12 are off.");
        // Each sent message is awaited before the next is sent, so the two arrive in order.
        chat.findViewById(R.id.btnSend).performClick();
        AppTestSupport.waitFor(() -> messages(chat).contains("The corridor lights on floor 12 are off."));
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Near the lifts.");
        chat.findViewById(R.id.btnSend).performClick();
        AppTestSupport.waitFor(() -> messages(chat).contains("Near the lifts."));

        // Reopening fetches the thread again, and it must hold exactly these two messages in
        // sending order.
        Complaint_Chat again = complaint("Seri Ampang Hotel Management");
        AppTestSupport.waitFor(() -> messages(again).equals(
                Arrays.asList("The corridor lights on floor 12 are off.", "Near the lifts.")));
    }

    /** The history row of Aina's complaint about booking BK5101. */
    private View bookingComplaint() {
        List<View> rows = items((RecyclerView) history().findViewById(R.id.list_rv));
        // The complaint row is found by its last-message text, which carries the booking number
        // and room type.
        return named(items((RecyclerView) named(rows, R.id.txtTitle, "Complaint & Feedback").findViewById(R.id.rv_hotel)),
                R.id.txtLastMessage, "BK5101 - Deluxe King");
    }

    @Test
    public void openingAComplaintShowsTheHotelsAnswerAndMarksItRead() {
        aina();
        // One unread answer from the hotel is counted before the chat is opened.
        assertEquals("1", text(bookingComplaint(), R.id.txtNotification_count));
        Complaint_Chat chat = complaint("Deluxe King");
        // The chat shows the guest's message followed by the hotel's answer.
        AppTestSupport.waitFor(() -> messages(chat).equals(Arrays.asList(
                "The air conditioner in 1208 is noisy.", "Sorry about that, a technician is on the way.")));
        // A fresh history shows no unread marker, because opening the chat marked it read.
        assertEquals(View.GONE, bookingComplaint().findViewById(R.id.unread_layout).getVisibility());
    }

    @Test
    public void historyShowsTheLastMessageOfAnInquiry() {
        aina();
        List<View> rows = items((RecyclerView) history().findViewById(R.id.list_rv));
        View inquiry = items((RecyclerView) named(rows, R.id.txtTitle, "General Inquiries").findViewById(R.id.rv_hotel)).get(0);
        // Polled because the last message may be filled in after the list appears.
        AppTestSupport.waitFor(() -> text(inquiry, R.id.txtLastMessage).equals("The pool is open until 10 pm."));
    }
}
