// Stand-in for the WeChat SDK's "send a message to WeChat" request.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public String openId;
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
