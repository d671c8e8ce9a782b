package com.dorvevel.dwuliu.utils;

import android.util.Log;

/**
 * 网络层使用的日志输出
 */
public class MyLog {

	/**
	 * 信息日志，只有调试包才输出(见LogUtil.init)
	 */
	public static void i(String tag, String msg) {
		if (LogUtil.debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * 错误日志，始终输出
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
