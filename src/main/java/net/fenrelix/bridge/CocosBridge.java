/*
 * Holds the game activity and overlay container set by init, and turns native events into
 * NativeBridge script calls run by the Cocos engine.
 */
package net.fenrelix.bridge;

import android.widget.FrameLayout;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 原生与 Cocos 游戏之间的桥
 */
public class CocosBridge {
    public static AppActivity activity;
    // 游戏上层的原生视图容器
    public static FrameLayout layout;

    public static void init(AppActivity appActivity, FrameLayout frameLayout) {
        activity = appActivity;
        layout = frameLayout;
    }

    public static void jsCallOnBackPressed() {
        evalJs("NativeBridge.onBackPressed()");
    }

    public static void jsCallNetworkChanged(boolean connected, boolean wifi) {
        // Booleans print as true or false, so (true, false) gives
        // NativeBridge.onNetworkChanged(true,false).
        evalJs("NativeBridge.onNetworkChanged(" + connected + "," + wifi + ")");
    }

    public static void jsCallSplashLoaded() {
        evalJs("NativeBridge.onSplashLoaded()");
    }

    // 在引擎线程执行脚本
    static void evalJs(String script) {
        // Before init the script is dropped silently.
        if (activity != null) {
            activity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
        }
    }
}
