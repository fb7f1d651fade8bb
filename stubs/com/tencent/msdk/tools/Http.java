// Stand-in for the sign-in SDK's form poster: a real URL-encoded form POST that returns the HTTP
// status, -1 when the request fails.
package com.tencent.msdk.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Http {
    public static int post(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection conn = open(url, "application/x-www-form-urlencoded", body.toString());
            int status = conn.getResponseCode();
            conn.disconnect();
            return status;
        } catch (IOException e) {
            Logger.e("Http", "post " + url + " failed: " + e);
            return -1;
        }
    }

    // Sends body to url as a POST of that content type; the caller reads the answer.
    public static HttpURLConnection open(String url, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }
}
