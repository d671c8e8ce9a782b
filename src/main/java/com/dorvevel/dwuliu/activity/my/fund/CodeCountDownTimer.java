package com.dorvevel.dwuliu.activity.my.fund;

import android.os.CountDownTimer;

/**
 * 快捷充值短信验证码的倒计时：计时中“获取验证码”按钮不可点并显示剩余秒数，结束后可重新获取。
 */
class CodeCountDownTimer extends CountDownTimer {

	private final GetVerifyCodeActivity activity;

	CodeCountDownTimer(GetVerifyCodeActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.getCodeButton.setEnabled(false);
		activity.getCodeButton.setText((millisUntilFinished / 1000) + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		activity.getCodeButton.setEnabled(true);
		activity.getCodeButton.setText("重新获取验证码");
	}
}
