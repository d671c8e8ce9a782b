package com.dorvevel.dwuliu.activity.add.goods;

import android.view.View;

/**
 * 对话框的“取消”：只关闭对话框。
 */
class StartTransportCancelListener implements View.OnClickListener {

	private final NewMyOrderGoodsDetailActivity activity;

	StartTransportCancelListener(NewMyOrderGoodsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
