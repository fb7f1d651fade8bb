// Stand-in for the push SDK's pushed text message.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage extends PushContent {
    XGPushTextMessage(Intent intent) {
        super(intent);
    }
}
