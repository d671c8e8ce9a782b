/*
 * Schedules and clears JPush local notifications. The add method builds one notification for the
 * given broadcast time with a sendtype extra, and the clear method removes the context's local
 * notifications. Both are static synchronized, so calls from any thread run one at a time. Each
 * catches any exception from the JPush call and passes its message to Logger, so failures never
 * reach the caller.
 */
package com.dorvevel.dwuliu.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.dorvevel.dwuliu.comm.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToolUtil {
    static String TAG = ToolUtil.class.getName();

    /**
     * 添加极光推送的本地推送
     */
    public synchronized static void addJPushLocalNotification(Context context, long time) {
        Logger.e(TAG, "addJPushLocalNotification begin");
        JPushLocalNotification JNotification = new JPushLocalNotification();
        JNotification.setBroadcastTime(time);
        // The extras must be a string, so the map becomes a JSON object string with the single key
        // sendtype, which receivers can read back.
        Map<String, Object> map = new HashMap<>();
        map.put("sendtype", Constant.SENDTYPE);
        JSONObject obj1 = new JSONObject(map);
        JNotification.setExtras(obj1.toString());
        try {
            JPushInterface.addLocalNotification(context, JNotification);
        } catch (Exception e) {
            Logger.e(TAG, "addJPushLocalNotification e:" + e.getMessage());
        }
        Logger.e(TAG, "addJPushLocalNotification end");
    }

    /**
     * 清除极光推送的本地推送
     */
    public synchronized static void clearLocalNotification(Context context) {
        Logger.e(TAG, "clearLocalNotification begin");
        try {
            JPushInterface.clearLocalNotifications(context);
        } catch (Exception e) {
            Logger.e(TAG, "clearLocalNotification e:" + e.getMessage());
        }
        Logger.e(TAG, "clearLocalNotification end");
    }
}
