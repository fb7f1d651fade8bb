/*
 * Dialog button listener that dismisses the dialog and then sends its construction-time string to
 * the Unity object Boot as an OnGameExit message.
 */
package com.tencent.Alice;

import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

class ExitPositiveListener implements DialogInterface.OnClickListener {
		final  Runnable outer;
		private final String positiveStr;
		ExitPositiveListener(Runnable outer, String positiveStr){
			this.outer = outer;
			this.positiveStr = positiveStr;
		}


		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			UnityPlayer.UnitySendMessage("Boot", "OnGameExit", positiveStr);
		}

	}
