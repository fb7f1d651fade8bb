// Stand-in for the push SDK's manager. The device token, the tag and the notification style are
// kept on the device; results go to the callback and, as broadcasts, to the app's push receiver.
// deliverTextMessage, deliverNotification and deliverNotificationClick hand in what the push
// service would send.
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    // The broadcasts' extras: EXTRA_TYPE says which callback of XGPushBaseReceiver gets them.
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_ERROR_CODE = "errorCode";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "customContent";
    static final int TYPE_REGISTER = 1;
    static final int TYPE_UNREGISTER = 2;
    static final int TYPE_SET_TAG = 3;
    static final int TYPE_TEXT_MESSAGE = 4;
    static final int TYPE_NOTIFICATION_SHOWED = 5;
    static final int TYPE_NOTIFICATION_CLICKED = 6;

    private static final String TAG = "XGPushManager";
    private static final String PREFS = "tpush";
    private static XGCustomPushNotificationBuilder notificationBuilder = new XGCustomPushNotificationBuilder();
    private static int lastNotificationId;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    public static synchronized void registerPush(Context context, String account, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String token = prefs.getString(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        prefs.edit().putString(EXTRA_TOKEN, token).putString(EXTRA_ACCOUNT, account).commit();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
        context.sendBroadcast(broadcast(context, ACTION_FEEDBACK, TYPE_REGISTER)
                .putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_ACCOUNT, account));
    }

    public static void setTag(Context context, String tagName) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(EXTRA_TAG, tagName).commit();
        context.sendBroadcast(broadcast(context, ACTION_FEEDBACK, TYPE_SET_TAG).putExtra(EXTRA_TAG, tagName));
    }

    public static void setDefaultNotificationBuilder(Context context, XGCustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /**
     * This only logs. The SDK's version returns the click result that opened the activity, which
     * this one never gives.
     */
    public static void onActivityStarted(Activity activity) {
        Log.d(TAG, "activity started: " + activity.getClass().getName());
    }

    public static void onActivityStoped(Activity activity) {
        Log.d(TAG, "activity stopped: " + activity.getClass().getName());
    }

    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        context.sendBroadcast(message(context, TYPE_TEXT_MESSAGE, title, content, customContent));
    }

    // Shows the notification in the kept style; tapping it delivers the click.
    public static synchronized void deliverNotification(Context context, String title, String content, String customContent) {
        int id = ++lastNotificationId;
        PendingIntent onTap = PendingIntent.getBroadcast(context, id,
                message(context, TYPE_NOTIFICATION_CLICKED, title, content, customContent),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(TAG, id, notificationBuilder.build(context, title, content, onTap));
        context.sendBroadcast(message(context, TYPE_NOTIFICATION_SHOWED, title, content, customContent));
    }

    public static void deliverNotificationClick(Context context, String title, String content, String customContent) {
        context.sendBroadcast(message(context, TYPE_NOTIFICATION_CLICKED, title, content, customContent));
    }

    private static Intent broadcast(Context context, String action, int type) {
        return new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_TYPE, type);
    }

    private static Intent message(Context context, int type, String title, String content, String customContent) {
        return broadcast(context, ACTION_PUSH_MESSAGE, type).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content).putExtra(EXTRA_CUSTOM_CONTENT, customContent);
    }
}
