/*
 * Stand-in for Google Play Billing's QueryPurchasesParams (see BillingClient here).
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * A missing product type passes here; the library's build throws.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
