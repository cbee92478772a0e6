// Stand-in for AnyThink's rewarded video ad (the ad service is not rebuilt): loading asks no network.
package com.anythink.rewardvideo.api;

import android.content.Context;

public class ATRewardVideoAd {
    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void load() {
    }
}
