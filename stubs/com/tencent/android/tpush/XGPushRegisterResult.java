// Stand-in for the push SDK's registration result: the device token and the bound account.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushRegisterResult {
    private final String token;
    private final String account;

    XGPushRegisterResult(Intent intent) {
        token = intent.getStringExtra(XGPushManager.EXTRA_TOKEN);
        account = intent.getStringExtra(XGPushManager.EXTRA_ACCOUNT);
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
    }
}
