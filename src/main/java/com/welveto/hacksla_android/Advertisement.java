/*
 * Keeps at most one loaded rewarded ad in a static slot that all callers share. loadRewardedAd
 * fills the slot, and showRewardedAd empties it before showing, so one ad is never shown twice.
 * When the shown ad is dismissed, the caller hears the outcome and a new load starts with no
 * callback. Both loading and showing rely on MyApplication.onCreate having set the instance.
 */
package com.welveto.hacksla_android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * AdMob rewarded ad: one ad is kept loaded ahead of time, and the next one is loaded after it is
 * shown.
 */
public class Advertisement {

    private static final String TAG = "Advertisement";

    /**
     * Null while no ad is ready. It is written by the load callbacks and read once per show.
     */
    private static RewardedAd rewardedAd;

    public static void initAd() {
        MobileAds.initialize(MyApplication.getInstance());
    }

    public static void loadRewardedAd(LoadRewardedAdCallback callback) {
        Context context = MyApplication.getInstance();
        RewardedAd.load(context, context.getString(R.string.ad_rewarded_unit_id), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        if (callback != null) callback.onSucceed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.v(TAG, "loadRewardedAd onAdFailedToLoad");
                        rewardedAd = null;
                        if (callback != null) callback.onFailed();
                    }
                });
    }

    /**
     * Shows the loaded ad once. The callback hears succeed when the reward was earned, canceled
     * when the ad was closed without it, and failed when no ad is loaded.
     */
    public static void showRewardedAd(Activity activity, ShowRewardedAdCallback callback) {
        RewardedAd ad = rewardedAd;
        if (ad == null) {
            callback.onFailed();
            return;
        }
        // Cleared before show, so a second show reports failed until the reload that starts at
        // dismissal finishes.
        rewardedAd = null;

        // A one-element array, because the lambda can only capture an effectively final variable;
        // the reward listener sets it and the dismissal reads it.
        boolean[] isEarned = {false};
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (isEarned[0]) {
                    callback.onSucceed();
                } else {
                    callback.onCanceled();
                }
                // If this reload fails, the slot stays null and the next show fails.
                loadRewardedAd(null);
            }
        });
        ad.show(activity, rewardItem -> isEarned[0] = true);
    }

    public interface LoadRewardedAdCallback {
        void onSucceed();
        void onFailed();
    }

    public interface ShowRewardedAdCallback {
        void onSucceed();
        void onCanceled();
        void onFailed();
    }
}
