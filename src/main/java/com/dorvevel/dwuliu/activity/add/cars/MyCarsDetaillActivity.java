/*
 * Shows the details of a vehicle listing the user published and the people who reserved it, using
 * the "vehicleno" extra as the key for every server call. onCreate binds the views and listeners.
 * Each onResume then calls initAdapter, which attaches the adapter once and fetches
 * "/openapi2/getcarsdetail/" with index 0, so the header fields are refilled and the reservation
 * list is replaced. Clicks go through one onClick: they toggle the praise and comment panels, post
 * a comment, cancel the listing, forward it, or reopen the publish screen. That last action passes
 * the raw JSON saved by the most recent successful detail fetch.
 */
package com.dorvevel.dwuliu.activity.add.cars;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ComplainsActivity;
import com.dorvevel.dwuliu.activity.MoreCommentsActivity;
import com.dorvevel.dwuliu.activity.add.PublishCarsActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.Utility;
import com.dorvevel.dwuliu.view.RoundImageView;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase.OnRefreshListener;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.dorvevel.message.activity.AlertDialog;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.dwuliu.utils.TimeUtils;
import org.dwuliu.utils.ToastUtil;

/**
 * Implements OnClickListener itself, so the single onClick below handles every button and label
 * click by comparing the clicked view reference against the fields.
 */
public class MyCarsDetaillActivity extends BaseActivity implements OnClickListener {

