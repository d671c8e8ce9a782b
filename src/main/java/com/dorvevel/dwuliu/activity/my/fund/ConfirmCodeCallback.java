package com.dorvevel.dwuliu.activity.my.fund;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

/**
 * 确认验证码的应答：成功时按返回的订单号（order_id）稍后查询充值结果，否则提示服务器的信息。
 */
class ConfirmCodeCallback implements ApiClient.Callback {

	private final GetVerifyCodeActivity activity;

	ConfirmCodeCallback(GetVerifyCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		if ("0".equals(response.getStatus())) {
			activity.queryRechargeStateDelayed(String.valueOf(response.getData().get("order_id")));
		} else {
			activity.showToast(response.getMsg());
		}
	}
}
