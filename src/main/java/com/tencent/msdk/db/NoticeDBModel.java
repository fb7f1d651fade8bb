package com.tencent.msdk.db;

/**
 * The table of notices fetched for the game.
 */
public class NoticeDBModel {
    public static final String TBL_NAME = "notice_info";

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ("
                + "[notice_id] VARCHAR(64) UNIQUE NOT NULL,"
                + "[app_id] VARCHAR(64) NULL,"
                + "[open_id] NVARCHAR(128) NULL,"
                + "[notice_type] INTEGER NULL,"
                + "[scene] VARCHAR(64) NULL,"
                + "[title] NVARCHAR(256) NULL,"
                + "[content] TEXT NULL,"
                + "[url] VARCHAR(512) NULL,"
                + "[begin_time] TIMESTAMP NULL,"
                + "[end_time] TIMESTAMP NULL,"
                + "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)";
    }

    public static String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
