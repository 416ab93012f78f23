/*
 * Stand-in for Google Play Billing's store settings (see BillingClient here): the store's country is
 * the device's.
 */
package com.android.billingclient.api;

import java.util.Locale;

public class BillingConfig {
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
