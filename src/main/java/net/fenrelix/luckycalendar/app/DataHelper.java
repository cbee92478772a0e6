/*
 * Static app state backed by the data_helper prefs: init loads the stored user and configs and the
 * install time, the setters replace the cached object and persist the raw JSON, and privacy
 * consent lives only in the prefs. init must run before any other call, since every method uses
 * spUtils.
 */
package net.fenrelix.luckycalendar.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.Configs;
import net.fenrelix.luckycalendar.model.RskInfo;
import net.fenrelix.luckycalendar.model.User;

/**
 * 应用数据：用户、配置、隐私同意由游戏登录、拉取配置、同意隐私后设置
 */
public class DataHelper {
    public static SPUtils spUtils;
    public static long installTimeMs;
    // 服务端要求刷新阿里设备信息的场景
    public static String refreshAliyun = "";
    public static CheckAppList checkAppList;
    public static RskInfo rskInfo;

    static User user;
    static Configs configs;

    public static void init(Context context) {
        spUtils = SPUtils.getInstance("data_helper");
        user = GsonUtils.fromJson(spUtils.getString("user"), User.class);
        configs = GsonUtils.fromJson(spUtils.getString("configs"), Configs.class);
        try {
            installTimeMs = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the install time falls back to now.
            installTimeMs = System.currentTimeMillis();
        }
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(String json) {
        user = GsonUtils.fromJson(json, User.class);
        // The string is stored as given, so the next init parses the same JSON again.
        spUtils.put("user", json);
    }

    public static Configs getConfigs() {
        // A default Configs is created and cached but not persisted, e.g. with its 600000 ms
        // refresh interval.
        if (configs == null) {
            configs = new Configs();
        }
        return configs;
    }

    public static void setConfigs(String json) {
        configs = GsonUtils.fromJson(json, Configs.class);
        spUtils.put("configs", json);
    }

    public static boolean hasPrivacyAgreed() {
        return spUtils.getBoolean("privacy_agreed");
    }

    public static void setPrivacyAgreed(boolean agreed) {
        spUtils.put("privacy_agreed", agreed);
        // Needs TgApplication.instance, so this works only after the application was created;
        // granting consent starts Umeng at once.
        TgApplication.instance.initUmeng();
    }

    // 未同意隐私协议
    public static boolean isPrivacyAudit() {
        return !hasPrivacyAgreed();
    }
}
