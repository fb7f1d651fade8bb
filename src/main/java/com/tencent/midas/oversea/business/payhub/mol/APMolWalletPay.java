/*
 * Starts a MOL wallet payment and reports the outcome to UIHandler as a Message. pay validates the
 * JSON credentials, then sets the library's static test mode from the environment and logs the
 * chosen mode. It builds a Bundle with the bill number, an amount parsed from currency_amt, and
 * currency and description from mGoodsItem, then calls walletPay. queryPayResult looks up the same
 * bill number with the mChannelItem credentials. Both callbacks end in toResult, which turns the
 * result string into a message code, and each failure before the library call sends code 56.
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

public class APMolWalletPay extends APBasePayChannel {
	@Override
	public void pay(Activity act, JSONObject obj) {

		String mol_appcode = "";
		String channel_key = "";
		try {
			// When a key is missing its empty default stays, so the emptiness test below catches
			// both absent and blank credentials.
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

		// Validation comes before test mode is touched, so a rejected call changes no global
		// library state and only sends code 56 with a fixed text.
		if (TextUtils.isEmpty(mol_appcode)
				|| TextUtils.isEmpty(channel_key)) {
			APLog.i("APMolEasyPay", "appcode or key is empty");
			Message msg = UIHandler.obtainMessage();
			msg.obj = "appcode or key is empty";
			msg.what = 56;
			UIHandler.sendMessage(msg);

			return;
		}

		// Read once, so the mode decision and the log line below always report the same value.
		String strEnv = APAppDataInterface.singleton().getEnv();

		// Only an exact "release" selects live mode; anything else, such as "test", turns on test
		// mode and shows a warning toast.
		if (strEnv.equals("release")) {
			APLog.i("APMolWalletPay", "pay molmode release");
			MOLPayment.setTestMode(false);
		}
		else {
			APLog.i("APMolWalletPay", "pay molmode test");
			Toast.makeText(APPayMananger.singleton()
							.getApplicationContext(),
					"!!!!!!!!!! MOL test mode", Toast.LENGTH_LONG).show();
			MOLPayment.setTestMode(true);
		}
		APLog.i("APMolWalletPay", "pay strEnv:" + strEnv);

		MOLPayment moLpayment = new MOLPayment(act, channel_key, mol_appcode);

		// 传入的Bundel初始化支付参数
		Bundle inputBundle = new Bundle();

		inputBundle.putString("referenceId", mBillNo);

		try {
			// The amount sent is currency_amt parsed as a whole long, for example "250" becomes
			// 250L; "2.50", a blank string or null throws, and pay ends with code 56 and the
			// exception text before the library is called.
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

		APLog.i("APMolWalletPay", "pay mol mBillNo:" + mBillNo);
		// The value logged as Amount is mGoodsItem.num; the amount actually placed in the bundle
		// is currency_amt, logged as B_Key_Amount.
		APLog.i("APMolWalletPay", "pay mol Amount:" + mGoodsItem.num);
		APLog.i("APMolWalletPay", "pay mol CurrencyCode:"
				+ mGoodsItem.currency_type);
		APLog.i("APMolWalletPay", "pay mol B_Key_Amount:" + currency_amt);

		try {
			// If walletPay throws, code 56 goes out with the exception text; otherwise every
			// result arrives through toResult.
			moLpayment.walletPay(act, inputBundle, new PaymentListener() {
				@Override
				public void onBack(int action, Bundle outputBundle) {
					toResult(action, outputBundle);
				}
			});


		} catch (Exception e) {

			APLog.i("APMolWalletPay", "pay Exception:" + e.toString());
			Message msg = UIHandler.obtainMessage();
			msg.obj = e.toString();
			msg.what = 56;
			UIHandler.sendMessage(msg);
		}
	}

	@Override
	public void queryPayResult(Activity act) {
		// Uses the same environment rule as pay but shows no toast and writes no mode log.
		if (APAppDataInterface.singleton().getEnv().equals("release"))
			MOLPayment.setTestMode(false);
		else
			MOLPayment.setTestMode(true);

		// The query uses the mChannelItem credentials, not those from pay's JSON. A failed start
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
		// with the "unipay_pay_unkwon" string id; "A10002" gives 30 with no obj; anything else
		// gives 56 carrying "resultInfo".
		Message msg = UIHandler.obtainMessage();
		APLog.i("Molwallet Ans", outputBundle.toString());
		// Only "result" selects the branch; "resultInfo" is read only for the fallback case.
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
