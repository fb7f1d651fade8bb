// Stand-in for the billing SDK's observer of an HTTP answer.
package com.tencent.midas.oversea.network.http;

public interface IAPHttpAnsObserver {
    void onError(APBaseHttpAns ans);

    void onFinish(APBaseHttpAns ans);

    void onStop(APBaseHttpAns ans);
}
