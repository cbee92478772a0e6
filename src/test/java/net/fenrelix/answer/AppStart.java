/*
 * Order matters: the server port is known only after start, so the base URL property is set before
 * the app sends anything; DataHelper is filled before the activity starts so the activity finds
 * user, configs and consent in place; and the collected requests and scripts are printed only
 * after the looper has run.
 */
package net.fenrelix.answer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README): starts the app in its host, Robolectric, against the stand-in
 * server. Robolectric has already created TgApplication from the manifest; this starts the launcher
 * activity, runs the main looper for run.seconds and prints what the server got and what the game
 * was sent. Acting as the game, it hands DataHelper the user, configs and privacy consent found in
 * run.dir/game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File dir = new File(System.getProperty("run.dir", "run"));
        StubServer server = new StubServer();
        server.replyFrom(new File(dir, "server"));
        // server.start returns the port it listens on.
        System.setProperty("tgclient.base_url", "http://localhost:" + server.start() + "/");

        File game = new File(dir, "game");
        // Both files are optional; a missing one leaves DataHelper as init loaded it.
        if (new File(game, "user.json").exists()) DataHelper.setUser(read(new File(game, "user.json")));
        if (new File(game, "configs.json").exists()) DataHelper.setConfigs(read(new File(game, "configs.json")));
        // Consent is a marker file whose presence alone counts; without it setPrivacyAgreed(false)
        // stores false and Umeng stays unstarted.
        DataHelper.setPrivacyAgreed(new File(game, "privacy_agreed").exists());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity answering MAIN and LAUNCHER for this package is used; finding none
        // makes get(0) throw.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName() + ", launcher: " + info.activityInfo.name);
        Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup();

        long seconds = Long.parseLong(System.getProperty("run.seconds", "8"));
        // Each round advances the paused main looper by 100 ms and sleeps 20 ms so the TGClient
        // thread can deliver replies; the default 8 gives 80 rounds, 8 s of looper time and about
        // 1.6 s of wall time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("server got:");
        server.requests.forEach(r -> System.out.println("  " + r));
        System.out.println("sent to the game:");
        // Scripts for the game are read back from the CocosJS log tag.
        ShadowLog.getLogsForTag("CocosJS").forEach(l -> System.out.println("  " + l.msg));
        server.stop();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
