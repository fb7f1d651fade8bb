// Stand-in for the Paymentwall local payment page. No payment service is here: the page logs the
// request it was given and finishes unpaid, with the error result (2).
package com.paymentwall.sdk.pwlocal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PwLocalActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("PwLocalActivity", getIntent().getStringExtra("custom_request_type") + " "
                + getIntent().getSerializableExtra("custom_request_map") + ": unpaid");
        setResult(2);
        finish();
    }
}
