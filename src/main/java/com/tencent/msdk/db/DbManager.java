/*
 * Opens the shared SQLite database through Android's SQLiteOpenHelper and builds every model table
 * from that model's own create and drop SQL. Callers reach the one instance through gDefault.
 * onCreate runs on the first open. Any change of DbConfig.DB_VERSION, up or down, drops and
 * recreates all tables, so stored rows do not survive a version change.
 */
package com.tencent.msdk.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.tencent.msdk.Singleton;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.ad.db.ADDBModel;
import com.tencent.msdk.ad.db.ADPosDBModel;
import com.tencent.msdk.tools.Logger;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DbManager extends SQLiteOpenHelper {
    /**
     * Shared instance that the models lock on and open databases through; its context is the
     * activity WeGame holds when create runs.
     */
    public static final Singleton<DbManager> gDefault = new Singleton<DbManager>() {
        @Override
        protected DbManager create() {
            return new DbManager(WeGame.getInstance().getActivity());
        }
    };

    private DbManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private DbManager(Context ctx) {
        this(ctx, DbConfig.DB_NAME, null, DbConfig.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All nine statements share one try, so a failure skips the remaining tables. The error is
        // only printed, so the open still finishes with whichever tables were made.
        try {
            db.execSQL(QQLoginModel.getCreateTblSql());
            db.execSQL(WxLoginModel.getCreateTblSql());
            db.execSQL(FBLoginModel.getCreateTblSql());
            db.execSQL(QKLoginModel.getCreateTblSql());
            db.execSQL(PermissionModel.getCreateTblSql());
            db.execSQL(AppDBModel.getCreateTblSql());
            db.execSQL(NoticeDBModel.getCreateTableSql());
            db.execSQL(ADDBModel.getCreateTblSql());
            db.execSQL(ADPosDBModel.getCreateTblSql());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade");
        // Version numbers are ignored: each table is dropped and recreated, which discards all
        // saved rows. A failure midway is printed, and the tables after it keep their previous
        // form.
        try {
            db.execSQL(QQLoginModel.getDropTblSql());
            db.execSQL(QQLoginModel.getCreateTblSql());

            db.execSQL(WxLoginModel.getDropTblSql());
            db.execSQL(WxLoginModel.getCreateTblSql());

            db.execSQL(FBLoginModel.getDropTblSql());
            db.execSQL(FBLoginModel.getCreateTblSql());

            db.execSQL(QKLoginModel.getDropTblSql());
            db.execSQL(QKLoginModel.getCreateTblSql());

            db.execSQL(PermissionModel.getDropTblSql());
            db.execSQL(PermissionModel.getCreateTblSql());

            db.execSQL(AppDBModel.getDropTblSql());
            db.execSQL(AppDBModel.getCreateTblSql());

            db.execSQL(NoticeDBModel.getDropTableSql());
            db.execSQL(NoticeDBModel.getCreateTableSql());

            db.execSQL(ADDBModel.getDropTblSql());
            db.execSQL(ADDBModel.getCreateTblSql());

            db.execSQL(ADPosDBModel.getDropTblSql());
            db.execSQL(ADPosDBModel.getCreateTblSql());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onDowngrade");
        // Handled like an upgrade, so lowering DB_VERSION also resets every table instead of
        // hitting SQLiteOpenHelper's default downgrade exception.
        onUpgrade(db, oldVersion, newVersion);
    }
}
