/*
 * Sends a share to the platform named Wechat through JShare; the outcome goes to the listener.
 */
package net.fenrelix.luckycalendar.app;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.ShareParams;

/**
 * 极光分享
 */
public class ShareHelper {
    public static final String WECHAT = "Wechat";

    public static void shareWx(ShareParams params, PlatActionListener listener) {
        JShareInterface.share(WECHAT, params, listener);
    }
}
