package com.dorvevel.dwuliu.bean;

import java.io.Serializable;

/**
 * 动态的一个赞
 */
public class Praise implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String name;
	private String face_url;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 点赞人的头像(赞列表显示)
	 */
	public String getFace_url() {
		return face_url;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
}
