/*
 * Starts a MOL carrier-billing charge for the current bill and reports the outcome to UIHandler as
 * a Message. pay reads the app code and key from the JSON and sets the library's global test mode
 * from the app environment. It then builds an input Bundle from the bill number, amount and goods
 * fields and starts carrierBilling. queryPayResult asks the library about the same bill number
 * using the mChannelItem credentials. Both hand the library callback to toResult, which turns the
 * "result" string into a message code; each early failure sends code 56 instead.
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

public class APMolEasyPay extends APBasePayChannel {
	@Override
	public void pay(Activity act, JSONObject obj) {

		// setTestMode is static, so it is set on every call before any MOLPayment is built; any
		// environment other than exactly "release" selects test mode and shows a warning toast.
		if (APAppDataInterface.singleton().getEnv().equals("release"))
			MOLPayment.setTestMode(false);
		else {
			MOLPayment.setTestMode(true);
			Toast.makeText(APPayMananger.singleton()
							.getApplicationContext(),
					"!!!!!!!!!! MOL test mode", Toast.LENGTH_LONG).show();
		}

		String mol_appcode = "";
		String channel_key = "";
		// A missing key leaves the empty default, so the emptiness check below rejects absent and
		// blank values alike.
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

		// Both credentials must be non-empty; otherwise code 56 goes out with a fixed text, and no
		// library object is created.
		if (TextUtils.isEmpty(mol_appcode)
				|| TextUtils.isEmpty(channel_key)) {
			APLog.i("APMolEasyPay", "appcode or key is empty");
			Message msg = UIHandler.obtainMessage();
			msg.obj = "appcode or key is empty";
			msg.what = 56;
			UIHandler.sendMessage(msg);

			return;
		}

		MOLPayment moLpayment = new MOLPayment(act, channel_key, mol_appcode);

		// 传入的Bundel初始化支付参数
		Bundle inputBundle = new Bundle();

		// queryPayResult sends this same mBillNo as referenceId, which is how a later query finds
		// this charge.
		inputBundle.putString("referenceId", mBillNo);

		try {
			// currency_amt must parse as a whole decimal long: "100" becomes 100L, while "1.5" or
			// null throws and ends pay with code 56 and the exception text.
			inputBundle.putLong("amount", Long.parseLong(currency_amt));
		} catch (Exception e) {
			e.printStackTrace();
			APLog.i("APMolWalletPay", "pay Exception:" + e.toString());
			Message msg = UIHandler.obtainMessage();
			msg.obj = e.toString();
			msg.what = 56;
			UIHandler.sendMessage(msg);
			return;
		}
		inputBundle.putString("currencyCode", mGoodsItem.currency_type);
		inputBundle.putString("description", mGoodsItem.producename);

		try {
			// Every outcome the library reports through this listener goes through toResult.
			moLpayment.carrierBilling(act, inputBundle, new PaymentListener() {

				@Override
				public void onBack(int action, Bundle outputBundle) {
					toResult(action, outputBundle);
				}
			});

		} catch (Exception e) {
			// A failure to start carrier billing sends the string id looked up by the name
			// "unipay_no_sim", not the exception text used by the other failure paths.
			APLog.i("APMolEasyPay", "pay Exception:" + e.toString());
			Message msg = UIHandler.obtainMessage();
			msg.obj = APCommMethod
							.getStringId(
									APPayMananger.singleton()
											.getApplicationContext(),
									"unipay_no_sim");
			msg.what = 56;
			UIHandler.sendMessage(msg);
		}
	}

	/**
	 * Builds its MOLPayment from mChannelItem.key and appcode, not from pay's JSON credentials,
	 * and queries by mBillNo alone; test mode follows the same rule as pay but without the toast.
	 */
	@Override
	public void queryPayResult(Activity act) {
		if (APAppDataInterface.singleton().getEnv().equals("release"))
			MOLPayment.setTestMode(false);
		else
			MOLPayment.setTestMode(true);

		MOLPayment moLpayment = new MOLPayment(act, mChannelItem.key,
				mChannelItem.appcode);

		// 传入的Bundel初始化支付参数
		Bundle inputBundle = new Bundle();

		inputBundle.putString("referenceId", mBillNo);
		try {
			// A query that fails to start ends with the exception text as what 56.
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


	private void toResult(int action, Bundle outputBundle) {
		// Maps "result" as follows: "A10000" gives 55 with arg1 0; "A10001", "A10004" and "A10005"
		// give 58 with the "unipay_pay_unkwon" string id; "A10002" gives 30 with no obj; anything
		// else gives 56 with the bundle's "resultInfo".
		Message msg = UIHandler.obtainMessage();
		APLog.i("Molwallet Ans", outputBundle.toString());
		String result = outputBundle.getString("result");
		if (result.equals("A10000")) {
			msg.arg1 = 0;
			msg.what = 55;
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
}
