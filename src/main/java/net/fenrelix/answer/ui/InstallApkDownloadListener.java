/*
 * Handles the download of the APK offered by UserChkCallback's notice dialog. On completion it
 * shows a toast, asks IntentUtils for an install intent for the saved file and starts it from the
 * application instance. A null intent skips installing, and any exception is only printed.
 */
package net.fenrelix.answer.ui;

import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.luckycalendar.utils.IntentUtils;

class InstallApkDownloadListener extends FileDownloadSampleListener {
    final UserChkCallback callback;

    InstallApkDownloadListener(UserChkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        ToastUtils.showShort("下载成功");
        // 安装
        try {
            Intent intent = IntentUtils.getInstallIntent(task.getTargetFilePath());
            if (intent != null) {
                TgApplication.instance.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        super.warn(task);
    }
}
