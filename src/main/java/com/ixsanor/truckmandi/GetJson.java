package com.ixsanor.truckmandi;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests for the callers that read the raw body. Runs on the caller's thread.
 */
public class GetJson {

    private static final String TAG = GetJson.class.getSimpleName();
    Context context;

    public GetJson(Context context) {
        this.context = context;
    }

    /** The body of the answer as text, or "" when the request fails. */
    public static String GET(String url) {
        StringBuilder body = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
        } catch (IOException e) {
            Log.i(TAG, "GET failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return body.toString();
    }
}
