// Stand-in for the Unity engine's player: the engine is not here, so each message the Java layer
// sends to a game object is written as one log line (tag "Unity"), which runs and tests read.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
