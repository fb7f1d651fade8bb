// Stand-in for the expansion-file downloader library's client callbacks.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_COMPLETED = 1;
    int STATE_FAILED_UNLICENSED = 2;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
