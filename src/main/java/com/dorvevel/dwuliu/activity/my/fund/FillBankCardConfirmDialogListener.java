package com.dorvevel.dwuliu.activity.my.fund;

import android.view.View;

/**
 * “是否要放弃本次交易？”对话框的确定：关闭对话框和本页。
 */
class FillBankCardConfirmDialogListener implements View.OnClickListener {

	private final FillBankCardInfo activity;

	FillBankCardConfirmDialogListener(FillBankCardInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.finish();
	}
}
