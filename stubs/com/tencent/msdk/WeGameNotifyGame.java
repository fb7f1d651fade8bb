// Stand-in for the sign-in SDK's notifier: hands login, bind, share, wake-up and update results to
// the game's observers on the main thread (at once when called there, else posted to it).
package com.tencent.msdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.tools.Logger;

import java.util.function.Consumer;

public class WeGameNotifyGame {
    private static final WeGameNotifyGame instance = new WeGameNotifyGame();

    public volatile WGPlatformObserver observer;
    public volatile WGSaveUpdateObserver updateObserver;

    public static WeGameNotifyGame getInstance() {
        return instance;
    }

    // A successful login makes its record the current one before the game hears of it.
    public void OnPlatformLoginNotify(LoginRet ret) {
        if (ret.flag == 0) {
            WeGame.getInstance().setLoginRecord(ret);
        }
        deliver("login", o -> o.OnLoginNotify(ret));
    }

    public void OnPlatformBindNotify(LoginRet newRet, LoginRet oldRet) {
        deliver("bind", o -> o.OnBindNotify(newRet, oldRet));
    }

    public void OnShareNotify(ShareRet ret) {
        deliver("share", o -> o.OnShareNotify(ret));
    }

    public void OnWakeupNotify(WakeupRet ret) {
        deliver("wake-up", o -> o.OnWakeupNotify(ret));
    }

    // No update service here: the answer is always "no update" (sizes 0, status 0, method 0).
    public void OnNoUpdateNotify() {
        onMain(() -> {
            WGSaveUpdateObserver o = updateObserver;
            if (o != null) {
                o.OnCheckNeedUpdateInfo(0, "", 0, 0, "", 0);
            }
        });
    }

    private void deliver(String what, Consumer<WGPlatformObserver> call) {
        onMain(() -> {
            WGPlatformObserver o = observer;
            if (o != null) {
                call.accept(o);
            } else {
                Logger.e("WeGameNotifyGame", "no observer for the " + what + " result");
            }
        });
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
