/*
 * Drives the booking screens end to end against the server: each test signs in first, builds a
 * screen with Robolectric, and steps on by taking the Intent that screen started and building its
 * target. Background requests are awaited with AppTestSupport.waitFor, and the main looper is
 * idled so that posted work runs before rows are read. List rows are read by laying a RecyclerView
 * out by hand and looking up its view holders by booking number. Tests change server data by
 * cancelling bookings, posting a review and booking seats, so later assertions read what earlier
 * steps left.
 */
package com.albeto.user.travelapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My bookings (hotel, shuttle, package tabs), a booking's details and cancelling, and booking a shuttle seat. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    /**
     * Runs before every test, so each one starts with a stored session.
     */
    @Before
    public void signIn() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
    }

    /** Follows the next Intent the activity started and opens that screen. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Each call removes the oldest recorded start, so a screen started earlier would be
        // returned first and fail the class check. With none left it returns null and the next
        // line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks only the target class; the extras go unchanged to the built screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen's onCreate requests are already
        // under way when it returns.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Forgets the screens started so far (the sign-in's), so the next one followed is the step's own. */
    static void drain() {
        // The empty body is intended: each getNextStartedActivity call removes one recorded start
        // until none remain.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static Booking_List_WShuttle_Activity bookings(int page) {
        // PAGE picks the opening tab: 0 is hotel, 1 is shuttle and 2 is package, matching the tab
        // indexes used below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Booking_List_WShuttle_Activity.class).putExtra("PAGE", page);
        return loaded(Robolectric.buildActivity(Booking_List_WShuttle_Activity.class, i).setup().get());
    }

    static Booking_List_WShuttle_Activity loaded(final Booking_List_WShuttle_Activity a) {
        // The pager gets its adapter only after the list request answers, so this is the sign that
        // the bookings have arrived.
        AppTestSupport.waitFor(() -> a.viewPager.getAdapter() != null);
        // Idles once more so the fragment work the adapter posted runs and the tabs exist.
        ShadowLooper.idleMainLooper();
        return a;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(Booking_List_WShuttle_Activity a, int page, Class<T> type) {
        // Switching the page makes the pager create that tab's fragment, and the looper idle then
        // attaches it.
        a.viewPager.setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        // Finds the tab by fragment class, not by position, so the page index only matters for
        // getting the tab created.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Reached when the page never produced a fragment of that class.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The text of view id in each row of the list. */
    static List<String> column(RecyclerView rv, int id) {
        // Zero measure specs are UNSPECIFIED. The fixed 1000x4000 layout then binds rows so their
        // view holders exist. Every row must fit in that area, because a position outside it has
        // no view holder.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The text of view id in the row of that booking number. */
    static String cell(RecyclerView rv, String number, int id) {
        // Precondition: the number must be in the list. Otherwise indexOf gives -1 and the row
        // lookup fails.
        return ((TextView) row(rv, number, id)).getText().toString();
    }

    /** The free seats a time slot row shows ("... 10/12 seats left"). */
    static int free(String trip) {
        // (?s) lets .* span the newline in a slot row; for example "...\n...  4/12 seats left"
        // becomes "4". Text without that ending is left whole, and parseInt then throws
        // NumberFormatException.
        return Integer.parseInt(trip.replaceAll("(?s).* (\\d+)/\\d+ seats left$", "$1"));
    }

    static void tapRow(RecyclerView rv, int id, String text) {
        // The row is found by its text in the id column. Text that is not listed gives position
        // -1, which has no view holder.
        rv.findViewHolderForAdapterPosition(column(rv, id).indexOf(text)).itemView.performClick();
    }

    @Test
    public void dashboardOpensBookingsWithEachTab() {
        HomePage_Travel_Update home = HomePageTest.start();
        // Goes the way a guest would: drawer, dashboard, then the bookings button, following each
        // started screen.
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Dashboard");
        Dashboard_Activity dashboard = follow(home, Dashboard_Activity.class);
        dashboard.findViewById(R.id.btnBooking).performClick();
        Booking_List_WShuttle_Activity list = loaded(follow(dashboard, Booking_List_WShuttle_Activity.class));

        RecyclerView hotel = tab(list, 0, Booking_List_Fragment.class).rv_booking;
        // Tab 0 lists hotel bookings. containsAll ignores their order and any other bookings the
        // account has.
        assertTrue(column(hotel, R.id.txtBookingNo).containsAll(Arrays.asList("BK5102", "BK5101")));
        assertEquals("Seri Ampang Hotel", cell(hotel, "BK5101", R.id.txtHotel_Name));
        RecyclerView shuttle = tab(list, 1, Booking_Shuttle_List_Fragment.class).rv_booking;
        assertEquals("11:00 AM - 11:45 AM", cell(shuttle, "SB6102", R.id.txtTime));
        assertEquals("Completed", cell(shuttle, "SB6101", R.id.txtStatus));
        assertEquals("Cancelled", cell(shuttle, "SB6103", R.id.txtStatus)); // a past ride that was cancelled
        Booking_Package_List_Fragment packages = tab(list, 2, Booking_Package_List_Fragment.class);
        // An account with no package bookings shows the empty-state layout rather than rows.
        assertEquals(View.VISIBLE, packages.no_booking_layout.getVisibility());
    }

    @Test
    public void openingAHotelBookingShowsItAndCancellingChangesItsStatus() {
        Booking_List_WShuttle_Activity list = bookings(0);
        tapRow(tab(list, 0, Booking_List_Fragment.class).rv_booking, R.id.txtBookingNo, "BK5102");
        final Dashboard_Hotel_Details details = follow(list, Dashboard_Hotel_Details.class);
        // The details arrive from a request, so the title is polled until it ends with the booking
        // number.
        AppTestSupport.waitFor(() -> details.txtBooking_title.getText().toString().endsWith("BK5102"));
        // Check-in is shown as yyyy-MM-dd, and the total as an amount with two decimals followed
        // by the currency code.
        assertEquals("2031-07-01", details.txtDateCheckIn.getText().toString());
        assertEquals("240.00 MYR", details.txttotalprice.getText().toString());
        // The policy is filled in by a separate request, and the test waits for it before tapping
        // Cancel.
        AppTestSupport.waitFor(() -> !details.cancellation_policy.equals(""));

        details.btnCancel.performClick();
        // The dialog is found through its agree checkbox, and getRootView gives its whole content
        // for the other lookups.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.checkAgree).getRootView();
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Confirming without the checkbox only shows this toast, so the dialog stays usable for
        // the second attempt.
        assertEquals("You must agree to the terms of cancellation to continue", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(R.id.checkAgree)).setChecked(true);
        dialog.findViewById(R.id.btnConfirm).performClick();
        // A confirmed cancel finishes the details screen and starts the booking list, which is
        // followed next.
        AppTestSupport.waitFor(details::isFinishing);

        RecyclerView hotel = tab(loaded(follow(details, Booking_List_WShuttle_Activity.class)), 0, Booking_List_Fragment.class).rv_booking;
        assertEquals("Cancelled", cell(hotel, "BK5102", R.id.txtStatus));
    }

    /** The row of the hotel booking number's view id. */
    static View row(RecyclerView rv, String number, int id) {
        // Finds the row through column and the booking number, then returns the child view with
        // that id, such as a button to tap.
        return rv.findViewHolderForAdapterPosition(column(rv, R.id.txtBookingNo).indexOf(number)).itemView.findViewById(id);
    }

    @Test
    public void anEndedStayIsReviewedAndAComingOneIsNot() {
        Booking_List_WShuttle_Activity list = bookings(0);
        // Drains first so the null check below sees only what the button started.
        drain();
        RecyclerView hotel = tab(list, 0, Booking_List_Fragment.class).rv_booking;
        row(hotel, "BK5102", R.id.btnDetails).performClick();
        // A stay that has not ended only gets this toast from its review button, and no screen is
        // started.
        assertEquals("You can review only after check out", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        row(hotel, "BK5101", R.id.btnDetails).performClick();
        final Hotel_Write_Review_New write = follow(list, Hotel_Write_Review_New.class);
        // Submitting needs the review key the writer screen fetches, so the test waits for it.
        AppTestSupport.waitFor(() -> write.reviewKey != null && !write.reviewKey.isEmpty());
        write.etTitle.setText("Quiet stay");
        write.etReview.setText("Friendly staff and a quick airport pick-up.");
        write.btnSubmit.performClick();
        AppTestSupport.waitFor(write::isFinishing);

        // A fresh list is loaded so the row knows the booking now has a review.
        list = bookings(0);
        drain();
        row(tab(list, 0, Booking_List_Fragment.class).rv_booking, "BK5101", R.id.btnDetails).performClick();
        Intent reviews = shadowOf(list).getNextStartedActivity();
        // Once a review is posted, the same button opens the review list instead, passing POST_ID.
        assertEquals(Hotel_Review_List.class.getName(), reviews.getComponent().getClassName());
        assertEquals("8301", reviews.getStringExtra("POST_ID"));
    }

    @Test
    public void aComingStayIsRebookedWithItsDatesAndAnEndedOneFromToday() {
        Booking_List_WShuttle_Activity list = bookings(0);
        drain();
        RecyclerView hotel = tab(list, 0, Booking_List_Fragment.class).rv_booking;
        // For a coming stay the rebook button starts the multi-date booking screen straight away.
        row(hotel, "BK5102", R.id.btnBooking).performClick();
        Intent rebook = shadowOf(list).getNextStartedActivity();
        assertEquals(Hotel_Booking_Multiple_Date_Activity.class.getName(), rebook.getComponent().getClassName());
        // The stay's own check-in and check-out are passed as dd-MM-yyyy, the details screen's
        // yyyy-MM-dd turned around.
        assertEquals("01-07-2031", rebook.getStringExtra("date_from"));
        assertEquals("03-07-2031", rebook.getStringExtra("date_to"));
        assertEquals("301", rebook.getStringExtra("hotel_id"));

        row(hotel, "BK5101", R.id.btnBooking).performClick();
        // An ended stay first asks for confirmation in a dialog before starting the booking
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Intent fresh = shadowOf(list).getNextStartedActivity();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd-MM-yyyy");
        // The stay's dates are then dropped, and date_from is today in the same dd-MM-yyyy form,
        // built here from the device clock.
        assertEquals(day.format(new java.util.Date()), fresh.getStringExtra("date_from"));
        assertEquals("Seri Ampang Hotel", fresh.getStringExtra("hotel_name"));
    }

    @Test
    public void aPastStayCannotBeCancelled() {
        Booking_List_WShuttle_Activity list = bookings(0);
        tapRow(tab(list, 0, Booking_List_Fragment.class).rv_booking, R.id.txtBookingNo, "BK5101");
        final Dashboard_Hotel_Details details = follow(list, Dashboard_Hotel_Details.class);
        AppTestSupport.waitFor(() -> details.txtBooking_title.getText().toString().endsWith("BK5101"));
        // The ended stay's cancel button is hidden once its details have loaded.
        assertEquals(View.GONE, details.btnCancel.getVisibility());
    }

    @Test
    public void cancellingAComingShuttleRideChangesItsStatus() {
        // Opens on tab 1 and drains, so the intent followed next is the one from the row tap.
        Booking_List_WShuttle_Activity list = bookings(1);
        drain();
        tapRow(tab(list, 1, Booking_Shuttle_List_Fragment.class).rv_booking, R.id.txtBookingNo, "SB6102");
        final Booking_Shuttle_Details details = follow(list, Booking_Shuttle_Details.class);
        // The cancel button becomes visible only after the ride's details have loaded, which makes
        // it safe to tap.
        AppTestSupport.waitFor(() -> details.btnCancel.getVisibility() == View.VISIBLE);
        details.btnCancel.performClick();
        // A single confirmation, without the agree checkbox of the hotel case.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        AppTestSupport.waitFor(details::isFinishing);

        RecyclerView shuttle = tab(loaded(follow(details, Booking_List_WShuttle_Activity.class)), 1,
                Booking_Shuttle_List_Fragment.class).rv_booking;
        assertEquals("Cancelled", cell(shuttle, "SB6102", R.id.txtStatus));
    }

    @Test
    public void openingAShuttleBookingShowsIt() {
        Booking_List_WShuttle_Activity list = bookings(1);
        tapRow(tab(list, 1, Booking_Shuttle_List_Fragment.class).rv_booking, R.id.txtBookingNo, "SB6101");
        final Booking_Shuttle_Details details = follow(list, Booking_Shuttle_Details.class);
        AppTestSupport.waitFor(() -> details.txtBooking_title.getText().toString().endsWith("SB6101"));
        // Pickup and drop-off are joined with " - ", each with its point in brackets, keeping the
        // double space and trailing space the screen produces.
        assertEquals("Seri Ampang Hotel (Main Lobby)  - KLCC (Suria KLCC Gate A) ", details.txtLocation.getText().toString());
        // The party size reads "N pax" here in lower case, while the list rows show "N Pax".
        assertEquals("2 pax", details.txtPax.getText().toString());
        assertEquals(View.GONE, details.btnCancel.getVisibility());
    }

    /** A trip's row of the time slot list, as shown. */
    static String trip(Shuttle_Timeslot slots, int row) {
        // toString of the adapter item is the row text: time range, duration, vehicle and free
        // seats.
        return slots.lv_trip.getAdapter().getItem(row).toString();
    }

    static Shuttle_Timeslot slots(final Shuttle_Timeslot slots) {
        // The slot list gets its adapter once the slot request answers.
        AppTestSupport.waitFor(() -> slots.lv_trip.getAdapter() != null);
        return slots;
    }

    /** The time slots of route R3011 (Seri Ampang Hotel - KLCC) on 10 Jun 2031 for pax people, as Shuttle_Main asks. */
    static Shuttle_Timeslot slots(int pax) {
        // The extras are those Shuttle_Main passes: party size, the day split into day, month name
        // and year, then hotel, company, the two places and the route.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Shuttle_Timeslot.class).putExtra("PAX", pax)
                .putExtra("DATEFROM", "10").putExtra("MONTHFROM", "Jun").putExtra("YEARFROM", "2031")
                .putExtra("HOTEL_ID", "301").putExtra("COMPANY_ID", "21").putExtra("LOCATION_FROM", "Seri Ampang Hotel")
                .putExtra("LOCATION_TO", "KLCC").putExtra("ROUTE_ID", "R3011");
        return slots(Robolectric.buildActivity(Shuttle_Timeslot.class, i).setup().get());
    }

    /** Fills the traveller's name, phone and email and taps Book. */
    static void book(Shuttle_Details details) {
        ((EditText) details.findViewById(R.id.etFirstName)).setText("Aina Rahman");
        ((EditText) details.findViewById(R.id.etPhone)).setText("+60123456701");
        ((EditText) details.findViewById(R.id.etEmail)).setText("aina.rahman@mail.example");
        // The screen itself validates and sends the booking, and callers wait for it to finish or
        // for a toast.
        details.btnBook.performClick();
    }

    static void choose(android.widget.Spinner spinner, int position) {
        // A selection reaches the spinner's listener only after a layout pass, so the spinner is
        // measured and laid out and the looper is idled to deliver it.
        spinner.setSelection(position);
        spinner.measure(0, 0);
        spinner.layout(0, 0, 1000, 100);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bookingAShuttleSeatForTwo() throws Exception {
        // The scan screen is built on a device that reports a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Concierge_Scan_Updated.class).putExtra("OPEN_PAGE", "shuttle");
        final Concierge_Scan_Updated scan = Robolectric.buildActivity(Concierge_Scan_Updated.class, open).setup().get();
        // The scanned QR code's hotel, as the scan hands it on to the shuttle property check.
        scan.new checkShuttleProperty("21", "301", "Seri Ampang Hotel").execute();
        // The property check finishes the scan screen once it has started the shuttle search.
        AppTestSupport.waitFor(scan::isFinishing);

        final Shuttle_Main main = follow(scan, Shuttle_Main.class);
        // More than one entry means the place list has loaded beyond its first item.
        AppTestSupport.waitFor(() -> main.from_place_array.size() > 1);
        // Places are chosen by their position in the loaded arrays, not by a tap on the dropdown.
        choose(main.spinner_place_from, main.from_place_array.indexOf("Seri Ampang Hotel"));
        choose(main.spinner_place_to, main.to_place_array.indexOf("KLCC"));
        // One tap raises the party to the two people the booking list later shows.
        main.btnAddPax.performClick();
        main.date_layout.performClick();
        // dispatchOnDateSelected is private, so reflection reports the day to the listener as a
        // tap on the calendar would.
        Method pick = MaterialCalendarView.class.getDeclaredMethod("dispatchOnDateSelected", CalendarDay.class, boolean.class);
        pick.setAccessible(true);
        pick.invoke(main.calendarView, CalendarDay.from(2031, 5, 10), true);
        main.btnSearch.performClick();

        Shuttle_Timeslot slots = slots(follow(main, Shuttle_Timeslot.class));
        // Row 0 is the first trip, checked by its time, duration and vehicle.
        assertTrue(trip(slots, 0).startsWith("09:00 AM - 09:30 AM  (0h 30m)\nToyota Hiace Van  "));
        // Free seats are read before booking so that the later count can be compared.
        int free = free(trip(slots, 0));
        // performItemClick with a null view still runs the list's item click listener for row 0.
        slots.lv_trip.performItemClick(null, 0, 0);

        final Shuttle_Details details = follow(slots, Shuttle_Details.class);
        // The details screen shows the vehicle section once its request answers, and booking waits
        // for that.
        AppTestSupport.waitFor(() -> details.vehicle_layout.getVisibility() == View.VISIBLE);
        book(details);
        AppTestSupport.waitFor(details::isFinishing);

        RecyclerView shuttle = tab(loaded(follow(details, Booking_List_WShuttle_Activity.class)), 1,
                Booking_Shuttle_List_Fragment.class).rv_booking;
        // The new ride is expected in the first row, with the place and the pickup point in
        // separate views.
        assertEquals("Seri Ampang Hotel", column(shuttle, R.id.txtFrom).get(0));
        assertEquals("Main Lobby", column(shuttle, R.id.txtFromPickup).get(0));
        assertEquals("2 Pax", column(shuttle, R.id.txtPax).get(0));
        // slots(2) loads the trip list again with two seats fewer free; for example 10 before
        // gives 8.
        assertEquals(free - 2, free(trip(slots(2), 0)));
    }

    @Test
    public void moreSeatsThanAreFreeAreRefused() {
        // Drains the sign-in's started screens before checking that none is started here.
        drain();
        Shuttle_Timeslot slots = slots(7);
        // Row 1's free seats, which a party of seven exceeds.
        int free = free(trip(slots, 1));
        // The slot list refuses the tap itself, showing this toast and starting no screen.
        slots.lv_trip.performItemClick(null, 1, 1);
        assertEquals("Not enough seats on this trip", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(slots).getNextStartedActivity());

        // A party bigger than the trip's free seats is refused by the server too, as when others booked them meanwhile.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Shuttle_Details.class).putExtra("PAX", 7)
                .putExtra("DATEFROM", "10").putExtra("MONTHFROM", "Jun").putExtra("YEARFROM", "2031")
                .putExtra("HOTEL_ID", "301").putExtra("COMPANY_ID", "21").putExtra("ROUTE_ID", "R3011")
                .putExtra("TRIP_ID", "T30112").putExtra("PICKUP_ID", "PU3011").putExtra("DROPOFF_ID", "DO9011");
        // Built directly with the slot's ids, which skips the list's check, so the server's answer
        // is what gets tested.
        final Shuttle_Details details = Robolectric.buildActivity(Shuttle_Details.class, i).setup().get();
        book(details);
        // The server's count must match the list's; for example 5 free gives "Only 5 seat(s) left
        // on this trip".
        AppTestSupport.waitFor(() -> ("Only " + free + " seat(s) left on this trip").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }
}
