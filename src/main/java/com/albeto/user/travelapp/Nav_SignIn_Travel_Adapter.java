/*
 * Runs a right-side navigation drawer that holds two RecyclerViews: the main list, bound by this
 * adapter, and a secondary list that takes its place whenever a row opens a submenu. A tap on a
 * main row does one of four things after a 230 ms delay: it starts an activity, it signs out
 * through a POST request, it fills additional_drawer_models with a title row and a few options, or
 * it shows the deals tree. The deals tree runs from main categories to sub categories to
 * attributes to values. getCategory loads it from a SharedPreferences cache or from the network
 * into model_main_categories. Chained inner adapters walk it: each one either swaps in the adapter
 * for the next level or goes back one level when its title row is tapped. All the adapters share
 * the outer fields for the drawer, the two RecyclerViews, the language and both model lists, which
 * is why they are non-static inner classes.
 */
package com.albeto.user.travelapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the main drawer rows and owns the state the inner adapters read. Each row's id string, not
 * its position, decides how it looks and what a tap does.
 */
public class Nav_SignIn_Travel_Adapter extends RecyclerView.Adapter<Nav_SignIn_Travel_Adapter.Drawer_ViewHolder> {
    /**
     * c inflates rows, reads preferences, starts activities and builds dialogs. It is handed
     * unchanged to every inner adapter, and the language rows cast it to Activity, so it must be
     * an Activity for those rows to work. context_language is recomputed on every bind.
     */
    Context c,context_language;
    /**
     * Row source for this adapter. The list is stored as given, so getItemCount and
     * onBindViewHolder always reflect the caller's current contents.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models;
    Login_Page_Activity_Travel login_page_activity_travel;
    String status;
    DrawerLayout drawer;
    /**
     * rv_drawer displays this adapter and rv_additional_drawer displays whichever submenu adapter
     * was set last. The click handlers hide one of them and show the other to move between levels.
     */
    RecyclerView rv_drawer,rv_additional_drawer;
    /**
     * Reused for every simple submenu. The travel assistant, language and distance branches clear
     * it before refilling it, so rows from a previously opened submenu never carry over.
     */
    ArrayList<Additional_Drawer_Model> additional_drawer_models = new ArrayList<>();
    /**
     * Refilled by getCategory on the UI thread once parsing ends. It is read by Main_Category_Adapter, by the
     * back action of Sub_Category_Adapter, and by the travel_deals branch, which inserts a title
     * row at index 0.
     */
    ArrayList<Model_Main_Category> model_main_categories = new ArrayList<>();
    /**
     * Saved language code, "en" when nothing is stored. It is set during onBindViewHolder and read
     * by Travel_Assistant_Adapter to decide which language row gets the check mark.
     */
    String language;
    Resources resources_language;
    double latitude,longitude,latitude_current,longitude_current;

    /**
     * Stores references only; the lists and views are not copied. The two RecyclerViews must be
     * the ones inside this drawer, because the handlers toggle their visibility directly.
     */
    public Nav_SignIn_Travel_Adapter(Context c,  ArrayList<Drawer_Item_Model> drawer_item_models, DrawerLayout drawer, RecyclerView rv_drawer, RecyclerView rv_additional_drawer){
        this.c = c;
        this.drawer_item_models = drawer_item_models;
        this.drawer = drawer;
        this.rv_additional_drawer = rv_additional_drawer;
        this.rv_drawer = rv_drawer;
    }

