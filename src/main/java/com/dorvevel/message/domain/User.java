package com.dorvevel.message.domain;

import java.io.Serializable;

/**
 * 联系人(好友、手机通讯录联系人)。username 为环信账号，与 userid 相同；
 * beizhu 为显示名(备注、昵称、电话或userid)，header 为通讯录索引字母，sign 为显示名全拼(排序用)。
 * 字段与 UserDao 的列对应。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String userid;
	private String nick;
	private String avatar;
	private String sex;
	private String region;
	private String tel;
	private String phone;
	private String sign;
	private String beizhu;
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * 手机通讯录中的号码(去掉空格)
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getBeizhu() {
		return beizhu;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
