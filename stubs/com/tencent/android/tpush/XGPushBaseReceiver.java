// Stand-in for the push SDK's receiver base: turns the push stand-in's broadcasts (see
// XGPushManager) into the callbacks the app overrides.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        int errorCode = intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, 0);
        // No broadcast type here leads to onDeleteTagResult, and unknown types are dropped. In the
        // SDK, deleting a tag reports through that callback.
        switch (intent.getIntExtra(XGPushManager.EXTRA_TYPE, 0)) {
        case XGPushManager.TYPE_REGISTER:
            onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
            break;
        case XGPushManager.TYPE_UNREGISTER:
            onUnregisterResult(context, errorCode);
            break;
        case XGPushManager.TYPE_SET_TAG:
            onSetTagResult(context, errorCode, intent.getStringExtra(XGPushManager.EXTRA_TAG));
            break;
        case XGPushManager.TYPE_TEXT_MESSAGE:
            onTextMessage(context, new XGPushTextMessage(intent));
            break;
        case XGPushManager.TYPE_NOTIFICATION_SHOWED:
            onNotifactionShowedResult(context, new XGPushShowedResult(intent));
            break;
        case XGPushManager.TYPE_NOTIFICATION_CLICKED:
            onNotifactionClickedResult(context, new XGPushClickedResult(intent));
            break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
