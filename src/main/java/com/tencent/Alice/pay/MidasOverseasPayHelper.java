/*
 * Bridges a Unity game to the Midas overseas payment SDK and sends payment results back to the
 * Unity object "WgPayManager". init configures the SDK environment, log switch and IDC. It then
 * posts work to the UI thread that creates the single helper, fills in the user and session
 * parameters and initializes the SDK. launchPay needs that runnable to have run first: until
 * sInstance is set it returns without paying. When it runs, it refreshes the credentials on the
 * same instance and submits a pay request with the helper as its callback. The static act, sAppID,
 * envioroment and sInstance are shared by both calls, and each init overwrites the first three.
 */
package com.tencent.Alice.pay;

import android.app.Activity;
import android.util.Log;

import com.tencent.go.R;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.APMidasResponse;
import com.tencent.midas.oversea.api.IAPMidasPayCallBack;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.network.http.APNetCfg;
import com.unity3d.player.UnityPlayer;

public class MidasOverseasPayHelper implements IAPMidasPayCallBack {
    /**
     * Set by init and used by launchPay to post work to the UI thread. launchPay only reaches it
     * after sInstance exists, which happens after init has assigned it.
     */
    public static Activity act = null;

    /**
     * Assigned only inside the runnable that init posts, so it stays null until the UI thread has
     * run that runnable.
     */
    private static MidasOverseasPayHelper sInstance;

    // 初始化相关参数 offerId 是分配到的应用ID，openId，sessionId，sessionType，zoneId，pf，pfKey需要根据实际情况填写
    public static String sAppID = "";
    public static String envioroment = "";
    public String mSessionId = "";
    public String mSessionType = "";
    public String mPayPf = "";
    /**
     * Zone "1" is sent in both the init and the pay request; no shown code changes it.
     */
    public String mZoneId = "1";
    public boolean mCanChange = false;

    public String mUserId = "";
    public String mUserKey = "";
    public String mPfKey = "";
    /**
     * The fixed country "US" and currency "USD" are copied into every pay request.
     */
    public String mCurContry = "US";
    public String mCurCurrency = "USD";

    public static void init(final Activity activity, final int platId, final String userId,
            final String userKey, final String pf, final String pfKey,
            String offerID, String env, boolean logEnable) {
        act = activity;
        sAppID = offerID;
        envioroment = env;

        // 初始化apmidaspay，
        if (null == sInstance) {
            // SDK settings are applied only while no helper exists, so a later init with a
            // different env leaves the SDK configuration unchanged.
            APMidasPayAPI.singleton().setEnv(envioroment);
            APMidasPayAPI.singleton().setLogEnable(logEnable);
            // Only the exact string "release" selects the Hong Kong IDC; any other value selects
            // IDC_LOCAK_NEW. A null env throws here.
            if (envioroment.equals("release")) {
                APMidasPayAPI.singleton().setReleaseIDC(APNetCfg.IDC_HK);
            } else {
                APMidasPayAPI.singleton().setReleaseIDC(APNetCfg.IDC_LOCAK_NEW);
            }

            act.runOnUiThread(new Runnable() {
                // 在UI线程操作
                @Override
                public void run() {
                    // 初始化
                    sInstance = new MidasOverseasPayHelper();
                    // Credentials must be set before the request is built, because the request
                    // fields are read back from the instance.
                    sInstance.setSkeyParams(platId, userId, userKey, pf, pfKey);
                    APMidasGameRequest initReq = new APMidasGameRequest();
                    initReq.offerId = sAppID;
                    initReq.openId = sInstance.mUserId;
                    initReq.openKey = sInstance.mUserKey;
                    initReq.sessionId = sInstance.mSessionId;
                    initReq.sessionType = sInstance.mSessionType;
                    initReq.pf = sInstance.mPayPf;
                    initReq.pfKey = sInstance.mPfKey;
                    initReq.zoneId = sInstance.mZoneId;

                    Log.e("tamtan", "----------------------------------------------------------------------------------");
                    Log.e("tamtan", initReq.offerId);
                    Log.e("tamtan", initReq.openId);
                    Log.e("tamtan", initReq.sessionId);
                    Log.e("tamtan", initReq.sessionType);
                    Log.e("tamtan", initReq.zoneId);
                    Log.e("tamtan", initReq.pf);
                    Log.e("tamtan", "----------------------------------------------------------------------------------");


                    APMidasPayAPI.singleton().init(activity, initReq);
                }
            });

        }
    }

