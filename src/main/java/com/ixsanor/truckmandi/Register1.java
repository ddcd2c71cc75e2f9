/*
 * Collects an email, phone number, password (typed twice) and a role, validates them, and asks the
 * web service to generate an OTP for that phone. The register button's listener runs the field
 * checks, then the role check, then a connectivity check. Only when no error flag is set does it
 * copy phone, password and email into fields and call getOTP. getOTP's success callback passes
 * those fields and role to RegisterOtp as intent extras, so they must be set before the request
 * goes out. onBackPressed picks its exit animation from the caller name passed in the starting
 * intent.
 */
package com.ixsanor.truckmandi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.app.LocalVariable;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register1 extends AppCompatActivity {

    EditText email,passw_register,passw_register_re,phone;
    /**
     * Used by the click listener's connectivity checks; getOTP uses connectionDetector instead.
     */
    ConnectionDetector connectionobject;
    ConnectionDetector connectionDetector;
    private String phoneNo;
    private String passwordStr;
    private String emailId;
    private final String TAG = VOLLEY_TAG;
    private static final String VOLLEY_TAG = "Register";
    /**
     * Set by the radio switch in the click listener and read when getOTP builds the RegisterOtp
     * intent.
     */
    String role;
    ProgressDialog pd;
    /**
     * Read from the "calling activity" extra; onBackPressed compares it with "Login1" to choose
     * the exit animation.
     */
    String callingActivity;
    GetJson getjson;
    View coordinatorLayoutView;
    AlertDialogManager alert = new AlertDialogManager();
    Context context;
    AppCompatButton registerButton;
    RadioButton both,cust;
    RadioGroup radio;
    /**
     * Stays -1 until a click finds a role selected, then holds 0 or 1; the send branch reads it
     * only when hasError is false.
     */
    int radiocheckindex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register1);
        pd = new ProgressDialog(this,R.style.AppCompatAlertDialogStyle);
        connectionobject = new ConnectionDetector(this);
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);

        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        passw_register = (EditText) findViewById(R.id.passw_register);
        passw_register_re = (EditText) findViewById(R.id.passw_register_re);

        registerButton = (AppCompatButton) findViewById(R.id.Register1);


        context = this;

        radio = (RadioGroup) findViewById(R.id.radio);
        both = (RadioButton) findViewById(R.id.both);
        cust = (RadioButton) findViewById(R.id.customer);

        callingActivity = getIntent().getStringExtra("calling activity");

        connectionDetector = new ConnectionDetector(this);

        // On the confirm-password field, the IME "next" action hides the keyboard and drops focus
        // instead of moving on; returning true consumes the action.
        passw_register_re.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    passw_register_re.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            // Belongs to the listener object, so it lives across clicks, but each click first
            // resets it from the password comparison below.
            public boolean hasError = false;
            @Override
            public void onClick(View view) {
                String email1 = email.getText().toString();
                String Num = phone.getText().toString();
                // The mismatch result is set first; later checks only ever set the flag to true,
                // so a mismatch still blocks the request even when every field is valid.
                if (!passw_register.getText().toString().equals(passw_register_re.getText().toString())) {
                    passw_register_re.setError("Please enter the same password");
                    hasError = true;
                } else {
                    hasError = false;
                }
                // Each failing field gets its own error, so one click reports every problem at
                // once rather than stopping at the first.
                if (!isValidEmail(email1) || !isValidNumber(Num) || passw_register.getText().toString().equals("") || passw_register_re.getText().toString().equals("")) {
                    if (!isValidEmail(email1)) {
                        email.setError("Invalid Email");
                    }
                    if (!isValidNumber(Num)) {
                        phone.setError("Invalid Phone Number");
                    }
                    if(passw_register.getText().toString().equals("")) {
                        passw_register.setError("Please choose a password");
                    }
                    if(passw_register_re.getText().toString().equals("")) {
                        passw_register_re.setError("Please re-enter password");
                    }
                            hasError = true;
                } else if (!hasError){
                    hasError = false;
                }

                // With nothing checked, getCheckedRadioButtonId returns -1, findViewById(-1) gives
                // null and indexOfChild(null) gives -1, so the default branch runs.
                int selectId = radio.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(selectId);
                int Radioindex = radio.indexOfChild(radioButton);
                // Position in the group picks the role: the first child maps to "customer", the
                // second to "transporter". Both branches reset the labels to green in case an
                // earlier click turned them red.
                switch (Radioindex) {
                    case 0:
                        radiocheckindex = Radioindex;
                        if (!hasError){hasError = false;}
                        both.setTextColor(getResources().getColor(R.color.mid_green));
                        cust.setTextColor(getResources().getColor(R.color.mid_green));
                        role = "customer";
                        break;
                    case 1:
                        radiocheckindex = Radioindex;
                        if (!hasError){hasError = false;}
                        both.setTextColor(getResources().getColor(R.color.mid_green));
                        cust.setTextColor(getResources().getColor(R.color.mid_green));
                        role = "transporter";
                        break;
                    default:
                        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, "Please Select As Customer or As Transporter", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        both.setTextColor(getResources().getColor(R.color.pale_red));
                        cust.setTextColor(getResources().getColor(R.color.pale_red));
                        hasError = true;
                        break;
                }
                // Connectivity is checked only after validation, so field errors and the role
                // prompt still appear when offline.
                if(connectionobject.isConnectedToInternet()) {
                    Log.i("hasError",""+hasError);
                    if(!hasError){
                        if (radiocheckindex == 0) {
                            // The verified preference is written as true before the OTP is
                            // requested, whatever the request's outcome.
                            Prefs.setBoolPref(context, LocalVariable.user_verified,true);
                            String Phone = phone.getText().toString();
                            phoneNo = phone.getText().toString();
                            passwordStr = passw_register.getText().toString();
                            emailId = email.getText().toString();
                            pd.setMessage("Loading....");
                            pd.show();
                            getOTP(Phone);
                        } else if (radiocheckindex == 1) {
                            Prefs.setBoolPref(context, LocalVariable.user_verified,true);
                            // Only this branch repeats the connectivity check; apart from the
                            // debug print it otherwise matches the customer branch.
                            if (connectionobject.isConnectedToInternet()) {
                                String Phone = phone.getText().toString();
                                phoneNo = phone.getText().toString();
                                System.out.println("In here check"+phoneNo);
                                passwordStr = passw_register.getText().toString();
                                emailId = email.getText().toString();
                                pd.setMessage("Loading....");
                                pd.show();
                                getOTP(Phone);
                            }
                        }
                    }
                }
                else{
                    alert.showAlertDialog(Register1.this,"Register failed","Not connected to internet",false);
                }
            }
        });

    }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            boolean result = false;
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    result = true;
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }

            return result;

        }

        @Override
        public void onBackPressed () {

            Log.i("Register1", callingActivity);
            finish();

            super.onBackPressed();
            // Coming from Login1 the screen slides out to the right; from any other caller it
            // fades out.
            if (callingActivity.equals("Login1")){
                overridePendingTransition(R.anim.nothing,
                        R.anim.slide_left_to_right_out);
            } else {
                overridePendingTransition(R.anim.nothing, R.anim.fade_out_simple);
            }
        }
        /**
         * Requests an OTP for the given phone with a GET to webServiceUrl +
         * "api/user/generateOTP/<phone>/", e.g. ".../api/user/generateOTP/9876543210/". When
         * offline nothing is sent. Both callbacks dismiss pd; success opens RegisterOtp with the
         * fields stored by the click listener.
         */
        public void getOTP(final String phone) {
            GsonRequest<String> request;
            if (connectionDetector.isConnectedToInternet()) {
                final String URL =  AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "api/user/generateOTP/"+ phone +"/";
                request = new GsonRequest<String>
                        (Request.Method.GET, URL, String.class, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                Log.i(TAG, "Response GSON - " + response.toString());
                                // Success is judged by substring: any response text containing
                                // "true" counts.
                                if(response.contains("true"))
                                {pd.dismiss();
                                    Intent i = new Intent(Register1.this, RegisterOtp.class);
                                    i.putExtra("emailId", emailId);
                                    i.putExtra("phone", phoneNo);
                                    i.putExtra("password", passwordStr);
                                    i.putExtra("role", role);
                                    startActivity(i);
                                }else{pd.dismiss();
                                    Register1.this.alert.showAlertDialog(Register1.this,"Register failed","Not able to generate OTP",false);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                pd.dismiss();
                                Toast.makeText(Register1.this, "Oops! Something Went Wrong", Toast.LENGTH_SHORT).show();
                            }
                        }, Register1.this);

                // Tagging with VOLLEY_TAG lets queued requests from this screen be cancelled as a
                // group through Volley's tag-based cancel.
                request.setTag(VOLLEY_TAG);
                // Adding request to request queue
                VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
            }

        }
    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }
    private boolean isValidNumber(String Num) {
        // Exactly ten digits whose first digit is 7, 8 or 9: "9876543210" matches, "6123456789"
        // and "987654321" do not.
        String Num_PATTERN = "^[7-9][0-9]{9}$";
        Pattern pattern = Pattern.compile(Num_PATTERN);
        Matcher matcher = pattern.matcher(Num);
        return matcher.matches();
    }
}
