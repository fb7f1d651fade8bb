/*
 * Bridges the Facebook Android SDK into the game SDK. onCreate initializes the Facebook SDK, one
 * callback manager, and the share, message, game request and app invite dialogs. The share entry
 * points post work to a main-thread handler that shows those dialogs and report results through
 * OnShareNotify. A login runs through LoginManager to handleLoginRet, which turns the access token
 * into a LoginRet kept in static state. SendLoginNotify posts the open id and token to the
 * backend, and onSuccess or onFailure parses the reply, saves the record and reports a login or
 * bind result to WeGameNotifyGame. All state is static and shared, so onCreate must run before any
 * share call, and onActivityResult must be forwarded for any SDK callback to fire.
 */
package com.tencent.msdk.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.communicator.HttpRequestManager;
import com.tencent.msdk.communicator.IHttpRequestListener;
import com.tencent.msdk.communicator.UrlManager;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.db.FBLoginModel;
import com.tencent.msdk.handle.MsdkThreadManager;
import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.remote.api.SafeJSONObject;
import com.tencent.msdk.request.BaseRequest;
import com.tencent.msdk.tools.Logger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IHttpRequestListener so that the instances created in SendLoginNotify receive the
 * backend reply; those instances hold no fields of their own and work only on the static state.
 */
public class FacebookHelper implements IHttpRequestListener {

    // about facebook platform
    private static String sApplicationId = null;
    /**
     * The audience and login behavior below are applied to the LoginManager on every fresh SDK
     * login started by login().
     */
    private static DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    private static final String PERMISSION_USER_FRIENDS = "user_friends";
    /**
     * Read permissions requested at login; any that the user declines end up listed in
     * LoginRet.desc by handleLoginRet.
     */
    private static List<String> permissions = Arrays.asList(PERMISSION_PUBLIC_PROFILE, PERMISSION_USER_FRIENDS);
    private static LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    /**
     * Assigned only by getLoginManager, which fills it on first use.
     */
    private static LoginManager sLoginManager;

    // about activity lifecycle
    private static Activity sActivity;
    /**
     * Event name logged through AppEventsLogger each time login() starts a fresh SDK login.
     */
    private static String sLoginLogoutEventName = "fb_login_view_usage";
    /**
     * Main-looper handler created in init. sendRequest, sendFeed, shareLink and both sharePhoto
     * overloads post to it, so they depend on onCreate having run first.
     */
    private static Handler sHandler = null;
    public static final int SHARE_PHOTO_REQUEST_CODE = 87601;
    public static final int SHARE_LINK_REQUEST_CODE = 87602;

    // msdk login status
    private static boolean slogin = false;
    /**
     * slogin above marks a login started by login() whose result has not been reported yet; every
     * reporting path clears it first, so one attempt reports once. This flag is set whenever
     * handleLoginRet gets a token and is cleared only when a pending login ends without one;
     * logout leaves it unchanged.
     */
    private static boolean sTokenValidate = false;
    /**
     * Last LoginRet built by handleLoginRet. On a successful reply, parseFBLoginJson writes the
     * server uin and message into this same object, and onSuccess saves it.
     */
    private static LoginRet s_loginRet;

    // facebook share stuff

    private static CallbackManager sCallbackManager = null;
    /**
     * Held statically so the show paths can reach them; each is null until the first init.
     */
    private static ShareDialog sShareDialog = null;
    private static GameRequestDialog sGameRequestDialog = null;
    private static MessageDialog sMessageDialog = null;
    private static AppInviteDialog sAppInviteDialog = null;

    /**
     * Texts placed in LoginRet.desc or ShareRet.desc by the callbacks and share paths below.
     */
    public static final String DESC_FAIL = "fail";
    public static final String DESC_CANCELED = "canceled";
    public static final String DESC_SUCCESS = "success";

