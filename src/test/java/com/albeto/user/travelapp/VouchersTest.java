/*
 * Robolectric tests that drive the free voucher and promotion screens through their own views.
 * Every test starts signed in, opens a list, taps a row with tapRow, and then takes over the next
 * activity through RewardsTest.follow. Loading happens asynchronously, so each step polls with
 * AppTestSupport.waitFor before it reads a view. The grab test goes on through the home drawer and
 * the dashboard to the grabbed list. It then ends the session elsewhere and checks that redemption
 * is refused while the input stays on screen.
 */
package com.albeto.user.travelapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Free vouchers (list, details, grab, grabbed list and details) and promotions (list, details). */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    @Before
    public void signIn() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
    }

    /** Taps the row of the list whose text view textId reads text (the list is loaded first). */
    static void tapRow(RecyclerView rv, int textId, String text) {
        // Without this wait the adapter could still report zero items, the loop would not run, and
        // the method would throw "no row" for a list that is only slow to load.
        AppTestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // The list is measured and laid out by hand because findViewHolderForAdapterPosition
        // returns null for rows that were never laid out; a row below the 10000-pixel height would
        // make the next lines throw a NullPointerException.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 10000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Matching is exact and case-sensitive on the whole text, and the first matching row
            // wins.
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The free vouchers list (nothing in the app starts it: opened as its own screen near Kuala Lumpur). */
    static FreeVoucherDetails openVoucher(String name) {
        Intent list = new Intent(RuntimeEnvironment.getApplication(), FreeVoucher_List_Activity.class)
                .putExtra("LATITUDE", 3.15).putExtra("LONGITUDE", 101.71);
        Activity vouchers = Robolectric.buildActivity(FreeVoucher_List_Activity.class, list).setup().get();
        tapRow((RecyclerView) vouchers.findViewById(R.id.rv_offer), R.id.txtName, name);
        FreeVoucherDetails details = RewardsTest.follow(vouchers, FreeVoucherDetails.class);
        // The grab button turning visible is the sign that the details have loaded, so the name
        // check below reads loaded text.
        AppTestSupport.waitFor(() -> details.findViewById(R.id.btnGrab).getVisibility() == View.VISIBLE);
        assertEquals(name, ((TextView) details.findViewById(R.id.txtName)).getText().toString());
        return details;
    }

    @Test
    public void grabbedVoucherIsListedWithItsNumber() throws Exception {
        FreeVoucherDetails details = openVoucher("Free Batik Bookmark @ Penang Batik House");
        details.findViewById(R.id.btnGrab).performClick();
        FreeVoucherGrab grabbed = RewardsTest.follow(details, FreeVoucherGrab.class);
        assertTrue(((TextView) grabbed.findViewById(R.id.txtalert2)).getText().toString().contains("Penang Batik House"));
        assertEquals("voucher/202", grabbed.getIntent().getStringExtra("filepath")); // put after the image host

        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Dashboard");
        Dashboard_Activity dashboard = RewardsTest.follow(home, Dashboard_Activity.class);
        dashboard.findViewById(R.id.btnVoucher).performClick();
        FreeVoucher_Grabbed_Activity mine = RewardsTest.follow(dashboard, FreeVoucher_Grabbed_Activity.class);
        FreeVoucher_Grabbed_Fragment pending = RewardsTest.fragment(mine, FreeVoucher_Grabbed_Fragment.class);
        // The fragment sets rv_voucher after it is attached, so the field is polled before tapRow
        // uses it.
        AppTestSupport.waitFor(() -> pending.rv_voucher != null);
        tapRow(pending.rv_voucher, R.id.txtName, "Free Batik Bookmark @ Penang Batik House");
        FreeVoucher_Grabbed_Details_Activity voucher = RewardsTest.follow(mine, FreeVoucher_Grabbed_Details_Activity.class);
        // Waiting for the voucher number makes sure the details are filled in before the redeem
        // attempt starts.
        AppTestSupport.waitFor(() -> voucher.txtVoucher_No.getText().toString().contains(" : V202"));

        // signed out on another device: the right code is refused, and the field stays to try again
        AppTestSupport.endSessionElsewhere();
        ((EditText) voucher.findViewById(R.id.etredemption)).setText("PB4545");
        voucher.findViewById(R.id.buttonredeem).performClick();
        // This lets the redeem request finish, so the message read next is the server's answer and
        // not the text shown beforehand.
        AppTestSupport.waitForRequests();
        assertEquals("Voucher not found", ((TextView) voucher.findViewById(R.id.txtMessageRedeem)).getText().toString());
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.etredemption_layout_big).getVisibility());
    }

    @Test
    public void fullyGrabbedVoucherIsRefused() {
        FreeVoucherDetails details = openVoucher("Free Island Photo @ Pantai Tours");
        details.findViewById(R.id.btnGrab).performClick();
        // A refused grab opens no new screen and only shows a toast, so the test polls the latest
        // toast text.
        AppTestSupport.waitFor(() -> "Fully grabbed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void promotionsListOpensDetails() {
        Activity promos = Robolectric.buildActivity(Promo_Page.class).setup().get();
        RecyclerView rv = (RecyclerView) promos.findViewById(R.id.promo_rv);
        // The list must hold exactly two items for this wait to pass, so adding or removing a
        // promotion in the test data breaks it.
        AppTestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        tapRow(rv, R.id.txtTitle, "Members: Double Tokens Weekend");
        PromoDetail_Page detail = RewardsTest.follow(promos, PromoDetail_Page.class);
        AppTestSupport.waitFor(() -> "Members: Double Tokens Weekend".equals(detail.txtTitle.getText().toString()));
        assertTrue(detail.txt_desc.getText().toString().contains("double reward tokens"));
    }
}
