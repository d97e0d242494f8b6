/*
 * The error code is read when requestNewAd is called, but the ad is stored and the listener told
 * only when the main looper runs the posted answer. A click before that does nothing, and the
 * height mode argument is ignored.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.admarvel.android.util.Logging;

import java.util.Map;

/**
 * Stand-in for the AdMarvel banner view (an ad service, not rebuilt here). requestNewAd requests
 * a banner and keeps the targeting map; fill or failure follows AdMarvelUtils. A click on a loaded
 * banner reaches the listener. getState() tells whether pause, resume or destroy came last.
 */
public class AdMarvelView extends FrameLayout {
    private AdMarvelViewListener listener;
    private Map targetParams;
    private AdMarvelAd ad;
    private String state = "created";

    public interface AdMarvelViewListener {
        void onAdLoaded(AdMarvelView view);

        void onAdFailed(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onAdClicked(AdMarvelView view, String url);

        void onAdExpanded(AdMarvelView view);

        void onAdCollapsed(AdMarvelView view);

        void onAdClosed(AdMarvelView view);
    }

    public AdMarvelView(Context context, int heightMode) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && listener != null) {
                    listener.onAdClicked(AdMarvelView.this, ad.clickUrl);
                }
            }
        });
    }

    public void setListener(AdMarvelViewListener listener) {
        this.listener = listener;
    }

    public void setEnableClickRedirect(boolean enable) {
    }

    public Map getTargetParams() {
        return targetParams;
    }

    public String getState() {
        return state;
    }

    public void requestNewAd(final Map targetParams, final String partnerId, final String siteId) {
        this.targetParams = targetParams;
        final int errorCode = AdMarvelUtils.errorCodeFor(siteId);
        AdMarvelUtils.answer(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    ad = new AdMarvelAd(siteId);
                    listener.onAdLoaded(AdMarvelView.this);
                } else {
                    listener.onAdFailed(AdMarvelView.this, errorCode, AdMarvelUtils.getErrorReason(errorCode));
                }
            }
        });
    }

    public void pause(Activity activity) {
        state = "paused";
        Logging.log("banner paused");
    }

    public void resume(Activity activity) {
        state = "resumed";
        Logging.log("banner resumed");
    }

    public void destroy() {
        state = "destroyed";
        Logging.log("banner destroyed");
    }
}
