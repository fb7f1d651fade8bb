/*
 * Tests the MOL easy, pin and wallet channels against a shadowed MOLPayment. The shadow records
 * the credentials each instance was built with and the test mode set, and answers every request at
 * once with the result code a test puts in a static field. That static state is shared by all
 * tests: setUp resets credentials and testMode but not result, so each test sets result before
 * paying. Outcomes are read through PayHost.ui(), and the environment set on APAppDataInterface
 * decides whether pay turns test mode on.
 */
package com.tencent.midas.oversea.business.payhub.mol;

import static com.tencent.midas.oversea.business.payhub.PayHost.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.business.payhub.PayHost;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MolPayTest.ShadowMOLPayment.class)
public class MolPayTest {
    /** The MOL service as tests set it: answers with the result code the test gives, paid ones too. */
    @Implements(MOLPayment.class)
    public static class ShadowMOLPayment {
        /**
         * The code answerUnpaid hands back; setUp does not reset it.
         */
        static String result;
        static String credentials;
        static Boolean testMode;

        @Implementation
        protected void __constructor__(Activity act, String key, String appcode) {
            // Stored as "key/appcode", which lets tests tell the pay credentials (from the JSON)
            // apart from the query credentials (from the ChannelItem).
            credentials = key + "/" + appcode;
        }

        @Implementation
        protected static void setTestMode(boolean test) {
            // Boolean rather than boolean, so null can mean that setTestMode was never called.
            testMode = test;
        }

        @Implementation
        protected void answerUnpaid(String what, Bundle input, PaymentListener listener) {
            Bundle out = new Bundle();
            out.putString("result", result);
            out.putString("resultInfo", what + " " + input.getString("referenceId"));
            listener.onBack(Activity.RESULT_OK, out);
        }
    }

    /**
     * Shared across tests; setUp puts the same two keys again each time, overwriting the previous
     * values.
     */
    private static final JSONObject CREDS = new JSONObject();
    private Activity act;

    @Before
    public void setUp() throws Exception {
        act = PayHost.activity();
        // Release environment: pay must set test mode to false and show no toast.
        APAppDataInterface.singleton().setEnv("release");
        CREDS.put("mol_appcode", "app1").put("channel_key", "key1");
        ShadowMOLPayment.credentials = null;
        ShadowMOLPayment.testMode = null;
    }

    /**
     * Each channel gets ChannelItem credentials key2/app2, deliberately different from CREDS
     * (key1/app1), plus bill B9 and the given amount; init is called with a null activity.
     */
    private static APBasePayChannel[] channels(String amount) {
        APBasePayChannel[] all = {new APMolEasyPay(), new APMolPinPay(), new APMolWalletPay()};
        for (APBasePayChannel ch : all) {
            ChannelItem item = new ChannelItem();
            item.key = "key2";
            item.appcode = "app2";
            GoodsItem goods = new GoodsItem();
            goods.currency_type = "MYR";
            goods.producename = "gems";
            ch.init(null, item, goods, "MY", "MYR");
            ch.mBillNo = "B9";
            ch.currency_amt = amount;
        }
        return all;
    }

    @Test
    public void payAndQueryMapEachMolResult() throws Exception {
        // MOL result code paired with the expected message: A10000 posts 55, A10001, A10004 and
        // A10005 post 58 with the unknown-result text, and A10002 posts 30.
        String[][] cases = {{"A10000", "55 0 null"}, {"A10001", "58 0 The payment result is unknown."},
                {"A10004", "58 0 The payment result is unknown."}, {"A10005", "58 0 The payment result is unknown."},
                {"A10002", "30 0 null"}};
        for (APBasePayChannel ch : channels("500")) {
            for (String[] c : cases) {
                ShadowMOLPayment.result = c[0];
                ch.pay(act, CREDS);
                assertEquals(Arrays.asList(c[1]), ui());
            }
            // A99999 is none of the mapped codes; both the pay and the query then post 56 with
            // "what B9", which the regex counts as exactly 2.
            ShadowMOLPayment.result = "A99999";
            ch.pay(act, CREDS);
            // Pay built its MOLPayment from the JSON credentials and set test mode to false in
            // release.
            assertEquals("key1/app1 false", ShadowMOLPayment.credentials + " " + ShadowMOLPayment.testMode);
            ch.queryPayResult(act);
            // The query uses the ChannelItem credentials instead.
            assertEquals("key2/app2", ShadowMOLPayment.credentials);
            assertEquals(2, ui().stream().filter(m -> m.matches("56 0 \\w+ B9")).count());
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void molRefusesBadInputAndWarnsOfTestMode() throws Exception {
        ShadowMOLPayment.result = "A10000";
        APBasePayChannel[] chs = channels("12.5");
        for (APBasePayChannel ch : chs) {
            // Without channel_key, every channel refuses with a message before any MOLPayment is
            // built, so credentials stays null.
            ch.pay(act, new JSONObject().put("mol_appcode", "app1"));
        }
        assertEquals(Arrays.asList("56 0 appcode or key is empty", "56 0 appcode or key is empty",
                "56 0 appcode or key is empty"), ui());
        assertNull(ShadowMOLPayment.credentials);

        // In the test environment each pay sets test mode to true and shows the warning toast.
        APAppDataInterface.singleton().setEnv("test");
        // "12.5" is not an integer, so easy and wallet post a NumberFormatException, while pin,
        // the middle channel, still pays and posts 55.
        String amount = "56 0 java.lang.NumberFormatException: For input string: \"12.5\"";
        for (APBasePayChannel ch : chs) {
            ShadowMOLPayment.testMode = null;
            ch.pay(act, CREDS);
            assertEquals(true, ShadowMOLPayment.testMode);
            assertEquals("!!!!!!!!!! MOL test mode", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList(amount, "55 0 null", amount), ui());
        assertFalse(chs[1].hasGoodsList());

        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM ready, the easy channel (index 0) refuses with a message.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        channels("500")[0].pay(act, CREDS);
        assertEquals(Arrays.asList("56 0 No SIM card is ready on this device."), ui());
    }
}
