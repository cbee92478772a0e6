// Stand-in for the Cocos engine's activity (the engine is not rebuilt): a plain Activity showing a
// plain game view; the UI thread stands for the engine's GL thread.
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView gameView = new TextView(this);
        gameView.setText("Cocos game");
        gameView.setGravity(Gravity.CENTER);
        gameView.setTextColor(Color.WHITE);
        gameView.setBackgroundColor(Color.rgb(30, 60, 110));
        setContentView(gameView);
    }

    /**
     * Called on the UI thread, this runs at once, while Cocos queues it instead.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
