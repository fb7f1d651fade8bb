/*
 * Shows a themed dialog holding a WebView that loads a given URL, kept as a single static instance
 * in sDialog. show reuses that instance by setting a new URL and reloading, or creates one whose
 * dismiss listener clears sDialog; unityShow does the same from any thread by posting to the Unity
 * activity's main thread. close, hiden and reshow act on the stored instance, and hiden keeps it
 * for a later reshow. The close button dismisses the dialog and sends CloseWebView to the
 * WgPlatform Unity object.
 */
package com.tencent.Alice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class NoticeUI extends Dialog {
	private WebView mWebView;
	private Context mContext;
	private String mUrl = "";
	
	public static  Dialog sDialog = null;
	
	public static void unityShow(final String url){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				NoticeUI.show(UnityPlayer.currentActivity, url);
			}
		});		
	}
	
	public static void show(Context context, final String url){
		// On reuse onCreate has already run, so update can reload at once; show then makes the
		// dialog visible.
		if(sDialog != null){
			((NoticeUI) sDialog).setUrl(url);
			((NoticeUI) sDialog).update();
			sDialog.show();
		} else {
			NoticeUI dialog = new NoticeUI(context, com.tencent.go.R.style.NoticeDialog);
			// The URL must be set before show, because show runs onCreate, whose update loads
			// mUrl.
			dialog.setUrl(url);
			dialog.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
					sDialog = null;
				}
			});
			
			sDialog = dialog;
			dialog.show();
		}
	}
	
	public static void close(){
		if(sDialog != null){
			if(sDialog.isShowing())
				sDialog.dismiss();
			sDialog = null;
		}
	}
	
	public static void hiden(){
		if(sDialog != null){
			sDialog.hide();
		}
	}
	
	public static void reshow(){
		if(sDialog != null){
			sDialog.show();
		}
	}
	
	public NoticeUI(Context context) {
		super(context);
        mContext = context;
	}
	
    public NoticeUI(Context context, int theme) {
    	super(context, theme);
    	mContext = context;
    }
    
    public void setUrl(String url) {
    	mUrl = url;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(com.tencent.go.R.layout.layout_notice_dialog);
		initUI();
		update();
	}

	private void initUI() {
		mWebView = (WebView) findViewById(com.tencent.go.R.id.webview);
		// removeJavascriptInterface exists from API 11 on; these three names are removed so they
		// are not exposed to page script.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {   
	         mWebView.removeJavascriptInterface("searchBoxJavaBridge_"); 
	         mWebView.removeJavascriptInterface("accessibility"); 
	         mWebView.removeJavascriptInterface("accessibilityTraversal");
		}
         
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url) {  
					view.loadUrl(url);
					return false;  
				}  
		});
		
		findViewById(com.tencent.go.R.id.btn_close).setOnClickListener(mClickListener);
		
		Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = mContext.getResources().getDimensionPixelSize(com.tencent.go.R.dimen.noti_wnd_width);
        lp.height = mContext.getResources().getDimensionPixelSize(com.tencent.go.R.dimen.noti_wnd_height);
        // The integer resource is a percentage: 60 becomes a dim amount of 0.6.
        lp.dimAmount = mContext.getResources().getInteger(com.tencent.go.R.integer.bg_dim_amount) / 100.0f;
        dialogWindow.setAttributes(lp);
	}
	
	public void update() {
		// Does nothing while the URL is null or empty, or before onCreate has found the WebView.
		if (mUrl == null || mUrl.length() == 0 || mWebView == null) {
			return;
		} 
		
		mWebView.loadUrl(mUrl);
		mWebView.reload();
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case com.tencent.go.R.id.btn_close:
				// dismiss also fires the listener set in show, which clears sDialog.
				NoticeUI.this.dismiss();
				UnityPlayer.UnitySendMessage("WgPlatform", "CloseWebView", "");
				break;
			default:
				break;
			}
		}
	};
	
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
		}
	};
}
