package com.tencent.msdk.db;

/**
 * The table of the game's app ids and keys per platform.
 */
public class AppDBModel {
    public static final String TBL_NAME = "app_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ("
                + "[platform] INTEGER UNIQUE NOT NULL,"
                + "[app_id] VARCHAR(64) NULL,"
                + "[app_key] VARCHAR(128) NULL,"
                + "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
