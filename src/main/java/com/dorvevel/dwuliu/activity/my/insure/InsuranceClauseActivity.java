/*
 * Shows the insurance clause menu for one waybill and lets the user open each clause page. Once
 * the agreement box is ticked, it asks the server to check the waybill before moving on. onCreate
 * reads the waybill number from the "billNo" extra, registers with EventBus, then looks up the
 * views and attaches listeners. Pressing submit sends the phone number and waybill number through
 * HttpUtilNew. The reply arrives as an EventBus event handled by updateSubmit, which forwards the
 * same waybill number to InsuranceNotProtectListActivity and closes this screen.
 */
package com.dorvevel.dwuliu.activity.my.insure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

// 投保须知
public class InsuranceClauseActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton imagebutton_back;
	private Button mSubmit;
	private LinearLayout linearLayout01, linearLayout02, linearLayout03,
			linearLayout04, linearLayout05;

	private CheckBox checkbox_clause;

	// 运单号
	private String billNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_clause);
		// Registering here, before submit can be pressed, gives the reply event a receiver in
		// updateSubmit. It is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		billNo = intent.getStringExtra("billNo");
		initViews();
		addListener();
		initData();
	}

	private void initData() {

	}

	private void initViews() {
		imagebutton_back = (ImageButton) findViewById(R.id.imagebutton_clause_back);
		mSubmit = (Button) findViewById(R.id.button_clause_submit);

		linearLayout01 = (LinearLayout) findViewById(R.id.linearlayout_clause_01);
		linearLayout02 = (LinearLayout) findViewById(R.id.linearlayout_clause_02);
		linearLayout03 = (LinearLayout) findViewById(R.id.linearlayout_clause_03);
		linearLayout04 = (LinearLayout) findViewById(R.id.linearlayout_clause_04);
		linearLayout05 = (LinearLayout) findViewById(R.id.linearlayout_clause_05);

		checkbox_clause = (CheckBox) findViewById(R.id.checkbox_clause);
		// The box starts unticked, so onClick refuses to send the request until the user ticks it.
		checkbox_clause.setChecked(false);

	}

	private void addListener() {
		imagebutton_back.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

		linearLayout01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoClause("file:///android_asset/InsureNotice.html", "投保须知");
			}
		});

		linearLayout02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoClause("file:///android_asset/NotProtectList.html", "不保货物列表");
			}
		});
		linearLayout03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoClause("file:///android_asset/ClaimsNotice.html", "理赔须知");
			}
		});

		linearLayout04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoClause("file:///android_asset/InsuranceClause1.html", "保险条款");
			}
		});
		linearLayout05.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoClause("file:///android_asset/InsuranceClause2.html", "保险条款");
			}
		});

	}

	/**
	 * Opens MyWebView with the page address under "URL" and the header text under "TITLE". Rows
	 * four and five share the title 保险条款 but load different asset pages.
	 */
	private void gotoClause(String filePath, String title) {
		Intent intent = new Intent(InsuranceClauseActivity.this,
				MyWebView.class);
		Bundle bundle = new Bundle();
		bundle.putString("URL", filePath);
		bundle.putString("TITLE", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_clause_back:
			finish();
			break;
		case R.id.button_clause_submit:
			// Without the tick, only a toast is shown and no request is sent.
			if (checkbox_clause.isChecked()) {

				submit(billNo);
			} else {
				myToast("请先阅读条款");
			}
			break;
		}
	}

	// 提交
	private void submit(String billNo) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("mobileno",
				SharedPreferencesUtil.readPhoneNum(context));
		requestParams.put("billno", billNo);// 运单号
		// The path and the name passed here, joined, equal the tag on updateSubmit below.
		HttpUtilNew.getInstance().insure(requestParams, context,
				"/openapi2/verifyAreaInsure/", "InsuranceClauseActivity");
	}

	/**
	 * Runs when an event with this tag is posted. It reads nothing from the map and uses the
	 * billNo field instead. Calling finish afterwards means Back from the next screen does not
	 * return here.
	 */
	@Subscriber(tag = "/openapi2/verifyAreaInsure/InsuranceClauseActivity")
	private void updateSubmit(Map<String, Object> map) {
		Intent intent = new Intent(InsuranceClauseActivity.this,
				InsuranceNotProtectListActivity.class);
		intent.putExtra("billNo", billNo);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
