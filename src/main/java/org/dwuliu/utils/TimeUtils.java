package org.dwuliu.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/** 服务器时间文字可能的格式，从长到短依次尝试 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 当前时间 yyyy-MM-dd HH:mm
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * 毫秒时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(long timeInMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeInMillis));
	}

	/**
	 * 服务器时间转为毫秒：支持 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd，
	 * 以及10位(秒)或13位(毫秒)的时间戳；无法识别时返回0
	 */
	public static long changeToLong(String time) {
		if (time == null) {
			return 0;
		}
		String str = time.trim();
		if (str.matches("\\d{10}")) {
			return Long.parseLong(str) * 1000;
		}
		if (str.matches("\\d{13}")) {
			return Long.parseLong(str);
		}
		for (String pattern : PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				return format.parse(str).getTime();
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return 0;
	}

	/**
	 * 列表中的发布时间：1分钟内"刚刚"，1小时内"N分钟前"，今天"今天 HH:mm"，昨天"昨天 HH:mm"，
	 * 今年"MM-dd HH:mm"，更早"yyyy-MM-dd"；时间为0(无法识别)时为空串
	 */
	public static String formatTimeStampStringExtend(Context context, long when) {
		if (when <= 0) {
			return "";
		}
		String clock = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
		long now = System.currentTimeMillis();
		long diff = now - when;
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		}
		if (diff >= 0 && diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		Date date = new Date(when);
		if (when >= startOfToday && when < startOfToday + 24 * HOUR) {
			return "今天 " + new SimpleDateFormat(clock).format(date);
		}
		if (when >= startOfToday - 24 * HOUR && when < startOfToday) {
			return "昨天 " + new SimpleDateFormat(clock).format(date);
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(when);
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd " + clock).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 资金流水按月分组的标题，如 "2015年06月"；无法识别的时间原样返回
	 */
	public static String setDateToShow2(String time) {
		long when = changeToLong(time);
		if (when <= 0) {
			return time == null ? "" : time;
		}
		return new SimpleDateFormat("yyyy年MM月").format(new Date(when));
	}
}
