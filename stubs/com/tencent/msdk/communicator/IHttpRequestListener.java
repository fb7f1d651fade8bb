// Stand-in for the sign-in SDK's HTTP answer callback, as HttpRequestManager calls it (main thread).
package com.tencent.msdk.communicator;

public interface IHttpRequestListener {
    void onSuccess(String netContent, int statusCode, int what);

    void onFailure(String errorContent, int statusCode, int what);
}
