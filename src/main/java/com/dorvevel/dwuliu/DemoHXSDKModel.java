package com.dorvevel.dwuliu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天的本地设置：新消息通知、声音、震动、扬声器(默认都打开)，以及登录过的环信id和密码，
 * 保存在SharedPreferences中，应用重启后仍在。
 */
public class DemoHXSDKModel {

	private static final String PREF_NAME = "hx_settings";
	private static final String KEY_NOTIFICATION = "msg_notification";
	private static final String KEY_SOUND = "msg_sound";
	private static final String KEY_VIBRATE = "msg_vibrate";
	private static final String KEY_SPEAKER = "msg_speaker";
	private static final String KEY_HXID = "hxid";
	private static final String KEY_PWD = "pwd";

	private final SharedPreferences pref;

	public DemoHXSDKModel(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void setSettingMsgNotification(boolean enable) {
		pref.edit().putBoolean(KEY_NOTIFICATION, enable).commit();
	}

	public boolean getSettingMsgNotification() {
		return pref.getBoolean(KEY_NOTIFICATION, true);
	}

	public void setSettingMsgSound(boolean enable) {
		pref.edit().putBoolean(KEY_SOUND, enable).commit();
	}

	public boolean getSettingMsgSound() {
		return pref.getBoolean(KEY_SOUND, true);
	}

	public void setSettingMsgVibrate(boolean enable) {
		pref.edit().putBoolean(KEY_VIBRATE, enable).commit();
	}

	public boolean getSettingMsgVibrate() {
		return pref.getBoolean(KEY_VIBRATE, true);
	}

	public void setSettingMsgSpeaker(boolean enable) {
		pref.edit().putBoolean(KEY_SPEAKER, enable).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return pref.getBoolean(KEY_SPEAKER, true);
	}

	/** 保存环信id，null时清除 */
	public void setHXId(String hxId) {
		if (hxId == null) {
			pref.edit().remove(KEY_HXID).commit();
		} else {
			pref.edit().putString(KEY_HXID, hxId).commit();
		}
	}

	public String getHXId() {
		return pref.getString(KEY_HXID, null);
	}

	/** 保存环信密码，null时清除 */
	public void savePassword(String pwd) {
		if (pwd == null) {
			pref.edit().remove(KEY_PWD).commit();
		} else {
			pref.edit().putString(KEY_PWD, pwd).commit();
		}
	}

	public String getPwd() {
		return pref.getString(KEY_PWD, null);
	}
}
