/*
 * Sends analytics events to MobclickAgent only once DataHelper reports privacy consent; before
 * that, both overloads drop the event without recording or queuing it.
 */
package net.fenrelix.luckycalendar.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import net.fenrelix.luckycalendar.app.DataHelper;

/**
 * 友盟统计
 */
public class AnalyticsUtils {
    public static void onEvent(Context context, String event_id) {
        if (!DataHelper.hasPrivacyAgreed()) {
            return;
        }
        MobclickAgent.onEvent(context, event_id);
    }

    /**
     * Same consent gate, but also forwards the string key-value attributes with the event.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        if (!DataHelper.hasPrivacyAgreed()) {
            return;
        }
        MobclickAgent.onEvent(context, eventId, values);
    }
}
