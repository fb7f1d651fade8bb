// Stand-in for the sign-in SDK's worker thread: runs the guest and Facebook sign-in requests off the
// main thread, one after another.
package com.tencent.msdk.handle;

import com.tencent.msdk.fb.FacebookHelper;
import com.tencent.msdk.guest.GuestHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsdkThreadManager {
    private static final MsdkThreadManager instance = new MsdkThreadManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "msdk-worker");
        t.setDaemon(true);
        return t;
    });

    public static MsdkThreadManager getInstance() {
        return instance;
    }

    public void guestRegister(String uuid) {
        worker.execute(() -> GuestHelper.getInstance().SendRegister(uuid));
    }

    public void guestLogin(String uuid) {
        worker.execute(() -> GuestHelper.getInstance().SendLogin(uuid));
    }

    public void fbNotifyMSDKServer(String openId, String accessToken) {
        worker.execute(() -> FacebookHelper.SendLoginNotify(openId, accessToken));
    }
}
