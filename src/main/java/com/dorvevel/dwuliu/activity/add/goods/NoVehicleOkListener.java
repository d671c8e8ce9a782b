package com.dorvevel.dwuliu.activity.add.goods;

/**
 * 没有车辆时的“确定”：关闭对话框，打开添加车队页的第 1 页（车辆）。
 */
class NoVehicleOkListener extends NoCarTeamOkListener {

	NoVehicleOkListener(NewMyOrderGoodsDetailActivity activity) {
		super(activity, 1);
	}
}
