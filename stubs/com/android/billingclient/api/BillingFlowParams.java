/*
 * Stand-in for Google Play Billing's purchase flow parameters (see BillingClient here).
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    public static final class ProrationMode {
        public static final int IMMEDIATE_WITH_TIME_PRORATION = 1;
        public static final int IMMEDIATE_AND_CHARGE_FULL_PRICE = 5;
    }

    SkuDetails skuDetails;
    List<ProductDetailsParams> productDetailsParamsList;
    String oldPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams update) {
            params.oldPurchaseToken = update.oldPurchaseToken;
            return this;
        }

        /**
         * This build checks nothing, while the library's build throws IllegalArgumentException
         * when no product details are given.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }

    public static class SubscriptionUpdateParams {
        String oldPurchaseToken;
        int replaceProrationMode;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String token) {
                params.oldPurchaseToken = token;
                return this;
            }

            /**
             * The mode is kept but never read by the client here; the library uses it to decide
             * how the replaced plan is charged.
             */
            public Builder setReplaceProrationMode(int mode) {
                params.replaceProrationMode = mode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}
