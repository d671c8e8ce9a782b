/*
 * Shows and edits a user's real-name verification data. The map passed in the launching intent's
 * "map" extra fills the name, ID number and plate fields, picks the highlighted role and feeds a
 * grid of verification items. Tapping a role icon calls chooseMyRole, which swaps the icons, the
 * adapter flag and the plate row. Tapping the plate prefix opens a two-wheel picker, and save runs
 * submit, which checks the fields and then posts them. An EventBus subscription, live from
 * onCreate until onDestroy, patches an item's url_path when another screen reports a new remote
 * address, so certifiedList is shared by the grid adapter, the click handler and that subscriber.
 */
package com.dorvevel.dwuliu.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.CertificationActivity;
import com.dorvevel.dwuliu.adapter.CertifiedCenterAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.db.DataManager;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SerializableMap;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.view.MyGridView;
import com.dorvevel.dwuliu.widget.wheel.ArrayWheelAdapter;
import com.dorvevel.dwuliu.widget.wheel.WheelView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 实名认证资料
 * */
@SuppressLint("SdCardPath")
public class MyAuthenticationActivity extends BaseActivity {

	/**
	 * Log tag used by onActivityResult.
	 */
	String TAG = "MyUserInfoActivity";

	private DisplayImageOptions options;
	private CertifiedCenterAdapter certifiedAdapter;

	/**
	 * Second wheel of the plate picker; its selected letter is appended to the chosen province to
	 * form the plate prefix.
	 */
	private String[] Letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Parses raw JSON replies into maps in the submit request's parseResponse.
	 */
	protected MessageConverter converter = new JsonMessageConverter();

	/**
	 * Role markers: chooseMyRole makes one of these four visible and sets the other three to
	 * INVISIBLE, so they keep their layout space.
	 */
	private ImageView iv_carowner, iv_huozhu, iv_huodai, iv_siji;
	// 认证资料
	private MyGridView accountCertificationList;
	private Button save;
	/**
	 * The plate is edited in two parts: carNumberBefore holds the two-character prefix picked from
	 * the wheels and carNumberAfters holds the rest; submitData joins them.
	 */
	private EditText inputName, inputIdCard, carNumberAfters;
	private ImageView arowners, huoowners, siji, huodai;
	private TextView carNumberBefore;
	/**
	 * Province abbreviations from DataManager, shown on the first picker wheel; loaded by
	 * initData.
	 */
	private String[] provinces;
	/**
	 * Verification entries from the "auditing" key; the same list object is handed to the adapter,
	 * so in-place edits reach it.
	 */
	private ArrayList<HashMap<String, Object>> certifiedList;

	/**
	 * Current role code: "car", "bill", "driver", "forwarders", or whatever text the server sent;
	 * submit and submitData read it.
	 */
	private String m_role;

