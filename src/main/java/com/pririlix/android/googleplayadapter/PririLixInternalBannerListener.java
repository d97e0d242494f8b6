/*
 * Adapts AdMarvel banner callbacks to the Google Play banner listener, and holds the adapter so
 * that a failure can trigger a retry before anything is reported. On failure it asks hasSid
 * whether another site id exists; if so, it advances serverIndex and calls loadAd. It maps the
 * AdMarvel error code to a Google code only when no site id remains.
 */
package com.pririlix.android.googleplayadapter;

import android.os.Handler;
import android.os.Looper;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Forwards AdMarvel banner callbacks to the Google Play banner listener.
 * 
 * When a banner fails and the server parameter has another site id,
 * the adapter retries with that site id instead of reporting the failure.
 * Clicks are reported on the main thread.
 * */
public class PririLixInternalBannerListener implements AdMarvelView.AdMarvelViewListener{
	final CustomEventBannerListener listener;
	private PririLixGooglePlayAdapter adapter = null;
	
	public PririLixInternalBannerListener(final CustomEventBannerListener listener, PririLixGooglePlayAdapter adapter) {
		this.listener = listener;
		this.adapter = adapter;
	}
	
	@Override
	public void onAdLoaded(AdMarvelView view) {
		if(listener!=null) {
			listener.onAdLoaded(view);
		}
	}

	@Override
	public void onAdFailed(AdMarvelView view, int errorCode,AdMarvelUtils.ErrorReason errorReason) {
		// From index 0 this checks sid2. If it exists, serverIndex becomes 1, which loadAd turns
		// into 2. A further failure then checks sid3.
		if(adapter!=null && adapter.hasSid(adapter.serverIndex + 1)) {
			adapter.serverIndex++;
			adapter.loadAd();
			return;
		}
		
		if(listener!=null) {
		// Codes 201-203 and 206-208 report 1 (invalid request), and 204-205 report 3 (no fill).
		// Codes 301-302 report 2 (network error), and 303-308 report 0 (internal error). Any other
		// code reports nothing.
		switch(errorCode) {
		case 201:
			listener.onAdFailedToLoad(1);
			break;
		case 202:
			listener.onAdFailedToLoad(1);
			break;
		case 203:
			listener.onAdFailedToLoad(1);
			break;
		case 204:
			listener.onAdFailedToLoad(3);
			break;
		case 205:
			listener.onAdFailedToLoad(3);
			break;			
		case 206:
			listener.onAdFailedToLoad(1);
			break;
		case 207:
			listener.onAdFailedToLoad(1);
			break;
		case 208:
			listener.onAdFailedToLoad(1);
			break;
		case 301:
			listener.onAdFailedToLoad(2);
			break;
		case 302:
			listener.onAdFailedToLoad(2);
			break;
		case 303:
			listener.onAdFailedToLoad(0);
			break;
		case 304:
			listener.onAdFailedToLoad(0);
			break;
		case 305:
			listener.onAdFailedToLoad(0);
			break;
		case 306:
			listener.onAdFailedToLoad(0);
			break;
		case 307:
			listener.onAdFailedToLoad(0);
			break;
		case 308:
			listener.onAdFailedToLoad(0);
			break;
		default:
		}
		}
		
	}

	@Override
	public void onAdClicked(AdMarvelView view, String url) {
		if(listener!=null) {
			// The runnable is built from this listener, not from the Google listener, and it runs
			// after the SDK callback has returned.
			new Handler(Looper.getMainLooper()).post(new BannerListenerRunnable(PririLixInternalBannerListener.this));
		}
	}

	/**
	 * Expand, collapse and close events are not forwarded to the Google listener.
	 */
	@Override
	public void onAdExpanded(AdMarvelView view) {
	}

	@Override
	public void onAdCollapsed(AdMarvelView view) {

	}

	@Override
	public void onAdClosed(AdMarvelView view) {

	}

}
