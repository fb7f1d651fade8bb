package com.tencent.msdk.db;

/**
 * The table of permissions each account has granted the game.
 */
public class PermissionModel {
    public static final String TBL_NAME = "permission_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ([open_id] VARCHAR(64) UNIQUE NOT NULL)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
