/*
 * Sends a one-time report per event and user to a report server. setContext stores the context
 * that every static helper here reads, and starts a thread that fetches the Google advertising ID.
 * reportAFEvent checks a SharedPreferences flag and gathers device and user fields into a Bundle.
 * It posts that Bundle to AFHandler, whose callback turns the fields into form pairs and starts an
 * AFTask that POSTs them in the background. When the server answers with an accepted result code,
 * the task writes the flag, so later calls for the same event and open ID return early. setContext
 * must run before any report.
 */
package com.tencent.Alice.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tencent.Alice.tools.WeGameToolsEx;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.tools.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsflyerHelper{
	
	/**
	 * Created on the first getInstance call; that construction also creates AFHandler, which is
	 * bound to the Looper of the calling thread.
	 */
	private static AppsflyerHelper instance = null;  
	/**
	 * Static and shared by all methods here; it stays null until setContext runs, so any earlier
	 * call that reads it throws.
	 */
	private static Context context;
	/**
	 * Stays "" until the lookup started by setContext succeeds, so a report sent earlier, or when
	 * Play services are unavailable, carries an empty google_aid.
	 */
	private static String google_aid = "";
	private String recordFlag;
    
	/**
	 * Replaced by each message AFHandler handles, and read by the AFTask constructed right after
	 * it.
	 */
	public List<NameValuePair> AFListParams;
	public static AppsflyerHelper getInstance() {  
	    if (instance == null) {  
	        synchronized (AppsflyerHelper.class) {  
	            if (instance == null) {  
	                instance = new AppsflyerHelper();  
	            }  
	        }  
	    }  
	    return instance;  
	}
	
	public void setContext(Context _context) {  
		Log.d("AppsflyerHelper", "setContext");
		context = _context;
		// The advertising ID lookup blocks, so it runs on its own thread and nothing waits for it
		// to finish.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
				// adInfo stays null when any of the caught exceptions occurs, and google_aid then
				// keeps its previous value.
				if (adInfo != null) {
					google_aid = adInfo.getId();
					Log.d("AppsflyerHelper", " AppFlyerHelper google_aid ===" + google_aid);
				}
				
			}
		}).start();
		
	}
	
	public static String getAndroidID()
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Wi-Fi gives "1". Other networks give the NetworkInfo extra info, or "2" when that is null. A
	 * missing service or no active network gives "NON_NETWORK".
	 */
	public static String getNetTypeString()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (null == cm)
			return "NON_NETWORK";

		NetworkInfo info = cm.getActiveNetworkInfo();
		if (null == info)
			return "NON_NETWORK";

		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "1";

		String typeStr = info.getExtraInfo();
		if (info.getExtraInfo() == null)
			return "2";
		return typeStr;

	}
	
	public void reportAFEvent(String eventName, String openId)
	{
		Log.i("AppsflyerHelper", "reportAFEvent 0000");
		// The dedup key is a plain concatenation: event "login" with open ID "abc" gives
		// "loginabc", the same key AFTask later writes.
		String flag = eventName + openId;
    	// The flag is written only after a server success, so calls made while an earlier report
    	// is still pending are not filtered here.
    	if(isAFReported(flag)) {
    		Log.i("AppsflyerHelper", "reportAFEvent 1111");
    		return;
    	}
    	
		Log.i("AppsflyerHelper", "reportAFEvent start");
		// An exception while gathering the fields is logged and the report is dropped, and the
		// flag stays unset.
		try {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("os_version", DeviceUtils.getVersionRelease());
			bundle.putString("game_version", WeGameToolsEx.getVersionName(context));
			bundle.putString("network", getNetTypeString());
			bundle.putString("login_type", WeGame.getInstance().getPlatId() + "");
			bundle.putString("open_id", openId);
			// ios_ifa is sent as an empty string on this platform.
			bundle.putString("ios_ifa", "");
			bundle.putString("android_id", getAndroidID());
			bundle.putString("google_aid", google_aid);
			bundle.putString("appsflyer_id", AppsFlyerLib.getAppsFlyerUID(context));
			bundle.putString("app_id", "com.tencent.go");
			bundle.putString("event_name", eventName);
			bundle.putString("platform_id", "2");
			
			message.setData(bundle);
			// Hands the fields to AFHandler, so the task starts from the handler's thread rather
			// than the caller's.
			AFHandler.sendMessage(message);
		} catch (Exception e) {
			Log.e("AppsflyerHelper", "exception : " + e.getMessage());
		}
		Log.i("AppsflyerHelper", "reportAFEvent end");
		
	}
	
	Handler AFHandler = new Handler(new Handler.Callback()
	{
		
		@Override
		public boolean handleMessage(Message message)
		{
			Log.i("AppsflyerHelper", "AFHandler handleMessage");
			Bundle data = message.getData();
			// Each pair reads the Bundle key of the same name, and a missing key gives a null
			// value.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("os_version", data.getString("os_version")));
			params.add(new BasicNameValuePair("game_version", data.getString("game_version")));
			params.add(new BasicNameValuePair("network", data.getString("network")));
			params.add(new BasicNameValuePair("login_type", data.getString("login_type")));
			params.add(new BasicNameValuePair("open_id", data.getString("open_id")));
			params.add(new BasicNameValuePair("ios_ifa", data.getString("ios_ifa")));
			params.add(new BasicNameValuePair("android_id", data.getString("android_id")));
			params.add(new BasicNameValuePair("google_aid", data.getString("google_aid")));
			params.add(new BasicNameValuePair("appsflyer_id", data.getString("appsflyer_id")));
			params.add(new BasicNameValuePair("app_id", data.getString("app_id")));
			params.add(new BasicNameValuePair("event_name", data.getString("event_name")));
			params.add(new BasicNameValuePair("platform_id", data.getString("platform_id")));
			AFListParams = params;
			Log.i("AppsflyerHelper", "AFHandler data:os_version:" + data.getString("os_version")
			+ ", game_version:" + data.getString("game_version")
			+ ", network:" + data.getString("network")
			+ ", login_type:" + data.getString("login_type")
			+ ", open_id:" + data.getString("open_id")
			+ ", ios_ifa:" + data.getString("ios_ifa")
			+ ", android_id:" + data.getString("android_id")
			+ ", google_aid:" + data.getString("google_aid")
			+ ", appsflyer_id:" + data.getString("appsflyer_id")
			+ ", app_id:" + data.getString("app_id")
			+ ", event_name:" + data.getString("event_name")
			+ ", platform_id:" + data.getString("platform_id")
			);
			// Rebuilds the same event_name + open_id key that reportAFEvent checked. The two empty
			// strings are ignored by doInBackground.
			new AFTask(data.getString("event_name") + data.getString("open_id")).execute("","");
			return false;
		}
	});
	
	class AFTask extends AsyncTask<String, String, String> {  
	    // Each task keeps its own fields and flag: a later report replaces AFListParams and recordFlag.
	    private final List<NameValuePair> params = AFListParams;
	    private final String flag;
	    AFTask(String flag) { this.flag = flag; }

	    protected String doInBackground(String... param) {       
	    	Log.i("AppsflyerHelper", "AFTask doInBackground start");
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost("http://report.example/appsflyer_ctrl/post_gameinfo");
	        // "-19" is returned whenever no result is parsed: a non-200 status, an IO or JSON
	        // error, or any other exception.
	        String result = "-19";
	        HttpResponse response;
	        try   
	        {  
	        	httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	        	response = httpClient.execute(httpPost);
	            if (response.getStatusLine().getStatusCode() == 200) {
	                String strResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObj = new JSONObject(strResult);
					// get throws JSONException when "result" is absent; toString also turns a
					// numeric result such as 0 into "0".
					result = jsonObj.get("result").toString();
					Log.i("AppsflyerHelper", "AFTask result=" +result);
	            } else {
	            	Log.i("AppsflyerHelper", "AFTask result=" +result + ",status=" + response.getStatusLine().getStatusCode());
	            }
	        }   
	        catch (IOException e)   
	        {  
	        	Log.i("AppsflyerHelper", "AFTask IOException " + e);
	        }
	        catch (JSONException e)   
	        {  
	        	Log.i("AppsflyerHelper", "AFTask JSONException " + e);
	        }  
	        catch (Exception e)   
	        {  
	        	Log.i("AppsflyerHelper", "AFTask exception " + e);
	        }
	        finally
	        {
	        	// Runs on every path, so the client's connections are released even after an
	        	// exception.
	        	httpClient.getConnectionManager().shutdown();
	        }

	        Log.i("AppsflyerHelper", "AFTask doInBackground end");
	        return result;  
	    }    
	    
	    protected void onPostExecute(String result) {  
	    	Log.i("AppsflyerHelper", "AppsflyerHelper onPostExecute result= " + result);
	    	// Only "0" and "-3" mark the key as reported. For example, "-19" from a failed request
	    	// leaves it unset, so the next reportAFEvent call sends again.
	    	if (result.equalsIgnoreCase("0") || result.equalsIgnoreCase("-3")) {
	    		Log.i("AppsflyerHelper", "AppsflyerHelper onPostExecute success");
	    		setAFReported(flag, true);
	    		
	    	}
	    }

	}
	
	public boolean isAFReported(String flag){
    	// Also stores the key in recordFlag.
    	recordFlag = flag;
    	SharedPreferences prefs = context.getSharedPreferences("AFREPORTED", Context.MODE_PRIVATE);
    	boolean result = prefs.getBoolean(recordFlag, false);
    	Log.i("AppsflyerHelper", "isAFReported : flag="+recordFlag+",value="+result);
    	return result;
    }
    
    public void setAFReported(String flag, boolean value){
        Log.i("AppsflyerHelper", "setAFReported : "+value);

        SharedPreferences pref = context.getSharedPreferences("AFREPORTED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(flag, value);
        // commit writes synchronously; it is called from onPostExecute on the main thread.
        editor.commit();
    }

}
