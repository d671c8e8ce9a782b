package com.dorvevel.dwuliu.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.view.BtnListView;

/**
 * 我的车队（MySlidingTab）：翻页时让页签跟着标出当前页（点页签翻页由 MySlidingTab.onBtnActed 做）。
 */
public class SlidingTabPageChangeListener implements ViewPager.OnPageChangeListener {

	private final Activity activity;

	public SlidingTabPageChangeListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		((BtnListView) activity.findViewById(R.id.btnview_myslidingtab)).setPosition(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
