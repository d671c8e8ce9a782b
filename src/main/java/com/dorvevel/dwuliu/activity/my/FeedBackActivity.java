/*
 * Sends a free-text feedback message. The submit button rejects blank input with a toast;
 * otherwise Submit sends the text with the phone number read from SharedPreferencesUtil, and the
 * screen closes once a reply arrives on the tag string given to feedback.
 */
package com.dorvevel.dwuliu.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FeedBackActivity extends BaseActivity {
	private String mPackageName = "FeedBackActivity";
	private Button button_setting_submit;
	private EditText et_sc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Registered in onCreate, before any click can reach Submit, so the reply finds this
		// subscriber.
		EventBus.getDefault().register(this);
		button_setting_submit = (Button) findViewById(R.id.button_setting_submit);
		et_sc = (EditText) findViewById(R.id.editview_feedback);
		button_setting_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (StringUtil.isBlank(et_sc.getText().toString())) {
					myToast("请先输入反馈内容");
				} else {
					Submit();
				}
			}
		});
	}

	@Subscriber(tag = "/openapi2/feedback/" + "FeedBackActivity")
	private void updateServerInfo(Map<String, Object> response) {
		finish();
	}

	public void Submit() {
		// Nothing is sent, and no loading dialog is shown, unless bShowNetWorkOk() returns true.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams par = new RequestParams();
			par.put("mobileno",
					SharedPreferencesUtil.readPhoneNum(this));
			par.put("feedbackmsg", et_sc.getText().toString());
			HttpUtilNew.getInstance().feedback(par, context,
					"/openapi2/feedback/" + "FeedBackActivity");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
