package com.dorvevel.dwuliu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 通讯录右侧的字母索引条：↑、A-Z、#。手指按到或滑过某个字母时，列表跳到该字母分组的第一行；
 * 该字母没有分组时跳到它前面最近的一个分组，按 ↑ 回到顶部。
 * 列表的 adapter 须实现 SectionIndexer（getSections 的每项是分组字母）。
 */
public class Sidebar extends View {
	private static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	private int headerCount;

	public Sidebar(Context context) {
		super(context);
		init();
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(Color.parseColor("#555555"));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param listView 要跳转的列表
	 * @param headerCount 列表顶部不在索引内的行数（头部视图或固定条目），
	 *            adapter 的 getPositionForSection 不算这些行，跳转时加上
	 */
	public void setListView(ListView listView, int headerCount) {
		this.listView = listView;
		this.headerCount = headerCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], x, itemHeight * i + itemHeight * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(Color.parseColor("#33000000"));
			jumpTo(letterAt(event.getY()));
			return true;
		case MotionEvent.ACTION_MOVE:
			jumpTo(letterAt(event.getY()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private int letterAt(float y) {
		if (getHeight() <= 0) {
			return 0;
		}
		int index = (int) (y / getHeight() * LETTERS.length);
		return Math.max(0, Math.min(LETTERS.length - 1, index));
	}

	private void jumpTo(int letterIndex) {
		if (listView == null) {
			return;
		}
		if (letterIndex == 0) {
			listView.setSelection(0);
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		// 从按到的字母往前找第一个有分组的字母
		for (int i = letterIndex; i > 0; i--) {
			for (int s = 0; s < sections.length; s++) {
				if (LETTERS[i].equals(String.valueOf(sections[s]))) {
					listView.setSelection(headerCount + indexer.getPositionForSection(s));
					return;
				}
			}
		}
		listView.setSelection(0);
	}
}
