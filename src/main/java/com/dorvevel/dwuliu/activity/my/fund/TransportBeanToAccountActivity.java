/*
 * Shows the user's waybill-coin balance and its cash value, checks a typed transfer amount against
 * that balance, and then asks for a payment password before posting the transfer to the server.
 * onCreate wires the views and starts the balance request, whose response fills totalBeans. The
 * text watcher previews the cash value while the user types. On click, the amount is validated and
 * stored in money, the password dialog opens, and its OK callback sends money and the hashed
 * password in a second request.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.password.CustomDialog;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * 运单币转出到余额
 * 
 */
public class TransportBeanToAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView transport_bean_num_tv, account_tv, total_money_tv;

	private EditText et_top_up_out_num;

	private Button next_btn;

	/**
	 * Empty until the balance request succeeds; while it is not numeric, the upper-bound check in
	 * onClick is skipped.
	 */
	private String totalBeans = "";

	/**
	 * 动态输入支付密码
	 */
	private CustomDialog customDialog;
	/**
	 * Set on each click of the next button, so an earlier dialog's listener is replaced rather
	 * than reused.
	 */
	private CustomDialog.InputDialogListener inputDialogListener;
	/**
	 * Holds the amount read at click time; the dialog callback reads it later, so it must be set
	 * before passwordDailog runs.
	 */
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport_bean_to_account);

		transport_bean_num_tv = (TextView) findViewById(R.id.transport_bean_num_tv);
		account_tv = (TextView) findViewById(R.id.account_tv);
		et_top_up_out_num = (EditText) findViewById(R.id.et_top_up_out_num);
		// Registered before any text is entered, so the preview updates from the first keystroke.
		et_top_up_out_num.addTextChangedListener(watcher);
		next_btn = (Button) findViewById(R.id.next_btn);
		total_money_tv = (TextView) findViewById(R.id.total_money_tv);

		next_btn.setOnClickListener(this);
		
		// Runs once per creation; the balance shown is not refreshed after a transfer in this
		// screen.
		getAccount();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Detaches the listener registered in onCreate, pairing the add and remove calls.
        et_top_up_out_num.removeTextChangedListener(watcher);
	}
    
	/**
	 * 查询运单币总数
	 */
	private void getAccount() {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			HttpUtil.post(this, "/openapi2/pay_get_usertotalbeans/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(getApplicationContext(),
									R.string.connect_failure, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								// Only the string "0" counts as success; a missing resid becomes
								// "null" through String.valueOf and takes the error branch.
								if (String.valueOf(response.get("resid"))
										.equals("0")) {

									// A missing total_beans key yields the string "null", which
									// makes Double.valueOf below throw.
									totalBeans =String.valueOf(response.get("total_beans"));

									transport_bean_num_tv
											.setText(getResources().getString(
													R.string.transport_bean_num)
													+ totalBeans);
									// Ten coins make one yuan: total_beans "50" passes 5.0 to
									// formatDistance.
									account_tv.setText(StringUtil.formatDistance(Double.valueOf(totalBeans)/10) + "元");
									account_tv.setText(StringUtil.formatTextRedColor(context, StringUtil.formatDistance(Double.valueOf(totalBeans)/10)+"",account_tv));
								} else {
									myToast(String.valueOf(response
											.get("resmsg")));
								}
							} else {
								myToast(R.string.connect_failure);
							}

						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// Both success and failure bodies go through the inherited converter,
							// so errorResponse in onFailure is a map too.
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// The field is overwritten here and read again later in the password callback.
			money = String.valueOf(et_top_up_out_num.getText()).trim();

			if (StringUtil.isBlank(money)) {
				myToast("请填写金额");
			} else {
				if (StringUtil.num(money) && StringUtil.regex_Money(money)) {
					// Rejects amounts under 1; an amount of exactly 1 passes.
					if (Double.valueOf(money) < 1) {
						myToast("购买数量大于1");
					} else {

						// With totalBeans "100", an amount of "150" is refused, while "100" goes
						// on to the password dialog.
						if (StringUtil.num(totalBeans)
								&& StringUtil.num(money)
								&& (Double.parseDouble(money) > Double
										.parseDouble(totalBeans))) {
							myToast("转出数量不能大于可转出数量");

						} else {
							passwordDailog();
						}

					}
				} else {
					myToast("输入的数量不合法");
				}
			}

			break;

		}
	}

	/**
	 * 支付动态密码
	 */
	private void passwordDailog() {
		// A new dialog is built on each valid click.
		customDialog = new CustomDialog(this, R.style.mystyle,
				R.layout.customdialog);
		inputDialogListener = new CustomDialog.InputDialogListener() {
			@Override
			public void onOK(String text) {
				if (StringUtil.isBlank(text)) {
					myToast("请输入支付密码");
				} else {
					// Only shorter inputs are rejected, so a password of seven or more characters
					// still reaches next.
					if (text.length() < 6) {
						myToast("密码长度必须是六位");
					} else {
						// Uses the money field captured at click time, not the current text in the
						// field.
						next(money, text);
					}
				}
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	private void next(String money, String password) {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("amounts", money);
			// The password is sent as its MD5 digest from StringUtil, never as the typed text.
			params.put("paypassword", StringUtil.Md5(password));

			HttpUtil.post(this, "/openapi2/pay_frombeans_toaccountbalance/",
					params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(getApplicationContext(),
									R.string.connect_failure, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid"))
										.equals("0")) {
									// On success the screen closes, but the toast on the next line
									// still shows resmsg for both outcomes.
									finish();
								}
								myToast(String.valueOf(response.get("resmsg")));

							} else {
								myToast(R.string.connect_failure);
							}

						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}

	/**
	 * Only onTextChanged does work; the other two callbacks are empty.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable edit) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Trimmed, so input made only of spaces is treated as empty and shows 0.
			String num = s.toString().trim();

			if (num.length() == 0) {
				total_money_tv.setText("0元");
				total_money_tv.setText(StringUtil.formatTextRedColor(context, 0
						+ "", total_money_tv));
			} else {
				if (StringUtil.num(num) && StringUtil.regex_Money(num)) {

					// Typing "0.5" shows the warning on every keystroke that leaves a value under
					// 1, and the preview keeps its old value.
					if (Double.valueOf(num) < 1) {
						myToast("购买数量大于1");
					} else {

						// Same 0.1 rate as the balance display: typing "25" passes 2.5 to
						// formatDistance.
						float totalMoney = StringUtil
								.formatDistance(Double.valueOf(num) * 0.1);
						total_money_tv.setText(totalMoney + "元");
						total_money_tv.setText(StringUtil.formatTextRedColor(
								context, totalMoney + "", total_money_tv));
					}

				} else {
					myToast("输入的数量不合法");
				}
			}

		}
	};
}
