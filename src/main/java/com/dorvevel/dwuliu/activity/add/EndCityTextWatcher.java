package com.dorvevel.dwuliu.activity.add;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dorvevel.dwuliu.utils.StringUtil;

/**
 * 查询货源页的到达城市：有内容时显示清除按钮，为空时隐藏。
 */
public class EndCityTextWatcher implements TextWatcher {

	private final SearchGoodsListActivity activity;

	public EndCityTextWatcher(SearchGoodsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.endClearView.setVisibility(
				StringUtil.isBlank(String.valueOf(activity.endSearchText.getText())) ? View.GONE : View.VISIBLE);
	}
}
