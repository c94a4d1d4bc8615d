// Play Billing stand-in (not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

/** Its own builder, as is ProductDetailsParams. */
public class BillingFlowParams {

    List<ProductDetailsParams> productDetailsParamsList;

    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
        return this;
    }

    /**
     * Returns this without checks, whereas Play Billing's builder rejects an empty product details
     * list.
     */
    public BillingFlowParams build() { return this; }

    public static class ProductDetailsParams {
        ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public ProductDetailsParams build() { return this; }
    }
}
