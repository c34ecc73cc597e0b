/*
 * Robolectric tests of a hotel's details screen and of the booking chain that follows it: room
 * rates, dates, rooms and promo code, extras, guest details, payment, and the bookings list. Each
 * helper returns the next screen in the chain, so openHotel feeds chooseDates, chooseDates feeds
 * guestDetails, and guestDetails feeds payWith. Screens are opened by popping the intent that the
 * previous activity recorded and building it with setup(). Prices traced through the chain: two
 * nights at 120.00 come to 240.00, STAY10 brings this to 216.00, and the airport pick-up adds
 * 80.00 for a total of 296.00. A single night costs 120.00.
 */
package com.albeto.user.travelapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hotel details and booking a hotel: the details tabs, dates and rooms, extras, guest details and payment. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {

    /** Opens hotel 301 as the favourites' place list does, and waits for its tabs. */
    static Hotel_Activity_Details openHotel() {
        // The booking screens act for a signed-in guest, so the account is signed in before the
        // details screen is built.
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        // The extras match what the favourites' place list passes: the post name, search type
        // "stay", PID, place name and payment method.
        Intent intent = new Intent().putExtra("POST_NAME", "Seri-Ampang-Hotel").putExtra("SEARCH_BY", "stay")
                .putExtra("PID", "8301").putExtra("PLACE_NAME", "Kuala Lumpur").putExtra("PAYMENT_METHOD", "MOL");
        final Hotel_Activity_Details hotel = Robolectric.buildActivity(Hotel_Activity_Details.class, intent).setup().get();
        // The wait covers two conditions: the tab pager has its adapter, and the place-name view
        // exists. Before both hold, fragment lookups and text reads would find nothing.
        AppTestSupport.waitFor(() -> hotel.viewPager.getAdapter() != null && hotel.findViewById(R.id.txtPlaceName) != null);
        // getNextStartedActivity removes each intent it returns, so calling it until it gives null
        // empties the queue, and later lookups see only the starts that the test itself caused.
        while (shadowOf(hotel).getNextStartedActivity() != null) {
            // the screens started before (sign-in) are not this test's
        }
        return hotel;
    }

    /**
     * Returns the first attached fragment of the given class, or null when no such fragment is
     * attached yet, such as a pager page that has not been created.
     */
    static <T extends Fragment> T fragment(Hotel_Activity_Details hotel, Class<T> type) {
        for (Fragment f : hotel.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static View item(RecyclerView rv, int position) {
        rv.measure(0, 0);
        // The 8000-high layout gives holders to longer lists than HomePageTest.rows does; a
        // position beyond that height would have no holder.
        rv.layout(0, 0, 1000, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Calendar.add carries over month and year ends, so day(1) near a month's end is the first of
     * the next month; a negative count gives a past day.
     */
    static CalendarDay day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return CalendarDay.from(c);
    }

    /** From the room rates: no stay chosen yet opens the calendar (nothing is booked without dates); the picked nights open the booking screen. */
    static Hotel_Booking_Multiple_Date_Activity chooseDates(int fromToday, int nights) {
        Hotel_Activity_Details hotel = openHotel();
        assertEquals("Seri Ampang Hotel", text(hotel.getWindow().getDecorView(), R.id.txtPlaceName));
        // Book Now on the details screen brings up the room-rates fragment whose list is read
        // next.
        hotel.findViewById(R.id.btnBookNow).performClick();
        ShadowLooper.idleMainLooper();
        Hotel_Details_RoomRates_Fragment rates = fragment(hotel, Hotel_Details_RoomRates_Fragment.class);
        RecyclerView rooms = (RecyclerView) rates.getView().findViewById(R.id.rv_room);
        assertEquals(4, rooms.getAdapter().getItemCount());
        assertEquals("Standard Queen", text(item(rooms, 0), R.id.txtTitle));
        assertEquals("Price from 120.00", text(item(rooms, 0), R.id.txtPrice));

        item(rooms, 0).findViewById(R.id.btnBookNow).performClick();
        ShadowLooper.idleMainLooper();
        // A room booked with no dates chosen starts no screen; it only opens the calendar, which
        // the next assertion requires.
        assertNull(shadowOf(hotel).getNextStartedActivity());
        assertNotNull(rates.calendarView);
        // The range runs from fromToday to fromToday plus nights, so chooseDates(1, 2) selects
        // tomorrow through three days from now.
        rates.calendarView.selectRange(day(fromToday), day(fromToday + nights));
        rates.calendarView.getRootView().findViewById(R.id.btnConfirmDate).performClick();
        Intent next = shadowOf(hotel).getNextStartedActivity();
        assertEquals(Hotel_Booking_Multiple_Date_Activity.class.getName(), next.getComponent().getClassName());
        // The multiple-date screen is built from the intent that the rates fragment's activity
        // recorded, carrying the chosen range.
        final Hotel_Booking_Multiple_Date_Activity dates = Robolectric.buildActivity(Hotel_Booking_Multiple_Date_Activity.class, next).setup().get();
        // the rooms, then the code offered to a signed-in guest, which fills the promo code a tap applies
        AppTestSupport.waitFor(() -> dates.rv_room.getAdapter() != null && dates.findViewById(R.id.promo_code_layout).getVisibility() == View.VISIBLE);
        return dates;
    }

    /** The next screen started of that class (screens are started application-wide). */
    static Intent started(Class<?> type) {
        // A one-element array lets the lambda store the popped intent. Every start of another
        // class is popped and dropped while waiting, so it is gone for later lookups.
        final Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    static Intent started(final android.app.Activity from) {
        final Intent[] next = new Intent[1];
        // Takes the next start recorded on that activity, of any class, once there is one.
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Two nights of one Standard Queen with STAY10, airport pick-up added: the guest details and payment screen. */
    static Hotel_Booking_Details_Activity guestDetails() {
        final Hotel_Booking_Multiple_Date_Activity dates = chooseDates(1, 2);
        // Apply-new-promo shows the code field; the typed code is then sent by the text-promo
        // button.
        dates.findViewById(R.id.btnApplyNewPromo).performClick();
        ((EditText) dates.findViewById(R.id.etPromo_Code)).setText("STAY10");
        dates.findViewById(R.id.btnApplyTextPromo).performClick();
        final String remove = dates.getString(R.string.booking_removepromo);
        // The apply button changing to the remove-promo label is the sign that the server accepted
        // the code.
        AppTestSupport.waitFor(() -> remove.equals(dates.btnApplyPromo.getText().toString()));
        View standard = item(dates.rv_room, 0);
        // 216.00 MYR is the two-night price of 240.00 with 10% taken off, which matches the
        // undiscounted 240.00 asserted when a code is refused.
        assertEquals("216.00 MYR", text(standard, R.id.txtOriginalPrice));
        ((Spinner) standard.findViewById(R.id.spinner_room_qty)).setSelection(1);
        ShadowLooper.idleMainLooper();
        dates.btnBook.performClick();

        Hotel_Booking_Extra_Activity extras = Robolectric.buildActivity(Hotel_Booking_Extra_Activity.class, started(dates)).setup().get();
        // Position 1 of the extras list is the airport pick-up; checking it raises the total from
        // 216.00 to 296.00.
        View pickUp = item((RecyclerView) extras.findViewById(R.id.rv_extra), 1);
        assertEquals("Airport pick-up", text(pickUp, R.id.txtName));
        ((CheckBox) pickUp.findViewById(R.id.checkbox)).setChecked(true);
        assertEquals("296.00 MYR", text(extras.getWindow().getDecorView(), R.id.txttotalprice));
        extras.findViewById(R.id.btnBook).performClick();

        final Hotel_Booking_Details_Activity details = Robolectric.buildActivity(Hotel_Booking_Details_Activity.class, started(extras)).setup().get();
        // The email field filling up shows that the guest's profile has loaded into the form; the
        // caller reads the total and chooses payment only after that.
        AppTestSupport.waitFor(() -> details.etEmail.getText().length() > 0);
        return details;
    }

    static String payWith(Hotel_Booking_Details_Activity details, int button) {
        // The payment option button is pressed before Book, so the booking is sent with that
        // method.
        details.findViewById(button).performClick();
        details.findViewById(R.id.btnBook).performClick();
        Intent page = started(details);
        assertEquals(WebView_Payment_MOL.class.getName(), page.getComponent().getClassName());
        // Both pay-later and online payment lead to the WebView payment screen; the returned html
        // is what that screen will load.
        return page.getStringExtra("html_payment");
    }

    /** The hotel tab of the bookings list. */
    static RecyclerView bookings() {
        // Built without an intent. Fragment 0 of the pager is the hotel tab, which is read once
        // the adapter is set and the looper has drained.
        final Booking_List_WShuttle_Activity list = Robolectric.buildActivity(Booking_List_WShuttle_Activity.class).setup().get();
        AppTestSupport.waitFor(() -> list.viewPager.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        Booking_List_Fragment hotels = (Booking_List_Fragment) list.getSupportFragmentManager().getFragments().get(0);
        return (RecyclerView) hotels.getView().findViewById(R.id.rv_booking);
    }

    static View latestBooking() {
        // Position 0 is taken as the newest booking, which the tests check right after booking.
        return item(bookings(), 0);
    }

    static View booking(RecyclerView rows, String number) {
        // Scans every row in adapter order and throws an AssertionError naming the booking number
        // when no row shows it.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (text(item(rows, i), R.id.txtBookingNo).equals(number)) {
                return item(rows, i);
            }
        }
        throw new AssertionError(number + " not listed");
    }

    @Test
    public void hotelTabsShowReviewsFacilitiesAndGallery() {
        Hotel_Activity_Details hotel = openHotel();
        // Page 1 holds the reviews. Titles from all rows are collected, because the test checks
        // that a title is present rather than where it sits.
        hotel.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        Hotel_Details_Review_Fragment reviews = fragment(hotel, Hotel_Details_Review_Fragment.class);
        RecyclerView review_rows = (RecyclerView) reviews.getView().findViewById(R.id.rv_review);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < review_rows.getAdapter().getItemCount(); i++) {
            titles.add(text(item(review_rows, i), R.id.title_review));
        }
        assertTrue(titles.contains("Great view of the towers"));

        // Page 4 brings up the facilities fragment, and the gallery fragment is attached along
        // with it; each fragment has its own list with the rv_facilities id, so each is looked up
        // within its fragment's view.
        hotel.viewPager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        RecyclerView facilities = (RecyclerView) fragment(hotel, Hotel_Details_Facilities_Fragment.class).getView().findViewById(R.id.rv_facilities);
        assertEquals(4, facilities.getAdapter().getItemCount());
        assertEquals("Rooftop pool", text(item(facilities, 0), R.id.txtName));
        RecyclerView gallery = (RecyclerView) fragment(hotel, Hotel_Details_Gallery_Fragment.class).getView().findViewById(R.id.rv_facilities);
        assertEquals(3, gallery.getAdapter().getItemCount());
        assertEquals("Lobby", text(item(gallery, 0), R.id.txtName));
    }

    @Test
    public void bookTwoNightsWithExtraAndPromoPayAtHotel() {
        Hotel_Booking_Details_Activity details = guestDetails();
        assertEquals("296.00 MYR", text(details.getWindow().getDecorView(), R.id.txttotalprice));
        String page = payWith(details, R.id.btnPayLater);
        // The payment page tells the guest the amount to pay at the hotel, and that amount equals
        // the booked total.
        assertTrue(page, page.contains("Please pay 296.00 MYR at the hotel"));

        View booking = latestBooking();
        assertEquals("Seri Ampang Hotel", text(booking, R.id.txtHotel_Name));
        assertEquals("296.00 MYR", text(booking, R.id.txtPrice));
        assertEquals("Pay At Hotel", text(booking, R.id.txtStatus));
    }

    @Test
    public void onlinePaymentIsAnsweredUnpaid() throws Exception {
        // Choosing online payment gives an html form; the test checks that the WebView loads it
        // unchanged.
        String form = payWith(guestDetails(), R.id.btnOnline);
        Intent intent = new Intent().putExtra("html_payment", form);
        WebView_Payment_MOL mol = Robolectric.buildActivity(WebView_Payment_MOL.class, intent).setup().get();
        assertEquals(form, shadowOf(mol.myWebView).getLastLoadDataWithBaseURL().data);

        // the page's form posts itself to the gateway, as the WebView would
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        assertTrue(action.find());
        StringBuilder fields = new StringBuilder();
        Matcher input = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form);
        while (input.find()) {
            // The fields are joined with '&', which leaves one trailing '&' on the request body.
            fields.append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8")).append('&');
        }
        HttpURLConnection gateway = (HttpURLConnection) new URL(action.group(1)).openConnection();
        gateway.setDoOutput(true);
        gateway.getOutputStream().write(fields.toString().getBytes("UTF-8"));
        // The "\A" delimiter makes Scanner return the whole response body as one token.
        String answer = new java.util.Scanner(gateway.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Tags are replaced by spaces, and the text is JSON-quoted before it reaches
        // paymentResult; the screen must then toast the failure and finish.
        mol.paymentResult(JSONObject.quote(answer.replaceAll("<[^>]+>", " ")));
        assertEquals("online payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(mol.isFinishing());

        // The booking that the gateway refused stays in the list with the Unpaid status.
        assertEquals("Unpaid", text(latestBooking(), R.id.txtStatus));
    }

    @Test
    public void oneNightPaidWithRewardCreditsAndPayPassword() {
        // Aina has a payment password (paypass "1"), which the phone sign-in stores
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPreferences", 0).edit().putString("paypass", "1").commit();
        // One night, five days ahead, starting with the room list.
        Hotel_Booking_Multiple_Date_Activity dates = chooseDates(5, 1);
        ((Spinner) item(dates.rv_room, 0).findViewById(R.id.spinner_room_qty)).setSelection(1);
        ShadowLooper.idleMainLooper();
        dates.btnBook.performClick();
        Hotel_Booking_Extra_Activity extras = Robolectric.buildActivity(Hotel_Booking_Extra_Activity.class, started(dates)).setup().get();
        extras.findViewById(R.id.btnBook).performClick();
        final Hotel_Booking_Details_Activity details = Robolectric.buildActivity(Hotel_Booking_Details_Activity.class, started(extras)).setup().get();
        // Before the payment button is pressed, the wait requires a positive token value and the
        // prefilled email, so both have loaded first.
        AppTestSupport.waitFor(() -> details.token > 0 && details.etEmail.getText().length() > 0);
        assertEquals("120.00 MYR", text(details.getWindow().getDecorView(), R.id.txttotalprice));
        // btnPWR chooses payment with reward credits, which leads to the rewards confirm page
        // instead of the WebView.
        details.findViewById(R.id.btnPWR).performClick();
        details.findViewById(R.id.btnBook).performClick();

        // The confirm page is looked up application-wide by class instead of through the details
        // activity.
        final Hotel_Booking_Rewards_Confirm_Page confirm = Robolectric.buildActivity(Hotel_Booking_Rewards_Confirm_Page.class,
                started(Hotel_Booking_Rewards_Confirm_Page.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // The key is typed into etKey before Pay. Finishing the page marks that the server
        // recorded the booking, and the toast confirms it.
        confirm.etKey.setText("246810");
        confirm.findViewById(R.id.btnPay).performClick();
        AppTestSupport.waitFor(confirm::isFinishing);
        assertEquals("Your booking has been recorded", ShadowToast.getTextOfLatestToast());
        View booking = latestBooking();
        assertEquals("120.00 MYR", text(booking, R.id.txtPrice));
        assertEquals("Confirmed", text(booking, R.id.txtStatus));
    }

    @Test
    public void invalidPromoCodeIsRefused() {
        final Hotel_Booking_Multiple_Date_Activity dates = chooseDates(1, 2);
        dates.findViewById(R.id.btnApplyNewPromo).performClick();
        ((EditText) dates.findViewById(R.id.etPromo_Code)).setText("OLD20");
        dates.findViewById(R.id.btnApplyTextPromo).performClick();
        // The wait ends only on the refusal toast, so the label and price checks below run after
        // the server has answered.
        AppTestSupport.waitFor(() -> "Wrong promo code entered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(dates.getString(R.string.booking_applypromo), dates.btnApplyPromo.getText().toString());
        // After a refused code the apply label stays, and the two nights keep the undiscounted
        // 240.00 price.
        assertEquals("240.00 MYR", text(item(dates.rv_room, 0), R.id.txtOriginalPrice));
    }
}
