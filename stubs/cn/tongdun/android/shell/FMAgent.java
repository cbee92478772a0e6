// Stand-in for the Tongdun device-fingerprint SDK (not served here): the blackbox is made from the
// inputs and the device, and handed to the callback on a worker thread.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.util.Map;

import cn.tongdun.android.shell.inter.FMCallback;

public class FMAgent {
    public static final String OPTION_PARTNER_CODE = "partner_code";
    public static final String OPTION_INIT_TIMESPAN = "init_timespan";
    public static final String ENV_PRODUCTION = "production";

    public static void initWithCallback(Context context, String env, Map<String, Object> options, FMCallback callback) {
        String raw = options.get(OPTION_PARTNER_CODE) + "|" + env + "|" + context.getPackageName() + "|" + Build.MODEL + "|" + System.currentTimeMillis();
        String blackbox = Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
        new Thread(() -> callback.onEvent(blackbox)).start();
    }
}
