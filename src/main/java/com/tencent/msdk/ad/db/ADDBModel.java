package com.tencent.msdk.ad.db;

/**
 * The table of ads fetched for the game.
 */
public class ADDBModel {
    public static final String TBL_NAME = "ad_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ([ad_id] VARCHAR(64) UNIQUE NOT NULL)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
