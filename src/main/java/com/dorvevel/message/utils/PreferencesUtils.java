package com.dorvevel.message.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天和拍照等界面的简单设置保存
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "dwuliu_message";

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return getPref(context).edit().putString(key, value).commit();
	}

	/**
	 * 没有保存过时返回null
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPref(context).getString(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPref(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPref(context).getBoolean(key, defaultValue);
	}
}
