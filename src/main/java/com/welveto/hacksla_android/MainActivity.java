/*
 * Shows a full-screen WebView whose pages come from app assets or another path handler through a
 * WebViewAssetLoader, with an optional AdMob adaptive banner docked above or below it. onCreate
 * and resetView run the same sequence: build or drop the banner, set up the WebView, constrain the
 * WebView against the banner, then load the start page. adjustWebView reads bannerView, so
 * createBannerView must run before it. The banner is left out when the stored "isRemoveAd"
 * preference is 1, and its ad request is only sent when loadBanner is called. callReview starts
 * the Play in-app review flow.
 */
package com.welveto.hacksla_android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.webkit.WebViewAssetLoader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    private AdView bannerView;
    private WebView webView;

    private ConstraintLayout mainLayout;

    /**
     * True once loadBanner has sent a request for the current bannerView; createBannerView sets it
     * back to false so each new banner gets its own request.
     */
    private boolean isLoadedBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainLayout = findViewById(R.id.mainLayout);

        // Reapplied in onResume, since with the plain IMMERSIVE flag a user swipe clears the
        // hidden bars until the flags are set again.
        hideNavigationBar();

        createBannerView();

        createWebView();
        adjustWebView();

        // With is_local "1" the page always comes from htmlSource; an empty path lets loadWebView
        // choose htmlSource or baseSource by whether HSAssetsManager reports an htmlSource path.
        if ("1".equals(getString(R.string.is_local))) {
            loadWebView("htmlSource");
        } else {
            loadWebView("");
        }

        // AdMob
        Advertisement.initAd();
        Advertisement.loadRewardedAd(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();

        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down; bannerView is null when ads are
        // removed, hence the check.
        if (bannerView != null) {
            bannerView.destroy();
        }
        super.onDestroy();
    }

    private void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Rebuilds everything onCreate builds except the ad setup; if isRemoveAd has become 1,
     * createBannerView removes the old banner and leaves bannerView null, so adjustWebView gives
     * the WebView full height.
     */
    public void resetView() {
        createBannerView();
        createWebView();
        adjustWebView();

        if ("1".equals(getString(R.string.is_local))) {
            loadWebView("htmlSource");
        } else {
            loadWebView("");
        }
    }

    /**
     * A missing key reads as 0, so the banner is shown until the preference is set to exactly 1.
     */
    private boolean isRemovedBannerAd() {
        SharedPreferences sp = getSharedPreferences("DataStore", MODE_PRIVATE);
        return sp.getInt("isRemoveAd", 0) == 1;
    }

    private void adjustWebView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) webView.getLayoutParams();

        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        // With a banner, the height is MATCH_CONSTRAINT so the WebView fills the space left
        // between the banner and the opposite parent edge. Without one, the height goes back to
        // match_parent, so constraints left from a removed banner no longer size it.
        if (bannerView != null && !isRemovedBannerAd()) {
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            layoutParams.verticalWeight = 1.0f;
            // Any value other than "bottom", including an empty string, puts the banner at the top
            // and the WebView below it.
            if ("bottom".equals(getString(R.string.ad_banner_position))) {
                layoutParams.bottomToTop = bannerView.getId();
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            } else {
                layoutParams.topToBottom = bannerView.getId();
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            webView.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            webView.setLayoutParams(layoutParams);
        }
    }

    private void createWebView() {
        // The same WebView from the layout is reused on every call, so resetView adds the
        // JavaScript interface and client again to that instance.
        this.webView = findViewById(R.id.webView);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        if ("1".equals(getString(R.string.debug_mode))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Page scripts reach this object as HSAndroidHandlers; the Handler is created on the
        // calling thread, which is the main thread in onCreate.
        HSScriptHandler handler = new HSScriptHandler();
        handler.setHandler(new Handler());
        handler.setWebView(this.webView);
        handler.setMainActivity(this);
        this.webView.addJavascriptInterface(handler, "HSAndroidHandlers");

        final WebViewAssetLoader.Builder builder = new WebViewAssetLoader.Builder();
        // In local mode only /htmlSource/ maps to assets and /baseSource/ has no handler;
        // otherwise /htmlSource/ goes to HSAssetsPathHandler and /baseSource/ to the bundled
        // assets.
        if ("1".equals(getString(R.string.is_local))) {
            builder.addPathHandler("/htmlSource/", new WebViewAssetLoader.AssetsPathHandler(this));
        } else {
            builder.addPathHandler("/htmlSource/", new HSAssetsPathHandler());
            builder.addPathHandler("/baseSource/", new WebViewAssetLoader.AssetsPathHandler(this));
        }

        builder.addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this));
        builder.addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this));

        WebViewAssetLoader assetLoader = builder.build();

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The loader returns null for URLs outside its host and registered paths, which
                // lets the WebView fetch them normally.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }
        });
    }

    /**
     * Chooses the folder in three steps, later ones winning: baseSource by default, htmlSource if
     * it exists, then an explicit "htmlSource" or "baseSource" argument; e.g. "" with htmlSource
     * present loads htmlSource, while "baseSource" always loads baseSource.
     */
    public void loadWebView(String path) {
        String defaultPath = "baseSource";
        if(HSAssetsManager.isExistsHtmlSourcePath()) {
            defaultPath = "htmlSource";
        }

        if("htmlSource".equals(path)) {
            defaultPath = "htmlSource";
        }

        if("baseSource".equals(path)) {
            defaultPath = "baseSource";
        }

        // The host is the default domain WebViewAssetLoader intercepts, so the request is answered
        // by the path handlers set in createWebView.
        this.webView.loadUrl("https://appassets.androidplatform.net/" + defaultPath + "/index.html");
    }

    /**
     * Converts the available width from pixels to dp for the adaptive size; e.g. 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;

        float viewWidth = mainLayout.getWidth();
        // Before the first layout pass the container reports width 0, so the full display width is
        // used instead.
        if (viewWidth == 0) {
            viewWidth = displayMetrics.widthPixels;
        }
        int adWidth = (int) (viewWidth / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Height of the adaptive banner in dp, not pixels.
     */
    private int getBannerViewHeight() {
        return getAdSize().getHeight();
    }

    private void createBannerView() {
        // Removing the old banner first keeps repeated calls from stacking banners in the layout.
        if(this.bannerView != null) {
            mainLayout.removeView(this.bannerView);
        }

        if(isRemovedBannerAd()) {
            this.bannerView = null;
            return;
        }

        this.bannerView = new AdView(this);
        this.bannerView.setAdUnitId(getString(R.string.ad_banner_unit_id));
        this.bannerView.setId(View.generateViewId());

        // The view must be added before reading its layout params, so the cast gets
        // ConstraintLayout params from the parent.
        mainLayout.addView(this.bannerView);

        AdSize adSize = getAdSize();

        this.bannerView.setAdSize(adSize);

        String position = getString(R.string.ad_banner_position);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerView.getLayoutParams();

        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        if("bottom".equals(position)) {
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        // A fixed pixel height from the adaptive size gives the WebView's constraint a known
        // banner height before any ad loads.
        layoutParams.height = adSize.getHeightInPixels(this);

        bannerView.setLayoutParams(layoutParams);

        this.isLoadedBanner = false;
    }

    /**
     * Sends at most one request per banner; the preference check also returns early when
     * bannerView was never created.
     */
    public void loadBanner() {
        if(isLoadedBanner || isRemovedBannerAd()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);

        this.isLoadedBanner = true;
    }

    /**
     * レビューの依頼
     */
    public void callReview() {
        // The request result is only used when it succeeds; a failed request ends silently, and
        // the finished flow is only logged, as the API does not say whether a review was left.
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Task<Void> flow = manager.launchReviewFlow(this, task.getResult());
                flow.addOnCompleteListener(task2 -> {
                    Log.v(TAG, "call review finished.");
                });
            }
        });
    }
}
