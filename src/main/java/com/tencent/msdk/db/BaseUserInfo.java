package com.tencent.msdk.db;

import android.database.Cursor;

/**
 * The fields every stored login record has, and the cursor readers the models fill them with.
 */
public class BaseUserInfo {
    public String open_id = "";
    public String access_token = "";
    public long access_token_expire = 0;
    public String pf = "";
    public String pf_key = "";
    public String uin = "";
    public long create_at = 0;

    public BaseUserInfo() {
    }

    public BaseUserInfo(String open_id) {
        this.open_id = open_id;
    }

    /**
     * A NULL column reads as "".
     */
    protected String getStringByName(Cursor cursor, String col) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(col));
        return value == null ? "" : value;
    }

    /**
     * A NULL column reads as 0.
     */
    protected long getLongByName(Cursor cursor, String col) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(col));
    }
}
