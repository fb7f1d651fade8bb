// Stand-in for the push SDK's result of a notification shown.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult extends PushContent {
    XGPushShowedResult(Intent intent) {
        super(intent);
    }
}
