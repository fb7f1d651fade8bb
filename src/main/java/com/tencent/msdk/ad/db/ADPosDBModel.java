package com.tencent.msdk.ad.db;

/**
 * The table of places in the game where ads are shown.
 */
public class ADPosDBModel {
    public static final String TBL_NAME = "ad_pos_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ([pos_id] VARCHAR(64) UNIQUE NOT NULL)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
