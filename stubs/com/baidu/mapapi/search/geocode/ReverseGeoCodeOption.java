// Stand-in for Baidu's map SDK ReverseGeoCodeOption (com.baidu.mapapi.search.geocode): the point
// to look an address up for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng location = null;

	public ReverseGeoCodeOption location(LatLng point) {
		this.location = point;
		return this;
	}
}
