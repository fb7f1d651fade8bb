// Stand-in for the sign-in SDK's device helper: the Android version of this device.
package com.tencent.msdk.tools;

import android.os.Build;

public class DeviceUtils {
    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
