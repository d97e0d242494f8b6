/*
 * Drives the ad adapter as a mediation host would, inside a Robolectric activity. The adapter is
 * created through MediationHost and asked in turn for a banner, a native ad and an interstitial,
 * then paused, resumed and destroyed. One MediationHost is the listener for every request. After
 * each step, idle drains the main looper and prints only the AdMarvel log lines and listener calls
 * that are new since the previous idle.
 */
package com.pririlix.android.googleplayadapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The ad adapter's example, doing the mediation SDK's part: the adapter is made by its class
 * name and asked for a banner whose first site id gets no ad, a native ad and an interstitial.
 * Run: mvn -B -q test -Dtest=AdAdapterExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdAdapterExample {
    private final MediationHost host = new MediationHost();
    /**
     * Number of host.calls entries already printed; idle prints from this index on and then moves
     * it to the list's size.
     */
    private int printed;
    /**
     * The same kind of index for the AdMarvel-tagged ShadowLog items.
     */
    private int logged;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume before it is used as each
        // request's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object adapter = MediationHost.createAdapter();
        System.out.println("Created " + adapter.getClass().getName());

        // Asks for error 204 on site 101, the banner's first site id. The property is cleared at
        // the end of run so it does not carry over into other tests in the JVM.
        System.setProperty("admarvel.fail.101", "204");
        String banner = "{\"pid\":\"p1\",\"sid\":\"101\",\"sid2\":\"102\",\"targetParams2\":\"SECTION:home|AGE:30\"}";
        System.out.println("Banner request " + banner + " (site 101 gets no ad: error 204)");
        ((CustomEventBanner) adapter).requestBannerAd(activity, host, banner, new AdSize(320, 50), MediationHost.request(), MediationHost.extras());
        // Runs the queued main-looper work so the request's results exist before they are printed.
        // Each request and user action below is followed by idle for the same reason.
        idle();
        // The cast expects the banner request to hand the host an AdMarvelView, whose target
        // params show what became of targetParams2.
        System.out.println("  targeting received: " + ((AdMarvelView) host.loadedView).getTargetParams());
        System.out.println("  the user touches the banner");
        // performClick simulates the user's touch on the banner.
        host.loadedView.performClick();
        idle();

        String nativeAd = "{\"pid\":\"p1\",\"sid\":\"103\",\"type\":\"saas\"}";
        System.out.println("Native request " + nativeAd);
        ((CustomEventBanner) adapter).requestBannerAd(activity, host, nativeAd, new AdSize(320, 100), MediationHost.request(), MediationHost.extras());
        idle();
        // This request differs from the banner only by its type and sid, and the host is expected
        // to hold a GADAdMarvelNativeAdView at this point.
        System.out.println("  targeting received: " + ((GADAdMarvelNativeAdView) host.loadedView).getAdMarvelNativeAd().getTargetParams());

        String interstitial = "{\"pid\":\"p1\",\"sid\":\"104\",\"targetParams\":\"SECTION:full\"}";
        System.out.println("Interstitial request " + interstitial);
        ((CustomEventInterstitial) adapter).requestInterstitialAd(activity, host, interstitial, MediationHost.request(), MediationHost.extras());
        idle();
        ((CustomEventInterstitial) adapter).showInterstitial();
        Dialog shown = ShadowDialog.getLatestDialog();
        System.out.println("  shown; the user touches it, then closes it");
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shown.dismiss();
        idle();

        System.out.println("Pause, resume, destroy:");
        ((CustomEventBanner) adapter).onPause();
        System.out.println("  native ad " + ((GADAdMarvelNativeAdView) host.loadedView).getAdMarvelNativeAd().getState());
        ((CustomEventBanner) adapter).onResume();
        System.out.println("  native ad " + ((GADAdMarvelNativeAdView) host.loadedView).getAdMarvelNativeAd().getState());
        ((CustomEventBanner) adapter).onDestroy();
        System.out.println("  native ad " + ((GADAdMarvelNativeAdView) host.loadedView).getAdMarvelNativeAd().getState());
        System.clearProperty("admarvel.fail.101");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdMarvel");
        // subList from the saved count yields only the items added since the last call.
        for (ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
            System.out.println("  log: " + item.msg);
        }
        logged = logs.size();
        for (String call : host.calls.subList(printed, host.calls.size())) {
            System.out.println("  listener: " + call);
        }
        printed = host.calls.size();
    }
}
