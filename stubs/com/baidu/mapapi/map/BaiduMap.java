// Stand-in for Baidu's map SDK BaiduMap (com.baidu.mapapi.map), the controller of the native map
// renderer. It keeps the map status (centre, zoom); animateMapStatus moves it and tells the
// status listener (start, change, finish) through a Handler on the main thread; the MapView hands
// touches to the touch listener and pans the centre with the finger. No overlays are added
// through this stand-in, so clear() leaves the bare map and asks the view to redraw.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final MapView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The SDK opens on Beijing at level 12 until told otherwise. */
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private OnMapStatusChangeListener mStatusListener = null;
	private OnMapTouchListener mTouchListener = null;
	private boolean mMyLocationEnabled = false;
	private boolean mDestroyed = false;

	BaiduMap(MapView view) {
		mView = view;
	}

	public final MapStatus getMapStatus() {
		return mStatus;
	}

	public final void animateMapStatus(MapStatusUpdate update) {
		if (mDestroyed || update == null) {
			return;
		}
		final MapStatus from = mStatus;
		mStatus = update.applyTo(mStatus);
		final MapStatus to = mStatus;
		mView.invalidate();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener l = mStatusListener;
				if (mDestroyed || l == null) {
					return;
				}
				l.onMapStatusChangeStart(from);
				l.onMapStatusChange(to);
				l.onMapStatusChangeFinish(to);
			}
		});
	}

	public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public final void setOnMapTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}

	public final void clear() {
		mView.invalidate();
	}

	public final void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	// ---- used by MapView ----

	void touched(MotionEvent event) {
		if (mTouchListener != null) {
			mTouchListener.onTouch(event);
		}
	}

	/** The finger moved dx, dy pixels: the map centre moves the other way. */
	void panBy(float dx, float dy, boolean finished) {
		if (mDestroyed) {
			return;
		}
		if (dx != 0 || dy != 0) {
			// about 2^(18 - zoom) metres a pixel on Baidu's map
			double metres = Math.pow(2, 18 - mStatus.zoom);
			double lat = mStatus.target.latitude + dy * metres / 110540.0;
			double lng = mStatus.target.longitude
					- dx * metres / (111320.0 * Math.cos(Math.toRadians(mStatus.target.latitude)));
			mStatus = new MapStatus(new LatLng(Math.max(-85, Math.min(85, lat)), lng), mStatus.zoom);
			mView.invalidate();
			if (mStatusListener != null) {
				mStatusListener.onMapStatusChange(mStatus);
			}
		}
		if (finished && mStatusListener != null) {
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}

	void panStarted() {
		if (!mDestroyed && mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mStatus);
		}
	}

	void destroy() {
		mDestroyed = true;
		mStatusListener = null;
		mTouchListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
