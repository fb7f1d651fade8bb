// Stand-in for the sign-in SDK's request base: the fields every sign-in request carries (system,
// its version, channel and the time in seconds).
package com.tencent.msdk.request;

import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.tools.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
    protected JSONObject getBaseJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("osVersion", DeviceUtils.getVersionRelease());
            json.put("channel", WGPfManager.getInstance().getChannelId());
            json.put("ts", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
