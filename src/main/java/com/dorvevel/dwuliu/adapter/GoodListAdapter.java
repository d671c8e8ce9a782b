/*
 * Binds a list of bill records, each a map of string keys, to list rows, filling a recycled row
 * holder with the bill number, status, route, cargo, vehicle need, publish time, poster and praise
 * and comment counts. Taps on a row open detail, profile, insurance or more-comments screens, or
 * forward the bill. Two shared positions drive the state: openPosition marks the one row whose
 * praise and comment panel is expanded, and myPosition records the row whose comment icon was
 * tapped last, for the host to read after OnCommentClickListener fires. Expanding a row posts two
 * requests that fill praise names and up to five comments, and the praise icon posts a toggle
 * whose result is written back into the row's map before the list refreshes.
 */
package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MoreCommentsActivity;
import com.dorvevel.dwuliu.activity.add.goods.MyGoodsDetaillActivity;
import com.dorvevel.dwuliu.activity.add.goods.MyOrderGoodsDetailActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.my.insure.InsuranceClauseActivity;
import com.dorvevel.dwuliu.activity.my.insure.InsuranceResultActivity;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.Utility;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.TimeUtils;
import org.dwuliu.utils.ToastUtil;

/**
 * 货单公共适配器
 */
public class GoodListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, start activities, show toasts and check the network; only myToast
	 * guards it against null.
	 */
	private Context context;
	/**
	 * Backing rows; values are read by key through String.valueOf, so an absent key renders as the
	 * text "null".
	 */
	private ArrayList<Map<String, Object>> list;
	/**
	 * Host callback for the comment icon; the handler calls it directly, so it must be registered
	 * through addCommentClickListener before any comment icon can be tapped.
	 */
	private OnCommentClickListener listener;
	/**
	 * Starts at -1 and is set on each comment icon tap; nothing resets it afterwards.
	 */
	private int myPosition = -1;
	/**
	 * Index of the single expanded row, or -1 when none is; being one int, opening a row
	 * implicitly closes any other on the next rebind.
	 */
	private int openPosition = -1;
	/**
	 * Turns raw JSON into a map in the parseResponse of every request handler below.
	 */
	public MessageConverter converter = new JsonMessageConverter();
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();// 获取实例
	/**
	 * Avatar options cache in memory and on disk, honour EXIF orientation, show the default avatar
	 * for an empty URI and stretch the image to the view's exact size.
	 */
	public GoodListAdapter(ArrayList<Map<String, Object>> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}

	public ArrayList<Map<String, Object>> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged themselves, as praise does.
	 */
	public void setList(ArrayList<Map<String, Object>> list) {
		this.list = list;
	}

	/**
	 * Lets the host find which row's comment icon triggered OnCommentClickListener.
	 */
	public int getMyPosition() {
		return myPosition;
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
		// The position doubles as the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	/**
	 * Rows are recycled, so each branch below sets both the shown and hidden state of a view it
	 * touches, otherwise a row would keep values from the bill it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mygoods_publishgoods, null);
			
			holder = new ViewHolder();
			holder.tvMygoodsBargain = (TextView) convertView.findViewById(R.id.tv_mygoods_bargain);// 货单状态
			holder.tvMygoodsOrder = (TextView) convertView.findViewById(R.id.tv_mygoods_order);// 货单号
			holder.tvMygoodsOrdernumb = (TextView) convertView.findViewById(R.id.tv_mygoods_ordernumb);// 接单数量
			holder.tvMygoodsStarting = (TextView) convertView.findViewById(R.id.tv_mygoods_starting);// 出发地
			holder.tvMygoodsEnding = (TextView) convertView.findViewById(R.id.tv_mygoods_ending);// 目的地
			holder.btnMygoodsDetail = (Button) convertView.findViewById(R.id.btn_mygoods_detail);// 详细按钮
			holder.tvMygoodsGoodsdetail = (TextView) convertView.findViewById(R.id.tv_mygoods_goodsdetail);// 货单详细
			holder.tvMygoodsCarsneed = (TextView) convertView.findViewById(R.id.tv_mygoods_carsneed);// 车辆需求
			holder.tv_mygoods_time = (TextView) convertView.findViewById(R.id.tv_mygoods_time);//货单发布时间
			holder.ivMygoodsZan = (ImageView) convertView.findViewById(R.id.iv_mygoods_zan);// 点赞imageview
			holder.ivMygoodsFace = (ImageView) convertView.findViewById(R.id.imageview_mygoods_face);// 头像点击
			holder.g_name_tv = (TextView) convertView
					.findViewById(R.id.g_name_tv);// 姓名
			holder.g_iden_tv = (TextView) convertView
					.findViewById(R.id.g_iden_tv);// 身份描述
			holder.tvMygoodsZan = (TextView) convertView
					.findViewById(R.id.tv_mygoods_zan);// 点赞textview
			holder.ivMygoodsComment = (ImageView) convertView
					.findViewById(R.id.iv_mygoods_comment);// 评论imageview
			holder.tvMygoodsComment = (TextView) convertView
					.findViewById(R.id.tv_mygoods_comment);// 评论textview
			holder.tvMygoodsTransportCourse = (TextView) convertView.findViewById(R.id.tv_mygoods_transport_course);//运输距离
			holder.llMygoodsForward = (LinearLayout) convertView
					.findViewById(R.id.ll_mygoods_forward);// 转发
			holder.more_detail_ll = (LinearLayout) convertView
					.findViewById(R.id.more_detail_ll);// 点赞和评论详情
			holder.detail_ll = (LinearLayout) convertView
					.findViewById(R.id.detail_ll);// 货单详情点击region
			holder.praise_detail_ll = (LinearLayout) convertView
					.findViewById(R.id.praise_detail_ll);// 点赞详情
			holder.c_ll1 = (LinearLayout) convertView
					.findViewById(R.id.c_ll1);// 评论详情--1
			holder.c_ll2 = (LinearLayout) convertView
					.findViewById(R.id.c_ll2);// 评论详情--2
			holder.c_ll3 = (LinearLayout) convertView
					.findViewById(R.id.c_ll3);// 评论详情--3
			holder.c_ll4 = (LinearLayout) convertView
					.findViewById(R.id.c_ll4);// 评论详情--4
			holder.c_ll5 = (LinearLayout) convertView
					.findViewById(R.id.c_ll5);// 评论详情--5
			holder.goods_praise_tv = (TextView) convertView
					.findViewById(R.id.goods_praise_tv);// 点赞人列表
			holder.comment_name_tv1 = (TextView) convertView
					.findViewById(R.id.comment_name_tv1);// 评论者姓名--1
			holder.comment_name_tv2 = (TextView) convertView
					.findViewById(R.id.comment_name_tv2);// 评论者姓名--2
			holder.comment_name_tv3 = (TextView) convertView
					.findViewById(R.id.comment_name_tv3);// 评论者姓名--3
			holder.comment_name_tv4 = (TextView) convertView
					.findViewById(R.id.comment_name_tv4);// 评论者姓名--4
			holder.comment_name_tv5 = (TextView) convertView
					.findViewById(R.id.comment_name_tv5);// 评论者姓名--5
			holder.comment_content_tv1 = (TextView) convertView
					.findViewById(R.id.comment_content_tv1);// 评论--1
			holder.comment_content_tv2 = (TextView) convertView
					.findViewById(R.id.comment_content_tv2);// 评论--2
			holder.comment_content_tv3 = (TextView) convertView
					.findViewById(R.id.comment_content_tv3);// 评论--3
			holder.comment_content_tv4 = (TextView) convertView
					.findViewById(R.id.comment_content_tv4);// 评论--4
			holder.comment_content_tv5 = (TextView) convertView
					.findViewById(R.id.comment_content_tv5);// 评论--5
			holder.more_comment_ll = (LinearLayout) convertView
					.findViewById(R.id.more_comment_ll);// 更多评论
			holder.more_comments_tv = (TextView) convertView
					.findViewById(R.id.more_comments_tv);// 查看更多评论

			holder.is_del_img = (ImageView)convertView.findViewById(R.id.is_del_img);
			// Storing the holder on the row lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners created below can capture this row's map.
		final Map<String, Object> map = list.get(position);
		//第一行
		holder.tvMygoodsOrder.setText("单号:"+map.get("billno"));
		
		//第二行
		holder.tvMygoodsBargain.setText(String.valueOf(map.get("billstatus")));
		// The action button appears only for closed deals where the current user is either the
		// receiver (touserid) or the poster (userid); it reads 详情 when is_ins is the String "1"
		// and 投保 otherwise.
		if (map.get("billstatus").equals("已成交")) {
			holder.tvMygoodsBargain.setTextColor(Color.RED);
			if (String.valueOf(map.get("touserid"))
					.equals(SharedPreferencesUtil.readUserid(context)) || String.valueOf(map.get("userid"))
					.equals(SharedPreferencesUtil.readUserid(context))) {
				if ("1".equals(list.get(position).get("is_ins"))) {
					holder.btnMygoodsDetail.setText("详情");
				} else {
					holder.btnMygoodsDetail.setText("投保");
				}
				holder.btnMygoodsDetail.setVisibility(View.VISIBLE);
			} else {
				holder.btnMygoodsDetail.setVisibility(View.GONE);
			}

		} else {
			holder.tvMygoodsBargain.setTextColor(Color.GRAY);
			holder.btnMygoodsDetail.setVisibility(View.GONE);
		}
		// Number of takers, for example carcount 3 gives "3人接单".
		holder.tvMygoodsOrdernumb.setText(String.valueOf(map.get("carcount")) + "人接单");
		
		//第三行
		holder.tvMygoodsStarting
				.setText(String.valueOf(map.get("beginunit"))+"."+
						String.valueOf(map.get("begincity"))+"."+
						String.valueOf(map.get("begincounty")));
		// Province, city and county are joined with dots, for example "广东.深圳.南山"; each absent part
		// shows as "null".
		holder.tvMygoodsEnding.setText(String.valueOf(map.get("endunit"))+"."+
				String.valueOf(map.get("endcity"))+"."+String.valueOf(map.get("endcounty")));
		
		//第四行
		//货物详情
				String goodDetail = "货物详情："+map.get("goodstype");
				// Weight is appended only when StringUtil.num accepts it and it is nonzero; the &&
				// keeps parseDouble from running on non-numeric text. For example totaltone "12.5"
				// with weight "吨" adds " 12.5吨", while "0" adds nothing.
				if(StringUtil.num(String.valueOf(map.get("totaltone"))) && Double.parseDouble(String.valueOf(map.get("totaltone"))) != 0){
					goodDetail += " "+String.valueOf(map.get("totaltone"))+String.valueOf(map.get("weight"));
				}
				// Same rule for volume, for example "30" adds " 30立方".
				if(StringUtil.num(String.valueOf(map.get("volume"))) && Double.parseDouble(String.valueOf(map.get("volume"))) != 0){
					goodDetail += " "+String.valueOf(map.get("volume"))+"立方";
				}
		holder.tvMygoodsGoodsdetail.setText(goodDetail);
		//运输距离
		holder.tvMygoodsTransportCourse.setText("里程数:  约"+map.get("transport_course")+"公里");
		
