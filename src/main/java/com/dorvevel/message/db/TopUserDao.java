package com.dorvevel.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvevel.message.domain.TopUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 置顶的会话，保存在当前用户的数据库中
 */
public class TopUserDao {
	public static final String TABLE_NAME = "top_user";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_TYPE = "type";

	private final DbOpenHelper dbHelper;

	public TopUserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 置顶一个会话；已置顶的更新置顶时间 */
	public void saveTopUser(TopUser user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUserName());
		values.put(COLUMN_NAME_TIME, user.getTime());
		values.put(COLUMN_NAME_TYPE, user.getType());
		db.replace(TABLE_NAME, null, values);
	}

	/** 取消置顶 */
	public void deleteTopUser(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
	}

	/** 所有置顶的会话，key为会话用户名 */
	public Map<String, TopUser> getTopUserList() {
		Map<String, TopUser> users = new HashMap<String, TopUser>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				TopUser user = new TopUser();
				user.setUserName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
				user.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
				users.put(user.getUserName(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}
}
