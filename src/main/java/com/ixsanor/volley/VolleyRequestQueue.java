/*
 * Creates a single Volley RequestQueue lazily, on the first getInstance call, and hands that queue
 * to every later caller. The synchronized accessor keeps concurrent first calls from building two
 * queues. The queue is built from the application context, so it holds no activity.
 */
package com.ixsanor.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, bound to the application context.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue instance;
    private final RequestQueue requestQueue;

    private VolleyRequestQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
