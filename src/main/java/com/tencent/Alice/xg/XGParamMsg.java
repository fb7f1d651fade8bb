/*
 * Holds one key and value pair queued from a clicked push notification.
 */
package com.tencent.Alice.xg;

public class XGParamMsg {
    public XGParamMsg(String _key, String _value) {
        this.key = _key;
        this.value = _value;
    }

    public String key;
    public String value;
}
