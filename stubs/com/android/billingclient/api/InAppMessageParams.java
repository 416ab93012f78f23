/*
 * Stand-in for Google Play Billing's in-app message request (see BillingClient here), which RevenueCat
 * makes when a screen shows; the store here has no messages to show.
 */
package com.android.billingclient.api;

public class InAppMessageParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder addInAppMessageCategoryToShow(int category) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}
