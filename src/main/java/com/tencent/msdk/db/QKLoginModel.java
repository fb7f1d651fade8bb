/*
 * Persists one platform login record in an SQLite table and reads it back. save() first empties
 * the table, then checks isExisted() and runs either update() or create(). Both of those write the
 * row built by getUsableContentValues(). getLastLoginUserInfo() reads the newest row into a fresh
 * instance, and convertToLoginRet() maps an instance's fields into a LoginRet. Every database
 * method locks on the helper from DbManager.gDefault and closes that helper when it finishes.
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

/**
 * 登录的用户信息表DAO
 */
public class QKLoginModel extends BaseUserInfo implements ITbl {

    /**
     * Serves as both the database source and the lock object, so calls that hold the same helper
     * instance run one at a time.
     */
    private DbManager helper;
    
    public static final String TBL_NAME = "qk_login_info";

    private static String col_open_id = "open_id";
    private static String col_access_token_expire = "access_token_expire";
    private static String col_access_token = "access_token";
    private static String col_pay_token = "pay_token";
    private static String col_pay_token_expire = "pay_token_expire";
    private static String col_user = "user";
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
     * When pay_token is empty, getUsableContentValues writes neither pay_token nor
     * pay_token_expire.
     */
    public String pay_token = "";
    public long pay_token_expire = 0;
    public String user = "";

    public QKLoginModel(String open_id) {
        super(open_id);
        helper = DbManager.gDefault.get();
    }

    public QKLoginModel() {
        helper = DbManager.gDefault.get();
    }

    /**
     * CREATE TABLE 语句
     */
    public static String getCreateTblSql() {
        // open_id is declared UNIQUE NOT NULL, so inserting a second row with the same open_id
        // fails and create() then returns false.
        String _ret = "";
        // CREATE TABLE
        _ret += "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] (";
        // 登录的时候返回的openid
        _ret += "[" + col_open_id + "] NVARCHAR(128)  UNIQUE NOT NULL,";
        // 登录的时候返回的 access_token_expire
        _ret += "[" + col_access_token_expire + "] REAL  NULL,";
        // 登录的时候返回的 access_token
        _ret += "[" + col_access_token + "] VARCHAR(256)  NULL,";
        // 登录的时候返回的 pay_token
        _ret += "[" + col_pay_token + "] VARCHAR(256)  NULL,";
        // 登录的时候返回的 pay_token_expire
        _ret += "[" + col_pay_token_expire + "] REAL  NULL,";
        // 登录的时候返回的 user
        _ret += "[" + col_user + "] REAL  NULL,";
        // 登录的时候返回的 nick;
        _ret += "[" + col_nickname + "] NVARCHAR(64)  NULL,";
        // 登录的时候返回的 age;
        _ret += "[" + col_age + "] INTEGER  NULL,";
        // 登录的时候返回的 avatar;
        _ret += "[" + col_avatar + "] VARCHAR(256)  NULL,";
        // 登录的时候返回的 gender;
        _ret += "[" + col_gender + "] INTEGER DEFAULT '''-1''' NULL,";
        // 登录的时候返回的 is_active
        _ret += "[" + col_is_active + "] BOOLEAN  NULL,";
        // 登录的时候返回的 create_at
        _ret += "[" + col_create_at + "] TIMESTAMP  NULL,";
        // 登录的时候返回的 update_at;
        _ret += "[" + col_update_at
                + "] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL,";
        // 登录的时候返回的 pf;
        _ret += "[" + col_pf + "] NVARCHAR(64)  NULL,";
        // 登录的时候返回的 pf_key;
        _ret += "[" + col_pf_key + "] NVARCHAR(128)  NULL,";
        // 登录的时候返回的 uin;
        _ret += "[" + col_uin + "] NVARCHAR(128)  NULL";

        _ret += ")";

        return _ret;
    }

    /**
     * DROP TABLE 语句
     */
    public static String getDropTblSql() {
        // Builds the DROP statement without the square brackets that the CREATE statement puts
        // around the table name.
        String _ret = "DROP TABLE IF EXISTS " + TBL_NAME;
        return _ret;
    }

