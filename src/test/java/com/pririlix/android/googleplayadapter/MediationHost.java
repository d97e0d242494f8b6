/*
 * Fake mediation side for the adapter tests. createAdapter builds the adapter by name, and request
 * and extras supply fixed targeting data. Each listener callback appends a readable line to calls
 * and keeps the last banner or native view in loadedView for later clicks and lifecycle checks.
 */
package com.pririlix.android.googleplayadapter;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The Google Mobile Ads SDK's part, which is not served: it makes the custom event by its class
 * name, hands it a request, and records every listener call.
 */
public class MediationHost implements CustomEventBannerListener, CustomEventInterstitialListener {
    /**
     * Callbacks in arrival order; tests clear the list between steps.
     */
    public final List<String> calls = new ArrayList<String>();
    public View loadedView;

    public static Object createAdapter() throws Exception {
        // Reflection needs a no-argument constructor on the adapter.
        return Class.forName("com.pririlix.android.googleplayadapter.PririLixGooglePlayAdapter").getDeclaredConstructor().newInstance();
    }

    /** A request from a woman born on 2 March 1990 in Dhaka, who reads about news and cricket. */
    public static MediationAdRequest request() {
        final Location location = new Location("gps");
        location.setLatitude(23.8);
        location.setLongitude(90.4);
        return new MediationAdRequest() {
            public Date getBirthday() {
                // The deprecated Date constructor counts years from 1900 and months from 0, so
                // this is 2 March 1990.
                return new Date(90, 2, 2);
            }

            public int getGender() {
                // The targeting test expects gender 2 to become f.
                return 2;
            }

            public Set<String> getKeywords() {
                return new LinkedHashSet<String>(Arrays.asList("news", "cricket"));
            }

            public Location getLocation() {
                return location;
            }
        };
    }

    public static Bundle extras() {
        Bundle extras = new Bundle();
        extras.putString("SECTION", "sports");
        // A non-string extra, which the targeting test expects to be left out.
        extras.putInt("IGNORED", 1);
        return extras;
    }

    @Override
    public void onAdLoaded(View view) {
        loadedView = view;
        // Records the view's simple class name so tests can tell a banner from a native view.
        calls.add("onAdLoaded(" + view.getClass().getSimpleName() + ")");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        calls.add("onAdFailedToLoad(" + errorCode + ")");
    }

    @Override
    public void onAdClicked() {
        // Notes whether the click came on the main thread, so tests can check that clicks are
        // posted there.
        calls.add("clicked" + (Looper.myLooper() == Looper.getMainLooper() ? " on the main thread" : ""));
    }

    @Override
    public void onAdOpened() {
        calls.add("shown");
    }

    @Override
    public void onAdClosed() {
        calls.add("closed");
    }

    @Override
    public void onAdLoaded() {
        // The interstitial form of the load callback carries no view.
        calls.add("loaded");
    }
}
