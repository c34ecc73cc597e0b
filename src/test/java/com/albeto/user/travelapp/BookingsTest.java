package com.albeto.user.travelapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My bookings (hotel, shuttle, package tabs), a booking's details and cancelling, and booking a shuttle seat. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    @Before
    public void signIn() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
    }

    /** Follows the next Intent the activity started and opens that screen. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static Booking_List_WShuttle_Activity bookings(int page) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Booking_List_WShuttle_Activity.class).putExtra("PAGE", page);
        return loaded(Robolectric.buildActivity(Booking_List_WShuttle_Activity.class, i).setup().get());
    }

    static Booking_List_WShuttle_Activity loaded(final Booking_List_WShuttle_Activity a) {
        AppTestSupport.waitFor(() -> a.viewPager.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return a;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(Booking_List_WShuttle_Activity a, int page, Class<T> type) {
        a.viewPager.setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The text of view id in each row of the list. */
    static List<String> column(RecyclerView rv, int id) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    static void tapRow(RecyclerView rv, int id, String text) {
        rv.findViewHolderForAdapterPosition(column(rv, id).indexOf(text)).itemView.performClick();
    }

    @Test
    public void dashboardOpensBookingsWithEachTab() {
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Dashboard");
        Dashboard_Activity dashboard = follow(home, Dashboard_Activity.class);
        dashboard.findViewById(R.id.btnBooking).performClick();
        Booking_List_WShuttle_Activity list = loaded(follow(dashboard, Booking_List_WShuttle_Activity.class));

        RecyclerView hotel = tab(list, 0, Booking_List_Fragment.class).rv_booking;
        assertEquals(Arrays.asList("BK5102", "BK5101"), column(hotel, R.id.txtBookingNo));
        assertEquals("Seri Ampang Hotel", column(hotel, R.id.txtHotel_Name).get(1));
        RecyclerView shuttle = tab(list, 1, Booking_Shuttle_List_Fragment.class).rv_booking;
        assertEquals(Arrays.asList("SB6101"), column(shuttle, R.id.txtBookingNo));
        assertEquals("09:00 AM - 09:30 AM", column(shuttle, R.id.txtTime).get(0));
        assertEquals(Arrays.asList("Completed"), column(shuttle, R.id.txtStatus));
        Booking_Package_List_Fragment packages = tab(list, 2, Booking_Package_List_Fragment.class);
        assertEquals(View.VISIBLE, packages.no_booking_layout.getVisibility());
    }

    @Test
    public void openingAHotelBookingShowsItAndCancellingChangesItsStatus() {
        Booking_List_WShuttle_Activity list = bookings(0);
        tapRow(tab(list, 0, Booking_List_Fragment.class).rv_booking, R.id.txtBookingNo, "BK5102");
        final Dashboard_Hotel_Details details = follow(list, Dashboard_Hotel_Details.class);
        AppTestSupport.waitFor(() -> details.txtBooking_title.getText().toString().endsWith("BK5102"));
        assertEquals("2031-07-01", details.txtDateCheckIn.getText().toString());
        assertEquals("240.00 MYR", details.txttotalprice.getText().toString());
        AppTestSupport.waitFor(() -> !details.cancellation_policy.equals(""));

        details.btnCancel.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.checkAgree).getRootView();
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("You must agree to the terms of cancellation to continue", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(R.id.checkAgree)).setChecked(true);
        dialog.findViewById(R.id.btnConfirm).performClick();
        AppTestSupport.waitFor(details::isFinishing);

        RecyclerView hotel = tab(loaded(follow(details, Booking_List_WShuttle_Activity.class)), 0, Booking_List_Fragment.class).rv_booking;
        assertEquals(Arrays.asList("Cancelled", "Confirmed"), column(hotel, R.id.txtStatus));
    }

    @Test
    public void aPastStayCannotBeCancelled() {
        Booking_List_WShuttle_Activity list = bookings(0);
        tapRow(tab(list, 0, Booking_List_Fragment.class).rv_booking, R.id.txtBookingNo, "BK5101");
        final Dashboard_Hotel_Details details = follow(list, Dashboard_Hotel_Details.class);
        AppTestSupport.waitFor(() -> details.txtBooking_title.getText().toString().endsWith("BK5101"));
        assertEquals(View.GONE, details.btnCancel.getVisibility());
    }

    @Test
    public void openingAShuttleBookingShowsIt() {
        Booking_List_WShuttle_Activity list = bookings(1);
        tapRow(tab(list, 1, Booking_Shuttle_List_Fragment.class).rv_booking, R.id.txtBookingNo, "SB6101");
        final Booking_Shuttle_Details details = follow(list, Booking_Shuttle_Details.class);
        AppTestSupport.waitFor(() -> details.txtBooking_title.getText().toString().endsWith("SB6101"));
        assertEquals("Seri Ampang Hotel (Main Lobby)  - KLCC (Suria KLCC Gate A) ", details.txtLocation.getText().toString());
        assertEquals("2 pax", details.txtPax.getText().toString());
        assertEquals(View.GONE, details.btnCancel.getVisibility());
    }
}
