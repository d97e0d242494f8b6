package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/** Stand-in for the mediation SDK's banner listener. */
public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();
}
