/*
 * Second registration step: checks the OTP the user typed and, if the server accepts it, posts the
 * registration. The register button shows csprogress and calls authOTP, which sends a GET to
 * authenticateOTP with the typed code and the phone extra. A response containing "true" leads to
 * registerUser, which POSTs the email, phone, password and role extras that Register1 put in the
 * intent. Success opens Login1; failures show an alert or toast and reveal the Back button, which
 * leads to Login1 because the system back key does nothing here.
 */
package com.ixsanor.truckmandi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.app.MessageResponse;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class RegisterOtp extends AppCompatActivity {
    /**
     * pd covers only the registration POST; csprogress is shown on the button click and is meant
     * to span both the OTP check and the registration.
     */
    ProgressDialog pd,csprogress;
    Button Registerotp;
    AppCompatButton Back;
    EditText otp;
    ConnectionDetector connectionobject;
    private ConnectionDetector connectionDetector;
    String responseBody;
    GetJson getjson;
    String OTP;
    private static final String VOLLEY_TAG = "RegisterOTP";
    private static final String TAG = VOLLEY_TAG;
    String Phone;
    AlertDialogManager alert = new AlertDialogManager();
    Context context;
    /** Declaring radio buttons*/
    RadioButton both,cust;
    /** variable for checking radio buttons*/
    int radiocheckindex = -1;
    RadioGroup radio;

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the leaving transition each time the activity pauses, including when it starts
        // Login1.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        csprogress = new ProgressDialog(this);
        super.onCreate(savedInstanceState);
        // Sets the entry transition for the activity being shown.
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
        connectionDetector = new ConnectionDetector(this);
        setContentView(R.layout.registerotp);
        pd = new ProgressDialog(this);
        connectionobject = new ConnectionDetector(this);

        otp = (EditText) findViewById(R.id.otp);
        Registerotp = (Button) findViewById(R.id.Registerotp);
        Back = (AppCompatButton) findViewById(R.id.Back);
        context = this;

                Registerotp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                           csprogress.setMessage("Checking OTP......");
                           csprogress.show();
                           // Back cannot dismiss the dialog while the check runs; the failure and
                           // offline paths dismiss it.
                           csprogress.setCancelable(false);

                       authOTP();

                    }
                });
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Login1 as a new activity; this screen is not finished here.
                startActivity(new Intent(RegisterOtp.this, Login1.class));
            }
        });
    }

    /**
     * Empty on purpose so the system back key does nothing; the user leaves through the Back
     * button or a successful registration.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Sends a GET to webServiceUrl + "api/user/authenticateOTP/<typed otp>/<phone extra>", e.g.
     * ".../authenticateOTP/123456/9876543210". The typed text goes into the path unchecked, so an
     * empty field gives ".../authenticateOTP//9876543210". When offline it only dismisses
     * csprogress and shows a toast.
     */
    public void authOTP() {
        GsonRequest<String> request;
        if (connectionDetector.isConnectedToInternet()) {
            final String URL = AssetsPropertyReader.getInstance().getProperty("webServiceUrl")+ "api/user/authenticateOTP/"+ otp.getText().toString() + "/" + getIntent().getStringExtra("phone");
            request = new GsonRequest<String>(Request.Method.GET, URL, String.class, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // As in Register1, any response text containing "true" counts as a
                            // match; csprogress stays up while registerUser runs.
                            if (response.contains("true")) {
                                registerUser();
                            }
                            else{
                                csprogress.dismiss();
                                alert.showAlertDialog(RegisterOtp.this, "Register failed", "You have entered a wrong OTP", false);
                                // Reveals Back so the user can return to Login1 after a wrong
                                // code.
                                Back.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            csprogress.dismiss();
                            Toast.makeText(RegisterOtp.this, "Oops! Something Went Wrong", Toast.LENGTH_SHORT).show();
                            Back.setVisibility(View.VISIBLE);
                        }
                    }

                    , RegisterOtp.this);


            request.setTag(VOLLEY_TAG);
            // Adding request to request queue
            VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
        } else {
            csprogress.dismiss();
            Toast.makeText(RegisterOtp.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

    }
        /**
         * POSTs the registration to webServiceUrl + "api/user/app/register" and branches on the
         * returned message. When offline it only logs, dismisses csprogress and shows a toast.
         */
        private void registerUser() {
            if (connectionDetector.isConnectedToInternet()) {
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage("Loading. Please wait...");
                pd.setIndeterminate(true);
                // Touching outside the spinner does not close it, so it stays until a response or
                // error arrives.
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                GsonRequest<MessageResponse> placeOrderRequest = new GsonRequest<MessageResponse>(Request.Method.POST,
                        AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "api/user/app/register", MessageResponse.class,
                        new Response.Listener<MessageResponse>() {
                            @Override
                            public void onResponse(MessageResponse response) {
                                System.out.println("order placed............" + response);
                                //hide the progress dialog
                                if (response.getMessage().equalsIgnoreCase("Successfully created user")) {
                                    pd.dismiss();
                                    startActivity(new Intent(RegisterOtp.this, Login1.class));
                                    overridePendingTransition(R.anim.nothing,
                                            R.anim.slide_right_to_left_in);
                                } else if (response.getMessage().equalsIgnoreCase("user already exist")) {
                                    pd.dismiss();
                                    csprogress.dismiss();
                                    alert.showAlertDialog(RegisterOtp.this, "Alert", "User Already Exist. Please use forgot password to change your password", false);
                                    Back.setVisibility(View.VISIBLE);
                                } else {
                                    AlertDialogManager alert = new AlertDialogManager();
                                    pd.dismiss();
                                    csprogress.dismiss();
                                    alert.showAlertDialog(RegisterOtp.this, "ERROR", "Oops! Something went wrong.", false);
                                    Back.setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                //hide the progress dialog
                                pd.dismiss();
                                csprogress.dismiss();
                                Toast.makeText(RegisterOtp.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            }
                        }, this) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userDTO.email", getIntent().getStringExtra("emailId"));
                        params.put("userDTO.phone", getIntent().getStringExtra("phone"));
                        params.put("userDTO.password", getIntent().getStringExtra("password"));
                        if(getIntent().getStringExtra("role").equals("customer")) {
                            params.put("userDTO.roles", "ROLE_CUSTOMER");
                        }else if(getIntent().getStringExtra("role").equals("transporter")){
                            params.put("userDTO.roles", "ROLE_CARRIER");
                        }
                        return params;
                    }
                };
                // Adding request to request queue
                placeOrderRequest.setTag(VOLLEY_TAG);
                // The POST's response is not stored in Volley's cache, so a repeated attempt
                // always reaches the server.
                placeOrderRequest.setShouldCache(false);
                VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(placeOrderRequest);
            } else {
                Log.i(TAG, "Not connected to internet");
                csprogress.dismiss();
                Toast.makeText(RegisterOtp.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
}
