package com.dorvevel.dwuliu.bean;

import java.io.Serializable;

/**
 * 车队的司机，由Gson从 cararmy_driver_vehicle_list 返回的 driver 数组生成，字段名与服务器一致
 */
public class DriverInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String driver_id;
	private String driver_name;
	private String driver_mobileno;

	public String getDriver_id() {
		return driver_id;
	}

	public String getDriver_name() {
		return driver_name;
	}

	public String getDriver_mobileno() {
		return driver_mobileno;
	}
}
