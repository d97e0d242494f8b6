package com.google.android.gms.ads.mediation.customevent;

/**
 * Stand-in for the mediation SDK's interstitial listener: d() loaded, b() shown, a() clicked,
 * c() closed.
 */
public interface CustomEventInterstitialListener {
    void onAdFailedToLoad(int errorCode);

    void a();

    void b();

    void c();

    void d();
}
