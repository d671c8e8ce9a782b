/*
 * Shows the price of one pending insurance bill and pays it with the user's pay password. The bill
 * number comes from the launching intent. getData runs on every resume and on refresh, and its
 * reply sets the shown amounts, the topUpPsw flag and the submit button's tag ("0" means pay, "-2"
 * means top up). A submit click reads that state and does one of three things: it asks the user to
 * set a pay password, it opens the password dialog that leads to affirm, or it opens
 * TransportBeanActivity. affirm sends a hash of the password and, on success, hands the raw reply
 * to InsuranceResultActivity and closes this screen.
 */
package com.dorvevel.dwuliu.activity.my.insure;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.my.fund.SetPayPasswordActivity;
import com.dorvevel.dwuliu.activity.my.fund.TransportBeanActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.password.CustomDialog;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.apache.http.Header;

public class InsurancePayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page key that onResume and onPause send to the analytics start and end calls.
	 */
	private final String mPageName = "InsurancePayActivity";

	private Bundle bundle;
	private ImageButton imagebuttonResultBack;
	private ImageButton imagebutton_pay_refresh;
	private Button button_pay_submit;

	/**
	 * Stays empty when the intent has no extras; a blank value stops both fetching and paying.
	 */
	private String billno = "";
	private CustomDialog customDialog;
	private TextView textview_pay_01;
	private TextView textview_pay_02;
	private TextView textview_pay_03;
	private TextView textview_pay_04;
	private Dialog dialog;
	/**
	 * Copied as text from the server's paypwdisnull field by String.valueOf, so only the exact
	 * string "true" triggers the set-password prompt; it stays "false" until a fetch returns resid
	 * "0" or "-2".
	 */
	private String topUpPsw = "false";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_pay);

		bundle = getIntent().getExtras();
		if (null != bundle) {
			billno = bundle.getString("billno");
		}
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		imagebuttonResultBack = (ImageButton) findViewById(R.id.imagebutton_pay_back);
		imagebutton_pay_refresh = (ImageButton) findViewById(R.id.imagebutton_pay_refresh);
		button_pay_submit = (Button) findViewById(R.id.button_pay_submit);
		textview_pay_01 = (TextView) findViewById(R.id.textview_pay_01);
		textview_pay_02 = (TextView) findViewById(R.id.textview_pay_02);
		textview_pay_03 = (TextView) findViewById(R.id.textview_pay_03);
		textview_pay_04 = (TextView) findViewById(R.id.textview_pay_04);

		imagebuttonResultBack.setOnClickListener(this);
		imagebutton_pay_refresh.setOnClickListener(this);
		button_pay_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Fetching on every resume, not only on create, refreshes the balance and the password
		// flag when the user comes back from SetPayPasswordActivity or TransportBeanActivity.
		if (!StringUtil.isBlank(billno)) {
			getData();
		}
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == imagebuttonResultBack) {
			finish();
		} else if (v == imagebutton_pay_refresh) {

			if (!StringUtil.isBlank(billno)) {
				getData();
			}
		} else if (v == button_pay_submit) {
			if (!StringUtil.isBlank(billno)) {
				// This check runs before the tag check, so a user with no pay password is sent to
				// set one even when the balance is short.
				if (topUpPsw.equals("true")) {
					notifyPsw();
					return;
				}
				// The tag is written only by getData's callbacks. Any tag other than "0", such as
				// "-2" for a short balance, opens TransportBeanActivity instead of the password
				// dialog.
				if (button_pay_submit.getTag().toString().equals("0")) {
					passwordDailog();
				} else {
					Intent intent = new Intent(
							InsurancePayActivity.this,
							TransportBeanActivity.class);
					startActivity(intent);
				}
			} else {
				myToast("订单号获取失败");
			}
		} else if (v.getId() == R.id.btn_ok) {
			dialog.dismiss();
			Intent intent = new Intent(InsurancePayActivity.this,
					SetPayPasswordActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_cancel) {
			dialog.dismiss();
		}

	}

	private void notifyPsw() {
		// A new dialog is built on each call and replaces the field, so the click branches always
		// dismiss the latest one.
		dialog = new Dialog(InsurancePayActivity.this, R.style.MyDialogStyle);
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

	public void getData() {
		// The loading indicator is dismissed in both onFailure and onSuccess. If the server reply
		// is null, onSuccess only dismisses it and leaves the button unchanged.
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
		params.put("billno", billno);
		HttpUtil.post(this, "/openapi2/insurancePayHtml/", params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					protected Map<String, Object> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// The inherited converter turns the raw JSON into a map on both the
						// success path and the failure path.
						return converter.convertStringToMap(rawJsonData);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Map<String, Object> errorResponse) {
						DialogLoading.getInstance().dimissLoading();
						button_pay_submit.setText("确认支付");
						// After a network failure the button is reset to the pay state, so the
						// next click opens the password dialog.
						button_pay_submit.setTag("0");
						myToast(R.string.connect_failure);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							Map<String, Object> response) {
						DialogLoading.getInstance().dimissLoading();
						if (null != response) {
							// On success the bean count gets a suffix stating the rate of 10 beans
							// to 1 yuan; for example, a bean value of 50 is shown as "50个 (10 个 =
							// 1 元)".
							if (response.get("resid").toString().equals("0")) {
								textview_pay_01.setText(response.get("bean")
										.toString() + "个 (10 个 = 1 元)");
								textview_pay_02.setText(response.get("money")
										.toString() + "元");
								topUpPsw = String.valueOf(response
										.get("paypwdisnull"));
								textview_pay_02.setVisibility(View.VISIBLE);
								textview_pay_03.setVisibility(View.VISIBLE);
								textview_pay_04.setVisibility(View.VISIBLE);

								button_pay_submit.setClickable(true);
								button_pay_submit.setEnabled(true);
								button_pay_submit.setText("确认支付");
								button_pay_submit.setTag("0");
							} else if (response.get("resid").toString()
									.equals("-2")) {// 余额不足
								// In the short-balance case the server message replaces the bean
								// line and the detail rows are hidden; the "-2" tag makes submit
								// open TransportBeanActivity.
								textview_pay_01.setText(response.get("resmsg")
										.toString());
								topUpPsw = String.valueOf(response
										.get("paypwdisnull"));
								textview_pay_02.setVisibility(View.GONE);
								textview_pay_03.setVisibility(View.GONE);
								textview_pay_04.setVisibility(View.GONE);

								button_pay_submit.setClickable(true);
								button_pay_submit.setEnabled(true);
								button_pay_submit.setText("去充值");
								button_pay_submit.setTag("-2");
							} else {
								// Any other resid shows the server message and resets the tag to
								// "0" but does not change clickable or enabled.
								myToast(response.get("resmsg").toString());
								button_pay_submit.setText("确认支付");
								button_pay_submit.setTag("0");
							}
						}
					}
				});
	}

	public void affirm(String paypassword) {
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
		params.put("billno", billno);
		// Only the MD5 hash from StringUtil.Md5 is posted, never the typed password itself.
		params.put("paypassword", StringUtil.Md5(paypassword));
		HttpUtil.post(this, "/openapi2/insure_yes/", params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					protected Map<String, Object> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						return converter.convertStringToMap(rawJsonData);
					}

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
						if (null != response) {
							if (response.get("resid").toString().equals("0")) {
								Intent intent = new Intent(
										InsurancePayActivity.this,
										InsuranceResultActivity.class);
								Bundle bundle = new Bundle();
								// The "InsurancePayActivity" type marker tells
								// InsuranceResultActivity to parse the passed JSON rather than
								// request it again; finish removes the pay screen from the back
								// stack.
								bundle.putString("type",
										"InsurancePayActivity");
								bundle.putString("rawJsonResponse",
										rawJsonResponse);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							} else {
								myToast(response.get("resmsg").toString());
							}
						}
					}
				});
	}

	private void passwordDailog() {
		// A new dialog and listener are made on each call. Blank input and input shorter than 6
		// characters are rejected with a toast; 6 or more characters go to affirm.
		customDialog = new CustomDialog(this, R.style.mystyle,
				R.layout.customdialog);
		inputDialogListener = new CustomDialog.InputDialogListener() {
			public void onOK(String text) {
				if (StringUtil.isBlank(text)) {
					myToast("请输入支付密码");
				} else {
					if (text.length() < 6) {
						myToast("密码长度必须是六位");
					} else {
						affirm(text);
					}
				}
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	/**
	 * Holds the listener most recently made by passwordDailog.
	 */
	private CustomDialog.InputDialogListener inputDialogListener;
}
