/*
 * Stand-in for Google Play Billing's purchase history record (see BillingClient here): a purchase the
 * account made, consumed or not.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(purchase.getProducts());
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public String getSignature() {
        return purchase.getSignature();
    }
}
