package com.dorvevel.dwuliu.activity;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

/**
 * 导入司机的应答：提示服务器的信息，成功时关闭页面。
 */
class DriverEditCallback implements ApiClient.Callback {

	private final ImportTelContactsActivity activity;

	DriverEditCallback(ImportTelContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		activity.showToast(response.getMsg());
		if ("0".equals(response.getStatus())) {
			activity.finish();
		}
	}
}
