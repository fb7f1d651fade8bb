package com.tencent.msdk.db;

/**
 * The table of the game's app ids and keys per platform.
 */
public class AppDBModel {
    public static final String TBL_NAME = "app_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ([app_id] VARCHAR(64) UNIQUE NOT NULL)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
