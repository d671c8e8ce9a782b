package com.dorvevel.dwuliu.receiver;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorvevel.dwuliu.MyApplication;

/**
 * 当前位置。第一次取用时启动百度定位，之后保存最近一次定位结果；
 * 没有定位结果之前经纬度为 0。
 */
public class LocationHelper implements BDLocationListener {

	private static LocationHelper instance;

	private LocationClient locationClient;
	private double latitude = 0;
	private double longitude = 0;

	private LocationHelper(Context context) {
		locationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		// bd09ll 与其它页面上报的坐标一致
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this);
		locationClient.start();
	}

	public static synchronized LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper(MyApplication.applicationContext);
		}
		return instance;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
