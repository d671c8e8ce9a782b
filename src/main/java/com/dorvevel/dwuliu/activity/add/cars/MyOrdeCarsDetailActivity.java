/*
 * Shows the details of one reserved vehicle listing. onCreate binds the views, reads the intent
 * extras and registers with EventBus. Each onResume requests the vehicle detail by "vehicleno"
 * through HttpUtilNew, passing a tag string that matches the @Subscriber method. That method fills
 * the views and stores the contact's phone, name and user id for the click handlers. A server
 * result of resid "2" opens an AlertDialog for a result, and an OK result closes this screen.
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
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.activity.AlertDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的预约车源 详情
 * */
public class MyOrdeCarsDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared loader singleton, used only to draw the contact's avatar with the options built in
	 * onCreate.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView goods_owner_im;
	private Bundle bundle;
	private TextView my_order_id_tv;
	private TextView g_name_tv;
	private TextView g_iden_tv;
	private TextView tv_mypublishcars_starting;
	private TextView tv_mypublishcars_ending;
	private TextView goods_detail_tv;
	private TextView cars_want_tv;
	private TextView remark_info_tv;
	private Button makePhoneCall_btn;
	private Button sendMessage_btn;
	private Button toReport_btn;
	private TextView goods_adress_tv;
	private TextView get_goods_adress_tv;
	private Button start_transport_btn;// 开始运输
	private TextView tvMygoodsTransportCourse;// 里程数
	/**
	 * Taken from the "vehicleno" extra, shown as the waybill number and passed on to the complaint
	 * screen.
	 */
	private String billNo;
	/**
	 * Null until the first detail response arrives; onClick reads it for dialing.
	 */
	private String mobileno;// 电话号码
	/**
	 * Starts as the "userid" extra and is replaced by the response's userid once the detail
	 * arrives.
	 */
	private String userid;
	private String name;
	private RelativeLayout myOrderIdRl;// 运单号布局
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_goods_detail);
		// Registration has to happen before onResume triggers getData, or the tagged response
		// would have no receiver; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		// Avatar images are cached in memory and on disk, follow EXIF orientation, and fall back
		// to the default avatar when the URI is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		// May be null; initViews and getData then skip all extra-dependent work.
		bundle = getIntent().getExtras();
		initViews();
		addListener();
	}

	/*
	 * 初始化界面
	 */
	private void initViews() {
		goods_owner_im = (ImageView) findViewById(R.id.goods_owner_im);
		my_order_id_tv = (TextView) findViewById(R.id.my_order_id_tv);
		g_name_tv = (TextView) findViewById(R.id.g_name_tv);
		g_iden_tv = (TextView) findViewById(R.id.g_iden_tv);
		tv_mypublishcars_starting = (TextView) findViewById(R.id.tv_mypublishcars_starting);
		tv_mypublishcars_ending = (TextView) findViewById(R.id.tv_mypublishcars_ending);
		goods_detail_tv = (TextView) findViewById(R.id.goods_detail_tv);
		cars_want_tv = (TextView) findViewById(R.id.cars_want_tv);
		remark_info_tv = (TextView) findViewById(R.id.remark_info_tv);
		goods_adress_tv = (TextView) findViewById(R.id.goods_adress_tv);
		get_goods_adress_tv = (TextView) findViewById(R.id.get_goods_adress_tv);
		goods_adress_tv = (TextView) findViewById(R.id.goods_adress_tv);
		makePhoneCall_btn = (Button) findViewById(R.id.makePhoneCall_btn);
		sendMessage_btn = (Button) findViewById(R.id.sendMessage_btn);
		toReport_btn = (Button) findViewById(R.id.toReport_btn);
		myOrderIdRl = (RelativeLayout) findViewById(R.id.my_order_id_rl);
		start_transport_btn = (Button) findViewById(R.id.start_transport_btn);
		tvMygoodsTransportCourse = (TextView) findViewById(R.id.tv_mygoods_transport_course);
		((LinearLayout) findViewById(R.id.put_ll)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.get_ll)).setVisibility(View.GONE);
		start_transport_btn.setVisibility(View.GONE);
		remark_info_tv.setVisibility(View.GONE);
		myOrderIdRl.setVisibility(View.GONE);
		if (bundle != null) {
			billNo = bundle.getString("vehicleno");
			userid = bundle.getString("userid");
			my_order_id_tv.setText("运单号：" + billNo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate reloads the detail each time the screen returns,
		// for example after the dialer or the complaint screen.
		getData();
	}

	private void getData() {
		if (bundle != null) {
			RequestParams params = new RequestParams();
			params.put("vehicleno", bundle.getString("vehicleno"));
			// The tag must equal the @Subscriber tag on updateData exactly, or the result is never
			// delivered to this activity.
			HttpUtilNew.getInstance().getCarsDetail(params, context, "/openapi2/getcarsdetail/MyOrdeCarsDetailActivity");
		}

	}

	/**
	 * Values are turned into text with String.valueOf or string concatenation, so a missing key
	 * shows as the text "null".
	 */
	@Subscriber(tag = "/openapi2/getcarsdetail/MyOrdeCarsDetailActivity")
	private void updateData(Map<String, Object> map) {
		if (map == null) {
			return;
		}
		// Comparing String.valueOf lets both a numeric 2 and the string "2" match; the dialog
		// opens with request code 1, and the views are still filled afterwards.
		if ("2".equals(String.valueOf(map.get("resid")))) {
			startActivityForResult(new Intent(this, AlertDialog.class).putExtra("msg", String.valueOf(map.get("resmsg"))), 1);
		}
		// Joins the three place parts with dots, e.g. beginunit "A", begincity "B", begincounty
		// "C" gives "A.B.C".
		tv_mypublishcars_starting.setText(String.valueOf(map.get("beginunit")) + "." + String.valueOf(map.get("begincity")) + "."
				+ String.valueOf(map.get("begincounty")));
		tv_mypublishcars_ending.setText(String.valueOf(map.get("endunit")) + "." + String.valueOf(map.get("endcity")) + "."
				+ String.valueOf(map.get("endcounty")));
		goods_detail_tv.setText("发车时间：" + String.valueOf(map.get("runtime")));
		// Length and unit are joined without a space, then the type after one space, e.g. 9.6,
		// "米", "厢式" gives "车辆类型：9.6米 厢式".
		cars_want_tv.setText("车辆类型：" + String.valueOf(map.get("carlength")) + String.valueOf(map.get("lengthunit")) + " "
				+ String.valueOf(map.get("cartype")));
		remark_info_tv.setText("备注：" + map.get("remark"));
		imageLoader.displayImage(String.valueOf(map.get("face_url")), goods_owner_im, options);
		mobileno = String.valueOf(map.get("mobileno"));
		name = String.valueOf(map.get("name"));
		tvMygoodsTransportCourse.setText("里程数:  约" + map.get("transport_course") + "公里");// 里程数
		userid = String.valueOf(map.get("userid"));
		// name comes from String.valueOf, so it is never null here; a blank name falls back to
		// "未知".
		if (StringUtil.isBlank(name)) {
			g_name_tv.setText("未知");
		} else {
			g_name_tv.setText(name);
		}
		// The raw role code is mapped to display text by StringUtil.getMyrole and wrapped in
		// brackets.
		g_iden_tv.setText("[" + StringUtil.getMyrole(String.valueOf(map.get("myrole"))) + "]");
	}

	private void addListener() {
		makePhoneCall_btn.setOnClickListener(this);
		sendMessage_btn.setOnClickListener(this);
		toReport_btn.setOnClickListener(this);
		start_transport_btn.setOnClickListener(this);// 开始运输
		goods_owner_im.setOnClickListener(this);
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.makePhoneCall_btn) {// 拨打电话
			if (StringUtil.isBlank(mobileno)) {
				myToast("电话号码为空");
			} else {
				Intent intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in, so the user still
				// has to confirm the call.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + mobileno));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.sendMessage_btn) {// 发送信息
			// Uses the userid and name from the latest response, or the extras' userid and a null
			// name before it arrives.
			PraiseSetInterface.intentToChat(this, userid, name);
		} else if (v.getId() == R.id.toReport_btn) {// 举报
			Intent intent = new Intent();
			intent.putExtra("userId", userid);
			intent.putExtra("typename", "其它");
			intent.putExtra("billno", billNo);
			intent.setClass(this, ComplainsActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.goods_owner_im) {
			// Tapping your own avatar does nothing; other users open the friend profile if they
			// are in the contact list, otherwise the non-friend profile.
			if (!MyApplication.getInstance().getUserName().equals(userid)) {
				if (MyApplication.getInstance().getContactList().containsKey(userid)) {
					Intent intent = new Intent(MyOrdeCarsDetailActivity.this, FriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyOrdeCarsDetailActivity.this, NoFriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userid);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; the only activity started for a result here is the
		// error dialog, so confirming it closes this screen.
		if (resultCode == RESULT_OK)
			finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops late responses from reaching a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
