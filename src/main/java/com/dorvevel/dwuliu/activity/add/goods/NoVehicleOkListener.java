package com.dorvevel.dwuliu.activity.add.goods;

import android.content.Intent;
import android.view.View;

import com.dorvevel.dwuliu.activity.MySlidingTab;

/**
 * 没有车辆时的“确定”：关闭对话框，打开添加车队页的第 1 页（0 司机，1 车辆）。
 */
class NoVehicleOkListener implements View.OnClickListener {

	private final NewMyOrderGoodsDetailActivity activity;

	NoVehicleOkListener(NewMyOrderGoodsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		Intent intent = new Intent(activity, MySlidingTab.class);
		intent.putExtra("type", "addcarteam");
		intent.putExtra("index", 1);
		activity.startActivity(intent);
	}
}
