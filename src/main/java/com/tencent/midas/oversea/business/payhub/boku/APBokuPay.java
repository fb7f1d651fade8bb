/*
 * Keeps an in-progress web payment in a private preferences file so that it can be resumed. init
 * resets the recovery flag and posts 32. prePay posts 43 with the saved pay URL, forward URL and
 * bill number as JSON when all three are stored, and marks the session as a recovery; otherwise it
 * posts 35. pay then takes the bill number from that JSON on recovery, or saves the new URLs and
 * the current bill number, and opens APBokuWebActivity with them. dispose deletes the saved
 * record.
 */
package com.tencent.midas.oversea.business.payhub.boku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import org.json.JSONException;
import org.json.JSONObject;

public class APBokuPay
  extends APBasePayChannel
{
  private static final String BOKU = "boku";
  /**
   * True only between a prePay that found a saved payment and the next init; pay reads it to
   * decide whether to take the bill number from the JSON or store the current one.
   */
  private boolean mIsRecovery = false;
  
  public void prePay()
  {
    SharedPreferences sharedPreferences = APPayMananger.singleton().getApplicationContext().getSharedPreferences(BOKU, Context.MODE_PRIVATE);
    String url = sharedPreferences.getString("pay_url", "");
    String fwdUrl = sharedPreferences.getString("fwd_url", "");
    String billNo = sharedPreferences.getString("billno", "");
    // All three values must be non-empty; a partial record, such as both URLs with no bill number,
    // counts as no saved payment and leads to message 35.
    if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(fwdUrl)) && (!TextUtils.isEmpty(billNo)))
    {
      JSONObject json = new JSONObject();
      try
      {
        json.put("pay_url", url);
        json.put("fwd_url", fwdUrl);
        json.put("billno", billNo);
        Message message = this.UIHandler.obtainMessage();
        message.obj = json;
        message.what = 43;
        this.UIHandler.sendMessage(message);
        this.mIsRecovery = true;
        return;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        // If the JSON cannot be built, message 36 is posted instead of 43, and the recovery flag
        // stays false.
        this.UIHandler.sendEmptyMessage(36);
        return;
      }
    }
    this.UIHandler.sendEmptyMessage(35);
  }
  
  public void pay(Activity activity, JSONObject json)
  {
    try
    {
      String url = json.getString("pay_url");
      String fwdUrl = json.getString("fwd_url");
      if (this.mIsRecovery) {
        // On recovery, the restored bill number replaces mBillNo, so the web screen checks the
        // result against the original order.
        this.mBillNo = json.getString("billno");
      }
      else
      {
        SharedPreferences sharedPreferences = APPayMananger.singleton().getApplicationContext().getSharedPreferences(BOKU, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pay_url", url);
        editor.putString("fwd_url", fwdUrl);
        editor.putString("billno", this.mBillNo);
        // commit writes synchronously, so the record is stored before the page opens; it stays
        // there until dispose removes it.
        editor.commit();
      }
      APLog.i("APBokuPay", "mBillNo:" + this.mBillNo + "  FWD_URL:" + fwdUrl + "  URL:" + url);
      // An empty URL falls through to the error message below, and so does a missing key, whose
      // JSONException is caught here.
      if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(fwdUrl)))
      {
        Intent intent = new Intent(activity, APBokuWebActivity.class);
        intent.putExtra(APBokuWebActivity.URL, url);
        intent.putExtra(APBokuWebActivity.FWD_URL, fwdUrl);
        intent.putExtra(APBokuWebActivity.BILLNO, this.mBillNo);
        activity.startActivity(intent);
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Reached on any exception or empty URL: message 56 carries the resource id of the generic pay
    // error text.
    Message message = this.UIHandler.obtainMessage();
    message.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
    message.what = 56;
    this.UIHandler.sendMessage(message);
  }
  
  public void dispose()
  {
    // With these keys removed, the next prePay finds no record and posts 35 instead of resuming.
    SharedPreferences sharedPreferences = APPayMananger.singleton().getApplicationContext().getSharedPreferences(BOKU, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove("pay_url");
    editor.remove("fwd_url");
    editor.remove("billno");
    editor.commit();
  }
  
  public void init(Context context, ChannelItem channel, GoodsItem goods, String country, String currency)
  {
    this.mContext = context;
    this.mChannelItem = channel;
    this.mGoodsItem = goods;
    this.mCountry = country;
    this.mCurrency = currency;
    this.mIsRecovery = false;
    this.UIHandler.sendEmptyMessage(32);
  }
}
