// Stand-in for Google Mobile Ads' AdManagerAdRequest (no served version has the API the app uses):
// keeps the targeting and network extras of a request.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdManagerAdRequest {

    private final Map<String, String> mCustomTargeting;
    private final Map<Class<?>, Bundle> mNetworkExtras;

    private AdManagerAdRequest(Builder builder) {
        mCustomTargeting = new HashMap<>(builder.mCustomTargeting);
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
    }

    @Override
    public String toString() {
        return "targeting " + mCustomTargeting + ", extras " + mNetworkExtras;
    }

    public static class Builder {
        private final Map<String, String> mCustomTargeting = new HashMap<>();
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.put(key, value);
            return this;
        }

        /**
         * Accepts any class here, while the Google Mobile Ads builder's parameter is typed to
         * MediationExtrasReceiver subclasses only.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