    /**
     * 最后使用用户
     */
    public QKLoginModel getLastLoginUserInfo() {
        // Fills a new instance rather than this one and returns it. It reads only open_id, the two
        // tokens with their expiries, pf, pf_key, uin and create_at, so fields such as nickname
        // keep their defaults.
        synchronized (this.helper) {
            QKLoginModel lm = new QKLoginModel();

            String table = TBL_NAME;
            String[] columns = null; // 查询所有列
            String selection = null; // 无过滤条件
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            // create_at is rewritten on every save, so descending order with limit 1 picks the
            // most recently saved row.
            String orderBy = " `" + col_create_at + "` DESC "; // 按用户登录的时间排序
            String limit = " 1 "; // 只查询一条用户的最近一条登录记录
            SQLiteDatabase rDb = this.helper.getReadableDatabase();
            Cursor cursor = rDb.query(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit);
            // 未查询到
            if (cursor.getCount() == 0) {
                // Callers get null, not an empty model, when the table has no rows.
                lm = null;
            } else {
                cursor.moveToFirst();
                lm.open_id = this.getStringByName(cursor, col_open_id);
                lm.access_token = this.getStringByName(cursor, col_access_token);
                lm.access_token_expire = this.getLongByName(cursor,
                        col_access_token_expire);
                lm.pay_token = this.getStringByName(cursor, col_pay_token);
                lm.pay_token_expire = this.getLongByName(cursor,
                        col_pay_token_expire);
                lm.pf = this.getStringByName(cursor, col_pf);
                lm.pf_key = this.getStringByName(cursor, col_pf_key);
                lm.uin = this.getStringByName(cursor, col_uin);
                lm.create_at = this.getLongByName(cursor, col_create_at);
            }

            cursor.close();
            // Closes the helper after the cursor, as every other database method here also does.
            this.helper.close();
            return lm;
        }
    }

    /**
     * 获取可用的ContentValue
     */
    private ContentValues getUsableContentValues() {
        // Builds the row for both insert and update. Columns left out keep their stored value on
        // update and are NULL on insert.
        ContentValues values = new ContentValues();

        // 添加必填字段
        values.put(col_open_id, this.open_id); // 用户的openid

        // 添加可选参数
        if (!(CommonUtil.ckIsEmpty(this.access_token))) {
            values.put(col_access_token, this.access_token); // access_token
            values.put(col_access_token_expire, this.access_token_expire);
        }
        if (!(CommonUtil.ckIsEmpty(this.pay_token))) {
            values.put(col_pay_token, this.pay_token);
            values.put(col_pay_token_expire, this.pay_token_expire);
        }
        if (!(CommonUtil.ckIsEmpty(this.pf))) {
            values.put(col_pf, this.pf);
        }
        if (!(CommonUtil.ckIsEmpty(this.pf_key))) {
            values.put(col_pf_key, this.pf_key);
        }
        if (!(CommonUtil.ckIsEmpty(this.uin))) {
            values.put(col_uin, this.uin);
        }

        // Stamping create_at on each call means update() also refreshes it, which moves the row to
        // the front of getLastLoginUserInfo's ordering.
        long curTime = System.currentTimeMillis();
        values.put(col_create_at, curTime);

        return values;
    }

