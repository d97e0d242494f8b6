/*
 * Logs Firebase Analytics select-content events behind an enabled flag fixed at construction. The
 * constructor hashes the device's Android ID joined with the package name into an MD5 hex string
 * and reads the default display size. Only when enabled does it log an initial event. logPageHit
 * and logContentSelection each return at once when disabled; otherwise they fetch the
 * FirebaseAnalytics instance and log SELECT_CONTENT with an item id, item name and content type.
 */
package com.zenlator.messagelibrary;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AnalyticsHit {
    /**
     * Lowercase hex MD5 of the Android ID plus the package name, set once in the constructor.
     */
    private String deviceHash;
    private FirebaseAnalytics analytics;
    private PreferenceHolder preferences;
    private Context context;
    private boolean debugMode;
    /**
     * When false, no FirebaseAnalytics instance is obtained and every logging method returns
     * before building a bundle.
     */
    private boolean enabled;

    public AnalyticsHit(Context context, boolean debug, boolean enabled) {
        this.context  = context;
        this.debugMode    = debug;
        this.enabled      = enabled;
        this.preferences  = new PreferenceHolder(context);
        String packageName = context.getPackageName();

        // If the Android ID lookup returns null, string concatenation turns it into the text null
        // before the package name, so md5 never receives a null argument.
        deviceHash = md5(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + packageName);

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();

        // Display.getSize exists only from API 13 (HONEYCOMB_MR2), so older devices read the width
        // and height separately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        } else {
            display.getSize(size);
        }

        // The hash and display size are computed even when disabled; only the Firebase work is
        // skipped.
        if (!enabled) {
            return;
        }

        // Initialize FirebaseAnalytics with Firebase
        analytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Initilize");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "set");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "s1");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logPageHit() {
        if (!enabled) {
            return;
        }

        // Initialize FirebaseAnalytics with Firebase
        analytics = FirebaseAnalytics.getInstance(context);

        // Log open page event
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "hitPage");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "hitPage");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "s1");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logContentSelection(String id, String category, String name) {
        if (!enabled) {
            return;
        }

        String itemName = name;

        // An empty name falls back to the id, e.g. ("Message", "Cancel", "") logs item name
        // Message; name must not be null because length() is called on it.
        if (name.length() < 1) {
            itemName = id;
        }

        // Initialize FirebaseAnalytics with Firebase
        analytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Digests the platform-default-charset bytes of s and returns 32 lowercase hex characters, or
     * an empty string if MD5 is unavailable.
     */
    protected String md5(String s) {
        String md5 = "";

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0–255, and the padding keeps two
                // digits, e.g. byte -1 gives ff and byte 10 gives a, padded to 0a.
                String h = Integer.toHexString(0xFF & messageDigest[i]);

                while (h.length() < 2) h = "0" + h;

                hexString.append(h);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }
}
