package com.dorvevel.message.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 会话列表的时间显示
 */
public class DateUtils {

	/**
	 * 今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM月dd日 HH:mm"，更早 "yyyy年MM月dd日"
	 */
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar startOfToday = (Calendar) now.clone();
		startOfToday.set(Calendar.HOUR_OF_DAY, 0);
		startOfToday.set(Calendar.MINUTE, 0);
		startOfToday.set(Calendar.SECOND, 0);
		startOfToday.set(Calendar.MILLISECOND, 0);
		long start = startOfToday.getTimeInMillis();
		long when = date.getTime();
		String pattern;
		if (when >= start && when < start + 24 * 60 * 60 * 1000L) {
			pattern = "HH:mm";
		} else if (when >= start - 24 * 60 * 60 * 1000L && when < start) {
			pattern = "昨天 HH:mm";
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			pattern = "MM月dd日 HH:mm";
		} else {
			pattern = "yyyy年MM月dd日";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
