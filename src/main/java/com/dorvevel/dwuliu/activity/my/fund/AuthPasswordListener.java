package com.dorvevel.dwuliu.activity.my.fund;

import com.dorvevel.dwuliu.dialog.password.PasswordChangeListener;

/**
 * 支付验证页的密码框监听：记下当前输入，输满六位时提交校验。
 */
class AuthPasswordListener implements PasswordChangeListener {

	private final AuthenticateActivity activity;

	AuthPasswordListener(AuthenticateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(String psw) {
		activity.password = psw;
	}

	@Override
	public void onMaxLength(String psw) {
		activity.password = psw;
		activity.checkPassword(psw);
	}
}