    @Override
    public Drawer_ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating with the parent but attachToRoot false gives the row its layout params from
        // the parent, while RecyclerView still does the attaching itself.
        View itemView = LayoutInflater.from(c).inflate(R.layout.drawer_item, parent, false);
        return new Drawer_ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Drawer_ViewHolder viewholder, final int position) {
        // The model for this position. The click closure below captures it, so a later tap acts on
        // the row that was bound here, not on whatever the list holds at that moment.
        Drawer_Item_Model drawer_item_model = drawer_item_models.get(position);


        // The language preference is read again on every bind (mode 0 is private), so rows bound
        // after a language change pick up the new code.
        SharedPreferences sp = c.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language   = sp.getString("language", "en");
        String loc =  LocaleHelper.getLanguage(c);
        if(loc.equalsIgnoreCase(language))
        {

        }
        // Submenu labels are looked up through resources_language, the resources of the context
        // that LocaleHelper.setLocale returns for the saved language. That keeps those labels in
        // step with the stored choice.
        context_language = LocaleHelper.setLocale(c, language);
        resources_language = context_language.getResources();

        // This instance is used only for its preference helpers. removeSignIn later calls
        // setPreferences through this field, and that works because a row must be bound before its
        // logout tap can happen.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(c, "status");

        // The label comes straight from the model. Only submenu rows built in the click handler
        // use localized resources.
        viewholder.filterNextTextView.setText(drawer_item_model.getName());

        // Rows that open a submenu show the next arrow; every other row hides it. Both branches
        // set visibility explicitly because recycled holders keep whatever state the previous row
        // left.
        if(drawer_item_model.getId().equals("travel_assistant") || drawer_item_model.getId().equals("language") || drawer_item_model.getId().equals("distance_mode")){
            viewholder.img_next.setVisibility(View.VISIBLE);
        } else if(drawer_item_model.getId().equals("travel_deals")){
            viewholder.img_next.setVisibility(View.VISIBLE);
            // getCategory runs again every time the travel_deals row is bound. Because of its
            // cache rule, most runs just parse the stored JSON and rebuild model_main_categories
            // without a network call.
            new getCategory().execute();
        } else {
            viewholder.img_next.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, since recycled holders would otherwise fire the
        // handler of the row they showed before.
        viewholder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {

                // new Handler() is created inside the click callback, which runs on the UI thread.
                // So the posted runnable also runs on the UI thread, 230 ms after the tap, where
                // it can safely touch views and start activities.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The drawer closes at once, but the session is only cleared in
                        // SignOut.onPostExecute, and only when the server reply carries no "error"
                        // key.
                        if (drawer_item_model.getId().equals("logout")) {
                            new SignOut().execute();
                            drawer.closeDrawer(Gravity.END);
                        } else if (drawer_item_model.getId().equals("home")) {
                            // Navigation rows start their activity without intent flags, so the
                            // current activity stays on the back stack. The drawer is closed
                            // afterwards.
                            Intent intent = new Intent(c, HomePage_Travel_Update.class);
                            c.startActivity(intent);
                            drawer.closeDrawer(Gravity.END);
                        } else if (drawer_item_model.getId().equals("testpage")) {
                            Intent intent = new Intent(c, TestPage.class);
                            c.startActivity(intent);
                            drawer.closeDrawer(Gravity.END);
                        }  else if (drawer_item_model.getId().equals("profile")) {
                            Intent intent = new Intent(c, UserProfile_Page_Acitivity.class);
                            c.startActivity(intent);
                            drawer.closeDrawer(Gravity.END);
                        } else if (drawer_item_model.getId().equals("follow")) {
                            Intent intent = new Intent(c, Favourite_Activity.class);
                            c.startActivity(intent);
                            drawer.closeDrawer(Gravity.END);
                        } else if (drawer_item_model.getId().equals("specialized_trip")) {
                            Intent intent = new Intent(c, Specialized_Trip_Page.class);
                            c.startActivity(intent);
                            drawer.closeDrawer(Gravity.END);
                        } else if (drawer_item_model.getId().equals("dashboard")) {
                            Intent intent = new Intent(c, Dashboard_Activity.class);
                            c.startActivity(intent);
                            drawer.closeDrawer(Gravity.END);
                        } else if (drawer_item_model.getId().equals("pay_with_rewards")) {
                            Intent intent = new Intent(c, Pay_With_Rewards_Viewpager.class);
                            intent.putExtra("MERCHANT_ID", "").putExtra("PURCHASE_AMOUNT", 0d).putExtra("TOKEN_AMOUNT", 0d)
                                    .putExtra("CASH_AMOUNT", 0d).putExtra("BILL_NO", "");
                            c.startActivity(intent);
                            drawer.closeDrawer(Gravity.END);
                        } else if (drawer_item_model.getId().equals("malaysia_wonder")) {
                            Intent intent = new Intent(c, Wonder_Malaysia_Page.class);
                            c.startActivity(intent);
                            drawer.closeDrawer(Gravity.END);
                        } else if (drawer_item_model.getId().equals("travel_assistant")) {
                            rv_drawer.setVisibility(View.GONE);
                            rv_additional_drawer.setVisibility(View.VISIBLE);
                            additional_drawer_models.clear();

                            Additional_Drawer_Model additional_drawer_model = new Additional_Drawer_Model();
                            additional_drawer_model.setName(drawer_item_model.getName());
                            additional_drawer_model.setId("title");
                            additional_drawer_models.add(additional_drawer_model);

                            Additional_Drawer_Model additional_drawer_model1 = new Additional_Drawer_Model();
                            additional_drawer_model1.setName(resources_language.getString(R.string.drawer_travel_agency));
                            additional_drawer_model1.setId("travel_agency");
                            additional_drawer_models.add(additional_drawer_model1);

                            Additional_Drawer_Model additional_drawer_model2 = new Additional_Drawer_Model();
                            additional_drawer_model2.setName(resources_language.getString(R.string.drawer_travel_shuttle));
                            additional_drawer_model2.setId("shuttle_service");
                            additional_drawer_models.add(additional_drawer_model2);

                            Additional_Drawer_Model additional_drawer_model3 = new Additional_Drawer_Model();
                            additional_drawer_model3.setName(resources_language.getString(R.string.drawer_travel_currency));
                            additional_drawer_model3.setId("currency_exchange");
                            additional_drawer_models.add(additional_drawer_model3);

                            // A new adapter and layout manager are created on each open, but the
                            // adapter receives the same list object, which was just refilled
                            // above.
                            rv_additional_drawer.setAdapter(new Travel_Assistant_Adapter(c,additional_drawer_models,drawer));
                            rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                        } else if (drawer_item_model.getId().equals("language")) {
                            rv_drawer.setVisibility(View.GONE);
                            rv_additional_drawer.setVisibility(View.VISIBLE);
                            additional_drawer_models.clear();

                            Additional_Drawer_Model additional_drawer_model = new Additional_Drawer_Model();
                            additional_drawer_model.setName(drawer_item_model.getName());
                            additional_drawer_model.setId("title");
                            additional_drawer_models.add(additional_drawer_model);

                            Additional_Drawer_Model additional_drawer_model1 = new Additional_Drawer_Model();
                            additional_drawer_model1.setName(resources_language.getString(R.string.drawer_language_english));
                            additional_drawer_model1.setId("english_language");
                            additional_drawer_models.add(additional_drawer_model1);

                            Additional_Drawer_Model additional_drawer_model2 = new Additional_Drawer_Model();
                            additional_drawer_model2.setName(resources_language.getString(R.string.drawer_language_chinese));
                            additional_drawer_model2.setId("chinese_language");
                            additional_drawer_models.add(additional_drawer_model2);

                            rv_additional_drawer.setAdapter(new Travel_Assistant_Adapter(c,additional_drawer_models,drawer));
                            rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                        } else if (drawer_item_model.getId().equals("distance_mode")) {
                            rv_drawer.setVisibility(View.GONE);
                            rv_additional_drawer.setVisibility(View.VISIBLE);
                            additional_drawer_models.clear();

                            Additional_Drawer_Model additional_drawer_model = new Additional_Drawer_Model();
                            additional_drawer_model.setName(drawer_item_model.getName());
                            additional_drawer_model.setId("title");
                            additional_drawer_models.add(additional_drawer_model);

                            Additional_Drawer_Model additional_drawer_model1 = new Additional_Drawer_Model();
                            additional_drawer_model1.setName(resources_language.getString(R.string.drawer_distance_search));
                            additional_drawer_model1.setId("from_search_location");
                            additional_drawer_models.add(additional_drawer_model1);

                            Additional_Drawer_Model additional_drawer_model2 = new Additional_Drawer_Model();
                            additional_drawer_model2.setName(resources_language.getString(R.string.drawer_distance_current));
                            additional_drawer_model2.setId("from_your_location");
                            additional_drawer_models.add(additional_drawer_model2);

                            rv_additional_drawer.setAdapter(new Travel_Assistant_Adapter(c,additional_drawer_models,drawer));
                            rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                        } else if (drawer_item_model.getId().equals("travel_deals")) {
                            // Unlike the other submenus, this list is not cleared. A title row is
                            // prepended, and Main_Category_Adapter removes it again when the title
                            // is tapped. For example, categories [A, B] become [title, A, B], and
                            // a back tap removes index 0 to leave [A, B].
                            rv_drawer.setVisibility(View.GONE);
                            rv_additional_drawer.setVisibility(View.VISIBLE);

                            Model_Main_Category model_main_category = new Model_Main_Category();
                            model_main_category.setName(drawer_item_model.getName());
                            model_main_category.setType("title");
                            // Both type and id_category are set to "title" because
                            // Main_Category_Adapter checks id_category when binding and type when
                            // handling a tap.
                            model_main_category.setId_category("title");
                            model_main_categories.add(0,model_main_category);

                            rv_additional_drawer.setAdapter(new Main_Category_Adapter(c,model_main_categories,drawer));
                            rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                        }

                    }
                }, 230);

            }

        });

    }


    /**
     * Matches the caller's list size; this adapter never adds or removes main rows itself.
     */
    @Override
    public int getItemCount() {
        return drawer_item_models.size();
    }

    /**
     * Makes the whole row clickable and forwards the tap to the listener installed by the latest
     * bind.
     */
    class Drawer_ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView filterNextTextView;
        ItemClickListener itemClickListener;
        ImageView img_next;

        public Drawer_ViewHolder(View itemView) {
            super(itemView);


            filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
            img_next = (ImageView) itemView.findViewById(R.id.img_next);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Passes the layout position, but the outer handler ignores it and relies on the model
            // captured at bind time.
            itemClickListener.onItemClick(getLayoutPosition());

            //notify controller when user click a list item
        }

    }


    /**
     * Builds a two-button dialog. The positive button opens the system location settings screen,
     * and the negative button just cancels the dialog.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_LOCATION_SOURCE_SETTINGS is the system screen where location providers
                // are switched on. It is started from c, so c needs to be able to start
                // activities.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                c.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Ends the local session after a successful logout reply. It marks status as "0" and restarts
     * the home page with NEW_TASK plus CLEAR_TASK, so the signed-in activities are dropped from
     * the back stack. It then wipes LoginPreferences.
     */
    public void removeSignIn(){
        login_page_activity_travel.setPreferences(c,"status","0");
        Intent intent = new Intent(c, HomePage_Travel_Update.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(intent);
        SharedPreferences LoginPreferences = c.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LoginPreferences.edit();
        editor.putString("idcus","");
        editor.putString("iddealcus","");
        editor.putString("email", "");
        editor.putString("aKey", "");
        editor.putString("loginstat", "");
        editor.putString("cartid", "");
        editor.putString("telno", "");
        editor.putString("loginsuccess", "");
        editor.putString("firsttime", "");
        editor.putString("agent", "");
        // SharedPreferences.Editor applies clear() before the puts when committing, whatever order
        // they were called in. So afterwards the listed keys hold empty strings and every other
        // key in LoginPreferences is gone. commit writes synchronously before the method returns.
        editor.clear();
        editor.commit();
        c.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Logout request. onPreExecute shows a blocking progress dialog, doInBackground posts the
     * agent value, and onPostExecute dismisses the dialog and either alerts, signs out or shows
     * the server's error. no_connection, success and error carry the outcome across threads.
     */
    public class SignOut extends AsyncTask<String, String, String> {
        /**
         * no_connection becomes true only on an IOException. error becomes "none" when the reply
         * has no "error" key; if the reply is not valid JSON, error stays null and onPostExecute
         * goes to the error-toast branch.
         */
        boolean no_connection = false;
        String success,error;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {

            // createProgressDialog returns a non-cancelable dialog, so it stays up until
            // onPostExecute dismisses it.
            pd = createProgressDialog(c);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // The agent value saved at sign-in is the only field sent. If it is missing, the body
            // still goes out as "&agent=" with an empty value.
            SharedPreferences LoginPreferences = c.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            String agent;

            agent = LoginPreferences.getString("agent", "");

            SharedPreferences com_id = c.getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String company_id = com_id.getString("COMPANY_ID", "");

            // Form body built by plain concatenation, not URL encoding. For example, agent "a1"
            // gives "&agent=a1".
            final String POST_PARAMS = "&agent=" +agent;
            final String GET_URL = "https://my.hotel-booking.example/hotelbookingdev/hotelaccess/mobile.php?form=logout";


            // Content-Length is the UTF-8 byte count of the body. For ASCII text it equals the
            // character count, so "&agent=a1" gives 9.
            int postDataLength = POST_PARAMS.getBytes(Charset.forName("UTF-8")).length;

            try {

                URL obj = new URL(GET_URL);
                // The cast holds because the URL uses the https scheme, for which openConnection
                // returns an HttpsURLConnection.
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");

                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(POST_PARAMS);
                wr.flush();
                wr.close();
                // getResponseCode sends the request and waits for the status. For a 4xx or 5xx
                // status, getInputStream below throws an IOException, which this task treats the
                // same as no connection.
                int responseCode = con.getResponseCode();


                System.out.println("\nSending 'POST' request to URL : " + GET_URL);
                System.out.println("Post parameters : " + POST_PARAMS);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // Lines are joined without separators. JSON does not need the newlines, so parsing
                // is unaffected.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                JSONObject myResult = null;
                try {
                    //create our json object from the response from server
                    myResult = new JSONObject(response.toString());
                    // An "error" key takes priority. Otherwise error is set to "none" before
                    // "success" is read, so a reply missing "success" still counts as success,
                    // with success left null.
                    if(myResult.has("error")){
                        error = myResult.getString("error");
                    } else {
                        error = "none";
                        success = myResult.getString("success");
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                // Any I/O failure, such as an unreachable host, a TLS failure or an HTTP error
                // status, ends up here and shows the connection alert instead of a toast.
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }


            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before any toast, alert or activity start, so it never stays
            // over the next screen.
            pd.dismiss();
            System.out.println("FINISH");
            if(no_connection){
                connection_alert();
            } else {
                // Only the exact value "none" means success. Any server-sent error text, or a null
                // left by a parse failure, shows a toast and keeps the session.
                if("none".equals(error)){
                    Toast.makeText(c.getApplicationContext(), success, Toast.LENGTH_LONG).show();
                    removeSignIn();
                } else {
                    Toast.makeText(c.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Static so it needs no adapter instance. show() is called first inside a try, so a
     * BadTokenException, raised when the context's window is gone, is swallowed and the dialog is
     * still set up. The transparent window background means only the custom progressdialog layout
     * is visible.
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
     * Shown by both network tasks when their request fails. It has one button, which only
     * dismisses the dialog.
     */
    public void connection_alert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * Renders additional_drawer_models for the travel assistant, language and distance submenus.
     * The title row acts as back; the other rows act by id. It reads the outer language field and
     * the outer RecyclerViews, so it must be created from a live outer adapter.
     */
    public class Travel_Assistant_Adapter extends RecyclerView.Adapter<Travel_Assistant_Adapter.Travel_Assistant_ViewHolder>{
        Context c;
        ArrayList<Additional_Drawer_Model> additional_drawer_models;
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;

        public Travel_Assistant_Adapter(Context c, ArrayList<Additional_Drawer_Model> additional_drawer_models, DrawerLayout drawer){
            this.c = c;
            this.additional_drawer_models = additional_drawer_models;
            this.drawer = drawer;
        }

        @Override
        public Travel_Assistant_ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.drawer_item_additional, parent, false);
            return new Travel_Assistant_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Travel_Assistant_ViewHolder viewholder, final int position) {
            // Final so the delayed runnable below can capture it; the model, not the position,
            // decides what the tap does.
            final Additional_Drawer_Model additional_drawer_model = additional_drawer_models.get(position);


            // The title row gets the back icon and a bold span over its whole name. Other rows go
            // through the else branch, so a recycled holder never keeps the bold text or the back
            // icon.
            if(additional_drawer_model.getId().equals("title")){
                viewholder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder textBuilder = new SpannableStringBuilder(additional_drawer_model.getName());
                textBuilder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        textBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                viewholder.filterNextTextView.setText(textBuilder);
            } else {
                // Exactly one language row gets the check mark, matching the stored code. For
                // example, with language "zh" the Chinese row is checked while the English and
                // travel rows get the plain bullet. Every branch sets an image, because holders
                // are recycled.
                if(language.equals("zh") && additional_drawer_model.getId().equals("chinese_language")){
                    viewholder.bullet.setImageResource(R.drawable.ic_checkmark);
                } else if(language.equals("en") && additional_drawer_model.getId().equals("english_language")){
                    viewholder.bullet.setImageResource(R.drawable.ic_checkmark);
                } else {
                    viewholder.bullet.setImageResource(R.drawable.bullet_drawer);
                }

                viewholder.filterNextTextView.setText(additional_drawer_model.getName());
            }

            viewholder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Every tap, including the title row, first switches back to the main
                            // list. The title has no branch of its own, so for it this switch is
                            // the entire action.
                            rv_additional_drawer.setVisibility(View.GONE);
                            rv_drawer.setVisibility(View.VISIBLE);

                            // The new code is stored with apply, which updates the in-memory
                            // preferences at once and writes to disk later. The current Activity
                            // is then finished and its own intent relaunched, so the next binds
                            // read the new language. This needs c to be an Activity; otherwise the
                            // cast throws ClassCastException.
                            if(additional_drawer_model.getId().equals("chinese_language")) {

                                SharedPreferences sp = c.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("language", "zh");
                                editor.apply();
                                Intent intent = ((Activity) c).getIntent();
                                ((Activity) c).finish();
                                c.startActivity(intent);
                                drawer.closeDrawer(Gravity.END);

                            } else if(additional_drawer_model.getId().equals("english_language")) {

                                SharedPreferences sp = c.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("language", "en");
                                editor.apply();
                                Intent intent = ((Activity) c).getIntent();
                                ((Activity) c).finish();
                                c.startActivity(intent);
                                drawer.closeDrawer(Gravity.END);

                            
                            } else if(additional_drawer_model.getId().equals("travel_agency")) {

                                // The three assistant rows open the same activity and differ only
                                // in the "search_by" extra, which carries the row id, for example
                                // "shuttle_service".
                                Intent intent = new Intent(c, Travel_Assistant_RV_TravelMalaysia.class);
                                Bundle b = new Bundle();
                                b.putString("search_by", additional_drawer_model.getId());
                                drawer.closeDrawer(Gravity.END);
                                intent.putExtras(b);
                                c.startActivity(intent);

                            } else if(additional_drawer_model.getId().equals("shuttle_service")) {

                                Intent intent = new Intent(c, Travel_Assistant_RV_TravelMalaysia.class);
                                Bundle b = new Bundle();
                                b.putString("search_by", additional_drawer_model.getId());
                                drawer.closeDrawer(Gravity.END);
                                intent.putExtras(b);
                                c.startActivity(intent);
                            } else if(additional_drawer_model.getId().equals("currency_exchange")) {

                                Intent intent = new Intent(c, Travel_Assistant_RV_TravelMalaysia.class);
                                Bundle b = new Bundle();
                                b.putString("search_by", additional_drawer_model.getId());
                                drawer.closeDrawer(Gravity.END);
                                intent.putExtras(b);
                                c.startActivity(intent);
                            }
                        }
                    }, 230);

                }
            });


        }

        @Override
        public int getItemCount() {
            return additional_drawer_models.size();
        }


        class Travel_Assistant_ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            TextView filterNextTextView;
            ItemClickListener itemClickListener;
            RelativeLayout layout_drawer_item;
            ImageView bullet;


            public Travel_Assistant_ViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) itemView.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) itemView.findViewById(R.id.bullet);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());

                //notify controller when user click a list item
            }
        }

    }

    /**
     * Renders model_main_categories, the top level of the deals tree. A tap on the title row goes
     * back to the main list; a tap on any other row opens the nearby deals screen for that
     * category.
     */
    public class Main_Category_Adapter extends RecyclerView.Adapter<Main_Category_Adapter.Main_Category_ViewHolder>{
        Context c;
        ArrayList<Model_Main_Category> model_main_categories;
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;

        public Main_Category_Adapter(Context c, ArrayList<Model_Main_Category> model_main_categories, DrawerLayout drawer){
            this.c = c;
            this.model_main_categories = model_main_categories;
            this.drawer = drawer;
        }

        @Override
        public Main_Category_ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.drawer_item_additional, parent, false);
            return new Main_Category_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Main_Category_ViewHolder viewholder, final int position) {
            final Model_Main_Category model_main_category = model_main_categories.get(position);

            // Title rows are detected by id_category here but by type in the tap handler. The
            // travel_deals branch sets both to "title", while parsed categories have type
            // "main_category" and a server id.
            if(model_main_category.getId_category().equals("title")){
                viewholder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder textBuilder = new SpannableStringBuilder(model_main_category.getName());
                textBuilder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        textBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                viewholder.filterNextTextView.setText(textBuilder);
            } else {
                viewholder.bullet.setImageResource(R.drawable.bullet_drawer);
                viewholder.filterNextTextView.setText(model_main_category.getName());
            }

            viewholder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Going back removes the row at the bound position, which is 0 for the
                            // title inserted at the front. That restores the list to categories
                            // only, ready for the next open to insert a fresh title.
                            if(model_main_category.getType().equals("title")){
                                rv_additional_drawer.setVisibility(View.GONE);
                                rv_drawer.setVisibility(View.VISIBLE);
                                model_main_categories.remove(position);
                            } else {

                                // The category id is passed as "main_category_id", and the drawer
                                // closes before the activity starts.
                                Intent intent = new Intent(c, NearbyDeals_Activity.class);
                                Bundle b = new Bundle();
                                b.putString("main_category_id", model_main_category.getId_category());
                                drawer.closeDrawer(Gravity.END);
                                intent.putExtras(b);
                                c.startActivity(intent);
                            }
                        }
                    }, 230);

                }
            });


        }

        /**
         * Includes the temporary title row while the deals submenu is open.
         */
        @Override
        public int getItemCount() {
            return model_main_categories.size();
        }


        class Main_Category_ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            TextView filterNextTextView;
            ItemClickListener itemClickListener;
            RelativeLayout layout_drawer_item;
            ImageView bullet;


            public Main_Category_ViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) itemView.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) itemView.findViewById(R.id.bullet);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());

                //notify controller when user click a list item
            }
        }

    }

    /**
     * Renders one main category's sub categories. A title tap goes back to Main_Category_Adapter
     * over the shared model_main_categories. Any other tap prepends a title to that sub category's
     * attribute list and opens Attribute_Adapter, handing over this list so the next level can
     * come back here.
     */
    public class Sub_Category_Adapter extends RecyclerView.Adapter<Sub_Category_Adapter.Sub_Category_ViewHolder>{
        Context c;
        ArrayList<Model_Sub_Category> model_sub_categories;
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;

        public Sub_Category_Adapter(Context c, ArrayList<Model_Sub_Category> model_sub_categories, DrawerLayout drawer){
            this.c = c;
            this.model_sub_categories = model_sub_categories;
            this.drawer = drawer;
        }

        @Override
        public Sub_Category_ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.drawer_item_additional, parent, false);
            return new Sub_Category_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Sub_Category_ViewHolder viewholder, final int position) {
            final Model_Sub_Category model_sub_category = model_sub_categories.get(position);

            // Parsed sub categories have type "sub_category", so only a row with type "title" gets
            // the back styling.
            if(model_sub_category.getType().equals("title")){
                viewholder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder textBuilder = new SpannableStringBuilder(model_sub_category.getName());
                textBuilder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        textBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                viewholder.filterNextTextView.setText(textBuilder);
            } else {
                viewholder.filterNextTextView.setText(model_sub_category.getName());
            }

            viewholder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(model_sub_category.getType().equals("title")){
                                // The new adapter shows model_main_categories, so removing this
                                // list's title afterwards changes only what this level shows the
                                // next time it opens.
                                rv_additional_drawer.setAdapter(new Main_Category_Adapter(c,model_main_categories,drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                                model_sub_categories.remove(position);
                            } else {
                                Model_Main_Attribute model_main_attribute = new Model_Main_Attribute();
                                model_main_attribute.setType("title");
                                model_main_attribute.setName(model_sub_category.getName());
                                // The title goes into the model's own attribute list, the same
                                // object the getter returns, so Attribute_Adapter shows it at
                                // index 0. Each forward tap adds one title, and the matching back
                                // tap in Attribute_Adapter removes it.
                                model_sub_category.model_main_attributes.add(0,model_main_attribute);

                                rv_additional_drawer.setAdapter(new Attribute_Adapter(c,model_sub_category.getModel_main_attributes(),model_sub_categories,drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                            }
                        }
                    }, 230);

                }
            });


        }

        /**
         * Counts the title row while one has been inserted.
         */
        @Override
        public int getItemCount() {
            return model_sub_categories.size();
        }


        class Sub_Category_ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            TextView filterNextTextView;
            ItemClickListener itemClickListener;
            RelativeLayout layout_drawer_item;
            ImageView bullet;


            public Sub_Category_ViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) itemView.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) itemView.findViewById(R.id.bullet);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());

                //notify controller when user click a list item
            }
        }

    }

    /**
     * Renders the attributes of one sub category. It keeps model_sub_categories only to rebuild
     * Sub_Category_Adapter on back. A forward tap prepends a title to the attribute's value list
     * and opens Sub_Attribute_Adapter.
     */
    public class Attribute_Adapter extends RecyclerView.Adapter<Attribute_Adapter.Attribute_ViewHolder>{
        Context c;
        ArrayList<Model_Main_Attribute> model_main_attributes;
        ArrayList<Model_Sub_Category> model_sub_categories;
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;


        public Attribute_Adapter(Context c, ArrayList<Model_Main_Attribute> model_main_attributes,ArrayList<Model_Sub_Category> model_sub_categories, DrawerLayout drawer){
            this.c = c;
            this.model_main_attributes = model_main_attributes;
            this.drawer = drawer;
            this.model_sub_categories = model_sub_categories;
        }

        @Override
        public Attribute_ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.drawer_item_additional, parent, false);
            return new Attribute_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Attribute_ViewHolder viewholder, final int position) {
            final Model_Main_Attribute model_main_attribute = model_main_attributes.get(position);

            // Parsed attributes have type "main_attribute", so only an inserted title row is shown
            // bold with the back icon.
            if(model_main_attribute.getType().equals("title")){
                viewholder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder textBuilder = new SpannableStringBuilder(model_main_attribute.getName());
                textBuilder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        textBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                viewholder.filterNextTextView.setText(textBuilder);
            } else {
                viewholder.filterNextTextView.setText(model_main_attribute.getName());
            }

            viewholder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(model_main_attribute.getType().equals("title")){
                                // Back: the parent level is rebuilt from the list passed in, then
                                // the title is removed from this attribute list so it is not
                                // duplicated on the next forward tap.
                                rv_additional_drawer.setAdapter(new Sub_Category_Adapter(c,model_sub_categories,drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                                model_main_attributes.remove(position);
                            } else {
                                Model_Sub_Attribute model_sub_attribute = new Model_Sub_Attribute();
                                model_sub_attribute.setType("title");
                                model_sub_attribute.setName(model_main_attribute.getName());
                                // Forward: the title is prepended to the attribute's own value
                                // list, which Sub_Attribute_Adapter then displays and trims again
                                // on back.
                                model_main_attribute.model_sub_attributes.add(0,model_sub_attribute);

                                rv_additional_drawer.setAdapter(new Sub_Attribute_Adapter(c,model_main_attribute.getModel_sub_attributes(),model_main_attributes,model_sub_categories,drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                            }
                        }
                    }, 230);

                }
            });


        }

        @Override
        public int getItemCount() {
            return model_main_attributes.size();
        }


        class Attribute_ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            TextView filterNextTextView;
            ItemClickListener itemClickListener;
            RelativeLayout layout_drawer_item;
            ImageView bullet;


            public Attribute_ViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) itemView.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) itemView.findViewById(R.id.bullet);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());

                //notify controller when user click a list item
            }
        }

    }

    /**
     * Leaf level showing attribute values. Only the title row reacts to a tap: it rebuilds
     * Attribute_Adapter from the lists passed in and removes its own title. Taps on value rows do
     * nothing.
     */
    public class Sub_Attribute_Adapter extends RecyclerView.Adapter<Sub_Attribute_Adapter.Sub_Attribute_ViewHolder>{
        Context c;
        ArrayList<Model_Sub_Attribute> model_sub_attributes;
        ArrayList<Model_Main_Attribute> model_main_attributes;
        ArrayList<Model_Sub_Category> model_sub_categories;
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;


        public Sub_Attribute_Adapter(Context c, ArrayList<Model_Sub_Attribute> model_sub_attributes, ArrayList<Model_Main_Attribute> model_main_attributes, ArrayList<Model_Sub_Category> model_sub_categories, DrawerLayout drawer){
            this.c = c;
            this.model_sub_attributes= model_sub_attributes;
            this.model_main_attributes = model_main_attributes;
            this.model_sub_categories = model_sub_categories;
            this.drawer = drawer;
        }

        @Override
        public Sub_Attribute_ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.drawer_item_additional, parent, false);
            return new Sub_Attribute_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Sub_Attribute_ViewHolder viewholder, final int position) {
            final Model_Sub_Attribute model_sub_attribute = model_sub_attributes.get(position);

            if(model_sub_attribute.getType().equals("title")){
                viewholder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder textBuilder = new SpannableStringBuilder(model_sub_attribute.getName());
                textBuilder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        textBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                viewholder.filterNextTextView.setText(textBuilder);
            } else {
                viewholder.filterNextTextView.setText(model_sub_attribute.getName());
            }

            viewholder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Value rows have type "attribute_value", so the condition is false
                            // for them and the runnable ends without any effect.
                            if(model_sub_attribute.getType().equals("title")){
                                rv_additional_drawer.setAdapter(new Attribute_Adapter(c,model_main_attributes,model_sub_categories,drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(c));
                                model_sub_attributes.remove(position);
                            }
                        }
                    }, 230);

                }
            });


        }

        @Override
        public int getItemCount() {
            return model_sub_attributes.size();
        }


        class Sub_Attribute_ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            TextView filterNextTextView;
            ItemClickListener itemClickListener;
            RelativeLayout layout_drawer_item;
            ImageView bullet;


            public Sub_Attribute_ViewHolder(View itemView) {
                super(itemView);

                filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) itemView.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) itemView.findViewById(R.id.bullet);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());

                //notify controller when user click a list item
            }
        }

    }

    /**
     * Loads the deals category tree. It reuses the JSON cached in "DealsCategorySignedIn" unless a
     * refresh condition holds, then parses whichever JSON it has in the background. onPostExecute
     * moves the result into model_main_categories and notifies the adapter being shown.
     */
    public class getCategory extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        ArrayList<Model_Main_Category> parsed_categories = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String accesskey;
            SharedPreferences sp = c.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            // The access key is both part of the request and the cache key: a different key from
            // the one saved forces a refresh.
            accesskey   = sp.getString("aKey", "");

            Calendar cal = Calendar.getInstance();
            // Minute resolution, with kk as hours 1 to 24. Locale.US keeps the digits ASCII, so
            // the string written to the cache parses back the same way on any device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String dateToday = dateFormat.format(cal.getTime());
            SharedPreferences sp_category = c.getSharedPreferences("DealsCategorySignedIn", Context.MODE_PRIVATE);
            String categoryJson = sp_category.getString("dealscategoryjson", "");
            String saved_akey  = sp_category.getString("saved_akey", "");
            // Defaulting datesave to today, and mapping an empty value to today as well, makes the
            // elapsed time 0 when nothing was saved. An empty cache is then caught by the empty
            // check instead.
            String date_save = sp_category.getString("datesave", dateToday);

            if(date_save.equals("")){
                date_save = dateToday;
            }

            // If either date fails to parse, seconds stays 0 and the time condition is false.
            long seconds = 0;
            try {
                //dates comparator
                Date today = dateFormat.parse(dateToday);
                Calendar call = Calendar.getInstance();
                call.setTime(today);

                Date da2 = dateFormat.parse(date_save);
                Calendar c2 = Calendar.getInstance();
                c2.setTime(da2);

                long diff = call.getTimeInMillis() - c2.getTimeInMillis();
                // Elapsed milliseconds become seconds. For example, 90 minutes is 5,400,000 ms,
                // which gives 5400 s and 1 hour. A gap of 25 hours gives 90,000 s, 25 hours.
                seconds = diff / 1000;

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Integer division rounds down, so 59 minutes gives 0 and no time-based refresh, while
            // 60 minutes gives 1.
            long diff_hours = seconds / 3600;

            //refresh the cached categories if the aKey changed, an hour passed or nothing is cached
            boolean akey = !saved_akey.equals(accesskey);
            boolean hours = diff_hours >= 1;
            boolean empty = categoryJson.equals("");
            boolean condition_akey = akey || hours || empty;

            if (condition_akey) {

                String GET_URL = "https://deals-portal.example/ios/checkverify.php?aKey=";
                String GET_POST = "&platform=travel";

                // The access key is appended raw, and only spaces are escaped afterwards. For
                // example, a key "ab cd" becomes "ab%20cd" in the query.
                GET_URL = GET_URL + accesskey + GET_POST;

                GET_URL = GET_URL.replace(" ", "%20");

                HttpURLConnection con = null;
                try {


                    URL obj = new URL(GET_URL);
                    // The cast to HttpURLConnection also holds for https URLs, since
                    // HttpsURLConnection extends it.
                    con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    int responseCode = con.getResponseCode();

                    // the query holding the access key is left out of the log
                    System.out.println("\nSending 'GET' request to URL : " + GET_URL.substring(0, GET_URL.indexOf('?')));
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

                    // A successful response replaces categoryJson and is cached together with the
                    // key and the current time, resetting all three refresh conditions. On an
                    // IOException, categoryJson keeps the old cached value, which is still parsed
                    // below.
                    categoryJson = response.toString();

                    SharedPreferences sp_cate = c.getSharedPreferences("DealsCategorySignedIn", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp_cate.edit();
                    editor.putString("dealscategoryjson", response.toString());
                    editor.putString("saved_akey", accesskey);
                    editor.putString("datesave", dateToday);
                    editor.apply();




                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

            }

            // The expected shape is main_category[] with id_category and name, an optional
            // sub_category[] with id_category and name, an optional attribute[] with id_attribute
            // and name, and a required attribute_value[] with id_value and name. A missing
            // required key throws JSONException and stops the loop, leaving the categories added
            // so far.
            if(!categoryJson.equals("")) {

                String updatesJSON = categoryJson;

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(updatesJSON);

                    JSONArray jArray = jsonObject.getJSONArray("main_category");

                    // A fresh list per run, so repeated runs, one per bind of the travel_deals
                    // row, do not duplicate categories.
                    parsed_categories = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject object = jArray.getJSONObject(i);

                        String id_category = object.getString("id_category");
                        String name = object.getString("name");
                        System.out.println(" nameee "+name);

                        // Each category gets its own list, so its sub categories are never shared
                        // with another category.
                        ArrayList<Model_Sub_Category> model_sub_categories = new ArrayList<>();
                        model_sub_categories.clear();
                        if(object.has("sub_category")){
                            JSONArray array_sub_category = object.getJSONArray("sub_category");

                            for (int h = 0; h < array_sub_category.length(); h++) {

                                JSONObject sub_category_object = array_sub_category.getJSONObject(h);
                                String id_sub_category = sub_category_object.getString("id_category");
                                String name_sub_category = sub_category_object.getString("name");

                                ArrayList<Model_Main_Attribute> model_main_attributes = new ArrayList<>();
                                model_main_attributes.clear();
                                if(sub_category_object.has("attribute")){
                                    JSONArray array_attribute = sub_category_object.getJSONArray("attribute");

                                    for (int j = 0; j < array_attribute.length(); j++) {

                                        JSONObject attribute_object = array_attribute.getJSONObject(j);
                                        String id_attribute = attribute_object.getString("id_attribute");
                                        String name_attribute = attribute_object.getString("name");

                                        JSONArray array_attribute_value = attribute_object.getJSONArray("attribute_value");
                                        ArrayList<Model_Sub_Attribute> model_sub_attributes = new ArrayList<>();
                                        model_sub_attributes.clear();

                                        for (int p = 0; p < array_attribute_value.length(); p++) {

                                            JSONObject attribute_value_object = array_attribute_value.getJSONObject(p);
                                            String id_value = attribute_value_object.getString("id_value");
                                            String name_value = attribute_value_object.getString("name");

                                            Model_Sub_Attribute model_sub_attribute = new Model_Sub_Attribute();
                                            model_sub_attribute.setName(name_value);
                                            model_sub_attribute.setId_value(id_value);
                                            // The type strings mark the row kind; the adapters
                                            // only ever compare them with "title".
                                            model_sub_attribute.setType("attribute_value");
                                            model_sub_attributes.add(model_sub_attribute);


                                        }

                                        Model_Main_Attribute model_main_attribute = new Model_Main_Attribute();
                                        model_main_attribute.setId_attribute(id_attribute);
                                        model_main_attribute.setName(name_attribute);
                                        model_main_attribute.setType("main_attribute");
                                        model_main_attribute.setModel_sub_attributes(model_sub_attributes);

                                        model_main_attributes.add(model_main_attribute);
                                    }

                                }

                                Model_Sub_Category model_sub_category = new Model_Sub_Category();
                                model_sub_category.setId_category(id_sub_category);
                                model_sub_category.setName(name_sub_category);
                                model_sub_category.setType("sub_category");
                                model_sub_category.setModel_main_attributes(model_main_attributes);

                                model_sub_categories.add(model_sub_category);

                            }
                        }


                        Model_Main_Category model_main_category = new Model_Main_Category();
                        model_main_category.setId_category(id_category);
                        model_main_category.setName(name);
                        model_main_category.setType("main_category");
                        model_main_category.setModel_sub_categories(model_sub_categories);
                        // Categories are appended in server order, so positions in
                        // the deals submenu follow the JSON array.
                        parsed_categories.add(model_main_category);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(parsed_categories != null){
                Model_Main_Category title = null;
                if(!model_main_categories.isEmpty() && "title".equals(model_main_categories.get(0).getType())){
                    title = model_main_categories.get(0);
                }
                model_main_categories.clear();
                if(title != null){
                    model_main_categories.add(title);
                }
                model_main_categories.addAll(parsed_categories);
                if(rv_additional_drawer.getAdapter() != null){
                    rv_additional_drawer.getAdapter().notifyDataSetChanged();
                }
            }
            // The alert is only shown when the fetch failed. Success shows nothing, and parsing
            // happened earlier in doInBackground.
            if(no_connection){
                connection_alert();
            }
        }
    }

    /**
     * Node for a top-level deals category. type is "main_category" for parsed rows or "title" for
     * the back row, and model_sub_categories holds its children.
     */
    public class Model_Main_Category{
        String id_category;
        String name;
        String type;
        /**
         * Starts empty, so a category parsed without sub_category keeps an empty list once the
         * parsed list is set.
         */
        ArrayList<Model_Sub_Category> model_sub_categories = new ArrayList<>();

        public String getId_category() {
            return id_category;
        }

        public void setId_category(String id_category) {
            this.id_category = id_category;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<Model_Sub_Category> getModel_sub_categories() {
            return model_sub_categories;
        }

        public void setModel_sub_categories(ArrayList<Model_Sub_Category> model_sub_categories) {
            this.model_sub_categories = model_sub_categories;
        }
    }

    /**
     * Node for a sub category. model_main_attributes is the list Sub_Category_Adapter prepends a
     * title to, and Attribute_Adapter shows that list.
     */
    public class Model_Sub_Category {
        String id_category;
        String name;
        String type;
        ArrayList<Model_Main_Attribute> model_main_attributes = new ArrayList<>();

        public String getId_category() {
            return id_category;
        }

        public void setId_category(String id_category) {
            this.id_category = id_category;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<Model_Main_Attribute> getModel_main_attributes() {
            return model_main_attributes;
        }

        public void setModel_main_attributes(ArrayList<Model_Main_Attribute> model_main_attributes) {
            this.model_main_attributes = model_main_attributes;
        }
    }

    /**
     * Node for an attribute. type is "main_attribute" for parsed rows or "title" for the back row,
     * and model_sub_attributes holds its values.
     */
    public class Model_Main_Attribute {
        String id_attribute, name, type;
        ArrayList<Model_Sub_Attribute> model_sub_attributes = new ArrayList<>();

        public String getId_attribute() {
            return id_attribute;
        }

        public void setId_attribute(String id_attribute) {
            this.id_attribute = id_attribute;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<Model_Sub_Attribute> getModel_sub_attributes() {
            return model_sub_attributes;
        }

        public void setModel_sub_attributes(ArrayList<Model_Sub_Attribute> model_sub_attributes) {
            this.model_sub_attributes = model_sub_attributes;
        }
    }

    /**
     * Leaf node for one attribute value. type is "attribute_value" for parsed rows or "title" for
     * the back row.
     */
    public class Model_Sub_Attribute {
        String id_value;
        String name;
        String type;

        public String getId_value() {
            return id_value;
        }

        public void setId_value(String id_value) {
            this.id_value = id_value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


    /**
     * Row model for the simple submenus. Only name and id are set in this adapter, and id decides
     * both the styling and the tap action.
     */
    public class Additional_Drawer_Model{
        String name,id,colour,type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getColour() {
            return colour;
        }

        public void setColour(String colour) {
            this.colour = colour;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


}
