package com.tencent.go;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, its host: the launcher activity goes through its lifecycle
 * and every log line, the messages to Unity among them (tag "Unity"), is printed.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<GamePluginManagerGo> launcher = Robolectric.buildActivity(GamePluginManagerGo.class);
        launcher.create().start().resume();
        ShadowLooper.idleMainLooper();
        launcher.get().onLowMemory();
        launcher.pause().stop().destroy();
    }
}
