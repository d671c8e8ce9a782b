package com.dorvevel.dwuliu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息和个人设置的本地保存，全部放在同一个SharedPreferences文件中。
 * 读取的值从不为null，没有保存过时返回空串(或各自说明的默认值)。
 */
public class SharedPreferencesUtil {

	private static final String PREF_NAME = "dwuliu_user";

	private static final String KEY_PHONENUM = "phonenum";
	private static final String KEY_SESSIONID = "sessionid";
	private static final String KEY_USERID = "userid";
	private static final String KEY_HX_PWD = "hx_pwd";// 环信登录密码
	private static final String KEY_USERNAME = "username";
	private static final String KEY_IDENTITY = "identity";// 身份(车主、货主、司机、货代)
	private static final String KEY_FACEURL = "face_url";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_SEX = "sex";
	private static final String KEY_SET_LOCAL_POSITION = "set_local_position";
	private static final String KEY_WELCOME_URL = "welcome_url";
	private static final String KEY_USE_SPEAK = "use_speak";// 是否使用扬声器
	private static final String KEY_USE_SPEECH = "use_speech";// 是否使用语音播报
	private static final String KEY_TOPUP_PASSWORD = "topup_password";// 支付密码是否为空
	private static final String KEY_PHONE_PERMISSION = "phone_number_permission";// 是否允许访问通讯录

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String read(Context context, String key, String def) {
		return getPref(context).getString(key, def);
	}

	private static void save(Context context, String key, String value) {
		getPref(context).edit().putString(key, value == null ? "" : value).commit();
	}

	/**
	 * 登录成功后保存登录信息
	 * 
	 * @param phoneNum 手机号
	 * @param sessionid 会话id
	 * @param userid 用户id
	 * @param hxPwd 环信登录密码
	 * @param userName 姓名
	 * @param identity 身份文字(StringUtil.getMyrole转换后的)
	 */
	public static void savePhoneNum(Context context, String phoneNum, String sessionid, String userid, String hxPwd,
			String userName, String identity) {
		getPref(context).edit()
				.putString(KEY_PHONENUM, phoneNum == null ? "" : phoneNum)
				.putString(KEY_SESSIONID, sessionid == null ? "" : sessionid)
				.putString(KEY_USERID, userid == null ? "" : userid)
				.putString(KEY_HX_PWD, hxPwd == null ? "" : hxPwd)
				.putString(KEY_USERNAME, userName == null ? "" : userName)
				.putString(KEY_IDENTITY, identity == null ? "" : identity)
				.commit();
	}

	public static String readPhoneNum(Context context) {
		return read(context, KEY_PHONENUM, "");
	}

	public static String readSessionid(Context context) {
		return read(context, KEY_SESSIONID, "");
	}

	public static String readUserid(Context context) {
		return read(context, KEY_USERID, "");
	}

	/**
	 * 退出登录或会话失效时清除用户id和会话id，手机号保留以便下次登录时填写
	 */
	public static void delUserID(Context context) {
		getPref(context).edit().remove(KEY_USERID).remove(KEY_SESSIONID).commit();
	}

	public static void saveMyUserName(Context context, String userName) {
		save(context, KEY_USERNAME, userName);
	}

	public static String getMyUserName(Context context) {
		return read(context, KEY_USERNAME, "");
	}

	public static void saveMyUserIdentity(Context context, String identity) {
		save(context, KEY_IDENTITY, identity);
	}

	public static String getMyUserIdentity(Context context) {
		return read(context, KEY_IDENTITY, "");
	}

	public static void saveMyFaceUrl(Context context, String faceUrl) {
		save(context, KEY_FACEURL, faceUrl);
	}

	public static String getMyFaceUrl(Context context) {
		return read(context, KEY_FACEURL, "");
	}

	public static void saveMyUserLocation(Context context, String location) {
		save(context, KEY_LOCATION, location);
	}

	public static String getMyUserLocation(Context context) {
		return read(context, KEY_LOCATION, "");
	}

	public static void saveMyUserSex(Context context, String sex) {
		save(context, KEY_SEX, sex);
	}

	public static String getMyUserSex(Context context) {
		return read(context, KEY_SEX, "");
	}

	/**
	 * 是否允许别人获取我的位置，没有保存过时为false(服务器get_position为空时也按不允许处理)
	 */
	public static void saveSetLocalPosition(Context context, boolean isAllow) {
		getPref(context).edit().putBoolean(KEY_SET_LOCAL_POSITION, isAllow).commit();
	}

	public static boolean getSetLocalPosition(Context context) {
		return getPref(context).getBoolean(KEY_SET_LOCAL_POSITION, false);
	}

	public static void saveWelcomeUrl(Context context, String url) {
		save(context, KEY_WELCOME_URL, url);
	}

	public static String getWelComeUrl(Context context) {
		return read(context, KEY_WELCOME_URL, "");
	}

	/**
	 * 扬声器设置，保存"true"或"false"
	 */
	public static void saveUseSpeak(Context context, String useSpeak) {
		save(context, KEY_USE_SPEAK, useSpeak);
	}

	public static String getUseSPEAK(Context context) {
		return read(context, KEY_USE_SPEAK, "");
	}

	/**
	 * 语音播报设置，保存"true"或"false"
	 */
	public static void saveUseSpeech(Context context, String useSpeech) {
		save(context, KEY_USE_SPEECH, useSpeech);
	}

	public static String getUseSpeech(Context context) {
		return read(context, KEY_USE_SPEECH, "");
	}

	/**
	 * 保存服务器返回的paypassword_isnull("1"表示还没有设置支付密码)
	 */
	public static void saveTopUpPassword(Context context, String isNull) {
		save(context, KEY_TOPUP_PASSWORD, isNull);
	}

	/**
	 * 是否允许访问手机通讯录，"是"或"否"；没有问过用户时为"否"，先弹框询问
	 */
	public static void savePhoneNumberPermisstion(Context context, String permission) {
		save(context, KEY_PHONE_PERMISSION, permission);
	}

	public static String getPhoneNumberPermisstion(Context context) {
		return read(context, KEY_PHONE_PERMISSION, "否");
	}
}
