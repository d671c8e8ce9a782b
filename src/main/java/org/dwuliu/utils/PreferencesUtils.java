package org.dwuliu.utils;

import android.content.Context;

/**
 * 简单的字符串设置保存(如城市搜索记录)
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "dwuliu_settings";

	/**
	 * 没有保存过时返回null
	 */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static boolean putString(Context context, String key, String value) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
