/*
 * Reads and writes booleans in the default shared preferences of the application context, which
 * are fetched anew on each call.
 */
package com.zenlator.urdunews.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlator.urdunews.MainApplication;

/**
 * The app's default preferences.
 */
public class PrefUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, though later reads in this process already see
        // the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
