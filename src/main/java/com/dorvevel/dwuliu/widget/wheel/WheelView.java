package com.dorvevel.dwuliu.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 转轮选择器：竖排显示 adapter 的若干项，中间一格为选中项（getCurrentItem）。
 * 上下拖动转动转轮，松手停在最近的一项；点中间上下的某一项也会把它转到中间。
 * setCyclic(true) 时首尾相接，可一直转。
 */
public class WheelView extends View {

	/** 选中项改变时的通知（WheelMain 用它在年、月变化时更新天数） */
	interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private OnWheelChangedListener changedListener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int touchSlop;
	private int textSize;
	/** 拖动中未满一格的偏移（像素），向下为正 */
	private float scrollOffset = 0;
	private float downY;
	private float lastY;
	private boolean dragging = false;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#CCCCCC"));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	/** 是否首尾相接 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 同时显示几项（取奇数时选中项正在中间） */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/** 选中项的序号 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中第 index 项。越界时：首尾相接的转轮按项数取余，否则取最近的一端。
	 */
	void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			currentItem = 0;
			return;
		}
		if (index < 0 || index >= count) {
			index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			if (changedListener != null) {
				changedListener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	void setOnWheelChangedListener(OnWheelChangedListener listener) {
		changedListener = listener;
	}

	/** 字号（像素） */
	void setTextSize(int px) {
		if (px > 0) {
			textSize = px;
			requestLayout();
			invalidate();
		}
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int width = getPaddingLeft() + getPaddingRight() + textSize * 4;
		textPaint.setTextSize(textSize);
		for (int i = 0; i < itemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				width = Math.max(width, (int) textPaint.measureText(item) + getPaddingLeft()
						+ getPaddingRight() + textSize);
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// 中间选中格的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2 + 1;
		textPaint.setTextSize(textSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			textPaint.setColor(distance < 0.5f ? Color.BLACK : Color.parseColor("#999999"));
			canvas.drawText(text, centerX, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			dragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				scrollBy(event.getY() - lastY);
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				scrollBy(event.getY() - lastY);
			} else {
				// 点击：把点中的那一项转到中间
				int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
				setCurrentItem(currentItem + steps);
			}
			// 停在最近的一项
			scrollOffset = 0;
			dragging = false;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			dragging = false;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 转动 dy 像素：每满半格换一项；不首尾相接时转到头就停 */
	private void scrollBy(float dy) {
		int itemHeight = itemHeight();
		scrollOffset += dy;
		while (scrollOffset > itemHeight / 2f) {
			if (!cyclic && currentItem == 0) {
				scrollOffset = Math.min(scrollOffset, itemHeight / 2f);
				break;
			}
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset < -itemHeight / 2f) {
			if (!cyclic && currentItem == itemsCount() - 1) {
				scrollOffset = Math.max(scrollOffset, -itemHeight / 2f);
				break;
			}
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		invalidate();
	}
}
