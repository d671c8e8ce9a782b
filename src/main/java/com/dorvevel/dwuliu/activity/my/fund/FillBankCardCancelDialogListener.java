package com.dorvevel.dwuliu.activity.my.fund;

import android.view.View;

/**
 * “是否要放弃本次交易？”对话框的取消：关闭对话框，继续填写。
 */
class FillBankCardCancelDialogListener implements View.OnClickListener {

	private final FillBankCardInfo activity;

	FillBankCardCancelDialogListener(FillBankCardInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
