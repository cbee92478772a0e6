/*
 * Reads the server's user check response and drives the prompts it calls for on GameActivity. An
 * app notice takes priority and returns early, showing either a plain notice or a download offer,
 * and on that path cacheAds is not reached. Otherwise the rest notice, real-name dialog, risk
 * action and source tag are each applied when present, and cacheAds runs at the end. The risk
 * action is stored in DataHelper.rskInfo and opens either the SDK captcha with
 * RetryCaptchaCallback or a warning dialog. Failures and parse exceptions also end in cacheAds.
 */
package net.fenrelix.answer.ui;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.RskInfo;

class UserChkCallback extends IDataBack<JsonObject> {
    final GameActivity activity;

    UserChkCallback(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void onSuccess(JsonObject data) {
        LogUtils.d("Tongdun userChk", GsonUtils.toJson(data));
        // A null body skips all prompts but still reaches cacheAds.
        if (data != null) {
            try {
                // app弹窗
                if (data.has("app_notice")) {
                    // A JSON null here makes getAsString throw; the catch swallows the exception
                    // and execution goes straight to cacheAds.
                    String appNotice = data.get("app_notice").getAsString();
                    if (!TextUtils.isEmpty(appNotice)) {
                        String url = "";
                        String pkg = "";
                        String platform = "";
                        String name = "";
                        // new_app must be an object with apk, package, name and app fields. Any
                        // missing field throws, which abandons the remaining prompts but not
                        // cacheAds.
                        if (data.has("new_app") && !data.get("new_app").isJsonNull()) {
                            JsonObject app = data.get("new_app").getAsJsonObject();
                            url = app.get("apk").getAsString();
                            pkg = app.get("package").getAsString();
                            name = app.get("name").getAsString();
                            platform = app.get("app").getAsString();
                        }

                        // No APK URL gives a plain notice; a URL turns the notice into a download
                        // offer.
                        if (TextUtils.isEmpty(url)) {
                            new GameMsgDialog(this.activity)
                                    .setTitle("温馨提示")
                                    .setMsg(appNotice)
                                    .showCancel(false)
                                    .setConfirmText("我知道了")
                                    .setOnConfirmListener(new AckClickListener(this))
                                    .show();
                        } else {
                            // download
                            String downloadUrl = url;
                            // Uses the copied downloadUrl because url is reassigned above and so
                            // cannot be captured by the lambda.
                            new GameMsgDialog(this.activity)
                                    .setTitle("温馨提示")
                                    .setMsg(appNotice)
                                    .showCancel(true)
                                    .setCancelText("取消")
                                    .setConfirmText("下载")
                                    .setOnCancelListener(view -> {
                                        return false;
                                    })
                                    .setOnConfirmListener(view -> {
                                        final String path = PathUtils.getExternalDownloadsPath();
                                        // Uses the same directory and tag as
                                        // GameActivity.downloadApp; InstallApkDownloadListener
                                        // starts the installer when the download finishes.
                                        FileDownloader.getImpl().create(downloadUrl)
                                                .setPath(path, true)
                                                .setCallbackProgressTimes(300)
                                                .setMinIntervalUpdateSpeed(400)
                                                .setTag("apk_download_1")
                                                .setListener(new InstallApkDownloadListener(this))
                                                .start();
                                        ToastUtils.showShort("开始下载");
                                        return true;
                                    })
                                    .show();
                        }
                        // Returning here skips every later prompt and the cacheAds call below for
                        // this response.
                        return;
                    }
                }

                // 防沉迷弹窗
                if (data.has("play_notice")) {
                    String playNotice = data.get("play_notice").getAsString();
                    if (!TextUtils.isEmpty(playNotice)) {
                        // Confirming this rest notice moves the whole task to the background.
                        new GameMsgDialog(this.activity)
                                .setTitle("温馨提示")
                                .setMsg(playNotice)
                                .showCancel(false)
                                .setConfirmText("休息一下")
                                .setOnConfirmListener(new MoveToBackClickListener(this))
                                .show();
                    }
                }

                // 实名认证
                if (data.has("check_real_name") && "1".equalsIgnoreCase(data.get("check_real_name").getAsString())) {
                    // 去验证实名认证弹窗
                    new RzShimingDialog(this.activity).show();
                }

                // 强制验证码
                DataHelper.rskInfo = null;
                // rskInfo was cleared just above, so a response without a non-empty r_a leaves no
                // pending risk action.
                if (data.has("r_a")) {
                    String ra = data.get("r_a").getAsString();
                    if (!TextUtils.isEmpty(ra)) {
                        RskInfo rskInfo = new RskInfo();
                        rskInfo.ra = ra;
                        if (data.has("r_l")) {
                            // r_l also overwrites the cached user's risk level, which the cacheAds
                            // call below and loadSplash read to choose ad units.
                            rskInfo.rl = data.get("r_l").getAsInt();
                            if (DataHelper.getUser() != null) {
                                DataHelper.getUser().setRisk_level(rskInfo.rl);
                            }
                        }
                        if (data.has("r_a_d")) {
                            JsonObject raD = data.get("r_a_d").getAsJsonObject();
                            if (raD != null) {
                                if (raD.has("content")) {
                                    rskInfo.raContent = raD.get("content").getAsString();
                                }
                                if (raD.has("title")) {
                                    rskInfo.raTitle = raD.get("title").getAsString();
                                }
                            }
                        }
                        DataHelper.rskInfo = rskInfo;
                        // A captcha action opens the SDK captcha with its close button hidden, and
                        // RetryCaptchaCallback clears ra once it succeeds. A notice action shows a
                        // warning dialog with the stored title and content. Other values are
                        // stored but trigger nothing here.
                        if ("captcha".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                            activity.showCaptcha(true, new RetryCaptchaCallback(this));
                        } else if ("notice".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                            // 自定义弹窗

                            activity.showWarningDialog(DataHelper.rskInfo.raTitle, DataHelper.rskInfo.raContent, () -> {
                                return true;
                            });
                        }
                    }
                }

                // 渠道标记
                if (data.has("wf")) {
                    String wf = data.get("wf").getAsString();
                    // Stores the wf value as the user source through the application.
                    TgApplication.instance.saveUserSource(wf);
                }
            } catch (Exception e) {
            }
        }
        // Reached on every success path except the app-notice return, including after a swallowed
        // parsing exception.
        this.activity.cacheAds();
    }

    @Override
    public void onFailure(Throwable error, int code, String msg) {
        LogUtils.d("userChk", msg);
        // A failed check still loads ads, so a server error does not block them.
        this.activity.cacheAds();
    }
}
