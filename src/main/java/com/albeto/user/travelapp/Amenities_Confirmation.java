/*
 * Shows a confirmation screen for the amenities a guest has just requested. onCreate reads the
 * requested amenity ids and quantities from the launching intent, applies the stored colour theme
 * and language, and starts getComplimentaryList, which posts the company, hotel and agent values
 * to the server for the full amenity list. onPostExecute keeps only the returned amenities whose
 * ids were requested and wraps them in one group named "Record". It hands that group to
 * Complimentary_Type_Adapter, whose row shows a message and nests Complimentary_Requested_Adapter
 * in a three-column grid. While the stored status is "1", onResume starts a repeating five-second
 * agent check and onPause removes its pending messages.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields carry the intent data, the theme colours, the language resources and the
 * list that the adapters read.
 */
public class Amenities_Confirmation extends AppCompatActivity {

    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_additional_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models=new ArrayList<>();

    /**
     * compid and comqty are parallel lists, so comqty.get(j) is the quantity for compid.get(j);
     * comqty must be at least as long as compid.
     */
    ArrayList<String> compid=new ArrayList<>();
    ArrayList<Integer> comqty=new ArrayList<>();
    /**
     * Bound to Complimentary_Type_Adapter; getComplimentaryList clears and refills it, and
     * onBindViewHolder reads this field directly.
     */
    ArrayList<Model_Complimentary_Type> model_complimentary_types=new ArrayList<>();

    RecyclerView rv_comp;

    /**
     * status is read once in onCreate from the login preferences, and onResume and onPause compare
     * it with "1".
     */
    String hotel_id,company_id,message,status;

    /**
     * Created only by checkingAgentStatus when status is "1"; onPause calls removeMessages(0) on
     * it.
     */
    Handler handlerCheckAgent;
    Login_Page_Activity_Travel login_page_activity_travel;

    RelativeLayout btnHome;
    TextView txtHome;

    /**
     * Theme colours read from "AppColorTheme", defaulting to the literal "null"; they go to
     * Color.parseColor, which throws IllegalArgumentException for text that is not a colour, so
     * the stored values must be colour strings such as "#ffffff".
     */
    String primary_color,secondary_color,tertiary_color,nav_top_color,dashboard_color,title_color,button_color,logo_color,icon_color,toolbar_color,outgoing_chat;
    int transparent_color;
    String language;
    Context context_language;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringArrayListExtra and getIntegerArrayListExtra return null when the extra is
        // absent, replacing the empty lists set in the field initialisers.
        compid=getIntent().getStringArrayListExtra("comp_id");
        comqty=getIntent().getIntegerArrayListExtra("comqty");

        // hotel_id, message and company_id fall back to "" when their extras are missing.
        Bundle b=getIntent().getExtras();
        hotel_id=b.getString("HOTEL_ID","");
        message=b.getString("MESSAGE","");
        company_id=b.getString("COMPANY_ID","");

        SharedPreferences spTheme = getSharedPreferences("AppColorTheme",MODE_PRIVATE);
        primary_color = spTheme.getString("primary","null");
        secondary_color = spTheme.getString("secondary","null");
        tertiary_color = spTheme.getString("tertiary","null");
        button_color = spTheme.getString("button","null");
        title_color = spTheme.getString("title","null");
        dashboard_color = spTheme.getString("dashboard","null");
        nav_top_color = spTheme.getString("nav_top","null");
        logo_color = spTheme.getString("logo","null");
        icon_color = spTheme.getString("icon","null");
        toolbar_color = spTheme.getString("toolbar","null");
        transparent_color = spTheme.getInt("transparent",0);
        outgoing_chat = spTheme.getString("outgoing_chat","null");

        // The language defaults to "en" when none has been saved.
        SharedPreferences sp_language = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = sp_language.getString("language","en");

