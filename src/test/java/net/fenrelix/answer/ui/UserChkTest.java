/*
 * Tests how GameActivity acts on the user/chk reply. userChk(data) queues a reply with code 0 and
 * the given raw JSON data, starts the activity and calls userChk() directly, and waitForMsgDialog
 * waits for the resulting GameMsgDialog. The cases cover a plain app notice, an update download,
 * the play notice, the real-name, risk and source fields, and the captcha retry rule.
 */
package net.fenrelix.answer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonParser;

import net.fenrelix.luckycalendar.app.DataHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UserChkTest extends AppTest {

    GameActivity userChk(String data) {
        // data is inserted into the reply unquoted, so callers must pass a JSON value.
        server.reply("user/chk", "{\"code\":0,\"data\":" + data + "}");
        GameActivity activity = start();
        activity.userChk();
        return activity;
    }

    GameMsgDialog waitForMsgDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameMsgDialog);
        return (GameMsgDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void appNoticeIsAcknowledged() throws Exception {
        userChk("{\"app_notice\":\"请注意\"}");
        GameMsgDialog dialog = waitForMsgDialog();
        assertEquals("请注意", dialog.msg);
        // An app notice without new_app can only be acknowledged: cancel is hidden and confirm
        // closes the dialog.
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appNoticeDownloadsAndInstallsTheApk() throws Exception {
        bindDownloadService();
        server.reply("new.apk", "APK");
        String app = "{\"apk\":\"" + System.getProperty("tgclient.base_url") + "new.apk\",\"package\":\"p\",\"name\":\"n\",\"app\":\"a\"}";
        userChk("{\"app_notice\":\"有新版本\",\"new_app\":" + app + "}");
        GameMsgDialog dialog = waitForMsgDialog();
        // With new_app present, confirm reads 下载 and starts a download of apk from the test
        // server; the install intent starts later, hence the wait before its APK MIME type is
        // read.
        assertEquals("下载", dialog.confirmButton.getText().toString());
        dialog.confirmButton.performClick();
        assertEquals("开始下载", toast());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    @Test
    public void playNoticeRestMovesTheGameToBack() throws Exception {
        GameActivity activity = userChk("{\"play_notice\":\"玩太久了\"}");
        GameMsgDialog dialog = waitForMsgDialog();
        // The play notice's confirm reads 休息一下 and moves the task to the back.
        assertEquals("休息一下", dialog.confirmButton.getText().toString());
        dialog.confirmButton.performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void realNameNoticeSourceAndRiskAreApplied() throws Exception {
        DataHelper.setUser("{\"risk_level\":1}");
        // Starting from risk 1, r_l 4 overwrites the stored risk level, wf is stored as
        // user_source, check_real_name shows a RzShimingDialog, and r_a notice fills
        // activity.dialog from r_a_d; adsCached is awaited before any of this is checked.
        GameActivity activity = userChk("{\"check_real_name\":\"1\",\"r_a\":\"notice\",\"r_l\":4,\"r_a_d\":{\"title\":\"T\",\"content\":\"C\"},\"wf\":\"w1\"}");
        waitFor(() -> activity.adsCached);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RzShimingDialog && d.isShowing()));
        assertTrue(activity.dialog.isShowing());
        assertEquals("T", activity.dialog.titleView.getText().toString());
        assertEquals("C", activity.dialog.msgView.getText().toString());
        assertEquals("w1", DataHelper.spUtils.getString("user_source"));
        assertEquals(4, DataHelper.getUser().getRisk_level());
    }

    @Test
    public void riskCaptchaTokenIsVerifiedAndShownAgainOn1001() throws Exception {
        GameActivity activity = userChk("{\"r_a\":\"captcha\",\"r_l\":2}");
        // r_a captcha runs TDBindCaptcha, whose token goes to v3/td/captcha/verify with scene
        // u_chk, after which DataHelper.rskInfo.ra is cleared.
        waitFor(() -> server.bodies("v3/td/captcha/verify").size() == 1);
        String body = server.bodies("v3/td/captcha/verify").get(0);
        assertEquals("u_chk", JsonParser.parseString(body).getAsJsonObject().get("scene").getAsString());
        assertTrue(JsonParser.parseString(body).getAsJsonObject().get("token").getAsString().length() > 0);
        assertEquals("", DataHelper.rskInfo.ra);

        // Only error 1001 retries: 1002 sends nothing, while 1001 causes exactly one more verify,
        // so after flush() the count stays at 2.
        RetryCaptchaCallback retry = new RetryCaptchaCallback(new UserChkCallback(activity));
        retry.onFailed(1002, "closed");
        retry.onFailed(1001, "timeout");
        waitFor(() -> server.bodies("v3/td/captcha/verify").size() == 2);
        flush();
        assertEquals(2, server.bodies("v3/td/captcha/verify").size());
    }
}
