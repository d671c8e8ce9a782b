/*
 * Builds the app's image and cache folder paths under external storage from homeDir. Each call
 * rebuilds the path, so a change to homeDir applies at once.
 */
package com.dorvevel.dwuliu.config;

import android.os.Environment;

/**
 * 系统配置信息，存储APP基础信息。
 * 
 */
public class SysConfig {
	private String LOGTAG = SysConfig.class.getSimpleName();

	public boolean bReadAgreement = false;
	public boolean bLoginOut = false;

	public static String homeDir = "dwuliu";

	/**
	 * The returned path ends with a slash, so a file name can be appended to it directly.
	 */
	public static String getImageFolder() {
		return Environment.getExternalStorageDirectory() + "/" + homeDir
				+ "/image/";
	}

	public static String getCacheFolder() {
		return Environment.getExternalStorageDirectory() + "/" + homeDir
				+ "/cache/";
	}
}
