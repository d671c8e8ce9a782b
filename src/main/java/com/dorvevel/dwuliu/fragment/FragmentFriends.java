package com.dorvevel.dwuliu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ContactNameComparator;
import com.dorvevel.dwuliu.activity.friends.AddFriendsOneActivity;
import com.dorvevel.dwuliu.activity.friends.BlacklistActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.MyCarsActivity;
import com.dorvevel.dwuliu.adapter.ContactAdapter;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.widget.Sidebar;
import com.dorvevel.message.domain.User;
import com.dorvevel.message.utils.GetUserInfo;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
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
 * 通讯录(主界面的好友标签)：添加好友、常用车分组、黑名单三个入口，下面是按拼音索引排序的好友，
 * 右侧字母索引条。每次显示时从聊天服务取好友账号，再向服务器取好友资料(备注、昵称、头像...)，
 * 存入内存和本地库后刷新列表；点好友打开其详细资料。
 */
public class FragmentFriends extends BaseFragment implements View.OnClickListener {
	private static final String TAG_FRIENDS = "/openapi2/getfriendslist/FragmentFriends";
	/** 最近创建的通讯录页面 */
	private static FragmentFriends instance;

	private ListView listView;
	private Sidebar sidebar;
	private TextView tvEmpty;
	private RelativeLayout reAddFriends, reMyCars, reBlacklist;
	private ContactAdapter adapter;
	private final List<User> contactList = new ArrayList<User>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public FragmentFriends() {
		instance = this;
	}

	/** 当前的通讯录页面；还没有时新建一个(未显示的页面 refresh 不做事) */
	public static FragmentFriends getInstance() {
		if (instance == null) {
			instance = new FragmentFriends();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		setContentView(R.layout.fragment_friends);
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(R.id.list);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		reAddFriends = (RelativeLayout) findViewById(R.id.re_add_friends);
		reMyCars = (RelativeLayout) findViewById(R.id.re_my_cars);
		reBlacklist = (RelativeLayout) findViewById(R.id.re_blacklist);
		adapter = new ContactAdapter(getActivity(), R.layout.row_contact, contactList, imageLoader, options);
		listView.setAdapter(adapter);
		sidebar.setListView(listView, 0);
	}

	@Override
	public void addListener() {
		reAddFriends.setOnClickListener(this);
		reMyCars.setOnClickListener(this);
		reBlacklist.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), FriendsDetailProfileActivity.class);
				intent.putExtra(CommKey.key_userid, user.getUserid());
				intent.putExtra(CommKey.key_faceurl, user.getAvatar());
				intent.putExtra(CommKey.key_nickname, user.getNick());
				intent.putExtra(CommKey.key_mobileno, user.getTel());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadContacts();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadContacts();
		}
	}

	/**
	 * 好友账号来自聊天服务；没有好友时只留"申请与通知"和"群聊"两项，有好友时向服务器取资料
	 */
	private void loadContacts() {
		List<String> usernames;
		try {
			usernames = EMContactManager.getInstance().getContactUserNames();
		} catch (EaseMobException e) {
			// 聊天未登录：显示内存中已有的好友
			refresh();
			return;
		}
		if (usernames.isEmpty()) {
			GetUserInfo.addUserListTitle(getActivity(), new HashMap<String, User>());
			refresh();
			return;
		}
		StringBuilder friends = new StringBuilder();
		for (String name : usernames) {
			if (friends.length() > 0) {
				friends.append(',');
			}
			friends.append(name);
		}
		RequestParams params = new RequestParams();
		params.put("friends_list", friends.toString());
		HttpUtilNew.getInstance().commonInterface(params, getActivity(), "/openapi2/getfriendslist/", "FragmentFriends");
	}

	@Subscriber(tag = TAG_FRIENDS)
	private void updateFriendList(Map<String, Object> response) {
		if (getActivity() == null) {
			return;
		}
		Map<String, User> users = GetUserInfo.getFriendList(getActivity(), response);
		GetUserInfo.addUserListTitle(getActivity(), users);
		refresh();
	}

	/**
	 * 按内存中的好友重排列表(不含"申请与通知"和"群聊")；页面还没有显示时不做事
	 */
	public void refresh() {
		if (adapter == null || getActivity() == null) {
			return;
		}
		contactList.clear();
		for (User user : MyApplication.getInstance().getContactList().values()) {
			if (!"item_new_friends".equals(user.getUsername()) && !"item_groups".equals(user.getUsername())) {
				contactList.add(user);
			}
		}
		Collections.sort(contactList, new ContactNameComparator(getActivity()));
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(contactList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == reAddFriends) {
			startActivity(new Intent(getActivity(), AddFriendsOneActivity.class));
		} else if (v == reMyCars) {
			startActivity(new Intent(getActivity(), MyCarsActivity.class));
		} else if (v == reBlacklist) {
			startActivity(new Intent(getActivity(), BlacklistActivity.class));
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
