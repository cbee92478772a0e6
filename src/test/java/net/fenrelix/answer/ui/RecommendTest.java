/*
 * Tests the recommended-app flow: posting MessageEvent 1000003 makes GameActivity fetch an app
 * from recommend/ownapp/app, download its APK through the bound download service, and offer it in
 * a RecommendDialog. The get button closes the dialog and starts an APK install intent, the
 * give-up button closes it, and each show, download and reject is tracked in order.
 */
package net.fenrelix.answer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import net.fenrelix.answer.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RecommendTest extends AppTest {

    @Test
    public void recommendedAppIsDownloadedThenOffered() throws Exception {
        bindDownloadService();
        server.reply("x.apk", "APK");
        // The download URL points at the test server's own base URL, so the x.apk reply is what
        // gets downloaded.
        String url = System.getProperty("tgclient.base_url") + "x.apk";
        server.reply("recommend/ownapp/app", "{\"code\":0,\"data\":{\"aid\":\"a1\",\"app_name\":\"X\",\"logo\":\"\",\"max_reward_yuan\":5,\"package\":\"com.x\",\"download_url\":\"" + url + "\"}}");
        GameActivity activity = start();
        EventBus.getDefault().post(new MessageEvent(1000003, null));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RecommendDialog);
        assertEquals("下载成功", toast());
        RecommendDialog dialog = (RecommendDialog) ShadowDialog.getLatestDialog();
        assertEquals("¥5元", dialog.appReward.getText().toString());
        dialog.getView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());

        // A second dialog built from the same appInfo is shown and rejected, so the track log must
        // read show, download, show, reject in exactly that order.
        RecommendDialog again = new RecommendDialog(activity, dialog.appInfo);
        again.show();
        again.giveupView.performClick();
        assertFalse(again.isShowing());
        flush();
        assertEquals(List.of("{\"aid\":\"a1\",\"action\":\"show\"}", "{\"aid\":\"a1\",\"action\":\"download\"}", "{\"aid\":\"a1\",\"action\":\"show\"}",
                "{\"aid\":\"a1\",\"action\":\"reject\"}"), server.bodies("recommend/ownapp/track"));
    }
}
