/*
 * Robolectric tests for the AliceWebView page that WGOpenUrl opens, and for the NoticeUI dialog.
 * The helper open builds the page from the intent the game started and picks up the script bridge
 * registered as "aliceJsObj"; js calls bridge methods by name, as page script would. The sharing
 * tests run a local HttpServer for the image URLs and poll until results appear in the "WeGame"
 * log. The notice test follows the dialog through activity pause and resume.
 */
package com.tencent.Alice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import com.tencent.go.GamePluginManagerGo;
import com.tencent.go.UnityLog;
import com.tencent.go.R;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<GamePluginManagerGo> launcher;
    private GamePluginManagerGo game;
    /**
     * The page activity built by open, and the bridge object it registered; both are replaced on
     * each call to open.
     */
    private AliceWebView page;
    private Object js;

    @Before
    public void start() {
        // sDialog is static and would carry a notice dialog over from an earlier test, so it is
        // cleared before each one.
        NoticeUI.sDialog = null;
        launcher = Robolectric.buildActivity(GamePluginManagerGo.class).create().start().resume();
        game = launcher.get();
        ShadowLooper.idleMainLooper();
    }

    private void open(String url) {
        GamePluginManager.WGOpenUrl("ALICE:" + url);
        // setup() runs create, start, resume and visible on the page built from the intent
        // WGOpenUrl started.
        page = Robolectric.buildActivity(AliceWebView.class, shadowOf(game).getNextStartedActivity()).setup().get();
        js = shadowOf(web()).getJavascriptInterface("aliceJsObj");
    }

    private WebView web() {
        return page.findViewById(R.id.aliceWebView);
    }

    private void js(String name, Object... args) throws Exception {
        // Invokes every public method with that name, passing the given arguments through
        // reflection.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name)) m.invoke(js, args);
        }
    }

    /**
     * Collects, in log order, the "WeGame" lines that record a share, so a test can check both how
     * many shares happened and what each contained.
     */
    private static List<String> shares() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeGame")) {
            if (item.msg.startsWith("share to platform")) out.add(item.msg);
        }
        return out;
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, draining the main looper each time so
     * background results can post back. It returns silently on timeout, so callers assert
     * afterwards.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void pageLoadsFullScreenAndAnswersItsScript() throws Exception {
        open("http://page.example/p");
        assertEquals("http://page.example/p", shadowOf(web()).getLastLoadedUrl());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View bar = page.findViewById(R.id.progressBar);
        // A progress of 60 must show the bar, and 100 must hide it.
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 60);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 100);
        assertEquals(View.GONE, bar.getVisibility());
        // Orientation 0 is SCREEN_ORIENTATION_LANDSCAPE; the bridge must pass it straight to the
        // page.
        js("setWebViewOrientation", 0);
        assertEquals(0, page.getRequestedOrientation());
        js("closeWebView");
        assertTrue(page.isFinishing());

        open("http://page.example/q");
        // A load error (code -2) must raise a dialog; its positive button finishes the page and
        // closes the dialog.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "down", "http://page.example/q");
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertFalse(d.isShowing());
    }

    @Test
    public void shareFetchesTheImageOnceAndSharesThroughTheLoginPlatform() throws Exception {
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back below to build the image URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/i/";
        // The expected cache file is the cache path plus "/webcache/_", the hex hashCode of the
        // full image URL, "_" and the file name, for example ".../webcache/_<hex>_a.png".
        String cached = tmp.getRoot() + "/webcache/_" + Integer.toHexString((base + "a.png").hashCode()) + "_a.png";
        try {
            GamePluginManager.setUnityTemporaryCachePath(tmp.getRoot().getPath());
            open("http://page.example/s");
            // The third field of the login record selects the share platform: with 2, shares are
            // logged as platform 2 QQ calls, and after the record at 1 with 1, as platform 1
            // WeChat calls.
            GamePluginManager.WGSetLoginRecord("0,ok,2,oq,uq,pf,k,11", "");
            js("shareToFriendWithUrl", "T", "D", "http://s.example/u", base + "a.png");
            // No share from this call appears in the four expected below, and the server counts
            // one request in total, so b.png is never fetched.
            js("shareToFriendShipWithUrl", "T2", "D2", "http://s.example/v", base + "b.png");
            // Waiting for the first share before the photo share means a.png is already cached
            // when the later calls ask for it.
            waitUntil(() -> shares().size() >= 1);
            js("shareToFriendShipWithPhoto", base + "a.png");
            GamePluginManager.WGSetLoginRecord("0,ok,1,ow,uw,pf,k,12", "");
            js("shareToFriendShipWithUrl", "T3", "D3", "http://s.example/w", base + "a.png");
            js("shareToFriendWithPhoto", base + "a.png");
            waitUntil(() -> shares().size() >= 4);
        } finally {
            server.stop(0);
        }
        // One request in total: each later share of a.png uses the cached file instead of fetching
        // again.
        assertEquals(1, hits.get());
        assertEquals(png.size(), new File(cached).length());
        List<String> s = shares();
        assertEquals(4, s.size());
        assertEquals("share to platform 2: WGSendToQQ scene=QQScene_Session title=T desc=D url=http://s.example/u imgUrl="
                + cached + " imgUrlLen=" + cached.length(), s.get(0));
        assertEquals("share to platform 2: WGSendToQQWithPhoto scene=QQScene_QZone path=" + cached, s.get(1));
        // The WeChat URL share carries the image as thumb data whose length equals the PNG size,
        // while the QQ shares pass the cached file path.
        assertEquals("share to platform 1: sendToWeixinWithUrl scene=1 title=T3 desc=D3 url=http://s.example/w mediaTagName= thumbDataLen="
                + png.size(), s.get(2));
        assertTrue(s.get(3), s.get(3).startsWith("share to platform 1: sendReq scene=0 openId=ow transaction=msdkwebpage"));
        // Each of the four shares is expected to send "-1" to ShareResponse.
        assertEquals(Arrays.asList("-1", "-1", "-1", "-1"), UnityLog.sent("WgPlatform.ShareResponse"));
    }

    @Test
    public void aFailedImageDownloadSharesNothing() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of -1 sends the 404 with no body, so the image download fails.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            GamePluginManager.setUnityTemporaryCachePath(tmp.getRoot().getPath());
            open("http://page.example/s");
            GamePluginManager.WGSetLoginRecord("0,ok,2,oq,uq,pf,k,11", "");
            js("shareToFriendWithPhoto", "http://127.0.0.1:" + server.getAddress().getPort() + "/i/a.png");
            // Waits for the image task's onPostExecute log line, meaning the failed download has
            // been handled, before the test checks that no share happened.
            waitUntil(BridgeWebTest::done);
        } finally {
            server.stop(0);
        }
        assertTrue(done());
        assertEquals(0, shares().size());
    }

    private static boolean done() {
        return ShadowLog.getLogsForTag("AliceWebView").stream().anyMatch(i -> i.msg.startsWith("ImageUrlCacheTask: onPostExecute"));
    }

    @Test
    public void noticeShowsHidesWithThePauseAndClosesToUnity() {
        // The notice window is sized from the noti_wnd_width and noti_wnd_height dimensions, with
        // a dim of 0.6 behind it.
        GamePluginManager.LaunchWebViewPlugin("http://notice.example/n");
        ShadowLooper.idleMainLooper();
        NoticeUI notice = (NoticeUI) NoticeUI.sDialog;
        assertTrue(notice.isShowing());
        assertEquals("http://notice.example/n", shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
        WindowManager.LayoutParams lp = notice.getWindow().getAttributes();
        assertEquals(game.getResources().getDimensionPixelSize(R.dimen.noti_wnd_width), lp.width);
        assertEquals(game.getResources().getDimensionPixelSize(R.dimen.noti_wnd_height), lp.height);
        assertEquals(0.6f, lp.dimAmount, 0.001f);

        // Pausing the game hides the notice; launching again while paused must reuse the same
        // dialog, load the new URL and show it.
        launcher.pause();
        assertFalse(notice.isShowing());
        GamePluginManager.LaunchWebViewPlugin("http://notice.example/other");
        ShadowLooper.idleMainLooper();
        assertSame(notice, NoticeUI.sDialog);
        assertTrue(notice.isShowing());
        assertEquals("http://notice.example/other", shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
        // After a pause and resume, the notice must stay hidden until show_delay milliseconds of
        // main looper time have passed.
        launcher.pause();
        launcher.resume();
        assertFalse(notice.isShowing());
        ShadowLooper.idleMainLooper(game.getResources().getInteger(R.integer.show_delay), TimeUnit.MILLISECONDS);
        assertTrue(notice.isShowing());

        // The close button must dismiss the dialog, clear sDialog and send one empty string to
        // CloseWebView.
        notice.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isShowing());
        assertNull(NoticeUI.sDialog);
        assertEquals(Arrays.asList(""), UnityLog.sent("WgPlatform.CloseWebView"));
    }
}
