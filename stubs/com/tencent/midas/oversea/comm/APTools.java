// Stand-in for the billing SDK's URL helpers: a map as URL parameters, and one parameter of a URL.
package com.tencent.midas.oversea.comm;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class APTools {
    public static String map2UrlParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    // The decoded value of key in the URL's query, or null when it has none.
    public static String getUrlParamsValue(String url, String key) {
        int start = url.indexOf('?');
        if (start < 0) return null;
        int end = url.indexOf('#');
        String query = url.substring(start + 1, end > start ? end : url.length());
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
