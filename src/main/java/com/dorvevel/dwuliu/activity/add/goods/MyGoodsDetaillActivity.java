/*
 * Shows one freight listing, identified by the bill number passed in the launch extras, and lets
 * the user act on it: like, comment, forward, cancel, repost, or confirm a deal with one of the
 * carriers who responded. Every onResume calls initAdapter, which calls getData. getData posts to
 * the goods-detail endpoint, fills the header views, keeps the raw JSON for reposting, and refills
 * the shared mData list that MyAdapter draws as carrier rows. The cancel, comment and deal actions
 * each post to their own endpoint with the same bill number. A confirmed deal reloads the page
 * through getData, and a successful cancel closes the screen.
 */
package com.dorvevel.dwuliu.activity.add.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ComplainsActivity;
import com.dorvevel.dwuliu.activity.MoreCommentsActivity;
import com.dorvevel.dwuliu.activity.add.DeliverGoodsActivity;
import com.dorvevel.dwuliu.activity.add.OrderDynamicStatusActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.Utility;
import com.dorvevel.dwuliu.view.RoundImageView;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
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
 * 货源详情
 */
public class MyGoodsDetaillActivity extends BaseActivity implements OnClickListener{


	private TextView tv_mypublishcars_time;//发布时间
	private TextView tvMypublishcarsStarting;//起始地
	private TextView tvMypublishcarsEnding;//目的地
	private Button btnMypublishcarsOrderpeople;//订单动态/联系人
	private TextView tvMypublishcarsStarttime;//货物详情
	private TextView tvMypublishcarsCartype;//车辆描述
	private TextView tvMypublishcarsCarriage;//意向价格
	private TextView tvMypublishcarsNote;//备注
	private TextView tvMypublishcarsOrder; //订单号
	private TextView tvDoodsDetailTitle; //货源详情title
	private ImageView ivMypublishcarsZan; //赞
	private TextView tvMypublishcarsZan;
	private ImageView ivMypublishcarsComment;// 评论
	private TextView tvMypublishcarsComment;
	private LinearLayout llMypublishcarsForward;//转发
	private Button btnMypublishcarsResend;//重新发布
	private Button btnMypublishcarsCelord;//取消订单
	private String billNo;
	private TextView tvMygoodsTransportCourse; //运输里程
	/**
	 * Raw JSON text from the last detail response, resolved or not. The repost button hands it to
	 * DeliverGoodsActivity as the "rebook" extra, so it stays null until getData has received a
	 * response.
	 */
	private String rawJsonResponse;//原始响应数据
	private Bundle bundle;
	/**
	 * Carrier rows from the "car_persons" field of the detail response. MyAdapter holds this same
	 * list object, so getData must clear and refill it in place rather than replace it, or the
	 * adapter would keep showing the old rows.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Dialog dialog;// 对话框
	
	private LinearLayout operationView;//订单操作按钮
	
	private LinearLayout more_detail_ll; 
	
	private LinearLayout praise_detail_ll;	
	private TextView goods_praise_tv;
	private TextView comment_name_tv1,comment_name_tv2,comment_name_tv3,comment_name_tv4,comment_name_tv5;
	private TextView comment_content_tv1,comment_content_tv2,comment_content_tv3,comment_content_tv4,comment_content_tv5;
	private LinearLayout c_ll1,c_ll2,c_ll3,c_ll4,c_ll5;
	private LinearLayout write_comments_ll; 	
	private EditText comment_et;
	private Button comment_btn;
	private LinearLayout more_comment_ll; 
	private TextView more_comments_tv;
	
	/**
	 * Set only inside the delayed task in showInput. Until the keyboard has been requested that
	 * way, hideInput does nothing.
	 */
	private InputMethodManager imm;	
	
