package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.admarvel.android.util.Logging;

import java.util.Map;

/**
 * Stand-in for the AdMarvel ad service (not rebuilt here). Whether a site id fills is a setting:
 * the system property admarvel.fail.SITEID, when set, is the error code that site id fails with
 * (204 for no fill); otherwise it fills. Answers come on the main looper, as from a real SDK.
 */
public class AdMarvelUtils {
    public enum SDKAdNetwork { ADMARVEL }

    /** Why a request failed. */
    public static final class ErrorReason {
    }

    public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
        Logging.log("AdMarvel SDK initialized for " + activity.getPackageName());
    }

    public static ErrorReason getErrorReason(int errorCode) {
        return new ErrorReason();
    }

    /** The error code a site id fails with, 0 when it fills. */
    public static int errorCodeFor(String siteId) {
        return Integer.parseInt(System.getProperty("admarvel.fail." + siteId, "0"));
    }

    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
