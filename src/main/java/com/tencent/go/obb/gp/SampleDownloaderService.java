package com.tencent.go.obb.gp;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The service the expansion-file downloader runs for the game. The game ships no licence key,
 * so the downloader's licence check fails and nothing is downloaded this way.
 */
public class SampleDownloaderService extends DownloaderService {
    @Override
    public String getPublicKey() {
        return null;
    }
}
