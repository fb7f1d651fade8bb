// Stand-in for the sign-in SDK's HTTP client: posts the request text on a thread of its own and
// hands the answer (any status) or the failure to the listener on the main thread.
package com.tencent.msdk.communicator;

import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.tools.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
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
