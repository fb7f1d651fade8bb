/*
 * Downloads one expansion file over HTTP into a ".tmp" file beside its final name, resuming from
 * the partial file's length with a Range header, then renames it and reports completion. load,
 * onResume and start_withoutWifi lead to start, which launches a downloadAsync task that calls
 * startLoadingObb on the getInstance() singleton, so the fields set by load must belong to that
 * same instance. State changes and progress go to the IObbLoader listener, and curState records
 * the last outcome so onResume knows whether to retry. The base URI alternates between the two
 * sources, driven by ResetBaseUri and retryCount.
 */
package com.tencent.go.obb.cdn;

import android.content.Context;
import android.util.Log;

import com.tencent.go.obb.ObbHelper;
import com.tencent.go.obb.ObbPathManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ObbLoader {
	private String LOG_TAG = "OBB_LOADER";
	private final String SOURCE_BASH_PATH_0 = "http://dl.example/obb/";
	private final String SOURCE_BASH_PATH_1 = "http://mirror.example/obb/";
	private String baseUri = "";
	private String sUri = "";
	private String sSavePath = "";
	private String sFileName = "";
	private long lFileSize = 0;
	private int retryCount = 0;
	private String obbEvn ="";
	/**
	 * Set to 1 when the second source is chosen and to 0 after falling back to the first; callers
	 * read it through getEventFlag.
	 */
	private int eventFlag;
	private HttpURLConnection httpURLConnection=null;
	private IObbLoader ils=null;
	private Context _context=null;
	/**
	 * While true, progress is also pushed to notifyTopBar, throttled by lastNotifyTime and
	 * notifyInterval.
	 */
	private boolean isPauce;
	private long lastNotifyTime = 0;
	downloadAsync download;
	/**
	 * Holds one of the IObbLoader STATE_ constants.
	 */
	private int curState;
	private long notifyInterval = 1000;
	/**
	 * Start mark for the elapsed time; obbDownloadTime is only set on completion.
	 */
	private long obbDownloadTime_star = 0;
	private long obbDownloadTime = 0;

	public long getObbDownloadTime() {
		return obbDownloadTime;
	}

	public void resetObbDownloadTime() {
		obbDownloadTime_star = 0;
		obbDownloadTime = 0;
	}
	public String getSavePath(){
		return sSavePath;
	}
	
	public void setObbEvn(String val){
		obbEvn = val;
	}

	/**
	 * fileSize is the expected size, used when the server does not report a positive content
	 * length.
	 */
	public void load(IObbLoader _ils, Context c,String fileName, long fileSize) {

		isPauce = false;
		Log.d(LOG_TAG, "chl : ObbLoader load(),fileName = " + fileName);
		ils = _ils;
		_context =c;
		sFileName = fileName;
		lFileSize = fileSize;

		start_with_netcheck(c);

	}

	public void onResume(Context c) {
		isPauce = false;
		Log.d(LOG_TAG, "chl : ObbLoader onResume,curState = " + curState 
				+ ",sSavePath=" + sSavePath
				+ ",sFileName=" + sFileName);
		
		// Only failure or blocked states restart, and only once load has set a file name; IDLE,
		// LOADING and COMPLETED are left alone.
		if ((curState == IObbLoader.STATE_DOWNLOAD_EXCEPTION
				|| curState == IObbLoader.STATE_NETWORK_ERROR
				|| curState == IObbLoader.STATE_SPACE_NOT_ENOUGH
				|| curState == IObbLoader.STATE_NETWORK_TIMEOUT
				|| curState == IObbLoader.STATE_DOWNLOAD_WIFI_DISABLED) && sFileName.length() > 0) {

			this.start_with_netcheck(c);

		}
	}
	
	public void onPauce(){
		isPauce = true;
		Log.d(LOG_TAG, "chl : ObbLoader onPauce,curState=" + curState);
	}
	
	private void start_with_netcheck(Context c){
		Log.d(LOG_TAG, "chl : ObbLoader start_with_netcheck");
		// Type 4 starts at once; type 0 reports STATE_NETWORK_ERROR; any other type reports
		// STATE_DOWNLOAD_WIFI_DISABLED, and the download then waits for start_withoutWifi or a
		// later onResume.
		if (NetworkTypeHelper.getNetWorkType(c) == 4) {
			this.start();
		} else if (NetworkTypeHelper.getNetWorkType(c) == 0) {
			this.showAlertDialog_NET_INVALID();
		} else {
			this.showAlertDialog_WIFI();
		}
	}
	
	private void showAlertDialog_NET_INVALID() {
		curState = IObbLoader.STATE_NETWORK_ERROR;
		this.onStateChange(curState, "STATE_NETWORK_ERROR:");
	}

	private void showAlertDialog_WIFI() {
		curState = IObbLoader.STATE_DOWNLOAD_WIFI_DISABLED;
		this.onStateChange(curState, "STATE_DOWNLOAD_WIFI_DISABLED");
	}
	
	private void onStateChange(int state,String msg){
		if(ils!=null){
			ils.onObbDownloadStateChange(state, msg);
		}
	}

	/**
	 * The speed argument receives the byte count of the chunk just read, not a rate.
	 */
	private void onDownloadProgress(long total, long currentSize, long speed) {

		if (ils != null) {
			Log.d(LOG_TAG, "onDownloadProgress : total = " + total
					+ ", current = " + currentSize + ", speed = " + speed);
			ils.onObbDownloadProgress(total, currentSize, speed);
			if (isPauce) {
				// For example 5,000,000 of 20,000,000 bytes gives 0.25, so "25%".
				float percent = (float) currentSize / (float) total;
				String s = String.valueOf((int)(percent * 100f));
				String sPercent = new StringBuilder(s).append("%").toString();
				// Sends at most one top bar update per notifyInterval (1000 ms).
				if (System.currentTimeMillis()	- lastNotifyTime > notifyInterval) {
					ils.notifyTopBar(curState, sPercent);
					lastNotifyTime = System.currentTimeMillis();
				}
			}
		}
	}

	private void onDownloadCompleted() {
		Log.d(LOG_TAG, "chl : ObbLoader onDownloadCompleted");
		
		obbDownloadTime = System.currentTimeMillis()-obbDownloadTime_star;
	
		File f = new File(new StringBuilder(sSavePath).append(File.separator).append(
				sFileName).append(".tmp").toString());
		File obbFile = new File(new StringBuilder(sSavePath).append(File.separator)
				.append(this.sFileName).toString());

		// On success the final file replaces the partial one; on failure the ".tmp" file stays in
		// place.
		if (f.renameTo(obbFile)) {
			Log.d(LOG_TAG, "chl : ObbLoader onDownloadCompleted : rename success!");
			f.delete();
		}else{
			Log.d(LOG_TAG, "chl : ObbLoader onDownloadCompleted : rename fail!");
		}

		curState = IObbLoader.STATE_DOWNLOAD_COMPLETED;
		this.onStateChange(curState, "STATE_DOWNLOAD_COMPLETED");
		if(isPauce && ils != null){
			ils.notifyTopBar(curState, "100%");
		}
		// Reset to IDLE after the callbacks so a later onResume does not start another download.
		curState = IObbLoader.STATE_IDLE;
	}

	private void onDownloadException(Exception e) {
		Log.d(LOG_TAG, "chl : ObbLoader onDownloadException e : "+e.toString());
		curState = IObbLoader.STATE_DOWNLOAD_EXCEPTION;
		this.onStateChange(curState, e.toString());
	}

	/**
	 * Starts without the network type check, for use after a STATE_DOWNLOAD_WIFI_DISABLED report.
	 */
	public void start_withoutWifi(){
		Log.d(LOG_TAG, "chl : ObbLoader start_withoutWifi isPauce=" + isPauce);
		this.start();
	}

	private void start() {

		Log.d(LOG_TAG, "chl : ObbLoader start(), isPauce=" + isPauce);
		
		// Asks any earlier task to stop before a new one is created and run.
		if(download != null)
			download.cancel(true);
		download =null;
		download = new downloadAsync();
		download.execute();
	}
	

	
	/**
	 * The first call, or the first call after ResetBaseUri, picks the second source with eventFlag
	 * 1; once retryCount reaches 3 it switches to the first source and sets retryCount back to 0.
	 * For example, obbEvn "test" yields the base followed by "test/android/".
	 */
	public String getRandomBaseUri(){
		if(this.baseUri==""){baseUri=this.SOURCE_BASH_PATH_1;eventFlag=1;}
		
		// after three retries fall back to the primary source
		if(this.retryCount==3){
			this.baseUri = this.SOURCE_BASH_PATH_0;
			this.retryCount = 0;
			eventFlag=0;
		}
		return new StringBuilder(this.baseUri).append(obbEvn).append("/android/").toString();
	}
	
	/**
	 * Clearing baseUri makes the next getRandomBaseUri call choose again; the third reset in a row
	 * triggers the fallback.
	 */
	public void ResetBaseUri(){
		baseUri="";
		retryCount++;
	}
	
	public int getEventFlag(){
		return eventFlag;
	}
	
	/**
	 * Creates each prefix of the path one level at a time from its non-empty segments, so "a//b"
	 * gives "/a" and then "/a/b", each starting with the separator.
	 */
	private void createSavePath(String path){
		if(path != null && path.length() >0 && path.indexOf("/")>=0){
			String [] paths = path.split("/");
			for(int i=0;i<paths.length;i++){
				if(paths[i]!=null && paths[i].length()>0){
					String tPath = "";
					for(int j=0;j<=i;j++){
						if(paths[j]!=null && paths[j].length()>0){
							tPath = new StringBuilder(tPath).append(File.separator).append(paths[j]).toString();
						}
					}
					this._mkdir(tPath);
				}
			}
		}
	}
	
	/**
	 * mkdir creates a single level, so parent directories must already exist; paths without "/"
	 * are ignored.
	 */
	private void _mkdir(String path){
		if(path != null && path.length() >0 && path.indexOf("/")>=0){
			File _dir = new File(path);
			if(!_dir.exists()){
				_dir.mkdir();
			}
			if(!_dir.exists()){
				Log.d(LOG_TAG, "chl : ObbLoader _mkdir() fail, _dir= " + _dir);
			}else{
				Log.d(LOG_TAG, "chl : ObbLoader _mkdir() success, _dir= " + _dir);
			}
		}
	}
		
    /**
     * Runs on the background thread. It checks the remote size, picks a save directory, prepares
     * the ".tmp" file, then streams into it, reporting each outcome through onStateChange.
     */
    public void startLoadingObb(){
    	
    	Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(),isPauce="+isPauce);
    	if(obbDownloadTime_star == 0){
    		obbDownloadTime_star = System.currentTimeMillis();
    	}else{
    		// On a restart the start mark moves halfway toward now, for example from 10,000 ms to
    		// 12,000 ms when the restart happens at 14,000 ms.
    		obbDownloadTime_star = obbDownloadTime_star + (System.currentTimeMillis()-obbDownloadTime_star)/2;
    	}
    	
    	curState = IObbLoader.STATE_DOWNLOAD_LOADING;
		Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(),curState=" + curState);
		byte[] buf = new byte[10240];
		String remoteUrl = new StringBuilder(this.getRandomBaseUri()).append(this.sFileName).toString(); 

		Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(), remoteUrl= " + remoteUrl);
		
		long remoteFileSize = 0;
		try {
			remoteFileSize = getRemoteFileSzie(remoteUrl);
		} catch(SocketTimeoutException ex){
			curState = IObbLoader.STATE_NETWORK_TIMEOUT;
			this.onStateChange(curState, "STATE_NETWORK_TIMEOUT:" + ex.toString());
			return;
		}
		
		Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(), remoteFileSize= " + remoteFileSize + ",lFileSize = "+this.lFileSize);
		
		// -100 marks a response that is not 200 or has an unexpected content type.
		if(remoteFileSize == -100){
			this.showAlertDialog_NET_INVALID();
			return;
		}
		// A content length of -1 (unknown) or 0 falls back to the size passed to load.
		if(remoteFileSize<=0){
			remoteFileSize = lFileSize;
		}

		this.sSavePath = this.getSaveFilePath(this._context,remoteFileSize);
		
		Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(), sSavePath= " + this.sSavePath);
		
		// An empty path means ObbPathManager returned no root for this size.
		if(this.sSavePath.length()<=0){
			Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(),space is not enough! ");
			curState = IObbLoader.STATE_SPACE_NOT_ENOUGH;
			this.onStateChange(curState, "STATE_SPACE_NOT_ENOUGH");
			return;
		}

		String filePath = this.sSavePath;
		String fileName = this.sFileName; 
		
		
		//check if it needs to create savePath 
		File savep = new File(filePath);
		
		// A plain file at the directory path is removed so that mkdirs can create the directory.
		if(savep.exists()&&!savep.isDirectory()){
			boolean de = savep.delete();
			Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(), savep.exists() && !savep.isDirectory() deleted="+de);
		}
		
		if(!savep.exists()){
			boolean ma = savep.mkdirs();
			Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(), !savep.exists() mkdirs="+ma);
		}
		
		long nPos = 0;
		File file = new File(new StringBuilder(filePath).append(File.separator)
				.append(fileName).append(".tmp").toString());
		long localFileSzie = 0;
		
		Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(),remoteFileSize = " + remoteFileSize + ",savePath=" + sSavePath);
		
		// A partial file shorter than the remote size is resumed; an equal or larger one is
		// replaced. For example, 3,145,728 bytes on disk gives nPos 3,145,728 and the header
		// "bytes=3145728-".
		if (file.exists()) {
			
			localFileSzie = file.length();
			
			Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb(),file.exists length= " + localFileSzie);
			
			if (localFileSzie < remoteFileSize) {
				Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb() download continue...");
				nPos = localFileSzie;
			} else {
				Log.d(LOG_TAG, "chl : ObbLoaderstartLoadingObb()  download new...");
				file.delete();
				try {
					file.createNewFile();
				} catch (Exception e) {
					this.onDownloadException(e);
				}
			}
		} else {
			try {
				file.createNewFile();

			} catch (Exception e) {
				this.onDownloadException(e);
			}
		}

		BufferedInputStream bis = null;
		RandomAccessFile rndFile = null;
		try {
			
			this.onStateChange(curState, "STATE_DOWNLOAD_LOADING");
			

			URL url = new URL(remoteUrl);
			
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			
			httpURLConnection.setRequestProperty("User-Agent", "Net");
			httpURLConnection.setRequestProperty("Range", "bytes=" + nPos
					+ "-");
			httpURLConnection.setConnectTimeout(5000);
			
			bis = new BufferedInputStream(
					httpURLConnection.getInputStream());
			
			rndFile = new RandomAccessFile(
					new StringBuilder(filePath).append(File.separator).append(
							fileName).append(".tmp").toString(), "rw");
			
			// Seeking to nPos makes the received bytes continue right after the existing data.
			rndFile.seek(nPos);
			
			int size;
			long currentSize = nPos;
			int i = 0;

			// Reads until end of stream; currentSize counts from nPos, so progress includes the
			// bytes already on disk.
			while ((size = bis.read(buf)) != -1) {
				rndFile.write(buf, 0, size);
				currentSize = currentSize + size;
				this.onDownloadProgress(remoteFileSize, currentSize, size);		
				i++;
			}
			
			Log.d(LOG_TAG, "count i : " + i);

			httpURLConnection.disconnect();

			this.onDownloadCompleted();
			return;
			
		} catch (SocketTimeoutException e) {
			Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb() download SocketTimeoutException :"+ e.toString() + ",isPauce = "+isPauce);
			curState = IObbLoader.STATE_NETWORK_TIMEOUT;
			this.onStateChange(curState, "STATE_NETWORK_TIMEOUT:" + e.toString());
		} catch (Exception e) {
			Log.d(LOG_TAG, "chl : ObbLoader startLoadingObb() download Exception :"+ e.toString() + ",isPauce = "+isPauce);
			String errMsg = e.toString();
			// Exceptions whose text contains "closed" are not reported, so curState stays LOADING
			// and onResume will not restart.
			if(errMsg.indexOf("closed")<0){
				this.onDownloadException(e);
			}
		} finally {
			// Each close has its own try, so a null or failing resource does not stop the others
			// from being released.
			try {
				rndFile.close();
			} catch (Exception ignore) {
			}
			try {
				bis.close();
			} catch (Exception ignore) {
			}
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		
	}
	
	/**
	 * Opens a GET connection and returns its content length (-1 if unknown). It returns -100
	 * unless the code is 200 and the type contains "APPLICATION" with no "HTML" after position 0.
	 * A timeout is rethrown; any other exception returns the size read before it, or 0.
	 */
	public long getRemoteFileSzie(String url) throws SocketTimeoutException{
		long size =0;
		HttpURLConnection httpUrl=null;
		try {
			URL url2 = new URL(url);
			httpUrl = (HttpURLConnection)url2.openConnection();
			httpUrl.setConnectTimeout(5000);
			
			size = httpUrl.getContentLength(); 
			String type =  httpUrl.getContentType();
			int respondCode = httpUrl.getResponseCode();
			Log.d(LOG_TAG, "chl : ObbLoader getRemoteFileSzie(), size = " + size + ",contype = " + type + ",respondCode = " + respondCode);
			if(respondCode!=200 
				|| type.toUpperCase().indexOf("HTML")>0 
				|| type.toUpperCase().indexOf("APPLICATION")<0){
				size = -100;
			}
			httpUrl.disconnect();
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			Log.d(LOG_TAG, "chl : ObbLoader getRemoteFileSzie(), exception = " + e.toString());
			e.printStackTrace();
		} 
		return size;
	}

	/**
	 * Returns root + ObbHelper.EXP_PATH + package name, or "" when ObbPathManager gives no root
	 * for fileSize.
	 */
	public String getSaveFilePath(Context c,long fileSize){
		
		String path = "";
		String rootPath = ObbPathManager.getRootPath(fileSize);
		if(rootPath.length()>0){
			path = new StringBuilder(rootPath).append(ObbHelper.EXP_PATH).append(c.getPackageName()).toString();
			
		}
		
		return path;
	}
	
	public void ObbLoader() {
	}
	
	private static ObbLoader _instance = null;

	/**
	 * Created lazily on first use; downloadAsync always works on this instance.
	 */
	public static ObbLoader getInstance() {
		if (_instance == null) {
			_instance = new ObbLoader();
		}
		return _instance;
	}
}
