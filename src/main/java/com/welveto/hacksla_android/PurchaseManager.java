/*
 * Wraps Google Play Billing for one-time (INAPP) products as a process-wide singleton with three
 * asynchronous operations: start a purchase, report the first still-owned purchase as JSON, and
 * consume a purchase by its token. Each operation calls setup, which builds a fresh BillingClient
 * into the shared billingClient field, then connects and carries on inside the connection and
 * query callbacks. Those inner callbacks read the field when they run, so a later call replaces
 * the client they use. Purchase outcomes arrive through the one purchasesUpdatedListener, which
 * forwards to the callback stored by the latest execPurchase; each operation reports through its
 * own callback interface.
 */
package com.welveto.hacksla_android;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {

    private static final String TAG = "PurchaseManager";

    private static final PurchaseManager instance = new PurchaseManager();

    private PurchaseManager(){
    }

    public static PurchaseManager getInstance() { return instance; }

    private BillingClient billingClient;

    /**
     * The client is built on the application object from MyApplication, so it does not hold any
     * activity; purchasesUpdatedListener is wired here for every client.
     */
    private void setup() {
        billingClient = BillingClient.newBuilder(MyApplication.getInstance())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Set by execPurchase and read by purchasesUpdatedListener; only the most recent callback is
     * kept.
     */
    private ExecPurchaseCallback execPurchaseCallback;

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.v(TAG,"onPurchasesUpdated responseCode = " + billingResult.getResponseCode());

            // OK with a non-null list maps to onSucceed, USER_CANCELED to onCanceled, and every
            // other case, including OK with a null list, to onFailed; the purchase is not consumed
            // or acknowledged here.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                if(execPurchaseCallback != null) execPurchaseCallback.onSucceed();
            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if(execPurchaseCallback != null) {
                    execPurchaseCallback.onCanceled();
                }
            } else {
                if(execPurchaseCallback != null) {
                    execPurchaseCallback.onFailed();
                }
            }
        }
    };

    public void execPurchase(String productId, Activity activity, ExecPurchaseCallback callback) {
        setup();

        // Stored before connecting so the listener can reach it when the billing screen reports
        // back.
        execPurchaseCallback = callback;

        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(product);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.v(TAG,"execPurchase onBillingServiceDisconnected");
                // A dropped connection is reported as failure and not retried.
                callback.onFailed();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.v(TAG,"execPurchase onBillingSetupFinished responseCode = " + billingResult.getResponseCode());
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onFailed();
                    return;
                }

                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                        Log.v(TAG,"execPurchase onProductDetailsResponse responseCode = " + billingResult.getResponseCode());

                        // A non-OK code or a null list ends the purchase with onFailed before any
                        // billing screen opens.
                        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null) {
                            callback.onFailed();
                            return;
                        }

                        ProductDetails targetItem = null;
                        // Picks the detail whose id equals productId; if none matches, the
                        // purchase fails instead of launching for another product.
                        for(ProductDetails item : productDetailsList) {
                            if(productId.equals(item.getProductId())) {
                                targetItem = item;
                                break;
                            }
                        }

                        if(targetItem == null) {
                            Log.v(TAG,"execPurchase onProductDetailsResponse not found targetItem");
                            callback.onFailed();
                            return;
                        }

                        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(targetItem)
                                .build();

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(productDetailsParams);

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // Only logged; the user's result reaches the caller later through
                        // purchasesUpdatedListener, not from this return value.
                        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
                        Log.v(TAG,"execPurchase onProductDetailsResponse launchBillingFlow = " + result.getResponseCode());
                    }
                });
            }
        });

    }

    /**
     * Reports owned INAPP purchases as a JSON string {"product_id", "signature", "receipt"}, where
     * receipt is the parsed original purchase JSON. A null or empty list, whatever the response
     * code, gives onSucceed with an empty string, and onFailed only comes from the connection
     * stage.
     */
    public void getUnusedPurchaseItem(GetUnusedItemsCallback callback) {
        setup();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.v(TAG,"getUnusedPurchaseItem onBillingSetupFinished responseCode = " + billingResult.getResponseCode());
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onFailed();
                    return;
                }

                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                                String result = "";
                                if(purchases == null || purchases.size() <= 0) {
                                    Log.v(TAG,"getUnusedPurchaseItem onQueryPurchasesResponse notFound");

                                    callback.onSucceed("");
                                    return;
                                }

                                // Only the first unconsumed purchase is reported
                                for(Purchase purchase : purchases) {
                                    // Only the first product id of a purchase is used, both here
                                    // and in the JSON result.
                                    Log.v(TAG,"getUnusedPurchaseItem onQueryPurchasesResponse exists product_id =" + purchase.getProducts().get(0));

                                    try {
                                        JSONObject purchaseData = new JSONObject();
                                        JSONObject jsonReceipt = new JSONObject(purchase.getOriginalJson());

                                        purchaseData.put("product_id", purchase.getProducts().get(0));
                                        purchaseData.put("signature", purchase.getSignature());
                                        purchaseData.put("receipt", jsonReceipt);

                                        result = purchaseData.toString();
                                    } catch (JSONException e) {
                                        Log.v(TAG,"getUnusedPurchaseItem JSONException ");
                                        e.printStackTrace();
                                    }

                                    break;
                                }

                                Log.v(TAG,"getUnusedPurchaseItem result =" + result);

                                callback.onSucceed(result);
                            }
                        }
                );
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v(TAG,"getUnusedPurchaseItem onBillingServiceDisconnected");

                callback.onFailed();
            }
        });
    }

    /**
     * Re-queries owned INAPP purchases and consumes only the one whose token equals the given
     * token; consuming makes a one-time product purchasable again. No match gives onFailed without
     * any consume call.
     */
    public void consumePurchaseItem(final String token, ConsumePurchaseItemCallback callback) {
        setup();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.v(TAG,"consumePurchaseItem onBillingServiceDisconnected");
                callback.onFailed();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.v(TAG,"consumePurchaseItem onBillingSetupFinished responseCode = " + billingResult.getResponseCode());

                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onFailed();
                    return;
                }

                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                                // One listener serves every matching purchase, so each consume
                                // response calls the callback.
                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                        Log.v(TAG,"consumePurchaseItem onConsumeResponse responseCode = " + billingResult.getResponseCode());

                                        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                            callback.onFailed();
                                            return;
                                        }

                                        callback.onSucceed();
                                    }
                                };

                                boolean isExists = false;

                                // Every purchase is checked, not just the first, so a match
                                // anywhere in the list is found.
                                for(Purchase purchase : purchases) {
                                    if(token.equals(purchase.getPurchaseToken())) {
                                        isExists = true;

                                        ConsumeParams consumeParams =
                                                ConsumeParams.newBuilder()
                                                        .setPurchaseToken(token)
                                                        .build();

                                        billingClient.consumeAsync(consumeParams, listener);
                                    }
                                }

                                if(!isExists) {
                                    callback.onFailed();
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * onSucceed and onCanceled come only from purchasesUpdatedListener; onFailed can come from the
     * connection, the product query or that listener.
     */
    public interface ExecPurchaseCallback {
        void onSucceed();
        void onCanceled();
        void onFailed();
    }

    public interface GetUnusedItemsCallback {
        /**
         * receipt is the JSON string built by getUnusedPurchaseItem, or an empty string when
         * nothing is owned or the JSON could not be built.
         */
        void onSucceed(String receipt);
        void onFailed();
    }

    public interface ConsumePurchaseItemCallback {
        void onSucceed();
        void onFailed();
    }
}
