/*
 * Sets up the app process: onCreate registers the application in the static instance, loads
 * DataHelper's prefs, starts the third-party SDKs and starts Umeng fully only once privacy consent
 * is stored. DataHelper.setPrivacyAgreed calls initUmeng again, so consent given later also starts
 * Umeng. startLocation and refreshAppCheckList fill shared state (location,
 * DataHelper.checkAppList) from callbacks that run on the main thread.
 */
package net.fenrelix.answer;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.fm.openinstall.OpenInstall;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.commonsdk.UMConfigure;

import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.security.device.api.SecurityDevice;

public class TgApplication extends Application {
    static final String UMENG_APPKEY = "tg_answer";
    static final String ALIYUN_APPKEY = "tg_answer";

    public static TgApplication instance;

    // 最近一次定位
    public Location location;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since DataHelper.setPrivacyAgreed and IntentUtils reach the
        // app through instance.
        instance = this;
        Utils.init(this);
        // Must run before initUmeng, which reads spUtils through hasPrivacyAgreed and would find
        // it null otherwise.
        DataHelper.init(this);
        FileDownloader.setup(this);
        OpenInstall.init(this);
        SecurityDevice.getInstance().init(this, ALIYUN_APPKEY);
        // preInit runs on every start; the full init waits for consent.
        UMConfigure.preInit(this, UMENG_APPKEY, "default");
        initUmeng();
    }

    // 友盟在同意隐私协议后初始化
    public void initUmeng() {
        // Without stored consent nothing happens, so setPrivacyAgreed(false) leaves Umeng as it
        // was.
        if (DataHelper.hasPrivacyAgreed()) {
            UMConfigure.submitPolicyGrantResult(this, true);
            UMConfigure.init(this, UMENG_APPKEY, "default", UMConfigure.DEVICE_TYPE_PHONE, "");
        }
    }

    // 定位一次，有定位权限时
    public void startLocation(LocationListener listener) {
        // Without coarse location permission it returns at once and the listener is never called.
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) return;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The single fix comes from the network provider on the main looper; location is stored
        // before the listener runs, so the listener already sees it in the field.
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, loc -> {
            location = loc;
            if (listener != null) {
                listener.onLocationChanged(loc);
            }
        }, Looper.getMainLooper());
    }

    public void refreshAppCheckList() {
        TGClient.appCheckList(new IDataBack<CheckAppList>() {
            @Override
            public void onSuccess(CheckAppList data) {
                // On failure the previous list, or null, stays in place.
                DataHelper.checkAppList = data;
            }

            @Override
            public void onFailure(Throwable error, int code, String msg) {
            }
        });
    }

    // 渠道标记
    public void saveUserSource(String wf) {
        // Kept under user_source in the data_helper prefs, so clearing those prefs wipes it too.
        DataHelper.spUtils.put("user_source", wf);
    }
}
