/*
 * Exposes the methods that the page calls from JavaScript. Each method either posts its work to
 * the UI thread or starts the asset download, which runs on its own thread. Outcomes come back
 * through a PageCallback made for each call. The callback carries the page function's name and
 * posts an evaluateJavascript call through the same Handler. setHandler, setWebView and
 * setMainActivity must all run before the page calls anything, because the posted lambdas read
 * these fields.
 */
package com.welveto.hacksla_android;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The page's bridge, added to the WebView as "HSAndroidHandlers". JavaScript calls arrive on a
 * WebView thread, so each one posts its work to the UI thread's Handler. A result is handed to
 * the page function whose name the page passed, as its one string argument.
 */
public class HSScriptHandler {

    private Handler handler;
    private WebView webView;
    private MainActivity mainActivity;

    public void setHandler(Handler handler) { this.handler = handler; }

    public void setWebView(WebView webView) { this.webView = webView; }

    public void setMainActivity(MainActivity mainActivity) { this.mainActivity = mainActivity; }

    private void callPageFunction(String function, String value) {
        // JSONObject.quote turns value into a quoted, escaped string literal, so receipt JSON with
        // quotes stays one argument; for example, onDone with failed gives onDone("failed"). The
        // function name itself is inserted as it is.
        handler.post(() -> webView.evaluateJavascript(function + "(" + JSONObject.quote(value) + ")", null));
    }

    @JavascriptInterface
    public void loadBanner() {
        handler.post(() -> mainActivity.loadBanner());
    }

    @JavascriptInterface
    public void removeBanner() {
        handler.post(() -> {
            // apply updates the in-memory preferences before it returns and writes to disk later,
            // so reads that follow on this thread, such as in resetView, already see 1.
            mainActivity.getSharedPreferences("DataStore", Context.MODE_PRIVATE).edit()
                    .putInt("isRemoveAd", 1)
                    .apply();
            mainActivity.resetView();
        });
    }

    @JavascriptInterface
    public void callReview() {
        handler.post(() -> mainActivity.callReview());
    }

    @JavascriptInterface
    public void loadWebView(String path) {
        handler.post(() -> mainActivity.loadWebView(path));
    }

    @JavascriptInterface
    public void downloadHtmlSource(String url, String function) {
        // Not posted, because HSAssetsManager starts its own thread; the result still reaches the
        // page through handler in PageCallback.
        HSAssetsManager.downloadHtmlSource(url, new PageCallback(function));
    }

    @JavascriptInterface
    public void showRewardedAd(String function) {
        // Runs on the UI thread with the activity. If no ad is loaded, the page hears failed once
        // the post runs.
        handler.post(() -> Advertisement.showRewardedAd(mainActivity, new PageCallback(function)));
    }

    @JavascriptInterface
    public void execPurchase(String productId, String function) {
        handler.post(() -> PurchaseManager.getInstance().execPurchase(productId, mainActivity, new PageCallback(function)));
    }

    @JavascriptInterface
    public void getUnusedPurchaseItem(String function) {
        handler.post(() -> PurchaseManager.getInstance().getUnusedPurchaseItem(new PageCallback(function)));
    }

    @JavascriptInterface
    public void consumePurchaseItem(String token, String function) {
        handler.post(() -> PurchaseManager.getInstance().consumePurchaseItem(token, new PageCallback(function)));
    }

    /**
     * Hands an outcome to the page function: "succeed", "canceled" or "failed", or the owned
     * item's JSON ("" for none).
     */
    private class PageCallback implements HSAssetsManager.DownloadHtmlSourceCallback,
            Advertisement.ShowRewardedAdCallback, PurchaseManager.ExecPurchaseCallback,
            PurchaseManager.GetUnusedItemsCallback, PurchaseManager.ConsumePurchaseItemCallback {

        /**
         * A new callback is made for each call, so overlapping requests each answer their own page
         * function.
         */
        private final String function;

        PageCallback(String function) { this.function = function; }

        @Override
        public void onSucceed() { callPageFunction(function, "succeed"); }

        @Override
        public void onSucceed(String receipt) { callPageFunction(function, receipt); }

        @Override
        public void onCanceled() { callPageFunction(function, "canceled"); }

        @Override
        public void onFailed() { callPageFunction(function, "failed"); }
    }
}
