package com.dorvevel.dwuliu.activity.add;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dorvevel.dwuliu.utils.StringUtil;

/**
 * 查询货源页的出发城市：有内容时显示清除按钮，为空时隐藏。EndCityTextWatcher 对到达城市做同样的事。
 */
public class StartCityTextWatcher implements TextWatcher {

	private final View clearView;

	public StartCityTextWatcher(SearchGoodsListActivity activity) {
		this(activity.startClearView);
	}

	StartCityTextWatcher(View clearView) {
		this.clearView = clearView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		clearView.setVisibility(StringUtil.isBlank(String.valueOf(s)) ? View.GONE : View.VISIBLE);
	}
}
