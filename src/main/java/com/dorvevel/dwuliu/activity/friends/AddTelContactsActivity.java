package com.dorvevel.dwuliu.activity.friends;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ContactNameComparator;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.message.domain.User;
import com.dorvevel.message.utils.UserCacheUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 手机联系人：读出手机通讯录，向服务器查哪些号码已注册。已注册的可以"添加"为好友(已是好友的
 * 显示"已添加")，未注册的可以发短信"邀请"。
 */
public class AddTelContactsActivity extends BaseActivity {
	private static final String[] COLUMNS = { Phone.DISPLAY_NAME, Phone.NUMBER };

	private ListView listView;
	private TextView tvEmpty;
	private final List<User> contacts = new ArrayList<User>();
	/** 已注册的号码 -> 服务器上的用户 */
	private final Map<String, Map<String, Object>> registered = new HashMap<String, Map<String, Object>>();
	private TelContactAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tel_contacts);
		EventBus.getDefault().register(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		listView = (ListView) findViewById(R.id.list);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		adapter = new TelContactAdapter();
		listView.setAdapter(adapter);
		loadPhoneContacts();
		tvEmpty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
		if (!contacts.isEmpty()) {
			checkRegistered();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从加好友页面回来时好友状态可能变了
		adapter.notifyDataSetChanged();
	}

	/** 通讯录中的号码(去掉空格、横线和 +86)，同一号码只留一个 */
	private void loadPhoneContacts() {
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, COLUMNS, null, null, null);
		if (cursor == null) {
			return;
		}
		List<String> phones = new ArrayList<String>();
		try {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				if (TextUtils.isEmpty(phone)) {
					continue;
				}
				phone = phone.replaceAll("[\\s-]", "");
				if (phone.startsWith("+86")) {
					phone = phone.substring(3);
				}
				if (phone.length() == 0 || phones.contains(phone)) {
					continue;
				}
				phones.add(phone);
				String name = cursor.getString(0);
				if (TextUtils.isEmpty(name)) {
					name = phone;
				}
				User user = new User();
				user.setUsername(name);
				user.setNick(name);
				user.setPhone(phone);
				UserCacheUtils.fillUserInfo(name, user);
				contacts.add(user);
			}
		} finally {
			cursor.close();
		}
		Collections.sort(contacts, new ContactNameComparator(this));
	}

	private void checkRegistered() {
		StringBuilder phones = new StringBuilder();
		for (User user : contacts) {
			if (phones.length() > 0) {
				phones.append(',');
			}
			phones.append(user.getPhone());
		}
		RequestParams params = new RequestParams();
		params.put("mobilenos", phones.toString());
		HttpUtilNew.getInstance().commonInterface(params, context, "/openapi2/address_register_check/",
				"AddTelContactsActivity");
	}

	@Subscriber(tag = "/openapi2/address_register_check/AddTelContactsActivity")
	private void updateRegistered(Map<String, Object> response) {
		registered.clear();
		Object data = response.get("data");
		if (data instanceof List) {
			for (Object o : (List<?>) data) {
				@SuppressWarnings("unchecked")
				Map<String, Object> user = (Map<String, Object>) o;
				registered.put(String.valueOf(user.get("mobileno")), user);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private class TelContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_tel_contact, null);
			}
			final User contact = contacts.get(position);
			final Map<String, Object> user = registered.get(contact.getPhone());
			((TextView) convertView.findViewById(R.id.name)).setText(contact.getNick());
			((TextView) convertView.findViewById(R.id.phone)).setText(contact.getPhone());
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			imageLoader.displayImage(user == null ? null : String.valueOf(user.get("face_url")), avatar, options);
			Button state = (Button) convertView.findViewById(R.id.btn_state);
			state.setOnClickListener(null);
			if (user == null) {
				state.setText("邀请");
				state.setEnabled(true);
				state.setBackgroundResource(R.drawable.green_btn_selector);
				state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhone()));
						sms.putExtra("sms_body", "我在用星河运输找货找车，快来加我为好友吧！我的账号："
								+ SharedPreferencesUtil.readPhoneNum(AddTelContactsActivity.this));
						startActivity(sms);
					}
				});
			} else {
				final String userid = String.valueOf(user.get("userid"));
				if (userid.equals(SharedPreferencesUtil.readUserid(AddTelContactsActivity.this))) {
					state.setText("自己");
					state.setEnabled(false);
					state.setBackgroundResource(R.drawable.btn_code_gray);
				} else if (MyApplication.getInstance().getContactList().containsKey(userid)) {
					state.setText("已添加");
					state.setEnabled(false);
					state.setBackgroundResource(R.drawable.btn_code_gray);
				} else {
					state.setText("添加");
					state.setEnabled(true);
					state.setBackgroundResource(R.drawable.green_btn_selector);
					state.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AddTelContactsActivity.this, AddFriendActivity.class);
							intent.putExtra("userid", userid);
							startActivity(intent);
						}
					});
				}
			}
			return convertView;
		}
	}
}
