/*
 * Takes the payment password to pay a freight bill. onCreate registers with EventBus, hooks a
 * PasswordListener to the grid and reads the amount, carrier user id and bill number from the
 * Intent. payWithPassword sends these with the encrypted password through ApiClient2.postPayment.
 * updateServerInfo handles the reply by tag. On success it closes this screen and the
 * PayTheFreightActivity instance; on "-2" it offers a recharge dialog; on anything else it clears
 * the grid and shows the message.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.add.PayTheFreightActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.password.GridPasswordView;
import com.dorvevel.dwuliu.dialog.password.PasswordChangeListener;
import com.dorvevel.dwuliu.net.ApiClient2;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.util.InputValidator;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PayTheFreightMoneyActivity extends BaseActivity {

	// 密码框
	private GridPasswordView passwordView;
	private TextView questionView;
	PasswordChangeListener passwordListener = new PasswordListener(this);
	String hint = "";
	Dialog dialog;
	private String amount;
	private String carUserId;
	private String billNo;

	/**
	 * With no network no request is sent. The amount comes from the "payeeMoney" extra, and the
	 * bill number comes from "billNo" and is sent under the key billno.
	 */
	final void payWithPassword(String password) {
		// 判断网络
		boolean isConnected = isNetworkConnected();
		if (isConnected) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			// 用户输入的密码
			params.put("paypassword",
					InputValidator.encrypt(password));
			params.put("billno",billNo);
			System.out.println("222222= "+billNo);
			params.put("car_userid", carUserId);
			//付款金额
			params.put("amount", amount);
			
			ApiClient2.getInstance().postPayment(params,
					context, "/openapi2/pay_bill_payment/",
					"PayTheFreightMoneyActivity");
		}
	}

	/**
	 * The tag is the request path followed by the name passed in payWithPassword, so keep the two
	 * in step.
	 */
	@Subscriber(tag = "/openapi2/pay_bill_payment/PayTheFreightMoneyActivity")
	private void updateServerInfo(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		String status = response.getStatus();

		if (status.equals("0")) {
			// Finishing both activities removes the bill screen along with this one.
			// PayTheFreightActivity.instance must be set when this runs.
			PayTheFreightActivity.instance.finish();
			finish();
		} else if (status.equals("-2")) {
			showRechargeDialog(response.getMsg());
		}
		else {
			passwordView.clearPassword();
			org.dwuliu.utils.ToastUtil.showMessage(getApplicationContext(), response.getMsg());
		}
	}

	/**
	 * The server message becomes the dialog title and the confirm button reads as a recharge
	 * action. A new dialog replaces the one in the field on each call.
	 */
	protected void showRechargeDialog(String result2) {
		// 弹出对话框
		dialog = new Dialog(PayTheFreightMoneyActivity.this,
				R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		Button confirmBtn = (Button) dialog.findViewById(R.id.btn_ok);
		titleView.setText(result2);
		titleView.setTextSize(16);
		cancelBtn.setText("取消");
		confirmBtn.setText("充值");
		cancelBtn.setOnClickListener(new FreightCancelDialogListener(this));
		confirmBtn.setOnClickListener(new RechargeDialogListener(this));
		// 显示确认对话框
		dialog.show();

	}

	/**
	 * Unlike the other payment screens, back closes this screen at once with no confirm dialog.
	 */
	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_the_freight_money);
		EventBus.getDefault().register(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 密码输入框
		passwordView = (GridPasswordView) findViewById(R.id.password);
		passwordView.setOnPasswordChangedListener(passwordListener);

		questionView = (TextView) findViewById(R.id.question_tv);
		questionView.setOnClickListener(new QuestionClickListener(this));
		amount = getIntent().getStringExtra("payeeMoney");
		carUserId = getIntent().getStringExtra("car_userid");
		billNo = getIntent().getStringExtra("billNo");
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super, so responses that arrive later are not delivered to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
