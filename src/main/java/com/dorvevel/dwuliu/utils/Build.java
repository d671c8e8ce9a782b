package com.dorvevel.dwuliu.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 测试包信息：版本号和打包(安装)时间，从当前安装的包中读取
 */
public class Build {

	/** 测试版本号：versionName(versionCode)，读取失败时为空串 */
	public static String version = "";
	/** 测试包时间：安装包最后更新的时间 yyyy-MM-dd HH:mm，读取失败时为空串 */
	public static String time = "";

	static {
		try {
			// 当前进程的Application，不需要调用方传入Context
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (app instanceof Context) {
				Context context = (Context) app;
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = info.versionName + "(" + info.versionCode + ")";
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(info.lastUpdateTime));
			}
		} catch (Exception e) {
			Logger.e("Build", "read package info failed: " + e);
		}
	}
}
