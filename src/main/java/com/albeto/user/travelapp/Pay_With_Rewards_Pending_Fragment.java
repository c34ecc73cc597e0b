/*
 * Lists pending reward transfers and lets the user approve or reject each one. The JSON passed to
 * newInstance is parsed by getData into model_pendings, which PendingItemAdapter shows as cards. A
 * swipe runs getPending, which downloads fresh JSON into pendingpayment_json and calls getData
 * again. Approve goes through a passcode or TAC dialog, or through password setup first when no
 * payment password is stored, before ApproveRejectSend posts the decision and reloads the list.
 * The theme colour strings and verify_with are fields shared by all of these, so onCreateView must
 * run before any dialog or row is built.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class Pay_With_Rewards_Pending_Fragment extends Fragment {
    RecyclerView rv_pending, rv_order_history;
    /**
     * pendingpayment_json always holds the latest raw response. onCreate sets it from the
     * arguments, and getPending overwrites it on a background thread before getData reads it in
     * onPostExecute.
     */
    String pendingpayment_json = "", language, akey;
    /**
     * One list instance is used for the whole life of the fragment. getData clears and refills it,
     * and each adapter it creates holds this same reference.
     */
    ArrayList<Model_Pending> model_pendings = new ArrayList<>();
    SwipeRefreshLayout swipeToRefresh;
    TextView txtMessage;
    LinearLayout no_item_layout;
    int transparent_color;
    Login_Page_Activity_Travel login_page_activity_travel;
    /**
     * Colour strings from the "AppColorTheme" preferences. Dialogs and view holders pass them to
     * Color.parseColor when they are built, so they must be loaded in onCreateView first.
     */
    String status, primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    Context context_language;
    Resources resources_language;
    /**
     * Either "password" or "tac". It selects the verify dialog's mode, becomes the query parameter
     * name that carries the code in ApproveRejectSend, and decides what the resend link does.
     */
    String verify_with="password";

    /**
     * Stores the JSON string under the key "JSON", which onCreate reads back.
     */
    public static Pay_With_Rewards_Pending_Fragment newInstance(String home_JSONSTRING) {
        Pay_With_Rewards_Pending_Fragment fragment = new Pay_With_Rewards_Pending_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON", home_JSONSTRING);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments pendingpayment_json stays "". Parsing that in getData throws, so the
        // list stays empty and the no-item layout is shown.
        if (getArguments() != null) {
            pendingpayment_json = getArguments().getString("JSON");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pay_with_rewards_pending_fragment, container, false);

        // Each missing key falls back to the literal text "null" rather than a Java null.
        SharedPreferences preferences = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = preferences.getString("primary", "null");
        secondary_color = preferences.getString("secondary", "null");
        tertiary_color = preferences.getString("tertiary", "null");
        button_color = preferences.getString("button", "null");
        title_color = preferences.getString("title", "null");
        dashboard_color = preferences.getString("dashboard", "null");
        nav_top_color = preferences.getString("nav_top", "null");
        logo_color = preferences.getString("logo", "null");
        icon_color = preferences.getString("icon", "null");
        toolbar_color = preferences.getString("toolbar", "null");
        transparent_color = preferences.getInt("transparent", 0);

        SharedPreferences languageprefs = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // The language defaults to "en". It builds a locale-specific context whose resources are
        // kept in resources_language.
        language = languageprefs.getString("language", "en");
        String language_pref = LocaleHelper.getLanguage(getActivity());
        if (language_pref.equalsIgnoreCase(language)) {

        }
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        // akey is cached here, but every network task reads "aKey" from the preferences again when
        // it runs.
        akey = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("aKey", "null");

        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(getActivity(), "status");
        Log.d("status", status);

        rv_pending = (RecyclerView) v.findViewById(R.id.rv_pending);
        no_item_layout = (LinearLayout) v.findViewById(R.id.no_item_layout);
        swipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);

        // Hidden until getData knows whether any item was parsed.
        no_item_layout.setVisibility(View.GONE);

        // The first list comes from the arguments JSON, synchronously, with no network call.
        getData();

        swipeToRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeToRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is stopped right away. getPending shows its own
                        // blocking progress dialog instead, so the two indicators never overlap.
                        new getPending().execute();
                        swipeToRefresh.setRefreshing(false);


                    }
                }
        );

        return v;
    }

    /**
     * Builds a centred DialogPlus that asks for a passcode or TAC for transfer id. A passcode/TAC
     * toggle switches verify_with, the submit button starts the approval, and the link either
     * resends a TAC or opens password setup.
     */
    private void verify_dialog_popup(final String id, String prefill) {
        View view = getLayoutInflater().inflate(R.layout.popup_verify_pending, null);

        TextView txtBigTitle = view.findViewById(R.id.txtBigTitle);
        RelativeLayout layout = view.findViewById(R.id.title_layout);
        final Button button = view.findViewById(R.id.btnSubmit);
        final TextView btnresend_verifypopup = view.findViewById(R.id.btnresend);
        final Button btnPasscode = view.findViewById(R.id.btnPasscode);
        final Button btnTAC = view.findViewById(R.id.btnTAC);
        final EditText etverify_verifypopup = view.findViewById(R.id.etverify);
        final TextView txtmesssage = view.findViewById(R.id.txtmesssage);


        final DialogPlus verify_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .create();

        verify_dialog.show();

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        // GradientDrawable radii come in x/y pairs per corner, starting top-left and going
        // clockwise. {10,10,0,0,0,0,10,10} rounds only the left corners and {0,0,10,10,10,10,0,0}
        // only the right, so the two toggle buttons join into one segmented pill.
        final GradientDrawable shape_red_filled = new GradientDrawable();
        shape_red_filled.setShape(GradientDrawable.RECTANGLE);
        shape_red_filled.setCornerRadii(new float[]{10, 10, 0, 0, 0, 0, 10, 10});
        shape_red_filled.setColor(Color.parseColor(primary_color));
        btnPasscode.setBackgroundDrawable(shape_red_filled);
        final GradientDrawable shape_white_filled = new GradientDrawable();
        shape_white_filled.setShape(GradientDrawable.RECTANGLE);
        shape_white_filled.setCornerRadii(new float[]{0, 0, 10, 10, 10, 10, 0, 0});
        shape_white_filled.setColor(getResources().getColor(R.color.white));
        shape_white_filled.setStroke(1, Color.parseColor(primary_color));
        btnTAC.setBackgroundDrawable(shape_white_filled);
        btnPasscode.setTextColor(getResources().getColor(R.color.white));
        btnTAC.setTextColor(Color.parseColor(primary_color));
        btnPasscode.setText("Verify by Passcode");
        btnTAC.setText("Verify by TAC");
        // A zero radius on every corner gives the title bar square edges. The submit button below
        // rounds all four corners by 10.
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.RECTANGLE);
        red.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        red.setColor(Color.parseColor(primary_color));
        layout.setBackgroundDrawable(red);
        GradientDrawable blue = new GradientDrawable();
        blue.setShape(GradientDrawable.RECTANGLE);
        blue.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        blue.setColor(Color.parseColor(secondary_color));
        button.setBackgroundDrawable(blue);
        button.setTextColor(Color.parseColor(button_color));



        btnresend_verifypopup.setTextColor(Color.parseColor(secondary_color));


        if (!prefill.equals("")){
            etverify_verifypopup.setText(prefill);
        }

        // Each time the dialog opens, the shared mode is reset to passcode, whatever mode an
        // earlier dialog was left in.
        verify_with = "password";
        btnresend_verifypopup.setText("Forget Password");
        txtmesssage.setText("Enter your passcode to proceed your payment");
        etverify_verifypopup.setText("");
        etverify_verifypopup.setHint("Enter passcode");

        // Restores the passcode-selected look by reusing the two drawables built above. It clears
        // the entry so text typed for one mode is not submitted under the other mode's parameter
        // name.
        View.OnClickListener passcode =  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etverify_verifypopup.setText("");
                etverify_verifypopup.setHint("Enter passcode");
                btnPasscode.setBackgroundDrawable(shape_red_filled);
                btnTAC.setBackgroundDrawable(shape_white_filled);
                btnTAC.setTextColor(Color.parseColor(primary_color));
                btnPasscode.setTextColor(getResources().getColor(R.color.white));
                verify_with = "password";
                btnresend_verifypopup.setText("Forget Password");
                txtmesssage.setText("Enter your passcode to proceed your payment");

            }
        };

        btnPasscode.setOnClickListener(passcode);
        // Builds fresh drawables with the fills swapped: TAC filled with the primary colour,
        // passcode white with a primary outline. The entry is cleared the same way as on the
        // passcode side.
        btnTAC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etverify_verifypopup.setText("");
                etverify_verifypopup.setHint("Enter TAC");
                GradientDrawable shape_white_filled = new GradientDrawable();
                shape_white_filled.setShape(GradientDrawable.RECTANGLE);
                shape_white_filled.setCornerRadii(new float[]{0, 0, 10, 10, 10, 10, 0, 0});
                shape_white_filled.setColor(Color.parseColor(primary_color));
                btnTAC.setBackgroundDrawable(shape_white_filled);
                GradientDrawable shape_red_unfilled = new GradientDrawable();
                shape_red_unfilled.setShape(GradientDrawable.RECTANGLE);
                shape_red_unfilled.setCornerRadii(new float[]{10, 10, 0, 0, 0, 0, 10, 10});
                shape_red_unfilled.setColor(getResources().getColor(R.color.white));
                shape_red_unfilled.setStroke(1, Color.parseColor(primary_color));
                btnPasscode.setBackgroundDrawable(shape_red_unfilled);
                btnPasscode.setTextColor(Color.parseColor(primary_color));
                btnTAC.setTextColor(getResources().getColor(R.color.white));
                verify_with = "tac";
                btnresend_verifypopup.setText("Resend TAC");
                txtmesssage.setText("Enter TAC to proceed your payment");
            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etverify_verifypopup.getText().toString();
                // A code of zero or one character is not sent, but the dialog closes either way.
                // For example, "7" just closes the dialog, while "1234" starts
                // ApproveRejectSend(id, 1, "1234", verify_with).
                if (code.length()>1) {
                    new ApproveRejectSend(id, 1, code, verify_with).execute();
                }
                verify_dialog.dismiss();

            }
        });

        btnresend_verifypopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verify_with is read at click time, so the link follows the toggle's current
                // state.
                if (verify_with.equals("tac")) {
                    new getTAC(id).execute();
                }else{
                    setpassword_popup(id);
                }
            }
        });

    }

    /**
     * Rebuilds the list from pendingpayment_json's "transfer" array. Each entry must carry all ten
     * keys, and a missing key or non-numeric amount throws JSONException, which ends the loop and
     * keeps only the entries parsed before it. A new adapter is then attached, and the empty view
     * is toggled from the final size.
     */
    public void getData() {

        try {
            JSONObject response = new JSONObject(pendingpayment_json);
            JSONArray pending_array = response.getJSONArray("transfer");
            // The list is cleared only after the "transfer" array is found. A response without
            // that key throws first and leaves the previous items displayed.
            model_pendings.clear();
            for (int pendingitems = 0; pendingitems < pending_array.length(); pendingitems++) {
                JSONObject pendingobject = pending_array.getJSONObject(pendingitems);
                String pending_id = pendingobject.getString("id");
                String pending_name = pendingobject.getString("name");
                String pending_billnumber = pendingobject.getString("bill_number");
                String pending_datetransfer = pendingobject.getString("date_transfer");
                String pending_address = pendingobject.getString("address");
                // org.json's getDouble also accepts numeric strings, so "12.50" and 12.5 both
                // parse.
                double pending_transferamount = pendingobject.getDouble("transfer_amount");
                double pending_totalpaid = pendingobject.getDouble("total_paid");
                double pending_token = pendingobject.getDouble("token");
                double pending_onlinepayment = pendingobject.getDouble("online_payment");
                double pending_cash = pendingobject.getDouble("cash");

                Model_Pending modelPending = new Model_Pending();
                modelPending.setId(pending_id);
                modelPending.setAddress(pending_address);
                modelPending.setBill_number(pending_billnumber);
                modelPending.setDate_transfer(pending_datetransfer);
                modelPending.setName(pending_name);
                modelPending.setTransfer_amount(pending_transferamount);
                modelPending.setTotal_paid(pending_totalpaid);
                modelPending.setToken(pending_token);
                modelPending.setOnline_payment(pending_onlinepayment);
                modelPending.setCash(pending_cash);

                model_pendings.add(modelPending);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each call creates a new adapter over the shared model_pendings list and replaces the old
        // one on the RecyclerView.
        PendingItemAdapter pendingItemAdapter = new PendingItemAdapter(getActivity(), model_pendings);
        pendingItemAdapter.notifyDataSetChanged();
        rv_pending.setAdapter(pendingItemAdapter);
        rv_pending.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An empty or unparsable response shows the no-item layout above the empty RecyclerView.
        if (model_pendings.size() == 0) {
            no_item_layout.setVisibility(View.VISIBLE);

        } else {

            no_item_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a dialog for creating a payment password before transfer id can be approved. A
     * successful save through SaveUserPassword leads straight into verify_dialog_popup for the
     * same id.
     */
    private void setpassword_popup(final String id) {
        View view = getLayoutInflater().inflate(R.layout.popup_password_setup, null);
        TextView txtBigTitle = view.findViewById(R.id.txtBigTitle2);
        TextView txtMsg = view.findViewById(R.id.txtMsg);
        final Button button = view.findViewById(R.id.btnSubmit);
        final EditText etPassword = view.findViewById(R.id.etPassword);
        final EditText etRePassword = view.findViewById(R.id.etRePassword);
        Button exitBtn = view.findViewById(R.id.exitBtn);

        txtBigTitle.setText("Password Setup");
        txtMsg.setText("(For verification use)");

        GradientDrawable blue = new GradientDrawable();
        blue.setShape(GradientDrawable.RECTANGLE);
        blue.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        blue.setColor(Color.parseColor(secondary_color));
        button.setBackgroundDrawable(blue);
        button.setTextColor(Color.parseColor(button_color));

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        final Dialog set_password_dialog = new Dialog(getActivity());
        set_password_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        set_password_dialog.setContentView(view);
        set_password_dialog.setCancelable(true);
        // The window's current attributes are copied first, so only the width changes, to full
        // screen width.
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
                // Both fields must be non-empty and equal. Only then is SaveUserPassword started
                // and the dialog dismissed; otherwise a toast appears and the dialog stays open
                // for correction.
                if (password.equals("")| repassword.equals("")){
                    Toast.makeText(getActivity(),"Please fill in both field",Toast.LENGTH_LONG).show();
                }else{
                    if(password.equals(repassword)) {
                        new SaveUserPassword(password, repassword, id).execute();
                        set_password_dialog.dismiss();
                    }else{
                        Toast.makeText(getActivity(),"Password not match",Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_password_dialog.dismiss();
            }
        });
    }

    /**
     * Upper-cases the first character of the string and the first character after each space
     * character, and leaves every other character as it is. For example, "kuala lumpur" becomes
     * "Kuala Lumpur" and "hELLO" becomes "HELLO". isSpaceChar does not count a tab, so "a\tb"
     * becomes "A\tb".
     */
    public static String toTitleCase(String givenString) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

    /**
     * Fetches the current pending list for the stored aKey. The raw body goes into
     * pendingpayment_json, and the list is redrawn on the UI thread through getData.
     */
    public class getPending extends AsyncTask<String, String, String> {

        String merchantID, merchant_name, merchant_address;
        boolean no_connection = false;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String baseUrl = "https://travel-rewards.example/ios/pending_transfer.php";
            // The access key is read from the preferences on every run, with "null" as the
            // fallback text.
            String myUrl = baseUrl + "?aKey=" + getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("aKey", "null");
            System.out.print(baseUrl);
            URL url = null;
            try {
                url = new URL(myUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + baseUrl);
                System.out.println("Response Code : " + responseCode);

                // Lines are concatenated without separators. This does not change the meaning of a
                // JSON body.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result "+response.toString());
                 // Written on the worker thread. getData reads it only in onPostExecute, after
                 // doInBackground has returned.
                 pendingpayment_json = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On failure, pendingpayment_json and the displayed list keep their previous contents.
            if (no_connection) {
                connection_alert();
            } else {
                getData();
            }
            pd.dismiss();

        }
    }

    /**
     * show() runs the ProgressDialog's setup, which installs its default layout. Calling
     * setContentView afterwards replaces that layout with R.layout.progressdialog on a transparent
     * background. BadTokenException, raised when the activity window is gone, is swallowed so the
     * dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Builds and shows a simple modal alert. OK only cancels it and does not retry the request.
     */
    public void connection_alert() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have mobile data or Wifi to access this");

        // add a button
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();
    }

    /**
     * Binds each Model_Pending to a card and wires its Approve and Reject buttons to the
     * fragment's dialogs and tasks.
     */
    public class PendingItemAdapter extends RecyclerView.Adapter<PendingItemAdapter.PendingItemViewHolder> {

        Context context;
        ArrayList<Model_Pending> model_pendings;
        int page;

        public PendingItemAdapter(Context context, ArrayList<Model_Pending> model_pendings) {
            this.context = context;
            this.model_pendings = model_pendings;

        }

        @Override
        public PendingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_rewards_pending, parent, false);
            PendingItemViewHolder vh = new PendingItemViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final PendingItemViewHolder holder, int position) {


            final Model_Pending model_pending = model_pendings.get(position);

            // Amounts use two decimals in the default locale, for example 12.5 becomes "12.50
            // MYR". The token value gets no currency suffix.
            holder.txtPaymentTotal.setText(String.format("%.2f", model_pending.getTotal_paid()) + " MYR");
            holder.txtPaymentOnline.setText(String.format("%.2f", model_pending.getOnline_payment()) + " MYR");
            holder.txtPaymentCash.setText(String.format("%.2f", model_pending.getCash()) + " MYR");
            holder.txtPaymentToken.setText(String.format("%.2f", model_pending.getToken()));
            holder.txtTransferDate.setText(model_pending.getDate_transfer());
            holder.txtMerchant.setText(((model_pending.getName())));
            holder.txtBillNo.setText(model_pending.getBill_number());
            holder.txtAddress.setText(model_pending.getAddress());

            // Listeners are set again on every bind, so a recycled holder always acts on the item
            // now at that position.
            holder.btnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
                    // paypass "0" means no payment password is set yet, so setup comes first. Any
                    // other value, including the "null" fallback, goes straight to verification.
                    if (prefs.getString("paypass", "null").equals("0")){
                        setpassword_popup(model_pending.getId());
                    }else {
                        verify_dialog_popup(model_pending.getId(), "");
                    }
                }

            });

            holder.btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reject needs no verification. It sends ap=0 with an empty code and mode,
                    // then reloads like an approval.
                    new ApproveRejectSend(model_pending.getId(), 0,"","").execute();
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_pendings.size();
        }

        /**
         * Buttons are styled once when the holder is created, not on each bind: Approve uses the
         * secondary colour and Reject the grey resource, both with button_color text.
         */
        class PendingItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtPaymentTotal, txtBillNo, txtTransferDate, txtMerchant,txtAddress;
            Button btnApprove, btnReject;
            TextView txtPaymentOnline, txtPaymentCash, txtPaymentToken;

            public PendingItemViewHolder(View itemView) {
                super(itemView);
                txtPaymentTotal = (TextView) itemView.findViewById(R.id.txtPaymentTotal);
                txtBillNo = (TextView) itemView.findViewById(R.id.txtBillNo);
                txtTransferDate = (TextView) itemView.findViewById(R.id.txtTransferDate);
                txtMerchant = (TextView) itemView.findViewById(R.id.txtMerchant);
                txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
                btnApprove = (Button) itemView.findViewById(R.id.btnApprove);
                btnReject = (Button) itemView.findViewById(R.id.btnReject);
                txtPaymentOnline = (TextView) itemView.findViewById(R.id.txtPaymentOnline);
                txtPaymentCash = (TextView) itemView.findViewById(R.id.txtPaymentCash);
                txtPaymentToken = (TextView) itemView.findViewById(R.id.txtPaymentToken);

                GradientDrawable blue = new GradientDrawable();
                blue.setShape(GradientDrawable.RECTANGLE);
                blue.setColor(Color.parseColor(secondary_color));
                btnApprove.setBackgroundDrawable(blue);
                btnApprove.setTextColor(Color.parseColor(button_color));
                GradientDrawable red = new GradientDrawable();
                red.setShape(GradientDrawable.RECTANGLE);
                red.setColor(getResources().getColor(R.color.grey_button));
                btnReject.setBackgroundDrawable(red);
                btnReject.setTextColor(Color.parseColor(button_color));
            }
        }
    }

    /**
     * Plain holder for one transfer row. It is an inner class, so instances can only be created
     * through a fragment instance, as getData does.
     */
    public class Model_Pending {
        String id, name, bill_number, date_transfer, address;
        double transfer_amount, total_paid, token, online_payment, cash;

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
     * Sends an approve (1) or reject (0) decision for transfer id. For approvals, the code goes
     * under the query parameter named by verify_with. Afterwards the pending list is always
     * fetched again, unless the connection failed.
     */
    public class ApproveRejectSend extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        String id, code,verify_with,error;
        int approve_status;
        ProgressDialog pd;

        public ApproveRejectSend(String id, int approve_status, String code, String verify_with) {
            this.id = id;
            this.approve_status = approve_status;
            this.code = code;
            this.verify_with = verify_with;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String akey = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("aKey", "null");
            String baseUrl = "https://travel-rewards.example/ios/pending_transfer.php";
            // For example, id "42", status 1, code "12 34" and mode "tac" give the query
            // "?aKey=…&ap=1&ci=42&tac=12%2034", because Uri.encode turns the space into %20.
            String myUrl = baseUrl + "?aKey=" + akey + "&ap="+approve_status+"&ci="+id+"&"+verify_with+"="+Uri.encode(code);
            System.out.println(baseUrl + " approvereject ");
            URL url = null;
            try {
                url = new URL(myUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + baseUrl);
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

                // A non-JSON body is only logged, and error stays null, so nothing is toasted.
                try {
                    JSONObject obj = new JSONObject(response.toString());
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            } else {
                // A server error is toasted, but the list is still reloaded. The new getPending
                // opens its own progress dialog before this one is dismissed.
                if (error != null){
                    Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                }
                new getPending().execute();
            }

            pd.dismiss();
        }
    }

    /**
     * Posts a new payment password as a form to the profile endpoint. Only the exact success
     * message marks paypass as "1" and reopens the verify dialog with the typed password.
     */
    public class SaveUserPassword extends AsyncTask<String, String, String> {
        String password, repassword,id;
        boolean no_connection = false;
        ProgressDialog pd;
        String error, success;

        public SaveUserPassword(String password, String repassword, String id) {
            this.repassword = repassword;
            this.password = password;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String akey = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("aKey", "null");
            String myUrl = "https://member-portal.example/devTest/mobile.php?form=profile";
            URL url = null;
            // Every value passes through Uri.encode, so the form body is plain ASCII.
            String urlParameters = "action=set_payment_password&password=" + Uri.encode(password) + "&repassword=" + Uri.encode(repassword) + "&access_key=" + Uri.encode(akey);
            // Because the body is ASCII, its UTF-8 byte count matches the single byte per
            // character that writeBytes sends, so Content-Length is exact.
            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            try {
                url = new URL(myUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + myUrl);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : " + response.toString());


                try {
                    //Parse the items from the response
                    JSONObject searchItemObject = new JSONObject(response.toString());
                    if (searchItemObject.has("error")) {
                        error = searchItemObject.getString("error");

                    } else {
                        // The success text is stored in error as well, so onPostExecute toasts
                        // whichever message came back from one field.
                        error = searchItemObject.getString("success");

                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0");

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

            if (no_connection) {
                connection_alert();
            } else {

                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                // The literal comparison decides success. Any other wording, including other
                // success messages, leaves paypass unchanged and opens no dialog.
                if ("Payment password successfully updated".equals(error)){
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("paypass","1");
                    editor.apply();
                    // Continues the approval for the same transfer, passing the new password as
                    // the prefill value.
                    verify_dialog_popup(id,password);
                }

            }

            pd.dismiss();
        }
    }

    /**
     * Asks the server to send a fresh TAC for transfer id. Nothing is shown when it succeeds; only
     * a server error is toasted, and a connection failure raises the alert.
     */
    public class getTAC extends AsyncTask<String, String, String> {
        String error, success, id;
        boolean no_connection = false;
        ProgressDialog pd;

        public getTAC(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String baseUrl = "https://travel-rewards.example/ios/pending_transfer.php";
            // tac=1 asks for a TAC to be sent, unlike ApproveRejectSend, which sends a typed code
            // under the tac parameter.
            String myUrl = baseUrl + "?&aKey=" + getActivity().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString("aKey", "null") + "&ci="+ id+"&tac=1";
            System.out.print(baseUrl);
            URL url = null;
            try {
                url = new URL(myUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + baseUrl);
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
                    //Parse the items from the response
                    JSONObject searchItemObject = new JSONObject(response.toString());
                    // A body with "success" leaves error null. Otherwise success is set to the
                    // marker "error", which onPostExecute checks before toasting the server's
                    // error text.
                    if (searchItemObject.has("success")) {
                        success = searchItemObject.getString("success");
                    } else {

                        success = "error";
                        error = searchItemObject.getString("error");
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            } else {

                // The literal "error" here is the marker set in doInBackground, not text from the
                // server.
                if ("error".equals(success)) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }

            }
            pd.dismiss();

        }
    }

}
