package com.dorvevel.dwuliu.activity.my.fund;

import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import java.util.Map;

/**
 * 充值结果查询的应答（同 TopUpActivity）：状态 6 时显示状态名，其它状态提示稍后到账；
 * 查询失败时提示服务器的信息。结果显示在 GetVerifyCodeActivity 的对话框里
 * （FillBankCardStateQueryCallback 换成 FillBankCardInfo 的）。
 */
class StateQueryCallback implements ApiClient.Callback {

	private final BaseActivity activity;

	StateQueryCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		Object data = response.getData().get("data");
		if ("0".equals(response.getStatus()) && data instanceof Map) {
			Map<?, ?> state = (Map<?, ?>) data;
			if ("6".equals(String.valueOf(state.get("statusid")))) {
				showMessageDialog(String.valueOf(state.get("statusname")));
			} else {
				showMessageDialog("网络忙，30分钟内到账");
			}
		} else {
			activity.showToast(response.getMsg());
		}
	}

	void showMessageDialog(String msg) {
		((GetVerifyCodeActivity) activity).showMessageDialog(msg);
	}
}
