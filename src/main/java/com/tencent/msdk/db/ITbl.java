package com.tencent.msdk.db;

import com.tencent.msdk.api.LoginRet;

import java.util.ArrayList;

/**
 * The table operations every login model offers on its own table.
 */
public interface ITbl {
    String getTableName();

    boolean save();

    boolean isExisted();

    int update();

    BaseUserInfo find();

    ArrayList<BaseUserInfo> findAll();

    boolean create();

    int delete();

    int deleteAll();

    LoginRet convertToLoginRet();
}
