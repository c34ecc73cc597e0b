/*
 * Shows the signed-in user's pending transfers, fetched from a server, and lets the user approve
 * or reject each one. onCreate reads theme colours and language from shared preferences, styles
 * the toolbar, status bar and three tab buttons, and starts getPending, which parses the JSON
 * reply into Model_Pending rows for PendingItemAdapter. A row's Approve button opens either the
 * password-setup dialog or the verify dialog, depending on the "paypass" preference. The verify
 * dialog writes the activity field verify_with and submits ApproveRejectSend; Reject submits
 * ApproveRejectSend directly, and every completed ApproveRejectSend reloads the list.
 * SaveUserPassword marks "paypass" as set and reopens the verify dialog with the new password,
 * while getTAC asks the server for a TAC code.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen that owns all the network tasks, dialogs and list classes below; they read the
 * colour fields and the model_pendings list directly, so those fields must be filled before any of
 * them runs.
 */
public class Pay_With_Rewards_Pending extends AppCompatActivity {

    /**
     * Created only inside checkingAgentStatus when the status preference is "1"; onPause tests the
     * status field before using it, matching the condition under which it was created.
     */
    Handler handlerCheckAgent;
    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_additional_drawer;
    /**
     * Login status read once in onCreate; the value "1" turns on the five-second agent polling in
     * onResume and its cancellation in onPause.
     */
    String status;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Colour strings from the AppColorTheme preferences; they go straight into Color.parseColor,
     * which throws on anything that isn't a valid colour, so every colour that is parsed must be
     * stored before this screen opens.
     */
    String secondary_color,primary_color;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    String language;
    Context context_language;
    Resources resources_language;
    RelativeLayout btnpayment,btnhistory,btnpending;
    String tertiary_color;
    String button_color,title_color,nav_top_color,logo_color,icon_color,toolbar_color,dashboard_color;
    int transparent_color;
    RecyclerView rv_pending;
    LinearLayout no_item_layout;
    LinearLayout btnbutton_layout;
    TextView btnpayment_text,btnhistory_text,btnpending_text;
    /**
     * Last successfully parsed pending list; getPending only replaces it when a fetch produced a
     * list, so a failed parse leaves the earlier rows on screen.
     */
    ArrayList<Model_Pending> model_pendings = new ArrayList<>();
    /**
     * Either "password" or "tac"; the verify dialog's toggle buttons set it, and the submit and
     * resend handlers read it at click time; it is also sent as the query parameter name carrying
     * the code.
     */
    String verify_with = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme colours are read before setContentView because the toolbar, status bar and tab
        // backgrounds set below need them at once.
        SharedPreferences pref = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color= pref.getString("primary","null");
        secondary_color= pref.getString("secondary","null");
        tertiary_color= pref.getString("tertiary","null");
        button_color= pref.getString("button","null");
        title_color= pref.getString("title","null");
        dashboard_color= pref.getString("dashboard","null");
        nav_top_color= pref.getString("nav_top","null");
        logo_color= pref.getString("logo","null");
        icon_color= pref.getString("icon","null");
        toolbar_color= pref.getString("toolbar","null");
        transparent_color= pref.getInt("transparent",0);

        //-------------------------------------------------------------------------------//

