/*
 * Stand-in for Google Play Billing's in-app message result (see BillingClient here): none was shown.
 */
package com.android.billingclient.api;

public class InAppMessageResult {
    /** The store's NO_ACTION_NEEDED. */
    public int getResponseCode() {
        return 0;
    }
}
