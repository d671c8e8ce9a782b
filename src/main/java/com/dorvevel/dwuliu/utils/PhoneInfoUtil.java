package com.dorvevel.dwuliu.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 手机信息，用于统计上报
 */
public class PhoneInfoUtil {

	/**
	 * 手机品牌
	 */
	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * 手机型号
	 */
	public static String getModels() {
		return android.os.Build.MODEL;
	}

	/**
	 * 系统版本号，如 4.4.2
	 */
	public static String getVerid() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 渠道号：manifest中 application 的 meta-data UMENG_CHANNEL，没有配置时为空串
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("PhoneInfoUtil", "getChannel: " + e.getMessage());
		}
		return "";
	}

	/**
	 * 手机上用户安装的应用名称，用逗号分隔(不含系统应用)
	 */
	public static String getPrograms(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		StringBuilder sb = new StringBuilder();
		for (ApplicationInfo app : apps) {
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(String.valueOf(pm.getApplicationLabel(app)));
		}
		return sb.toString();
	}
}
