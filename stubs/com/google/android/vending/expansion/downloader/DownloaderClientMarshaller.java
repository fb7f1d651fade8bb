// Stand-in for the expansion-file downloader library's client side: starts the download service
// and carries its state to the client (arg1 of the service's messages).
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        // Every message is taken as a state change carrying arg1. The library's stub also reads
        // progress messages here and passes them to onDownloadProgress, which this stub never
        // calls.
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            client.onDownloadStateChanged(msg.arg1);
            return true;
        }));
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                c.unbindService(connection);
            }
        };
    }

    // Nothing records finished downloads here, so the service always starts, with its licence
    // check first.
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // notificationClient is ignored, unlike the library, which hands it to the service.
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }
}
