package com.tencent.msdk.db;

/**
 * The table of notices fetched for the game.
 */
public class NoticeDBModel {
    public static final String TBL_NAME = "notice_info";

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ([notice_id] VARCHAR(64) UNIQUE NOT NULL)";
    }

    public static String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
