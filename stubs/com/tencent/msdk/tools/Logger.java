// Stand-in for the sign-in SDK's logger: writes to the Android log (tag "WeGame" unless given).
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    private static final String TAG = "WeGame";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
