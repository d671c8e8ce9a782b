// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. Keeps the notification settings that SettingMessageActivity sets (new-message
// notification, sound, vibration, loudspeaker); EMChatManager hands out and keeps one instance.
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNoticeBySound(boolean enable) {
		noticeBySound = enable;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean enable) {
		noticedByVibrate = enable;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setUseSpeaker(boolean enable) {
		useSpeaker = enable;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}
}
