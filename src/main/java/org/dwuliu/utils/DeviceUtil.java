package org.dwuliu.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorvevel.dwuliu.utils.PackageInfoUtil;

/**
 * 设备信息
 */
public class DeviceUtil {

	/**
	 * 设备标识：有电话权限时取IMEI，否则(包括新系统不再开放IMEI)取ANDROID_ID；都取不到时为空串
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// 没有READ_PHONE_STATE权限，或系统不允许普通应用读取IMEI
		} catch (UnsupportedOperationException e) {
			// 没有电话功能的设备
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * 当前安装包的版本名
	 */
	public static String getAppVersionName(Context context) {
		return PackageInfoUtil.getAppVersion(context);
	}

	/**
	 * 外部存储(SD卡)是否可用
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储的可用空间(字节)，不可用时为0
	 */
	public static long getAvailaleSize() {
		if (!checkSDCard()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
