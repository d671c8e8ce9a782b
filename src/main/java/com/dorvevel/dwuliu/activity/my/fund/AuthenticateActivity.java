/*
 * Asks for the payment password to confirm identity before a trade goes on. onCreate registers
 * with EventBus and hooks an AuthPasswordListener to the password grid. checkPassword posts the
 * encrypted password through ApiClient2. updateServerInfo receives the ServerResponse by tag and,
 * when the error count is zero, returns result code 8888 and closes. The back button and the
 * hardware back key both open the same abandon-trade dialog, and onDestroy unregisters from
 * EventBus.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.password.GridPasswordView;
import com.dorvevel.dwuliu.dialog.password.PasswordChangeListener;
import com.dorvevel.dwuliu.net.ApiClient2;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.util.InputValidator;
import com.dorvevel.dwuliu.utils.Logger;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 支付验证
 */
public class AuthenticateActivity extends BaseActivity {

	// 密码框
	private GridPasswordView passwordView;
	// 认证信息提示
	private TextView authMsgView;
	// 忘记密码
	private TextView forgetPasswordView;
	PasswordChangeListener passwordListener = new AuthPasswordListener(this);
	String password = "";
	Dialog dialog;

	/**
	 * A new dialog is built on every call and replaces whatever the dialog field held; each of its
	 * two buttons gets a listener object that is handed this activity.
	 */
	private void showAbandonDialog() {
		// 弹出对话框
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		Button confirmBtn = (Button) dialog.findViewById(R.id.btn_ok);
		titleView.setText("是否要放弃本次交易？");
		titleView.setTextSize(16);
		cancelBtn.setText("取消");
		confirmBtn.setText("确定");
		cancelBtn.setOnClickListener(new AuthenticateCancelDialogListener(this));
		confirmBtn.setOnClickListener(new AuthenticateConfirmDialogListener(this));
		// 显示确认对话框
		dialog.show();
	}

	/**
	 * With no network nothing happens and no message is shown. The loading dialog opened here is
	 * dismissed in updateServerInfo.
	 */
	void checkPassword(String password) {
		// 判断网络
		boolean isConnected = isNetworkConnected();
		if (isConnected) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			// 支付密码
			params.put("paypassword",
					InputValidator.encrypt(password));
			ApiClient2.getInstance().post(
					params,
					context,
					"/openapi2/pay_checkpaypassword/",
					"CheckOldPasswordActivity");
		}
	}

	/**
	 * The tag is the request path followed by the name passed as the last argument in
	 * checkPassword, so change both together. A status other than "0" only shows the server
	 * message.
	 */
	@Subscriber(tag = "/openapi2/pay_checkpaypassword/CheckOldPasswordActivity")
	private void updateServerInfo(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		String status = response.getStatus();
		Logger.d(TAG, "updateServerInfo status:" + status + "   msg:"
				+ response.getMsg());

		if (status.equals("0")) {
			Map<String, Object> data = (Map<String, Object>) response.getData();
			// 错误次数为0表示验证通过
			if (String.valueOf(data.get("error_times")).equals("0")) {
				// The caller receives 8888 as the result code; no Intent data is attached.
				setResult(8888);
				finish();
			} else {
				showToast(String.valueOf(data.get("resmsg")));
				passwordView.clearPassword();
			}
		} else {
			org.dwuliu.utils.ToastUtil.showMessage(this, response.getMsg());
		}
	}

	public void back(View v) {
		showAbandonDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_old_password);
		EventBus.getDefault().register(this);
		// STATE_VISIBLE opens the keyboard on entry, and ADJUST_RESIZE shrinks the window so the
		// grid stays above the keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 密码输入框
		passwordView = (GridPasswordView) findViewById(R.id.password);
		passwordView.setOnPasswordChangedListener(passwordListener);
		// 密码提示
		authMsgView = (TextView) findViewById(R.id.textview_auth_msg);
		forgetPasswordView = (TextView) findViewById(R.id.textview_forget_password);
		// 设置提示信息
		authMsgView.setText("请输入支付密码，以验证身份");
		// 忘记密码可见
		forgetPasswordView.setVisibility(View.VISIBLE);
		forgetPasswordView
				.setOnClickListener(new ForgetPasswordListener(this));
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super means responses that arrive later are not delivered to a
		// destroyed activity; this pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Holding the back key produces repeat events, which skip this branch and reach the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showAbandonDialog();
			return true;
		}
		// Other key events still go to the superclass.
		return super.onKeyDown(keyCode, event);
	}

}
