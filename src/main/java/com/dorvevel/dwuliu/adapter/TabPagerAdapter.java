package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页签 adapter：按 addTab 的先后，每页一个 Fragment（第一次翻到时按类名和参数建出）。
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private final Context context;
	private final List<Class<?>> classes = new ArrayList<Class<?>>();
	private final List<Bundle> args = new ArrayList<Bundle>();

	public TabPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	/** 加一页：clss 为 Fragment 子类，args 为它的参数（可为 null） */
	public void addTab(Class<?> clss, Bundle args) {
		classes.add(clss);
		this.args.add(args);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
	}

	@Override
	public int getCount() {
		return classes.size();
	}
}
