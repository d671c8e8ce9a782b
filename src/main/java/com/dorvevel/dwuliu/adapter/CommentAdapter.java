/*
 * Shows a list of Comment objects, each row with name, role text, avatar and reply-formatted
 * content. getView binds each row and loads the avatar through the ImageLoader and options
 * supplied by the caller. formatComment builds the "回复name:content" text when the comment is a
 * reply. A tap on the avatar opens a profile screen, chosen by whether the commenter's user id is
 * in the application's contact list.
 */
package com.dorvevel.dwuliu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.bean.Comment;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private ArrayList<Comment> items;
	private Context mContext;
	
	/**
	 * Shared loader supplied by the caller; it loads each avatar URL into the row's ImageView.
	 */
	private ImageLoader imageLoader;
	// ImageLoader加载配置
	private DisplayImageOptions options;


	public CommentAdapter(Context ctx,ArrayList<Comment> items,ImageLoader _imageLoader,DisplayImageOptions options) {
		this.mContext = ctx;
		this.items = items;
		this.imageLoader = _imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are never reached with a null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged for the list
	 * view to redraw.
	 */
	public void setItems(ArrayList<Comment> items) {
		this.items = items;
	}


	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_comment_list, null);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_commitem = (TextView) convertView.findViewById(R.id.tv_commitem);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_commlist_content = (TextView) convertView.findViewById(R.id.tv_commlist_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Fields are reset on every bind, so a recycled row never shows the previous comment's
		// text.
		Comment itemEntity = items.get(position);
		
		holder.tv_commitem.setText(itemEntity.getName());
		holder.tv_type.setText(StringUtil.getMyrole(itemEntity.getMyrole()));
		
		formatComment(itemEntity,holder.tv_commlist_content);
		// Each bind starts a new load for the row's ImageView.
		imageLoader.displayImage(itemEntity.getFace_url(), holder.iv_avatar, options);
		
		//头像点击事件
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current user's name is compared with the comment's user id, and nothing
				// opens when they match. Otherwise the contact list, keyed by user id, decides the
				// screen: a friend opens FriendsDetailProfileActivity and anyone else opens
				// NoFriendsDetailProfileActivity. Both screens receive the id under
				// CommKey.key_userid.
				if(!MyApplication.getInstance().getUserName().equals(itemEntity.getUserid())){
					//如果是自己的用户名，不跳转到详细信息页面
					//系统内部好友
					if(MyApplication.getInstance().getContactList().containsKey(itemEntity.getUserid())){
						// 系统内部，好友
						Intent intent = new Intent(mContext,FriendsDetailProfileActivity.class);
						intent.putExtra(CommKey.key_userid, itemEntity.getUserid());
						mContext.startActivity(intent);
					}else{
						// 系统内部，非好友
						Intent intent = new Intent(mContext,NoFriendsDetailProfileActivity.class);
						intent.putExtra(CommKey.key_userid, itemEntity.getUserid());
						mContext.startActivity(intent);
					}
				}
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_commitem;
		private TextView tv_type;
		private ImageView iv_avatar;
		private TextView tv_commlist_content; //回复信息
	}
	
	
	
	/**
	 * Chooses the name shown after the reply prefix. A non-blank reply_name is used as given. If
	 * only reply_userid is set, its last six characters are used instead. If both are blank, the
	 * content is shown on its own.
	 */
	private void formatComment(Comment comment,TextView tv){
			comment.getContent();
			String reply_name = comment.getReply_name();
			String reply_userid = comment.getReply_userid();
			//回复的人名称和id都为空，表示直接评论楼主
			if(!StringUtil.isBlank(reply_name)||!StringUtil.isBlank(reply_userid)){
				if(StringUtil.isBlank(reply_name)){
					//取userid后6位为用户名
					if(reply_userid.length()>6){
						reply_name = reply_userid.substring(reply_userid.length()-6, reply_userid.length());
					}else{
						reply_name = reply_userid;
					}
				}else{
					reply_name =  comment.getReply_name();
				}
			}
			
			String content_format = comment.getContent();
			//没有回复姓名时只显示内容
			if(StringUtil.isBlank(reply_name)){
				tv.setText(content_format);
			}else{
				content_format = "回复"+reply_name+":"+content_format;
				tv.setText(content_format);
				// StringUtil.formatCommentColor receives the whole "回复name:content" string plus
				// the name, and its result replaces the plain text set just before.
				tv.setText(StringUtil.formatCommentColor(mContext, content_format, reply_name, tv));
			}
	}
}