        // Both branches call LocaleHelper.setLocale with the stored language and keep its
        // resources, so the comparison does not change the outcome.
        String currentlang = LocaleHelper.getLanguage(this);
        if(currentlang.equalsIgnoreCase(language) == true){
            context_language = LocaleHelper.setLocale(this, language);
            resources_language = context_language.getResources();
        } else {
            context_language = LocaleHelper.setLocale(this, language);
            resources_language = context_language.getResources();
        }

        setContentView(R.layout.amenities_confirm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle is synced but its indicator is hidden; the right-hand drawer is opened from
        // the menuRight item in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        //status bar takes the top navigation color, black when that is white
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact and case-sensitive, so "#FFFFFF" does not match and is used
            // as the status bar colour as is.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer=(RecyclerView)findViewById(R.id.rv_drawer);
        rv_additional_drawer=(RecyclerView)findViewById(R.id.rv_additional_drawer);

        // The login activity is created here only to call getPreferences for the "status" key.
        login_page_activity_travel=new Login_Page_Activity_Travel();
        status=login_page_activity_travel.getPreferences(Amenities_Confirmation.this,"status");
        Log.d("status",status);

        rv_comp=(RecyclerView)findViewById(R.id.rv_comp);

        btnHome = (RelativeLayout) findViewById(R.id.btnHome);
        txtHome = (TextView) findViewById(R.id.txtHome);

        // The request runs off the UI thread; its onPostExecute is queued on the main thread, so
        // it always runs after onCreate, and therefore after setColor, has returned.
        new getComplimentaryList().execute();

        setColor();

        // The label is a fixed literal, not taken from resources_language, and the button simply
        // finishes the activity.
        txtHome.setText("Close");
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    //************************* GET COMPLIMENTARY ********************************
    public class getComplimentaryList extends AsyncTask<String, String, String> {

        /**
         * response_received stays "" if the request fails; error_badurl holds the IOException
         * text; error is set only while parsing in onPostExecute.
         */
        String response_received="",error;
        String error_badurl="";
        int total_count=0;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {

            // The agent value comes from "LoginPreferences" and is "" when not stored.
            SharedPreferences loginSP = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
            final String agent = loginSP.getString("agent", "");

            // The body starts with "&", giving an empty first field; each value is percent-encoded,
            // so reserved characters in the ids or agent value cannot split the form body.
            String requestBody="&company_id="+Uri.encode(company_id)+"&hotel_id="+Uri.encode(hotel_id)+"&agent="+Uri.encode(agent);
            // For company_id "C 1", hotel_id "7" and an empty agent, request becomes
            // "&company_id=C%201&hotel_id=7&agent=".
            String request=requestBody.replace(" ","%20");

            // Content-Length is counted in UTF-8 bytes, and the same UTF-8 bytes are written.
            int postDataLength = request.getBytes(Charset.forName("UTF-8")).length;

            HttpsURLConnection con = null;
            try {
                String paramsString = request;

                // The query string selects the form and the complimentaryList action, while the
                // POST body carries the company, hotel and agent values.
                URL url = new URL("https://booking.example/hotelbookingdev/hotel/?form=RequestApps&action=complimentaryList");
                con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString( postDataLength ));
                con.setDoOutput(true);
                // The stream is closed in the finally block even if the write throws.
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                try {
                    wr.write(paramsString.getBytes(Charset.forName("UTF-8")));
                    wr.flush();
                } finally {
                    wr.close();
                }

                // For an error status HttpURLConnection throws an IOException from getInputStream
                // below, which lands in the catch block and sets error_badurl.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + paramsString);
                System.out.println("Response Code : " + responseCode);

                // The reader uses the platform default charset, and readLine drops line breaks, so
                // a multi-line reply is joined into one string with no separators.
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

                //print result
                System.out.println("Result : " + response.toString());
                response_received=response.toString();

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1"+e);
                // Recording the exception text is what lets onPostExecute choose the bad-URL alert
                // over parsing.
                error_badurl=e+"";


            } finally {
                // Disconnecting in finally releases the connection on success and on failure
                // alike.
                if (con != null) {
                    con.disconnect();
                }
            }

            // The result is always null; the outcome is passed to onPostExecute through the task's
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The checks run in order: a request error while online shows the bad-URL alert with
            // the exception text; being offline shows the connection alert whatever happened;
            // valid JSON is parsed; any other reply is shown as raw text in the bad-URL alert. A
            // timeout while online therefore takes the first branch.
            if(!error_badurl.equals("")&&ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.badurl_alert(error_badurl,Amenities_Confirmation.this);
            } else if(!ConnectionStatus.getInstance(getApplicationContext()).isOnline()){
                ConnectionError.connection_alert(Amenities_Confirmation.this);
            } else if(jsonCheck.isJSONValid(response_received)==true){
                try {

                    JSONObject jsonObject=new JSONObject(response_received);

                    // A top-level "error" key means the server refused; its text is later shown as
                    // a toast instead of the list.
                    if(jsonObject.has("error")){
                        error= jsonObject.getString("error");
                    } else {
                        error="none";
                        JSONArray result_array=jsonObject.getJSONArray("result");
                        total_count=result_array.length();
                        // Clearing first leaves exactly one "Record" group in the list after a
                        // successful parse.
                        model_complimentary_types.clear();
                        Model_Complimentary_Type model_complimentary_type=new Model_Complimentary_Type();
                        model_complimentary_type.setName("Record");
                        ArrayList<Model_Complimentary> model_complimentaries=new ArrayList<>();
                        model_complimentaries.clear();
                        // Each returned amenity is compared with every requested id, so the output
                        // follows the server's order: result ids A, B, C with compid [C, A] and
                        // comqty [2, 1] give A with 1, then C with 2. A requested id absent from
                        // the result is dropped, and an id repeated in compid adds the amenity
                        // once per occurrence.
                        for(int i=0;i<result_array.length();i++){
                            // A missing key makes getString, getDouble or getInt throw
                            // JSONException, which ends the loop before the group is added, so the
                            // list stays empty while error is already "none".
                            JSONObject data=result_array.getJSONObject(i);
                            String comp_id=data.getString("comp_id");
                            String name=data.getString("name");
                            String feature_img=data.getString("feature_img");
                            double price=data.getDouble("price");
                            int max=data.getInt("max");

                            // keep only the amenities that were requested, with their quantities
                            for(int j=0;j<compid.size();j++){
                                String compid_temp=compid.get(j);
                                int comqty_temp=comqty.get(j);
                                if(comp_id.equals(compid_temp)==true){
                                    Model_Complimentary model_complimentary=new Model_Complimentary();
                                    model_complimentary.setComp_id(comp_id);
                                    model_complimentary.setName(name);
                                    model_complimentary.setFeature_img(feature_img);
                                    model_complimentary.setPrice(price);
                                    model_complimentary.setMax(max);
                                    // selected holds the requested quantity from comqty, and
                                    // Complimentary_Requested_Adapter shows it in the quantity
                                    // text.
                                    model_complimentary.setSelected(comqty_temp);
                                    model_complimentaries.add(model_complimentary);
                                }


                            }
                        }
                        model_complimentary_type.setModel_complimentaries(model_complimentaries);
                        model_complimentary_types.add(model_complimentary_type);

                    }

                } catch (JSONException e) {
                    Log.e("error","cannot fetch data 0"+e);
                }

                // When error is "none" the list is bound; otherwise the server's error text is
                // shown as a long toast.
                if(error.equals("none")){
                    rv_comp.setAdapter(new Complimentary_Type_Adapter(Amenities_Confirmation.this,model_complimentary_types));
                    rv_comp.setLayoutManager(new LinearLayoutManager(Amenities_Confirmation.this));
                    // Nested scrolling is turned off so the list scrolls together with its parent
                    // layout.
                    rv_comp.setNestedScrollingEnabled(false);
                } else {
                    Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
                }

            } else {
                // A reply that is not valid JSON is shown as raw text in the bad-URL alert.
                ConnectionError.badurl_alert(response_received,Amenities_Confirmation.this);
            }

        }
    }

