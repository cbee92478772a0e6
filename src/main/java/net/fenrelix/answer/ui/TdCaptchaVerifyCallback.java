/*
 * Receives the server's captcha verification result for RetryCaptchaCallback; it takes no further
 * action on either success or failure.
 */
package net.fenrelix.answer.ui;

import net.fenrelix.luckycalendar.api.model.IDataBack;

class TdCaptchaVerifyCallback extends IDataBack<Object> {
    final RetryCaptchaCallback captchaCallback;

    TdCaptchaVerifyCallback(RetryCaptchaCallback callback) {
        this.captchaCallback = callback;
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onFailure(Throwable error, int code, String msg) {
    }
}
