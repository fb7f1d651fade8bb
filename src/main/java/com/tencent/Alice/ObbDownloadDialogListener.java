/*
 * Button listener that restarts the OBB download through GamePluginManager.lauchOBBDownload and
 * then dismisses the clicked dialog.
 */
package com.tencent.Alice;

import android.content.DialogInterface;
import android.os.Handler;

//重新启动 OBB 下载的按钮监听器
class ObbDownloadDialogListener implements DialogInterface.OnClickListener
{
	final  Handler outer;
	ObbDownloadDialogListener(Handler outer)
	{
		this.outer=outer;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		GamePluginManager.lauchOBBDownload();
		dialog.dismiss();
	}
}
