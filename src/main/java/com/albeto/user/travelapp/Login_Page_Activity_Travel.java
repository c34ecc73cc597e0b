/*
 * Runs the login screen. It first styles itself from the stored theme colors and language, then
 * signs the user in by one of three paths: email and password, Facebook, or Google through
 * Firebase. Each path runs inner AsyncTasks that call backend endpoints off the main thread and
 * act on the result in onPostExecute. Every successful login writes the account fields to
 * "LoginPreferences" and sets "status" to "1" in "LoginSuccess". It then starts TokenIDSend and
 * getAgent, and getAgent opens the home page on a cleared task. The social paths first run a check
 * task: a "firsttime" of "1" routes to phone-number registration, and any other value runs the
 * matching sign-in task. On create, a saved pending-registration id starts
 * CheckingPendingRegister, which decides what the Register button opens.
 */
package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between the click handlers, the SDK callbacks and the inner
 * AsyncTasks. Callbacks fill the profile fields (str_*, google_*), the tasks read them in
 * doInBackground, and some tasks write outer fields such as loginsuccess, idcus and aKey for their
 * own onPostExecute to read back on the main thread.
 */
public class Login_Page_Activity_Travel extends AppCompatActivity {
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Login result code written by SignIn.doInBackground. It starts as "" so the equals checks in
     * SignIn.onPostExecute cannot throw when nothing was parsed. "1" selects the success branch,
     * "0" the wrong-credentials toast, and any other value, "" included, the last branch.
     */
    String loginsuccess = "";
    EditText eTusername, eTpassword;
    Button btnLogin, btnRegister, btnLoginFb;
    TextView txtHome,txtResetPassword;
    int transparent_color;
    String username, password;
    String status;
    /**
     * Theme values read from "AppColorTheme". They are passed to Color.parseColor for the status
     * bar and setItemColour, so the preferences must already hold valid color strings such as
     * "#1a2b3c" when this screen opens; the literal "null" default is not one.
     */
    String primary_color, secondary_color, tertiary_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, button_color, title_color, language;
    Resources resources_language;
    Context context_language;
    RecyclerView rv_drawer;
    /**
     * A second instance, built with new, used only to reach getPreferences. That method reads
     * through the context passed to it, so the instance's own state plays no part.
     */
    Login_Page_Activity_Travel login_page_activity_travel;
    DrawerLayout drawer;
    /**
     * Created fresh on every Facebook button press in onFblogin. onActivityResult forwards every
     * non-Google result to it, so it must exist before such a result arrives.
     */
    private CallbackManager callbackManager;
    /**
     * Facebook profile values set by the Graph request callback. FBCheckingFirstTime and FBSignIn
     * read them afterwards, and the first-time branch passes them on to registration.
     */
    String str_email, str_id, str_firstname, str_lastname;
    /**
     * Account values filled by SignIn.doInBackground from the login response and persisted by
     * SignIn.onPostExecute. FBSignIn and GoogleSignIn keep their own fields with these names.
     */
    String aKey, idcus, iddealcus, loginstat, cartid, telno;
    public static final String TAG = "MainActivity";
    /**
     * Request code for the Google sign-in intent. onActivityResult compares against it to separate
     * Google results from Facebook ones.
     */
    public static final int GoogleSignInCode = 678;
    public FirebaseAuth firebaseAuth;
    public GoogleApiClient googleApiClient;
    /**
     * Google profile values derived in FirebaseUserAuth from the Firebase user.
     * GoogleCheckingFirstTime and GoogleSignIn read them to build their requests.
     */
    String google_id, google_email, google_first_name, google_last_name, google_name;
    /**
     * One dialog spans the whole Google flow. It is opened in FirebaseUserAuth, stays up through
     * GoogleCheckingFirstTime and, when needed, GoogleSignIn, and is dismissed by whichever step
     * ends the flow.
     */
    ProgressDialog pd_for_google;
    SignInButton btnGoogle;
    /**
     * Starts true and is changed only by CheckingPendingRegister. When false, the Register button
     * rebuilds the saved partial registration instead of opening a blank form.
     */
    boolean new_register = true; // to check whether is the stage of register(continue register or new register)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be read before setContentView and setItemColour, because both the
        // status-bar code and the button styling parse these strings.
        SharedPreferences pref1 = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = pref1.getString("primary", "null");
        secondary_color = pref1.getString("secondary", "null");
        tertiary_color = pref1.getString("tertiary", "null");
        button_color = pref1.getString("button", "null");
        title_color = pref1.getString("title", "null");
        dashboard_color = pref1.getString("dashboard", "null");
        nav_top_color = pref1.getString("nav_top", "null");
        logo_color = pref1.getString("logo", "null");
        icon_color = pref1.getString("icon", "null");
        toolbar_color = pref1.getString("toolbar", "null");
        transparent_color = pref1.getInt("transparent", 0);

        SharedPreferences settings_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Defaults to "en" when no language has been chosen yet.
        language = settings_language.getString("language", "en");
        String curlang = LocaleHelper.getLanguage(this);
        curlang.equalsIgnoreCase(language);
        // The labels set further down are fetched from this returned context's resources, not from
        // the activity's own resources.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        setContentView(com.albeto.user.travelapp.R.layout.login_activity_transparent);

        // setStatusBarColor exists from API 21 on. Adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and
        // clearing FLAG_TRANSLUCENT_STATUS are both needed for the chosen color to be drawn.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The match is exact and case-sensitive. "#ffffff" uses the black color resource,
            // while "#FFFFFF" or "#fff" go to Color.parseColor and give white.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(com.albeto.user.travelapp.R.color.black));

            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(com.albeto.user.travelapp.R.id.rv_drawer);

