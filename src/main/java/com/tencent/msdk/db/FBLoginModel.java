/*
 * Stores a login record for the FB platform in the fb_login_info table and converts it into a
 * LoginRet. save clears the table, then inserts or updates the record keyed by open_id;
 * getUsableContentValues decides which columns to write and stamps create_at. getLastLoginUserInfo
 * reads back the row with the newest create_at. Each method that touches the database locks the
 * shared DbManager instance and closes it when done, so these calls run one at a time and each
 * reopens the database.
 */
package com.tencent.msdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.tools.CommonUtil;
import com.tencent.msdk.tools.Logger;

import java.math.BigInteger;
import java.util.ArrayList;

public class FBLoginModel extends BaseUserInfo implements ITbl {
    public static final String TBL_NAME = "fb_login_info";

    /**
     * Column names shared by the CREATE statement, the ContentValues writes and the cursor reads;
     * installed databases only pick up a schema change through onUpgrade, which needs a DB_VERSION
     * bump.
     */
    private static String col_open_id = "open_id";
    private static String col_access_token_expire = "access_token_expire";
    private static String col_access_token = "access_token";
    private static String col_pay_token = "pay_token";
    private static String col_pay_token_expire = "pay_token_expire";
    private static String col_fb = "fb";
    private static String col_nickname = "nickname";
    private static String col_age = "age";
    private static String col_avatar = "avatar";
    private static String col_gender = "gender";
    private static String col_is_active = "is_active";
    private static String col_create_at = "create_at";
    private static String col_update_at = "update_at";
    private static String col_pf = "pf";
    private static String col_pf_key = "pf_key";
    private static String col_uin = "uin";

    /**
     * Empty string and zero are the defaults; an empty pay_token keeps both pay columns out of
     * writes.
     */
    public String pay_token = "";
    public long pay_token_expire = 0;

    public String fb = "";

    private DbManager helper;

    /**
     * Both constructors take the shared DbManager that every database method below locks and
     * opens.
     */
    public FBLoginModel(String open_id) {
        super(open_id);
        helper = DbManager.gDefault.get();
    }

    public FBLoginModel() {
        helper = DbManager.gDefault.get();
    }

    public static String getCreateTblSql() {
        String sql = "";
        // Square brackets quote identifiers in SQLite. open_id is UNIQUE NOT NULL, so a second
        // insert for the same open_id fails and create returns false.
        sql += "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] (";
        sql += "[" + col_open_id + "] NVARCHAR(128)  UNIQUE NOT NULL,";
        // Expiry and create_at values are Java longs stored in REAL or TIMESTAMP columns and read
        // back through getLongByName.
        sql += "[" + col_access_token_expire + "] REAL  NULL,";
        sql += "[" + col_access_token + "] VARCHAR(256)  NULL,";
        sql += "[" + col_pay_token + "] VARCHAR(256)  NULL,";
        sql += "[" + col_pay_token_expire + "] REAL  NULL,";
        sql += "[" + col_fb + "] REAL  NULL,";
        sql += "[" + col_nickname + "] NVARCHAR(64)  NULL,";
        sql += "[" + col_age + "] INTEGER  NULL,";
        sql += "[" + col_avatar + "] VARCHAR(256)  NULL,";
        sql += "[" + col_gender + "] INTEGER DEFAULT '''-1''' NULL,";
        sql += "[" + col_is_active + "] BOOLEAN  NULL,";
        sql += "[" + col_create_at + "] TIMESTAMP  NULL,";
        sql += "[" + col_update_at + "] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL,";
        sql += "[" + col_pf + "] NVARCHAR(64)  NULL,";
        sql += "[" + col_pf_key + "] NVARCHAR(128)  NULL,";
        sql += "[" + col_uin + "] NVARCHAR(128)  NULL";
        sql += ")";
        return sql;
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }

    @Override
    public String getTableName() {
        return TBL_NAME;
    }

    @Override
    public boolean save() {
        // Clearing every row first makes the saved record replace any earlier user. With the table
        // empty, isExisted normally finds nothing and create inserts; update is reached only when
        // isExisted's query throws, because that case reports true.
        this.deleteAll();
        if (isExisted()) {
            return update() > 0;
        } else {
            return create();
        }
    }

    public FBLoginModel getLastLoginUserInfo() {
        synchronized (helper) {
            FBLoginModel fbLoginInfo = new FBLoginModel();
            // create_at holds the millisecond time of the last insert or update, so this picks the
            // most recently written row; since save clears the table first, it is normally the
            // only row.
            String sql = "select * from " + TBL_NAME + " order by " + col_create_at + " desc limit 1";
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            // Returns null for an empty table, closing both cursor and helper on that path as
            // well.
            if (cursor.getCount() == 0) {
                cursor.close();
                helper.close();
                return null;
            } else {
                cursor.moveToFirst();
                // Only identity, token, pf and uin fields are read; nickname, age, avatar, gender
                // and fb are not copied into the returned object.
                fbLoginInfo.open_id = getStringByName(cursor, col_open_id);
                fbLoginInfo.access_token = getStringByName(cursor, col_access_token);
                fbLoginInfo.access_token_expire = getLongByName(cursor, col_access_token_expire);
                fbLoginInfo.pay_token = getStringByName(cursor, col_pay_token);
                fbLoginInfo.pay_token_expire = getLongByName(cursor, col_pay_token_expire);
                fbLoginInfo.pf = getStringByName(cursor, col_pf);
                fbLoginInfo.pf_key = getStringByName(cursor, col_pf_key);
                fbLoginInfo.uin = getStringByName(cursor, col_uin);
                fbLoginInfo.create_at = getLongByName(cursor, col_create_at);
            }
            cursor.close();
            helper.close();
            return fbLoginInfo;
        }
    }

