/*
 * Before each test it starts a new StubServer on a fresh port, points TGClient at it and resets
 * every static that TgApplication, DataHelper and ToponManager keep across tests; after each test
 * it destroys the started activities and stops the server. Work on TGClient's thread needs real
 * time, so the helpers pair main-looper steps with short sleeps.
 */
package net.fenrelix.answer.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.topon.ToponManager;
import net.fenrelix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as the manifest joins it (Robolectric creates TgApplication) against a fresh stand-in
 * server; the game's part (user, configs, consent) is handed to DataHelper by each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final StubServer server = new StubServer();
    final List<ActivityController<GameActivity>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Set before any request in the test, since baseUrl is read per request.
        System.setProperty("tgclient.base_url", "http://localhost:" + server.start() + "/");
        // Cleared so a value left by another test does not leak in.
        System.clearProperty("openinstall.data");
        // clear(true) clears synchronously, and init then reloads, so user and configs start from
        // empty prefs.
        DataHelper.spUtils.clear(true);
        DataHelper.init(RuntimeEnvironment.getApplication());
        // Reset to 0 since init reads the real install time.
        DataHelper.installTimeMs = 0;
        DataHelper.refreshAliyun = "";
        DataHelper.checkAppList = null;
        ToponManager.cachedAds.clear();
    }

    @After
    public void stopServer() {
        // Each started activity goes through pause, stop and destroy in lifecycle order.
        started.forEach(controller -> controller.pause().stop().destroy());
        server.stop();
    }

    GameActivity start() {
        // Kept so stopServer can tear it down.
        started.add(Robolectric.buildActivity(GameActivity.class).setup());
        return started.get(started.size() - 1).get();
    }

    // The host's part: Robolectric binds no service by itself, and its public folders lie outside
    // external storage unless set as on a device.
    static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the downloader's service by hand: its binder is registered so a bindService for
        // that component receives it.
        IBinder binder = Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up with a timed out failure after 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs due main-thread posts, such as TGClient callbacks, then sleeps so the
            // worker thread can progress.
            idle(10);
            Thread.sleep(10);
        }
    }

    // TGClient sends in order, so once this marker is answered every earlier request is in.
    void flush() throws InterruptedException {
        TGClient.trackReport("flush", null, null);
        waitFor(() -> server.bodies("track/report").stream().anyMatch(b -> b.contains("\"flush\"")));
        // The marker is removed so tests see only their own requests.
        server.requests.removeIf(r -> r.contains("\"flush\""));
    }

    // utilcode's ToastUtils shows its text in a view of its own
    static String toast() {
        // Runs pending posts first so a toast shown from a posted task is counted; returns null
        // when none was shown.
        idle(0);
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static List<String> scripts() {
        // Messages logged under CocosJS, in log order.
        return ShadowLog.getLogsForTag("CocosJS").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
