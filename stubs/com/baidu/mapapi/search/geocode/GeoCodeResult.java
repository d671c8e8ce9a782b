// Stand-in for Baidu's map SDK GeoCodeResult (com.baidu.mapapi.search.geocode): the answer to an
// address-to-point search. The app only receives the type in its listener and starts no such
// search, so it has only SearchResult's error code.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	GeoCodeResult() {
	}
}
