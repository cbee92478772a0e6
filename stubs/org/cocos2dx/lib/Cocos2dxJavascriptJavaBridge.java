// Stand-in for the Cocos engine's JS bridge: there is no JS engine here, so each script is logged
// (tag "CocosJS") for a run to show.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        Log.i("CocosJS", script);
        return 0;
    }
}
