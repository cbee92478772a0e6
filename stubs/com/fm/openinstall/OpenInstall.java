// Stand-in for the OpenInstall SDK (not served here): the install data comes from the setting
// "openinstall.data" (a system property), the channel from "openinstall.channel", and reach the
// adapter on the main thread.
package com.fm.openinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {

    /**
     * Empty in this stub, unlike the SDK, which must be initialised before getInstall.
     */
    public static void init(Context context) {
    }

    public static void getInstall(AppInstallAdapter adapter) {
        AppData appData = new AppData(System.getProperty("openinstall.channel", ""), System.getProperty("openinstall.data", ""));
        new Handler(Looper.getMainLooper()).post(() -> adapter.onInstall(appData));
    }
}
