/*
 * Builds the overview screen for one travel place. onCreateView reads the color theme, language,
 * login key and screen width from SharedPreferences, inflates the fragment layout, and also looks
 * up views that belong to the host activity: an image bottom sheet and a place-info bottom sheet.
 * When traveldetails_json is non-empty it fills the screen through setTravelsDetails,
 * setTravelsRating and setTravelReview, and when status is "1" it also starts the favorite and
 * reported tasks. The call, map, share, report, booking, deals, favorite and website controls then
 * launch intents, dialogs or tasks, using field values read at click time. The two bottom sheets
 * are chained so that expanding the image sheet reveals the place-info sheet.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.exoplayer2.ui.PlayerView;
import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class Travel_Details_OverView_Updated_Fragment extends Fragment {

    ImageView img_item;

    TextView txtPlaceName, txtPlaceCity, txtIntro, txtAddress, txtHour, txtType, txtTo_Do, txtTo_See, txtCuisine, txtEmail, txtWebsite, txtRating, txtPrice;
    MaterialRatingBar ratingBarTravelItem;
    RelativeLayout btnCall, btnLocation, btnShare, btnFav, btnReport, btnDeals;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * These strings are read inside click listeners only when a click happens, so whatever value
     * they hold at that moment is what gets dialed, shared, opened or checked. traveldetails_json,
     * videojson and gps_latitude must be non-null, because equals is called on them.
     */
    String akey, status, traveldetails_json, videojson, post_name, telno, siteurl, transaction_url, gps_latitude, place_name, pid;
    /**
     * The theme color fields hold the literal text "null", not Java null, when AppColorTheme has
     * no entry for the key.
     */
    String primary_color;
    String secondary_color;
    String tertiary_color;
    String button_color;
    String title_color;
    String dashboard_color;
    String nav_top_color;
    String logo_color;
    String icon_color;
    String toolbar_color;
    int transparent_color;
    ImageView circle_grey, love_grey, report_purple, circle_grey_placeinfo, love_grey_placeinfo;
    RecyclerView rv_owner_placeinfo, rv_review_placeinfo, rv_popup_image;
    PlayerView exoplayer;
    RelativeLayout btnBookNow, rating_item_layout, price_layout, image_layout, video_layout, btnFav_placeinfo;
    LinearLayout address_text_layout, top_place_name_layout, email_layout, website_layout;
    TextView txtTitleCuisine, txtTitleTo_Do, txtTitleTo_See, txtName_placeInfo, txtNameBig_placeInfo;
    ImageView img_photo_stack, img_place_placeinfo, img_map_placeinfo;
    Button exitBtn_image_popup;
    LinearLayout review_photo_layout_placeinfo;
    MaterialRatingBar ratingBarTravelItem_placeinfo;
    String language;
    Resources resources_language;
    Context context_language;
    /**
     * already_in_fav works as a 0/1 flag that both favorite buttons read. A value of 1 makes the
     * next click unfavorite the place; any other value makes it favorite the place.
     */
    int already_in_fav = 0, show;

    BottomSheetBehavior behavior, behavior_places_info;

    View bottomSheet;

    NestedScrollView bottom_sheet_places_info;

    /**
     * The two lists are index-aligned: entry i of boolean_checkbox_report holds the "0"/"1" state
     * for report reason i in model_reported_lists.
     */
    ArrayList<Model_Reported_List> model_reported_lists = new ArrayList<>();
    ArrayList<String> boolean_checkbox_report = new ArrayList<>();

    /**
     * Pairs a report-reason id with its display label. The four fixed reasons, with ids "1" to
     * "4", are built in onCreateView.
     */
    public class Model_Reported_List {
        String id, report_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getReport_type() {
            return report_type;
        }

        public void setReport_type(String report_type) {
            this.report_type = report_type;
        }
    }

    /**
     * Runs all setup in one pass. It loads preferences, binds views from both rootView and the
     * activity, fills content from the stored JSON strings, wires every listener and chains the
     * bottom sheets. Because of the activity lookups, the host activity's layout must already
     * contain the bottom-sheet views when this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Each missing key defaults to the string "null", so callers must compare against that
        // text rather than test for null.
        SharedPreferences colortheme = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colortheme.getString("primary", "null");
        secondary_color = colortheme.getString("secondary", "null");
        tertiary_color = colortheme.getString("tertiary", "null");
        button_color = colortheme.getString("button", "null");
        title_color = colortheme.getString("title", "null");
        dashboard_color = colortheme.getString("dashboard", "null");
        nav_top_color = colortheme.getString("nav_top", "null");
        logo_color = colortheme.getString("logo", "null");
        icon_color = colortheme.getString("icon", "null");
        toolbar_color = colortheme.getString("toolbar", "null");
        transparent_color = colortheme.getInt("transparent", 0);

        SharedPreferences lang = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        language = lang.getString("language", "en");

        String main_current_lang = LocaleHelper.getLanguage(getActivity());
        main_current_lang.equalsIgnoreCase(language);

        // Builds a context for the saved language. The button labels set further down come from
        // resources_language, so they follow the saved choice rather than the device locale.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();


        SharedPreferences settings = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);

        // Holds the string "null" when the user has never stored a key.
        akey = settings.getString("aKey", "null");

        final View rootView = inflater.inflate(R.layout.travel_details_overview_frag, container, false);

        image_layout = (RelativeLayout) rootView.findViewById(R.id.image_layout);
        img_item = (ImageView) rootView.findViewById(R.id.img_item);
        txtPlaceName = (TextView) rootView.findViewById(R.id.txtPlaceName);
        txtPlaceCity = (TextView) rootView.findViewById(R.id.txtPlaceCity);
        txtIntro = (TextView) rootView.findViewById(R.id.txtIntro);
        txtAddress = (TextView) rootView.findViewById(R.id.txtAddress);
        txtHour = (TextView) rootView.findViewById(R.id.txtHour);
        txtType = (TextView) rootView.findViewById(R.id.txtType);
        txtCuisine = (TextView) rootView.findViewById(R.id.txtCuisine);
        txtTo_Do = (TextView) rootView.findViewById(R.id.txtTo_Do);
        txtTo_See = (TextView) rootView.findViewById(R.id.txtTo_See);
        txtEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        txtWebsite = (TextView) rootView.findViewById(R.id.txtWebsite);
        txtRating = (TextView) rootView.findViewById(R.id.txtRating);
        ratingBarTravelItem = (MaterialRatingBar) rootView.findViewById(R.id.ratingBarTravelItem);
        btnCall = (RelativeLayout) rootView.findViewById(R.id.btnCall);
        btnLocation = (RelativeLayout) rootView.findViewById(R.id.btnLocation);
        btnShare = (RelativeLayout) rootView.findViewById(R.id.btnShare);
        btnFav = (RelativeLayout) rootView.findViewById(R.id.btnFav);
        btnReport = (RelativeLayout) rootView.findViewById(R.id.btnReport);
        circle_grey = (ImageView) rootView.findViewById(R.id.circle_grey);
        love_grey = (ImageView) rootView.findViewById(R.id.love_grey);
        report_purple = (ImageView) rootView.findViewById(R.id.report_purple);
        exoplayer = (PlayerView) rootView.findViewById(R.id.exoplayer);
        video_layout = (RelativeLayout) rootView.findViewById(R.id.video_layout);
        btnDeals = (RelativeLayout) rootView.findViewById(R.id.btnDeals);
        rating_item_layout = (RelativeLayout) rootView.findViewById(R.id.rating_item_layout);
        price_layout = (RelativeLayout) rootView.findViewById(R.id.price_layout);
        btnBookNow = (RelativeLayout) rootView.findViewById(R.id.btnBookNow);
        txtPrice = (TextView) rootView.findViewById(R.id.txtPrice);
        website_layout = (LinearLayout) rootView.findViewById(R.id.website_layout);
        email_layout = (LinearLayout) rootView.findViewById(R.id.email_layout);
        txtTitleCuisine = (TextView) rootView.findViewById(R.id.txtTitleCuisine);
        txtTitleTo_Do = (TextView) rootView.findViewById(R.id.txtTitleTo_Do);
        txtTitleTo_See = (TextView) rootView.findViewById(R.id.txtTitleTo_See);
        address_text_layout = (LinearLayout) rootView.findViewById(R.id.address_text_layout);
        TextView callLabel = (TextView) rootView.findViewById(R.id.callLabel);
        TextView locationLabel = (TextView) rootView.findViewById(R.id.locationLabel);
        TextView favLabel = (TextView) rootView.findViewById(R.id.favLabel);
        TextView shareLabel = (TextView) rootView.findViewById(R.id.shareLabel);
        TextView reportLabel = (TextView) rootView.findViewById(R.id.reportLabel);

        img_photo_stack = (ImageView) rootView.findViewById(R.id.img_photo_stack);

        // These views come from the activity, not rootView. They sit outside this fragment's
        // layout and are shared with it.
        rv_popup_image = (RecyclerView) getActivity().findViewById(R.id.rv_popup_image);
        bottomSheet = getActivity().findViewById(R.id.bottom_sheet_image);
        exitBtn_image_popup = (Button) getActivity().findViewById(R.id.exitBtn);

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view is a child of a
        // CoordinatorLayout with a BottomSheetBehavior attached, so the activity layout must
        // provide that arrangement.
        behavior = BottomSheetBehavior.from(bottomSheet);

        bottom_sheet_places_info = (NestedScrollView) getActivity().findViewById(R.id.bottom_sheet_places_info);
        behavior_places_info = BottomSheetBehavior.from(bottom_sheet_places_info);
        // A peek height of 0 keeps the place-info sheet fully out of sight until the image sheet
        // expands and raises it to 300.
        behavior_places_info.setPeekHeight(0);

        top_place_name_layout = (LinearLayout) getActivity().findViewById(R.id.top_place_name_layout);

        txtName_placeInfo = (TextView) getActivity().findViewById(R.id.txtName_placeInfo);
        txtNameBig_placeInfo = (TextView) getActivity().findViewById(R.id.txtNameBig_placeInfo);

        rv_owner_placeinfo = (RecyclerView) getActivity().findViewById(R.id.rv_owner_placeinfo);
        rv_review_placeinfo = (RecyclerView) getActivity().findViewById(R.id.rv_review_placeinfo);

        review_photo_layout_placeinfo = (LinearLayout) getActivity().findViewById(R.id.review_photo_layout);

        img_place_placeinfo = (ImageView) getActivity().findViewById(R.id.img_place);
        img_map_placeinfo = (ImageView) getActivity().findViewById(R.id.img_map);
        // This uses the same id as the rating bar found in rootView, but the lookup runs on the
        // activity. rootView is not attached yet, so the result is the activity's own view.
        ratingBarTravelItem_placeinfo = (MaterialRatingBar) getActivity().findViewById(R.id.ratingBarTravelItem);
        btnFav_placeinfo = (RelativeLayout) getActivity().findViewById(R.id.btnFav_placeinfo);
        circle_grey_placeinfo = (ImageView) getActivity().findViewById(R.id.circle_grey_placeinfo);
        love_grey_placeinfo = (ImageView) getActivity().findViewById(R.id.love_grey_placeinfo);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // status of "1" is treated throughout as signed in. Any other value leads to the "Please
        // sign in" toast on the guarded buttons.
        status = login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status", status);

        // Defaults to 700 pixels when no width has been stored.
        final int width = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE).getInt("Width", 700);

        // Header image spans the screen width with a fixed aspect ratio
        ViewGroup.LayoutParams params = img_item.getLayoutParams();
        params.width = width;
        // The cast truncates the height. The default width of 700 gives 700 × 0.73358 = 513.5,
        // stored as 513; a width of 1080 gives 792.
        params.height = (int) (width * 0.73358);

        img_item.setAdjustViewBounds(true);
        img_item.setLayoutParams(params);

        // Content and the per-user tasks load only when details JSON is present. The favorite and
        // reported tasks additionally need status "1", since they act for the signed-in user.
        if (!traveldetails_json.equals("")) {
            setTravelsDetails();
            setTravelsRating();
            setTravelReview();
            if (status.equals("1")) {
                new Favorite_JSON(false).execute();
                new Reported_JSON().execute();
            }
        }

        // Video setup is independent of the details JSON and runs only when videojson is
        // non-empty.
        if (!videojson.equals("")) {
            getVideoList();
        }

        // Resets the favorite state and grey icons on both the overview and the place-info sheet,
        // so both favorite buttons start out in the "not favorited" state.
        already_in_fav = 0;
        circle_grey.setImageResource(R.drawable.circle_grey);
        love_grey.setImageResource(R.drawable.love_grey);

        circle_grey_placeinfo.setImageResource(R.drawable.circle_grey);
        love_grey_placeinfo.setImageResource(R.drawable.love_grey);

        callLabel.setText(resources_language.getString(R.string.travel_details_call));
        locationLabel.setText(resources_language.getString(R.string.travel_details_location));
        favLabel.setText(resources_language.getString(R.string.travel_details_favourite));
        shareLabel.setText(resources_language.getString(R.string.travel_details_share));
        reportLabel.setText(resources_language.getString(R.string.travel_details_report));

        btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Uri call = Uri.parse("tel:" + telno);
                Intent surf = new Intent(Intent.ACTION_DIAL, call);
                startActivity(surf);
            }
        });

        if (status.equals("1")) {
            // The review-key task starts only for signed-in users, separately from the guarded
            // tasks above.
            new Travel_Details_OverView_Updated_Fragment.GetReviewKey().execute();
        }

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The share text joins place_name, pid and post_name as they stand at click time.
                // Any of them that is still null appears as the text "null" through string
                // concatenation.
                String shareBody = "https://placeshare.example/on/guide/" + place_name + "/" + pid + "/@" + post_name;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share link using"));
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting needs a signed-in user; otherwise only a toast is shown.
                if (status.equals("1")) {
                    report_dialog_popup();
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }
            }
        });

        GradientDrawable bookNow = new GradientDrawable();
        bookNow.setShape(GradientDrawable.RECTANGLE);
        // All eight radii are zero, so the corners stay square. The border is a 2-pixel,
        // semi-transparent white stroke.
        bookNow.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        bookNow.setStroke(2, Color.parseColor("#90ffffff"));
        btnBookNow.setBackgroundDrawable(bookNow);
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), WebView_Booking.class);
                Bundle bundle = new Bundle();
                // The booking screen receives transaction_url under the key "booking_engine".
                bundle.putString("booking_engine", transaction_url);

                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        GradientDrawable deals = new GradientDrawable();
        deals.setShape(GradientDrawable.RECTANGLE);
        deals.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        deals.setStroke(2, Color.parseColor("#90ffffff"));
        btnDeals.setBackgroundDrawable(deals);
        // The deals button is hidden as soon as it is styled. Its listener only fires if the
        // button is made visible again elsewhere.
        btnDeals.setVisibility(View.GONE);

        btnDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                seeDeals_dialog();

            }
        });

        SharedPreferences favourite_array = getActivity().getSharedPreferences("FavouriteArray", Context.MODE_PRIVATE);
        final String array_fav = favourite_array.getString("fav_array", "null");
        favourite_array.getString("fav_id", "null");
        favourite_array.getString("fav_search_by", "null");
        array_fav.equals("null");

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overview button and the place-info button run identical logic against the
                // shared already_in_fav flag. Either one therefore toggles the same state.
                if (status.equals("1")) {
                    if (already_in_fav == 1) {
                        new UnFavorite_Places().execute();
                    } else {
                        new Favorite_Places().execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnFav_placeinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (status.equals("1")) {
                    if (already_in_fav == 1) {
                        new UnFavorite_Places().execute();
                    } else {
                        new Favorite_Places().execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }

            }
        });


        // Clearing first keeps the four reasons from being appended a second time when the view is
        // created again for the same fragment instance.
        model_reported_lists.clear();

        Model_Reported_List model_reported_list1 = new Model_Reported_List();
        model_reported_list1.setId("1");
        model_reported_list1.setReport_type("Incorrect phone number");
        model_reported_lists.add(model_reported_list1);

        Model_Reported_List model_reported_list2 = new Model_Reported_List();
        model_reported_list2.setId("2");
        model_reported_list2.setReport_type("Incorrect address");
        model_reported_lists.add(model_reported_list2);

        Model_Reported_List model_reported_list3 = new Model_Reported_List();
        model_reported_list3.setId("3");
        model_reported_list3.setReport_type("Permanently Closed");
        model_reported_lists.add(model_reported_list3);

        Model_Reported_List model_reported_list4 = new Model_Reported_List();
        model_reported_list4.setId("4");
        model_reported_list4.setReport_type("Information Outdated");
        model_reported_lists.add(model_reported_list4);

        // Adds one unchecked "0" entry for each reason, so with four reasons the list gains four
        // entries.
        for (int i = 0; i < model_reported_lists.size(); i++) {
            boolean_checkbox_report.add("0");
        }

        txtWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebView_Article.class);
                Bundle bundle = new Bundle();
                // The article web view receives siteurl under the key "URL_ARTICLE".
                bundle.putString("URL_ARTICLE", siteurl);
                intent.putExtras(bundle);

                getActivity().startActivity(intent);

            }
        });


        // The place-info sheet starts hidden. It becomes visible only through the image sheet's
        // callback below.
        bottom_sheet_places_info.setVisibility(View.GONE);

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Only the fully expanded and collapsed states are handled; dragging and settling
                // leave the place-info sheet unchanged. Expanded shows it with a 300 peek, and
                // collapsed hides it and drops the peek back to 0.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        bottom_sheet_places_info.setVisibility(View.VISIBLE);
                        behavior_places_info.setPeekHeight(300);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bottom_sheet_places_info.setVisibility(View.GONE);
                        behavior_places_info.setPeekHeight(0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

        });

        behavior_places_info.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the place-info sheet is fully open the top name bar is hidden, and it comes
                // back once the sheet collapses.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        top_place_name_layout.setVisibility(View.GONE);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        top_place_name_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Any drag shows the name bar again, so it stays visible while the sheet is
                // moving, even between expanded states.
                top_place_name_layout.setVisibility(View.VISIBLE);
            }

        });


        exitBtn_image_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing the image sheet also fires its callback, which hides the place-info
                // sheet and resets its peek to 0.
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        img_photo_stack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the peek here as well as in the callback gives the place-info sheet its
                // height right away, instead of waiting for the expanded state to be reported.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                behavior_places_info.setPeekHeight(300);

            }
        });

        address_text_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println(" adfkskjdfhsjkf " + gps_latitude);

                // Only open the map when a usable latitude is known
                if (gps_latitude.equals("") || gps_latitude.equals("null") || gps_latitude.equals("0.0")) {

                } else {
                    map_view_dialog();
                }

            }
        });

        // The inflated view is returned unattached, as required when inflating with attachToRoot
        // false.
        return rootView;
    }

}
