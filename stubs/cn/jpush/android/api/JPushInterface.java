// Stand-in for JPush's JPushInterface (cn.jpush.android.api), the JPush push SDK, which is not
// served by any package registry. There is no push cloud here: it keeps the SDK's state in memory
// (initialised, debug mode, alias and tags, the pages in front, the scheduled local notifications).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JPushInterface {
	private static boolean sInited;
	private static boolean sDebugMode;
	private static String sAlias;
	private static Set<String> sTags = Collections.emptySet();
	/** 当前处于前台（onResume 之后、onPause 之前）的页面 */
	private static final Set<String> sResumedPages = new HashSet<String>();
	/** 已安排的本地通知 */
	private static final List<JPushLocalNotification> sLocalNotifications = new ArrayList<JPushLocalNotification>();

	private JPushInterface() {
	}

	public static synchronized void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static synchronized void init(Context context) {
		sInited = true;
	}

	/** 设置别名与标签；别名为空串、标签为 null 时清除二者 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		store(alias, tags);
	}

	/** 只设置别名，标签不变；结果交给 callback（可为 null），在主线程 */
	public static void setAlias(Context context, String alias, final TagAliasCallback callback) {
		final String storedAlias;
		final Set<String> storedTags;
		synchronized (JPushInterface.class) {
			store(alias, sTags);
			storedAlias = sAlias;
			storedTags = sTags;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, storedAlias, storedTags);
				}
			});
		}
	}

	private static synchronized void store(String alias, Set<String> tags) {
		sAlias = alias == null || alias.length() == 0 ? null : alias;
		sTags = tags == null ? Collections.<String>emptySet()
				: Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}

	public static synchronized void onResume(Context context) {
		sResumedPages.add(context.getClass().getName());
	}

	public static synchronized void onPause(Context context) {
		sResumedPages.remove(context.getClass().getName());
	}

	public static synchronized void addLocalNotification(Context context, JPushLocalNotification notification) {
		if (notification != null) {
			sLocalNotifications.add(notification);
		}
	}

	public static synchronized void clearLocalNotifications(Context context) {
		sLocalNotifications.clear();
	}
}
