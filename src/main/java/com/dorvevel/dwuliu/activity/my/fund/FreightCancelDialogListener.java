package com.dorvevel.dwuliu.activity.my.fund;

import android.view.View;

/**
 * 余额不足提示框的取消：关闭对话框，留在本页。
 */
class FreightCancelDialogListener implements View.OnClickListener {

	private final PayTheFreightMoneyActivity activity;

	FreightCancelDialogListener(PayTheFreightMoneyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
