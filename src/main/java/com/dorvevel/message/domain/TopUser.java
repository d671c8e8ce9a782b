package com.dorvevel.message.domain;

import java.io.Serializable;

/**
 * 置顶的会话：会话用户名、置顶时间(毫秒，越晚越靠前)和类型(1为单聊)
 */
public class TopUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private long time;
	private int type;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
