/*
 * A bottom-anchored popup menu built from a layout the caller supplies. ShowWnd shows it with an
 * animation and then resizes it to the full screen size taken from ScreenUtil, and HideWnd
 * dismisses it.
 */
package com.dorvevel.dwuliu.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dorvevel.dwuliu.R;

import org.dwuliu.utils.ScreenUtil;

public class PopupPhotoMenuView extends PopupWindow {

	/**
	 * Context used to measure the screen when the popup is shown.
	 */
	private Context context;

	public PopupPhotoMenuView(final Context context, int layout_id) 
	{
		super(LayoutInflater.from(context).inflate(layout_id, null),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.context = context;
		initView();
	}

	public void initView() 
	{
		View view = getContentView();
		setContentView(view);
	}

	public void ShowWnd(View parent) 
	{
		this.setAnimationStyle(R.style.animation);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

		// After showing, the window is moved to 0,0 and resized to the full screen width and
		// height.
		this.update(0, 0, ScreenUtil.getWidth(context),ScreenUtil.getHeight(context));
	}

	public void HideWnd() {
		this.dismiss();
	}
}
