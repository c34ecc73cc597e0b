/*
 * Shows a searchable, filterable list of gallery entries fetched from a server, each card with an
 * image slider, a star rating and a tap-through to a detail screen. onCreate reads the ids and
 * theme colours, sets up the toolbar and the result list, then starts two background tasks: one
 * downloads the gallery page as JSON into json_gallery, the other downloads the subcategory chips
 * into subCategory_models. When the gallery task finishes, setTravelsDetails_no_main_cat parses
 * json_gallery into category_item_models and the autocomplete titles, then refreshes both
 * adapters. Tapping a chip, picking a suggestion or pressing the search icon reruns the gallery
 * task with the current chip choices and search text. While the stored login status is "1", a
 * handler repeats an agent check every five seconds between onResume and onPause.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns all the shared state below; the inner tasks, adapters and holders are non-static inner
 * classes, so they read and write these fields directly, for example page, subCategory_models and
 * json_gallery.
 */
public class Travel_Gallery_List_More extends AppCompatActivity {

    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Values from the launching intent's extras, empty when absent; they go into the gallery
     * request as id, relation and maincat, and cat_key is also sent as maincat in the subcategory
     * request.
     */
    String gallery_post_id = "";
    String relation = "";
    /**
     * Raw JSON of the latest gallery response. It starts as the JSON_GALLERY extra, but onCreate
     * fetches right away, and getGalleryList overwrites it on the worker thread before
     * onPostExecute parses it on the UI thread.
     */
    String json_gallery = "";
    String cat_key = "";
    Login_Page_Activity_Travel login_page_activity_travel;
    ImageView img_search;
    LinearLayoutManager linearLayoutManager;
    private TravelItemAdapter travelItemAdapter;
    RecyclerView list_rv;
    RecyclerView rv_drawer;
    RecyclerView rv_additional_drawer;
    AutoCompleteTextView txtautcomplete;
    /**
     * Title filter sent as ftitle; set from a tapped suggestion or from the search box text, and
     * kept for later fetches such as those started by chip taps.
     */
    String selected_autocomplete = "";
    ArrayAdapter<String> autocomplete_adapter;
    /**
     * Titles of the current results, rebuilt on each successful fetch; these are the only
     * autocomplete suggestions, so suggestions come from what is already loaded.
     */
    ArrayList<String> array_autocomplete = new ArrayList<>();
    /**
     * The adapter holds this same list object, so clearing and refilling it here changes what the
     * adapter shows after notifyDataSetChanged.
     */
    ArrayList<Category_Item_Model> category_item_models = new ArrayList<>();

    // top category
    RecyclerView rv_category;
    /**
     * Chip entries for the subcategory filter. When the server returns any subcategories, index 0
     * is a synthetic entry with key "all", which changeallSub, checkifAll and the chip click
     * handler rely on.
     */
    ArrayList<SubCategory_Model> subCategory_models = new ArrayList<>();
    SubCatTopAdapter subCatTopAdapter;
    /**
     * Theme colour strings from AppColorTheme; each defaults to the literal text "null" when
     * missing. nav_top_color drives the toolbar and status bar, primary_color the active slider
     * dot.
     */
    String title_color, logo_color, icon_color,
            primary_color, secondary_color, tertiary_color, button_color, nav_top_color,
            dashboard_color;

    //language
    String language;
    Context context_language;
    Resources resources_language;

    /**
     * Created anew by each checkingAgentStatus call and cleared in onPause; only set when status
     * is "1".
     */
    Handler handlerCheckAgent;
    String toolbar_color;
    int transparent_color;
    /**
     * Login status read once in onCreate; "1" enables the periodic agent check, and the value is
     * passed to the drawer builder on every resume.
     */
    String status;

    // paging
    boolean isLoading = false;
    /**
     * Page number sent with every gallery request; chip taps reset it to 1. last_page is
     * overwritten from each response's result.last_page.
     */
    int page = 1;
    int last_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so this activity must be started with an extras
        // bundle; missing keys fall back to empty strings.
        gallery_post_id = intent.getExtras().getString("GALLERY_PID", "");
        json_gallery = intent.getExtras().getString("JSON_GALLERY", "");
        cat_key = intent.getExtras().getString("CAT_KEY", "");
        relation = intent.getExtras().getString("RELATION", "");


