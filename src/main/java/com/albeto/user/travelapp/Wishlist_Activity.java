/*
 * Shows the user's wishlist on a themed screen that also has a right-side navigation drawer.
 * onCreate reads theme colours, language and login state from shared preferences and builds the
 * drawer items. It then starts wishlistData, which fetches the list on a background thread and
 * gives the parsed products to ProductListAdapter. Deleting one item or all of them runs
 * deleteWishlist, and its success path runs wishlistData again, so the screen always reloads from
 * the server afterwards. While the user is signed in, a Handler polls the agent status every five
 * seconds. The static helper classes render HTML price text, loading inline images through Picasso
 * and formatting list tags.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class Wishlist_Activity extends AppCompatActivity {
    /**
     * Drawer that hosts both navigation lists; the toolbar menu item opens and closes it from the
     * right edge.
     */
    DrawerLayout drawer;
    /**
     * Hex colour strings from the "AppColorTheme" preferences, later passed to Color.parseColor;
     * each one defaults to the literal text "null", so the theme has to be stored before this
     * screen opens.
     */
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    /**
     * Read as an int with a default of 0, unlike the string colours above.
     */
    int transparent_color;
    RecyclerView rv_drawer, rv_additional_drawer, rv_wishlist;
    /**
     * Shared backing list for the drawer adapter; both sign_in_item and not_sign_in_item clear it
     * and refill it, so it only ever holds one set of items.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Dialog addtocart_dialog;
    /**
     * status is read once in onCreate; "1" means signed in, and it decides both which drawer items
     * are built and whether agent polling runs in onResume and onPause.
     */
    String language, agent, status;
    /**
     * Replaced on the main thread by the list wishlistData parsed in the background, and then
     * passed by reference to ProductListAdapter; each successful parse starts a new list, so a
     * refresh replaces the products instead of adding to them.
     */
    ArrayList<Model_Product> model_products = new ArrayList<>();
    /**
     * Resources from a context switched to the chosen language; drawer arrays and adapter labels
     * come from here, so text follows the in-app language choice instead of the device locale.
     */
    Resources resources_language;
    Context context_language;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Created only inside checkingAgentStatus; onPause reaches it only under the same status "1"
     * condition that onResume uses.
     */
    Handler handlerCheckAgent;
    Button btnDeleteAll;
    /**
     * Empty-state view; it is shown only after a successful fetch returns zero products.
     */
    LinearLayout no_item_layout;
    TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme colours must be loaded before setContentView and the view setup below, because the
        // toolbar, status bar and buttons are tinted from them.
        SharedPreferences preferences_user_driver = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = preferences_user_driver.getString("primary", "null");
        secondary_color = preferences_user_driver.getString("secondary", "null");
        tertiary_color = preferences_user_driver.getString("tertiary", "null");
        button_color = preferences_user_driver.getString("button", "null");
        title_color = preferences_user_driver.getString("title", "null");
        dashboard_color = preferences_user_driver.getString("dashboard", "null");
        nav_top_color = preferences_user_driver.getString("nav_top", "null");
        logo_color = preferences_user_driver.getString("logo", "null");
        icon_color = preferences_user_driver.getString("icon", "null");
        toolbar_color = preferences_user_driver.getString("toolbar", "null");
        transparent_color = preferences_user_driver.getInt("transparent", 0);
        //check for language
        SharedPreferences prefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Falls back to "en" when no language has been chosen yet.
        language = prefs.getString("language", "en");
        String language_app = LocaleHelper.getLanguage(this);
        Boolean same_language = language_app.equalsIgnoreCase(language);
        // setLocale returns a context for the chosen language; every localized string on this
        // screen is read through its resources.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        //login agent
        SharedPreferences preferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        agent = preferences.getString("agent", "null");
        // An access key equal to the default text "null" means none has been stored yet.
        String access_key = getSharedPreferences("LoginItemUser", MODE_PRIVATE).getString("access_key", "null");
        if (access_key.equals("null")) {
            // The key request runs in the background, and the wishlist load started further down
            // does not wait for it.
            new GetAKey(agent).execute();
        }
        setContentView(R.layout.wishlist_layout);
        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // nav_top_color must be a colour string that parseColor accepts, or setting up the toolbar
        // fails.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Hides the toggle's hamburger icon; the drawer is opened instead from the menu item
        // handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);
        // Status bar colouring needs Lollipop or later; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set and the translucent flag cleared before setStatusBarColor has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase text "#ffffff" switches the status bar to black; any other
            // spelling of white, such as "#FFFFFF", is applied as it is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = findViewById(R.id.rv_drawer);
        rv_additional_drawer = findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // Status "1" selects the signed-in drawer items; any other value gives the signed-out set.
        status = login_page_activity_travel.getPreferences(Wishlist_Activity.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            sign_in_item();
        } else {
            not_sign_in_item();
        }
        rv_wishlist = findViewById(R.id.rv_wishlist);
        btnDeleteAll = findViewById(R.id.btnDeleteAll);
        txtMessage = findViewById(R.id.txtMessage);
        no_item_layout = findViewById(R.id.no_item_layout);
        // setColor needs the views found just above; it also hides the empty state until the first
        // fetch finishes.
        setColor();
        // The first load runs once per onCreate; later reloads come only from deleteWishlist
        // finishing successfully.
        new wishlistData().execute();
        // Delete-all stays hidden until wishlistData finds at least one product.
        btnDeleteAll.setVisibility(View.GONE);
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id makes deleteWishlist send its delete request without a product
                // parameter; this button is the only caller that passes an empty id.
                new deleteWishlist("").execute();
            }
        });
    }

    /**
     * Gives the delete-all button a dark grey rounded rectangle with white text. The radii array
     * holds an x and y radius for each of the four corners, so eight 10s round every corner by 10
     * pixels.
     */
    public void setColor() {
        no_item_layout.setVisibility(View.GONE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(gradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable.setColor(getResources().getColor(R.color.darkergray));
        btnDeleteAll.setBackgroundDrawable(gradientDrawable);
        btnDeleteAll.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Builds the shared loading dialog: not cancelable, with a transparent window background and
     * the progressdialog layout. It is shown before its content view is replaced, and a
     * BadTokenException from a window that cannot host dialogs is swallowed, so callers still get
     * a dialog object back.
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
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menuRight is handled here; it toggles the right-hand drawer and consumes the event,
        // and every other item goes to the superclass.
        int id = item.getItemId();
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
     * Builds the signed-out drawer from two string arrays that are paired by index. The id array
     * must have at least as many entries as the name array and follow the same order, or names and
     * ids get mismatched. Entries whose id is "distance_mode" are left out.
     */
    public void not_sign_in_item() {
        drawer_item_models.clear();
        List<String> item_name = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItem));
        List<String> item_id = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItemID));
        for (int no = 0; no < item_name.size(); no++) {
            // A model is created on every pass but added only when its id passes the filter, so
            // skipped entries leave no gap in the list.
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            if (!item_id.get(no).equals("distance_mode")) {
                drawer_item_model.setName(item_name.get(no));
                drawer_item_model.setId(item_id.get(no));
                drawer_item_models.add(drawer_item_model);
            }
        }
        // A new adapter and layout manager are set on every call; the adapter also receives the
        // drawer and both recycler views so its items can act on them.
        rv_drawer.setAdapter(new Nav_NotSignIn_Travel_Adapter(this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Same as not_sign_in_item, but uses the signed-in name and id arrays and
     * Nav_SignIn_Travel_Adapter, again leaving out "distance_mode".
     */
    public void sign_in_item() {
        drawer_item_models.clear();
        List<String> item_name = Arrays.asList(resources_language.getStringArray(R.array.SignInItem));
        List<String> item_id = Arrays.asList(resources_language.getStringArray(R.array.SignInItemID));
        for (int no = 0; no < item_name.size(); no++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            if (!item_id.get(no).equals("distance_mode")) {
                drawer_item_model.setName(item_name.get(no));
                drawer_item_model.setId(item_id.get(no));
                drawer_item_models.add(drawer_item_model);
            }
        }
        rv_drawer.setAdapter(new Nav_SignIn_Travel_Adapter(this, drawer_item_models, drawer, rv_drawer, rv_additional_drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = prefs.getString("language", "en");
        String language_app = LocaleHelper.getLanguage(this);
        Boolean same_language = language_app.equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        // Uses the status field read in onCreate, not a fresh read; only signed-in users restart
        // agent polling.
        if (status.equals("1")) {
            sign_in_item();
            checkingAgentStatus();
        } else {
            not_sign_in_item();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads the login status again and, if it is "1", makes a new Handler and posts a runnable
     * after 5000 ms. The runnable calls AgentCheckingClass when an agent code is stored and then
     * posts itself again 5000 ms later, so the check repeats every five seconds on the main thread
     * until the handler's callbacks are removed.
     */
    private void checkingAgentStatus() {
        // This local status hides the field of the same name; the runnable below captures this
        // fresh value.
        String status = new Login_Page_Activity_Travel().getPreferences(Wishlist_Activity.this, "status");
        Log.d("status", status);
        if (status.equals("1")) {
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences setting = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent_code = setting.getString("agent", "");
                        // Both the empty default and the literal "null" count as no agent, so no
                        // check is made for them.
                        if (!agent_code.equals("") && !agent_code.equals("null")) {
                            new AgentCheckingClass().checkingAgentStatus(Wishlist_Activity.this);
                        }
                    }
                    // The repost happens even when no check was made, so polling keeps running
                    // while the user is signed in.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shows a dismiss-only alert; its text is fixed English and does not come from
     * resources_language.
     */
    public void connection_alert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("No Internet Connection");
        builder1.setMessage("You need to have mobile data or Wifi to access this");
        builder1.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Requests an access key for the given agent by POSTing to the custlist action and reading
     * result.access_key from the JSON reply. onPostExecute writes it under "access_key" in the
     * "LoginItemUser" preferences. Network and JSON failures are only logged; access_key then
     * stays null, and that null is still written.
     */
    public class GetAKey extends AsyncTask<String, String, String> {
        String agent, error, access_key;
        ProgressDialog pd;

        public GetAKey(String agent) {
            this.agent = agent;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The POST body is empty because the agent goes in the query string; the space
            // encoding would only matter for a non-empty body, and here the declared
            // Content-Length is 0.
            String data = "";
            data = data.replace(" ", "%20");
            int postDataLength = data.getBytes(Charset.forName("UTF-8")).length;
            String request = "https://bookings.example/hotelbookingdev/hotel/?form=hotelapps&action=custlist&agent=" + agent;
            URL url = null;
            try {
                url = new URL(request);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                // Writing and closing the body before getResponseCode completes the request.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                // Lines are joined without newlines; JSON parsing does not depend on them.
                while ((output = reader.readLine()) != null) {
                    sb.append(output);
                }
                reader.close();
                // The reply must be an object whose "result" object has "access_key"; if either is
                // missing, a JSONException is logged and access_key stays null.
                try {
                    JSONObject obj = new JSONObject(sb.toString());
                    JSONObject result = obj.getJSONObject("result");
                    access_key = result.getString("access_key");

                } catch (JSONException ex) {
                    Log.e("error", "cannot fetch data 0" + ex);
                }

            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1" + ex);
            }
            // The result travels through the access_key field, not through this return value.
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so the preference write happens after the
         * request has finished or failed.
         */
        protected void onPostExecute(String responses_received) {
            super.onPostExecute(responses_received);
            SharedPreferences preferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("access_key", access_key);
            edit.apply();
        }
    }

    /**
     * Loads the wishlist for the aKey stored in "LoginPreferences" with a GET to the list action
     * and parses the JSON array into model_products. It then binds a fresh adapter on the main
     * thread and switches between the delete-all button and the empty state. An IOException sets
     * no_connection, which shows the connection alert and leaves the list views untouched.
     */
    public class wishlistData extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        double latitude, longitude;
        String response_received;
        int product_count;
        /**
         * Set only by an IOException; JSON errors leave it false, so the list is still rebound
         * with whatever model_products holds.
         */
        boolean no_connection = false;
        ArrayList<Model_Product> parsed_products;

        public wishlistData() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is up before the request starts and is dismissed in onPostExecute on
            // every path.
            pd = createProgressDialog(Wishlist_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences preferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            // aKey defaults to an empty string, which is still appended to the request.
            String aKey = preferences.getString("aKey", "");
            Random random = new Random(System.currentTimeMillis());
            final int min = 0;
            final int max = 2;
            int shareKey = random.nextInt(max - min);
            final int min1 = 0;
            final int max1 = 100;
            int hash = random.nextInt(max1 - min1);
            String request = "https://shop.example/ios/wishlist.php?action=list&aKey=" + aKey;
            try {
                URL url = new URL(request);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder responses = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    responses.append(output);
                }
                reader.close();
                response_received = responses.toString();

                try {
                    // Each array element is one product object.
                    JSONArray obj = new JSONArray(response_received);
                    // A new list is started only after the reply parses as an array, so a reply
                    // that is not an array leaves the previous products in place; if one entry
                    // fails later, the entries parsed before it are kept.
                    parsed_products = new ArrayList<>();
                    // product_count records the array length, even if parsing stops partway.
                    product_count = obj.length();
                    for (int no = 0; no < obj.length(); no++) {
                        JSONObject json = obj.getJSONObject(no);
                        Model_Product model_product = new Model_Product();
                        // The typed getters throw when a key is missing or has the wrong type,
                        // which stops the loop at that entry.
                        String name = json.getString("name");
                        double original = json.getDouble("original_price");
                        double after_discount = json.getDouble("after_discount");
                        String p_dis = json.getString("dis_amount");
                        String avg = json.getString("save");
                        String img_path = json.getString("img_path");
                        // Completes image paths that don't end in ".jpg": a path containing
                        // "storage" gets "l.jpg" appended, and any other path gets
                        // "large_default.jpg". For example "img/storage/5" becomes
                        // "img/storage/5l.jpg" and "img/12/" becomes "img/12/large_default.jpg".
                        if (!img_path.endsWith(".jpg")) {
                            if (img_path.contains("storage")) {
                                img_path += "l.jpg";
                            } else {
                                img_path += "large_default.jpg";
                            }
                        }
                        String desc_short = json.getString("desc_short");
                        // Html.fromHtml removes markup, so the model stores plain text.
                        desc_short = Html.fromHtml(desc_short).toString();
                        int nobought = json.getInt("nobought");
                        String id_product = json.getString("id_product");
                        int new_product = json.getInt("new");
                        String is_virtual = json.getString("is_virtual");
                        int freebies = json.getInt("freebies");
                        String reduc_type = json.getString("reduc_type");
                        double discount = 0;
                        double save = 0;
                        // "save" and "dis_amount" arrive as strings; "none", "null" or empty leave
                        // the value at 0, and anything else is trimmed and parsed, so " 12.50"
                        // becomes 12.5.
                        if (!avg.equals("none") && !avg.equals("null") && !avg.equals("")) {
                            save = Double.valueOf(avg.trim());
                        }
                        if (!p_dis.equals("none") && !p_dis.equals("null") && !p_dis.equals("")) {
                            discount = Double.valueOf(p_dis.trim());
                        }
                        // is_virtual arrives as a string and is stored as an int.
                        int is_virtual_no = 0;
                        if (!is_virtual.equals("") && !is_virtual.equals("null") && !is_virtual.equals("none") && !is_virtual.equals(" ")) {
                            is_virtual_no = Integer.parseInt(is_virtual);
                        }
                        model_product.setName(name);
                        model_product.setOriginal_price(original);
                        model_product.setAfter_discount(after_discount);
                        model_product.setDis_amount(discount);
                        model_product.setSave(save);
                        model_product.setImg_path(img_path);
                        model_product.setNobought(nobought);
                        model_product.setDesc_short(desc_short);
                        model_product.setId_product(id_product);
                        model_product.setNew_product(new_product);
                        model_product.setIs_virtual(is_virtual_no);
                        model_product.setFreebies(freebies);
                        model_product.setReduc_type(reduc_type);
                        parsed_products.add(model_product);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        protected void onPostExecute(String responses_received) {
            super.onPostExecute(responses_received);
            pd.dismiss();
            if (no_connection) {
                connection_alert();
            } else {
                if (parsed_products != null) {
                    model_products = parsed_products;
                }
                // A new adapter is set on each load, and it holds a reference to model_products.
                rv_wishlist.setAdapter(new ProductListAdapter(Wishlist_Activity.this, model_products));
                rv_wishlist.setLayoutManager(new LinearLayoutManager(Wishlist_Activity.this));
                // A non-empty list shows delete-all and hides the empty state; an empty list does
                // the reverse.
                if (model_products.size() > 0) {
                    btnDeleteAll.setVisibility(View.VISIBLE);
                    no_item_layout.setVisibility(View.GONE);
                } else {
                    btnDeleteAll.setVisibility(View.GONE);
                    no_item_layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Binds Model_Product entries to cardview_wishlist rows: name, image, price line, discount
     * line, and the delete, add-to-cart and open-details actions. It keeps the list it was given
     * and reads its size and items directly.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductListViewHolder> {
        Context c;
        ArrayList<Model_Product> model_products;

        public ProductListAdapter(Context c, ArrayList<Model_Product> model_products) {
            this.c = c;
            this.model_products = model_products;
        }

        @NonNull
        @Override
        public ProductListAdapter.ProductListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_wishlist, parent, false);

            return new ProductListAdapter.ProductListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ProductListAdapter.ProductListViewHolder holder, int position) {
            // model_product is captured by the listeners set below, so each click acts on the
            // product bound at this position.
            Model_Product model_product = model_products.get(position);
            System.out.println(" jjjjdjdjdjd " + model_product.getImg_path());
            holder.txtName.setText(model_product.getName());
            // fit() needs the ImageView to be measured; the placeholder shows while loading and
            // the error image if loading fails.
            Picasso.with(c).load(model_product.getImg_path()).fit().centerCrop()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.no_image_placeholder_travel)
                    .into(holder.img_item);
            // Price line: after_discount with thousands grouping and two decimals in a red font
            // tag, so 1234.5 shows as "RM 1,234.50"; Html.fromHtml turns the tag into coloured
            // text.
            double discount = model_product.getAfter_discount();
            String discount_string = String.format("%,.2f", discount);
            String before_promote_reason = "<font color=\"red\">" + "RM " + discount_string + "</font>";
            String now = "Now Only : " + before_promote_reason;
            holder.txtPrice.setText(Html.fromHtml(now, new PicassoImageGetter(holder.txtPrice), new HtmlTagHandler()));
            double dis_amount = model_product.getDis_amount();
            int is_freebies = model_product.getFreebies();
            // freebies 0 means normal pricing and 1 means a free gift label; any other value
            // leaves txtDiscount's text unchanged.
            if (is_freebies == 0) {
                // No discount amount gives the localized save label followed by ": - ".
                if (dis_amount == 0) {
                    holder.txtDiscount.setText(resources_language.getString(R.string.save) + ": - ");
                    String msg_save = resources_language.getString(R.string.save) + ": - ";
                    holder.txtDiscount.setText(Html.fromHtml(msg_save, new PicassoImageGetter(holder.txtPrice), new HtmlTagHandler()));
                } else {
                    String discount_after_discount = "";
                    // For "percentage" the fraction is multiplied by 100 and truncated, so 0.155
                    // shows as "15 %"; for "amount" it is formatted as currency, so 20 shows as
                    // "RM 20.00". Any other reduc_type leaves the discount part empty, and only
                    // the save text follows.
                    if (model_product.getReduc_type().equals("percentage")) {
                        discount_after_discount = resources_language.getString(R.string.discount) + " : " + (int) (dis_amount * 100) + " %";
                    } else if (model_product.getReduc_type().equals("amount")) {
                        discount_after_discount = resources_language.getString(R.string.discount) + " : " + "RM " + String.format("%,.2f", dis_amount);
                    }
                    discount_after_discount += " ";
                    // The saving is appended after a space, in the same two-decimal grouped
                    // format.
                    discount_after_discount += resources_language.getString(R.string.save) + ": RM " + (String.format("%,.2f", model_product.getSave()));
                    double product_original_price = model_product.getOriginal_price();
                    String price_text = String.format("%,.2f", product_original_price);
                    // The original price is struck through and the discount text follows directly,
                    // so 100 with 20 % off reads "RM 100.00" crossed out, then the discount and
                    // save labels.
                    String strikethrough = "<strike> RM " + price_text + "</strike>";
                    String discount_text = strikethrough + discount_after_discount;
                    holder.txtDiscount.setText(Html.fromHtml(discount_text, new PicassoImageGetter(holder.txtPrice), new HtmlTagHandler()));
                }
            } else if (is_freebies == 1) {
                // Plain text without HTML: the free gift label, then the save label and ": - ".
                String save = resources_language.getString(R.string.free_gift) + " " + resources_language.getString(R.string.save) + ": - ";
                holder.txtDiscount.setText(save);
            }
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes only this product; deleteWishlist then reloads the whole list.
                    new deleteWishlist(model_product.getId_product()).execute();
                }
            });
            // A tap on the row opens the details screen for this product through the holder's own
            // click forwarding.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int p) {
                    Intent intent = new Intent(c, Product_Details_Page_Update.class);
                    Bundle extras = new Bundle();
                    extras.putString("ID_PRODUCT", model_product.getId_product());
                    intent.putExtras(extras);
                    c.startActivity(intent);
                }
            });
            holder.btnAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(c, Product_Details_Page_Update.class);
                    Bundle extras = new Bundle();
                    extras.putString("ID_PRODUCT", model_product.getId_product());
                    // Same details screen, but the extra flag asks it to open its add-to-cart
                    // flow.
                    extras.putBoolean("OPEN_ADD_TO_CART", true);
                    intent.putExtras(extras);
                    c.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_products.size();
        }

        /**
         * Finds the row views once and styles them: the card gets a white rounded background and
         * both buttons a rounded fill in the theme's secondary colour. The holder itself listens
         * for row taps and forwards the position to the listener set during binding.
         */
        public class ProductListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView img_item;
            TextView txtName, txtAddress, txtPrice, txtDiscount;
            ItemClickListener itemClickListener;
            RelativeLayout btnAddCart, item_layout, btnDelete;

            public ProductListViewHolder(@NonNull View itemView) {
                super(itemView);
                img_item = itemView.findViewById(R.id.img_item);
                txtName = itemView.findViewById(R.id.txtName);
                txtDiscount = itemView.findViewById(R.id.txtDiscount);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                item_layout = itemView.findViewById(R.id.item_layout);
                btnAddCart = itemView.findViewById(R.id.btnAddCart);
                btnDelete = itemView.findViewById(R.id.btnDelete);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(gradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                gradientDrawable.setColor(getResources().getColor(R.color.white));
                item_layout.setBackgroundDrawable(gradientDrawable);

                // One GradientDrawable instance is set on both buttons, so they share its state.
                GradientDrawable gradientDrawable1 = new GradientDrawable();
                gradientDrawable1.setShape(gradientDrawable1.RECTANGLE);
                gradientDrawable1.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                // secondary_color must be a colour string that parseColor accepts.
                gradientDrawable1.setColor(Color.parseColor(secondary_color));
                btnAddCart.setBackgroundDrawable(gradientDrawable1);
                btnDelete.setBackgroundDrawable(gradientDrawable1);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // itemClickListener is set in every onBindViewHolder call, which happens before
                // the row is shown and can be tapped.
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Sends a GET to the del action with the stored aKey, adding "&product=" and the id when the
     * id is not empty. The reply body is read but not parsed. On success it starts a new
     * wishlistData to reload the list; on an IOException it shows the connection alert, and the
     * list stays as it was.
     */
    public class deleteWishlist extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        double latitude, longitude;
        String response_received, id;
        int product_count;
        boolean no_connection = false;

        public deleteWishlist(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Wishlist_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences preferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String aKey = preferences.getString("aKey", "");
            Random random = new Random(System.currentTimeMillis());
            final int min = 0;
            final int max = 2;
            int shareKey = random.nextInt(max - min);
            final int min1 = 0;
            final int max1 = 100;
            int hash = random.nextInt(max1 - min1);
            String request = "https://shop.example/ios/wishlist.php?action=del&aKey=" + aKey;
            // An empty id leaves out the product parameter completely.
            if (!id.equals("")) {
                request += "&product=" + id;
            }
            try {
                URL url = new URL(request);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder responses = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    responses.append(output);
                }
                reader.close();
                response_received = responses.toString();
            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        protected void onPostExecute(String responses_received) {
            super.onPostExecute(responses_received);
            pd.dismiss();
            if (no_connection) {
                connection_alert();
            } else {
                // The reload shows its own progress dialog after this one has been dismissed.
                new wishlistData().execute();
            }
        }
    }

    /**
     * Fetches product_detail for one id with platform=travel and reads is_refund,
     * allow_self_collect and is_virtual into fields. onPostExecute only dismisses the dialog, so
     * the parsed values stay on the task instance.
     */
    public class Product_Details extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * response_received starts as "", so a failed fetch skips parsing entirely.
         */
        String response_received = "", id, json_product;
        int allow_self_collect, is_refund, is_virtual, main_image_height, main_image_width;
        int quantity_send;

        public Product_Details(int quantity_send, String id) {
            this.id = id;
            this.quantity_send = quantity_send;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Wishlist_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String request = "https://shop.example/ios/product_detail.php?id=" + id + "&platform=travel";
            try {
                URL url = new URL(request);
                // The cast to HttpsURLConnection relies on the request URL being https.
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + request);
                System.out.println("Response Code : " + responseCode);
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder responses = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    responses.append(output);
                }
                reader.close();
                response_received = responses.toString();
            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1");
            }
            if (!response_received.equals("")) {
                try {
                    json_product = response_received;
                    JSONObject json_product_detail = new JSONObject(json_product);
                    // These getInt calls throw if the keys are missing or not numeric, which skips
                    // the checks below and leaves the remaining fields at 0.
                    is_refund = json_product_detail.getInt("is_refund");
                    allow_self_collect = json_product_detail.getInt("allow_self_collect");

                    // is_refund is read again as a string: "", "null", "none" or a single space
                    // map to 0, and anything else is read with getInt.
                    String getis_refund = json_product_detail.getString("is_refund");
                    if (getis_refund.equals("") || getis_refund.equals("null") || getis_refund.equals("none") || getis_refund.equals(" ")) {
                        is_refund = 0;
                    } else {
                        is_refund = json_product_detail.getInt("is_refund");
                    }


                    // is_virtual follows the same rule as is_refund.
                    String getis_virtual = json_product_detail.getString("is_virtual");
                    if (getis_virtual.equals("") || getis_virtual.equals("null") || getis_virtual.equals("none") || getis_virtual.equals(" ")) {
                        is_virtual = 0;
                    } else {
                        is_virtual = json_product_detail.getInt("is_virtual");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        protected void onPostExecute(String responses_received) {
            super.onPostExecute(responses_received);
            pd.dismiss();
        }
    }

    /**
     * Loads a bitmap with Picasso's blocking get() in the background and then, on the main thread,
     * puts it into the URLDrawable, scaled to the TextView's width with its aspect ratio kept. The
     * TextView is held only weakly; if it has been collected, the result is dropped.
     */
    private static class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, Bitmap> {
        private final WeakReference<TextView> mTextViewRef;
        private final URLDrawable mUrlDrawable;
        private final Picasso mImageUtils;

        public LoadFromUriAsyncTask(TextView textView, URLDrawable urlDrawable) {
            super();
            mImageUtils = Picasso.with(textView.getContext());
            mTextViewRef = new WeakReference<>(textView);
            mUrlDrawable = urlDrawable;
        }

        @Override
        protected Bitmap doInBackground(Uri... uris) {

            try {
                // get() blocks until the image arrives, so it has to run off the main thread, as
                // it does here.
                return mImageUtils.load(uris[0]).get();
            } catch (IOException ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A failed load leaves the placeholder drawing nothing.
            if (bitmap == null) {
                return;
            }

            if (mTextViewRef.get() == null) {
                return;
            }

            final TextView textView = mTextViewRef.get();

            mUrlDrawable.mDrawable = new BitmapDrawable(textView.getResources(), bitmap);
            final int width = textView.getWidth();
            final int imageHeight = mUrlDrawable.mDrawable.getIntrinsicHeight();
            final int imageWidth = mUrlDrawable.mDrawable.getIntrinsicWidth();
            // Height is width times image height over image width, rounded; 1f forces float
            // division. A 300 px wide view with a 200x100 image gives 150, and a view that has not
            // been laid out yet has width 0, which gives height 0.
            final int calculatedHeight = Math.round(width * 1f * imageHeight / imageWidth);
            // The outer bounds set the space the text layout reserves, and the inner bounds set
            // where the bitmap is drawn; both need the same size.
            mUrlDrawable.setBounds(0, 0, width, calculatedHeight);
            mUrlDrawable.mDrawable.setBounds(0, 0, width, calculatedHeight);

            // re-set the text so the view redraws with the loaded image
            textView.setText(textView.getText());
        }
    }

    /**
     * Placeholder returned to Html right away; it draws nothing until the load task sets
     * mDrawable.
     */
    private static class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        public URLDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {

            // mDrawable stays null until a load succeeds, so drawing is skipped until then.
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    /**
     * Html.ImageGetter for img tags: empty or relative sources give null, which means no image; an
     * absolute URI gets an empty URLDrawable at once, and a background load fills it in later.
     */
    private static class PicassoImageGetter implements Html.ImageGetter {
        private final TextView mTextView;

        public PicassoImageGetter(TextView textView) {
            this.mTextView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            final Uri uri = Uri.parse(source);

            if (uri.isRelative()) {
                return null;
            }

            // Html.fromHtml runs on the main thread, so the image is loaded asynchronously
            final URLDrawable urlDrawable = new URLDrawable(mTextView.getResources(), null);
            new LoadFromUriAsyncTask(mTextView, urlDrawable).execute(uri);
            return urlDrawable;
        }
    }

    /**
     * Html.TagHandler for ul, ol and li. Two parallel vectors act as stacks of the open lists, one
     * holding each list's tag name and the other the last number used in it.
     */
    public class HtmlTagHandler implements Html.TagHandler {
        /**
         * Keeps track of lists (ol, ul). On bottom of Stack is the outermost list
         * and on top of Stack is the most nested list.
         */
        private Vector<String> mListParents = new Vector<String>();
        /**
         * Tracks indexes of ordered lists so that after a nested list ends
         * we can continue with correct index of outer list
         */
        private Vector<Integer> mListCounter = new Vector<Integer>();
        /**
         * Number of the current item in the innermost ordered list.
         */
        private int mListItemCount = 0;

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            // An opening list tag pushes onto both stacks and a closing one pops both, so they
            // always have the same depth.
            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    mListParents.add(mListParents.size(), tag);
                    mListCounter.add(mListCounter.size(), 0);
                } else {
                    Log.d("Bohhh", " tolgo " + mListParents.get(mListParents.size() - 1));
                    mListParents.removeElementAt(mListParents.size() - 1);
                    Log.d("Bohhh", "lunghezza " + mListParents.size());
                    mListCounter.removeElementAt(mListCounter.size() - 1);
                }
            } else if (tag.equals("li") && opening) {
                // Only opening li tags are handled; closing li tags change nothing.
                handleListTag(output);
            }


        }

        /**
         * Starts a new line unless the output is empty, adds one tab for each enclosing list
         * beyond the outermost, then writes a bullet for ul or the next number for ol. For
         * example, the second item of an ol inside a ul has counters [0,1], so it becomes 2, gets
         * one tab and "2. ".
         */
        private void handleListTag(Editable output) {
            if (mListParents.lastElement().equals("ul")) {
                if (output.length() != 0) {
                    output.append("\n");
                }
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }
                output.append("\u2022 ");
            } else if (mListParents.lastElement().equals("ol")) {
                mListItemCount = mListCounter.lastElement() + 1;
                if (output.length() != 0) {
                    output.append("\n");
                }
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }
                output.append(mListItemCount + ". ");
                // The top counter is replaced with the number just used, so the next li in the
                // same list continues from it.
                mListCounter.removeElementAt(mListCounter.size() - 1);
                mListCounter.add(mListCounter.size(), mListItemCount);
            }
        }
    }

    /**
     * Sends a GET to check_quantity for one product and parses quantity_shipping and
     * quantity_self_collect: the text "null" gives 0, and anything else is parsed as an int. When
     * it finishes it always starts checkInitialPrice, passing the flags it was given and the two
     * quantities, with a fixed quantity of 1 instead of quantity_send.
     */
    public class checkProductQuantity extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response_received = "";
        boolean no_connection = false;
        int quantity_shipping, quantity_self_collect, allow_self_collect, is_virtual, is_refund;
        int quantity_send;
        String id_product;

        public checkProductQuantity(int quantity_send, String id_product, int is_virtual, int is_refund, int allow_self_collect) {
            this.quantity_send = quantity_send;
            this.id_product = id_product;
            this.is_refund = is_refund;
            this.is_virtual = is_virtual;
            this.allow_self_collect = allow_self_collect;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String request = "https://shop.example/ios/check_quantity.php?id_product=" + id_product;
            System.out.print(request);
            try {
                URL url = new URL(request);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + request);
                System.out.println("Response Code : " + responseCode);
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder responses = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    responses.append(output);
                }
                reader.close();
                response_received = responses.toString();

                try {
                    JSONObject json_product_quantity = new JSONObject(response_received);
                    String getquantity_shipping = json_product_quantity.getString("quantity_shipping");
                    String getquantity_self_collect = json_product_quantity.getString("quantity_self_collect");
                    if (getquantity_shipping.equals("null")) {
                        quantity_shipping = 0;
                    } else {
                        quantity_shipping = Integer.parseInt(getquantity_shipping);
                    }
                    if (getquantity_self_collect.equals("null")) {
                        quantity_self_collect = 0;
                    } else {
                        quantity_self_collect = Integer.parseInt(getquantity_self_collect);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1");
            }
            return null;
        }

        protected void onPostExecute(String responses_received) {
            super.onPostExecute(responses_received);
            // Runs after failures too; the quantities then stay 0.
            new checkInitialPrice(1, id_product, is_virtual, is_refund, allow_self_collect, quantity_self_collect, quantity_shipping).execute();
        }
    }

    /**
     * Sends a GET to check_price for a product and quantity and reads price, tax and shipping as
     * strings into fields. onPostExecute dismisses the dialog and shows the connection alert after
     * an IOException; in every other case the values just stay on the task instance.
     */
    public class checkInitialPrice extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        View v_main;
        String response_received = "";
        boolean no_connection = false;
        int quantity_shipping, quantity_self_collect, allow_self_collect, is_virtual, is_refund;
        int quantity_send;
        String id_product, price, tax, shipping, shipping_EM, shipping_WM, open_from, open_first;

        public checkInitialPrice(int quantity_send, String id_product, int is_virtual, int is_refund, int allow_self_collect, int quantity_self_collect, int quantity_shipping) {
            this.quantity_send = quantity_send;
            this.id_product = id_product;
            this.is_refund = is_refund;
            this.is_virtual = is_virtual;
            this.allow_self_collect = allow_self_collect;
            this.quantity_self_collect = quantity_self_collect;
            this.quantity_shipping = quantity_shipping;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Wishlist_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String request = "https://shop.example/ios/check_price.php?id_product=" + id_product + "&qty=" + quantity_send;
            System.out.print(request);
            try {
                URL url = new URL(request);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + request);
                System.out.println("Response Code : " + responseCode);
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder responses = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    responses.append(output);
                }
                reader.close();
                System.out.println("Result -> " + responses.toString());
                try {
                    JSONObject json_price = new JSONObject(responses.toString());
                    price = json_price.getString("price");
                    tax = json_price.getString("tax");
                    shipping = json_price.getString("shipping");
                    // Thousands separators are removed, so "1,234.50" becomes "1234.50".
                    if (price.contains(",")) {
                        price = price.replace(",", "");
                    }
                    System.out.println("RECEIVED : " + json_price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        /**
         * JSON failures are only logged in doInBackground, so they show no alert here.
         */
        protected void onPostExecute(String responses_received) {
            super.onPostExecute(responses_received);
            pd.dismiss();
            if (no_connection) {
                connection_alert();
            }
        }
    }

}