    @Override
    public boolean isExisted() {
        synchronized (this.helper) {
            try {
                String table = TBL_NAME;
                String[] columns = null; // 查询所有列
                // Matches on open_id alone, which the UNIQUE constraint limits to at most one row.
                String selection = " " + col_open_id + " = ? ";
                String[] selectionArgs = { this.open_id };
                String groupBy = null;
                String having = null;
                String orderBy = null;
                String limit = null;
                SQLiteDatabase rDb = this.helper.getReadableDatabase();
                Cursor cursor = rDb.query(table, columns, selection,
                        selectionArgs, groupBy, having, orderBy, limit);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                } else {
                    cursor.close();
                    return false;
                }
            } catch (Exception e) {
                return true; // 当出现异常时丢弃插入进行更新操作。
            } finally {
                this.helper.close();
            }
        }
    }

    @Override
    public int update() {
        synchronized (this.helper) {
            int _ret = 0;
            // Values are built outside the try, so an exception here is not caught and propagates
            // to the caller.
            ContentValues values = this.getUsableContentValues();
            try {

                String table = TBL_NAME;
                String whereClause = " `" + col_open_id + "` = ? ";
                String[] whereArgs = { this.open_id };
                SQLiteDatabase wDb = this.helper.getWritableDatabase();
                // An exception is printed and leaves the count at 0, which save reports as false.
                _ret = wDb.update(table, values, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.helper.close();
            }
            return _ret;
        }
    }

    @Override
    public int delete() {
        // Deletes only rows for this open_id and returns the number removed, or 0 after an
        // exception.
        synchronized (this.helper) {
            int _ret = 0;
            String table = TBL_NAME;
            String whereClause = " `" + col_open_id + "` = ? ";
            String[] whereArgs = { this.open_id };
            try {
                SQLiteDatabase wDb = this.helper.getWritableDatabase();
                _ret = wDb.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.helper.close();
            }

            return _ret;
        }
    }

    @Override
    public boolean save() {
        // Clearing first usually leaves the table empty, so isExisted() returns false and create()
        // inserts. The update path runs only if the row survives, for example when deleteAll
        // failed and returned 0, or when isExisted threw and returned true.
        this.deleteAll(); // 每次保存只保存最近成功的一个openid
        if (this.isExisted()) {
            return this.update() > 0;
        } else {
            return this.create();
        }
    }

    @Override
    public boolean create() {
        synchronized (this.helper) {
            try {
                SQLiteDatabase wDb = this.helper.getWritableDatabase();
                // SQLiteDatabase.insert reports failure with -1 instead of throwing, so both
                // failure paths give false.
                return wDb.insert(TBL_NAME, null, this.getUsableContentValues()) != -1;
            } catch (Exception e) { // 插入失败
                e.printStackTrace();
                Logger.e("Insert into " + TBL_NAME + " error");
                return false;
            } finally {
                this.helper.close();
            }
        }
    }

    @Override
    public BaseUserInfo find() {
        // Returns null on every call and does not query the table.
        return null;
    }

    @Override
    public ArrayList<BaseUserInfo> findAll() {
        // Like find(), returns null on every call without querying.
        return null;
    }

    @Override
    public int deleteAll() {
        synchronized (this.helper) {
            String table = TBL_NAME;
            String whereClause = null;
            String[] whereArgs = null;
            try {
                SQLiteDatabase wDb = this.helper.getWritableDatabase();
                // A null where clause deletes every row, and the call returns the number of rows
                // removed.
                return wDb.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                this.helper.close();
            }

        }
    }

    @Override
    public LoginRet convertToLoginRet() {
        // 去转换成标准格式
        LoginRet lr = new LoginRet();
        // Copies only the identity, pf fields, uin and tokens. Nickname, avatar and similar fields
        // are not carried over.
        lr.open_id = this.open_id;

        lr.pf = this.pf;
        lr.pf_key = this.pf_key;

        // A record stored without a uin converts with a null uin; "12345" becomes BigInteger 12345.
        lr.uin = CommonUtil.ckIsEmpty(this.uin) ? null : new BigInteger(this.uin);
        // flag is set to 0 and platform to the QK platform constant on every call, whatever the
        // stored data.
        lr.flag = 0;
        lr.platform = WeGame.QKPLATID;
        // 8: access_token, 9: pay_token
        lr.token.add(new TokenRet(8, this.access_token,
                this.access_token_expire));
        lr.token.add(new TokenRet(9, this.pay_token,
                this.pay_token_expire));
        return lr;
    }

    @Override
    public String getTableName() {
        // Returns the same name used by the create, drop and query statements above.
        return TBL_NAME;
    }
}
