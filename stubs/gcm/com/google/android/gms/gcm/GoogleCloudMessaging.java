/*
 * Stand-in for the Google Cloud Messaging client (com.google.android.gms.gcm), which no package
 * registry serves. It keeps the calls the app makes: getInstance(Context), and register(String...),
 * which gives this install a registration id, made once and kept. Messages do not come through
 * it: the GCM host (or a test) sends them to the app's GcmReceiver as
 * com.google.android.c2dm.intent.RECEIVE broadcasts.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS_NAME = "gcm";
    private static final String REGISTRATION_ID = "registrationId";
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The registration id of this install; the senders must be given. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            prefs.edit().putString(REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }
}
