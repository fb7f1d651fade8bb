/*
 * Full-screen activity that loads the page named by the intent's "webUrl" extra and exposes a
 * JavaScript object so that page can set orientation, close the activity, and ask to share a link
 * or a photo. A share request stores its details in the currShare fields and resolves the image
 * URL to a cache file, downloading it with ImageUrlCacheTask when it is absent. The file then goes
 * to a GamePluginManager send method chosen by the login platform. currShareUrl doubles as a busy
 * flag: a share starts only while it equals "", and it returns to "" after the send or after a
 * failed download. The synchronized methods and the task's synchronized block all lock this
 * activity instance.
 */
package com.tencent.Alice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliceWebView extends Activity 
{
	private static final String LOGTAG = "AliceWebView";

	/**
	 * Set to this activity in onCreate; the injected JavaScript object and the download task reach
	 * the activity's methods through it.
	 */
	private AliceWebView aliceWebInstance = null;
	private WebView aliceWebView;
	private ProgressBar progressBar;
	
	/**
	 * Share details written by shareToPlatformWithUrl or shareToPlatformWithPhoto and read later
	 * by processShareToPlatformRequest, possibly on another thread, so they are written and read
	 * under the activity's lock.
	 */
	private int currShareSceneType;
	private String currShareTitle;
	private String currShareDesc;
	/**
	 * Besides holding the link, marks whether a share is in progress: "" means idle, and any other
	 * value, including null for a photo share, makes new requests be ignored.
	 */
	private String currShareUrl;
	private boolean currShareUrlToFriend; // true: share url with image, false: share image only
	private String currShareImageUrl;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        aliceWebInstance = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        setContentView(R.layout.main);
        
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
        getWindow().setAttributes(attrs); 
        
        progressBar = (ProgressBar)findViewById(com.tencent.go.R.id.progressBar);
        progressBar.setMax(100);
        
        aliceWebView = (WebView)findViewById(com.tencent.go.R.id.aliceWebView);
        
        // JavaScript must be on for the page to call aliceJsObj; with no cache, each load fetches
        // the page again from the network.
        aliceWebView.getSettings().setJavaScriptEnabled(true);
        aliceWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        aliceWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        // JavaScript Interface Name:"aliceJsObj"
        aliceWebView.addJavascriptInterface(AliceJsObject(), "aliceJsObj");

        aliceWebView.setWebViewClient(new WebViewClient() 
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                runOnUiThread(new Runnable() {

                    public void run() {
                        // Any load error shows a one-button dialog whose button finishes the
                        // activity instead of leaving it on the failed page.
                        AlertDialog.Builder builder = new AlertDialog.Builder(AliceWebView.this);

                        builder.setMessage("网页加载失败,请检查网络后重试！");

                        builder.setTitle("天天风之旅");

                        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                });
            }
        });

        aliceWebView.setWebChromeClient(new WebChromeClient() 
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress) 
            {
                // newProgress runs from 0 to 100, matching the bar's max set above; at 100 the bar
                // is removed from the layout, and nothing in this class makes it visible again.
                progressBar.setProgress(newProgress);
                
            	if(newProgress == 100)
            	{
            	   progressBar.setVisibility(View.GONE);  // The content's already here.    	
            	} // End if(...)

                super.onProgressChanged(view, newProgress);
            }
        });
        
        // 读取传递进来的 webUrl
        String url = getIntent().getStringExtra("webUrl");
        
        aliceWebView.loadUrl(url);
        
        // Starts in the idle share state; left null, the "" checks in the share methods would turn
        // down every request.
        currShareUrl = ""; // 设置空
    } // End onCreate
    
    public String getImageCacheFileName(String imageUrl, String fixName)
    {
    	String[] strArray = imageUrl.split("/");
    	if(strArray.length > 0)
    	{ 	    	    		
    		return GamePluginManager.temporaryCachePath() + "/webcache/" + fixName + "_" + Integer.toHexString(imageUrl.hashCode()) + "_" + strArray[strArray.length - 1];    	   
    	} // End if(..)
    	
    	// Reached when split yields no parts, as for "/" or "//", whose parts are all empty and
    	// trimmed away.
    	return "";	
    } // End getImageCacheFileName
    
    public int getCurrentLoginPlatform()
    {   	
    	return GamePluginManager.GetWGLoginRecord();
    } // End getCurrentLoginPlatform
    
    public void loadShareImageFromUrl(String imageUrl)
    {    	
    	// The empty fixName must match the one ImageUrlCacheTask uses, so both compute the same
    	// path.
    	String shareImageFileName = getImageCacheFileName(imageUrl, ""); 
    	
    	File imageFile = new File(shareImageFileName);
    	
    	// A cache miss downloads in the background and sends from onPostExecute; a hit sends at
    	// once on the calling thread.
    	if(imageFile.exists() == false)
    	{
    		ImageUrlCacheTask task = new ImageUrlCacheTask(this);
    		task.execute(imageUrl);
    	} // End if(..)
    	else
    	{    		
    		processShareToPlatformRequest(shareImageFileName); // Image file cached already.
    	} // End if(..)
    	
    } // End loadShareImageFromUrl
    
    /**
     * Picks the send call by login platform: 2 uses the WGSendToQQ methods, 1 the MySendToWeixin
     * methods, with or without the link as currShareUrlToFriend says; any other value sends
     * nothing. The busy flag is reset in every case, letting the next share start.
     */
    public synchronized void processShareToPlatformRequest(String shareImageFileName)
    {
		int currPlatform = getCurrentLoginPlatform();
		
		if(currShareUrlToFriend == true)
		{
			if(currPlatform == 2)
			{
				GamePluginManager.WGSendToQQPlugin(currShareSceneType, currShareTitle, currShareDesc, currShareUrl, shareImageFileName);
			} // End if(...)
			else
			if(currPlatform == 1)
			{
				GamePluginManager.MySendToWeixinWithUrl(currShareSceneType, currShareTitle, currShareDesc, currShareUrl, shareImageFileName);
			} // End if(...)
		} // End if(...)
		else // No url, only share photo.
		{		
			if(currPlatform == 2)
			{
				GamePluginManager.WGSendToQQWithPhotoPlugin(currShareSceneType, shareImageFileName);
			} // End if(...)
			else
			if(currPlatform == 1)
			{			
				GamePluginManager.MySendToWeixinWithPhoto(currShareSceneType, "Wx_ShareFriend", shareImageFileName);
			} // End if(...)
		} // End if(...)
		
		currShareUrl = "";
    } // End processShareToPlatformRequest
    
    /**
     * Ignored while another share is in progress. It stores the request and starts the image load
     * while holding the lock, so on a cache hit the send finishes before the lock is released.
     */
    public synchronized void shareToPlatformWithUrl(int scene, String title, String desc, String shareUrl, String imgUrl)
    {
    	if(currShareUrl == "")
    	{
    		currShareUrlToFriend = true; // Share url and photo
	    	currShareSceneType = scene;
	    	currShareTitle = title;
	    	currShareDesc = desc;
	    	currShareUrl = shareUrl;
	    	currShareImageUrl = imgUrl;
	    	
	    	loadShareImageFromUrl(currShareImageUrl);
    	} // End if(..)
    } // End shareToPlatformWithUrl
    
    public synchronized void shareToPlatformWithPhoto(int scene, String imgUrl)
    {
    	if(currShareUrl == "")
    	{
    		currShareUrlToFriend = false; // Only share photo.
	    	currShareSceneType = scene;
	    	currShareTitle = "";
	    	currShareDesc = "";
	    	currShareUrl = null; // Not "": no other share starts until this one is done.
	    	currShareImageUrl = imgUrl;
	    	
	    	loadShareImageFromUrl(currShareImageUrl);
    	} // End if(..)
    } // End shareToPlatformWithPhoto
    
  	// 设置js调用的对象
  	private Object AliceJsObject()
    {
    	// Each @JavascriptInterface method is callable from page script as aliceJsObj.<name>; the
    	// WebView invokes them on its own thread, not the main thread.
    	Object injectObj = new Object()
    	{
    		@JavascriptInterface
    		public void setWebViewOrientation(int windowsOrientation)
    		{
    			Log.i(LOGTAG, "setWebViewOrientation = " + windowsOrientation);
    			
    			// The int from the page goes straight to setRequestedOrientation, so it must be
    			// one of the ActivityInfo screen orientation constants.
    			aliceWebInstance.setRequestedOrientation(windowsOrientation);
    		} // End setWebViewOrientation 
    		
    		@JavascriptInterface
    		public void closeWebView()
    		{
    			Log.i(LOGTAG, "closeWebView");
    			
    			finish();
    			
    			overridePendingTransition(0, 0); // disable activity show up/hide animation
    		} // End closeWebView 
    		
    		// The Friend methods pass scene 0 and the FriendShip methods scene 1; the scene is
    		// stored and handed unchanged to the send call.
    		@JavascriptInterface
    		public void shareToFriendWithUrl(String title, String desc, String shareUrl, String imageUrl)
    		{
    			Log.i(LOGTAG, "shareToFriendWithUrl: shareUrl = " + shareUrl + ", imageUrl = " + imageUrl);
    			
    			aliceWebInstance.shareToPlatformWithUrl(0, title, desc, shareUrl, imageUrl); // scene 0
    		} // End shareToFriendWithUrl  
    		
    		@JavascriptInterface
    		public void shareToFriendWithPhoto(String imageUrl)
    		{
    			Log.i(LOGTAG, "shareToFriendWithPhoto: imageUrl = " + imageUrl);
    			
    			aliceWebInstance.shareToPlatformWithPhoto(0, imageUrl); // scene 0
    		} // End shareToFriendWithPhoto 
    		
    		@JavascriptInterface
    		public void shareToFriendShipWithUrl(String title, String desc, String shareUrl, String imageUrl)
    		{
    			Log.i(LOGTAG, "shareToPlatformWithUrl: shareUrl = " + shareUrl + ", imageUrl = " + imageUrl);
    			
    			aliceWebInstance.shareToPlatformWithUrl(1, title, desc, shareUrl, imageUrl); // scene 1
    		} // End shareToFriendShipWithUrl  
    		
    		@JavascriptInterface
    		public void shareToFriendShipWithPhoto(String imageUrl)
    		{
    			Log.i(LOGTAG, "shareToPlatformWithPhoto: imageUrl = " + imageUrl);
    			
    			aliceWebInstance.shareToPlatformWithPhoto(1, imageUrl); // scene 1
    		} // End shareToFriendShipWithPhoto     		
		};
    	
    	return injectObj;	
    } // End AliceJsObject
  	
    // 异步访问网络处理图片文件缓存
	class ImageUrlCacheTask extends AsyncTask<String, Integer, String> 
	{
		/**
		 * Filled in by doInBackground: the URL being fetched and the path it is cached under.
		 */
		private String imageDownloadUrl = null;
		private String imageCacheFileName = null;

		public ImageUrlCacheTask(Context context) 
		{
		}
		
		/**
		 * Runs on a worker thread: a GET with a 10-second connect timeout, read only on HTTP 200,
		 * written to a .tmp file and then renamed to the cache name. Returns the cache path only
		 * if the rename succeeded; a non-200 reply, any exception or a failed rename gives null.
		 */
		@Override
		protected String doInBackground(String... params) 
		{
			imageDownloadUrl = params[0];
			
			imageCacheFileName = aliceWebInstance.getImageCacheFileName(imageDownloadUrl, "");
			boolean cached = false;
			HttpURLConnection conn = null;
					
			try
			{				
				Log.i(LOGTAG, "ImageUrlCacheTask: doInBackground imageUrl = " + imageCacheFileName);
				
				String cacheDirPath = GamePluginManager.temporaryCachePath() + "/webcache/";
				InputStream inputStream = null;				
	
				// 打开网络连接
				URL url = new URL(imageDownloadUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
	
				// 获取InputStream
				if (conn.getResponseCode() == 200) 
				{
					inputStream = conn.getInputStream();
				} // End if(...)
	
				if (inputStream != null) 
				{
					// 构建目录
					File dirFile = new File(cacheDirPath);
					
					if (!dirFile.exists()) 
					{
						// mkdir creates only the last directory, so the cache root must already
						// exist.
						dirFile.mkdir(); // 不存在就创建文件夹
					} // End if(...)
						     
					// Written beside the cache file and renamed to it when whole, so only a whole image is cached.
					File myCaptureFile = new File(imageCacheFileName + ".tmp");
					
					FileOutputStream outputStream = new FileOutputStream(myCaptureFile);
					try
					{
						byte[] buf = new byte[1024];
						int len = 0;
						
						// read returns -1 at end of stream, which ends the loop.
						while ((len = inputStream.read(buf)) > 0) 
						{
							outputStream.write(buf, 0, len);
						} // End while
						
						outputStream.flush();
					} // End try
					finally
					{
						// Closes the file even when a read or write throws; that exception then
						// reaches the outer catch, and the .tmp file is not renamed.
						outputStream.close();
					} // End finally
					inputStream.close();
					cached = myCaptureFile.renameTo(new File(imageCacheFileName));
				} // End if(..)
			} // End try
			catch (Exception e) 
			{
			} // End catch
			finally
			{
				// Releases the connection on every path, success or failure.
				if (conn != null)
					conn.disconnect();
			} // End finally
			
			return cached ? imageCacheFileName : null; // null: no image, nothing to share.
		} // End doInBackground

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		} // End onCancelled

		// 对应doInBackground,获取返回值
		@Override
		protected void onPostExecute(String result) 
		{
			// Runs on the main thread after doInBackground. Success sends the share; failure only
			// clears the busy flag under the same lock the share methods hold, so the next request
			// can start.
			Log.i(LOGTAG, "ImageUrlCacheTask: onPostExecute imageUrl = " + result);
			
			if (result != null)
			{
				aliceWebInstance.processShareToPlatformRequest(result);
			} // End if(...)
			else
			{
				synchronized (aliceWebInstance)
				{
					aliceWebInstance.currShareUrl = ""; // Nothing to share; the next share may start.
				} // End synchronized
			} // End if(...)
		} // End onPostExecute
	} // ImageUrlCacheTask
} // End AliceWebView