	/**
	 * Points to this screen only from a repost click until the next onResume, which clears it
	 * again.
	 */
	public static MyGoodsDetaillActivity myGoodsDetaillActivity=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_goods_detail);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)// 将会根据照片的Exif信息来旋转照片
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置图片的解码类型
				.build();// 构建完成
		// Extras may be absent. In that case billNo stays null, and initViews skips the
		// order-number label and the chat read-marking.
		bundle=getIntent().getExtras();
		if(bundle!=null){
			billNo=bundle.getString("billno");
		}
		// Order matters here: addListener attaches handlers to the views that initViews looks up,
		// so calling it first would use null fields.
		initViews();
		addListener();
	}
	/**
	 * Binds every view field from the layout, then, if extras exist, fills the order-number label
	 * and relabels the contact button as order dynamics.
	 */
	public void initViews() {
		operationView = (LinearLayout) findViewById(R.id.orderOperationView);
		tvMypublishcarsOrder = (TextView) findViewById(R.id.tv_mypublishcars_order);
		tv_mypublishcars_time = (TextView) findViewById(R.id.tv_mypublishcars_time);
		tvMypublishcarsStarting = (TextView) findViewById(R.id.tv_mypublishcars_starting);
		tvMypublishcarsEnding = (TextView) findViewById(R.id.tv_mypublishcars_ending);
		btnMypublishcarsOrderpeople = (Button) findViewById(R.id.btn_mypublishcars_orderpeople);
		tvMypublishcarsStarttime = (TextView) findViewById(R.id.tv_mypublishcars_starttime);
		tvMypublishcarsCartype = (TextView) findViewById(R.id.tv_mypublishcars_cartype);
		tvMypublishcarsCarriage = (TextView) findViewById(R.id.tv_mypublishcars_carriage);
		tvMypublishcarsNote = (TextView) findViewById(R.id.tv_mypublishcars_note);
		tvDoodsDetailTitle = (TextView) findViewById(R.id.tv_goodsdetail_title);
		ivMypublishcarsZan = (ImageView) findViewById(R.id.iv_mypublishcars_zan);
		tvMypublishcarsZan = (TextView) findViewById(R.id.tv_mypublishcars_zan);
		ivMypublishcarsComment = (ImageView) findViewById(R.id.iv_mypublishcars_comment);
		tvMypublishcarsComment = (TextView) findViewById(R.id.tv_mypublishcars_comment);
		llMypublishcarsForward = (LinearLayout) findViewById(R.id.ll_mypublishcars_forward);
		btnMypublishcarsResend = (Button) findViewById(R.id.btn_mypublishcars_resend);
		btnMypublishcarsCelord = (Button) findViewById(R.id.btn_mypublishcars_celord);
		tvMygoodsTransportCourse = (TextView)findViewById(R.id.tv_mygoods_transport_course);
		tvDoodsDetailTitle.setText("货源详情");
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_mypublishcars);
		// The pull-to-refresh wrapper owns the real ListView. The adapter is set on this inner
		// view in initAdapter.
		listView = mPullListView.getRefreshableView();
		
		if(bundle!=null){
			btnMypublishcarsOrderpeople.setText("订单动态");
			tvMypublishcarsOrder.setText("运单号："+billNo);
		}
		this.more_detail_ll = (LinearLayout)findViewById(R.id.more_detail_ll);
		this.praise_detail_ll = (LinearLayout)findViewById(R.id.praise_detail_ll);
		this.goods_praise_tv = (TextView)findViewById(R.id.goods_praise_tv);
		
		this.c_ll1 = (LinearLayout)findViewById(R.id.c_ll1);
		this.c_ll2 = (LinearLayout)findViewById(R.id.c_ll2);
		this.c_ll3 = (LinearLayout)findViewById(R.id.c_ll3);
		this.c_ll4 = (LinearLayout)findViewById(R.id.c_ll4);
		this.c_ll5 = (LinearLayout)findViewById(R.id.c_ll5);
		
		this.comment_name_tv1 = (TextView)findViewById(R.id.comment_name_tv1);
		this.comment_name_tv2 = (TextView)findViewById(R.id.comment_name_tv2);
		this.comment_name_tv3 = (TextView)findViewById(R.id.comment_name_tv3);
		this.comment_name_tv4 = (TextView)findViewById(R.id.comment_name_tv4);
		this.comment_name_tv5 = (TextView)findViewById(R.id.comment_name_tv5);
		
		this.comment_content_tv1 = (TextView)findViewById(R.id.comment_content_tv1);
		this.comment_content_tv2 = (TextView)findViewById(R.id.comment_content_tv2);
		this.comment_content_tv3 = (TextView)findViewById(R.id.comment_content_tv3);
		this.comment_content_tv4 = (TextView)findViewById(R.id.comment_content_tv4);
		this.comment_content_tv5 = (TextView)findViewById(R.id.comment_content_tv5);
		
		this.write_comments_ll = (LinearLayout)findViewById(R.id.write_comments_ll);
		this.comment_et = (EditText)findViewById(R.id.comment_et);
		this.comment_btn = (Button)findViewById(R.id.comment_btn);

		this.more_comment_ll = (LinearLayout)findViewById(R.id.more_comment_ll);
		this.more_comments_tv = (TextView)findViewById(R.id.more_comments_tv);
		
		// When opened with extras while the chat SDK reports a login, all messages in the
		// one-to-one chat named by the "userId" extra are marked as read.
		if(bundle!=null && DemoHXSDKHelper.getInstance().isLogined()){
			EMConversation conversation = EMChatManager.getInstance().getConversationByType(String.valueOf(bundle.getString("userId")), com.easemob.chat.EMConversation.EMConversationType.Chat);
			conversation.markAllMessagesAsRead();
		}
	}

	/**
	 * Registers this activity as the click listener for the action views, and makes a
	 * pull-to-refresh gesture re-run getData.
	 */
	public void addListener() {
		btnMypublishcarsOrderpeople.setOnClickListener(this);
		btnMypublishcarsResend.setOnClickListener(this);
		btnMypublishcarsCelord.setOnClickListener(this);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				getData();
			}
		});
		this.tvMypublishcarsZan.setOnClickListener(this);
		this.ivMypublishcarsZan.setOnClickListener(this);
		this.ivMypublishcarsComment.setOnClickListener(this);
		this.tvMypublishcarsComment.setOnClickListener(this);
		this.comment_btn.setOnClickListener(this);
		
		this.more_comments_tv.setOnClickListener(this);	
		this.llMypublishcarsForward.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing the clicked view against the stored fields, so each view handled
		// here must also be registered in addListener.
		if(v==btnMypublishcarsOrderpeople){//订单动态
			Intent intent=new Intent(MyGoodsDetaillActivity.this,OrderDynamicStatusActivity.class);
			intent.putExtra("billno", billNo);
			startActivity(intent);
		}else if(v==btnMypublishcarsResend){//重新发布
			Intent intent=new Intent(MyGoodsDetaillActivity.this,DeliverGoodsActivity.class);
			intent.putExtra("rebook", rawJsonResponse);
			startActivity(intent);
			// The static reference is set just before leaving for the repost screen, and it is
			// cleared when this screen resumes.
			myGoodsDetaillActivity=this;
		}else if(v==btnMypublishcarsCelord){//取消订单
			exitDialog();			
		}else if(v==ivMypublishcarsZan){
			// Tapping the like icon collapses the detail panel before sending the like. The icon
			// and counter views are passed along, and the 0 is the same flag used for the lists
			// below.
			this.more_detail_ll.setVisibility(View.GONE);	
			PraiseSetInterface.praise(this, 0, billNo, ivMypublishcarsZan,tvMypublishcarsZan);		
		}else if(v==tvMypublishcarsZan){
			// The like counter toggles the detail panel. Opening it loads the like list and up to
			// five comments into the five name/content/row slots, and more_comment_ll is passed
			// along too. Closing it just hides both panels without any request.
			if(this.more_detail_ll.getVisibility()== View.GONE){
				this.more_detail_ll.setVisibility(View.VISIBLE);	
				this.praise_detail_ll.setVisibility(View.VISIBLE);	
				PraiseSetInterface.getPraiseList(this, 0, billNo, this.goods_praise_tv);
				PraiseSetInterface.getCommentsList(this.context, 0, billNo, 
						this.comment_name_tv1, this.comment_content_tv1, 
						this.comment_name_tv2, this.comment_content_tv2, 
						this.comment_name_tv3, this.comment_content_tv3,
						this.comment_name_tv4, this.comment_content_tv4, 
						this.comment_name_tv5, this.comment_content_tv5,
						this.c_ll1,this.c_ll2,this.c_ll3,this.c_ll4,this.c_ll5,more_comment_ll);
			}
			else{
				this.more_detail_ll.setVisibility(View.GONE);
				this.praise_detail_ll.setVisibility(View.GONE);
			}
		}else if(v==ivMypublishcarsComment){
			// The comment icon toggles the input row and shows or hides the soft keyboard to
			// match.
			if(this.write_comments_ll.getVisibility()== View.GONE){
				this.write_comments_ll.setVisibility(View.VISIBLE);		
				showInput();
			}
			else{
				this.write_comments_ll.setVisibility(View.GONE);				
				hideInput();
			}
		}else if(v==tvMypublishcarsComment){
			// Behaves the same as tapping the like counter: the comment counter opens or closes
			// the same shared panel.
			if(this.more_detail_ll.getVisibility()== View.GONE){
				this.more_detail_ll.setVisibility(View.VISIBLE);	
				this.praise_detail_ll.setVisibility(View.VISIBLE);				
				PraiseSetInterface.getPraiseList(this, 0, billNo, this.goods_praise_tv);	
				PraiseSetInterface.getCommentsList(this.context, 0, billNo, 
						this.comment_name_tv1, this.comment_content_tv1, 
						this.comment_name_tv2, this.comment_content_tv2, 
						this.comment_name_tv3, this.comment_content_tv3,
						this.comment_name_tv4, this.comment_content_tv4, 
						this.comment_name_tv5, this.comment_content_tv5,
						this.c_ll1,this.c_ll2,this.c_ll3,this.c_ll4,this.c_ll5,more_comment_ll);
			}
			else{				
				this.more_detail_ll.setVisibility(View.GONE);
				this.praise_detail_ll.setVisibility(View.GONE);
			}
		}else if(v==comment_btn){
			// String.valueOf keeps this a string even if the editable is null. Blank input only
			// shows a toast, and no request is sent.
			String comment = String.valueOf(this.comment_et.getText());
			if(StringUtil.isBlank(comment))
				myToast("请输入评论");
			else{
				hideInput();
				this.comment(comment);
			}			
		}else if(v==more_comments_tv){
			// A separate Bundle is built here, so the local name hides the field only inside this
			// branch. Flag 0 and the bill number tell the next screen which listing's comments to
			// show.
			Intent intent = new Intent(this,MoreCommentsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 0);
			bundle.putString("billno", billNo);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==llMypublishcarsForward){
			Utility.commonForwardingTheOrder(this, "bill", billNo);
		}
	}
	
	/**
	 * Confirmation dialog for cancelling the listing. It is stored in the dialog field so the
	 * button handlers can dismiss it, and makeDialog reuses the same field.
	 */
	private void exitDialog(){
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title=(TextView)dialog.findViewById(R.id.title);
		Button btn_cancel=(Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_ok=(Button)dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定取消订单吗？");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no bill number the cancel is refused with a toast, and the dialog stays
				// open.
				if(StringUtil.isBlank(billNo))
					myToast("取消订单失败");
				else{
					cancelOrder(billNo);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Focuses the comment box, then asks for the keyboard 300 ms later on a Timer thread, which
	 * gives the input row made visible just before it time to take focus.
	 */
	private void showInput() {
		comment_et.requestFocus();
		Timer timer = new Timer(); 
		timer.schedule(new TimerTask() 
		{ 
			@Override 
			public void run() 
			{ 
				imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(comment_et,InputMethodManager.SHOW_FORCED); 
			} 
		}, 
		300); 
	}
	/**
	 * The hide flag 0 adds no extra conditions. The window token comes from the comment box, so it
	 * must be attached when this runs.
	 */
	private void hideInput(){
		if(imm!=null)
			imm.hideSoftInputFromWindow(this.comment_et.getWindowToken(), 0); 
	}
	
	/**
	 * Posts a new comment for this bill. Nothing is sent unless bShowNetWorkOk passes, and a
	 * loading dialog covers the request until a response handler dismisses it.
	 */
	public void comment(String content){
		if(bShowNetWorkOk()){
			DialogLoading.getInstance().showLoading(context);			
			RequestParams params=new RequestParams();
			params.put("billno", billNo);
			params.put("content", content);
			
			HttpUtil.post(context, "/openapi2/bill_comment_add/", params, new BaseJsonHttpResponseHandler<Map<String,Object>>() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
						Map<String,Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();		
					ToastUtil.showMessage(context, R.string.connect_failure);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						Map<String,Object> response) {		
					DialogLoading.getInstance().dimissLoading();
					if(response!=null){
						// A resid of "0" means success, and the response then carries the updated
						// comment_times. The counter, input text, input row and detail panel are
						// all reset, so reopening the panel reloads the comments.
						if(String.valueOf(response.get("resid")).equals("0")){//成功
							String comment_times = String.valueOf(response.get("comment_times"));
							tvMypublishcarsComment.setText("评论("+comment_times+")");		
							comment_et.setText("");
							write_comments_ll.setVisibility(View.GONE);
							more_detail_ll.setVisibility(View.GONE);
						}else{
							ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
						}
					}else{
						ToastUtil.showMessage(context, R.string.connect_failure);
					}
				}
				// The response body is turned into a map by the converter inherited from the base
				// activity. The same override appears in every request in this file.
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {				
					return converter.convertStringToMap(rawJsonData);
				}
			});
		}
	}
	
	/**
	 * Posts the cancel request. A resid of "0" closes the screen. Any other resid shows the
	 * server's resmsg text and leaves the screen open.
	 */
	private void cancelOrder(String billno){
		if(bShowNetWorkOk()){
			DialogLoading.getInstance().showLoading(this);			
			RequestParams params=new RequestParams();
			params.put("billno", billno);
			HttpUtil.post(this, "/openapi2/bill_cancel/", params, new BaseJsonHttpResponseHandler<Map<String,Object>>() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
						Map<String,Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();		
					myToast(R.string.connect_failure);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						Map<String,Object> response) {		
					DialogLoading.getInstance().dimissLoading();
					if(response!=null){
						if(String.valueOf(response.get("resid")).equals("0")){//成功
							finish();
						}else{
							myToast(String.valueOf(response.get("resmsg")));
						}
					}else{
						myToast(R.string.connect_failure);
					}
				}
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {				
					return converter.convertStringToMap(rawJsonData);
				}
			});
		}
	}
	
	/**
	 * Creates the adapter only on the first call, since later resumes reuse it, and then always
	 * reloads the data. getData notifies the adapter itself after refilling mData.
	 */
	private void initAdapter(){
		if(mAdapter==null){
			mAdapter=new MyAdapter(mData, this);
			listView.setAdapter(mAdapter);
		}
		getData();
	}
	@Override
	public void onResume(){
		super.onResume();
		myGoodsDetaillActivity = null;
		initAdapter();
	}
	/**
	 * 获取数据
	 */
	private void getData() {
		// Reads the bill number straight from the launch extras rather than from the billNo field.
		// Any failure marks the pull-to-refresh as unsuccessful so the spinner stops.
		if (bShowNetWorkOk()) {
			RequestParams params = new RequestParams();
			params.put("billno", bundle.getString("billno"));
			HttpUtil.post(MyGoodsDetaillActivity.this, "/openapi2/getgoodsdetail/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
						Map<String, Object> errorResponse) {
					myToast(R.string.connect_failure);
					mPullListView.onRefreshComplete(false);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					// Saved before resid is checked, so the repost button receives the latest raw
					// body even when the server reports an error.
					MyGoodsDetaillActivity.this.rawJsonResponse=rawJsonResponse;
					// A resid of "0" fills the page. A resid of "2" opens the alert screen with
					// the server message and request code 1. Any other value, or a null map, just
					// ends the refresh as failed.
					if (response!=null&&response.get("resid").toString().equals("0")) {
						tv_mypublishcars_time.setText(String.valueOf(response.get("pubtime")));//发布
						// Start and end places are shown as three fields joined by dots. A missing
						// field appears as the text "null", since String.valueOf turns a null map
						// value into that word.
						tvMypublishcarsStarting.setText(String.valueOf(response.get("beginunit"))+"."+
								String.valueOf(response.get("begincity"))+"."+String.valueOf(response.get("begincounty")));
						tvMypublishcarsEnding.setText(String.valueOf(response.get("endunit"))+"."+String.valueOf(response.get("endcity"))+"."+String.valueOf(response.get("endcounty")));
						// Amounts are added only when numeric and non-zero. For example, goodstype
						// "X", totaltone "12" and volume "0" give "货物详情：X 12" followed by the
						// weight value, and no volume part.
						String goodDetail = "货物详情：" + String.valueOf(response.get("goodstype"));
						if(StringUtil.num(String.valueOf(response.get("totaltone"))) && Double.parseDouble(String.valueOf(response.get("totaltone"))) != 0){
							goodDetail+=" "+String.valueOf(response.get("totaltone"))+String.valueOf(response.get("weight"));
						}if(StringUtil.num(String.valueOf(response.get("volume"))) && Double.parseDouble(String.valueOf(response.get("volume"))) != 0){
							goodDetail+=" "+String.valueOf(response.get("volume"))+"立方";
						}
						tvMypublishcarsStarttime.setText(goodDetail);
						// Price shows only when numeric and non-zero. The value -1 means
						// negotiable and prints 价格面议. Any other number is printed with
						// carriageunit. Zero or non-numeric input leaves the view's visibility as
						// it was.
						if(StringUtil.num(String.valueOf(response.get("carriage"))) && Double.parseDouble(String.valueOf(response.get("carriage"))) != 0){
							tvMypublishcarsCarriage.setVisibility(View.VISIBLE);
							if (Double.parseDouble(String.valueOf(response.get("carriage"))) == -1) {
								tvMypublishcarsCarriage.setText("意向价格：价格面议");
							} else {
								tvMypublishcarsCarriage.setText("意向价格："+response.get("carriage")+response.get("carriageunit"));
							}
						}//车辆需求
						// A blank car amount or "0" shows 无. Otherwise the line reads length,
						// length unit, car type and car count, such as "车辆需求：" + "9.6" + unit + "
						// " + type + " 2 辆".
						String caraMount = String.valueOf(response.get("caramount"));
						if(! StringUtil.isBlank(caraMount) && ! caraMount.equals("0"))
							tvMypublishcarsCartype.setText("车辆需求："+response.get("carlength")+response.get("lenghtunit")+" "+response.get("cartype")+" "+response.get("caramount")+" 辆");
						else tvMypublishcarsCartype.setText("车辆需求：无");
						//备注
						if(StringUtil.isBlank(String.valueOf(response.get("remark")))) 
							tvMypublishcarsNote.setVisibility(View.GONE);
						else{
							tvMypublishcarsNote.setVisibility(View.VISIBLE);
							tvMypublishcarsNote.setText("备注："+response.get("remark"));
						}
						// praise_type "0" selects the not-yet-liked icon below, and any other
						// value selects the liked icon.
						String actionType = String.valueOf(response.get("praise_type"));
						tvMypublishcarsZan.setText("点赞("+response.get("praise_times")+")");						
						tvMypublishcarsComment.setText("评论("+response.get("comment_times")+")");
						String billstatus = String.valueOf(response.get("billstatus"));
						tvMygoodsTransportCourse.setText("里程数:  约"+response.get("transport_course")+"公里");
						// A closed deal hides the cancel and repost operations. No branch in this
						// file shows them again, even after a later reload.
						if(billstatus.equals("已成交")){
							operationView.setVisibility(View.GONE);//隐藏订单操作
						}
						if(actionType.equals("0")){
							ivMypublishcarsZan.setImageResource(R.drawable.tsan_img);							
						}else{
							ivMypublishcarsZan.setImageResource(R.drawable.tsaned_img);
						}
						// INVISIBLE rather than GONE keeps the button's space in the layout when
						// there is no shipping time.
						if(StringUtil.isBlank(response.get("shipping_time").toString())){
							btnMypublishcarsOrderpeople.setVisibility(View.INVISIBLE);
						}
						
						mPullListView.onRefreshComplete(true);																
						mData.clear();
						// The car_persons value is cast straight to a list of maps, so the
						// converter must produce that shape for this key. The in-place clear and
						// addAll keep the adapter's shared reference valid.
						mData.addAll((ArrayList<Map<String,Object>>)response.get("car_persons"));
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					}
					else if(response!=null&&response.get("resid").toString().equals("2")){
						startActivityForResult(new Intent(MyGoodsDetaillActivity.this, AlertDialog.class)
						.putExtra("msg", String.valueOf(response.get("resmsg"))),1);
					}
					else {
						mPullListView.onRefreshComplete(false);
					}
				}
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {				
					return converter.convertStringToMap(rawJsonData);
				}
			});
		}
	}

	/**
	 * 对话框
	 * 
	 */
	protected void makeDialog(final String userid) {
		dialog = new Dialog(MyGoodsDetaillActivity.this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title=(TextView)dialog.findViewById(R.id.title);
		Button btn_cancel=(Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_ok=(Button)dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定成交该订单？");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dealtocar(billNo,userid);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 状态变为已成交
	 * 
	 * @param billno
	 * @param userid
	 */
	private void dealtocar(String billno, String userid) {
		// Posts the bill number and the chosen carrier's user id. The final copy of billno lets
		// the anonymous handler log it on success.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(context);
			final String billno1 = billno;
			RequestParams params = new RequestParams();
			params.put("billno", billno);
			params.put("car_userid", userid);
			HttpUtil.post(context, "/openapi2/dealtocar/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(MyGoodsDetaillActivity.this.context,R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid")).equals("0")) {// 成功
									Logger.e(TAG, "dealtocar:" + billno1);
									// Success reloads the whole page, so the row statuses and the
									// operation panel reflect the new 已成交 state from the server.
									getData();
									ToastUtil.showMessage(
											MyGoodsDetaillActivity.this.context,
											"已成交");
								} else {
									ToastUtil
											.showMessage(
													MyGoodsDetaillActivity.this.context,
													String.valueOf(response
															.get("resmsg")));
								}
							} else {
								ToastUtil
										.showMessage(
												MyGoodsDetaillActivity.this.context,
												R.string.connect_failure);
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
	 * Closes the screen on RESULT_OK from any request. In this file only the alert screen, with
	 * request code 1, is started for a result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if(resultCode==RESULT_OK) finish();
	}
	/**
	 * Takes a View so it can serve as a click handler, and simply finishes the screen.
	 */
	public void back(View view){
		finish();
	}
	
	/**
	 * Renders each carrier row from the shared mData list. Item ids are the row positions, and
	 * every click handler reads its values from the list at the captured position.
	 */
	private class MyAdapter extends BaseAdapter{

		private ArrayList<Map<String, Object>> list;
		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			super();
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
			View view;
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so views are looked up only
			// when a row is first inflated.
			if(convertView!=null){
				holder=(ViewHolder) (view=convertView).getTag();
			}else{
				view=LayoutInflater.from(MyGoodsDetaillActivity.this).inflate(R.layout.item_goodsdetail_list, null);
				holder=new ViewHolder();
				holder.imageviewGoodsdetailFace=(RoundImageView)view.findViewById(R.id.imageview_goodsdetail_face);
				holder.textviewGoodsdetailNickname=(TextView)view.findViewById(R.id.textview_goodsdetail_nickname);
				holder.textview_goodsdetail_money=(TextView)view.findViewById(R.id.textview_goodsdetail_money);
				holder.textview_goodsdetail_time=(TextView)view.findViewById(R.id.textview_goodsdetail_time);
				holder.status_tv=(TextView)view.findViewById(R.id.status_tv);
				holder.textviewGoodsdetailMobileno=(TextView)view.findViewById(R.id.textview_goodsdetail_mobileno);
				holder.buttonGoodsdetailCall=(LinearLayout)view.findViewById(R.id.button_goodsdetail_call);
				holder.buttonGoodsdetailMessage=(LinearLayout)view.findViewById(R.id.button_goodsdetail_message);
				holder.buttonGoodsdetailSure=(LinearLayout)view.findViewById(R.id.button_goodsdetail_sure);
				holder.buttonGoodsdetailComplain=(LinearLayout)view.findViewById(R.id.button_goodsdetail_complain);
				view.setTag(holder);
			}
			// Only 待成交 leaves the confirm button enabled, so makeDialog is reachable only for rows
			// marked 待成交. 已成交 and 未成交 rows get a disabled button with their own background.
			String status = String.valueOf(list.get(position).get("confirm_status"));
			if(status.equals("待成交")){
				holder.status_tv.setText(status);	
				holder.buttonGoodsdetailSure.setEnabled(true);				
				holder.buttonGoodsdetailSure.setBackgroundResource(R.drawable.deal);
			}
			else if(status.equals("已成交")){
				holder.status_tv.setText(status);
				holder.buttonGoodsdetailSure.setEnabled(false);
				holder.buttonGoodsdetailSure.setBackgroundResource(R.drawable.deal_ok);
			}
			else if(status.equals("未成交")){
				holder.status_tv.setText(status);	
				holder.buttonGoodsdetailSure.setEnabled(false);
				holder.buttonGoodsdetailSure.setBackgroundResource(R.drawable.deal_fail);
			}
			
			holder.textviewGoodsdetailNickname.setText(String.valueOf(list.get(position).get("name")));			
			holder.textviewGoodsdetailMobileno.setText(String.valueOf(list.get(position).get("mobileno")));
			// A blank addtime skips the formatting step, so the time text is left as the layout or
			// recycled row had it.
			if(!StringUtil.isBlank(String.valueOf(list.get(position).get("addtime")))){
				holder.textview_goodsdetail_time.setText(TimeUtils.formatTimeStampStringExtend(context, TimeUtils.changeToLong(String.valueOf(list.get(position).get("addtime")))));
			}
			// Captured as final so the message, confirm and complaint handlers all use the carrier
			// shown on this row.
			final String userid = String.valueOf(list.get(position).get("userid"));
			imageLoader.displayImage(String.valueOf(list.get(position).get("face_url")), holder.imageviewGoodsdetailFace, options);
			// 加上价格标示
			String money = String.valueOf(list.get(position).get("car_money"));
			// A blank offer is shown as "0", so the span below always covers at least one
			// character.
			if(StringUtil.isBlank(money)) money = "0";
			holder.textview_goodsdetail_money.setText("报价"+money+ "元");	
			//让money的色值为red
			SpannableString span = new SpannableString(holder.textview_goodsdetail_money.getText().toString());
			// The price starts after the two characters of 报价. For example, money "1500" gives
			// "报价1500元", and indices 2 to 6 turn red. The second span then sets them to 50, which
			// is pixels since no dip flag is given.
			span.setSpan(new ForegroundColorSpan(0xFFFF0000), 2, 2 + money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(50), 2, 2 + money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.textview_goodsdetail_money.setText(span);
			holder.imageviewGoodsdetailFace.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String userid = String.valueOf(list.get(position).get("userid"));
					// Tapping one's own avatar does nothing. Ids found in the contact list open
					// the friend profile, and all other ids open the stranger profile.
					if(!MyApplication.getInstance().getUserName().equals(userid)){
						if(MyApplication.getInstance().getContactList().containsKey(userid)) {
							Intent intent = new Intent(MyGoodsDetaillActivity.this, FriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid, String.valueOf(list.get(position).get("userid")));
							startActivity(intent);				
						}
						else {
							Intent intent = new Intent(MyGoodsDetaillActivity.this, NoFriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid,String.valueOf(list.get(position).get("userid")));
							startActivity(intent);
						}				
					}
				}
			});
			holder.buttonGoodsdetailCall.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Intent intent=new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in, so no call
					// permission is needed and the user still places the call.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+list.get(position).get("mobileno")));
					startActivity(intent);
				}
			});
			holder.buttonGoodsdetailMessage.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Opens a chat with this carrier, using the row's user id and name.
					PraiseSetInterface.intentToChat(MyGoodsDetaillActivity.this, userid, String.valueOf(list.get(position).get("name")));
				}
			});
			holder.buttonGoodsdetailSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					makeDialog(userid);
				}
			});
			// 投诉
			holder.buttonGoodsdetailComplain.setOnClickListener(new OnClickListener() {
						
				@Override
				public void onClick(View v){
					Intent intent = new Intent();
					// The complaint screen receives the carrier, a fixed "其它" category and this
					// listing's bill number.
					intent.putExtra("userId", userid);
					intent.putExtra("typename", "其它");
					intent.putExtra("billno", billNo);
					intent.setClass(MyGoodsDetaillActivity.this, ComplainsActivity.class);
					startActivity(intent);
				}
			});
			return view;
		}
			/**
			 * Holds the row's child views so getView can rebind a recycled row without calling
			 * findViewById again.
			 */
			private class ViewHolder{
				private RoundImageView imageviewGoodsdetailFace;//头像
				private TextView textviewGoodsdetailNickname;//昵称
				private TextView textview_goodsdetail_money;//价格
				private TextView textview_goodsdetail_time;//时间
				private TextView status_tv;//状态
				private TextView textviewGoodsdetailMobileno;//电话
				private LinearLayout buttonGoodsdetailCall;//拨打电话
				private LinearLayout buttonGoodsdetailMessage;//信息
				private LinearLayout buttonGoodsdetailSure;//确定
				private LinearLayout buttonGoodsdetailComplain;//投诉
			}
	}
}
