/*
 * Gson fills reward_yuan from the reply's data; the getter returns it unchanged.
 */
package net.fenrelix.answer.model;

/**
 * 推荐应用奖励
 */
public class RecommendReward {
    float reward_yuan;

    public float getRewardYuan() {
        return reward_yuan;
    }
}
