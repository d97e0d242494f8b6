/*
 * The listener set by setListener gets every callback, and the constructor's colour and font
 * arguments are dropped. A request settles fill or failure from the site id at once, yet tells the
 * listener only when the main looper runs the posted answer. Display shows a plain dialog reading
 * "Ad" and the site id and reports it displayed right after show().
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in for AdMarvel interstitials (an ad service, not rebuilt here). requestNewInterstitialAd
 * requests one, as AdMarvelUtils says it fills; displayInterstitial shows it in a dialog: a touch on it is a click, dismissing it closes the ad.
 */
public class AdMarvelInterstitialAds {
    private AdMarvelInterstitialAdListener listener;

    public interface AdMarvelInterstitialAdListener {
        void onAdMarvelActivityLaunched(AdMarvelActivity activity, AdMarvelInterstitialAds ads);

        void a(AdMarvelInterstitialAds ads);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, int errorCode, AdMarvelUtils.ErrorReason reason);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, AdMarvelAd ad);

        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity, AdMarvelInterstitialAds ads);

        void onClickInterstitialAd(String url, AdMarvelInterstitialAds ads);

        void onCloseInterstitialAd(AdMarvelInterstitialAds ads);

        void onInterstitialDisplayed(AdMarvelInterstitialAds ads);
    }

    public AdMarvelInterstitialAds(Context context, int textColor, int backgroundColor, int textBorderColor, int textFontSize) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setEnableClickRedirect(boolean enableClickRedirect) {
    }

    public void requestNewInterstitialAd(Context context, final Map targetParams, final String partnerId, final String siteId) {
        final int errorCode = AdMarvelUtils.errorCodeFor(siteId);
        AdMarvelUtils.answer(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    listener.onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this, new AdMarvelAd(siteId));
                } else {
                    listener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this, errorCode, AdMarvelUtils.getErrorReason(errorCode));
                }
            }
        });
    }

    public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, final AdMarvelAd ad) {
        Dialog dialog = new Dialog(activity);
        TextView content = new TextView(activity);
        content.setText("Ad " + ad.siteId);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickInterstitialAd(ad.clickUrl, AdMarvelInterstitialAds.this);
            }
        });
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onCloseInterstitialAd(AdMarvelInterstitialAds.this);
            }
        });
        dialog.show();
        listener.onInterstitialDisplayed(this);
    }
}
