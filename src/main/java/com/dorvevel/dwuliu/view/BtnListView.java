package com.dorvevel.dwuliu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可横向滚动的一排标签按钮（用作 ViewPager 的页签）。
 * setBtnString 设置按钮文字；点中一个按钮时把它标为选中并回调 BtnActedListener；
 * setPosition 选中按钮并回调监听者；ViewPager 翻到同一页时不会再翻。
 */
public class BtnListView extends HorizontalScrollView {
	private static final int COLOR_SELECTED = Color.parseColor("#2E7D32");
	private static final int COLOR_NORMAL = Color.parseColor("#777777");
	private static final int BG_SELECTED = Color.parseColor("#E8F5E9");

	private LinearLayout container;
	private BtnActedListener listener;
	private int position = 0;

	public BtnListView(Context context) {
		super(context);
		init(context);
	}

	public BtnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		// 按钮少时平分整行，多时可横向滚动
		setFillViewport(true);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnBtnActed(BtnActedListener listener) {
		this.listener = listener;
	}

	/** 按给定文字重建按钮，选中第一个 */
	public void setBtnString(String[] texts) {
		container.removeAllViews();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < texts.length; i++) {
			TextView btn = new TextView(getContext());
			btn.setText(texts[i]);
			btn.setGravity(Gravity.CENTER);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btn.setPadding(padding, padding, padding, padding);
			final int index = i;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPosition(index);
				}
			});
			container.addView(btn, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		position = 0;
		refresh();
	}

	/** 把第 position 个按钮标为选中，滚动到能看见它，并告诉监听者（切换到该页） */
	public void setPosition(int position) {
		if (position < 0 || position >= container.getChildCount()) {
			return;
		}
		this.position = position;
		refresh();
		if (listener != null) {
			listener.onBtnActed(position);
		}
		final View selected = container.getChildAt(position);
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
			}
		});
	}

	private void refresh() {
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView btn = (TextView) container.getChildAt(i);
			boolean selected = i == position;
			btn.setSelected(selected);
			btn.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			btn.setBackgroundColor(selected ? BG_SELECTED : Color.WHITE);
		}
	}
}
