package com.admarvel.android.util;

import android.util.Log;

/** Stand-in for the AdMarvel SDK's logger: it writes each message to the log under the tag AdMarvel. */
public class Logging {
    public static void log(String message) {
        Log.d("AdMarvel", message);
    }
}
