/*
 * Runs a guest sign-in flow against the guest auth endpoints. login() compares the ID stored on
 * external storage with one derived from the device, then asks MsdkThreadManager to either
 * register or log in; SendRegister and SendLogin post a JSON body whose reqid is the ID hashed to
 * a long, with its decimal text TEA-encoded under a 16-byte key cut from the app key. Replies
 * reach onSuccess or onFailure on the shared singleton, tagged 6022 or 6023. A good reply fills a
 * LoginRet, is saved to the login store and the ID files, and is reported to the game; a rejected
 * one wipes the stored guest data. m_uuid is set by the Send call and written to file only when
 * the reply succeeds.
 */
package com.tencent.msdk.guest;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.communicator.HttpRequestManager;
import com.tencent.msdk.communicator.IHttpRequestListener;
import com.tencent.msdk.communicator.UrlManager;
import com.tencent.msdk.db.LoginInfoManager;
import com.tencent.msdk.db.QKLoginModel;
import com.tencent.msdk.handle.MsdkThreadManager;
import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.remote.api.SafeJSONObject;
import com.tencent.msdk.request.BaseRequest;
import com.tencent.msdk.tea.TEACoding;
import com.tencent.msdk.tools.Logger;

import java.math.BigInteger;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestHelper implements IHttpRequestListener
{
	
	/**
	 * Login body: the reqid derived from the uuid, plus guestid and accessToken only when they are
	 * non-empty.
	 */
	public static class GuestLoginRequest extends BaseRequest
	{
		String uuid;
		String guestid;
		
		public JSONObject getReqJson(String uuid, String guestid, String access_token)
		{
			this.uuid = uuid;
			// Example: hashing "AB" gives 63*65+66 = 4161, and the text "4161" is what gets
			// TEA-encoded.
			long checkid = QucikIDUtil.StringLongHashCode(uuid);
	        TEACoding teaCode = new TEACoding(getKeyBytes());
	        String reqid = teaCode.encode2HexStr(Long.toString(checkid).getBytes());
	        // Removes every '<', '>' and space from the encoded text before it is sent as reqid.
	        reqid = reqid.replaceAll("<", "");
	        reqid = reqid.replaceAll(">", "");
	        reqid = reqid.replaceAll(" ", "");
	        
			JSONObject objce = getBaseJson();
			try
			{
				objce.put("reqid", reqid);
				// Empty values are left out of the body rather than sent as empty strings.
				if (!TextUtils.isEmpty(guestid)) {
					objce.put("guestid", guestid);
				}
				if (!TextUtils.isEmpty(access_token)) {
					objce.put("accessToken", access_token);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return objce;
		}
	}
	
	/**
	 * Register body carries only the reqid, derived the same way as in GuestLoginRequest.
	 */
	public static class GuestRegisterRequest extends BaseRequest
	{
		String uuid;

		public JSONObject getReqJson(String uuid)
		{
			this.uuid = uuid;
			long checkid = QucikIDUtil.StringLongHashCode(uuid);
	        TEACoding teaCode = new TEACoding(getKeyBytes());
	        String reqid = teaCode.encode2HexStr(Long.toString(checkid).getBytes());
	        reqid = reqid.replaceAll("<", "");
	        reqid = reqid.replaceAll(">", "");
	        reqid = reqid.replaceAll(" ", "");
	        
			JSONObject objce = getBaseJson();
			try
			{
				objce.put("reqid", reqid);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return objce;
		}
	}
	
	/**
	 * Copies at most the first 16 bytes of the app key into a zeroed array: a 10-byte key leaves
	 * bytes 10 to 15 at zero, and a 20-byte key is cut at 16.
	 */
	public static byte[] getKeyBytes() {
		String key = WeGame.getInstance().wxAppKey;
	    byte[] keyBytes = new byte[16];  
	    byte[] keyBytesOri = key.getBytes();
	    for (int i = 0; i < 16; i++) {
	    	keyBytes[i] = 0;
	    }
	    for (int i = 0; i < 16; i++) {
	    	if (i >= keyBytesOri.length)
	    		break;
	    	keyBytes[i] = keyBytesOri[i];
	    }
	    return keyBytes;
	}
	
	/**
	 * Sets flag 0 and the identity fields when ret is 0; sets flag 4002 when ret is non-zero or a
	 * key is missing, in which case some fields may already be filled.
	 */
	public void parseGuestLoginJson(JSONObject json, LoginRet loginRet)
	{
		if (loginRet == null)
			return;

		try
		{
            int ret = json.getInt("ret");
            if (ret == 0) {
            	String guestid = json.getString("guestid");
                String accessToken = json.getString("accessToken");
                
         	    String channelid = WGPfManager.getInstance().getChannelId();
         	    // The channel id appears twice; channel "10" gives "desktop_m_qk-10-android-10".
         	    loginRet.pf = "desktop_m_qk"+"-"+channelid+"-android-"+channelid;
            	loginRet.pf_key = "pfkey";
            	loginRet.open_id = guestid;
                loginRet.user_id = guestid;
                loginRet.flag = 0;
                loginRet.desc = "login success";
                loginRet.platform = WeGame.QKPLATID;
                // The access token becomes a token entry that onSuccess and saveQuickLoginInfo
                // read back with token.get(0).
                TokenRet tr = new TokenRet(8, accessToken, 0L);
                loginRet.token.add(tr);
                
                
                String uin = json.getString("uin");
                // uin must be a decimal integer string for BigInteger.
                loginRet.uin = new BigInteger(uin);
            } else {
            	loginRet.flag = 4002;
            }
		}
		catch (JSONException e)
		{
			loginRet.flag = 4002;
			Logger.d("JSONException : " +json.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Double-checked lazy singleton; volatile makes the fully built instance visible to other
	 * threads.
	 */
	private volatile static GuestHelper instance = null;

	public static GuestHelper getInstance() {
		if (instance == null) {
			synchronized(GuestHelper.class) {
				if (instance == null) {
					instance = new GuestHelper();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Shared between the Send calls and the async reply handler; m_guestid and m_token are set
	 * only after a successful reply.
	 */
	String m_uuid;
	String m_guestid;
	String m_token;
	
	/**
	 * The reply to this request arrives in onSuccess or onFailure of this object with tag 6022.
	 */
	public void SendRegister(String uuid) {
		m_uuid = uuid;
		GuestRegisterRequest registerReq = new GuestRegisterRequest();
        JSONObject objce = registerReq.getReqJson(uuid);

        String url = UrlManager.getUrl("/auth/guest_register_uin/", WeGame.QKPLATID);
        new HttpRequestManager(this).postTextAsyncLogin(url, objce.toString(), 6022);
	}
	
	/**
	 * Reuses the saved login record only when uuid is non-empty and the record is a successful
	 * guest-platform login with a user id and token; otherwise it falls back to the three ID
	 * files.
	 */
	public void SendLogin(String uuid) {
		m_uuid = uuid;
		GuestLoginRequest loginReq = new GuestLoginRequest();
		
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		
		String id1;
		String id2;
		String id3;
		
		String userid = ret.user_id;
        String act = ret.getAccessToken();
        if (TextUtils.isEmpty(uuid) ||
            TextUtils.isEmpty(userid) ||
            TextUtils.isEmpty(act) ||
            ret.flag != 0 ||
            ret.platform != WeGame.QKPLATID) {
        	
        	//重新获取id
        	id1 = QucikIDUtil.getQuickUserId();
        	// In the fallback id1 comes from the quuid1 file, while m_uuid still holds the
        	// caller's uuid.
        	id2 = QucikIDUtil.getQuickUserId2();
        	id3 = QucikIDUtil.getQuickUserId3();
        	Logger.d("id1="+id1+" id2="+id2);
        } else {
        	id1 = uuid;
        	id2 = userid;
        	id3 = act;
        }

        JSONObject objce = loginReq.getReqJson(id1, id2, id3);
        
        String url = UrlManager.getUrl("/auth/guest_login_uin/", WeGame.QKPLATID);
        // Tag 6023 marks a login reply; onSuccess handles it exactly like a register reply.
        new HttpRequestManager(this).postTextAsyncLogin(url, objce.toString(), 6023);
	}

	/**
	 * Marks ret as guest platform and appends the status to desc, e.g. "login success(200)"; on
	 * failure it forces flag 4002 before notifying.
	 */
	public void notify(boolean isOk, String content, int statusCode, int what, LoginRet ret) {
		if (ret == null) {
			ret = new LoginRet();
		}
		ret.platform = WeGame.QKPLATID;
		ret.desc = content + "(" + statusCode + ")";
	
		if (isOk) {
			WeGameNotifyGame.getInstance().OnPlatformLoginNotify(ret);
		} else {
			ret.flag = 4002;
			WeGameNotifyGame.getInstance().OnPlatformLoginNotify(ret);
		}
	}
	
	@Override
	public void onSuccess(String netContent, int statusCode, int what)
	{
		Logger.d("onSuccess: statusCode :" + statusCode);

		// A null body or a non-200 status is reported as a failure before any parsing.
		if (netContent == null)
		{
			notify(false, "content is empty, statusCode", statusCode, what, null);
			return;
		}
		
		if (statusCode != 200) {
			notify(false, "http error, statusCode", statusCode, what, null);
			return;
		}
		
		// Replies with any other tag are ignored without notifying.
		if (what == 6022 || what == 6023) {
			JSONObject json;
			try
			{
				json = new SafeJSONObject(netContent);
				
				LoginRet ret = new LoginRet();
				parseGuestLoginJson(json, ret);
				
				if (ret.flag == 0) {
					// token.get(0) and ret.uin here rely on parseGuestLoginJson having set them,
					// which only happens when flag is 0.
					saveQuickLoginInfo(ret);
					
					m_guestid = ret.open_id;
					m_token = ret.token.get(0).value;
					
					QucikIDUtil.SaveQucikUserFile1(m_uuid);
					QucikIDUtil.SaveQucikUserFile2(m_guestid);
					QucikIDUtil.SaveQucikUserFile3(m_token);
					// Also writes the marker file next to the ID files.
					QucikIDUtil.SaveQucikUserFile5(); 
					
					String uin = ret.uin.toString();
					QucikIDUtil.SaveQuickUserUin(uin);
					
					Toast.makeText(WeGame.getInstance().getActivity(), "uin got " + ret.uin, Toast.LENGTH_LONG).show();
					
					Logger.d("guest login success");
					notify(true, "login success", statusCode, what, ret);
				} else {
					//清空游客登录信息
					Random r = new Random();  
	                // A new random seed in quuid4 makes the next CreateQuickUserIDByDeviceInfo
	                // call produce a different ID; stored login data is then deleted.
	                QucikIDUtil.SaveQucikUserFile4(Long.toString(r.nextLong()));
	                LoginInfoManager.getInstance().deleteQucikLoginFile();
	                LoginInfoManager.getInstance().deleteAllLoginRecord();
	                
	                notify(false, "parse json error json: " + netContent, statusCode, what, null);
				}
				
			} catch (JSONException e)
			{
				Logger.d("JSONException json: " + netContent);
				e.printStackTrace();
				
				notify(false, "parse json error", statusCode, what, null);
			}
		}
	}
	
	@Override
	public void onFailure(String errorContent, int statusCode, int what) {
		Logger.d("onFailure errorContent:"+errorContent + " statusCode:" + statusCode);
		notify(false, errorContent, statusCode, what, null);
	}
	
	/**
	 * 记录登录信息
	 * 
	 * @param lr
	 */
	public void saveQuickLoginInfo(LoginRet lr) {
		Logger.d("QuickLogin=====saveQuickLoginInfo plat=" + lr.platform + ",openid="+lr.open_id );
		// user and open_id both take open_id; this needs a token entry and a non-null uin, which
		// only a successful parse provides.
		QKLoginModel qui = new QKLoginModel();
		qui.user = lr.open_id;
		qui.open_id = lr.open_id;
		qui.access_token = lr.token.get(0).value;
		qui.pf = lr.pf;
		qui.pf_key = lr.pf_key;
		
		qui.uin = lr.uin.toString();
		
		qui.save();
	}
	
	/**
	 * No stored ID means register with a new device ID; a stored ID equal to a freshly derived one
	 * means log in with it; a mismatch means register with the new one.
	 */
	public void login() {
		if(QucikIDUtil.isFileIsExists() == false )
        {
			String uuid = QucikIDUtil.CreateQuickUserIDByDeviceInfo();
			Logger.d("no records and create a new id:"+uuid);
			
			//先注册
			MsdkThreadManager.getInstance().guestRegister(uuid);
			
        }
        else
        {
        	// Only logged; the flow continues with the empty value.
        	if (QucikIDUtil.getQuickUserId().equals("")) {
        		Logger.d("records is empty");
        	}
        	
        	String id1 = QucikIDUtil.getQuickUserId();
        	Logger.d("records id:"+id1);
        	
        	//当前的机器id
        	String id2 = QucikIDUtil.CreateQuickUserIDByDeviceInfo();
        	Logger.d("create a new id:"+id2);
        	
        	//验证下当前创建的账号和存储的是否一样
            if(id1.equals(id2) == false)
            {
            	Logger.d("openid check error");
            	//先注册
            	MsdkThreadManager.getInstance().guestRegister(id2);
            }
            else
            {
            	Logger.d("openid check ok");
            	//直接登录
            	MsdkThreadManager.getInstance().guestLogin(id1);
            }
        }
	}
}
