/*
 * Collects the bank, card holder, card number, ID number and reserved phone for a recharge, and
 * sends them with the amount passed in the Intent. onCreate binds the views, sets the listeners
 * and fetches the bank list. The submit click validates each field in turn, and then
 * submitRecharge posts the order once. When a result comes back for request code 8 with code
 * "0000", a recharge-state query is scheduled five seconds later through a Handler that calls back
 * into handleMessage. Back presses go through a confirm dialog before the trade is abandoned.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.util.InputValidator;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.widget.spinner.BankSpinnerAdapter;
import com.dorvevel.dwuliu.widget.spinner.DropDownSpinner;

import java.util.ArrayList;
import java.util.Map;

public class FillBankCardInfo extends BaseActivity implements Handler.Callback,
		View.OnClickListener {

	DropDownSpinner bankSpinner;
	EditText holderNameEdit;
	EditText cardNumberEdit;
	EditText idCardEdit;
	EditText phoneEdit;
	// 提交按钮
	private Button submitButton;

	BankSpinnerAdapter bankAdapter;
	ArrayList<Map<String, Object>> bankList;
	private Bundle extras;

	String bankName = "";
	/**
	 * Stops a second order being posted while one is pending. It is set in submitRecharge and
	 * cleared in onActivityResult.
	 */
	boolean submitting = false;
	/**
	 * Stays empty when the Intent has no extras; otherwise onCreate fills it from the "money"
	 * extra.
	 */
	private String money = "";
	Dialog dialog;

	private void initViews() {

		holderNameEdit = (EditText) findViewById(R.id.edittext_fillbank_name);
		cardNumberEdit = (EditText) findViewById(R.id.edittext_fillbank_number);
		idCardEdit = (EditText) findViewById(R.id.edittext_fillbank_idcard);
		phoneEdit = (EditText) findViewById(R.id.edittext_fillbank_phone);
		submitButton = (Button) findViewById(R.id.button_fillbank_submit);
		bankSpinner = (DropDownSpinner) findViewById(R.id.edittext_fillbank_select);
		bankSpinner.setDropDownBackgroundResource(R.drawable.spinner_tab_dropdown_bg);
	}

	/**
	 * With no network no request is made and no message is shown.
	 */
	private void loadBankList() {
		if (isNetworkConnected()) {
			DialogLoading.getInstance().showLoading(this);
			ApiClient.post(
					FillBankCardInfo.this,
					"/openapi2/pay_getrechargebanklist_app/",
					new RequestParams(), new BankListCallback(this));
		}

	}

	private void showAbandonDialog() {
		// 弹出对话框
		dialog = new Dialog(FillBankCardInfo.this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		Button confirmBtn = (Button) dialog.findViewById(R.id.btn_ok);
		titleView.setText("是否要放弃本次交易？");
		titleView.setTextSize(16);
		cancelBtn.setText("取消");
		confirmBtn.setText("确定");
		cancelBtn.setOnClickListener(new FillBankCardCancelDialogListener(this));
		confirmBtn.setOnClickListener(new FillBankCardConfirmDialogListener(this));
		// 显示确认对话框
		dialog.show();
	}

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper.
	 * Message 1 carries an order id as its obj.
	 */
	private Handler handler = new Handler(this);

	/**
	 * The loading dialog opens at once. For example, an order id passed in at time t is posted at
	 * t + 5000 ms.
	 */
	private void queryRechargeStateDelayed(String orderId) {
		DialogLoading.getInstance().showLoading(this);
		// 5秒后查询充值结果
		handler.sendMessageDelayed(handler.obtainMessage(1, orderId), 5 * 1000);
	}

	/**
	 * The dialog cannot be cancelled, so only the OK button, handled by OkClickListener, closes
	 * it.
	 */
	final void showMessageDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FillBankCardInfo.this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new OkClickListener(this));
		builder.create().show();
	}

	public void setListeners() {
		submitButton.setOnClickListener(this);
		bankSpinner.setOnItemClickListener(new BankItemClickListener(
				this));
	}

	/**
	 * When offline or already submitting, the call returns without effect. bankName is sent as
	 * shortBankName as it stands, and the holder, card, ID and phone values come straight from the
	 * text fields.
	 */
	public void submitRecharge(String money) {
		if (isNetworkConnected()) {
			if (!submitting) {
				DialogLoading.getInstance().showLoading(this);
				submitting = true;
				RequestParams params = new RequestParams();
				params.put("recharge_amounts", money);
				params.put("payname", "银联");
				params.put("agreementpay_control", "1");
				params.put("shortBankName", bankName);
				params.put("cardHolder", holderNameEdit.getText().toString());
				params.put("cardNo", cardNumberEdit.getText().toString());
				params.put("identityCode", idCardEdit.getText().toString());
				params.put("mobileId", phoneEdit.getText().toString());
				ApiClient.post(this, "/openapi2/pay_rechargeorder/",
						params, new RechargeCallback(this));
			}
		}
	}

	public void back(View v) {
		showAbandonDialog();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what == 1 does any work: it posts the order id with the stored phone number to the
		// state-query endpoint. Returning false lets the Handler's own handleMessage run as well,
		// and for a plain Handler that does nothing.
		switch (msg.what) {
		case 1:
			RequestParams params = new RequestParams();
			params.put("order_id", msg.obj);
			params.put("mobileno", SharedPreferencesUtil.readPhoneNum(this));
			ApiClient.post(this,
					"/openapi2/pay_rechargeorder_notifystate/", params,
					new FillBankCardStateQueryCallback(this));
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored. The flag is cleared first so a new submit is possible
		// whatever the outcome.
		if (requestCode == 8) {
			submitting = false;
			String result = data.getStringExtra("umpResultCode");
			// Only "0000" leads to a delayed state query with the returned orderId. "1001" and
			// "1002" show the returned message, and any other code does nothing further.
			if (result.equals("0000")) {
				queryRechargeStateDelayed(data.getStringExtra("orderId"));
			} else if (result.equals("1001")) {
				showToast(data.getStringExtra("umpResultMessage"));
			} else if (result.equals("1002")) {
				showToast(data.getStringExtra("umpResultMessage"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Checks run top to bottom and stop at the first failure, each with its own toast. For
		// example, an empty holder name is reported even when the card number is also empty. The
		// bank check reads the spinner's text, not bankName.
		if (v == submitButton) {
			if (InputValidator.isEmpty(bankSpinner.getText()
					.toString())) {
				showToast("请选择银行");
				return;
			}
			if (InputValidator.isEmpty(holderNameEdit.getText()
					.toString())) {
				showToast("请填写持卡人姓名");
				return;
			}
			if (InputValidator.isEmpty(cardNumberEdit.getText()
					.toString())) {
				showToast("请填写卡号");
				return;
			}
			if (InputValidator.isEmpty(idCardEdit.getText().toString())) {
				showToast("请填写身份证号");
				return;
			}
			if (!InputValidator.isIdCardNo(idCardEdit.getText().toString())) {
				showToast("身份证不合法，请重新填写");
				return;
			}
			if (InputValidator.isEmpty(phoneEdit.getText().toString())) {
				showToast("请填写银行预留手机号");
				return;
			}
			if (!InputValidator.isMobileNo(phoneEdit.getText().toString())) {
				showToast("手机号不合法，请重新填写");
				return;
			}
			submitRecharge(money);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_fillbankcardinfo);
		// Views must be bound before setListeners, which uses the submit button and the spinner.
		initViews();
		setListeners();
		loadBankList();
		// 得到意图和参数
		extras = getIntent().getExtras();
		if (extras != null) {
			money = extras.getString("money");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Holding the back key produces repeat events, which skip the dialog and reach the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showAbandonDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
