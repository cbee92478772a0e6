/*
 * Builds an install intent for an apk at a path, routed through FileProvider7.
 */
package net.fenrelix.luckycalendar.utils;

import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

import net.fenrelix.answer.TgApplication;

public class IntentUtils {

    /**
     * 安装 apk 的 Intent；路径为空时返回 null
     */
    public static Intent getInstallIntent(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-activity context; the URI is created with
        // the application as its context and write access granted.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProvider7.setIntentDataAndType(TgApplication.instance, intent, "application/vnd.android.package-archive", new File(path), true);
        return intent;
    }
}
