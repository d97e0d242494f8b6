package com.admarvel.android.ads;

/** Stand-in for an ad that the AdMarvel service answered: its site id and where it leads. */
public class AdMarvelAd {
    public final String siteId;
    public final String clickUrl;

    AdMarvelAd(String siteId) {
        this.siteId = siteId;
        this.clickUrl = "http://ads.example/click?site=" + siteId;
    }
}
