package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

/** Stand-in for the Google Mobile Ads banner custom event, as the mediation SDK calls it. */
public interface CustomEventBanner {
    void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                         AdSize adSize, MediationAdRequest adRequest, Bundle extras);

    void onDestroy();

    void onPause();

    void onResume();
}
