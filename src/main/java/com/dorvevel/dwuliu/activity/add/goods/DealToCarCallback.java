package com.dorvevel.dwuliu.activity.add.goods;

import android.app.Activity;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import org.dwuliu.utils.ToastUtil;

/**
 * 货主确认电子运单并成交（dealtocar）的应答：成功后关闭运单页和填写页，回到货源详情；
 * 失败时提示。
 */
class DealToCarCallback implements ApiClient.Callback {

	private final ElectronicWaybill activity;

	DealToCarCallback(ElectronicWaybill activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		ToastUtil.showMessage(activity, response.getMessage());
		if ("0".equals(response.getStatus())) {
			if (PerfectGoodsInfo.instance != null) {
				PerfectGoodsInfo.instance.finish();
			}
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
