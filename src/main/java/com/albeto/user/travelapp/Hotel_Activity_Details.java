/*
 * Shows one hotel's details as a set of swipeable tabs, once a chain of background tasks has
 * loaded the data those tabs need. onCreate applies the saved theme colors and language, reads the
 * intent extras and starts getCompanyID. That task resolves company_id, hotel_id and
 * payment_method, then starts HotelDetails, HotelFacilities and Travel_Item_Rating. The rating
 * task starts Travel_Item_Review, which starts getVideoList, which builds the tabs. Each task
 * writes its reply into a JSON string field, and TabPagerAdapter reads those fields when it
 * creates a page's fragment.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Hotel_Activity_Details extends AppCompatActivity {

	/**
	 * Language code read from preferences, "en" when unset; the rating and review requests add a
	 * language parameter only when it is exactly "zh".
	 */
	String language;
	DrawerLayout drawer;
	int transparent_color;
	/**
	 * Post id from the intent; used in the owner lookup, the rating, review and video URLs, and
	 * passed to several fragments.
	 */
	String pid;
	String search_by;
	/**
	 * Numeric form of search_by, set at the end of onCreate: eat 1, play 2, see 3, shop 4, stay or
	 * any other value 5.
	 */
	int search_by_int;
	RecyclerView rv_drawer,rv_additional_drawer;
	ArrayList<Drawer_Item_Model> drawer_item_models=new ArrayList<Drawer_Item_Model>();
	/**
	 * Shared progress dialog, created in getCompanyID.onPreExecute and dismissed by whichever task
	 * ends the chain.
	 */
	ProgressDialog pd_all;
	/**
	 * Login status read once in onCreate; "1" makes onResume start agent polling and onPause
	 * remove it.
	 */
	String status;
	Login_Page_Activity_Travel login_page_activity_travel;
	private TabLayout tab_layout;
	ViewPager viewPager;
	/**
	 * Tab titles in page order; its size is the adapter's page count, so its order must match the
	 * branches of TabPagerAdapter.getItem.
	 */
	ArrayList<String> tabList=new ArrayList<>();
	private TabPagerAdapter tabPagerAdapter;
	/**
	 * Written by the tasks on background threads and read on the UI thread when fragments are
	 * created; each stays null until its task stores a reply.
	 */
	String hoteldetails_introjson,hotelfacilities_json,travelreview_introjson,travelrating_introjson,place_name,post_name,travelvideo_json;
	/**
	 * Owner lookup JSON from the intent, "" when the extra is absent; empty makes getCompanyID
	 * fetch it from the server instead.
	 */
	String companydetails_json;
	/**
	 * Set by getCompanyID; hotel_id is part of every cache key in HotelDetails and
	 * HotelFacilities, and payment_method starts as the intent extra and is replaced when a lookup
	 * succeeds.
	 */
	String company_id,hotel_id,payment_method;
	String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
	/**
	 * Set to 0 in onCreate and passed unchanged to the overview and room-rate fragments.
	 */
	int calendar_open;
	/**
	 * Resources of a locale-wrapped context, so tab titles follow the chosen language rather than
	 * the device's.
	 */
	Resources resources_language;
	Context context_language;
	/**
	 * Taken from "result.count" in the video reply; 0 gives five tabs and any other value six, and
	 * it stays 0 if the reply does not parse.
	 */
	int count_video;
	/**
	 * Created only inside checkingAgentStatus when status is "1"; null otherwise.
	 */
	Handler handlerCheckAgent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Colors are stored as strings and later given to Color.parseColor, so they must be color
		// strings such as "#rrggbb".
		SharedPreferences sharedPrefColor = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
		primary_color=sharedPrefColor.getString("primary","null");
		secondary_color=sharedPrefColor.getString("secondary","null");
		tertiary_color=sharedPrefColor.getString("tertiary","null");
		button_color=sharedPrefColor.getString("button","null");
		title_color=sharedPrefColor.getString("title","null");
		dashboard_color=sharedPrefColor.getString("dashboard","null");
		nav_top_color=sharedPrefColor.getString("nav_top","null");
		logo_color=sharedPrefColor.getString("logo","null");
		icon_color=sharedPrefColor.getString("icon","null");
		toolbar_color=sharedPrefColor.getString("toolbar","null");
		transparent_color=sharedPrefColor.getInt("transparent",0);

		SharedPreferences sharedPrefLanguage = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
		language=sharedPrefLanguage.getString("language","en");
		LocaleHelper.getLanguage(this);
		// Later string lookups go through resources_language, which carries the chosen locale.
		context_language=LocaleHelper.setLocale(this, language);
		resources_language=context_language.getResources();
		// Extras are read before setContentView; search_by and the other strings come straight
		// from the caller.
		Intent intent= getIntent();
		pid=intent.getExtras().getString("PID");
		search_by=intent.getExtras().getString("SEARCH_BY");
		place_name=intent.getExtras().getString("PLACE_NAME");
		post_name=intent.getExtras().getString("POST_NAME");
		payment_method=intent.getExtras().getString("PAYMENT_METHOD");
		companydetails_json=intent.getExtras().getString("COMPANY_DETAILS","");
		calendar_open=0;
		setContentView(R.layout.travel_details_layout);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close
		);

		drawer.addDrawerListener(toggle);
		toggle.syncState();
		// The toggle is synced and then its indicator turned off, so the toolbar shows no drawer
		// button; the drawer opens from the menu item in onOptionsItemSelected.
		toggle.setDrawerIndicatorEnabled(false);

		// Status bar coloring uses calls added in API 21, so older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The match is exact and case-sensitive: "#ffffff" gets a black status bar, while
			// "#FFFFFF" or any other value uses the toolbar color itself.
			if(nav_top_color.equals("#ffffff")){

				window.setStatusBarColor(getResources().getColor(R.color.black));
			}else{
				window.setStatusBarColor(Color.parseColor(nav_top_color));
			}

		}
		rv_drawer=(RecyclerView) findViewById(R.id.rv_drawer);
		rv_additional_drawer=(RecyclerView) findViewById(R.id.rv_additional_drawer);
		login_page_activity_travel=new Login_Page_Activity_Travel();
		status=login_page_activity_travel.getPreferences(this,"status");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tab_layout = (TabLayout) findViewById(R.id.tab_layout);

		RelativeLayout rl_separator= (RelativeLayout) findViewById(R.id.separator);
		// The tab indicator and the separator strip both take the primary color; the separator
		// gets it through a plain rectangular GradientDrawable.
		tab_layout.setSelectedTabIndicatorColor(Color.parseColor(primary_color));
		GradientDrawable shape_before = new GradientDrawable();
		shape_before.setShape(GradientDrawable.RECTANGLE);
		shape_before.setColor(Color.parseColor(primary_color));
		rl_separator.setBackgroundDrawable(shape_before);
		// Starting the chain before search_by_int is set is fine: the rating task that first reads
		// it is started from getCompanyID.onPostExecute on the UI thread, which cannot run until
		// onCreate returns.
		new getCompanyID().execute();
		// Worked case: SEARCH_BY "shop" gives 4, while "stay", "hotel" or any other string gives
		// 5.
		if(search_by.equals("eat")){
			search_by_int=1;
		}else if(search_by.equals("play")){
			search_by_int=2;
		}
		else if(search_by.equals("see")){
			search_by_int=3;
		}
		else if(search_by.equals("shop")){
			search_by_int=4;
		}else if(search_by.equals("stay")){
			search_by_int=5;
		}else{
			search_by_int=5;
		}

	}

	/**
	 * Called from getVideoList.onPostExecute once the video count is known; titles are appended to
	 * tabList, and the video tab is added only when count_video is non-zero.
	 */
	public void Configure_Tab(){
		if(count_video==0){
			tabList.add(resources_language.getString(R.string.travel_overview));
			tabList.add(resources_language.getString(R.string.travel_review));
			tabList.add(resources_language.getString(R.string.hotel_room));
			tabList.add(resources_language.getString(R.string.hotel_facilities));
			tabList.add(resources_language.getString(R.string.hotel_gallery));

		}else{
			tabList.add(resources_language.getString(R.string.travel_overview));
			tabList.add(resources_language.getString(R.string.travel_review));
			tabList.add(resources_language.getString(R.string.hotel_room));
			tabList.add(resources_language.getString(R.string.hotel_facilities));
			tabList.add(resources_language.getString(R.string.hotel_gallery));
			tabList.add(resources_language.getString(R.string.travel_video));
		}
		// The adapter's page count comes from tabList, so the titles must be added before it is
		// attached.
		tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(tabPagerAdapter);
		tab_layout.setTabsFromPagerAdapter(tabPagerAdapter);
		// Linking the TabLayout to the ViewPager keeps the selected tab and the visible page in
		// step, with titles taken from getPageTitle.
		tab_layout.setupWithViewPager(viewPager);
	}
	/**
	 * Builds the full-screen loading dialog used as pd_all; it is non-cancelable, so only code can
	 * close it.
	 */
	public static ProgressDialog createProgressDialog(Context mContext){
		ProgressDialog dialog = new ProgressDialog(mContext);
		// show can throw BadTokenException when the activity's window is no longer valid; the
		// exception is ignored, and the dialog is still configured and returned.
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {

		}
		dialog.setCancelable(false);
		// ColorDrawable(0) is fully transparent, so only the progressdialog layout is drawn over
		// the screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.progressdialog);
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_travel, menu);
		// Return true to display menu
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuRight) {
			// toggle the right-hand drawer
			if (drawer.isDrawerOpen(5)) {
				drawer.closeDrawer(5);
			}
			else {
				drawer.openDrawer(5);
			}
			// Returning true marks the menu press as handled, so the superclass does not process
			// it again.
			return true;

		}

		return super.onOptionsItemSelected(item);

	}
	/**
	 * Language is read again on every resume, so a change made on another screen reaches later
	 * title lookups; tabs already built keep their old titles.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sharedPrefLanguage = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
		language=sharedPrefLanguage.getString("language","en");
		LocaleHelper.getLanguage(this);
		context_language=LocaleHelper.setLocale(this, language);
		resources_language=context_language.getResources();

		// Polling is started on each resume and stopped in onPause, so it runs only while this
		// screen is in the foreground.
		if(status.equals("1")){
			checkingAgentStatus();
		}

		// The drawer lists are rebuilt on every resume with the current login status.
		DrawerItem drawerItem=new DrawerItem();
		drawerItem.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
	}
	@Override
	public void onPause() {
		super.onPause();
		if (status.equals("1")) {
			handlerCheckAgent.removeMessages(0);
		}
	}
	/**
	 * Reads the login status again instead of using the field; when it is "1", a new Handler runs
	 * a check 5000 ms later and then every 5000 ms after that.
	 */
	private void checkingAgentStatus(){
		Login_Page_Activity_Travel LPA = new Login_Page_Activity_Travel();
		String status = LPA.getPreferences(this, "status");
		Log.d("status", status);
		if (status.equals("1")) {
			handlerCheckAgent = new Handler();
			handlerCheckAgent.postDelayed(new Runnable() {
				@Override
				public void run() {

					if(status.equals("1")) {

						SharedPreferences sharedPrefLogin = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
						String agent = sharedPrefLogin.getString("agent", "");
						// AgentCheckingClass is called only when the saved agent value is neither
						// empty nor the text "null".
						if (!agent.equals("") && !agent.equals("null")) {

							AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
							agentCheckingClass.checkingAgentStatus(Hotel_Activity_Details.this);
						}
					}

					// The runnable reschedules itself whatever the agent value, so polling goes on
					// until onPause removes the pending message.
					handlerCheckAgent.postDelayed(this, 5000);
				}
			}, 5000);
		}
	}
	/**
	 * A FragmentStatePagerAdapter calls getItem when it needs a page and may drop off-screen
	 * pages; each call builds a new fragment from the field values at that moment.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Positions follow tabList: 0 overview, 1 review, 2 rooms, 3 facilities, 4 gallery, 5
			// video.
			if (position == 0){
				return Hotel_Details_OverView_Fragment_Travel.newInstance(hoteldetails_introjson,calendar_open,company_id,search_by,place_name,pid,post_name,travelvideo_json,payment_method);
			}else if (position==1){
				return Hotel_Details_Review_Fragment.newInstance(travelreview_introjson,travelrating_introjson,search_by_int,pid,place_name,post_name);
			}
			else if (position==2){
				return Hotel_Details_RoomRates_Fragment.newInstance(hoteldetails_introjson,calendar_open,company_id,payment_method);
			}
			else if (position==3){
				return Hotel_Details_Facilities_Fragment.newInstance(hotelfacilities_json);
			}
			else if (position==4){
				return Hotel_Details_Gallery_Fragment.newInstance(hoteldetails_introjson);
			}
			else if (position==5){
				// Reached only when count_video is non-zero, since only then does tabList hold a
				// sixth title.
				return Travel_Details_Video_Fragment.newInstance(travelvideo_json,place_name,post_name,pid,search_by_int,"parent","");
			}
			else{
				// Fallback for any other position; getCount never exceeds six, so it is not
				// reached in normal paging.
				return Hotel_Details_OverView_Fragment_Travel.newInstance(hoteldetails_introjson,calendar_open,company_id,search_by,place_name,pid,post_name,travelvideo_json,payment_method);
			}
		}

		@Override
		public int getCount() {
			// Page count follows tabList, which stays empty until Configure_Tab runs, so the pager
			// shows nothing before then.
			return tabList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabList.get(position);
		}
	}
	/**
	 * Last link of the chain: fetches the video list, records its count and then builds the tabs.
	 */
	public class getVideoList extends AsyncTask<String, String, String> {

		String success;
		int product_count;
		boolean no_connection = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String doInBackground(String... params) {
			SharedPreferences sharedPrefLogin = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
			String akey = sharedPrefLogin.getString("aKey", "");
			String url;
			// place_name, pid and post_name are inserted into the path as they are; only spaces are
			// escaped.
			url="https://guide-portal.example/on/video/"+place_name+"/"+pid+"/@"+post_name+"/d-only?";
			url = url.replace(" ", "%20");

			System.out.print(url);
			String result = null;
			HttpURLConnection con = null;
			BufferedReader in = null;
			try {

				URL obj = new URL(url);
				con = (HttpURLConnection) obj.openConnection();

				// optional default is GET
				con.setRequestMethod("GET");

				int responseCode = con.getResponseCode();
				System.out.println("\nSending 'GET' request to URL : " + url);
				System.out.println("Response Code : " + responseCode);

				in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();

				// readLine drops line breaks, so the reply is joined into one line; this is
				// harmless for JSON.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				//print result
				System.out.println(response.toString());

				// The raw body is kept before parsing, so the overview and video fragments receive
				// it even when it lacks a count.
				travelvideo_json = response.toString();
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(response.toString());
					JSONObject result_json=jsonObj.getJSONObject("result");
					// A JSONException here leaves count_video as it was, which from a fresh start
					// means five tabs.
					count_video=result_json.getInt("count");
				} catch (JSONException e) {
					e.printStackTrace();
				}




			} catch (IOException e) {
				Log.e("error", "cannot fetch data 1");
				no_connection = true;
			} finally {
				if (in != null) {
					try {
						// The reader may already be closed by the normal path; closing a
						// BufferedReader again has no effect.
						in.close();
					} catch (IOException e) {
						Log.e("error", "cannot close reader");
					}
				}
				if (con != null) {
					con.disconnect();
				}
			}
			// Always null; the outcome travels through travelvideo_json, count_video and
			// no_connection.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On an I/O failure no tabs are built; pd_all is dismissed on both branches, which
			// ends the loading state.
			if (no_connection) {
				connection_alert();

			} else {
				Configure_Tab();
			}
			pd_all.dismiss();
		}

	}
	/**
	 * Shown by every task on an I/O failure; the tasks call it from onPostExecute, so it runs on
	 * the UI thread as dialogs require.
	 */
	public void connection_alert() {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle("No Internet Connection");
		builder1.setMessage("You need to have mobile data or Wifi to access this");
		builder1.setNegativeButton(
				"OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});


		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
	/**
	 * Fetches the rating summary and, on success, starts the review task.
	 */
	public class Travel_Item_Rating extends AsyncTask<String, String, String> {

		boolean no_connection = false;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String url;
			// Worked case: language "zh" appends "&lang=3"; "en" or any other code appends
			// nothing.
			String lang="";
			if(language.equals("zh")){
				lang="&lang=3";
			}
			// For search_by "eat" the rVal value begins "info_detailsSummary_6_1_", followed by
			// pid, a fixed suffix and the optional language parameter.
			url = "https://guide-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsSummary_6_" + search_by_int + "_" + pid + "_" + "t0409"+lang;
			url = url.replace(" ", "%20");
			String result = null;
			try {

				URL obj = new URL(url);

				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				// optional default is GET
				con.setRequestMethod("GET");

				int responseCode = con.getResponseCode();
				System.out.println("\nSending 'GET' request to URL : " + url);
				System.out.println("Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				// Stored only after the whole body is read; on failure the field keeps its earlier
				// value.
				travelrating_introjson = response.toString();
			} catch (IOException e) {
				Log.e("error", "cannot fetch data 1");
				no_connection = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A failure ends the chain here and closes pd_all; success moves on to the review
			// listing.
			if (no_connection) {
				connection_alert();
				pd_all.dismiss();

			} else {
				new Travel_Item_Review().execute();
			}

		}
	}
	/**
	 * Same request shape as Travel_Item_Rating but for the review listing; on success it starts
	 * getVideoList.
	 */
	public class Travel_Item_Review extends AsyncTask<String, String, String> {

		boolean no_connection = false;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String url;
			String lang="";
			if(language.equals("zh")){
				lang="&lang=3";
			}
			// Differs from the rating URL only in the "info_detailsListing" segment.
			url = "https://guide-portal.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_" + "t0409" + lang;
			url = url.replace(" ", "%20");
			String result = null;
			try {

				URL obj = new URL(url);

				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				// optional default is GET
				con.setRequestMethod("GET");

				int responseCode = con.getResponseCode();
				System.out.println("\nSending 'GET' request to URL : " + url);
				System.out.println("Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				// The review fragment later receives this together with travelrating_introjson.
				travelreview_introjson = response.toString();
			} catch (IOException e) {
				Log.e("error", "cannot fetch data 1");
				no_connection = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On failure the dialog is closed here, since getVideoList, which would close it, is
			// never started.
			if (no_connection) {
				connection_alert();
				pd_all.dismiss();

			} else {
				new getVideoList().execute();
			}

		}
	}
	/**
	 * Loads the hotel details, reusing a copy cached in the "HotelListJSON" preferences when it
	 * was saved less than an hour ago; nothing in the chain waits for it.
	 */
	public class HotelDetails extends AsyncTask<String, String, String> {

		String success;
		boolean no_connection = false;
		String error;

		@Override
		protected void onPreExecute() {

		}

		protected String doInBackground(String... params) {

			Calendar c = Calendar.getInstance();
			// "kk" is the 1–24 hour field; the timestamp has minute precision, and it is saved and
			// compared in this same format.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm",Locale.US);

			String strTime = sdf.format(c.getTime());

			SharedPreferences sharedPrefHotelList = getSharedPreferences("HotelListJSON",
					MODE_PRIVATE);
			String hotel_details_introjson_data=sharedPrefHotelList.getString(hotel_id+"_hoteldetails","");//default value
			// When the saved time is absent, the current time is used, so diff is 0. The cache
			// check below then also requires the saved time to exist.
			String datesave=sharedPrefHotelList.getString(hotel_id+"_hoteldetails_datesave",strTime);//default value
			if(datesave.equals("")){
				datesave=strTime;
			}
			// diff stays 0 if either timestamp fails to parse, and such a cache entry then counts
			// as fresh.
			long diff = 0;

			try {
				Date date_format = sdf.parse(strTime);
				Calendar calendar1 = Calendar.getInstance();
				calendar1.setTime(date_format);

				Date save_new = sdf.parse(datesave);
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(save_new);
				long milliseconds1 = calendar1.getTimeInMillis();
				long milliseconds2 = calendar2.getTimeInMillis();
				diff = milliseconds1 - milliseconds2;

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// diff is now minus the saved time, so a saved time in the past gives a positive
			// value. For example, saved 3 hours ago gives 3, and 27 hours ago gives 27.
			long diffHours = diff / (60 * 60 * 1000);



			// reuse the cached details while the saved timestamp is less than an hour away
			if(!hotel_details_introjson_data.equals("") &&sharedPrefHotelList.contains(hotel_id+"_hoteldetails_datesave") &&diffHours<1){
				// Integer division truncates: saved 59 minutes ago gives 0 hours and the cache is
				// used, while 60 minutes gives 1 and a new request is made; a saved time in the
				// future gives a negative value and also uses the cache.
				hoteldetails_introjson=hotel_details_introjson_data;
			}else{
				// The form body starts with "&" and the values are appended unencoded, e.g.
				// company_id "7" and hotel_id "12" give "&company_id=7&hotel_id=12", 25 bytes.
				String postData="";
				postData+="&company_id="+company_id;
				postData+="&hotel_id="+hotel_id;

				// The Content-Length header is taken from the body's UTF-8 byte count.
				int postDataLength = postData.getBytes(Charset.forName("UTF-8")).length;
				try {

					String url = "https://reservations-api.example/hotelbookingdev/hotel/?form=HotelApps&action=hoteldetail";

					URL obj = new URL(url);
					HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

					// add request header
					conn.setRequestMethod("POST");

					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("charset", "utf-8");
					conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
					conn.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					wr.writeBytes(postData);
					wr.flush();
					wr.close();

					// For an HTTP error status, getInputStream throws an IOException, which the
					// outer catch turns into no_connection.
					int responseCode = conn.getResponseCode();
					System.out.println("\nSending 'POST' request to URL : " + url);
					System.out.println("Post parameters : " + postData);
					System.out.println("Response Code : " + responseCode);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String inputLine;
					StringBuilder response = new StringBuilder();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();

					//print result
					System.out.println("Result : " + response.toString());
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(response.toString());
						// A reply with an "error" key leaves both the field and the cache
						// untouched.
						if(jsonObj.has("error")){
							error=jsonObj.getString("error");
						}else{
							error="none";
							hoteldetails_introjson=jsonObj.toString();

							String hotel_details_introjson_data_save=hoteldetails_introjson;
							JSONObject result_json=new JSONObject(hoteldetails_introjson).getJSONObject("result");
							SharedPreferences sharedPrefHotelListSave = getSharedPreferences("HotelListJSON",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPrefHotelListSave.edit();
							editor.putString(hotel_id+"_hoteldetails",hotel_details_introjson_data_save);
							// The cache time saved is this request's start time, to the minute.
							editor.putString(hotel_id+"_hoteldetails_datesave",strTime);
							editor.apply();

						}
					} catch (JSONException e) {
						Log.e("error", "cannot fetch data 0" + e);
					}

				} catch (IOException e) {
					Log.e("error", "cannot fetch data 1");
					no_connection = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only network failures are reported here; pd_all belongs to the chain and is not
			// touched.
			if (no_connection) {
				connection_alert();

			}
		}
	}

	/**
	 * Same cache-or-fetch logic as HotelDetails, using its own endpoint and keys in the same
	 * "HotelListJSON" file; the key suffixes keep the two entries apart.
	 */
	public class HotelFacilities extends AsyncTask<String, String, String> {

		String success;
		boolean no_connection = false;
		String error;

		@Override
		protected void onPreExecute() {

		}

		protected String doInBackground(String... params) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm",Locale.US);

			String strTime = sdf.format(c.getTime());

			SharedPreferences sharedPrefHotelList = getSharedPreferences("HotelListJSON",
					MODE_PRIVATE);
			String hotel_facilities_introjson_data=sharedPrefHotelList.getString(hotel_id+"_hotelfacilitiesdetails","");//default value
			// A missing timestamp defaults to now, so diff is 0 and the contains check below
			// decides.
			String datesave=sharedPrefHotelList.getString(hotel_id+"_hotelfacilitiesdetails_datesave",strTime);//default value
			if(datesave.equals("")){
				datesave=strTime;
			}
			long diff = 0;

			try {
				Date date_format = sdf.parse(strTime);
				Calendar calendar1 = Calendar.getInstance();
				calendar1.setTime(date_format);

				Date save_new = sdf.parse(datesave);
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(save_new);
				long milliseconds1 = calendar1.getTimeInMillis();
				long milliseconds2 = calendar2.getTimeInMillis();
				diff = milliseconds1 - milliseconds2;

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Same truncating hour count as in HotelDetails: under 60 minutes gives 0.
			long diffHours = diff / (60 * 60 * 1000);



			// reuse the cached facilities while the saved timestamp is less than an hour away
			if(!hotel_facilities_introjson_data.equals("") &&sharedPrefHotelList.contains(hotel_id+"_hotelfacilitiesdetails_datesave") &&diffHours<1){
				// Cached text is used as stored, without reparsing.
				hotelfacilities_json=hotel_facilities_introjson_data;
			}else{



				String postData="";

				postData+="&company_id="+company_id;
				postData+="&hotel_id="+hotel_id;

				int postDataLength = postData.getBytes(Charset.forName("UTF-8")).length;
				try {

					String url = "https://reservations-api.example/hotelbookingdev/hotel/?form=miscapps&action=facilitylist&platform=travel";

					URL obj = new URL(url);
					HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

					// add request header
					conn.setRequestMethod("POST");

					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("charset", "utf-8");
					conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
					conn.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					wr.writeBytes(postData);
					wr.flush();
					wr.close();

					int responseCode = conn.getResponseCode();
					System.out.println("\nSending 'POST' request to URL : " + url);
					System.out.println("Post parameters : " + postData);
					System.out.println("Response Code : " + responseCode);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String inputLine;
					StringBuilder response = new StringBuilder();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();

					//print result
					System.out.println("Result : " + response.toString());
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(response.toString());
						if(jsonObj.has("error")){
							error=jsonObj.getString("error");
						}else{
							error="none";
							// Stored only for replies without an "error" key, and saved together
							// with the request time.
							hotelfacilities_json=jsonObj.toString();
							String hotel_facilities_introjson_data_save=hotelfacilities_json;
							SharedPreferences sharedPrefHotelListSave = getSharedPreferences("HotelListJSON",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPrefHotelListSave.edit();
							editor.putString(hotel_id+"_hotelfacilitiesdetails",hotel_facilities_introjson_data_save);
							editor.putString(hotel_id+"_hotelfacilitiesdetails_datesave",strTime);
							editor.apply();
						}
					} catch (JSONException e) {
						Log.e("error", "cannot fetch data 0" + e);
					}

				} catch (IOException e) {
					Log.e("error", "cannot fetch data 1");
					no_connection = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Failures here show an alert but do not stop the tab setup.
			if (no_connection) {
				connection_alert();

			}
		}
	}
	/**
	 * First link of the chain: resolves the company, hotel and payment ids, then starts the three
	 * data tasks.
	 */
	public class getCompanyID extends AsyncTask<String, String, String> {

		String success;
		boolean no_connection = false;
		String error;

		@Override
		protected void onPreExecute() {

			// The dialog created here stays up through the whole request chain and is dismissed
			// in getVideoList.onPostExecute, or where a failure earlier in the chain stops it.
			pd_all=createProgressDialog(Hotel_Activity_Details.this);
			pd_all.show();
		}

		protected String doInBackground(String... params) {
			// Details supplied through the intent skip the network and are parsed the same way as
			// a server reply.
			if(companydetails_json.equals("")) {
				String postData = "";
				// The body carries only the post id, e.g. "&post_id=" followed by pid.
				postData += "&post_id=" + pid;
				int postDataLength = postData.getBytes(Charset.forName("UTF-8")).length;
				try {

					String url = "https://reservations-api.example/hotelbookingdev/hotel/?form=miscapps&action=showowner";

					URL obj = new URL(url);
					HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

					// add request header
					conn.setRequestMethod("POST");

					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("charset", "utf-8");
					conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
					conn.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					wr.writeBytes(postData);
					wr.flush();
					wr.close();

					int responseCode = conn.getResponseCode();
					System.out.println("\nSending 'POST' request to URL : " + url);
					System.out.println("Post parameters : " + postData);
					System.out.println("Response Code : " + responseCode);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String inputLine;
					StringBuilder response = new StringBuilder();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();

					//print result
					System.out.println("Result : " + response.toString());
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(response.toString());
						// When the reply has an "error" key, the ids are left unchanged, null
						// unless the intent supplied payment_method. The chain then stops in
						// onPostExecute, because error is not "none".
						if (jsonObj.has("error")) {
							error = jsonObj.getString("error");
						} else {
							error = "none";
							JSONObject result = jsonObj.getJSONObject("result");
							company_id = result.getString("company_id");
							hotel_id = result.getString("hotel_id");
							payment_method = result.getString("payment_method");
						}
					} catch (JSONException e) {
						Log.e("error", "cannot fetch data 0" + e);
					}

				} catch (IOException e) {
					Log.e("error", "cannot fetch data 1");
					no_connection = true;
				}
			}else{
				// This branch does no I/O, so no_connection stays false and only error decides the
				// outcome.
				try {
					JSONObject jsonObj = new JSONObject(companydetails_json);
					if (jsonObj.has("error")) {
						error = jsonObj.getString("error");
					} else {
						error = "none";
						JSONObject result = jsonObj.getJSONObject("result");
						company_id = result.getString("company_id");
						hotel_id = result.getString("hotel_id");
						payment_method = result.getString("payment_method");
					}
				} catch (JSONException e) {
					Log.e("error", "cannot fetch data 0" + e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Three outcomes: a network failure shows the alert and closes the dialog; an error
			// reply or unparseable JSON (error still null, and "none".equals(null) is false)
			// closes it silently; otherwise the data tasks start.
			if (no_connection) {
				connection_alert();
				pd_all.dismiss();

			} else if (!"none".equals(error)) {
				pd_all.dismiss();
			} else {
				// Started from the UI thread after onCreate has returned, so search_by_int and the
				// ids are set by the time these tasks read them.
				new HotelDetails().execute();
				new HotelFacilities().execute();
				new Travel_Item_Rating().execute();

			}
		}
	}

}
