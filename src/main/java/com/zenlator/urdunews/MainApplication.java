/*
 * Sets up Crashlytics crash reporting when the process starts. It keeps the application context in
 * a static field for code that has no Context of its own, and resets the IS_REFRESHING preference
 * to false.
 */
package com.zenlator.urdunews;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.zenlator.urdunews.utils.PrefUtils;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends Application {

    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build()).build());
        appContext = getApplicationContext();
        PrefUtils.putBoolean("IS_REFRESHING", false);
    }
}
