/*
 * Runs purchases through the bridge against the in-process BillingClient stub. setUp empties the
 * stub and stocks it with one product before each activity starts. Tests turn on setPaid so that
 * the flow pays, then read back the owned item, its receipt and the consumption as the page would.
 */
package com.welveto.hacksla_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PurchaseManagerTest extends AppTest {

    private static final String GEMS = "gems_100";

    private MainActivity activity;

    @Before
    public void setUp() {
        // The stub's store is static and survives between tests, so it is reset before stocking.
        BillingClient.resetStore();
        BillingClient.addProduct(GEMS);
        activity = start();
    }

    @Test
    public void paidPurchaseIsOwnedUntilItsTokenIsConsumed() throws Exception {
        bridge(activity).getUnusedPurchaseItem("onItem");
        assertEquals("", pageResult(activity, "onItem"));

        BillingClient.setPaid(true);
        bridge(activity).execPurchase(GEMS, "onPurchase");
        assertEquals("succeed", pageResult(activity, "onPurchase"));

        bridge(activity).getUnusedPurchaseItem("onItem");
        JSONObject item = new JSONObject(pageResult(activity, "onItem"));
        assertEquals(GEMS, item.getString("product_id"));
        // The stub signs by hashing the JSON, so only non-emptiness is checked.
        assertFalse(item.getString("signature").isEmpty());
        JSONObject receipt = item.getJSONObject("receipt");
        assertEquals(GEMS, receipt.getString("productId"));

        bridge(activity).consumePurchaseItem(receipt.getString("purchaseToken"), "onConsume");
        assertEquals("succeed", pageResult(activity, "onConsume"));
        bridge(activity).getUnusedPurchaseItem("onItemAfterConsume");
        assertEquals("", pageResult(activity, "onItemAfterConsume"));
    }

    @Test
    public void purchaseIsCanceledUnpaidAndFailsForAnUnknownProduct() throws Exception {
        bridge(activity).execPurchase(GEMS, "onPurchase");
        // Paid is false after the reset, so the flow ends as cancelled by the user.
        assertEquals("canceled", pageResult(activity, "onPurchase"));

        BillingClient.setPaid(true);
        bridge(activity).execPurchase("unknown_product", "onUnknownPurchase");
        // The stub returns no details for an unknown id, and the page hears failed.
        assertEquals("failed", pageResult(activity, "onUnknownPurchase"));
    }

    @Test
    public void consumingATokenThatIsNotOwnedFails() throws Exception {
        bridge(activity).consumePurchaseItem("not-a-token", "onConsume");
        assertEquals("failed", pageResult(activity, "onConsume"));
    }
}
