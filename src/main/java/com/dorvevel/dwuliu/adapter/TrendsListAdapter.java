/*
 * Binds a list of feed posts (ItemEntity) to list rows, showing the author, the text with a
 * fold/expand bar, an image grid, a praise summary and up to three inline comments, and it wires
 * taps to detail, comment, profile and image-viewer screens. getView fills a recycled ViewHolder
 * for each row. The praise and delete actions post to server endpoints through HttpUtil. On a
 * reply with resid "0" they edit the shared items list in place and call notifyDataSetChanged, so
 * getView redraws the row from the updated entity. Deletions first pass through delDialog, whose
 * flag chooses between removing a post and removing a comment. The fold check runs as an AsyncTask
 * whose onPostExecute waits for the next pre-draw pass to read the text's line count.
 */
package com.dorvevel.dwuliu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.LogisticsTrendsActivity;
import com.dorvevel.dwuliu.activity.dynamic.ItemEntity;
import com.dorvevel.dwuliu.activity.dynamic.NoScrollGridAdapter;
import com.dorvevel.dwuliu.activity.dynamic.NoScrollGridView;
import com.dorvevel.dwuliu.activity.dynamic.SendCommentActivity;
import com.dorvevel.dwuliu.activity.dynamic.TrendsDetailsActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.bean.Comment;
import com.dorvevel.dwuliu.bean.Praise;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.activity.ImagePager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.TimeUtils;
import org.dwuliu.utils.ToastUtil;

/**
 * Row adapter for the feed. It keeps the hosting activity so that a rejected praise request can
 * ask it to reload the whole list.
 */
public class TrendsListAdapter extends BaseAdapter {
	
	/**
	 * Replaced by every delDialog call. The dialog's button listeners dismiss whatever this field
	 * holds at the moment they are clicked.
	 */
	private Dialog dialog ;		
	/**
	 * Number of lines a long post is folded to. Text that lays out longer than this starts folded
	 * and shows the expand bar.
	 */
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 3 ;
	private ImageLoader imageLoader;
	/**
	 * Rebuilt at the start of every getView call. The same instance is used for the avatar and
	 * handed to the grid adapters of that row.
	 */
	private DisplayImageOptions options;
	/**
	 * Tag for the log line written when a praise reply arrives.
	 */
	String TAG = "TrendsListAdapter" ;
	
	private Context mContext; 
	/**
	 * The list is held by reference, not copied. The delete and praise callbacks mutate it in
	 * place and then ask for a redraw.
	 */
	private ArrayList<ItemEntity> items;
	/**
	 * Its UpdataData is called when the server answers a praise request with a nonzero resid.
	 */
	LogisticsTrendsActivity m_activity;
	
	/**
	 * Only stores references; the display options are built later in getView.
	 */
	public TrendsListAdapter(Context ctx, ArrayList<ItemEntity> lst,LogisticsTrendsActivity activity) {
		imageLoader = ImageLoader.getInstance();
		mContext = ctx;
		items = lst ;
		m_activity = activity;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return items == null? 0 : items.size() ;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so ids of later rows shift after deleteDynamic removes an
		// entry.
		return position;
	}
	
