package com.dorvevel.message.db;

import android.content.Context;

import com.dorvevel.message.domain.User;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper: every call delegates to the DemoDBManager singleton, so all UserDao instances
 * share one database. The column and table names are the schema used by that manager and must
 * match existing stored data.
 */
public class UserDao {
	/**
	 * Spelled "uers" as stored; renaming it would point at a different table than existing
	 * installs hold.
	 */
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_SEX = "sex";
	public static final String COLUMN_NAME_REGION = "region";
	public static final String COLUMN_NAME_TEL = "tel";
	public static final String COLUMN_NAME_USERID = "userid";
	public static final String COLUMN_NAME_SIGN = "sign";
	public static final String COLUMN_NAME_BEIZHU = "beizhu";
	public static final String COLUMN_NAME_IS_STRANGER = "is_stranger";
	public static final String PREF_TABLE_NAME = "pref";
	public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
	public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";
	
	/**
	 * Each construction re-runs onInit with the given context before any delegated call is made.
	 */
	public UserDao(Context context) {
		DemoDBManager.getInstance().onInit(context);
	}

	public void saveContactList(List<User> contactList) {
		DemoDBManager.getInstance().saveContactList(contactList);
	}

	public Map<String, User> getContactList() {
		return DemoDBManager.getInstance().getContactList();
	}

	public void deleteContact(String username) {
		DemoDBManager.getInstance().deleteContact(username);
	}

	public void saveContact(User user) {
		DemoDBManager.getInstance().saveContact(user);
	}

	/**
	 * Returns a map keyed by user, while getUserByUserId2 returns the single User for the same id.
	 */
	public Map<String, User> getUserByUserId(String userId) {
		return DemoDBManager.getInstance().getUserByUserId(userId);
	}

	public User getUserByUserId2(String userId) {
		return DemoDBManager.getInstance().getUserByUserId2(userId);
	}

	public void updateContact(User user) {
		DemoDBManager.getInstance().updateContact(user);
	}

	// 设置黑名单群组操作
	public void setDisabledGroups(List<String> groups) {
		DemoDBManager.getInstance().setDisabledGroups(groups);
	}

	// 获取黑名单群组操作
	public List<String> getDisabledGroups() {
		return DemoDBManager.getInstance().getDisabledGroups();
	}

	// 设置黑名单id操作
	public void setDisabledIds(List<String> ids) {
		DemoDBManager.getInstance().setDisabledIds(ids);
	}

	// 获取黑名单id操作
	public List<String> getDisabledIds() {
		return DemoDBManager.getInstance().getDisabledIds();
	}
}
