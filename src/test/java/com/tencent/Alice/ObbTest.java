/*
 * Robolectric tests for the expansion-file (OBB) flow: download, resume, retry dialogs,
 * validation, unzip and progress reporting. A local HttpServer, set as the HTTP proxy, answers
 * every host, so each request is recorded as "host Range". The fields ok, type, body and gate
 * control how many requests are answered, the content type, the bytes sent and pauses in the
 * middle of a body. Static state in ObbLoader, ObbPathManager, GamePluginManager and ObbHelper is
 * reset through reflection before and after each test. Network type, free space and storage state
 * are set through shadows, and results are read from dialogs, SDK event logs, Unity messages and
 * files.
 */
package com.tencent.Alice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.go.GamePluginManagerGo;
import com.tencent.go.UnityLog;
import com.tencent.go.obb.ObbHelper;
import com.tencent.go.obb.ObbPathManager;
import com.tencent.go.obb.cdn.ObbLoader;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {
    /**
     * NAME is the file name the download must produce; MD5 is cut into pieces by the validation
     * tests.
     */
    static final String NAME = "main.14545.com.tencent.go.obb", MD5 = "5d41402abc4b2a76b9719d911017c592";
    /**
     * The size deliver is given in the validation and unzip tests.
     */
    static final long SIZE = 118990083L;
    /**
     * MIRROR ends with a space, so a hit reads MIRROR + Range, for example "mirror.example
     * bytes=0-". NET is the message of the network error dialog.
     */
    static final String MIRROR = "mirror.example ", NET = "Network invalid,please take a check and try?";
    /**
     * Server threads append while the test thread reads, hence a copy-on-write list.
     */
    final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * How many more requests are answered: the default 2 serves the first request, which has no
     * Range, and then "bytes=0-".
     */
    final AtomicInteger ok = new AtomicInteger(2);
    volatile byte[] body = new byte[5000];
    volatile String type = "application/octet-stream";
    /**
     * When set, a ranged body is sent in two halves, each waiting for one permit.
     */
    volatile Semaphore gate;
    HttpServer server;
    ActivityController<GamePluginManagerGo> ctl;
    GamePluginManagerGo act;
    File dir, obb;

    @Before
    public void up() throws Exception {
        // Clears static state first, in case an earlier test or class left a loader or paths
        // behind.
        reset();
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        // Plain HTTP connections honour these system properties, so requests for any host reach
        // the local server.
        proxy(server.getAddress().getPort());
        ctl = Robolectric.buildActivity(GamePluginManagerGo.class).create().start().resume();
        act = ctl.get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 200000 blocks of free space, enough that storage never limits a download unless a test
        // lowers it.
        space(200000);
        net(ConnectivityManager.TYPE_WIFI, 0);
        // The folder where the downloaded file is expected on external storage.
        dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.tencent.go");
        obb = new File(dir, NAME);
    }

    @After
    public void down() throws Exception {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        reset();
    }

    static void reset() throws Exception {
        // Each row gives a class, a static field name and the value to set.
        for (Object[] f : new Object[][] {{ObbLoader.class, "_instance", null}, {ObbPathManager.class, "rootPath", ""},
                {GamePluginManager.class, "rootPath", ""}, {ObbHelper.class, "obbmd5s", ""}}) {
            Field x = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            x.setAccessible(true);
            x.set(null, f[2]);
        }
    }

    void serve(HttpExchange ex) throws IOException {
        // Through a proxy the request URI is absolute, so its host is the host the code asked for;
        // Range is null when absent.
        String r = ex.getRequestHeaders().getFirst("Range");
        hits.add(ex.getRequestURI().getHost() + " " + r);
        try (OutputStream o = ex.getResponseBody()) {
            // getAndDecrement returns the count before the decrement: with ok=2, the first two
            // requests are served and the third gets a 404 with no body.
            if (ok.getAndDecrement() <= 0) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            // from reads the digits of the Range header, so "bytes=2000-" gives 2000. half is set
            // only for a ranged request while gate is set, for example (10000 - 0) / 2 = 5000.
            int from = r == null ? 0 : Integer.parseInt(r.replaceAll("\\D", "")), half = r != null && gate != null ? (body.length - from) / 2 : 0;
            ex.getResponseHeaders().set("Content-Type", type);
            // A ranged answer uses 206, and the declared length is what remains after from: 5000 -
            // 2000 = 3000.
            ex.sendResponseHeaders(r == null ? 200 : 206, body.length - from);
            if (half > 0) {
                gate.acquireUninterruptibly();
                o.write(body, from, half);
                o.flush();
                gate.acquireUninterruptibly();
            }
            o.write(body, from + half, body.length - from - half);
        }
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    static void space(int blocks) {
        // Total, free and available blocks are all set to the same count on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    void net(int type, int subtype) {
        // A negative type means no active network, which the code under test sees as being
        // offline.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    static void await(BooleanSupplier c) throws InterruptedException {
        // Polls up to 400 times at 50 ms, about 20 seconds, draining the main looper each time,
        // then fails the test if the condition still does not hold.
        for (int i = 0; i < 400 && !c.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    /** The n-th dialog shown, after its message is checked. */
    static AlertDialog dialog(int n, String msg) throws InterruptedException {
        await(() -> ShadowDialog.getShownDialogs().size() >= n);
        AlertDialog d = (AlertDialog) ShadowDialog.getShownDialogs().get(n - 1);
        assertEquals(msg, shadowOf(d).getMessage().toString());
        return d;
    }

    static void click(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The OBB events reported to the SDK, each "name {params}". */
    static List<String> events() {
        List<String> out = new ArrayList<>();
        // substring(14) removes "WGReportEvent " (13 letters and a space), leaving "ObbDownload_1
        // {...}" and the like.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("WGPlatform"))
            if (i.msg.startsWith("WGReportEvent Obb")) out.add(i.msg.substring(14));
        return out;
    }

    static List<String> progress() {
        // Each message is "fraction|...|...|...", for example "1.0|5000|5000|..." at completion.
        return UnityLog.sent("Boot.OnObbPrepareProgress");
    }

    static String last(List<String> l) {
        return l.get(l.size() - 1);
    }

    static File write(File f, String s) throws IOException {
        // Creates the missing parent folders, so tests can write into the OBB folder before
        // anything else has made it.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes());
        return f;
    }

    /** A delivered main file of the pinned size, sparse: only its tail is written. */
    File deliver(long size, byte[] tail) throws IOException {
        // The OBB folder may not exist yet in a fresh test, so it is created first.
        dir.mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(obb, "rw")) {
            r.setLength(size);
            r.seek(size - tail.length);
            r.write(tail);
        }
        return obb;
    }

    @Test
    public void downloadsOnWifiThenStartsAgainWhenTheFileFailsValidation() throws Exception {
        // Expected: a request without Range, then "bytes=0-", two events, the file equal to body,
        // the ".tmp" file gone and final progress at 1.0 of 5000 bytes.
        GamePluginManager.lauchOBBDownload();
        await(() -> events().size() == 2);
        assertEquals(Arrays.asList(MIRROR + null, MIRROR + "bytes=0-"), hits);
        assertArrayEquals(body, Files.readAllBytes(obb.toPath()));
        assertFalse(new File(dir, NAME + ".tmp").exists());
        assertTrue(last(progress()).startsWith("1.0|5000|5000|"));
        List<String> ev = events();
        assertTrue(ev.get(0), ev.get(0).startsWith("ObbDownloadStart_1 ") && ev.get(0).contains("uri=http://mirror.example/obb/release/android/"));
        assertTrue(ev.get(1), ev.get(1).startsWith("ObbDownload_1 ") && ev.get(1).contains("downloadTime=0"));

        // After a second the file fails validation and is deleted; the restart sends a third
        // request without Range, which gets a 404 because ok is spent, and the network dialog
        // appears.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dialog(1, NET);
        assertFalse(obb.exists());
        assertEquals(MIRROR + null, hits.get(2));
    }

    @Test
    public void resumesAShortTmpAndStartsALongOneOver() throws Exception {
        File tmp = new File(dir, NAME + ".tmp");
        // A 2000-byte ".tmp" file is resumed: the second request asks for "bytes=2000-".
        Files.write(write(tmp, "").toPath(), Arrays.copyOf(body, 2000));
        GamePluginManager.lauchOBBDownload();
        await(() -> obb.exists());
        assertEquals(MIRROR + "bytes=2000-", hits.get(1));
        assertArrayEquals(body, Files.readAllBytes(obb.toPath()));
        assertTrue(last(progress()).startsWith("1.0|5000|5000|"));
        int n = progress().size();

        // A ".tmp" file of 6000 bytes, longer than the 5000-byte body, is not resumed; the fresh
        // download asks for "bytes=0-".
        Files.write(tmp.toPath(), new byte[6000]);
        // Allows two more answered requests for this second run.
        ok.set(2);
        GamePluginManager.lauchOBBDownload();
        await(() -> progress().size() > n && !tmp.exists());
        assertEquals(MIRROR + "bytes=0-", hits.get(3));
        assertArrayEquals(body, Files.readAllBytes(obb.toPath()));
        assertTrue(last(progress()).startsWith("1.0|5000|5000|"));
    }

    @Test
    public void asksWithoutNetworkAndOffWifiThenDownloads() throws Exception {
        // With no network, a Fail event with STATE_NETWORK_ERROR and the network dialog are
        // expected. Clicking retry on LTE raises a second dialog about not being on Wi-Fi, and the
        // final event reports networkType=4G.
        net(-1, 0);
        GamePluginManager.lauchOBBDownload();
        AlertDialog d = dialog(1, NET);
        assertTrue(events().get(0).startsWith("ObbDownloadFail_1 {msg=STATE_NETWORK_ERROR"));
        net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        click(d);
        click(dialog(2, "Current network type is not WIFI,continue to download?"));
        await(() -> obb.exists());
        assertEquals(2, hits.size());
        assertTrue(events().get(1).contains("networkType=4G"));
    }

    @Test
    public void badAnswersCountAsNoNetworkAndTheThirdResetTurnsToTheFirstHost() throws Exception {
        // An HTML content type is treated as a network error. Three retries go to the mirror, and
        // the fourth request goes to dl.example and is reported as ObbDownloadFail_0.
        type = "text/html";
        GamePluginManager.lauchOBBDownload();
        for (int n = 1; n < 4; n++) click(dialog(n, NET));
        dialog(4, NET);
        assertEquals(Arrays.asList(MIRROR + null, MIRROR + null, MIRROR + null, "dl.example null"), hits);
        List<String> ev = events();
        assertEquals(4, ev.size());
        assertTrue(ev.get(2).startsWith("ObbDownloadFail_1 {msg=STATE_NETWORK_ERROR"));
        assertTrue(ev.get(3), ev.get(3).startsWith("ObbDownloadFail_0 ") && ev.get(3).contains("uri=http://dl.example/obb/release/android/"));
        assertFalse(obb.exists());
    }

    @Test
    public void timeoutAsksToRetry() throws Exception {
        List<Socket> queue = new ArrayList<>();
        // A listen queue of one that is never accepted: connects are made until one times out, so
        // the queue is full and later connections through it time out as well.
        try (ServerSocket hole = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            try {
                for (int i = 0; i < 9; i++) {
                    queue.add(new Socket());
                    queue.get(i).connect(hole.getLocalSocketAddress(), 300);
                }
                fail("the listen queue never filled");
            } catch (SocketTimeoutException full) {
            }
            // Pointing the proxy at the full socket makes the download time out, which raises the
            // timeout dialog; the proxy is then pointed back before retrying.
            proxy(hole.getLocalPort());
            GamePluginManager.lauchOBBDownload();
            AlertDialog d = dialog(1, "Network Timeout!");
            assertTrue(last(events()).startsWith("ObbDownloadFail_1 {msg=STATE_NETWORK_TIMEOUT"));
            proxy(server.getAddress().getPort());
            click(d);
            await(() -> obb.exists());
        } finally {
            for (Socket s : queue) s.close();
        }
    }

    @Test
    public void lowStorageAsksToRetry() throws Exception {
        ok.set(3);
        // With 4 blocks of space, the download must refuse to start without creating the folder;
        // with 5 blocks, the retry must go through.
        space(4);
        GamePluginManager.lauchOBBDownload();
        AlertDialog d = dialog(1, "Device storage is not enough.Delete some items");
        assertFalse(dir.exists());
        space(5);
        click(d);
        await(() -> obb.exists());
    }

    @Test
    public void notifiesProgressWhilePaused() throws Exception {
        // 10000 bytes with a gate: the ranged body waits before each of its two halves.
        body = Arrays.copyOf(body, 10000);
        gate = new Semaphore(0);
        GamePluginManager.lauchOBBDownload();
        // The second request has arrived and is waiting for a permit. The activity is paused
        // first, so the progress shown by the released halves goes to notification 1, at 50% and
        // then 100%.
        await(() -> hits.size() == 2);
        ctl.pause();
        gate.release();
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(1) != null);
        assertEquals("Assets downloading 50%", text(shadowOf(nm).getNotification(1)));
        gate.release();
        await(() -> text(shadowOf(nm).getNotification(1)).equals("Assets downloading 100%"));
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void deliveredFileFailingItsMd5IsDeletedWithItsFolderAndDownloadedAgain() throws Exception {
        // An all-zero file of SIZE bytes fails its MD5; it and the folder named after it must both
        // be deleted. With ok=0, the single request gets a 404 and the network dialog follows.
        deliver(SIZE, new byte[0]);
        File folder = new File(dir, "main.14545.com.tencent.go");
        folder.mkdir();
        ok.set(0);
        GamePluginManager.lauchOBBDownload();
        dialog(1, NET);
        assertFalse(obb.exists() || folder.exists());
        assertEquals(1, hits.size());
    }

    @Test
    public void validationRules() throws Exception {
        // SIZE % 1024 is 259, so the file has 118989824 bytes and must pass, and one byte less
        // must fail. With the last argument false the failing file is kept; with true it is
        // deleted.
        String p = deliver(SIZE - SIZE % 1024, new byte[0]).getPath();
        assertTrue(ObbHelper.doesFileExist(act, p, SIZE, true));
        // A found file yields the external storage root; once storage is unmounted the result is
        // "".
        assertEquals(Environment.getExternalStorageDirectory().toString(), ObbPathManager.checkIfObbHaveExist(NAME, act));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", ObbPathManager.checkIfObbHaveExist(NAME, act));
        deliver(SIZE - SIZE % 1024 - 1, new byte[0]);
        assertFalse(ObbHelper.doesFileExist(act, p, SIZE, false));
        assertTrue(obb.exists());
        assertFalse(ObbHelper.doesFileExist(act, p, SIZE, true));
        assertFalse(obb.exists());

        write(obb, "hello");
        // The pieces must be passed in the order MD5[5,20), MD5[0,5), MD5[20,); swapping the first
        // two fails, and so does a missing file.
        assertTrue(ObbHelper.validateObbFiles(p, MD5.substring(5, 20), MD5.substring(0, 5), MD5.substring(20)));
        assertFalse(ObbHelper.validateObbFiles(p, MD5.substring(0, 5), MD5.substring(5, 20), MD5.substring(20)));
        assertFalse(ObbHelper.validateObbFiles(p + "x", MD5.substring(5, 20), MD5.substring(0, 5), MD5.substring(20)));
    }

    @Test
    public void completionUnzipsBesideTheFileAndKeepsARecord() throws Exception {
        // A zip holding folder "d/" and file "d/a" is written as the tail of the file.
        // isCompleted(true) must unpack it into main.14545.com.tencent.go beside the file and
        // write the three-field record obbhelper14545, which ends with the hash of the unpacked
        // path and the upper-case MD5.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("d/"));
            z.putNextEntry(new ZipEntry("d/a"));
            z.write("hello".getBytes());
        }
        deliver(SIZE, zip.toByteArray());
        assertTrue(GamePluginManager.expansionFilesDelivered());
        GamePluginManager.isCompleted(true);
        File a = new File(dir, "main.14545.com.tencent.go/d/a");
        assertEquals("hello", new String(Files.readAllBytes(a.toPath())));
        assertEquals("fbe068147d791a2," + a.getPath().hashCode() + "," + MD5.toUpperCase(),
                new String(Files.readAllBytes(new File(dir, "obbhelper14545").toPath())));
        GamePluginManager.isCompleted(false);
        assertEquals(Arrays.asList("true", "false"), UnityLog.sent("ResourceBundleManager.OnObbPrepareCompleted"));
        assertEquals(dir.getPath(), GamePluginManager.getObbSaveFolder());
    }

    @Test
    public void aFileThatFailsToUnzipIsNotReadyAndKeepsNoRecord() throws Exception {
        // An all-zero file has no readable zip, so completion reports false and writes no record.
        deliver(SIZE, new byte[0]);
        assertTrue(GamePluginManager.expansionFilesDelivered());
        GamePluginManager.isCompleted(true);
        assertEquals(Arrays.asList("false"), UnityLog.sent("ResourceBundleManager.OnObbPrepareCompleted"));
        assertFalse(new File(dir, "obbhelper14545").exists());
    }

    @Test
    public void unzipIsSkippedOnlyWhenRecordFolderMd5AndFileAgree() throws Exception {
        // With no record, the result is false; after saveToLocal it is still false until
        // validateObbFiles passes on the file. A different folder, each corrupted record and
        // changed content in a file inside the folder must all give false again.
        String ext = Environment.getExternalStorageDirectory().toString(), u = ext + "/u", mid = MD5.substring(5, 20);
        File a = write(new File(u, "a"), "hello"), rec = new File(dir, "obbhelper14545");
        dir.mkdirs();
        assertFalse(ObbHelper.checkUnzipSource(act, ext, u, 14545));
        assertTrue(ObbHelper.saveToLocal(act, ext, u, 14545, mid));
        assertFalse(ObbHelper.checkUnzipSource(act, ext, u, 14545));
        assertTrue(ObbHelper.validateObbFiles(write(obb, "hello").getPath(), mid, MD5.substring(0, 5), MD5.substring(20)));
        assertTrue(ObbHelper.checkUnzipSource(act, ext, u, 14545));
        assertFalse(ObbHelper.checkUnzipSource(act, ext, u + "x", 14545));
        String good = new String(Files.readAllBytes(rec.toPath()));
        for (String bad : new String[] {mid + ",1", mid + ",x," + MD5, "z" + good, mid + "," + (a.getPath().hashCode() + 1) + "," + MD5}) {
            write(rec, bad);
            assertFalse(bad, ObbHelper.checkUnzipSource(act, ext, u, 14545));
        }
        write(rec, good);
        write(a, "other");
        assertFalse(ObbHelper.checkUnzipSource(act, ext, u, 14545));
    }

    @Test
    public void saveFolderIsTheLoadersUntilAFileIsFound() throws Exception {
        // Only the first request is answered; the download then fails with the network dialog, and
        // the save folder is expected to be the loader's OBB folder.
        ok.set(1);
        GamePluginManager.lauchOBBDownload();
        dialog(1, NET);
        assertEquals(dir.getPath(), GamePluginManager.getObbSaveFolder());
    }

    @Test
    public void downloaderProgressMapsToBoot() {
        // The first number of each message is done over total: 50/200 = 0.25 and 99/100 = 0.99.
        act.onDownloadProgress(new DownloadProgressInfo(200, 50, 0, 0));
        act.onDownloadProgress(new DownloadProgressInfo(100, 99, 0, 0));
        assertEquals(Arrays.asList("0.25|100000|1000|1000", "0.99|100000|100000|100000"), progress());
    }
}
