/*
 * Lets the user pick a fixed location on a Baidu map and submit it with a radius. The map is
 * centered on the device's first location fix. After that, each finished map move reverse-geocodes
 * the map center. Each successful result writes the address into fixed_et and stores its
 * coordinates in latitudeLast and longitudeLast. Submitting posts those coordinates, the edited
 * text and the seek-bar range through HttpUtilNew, and the EventBus subscriber tagged with the
 * same path closes the screen when the reply arrives.
 */
package com.dorvevel.dwuliu.activity.add;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.view.Jumper;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 添加固定位置货源
 */
public class AddFixedGoodsActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {

	private EditText fixed_et;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView imageView;
	private ImageView shadow;
	private SeekBar seekBar;
	/**
	 * Last seek-bar progress; the request sends it offset by 10, so a progress of 0 goes out as
	 * 10.
	 */
	private int range = 0;
	/**
	 * Coordinates of the latest successful reverse geocode; they stay 0.0 until one arrives, and
	 * these, not the raw map center, are what gets submitted.
	 */
	private double latitudeLast, longitudeLast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfixedgoods);
		EventBus.getDefault().register(this);
		initViews();
		addListener();
		// showMap uses the views found by initViews and the seek bar listener reads the bar, so
		// initViews must run first.
		showMap();
	}

	private void showMap() {
		Bitmap iconbit = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_map_loc);

		int height = iconbit.getHeight();
		// Lifts the center pin by half the icon height plus 20 px and its shadow by half plus 18
		// px; with a 60 px icon the bottom paddings are 50 and 48.
		imageView.setPadding(0, 0, 0, height / 2 + 20);
		shadow.setPadding(0, 0, 0, height / 2 + 18);

		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);

		float zoomLevel = 16.0f;
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Fixes are requested every 500 ms, but the listener acts only on the first one.
		option.setScanSpan(500);
		option.setIsNeedAddress(false);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// The GeoCoder reports back to this activity's onGetReverseGeoCodeResult and is destroyed
		// in onDestroy.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			public void onTouch(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Touching down clears map overlays; releasing builds a new Jumper on the pin
					// and its shadow each time.
					mBaiduMap.clear();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Jumper jumper1 = new Jumper(600, 60);
					jumper1.attachToView(imageView, shadow);
				}
			}
		});

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Takes the map center once the move settles, so each drag ends in one reverse
				// geocode of the point under the pin.
				LatLng latl = mBaiduMap.getMapStatus().target;

				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latl));

			}

			public void onMapStatusChange(MapStatus arg0) {

			}
		});

	}

	public void initViews() {
		fixed_et = (EditText) findViewById(R.id.fixed_et);
		mMapView = (MapView) findViewById(R.id.bmapView);
		imageView = (ImageView) findViewById(R.id.imageview_main_icon);
		shadow = (ImageView) findViewById(R.id.imageViewShadow);
		seekBar = (SeekBar) findViewById(R.id.seek);
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// With the map view nulled, onReceiveLocation ignores any fix delivered after destruction.
		mMapView = null;
		mSearch.destroy();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Cleared by the first fix so that later fixes never recenter the map away from where the user
	 * dragged it.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	BitmapDescriptor mCurrentMarker;
	GeoCoder mSearch = null; // 搜索模块

	/** 定位SDK监听函数 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// Only the first fix recenters the map and asks for its address; later fixes fall
			// through with no effect.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ll));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		final String resultAddress = result.getAddress();
		// Keeps the coordinates returned by the geocoder; addFixedGoods sends these later.
		latitudeLast = result.getLocation().latitude;
		longitudeLast = result.getLocation().longitude;
		fixed_et.setText(resultAddress);

		// Moves the cursor after the filled-in address so the user can keep editing; skipped when
		// the address is blank.
		if (!StringUtil.isBlank(resultAddress)) {
			Editable etext = fixed_et.getText();
			Selection.setSelection(etext, etext.length());
		}
	}

	public void back(View v) {
		finish();
	}

	public void addFixed(View v) {
		// Only the text is checked; the coordinates sent are whatever the last reverse geocode
		// left, or 0.0 if none has succeeded.
		if (StringUtil.isBlank(String.valueOf(fixed_et.getText()))) {
			myToast("请填写固定位置");
		} else {
			addFixedGoods();
		}
	}

	private void addFixedGoods() {
		RequestParams params = new RequestParams();
		params.put("lat", latitudeLast);
		params.put("lng", longitudeLast);
		params.put("areaname", String.valueOf(fixed_et.getText()));
		// The seek bar value plus 10, so a progress of 40 is sent as 50.
		params.put("range", range + 10);

		HttpUtilNew.getInstance().billCustmoPositionAdd(params, context,
				"/openapi2/bill_custmo_position_add/AddFixedGoodsActivity");
	}

	/**
	 * Receives the reply posted under the same path string given in addFixedGoods; its contents
	 * are not read, it only closes the screen.
	 */
	@Subscriber(tag = "/openapi2/bill_custmo_position_add/AddFixedGoodsActivity")
	private void updateAddFixedGoods(Map<String, Object> map) {
		finish();
	}

	public void addListener() {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only records the value; nothing is sent until the user submits.
				range = seekBar.getProgress();
			}
		});
	}

}
