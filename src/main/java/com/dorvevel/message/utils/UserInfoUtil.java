/*
 * Resolves a display name and an avatar URL for a chat user id. The message-based overloads check
 * the application's contact list first; for a non-contact they read string attributes carried on
 * the EMMessage. The context-based overloads first compare the id with the logged-in user's id
 * from shared preferences, then fall back to the contact list. Names default to the id itself and
 * avatars to an empty string.
 */
package com.dorvevel.message.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.exceptions.EaseMobException;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.domain.User;

/**
 * Single shared instance, created on the first getInstance call.
 */
public class UserInfoUtil {
	private static UserInfoUtil mUserInfoUtil;
	public static UserInfoUtil getInstance(){
		if(mUserInfoUtil==null){
			mUserInfoUtil=new UserInfoUtil();
		}
		return  mUserInfoUtil;
	}
	
	/**
	 * 返回某个联系人的名字
	 */
	public String getUserName(String userid,EMMessage emMessage){
		String userName=userid;
		// userid must be non-null; these fixed labels are only defaults and are replaced when the
		// id is found in the contact list.
		if(userid.equals("admin")){ 
			userName="星河运输(系统消息)";
		}else if(userid.contains("kefu_")){
			userName="在线客服";
		}
		User user=MyApplication.getInstance().getContactList().get(userid);
		if (user != null) {
			String nick=user.getNick();
			String beizhu=user.getBeizhu();
			String tel=user.getTel();
			// Priority is remark, then nick, then phone; e.g. a blank remark with nick "A" yields
			// "A", and if all three are blank the earlier default stays.
			if(!StringUtil.isBlank(beizhu)){
				userName=beizhu;
			}else if(!StringUtil.isBlank(nick)){
				userName=nick;
			}else if(!StringUtil.isBlank(tel)){
				userName=tel;
			}
		}else{
			// 非联系人时从消息扩展属性中读取昵称
			if(emMessage.direct==Direct.RECEIVE){
				try {
					userName=emMessage.getStringAttribute("myUserNick");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}else{
				try {
					userName=emMessage.getStringAttribute("toUserNick");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
		return userName;
	}
	public String getUserName(Context mContext,String userid){
		String userName=userid;
		if(userid.equals("admin")){ 
			userName="星河运输(系统消息)";
		}else if(userid.equals("admin_group")){
			userName="管理员";
		}
		// The logged-in user's own name comes from preferences, bypassing the contact list.
		if(userid.equals(SharedPreferencesUtil.readUserid(mContext))){
			userName=SharedPreferencesUtil.getMyUserName(mContext);
		}else{
			User user=MyApplication.getInstance().getContactList().get(userid);
			if (user != null) {
				String nick=user.getNick();
				String beizhu=user.getBeizhu();
				String tel=user.getTel();
				if(!StringUtil.isBlank(beizhu)){
					userName=beizhu;
				}else if(!StringUtil.isBlank(nick)){
					userName=nick;
				}else if(!StringUtil.isBlank(tel)){
					userName=tel;
				}
			}
		}
		return userName;
	}
	/**
	 * 返回某个联系人的头像
	 */
	public String getUserAvatar(String userid,EMMessage emMessage){
		String userAvatar="";
		if(userid.contains("kefu_")){
			userAvatar="http://a.example/APP/upload/notice_logo_url/kefu.png";
		}
		// A contact's avatar replaces the kefu_ default even when it is blank.
		User user=MyApplication.getInstance().getContactList().get(userid);
		if (user != null) {
			userAvatar=user.getAvatar();
		}else{
			// 非联系人时从消息扩展属性中读取头像
			if(emMessage.direct==Direct.RECEIVE){
				try {
					userAvatar=emMessage.getStringAttribute("myUserAvatar");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}else{
				try {
					userAvatar=emMessage.getStringAttribute("toUserAvatar");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
		return userAvatar;
	}
	public String getUserAvatar(Context mContext,String userid){
		String userAvatar="";
		if(userid.equals(SharedPreferencesUtil.readUserid(mContext))){
			userAvatar=SharedPreferencesUtil.getMyFaceUrl(mContext);
		}else{
			User user=MyApplication.getInstance().getContactList().get(userid);
			if (user != null) {
				userAvatar=user.getAvatar();
			}
		}
		return userAvatar;
	}
}
