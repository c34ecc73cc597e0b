/*
 * Tests the travel guide screens: each starts from home, taps a drawer entry and follows the
 * Intents the app starts into trip lists, trip details and their tabs, favourites, review writing,
 * the photo slider, videos and specialized trips. What the screens hold is compared with the
 * backend stub's data file, read through data and placesOf. The helpers build on one another:
 * wonderMalaysia and johor open a state's trip list, details opens a trip from it, and overview
 * and tab pick a fragment of the details pager. Asynchronous loads are awaited with waitFor, and
 * the pager's fragment work with idleMainLooper. HostGeocoder stands in for the Geocoder,
 * answering whatever town a test stores before a lookup.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.libraries.places.widget.Autocomplete;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The travel guide: trip lists from the drawer, a trip's details, favourites, galleries and reviews. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest {

    /** Follows the Intent the activity started last and opens its screen. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Unlike a polling follow, this takes just the next started Intent, so the screen must
        // already have been started when it is called.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A different screen fails here with both class names in the message.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup takes the new activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void layout(RecyclerView rv) {
        // A measure spec of 0 is UNSPECIFIED with size 0. The 1000 by 4000 pixel layout then binds
        // the rows that fit, and the tall height lets a whole page of cards be bound.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
    }

    /** The names shown on the list screen's cards. */
    static List<String> names(Travel_Activity_Endless_RV_TravelMalaysia list) {
        List<String> out = new ArrayList<>();
        for (Model_Travel m : list.model_travels) {
            // Titles come in the order the screen loaded them.
            out.add(m.getCtitle());
        }
        return out;
    }

    /** The data file's (stubs/backend/data/travel.json) places of a state. */
    static Set<String> placesOf(String state) throws Exception {
        // Every call rereads the file, so it reflects the file as it stands.
        JSONArray places = data().getJSONArray("travel_places");
        // A TreeSet sorts and drops duplicates, so comparisons with it ignore order.
        Set<String> out = new TreeSet<>();
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("cstate").equals(state)) {
                out.add(places.getJSONObject(i).getString("ctitle"));
            }
        }
        return out;
    }

    static JSONObject data() throws Exception {
        // The path is relative to the working directory the tests run in.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/travel.json")), "UTF-8"));
    }

    /** Home, drawer "Wonder Malaysia", the Johor card: the list of Johor's trips. */
    static Travel_Activity_Endless_RV_TravelMalaysia johor() {
        // Card 0 is Johor's.
        return wonderMalaysia(0);
    }

    /** Home, drawer "Wonder Malaysia", the state card at the position: the list of its trips. */
    static Travel_Activity_Endless_RV_TravelMalaysia wonderMalaysia(int card) {
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Wonder Malaysia");
        Wonder_Malaysia_Page wonder = follow(home, Wonder_Malaysia_Page.class);
        RecyclerView places = (RecyclerView) wonder.findViewById(R.id.places_rv);
        layout(places);
        // The click goes to the card's image view rather than the whole row.
        places.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.img_item).performClick();
        final Travel_Activity_Endless_RV_TravelMalaysia list = follow(wonder, Travel_Activity_Endless_RV_TravelMalaysia.class);
        // The list fills from the backend after the screen opens, so its first page is awaited
        // before returning.
        AppTestSupport.waitFor(() -> !list.model_travels.isEmpty());
        return list;
    }

    @Test
    public void travelAssistantListsThePlacesOfItsKind() {
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Travel assistant");
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_additional_drawer), "Travel agency");
        final Travel_Assistant_RV_TravelMalaysia list = follow(home, Travel_Assistant_RV_TravelMalaysia.class);
        // The assistant entry sets the list's search key; the data file has one agency.
        assertEquals("travel_agency", list.search_by);
        AppTestSupport.waitFor(() -> !list.model_travels.isEmpty());
        assertEquals(Arrays.asList("Selatan Travel & Tours"), names(list));
    }

    /** Taps the list's card of the named trip and opens its details once the tabs are built. */
    static Travel_Activity_Details details(Travel_Activity_Endless_RV_TravelMalaysia list, String name) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.list_rv);
        // indexOf gives -1 for a name not loaded yet; otherwise scrolling then layout binds the
        // holder at that position.
        int at = names(list).indexOf(name);
        rv.scrollToPosition(at);
        layout(rv);
        rv.findViewHolderForAdapterPosition(at).itemView.performClick();
        final Travel_Activity_Details details = follow(list, Travel_Activity_Details.class);
        // Once the adapter is set, idling the main looper runs the pager's fragment transactions,
        // so overview() and tab() find the fragments attached.
        AppTestSupport.waitFor(() -> details.viewPager.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return details;
    }

    static Travel_Details_OverView_Updated_Fragment overview(Travel_Activity_Details details) {
        // Returns the first overview fragment attached, failing the test if there is none.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof Travel_Details_OverView_Updated_Fragment) {
                return (Travel_Details_OverView_Updated_Fragment) f;
            }
        }
        throw new AssertionError("no overview");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tripDetailsShowTheOverview() throws Exception {
        Travel_Activity_Details details = details(johor(), "Kedai Kopi Hua Mui");
        // Tab order matters: tab() uses positions 0 to 4 for overview, review, photo, gallery and
        // video.
        assertEquals(Arrays.asList(details.getString(R.string.travel_overview), details.getString(R.string.travel_review),
                details.getString(R.string.travel_photo), details.getString(R.string.travel_gallery),
                details.getString(R.string.travel_video)), tabs(details));
        View view = overview(details).getView();
        // The trip opened is the first place in the data file.
        JSONObject place = data().getJSONArray("travel_places").getJSONObject(0);
        assertEquals(place.getString("ctitle"), text(view, R.id.txtPlaceName));
        assertEquals(place.getString("cintro"), text(view, R.id.txtIntro));
        // The city line joins the place's city and its state.
        assertEquals("Johor Bahru, Johor", text(view, R.id.txtPlaceCity));
        assertEquals("Places to Eat", text(view, R.id.txtType));
        // Reviews 9001 and 9002 rate it; the summary's average is shown.
        assertEquals("4.0", text(view, R.id.txtRating));
    }

    /** Drawer "Favourites": the titles Favourite_Activity lists. */
    static List<String> favourites() {
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Favourites");
        final Favourite_Activity favourite = follow(home, Favourite_Activity.class);
        // The adapter is set only after the favourites load, so waiting on it means the model list
        // is filled.
        AppTestSupport.waitFor(() -> ((RecyclerView) favourite.findViewById(R.id.rv_favourite)).getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (Favourite_Activity.Model_Favourite_Model m : favourite.model_favourite_models) {
            out.add(m.getCtitle());
        }
        return out;
    }

    @Test
    public void signedInGuestFavouritesATripAndUnfavouritesIt() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        // Signing in first matters, since favouriting while signed out only asks to sign in.
        final Travel_Details_OverView_Updated_Fragment overview = overview(details(johor(), "Restoran Kam Long Ah Zai"));
        overview.getView().findViewById(R.id.btnFav).performClick();
        // already_in_fav moves from 0 to 1 only once the backend confirms, so it is polled.
        AppTestSupport.waitFor(() -> overview.already_in_fav == 1);
        // Aina's favourites 101 and 107, the new one, then her favourite gallery.
        assertEquals(Arrays.asList("Kedai Kopi Hua Mui", "Desaru Coast Beach", "Restoran Kam Long Ah Zai",
                "Kaya Toast Breakfast"), favourites());

        overview.getView().findViewById(R.id.btnFav).performClick();
        AppTestSupport.waitFor(() -> overview.already_in_fav == 0);
        // Unfavouriting removes only the new title; the others keep their order.
        assertEquals(Arrays.asList("Kedai Kopi Hua Mui", "Desaru Coast Beach", "Kaya Toast Breakfast"), favourites());
    }

    @Test
    public void signedOutFavouritingAsksToSignIn() {
        Travel_Details_OverView_Updated_Fragment overview = overview(details(johor(), "Restoran Kam Long Ah Zai"));
        overview.getView().findViewById(R.id.btnFav).performClick();
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
        // The flag stays 0, as no request was made.
        assertEquals(0, overview.already_in_fav);
    }

    /** Shows the details' tab at the position and gives its fragment. */
    static <T extends Fragment> T tab(Travel_Activity_Details details, int position, Class<T> type) {
        // Idling after setCurrentItem lets the pager create that page's fragment. Neighbouring
        // pages may be attached too, so the fragment is picked by type.
        details.viewPager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<String> reviews(Travel_Details_Review_Fragment fragment) {
        List<String> out = new ArrayList<>();
        for (Travel_Details_Review_Fragment.Review_Model r : fragment.review_models) {
            // Each entry is the text and rating joined by a space; a rating of 4 shows as "4.0".
            out.add(r.getDescription() + " " + r.getRating());
        }
        return out;
    }

    @Test
    public void reviewsListTheDataFilesReviews() {
        // containsAll rather than equals, so reviews written by other tests do not fail it.
        Travel_Details_Review_Fragment review = tab(details(johor(), "Kedai Kopi Hua Mui"), 1, Travel_Details_Review_Fragment.class);
        // 9001 rates 80, 60, 80, 100 and 9002 100, 80, 60, 80: both 4 stars.
        assertTrue(reviews(review).containsAll(Arrays.asList("Crispy toast, strong coffee, friendly uncle. 4.0",
                "Came at lunch, waited 20 minutes. 4.0")));
    }

    /** Signed in, the review tab's "write" button: the write screen with its rating categories loaded. */
    static Travel_Write_Review_Child writeReview() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        Travel_Activity_Details details = details(johor(), "Kedai Kopi Hua Mui");
        tab(details, 1, Travel_Details_Review_Fragment.class).getView().findViewById(R.id.btnwrite).performClick();
        final Travel_Write_Review_Child write = follow(details, Travel_Write_Review_Child.class);
        // Both the rating categories and reviewKey load asynchronously; submitting needs both, and
        // there are four categories to rate.
        AppTestSupport.waitFor(() -> write.rv_rating_reviewpopup.getAdapter() != null && write.reviewKey != null);
        assertEquals(4, write.model_ratings.size());
        // Layout makes the rating rows' holders exist, so their RatingBars can be set.
        layout(write.rv_rating_reviewpopup);
        return write;
    }

    @Test
    public void aWrittenReviewWithFourStarsIsListed() {
        final Travel_Write_Review_Child write = writeReview();
        // Four categories at 4 stars each average 4.0, the rating the list shows afterwards.
        for (int i = 0; i < 4; i++) {
            ((RatingBar) write.rv_rating_reviewpopup.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ratingBar1)).setRating(4);
        }
        write.etTitle_reviewpopup.setText("Good breakfast");
        write.etReview_reviewpopup.setText("Kaya toast and kopi, quick service.");
        write.btnSubmit_reviewpopup.performClick();
        // The write screen finishes only on a successful submit; details are then reopened so the
        // reviews are fetched again.
        AppTestSupport.waitFor(write::isFinishing);

        Travel_Details_Review_Fragment review = tab(details(johor(), "Kedai Kopi Hua Mui"), 1, Travel_Details_Review_Fragment.class);
        assertTrue(reviews(review).contains("Kaya toast and kopi, quick service. 4.0"));
    }

    @Test
    public void aReviewWithoutRatingOrTextIsRefused() {
        Travel_Write_Review_Child write = writeReview();
        write.etTitle_reviewpopup.setText("Good breakfast");
        write.etReview_reviewpopup.setText("Kaya toast and kopi.");
        write.btnSubmit_reviewpopup.performClick();
        // Ratings are checked before text: with both a title and a review, the missing ratings are
        // what is refused.
        assertEquals("Please rate", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 4; i++) {
            ((RatingBar) write.rv_rating_reviewpopup.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ratingBar1)).setRating(4);
        }
        // With ratings set, an empty review body is refused and the screen stays open.
        write.etReview_reviewpopup.setText("");
        write.btnSubmit_reviewpopup.performClick();
        assertEquals("This review need both title and your review to proceed", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
    }

    @Test
    public void galleryShowsThePlacesImagesAndTappingOneOpensTheSliderThere() {
        Travel_Activity_Details details = details(johor(), "Kedai Kopi Hua Mui");
        Travel_Details_Photo_Fragment photos = tab(details, 2, Travel_Details_Photo_Fragment.class);
        List<String> folders = new ArrayList<>();
        for (Travel_Details_Photo_Fragment.Gallery_Model g : photos.gallery_models) {
            // Each folder reads as its title and image count, such as "Food 3".
            folders.add(g.getFolder_title() + " " + g.getImg().size());
        }
        // The data file's folders of place 101: Food with 3 images, Interior with 2.
        assertEquals(Arrays.asList("Food 3", "Interior 2"), folders);

        // The first review's photos (9001_1, 9001_2): the second opens the slider on it.
        Travel_Details_Review_Fragment review = tab(details, 1, Travel_Details_Review_Fragment.class);
        RecyclerView rv = (RecyclerView) review.getView().findViewById(R.id.rv_review);
        layout(rv);
        // The nested image list is never laid out, so the second image's holder is made and bound
        // at position 1 through the adapter by hand.
        RecyclerView images = (RecyclerView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_image);
        RecyclerView.ViewHolder second = images.getAdapter().createViewHolder(images, 0);
        images.getAdapter().bindViewHolder(second, 1);
        second.itemView.findViewById(R.id.image_review).performClick();
        // The slider is started from the details activity, which is where the Intent is recorded.
        SliderImage_Activity slider = follow(details, SliderImage_Activity.class);
        // The slider opens on the tapped image, index 1.
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void aPlaceWithAMerchantShowsItsLiveVouchers() {
        // Card 3 is the state holding this place; the deals button becomes visible only once its
        // vouchers have loaded, so the wait checks both.
        final Travel_Details_OverView_Updated_Fragment overview = overview(details(wonderMalaysia(3), "Kopi Corner Bukit Bintang"));
        final View deals = overview.getView().findViewById(R.id.btnDeals);
        AppTestSupport.waitFor(() -> deals.getVisibility() == View.VISIBLE && !overview.model_vouchers.isEmpty());
        deals.performClick();
        // The offer list is looked up through the activity after deals is tapped.
        RecyclerView offers = (RecyclerView) overview.getActivity().findViewById(R.id.rv_offer);
        layout(offers);
        assertEquals(1, offers.getAdapter().getItemCount());
        assertEquals("Free Teh Tarik @ Kopi Corner", text(offers.findViewHolderForAdapterPosition(0).itemView, R.id.txtName));
    }

    @Test
    public void aFavouriteHotelOpensTheHotelDetails() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        // Card 3 again holds this hotel.
        final Travel_Details_OverView_Updated_Fragment overview = overview(details(wonderMalaysia(3), "Seri Ampang Hotel"));
        overview.getView().findViewById(R.id.btnFav).performClick();
        AppTestSupport.waitFor(() -> overview.already_in_fav == 1);

        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Favourites");
        final Favourite_Activity favourite = follow(home, Favourite_Activity.class);
        AppTestSupport.waitFor(() -> ((RecyclerView) favourite.findViewById(R.id.rv_favourite)).getAdapter() != null);
        RecyclerView rv = (RecyclerView) favourite.findViewById(R.id.rv_favourite);
        layout(rv);
        // The account's two earlier favourites take positions 0 and 1, so the new one lands at
        // position 2.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        final Intent[] next = new Intent[1];
        // Polling drops started Intents for other screens until the hotel details appear.
        AppTestSupport.waitFor(() -> {
            next[0] = shadowOf(favourite).getNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(Hotel_Activity_Details.class.getName());
        });
        // PID carries the hotel's id, 8301.
        assertEquals("8301", next[0].getStringExtra("PID"));
        final Hotel_Activity_Details hotel = Robolectric.buildActivity(Hotel_Activity_Details.class, next[0]).setup().get();
        AppTestSupport.waitFor(() -> hotel.viewPager.getAdapter() != null);

        // Unfavouriting restores the account's favourites, which another test in this class
        // compares exactly.
        overview.getView().findViewById(R.id.btnFav).performClick();
        AppTestSupport.waitFor(() -> overview.already_in_fav == 0);
    }

    @Test
    public void videoTabListsThePlacesVideosAndPlaysTheOneTapped() {
        Travel_Details_Video_Fragment video = tab(details(johor(), "Kedai Kopi Hua Mui"), 4, Travel_Details_Video_Fragment.class);
        // The first title is shown in the header until another video is tapped.
        assertEquals(Arrays.asList("Making kaya toast", "Chicken chop in 60 seconds"), video.titles);
        assertEquals("Making kaya toast", text(video.getView(), R.id.txtTitle));
        ListView list = (ListView) video.getView().findViewById(R.id.lv_video);
        // performItemClick with no view, position 1 and id 1 selects the second video, which
        // replaces the header title.
        list.performItemClick(null, 1, 1);
        assertEquals("Chicken chop in 60 seconds", text(video.getView(), R.id.txtTitle));
    }

    static List<String> tabs(Travel_Activity_Details details) {
        // Tab labels are read in order from the TabLayout.
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tab_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getText().toString());
        }
        return out;
    }

    @Test
    public void wonderMalaysiaJohorListsItsTripsAndLoadsTheNextPage() throws Exception {
        final Travel_Activity_Endless_RV_TravelMalaysia list = johor();
        // The first page holds 10 trips.
        assertEquals(10, list.model_travels.size());
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.list_rv);
        layout(rv);
        // Scrolling to the last card, position 9, makes the endless list ask for the next page;
        // laying out again binds that card.
        rv.scrollToPosition(9);
        layout(rv);
        // 16 trips in all, equal to Johor's places in the data file, as the set comparison next
        // checks.
        AppTestSupport.waitFor(() -> list.model_travels.size() == 16);
        assertEquals(placesOf("Johor"), new TreeSet<>(names(list)));
    }

    /**
     * The host's Geocoder. The screen makes a new one for each lookup, out of ShadowGeocoder.setFromLocation's reach,
     * so the town it answers is kept here.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static so that every Geocoder instance answers the same town; a test sets it before the
         * tap that makes the lookup.
         */
        static String town;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored; the answer is always one address with the
            // town as locality and "<town>, Malaysia" as its first line.
            Address address = new Address(Locale.getDefault());
            address.setLocality(town);
            address.setAddressLine(0, town + ", Malaysia");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void specializedTripsListTheBeachesAroundTheFixThenThePlacesAroundASearchedPlace() {
        // Fine location is granted, so the screen goes on to read the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Specialized trips");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Specialized_Trip_Page.class.getName(), open.getComponent().getClassName());
        // This host has no Play services: onStart's connect would fail and close the screen. So the screen is
        // created, the GPS gets a fix in Kota Tinggi, and the client's connection is reported to its onConnected.
        Specialized_Trip_Page page = Robolectric.buildActivity(Specialized_Trip_Page.class, open).create().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.7270);
        fix.setLongitude(103.9000);
        // The shadow LocationManager keeps the simulated fix as the GPS provider's location for
        // the screen to read.
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        page.onConnected(null);

        RecyclerView themes = (RecyclerView) page.findViewById(R.id.places_rv);
        layout(themes);
        // Eight theme cards; position 4 is the beach theme.
        assertEquals(8, themes.getAdapter().getItemCount());
        // The town is set before the tap because that tap geocodes the fix.
        HostGeocoder.town = "Kota Tinggi";
        themes.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img_item).performClick();
        final Travel_Activity_Endless_RV_TravelMalaysia beaches = follow(page, Travel_Activity_Endless_RV_TravelMalaysia.class);
        // The list gets search key "other", the specialized theme and the town the geocoder gave.
        assertEquals(Arrays.asList("other", "beach", "Kota Tinggi"),
                Arrays.asList(beaches.search_by, beaches.mname_specialized, beaches.place_name));
        AppTestSupport.waitFor(() -> !beaches.model_travels.isEmpty());
        assertEquals(Arrays.asList("Desaru Coast Beach", "Pulau Rawa"), names(beaches));

        page.findViewById(R.id.autocomplete).performClick();
        Intent asked = shadowOf(page).getNextStartedActivity();
        // receiveResult stands in for the autocomplete screen returning a picked place with its
        // name and coordinates.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE_NAME, "Melaka")
                .putExtra(Autocomplete.EXTRA_PLACE_LAT, 2.1944).putExtra(Autocomplete.EXTRA_PLACE_LNG, 102.2491));
        // The town is set before the search button, which geocodes the picked place.
        HostGeocoder.town = "Melaka";
        page.findViewById(R.id.btnspecialized).performClick();
        final Travel_Activity_Endless_RV_TravelMalaysia around = follow(page, Travel_Activity_Endless_RV_TravelMalaysia.class);
        AppTestSupport.waitFor(() -> !around.model_travels.isEmpty());
        assertEquals(Arrays.asList("Jonker Walk Night Market", "Nyonya Kitchen Melaka", "A Famosa Fort",
                "Muar Riverside Cafe", "Gunung Ledang Waterfall"), names(around));
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void aPlacePickedWithoutALocationFixIsSearched() {
        // No fix is simulated and onConnected is never called, yet a picked place is still
        // searched.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Specialized trips");
        Specialized_Trip_Page page =
                Robolectric.buildActivity(Specialized_Trip_Page.class, shadowOf(home).getNextStartedActivity()).create().get();

        page.findViewById(R.id.autocomplete).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_PLACE_NAME, "Melaka")
                .putExtra(Autocomplete.EXTRA_PLACE_LAT, 2.1944).putExtra(Autocomplete.EXTRA_PLACE_LNG, 102.2491));
        HostGeocoder.town = "Melaka";
        page.findViewById(R.id.btnspecialized).performClick();
        // The list's place name is the town the geocoder gave for the picked place.
        assertEquals("Melaka", follow(page, Travel_Activity_Endless_RV_TravelMalaysia.class).place_name);
    }
}
