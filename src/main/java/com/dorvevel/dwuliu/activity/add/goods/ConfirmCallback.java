package com.dorvevel.dwuliu.activity.add.goods;

import android.app.Activity;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import org.dwuliu.utils.ToastUtil;

/**
 * 车主确认电子运单（electronic_bill_carconfirm）的应答：成功后带 RESULT_OK 关闭运单页，
 * 打开它的运单详情页接着开始运输或派活；失败时提示。
 */
class ConfirmCallback implements ApiClient.Callback {

	private final ElectronicWaybill activity;

	ConfirmCallback(ElectronicWaybill activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		ToastUtil.showMessage(activity, response.getMessage());
		if ("0".equals(response.getStatus())) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
