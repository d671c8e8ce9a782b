package com.dorvevel.dwuliu.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 日志开关：应用启动时根据安装包是否为调试包决定是否输出调试日志
 */
public class LogUtil {

	/**
	 * 调试日志开关，init之前默认打开；Logger.d 和 MyLog.i 依此决定是否输出
	 */
	static boolean debug = true;

	/**
	 * 在Application.onCreate中调用：调试包(android:debuggable)输出调试日志，正式包只输出错误日志
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
