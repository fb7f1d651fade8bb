// Stand-in for the Unity engine's native side of CustomPushReceiver.nativeOnXGMsgClicked: a
// Robolectric shadow that logs each key and value it is handed, the way UnityPlayer logs messages.
package com.unity3d.player;

import android.util.Log;
import com.tencent.Alice.xg.CustomPushReceiver;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(CustomPushReceiver.class)
public class ShadowCustomPushReceiver extends ShadowBroadcastReceiver {
    @Implementation
    protected static void nativeOnXGMsgClicked(String key, String value) {
        Log.i("Unity", "nativeOnXGMsgClicked(" + key + "," + value + ")");
    }
}
