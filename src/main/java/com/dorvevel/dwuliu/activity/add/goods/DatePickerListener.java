package com.dorvevel.dwuliu.activity.add.goods;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * 选好协商的到达日期后写入到达日期栏，格式 yyyy-MM-dd（month 从 0 起）。
 */
class DatePickerListener implements DatePickerDialog.OnDateSetListener {

	private final PerfectGoodsInfo activity;

	DatePickerListener(PerfectGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.reachDateView.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
	}
}
