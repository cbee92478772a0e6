/*
 * One-button notice giving the number of too-fast answers; confirming runs onConfirm and lets the
 * dialog close.
 */
package net.fenrelix.answer.ui;

import android.content.Context;

/**
 * 答题速度过快提示，确认后执行 onConfirm
 */
public class SpeedWarningDialog extends GameMsgDialog {

    public SpeedWarningDialog(Context context, int times, Runnable onConfirm) {
        super(context);
        setTitle("温馨提示")
                .setMsg("检测到你答题速度过快 " + times + " 次，请放慢速度认真答题")
                .showCancel(false)
                .setConfirmText("我知道了")
                .setOnConfirmListener(v -> {
                    // Called without a null check, so onConfirm must be non-null whenever the
                    // dialog is shown.
                    onConfirm.run();
                    return false;
                });
    }
}
