/*
 * Runs the login screen. It checks that the phone number has 10 digits starting with 7, 8 or 9 and
 * that the password is not empty, then POSTs both to the "auth" endpoint and saves any JSESSIONID
 * the server returns. If a GCM registration id is present and the status is not 401, it POSTs the
 * phone and that id to "login/app/register". On a 200 there, the body of the first response picks
 * the customer or carrier home screen. A forgot-password dialog chains an "exists" check and an
 * OTP request before opening the reset screen. The tasks pass results through shared fields such
 * as regid, response, responseBody and phoneNo, so each step relies on the previous one having
 * finished.
 */
package com.ixsanor.truckmandi;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.app.LocalVariable;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Login1 extends AppCompatActivity {

    private static final String TAG = Login1.class.getSimpleName();
    /**
     * GCM registration id written by getRegId's background loop and read by both login tasks. An
     * empty value means registration has not succeeded yet. Being static, it is shared by every
     * instance of this screen.
     */
    static String regid = "";
    TextView Register;
    FloatingActionButton login;
    GetJson getjson;
    RadioGroup radio;
    String phoneNo, passwordStr;
    EditText userName;
    EditText password;
    /**
     * Set on background threads by the two login tasks and read in their onPostExecute, which runs
     * after doInBackground returns.
     */
    HttpResponse response, response2;
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector connectionobject;
    ProgressDialog pd;
    /**
     * responseBody keeps the auth response body, later compared with the role strings.
     * responseBody1 keeps the device-registration body and is only printed.
     */
    String responseBody, responseBody1;
    TextView frgt_psswrd;
    Context context;
    GoogleCloudMessaging gcm;
    String PROJECT_NUMBER = "1096547175091";
    public static ArrayList<String> abc = new ArrayList<String>();
    static int POS = 0;
    ProgressBar progressbar;
    /**
     * Kept in a field because the forgot dialog closes before the two chained requests finish, and
     * both of them still need the number.
     */
    private String phoneForgot;
    ProgressDialog csprogress;
    /**
     * Remembered so showForceUpdateDialog can tell whether an update dialog is already on screen.
     */
    AlertDialog updateDialog;
    Locale myLocale;

    /**
     * Hides the login spinner when the screen leaves the foreground. Any exception from dismiss is
     * swallowed so pausing cannot fail here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try
        {

            pd.dismiss();
        }catch (Exception e){}
    }


    /**
     * Does not call super; it finishes this screen with a fade-out and opens the intro slides
     * instead.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.nothing, R.anim.fade_out_simple);
        Intent intentsli = new Intent(Login1.this, SlideIntroScreen.class);
        startActivity(intentsli);

    }


    /**
     * The force-update flag is read from preferences on every start and resume, so the prompt
     * keeps coming back while it is "yes".
     */
    @Override
    protected void onStart() {
        super.onStart();

        Log.i(TAG,"Inside on start");
        if(Prefs.getStrPref(getApplicationContext(),Prefs.VERSION_CHANGE).equals("yes"))
        {
            Log.i(TAG, "Showing force update alert dialog");
            showForceUpdateDialog();
        }

    }

    /**
     * The toolbar home arrow behaves exactly like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "Inside on resume");

             if(Prefs.getStrPref(getApplicationContext(), Prefs.VERSION_CHANGE).equals("yes"))
            {
                Log.i(TAG, "Showing force update alert dialog");
                showForceUpdateDialog();
            }
    }

    /**
     * ACTION_CALL dials straight away rather than opening the dialer. If no activity can handle
     * it, a toast is shown instead of crashing.
     */
    protected void makeCall(String number) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + number));
        try {
            startActivity(phoneIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "Call failed, please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires up all views and listeners. GCM registration starts first so an id is likely ready by
     * the time the user submits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        getRegId();
        // These flags are added to the intent that launched this screen, not to any intent started
        // here.
        getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        radio = (RadioGroup) findViewById(R.id.radio);
        userName = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        Register = (TextView) findViewById(R.id.Register);
        login = (FloatingActionButton) findViewById(R.id.login);
        connectionobject = new ConnectionDetector(this);
        pd = new ProgressDialog(this);
        context = this;
        frgt_psswrd = (TextView) findViewById(R.id.frgt_psswrd);
        frgt_psswrd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                alertclass();

            }

        });


        Register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Intent i = new Intent(Login1.this, Register1.class);

                // The extra carries "Login1", letting the registration screen know which screen
                // opened it.
                i.putExtra("calling activity", Login1.this.getClass().getSimpleName());
                startActivity(i);
                overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.nothing);


            }
        });

        // Example: "9876543210" with a password starts a login, while "6123456789" or "98765" gets
        // "Invalid Phone Number".
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String username = userName.getText().toString();

                String emailtest = username;
                boolean phoneTest = isValidNumber(emailtest);

                // Login needs both checks to pass. Otherwise each failing field gets its own
                // error, so both messages can show at once.
                if (!(phoneTest && !password.getText().toString().equals(""))) {

                    if (password.getText().toString().equals("")) {
                        password.setError("Please enter password");

                    }
                    if (!phoneTest) {
                        userName.setError("Invalid Phone Number");
                    }
                } else {

                    String uName = userName.getText().toString();
                    String pass = password.getText().toString();
                    // Connectivity is checked before the spinner appears. loginpassupload reads
                    // the fields itself in onPreExecute.
                    if (connectionobject.isConnectedToInternet()) {
                        pd.setMessage("Loading...");
                        pd.show();
                        new loginpassupload().execute();

                    } else {
                        alert.showAlertDialog(Login1.this, "Login failed..",
                                "Not connected to internet", false);
                    }
                }
            }
        });

        // Repeats the button's logic for the keyboard's Done or Search action, or an Enter
        // key-down. Returning true consumes the event.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        (event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    String username = userName.getText().toString();

                    String emailtest = username;
                    boolean phoneTest = isValidNumber(emailtest);

                    if (!(phoneTest && !password.getText().toString().equals(""))) {

                        if (password.getText().toString().equals("")) {
                            password.setError("Please enter password");

                        }
                        if (!phoneTest) {
                            userName.setError("Invalid Phone Number");
                        }
                    } else {

                        String uName = userName.getText().toString();
                        String pass = password.getText().toString();
                        if (connectionobject.isConnectedToInternet()) {
                            pd.setMessage("Loading...");
                            // These cancel settings stay on the shared pd, so after one keyboard
                            // submit the button path also shows a non-cancelable spinner.
                            pd.setCanceledOnTouchOutside(false);
                            pd.setCancelable(false);
                            pd.show();
                            new loginpassupload().execute();

                        } else {
                            alert.showAlertDialog(Login1.this, "Login failed..",
                                    "Not connected to internet", false);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Registers with GCM on a background thread, making at most 5 attempts. Each IOException
     * increments the counter and sleeps 500 ms, and any call that returns without throwing ends
     * the loop, so failures cost at most about 2.5 s of sleeping. The client instance is created
     * lazily once and reused.
     */
    public void getRegId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                String msg = "";
                int max = 5;
                int attempt = 0;
                // Retry GCM registration a few times on I/O errors
                while (attempt < max) {
                    try {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                        }

                        // The result goes straight into the static regid, where the login tasks
                        // read it.
                        regid = gcm.register(PROJECT_NUMBER);
                        if (regid == null || regid.isEmpty()) {
                            msg = "Device registered, registration ID=" + regid;
                            Log.i(TAG, "GCM message : " + msg);
                        } else {
                            System.out.println("Registeration id for gcm has been generated. " + regid);
                            msg = "success";
                        }

                        break;

                    } catch (IOException ex) {
                        msg = "Error: " + ex.getMessage();
                        Log.i(TAG, "GCM Register Error : " + msg, ex);
                        attempt++;
                        try {
                            Thread.sleep(500);

                        } catch (InterruptedException eInterrupted) {
                            eInterrupted.printStackTrace();
                        }
                    }
                }

                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Replaces the locale in the app's resource configuration. Only resources looked up after this
     * call use the new language.
     */
    public void setLocale(String lang) {

        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

    }

    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Matches exactly ten digits whose first digit is 7, 8 or 9. "9123456789" matches, while
     * "91234567890" (eleven digits) and "5123456789" do not.
     */
    private boolean isValidNumber(String Num) {
        String Num_PATTERN = "^[7-9][0-9]{9}$";

        Pattern pattern = Pattern.compile(Num_PATTERN);
        Matcher matcher = pattern.matcher(Num);
        return matcher.matches();
    }

    /**
     * Builds the forgot-password dialog after hiding the login spinner, so it does not stay behind
     * the dialog. An empty entry only shows a toast and the dialog closes. A non-empty one shows
     * csprogress and starts the exists check, which later dismisses it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void alertclass() {
        csprogress = new ProgressDialog(Login1.this, R.style.AppCompatAlertDialogStyle);
        pd.dismiss();
        AlertDialog.Builder alert = new AlertDialog.Builder(
                Login1.this,R.style.AppCompatAlertDialogStyle);
        alert.setTitle("TruckMandi");

        LayoutInflater inflater = LayoutInflater.from(Login1.this);
        final View dialogView = inflater.inflate(R.layout.forgot_password_text, null);
        alert.setView(dialogView);

        final EditText input = (EditText) dialogView.findViewById(R.id.forgot_input);
        final TextView view1=(TextView)dialogView.findViewById(R.id.forgot_pass_message);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                phoneForgot = input.getText().toString();

                if(phoneForgot.equals("")){
                    Toast.makeText(Login1.this,"Please Enter Registered Phone No.",Toast.LENGTH_SHORT).show();
                }else {
                    csprogress.setMessage("Please wait...");
                    csprogress.show();
                    csprogress.setCancelable(false);
                    checkphonenumber(phoneForgot);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

    /**
     * The dialog cannot be cancelled. Ok opens the store link saved in preferences. Returning to
     * this screen runs onStart and onResume again, so while the flag stays "yes" the dialog
     * reappears.
     */
    private void showForceUpdateDialog() {

        // onStart and onResume both ask for it; one dialog is enough.
        if (updateDialog != null && updateDialog.isShowing()) return;
        AlertDialog.Builder alert = new AlertDialog.Builder(
                this, R.style.AppCompatAlertDialogStyle);
        alert.setTitle("TruckMandi");
        alert.setMessage(getString(R.string.app_update));

        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Prefs.getStrPref(getApplicationContext(), Prefs.PlayStoreLink)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        updateDialog = alert.show();
    }

    /**
     * Second step of the forgot flow. For example the URL becomes the configured base plus
     * "api/user/generateOTP/9876543210/".
     */
    private void getpendingresult(String Phone) {
        new HttpAsyncTask().execute(AssetsPropertyReader.getInstance().getProperty("webServiceUrl")+ "api/user/generateOTP/"+Phone+"/");
    }

    /**
     * Fetches the OTP endpoint with GetJson off the UI thread. Any body containing "true" counts
     * as success. csprogress is dismissed on both outcomes.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            getjson = new GetJson(context);
            return getjson.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result.contains("true")){

                csprogress.dismiss();
                // The number goes along as "phoneForgot" so the reset screen knows which account
                // the OTP is for.
                Intent intent=new Intent(Login1.this,forgotpass.class);
                intent.putExtra("phoneForgot",phoneForgot);
                startActivity(intent);

            }else{

                csprogress.dismiss();
                alert.showAlertDialog(Login1.this,
                        "Error Occurred",
                        "Not able to generate OTP", false);
            }

        }

    }

    /**
     * First step of the forgot flow: it asks the server whether the number exists, at base +
     * "api/user/exists/<phone>/".
     */
    private void checkphonenumber(String Phone) {
        new HttpAsyncTask_checkphonenumber().execute(AssetsPropertyReader.getInstance().getProperty("webServiceUrl")+"api/user/exists/"+Phone+"/");
    }

    private class HttpAsyncTask_checkphonenumber extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            getjson = new GetJson(context);
            return getjson.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("" + result);

            // On success csprogress stays showing, because it is only dismissed when the OTP
            // request finishes.
            if ((result.contains("true"))) {
                getpendingresult(phoneForgot);

            } else {
                csprogress.dismiss();
                alert.showAlertDialog(Login1.this,
                        "Error Occurred",
                        "You are not registered with us", false);
            }
        }

    }

    /**
     * Flushes queued analytics events before the screen is destroyed.
     */
    @Override
    protected void onDestroy() {

        MyApp.getMixPanel().flush();
        super.onDestroy();
    }

    /**
     * First login step. Its result reaches onPostExecute through the response and responseBody
     * fields, not through the return value.
     */
    public class loginpassupload extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // Inputs are copied to fields on the UI thread because doInBackground must not touch
            // the views.
            phoneNo = userName.getText().toString();
            passwordStr = password.getText().toString();
        }

        @Override
        protected String doInBackground(String... aurl) {


            try {
                // Reset first, so a failed request leaves response null. onPostExecute then lands
                // in its NullPointerException handler and reports a connection error.
                responseBody = "";
                response = null;
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "auth");

                    try {
                        System.out.println("Session ID wile logging in");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("username", phoneNo));
                        nameValuePairs.add(new BasicNameValuePair("password", passwordStr));
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // Sends whatever session id is currently stored as the cookie, and
                        // replaces it only if a 200 response sets a new one.
                        httppost.setHeader("Cookie", "JSESSIONID=" + Prefs.getStrPref(getApplicationContext(), Prefs.JSESSION_ID) + ";");
                        response = httpclient.execute(httppost);
                        switch (response.getStatusLine().getStatusCode()) {
                            case 200://200 OK
                                parseSesionId(response);
                                break;

                        }

                        // The body is read for every status. After a 200 it holds the role string
                        // that loginandroiddevice checks.
                        responseBody = EntityUtils.toString(response.getEntity());
                        System.out.println("response body " + responseBody);

                        response.getAllHeaders();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        /**
         * Example: "JSESSIONID=ABC123; Path=/" gives ind 0 and index 17, so substring(11, 17) is
         * "ABC123", which is saved. With no ";" after the id, indexOf returns -1, substring
         * throws, and nothing is saved. A missing header also throws, and both are caught here.
         */
        private void parseSesionId(HttpResponse response) {
            try {
                Header header = response.getFirstHeader("Set-Cookie");
                String value = header.getValue();
                if (value.contains("JSESSIONID")) {
                    System.out.println("heder is present");
                    int ind = value.indexOf("JSESSIONID=");
                    int index = value.indexOf(";", ind);
                    String SessionId = value.substring(ind + "JSESSIONID=".length(), index);
                    if (SessionId != null) {
                        Prefs.setStrPref(getApplicationContext(), Prefs.JSESSION_ID, SessionId);
                        System.out.println("sessionid stored");
                    } else {
                        System.out.println("Nahii ayi session ID");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With a regid present, a 401 means bad credentials; any other status moves on to device
         * registration with the spinner still showing. Without a regid, registration is retried
         * and the login reports a connection error.
         */
        @Override
        protected void onPostExecute(String aurl) {
            super.onPostExecute(aurl);
            try{

                if (regid != null && !regid.equals("")) {
                    if (response.getStatusLine().getStatusCode() == 401 ) {
                        pd.dismiss();
                        alert.showAlertDialog(context, "Login failed", "Username/Password incorrect", false);
                    }
                    else {
                        new loginandroiddevice().execute();
                    }
                } else {

                    alert.showAlertDialog(context, "Login failed", "Error in Connection", false);
                    pd.dismiss();
                    getRegId();
                }

            }
            catch (NullPointerException e){
                alert.showAlertDialog(context, "Login failed", "Error in Connection", false);
                pd.dismiss();
                getRegId();
            }

        }

    }

    /**
     * Second login step: it POSTs the phone and GCM id with the session cookie. If no id exists
     * yet, it starts registration again and sends nothing.
     */
    public class loginandroiddevice extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... aurl) {

            try {
                System.out.println("do in background");
                if (regid == null || regid.isEmpty()) {
                    System.out.println("Registeration id is not received yet.");
                    getRegId();
                    return "Regid not present.";
                } else {
                    responseBody1 = "";
                    response2 = null;
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AssetsPropertyReader.getInstance().getProperty("webServiceUrl")+ "login/app/register");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("phone", phoneNo));
                    nameValuePairs.add(new BasicNameValuePair("androidDevice", regid));
                    System.out.println("Sending the gcm registeration id." + regid);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    httppost.setHeader("Cookie", "JSESSIONID=" + Prefs.getStrPref(getApplicationContext(), Prefs.JSESSION_ID) + ";");
                    response2 = httpclient.execute(httppost);
                    responseBody1 = EntityUtils.toString(response2.getEntity());

                    System.out.println("response body "+ responseBody1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aurl) {
            super.onPostExecute(aurl);
            // The spinner is hidden first, whatever the outcome.
            pd.dismiss();
            try {
                // Success needs a 200 from device registration. The role then comes from the auth
                // body, compared ignoring case with "role_customer" and "role_carrier".
                if (response2 != null && response2.getStatusLine().getStatusCode() == 200) {

                        // mixpanel start
                        MyApp.getMixPanel().identify(phoneNo);

                        //mixpanel end

                        if (responseBody.equalsIgnoreCase("role_customer")) {

                            MyApp.getMixPanel().getPeople().set("User Role", "Customer");

                            // Customer login saves the user name, sets the customer-verified flag,
                            // clears the both-verified flag, and finishes so back does not return
                            // here.
                            Intent in = new Intent(Login1.this, MainActivity1.class);
                            Prefs.setStrPref(context, Prefs.USER_NAME, userName.getText().toString());
                            phoneNo = userName.getText().toString();
                            Prefs.setBoolPref(getApplicationContext(), Prefs.COMING_FROM_DRAWER, false);
                            Prefs.setBoolPref(context, LocalVariable.user_verified, true);
                            Prefs.setBoolPref(getApplicationContext(), Prefs.VERIFIED_AS_CUSTOMER, true);
                            Prefs.setBoolPref(getApplicationContext(), Prefs.VERIFIED_AS_BOTH, false);

                            startActivity(in);
                            finish();
                        } else if (responseBody.equalsIgnoreCase("role_carrier")) {

                            MyApp.getMixPanel().getPeople().set("User Role", "Carrier");

                            // Carrier login saves the same user name but sets the both-verified
                            // flag and clears the customer flag.
                            Intent in = new Intent(Login1.this, CarrierMainActivity.class);
                            Prefs.setStrPref(context, Prefs.USER_NAME, userName.getText().toString());
                            phoneNo = userName.getText().toString();
                            Prefs.setBoolPref(context, LocalVariable.user_verified, true);
                            Prefs.setBoolPref(getApplicationContext(), Prefs.VERIFIED_AS_BOTH, true);
                            Prefs.setBoolPref(getApplicationContext(), Prefs.VERIFIED_AS_CUSTOMER, false);
                            startActivity(in);
                            finish();
                        } else {
                            alert.showAlertDialog(context, "Login failed", "Error in connection", false);
                        }
                } else {
                    alert.showAlertDialog(context, "Login failed", "Error in connection", false);
                }

            }
             catch (NullPointerException e){

                 // Any null value reached while checking the result is reported as a connection
                 // error.
                 alert.showAlertDialog(context, "Login failed", "Error in connection", false);
             }
        }

    }}
