// Stand-in for the expansion-file downloader library's download service. A licence check must
// pass before any download, and no licence server can be had here: the check always fails.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    private Messenger mClient;
    private int mState;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        mClient = msg.replyTo;
        sendState();
        return true;
    }));

    public abstract String getPublicKey();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The check fails without asking any server, whatever getPublicKey returns. The key only
        // picks which line is logged.
        Log.w(TAG, getPublicKey() == null ? "licence check failed: no public key"
                : "licence check failed: the licence server refused");
        mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
        sendState();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private void sendState() {
        if (mClient == null || mState == 0) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, 0, mState, 0));
        } catch (RemoteException e) {
            Log.e(TAG, "sendState: " + e);
        }
    }
}
