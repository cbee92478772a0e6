// Stand-in for the Tongdun captcha SDK's callback.
package cn.tongdun.captchalib;

public interface FMCaptchaCallBack {
    void onReady();

    void onSuccess(String token);

    void onFailed(int errorCode, String msg);
}
