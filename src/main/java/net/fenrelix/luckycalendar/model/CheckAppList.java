/*
 * Gson model whose list holds package names; TgApplication.refreshAppCheckList stores it in
 * DataHelper.checkAppList.
 */
package net.fenrelix.luckycalendar.model;

import java.util.List;

/**
 * 需检测的应用包名
 */
public class CheckAppList {
    public List<String> list;
}
