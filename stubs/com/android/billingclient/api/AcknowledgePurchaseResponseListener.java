/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (see BillingClient here).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
