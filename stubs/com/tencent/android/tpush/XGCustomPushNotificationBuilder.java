// Stand-in for the push SDK's notification style: the icons a pushed notification shows with.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;

public class XGCustomPushNotificationBuilder {
    private int icon;
    private int largeIcon;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setNotificationLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    // Without an icon set, the app's own icon is shown.
    Notification build(Context context, String title, String content, PendingIntent onTap) {
        Notification.Builder b = new Notification.Builder(context)
                .setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(content)
                .setContentIntent(onTap).setAutoCancel(true);
        if (largeIcon != 0) {
            b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        return b.build();
    }
}
