package com.dorvevel.dwuliu.activity.add;

/**
 * 查询货源页的到达城市：有内容时显示清除按钮，为空时隐藏。
 */
public class EndCityTextWatcher extends StartCityTextWatcher {

	public EndCityTextWatcher(SearchGoodsListActivity activity) {
		super(activity.endClearView);
	}
}