        SharedPreferences languagepref = getSharedPreferences("LanguageChoices",
                MODE_PRIVATE);
        // Falls back to "en" when no language was chosen; resources_language, built from the
        // localized context, supplies the tab labels set later in onCreate.
        language= languagepref.getString("language","en");
        LocaleHelper.getLanguage(this);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(R.layout.pay_with_rewards_pending);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar takes the nav_top colour and an empty title, so only the layout's own views show
        // in it.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer's hamburger icon is hidden; the drawer is opened from the right through the
        // menuRight item in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top bar would leave light status-bar icons unreadable, so white ("#ffffff")
            // maps to black; any other value, such as a blue hex colour, is copied to the status
            // bar unchanged.
            if (nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        //------------------------------------------------------------------//

        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer = (RecyclerView)findViewById(R.id.rv_additional_drawer);

        login_page_activity_travel = new Login_Page_Activity_Travel();
        // status feeds onResume, onPause and DrawerItem; Log.d on the next line requires it to be
        // a non-null string.
        status = login_page_activity_travel.getPreferences(this,"status");
        Log.d("status",status);
        // Pans the window instead of resizing it when the keyboard opens, so the list layout keeps
        // its size under the dialogs' text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnbutton_layout = (LinearLayout)findViewById(R.id.btnbutton_layout);
        btnpending = (RelativeLayout)findViewById(R.id.btnpending);
        btnpending_text = (TextView)findViewById(R.id.btnpending_text);
        btnpayment = (RelativeLayout)findViewById(R.id.btnpayment);
        btnpayment_text = (TextView)findViewById(R.id.btnpayment_text);
        btnhistory = (RelativeLayout)findViewById(R.id.btnhistory);
        btnhistory_text = (TextView)findViewById(R.id.btnhistory_text);
        rv_pending = (RecyclerView)findViewById(R.id.rv_pending);
        no_item_layout = (LinearLayout)findViewById(R.id.no_item_layout);
        // Hidden until getPending finishes; it is shown only when the resulting list has zero
        // rows.
        no_item_layout.setVisibility(View.GONE);

        // Must run after the three tab views are found, because it sets their backgrounds
        // directly.
        setColor();
        // First load of the pending list; the same task is re-run by the Pending tab and after
        // every approve or reject.
        new getPending().execute();

        // Tab labels come from the localized resources rather than getString, so they follow the
        // language preference instead of the device locale.
        btnpayment_text.setText(resources_language.getString(R.string.payment));
        btnhistory_text.setText(resources_language.getString(R.string.history));
        btnpending_text.setText(resources_language.getString(R.string.pending));

        // Payment tab opens the payment pager with an empty merchant id and bill number and zero
        // amounts, so it starts with a blank form; finish() removes this screen, so Back does not
        // return here.
        btnpayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Pay_With_Rewards_Pending.this,Pay_With_Rewards_Viewpager.class);
                Bundle extras = new Bundle();
                String merchant_id = "";
                double merchantPurchase = 0.00;
                double tokens_amount = 0.00;
                double cash_amount = 0.00;
                String bill_no = "";
                extras.putString("MERCHANT_ID",merchant_id);
                extras.putDouble("PURCHASE_AMOUNT", merchantPurchase);
                extras.putDouble("TOKEN_AMOUNT", tokens_amount);
                extras.putDouble("CASH_AMOUNT", cash_amount);
                extras.putString("BILL_NO", bill_no);
                i.putExtras(extras);
                startActivity(i);
                finish();
            }
        });

        // History tab swaps this screen for the history screen, again finishing this one.
        btnhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Pay_With_Rewards_Pending.this,Pay_With_Rewards_History.class);
                startActivity(i);
                finish();
            }
        });

        // Pending tab is already the current screen, so tapping it only refreshes the list from
        // the server.
        btnpending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getPending().execute();
            }
        });

    }

    /**
     * Builds tab backgrounds from five stacked colour layers; LayerDrawable draws index 0 first,
     * and each setLayerInset(index, left, top, right, bottom) shrinks a layer by that many pixels,
     * so later layers leave 1-pixel strips of earlier ones visible as borders.
     */
    public void setColor(){
        ColorDrawable btn_inactive = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable btn_active = new ColorDrawable(Color.parseColor(nav_top_color));
        ColorDrawable transparentDrawable = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable border_vertical1 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        ColorDrawable border_vertical2 = new ColorDrawable(Color.parseColor("#ffffff"));
        Drawable[] layers = new Drawable[5];
        layers[0] = btn_inactive;
        layers[1] = btn_active;
        layers[2] = transparentDrawable;
        layers[3] = border_vertical1;
        layers[4] = border_vertical2;
        LayerDrawable pending_history_btn = new LayerDrawable(layers);
        // Tracing the insets: white layer 4 covers everything except the top row, right column and
        // bottom row; layer 1 shows the nav_top colour along the top edge, layers 2 and 3 show
        // grey on the right and bottom edges, and grey layer 0 shows only at the two left corner
        // pixels.
        pending_history_btn.setLayerInset(0, 0, 0, 0, 0);
        pending_history_btn.setLayerInset(1, 1, 0, 0, 1);
        pending_history_btn.setLayerInset(2, 1, 1, 0, 0);
        pending_history_btn.setLayerInset(3, 1, 1, 1, 0);
        pending_history_btn.setLayerInset(4, 0, 1, 1, 1);
        // set background to button
        btnpayment.setBackgroundDrawable(pending_history_btn);
        btnhistory.setBackgroundDrawable(pending_history_btn);

        // Both variables now refer to the new drawable, so the inset calls that follow configure
        // the background given to btnpending; it differs from the first only in layer 0's right
        // inset.
        LayerDrawable pending_history_btn2 = pending_history_btn = new LayerDrawable(layers);
        pending_history_btn.setLayerInset(0, 0, 0, 1, 0);
        pending_history_btn.setLayerInset(1, 1, 0, 0, 1);
        pending_history_btn.setLayerInset(2, 1, 1, 0, 0);
        pending_history_btn.setLayerInset(3, 1, 1, 1, 0);
        pending_history_btn.setLayerInset(4, 0, 1, 1, 1);
        // set background to button
        btnpending.setBackgroundDrawable(pending_history_btn2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        // Returning true makes the inflated menu, including menuRight, appear in the toolbar.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menuRight) {

            // --- Toggles the drawer on the right side ---
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);

            }
            // Consumes the click so the superclass does not also handle the drawer toggle item.
            return true;

        }

        // Any item other than menuRight goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Reloads the language on every resume, so a language changed on another screen applies to
        // later lookups through resources_language after returning here.
        super.onResume();
        SharedPreferences languagepref = getSharedPreferences("LanguageChoices",
                MODE_PRIVATE);
        language= languagepref.getString("language","en");
        LocaleHelper.getLanguage(this);
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        // Polling is started only for status "1"; each resume creates a fresh Handler, after
        // onPause has cleared the previous one's callbacks.
        if (status.equals("1")){
            checkingAgentStatus();
        }

        DrawerItem drawerItem = new DrawerItem();
        // Rebuilds both drawer lists on each resume from the current status, attaching them to
        // this drawer.
        drawerItem.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (status.equals("1")){
            // Passing null removes every pending callback and message on this handler, which stops
            // the self-reposting five-second loop while the screen is not visible.
            handlerCheckAgent.removeCallbacksAndMessages(null);
        }
    }

    // Checks the agent status every 5 seconds while the user is an agent //
    private void checkingAgentStatus() {
        // Reads status again from preferences rather than using the field, so the decision
        // reflects the latest stored value.
        String status = new Login_Page_Activity_Travel().getPreferences(this,"status");
        Log.d("status",status);

        if(status.equals("1")){
            // The first check runs 5000 ms after resume, not immediately.
            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable(){
                public void run(){
                    String pref_agent_email = "";
                    if (status.equals("1")){
                        SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        pref_agent_email = pref.getString("agent","");
                        // The check is skipped while the stored agent value is empty or the
                        // literal text "null", but the loop keeps running.
                        if(!pref_agent_email.equals("") && !pref_agent_email.equals("null")){
                            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Pay_With_Rewards_Pending.this);
                        }
                    }
                    // The Runnable reposts itself every 5000 ms whether or not a check ran, so
                    // only onPause ends the loop.
                    handlerCheckAgent.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Shown by every network task in this screen when its request throws an IOException; the
     * dialog only closes itself and retries nothing.
     */
    public void connection_alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * Fetches pending transfers with a GET that carries the stored access key, parses them on the
     * background thread, and swaps the results into the list and empty-state view on the UI
     * thread.
     */
    public class getPending extends AsyncTask<String, String, String> {

        String merchant_name,merchant_address,merchantID;
        /**
         * Stays null if the reply lacks a "transfer" array or the request fails, which tells
         * onPostExecute to keep the previous list.
         */
        ArrayList<Model_Pending> loaded;
        /**
         * Set only when the connection or read throws IOException; onPostExecute then shows the
         * alert instead of touching the list.
         */
        boolean no_connection = false;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog already shows the dialog; the extra show() leaves it visible,
            // and it is dismissed at the end of onPostExecute.
            pd = createProgressDialog(Pay_With_Rewards_Pending.this);
            pd.show();
        }


        @Override
        protected String doInBackground(String... params) {

            SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            // Falls back to the text "null" when no key is stored; the request is still sent with
            // that value.
            String aKey = pref.getString("aKey","null");

            String url = "https://deals-api.example/ios/pending_transfer.php?" +
                    "aKey="+aKey ;

            System.out.print(url);

            HttpURLConnection con = null;
            try {
                URL object = new URL(url);

                con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("GET");

                // getResponseCode actually sends the request; for error status codes
                // getInputStream below throws IOException, so a server error is reported the same
                // way as no connection.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // Lines are joined without separators, which is harmless for the JSON parsed next.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result "+response.toString());

                String result = response.toString();
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing "transfer" key throws before loaded is created, so the old list
                    // stays; a missing field in a later item throws after some items were added,
                    // so a partial list is shown: if the third item lacks "cash", only the first
                    // two appear.
                    JSONArray transfer = obj.getJSONArray("transfer");

                    loaded = new ArrayList<>();

                    for (int i = 0; i < transfer.length(); i++) {
                        JSONObject transfer_obj = transfer.getJSONObject(i);
                        String id = transfer_obj.getString("id");
                        String name = transfer_obj.getString("name");
                        String bill_number = transfer_obj.getString("bill_number");
                        String date_transfer = transfer_obj.getString("date_transfer");
                        String address = transfer_obj.getString("address");
                        // org.json's getDouble also accepts numeric strings such as "12.50", but
                        // throws on non-numeric text.
                        double transfer_amount = transfer_obj.getDouble("transfer_amount");
                        double total_paid = transfer_obj.getDouble("total_paid");
                        double token = transfer_obj.getDouble("token");
                        double online_payment = transfer_obj.getDouble("online_payment");
                        double cash = transfer_obj.getDouble("cash");

                        Model_Pending model_pending = new Model_Pending();
                        model_pending.setId(id);
                        model_pending.setAddress(address);
                        model_pending.setBill_number(bill_number);
                        model_pending.setDate_transfer(date_transfer);
                        model_pending.setName(name);
                        model_pending.setTransfer_amount(transfer_amount);
                        model_pending.setTotal_paid(total_paid);
                        model_pending.setToken(token);
                        model_pending.setOnline_payment(online_payment);
                        model_pending.setCash(cash);
                        loaded.add(model_pending);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            } finally {
                // The connection is released in finally, so it is closed on success and on
                // failure.
                if (con != null) {
                    con.disconnect();
                }
            }

            // The returned value is unused; results travel through loaded and no_connection
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection){
                // On connection failure the list and empty-state view are left as they were.
                connection_alert();
            }else{

                if (loaded != null) {
                    // Replaces the shared list only when this fetch produced one, even an empty
                    // one, which correctly clears rows when nothing is pending.
                    model_pendings = loaded;
                }
                ArrayList<Model_Pending> model_list = model_pendings;
                // A new adapter is created for each load, wrapping the same list object now held
                // in model_pendings.
                PendingItemAdapter adapter = new PendingItemAdapter(Pay_With_Rewards_Pending.this,model_list);
                adapter.notifyDataSetChanged();
                rv_pending.setAdapter(adapter);
                rv_pending.setLayoutManager(new LinearLayoutManager(Pay_With_Rewards_Pending.this));

                // Zero rows shows the no-items view; any rows hide it again, covering a refresh
                // after a previously empty load.
                if( model_pendings.size() == 0){
                    no_item_layout.setVisibility(View.VISIBLE);
                }else{
                    no_item_layout.setVisibility(View.GONE);
                }
            }
            // Dismissed on every path, including the connection-failure branch.
            pd.dismiss();

        }

    }

    /**
     * One pending transfer as parsed from the server: text fields for id, merchant, bill, date and
     * address, and double amounts for the transfer, total paid, token, online and cash parts.
     */
    public class Model_Pending{
        String id,name,bill_number,date_transfer,address;
        double transfer_amount,total_paid,token,online_payment,cash;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBill_number() {
            return bill_number;
        }

        public void setBill_number(String bill_number) {
            this.bill_number = bill_number;
        }

        public String getDate_transfer() {
            return date_transfer;
        }

        public void setDate_transfer(String date_transfer) {
            this.date_transfer = date_transfer;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getTransfer_amount() {
            return transfer_amount;
        }

        public void setTransfer_amount(double transfer_amount) {
            this.transfer_amount = transfer_amount;
        }

        public double getTotal_paid() {
            return total_paid;
        }

        public void setTotal_paid(double total_paid) {
            this.total_paid = total_paid;
        }

        public double getToken() {
            return token;
        }

        public void setToken(double token) {
            this.token = token;
        }

        public double getOnline_payment() {
            return online_payment;
        }

        public void setOnline_payment(double online_payment) {
            this.online_payment = online_payment;
        }

        public double getCash() {
            return cash;
        }

        public void setCash(double cash) {
            this.cash = cash;
        }
    }

    /**
     * Binds each Model_Pending to a cardview_rewards_pending row and wires its Approve and Reject
     * buttons to the verification flow and ApproveRejectSend.
     */
    public class PendingItemAdapter extends RecyclerView.Adapter<PendingItemAdapter.PendingItemViewHolder>  {
        // data source
        Context c;
        ArrayList<Model_Pending> model_pendings;
        int page;

        // constructor

        public PendingItemAdapter(Context c, ArrayList<Model_Pending> model_pendings) {
            this.c = c;
            this.model_pendings = model_pendings;

        }

        @Override
        public PendingItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View view = inflater.inflate(R.layout.cardview_rewards_pending,viewGroup,false);
            PendingItemViewHolder holder = new PendingItemViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(PendingItemViewHolder iv, int position) {
            // final because the button listeners below capture the row's transfer id.
            final Model_Pending model_pending = model_pendings.get(position);

            // "%.2f" rounds to two decimals, so 12.5 shows as "12.50" plus the currency suffix;
            // the token amount gets no suffix; String.format uses the default locale, so some
            // locales show a comma decimal separator.
            iv.txtPaymentTotal.setText(String.format("%.2f", model_pending.getTotal_paid()) + " MYR");
            iv.txtPaymentOnline.setText(String.format("%.2f", model_pending.getOnline_payment()) + " MYR");
            iv.txtPaymentCash.setText(String.format("%.2f", model_pending.getCash()) + " MYR");
            iv.txtPaymentToken.setText(String.format("%.2f", model_pending.getToken()));
            iv.txtTransferDate.setText(model_pending.getDate_transfer());
            iv.txtMerchant.setText(model_pending.getName());
            iv.txtBillNo.setText(model_pending.getBill_number());
            iv.txtAddress.setText(model_pending.getAddress());

            iv.btnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    String paypass = pref.getString("paypass","null");
                    // A paypass of "0" means no payment password exists yet, so the setup dialog
                    // comes first; any other value, including the default "null", goes straight to
                    // verification with an empty pre-filled code.
                    if (paypass.equals("0")){
                        setpassword_popup(model_pending.getId());
                    }else{
                        verify_dialog_popup(model_pending.getId(),"");
                    }
                }
            });

            iv.btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reject needs no verification: it sends approve status 0 with an empty code
                    // and empty verify_with, and the task then reloads the list.
                    new ApproveRejectSend(model_pending.getId(),0,"","").execute();
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_pendings.size();
        }


        // Inner class to initialize the views of rows
        class PendingItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtPaymentTotal,txtBillNo,txtTransferDate,txtMerchant,txtAddress,txtPaymentOnline,txtPaymentCash,txtPaymentToken;
            Button btnApprove,btnReject;
            public PendingItemViewHolder(View itemView) {
                super(itemView);

                txtPaymentTotal = (TextView)itemView.findViewById(R.id.txtPaymentTotal);
                txtBillNo = (TextView)itemView.findViewById(R.id.txtBillNo);
                txtTransferDate = (TextView)itemView.findViewById(R.id.txtTransferDate);
                txtMerchant = (TextView)itemView.findViewById(R.id.txtMerchant);
                txtAddress = (TextView)itemView.findViewById(R.id.txtAddress);
                btnApprove = (Button)itemView.findViewById(R.id.btnApprove);
                btnReject = (Button)itemView.findViewById(R.id.btnReject);
                txtPaymentOnline = (TextView)itemView.findViewById(R.id.txtPaymentOnline);
                txtPaymentCash = (TextView)itemView.findViewById(R.id.txtPaymentCash);
                txtPaymentToken = (TextView)itemView.findViewById(R.id.txtPaymentToken);

                GradientDrawable shape_red_filled = new GradientDrawable();
                shape_red_filled.setShape(GradientDrawable.RECTANGLE);
                // Approve uses the theme's secondary colour and Reject a fixed grey, and both take
                // the theme's button text colour.
                shape_red_filled.setColor(Color.parseColor(secondary_color));
                btnApprove.setBackgroundDrawable(shape_red_filled);
                btnApprove.setTextColor(Color.parseColor(button_color));

                GradientDrawable shape_red_filled2 = new GradientDrawable();
                shape_red_filled2.setShape(GradientDrawable.RECTANGLE);
                shape_red_filled2.setColor(getResources().getColor(R.color.grey_button));
                btnReject.setBackgroundDrawable(shape_red_filled2);
                btnReject.setTextColor(Color.parseColor(button_color));

            }
        }

    }


    //pay pending  update status//
    public class ApproveRejectSend extends AsyncTask<String, String, String> {

        /**
         * This verify_with belongs to the task and is fixed by the constructor, so later toggles
         * in the dialog do not change a request already started.
         */
        String id,code,verify_with,error;
        int approve_status;
        boolean no_connection = false;
        ProgressDialog pd;

        public ApproveRejectSend(String id, int approve_status,String pass,String verify_with) {
            super();
            this.id = id;
            this.approve_status = approve_status;
            this.code = pass;
            this.verify_with = verify_with;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Pay_With_Rewards_Pending.this);
            pd.show();
        }


        @Override
        protected String doInBackground(String... params) {

            SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String aKey = pref.getString("aKey","null");

            // verify_with becomes the parameter name and the code its URI-encoded value; with
            // verify_with "tac" and code "12 34" the query ends "&tac=12%2034"; aKey and id are
            // appended unencoded.
            String url = "https://deals-api.example/ios/pending_transfer.php?" +
                    "aKey="+aKey +
                    "&ap="+approve_status +
                    "&ci="+id +
                    "&"+verify_with+"="+Uri.encode(code);

            try {
                URL object = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result "+response.toString());

                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // Only an "error" key is read; any other reply counts as success and shows
                    // nothing.
                    if (obj.has("error")){
                        error = obj.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection){
                connection_alert();
            }else{
                // Error text is shown as a toast, and the list is reloaded in both cases, so it
                // reflects the server's state after the attempt.
                if (error != null){
                    Toast.makeText(Pay_With_Rewards_Pending.this,error,Toast.LENGTH_SHORT).show();
                }
                new getPending().execute();
            }
            pd.dismiss();
        }

    }

    /**
     * Returns an already-visible, non-cancellable spinner with the custom progressdialog layout;
     * show() must come before setContentView because ProgressDialog installs its own layout when
     * first shown, and the custom view then replaces it.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // BadTokenException, thrown when the activity's window can no longer host a dialog, is
            // swallowed so the caller still receives a dialog object.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        // Transparent window background, so only the custom layout's content appears, not a dialog
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    //Popup / Verify Dialog (Password or TAC)//
    private void verify_dialog_popup(final String id, final String code){
        // Builds a DialogPlus verification popup for one transfer id, with a two-button toggle
        // between passcode and TAC; a non-empty code pre-fills the input, which happens after a
        // new password is saved.
        LayoutInflater inflater = Pay_With_Rewards_Pending.this.getLayoutInflater();
        // Use a null root because the layout will be managed by the view holder.
        View view = inflater.inflate(R.layout.popup_verify_pending, null);
        final TextView titleText  = view.findViewById(R.id.txtBigTitle);
        final RelativeLayout layout  = view.findViewById(R.id.title_layout);
        final Button button  = view.findViewById(R.id.btnSubmit);
        final TextView btnresend  = view.findViewById(R.id.btnresend);
        final Button btnPasscode  = view.findViewById(R.id.btnPasscode);
        final Button btnTAC  = view.findViewById(R.id.btnTAC);
        final EditText etverify = view.findViewById(R.id.etverify);
        TextView txtmesssage = view.findViewById(R.id.txtmesssage);

        final com.orhanobut.dialogplus.DialogPlus verify_dialog;
        ViewHolder myView = new ViewHolder(view);

        verify_dialog =  DialogPlus.newDialog(this)
                .setContentHolder(myView)
                .setGravity(Gravity.CENTER)
                .create();

        verify_dialog.show();

        titleText.setTextColor(getResources().getColor(R.color.white));
        GradientDrawable shape_red_filled = new GradientDrawable();
        shape_red_filled.setShape(GradientDrawable.RECTANGLE);
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // this rounds only the left corners, making the passcode button the left half of a
        // segmented toggle; the TAC shape rounds only the right corners.
        shape_red_filled.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10 });
        shape_red_filled.setColor(Color.parseColor(primary_color));
        btnPasscode.setBackgroundDrawable(shape_red_filled);

        GradientDrawable shape_white_filled = new GradientDrawable();
        shape_white_filled.setShape(GradientDrawable.RECTANGLE);
        shape_white_filled.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0 });
        shape_white_filled.setColor(getResources().getColor(R.color.white));
        shape_white_filled.setStroke(1, Color.parseColor(primary_color));
        btnTAC.setBackgroundDrawable(shape_white_filled);
        btnPasscode.setTextColor(getResources().getColor(R.color.white));
        btnTAC.setTextColor(Color.parseColor(primary_color));
        btnPasscode.setText("Verify by Passcode");
        btnTAC.setText("Verify by TAC");

        GradientDrawable shape_header = new GradientDrawable();
        shape_header.setShape(GradientDrawable.RECTANGLE);
        shape_header.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        shape_header.setColor(Color.parseColor(primary_color));
        layout.setBackgroundDrawable(shape_header);

        GradientDrawable shape_btn = new GradientDrawable();
        shape_btn.setShape(GradientDrawable.RECTANGLE);
        shape_btn.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shape_btn.setColor(Color.parseColor(secondary_color));
        button.setBackgroundDrawable(shape_btn);

        button.setTextColor(Color.parseColor(button_color));
        btnresend.setTextColor(Color.parseColor(secondary_color));


        // Pre-fill happens only for a non-empty code; the Approve button passes "", which leaves
        // the field blank.
        if (!code.equals("")){
            etverify.setText(code);
        }

        // Each time the dialog opens, the shared mode is reset to password, whatever mode was left
        // from an earlier dialog.
        verify_with = "password";
        btnresend.setText("Forget Password");
        txtmesssage.setText("Enter your passcode to proceed your payment");

        // Restores the original selected and unselected shapes, then switches the message, resend
        // label and mode back to password.
        final View.OnClickListener passcodeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPasscode.setBackgroundDrawable(shape_red_filled);
                btnTAC.setBackgroundDrawable(shape_white_filled);
                btnTAC.setTextColor(Color.parseColor(primary_color));
                btnPasscode.setTextColor(getResources().getColor(R.color.white));

                verify_with = "password";
                btnresend.setText("Forget Password");
                txtmesssage.setText("Enter your passcode to proceed your payment");
            }
        };

        btnPasscode.setOnClickListener(passcodeClick);

        btnTAC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds new shapes with mirrored corners so the right-hand TAC button looks
                // selected and the left-hand passcode button looks outlined.
                GradientDrawable shape_red_filled = new GradientDrawable();
                shape_red_filled.setShape(GradientDrawable.RECTANGLE);
                shape_red_filled.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0 });
                shape_red_filled.setColor(Color.parseColor(primary_color));
                btnTAC.setBackgroundDrawable(shape_red_filled);

                GradientDrawable shape_white_filled = new GradientDrawable();
                shape_white_filled.setShape(GradientDrawable.RECTANGLE);
                shape_white_filled.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10 });
                shape_white_filled.setColor(getResources().getColor(R.color.white));
                shape_white_filled.setStroke(1, Color.parseColor(primary_color));
                btnPasscode.setBackgroundDrawable(shape_white_filled);
                btnPasscode.setTextColor(Color.parseColor(primary_color));
                btnTAC.setTextColor(getResources().getColor(R.color.white));

                // "tac" becomes the query parameter name in ApproveRejectSend and makes the resend
                // link request a code.
                verify_with = "tac";
                btnresend.setText("Resend TAC");
                txtmesssage.setText("Enter TAC to proceed your payment");

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etverify.getText().toString();
                // Only codes longer than one character are sent; a single character such as "5" or
                // an empty field closes the dialog with no request.
                if (code.length() > 1){
                    // verify_with is read when Submit is clicked, so the last toggle the user
                    // pressed decides how the code is checked.
                    new ApproveRejectSend(id,1,code,verify_with).execute();
                }
                verify_dialog.dismiss();
            }
        });

        btnresend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TAC mode the link asks the server to send a code for this transfer; in
                // password mode it opens password setup, where a new payment password can be set.
                if (verify_with.equals("tac")){
                    new getTAC(id).execute();
                }else{
                    setpassword_popup(id);
                }
            }
        });
    }

    //set up password//
    private void setpassword_popup(final String id){
        // Shows a full-width dialog asking for the new payment password twice, and passes the
        // transfer id on so verification can continue after saving.
        LayoutInflater inflater = Pay_With_Rewards_Pending.this.getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_password_setup, null);
        TextView titleText = view.findViewById(R.id.txtBigTitle2);
        TextView messageText = view.findViewById(R.id.txtMsg);
        Button button = view.findViewById(R.id.btnSubmit);
        final EditText etPassword = view.findViewById(R.id.etPassword);
        final EditText etRePassword = view.findViewById(R.id.etRePassword);
        Button exitButton = view.findViewById(R.id.exitBtn);

        titleText.setText("Password Setup");
        messageText.setText("(For verification use)");

        GradientDrawable shape_btn = new GradientDrawable();
        shape_btn.setShape(GradientDrawable.RECTANGLE);
        shape_btn.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shape_btn.setColor(Color.parseColor(secondary_color));
        button.setBackgroundDrawable(shape_btn);
        button.setTextColor(Color.parseColor(button_color));

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        final Dialog set_password_dialog = new Dialog(this);
        set_password_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        set_password_dialog.setContentView(view);
        set_password_dialog.setCancelable(true);
        // Copies the window's current attributes before changing only the width, so the other
        // defaults are kept while the dialog spans the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(set_password_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        set_password_dialog.getWindow().setAttributes(lp);
        set_password_dialog.getWindow().setGravity(Gravity.CENTER);
        set_password_dialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();
                String repassword = etRePassword.getText().toString();
                // The single | evaluates both checks; if either field is empty the dialog stays
                // open with a toast.
                if(password.equals("") | repassword.equals("")){
                    Toast.makeText(getApplicationContext(),"Please fill in both field",Toast.LENGTH_LONG).show();
                }else if (password.equals(repassword)){
                    new SaveUserPassword(password,repassword,id).execute();
                    set_password_dialog.dismiss();
                }else{
                    Toast.makeText(getApplicationContext(),"Password not match",Toast.LENGTH_LONG).show();
                }

            }
        });

        // Closes without saving; the transfer stays pending.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_password_dialog.dismiss();
            }
        });
    }

    //Save new password//
    public class SaveUserPassword extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        ProgressDialog pd;
        /**
         * error holds whichever message the server returned, error or success text, because
         * onPostExecute shows it either way.
         */
        String password,repassword,success,error,id;

        public SaveUserPassword(String password, String repassword, String id) {
            super();
            this.repassword = repassword;
            this.password = password;
            this.id= id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Pay_With_Rewards_Pending.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences pref = Pay_With_Rewards_Pending.this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String aKey = pref.getString("aKey","null");

            // Both passwords are URI-encoded; the access key is appended as stored.
            String query = "action=set_payment_password" +
                    "&password="+Uri.encode(password) +
                    "&repassword="+Uri.encode(repassword) +
                    "&access_key="+aKey;

            // Content-Length counts UTF-8 bytes, not characters, so "é" counts as 2; the header
            // must match what is written below.
            byte[] postData       = query.getBytes( Charset.forName( "UTF-8" ));
            int    postDataLength = postData.length;
            String request        = "https://profile-api.example/devTest/mobile.php?form=profile";
            URL url            = null;
            try {
                url = new URL( request );
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod( "POST" );
                con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty( "charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                // Output must be enabled before getOutputStream, which is what makes the request
                // carry a body.
                con.setDoOutput( true );
                DataOutputStream wr = new DataOutputStream( con.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : "+response.toString());

                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // If the reply has neither "error" nor "success", getString throws and the
                    // catch block supplies a fixed failure message.
                    if (obj.has("error")){
                        error = obj.getString("error");
                    }else{
                        error = obj.getString("success");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");
                    error = "Failed to save payment password";
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection){
                connection_alert();
            }else{
                // Toast text is the server's error or success message, or the fallback set in the
                // catch block.
                Toast.makeText(getApplicationContext(),error,Toast.LENGTH_SHORT).show();
                // Success is recognised only by this exact text; then paypass is stored as "1" so
                // the next Approve skips setup, and verification opens with the new password
                // pre-filled.
                if ("Payment password successfully updated".equals(error)){
                    SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("paypass","1");
                    editor.apply();
                    verify_dialog_popup(id,password);
                }

            }
            pd.dismiss();

        }

    }

    //Get TAC code//
    public class getTAC extends AsyncTask<String, String, String> {

        String success,error, id;
        ProgressDialog pd;
        boolean no_connection = false;

        public getTAC(String id) {
            super();
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Pay_With_Rewards_Pending.this);
            pd.show();
        }


        @Override
        protected String doInBackground(String... params) {
            SharedPreferences pref2 = Pay_With_Rewards_Pending.this.getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            String aKey = pref2.getString("aKey","null");

            String url = "https://deals-api.example/ios/pending_transfer.php?" +
                    "&aKey="+aKey+
                    "&ci="+id+
                    "&tac=1";

            System.out.print(url);

            try {
                URL object = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object.openConnection();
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
                System.out.println("Result "+response.toString());

                String result = response.toString();

                try {
                    JSONObject obj = new JSONObject(result);

                    // A reply without "success" is treated as an error; if it also lacks "error",
                    // getString throws and the exception is only printed, with no toast.
                    if(obj.has("success")){
                        success = obj.getString("success");
                    }else{
                        success = "error";
                        error = obj.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection){
                connection_alert();
            }else{
                // Only the error path gives feedback; a successful send closes the spinner
                // silently, and the verify dialog stays open for the code.
                if ("error".equals(success)){
                    Toast.makeText(Pay_With_Rewards_Pending.this,error,Toast.LENGTH_SHORT).show();
                }
            }
            pd.dismiss();
        }

    }


}
