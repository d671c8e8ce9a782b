// Stand-in for Baidu's map SDK GeoCoder (com.baidu.mapapi.search.geocode), which asks Baidu's
// servers for the address at a point. Here the address comes from the same setting as the
// location stand-in (com.baidu.location.FixSetting: dwuliu.addr / dwuliu.city ...): the answer
// carries the requested point and the setting's address, posted to the listener on the main
// thread. After destroy() no answers are delivered.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.FixSetting;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener = null;
	private boolean mDestroyed = false;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** Returns whether the search was sent (false once destroyed). */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			throw new IllegalArgumentException("option or its location is null");
		}
		if (mDestroyed) {
			return false;
		}
		final LatLng point = option.location;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = mListener;
				if (!mDestroyed && l != null) {
					l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(FixSetting.address(), point));
				}
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
