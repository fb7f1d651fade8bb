// Stand-in for the sign-in SDK's WeChat share targets: a chat (0) or the timeline (1).
package com.tencent.msdk.api;

public enum eWechatScene {
    WechatScene_Session(0), WechatScene_Timeline(1);

    private final int value;

    eWechatScene(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
