package com.dorvevel.dwuliu.dialog.password;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dorvevel.dwuliu.R;

/**
 * 输入支付密码的对话框。布局（R.layout.customdialog）里有格子密码框
 * R.id.gridpassword_customdialog 和 R.id.btn_cancel / R.id.btn_ok 两个按钮。
 * 点确定时关闭对话框，并把输入的密码交给 InputDialogListener.onOK（是否为空、是否够 6 位由调用者判断）；
 * 点取消只关闭。
 */
public class CustomDialog extends Dialog {

	/** 确定按钮的回调 */
	public interface InputDialogListener {
		/** @param text 输入的密码 */
		void onOK(String text);
	}

	private InputDialogListener listener;
	private GridPasswordView passwordView;

	/**
	 * @param theme 对话框样式
	 * @param layout 对话框布局，须含上面所说的三个控件
	 */
	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		passwordView = (GridPasswordView) findViewById(R.id.gridpassword_customdialog);
		Button okButton = (Button) findViewById(R.id.btn_ok);
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = passwordView.getPassWord();
				dismiss();
				if (listener != null) {
					listener.onOK(text);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setListener(InputDialogListener listener) {
		this.listener = listener;
	}
}
