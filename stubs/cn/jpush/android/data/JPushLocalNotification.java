// Stand-in for JPush's JPushLocalNotification (cn.jpush.android.data), part of the JPush push SDK,
// which is not served by any package registry. It holds one scheduled local notification.
package cn.jpush.android.data;

public class JPushLocalNotification {
	private long broadcastTime;
	private String extras;

	/** 通知的触发时间（毫秒） */
	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	/** 附加数据，JSON 字符串 */
	public void setExtras(String extras) {
		this.extras = extras;
	}
}
