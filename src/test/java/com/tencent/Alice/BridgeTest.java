/*
 * Robolectric tests for the GamePluginManagerGo activity and the static GamePluginManager calls.
 * They check what reaches Unity, read through UnityLog, and what gets logged under given tags.
 * Before each test, the notify observers are cleared and a fresh activity is created, started and
 * resumed, and the main looper is drained so work posted during start-up has run. The tests cover
 * lifecycle forwarding, the alert and exit dialogs, version values, asset copying under a
 * free-space limit, the channel id and URL opening.
 */
package com.tencent.Alice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.tencent.go.GamePluginManagerGo;
import com.tencent.go.TestAssets;
import com.tencent.go.UnityLog;
import com.tencent.msdk.WeGameNotifyGame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Holds the asset zip and the copy targets of copyFileCopiesAnAssetWhenThereIsRoom; JUnit
     * deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<GamePluginManagerGo> launcher;
    private GamePluginManagerGo game;

    @Before
    public void start() {
        // The WeGameNotifyGame singleton outlives a single test, so both observers are nulled
        // first; otherwise the non-null checks in lifecycleSetsUpAndForwards could pass on a
        // leftover value.
        WeGameNotifyGame.getInstance().observer = null;
        WeGameNotifyGame.getInstance().updateObserver = null;
        launcher = Robolectric.buildActivity(GamePluginManagerGo.class).create().start().resume();
        game = launcher.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * True if any log line under the tag contains the text anywhere, so callers can match a
     * fragment of a longer message.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void lifecycleSetsUpAndForwards() {
        assertNotNull(WeGameNotifyGame.getInstance().observer);
        assertNotNull(WeGameNotifyGame.getInstance().updateObserver);
        assertNotNull(game.getSharedPreferences("tpush", 0).getString("token", null));
        assertTrue(logged("AppsFlyerLib", "key=YOUR_APPSFLYER_DEV_KEY"));
        assertSame(game, com.tencent.Alice.mail.SendMail.sContext);
        assertTrue(logged("XGPushManager", "activity started: " + GamePluginManagerGo.class.getName()));

        // Delivers a wake-up intent for platform 8; the Unity log is expected to show ret 0,
        // platform 8, "wxcode", the media tag "m" and the open id "o1", in that order.
        launcher.newIntent(new Intent().putExtra("platform", 8).putExtra("open_id", "o1").putExtra("media_tag_name", "m"));
        assertTrue(UnityLog.sent("WgPlatform.SendMsdkLog").contains("MSDK Log : OnWakeupNotify : ret = 0,8,wxcode,m,o1"));

        // With no current Facebook token, binding starts a Facebook login; a cancelled result is
        // expected to reach Unity as a binding response starting with "8001,canceled,".
        AccessToken.setCurrentAccessToken(null);
        GamePluginManager.WGBindingToFaceBook();
        game.onActivityResult(FacebookActivity.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        assertTrue(UnityLog.sent("WgPlatform.MsdkBindingResponse").get(0).startsWith("8001,canceled,"));

        // Runs the whole lifecycle, through restart and destroy, to check that nothing throws and
        // that the stop is forwarded to the push log.
        launcher.pause().stop().restart().start().resume().pause().stop().destroy();
        assertTrue(logged("XGPushManager", "activity stopped"));
    }

    @Test
    public void alertDialogButtonCloses() {
        game.ShowAlertDialog("T", "I", "B");
        // The dialog is shown through the main looper, so the looper must be drained before the
        // latest dialog can be read.
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(d).getTitle().toString());
        assertEquals("I", shadowOf(d).getMessage().toString());
        assertEquals("B", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
    }

    @Test
    public void exitDialogOnlyButtonsCloseIt() {
        game.ShowExitAlertDialog("T", "I", "Y", "N");
        ShadowLooper.idleMainLooper();
        // Opening the exit dialog pauses the game, and this pause must be the only message Unity
        // received so far.
        assertEquals(Arrays.asList("Boot.OnGamePause()"), UnityLog.messages());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Back and search key presses must not dismiss the dialog, and touching outside it must
        // not cancel it; only its buttons close it.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH}) {
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelableOnTouchOutside());
        // An escape press while the dialog is up must not open a second one: the latest dialog
        // must still be d.
        game.onEscapeKeyDown();
        ShadowLooper.idleMainLooper();
        assertSame(d, ShadowDialog.getLatestDialog());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());

        // With no dialog showing, escape opens the default "Exit Game?" dialog. Its negative
        // button sends "Cancel", after the "Y" sent by the first dialog's positive button.
        game.onEscapeKeyDown();
        ShadowLooper.idleMainLooper();
        AlertDialog e = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Game?", shadowOf(e).getMessage().toString());
        e.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(e.isShowing());
        assertEquals(Arrays.asList("Y", "Cancel"), UnityLog.sent("Boot.OnGameExit"));
    }

    @Test
    public void versionsAreThePackagesAndTheConstants() throws Exception {
        // Sets the installed versionCode to 15. GetVersionCode is expected to read it from the
        // package, while getVersionCode ("14"), getObbVersion ("14545") and GetAppVersion
        // ("1.4.0") do not follow it.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionCode = 15;
        assertEquals("1.4.0", GamePluginManager.GetAppVersion());
        assertEquals(15, GamePluginManager.GetVersionCode());
        assertEquals("14", GamePluginManager.getVersionCode());
        assertEquals("14545", GamePluginManager.getObbVersion());
    }

    @Test
    public void copyFileCopiesAnAssetWhenThereIsRoom() throws Exception {
        byte[] data = new byte[3000];
        // A fixed seed makes the asset bytes the same on every run.
        new java.util.Random(7).nextBytes(data);
        TestAssets.add(game, tmp.newFile("assets.zip"), "bridge.bin", data);
        File dir = tmp.newFolder();
        File target = new File(dir, "out.bin");
        // Free and available blocks both set to 25599 must refuse the copy, and 25600 must allow
        // it, which pins the free-space threshold between these two counts.
        ShadowStatFs.registerStats(dir, 30000, 25599, 25599);
        assertFalse(GamePluginManager.copyFile("bridge.bin", target.getPath()));
        ShadowStatFs.registerStats(dir, 30000, 25600, 25600);
        assertTrue(GamePluginManager.copyFile("bridge.bin", target.getPath()));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // A missing asset must fail, and so must a relative target path ("out.bin").
        assertFalse(GamePluginManager.copyFile("none.bin", new File(dir, "x").getPath()));
        assertFalse(GamePluginManager.copyFile("bridge.bin", "out.bin"));
    }

    @Test
    public void channelIdIsANumberElse1001() throws Exception {
        // With no CHANNEL metadata the id is 1001; a numeric string such as "2002" is parsed, and
        // a non-numeric one such as "gp" falls back to 1001.
        assertEquals(1001, GamePluginManager.WGGetChannelID());
        Bundle meta = new Bundle();
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        meta.putString("CHANNEL", "2002");
        assertEquals(2002, GamePluginManager.WGGetChannelID());
        meta.putString("CHANNEL", "gp");
        assertEquals(1001, GamePluginManager.WGGetChannelID());
    }

    @Test
    public void openUrlOpensAlicePagesAndViewsOthers() {
        // The "ALICE:" prefix routes the URL, with the prefix stripped, into AliceWebView as the
        // "webUrl" extra; URLs without it open through ACTION_VIEW.
        GamePluginManager.WGOpenUrl("ALICE:http://page.example/a");
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(AliceWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("http://page.example/a", web.getStringExtra("webUrl"));
        GamePluginManager.WGOpenUrl("http://page.example/b");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://page.example/b", view.getDataString());
        // From here, starting an activity that nothing resolves throws in Robolectric, so
        // WGOpenUrl("nohandler:c") must start nothing and must not let that exception escape.
        shadowOf(game.getApplication()).checkActivities(true);
        GamePluginManager.WGOpenUrl("nohandler:c");
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
