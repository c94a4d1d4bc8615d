// Play Billing stand-in (not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

/** Its own builder, as is Product. */
public class QueryProductDetailsParams {

    List<Product> productList;

    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }

    public QueryProductDetailsParams setProductList(List<Product> productList) {
        this.productList = productList;
        return this;
    }

    /**
     * Returns itself without checks, unlike Play Billing, whose build throws
     * IllegalArgumentException when the product list is null or empty.
     */
    public QueryProductDetailsParams build() { return this; }

    public static class Product {
        String productId;
        String productType;

        public static Product newBuilder() { return new Product(); }

        public Product setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Product setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Product build() { return this; }
    }
}
