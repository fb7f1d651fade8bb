/*
 * Robolectric tests of the share entry points. Each GamePluginManager or FacebookHelper call
 * either logs a "share to platform N" line under the WeGame tag or starts a Facebook activity for
 * a result, and outcomes are answered to Unity on WgPlatform.ShareResponse. launch logs out and
 * builds a fresh activity. Tests install packages through the shadow package manager to switch
 * between app and fallback paths, write images to a temporary folder or to assets, and reply to
 * started activities through answer to produce each answer code.
 */
package com.tencent.go;

import static com.facebook.FacebookActivity.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import com.tencent.Alice.GamePluginManager;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.fb.FacebookHelper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private GamePluginManagerGo game;

    @Before
    public void launch() {
        WGPlatform.WGLogout();
        // Makes bitmap decoding fail on bytes that are not a real image, so empty and text files
        // are refused rather than decoded.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        game = Robolectric.buildActivity(GamePluginManagerGo.class).create().start().resume().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void logout() {
        WGPlatform.WGLogout();
    }

    /**
     * Installs a minimal package so checks for that app find it present.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * Returns the "share to" lines logged under WeGame so far, in order.
     */
    private List<String> shares() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeGame")) {
            if (item.msg.startsWith("share to")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    private List<String> answers() {
        return UnityLog.sent("WgPlatform.ShareResponse");
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(i -> i.msg.equals(msg));
    }

    private File file(byte[] data) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Builds a w×h bitmap and compresses it at quality 90. With noise, a Random seeded by w fills
     * each pixel, and OR-ing in black makes it opaque; the image is repeatable and compresses
     * poorly. Without noise, every pixel is blue, so the output stays small.
     */
    private static byte[] image(int w, int h, boolean noise, Bitmap.CompressFormat format) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Random r = new Random(w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                bmp.setPixel(x, y, noise ? r.nextInt() | Color.BLACK : Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * Makes data readable as asset name through a file called a.apk in the temporary folder. A
     * second call in one test would fail, because newFile refuses an existing name.
     */
    private void asset(String name, byte[] data) throws Exception {
        TestAssets.add(game, tmp.newFile("a.apk"), name, data);
    }

    /** Answers the Facebook activity started for requestCode as the user would; returns what was asked. */
    private Bundle answer(int requestCode, int result, Intent data) {
        // Runs posted work so the dialog's activity has been started before it is looked up.
        ShadowLooper.idleMainLooper();
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // Fails if the next started activity used a different request code.
        assertEquals(requestCode, started.requestCode);
        shadowOf(game).receiveResult(started.intent, result, data);
        return started.intent.getExtras();
    }

    /**
     * A result carrying an error extra, which the callbacks below turn into failure codes.
     */
    private static Intent error() {
        return new Intent().putExtra(EXTRA_ERROR, "failed");
    }

    @Test
    public void qqShareGoesToQZoneOrASessionWithTheImagePathLength() {
        // Scene 1 goes to QZone and scene 2 to a session. imgUrlLen is the path length, since
        // "/sd/a.png" has 9 characters. The call before the app is installed answers "-1", and the
        // call after answers "0".
        GamePluginManager.WGSendToQQPlugin(1, "T", "D", "http://u", "/sd/a.png");
        install("com.tencent.mobileqq");
        GamePluginManager.WGSendToQQPlugin(2, "T", "D", "http://u", "/sd/a.png");
        assertEquals(asList(
                "share to platform 2: WGSendToQQ scene=QQScene_QZone title=T desc=D url=http://u imgUrl=/sd/a.png imgUrlLen=9",
                "share to platform 2: WGSendToQQ scene=QQScene_Session title=T desc=D url=http://u imgUrl=/sd/a.png imgUrlLen=9"),
                shares());
        assertEquals(asList("-1", "0"), answers());
    }

    @Test
    public void qqGameFriendAndPhoto() {
        // Without the app installed, both shares are logged and both answer "-1".
        GamePluginManager.WGSendToQQGameFriend(1, "o1", "T", "D", "s", "tu", "tt", "x");
        GamePluginManager.WGSendToQQWithPhotoPlugin(0, "/sd/p.png");
        assertEquals(asList(
                "share to platform 2: WGSendToQQGameFriend act=1 openid=o1 title=T desc=D src=s turl=tu ttext=tt msdkExtInfo=x",
                "share to platform 2: WGSendToQQWithPhoto scene=QQScene_Session path=/sd/p.png"), shares());
        assertEquals(asList("-1", "-1"), answers());
    }

    @Test
    public void weixinThumbIsOneReadOfAt30KFromTheAssets() throws Exception {
        // thumbDataLen is 30720 = 30×1024 for this noisy asset. A missing asset logs no share and
        // no answer, and its FileNotFoundException goes to Unity's log.
        asset("thumb.png", image(120, 120, true, Bitmap.CompressFormat.PNG));
        GamePluginManager.WGSendToWeixin(0, "T", "D", "http://u", "tag", "thumb.png");
        GamePluginManager.WGSendToWeixin(0, "T", "D", "http://u", "tag", "none.png");
        assertEquals(asList("share to platform 1: WGSendToWeixin title=T desc=D mediaTagName=tag thumbDataLen=30720 extInfo="),
                shares());
        assertEquals(asList("-1"), answers());
        assertTrue(UnityLog.sent("WgPlatform.SendMsdkLog").contains(
                "MSDK Log : WGSendToWeixin Exception 2: java.io.FileNotFoundException: none.png"));
    }

    @Test
    public void weixinWebpageCarriesTheOpenIdOnlyForAWeChatRecord() throws Exception {
        asset("thumb.png", image(60, 40, false, Bitmap.CompressFormat.PNG));
        LoginRet qq = new LoginRet();
        // With a QQ login record (platform 2) the openId is empty; with a Weixin record (platform
        // 1) it carries "w1".
        qq.platform = 2;
        qq.open_id = "q1";
        WGPlatform.WGSetLoginRecord(qq);
        GamePluginManager.WGSendToWeixinWithUrl(3, "T", "D", "http://u", "tag", "thumb.png");
        LoginRet wx = new LoginRet();
        wx.platform = 1;
        wx.open_id = "w1";
        WGPlatform.WGSetLoginRecord(wx);
        GamePluginManager.WGSendToWeixinWithUrl(0, "T", "D", "http://u", "tag", "thumb.png");
        // thumbDataLen is 30720 even for this small solid image, while thumb gives the decoded
        // size 60x40.
        String page = " transaction=msdkwebpage title=T description=D mediaTagName=null thumbDataLen=30720"
                + " thumb=60x40 url=http://u";
        assertEquals(asList("share to platform 1: sendReq scene=3 openId=" + page,
                "share to platform 1: sendReq scene=0 openId=w1" + page), shares());
    }

    @Test
    public void weixinUrlWithAThumbFileRefusesOneOver30K() throws Exception {
        // The small solid JPEG is sent with its own byte length. The noisy 200×200 PNG is over 30
        // KB, so it is refused with a log line and no answer, which leaves one answer.
        byte[] thumb = image(100, 60, false, Bitmap.CompressFormat.JPEG);
        GamePluginManager.MySendToWeixinWithUrl(1, "T", "D", "http://u", file(thumb).getPath());
        GamePluginManager.MySendToWeixinWithUrl(1, "T", "D", "http://u",
                file(image(200, 200, true, Bitmap.CompressFormat.PNG)).getPath());
        assertEquals(asList("share to platform 1: sendToWeixinWithUrl scene=1 title=T desc=D url=http://u mediaTagName="
                + " thumbDataLen=" + thumb.length), shares());
        assertEquals(1, answers().size());
        assertTrue(logged("MSDK_LOG", "MySendToWeixinWithUrl: image size > 30k"));
    }

    @Test
    public void weixinGameFriendAndPhotoFile() throws Exception {
        File shot = file(image(64, 64, false, Bitmap.CompressFormat.PNG));
        // The photo share reads the whole file, so imgDataLen equals the file length. The missing
        // ".none" file logs no share and gives no answer.
        GamePluginManager.WGSendToWXGameFriend("f1", "T", "D", "m1", "x", "tag");
        GamePluginManager.WGSendToWeixinWithPhoto(1, "tag", shot.getPath());
        GamePluginManager.WGSendToWeixinWithPhoto(1, "tag", shot.getPath() + ".none");
        assertEquals(asList(
                "share to platform 1: WGSendToWXGameFriend fopenid=f1 title=T description=D extinfo=x media_tag_name=tag thumb_media_id=m1",
                "share to platform 1: WGSendToWeixinWithPhoto scene=WechatScene_Timeline mediaTagName=tag imgDataLen="
                        + shot.length() + " extInfo= action=WECHAT_SNS_JUMP_APP"), shares());
        assertEquals(asList("-1", "-1"), answers());
    }

    @Test
    public void weixinPhotoSendsTheImageWithA200PxJpegThumb() throws Exception {
        // With the app installed, the 1280×720 image is sent whole with a 200-wide thumb:
        // 720×200/1280 = 112.5, truncated to 112. Empty and non-image files send nothing and give
        // no answer.
        install("com.tencent.mm");
        GamePluginManager.MySendToWeixinWithPhoto(0, "tag", file(image(1280, 720, false, Bitmap.CompressFormat.PNG)).getPath());
        GamePluginManager.MySendToWeixinWithPhoto(0, "tag", file(new byte[0]).getPath());
        GamePluginManager.MySendToWeixinWithPhoto(0, "tag", file("not an image".getBytes()).getPath());
        List<String> sent = shares();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("share to platform 1: sendReq scene=0 openId= transaction=msdkwebpage"));
        assertTrue(sent.get(0), sent.get(0).endsWith(" thumb=200x112 image=1280x720"));
        assertEquals(asList("0"), answers());
    }

    @Test
    public void facebookRequestsReachTheRequestDialog() {
        // An invite passes only title and message. Replying OK answers "0", cancelling without an
        // error answers "8001", and cancelling with an error answers "8005".
        GamePluginManager.WGFBInviteFriends("T", "M");
        Bundle asked = answer(REQUEST_GAME_REQUEST, Activity.RESULT_OK, new Intent());
        assertEquals("T M null null", asked.getString(EXTRA_TITLE) + " " + asked.getString(EXTRA_MESSAGE) + " "
                + asked.getString(EXTRA_ACTION_TYPE) + " " + asked.getString(EXTRA_TO));
        // Sending an item sets action SEND, the recipient u1 and object id i1.
        GamePluginManager.WGFBSendItemToFriend("i1", "u1", "T", "M");
        asked = answer(REQUEST_GAME_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals("SEND u1 i1", asked.getString(EXTRA_ACTION_TYPE) + " " + asked.getString(EXTRA_TO) + " "
                + asked.getString(EXTRA_OBJECT_ID));
        GamePluginManager.WGFBSendItemToFriend("i1", "u1", "T", "M");
        answer(REQUEST_GAME_REQUEST, Activity.RESULT_CANCELED, error());
        assertEquals(asList("0", "8001", "8005"), answers());
    }

    @Test
    public void facebookPhotoGoesToTheFacebookAppElseMessenger() throws Exception {
        // With neither app installed, no activity starts and no answer is sent. With the messenger
        // app, the bitmap is passed decoded at 32×16 and OK answers "0". With the Facebook app,
        // the share dialog opens, and a cancel with an error answers "-1".
        String shot = file(image(32, 16, false, Bitmap.CompressFormat.PNG)).getPath();
        GamePluginManager.WGFBSharePhoto(shot);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        install("com.facebook.orca");
        GamePluginManager.WGFBSharePhoto(shot);
        Bitmap sent = (Bitmap) answer(REQUEST_MESSAGE, Activity.RESULT_OK, new Intent())
                .getParcelableArrayList(EXTRA_PHOTOS).get(0);
        assertEquals("32x16", sent.getWidth() + "x" + sent.getHeight());
        install("com.facebook.katana");
        GamePluginManager.WGFBSharePhoto(shot);
        answer(REQUEST_SHARE, Activity.RESULT_CANCELED, error());
        assertEquals(asList("0", "-1"), answers());
        assertTrue(logged("FacebookHelper", "can not show share photo dialog and message dialog"));
    }

    @Test
    public void facebookPhotoThatIsEmptyOrNoImageFailsWithoutADialog() throws Exception {
        // Empty and non-image files, an empty path and null bytes each answer "8005" without
        // starting any activity.
        install("com.facebook.katana");
        GamePluginManager.WGFBSharePhoto(file(new byte[0]).getPath());
        GamePluginManager.WGFBSharePhoto(file("not an image".getBytes()).getPath());
        FacebookHelper.sharePhoto("");
        FacebookHelper.sharePhoto((byte[]) null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(asList("8005", "8005", "8005", "8005"), answers());
    }

    @Test
    public void facebookLinkFeedAndRequestsAsTheSdkCallsThem() {
        // shareLink passes title, description and URL, and a cancel without an error answers
        // "8001".
        FacebookHelper.shareLink("T", "C", "D", "http://u", "http://p");
        Bundle asked = answer(REQUEST_SHARE, Activity.RESULT_CANCELED, null);
        assertEquals("T D http://u", asked.getString(EXTRA_CONTENT_TITLE) + " "
                + asked.getString(EXTRA_CONTENT_DESCRIPTION) + " " + asked.<Uri>getParcelable(EXTRA_CONTENT_URL));
        // sendFeed opens the app-invite dialog with only the applink and preview image URLs. OK
        // answers "0", and a cancel with an error answers "-1".
        FacebookHelper.sendFeed("T", "C", "D", "http://u", "http://p");
        asked = answer(REQUEST_APP_INVITE, Activity.RESULT_OK, new Intent());
        assertEquals("[applink_url, preview_image_url] http://u http://p", new java.util.TreeSet<>(asked.keySet())
                + " " + asked.getString(EXTRA_APPLINK_URL) + " " + asked.getString(EXTRA_PREVIEW_IMAGE_URL));
        FacebookHelper.sendFeed("T", "C", "D", "http://u", null);
        answer(REQUEST_APP_INVITE, Activity.RESULT_CANCELED, error());
        StringBuilder seen = new StringBuilder();
        // "send" maps to SEND, "turn" to TURN and any other type to no action type, and each
        // passes data d1. askForFriends maps to ASKFOR, and each OK answers "0".
        for (String type : new String[] {"send", "turn", "other"}) {
            FacebookHelper.sendRequest(type, "u1", "T", "M", "i1", "d1");
            asked = answer(REQUEST_GAME_REQUEST, Activity.RESULT_OK, new Intent());
            seen.append(asked.getString(EXTRA_ACTION_TYPE)).append(' ').append(asked.getString(EXTRA_DATA)).append(' ');
        }
        FacebookHelper.askForFriends("u1", "T", "M", "i1");
        seen.append(answer(REQUEST_GAME_REQUEST, Activity.RESULT_OK, new Intent()).getString(EXTRA_ACTION_TYPE));
        assertEquals("SEND d1 TURN d1 null d1 ASKFOR", seen.toString());
        assertEquals(asList("8001", "0", "-1", "0", "0", "0", "0"), answers());
    }
}
