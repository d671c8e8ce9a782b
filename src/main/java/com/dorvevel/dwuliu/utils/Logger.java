package com.dorvevel.dwuliu.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

	/**
	 * 错误日志，始终输出
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 调试日志，只有调试包才输出(见LogUtil.init)
	 */
	public static void d(String tag, String msg) {
		if (LogUtil.debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
