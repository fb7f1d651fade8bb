/*
 * Holds one shared instance that wipes stored sign-in state. It deletes the guest id file through
 * QucikIDUtil, and it deletes every row of the QQ, WeChat, Facebook and guest login tables in one
 * pass over the shared database.
 */
package com.tencent.msdk.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.msdk.guest.QucikIDUtil;
import com.tencent.msdk.tools.Logger;

/**
 * Clears stored sign-in state: the guest id files and the rows of every login table.
 */
public class LoginInfoManager {
    private static final LoginInfoManager instance = new LoginInfoManager();

    /**
     * Only rows are removed from these tables; the tables themselves are kept, so later inserts
     * need no re-creation.
     */
    private static final String[] LOGIN_TABLES = {QQLoginModel.TBL_NAME, WxLoginModel.TBL_NAME,
            FBLoginModel.TBL_NAME, QKLoginModel.TBL_NAME};

    public static LoginInfoManager getInstance() {
        return instance;
    }

    public void deleteQucikLoginFile() {
        QucikIDUtil.deleteQucikUserFile();
    }

    public void deleteAllLoginRecord() {
        DbManager helper = DbManager.gDefault.get();
        // Locking the shared DbManager serialises this pass with any other code that synchronises
        // on the same instance.
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                for (String table : LOGIN_TABLES) {
                    // A null where clause deletes every row of the table.
                    db.delete(table, null, null);
                }
            } catch (Exception e) {
                // The first failing table stops the loop, so later tables keep their rows; the
                // error is only logged, and the caller is not told.
                Logger.e("delete login records error: " + e);
            } finally {
                // Runs on success and on failure alike, so the database is never left open by this
                // method.
                helper.close();
            }
        }
    }
}
