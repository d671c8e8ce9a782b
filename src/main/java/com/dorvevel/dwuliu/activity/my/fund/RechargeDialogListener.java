package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
import android.view.View;

/**
 * 余额不足提示框的“充值”：关闭对话框，打开充值页。
 */
class RechargeDialogListener implements View.OnClickListener {

	private final PayTheFreightMoneyActivity activity;

	RechargeDialogListener(PayTheFreightMoneyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.startActivity(new Intent(activity, TopUpActivity.class));
	}
}
