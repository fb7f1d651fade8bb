// Stand-in for the billing SDK's pay channel entry: the channel's key and app code.
package com.tencent.midas.oversea.data.channel;

public class ChannelItem {
    public String key;
    public String appcode;
}
