/*
 * Asks for a single text value in a dialog styled R.style.dialog. The cancel button closes the
 * dialog internally, and the confirm button goes to a listener from the caller, which reads the
 * entered text through getTopUpPsw.
 */
package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;

public class ModifyMyCarGroupNameDialog {
	private Context context;
	private Dialog dialog;
	private EditText et_top_up_psw;
	private Button btn_sure,btn_cancle;

	/** 普通对话框 */
	public ModifyMyCarGroupNameDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.modify_mycar_group_dialog); // 填充dialog要显示的View
		et_top_up_psw = (EditText) dialog.findViewById(R.id.et_top_up_psw);
		btn_sure = (Button) dialog.findViewById(R.id.btn_sure);
		btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
		// Cancel is handled here, so only the confirm button needs an outside listener.
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnClickListener(View.OnClickListener listener) {
		btn_sure.setOnClickListener(listener);
	}

	/**
	 * Returns the field's text with the whitespace around it removed, so "  Fleet A " becomes
	 * "Fleet A".
	 */
	public String getTopUpPsw() {		
		return String.valueOf(et_top_up_psw.getText()).trim();
	}
	
	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
