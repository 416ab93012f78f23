/*
 * Stand-in for Google Play Billing's purchase (see BillingClient here): one product, bought.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;
    private final String packageName;
    final String productType;
    private final long purchaseTime = System.currentTimeMillis();
    boolean acknowledged = false;

    /**
     * The library builds a purchase from its JSON and signature through a public Purchase(String,
     * String); here only the client builds one from fields, and getOriginalJson is written from
     * them.
     */
    Purchase(String orderId, String purchaseToken, String productId, String productType, String packageName) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = Collections.singletonList(productId);
        this.productType = productType;
        this.packageName = packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public List<String> getSkus() {
        return products;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** The purchase as the store writes it; the stand-in signs nothing. */
    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + packageName + "\",\"productId\":\"" + products.get(0)
                + "\",\"purchaseTime\":" + purchaseTime + ",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken
                + "\",\"acknowledged\":" + acknowledged + "}";
    }

    public String getSignature() {
        return "";
    }

    public boolean isAutoRenewing() {
        return productType.equals(BillingClient.ProductType.SUBS);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
