/*
 * Shows the details of an insurance policy in one of two modes, chosen by the "type" extra. When
 * the extra is "InsurancePayActivity", the activity parses the JSON passed in "rawJsonResponse"
 * and shows a success title. Otherwise it hides that title and calls getData with the "billno"
 * extra; the reply comes back through EventBus to updateSubmit. Both modes end in showData, which
 * fills the four total fields and up to two insured-person blocks from the "pel" list. EventBus
 * registration happens in onCreate before any request is sent, and is removed in onDestroy.
 */
package com.dorvevel.dwuliu.activity.my.insure;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class InsuranceResultActivity extends BaseActivity implements
		View.OnClickListener {
	private final String mPageName = "InsuranceResultActivity";
	private Bundle bundle;
	private ImageButton imagebuttonResultBack;
	private TextView textviewResult01;
	private TextView textviewResult02;
	private TextView textviewInsurance01;
	private TextView textviewInsurance02;
	private TextView textviewInsurance03;
	private TextView textviewInsurance04;
	private TextView textviewInsurance05;
	private TextView textviewInsurance06;
	private TextView textviewInsurance07;
	private TextView textviewInsurance08;
	private TextView textviewInsurance09;
	private TextView textviewInsurance10;
	private TextView textviewInsurance11;
	private TextView textviewInsurance12;
	private TextView textviewInsurance13;
	private TextView textviewInsurance14;
	private LinearLayout linearlayoutInsurance01;
	private LinearLayout linearlayoutInsurance02;
	private TextView textviewInsurance15;
	private TextView textviewInsurance16;
	private TextView textviewInsurance17;
	private TextView textviewInsurance18;
	private TextView textviewInsurance19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_result);
		// Registration comes before getData is called further down, so the subscriber exists
		// before any result can be posted.
		EventBus.getDefault().register(this);
		bundle = getIntent().getExtras();

		// Views must be bound before either branch below writes to them.
		initViews();
		if (null != bundle) {
			Map<String, Object> response;
			if ("InsurancePayActivity".equals(bundle.getString("type")
					.toString())) {
				response = converter.convertStringToMap(bundle.getString(
						"rawJsonResponse").toString());
				// A null or empty map leaves the result views as the layout defines them.
				if (null != response && response.size() != 0) {
					textviewResult01.setText("投保成功！");
					textviewResult02.setText(response.get("insurance_billno")
							.toString());
					showData(response);
				}
			} else {
				// In request mode the title row is hidden; only the bill number and the details
				// are filled, later, by updateSubmit.
				textviewResult01.setVisibility(View.GONE);
				getData(bundle.getString("billno").toString());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		imagebuttonResultBack = (ImageButton) findViewById(R.id.imagebutton_result_back);
		textviewResult01 = (TextView) findViewById(R.id.textview_result_01);
		textviewResult02 = (TextView) findViewById(R.id.textview_result_02);

		imagebuttonResultBack.setOnClickListener(this);

		textviewInsurance01 = (TextView) findViewById(R.id.textview_insurance_01);
		textviewInsurance02 = (TextView) findViewById(R.id.textview_insurance_02);
		textviewInsurance03 = (TextView) findViewById(R.id.textview_insurance_03);
		textviewInsurance04 = (TextView) findViewById(R.id.textview_insurance_04);
		textviewInsurance05 = (TextView) findViewById(R.id.textview_insurance_05);
		linearlayoutInsurance01 = (LinearLayout) findViewById(R.id.linearlayout_insurance_01);
		textviewInsurance06 = (TextView) findViewById(R.id.textview_insurance_06);
		textviewInsurance07 = (TextView) findViewById(R.id.textview_insurance_07);
		textviewInsurance08 = (TextView) findViewById(R.id.textview_insurance_08);
		textviewInsurance09 = (TextView) findViewById(R.id.textview_insurance_09);
		linearlayoutInsurance02 = (LinearLayout) findViewById(R.id.linearlayout_insurance_02);
		textviewInsurance10 = (TextView) findViewById(R.id.textview_insurance_10);
		textviewInsurance11 = (TextView) findViewById(R.id.textview_insurance_11);
		textviewInsurance12 = (TextView) findViewById(R.id.textview_insurance_12);
		textviewInsurance13 = (TextView) findViewById(R.id.textview_insurance_13);
		textviewInsurance14 = (TextView) findViewById(R.id.textview_insurance_14);
		textviewInsurance15 = (TextView) findViewById(R.id.textview_insurance_15);
		textviewInsurance16 = (TextView) findViewById(R.id.textview_insurance_16);
		textviewInsurance17 = (TextView) findViewById(R.id.textview_insurance_17);
		textviewInsurance18 = (TextView) findViewById(R.id.textview_insurance_18);
		textviewInsurance19 = (TextView) findViewById(R.id.textview_insurance_19);
	}

	@Override
	public void onClick(View v) {
		if (v == imagebuttonResultBack) {
			finish();
		}
	}

	/**
	 * The four totals are always written. "pel" is cast unchecked to a list of maps, and its size
	 * picks the layout: 0 hides both person blocks and their related views; 1 fills the first
	 * block and hides the second; 2 or more fills both. For example, a list of 3 shows the count
	 * "3" but only entries 0 and 1.
	 */
	@SuppressWarnings("unchecked")
	private void showData(Map<String, Object> data) {

		textviewInsurance01.setText(data.get("insurance_starttime").toString());
		textviewInsurance02.setText(data.get("c_suminsured").toString() + " 元");
		textviewInsurance03.setText(data.get("premium").toString() + " 元");
		textviewInsurance14.setText(data.get("sum_money").toString() + " 元");

		ArrayList<Map<String, Object>> listData = (ArrayList<Map<String, Object>>) data
				.get("pel");
		// When "pel" is absent, only the totals are set and the person views keep their current
		// state.
		if (null != listData) {
			textviewInsurance05.setText(listData.size() + "");
			if (listData.size() == 0) {

				linearlayoutInsurance01.setVisibility(View.GONE);
				linearlayoutInsurance02.setVisibility(View.GONE);
				textviewInsurance04.setVisibility(View.GONE);
				textviewInsurance05.setVisibility(View.GONE);
				textviewInsurance15.setVisibility(View.GONE);
				textviewInsurance16.setVisibility(View.GONE);
				textviewInsurance17.setVisibility(View.GONE);
			} else if (listData.size() == 1) {

				linearlayoutInsurance02.setVisibility(View.GONE);

				textviewInsurance04.setText(listData.get(0)
						.get("insurance_starttime").toString());
				textviewInsurance18.setText(listData.get(0)
						.get("insurance_billno").toString());

				textviewInsurance06.setText(listData.get(0).get("name")
						.toString());
				textviewInsurance07.setText(listData.get(0).get("idcardno")
						.toString());
				textviewInsurance08.setText(listData.get(0).get("c_suminsured")
						.toString() + " 元");
				textviewInsurance09.setText(listData.get(0).get("premium")
						.toString() + " 元");

			} else {

				// The second block is made visible explicitly, so it shows no matter how an
				// earlier call left it.
				linearlayoutInsurance02.setVisibility(View.VISIBLE);
				textviewInsurance04.setText(listData.get(0)
						.get("insurance_starttime").toString());

				textviewInsurance18.setText(listData.get(0)
						.get("insurance_billno").toString());
				textviewInsurance06.setText(listData.get(0).get("name")
						.toString());
				textviewInsurance07.setText(listData.get(0).get("idcardno")
						.toString());
				textviewInsurance08.setText(listData.get(0).get("c_suminsured")
						.toString() + " 元");
				textviewInsurance09.setText(listData.get(0).get("premium")
						.toString() + " 元");

				textviewInsurance19.setText(listData.get(1)
						.get("insurance_billno").toString());
				textviewInsurance10.setText(listData.get(1).get("name")
						.toString());
				textviewInsurance11.setText(listData.get(1).get("idcardno")
						.toString());
				textviewInsurance12.setText(listData.get(1).get("c_suminsured")
						.toString() + " 元");
				textviewInsurance13.setText(listData.get(1).get("premium")
						.toString() + " 元");
			}

		}

	}

	// 请求保单详情，结果经 EventBus 交给 updateSubmit
	public void getData(String billno) {
		RequestParams params = new RequestParams();
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
		params.put("billno", billno);
		// The page name passed here must match the suffix of the subscriber tag below.
		HttpUtilNew.getInstance().insure(params, context,
				"/openapi2/insurance_look_info/", mPageName);
	}

	/**
	 * The tag is the request path followed by mPageName, so changing either one means changing
	 * this tag too. The reply map must carry insurance_billno plus the fields that showData reads.
	 */
	@Subscriber(tag = "/openapi2/insurance_look_info/InsuranceResultActivity")
	private void updateSubmit(Map<String, Object> response) {
		textviewResult02.setText(response.get("insurance_billno").toString());
		showData(response);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy ensures no later result is delivered to this
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