        SharedPreferences appsharedpreferences = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = appsharedpreferences.getString("primary", "null");
        secondary_color = appsharedpreferences.getString("secondary", "null");
        tertiary_color = appsharedpreferences.getString("tertiary", "null");
        button_color = appsharedpreferences.getString("button", "null");
        title_color = appsharedpreferences.getString("title", "null");
        dashboard_color = appsharedpreferences.getString("dashboard", "null");
        nav_top_color = appsharedpreferences.getString("nav_top", "null");
        logo_color = appsharedpreferences.getString("logo", "null");
        icon_color = appsharedpreferences.getString("icon", "null");
        toolbar_color = appsharedpreferences.getString("toolbar", "null");
        transparent_color = appsharedpreferences.getInt("transparent", 0);

        // language
        SharedPreferences sharedPreferencesLan = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sharedPreferencesLan.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // The localized context and resources are rebuilt here and again in onResume, so a
        // language change made elsewhere is picked up on returning to this screen.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.gallery_list_more_page);

        //New toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // parseColor needs a #RRGGBB or #AARRGGBB string, so the stored nav_top colour must hold a
        // valid colour when this screen opens.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");//setting left title
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is wired to the drawer but its indicator is disabled; the drawer is opened
        // from the right through the menuRight item in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        // Status bar colouring needs API 21. A white top bar gets a black status bar, any other
        // colour is copied; the match is an exact string compare, so "#FFFFFF" takes the else
        // branch.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Status is read from stored preferences under key "status"; it is logged and kept for
        // onResume and onPause.
        status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);

        list_rv = (RecyclerView) findViewById(R.id.list_rv);
        rv_category = (RecyclerView) findViewById(R.id.rv_category);
        txtautcomplete = (AutoCompleteTextView) findViewById(R.id.txtautcomplete);
        img_search = (ImageView) findViewById(R.id.img_search);

        //set input type to anything except to "none", to support multiword
        txtautcomplete.setInputType(InputType.TYPE_CLASS_TEXT);


        category_item_models.clear();
        // The adapter is bound to the empty list first, so the RecyclerView has an adapter before
        // any data arrives.
        travelItemAdapter = new TravelItemAdapter(Travel_Gallery_List_More.this, category_item_models);
        list_rv.setAdapter(travelItemAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list_rv.setLayoutManager(linearLayoutManager);

        // Both requests start at once; since AsyncTask.execute runs tasks one after another on API
        // 11 and later, the first gallery request goes out before the chips are loaded and carries
        // no subcat filter.
        new getGalleryList().execute();

        new getSubCategory().execute();

        // This suggestion adapter starts over the empty title list and is replaced after every
        // successful fetch.
        autocomplete_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                array_autocomplete);

        txtautcomplete.setAdapter(autocomplete_adapter);


        //suggestions start after three typed characters
        txtautcomplete.setThreshold(3);
        //item selection from the menu
        txtautcomplete.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Picking a suggestion sets the filter to that exact title and refetches; page is left
            // unchanged.
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                selected_autocomplete =parent.getItemAtPosition(position).toString();;
                new getGalleryList().execute();
            }
        });
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever text is typed, even empty; an empty string leaves out the ftitle
                // parameter and so clears the title filter on the next request.
                selected_autocomplete = txtautcomplete.getText().toString();

                new getGalleryList().execute();
            }
        });
    }

    /**
     * Parses json_gallery, expecting result.last_page and result.data, where each item has id,
     * title, link_rewrite, counter, total_rating, type and a featured_img_url array of objects
     * with l, m and s. The caller clears the lists first, so they hold only this response. On a
     * JSONException the rest is skipped, but items already added stay and both adapters are still
     * refreshed.
     */
    public void setTravelsDetails_no_main_cat() {

        try {
            JSONObject jsonObject = new JSONObject(json_gallery);
            JSONObject result = jsonObject.getJSONObject("result");
            // last_page is read before the data array, so it is updated even when data is missing.
            last_page = result.getInt("last_page");

            System.out.println(" tttttttrrrrrrrrrrlast " + page + " " + last_page);

            JSONArray data = result.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                String id = object.getString("id");
                String title = object.getString("title");
                String link_rewrite = object.getString("link_rewrite");
                int counter = object.getInt("counter");
                double total_rating = object.getDouble("total_rating");
                String type = object.getString("type");

                array_autocomplete.add(title);

                // Each card gets its own image list; all three sizes are stored, while the card
                // binding uses only l.
                ArrayList<Category_Item_Image_Model> category_item_image_models = new ArrayList<>();
                category_item_image_models.clear();
                JSONArray featured_img_array = object.getJSONArray("featured_img_url");
                for (int j = 0; j < featured_img_array.length(); j++) {
                    JSONObject img_object = featured_img_array.getJSONObject(j);
                    String l = img_object.getString("l");
                    String m = img_object.getString("m");
                    String s = img_object.getString("s");

                    Category_Item_Image_Model category_item_image_model = new Category_Item_Image_Model();
                    category_item_image_model.setImg_l(l);
                    category_item_image_model.setImg_m(m);
                    category_item_image_model.setImg_s(s);

                    category_item_image_models.add(category_item_image_model);
                }
                Category_Item_Model category_item_model = new Category_Item_Model();
                category_item_model.setId(id);
                category_item_model.setTitle(title);
                category_item_model.setLink_rewrite(link_rewrite);
                category_item_model.setCounter(counter);
                category_item_model.setTotal_rating(total_rating);
                category_item_model.setCategory_item_image_models(category_item_image_models);
                category_item_model.setType(type);
                category_item_models.add(category_item_model);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the list is redrawn and isLoading cleared whether or not
        // parsing succeeded.
        travelItemAdapter.removeLoadingView();
        travelItemAdapter.notifyDataSetChanged();
        isLoading = false;
        System.out.println(" fdnsdkjfks " + array_autocomplete);
        // A new ArrayAdapter over the refilled title list, so the AutoCompleteTextView filters
        // against the latest titles.
        autocomplete_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array_autocomplete);
        txtautcomplete.setAdapter(autocomplete_adapter);
    }

    /**
     * Builds the gallery request from the ids, chosen chips, title filter and page, downloads the
     * reply into json_gallery, then on the UI thread shows the connection alert or rebuilds the
     * list. An AsyncTask runs once, so every call site creates a new instance.
     */
    public class getGalleryList extends AsyncTask<String, String, String> {

        String success;
        ProgressDialog pd;
        int product_count;
        /**
         * Set only on IOException; HttpURLConnection's getInputStream also throws one for error
         * status codes, so those end here too.
         */
        boolean no_connection = false;
        /**
         * Per-task accumulators, so each request starts with empty subcat and ftitle parts.
         */
        String subcategory = "";
        String ftitle = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Travel_Gallery_List_More.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences loginSharedprocess = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String key = loginSharedprocess.getString("aKey", "");


            String url = "https://app.example/on/gallery-list?id=" + gallery_post_id + "&relation=" + relation + "&maincat=" + cat_key;

            // Adds one subcat[] parameter per chosen chip except "all". Example: chips all, a, b
            // with a and b chosen give "&subcat[]=a&subcat[]=b"; choosing "all" also chooses a and
            // b, so it yields the same two parameters.
            for (int i = 0; i < subCategory_models.size(); i++) {
                SubCategory_Model mi = subCategory_models.get(i);
                if (mi.isChosen() && !mi.getKey().equals("all")) {
                    subcategory = subcategory + "&subcat[]=" + mi.getKey();
                }
            }
            // Uri.encode percent-encodes the title so spaces and symbols survive in the query
            // string.
            if (!selected_autocomplete.equals("")) {
                ftitle = "&ftitle=" + Uri.encode(selected_autocomplete);
            }

            url = url + subcategory + ftitle + "&onlydata=1&page=" + page;


            // Catches spaces in the unencoded id, relation and category values; the encoded title
            // has none left.
            url = url.replace(" ", "%20");
            System.out.println(url);
            HttpURLConnection con = null;
            try {

                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                // getResponseCode sends the request; the code is only logged and the body is read
                // whatever it is.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // The finally block closes the reader even if reading a line throws.
                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }
                System.out.println(response.toString());

                // Written on the worker thread and read by onPostExecute on the UI thread after
                // doInBackground returns.
                json_gallery = response.toString();


            } catch (IOException e) {
                // A failed connect, a timeout or an error status all land here; onPostExecute then
                // shows the alert and keeps the current list.
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                if (con != null) {
                    con.disconnect();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // The dialog is dismissed before parsing, so the list update happens after it is gone.
            pd.dismiss();

            if (no_connection) {

                connection_alert();
            } else {

                // Titles, suggestions and cards are cleared before parsing, so a response replaces
                // the shown results instead of appending to them.
                array_autocomplete.clear();
                autocomplete_adapter.clear();
                category_item_models.clear();
                setTravelsDetails_no_main_cat();


            }
        }
    }

    /**
     * Sets every chip, the "all" entry included, to the given state; called when the "all" chip
     * itself is toggled.
     */
    public void changeallSub(boolean bool) {
        for (int i = 0; i < subCategory_models.size(); i++) {
            subCategory_models.get(i).setChosen(bool);
        }
    }

    /**
     * Marks the "all" chip at index 0 chosen when every other chip is chosen. Example: with all,
     * a, b, c and a, b, c chosen, full = 3 and part = 3, so index 0 becomes chosen. It never
     * clears index 0; the click handler does that when a single chip is unchosen. Assumes index 0
     * is the "all" entry.
     */
    public void checkifAll() {
        int full = subCategory_models.size() - 1;
        int part = 0;

        for (int i = 1; i < subCategory_models.size(); i++) {
            if (subCategory_models.get(i).isChosen()) {
                part++;
            }
        }
        if (full == part) {
            subCategory_models.get(0).setChosen(true);
        }
    }

    /**
     * Builds the spinner dialog used by both tasks. show() comes before setContentView so the
     * custom layout is applied to the created window; a BadTokenException, thrown when the
     * activity window is not attached, is ignored. The dialog can't be cancelled by back press or
     * outside touch, and its transparent background leaves only the progressdialog layout visible.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {

            dialog.show();

        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * View type codes for TravelItemAdapter; only a null list entry reports VIEW_TYPE_LOADING.
     */
    public class Constant {
        public static final int VIEW_TYPE_ITEM = 0;
        public static final int VIEW_TYPE_LOADING = 1;
    }

    /**
     * Adapter over the same list object the activity passes in, binding each model to a
     * LinearHolder card.
     */
    public class TravelItemAdapter extends RecyclerView.Adapter {

        Context c;
        ArrayList<Category_Item_Model> category_item_models;

        public TravelItemAdapter(Context c, ArrayList<Category_Item_Model> category_item_models) {
            this.c = c;
            this.category_item_models = category_item_models;
        }

        /**
         * Appends to the shared list and redraws every row.
         */
        public void addData(ArrayList<Category_Item_Model> category_item_models1) {
            this.category_item_models.addAll(category_item_models1);
            notifyDataSetChanged();
        }

        public void addLoadingView() {
        }

        public Category_Item_Model getItemAtPosition(int pos) {
            return category_item_models.get(pos);
        }

        public void removeLoadingView() {
            notifyItemRemoved(category_item_models.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            // Only VIEW_TYPE_ITEM inflates a card, and every item uses the big gallery card
            // layout.
            if (viewType == Constant.VIEW_TYPE_ITEM) {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_gallery_item_big, parent, false);
                vh = new LinearHolder(v1);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LinearHolder) {
                final Category_Item_Model category_item_model = category_item_models.get(position);
                LinearHolder linearHolder = (LinearHolder) holder;

                linearHolder.txtTitle.setText(category_item_model.getTitle());
                linearHolder.txtmname.setText(category_item_model.getType());
                // Scales the server rating by five for the bar: 0.8 becomes 0.8 * 100 = 80, / 10 =
                // 8, / 2 = 4 stars; a rating of 1.0 gives 5.
                double total_rating = (category_item_model.getTotal_rating() * 100 / 10) / 2;
                float total_rating_float = (float) total_rating;
                linearHolder.ratingBarProduct.setRating(total_rating_float);


                // Only the large URLs go to the slider; an item with no images gets an empty pager
                // and no dots.
                ArrayList<String> image_list = new ArrayList<>();
                for (int i = 0; i < category_item_model.getCategory_item_image_models().size(); i++) {
                    Category_Item_Image_Model category_item_image_model = category_item_model.getCategory_item_image_models().get(i);
                    image_list.add(category_item_image_model.getImg_l());
                }
                linearHolder.viewpager_setup(linearHolder.viewPager, linearHolder.sliderDotspanel, image_list, c);

                // The listener captures this position's model, so the position argument is not
                // needed; it is replaced on every bind, so a recycled holder opens the item it
                // currently shows.
                linearHolder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position2) {
                        Intent intent = new Intent(c, Travel_Activity_Details_Child.class);
                        intent.putExtra("PID", category_item_model.getId());
                        intent.putExtra("LINK_REWRITE", category_item_model.getLink_rewrite());
                        c.startActivity(intent);
                    }
                });


                // The pager has its own click listener that opens the same detail screen with the
                // same PID and LINK_REWRITE extras.
                linearHolder.viewPager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(c, Travel_Activity_Details_Child.class);
                        intent.putExtra("PID", category_item_model.getId());
                        intent.putExtra("LINK_REWRITE", category_item_model.getLink_rewrite());
                        c.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return category_item_models == null ? 0 : category_item_models.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry would be reported as a loading row; the parser only adds new model
            // objects, so every row here is an item.
            return category_item_models.get(position) == null ? Constant.VIEW_TYPE_LOADING : Constant.VIEW_TYPE_ITEM;
        }

    }

    /**
     * Card holder: finds the card views, sizes the image pager from the stored screen width, hides
     * the address and distance rows, and forwards item clicks to the listener set in
     * onBindViewHolder.
     */
    public class LinearHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTitle, txtmname, txtAddress, txtDistance;
        MaterialRatingBar ratingBarProduct;
        ViewPager viewPager;
        LinearLayout sliderDotspanel;
        RelativeLayout address_layout, distance_layout, title_layout;
        ItemClickListener itemClickListener;

        public LinearHolder(View itemView) {
            super(itemView);
            title_layout = (RelativeLayout) itemView.findViewById(R.id.title_layout);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtmname = (TextView) itemView.findViewById(R.id.txtmname);
            txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
            txtDistance = (TextView) itemView.findViewById(R.id.txtDistance);
            ratingBarProduct = (MaterialRatingBar) itemView.findViewById(R.id.ratingBarProduct);
            address_layout = (RelativeLayout) itemView.findViewById(R.id.address_layout);
            distance_layout = (RelativeLayout) itemView.findViewById(R.id.distance_layout);

            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
            sliderDotspanel = (LinearLayout) itemView.findViewById(R.id.SliderDots);

            //pager size from the stored screen width
            SharedPreferences getshared = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
            // Width defaults to 700 px when ScreenResolution has no Width; height is width *
            // 0.73358, so 700 gives 513 after truncation.
            int width = getshared.getInt("Width", 700);
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            params.width = width;
            params.height = (int) (width * 0.73358);
            viewPager.setLayoutParams(params);

            // The holder handles item clicks itself, so setItemClickListener must run before the
            // first tap; onBindViewHolder sets it on every bind.
            itemView.setOnClickListener(this);

            address_layout.setVisibility(View.GONE);
            distance_layout.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is passed along, but the listener set in onBindViewHolder uses its
            // captured model.
            itemClickListener.onItemClick(getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        // image slider

        public void viewpager_setup(final ViewPager viewPager, final LinearLayout linearLayout, final ArrayList<String> image_list, Context context) {

            // Sets up the pager and one dot per image. Old dots are removed first because holders
            // are rebound; the first dot starts active when there is at least one image, and
            // onPageSelected greys every dot and then activates the selected one.
            final int finalDotscount;
            final ImageView[] dots;
            linearLayout.removeAllViews();
            viewPager.setAdapter(new SlidingImage_Adapter(context, image_list));
            viewPager.getAdapter().notifyDataSetChanged();
            finalDotscount = image_list.size();
            dots = new ImageView[finalDotscount];
            float density = getResources().getDisplayMetrics().density;
            final GradientDrawable active_shape, not_active_shape;

            active_shape = new GradientDrawable();
            active_shape.setShape(GradientDrawable.OVAL);
            active_shape.setSize(20, 20);
            // replace("#", "#30") turns a #RRGGBB theme colour into #30RRGGBB, putting 30 in as
            // the alpha byte that parseColor reads.
            active_shape.setColor(Color.parseColor(primary_color.replace("#", "#30")));

            not_active_shape = new GradientDrawable();
            not_active_shape.setShape(GradientDrawable.OVAL);
            not_active_shape.setSize(20, 20);
            // Inactive dots are black with the same alpha byte, 30.
            not_active_shape.setColor(Color.parseColor("#30000000"));

            for (int i = 0; i < finalDotscount; i++) {
                dots[i] = new ImageView(context);

                dots[i].setImageDrawable(not_active_shape);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // 5 px side margins separate the 20 x 20 px oval dots.
                params.setMargins(5, 0, 5, 0);

                linearLayout.addView(dots[i], params);
            }

            if (finalDotscount > 0) {
                dots[0].setImageDrawable(active_shape);
            }

            // Each bind removes the previous listeners before adding one for the current dots
            // array.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {


                    for (int i = 0; i < finalDotscount; i++) {
                        dots[i].setImageDrawable(not_active_shape);
                    }

                    // position comes from an adapter built over the same image list as dots, so it
                    // indexes a dot that exists.
                    dots[position].setImageDrawable(active_shape);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }

        /**
         * PagerAdapter that inflates one image page per URL and loads it with Picasso; pages are
         * created and removed on demand and identified by their root view.
         */
        public class SlidingImage_Adapter extends PagerAdapter {


            private ArrayList<String> img_url;
            private LayoutInflater inflater;
            private Context context;


            public SlidingImage_Adapter(Context context, ArrayList<String> IMAGES) {
                this.context = context;
                this.img_url = IMAGES;
                inflater = LayoutInflater.from(context);
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return img_url.size();
            }

            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, view, false);

                final ImageView imageView = (ImageView) imageLayout
                        .findViewById(R.id.img_room);
                // fit() sizes the download to the ImageView and centerCrop fills it; the
                // placeholder shows while loading and the error drawable when loading fails.
                Picasso.with(context)
                        .load(img_url.get(position))
                        .fit()
                        .centerCrop()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(imageView);
                // width
                SharedPreferences getshared = context.getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                // Same width and 0.73358 ratio as the pager in LinearHolder, so each image fills
                // one page.
                int width = getshared.getInt("Width", 700);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = width;
                params.height = (int) (width * 0.73358);

                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(params);

                // The returned root view is the page key that isViewFromObject and destroyItem
                // work with.
                view.addView(imageLayout, 0);


                return imageLayout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            /**
             * No page state is kept across saves; saveState returns null and restoreState does
             * nothing.
             */
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            @Override
            public Parcelable saveState() {
                return null;
            }
        }


    }


    public class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Built by setTravelsDetails_no_main_cat from one item of result.data; getId and
     * getLink_rewrite become the PID and LINK_REWRITE extras of the detail screen.
     */
    public class Category_Item_Model {
        String id, title, link_rewrite;
        ArrayList<Category_Item_Image_Model> category_item_image_models;
        int counter;
        double total_rating;
        String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink_rewrite() {
            return link_rewrite;
        }

        public void setLink_rewrite(String link_rewrite) {
            this.link_rewrite = link_rewrite;
        }

        public ArrayList<Category_Item_Image_Model> getCategory_item_image_models() {
            return category_item_image_models;
        }

        public void setCategory_item_image_models(ArrayList<Category_Item_Image_Model> category_item_image_models) {
            this.category_item_image_models = category_item_image_models;
        }

        public int getCounter() {
            return counter;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }

        public double getTotal_rating() {
            return total_rating;
        }

        public void setTotal_rating(double total_rating) {
            this.total_rating = total_rating;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * URLs of one featured image in three sizes, read from the keys l, m and s.
     */
    public class Category_Item_Image_Model {
        String img_l, img_m, img_s;

        public String getImg_l() {
            return img_l;
        }

        public void setImg_l(String img_l) {
            this.img_l = img_l;
        }

        public String getImg_m() {
            return img_m;
        }

        public void setImg_m(String img_m) {
            this.img_m = img_m;
        }

        public String getImg_s() {
            return img_s;
        }

        public void setImg_s(String img_s) {
            this.img_s = img_s;
        }
    }


    //top category
    public class SubCategory_Model {
        /**
         * key is sent as subcat[], and "all" marks the synthetic first entry; chosen starts false
         * for every entry and is flipped by chip taps.
         */
        String key;
        boolean chosen;
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public boolean isChosen() {
            return chosen;
        }

        public void setChosen(boolean chosen) {
            this.chosen = chosen;
        }
    }

    /**
     * Horizontal chip adapter over the shared subCategory_models list. A chosen chip shows its
     * check image on a grey background, an unchosen one its random colour; a tap flips the choice,
     * updates the "all" entry, resets page to 1, rebinds every chip and refetches the gallery.
     */
    public class SubCatTopAdapter extends RecyclerView.Adapter<SubCatTopAdapter.SubCatTopViewHolder> {

        Context c;
        ArrayList<SubCategory_Model> subCategory_models;

        public SubCatTopAdapter(Context c, ArrayList<SubCategory_Model> subCategory_models) {
            this.c = c;
            this.subCategory_models = subCategory_models;
            // Ids equal positions; the list only changes wholesale, when getSubCategory builds a
            // new adapter.
            setHasStableIds(true);
        }


        @Override
        public SubCatTopAdapter.SubCatTopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(c).inflate(R.layout.cardview_category_top, parent, false);
            SubCatTopAdapter.SubCatTopViewHolder SubCatTopViewHolder = new SubCatTopAdapter.SubCatTopViewHolder(v);
            return SubCatTopViewHolder;
        }

        @Override
        public void onBindViewHolder(final SubCatTopAdapter.SubCatTopViewHolder holder, final int position) {
            // The listener is replaced on every bind and captures this position's model and
            // holder.
            final SubCategory_Model SubCategory_Model = subCategory_models.get(position);
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position2) {
                    // Unchoosing: tapping "all" clears every chip, and tapping any other chip
                    // clears the "all" entry, because not every chip is chosen anymore.
                    if (SubCategory_Model.isChosen()) {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                        gradientDrawable.setColor(Color.parseColor(holder.colour));
                        holder.main_layout.setBackgroundDrawable(gradientDrawable);
                        System.out.println("vhkjhksdf " + SubCategory_Model.getName() + " " + holder.colour);
                        holder.imgchosen.setVisibility(View.GONE);
                        SubCategory_Model.setChosen(false);
                        if (SubCategory_Model.getKey().equals("all")) {
                            changeallSub(false);
                        } else {
                            subCategory_models.get(0).setChosen(false);
                        }
                    } else {
                        holder.imgchosen.setVisibility(View.VISIBLE);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                        gradientDrawable.setColor(getResources().getColor(R.color.grey));
                        holder.main_layout.setBackgroundDrawable(gradientDrawable);
                        SubCategory_Model.setChosen(true);

                        // Choosing: tapping "all" chooses every chip, while choosing any other
                        // chip chooses "all" only when that completes the set, through checkifAll.
                        if (SubCategory_Model.getKey().equals("all")) {
                            changeallSub(true);
                        } else {
                            checkifAll();
                        }
                    }
                    // Filter changes restart from the first page; notifyDataSetChanged rebinds
                    // every chip so "all" and its peers show the new state, replacing the
                    // background painted just above.
                    page = 1;
                    subCatTopAdapter.notifyDataSetChanged();
                    new getGalleryList().execute();
                }
            });
            holder.txtItem.setText(SubCategory_Model.getName());
            // Binding paints from the model's chosen flag, so the state lives in the model and
            // survives rebinding.
            if (SubCategory_Model.isChosen()) {
                holder.imgchosen.setVisibility(View.VISIBLE);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                gradientDrawable.setColor(getResources().getColor(R.color.grey));
                holder.main_layout.setBackgroundDrawable(gradientDrawable);

            } else {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                gradientDrawable.setColor(Color.parseColor(holder.colour));
                holder.main_layout.setBackgroundDrawable(gradientDrawable);
                System.out.println("vhkjhksdf " + SubCategory_Model.getName() + " " + holder.colour);
                holder.imgchosen.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            return subCategory_models.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so a holder and the random colour it picked are
         * reused only for the same position, and a chip keeps its colour while scrolling.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class SubCatTopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView txtItem;
            ImageView imgchosen;
            ItemClickListener itemClickListener;
            LinearLayout main_layout;
            /**
             * Picked once when the holder is created; unchosen chips are painted with it.
             */
            String colour;

            public SubCatTopViewHolder(View itemView) {
                super(itemView);

                txtItem = (TextView) itemView.findViewById(R.id.txtItem);
                main_layout = (LinearLayout) itemView.findViewById(R.id.main_layout);
                imgchosen = (ImageView) itemView.findViewById(R.id.imgchosen);


                ArrayList<String> colours = new ArrayList<>();
                colours.add("#957DAD");
                colours.add("#D291BC");
                colours.add("#93CBD3");
                colours.add("#7B576E");
                colours.add("#E96994");
                colours.add("#6BAABB");
                colours.add("#7CC5D9");
                colours.add("#A1DE93");
                colours.add("#70A1D7");
                colours.add("#60D8B6");
                colours.add("#838ED9");
                colours.add("#5CB8A5");
                colours.add("#B74555");
                colours.add("#BD92AF");
                colours.add("#89C893");
                colours.add("#52B0C5");
                colours.add("#709E91");
                colours.add("#05879E");
                colours.add("#3696C6");
                colours.add("#3AA8C2");
                // nextInt(20) yields 0 to 19, one of the 20 listed colours; the + 0 terms change
                // nothing.
                int random = new Random().nextInt(colours.size() + 0) + 0;
                colour = colours.get(random);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // The position is forwarded, but the bound listener uses its captured model
                // instead.
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }


    /**
     * Downloads the subcategory list for cat_key, rebuilds subCategory_models with an "all" entry
     * in front, and on the UI thread installs a new chip adapter with a horizontal layout.
     */
    public class getSubCategory extends AsyncTask<String, String, String> {

        String success;
        ProgressDialog pd;
        int product_count;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Travel_Gallery_List_More.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences loginSharedprocess = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String key = loginSharedprocess.getString("aKey", "");


            // Only the main category and onlydata go into this request; the chosen chips are
            // applied later, in getGalleryList.
            String url = "https://app.example/on/gallery-category?&maincat=" + cat_key + "&onlydata=1";


            System.out.print(url);

            HttpURLConnection con = null;
            try {

                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }
                System.out.println(response.toString());
                // Parsing and the changes to subCategory_models happen on the worker thread,
                // before onPostExecute hands the list to a new adapter.
                try {
                    JSONObject AttachedUp = new JSONObject(response.toString());
                    JSONArray joArray = AttachedUp.getJSONArray("result");

                    // The list is cleared before parsing, so a JSONException partway through
                    // leaves only the entries read so far; "all" is added only when result has at
                    // least one element, so an empty result gives no chips.
                    subCategory_models.clear();
                    if (joArray.length() > 0) {
                        SubCategory_Model category2_model1 = new SubCategory_Model();
                        category2_model1.setKey("all");
                        category2_model1.setName("All");
                        category2_model1.setChosen(false);
                        subCategory_models.add(category2_model1);
                    }

                    for (int j = 0; j < joArray.length(); j++) {
                        JSONObject object1 = joArray.getJSONObject(j);
                        String name = object1.getString("name");
                        String key2 = object1.getString("key");
                        SubCategory_Model category1_model = new SubCategory_Model();
                        category1_model.setKey(key2);
                        category1_model.setName(name);
                        category1_model.setChosen(false);
                        subCategory_models.add(category1_model);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                // On IOException the old list is kept and onPostExecute shows the alert.
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                if (con != null) {
                    con.disconnect();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection) {

                connection_alert();
            } else {

                //create an adapter
                ArrayList<SubCategory_Model> subCategory_modelArrayList =
                        subCategory_models;
                // A fresh adapter over the same list object, so chip taps and getGalleryList work
                // on the same models.
                subCatTopAdapter = new SubCatTopAdapter(Travel_Gallery_List_More.this, subCategory_modelArrayList);
                rv_category.setAdapter(subCatTopAdapter);
                rv_category.setLayoutManager(new LinearLayoutManager(Travel_Gallery_List_More.this, LinearLayoutManager.HORIZONTAL, false));

            }
            // The dialog is dismissed in both branches, after the alert is shown or the adapter is
            // set.
            pd.dismiss();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menuRight toggles the drawer anchored at the right edge; any other item goes to the
        // default handling.
        if (id == R.id.menuRight) {

            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One-button dialog whose OK cancels it; either task shows it after an IOException, so two
     * alerts stack when both fail.
     */
    public void connection_alert() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(Travel_Gallery_List_More.this);

        alertbox.setTitle("No Internet Connection");
        alertbox.setMessage("You need to have mobile data or Wifi to access this");
        alertbox.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        arg0.cancel();
                    }
                });

        alertbox.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the language choice on every resume, defaulting to en.
        SharedPreferences sharedPreferencesLan = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = sharedPreferencesLan.getString("language", "en");
        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // The periodic check starts only when the status field read in onCreate is "1".
        if (status.equals("1")) {
            checkingAgentStatus();

        }
        // The drawer contents are rebuilt on every resume with the current status.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(Travel_Gallery_List_More.this, rv_drawer, rv_additional_drawer, status, drawer);


    }


    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {
            // Removes the self-posting Runnable, so the check stops while paused. onResume starts
            // a new chain.
            handlerCheckAgent.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts a self-repeating check: after 5000 ms the Runnable calls AgentCheckingClass if a
     * usable agent preference exists, then posts itself again for another 5000 ms. Status is
     * re-read into a local that shadows the field, so the chain starts only while the stored
     * status is still "1", and runs until onPause removes the handler's callbacks.
     */
    private void checkingAgentStatus() {
        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        String status = login_page_activity_travel.getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            final int delay = 5000; //milliseconds
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (status.equals("1")) {

                        SharedPreferences login_sharedPreference = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_value = login_sharedPreference.getString("agent", "");
                        // The agent value must be neither empty nor the text "null" before a check
                        // is made.
                        if (!agent_value.equals("") && !agent_value.equals("null")) {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Travel_Gallery_List_More.this);
                        }
                    }

                    // Reposting this Runnable is what makes the check repeat every 5000 ms.
                    handlerCheckAgent.postDelayed(this, delay);
                }
            }, delay);

        }

    }


}
