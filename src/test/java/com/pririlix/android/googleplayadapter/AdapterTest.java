/*
 * Robolectric tests for the custom event adapter, with MediationHost standing in for the mediation
 * side and recording each callback. noFill makes a site fail by setting a system property named
 * admarvel.fail followed by the site id, and these properties are cleared after each test. Each
 * request idles the main looper so queued callbacks land in host.calls before the assertions read
 * it.
 */
package com.pririlix.android.googleplayadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    /**
     * One started activity per test instance, used as the context of every request.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MediationHost host = new MediationHost();
    private final PririLixGooglePlayAdapter adapter;

    public AdapterTest() throws Exception {
        // Built by class name, as the mediation side would build it.
        adapter = (PririLixGooglePlayAdapter) MediationHost.createAdapter();
    }

    @After
    public void fillEverySite() {
        // Clears the three site ids the tests use, so a failure set in one test does not carry
        // into the next.
        for (String site : new String[]{"101", "102", "103"}) {
            System.clearProperty("admarvel.fail." + site);
        }
    }

    private static void noFill(String site, int errorCode) {
        // Makes the given site answer with the given error code.
        System.setProperty("admarvel.fail." + site, String.valueOf(errorCode));
    }

    private void requestBanner(String serverParameter) {
        adapter.requestBannerAd(activity, host, serverParameter, new AdSize(320, 50), MediationHost.request(), MediationHost.extras());
        // Runs whatever the request posted to the main thread before the test checks host.calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerFillsAndItsClickComesOnTheMainThread() {
        requestBanner("{\"pid\":\"p1\",\"sid\":\"101\"}");
        // A plain site id fills on the first try.
        assertEquals(Arrays.asList("onAdLoaded(AdMarvelView)"), host.calls);
        host.loadedView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("clicked on the main thread", host.calls.get(1));
    }

    @Test
    public void noFillFallsBackToTheNextSiteIdSkippingIndexOne() {
        noFill("101", 204);
        // After site 101 fails, the load succeeds at serverIndex 2, passing over sid1. The ad
        // carries targetParams2, parsed into k mapped to v.
        requestBanner("{\"pid\":\"p1\",\"sid\":\"101\",\"sid1\":\"999\",\"sid2\":\"102\",\"targetParams2\":\"k:v\"}");
        assertEquals(Arrays.asList("onAdLoaded(AdMarvelView)"), host.calls);
        assertEquals(2, adapter.serverIndex);
        assertEquals("v", ((AdMarvelView) host.loadedView).getTargetParams().get("k"));

        // Site 101 still fails from above. With 102 failing too, the host hears only a single
        // failure, with code 2.
        noFill("102", 301);
        host.calls.clear();
        requestBanner("{\"pid\":\"p1\",\"sid\":\"101\",\"sid2\":\"102\"}");
        assertEquals(Arrays.asList("onAdFailedToLoad(2)"), host.calls);
    }

    @Test
    public void eachListenerMapsTheErrorCodes() {
        // Each pair holds an incoming error code and the code the host should receive, and all
        // three listeners must map it alike. Code 999 yields no call at all.
        int[][] codes = {{201, 1}, {208, 1}, {204, 3}, {205, 3}, {302, 2}, {303, 0}, {308, 0}};
        PririLixInternalBannerListener banner = new PririLixInternalBannerListener(host, null);
        PririLixInternalNativeAdListener nativeAd = new PririLixInternalNativeAdListener(host, null, activity);
        PririLixInternalInterstitialListener interstitial = new PririLixInternalInterstitialListener(host, null);
        for (int[] code : codes) {
            host.calls.clear();
            banner.onAdFailed(null, code[0], AdMarvelUtils.getErrorReason(code[0]));
            nativeAd.onFailedToReceiveNativeAd(code[0], AdMarvelUtils.getErrorReason(code[0]), null);
            interstitial.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, null, code[0], AdMarvelUtils.getErrorReason(code[0]));
            assertEquals(Collections.nCopies(3, "onAdFailedToLoad(" + code[1] + ")"), host.calls);
        }
        host.calls.clear();
        banner.onAdFailed(null, 999, AdMarvelUtils.getErrorReason(999));
        assertTrue(host.calls.isEmpty());
    }

    @Test
    public void missingPublisherOrSiteIdFailsAsInvalidRequest() {
        requestBanner("{\"pid\":\"p1\"}");
        adapter.requestInterstitialAd(activity, host, "{\"sid\":\"101\"}", MediationHost.request(), null);
        // One failure each: the banner request lacks a site id, and the interstitial request lacks
        // a publisher id.
        assertEquals(Arrays.asList("onAdFailedToLoad(1)", "onAdFailedToLoad(1)"), host.calls);
    }

    @Test
    public void nativeAdIsHandedOnInItsViewAndSaasIsFlagged() {
        noFill("101", 204);
        // Site 101 fails, so site 102 loads with its own type, saas. It arrives as a native view
        // whose ad has ADC_SAAS_REQ set to 1.
        requestBanner("{\"pid\":\"p1\",\"sid\":\"101\",\"type\":\"native\",\"sid2\":\"102\",\"type2\":\"saas\"}");
        assertEquals(Arrays.asList("onAdLoaded(GADAdMarvelNativeAdView)"), host.calls);
        GADAdMarvelNativeAdView view = (GADAdMarvelNativeAdView) host.loadedView;
        assertEquals("102", view.getAdMarvelNativeAd().getSiteId());
        assertEquals("1", view.getAdMarvelNativeAd().getTargetParams().get("ADC_SAAS_REQ"));
    }

    @Test
    public void interstitialLoadsShowsAndReportsClickAndClose() {
        adapter.requestInterstitialAd(activity, host, "{\"pid\":\"p1\",\"sid\":\"103\"}", MediationHost.request(), null);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showInterstitial();
        Dialog ad = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Expects loaded before shown, and the click reported on the main thread before the close.
        assertEquals(Arrays.asList("loaded", "shown", "clicked on the main thread", "closed"), host.calls);
    }

    @Test
    public void targetingMergesParameterRequestAndStringExtras() {
        // The parameter is split on | and then on :. bad is dropped for lacking a colon and :x for
        // its empty key, leaving 2 keys. The request adds four keys, and the extras add only the
        // SECTION string, so the total is 2 + 4 + 1 = 7.
        Map targeting = adapter.buildTargetingParams("AGE:30|bad|CITY:Dhaka|:x", MediationHost.request(), MediationHost.extras());
        assertEquals("30", targeting.get("AGE"));
        assertEquals("Dhaka", targeting.get("CITY"));
        assertEquals("f", targeting.get("GENDER"));
        assertEquals("1990-03-02", targeting.get("DOB"));
        assertEquals("news,cricket", targeting.get("KEYWORDS").toString());
        assertEquals("23.8,90.4", targeting.get("GEOLOCATION"));
        assertEquals("sports", targeting.get("SECTION"));
        assertEquals(7, targeting.size());
    }

    @Test
    public void pauseResumeAndDestroyReachTheBannerAndTheNativeAd() {
        requestBanner("{\"pid\":\"p1\",\"sid\":\"101\"}");
        AdMarvelView banner = (AdMarvelView) host.loadedView;
        requestBanner("{\"pid\":\"p1\",\"sid\":\"102\",\"type\":\"native\"}");
        GADAdMarvelNativeAdView nativeView = (GADAdMarvelNativeAdView) host.loadedView;
        adapter.onPause();
        // The adapter must reach both the banner and the native ad, which come from two separate
        // requests.
        assertEquals("paused paused", banner.getState() + " " + nativeView.getAdMarvelNativeAd().getState());
        adapter.onResume();
        assertEquals("resumed resumed", banner.getState() + " " + nativeView.getAdMarvelNativeAd().getState());
        adapter.onDestroy();
        assertEquals("destroyed destroyed", banner.getState() + " " + nativeView.getAdMarvelNativeAd().getState());
    }
}
