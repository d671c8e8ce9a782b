package com.dorvevel.dwuliu.activity.add.goods;

import android.view.View;

/**
 * “您确定开始运输吗？”的“确定”：关闭对话框，不派司机车辆直接开始运输。
 */
class StartTransportOkListener implements View.OnClickListener {

	private final NewMyOrderGoodsDetailActivity activity;

	StartTransportOkListener(NewMyOrderGoodsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.startShipping(activity.billNo, "", "");
	}
}
