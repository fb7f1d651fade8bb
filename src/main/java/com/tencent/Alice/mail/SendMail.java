/*
 * Gives players two ways to send feedback. lunchMail opens a chooser of mail apps with a prefilled
 * support message. postFeedback queues the game and text through mHandler to a WxBgTask, which
 * POSTs them together with login and device details. init must be called first: it stores the
 * shared context and creates the single instance, and lunchMail does nothing until then.
 */
package com.tencent.Alice.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.Alice.GamePluginManager;
import com.tencent.Alice.tools.WeGameToolsEx;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.tools.DeviceUtils;
import com.tencent.msdk.tools.Http;

import java.util.HashMap;

public class SendMail {
	public static SendMail sInstance;
	public static Context sContext ;
	
	
	/**
	 * The context is replaced on every call, but the instance is created only on the first call.
	 */
	public static void init(Context context) {
		sContext = context;
		if (null == sInstance) {
			sInstance = new SendMail() ;
		}
	}
	
	public static SendMail getInstance() {
		return sInstance;
	}
	
	public static void lunchMail(String lanuage,String question) {
		if(sInstance != null)
		{	
			Log.d("SendMail", "lunchMail start");
			LoginRet loginRet = new LoginRet();
	        // Fills loginRet from the platform's stored login record; its open_id becomes PlayerID
	        // in the mail body.
	        WGPlatform.WGGetLoginRecord(loginRet);		

			String email = "support@mail.example";
			String subject = "[Wind Saga]"+question;
			String openId = loginRet.open_id;
			Uri uri = Uri.parse("mailto:" + email);
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, String.format(subject, question));
			intent.putExtra(Intent.EXTRA_TEXT, 
					"\n\n\n--------DO NOT DELETE!--------" +"\n"
					+"Time: " + WeGameToolsEx.getTimeInfo()+"\n"
					+"Game: "+"Wind Saga"+"\n"
					+"Version: "+GamePluginManager.GetAppVersion()+"\n"
					+"PlayerID: " +openId+"\n"
					+"Category: "+question+"\n"
					+"Language:"+lanuage+"\n"
					+"Platform: "+"Android"+"\n"
					+"Device Type:"+WeGameToolsEx.getDeviceName()+"\n"
					+"OS Version: "+DeviceUtils.getVersionRelease()+"\n"
					+"------------------------------");	
			
			// Needed because sContext may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sContext.startActivity(Intent.createChooser(intent, "Please choose mail  app"));
			Log.d("SendMail", "lunchMail end");
		}
	}
	

	/**
	 * Bound to the Looper of the thread that ran init, so WxBgTask is started from that thread.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {	
		public boolean handleMessage(Message msg) {
			Bundle bd = msg.getData();
			
			new WxBgTask().execute(bd.getString("game"), bd.getString("txt"));
			return false;
		} 
	});

	/**
	 * Returns true as soon as the message is queued, whatever the later POST does; null arguments
	 * become "" before they go into the Bundle.
	 */
	public boolean postFeedback(String game, String txt) {
		Log.d("SendMail", "postFeedback start");

		if( game == null)
			game = "";
		
		if( txt == null)
			txt = "";
		
		Message msg = new Message();
		Bundle bd = new Bundle();
		//Send data to the Handler 
		bd.putString("game", game);
		bd.putString("txt", txt);
		msg.setData(bd);
		mHandler.sendMessage(msg);
		Log.d("SendMail", "postFeedback end");
		return true;
	}

	class WxBgTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... param) {
			LoginRet loginRet = new LoginRet();
	        WGPlatform.WGGetLoginRecord(loginRet);
	        
			HashMap map = new HashMap();
			// param[0] and param[1] are the game and txt values from postFeedback, in that order.
			map.put("gameID", param[0]);
			map.put("openID", loginRet.open_id);
			map.put("version", WeGameToolsEx.getVersionName(sContext) );
			map.put("platform", "Android");
			map.put("type", WeGameToolsEx.getDeviceName());
			map.put("os", WeGameToolsEx.getDeviceVersion() );
			map.put("question", param[1]);
			
			// The status is only logged; the task returns "" and onPostExecute does nothing with
			// it.
			int status = Http.post("http://feedback.example/service/feedback",map);
			Log.d("SendMail", "postFeedback status "+status+",verion="+WeGameToolsEx.getVersionName(sContext)+",os="+WeGameToolsEx.getDeviceVersion());
			return "";

		}

		protected void onPostExecute(String code) {


		}

	}
	
	
	


}
