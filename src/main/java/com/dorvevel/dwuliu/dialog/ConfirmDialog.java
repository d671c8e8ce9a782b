package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

/**
 * 确认对话框：标题、提示语、取消和确定两个按钮。
 * 两个按钮（R.id.btn_cancel、R.id.btn_ok）都交给调用者的监听处理，由监听按 id 区分并关闭对话框。
 */
public class ConfirmDialog {
	private Dialog dialog;
	private TextView titleView;
	private TextView messageView;
	private Button okButton;

	/**
	 * @param listener 取消和确定按钮的点击监听
	 * @param show 为 true 时创建后立即显示
	 */
	public ConfirmDialog(Context context, View.OnClickListener listener, boolean show) {
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.confirm_dialog);
		titleView = (TextView) dialog.findViewById(R.id.title);
		messageView = (TextView) dialog.findViewById(R.id.textview_confirm_message);
		okButton = (Button) dialog.findViewById(R.id.btn_ok);
		Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
		okButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		if (show) {
			dialog.show();
		}
	}

	/**
	 * @param title 标题（例如要删除的线路）
	 * @param message 提示语
	 * @param okText 确定按钮上的文字
	 */
	public void setParam(String title, String message, String okText) {
		titleView.setText(title);
		messageView.setText(message);
		okButton.setText(okText);
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 同 dismiss() */
	public void dismissDialog() {
		dismiss();
	}
}
