// Stand-in for the sign-in SDK's base result: what happened (flag, 0 is success), why, and on which
// platform.
package com.tencent.msdk.api;

public class CallbackRet {
    public int flag;
    public String desc = "";
    public int platform;
}