    /**
     * Adds a group named "Progress"; Complimentary_Type_Adapter fills in only rows named "Record",
     * so such a row keeps the inflated layout's default content.
     */
    private void isinProgress(){
        Model_Complimentary_Type model_complimentary_type=new Model_Complimentary_Type();
        model_complimentary_type.setName("Progress");
        model_complimentary_types.add(model_complimentary_type);

    }

    /**
     * A named group of amenities; onBindViewHolder uses the name to decide how the row is bound.
     */
    public class Model_Complimentary_Type{
        String name;
        ArrayList<Model_Complimentary> model_complimentaries=new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Model_Complimentary> getModel_complimentaries() {
            return model_complimentaries;
        }

        public void setModel_complimentaries(ArrayList<Model_Complimentary> model_complimentaries) {
            this.model_complimentaries = model_complimentaries;
        }
    }

    /**
     * One requested amenity; selected is the requested quantity, and a price of 0 hides the price
     * text.
     */
    public class Model_Complimentary{
        String name,comp_id,feature_img;
        double price;
        int max,selected;

        public String getComp_id() {
            return comp_id;
        }

        public void setComp_id(String comp_id) {
            this.comp_id = comp_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }

    /**
     * Outer list adapter with one row per group, each row holding a nested grid of its amenities.
     */
    public class Complimentary_Type_Adapter extends RecyclerView.Adapter<Complimentary_Type_Adapter.Complimentary_Type_ViewHolder>{

