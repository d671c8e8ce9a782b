/*
 * Shows a paged list of goods orders and lets the user act on each one. The launch extras' "type"
 * picks which request parameters getData sends. Replies arrive through EventBus subscriber methods
 * tagged with the same strings passed to HttpUtilNew, and the list rows are appended to mData,
 * which MyAdapter draws. From each row the user can open details or the poster's profile, take the
 * order at a price (then pick how to contact the poster), praise, comment through one shared input
 * bar, expand a praise/comment panel, or forward it. Fields such as position, map, mList,
 * mImageView and mTV remember the row last acted on so that later replies update that row.
 * pageindex, pageSize and totalSize let a reload fetch every row already loaded in one request.
 */
package com.dorvevel.dwuliu.activity.add;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MoreCommentsActivity;
import com.dorvevel.dwuliu.activity.add.goods.MyOrderGoodsDetailActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.ChooseContactWaysDialog;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.OrderDialog;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.Utility;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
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
import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.ScreenUtil;
import org.dwuliu.utils.TimeUtils;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 定位、筛选附近货源列表界面
 * 
 */
public class NearGoodsListActivity extends BaseActivity implements OnClickListener{
	/**
	 * Route filter bar with start and end city pickers. getData makes it visible only for type 8,
	 * and nothing here hides it again.
	 */
	private LinearLayout linesView;
	private RelativeLayout startAddressView;
	private TextView start_search_content;
	private ImageView start_search_clear;
	private RelativeLayout endAddressView;
	private TextView end_search_content;
	private ImageView end_search_clear;
	private ImageButton search_sure;
	private PullToRefreshListView mPullListView;
	private ListView  listView;
	private MyAdapter mAdapter;
	/**
	 * Cities sent as search_begincity and search_endcity on type 8 requests. They change only when
	 * the search button is pressed, not when a picker returns a city.
	 */
	private String searchBegincity;
	private String searchEndcity;
	/**
	 * Launch extras read in initViews. getData sends no request while this is null, so the list
	 * loads only when the activity is started with extras.
	 */
	private Bundle bundle;
	private String name;
	/**
	 * Starts at 7 so rows bound before the first request show distance. getData overwrites it with
	 * the bundle's type before each request, and getView reads it to decide whether the distance
	 * label is shown.
	 */
	private int type = 7;
	private OrderDialog orderDialog;
	// 点赞、评论
	private LinearLayout write_comments_ll;
    private EditText comment_et;
    private Button comment_btn;
    private InputMethodManager imm;
    /**
     * Index of the row last clicked in the list. comment() writes the updated row back at this
     * index, so a row action must set it before the comment bar's send button is used.
     */
    private int position;
    /**
     * Backing list for the list view. The adapter is constructed on this same instance, so
     * clearing or appending here and then calling notifyDataSetChanged redraws the rows.
     */
    private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	/**
	 * Data map of the row last clicked. The comment send button posts for this row's billno, and
	 * updatePraise writes the new counts into it.
	 */
	private Map<String, Object> map;
    /**
     * List handed to the latest praise request. updatePraise looks up the praised row in it and
     * gives it back to the adapter when the reply arrives.
     */
    private ArrayList<Map<String, Object>> mList;
    /**
     * Icon of the latest praise request, repainted by updatePraise. A second praise click before
     * the first reply moves any later reply to the newer icon.
     */
    private ImageView mImageView;
    /**
     * Label passed to the latest getPraiseList call. updateGetPraiseList and onFail write into it,
     * so only one row's praise names can be pending at a time.
     */
    private TextView mTV;
    private ImageLoader imageLoader = ImageLoader.getInstance();  
    private DisplayImageOptions options;
	/**
	 * Next page number to request, which also counts the pages appended since the last reset to 0.
	 * updateNearGoodsList clears mData only when it is 0 and increments it after each reply.
	 */
	private int pageindex = 0;
	/**
	 * Rows per request: 10 at start and after a pull-down. onResume and a successful order raise
	 * it to totalSize so that one request refetches every row already loaded.
	 */
	private int pageSize = 10;
	/**
	 * Rows loaded at the moment of pausing (pageindex * pageSize), kept for onResume. It stays 0
	 * until at least one page has arrived.
	 */
	private int totalSize = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neargoodslist);
		// Registering before any request goes out lets the @Subscriber methods below receive
		// replies. onDestroy unregisters.
		EventBus.getDefault().register(this);
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
      	 options = new DisplayImageOptions.Builder()
      	     .cacheInMemory(true)
      	     .cacheOnDisk(true)
      	     .considerExifParams(true)
      	     .showImageForEmptyUri(R.drawable.default_avatar)     //设置图片Uri为空的时候显示的图片
      	     .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
      	     .build();
      	 
		// initViews must run first because addListener and initAdapter use the views it looks up.
		// The image options above cache avatars in memory and on disk and show default_avatar when
		// a row has an empty face address.
		initViews();
		addListener();
		initAdapter();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled. Request code 4 comes from the start-city picker and
		// 5 from the end-city picker, both started in onClick. The "result" extra fills the
		// matching field, and its TextWatcher then shows the clear icon; the list itself is not
		// reloaded until the search button is pressed.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				case 4:
					String source = data.getStringExtra("result");
					start_search_content.setText(source);
					break;
				case 5:
					String dest = data.getStringExtra("result");
					end_search_content.setText(dest);
					break;
			}
	}
	
	public void initViews() {
		linesView = (LinearLayout) findViewById(R.id.linesView);
		startAddressView = (RelativeLayout) findViewById(R.id.startAddressView);
		start_search_content = (TextView) findViewById(R.id.start_search_content);
		start_search_clear = (ImageView) findViewById(R.id.start_search_clear);
		endAddressView = (RelativeLayout) findViewById(R.id.endAddressView);
		end_search_content = (TextView) findViewById(R.id.end_search_content);
		end_search_clear = (ImageView) findViewById(R.id.end_search_clear);
		search_sure = (ImageButton) findViewById(R.id.search_sure);
		
		mPullListView = (PullToRefreshListView)findViewById(R.id.listview_neargoods);  
		// BOTH turns on the pull-down listener (reload the first page) and the pull-up listener
		// (load the next page) registered in addListener.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
		
		bundle = getIntent().getExtras();
		
		write_comments_ll = (LinearLayout) findViewById(R.id.write_comments_ll);
	    comment_et = (EditText) findViewById(R.id.comment_et);
	    comment_btn = (Button) findViewById(R.id.comment_btn);
		
		
		// 标记已读
		if(null != bundle){
			// With extras present and an Easemob session logged in, every message in the chat
			// conversation with the bundle's userId is marked as read.
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				EMConversation conversation = EMChatManager.getInstance().getConversationByType(String.valueOf(bundle.getString("userId")),EMConversation.EMConversationType.Chat);
				conversation.markAllMessagesAsRead();
			}
		}
		
	}

	@Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate; totalSize is still 0 then, so the first 10 rows
        // are requested. After paging, for example 2 pages of 10, onPause stored 20, so resuming
        // asks for 20 rows at pageindex 0 and the reply replaces mData.
        if(totalSize != 0)
        	pageSize = totalSize;
        pageindex = 0;
        getData(false, 0);
    }
    
    public void back(View v){
    	finish();
    }
	public void addListener() {
		// Pull-down resets to the first page of 10 rows. Pull-up keeps pageindex, so it asks for
		// the next page at the current pageSize. Both hide the comment bar, and because getView
		// collapses row panels while that bar is hidden, refreshed rows come back collapsed.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageindex = 0;
				pageSize = 10;
				getData(true, 1);
				write_comments_ll.setVisibility(View.GONE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true, 1);
				write_comments_ll.setVisibility(View.GONE);
			}
		});
		
		// This activity is the single click listener for the send button, both pickers, the search
		// button and both clear icons; onClick dispatches on the view id.
		comment_btn.setOnClickListener(this);

		startAddressView.setOnClickListener(this);
		start_search_content.setOnClickListener(this);
		endAddressView.setOnClickListener(this);
		end_search_content.setOnClickListener(this);
		search_sure.setOnClickListener(this);
		start_search_clear.setOnClickListener(this);
		end_search_clear.setOnClickListener(this);
		
		start_search_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {			
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field holds non-blank text. Clearing the
				// field from the icon also hides the icon, through this watcher.
				if(StringUtil.isBlank(start_search_content.getText().toString()))
					start_search_clear.setVisibility(View.GONE);
				else
					start_search_clear.setVisibility(View.VISIBLE);
			}
		});
		
		
		end_search_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {			
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.isBlank(end_search_content.getText().toString()))
					end_search_clear.setVisibility(View.GONE);
				else
					end_search_clear.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void initAdapter(){
		// Created once over mData; later loads change mData and only notify the adapter.
		if (null == mAdapter) {
			mAdapter = new MyAdapter(mData, this);
			listView.setAdapter(mAdapter);
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Stores the number of loaded rows for onResume, e.g. pageindex 3 with pageSize 10 stores
        // 30. It is skipped when nothing has loaded, so any earlier value stays.
        if(pageindex != 0)
        	totalSize = pageindex * pageSize;
        
    }
	
	/**
	 * Binds each goods map to a row and wires that row's actions. Its list starts as mData.
	 * setList swaps the reference, and in the calls shown here praise and comment pass back the
	 * list the adapter already holds.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Map<String, Object>> list;
		
		public ArrayList<Map<String, Object>> getList() {
			return list;
		}

		public void setList(ArrayList<Map<String, Object>> list) {
			this.list = list;
		}

		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			this.list = list;
			this.context = context;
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
			// The row position serves as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated and looked up once per recycled row and reused through the tag.
			// Because rows are reused, every branch below has to set each view property it depends
			// on.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_neargoodslist, null);
				
				holder = new ViewHolder();
				holder.tvMygoodsOrdernumb = (TextView) convertView.findViewById(R.id.tv_mygoods_ordernumb);
				holder.tvMygoodsStarting = (TextView) convertView.findViewById(R.id.tv_mygoods_starting);
				holder.tvMygoodsEnding = (TextView) convertView.findViewById(R.id.tv_mygoods_ending);
				holder.btnMygoodsDetail = (Button) convertView.findViewById(R.id.btn_mygoods_detail);
				holder.tvMygoodsGoodsdetail = (TextView) convertView.findViewById(R.id.tv_mygoods_goodsdetail);
				holder.tvMygoodsCarsneed = (TextView) convertView.findViewById(R.id.tv_mygoods_carsneed);
				holder.tv_mygoods_time = (TextView) convertView.findViewById(R.id.tv_mygoods_time);
				holder.ivMygoodsZan = (ImageView) convertView.findViewById(R.id.iv_mygoods_zan);
				holder.ivMygoodsFace = (ImageView) convertView.findViewById(R.id.imageview_mygoods_face);
				holder.g_name_tv = (TextView) convertView.findViewById(R.id.g_name_tv);
				holder.g_iden_tv = (TextView) convertView.findViewById(R.id.g_iden_tv);
				holder.tvMygoodsZan = (TextView) convertView.findViewById(R.id.tv_mygoods_zan);
				holder.ivMygoodsComment = (ImageView) convertView.findViewById(R.id.iv_mygoods_comment);
				holder.tvMygoodsComment = (TextView) convertView.findViewById(R.id.tv_mygoods_comment);
				holder.llMygoodsForward = (LinearLayout) convertView.findViewById(R.id.ll_mygoods_forward);
				holder.detail_ll = (LinearLayout) convertView.findViewById(R.id.detail_ll);
				holder.more_detail_ll = (LinearLayout) convertView.findViewById(R.id.more_detail_ll);
				holder.praise_detail_ll = (LinearLayout) convertView.findViewById(R.id.praise_detail_ll);
				holder.tvMygoodsTransportCourse = (TextView) convertView.findViewById(R.id.tv_mygoods_transport_course);
				holder.c_ll1 = (LinearLayout) convertView.findViewById(R.id.c_ll1);
				holder.c_ll2 = (LinearLayout) convertView.findViewById(R.id.c_ll2);
				holder.c_ll3 = (LinearLayout) convertView.findViewById(R.id.c_ll3);
				holder.c_ll4 = (LinearLayout) convertView.findViewById(R.id.c_ll4);
				holder.c_ll5 = (LinearLayout) convertView.findViewById(R.id.c_ll5);
				holder.goods_praise_tv = (TextView) convertView.findViewById(R.id.goods_praise_tv);
				holder.comment_name_tv1 = (TextView) convertView.findViewById(R.id.comment_name_tv1);
				holder.comment_name_tv2 = (TextView) convertView.findViewById(R.id.comment_name_tv2);
				holder.comment_name_tv3 = (TextView) convertView.findViewById(R.id.comment_name_tv3);
				holder.comment_name_tv4 = (TextView) convertView.findViewById(R.id.comment_name_tv4);
				holder.comment_name_tv5 = (TextView) convertView.findViewById(R.id.comment_name_tv5);
				holder.comment_content_tv1 = (TextView) convertView.findViewById(R.id.comment_content_tv1);
				holder.comment_content_tv2 = (TextView) convertView.findViewById(R.id.comment_content_tv2);
				holder.comment_content_tv3 = (TextView) convertView.findViewById(R.id.comment_content_tv3);
				holder.comment_content_tv4 = (TextView) convertView.findViewById(R.id.comment_content_tv4);
				holder.comment_content_tv5 = (TextView) convertView.findViewById(R.id.comment_content_tv5);
				holder.more_comment_ll = (LinearLayout) convertView.findViewById(R.id.more_comment_ll);
				holder.more_comments_tv = (TextView) convertView.findViewById(R.id.more_comments_tv);
				holder.is_del_img = (ImageView) convertView.findViewById(R.id.is_del_img);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Map<String, Object> map = (Map<String, Object>) list.get(position);
			final String billStatus = String.valueOf(map.get("billstatus"));
			String singlebill_type = String.valueOf(map.get("singlebill_type"));
			String deleteKey = String.valueOf(map.get("delete_key"));
			// delete_key sets the row state. "0" is an active order. "1" and "2" show the
			// system_del_bg or user_del_bg image, hide the order button and disable every action.
			// Any other value leaves these views as they were last bound.
			if(deleteKey.equals("0")){
				// A closed deal shows a disabled button. Its text is red only for the user whose
				// id equals touserid, white for everyone else.
				if(billStatus.equals("已成交")){
					holder.btnMygoodsDetail.setText("已成交");
					holder.btnMygoodsDetail.setBackgroundResource(R.drawable.orderpeople_img);
					holder.btnMygoodsDetail.setEnabled(false);
					if(String.valueOf(map.get("touserid")).equals(SharedPreferencesUtil.readUserid(NearGoodsListActivity.this))){
						holder.btnMygoodsDetail.setTextColor(getResources().getColor(R.color.red));
					}else{
						holder.btnMygoodsDetail.setTextColor(getResources().getColor(R.color.white));
					}
				}else{
					holder.btnMygoodsDetail.setTextColor(getResources().getColor(R.color.white));
					// singlebill_type "1" shows a disabled taken label. Otherwise the order button
					// is enabled and shows carcount, e.g. carcount 3 gives "接单(3)".
					if(singlebill_type.equals("1")){
						holder.btnMygoodsDetail.setText("已接单");
						holder.btnMygoodsDetail.setBackgroundResource(R.drawable.item_order_selector);
						holder.btnMygoodsDetail.setEnabled(false);
						holder.detail_ll.setEnabled(true);
					}else{
						holder.btnMygoodsDetail.setText("接单" + "(" + map.get("carcount") + ")");
						holder.btnMygoodsDetail.setBackgroundResource(R.drawable.item_order_selector);
						holder.btnMygoodsDetail.setEnabled(true);
						holder.detail_ll.setEnabled(true);
					}
				}
				holder.is_del_img.setVisibility(View.GONE);
				holder.btnMygoodsDetail.setVisibility(View.VISIBLE);
				holder.detail_ll.setEnabled(true);
				holder.ivMygoodsFace.setEnabled(true);
				holder.ivMygoodsZan.setEnabled(true);
				holder.tvMygoodsZan.setEnabled(true);
				holder.ivMygoodsComment.setEnabled(true);
				holder.tvMygoodsComment.setEnabled(true);
				holder.llMygoodsForward.setEnabled(true);
			}else if(deleteKey.equals("1")){
				holder.is_del_img.setVisibility(View.VISIBLE);
				holder.is_del_img.setImageResource(R.drawable.system_del_bg);
				holder.btnMygoodsDetail.setVisibility(View.GONE);
				holder.btnMygoodsDetail.setEnabled(false);
				holder.detail_ll.setEnabled(false);
				holder.ivMygoodsFace.setEnabled(false);
				holder.ivMygoodsZan.setEnabled(false);
				holder.tvMygoodsZan.setEnabled(false);
				holder.ivMygoodsComment.setEnabled(false);
				holder.tvMygoodsComment.setEnabled(false);
				holder.llMygoodsForward.setEnabled(false);
			}else if(deleteKey.equals("2")){
				holder.is_del_img.setVisibility(View.VISIBLE);
				holder.is_del_img.setImageResource(R.drawable.user_del_bg);
				holder.btnMygoodsDetail.setVisibility(View.GONE);
				holder.btnMygoodsDetail.setEnabled(false);
				holder.detail_ll.setEnabled(false);
				holder.ivMygoodsFace.setEnabled(false);
				holder.ivMygoodsZan.setEnabled(false);
				holder.tvMygoodsZan.setEnabled(false);
				holder.ivMygoodsComment.setEnabled(false);
				holder.tvMygoodsComment.setEnabled(false);
				holder.llMygoodsForward.setEnabled(false);
			}
			holder.tvMygoodsTransportCourse.setText("里程数:  约" + map.get("transport_course")  + "公里");
			// Distance is shown only for type 7 (nearby by current location); every other type
			// hides the label.
			if(type == 7)
				holder.tvMygoodsOrdernumb.setText(StringUtil.distanceJudgment(String.valueOf(map.get("distance"))));
			else
				holder.tvMygoodsOrdernumb.setVisibility(View.GONE);
			// The unit, city and county parts are joined with dots. A missing key prints as "null"
			// through String.valueOf.
			holder.tvMygoodsStarting.setText(String.valueOf(map.get("beginunit")) + "." + String.valueOf(map.get("begincity")) + "." + String.valueOf(map.get("begincounty")));
			holder.tvMygoodsEnding.setText(String.valueOf(map.get("endunit")) + "." + String.valueOf(map.get("endcity")) + "." + String.valueOf(map.get("endcounty")));
			
			String goodDetail = "货物详情：" + map.get("goodstype");
			// Tonnage and volume are appended only when StringUtil.num accepts the value and it is
			// not zero. For example, totaltone "5", weight "t" and volume "0" give "货物详情：" plus
			// goodstype plus " 5t".
			if(StringUtil.num(String.valueOf(map.get("totaltone"))) && Double.parseDouble(String.valueOf(map.get("totaltone"))) != 0){
				goodDetail += " " + String.valueOf(map.get("totaltone")) + String.valueOf(map.get("weight"));
			}
			if(StringUtil.num(String.valueOf(map.get("volume"))) && Double.parseDouble(String.valueOf(map.get("volume"))) != 0){
				goodDetail += " " + String.valueOf(map.get("volume")) + "立方";
			}
			holder.tvMygoodsGoodsdetail.setText(goodDetail);
			
			String caraMount = String.valueOf(map.get("caramount"));
			// A blank or "0" caramount shows no vehicle requirement. Otherwise the text combines
			// length, length unit, vehicle type and count.
			if(StringUtil.isBlank(caraMount) || caraMount.equals("0"))
				holder.tvMygoodsCarsneed.setText("车辆需求：无");
			else
				holder.tvMygoodsCarsneed.setText("车辆需求：" + map.get("carlength") + map.get("lenghtunit") + " " + map.get("cartype") + " " +  map.get("caramount") + " 辆");
			
			// The pubtime string goes through TimeUtils to a display string. A blank pubtime
			// leaves the label as it was last bound.
			if(!StringUtil.isBlank(String.valueOf(map.get("pubtime"))))
				holder.tv_mygoods_time.setText(TimeUtils.formatTimeStampStringExtend(context, TimeUtils.changeToLong(String.valueOf(map.get("pubtime")))));
			
			holder.tvMygoodsZan.setText("点赞" + "(" + map.get("praise_times") + ")");
			holder.tvMygoodsComment.setText("评论" + "(" + map.get("comment_times") + ")");
			
			// praise_type "1" selects tsaned_img and any other value selects tsan_img.
			// updatePraise keeps this key current after each toggle.
			if(String.valueOf(map.get("praise_type")).equals("1")){
				holder.ivMygoodsZan.setImageResource(R.drawable.tsaned_img);
			}else{
				holder.ivMygoodsZan.setImageResource(R.drawable.tsan_img);
			}
			
			imageLoader.displayImage(String.valueOf(map.get("face_url")), holder.ivMygoodsFace, options);
			
			// While the shared comment bar is hidden, each row being bound collapses its
			// praise/comment panel. While the bar is open, rows keep their panel state.
			if(write_comments_ll.getVisibility() == View.GONE)
				holder.more_detail_ll.setVisibility(View.GONE);
			
			// name is a shared field overwritten by every row that is bound. The order dialog
			// reads the clicked row's name from its own map when confirmed.
			name = String.valueOf(map.get("name"));
			if(StringUtil.isBlank(name))
				holder.g_name_tv.setText("未知");
			else
				holder.g_name_tv.setText(name);
			// StringUtil.getMyrole maps the role code to a label, shown in brackets.
			holder.g_iden_tv.setText("[" + StringUtil.getMyrole(String.valueOf(map.get("myrole"))) + "]");
			
			holder.detail_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens MyOrderGoodsDetailActivity with the billno. For a closed deal, only
					// the user whose id equals touserid can open it, and a tap by anyone else does
					// nothing. Deleted rows disable this container.
					if(billStatus.equals("已成交")){
						if(String.valueOf(map.get("touserid")).equals(SharedPreferencesUtil.readUserid(NearGoodsListActivity.this))){
							Intent intent = new Intent(NearGoodsListActivity.this, MyOrderGoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("billno", String.valueOf(map.get("billno")));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else{
						Intent intent = new Intent(NearGoodsListActivity.this, MyOrderGoodsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("billno", String.valueOf(map.get("billno")));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			
			holder.ivMygoodsFace.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Tapping your own avatar does nothing. Otherwise the contact list, keyed by
					// userid, decides between the friend and non-friend profile screens.
					if(!MyApplication.getInstance().getUserName().equals(String.valueOf(map.get("userid")))){
						if(MyApplication.getInstance().getContactList().containsKey(String.valueOf(map.get("userid")))){
							Intent intent = new Intent(NearGoodsListActivity.this, FriendsDetailProfileActivity.class);
					        intent.putExtra(CommKey.key_userid, String.valueOf(map.get("userid")));
					        startActivity(intent);
						}else{
							Intent intent = new Intent(NearGoodsListActivity.this, NoFriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid, String.valueOf(map.get("userid")));
					        startActivity(intent);
						}
				       
					}
				}
			});
			
			holder.btnMygoodsDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is built from the row's map. On confirm, a blank price or one
					// rejected by regex_Money shows a toast and keeps the dialog open. A valid
					// price calls order with the row's billno, userid and name, then dismisses the
					// dialog.
					orderDialog = new OrderDialog(NearGoodsListActivity.this, map);
					orderDialog.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String price = orderDialog.getPriceText();
							if(StringUtil.isBlank(price))
								Toast.makeText(context, context.getResources().getString(R.string.input_price), Toast.LENGTH_SHORT).show();
							else if(!StringUtil.regex_Money(price))
								myToast("输入的金额不合法");
							else{
								order(String.valueOf(map.get("billno")), price,String.valueOf(map.get("userid")), String.valueOf(map.get("name")));
								orderDialog.dismiss();
							}
						}
					});
					orderDialog.show();
				}
			});

			// Final copy so the listeners can reach this row's views. Each bind replaces the
			// listeners, so a recycled row acts on its new data.
			final ViewHolder viewHolder = holder;
			holder.ivMygoodsZan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remembers the row in position and map, collapses its panel and sends the
					// toggle request through praise. The icon changes only when updatePraise
					// receives the reply.
					NearGoodsListActivity.this.position = position;
					NearGoodsListActivity.this.map  = map;
					viewHolder.more_detail_ll.setVisibility(View.GONE);
					praise(NearGoodsListActivity.this, map, list, viewHolder.ivMygoodsZan);
				}
			});
			
			holder.tvMygoodsZan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NearGoodsListActivity.this.position = position;
					NearGoodsListActivity.this.map  = map;
					// Toggles the row's panel. When opening it, the praise names and up to five
					// comments are fetched into this row's views. If the label sits less than 120
					// below the height from ScreenUtil.getHeight, the list selects this row to
					// scroll it up. The location is read before the asynchronous requests start.
					if(viewHolder.more_detail_ll.getVisibility() == View.GONE){
						viewHolder.more_detail_ll.setVisibility(View.VISIBLE); // 显示点赞评论详情布局
						viewHolder.praise_detail_ll.setVisibility(View.VISIBLE);

						 // 如果点赞按钮位置的y轴坐标大于屏幕下方位置，则使列表滚动到此位置
						 int[] location = new int[2];
						 viewHolder.tvMygoodsZan.getLocationOnScreen(location);
						 
						getPraiseList(String.valueOf(map.get("billno")),viewHolder.goods_praise_tv);
						getCommentsList(String.valueOf(map.get("billno")), viewHolder.comment_name_tv1, viewHolder.comment_content_tv1, viewHolder.comment_name_tv2, viewHolder.comment_content_tv2, viewHolder.comment_name_tv3, viewHolder.comment_content_tv3, viewHolder.comment_name_tv4, viewHolder.comment_content_tv4, viewHolder.comment_name_tv5, viewHolder.comment_content_tv5,
								viewHolder.c_ll1, viewHolder.c_ll2, viewHolder.c_ll3, viewHolder.c_ll4, viewHolder.c_ll5, viewHolder.more_comment_ll);
						 
						 if(ScreenUtil.getHeight(context) - location[1]<120){
						 	listView.setSelection(position);
						 }
					}else{
						viewHolder.more_detail_ll.setVisibility(View.GONE);
					}
				}
			});
			
			holder.ivMygoodsComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NearGoodsListActivity.this.position = position;
					NearGoodsListActivity.this.map  = map;
					viewHolder.more_detail_ll.setVisibility(View.GONE);
					// Remembers the row, collapses its panel and toggles the shared comment bar at
					// the bottom together with the soft keyboard. The bar's send button posts for
					// the row remembered here.
					if(write_comments_ll.getVisibility() == View.GONE){
						write_comments_ll.setVisibility(View.VISIBLE);
						 showInput();
					}else{
						 write_comments_ll.setVisibility(View.GONE);
						 hideInput();
					}
				}
			});
			
			holder.tvMygoodsComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NearGoodsListActivity.this.position = position;
					NearGoodsListActivity.this.map  = map;
					// Same flow as the praise label, except that the comment label's screen
					// position decides the scroll.
					if(viewHolder.more_detail_ll.getVisibility() == View.GONE){
						viewHolder.more_detail_ll.setVisibility(View.VISIBLE);
						viewHolder.praise_detail_ll.setVisibility(View.VISIBLE);
						
						 // 如果评论按钮位置的y轴坐标大于屏幕下方位置，则使列表滚动到此位置
						 int[] location = new int[2];
						 viewHolder.tvMygoodsComment.getLocationOnScreen(location);
						 
						 getPraiseList(String.valueOf(map.get("billno")),viewHolder.goods_praise_tv);
						 getCommentsList(String.valueOf(map.get("billno")), viewHolder.comment_name_tv1, viewHolder.comment_content_tv1, viewHolder.comment_name_tv2, viewHolder.comment_content_tv2, viewHolder.comment_name_tv3, viewHolder.comment_content_tv3, viewHolder.comment_name_tv4, viewHolder.comment_content_tv4, viewHolder.comment_name_tv5, viewHolder.comment_content_tv5,
								 viewHolder.c_ll1, viewHolder.c_ll2, viewHolder.c_ll3, viewHolder.c_ll4, viewHolder.c_ll5, viewHolder.more_comment_ll);
						 
						 if(ScreenUtil.getHeight(context) - location[1]<120){
						 	listView.setSelection(position);
						 }
					}else{
						 viewHolder.more_detail_ll.setVisibility(View.GONE);
					}
				}
			});
			
			holder.more_comments_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NearGoodsListActivity.this.position = position;
					NearGoodsListActivity.this.map  = map;
					// Opens MoreCommentsActivity for this bill with flag 0.
					Intent intent = new Intent(NearGoodsListActivity.this,MoreCommentsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 0);
					bundle.putString("billno", String.valueOf(map.get("billno")));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			holder.llMygoodsForward.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Forwards the bill through Utility, with "bill" as the kind and billno as the
					// id.
					Utility.commonForwardingTheOrder(NearGoodsListActivity.this, "bill", String.valueOf(map.get("billno")));
				}
			});
			
			return convertView;
		}

		/**
		 * Comment slots numbered 1 to 5 here become indices 0 to 4 in getCommentsList's arrays.
		 */
		private class ViewHolder {
			private TextView tvMygoodsOrdernumb;
			private TextView tvMygoodsStarting;
			private TextView tvMygoodsEnding;
			private Button btnMygoodsDetail;
			private TextView tvMygoodsGoodsdetail;
			private TextView tvMygoodsCarsneed;
			private ImageView ivMygoodsZan;
			private TextView tvMygoodsZan;
			private ImageView ivMygoodsComment;
			private TextView tvMygoodsComment;
			private LinearLayout llMygoodsForward;
			private ImageView ivMygoodsFace;
			private LinearLayout detail_ll;
			private TextView tv_mygoods_time;
			private TextView g_name_tv;
			private TextView g_iden_tv;
			private LinearLayout more_detail_ll;
			private LinearLayout praise_detail_ll;
			private TextView tvMygoodsTransportCourse;
			private LinearLayout c_ll1;
			private LinearLayout c_ll2;
			private LinearLayout c_ll3;
			private LinearLayout c_ll4;
			private LinearLayout c_ll5;
			private TextView goods_praise_tv;
			private TextView comment_name_tv1;
			private TextView comment_name_tv2;
			private TextView comment_name_tv3;
			private TextView comment_name_tv4;
			private TextView comment_name_tv5;
			private TextView comment_content_tv1;
			private TextView comment_content_tv2;
			private TextView comment_content_tv3;
			private TextView comment_content_tv4;
			private TextView comment_content_tv5;
			private LinearLayout more_comment_ll;
			private TextView more_comments_tv;
			private ImageView is_del_img;
		}
	}
	
	private void getData(final boolean isRefresh, final int flag) {
		// Without a network, this shows net_err, ends any refresh with false and sends nothing.
		// Otherwise isRefresh shows the refresh indicator, then parameters are added by type: 7
		// sends the current location, 3 the start and end units, 4 a manual location and range, 5
		// an area name, 6 a followed user id, and 8 the route search cities (also showing the
		// route bar).
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			return;
		}else{
			if(isRefresh)
				mPullListView.setRefreshing();
			if(bundle != null){
				RequestParams params = new RequestParams();
				// Bundle.getInt returns 0 when "type" is missing, so such a launch sends type 0
				// with the paging values only.
				type = bundle.getInt("type");
				
				params.put("type", type);
				
				/*-------根据点定位获取附近订单传入的参数-------*/
				if(type == 7) {
					params.put("lat", ScreenLockLocation.getInstance().getLat()); // 纬度
					params.put("lng", ScreenLockLocation.getInstance().getLng()); // 经度
				}else if(type == 3){
					params.put("startunit", bundle.getString("startunit"));
					params.put("endunit", bundle.getString("endunit"));
				}else
				/*-------根据手动定位获取附近订单传入的参数-------*/
				if(type == 4) {
					params.put("lat", bundle.getString("lat"));    // 纬度
					params.put("lng", bundle.getString("lng"));    // 经度
					params.put("range", bundle.getString("range"));  // 距离
				}else if(type == 5){
					params.put("area_name", bundle.getString("area_name"));
				}else if(type == 6){
					params.put("focus_userid", bundle.getString("focus_userid"));
				}else if(type == 8){
					linesView.setVisibility(View.VISIBLE);
					params.put("search_begincity", searchBegincity);
					params.put("search_endcity", searchEndcity);
				}
				// Paging values are read from the fields at call time. updateNearGoodsList
				// advances pageindex when the reply arrives, not here.
				params.put("pageindex", pageindex);
				params.put("pagesize", pageSize);
				
				// The tag passed here is the one updateNearGoodsList subscribes to.
				HttpUtilNew.getInstance().getGoodsList(params, context, "/openapi2/getgoodslist/NearGoodsListActivity");
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Subscriber(tag = "/openapi2/getgoodslist/NearGoodsListActivity")
    private void updateNearGoodsList(Map<String, Object> response)
    {
		// Ends the refresh indicator with true. Page 0 replaces the list and later pages append,
		// e.g. after 2 pages pageindex is 2, the new rows are appended and it becomes 3.
		mPullListView.onRefreshComplete(true);
		if (pageindex == 0)
        {
			mData.clear();
        }
		mData.addAll((ArrayList<Map<String, Object>>)response.get("data"));
 		if (mAdapter != null) {
 			mAdapter.notifyDataSetChanged();
 		}
		pageindex = pageindex + 1;	
    }
	
	//显示输入法
    private void showInput(){
    	comment_et.requestFocus();
    	
    	// Focus is requested first, then after 300 ms a Timer thread gets the input method service
    	// and forces the keyboard open. imm is assigned only here, so hideInput does nothing until
    	// showInput has run once.
    	Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  
                  @Override  
                  public void run() {                     
                      imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);          
                      imm.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);   
                  }                  
              }, 300);   
        
    }
   
    //关闭输入法
    private void hideInput(){
    	if (imm != null) 
        {
             imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
        }
    }
    
    private void getPraiseList(String billno, TextView tv){ 	
    	
    	RequestParams params = new RequestParams();
    	params.put("billno", billno);
    	HttpUtilNew.getInstance().billPraiseList(params, context, "/openapi2/bill_praise_list/NearGoodsListActivity");
    	// The label is stored after the request is sent. updateGetPraiseList writes the names into
    	// whichever label was stored last.
    	mTV = tv;
    }
    
    @SuppressWarnings("unchecked")
	@Subscriber(tag = "/openapi2/bill_praise_list/NearGoodsListActivity")
    private void updateGetPraiseList(Map<String, Object> response)
    {
    	String split;
		String totaluser = "";// 点赞用户名单
		ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>)response.get("data");
		// Builds a comma-separated list of praising users. A user without a name appears as the
		// last six characters of their userid. For example, "A" and userid "12345678" build
		// ",A,345678", shown as "A,345678" after the leading comma is removed.
		if (null != ll && ll.size() > 0) {
			for (Map<String, Object> map : ll) {
				split = ",";
				String userid = "";
				String useridNum = "";
				String name = String.valueOf(map.get("name"));
				if(StringUtil.isBlank(name)){
					userid = String.valueOf(map.get("userid"));
					if(userid.length() > 6){
						useridNum =  userid.substring(userid.length()-6, userid.length());
						totaluser += split + useridNum;
					}else{
						totaluser += split + userid;
					}
				}else{
					totaluser += split + String.valueOf(map.get("name"));
				}
				
				// Text is set on every pass, so the final pass shows the full list without its
				// leading comma.
				mTV.setText(totaluser.replaceFirst(",", ""));
			}
		}else{
			// A missing or empty list clears the label.
			mTV.setText("");
		}	
    }
    
    @Subscriber(tag = "/openapi2/bill_custmo_line_delete/LongGoodsActivityfailure_subscriber")
    private void onFail(String message)
    {
    	// Clears the praise label last passed to getPraiseList and shows the message.
    	mTV.setText("");
    	myToast(String.valueOf(message));
    }
    
    private void getCommentsList(String billno, TextView tv1,TextView c11, TextView tv2,TextView c2, TextView tv3,TextView c3, TextView tv4,TextView c4,TextView tv5,TextView c5 , LinearLayout l1, LinearLayout l2
    		, LinearLayout l3, LinearLayout l4, LinearLayout l5, final LinearLayout moreL){ 
    	
        // Parallel arrays so that comment i fills name label i, content label i and row i.
        final TextView tvN[] = {tv1, tv2, tv3, tv4, tv5};
        final TextView tvC[] = {c11, c2, c3, c4, c5};
        final LinearLayout linearLayout[] = {l1, l2, l3, l4, l5}; 
        
        // Runs only when bShowNetWorkOk returns true. The loading dialog shown here is dismissed
        // in both callbacks.
        if(bShowNetWorkOk()){
     	   DialogLoading.getInstance().showLoading(this);
     	   RequestParams params = new RequestParams();
     	   params.put("billno", billno);
     	   HttpUtil.post(this, "/openapi2/bill_comment_list/", params
		     		  ,new BaseJsonHttpResponseHandler<Map<String, Object>>() {
		         @Override
		         public void onFailure(int statusCode, Header[] headers,
		       	  Throwable throwable, String rawJsonData,
		       	  Map<String, Object> errorResponse) {
		         	DialogLoading.getInstance().dimissLoading();
		         	myToast(R.string.connect_failure);
		         }

		         @SuppressWarnings("unchecked")
		         @Override
		         public void onSuccess(int statusCode, Header[] headers,
		       	  String rawJsonResponse,
		       	  Map<String, Object> response) {
		         	DialogLoading.getInstance().dimissLoading();
		         	if (null != response) {
		         		// resid "0" is the success code in these handlers; any other value shows
		         		// resmsg.
		         		if(String.valueOf(response.get("resid")).equals("0"))
		         		{
		         			ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>)response.get("data");
		         			if (null != ll && ll.size() > 0) {
		         			
			         			int size = ll.size();
			         			// Hides the unused slots from size up to 4, e.g. 3 comments hide
			         			// slots 3 and 4.
			         			for (int j = size; j < 5; j++)
			         				linearLayout[j].setVisibility(View.GONE);
			         			for (int i = 0; i < size; i++) {
			         				// The first five comments fill slots. Each fill hides the more
			         				// link, and a sixth comment shows it again, e.g. 7 comments
			         				// leave 5 slots filled and the link visible.
			         				if(i<5){
										Map<String, Object> map = ll.get(i);
										String name = "";
										String userid = "";
										String useridNum = "";
										// A comment without a nickname shows the last six
										// characters of the userid, or the whole userid when it is
										// 6 characters or fewer.
										if(StringUtil.isBlank(String.valueOf(map.get("nickname")))){
											userid = String.valueOf(map.get("userid"));
											if(userid.length() > 6){
												useridNum =  userid.substring(userid.length()-6, userid.length());
												name =  useridNum;
											}else{
												name =  userid; 
											}
										}else{
											name = String.valueOf(map.get("nickname"));
										} 
										
										String content = String.valueOf(map.get("content"));
										tvN[i].setText(name + ":");
										tvC[i].setText(content);
										linearLayout[i].setVisibility(View.VISIBLE);
										moreL.setVisibility(View.GONE);
			         				}else{
										moreL.setVisibility(View.VISIBLE);
			         				}
								}
		         			}else{
			         			// With no comments, all 5 slots and the more link are hidden.
			         			// Recycled rows could otherwise still show earlier text.
			         			moreL.setVisibility(View.GONE);
			         			linearLayout[0].setVisibility(View.GONE);
			         			linearLayout[1].setVisibility(View.GONE);
			         			linearLayout[2].setVisibility(View.GONE);
		         				linearLayout[3].setVisibility(View.GONE);
		         				linearLayout[4].setVisibility(View.GONE);
		         			}
		         		}else{
		         			myToast(String.valueOf(response.get("resmsg")));
		         		}	
		         	}	
		         	else 
		         	{
		         		myToast(R.string.connect_failure);
		         	}
		         }

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					// Raw JSON is converted to a map by converter; the comment and order handlers
					// do the same.
					return converter.convertStringToMap(rawJsonData);
				}
		     });
        }
    }
    
    public void praise(final Context context, final Map<String, Object> map, final ArrayList<Map<String, Object>> list, final ImageView imag){
    	
    	// Stores the list and icon in fields for updatePraise. The request carries only the
    	// billno, and the reply decides the new state.
    	RequestParams params = new RequestParams();
    	params.put("billno", String.valueOf(map.get("billno")));
    	mList = list;
    	mImageView = imag;
    	HttpUtilNew.getInstance().billPraiseSet(params, context, "/openapi2/bill_praise_set/NearGoodsListActivity");
    }
    
    @SuppressWarnings("unchecked")
	@Subscriber(tag = "/openapi2/bill_praise_set/NearGoodsListActivity")
    private void updatePraise(Map<String, Object> response)
    {
    	String praise_times = String.valueOf(response.get("praise_times"));
        String action_type = String.valueOf(response.get("action_type"));	
    	
        // praise_type "0" restores the plain icon and any other value shows the filled one. The
        // row's praise_type key receives the reply's action_type, which getView then reads.
        if(String.valueOf(response.get("praise_type")).equals("0"))
       		mImageView.setImageResource(R.drawable.tsan_img);
       	else
       		mImageView.setImageResource(R.drawable.tsaned_img);
        	    	    	
        map.put("praise_times", praise_times);
        map.put("praise_type", action_type);
	
	    // The praise result goes into the row last saved by a click on the praise icon, if that
	    // row is still in the list when the response arrives.
	    int index = mList.indexOf(map);
	    if (index >= 0)
	    	mList.set(index, map);
	    
	    mAdapter.setList(mList);
	    mAdapter.notifyDataSetChanged();	
    }
    
    public void comment(final Context context,final String url,  final Map<String, Object> map, final ArrayList<Map<String, Object>> list,final String content){
    	
    	  // Runs only when bShowNetWorkOk returns true. It posts the bill number and comment text
    	  // to the given url.
    	  if(bShowNetWorkOk()){
    		  DialogLoading.getInstance().showLoading(context);
    		  RequestParams params = new RequestParams();
   	  	      params.put("billno", String.valueOf(map.get("billno")));
   	  	      params.put("content", content);
   	  	      HttpUtil.post(context, url, params
   		     		  ,new BaseJsonHttpResponseHandler<Map<String, Object>>() {
   		         	@Override
   		         	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
   		         		DialogLoading.getInstance().dimissLoading();
   		         		ToastUtil.showMessage(context, R.string.connect_failure);
   		         	}
   	
   		         	@Override
   		         	public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse,Map<String, Object> response) {
   		         		DialogLoading.getInstance().dimissLoading();
   		         		if(null != response){
   		         			if(String.valueOf(response.get("resid")).equals("0")){
   		         				// On success, comment_times goes into the row map, and the map is
   		         				// stored at the index saved by the last row click. The adapter is
   		         				// then refreshed, the input is cleared and the bar is hidden.
   		         				String comment_times = String.valueOf(response.get("comment_times"));		
   		         				map.put("comment_times", comment_times);
   		         				
   		         				list.set(position, map);
   		         				
   		         				mAdapter.setList(list);
   		         				mAdapter.notifyDataSetChanged();
   		         				
   		         				comment_et.setText("");         				
   		         				write_comments_ll.setVisibility(View.GONE);
   		         			}else{
   		         				ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
   		         			}	
	   		         	}else{
	   		         		ToastUtil.showMessage(context, R.string.connect_failure);
	   		         	}	
   		         	}
   					@Override
   					protected Map<String, Object> parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
   						return converter.convertStringToMap(rawJsonData);
   					}
   		     });
    	  }
    }

    private void order(final String billNo,final String carMoney, final String userid, final String name){
    	// Posts the billno, the entered price as car_money and an empty unit. On resid "0" it
    	// opens the contact chooser with the returned mobileno and the row owner's userid and
    	// name.
    	if(bShowNetWorkOk()){
    		DialogLoading.getInstance().showLoading(this);
	   		RequestParams params = new RequestParams();  		
	   		params.put("billno", billNo);
	   		params.put("car_money", carMoney);
	   		params.put("unit", "");
	   		HttpUtil.post(this, "/openapi2/singlebill_dis_user_mobile/", params
	     		  ,new BaseJsonHttpResponseHandler<Map<String, Object>>() {
	         @Override
	         public void onFailure(int statusCode, Header[] headers,
	       	  Throwable throwable, String rawJsonData,
	       	  Map<String, Object> errorResponse) {
	         	DialogLoading.getInstance().dimissLoading();
	         	myToast(R.string.connect_failure);
	         }

	         @Override
	         public void onSuccess(int statusCode, Header[] headers,
	       	  String rawJsonResponse,
	       	  Map<String, Object> response) {
	         	DialogLoading.getInstance().dimissLoading();
	         	if(null != response)
	         	{
	         		if(String.valueOf(response.get("resid")).equals("0"))
	         		{
	         			String mobileno = String.valueOf(response.get("mobileno"));
	         			chooseContactWay(mobileno, userid, name);
	         			
	         			// Resets the page size to cover every page loaded so far at the current
	         			// page size, so the reload below brings back the same rows in one
	         			// request; for example, after 3 pages of 10 it asks for 30 rows at pageindex 0.
	         			totalSize = pageindex*pageSize;
	                	if(totalSize != 0)
	                		pageSize = totalSize;
	                	pageindex = 0;
	                	getData(false, 0);
	         		}else{
	         			myToast(String.valueOf(response.get("resmsg")));
	         		}	
	         	}	
	         	else 
	         	{
	         		myToast(R.string.connect_failure);
	         	}
	         	
	         }

			@Override
			protected Map<String, Object> parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				return converter.convertStringToMap(rawJsonData);
			}
	   		});
	   	}
    }
    
    private void chooseContactWay(final String mobileno, final String userid, final String name){
		// Offers two ways to reach the order's poster: dial the number or open a chat.
		final ChooseContactWaysDialog chooseDialog = new ChooseContactWaysDialog(this);
		chooseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_call:
					chooseDialog.dismiss();
					// A blank number shows a toast. Otherwise the DIAL action opens the dialer
					// with the number filled in, without placing the call.
					if(StringUtil.isBlank(mobileno))
						myToast("电话号码为空");
					else{
						Intent intent=new Intent();
						intent.setAction("android.intent.action.DIAL");
						intent.setData(Uri.parse("tel:"+mobileno));
						startActivity(intent);
					}
					break;
				case R.id.ll_sendmsg:// 发消息
					chooseDialog.dismiss();
					// Opens a chat with the row's owner through PraiseSetInterface.
					PraiseSetInterface.intentToChat(NearGoodsListActivity.this, userid, name);
					break;
				default:
					break;
				}
			}
		});
		chooseDialog.show();
	}
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_btn) {
			// Blank text shows a toast. Otherwise the keyboard is hidden and the comment is posted
			// for the row held in map, together with the adapter's list.
			String comment = String.valueOf(comment_et.getText());
	    	
	        if(StringUtil.isBlank(comment))
	        	myToast("请输入评论");
	        else{
	        	hideInput();
	        	comment(NearGoodsListActivity.this, "/openapi2/bill_comment_add/", map, mAdapter.getList(), comment);      
	        }
		} else if (v.getId() == R.id.startAddressView
				|| v.getId() == R.id.start_search_content) {
			// Both pickers open SearchCityActivity with select_flag 3. Request codes 4 and 5 tell
			// onActivityResult which field to fill.
			Intent intent = new Intent(getApplicationContext(),
					SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 3); // 写入传递的数据
			intent.putExtras(bundle);
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.endAddressView
				|| v.getId() == R.id.end_search_content) {
			Intent intent = new Intent(getApplicationContext(),
					SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 3); // 写入传递的数据
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		} else if (v.getId() == R.id.search_sure) {
			// Copies both field texts into the type 8 search cities and reloads from page 0 at the
			// current pageSize. Empty fields send empty cities.
			String start = String.valueOf(start_search_content.getText());
			String end = String.valueOf(end_search_content.getText());
			if (start.equals(""))
				searchBegincity = "";
			else
				searchBegincity = start;
			if (end.equals(""))
				searchEndcity = "";
			else
				searchEndcity = end;
			pageindex = 0;
			getData(true, 0);

		} else if (v.getId() == R.id.start_search_clear) {
			// Clearing the text also hides the clear icon through the field's TextWatcher.
			start_search_content.setText("");
		} else if (v.getId() == R.id.end_search_clear) {
			end_search_content.setText("");
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered here, matching the registration in onCreate, so the activity stops
		// receiving replies once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
