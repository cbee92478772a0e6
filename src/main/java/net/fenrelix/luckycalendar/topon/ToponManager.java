/*
 * Keeps one preloaded TopOn ad per unit: each cache method builds the ad object for a unit, starts
 * its load and stores it in cachedAds right away, so an entry exists before loading finishes and a
 * later call for the same unit replaces it. The helpers turn ATAdInfo into values for reporting,
 * matching the network_firm and params fields of TGClient.trackAd.
 */
package net.fenrelix.luckycalendar.topon;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.nativead.api.ATNative;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * TopOn 广告：预加载并保存各广告位的广告
 */
public class ToponManager {
    public static final String TT_APP_ID = "5001121";
    public static final String UNIT_SPLASH = "b_splash";
    public static final String UNIT_SPLASH_TT_ID_DEFAULT = "887382976";
    public static final String UNIT_SPLASH_SOURCE_ID_DEFAULT = "splash_tt_default";
    public static final String UNIT_INT_FULLSCREEN_DEFAULT = "b_int_fullscreen";
    public static final String UNIT_RV_DEFAULT = "b_rv";
    public static final String UNIT_INT_DEFAULT = "b_int";
    public static final String UNIT_NATIVE_BIG_DEFAULT = "b_native_big";
    public static final String UNIT_NATIVE_SMALL_DEFAULT = "b_native_small";

    // 广告位 → 已加载的广告
    public static final Map<String, Object> cachedAds = new HashMap<>();

    public static void cacheFull(Context context, String unit) {
        // Full-screen units take the interstitial path.
        cacheInt(context, unit);
    }

    public static void cacheInt(Context context, String unit) {
        ATInterstitial ad = new ATInterstitial(context, unit);
        ad.load();
        cachedAds.put(unit, ad);
    }

    public static void cacheRv(Context context, String unit) {
        ATRewardVideoAd ad = new ATRewardVideoAd(context, unit);
        ad.load();
        cachedAds.put(unit, ad);
    }

    public static void cacheNative(Context context, String unit) {
        ATNative ad = new ATNative(context, unit);
        ad.load();
        cachedAds.put(unit, ad);
    }

    public static String getNetworkFirm(ATAdInfo info) {
        // The network firm id as a decimal string.
        return String.valueOf(info.getNetworkFirmId());
    }

    public static String getAdsParams(ATAdInfo info) {
        // Builds a JSON string with adsource_id and ecpm from info, in that order.
        JsonObject params = new JsonObject();
        params.addProperty("adsource_id", info.getAdsourceId());
        params.addProperty("ecpm", info.getEcpm());
        return params.toString();
    }

    // eCPM（元）换算为分
    public static double getEcpmFen(ATAdInfo info) {
        // For example 1.25 becomes 125.0; the value is not rounded.
        return info.getEcpm() * 100;
    }
}
