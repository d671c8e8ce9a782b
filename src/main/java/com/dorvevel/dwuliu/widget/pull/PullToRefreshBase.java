package com.dorvevel.dwuliu.widget.pull;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载的外壳：上面是下拉提示，中间是可刷新的控件（getRefreshableView），下面是上拉提示。
 * 控件滚到顶再往下拉、或（Mode.BOTH 时）滚到底再往上拉，拉过一段距离松手就进入刷新状态并回调监听：
 * OnRefreshListener.onRefresh，或 OnRefreshListener2 的 onPullDownToRefresh / onPullUpToRefresh。
 * 数据取回后调用 onRefreshComplete 收起提示；setRefreshing 只显示“正在刷新”，不回调监听。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可拉动的方向 */
	public enum Mode {
		/** 只能下拉（默认） */
		PULL_FROM_START,
		/** 下拉刷新和上拉加载都可以 */
		BOTH
	}

	/** 下拉、上拉都回调同一个方法 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 下拉和上拉分别回调 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拉动距离与手指移动距离之比的倒数：手指移动 2 像素，提示露出 1 像素 */
	private static final float FRICTION = 2f;
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_DOWN = 1;
	private static final int DIRECTION_UP = 2;

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	/** 拉过这个距离（像素）松手才刷新 */
	private final int refreshDistance;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private boolean refreshing = false;
	private boolean beingDragged = false;
	private int direction = DIRECTION_NONE;
	private float initialX;
	private float initialY;
	private String lastUpdate;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		headerView = createIndicator(context);
		footerView = createIndicator(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** 创建中间可刷新的控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 控件是否已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 控件是否已在底部，可以开始上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	/** 与 setMode(Mode) 相同，接受 PullMode 的同名取值 */
	public void setMode(PullMode mode) {
		setMode(mode == null ? null : Mode.valueOf(mode.name()));
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** 显示“正在刷新”（例如代码里主动去取数据时），不回调监听；已在刷新中时不变 */
	public void setRefreshing() {
		if (refreshing) {
			return;
		}
		beingDragged = false;
		refreshing = true;
		direction = DIRECTION_DOWN;
		showIndicator(headerView, refreshDistance, getContext().getString(R.string.pull_refreshing));
	}

	/**
	 * 刷新结束，收起提示
	 * @param success 这次是否取到了数据；成功时记下“最后更新”时间，下次下拉时显示
	 */
	public void onRefreshComplete(boolean success) {
		if (success) {
			lastUpdate = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
		}
		refreshing = false;
		beingDragged = false;
		direction = DIRECTION_NONE;
		showIndicator(headerView, 0, null);
		showIndicator(footerView, 0, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
			direction = DIRECTION_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkStartDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
			direction = DIRECTION_NONE;
			return isReadyForPullStart() || (mode == Mode.BOTH && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkStartDrag(ev);
			}
			if (beingDragged) {
				pullTo(pullDistance(ev));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (beingDragged) {
				beingDragged = false;
				if (pullDistance(ev) >= refreshDistance) {
					startRefresh();
				} else {
					onRefreshComplete(false);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				onRefreshComplete(false);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 手指竖直移动超过触摸阈值、且控件在顶部（下拉）或底部（上拉）时开始拉动 */
	private void checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && isReadyForPullStart()) {
			beingDragged = true;
			direction = DIRECTION_DOWN;
		} else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
			beingDragged = true;
			direction = DIRECTION_UP;
		}
	}

	/** 当前方向上拉出的距离（像素），反方向为 0 */
	private float pullDistance(MotionEvent ev) {
		float dy = (ev.getY() - initialY) / FRICTION;
		return direction == DIRECTION_DOWN ? Math.max(0, dy) : Math.max(0, -dy);
	}

	private void pullTo(float distance) {
		boolean enough = distance >= refreshDistance;
		if (direction == DIRECTION_DOWN) {
			String text = getContext().getString(enough ? R.string.pull_release_label
					: R.string.pull_down_label);
			if (lastUpdate != null) {
				text += "\n" + getContext().getString(R.string.pull_last_update, lastUpdate);
			}
			showIndicator(headerView, (int) distance, text);
		} else {
			showIndicator(footerView, (int) distance, getContext().getString(enough
					? R.string.pull_release_label : R.string.pull_up_label));
		}
	}

	/** 松手时拉够了距离：进入刷新状态并回调监听 */
	private void startRefresh() {
		refreshing = true;
		boolean down = direction == DIRECTION_DOWN;
		if (down) {
			showIndicator(headerView, refreshDistance, getContext().getString(R.string.pull_refreshing));
		} else {
			showIndicator(footerView, refreshDistance, getContext().getString(R.string.pull_loading));
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (down) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void showIndicator(TextView indicator, int height, String text) {
		if (text != null) {
			indicator.setText(text);
		}
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.height = height;
		indicator.setLayoutParams(lp);
	}

	private static TextView createIndicator(Context context) {
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setTextColor(Color.parseColor("#777777"));
		indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return indicator;
	}
}
