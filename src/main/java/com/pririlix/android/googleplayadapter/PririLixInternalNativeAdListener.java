/*
 * Receives AdMarvel native ad events and passes them to a Google mediation banner listener. A
 * received ad is wrapped in a GADAdMarvelNativeAdView built from the context held weakly here. A
 * failure either makes the adapter reload at its next server index or is mapped to a Google error
 * code.
 */
package com.pririlix.android.googleplayadapter;

import android.content.Context;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.ref.WeakReference;

public class PririLixInternalNativeAdListener implements AdMarvelNativeAd.AdMarvelNativeAdListener{
    private final CustomEventBannerListener listener;
    private PririLixGooglePlayAdapter adapter      = null;
    /**
     * Held weakly so this listener does not keep the context alive. Because the reference is raw,
     * onReceiveNativeAd has to cast what get() returns.
     */
    private WeakReference                    contextRef   = null; 
    
    public PririLixInternalNativeAdListener(CustomEventBannerListener listener, PririLixGooglePlayAdapter adapter, Context context) {

        this.listener = listener;
        this.adapter = adapter;
        this.contextRef = new WeakReference(context);
    }
    
    @Override
    public void a(AdMarvelNativeAd ad) {
    }


    @Override
    public void onFailedToReceiveNativeAd(int errorCode, AdMarvelUtils.ErrorReason errorReason, AdMarvelNativeAd ad) {
        // retry with the next site id if the server parameter has one, otherwise report the failure
        if(this.adapter != null && this.adapter.hasSid(this.adapter.serverIndex + 1)){
            // The index is incremented before loadAd() is called, so the reload starts with the
            // adapter already on the next entry. For example, index 0 with hasSid(1) true becomes
            // 1; if hasSid(2) is then false, the next failure falls through to the error mapping
            // below.
            this.adapter.serverIndex++;
            this.adapter.loadAd();
        } else {
            if (this.listener != null) {
                // Same mapping as the interstitial listener: codes go to Google's 1 (invalid
                // request), 2 (network), 3 (no fill) or 0 (internal). Codes not listed report
                // nothing.
                switch (errorCode) {
                    case 201:
                    case 202:
                    case 203:
                    case 206:
                    case 207:
                    case 208:
                        this.listener.onAdFailedToLoad(1);
                        break;
                    case 301:
                    case 302:
                        this.listener.onAdFailedToLoad(2);
                        break;
                    case 204:
                    case 205:
                        this.listener.onAdFailedToLoad(3);
                        break;
                    case 303:
                    case 304:
                    case 305:
                    case 306:
                    case 307:
                    case 308:
                        this.listener.onAdFailedToLoad(0);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    @Override
    public void onReceiveNativeAd(AdMarvelNativeAd ad) {
        // If the context has been collected or there is no listener, the ad is dropped and no load
        // callback is sent.
        if (this.contextRef != null && this.contextRef.get() != null && this.listener != null) {
            GADAdMarvelNativeAdView nativeAdView = new GADAdMarvelNativeAdView((Context)this.contextRef.get());
            nativeAdView.setAdMarvelNativeAd(ad);
            this.listener.onAdLoaded(nativeAdView);
        }
    }

}
