/*
 * Shows the payment page in a WebView and watches its navigation for the forward URL that carries
 * the result. onCreate reads the page URL, forward URL and bill number from the intent filled by
 * APBokuPay, builds the wait dialog and the close button, and then webViewLoadURL configures and
 * loads the page. When a URL starts with the forward URL, handleResult reads result_code and
 * param, closes the screen and posts 55 or 56 to the current channel's handler. Closing or backing
 * out instead goes through handleBack, which posts 55 or 30. The isCallbacked flag lets
 * handleResult report at most once, and never after handleBack.
 */
package com.tencent.midas.oversea.business.payhub.boku;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.comm.APBaseActivity;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.comm.APProgressDialog;
import com.tencent.midas.oversea.comm.APTools;

import java.lang.reflect.Method;

public class APBokuWebActivity
  extends APBaseActivity
{
  /**
   * BILLNO, FWD_URL and URL are intent extra keys with the same names as the preference keys
   * APBokuPay stores; RESULT_CODE and PARAM are query parameters read from the forward URL.
   */
  public static final String BILLNO = "billno";
  public static final String FWD_URL = "fwd_url";
  public static final String PARAM = "param";
  public static final String RESULT_CODE = "result_code";
  public static final String URL = "pay_url";
  private static final String LOGTAG = APBokuWebActivity.class.getSimpleName();
  private String mBillNO;
  private String mFwdUrl;
  private String mUrl;
  /**
   * onJsAlert confirms at once and returns true, so page alerts never show a dialog and the script
   * continues straight away.
   */
  WebChromeClient webChromeClient = new WebChromeClient()
  {
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
    {
      APLog.d(APBokuWebActivity.LOGTAG, "onCreateWindow");
      return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }
    
    public void onCloseWindow(WebView window)
    {
      APLog.d(APBokuWebActivity.LOGTAG, "onCloseWindow");
    }
    
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
      APLog.d(APBokuWebActivity.LOGTAG, "onJsAlert");
      result.confirm();
      return true;
    }
  };
  WebViewClient webviewclient = new WebViewClient()
  {
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
    
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      APLog.i(APBokuWebActivity.LOGTAG, "shouldOverrideUrlLoading url:" + url);
      // Setting isLoaded makes onPageStarted skip this same forward URL, so handleResult is not
      // entered twice for one navigation.
      APBokuWebActivity.this.isLoaded = true;
      if (url.startsWith(APBokuWebActivity.this.mFwdUrl)) {
        APBokuWebActivity.this.handleResult(url);
      }
      return super.shouldOverrideUrlLoading(view, url);
    }
    
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      APLog.i(APBokuWebActivity.LOGTAG, "onPageStarted url:" + url);
      super.onPageStarted(view, url, favicon);
      // Catches forward URLs that never reach shouldOverrideUrlLoading, such as the first URL
      // passed to loadUrl.
      if ((!APBokuWebActivity.this.isLoaded) && (url.startsWith(APBokuWebActivity.this.mFwdUrl))) {
        APBokuWebActivity.this.handleResult(url);
      }
    }
    
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      super.onReceivedError(view, errorCode, description, failingUrl);
      APLog.i(APBokuWebActivity.LOGTAG, "onReceivedError errorCode,description ==" + errorCode + "," + description);
      if (APBokuWebActivity.this.waitDialog != null) {
        APBokuWebActivity.this.waitDialog.dismiss();
      }
      // Clearing isLoaded here and in onPageFinished means the next page start is checked against
      // the forward URL again.
      APBokuWebActivity.this.isLoaded = false;
      APBokuWebActivity.this.webRefresh();
    }
    
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
      APLog.i(APBokuWebActivity.LOGTAG, "onPageFinished");
      APBokuWebActivity.this.mWebView.setVisibility(View.VISIBLE);
      APBokuWebActivity.this.isLoaded = false;
      APBokuWebActivity.this.waitDialog.dismiss();
    }
  };
  protected WebView mWebView = null;
  private boolean isLoaded = false;
  public boolean isShowWaitDialog = true;
  private boolean isCallbacked = false;
  /**
   * Set only by a successful handleResult; handleBack uses it to choose between 55 and 30 and
   * includes it in its report.
   */
  private boolean mHasPayedSuccess = false;
  protected ProgressDialog waitDialog;
  
  /**
   * Sets isCallbacked, so a forward URL that loads while the screen closes is not reported.
   * isByKey picks the back or the cancel report event, and both carry the success flag as text,
   * for example "false".
   */
  private void handleBack(boolean isByKey)
  {
    finish();
    this.isCallbacked = true;
    APBasePayChannel channel = APPayMananger.singleton().getCurChannel();
    if (this.mHasPayedSuccess)
    {
      if (channel != null) {
        channel.getUIHandler().sendEmptyMessage(55);
      }
    }
    else if (channel != null) {
      channel.getUIHandler().sendEmptyMessage(30);
    }
    if (isByKey) {
      APDataReportManager.getInstance().insertData("sdk.oversea.boku.back", 0, null, null, "" + this.mHasPayedSuccess);
    } else {
      APDataReportManager.getInstance().insertData("sdk.oversea.boku.cancel", 0, null, null, "" + this.mHasPayedSuccess);
    }
  }
  
  private void handleResult(String url)
  {
    if (!this.isCallbacked)
    {
      this.isCallbacked = true;
      String result = APTools.getUrlParamsValue(url, RESULT_CODE);
      String billNo = APTools.getUrlParamsValue(url, PARAM);
      finish();
      // Success needs result_code to be exactly "0" and param to equal the intent's bill number;
      // for example, result_code=0 with a different bill number goes to the error branch and posts
      // 56.
      if (("0".equals(result)) && (this.mBillNO.equals(billNo)))
      {
        APLog.i(LOGTAG, "pay success");
        this.mHasPayedSuccess = true;
        APBasePayChannel channel = APPayMananger.singleton().getCurChannel();
        if (channel != null) {
          channel.getUIHandler().sendEmptyMessage(55);
        }
      }
      else
      {
        APLog.i(LOGTAG, "pay error");
        // A pooled Message with no target, because sendMessage on the channel's handler sets the
        // target.
        Message message = Message.obtain();
        message.what = 56;
        message.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
        APBasePayChannel channel = APPayMananger.singleton().getCurChannel();
        if (channel != null) {
          channel.getUIHandler().sendMessage(message);
        }
      }
    }
  }
  
  private void webRefresh() {}
  
  /**
   * Returns the intent's URL unchanged; webViewLoadURL loads whatever this returns, so a subclass
   * can change the page by overriding it.
   */
  protected String constructUrl()
  {
    return this.mUrl;
  }
  
  protected ProgressDialog createDialog()
  {
    APProgressDialog dialog = new APProgressDialog(this, true);
    dialog.setMessage(APCommMethod.getStringId(this, "unipay_waiting"));
    return dialog;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.mUrl = getIntent().getStringExtra(URL);
    this.mFwdUrl = getIntent().getStringExtra(FWD_URL);
    this.mBillNO = getIntent().getStringExtra(BILLNO);
    APLog.i(LOGTAG, "mBillNO:" + this.mBillNO + " mFwdUrl:" + this.mFwdUrl + " mBillNO:" + this.mBillNO);
    setContentView(APCommMethod.getLayoutId(this, "unipay_abroad_layout_web"));
    this.mWebView = ((WebView)findViewById(APCommMethod.getId(this, "unipay_id_WebView")));
    // The dialog must exist before webViewLoadURL, which shows it, and before the client
    // callbacks, which dismiss it.
    this.waitDialog = createDialog();
    this.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialog)
      {
        APLog.i(APBokuWebActivity.LOGTAG, "loading back");
      }
    });
    findViewById(APCommMethod.getId(this, "unipay_id_close")).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        APBokuWebActivity.this.handleBack(false);
      }
    });
    webViewLoadURL();
    APDataReportManager.getInstance().insertData("sdk.oversea.boku.show", 0, null, null, null);
  }
  
  public void onDestroy()
  {
    if (this.waitDialog != null) {
      this.waitDialog.dismiss();
    }
    super.onDestroy();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back first steps through the page history; only on the first page does it call
    // handleBack(true), and the key is still passed on to super afterwards.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (this.mWebView.canGoBack())
      {
        this.mWebView.goBack();
        return true;
      }
      handleBack(true);
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Looked up by reflection; any failure, such as the method being absent, is only logged, and the
   * page still loads.
   */
  protected void removeJsInterface(WebView webView)
  {
    try
    {
      Method method = webView.getClass().getMethod("removeJavascriptInterface", new Class[] { String.class });
      if (method != null) {
        method.invoke(webView, new Object[] { "searchBoxJavaBridge_" });
      }
      return;
    }
    catch (Exception e)
    {
      APLog.i(LOGTAG, e.toString());
    }
  }
  
  protected void setWebViewSetting()
  {
    WebSettings webSettings = this.mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setDomStorageEnabled(true);
    // The app cache is capped at 2097152 bytes (2 MiB) and kept in a private "cache" directory of
    // the app.
    webSettings.setAppCacheMaxSize(2097152L);
    String appCacheDir = getApplicationContext().getDir("cache", MODE_PRIVATE).getPath();
    webSettings.setAppCachePath(appCacheDir);
    webSettings.setAllowFileAccess(true);
    webSettings.setAppCacheEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    this.mWebView.getSettings().setUseWideViewPort(true);
    this.mWebView.getSettings().setLoadWithOverviewMode(true);
  }
  
  /**
   * The dialog is shown, settings applied and both clients attached before loadUrl, so the first
   * page's callbacks reach webviewclient.
   */
  protected void webViewLoadURL()
  {
    if (this.isShowWaitDialog) {
      this.waitDialog.show();
    }
    removeJsInterface(this.mWebView);
    setWebViewSetting();
    this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    this.mWebView.setWebChromeClient(this.webChromeClient);
    this.mWebView.setWebViewClient(this.webviewclient);
    APLog.i(LOGTAG, constructUrl());
    this.mWebView.loadUrl(constructUrl());
  }
}
