// Stand-in for AnyThink's interstitial ad (the ad service is not rebuilt): loading asks no network.
package com.anythink.interstitial.api;

import android.content.Context;

public class ATInterstitial {
    public ATInterstitial(Context context, String placementId) {
    }

    public void load() {
    }
}
