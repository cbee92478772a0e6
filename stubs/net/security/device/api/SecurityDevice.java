// Stand-in for Aliyun's device security SDK (a risk service, not rebuilt): once initialised, a
// session carries a device token made from the app key and the device; before that, code 10001.
package net.security.device.api;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

public class SecurityDevice {
    static final SecurityDevice INSTANCE = new SecurityDevice();
    String appKey;
    String packageName;

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.appKey = appKey;
        this.packageName = context.getPackageName();
    }

    public SecuritySession getSession() {
        if (appKey == null) {
            return new SecuritySession(10001, null);
        }
        // This token is just these fields in Base64, while Aliyun's comes from its service.
        String raw = appKey + "|" + packageName + "|" + Build.MODEL + "|" + System.currentTimeMillis();
        return new SecuritySession(10000, Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP));
    }
}
