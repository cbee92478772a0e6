// Stand-in for AnyThink's splash ad (the ad service is not rebuilt): loading succeeds, show() puts
// a plain ad view into the container, a click on it is reported, and it is dismissed after 5 s.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;

import java.util.Map;

public class ATSplashAd {
    final ATMediationRequestInfo requestInfo;
    final ATSplashAdListener listener;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean ready;

    /**
     * The fetchAdTimeout is ignored, so onAdLoadTimeout never fires, unlike AnyThink, where the
     * timeout bounds loading.
     */
    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo, ATSplashAdListener listener, int fetchAdTimeout) {
        this.requestInfo = requestInfo;
        this.listener = listener;
    }

    /**
     * Local extras are dropped here, unlike AnyThink, which reads them for the request.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(false);
        });
    }

    public void show(Activity activity, ViewGroup container) {
        // The eCPM is fixed at 8.0.
        ATAdInfo info = new ATAdInfo(requestInfo.networkFirmId, requestInfo.adSourceId, 8.0);
        TextView adView = new TextView(activity);
        adView.setText("广告");
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.BLACK);
        adView.setBackgroundColor(Color.rgb(255, 200, 60));
        adView.setOnClickListener(v -> listener.onAdClick(info));
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ready = false;
        listener.onAdShow(info);
        handler.postDelayed(() -> {
            container.removeView(adView);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        }, 5000);
    }
}
