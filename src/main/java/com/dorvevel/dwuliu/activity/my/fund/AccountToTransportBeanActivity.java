/*
 * Converts part of the account balance into transport beans, which cost 0.1 yuan each. On every
 * resume it fetches the balance, and a text watcher previews the cost as the amount is typed. The
 * next button checks the amount, then opens a pay-password dialog, and the dialog's OK sends the
 * conversion with the hashed password. Both server replies arrive through EventBus methods whose
 * tags join the request path with the same name string passed to HttpUtilNew, so each tag and its
 * request string must change together; registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
 * 账户资金转出
 * 
 * @packgename com.dorvevel.dwuliu.activity.my.fund
 * @file AccountToTransportBeanActivity.java
 * 
 */
public class AccountToTransportBeanActivity extends BaseActivity implements
		View.OnClickListener {
	private Button next_btn, btn_recharge;
	private EditText et_top_up_num;
	private TextView account_tv,total_money_tv;
	/**
	 * Set only in onClick after validation; the password dialog's onOK reads it later, so it
	 * always holds the last amount that passed the checks.
	 */
	private String money;
	private CustomDialog customDialog;
	private CustomDialog.InputDialogListener inputDialogListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_to_transport_bean);

		// 注册事件总线
		EventBus.getDefault().register(this);

		account_tv = (TextView) findViewById(R.id.account_tv);
		et_top_up_num = (EditText) findViewById(R.id.et_top_up_num);
		next_btn = (Button) findViewById(R.id.next_btn);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		next_btn.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);
		// watcher is initialised at its declaration, so it is not null here; it only touches
		// total_money_tv when the text changes, which happens after the lookup on the next line.
		et_top_up_num.addTextChangedListener(watcher);
		total_money_tv=(TextView) findViewById(R.id.total_money_tv);
	}

	
	@Override
	protected void onResume() {
		// The balance is requested again on every resume, so returning from TopUpActivity shows
		// the new figure.
		getAccount();
		super.onResume();
	}


	//获取账户资金
	private void getAccount() {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(AccountToTransportBeanActivity.this);
			RequestParams params = new RequestParams();
			HttpUtilNew.getInstance().pay(params, context, "/openapi2/pay_get_accountbalance/",
					"AccountToTransportBeanActivity");
		}
	}

	/**
	 * The tag is the request path plus "AccountToTransportBeanActivity", the same two strings
	 * getAccount passes to HttpUtilNew.
	 */
	@Subscriber(tag = "/openapi2/pay_get_accountbalance/"
			+ "AccountToTransportBeanActivity")
	private void updateServerInfo(Map<String, Object> response) {
		String balance = String.valueOf(response.get("account_balance"));
		
		account_tv.setText(balance + "元");
		// Replaces the plain text set just above with the output of formatTextRedColor for the
		// same balance.
		account_tv.setText(StringUtil.formatTextRedColor(context, balance,
				account_tv));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		et_top_up_num.removeTextChangedListener(watcher);
		EventBus.getDefault().unregister(this);
	}
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The checks run in order: blank, then format (num and regex_Money), then the minimum. For
		// example, "0.5" passes the format checks but stops at the minimum, while "1" opens the
		// password dialog.
		if (v.getId() == R.id.next_btn) {
			money = String.valueOf(et_top_up_num.getText()).trim();
			if(StringUtil.isBlank(money)){
				myToast("请填写金额");
				return;
			}
			if(!StringUtil.num(money)||!StringUtil.regex_Money(money)){
				myToast("输入的数量不合法");
				return;
			}
			if(Double.valueOf(money)<1){
				myToast("购买数量大于1");
				return;
			}
			passwordDailog();
		}
		// These are separate ifs, not else-if; a view has one id, so only one branch runs.
		if(v.getId()==R.id.btn_recharge){
			Intent intent =new Intent(this,TopUpActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * A fresh dialog and listener are built on every tap of next_btn.
	 */
	private void passwordDailog() {
		customDialog = new CustomDialog(this, R.style.mystyle,R.layout.customdialog);
		inputDialogListener = new CustomDialog.InputDialogListener() {

			@Override
			public void onOK(String text) {
				if(StringUtil.isBlank(text)){
					myToast("请输入支付密码");
					return;
				}
				// Text shorter than six characters is rejected; any other text goes on to next().
				if(text.length()<6){
					myToast("密码长度必须是六位");
					return;
				}
				next(money, text);
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	/**
	 * Only the MD5 hash from StringUtil.Md5 is sent as paypassword, and the amount is sent as the
	 * string the user typed.
	 */
	private void next(String money, String password) {
		RequestParams params = new RequestParams();
		params.put("amounts", money);
		params.put("paypassword", StringUtil.Md5(password));
		HttpUtilNew.getInstance().pay(params, context,
				"/openapi2/pay_fromaccountbalance_tobeans/",
				"AccountToTransportBeanActivity");
	}

	@Subscriber(tag = "/openapi2/pay_fromaccountbalance_tobeans/"
			+ "AccountToTransportBeanActivity")
	private void updateServerInfo2(Map<String, Object> response) {
		// The server message is shown and the screen closes, whatever the response holds.
		myToast(String.valueOf(response.get("resmsg")));
		finish();
	}

	/**
	 * The preview is the amount times 0.1. For example, "25" gives 2.5, which goes through
	 * formatDistance and is shown in red with "元".
	 */
	private TextWatcher watcher =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String num = s.toString().trim();
			if (num.length() == 0) {
				// Empty input resets the preview to 0 yuan instead of leaving the old total.
				total_money_tv.setText(0 + "元");
				total_money_tv.setText(StringUtil.formatTextRedColor(
						context,
						String.valueOf(0), total_money_tv));
				
			} else {
				if(StringUtil.num(num)&&StringUtil.regex_Money(num)){
					// A value below 1 only raises a toast, so the previous total stays on screen.
					if(Double.valueOf(num)<1){
						myToast("购买数量大于1");
					}else{
					float totalMoney=StringUtil.formatDistance(Double.valueOf(num)*0.1);
					
					total_money_tv.setText(totalMoney + "元");
					total_money_tv.setText(StringUtil
							.formatTextRedColor(context, String.valueOf(totalMoney),
									total_money_tv));
					}
				}else{
					myToast("输入的数量不合法");
				}
				
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
