// Play Billing stand-in (not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

/** Its own builder. */
public class QueryPurchasesParams {

    String productType;

    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() { return this; }
}
