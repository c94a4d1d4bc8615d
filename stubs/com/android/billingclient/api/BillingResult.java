// Play Billing stand-in (not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() { return responseCode; }
}