    public static MidasOverseasPayHelper GetHelper() {
        return sInstance;
    }

    /**
     * Overwrites the user fields on every call and pins the session id and type to fixed values,
     * so each request carries the latest login.
     */
    private void setSkeyParams(final int platId, final String userId,
            final String userKey, final String pf, final String pfKey) {
        // 使用真实的登录信息，openId，openKey
        mUserId = userId;
        mUserKey = userKey;
        mPayPf = pf;
        mPfKey = pfKey;

        // 固定的session信息
        mSessionId = "hy_gameid";
        mSessionType = "st_dummy";
    }

    @Override
    public void MidasPayCallBack(APMidasResponse payResponseInfo) {
        // Joins the three response fields with commas, e.g. resultCode 0, realSaveNum 60 and
        // payState 0 give "0,60,0", which Unity must split in that order.
        String ret = "" + payResponseInfo.resultCode + "," + payResponseInfo.realSaveNum + "," + payResponseInfo.payState;
        Log.e("tamtan", ret);
        UnityPlayer.UnitySendMessage("WgPayManager", "PayGameServiceCallBack", ret);
    }

    @Override
    public void MidasPayNeedLogin() {
        // Sends a null message argument, so the Unity handler gets no payload.
        UnityPlayer.UnitySendMessage("WgPayManager", "PayGameNeedLoginNtf", null);
    }

    public static void launchPay(final int platId, final String userId,
            final String userKey, final String pf, final String pfKey, final int showAll) {
        // Without a completed init there is no callback target or activity, so the call is dropped
        // silently.
        if (sInstance == null) {
            return;
        }

        act.runOnUiThread(new Runnable() {
            // 在UI线程操作
            @Override
            public void run() {
                // 支付前重新设置环境
                APMidasPayAPI.singleton().setEnv(envioroment);
                // The IDC is set to Hong Kong here whatever env was passed to init.
                APMidasPayAPI.singleton().setReleaseIDC(APNetCfg.IDC_HK);
                // Replaces the credentials stored by init, so the pay request uses the caller's
                // current login.
                sInstance.setSkeyParams(platId, userId, userKey, pf, pfKey);
                APMidasGameRequest rogenRequest = new APMidasGameRequest();
                rogenRequest.offerId = sAppID;
                rogenRequest.openId = sInstance.mUserId;
                rogenRequest.openKey = sInstance.mUserKey;
                rogenRequest.sessionId = sInstance.mSessionId;
                rogenRequest.sessionType = sInstance.mSessionType;
                rogenRequest.zoneId = sInstance.mZoneId;
                rogenRequest.pf = sInstance.mPayPf;
                rogenRequest.pfKey = sInstance.mPfKey;
                rogenRequest.acctType = "common";

                // 计费点资源图片
                rogenRequest.resId = R.drawable.diamond_icon;

                rogenRequest.currency_type = sInstance.mCurCurrency;
                rogenRequest.country = sInstance.mCurContry;

                // A showAll of 1 leaves payChannel unset; any other value, e.g. 0, restricts the
                // payment to the "gwallet" channel.
                if (1 != showAll) {
                    rogenRequest.mpInfo.payChannel = "gwallet";
                }

                Log.e("tamtan", "----------------------------------------------------------------------------------");
                Log.e("tamtan", rogenRequest.offerId);
                Log.e("tamtan", rogenRequest.openId);
                Log.e("tamtan", rogenRequest.sessionId);
                Log.e("tamtan", rogenRequest.sessionType);
                Log.e("tamtan", rogenRequest.zoneId);
                Log.e("tamtan", rogenRequest.pf);
                Log.e("tamtan", rogenRequest.acctType);
                Log.e("tamtan", rogenRequest.resId + "");
                Log.e("tamtan", rogenRequest.currency_type);
                Log.e("tamtan", rogenRequest.country);
                Log.e("tamtan", "----------------------------------------------------------------------------------");
                // Passes the helper as the callback, so MidasPayCallBack or MidasPayNeedLogin
                // receives the outcome.
                APMidasPayAPI.singleton().pay(MidasOverseasPayHelper.act, rogenRequest, MidasOverseasPayHelper.GetHelper());
            }
        });
    }
}
