/*
 * Shows an electronic waybill and lets the user act on it. onCreate binds the views and wires the
 * clicks. When the launching intent has extras, it requests the bill detail by electronic_bill_id
 * and picks a mode from billno. With a bill number, the notice shows and affirm submits the order
 * to a car user. Without one, the agreement button shows and affirm confirms the electronic bill
 * instead. Each request shows the shared loading dialog and passes a callback built with this
 * activity.
 */
package com.dorvevel.dwuliu.activity.add.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.config.ApiConfig;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.util.InputValidator;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

public class ElectronicWaybill extends BaseActivity implements View.OnClickListener {

	public static int REQUEST_CODE_BACK = 100;
	public static int REQUEST_CODE_AFFIRM = 101;
	public static int REQUEST_CODE_AGREEMENT = 102;

	TextView waybillText01, waybillText02, waybillText03, waybillText04,
			waybillText05, waybillText06, waybillText07, waybillText08,
			waybillText09, waybillText10, waybillText11, waybillText12,
			waybillText13, waybillText14, waybillText15, waybillText16,
			waybillText17, waybillText18;

	private Button backButton;
	private Button affirmButton;
	private Button agreementButton;
	private LinearLayout noticeLayout;
	private LinearLayout controlLayout;
	private Bundle intentExtras;

