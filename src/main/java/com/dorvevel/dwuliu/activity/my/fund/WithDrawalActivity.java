/*
 * Runs a cash withdrawal from the user's account balance to a bank card. Each time the screen
 * resumes, getData loads the bound card's holder, number, bank, gate id and bind status, and
 * initData loads the current balance. These server callbacks fill fields that the next button
 * later reads. When is_bind is "0", a prompt offers card binding instead of a withdrawal.
 * Otherwise onClick checks the amount and opens a payment password dialog, and its OK handler
 * calls next, which posts the withdrawal and finishes the screen on success.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.password.CustomDialog;
import com.dorvevel.dwuliu.dialog.password.CustomDialog.InputDialogListener;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.spinner.DropDownSpinner;
import com.dorvevel.dwuliu.widget.spinner.RankTabsAdapter;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * Handles clicks itself only for next_btn; the dialog buttons and spinners use their own anonymous
 * listeners.
 */
public class WithDrawalActivity extends BaseActivity implements
		OnClickListener {

	private CustomDialog customDialog;

	private InputDialogListener inputDialogListener;

	private EditText card_name_et; // 持卡人姓名
	private EditText card_id_et; // 银行卡卡号
	private EditText withdrawal_et; // 提现金额
	private DropDownSpinner bank_name_sp; // 银行名称
	private RankTabsAdapter bankNameAdapter;
	private RankTabsAdapter bankAttrAdapter;
	private EditText open_bank_address_et; // 开户行支行全称
	private DropDownSpinner bank_attr_sp; // 账户类型
	private Button next_btn;

	private String withdrawal; // 提现金额
	private String openBankAddress; // 开户行支行全称
	private String cardName; // 持卡人姓名
	private String cardId; // 银行卡卡号
	private TextView textView_remark; // 提示

	/**
	 * Set to 0 when account type position 0 is chosen (private bank list) and 1 for any other
	 * type; onClick demands the branch name only when it is 1.
	 */
	private int flag = 0;
	private int postion = 0;
	/**
	 * Stays empty until getData succeeds, and empty is not "0", so before then the button runs the
	 * normal checks rather than the bind prompt.
	 */
	private String is_bind = "";
	/**
	 * Comes from the server in getData, or from StringUtil.getBankCode with the picked position
	 * when the user picks a bank, and is sent with the withdrawal.
	 */
	private String recv_gate_id = "";
	/**
	 * Holds the balance text exactly as returned; if the key is missing it becomes "null", and the
	 * balance check in onClick then depends on StringUtil.num accepting it.
	 */
	private String account_balance = "";

	/**
	 * Kept in a field so the cancel and bind listeners can close the same dialog they were
	 * attached to.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		initView();
	}

	private void initView() {
		card_name_et = (EditText) findViewById(R.id.card_name_et);
		card_id_et = (EditText) findViewById(R.id.card_id_et);
		withdrawal_et = (EditText) findViewById(R.id.withdrawal_et);
		bank_name_sp = (DropDownSpinner) findViewById(R.id.bank_name_sp);
		open_bank_address_et = (EditText) findViewById(R.id.open_bank_address_et);

		textView_remark = (TextView) findViewById(R.id.remark_tv);
		bank_attr_sp = (DropDownSpinner) findViewById(R.id.bank_attr_sp);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		bank_name_sp
				.setDropDownBackgroundResource(R.drawable.spinner_tab_dropdown_bg);
		// Starts with the private bank list to match the default account type at position 0.
		bankNameAdapter = new RankTabsAdapter(this, 0, getResources()
				.getStringArray(R.array.private_bank_name));

		bank_name_sp.setAdapter(bankNameAdapter);

		bankAttrAdapter = new RankTabsAdapter(this, 0, getResources()
				.getStringArray(R.array.bank_attr));

		bank_attr_sp
				.setDropDownBackgroundResource(R.drawable.spinner_tab_dropdown_bg);

		// Holder, card number and bank are shown read-only from the server; onClick validates
		// cardName and cardId, not the text in these views.
		card_name_et.setEnabled(false);
		card_id_et.setEnabled(false);
		bank_name_sp.setEnabled(false);
		bank_attr_sp.setAdapter(bankAttrAdapter);

		bank_attr_sp.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				postion = position;
				if (position == 0) {
					// Switching account type swaps the whole bank list, so a bank position always
					// refers to the list now shown.
					bankNameAdapter = new RankTabsAdapter(WithDrawalActivity.this,
							0, getResources().getStringArray(
									R.array.private_bank_name));
					bank_name_sp.setAdapter(bankNameAdapter);
					// Shows the first bank of the new list, but recv_gate_id keeps its earlier
					// value until a bank is picked.
					bank_name_sp.setText(getResources().getStringArray(
							R.array.private_bank_name)[0]);
					flag = 0;
				} else {
					bankNameAdapter = new RankTabsAdapter(WithDrawalActivity.this,
							0, getResources().getStringArray(
									R.array.public_bank_name));
					bank_name_sp.setAdapter(bankNameAdapter);
					bank_name_sp.setText(getResources().getStringArray(
							R.array.public_bank_name)[0]);
					flag = 1;
				}

			}
		});

		bank_name_sp.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				recv_gate_id = StringUtil.getBankCode(position);
			}
		});

		bank_attr_sp.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false lets the touch carry on to the spinner so it still opens after
				// the keyboard is hidden.
				hideKeyboard();
				return false;
			}
		});

		bank_name_sp.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard();
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, so returning from FundBindBankCard refreshes the card
		// data and the balance.
		getData();
		initData();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 获取账号余额信息
	 */
	public void initData() {
		// Without a network this does nothing, leaving the hint and account_balance unchanged.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			HttpUtil.post(this, "/openapi2/pay_get_accountbalance/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(getApplicationContext(),
									R.string.connect_failure, Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								// String.valueOf turns a missing resid into "null", which just
								// fails the comparison.
								if (String.valueOf(response.get("resid"))
										.equals("0")) {
									// 当前余额
									withdrawal_et.setHint("当前余额"
											+ response.get("account_balance")
											+ "元");
									 account_balance =String.valueOf(response
												.get("account_balance"));

								} else {
									myToast(String
											.valueOf(response.get("resmsg")));
								}
							} else {
								myToast(R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// Parses the raw body into a map for both success and failure
							// callbacks.
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// Checks run in a fixed order and stop at the first failure: holder, card, branch
			// (only if flag is 1), amount present, amount format, positive, precision, then
			// balance.
			if ("0".equals(is_bind)) {
				notifyDialog();
			} else {
				withdrawal = String.valueOf(withdrawal_et.getText()).trim();
				openBankAddress = String.valueOf(open_bank_address_et.getText()).trim();
				if (StringUtil.isBlank(cardName)) {
					myToast("请填写持卡人姓名");
				} else if (StringUtil.isBlank(cardId)) {
					myToast("请填写银行卡卡号");
				} else if (flag == 1
						&& StringUtil.isBlank(openBankAddress)) {
					myToast("请填写开户行支行全称");
				} else if (StringUtil.isBlank(withdrawal)) {
					myToast("请填写提现金额");
				} else if(!StringUtil.regex_Money(withdrawal)){
					myToast("输入的金额不合法");
				}else if (Double.parseDouble(withdrawal)<= 0){
					myToast("输入的金额不合法");
				}else if(StringUtil.regexTopUpMoney(withdrawal)){
					myToast("金额精确到角");
				}else if (StringUtil.num(account_balance)&&StringUtil.num(withdrawal)&&Double.parseDouble(withdrawal)>Double.parseDouble(account_balance)){
					myToast("提现金额不能大于您的余额");
				}else {
					// withdrawal was stored above, and next sends that stored value rather than
					// re-reading the field.
					passwordDailog();
				}

			}

			break;
		}
	}

	/**
	 * 输入支付密码
	 */
	private void passwordDailog() {

		customDialog = new CustomDialog(this, R.style.mystyle,
				R.layout.customdialog);
		inputDialogListener = new InputDialogListener() {

			// 点击确定按钮后获取输入的数据
			@Override
			public void onOK(String text) {
				// Blank text and text under six characters are rejected; longer text is passed on
				// unchecked.
				if (StringUtil.isBlank(text)) {
					myToast("请输入支付密码");
				} else if (text.length() < 6) {
					myToast("密码长度必须是六位");
				} else {
					next(text);
				}
			}

		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	/**
	 * 获取个人账户信息（银行卡信息）
	 * 
	 */
	private void getData() {
		// Unlike initData, this closes the screen when there is no network, since nothing can be
		// withdrawn without card data.
		if (!bShowNetWorkOk()) {
			finish();
		} else {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			// Identifies the account by the phone number saved in shared preferences.
			params.put("mobileno", SharedPreferencesUtil.readPhoneNum(this));
			HttpUtil.post(this, "/openapi2/pay_getbankaccount/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							myToast(R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (response.get("resid").toString()
										.equals("0")) {
									// The same user_name and bankaccount values fill both the
									// read-only views and the fields onClick and next use.
									card_name_et.setText(String.valueOf(response
											.get("user_name")));// 持卡人姓名
									card_id_et.setText(String.valueOf(response
											.get("bankaccount")));// 卡号
									bank_name_sp.setText(String
											.valueOf(response
													.get("recv_gate_name")));
								
									cardName = String.valueOf(response
											.get("user_name"));
									cardId = String.valueOf(response
											.get("bankaccount"));
									recv_gate_id = String.valueOf(response
											.get("recv_gate_id"));
									is_bind = String.valueOf(response
											.get("is_bind"));
									textView_remark.setText(String
											.valueOf(response.get("tip_str")));
									// Prompts straight after loading, so an unbound user sees the
									// bind offer without pressing next.
									if ("0".equals(is_bind)) {// 0时提示绑定银行卡
										notifyDialog();
									}
								}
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

	private void notifyDialog() {
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog
				.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您还没有绑定银行卡，是否绑定？");
		btn_cancel.setText("取消");
		btn_ok.setText("绑定");
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Cancelling also leaves this screen, because no withdrawal can be made without a
				// card.
				finish();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(WithDrawalActivity.this,
						FundBindBankCard.class);
				// This screen stays open, and its onResume reloads the card data after binding.
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * 提现接口
	 */
	private void next(String password) {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("amounts", withdrawal);
			params.put("bankcard_number", cardId);
			params.put("card_username", cardName);
			params.put("payname", "银联");
			params.put("recv_gate_id", recv_gate_id);
			// The password is sent only as the StringUtil.Md5 result of the typed text.
			params.put("paypassword", StringUtil.Md5(password));
			HttpUtil.post(this, "/openapi2/pay_withdraw_cash/",
					params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(getApplicationContext(),
									R.string.connect_failure, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid")).equals("0")) {
									// On success the screen closes, and resmsg is shown as a toast
									// for both success and server rejection.
									finish();
								}
								myToast(String.valueOf(response.get("resmsg")));
							}else{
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

}
