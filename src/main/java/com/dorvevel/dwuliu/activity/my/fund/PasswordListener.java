package com.dorvevel.dwuliu.activity.my.fund;

import com.dorvevel.dwuliu.dialog.password.PasswordChangeListener;

/**
 * 支付运费页的密码框监听：未满六位时提示还需输入几位，输满六位时用该密码付款。
 */
class PasswordListener implements PasswordChangeListener {

	private final PayTheFreightMoneyActivity activity;

	PasswordListener(PayTheFreightMoneyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(String psw) {
		activity.hint = psw.length() < 6 ? "还需输入" + (6 - psw.length()) + "位" : "";
	}

	@Override
	public void onMaxLength(String psw) {
		activity.payWithPassword(psw);
	}
}
