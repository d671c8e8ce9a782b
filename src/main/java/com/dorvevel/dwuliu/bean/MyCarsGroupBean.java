package com.dorvevel.dwuliu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 常用车分组：分组编号(0为默认分组)、名称、组内车辆和选择状态。
 * 可序列化，MyCarsActivity 用序列化做深拷贝。
 */
public class MyCarsGroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String groupName;
	private List<CarInfo> carInfoList;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<CarInfo> getCarInfoList() {
		return carInfoList;
	}

	public void setCarInfoList(List<CarInfo> carInfoList) {
		this.carInfoList = carInfoList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
