/*
 * Stand-in for Google Play Billing's older product details (see BillingClient here), from the same
 * catalogue entry.
 */
package com.android.billingclient.api;

public class SkuDetails {
    final transient ProductDetails details;
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(ProductDetails details) {
        this.details = details;
        this.sku = details.getProductId();
        this.type = details.getProductType();
        this.price = details.price.getFormattedPrice();
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
