/*
 * Gson model of the logged-in user built by DataHelper.setUser: field names match the JSON keys,
 * and only risk_level can be changed after parsing.
 */
package net.fenrelix.luckycalendar.model;

public class User {
    int risk_level;
    String avatar;
    String nickname;
    String invite_qrcode;
    boolean bind_wx;

    public int getRisk_level() {
        return risk_level;
    }

    public void setRisk_level(int risk_level) {
        this.risk_level = risk_level;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getInvite_qrcode() {
        return invite_qrcode;
    }

    public boolean hasBindWx() {
        return bind_wx;
    }
}
