package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric, the crash reporting service (not rebuilt here): it logs the kits it is set
 * up with and sends nothing.
 */
public class Fabric {
    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            Log.i("Fabric", "crash reporting set up for " + context.getPackageName()
                    + ", disabled=" + (kit.core != null && kit.core.disabled));
        }
    }
}