        // Its getPreferences returns the "status" key of "LoginSuccess", or "" when no login has
        // ever set it.
        login_page_activity_travel = new Login_Page_Activity_Travel();
        status = login_page_activity_travel.getPreferences(Login_Page_Activity_Travel.this, "status");
        Log.d("status", status);

        btnLogin = (Button) findViewById(com.albeto.user.travelapp.R.id.btnLogin);
        btnRegister = (Button) findViewById(com.albeto.user.travelapp.R.id.btnRegister);
        eTusername = (EditText) findViewById(com.albeto.user.travelapp.R.id.eTusername);
        eTpassword = (EditText) findViewById(com.albeto.user.travelapp.R.id.eTpassword);
        txtHome = (TextView) findViewById(com.albeto.user.travelapp.R.id.txtHome);
        btnLoginFb = (Button) findViewById(com.albeto.user.travelapp.R.id.btnLoginFb);
        txtResetPassword = (TextView) findViewById(com.albeto.user.travelapp.R.id.txtResetPassword);
        btnGoogle  = (SignInButton)findViewById(com.albeto.user.travelapp.R.id.btnGoogle);
        // The Google button starts hidden. Its click handler is still attached near the end of
        // onCreate.
        btnGoogle.setVisibility(View.GONE);

        // OR-ing the flag adds an underline and keeps every paint flag already set on the view.
        txtResetPassword.setPaintFlags(txtResetPassword.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        btnLogin.setText(resources_language.getString(com.albeto.user.travelapp.R.string.login));
        btnRegister.setText(resources_language.getString(com.albeto.user.travelapp.R.string.register));
        btnLoginFb.setText(resources_language.getString(com.albeto.user.travelapp.R.string.login_facebook));
        txtHome.setText(resources_language.getString(com.albeto.user.travelapp.R.string.return_home));
        txtResetPassword.setText(resources_language.getString(com.albeto.user.travelapp.R.string.forget_password));
        eTusername.setHint(resources_language.getString(com.albeto.user.travelapp.R.string.email));
        eTpassword.setHint(resources_language.getString(com.albeto.user.travelapp.R.string.password));


        txtResetPassword.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  Intent forget_password_page = new Intent(Login_Page_Activity_Travel.this, Forget_Password_Acitivity.class);
                                                  startActivity(forget_password_page);
                                              }
                                          });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true opens the blank registration form. false means CheckingPendingRegister
                // found the saved id on the server, so the saved values are sent to the
                // verification step.
                if(new_register){
                    Intent register_page = new Intent(Login_Page_Activity_Travel.this, Register_Page_Acitivity.class);
                    startActivity(register_page);
                } else {
                    // Each of the seven keys falls back to "" when missing. All of them are copied
                    // into the bundle below under the same key names.
                    SharedPreferences pref_register = getSharedPreferences("TemporaryRegister", MODE_PRIVATE);
                    String str_id = pref_register.getString("id","");
                    String str_via = pref_register.getString("via","");
                    String str_username = pref_register.getString("username","");
                    String str_password = pref_register.getString("password","");
                    String str_firstname = pref_register.getString("firstname","");
                    String str_lastname = pref_register.getString("lastname","");
                    String str_mobile_no = pref_register.getString("mobile_no","");
                    // Register_Verify_Page_FB receives the id, channel, credentials, names and
                    // mobile number from the partial registration.
                    Intent register_page = new Intent(Login_Page_Activity_Travel.this, Register_Verify_Page_FB.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", str_id+"");
                    bundle.putString("via",str_via);
                    if(str_via.equals("ic")){
                        bundle.putString("username",str_username);
                    }else {
                        bundle.putString("username",str_username);
                    }
                    bundle.putString("password",str_password);
                    bundle.putString("firstname",str_firstname);
                    bundle.putString("lastname",str_lastname);
                    bundle.putString("mobile_no",str_mobile_no);
                    register_page.putExtras(bundle);
                    startActivity(register_page);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is taken as typed, with no trimming, so a field holding only spaces counts
                // as filled.
                password = eTpassword.getText().toString();
                username = eTusername.getText().toString();
                // The non-short-circuit | evaluates both equals calls. Since neither has side
                // effects, the result is the same as ||: empty text in either field shows the
                // toast and sends nothing.
                if (username.equals("") | password.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please fill in both field", Toast.LENGTH_LONG).show();
                } else {
                   // A new task is created per press because an AsyncTask instance can be executed
                   // only once.
                   new SignIn(username,password).execute();
                }

            }
        });

        // The Facebook SDK is initialised here, before the Facebook button can be pressed, because
        // onFblogin uses LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        btnLoginFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFblogin();
            }
        });

        txtHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the home page on top of this activity without finishing it, so Back
                // returns to login.
                Intent intent_return_home = new Intent(Login_Page_Activity_Travel.this, HomePage_Travel_Update.class);
                startActivity(intent_return_home);
            }
        });
        // Must run after the views are bound and the theme strings are loaded, because it styles
        // btnLogin, btnRegister and txtHome.
        setItemColour();

        //========check to see if got any pending registration========
        SharedPreferences pref_register = getSharedPreferences("TemporaryRegister", MODE_PRIVATE);
        // A non-empty "id" in "TemporaryRegister" marks a registration left unfinished.
        // CheckingPendingRegister asks the server whether that record still exists.
        final String str_id = pref_register.getString("id", "");
        if(!str_id.equals("")){
            //will check for last In Case something happened during register process
            new CheckingPendingRegister(str_id).execute();
        }
        //================================

        //=============get keyhash==========
        try {
            // Looks up this package's own signing certificates so their digests can be logged.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.albeto.user.travelapp",
                    PackageManager.GET_SIGNATURES);
            // Each certificate is hashed with the "SHA" algorithm (SHA-1) and logged
            // Base64-encoded. Both exceptions are ignored, so a failure only skips the log line
            // and onCreate carries on.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
