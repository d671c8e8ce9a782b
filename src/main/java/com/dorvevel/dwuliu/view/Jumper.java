package com.dorvevel.dwuliu.view;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 地图中心图钉的跳动动画：图钉向上跳起再落回原处，地上的影子同时缩小再复原。
 */
public class Jumper {
	private final int duration;
	private final int height;

	/**
	 * @param duration 一次跳动（起跳加落下）的毫秒数
	 * @param height 跳起的高度（像素）
	 */
	public Jumper(int duration, int height) {
		this.duration = duration;
		this.height = height;
	}

	/**
	 * 在图钉和影子上播放一次跳动
	 * @param pin 图钉
	 * @param shadow 影子，可为 null
	 */
	public void attachToView(View pin, View shadow) {
		TranslateAnimation jump = new TranslateAnimation(0, 0, 0, -height);
		jump.setDuration(duration / 2);
		jump.setInterpolator(new DecelerateInterpolator());
		// 反向重复一次 = 落回原处
		jump.setRepeatCount(1);
		jump.setRepeatMode(Animation.REVERSE);
		pin.startAnimation(jump);

		if (shadow != null) {
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
			shrink.setDuration(duration / 2);
			shrink.setInterpolator(new AccelerateInterpolator());
			shrink.setRepeatCount(1);
			shrink.setRepeatMode(Animation.REVERSE);
			shadow.startAnimation(shrink);
		}
	}
}