	private ImageView ivMypublishcarsZan;
	private ImageView ivMypublishcarsComment;
	private TextView tvMypublishcarsZan;
	private TextView tvMypublishcarsComment;
	private TextView tvMypublishcarsOrder;
	private TextView tvMypublishcarsStarting;
	private TextView tvMypublishcarsEnding;
	private Button btnMypublishcarsOrderpeople;
	private TextView tvMypublishcarsStarttime;
	private TextView tvMypublishcarsCartype;
	private TextView tvMypublishcarsNote;
	private Button btnMypublishcarsResend;
	private Button btnMypublishcarsCelord;
	private TextView tvMygoodsTransportCourse;
	private RelativeLayout rlMyPublishCarsOrder;
	
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private MyAdapter mAdapter;
	/**
	 * Backing list for the reservation rows. MyAdapter holds this same reference, so getData
	 * changes it in place with clear and addAll and then notifies; assigning a new list here would
	 * leave the adapter showing the old one.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Intent extras, possibly null. When null, billNo stays null, getData sends no request and the
	 * chat read-marking is skipped.
	 */
	private Bundle bundle;
	/**
	 * The listing key taken from the "vehicleno" extra. It is reused by the praise, comment,
	 * cancel, forward and complaint actions.
	 */
	private String billNo;
	/**
	 * Body of the latest successful detail response, stored before its resid is checked. It stays
	 * null until the first response arrives, and is passed as "rebook" when resending.
	 */
	private String rawJsonResponse;
	/**
	 * Held in a field so the anonymous button listeners can dismiss it; every cancelOrderDialog
	 * call replaces it with a new dialog.
	 */
	private Dialog dialog;
	private LinearLayout llMypublishcarsForward;
	/** “更多、评论、点赞”ll  */
	private LinearLayout more_detail_ll;
	/** 点赞部分ll  */
	private LinearLayout praise_detail_ll;
	/** 所有的点赞记录tv  */
	private TextView goods_praise_tv;
	/** 评论记录ll  */
	private LinearLayout c_ll1,c_ll2,c_ll3,c_ll4,c_ll5;
	private TextView comment_name_tv1,comment_name_tv2,comment_name_tv3,comment_name_tv4,comment_name_tv5;
	/**评论内容*/
	private TextView comment_content_tv1,comment_content_tv2,comment_content_tv3,comment_content_tv4,comment_content_tv5;
	/**写评论*/
	private LinearLayout write_comments_ll;
	private EditText comment_et;
	private Button comment_btn;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout more_comment_ll;
	private TextView more_comments_tv;
	/**
	 * Assigned only inside the delayed task in showInput, so hideInput does nothing until the
	 * keyboard has been shown at least once.
	 */
	private InputMethodManager imm;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish_cars);
		// Avatar options: images are cached in memory and on disk, EXIF orientation is applied,
		// images are stretched to fill the view, and the default avatar is used when the URL is
		// empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// getExtras returns null when the activity was started without extras; every later use of
		// bundle checks for that.
		bundle = getIntent().getExtras();
		initViews();
		addListener();
	}

	public void initViews() {
		tvMypublishcarsOrder = (TextView) findViewById(R.id.tv_mypublishcars_order);
		tvMypublishcarsStarting = (TextView) findViewById(R.id.tv_mypublishcars_starting);
		tvMypublishcarsEnding = (TextView) findViewById(R.id.tv_mypublishcars_ending);
		btnMypublishcarsOrderpeople = (Button) findViewById(R.id.btn_mypublishcars_orderpeople);
		tvMypublishcarsStarttime = (TextView) findViewById(R.id.tv_mypublishcars_starttime);
		tvMypublishcarsCartype = (TextView) findViewById(R.id.tv_mypublishcars_cartype);
		tvMypublishcarsNote = (TextView) findViewById(R.id.tv_mypublishcars_note);
		
		ivMypublishcarsZan = (ImageView) findViewById(R.id.iv_mypublishcars_zan);
		tvMypublishcarsZan = (TextView) findViewById(R.id.tv_mypublishcars_zan);
		ivMypublishcarsComment = (ImageView) findViewById(R.id.iv_mypublishcars_comment);
		tvMypublishcarsComment = (TextView) findViewById(R.id.tv_mypublishcars_comment);
		llMypublishcarsForward = (LinearLayout) findViewById(R.id.ll_mypublishcars_forward);
		
		btnMypublishcarsResend = (Button) findViewById(R.id.btn_mypublishcars_resend);
		btnMypublishcarsCelord = (Button) findViewById(R.id.btn_mypublishcars_celord);
		rlMyPublishCarsOrder = (RelativeLayout) findViewById(R.id.rl_mypublishcars_order);
		tvMygoodsTransportCourse = (TextView) findViewById(R.id.tv_mygoods_transport_course);
		// 下拉刷新
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_mypublishcars);
		// The adapter goes on this inner ListView, not on the pull-to-refresh wrapper.
		listView = mPullListView.getRefreshableView();
		// The order number label is filled but kept invisible, so the text is set without being
		// shown.
		if(bundle != null){
			billNo = bundle.getString("vehicleno");
			tvMypublishcarsOrder.setText("运单号："+billNo);
			tvMypublishcarsOrder.setVisibility(View.INVISIBLE);
		}
		
		
		more_detail_ll = (LinearLayout)findViewById(R.id.more_detail_ll);
		praise_detail_ll = (LinearLayout)findViewById(R.id.praise_detail_ll);
		goods_praise_tv = (TextView)findViewById(R.id.goods_praise_tv);
		
		c_ll1 = (LinearLayout)findViewById(R.id.c_ll1);
		c_ll2 = (LinearLayout)findViewById(R.id.c_ll2);
		c_ll3 = (LinearLayout)findViewById(R.id.c_ll3);
		c_ll4 = (LinearLayout)findViewById(R.id.c_ll4);
		c_ll5 = (LinearLayout)findViewById(R.id.c_ll5);
		
		comment_name_tv1 = (TextView)findViewById(R.id.comment_name_tv1);
		comment_name_tv2 = (TextView)findViewById(R.id.comment_name_tv2);
		comment_name_tv3 = (TextView)findViewById(R.id.comment_name_tv3);
		comment_name_tv4 = (TextView)findViewById(R.id.comment_name_tv4);
		comment_name_tv5 = (TextView)findViewById(R.id.comment_name_tv5);
		
		comment_content_tv1 = (TextView)findViewById(R.id.comment_content_tv1);
		comment_content_tv2 = (TextView)findViewById(R.id.comment_content_tv2);
		comment_content_tv3 = (TextView)findViewById(R.id.comment_content_tv3);
		comment_content_tv4 = (TextView)findViewById(R.id.comment_content_tv4);
		comment_content_tv5 = (TextView)findViewById(R.id.comment_content_tv5);
		
		write_comments_ll = (LinearLayout)findViewById(R.id.write_comments_ll);
		comment_et = (EditText)findViewById(R.id.comment_et);
		comment_btn = (Button)findViewById(R.id.comment_btn);
		
		more_comment_ll = (LinearLayout)findViewById(R.id.more_comment_ll);
		more_comments_tv = (TextView)findViewById(R.id.more_comments_tv);
		
		// Marks every chat message in the conversation with the "userId" extra as read, but only
		// once the chat SDK reports a login; String.valueOf turns a missing extra into the text
		// "null".
		if(bundle != null && DemoHXSDKHelper.getInstance().isLogined()){
			EMConversation conversation = EMChatManager.getInstance().getConversationByType(String.valueOf(bundle.getString("userId")), EMConversationType.Chat);
			conversation.markAllMessagesAsRead();
		}
		 
	}

	public void addListener() {
		btnMypublishcarsOrderpeople.setOnClickListener(this);
		btnMypublishcarsResend.setOnClickListener(this);
		btnMypublishcarsCelord.setOnClickListener(this);
		// Pulling down always reloads from index 0, which clears mData before the new rows are
		// added.
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 获取最新的数据
						getData(0);
					}
				});
		
		tvMypublishcarsZan.setOnClickListener(this);// 点赞
		ivMypublishcarsZan.setOnClickListener(this);
		ivMypublishcarsComment.setOnClickListener(this);// 评论
		tvMypublishcarsComment.setOnClickListener(this);
		comment_btn.setOnClickListener(this);// 发表评论
		more_comments_tv.setOnClickListener(this);// 查看更多评评论
		llMypublishcarsForward.setOnClickListener(this);// 转发
		//运单隐藏部分
		rlMyPublishCarsOrder.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// This branch is empty, so a click on the reservation count button does nothing.
		if(v == btnMypublishcarsOrderpeople){
			
		}else if(v == btnMypublishcarsResend){
			// 重发
			Intent intent = new Intent(MyCarsDetaillActivity.this,PublishCarsActivity.class);
			intent.putExtra("rebook", rawJsonResponse);
			startActivity(intent);
			finish();
		}else if(v == btnMypublishcarsCelord){
			cancelOrderDialog();
		}else if(v == ivMypublishcarsZan){
			// Collapses the detail panel first, then lets PraiseSetInterface.praise send the
			// praise and update this icon and count label, using the same flag 1 that the list
			// calls below use.
			more_detail_ll.setVisibility(View.GONE);
			PraiseSetInterface.praise(this, 1, billNo, ivMypublishcarsZan, tvMypublishcarsZan);
		}else if(v == tvMypublishcarsZan){
			// Opening the panel triggers a reload of the praise list and of up to five comment
			// rows (name and content views, their row layouts and the more-comments row); closing
			// it only hides the panel. The comment label branch below behaves the same way.
			if(more_detail_ll.getVisibility() == View.GONE){
				more_detail_ll.setVisibility(View.VISIBLE);
				praise_detail_ll.setVisibility(View.VISIBLE);
				PraiseSetInterface.getPraiseList(this, 1,billNo, goods_praise_tv);
				PraiseSetInterface.getCommentsList(context, 1, billNo, comment_name_tv1, comment_content_tv1, comment_name_tv2, comment_content_tv2, comment_name_tv3, comment_content_tv3, comment_name_tv4, comment_content_tv4, comment_name_tv5, comment_content_tv5,c_ll1, c_ll2, c_ll3, c_ll4, c_ll5, more_comment_ll);
			}else{
				more_detail_ll.setVisibility(View.GONE);
				praise_detail_ll.setVisibility(View.GONE);
			}
		}else if(v == ivMypublishcarsComment){//写评论
			// Toggles the write box by its current visibility: the keyboard is shown when the box
			// opens and hidden when it closes.
			if(write_comments_ll.getVisibility() == View.GONE){
				write_comments_ll.setVisibility(View.VISIBLE);
				showInput();
			}else{
				write_comments_ll.setVisibility(View.GONE);
				hideInput();
			}
		}else if(v == tvMypublishcarsComment){
			// Same toggle as the praise label, so both labels open and close the shared
			// more_detail_ll panel.
			if(more_detail_ll.getVisibility() == View.GONE){
				more_detail_ll.setVisibility(View.VISIBLE);
				praise_detail_ll.setVisibility(View.VISIBLE);
				PraiseSetInterface.getPraiseList(this, 1,billNo, goods_praise_tv);
				PraiseSetInterface.getCommentsList(context, 1, billNo, comment_name_tv1, comment_content_tv1, comment_name_tv2, comment_content_tv2, comment_name_tv3, comment_content_tv3, comment_name_tv4, comment_content_tv4, comment_name_tv5, comment_content_tv5,c_ll1, c_ll2, c_ll3, c_ll4, c_ll5, more_comment_ll);
			}else{
				more_detail_ll.setVisibility(View.GONE);
				praise_detail_ll.setVisibility(View.GONE);
			}
		}else if(v == comment_btn){
			// String.valueOf on the Editable yields its text; blank input only shows a toast and
			// sends no request.
			String comment = String.valueOf(comment_et.getText());
			if(StringUtil.isBlank(comment)){
				myToast("请输入评论");
			}else{
				hideInput();
				comment(comment);//评论
			}
		}else if(v == more_comments_tv){//查看更多评论
			// A local bundle shadows the field here. Only flag 1 and billNo are passed to the
			// more-comments screen.
			Intent intent = new Intent(MyCarsDetaillActivity.this,MoreCommentsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 1);
			bundle.putString("billno", billNo);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v == llMypublishcarsForward){
			// Forwards this listing with the type "car" and its billNo.
			Utility.commonForwardingTheOrder(this,"car",billNo);
		}
		
		
	}
	/**
	 * 取消订单dialog
	 */
	private void cancelOrderDialog(){
		// A new dialog is built on every call and stored in the field that the two button
		// listeners below dismiss.
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定要取消订单吗？");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		//取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//确定
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When billNo is blank, only a toast appears and the dialog stays open.
				if(StringUtil.isBlank(billNo)){
					myToast("取消订单失败");
				}else{
					// The request runs asynchronously, so the dialog closes right away while the
					// loading indicator covers the wait.
					cancelOrder(billNo);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	/**
	 * 取消订单
	 * @param billno
	 */
	private void cancelOrder(String billno){
		// The network check gates the whole request; when it fails, no loading indicator is shown
		// and nothing is posted.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("vehicleno",billno);
			// Posts the vehicle number to the cancel endpoint. A resid of "0" finishes this
			// screen; any other value shows resmsg; a null parsed map shows the connection failure
			// text.
			HttpUtil.post(MyCarsDetaillActivity.this, "/openapi2/vehicle_cancel/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							myToast(R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if(response != null){
								// String.valueOf makes a missing resid the text "null", so that
								// case falls through to the resmsg toast.
								if(String.valueOf(response.get("resid")).equals("0")){
									finish();
								}else{
									myToast(String.valueOf(response.get("resmsg")));
								}
							}else{
								myToast(R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(String rawJsonData,
								boolean isFailure) throws Throwable {
							// The inherited converter turns the raw body into a map for both
							// success and failure callbacks.
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}
	
	/**
	 * 评论
	 */
	public void comment(String content) {
		if (bShowNetWorkOk()) {
			// Uses the inherited context field for the loader and toasts, while cancelOrder uses
			// this activity.
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			// billNo is null here when the activity had no extras.
			params.put("vehicleno", billNo);
			params.put("content", content);// 评论内容
			HttpUtil.post(context, "/openapi2/car_comment_add/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid")).equals("0")) { 
									// Only the comment count label is refreshed from
									// comment_times. The input is cleared and both the write box
									// and the detail panel collapse, so the comment rows are
									// reloaded the next time the panel opens.
									String comment_times = String.valueOf(response.get("comment_times"));//评论次数
									tvMypublishcarsComment.setText("评论("+comment_times+")");
									comment_et.setText("");//清空输入框
									write_comments_ll.setVisibility(View.GONE);
									more_detail_ll.setVisibility(View.GONE);
									
								}else{
									ToastUtil.showMessage(context,String.valueOf(response.get("resmsg")));
								}
							} else {
								ToastUtil.showMessage(context,R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}
	
	/**
	 * 初始化
	 * listview适配
	 */
	private void initAdapter() {
		// The adapter is created and attached only once. Because onResume calls this method on
		// every return to the screen, each resume still refetches index 0 and replaces the rows.
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, MyCarsDetaillActivity.this);
			listView.setAdapter(mAdapter);
		}
		getData(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initAdapter();
	}
	
	/**
	 * 展现键盘方法
	 */
	private void showInput() {
		  // Focus moves to the box at once, and the keyboard request runs 300 ms later on a Timer
		  // thread. That task is also what assigns imm; a new Timer is created on every call.
		  comment_et.requestFocus();
		  Timer timer = new Timer(); 
			timer.schedule(new TimerTask() { 
			 @Override 
			 public void run() { 
				 
		  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		  imm.showSoftInput(comment_et,InputMethodManager.SHOW_FORCED); 
		 } 
			 
		}, 300);
	}
	/**
	 * 隐藏键盘
	 */
	private void hideInput(){
		  // hideInput has no effect before showInput's delayed task has run, because imm is still
		  // null then.
		  if (imm != null) {
	           imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0); 
		  }
	}
	/** 加载车源详情信息 */
	private void getData(final int index) {
		// When the network check fails or there are no extras, no request is made and the
		// pull-to-refresh state is not ended here.
		if (bShowNetWorkOk()) {
			if(bundle != null){
				RequestParams params = new RequestParams();
				params.put("vehicleno", bundle.getString("vehicleno"));
				params.put("index", index);
				HttpUtil.post(MyCarsDetaillActivity.this, "/openapi2/getcarsdetail/", params,
						new BaseJsonHttpResponseHandler<Map<String, Object>>() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, String rawJsonData,
									Map<String, Object> errorResponse) {
								myToast(R.string.connect_failure);
								mPullListView.onRefreshComplete(false);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String rawJsonResponse, Map<String, Object> response) {
								// Saved for the resend button whenever the call succeeds at the
								// HTTP level, whatever resid says.
								MyCarsDetaillActivity.this.rawJsonResponse = rawJsonResponse;
								// Three outcomes: resid "0" fills the header and rows, resid "2"
								// opens AlertDialog with resmsg, and anything else ends the
								// refresh as failed. The "0" and "2" checks call toString on resid
								// directly.
								if (response != null && response.get("resid").toString().equals("0")) { 
									// Start and end places are each joined from three fields with
									// "."; a missing field shows up as "null" because of
									// String.valueOf.
									tvMypublishcarsStarting.setText(String.valueOf(response.get("beginunit"))+"."
													+ String.valueOf(response.get("begincity"))+"."
													+ String.valueOf(response.get("begincounty")));
									tvMypublishcarsEnding.setText(String.valueOf(response.get("endunit"))+"."
											+ String.valueOf(response.get("endcity"))+"."
											+ String.valueOf(response.get("endcounty")));
									tvMypublishcarsStarttime.setText("发车时间："+response.get("runtime"));
									// Car type is length and unit run together, then a space and
									// the type; for example, carlength 9.6, lengthunit "m" and
									// cartype "van" give "9.6m van" after the prefix.
									tvMypublishcarsCartype.setText("车辆类型："+response.get("carlength")+response.get("lengthunit")+" "+response.get("cartype"));
									// The note line is hidden when remark is blank and shown with
									// its prefix otherwise.
									if(StringUtil.isBlank(String.valueOf(response.get("remark")))){
										tvMypublishcarsNote.setVisibility(View.GONE);
									}else{
										tvMypublishcarsNote.setVisibility(View.VISIBLE);
										tvMypublishcarsNote.setText("备注："+String.valueOf(response.get("remark")));
									}
									
									// Label shows the reserve_times value followed by the fixed
									// suffix, for example 3 gives "3人预订".
									btnMypublishcarsOrderpeople.setText(String.valueOf(response.get("reserve_times"))+"人预订");
									// 运距里程
									tvMygoodsTransportCourse.setText("里程数:  约"+response.get("transport_course")+"公里");
									
									String actionType = String.valueOf(response.get("praise_type"));
									tvMypublishcarsZan.setText("点赞("+response.get("praise_times")+")");
									tvMypublishcarsComment.setText("评论("+response.get("comment_times")+")");
									// A praise_type of "0" selects tsan_img; any other value,
									// including a missing key read as "null", selects tsaned_img.
									if(actionType.equals("0")){
										ivMypublishcarsZan.setImageResource(R.drawable.tsan_img);
									}else{
										ivMypublishcarsZan.setImageResource(R.drawable.tsaned_img);
									}
									// The refresh is marked successful before the rows are
									// updated.
									mPullListView.onRefreshComplete(true);
									if (index == 0) {
										mData.clear();
									}
									// Expects reserve_persons to be a list of string-keyed maps;
									// each map becomes one adapter row.
									mData.addAll((ArrayList<Map<String, Object>>) response.get("reserve_persons"));
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
								} else if(response != null && response.get("resid").toString().equals("2")) {

					                   // Request code 1; onActivityResult finishes this screen
					                   // whenever the alert returns RESULT_OK.
					                   startActivityForResult(new Intent(MyCarsDetaillActivity.this,AlertDialog.class).putExtra("msg", String.valueOf(response.get("resmsg"))),1);

								}else{
									mPullListView.onRefreshComplete(false);
								}
								 
							}

							@Override
							protected Map<String, Object> parseResponse(String rawJsonData,
									boolean isFailure) throws Throwable {
								return converter.convertStringToMap(rawJsonData);
							}
						});
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child activity that returns RESULT_OK closes
		// this screen.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
	
	/**
	 * 列表适配
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * The same list object as mData, so changes made in getData show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<Map<String, Object>> list;

		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder reuse: views are looked up only when a row is first inflated, and
			// recycled rows read them back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyCarsDetaillActivity.this).inflate(R.layout.item_goodsdetail_list, null);
				holder = new ViewHolder();
				holder.imageviewGoodsdetailFace = (RoundImageView) convertView.findViewById(R.id.imageview_goodsdetail_face);// 货主头像
				holder.textviewGoodsdetailCount = (TextView) convertView.findViewById(R.id.textview_goodsdetail_count);// 计数
				holder.textviewGoodsdetailNickname = (TextView) convertView.findViewById(R.id.textview_goodsdetail_nickname);// 货主昵称
				holder.textviewGoodsdetailMobileno = (TextView) convertView.findViewById(R.id.textview_goodsdetail_mobileno);// 货主电话
				holder.textview_goodsdetail_time = (TextView) convertView.findViewById(R.id.textview_goodsdetail_time);//时间
				holder.buttonGoodsdetailCall = (LinearLayout) convertView.findViewById(R.id.button_goodsdetail_call);// 打电话
				holder.buttonGoodsdetailMessage = (LinearLayout) convertView.findViewById(R.id.button_goodsdetail_message);// 发消息
				holder.buttonGoodsdetailSure = (LinearLayout) convertView.findViewById(R.id.button_goodsdetail_sure);// 同意预订
				holder.buttonGoodsdetailComplain = (LinearLayout) convertView.findViewById(R.id.button_goodsdetail_complain);// 投诉
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 预订人信息
			holder.buttonGoodsdetailSure.setVisibility(View.GONE);// 同意预订
			holder.textviewGoodsdetailCount.setVisibility(View.GONE);
			holder.textviewGoodsdetailNickname.setText(String.valueOf(list.get(position).get("nickname")));
			holder.textviewGoodsdetailMobileno.setText(String.valueOf(list.get(position).get("mobileno")));
			// The time is formatted only when addtime is not blank; TimeUtils converts the string
			// to a long and formats that timestamp.
			if(!StringUtil.isBlank(String.valueOf(list.get(position).get("addtime")))){
				holder.textview_goodsdetail_time.setText(TimeUtils.formatTimeStampStringExtend(context,TimeUtils.changeToLong(String.valueOf(list.get(position).get("addtime")))));//时间
			}
			// Captured as final for the row listeners; a missing userid becomes the text "null".
			final String userid = String.valueOf(list.get(position).get("userid"));
			imageLoader.displayImage(String.valueOf(list.get(position).get("face_url")),
					holder.imageviewGoodsdetailFace, options);
			holder.imageviewGoodsdetailFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping your own avatar does nothing. For anyone else, membership in the
					// contact map decides between the friend and non-friend profile screens.
					if(!MyApplication.getInstance().getUserName().equals(userid)){
	                    if (MyApplication.getInstance().getContactList().containsKey(userid)) {//好友
	                        Intent intent = new Intent(MyCarsDetaillActivity.this, FriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid, userid);
							startActivity(intent);
	                    }else{
	                        Intent intent = new Intent(MyCarsDetaillActivity.this, NoFriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid, userid);
							startActivity(intent);
	                    }
					}
				}
			});
			holder.buttonGoodsdetailCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL opens the dialer with the row's mobileno filled in; it does not
					// place the call.
					intent.setData(Uri.parse("tel:" + list.get(position).get("mobileno")));
					startActivity(intent);
				}
			});
			holder.buttonGoodsdetailMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a chat with this row's user, passing the nickname shown in the row.
					PraiseSetInterface.intentToChat(MyCarsDetaillActivity.this, userid, 
							String.valueOf(list.get(position).get("nickname")));
				}
			});
			holder.buttonGoodsdetailSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.buttonGoodsdetailComplain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The complaint screen gets the row's user id, the fixed type name and this
					// listing's billNo.
					Intent intent = new Intent();
					intent.putExtra("userId", userid);
					intent.putExtra("typename", "其它");
					intent.putExtra("billno", billNo);
					intent.setClass(MyCarsDetaillActivity.this, ComplainsActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private RoundImageView imageviewGoodsdetailFace;
			private TextView textviewGoodsdetailCount;
			private TextView textviewGoodsdetailNickname;
			private TextView textviewGoodsdetailMobileno;
			private TextView textview_goodsdetail_time;
			private LinearLayout buttonGoodsdetailCall;
			private LinearLayout buttonGoodsdetailMessage;
			private LinearLayout buttonGoodsdetailSure;
			private LinearLayout buttonGoodsdetailComplain;
		}
	}
	
	/**
	 * Finishes the screen. The public method with a single View parameter matches the signature
	 * that a layout's android:onClick attribute requires.
	 */
	public void back(View view){
		finish();
	}
	
}
