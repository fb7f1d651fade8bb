// Stand-in for the sign-in SDK's wake-up result: the platform that started the app, for which
// account and with which media tag.
package com.tencent.msdk.api;

public class WakeupRet extends CallbackRet {
    public String open_id = "";
    public String media_tag_name = "";
}
