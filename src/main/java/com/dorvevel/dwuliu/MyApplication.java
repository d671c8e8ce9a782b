/*
 * Sets up app-wide services when the process starts and keeps the state they share. onCreate
 * stores the static context and instance, then initializes the chat helper, image loader, a global
 * object registry, the map SDK, push, continuous location and speech recognition.
 * MyLocationListener keeps writing the latest coordinates, city and address into public fields,
 * and sendInviteCoce posts those coordinates. Contact, credential and logout calls go to the
 * static hxSDKHelper, while loginHX signs in through EMChatManager and saves the credentials only
 * after success.
 */
package com.dorvevel.dwuliu;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.BaseLoginUtil;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.LogUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.ToolUtil;
import com.dorvevel.message.domain.TopUser;
import com.dorvevel.message.domain.User;
import com.dorvevel.message.utils.GetUserInfo;
import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.ScreenUtil;
import org.simple.eventbus.EventBus;

import z.ext.base.ZGlobalMgr;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate, so it is null before the Application is created.
	 */
	public static Context applicationContext;
	private static MyApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";
	public static String currentUserNick = "";
	/**
	 * Created when the class loads, but it only receives a context through onInit in onCreate; all
	 * contact and credential accessors below share this one static helper.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private BitmapUtils mBitmapUtils = null;

	private ZGlobalMgr mGlobals = null;

	private String TAG = "MyApplication";

	/**
	 * These hold 0 and "" until the first location fix, then each fix overwrites them;
	 * sendInviteCoce reads the two coordinates.
	 */
	public double m_latitude = 0;
	public double m_longitude = 0;
	public String m_city = "";
	public String m_address = "";

	/**
	 * 定位SDK的核心类
	 */
	private LocationClient mLocationClient;

	private MyLocationListener mMyLocationListener;

	/**
	 * applicationContext must be assigned before hxSDKHelper.onInit and initImageLoader, because
	 * both receive it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		applicationContext = this;
		instance = this;
		mBitmapUtils = new BitmapUtils(this);
		hxSDKHelper.onInit(applicationContext);
		initImageLoader(applicationContext);

		initData();

		// 初始化地图
		SDKInitializer.initialize(getApplicationContext());
		initJPush();
		initMap();

		// 语音识别
		initSpoker();
		
		LogUtil.init(this);
		
		Logger.e(TAG, "屏幕分辨率： " + ScreenUtil.getScreenPixel(getApplicationContext()));
	}

	private void initMap() {
		// The listener is registered before InitLocation calls start(), so the first fix already
		// has a receiver.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		InitLocation();
	}

	/**
	 * Requests high-accuracy fixes with address data, which getCity and getAddrStr in the listener
	 * depend on. Coordinates come in bd09ll, and a repeat interval of 500 ms keeps the fields
	 * refreshed; start() begins delivery.
	 */
	private void InitLocation() {
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		mOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		mOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		mOption.setScanSpan(500);// 设置定位模式后，发起定位请求的间隔为500毫秒
		mLocationClient.setLocOption(mOption);
		mLocationClient.start();
	}

	public BitmapUtils getBitMapUtils() {
		return mBitmapUtils;
	}

	/**
	 * The key string is built as "appid=" followed by the app_id string resource.
	 */
	private void initSpoker() {
		SpeechUtility.createUtility(applicationContext,
				"appid=" + getString(R.string.app_id));
	}

	/**
	 * Registers this Application under the key "app" in a new ZGlobalMgr and makes that manager
	 * the shared instance.
	 */
	private void initData() {
		mGlobals = new ZGlobalMgr();
		mGlobals.addObj("app", this);
		ZGlobalMgr.setInstance(mGlobals);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void initJPush() {
		try {
			JPushInterface.setDebugMode(false); // 关闭日志
			JPushInterface.init(this); // 初始化 JPush
			// The alias is set to the stored user id only for a logged-in user, and a local
			// notification is scheduled 1000 ms from now. Any exception in push setup is caught
			// and printed so that onCreate continues.
			if (BaseLoginUtil.checkLogin(MyApplication.this)) {
				JPushInterface.setAliasAndTags(MyApplication.this,
						SharedPreferencesUtil.readUserid(MyApplication.this),
						null);
				ToolUtil.addJPushLocalNotification(getApplicationContext(),
						System.currentTimeMillis() + 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Starts with an empty map, so callers get an empty map instead of null when the helper
		// has no contacts. The helper is called a second time to fetch the map itself.
		Map<String, User> contactList = new HashMap<String, User>();
		if (hxSDKHelper.getContactList() != null) {
			contactList = hxSDKHelper.getContactList();
		}
		return contactList;
	}

	public Map<String, TopUser> getTopUserList() {
		return hxSDKHelper.getTopUserList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	public void setTopUserList(Map<String, TopUser> contactList) {
		hxSDKHelper.setTopUserList(contactList);
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		// A non-null id from the helper takes priority; otherwise the user id stored in shared
		// preferences is returned.
		String hxid = SharedPreferencesUtil.readUserid(this);
		if (hxSDKHelper.getHXId() != null) {
			hxid = hxSDKHelper.getHXId();
		}
		return hxid;
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	/**
	 * 初始化图片加载器配置
	 */
	public static void initImageLoader(Context context) {
		// Runs decode threads at NORM_PRIORITY - 2, which is 3, and caps the disk cache at 50 *
		// 1024 * 1024 = 52,428,800 bytes with MD5-named files. LIFO order loads the most recently
		// requested image first, and only one size of each image is kept in memory. This must run
		// before ImageLoader.getInstance() is used for display.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The credentials are passed to the helper only in onSuccess. If loading groups or
	 * conversations throws, the method returns before the nickname update. The nickname sent is
	 * currentUserNick trimmed, which is "" unless it was set elsewhere.
	 */
	public void loginHX(final String userName, final String password) {
		Logger.e(TAG, "loginHX begin:" + userName);
		EMChatManager.getInstance().login(userName, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				Logger.e(TAG, "loginHX onSuccess");
				setUserName(userName);
				setPassword(password);
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "loginHX Exception:" + e.getMessage());
					return;
				}
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(currentUserNick.trim());
				if (!updatenick) {
					Log.e(TAG, "loginHX update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Logger.e(TAG, "loginHX onError code:" + code + " message:"
						+ message);
			}
		});
	}

	/**
	 * Joins contact names with commas and sends them to getFriendList. For example, ["a","b"]
	 * becomes "a,b". The placeholder tokens are then deleted but their commas stay, so
	 * "a,item_groups,b" becomes "a,,b". With no contacts, only the title entries are added to an
	 * empty map. Only EaseMobException is caught.
	 */
	private void initializeContacts() {
		Map<String, User> userList = new HashMap<String, User>();
		List<String> usernames = new ArrayList<String>();
		try {
			usernames = EMContactManager.getInstance().getContactUserNames();
			Log.e(TAG, "initializeContacts() usernames:"
					+ (usernames != null ? usernames.size() : 0));
			if (usernames != null && usernames.size() > 0) {
				String processContactsAndGroups = usernames.get(0);
				for (int i = 1; i < usernames.size(); i++) {
					processContactsAndGroups += "," + usernames.get(i);
				}
				processContactsAndGroups = processContactsAndGroups.replace(
						"item_new_friends", "");
				processContactsAndGroups = processContactsAndGroups.replace(
						"item_groups", "");
				Log.e(TAG, "initializeContacts() processContactsAndGroups:"
						+ processContactsAndGroups);
				getFriendList(processContactsAndGroups);
			} else {
				userList = new HashMap<String, User>();
				GetUserInfo.addUserListTitle(MyApplication.this, userList);
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without network access the method does nothing and sends no request.
	 */
	private void getFriendList(String friendsList) {
		Logger.e(TAG, "getFriendList begin");
		if (NetWorkTool.isNetworkAvailable(MyApplication.this)) {
			RequestParams params = new RequestParams();
			params.put("friends_list", friendsList); // 手机号列表
			// 好友筛选
			HttpUtil.post(MyApplication.this, "/openapi2/getfriendslist/",
					params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						protected Map<String, Object> parseResponse(String rawJsonData,
								boolean isFailure) throws Throwable {
							// The raw JSON is converted into a map here, so onSuccess receives the
							// parsed response.
							MessageConverter converter = new JsonMessageConverter();
							Map<String, Object> map = converter
									.convertStringToMap(rawJsonData);
							return map;
						};

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Map<String, Object> response) {
							if (response != null) {
								// resid is compared through String.valueOf, so it matches whenever
								// its string form is exactly "0". A string "0" or an Integer 0
								// both match. Any other value only logs the status code.
								if (String.valueOf(
										response.get("resid")).equals(
										"0")) {
									Map<String, User> userList = GetUserInfo
											.getFriendList(MyApplication.this,
													response);
									GetUserInfo.addUserListTitle(
											MyApplication.this, userList);
								} else {
									Logger.e(TAG,
											"getFriendList Success statusCode:"
													+ statusCode);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> response) {
							Logger.e(TAG, "getFriendList onFailure statusCode:"
									+ statusCode);
						}
					});
		}
	}

	/**
	 * newMobileNo must not be null. The four cached profile values are reset to "" only when the
	 * new number is non-empty and differs from the stored phone number.
	 */
	public void cleanSharePrefInfo(String newMobileNo) {
		String oldMobileNo = SharedPreferencesUtil.readPhoneNum(MyApplication.this);	
		if (newMobileNo.length() > 0 && !newMobileNo.equals(oldMobileNo)) {
			SharedPreferencesUtil.saveMyFaceUrl(MyApplication.this, "");
			SharedPreferencesUtil.saveMyUserIdentity(MyApplication.this, "");
			SharedPreferencesUtil.saveMyUserName(MyApplication.this, "");
			SharedPreferencesUtil.saveMyUserLocation(MyApplication.this, "");
		}
	}

	// 发送邀请码
	public void sendInviteCoce(String invitecode) {
		// A null or empty code returns without a request. Otherwise the stored phone number, the
		// code and the last known coordinates are posted, and those coordinates are 0 if no fix
		// has arrived yet.
		Logger.e(TAG, "sendInviteCoce:" + invitecode +" lat:"+m_latitude+"  lon:"+m_longitude);
		if (invitecode == null) {
			return;
		}
		
		if (invitecode.length() == 0) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(MyApplication.this));
		params.put("fmobileno", invitecode);
		params.put("lat", m_latitude);
		params.put("lng", m_longitude);
		HttpUtil.post(MyApplication.this, "/openapi2/fpassword/", params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {
					@Override
					protected Map<String, Object> parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// Returning null makes the response argument in onSuccess null, so success
						// is decided from the raw text by HttpUtil.isSuccess.
						return null;
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Map<String, Object> response) {
						// The shared loading dialog is dismissed here before the result is
						// checked.
						DialogLoading.getInstance().dimissLoading();
						if (HttpUtil.isSuccess(rawJsonResponse, getApplicationContext(),
								false)) {
							Logger.e(TAG, "邀请码成功");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Map<String, Object> response) {
						Logger.e(TAG, "邀请码失败");
					}
				});
	}
	
	/**
	 * Inner class, so each fix writes straight into the enclosing Application's fields. With the
	 * 500 ms scan span these values are replaced at each callback, and no history is kept.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			m_latitude = location.getLatitude();
			m_longitude = location.getLongitude();
			m_city = location.getCity();
			m_address = location.getAddrStr();
			Logger.e(TAG, "onReceiveLocation lat:" + m_latitude+"  lon:"+m_longitude);
		}
	}
}
