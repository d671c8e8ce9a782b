/*
 * Second step of a quick recharge: the user requests an SMS code for the trade named in the Intent
 * extras, types it in and confirms. onCreate reads the extras before initViews, which shows the
 * amount taken from them. requestSmsCode and confirmVerifyCode both send trade_no and
 * pay_get_agreementbankaccount_id from those extras, each with its own callback object.
 * queryRechargeStateDelayed schedules a state query five seconds ahead through the Handler. Every
 * back press is caught so the abandon dialog can be offered.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.util.InputValidator;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

/**
 * 快捷充值
 */
public class GetVerifyCodeActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener {

	// 短信验证码
	EditText codeEdit;
	// 获取验证码
	Button getCodeButton;
	// 协议
	private CheckBox agreementCheck;
	private TextView agreementView;
	// 充值金额
	private TextView balanceView;
	// 提交
	private Button submitButton;
	private Bundle extras;
	CodeCountDownTimer countDownTimer;
	Dialog dialog;
	private Handler handler = new Handler(this);

	/**
	 * The loading dialog opens at once, and handleMessage with what == 1 makes the post 5000 ms
	 * later.
	 */
	void queryRechargeStateDelayed(String orderId) {
		DialogLoading.getInstance().showLoading(this);
		// 5秒后查询充值结果
		handler.sendMessageDelayed(handler.obtainMessage(1, orderId), 5 * 1000);
	}

	private void initViews() {
		balanceView = (TextView) findViewById(R.id.textview_getcode_balance);
		codeEdit = (EditText) findViewById(R.id.editview_getcode_code);
		getCodeButton = (Button) findViewById(R.id.button_getcode_getcode);
		agreementCheck = (CheckBox) findViewById(R.id.checkbox_getcode);
		agreementView = (TextView) findViewById(R.id.textview_getcode_agreement);
		submitButton = (Button) findViewById(R.id.button_getcode_submit);
		// Without extras the balance text keeps the value from the layout.
		if (extras != null) {
			balanceView.setText(extras.getString("money"));
		}
		// The agreement starts out checked, and unchecking it blocks submit in onClick.
		agreementCheck.setChecked(true);
	}

	/**
	 * The dialog cannot be cancelled, so only its OK button closes it.
	 */
	final void showMessageDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				GetVerifyCodeActivity.this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new OkListener(this));
		builder.create().show();
	}

	private void showAbandonDialog() {
		// 弹出对话框
		dialog = new Dialog(GetVerifyCodeActivity.this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		Button confirmBtn = (Button) dialog.findViewById(R.id.btn_ok);
		titleView.setText("是否要放弃本次交易？");
		titleView.setTextSize(16);
		cancelBtn.setText("取消");
		confirmBtn.setText("确定");
		cancelBtn.setOnClickListener(new CancelDialogListener(this));
		confirmBtn.setOnClickListener(new ConfirmDialogListener(this));
		// 显示确认对话框
		dialog.show();
	}

	public void setListeners() {
		// The timer is given 60 000 ms and a 1 000 ms step. It is built here, before any click can
		// reach it.
		countDownTimer = new CodeCountDownTimer(this, 1000 * 60, 1000);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Callers check extras first, because both keys are read from it here. With no network nothing
	 * is sent.
	 */
	public void requestSmsCode() {
		if (isNetworkConnected()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("trade_no",
					extras.getString("trade_no"));
			params.put("pay_get_agreementbankaccount_id",
					extras.getString("pay_get_agreementbankaccount_id"));
			ApiClient.request(this, "/openapi2/pay_rechargeorder_agreementpay_getsmsverify/",
					params, new SmsCodeCallback(this));
		}
	}

	public void back(View v) {
		showAbandonDialog();
	}

	/**
	 * Sends the code exactly as typed. onClick has already rejected an empty code and an unchecked
	 * agreement.
	 */
	public void confirmVerifyCode() {
		if (isNetworkConnected()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("trade_no",
					extras.getString("trade_no"));
			params.put("verify_code", codeEdit.getText().toString());
			params.put("pay_get_agreementbankaccount_id",
					extras.getString("pay_get_agreementbankaccount_id"));
			ApiClient.post(this, "/openapi2/pay_rechargeorder_agreementpay_confirm/",
					params, new ConfirmCodeCallback(this));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what == 1 posts, and obj is the order id from queryRechargeStateDelayed. Returning
		// false leaves the Handler's default handling in place, which does nothing for a plain
		// Handler.
		switch (msg.what) {
		case 1:
			RequestParams params = new RequestParams();
			params.put("order_id", msg.obj);
			params.put("mobileno", SharedPreferencesUtil.readPhoneNum(this));
			ApiClient.post(this,
					"/openapi2/pay_rechargeorder_notifystate/", params,
					new StateQueryCallback(this));
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Both actions are skipped without a message when the activity was started without extras.
		if (v == getCodeButton) {
			if (extras != null) {
				requestSmsCode();

			}
		} else if (v == submitButton) {
			if (InputValidator.isEmpty(codeEdit.getText().toString())) {
				showToast("请先输入短信验证码");
				return;
			}

			if (!agreementCheck.isChecked()) {
				showToast("请先阅读《U付用户服务协议》");
				return;
			}
			if (extras != null) {
				confirmVerifyCode();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getverifycode);
		// Must run before initViews, which reads the amount from extras.
		extras = getIntent().getExtras();
		initViews();
		setListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the dialog; back key presses are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				showAbandonDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
