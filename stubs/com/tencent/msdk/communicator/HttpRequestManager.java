// Stand-in for the sign-in SDK's HTTP client: posts the request text on a thread of its own and
// hands the answer (any status) or the failure to the listener on the main thread.
package com.tencent.msdk.communicator;

import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.tools.Http;
import com.tencent.msdk.tools.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class HttpRequestManager {
    private final IHttpRequestListener listener;

    public HttpRequestManager(IHttpRequestListener listener) {
        this.listener = listener;
    }

    public void postTextAsyncLogin(final String url, final String body, final int what) {
        new Thread(() -> {
            int status = -1;
            try {
                HttpURLConnection conn = Http.open(url, "application/json", body);
                status = conn.getResponseCode();
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                String content = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                conn.disconnect();
                final int code = status;
                Logger.d("post " + url + " -> " + code);
                onMain(() -> listener.onSuccess(content, code, what));
            } catch (IOException e) {
                final int code = status;
                Logger.e("post " + url + " failed: " + e);
                onMain(() -> listener.onFailure(e.toString(), code, what));
            }
        }, "msdk-http").start();
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
