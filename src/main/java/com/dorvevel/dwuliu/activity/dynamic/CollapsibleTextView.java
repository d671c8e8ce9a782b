package com.dorvevel.dwuliu.activity.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可收起的正文：超过 MAX_LINES 行时只显示前几行，下面的“全文”/“收起”切换展开状态。
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	/** 收起时显示的行数 */
	private static final int MAX_LINES = 5;

	private TextView desc;
	private TextView op;
	/** 是否展开 */
	private boolean spread = false;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		desc = new TextView(context);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		desc.setTextColor(Color.parseColor("#333333"));
		addView(desc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		op = new TextView(context);
		op.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		op.setTextColor(Color.parseColor("#2E7D32"));
		op.setPadding(0, 6, 0, 6);
		op.setText("全文");
		op.setVisibility(GONE);
		op.setOnClickListener(this);
		addView(op, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置正文，回到收起状态；排版后行数超过 MAX_LINES 才显示“全文”。
	 */
	public final void setDesc(CharSequence charSequence, TextView.BufferType bufferType) {
		desc.setText(charSequence, bufferType);
		spread = false;
		desc.setMaxLines(Integer.MAX_VALUE);
		op.setVisibility(GONE);
		// 行数要等排版之后才知道
		desc.post(new Runnable() {
			@Override
			public void run() {
				if (desc.getLineCount() > MAX_LINES) {
					desc.setMaxLines(MAX_LINES);
					op.setText("全文");
					op.setVisibility(VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		spread = !spread;
		desc.setMaxLines(spread ? Integer.MAX_VALUE : MAX_LINES);
		op.setText(spread ? "收起" : "全文");
	}
}
