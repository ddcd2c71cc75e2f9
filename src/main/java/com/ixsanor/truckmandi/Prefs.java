/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with typed get and set helpers
 * keyed by the constants here. It also adds routines that wipe the app's stored state. Writes use
 * apply, so they go to disk asynchronously but are visible at once to later reads in the same
 * process. clearApp empties the preference file, while clearApplicationData and clearLocalStorage
 * remove what lies under the cache and files directories.
 */
package com.ixsanor.truckmandi;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The app's stored settings and login state. Strings read as "" when unset, never null.
 */
public class Prefs {

    public static final String USER_NAME = "userName";
    public static final String JSESSION_ID = "jsessionId";
    public static final String VERIFIED_AS_BOTH = "verifiedAsBoth";
    public static final String VERIFIED_AS_CUSTOMER = "verifiedAsCustomer";
    public static final String VERSION_CHANGE = "versionChange";
    public static final String PlayStoreLink = "playStoreLink";
    public static final String COMING_FROM_DRAWER = "comingFromDrawer";
    /**
     * Every helper opens the file by this name, so changing it points them all at a new, empty
     * file.
     */
    private static final String PREFS_NAME = "TruckMandiPrefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStrPref(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setStrPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolPref(Context context, String key) {
        // An unset boolean reads false.
        return getBoolPref(context, key, false);
    }

    public static boolean getBoolPref(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void setBoolPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /** Forgets every stored setting: the user, the session and the verified flags. */
    public static void clearApp(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    /** Deletes the app's cached files. */
    public static void clearApplicationData(Context context) {
        deleteContents(context.getCacheDir());
    }

    /** Deletes the files the app stored for itself. */
    public static void clearLocalStorage(Context context) {
        deleteContents(context.getFilesDir());
    }

    private static void deleteContents(File dir) {
        // A null directory ends the recursion here. So does a plain file or an unreadable
        // directory, for which listFiles returns null.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied before they are deleted, because File.delete fails on a
            // non-empty directory. The directory passed in is itself kept.
            deleteContents(child);
            child.delete();
        }
    }
}
