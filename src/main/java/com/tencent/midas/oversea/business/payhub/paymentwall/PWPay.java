/*
 * Launches a Paymentwall local payment screen from order data in a JSON object and turns the
 * screen's result codes into UI handler messages. pay reads the required fields, builds a
 * parameter map that also carries the channel's currency_amt, mCurrency and mBillNo values, and
 * starts PwLocalActivity for a result. handleActivityResult must then receive that result under
 * the same request code. A missing field or decoding failure sends the same message 56 as an error
 * result.
 */
package com.tencent.midas.oversea.business.payhub.paymentwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.paymentwall.sdk.pwlocal.ui.PwLocalActivity;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.comm.APTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PWPay extends APBasePayChannel {
    private static final String LOGTAG = PWPay.class.getSimpleName();
    /**
     * Links the launched activity to handleActivityResult, which acts only on results carrying
     * this code.
     */
    private static final int REQUEST_CODE = 9;

    @Override
    public void pay(Activity act, JSONObject jsonObject) {
        // A null input is only logged; no message reaches UIHandler, so the UI gets no callback.
        if (jsonObject == null) {
            APLog.e(LOGTAG, "mInfo is empty");
            return;
        }
        try {
            // getString throws JSONException when any key is missing, which skips the launch and
            // falls through to the error message below.
            String projectId = jsonObject.getString("project_key");
            String uid = jsonObject.getString("uid");
            String widget= jsonObject.getString("widget");
            String ag_external_id= jsonObject.getString("ag_external_id");
            // ag_name arrives URL-encoded and is decoded as UTF-8, so for example "Gold%20Pack"
            // becomes "Gold Pack".
            String ag_name = URLDecoder.decode(jsonObject.getString("ag_name"), "UTF-8");
            String ag_type = jsonObject.getString("ag_type");
            String sign_version = jsonObject.getString("sign_version");
            String sign = jsonObject.getString("sign");
            String pingbackUrl = jsonObject.getString("pingback_url");
            // required field; the value itself is not sent
            jsonObject.getString("success_url");
            String evaluation = jsonObject.getString("evaluation");
            // 参数填充
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("key", projectId);
            paramsMap.put("uid", uid);
            paramsMap.put("widget", widget);
            // currency_amt is converted from fen to a yuan string with 2 decimal places for
            // mCurrency.
            paramsMap.put("amount", APCommMethod.fenToYuan(currency_amt, 2,  mCurrency));
            paramsMap.put("currencyCode", mCurrency);
            paramsMap.put("ag_name", ag_name);
            paramsMap.put("ag_external_id", ag_external_id);
            paramsMap.put("ag_type", ag_type);
            paramsMap.put("sign_version", sign_version);
            paramsMap.put("evaluation", evaluation);
            paramsMap.put("pingback_url", pingbackUrl);
            paramsMap.put("sign", sign);
            paramsMap.put("inter_orderid", mBillNo);
            APLog.i(LOGTAG, "request:" + APTools.map2UrlParams(paramsMap));
            // 发起支付
            Intent intent = new Intent(act, PwLocalActivity.class);
            // 如果你需要订阅（Subscription） ，自定义请求
            intent.putExtra("custom_request_type", "subscription");
            intent.putExtra("custom_request_map", paramsMap);
            act.startActivityForResult(intent, REQUEST_CODE);
            // Returning here keeps a successful launch from also sending the error message below.
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        APLog.i(LOGTAG, "local ERROR");
        Message msg = Message.obtain();
        msg.what = 56;
        msg.obj = APCommMethod.getStringId(APPayMananger.singleton()
                .getApplicationContext(),
                "unipay_pay_error_tip");
        UIHandler.sendMessage(msg);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Result 1 sends 55 for success, 5 sends 30 for cancel, and 2 sends 56 with the error
            // tip; any other result code sends nothing.
            switch (resultCode) {
                case 1:
                    APLog.i(LOGTAG, "SUCCESSFUL");
                    UIHandler.sendEmptyMessage(55);
                    break;
                case 5:
                    APLog.i(LOGTAG, "CANCEL");
                    UIHandler.sendEmptyMessage(30);
                    break;
                case 2:
                    APLog.i(LOGTAG, "ERROR");
                    Message msg = Message.obtain();
                    msg.what = 56;
                    msg.obj = APCommMethod.getStringId(APPayMananger.singleton()
                            .getApplicationContext(),
                            "unipay_pay_error_tip");
                    UIHandler.sendMessage(msg);
                    break;
            }
        }
        // Returns true for every request code, including ones this channel did not start.
        return true;
    }
}
