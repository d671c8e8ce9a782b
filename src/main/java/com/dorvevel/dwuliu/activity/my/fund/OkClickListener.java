package com.dorvevel.dwuliu.activity.my.fund;

import android.content.DialogInterface;

/**
 * 充值结果提示框的确定：关闭提示框，结束本页。
 */
class OkClickListener implements DialogInterface.OnClickListener {

	private final FillBankCardInfo activity;

	OkClickListener(FillBankCardInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
