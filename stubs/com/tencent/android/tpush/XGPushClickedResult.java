// Stand-in for the push SDK's result of a notification clicked, with its custom content.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult extends PushContent {
    XGPushClickedResult(Intent intent) {
        super(intent);
    }
}
