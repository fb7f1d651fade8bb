// Stand-in for the billing SDK's answer of the offer query: offer name, rate, unit, count, country
// and the channel's goods, read from the JSON body.
package com.tencent.midas.oversea.network.modle;

import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.data.channel.GoodsItem;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APOverSeaCommAns extends APBaseHttpAns {
    private String offerName;
    private String rate;
    private String unit;
    private String count;
    private String countryCode;
    private final List<GoodsItem> channelGoods = new ArrayList<>();

    public APOverSeaCommAns(String httpReqKey, IAPHttpAnsObserver observer) {
        super(httpReqKey, observer);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        APAppDataInterface.singleton().setNewCGI(true);
        offerName = json.optString("offer_name");
        rate = json.optString("rate");
        unit = json.optString("unit");
        count = json.optString("count");
        countryCode = json.optString("country_code");
        JSONArray goods = json.optJSONArray("goods");
        for (int i = 0; goods != null && i < goods.length(); i++) {
            JSONObject item = goods.getJSONObject(i);
            GoodsItem goodsItem = new GoodsItem();
            goodsItem.producename = item.optString("producename");
            goodsItem.num = item.optString("num");
            goodsItem.currency_type = item.optString("currency_type");
            channelGoods.add(goodsItem);
        }
    }

    public String getOfferName() {
        return offerName;
    }

    public String getRate() {
        return rate;
    }

    public String getUnit() {
        return unit;
    }

    public String getCount() {
        return count;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<GoodsItem> getChannelGoods() {
        return channelGoods;
    }
}
