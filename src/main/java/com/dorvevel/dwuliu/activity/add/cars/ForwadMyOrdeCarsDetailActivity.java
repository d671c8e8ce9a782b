/*
 * Shows one vehicle listing fetched from the server by the number passed in the "billno" extra,
 * and lets the user reserve it, call or chat with its poster, file a complaint, or open the
 * poster's profile. onCreate reads the extras and binds the views; onResume calls getData, whose
 * success callback fills the views and stores mobileno, userid and name for the click handlers.
 * Reserving goes through HttpUtilNew with a tag string, and the EventBus subscriber listens on
 * that same tag. It then offers contact options and fetches the listing again. The EventBus
 * registration in onCreate is paired with the unregister in onDestroy.
 */
package com.dorvevel.dwuliu.activity.add.cars;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ComplainsActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.ChooseContactWaysDialog;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.activity.AlertDialog;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import org.apache.http.Header;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ForwadMyOrdeCarsDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_mypublishcars_starting, tv_mypublishcars_ending;// 出发地
																		// -
																		// 目的地
	private TextView goods_detail_tv;// 发货时间
	private TextView cars_want_tv;// 想发货的车辆类型
	private LinearLayout contact_ll;
	private Button start_transport_btn;
	private TextView cars_weight_or_vo_tv;// 载重
	private TextView tvMygoodsTransportCourse;// 预计路程
	private Button makePhoneCall_btn, sendMessage_btn, toReport_btn;// 打电话
	private RelativeLayout myOrderIdRl;
	// 加载头像图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate before any fetch, so displayImage always has options; an empty face URL
	 * falls back to the default avatar.
	 */
	private DisplayImageOptions options;
	private ImageView goods_owner_im;
	private TextView remark_info_tv;
	private TextView g_name_tv;
	private TextView g_iden_tv;
	private TextView my_order_id_tv;
	private TextView goods_adress_tv;
	private TextView get_goods_adress_tv;

	/**
	 * Intent extras, possibly null; when null, billNo stays unset and getData sends no request at
	 * all.
	 */
	private Bundle bundle;
	/**
	 * Sent as "vehicleno" both when fetching and when reserving, and as "billno" to the complaint
	 * screen.
	 */
	private String billNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_goods_detail_forwad);
		// Registered before any reservation can be made, so the tagged subscriber below can
		// receive events for the whole life of the screen.
		EventBus.getDefault().register(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// The extras must be read before initViews, because initViews takes billNo from this
		// bundle.
		bundle = getIntent().getExtras();
		initViews();
		addListener();
	}

	private void initViews() {
		goods_owner_im = (ImageView) findViewById(R.id.goods_owner_im);
		// 货主
		g_name_tv = (TextView) findViewById(R.id.g_name_tv);
		// 货主身份
		g_iden_tv = (TextView) findViewById(R.id.g_iden_tv);
		my_order_id_tv = (TextView) findViewById(R.id.my_order_id_tv);
		// 出发地 -目的地
		tv_mypublishcars_starting = (TextView) findViewById(R.id.tv_mypublishcars_starting);
		tv_mypublishcars_ending = (TextView) findViewById(R.id.tv_mypublishcars_ending);
		// 货物详情
		goods_detail_tv = (TextView) findViewById(R.id.goods_detail_tv);
		cars_want_tv = (TextView) findViewById(R.id.cars_want_tv);
		// 备注信息
		remark_info_tv = (TextView) findViewById(R.id.remark_info_tv);
		// 收货人地址
		goods_adress_tv = (TextView) findViewById(R.id.goods_adress_tv);
		// 发货人地址
		get_goods_adress_tv = (TextView) findViewById(R.id.get_goods_adress_tv);
		goods_adress_tv = (TextView) findViewById(R.id.goods_adress_tv);
		contact_ll = (LinearLayout) findViewById(R.id.contact_ll);
		makePhoneCall_btn = (Button) findViewById(R.id.makePhoneCall_btn);
		sendMessage_btn = (Button) findViewById(R.id.sendMessage_btn);
		toReport_btn = (Button) findViewById(R.id.toReport_btn);

		myOrderIdRl=(RelativeLayout) findViewById(R.id.my_order_id_rl);
		
		tvMygoodsTransportCourse = (TextView) findViewById(R.id.tv_mygoods_transport_course);
		cars_weight_or_vo_tv = (TextView) findViewById(R.id.cars_weight_or_vo_tv);
		start_transport_btn = (Button) findViewById(R.id.start_transport_btn);
		LinearLayout put_ll_lin = (LinearLayout) findViewById(R.id.put_ll);
		// The two address sections are hidden here and nothing in this class shows them again.
		put_ll_lin.setVisibility(View.GONE);
		LinearLayout get_ll = (LinearLayout) findViewById(R.id.get_ll);
		get_ll.setVisibility(View.GONE);
		
		// Hidden until getData decides from the response whether there is a remark to show; the
		// weight row below is handled the same way.
		remark_info_tv.setVisibility(View.GONE);//先隐藏备注

		// The order id row stays hidden for this screen; no code here makes it visible.
		myOrderIdRl.setVisibility(View.GONE);
		
		cars_weight_or_vo_tv.setVisibility(View.GONE);//载重一栏都隐藏了
		if (bundle != null) {
			billNo = bundle.getString("billno");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume, not onCreate, reloads the listing each time the screen returns to
		// the foreground, for example after the dialer, chat or complaint screen.
		getData();
	}

	private void getData() {

		// When this check fails, no request is made and the views keep their previous content.
		if (bShowNetWorkOk()) {
			if (bundle != null) {
				RequestParams params = new RequestParams();
				params.put("vehicleno", billNo);
				HttpUtil.post(this, "/openapi2/getcarsdetail/", params,
						new BaseJsonHttpResponseHandler<Map<String, Object>>() {

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									String rawJsonData, Map<String, Object> errorResponse) {
								myToast(R.string.connect_failure);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
									Map<String, Object> response) {
								// 发货地
								if (response != null && response.get("resid").toString().equals("0")) {
									// Each part goes through String.valueOf, so a missing part
									// appears as the text "null" between the dots.
									tv_mypublishcars_starting.setText(
											String.valueOf(response.get("beginunit")) + "." + String.valueOf(response.get("begincity")) + "." + String.valueOf(response.get("begincounty")));
									tv_mypublishcars_ending.setText(
											String.valueOf(response.get("endunit")) + "." + String.valueOf(response.get("endcity")) + "." + String.valueOf(response.get("endcounty")));
									goods_detail_tv.setText("发车时间：" + response.get("runtime"));
									cars_want_tv.setText("车辆类型：" + response.get("carlength") + response.get("lengthunit") + " " + response.get("cartype"));
									String weight = String.valueOf(response.get("weight"));
									String volume = String.valueOf(response.get("volume"));
									// The row is shown only if weight or volume parses to a
									// nonzero amount. For example, weight "null" and volume "0"
									// both give 0 and hide it, while weight "5" shows it with both
									// values and their units.
									if (StringUtil.isBlank(weight) && StringUtil.isBlank(volume)) {
										cars_weight_or_vo_tv.setVisibility(View.GONE);
									} else {
										if ((toAmount(weight) == 0) && (toAmount(volume) == 0)) {
											cars_weight_or_vo_tv.setVisibility(View.GONE);
										} else {
											cars_weight_or_vo_tv.setVisibility(View.VISIBLE);
											cars_weight_or_vo_tv.setText(
													getResources().getString(R.string.cars_weight) + weight + String.valueOf(response.get("weight_unit")) + " " + volume
															+ String.valueOf(response.get("volume_unit")));
										}
									}
									String remark = String.valueOf(response.get("remark"));
									if (StringUtil.isBlank(remark)) {
										remark_info_tv.setVisibility(View.GONE);
									} else {
										remark_info_tv.setText("备注信息：" + response.get("remark"));
										remark_info_tv.setVisibility(View.VISIBLE);
									}
									imageLoader.displayImage(String.valueOf(response.get("face_url")), goods_owner_im, options);
									// Saved for the click handlers and the contact dialog; until
									// the first successful fetch they keep their default null.
									mobileno = String.valueOf(response.get("mobileno"));
									userid = String.valueOf(response.get("userid"));
									name = String.valueOf(response.get("name"));
									tvMygoodsTransportCourse.setText("里程数:  约" + response.get("transport_course") + "公里");
									String reserve_type = String.valueOf(response.get("reserve_type"));
									if (StringUtil.isBlank(name)) {
										g_name_tv.setText("未知");
									} else {
										g_name_tv.setText(name);
									}
									g_iden_tv.setText("[" + StringUtil.getMyrole(String.valueOf(response.get("myrole"))) + "]");
									// "1" marks the vehicle as already reserved, so the reserve
									// button is disabled and the contact row is shown. Other
									// values leave the button as the layout set it.
									if (reserve_type.equals("1")) {
										start_transport_btn.setText("已预定");
										start_transport_btn.setBackgroundResource(R.drawable.quit_pressed_noclick);
										start_transport_btn.setEnabled(false);
										contact_ll.setVisibility(View.VISIBLE);
									}

								} else if (response != null && response.get("resid").toString().equals("2")) {
									// Request code 1; onActivityResult closes this screen if the
									// alert returns RESULT_OK.
									startActivityForResult(new Intent(ForwadMyOrdeCarsDetailActivity.this, AlertDialog.class)
											.putExtra("msg", String.valueOf(response.get("resmsg"))), 1);
								} else {
									myToast(R.string.connect_failure);
								}
							}

							@Override
							protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
								// Used for both success and failure responses, so either callback
								// receives the JSON as a map built by the converter field.
								Map<String, Object> map = converter.convertStringToMap(rawJsonData);
								return map;
							}
						});
			}
		}
	}

	/**
	 * Blank text and the literal "null" (what String.valueOf gives for a missing key) both count
	 * as 0. Otherwise Double.valueOf parses the text, so "2.5" gives 2.5 and non-numeric text
	 * throws NumberFormatException.
	 */
	private double toAmount(String text) {
		if (StringUtil.isBlank(text) || "null".equals(text)) {
			return 0;
		}
		return Double.valueOf(text);
	}

	/**
	 * Filled only in getData's success callback and read by onClick and chooseContactWay.
	 */
	private String mobileno, userid, name;

	private void addListener() {
		makePhoneCall_btn.setOnClickListener(this);
		sendMessage_btn.setOnClickListener(this);
		toReport_btn.setOnClickListener(this);
		start_transport_btn.setOnClickListener(this);
		goods_owner_im.setOnClickListener(this);
	}

	/**
	 * 返回按钮
	 *
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	private void bookCar(String vehicleno) {
		RequestParams params = new RequestParams();
		params.put("vehicleno", vehicleno);
		// The last argument is the tag string; updateDelLongGoods subscribes with exactly the same
		// string, so the two must be changed together.
		HttpUtilNew.getInstance().reserveVehicleBill(params, context, "/openapi2/reserve_vehicle_bill/ForwadMyOrdeCarsDetailActivity");
	}

	@Subscriber(tag = "/openapi2/reserve_vehicle_bill/ForwadMyOrdeCarsDetailActivity")
	private void updateDelLongGoods(Map<String, Object> response) {
		String mobileno = String.valueOf(response.get("mobileno"));
		chooseContactWay(mobileno);
		getData();
	}

	private void chooseContactWay(final String mobileno) {
		final ChooseContactWaysDialog chooseDialog = new ChooseContactWaysDialog(this);
		chooseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Call opens the dialer with the number filled in, via ACTION_DIAL, so the user
				// still places the call. The message option opens chat keyed by the phone number
				// and the name stored from the last fetch.
				if (v.getId() == R.id.ll_call) {
					chooseDialog.dismiss();
					if (StringUtil.isBlank(mobileno)) {
						myToast("电话号码为空");
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + mobileno));
						startActivity(intent);
					}
				} else if (v.getId() == R.id.ll_sendmsg) {
					chooseDialog.dismiss();
					PraiseSetInterface.intentToChat(ForwadMyOrdeCarsDetailActivity.this, mobileno, name);
				}
			}
		});
		chooseDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.makePhoneCall_btn) {
			// Uses the number saved by the last successful fetch; a blank number only shows a
			// toast.
			if (StringUtil.isBlank(mobileno)) {
				myToast("电话号码为空");
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + mobileno));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.start_transport_btn) {// 预定车辆
			bookCar(billNo);

		} else if (v.getId() == R.id.toReport_btn) {
			Intent intent = new Intent();
			intent.putExtra("userId", userid);
			intent.putExtra("typename", "其它");
			intent.putExtra("billno", billNo);
			intent.setClass(ForwadMyOrdeCarsDetailActivity.this, ComplainsActivity.class);
			startActivity(intent);
		} else if (v == sendMessage_btn) {
			PraiseSetInterface.intentToChat(ForwadMyOrdeCarsDetailActivity.this, userid, name);
		} else if (v.getId() == R.id.goods_owner_im) {
			// Tapping your own avatar does nothing; otherwise the friend profile opens if userid
			// is in the contact list, and the non-friend profile opens if it is not.
			if (!MyApplication.getInstance().getUserName().equals(userid)) {
				if (MyApplication.getInstance().getContactList().containsKey(userid)) {
					Intent intent = new Intent(ForwadMyOrdeCarsDetailActivity.this, FriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ForwadMyOrdeCarsDetailActivity.this, NoFriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userid);
					startActivity(intent);
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity that returns RESULT_OK closes this screen, not only the alert started
		// with request code 1.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the superclass tears down, so no tagged reservation event reaches a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
