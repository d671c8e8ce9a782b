/*
 * Shows one waybill's details to the driver side and moves the order forward: take the order,
 * start transport, hand it to a fleet driver, check a handover code, open the electronic waybill,
 * and rate the order. Requests go out through ApiClient2 with a tag string, and the reply comes
 * back to the @Subscriber method carrying the same tag, so the activity must stay registered with
 * EventBus between onCreate and onDestroy. updateGetData rebuilds the screen from each detail
 * reply and sets the button and status texts. onClick then reads those texts to choose an action,
 * so the texts act as the order state. Fields such as userId, mobileNo, orderInfo and
 * electronicConfirmResult are filled by the detail reply and read later by the click handlers.
 */
package com.dorvevel.dwuliu.activity.add.goods;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation.EMConversationType;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.add.OrderDynamicStatusActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.base.BroadCastBaseActivity;
import com.dorvevel.dwuliu.bean.DriverInfo;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.bean.VehiclesInfo;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.CarSelectDialog;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.MobileContactDialog;
import com.dorvevel.dwuliu.dialog.OrderAcceptDialog;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ApiClient2;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.util.InputValidator;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.receiver.LocationHelper;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

import org.dwuliu.utils.ToastUtil;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的运单并成交的货源运单详情 新UI
 */
public class NewMyOrderGoodsDetailActivity extends BroadCastBaseActivity implements View.OnClickListener{
	private ImageView ownerImage;// 货主头像
	private TextView ownerNameView;
	private TextView ownerIdentityView;
	private TextView publishTimeView;// 信息发布时间
	private TextView transportCourseView; //里程数
	private TextView distanceView; // 距离
	private TextView orderIdView; //订单编号
	private TextView startingView;// 起始地
	private TextView endingView;// 目的地
	private TextView goodsDetailView;// 货物详情
	private TextView carsWantView;// 需要的车型
	private TextView carriageView2;// 运费
	private TextView remarkView;// 备注
	private TextView goodsAddressView;// 货物地址
	private TextView getGoodsAddressView;//取货地址
	private TextView publishPhoneView;// 收货电话
	private TextView carStatusView;// 状态按钮文字
	private TextView assignDriverView; //被指派司机
	private LinearLayout contactLayout; // 我要联系
	private LinearLayout phoneCallLayout; // 打电话
	private LinearLayout sendMessageLayout; // 发消息
	private LinearLayout reportLayout; //到货上报
	private Button startTransportButton; //开始运输 、接单
	private Button waybillButton; // 电子运单
	private Button joinCodeCheckButton; //验证交接码
	private LinearLayout evaluationLayout; // 评价视图
	private RatingBar ownerRating; //货源货主星级
	private Button orderDynamicButton; //订单动态信息查询按钮
	
	private RadioButton goodEvaluation; // 好评
	private RadioButton badEvaluation; // 差评
	private EditText evaluationEdit; // 评价内容
	private LinearLayout assignWorkLayout; //指派司机布局
	/**
	 * Overwritten from "mobileno" on each detail reply; the dial button reads it.
	 */
	private String mobileNo;// 电话号码

	/**
	 * Filled from extras and used for requests and broadcast matching, though refreshOrderDetail
	 * reads the bill number straight from extras instead.
	 */
	String billNo; // 运单号
	/**
	 * First set from the "userid" extra, then replaced by the server's "userid" on each detail
	 * reply; chat, the profile screen and the accept-button owner check use it.
	 */
	String userId;
	String ownerName;
	/**
	 * Stays 0 when extras or the "detail_type" key is absent; initViews treats only 7 differently.
	 */
	private int detailType;
	private Bundle extras;
	/**
	 * One reference shared by the notify, input and confirm dialogs; each show method overwrites
	 * it, so it holds only the most recent dialog.
	 */
	Dialog dialog;
	/**
	 * Last successful detail map; it is null until the first reply arrives, which is why the
	 * accept branch in onClick checks it.
	 */
	Map<String, Object> orderInfo;
	private ImageView orderStatusImage; //到货上报状态
	private TextView shippingChargeView; //支付运费
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Stays empty until a detail reply carries both the bill id and the confirm result.
	 */
	private String electronicBillId = ""; //电子运单id
	/**
	 * A value of "0" makes start transport and driver assignment open the electronic waybill
	 * first; onActivityResult then resumes the step.
	 */
	private String electronicConfirmResult = ""; //电子运单確認結果
	/**
	 * Set only when a traded order has a TMS bill number; while empty, the handover-code button
	 * does nothing.
	 */
	private String tmsBillNo = ""; //tms运单号
	OrderAcceptDialog orderAcceptDialog;
	
