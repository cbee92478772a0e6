/*
 * Robolectric tests of GameActivity, each beginning with start() from AppTest and steering it
 * through broadcasts, permission results, clicks, EventBus posts and canned server replies. Setup
 * happens mostly through DataHelper's static state (privacy consent, configs, user, install time),
 * which must be set before or right after start() depending on what the activity reads at launch.
 * Results are read back from server.bodies per path, from scripts(), from shown dialogs and from
 * DataHelper. Time is stepped with idle(ms) for delayed work, waitFor is used where work finishes
 * asynchronously, and flush() is called before asserting that a request was not sent or was sent
 * only once.
 */
package net.fenrelix.answer.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.anythink.core.api.AdError;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.bridge.CocosBridge;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.topon.ToponManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class GameActivityTest extends AppTest {
    /**
     * The Robolectric application, which the first test requires to be a TgApplication; package
     * queries and shadows below all go through it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsTheGameShell() throws Exception {
        assertTrue(app instanceof TgApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only the first resolved launcher activity is compared, so GameActivity must be the first
        // ACTION_MAIN/CATEGORY_LAUNCHER match in the package.
        assertEquals(GameActivity.class.getName(), app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);

        GameActivity activity = start();
        // Starting must publish both the activity and its mFrameLayout in CocosBridge's static
        // fields and leave that layout attached to a parent.
        assertSame(activity, CocosBridge.activity);
        assertSame(activity.mFrameLayout, CocosBridge.layout);
        assertNotNull(CocosBridge.layout.getParent());
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // The connectivity receiver is found by the action in its filter, not by its class, so any
        // receiver registered on the application for CONNECTIVITY_ACTION passes.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
        // Both startup requests finish asynchronously; the condition needs exactly one version
        // check and a page_home track report whose params are null.
        waitFor(() -> server.bodies("pkg/version/check").size() == 1 && server.bodies("track/report").contains("{\"event\":\"page_home\",\"params\":null}"));
    }

    @Test
    public void backKeyGoesToTheGame() {
        GameActivity activity = start();
        // Only the key-up is dispatched; it must be reported as consumed and must leave exactly
        // one script, the onBackPressed call.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("NativeBridge.onBackPressed()"), scripts());
    }

    @Test
    public void networkChangeReachesTheGameAfterOneSecond() {
        GameActivity activity = start();
        // With the network state left as it was at start, a broadcast produces no script even
        // after a full second, so only a change is passed on.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1000);
        assertTrue(scripts().isEmpty());

        // Clearing the active network makes the next broadcast a real change; idle(999) then
        // idle(1) pin the delay at exactly 1000 ms, and both flags of the report are false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(999);
        assertTrue(scripts().isEmpty());
        idle(1);
        assertEquals(List.of("NativeBridge.onNetworkChanged(false,false)"), scripts());
    }

    @Test
    public void permissionsWaitForConsentAndTwoMinutes() {
        GameActivity activity = start();
        // Without privacy consent nothing is requested, even 300 ms after start.
        idle(300);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        DataHelper.setPrivacyAgreed(true);
        // With consent but an install only 60 s old, calling requestPermissions() directly still
        // requests nothing.
        DataHelper.installTimeMs = System.currentTimeMillis() - 60 * 1000;
        activity.requestPermissions();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void storageFirstThenLocationOnceADay() {
        GameActivity activity = start();
        DataHelper.setPrivacyAgreed(true);
        // Consent is given after start, yet within 300 ms the first request asks for storage write
        // and phone state together, in that exact order (assertArrayEquals checks order).
        idle(300);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once those two are granted, the next call moves on to location with request code 1233;
        // an immediate second call adds no new request, so the last request object stays the same.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, ACCESS_COARSE_LOCATION);
        activity.requestPermissions();
        Object locationRequest = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1233, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.requestPermissions();
        assertSame(locationRequest, shadowOf(activity).getLastRequestedPermission());

        // Reporting the location grant (0 is PERMISSION_GRANTED) lets a simulated network location
        // with latitude 30.5 reach TgApplication.instance.location after idle(0).
        activity.onRequestPermissionsResult(1233, new String[]{ACCESS_COARSE_LOCATION}, new int[]{0});
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30.5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle(0);
        assertEquals(30.5, TgApplication.instance.location.getLatitude(), 0);
    }

    @Test
    public void inviteCodeFromInstallDataIsBoundOnce() throws Exception {
        // The openinstall.data property carries the install parameters whose invite_code ABC is
        // expected as the body of the bind request.
        System.setProperty("openinstall.data", "{\"invite_code\":\"ABC\"}");
        start();
        // The first start binds and sets has_bind_invite; the second start must see that flag and
        // send nothing, so after flush() exactly one bind body is recorded.
        waitFor(() -> DataHelper.spUtils.getBoolean("has_bind_invite"));
        start();
        flush();
        assertEquals(List.of("{\"invite_code\":\"ABC\"}"), server.bodies("v3/invite/bind"));
    }

    @Test
    public void fingerprintSyncSendsAppStatusesThenChecksUser() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        // com.installed is installed but never runs, com.running only appears as a running task's
        // base activity, and com.missing is neither; the sync must report them as 2, 1 and 0
        // respectively.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.running", "Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        String list = "{\"list\":[\"com.running\",\"com.installed\",\"com.missing\"]}";
        // The same list is served by app/check/list and also preloaded into
        // DataHelper.checkAppList.
        server.reply("app/check/list", "{\"code\":0,\"data\":" + list + "}");
        DataHelper.checkAppList = GsonUtils.fromJson(list, CheckAppList.class);
        // A refresh interval of 60000 ms, matched later by idle(60000).
        DataHelper.setConfigs("{\"aTongdunRefreshInterval\":60000}");
        DataHelper.setPrivacyAgreed(true);

        GameActivity activity = start();
        // Waiting for user/chk also guarantees the blackbox sync is done, since the user check
        // follows a successful sync only (see the failed-sync test below).
        waitFor(() -> server.bodies("user/chk").size() == 1);
        JsonObject sync = JsonParser.parseString(server.bodies("v3/device/sync/blackbox").get(0)).getAsJsonObject();
        assertTrue(sync.get("blackbox").getAsString().length() > 0);
        JsonObject apps = sync.getAsJsonObject("app_check_list");
        assertEquals(2, apps.get("com.running").getAsInt());
        assertEquals(1, apps.get("com.installed").getAsInt());
        assertEquals(0, apps.get("com.missing").getAsInt());
        // A successful sync stamps tongdun_refresh_time with a positive time, which the 30 s guard
        // reads.
        assertTrue(DataHelper.spUtils.getLong("tongdun_refresh_time") > 0);

        // a second sync within 30 s is skipped
        activity.initTongdun("again");
        // flush() lets any second request go out before the count is checked, so the count of 1
        // proves the skip.
        flush();
        assertEquals(1, server.bodies("v3/device/sync/blackbox").size());

        // the refresh comes back after the configured interval
        DataHelper.spUtils.put("tongdun_refresh_time", 0L);
        idle(60000);
        waitFor(() -> server.bodies("v3/device/sync/blackbox").size() == 2);
        assertTrue(server.bodies("v3/device/sync/blackbox").get(1).contains("\"scene\":\"mkt_auto\""));

        // and stops with the screen
        started.remove(0).pause().stop().destroy();
        assertFalse(activity.mHandler.hasCallbacks(activity.tongdunRunnable));
    }

    @Test
    public void failedFingerprintSyncCachesAdsWithoutUserCheck() throws Exception {
        // Reply code 1 makes the sync fail; ad caching still finishes (adsCached), but no user/chk
        // may be sent, which flush() confirms before the empty check.
        server.reply("v3/device/sync/blackbox", "{\"code\":1,\"msg\":\"no\"}");
        DataHelper.setPrivacyAgreed(true);
        GameActivity activity = start();
        waitFor(() -> activity.adsCached);
        flush();
        assertTrue(server.bodies("user/chk").isEmpty());
    }

    @Test
    public void aliyunTokenSyncThenUserCheck() throws Exception {
        // The blackbox sync fails here, so user/chk can only follow the token sync; a pending
        // refreshAliyun scene of login is sent with a non-empty token and then cleared.
        server.reply("v3/device/sync/blackbox", "{\"code\":1,\"msg\":\"no\"}");
        DataHelper.setPrivacyAgreed(true);
        DataHelper.refreshAliyun = "login";
        start();
        waitFor(() -> server.bodies("user/chk").size() == 1);
        JsonObject sync = JsonParser.parseString(server.bodies("v5/device/sync/token").get(0)).getAsJsonObject();
        assertEquals("login", sync.get("scene").getAsString());
        assertTrue(sync.get("token").getAsString().length() > 0);
        assertEquals("", DataHelper.refreshAliyun);
    }

    @Test
    public void adsCachedOnceByRiskLevel() {
        // aNativeShowBig and audit stay set for all three rounds.
        DataHelper.setConfigs("{\"aNativeShowBig\":1,\"audit\":1}");
        Set<String> low = Set.of(ToponManager.UNIT_INT_FULLSCREEN_DEFAULT, ToponManager.UNIT_RV_DEFAULT, ToponManager.UNIT_INT_DEFAULT,
                ToponManager.UNIT_NATIVE_BIG_DEFAULT, ToponManager.UNIT_NATIVE_SMALL_DEFAULT);
        Set<String> three = Set.of(ToponManager.UNIT_INT_FULLSCREEN_DEFAULT, ToponManager.UNIT_INT_DEFAULT, ToponManager.UNIT_NATIVE_BIG_DEFAULT);
        List<Set<String>> expected = List.of(low, three, Set.of());
        // Round risk 2 expects all five default units, risk 3 only the fullscreen interstitial,
        // the interstitial and the big native, risk 4 none; for example risk 3 reads
        // expected.get(1), the three-unit set.
        for (int risk = 2; risk <= 4; risk++) {
            DataHelper.setUser("{\"risk_level\":" + risk + "}");
            ToponManager.cachedAds.clear();
            GameActivity activity = start();
            activity.cacheAds();
            // The second cacheAds call, made after the risk drops to 1, must add nothing, so units
            // are chosen once per activity from the risk seen on the first call.
            DataHelper.getUser().setRisk_level(1);
            activity.cacheAds();
            assertEquals(expected.get(risk - 2), ToponManager.cachedAds.keySet());
        }
    }

    @Test
    public void splashSkippedByEachGate() {
        GameActivity activity = start();
        // Four calls under successively changed settings (audit, loginMode, a risk-4 user, an
        // install time of now) each emit one script, four in all, and none ever sets splashAd.
        DataHelper.setConfigs("{\"audit\":1}");
        activity.loadSplash();
        DataHelper.setConfigs("{\"loginMode\":1}");
        activity.loadSplash();
        DataHelper.setUser("{\"risk_level\":4,\"bind_wx\":true}");
        activity.loadSplash();
        DataHelper.setUser("{\"risk_level\":1,\"bind_wx\":true}");
        DataHelper.installTimeMs = System.currentTimeMillis();
        activity.loadSplash();
        assertEquals(4, scripts().size());
        assertNull(activity.splashAd);
    }

    @Test
    public void splashShowsAndTracksClickAndDismiss() throws Exception {
        DataHelper.setUser("{\"risk_level\":1}");
        // aSplashClickCloseEcpm is set to 800 for the whole test.
        DataHelper.setConfigs("{\"aSplashClickCloseEcpm\":800}");
        GameActivity activity = start();
        activity.loadSplash();
        // After 500 ms the ad is loaded: exactly one onSplashLoaded script and a visible
        // mSplashView.
        idle(500);
        assertEquals(List.of("NativeBridge.onSplashLoaded()"), scripts());
        assertEquals(View.VISIBLE, activity.mSplashView.getVisibility());
        // Clicking the ad's view hides the splash within 2000 ms, and mSplashView is dropped to
        // null within a further 3000 ms.
        activity.mSplashContainer.getChildAt(0).performClick();
        idle(2000);
        assertEquals(View.GONE, activity.mSplashView.getVisibility());
        idle(3000);
        assertNull(activity.mSplashView);
        // After the splash ends a recommend reward request follows, and the ad track log holds the
        // expose before the click, in that order.
        waitFor(() -> server.bodies("recommend/ownapp/reward").size() == 1);
        List<String> tracked = server.bodies("track/ad");
        assertTrue(tracked.get(0).contains("ad_expose") && tracked.get(1).contains("ad_click"));
    }

    @Test
    public void splashFailureOffersRecommendRewardWhenPositive() throws Exception {
        GameActivity activity = start();
        // A no-fill error is tracked as ad_get_error and asks for a recommend reward; with no
        // reply set for that path, no dialog appears.
        activity.onNoAdError(new AdError("4001", "no fill"));
        waitFor(() -> server.bodies("recommend/ownapp/reward").size() == 1);
        flush();
        assertTrue(server.bodies("track/ad").get(0).contains("ad_get_error"));
        assertNull(ShadowDialog.getLatestDialog());

        // Once the reply carries reward_yuan 1.5, a load timeout shows a RecommendRewardDialog
        // whose msg contains 1.5; the cast requires it to be a GameMsgDialog. The two failures
        // leave two scripts.
        server.reply("recommend/ownapp/reward", "{\"code\":0,\"data\":{\"reward_yuan\":1.5}}");
        activity.onAdLoadTimeout();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RecommendRewardDialog);
        assertTrue(((GameMsgDialog) ShadowDialog.getLatestDialog()).msg.contains("1.5"));
        assertEquals(2, scripts().size());
    }

    @Test
    public void qrPosterAsksForAlbumPermissionBeforeSaving() throws Exception {
        // aShareMode 1 selects the share_2 layout and hides share_1.
        DataHelper.setConfigs("{\"aShareMode\":1}");
        server.reply("v3/invite/myinfo", "{\"code\":0,\"data\":{\"invite_qrcode\":\"qr.png\"}}");
        GameActivity activity = start();
        activity.showShare();
        assertEquals(View.VISIBLE, activity.mShareView.findViewById(R.id.share_2).getVisibility());
        assertEquals(View.GONE, activity.mShareView.findViewById(R.id.share_1).getVisibility());
        // The invite_qrcode from the myinfo reply reaches mQrCodeUrl asynchronously, so the wait
        // must come before the save click.
        waitFor(() -> "qr.png".equals(activity.mQrCodeUrl));

        // Without album permission, save first shows a GameMsgDialog with the permission prompt;
        // only its confirm button requests READ_EXTERNAL_STORAGE, and nothing else.
        activity.mShareView.findViewById(R.id.share_2_save).performClick();
        GameMsgDialog dialog = (GameMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先授权相册权限，再保存二维码哦~", dialog.msg);
        dialog.confirmButton.performClick();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void invitePosterIsSharedToWechat() throws Exception {
        DataHelper.setUser("{\"nickname\":\"小明\",\"avatar\":\"a.png\"}");
        server.reply("v3/invite/myinfo", "{\"code\":0,\"data\":{\"invite_qrcode\":\"qr.png\"}}");
        GameActivity activity = start();
        activity.showShare();
        // share_name is built from the user's nickname, and share_msg must be a Spanned carrying
        // exactly two ForegroundColorSpan highlights.
        assertEquals("Hi, 我是小明", ((TextView) activity.mShareView.findViewById(R.id.share_name)).getText().toString());
        Spanned msg = (Spanned) ((TextView) activity.mShareView.findViewById(R.id.share_msg)).getText();
        assertEquals(2, msg.getSpans(0, msg.length(), ForegroundColorSpan.class).length);
        waitFor(() -> "qr.png".equals(activity.mQrCodeUrl));

        // The share button goes through JShareInterface.share, whose first JShare log line must
        // name Wechat and share type 2.
        activity.mShareView.findViewById(R.id.share_btn).performClick();
        assertTrue(ShadowLog.getLogsForTag("JShare").get(0).msg.startsWith("share to Wechat, type 2"));
    }

    @Test
    public void serverCommandsReachTheirJobs() throws Exception {
        start();
        DataHelper.setPrivacyAgreed(true);
        // Each command is answered before the next is sent: 400 gives one script, 1000004 a
        // user/chk, 1000001 a blackbox sync and 1000002 a token sync (each using the data string
        // as scene), and 1000003 a recommend/ownapp/app request.
        command(400, "null");
        waitFor(() -> scripts().size() == 1);
        command(1000004, "null");
        waitFor(() -> server.bodies("user/chk").size() == 1);
        command(1000001, "\"s1\"");
        waitFor(() -> server.bodies("v3/device/sync/blackbox").size() == 1);
        assertTrue(server.bodies("v3/device/sync/blackbox").get(0).contains("\"scene\":\"s1\""));
        command(1000002, "\"s2\"");
        waitFor(() -> server.bodies("v5/device/sync/token").size() == 1);
        assertTrue(server.bodies("v5/device/sync/token").get(0).contains("\"scene\":\"s2\""));
        command(1000003, "null");
        waitFor(() -> server.bodies("recommend/ownapp/app").size() == 1);
    }

    // a reply carrying a server command
    void command(int code, String data) {
        // The reply is queued before the request, so this track call's response carries the event
        // with the given code and data; the cmd/cmd call exists only to receive it.
        server.reply("recommend/ownapp/track", "{\"code\":0,\"event\":{\"code\":" + code + ",\"data\":" + data + "}}");
        TGClient.recommendOwnappTrack("cmd", "cmd", null);
    }
}
