package com.dorvevel.dwuliu.activity.add.goods;

import android.content.Intent;
import android.view.View;

import com.dorvevel.dwuliu.activity.MySlidingTab;

/**
 * 没有车队时的“确定”：关闭对话框，打开添加车队页的第 index 页（0 司机，1 车辆），
 * 没有车队时为第 0 页。NoDriverOkListener、NoVehicleOkListener 也用它。
 */
class NoCarTeamOkListener implements View.OnClickListener {

	private final NewMyOrderGoodsDetailActivity activity;
	private final int index;

	NoCarTeamOkListener(NewMyOrderGoodsDetailActivity activity) {
		this(activity, 0);
	}

	NoCarTeamOkListener(NewMyOrderGoodsDetailActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		Intent intent = new Intent(activity, MySlidingTab.class);
		intent.putExtra("type", "addcarteam");
		intent.putExtra("index", index);
		activity.startActivity(intent);
	}
}