//==============================

        firebaseAuth = FirebaseAuth.getInstance();


        // Requesting an ID token with a web client id makes the returned GoogleSignInAccount carry
        // the token that FirebaseUserAuth turns into a Firebase credential. requestEmail adds the
        // email to the account.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // The failure listener is empty, so a connection failure produces no message.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        // The handler is attached even though the button was set to GONE above; it fires only once
        // the button is made visible.
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSignInMethod();
            }
        });
    }

    /**
     * Gives the login and register buttons a filled rounded background in the secondary color with
     * text in the button color. txtHome gets a square white outline. One GradientDrawable instance
     * is set on both buttons, so they share its state.
     */
    public void setItemColour() {
        //btnLogin btnRegister txtHome
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        // Eight values are x and y radii for the four corners in turn: 10 px each, so every corner
        // gets the same rounding.
        border.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});

        border.setColor(Color.parseColor(secondary_color));
        btnLogin.setBackgroundDrawable(border);
        btnLogin.setTextColor(Color.parseColor(button_color));
        btnRegister.setBackgroundDrawable(border);
        btnRegister.setTextColor(Color.parseColor(button_color));

        // All-zero radii give square corners. setStroke draws a 3 px white border with no fill.
        GradientDrawable border_txtHome = new GradientDrawable();
        border_txtHome.setShape(GradientDrawable.RECTANGLE);
        border_txtHome.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        border_txtHome.setStroke(3, getResources().getColor(com.albeto.user.travelapp.R.color.white));
        txtHome.setBackgroundDrawable(border_txtHome);
    }

    /**
     * Clears any previously signed-in Google account and then launches the account picker. signOut
     * is asynchronous: its callback only logs, and the sign-in intent is started without waiting
     * for it.
     */
    public void UserSignInMethod()
    {
        System.out.println("GOOOGLETEST A");
        // Passing Google Api Client into Intent.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                System.out.println("GOOOGLETEST B");
            }
        });
        // The result comes back in onActivityResult under GoogleSignInCode and is handed to
        // FirebaseUserAuth.
        Intent AuthIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        System.out.println("GOOOGLETEST C");
        startActivityForResult(AuthIntent, GoogleSignInCode);

    }
    /**
     * Signs in to Firebase with the Google ID token and derives the email, Firebase uid and a
     * first/last name from the Firebase user. It then starts GoogleCheckingFirstTime. The progress
     * dialog opened here is dismissed here only when the Firebase sign-in fails; otherwise the
     * later Google tasks close it.
     */
    public void FirebaseUserAuth(GoogleSignInAccount acct)
    {
        System.out.println("GOOOGLETEST D");
        pd_for_google = Login_Page_Activity_Travel.createProgressDialog(Login_Page_Activity_Travel.this);
        pd_for_google.show();
        // The second argument is the access token, passed as null; only the ID token is used to
        // build the credential.
        AuthCredential authCredential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        Task<AuthResult> AuthResultTask = firebaseAuth.signInWithCredential(authCredential);
        // The listener is registered against the activity, so it is removed when the activity
        // stops, and it runs on the main thread.
        AuthResultTask.addOnCompleteListener(Login_Page_Activity_Travel.this, new OnCompleteListener<AuthResult>(){
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                System.out.println("GOOOGLETEST E");
                if (task.isSuccessful()){
                    System.out.println("GOOOGLETEST F");
                    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                    google_email = firebaseUser.getEmail().toString();
                    google_id = firebaseUser.getUid().toString();
                    // Without a display name the email is used instead. An email has no space, so
                    // it becomes the whole first name and the last name is "".
                    if(firebaseUser.getDisplayName()==null) {
                        google_name = firebaseUser.getEmail().toString();
                    } else {
                        google_name = firebaseUser.getDisplayName().toString();
                    }
                    System.out.println("GOOOGLE "+google_email);
                    System.out.println("GOOOGLE "+google_name);
                    System.out.println("GOOOGLE "+google_id);
                    // Splits on single spaces. "Ana Maria Lopez" gives first "Ana" and last
                    // "Lopez", with the middle part dropped. "Ana  Lopez", with two spaces, splits
                    // into "Ana", "", "Lopez", still giving "Ana" and "Lopez". "Ana" alone gives
                    // first "Ana" and last "".
                    String[] parts = google_name.split(" ");
                    if(parts.length>1){
                       google_first_name = parts[0];
                       google_last_name = parts[parts.length-1];
                    }else {
                        google_first_name = google_name;
                        google_last_name = "";
                    }
                    // Asks the backend whether this Google account has been registered before; the
                    // dialog stays open while it runs.
                    new GoogleCheckingFirstTime().execute();
                }
                else
                {
                    // On Firebase failure the dialog is closed here, since no later Google task
                    // will run.
                    pd_for_google.dismiss();
                    Toast.makeText(Login_Page_Activity_Travel.this,"Something Went Wrong",Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Starts Facebook login with public_profile and email read permissions. On success it fetches
     * the profile through the Graph API and starts FBCheckingFirstTime.
     */
    private void onFblogin() {

        // A new CallbackManager on every press replaces the one that onActivityResult forwards to,
        // so only the newest registration receives the login result.
        callbackManager = CallbackManager.Factory.create();
        // Any existing Facebook session is logged out first, so the login request always begins
        // from a signed-out state.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        // The callback is registered after the login call is made. This works because the result
        // arrives later through onActivityResult and callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("Success");
                        // A "me" request for the logged-in user. Its callback reads the four
                        // requested fields and starts FBCheckingFirstTime.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        if (response.getError() != null) {
                                            System.out.println("ERROR");
                                        } else {
                                            System.out.println("Success");
                                            try {

                                                String jsonresult = String.valueOf(object);
                                                System.out.println("JSON Result" + jsonresult);

                                                 // getString throws JSONException for any field
                                                 // missing from the response, for example when no
                                                 // email is returned. The catch below then shows a
                                                 // toast and no check task starts.
                                                 str_email = object.getString("email");
                                                 str_id = object.getString("id");
                                                 str_firstname = object.getString("first_name");
                                                 str_lastname = object.getString("last_name");
                                                new FBCheckingFirstTime().execute();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                        // Limits the Graph response to exactly the four fields read in the
                        // callback above.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,first_name,last_name,email");
                        request.setParameters(parameters);
                        // Runs the Graph request off the main thread; onCompleted runs later with
                        // the parsed object.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("XXXX ","Cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("YYYY ",error.toString());
                        Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Routes each sign-in result to its SDK: Google results go through GoogleSignInApi, and
     * everything else goes to Facebook's callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Google result that is not a success does nothing here: no dialog and no toast.
        if (requestCode == GoogleSignInCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                FirebaseUserAuth(account);
            }
        } else {
            // Any other request code reaches here, so callbackManager must already have been
            // created by onFblogin.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    //============to check status whether log in/out==================
    public void setPreferences(Context context, String key, String value) {
        // Login status is kept in its own "LoginSuccess" preferences file, separate from the
        // account fields in "LoginPreferences".
        SharedPreferences sp = context.getSharedPreferences("LoginSuccess", MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString(key, value);
        // commit writes synchronously, so the value is on disk before the method returns.
        Ed.commit();
    }

    public String getPreferences(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("LoginSuccess", MODE_PRIVATE);
        // Returns "" when the key has never been written.
        String restoredText = sp.getString(key, "");
        return restoredText;
    }
//--------------------------------------------

    //======progress bar====theme only
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            // show() runs before setContentView so the dialog's own layout is built first and then
            // replaced. A BadTokenException, thrown when the activity window is no longer
            // attached, is swallowed so building the dialog can carry on.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Callers call show() again after this; on a dialog that is already showing, that second
        // call does nothing.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(com.albeto.user.travelapp.R.layout.progressdialog);
        return dialog;
    }
    //===========================

    //=========check url===========
    public static boolean isAccessable(String url, int webPing) {
        // Starts at 404 so that any code other than 200 gives false. The method returns true only
        // when a HEAD request answers exactly 200, and false on any IOException.
        int response = 404;

        /* Change string https to http before connecting */
        url = url.replaceFirst("https", "http");

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // webPing is in milliseconds and bounds the connect and the read separately, so a
            // single call can wait up to about twice that value.
            connection.setConnectTimeout(webPing);
            connection.setReadTimeout(webPing);
            connection.setRequestMethod("HEAD");
            response = connection.getResponseCode();
        } catch (IOException exception) {

            return false;
        }
        if (response == 200) {
            return true;
        } else {
            return false;
        }
    }
    //--------------------------------

    // URL-encodes a form value so special characters cannot break the request body
    private static String encodeParameter(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java platforms, so in practice this fallback, which
            // returns the raw text, does not run.
            return value;
        }
    }


    /**
     * A modal notice shown by the tasks whenever an IOException marked the request as failed; OK
     * only closes it.
     */
    public void connection_alert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(Login_Page_Activity_Travel.this);
        alert.setTitle("No Internet Connection"); //Set Alert dialog title here
        alert.setMessage("You need to have mobile data or Wifi to access this"); //Message here

        // Set Negative Button
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }
    //=================================
    public class SignIn extends AsyncTask<String, String, String> {
        /**
         * Email and password login. It posts the credentials, parses the account fields into outer
         * fields, then saves them and starts TokenIDSend and getAgent.
         */
        ProgressDialog pd;
        String email;
        String password;
        String error;
        String success;
        String firsttime;
        boolean no_connection = false;
        String response_received = "";
        String agent_key;

        /**
         * The email and password here are the task's own fields and hide the outer username and
         * password.
         */
        public SignIn(String email,String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // The dialog blocks the screen while the request runs and is dismissed at the end of
            // onPostExecute.
            pd = Login_Page_Activity_Travel.createProgressDialog(Login_Page_Activity_Travel.this);
            pd.show();

        }

        protected String doInBackground(String... args) {
            String urlParameters = "&email=" + encodeParameter(email) + "&passwd=" + encodeParameter(password) + "&platform=travel";

            // After encoding, the body is pure ASCII, so this UTF-8 byte count equals what
            // writeBytes sends, since writeBytes writes the low byte of each char.
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;
            URL url;
            try {
                url = new URL("https://deals.example/ios/userLogin.php");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // getResponseCode sends the request and waits for the status. For 4xx and 5xx
                // statuses, getInputStream below throws IOException, which ends up on the
                // no_connection path.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                // The password is masked in this log line; the real body holds the encoded value.
                System.out.println("Post parameters : &email=" + email + "&passwd=***&platform=travel");
                System.out.println("Response Code : " + responseCode);
                // Lines are joined without separators, which does not affect JSON parsing.
                BufferedReader brr = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sbb = new StringBuilder();
                String line_thread;
                while ((line_thread = brr.readLine()) != null) {
                    sbb.append(line_thread);
                }
                brr.close();
                System.out.println("Result : " + sbb.toString());
                response_received = sbb.toString();

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection= true;
            }
// An empty response_received, left that way by an IOException, skips parsing, so loginsuccess
// keeps its previous value.
if (!response_received.equals(""))
{
    try {

        JSONObject resultjson = new JSONObject(response_received);
        // loginsuccess is an outer field, so the result can be read in onPostExecute. A missing
        // key throws and leaves the account fields unread.
        loginsuccess = resultjson.getString("loginsuccess");

        // The account fields are read only for "1". Each getString throws if its key is missing,
        // and that stops the reads after it.
        if (loginsuccess.equals("1")) {

             idcus = resultjson.getString("idcus");
             iddealcus = resultjson.getString("iddealcus");
             aKey = resultjson.getString("aKey");
             loginstat = resultjson.getString("loginstat");
             cartid = resultjson.getString("cartid");
             telno = resultjson.getString("telno");
             // Overwrites the typed email with the server's value, and that value is the one saved
             // below.
             email = resultjson.getString("email");
             firsttime = resultjson.getString("firsttime");
        }
    } catch (JSONException ex) {
        Log.e("error","cannot fetch data 0");
    }
}
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // A network failure shows only the alert: nothing is saved and no toast appears.
            if(no_connection) {
                connection_alert();
            } else {
                System.out.println("FINISH");
                // Only this branch writes "LoginPreferences". A missing key that stopped parsing
                // midway leaves some of these fields null.
                if (loginsuccess.equals("1")) {

                SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("idcus", idcus);
                editor.putString("iddealcus", iddealcus);
                editor.putString("email", email);
                editor.putString("aKey", aKey);
                editor.putString("loginstat",loginstat);
                editor.putString("cartid", cartid);
                // getString returns the text "null" for a JSON null, and that case is stored as
                // "0".
                if (telno.equals("null")) {
                    editor.putString("telno", "0");
                } else {
                    editor.putString("telno", telno);
                }
                editor.putString("loginsuccess", loginsuccess);
                editor.putString("fromfb", "no");
                editor.putString("firsttime","0");
                editor.putString("paypass","1");
                editor.commit();

                // Marks the user as logged in for any screen that reads "status" from
                // "LoginSuccess".
                setPreferences(Login_Page_Activity_Travel.this, "status", "1");


                Toast.makeText(getApplicationContext(), "Login Success", Toast.LENGTH_SHORT).show();

                // Both tasks use execute(), which runs background work one task at a time. The
                // device-token post therefore finishes before getAgent's request starts, and
                // getAgent then opens the home page.
                new TokenIDSend(aKey).execute();
                    new getAgent(aKey).execute();

            } else if (loginsuccess.equals("0")) {
                // The server answered "0", meaning rejected credentials.
                Toast.makeText(getApplicationContext(), "Wrong username or password", Toast.LENGTH_LONG).show();
            } else {
                // Every other value lands here, including "" when no loginsuccess was parsed.
                Toast.makeText(getApplicationContext(), "Your account is suspended, please contact your company", Toast.LENGTH_LONG).show();

            }

        }


        // Runs after every branch, including the network-failure alert, so the dialog never stays
        // up.
        pd.dismiss();


    }
}


    /**
     * Registers the device push token with the backend after a login. Its result is only logged,
     * and nothing on screen changes.
     */
    public class TokenIDSend extends AsyncTask<String, String, String>
    {


        String error;
        String success;
        String akey;
        ProgressDialog pd;

            /**
             * akey is the access key returned by the login that started this task.
             */
            public TokenIDSend(String akey)
            {
                this.akey = akey;
            }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args)
        {
            // Falls back to the literal "null" when no device token has been stored, and sends
            // that text as is.
            SharedPreferences pref1 = getSharedPreferences("DeviceToken",MODE_PRIVATE);
            String refreshedToken =pref1.getString("device_token","null");


        // Values are joined unencoded. The access key is appended only when it is longer than 4
        // characters: "abcd" is left out, "abcde" is sent.
        String urlParameters = "&device_id="+ refreshedToken +"&platform=android";
        if(akey != null && akey.length() > 4){
            urlParameters = urlParameters + "&access_key="+akey;
        }
        int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;
        URL url;
        try {
            url = new URL("https://deals.example/ios/deviceid.php?");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            // A failed status surfaces as IOException from getInputStream and is only logged here.
            int responseCode = conn.getResponseCode();
            System.out.println("\nSending 'POST' request to URL : " + url);
            System.out.println("Post parameters : " + urlParameters);
            System.out.println("Response Code : " + responseCode);
            BufferedReader brr = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sbb = new StringBuilder();
            String line_thread;
            while ((line_thread = brr.readLine()) != null) {
                sbb.append(line_thread);
            }
            brr.close();
            System.out.println("Result : " + sbb.toString());

        } catch (IOException e) {
            Log.e("error","cannot fetch data 1" + e);
        }


        // The result is never used; onPostExecute only calls super.
        return null;
        }
        protected void onPostExecute(String file_url)
        {
            super.onPostExecute(file_url);
        }


    }



    /**
     * Fetches the agent value for a travel access key. On success it stores the value in
     * "LoginPreferences" and opens the home page on a new, cleared task, which ends the login
     * screen.
     */
    public class getAgent extends AsyncTask<String, String, String>{
        ProgressDialog pd;
        String aKey;
        String error;
        String success;
        String agent;
        boolean no_connection = false;
        public getAgent(String aKey){
            this.aKey = aKey;
        }

        @Override
        protected void onPreExecute() {
            pd = Login_Page_Activity_Travel.createProgressDialog(Login_Page_Activity_Travel.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The key goes into the body unencoded as travel_id.
            String urlParameters = "&travel_id="+aKey;
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;
            URL url;
            try {
                url = new URL("https://booking.example/hotelbookingdev/hotelaccess/mobile.php?form=travel");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader brr = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sbb = new StringBuilder();
                String line_thread;
                while ((line_thread = brr.readLine()) != null) {
                    sbb.append(line_thread);
                }
                brr.close();
                System.out.println("Result : " + sbb.toString());
                try {

                    JSONObject resultjson = new JSONObject(sbb.toString());

                    // Success is detected by the presence of a "success" key, whatever its value.
                    // The agent is then read from the nested "result" object.
                    if (resultjson.has("success")) {
                        // If "result" or "agent" is missing, JSONException skips the next line,
                        // error stays null, and no navigation happens.
                        agent = resultjson.getJSONObject("result").getString("agent");
                        error = "none";
                    } else {
                        // A response with neither "success" nor "error" throws here, which also
                        // leaves error null.
                        error = resultjson.getString("error");

                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection= true;
            }

            return null;
        }
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // On network failure only the alert is shown, and the user stays on the login screen.
            if(no_connection) {
                connection_alert();
            } else {
               // "none" is the only value that navigates; any server error leaves the screen as it
               // is without a message.
               if("none".equals(error)){

                   SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                   SharedPreferences.Editor editor = pref.edit();
                   editor.putString("agent", agent);
                   editor.commit();
                   Intent settings_go = new Intent(Login_Page_Activity_Travel.this, HomePage_Travel_Update.class);
                   // NEW_TASK together with CLEAR_TASK removes this activity and everything under
                   // it from the back stack, so Back from home does not return to login.
                   settings_go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                   startActivity(settings_go);

               }
            }
            // Dismissed on every path, after any navigation has already been started.
            pd.dismiss();
        }
    }
//=============FB METHOD; AUTO SIGN BEFORE REGISTER==============================================================================================
    public class FBCheckingFirstTime extends AsyncTask<String, String, String> {
        /**
         * Asks the backend whether this Facebook account is new. "firsttime" "1" opens
         * phone-number registration; any other parsed value runs FBSignIn.
         */
        ProgressDialog pd;
        String error;
        String success;
        String firsttime;
        String found;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            pd = Login_Page_Activity_Travel.createProgressDialog(Login_Page_Activity_Travel.this);
            pd.show();
        }


        protected String doInBackground(String... args) {
            // Unlike SignIn's body, this one has no leading "&". The Facebook id and email are
            // encoded before sending.
            String urlParameters = "authid="+encodeParameter(str_id)+"&email="+encodeParameter(str_email)+"&action=check";

            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;
            URL url;
            try {
                url = new URL("https://portal.example/devTest/mobile.php?form=facebook");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader brr = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sbb = new StringBuilder();
                String line_thread;
                while ((line_thread = brr.readLine()) != null) {
                    sbb.append(line_thread);
                }
                brr.close();
                System.out.println("Result : " + sbb.toString());

                try {

                    JSONObject resultjson = new JSONObject(sbb.toString());

                    // An "error" key leaves firsttime null, and onPostExecute then shows the
                    // generic failure toast.
                    if (resultjson.has("error")) {
                        error = resultjson.getString("error");
                    } else {
                        error = "none";
                        firsttime = resultjson.getString("firsttime");
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1"+e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

        // The dialog closes before any branch, so FBSignIn runs with no progress dialog.
        pd.dismiss();
            System.out.println("FINISH");
            if (no_connection)
        {
            connection_alert();

        }
        else
        {
            // A null firsttime covers both an error response and a response that could not be
            // parsed as JSON.
            if (firsttime == null)
            {
                Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_LONG).show();
            }
            else if (firsttime.equals("1"))
            {
                pd.dismiss();

                    // Hands the Facebook profile to registration with via set to "Facebook".
                    Intent register_phonenumber_fb = new Intent(Login_Page_Activity_Travel.this, Register_Phone_Number_FB.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("authid", str_id);
                    bundle.putString("email", str_email);
                    bundle.putString("fname", str_firstname);
                    bundle.putString("lname", str_lastname);
                    bundle.putString("via", "Facebook");
                    register_phonenumber_fb.putExtras(bundle);

                    startActivity(register_phonenumber_fb);
                    // finish removes the login screen, so Back from registration does not return
                    // here.
                    finish();

            }
            else
            {
                // Any firsttime other than "1", for example "0", means the account exists, so it
                // logs in directly.
                new FBSignIn().execute();
            }
        }


        }
    }
    /**
     * Logs in with the Facebook profile by a GET request. Its fields have the same names as the
     * outer account fields and hide them, so onPostExecute reads only what this task parsed.
     */
    public class FBSignIn extends AsyncTask<String, String, String>
    {
        /**
         * Set on IOException, including error statuses that make getInputStream throw.
         */
        boolean no_connection = false;
        String aKey;
        String iddealcus;
        String idcus;
        String telno;
        String cartid;
        String loginsuccess;
        String email;
        String paypass;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            //LOGIN

            String url =  "https://portal.example/facebook/ios_fb_login.php?"+
                    "authid="+encodeParameter(str_id)+"&lname="+encodeParameter(str_lastname)+"&fname="+encodeParameter(str_firstname)+"&email="+encodeParameter(str_email)+"&platform=travel";

            System.out.print(url);
            URL obj;

            try
            {
                // The query string is made only of encoded values, so building the URL does not
                // fail on special characters in names or email.
                obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");


                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader brr_login = new BufferedReader(new InputStreamReader(con.getInputStream()));

                StringBuilder sbb_login = new StringBuilder();
                String line_thread_login;
                while((line_thread_login = brr_login.readLine()) != null){
                    sbb_login.append(line_thread_login);
                }
                brr_login.close();
                System.out.println("Result : "+sbb_login.toString());

                try {

                    JSONObject result_login = new JSONObject(sbb_login.toString());
                    // The status is read from "error", where "0" means success. A missing key
                    // throws and leaves loginsuccess null.
                    loginsuccess = result_login.getString("error");

                    // Reads the account fields only on success. The first missing key throws and
                    // stops the reads that follow it.
                    if(loginsuccess.equals("0"))
                    {
                        idcus = result_login.getString("idcus");
                        iddealcus = result_login.getString("iddealcus");
                        aKey = result_login.getString("aKey");
                        cartid = result_login.getString("cartid");
                        String telno_temp = result_login.getString("telno");
                        // Phone numbers of 4 characters or fewer are stored as "0". "1234" and the
                        // text "null" both become "0", while "12345" is kept.
                        if(telno_temp.length() > 4)
                            telno = telno_temp;
                        else
                            telno = "0";
                        email = result_login.getString("email");
                        paypass = result_login.getString("paypass");

                    }
                }catch (JSONException ex) {
                    Log.e("error","cannot fetch data 0");
                }



            }catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection= true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // No dialog is open here, because FBCheckingFirstTime dismissed its own before
            // starting this task.
            if(no_connection) {
                connection_alert();
            } else {


                // null means the response could not be parsed, or had no "error" key.
                if (loginsuccess == null) {
                    Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_LONG).show();
                } else if (loginsuccess.equals("0")) {
                    SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("idcus",idcus);
                    editor.putString("iddealcus",iddealcus);
                    editor.putString("email",email);
                    editor.putString("aKey",aKey);
                    // Facebook logins store a fixed "yes" for loginstat and fromfb, where SignIn
                    // stores the server's loginstat and "no".
                    editor.putString("loginstat","yes");
                    editor.putString("cartid",cartid);
                    editor.putString("telno",telno);
                    editor.putString("loginsuccess",loginsuccess);
                    editor.putString("fromfb","yes");
                    editor.putString("firsttime","0");
                    editor.putString("paypass",paypass);
                    // apply writes in the background. Reads through the same SharedPreferences
                    // object see the new values at once.
                    editor.apply();

                    System.out.println("cartidddddddddddddd ppp "+cartid);
                    setPreferences(Login_Page_Activity_Travel.this, "status", "1");

                    // The same follow-up as email login: device-token post first, then getAgent
                    // opens home.
                    new TokenIDSend(aKey).execute();
                    new getAgent(aKey).execute();

                } else if (loginsuccess.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Wrong username or password", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Your account is suspended, please contact your company", Toast.LENGTH_LONG).show();
                }


            }


            super.onPostExecute(file_url);
        }
    }



    //==================GOOGLE CODE========================================================================================
    public class GoogleCheckingFirstTime extends AsyncTask<String, String, String> {

        /**
         * The Google twin of FBCheckingFirstTime. It relies on pd_for_google from FirebaseUserAuth
         * and leaves it open when the flow goes on to GoogleSignIn.
         */
        String error;
        String success;
        String firsttime;
        String found;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
        }


        protected String doInBackground(String... args) {
            // The Firebase uid is sent as authid together with the Google email, both encoded.
            String urlParameters = "authid="+encodeParameter(google_id)+"&email="+encodeParameter(google_email)+"&action=check";

            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;
            URL url;
            try {
                url = new URL("https://portal.example/devTest/mobile.php?form=google");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader brr = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sbb = new StringBuilder();
                String line_thread;
                while ((line_thread = brr.readLine()) != null) {
                    sbb.append(line_thread);
                }
                brr.close();
                System.out.println("Result : " + sbb.toString());

                try {

                    JSONObject resultjson = new JSONObject(sbb.toString());

                    if (resultjson.has("error")) {
                        error = resultjson.getString("error");
                    } else {
                        error = "none";
                        firsttime = resultjson.getString("firsttime");
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1"+e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            System.out.println("FINISH");
            // Every branch that ends the Google flow here dismisses pd_for_google first.
            if (no_connection)
            {
                pd_for_google.dismiss();
                connection_alert();

            }
            else
            {
                // Null firsttime means an "error" response or an unparsable one.
                if (firsttime == null)
                {
                    pd_for_google.dismiss();
                    Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_LONG).show();
                }
                else if (firsttime.equals("1"))
                {
                    // Hands the Google profile to the same registration screen used for Facebook,
                    // with via set to "Google".
                    pd_for_google.dismiss();
                    Intent register_phonenumber_fb = new Intent(Login_Page_Activity_Travel.this, Register_Phone_Number_FB.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("authid", google_id);
                    bundle.putString("email", google_email);
                    bundle.putString("fname", google_first_name);
                    bundle.putString("lname", google_last_name);
                    bundle.putString("via", "Google");
                    register_phonenumber_fb.putExtras(bundle);

                    startActivity(register_phonenumber_fb);
                    finish();

                }
                else
                {
                    // The dialog is left open and GoogleSignIn dismisses it when it finishes.
                    new GoogleSignIn().execute();
                }
            }


        }
    }
    /**
     * Logs in with the Google-derived profile by a GET request. As in FBSignIn, the task's own
     * fields hide the outer ones with the same names.
     */
    public class GoogleSignIn extends AsyncTask<String, String, String>
    {
        /**
         * Stays false unless the request or the reading of the response throws IOException.
         */
        boolean no_connection = false;
        String aKey;
        String iddealcus;
        String idcus;
        String telno;
        String cartid;
        String loginsuccess;
        String email;
        String paypass;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            //LOGIN

            String url =  "https://portal.example/google/ios_google_login.php?"+
                    "authid="+encodeParameter(google_id)+"&lname="+encodeParameter(google_last_name)+"&fname="+encodeParameter(google_first_name)+"&email="+encodeParameter(google_email)+"&platform=travel";

           // The encoded values already turn spaces into "+", so this replacement only touches
           // literal spaces elsewhere in the string.
           url = url.replace(" ","%20");
            System.out.print(url);
            URL obj;

            try
            {
                obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");


                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader brr_login = new BufferedReader(new InputStreamReader(con.getInputStream()));

                StringBuilder sbb_login = new StringBuilder();
                String line_thread_login;
                while((line_thread_login = brr_login.readLine()) != null){
                    sbb_login.append(line_thread_login);
                }
                brr_login.close();
                System.out.println("Result : "+sbb_login.toString());

                try {

                    JSONObject result_login = new JSONObject(sbb_login.toString());
                    // Same contract as FBSignIn: "error" holds the status, "0" means success, and
                    // the phone number is normalised below with the same 4-character rule.
                    loginsuccess = result_login.getString("error");

                    if(loginsuccess.equals("0"))
                    {
                        idcus = result_login.getString("idcus");
                        iddealcus = result_login.getString("iddealcus");
                        aKey = result_login.getString("aKey");
                        cartid = result_login.getString("cartid");
                        String telno_temp = result_login.getString("telno");
                        if(telno_temp.length() > 4)
                            telno = telno_temp;
                        else
                            telno = "0";
                        email = result_login.getString("email");
                        paypass = result_login.getString("paypass");

                    }
                }catch (JSONException ex) {
                    Log.e("error","cannot fetch data 0");
                }



            }catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection= true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Closing pd_for_google first ends the dialog opened back in FirebaseUserAuth,
            // whatever the outcome.
            pd_for_google.dismiss();
            if(no_connection) {
                connection_alert();
            } else {


                if (loginsuccess == null) {
                    Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_LONG).show();
                } else if (loginsuccess.equals("0")) {
                    SharedPreferences pref = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("idcus",idcus);
                    editor.putString("iddealcus",iddealcus);
                    editor.putString("email",email);
                    editor.putString("aKey",aKey);
                    editor.putString("loginstat","yes");
                    editor.putString("cartid",cartid);
                    editor.putString("telno",telno);
                    editor.putString("loginsuccess",loginsuccess);
                    // Google logins store the same "fromfb" "yes" marker as Facebook logins.
                    editor.putString("fromfb","yes");
                    editor.putString("firsttime","0");
                    editor.putString("paypass",paypass);
                    editor.apply();

                    System.out.println("cartidddddddddddddd ppp "+cartid);
                    setPreferences(Login_Page_Activity_Travel.this, "status", "1");
                    // Same follow-up as the other logins; getAgent moves to the home page when it
                    // succeeds.
                    new TokenIDSend(aKey).execute();
                    new getAgent(aKey).execute();

                } else if (loginsuccess.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Wrong username or password", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Your account is suspended, please contact your company", Toast.LENGTH_LONG).show();
                }


            }


            super.onPostExecute(file_url);
        }
    }





    /**
     * Checks whether the saved partial registration still exists on the server. If it does,
     * Register becomes "Continue Previous Registration"; if the server answers anything else, the
     * saved values are wiped.
     */
    public class CheckingPendingRegister extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String id;
        String error;
        String is_exist;
        boolean no_connection = false;

        /**
         * id is the non-empty "id" read from "TemporaryRegister" in onCreate.
         */
        public CheckingPendingRegister(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           // Blocks the screen while the check runs, so Register cannot be pressed before
           // new_register is decided.
           pd = Login_Page_Activity_Travel.createProgressDialog(Login_Page_Activity_Travel.this);
            pd.show();

        }

        protected String doInBackground(String... args) {
            // The id is sent unencoded, after every space is removed: "12 34" becomes "1234".
            String urlParameters = "&action=check"+"&id=" +id;
            urlParameters = urlParameters.replace(" ","");
            System.out.println("PARAMETERRRSSS : " + urlParameters);
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;
            URL url;
            try
            {
                url = new URL("https://portal.example/devTest/mobile.php?form=verifyRegister");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader brr = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sbb = new StringBuilder();
                String line_thread;
                while ((line_thread = brr.readLine()) != null) {
                    sbb.append(line_thread);
                }
                brr.close();
                System.out.println("Result : " + sbb.toString());

                try
                {
                    JSONObject json_object = new JSONObject(sbb.toString());
                    // A missing "is_exist" key or a non-JSON reply leaves is_exist null.
                    this.is_exist = json_object.getString("is_exist");
                }
                catch (JSONException e)
                {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch
                    (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // A network failure leaves both the saved data and the button unchanged.
            if (no_connection) {
                connection_alert();
            } else {
                if(is_exist == null){
                    // response could not be read; keep the pending registration as is
                    Log.e("error", "cannot fetch data 0");
                } else if(is_exist.equals("1")){
                    //prompt if user wanna continue register found in server
                    btnRegister.setText("Continue Previous Registration");
                    // The next Register press rebuilds the Register_Verify_Page_FB bundle from
                    // "TemporaryRegister".
                    new_register = false;
                } else {
                    // Any answer other than "1", such as "0", means the server no longer has the
                    // record. The button label and new_register go back to a fresh registration.
                    SharedPreferences pref_reg = getSharedPreferences("TemporaryRegister", MODE_PRIVATE);
                    btnRegister.setText(resources_language.getString(com.albeto.user.travelapp.R.string.register));
                    new_register = true;
                    SharedPreferences.Editor editor = pref_reg.edit();
                    // The keys are set to "" rather than removed. The onCreate check treats "" as
                    // no pending registration, so this task does not run again on the next start.
                    editor.putString("id", "");
                    editor.putString("via", "");
                    editor.putString("username", "");
                    editor.putString("password", "");
                    editor.putString("firstname", "");
                    editor.putString("lastname", "");
                    editor.putString("mobile_no", "");
                    editor.apply();
                    editor.clear();
                }
            }
            // Dismissed on every path, after the button state has been set.
            pd.dismiss();
        }
    }
}
