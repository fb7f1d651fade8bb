/*
 * Receives push SDK events. Registration, tag, text-message and notification-shown results are
 * only logged. When a notification is clicked, its custom JSON is read, and "key" and "report"
 * values are queued as XGParamMsg entries in the static xgv. checkXGParameterToNotifyNative later
 * drains that queue in arrival order, passing each pair to the native method. The queue is the
 * only state shared between the receiver callbacks and the drain.
 */
package com.tencent.Alice.xg;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "CustomPushReceiver";
    /**
     * Raw Vector holding XGParamMsg entries. Its methods are synchronized individually, and it is
     * filled by click callbacks and emptied by the drain method.
     */
    public static Vector xgv = new Vector();

    public CustomPushReceiver() {
    }

    private void show(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        String text = "";
        if (errorCode == 0) {
            text = message + " CustomPushReceiver registerPush register success";
        } else {
            text = message + " CustomPushReceiver registerPush register fail errorCode:" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

        String text = "";
        if (errorCode == 0) {
            text = "chlxpush unregist success";
        } else {
            text = "chlxpush unregist fail,errorcode:" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "chlxpush onSetTagResult success";
        } else {
            text = "\"" + tagName + "chlxpush onSetTagResult fail,errorcode:" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "chlxpush onDeleteTagResult success";
        } else {
            text = "\"" + tagName + "chlxpush onDeleteTagResult fail,errorcode:" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "chlxpush onTextMessage:" + message.toString();
        String customContent = message.getCustomContent();
        // A null or empty payload skips JSON parsing.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both for a missing field and for an explicit JSON null, so either
                // skips the value. A text message only logs it and queues nothing.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        String text = "";
        text = "chlxpush onNotifactionClickedResult:" + message;
        String customContent = message.getCustomContent();
        // Same null and empty guard as in onTextMessage; only clicked notifications feed the
        // native queue.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    XGParamMsg xgparam = new XGParamMsg("key", value);
                    CustomPushReceiver.xgv.add(xgparam);
                    Log.d(LogTag, "chlxpush get custom value:" + value);
                }

                // Both fields can be queued from one click, key first: {"key":"a","report":"b"}
                // adds ("key","a") then ("report","b").
                if(!obj.isNull("report")){
                    String value = obj.getString("report");
                    XGParamMsg xgparam = new XGParamMsg("report", value);
                    CustomPushReceiver.xgv.add(xgparam);
                }
            } catch (JSONException e) {
                // Malformed JSON fails at construction, so nothing from that payload is queued.
                e.printStackTrace();
            }
        }

        Log.d(LogTag, text);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        String text = "chlxpush onNotifactionShowedResult :" + notifiShowedRlt;
        Log.d(LogTag, text);
    }

    // call native function
    public static native void nativeOnXGMsgClicked(String key, String value);

    public static void checkXGParameterToNotifyNative(){
        // Reads the head, notifies native code, then removes it. If the native call throws, that
        // entry stays at the head. Entries added while the loop runs are drained in the same call.
        while(xgv.size() > 0  ) {
            XGParamMsg param = (XGParamMsg)xgv.get(0);
            nativeOnXGMsgClicked(param.key, param.value);
            xgv.remove(0);
        }
    }
}
