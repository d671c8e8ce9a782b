// Stand-in for Baidu's map SDK geocoder listener (com.baidu.mapapi.search.geocode): answers come
// on the main thread.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
