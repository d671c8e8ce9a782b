package com.dorvevel.dwuliu.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可拖动排序的列表：长按一行后拖到新位置松手，回调 DropListener.drop(from, to)，
 * 由调用者在 adapter 里把 from 行移到 to（列表本身不改数据）。
 * 拖动中被拖的行半透明并跟着手指移动。
 */
public class DragSortListView extends ListView {

	/** 拖放完成的回调 */
	public interface DropListener {
		/**
		 * @param from 被拖行原来的位置
		 * @param to 松手处的位置
		 */
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean dragging = false;
	private View dragView;
	private int targetPosition = INVALID_POSITION;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			if (downPosition == INVALID_POSITION) {
				return;
			}
			dragView = getChildAt(downPosition - getFirstVisiblePosition());
			if (dragView == null) {
				return;
			}
			dragging = true;
			targetPosition = downPosition;
			dragView.setAlpha(0.5f);
			// 拖动期间不让父控件（如 ScrollView）抢走事件
			requestDisallowInterceptTouchEvent(true);
			performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
		}
	};

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		this.dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			if (downPosition != INVALID_POSITION && dropListener != null) {
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				return true;
			}
			if (Math.abs(ev.getY() - downY) > touchSlop || Math.abs(ev.getX() - downX) > touchSlop) {
				// 手指先动了：是普通滚动，不是长按拖动
				removeCallbacks(startDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (dragging) {
				onTouchEvent(ev);
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& (Math.abs(ev.getY() - downY) > touchSlop || Math.abs(ev.getX() - downX) > touchSlop)) {
				removeCallbacks(startDrag);
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(startDrag);
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationY(ev.getY() - downY);
			int position = positionAt(ev.getY());
			if (position != INVALID_POSITION) {
				targetPosition = position;
			}
			return true;
		case MotionEvent.ACTION_UP:
			int to = positionAt(ev.getY());
			if (to == INVALID_POSITION) {
				to = targetPosition;
			}
			int from = downPosition;
			stopDrag();
			if (dropListener != null && to != INVALID_POSITION && to != from) {
				dropListener.drop(from, to);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			return true;
		default:
			return true;
		}
	}

	/** y 处的行；在列表上方或下方时取第一行或最后一行 */
	private int positionAt(float y) {
		int count = getCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		// 被拖的行跟着手指，找它下面的行时不算它的位移
		float dragY = dragView != null ? dragView.getTranslationY() : 0;
		if (dragView != null) {
			dragView.setTranslationY(0);
		}
		int position = pointToPosition((int) downX, (int) y);
		if (dragView != null) {
			dragView.setTranslationY(dragY);
		}
		if (position != INVALID_POSITION) {
			return position;
		}
		if (y < 0 || (getChildCount() > 0 && y < getChildAt(0).getTop())) {
			return getFirstVisiblePosition();
		}
		if (getChildCount() > 0 && y > getChildAt(getChildCount() - 1).getBottom()) {
			return getLastVisiblePosition();
		}
		return INVALID_POSITION;
	}

	private void stopDrag() {
		if (dragView != null) {
			dragView.setAlpha(1f);
			dragView.setTranslationY(0);
		}
		dragView = null;
		dragging = false;
		downPosition = INVALID_POSITION;
		targetPosition = INVALID_POSITION;
	}
}
