// Stand-in for Baidu's map SDK MapView (com.baidu.mapapi.map), the native map renderer's view.
// Here it is a plain android View (it draws no tiles) that owns one BaiduMap: a finger on it goes
// to the map's touch listener and drags the map centre; onPause/onResume/onDestroy follow the
// activity (a paused map takes no input, a destroyed one reports nothing more).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends View {

	private final BaiduMap mMap;
	private boolean mZoomControlsShown = true;
	private boolean mPaused = false;
	private float mLastX, mLastY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SDKInitializer.checkInitialized();
		mMap = new BaiduMap(this);
		setClickable(true);
	}

	public final BaiduMap getMap() {
		return mMap;
	}

	/** The plain view draws no zoom buttons; the choice is kept as the SDK keeps it. */
	public void showZoomControls(boolean show) {
		mZoomControlsShown = show;
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	public void onDestroy() {
		mPaused = true;
		mMap.destroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPaused || !isEnabled()) {
			return false;
		}
		mMap.touched(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mMap.panStarted();
			break;
		case MotionEvent.ACTION_MOVE:
			mMap.panBy(event.getX() - mLastX, event.getY() - mLastY, false);
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMap.panBy(event.getX() - mLastX, event.getY() - mLastY, true);
			break;
		default:
			break;
		}
		return true;
	}
}