	/**
	 * Must run after onCreate has stored extras, because it reads the bill number, user id and
	 * type from them.
	 */
	private void initViews() {
		orderDynamicButton = (Button)findViewById(R.id.btn_mypublishcars_orderpeople);
		ownerImage = (ImageView) findViewById(R.id.goods_owner_im);
		ownerNameView = (TextView) findViewById(R.id.g_name_tv);
		ownerIdentityView = (TextView) findViewById(R.id.g_iden_tv);
		orderIdView = (TextView) findViewById(R.id.my_order_id_tv);// 运单号
		publishTimeView = (TextView) findViewById(R.id.tv_mypublishcars_time);
		startingView = (TextView) findViewById(R.id.tv_mypublishcars_starting);
		endingView = (TextView) findViewById(R.id.tv_mypublishcars_ending);
		carriageView2 = (TextView) findViewById(R.id.tv_mypublishcars_carriage);
		goodsDetailView = (TextView) findViewById(R.id.goods_detail_tv);
		carsWantView = (TextView) findViewById(R.id.cars_want_tv);
		remarkView = (TextView) findViewById(R.id.remark_info_tv);
		goodsAddressView = (TextView) findViewById(R.id.goods_adress_tv);
		carStatusView = (TextView)findViewById(R.id.carbtn_status);
		assignDriverView = (TextView)findViewById(R.id.assign_driver);
		
		getGoodsAddressView = (TextView)findViewById(R.id.get_goods_adress_tv);
		goodsAddressView = (TextView)findViewById(R.id.goods_adress_tv);
		
		phoneCallLayout = (LinearLayout)findViewById(R.id.makePhoneCall_btn);
		sendMessageLayout = (LinearLayout)findViewById(R.id.sendMessage_btn);
		
		reportLayout = (LinearLayout)findViewById(R.id.toReport_btn);
		startTransportButton = (Button)findViewById(R.id.start_transport_btn);
		joinCodeCheckButton = (Button)findViewById(R.id.tms_joincode_check_btn);
		transportCourseView = (TextView)findViewById(R.id.tv_mygoods_transport_course);
		contactLayout = (LinearLayout)findViewById(R.id.contact_ll);
		publishPhoneView = (TextView)findViewById(R.id.tv_mypublish_phone);
		distanceView = (TextView)findViewById(R.id.tv_and_my_distance);
		evaluationLayout = (LinearLayout)findViewById(R.id.evaluation_view);
		assignWorkLayout = (LinearLayout)findViewById(R.id.assignWork_btn);
		goodEvaluation = (RadioButton)findViewById(R.id.good_evaliation);
		badEvaluation = (RadioButton)findViewById(R.id.bad_evaluation);
		evaluationEdit = (EditText)findViewById(R.id.edit_evaluation);
		ownerRating = (RatingBar)findViewById(R.id.g_user_star);
		orderStatusImage = (ImageView)findViewById(R.id.orderStatusImg);
		shippingChargeView = (TextView)findViewById(R.id.shipping_charge_view);
		waybillButton = (Button)findViewById(R.id.button_detail_waybill);
		// Without extras, billNo stays null and the contact row and button text keep their layout
		// defaults.
		if (extras != null) {
			billNo = extras.getString("billno");
			userId = extras.getString("userid");
			detailType = extras.getInt("detail_type");
			orderIdView.setText("运单号：" + billNo);
			// String.valueOf turns a missing "type" into "null", so any value other than
			// "showContact" takes the accept-order branch.
			if(String.valueOf(extras.get("type")).equals("showContact")){ //显示联系按钮
				contactLayout.setVisibility(View.VISIBLE);
				startTransportButton.setText("开始运输");
			}else{
				contactLayout.setVisibility(View.GONE);
				startTransportButton.setText("接单");
			}
		} 
		// Type 7 removes the distance view from the layout; other types hide it but keep its
		// space.
		if(detailType == 7){
			distanceView.setVisibility(View.GONE);
		}else{
			distanceView.setVisibility(View.INVISIBLE);
		}
		// Marks the chat conversation with the poster as read. It uses the "userId" extra, a
		// separate key from the "userid" key used for the field above.
		if (extras != null && DemoHXSDKHelper.getInstance().isLogined()) {
			EMChatManager.getInstance()
					.getConversationByType(
							String.valueOf(extras.getString("userId")),EMConversationType.Chat).markAllMessagesAsRead();
		}	
	}
	/**
	 * Runs only when the network check passes; the reply goes to JoinCodeCheckHandler, not to an
	 * EventBus subscriber.
	 */
	void checkJoinCode(String joinCode){ //验证交接码
		if(bShowNetWorkOk()){
			DialogLoading.getInstance().showLoading(NewMyOrderGoodsDetailActivity.this);
			RequestParams params = new RequestParams();
			params.put("billno", billNo);
			params.put("joincode", joinCode);
			ApiClient.request(NewMyOrderGoodsDetailActivity.this, "/openapi2/tms_joincode_check/", params, new JoinCodeCheckHandler(this));
		}
	}
	/**
	 * Sends a quote with an empty unit; the reply arrives in updateOrder through the matching tag.
	 */
	void submitCarMoney(String billNumber,String carMoney){ //提交报价
		DialogLoading.getInstance().showLoading(NewMyOrderGoodsDetailActivity.this);
		RequestParams p = new RequestParams();
		p.put("billno", billNumber);
		p.put("car_money", carMoney);//报价
		p.put("unit", ""); //运费单位
		ApiClient2.getInstance().getSingleBillUserMobile(p, context,"/openapi2/singlebill_dis_user_mobile/MyOrderGoodsDetailActivity");
	}
	/**
	 * Sends the chosen driver and vehicle with the current location; the reply arrives in
	 * updateStartTransport.
	 */
	final void startShipping(String billNO,String driverId,String vehicleId){ //开始运输接口
		DialogLoading.getInstance().showLoading(context);
		RequestParams p = new RequestParams();
		p.put("billno", billNO); //运单号
		p.put("driver_id", driverId); //司机id
		p.put("vehicle_id", vehicleId); //车辆id
		p.put("lng", LocationHelper.getInstance().getLongitude()); //经度
		p.put("lat", LocationHelper.getInstance().getLatitude()); //纬度
		ApiClient2.getInstance().startShipping(p, context,"/openapi2/startshiping/MyOrderGoodsDetailActivity");
	}
	/**
	 * The tag must match the string passed in startShipping character for character, or the reply
	 * never reaches this method.
	 */
	@Subscriber(tag="/openapi2/startshiping/MyOrderGoodsDetailActivity")
	private void updateStartTransport(ServerResponse sr){
		DialogLoading.getInstance().dimissLoading();
		String status = sr.getStatus();
		Logger.d(TAG, "updateStartTransport status:"+ status+"   msg:"+sr.getMessage());
		// "0" is success; the refresh fetches the detail again so the buttons move to their next
		// state.
		if(status.equals("0")){
			refreshOrderDetail();
		}else{
			ToastUtil.showMessage(context, sr.getMessage());
		}
	}
	/**
	 * On success, shows the poster's number from the reply's "mobileno" and then reloads the
	 * detail.
	 */
	@Subscriber(tag="/openapi2/singlebill_dis_user_mobile/MyOrderGoodsDetailActivity")
	private void updateOrder(ServerResponse sr){
		DialogLoading.getInstance().dimissLoading();
		String status = sr.getStatus();
		Logger.d(TAG, "updateServerInfo status:"+ status+"   msg:"+sr.getMessage());
		if(status.equals("0")){
			Map<String, Object> resultMap = (Map<String, Object>) sr.getData();
			showMobileContactDialog(String.valueOf(resultMap.get("mobileno")));
			refreshOrderDetail();
		}else{
			ToastUtil.showMessage(this, sr.getMessage());
		}
	}
	/**
	 * Handles the rating reply. On success it reloads the detail, then at once marks the button as
	 * rated and locks the rating controls before the new detail arrives.
	 */
	@Subscriber(tag="/openapi2/bill_assessment/NewMyOrderGoodsDetailActivity")
	private void updateServerInfo(ServerResponse sr){
		DialogLoading.getInstance().dimissLoading();
		String status = sr.getStatus();
		Logger.d(TAG, "updateServerInfo status:"+ status+"   msg:"+sr.getMessage());
		if(status.equals("0")){
			Map<String, Object> resultMap = (Map<String, Object>) sr.getData();
			ToastUtil.showMessage(getApplicationContext(), "评价成功");
			refreshOrderDetail();
			startTransportButton.setText("已评价");
			disableAssessment();
		}else{
			ToastUtil.showMessage(this, sr.getMessage());
		}
	}
	/**
	 * The listener gets the dialog and the number so it can act on that number and close the same
	 * dialog.
	 */
	private void showMobileContactDialog(String mobileNo){
		MobileContactDialog mobileContactDialog = new MobileContactDialog(this);
		mobileContactDialog.setListener(new MobileContactListener(this,mobileContactDialog,mobileNo));		
		mobileContactDialog.showDialog();
	}
	/**
	 * Reads the raw JSON for the "driver" and "vehicle" arrays and picks one of four outcomes. For
	 * example, 0 drivers and 2 vehicles shows the no-driver notice, and 3 drivers and 2 vehicles
	 * opens the selection dialog. A parse failure falls into the catch and shows nothing, with the
	 * loading dialog already closed.
	 */
	@Subscriber(tag="/openapi2/cararmy_driver_vehicle_list/NewMyOrderGoodsDetailActivity")
	private void assignWorkServrResult(ServerResponse sr){
		DialogLoading.getInstance().dimissLoading();
		String status = sr.getStatus();
		if(status.equals("0")){
			try {
				JSONObject jsonObject = new JSONObject(sr.getJson());
				String driverJson = jsonObject.getString("driver");
				String vehicleJson = jsonObject.getString("vehicle");
				List<DriverInfo> driverList = new Gson().fromJson(driverJson,
						new DriverListTypeToken(this).getType());
				List<com.dorvevel.dwuliu.bean.VehiclesInfo> vehicleList = new Gson().fromJson(vehicleJson,
						new VehicleListTypeToken(this).getType());
				// Both lists empty means there is no fleet at all, so the fleet notice is shown
				// rather than the driver or vehicle one.
				if(driverList.size() == 0 && vehicleList.size() == 0){//没有司机、没有车辆、没有车组
					showNoCarTeamDialog();
				}else if(driverList.size() == 0 && vehicleList.size() > 0){//没有司机
					showNoDriverDialog();
				}else if(driverList.size() > 0 && vehicleList.size() == 0){//没有车辆
					showNoVehicleDialog();
				}else{
					showCarsDialog(driverList,vehicleList);
				}
			} catch (Exception e) {
			}
		}else{
			ToastUtil.showMessage(this, sr.getMessage());
		}
		
	}
	/**
	 * Kept as a field so the selection listener can reach the open dialog.
	 */
	CarSelectDialog carsDialog = null;
	/**
	 * The listener is attached after show, so it must not depend on events fired during showing.
	 */
	private void showCarsDialog(List<DriverInfo> driverList,
			List<com.dorvevel.dwuliu.bean.VehiclesInfo> vehicleList) {
		Logger.d(TAG, "showCarsDialog");
		carsDialog = new CarSelectDialog(this, driverList, vehicleList);
		carsDialog.show();
		carsDialog.setListener(new CarSelectListener(this));
	}
	

