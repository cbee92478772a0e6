/*
 * Drives the game's dialogs inside a started GameActivity and checks what they show, when they
 * close and what they send, using toasts, ShadowDialog and the StubServer's recorded bodies. Two
 * closing rules meet here: GameMsgDialog stays open when its listener returns true, while
 * RzFangchenmiDialog closes on true.
 */
package net.fenrelix.answer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.fenrelix.core.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends AppTest {

    @Test
    public void realNameSendsNothingWithoutNameOrId() throws Exception {
        RzShimingDialog dialog = new RzShimingDialog(start());
        dialog.show();
        dialog.actionView.performClick();
        // An empty name is caught first, before the id is looked at.
        assertEquals("请输入你的真实姓名", toast());
        dialog.nameView.setText("张三");
        dialog.actionView.performClick();
        assertEquals("请输入你的身份证号码", toast());
        // flush waits until every earlier request has arrived, so an empty list proves none was
        // sent.
        flush();
        assertTrue(server.bodies("user/checkrealname").isEmpty());
    }

    @Test
    public void realNameClosesOnlyOnSuccess() throws Exception {
        // The failure toast shows msg followed by the code in brackets.
        server.reply("user/checkrealname", "{\"code\":500,\"msg\":\"号码有误\"}");
        RzShimingDialog dialog = new RzShimingDialog(start());
        dialog.show();
        dialog.nameView.setText("张三");
        dialog.idView.setText("110101199001011234");
        dialog.actionView.performClick();
        // waitFor is needed because the reply arrives through TGClient's worker thread.
        waitFor(() -> "号码有误[500]".equals(toast()));
        assertTrue(dialog.isShowing());

        server.reply("user/checkrealname", "{\"code\":0}");
        dialog.actionView.performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("实名认证成功", toast());
        // The second body is the successful attempt; keys appear in the order TGClient passes
        // them.
        assertEquals("{\"name\":\"张三\",\"id_card\":\"110101199001011234\"}", server.bodies("user/checkrealname").get(1));
    }

    @Test
    public void warningDialogShowsOneAtATime() {
        GameActivity activity = start();
        activity.showWarningDialog("A", "a", () -> true);
        RzFangchenmiDialog first = activity.dialog;
        // A second call dismisses the first dialog and replaces activity.dialog.
        activity.showWarningDialog("B", "b", () -> true);
        assertFalse(first.isShowing());
        assertEquals("B", activity.dialog.titleView.getText().toString());
        // The listener returns true, so the click closes the dialog.
        activity.dialog.actionView.performClick();
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void speedWarningWaitsForCaptchaAndRunsConfirm() {
        GameActivity activity = start();
        activity.isCaptchaShowing = true;
        // While a captcha shows, no dialog is created at all, so the null onConfirm is never run.
        activity.showSpeedWarningDialog(3, null);
        assertNull(ShadowDialog.getLatestDialog());

        activity.isCaptchaShowing = false;
        boolean[] confirmed = {false};
        activity.showSpeedWarningDialog(3, () -> confirmed[0] = true);
        GameMsgDialog dialog = (GameMsgDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.msgView.getText().toString().contains("3"));
        assertTrue(activity.isSpeedWarningShowing);
        dialog.confirmButton.performClick();
        // Lets posted main-thread work run before the flags are checked.
        idle(0);
        assertTrue(confirmed[0]);
        assertFalse(activity.isSpeedWarningShowing);
    }

    @Test
    public void adCaptchaReportsTheServerVerdict() throws Exception {
        GameActivity activity = start();
        List<Boolean> results = new ArrayList<>();
        // With no reply configured, the StubServer's default answer passes verification.
        activity.showCaptcha(results::add);
        ((GameMsgDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor(() -> results.size() == 1);
        assertTrue(results.get(0));
        // The one-argument showCaptcha sends scene ad_rv.
        assertTrue(server.bodies("v3/td/captcha/verify").get(0).contains("\"scene\":\"ad_rv\""));

        // A nonzero code now makes the same flow report false.
        server.reply("v3/td/captcha/verify", "{\"code\":1,\"msg\":\"no\"}");
        activity.showCaptcha(results::add);
        ((GameMsgDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor(() -> results.size() == 2);
        assertFalse(results.get(1));
    }

    @Test
    public void antiAddictionClosesOnListenerOrClose() {
        // An empty title falls back to the default checked below.
        RzFangchenmiDialog dialog = new RzFangchenmiDialog(start(), "", "休息");
        dialog.show();
        assertEquals("防沉迷提示", dialog.titleView.getText().toString());
        assertEquals("休息", dialog.msgView.getText().toString());
        dialog.actionView.performClick();
        // A listener returning false keeps the dialog open.
        dialog.setOnConfirmListener(() -> false);
        dialog.actionView.performClick();
        assertTrue(dialog.isShowing());
        dialog.setOnConfirmListener(() -> true);
        dialog.actionView.performClick();
        assertFalse(dialog.isShowing());

        dialog.show();
        // The close view dismisses regardless of any listener.
        dialog.findViewById(R.id.rz_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void msgDialogHidesEmptyPartsAndStaysOpenOnTrue() {
        GameActivity activity = start();
        // No message and an empty title both hide their views; with cancel hidden the confirm
        // button loses its left margin.
        GameMsgDialog dialog = new GameMsgDialog(activity).setTitle("").showCancel(false).setOnConfirmListener(v -> true);
        dialog.show();
        assertEquals(View.GONE, dialog.titleView.getVisibility());
        assertEquals(View.GONE, dialog.msgView.getVisibility());
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) dialog.confirmButton.getLayoutParams()).leftMargin);
        // A listener returning true keeps this dialog open.
        dialog.confirmButton.performClick();
        assertTrue(dialog.isShowing());

        GameMsgDialog plain = new GameMsgDialog(activity).setTitle("T").setMsg("M");
        plain.show();
        assertEquals(View.VISIBLE, plain.titleView.getVisibility());
        // Cancel closes the dialog without any listener set.
        plain.cancelButton.performClick();
        assertFalse(plain.isShowing());
    }
}
