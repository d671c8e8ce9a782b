/*
 * Serializable holder for one saved vehicle record, with six public string fields that toString
 * prints in a single line.
 */
package com.dorvevel.dwuliu.bean;

import java.io.Serializable;

/**
 * 常用车辆
 *
 */
public class CarInfo implements Serializable {
	public String	id;
	public String	carmobile;
	public String	platenumber;
	public String	userid;
	public String	is_save;
	public String	drivername;

	@Override
	public String toString() {
		return "CarInfo [id=" + id + ", carmobile=" + carmobile
				+ ", platenumber=" + platenumber + ", userid=" + userid
				+ ", is_save=" + is_save + ", drivername=" + drivername + "]";
	}
}
