package com.tencent.Alice;

import android.content.DialogInterface;

//提示对话框的按钮监听器
class ConfirmDialogListener implements DialogInterface.OnClickListener
{
	final  GamePluginManager$12 outer;
	ConfirmDialogListener(GamePluginManager$12 outer)
	{
		this.outer=outer;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		GamePluginManager.access$7();
		dialog.dismiss();
	}
}
