// Stand-in for the MOL payment library. No payment service is here: every payment and query is
// answered unpaid through the listener; carrier billing throws when no SIM card is ready.
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

public class MOLPayment {
    private static boolean testMode;

    public MOLPayment(Activity act, String key, String appcode) {
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public void carrierBilling(Activity act, Bundle input, PaymentListener listener) {
        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            throw new IllegalStateException("no SIM card is ready");
        }
        answerUnpaid("carrierBilling", input, listener);
    }

    public void pinPay(Activity act, Bundle input, PaymentListener listener) {
        answerUnpaid("pinPay", input, listener);
    }

    public void walletPay(Activity act, Bundle input, PaymentListener listener) {
        answerUnpaid("walletPay", input, listener);
    }

    public void paymentQuery(Activity act, Bundle input, PaymentListener listener, boolean showProgress) {
        answerUnpaid("paymentQuery", input, listener);
    }

    // Answers later on the main thread, as after the payment page: not paid, action RESULT_CANCELED.
    private void answerUnpaid(String what, Bundle input, PaymentListener listener) {
        final Bundle output = new Bundle();
        output.putString("referenceId", input.getString("referenceId"));
        output.putString("result", "unpaid");
        output.putString("resultInfo", what + (testMode ? " (test mode)" : "") + ": no payment service, nothing paid");
        new Handler(Looper.getMainLooper()).post(() -> listener.onBack(Activity.RESULT_CANCELED, output));
    }
}
