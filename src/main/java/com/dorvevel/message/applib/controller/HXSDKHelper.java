package com.dorvevel.message.applib.controller;

import android.content.Context;

import com.dorvevel.dwuliu.DemoHXSDKModel;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;

/**
 * 环信SDK的辅助类：保存聊天账号(环信id和密码)和消息设置(model)，启动时把保存的设置交给聊天SDK，
 * 上次登录过的账号自动重新登录，退出时注销聊天账号。
 * 整个进程只有一个(MyApplication创建)，通过getInstance()取得。
 */
public class HXSDKHelper {

	private static HXSDKHelper me = null;

	protected Context appContext = null;
	protected DemoHXSDKModel hxModel = null;
	/** 当前聊天账号，未登录聊天时为null */
	protected String hxId = null;
	protected String password = null;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 应用启动时调用：建立设置model，把保存的通知设置交给聊天SDK；
	 * 上次登录的聊天账号还保存着时重新登录(和环信SDK的自动登录一样)。
	 */
	public synchronized boolean onInit(Context context) {
		appContext = context;
		hxModel = new DemoHXSDKModel(context);
		hxId = hxModel.getHXId();
		password = hxModel.getPwd();

		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotificationEnable(hxModel.getSettingMsgNotification());
		options.setNoticeBySound(hxModel.getSettingMsgSound());
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
		options.setUseSpeaker(hxModel.getSettingMsgSpeaker());
		EMChatManager.getInstance().setChatOptions(options);

		if (hxId != null && password != null) {
			EMChatManager.getInstance().login(hxId, password, new EMCallBack() {
				@Override
				public void onSuccess() {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});
		}
		return true;
	}

	public DemoHXSDKModel getModel() {
		return hxModel;
	}

	/** 聊天账号已登录(聊天SDK当前用户就是保存的账号) */
	public boolean isLogined() {
		return hxId != null && password != null && hxId.equals(EMChatManager.getInstance().getCurrentUser());
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (hxModel != null) {
			hxModel.setHXId(hxId);
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		if (hxModel != null) {
			hxModel.savePassword(password);
		}
	}

	/**
	 * 注销聊天账号：清除保存的环信id和密码，完成后通知callback(可以为null)
	 */
	public void logout(final EMCallBack callback) {
		setPassword(null);
		setHXId(null);
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}
}
