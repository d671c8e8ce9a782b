package com.dorvevel.dwuliu.activity.add.goods;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 实际运费的输入：只留数字和一个小数点，小数点后最多两位，以小数点开头时前面补 0。
 */
class AmountTextWatcher implements TextWatcher {

	private final PerfectGoodsInfo activity;

	AmountTextWatcher(PerfectGoodsInfo activity) {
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
		String text = s.toString();
		StringBuilder sb = new StringBuilder();
		boolean dot = false;
		int decimals = 0;
		for (char c : text.toCharArray()) {
			if (c >= '0' && c <= '9') {
				if (dot && decimals == 2) {
					continue;
				}
				if (dot) {
					decimals++;
				}
				sb.append(c);
			} else if (c == '.' && !dot) {
				dot = true;
				if (sb.length() == 0) {
					sb.append('0');
				}
				sb.append(c);
			}
		}
		if (!sb.toString().equals(text)) {
			// replace 会再次调用本方法，那时文字已合规，不再改动
			s.replace(0, s.length(), sb.toString());
		}
	}
}
