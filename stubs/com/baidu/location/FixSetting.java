// Stand-in part for Baidu's location SDK (com.baidu.location), which needs the phone's GPS and
// cell/Wi-Fi radios and Baidu's location servers. This holds where the stand-in "device" is: Java
// system properties dwuliu.lat, dwuliu.lng (bd09ll), dwuliu.province, dwuliu.city,
// dwuliu.district, dwuliu.street and dwuliu.addr, read each time a fix or an address is made.
// Unset values fall back to a point in Zhengzhou (郑州市金水区花园路). GeoCoder in the map stand-in
// answers from the same setting.
package com.baidu.location;

public final class FixSetting {

	private FixSetting() {
	}

	public static double latitude() {
		return number("dwuliu.lat", 34.7536);
	}

	public static double longitude() {
		return number("dwuliu.lng", 113.6317);
	}

	public static String province() {
		return System.getProperty("dwuliu.province", "河南省");
	}

	public static String city() {
		return System.getProperty("dwuliu.city", "郑州市");
	}

	public static String district() {
		return System.getProperty("dwuliu.district", "金水区");
	}

	public static String street() {
		return System.getProperty("dwuliu.street", "花园路");
	}

	/** The full address; without dwuliu.addr it is put together from the parts above. */
	public static String address() {
		String addr = System.getProperty("dwuliu.addr");
		if (addr == null || addr.trim().length() == 0) {
			addr = province() + city() + district() + street();
		}
		return addr;
	}

	private static double number(String key, double dflt) {
		String v = System.getProperty(key);
		if (v == null || v.trim().length() == 0) {
			return dflt;
		}
		return Double.parseDouble(v.trim());
	}
}
