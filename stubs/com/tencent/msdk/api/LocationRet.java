// Stand-in for the sign-in SDK's location result (no location service here, so none is made).
package com.tencent.msdk.api;

public class LocationRet extends CallbackRet {
}
