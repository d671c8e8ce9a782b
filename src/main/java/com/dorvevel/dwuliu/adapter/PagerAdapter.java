package com.dorvevel.dwuliu.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 标签页适配器：按 addTab 的顺序，每页一个 Fragment，第一次显示该页时按类名和参数创建。
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private final FragmentActivity activity;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	private static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	public PagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
	}

	/**
	 * 加一页：clss 为该页的 Fragment 类，args 为它的参数（可为 null）
	 */
	public void addTab(Class<?> clss, Bundle args) {
		tabs.add(new TabInfo(clss, args));
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		return Fragment.instantiate(activity, info.clss.getName(), info.args);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}
}
