package com.dorvevel.dwuliu.receiver;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.ToolUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.NetWorkTool;

/**
 * Singleton that gets one Baidu location fix, keeps it, and posts it to the real-time track
 * endpoint.
 */
public class ScreenLockLocation {
    private static String TAG = ScreenLockLocation.class.getName();
    private static ScreenLockLocation locationReceiver = null;
    private double mLat = 0.0;
    private double mLng = 0.0;
    private String mCity = "";
    private String address = "";

    private LocationClient mLocationClient = null;
    private MyLocationListener mMyLocationListener = null;

    private String currentPosition = "";

    public MessageConverter converter = new JsonMessageConverter();

    /**
     * A value of 0 is taken as not located yet, so the application-wide latitude is used instead;
     * a real 0.0 reading is replaced as well.
     */
    public double getLat() {
        if(mLat == 0) {
            mLat = MyApplication.getInstance().m_latitude;
        }
        return mLat;
    }

    public double getLng() {
        if(mLng == 0) {
            mLng = MyApplication.getInstance().m_longitude;
        }
        return mLng;
    }

    public String getCity() {
        if(mCity == null || mCity.length() == 0) {
            mCity = MyApplication.getInstance().m_city;
        }
        return mCity == null ? "" : mCity;
    }

    public String getAddress() {
        if(address == null || address.length() == 0) {
            address = MyApplication.getInstance().m_address;
        }
        Logger.e(TAG,"getAddress:"+address);
        return address == null ? "" : address;
    }
    /**
     * Only checks this object's own fix, not the application fallback the getters use.
     */
    public boolean isPositioningSuccess() {
        return mLat == 0 || mLng == 0 ? false : true;
    }

    public static ScreenLockLocation getInstance() {
        if(locationReceiver == null) {
            locationReceiver = new ScreenLockLocation();
        }
        return locationReceiver;
    }

    public String getLocalPosition() {
        if(currentPosition == null) {
            currentPosition = "";
        }
        return currentPosition;
    }

    /**
     * Does nothing while a client exists; without a network no client is made, so a later call
     * retries.
     */
    public void initLocationListener() {

        if(mLocationClient == null) {
            boolean isHaveNetwork = NetWorkTool.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
            if( isHaveNetwork ) {
                mLocationClient = new LocationClient( MyApplication.getInstance().getApplicationContext() );
                mMyLocationListener = new MyLocationListener();
                mLocationClient.registerLocationListener(mMyLocationListener);
                InitLocation();
            }
            else {
                Logger.e(TAG, "isHaveNetwork == flase");
                return;
            }
        }
    }

    private void InitLocation() {

        Logger.e(TAG, "initLocation");

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setIsNeedAddress(true);                  //返回的定位结果包含地址信息
        option.setCoorType("bd09ll");                   //返回的定位结果是百度经纬度
        // Fixes come every 500 ms, but the first track response stops the client, so in practice
        // one fix is sent.
        option.setScanSpan(500);                        //设置发起定位请求的间隔时间为500ms
        mLocationClient.setLocOption(option);
        mLocationClient.start();

    }

    public void realtimeTrack(final double lat,final double lng) {
        RequestParams params = new RequestParams();
        params.put("mobileno",SharedPreferencesUtil.readPhoneNum(MyApplication.getInstance().getApplicationContext()));
        params.put("lat", lat);
        params.put("lng", lng);

        HttpUtil.post(MyApplication.getInstance().getApplicationContext(), "/openapi2/realtimetrack/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> map) {
                // Both outcomes stop and drop the client so the next initLocationListener builds a
                // new one.
                if (mLocationClient != null) {
                    mLocationClient.stop();
                }
                mLocationClient = null;
                mMyLocationListener = null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> map) {
                if (mLocationClient != null) {
                    mLocationClient.stop();
                }
                mLocationClient = null;
                mMyLocationListener = null;

                if (map != null) {
                    // Throws if resid is missing; "-404" clears the stored user id and local
                    // notifications.
                    String sysId = map.get("resid").toString();
                    if(sysId.equals("-404")) {
                        SharedPreferencesUtil.delUserID(MyApplication.getInstance().getApplicationContext());
                        ToolUtil.clearLocalNotification(MyApplication.getInstance().getApplicationContext());
                    }
                }
            }

            @Override
            protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return converter.convertStringToMap(rawJsonData);
            }

        });
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network fixes are taken; any other type is a failed fix whose
            // coordinates are not a position, so the earlier fix is kept and nothing is posted.
            if(location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation) {
                return;
            }
            mLat = location.getLatitude();
            mLng = location.getLongitude();

            if(location.getLocType() == BDLocation.TypeGpsLocation) {
                mCity = location.getCity();
                address = location.getAddrStr();
            } else if(location.getLocType() == BDLocation.TypeNetWorkLocation) {
                mCity = location.getCity();
                address = location.getAddrStr();
            }

            currentPosition = location.getAddrStr();

            realtimeTrack(location.getLatitude(), location.getLongitude());

        }

    }

}
