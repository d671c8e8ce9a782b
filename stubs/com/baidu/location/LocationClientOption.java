// Stand-in for Baidu's location SDK LocationClientOption (com.baidu.location): what a
// LocationClient is asked for. Only the setters the app calls.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** Satellites and network together. */
		Hight_Accuracy
	}

	LocationMode mode = null;
	boolean openGps = false;
	boolean needAddress = false;
	/** "gcj02" when not set, as in the SDK; the app asks for "bd09ll". */
	String coorType = "gcj02";
	int scanSpan = 0;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setOpenGps(boolean open) {
		this.openGps = open;
	}

	public void setIsNeedAddress(boolean need) {
		this.needAddress = need;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/**
	 * Kept as asked. The stand-in device does not move, so a client reports one fix per start()
	 * whatever the span.
	 */
	public void setScanSpan(int spanMs) {
		this.scanSpan = spanMs;
	}
}
