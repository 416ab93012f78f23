/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseParams (see BillingClient here).
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Play Billing's build throws if no purchase token was set; this one does not check.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
