package com.dorvevel.message.utils;

import android.content.Context;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.domain.User;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and builds the group description JSON: a "jsonArray" of members with userid, nick, avatar,
 * plus "desc".
 */
public class GroupUtil {
	private static GroupUtil mGroupUtil;
	private MessageConverter converter = new JsonMessageConverter();

	public static GroupUtil getInstance() {
		if (mGroupUtil == null) {
			mGroupUtil = new GroupUtil();
		}
		return mGroupUtil;
	}

	public String getGroupDesc(String group_desc) {

		Map<String, Object> map = converter.convertStringToMap(group_desc);

		// A description that does not parse into a map is returned as plain text.
		if (map == null || map.size() == 0) {
			return group_desc;
		}

		String desc = String.valueOf(map.get("desc"));
		return desc;

	}

	public String[] getAvatarsList(String group_desc) {
		// Always five slots; unused slots stay null, and members after the fifth are ignored.
		String[] avatars = new String[5];

		Map<String, Object> map = converter.convertStringToMap(group_desc);
		if (map == null || map.size() == 0) {
			return avatars;
		}
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> jsonArray = (ArrayList<Map<String, Object>>) map.get("jsonArray");
		for (int i = 0; i < jsonArray.size(); i++) {
			if (i < 5) {
				avatars[i] = String.valueOf(jsonArray.get(i).get("avatar"));
			}
		}
		return avatars;
	}

	public int getMembersNum(String group_desc) {
		int membersNum = 0;
		Map<String, Object> map = converter.convertStringToMap(group_desc);
		if (map == null || map.size() == 0) {
			return membersNum;
		}
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> jsonArray = (ArrayList<Map<String, Object>>) map.get("jsonArray");
		membersNum = jsonArray.size();
		return membersNum;
	}

	public String getOwnerName(String group_desc) {
		String name = "";
		Map<String, Object> map = converter.convertStringToMap(group_desc);
		if (map == null || map.size() == 0) {
			return name;
		}
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> jsonArray = (ArrayList<Map<String, Object>>) map.get("jsonArray");
		if (jsonArray.size() > 0) {
			// The first array entry is the owner because creatNewDesc puts the current user first.
			name = String.valueOf(jsonArray.get(0).get("nick"));
		}
		return name;
	}

	public String creatNewDesc(Context context, String[] members, String desc) {
		String nick = SharedPreferencesUtil.getMyUserName(context);
		String avatar = SharedPreferencesUtil.getMyFaceUrl(context);
		String userid = SharedPreferencesUtil.readUserid(context);
		try {

			JSONArray jsonArray = new JSONArray();
			JSONObject myjson = new JSONObject();
			myjson.put("userid", userid);
			myjson.put("nick", nick);
			myjson.put("avatar", avatar);
			jsonArray.put(myjson);
			for (int i = 0; i < members.length; i++) {
				// Members not in the in-memory contact list are left out silently.
				User user = MyApplication.getInstance().getContactList().get(members[i]);
				if (user != null) {
					JSONObject json_member = new JSONObject();
					json_member.put("userid", user.getUsername());
					json_member.put("nick", user.getNick());
					json_member.put("avatar", user.getAvatar());
					jsonArray.put(json_member);
				}

			}
			JSONObject finalJson = new JSONObject();
			finalJson.put("jsonArray", jsonArray);
			if (StringUtil.isBlank(desc)) {
				// A blank desc is replaced with the default text "暂无备注".
				finalJson.put("desc", "暂无备注");
			} else {
				finalJson.put("desc", desc);
			}
			return finalJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns an empty string if building the JSON fails.
		return "";
	}

	/**
	 * The result keeps only "jsonArray" and "groupname"; any "desc" in the old JSON is dropped.
	 */
	public String editGroupName(String oldGroupName, String newGroupName) {
		try {
			JSONObject oldjson = new JSONObject(oldGroupName);

			JSONObject finalJson = new JSONObject();
			JSONArray jsonArray = oldjson.getJSONArray("jsonArray");
			if (StringUtil.isBlank(newGroupName)) {
				finalJson.put("groupname", "未命名");
			} else {
				finalJson.put("groupname", newGroupName);
			}
			finalJson.put("jsonArray", jsonArray);

			return finalJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
