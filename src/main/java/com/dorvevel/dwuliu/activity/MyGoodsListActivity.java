/*
 * Hosts a single GoodsListFragment in content_frame of the shared fragment layout, added once in
 * onCreate.
 */
package com.dorvevel.dwuliu.activity;

import android.os.Bundle;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseFragmentActivity;
import com.dorvevel.dwuliu.fragment.GoodsListFragment;

/**
 * 我的货源列表
 */
public class MyGoodsListActivity extends BaseFragmentActivity {

	private void initFragment() {
		GoodsListFragment goodsFragment = new GoodsListFragment();
		// 把fragment 加入view里面
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, goodsFragment, goodsFragment.getClass().getName()).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before initFragment, because the transaction targets content_frame in this
		// layout.
		setContentView(R.layout.activity_fragment_main);

		initFragment();
	}
}
