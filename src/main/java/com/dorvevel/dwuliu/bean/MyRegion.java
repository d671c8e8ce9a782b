package com.dorvevel.dwuliu.bean;

import java.io.Serializable;

/**
 * 地区表中的一行：编号和名称
 */
public class MyRegion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
