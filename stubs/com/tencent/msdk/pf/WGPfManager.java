// Stand-in for the sign-in SDK's channel table: the channel is the app's manifest meta-data "CHANNEL"
// (a word or a number), "" when it has none or before the SDK has an activity.
package com.tencent.msdk.pf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.msdk.WeGame;

public class WGPfManager {
    public static final String META_CHANNEL = "CHANNEL";
    private static final WGPfManager instance = new WGPfManager();

    public static WGPfManager getInstance() {
        return instance;
    }

    public String getChannelId() {
        Activity activity = WeGame.getInstance().getActivity();
        if (activity == null) {
            return "";
        }
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get(META_CHANNEL);
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
