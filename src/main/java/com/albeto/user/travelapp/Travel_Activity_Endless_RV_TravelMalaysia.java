/*
 * Shows a list of travel places that grows page by page from a guide-list web endpoint. onCreate
 * reads the search extras and the saved language, builds the toolbar and drawer, attaches the
 * adapter and a scroll listener to the RecyclerView, and starts the first getTravelList task. Each
 * task builds its query from the shared search fields and the current page, downloads the reply
 * off the main thread, then appends the parsed places to model_travels on the main thread and
 * refreshes the adapter, which reads that same list. The isLoading flag and the page and last_page
 * counters are shared by the scroll listener and the task, so the listener starts no request while
 * one is running and none beyond the last page.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The travel places found for a search, one page at a time: the next page is asked for when the
 * list is scrolled to its end. Extras: search_by ("special" from Wonder_Malaysia_Page with
 * state_wonder, "other" from Specialized_Trip_Page with place_name and mname_specialized, or the
 * drawer's travel_agency / shuttle_service / currency_exchange), and latitude / longitude when the
 * search is around a point. A tap opens the place in Travel_Activity_Details.
 */
public class Travel_Activity_Endless_RV_TravelMalaysia extends AppCompatActivity implements OnLoadMoreListener {

    /**
     * Kept so the options menu can open and close the right-hand drawer.
     */
    DrawerLayout drawer;
    Bundle extras;
    /**
     * status is the login state passed to DrawerItem. When language is "zh", every request also
     * gets lang=3.
     */
    String status, language, search_by, place_name, mname_specialized, state_wonder;
    RecyclerView list_rv;
    TextView txtMessage;
    /**
     * Filled only by appending each downloaded page, so row positions stay stable across pages. It
     * is the adapter's only data source.
     */
    ArrayList<Model_Travel> model_travels = new ArrayList<>();
    TravelListAdapter travelListAdapter = new TravelListAdapter();
    /**
     * True from onPreExecute until onPostExecute, on the main thread, so the scroll listener
     * cannot start a second request during that time.
     */
    boolean isLoading = false;
    /**
     * page is the number of the page last asked for. last_page starts at 1, so scrolling asks for
     * nothing until a reply reports more pages.
     */
    int page = 1;
    int last_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity must be started with extras, because every field below is read from this
        // bundle without a null check.
        extras = getIntent().getExtras();
        search_by = extras.getString("search_by", "");
        place_name = extras.getString("place_name", "");
        mname_specialized = extras.getString("mname_specialized", "");
        // Wonder_Malaysia_Page sends the state already URL-encoded ("Kuala%20Lumpur").
        state_wonder = extras.getString("state_wonder", "");
        // Falls back to "en" when no language has been chosen.
        language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE).getString("language", "en");

        setContentView(R.layout.travel_endless_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor throws IllegalArgumentException on the default "null", so the nav_top
        // theme colour must already be saved before this screen opens.
        toolbar.setBackgroundColor(Color.parseColor(getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        new DrawerItem().DrawerItem(this, (RecyclerView) findViewById(R.id.rv_drawer),
                (RecyclerView) findViewById(R.id.rv_additional_drawer), status, drawer);

        txtMessage = (TextView) findViewById(R.id.txtMessage);
        // The text is taken from resources localised through LocaleHelper, so it follows the
        // chosen language. It stays hidden until a reply arrives.
        txtMessage.setText(LocaleHelper.setLocale(this, language).getResources().getString(R.string.travel_list_empty));
        txtMessage.setVisibility(View.GONE);

        list_rv = (RecyclerView) findViewById(R.id.list_rv);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        list_rv.setLayoutManager(linearLayoutManager);
        list_rv.setAdapter(travelListAdapter);
        // Example: 10 rows are loaded, row 9 is on screen, page is 1 and last_page is 3, so
        // onLoadMore runs and page becomes 2. Later scroll events are ignored until that reply
        // clears isLoading.
        list_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last row in sight and more pages on the server: ask for the next one.
                if (!isLoading && page < last_page
                        && linearLayoutManager.findLastVisibleItemPosition() >= model_travels.size() - 1) {
                    onLoadMore();
                }
            }
        });

        // Loads page 1. Later pages come only from onLoadMore.
        new getTravelList().execute();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the task starts, so doInBackground reads the new number.
        // onPostExecute lowers it again if the request fails.
        page++;
        new getTravelList().execute();
    }

    /**
     * Asks for one page of places and adds them to the list. The answer is
     * {"result": {"last_page": n, "data": [ {pid, post_name, ctitle, ccity, cstate, mname,
     * transaction_url, min_price}, ... ]}}.
     */
    public class getTravelList extends AsyncTask<String, String, String> {
        String json = "";
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread as soon as execute is called, before any background work
            // starts.
            isLoading = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // place_name and mname_specialized go through Uri.encode. search_by and state_wonder
            // are appended as they are.
            String url = "https://tourportal.example/on/guide-list?search_by=" + search_by
                    + "&place_name=" + Uri.encode(place_name) + "&mname=" + Uri.encode(mname_specialized) + "&state=" + state_wonder;
            // Coordinates are added only when a latitude extra exists. Longitude is read on the
            // assumption that it came with it, and Bundle.getDouble gives 0.0 for a missing key.
            if (extras.containsKey("latitude")) {
                url += "&lat=" + extras.getDouble("latitude") + "&lng=" + extras.getDouble("longitude");
            }
            // Example: page 2 with language "zh" appends "&onlydata=1&page=2&lang=3".
            url += "&onlydata=1&page=" + page + (language.equals("zh") ? "&lang=3" : "");
            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                System.out.println("\nSending 'GET' request to URL : " + url);
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                // readLine drops line breaks, so the body is joined into one line. This does not
                // change the meaning of the JSON.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                json = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            // The result travels to onPostExecute through the json and no_connection fields, not
            // through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Cleared before the checks, so a failed page does not block later scroll requests.
            isLoading = false;
            if (no_connection || !jsonCheck.isJSONValid(json)) {
                // The page was not had: the next scroll asks for it again.
                page = Math.max(1, page - 1);
                if (no_connection) {
                    ConnectionError.connection_alert(Travel_Activity_Endless_RV_TravelMalaysia.this);
                } else {
                    ConnectionError.badurl_alert(json, Travel_Activity_Endless_RV_TravelMalaysia.this);
                }
                return;
            }
            try {
                // A missing "result", "last_page" or "data" key, or a missing required field in
                // one item, throws JSONException. Items added before that point stay in the list,
                // and the adapter is still refreshed below.
                JSONObject result = new JSONObject(json).getJSONObject("result");
                // Updated on every successful reply, so the scroll listener's limit follows what
                // the server last reported.
                last_page = result.getInt("last_page");
                JSONArray data = result.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    Model_Travel model_travel = new Model_Travel();
                    model_travel.setPid(object.getString("pid"));
                    model_travel.setPost_name(object.getString("post_name"));
                    model_travel.setCtitle(object.getString("ctitle"));
                    model_travel.setCcity(object.getString("ccity"));
                    model_travel.setCstate(object.getString("cstate"));
                    model_travel.setMname(object.getString("mname"));
                    // transaction_url and min_price may be absent and default to "" and 0. The six
                    // fields read above with getString are required.
                    model_travel.setTransaction_url(object.optString("transaction_url", ""));
                    model_travel.setMin_price(object.optDouble("min_price", 0));
                    model_travels.add(model_travel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Redraws the whole list, because several rows may have been appended at once.
            travelListAdapter.notifyDataSetChanged();
            // The empty message depends on the total number of loaded rows, so an empty later page
            // leaves it hidden.
            txtMessage.setVisibility(model_travels.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public class TravelListAdapter extends RecyclerView.Adapter<TravelListAdapter.TravelViewHolder> {

        @Override
        public TravelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from the cardview_favourite layout without attaching it to the
            // parent, as RecyclerView requires.
            return new TravelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_favourite, parent, false));
        }

        @Override
        public void onBindViewHolder(TravelViewHolder holder, int position) {
            // position indexes model_travels, the same list whose size getItemCount reports.
            final Model_Travel model_travel = model_travels.get(position);
            holder.txtName.setText(model_travel.getCtitle());
            // Example: city "Ipoh" and state "Perak" display as "Ipoh Perak".
            holder.txtAddress.setText(model_travel.getCcity() + " " + model_travel.getCstate());
            // The same cover the place's overview shows.
            Picasso.with(Travel_Activity_Endless_RV_TravelMalaysia.this)
                    .load("http://storage.placeapp.example/image/travel/upload/" + model_travel.getPid() + "/re-image1_l.jpg")
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.img_item);
            // Set again on every bind, replacing the old listener, so a recycled row opens the
            // place it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Travel_Activity_Endless_RV_TravelMalaysia.this, Travel_Activity_Details.class);
                    // The details screen receives the city as PLACE_NAME and the place's mname as
                    // SEARCH_BY. MIN_PRICE is passed as a double.
                    intent.putExtra("PLACE_NAME", model_travel.getCcity());
                    intent.putExtra("SEARCH_BY", model_travel.getMname());
                    intent.putExtra("PID", model_travel.getPid());
                    intent.putExtra("POST_NAME", model_travel.getPost_name());
                    intent.putExtra("TRANSACTION_URL", model_travel.getTransaction_url());
                    intent.putExtra("MIN_PRICE", model_travel.getMin_price());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_travels.size();
        }

        /**
         * Looks up the row's three views once, so binding does not search the layout again.
         */
        class TravelViewHolder extends RecyclerView.ViewHolder {
            ImageView img_item;
            TextView txtName, txtAddress;

            TravelViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menuRight item toggles the right-hand drawer. Any other item is passed to the
        // superclass.
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper so this activity's resources use the saved
        // language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
