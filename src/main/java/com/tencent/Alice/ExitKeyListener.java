/*
 * Key listener that consumes the search and back keys so they cannot close the dialog; every other
 * key is passed on unhandled.
 */
package com.tencent.Alice;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ExitKeyListener implements DialogInterface.OnKeyListener {
	final  Runnable outer;
		ExitKeyListener(Runnable outer){
			this.outer = outer;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH||keyCode ==KeyEvent.KEYCODE_BACK) {
                return true; //拦截搜索键和返回键，防止对话框被关闭
            } else {
                return false;
            }
		}
	}
