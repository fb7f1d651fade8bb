// Stand-in for the billing SDK's pay channel base: the order a channel pays for and its UI handler,
// which here only logs each message it gets. A new channel becomes the pay manager's current one.
package com.tencent.midas.oversea.business.payhub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import org.json.JSONObject;

public abstract class APBasePayChannel {
    protected final Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i("APBasePayChannel", "what=" + msg.what + " arg1=" + msg.arg1 + " obj=" + msg.obj);
        }
    };
    public Context mContext;
    public ChannelItem mChannelItem;
    public GoodsItem mGoodsItem;
    public String mCountry;
    public String mCurrency;
    public String mBillNo;
    public String currency_amt;

    protected APBasePayChannel() {
        APPayMananger.singleton().setCurChannel(this);
    }

    public Handler getUIHandler() {
        return UIHandler;
    }

    public void init(Context context, ChannelItem channel, GoodsItem goods, String country, String currency) {
        mContext = context;
        mChannelItem = channel;
        mGoodsItem = goods;
        mCountry = country;
        mCurrency = currency;
    }

    public void prePay() {
    }

    public abstract void pay(Activity act, JSONObject json);

    public void queryPayResult(Activity act) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean hasGoodsList() {
        return true;
    }

    public void dispose() {
    }
}
