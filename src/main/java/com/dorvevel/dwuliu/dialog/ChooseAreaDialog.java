/*
 * Wraps a platform Dialog styled MyDialogStyle and filled from choose_area_dialog, offering show,
 * dismiss and a hook for the cancel image's click handler.
 */
package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

public class ChooseAreaDialog {
	private Context context;
	private Dialog dialog;
	private ImageView cancel_img;
	private TextView choose_area_tv;

	/** 普通对话框 */
	public ChooseAreaDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.MyDialogStyle);
		// Touches outside the window do not close it, so closing depends on the listener set
		// through setOnClickListener or on the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.choose_area_dialog); // 填充dialog要显示的View
		cancel_img = (ImageView) dialog.findViewById(R.id.cancel_img);
		choose_area_tv = (TextView) dialog.findViewById(R.id.choose_area_tv);
	}

	/**
	 * Only the cancel image gets the listener, and the caller decides what the click does, for
	 * example calling dismiss.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		cancel_img.setOnClickListener(listener);
	}
	public void show() {
		dialog.show();
	}
	public void dismiss() {
		dialog.dismiss();
	}
}
