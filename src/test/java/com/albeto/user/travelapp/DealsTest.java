/*
 * Robolectric tests that drive the nearby-deals screens end to end against the booking server with
 * a signed-in account. Each test starts from a deals list opened through the home drawer in the
 * setup method. Most then pick a place, which loads two nearby deals, and move on through filters,
 * product details, the cart, checkout, order history or the wishlist. The server keeps the
 * account's cart and orders between tests, so cart tests empty the cart first. Screens are chained
 * by reading each activity's next started intent and building it by hand, so queued intents are
 * drained before each step whose intent is read.
 */
package com.albeto.user.travelapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.libraries.places.widget.Autocomplete;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby deals: the list near a place, sorting, product details, cart, checkout, order history and wishlist. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /**
     * Deal names as the list and cart rows show them. The price comments below give BREAKFAST as
     * product 101 (18.00 less 20%) and NASI as product 102 (25.00 less 5.00, with 6% tax).
     */
    static final String BREAKFAST = "Breakfast Set @ Kopi Corner", NASI = "Nasi Kandar Platter @ Line Clear";

    /**
     * Replaced by a fresh instance in the distance-filter test, so helpers read whichever deals
     * screen is current.
     */
    NearbyDeals_Activity deals;

    /** Signs in as Aina and opens the "Food & Beverage" deals from the drawer's Travel deals list. */
    @Before
    public void openDeals() {
        // Signing in first makes the home drawer use the signed-in adapter, which the cast below
        // relies on.
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        HomePage_Travel_Update home = HomePageTest.start();
        RecyclerView drawer = (RecyclerView) home.findViewById(R.id.rv_drawer);
        // Laying out the drawer rows is what starts the category fetch that the wait below
        // watches.
        HomePageTest.rows(drawer);
        // the categories are parsed on a background thread, and no adapter is told: a guest opens the menu once they are in
        final List<?> parsed = ((Nav_SignIn_Travel_Adapter) drawer.getAdapter()).model_main_categories;
        AppTestSupport.waitFor(() -> parsed.size() == 4); // the four main categories of the data file
        HomePageTest.tap(drawer, "Travel deals");
        final RecyclerView categories = (RecyclerView) home.findViewById(R.id.rv_additional_drawer);
        AppTestSupport.waitFor(() -> {
            try {
                // Forces a new layout pass on each poll so that rows added since the last pass are
                // bound before they are read.
                categories.requestLayout();
                return HomePageTest.rows(categories).contains("Food & Beverage");
            } catch (RuntimeException stillFilling) { // the list is refilled while the drawer binds its rows
                return false;
            }
        });
        HomePageTest.tap(categories, "Food & Beverage");
        // The tap on the category only records an intent; building the activity from that intent
        // gives the deals screen its category extras.
        deals = Robolectric.buildActivity(NearbyDeals_Activity.class, next(home)).setup().get();
    }

    /**
     * Runs up to one second of posted main-looper work before reading the queue, so intents
     * started from handlers are included. Returns null when nothing was started.
     */
    static Intent next(Activity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Forgets the screens started so far (the location permission request, earlier steps). */
    static void drain(Activity activity) {
        // Idles again after each pop because work posted by one screen can start another.
        ShadowLooper.idleMainLooper();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A RecyclerView only creates view holders for laid-out positions, so it is measured and laid
     * out into a 1000 by 4000 box first. A position outside that box has no holder, and the call
     * then throws a NullPointerException.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Reads one TextView per adapter row. It gives an empty list when no adapter is set yet, which
     * lets waits poll a screen that is still loading.
     */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(rv, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Chooses a place through the destination popup and the Places stand-in, and waits for the deals near it. */
    void choosePlace(String name, double lat, double lng) {
        // Clears earlier intents so that the next one read is the autocomplete request started by
        // the popup.
        drain(deals);
        deals.findViewById(R.id.btncategory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.autocomplete_places).performClick();
        Intent asked = shadowOf(deals).getNextStartedActivity();
        assertEquals(Autocomplete.ACTION_AUTOCOMPLETE, asked.getAction());
        // Hands the chosen name and coordinates back as the autocomplete result, the same path a
        // real pick takes.
        shadowOf(deals).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE_NAME, name)
                .putExtra(Autocomplete.EXTRA_PLACE_LAT, lat).putExtra(Autocomplete.EXTRA_PLACE_LNG, lng));
        // Both test places list exactly two deals in the category, so a count of two means the
        // reload for the new place has finished.
        AppTestSupport.waitFor(() -> listed().size() == 2);
    }

    List<String> listed() {
        return texts((RecyclerView) deals.findViewById(R.id.rv_deals), R.id.txtName);
    }

    /** Opens a listed deal's details and taps Add to cart; returns the screen it opens then (the cart), if any. */
    Intent addToCart(int position) {
        row((RecyclerView) deals.findViewById(R.id.rv_deals), position).performClick();
        // Tapping a row starts the details screen, which is then built from that intent.
        final Product_Details_Page_Update details = Robolectric.buildActivity(Product_Details_Page_Update.class, next(deals)).setup().get();
        AppTestSupport.waitFor(() -> details.findViewById(R.id.btnAddCart).getVisibility() == View.VISIBLE);
        // Resetting toasts and draining first means the wait below sees only this tap's toast, and
        // next() returns only what this tap starts.
        ShadowToast.reset();
        drain(details);
        details.findViewById(R.id.btnAddCart).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Null when adding is refused, as in the stock test where "Low Quantity" is shown and no
        // cart opens.
        return next(details);
    }

    /** The cart screen, opened from the deals list, once its lines are loaded. */
    Cart_Activity cart(final int lines) {
        deals.findViewById(R.id.btnToCart).performClick();
        final Cart_Activity cart = Robolectric.buildActivity(Cart_Activity.class, next(deals)).setup().get();
        // Waits for the expected line count because the cart loads its lines from the server after
        // setup.
        AppTestSupport.waitFor(() -> cartNames(cart).size() == lines);
        return cart;
    }

    static List<String> cartNames(Cart_Activity cart) {
        // Idles first so that a reload posted by the last tap is bound before the rows are read.
        ShadowLooper.idleMainLooper();
        return texts((RecyclerView) cart.findViewById(R.id.rv_cart), R.id.txtName);
    }

    static void tapInCart(final Cart_Activity cart, int line, int button, final String total) {
        row((RecyclerView) cart.findViewById(R.id.rv_cart), line).findViewById(button).performClick();
        // The total text is the sign that the server round trip for the tap has finished, so the
        // helper waits on it instead of on the rows.
        AppTestSupport.waitFor(() -> ((TextView) cart.findViewById(R.id.txtTotal)).getText().toString().equals(total));
    }

    @Test
    public void listsDealsNearAChosenPlaceAndFiltersByDistanceFromIt() {
        choosePlace("Butterworth", 5.3991, 100.3638);
        // Coordinates are latitude then longitude; from this place NASI is closer, so it is listed
        // first.
        assertEquals(Arrays.asList(NASI, BREAKFAST), listed()); // nearest first
        assertEquals("Butterworth", ((TextView) deals.findViewById(R.id.txtPlace)).getText().toString());
        // Filtering to 10 km from the chosen place drops BREAKFAST, so the place itself, not the
        // device location, sets the distance.
        within("10 km");
        AppTestSupport.waitFor(() -> listed().equals(Arrays.asList(NASI)));
    }

    /** Ticks a distance in the filter popup and applies it. */
    void within(String distance) {
        deals.findViewById(R.id.btnfilter).performClick();
        // Switches the popup to its distance options before the row is found by its label.
        ShadowDialog.getLatestDialog().findViewById(R.id.filterBtnNearby).performClick();
        RecyclerView distances = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_filter);
        row(distances, texts(distances, R.id.filterNextTextView).indexOf(distance)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneBtn).performClick();
    }

    @Test
    public void sortingByHigherPriceReordersTheDeals() {
        choosePlace("Bukit Bintang", 3.1466, 101.7100);
        // Without sorting, this place lists BREAKFAST first.
        assertEquals(Arrays.asList(BREAKFAST, NASI), listed());
        deals.findViewById(R.id.btnfilter).performClick();
        RecyclerView sorts = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_filter);
        // NASI's list price of 25.00 is above BREAKFAST's 18.00, so a higher-price sort puts it
        // first.
        row(sorts, texts(sorts, R.id.filterNextTextView).indexOf("Higher Price")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneBtn).performClick();
        AppTestSupport.waitFor(() -> listed().equals(Arrays.asList(NASI, BREAKFAST)));
    }

    @Test
    public void theListViewShowsThePriceAfterDiscount() {
        choosePlace("Bukit Bintang", 3.1466, 101.7100);
        // Switches the list to the layout whose rows show the price after discount.
        deals.findViewById(R.id.btnLayout).performClick();
        // 101: 18.00 less 20%
        assertEquals("RM 14.40", texts((RecyclerView) deals.findViewById(R.id.rv_deals), R.id.txtAfter_Discount).get(0));
    }

    @Test
    public void aDistanceFilterKeepsTheDealsWithinIt() {
        // The dashboard opens all deals near the guest's hotel
        Intent nearHotel = new Intent(deals, NearbyDeals_Activity.class).putExtra("main_category_id", "")
                .putExtra("LATITUDE", 3.1466).putExtra("LONGITUDE", 101.7100);
        // An empty category id with coordinates lists every category near that point: five deals,
        // two of them within 10 km.
        deals = Robolectric.buildActivity(NearbyDeals_Activity.class, nearHotel).setup().get();
        AppTestSupport.waitFor(() -> listed().size() == 5);
        within("10 km");
        AppTestSupport.waitFor(() -> listed().equals(Arrays.asList(BREAKFAST, "One Night Deluxe Room @ Seri Ampang Hotel")));
    }

    @Test
    public void cartTotalFollowsQuantityChangeAndDelete() {
        choosePlace("Bukit Bintang", 3.1466, 101.7100);
        // Clears lines left on the server, since the total assertions assume a cart holding only
        // these two.
        emptyCart();
        addToCart(0);
        addToCart(1);
        Cart_Activity cart = cart(2);
        // 101: 18.00 less 20% = 14.40; 102: 25.00 less 5.00 = 20.00 with 6% tax = 21.20
        assertEquals(Arrays.asList(BREAKFAST, NASI), cartNames(cart));
        // 14.40 + 21.20 = 35.60.
        assertEquals("35.60 MYR", ((TextView) cart.findViewById(R.id.txtTotal)).getText().toString());
        tapInCart(cart, 0, R.id.icon_add, "50.00 MYR");
        assertEquals("2", ((TextView) row((RecyclerView) cart.findViewById(R.id.rv_cart), 0).findViewById(R.id.txtQuantity)).getText().toString());
        // Removing NASI takes away its 21.20: 50.00 - 21.20 = 28.80.
        tapInCart(cart, 1, R.id.btnRemove, "28.80 MYR");
        assertEquals(Arrays.asList(BREAKFAST), cartNames(cart));
    }

    /** Puts the listed deal alone in the cart and checks out: the summary screen. */
    CartSummary_Activity checkout(int position) {
        choosePlace("Bukit Bintang", 3.1466, 101.7100);
        emptyCart();
        addToCart(position);
        Cart_Activity cart = cart(1);
        // Checkout starts the summary screen, which the caller gets back already built.
        cart.findViewById(R.id.btnCheckout).performClick();
        return Robolectric.buildActivity(CartSummary_Activity.class, next(cart)).setup().get();
    }

    @Test
    public void checkoutLeavesTheOrderUnpaidInTheHistory() {
        final CartSummary_Activity summary = checkout(1);
        // Clears the queue so that the null check below sees only what the card tap started.
        drain(summary);
        summary.findViewById(R.id.img_creditcard).performClick();
        assertNull(shadowOf(summary).getNextStartedActivity()); // the terms are not accepted yet
        summary.findViewById(R.id.txtReadTOC).performClick();
        final Product_TOC_Activity terms = Robolectric.buildActivity(Product_TOC_Activity.class, next(summary)).setup().get();
        // The terms screen must finish loading its text before the box is ticked.
        AppTestSupport.waitFor(() -> terms.terms_conditions != null);
        ((CheckBox) summary.findViewById(R.id.cb_terms)).setChecked(true);
        summary.findViewById(R.id.img_creditcard).performClick();
        // Waits with peek so the intent stays queued for next() to read.
        AppTestSupport.waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        assertEquals(WebView_Payment_Cart.class.getName(), next(summary).getComponent().getClassName());

        // The card payment is never completed, so the order appears in the cancelled or unpaid tab
        // as failed.
        RecyclerView unpaid = history(2);
        int line = texts(unpaid, R.id.txtProductName).indexOf(NASI);
        assertTrue(line >= 0);
        assertEquals(deals.getString(R.string.orderhistory_paymentfailed),
                ((TextView) row(unpaid, line).findViewById(R.id.txtStatus)).getText().toString());
    }

    @Test
    public void aCartPaidWithCreditIsCollectedWithACode() throws Exception {
        final CartSummary_Activity summary = checkout(0);
        // Credit is loaded after setup; paying with it before it is above zero would not test this
        // path.
        AppTestSupport.waitFor(() -> summary.credit > 0);
        ((CheckBox) summary.findViewById(R.id.cb_terms)).setChecked(true);
        summary.findViewById(R.id.img_token).performClick();
        summary.findViewById(R.id.btnconfirm).performClick();
        // The phone number stored at sign-in is where the verification code is sent.
        final String phone = deals.getSharedPreferences("LoginPreferences", 0).getString("telno", "");
        // Takes a snapshot of the outbox before confirming so that the wait below can spot the
        // newly sent message.
        final String old = RewardsTest.outbox(phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        AppTestSupport.waitFor(() -> !RewardsTest.outbox(phone).equals(old));
        ((EditText) summary.findViewById(R.id.etverify)).setText(LoginTest.outboxCode(java.net.URLEncoder.encode(phone, "UTF-8")));
        drain(summary);
        summary.findViewById(R.id.btnVerify).performClick();
        AppTestSupport.waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        assertEquals(Order_History_Main.class.getName(), next(summary).getComponent().getClassName());

        RecyclerView confirmed = history(0); // the newest order first
        row(confirmed, texts(confirmed, R.id.txtProductName).indexOf(BREAKFAST)).performClick();
        // History rows start their detail screen, and the intent is read back through the deals
        // activity.
        final Order_History_Details details = Robolectric.buildActivity(Order_History_Details.class, next(deals)).setup().get();
        AppTestSupport.waitFor(() -> details.findViewById(R.id.btnCollect).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btnCollect).performClick();
        final Product_Collect_Details_Activity collect = Robolectric.buildActivity(Product_Collect_Details_Activity.class, next(details)).setup().get();
        // A drawable on the QR view shows the collect code has been drawn.
        AppTestSupport.waitFor(() -> ((ImageView) collect.findViewById(R.id.img_qr)).getDrawable() != null);
        assertEquals(collect.getString(R.string.product_collect_code), ((TextView) collect.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void aBoughtPackageIsRedeemedAndAfterTheSessionEndsNothingIsCollected() throws Exception {
        // Uses a package order that already exists for the account, so no purchase is made here.
        RecyclerView confirmed = history(0);
        int line = texts(confirmed, R.id.txtProductName).indexOf("Langkawi Island Hopping @ Pantai Tours - Adult");
        row(confirmed, line).performClick();
        final Order_History_Details details = Robolectric.buildActivity(Order_History_Details.class, next(deals)).setup().get();
        AppTestSupport.waitFor(() -> details.findViewById(R.id.btnCollect).getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.orderhistory_redeemorder), ((TextView) details.findViewById(R.id.btnCollect)).getText().toString());

        AppTestSupport.endSessionElsewhere(); // signed out on another device: the order's items are refused
        row(confirmed, line).performClick();
        Order_History_Details again = Robolectric.buildActivity(Order_History_Details.class, next(deals)).setup().get();
        // With the session ended the detail requests are refused, so the test waits for them to
        // settle instead of for a view change.
        AppTestSupport.waitForRequests();
        assertEquals(View.GONE, again.findViewById(R.id.btnCollect).getVisibility());
    }

    /** A tab of the order history (the dashboard's purchases button): 0 confirmed, 1 collected, 2 cancelled or unpaid. */
    RecyclerView history(int tab) {
        // Draining here means that next(deals) afterwards returns the intent from a tap on a
        // history row.
        drain(deals);
        Order_History_Main history = Robolectric.buildActivity(Order_History_Main.class).setup().get();
        final ViewPager pager = (ViewPager) history.findViewById(R.id.viewPager);
        // The pager adapter is set only after the orders load.
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        // instantiateItem returns the fragment for the tab, whose view holds that tab's list.
        return (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.rv_order_history);
    }

    @Test
    public void addingMoreThanTheStockIsRefused() {
        choosePlace("Bukit Bintang", 3.1466, 101.7100);
        emptyCart();
        addToCart(1);
        Cart_Activity cart = cart(1);
        // Each tap adds one 21.20 line: 21.20, then 42.40, then 63.60 for three.
        tapInCart(cart, 0, R.id.icon_add, "42.40 MYR");
        tapInCart(cart, 0, R.id.icon_add, "63.60 MYR");
        // A fourth unit is more than the stock allows.
        assertNull(addToCart(1));
        assertEquals("Low Quantity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWishedDealIsListedInTheWishlistAndGoesIntoTheCart() {
        choosePlace("Bukit Bintang", 3.1466, 101.7100);
        row((RecyclerView) deals.findViewById(R.id.rv_deals), 1).findViewById(R.id.wishClick).performClick();
        // Product 102 is NASI, the row that was tapped.
        AppTestSupport.waitFor(() -> deals.wishlist_id.contains("102"));
        Wishlist_Activity wishlist = Robolectric.buildActivity(Wishlist_Activity.class).setup().get();
        final RecyclerView rv = (RecyclerView) wishlist.findViewById(R.id.rv_wishlist);
        AppTestSupport.waitFor(() -> texts(rv, R.id.txtName).contains(NASI));
        // The room deal is not one of the two listed here, so it must already be on the server's
        // wishlist.
        int room = texts(rv, R.id.txtName).indexOf("One Night Deluxe Room @ Seri Ampang Hotel");
        assertTrue(room >= 0);

        drain(wishlist);
        ShadowToast.reset();
        row(rv, room).findViewById(R.id.btnAddCart).performClick();
        // Building the details screen from the wishlist's intent is what adds the deal to the
        // cart.
        Robolectric.buildActivity(Product_Details_Page_Update.class, next(wishlist)).setup();
        AppTestSupport.waitFor(() -> "Added to cart".equals(ShadowToast.getTextOfLatestToast()));
        // After adding, the flow opens the cart from the wishlist.
        assertEquals(Cart_Activity.class.getName(), next(wishlist).getComponent().getClassName());

        // Clearing the wishlist leaves it empty for later tests.
        wishlist.findViewById(R.id.btnDeleteAll).performClick();
        AppTestSupport.waitFor(() -> texts(rv, R.id.txtName).isEmpty());
    }

    /** Removes every line left in Aina's cart (the server keeps it between tests). */
    void emptyCart() {
        deals.findViewById(R.id.btnToCart).performClick();
        final Cart_Activity cart = Robolectric.buildActivity(Cart_Activity.class, next(deals)).setup().get();
        AppTestSupport.waitFor(() -> ((RecyclerView) cart.findViewById(R.id.rv_cart)).getAdapter() != null); // the cart is loaded
        while (!cartNames(cart).isEmpty()) {
            // The count is copied to a final local so the lambda can compare against it.
            final int left = cartNames(cart).size();
            // Always removes the first line, since the rows shift after each removal.
            row((RecyclerView) cart.findViewById(R.id.rv_cart), 0).findViewById(R.id.btnRemove).performClick();
            AppTestSupport.waitFor(() -> cartNames(cart).size() == left - 1); // reloaded without that line
        }
        // Closes this cart screen so it does not stay around for later steps.
        cart.finish();
    }
}
