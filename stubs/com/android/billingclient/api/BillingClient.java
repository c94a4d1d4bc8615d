// Play Billing stand-in (not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to a store kept in this process that sells only in-app products. It knows no product,
 * owns nothing and answers every purchase flow as cancelled by the user, until a test's own call
 * says otherwise through addProduct and setPaid. Every answer arrives on the main thread.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Set<String> products = new LinkedHashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paid;

    /** Only tests call this: the store starts selling productId. */
    public static void addProduct(String productId) { products.add(productId); }

    /** Only tests call this: whether the user pays in the purchase flows that follow. */
    public static void setPaid(boolean isPaid) { paid = isPaid; }

    /** Only tests call this: the store forgets its products and purchases and stops being paid. */
    public static void resetStore() {
        products.clear();
        owned.clear();
        paid = false;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /** The client is its own builder. */
    public static BillingClient newBuilder(Context context) { return new BillingClient(); }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() { return this; }

    public BillingClient build() { return this; }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always finishes OK in this stub, unlike Play Billing, whose client binds to the
        // Play Store service and can fail or disconnect.
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (ProductType.INAPP.equals(product.productType) && products.contains(product.productId)) {
                found.add(new ProductDetails(product.productId));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The flow opens at once; how it ends reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        mainHandler.post(() -> {
            if (!paid) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase;
            try {
                String json = new JSONObject()
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .toString();
                // The signature is a UUID made from the JSON in this stub, not a store signature
                // as in Play Billing.
                purchase = new Purchase(json, UUID.nameUUIDFromBytes(json.getBytes()).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(owned) : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** Consumes only a token that is owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean isOwned = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        int responseCode = isOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(responseCode), params.purchaseToken));
    }
}
