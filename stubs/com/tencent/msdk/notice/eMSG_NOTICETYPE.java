// Stand-in for the sign-in SDK's notice kinds, picked by index.
package com.tencent.msdk.notice;

public enum eMSG_NOTICETYPE {
    eMSG_NOTICETYPE_ALERT, eMSG_NOTICETYPE_SCROLL, eMSG_NOTICETYPE_ALL
}
