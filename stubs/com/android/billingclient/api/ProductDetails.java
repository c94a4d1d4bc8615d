// Play Billing stand-in (not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

public class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() { return productId; }
}
