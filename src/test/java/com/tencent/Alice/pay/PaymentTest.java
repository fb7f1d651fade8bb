/*
 * Robolectric test of the overseas payment helper. Initialization reaches the billing API only
 * once per singleton instance. Each pay call either goes to the billing API and answers Unity, or,
 * without an open id, sends Unity a need-login notice. Billing calls are read back from their log
 * tag.
 */
package com.tencent.Alice.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import com.tencent.Alice.GamePluginManager;
import com.tencent.go.GamePluginManagerGo;
import com.tencent.go.R;
import com.tencent.go.UnityLog;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Drains the main looper first so posted billing work is logged, then returns every billing
     * message in order.
     */
    private static List<String> billing() {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APMidasPayAPI")) out.add(item.msg);
        return out;
    }

    @Test
    public void initOnceThenPayAnswersUnpaidOrAsksForLogin() throws Exception {
        // Clears the singleton through reflection so InitMidas in this test is the first
        // initialization.
        Field instance = MidasOverseasPayHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.buildActivity(GamePluginManagerGo.class).create().start().resume();

        // Paying before any initialization reaches no billing call.
        MidasOverseasPayHelper.launchPay(8, "u1", "k1", "pf1", "pk1", 0);
        assertEquals(Arrays.asList(), billing());

        // InitMidas supplies the offer id, a release environment and the hk idc itself.
        GamePluginManager.InitMidas(8, "u1", "k1", "pf1", "pk1");
        String init = "init offerId=YOUR_MIDAS_OFFER_ID openId=u1 openKey=k1 session=hy_gameid/st_dummy zone=1"
                + " pf=pf1 pfKey=pk1 env=release idc=hk";
        assertEquals(Arrays.asList(init), billing());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A second init makes no billing call, but it replaces the current activity and the offer
        // id and environment that later payments use: offer2 and test.
        MidasOverseasPayHelper.init(other, 8, "u9", "k9", "pf9", "pk9", "offer2", "test", true);
        assertEquals(Arrays.asList(init), billing());
        assertSame(other, MidasOverseasPayHelper.act);

        // Each pay that has an open id logs one call and answers "-1,0,-1" after the unpaid
        // result. The last argument 0 gives channel "gwallet" and 1 leaves it empty.
        MidasOverseasPayHelper.launchPay(8, "u2", "k2", "pf2", "pk2", 0);
        MidasOverseasPayHelper.launchPay(8, "u2", "k2", "pf2", "pk2", 1);
        // An empty open id makes no billing call and sends one need-login notice with "null".
        MidasOverseasPayHelper.launchPay(8, "", "", "pf2", "pk2", 0);
        String pay = "pay offerId=offer2 openId=u2 acctType=common resId=" + R.drawable.diamond_icon + " USD/US channel=";
        assertEquals(Arrays.asList(init, pay + "gwallet env=test idc=hk: unpaid", pay + " env=test idc=hk: unpaid"), billing());
        assertEquals(Arrays.asList("-1,0,-1", "-1,0,-1"), UnityLog.sent("WgPayManager.PayGameServiceCallBack"));
        assertEquals(Arrays.asList("null"), UnityLog.sent("WgPayManager.PayGameNeedLoginNtf"));
    }
}
