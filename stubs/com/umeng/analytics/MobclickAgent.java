// Stand-in for Umeng's MobclickAgent (com.umeng.analytics), the Umeng analytics SDK, which is not
// served by any package registry. Analytics only sends page and session statistics to Umeng's
// servers and nothing in the app reads anything back, so every call is accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
		// 统计数据不上报，无需调试日志
	}

	public static void openActivityDurationTrack(boolean open) {
		// 不统计页面时长
	}

	public static void updateOnlineConfig(Context context) {
		// 没有在线参数可取
	}

	public static void onPageStart(String pageName) {
		// 页面统计不上报
	}

	public static void onPageEnd(String pageName) {
		// 页面统计不上报
	}

	public static void onResume(Context context) {
		// 会话统计不上报
	}

	public static void onPause(Context context) {
		// 会话统计不上报
	}
}