    /**
     * Receives LoginManager results through sCallbackManager; only onSuccess goes on to
     * handleLoginRet, while cancel and error report directly to the game.
     */
    private static class FBLoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult result) {
            Logger.d("FacebookHelper", "login success access " + result.getAccessToken().toString());
            handleLoginRet(result.getAccessToken());
        }

        @Override
        public void onCancel() {
            Logger.d("FacebookHelper", "login canceled");
            // Reports only while a login started by login() is pending; a cancel with slogin false
            // is only logged. Clearing slogin first keeps a later callback from reporting the same
            // attempt again.
            if (slogin) {
                slogin = false;
                LoginRet lr = new LoginRet();
                lr.platform = WeGame.getInstance().getPlatId();
                lr.desc = DESC_CANCELED;
                lr.flag = 8001;
                // fbLaunchType chooses between a login report and a bind report; for a bind, the
                // same object is passed as both arguments.
                if(WeGame.getInstance().fbLaunchType == WeGame.FBLaunchType.eFBLaunchLogin) {
                    WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
                } else {
                    WeGameNotifyGame.getInstance().OnPlatformBindNotify(lr, lr);
                }
            }
        }

        @Override
        public void onError(FacebookException error) {
            Logger.d("FacebookHelper", "login error " + error.toString());
            if (null != error) {
                if (slogin) {
                    slogin = false;
                    LoginRet lr = new LoginRet();
                    lr.platform = WeGame.getInstance().getPlatId();
                    // The SDK message is carried in desc: "exception:" followed by the error text,
                    // with flag 8002.
                    lr.desc = "exception:" + error.getMessage();
                    lr.flag = 8002;
                    if(WeGame.getInstance().fbLaunchType == WeGame.FBLaunchType.eFBLaunchLogin) {
                        WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
                    } else {
                        WeGameNotifyGame.getInstance().OnPlatformBindNotify(lr, lr);
                    }
                }
                // The error is logged whether or not a login was pending.
                logError(error);
            }
        }
    }

    /**
     * Game request results are reported through OnShareNotify, like shares: flag 0 on success,
     * 8001 on cancel and 8005 on error.
     */
    private static class FBRequestDialogCallback implements FacebookCallback<GameRequestDialog.Result> {

        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            Logger.d("FacebookHelper", "request success");
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_SUCCESS;
            sr.flag = 0;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }

        @Override
        public void onCancel() {
            Logger.d("FacebookHelper", "request canceled");
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_CANCELED;
            sr.flag = 8001;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }

        @Override
        public void onError(FacebookException error) {
            Logger.d("FacebookHelper", "request error=" + error.toString());
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_FAIL;
            sr.flag = 8005;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }
    }

    /**
     * Registered for both the share dialog and the message dialog; an error reports flag -1, not
     * the 8005 used by the game request callback.
     */
    private static class FBShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {
            Logger.d("FacebookHelper", "share success");
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_SUCCESS;
            sr.flag = 0;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }

        @Override
        public void onCancel() {
            Logger.d("FacebookHelper", "share canceled");
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_CANCELED;
            sr.flag = 8001;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }

        @Override
        public void onError(FacebookException error) {
            Logger.d("FacebookHelper", "share error=" + error.toString());
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_FAIL;
            sr.flag = -1;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }
    }

    /**
     * Follows the same reporting pattern as the share callback, for the app invite dialog that
     * sendFeed shows.
     */
    private static class FBAppInviteCallback implements FacebookCallback<AppInviteDialog.Result> {

        @Override
        public void onSuccess(AppInviteDialog.Result result) {
            Logger.d("FacebookHelper", "app invite success");
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_SUCCESS;
            sr.flag = 0;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }

        @Override
        public void onCancel() {
            Logger.d("FacebookHelper", "app invite canceled");
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_CANCELED;
            sr.flag = 8001;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }

        @Override
        public void onError(FacebookException error) {
            Logger.d("FacebookHelper", "app invite error=" + error.toString());
            ShareRet sr = new ShareRet();
            sr.platform = WeGame.getInstance().getPlatId();
            sr.desc = DESC_FAIL;
            sr.flag = -1;
            WeGameNotifyGame.getInstance().OnShareNotify(sr);
        }
    }

    /**
     * Takes effect only if called before onCreate, because init copies the id into the SDK at that
     * point. Once any id is stored, later calls to init keep it instead of reading WeGame again.
     */
    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    /**
     * Runs for each onCreate with a non-null activity; a null activity leaves every static field
     * as it was.
     */
    private static void init(Activity activity) {
        if (null != activity) {
            sActivity = activity;

            // The SDK is given the app id passed to setApplicationId beforehand, or, when none was
            // set, the one from WeGame.
            if (sApplicationId == null) {
                sApplicationId = WeGame.getInstance().fb_appid;
            }
            FacebookSdk.setApplicationId(sApplicationId);

            // Once the SDK is ready, the callback picks up any cached token through
            // initializeActiveSessionWithCachedToken, which fills s_loginRet and sTokenValidate.
            FacebookSdk.sdkInitialize(activity.getApplicationContext(),
                    new FacebookSdk.InitializeCallback() {

                        @Override
                        public void onInitialized() {

                            boolean result = initializeActiveSessionWithCachedToken();
                            Logger.d("FacebookHelper", "init result=" + result);

                        }
                    });

            // The callback manager is created once; the dialogs are made for each new activity,
            // so a recreated activity shows them and gets their results.
            if (null == sCallbackManager) {
                sCallbackManager = CallbackManager.Factory.create();
                getLoginManager().registerCallback(sCallbackManager, new FBLoginCallback());
            }
            // The share and message dialogs use the same callback class, so their results are
            // reported the same way.
            newShareDialog(activity).registerCallback(sCallbackManager, new FBShareCallback());
            newMessageDialog(activity).registerCallback(sCallbackManager, new FBShareCallback());
            newGameRequestDialog(activity).registerCallback(sCallbackManager,
                    new FBRequestDialogCallback());
            newAppInviteDialog(activity).registerCallback(sCallbackManager,
                    new FBAppInviteCallback());

            // A new handler replaces the old one on each init. Posting to the main looper lets
            // share calls come from any thread, since dialogs must be shown on the UI thread.
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Returns true only when the SDK already holds a current token, after handing that token to
     * handleLoginRet; false means there was no cached session.
     */
    private static boolean initializeActiveSessionWithCachedToken() {

        boolean result = false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (null != accessToken) {
            handleLoginRet(accessToken);
            result = true;
        }

        return result;
    }

    private static void logError(Exception e) {
        Logger.e("FacebookHelper", "error:" + e.getMessage());
    }

    /**
     * Sends an asynchronous Graph request for the current user; without a current token, nothing
     * is sent. The callback below only logs the raw response and any error.
     */
    private static void fetchUserInfo() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (null != accessToken) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new FBGraphUserCallback());

            GraphRequest.executeBatchAsync(request);

        }

    }

    private static class FBGraphUserCallback implements GraphRequest.GraphJSONObjectCallback {

        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {

            Logger.d("FacebookHelper", "onCompleted " + response.getRawResponse());
            if (null != response.getError()) {
                logError(response.getError().getException());
            }

        }

    }

    /**
     * Converts an SDK access token into the game SDK's LoginRet. A non-null token yields flag 0
     * with two token entries; a null token reports a failure only when a login is pending.
     */
    private static void handleLoginRet(AccessToken accessToken) {
        if (null != accessToken) {
            LoginRet loginRet = new LoginRet();
            loginRet.flag = 0;
            loginRet.platform = WeGame.FBPLATID;

            // The Facebook user id serves as both open_id and user_id.
            loginRet.open_id = accessToken.getUserId();

            TokenRet fbaccess = new TokenRet();
            fbaccess.type = 6;
            fbaccess.value = accessToken.getToken();
            // The expiry is converted from milliseconds to whole seconds, so 5,000,000 ms becomes
            // 5000. Both entries carry the same value and token string.
            fbaccess.expiration = (int) (accessToken.getExpires().getTime() / 1000);
            // Index 0 (type 6) and index 1 (type 7) are the positions saveRecord reads as the
            // access and pay tokens, so this order must hold.
            loginRet.token
                    .add(fbaccess);

            TokenRet payaccess = new TokenRet();
            payaccess.type = 7;
            payaccess.value = accessToken.getToken();
            payaccess.expiration = (int) (accessToken.getExpires().getTime() / 1000);
            loginRet.token.add(payaccess);

            loginRet.user_id = accessToken.getUserId();

            // list of declined permissions
            loginRet.desc = "permission:";
            // Each declined permission is appended with a trailing bar, so declining user_friends
            // gives "permission:user_friends|" and declining none gives just "permission:".
            // parseFBLoginJson later appends the server message to this text.
            for (String permission : accessToken.getDeclinedPermissions()) {
                loginRet.desc += permission + "|";
            }

            String channel_id = WGPfManager.getInstance().getChannelId();
            // With channel id "10", this yields "desktop_m_fb-10-android-10".
            loginRet.pf = "desktop_m_" + "fb-" + channel_id + "-" + "android-" + channel_id;

            loginRet.pf_key = "pfkey";

            s_loginRet = loginRet;

            sTokenValidate = true;

            // Only a login started by login() sets slogin, also when it finds a token already
            // current. A cached token picked up at SDK init only refreshes s_loginRet and
            // sTokenValidate and contacts no server. Clearing the flag before the call sends one
            // server notification per login attempt.
            if (slogin) {
                slogin = false;
                MsdkThreadManager.getInstance().fbNotifyMSDKServer(loginRet.open_id, fbaccess.value);
            }

        } else {
            // With no token, nothing is stored; a pending login is ended and reported as a failure
            // with flag 8002, and sTokenValidate is cleared.
            if (slogin) {
                slogin = false;
                LoginRet lr = new LoginRet();
                lr.platform = WeGame.FBPLATID;
                lr.desc = DESC_FAIL;
                lr.flag = 8002;
                sTokenValidate = false;
                if(WeGame.getInstance().fbLaunchType == WeGame.FBLaunchType.eFBLaunchLogin) {
                    WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
                } else {
                    WeGameNotifyGame.getInstance().OnPlatformBindNotify(lr, lr);
                }
            }
        }
    }

    /**
     * Persists the Facebook login through FBLoginModel. It needs the two token entries in the
     * order handleLoginRet adds them and a non-null uin, which parseFBLoginJson sets on a
     * successful reply.
     */
    private static void saveRecord(LoginRet lr) {
        FBLoginModel fui = new FBLoginModel();

        TokenRet token = lr.token.get(0);
        fui.open_id = lr.open_id;
        fui.access_token = token.value;
        fui.access_token_expire = token.expiration;

        TokenRet payToken = lr.token.get(1);

        fui.pay_token = payToken.value;
        fui.pay_token_expire = payToken.expiration;

        fui.pf = lr.pf;
        fui.pf_key = lr.pf_key;
        fui.uin = lr.uin.toString();
        fui.save();

        Logger.d("FacebookHelper","save fb login to db");
    }

    /**
     * Reflects only whether the SDK holds a current token, unlike isTokenValidate, which reports
     * the flag kept by handleLoginRet.
     */
    public static boolean isLogin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static boolean isTokenValidate() {
        return sTokenValidate;
    }

    /**
     * Must be forwarded from the activity, because login, share, message, game request and invite
     * results reach their callbacks only through this call. Before init, it does nothing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (null != sCallbackManager) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * savedInstanceState is not read, and the lifecycle methods below are empty.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        init(activity);
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }

    public static void onStop() {
    }

    public static void onPause() {
    }

    /**
     * Clears the SDK's current token and returns true, or returns false when there was none;
     * s_loginRet and sTokenValidate keep their values.
     */
    public static boolean logout() {

        boolean result = false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (null != accessToken) {
            result = true;
            AccessToken.setCurrentAccessToken(null);
        }

        return result;
    }

    /**
     * Builds the request body for /auth/fb_login, sent by SendLoginNotify.
     */
    public static class FBLoginRequest extends BaseRequest {

        /**
         * Starts from the base JSON and adds only non-empty values, so an empty open_id or token
         * leaves its key out. A JSONException is printed and the partly filled object returned.
         */
        public JSONObject getReqJson(String open_id, String access_token) {
            JSONObject json = getBaseJson();
            try {
                if (!TextUtils.isEmpty(open_id)) {
                    json.put("openid", open_id);
                }
                if (!TextUtils.isEmpty(access_token)) {
                    json.put("accessToken", access_token);
                }
                // The app id here comes from WeGame, not from setApplicationId.
                String appid = WeGame.getInstance().fb_appid;
                if(!TextUtils.isEmpty(appid)) {
                    json.put("appid", appid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Body for /auth/bind_to_fb: the Facebook account is the destination, and the account
     * currently logged in through WGPlatform is the source.
     */
    public static class FBBindRequest extends BaseRequest {

        public JSONObject getReqJson(String open_id, String access_token) {
            JSONObject json = getBaseJson();
            try {
                if (!TextUtils.isEmpty(open_id)) {
                    json.put("destOpenid", open_id);
                }
                if (!TextUtils.isEmpty(access_token)) {
                    json.put("destToken", access_token);
                }
                String fbAppid = WeGame.getInstance().fb_appid;
                if(!TextUtils.isEmpty(fbAppid)) {
                    json.put("destAppid", fbAppid);
                }
                String srcOpenid = WGPlatform.WGGetCurOpenId();
                if(!TextUtils.isEmpty(srcOpenid)) {
                    json.put("srcOpenid", srcOpenid);
                }
                String srcUin = WGPlatform.WGGetCurUin();
                if(!TextUtils.isEmpty(srcUin)) {
                    // The current uin is sent as a JSON number, parsed from its string form.
                    json.put("srcUin", Long.parseLong(srcUin));
                }
                String srcAppid = WGPlatform.WGGetCurSrcAppId();
                if(!TextUtils.isEmpty(srcAppid)) {
                    json.put("srcAppid", srcAppid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Reuses an existing SDK token without showing a dialog; otherwise it starts the SDK login,
     * whose result arrives later through FBLoginCallback. Both branches set slogin so that the
     * result gets reported.
     */
    public static void login() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            LoginManager loginManager = getLoginManager();
            loginManager.setDefaultAudience(defaultAudience);
            loginManager.setLoginBehavior(loginBehavior);
            // sActivity is the activity from the latest init, so onCreate must have run.
            loginManager.logInWithReadPermissions(sActivity, permissions);

            slogin = true;

            final AppEventsLogger logger = AppEventsLogger.newLogger(sActivity);
            Bundle parameters = new Bundle();
            // accessToken is always null in this branch, so logging_in is always 1.
            parameters.putInt("logging_in", (null != accessToken) ? 0 : 1);

            logger.logSdkEvent(sLoginLogoutEventName, null, parameters);

        } else {
            // Setting slogin before handleLoginRet sends the cached token through the same server
            // notification as a fresh login.
            slogin = true;
            handleLoginRet(accessToken);
        }
    }

    /**
     * Lazily caches the SDK's LoginManager singleton; init and login both get it here.
     */
    static LoginManager getLoginManager() {
        if (null == sLoginManager) {
            sLoginManager = LoginManager.getInstance();
        }

        return sLoginManager;
    }

    /**
     * Each call replaces the static dialog. init calls these for each activity, and the show
     * paths use the stored field.
     */
    static ShareDialog newShareDialog(Activity activity) {

        sShareDialog = new ShareDialog(activity);

        return sShareDialog;
    }

    static GameRequestDialog newGameRequestDialog(Activity activity) {

        sGameRequestDialog = new GameRequestDialog(activity);

        return sGameRequestDialog;
    }

    static MessageDialog newMessageDialog(Activity activity) {

        sMessageDialog = new MessageDialog(activity);

        return sMessageDialog;
    }

    static AppInviteDialog newAppInviteDialog(Activity activity) {

        sAppInviteDialog = new AppInviteDialog(activity);

        return sAppInviteDialog;
    }

    /**
     * Shows the game request dialog on the main thread, with content read from the bundle; missing
     * keys give null fields.
     */
    public static void sendRequest(final Bundle params) {

        Logger.d("FacebookHelper", "sendRequest " + params);

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                String action_type = params.getString("action_type");
                GameRequestContent.ActionType actionType = null;
                // The three action names map to SDK action types. Any other value, including the
                // null passed by inviteFriends, leaves the type null.
                if (TextUtils.equals(action_type, "send")) {
                    actionType = GameRequestContent.ActionType.SEND;
                } else if (TextUtils.equals(action_type, "askfor")) {
                    actionType = GameRequestContent.ActionType.ASKFOR;
                } else if (TextUtils.equals(action_type, "turn")) {
                    actionType = GameRequestContent.ActionType.TURN;
                } else {
                    Logger.d("FacebookHelper",
                            "request action type unknown, set action type empty");
                }

                // When the SDK cannot show the dialog, or init has not created it, the call is
                // only logged and no ShareRet is sent.
                if (GameRequestDialog.canShow()) {

                    GameRequestContent content = new GameRequestContent.Builder()
                            .setActionType(actionType)
                            .setData(params.getString("data"))
                            .setMessage(params.getString("message")).setTitle(params.getString("title"))
                            .setTo(params.getString("to")).setObjectId(params.getString("object_id")).build();

                    if (null != sGameRequestDialog) {
                        sGameRequestDialog.show(content);
                        Logger.d("FacebookHelper", "call request dialog show success");
                    } else {
                        Logger.d("FacebookHelper", "share dialog error, you should call init function");
                    }
                } else {
                    Logger.d("FacebookHelper", "can not show game request dialog, facebook sdk error");
                }
            }
        });
    }

    /*
     * 发送游戏请求，空参数不放入请求
     */
    public static void sendRequest(String action_type, String to_open_ids, String title, String message, String object_id, String data){
        // Each empty argument is left out of the bundle, so the bundle overload reads it back as
        // null.
        Bundle params = new Bundle();

        if(!TextUtils.isEmpty(message)){
            params.putString("message", message);
        }
        if(!TextUtils.isEmpty(data)){
            params.putString("data", data);
        }
        if(!TextUtils.isEmpty(title)){
            params.putString("title", title);
        }
        if(!TextUtils.isEmpty(to_open_ids)){
            params.putString("to", to_open_ids);
        }
        if(!TextUtils.isEmpty(action_type)){
            params.putString("action_type", action_type);
        }
        if(!TextUtils.isEmpty(object_id)){
            params.putString("object_id", object_id);
        }
        sendRequest(params);
    }

    /**
     * Shows the app invite dialog on the main thread, reading only the link and picture keys;
     * other keys in the bundle have no effect.
     */
    public static void sendFeed(final Bundle params) {
        Logger.d("FacebookHelper", "sendFeed " + params);
        sHandler.post(new Runnable() {
            @Override
            public void run() {

                // As with game requests, a dialog that cannot show or was never created is only
                // logged.
                if (AppInviteDialog.canShow()) {

                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(params.getString("link"))
                            .setPreviewImageUrl(params.getString("picture")).build();

                    if (null != sAppInviteDialog) {
                        sAppInviteDialog.show(content);

                        Logger.d("FacebookHelper", "call app invite dialog success");
                    } else {
                        Logger.d("FacebookHelper", "app invite dialog error, you should call init function");
                    }
                } else {
                    Logger.d("FacebookHelper", "can not show app invite dialog");
                }
            }
        });
    }

    /*
     * 发送信息 title caption desc暂不作用
     */
    public static void sendFeed(String title, String caption, String desc, String url, String media_url){
        Bundle params = new Bundle();

        if(!TextUtils.isEmpty(title)){
            params.putString("name", title);
        }
        if(!TextUtils.isEmpty(caption)){
            params.putString("caption", caption);
        }
        if(!TextUtils.isEmpty(desc)){
            params.putString("description", desc);
        }
        // media_url becomes the invite's preview image, and url becomes its app link.
        if(!TextUtils.isEmpty(media_url)){
            params.putString("picture", media_url);
        }
        if(!TextUtils.isEmpty(url)){
            params.putString("link", url);
        }
        sendFeed(params);
    }

    /**
     * The item id travels as the request's object id, with no data payload.
     */
    public static void sendToFriends(String to_open_ids, String title, String message, String itemid){
        sendRequest("send", to_open_ids, title, message, itemid, null);
    }

    public static void askForFriends(String to_open_ids, String title, String message, String itemid){
        sendRequest("askfor", to_open_ids, title, message, itemid, null);
    }

    /*
     * 弹出邀请好友的列表
     */
    public static void inviteFriends(String title, String message){
        // Null action type and recipients reach the unknown-type branch of sendRequest, so the
        // request carries no action type and no preset recipients.
        sendRequest(null, null, title, message, null, null);
    }

    /**
     * Shows a link share on the main thread. caption and media_url are used only when the share
     * dialog cannot show link content, in which case the call falls back to sendFeed.
     */
    public static void shareLink(final String title, final String caption,
            final String desc, final String url, final String media_url) {

        sHandler.post(new Runnable() {
            @Override
            public void run() {

                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentDescription(desc).setContentTitle(title)
                            .setContentUrl(Uri.parse(url)).build();

                    if (null != sShareDialog) {
                        sShareDialog.show(content);

                        Logger.d("FacebookHelper", "call share dialog success");
                    } else {
                        Logger.d("FacebookHelper", "share dialog error, you should call init function");
                    }
                } else {

                    Logger.d("FacebookHelper", "can not show share link dialog, try send feed");

                    // sendFeed posts another runnable, so the fallback dialog is shown on a later
                    // pass of the main loop.
                    sendFeed(title, caption, desc, url, media_url);
                }

            }
        });

    }

    /**
     * An empty path, or a file that does not decode to a bitmap, is reported at once through
     * OnShareNotify with flag 8005; a decoded bitmap goes to sharePhotos.
     */
    public static void sharePhoto(final String path) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(path)) {
                    ShareRet sr = new ShareRet();
                    sr.platform = WeGame.getInstance().getPlatId();
                    sr.desc = DESC_FAIL;
                    sr.flag = 8005;
                    WeGameNotifyGame.getInstance().OnShareNotify(sr);
                } else {
                    // decodeFile returns null for a missing or undecodable file, which takes the
                    // failure branch below.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                    if (null == bitmap) {

                        ShareRet sr = new ShareRet();
                        sr.platform = WeGame.getInstance().getPlatId();
                        sr.desc = DESC_FAIL;
                        sr.flag = 8005;
                        WeGameNotifyGame.getInstance().OnShareNotify(sr);

                    } else {
                        ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
                        photos.add(bitmap);

                        sharePhotos(photos);
                    }

                }
            }
        });
    }

    /**
     * Same flow as the path overload, for encoded image bytes; a null or empty array fails before
     * any decoding.
     */
    public static void sharePhoto(final byte[] data) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {

                if (null == data || 0 == data.length) {

                    ShareRet sr = new ShareRet();
                    sr.platform = WeGame.getInstance().getPlatId();
                    sr.desc = DESC_FAIL;
                    sr.flag = 8005;
                    WeGameNotifyGame.getInstance().OnShareNotify(sr);

                } else {

                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    if (null == bitmap) {
                        ShareRet sr = new ShareRet();
                        sr.platform = WeGame.getInstance().getPlatId();
                        sr.desc = DESC_FAIL;
                        sr.flag = 8005;
                        WeGameNotifyGame.getInstance().OnShareNotify(sr);

                    } else {

                        ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
                        photos.add(bitmap);

                        sharePhotos(photos);
                    }
                }
            }
        });
    }

    /**
     * Tries the share dialog first, then the message dialog, building the photo content the same
     * way for either. Unlike the decode failures above, no ShareRet is sent when neither dialog
     * can show.
     */
    private static void sharePhotos(Collection<Bitmap> bitmaps) {

        if (ShareDialog.canShow(SharePhotoContent.class)) {

            ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>(bitmaps.size());
            for (Bitmap bitmap : bitmaps) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                photos.add(photo);
            }

            SharePhotoContent content = new SharePhotoContent.Builder().addPhotos(photos).build();

            if (null != sShareDialog) {

                sShareDialog.show(content);
                Logger.d("FacebookHelper", "call share dialog show success");
            } else {
                Logger.d("FacebookHelper", "share dialog error, you should call init function");
            }
        } else {
            if (MessageDialog.canShow(SharePhotoContent.class)) {
                Logger.d("FacebookHelper",
                        "share dialog can not show, change to use message dialog");

                ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>(bitmaps.size());
                for (Bitmap bitmap : bitmaps) {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    photos.add(photo);
                }

                SharePhotoContent content = new SharePhotoContent.Builder().addPhotos(photos)
                        .build();

                if (null != sMessageDialog) {
                    sMessageDialog.show(content);
                    Logger.d("FacebookHelper", "call message dialog show success");
                } else {
                    Logger.d("FacebookHelper", "share dialog error, you should call init function");
                }
            } else {
                Logger.d("FacebookHelper",
                        "can not show share photo dialog and message dialog");
            }
        }
    }

    /**
     * Sends a login report whose desc is the text plus the status, such as "http error,
     * statusCode(500)". On success, the flag already in ret is kept (0 from parseFBLoginJson) and
     * its desc is overwritten; on failure, the flag becomes 8002. The what argument is not read.
     */
    private static void notify(boolean isOk, String content, int statusCode, int what, LoginRet ret) {
        LoginRet lr;
        if (null == ret) {
            lr = new LoginRet();
        } else {
            lr = ret;
        }
        lr.platform = WeGame.FBPLATID;
        lr.desc = content + "(" + statusCode + ")";
        if (isOk) {
            WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
        } else {
            lr.flag = 8002;
            WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
        }
    }

    /**
     * Bind counterpart of notify. On success, the server result is reported as the old record and
     * a fresh LoginRet, passed through WGPlatform.WGGetLoginRecord, as the new one; on failure,
     * the same object fills both arguments.
     */
    private static void notifyBindRet(boolean isOk, String content, int statusCode, int what, LoginRet ret) {
        LoginRet lrOld, lrNew;
        if (null == ret) {
            lrOld = new LoginRet();
        } else {
            lrOld = ret;
        }
        lrOld.platform = WeGame.FBPLATID;
        lrOld.desc = content + "(" + statusCode + ")";
        if (isOk) {
            lrNew = new LoginRet();
            WGPlatform.WGGetLoginRecord(lrNew);
            WeGameNotifyGame.getInstance().OnPlatformBindNotify(lrNew, lrOld);
        } else {
            lrOld.flag = 8002;
            WeGameNotifyGame.getInstance().OnPlatformBindNotify(lrOld, lrOld);
        }
    }

    /**
     * An instance method, so onSuccess can call it, but it reads and changes the shared
     * s_loginRet.
     */
    public LoginRet parseFBLoginJson(JSONObject json) {
        LoginRet lr = new LoginRet();

        try {
            // For example, {"ret":0,"uin":"123","msg":"ok"} after a login with no declined
            // permissions gives uin 123, desc "permission:ok" and flag 0, while
            // {"ret":1,"msg":"bad"} gives a new LoginRet with desc "Login to msdk server fail,bad"
            // and flag 8002.
            int ret = json.getInt("ret");
            int flag = 8002;

            if (ret == 0) {
                // On success, the returned object is s_loginRet itself, so its uin and desc change
                // for every holder of that reference.
                lr = s_loginRet;
                String uinStr = json.getString("uin");

                lr.uin = new BigInteger(uinStr);
                lr.desc += json.getString("msg");

                flag = 0;
            } else {
                lr.desc = "Login to msdk server fail," + json.getString("msg");
            }
            lr.flag = flag;

        } catch (JSONException e) {
            // A missing key or wrong type ends here with flag 8002; if this happens after the
            // reassignment above, the flag lands on s_loginRet.
            lr.flag = 8002;
            Logger.d("JSONException : " + json.toString());
            e.printStackTrace();
        }
        return lr;
    }

    /**
     * Entry point for backend replies. what selects the handling, and a reply counts as valid only
     * when the content is non-null and the status is 200.
     */
    @Override
    public void onSuccess(String netContent, int statusCode, int what) {
        // On success, loginRet and the ret returned by parseFBLoginJson are the same s_loginRet
        // object, so saveRecord sees the uin just parsed.
        LoginRet loginRet = s_loginRet;
        Logger.d("FacebookHelper","suc");
        JSONObject json = null;
        Logger.d("onSuccess: statusCode :" + statusCode);
        // 6024: fb login, 6025: bind to fb
        if (what == 6024) {
            if (netContent != null) {
                if (statusCode != 200) {
                    // A non-200 status is reported without reading the body.
                    notify(false, "http error, statusCode", statusCode, what, null);
                } else {
                    try {
                        json = new SafeJSONObject(netContent);
                        LoginRet ret = parseFBLoginJson(json);
                        if (ret.flag == 0) {
                            Logger.d("fb login success");
                            // 请用下面的方式存储第三方登录信息
                            saveRecord(loginRet);
                            notify(true, "login success", statusCode, what, ret);

                        } else {
                            // A reply that parses but carries a non-zero ret is reported as a
                            // failure, with the whole body in desc.
                            notify(false, "parse json error json: " + netContent, statusCode, what,
                                    null);
                        }
                    } catch (JSONException e) {
                        Logger.d("JSONException json: " + netContent);
                        e.printStackTrace();
                        notify(false, "parse json error", statusCode, what, null);
                    }

                }
            } else {
                notify(false, "http response content is empty, statusCode", statusCode, what, null);
            }
        } else if (what == 6025) {
            if (netContent != null) {
                if (statusCode != 200) {
                    notifyBindRet(false, "http error, statusCode", statusCode, what, null);
                } else {
                    try {
                        json = new SafeJSONObject(netContent);
                        LoginRet ret = parseFBLoginJson(json);
                        if (ret.flag == 0) {
                            Logger.d("fb login success");
                            // 请用下面的方式存储第三方登录信息
                            saveRecord(loginRet);
                            // A null uin is given a fixed value, so the comparison below can call
                            // toString.
                            if (ret.uin == null) {
                                ret.uin = new BigInteger("10");
                            }
                            // When the server's uin equals the current uin, the current platform
                            // is logged out and the platform id switches to Facebook before the
                            // bind is reported.
                            if (ret.uin.toString().equals(WGPlatform.WGGetCurUin())) {
                                WeGame.getInstance().logoutUselessPlat(WeGame.getInstance().getPlatId());
                                WeGame.getInstance().setPlatId(EPlatform.ePlatform_Facebook.val());
                            }
                            notifyBindRet(true, "login success", statusCode, what, ret);

                        } else {
                            notifyBindRet(false, "parse json error json: " + netContent, statusCode, what,
                                    null);
                        }
                    } catch (JSONException e) {
                        Logger.d("JSONException json: " + netContent);
                        e.printStackTrace();
                        notifyBindRet(false, "parse json error", statusCode, what, null);
                    }

                }
            } else {
                notifyBindRet(false, "http response content is empty, statusCode", statusCode, what, null);
            }
        }

    }

    @Override
    public void onFailure(String errorContent, int statusCode, int what) {

        // A failed bind request (6025) is reported as a bind and keeps the current login; a failed
        // login logs the platform out before the failure is reported.
        if (what == 6025) {
            notifyBindRet(false, errorContent, statusCode, what, null);
        } else {
            WGPlatform.WGLogout();
            notify(false, errorContent, statusCode, what, null);
        }
    }

    /**
     * Posts the Facebook open id and token to the backend. fbLaunchType chooses the login or bind
     * endpoint and the what code, 6024 or 6025, by which onSuccess and onFailure route the reply.
     */
    public static void SendLoginNotify(String open_id, String access_token) {
        if(WeGame.getInstance().fbLaunchType == WeGame.FBLaunchType.eFBLaunchLogin) {
            FBLoginRequest loginReq = new FBLoginRequest();
            JSONObject json = loginReq.getReqJson(open_id, access_token);
            String url = UrlManager.getUrl("/auth/fb_login", WeGame.FBPLATID);
            // A new helper instance is the listener for each request; its callbacks use only
            // static state.
            HttpRequestManager mgr = new HttpRequestManager(new FacebookHelper());
            mgr.postTextAsyncLogin(url, json.toString(), 6024);
        } else {
            FBBindRequest bindReq = new FBBindRequest();
            JSONObject json = bindReq.getReqJson(open_id, access_token);
            String url = UrlManager.getUrl("/auth/bind_to_fb", WeGame.FBPLATID);
            HttpRequestManager mgr = new HttpRequestManager(new FacebookHelper());
            mgr.postTextAsyncLogin(url, json.toString(), 6025);
        }
    }
}
