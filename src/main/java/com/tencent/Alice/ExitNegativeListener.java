/*
 * Dialog button listener that dismisses the dialog and then sends the string given at construction
 * to the Unity object Boot as an OnGameExit message.
 */
package com.tencent.Alice;

import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

class ExitNegativeListener implements DialogInterface.OnClickListener {
		final  Runnable outer;
		private final String negativeStr;
		ExitNegativeListener(Runnable outer, String negativeStr){
			this.outer = outer;
			this.negativeStr = negativeStr;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			UnityPlayer.UnitySendMessage("Boot", "OnGameExit", negativeStr);
		}

	}
