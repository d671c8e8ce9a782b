/*
 * Displays a read-only policy summary whose values all come from the launching intent's extras.
 * After the user ticks the agreement box, it sends the bill number on to InsurancePayActivity.
 * onCreate calls initViews first, so every field is bound before the extras are written into the
 * text views. It then uses the "ins_nums" extra to decide how many driver rows stay visible.
 * onResume and onPause report the page to the Umeng analytics agent under one fixed page name.
 */
package com.dorvevel.dwuliu.activity.my.insure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 投保详情页
 * 
 */
public class InsuranceDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton imagebuttonDetailsBack;// 返回按钮

	/**
	 * textview_details_01:保险期限 textview_details_02:保险费率textview_details_03:保费
	 */
	private TextView textviewDetails01, textviewDetails02, textviewDetails03,
			textviewDetails04, textviewDetails05, textviewDetails06,
			textviewDetails07, textviewDetails08, textviewDetails09,
			textviewDetails10, textviewDetails11, textviewDetails12,
			textviewDetails13, textviewDetails14, textviewDetails15,
			textviewDetails16,textviewDetails17;

	private LinearLayout linearlayoutDetails01, linearlayoutDetails02;

	private Button buttonDetailsSubmit;

	private CheckBox checkbox_details;

	/**
	 * Holds the launching intent's extras. It is null when the activity was started without any,
	 * and in that case every view keeps its layout text.
	 */
	private Bundle bundle;

	/**
	 * Defaults to empty, but is overwritten with whatever "billno" holds whenever extras exist.
	 */
	private String billno="";
	/**
	 * The same string goes to onPageStart and onPageEnd, so the analytics page session opens and
	 * closes under one name.
	 */
	private final String mPageName="InsuranceDetailsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_details);
		initViews();
		bundle = getIntent().getExtras();
		if (bundle != null) {
			billno = bundle.getString("billno");
			// The "begain_time" extra feeds both this view and textviewDetails04.
			textviewDetails01.setText(bundle.getString("begain_time"));
			// Amount extras get the 元 (yuan) suffix appended. The count, names, ID numbers and
			// ins_money_str are shown as given.
			textviewDetails02.setText(bundle.getString("premium") + "元");
			textviewDetails03.setText(bundle.getString("premium_money") + "元");
			textviewDetails04.setText(bundle.getString("begain_time"));
			textviewDetails05.setText(bundle.getString("ins_nums"));
			textviewDetails06.setText(bundle.getString("driverName1"));
			textviewDetails07.setText(bundle.getString("driverIdCardNo1"));
			textviewDetails08.setText(bundle.getString("ins_coverage") + "元");
			textviewDetails09.setText(bundle.getString("ins_coverage_pel")
					+ "元");
			// Views 12 and 13 repeat the same coverage extras as 08 and 09. Only the name and ID
			// number come from separate keys for the second driver.
			textviewDetails10.setText(bundle.getString("driverName2"));
			textviewDetails11.setText(bundle.getString("driverIdCardNo2"));
			textviewDetails12.setText(bundle.getString("ins_coverage") + "元");
			textviewDetails13.setText(bundle.getString("ins_coverage_pel")
					+ "元");
			textviewDetails14.setText(bundle.getString("ins_money_str"));
			String ins_nums = bundle.getString("ins_nums");
			// parseInt is reached only after StringUtil.num accepts the string, because || stops
			// at the first true operand. For example, "0" hides both driver layouts along with
			// views 04, 05, 15, 16 and 17. A value of "1" hides only linearlayoutDetails02, and
			// "2" keeps everything visible. A value that StringUtil.num rejects is treated like
			// zero.
			if (!StringUtil.num(ins_nums) || Integer.parseInt(ins_nums) == 0) {
				linearlayoutDetails01.setVisibility(View.GONE);
				linearlayoutDetails02.setVisibility(View.GONE);
				textviewDetails04.setVisibility(View.GONE);
				textviewDetails05.setVisibility(View.GONE);
				textviewDetails15.setVisibility(View.GONE);
				textviewDetails16.setVisibility(View.GONE);
				textviewDetails17.setVisibility(View.GONE);

			} else {
				if((Integer.parseInt(ins_nums))==1){
					linearlayoutDetails02.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	/**
	 * Must run before onCreate reads the extras, since the setText calls there use these fields.
	 * It also resets the agreement box to unticked and makes this activity the click listener for
	 * back and submit.
	 */
	private void initViews() {
		imagebuttonDetailsBack = (ImageButton) findViewById(R.id.imagebutton_details_back);
		textviewDetails01 = (TextView) findViewById(R.id.textview_details_01);
		textviewDetails02 = (TextView) findViewById(R.id.textview_details_02);
		textviewDetails03 = (TextView) findViewById(R.id.textview_details_03);
		textviewDetails17 = (TextView) findViewById(R.id.textview_details_17);
		textviewDetails15 = (TextView) findViewById(R.id.textview_details_15);
		textviewDetails04 = (TextView) findViewById(R.id.textview_details_04);
		textviewDetails16 = (TextView) findViewById(R.id.textview_details_16);
		textviewDetails05 = (TextView) findViewById(R.id.textview_details_05);
		linearlayoutDetails01 = (LinearLayout) findViewById(R.id.linearlayout_details_01);
		textviewDetails06 = (TextView) findViewById(R.id.textview_details_06);
		textviewDetails07 = (TextView) findViewById(R.id.textview_details_07);
		textviewDetails08 = (TextView) findViewById(R.id.textview_details_08);
		textviewDetails09 = (TextView) findViewById(R.id.textview_details_09);
		linearlayoutDetails02 = (LinearLayout) findViewById(R.id.linearlayout_details_02);
		textviewDetails10 = (TextView) findViewById(R.id.textview_details_10);
		textviewDetails11 = (TextView) findViewById(R.id.textview_details_11);
		textviewDetails12 = (TextView) findViewById(R.id.textview_details_12);
		textviewDetails13 = (TextView) findViewById(R.id.textview_details_13);
		textviewDetails14 = (TextView) findViewById(R.id.textview_details_14);

		buttonDetailsSubmit = (Button) findViewById(R.id.button_details_submit);
		checkbox_details = (CheckBox) findViewById(R.id.checkbox_details);
		checkbox_details.setChecked(false);

		imagebuttonDetailsBack.setOnClickListener(this);
		buttonDetailsSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == imagebuttonDetailsBack) {
			finish();
		} else if (v == buttonDetailsSubmit) {
			// Both conditions are needed. An unticked box shows a toast, while a ticked box with a
			// blank bill number does nothing and the screen stays open.
			if (checkbox_details.isChecked()) {
				if (!StringUtil.isBlank(billno)) {
					Intent intent = new Intent(InsuranceDetailsActivity.this,
							InsurancePayActivity.class);
					Bundle bundles = new Bundle();
					// The key here is lowercase "billno", matching the key read in onCreate.
					bundles.putString("billno", billno);
					intent.putExtras(bundles);
					startActivity(intent);
					// Finishing removes this summary, so Back from the payment screen does not
					// return here.
					finish();
				}
			} else {
				myToast("请先阅读条款");
			}
		}
	}
}
