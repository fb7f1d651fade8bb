// Stand-in for the billing SDK's entry point. No billing service is here: a pay without init or
// openId asks for sign-in, any other pay is answered unpaid.
package com.tencent.midas.oversea.api;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APLog;

public class APMidasPayAPI {
    private static final APMidasPayAPI INSTANCE = new APMidasPayAPI();
    private APMidasGameRequest initRequest;
    private String releaseIDC;

    public static APMidasPayAPI singleton() {
        return INSTANCE;
    }

    public void setEnv(String env) {
        APAppDataInterface.singleton().setEnv(env);
    }

    public void setLogEnable(boolean enable) {
        APLog.setLogEnable(enable);
    }

    public void setReleaseIDC(String idc) {
        releaseIDC = idc;
    }

    public void init(Activity activity, APMidasGameRequest request) {
        initRequest = request;
        APLog.i("APMidasPayAPI", "init offerId=" + request.offerId + " openId=" + request.openId + " openKey=" + request.openKey
                + " session=" + request.sessionId + "/" + request.sessionType + " zone=" + request.zoneId + " pf=" + request.pf
                + " pfKey=" + request.pfKey + " env=" + APAppDataInterface.singleton().getEnv() + " idc=" + releaseIDC);
        APPayMananger.singleton().setApplicationContext(activity.getApplicationContext());
    }

    public void pay(Activity activity, APMidasGameRequest request, IAPMidasPayCallBack callBack) {
        if (initRequest == null || TextUtils.isEmpty(request.openId)) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APLog.i("APMidasPayAPI", "pay offerId=" + request.offerId + " openId=" + request.openId + " acctType=" + request.acctType
                + " resId=" + request.resId + " " + request.currency_type + "/" + request.country + " channel=" + request.mpInfo.payChannel
                + " env=" + APAppDataInterface.singleton().getEnv() + " idc=" + releaseIDC + ": unpaid");
        // -1: failed, nothing saved.
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.realSaveNum = 0;
        response.payState = -1;
        callBack.MidasPayCallBack(response);
    }
}
