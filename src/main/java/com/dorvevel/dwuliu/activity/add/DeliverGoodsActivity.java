/*
 * Runs the form for publishing a goods shipment: it fills the car-need picker lists and a
 * goods-name history, and can prefill the form from a "rebook" extra. It validates the input and
 * posts it through HttpUtilNew. The response arrives over EventBus under a fixed tag, and this
 * screen then finishes. onCreate must run initData, then findViews, then the prefill, because the
 * prefill needs both the rebook string and the looked-up views. A second path first picks a car in
 * another activity, and submission resumes from onActivityResult with that car attached.
 */
package com.dorvevel.dwuliu.activity.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.add.goods.MyGoodsDetaillActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.db.DataManager;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.UUIDGenerator;
import com.dorvevel.dwuliu.widget.spinner.DropDownSpinner;
import com.dorvevel.dwuliu.widget.spinner.RankTabsAdapter;
import com.dorvevel.dwuliu.widget.wheel.ArrayWheelAdapter;
import com.dorvevel.dwuliu.widget.wheel.WheelView;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DeliverGoodsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Name of the SharedPreferences file that holds the goods-name history.
	 */
	public static final String CONFIG_FILES = "config_files";
	/**
	 * Key of the history value, a comma-separated string in which saveHistory puts each new name
	 * first.
	 */
	public static final String HISTORY="history_gn";
	// 货物名称
	private AutoCompleteTextView goodsname_query;
	// 车辆需求
	private TextView edittextDelivergoodsCarneed;
	// 车辆长度
	private String carlength = "";
	/**
	 * Unit split off the chosen length, "米" or "尺". If the chosen entry has neither suffix, this
	 * keeps its previous value.
	 */
	private String lenghtunit = "";
	// 车辆类型
	private String cartype = "";
	// 车辆数量
	private String caramount = "";

	/**
	 * Wheel options loaded once in initData. The wheel dialog's confirm handler indexes them by
	 * each wheel's current position.
	 */
	private String[] cartypeList;
	private String[] carlengthList;
	private String[] caramountList;

	// 出发地
	private TextView textviewDelivergoodsStarting;
	// 到达地
	private TextView edittextDelivergoodsEnding;
	// 货物总吨数
	private EditText edittextDelivergoodsKg;
	// 货物总体积
	private EditText edittextDelivergoodsCube;
	// 价格
	private EditText edittextDelivergoodsPrice;
	// 手机号码
	private EditText edittextDelivergoodsTel;
	// 填写详细信息
	private LinearLayout linearlayoutDelivergoodsMore;
	private LinearLayout buttonDelivergoodsMore;
	private TextView textviewDelivergoodsMore;
	private ImageView imageviewDelivergoodsMore;
 
	// 备注
	private EditText reamrk;
	// 保存发货
	private Button buttonDelivergoodsPublish;
	// 选好车，选好发货
	private Button buttonDelivergoodsPublishCars;

	/**
	 * Adapters for the weight-unit and price-unit spinners, built from unit_array and unit_array2.
	 */
	private RankTabsAdapter mAdapter;
	private RankTabsAdapter mAdapter_unit;

	private DropDownSpinner unitOfWeight;
	private DropDownSpinner unitOfPrice;

	/**
	 * Generated once per activity instance in initData and sent as rand_key with every submission
	 * from this screen, so repeated submits carry the same key.
	 */
	private String rand_key = "";

	/**
	 * submitGoods refuses to submit while this is true.
	 */
	private boolean isLoading = false;

	// 需不需要提货
	private ToggleButton toggleButtonDelivergoodsStarting;
	// 货物提货地址
	private EditText edittextDelivergoodsTakegoodsaddress;
	// 需不需要请箱
	private ToggleButton imageViewDelivergoodsEnding;
	// 货物请箱地址
	private EditText edittextDelivergoodsDeliveryaddress;

	/**
	 * Address rows that the two toggles show or hide, and that the prefill reveals when it has an
	 * address.
	 */
	private RelativeLayout takegoodsaddressView;
	private RelativeLayout deliveryaddressView;

	// 重新发布的数据
	private String rebookStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivergoods);
		// Registers so updateSubmitData receives the tagged response. onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initData();
		findViews();
		// Prefill only when a rebook string arrived, after findViews has set every field it writes
		// to.
		if (!StringUtil.isBlank(rebookStr)) {
			initServerDataTolocal();
		}
	}

	private void initData() {
		// 产生随机数
		rand_key = UUIDGenerator.generate();
		DataManager dao = DataManager.getInstance(context);
		// The amount list may hold entries ending in "辆"; the wheel confirm handler strips that
		// suffix.
		cartypeList = dao.query(1, "");
		carlengthList = dao.query(3, "");
		caramountList = dao.query(2, "辆");
		// 获取要重新发布的数据
		rebookStr = getIntent().getStringExtra("rebook");
	}

	private void initServerDataTolocal() {
		// String.valueOf turns an absent key into the text "null". Whether such a field is skipped
		// below depends on how StringUtil.isBlank treats that text.
		Map<String, Object> map = converter.convertStringToMap(rebookStr);

		if (!StringUtil.isBlank(String.valueOf(map.get("goodstype")))) {
			goodsname_query.setText(String.valueOf(map.get("goodstype")));
		}

		if (!StringUtil.isBlank(String.valueOf(map.get("goodstype")))) {
			goodsname_query.setSelection(String.valueOf(map.get("goodstype")).length());
		}
		// Car-need fields are restored only when caramount is present and not "0". For example,
		// carlength "9.6", lenghtunit "米", cartype T and caramount "2" show as "9.6米  T  2辆", the
		// same format the wheel confirm handler produces.
		if (!StringUtil.isBlank(String.valueOf(map.get("caramount"))) && !String.valueOf(map.get("caramount")).equals("0")) {
			carlength = String.valueOf(map.get("carlength"));
			lenghtunit = String.valueOf(map.get("lenghtunit"));
			cartype = String.valueOf(map.get("cartype"));
			caramount = String.valueOf(map.get("caramount"));
			edittextDelivergoodsCarneed.setText(carlength + lenghtunit + "  " + cartype + "  " + caramount + "辆");
		}

		// Start and end are shown as unit.city.county, and submitData later sends this whole text
		// as begincity and endcity.
		textviewDelivergoodsStarting.setText(map.get("beginunit") + "." + map.get("begincity") + "." + map.get("begincounty"));
		edittextDelivergoodsEnding.setText(map.get("endunit") + "." + map.get("endcity") + "." + map.get("endcounty"));

		if (!StringUtil.isBlank(String.valueOf(map.get("weight")))) {
			// The "weight" key holds the weight unit shown in the spinner, while the amount itself
			// comes from "totaltone", matching the keys used in submitData.
			unitOfWeight.setText(String.valueOf(map.get("weight")));
		}
		if (!StringUtil.isBlank(String.valueOf(map.get("carriageunit")))) {
			unitOfPrice.setText(String.valueOf(map.get("carriageunit")));
		}
		if (!StringUtil.isBlank(String.valueOf(map.get("endmobile")))) {
			edittextDelivergoodsTel.setText(String.valueOf(map.get("endmobile")));
		}
		if (!StringUtil.isBlank(String.valueOf(map.get("carriage")))) {
			edittextDelivergoodsPrice.setText(String.valueOf(map.get("carriage")));
		}
		if (!StringUtil.isBlank(String.valueOf(map.get("volume")))) {
			edittextDelivergoodsCube.setText(String.valueOf(map.get("volume")));
		}
		if (!StringUtil.isBlank(String.valueOf(map.get("totaltone")))) {
			edittextDelivergoodsKg.setText(String.valueOf(map.get("totaltone")));
		}

		if (!StringUtil.isBlank(String.valueOf(map.get("goodstype")))) {
			goodsname_query.setSelection(String.valueOf(map.get("goodstype")).length());
		}

		// A stored address shows its row directly. The toggle's checked state is left as it is.
		if (!StringUtil.isBlank(String.valueOf(map.get("get_addr")))) {
			takegoodsaddressView.setVisibility(View.VISIBLE);
			edittextDelivergoodsTakegoodsaddress.setText(String.valueOf(map.get("get_addr")));
		}
		if (!StringUtil.isBlank(String.valueOf(map.get("put_addr")))) {
			deliveryaddressView.setVisibility(View.VISIBLE);
			edittextDelivergoodsDeliveryaddress.setText(String.valueOf(map.get("put_addr")));
		}
		if (!StringUtil.isBlank(String.valueOf(map.get("remark")))) {
			reamrk.setText(String.valueOf(map.get("remark")));
		}

	}

	/**
	 * Looks up every form view and wires the listeners. It must run after setContentView.
	 */
	private void findViews() {
		// 货物名称
		goodsname_query = (AutoCompleteTextView) findViewById(R.id.goodsname_query);
		// 车辆需求
		edittextDelivergoodsCarneed = (TextView) findViewById(R.id.edittext_delivergoods_carneed);
		// 出发地
		textviewDelivergoodsStarting = (TextView) findViewById(R.id.textview_delivergoods_starting);
		// 需不需要提货
		toggleButtonDelivergoodsStarting = (ToggleButton) findViewById(R.id.toggleButton_delivergoods_starting);
		// 货物提货地址
		edittextDelivergoodsTakegoodsaddress = (EditText) findViewById(R.id.edittext_delivergoods_takegoodsaddress);
		// 到达地
		edittextDelivergoodsEnding = (TextView) findViewById(R.id.edittext_delivergoods_ending);
		// 需不需要请箱
		imageViewDelivergoodsEnding = (ToggleButton) findViewById(R.id.imageView_delivergoods_ending);
		// 货物请箱地址
		edittextDelivergoodsDeliveryaddress = (EditText) findViewById(R.id.edittext_delivergoods_deliveryaddress);
		// 货物总吨数
		edittextDelivergoodsKg = (EditText) findViewById(R.id.edittext_delivergoods_kg);
		// 货物总体积
		edittextDelivergoodsCube = (EditText) findViewById(R.id.edittext_delivergoods_cube);
		// 价格
		edittextDelivergoodsPrice = (EditText) findViewById(R.id.edittext_delivergoods_price);
		// 手机号码
		edittextDelivergoodsTel = (EditText) findViewById(R.id.edittext_delivergoods_tel);
		// 填写详细信息
		linearlayoutDelivergoodsMore = (LinearLayout) findViewById(R.id.linearlayout_delivergoods_more);
		buttonDelivergoodsMore = (LinearLayout) findViewById(R.id.button_delivergoods_more);
		// 更多
		textviewDelivergoodsMore = (TextView) findViewById(R.id.textview_delivergoods_more);
		imageviewDelivergoodsMore = (ImageView) findViewById(R.id.imageview_delivergoods_more);
		// 备注
		reamrk = (EditText) findViewById(R.id.remark);
		// 保存发货
		buttonDelivergoodsPublish = (Button) findViewById(R.id.button_delivergoods_publish);
		// 选好车，选好发货
		buttonDelivergoodsPublishCars = (Button) findViewById(R.id.button_delivergoods_publish_cars);
		// 货物提货地址
		takegoodsaddressView = (RelativeLayout) findViewById(R.id.takegoodsaddress_view);
		deliveryaddressView = (RelativeLayout) findViewById(R.id.deliveryaddress_view);
		unitOfWeight = (DropDownSpinner) findViewById(R.id.spinner_tab);
		unitOfWeight.setDropDownBackgroundResource(com.dorvevel.dwuliu.R.drawable.spinner_tab_dropdown_bg);

		mAdapter = new RankTabsAdapter(this, 0, getResources().getStringArray(R.array.unit_array));
		unitOfWeight.setAdapter(mAdapter);
		unitOfPrice = (DropDownSpinner) findViewById(R.id.textview_delivergoods_unit);
		unitOfPrice.setDropDownBackgroundResource(com.dorvevel.dwuliu.R.drawable.spinner_tab_dropdown_bg);
		
		// Choosing price-unit position 3 clears and disables the price field. Any other position
		// enables it again, so switching back restores input.
		unitOfPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 第4个价格单位不需要填写价格
				if(arg2==3){
					edittextDelivergoodsPrice.setText("");
					edittextDelivergoodsPrice.setEnabled(false);
				}else{
					edittextDelivergoodsPrice.setEnabled(true);
				}
			}
		});
		
		mAdapter_unit = new RankTabsAdapter(this, 0, getResources().getStringArray(R.array.unit_array2));
		unitOfPrice.setAdapter(mAdapter_unit);

		// Hiding an address row does not clear its text, and submitData sends both address fields
		// whether or not their rows are visible.
		toggleButtonDelivergoodsStarting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isSelect) {
				if (isSelect) {
					takegoodsaddressView.setVisibility(View.VISIBLE);
				} else {
					takegoodsaddressView.setVisibility(View.GONE);
				}
			}
		});

		imageViewDelivergoodsEnding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isSelect) {
				if (isSelect) {
					deliveryaddressView.setVisibility(View.VISIBLE);
				} else {
					deliveryaddressView.setVisibility(View.GONE);
				}
			}
		});

		// All of these route to onClick, which tells them apart by view identity.
		edittextDelivergoodsCarneed.setOnClickListener(this);
		textviewDelivergoodsStarting.setOnClickListener(this);
		imageViewDelivergoodsEnding.setOnClickListener(this);
		buttonDelivergoodsPublish.setOnClickListener(this);
		edittextDelivergoodsEnding.setOnClickListener(this);
		buttonDelivergoodsPublishCars.setOnClickListener(this);
		buttonDelivergoodsMore.setOnClickListener(this);
		initAutoComplete(HISTORY, goodsname_query);
	}

	/**
	 * 初始化AutoCompleteTextView，最多显示10项提示，使用ArrayAdapter适配器
	 * 
	 * @param field
	 *            字段名（读取时固定使用history_gn）
	 * @param auto
	 *            要操作的AutoCompleteTextView
	 */
	private void initAutoComplete(String field, AutoCompleteTextView auto) {
		// 获取SharedPreferences 对象
		SharedPreferences sp = getSharedPreferences(CONFIG_FILES, Context.MODE_PRIVATE);
		// 读取历史记录，以,分割
		String longhistory = sp.getString("history_gn", "");

		// Saved history ends with a comma, and String.split drops trailing empty strings, so
		// "a,b," gives [a, b]. An empty history gives a single empty entry.
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_goodsname_list, hisArrays);
		// For example, with 12 stored names only the first 10 are kept, which are the newest
		// because saveHistory prepends.
		if (hisArrays.length > 10) {
			String[] newArrays = new String[10];
			System.arraycopy(hisArrays, 0, newArrays, 0, 10);
			adapter = new ArrayAdapter<String>(this, R.layout.item_goodsname_list, newArrays);
		}
		auto.setAdapter(adapter);
		// Suggestions start after one typed character.
		auto.setThreshold(1);
		auto.setCompoundDrawablePadding(10);

	}

	/**
	 * 保存当前的录入到sharedPreference。若之前不存在，则插入到首位
	 * 
	 * @param field
	 *            保存在sharedPreference中的字段名
	 * @param auto
	 *            要操作的AutoCompleteTextView
	 */
	private void saveHistory(String field, AutoCompleteTextView auto) {
		String text = auto.getText().toString();
		SharedPreferences sp = getSharedPreferences(CONFIG_FILES, Context.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		// Duplicates are found by substring match on the name plus a comma. With history
		// "apple,pear,", "pear" is not added again, while "fig" makes it "fig,apple,pear,".
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			// After saving, the adapter is rebuilt so the new name appears in suggestions at once.
			sp.edit().putString(HISTORY, sb.toString()).commit();
			initAutoComplete(HISTORY, auto);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == edittextDelivergoodsCarneed) {
			showWheelDialog();
		} else if (v == imageViewDelivergoodsEnding) {

		} else if (v == buttonDelivergoodsPublish) {
			// History is saved before submitGoods validates, so a name is recorded even if the
			// submission is rejected.
			saveHistory(HISTORY, goodsname_query);
			submitGoods();
		} else if (v == textviewDelivergoodsStarting) {
			// Both city pickers open the same search screen with the same flag. Request codes 4
			// and 5 tell onActivityResult which field receives the result.
			Intent intent = new Intent(getApplicationContext(), SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, 4);
		} else if (v == edittextDelivergoodsEnding) {
			Intent intent = new Intent(getApplicationContext(), SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		} else if (v == buttonDelivergoodsPublishCars) {
			// These checks repeat submitGoods' checks because this path submits later from
			// onActivityResult without passing through submitGoods. It therefore neither checks
			// isLoading nor saves history.
			if (StringUtil.isBlank(goodsname_query.getText().toString().trim())) {
				myToast("请先输入货物名称");
				return;
			}
			if (goodsname_query.getText().toString().trim().length() > 40) {
				myToast("货物名称长度不能超过40位");
				return;
			}

			if (StringUtil.isBlank(textviewDelivergoodsStarting.getText().toString())) {
				myToast("请先选择出发地");
				return;
			}
			if (StringUtil.isBlank(edittextDelivergoodsEnding.getText().toString())) {
				myToast("请先选择到达地");
				return;
			}

			if (!StringUtil.isBlank(String.valueOf(edittextDelivergoodsTel.getText()).trim())
					&& !StringUtil.isMobileNum(String.valueOf(edittextDelivergoodsTel.getText()).trim())) {
				myToast("输入收货电话有误");
				return;
			}
			// The car chosen there returns under request code 17 and is sent as fen_userid.
			Intent intent = new Intent(getApplicationContext(), ReleaseCommonlyUsedCarActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSelcetedCars", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 17);
		} else if (v == buttonDelivergoodsMore) {
			// Toggles the detail section, its label and its arrow icon together.
			if (linearlayoutDelivergoodsMore.getVisibility() == View.GONE) {
				linearlayoutDelivergoodsMore.setVisibility(View.VISIBLE);
				textviewDelivergoodsMore.setText("收起");
				imageviewDelivergoodsMore.setBackgroundResource(R.drawable.arrows_up);
			} else {
				linearlayoutDelivergoodsMore.setVisibility(View.GONE);
				textviewDelivergoodsMore.setText("填写详细信息");
				imageviewDelivergoodsMore.setBackgroundResource(R.drawable.arrows_down2);
			}
		}
	}

	/**
	 * The checks run in order, and the first failure shows a toast and stops. The phone number is
	 * optional and is validated only when non-blank.
	 */
	private void submitGoods() {

		if (StringUtil.isBlank(goodsname_query.getText().toString().trim())) {
			myToast("请先输入货物名称");
			return;
		}
		if (goodsname_query.getText().toString().trim().length() > 40) {
			myToast("货物名称长度不能超过40位");
			return;
		}

		if (StringUtil.isBlank(textviewDelivergoodsStarting.getText().toString())) {
			myToast("请先选择出发地");
			return;
		}
		if (StringUtil.isBlank(edittextDelivergoodsEnding.getText().toString())) {
			myToast("请先选择到达地");
			return;
		}

		if (!StringUtil.isBlank(String.valueOf(edittextDelivergoodsTel.getText()).trim())
				&& !StringUtil.isMobileNum(String.valueOf(edittextDelivergoodsTel.getText()).trim())) {
			myToast("输入收货电话有误");
			return;
		}

		if (isLoading) {
			myToast("您点太快了,休息一下！");
			return;
		}
		// Null means no selected car is attached.
		submitData(null);

	}

	/**
	 * Builds the request from the current form state. The car fields hold empty strings unless the
	 * wheel dialog or the prefill set them.
	 */
	private void submitData(JSONArray fen_userid) {

		RequestParams params = new RequestParams();
		params.put("rand_key", rand_key);
		params.put("goodstype", goodsname_query.getText().toString().trim());
		params.put("cartype", cartype);
		params.put("carlength", carlength);
		params.put("lenghtunit", lenghtunit);
		params.put("caramount", caramount);
		params.put("begincity", textviewDelivergoodsStarting.getText().toString());
		params.put("endcity", edittextDelivergoodsEnding.getText().toString());
		params.put("totaltone", edittextDelivergoodsKg.getText().toString());
		params.put("weight", unitOfWeight.getText().toString());
		params.put("volume", edittextDelivergoodsCube.getText().toString());
		params.put("carriage", edittextDelivergoodsPrice.getText().toString());
		params.put("carriageunit", unitOfPrice.getText().toString());
		params.put("endmobile", edittextDelivergoodsTel.getText().toString());
		params.put("remark", reamrk.getText().toString());
		// 经度
		params.put("lng", ScreenLockLocation.getInstance().getLng());
		// 纬度
		params.put("lat", ScreenLockLocation.getInstance().getLat());

		// 提货地址
		params.put("get_addr", edittextDelivergoodsTakegoodsaddress.getText().toString());
		// 请箱地址
		params.put("put_addr", edittextDelivergoodsDeliveryaddress.getText().toString());

		// Only the car-selection path passes an array, holding one JSON object returned by the car
		// screen.
		if (fen_userid != null) {
			params.put("fen_userid", fen_userid);
		}
		// 从重新发布页面跳转才会加这个参数
		if (!StringUtil.isBlank(rebookStr)) {
			params.put("type", 3);
			Map<String, Object> map = converter.convertStringToMap(rebookStr);
			if (map != null) {
				params.put("billno", map.get("billno"));
			}
		} else {
			params.put("type", 1);
		}

		// The response is posted under this tag, which must match the @Subscriber tag on
		// updateSubmitData exactly.
		HttpUtilNew.getInstance().addGoodsList(params, context, "/openapi2/addgoodslist/DeliverGoodsActivity");
	}

	/**
	 * Called when a response is posted under the tag. It closes the goods-detail screen held in a
	 * static field, clears that reference, then finishes this screen.
	 */
	@Subscriber(tag = "/openapi2/addgoodslist/DeliverGoodsActivity")
	private void updateSubmitData(Map<String, Object> map) {

		if (MyGoodsDetaillActivity.myGoodsDetaillActivity != null) {
			MyGoodsDetaillActivity.myGoodsDetaillActivity.finish();
			MyGoodsDetaillActivity.myGoodsDetaillActivity = null;
		}

		this.finish();

	}

	/**
	 * 城市选择或车辆选择后的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled picker leaves its field
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 4) {
				String result = data.getStringExtra("result");
				textviewDelivergoodsStarting.setText(result);
			} else if (requestCode == 5) {
				String result = data.getStringExtra("result");
				edittextDelivergoodsEnding.setText(result);
			} else if (requestCode == 17) {
				// The returned string is parsed as one JSON object and wrapped in a one-element
				// array. If parsing fails, the stack trace is printed and nothing is submitted.
				String result = data.getStringExtra("result");
				try {
					JSONObject jsonOb = new JSONObject(result);
					JSONArray ja = new JSONArray();
					ja.put(jsonOb);
					submitData(ja);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 自定义3个滑动选择器的弹出框
	 */
	private void showWheelDialog() {
		if (cartypeList.length == 0 || carlengthList.length == 0 || caramountList.length == 0) {
		}
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.show();
		// 对象.getWindow()得到和Dialog关联的窗口对象：Window
		Window window = ad.getWindow();

		// 设置居于屏幕底部
		window.setGravity(Gravity.BOTTOM);

		// 设置dialog距离屏幕底部的距离
		WindowManager.LayoutParams params = window.getAttributes();
		params.y = 50;
		window.setAttributes(params);

		// 设置布局
		window.setContentView(R.layout.dialog_imitate_wheel);

		// 通过window对象找控件
		final WheelView WV_01 = (WheelView) window.findViewById(R.id.wheelview_01);
		// Each wheel shows seven rows and wraps around at both ends, one wheel each for type,
		// length and amount.
		final WheelView WV_02 = (WheelView) window.findViewById(R.id.wheelview_02);
		final WheelView WV_03 = (WheelView) window.findViewById(R.id.wheelview_03);

		WV_01.setVisibleItems(7);
		WV_02.setVisibleItems(7);
		WV_03.setVisibleItems(7);

		WV_01.setCyclic(true);
		WV_02.setCyclic(true);
		WV_03.setCyclic(true);

		// 设置适配器
		WV_01.setAdapter(new ArrayWheelAdapter<String>(cartypeList));
		WV_02.setAdapter(new ArrayWheelAdapter<String>(carlengthList));
		WV_03.setAdapter(new ArrayWheelAdapter<String>(caramountList));

		// 找到这两个按钮根据id
		Button button_cancel = (Button) window.findViewById(R.id.button_wheelview_cancel);
		Button button_confirm = (Button) window.findViewById(R.id.button_wheelview_confirm);

		// 确认按钮的点击事件
		button_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 得到最后显示的item的序号，用来取值
				cartype = cartypeList[WV_01.getCurrentItem()];
				String carlengthStr = carlengthList[WV_02.getCurrentItem()];
				if (carlengthStr.endsWith("米") || carlengthStr.endsWith("尺")) {
					carlength = carlengthStr.substring(0, carlengthStr.length() - 1);
					lenghtunit = carlengthStr.substring(carlengthStr.length() - 1, carlengthStr.length());
				}
				caramount = caramountList[WV_03.getCurrentItem()];
				if (caramount.endsWith("辆")) {
					caramount = caramount.substring(0, caramount.length() - 1);
				}
				edittextDelivergoodsCarneed.setText(carlength + lenghtunit + "  " + cartype + "  " + caramount + "辆");
				ad.dismiss();
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	/**
	 * Takes a View so it can act as a click handler, and only finishes the screen.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Matches the register call in onCreate, so the bus no longer delivers to a destroyed
		// screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
