/*
 * getSiteId and getTargetParams read the parameters of the last loadAd, so loadAd must run before
 * them. Fill or failure is settled from the site id when loadAd is called and reported to the
 * listener when the main looper runs the posted answer. The builder keeps context and partner id
 * as well, yet only the site id decides the outcome.
 */
package com.admarvel.android.ads.nativeads;

import android.app.Activity;
import android.content.Context;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.util.Logging;

import java.util.Map;

/**
 * Stand-in for an AdMarvel native ad (an ad service, not rebuilt here). loadAd(parameters)
 * requests it and keeps the targeting map; it fills or fails as the system property
 * admarvel.fail.SITEID says (see AdMarvelUtils). getState() tells whether pause, resume or
 * destroy came last.
 */
public class AdMarvelNativeAd {
    private AdMarvelNativeAdListener listener;
    private RequestParameters parameters;
    private String state = "created";

    public interface AdMarvelNativeAdListener {
        void a(AdMarvelNativeAd ad);

        void onFailedToReceiveNativeAd(int errorCode, AdMarvelUtils.ErrorReason errorReason, AdMarvelNativeAd ad);

        void onReceiveNativeAd(AdMarvelNativeAd ad);
    }

    public void setListener(AdMarvelNativeAdListener listener) {
        this.listener = listener;
    }

    public Map getTargetParams() {
        return parameters.targetParams;
    }

    public String getSiteId() {
        return parameters.siteId;
    }

    public String getState() {
        return state;
    }

    public void loadAd(RequestParameters parameters) {
        this.parameters = parameters;
        final int errorCode = AdMarvelUtils.errorCodeFor(parameters.siteId);
        AdMarvelUtils.answer(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    listener.onReceiveNativeAd(AdMarvelNativeAd.this);
                } else {
                    listener.onFailedToReceiveNativeAd(errorCode, AdMarvelUtils.getErrorReason(errorCode), AdMarvelNativeAd.this);
                }
            }
        });
    }

    public void pause(Activity activity) {
        state = "paused";
        Logging.log("native ad paused");
    }

    public void resume(Activity activity) {
        state = "resumed";
        Logging.log("native ad resumed");
    }

    public void destroy() {
        state = "destroyed";
        Logging.log("native ad destroyed");
    }

    public static class RequestParameters {
        final Context context;
        final String partnerId;
        final String siteId;
        final Map targetParams;

        RequestParameters(Builder builder) {
            context = builder.context;
            partnerId = builder.partnerId;
            siteId = builder.siteId;
            targetParams = builder.targetParams;
        }

        public static class Builder {
            private Context context;
            private String partnerId;
            private String siteId;
            private Map targetParams;

            public Builder context(Context context) {
                this.context = context;
                return this;
            }

            public Builder partnerId(String partnerId) {
                this.partnerId = partnerId;
                return this;
            }

            public Builder siteId(String siteId) {
                this.siteId = siteId;
                return this;
            }

            public Builder targetParams(Map targetParams) {
                this.targetParams = targetParams;
                return this;
            }

            public RequestParameters build() {
                return new RequestParameters(this);
            }
        }
    }
}
