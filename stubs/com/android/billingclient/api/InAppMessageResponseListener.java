/*
 * Stand-in for Google Play Billing's InAppMessageResponseListener (see BillingClient here).
 */
package com.android.billingclient.api;

public interface InAppMessageResponseListener {
    void onInAppMessageResponse(InAppMessageResult result);
}
