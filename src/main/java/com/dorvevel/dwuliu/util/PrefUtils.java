package com.dorvevel.dwuliu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 页面提示条的开关状态（用户关闭后不再显示）。
 * 用户号、手机号、sessionid 等由 SharedPreferencesUtil 保存。
 */
public class PrefUtils {

	private static final String PREF_NAME = "dwuliu_notify";
	private static final String KEY_NEAR_GOODS_NOTIFY = "near_goods_notify";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 附近货源提示条是否显示，未关闭过时为 true。
	 */
	public static boolean isNearGoodsNotifyEnabled(Context context) {
		return prefs(context).getBoolean(KEY_NEAR_GOODS_NOTIFY, true);
	}

	public static void setNearGoodsNotifyEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean(KEY_NEAR_GOODS_NOTIFY, enabled).commit();
	}
}
