/*
 * Collects an insurance application for one freight bill across three tabbed sections (vehicle and
 * owner, goods, drivers and insured people) and submits it for a quote. On creation it registers
 * with EventBus, binds views, attaches listeners, loads picker lists from DataManager and requests
 * the stored application for the intent's billNo, which the insure_get subscriber uses to prefill
 * the form. The index field picks which validator the confirm button runs, and each validator
 * advances one tab until the driver tab, where calculate posts every field to insure_put. That
 * reply opens InsuranceDetailsActivity with the quote and closes this screen.
 */
package com.dorvevel.dwuliu.activity.my.insure;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.db.DataManager;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.spinner.DropDownSpinner;
import com.dorvevel.dwuliu.widget.spinner.RankTabsAdapter;
import com.dorvevel.dwuliu.widget.wheel.ArrayWheelAdapter;
import com.dorvevel.dwuliu.widget.wheel.ScreenInfo;
import com.dorvevel.dwuliu.widget.wheel.WheelMain;
import com.dorvevel.dwuliu.widget.wheel.WheelView;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.dwuliu.utils.TimeUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own click listener, so onClick dispatches by comparing the clicked view with the
 * fields below.
 */
public class InsuranceInfosActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced on each showDateDialog call; the open picker's confirm handler reads the chosen
	 * date and time from it.
	 */
	private WheelMain wheelMain;
	private TextView car_info_tv, goods_info_tv, driver_info_tv;
	private LinearLayout llCarOwnerDetail;
	private EditText tvCarOwnerDetailName, tvCarOwnerDetailIdCard,
			tvCarOwnerDetialTel, etCarOwnerDetialEmail;
	private EditText etCarInfoPhone;
	private TextView etCarInfoInfos;

	private TextView etCarInfoPlatenumber;
	private EditText etCarInfoPlatenumberSelfIn;
	private RadioButton rtCarInfoNavigationYse, rtCarInfoNavigationNo;
	private LinearLayout llDriverDetail;
	private DropDownSpinner dsDriverCount;
	private EditText etDriver1Time;
	private LinearLayout driver_age2_ll;
	private EditText etDriver2Time;
	private LinearLayout llGoodsInfoDetail;
	private RadioButton rbGoodsDetalButton1, rbGoodsDetalButton2;
	private TextView bill_no_tv, etGoodsDetailGoodsName, etGoodsDetailFrom,
			etGoodsDetailTo;
	private EditText etGoodsDetailReciever, etGoodsDetailRecieveAddress;
	private TextView etGoodsDetailBegainTime, etGoodsDetailEndTime;
	private EditText etGoodsDetailValue;
	private RadioButton rbGoodsDetailInvoiceYes, rbGoodsDetailInvoiceNo,
			rbGoodsDetailContainsTaxTrue, rbGoodsDetailContainsTaxFalse;
	private EditText etGoodsDetailGoodsCountBox, etGoodsDetailGoodsCountPiece;
	private RadioButton rbGoodsDetailTransportContainerTrue,
			rbGoodsDetailTransportContainerFalse;
	private Button mConfirmButton;
	private LinearLayout llEnsuranceTitleFirst, llEnsuranceDetialFirst,
			llEnsuranceFee;
	private EditText etEnsuranceNameFirst, etEnsuranceIdcardFirst,
			etEnsuranceTelFirst, etEnsuranceEmailFirst;
	private LinearLayout llEnsuranceDetialSecond;
	private EditText etEnsuranceNameSecond, etEnsuranceIdcardSecond,
			etEnsuranceTelSecond, etEnsuranceEmailSecond;
	private RadioGroup rgEnsuranceIsBuyInsurance;
	private RadioButton rbBuyEnsurance, rbCancelEnsurance;
	private DropDownSpinner spinnerFee;
	/**
	 * Current tab: 0 car, 1 goods, 2 driver. onClick uses it to choose the confirm button's
	 * validator, and changeTitle stores a new value only after the visible section passes its
	 * checks.
	 */
	private int index = 0;
	/**
	 * Right-hand wheel of the plate prefix dialog; the confirmed letter is appended to the chosen
	 * province.
	 */
	private String[] Letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * Parses the current time string in showDateDialog, and only after StringUtil.isDate accepts
	 * that string with the same pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	/**
	 * Set true when the server returns two insured people, and flipped on every tap of the first
	 * insured title.
	 */
	private boolean flag = false;
	private String carno;
	/**
	 * Vehicle length, type and load are written by the vehicle wheel dialog's confirm button and
	 * sent unchanged by calculate; its cancel button resets them to empty strings.
	 */
	private String carlength;
	private String cartype;
	private String loadcapacity;
	/**
	 * Picker lists loaded by initData; showCarInfoWheelDialog calls initData again when any of
	 * them is null or empty.
	 */
	private String[] cartypeList;
	private String[] carlengthList;
	private String[] caramountList;
	/**
	 * Unit character cut off the chosen length, either 米 or 尺; it only feeds the displayed vehicle
	 * text.
	 */
	private String lenghtunit;
	/**
	 * Left-hand wheel of the plate prefix dialog.
	 */
	private String[] provinces;
	/**
	 * Bill number from the launching intent; it keys both the insure_get request and the submitted
	 * application, and is forwarded to the details screen.
	 */
	private String billNo;
	/**
	 * Goods type and route fields are copied from the server's bill map and posted back unchanged
	 * by calculate.
	 */
	private String goodstype;
	private String beginunit, begincity, begincounty, endunit, endcity,
			endcounty, transtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_info);
		// Registered before initData sends its request, so the insure_get reply can reach its
		// subscriber; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// Views must be bound before listeners are attached and before initData writes to them.
		initViews();
		addListener();
		initData();
	}

	/**
	 * Resets the form to the car tab, then reloads the lists and the server data. The picker
	 * dialogs also call it when lists are missing, so those calls move the user back to the car
	 * tab and repeat the insure_get request too.
	 */
	private void initData() {
		index = 0;
		changeTitleStyle(car_info_tv, goods_info_tv, driver_info_tv);
		changeContent(llCarOwnerDetail, llGoodsInfoDetail, llDriverDetail);
		mConfirmButton.setText(getResources().getString(R.string.next));
		billNo = getIntent().getStringExtra("billNo");
		DataManager dataManager = DataManager.getInstance(context);
		cartypeList = dataManager.query(1, "");
		carlengthList = dataManager.query(3, "");
		caramountList = dataManager.query(2, "吨");
		provinces = dataManager.getProvince();
		getBaseInfo();
	}

	/**
	 * Requests the saved application for billNo. The subscriber below uses the path joined with
	 * the last argument as its tag, so the path, this string and that tag must change together.
	 */
	private void getBaseInfo() {
		RequestParams params = new RequestParams();
		params.put("billno", billNo);
		HttpUtilNew.getInstance().insure(params, context,
				"/openapi2/insure_get/", "InsuranceInfosActivity");
	}

	@Subscriber(tag = "/openapi2/insure_get/InsuranceInfosActivity")
	private void updateSubmit(Map<String, Object> response) {
		Map<String, Object> bill = converter.convertStringToMap(response.get(
				"bill").toString());
		Map<String, Object> user = converter.convertStringToMap(response.get(
				"user").toString());
		Map<String, Object> insurance = converter.convertStringToMap(response
				.get("insurance").toString());
		// isaccident decides the insured-person section: 0 copies the owner into the first insured
		// person, 1 loads the people listed in data, and 2 switches insurance off.
		String isaccident = String.valueOf(response.get("isaccident"));
		if (user != null && user.size() != 0) {
			etCarOwnerDetialEmail.setText(String.valueOf(user.get("email")));
			tvCarOwnerDetailName.setText(String.valueOf(user.get("name")));
			tvCarOwnerDetailIdCard.setText(String.valueOf(user.get("cardno")));
			tvCarOwnerDetialTel.setText(String.valueOf(user.get("user_mobileno")));

			String platenumber = String.valueOf(user.get("platenumber"));
			// Splits a stored plate into the two-character prefix picked in the plate dialog and
			// the typed remainder, so XY1234 gives XY and 1234. A plate of two characters or fewer
			// is not shown at all.
			if (!StringUtil.isBlank(platenumber) && platenumber.length()>2) {
				etCarInfoPlatenumber.setText(platenumber.substring(0, 2));
				etCarInfoPlatenumberSelfIn.setText(platenumber.substring(2,
						platenumber.length()));
			}
			// Only the name, card and phone are copied; the owner email is not copied into the
			// insured email.
			if ("0".equals(isaccident)) {
				etEnsuranceNameFirst.setText(String.valueOf(user.get("name")));
				etEnsuranceIdcardFirst.setText(String.valueOf(user
						.get("cardno")));
				etEnsuranceTelFirst.setText(String.valueOf(user
						.get("user_mobileno")));
			}
		}
		if (bill != null && bill.size() != 0) {
			// Bill values use toString directly rather than String.valueOf, so each of these keys
			// must be present in the bill map.
			String billno = bill.get("billno").toString();
			transtype = bill.get("transtype").toString();
			goodstype = bill.get("goodstype").toString();
			beginunit = bill.get("beginunit").toString();
			begincity = bill.get("begincity").toString();
			begincounty = bill.get("begincounty").toString();
			endunit = bill.get("endunit").toString();
			endcity = bill.get("endcity").toString();
			endcounty = bill.get("endcounty").toString();

			etGoodsDetailGoodsName.setText(bill.get("goodstype").toString());// 商品名
			etGoodsDetailFrom.setText(beginunit+"."+begincity+"."+begincounty);// 商品始发地
			etGoodsDetailTo.setText(endunit+"."+endcity+"."+endcounty);// 商品目的地
			bill_no_tv.setText(billno);// 订单号
			// transtype 0 checks the second transport button and 1 or 2 checks the first; any
			// other value keeps the default from initViews. calculate sends only 1 or 0 back.
			if ("0".equals(transtype)) {
				rbGoodsDetalButton2.setChecked(true);
			} else if ("1".equals(transtype) || "2".equals(transtype)) {
				rbGoodsDetalButton1.setChecked(true);
			}
		}
		if (insurance != null && insurance.size() != 0) {
			// A numeric headcount of 1 hides the second driver's row and clears its years, and
			// other numbers show it; a non-numeric value is handled like 1.
			if (StringUtil.num(String.valueOf(insurance.get("numberofpeople")))) {
				if (Integer.parseInt((String.valueOf(insurance
						.get("numberofpeople")))) == 1) {
					driver_age2_ll.setVisibility(View.GONE);
					etDriver2Time.setVisibility(View.GONE);
					etDriver2Time.setText("");
				} else {
					driver_age2_ll.setVisibility(View.VISIBLE);
					etDriver2Time.setVisibility(View.VISIBLE);
				}
			} else {
				driver_age2_ll.setVisibility(View.GONE);
				etDriver2Time.setVisibility(View.GONE);
				etDriver2Time.setText("");
			}

			// Written after the visibility choice, so the second driver's years are set again from
			// the reply even when that row was just hidden and cleared.
			dsDriverCount.setText(String.valueOf(insurance
							.get("numberofpeople")));// 跟车人数
			etDriver1Time.setText(String.valueOf(insurance
					.get("drivingyears1")));// 第1驾驶员驾驶
			etDriver2Time.setText(String.valueOf(insurance
					.get("drivingyears2")));// 第2驾驶员驾驶
			etGoodsDetailReciever.setText(String.valueOf(insurance
					.get("consigneename")));// 收货人
			etGoodsDetailRecieveAddress.setText(String.valueOf(insurance
					.get("consigneeaddress")));// 收货人地址
			etGoodsDetailValue.setText(String.valueOf(insurance
					.get("cargovalue")));// 保险金额
			etGoodsDetailGoodsCountBox.setText(String.valueOf(insurance
					.get("boxesofgoods")));// 箱
			etGoodsDetailGoodsCountPiece.setText(String.valueOf(insurance
					.get("piecesofgoods")));// 件
			// Each of these three radio pairs maps 0 to the no or false button, and any other
			// value, including an absent one, to the yes or true button.
			if ("0".equals(String.valueOf(insurance.get("assemblytype")))) {
				rbGoodsDetailTransportContainerFalse.setChecked(true);
			} else {
				rbGoodsDetailTransportContainerTrue.setChecked(true);
			}
			if ("0".equals(String.valueOf(insurance.get("isinvoiceprice")))) {
				rbGoodsDetailInvoiceNo.setChecked(true);
			} else {
				rbGoodsDetailInvoiceYes.setChecked(true);
			}
			if ("0".equals(String.valueOf(insurance.get("iswithtax")))) {
				rbGoodsDetailContainsTaxFalse.setChecked(true);
			} else {
				rbGoodsDetailContainsTaxTrue.setChecked(true);
			}
		}
		// Checking rbBuyEnsurance or rbCancelEnsurance here runs the group listener from
		// addListener, which shows or hides the insured blocks; the cancel path also empties all
		// eight insured fields.
		if ("1".equals(isaccident)) {
			rbBuyEnsurance.setChecked(true);
			ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) response
					.get("data");
			if (data != null && data.size() != 0) {
				// One person fills the first block and hides the second. The coverage spinner
				// reads 5万 when suminsured contains the digit 5, so 50000 gives 5万, and 10万
				// otherwise.
				if (data.size() == 1) {
					showView(llEnsuranceDetialFirst);
					hideView(llEnsuranceDetialSecond);
					etEnsuranceNameFirst.setText(String.valueOf(data.get(0).get(
							"name")));
					etEnsuranceIdcardFirst.setText(String.valueOf(data.get(0)
							.get("idcardno")));
					etEnsuranceTelFirst.setText(String.valueOf(data.get(0).get(
							"mobile")));
					etEnsuranceEmailFirst.setText(String.valueOf(data.get(0)
							.get("email")));
					if(String.valueOf(data.get(0)
							.get("suminsured")).contains("5")){
						spinnerFee.setText("5万");
					}else{
						spinnerFee.setText("10万");
					}
				} else if (data.size() == 2) {
					flag = true;
					showView(llEnsuranceDetialFirst);
					showView(llEnsuranceDetialSecond);
					etEnsuranceNameFirst.setText(String.valueOf(data.get(0).get(
							"name")));
					etEnsuranceIdcardFirst.setText(String.valueOf(data.get(0)
							.get("idcardno")));
					etEnsuranceTelFirst.setText(String.valueOf(data.get(0).get(
							"mobile")));
					etEnsuranceEmailFirst.setText(String.valueOf(data.get(0)
							.get("email")));
					etEnsuranceNameSecond.setText(String.valueOf(data.get(1)
							.get("name")));
					etEnsuranceIdcardSecond.setText(String.valueOf(data.get(1)
							.get("idcardno")));
					etEnsuranceTelSecond.setText(String.valueOf(data.get(1).get(
							"mobile")));
					etEnsuranceEmailSecond.setText(String.valueOf(data.get(1)
							.get("email")));
				}
			}else{
				// An absent or empty data list switches insurance off even though isaccident is 1.
				rbCancelEnsurance.setChecked(true);
			}
		}else if("2".equals(isaccident)){
			rbCancelEnsurance.setChecked(true);
		}
	}

	/**
	 * Binds every view and sets the default radio choices, which updateSubmit may override once
	 * the server reply arrives.
	 */
	private void initViews() {
		car_info_tv = (TextView) findViewById(R.id.car_info_tv);
		goods_info_tv = (TextView) findViewById(R.id.goods_info_tv);
		driver_info_tv = (TextView) findViewById(R.id.driver_info_tv);

		llCarOwnerDetail = (LinearLayout) findViewById(R.id.ll_car_owner_detail);
		tvCarOwnerDetailName = (EditText) findViewById(R.id.tv_car_owner_detail_name);// 车主姓名
		tvCarOwnerDetailIdCard = (EditText) findViewById(R.id.tv_car_owner_detail_id_card);// 车主身份证
		tvCarOwnerDetialTel = (EditText) findViewById(R.id.tv_car_owner_detail_tel);// 车主联系电话
		etCarOwnerDetialEmail = (EditText) findViewById(R.id.et_car_owner_detail_email);// 车主邮箱
		etCarInfoPhone = (EditText) findViewById(R.id.et_car_info_phone);
		etCarInfoInfos = (TextView) findViewById(R.id.et_car_info_infos);
		etCarInfoPlatenumber = (TextView) findViewById(R.id.et_car_info_platenumber);
		etCarInfoPlatenumberSelfIn = (EditText) findViewById(R.id.et_car_info_platenumber_self_in);
		rtCarInfoNavigationYse = (RadioButton) findViewById(R.id.rt_car_info_navigation_yse);
		rtCarInfoNavigationNo = (RadioButton) findViewById(R.id.rt_car_info_navigation_no);
		llDriverDetail = (LinearLayout) findViewById(R.id.ll_driver_detail);
		dsDriverCount = (DropDownSpinner) findViewById(R.id.et_driver_count);
		etDriver1Time = (EditText) findViewById(R.id.et_driver1_time);
		driver_age2_ll = (LinearLayout) findViewById(R.id.driver_age2_ll);
		etDriver2Time = (EditText) findViewById(R.id.et_driver2_time);
		llGoodsInfoDetail = (LinearLayout) findViewById(R.id.ll_goods_info_detail);
		rbGoodsDetalButton1 = (RadioButton) findViewById(R.id.rb_goods_detal_button1);
		rbGoodsDetalButton2 = (RadioButton) findViewById(R.id.rb_goods_detal_button2);
		bill_no_tv = (TextView) findViewById(R.id.bill_no_tv);
		etGoodsDetailGoodsName = (TextView) findViewById(R.id.et_goods_detail_goods_name);
		etGoodsDetailFrom = (TextView) findViewById(R.id.et_goods_detail_from);
		etGoodsDetailTo = (TextView) findViewById(R.id.et_goods_detail_to);
		etGoodsDetailReciever = (EditText) findViewById(R.id.et_goods_detail_reciever);// 收货人
		etGoodsDetailRecieveAddress = (EditText) findViewById(R.id.et_goods_detail_recieve_address);// 收货人地址
		etGoodsDetailBegainTime = (TextView) findViewById(R.id.et_goods_detail_begain_time);// 出发时间
		etGoodsDetailEndTime = (TextView) findViewById(R.id.et_goods_detail_end_time);// 到达时间
		etGoodsDetailValue = (EditText) findViewById(R.id.et_goods_detail_value);// 保险金额
		rbGoodsDetailInvoiceYes = (RadioButton) findViewById(R.id.rb_goods_detail_invoice_yes);// 含有发票
		rbGoodsDetailInvoiceNo = (RadioButton) findViewById(R.id.rb_goods_detail_invoice_no);// 不含有发票
		rbGoodsDetailContainsTaxTrue = (RadioButton) findViewById(R.id.rb_goods_detail_contains_tax_true);// 货值含税
		rbGoodsDetailContainsTaxFalse = (RadioButton) findViewById(R.id.rb_goods_detail_contains_tax_false);// 货值不含税
		etGoodsDetailGoodsCountBox = (EditText) findViewById(R.id.et_goods_detail_goods_count_box);// 货物箱数
		etGoodsDetailGoodsCountPiece = (EditText) findViewById(R.id.et_goods_detail_goods_count_piece);// 货物件数
		rbGoodsDetailTransportContainerTrue = (RadioButton) findViewById(R.id.rb_goods_detail_transport_container_true);// 集装箱
		rbGoodsDetailTransportContainerFalse = (RadioButton) findViewById(R.id.rb_goods_detail_transport_container_false);// 散装
		mConfirmButton = (Button) findViewById(R.id.btn_confirm);
		// 保险
		llEnsuranceTitleFirst = (LinearLayout) findViewById(R.id.ll_ensurance_title_first);
		llEnsuranceDetialFirst = (LinearLayout) findViewById(R.id.ll_ensurance_detial_first);
		llEnsuranceFee = (LinearLayout) findViewById(R.id.ll_ensurance_fee);
		etEnsuranceNameFirst = (EditText) findViewById(R.id.et_ensurance_name_first);
		etEnsuranceIdcardFirst = (EditText) findViewById(R.id.et_ensurance_idcard_first);
		etEnsuranceTelFirst = (EditText) findViewById(R.id.et_ensurance_tel_first);
		etEnsuranceEmailFirst = (EditText) findViewById(R.id.et_ensurance_email_first);
		llEnsuranceDetialSecond = (LinearLayout) findViewById(R.id.ll_ensurance_detial_second);
		etEnsuranceNameSecond = (EditText) findViewById(R.id.et_ensurance_name_second);
		etEnsuranceIdcardSecond = (EditText) findViewById(R.id.et_ensurance_idcard_second);
		etEnsuranceTelSecond = (EditText) findViewById(R.id.et_ensurance_tel_second);
		etEnsuranceEmailSecond = (EditText) findViewById(R.id.et_ensurance_email_second);
		rgEnsuranceIsBuyInsurance = (RadioGroup) findViewById(R.id.rg_ensurance_isbuyinsurance);
		rbBuyEnsurance = (RadioButton) findViewById(R.id.rb_ensurance_buy);
		rbCancelEnsurance = (RadioButton) findViewById(R.id.rb_ensurance_cancel);
		// Checked before addListener attaches the group listener, so this default does not run it,
		// and the layout decides the insured blocks' initial visibility.
		rbBuyEnsurance.setChecked(true);// 购买保险
		spinnerFee = (DropDownSpinner) findViewById(R.id.dropdownspinner_fee);
		spinnerFee.setDropDownBackgroundResource(R.drawable.spinner_tab_dropdown_bg);
		// Coverage choices for the fee spinner; calculate turns the selected text into an amount.
		final RankTabsAdapter mAdapter_unit = new RankTabsAdapter(this, 0,
				getResources().getStringArray(R.array.unit_array3));
		spinnerFee.setAdapter(mAdapter_unit);
		
		dsDriverCount.setDropDownBackgroundResource(R.drawable.spinner_tab_dropdown_bg);
		// Headcount choices; the item listener in addListener shows the second driver's row for
		// any entry after the first.
		final RankTabsAdapter mAdapter_rivercount = new RankTabsAdapter(this, 0,
				getResources().getStringArray(R.array.count_array));
		dsDriverCount.setAdapter(mAdapter_rivercount);
		
		rbGoodsDetailInvoiceYes.setChecked(true);
		rbGoodsDetailContainsTaxTrue.setChecked(true);
		rbGoodsDetailTransportContainerTrue.setChecked(true);
		rtCarInfoNavigationNo.setChecked(true);
		rbGoodsDetalButton1.setChecked(true);
	}

	/**
	 * Taps on the radio buttons and the end-time field also reach onClick but match none of its
	 * branches. The buttons change their own state, and the end time is written by the start-time
	 * picker.
	 */
	private void addListener() {
		car_info_tv.setOnClickListener(this);
		goods_info_tv.setOnClickListener(this);
		driver_info_tv.setOnClickListener(this);
		etGoodsDetailBegainTime.setOnClickListener(this);
		etGoodsDetailEndTime.setOnClickListener(this);
		llEnsuranceTitleFirst.setOnClickListener(this);
		rbGoodsDetalButton1.setOnClickListener(this);
		rbGoodsDetalButton2.setOnClickListener(this);
		rbGoodsDetailInvoiceYes.setOnClickListener(this);
		rbGoodsDetailInvoiceNo.setOnClickListener(this);
		rbGoodsDetailContainsTaxTrue.setOnClickListener(this);
		rbGoodsDetailContainsTaxFalse.setOnClickListener(this);
		rbGoodsDetailTransportContainerTrue.setOnClickListener(this);
		rbGoodsDetailTransportContainerFalse.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		etCarInfoInfos.setOnClickListener(this);
		etCarInfoPlatenumber.setOnClickListener(this);
		rgEnsuranceIsBuyInsurance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_ensurance_buy) {
					llEnsuranceTitleFirst.setVisibility(View.VISIBLE);
					llEnsuranceFee.setVisibility(View.VISIBLE);
					showView(llEnsuranceTitleFirst);
					showView(llEnsuranceDetialFirst);
					hideView(llEnsuranceDetialSecond);
				} else if (checkedId == R.id.rb_ensurance_cancel) {
					llEnsuranceTitleFirst.setVisibility(View.GONE);
					llEnsuranceFee.setVisibility(View.GONE);
					hideView(llEnsuranceDetialFirst);
					hideView(llEnsuranceDetialSecond);
					etEnsuranceNameFirst.setText("");
					etEnsuranceIdcardFirst.setText("");
					etEnsuranceTelFirst.setText("");
					etEnsuranceEmailFirst.setText("");
					etEnsuranceNameSecond.setText("");
					etEnsuranceIdcardSecond.setText("");
					etEnsuranceTelSecond.setText("");
					etEnsuranceEmailSecond.setText("");
				}

			}
		});
		dsDriverCount.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Position 0 hides the second driver's row and empties its years, so calculate
				// sends a blank drivingyears2; any later position shows the row.
				if (position == 0) {
					driver_age2_ll.setVisibility(View.GONE);
					etDriver2Time.setVisibility(View.GONE);
					etDriver2Time.setText("");
				} else {
					driver_age2_ll.setVisibility(View.VISIBLE);
					etDriver2Time.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Makes a GONE or INVISIBLE view visible and leaves a visible view alone.
	 */
	public void showView(View view) {
		if (view.getVisibility() == View.GONE
				|| view.getVisibility() == View.INVISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only a VISIBLE view becomes GONE; an INVISIBLE view stays INVISIBLE.
	 */
	public void hideView(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the screen without submitting, so typed values are discarded.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Gives the first tab a green background with white text and the other two the opposite
	 * colours; callers pass the selected tab first.
	 */
	private void changeTitleStyle(TextView tv1, TextView tv2, TextView tv3) {
		tv1.setBackgroundColor(getResources().getColor(R.color.text_green));
		tv1.setTextColor(getResources().getColor(R.color.white));
		tv2.setBackgroundColor(getResources().getColor(R.color.white));
		tv2.setTextColor(getResources().getColor(R.color.text_green));
		tv3.setBackgroundColor(getResources().getColor(R.color.white));
		tv3.setTextColor(getResources().getColor(R.color.text_green));
	}

	/**
	 * Shows the first section and hides the other two; callers pass the sections in the same order
	 * as the titles they give changeTitleStyle.
	 */
	private void changeContent(LinearLayout ll1, LinearLayout ll2,
			LinearLayout ll3) {
		ll1.setVisibility(View.VISIBLE);
		ll2.setVisibility(View.GONE);
		ll3.setVisibility(View.GONE);
	}

	/**
	 * Leaving a tab first validates whichever section is currently visible. The checks mirror
	 * judgeCarInfo, judgeGoodsInfo and judgeDriverInfo, and any failure keeps the current tab.
	 * Jumping from the car tab to the driver tab passes through the goods tab, so both are checked.
	 */
	private void changeTitle(int index) {
		// For a jump from the car tab to the driver tab, the recursive call validates the car
		// section and, on success, shows the goods tab and sets this.index to 1. Any other value
		// means it stopped, so this call stops too; otherwise execution goes on with the goods
		// section visible.
		if (index == 2 && llCarOwnerDetail.getVisibility() == View.VISIBLE) {
			changeTitle(1);
			if (this.index != 1) {
				return;
			}
		}
		// The first failing field shows its toast and returns, leaving both the tab and this.index
		// unchanged.
		if (llCarOwnerDetail.getVisibility() == View.VISIBLE) {
			if (StringUtil.isBlank(tvCarOwnerDetailName.getText().toString())) {
				myToast("请先填写车主姓名");
				return;
			} else if (StringUtil.isBlank(tvCarOwnerDetailIdCard.getText()
					.toString())) {
				myToast("请先填写车主身份证号");
				return;
			} else if (!StringUtil.isIdCard(tvCarOwnerDetailIdCard.getText()
					.toString())) {
				myToast("您输入的车主身份证格式有误");
				return;
			} else if (StringUtil.isBlank(tvCarOwnerDetialTel.getText()
					.toString())) {
				myToast("请先填写车主联系电话");
				return;
			} else if (!StringUtil.isMobileNum(tvCarOwnerDetialTel.getText()
					.toString())) {
				myToast("车主联系电话格式有误");
				return;
			} else if (StringUtil.isBlank(etCarInfoPhone.getText().toString())) {
				myToast("请先填写随车电话");
				return;
			} else if (!StringUtil.isMobileNum(etCarInfoPhone.getText()
					.toString())) {
				myToast("随车电话格式有误");
				return;
			} else if (StringUtil.isBlank(etCarInfoInfos.getText().toString())) {
				myToast("请先选择车辆信息");
				return;
			} else if (StringUtil.isBlank(etCarInfoPlatenumber.getText()
					.toString())
					|| StringUtil.isBlank(etCarInfoPlatenumberSelfIn.getText()
							.toString())) {
				myToast("请先填写车牌号");
				return;
			}
		} else if (llGoodsInfoDetail.getVisibility() == View.VISIBLE) {
			if (StringUtil.isBlank(etGoodsDetailReciever.getText().toString())) {
				myToast("请先填写收货人姓名");
				return;
			} else if (StringUtil.isBlank(etGoodsDetailRecieveAddress.getText()
					.toString())) {
				myToast("请先填写收货地址");
				return;
			} else if (StringUtil.isBlank(etGoodsDetailBegainTime.getText()
					.toString())) {
				myToast("请先选择起运日期");
				return;
			} else if (StringUtil.isBlank(etGoodsDetailEndTime.getText()
					.toString())) {
				myToast("请先选择到达时间");
				return;
			} else if (StringUtil.isBlank(etGoodsDetailGoodsCountBox.getText()
					.toString())
					&& StringUtil.isBlank(etGoodsDetailGoodsCountPiece
							.getText().toString())) {
				myToast("请先填写货物数量");
				return;
			} else if (StringUtil.isBlank(etGoodsDetailValue.getText()
					.toString())) {
				myToast("请输入保险金额");
				return;
			}
		} else if (llDriverDetail.getVisibility() == View.VISIBLE) {
			if (StringUtil.isBlank(dsDriverCount.getText().toString())) {
				myToast("请先选择跟车人数");
				return;
			} else if (StringUtil.isBlank(etDriver1Time.getText().toString())) {
				myToast("请先填写司机驾龄");
				return;
			} else {
				// Insured-person checks apply only when buying. The second person needs a name,
				// the card and phone are format-checked only when filled, and no email is checked.
				if (rbBuyEnsurance.isChecked()) {
					if (StringUtil.isBlank(etEnsuranceNameFirst.getText()
							.toString())) {
						myToast("请先填写个人保险姓名");
						return;
					} else if (StringUtil.isBlank(etEnsuranceIdcardFirst
							.getText().toString())) {
						myToast("请先填写个人保险身份证号");
						return;
					} else if (!StringUtil.isIdCard(etEnsuranceIdcardFirst
							.getText().toString())) {
						myToast("您输入的个人保险身份证格式有误");
						return;
					} else if (StringUtil.isBlank(etEnsuranceTelFirst.getText()
							.toString())) {
						myToast("请先填写个人保险电话");
						return;
					} else if (!StringUtil.isMobileNum(etEnsuranceTelFirst
							.getText().toString())) {
						myToast("个人保险电话格式有误");
						return;
					}

					if (llEnsuranceDetialSecond.getVisibility() == View.VISIBLE) {
						if (StringUtil.isBlank(etEnsuranceNameSecond.getText()
								.toString())) {
							myToast("请先填写个人2保险姓名");
							return;
						} else if (!StringUtil.isBlank(etEnsuranceIdcardSecond
								.getText().toString())
								&& !StringUtil.isIdCard(etEnsuranceIdcardSecond
										.getText().toString())) {
							myToast("您输入的个人保险2身份证格式有误");
							return;
						} else if (!StringUtil.isBlank(etEnsuranceTelSecond
								.getText().toString())
								&& !StringUtil.isMobileNum(etEnsuranceTelSecond
										.getText().toString())) {
							myToast("个人保险2电话格式有误");
							return;
						}
					}
				}
			}
		}
		// Switches the tab; the confirm button reads next on the first two tabs and shows the
		// quote label on the driver tab.
		if (index == 0) {
			changeTitleStyle(car_info_tv, goods_info_tv, driver_info_tv);
			changeContent(llCarOwnerDetail, llGoodsInfoDetail, llDriverDetail);
			mConfirmButton.setText(getResources().getString(R.string.next));
		} else if (index == 1) {
			changeTitleStyle(goods_info_tv, car_info_tv, driver_info_tv);
			changeContent(llGoodsInfoDetail, llCarOwnerDetail, llDriverDetail);
			mConfirmButton.setText(getResources().getString(R.string.next));
		} else if (index == 2) {
			changeTitleStyle(driver_info_tv, goods_info_tv, car_info_tv);
			changeContent(llDriverDetail, llGoodsInfoDetail, llCarOwnerDetail);
			mConfirmButton.setText(getResources().getString(
					R.string.calc_insure_free));
		}
		// Stored last, only after every check has passed, which the recursive jump at the top
		// relies on.
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		if (v == car_info_tv) {
			changeTitle(0);
		} else if (v == goods_info_tv) {
			changeTitle(1);
		} else if (v == driver_info_tv) {
			changeTitle(2);
		} else if (v == mConfirmButton) {
			if (index == 0) {
				judgeCarInfo();// 判断车辆信息是否填写完全
			} else if (index == 1) {
				judgeGoodsInfo();// 判断货物信息是否填写完全
			} else if (index == 2) {
				judgeDriverInfo();// 驾驶员
			}
		} else if (v == llEnsuranceTitleFirst) {// 保险2
			if (llEnsuranceDetialSecond.getVisibility() == View.GONE) {
				if (flag) {
					flag = false;
				} else {
					flag = true;
				}
				showView(llEnsuranceDetialSecond);
			} else {
				if (flag) {
					flag = false;
				} else {
					flag = true;
				}
				hideView(llEnsuranceDetialSecond);
				etEnsuranceNameSecond.setText("");
				etEnsuranceIdcardSecond.setText("");
				etEnsuranceTelSecond.setText("");
				etEnsuranceEmailSecond.setText("");
			}
		} else if (v == etCarInfoPlatenumber) {
			selectCarNumber();
		} else if (v == etCarInfoInfos) {
			showCarInfoWheelDialog();
		} else if (v == etGoodsDetailBegainTime) {
			showDateDialog(etGoodsDetailBegainTime);
		}
	}

	/**
	 * Runs the same car checks as changeTitle but moves straight to the goods tab by setting index
	 * to 1 itself. The owner email is not checked. The plate test is the success branch: both the
	 * prefix and the typed remainder must be filled, otherwise the plate toast shows.
	 */
	private void judgeCarInfo() {
		if (StringUtil.isBlank(tvCarOwnerDetailName.getText().toString())) {
			myToast("请先填写车主姓名");
		} else if (StringUtil.isBlank(tvCarOwnerDetailIdCard.getText()
				.toString())) {
			myToast("请先填写车主身份证号");
		} else if (!StringUtil.isIdCard(tvCarOwnerDetailIdCard.getText()
				.toString())) {
			myToast("您输入的车主身份证格式有误");
		} else if (StringUtil.isBlank(tvCarOwnerDetialTel.getText().toString())) {
			myToast("请先填写车主联系电话");
		} else if (!StringUtil.isMobileNum(tvCarOwnerDetialTel.getText()
				.toString())) {
			myToast("车主联系电话格式有误");
		} else if (StringUtil.isBlank(etCarInfoPhone.getText().toString())) {
			myToast("请先填写随车电话");
		} else if (!StringUtil.isMobileNum(etCarInfoPhone.getText().toString())) {
			myToast("随车电话格式有误");
		} else if (StringUtil.isBlank(etCarInfoInfos.getText().toString())) {
			myToast("请先选择车辆信息");
		} else if (!StringUtil.isBlank(etCarInfoPlatenumber.getText()
				.toString())
				&& !StringUtil.isBlank(etCarInfoPlatenumberSelfIn.getText()
						.toString())) {
			index = 1;
			changeTitleStyle(goods_info_tv, car_info_tv, driver_info_tv);
			changeContent(llGoodsInfoDetail, llCarOwnerDetail, llDriverDetail);
			mConfirmButton.setText(getResources().getString(R.string.next));
		} else {
			myToast("请先填写车牌号");
		}
	}

	/**
	 * Requires receiver, address, both times, at least one of the two counts and the value; on
	 * success it opens the driver tab with index 2 and the quote label on the button.
	 */
	private void judgeGoodsInfo() {
		if (StringUtil.isBlank(etGoodsDetailReciever.getText().toString())) {
			myToast("请先填写收货人姓名");
		} else if (StringUtil.isBlank(etGoodsDetailRecieveAddress.getText()
				.toString())) {
			myToast("请先填写收货地址");
		} else if (StringUtil.isBlank(etGoodsDetailBegainTime.getText()
				.toString())) {
			myToast("请先选择起运日期");
		} else if (StringUtil.isBlank(etGoodsDetailEndTime.getText().toString())) {
			myToast("请先选择到达时间");
		} else if (StringUtil.isBlank(etGoodsDetailGoodsCountBox.getText()
				.toString())
				&& StringUtil.isBlank(etGoodsDetailGoodsCountPiece.getText()
						.toString())) {
			myToast("请先填写货物数量");
		} else if (StringUtil.isBlank(etGoodsDetailValue.getText().toString())) {
			myToast("请输入保险金额");
		} else {
			index = 2;
			changeTitleStyle(driver_info_tv, goods_info_tv, car_info_tv);
			changeContent(llDriverDetail, llGoodsInfoDetail, llCarOwnerDetail);
			mConfirmButton.setText(getResources().getString(
					R.string.calc_insure_free));
		}
	}

	/**
	 * Checks the headcount, the first driver's years and, when buying, the insured people, then
	 * calls calculate. The early returns inside the buy branch keep calculate from running after a
	 * failed check. The second driver's years are not required.
	 */
	private void judgeDriverInfo() {
		if (StringUtil.isBlank(dsDriverCount.getText().toString())) {
			myToast("请先选择跟车人数");
		} else if (StringUtil.isBlank(etDriver1Time.getText().toString())) {
			myToast("请先填写司机驾龄");
		} else {
			if (rbBuyEnsurance.isChecked()) {
				if (StringUtil.isBlank(etEnsuranceNameFirst.getText()
						.toString())) {
					myToast("请先填写个人保险姓名");
					return;
				} else if (StringUtil.isBlank(etEnsuranceIdcardFirst.getText()
						.toString())) {
					myToast("请先填写个人保险身份证号");
					return;
				} else if (!StringUtil.isIdCard(etEnsuranceIdcardFirst
						.getText().toString())) {
					myToast("您输入的个人保险身份证格式有误");
					return;
				} else if (StringUtil.isBlank(etEnsuranceTelFirst.getText()
						.toString())) {
					myToast("请先填写个人保险电话");
					return;
				} else if (!StringUtil.isMobileNum(etEnsuranceTelFirst
						.getText().toString())) {
					myToast("个人保险电话格式有误");
					return;
				}

				if (llEnsuranceDetialSecond.getVisibility() == View.VISIBLE) {
					if (StringUtil.isBlank(etEnsuranceNameSecond.getText()
							.toString())) {
						myToast("请先填写个人2保险姓名");
						return;
					} else if (!StringUtil.isBlank(etEnsuranceIdcardSecond
							.getText().toString())
							&& !StringUtil.isIdCard(etEnsuranceIdcardSecond
									.getText().toString())) {
						myToast("您输入的个人保险2身份证格式有误");
						return;
					} else if (!StringUtil.isBlank(etEnsuranceTelSecond
							.getText().toString())
							&& !StringUtil.isMobileNum(etEnsuranceTelSecond
									.getText().toString())) {
						myToast("个人保险2电话格式有误");
						return;
					}
				}
			}
			calculate();
		}
	}

	/**
	 * Posts the form values, plus the goods type and route kept from the server's bill, to
	 * insure_put under the same tag scheme as getBaseInfo; the reply arrives in updateSubmit2. The
	 * loading dialog is shown just before the request is built.
	 */
	private void calculate() {
		String spinnerfee = spinnerFee.getText().toString();
		// The text is tested for 5 before 10, so 5万 becomes 50000 and 10万 becomes 100000; text
		// matching neither is sent unchanged.
		if(spinnerfee.contains("5"))
			spinnerfee = "50000";
		else if(spinnerfee.contains("10"))
			spinnerfee = "100000";
		
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		params.put("billno", billNo);
		params.put("username", tvCarOwnerDetailName.getText().toString());
		params.put("cardno", tvCarOwnerDetailIdCard.getText().toString());
		params.put("phone", tvCarOwnerDetialTel.getText().toString());
		params.put("email", etCarOwnerDetialEmail.getText().toString());
		params.put("carmobile", etCarInfoPhone.getText().toString());
		params.put("carno", carno);
		params.put("carlength", carlength);
		params.put("cartype", cartype);
		params.put("loadcapacity", loadcapacity);
		// Joins the plate prefix and the typed remainder, the reverse of the split in
		// updateSubmit.
		params.put("platenumber", etCarInfoPlatenumber.getText().toString()
				+ etCarInfoPlatenumberSelfIn.getText().toString());
		// Each radio pair is sent as 1 or 0; when neither button of a pair is checked, the key is
		// left out of the request.
		if (rtCarInfoNavigationYse.isChecked()) {
			params.put("is_navigation", 1);
		} else if (rtCarInfoNavigationNo.isChecked()) {
			params.put("is_navigation", 0);
		}
		params.put("driverCount", dsDriverCount.getText().toString());
		params.put("drivingyears1", etDriver1Time.getText().toString());
		params.put("drivingyears2", etDriver2Time.getText().toString());
		// Transport mode and packing type are fixed strings, and departureAddress is always sent
		// blank.
		params.put("transportType", "汽运");
		if (rbGoodsDetalButton1.isChecked()) {
			params.put("transtype",1);
		} else if (rbGoodsDetalButton2.isChecked()) {
			params.put("transtype",0);
		}
		params.put("packingtype", "其他");
		params.put("goodstype", goodstype);
		params.put("begincounty", begincounty);
		params.put("beginunit", beginunit);
		params.put("begincity", begincity);
		params.put("endcounty", endcounty);
		params.put("endunit", endunit);
		params.put("endcity", endcity);
		params.put("departureAddress", "");
		params.put("consigneename", etGoodsDetailReciever.getText().toString());
		params.put("consigneeAddress", etGoodsDetailRecieveAddress.getText()
				.toString());
		// The pickers give minutes only, so :00 is appended as seconds; a start ending 08:30 is
		// sent ending 08:30:00.
		params.put("estimateddeparturetime", etGoodsDetailBegainTime.getText()
				.toString() + ":00");
		params.put("estimatedarrivaltime", etGoodsDetailEndTime.getText()
				.toString() + ":00");
		params.put("premium", etGoodsDetailValue.getText().toString());
		params.put("goodsContainerCount", etGoodsDetailGoodsCountBox.getText()
				.toString());
		params.put("goodsPieceCount", etGoodsDetailGoodsCountPiece.getText()
				.toString());
		if (rbGoodsDetailInvoiceYes.isChecked()) {
			params.put("isInvoicePrice", 1);
		} else if (rbGoodsDetailInvoiceNo.isChecked()) {
			params.put("isInvoicePrice", 0);
		}
		if (rbGoodsDetailContainsTaxTrue.isChecked()) {
			params.put("isTaxIncluded",1);
		} else if (rbGoodsDetailContainsTaxFalse.isChecked()) {
			params.put("isTaxIncluded", 0);
		}
		if (rbGoodsDetailTransportContainerTrue.isChecked()) {
			params.put("assemblytype", 1);
		} else if (rbGoodsDetailTransportContainerFalse.isChecked()) {
			params.put("assemblytype", 0);
		}
		// isaccident is sent as 1 or 0, while updateSubmit reads 2 from the server as the
		// no-insurance value.
		if (rbBuyEnsurance.isChecked()) {
			params.put("isaccident", 1);
		} else if (rbCancelEnsurance.isChecked()) {
			params.put("isaccident", 0);
		}
		
		// The second person's fields are sent with whatever text they hold, even while their block
		// is hidden.
		params.put("driverName1", etEnsuranceNameFirst.getText().toString());
		params.put("driverPhone1", etEnsuranceTelFirst.getText().toString());
		params.put("driverIdCardNo1", etEnsuranceIdcardFirst.getText()
				.toString());
		params.put("driverEmail1", etEnsuranceEmailFirst.getText().toString());
		params.put("driverName2", etEnsuranceNameSecond.getText().toString());
		params.put("driverPhone2", etEnsuranceTelSecond.getText().toString());
		params.put("driverIdCardNo2", etEnsuranceIdcardSecond.getText()
				.toString());
		params.put("driverEmail2", etEnsuranceEmailSecond.getText().toString());
		params.put("coverage", spinnerfee);
		HttpUtilNew.getInstance().insure(params, context,
				"/openapi2/insure_put/", "InsuranceInfosActivity");
	}

	@Subscriber(tag = "/openapi2/insure_put/InsuranceInfosActivity")
	private void updateSubmit2(Map<String, Object> response) {
		myToast(response.get("resmsg").toString());
		Intent intent = new Intent(this, InsuranceDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("billno", billNo);
		bundle.putString("begain_time", etGoodsDetailBegainTime.getText()
				.toString() + ":00");
		bundle.putString("driverName1", etEnsuranceNameFirst.getText()
				.toString());
		bundle.putString("driverIdCardNo1", etEnsuranceIdcardFirst.getText()
				.toString());
		bundle.putString("driverName2", etEnsuranceNameSecond.getText()
				.toString());
		bundle.putString("driverIdCardNo2", etEnsuranceIdcardSecond.getText()
				.toString());
		
		bundle.putString("premium",
				response.get("premium").toString());
		bundle.putString("premium_money",
				response.get("premium_money").toString());
		bundle.putString("ins_nums", response.get("ins_nums").toString());
		bundle.putString("ins_coverage",
				response.get("ins_coverage").toString());
		bundle.putString("ins_money_str", response.get("ins_money_str")
				.toString());
		bundle.putString("ins_coverage_pel", response.get("ins_coverage_pel")
				.toString());
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass call, pairing with onCreate, so the bus stops
		// delivering replies to this destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Opens a bottom dialog with three cyclic wheels for type, length and load. Missing or empty
	 * lists trigger initData, which also resets the form to the car tab and repeats the server
	 * request.
	 */
	private void showCarInfoWheelDialog() {
		if (cartypeList == null || carlengthList == null
				|| caramountList == null) {
			initData();
		}
		if (cartypeList.length == 0 || carlengthList.length == 0
				|| caramountList.length == 0) {
			initData();
		}
		// The dialog is shown before its window is configured; the custom layout then replaces
		// AlertDialog's own content, and the wheels are looked up in that window.
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.show();
		final Window window = ad.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		// Lifts the bottom-anchored dialog 50 pixels from the bottom edge.
		params.y = 50;
		window.setAttributes(params);
		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_imitate_wheel);
		final WheelView WV_01 = (WheelView) window
				.findViewById(R.id.wheelview_01);
		final WheelView WV_02 = (WheelView) window
				.findViewById(R.id.wheelview_02);
		final WheelView WV_03 = (WheelView) window
				.findViewById(R.id.wheelview_03);
		WV_01.setVisibleItems(7);
		WV_02.setVisibleItems(7);
		WV_03.setVisibleItems(7);
		WV_01.setCyclic(true);
		WV_02.setCyclic(true);
		WV_03.setCyclic(true);
		WV_01.setAdapter(new ArrayWheelAdapter<String>(cartypeList));
		WV_02.setAdapter(new ArrayWheelAdapter<String>(carlengthList));
		WV_03.setAdapter(new ArrayWheelAdapter<String>(caramountList));
		Button button_cancel = (Button) window
				.findViewById(R.id.button_wheelview_cancel);
		Button button_confirm = (Button) window
				.findViewById(R.id.button_wheelview_confirm);

		button_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each wheel's current index reads straight into its own list.
				cartype = cartypeList[WV_01.getCurrentItem()];
				String carlengthStr = carlengthList[WV_02.getCurrentItem()];
				// A length such as 4.2米 splits into 4.2 and the unit 米; a length without either
				// suffix leaves carlength and lenghtunit at their earlier values.
				if (carlengthStr.endsWith("米") || carlengthStr.endsWith("尺")) {
					carlength = carlengthStr.substring(0,
							carlengthStr.length() - 1);
					lenghtunit = carlengthStr.substring(
							carlengthStr.length() - 1, carlengthStr.length());
				}
				// A load such as 10吨 keeps only 10, so the shown text becomes 4.2米 10吨 followed by
				// the type.
				loadcapacity = caramountList[WV_03.getCurrentItem()];
				if (loadcapacity.endsWith("吨")) {
					loadcapacity = loadcapacity.substring(0,
							loadcapacity.length() - 1);
				}
				etCarInfoInfos.setText(carlength + lenghtunit + " "
						+ loadcapacity + "吨 " + cartype);
				ad.dismiss();
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling clears the chosen values and the displayed text, so the car info
				// must be picked again before validation passes.
				cartype = "";
				carlength = "";
				lenghtunit = "";
				loadcapacity = "";
				etCarInfoInfos.setText("");
				ad.dismiss();
			}
		});
	}

	/**
	 * Reuses the wheel layout with the middle wheel hidden: provinces on the left, letters on the
	 * right. Missing provinces trigger initData with its reset and request.
	 */
	private void selectCarNumber() {
		if (provinces == null) {
			initData();
		}
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.show();
		final Window window = ad.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.y = 50;
		window.setAttributes(params);
		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_imitate_wheel);
		final WheelView WV_01 = (WheelView) window
				.findViewById(R.id.wheelview_01);
		final WheelView WV_02 = (WheelView) window
				.findViewById(R.id.wheelview_02);
		final WheelView WV_03 = (WheelView) window
				.findViewById(R.id.wheelview_03);
		WV_02.setVisibility(View.GONE);
		WV_01.setVisibleItems(7);
		WV_03.setVisibleItems(7);
		WV_01.setCyclic(true);
		WV_03.setCyclic(true);
		WV_01.setAdapter(new ArrayWheelAdapter<String>(provinces));
		WV_03.setAdapter(new ArrayWheelAdapter<String>(Letters));
		Button button_cancel = (Button) window
				.findViewById(R.id.button_wheelview_cancel);
		Button button_confirm = (Button) window
				.findViewById(R.id.button_wheelview_confirm);

		button_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Writes the trimmed province followed by the letter into the prefix field, which
				// calculate later joins with the typed remainder.
				String currentProvince = provinces[WV_01.getCurrentItem()];
				String currentLetter = Letters[WV_03.getCurrentItem()];
				etCarInfoPlatenumber.setText(currentProvince.trim()
						+ currentLetter.trim());
				ad.dismiss();
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel keeps the prefix chosen earlier.
				ad.dismiss();
			}
		});

	}

	/**
	 * Opens a date-time wheel for the given field, starting near the current time. Confirm writes
	 * the wheel's time into that field and sets the end-time field to the chosen day plus 15 days,
	 * keeping the chosen hour and minute.
	 */
	protected void showDateDialog(final TextView tv) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// 引入窗口配置文件
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		Button btn_cancel = (Button) timepickerview
				.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm = (Button) timepickerview
				.findViewById(R.id.btn_time_confirm);
		// 时间转轮
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// The string from TimeUtils.getCurrentTime is used only when it matches the pattern;
		// otherwise the Calendar keeps the device clock, and a parse failure is only logged.
		if (StringUtil.isDate(TimeUtils.getCurrentTime(), "yyyy-MM-dd hh:mm")) {
			try {
				calendar.setTime(dateFormat.parse(TimeUtils.getCurrentTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		final int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		final int hh = calendar.get(Calendar.HOUR_OF_DAY);
		// The picker's initial minute is two past the current minute.
		final int mm = calendar.get(Calendar.MINUTE) + 2;

		wheelMain.initDateTimePicker(year, month, day, hh, mm);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(timepickerview)
				.show();

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		btn_comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// month is a String, so '0' + month concatenates instead of adding character
				// codes, turning 3 into 03.
				String month = Integer.toString(wheelMain.getMonth());
				String day2 = Integer.toString(wheelMain.getDay());
				if (wheelMain.getMonth() < 10) {
					month = '0' + month;
				}
				if (day < 10) {
					day2 = '0' + day2;
				}

				String hour = Integer.toString(wheelMain.getHour());
				String min = Integer.toString(wheelMain.getMins());
				// Hour and minute get the same padding, so 9 and 5 become 09 and 05 in the end
				// time.
				if (wheelMain.getHour() < 10) {
					hour = '0' + hour;
				}
				if (wheelMain.getMins() < 10) {
					min = '0' + min;
				}

				tv.setText(wheelMain.getTime());
				// The year comes from the wheel, like the month and day.
				String date = wheelMain.getYear() + "-" + month + "-" + day2;
				// The end date comes from daysDate2; when the built date fails to parse, the end
				// field gets a blank date part before the time.
				String date2 = daysDate2(date,15);
				etGoodsDetailEndTime.setText(date2 + " " + hour + ":" + min);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 将给定日期往后推15天,解析失败时返回空字符串
	 * */
	public String daysDate2(String dateStr, int days) {

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		try {

			// 格式化日期
			Date myDate = formatter.parse(dateStr);

			Calendar calendar = Calendar.getInstance();

			// 把日期往后推15天
			calendar.setTime(myDate);
			// Adding to DAY_OF_WEEK moves the date by whole days, rolling over month and year
			// ends; the 20th of a 30-day month becomes the 5th of the next month.
			calendar.add(Calendar.DAY_OF_WEEK, 15);
			myDate = calendar.getTime();

			// Prints the result to standard output, then returns the same formatted text.
			System.out.println(formatter.format(myDate));
			return formatter.format(myDate);
		} catch (Exception e) {
			// Catches every Exception, so a null input string also ends here.
			e.printStackTrace();
			return "";
		}
	}
}
