package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorvevel.dwuliu.R;

/**
 * 接单后拿到货主电话时弹出：是否立即联系货主。
 * “拨打电话”(R.id.btn_ok) 和“稍后联系”(R.id.btn_cancel) 都交给 setListener 设入的监听，
 * 由监听按 id 区分、拨号并关闭对话框（dismiss）。
 */
public class MobileContactDialog {
	private Dialog dialog;
	private Button callButton;
	private Button laterButton;

	public MobileContactDialog(Context context) {
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.mobile_contact_dialog);
		callButton = (Button) dialog.findViewById(R.id.btn_ok);
		laterButton = (Button) dialog.findViewById(R.id.btn_cancel);
	}

	public void setListener(View.OnClickListener listener) {
		callButton.setOnClickListener(listener);
		laterButton.setOnClickListener(listener);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
