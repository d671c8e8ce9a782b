// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. Takes the notification settings that SettingMessageActivity sets (new-message
// notification, sound, vibration, loudspeaker); nothing here notifies, so nothing reads them back.
package com.easemob.chat;

public class EMChatOptions {

	public void setNotificationEnable(boolean enable) {
	}

	public void setNoticeBySound(boolean enable) {
	}

	public void setNoticedByVibrate(boolean enable) {
	}

	public void setUseSpeaker(boolean enable) {
	}
}