	/**设置项目*/
	public void setItems(ArrayList<ItemEntity> items) {
		// Only swaps the reference. Callers follow it with notifyDataSetChanged, which is what
		// actually triggers the redraw.
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// While loading and on failure the image shows default_image; a null or empty URI shows
		// default_avatar instead. Results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		//设置图片在下载期间显示的图片
		.showImageOnLoading(R.drawable.default_image)
		//设置图片加载失败时显示的图片
		.showImageOnFail(R.drawable.default_image)
		//设置下载的图片是否缓存在内存中
		.cacheInMemory(true)
		//设置下载的图片是否缓存在SD卡中
		.cacheOnDisk(true)
		//考虑EXIF方向信息
		.considerExifParams(true)
		//设置图片Uri为空时显示的图片
		.showImageForEmptyUri(R.drawable.default_avatar)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();//构建完成
		//动态、视频列表
		ViewHolder holder ;
		// A row is inflated only when no recycled view is offered; otherwise the holder comes from
		// the tag. Because a recycled row keeps its old state, every view below must be reset for
		// the new position.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_logtrends_list, null);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_trends_avatar);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView) convertView.findViewById(R.id.gridview_logtr_two);
			holder.tv_time = (TextView) convertView.findViewById(R.id.time);
			holder.tv_tsan = (TextView) convertView.findViewById(R.id.tv_tsan);
			holder.iv_tsan = (ImageView) convertView.findViewById(R.id.iv_tsan);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
			holder.ll_tsan = (LinearLayout) convertView.findViewById(R.id.ll_tsan);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.more_detail_ll = (LinearLayout) convertView.findViewById(R.id.more_detail_ll);
			holder.ll_logtrends = (LinearLayout) convertView.findViewById(R.id.ll_logtrends);
			holder.ll_develop = (LinearLayout) convertView.findViewById(R.id.ll_develop);
			holder.tv_develop = (TextView) convertView.findViewById(R.id.tv_develop);
			holder.ll_log = (LinearLayout) convertView.findViewById(R.id.ll_log);
			/**点赞*/
			holder.praise_detail_ll = (LinearLayout) convertView.findViewById(R.id.praise_detail_ll);
			holder.goods_praise_tv = (TextView) convertView.findViewById(R.id.goods_praise_tv);
			/**评论*/
			holder.c_ll1 = (LinearLayout) convertView.findViewById(R.id.c_ll1);
			holder.c_ll2 = (LinearLayout) convertView.findViewById(R.id.c_ll2);
			holder.c_ll3 = (LinearLayout) convertView.findViewById(R.id.c_ll3);
			
			holder.comment_name_tv1 = (TextView) convertView.findViewById(R.id.comment_name_tv1);
			holder.comment_name_tv2 = (TextView) convertView.findViewById(R.id.comment_name_tv2);
			holder.comment_name_tv3 = (TextView) convertView.findViewById(R.id.comment_name_tv3);
			
			holder.comment_content_tv1 = (TextView) convertView.findViewById(R.id.comment_content_tv1);
			holder.comment_content_tv2 = (TextView) convertView.findViewById(R.id.comment_content_tv2);
			holder.comment_content_tv3 = (TextView) convertView.findViewById(R.id.comment_content_tv3);
			holder.more_comment_ll = (LinearLayout) convertView.findViewById(R.id.more_comment_ll);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		final ItemEntity itemEntity = items.get(position);
		final String dynamic_id = itemEntity.getId();
		String content = itemEntity.getContent();
		// Praise and comment counts arrive as strings and are parsed here. A non-numeric value
		// throws out of getView.
		final int praiseTimes = Integer.parseInt(itemEntity.getPraise_times());
		final int commentTimes = Integer.parseInt(itemEntity.getComment_times());
		final ArrayList<Praise> praiseList = itemEntity.getPraiseList();
		final ArrayList<Comment> commentList = itemEntity.getCommentList();
		
		holder.tv_title.setText(itemEntity.getName());//标题
		holder.tv_content.setText(content);//详细
		// Resets the line limit and the "显示更多" label so a row folded for an earlier item does not
		// stay folded; MyOpenTask folds again if the new text needs it.
		holder.tv_content.setMaxLines(Integer.MAX_VALUE);
		holder.tv_develop.setText("显示更多");
		holder.tv_time.setText(TimeUtils.formatTimeStampStringExtend(mContext, TimeUtils.changeToLong(itemEntity.getCreatetime())));
		/**显示不显示“详细”栏*/
		if(holder.tv_content.getText().equals("")){//不存在
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_develop.setVisibility(View.GONE);
		}
		else{//有内容
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.ll_develop.setVisibility(View.VISIBLE);
		}
		/**开启异步任务，根据行数决定是否显示展开栏*/
		new MyOpenTask().execute(holder.tv_content, holder.ll_develop);
		// The delete link appears only on posts whose userid matches the user id stored in
		// preferences.
		if(itemEntity.getUserid().equals(SharedPreferencesUtil.readUserid(mContext))){
			holder.del_tv.setVisibility(View.VISIBLE);
		}
		else{
			holder.del_tv.setVisibility(View.GONE);
		}
		/**显示或是不显示图片*/
		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		// Exactly four images go to the second grid and any other nonzero count goes to the first;
		// for example 4 images use gridview_two, while 3 or 5 use gridview. A null or empty list
		// hides both grids.
		if ((imageUrls != null) && (imageUrls.size() != 0)){
			if(imageUrls.size() ==4){
				holder.gridview.setVisibility(View.GONE);
				holder.gridview_two.setVisibility(View.VISIBLE);
				holder.gridview_two.setAdapter(new NoScrollGridAdapter(mContext, imageUrls,imageLoader,options));
			}
			else{
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview_two.setVisibility(View.GONE);
				holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, imageUrls,imageLoader,options));
			}
		}
		else{
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		}
		// Final copy so the anonymous listeners below can reach this row's views.
		final ViewHolder holder1 = holder;//为了给ll_develop设置点击事件所用
		holder.more_detail_ll.setVisibility(View.VISIBLE);
		
		/***********************************点赞栏************************************************/
		if(praiseTimes == 0){
			holder.praise_detail_ll.setVisibility(View.GONE);
			holder.tv_tsan.setText("点赞");
		}else{
			holder.praise_detail_ll.setVisibility(View.VISIBLE);
			holder.goods_praise_tv.setText(formatPraiseList(praiseList));
			holder.tv_tsan.setText(praiseTimes + "");
		}
		
		/***********************************评论栏*********************************************/
		if(commentTimes == 0){//0条评论。
			holder.c_ll1.setVisibility(View.GONE);
			holder.c_ll2.setVisibility(View.GONE);
			holder.c_ll3.setVisibility(View.GONE);
			holder.more_comment_ll.setVisibility(View.GONE);
			holder.tv_comment.setText("评论");
		}
		else if(commentTimes ==1){//1条评论。
			holder.c_ll1.setVisibility(View.VISIBLE);
			holder.c_ll2.setVisibility(View.GONE);
			holder.c_ll3.setVisibility(View.GONE);
			holder.more_comment_ll.setVisibility(View.GONE);
			holder.tv_comment.setText(commentTimes+"");
		}
		else if(commentTimes ==2){//2条评论。
			holder.c_ll1.setVisibility(View.VISIBLE);
			holder.c_ll2.setVisibility(View.VISIBLE);
			holder.c_ll3.setVisibility(View.GONE);
			holder.more_comment_ll.setVisibility(View.GONE);
			holder.tv_comment.setText(commentTimes+"");
		}
		else if(commentTimes ==3){//3条评论。
			holder.c_ll1.setVisibility(View.VISIBLE);
			holder.c_ll2.setVisibility(View.VISIBLE);
			holder.c_ll3.setVisibility(View.VISIBLE);
			holder.more_comment_ll.setVisibility(View.GONE);
			holder.tv_comment.setText(commentTimes+"");
		}
		else{
			holder.c_ll1.setVisibility(View.VISIBLE);
			holder.c_ll2.setVisibility(View.VISIBLE);
			holder.c_ll3.setVisibility(View.VISIBLE);
			holder.more_comment_ll.setVisibility(View.VISIBLE);
			holder.tv_comment.setText(commentTimes+"");
		}
		// Runs after the count-based visibility above and can override it: it shows one slot per
		// list entry up to three, and hides all three slots when the list is null or empty.
		formatCommentList(commentList,holder.comment_name_tv1,holder.comment_content_tv1,holder.comment_name_tv2,holder.comment_content_tv2,holder.comment_name_tv3,holder.comment_content_tv3,holder.c_ll1,holder.c_ll2,holder.c_ll3);
		ImageLoader.getInstance().displayImage(itemEntity.getFace_url(), holder.iv_avatar,options);
		// Builds one map per big image, keyed "filePath", in list order, and opens ImagePager at
		// the tapped grid index. The inner position parameter is the grid index, not the row
		// index, so thumbnail i must correspond to big image i.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
        		for(int i=0;i<bigImageUrls.size();i++){
        			String desc =bigImageUrls.get(i);
        			HashMap<String, Object> item_image = new HashMap<String, Object>();
        			item_image.put("filePath", desc);//大图路径
        			list.add(item_image);
        		}
				Intent intent = new Intent(mContext,ImagePager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("piclist", list);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// Same viewer launch for the four-image grid, using the same index mapping.
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
        		for(int i=0;i<bigImageUrls.size();i++){
        			String desc =bigImageUrls.get(i);
        			HashMap<String, Object> item_image = new HashMap<String, Object>();
        			item_image.put("filePath", desc);//大图路径
        			list.add(item_image);
        		}
				Intent intent = new Intent(mContext,ImagePager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("piclist", list);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		//"详情"点击事件
		holder.ll_develop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch is chosen by this row's own expand label, so each row toggles
				// independently.
				if("收起".equals(holder1.tv_develop.getText().toString())){
					//收缩
					holder1.tv_content.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE) ;
					holder1.tv_content.requestLayout();
					holder1.tv_develop.setText("显示更多");
				}
				else {
					//展开
					holder1.tv_content.setMaxLines(Integer.MAX_VALUE) ;
					holder1.tv_content.requestLayout();
					holder1.tv_develop.setText("收起");
				}
			}
		});
		
		/*********************************设定点击事件********************************************/
		//跳转到动态详情页
		holder.ll_logtrends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the post detail screen, passing only the post id.
				Intent intent = new Intent();  
				intent.setClass(mContext, TrendsDetailsActivity.class);  
				intent.putExtra("dynamic_id", dynamic_id);
				mContext.startActivity(intent); 
			}
		});

		//评论图标点击事件//发表评论
		holder.ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without reply_userid the new comment targets the post itself; the comment-slot
				// clicks below add reply_userid to make it a reply.
				Intent intent = new Intent(mContext, SendCommentActivity.class);
				intent.putExtra("dynamic_id", dynamic_id);//只需要dynamic_id，不需要userid
				mContext.startActivity(intent);
			}
		});
		//点赞点击事件
		holder.ll_tsan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The icon area and the count text both send the same request. The server's
				// action_type in the reply tells whether it counted as a praise or a cancel.
				praise(mContext,position,items,dynamic_id,holder1.iv_tsan);
			}
		});
		//点赞数文字点击事件
		holder.tv_tsan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise(mContext,position,items,dynamic_id,holder1.iv_tsan);
			}
		});
		holder.more_comment_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The more-comments link opens the same detail screen as tapping the row body.
				Intent intent = new Intent();  
				intent.setClass(mContext, TrendsDetailsActivity.class);  
				intent.putExtra("dynamic_id", dynamic_id);
				mContext.startActivity(intent); 
			}
		});
		holder.del_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 0 makes delDialog delete the whole post with this id.
				delDialog(position,dynamic_id,0);
			}
		});
		holder.c_ll1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				// Offers deletion only when the first comment's author is the stored user.
				// Returning false leaves the long press unconsumed.
				if(commentList.get(0).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))){
					// Flag 1 means the id passed is a comment id, even though the parameter is
					// named dynamic_id.
					delDialog(position,commentList.get(0).getId(),1);
				}
				return false;
			}
		});
		/**评论点击事件*/
		holder.c_ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replying to a slot targets the author of the comment at the same index: slot 1
				// is index 0, slot 2 is index 1, slot 3 is index 2.
				Intent intent = new Intent(mContext, SendCommentActivity.class);
				intent.putExtra("dynamic_id", dynamic_id );//评论
				intent.putExtra("reply_userid", commentList.get(0).getUserid() );//回复
				mContext.startActivity(intent);
			}
		});

		// Second slot, same rule as the first, against list index 1.
		holder.c_ll2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(commentList.get(1).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))){
					delDialog(position,commentList.get(1).getId(),1);
				}
				return false;
			}
		});
		holder.c_ll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendCommentActivity.class);
				intent.putExtra("dynamic_id", dynamic_id );//评论
				intent.putExtra("reply_userid", commentList.get(1).getUserid() );//回复
				mContext.startActivity(intent);
			}
		});
		// Third slot, against list index 2.
		holder.c_ll3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(commentList.get(2).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))){
					delDialog(position,commentList.get(2).getId(),1);
				}
				return false;
			}
		});
		holder.c_ll3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendCommentActivity.class);
				intent.putExtra("dynamic_id", dynamic_id );//评论
				intent.putExtra("reply_userid", commentList.get(2).getUserid() );//回复
				mContext.startActivity(intent);
			}
		});
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping your own avatar does nothing. Users in the app's contact list open the
				// friend profile, and everyone else opens the non-friend profile, both keyed by
				// userid.
				if (!MyApplication.getInstance().getUserName().equals(itemEntity.getUserid())) {
					if (MyApplication.getInstance().getContactList().containsKey(itemEntity.getUserid())) {
						// 如果是好友，转到好友的详情
						Intent intent = new Intent(mContext, FriendsDetailProfileActivity.class);
						intent.putExtra(CommKey.key_userid, itemEntity.getUserid());
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, NoFriendsDetailProfileActivity.class);
						intent.putExtra(CommKey.key_userid, itemEntity.getUserid());
						mContext.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}
	/**
	 * Builds a confirmation dialog whose title and action depend on flag: 0 deletes a post and any
	 * other value deletes a comment, with the id interpreted to match.
	 */
	protected void delDialog(final int position, final String dynamic_id,final int flag) {
		dialog = new Dialog(mContext,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel); 
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		if(flag == 0){
			tv_title.setText("您确定删除本条状态?");
			
		}else{
			tv_title.setText("您确定删除本条评论?");
		}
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
				// The dialog is dismissed before the request is sent, so the user gets no further
				// confirmation until the toast arrives.
				dialog.dismiss();
				if(flag == 0){
					deleteDynamic(mContext,position, items, dynamic_id);
				}else{
					deleteComment(mContext,position, items, dynamic_id);
				}
			}
		});
		dialog.show();//显示对话框
	}

	/**
	 * Asks the server to delete a post. On resid "0" it removes the entry at position and redraws.
	 * The server's resmsg is shown whether or not the delete succeeded.
	 */
	public void deleteDynamic(final Context mContext, final int position, final ArrayList<ItemEntity> items, final String dynamic_id) {
		RequestParams params = new RequestParams();
		params.put("dynamic_id", dynamic_id);
		HttpUtil.post(mContext, "/openapi2/dynamic_delete/", params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  Map<String, Object> errorResponse) {
						// Hides the shared loading indicator in both callbacks before reporting
						// the result.
						DialogLoading.getInstance().dimissLoading();
						ToastUtil.showMessage(mContext, R.string.connect_failure);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, Map<String, Object> response) {
						DialogLoading.getInstance().dimissLoading();
						if (response != null) {
							if (response.get("resid").toString().equals("0")) {
								// Removal is by the index captured when the row was drawn, not by
								// searching for dynamic_id.
								items.remove(position);
								setItems(items);
								notifyDataSetChanged();
							}
							ToastUtil.showMessage(mContext,String.valueOf(response.get("resmsg")));
						} else {
							ToastUtil.showMessage(mContext, R.string.connect_failure);
						}
					}

					@Override
					protected Map<String, Object> parseResponse(
							String rawJsonData, boolean isFailure) throws Throwable {
						// The raw body, for success and failure alike, is turned into a map by the
						// shared converter.
						return converter.convertStringToMap(rawJsonData);
					}

				});
	}
	/**
	 * Asks the server to delete a comment. On resid "0" the reply carries the refreshed
	 * comment_list and comment_times, which replace the entity's list and count, so the row is
	 * redrawn from server data rather than by removing one comment locally.
	 */
	public  void deleteComment(final Context mContext, final int position, final ArrayList<ItemEntity> items, final String comment_id) {
		RequestParams params = new RequestParams();
		final ItemEntity itemEntity = items.get(position);
		params.put("comment_id", comment_id);
		HttpUtil.post(mContext, "/openapi2/dynamic_comment_delete/", params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  Map<String, Object> errorResponse) {
						DialogLoading.getInstance().dimissLoading();
						ToastUtil.showMessage(mContext, R.string.connect_failure);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, Map<String, Object> response) {
						DialogLoading.getInstance().dimissLoading();
						if (response != null) {
							if (response.get("resid").toString().equals("0")) {
								JSONArray josnArray = null;
								JSONObject jsonb;
								ArrayList<Comment> commentList = new ArrayList<Comment>();
								// Wraps the reply map in a fastjson JSONObject so comment_list can
								// be read as a JSONArray; each element is copied into a Comment
								// field by field.
								jsonb = new JSONObject(response);
								josnArray = jsonb.getJSONArray("comment_list");
								for (int j = 0; j < josnArray.size(); j++) {
									Comment comment = new Comment();
									comment.setId(josnArray.getJSONObject(j).getString("id"));
									comment.setUserid(josnArray.getJSONObject(j).getString("userid"));
									comment.setName(josnArray.getJSONObject(j).getString("name"));
									comment.setReply_userid(josnArray.getJSONObject(j).getString("reply_userid"));
									comment.setReply_name(josnArray.getJSONObject(j).getString("reply_name"));
									comment.setContent(josnArray.getJSONObject(j).getString("content"));
									commentList.add(comment);
								}
								// Kept as text because getView parses it back with
								// Integer.parseInt to choose how many slots to show.
								String comment_times = String.valueOf(response.get("comment_times"));
								itemEntity.setCommentList(commentList);
								itemEntity.setComment_times(comment_times);
								// Writes the same entity back at its index; the fields were
								// already changed on that object.
								items.set(position, itemEntity);
								setItems(items);
								notifyDataSetChanged();
							}
							ToastUtil.showMessage(mContext,String.valueOf(response.get("resmsg")));
						} else {
							ToastUtil.showMessage(mContext, R.string.connect_failure);
						}
					}

					@Override
					protected Map<String, Object> parseResponse(
							String rawJsonData, boolean isFailure) throws Throwable {
						return converter.convertStringToMap(rawJsonData);
					}

				});
	}
	/***********************************收缩和展开*****************************************/
	private class MyOpenTask extends AsyncTask<View, Void, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute; these are the row's content text and
		 * its fold bar.
		 */
		private TextView textView;
		private LinearLayout textView2;
		private int lineCount;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The line count is only valid after layout, so the check waits for the next pre-draw
			// pass. The listener removes itself first so that it runs once.
			textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					textView.getViewTreeObserver().removeOnPreDrawListener(this);
					/**超过最大行数时收缩内容并显示展开栏*/
					lineCount = textView.getLineCount();
					// For example, 2 lines hides the bar, while 5 lines folds the text to 3 and
					// shows the bar. Returning true lets the draw go ahead.
					if(lineCount <= VIDEO_CONTENT_DESC_MAX_LINE){
						textView2.setVisibility(View.GONE) ;
					}
					else{
						textView.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE) ;
						textView2.setVisibility(View.VISIBLE) ;
					}
					return true;
				}
			});
			return;
		}
		@Override
		protected Integer doInBackground(View... views) {
			// No background work happens here; the method only stores the passed views for
			// onPostExecute.
			textView = (TextView) views[0];
			textView2 = (LinearLayout) views[1];

			return null;
		}
	}
	/***************************以下为点赞功能*****************/
	public void praise(final Context mContext, final int position, final ArrayList<ItemEntity> items, final String dynamic_id, ImageView iv_tsan) {
		// When offline, the user gets a network-error toast and no request is sent.
		if(bShowNetWorkOk()){
			// The loading indicator shown here is hidden in both the failure and the success
			// callback.
			DialogLoading.getInstance().showLoading(mContext);
			final ItemEntity itemEntity = items.get(position);
			RequestParams params = new RequestParams();
			params.put("dynamic_id",dynamic_id);
			HttpUtil.post(mContext, "/openapi2/dynamic_praise/",params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, String rawJsonData,
											  Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(mContext, R.string.connect_failure);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  String rawJsonResponse, Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								Logger.e(TAG, "onSuccess:"+response) ;
								JSONObject jsonb = new JSONObject(response);
								// A nonzero resid shows the server message and asks the activity
								// to reload, instead of patching this row.
								if (!response.get("resid").toString().equals("0")) {
									String msg = response.get("resmsg").toString();
									ToastUtil.showMessage(mContext,msg);
									m_activity.UpdataData();
								}
								else{
									// On success the count and action type from the reply are
									// written onto the entity. The praise list is rebuilt from
									// praise_list, and the entity and view are updated only when
									// that array is present.
									String praise_times = String.valueOf(response.get("praise_times"));//点赞数量
									String action_type = String.valueOf(response.get("action_type"));//类型,是取消还是点赞.
									itemEntity.setPraise_times(praise_times);
									itemEntity.setPraise_type(action_type);
									JSONArray josnArray = null;
									josnArray = new JSONArray();
									josnArray = jsonb.getJSONArray("praise_list");//点赞人员列表
									ArrayList<Praise> praiseList = new ArrayList<Praise>();
									if (praiseList != null && josnArray != null){
										for (int i = 0; i < josnArray.size(); i++) {
											Praise praise = new Praise();
											praise.setUserid(josnArray.getJSONObject(i).getString("userid"));
											praise.setName(josnArray.getJSONObject(i).getString("name"));
											praiseList.add(praise);
										}
										itemEntity.setPraiseList(praiseList);
										items.set(position, itemEntity);
										setItems(items);
										notifyDataSetChanged();
									}
								}
							} else {
								ToastUtil.showMessage(mContext, R.string.connect_failure);
							}
						}
						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure) throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}

	/******************工具函数**********************/
	/*******************************测试网络是否连通正常**************************************/
	public boolean bShowNetWorkOk() {
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(mContext, mContext.getString(R.string.net_err));
			return false;
		}
		return true;
	}

	/**格式化生成点赞人员的相关功能*/
	private String formatPraiseList(ArrayList<Praise> praiseList){
		// Joins the praisers into one comma-separated line. A blank name is replaced by the last
		// six characters of the userid, so "1234567890" becomes "567890".
		String totaluser = "";//点赞人员字符串。
		int size = praiseList.size();
		for(int i=0;i<praiseList.size();i++){
			Praise praise = praiseList.get(i);
			String split =  ",";
			if(StringUtil.isBlank(praise.getName())){//没有名字时取userid后6位
				String userid = praise.getUserid();
				if(userid.length()>6){
					userid = userid.substring(userid.length()-6, userid.length());
				}
				totaluser += split + userid;
			}
			else{
				totaluser += split + praise.getName();
			}
		}
		// Every entry starts with a comma, so dropping the first one removes only the leading
		// comma; an empty list yields "".
		totaluser = totaluser.replaceFirst(",", "");//去掉开头的逗号
		// Every name is listed, and the total is appended only above four; for example five names
		// A to E give "A,B,C,D,E等5人".
		if(size > 4){
			totaluser+="等"+size+"人" ;
		}
		return totaluser;
	}

	/**
	 * Fills the three fixed comment slots from the first three list entries, with name, content
	 * and slot arrays aligned by index.
	 */
	private void formatCommentList(ArrayList<Comment> commentList,TextView tv1,TextView tv11,TextView tv2,TextView tv22,TextView tv3,TextView tv33,LinearLayout l1,LinearLayout l2,LinearLayout l3){
		TextView []tvN = {tv1,tv2,tv3};
		TextView []tvC = {tv11,tv22,tv33};
		LinearLayout []linearLayout = {l1,l2,l3};
		if(commentList != null && commentList.size()>0){
			int size = commentList.size();
			for(int i=0;i<size;i++){
				// The loop runs over the whole list, but entries after the third are skipped.
				if(i<3){
					Comment comment = commentList.get(i);
					String name = null ;
					// Uses the same fallback as the praise list: the last six characters of the
					// userid when the name is blank.
					if(StringUtil.isBlank(comment.getName())){//没有名字时取userid后6位
						name = comment.getUserid();
						if(name.length()>6){
							name = name.substring(name.length()-6, name.length());
						}
					}
					else{
						name = comment.getName();
					}
					String replyname = comment.getReply_name();
					String replyuserid = comment.getReply_userid();
					// A comment counts as a reply when either the reply name or the reply userid
					// is non-blank. The label then uses the reply name, or falls back to the last
					// six characters of the reply userid.
					if(!StringUtil.isBlank(replyname) || !StringUtil.isBlank(replyuserid)){//是回复
						if(StringUtil.isBlank(replyname)){//没有被回复者名字时取userid后6位
							replyname = replyuserid;
							if(replyname.length()>6){
								replyname = replyname.substring(replyname.length()-6, replyname.length());
							}
						}
						else{
							replyname = comment.getReply_name();
						}
					}
					String content = comment.getContent();
					// A plain comment shows "name:". A reply passes both names to
					// StringUtil.formatCommentTextColor to build the label.
					if(StringUtil.isBlank(replyname)){
						tvN[i].setText(name + ":");
					}else{
						tvN[i].setText(StringUtil.formatCommentTextColor(name,replyname));
					}
					tvC[i].setText(content);
					linearLayout[i].setVisibility(View.VISIBLE);
				}
			}
		}
		else{
			// A null or empty list hides all three slots, overriding the count-based visibility
			// set in getView.
			linearLayout[0].setVisibility(View.GONE);
			linearLayout[1].setVisibility(View.GONE);
			linearLayout[2].setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the parseResponse of all three request handlers.
	 */
	protected MessageConverter converter = new JsonMessageConverter();

	/**
	 * Caches a row's view references, looked up once at inflation and stored as the row's tag.
	 */
	class ViewHolder {
		private NoScrollGridView gridview;
		private NoScrollGridView gridview_two;
		private ImageView iv_avatar;
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_time;
		private TextView tv_tsan;
		private ImageView iv_tsan;
		private TextView tv_comment;
		private TextView del_tv;
		private LinearLayout ll_tsan;
		private LinearLayout ll_comment;
		private LinearLayout more_detail_ll;// 显示详情
		private LinearLayout ll_logtrends;// 跳转到动态、视频页
		private LinearLayout ll_develop;// 展开/收起
		private TextView tv_develop;// 展开/收起文字
		private LinearLayout ll_log;
		/**点赞*/
		private LinearLayout praise_detail_ll;// 显示点赞详情
		private TextView goods_praise_tv;
		/**评论*/
		private LinearLayout c_ll1;
		private LinearLayout c_ll2;
		private LinearLayout c_ll3;
		private TextView comment_name_tv1;//评论者姓名
		private TextView comment_name_tv2;//评论者姓名
		private TextView comment_name_tv3;//评论者姓名
		private TextView comment_content_tv1;//评论内容
		private TextView comment_content_tv2;//评论内容
		private TextView comment_content_tv3;//评论内容
		private LinearLayout more_comment_ll;// 显示更多评论

	}
}
