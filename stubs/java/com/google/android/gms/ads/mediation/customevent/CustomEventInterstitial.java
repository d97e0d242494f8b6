package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/** Stand-in for the Google Mobile Ads interstitial custom event, as the mediation SDK calls it. */
public interface CustomEventInterstitial {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                               MediationAdRequest adRequest, Bundle extras);

    void showInterstitial();

    void onDestroy();

    void onPause();

    void onResume();
}
