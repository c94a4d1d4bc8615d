// AdMob stand-in (not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** The stand-in's ads are made locally, so there is no service to start. */
    public static void initialize(Context context) { }
}
