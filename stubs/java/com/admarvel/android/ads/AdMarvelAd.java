package com.admarvel.android.ads;

import java.util.Map;

/** Stand-in for an ad that the AdMarvel service answered: where it came from and where it leads. */
public class AdMarvelAd {
    public final String partnerId;
    public final String siteId;
    public final Map targetParams;
    public final String clickUrl;

    AdMarvelAd(String partnerId, String siteId, Map targetParams) {
        this.partnerId = partnerId;
        this.siteId = siteId;
        this.targetParams = targetParams;
        this.clickUrl = "http://ads.example/click?site=" + siteId;
    }
}
