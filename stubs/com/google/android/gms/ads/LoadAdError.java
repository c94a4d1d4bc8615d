// AdMob stand-in (not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/** The stand-in loads an ad for any unit id, so it never hands one of these out. */
public class LoadAdError {
}
