/*
 * Robolectric tests that drive the game's reporting, feedback, notice, update and push paths
 * through static GamePluginManager calls, then check what reaches log tags, Unity messages, shared
 * preferences and a local HTTP server. launch resets the static push-registration flag and the
 * queued push values, starts a GamePluginManagerGo activity, fixes ANDROID_ID to "aid" and records
 * a login with platform 8 and open id "oid", so every test starts from the same identity. Network
 * tests call serve, which records each request and answers with the mutable status and answer
 * fields. await polls a condition while draining the main looper, because report results arrive
 * asynchronously.
 */
package com.tencent.Alice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import com.appsflyer.AppsFlyerLib;
import com.sun.net.httpserver.HttpServer;
import com.tencent.Alice.mail.SendMail;
import com.tencent.Alice.tools.WeGameToolsEx;
import com.tencent.Alice.xg.CustomPushReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.go.GamePluginManagerGo;
import com.tencent.go.UnityLog;
import com.tencent.go.obb.cdn.NetworkTypeHelper;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Built fresh in launch for every test; its context supplies the shared preferences and
     * content resolver read below.
     */
    private GamePluginManagerGo game;
    /**
     * Null until serve binds it. stop stops it only when non-null, so a test that stops it early
     * must also set it to null.
     */
    private HttpServer server;
    /**
     * Each entry is the request path, a '?', then the body read as UTF-8. The list is synchronized
     * because the server thread adds to it while the test thread reads it.
     */
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    /**
     * status and answer are sent back for every request. They are volatile because a test changes
     * them between requests while the handler reads them on the server's thread.
     */
    private volatile int status = 200;
    private volatile String answer = "{\"result\":\"0\"}";

    @Before
    public void launch() throws Exception {
        // Resets, through reflection, the static flag that records push registration with an open
        // id, so each test sees a first registration with an account.
        Field f = GamePluginManager.class.getDeclaredField("xgOpenidRegisted");
        f.setAccessible(true);
        f.set(null, false);
        // Empties the static queue of clicked push values so counts start at zero.
        CustomPushReceiver.xgv.clear();
        game = Robolectric.buildActivity(GamePluginManagerGo.class).create().start().resume().get();
        // Fixes ANDROID_ID so reports carry "aid", which is checked as androidId and android_id
        // below.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        LoginRet r = new LoginRet();
        // Platform 8 comes back as login_type "8" in the posted form, and open id "oid" as open_id
        // and PlayerID.
        r.platform = 8;
        r.open_id = "oid";
        WGPlatform.WGSetLoginRecord(r);
        // Drains tasks posted during activity startup before the test body runs.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, which frees port 80 for the next test.
        if (server != null) server.stop(0);
        // Clears the login record set in launch.
        WGPlatform.WGLogout();
    }

    // The game's report and feedback servers: port 80, as the report client ignores proxies.
    private void serve() throws Exception {
        // Retries the bind every 500 ms while port 80 is still held. Attempts i = 0 to 60 sleep
        // after failing, and the failure at i = 61 rethrows its BindException, so the wait lasts
        // about 30.5 s.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                if (i > 60) throw e;
                Thread.sleep(500);
            }
        }
        // A single handler serves every path. It stores the request before it answers, so once a
        // client has its response, the request is already in posts.
        server.createContext("/", ex -> {
            posts.add(ex.getRequestURI() + "?" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 answer, not its character count.
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    /**
     * Polls up to 400 times at 25 ms (about 10 s plus looper work) and runs main-looper tasks each
     * round so callbacks posted there can make done true. If done is still false afterwards, the
     * test fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns, in logging order, every message under tag that starts with prefix. Logs accumulate
     * over the whole test, so callers compare against running totals.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            if (i.msg.startsWith(prefix)) out.add(i.msg);
        }
        return out;
    }

    /**
     * Parses everything after the first '?' as key=value pairs in key order and URL-decodes the
     * values. "gameID=" maps to "", and a key with no '=' maps to null; for example "/p?a=1&b"
     * gives {a=1, b=null}.
     */
    private static Map<String, String> form(String post) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : post.substring(post.indexOf('?') + 1).split("&")) {
            String[] p = kv.split("=", 2);
            m.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : null);
        }
        return m;
    }

    // "name {k=v, ...} realTime=b" as logged by the SDK stand-in.
    private static Map<String, String> event(String line) {
        Map<String, String> m = new HashMap<>();
        for (String kv : line.substring(line.indexOf('{') + 1, line.indexOf('}')).split(", ")) {
            String[] p = kv.split("=", 2);
            m.put(p[0], p[1]);
        }
        return m;
    }

    /**
     * True when exactly n onPostExecute results have been logged since the test began, so n counts
     * cumulatively across calls.
     */
    private boolean afDone(int n) {
        return logs("AppsflyerHelper", "AppsflyerHelper onPostExecute result").size() == n;
    }

    /**
     * Reads the flag stored under event name plus open id: "login" with "oid" gives "loginoid",
     * and "pre" with null gives "prenull".
     */
    private boolean reported(String flag) {
        return game.getSharedPreferences("AFREPORTED", Context.MODE_PRIVATE).getBoolean(flag, false);
    }

    @Test
    public void reportEventAddsDeviceFieldsAndOnlyOneIsRealTime() {
        // The first event of the run is sent with realTime=true and later ones with false. In the
        // first event, the "time" value comes back as a date-time followed by a parenthesised
        // suffix instead of "x".
        GamePluginManager.WGReportEvent("ev", "time", "x", 1);
        GamePluginManager.WGReportEvent("ev", "k", "v", 2);
        List<String> sent = logs("WGPlatform", "WGReportEvent ev ");
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).endsWith("realTime=true"));
        assertTrue(sent.get(1).endsWith("realTime=false"));
        // The second event keeps its own pair and gains OS version, game version, network type and
        // Android id.
        Map<String, String> e = event(sent.get(1));
        assertEquals("v", e.get("k"));
        assertEquals(Build.VERSION.RELEASE, e.get("osVersion"));
        assertEquals("1.4.0", e.get("gameVersion"));
        assertEquals(NetworkTypeHelper.getNetWorkTypeString(game), e.get("networkType"));
        assertEquals("aid", e.get("androidId"));
        assertTrue(event(sent.get(0)).get("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\(.*\\)"));
    }

    @Test
    public void facebookEventParsesPairs() {
        // Pairs are split on ',' and then on ':'. "a:b:c" keeps a=b and drops the rest, and "skip"
        // has no ':' so it is left out.
        GamePluginManager.WGReportFacebookEvent("buy", "a:b:c,skip,k:v");
        assertEquals(Arrays.asList("logEvent buy Bundle[{a=b, k=v}]"), logs("AppEventsLogger", "logEvent"));
    }

    @Test
    public void appsflyerPostsOnceAndRegistersPushWithFirstOpenId() throws Exception {
        serve();
        // A null open id still posts and is keyed as "prenull". The default answer, status 200
        // with result "0", marks both flags.
        GamePluginManager.reportAppsflyer("pre", null);
        GamePluginManager.reportAppsflyer("login", "oid");
        await(() -> afDone(2));
        assertTrue(reported("prenull") && reported("loginoid"));
        assertEquals("pre", form(posts.get(0)).get("event_name"));
        // Repeating "login"/"oid" is skipped because its flag is set, so it neither posts nor logs
        // a result. Only "pay"/"other" posts, which makes three posts and three results.
        GamePluginManager.reportAppsflyer("login", "oid");
        GamePluginManager.reportAppsflyer("pay", "other");
        await(() -> afDone(3));
        assertEquals(3, posts.size());
        Map<String, String> f = form(posts.get(1));
        // Checks the field order as well as the values; form keeps insertion order.
        assertEquals(Arrays.asList("os_version", "game_version", "network", "login_type", "open_id", "ios_ifa",
                "android_id", "google_aid", "appsflyer_id", "app_id", "event_name", "platform_id"),
                new ArrayList<>(f.keySet()));
        assertTrue(posts.get(1).startsWith("/appsflyer_ctrl/post_gameinfo?"));
        assertEquals(Build.VERSION.RELEASE, f.get("os_version"));
        assertEquals("1.4.0", f.get("game_version"));
        assertEquals("8", f.get("login_type"));
        assertEquals("oid", f.get("open_id"));
        assertEquals("aid", f.get("android_id"));
        assertEquals(AppsFlyerLib.getAppsFlyerUID(game), f.get("appsflyer_id"));
        assertEquals("com.tencent.go", f.get("app_id"));
        assertEquals("login", f.get("event_name"));
        // platform_id is "2" while login_type is "8"; the two are separate fields.
        assertEquals("2", f.get("platform_id"));
        // Push registers with an account once, on the first report that has an open id. That gives
        // the startup registration plus one for account=oid, with none later for "other".
        List<String> reg = logs("CustomPushReceiver", "XGPushRegisterResult");
        assertEquals(2, reg.size());
        assertTrue(reg.get(1).contains("account=oid]") && reg.get(1).endsWith("register success"));
    }

    @Test
    public void appsflyerMarksOnlyAcceptedAnswers() throws Exception {
        serve();
        // Each round sets the next answer: result "1", a 500 status, an unparsable body, then
        // result "-3". Only the last round, i == 3, marks its flag.
        String[][] cases = {{"200", "{\"result\":\"1\"}"}, {"500", "{\"result\":\"0\"}"}, {"200", "bad"},
                {"200", "{\"result\":\"-3\"}"}};
        for (int i = 0; i < cases.length; i++) {
            status = Integer.parseInt(cases[i][0]);
            answer = cases[i][1];
            GamePluginManager.reportAppsflyer("e" + i, "oid");
            // Copied into n because the lambda needs an effectively final value.
            int n = i + 1;
            await(() -> afDone(n));
            assertEquals(i == 3, reported("e" + i + "oid"));
        }
        // With the server gone, "e0" is retried because it was never marked. The failed post still
        // logs a fifth result and leaves "e0oid" unset.
        server.stop(0);
        server = null;
        GamePluginManager.reportAppsflyer("e0", "oid");
        await(() -> afDone(5));
        assertFalse(reported("e0oid"));
    }

    @Test
    public void feedbackReachesSdkMailAndServer() throws Exception {
        GamePluginManager.WGFeedback("game", "hello");
        // Feedback to the game platform reaches the SDK log with only its text.
        assertEquals(Arrays.asList("WGFeedback hello"), logs("WGPlatform", "WGFeedback"));

        // Mail goes out as a chooser that wraps an ACTION_SENDTO intent. The subject is a
        // bracketed prefix followed by the category.
        SendMail.lunchMail("en", "Bug");
        Intent chooser = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).matches("\\[[^\\]]+\\]Bug"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body holds a marker line plus version, player id from the login record, category,
        // language and OS version. "Time: 2" only checks that the time value begins with '2'.
        for (String s : new String[] {"--------DO NOT DELETE!--------", "\nVersion: 1.4.0\n", "\nPlayerID: oid\n",
                "\nCategory: Bug\n", "\nLanguage:en\n", "\nOS Version: " + Build.VERSION.RELEASE + "\n", "\nTime: 2"}) {
            assertTrue(s, body.contains(s));
        }

        serve();
        // A null game id is posted as an empty gameID value.
        SendMail.getInstance().postFeedback(null, "why?");
        // The client logs its HTTP status. Waiting for that log line means the request is already
        // in posts.
        await(() -> logs("SendMail", "postFeedback status 200").size() == 1);
        assertTrue(posts.get(0).startsWith("/service/feedback?"));
        Map<String, String> f = form(posts.get(0));
        assertEquals("", f.get("gameID"));
        assertEquals("oid", f.get("openID"));
        assertEquals("1.4.0", f.get("version"));
        assertEquals("Android", f.get("platform"));
        assertEquals(Build.VERSION.RELEASE, f.get("os"));
        assertEquals("why?", f.get("question"));
        assertEquals(WeGameToolsEx.getDeviceName(), f.get("type"));
    }

    @Test
    public void noticesReachSdkAndBadTypeThrows() {
        GamePluginManager.WGShowNotice(0, "lobby");
        GamePluginManager.WGHideScrollNotice();
        // Type 2 is accepted and yields an empty result.
        assertTrue(GamePluginManager.GetNoticeInfo(2, "lobby").isEmpty());
        assertEquals(Arrays.asList("WGShowNotice scene=lobby", "WGHideScrollNotice", "WGGetNoticeData scene=lobby"),
                logs("WGPlatform", "WG"));
        // Types 3 and -1 throw ArrayIndexOutOfBoundsException before the SDK is called, so
        // WGGetNoticeData is logged only once.
        for (int type : new int[] {3, -1}) {
            try {
                GamePluginManager.GetNoticeInfo(type, "lobby");
                fail();
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
        assertEquals(1, logs("WGPlatform", "WGGetNoticeData").size());
    }

    @Test
    public void updateAnswersReachUnity() {
        // The check answer reaches Unity only after the looper runs, as its fields joined by
        // commas with empty fields left blank.
        GamePluginManager.WGCheckNeedUpdate();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("0,,0,0,,0"), UnityLog.sent("WgPlatform.OnCheckNeedUpdateInfo"));
        // The observer held by the notifier forwards each callback's arguments to Unity joined by
        // commas, so (5, 10) becomes "5,10".
        WGSaveUpdateObserver o = WeGameNotifyGame.getInstance().updateObserver;
        o.OnDownloadAppProgressChanged(5, 10);
        o.OnDownloadAppStateChanged(1, 2, "e");
        o.OnDownloadYYBProgressChanged("u", 3, 4);
        o.OnDownloadYYBStateChanged("u", 1, 2, "e");
        assertEquals(Arrays.asList("5,10"), UnityLog.sent("WgPlatform.OnDownloadAppProgressChanged"));
        assertEquals(Arrays.asList("1,2,e"), UnityLog.sent("WgPlatform.OnDownloadAppStateChanged"));
        assertEquals(Arrays.asList("u,3,4"), UnityLog.sent("WgPlatform.OnDownloadYYBProgressChanged"));
        assertEquals(Arrays.asList("u,1,2,e"), UnityLog.sent("WgPlatform.OnDownloadYYBStateChanged"));
    }

    @Test
    public void pushClicksQueueKeyThenReportForNative() throws Exception {
        // Startup registered push once without an account and logged the tag result, which is the
        // only message under that tag starting with a quote.
        assertEquals(1, logs("CustomPushReceiver", "XGPushRegisterResult [token=").size());
        assertEquals(Arrays.asList("\"1.4.0.14chlxpush onSetTagResult success"), logs("CustomPushReceiver", "\""));

        // A text message's "key" is logged but not queued. A notification is queued only when
        // clicked, a click with malformed JSON adds nothing, and a click with "report" queues one
        // entry.
        XGPushManager.deliverTextMessage(game, "t", "c", "{\"key\":\"k0\"}");
        XGPushManager.deliverNotification(game, "t", "c", "{\"report\":\"r1\",\"key\":\"k1\"}");
        XGPushManager.deliverNotificationClick(game, "t", "c", "{bad");
        XGPushManager.deliverNotificationClick(game, "t", "c", "{\"report\":\"r2\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("get custom value:k0"), logs("CustomPushReceiver", "get custom"));
        assertEquals(1, CustomPushReceiver.xgv.size());
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Opening the posted notification counts as a click and queues both of its values.
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
        // Sends every queued entry to native code as "name,value" in the order shown, then empties
        // the queue.
        CustomPushReceiver.checkXGParameterToNotifyNative();
        assertEquals(Arrays.asList("report,r2", "key,k1", "report,r1"), UnityLog.sent("nativeOnXGMsgClicked"));
        assertTrue(CustomPushReceiver.xgv.isEmpty());
    }
}
