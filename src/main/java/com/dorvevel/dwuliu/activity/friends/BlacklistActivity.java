package com.dorvevel.dwuliu.activity.friends;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 黑名单：聊天服务中被我拉黑的用户，资料(名字、头像)向服务器取；"移出"把用户移出黑名单。
 */
public class BlacklistActivity extends BaseActivity {
	private ListView listView;
	private TextView tvEmpty;
	private final List<Map<String, Object>> blacklist = new ArrayList<Map<String, Object>>();
	private BlacklistAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		EventBus.getDefault().register(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		listView = (ListView) findViewById(R.id.list);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		adapter = new BlacklistAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBlacklist();
	}

	private void loadBlacklist() {
		List<String> usernames = EMContactManager.getInstance().getBlackListUsernames();
		if (usernames == null || usernames.isEmpty()) {
			showList(new ArrayList<Map<String, Object>>());
			return;
		}
		StringBuilder ids = new StringBuilder();
		for (String name : usernames) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(name);
		}
		RequestParams params = new RequestParams();
		params.put("black_list", ids.toString());
		HttpUtilNew.getInstance().getBlackList(params, context, "/openapi2/getblacklist/BlacklistActivity");
	}

	@Subscriber(tag = "/openapi2/getblacklist/BlacklistActivity")
	private void updateBlacklist(Map<String, Object> response) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		Object data = response.get("data");
		if (data instanceof List) {
			List<String> blocked = EMContactManager.getInstance().getBlackListUsernames();
			for (Object o : (List<?>) data) {
				@SuppressWarnings("unchecked")
				Map<String, Object> user = (Map<String, Object>) o;
				// 请求期间已移出的不再显示
				if (blocked.contains(String.valueOf(user.get("userid")))) {
					users.add(user);
				}
			}
		}
		showList(users);
	}

	private void showList(List<Map<String, Object>> users) {
		blacklist.clear();
		blacklist.addAll(users);
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(blacklist.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 移出黑名单
	 */
	private void removeFromBlacklist(final Map<String, Object> user) {
		final String userid = String.valueOf(user.get("userid"));
		DialogLoading.getInstance().showLoading(this, "正在移出黑名单…", false);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().deleteUserFromBlackList(userid);
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							blacklist.remove(user);
							showList(new ArrayList<Map<String, Object>>(blacklist));
							Toast.makeText(BlacklistActivity.this, "已移出黑名单", Toast.LENGTH_SHORT).show();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(BlacklistActivity.this, "移出黑名单失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/** 备注、昵称、手机号、id中第一个不为空的 */
	private static String nameOf(Map<String, Object> user) {
		for (String key : new String[] { "remark", "nickname", "mobileno", "userid" }) {
			Object v = user.get(key);
			if (v != null && v.toString().trim().length() > 0 && !"null".equals(v.toString())) {
				return v.toString();
			}
		}
		return "";
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private class BlacklistAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return blacklist.size();
		}

		@Override
		public Object getItem(int position) {
			return blacklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_blacklist, null);
			}
			final Map<String, Object> user = blacklist.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(nameOf(user));
			imageLoader.displayImage(String.valueOf(user.get("face_url")), (ImageView) convertView.findViewById(R.id.avatar), options);
			((Button) convertView.findViewById(R.id.btn_remove)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeFromBlacklist(user);
				}
			});
			return convertView;
		}
	}
}
