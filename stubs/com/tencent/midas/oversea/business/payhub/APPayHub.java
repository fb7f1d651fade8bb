// Stand-in for the billing SDK's pay hub: keeps the offer and the channel's goods that the
// server's answer gives.
package com.tencent.midas.oversea.business.payhub;

import com.tencent.midas.oversea.data.channel.GoodsItem;

import java.util.List;

public class APPayHub {
    String offer_name;
    String rate;
    String unit;
    String count;
    String countryCode;
    List<GoodsItem> channelGoods;

    void setChannelGoods(List<GoodsItem> goods) {
        channelGoods = goods;
    }
}
