package com.dorvevel.dwuliu.utils;

import android.content.Context;

/**
 * 登录状态判断
 */
public class BaseLoginUtil {

	/**
	 * 本地保存了用户id和会话id即为已登录(登录成功时由SharedPreferencesUtil.savePhoneNum保存，
	 * 退出或会话失效时由delUserID清除)
	 */
	public static boolean checkLogin(Context context) {
		return !StringUtil.isBlank(SharedPreferencesUtil.readUserid(context))
				&& !StringUtil.isBlank(SharedPreferencesUtil.readSessionid(context));
	}
}
