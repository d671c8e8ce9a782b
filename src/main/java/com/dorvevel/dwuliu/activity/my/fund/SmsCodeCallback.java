package com.dorvevel.dwuliu.activity.my.fund;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

/**
 * 获取短信验证码的应答：提示服务器的信息，发送成功时开始 60 秒倒计时。
 */
class SmsCodeCallback implements ApiClient.Callback {

	private final GetVerifyCodeActivity activity;

	SmsCodeCallback(GetVerifyCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		activity.showToast(response.getMsg());
		if ("0".equals(response.getStatus())) {
			activity.countDownTimer.start();
		}
	}
}
