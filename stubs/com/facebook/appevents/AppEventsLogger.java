// Stand-in for the com.facebook SDK's app events logger: there is no events server here, so each
// event is written as a log line (tag "AppEventsLogger") with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName() + " appId=" + FacebookSdk.getApplicationId());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }

    public void logSdkEvent(String eventName, Double valueToSum, Bundle parameters) {
        Log.i(TAG, "logSdkEvent " + eventName + " valueToSum=" + valueToSum + " " + parameters);
    }
}
