package com.dorvevel.dwuliu;

import com.dorvevel.message.applib.controller.HXSDKHelper;
import com.dorvevel.message.domain.TopUser;
import com.dorvevel.message.domain.User;
import com.easemob.EMCallBack;

import java.util.Map;

/**
 * 本应用的环信辅助类：在HXSDKHelper之上，把好友列表和置顶会话列表放在内存中；
 * 退出登录时一起清空。
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/** 内存中的好友列表，key为环信id */
	private Map<String, User> contactList;
	/** 内存中的置顶会话，key为会话用户名 */
	private Map<String, TopUser> topUserList;

	public static DemoHXSDKHelper getInstance() {
		return (DemoHXSDKHelper) HXSDKHelper.getInstance();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** 还没有从数据库读入时为null(会话页读入后放回这里) */
	public Map<String, TopUser> getTopUserList() {
		return topUserList;
	}

	public void setTopUserList(Map<String, TopUser> topUserList) {
		this.topUserList = topUserList;
	}

	@Override
	public void logout(EMCallBack callback) {
		setContactList(null);
		setTopUserList(null);
		super.logout(callback);
	}
}
