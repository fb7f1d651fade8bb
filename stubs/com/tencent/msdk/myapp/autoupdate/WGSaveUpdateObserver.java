// Stand-in for the sign-in SDK's app-update callback: the game extends it and hands it to
// WGPlatform.WGSetSaveUpdateObserver.
package com.tencent.msdk.myapp.autoupdate;

public abstract class WGSaveUpdateObserver {
    public abstract void OnCheckNeedUpdateInfo(long newApkSize, String newFeature, long patchSize,
            int status, String updateDownloadUrl, int updateMethod);

    public abstract void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    public abstract void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg);

    public abstract void OnDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

    public abstract void OnDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);
}
