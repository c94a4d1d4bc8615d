/*
 * Shows rewarded ads through the bridge and checks that the reload after dismissal lets a second
 * ad show, and that asking again too soon fails.
 */
package com.welveto.hacksla_android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdvertisementTest extends AppTest {

    @Test
    public void rewardedAdLoadedAtStartIsEarnedAndTheNextOneIsLoaded() throws Exception {
        MainActivity activity = start();

        bridge(activity).showRewardedAd("onRewarded");
        assertEquals("succeed", pageResult(activity, "onRewarded"));

        bridge(activity).showRewardedAd("onRewardedAgain");
        assertEquals("succeed", pageResult(activity, "onRewardedAgain"));
    }

    @Test
    public void rewardedAdAskedBeforeTheNextOneLoadedFails() throws Exception {
        MainActivity activity = start();

        bridge(activity).showRewardedAd("onRewarded");
        // Queued right behind the first show with no idle in between, so the slot is still empty
        // when it runs.
        bridge(activity).showRewardedAd("onRewardedTooSoon");
        assertEquals("failed", pageResult(activity, "onRewardedTooSoon"));
    }
}
