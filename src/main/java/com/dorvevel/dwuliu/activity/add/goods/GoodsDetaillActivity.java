/*
 * Shows the detail screen for one shipment bill, identified by the "billno" launch extra, and runs
 * the actions on it: order status, reposting, cancellation, likes and comments, rating, receipt
 * verification and freight payment. The detail is fetched again on every resume and whenever a
 * matching refresh broadcast arrives. Requests sent through ApiClient2 come back over EventBus to
 * the @Subscriber methods whose tag equals the tag string passed with each request. Requests sent
 * through ApiClient are answered by callback objects instead. The payment flow may pass through a
 * protocol screen first, so the payee data is kept in carUserInfo until onActivityResult continues
 * to payment.
 */
package com.dorvevel.dwuliu.activity.add.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MoreCommentsActivity;
import com.dorvevel.dwuliu.activity.add.DeliverGoodsActivity;
import com.dorvevel.dwuliu.activity.add.OrderDynamicStatusActivity;
import com.dorvevel.dwuliu.activity.add.PayTheFreightActivity;
import com.dorvevel.dwuliu.activity.my.MyAuthenticationActivity;
import com.dorvevel.dwuliu.base.BroadCastBaseActivity;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ApiClient2;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.util.InputValidator;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.receiver.LocationHelper;
import com.dorvevel.dwuliu.view.NoScrollListView;
import com.dorvevel.message.activity.AlertDialog_new;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Extends the broadcast base activity so that receiveMessage is called for app broadcasts. It is
 * also the single click listener for every view wired in bindClickListeners.
 */
public class GoodsDetaillActivity extends BroadCastBaseActivity implements View.OnClickListener {
	TextView phoneText, startingText, endingText, goodsDetailText,
			carsWantText, carriageText, remarkText, orderTimeText,
			transportCourseText, goodsAddressText, getGoodsAddressText;
	Button orderPeopleButton, waybillButton;
	LinearLayout orderOperationLayout, moreDetailLayout,evaluationLayout,writeCommentsLayout;
	@SuppressWarnings("unused")
	private LinearLayout forwardLayout, moreCommentLayout, praiseDetailLayout,
			commentLayout1, commentLayout2, commentLayout3,
			commentLayout4, commentLayout5;
	private Button resendButton, cancelOrderButton;
	private Button commentButton;
	EditText commentEditText;
	private ImageView commentImage;
	private TextView commentNameText1, commentNameText2, commentNameText3,
	commentNameText4, commentNameText5, orderText, goodsPraiseText,
	commentContentText1, commentContentText2, commentContentText3,
	commentContentText4, commentContentText5, moreCommentsText;
	InputMethodManager inputMethodManager;
	Dialog dialog;
	private TextView titleText;
	TextView zanText, commentText;
	ImageView zanImage;
	DisplayImageOptions imageOptions;
	private NoScrollListView listView;
	/**
	 * Created once in refreshList and bound to dataList, so later refreshes reuse the same adapter
	 * and list object.
	 */
	GoodsDetailAdapter adapter;
	private Bundle extras;
	EditText evaluationEdit;
	RadioButton goodEvaluationRadio,badEvaluationRadio;
	private Button sureButton;
	
	/**
	 * Read from the launch extras in onCreate and used as the key for every request and for
	 * matching broadcasts; it stays null when the activity starts without extras.
	 */
	String billNo;
	ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	// 补单标志，传给发货页面
	String rebook;
	
	/**
	 * Static handle that is set to this activity only when the repost button opens the delivery
	 * screen, and cleared again in every onResume.
	 */
	public static GoodsDetaillActivity instance = null;

	ImageLoader imageLoader = ImageLoader.getInstance();
	private String tag = "GoodsDetaillActivity";
	/**
	 * Passed unchanged to the waybill screen; it starts as an empty string.
	 */
	String electronicBillId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// Registration happens before any request is sent, so the @Subscriber methods can receive
		// ApiClient2 responses; onDestroy unregisters so no further events reach this activity.
		EventBus.getDefault().register(this);

		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();

