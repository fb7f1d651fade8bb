package com.tencent.msdk.db;

/**
 * The WeChat login table, with the QQ one's columns.
 */
public class WxLoginModel {
    public static final String TBL_NAME = "wx_login_info";

    public static String getCreateTblSql() {
        return QQLoginModel.createLoginTblSql(TBL_NAME);
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
