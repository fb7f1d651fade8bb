// Stand-in for the game's sign-in server: a small HTTP server on 127.0.0.1 that registers and signs
// in guests, gives Facebook accounts a uin and binds them to a given one; all kept in memory.
package com.tencent.msdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.msdk.communicator.UrlManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInServer {
    private interface Route {
        JSONObject answer(JSONObject req) throws JSONException;
    }

    private static HttpServer server;
    private static final AtomicLong nextUin = new AtomicLong();
    // guestid -> {accessToken, uin}
    private static final Map<String, String[]> guests = new ConcurrentHashMap<>();
    // Facebook openid -> uin
    private static final Map<String, Long> fbUins = new ConcurrentHashMap<>();

    public static synchronized String start() throws IOException {
        stop();
        nextUin.set(100001);
        guests.clear();
        fbUins.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/auth/guest_register_uin/", SignInServer::registerGuest);
        route("/auth/guest_login_uin/", SignInServer::loginGuest);
        route("/auth/fb_login", SignInServer::loginFacebook);
        route("/auth/bind_to_fb", SignInServer::bindFacebook);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(UrlManager.BASE_URL_PROPERTY, base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(UrlManager.BASE_URL_PROPERTY);
        }
    }

    private static void route(String path, Route route) {
        server.createContext(path, ex -> {
            JSONObject answer;
            try {
                if (!"POST".equals(ex.getRequestMethod())) {
                    answer = refuse(1, "POST only");
                } else {
                    answer = route.answer(new JSONObject(
                            new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
            } catch (JSONException e) {
                answer = refuse(1, "bad request: " + e.getMessage());
            }
            send(ex, answer.toString());
        });
    }

    private static void send(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject refuse(int ret, String msg) {
        try {
            return new JSONObject().put("ret", ret).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The request id (reqid) arrives encrypted; the server keeps no key and does not read it.
    private static JSONObject registerGuest(JSONObject req) throws JSONException {
        if (req.optString("reqid").isEmpty()) {
            return refuse(1, "no reqid");
        }
        String guestid = "G_" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String token = UUID.randomUUID().toString().replace("-", "");
        String uin = Long.toString(nextUin.getAndIncrement());
        guests.put(guestid, new String[]{token, uin});
        return guestAnswer(guestid, token, uin);
    }

    private static JSONObject loginGuest(JSONObject req) throws JSONException {
        String guestid = req.optString("guestid");
        String[] guest = guests.get(guestid);
        if (guest == null || !guest[0].equals(req.optString("accessToken"))) {
            return refuse(2, "unknown guest or wrong token");
        }
        return guestAnswer(guestid, guest[0], guest[1]);
    }

    private static JSONObject guestAnswer(String guestid, String token, String uin) throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", "ok")
                .put("guestid", guestid).put("accessToken", token).put("uin", uin);
    }

    private static JSONObject loginFacebook(JSONObject req) throws JSONException {
        String openid = req.optString("openid");
        if (openid.isEmpty() || req.optString("accessToken").isEmpty()) {
            return refuse(3, "no openid or accessToken");
        }
        long uin = fbUins.computeIfAbsent(openid, k -> nextUin.getAndIncrement());
        return new JSONObject().put("ret", 0).put("msg", "ok").put("uin", Long.toString(uin));
    }

    private static JSONObject bindFacebook(JSONObject req) throws JSONException {
        String openid = req.optString("destOpenid");
        long srcUin = req.optLong("srcUin", 0);
        if (openid.isEmpty() || req.optString("destToken").isEmpty() || srcUin <= 0) {
            return refuse(4, "no destOpenid, destToken or srcUin");
        }
        fbUins.put(openid, srcUin);
        return new JSONObject().put("ret", 0).put("msg", "ok").put("uin", Long.toString(srcUin));
    }
}
