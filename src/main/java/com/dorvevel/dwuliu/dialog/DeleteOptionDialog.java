/*
 * Reuses the notify_dialog layout as a delete confirmation. It overrides the title and button
 * captions in code and sends both buttons to one listener from the caller.
 */
package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

public class DeleteOptionDialog {
	private Context context;
	private Dialog dialog;
	private Button btn_cancel, btn_ok;

	/** 普通对话框 */
	public DeleteOptionDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.notify_dialog); // 填充dialog要显示的View
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		// Captions set here replace whatever text the shared layout defines for these views.
		tv_title.setText("确定删除？");
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
	}

	/**
	 * The listener receives both clicks and tells confirm from cancel by view id, btn_ok or
	 * btn_cancel. Nothing closes the dialog on these clicks unless the listener calls dismiss.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
