/*
 * Plain data holder kept in DataHelper.rskInfo; its fields are read and written directly.
 */
package net.fenrelix.luckycalendar.model;

/**
 * 风控结果
 */
public class RskInfo {
    // 动作：captcha / notice
    public String ra;
    // 风险等级
    public int rl;
    public String raContent;
    public String raTitle;
}
