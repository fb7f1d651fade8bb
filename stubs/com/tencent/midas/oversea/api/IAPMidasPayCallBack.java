// Stand-in for the billing SDK's pay callback: the pay result, or a request to sign in first.
package com.tencent.midas.oversea.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
