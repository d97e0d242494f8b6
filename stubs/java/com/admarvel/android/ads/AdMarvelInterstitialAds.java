package com.admarvel.android.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in for AdMarvel interstitials (an ad service, not rebuilt here). a(context, targeting,
 * partner, site) requests one, as AdMarvelUtils says it fills; a(activity, network, ad) shows it
 * in a dialog: a touch on it is a click, dismissing it closes the ad.
 */
public class AdMarvelInterstitialAds {
    private AdMarvelInterstitialAdListener listener;

    public interface AdMarvelInterstitialAdListener {
        void a(AdMarvelActivity activity, AdMarvelInterstitialAds ads);

        void a(AdMarvelInterstitialAds ads);

        void a(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, int errorCode, AdMarvelUtils.ErrorReason reason);

        void a(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, AdMarvelAd ad);

        void a(AdMarvelVideoActivity activity, AdMarvelInterstitialAds ads);

        void a(String url, AdMarvelInterstitialAds ads);

        void b(AdMarvelInterstitialAds ads);

        void c(AdMarvelInterstitialAds ads);
    }

    public AdMarvelInterstitialAds(Context context, int textColor, int backgroundColor, int textBorderColor, int textFontSize) {
    }

    public void a(AdMarvelInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void b(boolean enableClickRedirect) {
    }

    public void a(Context context, final Map targetParams, final String partnerId, final String siteId) {
        final int errorCode = AdMarvelUtils.errorCodeFor(siteId);
        AdMarvelUtils.answer(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    listener.a(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this, new AdMarvelAd(siteId));
                } else {
                    listener.a(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this, errorCode, AdMarvelUtils.b(errorCode));
                }
            }
        });
    }

    public void a(Activity activity, AdMarvelUtils.SDKAdNetwork network, final AdMarvelAd ad) {
        Dialog dialog = new Dialog(activity);
        TextView content = new TextView(activity);
        content.setText("Ad " + ad.siteId);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.a(ad.clickUrl, AdMarvelInterstitialAds.this);
            }
        });
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.b(AdMarvelInterstitialAds.this);
            }
        });
        dialog.show();
        listener.c(this);
    }
}
