// Stand-in for the sign-in SDK's start settings: the app ids and keys of each platform and service.
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId = "";
    public String qqAppKey = "";
    public String wxAppId = "";
    public String wxAppKey = "";
    public String fbAppId = "";
    public String fbAppKey = "";
    public String qkAppId = "";
    public String qkAppKey = "";
    public String offerId = "";
    public String buglyId = "";
    public String mtaKey = "";
}
