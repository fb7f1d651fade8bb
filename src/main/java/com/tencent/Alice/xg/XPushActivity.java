/*
 * Wraps the push SDK for one context. The no-argument regist registers the device and then
 * installs a default notification style with custom small and large icons. regist(openid)
 * registers the device bound to an account but sets no notification style. setTag, start and stop
 * forward directly to XGPushManager, with start and stop passing the activity to the SDK's started
 * and stopped hooks. Registration outcomes are only logged in the callbacks, and nothing is
 * returned to the caller.
 */
package com.tencent.Alice.xg;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.go.R;

public class XPushActivity {
	private Context mContext;
	public XPushActivity(Context context){
		Log.d("gamepluginmanager", "XPushActivity init");
		mContext = context;
	}
	
	public void regist(){
		Log.d("gamepluginmanager", "XPushActivity regist start");
	    // Registration is asynchronous, so "regist end" is logged before either callback fires.
	    XGPushManager.registerPush(mContext,  new XGIOperateCallback() {	
			@Override
		    public void onSuccess(Object data, int flag) {
				Log.d("gamepluginmanager", "XGPushManager.registerPush success");
		        Log.w("TPush", "+++ register push sucess. token:" + data);
		    }
			@Override
		    public void onFail(Object data, int errCode, String msg) {
				Log.d("gamepluginmanager", "XGPushManager.registerPush fail");
		        Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
		    }
		});
		Log.d("gamepluginmanager", "XPushActivity regist end");
		
		// Installed right after the register call returns, not in a callback, so the style is set
		// whether registration later succeeds or fails.
		initCustomPushNotificationBuilder(mContext);
	}

	private void initCustomPushNotificationBuilder(Context context){
		//添加自定义的通知样式：设置资源文件id
		XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
		build.setIcon(R.drawable.noti_28);
		build.setNotificationLargeIcon(R.drawable.noti_48);
		XGPushManager.setDefaultNotificationBuilder(context, build);
	}
	
	/**
	 * Binds the registration to the given account; no notification builder is set here, so custom
	 * icons depend on the other regist having run.
	 */
	public void regist(String openid){
		Log.d("gamepluginmanager", "XPushActivity regist start");
	    XGPushManager.registerPush(mContext, openid, new XGIOperateCallback() {
			@Override
		    public void onSuccess(Object data, int flag) {
				Log.d("gamepluginmanager", "XGPushManager.registerPush 2success");
		        Log.w("TPush", "+++ 2register push sucess. token:" + data);
		    }
			@Override
		    public void onFail(Object data, int errCode, String msg) {
				Log.d("gamepluginmanager", "XGPushManager.registerPush 2fail");
		        Log.w("TPush", "+++ 2register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
		    }
		});
		Log.d("gamepluginmanager", "XPushActivity regist end");
	}
	
	/**
	 * Forwards the tag to the SDK unchanged; the result is reported to the receiver's
	 * onSetTagResult.
	 */
	public void setTag(Activity act, String tag) {		
		XGPushManager.setTag(act, tag);
	}
	
	public void start(Activity act) {
		XGPushManager.onActivityStarted(act);
	}
	
	public void stop(Activity act) {
		XGPushManager.onActivityStoped(act);
	}
}
