package com.dorvevel.dwuliu.widget.wheel;

import android.view.View;

import com.dorvevel.dwuliu.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 日期时间选择：把 R.layout.timepicker 里的年、月、日、时、分五个转轮组织起来。
 * initDateTimePicker 设定初始时间；天数随年、月变化（28～31 天）；getTime 返回 "yyyy-MM-dd HH:mm"。
 */
public class WheelMain {
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	/** 屏幕高度（像素），用来定转轮字号；不设时用默认字号 */
	public int screenheight;

	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final WheelView hourWheel;
	private final WheelView minuteWheel;

	/** @param view 由 R.layout.timepicker 填充的视图 */
	public WheelMain(View view) {
		yearWheel = (WheelView) view.findViewById(R.id.wheelview_year);
		monthWheel = (WheelView) view.findViewById(R.id.wheelview_month);
		dayWheel = (WheelView) view.findViewById(R.id.wheelview_day);
		hourWheel = (WheelView) view.findViewById(R.id.wheelview_hour);
		minuteWheel = (WheelView) view.findViewById(R.id.wheelview_minute);
	}

	/**
	 * @param year 年
	 * @param month 月，从 0 开始（同 Calendar.MONTH）
	 * @param day 日
	 * @param hour 时（0～23）
	 * @param minute 分；超出 0～59 时按 60 取余
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		yearWheel.setCyclic(false);
		yearWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(START_YEAR, END_YEAR, "%d年")));
		yearWheel.setCurrentItem(year - START_YEAR);

		monthWheel.setCyclic(true);
		monthWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(1, 12, "%02d月")));
		monthWheel.setCurrentItem(month);

		dayWheel.setCyclic(true);
		updateDays();
		dayWheel.setCurrentItem(day - 1);

		hourWheel.setCyclic(true);
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(0, 23, "%02d时")));
		hourWheel.setCurrentItem(hour);

		minuteWheel.setCyclic(true);
		minuteWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(0, 59, "%02d分")));
		minuteWheel.setCurrentItem(minute);

		WheelView.OnWheelChangedListener daysFollow = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		yearWheel.setOnWheelChangedListener(daysFollow);
		monthWheel.setOnWheelChangedListener(daysFollow);

		if (screenheight > 0) {
			// 字号随屏幕高度：800 像素高的屏幕上约 24 像素
			int textSize = screenheight * 3 / 100;
			yearWheel.setTextSize(textSize);
			monthWheel.setTextSize(textSize);
			dayWheel.setTextSize(textSize);
			hourWheel.setTextSize(textSize);
			minuteWheel.setTextSize(textSize);
		}
	}

	/** 选中的时间，形如 "2015-03-08 09:05" */
	public String getTime() {
		return String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", getYear(), getMonth(), getDay(),
				getHour(), getMins());
	}

	/** 选中的月，从 1 开始 */
	public int getMonth() {
		return monthWheel.getCurrentItem() + 1;
	}

	public int getDay() {
		return dayWheel.getCurrentItem() + 1;
	}

	public int getHour() {
		return hourWheel.getCurrentItem();
	}

	public int getMins() {
		return minuteWheel.getCurrentItem();
	}

	public int getYear() {
		return START_YEAR + yearWheel.getCurrentItem();
	}

	/** 按选中的年、月重设天数，原来选的日子超过当月天数时落到月末 */
	private void updateDays() {
		int selected = dayWheel.getCurrentItem();
		Calendar calendar = new GregorianCalendar(getYear(), getMonth() - 1, 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(1, days, "%02d日")));
		dayWheel.setCurrentItem(Math.min(selected, days - 1));
	}

	private static String[] numbers(int from, int to, String format) {
		String[] items = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			items[i - from] = String.format(Locale.CHINA, format, i);
		}
		return items;
	}
}
