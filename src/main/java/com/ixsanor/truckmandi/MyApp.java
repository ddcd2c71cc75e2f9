/*
 * Starts app-wide services when the process is created. It keeps the Application as a static
 * context and builds the Mixpanel client from the token in the assets properties. It then sends
 * one GET for the current app version. The response's versionCode is compared with the installed
 * one, and both the outcome and the store link are written to Prefs for screens that read them
 * later. getAppContext and getMixPanel return null until onCreate has run.
 */
package com.ixsanor.truckmandi;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.volley.VolleyRequestQueue;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class MyApp extends Application {

    private static final String TAG = MyApp.class.getSimpleName();
    private static MyApp instance;
    private static MixpanelAPI mixpanel;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mixpanel = MixpanelAPI.getInstance(this, AssetsPropertyReader.getInstance().getProperty("mixpanelToken"));
        checkAppVersion();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static MixpanelAPI getMixPanel() {
        return mixpanel;
    }

    /**
     * Asks the web service for the current app version. Login1 shows the update dialog while
     * VERSION_CHANGE is "yes", that is while this install is older, and opens PlayStoreLink.
     */
    private void checkAppVersion() {
        // "app/version" is appended to the configured base as it stands, with no separator added.
        String url = AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "app/version";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt gives 0 when versionCode is missing or not a number, so such a
                        // response stores "no". installedVersion gives 0 when the lookup fails, so
                        // any positive server code then counts as newer. Example: server 2,
                        // installed 1 stores "yes"; server 1, installed 1 stores "no".
                        boolean older = response.optInt("versionCode") > installedVersion();
                        Prefs.setStrPref(MyApp.this, Prefs.VERSION_CHANGE, older ? "yes" : "no");
                        Prefs.setStrPref(MyApp.this, Prefs.PlayStoreLink, response.optString("playStoreLink"));
                    }
                }, null);
        // Not cached, so each app start asks the server afresh instead of reusing an earlier
        // answer.
        request.setShouldCache(false);
        VolleyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    private int installedVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "No package info", e);
            return 0;
        }
    }
}
