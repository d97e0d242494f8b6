package com.google.android.gms.ads.mediation.customevent;

/** Stand-in for the mediation SDK's interstitial listener. */
public interface CustomEventInterstitialListener {
    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdLoaded();
}
