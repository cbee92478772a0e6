/*
 * Shows a bottom-anchored prompt recommending another app, filled from the RecommendApp given at
 * construction, and reports each user step to the server through TGClient. Showing reports "show",
 * the get button reports "download" and then tries to open an install screen for the app's local
 * file, and the give-up button reports "reject"; the close button dismisses without reporting
 * anything. The results of these reports are ignored.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.utils.IntentUtils;
import net.fenrelix.luckycalendar.utils.GlideConfig;

public class RecommendDialog extends Dialog {

    RecommendApp appInfo;
    ImageView appIcon;
    TextView appName;
    TextView appReward;
    View giveupView;
    View getView;
    public RecommendDialog(Context context , RecommendApp appInfo) {
        super(context, R.style.CustomDialog);
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recomend);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are changed after super.show() so they apply to the now-created
        // window; the dialog is stretched to full width and height with bottom gravity.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Reported on every call to show, so showing the same dialog twice sends two events.
        track(appInfo.aid,"show");
    }

    private void initView() {
        findViewById(R.id.rec_close).setOnClickListener(v -> {
            this.dismiss();
        });

        appIcon = findViewById(R.id.rec_app_ic);
        appName = findViewById(R.id.rec_app_name);
        appReward = findViewById(R.id.rec_max);
        giveupView = findViewById(R.id.rec_giveup);
        getView = findViewById(R.id.rec_get);

        GlideConfig.INSTANCE.display(appInfo.logo,appIcon);
        appName.setText(appInfo.app_name);
        // The reward label wraps the raw value, for example a max_reward_yuan of 5 gives ¥5元.
        appReward.setText("¥" + appInfo.max_reward_yuan + "元");

        getView.setOnClickListener(v -> {
            track(appInfo.aid,"download");
            dismiss();
            //install
            try {
                // A null intent skips launching, and any exception while building or launching it
                // is caught and only printed; the dialog is already dismissed either way. The
                // activity is started from the application instance rather than from the dialog's
                // context.
                Intent intent = getInstallIntent(appInfo.localPath);
                if(intent != null){
                    TgApplication.instance.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        giveupView.setOnClickListener(v -> {
            track(appInfo.aid,"reject");
            dismiss();
        });
    }

    Intent getInstallIntent(String path){
        return IntentUtils.getInstallIntent(path);
    }

    private void track(String aid,String action){
        LogUtils.d("recommend: " + aid + ", " + action);
        // Both callbacks are empty, so a failed report is silent and never affects the dialog.
        TGClient.recommendOwnappTrack(aid, action, new IDataBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(Object _data) {

            }
        });
    }
}
