/*
 * Each public method names a path and its key-value pairs and hands them to post, which builds a
 * JSON body, sends it on one background thread and answers the IDataBack on the main thread. A
 * reply's event is dispatched through postEvent before the callback, even when no callback was
 * given. Because the executor has one thread, requests go out and complete in call order, which
 * AppTest.flush relies on.
 */
package net.fenrelix.luckycalendar.api;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.answer.model.RecommendReward;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.User;

import org.greenrobot.eventbus.EventBus;

/**
 * 后端接口：每个方法 POST 到它名字拼出的路径（v3InviteBind → v3/invite/bind），
 * 回复为 {code, msg, data}，可带服务端指令 event {code, data}。
 * 服务地址取设置 "tgclient.base_url"（系统属性），默认本机。
 */
public class TGClient {
    static final Gson gson = new Gson();
    /**
     * One worker thread: requests never overlap and keep their call order.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static String baseUrl() {
        // Read on every request, so a property set before the next call takes effect at once.
        return System.getProperty("tgclient.base_url", "http://localhost:8180/");
    }

    public static void v3InviteBind(String inviteCode, IDataBack<Object> callback) {
        post("v3/invite/bind", Object.class, callback, "invite_code", inviteCode);
    }

    public static void trackReport(String event, String params, IDataBack<Object> callback) {
        post("track/report", Object.class, callback, "event", event, "params", params);
    }

    public static void pkgVersionCheck(IDataBack<JsonObject> callback) {
        post("pkg/version/check", JsonObject.class, callback, "version_code", AppUtils.getAppVersionCode(), "version_name", AppUtils.getAppVersionName());
    }

    public static void v3InviteMyinfo(IDataBack<User> callback) {
        post("v3/invite/myinfo", User.class, callback);
    }

    public static void trackAd(String unit, String adType, String scene, String action, String networkFirm, String params, IDataBack<Object> callback) {
        post("track/ad", Object.class, callback, "unit", unit, "ad_type", adType, "scene", scene, "action", action, "network_firm", networkFirm, "params", params);
    }

    public static void v3DeviceSyncBlackbox(String blackbox, String scene, Map<String, Object> appCheckList, IDataBack<Object> callback) {
        // The map becomes a nested JSON object in the body.
        post("v3/device/sync/blackbox", Object.class, callback, "blackbox", blackbox, "scene", scene, "app_check_list", appCheckList);
    }

    public static void userChk(IDataBack<JsonObject> callback) {
        post("user/chk", JsonObject.class, callback);
    }

    public static void v5DeviceSyncToken(String token, String scene, IDataBack<Object> callback) {
        post("v5/device/sync/token", Object.class, callback, "token", token, "scene", scene);
    }

    public static void recommendOwnappApp(IDataBack<RecommendApp> callback) {
        post("recommend/ownapp/app", RecommendApp.class, callback);
    }

    public static void recommendOwnappReward(IDataBack<RecommendReward> callback) {
        post("recommend/ownapp/reward", RecommendReward.class, callback);
    }

    public static void recommendOwnappTrack(String aid, String action, IDataBack<Object> callback) {
        post("recommend/ownapp/track", Object.class, callback, "aid", aid, "action", action);
    }

    public static void userCheckrealname(String name, String idCard, IDataBack<Object> callback) {
        post("user/checkrealname", Object.class, callback, "name", name, "id_card", idCard);
    }

    public static void v3TdCaptchaVerify(String scene, String token, IDataBack<Object> callback) {
        post("v3/td/captcha/verify", Object.class, callback, "scene", scene, "token", token);
    }

    // 需检测的应用包名
    public static void appCheckList(IDataBack<CheckAppList> callback) {
        post("app/check/list", CheckAppList.class, callback);
    }

    /**
     * Arguments after the callback alternate key and value, so their count must be even and every
     * key a String; values go through Gson, so null is written as JSON null, e.g.
     * trackReport("flush", null, null) sends {"event":"flush","params":null}.
     */
    static <T> void post(String path, Class<T> type, IDataBack<T> callback, Object... keyValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        // The handler is bound to the main looper, so callbacks land on the main thread whichever
        // thread called post.
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            JsonObject reply;
            T data;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // An HTTP error status makes getInputStream throw, and a reply that is not a JSON
                // object throws on the next line; both end in the catch.
                try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    reply = JsonParser.parseReader(in).getAsJsonObject();
                }
                // Data is converted on the worker thread; a reply without a data field gives null.
                data = gson.fromJson(reply.get("data"), type);
            } catch (Exception e) {
                // Any exception, including a conversion error, reaches the callback as code -1
                // with the exception's message, and no event is dispatched.
                main.post(() -> {
                    if (callback != null) {
                        callback.onFailure(e, -1, e.getMessage());
                    }
                });
                return;
            }
            main.post(() -> {
                // Runs even when code is nonzero, since it comes before the code check.
                if (reply.has("event")) {
                    postEvent(reply.getAsJsonObject("event"));
                }
                if (callback == null) {
                    return;
                }
                // A reply without code counts as 0, so {} succeeds with null data; a nonzero code
                // fails with a null error and the msg, or an empty string when msg is absent.
                int code = reply.has("code") ? reply.get("code").getAsInt() : 0;
                if (code != 0) {
                    callback.onFailure(null, code, reply.has("msg") ? reply.get("msg").getAsString() : "");
                } else {
                    callback.onSuccess(data);
                }
            });
        });
    }

    // 服务端指令
    static void postEvent(JsonObject event) {
        // Data is normalized: null or JSON null becomes null, a primitive becomes its string form
        // (5 gives "5"), and an object or array stays a JsonElement.
        int code = event.get("code").getAsInt();
        JsonElement element = event.get("data");
        Object data = element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element;
        // For code 1000002 the data string is also stored in DataHelper.refreshAliyun, with null
        // stored as an empty string, before subscribers are told.
        if (code == 1000002) {
            DataHelper.refreshAliyun = data == null ? "" : data.toString();
        }
        // Runs on the main thread, since post calls this from the main handler.
        EventBus.getDefault().post(new MessageEvent(code, data));
    }
}
