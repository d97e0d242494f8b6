package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the mediation request that the Google Mobile Ads SDK hands a custom event; gender is 0 unknown, 1 male, 2 female.
 */
public interface MediationAdRequest {
    Date getBirthday();

    int getGender();

    Set<String> getKeywords();

    Location getLocation();
}
