/*
 * Starts MainActivity under Robolectric and checks the layout it builds and the page it loads. It
 * also checks how the bridge's banner, ad-removal and review calls change the activity. Some
 * checks work around Robolectric's WebView, which lays out and records calls differently from
 * Android's.
 */
package com.welveto.hacksla_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    /**
     * The default WebViewAssetLoader host with the htmlSource path.
     */
    private static final String PAGE = "https://appassets.androidplatform.net/htmlSource/index.html";

    /** The banner is added after the WebView, as mainLayout's second child. */
    static AdView banner(MainActivity activity) {
        // Gives null once the banner is removed, because getChildAt returns null past the last
        // child.
        return (AdView) ((ConstraintLayout) activity.findViewById(R.id.mainLayout)).getChildAt(1);
    }

    @Test
    public void startLoadsTheLocalPageThatTheWebViewClientServesFromAssets() throws IOException {
        MainActivity activity = start();

        assertTrue(activity.getApplication() instanceof MyApplication);
        // A nonzero value means the activity hid the navigation bar.
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        WebView webView = webView(activity);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // A dynamic proxy implements WebResourceRequest, and every method returns the page Uri,
        // which is enough for a handler that reads getUrl.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(PAGE));
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
        assertEquals("text/html", response.getMimeType());
        // The assets file is read relative to the working directory, so the test must run from the
        // module folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/index.html")), response.getData().readAllBytes());
    }

    @Test
    public void bannerStandsAtTheBottomAndLoadsOnce() {
        MainActivity activity = start();
        AdView banner = banner(activity);
        View mainLayout = activity.findViewById(R.id.mainLayout);
        WebView webView = webView(activity);
        // Robolectric's WebView takes no frame from layout, so its measured height is compared.
        assertEquals(mainLayout.getHeight(), banner.getBottom());
        assertTrue(banner.getHeight() > 0);
        // The banner's top equals the WebView's height, so the WebView fills exactly the space
        // above the banner.
        assertEquals(banner.getTop(), webView.getMeasuredHeight());

        bridge(activity).loadBanner();
        idle();
        assertEquals(1, banner.getLoadCount());
        // A second page call leaves the count at 1, so a loaded banner is not loaded again.
        bridge(activity).loadBanner();
        idle();
        assertEquals(1, banner.getLoadCount());
    }

    @Test
    public void removingTheBannerGivesTheWebViewTheWholeLayoutAfterARestartToo() {
        MainActivity activity = start();

        bridge(activity).removeBanner();
        idle();

        assertNull(banner(activity));
        // Robolectric's WebView.setLayoutParams skips the requestLayout that Android's makes.
        webView(activity).requestLayout();
        idle();
        View mainLayout = activity.findViewById(R.id.mainLayout);
        assertEquals(mainLayout.getHeight(), webView(activity).getMeasuredHeight());
        assertEquals(1, activity.getSharedPreferences("DataStore", 0).getInt("isRemoveAd", 0));
        // A fresh activity reads the stored flag and adds no banner.
        assertNull(banner(start()));
    }

    @Test
    public void reviewIsSkippedWithoutAPlayStore() {
        MainActivity activity = start();

        bridge(activity).callReview();
        idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