        Context c;
        ArrayList<Model_Complimentary_Type> model_complimentaries_type;

        public Complimentary_Type_Adapter(Context c, ArrayList<Model_Complimentary_Type> model_complimentaries_type){
            this.c=c;
            this.model_complimentaries_type=model_complimentaries_type;
        }

        @Override
        public Complimentary_Type_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same layout whatever the group name.
            View view= LayoutInflater.from(c).inflate(R.layout.cardview_amenities_progress,parent,false);
            return new Complimentary_Type_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Complimentary_Type_ViewHolder holder, int position) {
            // This reads the activity's model_complimentary_types field, not the adapter's own
            // list; here both are the same list because onPostExecute passes that field in.
            Model_Complimentary_Type model_complimentary_type=model_complimentary_types.get(position);

            if(model_complimentary_type.getName().equals("Record")){
                GradientDrawable boxProgress = new GradientDrawable();
                boxProgress.setShape(GradientDrawable.RECTANGLE);
                // The eight values are x/y radius pairs for the four corners, so all zeros give
                // square corners.
                boxProgress.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
                boxProgress.setColor(Color.parseColor(primary_color));
                holder.boxProgress.setBackgroundDrawable(boxProgress);

                // The confirmation text is a fixed English literal.
                holder.txtMessage.setText("Hello, your amenities request has been recorded. Your patience is highly appreciated");

                holder.rv_comp.setVisibility(View.VISIBLE);
                holder.rv_comp.setAdapter(new Amenities_Confirmation.Complimentary_Requested_Adapter(c,model_complimentary_type.getModel_complimentaries()));
                // Three columns per row, so four amenities fill one row of three and a second row
                // of one.
                holder.rv_comp.setLayoutManager(new GridLayoutManager(c,3));
            }

        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, which in this activity is the same list
            // onBindViewHolder reads.
            return model_complimentaries_type.size();
        }

        public class Complimentary_Type_ViewHolder extends  RecyclerView.ViewHolder{
            TextView txtMessage;
            RelativeLayout boxProgress;
            RecyclerView rv_comp;

