// Stand-in for JShare (the share service and WeChat are not rebuilt): a share is logged (tag
// "JShare") and reported complete on the main thread.
package cn.jiguang.share.android.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class JShareInterface {

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        Platform platform = new Platform(platformName);
        String image = params.imageData == null ? "none" : params.imageData.getWidth() + "x" + params.imageData.getHeight();
        Log.i("JShare", "share to " + platformName + ", type " + params.shareType + ", image " + image);
        // Unlike JShare, which can report onError or onCancel, this always calls onComplete.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, 0, new HashMap<>()));
    }
}
