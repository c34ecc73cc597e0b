/*
 * Shows a themed screen with a side drawer menu and a two-column grid of sixteen fixed location
 * tiles. Tapping a tile starts Travel_Activity_Endless_RV_TravelMalaysia with a latitude, a
 * longitude and the tile's name. onCreate reads saved colour and language choices, colours the
 * toolbar and status bar, and reads a sign-in status that picks which drawer list is built.
 * onResume and onPause branch on that status, so onCreate must set it first. When the status is
 * "1", onResume also starts a handler that calls AgentCheckingClass every 5 seconds for as long as
 * a non-empty "agent" value is stored.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Wonder_Malaysia_Page extends AppCompatActivity {

    /**
     * rv_drawer shows the main drawer list. rv_additional_drawer is passed along to the drawer
     * adapters. places_rv holds the tile grid.
     */
    RecyclerView rv_drawer,rv_additional_drawer,places_rv;
    /**
     * One list instance is reused for the drawer. sign_in_item and not_sign_in_item clear and
     * refill it, then hand the same reference to a new adapter.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Read once in onCreate. "1" selects the signed-in path in onCreate, onResume and onPause, so
     * it must be non-null before those run.
     */
    String status;

    /**
     * Created only inside checkingAgentStatus, and only when the stored status is "1". onPause
     * relies on it existing on that path.
     */
    Handler handlerCheckAgent;


    DrawerLayout drawer;
    Context context_language;
    Resources resources_language;
    String language;
    /**
     * Filled by setSpecialized and shared by reference with TripAdapter. The id strings double as
     * lookup keys for images and coordinates.
     */
    ArrayList<Model_Wonder_Malaysia> model_wonder_malaysias = new ArrayList<>();

    String mname_specialized="";
    /**
     * Each value falls back to the text "null" when no theme is saved. nav_top_color goes straight
     * to Color.parseColor, so it must hold a parsable colour string such as "#1a2b3c".
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
    int transparent_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme preferences are read before setContentView because the toolbar and status bar
        // colours below depend on nav_top_color.
        SharedPreferences colors_choices_sp = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = colors_choices_sp.getString("primary","null");
        secondary_color = colors_choices_sp.getString("secondary","null");
        tertiary_color = colors_choices_sp.getString("tertiary","null");
        button_color = colors_choices_sp.getString("button","null");
        title_color = colors_choices_sp.getString("title","null");
        dashboard_color = colors_choices_sp.getString("dashboard","null");
        nav_top_color = colors_choices_sp.getString("nav_top","null");
        logo_color = colors_choices_sp.getString("logo","null");
        icon_color = colors_choices_sp.getString("icon","null");
        toolbar_color = colors_choices_sp.getString("toolbar","null");
        transparent_color = colors_choices_sp.getInt("transparent",0);

        SharedPreferences language_sp = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // The key "language" falls back to "en" when no choice is stored.
        language = language_sp.getString("language","en"); //English as default

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        // LocaleHelper.setLocale returns a context for the chosen language, and its Resources are
        // kept for localized lookups.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();


        // The layout must provide the toolbar, drawer_layout, rv_drawer, rv_additional_drawer and
        // places_rv ids. Each findViewById below runs only after this call.
        setContentView(R.layout.wonder_malaysia_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar background comes from the saved theme, and the title is blanked so only the
        // toolbar itself shows.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle links the drawer's open and close events to the toolbar. syncState matches
        // the indicator to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The hamburger indicator is hidden, so the drawer is reached through the menuRight item
        // handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);


        // setStatusBarColor needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on and the
        // translucent flag off for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //update the status bar with the same color of action bar color
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);
        // The login activity is created with new only to call its getPreferences helper with this
        // activity as the context.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(Wonder_Malaysia_Page.this, "status");
        Log.d("status",status);
        // Only the exact value "1" builds the signed-in drawer. Any other stored value builds the
        // signed-out one.
        if(status.equals("1")){
            sign_in_item();
        }
        else{
            not_sign_in_item();

        }

          //make keypad no shift screen
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        places_rv = (RecyclerView)findViewById(R.id.places_rv);
        // This must come after places_rv is assigned, because setSpecialized sets the adapter and
        // layout manager on it.
        setSpecialized();


    }

    /**
     * Rebuilds the fixed list of sixteen tiles in display order and binds it to places_rv. Each id
     * must match a branch in TripAdapter exactly, since the adapter chooses the image and
     * coordinates by string comparison.
     */
    private void setSpecialized(){


        // Clearing first keeps repeated calls from doubling the list.
        model_wonder_malaysias.clear();

        Model_Wonder_Malaysia model_wonder_malaysia = new Model_Wonder_Malaysia();
        model_wonder_malaysia.setId("Johor");
        model_wonder_malaysias.add(model_wonder_malaysia);

        Model_Wonder_Malaysia model_wonder_malaysia2 = new Model_Wonder_Malaysia();
        model_wonder_malaysia2.setId("Kedah");
        model_wonder_malaysias.add(model_wonder_malaysia2);

        Model_Wonder_Malaysia model_wonder_malaysia3 = new Model_Wonder_Malaysia();
        model_wonder_malaysia3.setId("Kelantan");
        model_wonder_malaysias.add(model_wonder_malaysia3);

        Model_Wonder_Malaysia model_wonder_malaysia4 = new Model_Wonder_Malaysia();
        model_wonder_malaysia4.setId("Kuala Lumpur");
        model_wonder_malaysias.add(model_wonder_malaysia4);

        Model_Wonder_Malaysia model_wonder_malaysia5 = new Model_Wonder_Malaysia();
        model_wonder_malaysia5.setId("Labuan");
        model_wonder_malaysias.add(model_wonder_malaysia5);

        Model_Wonder_Malaysia model_wonder_malaysia6 = new Model_Wonder_Malaysia();
        model_wonder_malaysia6.setId("Melaka");
        model_wonder_malaysias.add(model_wonder_malaysia6);

        Model_Wonder_Malaysia model_wonder_malaysia7 = new Model_Wonder_Malaysia();
        model_wonder_malaysia7.setId("Pahang");
        model_wonder_malaysias.add(model_wonder_malaysia7);

        Model_Wonder_Malaysia model_wonder_malaysia8 = new Model_Wonder_Malaysia();
        model_wonder_malaysia8.setId("Perak");
        model_wonder_malaysias.add(model_wonder_malaysia8);

        Model_Wonder_Malaysia model_wonder_malaysia9 = new Model_Wonder_Malaysia();
        model_wonder_malaysia9.setId("Perlis");
        model_wonder_malaysias.add(model_wonder_malaysia9);

        Model_Wonder_Malaysia model_wonder_malaysia10 = new Model_Wonder_Malaysia();
        model_wonder_malaysia10.setId("Pulau Penang");
        model_wonder_malaysias.add(model_wonder_malaysia10);

        Model_Wonder_Malaysia model_wonder_malaysia11 = new Model_Wonder_Malaysia();
        model_wonder_malaysia11.setId("Putrajaya");
        model_wonder_malaysias.add(model_wonder_malaysia11);

        Model_Wonder_Malaysia model_wonder_malaysia12 = new Model_Wonder_Malaysia();
        model_wonder_malaysia12.setId("Sabah");
        model_wonder_malaysias.add(model_wonder_malaysia12);

        Model_Wonder_Malaysia model_wonder_malaysia13 = new Model_Wonder_Malaysia();
        model_wonder_malaysia13.setId("Sarawak");
        model_wonder_malaysias.add(model_wonder_malaysia13);

        Model_Wonder_Malaysia model_wonder_malaysia14 = new Model_Wonder_Malaysia();
        model_wonder_malaysia14.setId("Selangor");
        model_wonder_malaysias.add(model_wonder_malaysia14);

        Model_Wonder_Malaysia model_wonder_malaysia15 = new Model_Wonder_Malaysia();
        model_wonder_malaysia15.setId("Negeri Sembilan");
        model_wonder_malaysias.add(model_wonder_malaysia15);

        Model_Wonder_Malaysia model_wonder_malaysia16 = new Model_Wonder_Malaysia();
        model_wonder_malaysia16.setId("Terengganu");
        model_wonder_malaysias.add(model_wonder_malaysia16);


        // The adapter keeps this same list, so later changes to model_wonder_malaysias show after
        // a notify call.
        places_rv.setAdapter(new TripAdapter(Wonder_Malaysia_Page.this,   model_wonder_malaysias));

        // With a span of 2, positions 0 and 1 (Johor, Kedah) form the first row. Positions 14 and
        // 15 (Negeri Sembilan, Terengganu) form the eighth and last row.
        places_rv.setLayoutManager(
                new GridLayoutManager(Wonder_Malaysia_Page.this, 2));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu, including menuRight, visible.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id;
        id = item.getItemId();
        // menuRight toggles the drawer docked at the right edge. DrawerLayout needs a drawer child
        // with that gravity, or openDrawer throws.
        if(id == R.id.menuRight){
            if(drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }


        // Any other item, such as the home button, is handled by the superclass.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds the signed-out drawer from two parallel string arrays matched by index. NotSignInItem
     * supplies the labels and NotSignInItemID the ids. The id array must be at least as long as
     * the label array. Any entry whose id is "distance_mode" is left out, so ids [home,
     * distance_mode, about] give a two-item drawer.
     */
    public void not_sign_in_item(){

        // Clearing prevents onResume from appending to the list that onCreate already filled.
        drawer_item_models.clear();

        String[] arrayLanguageTitle = getResources().getStringArray(R.array.NotSignInItem);
        String[] arrayLanguageTitleID = getResources().getStringArray(R.array.NotSignInItemID);

        List<String> not_signIn_name = Arrays.asList(arrayLanguageTitle);
        List<String> not_signIn_id = Arrays.asList(arrayLanguageTitleID);
        for (int i=0;i<not_signIn_name.size();i++){
            Drawer_Item_Model not_signIn_model= new Drawer_Item_Model();

            // The model created above is dropped without being added, so the labels shift up by
            // one position.
            if(not_signIn_id.get(i).equals("distance_mode")){
                continue;
            }

            not_signIn_model.setName(not_signIn_name.get(i));
            not_signIn_model.setId(not_signIn_id.get(i));
            drawer_item_models.add(not_signIn_model);
        }


        // The adapter receives the drawer and both recycler views, so it can close the drawer or
        // change the lists itself.
        rv_drawer.setAdapter(
                new Nav_NotSignIn_Travel_Adapter(Wonder_Malaysia_Page.this,
                drawer_item_models,drawer,rv_drawer,rv_additional_drawer));
        // A fresh LinearLayoutManager is attached on every rebuild, stacking the items vertically.
        rv_drawer.setLayoutManager(
                new LinearLayoutManager(Wonder_Malaysia_Page.this));


    }

    /**
     * Same process as not_sign_in_item, but it uses the SignInItem and SignInItemID arrays and
     * Nav_SignIn_Travel_Adapter. The arrays are still matched by index, and "distance_mode" is
     * still skipped.
     */
    public void sign_in_item(){

        drawer_item_models.clear();

        String[] arraySignInTItle = getResources().getStringArray(R.array.SignInItem);
        String[] arraySignInTItleID = getResources().getStringArray(R.array.SignInItemID);

        List<String> signIn_name = Arrays.asList(arraySignInTItle);
        List<String> signIn_id = Arrays.asList(arraySignInTItleID);
        for (int i=0;i<signIn_name.size();i++){
            Drawer_Item_Model signIn_model= new Drawer_Item_Model();

            if(signIn_id.get(i).equals("distance_mode")){
                continue;
            }

            signIn_model.setName(signIn_name.get(i));
            signIn_model.setId(signIn_id.get(i));
            drawer_item_models.add(signIn_model);
        }


        rv_drawer.setAdapter(new Nav_SignIn_Travel_Adapter(Wonder_Malaysia_Page.this,
                drawer_item_models,drawer,rv_drawer,rv_additional_drawer));
        rv_drawer.setLayoutManager(
                new LinearLayoutManager(Wonder_Malaysia_Page.this));
    }

    /**
     * Shows a progress dialog that cannot be cancelled and returns it. The caller must dismiss it.
     * show is called before setContentView, and a BadTokenException from show is swallowed, so the
     * dialog is still set up and returned when the context's window is gone.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The transparent window background leaves only the progressdialog layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * The base context is wrapped by LocaleHelper.onAttach, so resources resolve in the stored
     * locale before onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Re-reads the language and rebuilds the drawer on every resume, so changes made on other
     * screens show when the user comes back. It uses the status field from onCreate rather than
     * reading it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences language_sp = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = language_sp.getString("language","en");

        LocaleHelper.getLanguage(this).equalsIgnoreCase(language);

        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();


        // Only the signed-in path starts agent polling. onPause tests the same field to decide
        // whether to stop it.
        if(status.equals("1")){
            sign_in_item();
            checkingAgentStatus();
        }
        else{
            not_sign_in_item();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // This drops messages with code 0 queued on handlerCheckAgent. The check matches
        // onResume's branch, because the handler exists only on the signed-in path.
        if(status.equals("1")) {
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Reads the status again into a final local that shadows the field, so the runnable can
     * capture it. When the status is "1", a new Handler runs the check 5000 ms later and repeats
     * it, so a resume at 0 s checks at 5 s, 10 s, 15 s and on until messages are removed.
     */
    private void checkingAgentStatus(){

        Login_Page_Activity_Travel login_page_activity_travel = new Login_Page_Activity_Travel();
        final String status = login_page_activity_travel.getPreferences(Wonder_Malaysia_Page.this,"status");
        Log.d("status",status);
        if(status.equals("1")){
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("1")){
                        // The agent value comes from LoginPreferences and defaults to an empty
                        // string. Both "" and the literal text "null" skip the check.
                        SharedPreferences agentChecking_sp = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        String agentChecking = agentChecking_sp.getString("agent", "");
                        if (!(agentChecking.equals("")) && !(agentChecking.equals("null"))) {

                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            // The activity is passed as the context for the agent status check.
                            agentCheckingClass.checkingAgentStatus(Wonder_Malaysia_Page.this);
                        }

                    }

                    // The runnable reposts itself whether or not an agent was found, so polling
                    // keeps going while this activity is resumed.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shows a dialog with fixed English text and a single OK button. Cancelling the dialog is the
     * button's only action.
     */
    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Wonder_Malaysia_Page.this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, but close the dialog
                dialog.cancel();

            }

        });

        builder.show();

    }

    /**
     * Holds one tile's id. The same string picks the image, picks the coordinates and becomes the
     * state_wonder extra.
     */
    public class Model_Wonder_Malaysia{
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        String id;
    }

    /**
     * An inner, non-static adapter that draws each tile as an image card. Being inner lets its
     * click handler call the enclosing activity's startActivity.
     */
    public class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder>{

        Context context;
        ArrayList<Model_Wonder_Malaysia> model_wonder_malaysias;

        public TripAdapter(Context context, ArrayList<Model_Wonder_Malaysia> model_wonder_malaysias){

            this.context = context;
            this.model_wonder_malaysias = model_wonder_malaysias;
        }

        @Override
        public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself. The parent
            // still supplies the layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_specialized,parent,false);
            TripViewHolder tripViewHolder = new TripViewHolder(view);

            return tripViewHolder;
        }

        @Override
        public void onBindViewHolder(TripViewHolder holder, int position) {

            // Final so the click listener below can read this position's model.
            final Model_Wonder_Malaysia model_wonder_malaysia = model_wonder_malaysias.get(position);
            // Maps each id to its drawable, so "Kuala Lumpur" gets kl and "Negeri Sembilan" gets
            // negere_sembilan. An id matching no branch leaves the ImageView as it was.
            if(model_wonder_malaysia.getId().equals("Johor")){
                holder.img_item.setImageResource(R.drawable.johor);
            }
            else if(model_wonder_malaysia.getId().equals("Kedah")){
                holder.img_item.setImageResource(R.drawable.kedah);
            }
            else if(model_wonder_malaysia.getId().equals("Kelantan")){
                holder.img_item.setImageResource(R.drawable.kelantan);
            }
            else if(model_wonder_malaysia.getId().equals("Kuala Lumpur")){
                holder.img_item.setImageResource(R.drawable.kl);
            }
            else if(model_wonder_malaysia.getId().equals("Labuan")){
                holder.img_item.setImageResource(R.drawable.labuan);
            }
            else if(model_wonder_malaysia.getId().equals("Melaka")){
                holder.img_item.setImageResource(R.drawable.melaka);
            }
            else if(model_wonder_malaysia.getId().equals("Pahang")){
                holder.img_item.setImageResource(R.drawable.pahang);
            }
            else if(model_wonder_malaysia.getId().equals("Perak")){
                holder.img_item.setImageResource(R.drawable.perak);
            }
            else if(model_wonder_malaysia.getId().equals("Perlis")){
                holder.img_item.setImageResource(R.drawable.perlis);
            }
            else if(model_wonder_malaysia.getId().equals("Pulau Penang")){
                holder.img_item.setImageResource(R.drawable.penang);
            }
            else if(model_wonder_malaysia.getId().equals("Putrajaya")){
                holder.img_item.setImageResource(R.drawable.putrajaya);
            }
            else if(model_wonder_malaysia.getId().equals("Sabah")){
                holder.img_item.setImageResource(R.drawable.sabah);
            }

            else if(model_wonder_malaysia.getId().equals("Sarawak")){
                holder.img_item.setImageResource(R.drawable.sarawak);
            }
            else if(model_wonder_malaysia.getId().equals("Selangor")){
                holder.img_item.setImageResource(R.drawable.selangor);
            }
            else if(model_wonder_malaysia.getId().equals("Negeri Sembilan")){
                holder.img_item.setImageResource(R.drawable.negere_sembilan);
            }
            else if(model_wonder_malaysia.getId().equals("Terengganu")){
                holder.img_item.setImageResource(R.drawable.terengganu);
            }

            // A new listener is set on every bind and replaces the one from the holder's previous
            // position.
            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The context stored in the adapter is used as the source of the intent.
                    Intent go_intent_endless = new Intent(TripAdapter.this.context,Travel_Activity_Endless_RV_TravelMalaysia.class);
                    Bundle bundle = new Bundle();


                    // Each id puts its own latitude and longitude pair into the bundle. An id
                    // matching no branch sends neither key.
                    if(model_wonder_malaysia.getId().equals("Johor")){
                        bundle.putDouble("latitude",1.4853682);
                        bundle.putDouble("longitude",103.76181539999993);
                    }
                    else if(model_wonder_malaysia.getId().equals("Kedah")){
                        bundle.putDouble("latitude",6.1183964);
                        bundle.putDouble("longitude",100.36845949999997);
                    }
                    else if(model_wonder_malaysia.getId().equals("Kelantan")){
                        bundle.putDouble("latitude",6.1253969);
                        bundle.putDouble("longitude",102.23807099999999);
                    }
                    else if(model_wonder_malaysia.getId().equals("Kuala Lumpur")){
                        bundle.putDouble("latitude",3.1569486);
                        bundle.putDouble("longitude",101.71230300000002);
                    }
                    else if(model_wonder_malaysia.getId().equals("Labuan")){
                        bundle.putDouble("latitude",5.2770169);
                        bundle.putDouble("longitude",115.2435769);
                    }
                    else if(model_wonder_malaysia.getId().equals("Melaka")){
                        bundle.putDouble("latitude",2.194417999999999);
                        bundle.putDouble("longitude",102.24906299999998);
                    }
                    else if(model_wonder_malaysia.getId().equals("Pahang")){
                        bundle.putDouble("latitude",3.8126318);
                        bundle.putDouble("longitude",103.32562039999993);
                    }
                    else if(model_wonder_malaysia.getId().equals("Perak")){
                        bundle.putDouble("latitude",4.5921126);
                        bundle.putDouble("longitude",101.09010899999998);
                    }
                    else if(model_wonder_malaysia.getId().equals("Perlis")){
                        bundle.putDouble("latitude",6.444912899999999);
                        bundle.putDouble("longitude",100.20476910000002);
                    }
                    else if(model_wonder_malaysia.getId().equals("Pulau Penang")){
                        bundle.putDouble("latitude",5.367316099999999);
                        bundle.putDouble("longitude",100.24864930000001);
                    }
                    else if(model_wonder_malaysia.getId().equals("Putrajaya")){
                        bundle.putDouble("latitude",2.926361);
                        bundle.putDouble("longitude",101.69644500000004);
                    }
                    else if(model_wonder_malaysia.getId().equals("Sabah")){
                        bundle.putDouble("latitude",5.978839799999999);
                        bundle.putDouble("longitude",116.07531990000007);
                    }

                    else if(model_wonder_malaysia.getId().equals("Sarawak")){
                        bundle.putDouble("latitude",1.5532783);
                        bundle.putDouble("longitude",110.35921269999994);
                    }
                    else if(model_wonder_malaysia.getId().equals("Selangor")){
                        bundle.putDouble("latitude",3.0738379);
                        bundle.putDouble("longitude",101.51834689999998);
                    }
                    else if(model_wonder_malaysia.getId().equals("Negeri Sembilan")){
                        bundle.putDouble("latitude",2.725805799999999);
                        bundle.putDouble("longitude",101.94237820000001);
                    }
                    else if(model_wonder_malaysia.getId().equals("Terengganu")){
                        bundle.putDouble("latitude",5.3116916);
                        bundle.putDouble("longitude",103.13241540000001);
                    }

                    // Spaces become %20, so "Kuala Lumpur" is sent as "Kuala%20Lumpur" and "Pulau
                    // Penang" as "Pulau%20Penang".
                    bundle.putString("state_wonder",model_wonder_malaysia.getId().replace(" ","%20"));

                    // Every tile sends an empty place_name and search_by set to "special"
                    // alongside the coordinates.
                    bundle.putString("place_name","");

                    bundle.putString("search_by","special");

                    go_intent_endless.putExtras(bundle);
                    // The intent is started through the enclosing activity.
                    startActivity(go_intent_endless);

                }
            });

        }

        @Override
        public int getItemCount() {
            // After setSpecialized this returns 16, one item per tile.
            return model_wonder_malaysias.size();
        }

        /**
         * Looks up img_item once per inflated card, so each bind can reuse it.
         */
        public class TripViewHolder extends RecyclerView.ViewHolder {

            ImageView img_item;


            public TripViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView)itemView.findViewById(R.id.img_item);
            }
        }
    }


}
