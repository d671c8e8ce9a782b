// Stand-in for Baidu's location SDK BDLocation (com.baidu.location): one position fix as the
// device reported it. LocationClient fills it from FixSetting; only the getters the app reads.
package com.baidu.location;

public class BDLocation {
	/** A fix from satellite positioning. */
	public static final int TypeGpsLocation = 61;
	/** A fix from the network (cell towers / Wi-Fi). */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final int locType;
	private final String addrStr;
	private final String city;

	BDLocation(double latitude, double longitude, int locType, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	/** Null unless the client's option asked for the address (setIsNeedAddress(true)). */
	public String getAddrStr() {
		return addrStr;
	}

	/** Null unless the client's option asked for the address (setIsNeedAddress(true)). */
	public String getCity() {
		return city;
	}
}
