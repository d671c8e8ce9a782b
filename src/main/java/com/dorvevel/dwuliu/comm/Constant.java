/*
 * Holds app-wide constants: a release stage that selects the server and payment base URLs and the
 * debug flag, plus broadcast actions, message attribute keys, special user ids and request or
 * entry codes. THE_CURRENT_STATE is the single switch read by getIsDebug, getUrl and getPayUrl,
 * and because it is a non-final static it can be changed at runtime, with every later call
 * following the new value.
 */
package com.dorvevel.dwuliu.comm;

public class Constant {

	/** 当前为测试阶段或预产阶段或上线阶段 */
	public static final int TEST = 0;
	public static final int PRE_PRODUCTION = 1;
	public static final int PRODUCTION = 2;
	/**
	 * 该版本当前的状态
	 * 		TEST = 0;		测试阶段
	 *   	PRE_PRODUCTION = 1;	预产阶段
	 *    	PRODUCTION = 2;	上线阶段
	 * */
	public static int THE_CURRENT_STATE = PRODUCTION;

	
	/**
	 * Debug is on for every stage except PRODUCTION, including values outside the three defined
	 * ones.
	 */
	public static boolean getIsDebug() {
		if (THE_CURRENT_STATE == PRODUCTION) {
			return false;
		} else {
			return true;
		}
	}

	public static int SENDTYPE = 100;

	/**
	 * There is one base URL per stage, and getUrl chooses among them by THE_CURRENT_STATE.
	 */
	public static String URL_TEST = "http://192.168.1.10";
	public static String URL_PRE_PRODUCTION = "http://203.0.113.10:8078";
	public static String URL_PRODUCTION = "https://app.example";
	
	public static String URL_PAY_TEST = "http://192.168.1.10";
	public static String URL_PAY_PRE_PRODUCTION = "https://dev.app.example:8077";
	public static String URL_PAY_PRODUCTION = "https://app.example";
	
	//获得指定状态下的链接
	public static String getUrl() {
		// A state that matches none of the three stages yields an empty string rather than a URL.
		if(THE_CURRENT_STATE==TEST){
			return URL_TEST;
		}else if(THE_CURRENT_STATE==PRE_PRODUCTION){
			return URL_PRE_PRODUCTION;
		}else if(THE_CURRENT_STATE==PRODUCTION){
			return URL_PRODUCTION;
		}else{
			return "";
		}
	}
	//获得指定状态下的支付链接
	public static String getPayUrl() {
		// The stage mapping matches getUrl but uses the payment URL fields, and likewise returns
		// an empty string for an unknown state.
		if(THE_CURRENT_STATE==TEST){
			return URL_PAY_TEST;
		}else if(THE_CURRENT_STATE==PRE_PRODUCTION){
			return URL_PAY_PRE_PRODUCTION;
		}else if(THE_CURRENT_STATE==PRODUCTION){
			return URL_PAY_PRODUCTION;
		}else{
			return "";
		}
	}

	// 消息内容

	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String FOCUS_REFRESH_UI_BROADCAST_ACTION = "focus_refresh_ui_broadcast_action";
	public static final String QRCODE_MAKEFRENDS = "qrcode_makefrends";
	public final static String GET_FRIEND_LOCATION_ACTION = "get_friend_location_action";

	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String MESSAGE_ATTR_SYSTEM_MESSAGE = "msg_ext";

	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	public static final String admin_group = "admin_group";
	public static final String admin_broadcast = "admin_broadcast";
	public static final String broadmsg_uid = "admin_broadcast_send";
	public static final String admin = "admin";
	public static final String feedback_uid = "admin_feedback";

	public final static String SPLIT = "66split88";

	public static final String SELECTMODE_MULTI = "multi";
	public static final String SELECTMODE_SINGLE = "single";

	/**
	 * Request codes are distinct among themselves, so a result handler can tell each picker or
	 * media action apart.
	 */
	public static final int REQUESTCODE_DELIVERGOODS_CITY = 1; // 发表货源页面，选择城市
	public static final int REQUESTCODE_DELIVERGOODS_BEGINCITY = 4;
	public static final int REQUESTCODE_DELIVERGOODS_ENDCITY = 5;

	public static final int REQUESTCODE_CUSTOMLINE_BEGINCITY = 6;
	public static final int REQUESTCODE_CUSTOMLINE_ENDCITY = 7;
	public static final int REQUESTCODE_CUSTOMPLACE_DEPARTURE = 2; // 自定义线路，选择城市
	public static final int REQUESTCODE_CUSTOMPLACE_CITY = 3;
	public static final int REQUESTCODE_FRIENDLIST = 10; // 好友列表页面，点击头像发私信

	/**
	 * 获取图片路径后裁剪
	 */
	public static final int REQUESTCODE_TAKE_PHOTO = 11;
	public static final int REQUESTCODE_CHOOSE_PHOTO = 12;
	public static final int REQUESTCODE_CHOOSE_VIDEO = 13;
	public static final int REQUESTCODE_RECORD_VIDEO = 14;
	public static final int REQUESTCODE_RECORD_AUDIO = 15;
	public static final int REQUESTCODE_CROP_PHOTO = 16;

	public static final int RRELEASE_COMMONLY_USED_CAR = 17;

	/** 带单上的点击进入 */

	public static final int MY_RELEASE_SUPPLY_GOODS = 1;
	public static final int MY_ORDER_SUPPLY_GOODS = 2;
	public static final int LONG_DISTANCE_SUPPLY_GOODS = 3;
	public static final int SPECIAL_FOCUS_SUPPLY_GOODS = 6;
	public static final int AREA_SUPPLY_GOODS = 5;

	public static final int FIXED_POSITION_SUPPLY_GOODS = 4;

	public static final int SEARCH_GOODS = 8;
	public static final int CAN_BUG_INSURE_GOODS = 9;
	public static final int ALREADY_BUG_INSURE_GOODS = 10;

	/** 找车上的点击进入 */

	public static final int MY_RELEASE_SUPPLY_CAR = 1;
	public static final int MY_ORDER_SUPPLY_CAR = 2;
	public static final int LONG_DISTANCE_SUPPLY_CAR = 3;
	public static final int SPECIAL_FOCUS_SUPPLY_CAR = 4;
	public static final int SURROUND_SUPPLY_CAR = 5;

	public static final int SURROUND_SUPPLY_GOODS = 7;

	/**
	 * This shares the value 8 with SEARCH_GOODS, so the two can only be told apart by context.
	 */
	public static final int TRANSPORT_BEANS_TOPUP_UPAY = 8;

}
