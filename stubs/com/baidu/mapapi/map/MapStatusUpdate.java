// Stand-in for Baidu's map SDK MapStatusUpdate (com.baidu.mapapi.map): a change to the map's
// status, made by MapStatusUpdateFactory; parts left null keep the current value.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		return new MapStatus(target != null ? target : current.target,
				zoom != null ? zoom.floatValue() : current.zoom);
	}
}
