/*
 * Robolectric test that takes the launcher activity through its whole lifecycle. It checks that
 * the push tag stored in the "tpush" preferences equals versionName plus '.' plus versionCode, and
 * that onLowMemory reports to Unity.
 */
package com.tencent.go;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageInfo;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherRunsItsLifecycleTagsPushWithItsVersionAndReportsLowMemory() throws Exception {
        ActivityController<GamePluginManagerGo> launcher = Robolectric.buildActivity(GamePluginManagerGo.class);
        GamePluginManagerGo activity = launcher.create().start().resume().get();
        // Runs startup work posted to the looper so the tag has been stored before it is read.
        ShadowLooper.idleMainLooper();

        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        String tag = activity.getSharedPreferences("tpush", Context.MODE_PRIVATE).getString("tag", null);
        assertEquals(info.versionName + "." + info.versionCode, tag);
        assertEquals("1.4.0.14", tag);

        activity.onLowMemory();
        // The low-memory callback sends 80, the value of TRIM_MEMORY_COMPLETE.
        assertEquals(Arrays.asList("80"), UnityLog.sent("WgPlatform.OnAndroidTrimMemeory"));
        // Finishing the lifecycle checks that pause, stop and destroy run without throwing.
        launcher.pause().stop().destroy();
    }
}
