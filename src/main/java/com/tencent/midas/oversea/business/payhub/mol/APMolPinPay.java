/*
 * Starts a MOL PIN payment and reports the outcome to UIHandler as a Message. pay checks the JSON
 * credentials before it touches the library's global test mode. It then passes only the bill
 * number and mCurrency to pinPay, with no amount or description. queryPayResult looks up the same
 * bill number with the mChannelItem credentials. Both route the library callback into toResult,
 * which converts the result string into a message code, and hasGoodsList reports false for this
 * channel.
 */
package com.tencent.midas.oversea.business.payhub.mol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APLog;

import org.json.JSONException;
import org.json.JSONObject;

public class APMolPinPay extends APBasePayChannel {
	@Override
	public void pay(Activity act, JSONObject obj) {

		String mol_appcode = "";
		String channel_key = "";
		// Absent keys keep the empty defaults, so the check below treats missing and blank
		// credentials the same.
		try {
			if (obj.has("mol_appcode")) {
				mol_appcode = (String) obj
						.get("mol_appcode");
			}
			if (obj.has("channel_key")) {
				channel_key = (String) obj
						.get("channel_key");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The check runs before test mode is set, so a rejected call leaves the static test mode
		// and the toast untouched and only sends code 56 with a fixed text.
		if (TextUtils.isEmpty(mol_appcode)
				|| TextUtils.isEmpty(channel_key)) {
			APLog.i("APMolEasyPay", "appcode or key is empty");
			Message msg = UIHandler.obtainMessage();
			msg.obj = "appcode or key is empty";
			msg.what = 56;
			UIHandler.sendMessage(msg);

			return;
		}
		// Any environment other than exactly "release" switches the library into test mode and
		// shows a warning toast.
		if (APAppDataInterface.singleton().getEnv().equals("release"))
			MOLPayment.setTestMode(false);
		else {
			MOLPayment.setTestMode(true);
			Toast.makeText(APPayMananger.singleton()
							.getApplicationContext(),
					"!!!!!!!!!! MOL test mode", Toast.LENGTH_LONG).show();
		}

		MOLPayment moLpayment = new MOLPayment(act, channel_key, mol_appcode);

		// 传入的Bundel初始化支付参数
		Bundle inputBundle = new Bundle();

		inputBundle.putString("referenceId", mBillNo);
		// Unlike the wallet and carrier channels, the currency comes from mCurrency rather than
		// mGoodsItem, and no amount or description is added.
		inputBundle.putString("currencyCode", mCurrency);

		try {
			// The callback may come from either pinPay or paymentQuery; both share toResult, and a
			// failure to start sends code 56 with the exception text.
			moLpayment.pinPay(act, inputBundle, new PaymentListener() {
				@Override
				public void onBack(int action, Bundle outputBundle) {
					toResult(action, outputBundle);
				}
			});
		} catch (Exception e) {

			APLog.i("APMolPinPay", "pay Exception:" + e.toString());
			Message msg = UIHandler.obtainMessage();
			msg.obj = e.toString();
			msg.what = 56;
			UIHandler.sendMessage(msg);
		}
	}

	@Override
	public void queryPayResult(Activity act) {
		// Uses the same environment rule as pay, without the toast.
		if (APAppDataInterface.singleton().getEnv().equals("release"))
			MOLPayment.setTestMode(false);
		else
			MOLPayment.setTestMode(true);

		// The query uses the mChannelItem credentials and only the bill number. A failed start
		// sends what 56 with the exception text.
		MOLPayment moLpayment = new MOLPayment(act, mChannelItem.key,
				mChannelItem.appcode);

		// 传入的Bundel初始化支付参数
		Bundle inputBundle = new Bundle();

		inputBundle.putString("referenceId", mBillNo);

		try {
			moLpayment.paymentQuery(act, inputBundle, new PaymentListener() {
				@Override
				public void onBack(int action, Bundle outputBundle) {
					toResult(action, outputBundle);
				}
			}, true);
		} catch (Exception e) {
			Message msg = UIHandler.obtainMessage();
			msg.obj = e.toString();
			msg.what = 56;
			UIHandler.sendMessage(msg);
		}
	}

	/**
	 * 根据支付结果更新支付界面
	 */
	private void toResult(int action, Bundle outputBundle) {
		// Result mapping: "A10000" gives 55 with arg1 0; "A10001", "A10004" and "A10005" give 58
		// with the "unipay_pay_unkwon" string id; "A10002" gives 30; any other value gives 56
		// carrying "resultInfo".
		Message msg = UIHandler.obtainMessage();
		APLog.i("Molwallet Ans", outputBundle.toString());
		String result = outputBundle.getString("result");
		if (result.equals("A10000")) {
			msg.arg1 = 0;
			msg.what = 55;
			// Logs the charged amount with a default of 0, since pay never sent one.
			APLog.i("Molwallet amount", outputBundle.getLong("amount",0) + "");
		} else if (result.equals("A10001") || result.equals("A10004")
				|| result.equals("A10005")) {
			msg.what = 58;
			msg.obj = APCommMethod.getStringId(APPayMananger
							.singleton().getApplicationContext(),
					"unipay_pay_unkwon");
		} else if (result.equals("A10002")) {
			msg.what = 30;
		} else {
			msg.obj = outputBundle.getString("resultInfo");
			msg.what = 56;
		}
		UIHandler.sendMessage(msg);
	}

	// MOL 不需要给用户列出商品
	@Override
	public boolean hasGoodsList() {
		return false;
	}
}
