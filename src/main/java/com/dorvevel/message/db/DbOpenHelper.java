package com.dorvevel.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

/**
 * 聊天的本地数据库，每个登录用户一个(用户id_demo.db)：置顶会话和好友邀请消息
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;
	private final String userid;

	private static final String TOP_USER_TABLE_CREATE = "CREATE TABLE " + TopUserDao.TABLE_NAME + " ("
			+ TopUserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, " + TopUserDao.COLUMN_NAME_TIME + " INTEGER, "
			+ TopUserDao.COLUMN_NAME_TYPE + " INTEGER);";

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + InviteMessgeDao.COLUMN_NAME_FROM
			+ " TEXT, " + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, " + InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER);";

	private DbOpenHelper(Context context, String userid) {
		super(context, userid + "_demo.db", null, DATABASE_VERSION);
		this.userid = userid;
	}

	/** 当前登录用户的数据库；换了用户时换成新用户的 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		String userid = SharedPreferencesUtil.readUserid(context);
		if (instance == null || !instance.userid.equals(userid)) {
			if (instance != null) {
				instance.close();
			}
			instance = new DbOpenHelper(context.getApplicationContext(), userid);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TOP_USER_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
