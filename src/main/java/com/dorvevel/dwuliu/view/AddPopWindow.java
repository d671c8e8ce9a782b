/*
 * A drop-down menu popup built from a layout the caller supplies, in which each of six rows starts
 * a screen or the dialer from the host activity and then closes the menu. The constructor inflates
 * the layout, keeps the activity and calls initView, which sets the window behaviour and attaches
 * one click handler to each row. showPopupWindow then opens or closes the menu below an anchor
 * view.
 */
package com.dorvevel.dwuliu.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.friends.AddFriendsOneActivity;
import com.dorvevel.dwuliu.activity.friends.BlacklistActivity;
import com.dorvevel.dwuliu.activity.friends.CaptureActivity;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.message.activity.ChatActivity;
import com.dorvevel.message.activity.NewGroupActivity;

/**
 * 
 * 点击加号弹出的
 * 
 */
public class AddPopWindow extends PopupWindow 
{
	/**
	 * Content view inflated by the super constructor, used in initView to find the menu rows.
	 */
	private View conentView;
	String TAG = AddPopWindow.class.getName();

	/**
	 * Host activity that serves as the Intent context and starts every screen; it is held for the
	 * popup's whole life.
	 */
	Activity mActivity = null;
	
	public AddPopWindow(Activity act, int layout_id) 
	{
		// The layout is inflated with no parent, so the size is given here as wrap content in both
		// directions.
		super(LayoutInflater.from(act).inflate(layout_id, null),LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Logger.e(TAG, "AddPopWindow:"+act);
		mActivity = act;
		// Must run after the super constructor, because initView reads the content view that the
		// constructor set.
		initView();
	}

	private void initView() {

		conentView = this.getContentView();

		// PopupWindow的width和height
		int w = LayoutParams.WRAP_CONTENT;
		int h = LayoutParams.WRAP_CONTENT;

		this.setWidth(w);
		this.setHeight(h);
		// Focusable together with outside-touchable means a tap outside the menu, or the back key,
		// can close it.
		this.setFocusable(true);

		this.setOutsideTouchable(true);
		this.update();

		// Colour 0 is fully transparent, so only the menu layout's own drawing shows.
		ColorDrawable dw = new ColorDrawable(0);

		// 设置背景和弹入弹出动画
		this.setBackgroundDrawable(dw);
		// Animation style used when the popup is shown and when it is hidden.
		this.setAnimationStyle(R.style.AnimationPreview);

		// 为popupwindow里面的每个菜单项添加点击事件
		
		RelativeLayout re_addfriends=(RelativeLayout) conentView.findViewById(R.id.re_addfriends);
		// The supplied layout must contain all six row ids; otherwise findViewById returns null
		// and the setOnClickListener call below throws.
		RelativeLayout re_chatroom=(RelativeLayout) conentView.findViewById(R.id.re_chatroom);
		RelativeLayout re_black=(RelativeLayout) conentView.findViewById(R.id.re_black);
		RelativeLayout re_saoyisao=(RelativeLayout) conentView.findViewById(R.id.re_saoyisao);
		RelativeLayout re_tel_service=(RelativeLayout) conentView.findViewById(R.id.re_tel_service);
		RelativeLayout re_online_service=(RelativeLayout) conentView.findViewById(R.id.re_online_service);
		
		
		// 添加好友
		re_addfriends.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Every handler starts its target from the host activity and then dismisses, so
				// the menu is not still open when the user comes back.
				mActivity.startActivity(new Intent(mActivity,AddFriendsOneActivity.class));
				AddPopWindow.this.dismiss();
			}
		});

		// 扫一扫
		re_saoyisao.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				mActivity.startActivity(new Intent(mActivity,CaptureActivity.class));
				AddPopWindow.this.dismiss();
			}
		});
		
		// 创建群聊
		re_chatroom.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				mActivity.startActivity(new Intent(mActivity,NewGroupActivity.class));
				AddPopWindow.this.dismiss();

			}
		});
		
		// 客服电话
		re_tel_service.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent1 = new Intent();  
				intent1 .setAction(Intent.ACTION_DIAL);  
				// ACTION_DIAL opens the dialer with this number filled in but does not place the
				// call.
				intent1 .setData(Uri.parse("tel:4000000000"));  
				mActivity.startActivity(intent1);
				AddPopWindow.this.dismiss();
			}
		});
		
		// 在线客服
		re_online_service.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Opens the chat screen for a fixed id and display name passed as extras, with
				// chatType 1.
				Intent iChat = new Intent(mActivity, ChatActivity.class);
                // it is single chat
                iChat.putExtra("userId", "kefu_1");
                iChat.putExtra("userNick", "客服系统");
                iChat.putExtra("chatType", 1);
                mActivity.startActivity(iChat);
                AddPopWindow.this.dismiss();
			}
		});
		
		// 黑名单列表
		re_black.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				mActivity.startActivity(new Intent(mActivity, BlacklistActivity.class));
				AddPopWindow.this.dismiss();

			}
		});
		

	}

	/**
	 * Toggles the menu: a hidden popup is shown directly under the anchor with no offset, and a
	 * showing one is dismissed. Two taps on the same button therefore open and then close it.
	 */
	public void showPopupWindow(View parent) 
	{

		if (!this.isShowing()) 
		{
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 0);
		} 
		else 
		{
			this.dismiss();
		}
	}	
}
