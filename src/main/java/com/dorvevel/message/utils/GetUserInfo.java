package com.dorvevel.message.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.HanziToPinyin;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.db.UserDao;
import com.dorvevel.message.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dwuliu.utils.PinYinManager;

/**
 * Builds User objects from server JSON and works out display names and index headers.
 */
public class GetUserInfo {
	/**
	 * 添加"申请与通知"和"群聊"到联系人列表
	 */
	public static void addUserListTitle(Context context, Map<String, User> map) {
		// 添加"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = context.getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		// Keys "item_new_friends" and "item_groups" are fixed entries; setUserHearder gives
		// "item_new_friends" an empty header.
		map.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = context.getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		map.put("item_groups", groupUser);

		// 存入内存
		MyApplication.getInstance().setContactList(map);
		// 存入db
		UserDao dao = new UserDao(context);
		List<User> users = new ArrayList<User>(map.values());
		dao.saveContactList(users);
	}

	// 好友列表功能
	public static Map<String, User> getFriendList(Context context, Map<String, Object> map) {
		Map<String, User> userList = new HashMap<String, User>();
		// 对json处理
		JSONArray monJsonArray = new JSONArray();
		// A missing "data" array makes the loop fail; a JSONException from one item skips only
		// that item.
		JSONObject json = new JSONObject(map);
		monJsonArray = json.getJSONArray("data");
		JSONObject josnD;
		for (int i = 0; i < monJsonArray.size(); i++) {
			josnD = monJsonArray.getJSONObject(i);
			try {
				User data = setJsonToUser(josnD);
				// Keyed by userid, so a duplicate userid keeps the last entry.
				userList.put(data.getUserid(), data);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return userList;

	}

	public static User setJsonToUser(JSONObject json) {
		PinYinManager pinYinManager = PinYinManager.getInstance();
		String hxid, userid, nick, avatar, sex, region, remark, tel;
		// The chat username and the userid are both taken from "userid".
		hxid = json.getString("userid");
		userid = json.getString("userid");
		nick = json.getString("nickname");
		avatar = json.getString("face_url");
		sex = json.getString("sex");
		region = json.getString("get_position");
		remark = json.getString("remark");
		tel = json.getString("mobileno");

		User user = new User();
		// Display name fallback order: remark, then nickname, then phone, then userid.
		if (!StringUtil.isBlank(remark)) {
			// 如果有备注，设置备注
			user.setBeizhu(remark);
		} else if (!StringUtil.isBlank(nick)) {
			// 如果没有备注，昵称为备注
			user.setBeizhu(nick);
		} else if (!StringUtil.isBlank(tel)) {
			// 如果没有备注和昵称,电话号码为备注
			user.setBeizhu(tel);
		} else {
			user.setBeizhu(userid);
		}
		user.setUserid(userid);
		user.setUsername(hxid);
		user.setNick(nick);
		user.setRegion(region);
		user.setSex(sex);
		user.setTel(tel);
		// The full pinyin of the display name is stored in sign for sorting.
		user.setSign(pinYinManager.getFullPinYin(user.getBeizhu()));
		user.setAvatar(avatar);
		setUserHearder(hxid, user);
		return user;

	}

	@SuppressLint("DefaultLocale") public static void setUserHearder(String username, User user) {
		String headerName;
		// headerName must be non-empty after trim, otherwise charAt(0) throws.
		if (!TextUtils.isEmpty(user.getBeizhu())) {
			headerName = user.getBeizhu();
		} else if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		headerName = headerName.trim();
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Uses the pinyin of the first character; e.g. "张三" gives "Z". Anything not a to z
			// after lowercasing falls back to "#".
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	public static User getUserById(Context context, String userid) {
		UserDao userDao = new UserDao(context);
		return userDao.getUserByUserId2(userid);
	}

	/**
	 * 获取用户的备注信息，找不到用户时返回userid
	 * 
	 * @param context
	 * @param userid
	 * @return
	 */
	public static String getRemark(Context context, String userid) {
		User user = getUserById(context, userid);
		// Returns userid when the user is unknown or every name field is blank.
		String remark = userid;
		if (user != null) {
			if (!StringUtil.isBlank(user.getBeizhu())) {
				remark = user.getBeizhu();
			} else if (!StringUtil.isBlank(user.getNick())) {
				remark = user.getNick();
			} else if (!StringUtil.isBlank(user.getTel())) {
				remark = user.getTel();
			} else if (!StringUtil.isBlank(user.getUsername())) {
				remark = user.getUsername();
			}
		}
		return remark;
	}

}
