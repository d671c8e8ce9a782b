// Stand-in for Baidu's map SDK BitmapDescriptor (com.baidu.mapapi.map), an image for map
// overlays. The app only names the type (a field it never fills), so nothing here makes one.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	private BitmapDescriptor() {
	}
}
