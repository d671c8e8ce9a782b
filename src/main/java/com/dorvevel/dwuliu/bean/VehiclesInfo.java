package com.dorvevel.dwuliu.bean;

import java.io.Serializable;

/**
 * 车队的车辆，由Gson从 cararmy_driver_vehicle_list 返回的 vehicle 数组生成，字段名与服务器一致
 */
public class VehiclesInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vehicle_id;
	private String vehicle_no;

	public String getVehicle_id() {
		return vehicle_id;
	}

	public String getVehicle_no() {
		return vehicle_no;
	}
}
