package com.dorvevel.dwuliu.activity.add.goods;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import org.dwuliu.utils.ToastUtil;

/**
 * 取消货源（bill_cancel）的应答：成功后关闭详情页，否则提示服务器的信息。
 */
class CancelBillCallback implements ApiClient.Callback {

	private final GoodsDetaillActivity activity;

	CancelBillCallback(GoodsDetaillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		ToastUtil.showMessage(activity, response.getMessage());
		if ("0".equals(response.getStatus())) {
			activity.finish();
		}
	}
}
