package com.dorvevel.dwuliu.activity.add.goods;

import com.dorvevel.dwuliu.bean.DriverInfo;
import com.dorvevel.dwuliu.bean.VehiclesInfo;
import com.dorvevel.dwuliu.dialog.CarSelectDialog;

/**
 * 派活：选好司机和车辆后开始运输。
 */
class CarSelectListener implements CarSelectDialog.OnCarSelectListener {

	private final NewMyOrderGoodsDetailActivity activity;

	CarSelectListener(NewMyOrderGoodsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCarSelected(DriverInfo driver, VehiclesInfo vehicle) {
		activity.startShipping(activity.billNo, driver.getDriver_id(), vehicle.getVehicle_id());
	}
}
