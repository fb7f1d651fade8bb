package com.tencent.Alice;

import android.content.DialogInterface;

//重新启动 OBB 下载的按钮监听器
class ObbDownloadDialogListener implements DialogInterface.OnClickListener
{
	final  GamePluginManager$1 outer;
	ObbDownloadDialogListener(GamePluginManager$1 outer)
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
