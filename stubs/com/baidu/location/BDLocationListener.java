// Stand-in for Baidu's location SDK listener (com.baidu.location): receives the fixes that a
// LocationClient reports, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
