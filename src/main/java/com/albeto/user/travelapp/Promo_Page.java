/*
 * Shows a list of promotion news items fetched from a remote endpoint and opens a detail screen
 * for the tapped one. onCreate applies theme colors and the language stored in shared preferences,
 * wires the toolbar and drawer, then starts PromoList. PromoList downloads the JSON on a
 * background thread and fills the shared model_promos list; back on the UI thread it attaches a
 * PromoItemAdapter or shows a connection alert. onResume rebuilds the drawer and, when the stored
 * status is "1", starts a handler loop that checks agent status every five seconds; onPause clears
 * that handler. The HTML helper classes turn list tags into bullets or numbers and load inline
 * images asynchronously through Picasso.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class Promo_Page extends AppCompatActivity {
    /**
     * Theme values are kept as the color strings read once in onCreate. status is read in onCreate
     * and never reassigned, so onResume and onPause always test the same value.
     */
    String primary_color, secondary_color, tertiary_color, button_color, dashboard_color, nav_top_color, logo_color, toolbar_color, status, company_name,
            icon_color, title_color;
    /**
     * Assigned only in checkingAgentStatus, so it exists only after onResume has run with status
     * "1"; onPause tests the same condition before touching it.
     */
    Handler handlerCheckAgent;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * The background fetch clears and refills this list, and the adapter built in onPostExecute
     * receives this same list instance.
     */
    ArrayList<Model_Promo> model_promos = new ArrayList<>();
    RecyclerView promo_rv;
    LinearLayout no_item_layout;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_additional_drawer;
    int transparent_color;

    // FOR LANGUAGE
    String language;
    /**
     * Context and resources for the chosen language, refreshed in onCreate and again on every
     * resume from the LanguageChoices preference.
     */
    Resources resources_language;
    Context context_language;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        company_name = "Example Travel";

        //getting saved colors
        SharedPreferences colorsPref = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        // Each key falls back to the text "null" when missing. nav_top_color is passed to
        // Color.parseColor below, so a parseable stored value is expected before this screen
        // opens.
        primary_color = colorsPref.getString("primary", "null");
        secondary_color = colorsPref.getString("secondary", "null");
        tertiary_color = colorsPref.getString("tertiary", "null");
        button_color = colorsPref.getString("button", "null");
        title_color = colorsPref.getString("title", "null");
        dashboard_color = colorsPref.getString("dashboard", "null");
        nav_top_color = colorsPref.getString("nav_top", "null");
        logo_color = colorsPref.getString("logo", "null");
        icon_color = colorsPref.getString("icon", "null");
        toolbar_color = colorsPref.getString("toolbar", "null");
        transparent_color = colorsPref.getInt("transparent", 0x00000000);
        SharedPreferences language_pref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Defaults to English when no language has been chosen.
        language = language_pref.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        // LocaleHelper.setLocale returns a context whose resources follow the chosen language;
        // those resources are kept in resources_language.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();


        setContentView(R.layout.promo_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle is synced but its indicator is hidden, so the drawer is opened from the
        // menuRight action in onOptionsItemSelected rather than from a toolbar icon.
        toggle.setDrawerIndicatorEnabled(false);
        // setStatusBarColor needs API 21. Drawing system bar backgrounds and clearing the
        // translucent status flag let the color take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact and case sensitive: "#ffffff" gives a black status bar,
            // while "#FFFFFF" falls to the else branch and colors the bar white.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView) findViewById(R.id.rv_additional_drawer);
        login_page_activity_travel = new Login_Page_Activity_Travel();
        // The value "1" turns on agent polling in onResume and the handler cleanup in onPause.
        status = login_page_activity_travel.getPreferences(this, "status");

        Log.d("status", status);

        promo_rv = (RecyclerView) findViewById(R.id.promo_rv);
        no_item_layout = (LinearLayout) findViewById(R.id.no_item_layout);
        // The empty-state view stays hidden until the fetch finishes and onPostExecute checks
        // whether the list is empty.
        no_item_layout.setVisibility(View.GONE);
        // The adapter is attached only in onPostExecute, so the list stays blank while the
        // progress dialog is up.
        new PromoList().execute();
    }

    /**
     * Builds a dialog that shows only the progressdialog layout over a transparent window. show is
     * called before setContentView and the background change. A BadTokenException from show is
     * swallowed, so the caller still receives the dialog object.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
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
     * Binds each Model_Promo to a cardview_promotion card. Every card shows company_name as the
     * poster and its first letter as the avatar.
     */
    public class PromoItemAdapter extends RecyclerView.Adapter<PromoItemAdapter.PromoItemViewHolder> {
        Context context;
        ArrayList<Model_Promo> model_promos;

        public PromoItemAdapter(Context context, ArrayList<Model_Promo> model_promos) {
            this.context = context;
            this.model_promos = model_promos;
        }

        @Override
        public PromoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cardview_promotion, parent, false);
            return new PromoItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PromoItemViewHolder holder, int position) {
            // The item is captured as final so the click listener opens the item bound here rather
            // than looking it up again by position.
            final Model_Promo model_promo = model_promos.get(position);
            holder.txtUserPromo.setText(company_name);
            // Takes the first character of company_name, e.g. "Example Travel" gives "E";
            // company_name is set in onCreate before any binding.
            String user_string = company_name.charAt(0) + "";
            holder.user_alpahabet.setText(user_string + "");

            holder.txtdate_promo.setText(model_promo.getDate_push());
            holder.txt_desc.setText(model_promo.getDescription_short());
            holder.txtTitle.setText(model_promo.getTitle());

            // Image values of "", "null", "none" or a single space count as missing and hide the
            // image. Any other value is loaded by Picasso, fitted inside the view, with an
            // animated placeholder and a fallback drawable on error.
            if (model_promo.getFeature_img().equals("") || model_promo.getFeature_img().equals("null") || model_promo.getFeature_img().equals("none") || model_promo.getFeature_img().equals(" ")) {
                holder.img_promo.setVisibility(View.GONE);
            } else {
                holder.img_promo.setVisibility(View.VISIBLE);
                Picasso.with(context).load(model_promo.getFeature_img())
                        .fit()
                        .centerInside()
                        .error(R.drawable.no_image_placeholder_travel)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_promo);
            }


            // A new listener is set on every bind because holders are recycled. The position it
            // receives is ignored in favor of the captured item.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetailActivity(model_promo.getId(), model_promo.getJson());
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_promos.size();
        }

        /**
         * Passes both the item id and the item's raw JSON text from the list response to
         * PromoDetail_Page.
         */
        private void openDetailActivity(String id, String json) {
            Intent promo_detail = new Intent(context, PromoDetail_Page.class);
            promo_detail.putExtra("id", id);
            promo_detail.putExtra("jsonpromo", json);
            context.startActivity(promo_detail);
        }

        class PromoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtUserPromo, txtTitle, txt_desc, txtdate_promo, user_alpahabet;
            ImageView img_promo;
            ItemClickListener itemClickListener;


            public PromoItemViewHolder(View itemView) {
                super(itemView);
                txtUserPromo = itemView.findViewById(R.id.txtUserPromo);
                user_alpahabet = itemView.findViewById(R.id.user_alpahabet);
                txtdate_promo = itemView.findViewById(R.id.txtdate_promo);
                txt_desc = itemView.findViewById(R.id.txt_desc);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                img_promo = itemView.findViewById(R.id.img_promo);

                // Width and height come from the ScreenResolution preference and default to 700 by
                // 1500. The image takes the full width and 45% of the height, e.g. 1500 * 0.45 =
                // 675 pixels. The cast requires the image's parent to be a LinearLayout.
                SharedPreferences screenResolutionPref = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                int screenWidth = screenResolutionPref.getInt("Width", 700);
                int screenHeight = screenResolutionPref.getInt("Height", 1500);
                LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) img_promo.getLayoutParams();
                ivParams.width = screenWidth;
                ivParams.height = (int) (screenHeight * (0.45));
                img_promo.setAdjustViewBounds(true);
                img_promo.setLayoutParams(ivParams);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;

            }

            @Override
            public void onClick(View v) {
                // The listener must already be set by onBindViewHolder; holders receive it there
                // before they can be clicked.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }

    }


    /**
     * The network request runs off the UI thread, while onPreExecute and onPostExecute run on the
     * UI thread and own the progress dialog. no_connection is written in the background and read
     * afterwards in onPostExecute.
     */
    public class PromoList extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        int product_count;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Promo_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String access_key, url_promo;
            String promo_news_url = "https://deals.example/ios/new/?form=Misc&formType=getNewsList&platform=travel";

            SharedPreferences access_key_pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            access_key = access_key_pref.getString("aKey", "");
            // The access key from LoginPreferences is appended only when one is stored. An empty
            // value or the text "null" sends the request without an access_key parameter.
            if (access_key.equals("") || access_key.equals("null")) {
                url_promo = promo_news_url;
            } else {
                url_promo = promo_news_url + "&access_key=" + access_key;
            }
            // the access key is kept out of the output
            System.out.print(promo_news_url);

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                URL obj = new URL(url_promo);
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                // getResponseCode sends the request, and its code is only logged. An error status
                // makes getInputStream throw, which lands in the IOException branch.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + promo_news_url);
                System.out.println("Response Code : " + responseCode);
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                try {
                    // Expects an object whose result.list holds the items. A JSONException is only
                    // printed and leaves no_connection false, so if it happens inside the loop,
                    // the items parsed before it stay in the list and get shown.
                    JSONObject jsonObject = new JSONObject(response.toString());

                    JSONObject result = jsonObject.getJSONObject("result");
                    JSONArray promo_list = result.getJSONArray("list");
                    // The list is cleared only after the array has been found, so a reply without
                    // it leaves the earlier contents in place.
                    model_promos.clear();

                    for (int i = 0; i < promo_list.length(); i++) {
                        JSONObject pro = promo_list.getJSONObject(i);
                        final Model_Promo promo = new Model_Promo();

                        String id = pro.getString("news_id");
                        String title = pro.getString("title");
                        // feature_img is an object, and only its l entry is used as the image URL.
                        String photo = pro.getJSONObject("feature_img").getString("l");
                        String desc_short = pro.getString("short_description");
                        String desc_long = pro.getString("description");
                        String date = pro.getString("date_update");

                        // date_update is split on whitespace and only the first token is kept, so
                        // a date followed by a time shows just the date. A value without spaces is
                        // kept whole.
                        String[] date_split = date.split("\\s+");

                        promo.setId(id);
                        promo.setTitle(title);
                        promo.setFeature_img(photo);
                        promo.setDescription_short(desc_short);
                        promo.setDescription_long(desc_long);
                        promo.setDate_push(date_split[0]);
                        // The full item object is kept as text for the detail page.
                        promo.setJson(pro.toString());

                        model_promos.add(promo);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // Any IOException, including a malformed URL or a failed read, sets no_connection
                // so the alert replaces the list.
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                // The reader and connection are released here on every path. After a normal read
                // the reader is already closed, and a second close on a BufferedReader has no
                // effect.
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


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before either outcome.
            pd.dismiss();
            if (no_connection == true) {
                {
                    connection_alert();
                }

            } else {
                // The adapter gets the model_promos instance filled in doInBackground. The
                // empty-state layout shows when no items were parsed, including a reply that
                // failed to parse before the loop.
                promo_rv.setAdapter(new PromoItemAdapter(Promo_Page.this, model_promos));
                promo_rv.setLayoutManager(new LinearLayoutManager(Promo_Page.this));
                if (model_promos.size() == 0) {
                    no_item_layout.setVisibility(View.VISIBLE);
                } else {
                    no_item_layout.setVisibility(View.GONE);
                }
            }

        }
    }


    /**
     * Plain holder for one list item, filled in doInBackground. json keeps the item's source
     * object as text, and date_push holds only the date token.
     */
    public class Model_Promo {
        String id, description_short, description_long, title, feature_img, date_push,json;


        public String getDate_push() {
            return date_push;
        }

        public void setDate_push(String date_push) {
            this.date_push = date_push;
        }


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescription_short() {
            return description_short;
        }

        public void setDescription_short(String description_short) {
            this.description_short = description_short;
        }

        public String getDescription_long() {
            return description_long;
        }

        public void setDescription_long(String description_long) {
            this.description_long = description_long;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getJson() {
            return json;
        }

        public void setJson(String json) {
            this.json = json;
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuRight) {
            // menuRight opens or closes the right-side drawer, and other items fall through to the
            // default handling.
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
    public void onResume() {
        super.onResume();
        // The language preference is reloaded on every resume, not only in onCreate.
        SharedPreferences language_pref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_pref.getString("language", "en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        // Agent polling starts only for status "1". DrawerItem then fills both drawer lists for
        // the current status.
        if (status.equals("1")) {

            checkingAgentStatus();
        }

        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this, rv_drawer, rv_additional_drawer, status, drawer);

    }

    @Override
    public void onPause() {
        super.onPause();
        // This uses the same status test as onResume, which created handlerCheckAgent.
        // removeMessages(0) drops pending messages with what equal to 0, which includes the
        // runnable posted by checkingAgentStatus.
        if (status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }

    }

    /**
     * Re-reads status into a local value and, if it is "1", posts a runnable that fires after 5000
     * ms and reposts itself each time, so it repeats every five seconds until onPause clears the
     * handler. Each run calls AgentCheckingClass only when a stored agent value is neither empty
     * nor "null". Every call replaces handlerCheckAgent with a new Handler.
     */
    private void checkingAgentStatus() {
        String status = new Login_Page_Activity_Travel().getPreferences(this, "status");
        Log.d("status", status);
        if (status.equals("1")) {

            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("1")) {
                        SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agent = pref.getString("agent", "");
                        if (agent.equals("") || agent.equals("null")) {

                        } else {
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Promo_Page.this);
                        }
                    }

                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }

    }

    /**
     * mListParents stacks the names of open ul and ol tags, and mListCounter stacks one item
     * counter per open list, so nesting depth equals the stack size.
     */
    public class HtmlTagHandler implements Html.TagHandler {
        private int mListItemCount = 0;
        private Vector<String> mListParents = new Vector<String>();
        private Vector<Integer> mListCounter = new Vector<Integer>();

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            // Opening ul or ol pushes the tag and a zero counter, and closing pops both, which
            // keeps the two stacks the same size.
            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    // handle <ul>
                    mListParents.add(mListParents.size(), tag);
                    mListCounter.add(mListCounter.size(), 0);
                } else {
                    // handle </ul>
                    Log.d("Bohhh", " tolgo " + mListParents.get(mListParents.size() - 1));
                    mListParents.removeElementAt(mListParents.size() - 1);
                    Log.d("Bohhh", "lunghezza " + mListParents.size());
                    mListCounter.removeElementAt(mListCounter.size() - 1);
                }
            } else if (tag.equals("li") && opening) {
                handleListTag(output);
            }
        }

        /**
         * Starts each item on a new line unless output is still empty, and indents one tab per
         * level beyond the first. For ol the top counter is incremented and written, so a
         * top-level list gives "1. " then "2. ", and an ol inside a ul gets one tab. Replacing the
         * top counter keeps separate numbering per nested list.
         */
        private void handleListTag(Editable output) {
            if (mListParents.lastElement().equals("ul")) {
                if (output.length() != 0) output.append("\n");
                for (int i = 1; i < mListCounter.size(); i++) output.append("\t");
                output.append("• ");
            } else if (mListParents.lastElement().equals("ol")) {
                int count = mListCounter.lastElement();
                mListItemCount = count + 1;
                if (output.length() != 0) output.append("\n");
                for (int i = 1; i < mListCounter.size(); i++) output.append("\t");
                output.append((mListItemCount) + ". ");
                mListCounter.removeElementAt(mListCounter.size() - 1);
                mListCounter.add(mListCounter.size(), mListItemCount);
            }
        }

    }

    /**
     * Returns null for empty or relative paths, so no image is drawn for them. For absolute URIs
     * it returns an empty URLDrawable at once and starts LoadFromUriAsyncTask to fetch the bitmap.
     */
    private static class PicassoImageGetter implements Html.ImageGetter {

        private final TextView mTextView;

        public PicassoImageGetter(final TextView textView) {
            mTextView = textView;
        }

        @Override
        public Drawable getDrawable(final String imagePath) {
            if (TextUtils.isEmpty(imagePath)) {
                return null;
            }

            final Uri uri = Uri.parse(imagePath);

            if (uri.isRelative()) {
                // load from local
                return null;
            }

            // remote drawable
            final URLDrawable remoteDrawable = new URLDrawable(mTextView.getResources(), null);

            // kickoff
            new LoadFromUriAsyncTask(mTextView, remoteDrawable).execute(uri);

            // return immediately, bitmap is set once loaded
            return remoteDrawable;
        }

    }

    /**
     * Html receives this placeholder, which draws nothing until LoadFromUriAsyncTask sets
     * mDrawable and then delegates drawing to it.
     */
    static class URLDrawable extends BitmapDrawable {

        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        private Drawable mDrawable;

        public URLDrawable(final Resources res, final Bitmap bmp) {
            super(res, bmp);
        }

        @Override
        public void draw(final Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }

    }

    /**
     * Fetches the bitmap with Picasso's blocking get on the background thread. The text view is
     * held weakly so a pending load does not keep it alive, and the result is dropped if the view
     * was collected or the load failed.
     */
    static class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, Bitmap> {

        private final Picasso mImageUtils;
        private final WeakReference<TextView> mTextViewRef;
        private final URLDrawable mUrlDrawable;

        public LoadFromUriAsyncTask(final TextView textView, final URLDrawable urlDrawable) {
            super();

            mImageUtils = Picasso.with(textView.getContext());

            mTextViewRef = new WeakReference<TextView>(textView);
            mUrlDrawable = urlDrawable;
        }

        @Override
        protected Bitmap doInBackground(final Uri... params) {
            try {
                return mImageUtils.load(params[0]).get();
            } catch (IOException ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            if (result == null) {
                return;
            }
            if (mTextViewRef.get() == null) {
                return;
            }

            final TextView textView = mTextViewRef.get();

            mUrlDrawable.mDrawable = new BitmapDrawable(textView.getResources(), result);

            final int width = textView.getWidth();
            // Scales the bitmap to the view width while keeping its aspect ratio, e.g. a width of
            // 600 with a 400 by 200 bitmap gives 600 * 200 / 400 = 300. A view that has not been
            // laid out yet has width 0, which gives zero bounds.
            final int height = Math.round((1.0f * width) * mUrlDrawable.mDrawable.getIntrinsicHeight()
                    / mUrlDrawable.mDrawable.getIntrinsicWidth());

            // set correct bound according to aspect ratio
            mUrlDrawable.setBounds(0, 0, width, height);
            // Both drawables get the same bounds: the outer one sizes the image span in the text
            // layout, and the inner one is what draw paints. Setting the text again makes the
            // TextView lay out with the new size.
            mUrlDrawable.mDrawable.setBounds(0, 0, width, height);

            // force layout refresh
            textView.setText(textView.getText());
        }

    }

    /**
     * PromoList shows this when the request fails; OK only cancels the dialog.
     */
    public void connection_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

}
