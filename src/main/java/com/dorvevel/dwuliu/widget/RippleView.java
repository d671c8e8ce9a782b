package com.dorvevel.dwuliu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击时有水波纹效果的布局：手指抬起处向外扩散一个半透明圆，铺满整个控件后消失。
 * 点击事件照常交给 setOnClickListener 设入的监听。
 */
public class RippleView extends RelativeLayout {
	private static final int DURATION = 400;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX;
	private float touchY;
	private long rippleStart = -1;

	public RippleView(Context context) {
		super(context);
		init();
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		paint.setColor(Color.WHITE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
			rippleStart = SystemClock.uptimeMillis();
			invalidate();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (rippleStart < 0) {
			return;
		}
		float fraction = (SystemClock.uptimeMillis() - rippleStart) / (float) DURATION;
		if (fraction >= 1f) {
			rippleStart = -1;
			return;
		}
		// 半径从 0 长到能盖住最远的角，同时渐隐
		float maxRadius = (float) Math.hypot(Math.max(touchX, getWidth() - touchX),
				Math.max(touchY, getHeight() - touchY));
		paint.setAlpha((int) (120 * (1f - fraction)));
		canvas.drawCircle(touchX, touchY, maxRadius * fraction, paint);
		postInvalidateDelayed(16);
	}
}