		// When extras are null, billNo stays null and bindViews skips the bill-number texts and
		// the chat read-marking.
		extras = getIntent().getExtras();
		if (extras != null) {
			billNo = extras.getString("billno");
		}
		// bindViews must run first, because bindClickListeners dereferences the views it looks up.
		bindViews();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the static handle set by the repost click, so it is non-null only until this
		// screen resumes again.
		instance = null;
		// Because this runs on every resume, the detail reloads after returning from any screen
		// opened here, such as status, repost, payment or comments.
		refreshList();
	}

	public void bindViews() {
		orderPeopleButton = (Button) findViewById(R.id.btn_mypublishcars_orderpeople);
		orderOperationLayout = (LinearLayout) findViewById(R.id.orderOperationView);
		orderText = (TextView) findViewById(R.id.tv_mypublishcars_order);
		orderTimeText = (TextView) findViewById(R.id.tv_mypublishcars_time);
		startingText = (TextView) findViewById(R.id.tv_mypublishcars_starting);
		endingText = (TextView) findViewById(R.id.tv_mypublishcars_ending);
		goodsDetailText = (TextView) findViewById(R.id.goods_detail_tv);
		carsWantText = (TextView) findViewById(R.id.cars_want_tv);
		carriageText = (TextView) findViewById(R.id.tv_mypublishcars_carriage);
		remarkText = (TextView) findViewById(R.id.remark_info_tv);
		titleText = (TextView) findViewById(R.id.tv_goodsdetail_title);
		zanImage = (ImageView) findViewById(R.id.iv_mypublishcars_zan);
		zanText = (TextView) findViewById(R.id.tv_mypublishcars_zan);
		commentImage = (ImageView) findViewById(R.id.iv_mypublishcars_comment);
		commentText = (TextView) findViewById(R.id.tv_mypublishcars_comment);
		forwardLayout = (LinearLayout) findViewById(R.id.ll_mypublishcars_forward);

		resendButton = (Button) findViewById(R.id.btn_mypublishcars_resend);
		cancelOrderButton = (Button) findViewById(R.id.btn_mypublishcars_celord);
		waybillButton = (Button) findViewById(R.id.button_detail_waybill);

		transportCourseText = (TextView) findViewById(R.id.tv_mygoods_transport_course);
		evaluationLayout = (LinearLayout) findViewById(R.id.evaluation_view);
		titleText.setText("货源详情");
		listView = (NoScrollListView) findViewById(R.id.listview_mypublishcars);

		// The order-status label and the bill-number line are set only when launch extras exist.
		if (extras != null) {
			orderPeopleButton.setText("订单动态");
			orderText.setText("运单号：" + billNo);

		}
		goodsAddressText = (TextView) findViewById(R.id.goods_adress_tv);
		getGoodsAddressText = (TextView) findViewById(R.id.get_goods_adress_tv);
		moreDetailLayout = (LinearLayout) findViewById(R.id.more_detail_ll);
		praiseDetailLayout = (LinearLayout) findViewById(R.id.praise_detail_ll);
		goodsPraiseText = (TextView) findViewById(R.id.goods_praise_tv);
		commentLayout1 = (LinearLayout) findViewById(R.id.c_ll1);
		commentLayout2 = (LinearLayout) findViewById(R.id.c_ll2);
		commentLayout3 = (LinearLayout) findViewById(R.id.c_ll3);
		commentLayout4 = (LinearLayout) findViewById(R.id.c_ll4);
		commentLayout5 = (LinearLayout) findViewById(R.id.c_ll5);
		commentNameText1 = (TextView) findViewById(R.id.comment_name_tv1);
		commentNameText2 = (TextView) findViewById(R.id.comment_name_tv2);
		commentNameText3 = (TextView) findViewById(R.id.comment_name_tv3);
		commentNameText4 = (TextView) findViewById(R.id.comment_name_tv4);
		commentNameText5 = (TextView) findViewById(R.id.comment_name_tv5);
		commentContentText1 = (TextView) findViewById(R.id.comment_content_tv1);
		commentContentText2 = (TextView) findViewById(R.id.comment_content_tv2);
		commentContentText3 = (TextView) findViewById(R.id.comment_content_tv3);
		commentContentText4 = (TextView) findViewById(R.id.comment_content_tv4);
		commentContentText5 = (TextView) findViewById(R.id.comment_content_tv5);
		writeCommentsLayout = (LinearLayout) findViewById(R.id.write_comments_ll);
		commentEditText = (EditText) findViewById(R.id.comment_et);
		commentButton = (Button) findViewById(R.id.comment_btn);
		moreCommentLayout = (LinearLayout) findViewById(R.id.more_comment_ll);
		moreCommentsText = (TextView) findViewById(R.id.more_comments_tv);
		phoneText = (TextView) findViewById(R.id.tv_mypublish_phone);
		
		goodEvaluationRadio = (RadioButton) findViewById(R.id.good_evaliation);
		badEvaluationRadio = (RadioButton) findViewById(R.id.bad_evaluation);
		evaluationEdit = (EditText) findViewById(R.id.edit_evaluation);
		sureButton = (Button) findViewById(R.id.sure);
		
		
		// When launch extras exist and the chat SDK reports a login, all messages in the
		// one-to-one conversation with the "userId" extra are marked read; String.valueOf turns a
		// missing id into the text "null".
		if(null!=extras && DemoHXSDKHelper.getInstance().isLogined()){
			EMConversation conversation = EMChatManager.getInstance().
					getConversationByType(String.valueOf(extras.getString("userId")),
					EMConversationType.Chat);
			conversation.markAllMessagesAsRead();
		}
		
	}

	public void bindClickListeners() {
		orderPeopleButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		cancelOrderButton.setOnClickListener(this);
		zanText.setOnClickListener(this);
		zanImage.setOnClickListener(this);
		commentImage.setOnClickListener(this);
		commentText.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		moreCommentsText.setOnClickListener(this);
		forwardLayout.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		waybillButton.setOnClickListener(this);

	}

	

	@Override
	protected void receiveMessage(int broadcastCode, Intent intent) {
		super.receiveMessage(broadcastCode, intent);
		if (intent != null) {
			String action = intent.getAction();
			// Only the focus-refresh action is handled, and the bill is reloaded only when the
			// broadcast's number equals billNo; broadcasts for other bills, or those with no
			// number, are ignored.
			if (action.equals("focus_refresh_ui_broadcast_action")) {
				String billno = intent.getStringExtra("billno_or_vehicleno");
				String msgtype = intent.getStringExtra("msgtype");
				Logger.d(tag, "receiveMessage billno:" + billno
						+ "    msgtype:" + msgtype+ "     srcbillNo:" + billNo);
				if (null != billno && billno.equals(billNo)) {
					loadGoodsDetail();
				}
			}
		}
	}

	/**
	 * Reached from the confirm button of the receipt-check dialog; the request itself is built in
	 * requestVerifyBill.
	 */
	final void verifyBill() {
		requestVerifyBill();
	}

	private void requestVerifyBill() {
		RequestParams params = new RequestParams();
		params.put("billno", billNo);
		DialogLoading.getInstance().showLoading(this);
		// The last argument is the EventBus tag the response is posted under. It must match the
		// @Subscriber tag of updateCompleteTheTransactionToServer exactly, or no handler here
		// receives it and the loading dialog shown above stays up.
		ApiClient2.getInstance().verifyBill(params, context,
				"/openapi2/verify_bill/GoodsDetaillActivity");
	}
	
	/**
	 * Handles the verify-bill result: it always hides the loading dialog, reloads the detail on
	 * status "0", and otherwise toasts the server message.
	 */
	@Subscriber(tag = "/openapi2/verify_bill/GoodsDetaillActivity")
	private void updateCompleteTheTransactionToServer(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		
		String status = response.getStatus();
		Logger.d(tag, "updateCompleteTheTransactionToServer status:"
				+ status + "   msg:" + response.getMessage());
		
		if (status.equals("0")) {
			Map data = (Map) response.getData();
			loadGoodsDetail();

		}else {
			ToastUtil.showMessage(context, response.getMessage());
		}
	}
	
	/**
	 * Handles the rating result. On status "0" it toasts success, reloads the detail and locks the
	 * rating controls; any other status only toasts the server message.
	 */
	@Subscriber(tag = "/openapi2/bill_assessment/GoodsDetaillActivity")
	private void updateServerInfo(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		
		String status = response.getStatus();
		Logger.d(tag, "updateServerInfo status:"
				+ status + "   msg:" + response.getMessage());
		
		if (status.equals("0")) {
			Map data = (Map) response.getData();
			ToastUtil.showMessage(getApplicationContext(), "评价成功");
			loadGoodsDetail();
			disableEvaluation();
		}else {
			ToastUtil.showMessage(this, response.getMessage());
		}
	}
	
	private void submitEvaluation(){
		// A good or bad choice is required before sending; the rating text is optional and may be
		// sent empty.
		if (!badEvaluationRadio.isChecked() && !goodEvaluationRadio.isChecked()) {
			ToastUtil.showMessage(getApplicationContext(), "请先选择是差评还是好评");
		}else {
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			params.put("billno", billNo);
			params.put("roles", "bill");
			params.put("content", evaluationEdit.getText().toString());
			// The star value is always sent as 0; only the assessment field carries the good or
			// bad choice.
			params.put("star", 0);
			// 好评传1，差评传0
			if (goodEvaluationRadio.isChecked()) {
				params.put("assessment", 1);
			}else {
				params.put("assessment", 0);
			}
			ApiClient2.getInstance().billAssessment(params, context,
					"/openapi2/bill_assessment/GoodsDetaillActivity");
		}
	}
	
	/**
	 * Disables the text box, both radio buttons and the submit button, and removes the button from
	 * the layout so the bill cannot be rated again from this screen.
	 */
	final void disableEvaluation(){
		evaluationEdit.setEnabled(false);
		goodEvaluationRadio.setEnabled(false);
		badEvaluationRadio.setEnabled(false);
		sureButton.setEnabled(false);
		sureButton.setVisibility(View.GONE);
	}

	/**
	 * Handles the response to requestPayAccount. On status "0" the payee data opens the payment
	 * screen, either at once or after the protocol screen when display_protocol is "1". Other
	 * statuses choose a dialog: "-3" gives a plain message, "-2" and "-4" give confirm dialogs
	 * whose button opens authentication, "-1" gives a one-button notice, and anything else gives a
	 * toast.
	 */
	@Subscriber(tag = "/openapi2/pay_getbillusers_accountmsg/GoodsDetaillActivity")
	private void promptPayTheFreight(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		String status = response.getStatus();
		if (status.equals("0")) {
			Map<String, Object> data = (Map<String, Object>) response.getData();
			
			String display_protocol_str = data.get("display_protocol").toString();
			if ("1".equals(display_protocol_str)) {
				// Stored in the field because, on this path, the payment intent is built later in
				// onActivityResult, after the protocol screen returns RESULT_OK for request 1000.
				carUserInfo = data;
				
				Intent Info = new Intent(this,AlertDialog_new.class);
				Info.putExtra("msg", String.valueOf(data.get("resmsg")));
				GoodsDetaillActivity.this.startActivityForResult(Info, 1000);

				return;
			}
			carUserInfo = data;

			Intent intent = new Intent(this, PayTheFreightActivity.class);

			if (null != carUserInfo) {
				intent.putExtra("payeeName", carUserInfo.get("car_username")
						.toString());
				intent.putExtra("payeeAcount",
						carUserInfo.get("caruser_mobileno").toString());
				intent.putExtra("car_userid", carUserInfo.get("car_userid"
						).toString());
				// String.valueOf turns a missing charge into the text "null", so presence is
				// checked separately; the charge is only copied when present
				// and non-empty.
				if (null != carUserInfo.get("shipping_charge")
						&& !InputValidator.isEmpty(String.valueOf(carUserInfo.get("shipping_charge"))
						)) {
					intent.putExtra("shipping_charge", carUserInfo.get(
							"shipping_charge").toString());
				}
				// The bill number is added here so the payment screen knows which bill the freight
				// belongs to.
				intent.putExtra("billno", billNo);
			}

			startActivity(intent);
		} else {
		if(status.equals("-3"))
			showMessageDialog(response.getMessage());
		else if(status.equals("-2"))
			showConfirmDialog(response.getMessage(),"认证身份");
		else if (status.equals("-1"))
			showNewNotifyDialog(response.getMessage());
		else if(status.equals("-4"))
			showConfirmDialog(response.getMessage(), "完善认证");
		else
			ToastUtil.showMessage(getApplicationContext(),
					response.getMessage());
		}
	}

	/**
	 * Its signature matches the one Android uses for layout onClick handlers; it only closes the
	 * screen.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Nothing is sent when bShowNetWorkOk returns false; otherwise a loading dialog is shown and
	 * CancelBillCallback handles the reply.
	 */
	final void cancelBill(String billno) {
		if(bShowNetWorkOk()){
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("billno", billno);
			ApiClient.request(this, "/openapi2/bill_cancel/", params,
					new CancelBillCallback(this));
		}
	}

	/**
	 * Payee data from the most recent successful pay-account response; onActivityResult reads it
	 * to fill the payment intent.
	 */
	private Map<String, Object> carUserInfo;
	Map<String, Object> pendingInfo;

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Only RESULT_OK results act. Request 1000 continues to payment with the same extras as
		// promptPayTheFreight builds, and any other request code closes this screen; cancelled
		// results of any code do nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (reqCode == 1000) {// 协议确认后进入支付页面
				Intent intent = new Intent(this, PayTheFreightActivity.class);

				if (null != carUserInfo) {
					intent.putExtra("payeeName", carUserInfo.get("car_username")
							.toString());
					intent.putExtra("payeeAcount",
							carUserInfo.get("caruser_mobileno").toString());
					intent.putExtra("car_userid", carUserInfo.get("car_userid"
							).toString());
					if (null != carUserInfo.get("shipping_charge")
							&& !InputValidator.isEmpty(String.valueOf(carUserInfo.get("shipping_charge"))
							)) {
						intent.putExtra("shipping_charge", carUserInfo.get(
								"shipping_charge").toString());
					}
					intent.putExtra("billno", billNo);
				}

				startActivity(intent);
				} else{
				finish();
			}
		}
	}
	
	
	/**
	 * Asks for the payee account of the given car user for this bill; the answer arrives in
	 * promptPayTheFreight through the tag below.
	 */
	final void requestPayAccount(String carUserId) {
		RequestParams params = new RequestParams();
		params.put("billno", billNo);
		params.put("car_userid", carUserId);
		DialogLoading.getInstance().showLoading(this);
		ApiClient2.getInstance().payGetBillUsersAccountMsg(params, context,
				"/openapi2/pay_getbillusers_accountmsg/GoodsDetaillActivity");
	}

	/**
	 * Sends str as the comment content for billNo, only when bShowNetWorkOk passes;
	 * AddCommentCallback handles the reply.
	 */
	public void addComment(final String str) {
		if(bShowNetWorkOk()){
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			params.put("billno", billNo);
			params.put("content", str);
			ApiClient.request(context, "/openapi2/bill_comment_add/", params,
					new AddCommentCallback(this));
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing v against each stored view reference, so a view that is clicked
		// but not listed here does nothing.
		if (v == orderPeopleButton) {
			Intent intent = new Intent(this, OrderDynamicStatusActivity.class);
			intent.putExtra("billno", billNo);
			startActivity(intent);

		} else if (v == resendButton) {
			Intent intent = new Intent(this, DeliverGoodsActivity.class);
			intent.putExtra("rebook", rebook);
			startActivity(intent);
			// Set after the delivery screen is started, and cleared again when this screen
			// resumes.
			instance = this;
		} else if (v == cancelOrderButton) {
			showCancelOrderDialog();

		} else if (v == zanImage) {
			// Tapping the like icon collapses the detail panel, then sends the like with flag 0,
			// passing in the icon and count views.
			moreDetailLayout.setVisibility(View.GONE);
			PraiseSetInterface.praise(this, 0,billNo, zanImage, zanText);

		} else if (v == zanText) {
			// The like text and the comment text toggle the same panel. Opening it loads the like
			// list and the comments into the five fixed name/content pairs and their layouts.
			// Closing only hides it, so each opening fetches the data again.
			if (moreDetailLayout.getVisibility() == View.GONE) {
				moreDetailLayout.setVisibility(View.VISIBLE);
				praiseDetailLayout.setVisibility(View.VISIBLE);
				PraiseSetInterface.getPraiseList(this, 0,billNo, goodsPraiseText);
				PraiseSetInterface.getCommentsList(context, 0,billNo, 
		        commentNameText1, commentContentText1, commentNameText2, commentContentText2, commentNameText3,commentContentText3,
		        commentNameText4, commentContentText4, commentNameText5, commentContentText5, commentLayout1, commentLayout2, commentLayout3,commentLayout4,commentLayout5,
		        moreCommentLayout);
			} else {
				moreDetailLayout.setVisibility(View.GONE);
				praiseDetailLayout.setVisibility(View.GONE);

			}
		} else if (v == commentImage) {
			// The comment icon toggles the write box together with the soft keyboard.
			if (writeCommentsLayout.getVisibility() == View.GONE) {
				writeCommentsLayout.setVisibility(View.VISIBLE);
				showCommentInput();
			} else {
				writeCommentsLayout.setVisibility(View.GONE);
				hideCommentInput();
			}
		} else if (v == commentText) {
			if (moreDetailLayout.getVisibility() == View.GONE) {
				moreDetailLayout.setVisibility(View.VISIBLE);
				praiseDetailLayout.setVisibility(View.VISIBLE);
				PraiseSetInterface.getPraiseList(this, 0,billNo, goodsPraiseText);
				PraiseSetInterface.getCommentsList(context, 0,billNo, commentNameText1, commentContentText1, commentNameText2, commentContentText2, commentNameText3,commentContentText3,
				        commentNameText4, commentContentText4, commentNameText5, commentContentText5, commentLayout1, commentLayout2, commentLayout3,commentLayout4,commentLayout5,
				        moreCommentLayout);
			} else {
				moreDetailLayout.setVisibility(View.GONE);
				praiseDetailLayout.setVisibility(View.GONE);

			}
		} else if (v == commentButton) {
			// String.valueOf of the Editable gives its text; empty input only shows a toast and
			// sends nothing.
			String commentStr=String.valueOf(commentEditText.getText());
			if (InputValidator.isEmpty(commentStr)) {
				myToast("请输入评论");
			} else {
				hideCommentInput();
				addComment(commentStr);

			}
		} else if(v == moreCommentsText) {
				Intent intent = new Intent(this, MoreCommentsActivity.class);
				Bundle bundle = new Bundle();
				// Flag 0 is the same value passed to the PraiseSetInterface calls for this bill
				// type.
				bundle.putInt("flag", 0);
				bundle.putString("billno", billNo);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if (v == sureButton) {//提交评价
				submitEvaluation();
			}else if (v==waybillButton) {
			// Opens the waybill screen with electronicBillId and isAffirm set to "1".
			Intent intent=new Intent(this,ElectronicWaybill.class);
			Bundle bundle=new Bundle();
			bundle.putString("electronic_bill_id", electronicBillId);
			bundle.putString("isAffirm", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			}
		
	
	}
	
	
	/**
	 * Asks the user to confirm cancelling the order; only the confirm button calls cancelBill, and
	 * both buttons dismiss the dialog.
	 */
	private void showCancelOrderDialog() {

		// Every dialog method reassigns the shared dialog field, and the button listeners dismiss
		// whatever dialog the field holds when they are clicked.
		dialog = new Dialog(GoodsDetaillActivity.this,
				R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		title.setText("您确定取消订单吗？");
		title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					dialog.dismiss();

			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				cancelBill(billNo);

				dialog.dismiss();
			}
		});

		dialog.show();

	}
	
	/**
	 * Shows msgInfo with two buttons that both only dismiss the dialog.
	 */
	private void showMessageDialog(String msgInfo) {

		dialog = new Dialog(GoodsDetaillActivity.this,
				R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		title.setText(msgInfo);
		title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}


	/**
	 * Focus is requested at once, and the keyboard is shown 300 ms later from a one-shot Timer
	 * thread. The InputMethodManager is looked up only inside that task, so hideCommentInput does
	 * nothing until this method has run at least once and its timer has fired.
	 */
	private void showCommentInput() {
		commentEditText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				inputMethodManager = (InputMethodManager) commentEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(commentEditText, 0);
			}
		}, 300);

	}

	/**
	 * Hides the keyboard for the comment box's window; it is skipped while inputMethodManager is
	 * still null.
	 */
	private void hideCommentInput() {
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					commentEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Creates and binds the adapter only the first time, then always reloads the detail.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new GoodsDetailAdapter(this, dataList,
					this);
			listView.setAdapter(adapter);
		}
		loadGoodsDetail();
	}

	/**
	 * Takes the bill number from the extras rather than from billNo, and sends the current
	 * longitude and latitude from LocationHelper with it. Nothing is sent when bShowNetWorkOk
	 * returns false; GoodsDetailCallback handles the result.
	 */
	private void loadGoodsDetail() {
		if(bShowNetWorkOk()){
			RequestParams params = new RequestParams();
			params.put("billno", extras.getString("billno"));
			params.put("lng", LocationHelper.getInstance().getLongitude());
			params.put("lat", LocationHelper.getInstance().getLatitude());
			ApiClient.request(this, "/openapi2/getgoodsdetail/", params,
					new GoodsDetailCallback(this));
		}

	}
	
	/**
	 * Asks the user to check the goods for loss or damage before confirming receipt; the confirm
	 * button calls verifyBill.
	 */
	protected void showReceiveCheckDialog() {

		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		title.setText("请检查清点货物，保证货物无丢失或损坏!");
		title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确认");

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// verifyBill runs before dismiss; the loading dialog it shows is separate from
				// this dialog.
				verifyBill();
				dialog.dismiss();
			}
		});

		dialog.show();

	}
	
	/**
	 * Despite the parameter name, promptPayTheFreight passes the server message here for status
	 * "-1"; the layout used has only a close button.
	 */
	protected void showNewNotifyDialog( String billno) {

		dialog = new Dialog(GoodsDetaillActivity.this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog_new);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		title.setText(billno);
		title.setTextSize(16);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * btnleft becomes the label of the confirm button, which opens MyAuthenticationActivity.
	 * promptPayTheFreight uses this dialog for statuses "-2" and "-4".
	 */
	protected void showConfirmDialog(String msg, String btnleft) {

		dialog = new Dialog(GoodsDetaillActivity.this,
				R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		title.setText(msg);
		title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText(btnleft);

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					dialog.dismiss();

			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				Intent intent = new Intent(GoodsDetaillActivity.this, MyAuthenticationActivity.class);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
