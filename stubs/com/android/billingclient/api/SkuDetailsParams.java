/*
 * Stand-in for Google Play Billing's older product query parameters (see BillingClient here).
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skus;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Build checks nothing here, while the library's build throws IllegalArgumentException
         * when the type or the SKU list is unset.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
