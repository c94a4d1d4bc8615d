// Play Billing stand-in (not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

/** Its own builder. */
public class ConsumeParams {

    String purchaseToken;

    public static ConsumeParams newBuilder() { return new ConsumeParams(); }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() { return this; }
}
