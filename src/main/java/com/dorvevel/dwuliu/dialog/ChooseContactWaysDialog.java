/*
 * Shows a contact-method picker in a MyDialogStyle dialog. The send-message row and the call row
 * share one listener supplied by the caller, while the close row dismisses the dialog itself.
 */
package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvevel.dwuliu.R;

public class ChooseContactWaysDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout btn_sendmsg, btn_call,llClose;

	/** 普通对话框 */
	public ChooseContactWaysDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.choose_contact_ways_dialog); // 填充dialog要显示的View
		btn_sendmsg = (LinearLayout) dialog.findViewById(R.id.ll_sendmsg);
		btn_call = (LinearLayout) dialog.findViewById(R.id.ll_call);
		llClose = (LinearLayout) dialog.findViewById(R.id.ll_close);
		// The close row is wired here rather than by the caller, so it closes the dialog even if
		// setOnClickListener is never called.
		llClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Both rows get the same listener, which can tell them apart by the clicked view's id, ll_call
	 * or ll_sendmsg.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_call.setOnClickListener(listener);
		btn_sendmsg.setOnClickListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
