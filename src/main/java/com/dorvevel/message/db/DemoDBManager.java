package com.dorvevel.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvevel.message.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地好友库：好友(表 uers)和屏蔽的群组/用户(表 pref)，存在当前用户的聊天数据库(DbOpenHelper)里。
 * UserDao 的各个方法都交给这里。
 */
public class DemoDBManager {
	// 列名与 UserDao 的常量相同(同一张表)
	private static final String TABLE_NAME = "uers";
	private static final String COLUMN_NAME_ID = "username";
	private static final String COLUMN_NAME_NICK = "nick";
	private static final String COLUMN_NAME_AVATAR = "avatar";
	private static final String COLUMN_NAME_SEX = "sex";
	private static final String COLUMN_NAME_REGION = "region";
	private static final String COLUMN_NAME_TEL = "tel";
	private static final String COLUMN_NAME_USERID = "userid";
	private static final String COLUMN_NAME_SIGN = "sign";
	private static final String COLUMN_NAME_BEIZHU = "beizhu";
	private static final String COLUMN_NAME_IS_STRANGER = "is_stranger";
	private static final String PREF_TABLE_NAME = "pref";
	private static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
	private static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";
	/** 通讯录索引字母，和其它列一起存，读出时不必重算 */
	private static final String COLUMN_NAME_HEADER = "header";

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_NAME_ID + " TEXT PRIMARY KEY, " + COLUMN_NAME_USERID + " TEXT, "
			+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT, "
			+ COLUMN_NAME_SEX + " TEXT, " + COLUMN_NAME_REGION + " TEXT, "
			+ COLUMN_NAME_TEL + " TEXT, " + COLUMN_NAME_SIGN + " TEXT, "
			+ COLUMN_NAME_BEIZHU + " TEXT, " + COLUMN_NAME_HEADER + " TEXT, "
			+ COLUMN_NAME_IS_STRANGER + " INTEGER);";

	private static final String PREF_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PREF_TABLE_NAME + " ("
			+ COLUMN_NAME_DISABLED_GROUPS + " TEXT, " + COLUMN_NAME_DISABLED_IDS + " TEXT);";

	private static DemoDBManager dbMgr = new DemoDBManager();
	private DbOpenHelper dbHelper;

	public static synchronized DemoDBManager getInstance() {
		return dbMgr;
	}

	/** 取当前用户的数据库(换了用户就换库)，没有好友表时建表 */
	public synchronized void onInit(Context context) {
		DbOpenHelper helper = DbOpenHelper.getInstance(context);
		if (helper != dbHelper) {
			dbHelper = helper;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(USERNAME_TABLE_CREATE);
			db.execSQL(PREF_TABLE_CREATE);
		}
	}

	/** 整个好友列表换成给定的 */
	public synchronized void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				db.replace(TABLE_NAME, null, values(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 所有好友，key 为 username */
	public synchronized Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		for (User user : query(null, null)) {
			users.put(user.getUsername(), user);
		}
		return users;
	}

	public synchronized void deleteContact(String username) {
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
				new String[] { username });
	}

	public synchronized void saveContact(User user) {
		dbHelper.getWritableDatabase().replace(TABLE_NAME, null, values(user));
	}

	/** userid 对应的好友，key 为 userid；没有时是空表 */
	public synchronized Map<String, User> getUserByUserId(String userId) {
		Map<String, User> users = new HashMap<String, User>();
		for (User user : query(COLUMN_NAME_USERID + " = ?", new String[] { userId })) {
			users.put(user.getUserid(), user);
		}
		return users;
	}

	/** userid 对应的好友，没有时为 null */
	public synchronized User getUserByUserId2(String userId) {
		if (userId == null) {
			return null;
		}
		List<User> users = query(COLUMN_NAME_USERID + " = ?", new String[] { userId });
		return users.isEmpty() ? null : users.get(0);
	}

	public synchronized void updateContact(User user) {
		dbHelper.getWritableDatabase().update(TABLE_NAME, values(user), COLUMN_NAME_ID + " = ?",
				new String[] { user.getUsername() });
	}

	public synchronized void setDisabledGroups(List<String> groups) {
		setPref(COLUMN_NAME_DISABLED_GROUPS, groups);
	}

	public synchronized List<String> getDisabledGroups() {
		return getPref(COLUMN_NAME_DISABLED_GROUPS);
	}

	public synchronized void setDisabledIds(List<String> ids) {
		setPref(COLUMN_NAME_DISABLED_IDS, ids);
	}

	public synchronized List<String> getDisabledIds() {
		return getPref(COLUMN_NAME_DISABLED_IDS);
	}

	private ContentValues values(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_USERID, user.getUserid());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		values.put(COLUMN_NAME_SEX, user.getSex());
		values.put(COLUMN_NAME_REGION, user.getRegion());
		values.put(COLUMN_NAME_TEL, user.getTel());
		values.put(COLUMN_NAME_SIGN, user.getSign());
		values.put(COLUMN_NAME_BEIZHU, user.getBeizhu());
		values.put(COLUMN_NAME_HEADER, user.getHeader());
		values.put(COLUMN_NAME_IS_STRANGER, 0);
		return values;
	}

	private List<User> query(String selection, String[] args) {
		List<User> users = new ArrayList<User>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, selection, args, null, null,
				null);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(text(cursor, COLUMN_NAME_ID));
				user.setUserid(text(cursor, COLUMN_NAME_USERID));
				user.setNick(text(cursor, COLUMN_NAME_NICK));
				user.setAvatar(text(cursor, COLUMN_NAME_AVATAR));
				user.setSex(text(cursor, COLUMN_NAME_SEX));
				user.setRegion(text(cursor, COLUMN_NAME_REGION));
				user.setTel(text(cursor, COLUMN_NAME_TEL));
				user.setSign(text(cursor, COLUMN_NAME_SIGN));
				user.setBeizhu(text(cursor, COLUMN_NAME_BEIZHU));
				user.setHeader(text(cursor, COLUMN_NAME_HEADER));
				users.add(user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	private static String text(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	/** 名单以逗号连接存成一行 */
	private void setPref(String column, List<String> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(column, TextUtils.join(",", list));
		if (db.update(PREF_TABLE_NAME, values, null, null) == 0) {
			db.insert(PREF_TABLE_NAME, null, values);
		}
	}

	private List<String> getPref(String column) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = dbHelper.getReadableDatabase().query(PREF_TABLE_NAME, new String[] { column }, null,
				null, null, null, null);
		try {
			if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
				for (String s : cursor.getString(0).split(",")) {
					list.add(s);
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
