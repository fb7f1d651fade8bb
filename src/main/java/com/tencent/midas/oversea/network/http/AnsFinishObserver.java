package com.tencent.midas.oversea.network.http;

// Forwards only the finish event of an answer to the target answer.
class AnsFinishObserver
  implements IAPHttpAnsObserver
{
  final APBaseHttpAns target;
  final boolean flag;
  
  AnsFinishObserver(APBaseHttpAns ans, boolean flag)
  {
    this.target = ans;
    this.flag=flag;
  }
  
  public void onError(APBaseHttpAns ans) {}
  
  public void onFinish(APBaseHttpAns ans)
  {
    // Passes the flag fixed at construction; errors and stops from the answer are dropped.
    this.target.onFinish(ans,this.flag);
  }
  
  public void onStop(APBaseHttpAns ans) {}
}