	/**
	 * Set from the billno extra in onCreate; onClick reads it later, so whether it is empty
	 * decides which request the affirm button sends.
	 */
	private String billNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electronicwaybill);

		bindViews();
		setListeners();

		// intentExtras must be assigned before loadDetail, which reads electronic_bill_id from it;
		// with no extras, no detail is loaded and the notice, agreement and control views keep
		// their layout defaults.
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			loadDetail();

			billNo = intentExtras.getString("billno");

			// 有订单编号时显示提示，否则显示合同按钮
			if (!InputValidator.isEmpty(billNo)) {
				noticeLayout.setVisibility(View.VISIBLE);
				agreementButton.setVisibility(View.GONE);

			} else {
				noticeLayout.setVisibility(View.GONE);
				agreementButton.setVisibility(View.VISIBLE);
				// In the no-bill-number mode the back button is relabelled as a cancel, but its
				// click still only finishes the activity.
				backButton.setText("取消");
			}

			// 判断是否确认电子合同
			String isAffirm = intentExtras.getString("isAffirm").toString(); // 0
																				// 未确认
			if (isAffirm.equals("0")) {
				// 未确认
				controlLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindViews() {
		waybillText01 = (TextView) findViewById(R.id.textview_waybill_01);
		waybillText02 = (TextView) findViewById(R.id.textview_waybill_02);
		waybillText03 = (TextView) findViewById(R.id.textview_waybill_03);
		waybillText04 = (TextView) findViewById(R.id.textview_waybill_04);
		waybillText05 = (TextView) findViewById(R.id.textview_waybill_05);
		waybillText06 = (TextView) findViewById(R.id.textview_waybill_06);
		waybillText07 = (TextView) findViewById(R.id.textview_waybill_07);
		waybillText08 = (TextView) findViewById(R.id.textview_waybill_08);
		waybillText09 = (TextView) findViewById(R.id.textview_waybill_09);
		waybillText10 = (TextView) findViewById(R.id.textview_waybill_10);
		waybillText11 = (TextView) findViewById(R.id.textview_waybill_11);
		waybillText12 = (TextView) findViewById(R.id.textview_waybill_12);
		waybillText13 = (TextView) findViewById(R.id.textview_waybill_13);
		waybillText14 = (TextView) findViewById(R.id.textview_waybill_14);
		waybillText15 = (TextView) findViewById(R.id.textview_waybill_15);
		waybillText16 = (TextView) findViewById(R.id.textview_waybill_16);
		waybillText17 = (TextView) findViewById(R.id.textview_waybill_17);
		waybillText18 = (TextView) findViewById(R.id.textview_waybill_18);
		backButton = (Button) findViewById(R.id.button_waybill_back);
		affirmButton = (Button) findViewById(R.id.button_waybill_affirm);
		agreementButton = (Button) findViewById(R.id.button_waybill_agreement);
		noticeLayout = (LinearLayout) findViewById(R.id.linearlayout_waybill_notice);
		controlLayout = (LinearLayout) findViewById(R.id.linearlayout_waybill_control);
	}

	/**
	 * 提交电子运单确认请求
	 * 
	 * @param electronicBillId
	 *            电子运单ID
	 */
	private void confirmElectronicBill(String electronicBillId) {

		// When no network is available the method returns without showing the dialog or sending
		// anything, so the tap has no visible effect.
		if (isNetworkAvailable()) {
			DialogLoading.getInstance().showLoading(this.context); // dialog
			RequestParams params = new RequestParams();
			params.put("electronic_bill_id", electronicBillId);

			// The confirm endpoint receives only electronic_bill_id; ConfirmCallback is given this
			// activity so the reply can reach it.
			ApiClient.request(this.context, "/openapi2/electronic_bill_carconfirm/",
					params, new ConfirmCallback(this));

		}
	}

	/**
	 * 按订单编号提交给车主
	 * 
	 * @param billNo
	 *            订单编号
	 * @param car_userId
	 *            车主用户ID
	 */
	private void dealToCar(String billNo, String car_userId) {
		if (isNetworkAvailable()) {
			DialogLoading.getInstance().showLoading(this.context); // dialog
			RequestParams params = new RequestParams();
			params.put("billno", billNo);
			params.put("car_userid", car_userId);

			// Both billno and car_userid are sent; the car user id comes from the intent extras at
			// click time.
			ApiClient.request(this.context, "/openapi2/dealtocar/", params,
					new DealToCarCallback(this));

		}
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		affirmButton.setOnClickListener(this);
		agreementButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Clicks are told apart by comparing the view reference with each bound button, so all
		// three buttons share this one listener.
		if (v == backButton) {
			finish();
		} else if (v == affirmButton) {
			if (intentExtras != null) {
				// A non-empty billNo routes to dealToCar, which needs the car_userid extra:
				// getString returns null for a missing key, and toString on null throws.
				if (!InputValidator.isEmpty(billNo)) {
					dealToCar(billNo, intentExtras.getString("car_userid")
							.toString());
				} else {
					confirmElectronicBill(intentExtras.get("electronic_bill_id")
							.toString());
				}

			}

		} else if (v == agreementButton) {
			if (intentExtras != null) {
				Intent intent = new Intent(ElectronicWaybill.this,
						MyWebView.class);
				Bundle extras = new Bundle();
				// The contract page URL is the base URL plus query text; for example, session id
				// abc and bill id 7 give baseUrl followed by sessionid=abc&billno=7&apptype=70,
				// with the electronic bill id sent under the billno name.
				StringBuilder sb = new StringBuilder();
				sb.append(ApiConfig.baseUrl);
				sb.append("sessionid=");
				sb.append(SharedPreferencesUtil.readSessionid(context));
				sb.append("&billno=" );
				sb.append(intentExtras.get("electronic_bill_id").toString());
				sb.append("&apptype=70");
				extras.putString("URL", sb.toString());
				extras.putString("TITLE", "合同详情");
				intent.putExtras(extras);
				startActivity(intent);
			}

		}
	}

	/**
	 * 加载详情
	 */
	private void loadDetail() {
		// Called only from onCreate once intentExtras is non-null; here the bill id is passed as
		// the raw extra object rather than converted with toString as in onClick.
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		params.put("electronic_bill_id", intentExtras.get("electronic_bill_id"));
		ApiClient.request(this, "/openapi2/get_electronicbill_detail/", params,
				new DetailCallback(this));
	}

	/**
	 * Has the same effect as the back button's click: it closes this screen.
	 */
	public void back(View view) {
		finish();
	}
}
