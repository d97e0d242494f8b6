package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play services client (a sign-in service, not rebuilt here): it keeps
 * the APIs and options it was built with. Nothing here fails to connect.
 */
public class GoogleApiClient {
    public final Map<Api, Object> apis;

    GoogleApiClient(Map<Api, Object> apis) {
        this.apis = apis;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        private final Map<Api, Object> apis = new LinkedHashMap<>();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(Context activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
