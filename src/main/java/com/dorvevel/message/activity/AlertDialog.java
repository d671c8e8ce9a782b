package com.dorvevel.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;

/**
 * 提示框：显示传入的msg，点确定后以RESULT_OK关闭(用startActivityForResult打开的界面据此继续)
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		String msg = getIntent().getStringExtra("msg");
		if (msg != null) {
			((TextView) findViewById(R.id.alert_message)).setText(msg);
		}
	}

	public void ok(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
