/*
 * Checks that AnalyticsUtils forwards events to Umeng only after privacy consent: a Robolectric
 * shadow replaces MobclickAgent's two onEvent forms and records each call as a string in a static
 * list.
 */
package net.fenrelix.answer.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.utils.AnalyticsUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = AnalyticsTest.ShadowMobclickAgent.class)
public class AnalyticsTest extends AppTest {

    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static, so it outlives a single test and must be cleared at the start of the test.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            events.add(eventId);
        }

        @Implementation
        protected static void onEvent(Context context, String eventId, Map<String, String> values) {
            // The map is appended in its toString form, e.g. lc_splash with {action=onAdShow}
            // gives lc_splash{action=onAdShow}.
            events.add(eventId + values);
        }
    }

    @Test
    public void eventsReachUmengOnlyAfterConsent() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMobclickAgent.events.clear();
        AnalyticsUtils.onEvent(context, "before");
        AnalyticsUtils.onEvent(context, "before", Collections.singletonMap("k", "v"));
        // Setup cleared the prefs, so no consent is stored yet.
        assertEquals(0, ShadowMobclickAgent.events.size());

        // Storing consent is enough; the next calls reach the shadow in call order.
        DataHelper.setPrivacyAgreed(true);
        AnalyticsUtils.onEvent(context, "after");
        AnalyticsUtils.onEvent(context, "lc_splash", Collections.singletonMap("action", "onAdShow"));
        assertEquals(List.of("after", "lc_splash{action=onAdShow}"), ShadowMobclickAgent.events);
    }
}
