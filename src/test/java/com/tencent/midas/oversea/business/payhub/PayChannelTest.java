/*
 * Robolectric tests of the Boku and Paymentwall pay channels and of the pay hub's HTTP observer.
 * Every check reads the UI handler's messages through PayHost.ui(), which clears the log after
 * reading, so each assertion sees only what was posted since the previous ui() call. setUp builds
 * a plain activity and gives its application context to the pay manager singleton before any
 * channel is made. The Boku test drives the page that pay starts by calling its WebView clients
 * directly. The Paymentwall test inspects the intent started for result and then feeds result
 * codes back. The hub tests push raw answer strings through answer objects wired to a
 * PayHubHttpObserver.
 */
package com.tencent.midas.oversea.business.payhub;

import static com.tencent.midas.oversea.business.payhub.PayHost.TIP;
import static com.tencent.midas.oversea.business.payhub.PayHost.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import com.tencent.go.R;
import com.tencent.midas.oversea.TestConfig;
import com.tencent.midas.oversea.business.payhub.boku.APBokuPay;
import com.tencent.midas.oversea.business.payhub.boku.APBokuWebActivity;
import com.tencent.midas.oversea.business.payhub.paymentwall.PWPay;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;
import com.tencent.midas.oversea.network.modle.APOverSeaCommAns;
import com.tencent.midas.oversea.network.modle.APOverSeaInfoAns;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {
    /**
     * Forward URL handed to Boku as fwd_url; reach() puts query strings after it, so the page sees
     * a navigation to this URL.
     */
    private static final String FWD = "http://pay.example/fwd";
    private Activity act;

    @Before
    public void setUp() {
        // A fresh activity for each test; PayHost.activity() also registers its application
        // context, which channels need before init.
        act = PayHost.activity();
    }

    /**
     * Takes the next activity started from act, which is the Boku page that pay launched, and
     * builds it from that same intent so it reads the same extras; setup() runs it through create,
     * start and resume.
     */
    private APBokuWebActivity page() {
        Intent intent = shadowOf(act).getNextStartedActivity();
        return Robolectric.buildActivity(APBokuWebActivity.class, intent).setup().get();
    }

    /**
     * Calls the page's WebViewClient.onPageStarted directly, as if the WebView had navigated to
     * FWD plus the query, without loading anything.
     */
    private void reach(APBokuWebActivity page, String query) {
        WebView web = page.findViewById(R.id.unipay_id_WebView);
        shadowOf(web).getWebViewClient().onPageStarted(web, FWD + query, null);
    }

    @Test
    public void bokuPaysOnItsPageAndKeepsTheOrderUntilDisposed() throws Exception {
        APBokuPay boku = new APBokuPay();
        boku.init(act, null, null, "ID", "IDR");
        // With no stored order, prePay posts 32 and then 35.
        boku.prePay();
        assertEquals(Arrays.asList("32 0 null", "35 0 null"), ui());

        // The bill number must equal the param in the forward query for the page to treat the
        // result as paid; B1 here, while the second pay uses B2.
        boku.mBillNo = "B1";
        JSONObject order = new JSONObject().put("pay_url", "http://pay.example/p").put("fwd_url", FWD);
        boku.pay(act, order);
        APBokuWebActivity page = page();
        WebView web = page.findViewById(R.id.unipay_id_WebView);
        assertEquals("http://pay.example/p", shadowOf(web).getLastLoadedUrl());
        boolean[] answered = {false};
        // The JsResult callback records whether the alert was confirmed; the assertion shows that
        // the page's chrome client confirms alerts.
        shadowOf(web).getWebChromeClient().onJsAlert(web, FWD, "hi", new JsResult(r -> answered[0] = r.getResult()));
        assertTrue(answered[0]);
        reach(page, "?result_code=0&param=B1");
        assertTrue(page.isFinishing());
        page.findViewById(R.id.unipay_id_close).performClick();
        assertEquals(Arrays.asList("55 0 null", "55 0 null"), ui());

        boku.pay(act, order);
        page = page();
        // param=B2 does not match mBillNo B1, so the page stays open; the back key then posts 56
        // with the failure tip, followed by 30.
        reach(page, "?result_code=0&param=B2");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("56 0 " + TIP, "30 0 null"), ui());

        APBokuPay again = new APBokuPay();
        again.init(act, null, null, "ID", "IDR");
        again.prePay();
        // put() changes order in place and returns it, so the expected obj is the stored order
        // with billno B1. A new instance still finds the first pay's order, which means the order
        // outlives the channel object.
        assertEquals(Arrays.asList("32 0 null", "43 0 " + order.put("billno", "B1")), ui());
        // After dispose the stored order is gone, so prePay posts only 35 and no 43.
        again.dispose();
        again.prePay();
        assertEquals(Arrays.asList("35 0 null"), ui());
    }

    @Test
    public void paymentwallOpensItsPageForResultAndMapsTheResult() throws Exception {
        // With checkActivities(true), starting an activity that cannot be resolved throws, so the
        // Paymentwall activity must be declared in the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PWPay pw = new PWPay();
        pw.init(act, null, null, "US", "USD");
        pw.currency_amt = "1250";
        pw.mBillNo = "B3";
        JSONObject json = new JSONObject();
        // Fills each field pay reads with its own name plus "1"; ag_name is added afterwards,
        // URL-encoded.
        for (String k : "project_key uid widget ag_external_id ag_type sign_version sign pingback_url success_url evaluation".split(" ")) {
            json.put(k, k + "1");
        }
        pw.pay(act, json.put("ag_name", "Gold%20Pack"));
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // Request code 9; handleActivityResult below is called with the same code.
        assertEquals(9, started.requestCode);
        Map<?, ?> params = (Map<?, ?>) started.intent.getSerializableExtra("custom_request_map");
        // currency_amt 1250 becomes "12.50", so the amount is read in hundredths. ag_name is
        // URL-decoded from "Gold%20Pack" to "Gold Pack", and key is taken from project_key.
        assertEquals("12.50 USD Gold Pack B3 project_key1", params.get("amount") + " " + params.get("currencyCode")
                + " " + params.get("ag_name") + " " + params.get("inter_orderid") + " " + params.get("key"));

        // Without sign, pay starts no activity and posts 56 with the tip instead, which is the
        // first message in the list below.
        json.remove("sign");
        pw.pay(act, json);
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        // Results 1, 5 and 2 map to 55, 30 and 56 with the tip, in that order.
        pw.handleActivityResult(9, 1, null);
        pw.handleActivityResult(9, 5, null);
        pw.handleActivityResult(9, 2, null);
        assertEquals(Arrays.asList("56 0 " + TIP, "55 0 null", "30 0 null", "56 0 " + TIP), ui());
    }

    @Test
    public void hubTakesTheOfferFromEitherAnswerAndMapsCodes() throws Exception {
        new PWPay();
        // Lenient JSON with unquoted keys and single quotes, which org.json parses.
        String offer = "{ret:0,offer_name:Gems,rate:10,unit:gem,count:60,country_code:US,"
                + "goods:[{producename:'60 gems',num:60,currency_type:USD}]}";
        // The same offer goes through both the old APOverSeaInfoAns and APOverSeaCommAns; each
        // must fill the same hub fields and post 8.
        for (boolean old : new boolean[] {false, true}) {
            APPayHub hub = new APPayHub();
            PayHubHttpObserver obs = new PayHubHttpObserver(hub);
            (old ? new APOverSeaInfoAns("getoffer", obs) : new APOverSeaCommAns("getoffer", obs)).onReceive(offer);
            assertEquals("Gems 10 gem 60 US 60 gems", hub.offer_name + " " + hub.rate + " " + hub.unit + " "
                    + hub.count + " " + hub.countryCode + " " + hub.channelGoods.get(0).producename);
            assertEquals(Arrays.asList("8 0 null"), ui());
        }

        PayHubHttpObserver obs = new PayHubHttpObserver(new APPayHub());
        // Eight answers below yield seven messages: ret 1018 gives 1, and the three 1094/1099
        // answers give only two messages of 2. A nonzero ret posts 9 with arg1 -1 and the msg,
        // unparsable text posts 9 with the exception text, and onStop posts 10.
        new APOverSeaCommAns("getoffer", obs).onReceive("{ret:1018}");
        new APOverSeaCommAns("getkey", obs).onReceive("{ret:1094}");
        new APOverSeaCommAns("getkey", obs).onReceive("{ret:1099}");
        new APOverSeaCommAns("getoffer", obs).onReceive("{ret:1094}");
        new APOverSeaCommAns("getoffer", obs).onReceive("{ret:7,msg:busy}");
        new APOverSeaCommAns("getoffer", obs).onReceive("down");
        obs.onStop(new APOverSeaCommAns("getoffer", obs));
        // With TestConfig.retCodeInfo at 1018, a ret 0 answer is reported as 1; finally restores 0
        // so a failing assertion cannot leak the value into other tests.
        TestConfig.retCodeInfo = 1018;
        try {
            new APOverSeaCommAns("getoffer", obs).onReceive("{ret:0}");
        } finally {
            TestConfig.retCodeInfo = 0;
        }
        assertEquals(Arrays.asList("1 0 null", "2 0 null", "2 0 null", "9 -1 busy",
                "9 -1 org.json.JSONException: Value down of type java.lang.String cannot be converted to JSONObject",
                "10 0 null", "1 0 null"), ui());
    }

    @Test
    public void finishObserverForwardsOnlyTheFinishWithItsFlag() throws Exception {
        new PWPay();
        PayHubHttpObserver obs = new PayHubHttpObserver(new APPayHub());
        // AnsFinishObserver is not accessible from here, so reflection builds one that wraps a
        // getoffer answer together with a boolean flag.
        Constructor<?> ctor = Class.forName("com.tencent.midas.oversea.network.http.AnsFinishObserver")
                .getDeclaredConstructor(APBaseHttpAns.class, boolean.class);
        ctor.setAccessible(true);
        for (boolean flag : new boolean[] {true, false}) {
            IAPHttpAnsObserver forward = (IAPHttpAnsObserver) ctor.newInstance(new APOverSeaCommAns("getoffer", obs), flag);
            new APBaseHttpAns("q", forward).onReceive("{ret:1018}");
            new APBaseHttpAns("q", forward).onReceive("down");
            forward.onStop(null);
        }
        // Over both flags and six calls, only one message arrives: only one flag value lets the
        // ret 1018 finish through, and neither forwards the unparsable answer or onStop.
        assertEquals(Arrays.asList("1 0 null"), ui());
    }
}
