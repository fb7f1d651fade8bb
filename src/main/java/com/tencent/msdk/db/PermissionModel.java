package com.tencent.msdk.db;

/**
 * The table of permissions each account has granted the game.
 */
public class PermissionModel {
    public static final String TBL_NAME = "permission_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] ("
                + "[open_id] NVARCHAR(128) NOT NULL,"
                + "[platform] INTEGER NOT NULL,"
                + "[permission] VARCHAR(128) NOT NULL,"
                + "[granted] BOOLEAN NULL,"
                + "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL,"
                + "UNIQUE ([open_id], [platform], [permission]))";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }
}
