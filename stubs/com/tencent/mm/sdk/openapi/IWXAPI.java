// Stand-in for the WeChat SDK's app interface: hands a request to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean sendReq(SendMessageToWX.Req req);
}
