/*
 * A LinearLayout that holds a reference to an AdMarvel native ad. Any caller can read the ad, but
 * only classes in this package can set it, because the setter is package-private.
 */
package com.pririlix.android.googleplayadapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;

/**
 * Layout that holds the AdMarvel native ad it is showing.
 * */
public class GADAdMarvelNativeAdView extends LinearLayout{
	
	AdMarvelNativeAd nativeAd = null;

	public GADAdMarvelNativeAdView(Context context) {
		super(context);
	}

	public AdMarvelNativeAd getAdMarvelNativeAd() {
		return nativeAd;
	}
	
	void setAdMarvelNativeAd(AdMarvelNativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}
}
