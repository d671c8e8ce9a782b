package com.dorvevel.dwuliu.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * 把服务器返回的Map包装成Serializable，以便通过Intent传给下一个界面
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
