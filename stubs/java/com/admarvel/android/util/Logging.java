package com.admarvel.android.util;

import android.util.Log;

/** Stand-in for the AdMarvel SDK's logger: a(message) writes to the log under the tag AdMarvel. */
public class Logging {
    public static void a(String message) {
        Log.d("AdMarvel", message);
    }
}
