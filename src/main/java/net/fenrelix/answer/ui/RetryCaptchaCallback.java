/*
 * Handles the result of the SDK captcha that UserChkCallback forces. On success it clears the
 * pending risk action and sends the token for server verification under the u_chk scene. On
 * failure code 1001 it reopens the captcha with itself as handler, so that case repeats until
 * another outcome occurs.
 */
package net.fenrelix.answer.ui;

import cn.tongdun.captchalib.FMCaptchaCallBack;

import com.blankj.utilcode.util.LogUtils;

import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.app.DataHelper;

class RetryCaptchaCallback implements FMCaptchaCallBack {
    final UserChkCallback callback;

    RetryCaptchaCallback(UserChkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onSuccess(final String token) {
        LogUtils.d("Tongdun", "showCaptcha onSuccess: " + token);
        DataHelper.rskInfo.ra = "";
        // 后台验证
        TGClient.v3TdCaptchaVerify("u_chk", token, new TdCaptchaVerifyCallback(this));
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        LogUtils.d("Tongdun", "showCaptcha onFailed: " + errorMsg);
        if (errorCode == 1001) {
            callback.activity.showCaptcha(true, this);
        }
    }
}