	/**
	 * Every view below sends its clicks to this activity's onClick.
	 */
	private void bindClickListeners() {
		phoneCallLayout.setOnClickListener(this);
		sendMessageLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		startTransportButton.setOnClickListener(this);
		ownerImage.setOnClickListener(this);
		joinCodeCheckButton.setOnClickListener(this);
		assignWorkLayout.setOnClickListener(this);
		waybillButton.setOnClickListener(this);
		orderDynamicButton.setOnClickListener(this);
	}
	/**
	 * Acts only on RESULT_OK. The agreement code goes on to the start-transport confirm, the
	 * affirm code goes on to the driver/vehicle query, and any other code, such as the plain
	 * waybill view, closes this screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == ElectronicWaybill.REQUEST_CODE_AGREEMENT){
				showStartTransportConfirm();
			}else if(requestCode == ElectronicWaybill.REQUEST_CODE_AFFIRM){
				queryDriverVehicles();
			}else{
				finish();
			}
		}
	}
	/**
	 * The request code decides what onActivityResult does once the waybill screen returns.
	 */
	private void openElectronicWaybill(int requestCode){
		Intent intent = new Intent(NewMyOrderGoodsDetailActivity.this,ElectronicWaybill.class);
		Bundle bundle = new Bundle();
		bundle.putString("electronic_bill_id", electronicBillId);
		bundle.putString("isAffirm", electronicConfirmResult);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * Views are matched by id, except the waybill and order-dynamic buttons, which are matched by
	 * reference. For the main button, its current text chooses the action.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.makePhoneCall_btn){
			// ACTION_DIAL only fills in the dialer; the user still places the call.
			if(InputValidator.isEmpty(mobileNo)){
				myToast("电话号码为空");
			}else{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + mobileNo));
				startActivity(intent);
			}
		}else if(v.getId() == R.id.sendMessage_btn){
			PraiseSetInterface.intentToChat(this, userId, ownerName);
		}else if(v.getId() == R.id.toReport_btn){
			// The report row reacts only while the status label reads "开始运输"; every other status
			// ignores the tap.
			if("开始运输".equals(carStatusView.getText().toString())){
				// Confirm result "0" opens the agreement first; the confirm dialog appears after
				// the waybill screen returns RESULT_OK.
				if(electronicConfirmResult.equals("0")){ //需要先跳转一下电子协议合同
					openElectronicWaybill(ElectronicWaybill.REQUEST_CODE_AGREEMENT);
					return;
				}
				showStartTransportConfirm();
			}
		}else if(v.getId() == R.id.start_transport_btn){
			// Without a bill number no action can be sent, so every text case below is skipped.
			if(InputValidator.isEmpty(billNo)){
				myToast("运输失败...");
				return;
			}
			// The text set in updateGetData is the state: rate, already rated, start, or accept.
			if (startTransportButton.getText().toString().equals("我要评价")) {
				submitAssessment();
			} else if (startTransportButton.getText().toString().equals("已评价")) {
				ToastUtil.showMessage(getApplicationContext(), "无须再次评价");
			}else if(startTransportButton.getText().toString().equals("开始运输")){
				showStartTransportConfirm();
			}else if(startTransportButton.getText().toString().equals("接单")){
				// Before the first detail reply, orderInfo is null and tapping accept does
				// nothing.
				if(orderInfo != null){
					orderAcceptDialog = new OrderAcceptDialog(NewMyOrderGoodsDetailActivity.this,orderInfo);
					orderAcceptDialog.setListener(new AcceptOrderListener(NewMyOrderGoodsDetailActivity.this));
					orderAcceptDialog.showDialog();
				}
			}
		}else if(v.getId() == R.id.goods_owner_im){
			// Tapping one's own avatar does nothing. Otherwise, owners in the contact list open
			// the friend profile and others open the stranger profile.
			if(!MyApplication.getInstance().getUserName().equals(userId)){
				if(MyApplication.getInstance().getContactList().containsKey(userId)){
					Intent intent = new Intent(NewMyOrderGoodsDetailActivity.this,FriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userId);//userid
					startActivity(intent);
				}else{
					Intent intent = new Intent(NewMyOrderGoodsDetailActivity.this,NoFriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userId);
					startActivity(intent);
				}
			}
		}else if(v.getId() == R.id.tms_joincode_check_btn){ //验证交接码
			// Without a TMS bill number this order has no handover step, so no input dialog is
			// shown.
			if(!InputValidator.isEmpty(tmsBillNo)){
				showInputDialog();
			}
		}else if(v.getId() == R.id.assignWork_btn){
			// Same agreement gate as start transport, but the affirm code leads to the driver
			// query afterwards.
			if(electronicConfirmResult.equals("0")){ //需要先跳转一下电子协议合同
				openElectronicWaybill(ElectronicWaybill.REQUEST_CODE_AFFIRM);
				return;
			}
			queryDriverVehicles();
		}else if(v == waybillButton){
			openElectronicWaybill(ElectronicWaybill.REQUEST_CODE_BACK);
		}else if(v == orderDynamicButton){//订单动态信息
			Intent intent = new Intent(NewMyOrderGoodsDetailActivity.this,
					OrderDynamicStatusActivity.class);
			intent.putExtra("billno", billNo);
			startActivity(intent);
		}
	}
	/**
	 * Sends no parameters; the server answers with the current user's drivers and vehicles,
	 * handled by assignWorkServrResult.
	 */
	private void queryDriverVehicles(){
		DialogLoading.getInstance().showLoading(context);
		RequestParams params = new RequestParams();
		ApiClient2.getInstance().getDriverVehicleList(params,this,"/openapi2/cararmy_driver_vehicle_list/NewMyOrderGoodsDetailActivity");
	}
	/**
	 * This and the next two dialogs share one layout and differ only in their message and listener
	 * classes.
	 */
	private void showNoCarTeamDialog(){
		dialog = new Dialog(NewMyOrderGoodsDetailActivity.this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);
		title.setText("抱歉,您还没有车队信息,不能完成派活,请添加车队！");
		title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new NoCarTeamCancelListener(this));
		btn_ok.setOnClickListener(new NoCarTeamOkListener(this));
		dialog.show();
	}
	private void showNoDriverDialog(){
		dialog = new Dialog(NewMyOrderGoodsDetailActivity.this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);
		title.setText("抱歉,您还没有司机信息,不能完成派活,请添加司机！");
		title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new NoDriverCancelListener(this));
		btn_ok.setOnClickListener(new NoDriverOkListener(this));
		dialog.show();
	}
	private void showNoVehicleDialog(){
		dialog = new Dialog(NewMyOrderGoodsDetailActivity.this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);
		title.setText("抱歉,您还没有车辆信息,不能完成派活,请添加车辆！");
		title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new NoVehicleCancelListener(this));
		btn_ok.setOnClickListener(new NoVehicleOkListener(this));
		dialog.show();
	}
	
	/**
	 * A choice must be made first. It is sent as assessment 1 for good and 0 for bad, with star
	 * always 0; the comment text may be empty.
	 */
	private void submitAssessment() {
		if (goodEvaluation.isChecked() || badEvaluation.isChecked()) {
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			params.put("billno", billNo);
			params.put("roles", "car"); // 司机评价 传递car
			params.put("content", evaluationEdit.getText().toString());
			params.put("star", 0);
			if (goodEvaluation.isChecked()) {
				params.put("assessment", 1);
			} else {
				params.put("assessment", 0);
			}
			ApiClient2.getInstance().submitBillAssessment(params, context,"/openapi2/bill_assessment/NewMyOrderGoodsDetailActivity");
		} else {
			ToastUtil.showMessage(getApplicationContext(), "请先选择是差评还是好评");
		}
	}
	/**
	 * Locks the rating controls and hides the main button so a second rating cannot be sent from
	 * this screen.
	 */
	private void disableAssessment() {//评价完成不可用的控件
		evaluationEdit.setEnabled(false);
		goodEvaluation.setEnabled(false);
		badEvaluation.setEnabled(false);
		startTransportButton.setVisibility(View.GONE);
	}
	/**
	 * EventBus is registered before any request can be sent, and extras are stored before
	 * initViews reads them. The first detail load comes from onResume, which runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_goods_detail_new);
		EventBus.getDefault().register(this);
		// Cached avatar loading; empty URLs show the default avatar.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		extras = getIntent().getExtras();
		initViews();
		bindClickListeners();
	}
	public void back(View view){
		finish();
	}
	/**
	 * Reloads only when the broadcast names this screen's bill; broadcasts for other bills or
	 * vehicles are ignored.
	 */
	@Override
	protected void receiveMessage(int type, Intent intent) {
		super.receiveMessage(type,intent);
		if(intent != null){
			if(intent.getAction().equals("focus_refresh_ui_broadcast_action")){//聚焦刷新
				String billnoOrVehicleno = intent.getStringExtra("billno_or_vehicleno");
				String msgType = intent.getStringExtra("msgtype");
				Logger.d(TAG, "receiveMessage billno:"+ billnoOrVehicleno+"    msgtype:"+msgType 
						+ "     srcbillNo:"+billNo);
				if(billnoOrVehicleno != null){
					if(billnoOrVehicleno.equals(billNo)){
						refreshOrderDetail();
					}
				}
			}
		}
	}
	/**
	 * Unregisters before super so no tagged reply is delivered to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * Reloads on every return to the screen, so changes made in the waybill, chat or profile
	 * screens show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshOrderDetail();
	}
	/**
	 * Does nothing without extras. It uses the extras' bill number and the current location, and
	 * the reply arrives in updateGetData.
	 */
	final void refreshOrderDetail(){ //刷新运单详情
		if (extras != null) {
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			params.put("billno", extras.getString("billno"));
			params.put("lng", LocationHelper.getInstance().getLongitude()); // 经度
			params.put("lat", LocationHelper.getInstance().getLatitude()); // 纬度
			ApiClient2.getInstance().getGoodsDetail(params, context,"/openapi2/getgoodsdetail/MyOrderGoodsDetailActivity");
		} 
	}
	/**
	 * The OK listener receives the text field so it can read the typed code when tapped.
	 */
	private void showInputDialog(){
		dialog = new Dialog(this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dialog_input);
		final EditText contentEdit = (EditText)dialog.findViewById(R.id.dialog_content);
		Button okButton = (Button)dialog.findViewById(R.id.dialog_btn_ok);
		Button cancelButton = (Button)dialog.findViewById(R.id.dialog_btn_cancel);
		okButton.setOnClickListener(new JoinCodeOkListener(this, contentEdit));
		cancelButton.setOnClickListener(new JoinCodeCancelListener(this));
		dialog.show();
	}
	/**
	 * The OK listener carries the start step forward; cancel only concerns this dialog.
	 */
	private void showStartTransportConfirm(){
		dialog = new Dialog(this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);
		title.setText("您确定开始运输吗？");
		title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new StartTransportCancelListener(this));
		btn_ok.setOnClickListener(new StartTransportOkListener(this));
		dialog.show();
	}
	/**
	 * Rebuilds the whole screen from the detail reply. Status "0" fills the views and sets the
	 * button states, "2" closes the screen, and any other status only shows the server message.
	 */
	@Subscriber(tag="/openapi2/getgoodsdetail/MyOrderGoodsDetailActivity")
	private void updateGetData(ServerResponse sr){
		DialogLoading.getInstance().dimissLoading();
		String status = sr.getStatus();
		Logger.d(TAG, "updateServerInfo status:"+ status+"   msg:"+sr.getMessage());
		if(status.equals("0")){
			Map<String, Object> resultMap = (Map<String, Object>) sr.getData();
			// Kept for the accept dialog, which needs the full order map.
			orderInfo = resultMap;
			publishTimeView.setText(String.valueOf(resultMap.get("pubtime")));
			// Each place is shown as unit.city.county; a missing key shows up as the text "null".
			startingView.setText(String.valueOf(resultMap.get("beginunit")) + "."
					+ String.valueOf(resultMap.get("begincity")) + "."
					+ String.valueOf(resultMap.get("begincounty")));
			endingView.setText(String.valueOf(resultMap.get("endunit")) + "."
					+ String.valueOf(resultMap.get("endcity")) + "."
					+ String.valueOf(resultMap.get("endcounty")));
			String goodsDetail = "货物详情：" + resultMap.get("goodstype");
			// Weight and volume are added only when numeric and non-zero. With goodstype 钢材,
			// totaltone 20 and volume 0, the text becomes "货物详情：钢材 20" followed by the "weight"
			// value, and the volume is dropped.
			if (InputValidator.isNumber(String.valueOf(resultMap.get("totaltone"))) && Double.parseDouble(String.valueOf(resultMap.get("totaltone")))!= 0) {
				goodsDetail += " " + String.valueOf(resultMap.get("totaltone")) + String.valueOf(resultMap.get("weight"));
			}
			if (InputValidator.isNumber(String.valueOf(resultMap.get("volume"))) && Double.parseDouble(String.valueOf(resultMap.get("volume")))!= 0) {
				goodsDetail += " " + String.valueOf(resultMap.get("volume")) + "立方";
			}
			goodsDetailView.setText(goodsDetail);
			// 设置货运价格
			if (InputValidator.isNumber(String.valueOf(resultMap.get("carriage")))
					&& Double.parseDouble(String.valueOf(resultMap.get("carriage"))) != 0) {
				// A carriage of 0 or a non-numeric value hides the price; -1 means price by
				// negotiation.
				carriageView2.setVisibility(View.VISIBLE);
				if(Double.parseDouble(String.valueOf(resultMap.get("carriage"))) == -1){
					carriageView2.setText("意向价格：价格面议");
				}else{
					carriageView2.setText("意向价格：" + resultMap.get("carriage")+ resultMap.get("carriageunit"));
				}
			} else {
				carriageView2.setVisibility(View.GONE);
			}
			transportCourseView.setText("里程数:  约"+resultMap.get("transport_course")+"公里");
			
			// "0" or empty means no vehicle requirement; otherwise length, unit, type and count
			// form one line.
			String caramount = String.valueOf(resultMap.get("caramount"));
			// 设置车辆需求描述
			if (InputValidator.isEmpty(caramount)|| caramount.equals("0")) {
				carsWantView.setText("车辆需求："+ "无");
			} else {
				carsWantView.setText("车辆需求："
						+ resultMap.get("carlength") + resultMap.get("lenghtunit")
						+ " " + resultMap.get("cartype") + " "
						+ resultMap.get("caramount") + " 辆");
			}
			// 设置备注
			if (InputValidator.isEmpty(String.valueOf(resultMap.get("remark")))) {
				remarkView.setVisibility(View.GONE);
			} else {
				remarkView.setVisibility(View.VISIBLE);
				remarkView.setText("备注信息：" + resultMap.get("remark"));
			}
			// Only a present star level is parsed, so a missing key keeps the previous rating.
			if (orderInfo.get("star_level") != null)
				ownerRating.setRating(Float.parseFloat(String.valueOf(orderInfo.get("star_level"))));
			
			if(!InputValidator.isEmpty(String.valueOf(resultMap.get("put_addr")))){
				goodsAddressView.setVisibility(View.VISIBLE);
				goodsAddressView.setText(String.valueOf(resultMap.get("put_addr")));
			}else{
				goodsAddressView.setVisibility(View.GONE);
			}
			// When distance is empty the view keeps its earlier text.
			if(!InputValidator.isEmpty(String.valueOf(resultMap.get("distance")))){
				distanceView.setText(InputValidator.formatDistance(resultMap.get("distance")
						.toString()));
			}
			// 收货电话
			if(!InputValidator.isEmpty(String.valueOf(resultMap.get("endmobile")))){
				publishPhoneView.setVisibility(View.VISIBLE);
				publishPhoneView.setText("收货电话:   " + resultMap.get("endmobile"));
			}else{
				publishPhoneView.setVisibility(View.GONE);
			}
			// The waybill button needs both the bill id and the confirm result. If either is
			// missing the button is hidden, but the fields keep the values from an earlier reply.
			if(!InputValidator.isEmpty(String.valueOf(resultMap.get("electronic_bill_id"))) 
					&&  !InputValidator.isEmpty(String.valueOf(resultMap.get("car_electronicbill_confirmresult")))){			
				electronicBillId = String.valueOf(resultMap.get("electronic_bill_id")); //电子运单id
				electronicConfirmResult = String.valueOf(resultMap.get("car_electronicbill_confirmresult"));
				waybillButton.setVisibility(View.VISIBLE);
			}else{
				waybillButton.setVisibility(View.GONE);
			}
			if(!InputValidator.isEmpty(String.valueOf(resultMap.get("get_addr"))) ){ //取货地址
				getGoodsAddressView.setVisibility(View.VISIBLE);
				getGoodsAddressView.setText(String.valueOf(resultMap.get("get_addr")));
			}else{
				getGoodsAddressView.setVisibility(View.GONE);
			}
			
			// With an empty URL the default avatar from displayOptions is shown.
			imageLoader.displayImage(String.valueOf(resultMap.get("face_url")), ownerImage,displayOptions);//头像
			ownerName = String.valueOf(resultMap.get("name"));
			if(InputValidator.isEmpty(ownerName)){
				ownerNameView.setText("未知");
			}else{
				ownerNameView.setText(ownerName);
			}
			ownerIdentityView.setText("["+InputValidator.getRoleName(String.valueOf(resultMap.get("myrole")))+"]");
			// Both values are replaced on every reply, so the dial, chat and profile actions
			// always use the latest detail.
			mobileNo = String.valueOf(resultMap.get("mobileno"));
			userId = String.valueOf(resultMap.get("userid"));
			String billStatus = String.valueOf(resultMap.get("billstatus"));//已成交
			String toUserId = String.valueOf(resultMap.get("touserid"));
			String assessmentResult = String.valueOf(resultMap.get("assessment_result"));//好评1/差评0
			// "1" checks good; any other non-empty value checks bad.
			if(!InputValidator.isEmpty(assessmentResult)){
				if("1".equals(assessmentResult)){
					goodEvaluation.setChecked(true);
				}else{
					badEvaluation.setChecked(true);
				}
			}
			String assessmentContent = String.valueOf(resultMap.get("assessment_content"));//评价内容
			if(!InputValidator.isEmpty(assessmentContent)){
				evaluationEdit.setText(assessmentContent);
			}
			// When the server sends a status text, the label shows it and the main button is
			// hidden, except for "评价", which shows the rating layout and the button. Later
			// branches can set the button text again.
			String carBtnStatus = String.valueOf(resultMap.get("carbtn_status")); //接单状态：开始运输、评价、已评价 等
			if(!InputValidator.isEmpty(carBtnStatus)){
				startTransportButton.setVisibility(View.GONE); 
				carStatusView.setText(carBtnStatus);
				if("开始运输".equals(carBtnStatus)){
					assignWorkLayout.setVisibility(View.VISIBLE);
				}else if("评价".equals(carBtnStatus)){
					assignWorkLayout.setVisibility(View.GONE);
					evaluationLayout.setVisibility(View.VISIBLE); // 显示评价布局
					startTransportButton.setVisibility(View.VISIBLE);
				}else{
					assignWorkLayout.setVisibility(View.GONE);
				}
				
			}else{
				startTransportButton.setVisibility(View.VISIBLE);
			}
			
			// Only "开始运输" gets the active background, icon and white text; the listed waiting and
			// finished states look disabled. Any other text keeps the previous look.
			if("开始运输".equals(carStatusView.getText().toString())){
				reportLayout.setBackgroundResource(R.drawable.btn_order_selector_new);
				orderStatusImage.setVisibility(View.VISIBLE);
				carStatusView.setTextColor(Color.parseColor("#ffffff"));
			}else if("等货主成交".equals(carStatusView.getText().toString())){
				reportLayout.setBackgroundResource(R.drawable.btn_order_noclick);
				orderStatusImage.setVisibility(View.GONE);
				carStatusView.setTextColor(Color.parseColor("#666666"));
			}else if("等货主收货".equals(carStatusView.getText().toString())){
				reportLayout.setBackgroundResource(R.drawable.btn_order_noclick);
				orderStatusImage.setVisibility(View.GONE);
				carStatusView.setTextColor(Color.parseColor("#666666"));
			}else if("等货主付款".equals(carStatusView.getText().toString())){
				reportLayout.setBackgroundResource(R.drawable.btn_order_noclick);
				orderStatusImage.setVisibility(View.GONE);
				carStatusView.setTextColor(Color.parseColor("#666666"));
			}else if("评价".equals(carStatusView.getText().toString())){
				reportLayout.setBackgroundResource(R.drawable.btn_order_noclick);
				orderStatusImage.setVisibility(View.GONE);
				carStatusView.setTextColor(Color.parseColor("#666666"));
			}else if("已评价".equals(carStatusView.getText().toString())){
				reportLayout.setBackgroundResource(R.drawable.btn_order_noclick);
				orderStatusImage.setVisibility(View.GONE);
				carStatusView.setTextColor(Color.parseColor("#666666"));
			}else if("他人成交".equals(carStatusView.getText().toString())){
				reportLayout.setBackgroundResource(R.drawable.btn_order_noclick);
				orderStatusImage.setVisibility(View.GONE);
				carStatusView.setTextColor(Color.parseColor("#666666"));
			}
			
			//派单获知数据
			String driver_name = String.valueOf(resultMap.get("driver_name"));
			String driver_mobileno = String.valueOf(resultMap.get("driver_mobileno"));
			String vehicle_no = String.valueOf(resultMap.get("vehicle_no"));
			// The assigned-driver line needs both name and mobile; the vehicle number is added as
			// is.
			if(InputValidator.isEmpty(driver_name) || InputValidator.isEmpty(driver_mobileno)){
				assignDriverView.setVisibility(View.GONE);
			}else{
				assignDriverView.setVisibility(View.VISIBLE);
				assignDriverView.setText("被指派司机:"+driver_name+"("+driver_mobileno+") , "+vehicle_no);
			}
			// Only the amount part is colored. For "扣税后实际支付运费 ¥120", the span runs from the index
			// of ¥ to the end and covers "¥120".
			if(resultMap.get("shipping_charge") != null && !InputValidator.isEmpty(String.valueOf(resultMap.get("shipping_charge")))){ //支付运费
				shippingChargeView.setVisibility(View.VISIBLE);
				String  shippingChargeStr = "扣税后实际支付运费 ¥"+resultMap.get("shipping_charge").toString();
				SpannableStringBuilder builder = new SpannableStringBuilder(shippingChargeStr);
				ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#e84e0a"));
				int startIndex = shippingChargeStr.indexOf("¥");
				int endIndex = shippingChargeStr.length();
				builder.setSpan(greenSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				shippingChargeView.setText(builder);
			}else{
				shippingChargeView.setVisibility(View.GONE);
			}
			// Once shipping has begun, the order history button is shown; this method never hides
			// it again.
			if(!InputValidator.isEmpty(String.valueOf(resultMap.get("shipping_time")))){ //订单动态
				orderDynamicButton.setVisibility(View.VISIBLE);
			}
			//联系、开始运输
			if (billStatus.equals("已成交")) { // 已成交
				// A traded order with a TMS bill number gets the handover-code button and hides
				// the contact row; state "1" shows the handover as complete and disabled.
				if(!InputValidator.isEmpty(String.valueOf(resultMap.get("tms_billno")))){ //已经成交tms运单号
					joinCodeCheckButton.setVisibility(View.VISIBLE); 
					tmsBillNo = String.valueOf(resultMap.get("tms_billno"));
					contactLayout.setVisibility(View.GONE); //接单后不显示联系控件
					if(String.valueOf(resultMap.get("tms_joincode_state")).equals("1")){ //交接码验证 1成功
						joinCodeCheckButton.setEnabled(false);
						joinCodeCheckButton.setBackgroundResource(R.drawable.gray);
						joinCodeCheckButton.setText("交接完成");
					}else{
						joinCodeCheckButton.setEnabled(true);
						joinCodeCheckButton.setBackgroundResource(R.drawable.green_btn_selector);
						joinCodeCheckButton.setText("验证交接码");
					}
				}else{
					contactLayout.setVisibility(View.VISIBLE);
				}
				// The order was won by the saved user. In order of checks: already rated shows
				// "已评价"; a verify time allows rating; a shipping time alone shows rating greyed
				// out; otherwise start transport is offered.
				if (toUserId.equals(SharedPreferencesUtil.readUserid(context))) { // 我中标的货源
					if (String.valueOf(resultMap.get("assessment_car_to_bill")).equals("1")) { // 司机已评价
						startTransportButton.setText("已评价");
						startTransportButton.setBackgroundResource(R.drawable.red_btn_selector);
						startTransportButton.setEnabled(true);
						evaluationLayout.setVisibility(View.VISIBLE); // 显示评价布局
						disableAssessment();
					} else {	
						if (!InputValidator.isEmpty(String.valueOf(resultMap.get("verify_time")))) {
							startTransportButton.setText("我要评价");
							startTransportButton.setBackgroundResource(R.drawable.quit_btn_selector);
							startTransportButton.setEnabled(true);
						} else {
							if (!InputValidator.isEmpty(String.valueOf(resultMap.get("shipping_time")))) {
								startTransportButton.setText("我要评价");
								startTransportButton.setBackgroundResource(R.drawable.gray);
								startTransportButton.setEnabled(false);
							} else {
								startTransportButton.setText("开始运输");
								startTransportButton.setBackgroundResource(R.drawable.green_btn_selector);
								startTransportButton.setEnabled(true);
							}
						}
					}
				} else {
					// Another user won the order, so the button only reports the trade and stays
					// disabled.
					startTransportButton.setText("已成交");
					startTransportButton.setBackgroundResource(R.drawable.gray);
					startTransportButton.setEnabled(false);

				}
			} else {
				// Type "1" shows contact with start disabled. Other types offer accept, which
				// stays disabled when the poster is the current user.
				if (resultMap.get("singlebill_type").toString().equals("1")){
					contactLayout.setVisibility(View.VISIBLE); 
					startTransportButton.setText("开始运输");
					startTransportButton.setBackgroundResource(R.drawable.gray);
					startTransportButton.setEnabled(false);
				}else{
					contactLayout.setVisibility(View.GONE);
					if(!userId.equals(SharedPreferencesUtil.readUserid(context))){
						startTransportButton.setText("接单");
						startTransportButton.setBackgroundResource(R.drawable.green_btn_selector);
						startTransportButton.setEnabled(true);
					}else{
						startTransportButton.setText("接单");
						startTransportButton.setBackgroundResource(R.drawable.red_btn_selector);
						startTransportButton.setEnabled(false);
					}
				}
			}
			
		}else if(status.equals("2")){
			// Status "2" closes the screen first; the toast is still shown using the server
			// message.
			finish();
			ToastUtil.showMessage(this, sr.getMessage());
		}else{
			ToastUtil.showMessage(this, sr.getMessage());
		}
	}
}
