// Stand-in for Baidu's location SDK LocationClient (com.baidu.location), which reads the phone's
// GPS and radios. Here the device is FixSetting (Java system properties dwuliu.lat, dwuliu.lng,
// dwuliu.city, dwuliu.addr ...; defaults in Zhengzhou): after start() the client reports ONE fix
// to its registered listeners, posted through a Handler on the main thread; stop() before it is
// delivered cancels it. The fix follows the option: satellite fix when GPS is opened or the mode is
// Hight_Accuracy, else a network fix; address and city only when asked for; coordinates in bd09ll
// or, for the default "gcj02", converted from bd09ll.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation fix = makeFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(fix);
			}
		}
	};

	/** The context is only what the SDK needs for the radios; the stand-in device needs none. */
	public LocationClient(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option != null ? option : new LocationClientOption();
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	private BDLocation makeFix() {
		double lat = FixSetting.latitude();
		double lng = FixSetting.longitude();
		if ("gcj02".equalsIgnoreCase(mOption.coorType)) {
			// bd09ll -> gcj02, the inverse of Baidu's published offset
			double x = lng - 0.0065, y = lat - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
			lng = z * Math.cos(theta);
			lat = z * Math.sin(theta);
		}
		boolean gps = mOption.openGps || mOption.mode == LocationClientOption.LocationMode.Hight_Accuracy;
		int type = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		String addr = null, city = null;
		if (mOption.needAddress) {
			addr = FixSetting.address();
			city = FixSetting.city();
		}
		return new BDLocation(lat, lng, type, addr, city);
	}
}
