// Stand-in for the billing SDK's logger: android.util.Log, switched by setLogEnable.
package com.tencent.midas.oversea.comm;

import android.util.Log;

public class APLog {
    private static boolean enabled = true;

    public static void setLogEnable(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }
}
