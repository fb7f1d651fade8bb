/*
 * Turns the outcome of each HTTP request into a message on the pay manager's current handler, and
 * on success copies the offer data into the shared APPayHub first. onFinish takes the result code
 * from the answer, but a nonzero TestConfig.retCodeInfo replaces it. Code 0 fills the hub's fields
 * and posts 8; 1018 posts 1; 1094 and 1099 post 2 only for the "getkey" request. Any other code
 * posts 9 with the result message, as onError does, and onStop posts 10.
 */
package com.tencent.midas.oversea.business.payhub;

import android.os.Message;

import com.tencent.midas.oversea.TestConfig;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;
import com.tencent.midas.oversea.network.modle.APOverSeaCommAns;
import com.tencent.midas.oversea.network.modle.APOverSeaInfoAns;

class PayHubHttpObserver
  implements IAPHttpAnsObserver
{
  /**
   * Hub shared with the creator of this observer; onFinish writes its fields before posting
   * message 8, so they are already set when that message is handled.
   */
  final APPayHub payHub;
  
  PayHubHttpObserver(APPayHub hub)
  {
    this.payHub = hub;
  }
  
  public void onError(APBaseHttpAns ans)
  {
    Message message = APPayMananger.singleton().getCurHandler().obtainMessage();
    message.obj = ans.getResultMessage();
    message.arg1 = -1;
    message.what = 9;
    APPayMananger.singleton().getCurHandler().sendMessage(message);
  }
  
  public void onFinish(APBaseHttpAns ans)
  {
    int resultCode = ans.getResultCode();
    // A nonzero TestConfig.retCodeInfo overrides every answer: for example, a value of 1018 sends
    // each response down the 1018 branch.
    if (TestConfig.retCodeInfo != 0)
    {
      resultCode = TestConfig.retCodeInfo;
      APLog.i("APHttpHandle", "TestConfig");
    }
    switch (resultCode)
    {
    // Unknown codes are reported like the transport errors in onError: what 9, arg1 -1, and obj
    // set to the answer's result message.
    default: 
      Message message = APPayMananger.singleton().getCurHandler().obtainMessage();
      message.obj = ans.getResultMessage();
      message.arg1 = -1;
      message.what = 9;
      APPayMananger.singleton().getCurHandler().sendMessage(message);
      return;
    case 0: 
      // isNewCGI must match the concrete answer type, because each branch casts to one class; an
      // answer of the other class throws ClassCastException.
      if (APAppDataInterface.singleton().isNewCGI())
      {
        APOverSeaCommAns commAns = (APOverSeaCommAns)ans;
        this.payHub.offer_name = commAns.getOfferName();
        this.payHub.rate = commAns.getRate();
        this.payHub.unit = commAns.getUnit();
        this.payHub.count = commAns.getCount();
        this.payHub.countryCode = commAns.getCountryCode();
        this.payHub.setChannelGoods(commAns.getChannelGoods());
        APPayMananger.singleton().getCurHandler().sendEmptyMessage(8);
        return;
      }
      APOverSeaInfoAns infoAns = (APOverSeaInfoAns)ans;
      this.payHub.offer_name = infoAns.getOfferName();
      this.payHub.rate = infoAns.getRate();
      this.payHub.unit = infoAns.getUnit();
      this.payHub.count = infoAns.getCount();
      this.payHub.countryCode = infoAns.getCountryCode();
      this.payHub.setChannelGoods(infoAns.getChannelGoods());
      APPayMananger.singleton().getCurHandler().sendEmptyMessage(8);
      return;
    case 1018: 
      APPayMananger.singleton().getCurHandler().sendEmptyMessage(1);
      return;
    // For 1094 and 1099, only the request keyed "getkey" posts message 2; the same codes from any
    // other request end without a message.
    case 1099: 
    case 1094: 
      if (ans.getHttpReqKey().equals("getkey")) {
        APPayMananger.singleton().getCurHandler().sendEmptyMessage(2);
      }
      return;
    }
  }
  
  /**
   * Posts 10 without looking at the answer.
   */
  public void onStop(APBaseHttpAns ans)
  {
    APPayMananger.singleton().getCurHandler().sendEmptyMessage(10);
  }
}
