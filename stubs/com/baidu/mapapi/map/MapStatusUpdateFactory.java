// Stand-in for Baidu's map SDK MapStatusUpdateFactory (com.baidu.mapapi.map); the two updates the
// app makes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, Float.valueOf(zoom));
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		if (target == null) {
			throw new IllegalArgumentException("target is null");
		}
		return new MapStatusUpdate(target, null);
	}
}
