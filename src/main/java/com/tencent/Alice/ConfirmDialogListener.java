/*
 * Button listener that starts the CDN OBB download through GamePluginManager and then dismisses
 * the dialog that was clicked.
 */
package com.tencent.Alice;

import android.content.DialogInterface;

//提示对话框的按钮监听器
class ConfirmDialogListener implements DialogInterface.OnClickListener
{
	final  Runnable outer;
	ConfirmDialogListener(Runnable outer)
	{
		this.outer=outer;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		GamePluginManager.lauchCDNObbDownload();
		dialog.dismiss();
	}
}