            public Complimentary_Type_ViewHolder(View itemView) {
                super(itemView);

                txtMessage=(TextView)itemView.findViewById(R.id.txtMessage);
                boxProgress=(RelativeLayout)itemView.findViewById(R.id.boxProgress);
                rv_comp=(RecyclerView)itemView.findViewById(R.id.rv_comp);

            }
        }
    }


    /**
     * Inner grid adapter that shows each requested amenity as a card with its image, optional
     * price and quantity.
     */
    public class Complimentary_Requested_Adapter extends RecyclerView.Adapter<Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder>{

        Context c;
        ArrayList<Model_Complimentary> model_complimentaries;

        public Complimentary_Requested_Adapter(Context c, ArrayList<Model_Complimentary> model_complimentaries){
            this.c=c;
            this.model_complimentaries=model_complimentaries;
        }

        @Override
        public Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(c).inflate(R.layout.cardview_comp_item_requested,parent,false);
            return new Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder holder, int position) {
            Model_Complimentary model_complimentary=model_complimentaries.get(position);
            // Every ".png" in the image path becomes "_select.png", so "towel.png" loads
            // "towel_select.png"; a path without ".png" is used unchanged.
            final String feature_img=model_complimentary.getFeature_img().replace(".png","_select.png");
            holder.txtName.setText(model_complimentary.getName());
            // The price is hidden first and then shown only for a non-zero price; the comparison
            // with 0 is exact.
            holder.txtPrice.setVisibility(View.GONE);
            if(model_complimentary.getPrice()==0){
                holder.txtPrice.setVisibility(View.GONE);
            } else {
                holder.txtPrice.setVisibility(View.VISIBLE);
                double price=model_complimentary.getPrice();
                // String.format uses the default locale, so the decimal separator may be a comma;
                // a price of 12.5 shows as "RM 12.50".
                String formattedDouble = String.format("%.2f", price);
                holder.txtPrice.setText("RM "+formattedDouble);
            }

            // Shows the name and requested quantity together, for example "Towel X 2", since
            // txtName itself is hidden by the view holder.
            holder.txtQty.setText(model_complimentary.getName()+" X "+model_complimentary.getSelected());
            holder.txtQty.setTextColor(getResources().getColor(R.color.grey818181));
            holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));

            // setTextSize with a plain number uses scaled-pixel units.
            holder.txtQty.setTextSize(11);
            holder.txtName.setTextSize(11);
            holder.txtPrice.setTextSize(11);

            // A 120-pixel circle filled with the outgoing_chat colour sits behind the amenity
            // image.
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.setIntrinsicHeight(120);
            circle.setIntrinsicWidth(120);
            circle.getPaint().setColor(Color.parseColor(outgoing_chat));
            holder.complimentary_layout.setBackground(circle);

            // Picasso shows the progress drawable while loading, the placeholder image if loading
            // fails, and fit() waits until the image view has been measured before scaling.
            Picasso.with(c).load(feature_img).fit().centerInside().error(R.drawable.no_image_placeholder_travel).placeholder(R.drawable.progress_animation).into(holder.img_complimentary);


        }

        @Override
        public int getItemCount() {
            return model_complimentaries.size();
        }

        /**
         * The constructor hides the plus and minus controls and the name, so the card only
         * displays the request and cannot change it.
         */
        public class Complimentary_Requested_ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout complimentary_layout;
            ImageView img_complimentary,btnMinus,btnPlus;
            TextView txtName,txtQty,txtPrice,txtTitle;
            Boolean selected;
            int quantity;
            RelativeLayout btnMinus_big,btnPlus_big;

            public Complimentary_Requested_ViewHolder(View itemView) {
                super(itemView);

                complimentary_layout=(RelativeLayout)itemView.findViewById(R.id.complimentary_layout);
                img_complimentary=(ImageView)itemView.findViewById(R.id.img_complimentary);
                txtName=(TextView)itemView.findViewById(R.id.txtName);
                txtQty=(TextView)itemView.findViewById(R.id.txtQty);

                btnPlus=(ImageView)itemView.findViewById(R.id.btnPlus);
                btnMinus=(ImageView)itemView.findViewById(R.id.btnMinus);

                txtPrice=(TextView)itemView.findViewById(R.id.txtPrice);

                btnMinus_big=(RelativeLayout)itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big=(RelativeLayout)itemView.findViewById(R.id.btnPlus_big);

                btnMinus.setVisibility(View.GONE);
                btnPlus.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                btnPlus_big.setVisibility(View.GONE);
                btnMinus_big.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paints the home button with the secondary colour and its label with the button colour; it
     * must run after btnHome and txtHome are looked up in onCreate.
     */
    public void setColor(){
        GradientDrawable checkin = new GradientDrawable();
        checkin.setShape(GradientDrawable.RECTANGLE);
        checkin.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        checkin.setColor(Color.parseColor(secondary_color));
        btnHome.setBackgroundDrawable(checkin);

        txtHome.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Shows the dialog first and ignores BadTokenException when the window cannot be added; the
     * transparent background and custom layout are set after show(), so they replace what the
     * dialog builds while it is being shown.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try
        {
            dialog.show();
        }
        catch (WindowManager.BadTokenException e)
        {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Inflates the menu that holds the menuRight item used to open the drawer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menuRight toggles the right-hand drawer open or closed and consumes the event.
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
     * Simple dialog telling the user there is no connection; OK only dismisses it.
     */
    public void connection_alert(){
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

    /**
     * On every resume the stored language is reapplied, the agent check starts when status is "1",
     * and the drawer lists are rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp_language = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = sp_language.getString("language","en");

        String currentlang = LocaleHelper.getLanguage(this);
        if(currentlang.equalsIgnoreCase(language) == true){
            context_language = LocaleHelper.setLocale(this, language);
            resources_language = context_language.getResources();
        } else {
            context_language = LocaleHelper.setLocale(this, language);
            resources_language = context_language.getResources();
        }

        // Uses the status read in onCreate, not a freshly read value.
        if(status.equals("1")==true){
            checkingAgentStatus();
        }

        // DrawerItem fills both drawer lists according to status.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this,rv_drawer,rv_additional_drawer,status,drawer);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded by the same status test as onResume, which is when checkingAgentStatus creates
        // handlerCheckAgent.
        if(status.equals("1")==true){
            handlerCheckAgent.removeMessages(0);
        }
    }

    /**
     * Re-reads status into a local variable that hides the field; when it is "1", a new Handler
     * replaces handlerCheckAgent on each call and a runnable is scheduled to check the agent every
     * 5000 ms.
     */
    private void checkingAgentStatus(){

        Login_Page_Activity_Travel login_page_activity_travel=new Login_Page_Activity_Travel();
        String status=login_page_activity_travel.getPreferences(Amenities_Confirmation.this,"status");
        Log.d("status",status);
        if(status.equals("1")==true){

            handlerCheckAgent=new Handler();

            Runnable runnable=new Runnable() {
                @Override
                public void run() {

                    if(status.equals("1")==true){
                        SharedPreferences loginSP = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                        final String agent = loginSP.getString("agent","");

                        // No check is made when the stored agent is "" or the literal "null".
                        if((agent.equals("null")==true)||agent.equals("")){

                        } else {
                            AgentCheckingClass agentCheckingClass=new AgentCheckingClass();
                            agentCheckingClass.checkingAgentStatus(Amenities_Confirmation.this);
                        }
                    }
                    // The runnable reschedules itself whether or not a check ran, so the loop
                    // continues until its messages are removed.
                    handlerCheckAgent.postDelayed(this,5000);
                }
            };

            // The first check runs after five seconds, not at once.
            handlerCheckAgent.postDelayed(runnable,5000);
        }
    }
}
