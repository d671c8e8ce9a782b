package com.dorvevel.dwuliu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未关注好友列表(NoFocusListActivity)：每行头像、名字(备注或昵称，都没有时为手机号)和勾选框；
 * 勾选的好友由 getCheckedUserIds 取得。行数据是服务器返回的好友(userid、nickname、remark、
 * mobileno、face_url)，列表就是页面持有的那个，页面改了列表后通知刷新即可。
 */
public class FriendAdapter extends BaseAdapter {
	private final ArrayList<Map<String, Object>> list;
	private final Activity activity;
	private final List<String> checked = new ArrayList<String>();
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public FriendAdapter(ArrayList<Map<String, Object>> list, Activity activity) {
		this.list = list;
		this.activity = activity;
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

	/** 勾选的好友 id(仍在列表中的) */
	public List<String> getCheckedUserIds() {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> friend : list) {
			String id = String.valueOf(friend.get("userid"));
			if (checked.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_friend_nofocus, null);
		}
		Map<String, Object> friend = list.get(position);
		final String userid = String.valueOf(friend.get("userid"));
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		name.setText(nameOf(friend));
		imageLoader.displayImage(String.valueOf(friend.get("face_url")), avatar, options);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(checked.contains(userid));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!checked.contains(userid)) {
						checked.add(userid);
					}
				} else {
					checked.remove(userid);
				}
			}
		});
		return convertView;
	}

	private static String nameOf(Map<String, Object> friend) {
		for (String key : new String[] { "remark", "nickname", "mobileno", "userid" }) {
			Object v = friend.get(key);
			if (v != null && v.toString().trim().length() > 0 && !"null".equals(v.toString())) {
				return v.toString();
			}
		}
		return "";
	}
}
