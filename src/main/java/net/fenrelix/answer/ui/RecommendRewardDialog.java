/*
 * Shows a one-button message with the reward amount inserted exactly as given, with no formatting
 * or rounding.
 */
package net.fenrelix.answer.ui;

import android.content.Context;

/**
 * 推荐应用奖励
 */
public class RecommendRewardDialog extends GameMsgDialog {

    public RecommendRewardDialog(Context context, String rewardYuan) {
        super(context);
        setTitle("恭喜获得奖励")
                .setMsg("体验推荐应用获得 " + rewardYuan + " 元")
                .showCancel(false)
                .setConfirmText("我知道了");
    }
}
