package com.dorvevel.dwuliu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorvevel.dwuliu.R;

/**
 * 常用操作
 */
public class Utility {

	/**
	 * 当前安装包的版本名，用于和服务器的最新版本比较
	 */
	public static String getAppVersion(Context context) {
		return PackageInfoUtil.getAppVersion(context);
	}

	/**
	 * 转发货源或车源：用系统分享把单号发给其他应用(短信、聊天等)
	 * 
	 * @param type "bill"为货源，"car"为车源
	 * @param orderNo 货源单号或车源号
	 */
	public static void commonForwardingTheOrder(Context context, String type, String orderNo) {
		String appName = context.getString(R.string.app_name);
		String what = "car".equals(type) ? "车源" : "货源";
		String text = "【" + appName + "】向您转发" + what + "，" + what + "号：" + orderNo;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, appName + "转发" + what);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, "转发" + what);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
