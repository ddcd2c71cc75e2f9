/*
 * Loads a bundled properties asset once, on the first getInstance call, using MyApp's application
 * context. Every later lookup is answered from that one Properties object.
 */
package com.ixsanor.Util;

import android.content.Context;
import android.util.Log;

import com.ixsanor.truckmandi.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings file (assets/app.properties) once: webServiceUrl, which ends with "/",
 * the place search service's address and the Mixpanel token.
 */
public class AssetsPropertyReader {

    private static final String TAG = AssetsPropertyReader.class.getSimpleName();
    private static final String SETTINGS_FILE = "app.properties";
    private static AssetsPropertyReader instance;
    private final Properties properties = new Properties();

    private AssetsPropertyReader(Context context) {
        // If reading fails the error is only logged and the properties stay empty, so each
        // getProperty then returns null.
        try (InputStream inputStream = context.getAssets().open(SETTINGS_FILE)) {
            properties.load(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + SETTINGS_FILE, e);
        }
    }

    /**
     * synchronized, so two threads making the first call at once still build a single reader.
     */
    public static synchronized AssetsPropertyReader getInstance() {
        if (instance == null) {
            instance = new AssetsPropertyReader(MyApp.getAppContext());
        }
        return instance;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
