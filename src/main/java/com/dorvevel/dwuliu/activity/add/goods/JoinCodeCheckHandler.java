package com.dorvevel.dwuliu.activity.add.goods;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import org.dwuliu.utils.ToastUtil;

/**
 * 验证交接码（tms_joincode_check）的应答：成功后刷新运单详情（按钮变为“交接完成”），否则提示。
 */
class JoinCodeCheckHandler implements ApiClient.Callback {

	private final NewMyOrderGoodsDetailActivity activity;

	JoinCodeCheckHandler(NewMyOrderGoodsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		ToastUtil.showMessage(activity, response.getMessage());
		if ("0".equals(response.getStatus())) {
			activity.refreshOrderDetail();
		}
	}
}
