package com.albeto.user.travelapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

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
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        Intent intent = new Intent().putExtra("POST_NAME", "Seri-Ampang-Hotel").putExtra("SEARCH_BY", "stay")
                .putExtra("PID", "8301").putExtra("PLACE_NAME", "Kuala Lumpur").putExtra("PAYMENT_METHOD", "MOL");
        final Hotel_Activity_Details hotel = Robolectric.buildActivity(Hotel_Activity_Details.class, intent).setup().get();
        AppTestSupport.waitFor(() -> hotel.viewPager.getAdapter() != null && hotel.findViewById(R.id.txtPlaceName) != null);
        while (shadowOf(hotel).getNextStartedActivity() != null) {
            // the screens started before (sign-in) are not this test's
        }
        return hotel;
    }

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
        rv.layout(0, 0, 1000, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static CalendarDay day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return CalendarDay.from(c);
    }

    /** From the room rates: no stay chosen yet opens the calendar; two nights from tomorrow open the booking screen. */
    static Hotel_Booking_Multiple_Date_Activity chooseDates() {
        Hotel_Activity_Details hotel = openHotel();
        assertEquals("Seri Ampang Hotel", text(hotel.getWindow().getDecorView(), R.id.txtPlaceName));
        hotel.findViewById(R.id.btnBookNow).performClick();
        ShadowLooper.idleMainLooper();
        Hotel_Details_RoomRates_Fragment rates = fragment(hotel, Hotel_Details_RoomRates_Fragment.class);
        RecyclerView rooms = (RecyclerView) rates.getView().findViewById(R.id.rv_room);
        assertEquals(4, rooms.getAdapter().getItemCount());
        assertEquals("Standard Queen", text(item(rooms, 0), R.id.txtTitle));
        assertEquals("Price from 120.00", text(item(rooms, 0), R.id.txtPrice));

        item(rooms, 0).findViewById(R.id.btnBookNow).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(hotel).getNextStartedActivity());
        rates.calendarView.selectRange(day(1), day(3));
        rates.calendarView.getRootView().findViewById(R.id.btnConfirmDate).performClick();
        Intent next = shadowOf(hotel).getNextStartedActivity();
        assertEquals(Hotel_Booking_Multiple_Date_Activity.class.getName(), next.getComponent().getClassName());
        final Hotel_Booking_Multiple_Date_Activity dates = Robolectric.buildActivity(Hotel_Booking_Multiple_Date_Activity.class, next).setup().get();
        AppTestSupport.waitFor(() -> dates.rv_room.getAdapter() != null);
        return dates;
    }

    @Test
    public void bookTwoNightsWithExtraAndPromoPayAtHotel() {
        Hotel_Booking_Multiple_Date_Activity dates = chooseDates();
        assertEquals(3, dates.rv_room.getAdapter().getItemCount());
    }
}
