/*
 * Passes AdMarvel interstitial events on to a Google mediation interstitial listener, and maps
 * AdMarvel error codes to Google's error codes. When an ad loads, it gives the ad and its network
 * to the adapter's ad and adNetwork fields, so the adapter and this listener share that state. It
 * also keeps whichever AdMarvel activity launched the ad, so that closing the ad can finish that
 * activity before onAdClosed is reported.
 */
package com.pririlix.android.googleplayadapter;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class PririLixInternalInterstitialListener implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener {
	
	private final CustomEventInterstitialListener listener;
	private final PririLixGooglePlayAdapter adapter;
	/**
	 * Set by onAdMarvelActivityLaunched and cleared when the ad closes. onCloseInterstitialAd
	 * checks it before videoActivity.
	 */
	private AdMarvelActivity activity;
	private AdMarvelVideoActivity videoActivity;

	public PririLixInternalInterstitialListener(CustomEventInterstitialListener listener,
			PririLixGooglePlayAdapter adapter) {
		this.listener = listener;
		this.adapter = adapter;
	}
	
	@Override
	public void onAdMarvelActivityLaunched(AdMarvelActivity adMarvelActivity, AdMarvelInterstitialAds ads) {
		this.activity = adMarvelActivity;
		
	}

	@Override
	public void a(AdMarvelInterstitialAds ads) {}

	@Override
	public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, int errorCode, AdMarvelUtils.ErrorReason reason) {
		if (listener != null) {
			// AdMarvel codes map onto Google's error codes: 1 is an invalid request, 2 a network
			// error, 3 no fill and 0 an internal error. Any code not listed here, such as 209,
			// sends nothing to the listener.
			switch (errorCode) {
				case 201:
				case 202:
				case 203:
				case 206:
				case 207:
				case 208:
					listener.onAdFailedToLoad(1);
					break;
				case 301:
				case 302:
					listener.onAdFailedToLoad(2);
					break;
				case 204:
				case 205:
					listener.onAdFailedToLoad(3);
					break;
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
					listener.onAdFailedToLoad(0);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, AdMarvelAd ad) {
		if (this.adapter != null) {
			this.adapter.ad = ad;
			this.adapter.adNetwork = network;
		}
		
		if (listener != null)
			listener.onAdLoaded();
	}

	@Override
	public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity adMarvelVideoActivity, AdMarvelInterstitialAds ads) {
		this.videoActivity = adMarvelVideoActivity;
	}

	@Override
	public void onClickInterstitialAd(String url, AdMarvelInterstitialAds ads) {
		if (listener != null)
			listener.onAdClicked();
	}

	@Override
	public void onCloseInterstitialAd(AdMarvelInterstitialAds ads) {
		// Only one of the two activities is finished. If both were recorded, the plain activity is
		// finished and videoActivity stays set.
		if (this.activity != null) {
			this.activity.finish();
			this.activity = null;
		}
		else if (this.videoActivity != null) {
			this.videoActivity.finish();
			this.videoActivity = null;
		}
		
		if (listener != null)
			listener.onAdClosed();
	}

	@Override
	public void onInterstitialDisplayed(AdMarvelInterstitialAds ads) {
		if (listener != null)
			listener.onAdOpened();
	}

}
