package com.dorvevel.dwuliu.activity.my.fund;

import android.view.View;

/**
 * “是否要放弃本次交易？”对话框的确定：停止验证码倒计时，关闭对话框和本页。
 */
class ConfirmDialogListener implements View.OnClickListener {

	private final GetVerifyCodeActivity activity;

	ConfirmDialogListener(GetVerifyCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.countDownTimer.cancel();
		activity.finish();
	}
}
