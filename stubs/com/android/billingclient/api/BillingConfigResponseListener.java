/*
 * Stand-in for Google Play Billing's BillingConfigResponseListener (see BillingClient here).
 */
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
