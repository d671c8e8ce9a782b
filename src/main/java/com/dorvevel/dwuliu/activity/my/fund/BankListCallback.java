package com.dorvevel.dwuliu.activity.my.fund;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.widget.spinner.BankSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 快捷充值银行列表的应答：成功时把列表（"data"）放进银行下拉框，否则提示服务器的信息。
 */
class BankListCallback implements ApiClient.Callback {

	private final FillBankCardInfo activity;

	BankListCallback(FillBankCardInfo activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		if ("0".equals(response.getStatus()) && response.getData().get("data") instanceof List) {
			activity.bankList = new ArrayList<Map<String, Object>>(
					(List<Map<String, Object>>) response.getData().get("data"));
			activity.bankAdapter = new BankSpinnerAdapter(activity, activity.bankList);
			activity.bankSpinner.setAdapter(activity.bankAdapter);
		} else {
			activity.showToast(response.getMsg());
		}
	}
}
