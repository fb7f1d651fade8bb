// Stand-in for the sign-in SDK's facade: Facebook calls go to the project's FacebookHelper, guest
// sign-in to GuestHelper; QQ and WeChat have no app to reach here, so their logins and binds fail and
// their shares are logged and answered by whether the app is installed. State lives in WeGame.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.db.QKLoginModel;
import com.tencent.msdk.fb.FacebookHelper;
import com.tencent.msdk.guest.GuestHelper;
import com.tencent.msdk.guest.QucikIDUtil;
import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.tools.Logger;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Vector;

public class WGPlatform {
    private static final String TAG = "WGPlatform";

    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo, Bundle savedInstanceState) {
        WeGame.getInstance().init(activity, baseInfo);
        FacebookHelper.onCreate(activity, savedInstanceState);
    }

    public static void WGSetObserver(WGPlatformObserver observer) {
        WeGameNotifyGame.getInstance().observer = observer;
    }

    public static void WGSetSaveUpdateObserver(WGSaveUpdateObserver observer) {
        WeGameNotifyGame.getInstance().updateObserver = observer;
    }

    // A wake-up intent carries the extras "platform" (int), "open_id" and "media_tag_name".
    public static void handleCallback(Intent intent) {
        if (intent == null || !intent.hasExtra("platform")) {
            return;
        }
        WakeupRet ret = new WakeupRet();
        ret.platform = intent.getIntExtra("platform", 0);
        ret.open_id = orEmpty(intent.getStringExtra("open_id"));
        ret.media_tag_name = orEmpty(intent.getStringExtra("media_tag_name"));
        WeGameNotifyGame.getInstance().OnWakeupNotify(ret);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    public static void onResume() {
        FacebookHelper.onResume();
    }

    public static void onRestart() {
    }

    public static void onStop() {
        FacebookHelper.onStop();
    }

    public static void onDestory(Activity activity) {
        FacebookHelper.onDestroy();
    }

    public static void onPause() {
        FacebookHelper.onPause();
    }

    public static void WGLogin(EPlatform platform) {
        switch (platform) {
            case ePlatform_Facebook:
                WeGame.getInstance().fbLaunchType = WeGame.FBLaunchType.eFBLaunchLogin;
                FacebookHelper.login();
                break;
            case ePlatform_Guest:
                GuestHelper.getInstance().login();
                break;
            default:
                // QQ and WeChat logins report a failed record at once, where the SDK would open
                // the platform app to sign in.
                WeGameNotifyGame.getInstance().OnPlatformLoginNotify(failed(platform.val(), "login"));
        }
    }

    public static void WGRefreshWXToken() {
        // Reports a failed login rather than refreshing the WeChat token, as the SDK would.
        WeGameNotifyGame.getInstance().OnPlatformLoginNotify(failed(WeGame.WXPLATID, "token refresh"));
    }

    public static void WGBindToWechat() {
        LoginRet ret = failed(WeGame.WXPLATID, "bind");
        WeGameNotifyGame.getInstance().OnPlatformBindNotify(ret, ret);
    }

    public static void WGBindToFacebook() {
        WeGame.getInstance().fbLaunchType = WeGame.FBLaunchType.eFBLaunchBind;
        FacebookHelper.login();
    }

    public static void WGLogout() {
        WeGame game = WeGame.getInstance();
        int plat = game.getPlatId();
        if (plat == WeGame.FBPLATID) {
            FacebookHelper.logout();
        }
        game.logoutUselessPlat(plat);
        game.setPlatId(EPlatform.ePlatform_None.val());
    }

    public static void WGSetLoginRecord(LoginRet ret) {
        WeGame.getInstance().setLoginRecord(ret);
    }

    // Copies the current record into ret; returns its platform, 0 when there is none.
    public static int WGGetLoginRecord(LoginRet ret) {
        LoginRet cur = WeGame.getInstance().getLoginRecord();
        if (cur == null) {
            return EPlatform.ePlatform_None.val();
        }
        ret.flag = cur.flag;
        ret.desc = cur.desc;
        ret.platform = cur.platform;
        ret.open_id = cur.open_id;
        ret.user_id = cur.user_id;
        ret.pf = cur.pf;
        ret.pf_key = cur.pf_key;
        ret.uin = cur.uin;
        ret.token = new Vector<TokenRet>(cur.token);
        return cur.platform;
    }

    public static String WGGetCurOpenId() {
        LoginRet cur = WeGame.getInstance().getLoginRecord();
        return cur == null ? "" : cur.open_id;
    }

    public static String WGGetCurUin() {
        LoginRet cur = WeGame.getInstance().getLoginRecord();
        return cur == null || cur.uin == null ? "" : cur.uin.toString();
    }

    // The app id of the current record's platform, from the start settings.
    public static String WGGetCurSrcAppId() {
        LoginRet cur = WeGame.getInstance().getLoginRecord();
        MsdkBaseInfo info = WeGame.getInstance().baseInfo;
        if (cur == null) {
            return "";
        }
        switch (EPlatform.getEnum(cur.platform)) {
            case ePlatform_Weixin: return info.wxAppId;
            case ePlatform_QQ: return info.qqAppId;
            case ePlatform_Guest: return info.qkAppId;
            case ePlatform_Facebook: return info.fbAppId;
            default: return "";
        }
    }

    // Bit 0: uin is the current record's.
    public static int WGGetLoginHistory(long uin) {
        LoginRet cur = WeGame.getInstance().getLoginRecord();
        return cur != null && BigInteger.valueOf(uin).equals(cur.uin) ? 1 : 0;
    }

    public static String WGGetCurrentGuestID() {
        return QucikIDUtil.getQuickUserId2();
    }

    // Removes the guest files (ids, seed and uin) and the guest records, so the next guest login
    // registers a new guest.
    public static boolean WGResetGuestID() {
        QucikIDUtil.deleteAllUserFiles();
        new QKLoginModel().deleteAll();
        WeGame game = WeGame.getInstance();
        game.logoutUselessPlat(WeGame.QKPLATID);
        if (game.getPlatId() == WeGame.QKPLATID) {
            game.setPlatId(EPlatform.ePlatform_None.val());
        }
        return true;
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        return WeGame.getInstance().isInstalled(platform.val());
    }

    public static boolean WGIsPlatformSupportApi(EPlatform platform) {
        // Answers just as WGIsPlatformInstalled does, without the SDK's check that the installed
        // app's version supports the API.
        return WeGame.getInstance().isInstalled(platform.val());
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl,
            int imgUrlLen) {
        // Only the arguments' text reaches WeGame.share; no QQ share screen opens, unlike the SDK.
        WeGame.getInstance().share(EPlatform.ePlatform_QQ.val(), "WGSendToQQ scene=" + scene + " title="
                + title + " desc=" + desc + " url=" + url + " imgUrl=" + imgUrl + " imgUrlLen=" + imgUrlLen);
    }

    public static void WGSendToQQGameFriend(int act, String openid, String title, String desc, String src,
            String turl, String ttext, String msdkExtInfo) {
        WeGame.getInstance().share(EPlatform.ePlatform_QQ.val(), "WGSendToQQGameFriend act=" + act
                + " openid=" + openid + " title=" + title + " desc=" + desc + " src=" + src + " turl=" + turl
                + " ttext=" + ttext + " msdkExtInfo=" + msdkExtInfo);
    }

    public static void WGSendToQQWithPhoto(eQQScene scene, String path) {
        WeGame.getInstance().share(EPlatform.ePlatform_QQ.val(), "WGSendToQQWithPhoto scene=" + scene + " path=" + path);
    }

    public static void WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbData,
            int thumbDataLen, String extInfo) {
        // thumbData itself is dropped and only its length enters the text; no WeChat share screen
        // opens, unlike the SDK.
        WeGame.getInstance().share(WeGame.WXPLATID, "WGSendToWeixin title=" + title + " desc=" + desc
                + " mediaTagName=" + mediaTagName + " thumbDataLen=" + thumbDataLen + " extInfo=" + extInfo);
    }

    public static void WGSendToWXGameFriend(String fopenid, String title, String description, String extinfo,
            String media_tag_name, String thumb_media_id) {
        WeGame.getInstance().share(WeGame.WXPLATID, "WGSendToWXGameFriend fopenid=" + fopenid + " title=" + title
                + " description=" + description + " extinfo=" + extinfo + " media_tag_name=" + media_tag_name
                + " thumb_media_id=" + thumb_media_id);
    }

    public static void WGSendToWeixinWithPhoto(eWechatScene scene, String mediaTagName, byte[] imgData,
            int imgDataLen, String extInfo, String action) {
        WeGame.getInstance().share(WeGame.WXPLATID, "WGSendToWeixinWithPhoto scene=" + scene + " mediaTagName="
                + mediaTagName + " imgDataLen=" + imgDataLen + " extInfo=" + extInfo + " action=" + action);
    }

    public static void WGFBInviteFriends(String title, String desc) {
        FacebookHelper.inviteFriends(title, desc);
    }

    public static void WGFBSharePhoto(byte[] imgData) {
        FacebookHelper.sharePhoto(imgData);
    }

    public static void WGFBSendItemToFriend(String itemId, String userId, String title, String message) {
        FacebookHelper.sendToFriends(userId, title, message, itemId);
    }

    public static void WGFeedback(String body) {
        // Only logged; nothing is sent and no OnFeedbackNotify follows, unlike the SDK.
        Logger.d(TAG, "WGFeedback " + body);
    }

    public static void WGReportEvent(String name, HashMap<String, String> params, boolean isRealTime) {
        // Only logged; the event reaches no reporting service.
        Logger.d(TAG, "WGReportEvent " + name + " " + params + " realTime=" + isRealTime);
    }

    public static String WGGetChannelId() {
        return WGPfManager.getInstance().getChannelId();
    }

    public static void WGShowNotice(String scene) {
        // Only logged; no notice is shown.
        Logger.d(TAG, "WGShowNotice scene=" + scene);
    }

    public static void WGHideScrollNotice() {
        Logger.d(TAG, "WGHideScrollNotice");
    }

    // No notice service here: there are no notices.
    public static Vector<NoticeInfo> WGGetNoticeData(String scene) {
        Logger.d(TAG, "WGGetNoticeData scene=" + scene);
        return new Vector<NoticeInfo>();
    }

    public static void WGCheckNeedUpdate() {
        WeGameNotifyGame.getInstance().OnNoUpdateNotify();
    }

    // Sign-in through QQ or WeChat needs their apps, which are not reached here.
    private static LoginRet failed(int plat, String what) {
        LoginRet ret = new LoginRet();
        ret.platform = plat;
        ret.flag = WeGame.FLAG_FAIL;
        ret.desc = "no " + what + " through " + EPlatform.getEnum(plat) + " here"
                + (WeGame.getInstance().isInstalled(plat) ? "" : ": app not installed");
        return ret;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
