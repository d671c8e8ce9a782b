package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
import android.view.View;

/**
 * 支付验证页的“忘记密码”：打开支付密码管理页（可在那里重置支付密码）。
 */
class ForgetPasswordListener implements View.OnClickListener {

	private final AuthenticateActivity activity;

	ForgetPasswordListener(AuthenticateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, PasswordManageActivity.class));
	}
}
