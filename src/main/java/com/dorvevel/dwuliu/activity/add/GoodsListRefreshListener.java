package com.dorvevel.dwuliu.activity.add;

import android.widget.ListView;

import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;

/**
 * 查询货源列表的下拉刷新（从第一页、每页 10 条重新取）和上拉加载下一页。
 */
public class GoodsListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final SearchGoodsListActivity activity;

	public GoodsListRefreshListener(SearchGoodsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.pageIndex = 0;
		activity.pageSize = 10;
		activity.requestGoods(true, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageIndex 已是下一页（每次应答后加一）
		activity.requestGoods(true, 0);
	}
}
