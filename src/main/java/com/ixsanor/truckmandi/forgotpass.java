/*
 * Resets a forgotten password in two network steps. Submitting first checks that both password
 * fields match, shows a non-cancelable progress dialog, and sends a GET with the entered OTP and
 * the phone number from the phoneForgot intent extra. A reply containing true then starts
 * loginpassupload, which posts the phone and new password with the stored session cookie. Both
 * tasks share the responseBody, passReq and csprogress fields. Each outcome dismisses csprogress
 * and either opens Login1 or shows an error.
 */
package com.ixsanor.truckmandi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;

import com.ixsanor.Util.AssetsPropertyReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class forgotpass extends AppCompatActivity {
	EditText passw_register_pssreset, passw_register_re_pssreset,otp_pssreset;
	AppCompatButton Submit_resetpss;
	private String passReq;
    AlertDialogManager alert = new AlertDialogManager();
    ProgressDialog pd;
    ProgressDialog csprogress;
    /**
     * Written by loginpassupload on the worker thread and read in its onPostExecute on the UI
     * thread.
     */
    String responseBody;
	ConnectionDetector connectionobject;
	Context context;
	GetJson getjson;
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created up front because the submit listener and both tasks show and dismiss this same
		// dialog.
		csprogress = new ProgressDialog(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		pd = new ProgressDialog(this);
		connectionobject = new ConnectionDetector(this);
		otp_pssreset = (EditText) findViewById(R.id.otp_pssreset);
		passw_register_pssreset = (EditText) findViewById(R.id.passw_register_pssreset);
		passw_register_re_pssreset = (EditText) findViewById(R.id.passw_register_re_pssreset);
		Submit_resetpss = (AppCompatButton) findViewById(R.id.Submit_resetpss);
		context = this;

		Submit_resetpss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Only equality is checked; two empty fields match and still go on to the OTP
				// step.
				if (passw_register_pssreset.getText().toString().equals(passw_register_re_pssreset.getText().toString())){
                    csprogress.setMessage("Checking OTP......");
                    csprogress.show();
                    // Not cancelable, so the user waits until one of the task outcomes dismisses
                    // it.
                    csprogress.setCancelable(false);
					// Starts the chain: OTP check first, then the password upload only if that
					// check passes.
					getotpaut();
				} else {
					passw_register_re_pssreset.setError("Please enter the same password");
				}
			}
		});
	}
	/**
	 * Empty override: back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	private class loginpassupload
			extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Read on the UI thread before the background step, since views must not be touched
			// from doInBackground.
			passReq = passw_register_pssreset.getText().toString();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				System.out.println("do in background");
				// Reset so that, if the request throws, onPostExecute sees an empty body and takes
				// the failure branch instead of an earlier reply.
				responseBody="";
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "api/user/app/forgotPassword");

					try {
						// Add your data
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// The phone number comes from the starting intent's phoneForgot extra, the
						// same value used in the OTP URL.
						nameValuePairs.add(new BasicNameValuePair("phone", forgotpass.this.getIntent().getStringExtra("phoneForgot")));
						nameValuePairs.add(new BasicNameValuePair("newPassword", passReq));

						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						//Send the stored session cookie
						httppost.setHeader("Cookie","JSESSIONID="+Prefs.getStrPref(getApplicationContext(), Prefs.JSESSION_ID)+";");
						// Execute HTTP Post Request
						HttpResponse response = httpclient.execute(httppost);
						// Get the Response body
						responseBody = EntityUtils.toString(response.getEntity());
						System.out.println("response body "+responseBody);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			csprogress.dismiss();
			// A substring check, so the word true anywhere in the body, even inside a larger JSON
			// reply, counts as success and opens Login1.
			if(responseBody.contains("true")){
					Intent i = new Intent(forgotpass.this, Login1.class);
					startActivity(i);
			}else {
				csprogress.dismiss();
				alert.showAlertDialog(forgotpass.this,"Register failed..",
						"Some error occurred please try again later", false);
			}
		}
	}
	private void getotpaut() {
		System.out.println("Aaya123pending");
		// The OTP text and the phone are appended as raw path segments after webServiceUrl plus
		// api/user/authenticateOTP, in that order.
		new HttpAsyncTaskotp().execute(AssetsPropertyReader.getInstance().getProperty("webServiceUrl")+"api/user/authenticateOTP/" + otp_pssreset.getText().toString() + "/" + forgotpass.this.getIntent().getStringExtra("phoneForgot"));
	}
	//Checking of valid email
	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	//checking phone number validation: ten digits starting with 7, 8 or 9
	private boolean isValidNumber(String Num){
		String Num_PATTERN ="^[7-9][0-9]{9}$";

		Pattern pattern = Pattern.compile(Num_PATTERN);
		Matcher matcher = pattern.matcher(Num);
		return matcher.matches();
	}
	private class HttpAsyncTaskotp extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... urls) {
			getjson = new GetJson(context);
			// Runs the GET on the worker thread through the static GetJson.GET; the returned
			// String goes to onPostExecute.
			return GetJson.GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String r) {
			super.onPostExecute(r);
			System.out.println("r"+r);
			// Tested in order: a reply containing true counts as a valid OTP even if it also
			// contains false; then false means a wrong OTP; anything else, such as an empty reply,
			// is treated as a server problem.
			if (r.contains("true")) {
				// csprogress stays open here and is dismissed only when loginpassupload finishes.
				new loginpassupload().execute();

			} else if(r.contains("false")){
				csprogress.dismiss();
				alert.showAlertDialog(forgotpass.this,"Update failed..","You have entered a wrong OTP", false);
			}
			else{
				csprogress.dismiss();
				// This local builder shadows the alert field within this branch only.
				AlertDialog.Builder alert = new AlertDialog.Builder(forgotpass.this);
				alert.setTitle("Update failed..");
				alert.setMessage("We are facing some issues,please try again later");
				// Either button returns to Login1, abandoning the reset.
				alert.setPositiveButton("I will try later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent i=new Intent(forgotpass.this,Login1.class);
						startActivity(i);
					}
				});
				alert.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent i=new Intent(forgotpass.this,Login1.class);
						startActivity(i);
					}
				});
				alert.show();
			}
		}
	}

}
