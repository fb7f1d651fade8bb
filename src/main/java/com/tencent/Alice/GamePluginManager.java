/*
 * Hosts the Unity game and connects it to native services. Static methods called from Unity
 * forward to MSDK for login, account binding, sharing, notices and event reports. Results go back
 * through UnityPlayer.UnitySendMessage to the WgPlatform, Boot and ResourceBundleManager objects.
 * onCreate stores the activity in static fields (s_activityInstance, GPM_this, m_assetManager),
 * and the static helpers read those fields, so the helpers work only after the activity exists.
 * Expansion-file delivery runs as a loop: lauchOBBDownload checks for the files and starts either
 * the Google Play downloader or ObbLoader's CDN download, then validateXAPKZipFiles checks the
 * main file in the background and either reports completion through isCompleted or deletes the
 * file and downloads again. chl_gp picks which downloader the lifecycle methods drive, and
 * rootPath caches the storage root where the files were found.
 */
package com.tencent.Alice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.tencent.Alice.appsflyer.AppsflyerHelper;
import com.tencent.Alice.mail.SendMail;
import com.tencent.Alice.pay.MidasOverseasPayHelper;
import com.tencent.Alice.tools.WeGameToolsEx;
import com.tencent.Alice.xg.XPushActivity;
import com.tencent.go.GamePluginManagerGo;
import com.tencent.go.obb.ObbHelper;
import com.tencent.go.obb.ObbPathManager;
import com.tencent.go.obb.XAPKFile;
import com.tencent.go.obb.Zip;
import com.tencent.go.obb.cdn.IObbLoader;
import com.tencent.go.obb.cdn.NetworkTypeHelper;
import com.tencent.go.obb.cdn.ObbLoader;
import com.tencent.go.obb.gp.SampleDownloaderService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.CallbackRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.notice.eMSG_NOTICETYPE;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.DeviceUtils;
import com.tencent.msdk.tools.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class GamePluginManager extends UnityPlayerActivity  implements IDownloaderClient, IObbLoader {
	private static String m_logTag = "MSDK_LOG";
	private static String m_obbTag = "OBB_LOG";
	private static  String m_bindingTag = "BIND_LOG";
	/**
	 * Set in onCreate. The static share and copy helpers open asset files through it, so calling
	 * them before the activity is created throws NullPointerException.
	 */
	private static AssetManager m_assetManager;
	/**
	 * Platform of the last stored login record. WGLogin refreshes it from the record and then
	 * overwrites it with the requested platform when it starts a new login.
	 */
	private static int m_curPlatform = EPlatform.ePlatform_None.val();
	/**
	 * Holds a wakeup result that arrived before Unity reported it was ready. GetWGWakeUpNotify
	 * hands it out once and clears it, and a later early wakeup replaces an earlier one.
	 */
	private static String m_wakeUpNotifyStr = "";

	private Activity mCurrentActivity;
	/**
	 * Set by NotifyUnityWGInited. Until then, OnWakeupNotify buffers wakeups in m_wakeUpNotifyStr
	 * instead of messaging Unity.
	 */
	private static boolean m_unityWGInited = false;
	
	/**
	 * Static handle to the running activity, used by static helpers that need a Context to start
	 * activities, read package info or initialise pay and mail.
	 */
	private static Activity s_activityInstance = null;
	/**
	 * Makes reportAppsflyer register the push service with an openID at most once per process.
	 */
	private static boolean xgOpenidRegisted = false;
	protected static  XPushActivity msXPushActivity = null;
	/**
	 * Same activity as s_activityInstance. The OBB code and WGReportEvent use it as their Context.
	 */
	protected static  GamePluginManager GPM_this = null;
	/**
	 * Selects the OBB source. When true, onStart and onStop connect and disconnect the Google Play
	 * downloader stub. When false, the lifecycle callbacks resume and pause ObbLoader's CDN
	 * download.
	 */
	private static boolean chl_gp = false;

	private static final float SMOOTHING_FACTOR = 0.005f;
	
	/**
	 * Created by SetCurrentActivity. LaunchWebViewPlugin posts to it so that NoticeUI runs on the
	 * thread that owns the handler.
	 */
	private static Handler mHandler;
	
	/**
	 * The three parts of the main file's check data. They are stored in its XAPKFile entry and
	 * later passed to ObbHelper.validateObbFiles. MAIN_OA also goes to ObbHelper.saveToLocal after
	 * a successful unzip.
	 */
	private static final String MAIN_OA = "fbe068147d791a2";
	private static final String MAIN_OC = "b9ca4";
	private static final String MAIN_OD = "daf0ae51a393";
	private static final int VERSION_CODE = 14;
	private static final String PATCH_OA = "";
	private static final String PATCH_OC = "";
	private static final String PATCH_OD = "";
	/**
	 * Version number used to build expansion file names. lauchCDNObbDownload's literal file name
	 * embeds the same number, so the two must change together.
	 */
	private static final int OBB_VERSION = 14545;
	private static final String PAY_EVN = "release";
	/**
	 * Handed to ObbLoader in onCreate, before any CDN download starts.
	 */
	private String OBB_EVN = "release";
	
	/**
	 * Expected byte length of the main file. ObbHelper.doesFileExist compares the file on disk
	 * against it, and the CDN loader receives it through getXAPKFileSize.
	 */
	private static final Long MAIN_OBB_SIZE = 118990083L;
	private static final Long PATCH_OBB_SIZE = 0L;
	/**
	 * Entry order matters: the main file is first. unzipObb and expansionFilesDelivered stop at
	 * the first entry whose mExists is false, and validateXAPKZipFiles examines only the first
	 * entry.
	 */
	private static final XAPKFile[] xAPKS = {
		    new XAPKFile(
		            true, // true signifies a main file
		            OBB_VERSION, // the version of the APK that the file was uploaded
		            MAIN_OBB_SIZE, // the length of the file in bytes
		            MAIN_OA, MAIN_OC, MAIN_OD, true
		            ),
		    new XAPKFile(
		            false, // false signifies a patch file
		            OBB_VERSION, // the version of the APK that the patch file was uploaded
		                            // for
		            PATCH_OBB_SIZE, // the length of the patch file in bytes
		            PATCH_OA, PATCH_OC, PATCH_OD, false
		            )
		};
	// Cached root path of the located OBB files.
	private static String rootPath = "";
	/**
	 * Exit confirmation dialog, kept so onEscapeKeyDown can tell whether one is already showing.
	 */
	private AlertDialog dialog = null;
	
	/**
	 * Order matters here. m_assetManager, s_activityInstance and GPM_this must be set before the
	 * Init calls, because InitXGPush reads the version through s_activityInstance and InitSendMail
	 * passes it on. The downloader stub is created here but is connected only in onStart.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_assetManager = getAssets();
		s_activityInstance = this;
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				SampleDownloaderService.class);
		
		GPM_this = this;
		// Must run before any ObbLoader download starts, so that the loader uses this environment.
		ObbLoader.getInstance().setObbEvn(OBB_EVN);
		
		InitPlatformSDK(savedInstanceState);
		InitXGPush();
		InitAppsflyer();
		SetCurrentActivity(this);
		
		InitSendMail();
		
		 // On API levels above Gingerbread, permitAll turns off StrictMode's thread checks, so
		 // disk and network calls made on the main thread are not flagged.
		 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() 
	            	.permitAll().build();
	            StrictMode.setThreadPolicy(policy); 
	        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			// Passes each new intent to MSDK so it can process results delivered by intent. Any
			// exception is logged and the activity keeps running.
			WGPlatform.handleCallback(intent);
		} catch (Exception e) {
			Log.e(m_logTag, e.toString());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
	    // Forwards activity results to MSDK after the base class has handled them.
	    WGPlatform.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	protected void onResume() {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onResume");
		super.onResume();
		WGPlatform.onResume();
		// Relies on InitXGPush having created msXPushActivity during onCreate.
		msXPushActivity.start(this);
	
		// NoticeUI.reshow runs after the delay given by the show_delay integer resource, which
		// gives the resumed view time to come back first.
		new Handler().postDelayed(new Runnable() {
	         @Override
	         public void run() {
	        	 NoticeUI.reshow();
	         }
	      }, this.getResources().getInteger(com.tencent.go.R.integer.show_delay));
		// On the CDN path the loader is resumed here, in onRestart and in onStart. Each visible
		// transition therefore restarts or continues the download.
		if(chl_gp == false)
		{
			android.util.Log.d(m_obbTag, "chl : GamePluginManager onResume,call obbloader onresume");
			ObbLoader.getInstance().onResume(this);
		}
		// Reports app activation to the Facebook events logger.
		AppEventsLogger.activateApp(this);
		
	}
	
	@Override
	protected void onRestart() {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onRestart");
		super.onRestart();
		WGPlatform.onRestart();
		if(chl_gp == false)
		{
			android.util.Log.d(m_obbTag, "chl : GamePluginManager onRestart,call obbloader onresume");
			ObbLoader.getInstance().onResume(this);
		}
	}
	
	@Override
	protected void onStart() {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onStart");
		// With chl_gp, connecting the stub lets onServiceConnected and the progress callbacks
		// arrive while the activity is visible. Otherwise the CDN loader resumes.
		if (chl_gp) {
			if (null != mDownloaderClientStub) {
				android.util.Log.d(m_obbTag, "onStart : mDownloaderClientStub.connect");
				mDownloaderClientStub.connect(this);
			}
		}
		else{
			android.util.Log.d(m_obbTag, "chl : GamePluginManager onStart,call obbloader onresume");
			ObbLoader.getInstance().onResume(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onStop");
		// Mirrors onStart: disconnects the downloader stub, or pauses the CDN loader, before the
		// activity stops.
		if (chl_gp) {
			if (null != mDownloaderClientStub) {
				android.util.Log.d(m_obbTag, "onStop : mDownloaderClientStub.disconnect");
				mDownloaderClientStub.disconnect(this);
			}
		}
		else{
			android.util.Log.d(m_obbTag, "chl : GamePluginManager onStop,call obbloader onpauce");
			ObbLoader.getInstance().onPauce();
		}
		super.onStop();
		WGPlatform.onStop();
	}

	@Override
	protected void onDestroy() {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onDestroy");
		super.onDestroy();
		WGPlatform.onDestory(this);
	}
	
	@Override 
    protected void onPause() { 
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onPause,chl_gp="+chl_gp);
		super.onPause(); 
		// Hides the notice UI while paused. onResume shows it again after a delay.
		NoticeUI.hiden();
		WGPlatform.onPause();
		msXPushActivity.stop(this);
		if(chl_gp == false)
		{
			android.util.Log.d(m_obbTag, "chl : GamePluginManager onPause,call obbloader pauce");
			ObbLoader.getInstance().onPauce();
		}
		AppEventsLogger.activateApp(this);
    } 
	
	@Override 
    public void onLowMemory() 
	{ 
        Log.d("LowMemory","OnLowMemory event!");
		// Sends TRIM_MEMORY_COMPLETE to Unity's WgPlatform object as the memory level, because
		// onLowMemory itself carries no level.
		UnityPlayer.UnitySendMessage("WgPlatform", "OnAndroidTrimMemeory",String.valueOf(TRIM_MEMORY_COMPLETE));
    } 
	
	public static void GameExit(int ret) {
		// Ends the process with ret as its exit status, without running the remaining lifecycle
		// callbacks.
		System.exit(ret);
	}

	public void ShowAlertDialog(String title, String info, String buttonText){
		final String titleStr = title;
		final String infoStr = info;
		final String buttonTextStr = buttonText;
		// Dialogs must be built on the UI thread, and callers may be on another thread, so the
		// work is posted with runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(GamePluginManager.this);
				builder.setMessage(infoStr);
				builder.setTitle(titleStr);
				builder.setPositiveButton(buttonTextStr,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

			            // Only closes the dialog. Nothing is reported back to Unity.
			            dialog.dismiss();
			            
					}
				});
				builder.create().show();
			}
		});
	}

	// Escape key: show the exit dialog unless it is already showing.
	public void onEscapeKeyDown() {

		// dialog stays null until the first exit dialog is built, so the first press always shows
		// one and later presses show none while it is visible.
		if ((dialog == null) || (!dialog.isShowing()))
			ShowExitAlertDialog("Tips", "Exit Game?", "OK", "Cancel");
	}

	public void ShowExitAlertDialog(String title, String info, String positiveText, String negativeText){
		final String titleStr = title;
		final String infoStr = info;
		final String positiveStr = positiveText;
		final String negativeStr = negativeText;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Tells Unity's Boot object to pause before the dialog appears.
				UnityPlayer.UnitySendMessage("Boot", "OnGamePause", "");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(GamePluginManager.this);
				builder.setMessage(infoStr);
				builder.setTitle(titleStr);
				builder.setPositiveButton(positiveStr, new ExitPositiveListener(this, positiveStr));
				builder.setNegativeButton(negativeStr, new ExitNegativeListener(this, negativeStr));
				builder.setOnKeyListener(new ExitKeyListener(this));

				// Stored in the field so onEscapeKeyDown sees it while it is showing. Touches
				// outside are ignored, so only the buttons or the key listener close it.
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			
		});
	}
			
	// Global temporary cache path for the Android SDK, set from Unity.
	private static  String unityTemporaryCachePath = "";

	public static void setUnityTemporaryCachePath(String path)
	{
		// Stores Unity's temporary cache path for Java code. temporaryCachePath returns "" until
		// Unity sets it.
		unityTemporaryCachePath = path;
	}
	
	public static String temporaryCachePath()
	{
		return unityTemporaryCachePath;
	}

	public static void reportAppsflyer(String eName, String openID)
	{
		AppsflyerHelper.getInstance().reportAFEvent(eName, openID);	
		Log.e("GO Java", "MainActivity reportAppsflyer start");
		
		// A null openID leaves the flag clear, so a later call with a real openID can still
		// register the push service.
		if(!xgOpenidRegisted && openID != null)
		{
			xgOpenidRegisted = true;
			msXPushActivity.regist(openID);
		}
		Log.e("GO Java", "MainActivity reportAppsflyer end");
	}
	
	
	public static void NotifyUnityWGInited() {
		// From now on, OnWakeupNotify sends wakeups to Unity at once. One that arrived earlier
		// must be fetched with GetWGWakeUpNotify.
		m_unityWGInited = true;
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : NotifyUnityWGInited" );
	}

	public static void WGLogin(final int platform) {
		LoginRet ret = new LoginRet();
		// Reads the stored login record. Its platform and flag decide which branch below runs.
		m_curPlatform = WGPlatform.WGGetLoginRecord(ret);
		Log.d(m_logTag, "GamePluginManager : WGLogin - recordPlatform="+m_curPlatform+",platform="+platform +",flag="+ret.flag);
		// Starts a new platform login in these cases: no stored platform (0), a stored platform
		// different from the requested one, or a stored flag among the listed codes. For example,
		// a record for platform 1 with a request for platform 8 takes this branch.
		if ((0 == m_curPlatform )||
			(m_curPlatform != platform )||
			(ret.flag == 1006) ||
			(ret.flag == 2008) ||
			(ret.flag == 1007) ||
			(ret.flag == 8004) ||
			(ret.flag == 4001) ||
			(ret.flag == -1))
		{
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGLogin, WGPlatform.WGLogin" );
			// Records the requested platform before the asynchronous result arrives through
			// MsdkCallback.OnLoginNotify.
			m_curPlatform  = platform;
			WGPlatform.WGLogin(EPlatform.getEnum(platform));
		}
		else if (ret.flag == 2007)
		{
			// Flag 2007 keeps the stored record and only refreshes the WeChat token instead of
			// starting a full login.
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGLogin, WGPlatform.WGRefreshWXToken" );
			WGPlatform.WGRefreshWXToken();
		}
		else
		{
			// Any other flag, such as 0 on the same platform, reuses the stored record and reports
			// it to Unity at once.
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGLogin, SendLoginResultToGame" );
			SendLoginResultToGame(ret);
		}
	}
	

	
	public static void WGLogout() {
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGLogout" );
		WGPlatform.WGLogout();
	}
	
	
	
	public static void WGBindingToWeChat()
	{
		Log.d(m_bindingTag, "bind : GamePluginManager WGBinding,binding to  wx");
		WGPlatform.WGBindToWechat();
	}

	
	public static void WGBindingToFaceBook()
	{
		Log.d(m_bindingTag, "bind : GamePluginManager WGBinding,binding to  fb");
		WGPlatform.WGBindToFacebook();
	}
	
	public static int GetWGLoginRecord() {
		LoginRet ret = new LoginRet();
		// Returns only the platform. The account fields are written to the log only.
		int nPlatform = WGPlatform.WGGetLoginRecord(ret);
		Log.d(m_logTag, "GamePluginManager : GetWGLoginRecord - nPlatform="+nPlatform+
			",openid="+ret.open_id+",userid="+ret.user_id+",uin="+ret.uin);
		return nPlatform;
	}
	

	public static boolean WGIsPlatformInstalledPlugin(int platform) {
		boolean ret;
		// Maps Unity's platform numbers: 1 is WeChat, 8 is Facebook, and every other value,
		// including unknown ones, checks QQ.
		if(platform == 1)//wechat 
			ret = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin);
		else if(platform == 8)
			ret = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Facebook);
		else
			ret = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ);
		return ret;
	}
	

	public static boolean WGIsPlatformSupportAPIPlugin(int platform) {
		boolean ret;
		// Same platform mapping as WGIsPlatformInstalledPlugin: 1 is WeChat, 8 is Facebook,
		// anything else is QQ.
		if(platform == 1)//wechat 
			ret = WGPlatform.WGIsPlatformSupportApi(EPlatform.ePlatform_Weixin);
		else if(platform == 8)
			ret = WGPlatform.WGIsPlatformSupportApi(EPlatform.ePlatform_Facebook);
		else
			ret = WGPlatform.WGIsPlatformSupportApi(EPlatform.ePlatform_QQ);
		return ret;
	}
	

	public static void WGRefreshWXTokenPlugin()
	{
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGRefreshWXTokenPlugin" );
		WGPlatform.WGRefreshWXToken();
	}
	

	public static void WGSendToQQPlugin(int scene, String title, String desc, String url, String imgUrl) {
		final eQQScene tmpscene;
		// Scene 1 shares to QZone; any other value shares to a QQ session.
		if ( 1 == scene )
		{
			tmpscene = eQQScene.QQScene_QZone;
		}
		else
		{
			tmpscene = eQQScene.QQScene_Session;
		}		
		// imgUrl's string length is passed as the length argument, so imgUrl must not be null.
		WGPlatform.WGSendToQQ(tmpscene,title,desc,url,imgUrl,imgUrl.length());
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToQQPlugin" );
	}


	public static void WGSendToQQGameFriend(int act,String openid,String title,String desc,String src,String turl,String ttext,String msdkExtInfo)
	{
		WGPlatform.WGSendToQQGameFriend(act,openid,title,desc,src,turl,ttext,msdkExtInfo);
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToQQGameFriend" );
	}
	
	
	/**
	 * Scene 1 shares the photo to QZone; any other value shares to a QQ session.
	 */
	public static void WGSendToQQWithPhotoPlugin(int scene, String path) {
		final eQQScene tmpscene;
		if ( 1 == scene )
		{
			tmpscene = eQQScene.QQScene_QZone;
		}
		else
		{
			tmpscene = eQQScene.QQScene_Session;
		}
		WGPlatform.WGSendToQQWithPhoto( tmpscene,  path);
		Log.d(m_logTag, "WGSendToQQWithPhotoPlugin Ok.");
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToQQWithPhotoPlugin Ok." );
	}
	

	public static void WGSendToWeixin(int scene, String title, String desc, String url, String mediaTagName, String thumbFileName) {
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixin" );
		final eWechatScene tmpscene;
		if ( scene == 0)
		{
			tmpscene = eWechatScene.WechatScene_Session;
		}
		else
		{
			tmpscene = eWechatScene.WechatScene_Timeline;
		}
		try
		{
			// Reads the asset thumbnail into a 30 KB buffer with a single read call.
			byte[] thumbData = new byte[30*1024];
			int thumbDataLen = 0;
			InputStream is = m_assetManager.open(thumbFileName);

			try
			{ 
				// read fills up to 30,720 bytes and returns how many it got, or -1 for an empty
				// asset. Only that count is passed as the thumbnail length.
				thumbDataLen = is.read(thumbData);
				WGPlatform.WGSendToWeixin(title, desc, mediaTagName, thumbData, thumbDataLen, "");
			}
			catch(Exception ex)
			{
				Log.e(m_logTag,ex.toString());
				UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixin Exception 1: " + ex.toString() );
			}
			// Closes the asset after the send or after a send failure. An exception from open
			// skips straight to the outer catch.
			is.close();
		}
		catch (Exception e)
		{
			Log.e(m_logTag, e.toString());
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixin Exception 2: " + e.toString() );
		}
	}
	
	/**
	 * Builds the WeChat request directly through the WeGame API instead of WGPlatform, so the
	 * message can carry a web page URL.
	 */
	public static void WGSendToWeixinWithUrl(int scene,
			  							    String title,
			  							    String desc,
			  							    String url,
			  							    String mediaTagName,
			  							    String thumbFileName) {
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithUrl" );
		final eWechatScene tmpscene;
		if ( scene == 0)
		{
			tmpscene = eWechatScene.WechatScene_Session;
		}
		else
		{
			tmpscene = eWechatScene.WechatScene_Timeline;
		}
		try
		{
			byte[] thumbData = new byte[30*1024];
			InputStream is = m_assetManager.open(thumbFileName);

			try
			{ 
				// A single read fills at most the 30 KB buffer, and the whole buffer becomes
				// msg.thumbData.
				is.read(thumbData);
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = desc;
				msg.thumbData = thumbData;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				LoginRet lr = new LoginRet();
				// The openId is filled in only when the stored login is WeChat. Any other login
				// sends an empty openId.
				WGPlatform.WGGetLoginRecord(lr);
				if (lr.platform == WeGame.WXPLATID) {
					req.openId = lr.open_id;
				} else {
					req.openId = "";
				}
				req.transaction = "msdkwebpage";
				req.message = msg;
				// The request takes the raw scene argument, not the mapped enum.
				req.scene = scene;

				WeGame.getInstance().api.sendReq(req);
			}
			catch(Exception ex)
			{
				Log.e(m_logTag,ex.toString());
				UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithUrl Exception 1: " + ex.toString() );
			}
			is.close();
		}
		catch (Exception e)
		{
			Log.e(m_logTag, e.toString());
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithUrl Exception 2: " + e.toString() );
		}
	}
	
	/**
	 * Takes the thumbnail from a file path instead of the assets. Files larger than the 30 KB
	 * buffer are refused.
	 */
	public static void MySendToWeixinWithUrl(int scene,
			  							    String title,
			  							    String desc,
			  							    String url,
			  							    String thumbFileName) {		
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : MySendToWeixinWithUrl" );
		final eWechatScene tmpscene;
		if ( scene == 0)
		{
			tmpscene = eWechatScene.WechatScene_Session;
		}
		else
		{
			tmpscene = eWechatScene.WechatScene_Timeline;
		}
		try
		{
			byte[] thumbData = new byte[30*1024];
			FileInputStream fs = null;
			File f = new File(thumbFileName);
			if (f.exists() == true)
			{
				int thumbDataLen = (int)f.length();
				// For example, a 40,000-byte image is larger than 30,720 bytes, so the share is
				// dropped with only a log line. A missing file is skipped without any message.
				if (thumbDataLen > thumbData.length) {
					Log.e(m_logTag, "MySendToWeixinWithUrl: image size > 30k");
					return;
				}

				try {
					fs = new FileInputStream(f);
					try {
						fs.read(thumbData);
						// The enum's val() passes the mapped scene number, together with the real
						// file length, to WeGame.
						WeGame.getInstance().sendToWeixinWithUrl(tmpscene.val(),
												title,
												desc,
												url,
												"",
												thumbData, thumbDataLen);
					} catch (Exception ex) {
						Log.e(m_logTag, ex.toString());
						UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : MySendToWeixinWithUrl Exception 1: "+ ex.toString());
					} finally {
						fs.close();
					}
				} catch (Exception e) {
					Log.e(m_logTag, e.toString());
					UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : MySendToWeixinWithUrl Exception 2: "+  e.toString());
				}
				Log.d(m_logTag, "MySendToWeixinWithUrl Ok.");
				UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : MySendToWeixinWithUrl Ok." );
			}
		}
		catch (Exception e)
		{
			Log.e(m_logTag, e.toString());
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithUrl Exception 3: " + e.toString() );
		}
	}
	
	/*
	WEChat friend game interface
	*/
	public static void WGSendToWXGameFriend(String fopenid,
											String title,
											String description,
											String thumb_media_id,
											String extinfo,
			  							    String media_tag_name) {
		Log.d(m_logTag, "WGSendToWXGameFriend thumb_media_id = "+thumb_media_id+", extinfo = "+extinfo
				+", media_tag_name = "+media_tag_name);
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWXGameFriend" );
		WGPlatform.WGSendToWXGameFriend(fopenid,title,description,extinfo,media_tag_name,thumb_media_id);
	}

	public static void WGSendToWeixinWithPhoto(int scene, String mediaTagName, String screenShootFilePath) {
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithPhoto" );
		final eWechatScene tmpscene;
		if ( scene == 0)
		{
			tmpscene = eWechatScene.WechatScene_Session;
		}
		else
		{
			tmpscene = eWechatScene.WechatScene_Timeline;
		}
		// A missing file is skipped without any message to Unity.
		File f = new File(screenShootFilePath);
		if ( f.exists() == true )
		{
			int imgDataLen = (int)f.length();
			// The buffer is sized to the whole file, so the image is sent without a size limit.
			// The long length is cast to int.
			byte[] imgData = new byte[imgDataLen];
			FileInputStream fs = null;
			try {
				fs = new FileInputStream( f);
				try {
					fs.read( imgData);
					WGPlatform.WGSendToWeixinWithPhoto( tmpscene, mediaTagName, imgData, imgDataLen, "", "WECHAT_SNS_JUMP_APP");
				} catch (Exception ex) {
					Log.e(m_logTag,ex.toString());
					UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithPhoto Exception 1: " + ex.toString() );
				} finally {
					fs.close();
				}
			} catch (Exception e) {
				Log.e(m_logTag,e.toString());
				UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithPhoto Exception 2: " + e.toString() );
			}
			Log.d(m_logTag, "WGSendToWeixinWithPhoto Ok.");
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithPhoto Ok." );
		}
		
	}
	
	
	/**
	 * Sends the full image plus a JPEG thumbnail whose longer side is 200 pixels, through the
	 * WeChat API directly instead of WGPlatform.
	 */
	public static void MySendToWeixinWithPhoto(int scene, String mediaTagName, String screenShootFilePath) {
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithPhoto" );
		final eWechatScene tmpscene;
		if ( scene == 0)
		{
			tmpscene = eWechatScene.WechatScene_Session;
		}
		else
		{
			tmpscene = eWechatScene.WechatScene_Timeline;
		}
		File f = new File(screenShootFilePath);
		if ( f.exists() == true )
		{
			int imgDataLen = (int)f.length();
			byte[] imgData = new byte[imgDataLen];
			FileInputStream fs = null;
			try {
				fs = new FileInputStream( f);
				try {
					fs.read( imgData);
					
					// An empty file returns here. The finally block still closes the stream.
					if(imgDataLen == 0)
					{
						Logger.e("imgData should NOT BE NULL and imgDataLen !== 0");
						return;
					}

					Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgDataLen);

					// decodeByteArray returns null for bytes it cannot decode as an image.
					if(bmp == null)
					{
						Logger.e("imgData decode to bmp error!");
						return;
					}
					// 缩略图
			        final int THUMB_SIZE = 200;
			        Bitmap thumbBmp =null;
			        float current_width = bmp.getWidth();
			        float current_height = bmp.getHeight();
			        int target_width = THUMB_SIZE;
			        int target_height = THUMB_SIZE;
			        // Scales the longer side to 200 and keeps the aspect ratio. 1920x1080 gives
			        // target_height (int)(200*0.5625)=112, so 200x112. 720x1280 gives 112x200. A
			        // square image falls to the else branch and becomes 200x200.
			        if(current_width > current_height)
			        {
			        	target_height = (int)(target_width*(current_height/current_width));
			        	thumbBmp = Bitmap.createScaledBitmap(bmp, target_width, target_height, true);
			        }
			        else
			        {
			        	target_width = (int)(target_height*(current_width/current_height));
			        	thumbBmp = Bitmap.createScaledBitmap(bmp, target_width, target_height, true);
			        }
			        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			        // Quality 90 JPEG keeps the thumbnail bytes much smaller than the full bitmap.
			        thumbBmp.compress(format, 90, byteStream);

			        // The full-size bitmap is the shared image. Only thumbData uses the scaled
			        // copy.
			        WXImageObject wxImg = new WXImageObject(bmp);

			        WXMediaMessage msg = new WXMediaMessage();
			        msg.mediaObject = wxImg;
			        msg.thumbData = byteStream.toByteArray();
			        
			        msg.mediaTagName = mediaTagName;
			        
			        Logger.d("imgData "+ imgData.length);
			        Logger.d("thumbData "+ byteStream.toByteArray().length);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					LoginRet lr = new LoginRet();
					WGPlatform.WGGetLoginRecord(lr);
					// Unlike WGSendToWeixinWithUrl, the openId is taken from the stored record
					// whatever its platform.
					req.openId = lr.open_id;
					req.transaction = "msdkwebpage";
					req.message = msg;
					req.scene = scene;
					Logger.d("WGSendToWinxinsendReq with openid  " + req.openId);
					boolean isSendReqSucc = WeGame.getInstance().api.sendReq(req);
					Logger.d("WGSendToWeixin isSendReqSucc: " + isSendReqSucc);
				} catch (Exception ex) {
					Log.e(m_logTag,ex.toString());
					UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithPhoto Exception 1: " + ex.toString() );
				} finally {
					fs.close();
				}
			} catch (Exception e) {
				Log.e(m_logTag,e.toString());
				UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithPhoto Exception 2: " + e.toString() );
			}
			Log.d(m_logTag, "WGSendToWeixinWithPhoto Ok.");
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGSendToWeixinWithPhoto Ok." );
		}
		
	}
	
	// FB相关接口
	public static void WGFBInviteFriends(String title,String desc) {
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGFBInviteFriends" );
		try
		{
			// Exceptions from MSDK are logged and sent to Unity's log channel instead of reaching
			// the caller.
			WGPlatform.WGFBInviteFriends(title, desc);
		}
		catch(Exception e)
		{
			Log.e(m_logTag,e.toString());
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGFBInviteFriends Exception 1: " + e.toString() );
		}
	}

	public static void WGFBSharePhoto(String path) {
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGFBSharePhoto" );
		// Reads the whole file and passes the bytes to MSDK. A missing file does nothing.
		File f = new File(path);
		if (f.exists() == true)
		{
			int size = (int) f.length();
			byte[] imgData = new byte[size];
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(f);
				try {
					fs.read(imgData);
					WGPlatform.WGFBSharePhoto(imgData);
				} catch (Exception ex) {
					Log.e(m_logTag, ex.toString());
					UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGFBSharePhoto Exception 1: "+ ex.toString());
				} finally {
					fs.close();
				}
			} catch (Exception e) {
				Log.e(m_logTag, e.toString());
				UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGFBSharePhoto Exception 2: "+  e.toString());
			}
			Log.d(m_logTag, "WGFBSharePhoto Ok.");
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGFBSharePhoto Ok." );
		}
	}
	
	public static void WGFBSendItemToFriend(String itemId, String userId, String title,String message) {
		Log.d(m_logTag, "WGFBSendItemToFriend itemId = "+itemId+", title = "+title+", message = "+message);
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGFBSendItemToFriend" );
		try
		{
			// Passes itemId, userId, title and message straight to MSDK. Failures are only logged.
			WGPlatform.WGFBSendItemToFriend(itemId,userId,title,message);
		}
		catch(Exception e)
		{
			Log.e(m_logTag,e.toString());
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGFBSendItemToFriend Exception 1: " + e.toString() );
		}
	}
	
	protected static void SendLoginResultToGame(LoginRet ret) {
		Log.d(m_logTag, "GamePluginManager SendLoginResultToGame ret.flag="+ret.flag);
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : SendLoginResultToGame" );
		// Flags 0 and 2005 count as success. In that case desc is replaced with "Success" and each
		// token is sent before the summary message.
		if ((ret.flag == 0) || (ret.flag == 2005))
		{
			ret.desc = "Success";
			for (int i = 0; i < ret.token.size(); ++i)
			{
				TokenRet tr = ret.token.elementAt(i);
				// Token values are not written to the logs.
				Log.d(m_logTag, String.valueOf(tr.type) + ",***," + String.valueOf(tr.expiration));
				UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : SendLoginResultToGame : " + String.valueOf(tr.type) + ",***," + String.valueOf(tr.expiration));

				// Each token goes to Unity as its own TokenResponse message in the form
				// type,value,expiration, so every token arrives before MsdkAuthorResponse.
				UnityPlayer.UnitySendMessage("WgPlatform", "TokenResponse", String.valueOf(tr.type) + "," + tr.value + "," + String.valueOf(tr.expiration) );
			}
		}

		// Eight comma-joined fields in this order: flag, desc, platform, open_id, user_id, pf,
		// pf_key, uin. WGSetLoginRecord parses the same order.
		String str = String.valueOf(ret.flag) + "," + ret.desc + "," + String.valueOf(ret.platform) + "," + ret.open_id + "," +
							  ret.user_id + "," + ret.pf + "," + ret.pf_key + "," + ret.uin;
		Log.d(m_logTag, str);
		
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : SendLoginResultToGame MsdkAuthorResponse : " + str );
		UnityPlayer.UnitySendMessage("WgPlatform", "MsdkAuthorResponse", str);
	}
	
	protected static void SendBoundResultToGame(LoginRet requestRet, LoginRet respondRet) {
		Log.d(m_logTag, "binding : GamePluginManager SendBoundResultToGame respondRet.flag=" + respondRet.flag);

		// Commas in desc become semicolons so each record keeps exactly eight comma-separated
		// fields. The request and response records are then joined by '|'.
		String requestStr = String.valueOf(requestRet.flag) + "," + requestRet.desc.replaceAll(",", ";") + "," + String.valueOf(requestRet.platform) + "," + requestRet.open_id + "," +
				requestRet.user_id + "," + requestRet.pf + "," + requestRet.pf_key + "," + requestRet.uin;

		String respondStr = String.valueOf(respondRet.flag) + "," + respondRet.desc.replaceAll(",", ";") + "," + String.valueOf(respondRet.platform) + "," + respondRet.open_id + "," +
				respondRet.user_id + "," + respondRet.pf + "," + respondRet.pf_key + "," + respondRet.uin;
		String par = requestStr+"|"+respondStr;
		// Tokens are sent only for a successful response (flag 0 or 2005), each as a
		// BindingTokenResponse, before MsdkBindingResponse.
		if ((respondRet.flag == 0) || (respondRet.flag == 2005))
		{
			for (int i = 0; i < respondRet.token.size(); ++i) 
			{
				TokenRet token = respondRet.token.get(i);
				String strToken = String.valueOf(token.type) + "," + token.value + "," + String.valueOf(token.expiration);
				// Token values are not written to the logs.
				Log.d(m_logTag, "binding : GamePluginManager SendBoundResultToGame strToken=" + String.valueOf(token.type) + ",***," + String.valueOf(token.expiration));
				UnityPlayer.UnitySendMessage("WgPlatform", "BindingTokenResponse", strToken);
			}
		}
		Log.d(m_logTag, "binding : GamePluginManager SendBoundResultToGame par=" + par);
		UnityPlayer.UnitySendMessage("WgPlatform", "MsdkBindingResponse",par);
	}
	
	public static String GetWGWakeUpNotify() {
		// Read and clear: a second call returns "" until another early wakeup is buffered.
		String notify = m_wakeUpNotifyStr;
		m_wakeUpNotifyStr = "";
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : GetWGWakeUpNotify : " + notify );
		return notify;
	}
	

	public static void	WGOpenUrl(String url) {
		UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : WGOpenUrl : " +  url);
		// URLs prefixed with ALICE: open in the in-app web view with the first prefix removed, so
		// ALICE:page opens page. Other URLs go to whatever app handles ACTION_VIEW.
		if (url.startsWith("ALICE:")) {
			String tempUrl = url.replaceFirst("ALICE:", "");
			OpenAliceWebView(tempUrl);
		}
		else {
			try {
				// Open URL
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Exceptions, such as no app being able to handle the URL, are printed and
				// swallowed.
				s_activityInstance.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static public void WGFeedback(String game, String txt) {
		WGPlatform.WGFeedback(txt);
	}

	static public void WGReportEvent(String eventID,String key,String value,int isRealTime){
		// An isRealTime of 1 means true; any other value, including 0, means false. The single key
		// and value become a one-entry map.
		HashMap<String,String> params = new HashMap<String,String>();
		params.put(key, value);
		WGReportEvent(eventID, params, isRealTime == 1);
	}
	
	static public void WGReportEvent(String eventID,HashMap<String,String> params,boolean isRealTime){
		// A null map is replaced by an empty one, so only the default fields are reported.
		if(params == null){
			params = new HashMap<String,String>();
		}
		// Default properties added to every reported event.
		params.put("time", WeGameToolsEx.getTimeInfo());
		params.put("osVersion",DeviceUtils.getVersionRelease());
		params.put("gameVersion",WeGameToolsEx.getVersionName(GPM_this));
		params.put("networkType",NetworkTypeHelper.getNetWorkTypeString(GPM_this));
		// Needs GPM_this, so events can be reported only after onCreate has run.
		params.put("androidId",Settings.Secure.getString(GPM_this.getContentResolver(), Settings.Secure.ANDROID_ID));
		WGPlatform.WGReportEvent(eventID, params, isRealTime);
	}	

	private void InitPlatformSDK(Bundle savedInstanceState) {
		try 
		{
			// Fills the base info, initialises WGPlatform with this activity, then registers
			// MsdkCallback and SaveUpdateCallback to receive login, share, wakeup and update
			// results. Exceptions are only logged, and the activity continues without MSDK.
			MsdkBaseInfo baseInfo = new MsdkBaseInfo();
			baseInfo.qqAppId = "";
			baseInfo.qqAppKey = "";
			baseInfo.wxAppId = "YOUR_WX_APP_ID";
			baseInfo.wxAppKey = "YOUR_WX_APP_KEY";
			baseInfo.fbAppId = "YOUR_FB_APP_ID";
			baseInfo.fbAppKey = "YOUR_FB_APP_KEY";
			baseInfo.qkAppId = "YOUR_QK_APP_ID";
			baseInfo.qkAppKey = "YOUR_WX_APP_KEY";
			baseInfo.offerId = "YOUR_MIDAS_OFFER_ID";
			baseInfo.buglyId = "YOUR_BUGLY_APP_ID";
			baseInfo.mtaKey = "YOUR_MTA_KEY";
			WGPlatform.Initialized(this, baseInfo, savedInstanceState);
			WGPlatform.WGSetObserver(new MsdkCallback());
			WGPlatform.WGSetSaveUpdateObserver(new SaveUpdateCallback());
		} 
		catch (Exception e) 
		{
			Log.e(m_logTag, e.toString());
		}
	}
	
	private void InitXGPush() {
		try 
		{
			Log.d("mainActivity","MainActivity new XPushActivity");
			// Registers push without an account here. reportAppsflyer later registers the push
			// service again with the openID.
			msXPushActivity = new XPushActivity(this);
			msXPushActivity.regist();
			
			// Tags the device as versionName.versionCode. For example, name 1.2.0 and code 14 give
			// 1.2.0.14. Both values are read through s_activityInstance.
			String versionTag = GamePluginManager.GetAppVersion() + "." + GamePluginManager.GetVersionCode();
			msXPushActivity.setTag(this, versionTag);
		} 
		catch (Exception e) 
		{
			Log.e(m_logTag, e.toString());
		}
	}
	
	private void InitAppsflyer() {
		try 
		{
			// The helper gets the application context so later reportAFEvent calls can use it.
			// Tracking starts once the key is set.
			AppsflyerHelper.getInstance().setContext(getApplicationContext());
			AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
			AppsFlyerLib.sendTracking(getApplicationContext());
		} 
		catch (Exception e) 
		{
			Log.e(m_logTag, e.toString());
		}
	}

	public void SetCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
		// The Handler binds to the looper of the calling thread, which is the UI thread when
		// called from onCreate. Each call replaces the previous handler.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					LaunchWebView(msg);
					break;
				}
			}
		};
	}
	
	public static void LaunchWebViewPlugin(String url) {
		// Can be called from any thread. The URL travels as msg.obj with what 1 and is opened by
		// LaunchWebView on the handler's thread. It throws NullPointerException if
		// SetCurrentActivity has never run.
		Message msg = mHandler.obtainMessage(1, url);
		mHandler.sendMessage(msg);
	}
	
	private void LaunchWebView(Message msg) {
		String url = (String)msg.obj;
		NoticeUI.unityShow(url);
	}
	

	public static int WGGetChannelID() {
		// Falls back to 1001 when the channel string is missing or is not a number.
		int i = 1001;
		try 
		{
			i = Integer.parseInt(WGPlatform.WGGetChannelId());
		} 
		catch (Exception e) { }
		return i;
	}
	
	public static void WGShowNotice(int type, String scene){
		WGPlatform.WGShowNotice(scene);
	}
	
	public static void WGHideScrollNotice(){
		WGPlatform.WGHideScrollNotice();
	}
	
	public static Vector<NoticeInfo> GetNoticeInfo(int type, String scene){
		// type must be a valid eMSG_NOTICETYPE index, because values()[type] runs outside the try.
		// If MSDK throws, an empty vector is returned.
		eMSG_NOTICETYPE noticetype = eMSG_NOTICETYPE.values()[type];
		Vector<NoticeInfo> result = new Vector<NoticeInfo>();
		try
		{
			result = WGPlatform.WGGetNoticeData(scene);
		}
		catch (Exception e) { }
		return result;
	}
	
	public static void WGStartSaveUpdate(){
		
		Log.d(m_logTag, "WGStartSaveUpdate");
	}
	
	public static void WGStartCommonUpdate(){
	}
	
	public static void WGCheckNeedUpdate(){
		WGPlatform.WGCheckNeedUpdate();
	}
	
	/**
	 * Forwards each update callback to Unity's WgPlatform object under the callback's own name,
	 * with the fields comma-joined in parameter order. For example, 5 of 10 bytes gives "5,10".
	 */
	class SaveUpdateCallback extends WGSaveUpdateObserver{
		@Override
        public void OnCheckNeedUpdateInfo(long newApkSize, String newFeature, long patchSize, int status, String updateDownloadUrl, int updateMethod){
			String msg = newApkSize + "," + newFeature + "," + patchSize + "," + status + "," + updateDownloadUrl + "," + updateMethod;
			UnityPlayer.UnitySendMessage("WgPlatform", "OnCheckNeedUpdateInfo",msg);
			Log.d(m_logTag, "SaveUpdateCallback: OnCheckNeedUpdateInfo " + msg);
		}
		
		@Override
		public void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen){
			String msg = receiveDataLen + "," + totalDataLen;
			UnityPlayer.UnitySendMessage("WgPlatform", "OnDownloadAppProgressChanged",msg);
			Log.d(m_logTag, "SaveUpdateCallback: OnDownloadAppProgressChanged " + msg);
		}
		
		@Override
		public void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg){
			String msg = state + "," + errorCode + "," + errorMsg;
			UnityPlayer.UnitySendMessage("WgPlatform", "OnDownloadAppStateChanged",msg);
			Log.d(m_logTag, "SaveUpdateCallback: OnDownloadAppStateChanged " + msg);
		}
		
		@Override
		public void OnDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen){
			String msg = url + "," + receiveDataLen + "," + totalDataLen;
			UnityPlayer.UnitySendMessage("WgPlatform", "OnDownloadYYBProgressChanged",msg);
			Log.d(m_logTag, "SaveUpdateCallback: OnDownloadYYBProgressChanged " + msg);
		}
		
		@Override
		public void OnDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg){
			String msg = url + "," + state + "," + errorCode + "," + errorMsg;
			UnityPlayer.UnitySendMessage("WgPlatform", "OnDownloadYYBStateChanged",msg);
			Log.d(m_logTag, "SaveUpdateCallback: OnDownloadYYBStateChanged " + msg);
		}
		
	}

	
	/**
	 * Observer registered in InitPlatformSDK. Login and bind results are turned into strings by
	 * the static senders. Share and wakeup results go to Unity directly, and the other callbacks
	 * are only logged.
	 */
	class MsdkCallback implements WGPlatformObserver {
		@Override
		public void OnLoginNotify(LoginRet ret) {
			Log.d(m_logTag, "GamePluginManager OnLoginNotify ret.flag="+ret.flag);
			String str = String.valueOf(ret.flag);
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : OnLoginNotify : " + str );
			SendLoginResultToGame(ret);
		}

		@Override
		public void OnBindNotify(LoginRet requestRet, LoginRet respondRet) {
			Log.d(m_logTag, "GamePluginManager OnBindNotify requestRet.flag=" + requestRet.flag + ",respondRet.flag=" + respondRet.flag);
			String str1 = String.valueOf(requestRet.flag);
			String str2 = String.valueOf(respondRet.flag);
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : OnBindNotify : " + str1 + "," + str2);
			SendBoundResultToGame(requestRet, respondRet);
		}

		@Override
		public void OnShareNotify(ShareRet ret) {
			String str = String.valueOf(ret.flag);
			UnityPlayer.UnitySendMessage("WgPlatform", "ShareResponse", str);
			Log.d(m_logTag, "OnShareNotify : ret = " + str);
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : OnShareNotify : " + str );
		}
		
		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			// Five fields: flag, platform, the literal wxcode, media tag name and open_id.
			String str = String.valueOf(ret.flag) + "," + String.valueOf(ret.platform) + "," + "wxcode" + "," + ret.media_tag_name + "," + ret.open_id;
			Log.d(m_logTag, "OnWakeupNotify : ret = " + str);
			Log.d(m_logTag, "m_unityWGInited: " + m_unityWGInited);
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : OnWakeupNotify : ret = " + str );
			UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : OnWakeupNotify : m_unityWGInited = " + m_unityWGInited );
			// Before Unity is ready, only the latest wakeup is kept, and GetWGWakeUpNotify
			// delivers it later.
			if (m_unityWGInited) {
				UnityPlayer.UnitySendMessage("WgPlatform", "WakeupResponse", str);
				UnityPlayer.UnitySendMessage("WgPlatform", "SendMsdkLog", "MSDK Log : OnWakeupNotify : WakeupResponse = " + str );
			} else {
				m_wakeUpNotifyStr = str;
			}
		}
		
		private void logCallbackRet(CallbackRet cr) 
		{
			Log.d(m_logTag, cr.toString() + ":flag:" + cr.flag);
			Log.d(m_logTag, cr.toString() + "desc:" + cr.desc);
			Log.d(m_logTag, cr.toString() + "platform:" + cr.platform);
		}
		@Override
		public void OnRelationNotify(RelationRet relationRet) {
			Log.d(m_logTag, "OnRelationNotify" + relationRet);

		}

		@Override
		public void OnLocationNotify(RelationRet relationRet) {
			Log.d(m_logTag, "OnLocationNotify" + relationRet);
		}

		@Override
		public void OnLocationGotNotify(LocationRet locationRet) {
			Log.d(m_logTag, "OnLocationNotify" + locationRet);
		}

		@Override
		public void OnFeedbackNotify(int flag, String desc) {
			Log.d(m_logTag, String.format(Locale.CHINA, "flag: %d; desc: %s;", flag , desc));
		}
		
		@Override
		public String OnCrashExtMessageNotify() 
		{
			Log.d(m_logTag, String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));

			Date nowTime = new Date();
			// Returns text stamped with the current local time in the pattern yyyy-MM-dd hh:mm:ss.
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			
			return "Upload extra crashing message on " + time.format(nowTime);
		}
		

	}

	public static boolean copyFile(String sourceFilename,String targetFilename)
	{
		// Copies an asset to a file path in 1 KB chunks. It returns false when the target has no
		// parent folder, has less than 100 MB free, or when any exception occurs, including a
		// missing asset.
		boolean bCopy = false;
		// sourceFilename is the name of an asset.
		Log.d("Alice", "sourceFilename=" + sourceFilename + ", targetFilename=" + targetFilename);
		try
		{
			// Check that the target folder exists and has enough free space.
	        File f = new File(targetFilename);
	        f = f.getParentFile();
	        if (f == null)
	        {
	        	Log.d("Alice", "return false because no parent file");
	        	return false;
	        }
	        Log.d("Alice", "target path = " + f.getAbsolutePath());
	        Log.d("Alice", "target available memory = " + String.valueOf(getAvailableMemorySize(f.getAbsolutePath())));
            // getAvailableMemorySize reports whole MB, so 99.9 MB free rounds down to 99 and the
            // copy is refused.
            if (getAvailableMemorySize(f.getAbsolutePath()) < 100)
            {
            	Log.d("Alice", "return false because no enough space");
            	return false;
            }
			// The output file is created only after the space check, so a refused copy leaves
			// nothing at the target.
			InputStream inputStream = m_assetManager.open(sourceFilename);
			try {
				FileOutputStream fos = new FileOutputStream(targetFilename);
				try {
					int length;
					byte[] buffer = new byte[1024];
					while((length = inputStream.read(buffer)) > 0)
					{
						fos.write(buffer, 0, length);
					}
					fos.flush();
				} finally {
					fos.close();
				}
			} finally {
				inputStream.close();
			}
			// Reached only after both streams have been flushed and closed without an exception.
			bCopy = true;
			return true;
		}
		catch (Exception e) { 
			Log.d("Alice", "return false because exception " + e.toString());
			// bCopy is still false here, because every exception occurs before it is set.
			return bCopy; 
		}
	}

	// Free space at the given path in MB.
	public static int getAvailableMemorySize(String path)
	{
		int freeSize = 0;
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// For example, 25,600 available blocks of 4,096 bytes are 104,857,600 bytes; dividing by
		// 1024 twice gives 100 MB. The product is computed as a long and only the result is cast
		// to int.
		freeSize = (int) (availableBlocks * blockSize / 1024 / 1024);

		return freeSize;
	}
	public static void OpenAliceWebView(String url) {
		// Requires s_activityInstance. The URL is passed under the key webUrl and the transition
		// animation is suppressed.
		Intent intent = new Intent(s_activityInstance, AliceWebView.class);
		Bundle bundle = new Bundle();
		bundle.putString("webUrl", url);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		s_activityInstance.startActivity(intent);
	}
	
	public static String GetAppVersion() {
		String versionName = "";
        try {
            // Returns "" if the package lookup fails.
            PackageInfo pi = s_activityInstance.getPackageManager().getPackageInfo(s_activityInstance.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return versionName;
	}
	
	public static int GetVersionCode() {
		int versionCode = 0;
        try {
            // Returns the installed package's versionCode, or 0 on failure. This differs from
            // getVersionCode, which returns the VERSION_CODE constant as a string.
            PackageInfo pi = s_activityInstance.getPackageManager().getPackageInfo(s_activityInstance.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return versionCode;
	}
	
	public static void InitMidas(int platId, String userID, String userKey, String pf, String pfKey) {
		{
			Log.d(m_obbTag, "chl : GamePluginManager InitMidas PAY_EVN = "+PAY_EVN);
	    	// Starts the Midas pay helper with the account values from Unity and the PAY_EVN
	    	// environment. It needs s_activityInstance, so it runs only after onCreate.
	    	MidasOverseasPayHelper.init(s_activityInstance, platId, userID, userKey, pf, pfKey, "YOUR_MIDAS_OFFER_ID", PAY_EVN, true);
		}
	}
	
	private void InitSendMail() {
		SendMail.init(s_activityInstance);
	}
	
	// OBB download code from Google Play (begin)
	private IDownloaderService mRemoteService;
	/**
	 * Created in onCreate for the Google Play downloader. It is connected and disconnected only
	 * when chl_gp is set.
	 */
	private IStub mDownloaderClientStub;

	@Override
	public void onServiceConnected(Messenger messenger) {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onServiceConnected Messenger");
		// Builds a proxy to the downloader service and hands back the stub's messenger, so the
		// service can report state and progress to this activity.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}
	
	@Override
	public void onDownloadStateChanged(int newState) {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onDownloadStateChanged state="+newState);
		// Only completion is handled. Validation runs one second later on the main looper.
		switch (newState) {
		case IDownloaderClient.STATE_COMPLETED:
			new Handler(Looper.getMainLooper())
					.postDelayed(new Runnable() {

						@Override
						public void run() {
							 validateXAPKZipFiles();
						}
					}, 1000);
			break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onDownloadProgress total="+progress.mOverallTotal+", current="+progress.mOverallProgress);
		// Progress reaches Unity through obbDownLoadProgress in the same format as the CDN path.
		obbDownLoadProgress(progress);
	}
	
	private static void lauchGPObbDownload() {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager lauchGPObbDownload ...");
		try {
			Intent launchIntent = GPM_this.getIntent();
			// The PendingIntent reopens this activity with the original launch action and
			// categories and is given to the downloader service.
			Intent intentToLaunchThisActivityFromNotification = new Intent(GPM_this, GPM_this.getClass());
			intentToLaunchThisActivityFromNotification.setPackage("com.tencent.go");
			// NEW_TASK together with CLEAR_TOP brings back the existing activity instead of
			// stacking a new one.
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}

			PendingIntent pendingIntent = PendingIntent.getActivity(GPM_this, 0, intentToLaunchThisActivityFromNotification,
					PendingIntent.FLAG_UPDATE_CURRENT);	
			
			android.util.Log.d(m_obbTag, "chl : GamePluginManager lauchOBBDownload startDownloadServiceIfRequired");
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(GPM_this, pendingIntent,
					SampleDownloaderService.class);
			android.util.Log.d(m_obbTag, "chl : GamePluginManager lauchOBBDownload startDownloadServiceIfRequired startResult = "+startResult);
			// When no download is needed, completion is reported at once without running
			// validateXAPKZipFiles.
			if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
			{
				android.util.Log.d(m_obbTag, "chl : GamePluginManager lauchOBBDownload no download needs. completed = true");
				isCompleted(true);
			}
		} catch (PackageManager.NameNotFoundException e) {
			android.util.Log.e(m_obbTag, "chl : GamePluginManager lauchOBBDownload : Cannot find own package!");
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void notifyTopBar(int status, String percent) {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager notifyTopBar(), state="+status);
		
		String cMsg = "Assets downloading " + percent;
		boolean go = false;
		// Only statuses 2 and 3 post a notification. Each one uses id 1, so every update replaces
		// the previous one, and tapping it opens GamePluginManagerGo.
		if (status == 2 || status == 3)
			go = true;
		if (go) {
			android.util.Log.d(m_obbTag, "chl : GamePluginManager notifyTopBar(), go = true");

			Intent intent = new Intent(this, GamePluginManagerGo.class);
			PendingIntent pi = PendingIntent.getActivity(this, 1, intent, 0);

			Notification noti = new Notification.Builder(getApplicationContext()).setContentTitle("Wind Saga")
					.setContentText(cMsg).setTicker("Wind Saga")
					.setSmallIcon(R.drawable.app_icon).setContentIntent(pi).build();

			NotificationManager noteManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			noteManager.notify(1, noti);
			android.util.Log.d(m_obbTag, "chl : GamePluginManager notifyTopBar(), done!");
		}
	}

	@Override
	public void onObbDownloadStateChange(int state, String msg) {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager onObbDownloadStateChange(), state="+state+",msg="+msg);
		// Handles the loader's states. 2 reports the start, 3 reports the time and validates, 4
		// starts a new CDN load, 7 and 9 report a failure and offer a retry, 5 asks to continue
		// without Wi-Fi, and 8 reports low storage. Other states are only logged.
		switch (state) {
		case 2:
			reportObbDownloadStart();
			break;
		case 3:
			// The download time is reported before validation, which runs one second later, as on
			// the Google Play path.
			reportObbDownloadTime();
			new Handler(Looper.getMainLooper())
			.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					 validateXAPKZipFiles();
				}
			}, 1000);
			break;
		case 4:
			lauchCDNObbDownload();
			break;
		case 7:
			reportObbDownloadFail("STATE_NETWORK_ERROR");
			showAlertDialog_network_error();
			break;
		case 9:
			reportObbDownloadFail("STATE_NETWORK_TIMEOUT");
			showAlertDialog_network_Timeout();
			break;
		case 5:
			showAlertDialog_cdn_wifiDisabled();
			break;
		case 8:
			showAlertDialog_space_notEnough();
			break;
		}

	}
	private void showAlertDialog_network_Timeout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Retry resumes the CDN loader from the same activity, and the dialog closes
				// itself.
				AlertDialog.Builder builder = new AlertDialog.Builder(GamePluginManager.this);
				builder.setMessage("Network Timeout!");
				builder.setTitle("Tip");
				builder.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						android.util.Log.d(m_obbTag, "chl : GamePluginManager showAlertDialog_network_Timeout,call obbloader onresume");
						ObbLoader.getInstance().onResume(GamePluginManager.this);
			            dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		
	}
	private void showAlertDialog_space_notEnough() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Retry resumes the CDN loader after the user has freed storage.
				AlertDialog.Builder builder = new AlertDialog.Builder(GamePluginManager.this);
				builder.setMessage("Device storage is not enough.Delete some items");
				builder.setTitle("Tip");
				builder.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						android.util.Log.d(m_obbTag, "chl : GamePluginManager showAlertDialog_space_notEnough,call obbloader onresume");
						ObbLoader.getInstance().onResume(GamePluginManager.this);
			            dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}
	private void showAlertDialog_network_error() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// YES resumes the CDN loader, trying the download again.
				AlertDialog.Builder builder = new AlertDialog.Builder(GamePluginManager.this);
				builder.setMessage("Network invalid,please take a check and try?");
				builder.setTitle("Tip");
				builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						android.util.Log.d(m_obbTag, "chl : GamePluginManager showAlertDialog_network_error,call obbloader onresume");
						ObbLoader.getInstance().onResume(GamePluginManager.this);
			            dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		
	}

	private void showAlertDialog_cdn_wifiDisabled() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// YES lets the loader continue without the Wi-Fi requirement. The dialog has no
				// negative button.
				AlertDialog.Builder builder = new AlertDialog.Builder(GamePluginManager.this);
				builder.setMessage("Current network type is not WIFI,continue to download?");
				builder.setTitle("Tip");
				builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

			            ObbLoader.getInstance().start_withoutWifi();
			            dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}
	
	private void ShowAlertDialog_cdn_downloadException() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(GamePluginManager.this);
				builder.setMessage("Download source error,please check your network,try again?");
				builder.setTitle("Tip");
				builder.setPositiveButton("YES", new ConfirmDialogListener(this));
				builder.create().show();
			}
		});
	}

	@Override
	public void onObbDownloadProgress(long total, long current, long speed) {
		// Sends the fraction, total, current and speed to Boot, separated by '|'. For example, 50
		// of 200 bytes gives 0.25|200|50|speed. A total of 0 gives NaN or Infinity instead of an
		// exception.
		float percent = ((float) current) / total;
		UnityPlayer.UnitySendMessage("Boot", "OnObbPrepareProgress", String.valueOf(percent) + "|" + String.valueOf(total) + "|" + String.valueOf(current) + "|" + String.valueOf(speed));
	}
	
	static void lauchCDNObbDownload() {
		// Name of the main file; it embeds OBB_VERSION.
		String fileName = "main.14545.com.tencent.go.obb";
		// Clears helper data under the old root before the new load begins.
		ObbHelper.cleanObbHelper(GPM_this, rootPath, OBB_VERSION);
		ObbLoader.getInstance().load(GPM_this /* activity */, GPM_this, fileName, getXAPKFileSize(true));
		// The root path is located again once the download has finished.
		rootPath = "";
	}
	public static String getVersionCode() {
		return String.valueOf(VERSION_CODE);
	}
	public static String getObbVersion() {
		return String.valueOf(OBB_VERSION);
	}

	// Provides the application folder for Unity.
	public static String getObbSaveFolder() {
		
		// Prefers the cached rootPath. Otherwise it uses the root of ObbLoader's save path, overridden
		// by any entry found on disk, with the last one found taking precedence.
		String _rootPath;
		// A cached rootPath wins. Otherwise the loader's save path is used with the expansion
		// subfolder for this package removed.
		if (rootPath.length() > 0)
		{
			_rootPath = rootPath;
		}
		else
			_rootPath = ObbLoader.getInstance().getSavePath().replace(ObbHelper.EXP_PATH + GPM_this.getPackageName(), "");

		//try getting internal storage path.
		if (rootPath.length() <= 0)
			for (XAPKFile xf : xAPKS) {
				String fileName = ObbHelper.getExpansionAPKFileName(GPM_this, xf.mIsMain, xf.mFileVersion);
				String fileRootPath = ObbPathManager.checkIfObbHaveExist(fileName, GPM_this);
				if (fileRootPath.length() > 0)
					_rootPath = fileRootPath;
			}

		String saveFolder = ObbHelper.getApplicationFolder(GPM_this, _rootPath);
		android.util.Log.d(m_obbTag, "GamePluginManager getObbSaveFolder rootPath="+rootPath+",_rootPath="+_rootPath+",saveFolder="+saveFolder);
		return saveFolder;
	}

	public static void obbDownLoadProgress(DownloadProgressInfo progress)
	{
		// For example, 50 of 100 gives 0.5|100000|1000|1000. Above 0.98, such as the 99 of 100
		// posted by validateXAPKZipFiles, the last three fields become equal. A total of 0 gives
		// NaN rather than an exception.
		float percent = ((float) progress.mOverallProgress) / progress.mOverallTotal;
		android.util.Log.d(m_obbTag, "GamePluginManager obbDownLoadProgress percent="+String.valueOf(percent));
		String str = String.valueOf(percent) + "|" + "100000" + "|" + "1000" +"|" + "1000";
		if (percent > 0.98)
			str = String.valueOf(percent) + "|" + "100000" + "|" + "100000" +"|" + "100000";
		UnityPlayer.UnitySendMessage("Boot", "OnObbPrepareProgress", str);
		
		
	}
	public static void lauchOBBDownload() {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager lauchOBBDownload sTime = " + System.currentTimeMillis());
		// Files already present skip the download and go straight to validation. This is also the
		// retry path after a failed validation.
		if (!expansionFilesDelivered())
		{
			android.util.Log.d(m_obbTag, "chl : GamePluginManager lauchOBBDownload !expansionFilesDelivered");
			if (chl_gp)
				lauchGPObbDownload();
			else
				lauchCDNObbDownload();
		}
		else
		{
			android.util.Log.d(m_obbTag, "chl : GamePluginManager lauchOBBDownload expansionFilesDelivered");
			validateXAPKZipFiles();
		}		
	}
	

	private static void reportObbDownloadStart() {

		android.util.Log.d(m_obbTag, "chl : GamePluginManager reportObbDownloadStart in");
		HashMap<String,String> p = new HashMap<String,String>();
		// The report carries the loader's current base URI, and the event name ends with the
		// loader's event flag.
		p.put("uri", ObbLoader.getInstance().getRandomBaseUri());
		WGReportEvent("ObbDownloadStart_"+ObbLoader.getInstance().getEventFlag(), p, true);
	}
	
	private static void reportObbDownloadFail(String msg) {

		android.util.Log.d(m_obbTag, "chl : GamePluginManager reportObbDownloadFail in, msg="+msg);
		HashMap<String,String> p = new HashMap<String,String>();
		p.put("msg", msg);
		p.put("uri", ObbLoader.getInstance().getRandomBaseUri());
		WGReportEvent("ObbDownloadFail_"+ObbLoader.getInstance().getEventFlag(), p, true);
		// The base URI is reset only after it has been reported, so the failure event names the
		// URI that failed.
		ObbLoader.getInstance().ResetBaseUri();

	}

	private static void reportObbDownloadTime() 
	{
		android.util.Log.d(m_obbTag, "chl : GamePluginManager reportObbDownloadTime in ");
		long obbDownloadTime = ObbLoader.getInstance().getObbDownloadTime();
		if (obbDownloadTime > 0)
		{
			HashMap<String,String> p = new HashMap<String,String>();
			// Milliseconds are truncated to whole seconds, so 83,500 becomes "83". The timer is
			// reset after reporting, and nothing is sent while it is 0.
			String sTime = "" + (int)(obbDownloadTime / 1000);
			p.put("downloadTime", sTime);
			p.put("uri", ObbLoader.getInstance().getRandomBaseUri());
			android.util.Log.d(m_obbTag, "chl : GamePluginManager reportObbDownloadTime sTime = "+ sTime);
			WGReportEvent("ObbDownload_"+ObbLoader.getInstance().getEventFlag(), p, true);
			ObbLoader.getInstance().resetObbDownloadTime();
		}
		
	}
	
	public static void isCompleted(boolean completed) {
		android.util.Log.d(m_obbTag, "chl : GamePluginManager isCompleted completed = "+completed+" ,sTime = " + System.currentTimeMillis());
		// The main file is checked for an unzipped folder. If there is none, it is unzipped with
		// cleaning first, and Unity then receives the outcome.
		if(completed){
			String fileName = ObbHelper.getExpansionAPKFileName(GPM_this, true, OBB_VERSION);
			String obbFilePath = ObbHelper.getObbFileFullPath(GPM_this, rootPath, fileName);
			// replace removes every ".obb" in the path, so the unzip folder sits next to the file
			// with the suffix dropped.
			String unzipFolder_Path = obbFilePath.replace(".obb", "");
			boolean unzipFolderCompleted = false;
			unzipFolderCompleted = ObbHelper.checkUnzipSource(GPM_this, rootPath, unzipFolder_Path,
					OBB_VERSION);

			boolean dounzip = unzipFolderCompleted;
			if(!unzipFolderCompleted){
				 
				dounzip = unzipObb(true);
				android.util.Log.d(m_obbTag, "chl : GamePluginManager isCompleted : dounzipObb = "+dounzip+",sTime = " + System.currentTimeMillis());
				if (dounzip)
					ObbHelper.saveToLocal(GPM_this, rootPath, unzipFolder_Path, OBB_VERSION, MAIN_OA);
			}
			android.util.Log.d(m_obbTag, "chl : GamePluginManager isCompleted : unzipFolderCompleted = "+dounzip+",sTime = " + System.currentTimeMillis());
			// Report the completed state to Unity.
			String msg = String.valueOf(dounzip);
			// Unity's ResourceBundleManager receives "true" or "false".
			UnityPlayer.UnitySendMessage("ResourceBundleManager", "OnObbPrepareCompleted", msg);
			
		}else{
			// Report the completed state to Unity.
			String msg = String.valueOf(false);
			UnityPlayer.UnitySendMessage("ResourceBundleManager", "OnObbPrepareCompleted", msg);
			
		}
		
	}
	/**
	 * Stops at the first entry with mExists false, keeping the result so far. It returns false when
	 * rootPath is empty or the file is missing. Otherwise the result is that of the last unzip
	 * performed.
	 */
	public static boolean unzipObb(boolean cleanTargetFolder)
	{
		android.util.Log.d(m_obbTag, "chl : GamePluginManager unzipObb");
		boolean bUnzip = false;
		for (XAPKFile xf : xAPKS)
		{
			if (!xf.mExists)
			{
				break;
			}
			String fileName = ObbHelper.getExpansionAPKFileName(GPM_this, xf.mIsMain, xf.mFileVersion);
			// rootPath is filled by expansionFilesDelivered or by validateXAPKZipFiles. When it is
			// empty, the file was never located.
			if (rootPath.length() <= 0)
			{
				bUnzip = false;
				break;
			}
			String obbFileFullPath = ObbHelper.getObbFileFullPath(GPM_this, rootPath, fileName);
			android.util.Log.d(m_obbTag, "unzipObb fileName="+fileName);
			if (!ObbHelper.doesFileExist(GPM_this, obbFileFullPath, xf.mFileSize,false)) {
				bUnzip = false;
				break;
			}
			String targetPath = obbFileFullPath.replace(".obb", "");
			android.util.Log.d(m_obbTag, "unzipObb obbPath="+obbFileFullPath+", targetPath = "+targetPath);
			
			// Cleaning removes an old or partial unzip, so files left from an earlier unzip cannot
			// remain in the folder.
			if (cleanTargetFolder)
			{
				File tmpFolder = new File(targetPath);
				if (tmpFolder.exists())
					deleteFolder(tmpFolder);
			}
			// Unzip the .obb into a folder next to it.
			bUnzip = Zip.unzipFolders(obbFileFullPath, targetPath);
		}
		
		return bUnzip;
	}
	// Removes a folder with everything in it; File.delete removes only an empty one.
	private static boolean deleteFolder(File folder)
	{
		// listFiles returns null for a plain file, which ends the recursion. Only the top-level
		// delete result is returned; failures on children are ignored.
		File[] children = folder.listFiles();
		if (children != null)
		{
			for (File child : children)
				deleteFolder(child);
		}
		return folder.delete();
	}
	private static long getXAPKFileSize(boolean isMain) {
		long size = 0;
		// The last matching entry wins, and 0 is returned if none matches. For true this gives
		// MAIN_OBB_SIZE.
		for (XAPKFile xapk : xAPKS) {
			if (xapk.mIsMain == isMain) {
				size = xapk.mFileSize;
			}
		}
		return size;
	}
	

    static boolean expansionFilesDelivered() {
        // Returns true only if every entry before the first one with mExists false is found on
        // disk with its expected size. A loop that checks no entry returns true.
        boolean delivered = true;
        for (XAPKFile xf : xAPKS) {
            if (!xf.mExists) break;
            String fileName = ObbHelper.getExpansionAPKFileName(GPM_this, xf.mIsMain, xf.mFileVersion);
            android.util.Log.d(m_obbTag, "expansionFilesDelivered fileName="+fileName);
            String fileRootPath = ObbPathManager.checkIfObbHaveExist(fileName,GPM_this);
            if (fileRootPath.length() <= 0) 
            {
            	delivered = false;
            	break;
            }
            // Cached as soon as the name is found, before the size check runs.
            rootPath = fileRootPath;
            String obbFileFullPath = ObbHelper.getObbFileFullPath(GPM_this, fileRootPath, fileName);
            if (!ObbHelper.doesFileExist(GPM_this, obbFileFullPath, xf.mFileSize, false)) {
            	delivered = false;
            	break;
            }

        }
        return delivered;     
    }

    static void validateXAPKZipFiles() {

        // The check runs on a background thread. onPostExecute then either reports completion or
        // starts a new download.
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            
            @Override
            protected void onPreExecute() {

                android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles onPreExecute");
                super.onPreExecute();
            }
            
            @Override
            protected Boolean doInBackground(Object... params) {
                // Every branch in the body returns, so only the first entry, the main file, is
                // examined. The final return true is reached only if xAPKS is empty.
                for (XAPKFile xf : xAPKS)
                {
                    String fileName = ObbHelper.getExpansionAPKFileName(GPM_this, xf.mIsMain, xf.mFileVersion);
                    String fileRootPath = ObbPathManager.checkIfObbHaveExist(fileName,GPM_this);
                    if (fileRootPath.length() <= 0) {
                    	return false;
                    }
                    android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles doInBackground filename="+fileName+",fileRootPath="+fileRootPath);
                    
                    // Build the full path to the app's expansion files
                    String obbFileFullPath = ObbHelper.getObbFileFullPath(GPM_this, fileRootPath, fileName);
                    
                    // A missing file counts as success only for an entry whose mExists is false.
                    if (!ObbHelper.doesFileExist(GPM_this, obbFileFullPath, xf.mFileSize, true)){
                    	android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles doInBackground doesFileExist : false");
                    	if(!xf.mExists)
                    	{
                    		android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles doInBackground, return true : xf.mIsMain = "+xf.mIsMain);
                    		return true;
                    	}
                        return false;
                    }             
                    boolean pass = ObbHelper.validateObbFiles(obbFileFullPath, xf.moa, xf.moc, xf.mod);
                    android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles ObbHelper.validateObbFiles pass="+pass+",oc="+xf.moc);
                    if (pass)
                    {
                    	// set 99
                    	DownloadProgressInfo setInfo = new DownloadProgressInfo(100, 99, 0, 100);
                        publishProgress(setInfo);
                        // rootPath is cached only after the check passes, for isCompleted and
                        // unzipObb to use.
                        rootPath = fileRootPath;
                        return true;
                    }
                    else
                    {
                    	// On a failed check, both the .obb and the folder unzipped from it are
                    	// removed. The return value of delete is only logged.
                    	File obbFile = new File(obbFileFullPath);
                    	if(obbFile.exists())
                    	{
                    		boolean del = obbFile.delete();
                    		android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles ObbHelper.validateObbFiles pass=false,delete = "+del);
                    	}
                    	File obbFolder = new File(obbFileFullPath.replace(".obb", ""));
                    	if(obbFolder.exists())
                    	{
                    		boolean rdel = deleteFolder(obbFolder);
                    		android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles ObbHelper.validateObbFiles pass=false,rdelete = "+rdel);
                    	}
	                    return false;
                    }
                }
                android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles doInBackground  : return true");
                return true;
            }
            
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles onProgressUpdate");
                obbDownLoadProgress(values[0]);
                super.onProgressUpdate(values);
            };
            
            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {                	
                	android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles onPostExecute true");
                	isCompleted(result);
                }
                else {
                    android.util.Log.d(m_obbTag, "chl : GamePluginManager validateXAPKZipFiles onPostExecute false");
                    // After a failure the file is either gone or was never found, so
                    // lauchOBBDownload starts a new download.
                    lauchOBBDownload();
                }
                super.onPostExecute(result);
            }
        };

        validationTask.execute(new Object());
    }
    private static Handler GPObbErrorHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {

    		AlertDialog.Builder builder = new AlertDialog.Builder(GPM_this);
			builder.setMessage("ValidateXAPKZipFiles fail ! Download again ?");
			builder.setTitle("Tip");
			builder.setPositiveButton("YES", new ObbDownloadDialogListener(this));
			builder.create().show();
    		}
    };
    
    // OBB download code from Google Play (end)

    // Restores a login record passed from Unity: the login fields separated by ',' and the tokens separated by '|'.
    public static void WGSetLoginRecord(String ret, String token)
    {
    	// Expects exactly eight fields in SendLoginResultToGame's order. For example,
    	// "0,Success,1,oid,uid,pf,key,123" with token "1,abc,7200|2,def,3600" restores two tokens.
    	// Any other field count is only logged, and a non-numeric flag, platform or uin throws
    	// NumberFormatException to the caller.
    	String[] strRet = ret.split(",");
    	String[] strToken = token.split("\\|");
        
        Log.d(m_logTag, "GamePluginManager WGSetLoginRecord ret error,retStr="+ret);
    	LoginRet setRet = new LoginRet();
    	if(strRet != null && strRet.length == 8) 
    	{
    		Log.d(m_logTag, "GamePluginManager WGSetLoginRecord ret error,ret="+strRet.toString());
    		setRet.flag = Integer.parseInt(strRet[0]);
			setRet.desc = strRet[1];
			setRet.platform = Integer.parseInt(strRet[2]);
			setRet.open_id = strRet[3];
			setRet.user_id = strRet[4];
			setRet.pf = strRet[5];
			setRet.pf_key = strRet[6];
			setRet.uin = BigInteger.valueOf(Long.parseLong(strRet[7]));
			for(int i =0 ;i<strToken.length;i++)
    		{
				String[] tmpStr = strToken[i].split(",");
				TokenRet tr = new TokenRet();
				// A token entry that does not have exactly three fields still adds an empty
				// TokenRet.
				if (tmpStr != null && tmpStr.length == 3) 
				{
					tr.type = Integer.parseInt(tmpStr[0]);
					tr.value = tmpStr[1];
					tr.expiration = Long.parseLong(tmpStr[2]);
				}
				setRet.token.add(tr);
    		}
    		WGPlatform.WGSetLoginRecord(setRet);    		
    	}
    	else
    	{
    		Log.d(m_logTag, "GamePluginManager WGSetLoginRecord ret error,ret="+strRet.toString());
    	}

    }
    // Logs a Facebook app event; parameters are given as key:value pairs separated by ','.
    public static void WGReportFacebookEvent(String eventName, String parametersString)
    {
    	AppEventsLogger logger = AppEventsLogger.newLogger(s_activityInstance);
    	// For example, "level:3,score:10" gives level=3 and score=10. An item without ':' is
    	// skipped, and "a:b:c" keeps only a=b.
    	String[] parameterArr =  parametersString.split(",");
    	final Bundle parameters = new Bundle();
    	for( int i = 0 ;i<parameterArr.length;i++)
    	{
			String tmpStr = parameterArr[i];
			String[] tmpStrArr =  tmpStr.split(":");
			if (tmpStrArr.length >= 2) {
				parameters.putString(tmpStrArr[0], tmpStrArr[1]);
			}
    	}
    	logger.logEvent(eventName, parameters);
    }

    public static String WGGetLoginHistory(String uin)
    {
    	// -1 is passed on when uin is null, empty or not a number.
    	long uinNumber = -1;
    	Log.d(m_logTag, "GamePluginManager WGGetLoginHistory uin1="+uin);
    	try
    	{
    		if((uin!=null) && (uin.length()!=0))
        	{
    			Log.d(m_logTag, "GamePluginManager WGGetLoginHistory uin2="+uin);
    			uinNumber = Long.parseLong(uin);
        	}
    	}
    	catch (NumberFormatException e)
    	{
    		
    	}
    	Log.d(m_logTag, "GamePluginManager WGGetLoginHistory uin="+uin);
    	int loginHistoryInt = WGPlatform.WGGetLoginHistory(uinNumber);
    	String loginHistoryString=Integer.toBinaryString(loginHistoryInt);
    	// Left-pads the binary digits with zeros to five places. For example, 5 becomes "101",
    	// then "00101".
    	String loginHistoryTemp = String.format("%5s", loginHistoryString).replace(' ', '0');
    	String loginHistory ="";
    	Log.d(m_logTag, "GamePluginManager WGGetLoginHistory loginHistoryTemp="+loginHistoryTemp);
    	// Walks the padded digits from last to first, so the lowest bit comes first: "00101"
    	// becomes "1,0,1,0,0". With more than five binary digits, all of them are kept.
    	for(int i=loginHistoryTemp.length()-1;i>=0;i--)  
    	{  
    		if(i == 0)
    		{
    			loginHistory = loginHistory + loginHistoryTemp.substring(i, i+1);
    			break;
    		}
    		
    		loginHistory = loginHistory + loginHistoryTemp.substring(i, i+1);
    		loginHistory = loginHistory + ",";  
    	} 
    	Log.d(m_logTag, "GamePluginManager WGGetLoginHistory loginHistory="+loginHistory);
    	return loginHistory;
    }
    
    public static String WGGetCurrentGuestID()
    {
    	String guestID = WGPlatform.WGGetCurrentGuestID();
    	Log.d(m_logTag, "GamePluginManager WGGetCurrentGuestID guestID="+guestID);
    	return guestID;
    }
    
    public static void WGResetGuestID()
    {
    	Log.d(m_logTag, "GamePluginManager WGResetGuestID start");
    	// The result of the reset is only logged and is not returned to Unity.
    	boolean resetFlag = WGPlatform.WGResetGuestID();
    	Log.d(m_logTag, "GamePluginManager WGResetGuestID resetFlag="+resetFlag);
    }
}
