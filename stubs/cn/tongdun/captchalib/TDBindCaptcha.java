// Stand-in for the Tongdun captcha (a web challenge, not rebuilt): verify() reports ready, then a
// token for the server to check, on the main thread.
package cn.tongdun.captchalib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TDBindCaptcha {
    final CaptchaConfig config;
    final FMCaptchaCallBack callBack;

    TDBindCaptcha(CaptchaConfig config, FMCaptchaCallBack callBack) {
        this.config = config;
        this.callBack = callBack;
    }

    public static TDBindCaptcha init(Activity activity, CaptchaConfig config, FMCaptchaCallBack callBack) {
        return new TDBindCaptcha(config, callBack);
    }

    /**
     * Unlike the real captcha, which may call onFailed, this one always succeeds.
     */
    public void verify() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(callBack::onReady);
        handler.post(() -> callBack.onSuccess(config.partnerCode + "-" + UUID.randomUUID()));
    }
}
