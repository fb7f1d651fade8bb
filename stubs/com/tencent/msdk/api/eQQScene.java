// Stand-in for the sign-in SDK's QQ share targets.
package com.tencent.msdk.api;

public enum eQQScene {
    QQScene_QZone, QQScene_Session
}
