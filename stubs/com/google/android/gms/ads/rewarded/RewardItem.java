// AdMob stand-in (not rebuilt here): only the members this app calls.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