    private ContentValues getUsableContentValues() {
        // Builds the row to write: open_id always, and each optional value only when
        // CommonUtil.ckIsEmpty does not report it empty. An update therefore leaves stored tokens,
        // pf, pf_key and uin in place rather than blanking them.
        ContentValues values = new ContentValues();

        values.put(col_open_id, this.open_id);
        if (!CommonUtil.ckIsEmpty(this.access_token)) {
            values.put(col_access_token, this.access_token);
            // An expiry is written only together with its token, so a stored token keeps the
            // expiry it was saved with.
            values.put(col_access_token_expire, this.access_token_expire);
        }

        if (!CommonUtil.ckIsEmpty(this.pay_token)) {
            values.put(col_pay_token, this.pay_token);
            values.put(col_pay_token_expire, this.pay_token_expire);
        }

        if (!CommonUtil.ckIsEmpty(this.pf)) {
            values.put(col_pf, this.pf);
        }
        if (!CommonUtil.ckIsEmpty(this.pf_key)) {
            values.put(col_pf_key, this.pf_key);
        }

        if (!CommonUtil.ckIsEmpty(this.uin)) {
            values.put(col_uin, this.uin);
        }

        // create_at is refreshed on every insert and update, and it is the column
        // getLastLoginUserInfo orders by. For example, a write at 1000 ms followed by one at 2000
        // ms makes the second row the one returned.
        long curTime = System.currentTimeMillis();
        values.put(col_create_at, curTime);

        return values;
    }

    @Override
    public boolean isExisted() {
        synchronized (helper) {
            boolean ret = false;
            try {
                String selection = " " + col_open_id + " = ? ";
                String[] args = new String[]{this.open_id};
                SQLiteDatabase db = helper.getReadableDatabase();
                Cursor cursor = db.query(TBL_NAME, null, selection, args, null, null, null, null);
                if (cursor.getCount() > 0) {
                    ret = true;
                }
                cursor.close();
            } catch (Exception e) {
                // A failed query counts as existing, which steers save toward update instead of
                // insert.
                ret = true;
            } finally {
                helper.close();
            }
            return ret;
        }
    }

    @Override
    public int update() {
        synchronized (helper) {
            int ret = 0;
            ContentValues values = getUsableContentValues();
            try {
                String whereClause = " `" + col_open_id + "` = ? ";
                String[] whereArgs = new String[]{this.open_id};
                SQLiteDatabase db = helper.getWritableDatabase();
                // Returns the number of rows changed. It is 0 when no row has this open_id or the
                // update threw, and save then reports false.
                ret = db.update(TBL_NAME, values, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                helper.close();
            }
            return ret;
        }
    }

    @Override
    public BaseUserInfo find() {
        return null;
    }

    @Override
    public ArrayList<BaseUserInfo> findAll() {
        return null;
    }

    /**
     * Returns false when the insert is rejected (SQLiteDatabase.insert returns -1) or throws.
     */
    @Override
    public boolean create() {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = getUsableContentValues();
                return db.insert(TBL_NAME, null, values) != -1;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Insert into fb_login_info error");
            } finally {
                helper.close();
            }
            return false;
        }
    }

    @Override
    public int delete() {
        synchronized (helper) {
            int ret = 0;
            String whereClause = " `" + col_open_id + "` = ? ";
            String[] whereArgs = new String[]{this.open_id};
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Deletes only the row keyed by this open_id; the count is 0 when none matched or
                // the call threw.
                ret = db.delete(TBL_NAME, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                helper.close();
            }
            return ret;
        }
    }

    /**
     * uin must be a decimal integer string or empty; a record stored without one converts with a
     * null uin.
     */
    @Override
    public LoginRet convertToLoginRet() {
        // Copies only the identity, pf and token fields, and tags the result with WeGame.FBPLATID.
        LoginRet lr = new LoginRet();
        lr.open_id = this.open_id;
        lr.pf = this.pf;
        lr.pf_key = this.pf_key;
        lr.uin = CommonUtil.ckIsEmpty(this.uin) ? null : new BigInteger(this.uin);
        lr.platform = WeGame.FBPLATID;
        // 6: access token, 7: pay token
        lr.token.add(new TokenRet(6, this.access_token, this.access_token_expire));
        // Both tokens are added even when they are empty or have a zero expiry.
        lr.token.add(new TokenRet(7, this.pay_token, this.pay_token_expire));
        return lr;
    }

    @Override
    public int deleteAll() {
        synchronized (helper) {
            int ret = 0;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // A null where clause removes every row and returns how many were deleted; save
                // relies on this to drop earlier users before writing.
                ret = db.delete(TBL_NAME, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                helper.close();
            }
            return ret;
        }
    }
}
