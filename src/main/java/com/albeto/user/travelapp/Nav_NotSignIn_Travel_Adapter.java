/*
 * Runs the navigation drawer for a user who is not signed in. The outer adapter binds the
 * top-level menu rows. Tapping a row either starts an activity, or hides rv_drawer and fills
 * rv_additional_drawer with a submenu served by one of the nested adapters. Binding the
 * travel_deals row starts getCategory, which downloads a category tree as JSON, falls back to a
 * copy cached in shared preferences, and parses it into the shared model_main_categories list.
 * Each submenu level puts a synthetic "title" row at index 0; tapping it rebuilds the parent level
 * and removes that row. The nested classes are inner classes, so they use the outer fields
 * language, rv_drawer, rv_additional_drawer and model_main_categories directly, and every tap acts
 * 230 ms later through a Handler.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nav_NotSignIn_Travel_Adapter extends RecyclerView.Adapter<Nav_NotSignIn_Travel_Adapter.Drawer_ViewHolder> {
    /**
     * context is used for inflating, preferences, intents and dialogs, and the casts in the
     * language branch expect it to be an Activity. context_language is whatever
     * LocaleHelper.setLocale returns for the stored language, and it only feeds
     * resources_language.
     */
    Context context, context_language;
    /**
     * Top-level rows supplied by the caller; this adapter only reads them, and each row's id picks
     * its click action.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models;
    /**
     * Resources of context_language, refreshed on every bind and used to label the submenu rows
     * built when a row is tapped.
     */
    Resources resources_language;
    /**
     * rv_drawer shows the top-level menu and rv_additional_drawer the current submenu; every
     * switch in this code hides one of them and shows the other.
     */
    RecyclerView rv_additional_drawer, rv_drawer;
    /**
     * Closed toward GravityCompat.END after any action that leaves the menu.
     */
    DrawerLayout drawer;
    /**
     * Backing list shared by the travel_assistant, language and distance_mode submenus; each of
     * those clicks clears and refills it before handing it to a new Travel_Assistant_Adapter.
     */
    ArrayList<Additional_Drawer_Model> additional_drawer_models = new ArrayList<>();
    /**
     * Top level of the parsed deals tree, refilled by getCategory once its parse finishes and shown by
     * Main_Category_Adapter; the adapters that receive it store this same instance, so their
     * removals change it here too.
     */
    ArrayList<Model_Main_Category> model_main_categories = new ArrayList<>();
    /**
     * Language code read from the LanguageChoices preferences on each bind, defaulting to en;
     * Travel_Assistant_Adapter reads it to mark the active language.
     */
    String language;
    /**
     * Used by removeSignIn to call setPreferences.
     */
    Login_Page_Activity_Travel login_page_activity_travel;

    /**
     * Only stores the references; no view is touched until RecyclerView asks for view holders.
     */
    public Nav_NotSignIn_Travel_Adapter(Context context, ArrayList<Drawer_Item_Model> drawer_item_models,
                                        DrawerLayout drawer, RecyclerView rv_drawer, RecyclerView rv_additional_drawer){
        this.context = context;
        this.drawer_item_models = drawer_item_models;
        this.drawer = drawer;
        this.rv_additional_drawer = rv_additional_drawer;
        this.rv_drawer = rv_drawer;
    }

    @Override
    public Drawer_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every top-level row uses the drawer_item layout; the adapter has a single view type.
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.drawer_item,parent,false);

        return new Nav_NotSignIn_Travel_Adapter.Drawer_ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Drawer_ViewHolder holder, int position) {
        // Final so the delayed click runnable can use it; each rebind replaces the holder's
        // listener, so the captured model always matches the text the row shows.
        final Drawer_Item_Model drawer_item_model = drawer_item_models.get(position);
        // Re-read on every bind so a choice saved by the language submenu takes effect once the
        // activity restarts and the rows bind again; the value goes into the shared language
        // field.
        SharedPreferences shared_lang = context.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = shared_lang.getString("language", "en");

        String currentLocale = LocaleHelper.getLanguage(context);

        if(currentLocale.equalsIgnoreCase(language)){

        }
        // The returned context supplies the Resources used for submenu labels when a row is tapped
        // later.
        context_language = LocaleHelper.setLocale(context, language);
        resources_language = context_language.getResources();
        // The row text comes from the model unchanged; only the submenu labels built on click go
        // through resources_language.
        holder.filterNextTextView.setText(drawer_item_model.getName());

        // Rows that open a submenu inside the drawer show the img_next arrow, while rows that
        // start an activity hide it.
        if(drawer_item_model.getId().equals("travel_assistant") || drawer_item_model.getId().equals("language") ||
                drawer_item_model.getId().equals("distance_mode")) {
            holder.img_next.setVisibility(View.VISIBLE);
        }else if(drawer_item_model.getId().equals("travel_deals")){
            // The download starts when the travel_deals row is bound, not when it is tapped, so it
            // can finish before the user opens the submenu. A new task starts each time this row
            // binds again, for example after it scrolls back into view.
            holder.img_next.setVisibility(View.VISIBLE);
            new getCategory().execute();
        }else{
            holder.img_next.setVisibility(View.GONE);
        }

        // The position handed to onItemClick is ignored; the branches below decide by the captured
        // model's id.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // new Handler() binds to the looper of the thread that delivered the click, the UI
                // thread, so the branch below runs there 230 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An id that matches none of the branches leaves both lists and the drawer
                        // as they are.
                        if (drawer_item_model.getId().equals("login")) {
                            Intent a = new Intent(context, Login_Page_Activity_Travel.class);
                            context.startActivity(a);
                            drawer.closeDrawer(GravityCompat.END);
                        } else if (drawer_item_model.getId().equals("home")) {
                            Intent a = new Intent(context, HomePage_Travel_Update.class);
                            context.startActivity(a);
                            drawer.closeDrawer(GravityCompat.END);
                        } else if (drawer_item_model.getId().equals("follow")) {

                            // follow opens the same login page as login.
                            Intent a = new Intent(context, Login_Page_Activity_Travel.class);
                            context.startActivity(a);
                            drawer.closeDrawer(GravityCompat.END);

                        } else if (drawer_item_model.getId().equals("specialized_trip")){
                            Intent a = new Intent(context, Specialized_Trip_Page.class);
                            context.startActivity(a);
                            drawer.closeDrawer(GravityCompat.END);
                        }else if(drawer_item_model.getId().equals("malaysia_wonder")){
                            Intent a = new Intent(context, Wonder_Malaysia_Page.class);
                            context.startActivity(a);
                            drawer.closeDrawer(GravityCompat.END);
                        } else if (drawer_item_model.getId().equals("travel_assistant")){
                            // The panels switch before the data is rebuilt: the top-level list is
                            // hidden and the submenu list is shown.
                            rv_drawer.setVisibility(View.GONE);
                            rv_additional_drawer.setVisibility(View.VISIBLE);
                            // Clearing first keeps rows of an earlier submenu out; the order of
                            // the adds below is the display order, title first.
                            additional_drawer_models.clear();

                            // The title repeats the tapped row's name. Travel_Assistant_Adapter
                            // draws it bold with a back icon, and tapping it only returns to
                            // rv_drawer, because its id matches no action there.
                            Additional_Drawer_Model title = new Additional_Drawer_Model();
                            title.setName(drawer_item_model.getName());
                            title.setId("title");
                            additional_drawer_models.add(title);

                            // These ids reach Travel_Assistant_RV_TravelMalaysia as the search_by
                            // extra when tapped, so they must keep matching the checks in
                            // Travel_Assistant_Adapter.
                            Additional_Drawer_Model travel_agency = new Additional_Drawer_Model();
                            travel_agency.setName(resources_language.getString(R.string.drawer_travel_agency));
                            travel_agency.setId("travel_agency");
                            additional_drawer_models.add(travel_agency);

                            Additional_Drawer_Model shuttle_services = new Additional_Drawer_Model();
                            shuttle_services.setName(resources_language.getString(R.string.drawer_travel_shuttle));
                            shuttle_services.setId("shuttle_service");
                            additional_drawer_models.add(shuttle_services);

                            Additional_Drawer_Model currency_exchange = new Additional_Drawer_Model();
                            currency_exchange.setName(resources_language.getString(R.string.drawer_travel_currency));
                            currency_exchange.setId("currency_exchange");
                            additional_drawer_models.add(currency_exchange);

                            // A new adapter and layout manager are set each time the submenu
                            // opens, which drops any scroll position from the previous submenu.
                            rv_additional_drawer.setAdapter(new Nav_NotSignIn_Travel_Adapter.Travel_Assistant_Adapter(context, additional_drawer_models,
                                    drawer));
                            rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));

                        } else if(drawer_item_model.getId().equals("language")){
                            rv_drawer.setVisibility(View.GONE);
                            rv_additional_drawer.setVisibility(View.VISIBLE);
                            additional_drawer_models.clear();

                            Additional_Drawer_Model title = new Additional_Drawer_Model();
                            title.setName(drawer_item_model.getName());
                            title.setId("title");
                            additional_drawer_models.add(title);

                            // Travel_Assistant_Adapter maps english_language to en and
                            // chinese_language to zh, both to place the checkmark and to save the
                            // choice.
                            Additional_Drawer_Model english_language = new Additional_Drawer_Model();
                            english_language.setName(resources_language.getString(R.string.drawer_language_english));
                            english_language.setId("english_language");
                            additional_drawer_models.add(english_language);

                            Additional_Drawer_Model chinese_language = new Additional_Drawer_Model();
                            chinese_language.setName(resources_language.getString(R.string.drawer_language_chinese));
                            chinese_language.setId("chinese_language");
                            additional_drawer_models.add(chinese_language);

                            rv_additional_drawer.setAdapter(new Travel_Assistant_Adapter(context,additional_drawer_models,
                                    drawer));
                            rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));


                        } else if(drawer_item_model.getId().equals("distance_mode")){
                            rv_drawer.setVisibility(View.GONE);
                            rv_additional_drawer.setVisibility(View.VISIBLE);
                            additional_drawer_models.clear();
                            Additional_Drawer_Model title = new Additional_Drawer_Model();
                            title.setName(drawer_item_model.getName());
                            title.setId("title");
                            additional_drawer_models.add(title);

                            Additional_Drawer_Model from_search_location = new Additional_Drawer_Model();
                            from_search_location.setName(resources_language.getString(R.string.drawer_distance_search));
                            from_search_location.setId("from_search_location");
                            additional_drawer_models.add(from_search_location);

                            Additional_Drawer_Model from_current_location = new Additional_Drawer_Model();
                            from_current_location.setName(resources_language.getString(R.string.drawer_distance_current));
                            from_current_location.setId("from_your_location");
                            additional_drawer_models.add(from_current_location);

                            rv_additional_drawer.setAdapter(new Travel_Assistant_Adapter(context,additional_drawer_models,
                                    drawer));
                            rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));
                        }
                        else if(drawer_item_model.getId().equals("travel_deals")){
                            // The deals list isn't rebuilt here. It shows what getCategory last
                            // parsed into model_main_categories, and stays empty if neither the
                            // download nor the cache produced anything.
                            rv_drawer.setVisibility(View.GONE);
                            rv_additional_drawer.setVisibility(View.VISIBLE);

                            // The title is inserted at index 0 of the shared list itself, and
                            // Main_Category_Adapter removes it when the title row is tapped. Both
                            // type and id_category are title because that adapter's bind step
                            // tests id_category while its click step tests type.
                            Model_Main_Category title = new Model_Main_Category();
                            title.setName(drawer_item_model.getName());
                            title.setType("title");
                            title.setId_category("title");
                            model_main_categories.add(0, title);

                            rv_additional_drawer.setAdapter(new Main_Category_Adapter(context, model_main_categories,
                                    drawer));
                            rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));
                        }
                    }
                },230);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live from the caller's list, so additions made elsewhere show only
        // after a notify call or a new adapter.
        return drawer_item_models.size();
    }

    /**
     * Holds one row's views and forwards a tap on the whole row to the listener set during
     * binding.
     */
    class Drawer_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView filterNextTextView;
        ImageView img_next;
        ItemClickListener itemClickListener;
        public Drawer_ViewHolder (View v){
            super(v);
            filterNextTextView= (TextView) v.findViewById(R.id.filterNextTextView);
            img_next = (ImageView) v.findViewById(R.id.img_next);
            // The holder is the click listener of the row's root view, so a tap anywhere on the
            // row counts.
            v.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener){
            this.itemClickListener=itemClickListener;
        }
        @Override
        public void onClick(View v) {
            // getLayoutPosition gives where the row is drawn now; the outer handler ignores it and
            // acts on its captured model.
            itemClickListener.onItemClick(getLayoutPosition());

        }
    }


    /**
     * Marks the user signed out through setPreferences and restarts at HomePage_Travel_Update with
     * NEW_TASK and CLEAR_TASK, which drops the existing back stack. It then overwrites each
     * LoginPreferences key with the literal string "null" instead of removing it, so readers find
     * the text "null" rather than a missing key.
     */
    public void removeSignIn(){

        login_page_activity_travel.setPreferences (context, "status", "0");
        Intent intent = new Intent(context, HomePage_Travel_Update.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        SharedPreferences login_pref = context.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login_pref.edit();
        edit.putString("idcus", "null");
        edit.putString("iddealcus", "null");
        edit.putString("email", "null");
        edit.putString("aKey", "null");
        edit.putString("loginstat", "null");
        edit.putString("cartid", "null");
        edit.putString("telno", "null");
        edit.putString("loginsuccess", "null");
        edit.putString("firsttime", "null");
        // commit writes synchronously, unlike the apply calls elsewhere here, so the keys are
        // stored by the time the method returns.
        edit.commit();
    }

    /**
     * Builds a borderless progress dialog from the progressdialog layout; it is already shown when
     * returned, so callers only need to dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        final ProgressDialog dialog = new ProgressDialog(mContext);
        // show throws BadTokenException when the context's window is no longer valid, such as a
        // finished activity; the exception is swallowed and setup continues on a dialog that isn't
        // showing.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after show because the dialog builds its own progress content the first time it
        // shows, and this layout must replace that content; the transparent window background
        // leaves only the layout visible.
        dialog.setContentView(R.layout.progressdialog);

        return dialog;
    }

    /**
     * Shows a one-button dialog saying there is no network. getCategory's onPostExecute calls it
     * on the UI thread after a failed request, and context must be able to host a dialog window.
     */
    public void connection_alert(){
        AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(context);

        AlertDialogBuilder.setTitle("No Internet Connection");

        AlertDialogBuilder.setMessage("You need to have mobile data or Wifi to access this");

        AlertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = AlertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Row model for the small submenus built by the outer click handler. name is the label shown,
     * and id picks the click action, with title marking the back row. As an inner class, it can
     * only be created through an instance of the outer adapter.
     */
    public class Additional_Drawer_Model {
        String name, id, colour;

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
    }

    /**
     * Renders the travel_assistant, language and distance_mode submenus. It keeps its own context
     * and drawer, but reads the outer language field and both RecyclerViews straight from the
     * enclosing adapter.
     */
    public class Travel_Assistant_Adapter extends RecyclerView.Adapter<Travel_Assistant_Adapter.Travel_Assistant_ViewHolder>{
        Context context;
        ArrayList<Additional_Drawer_Model> additional_drawer_models = new ArrayList<>();
        Login_Page_Activity_Travel login_page_activity_travel;

        DrawerLayout drawer;

        /**
         * The list is stored by reference, so it is the outer additional_drawer_models list that
         * the outer click handler clears and refills.
         */
        public Travel_Assistant_Adapter(Context context, ArrayList<Additional_Drawer_Model> additional_drawer_models, DrawerLayout drawer) {
            this.context = context;
            this.additional_drawer_models = additional_drawer_models;
            this.drawer = drawer;
        }

        @Override
        public Travel_Assistant_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // All nested adapters share the drawer_item_additional layout, which carries the
            // bullet image used as a back icon on title rows.
            View itemView = inflater.inflate(R.layout.drawer_item_additional,parent,false);

            return new Nav_NotSignIn_Travel_Adapter.Travel_Assistant_Adapter.Travel_Assistant_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Travel_Assistant_ViewHolder holder, final int position) {
            // The title row is found by id. Its whole text gets a bold span, and its bullet
            // becomes a back icon.
            final Additional_Drawer_Model additional_drawer_model = additional_drawer_models.get(position);
            if(additional_drawer_model.getId().equals("title")){
                holder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder str = new SpannableStringBuilder(additional_drawer_model.getName());
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.filterNextTextView.setText(str);
            }else{
                System.out.println("languageeee "+language);
                // The checkmark follows the stored language: zh marks chinese_language and en
                // marks english_language. Any other value, or any other row, gets the plain
                // bullet.
                if(language.equals("zh") && additional_drawer_model.getId().equals("chinese_language")){
                    holder.bullet.setImageResource(R.drawable.ic_checkmark);
                } else if(language.equals("en") && additional_drawer_model.getId().equals("english_language")){
                    holder.bullet.setImageResource(R.drawable.ic_checkmark);
                }else {
                    holder.bullet.setImageResource(R.drawable.bullet_drawer);
                }
                holder.filterNextTextView.setText(additional_drawer_model.getName());
            }
            // As in the outer adapter, the runnable acts on the captured model and ignores the
            // position it is given.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Every tap, the title included, first returns to the top-level list;
                            // the branches below then act on the id, and title matches none of
                            // them.
                            rv_additional_drawer.setVisibility(View.GONE);
                            rv_drawer.setVisibility(View.VISIBLE);
                            // apply returns before the write is stored, but the in-memory
                            // preferences already hold zh, so the restarted activity's binds read
                            // the new value.
                            if(additional_drawer_model.getId().equals("chinese_language")){
                                SharedPreferences lang_pref = context.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = lang_pref.edit();
                                edit.putString("language", "zh");
                                edit.apply();
                                // The activity restarts with its own launch intent by calling
                                // finish and then startActivity; this needs context to be an
                                // Activity, or the cast throws ClassCastException.
                                Intent intent = ((Activity)context).getIntent();
                                ((Activity)context).finish();
                                context.startActivity(intent);
                                drawer.closeDrawer(GravityCompat.END);
                            }
                            else if(additional_drawer_model.getId().equals("english_language")){
                                SharedPreferences lang_pref = context.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = lang_pref.edit();
                                edit.putString("language", "en");
                                edit.apply();
                                Intent intent = ((Activity)context).getIntent();
                                ((Activity)context).finish();
                                context.startActivity(intent);
                                drawer.closeDrawer(GravityCompat.END);
                            }
                            else if(additional_drawer_model.getId().equals("travel_agency")){
                                // travel_agency, shuttle_service and currency_exchange all open
                                // Travel_Assistant_RV_TravelMalaysia and differ only in search_by,
                                // which carries the row id unchanged.
                                Intent a = new Intent(context, Travel_Assistant_RV_TravelMalaysia.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("search_by", additional_drawer_model.getId());
                                drawer.closeDrawer(GravityCompat.END);
                                a.putExtras(bundle);
                                context.startActivity(a);
                            } else if(additional_drawer_model.getId().equals("shuttle_service")){
                                Intent a = new Intent(context, Travel_Assistant_RV_TravelMalaysia.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("search_by", additional_drawer_model.getId());
                                drawer.closeDrawer(GravityCompat.END);
                                a.putExtras(bundle);
                                context.startActivity(a);
                            }else if(additional_drawer_model.getId().equals("currency_exchange")){
                                Intent a = new Intent(context, Travel_Assistant_RV_TravelMalaysia.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("search_by", additional_drawer_model.getId());
                                drawer.closeDrawer(GravityCompat.END);
                                a.putExtras(bundle);
                                context.startActivity(a);
                            }
                        }
                    },230);
                }
            });
        }

        @Override
        public int getItemCount() {
            return additional_drawer_models.size();
        }

        /**
         * Same forwarding holder as the outer one, plus the bullet image that doubles as the back
         * icon on the title row.
         */
        class Travel_Assistant_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView filterNextTextView;
            RelativeLayout layout_drawer_item;
            ImageView bullet;
            ItemClickListener itemClickListener;
            public Travel_Assistant_ViewHolder (View v){
                super(v);
                filterNextTextView= (TextView) v.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) v.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) v.findViewById(R.id.bullet);
                v.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener){
                this.itemClickListener=itemClickListener;
            }
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }

    /**
     * Loads the deals category tree. doInBackground always tries the network, and on success it
     * caches the raw JSON and a timestamp under DealsCategoryNotSignedIn. If the request throws
     * IOException, it parses the cached JSON instead and sets no_connection, so onPostExecute can
     * alert the user. Its real output is the refilled outer model_main_categories list, not the
     * return value.
     */
    public class getCategory extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground when the request throws IOException, and read by onPostExecute
         * after doInBackground returns.
         */
        boolean no_connection = false;
        /**
         * Categories parsed in doInBackground; null when main_category was not found. onPostExecute
         * copies them into model_main_categories on the UI thread.
         */
        ArrayList<Model_Main_Category> parsed_categories = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            String result="";

            Calendar cal = Calendar.getInstance();
            // kk is hour of day from 1 to 24, so the hour after midnight formats as 24. Locale.US
            // keeps the digits ASCII, so the saved string parses back whatever the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String cur_date = dateFormat.format(cal.getTime());

            SharedPreferences shared_date = context.getSharedPreferences("DealsCategoryNotSignedIn", Context.MODE_PRIVATE);
            // The cached JSON is loaded first so it is still in result if the request below fails;
            // it is an empty string when nothing has been cached.
            result = shared_date.getString("dealscategoryjson", "");
            // A missing timestamp defaults to now, which gives a difference of zero below; the
            // next check treats a stored empty string the same way.
            String datesave = shared_date.getString("datesave", cur_date);

            if(datesave.equals("")){
                datesave = cur_date;
            }

            // hours between now and the date the cached categories were saved
            long hour_diff = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            try {
                Date date1 = sdf.parse(cur_date);
                Calendar cal_date_1 = Calendar.getInstance();
                cal_date_1.setTime(date1);
                Date date2 = sdf.parse(datesave);
                Calendar cal_date_2 = Calendar.getInstance();
                cal_date_2.setTime(date2);

                long millis1 = cal_date_1.getTimeInMillis();
                long millis2 = cal_date_2.getTimeInMillis();

                // The saved time is subtracted from first: a save made 2 h 30 min before now gives
                // diff = -9,000,000 ms.
                long diff = millis2-millis1;

                // Division and remainder truncate toward zero and keep the sign. The example above
                // becomes -9000 s, stays -9000 after the remainder by 86400 (which drops whole
                // days), and ends as -2 after dividing by 3600.
                hour_diff = (diff / 1000) % 86400 / 3600;

            }catch (ParseException e) {
                e.printStackTrace();
            }

            if(hour_diff<1){
                if(!result.equals("")){

                }
            }

            String a = "http://travel-deals.example/ios/checkverify.php?&platform=travel";
            // java.net.URL does no encoding of its own, so spaces are replaced with %20 by hand
            // before it parses the string.
            String url = a.replace(" ","%20");
            URL obj = null;
            HttpURLConnection con = null;
            try {
                // The request is sent whatever the cache holds, and whenever it succeeds its body
                // replaces the cached value in result.
                obj = new URL(url);

                con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                // getResponseCode performs the request, and the code is only logged. An error
                // status makes getInputStream below throw IOException, which takes the
                // no_connection path.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine strips line breaks, so the lines are joined directly; the JSON parse
                // below doesn't depend on them.
                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }

                result = response.toString();

                // Reached only after the body was read without an IOException, so the JSON and its
                // timestamp are replaced together.
                SharedPreferences shared = context.getSharedPreferences("DealsCategoryNotSignedIn",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shared.edit();
                edit.putString("dealscategoryjson",response.toString());
                edit.putString("datesave", cur_date);
                edit.apply();
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            // An empty result, such as a failed request with nothing cached, skips parsing and
            // leaves model_main_categories as it was.
            if(!result.equals("")) {

                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(result);
                    // The expected shape is an object whose main_category array holds objects with
                    // id_category, name and an optional sub_category array. Each sub-category has
                    // id_category, name and an optional attribute array, and each attribute has
                    // id_attribute, name and a required attribute_value array of objects with
                    // id_value and name.
                    JSONArray jArray = jObject.getJSONArray("main_category");

                    // The list is created only once main_category was found, so a response without
                    // that array keeps the previous categories. A JSONException further down
                    // leaves the categories parsed before it in the list.
                    parsed_categories = new ArrayList<>();

                    for (int k = 0; k < jArray.length(); k++) {
                        JSONObject json_data = jArray.getJSONObject(k);
                        String id_main_category = json_data.getString("id_category");
                        String main_category_name = json_data.getString("name");

                        System.out.println(" nameee "+main_category_name);

                        ArrayList<Model_Sub_Category> model_sub_categories = new ArrayList<>();
                        model_sub_categories.clear();

                        // has guards the optional sub_category array, so a category without one
                        // keeps an empty sub-category list.
                        if(json_data.has("sub_category")) {
                            JSONArray sub_category = json_data.getJSONArray("sub_category");
                            for (int j = 0; j < sub_category.length(); j++) {
                                JSONObject json_sub_cat_data = sub_category.getJSONObject(j);
                                String id_sub_category = json_sub_cat_data.getString("id_category");
                                String name_sub_category = json_sub_cat_data.getString("name");

                                ArrayList<Model_Main_Attribute> zarray_data_attribute_md = new ArrayList<>();
                                zarray_data_attribute_md.clear();
                                if (json_sub_cat_data.has("attribute")) {

                                    JSONArray array_data_attribute = json_sub_cat_data.getJSONArray("attribute");


                                    for (int m = 0; m < array_data_attribute.length(); m++) {
                                        JSONObject json_data_attribute = array_data_attribute.getJSONObject(m);
                                        String id_attribute = json_data_attribute.getString("id_attribute");
                                        String name_attribute = json_data_attribute.getString("name");
                                        // attribute_value has no has check: an attribute without
                                        // it throws JSONException, which stops parsing of the
                                        // whole response at that point.
                                        JSONArray array_data_attribute_value = json_data_attribute.getJSONArray("attribute_value");

                                        ArrayList<Model_Sub_Attribute> xarray_data_attribute_value = new ArrayList<>();
                                        xarray_data_attribute_value.clear();

                                        for (int x = 0; x < array_data_attribute_value.length(); x++) {

                                            JSONObject json_data_attribute_value = array_data_attribute_value.getJSONObject(x);
                                            String id_attribute_value = json_data_attribute_value.getString("id_value");
                                            String name_attribute_value = json_data_attribute_value.getString("name");

                                            Model_Sub_Attribute model = new Model_Sub_Attribute();
                                            model.setName(name_attribute_value);
                                            model.setId_value(id_attribute_value);
                                            // Type strings tag each level as attribute_value,
                                            // main_attribute, sub_category or main_category; the
                                            // adapters compare only against title, which the
                                            // parser never sets.
                                            model.setType("attribute_value");

                                            xarray_data_attribute_value.add(model);
                                        }

                                        Model_Main_Attribute model = new Model_Main_Attribute();
                                        model.setId_attribute(id_attribute);
                                        model.setName(name_attribute);
                                        model.setType("main_attribute");
                                        model.setModel_sub_attributes(xarray_data_attribute_value);
                                        zarray_data_attribute_md.add(model);
                                    }
                                }

                                Model_Sub_Category model = new Model_Sub_Category();
                                model.setId_category(id_sub_category);
                                model.setName(name_sub_category);
                                model.setType("sub_category");
                                model.setModel_main_attributes(zarray_data_attribute_md);
                                model_sub_categories.add(model);
                            }
                        }

                        Model_Main_Category model = new Model_Main_Category();
                        model.setId_category(id_main_category);
                        model.setName(main_category_name);
                        model.setType("main_category");
                        model.setModel_sub_categories(model_sub_categories);

                        // Categories are appended in response order, which becomes the display
                        // order in Main_Category_Adapter.
                        parsed_categories.add(model);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The return value is unused; onPostExecute only looks at no_connection.
            return null;
        }

        @Override
        protected void onPostExecute(String xml) {
            super.onPostExecute(xml);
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
                if(rv_additional_drawer.getAdapter() instanceof Main_Category_Adapter){
                    rv_additional_drawer.getAdapter().notifyDataSetChanged();
                }
            }
            // onPostExecute runs on the UI thread, which the dialog needs; the alert shows even
            // when a cached copy was parsed.
            if(no_connection){
                connection_alert();
            }
        }
    }

    /**
     * Lists the top-level deal categories. Tapping a category opens NearbyDeals_Activity with its
     * id. Tapping the title row returns to rv_drawer and removes that row from the shared list, so
     * the next visit can insert it again.
     */
    public class Main_Category_Adapter extends RecyclerView.Adapter<Main_Category_Adapter.Main_Category_ViewHolder>{
        Context context;
        ArrayList<Model_Main_Category> model_main_categories = new ArrayList<>();
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;

        public Main_Category_Adapter(Context context, ArrayList<Model_Main_Category> model_main_categories, DrawerLayout drawer) {
            this.context = context;
            this.model_main_categories = model_main_categories;
            this.drawer = drawer;
        }

        @Override
        public Main_Category_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Row layout shared with the other submenu adapters.
            View itemView = inflater.inflate(R.layout.drawer_item_additional,parent,false);

            return new Nav_NotSignIn_Travel_Adapter.Main_Category_Adapter.Main_Category_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Main_Category_ViewHolder holder, final int position) {
            // Title detection here uses id_category, while the click handler below uses type; the
            // title built by the outer adapter sets both.
            final Model_Main_Category model_main_category = model_main_categories.get(position);
            if(model_main_category.getId_category().equals("title")){
                holder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder str = new SpannableStringBuilder(model_main_category.getName());
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.filterNextTextView.setText(str);
            }else {
                holder.bullet.setImageResource(R.drawable.bullet_drawer);
                holder.filterNextTextView.setText(model_main_category.getName());
            }
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // position is the one captured at bind time: 0 for the title inserted
                            // at the front, so the remove leaves only the parsed categories in the
                            // shared list.
                            if(model_main_category.getType().equals("title")){
                                rv_additional_drawer.setVisibility(View.GONE);
                                rv_drawer.setVisibility(View.VISIBLE);
                                model_main_categories.remove(position);
                            }else {
                                Intent a = new Intent(context, NearbyDeals_Activity.class);

                                Bundle bundle = new Bundle();
                                // NearbyDeals_Activity receives the chosen category's id under
                                // main_category_id.
                                bundle.putString("main_category_id", model_main_category.getId_category());

                                drawer.closeDrawer(GravityCompat.END);
                                a.putExtras(bundle);
                                context.startActivity(a);
                            }
                        }
                    },230);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_main_categories.size();
        }

        class Main_Category_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView filterNextTextView;
            RelativeLayout layout_drawer_item;
            ImageView bullet;
            ItemClickListener itemClickListener;
            public Main_Category_ViewHolder (View v){
                super(v);
                filterNextTextView= (TextView) v.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) v.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) v.findViewById(R.id.bullet);
                v.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener){
                this.itemClickListener=itemClickListener;
            }
            @Override
            public void onClick(View v) {
                // Forwards the row's current layout position; the handler above uses the model and
                // position captured at bind time instead.
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }

    /**
     * Lists the sub-categories of one category and opens their attributes. Its title row steps
     * back to Main_Category_Adapter over the outer model_main_categories; Attribute_Adapter's
     * title row creates this adapter when stepping back from attributes.
     */
    public class Sub_Category_Adapter extends RecyclerView.Adapter<Sub_Category_Adapter.Sub_Category_ViewHolder>{
        Context context;
        ArrayList<Model_Sub_Category> model_sub_categories = new ArrayList<>();
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;

        public Sub_Category_Adapter(Context context, ArrayList<Model_Sub_Category> model_sub_categories, DrawerLayout drawer) {
            this.context = context;
            this.model_sub_categories = model_sub_categories;
            this.drawer = drawer;
        }

        @Override
        public Sub_Category_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.drawer_item_additional,parent,false);

            return new Nav_NotSignIn_Travel_Adapter.Sub_Category_Adapter.Sub_Category_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Sub_Category_ViewHolder holder, final int position) {
            final Model_Sub_Category model_sub_category = model_sub_categories.get(position);
            // At this level, title rows are recognised by type.
            if(model_sub_category.getType().equals("title")){
                holder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder str = new SpannableStringBuilder(model_sub_category.getName());
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.filterNextTextView.setText(str);
            }else {
                holder.filterNextTextView.setText(model_sub_category.getName());
            }
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(model_sub_category.getType().equals("title")){

                                // Going back builds a new parent adapter from the outer list
                                // rather than keeping the earlier adapter object.
                                rv_additional_drawer.setAdapter(new Main_Category_Adapter(context, model_main_categories,
                                        drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));

                                // The title is removed by its bound position after the parent is
                                // shown, so the next visit can insert a new one.
                                model_sub_categories.remove(position);

                            }else {
                                // The title goes into the same list that getModel_main_attributes
                                // returns, so Attribute_Adapter shows it first.
                                // model_sub_categories is passed along so that adapter's title row
                                // can rebuild this level.
                                Model_Main_Attribute title = new Model_Main_Attribute();
                                title.setType("title");
                                title.setName(model_sub_category.getName());
                                model_sub_category.model_main_attributes.add(0, title);

                                rv_additional_drawer.setAdapter(new Attribute_Adapter(context, model_sub_category.getModel_main_attributes(),
                                        model_sub_categories, drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));
                            }
                        }
                    },230);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_sub_categories.size();
        }

        class Sub_Category_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView filterNextTextView;
            RelativeLayout layout_drawer_item;
            ImageView bullet;
            ItemClickListener itemClickListener;
            public Sub_Category_ViewHolder (View v){
                super(v);
                filterNextTextView= (TextView) v.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) v.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) v.findViewById(R.id.bullet);
                v.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener){
                this.itemClickListener=itemClickListener;
            }
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }

    /**
     * Lists the attributes of one sub-category. It keeps the sub-category list only to rebuild
     * Sub_Category_Adapter when its title row is tapped; tapping an attribute opens its values in
     * Sub_Attribute_Adapter.
     */
    public class Attribute_Adapter extends RecyclerView.Adapter<Attribute_Adapter.Attribute_ViewHolder>{
        Context context;
        ArrayList<Model_Main_Attribute> model_main_attributes = new ArrayList<>();
        ArrayList<Model_Sub_Category> model_sub_categories = new ArrayList<>();
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;

        public Attribute_Adapter(Context context, ArrayList<Model_Main_Attribute> model_main_attributes,
                                 ArrayList<Model_Sub_Category> model_sub_categories, DrawerLayout drawer) {
            this.context = context;
            this.model_main_attributes = model_main_attributes;
            this.drawer = drawer;
            this.model_sub_categories = model_sub_categories;
        }

        @Override
        public Attribute_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.drawer_item_additional,parent,false);

            return new Attribute_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Attribute_ViewHolder holder, final int position) {
            final Model_Main_Attribute model_main_attribute = model_main_attributes.get(position);
            // Same title styling as the other levels, chosen by type.
            if(model_main_attribute.getType().equals("title")){
                holder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder str = new SpannableStringBuilder(model_main_attribute.getName());
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.filterNextTextView.setText(str);
            }else {
                holder.filterNextTextView.setText(model_main_attribute.getName());
            }
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(model_main_attribute.getType().equals("title")){

                                rv_additional_drawer.setAdapter(new Sub_Category_Adapter(context, model_sub_categories,
                                        drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));

                                // Removes the title row by its bound position, which is 0 for the
                                // one inserted at the front.
                                model_main_attributes.remove(position);

                            }else {
                                // Each level passes down every list above it so the chain of back
                                // steps can rebuild each parent. Sub_Attribute_Adapter gets the
                                // values, this attribute list and the sub-category list.
                                Model_Sub_Attribute title = new Model_Sub_Attribute();
                                title.setType("title");
                                title.setName(model_main_attribute.getName());
                                // Inserted straight into the attribute's own list, the same one
                                // getModel_sub_attributes returns below.
                                model_main_attribute.model_sub_attributes.add(0, title);

                                rv_additional_drawer.setAdapter(new Sub_Attribute_Adapter(context, model_main_attribute.getModel_sub_attributes(),
                                        model_main_attributes, model_sub_categories, drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));
                            }
                        }
                    },230);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_main_attributes.size();
        }

        class Attribute_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView filterNextTextView;
            RelativeLayout layout_drawer_item;
            ImageView bullet;
            ItemClickListener itemClickListener;
            public Attribute_ViewHolder (View v){
                super(v);
                filterNextTextView= (TextView) v.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) v.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) v.findViewById(R.id.bullet);
                v.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener){
                this.itemClickListener=itemClickListener;
            }
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }

    /**
     * Shows the values of one attribute. Only the title row reacts to a tap: it rebuilds
     * Attribute_Adapter from the lists passed in and removes itself. Value rows have no click
     * action.
     */
    public class Sub_Attribute_Adapter extends RecyclerView.Adapter<Sub_Attribute_Adapter.Sub_Attribute_ViewHolder>{
        Context context;
        ArrayList<Model_Sub_Attribute> model_sub_attributes = new ArrayList<>();
        ArrayList<Model_Main_Attribute> model_main_attributes = new ArrayList<>();
        ArrayList<Model_Sub_Category> model_sub_categories = new ArrayList<>();
        Login_Page_Activity_Travel login_page_activity_travel;
        DrawerLayout drawer;

        public Sub_Attribute_Adapter(Context context, ArrayList<Model_Sub_Attribute> model_sub_attributes,
                                     ArrayList<Model_Main_Attribute> model_main_attributes, ArrayList<Model_Sub_Category> model_sub_categories,
                                     DrawerLayout drawer) {
            this.context = context;
            this.model_sub_attributes = model_sub_attributes;
            this.model_main_attributes = model_main_attributes;
            this.model_sub_categories = model_sub_categories;
            this.drawer = drawer;
        }

        @Override
        public Sub_Attribute_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.drawer_item_additional,parent,false);

            return new Sub_Attribute_ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Sub_Attribute_ViewHolder holder, final int position) {
            final Model_Sub_Attribute model_sub_attribute = model_sub_attributes.get(position);
            if(model_sub_attribute.getType().equals("title")){
                holder.bullet.setImageResource(R.drawable.icons8_back_64_grey);
                SpannableStringBuilder str = new SpannableStringBuilder(model_sub_attribute.getName());
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.filterNextTextView.setText(str);
            }else {
                holder.filterNextTextView.setText(model_sub_attribute.getName());
            }
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rows of type attribute_value fall through this check, so tapping
                            // them does nothing.
                            if(model_sub_attribute.getType().equals("title")){

                                rv_additional_drawer.setAdapter(new Attribute_Adapter(context, model_main_attributes,
                                        model_sub_categories, drawer));
                                rv_additional_drawer.setLayoutManager(new LinearLayoutManager(context));

                                // The title is removed by its bound position after the parent
                                // adapter is set.
                                model_sub_attributes.remove(position);

                            }
                        }
                    },230);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_sub_attributes.size();
        }

        class Sub_Attribute_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView filterNextTextView;
            RelativeLayout layout_drawer_item;
            ImageView bullet;
            ItemClickListener itemClickListener;
            public Sub_Attribute_ViewHolder (View v){
                super(v);
                filterNextTextView= (TextView) v.findViewById(R.id.filterNextTextView);
                layout_drawer_item = (RelativeLayout) v.findViewById(R.id.layout_drawer_item);
                bullet = (ImageView) v.findViewById(R.id.bullet);
                v.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener){
                this.itemClickListener=itemClickListener;
            }
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }

    /**
     * Leaf of the parsed tree: one attribute value with its id_value and display name. type is
     * attribute_value for parsed rows and title for the back row that Attribute_Adapter inserts.
     */
    public class Model_Sub_Attribute {
        String name, id_value, type;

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
     * One attribute of a sub-category, with its values. The list starts empty and non-null, the
     * parser replaces it through setModel_sub_attributes, and Attribute_Adapter inserts its title
     * row into it directly.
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
     * One sub-category with its attributes; the list starts empty, so a sub-category parsed
     * without an attribute array still has a usable list.
     */
    public class Model_Sub_Category {
        String id_category, name, type;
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
     * One top-level category with its sub-categories. type is main_category for parsed rows and
     * title for the back row, whose id_category is also title.
     */
    public class Model_Main_Category {
        String id_category, name, type;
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
}