	/**
	 * Map unwrapped from the intent extra; its checkresult decides whether saving is allowed.
	 */
	private Map<String, Object> serverResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authentication);

		// Registered before the views are set up so the updateRemoteUrl subscriber receives events
		// for the whole life of the screen; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// initView must run before initData, which fills the views found here and calls
		// chooseMyRole on them.
		initView();

		initData();

	}

	private void initData() {

		DataManager dataManager = DataManager.getInstance(context);
		provinces = dataManager.getProvince();

		// Expects the launching intent to carry a SerializableMap under "map"; getExtras() and the
		// cast assume it is present.
		SerializableMap serializableMap = (SerializableMap) getIntent()
				.getExtras().get("map");
		serverResponse = serializableMap.getMap();

		if (serverResponse != null) {

			certifiedList = (ArrayList<HashMap<String, Object>>) serverResponse
					.get("auditing");

			// Flag 0 here is the flag chooseMyRole uses for "car" and "driver"; the chooseMyRole
			// call below resets it from the server's role.
			certifiedAdapter = new CertifiedCenterAdapter(
					MyAuthenticationActivity.this, certifiedList, 0);
			accountCertificationList.setAdapter(certifiedAdapter);
			accountCertificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each entry must hold auditing_name, typename, url_path and checkresult,
					// since toString() is called on every one of them.
					HashMap<String, Object> dataMap = certifiedList
							.get(position);
					String strVerifyName = dataMap.get(
							"auditing_name").toString();
					Intent intent = new Intent();
					intent.setClass(MyAuthenticationActivity.this,
							CertificationActivity.class);
					intent.putExtra(CommKey.key_name, strVerifyName);
					intent.putExtra(CommKey.type_name,
							dataMap.get("typename")
									.toString());
					intent.putExtra(CommKey.url_path, dataMap.get("url_path")
							.toString());
					intent.putExtra(CommKey.check_result, dataMap.get("checkresult")
							.toString());

					MyAuthenticationActivity.this.startActivity(intent);
				}
			});

			// String.valueOf turns a missing role into the text "null", which chooseMyRole stores
			// but which matches no branch, so no role is highlighted.
			chooseMyRole(String.valueOf(serverResponse.get("myrole")));

			// String.valueOf turns a missing value into the text "null", which is not blank, so a
			// missing value is skipped before the blank check.
			if (serverResponse.get("cardname") != null
					&& !StringUtil.isBlank(String.valueOf(serverResponse
					.get("cardname")))) {
				inputName.setText(String.valueOf(serverResponse.get("cardname")));
			}

			if (serverResponse.get("cardno") != null && !StringUtil
					.isBlank(String.valueOf(serverResponse.get("cardno")))) {
				inputIdCard.setText(String.valueOf(serverResponse.get("cardno")));
			}

			if (serverResponse.get("platenumber") != null
					&& !StringUtil.isBlank(String.valueOf(serverResponse
					.get("platenumber")))) {
				String carPlateNumber = String.valueOf(serverResponse
						.get("platenumber"));
				// Splits after two characters: "京A12345" gives prefix "京A" and remainder "12345".
				if (carPlateNumber.length() > 2) {
					carNumberBefore.setText(carPlateNumber.substring(0, 2));
					carNumberAfters.setText(carPlateNumber.substring(2,
							carPlateNumber.length()));
				} else {
					carNumberBefore.setText(carPlateNumber.substring(0, 2));
					carNumberAfters.setText("");
				}
			}

			// A checkresult of "1" greys out and disables save, so submit cannot be reached by
			// tapping it.
			if (String.valueOf(serverResponse.get("checkresult")).equals("1")) {
				save.setBackgroundResource(R.drawable.quit_pressed_noclick);
				save.setEnabled(false);
			}
		}

	}

	private void selectCarNumber() {
		// provinces is filled by initData; calling it again also rebuilds the adapter and refills
		// the fields from the same intent map.
		if (provinces == null) {
			initData();
		}

		final AlertDialog ad = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is set, so the custom wheel layout
		// replaces the AlertDialog's own layout instead of being overwritten on show.
		ad.show();
		Window window = ad.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		// With BOTTOM gravity, y lifts the dialog 50 pixels above the bottom edge.
		params.y = 50;
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_imitate_wheel);

		final WheelView WV_01 = (WheelView) window
				.findViewById(R.id.wheelview_01);
		final WheelView WV_02 = (WheelView) window
				.findViewById(R.id.wheelview_02);
		final WheelView WV_03 = (WheelView) window
				.findViewById(R.id.wheelview_03);

		// Only two wheels are used: provinces on the first and letters on the third; both wrap
		// around and show seven rows.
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
			@Override
			public void onClick(View v) {
				// getCurrentItem indexes straight into the arrays given to the two wheel adapters,
				// so each array must stay the one its wheel was built with.
				String currentProvince = provinces[WV_01.getCurrentItem()];
				String currentLetter = Letters[WV_03.getCurrentItem()];
				// Trimmed so stray spaces in the province data do not end up in the submitted
				// plate.
				carNumberBefore.setText(currentProvince.trim()
						+ currentLetter.trim());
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

	// 消息格式：typename + "!@#$" + 远程地址
	@Subscriber(tag = "updateRemoteUrl")
	private void updateImageUrl(final String updateInfo) {
		if (updateInfo != null) {
			// Splits at the first separator, and the +4 skips its four characters:
			// "idcard!@#$remote/path" gives type "idcard" and address "remote/path".
			String typeName = updateInfo.substring(0, updateInfo.indexOf("!@#$"));
			String remoteUrl = updateInfo.substring(updateInfo.indexOf("!@#$") + 4);
			upadteCertifiedList(typeName, remoteUrl);
		}
	}

	private void upadteCertifiedList(String typeName, String remoteUrl) {
		// Does nothing until initData has built a non-empty certifiedList.
		if (typeName == null || remoteUrl == null || certifiedList == null || certifiedList.size() == 0) {
			return;
		}

		// Only the first entry whose typename matches is updated; the loop stops there.
		for (int i = 0; i < certifiedList.size(); i++) {
			HashMap<String, Object> dataMap = certifiedList.get(i);
			if (dataMap != null && dataMap.get("typename").toString().equals(typeName)) {
				dataMap.put("url_path", remoteUrl);
				// set() stores back the same map that was already changed in place.
				certifiedList.set(i, dataMap);
				break;
			}
		}
	}

	private void initView() {

		iv_carowner = (ImageView) findViewById(R.id.iv_aut_carowners);
		iv_huozhu = (ImageView) findViewById(R.id.iv_aut_shipper);
		iv_huodai = (ImageView) findViewById(R.id.iv_aut_forwarder);
		iv_siji = (ImageView) findViewById(R.id.iv_aut_driver);

		inputName = (EditText) findViewById(R.id.input_name);
		inputIdCard = (EditText) findViewById(R.id.input_idCard);

		// 车主
		arowners = (ImageView) findViewById(R.id.iv_carowners);
		arowners.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseMyRole("car");
			}
		});
		huoowners = (ImageView) findViewById(R.id.iv_huoowners);
		huoowners.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseMyRole("bill");
			}
		});
		// 司机
		siji = (ImageView) findViewById(R.id.iv_siji);
		siji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseMyRole("driver");
			}
		});
		// 货代
		huodai = (ImageView) findViewById(R.id.iv_huodai);
		huodai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseMyRole("forwarders");
			}
		});

		carNumberBefore = (TextView) findViewById(R.id.carPlatenumberBefore);
		// Default prefix until the server's plate or the picker overwrites it.
		carNumberBefore.setText("京A");
		carNumberBefore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCarNumber();
			}
		});
		carNumberAfters = (EditText) findViewById(R.id.carPlatenumberAfter);

		save = (Button) findViewById(R.id.btn_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// 认证资料
		accountCertificationList = (MyGridView) findViewById(R.id.tv_account_certification_lis);

	}

	/**
	 * Validates the name, then the ID number, then, for "car" and "driver" only, both plate parts,
	 * with a toast for the first blank one; submitData runs only when all required fields are
	 * filled.
	 */
	private void submit() {

		if (serverResponse != null) {
			if (String.valueOf(serverResponse.get("checkresult")).equals("1")) {
				ToastUtil.showMessage(context, "审核通过的不允许修改");
			}
		}

		if (StringUtil.isBlank(inputName.getText().toString())) {
			ToastUtil.showMessage(context, "请先输入姓名");
		} else if (StringUtil.isBlank(inputIdCard.getText().toString())) {
			ToastUtil.showMessage(context, "请先输入身份证号");
		} else {
			// 如果车主 司机 要完善车牌
			if (m_role.equals("car") || m_role.equals("driver")) {
				String mShort = carNumberBefore.getText().toString().trim();
				String mNumber = carNumberAfters.getText().toString().trim();
				if (StringUtil.isBlank(mShort) || StringUtil.isBlank(mNumber)) {
					myToast("请完善车牌信息");
				} else {
					submitData();
				}
			} else {
				submitData();
			}
		}

	}

	private void chooseMyRole(String myRole) {
		// m_role is assigned before the blank check, so a blank role still replaces the previous
		// one.
		m_role = myRole;

		if (StringUtil.isBlank(myRole)) {
			return;
		} else if (myRole.equals("car")) {
			// Each role branch highlights its own icon, resets the other three to their normal
			// images, sets the adapter flag (0 for "car" and "driver", 1 for "bill" and
			// "forwarders") and redraws the grid.
			arowners.setImageResource(R.drawable.owners_img);
			huoowners.setImageResource(R.drawable.shipper_normal_img);
			siji.setImageResource(R.drawable.deliver_normal_img);
			huodai.setImageResource(R.drawable.forwarder_normal_img);
			certifiedAdapter.setFlag(0);
			certifiedAdapter.notifyDataSetChanged();
			// The plate row is visible only for the roles whose plate submit checks.
			findViewById(R.id.carnumberView).setVisibility(View.VISIBLE);

			iv_carowner.setVisibility(View.VISIBLE);
			iv_huozhu.setVisibility(View.INVISIBLE);
			iv_huodai.setVisibility(View.INVISIBLE);
			iv_siji.setVisibility(View.INVISIBLE);

		} else if (myRole.equals("bill")) {
			huoowners.setImageResource(R.drawable.shipper_img);
			arowners.setImageResource(R.drawable.owners_normal_img);
			siji.setImageResource(R.drawable.deliver_normal_img);
			huodai.setImageResource(R.drawable.forwarder_normal_img);
			certifiedAdapter.setFlag(1);
			certifiedAdapter.notifyDataSetChanged();
			findViewById(R.id.carnumberView).setVisibility(View.GONE);

			iv_carowner.setVisibility(View.INVISIBLE);
			iv_huozhu.setVisibility(View.VISIBLE);
			iv_huodai.setVisibility(View.INVISIBLE);
			iv_siji.setVisibility(View.INVISIBLE);

		} else if (myRole.equals("driver")) {
			siji.setImageResource(R.drawable.deliver_img);
			huodai.setImageResource(R.drawable.forwarder_normal_img);
			arowners.setImageResource(R.drawable.owners_normal_img);
			huoowners.setImageResource(R.drawable.shipper_normal_img);
			certifiedAdapter.setFlag(0);
			certifiedAdapter.notifyDataSetChanged();
			findViewById(R.id.carnumberView).setVisibility(View.VISIBLE);

			iv_carowner.setVisibility(View.INVISIBLE);
			iv_huozhu.setVisibility(View.INVISIBLE);
			iv_huodai.setVisibility(View.INVISIBLE);
			iv_siji.setVisibility(View.VISIBLE);

		} else if (myRole.equals("forwarders")) {
			huodai.setImageResource(R.drawable.forwarder_img);
			huoowners.setImageResource(R.drawable.shipper_normal_img);
			arowners.setImageResource(R.drawable.owners_normal_img);
			siji.setImageResource(R.drawable.deliver_normal_img);
			certifiedAdapter.setFlag(1);
			certifiedAdapter.notifyDataSetChanged();
			findViewById(R.id.carnumberView).setVisibility(View.GONE);

			iv_carowner.setVisibility(View.INVISIBLE);
			iv_huozhu.setVisibility(View.INVISIBLE);
			iv_huodai.setVisibility(View.VISIBLE);
			iv_siji.setVisibility(View.INVISIBLE);
		}
	}

	// 提交实名认证信息
	private void submitData() {
		// bShowNetWorkOk comes from BaseActivity; when it returns false nothing is sent.
		if (bShowNetWorkOk()) {
			// The loading dialog is dismissed in both onFailure and onSuccess.
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("cardname", inputName.getText().toString());
			params.put("cardno", inputIdCard.getText().toString());
			// The plate is always sent as prefix plus remainder, even for roles whose plate row is
			// hidden.
			params.put("platenumber",
					carNumberBefore.getText().toString()
							+ carNumberAfters.getText().toString());
			params.put("myrole", m_role);

			HttpUtil.post(this, "/openapi2/auth_updateuserinfo/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							// A duration of 0 is Toast.LENGTH_SHORT.
							Toast.makeText(getApplicationContext(),
									R.string.connect_failure, 0).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							// Hands the raw reply and this activity to HttpUtil.isSuccess.
							HttpUtil.isSuccess(rawJsonResponse,
									MyAuthenticationActivity.this, true);
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// Runs for both success and failure replies, so both callbacks receive
							// the JSON already converted to a map.
							return converter
									.convertStringToMap(rawJsonData);
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.e(TAG, "onActivityResult");
	}

	/**
	 * Public with a View parameter so it can serve as an android:onClick handler.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops EventBus from delivering events to this finished screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
