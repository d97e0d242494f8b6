package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the mediation request that the Google Mobile Ads SDK hands a custom event:
 * a() birthday, b() gender (0 unknown, 1 male, 2 female), c() keywords, d() location.
 */
public interface MediationAdRequest {
    Date a();

    int b();

    Set<String> c();

    Location d();
}
