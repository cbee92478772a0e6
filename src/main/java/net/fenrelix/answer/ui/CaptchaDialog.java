/*
 * Guards an action with a captcha: the confirm button asks GameActivity to show the captcha with
 * this object as its callback, a token is checked by the server under the given scene, and every
 * outcome ends in one onCaptchaResult call.
 */
package net.fenrelix.answer.ui;

import cn.tongdun.captchalib.FMCaptchaCallBack;

import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;

/**
 * 安全验证：验证码通过后由服务端校验 token，结果交给 OnCaptchaListener
 */
public class CaptchaDialog extends GameMsgDialog implements FMCaptchaCallBack {
    final String scene;
    OnCaptchaListener captchaListener;

    public CaptchaDialog(GameActivity activity, String scene) {
        super(activity);
        this.scene = scene;
        setTitle("安全验证")
                .setMsg("请先完成安全验证")
                .showCancel(false)
                .setConfirmText("去验证")
                .setOnConfirmListener(v -> {
                    activity.showCaptcha(false, this);
                    // Returning false lets the dialog close after the click; GameMsgDialog stays
                    // open only when the listener returns true.
                    return false;
                });
    }

    public void setCaptchaListener(OnCaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onSuccess(String token) {
        // Only a server reply with code 0 counts as passed; a nonzero code or a failed request
        // both report false.
        TGClient.v3TdCaptchaVerify(scene, token, new IDataBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                onResult(true);
            }

            @Override
            public void onFailure(Throwable error, int code, String msg) {
                onResult(false);
            }
        });
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        onResult(false);
    }

    void onResult(boolean passed) {
        // With no listener set the result is dropped.
        if (captchaListener != null) {
            captchaListener.onCaptchaResult(passed);
        }
    }

    public interface OnCaptchaListener {
        void onCaptchaResult(boolean passed);
    }
}
