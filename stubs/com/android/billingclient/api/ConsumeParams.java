/*
 * Stand-in for Google Play Billing's ConsumeParams (see BillingClient here).
 */
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * A missing token passes here; the library's build throws IllegalArgumentException.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
