package com.dorvevel.dwuliu.widget.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.dorvevel.dwuliu.R;

/**
 * 下拉选择框：显示当前选中的文字，点一下在下方弹出 adapter 的全部选项，点中一项后把它的文字
 * 填进框里并回调 setOnItemClickListener 设入的监听（position 为选项序号）。
 * 不能手工输入；setEnabled(false) 后点击不再弹出。
 * adapter 用 RankTabsAdapter（字符串选项）或 BankSpinnerAdapter（银行列表）。
 */
public class DropDownSpinner extends AutoCompleteTextView {

	public DropDownSpinner(Context context) {
		super(context);
		init();
	}

	public DropDownSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 不接受键盘输入，只能从下拉列表里选
		setKeyListener(null);
		setFocusable(false);
		setClickable(true);
		setThreshold(1);
		Drawable[] drawables = getCompoundDrawables();
		if (drawables[2] == null) {
			setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
					getResources().getDrawable(R.drawable.arrows_down2), drawables[3]);
		}
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		ListAdapter adapter = getAdapter();
		if (isEnabled() && adapter != null && adapter.getCount() > 0) {
			if (isPopupShowing()) {
				dismissDropDown();
			} else {
				showDropDown();
			}
			return true;
		}
		return handled;
	}
}
