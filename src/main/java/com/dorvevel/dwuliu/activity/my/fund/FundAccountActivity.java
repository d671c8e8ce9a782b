/*
 * Hub screen of the fund account. Each resume posts to the account-info endpoint with an inline
 * JSON handler, instead of going through EventBus. A reply with resid "0" is read again from its
 * "data" object to show the balance, the earnest money and the bean count with its yuan value. The
 * paypassword_isnull flag is stored in shared preferences, and when it is "1" a dialog asks the
 * user to set a pay password. One click handler serves both the row links and the dialog buttons.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FundAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout
	// 支付密码管理
			password_manager_ll,
			// 绑定银行卡
			ll_fundaccount_bindbank, ll_fundaccount_transfer,
			// 账户资金
			account_money_ll,
			// 保证金
			margin_money_ll,
			// 运费豆
			transport_beans_ll,
			// 账户记录
			account_record_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_account);

		initView();
	}

	private void initView() {
		account_money_ll = (LinearLayout) findViewById(R.id.account_money_ll);
		margin_money_ll = (LinearLayout) findViewById(R.id.margin_money_ll);
		transport_beans_ll = (LinearLayout) findViewById(R.id.transport_beans_ll);
		account_record_ll = (LinearLayout) findViewById(R.id.account_record_ll);
		password_manager_ll = (LinearLayout) findViewById(R.id.password_manager_ll);
		ll_fundaccount_bindbank = (LinearLayout) findViewById(R.id.linearLayout_fundaccount_bindbank);
		ll_fundaccount_transfer = (LinearLayout) findViewById(R.id.linearLayout_fundaccount_transfer);

		account_money_tv = (TextView) findViewById(R.id.account_money_tv);
		margin_money_tv = (TextView) findViewById(R.id.margin_money_tv);
		transport_beans_tv = (TextView) findViewById(R.id.transport_beans_tv);

		account_money_ll.setOnClickListener(this);
		margin_money_ll.setOnClickListener(this);
		transport_beans_ll.setOnClickListener(this);
		account_record_ll.setOnClickListener(this);
		password_manager_ll.setOnClickListener(this);
		ll_fundaccount_bindbank.setOnClickListener(this);
		ll_fundaccount_transfer.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data loads on every resume, so the password prompt appears again on return for as long
		// as the server still reports the flag as "1".
		initData();
	}

	private TextView account_money_tv, margin_money_tv, transport_beans_tv;
	/**
	 * Set by notifyPsw and read only by the dialog's own buttons in onClick.
	 */
	private Dialog dialog;

	public void back(View v) {
		finish();
	}

	public void initData() {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(FundAccountActivity.this);
			RequestParams params = new RequestParams();
			HttpUtil.post(FundAccountActivity.this,
					"/openapi2/pay_get_useraccountmsg/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							// Both callbacks dismiss the loading dialog first, so it never stays
							// up after a reply or a failure.
							DialogLoading.getInstance().dimissLoading();
							if (response != null
									&& response.get("resid").toString()
											.equals("0")) {

								try {
									// Fields are read from the raw JSON's "data" object rather
									// than the parsed map; optString gives an empty string for any
									// missing key.
									JSONObject jsonObject = new JSONObject(
											rawJsonResponse);
									jsonObject = jsonObject
											.optJSONObject("data");
									// 这个通过json获取信息
									String account_balance = jsonObject
											.optString("account_balance");
									String earnest_money = jsonObject
											.optString("earnest_money");
									String total_beans = jsonObject
											.optString("total_beans");
									String nullStr = jsonObject
											.optString("paypassword_isnull");
									// The flag is stored on every successful load, before the UI
									// refresh and the prompt.
									SharedPreferencesUtil
											.saveTopUpPassword(
													FundAccountActivity.this.getApplicationContext(),
													nullStr);
									refreshUI(account_balance, earnest_money,
											total_beans);
									// "1" means no pay password is set yet.
									if (nullStr.equals("1")) {
										// 未设置支付密码，提示设置
										notifyPsw();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								myToast(R.string.connect_failure);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(
									FundAccountActivity.this
											.getApplicationContext(),
									R.string.connect_failure,
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	private void notifyPsw() {
		// A new dialog is created on each call and assigned to the field, which replaces any
		// earlier reference.
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("首次进入需要设置平台内\n使用的支付密码");
		btn_cancel.setText("取消");
		btn_ok.setText("设置");
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		dialog.show();
	}

	private void refreshUI(String account_balance, String earnest_money,
			String total_beans) {
		account_money_tv.setText(account_balance + "元　");
		margin_money_tv.setText(earnest_money + "元　");
		// Beans convert at 10 to 1 yuan, the same rate as the 0.1 multiplier used when buying
		// them. For example, "250" gives 25.0 before formatDistance.
		float money=StringUtil.formatDistance(Double.valueOf(total_beans)/10);
		transport_beans_tv.setText(total_beans + "豆币("+money+"元)"+ "　");
		// Replaces the plain text above with the yellow-formatted version built from the same
		// values.
		transport_beans_tv.setText(StringUtil.formatTextYellowColor(context, String.valueOf(money), total_beans, transport_beans_tv));
	}

	@Override
	public void onClick(View v) {
		// These are independent ifs on the clicked id; each id opens its own screen.
		if (v.getId() == R.id.account_money_ll) {
			Intent intent = new Intent(FundAccountActivity.this,
					AccountMoneyActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.linearLayout_fundaccount_transfer) {
			Intent intent = new Intent(FundAccountActivity.this,
					TransferAccountsActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.margin_money_ll) {
			Intent intent = new Intent(FundAccountActivity.this,
					MarginMoneyActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.transport_beans_ll) {
			Intent intent = new Intent(FundAccountActivity.this,
					TransportBeanActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.linearLayout_fundaccount_bindbank) {
			Intent intent = new Intent(FundAccountActivity.this,
					FundBindBankCard.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.account_record_ll) {
			Intent intent = new Intent(FundAccountActivity.this,
					AccountRecordActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.password_manager_ll) {
			Intent intent = new Intent(FundAccountActivity.this,
					PasswordManageActivity.class);
			startActivity(intent);
		}
		// btn_ok and btn_cancel exist only in notify_dialog, so dialog has been set whenever these
		// branches run.
		if (v.getId() == R.id.btn_ok) {
			dialog.dismiss();
			Intent intent = new Intent(this, SetPayPasswordActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.btn_cancel) {
			dialog.dismiss();
			// Cancelling the prompt also closes this screen.
			finish();
		}
	}
}
