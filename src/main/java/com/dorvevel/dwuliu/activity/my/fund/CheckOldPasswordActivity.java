/*
 * Checks the current pay password before letting the user set a new one. When the six-cell
 * password grid is full, the code submits it at once as an MD5 hash, with no button press. The
 * EventBus reply then either opens SetPayPasswordActivity and closes this screen, when error_times
 * is "0", or shows the server message.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.password.GridPasswordView;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CheckOldPasswordActivity extends BaseActivity {
	private GridPasswordView gridpassword;
	private String passwordStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_old_password);

		// 注册事件总线
		EventBus.getDefault().register(this);
		// The keyboard opens with the screen, and the layout resizes so the password grid stays
		// visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		gridpassword = (GridPasswordView) findViewById(R.id.password);

		gridpassword.setOnPasswordChangedListener(passlistener);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void back(View v) {
		finish();
	}

	GridPasswordView.OnPasswordChangedListener /* 输入框的监听 */passlistener = new GridPasswordView.OnPasswordChangedListener() {

		@Override
		public void onMaxLength(String psw) {
			// Filling every cell is the only trigger for submission.
			passwordStr = psw;
			submmit(passwordStr);
		}

		@Override
		public void onChanged(String pasw) {
			// Only logs the length state; it does not change what is submitted.
			if (pasw.length() != 6) {
				System.out.println("onChanged----!= 6------");
			} else {
				System.out.println("onChanged-----=6-----");
			}

		}

	};

	/**
	 * The tag must match the path and "CheckOldPasswordActivity" strings that submmit passes to
	 * HttpUtilNew.
	 */
	@Subscriber(tag = "/openapi2/pay_checkpaypassword/"
			+ "CheckOldPasswordActivity")
	private void updateServerInfo(Map<String, Object> response) {
		// String.valueOf turns a missing key into "null", so a reply without error_times takes the
		// failure branch.
		if (String.valueOf(response.get("error_times")).equals("0")) {// 校验成功，进入设置支付密码页面
			Intent intent = new Intent(this, SetPayPasswordActivity.class);
			startActivity(intent);
			finish();
		} else {// 失败提示错误信息
			myToast(String.valueOf(response.get("resmsg")));
		}

	}

	/**
	 * 提交密码校验
	 * 
	 */
	private void submmit(String oldPassword) {
		// If the network check fails, nothing is sent and the grid keeps its digits.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(
					CheckOldPasswordActivity.this);
			RequestParams params = new RequestParams();
			params.put("paypassword", StringUtil.Md5(oldPassword));
			HttpUtilNew.getInstance().pay(params, context,
					"/openapi2/pay_checkpaypassword/", "CheckOldPasswordActivity");
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}
}
