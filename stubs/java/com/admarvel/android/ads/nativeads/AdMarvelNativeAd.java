package com.admarvel.android.ads.nativeads;

import android.app.Activity;
import android.content.Context;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.util.Logging;

import java.util.Map;

/**
 * Stand-in for an AdMarvel native ad (an ad service, not rebuilt here). a(parameters) requests
 * it and keeps the targeting map; it fills or fails as the system property admarvel.fail.SITEID
 * says (see AdMarvelUtils): b(ad) reports the fill, a(code, reason, ad) the failure. a(activity)
 * pauses, b(activity) resumes and q() destroys it; getState() tells which came last.
 */
public class AdMarvelNativeAd {
    private AdMarvelNativeAdListener listener;
    private RequestParameters parameters;
    private String state = "created";

    public interface AdMarvelNativeAdListener {
        void a(AdMarvelNativeAd ad);

        void a(int errorCode, AdMarvelUtils.ErrorReason errorReason, AdMarvelNativeAd ad);

        void b(AdMarvelNativeAd ad);
    }

    public void a(AdMarvelNativeAdListener listener) {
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

    public void a(RequestParameters parameters) {
        this.parameters = parameters;
        final int errorCode = AdMarvelUtils.errorCodeFor(parameters.siteId);
        AdMarvelUtils.answer(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    listener.b(AdMarvelNativeAd.this);
                } else {
                    listener.a(errorCode, AdMarvelUtils.b(errorCode), AdMarvelNativeAd.this);
                }
            }
        });
    }

    public void a(Activity activity) {
        state = "paused";
        Logging.a("native ad paused");
    }

    public void b(Activity activity) {
        state = "resumed";
        Logging.a("native ad resumed");
    }

    public void q() {
        state = "destroyed";
        Logging.a("native ad destroyed");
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

            public Builder a(Context context) {
                this.context = context;
                return this;
            }

            public Builder b(String partnerId) {
                this.partnerId = partnerId;
                return this;
            }

            public Builder a(String siteId) {
                this.siteId = siteId;
                return this;
            }

            public Builder a(Map targetParams) {
                this.targetParams = targetParams;
                return this;
            }

            public RequestParameters a() {
                return new RequestParameters(this);
            }
        }
    }
}
