/*
 * Shows the detail of one freight bill and lets the viewer call or chat with its owner, report it,
 * take the order, start transport or leave an evaluation. Each request goes through HttpUtilNew
 * with an EventBus tag, and the reply arrives at the @Subscriber method carrying that same tag.
 * updateGetData fills the views and stores the reply in map. It also sets the action button's
 * label, background and enabled flag. onClick then picks its branch from that label, so the label
 * serves as the bill's state. getData runs on every onResume and again after taking the order or
 * starting transport, so the button always reflects the latest server state.
 */
package com.dorvevel.dwuliu.activity.add.goods;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ComplainsActivity;
import com.dorvevel.dwuliu.activity.EvaluationActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.ChooseContactWaysDialog;
import com.dorvevel.dwuliu.dialog.OrderDialog;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 货源详情
 */
public class MyOrderGoodsDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Shared loader used to fetch the owner's avatar into goods_owner_im with the options built in
	 * onCreate.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView goods_owner_im;
	private TextView g_name_tv, g_iden_tv, my_order_id_tv, tv_mypublishcars_time, tv_mypublishcars_starting, tv_mypublishcars_ending, tvMypublishcarsCarriage, goods_detail_tv, cars_want_tv, remark_info_tv, goods_adress_tv, get_goods_adress_tv;
	private TextView tvMygoodsTransportCourse;
	private LinearLayout contact_ll, put_ll, get_ll;
	/**
	 * Intent extras. When they are null, no bill number or header is set and getData sends no
	 * request.
	 */
	private Bundle bundle;
	private DisplayImageOptions options;
	/**
	 * billNo comes only from the extras, while mobileno, userid and name are overwritten from each
	 * detail reply.
	 */
	private String mobileno, userid, billNo, name;
	private Button toReport_btn, sendMessage_btn, makePhoneCall_btn, start_transport_btn;
	private Dialog dialog;
	private OrderDialog orderDialog;
	/**
	 * Last detail reply. It stays null until the first reply arrives, and until then the "接单"
	 * branch of onClick does nothing.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_goods_detail);

		// Registration comes before getData, which first runs in onResume, so replies posted under
		// this activity's tags can reach the subscribers. onDestroy undoes it.
		EventBus.getDefault().register(this);

		// Avatars are cached in memory and on disk, and the default avatar is shown when the URL
		// is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		bundle = this.getIntent().getExtras();
		initViews();
		addListener();
	}

	/**
	 * 组件初始化
	 * */
	private void initViews() {
		goods_owner_im = (ImageView) findViewById(R.id.goods_owner_im);
		g_name_tv = (TextView) findViewById(R.id.g_name_tv);
		g_iden_tv = (TextView) findViewById(R.id.g_iden_tv);
		my_order_id_tv = (TextView) findViewById(R.id.my_order_id_tv);
		tv_mypublishcars_time = (TextView) findViewById(R.id.tv_mypublishcars_time);
		tv_mypublishcars_starting = (TextView) findViewById(R.id.tv_mypublishcars_starting);
		tv_mypublishcars_ending = (TextView) findViewById(R.id.tv_mypublishcars_ending);
		tvMypublishcarsCarriage = (TextView) findViewById(R.id.tv_mypublishcars_carriage);
		goods_detail_tv = (TextView) findViewById(R.id.goods_detail_tv);
		cars_want_tv = (TextView) findViewById(R.id.cars_want_tv);
		remark_info_tv = (TextView) findViewById(R.id.remark_info_tv);
		put_ll = (LinearLayout) findViewById(R.id.put_ll);
		get_ll = (LinearLayout) findViewById(R.id.get_ll);
		goods_adress_tv = (TextView) findViewById(R.id.goods_adress_tv);
		get_goods_adress_tv = (TextView) findViewById(R.id.get_goods_adress_tv);
		goods_adress_tv = (TextView) findViewById(R.id.goods_adress_tv);

		makePhoneCall_btn = (Button) findViewById(R.id.makePhoneCall_btn);
		sendMessage_btn = (Button) findViewById(R.id.sendMessage_btn);
		toReport_btn = (Button) findViewById(R.id.toReport_btn);
		/* 开始运输 */
		start_transport_btn = (Button) findViewById(R.id.start_transport_btn);
		tvMygoodsTransportCourse = (TextView) findViewById(R.id.tv_mygoods_transport_course);

		contact_ll = (LinearLayout) findViewById(R.id.contact_ll);
		// The "type" extra only sets the first state of the contact row and button label;
		// updateGetData replaces both once the detail arrives.
		if (bundle != null) {
			// 订单号
			billNo = bundle.getString("billno");
			userid = bundle.getString("userid");
			my_order_id_tv.setText("运单号：" + billNo);

			// String.valueOf turns a missing "type" into the text "null", so a bundle without it
			// takes the else branch.
			if (String.valueOf(bundle.get("type")).equals("showContact")) {
				contact_ll.setVisibility(View.VISIBLE);
				start_transport_btn.setText("开始运输");
			} else {
				contact_ll.setVisibility(View.GONE);
				start_transport_btn.setText("接单");
			}
		}
		// 已登录聊天时处理会话
		if (bundle != null && DemoHXSDKHelper.getInstance().isLogined()) {
			// 获取当前会话，本地数据库操作
			EMConversation conversation = EMChatManager.getInstance().getConversationByType(String.valueOf(bundle.getString("userId")), EMConversation.EMConversationType.Chat);
			// 把此会话的未读数置为0
			conversation.markAllMessagesAsRead();
		}

	}

	/**
	 * 添加监听
	 * */
	private void addListener() {
		makePhoneCall_btn.setOnClickListener(this);
		sendMessage_btn.setOnClickListener(this);
		toReport_btn.setOnClickListener(this);
		start_transport_btn.setOnClickListener(this);
		goods_owner_im.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is fetched again each time the screen returns to the foreground, for example
		// after coming back from the evaluation screen.
		getData();
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The phone button only opens the dialer with the number filled in; the user still places
		// the call.
		if (v.getId() == R.id.makePhoneCall_btn) {
			if (StringUtil.isBlank(mobileno)) {
				myToast("电话号码为空");
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + mobileno));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.sendMessage_btn) {
			PraiseSetInterface.intentToChat(this, userid, name);
		} else if (v.getId() == R.id.toReport_btn) {
			// Opens the complaint screen for this bill, with the complaint type preset to "其它".
			Intent intent = new Intent();
			intent.putExtra("userId", userid);
			intent.putExtra("typename", "其它");
			intent.putExtra("billno", billNo);
			intent.setClass(this, ComplainsActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.start_transport_btn) {
			// Without a bill number none of the button's actions can address a bill, so only the
			// toast is shown.
			if (StringUtil.isBlank(billNo)) {
				myToast("运输失败...");
			} else {
				// 我要评价
				if (start_transport_btn.getText().toString().equals("我要评价")) {
					Intent intent = new Intent(this, EvaluationActivity.class);
					intent.putExtra("billno", billNo);
					intent.putExtra("roles", "car");
					startActivity(intent);
				} else if (start_transport_btn.getText().toString().equals("已评价")) {
					ToastUtil.showMessage(getApplicationContext(), "无须再次评价");
				} else if (start_transport_btn.getText().toString().equals("开始运输")) {
					startTransportDialog();
				} else if (start_transport_btn.getText().toString().equals("接单") && map != null) {
					orderDialog = new OrderDialog(this, map);
					orderDialog.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Validation keeps the dialog open on bad input. A blank price shows
							// the input_price string, and a price rejected by regex_Money shows an
							// error. Only a valid price sends the order, using the bill number
							// from map, and closes the dialog.
							String price = orderDialog.getPriceText();
							if (StringUtil.isBlank(price)) {
								Toast.makeText(context, context.getResources().getString(R.string.input_price), Toast.LENGTH_SHORT).show();
							} else {
								if (!StringUtil.regex_Money(price)) {
									myToast("输入的金额不合法");
								} else {
									order(String.valueOf(map.get("billno")), price);
									orderDialog.dismiss();
								}
							}
						}
					});
					orderDialog.show();
				}
			}
		} else if (v.getId() == R.id.goods_owner_im) {
			// Tapping your own avatar does nothing. A user in the contact list opens the friend
			// profile, and anyone else opens the non-friend profile.
			if (!(MyApplication.getInstance().getUserName().equals(userid))) {
				if (MyApplication.getInstance().getContactList().containsKey(userid)) {
					Intent intent = new Intent(this, FriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, NoFriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userid);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * notifyDialog
	 * */
	private void startTransportDialog() {
		// The OK button calls startTransport before dismissing. The reply is handled in
		// updateStartTransport.
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定开始运输吗？");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}

		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startTransport(billNo);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 车主提单时，匹配货源中单匹配接口
	 * */
	private void order(String billNo, String carMoney) {
		RequestParams params = new RequestParams();
		params.put("billno", billNo);
		params.put("car_money", carMoney);
		// The unit is always sent empty. The tag routes the reply to updateOrder.
		params.put("unit", "");
		HttpUtilNew.getInstance().singlebillDisUserMobile(params, context, "/openapi2/singlebill_dis_user_mobile/MyOrderGoodsDetailActivity");
	}

	/**
	 * 车主提单时，匹配货源中单匹配接口【返回】
	 * */
	@Subscriber(tag = "/openapi2/singlebill_dis_user_mobile/MyOrderGoodsDetailActivity")
	private void updateOrder(Map<String, Object> map) {
		// This local mobileno is the number from the order reply, not the field. It is passed to
		// the contact chooser, and getData then refreshes the button state.
		String mobileno = String.valueOf(map.get("mobileno"));
		chooseContactWay(mobileno);
		getData();

	}

	// 选择联系方式
	private void chooseContactWay(final String mobileno) {
		final ChooseContactWaysDialog chooseDialog = new ChooseContactWaysDialog(this);
		chooseDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both choices dismiss the chooser first. Calling then reuses the blank-number
				// check from onClick, and messaging opens the chat with the current userid and
				// name.
				if (v.getId() == R.id.ll_call) {
					chooseDialog.dismiss();
					if (StringUtil.isBlank(mobileno)) {
						myToast("电话号码为空");
					} else {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.DIAL");
						intent.setData(Uri.parse("tel:" + mobileno));
						startActivity(intent);
					}
				} else if (v.getId() == R.id.ll_sendmsg) {
					chooseDialog.dismiss();
					PraiseSetInterface.intentToChat(MyOrderGoodsDetailActivity.this, userid, name);
				}
			}
		});
		chooseDialog.show();
	}

	/**
	 * 获取货源详情
	 * */
	private void getData() {
		if (bundle != null) {
			RequestParams params = new RequestParams();
			// The bill number is read from the bundle again instead of from billNo. The tag routes
			// success to updateGetData and failure to updateGetData2.
			params.put("billno", bundle.getString("billno"));
			HttpUtilNew.getInstance().getGoodsDetail(params, context, "/openapi2/getgoodsdetail/MyOrderGoodsDetailActivity");
		}
	}

	/**
	 * 获取货源详情【返回】
	 * */
	@Subscriber(tag = "/openapi2/getgoodsdetail/MyOrderGoodsDetailActivity")
	private void updateGetData(Map<String, Object> map2) {
		// The reply is kept so that the "接单" branch can pass it to OrderDialog and read its
		// billno.
		map = map2;
		tv_mypublishcars_time.setText(String.valueOf(map.get("pubtime")));
		// The three parts are joined with dots; for example beginunit "A", begincity "B" and
		// begincounty "C" give "A.B.C".
		tv_mypublishcars_starting.setText(String.valueOf(map.get("beginunit")) + "." + map.get("begincity") + "." + map.get("begincounty"));
		tv_mypublishcars_ending.setText(String.valueOf(map.get("endunit")) + "." + map.get("endcity") + "." + map.get("endcounty"));
		String good_detail = "货物详情：" + map.get("goodstype");
		// Weight is appended only when StringUtil.num accepts the value and it is not zero.
		// parseDouble runs only after num passes. For example totaltone "12.5" adds " 12.5"
		// followed by the weight field, while "0" adds nothing.
		if (StringUtil.num(String.valueOf(map.get("totaltone"))) && Double.parseDouble(String.valueOf(map.get("totaltone"))) != 0) {
			good_detail += " " + String.valueOf(map.get("totaltone")) + map.get("weight");
		}
		if (StringUtil.num(String.valueOf(map.get("volume"))) && Double.parseDouble(String.valueOf(map.get("volume"))) != 0) {
			good_detail += " " + String.valueOf(map.get("volume")) + "立方";
		}
		goods_detail_tv.setText(good_detail);
		// A zero or non-numeric carriage leaves the view's visibility untouched. The value -1
		// shows the price as negotiable, and any other value shows the amount followed by its
		// unit.
		if (StringUtil.num(String.valueOf(map.get("carriage"))) && Double.parseDouble(String.valueOf(map.get("carriage"))) != 0) {
			tvMypublishcarsCarriage.setVisibility(View.VISIBLE);
			if (Double.parseDouble(String.valueOf(map.get("carriage"))) == -1) {
				tvMypublishcarsCarriage.setText("意向价格：价格面议");
			} else {
				tvMypublishcarsCarriage.setText("意向价格：" + map.get("carriage") + map.get("carriageunit"));
			}
		}
		tvMygoodsTransportCourse.setText("里程数:  约" + map.get("transport_course") + "公里");

		String caraMount = String.valueOf(map.get("caramount"));
		// A blank or "0" car amount shows "无". Otherwise the length, its unit, the car type and
		// the count are listed.
		if (StringUtil.isBlank(caraMount) || caraMount.equals("0")) {
			cars_want_tv.setText("车辆需求：无");
		} else {
			cars_want_tv.setText("车辆需求：" + map.get("carlength") + map.get("lenghtunit") + " " + map.get("cartype") + " " + map.get("caramount") + " 辆");
		}

		if (StringUtil.isBlank(String.valueOf(map.get("remark")))) {
			remark_info_tv.setVisibility(View.GONE);
		} else {
			remark_info_tv.setVisibility(View.VISIBLE);
			remark_info_tv.setText("备注信息：" + map.get("remark"));
		}

		// 有装货地址时显示，否则隐藏
		if (!StringUtil.isBlank(String.valueOf(map.get("put_addr")))) {
			put_ll.setVisibility(View.VISIBLE);
			goods_adress_tv.setText(String.valueOf(map.get("put_addr")));
		} else {
			put_ll.setVisibility(View.GONE);
		}
		// 有收货地址时显示，否则隐藏
		if (!StringUtil.isBlank(String.valueOf(map.get("get_addr")))) {
			get_ll.setVisibility(View.VISIBLE);
			get_goods_adress_tv.setText(String.valueOf(map.get("get_addr")));
		} else {
			get_ll.setVisibility(View.GONE);
		}

		imageLoader.displayImage(String.valueOf(map.get("face_url")), goods_owner_im, options);
		// The name is kept for the chat calls made from onClick and the contact chooser.
		name = String.valueOf(map.get("name"));
		if (StringUtil.isBlank(name))
			g_name_tv.setText("未知");
		else
			g_name_tv.setText(name);

		// The role text comes from StringUtil.getMyrole and is shown in square brackets.
		g_iden_tv.setText("[" + StringUtil.getMyrole(String.valueOf(map.get("myrole"))) + "]");
		mobileno = String.valueOf(map.get("mobileno"));
		userid = String.valueOf(map.get("userid"));

		// 单子状态
		String billStatus = String.valueOf(map.get("billstatus"));

		// 中单人userid
		String touserid = String.valueOf(map.get("touserid"));
		// For a closed deal, only the user whose id equals touserid gets an active button. If
		// assessment_car_to_bill is "1", the button shows "已评价". A verify_time enables "我要评价". A
		// shipping_time alone shows "我要评价" disabled. With none of these, the button offers "开始运输".
		// Every other viewer sees a disabled "已成交".
		if (billStatus.equals("已成交")) {
			contact_ll.setVisibility(View.VISIBLE);
			if (touserid.equals(SharedPreferencesUtil.readUserid(context))) {
				if (String.valueOf(map.get("assessment_car_to_bill")).equals("1")) {
					start_transport_btn.setText("已评价");
					start_transport_btn.setBackgroundResource(R.drawable.quit_btn_selector);
					start_transport_btn.setEnabled(true);
				} else if (!StringUtil.isBlank(String.valueOf(map.get("verify_time")))) {
					start_transport_btn.setText("我要评价");
					start_transport_btn.setBackgroundResource(R.drawable.quit_btn_selector);
					start_transport_btn.setEnabled(true);
				} else if (!StringUtil.isBlank(String.valueOf(map.get("shipping_time")))) {
					start_transport_btn.setText("我要评价");
					start_transport_btn.setBackgroundResource(R.drawable.quit_pressed_noclick);
					start_transport_btn.setEnabled(false);
				} else {
					start_transport_btn.setText("开始运输");
					start_transport_btn.setBackgroundResource(R.drawable.login_btn_selector);
					start_transport_btn.setEnabled(true);
				}
			} else {
				start_transport_btn.setText("已成交");
				start_transport_btn.setBackgroundResource(R.drawable.quit_pressed_noclick);
				start_transport_btn.setEnabled(false);
			}
		} else {
			// If the deal is not closed and singlebill_type is "1", the contact row is shown but
			// "开始运输" stays disabled. Any other type hides the contact row and shows "接单", which is
			// enabled only when the bill's userid differs from the logged-in user.
			if (map.get("singlebill_type").toString().equals("1")) {
				contact_ll.setVisibility(View.VISIBLE);
				start_transport_btn.setText("开始运输");
				start_transport_btn.setBackgroundResource(R.drawable.quit_pressed_noclick);
				start_transport_btn.setEnabled(false);
			} else {
				contact_ll.setVisibility(View.GONE);
				// 单子不属于自己时才可接单
				if (!userid.equals(SharedPreferencesUtil.readUserid(context))) {
					start_transport_btn.setText("接单");
					start_transport_btn.setBackgroundResource(R.drawable.login_btn_selector);
					start_transport_btn.setEnabled(true);
				} else {
					start_transport_btn.setText("接单");
					start_transport_btn.setBackgroundResource(R.drawable.quit_pressed_noclick);
					start_transport_btn.setEnabled(false);
				}
			}
		}
	}

	/**
	 * 获取货源详情失败【返回】
	 * */
	@Subscriber(tag = "/openapi2/getgoodsdetail/MyOrderGoodsDetailActivityfailure_subscriber")
	private void updateGetData2(Map<String, Object> map) {
		// Failure replies arrive under the detail tag with a suffix. Only resid "2" closes the
		// screen, and any other failure leaves the last shown data in place.
		if (map.get("resid").toString().equals("2")) {
			finish();
		}
	}

	/**
	 * 车主我的订单中开始运输
	 * */
	private void startTransport(String billno) {
		RequestParams params = new RequestParams();
		params.put("billno", billno);
		HttpUtilNew.getInstance().startShiping(params, context, "/openapi2/startshiping/MyOrderGoodsDetailActivity");
	}

	/**
	 * 车主我的订单中开始运输【返回】
	 * */
	@Subscriber(tag = "/openapi2/startshiping/MyOrderGoodsDetailActivity")
	private void updateStartTransport(Map<String, Object> map) {
		// The reply content is ignored. The detail is fetched again so that the button moves to
		// its next state.
		getData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result from a screen started for a result closes this detail screen too.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops late replies from reaching views that are
		// being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
