// Stand-in for AnyThink's native ad (the ad service is not rebuilt): loading asks no network.
package com.anythink.nativead.api;

import android.content.Context;

public class ATNative {
    public ATNative(Context context, String placementId) {
    }

    public void load() {
    }
}
