// Stand-in for Baidu's map SDK MapStatus (com.baidu.mapapi.map): where the map renderer looks
// (centre point and zoom level, 3..21).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = Math.max(3f, Math.min(21f, zoom));
	}
}
