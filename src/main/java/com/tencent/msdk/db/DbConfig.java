/*
 * Database file name and schema version that the SQLite helper opens with.
 */
package com.tencent.msdk.db;

public class DbConfig {
    public static final String DB_NAME = "WEGAMEDB2";
    public static final int DB_VERSION = 21;

}
