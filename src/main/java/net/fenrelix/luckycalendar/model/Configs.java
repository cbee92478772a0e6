/*
 * Gson uses the no-arg constructor, so aTongdunRefreshInterval stays 600000 ms when the key is
 * absent; isAudit is true only for audit exactly 1.
 */
package net.fenrelix.luckycalendar.model;

/**
 * 服务端配置
 */
public class Configs {
    public int aNativeShowBig;
    public int aNativeShowSmall;
    // 1: 二维码海报
    public int aShareMode;
    // 分
    public int aSplashClickCloseEcpm;
    // 毫秒
    public long aTongdunRefreshInterval = 10 * 60 * 1000;
    int audit;
    int loginMode;

    public boolean isAudit() {
        return audit == 1;
    }

    public int getLoginMode() {
        return loginMode;
    }
}
