// Stand-in for the expansion-file downloader library's service proxy: hands the client's
// messenger to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    public static IDownloaderService CreateProxy(final Messenger service) {
        return clientMessenger -> {
            Message msg = Message.obtain();
            msg.replyTo = clientMessenger;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                Log.e("DownloaderService", "onClientUpdated: " + e);
            }
        };
    }
}
