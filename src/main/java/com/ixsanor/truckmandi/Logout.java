/*
 * Logs this device out on the server and, when the server answers with a bare true, wipes local
 * session data and returns to the login screen. The static execute(Context) starts a fresh task.
 * onPreExecute logs the stored phone and registration id on the UI thread. doInBackground then
 * posts them with the stored session cookie and, on success, clears preferences, app data, local
 * storage and the GcmMessageHandler booking lists before launching Login1. State is shared only
 * through Prefs, Login1.regid and those static lists.
 */
package com.ixsanor.truckmandi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.gcm.GcmMessageHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Logout extends AsyncTask<String, Void, String> {
    /**
     * Set from data.message when the response body is a JSON object of that shape; otherwise it
     * keeps its previous value, null at first.
     */
    String message;

    /** Logs the stored user out, as the drawers and GsonRequest (on a 401) ask from their context. */
    public static void execute(Context context) {
        // With no arguments this resolves to AsyncTask's varargs execute, not to this static
        // method. A new instance is created on each call because an AsyncTask instance can run
        // only once.
        new Logout().execute();
    }

    @Override
    protected void onPreExecute() {
        System.out.println("class login");
        System.out.println("id in logout class :-" + Login1.regid);
        System.out.println("userName id during logout :-" + Prefs.getStrPref(MyApp.getAppContext(), Prefs.USER_NAME));
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            System.out.println("do in background-logout");
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "/login/app/logoutDevice");
                try {
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The stored user name is sent as the phone field, alongside the push
                    // registration id held statically by Login1.
                    nameValuePairs.add(new BasicNameValuePair("phone", Prefs.getStrPref(MyApp.getAppContext(), Prefs.USER_NAME)));
                    nameValuePairs.add(new BasicNameValuePair("androidDevice", Login1.regid));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    //Send the stored session cookie
                    httppost.setHeader("Cookie", "JSESSIONID=" + Prefs.getStrPref(MyApp.getAppContext(), Prefs.JSESSION_ID) + ";");
                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    // Get the Response body
                    String responseBody = EntityUtils.toString(response.getEntity());
                    System.out.println("response body " + responseBody);

                    try {
                        // Best-effort parse: any failure, such as a body that is not a JSON
                        // object, is swallowed and does not stop the success check below.
                        JSONObject json = new JSONObject(responseBody);
                        message = json.getJSONObject("data").getString("message");
                        System.out.println("ujkmgmghjmg" + message);
                    } catch (Exception e) {
                    }
                    // Success means the whole body is the word true, in any letter case. Any other
                    // body, including a JSON reply, leaves local state untouched.
                    if (responseBody.equalsIgnoreCase("true")) {
                        //handle the response
                        System.out.println("successfully logout");
                        // Local cleanup runs only after the server confirms, so a failed or thrown
                        // request leaves the user signed in on the device.
                        Prefs.clearApp(MyApp.getAppContext());
                        Prefs.clearApplicationData(MyApp.getAppContext());
                        Prefs.clearLocalStorage(MyApp.getAppContext());
                        // Empties the eight static lists held by GcmMessageHandler; being static,
                        // they would otherwise outlive this logout in the same process.
                        GcmMessageHandler.gcmBookingIdIncoming.clear();
                        GcmMessageHandler.gcmBookingIdCompleted.clear();
                        GcmMessageHandler.gcmBookingIdConfirmed.clear();
                        GcmMessageHandler.gcmBookingIdPending.clear();
                        GcmMessageHandler.gcmPending.clear();
                        GcmMessageHandler.gcmIncoming.clear();
                        GcmMessageHandler.gcmCompleted.clear();
                        GcmMessageHandler.gcmConfirmed.clear();
                        Intent i = new Intent(MyApp.getAppContext(), Login1.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApp.getAppContext().startActivity(i);
                    } else {
                        System.out.println("Sorry!!");
                    }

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

        // Always returns null and there is no onPostExecute, so the task acts only through the
        // side effects above.
        return null;
    }

}
