package com.dorvevel.dwuliu.fragment;

import java.util.Map;

/**
 * 我的车队 - 我的车辆：车主车队里的车辆（车牌号），取自车队的司机和车辆列表里的 vehicle 项。
 */
public class CarTeamVehicleFragment extends CarTeamDriverFragment {

	@Override
	protected String path() {
		return "/openapi2/cararmy_driver_vehicle_list/";
	}

	@Override
	protected String listKey() {
		return "vehicle";
	}

	@Override
	protected String emptyText() {
		return "车队里还没有车辆，点右上角“添加”添加车辆";
	}

	@Override
	protected String title(Map<String, Object> row) {
		return String.valueOf(row.get("vehicle_no"));
	}

	@Override
	protected String info(Map<String, Object> row) {
		return "";
	}
}
