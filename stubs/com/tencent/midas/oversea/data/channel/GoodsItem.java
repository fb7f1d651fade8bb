// Stand-in for the billing SDK's goods entry of a pay channel.
package com.tencent.midas.oversea.data.channel;

public class GoodsItem {
    public String producename;
    public String num;
    public String currency_type;
}
