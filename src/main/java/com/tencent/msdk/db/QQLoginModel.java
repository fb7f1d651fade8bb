/*
 * Builds the SQL for the QQ login table. The column list lives in createLoginTblSql, which takes
 * the table name, so the WeChat model creates an identical table by calling it with its own name.
 */
package com.tencent.msdk.db;

/**
 * The QQ login table, shaped like the Facebook and guest ones; the WeChat one shares its columns.
 */
public class QQLoginModel {
    public static final String TBL_NAME = "qq_login_info";

    public static String getCreateTblSql() {
        return createLoginTblSql(TBL_NAME);
    }

    /**
     * Package-private and shared with WxLoginModel. IF NOT EXISTS makes a repeat call do nothing,
     * which also means an existing table never gains columns added here. open_id is UNIQUE NOT
     * NULL, so each table holds at most one row per account; gender defaults to -1 and update_at
     * defaults to the insert time.
     */
    static String createLoginTblSql(String table) {
        return "CREATE TABLE IF NOT EXISTS [" + table + "] ("
                + "[open_id] NVARCHAR(128) UNIQUE NOT NULL,"
                + "[access_token_expire] REAL NULL,"
                + "[access_token] VARCHAR(256) NULL,"
                + "[pay_token] VARCHAR(256) NULL,"
                + "[pay_token_expire] REAL NULL,"
                + "[nickname] NVARCHAR(64) NULL,"
                + "[age] INTEGER NULL,"
                + "[avatar] VARCHAR(256) NULL,"
                + "[gender] INTEGER DEFAULT -1 NULL,"
                + "[is_active] BOOLEAN NULL,"
                + "[create_at] TIMESTAMP NULL,"
                + "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL,"
                + "[pf] NVARCHAR(64) NULL,"
                + "[pf_key] NVARCHAR(128) NULL,"
                + "[uin] NVARCHAR(128) NULL)";
    }

    /**
     * Drops only the QQ table; the WeChat table is dropped through its own model.
     */
    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