//		显示删除标记
		String delete_key = String.valueOf(map.get("delete_key"));
		// "0" is a live bill; "1" shows the system-deletion badge and "2" the user-deletion badge.
		// Disabled views ignore taps, so a deleted bill cannot be opened, praised, commented on or
		// forwarded.
		if(delete_key.equals("0")){
			holder.is_del_img.setVisibility(View.GONE);
			holder.detail_ll.setEnabled(true);
			holder.ivMygoodsFace.setEnabled(true);
			holder.ivMygoodsZan.setEnabled(true);
			holder.tvMygoodsZan.setEnabled(true);
			holder.ivMygoodsComment.setEnabled(true);
			holder.tvMygoodsComment.setEnabled(true);
			holder.llMygoodsForward.setEnabled(true);
			
		}else if(delete_key.equals("1")){
			holder.is_del_img.setVisibility(View.VISIBLE);
			holder.is_del_img.setImageResource(R.drawable.system_del_bg);
			
			holder.detail_ll.setEnabled(false);
			holder.ivMygoodsFace.setEnabled(false);
			holder.ivMygoodsZan.setEnabled(false);
			holder.tvMygoodsZan.setEnabled(false);
			holder.ivMygoodsComment.setEnabled(false);
			holder.tvMygoodsComment.setEnabled(false);
			holder.llMygoodsForward.setEnabled(false);
			
		}else if(delete_key.equals("2")){
			holder.is_del_img.setVisibility(View.VISIBLE);
			holder.is_del_img.setImageResource(R.drawable.user_del_bg);
			
			holder.detail_ll.setEnabled(false);
			holder.ivMygoodsFace.setEnabled(false);
			holder.ivMygoodsZan.setEnabled(false);
			holder.tvMygoodsZan.setEnabled(false);
			holder.ivMygoodsComment.setEnabled(false);
			holder.tvMygoodsComment.setEnabled(false);
			holder.llMygoodsForward.setEnabled(false);
		}
		//车辆需求
		String caramount = String.valueOf(map.get("caramount"));
		// Blank or "0" means no vehicle needed; otherwise, for example carlength "9.6", lenghtunit
		// "米", cartype "厢式", caramount "2" gives "车辆需求：9.6米 厢式 2 辆".
		if(StringUtil.isBlank(caramount) || caramount.equals("0")){
			holder.tvMygoodsCarsneed.setText("车辆需求：无");
		}else{
			holder.tvMygoodsCarsneed.setText("车辆需求：" + map.get("carlength") + map.get("lenghtunit") + " " + map.get("cartype") + " " + map.get("caramount") + " 辆");
		}
		//发布时间
		if(!StringUtil.isBlank(String.valueOf(map.get("pubtime")))){
			// pubtime is parsed to a long by TimeUtils and then formatted relative to the context.
			holder.tv_mygoods_time.setText(TimeUtils.formatTimeStampStringExtend(context, TimeUtils.changeToLong(String.valueOf(map.get("pubtime")))));
		}

		//点赞和评论(总次)
		holder.tvMygoodsZan.setText("点赞(" + map.get("praise_times") + ")");
		holder.tvMygoodsComment.setText("评论(" + map.get("comment_times") + ")");
		// "1" means the current user has praised this bill, so the filled icon is shown.
		if(String.valueOf(map.get("praise_type")).equals("1")){
			holder.ivMygoodsZan.setImageResource(R.drawable.tsaned_img);
		}else{
			holder.ivMygoodsZan.setImageResource(R.drawable.tsan_img);
		}

		imageLoader.displayImage(String.valueOf(map.get("face_url")), holder.ivMygoodsFace, options);
		// For other users' bills the poster's name (未知 when blank) and bracketed role are shown
		// and the avatar opens a profile. For the user's own bill they are hidden and the listener
		// is cleared so a recycled row does not keep one bound to another bill.
		if (!MyApplication.getInstance().getUserName().equals(String.valueOf(map.get("userid")))) {
			String nameString = String.valueOf(map.get("name"));
			holder.g_name_tv.setVisibility(View.VISIBLE);
			holder.g_iden_tv.setVisibility(View.VISIBLE);
			if(StringUtil.isBlank(nameString)){
				holder.g_name_tv.setText("未知");
			}else{
				holder.g_name_tv.setText(nameString);
			}
			holder.g_iden_tv.setText("["
					+ StringUtil.getMyrole(String.valueOf(map.get("myrole")))
					+ "]");
			holder.ivMygoodsFace.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					String userid = String.valueOf(map.get("userid"));
					if (!MyApplication.getInstance().getUserName()
							.equals(userid)) {
						// Users in the contact list open the friend profile and anyone else the
						// stranger profile, both keyed by userid.
						if (MyApplication.getInstance().getContactList()
								.containsKey(userid)) {
							// 如果是好友，跳转到好友详情
							Intent intent = new Intent(context,
									FriendsDetailProfileActivity.class);// 好友详情
							intent.putExtra(CommKey.key_userid,
									String.valueOf(map.get("userid")));
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									NoFriendsDetailProfileActivity.class);// 陌生人详情
							intent.putExtra(CommKey.key_userid,
									String.valueOf(map.get("userid")));
							context.startActivity(intent);
						}
					}
				}
			});

		} else {
			holder.g_name_tv.setVisibility(View.GONE);
			holder.g_iden_tv.setVisibility(View.GONE);
			holder.ivMygoodsFace.setOnClickListener(null);
		}
		// Status and insurance flag are re-read from the list at tap time. An insured bill opens
		// the insurance result with type "WaybillFragment" and key "billno"; an uninsured one
		// opens the clause screen, which takes the key "billNo" with a capital N.
		holder.btnMygoodsDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("已成交".equals(list.get(position).get("billstatus").toString())){
					if("1".equals(list.get(position).get("is_ins"))){
						
						Intent intent = new Intent(context,InsuranceResultActivity.class);
						intent.putExtra("type", "WaybillFragment");
						intent.putExtra("billno", String.valueOf(map.get("billno")));
						context.startActivity(intent);
						
					}else{
						Intent intent = new Intent(context,InsuranceClauseActivity.class);
						intent.putExtra("billNo", String.valueOf(map.get("billno")));
						context.startActivity(intent);
					}
				}
			}
		});
		holder.detail_ll.setOnClickListener(new OnClickListener() {//查看货单详情
			
			@Override
			public void onClick(View v) {
				// The poster's own bill opens the owner detail screen; anyone else's opens the
				// other detail screen with type "showContact".
				if(MyApplication.getInstance().getUserName().equals(String.valueOf(map.get("userid")))){
					Intent intent = new Intent(context, MyGoodsDetaillActivity.class);// 货单详情我的
					Bundle bundle = new Bundle();
					bundle.putString("billno", String.valueOf(map.get("billno")));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, MyOrderGoodsDetailActivity.class);// 他人的货单
					Bundle bundle = new Bundle();
					bundle.putString("billno", String.valueOf(map.get("billno")));
					bundle.putString("type", "showContact");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		//展开显示点赞和评论
		if(openPosition == position){
			holder.more_detail_ll.setVisibility(View.VISIBLE);
		}else{
			holder.more_detail_ll.setVisibility(View.GONE);
		}
		//点赞
		final ViewHolder holder1= holder;
		holder.ivMygoodsZan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapses the panel before the toggle request so its praise list is not left out
				// of date.
				holder1.more_detail_ll.setVisibility(View.GONE);
				praise(context,position,list,holder1.ivMygoodsZan);
			}
		});
		//显示点赞和评论
		holder.tvMygoodsZan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggle: opening records this row, hides every subsection first so another bill's
				// names and comments are not shown while the two requests run, then fetches both
				// lists; closing clears openPosition. The rebind then collapses any other row that
				// was open.
				if(holder1.more_detail_ll.getVisibility() == View.GONE){
					holder1.more_detail_ll.setVisibility(View.VISIBLE);
					openPosition = position;
					
					holder1.praise_detail_ll.setVisibility(View.GONE);
					holder1.c_ll1.setVisibility(View.GONE);
					holder1.c_ll2.setVisibility(View.GONE);
					holder1.c_ll3.setVisibility(View.GONE);
					holder1.c_ll4.setVisibility(View.GONE);
					holder1.c_ll5.setVisibility(View.GONE);
					holder1.more_comment_ll.setVisibility(View.GONE);
					getPraiseList(String.valueOf(map.get("billno")),holder1.goods_praise_tv,holder1.praise_detail_ll);
					getCommentsList(String.valueOf(map.get("billno")),
							holder1.comment_name_tv1,holder1.comment_content_tv1,
							holder1.comment_name_tv2,holder1.comment_content_tv2,
							holder1.comment_name_tv3,holder1.comment_content_tv3,
							holder1.comment_name_tv4,holder1.comment_content_tv4,
							holder1.comment_name_tv5,holder1.comment_content_tv5,
							holder1.c_ll1,holder1.c_ll2,holder1.c_ll3,holder1.c_ll4,holder1.c_ll5,
							holder1.more_comment_ll);
				}else{
					openPosition = -1;
					holder1.more_detail_ll.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			}
		});
		//点击评论
		holder.ivMygoodsComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the row for the host and collapses any open panel before handing control
				// to the host's comment callback.
				myPosition = position;
				openPosition = -1;
				notifyDataSetChanged();
				listener.onClick();
			}
		});
		holder.tvMygoodsComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle as the praise counter, so tapping either counter opens or closes the
				// same panel.
				if(holder1.more_detail_ll.getVisibility() == View.GONE){
					holder1.more_detail_ll.setVisibility(View.VISIBLE);
					openPosition = position;
					
					holder1.praise_detail_ll.setVisibility(View.GONE);
					holder1.c_ll1.setVisibility(View.GONE);
					holder1.c_ll2.setVisibility(View.GONE);
					holder1.c_ll3.setVisibility(View.GONE);
					holder1.c_ll4.setVisibility(View.GONE);
					holder1.c_ll5.setVisibility(View.GONE);
					holder1.more_comment_ll.setVisibility(View.GONE);
					getPraiseList(String.valueOf(map.get("billno")),holder1.goods_praise_tv,holder1.praise_detail_ll);
					getCommentsList(String.valueOf(map.get("billno")),
							holder1.comment_name_tv1,holder1.comment_content_tv1,
							holder1.comment_name_tv2,holder1.comment_content_tv2,
							holder1.comment_name_tv3,holder1.comment_content_tv3,
							holder1.comment_name_tv4,holder1.comment_content_tv4,
							holder1.comment_name_tv5,holder1.comment_content_tv5,
							holder1.c_ll1,holder1.c_ll2,holder1.c_ll3,holder1.c_ll4,holder1.c_ll5,
							holder1.more_comment_ll);
				}else{
					openPosition = -1;
					holder1.more_detail_ll.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			}
		});
		//查看更多评论
		holder.more_comments_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// flag 0 and the bill number tell the more-comments screen which list to load.
				Intent intent = new Intent(context, MoreCommentsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 0);
				bundle.putString("billno", String.valueOf(map.get("billno")));
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		holder.llMygoodsForward.setOnClickListener(new OnClickListener() {//转发
			
			public void onClick(View arg0) {
				// Forwards this bill, using the kind "bill" and its number.
				Utility.commonForwardingTheOrder(context, "bill", String.valueOf(map
						.get("billno")));
			}
		});
		return convertView;
	}
	/**
	 * Replaces any previously registered listener; only one is kept.
	 */
	public void addCommentClickListener(OnCommentClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 获取点赞人列表
	 */
	private void getPraiseList(String billno,TextView tv,LinearLayout praise_detail_ll){
		// Posts the bill number. On resid "0" it joins praiser names with commas into tv and shows
		// the section; on an empty list, an error code or a failure the section stays hidden. The
		// loading dialog is dismissed in both callbacks.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(
					context);
			RequestParams params = new RequestParams();
			params.put("billno", billno);
			HttpUtil.post(context, "/openapi2/bill_praise_list/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							myToast(R.string.connect_failure);
							praise_detail_ll.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid"))
										.equals("0")) {
									ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>) response
											.get("data");
									String totaluser = "";
									String split = ",";
									// No praisers leaves the section hidden rather than showing an
									// empty line.
									if (ll == null || ll.size() <= 0) {
										
										praise_detail_ll.setVisibility(View.GONE);
									} else {
										for (Map<String, Object> map : ll) {
											// 将用户名拼接
											if(StringUtil.isBlank(String.valueOf(map
													.get("name")))){
												// A blank name falls back to the last six characters
												// of userid, for example "13812345678" gives
												// "345678"; ids of six characters or fewer are shown
												// whole.
												String userid = String.valueOf(map.get("userid"));
												
												if(userid.length() > 6){
													String mobile = userid.substring(userid.length() - 6, userid.length());
													totaluser += split+mobile;
												}else{
													totaluser += split+userid;
												}
											}else{
												totaluser += split
														+ String.valueOf(map
																.get("name"));
											}
											
											//点赞人展示区域
											tv.setText(totaluser.replaceFirst(",", ""));
											praise_detail_ll.setVisibility(View.VISIBLE);
										}
									}

								} else {
									praise_detail_ll.setVisibility(View.GONE);
									myToast(String.valueOf(response
											.get("resmsg")));
								}
							} else {
								praise_detail_ll.setVisibility(View.GONE);
								myToast(R.string.connect_failure);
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
	 * 获取评论列表
	 */
	private void getCommentsList(String billno,
			TextView tv1,TextView tv11,
			TextView tv2,TextView tv22,
			TextView tv3,TextView tv33,
			TextView tv4,TextView tv44,
			TextView tv5,TextView tv55,
			LinearLayout l1,LinearLayout l2,LinearLayout l3,LinearLayout l4,LinearLayout l5,LinearLayout moreL){
		// Slot i of the three arrays (name, content, row) together describe the i-th shown
		// comment.
		final TextView name_tvs[] = new TextView[5];
		//获取对象
		name_tvs[0] = tv1;
		name_tvs[1] = tv2;
		name_tvs[2] = tv3;
		name_tvs[3] = tv4;
		name_tvs[4] = tv5;
		final TextView comment_tvs[] = new TextView[5];
		//获取对象
		comment_tvs[0] = tv11;
		comment_tvs[1] = tv22;
		comment_tvs[2] = tv33;
		comment_tvs[3] = tv44;
		comment_tvs[4] = tv55;
		
		final LinearLayout linearLayout[] = new LinearLayout[5];
		linearLayout[0] = l1;
		linearLayout[1] = l2;
		linearLayout[2] = l3;
		linearLayout[3] = l4;
		linearLayout[4] = l5;
		// Posts the bill number and fills at most five comment slots; the more link appears only
		// when there are more than five comments. Every other outcome calls init, hiding all
		// slots.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(
					context);
			RequestParams params = new RequestParams();
			params.put("billno", billno);
			HttpUtil.post(context, "/openapi2/bill_comment_list/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							init();
							myToast(R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid"))
										.equals("0")) {
									// Clears all slots first so a shorter list does not leave rows
									// from an earlier one visible.
									init();
									
									ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>) response.get("data");
									if (ll != null && ll.size() > 0) {
										int size = ll.size();
										// Indices 0 to 4 fill slots and hide the more link; any
										// index from 5 on shows it. Since the low indices come
										// first, seven comments end with the link shown, while
										// exactly five end with it hidden.
										for(int i=0;i<size;i++){
											if(i < 5){
												Map<String, Object> map = ll.get(i);
												String name;
												// The comment list uses nickname where the praise
												// list uses name; the same six-character userid
												// fallback applies.
												if(StringUtil.isBlank(String.valueOf(map.get("nickname")))){
													String userid = String.valueOf(map.get("userid"));
													if(userid.length() > 6){
														name = userid.substring(userid.length() - 6, userid.length());
													}else{
														name = userid;
													}
												}else{
													name = String.valueOf(map.get("nickname"));
												}
												String content = String.valueOf(map.get("content"));
												name_tvs[i].setText(name+":");
												comment_tvs[i].setText(content);
												linearLayout[i].setVisibility(View.VISIBLE);
												moreL.setVisibility(View.GONE);
											}else{
												moreL.setVisibility(View.VISIBLE);
											}
											
										}
									}else{
										init();
									}
								} else {
									init();
									myToast(String.valueOf(response
											.get("resmsg")));
								}
							} else {
								init();
								myToast(R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
						// Resets the panel to no comments and no more link.
						protected void init() {
							linearLayout[0].setVisibility(View.GONE);
							linearLayout[1].setVisibility(View.GONE);
							linearLayout[2].setVisibility(View.GONE);
							linearLayout[3].setVisibility(View.GONE);
							linearLayout[4].setVisibility(View.GONE);
							moreL.setVisibility(View.GONE);
						}
					});
		}
	}	
	// 点赞接口
	public void praise(final Context context, final int position,
			final ArrayList<Map<String, Object>> list,final ImageView imag) {
		// Toggles the current user's praise on the bill at position. On resid "0" the icon follows
		// the response's praise_type ("0" empty, anything else filled). The returned praise_times
		// and action_type are written into the row's map, so getView redraws the counter and icon
		// from them after notifyDataSetChanged.
		if (bShowNetWorkOk()) {
			final Map<String, Object> map = list.get(position);
			DialogLoading.getInstance().showLoading(
					context);
			RequestParams params = new RequestParams();
			params.put("billno", String.valueOf(list.get(position).get("billno")));
			HttpUtil.post(context, "/openapi2/bill_praise_set/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context, R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid"))
										.equals("0")) {
									
									String praise_times = String.valueOf(response.get("praise_times"));
									String action_type = String.valueOf(response.get("action_type"));
									if(String.valueOf(response.get("praise_type")).equals("0")){
										imag.setImageResource(R.drawable.tsan_img);
									}else{
										imag.setImageResource(R.drawable.tsaned_img);
									}
									map.put("praise_times", praise_times);
									// getView reads praise_type from the map, which from here on
									// holds the response's action_type.
									map.put("praise_type", action_type);
	
									list.set(position, map);
									// Rebinding makes the counter text show the new praise_times.
									setList(list);
									notifyDataSetChanged();
								} else {
									ToastUtil.showMessage(context,
											String.valueOf(response
													.get("resmsg")));
								}
							} else {
								ToastUtil.showMessage(context,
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
	 * 判断当前网络是否可用
	 */
	public boolean bShowNetWorkOk() {
		// Every request method calls this first, so when offline only the net_err toast appears
		// and no loading dialog or request is started.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			return false;
		}
		return true;
	}
	/**
	 * @param text
	 *            显示在页面的toast提示
	 */
	public void myToast(String text) {
		// Long toast; skipped when there is no context.
		if (context != null)
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	/**
	 * @param id
	 *            从String的id获取字符串
	 */
	public void myToast(int id) {
		if (context != null)
			Toast.makeText(context, id, Toast.LENGTH_LONG).show();
	}
	/**
	 * One per inflated row, stored as the row's tag; c_ll1 to c_ll5 pair with comment_name_tv1 to
	 * 5 and comment_content_tv1 to 5 as comment slots.
	 */
	private class ViewHolder {
		private TextView tvMygoodsBargain, tvMygoodsOrder, tvMygoodsOrdernumb,
				tvMygoodsStarting, tvMygoodsEnding, tvMygoodsGoodsdetail,tvMygoodsTransportCourse,
				tvMygoodsCarsneed, tv_mygoods_time,g_name_tv, g_iden_tv, tvMygoodsZan, tvMygoodsComment;
		private LinearLayout llMygoodsForward ,more_detail_ll ,detail_ll,praise_detail_ll,
		c_ll1,c_ll2,c_ll3,c_ll4,c_ll5,more_comment_ll;
		private ImageView ivMygoodsZan, ivMygoodsFace, ivMygoodsComment;
		private Button btnMygoodsDetail;
		private TextView goods_praise_tv,more_comments_tv,
		 comment_name_tv1,comment_name_tv2,comment_name_tv3,comment_name_tv4,comment_name_tv5,
		 comment_content_tv1,comment_content_tv2,comment_content_tv3,comment_content_tv4,comment_content_tv5;
		 private ImageView is_del_img;
	}
	/**
	 * Fired after a comment icon tap, once the tapped row has been stored; the host gets it
	 * through getMyPosition.
	 */
	public interface OnCommentClickListener {
		public void onClick();
	}
}
