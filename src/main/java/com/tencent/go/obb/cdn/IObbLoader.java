package com.tencent.go.obb.cdn;

public interface IObbLoader {
	
	//idle
	public final static int STATE_IDLE = 1;
	//loading
	public final static int STATE_DOWNLOAD_LOADING = 2;
	//download completed
	public final static int STATE_DOWNLOAD_COMPLETED = 3;
	//download exception
	public final static int STATE_DOWNLOAD_EXCEPTION = 4;
	//is not WIFI
	public final static int STATE_DOWNLOAD_WIFI_DISABLED = 5;
	//is WIFI
	public final static int STATE_DOWNLOAD_WIFI_OK = 6;
	//NO NETWORK
	public final static int STATE_NETWORK_ERROR = 7;
	//SPACE NOT ENOUGH
	public final static int STATE_SPACE_NOT_ENOUGH = 8;
	//NETWORK_TIMEOUT 
	public final static int STATE_NETWORK_TIMEOUT = 9;
	
	public void notifyTopBar(int state,String msg);
	
	public void onObbDownloadStateChange(int state,String msg);
	
	public void onObbDownloadProgress(long total, long current, long speed);
}
