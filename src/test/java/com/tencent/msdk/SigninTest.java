/*
 * Robolectric tests of the MSDK sign-in flows through GamePluginManager's static API, checked by
 * the messages sent to Unity as UnityLog reads them. setUp starts SignInServer, clears the
 * Facebook token, launches the activity, logs out, resets the guest ID and deletes Facebook rows,
 * then clears the log so that setUp's own messages are not counted. Results that depend on the
 * server arrive later, so tests poll with await. Facebook login is finished by answer(), which
 * returns a result to the FacebookActivity started for result. Static state such as the login
 * record, guest ID, database rows and system properties carries over between tests unless setUp or
 * the test itself resets it.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.tencent.Alice.GamePluginManager;
import com.tencent.go.GamePluginManagerGo;
import com.tencent.go.UnityLog;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.communicator.UrlManager;
import com.tencent.msdk.db.DbConfig;
import com.tencent.msdk.db.DbManager;
import com.tencent.msdk.db.FBLoginModel;
import com.tencent.msdk.db.ITbl;
import com.tencent.msdk.db.QKLoginModel;
import com.tencent.msdk.guest.QucikIDUtil;
import com.tencent.msdk.server.SignInServer;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {
    /**
     * Unity object.method for login results; each message is
     * flag,desc,platform,open_id,user_id,pf,pf_key,uin.
     */
    private static final String AUTH = "WgPlatform.MsdkAuthorResponse";
    /**
     * The guest platform; login records show it as 5.
     */
    private static final int GUEST = WeGame.QKPLATID;
    private ActivityController<GamePluginManagerGo> launcher;
    private GamePluginManagerGo act;

    @Before
    public void setUp() throws Exception {
        SignInServer.start();
        AccessToken.setCurrentAccessToken(null);
        launcher = Robolectric.buildActivity(GamePluginManagerGo.class).create().start().resume();
        act = launcher.get();
        GamePluginManager.WGLogout();
        GamePluginManager.WGResetGuestID();
        new FBLoginModel().deleteAll();
        // Cleared last, so logout and reset messages from setUp are not counted.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Tests that stop the server themselves also reach this stop.
        SignInServer.stop();
        GamePluginManager.WGLogout();
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each round so posted
     * callbacks run, until at least n messages exist. On timeout it returns what it has, and the
     * caller's assertion fails on the shorter list.
     */
    private static List<String> await(String method, int n) throws InterruptedException {
        for (int i = 0; i < 250 && UnityLog.sent(method).size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return UnityLog.sent(method);
    }

    /**
     * Takes the activity act started for result, checks it is the Facebook login request, and
     * delivers result and data back to act as if Facebook had returned.
     */
    private void answer(int result, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.REQUEST_LOGIN, started.requestCode);
        shadowOf(act).receiveResult(started.intent, result, data);
    }

    /**
     * An expiry of 90_500_000 appears as 90500 in token responses, which is 90,500,000 / 1000.
     */
    private static Intent token(String token, String user) {
        return new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, token)
                .putExtra(FacebookActivity.EXTRA_USER_ID, user).putExtra(FacebookActivity.EXTRA_EXPIRES, 90_500_000L);
    }

    @Test
    public void loginDecidesByRecord() {
        // Platform 1 is WeChat here; with no record, and with each of the six flags below, login
        // answers "app not installed" (7 messages).
        GamePluginManager.WGLogin(1);
        for (int flag : new int[] {1006, 2008, 1007, 8004, 4001, -1}) {
            GamePluginManager.WGSetLoginRecord(flag + ",d,1,o,u,pf,k,9", "3,t,0");
            GamePluginManager.WGLogin(1);
        }
        // A platform 2 record still gives the WeChat message, because the platform comes from the
        // WGLogin argument; that makes 8 in total.
        GamePluginManager.WGSetLoginRecord("0,d,2,o,u,pf,k,9", "3,t,0");
        GamePluginManager.WGLogin(1);
        // Flag 2007 and WGRefreshWXTokenPlugin each answer the refresh message.
        GamePluginManager.WGSetLoginRecord("2007,d,1,o,u,pf,k,9", "3,t,0");
        GamePluginManager.WGLogin(1);
        GamePluginManager.WGRefreshWXTokenPlugin();
        // A 1001 record is sent back unchanged, while 2005 gets desc "Success"; only one token
        // list is sent across both.
        GamePluginManager.WGSetLoginRecord("1001,d,1,o,u,pf,k,9", "3,t,0");
        GamePluginManager.WGLogin(1);
        GamePluginManager.WGSetLoginRecord("2005,d,1,o,u,pf,k,9", "3,t,0");
        GamePluginManager.WGLogin(1);

        String login = "-1,no login through ePlatform_Weixin here: app not installed,1,,,,,null";
        String refresh = "-1,no token refresh through ePlatform_Weixin here: app not installed,1,,,,,null";
        assertEquals(Arrays.asList(login, login, login, login, login, login, login, login, refresh, refresh,
                "1001,d,1,o,u,pf,k,9", "2005,Success,1,o,u,pf,k,9"), UnityLog.sent(AUTH));
        assertEquals(Arrays.asList("3,t,0"), UnityLog.sent("WgPlatform.TokenResponse"));
    }

    @Test
    public void setLoginRecordRestoresEightFields() {
        // Tokens are "|"-separated triples; "bad" still takes a slot, becoming type 0, empty value
        // and expiration 0.
        GamePluginManager.WGSetLoginRecord("0,ok,1,oid,uid,pf,key,123", "3,a,100|bad|5,b,7");
        LoginRet r = new LoginRet();
        WGPlatform.WGGetLoginRecord(r);
        assertEquals(1, GamePluginManager.GetWGLoginRecord());
        assertEquals("0 ok oid uid pf key 123", r.flag + " " + r.desc + " " + r.open_id + " " + r.user_id + " "
                + r.pf + " " + r.pf_key + " " + r.uin);
        StringBuilder tokens = new StringBuilder();
        for (int i = 0; i < r.token.size(); i++) {
            tokens.append(r.token.get(i).type).append(',').append(r.token.get(i).value).append(',')
                    .append(r.token.get(i).expiration).append('|');
        }
        assertEquals("3,a,100|0,,0|5,b,7|", tokens.toString());

        // A seven-field record throws nothing but is ignored, and a non-numeric flag throws; after
        // both, the platform is still 1, not 8.
        GamePluginManager.WGSetLoginRecord("0,ok,8,oid,uid,pf,key", "");
        assertThrows(NumberFormatException.class, () -> GamePluginManager.WGSetLoginRecord("x,ok,8,o,u,pf,k,1", ""));
        assertEquals(1, GamePluginManager.GetWGLoginRecord());
    }

    @Test
    public void facebookLoginSavesRecordAndLogoutClearsIt() throws Exception {
        // Starting an unresolvable activity now throws, so FacebookActivity must be declared.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "77");
        // The CHANNEL metadata 77 shows up in pf as "desktop_m_fb-77-android-77".
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).applicationInfo.metaData = meta;
        GamePluginManager.WGLogin(8);
        answer(Activity.RESULT_OK, token("tok1", "fb1"));
        String auth = "0,Success,8,fb1,fb1,desktop_m_fb-77-android-77,pfkey,100001";
        assertEquals(Arrays.asList(auth), await(AUTH, 1));
        // Both token types 6 and 7 carry the access token, with expiration 90500.
        assertEquals(Arrays.asList("6,tok1,90500", "7,tok1,90500"), UnityLog.sent("WgPlatform.TokenResponse"));
        FBLoginModel row = new FBLoginModel().getLastLoginUserInfo();
        assertEquals("fb1 tok1 100001", row.open_id + " " + row.pay_token + " " + row.uin);

        // Asserted without await: with the record stored, this login answers at once.
        GamePluginManager.WGLogin(8);
        assertEquals(Arrays.asList(auth, auth), UnityLog.sent(AUTH));
        // Another platform's record while the Facebook token is still current: the server is asked again.
        GamePluginManager.WGSetLoginRecord("0,d,1,o,u,pf,k,9", "3,t,0");
        GamePluginManager.WGLogin(8);
        assertEquals(Arrays.asList(auth, auth, auth), await(AUTH, 3));
        // Neither later login started a Facebook activity.
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        GamePluginManager.WGLogout();
        assertEquals(0, GamePluginManager.GetWGLoginRecord());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookLoginFailures() throws Exception {
        // Failures in order: cancel without data gives 8001, cancel with an error gives 8002
        // exception:boom, an empty token is refused by the server, a wrong path gives 404, and a
        // stopped server gives status -1.
        GamePluginManager.WGLogin(8);
        answer(Activity.RESULT_CANCELED, null);
        GamePluginManager.WGLogin(8);
        answer(Activity.RESULT_CANCELED, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "boom"));
        GamePluginManager.WGLogin(8);
        answer(Activity.RESULT_OK, token("", "fb3"));
        await(AUTH, 3);
        // Appends "/x" to the base URL property, so the next request hits an unknown path and gets
        // a 404.
        System.setProperty(UrlManager.BASE_URL_PROPERTY, System.getProperty(UrlManager.BASE_URL_PROPERTY) + "/x");
        GamePluginManager.WGLogin(8);
        await(AUTH, 4);
        SignInServer.stop();
        GamePluginManager.WGLogin(8);

        List<String> auth = await(AUTH, 5);
        assertEquals("8001,canceled,0,,,,,null", auth.get(0));
        assertEquals("8002,exception:boom,0,,,,,null", auth.get(1));
        assertEquals("8002,parse json error json: {\"ret\":3,\"msg\":\"no openid or accessToken\"}(200),8,,,,,null",
                auth.get(2));
        assertEquals("8002,http error, statusCode(404),8,,,,,null", auth.get(3));
        // The text of a network failure varies, so only the 8002 prefix and the "(-1)" suffix are
        // checked.
        assertTrue(auth.get(4), auth.get(4).startsWith("8002,") && auth.get(4).endsWith("(-1),8,,,,,null"));
    }

    @Test
    public void guestRegistersLogsInAndIsClearedWhenRefused() throws Exception {
        GamePluginManager.WGLogin(GUEST);
        // The first guest login registers a new ID, used as both open_id and user_id under
        // platform 5.
        String first = await(AUTH, 1).get(0);
        String id = GamePluginManager.WGGetCurrentGuestID();
        assertEquals("0,Success,5," + id + "," + id + ",desktop_m_qk--android-,pfkey,100001", first);
        assertEquals("uin got 100001", ShadowToast.getTextOfLatestToast());
        assertEquals(id, new QKLoginModel().getLastLoginUserInfo().open_id);
        // The guest ID is also written to a file under SD_FOLD_PATH and the package name.
        File dir = new File(QucikIDUtil.SD_FOLD_PATH, act.getPackageName());
        assertTrue(new File(dir, QucikIDUtil.FILE_NAME5).exists());

        GamePluginManager.WGLogout();
        GamePluginManager.WGLogin(GUEST);
        // A second login after logout gives exactly the same message, so the stored ID is reused.
        assertEquals(first, await(AUTH, 2).get(1));

        // After start is called again, the stored guest is refused with 4002, and its file, ID and
        // database row are all removed.
        SignInServer.start();
        GamePluginManager.WGLogout();
        GamePluginManager.WGLogin(GUEST);
        assertTrue(await(AUTH, 3).get(2).startsWith("4002,"));
        assertFalse(new File(dir, QucikIDUtil.FILE_NAME1).exists());
        assertEquals("", GamePluginManager.WGGetCurrentGuestID());
        assertNull(new QKLoginModel().getLastLoginUserInfo());

        // The next guest login registers anew; reset then clears both the ID and the login record.
        GamePluginManager.WGLogin(GUEST);
        assertTrue(await(AUTH, 4).get(3).startsWith("0,Success,5,"));
        GamePluginManager.WGResetGuestID();
        assertEquals("", GamePluginManager.WGGetCurrentGuestID());
        assertEquals(0, GamePluginManager.GetWGLoginRecord());
    }

    @Test
    public void bindFacebookToGuest() throws Exception {
        GamePluginManager.WGLogin(GUEST);
        await(AUTH, 1);
        GamePluginManager.WGBindingToFaceBook();
        answer(Activity.RESULT_OK, token("tok2", "fb2"));
        String fb = ",8,fb2,fb2,desktop_m_fb--android-,pfkey,100001";
        // The response is the bind result and the login result joined by "|"; afterwards the
        // record is Facebook's (platform 8).
        assertEquals("0,,8,fb2,,desktop_m_fb--android-,pfkey,100001|0,login success(200)" + fb,
                await("WgPlatform.MsdkBindingResponse", 1).get(0));
        assertEquals(Arrays.asList("6,tok2,90500", "7,tok2,90500"), UnityLog.sent("WgPlatform.BindingTokenResponse"));
        assertEquals(8, GamePluginManager.GetWGLoginRecord());

        GamePluginManager.WGLogout();
        // Without a guest logged in, the server refuses the bind (ret 4), and both halves carry
        // the same failure.
        GamePluginManager.WGBindingToFaceBook();
        answer(Activity.RESULT_OK, token("tok3", "fb3"));
        String refused = "8002,parse json error json: {\"ret\":4;\"msg\":\"no destOpenid; destToken or srcUin\"}(200)"
                + ",8,,,,,null";
        assertEquals(refused + "|" + refused, await("WgPlatform.MsdkBindingResponse", 2).get(1));

        // Asserted without await: the WeChat bind is refused at once.
        GamePluginManager.WGBindingToWeChat();
        assertTrue(UnityLog.sent("WgPlatform.MsdkBindingResponse").get(2).startsWith("-1,no bind through ePlatform_Weixin"));
    }

    @Test
    public void bindFailingOnTheNetworkAnswersTheBindAndKeepsTheGuest() throws Exception {
        GamePluginManager.WGLogin(GUEST);
        await(AUTH, 1);
        // With the server stopped, only the bind is answered, with status -1; no new login message
        // is sent and the guest record stays.
        SignInServer.stop();
        GamePluginManager.WGBindingToFaceBook();
        answer(Activity.RESULT_OK, token("tok4", "fb4"));
        List<String> bind = await("WgPlatform.MsdkBindingResponse", 1);
        assertEquals(1, bind.size());
        assertTrue(bind.get(0), bind.get(0).startsWith("8002,") && bind.get(0).endsWith("(-1),8,,,,,null"));
        assertEquals(1, UnityLog.sent(AUTH).size());
        assertEquals(GUEST, GamePluginManager.GetWGLoginRecord());
    }

    @Test
    public void loginHistoryBitsLowestFirst() {
        // Platform 1 sets the first of the five fields for uin 123, while any other uin gets all
        // zeros.
        GamePluginManager.WGSetLoginRecord("0,ok,1,o,u,pf,k,123", "");
        assertEquals("1,0,0,0,0", GamePluginManager.WGGetLoginHistory("123"));
        assertEquals("0,0,0,0,0", GamePluginManager.WGGetLoginHistory("124"));
        // With the record's uin at -1, a null, empty or non-numeric uin all match it.
        GamePluginManager.WGSetLoginRecord("0,ok,1,o,u,pf,k,-1", "");
        for (String uin : new String[] {null, "", "abc"}) {
            assertEquals("1,0,0,0,0", GamePluginManager.WGGetLoginHistory(uin));
        }
    }

    @Test
    public void platformInstalledByItsApp() {
        // The Facebook app makes platform 8 installed and API-supported, while 1 and 2 stay not
        // installed; the QQ app makes 3 installed and 5 supported.
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(act.getPackageManager()).installPackage(fb);
        assertTrue(GamePluginManager.WGIsPlatformInstalledPlugin(8) && GamePluginManager.WGIsPlatformSupportAPIPlugin(8));
        assertFalse(GamePluginManager.WGIsPlatformInstalledPlugin(1) || GamePluginManager.WGIsPlatformSupportAPIPlugin(1));
        assertFalse(GamePluginManager.WGIsPlatformInstalledPlugin(2));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(act.getPackageManager()).installPackage(qq);
        assertTrue(GamePluginManager.WGIsPlatformInstalledPlugin(3) && GamePluginManager.WGIsPlatformSupportAPIPlugin(5));
    }

    private static Intent wakeup(int platform, String openId, String tag) {
        return new Intent().putExtra("platform", platform).putExtra("open_id", openId).putExtra("media_tag_name", tag);
    }

    @Test
    public void wakeupHeldUntilUnityIsReady() throws Exception {
        // The private static ready flag is set false by reflection so wakeups are held; it is set
        // false again at the end for later tests.
        Field inited = GamePluginManager.class.getDeclaredField("m_unityWGInited");
        inited.setAccessible(true);
        inited.set(null, false);
        // Drains any held wakeup first.
        GamePluginManager.GetWGWakeUpNotify();
        // Of two wakeups arriving while Unity is not ready, only the latest (8, b, t2) is kept,
        // and reading it clears it.
        launcher.newIntent(wakeup(1, "a", "t1")).newIntent(wakeup(8, "b", "t2"));
        assertEquals("0,8,wxcode,t2,b", GamePluginManager.GetWGWakeUpNotify());
        assertEquals("", GamePluginManager.GetWGWakeUpNotify());
        assertTrue(UnityLog.sent("WgPlatform.WakeupResponse").isEmpty());

        // Once Unity is ready, a wakeup goes straight to Unity and nothing is held.
        GamePluginManager.NotifyUnityWGInited();
        launcher.newIntent(wakeup(1, "c", "t3"));
        assertEquals(Arrays.asList("0,1,wxcode,t3,c"), UnityLog.sent("WgPlatform.WakeupResponse"));
        assertEquals("", GamePluginManager.GetWGWakeUpNotify());
        inited.set(null, false);
    }

    /**
     * Counts user tables, excluding SQLite's and Android's bookkeeping tables.
     */
    private static long tables(SQLiteDatabase db) {
        return DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where type='table'"
                + " and name not in ('android_metadata','sqlite_sequence')", null);
    }

    @Test
    public void dbCreatesTablesAndRebuildsThemOnVersionChange() {
        // Deleting the file first checks that a fresh create makes 9 tables.
        DbManager helper = DbManager.gDefault.get();
        File file = new File(helper.getReadableDatabase().getPath());
        helper.close();
        SQLiteDatabase.deleteDatabase(file);
        assertEquals(9, tables(helper.getReadableDatabase()));
        helper.close();
        // Both one version below and one above rebuild the schema: the saved rows are gone while
        // the table count stays 9.
        for (int version : new int[] {DbConfig.DB_VERSION - 1, DbConfig.DB_VERSION + 1}) {
            new QKLoginModel("g").save();
            new FBLoginModel("f").save();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.setVersion(version);
            db.close();
            assertEquals(9, tables(helper.getReadableDatabase()));
            assertNull(new FBLoginModel().getLastLoginUserInfo());
            assertNull(new QKLoginModel().getLastLoginUserInfo());
        }
    }

    /**
     * a and b map to the same table. Saving b after a leaves only b, so a's update and delete
     * touch 0 rows and b's touch 1. A row saved by a afterwards has a null uin, and deleteAll
     * removes that 1 row.
     */
    private static void keepsOneRow(ITbl a, ITbl b, Supplier<ITbl> last, String expected) {
        assertNull(last.get());
        assertTrue(a.save() && b.save());
        assertFalse(a.isExisted());
        assertTrue(b.isExisted());
        assertEquals(0, a.update());
        assertEquals(1, b.update());
        LoginRet r = last.get().convertToLoginRet();
        assertEquals(expected, r.platform + " " + r.open_id + " " + r.uin + " " + r.token.get(0).type + ","
                + r.token.get(0).value + " " + r.token.get(1).type + "," + r.token.get(1).value);
        assertEquals(0, a.delete());
        assertEquals(1, b.delete());
        a.save();
        assertNull(last.get().convertToLoginRet().uin);
        assertEquals(1, b.deleteAll());
        assertNull(last.get());
    }

    @Test
    public void loginModelsKeepOneRow() {
        FBLoginModel f = new FBLoginModel("f2");
        f.access_token = "t";
        f.pay_token = "p";
        f.uin = "42";
        // Facebook rows convert to platform 8 with token types 6 and 7; guest rows convert to
        // platform 5 with types 8 and 9.
        keepsOneRow(new FBLoginModel("f1"), f, () -> new FBLoginModel().getLastLoginUserInfo(), "8 f2 42 6,t 7,p");
        QKLoginModel q = new QKLoginModel("q2");
        q.access_token = "t";
        q.pay_token = "p";
        q.uin = "43";
        keepsOneRow(new QKLoginModel("q1"), q, () -> new QKLoginModel().getLastLoginUserInfo(), "5 q2 43 8,t 9,p");
    }
}
