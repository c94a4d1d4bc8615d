// AdMob stand-in (not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A banner that shows a plain solid placeholder: grey while empty, green once an ad is loaded.
 */
public class AdView extends View {

    private String adUnitId;
    private int loadCount;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    /**
     * Shows as loaded at once; the real SDK loads asynchronously.
     */
    public void loadAd(AdRequest adRequest) {
        loadCount++;
        setBackgroundColor(Color.rgb(46, 125, 50));
    }

    /** How many ads were loaded into this banner; not a member of the real SDK. */
    public int getLoadCount() { return loadCount; }

    // The placeholder neither refreshes nor holds anything, so there is nothing to pause or free.
    public void resume() { }

    public void pause() { }

    public void destroy() { }
}
