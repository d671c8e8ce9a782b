/*
 * Moves money from the account balance into the margin. onCreate fetches the balance, which is
 * shown in red and kept as text for the limit check. Tapping next runs the amount checks, then
 * opens a payment-password dialog, then sends the amount and the StringUtil.Md5 result of the
 * password. Each request's reply arrives on its own tagged subscriber, and the transfer reply
 * closes the screen.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.password.CustomDialog;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 账户转入保证金
 * 
 * 
 */
public class AccountToMarginActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView account_tv;
	private EditText et_top_up;
	private Button next_btn;
	private CustomDialog customDialog;
	private CustomDialog.InputDialogListener inputDialogListener;
	private String money;
	/**
	 * Empty until the balance reply arrives. The over-balance check in onClick applies only when
	 * StringUtil.num accepts both this value and the amount.
	 */
	private String account_balance = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_to_margin);
		EventBus.getDefault().register(this);
		account_tv = (TextView) findViewById(R.id.account_tv);
		et_top_up = (EditText) findViewById(R.id.et_top_up);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		getAccount();

	}

	private void getAccount() {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			HttpUtilNew.getInstance().pay(params, context,
					"/openapi2/pay_get_accountbalance/", "AccountToMarginActivity");
		}

	}
	
	@Subscriber(tag = "/openapi2/pay_get_accountbalance/AccountToMarginActivity")
	private void updateServerInfo2(Map<String, Object> response) {
		
		// 账户余额 获取成功！
		String balance = String.valueOf(response.get("account_balance"));
		// The raw value is kept for the numeric comparison in onClick, while account_tv gets the
		// formatted text.
		account_balance = String.valueOf(response.get("account_balance"));
		account_tv.setText("" + balance + "元");
		
		account_tv.setText(StringUtil.formatTextRedColor(
				context, String.valueOf(balance), account_tv));

	}

	/**
	 * 用自己的点击事件 back
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_btn) {
			// The checks run in order: blank, format, positive, precision, then balance. The first
			// one that fails shows a toast and stops. For example, "0" passes regex_Money but is
			// stopped by the positive check. parseDouble is reached only after regex_Money has
			// accepted the text.
			money = String.valueOf(et_top_up.getText()).trim();
			if (StringUtil.isBlank(money)) {
				myToast("请填写金额");
			} else if (!StringUtil.regex_Money(money)) {
				myToast("输入的金额不合法");
			} else if (Double.parseDouble(money) <= 0) {
				myToast("输入的金额不合法");
			} else if (StringUtil.regexTopUpMoney(money)) {
				myToast("金额精确到角");
			} else if (StringUtil.num(account_balance) && StringUtil.num(money)
					&& Double.parseDouble(money) > Double.parseDouble(account_balance)) {
				myToast("输入金额不能大于您的余额");
			} else {
				passwordDailog();
			}

		}

	}

	/**
	 * A new dialog and listener are created on every successful tap.
	 */
	private void passwordDailog() {
		customDialog = new CustomDialog(AccountToMarginActivity.this,
				R.style.mystyle, R.layout.customdialog);
		inputDialogListener = new CustomDialog.InputDialogListener() {
			@Override
			public void onOK(String text) {
				// text支付密码
				if (StringUtil.isBlank(text)) {
					myToast("请输入支付密码");
				} else if (text.length() < 6) {
					myToast("密码长度必须是六位");
				} else {
					// money holds the amount read at the tap that opened this dialog.
					next(money, text);
				}
			}

		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	private void next(String money2, String password) {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("recharge_amounts", money2);
			// The entered text is passed through StringUtil.Md5 before it is put in the request.
			params.put("paypassword", StringUtil.Md5(password));
			HttpUtilNew.getInstance().pay(
					params,
					context,
					"/openapi2/pay_fromaccountbalance_toearnestmoney/",
					"AccountToMarginActivity");

		}
	}

	@Subscriber(tag = "/openapi2/pay_fromaccountbalance_toearnestmoney/AccountToMarginActivity")
	private void updateServerInfo(Map<String, Object> response) {
		
		// 账户转入保证金成功！
		finish();
		

	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
